/*
 * Loads and shows one student's homework list for the current course from a SOAP web service.
 * Creating the view posts GET_HOMEWORK_LIST to mHandler. That shows the progress bar and starts a
 * worker thread, which sends the login ticket, course and account stored in shared preferences.
 * The thread parses the reply into mHomeworkData_list and posts SHOW_HOMEWORK_LIST back through
 * mHandler so the list view gets an adapter. Any failure posts SHOW_DIALOG with the exception
 * instead, and tapping a row saves that homework's ids in the same preferences and opens the
 * detail activity.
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
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.HomeworkDataStudentAdapter;
import tw.com.talnomex.mlearn.model.HomeworkData;
import tw.com.talnomex.mlearn.xml.parse.HomeworkDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Student_Homework_List_Fragment_Peer extends SherlockFragment implements AdapterView.OnItemClickListener {
	
	public final static String TAG = "ICT_Student_Homework_List_Fragment_Peer";
	
	/**
	 * D gates logging of values in the handler and click path, D_METHOD gates the request log, and
	 * D_STATE gates the lifecycle logs.
	 */
	public final static boolean D = true;
	
	public final static boolean D_METHOD = true;
	public final static boolean D_STATE = true;
	
	/**
	 * SHOW_DIALOG, GET_HOMEWORK_LIST and SHOW_HOMEWORK_LIST are msg.what codes; MESSAGE_EXCEPTION
	 * is used both as the arg1 of a SHOW_DIALOG message and as the index of the general error
	 * dialog.
	 */
	public final static int SHOW_DIALOG = 100;
	public final static int MESSAGE_EXCEPTION = -1;
	
	public final static int GET_HOMEWORK_LIST = 1000;
	public final static int SHOW_HOMEWORK_LIST = 1500;
	
	public float startTime;
	
	/**
	 * Stays null until a fetch has been parsed; onItemClick indexes into it, so it has to hold the
	 * same items the adapter was built from.
	 */
	ArrayList<HomeworkData> mHomeworkData_list = null;
	
	SharedPreferences mSharedPreferences;
	
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	
	ListView listView;
	LinearLayout linearLayout_empty;
	ProgressBar progressBar_list;
	
	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Every branch below needs the activity, its resources or the fragment's views, so
			// messages arriving after detach are dropped.
			if(getActivity() == null){return;}
			switch (msg.what) {

			case SHOW_DIALOG:
				
				if (!getActivity().isFinishing()) {
					int arg1 = msg.arg1;
					Object obj = msg.obj;
	
					// Index starts at the general-error value. A SHOW_DIALOG with a null obj, a
					// non-Exception obj or any arg1 other than MESSAGE_EXCEPTION therefore still
					// shows the general dialog. Only a ConnectException or UnknownHostException
					// switches to -2, the network message.
					int index = MESSAGE_EXCEPTION;
					
					if(D){
						Log.w(TAG, "arg1 = " + arg1);
						Log.w(TAG, "obj = " + obj);
					}
					
					switch (arg1) {
					case MESSAGE_EXCEPTION:
						if (obj == null) {
							break;
						}
						if (!(obj instanceof Exception)) {
							break;
						}
						if ((obj instanceof ConnectException) || (obj instanceof UnknownHostException)) {
							index = -2;
							break;
						}
						index = MESSAGE_EXCEPTION;
						break;
					default:
						break;
					}
	
					// Both cases reset title, message and button on the one shared builder before
					// create(), so nothing from an earlier dialog carries over.
					switch (index) {
					case MESSAGE_EXCEPTION:
						/* Alert Dialog */
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case -2:
						/* Alert Dialog */
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					default:
						break;
					}
				}
				
				break;
				
			case GET_HOMEWORK_LIST:
				// The bar is made visible here and is hidden again only in SHOW_HOMEWORK_LIST.
				progressBar_list.setVisibility(View.VISIBLE);
				
				// Network work runs off the handler's thread, and results come back only as
				// messages to mHandler.
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							if(D_METHOD){Log.w(TAG, "GET_HOMEWORK_LIST");}
							
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							if(D){Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");}
							if(D){Log.w(TAG, "GET_STU_HOMEWORK_LIST_URL = http://mservice.campus.example/GetStuHomeworkList");}
							
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							// The request is a SOAP 1.2 POST with a SOAPAction header and an
							// application/soap+xml body.
							conn.setRequestProperty("SOAPAction", "http://mservice.campus.example/GetStuHomeworkList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetStuHomeworkList xmlns=\"http://mservice.campus.example/\">");
							// Each value is read from preferences at request time, and a missing
							// key becomes an empty element.
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							// listType is fixed at 2 for this fragment.
							xml.append("<listType>2</listType>");
							xml.append("</GetStuHomeworkList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							
							// The body must be written and closed before getInputStream(), which
							// completes the request and opens the reply.
							OutputStream out = conn.getOutputStream();
							Writer writer = new OutputStreamWriter(out);
							try {
								writer.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							writer.flush();
							writer.close();
							
							InputStream in = conn.getInputStream();
							mHomeworkData_list = HomeworkDataListParser.parse(in);
							
							Message message = mHandler.obtainMessage(SHOW_HOMEWORK_LIST, mHomeworkData_list);
							mHandler.sendMessage(message);
							
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}
					}
				}).start();
				break;
			
			case SHOW_HOMEWORK_LIST:
				// The cast holds because the worker thread is the only sender of
				// SHOW_HOMEWORK_LIST and it always attaches the parsed list.
				ArrayList<HomeworkData> homeworkData_list = (ArrayList<HomeworkData>) msg.obj;
				HomeworkDataStudentAdapter homeworkDataAdapter = new HomeworkDataStudentAdapter(getActivity(), R.layout.homework_data_student_list_item, homeworkData_list);
				listView.setAdapter(homeworkDataAdapter);
				listView.setEmptyView(linearLayout_empty);
				
				progressBar_list.setVisibility(View.INVISIBLE);
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if(D_STATE){Log.w(TAG, "onCreate");}
		
		// The file is shared through these keys: loginTicket, courseId and accountId are read for
		// the request, and homeworkId and hwkSubmitId are written in onItemClick.
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);
		
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		// A non-cancelable builder means every dialog it creates can be closed only with its
		// button, not with back or an outside tap.
		mAlertDialogBuilder.setCancelable(false);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(D_STATE){Log.w(TAG, "onCreateView");}

		View v = inflater.inflate(R.layout.fragment_ict_student_homework_data_list_peer, container, false);

		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xff59af20, android.graphics.PorterDuff.Mode.MULTIPLY);
		
		// Added before any adapter is set, the header takes list position 0 and shifts every
		// homework row down by one.
		View header = inflater.inflate(R.layout.fragment_ict_homework_list_memo, null);
		listView.addHeaderView(header);
		
		linearLayout_empty = (LinearLayout) v.findViewById(R.id.linearLayout_empty);
		
		// A fresh fetch starts each time the view is created, for example after returning from the
		// back stack.
		mHandler.sendEmptyMessage(GET_HOMEWORK_LIST);
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(D_STATE){Log.w(TAG, "onStart");}
	}

	@Override
	public void onResume() {
		super.onResume();
	    if(D_STATE){Log.w(TAG, "onResume");}
	}
	
	@Override
	public void onPause() {
		if(D_STATE){Log.w(TAG, "onPause");}
		// Only queued messages are dropped. A worker thread already running still finishes and can
		// post SHOW_HOMEWORK_LIST or SHOW_DIALOG after the pause.
		mHandler.removeMessages(GET_HOMEWORK_LIST);
		mHandler.removeMessages(SHOW_HOMEWORK_LIST);
		super.onPause();
	}

	@Override
	public void onStop() {
		if(D_STATE){Log.w(TAG, "onStop");}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(D_STATE){Log.w(TAG, "onDestroy");}
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		if(D_STATE){Log.w(TAG, "onAttach");}
		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		if(D){Log.w(TAG, "position = " + position);}
		if(D){Log.w(TAG, "view.getTag() = " + view.getTag());}
		// position 0 is the memo header, not a homework item
		if (position < 1)
			return;
		
		// Removes the header offset, so tapping position 3 reads index 2 of the parsed list.
		HomeworkData homeworkData = mHomeworkData_list.get(position - 1);
		if(D){Log.w(TAG, "displayName = " + homeworkData.displayName);}
		if(D){Log.w(TAG, "unitName = " + homeworkData.unitName);}
		if(D){Log.w(TAG, "content = " + homeworkData.content);}
		if(D){Log.w(TAG, "beginDate = " + homeworkData.beginDate);}
		if(D){Log.w(TAG, "homeworkData.hwkSubmitId = " + homeworkData.hwkSubmitId);}
		
		SharedPreferences.Editor editorSharedPreferences = mSharedPreferences.edit();
		// homeworkId comes from the tapped row view's tag rather than from homeworkData, and a
		// null hwkSubmitId is stored as an empty string. commit() writes synchronously, so both
		// values are saved before the next activity starts.
		editorSharedPreferences.putString("homeworkId", view.getTag().toString());
		editorSharedPreferences.putString("hwkSubmitId", homeworkData.hwkSubmitId == null ?  "" : homeworkData.hwkSubmitId);
		editorSharedPreferences.commit();
		
		// No extras are attached; the selected homework is passed only through the shared
		// preferences written above.
		Intent intent = new Intent(getActivity(), ICT_Student_Homework_Detail_Activity.class);
		startActivity(intent);
		
	}
}
