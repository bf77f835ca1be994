/*
 * Shows the attachments of one course document. When the view is created, the fragment posts a
 * message to its own handler, which starts a background thread. That thread sends a SOAP 1.2
 * GetAttachFiles request built from the login ticket, document id, user role and course id stored
 * in shared preferences. The parsed list returns to the handler to fill the list view; any
 * exception returns as a dialog message whose button closes the host activity. Tapping a row
 * passes the row's tag to a download task, which onDestroy cancels.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.AttachFileInfoDataAdapter;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.utils.DownloadTask;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * The fragment is its own list click listener, and its Handler field is bound to the looper of the
 * thread that constructs the fragment, which is how the worker thread's results reach the views.
 */
public class ICT_Material_Doc_Detail_List_Fragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	// LOG TAG
	public static final String TAG = "ICT_Material_Doc_Detail_List_Fragment";
	// Debug
	public static final boolean D = false;
	// Debug Method
	public static final boolean D_METHOD = false;
	// Debug State
	public static final boolean D_STATE = false;

	// Handler - what
	public static final int SHOW_DIALOG = 100;
	/**
	 * GET_ATTACH_FILES starts the fetch and SHOW_ATTACH_FILES carries the parsed list back; a
	 * SHOW_DIALOG message with arg1 MESSAGE_EXCEPTION carries a failure instead.
	 */
	public static final int GET_ATTACH_FILES = 1000;
	public static final int SHOW_ATTACH_FILES = 1500;

	// Message - arg1
	public static final int MESSAGE_EXCEPTION = -1;

	// UI Component
	ListView listView;
	/**
	 * Made visible when the fetch starts and hidden only when the SHOW_ATTACH_FILES message is
	 * handled, so it stays on screen behind an error dialog.
	 */
	ProgressBar progressBar_list;
	/**
	 * Registered as the list's empty view, so it appears when the adapter has no rows.
	 */
	LinearLayout linearLayout_empty;

	// SharedPreferences
	SharedPreferences mSharedPreferences;

	// Parameters
	AlertDialog.Builder mAlertDialogBuilder;
	/**
	 * The builder is shared, so each error dialog overwrites the title, message and button set by
	 * an earlier one before a new dialog is created here.
	 */
	AlertDialog mAlertDialog;

	// Parameters
	ArrayList<AttachFileInfoData> mAttachFileInfoData_list = null;

	// Time
	public float startTime;

	// Task
	DownloadTask downloadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initial SharedPreferences
		mSharedPreferences = this.getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

		// Alert Dialog
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		// The dialog cannot be dismissed with the back key, so the user has to press its button,
		// which here finishes the activity.
		mAlertDialogBuilder.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_ict_material_doc_data_detail_list, container, false);
		// Initial ListView
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// Initial ProgressBar
		progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
		// Set ProgressBar color
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);
		// Initial LinearLayout
		linearLayout_empty = (LinearLayout) v.findViewById(R.id.linearLayout_empty);

		// Send GET_ATTACH_FILES message to handler
		mHandler.sendEmptyMessage(GET_ATTACH_FILES);
		// The fetch message is only queued, so it runs after onCreateView returns, when listView,
		// progressBar_list and linearLayout_empty are already assigned.
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Flush Handler
		mHandler.removeMessages(GET_ATTACH_FILES);
		// Only messages still in the queue are removed; a worker thread that is already running
		// can post SHOW_ATTACH_FILES or SHOW_DIALOG later.
		mHandler.removeMessages(SHOW_ATTACH_FILES);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();

		if (downloadTask != null) {
			// Stops the download started by the last row click so it does not keep running after
			// the fragment is destroyed.
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 
	 * Initial Handler
	 * 
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive once the fragment is detached are dropped, because every branch
			// below needs the activity or its resources.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SHOW_DIALOG: {
				// Check Activity is finishing
				if (!getActivity().isFinishing()) {
					// Check Exception for return code
					int returnCode = -1;
					// Maps the failure to a return code: ConnectException or UnknownHostException
					// gives -2 (network message), any other exception or a null obj keeps -1
					// (generic message). For example, an unreachable host gives
					// UnknownHostException, so the network text is shown.
					switch (msg.arg1) {
					case MESSAGE_EXCEPTION: {
						if (msg.obj != null) {
							if (msg.obj instanceof Exception) {
								// Check network exception
								if (msg.obj instanceof ConnectException || msg.obj instanceof UnknownHostException) {
									// Network Exception
									returnCode = -2;
								}
							} else {
								returnCode = -1;
							}
						} else {
							returnCode = -1;
						}
					}
					default:
						break;
					}

					switch (returnCode) {
					case -2:
						// Set Alert Dialog
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The list could not be loaded, so the whole screen is closed
								// rather than leaving an empty list.
								getActivity().finish();
							}
						});
						// Create and show Alert Dialog
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case -1:
						// Set Alert Dialog
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getActivity().finish();
							}
						});
						// Create and show Alert Dialog
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					default:
						break;
					}
				}
				break;
			}
			// Runs on the handler's thread: it only shows the progress bar and hands the network
			// work to a new thread.
			case GET_ATTACH_FILES: {
				// Show ProgressBar view
				progressBar_list.setVisibility(View.VISIBLE);
				// Create a new thread
				new Thread(new Runnable() {
					// The network call runs here, off the handler's thread, and reports back only
					// through mHandler messages.
					public void run() {
						HttpURLConnection conn = null;
						try {
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							// Open connect
							conn = (HttpURLConnection) u.openConnection();
							// doOutput must be enabled before getOutputStream can be used to send
							// the SOAP body.
							conn.setDoOutput(true);
							conn.setDoInput(true);
							// Set connect time out
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							// A connect or read timeout raises SocketTimeoutException, which is
							// not a ConnectException, so it leads to the generic error dialog
							// rather than the network one.
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							// Set SOAP header for WebService
							conn.setRequestProperty("SOAPAction", "http://mservice.example/GetAttachFiles");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							// Initial OutputStream
							OutputStream out = null;
							// Initial OutputStreamWriter
							Writer wout = null;
							// Create string builder for Web Service request
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAttachFiles xmlns=\"http://mservice.example/\">");
							// A preference that is missing is sent as an empty element, because
							// getString falls back to "".
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<docId>" + mSharedPreferences.getString("documentId", "") + "</docId>");

							// The role is sent as a number: teacher gives 0, assistant 1, student
							// 2; any other stored value, including none, leaves the userRole
							// element out of the request.
							String userRole = mSharedPreferences.getString("userRole", "");
							if ("teacher".equals(userRole)) {
								xml.append("<userRole>0</userRole>");
							} else if ("assistant".equals(userRole)) {
								xml.append("<userRole>1</userRole>");
							} else if ("student".equals(userRole)) {
								xml.append("<userRole>2</userRole>");
							}

							xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("</GetAttachFiles>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							// Get OutputStream object
							out = conn.getOutputStream();
							// Create a new OutputStreamWriter object
							wout = new OutputStreamWriter(out);
							try {
								// Write xml send to OutputStream
								wout.write(xml.toString());
							} catch (IOException i) {
								i.printStackTrace();
							}
							// Function will write all the remaining data bytes in this object to the target output stream.
							wout.flush();
							// Closing the writer ends the request body; only after that is the
							// response stream opened and parsed.
							wout.close();
							// Initial InputStream
							InputStream in = conn.getInputStream();

							// Get XML result from Web Service
							mAttachFileInfoData_list = AttachFileInfoDataListParser.parse(in);
							// Send SHOW_ATTACH_FILES message to handler
							Message message = mHandler.obtainMessage(SHOW_ATTACH_FILES, mAttachFileInfoData_list);
							// The list is both kept in the field and passed as the message object,
							// and the handler reads it from the message.
							mHandler.sendMessage(message);
						} catch (Exception e) {
							// Every failure in the block, including parse errors, goes through
							// this single path to the error dialog.
							Log.e(TAG, e.toString());
							// Send SHOW_DIALOG message to handler
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}
					}
				}).start();
				break;
			}
			case SHOW_ATTACH_FILES: {
				// Get ArrayList from message
				ArrayList<AttachFileInfoData> attachFileInfoData_list = (ArrayList<AttachFileInfoData>) msg.obj;
				// Set AttachFileInfoDataAdapter
				AttachFileInfoDataAdapter attachFileInfoDataAdapter = new AttachFileInfoDataAdapter(getActivity(), R.layout.material_doc_data_detail_list_item, attachFileInfoData_list);
				// A new adapter is built for each result message and replaces any earlier one.
				listView.setAdapter(attachFileInfoDataAdapter);
				// Set LinearLayout for empty ListView
				listView.setEmptyView(linearLayout_empty);
				// Turn off ProgressBar
				progressBar_list.setVisibility(View.INVISIBLE);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast needs a String tag on the clicked row view; that tag is what the download task
		// receives.
		String procUri = (String) view.getTag();
		// Only the most recent task is kept in the field, so that task is the one onDestroy
		// cancels.
		downloadTask = new DownloadTask(getActivity());
		downloadTask.execute(procUri);
	}

}
