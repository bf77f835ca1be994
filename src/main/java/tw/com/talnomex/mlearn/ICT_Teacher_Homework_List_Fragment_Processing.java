/*
 * Shows a teacher's homework list for the current course, fetched from a SOAP web service.
 * onCreateView builds the list with a memo header and posts GET_HOMEWORK_LIST to mHandler. The
 * handler starts a worker thread that sends the request, parses the reply and posts
 * SHOW_HOMEWORK_LIST back, or posts SHOW_DIALOG carrying the exception on failure, so views are
 * touched only inside the handler. The login ticket and course id come from shared preferences,
 * and tapping a row stores the chosen homework id there before the submission list activity is
 * opened.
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

public class ICT_Teacher_Homework_List_Fragment_Processing extends SherlockFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "ICT_Teacher_Homework_List_Fragment_Processing";
	public static final boolean D = false;
	/**
	 * Both flags are D combined with a constant false, so they are false whatever D is set to.
	 */
	public static final boolean D_STATE = D && false;
	public static final boolean D_METHOD = D && false;
	
	ListView listView;
	ProgressBar progressBar_list;
	
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;
	ArrayList<HomeworkData> mHomeworkData_list = null;
	
	SharedPreferences mSharedPreferences;
	
	LinearLayout linearLayout_empty;

	public float startTime;
	
	/**
	 * These are handler message codes. MESSAGE_EXCEPTION also travels in arg1 of a SHOW_DIALOG
	 * message to mark a failed request.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int SHOW_DIALOG = 100;
	public static final int GET_HOMEWORK_LIST = 1000;
	public static final int SHOW_HOMEWORK_LIST = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This private preferences file supplies loginTicket and courseId for the request and
		// receives homeworkId when a row is tapped.
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);
		
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		// The dialogs built from this builder cannot be dismissed with the back button, so their
		// positive button is the only way to close them.
		mAlertDialogBuilder.setCancelable(false);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ict_homework_list_processing, container, false);

		listView = (ListView) v.findViewById(R.id.listView);
		
		listView.setOnItemClickListener(this);
		
		progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
		
		// Tints the spinner's indeterminate drawable by multiplying it with a fixed opaque colour.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);
		
		View headerView = inflater.inflate(R.layout.fragment_ict_homework_list_memo, null);
		// The header takes list position 0, so every homework row sits one position after its
		// index in the data list. onItemClick undoes this offset.
		listView.addHeaderView(headerView);
		
		linearLayout_empty = (LinearLayout) v.findViewById(R.id.linearLayout_empty);

		// A new request is started every time the view is created, for example when the fragment
		// comes back from the back stack.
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
		// Only queued messages are dropped here. A worker thread that has already started keeps
		// running and can still post its result afterwards.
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

	/**
	 * The no-argument Handler runs messages on the looper of the thread that creates the fragment.
	 * This lets the worker thread hand results to the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment has been detached. Without this check,
			// getActivity() and getResources() below would have no activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case GET_HOMEWORK_LIST:
				progressBar_list.setVisibility(View.VISIBLE);
				
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						try {
							URL url = new URL(
									"http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection urlConnection = url.openConnection();

							HttpURLConnection connection = (HttpURLConnection) urlConnection;

							connection.setDoOutput(true);
							connection.setDoInput(true);

							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);

							// The SOAPAction header and the application/soap+xml content type
							// select the SOAP 1.2 operation on the service.
							connection.setRequestProperty("SOAPAction",
									"http://service.school.example/GetTeaHomeworkList");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");

							StringBuilder postContent = new StringBuilder();
							postContent
									.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							postContent.append("<soap12:Body>");
							postContent.append("<GetTeaHomeworkList xmlns=\"http://service.school.example/\">");
							// Missing preference values are sent as empty strings. listType is
							// always 1 in this request.
							postContent
									.append("<loginTicket>"
											+ mSharedPreferences.getString(
													"loginTicket", "")
											+ "</loginTicket>");
							postContent
									.append("<courseId>"
											+ mSharedPreferences.getString(
													"courseId", "")
											+ "</courseId>");
							postContent.append("<listType>1</listType>");
							postContent.append("</GetTeaHomeworkList>");
							postContent.append("</soap12:Body>");
							postContent.append("</soap12:Envelope>");

							OutputStream out = connection.getOutputStream();
							Writer writer = new OutputStreamWriter(out);
							try {
								writer.write(postContent.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}

							writer.flush();
							writer.close();

							// For an HTTP error status, getInputStream throws an IOException. That
							// sends the request into the catch block and the dialog path.
							InputStream in = connection.getInputStream();
							
							// The parsed list is kept in the field as well as sent in the message,
							// because onItemClick indexes the field.
							mHomeworkData_list = HomeworkDataListParser.parse(in);

							Message msg = mHandler.obtainMessage(SHOW_HOMEWORK_LIST, mHomeworkData_list);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);

							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;

							mHandler.sendMessage(msg);
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				});
				t.start();
				break;
			case SHOW_HOMEWORK_LIST:
				ArrayList<HomeworkData> homeworkData_list = (ArrayList<HomeworkData>) msg.obj;
				HomeworkDataTeacherAdapter homeworkDataAdapter = new HomeworkDataTeacherAdapter(
						getActivity(), R.layout.homework_data_teacher_list_item,
						homeworkData_list);
				listView.setAdapter(homeworkDataAdapter);
				// When the adapter has no items, linearLayout_empty is shown in place of the list.
				listView.setEmptyView(linearLayout_empty);

				progressBar_list.setVisibility(View.INVISIBLE);
				break;
			case SHOW_DIALOG:
				// The dialog is skipped when the activity is finishing, because showing a window
				// on a finishing activity can fail.
				if (!getActivity().isFinishing()) {
					int error = MESSAGE_EXCEPTION;

					int arg1 = msg.arg1;
					Object obj = msg.obj;

					// The code sorts errors into two groups. For example, a device with no DNS
					// throws UnknownHostException, which sets error to -2 and shows the network
					// message. A parse error stays MESSAGE_EXCEPTION and shows the generic
					// message.
					switch (arg1) {
					case MESSAGE_EXCEPTION:
						if (obj != null && obj instanceof Exception) {
							Exception e = (Exception) obj;

							if (e instanceof ConnectException
									|| e instanceof UnknownHostException) {
								error = -2;
							} else {
								error = MESSAGE_EXCEPTION;
							}
						} else {
							error = MESSAGE_EXCEPTION;
						}
						break;
					}

					switch (error) {
					case -2:
						mAlertDialogBuilder.setTitle(getResources().getString(
								R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(
								R.string.alert_dialog_network_exception_message));
						// The click listener is empty because the dialog already closes itself
						// when its button is pressed.
						mAlertDialogBuilder.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
						// The shared builder is reused, so each error overwrites the title,
						// message and button before a new dialog is created. mAlertDialog holds
						// only the latest dialog.
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder.setTitle(getResources().getString(
								R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(
								R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the memo header view, not a homework item
		if (position < 1) {
			return;
		}

		// Subtracting one removes the header offset, so tapping position 3 reads index 2 of the
		// list.
		HomeworkData homeworkData = mHomeworkData_list.get(position - 1);

		SharedPreferences.Editor sharedPreferenesEditor = mSharedPreferences.edit();
		// commit writes homeworkId synchronously, so the value is stored before the next activity
		// is started.
		sharedPreferenesEditor.putString("homeworkId", view.getTag().toString());
		sharedPreferenesEditor.commit();

		Intent intent = new Intent(getActivity(), ICT_Teacher_Homework_Submit_Data_List_Activity.class);
		startActivity(intent);
	}
}
