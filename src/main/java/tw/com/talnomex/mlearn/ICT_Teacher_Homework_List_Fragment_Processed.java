/*
 * Fetches the teacher's homework list of list type 3 for the current course from a SOAP web
 * service and lists it under a memo header. onCreateView inflates the processed layout and posts
 * GET_HOMEWORK_LIST to mHandler. The handler runs the request on a worker thread using loginTicket
 * and courseId from shared preferences, then receives SHOW_HOMEWORK_LIST with the parsed list or
 * SHOW_DIALOG with the exception. A row tap saves the row's tag as homeworkId and opens the
 * submitted-data activity. onPause removes any pending load and show messages.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.HomeworkDataTeacherAdapter;
import tw.com.talnomex.mlearn.model.HomeworkData;
import tw.com.talnomex.mlearn.xml.parse.HomeworkDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Teacher_Homework_List_Fragment_Processed extends
		SherlockFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "ICT_Teacher_Homework_List_Fragment_Processed";
	public static final boolean D = false;
	public static final boolean D_METHOD = false;
	public static final boolean D_STATE = false;

	ListView listView;
	/**
	 * Null until a parse succeeds on the worker thread. onItemClick indexes it with position - 1
	 * to account for the header row.
	 */
	ArrayList<HomeworkData> mHomeworkData_list = null;
	ProgressBar progressBar_list;
	SharedPreferences mSharedPreferences;
	/**
	 * Shared by every error dialog, so each SHOW_DIALOG resets its title, message and button.
	 * Since it is non-cancelable, back and outside taps do not close the dialog.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	LinearLayout linearLayout_empty;

	/**
	 * The SHOW_DIALOG arg1 and the default status in the dialog switch. Connection and
	 * unknown-host errors change that status to -2.
	 */
	public static final int MESSAGE_EXCEPTION = -1;

	public static final int GET_HOMEWORK_LIST = 1000;

	public static final int SHOW_HOMEWORK_LIST = 1500;

	public static final int SHOW_DIALOG = 100;

	public float startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Source of loginTicket and courseId for the request, and destination of homeworkId on a
		// row tap.
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		mAlertDialogBuilder.setCancelable(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_ict_homework_list_processed,
				container, false);

		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);

		// 將progressBar設定成蘋果綠
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20,
				android.graphics.PorterDuff.Mode.MULTIPLY);

		// Added before setAdapter, which older ListView versions require. The header occupies
		// position 0 and pushes data rows to position 1 and up.
		View ictHomeworkMemo = inflater.inflate(
				R.layout.fragment_ict_homework_list_memo, null);
		listView.addHeaderView(ictHomeworkMemo);

		linearLayout_empty = (LinearLayout) v
				.findViewById(R.id.linearLayout_empty);

		// Every view creation triggers a fresh fetch, including when the fragment returns from the
		// back stack.
		mHandler.sendEmptyMessage(GET_HOMEWORK_LIST);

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
		// Cancels queued messages only. A request already in flight still reports back, and the
		// getActivity() check filters out results that arrive after detach.
		mHandler.removeMessages(GET_HOMEWORK_LIST);
		mHandler.removeMessages(SHOW_HOMEWORK_LIST);

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position 0 is the memo header view
		if (position < 1) {
			return;
		}
		// Position 1 maps to index 0 and position 5 to index 4.
		HomeworkData homeworkData = mHomeworkData_list.get(position - 1);

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// The homeworkId comes from the clicked row view's tag. commit() finishes the write before
		// the activity starts.
		editor.putString("homeworkId", v.getTag().toString());
		editor.commit();

		Intent submitDataListIntent = new Intent(getActivity(),
				ICT_Teacher_Homework_Submit_Data_List_Activity.class);
		startActivity(submitDataListIntent);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null activity means the fragment is detached, so the message is ignored.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			case GET_HOMEWORK_LIST: {
				progressBar_list.setVisibility(View.VISIBLE);
				// Network I/O is not allowed on the main thread, so the request runs here and
				// hands results back through mHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						URL url;
						URLConnection urlConnection;
						HttpURLConnection connection = null;
						try {

							url = new URL(
									"http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							urlConnection = url.openConnection();
							connection = (HttpURLConnection) urlConnection;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							// A timeout raises SocketTimeoutException, which the dialog switch
							// treats as a generic error, not a network one.
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection
									.setRequestProperty(
											"SOAPAction",
											"http://mservice.example/GetTeaHomeworkList");
							connection.setRequestMethod("POST");
							connection
									.setRequestProperty("Content-type",
											"application/soap+xml; charset=utf-8");

							StringBuilder postData = new StringBuilder();
							postData.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							postData.append("<soap12:Body>");
							postData.append("<GetTeaHomeworkList xmlns=\"http://mservice.example/\">");
							// Escaping keeps stored values from adding markup to the envelope.
							// Missing keys become empty elements.
							postData.append("<loginTicket>"
									+ TextUtils.htmlEncode(mSharedPreferences.getString(
											"loginTicket", ""))
									+ "</loginTicket>");
							postData.append("<courseId>"
									+ TextUtils.htmlEncode(mSharedPreferences.getString("courseId",
											"")) + "</courseId>");
							// Value 3 selects this fragment's list; the Pending fragment sends 2.
							postData.append("<listType>3</listType>");
							postData.append("</GetTeaHomeworkList>");
							postData.append("</soap12:Body>");
							postData.append("</soap12:Envelope>");

							OutputStream outputStream = connection
									.getOutputStream();
							Writer writer = new OutputStreamWriter(outputStream);

							// Write errors are printed and otherwise ignored. Reading the response
							// afterwards surfaces any failure to the outer catch.
							try {
								writer.write(postData.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							writer.flush();
							writer.close();

							InputStream inputStream = connection
									.getInputStream();

							// The same list object is stored for click lookups and passed in the
							// message for display.
							mHomeworkData_list = HomeworkDataListParser
									.parse(inputStream);

							Message message = mHandler.obtainMessage(
									SHOW_HOMEWORK_LIST, mHomeworkData_list);
							mHandler.sendMessage(message);

						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message message = mHandler
									.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}
					}

				}).start();
			}
				break;
			case SHOW_HOMEWORK_LIST: {
				ArrayList<HomeworkData> homeworkData_list = (ArrayList<HomeworkData>) msg.obj;
				HomeworkDataTeacherAdapter homeworkDataAdapter = new HomeworkDataTeacherAdapter(
						getActivity(), R.layout.homework_data_teacher_list_item,
						homeworkData_list);
				// Replaces any earlier adapter with one for the newly loaded list.
				listView.setAdapter(homeworkDataAdapter);
				listView.setEmptyView(linearLayout_empty);
				progressBar_list.setVisibility(View.INVISIBLE);
			}
				break;
			case SHOW_DIALOG: {
				// Skips the dialog when the host activity is finishing and cannot show a new
				// window.
				if (!getActivity().isFinishing()) {
					int messageStatus = MESSAGE_EXCEPTION;
					// Example: a ConnectException from a refused connection yields status -2 and
					// the network message. Any other exception keeps -1 and gets the generic
					// message.
					switch (msg.arg1) {
					case MESSAGE_EXCEPTION: {
						if (msg.obj != null) {
							if (msg.obj instanceof Exception) {
								if (msg.obj instanceof ConnectException
										|| msg.obj instanceof UnknownHostException) {
									// network exception
									messageStatus = -2;
								}
							}
						}
					}
						break;
					}
					switch (messageStatus) {
					case MESSAGE_EXCEPTION: {
						mAlertDialogBuilder.setTitle(getResources().getString(
								R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources()
								.getString(
										R.string.alert_dialog_exception_message));
						// The empty listener means the button just dismisses the dialog, the only
						// way to close it.
						mAlertDialogBuilder.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});

						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
					}
						break;
					case -2: {
						mAlertDialogBuilder.setTitle(getResources().getString(
								R.string.alert_dialog_exception_title));
						mAlertDialogBuilder
								.setMessage(getResources()
										.getString(
												R.string.alert_dialog_network_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});

						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
					}
						break;
					}
				}
			}
				break;
			}
			// Called after every case; the base Handler implementation does nothing.
			super.handleMessage(msg);
		}
	};
}
