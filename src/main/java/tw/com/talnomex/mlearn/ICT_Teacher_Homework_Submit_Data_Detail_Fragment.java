/*
 * Shows the attached files of one homework submission in a list and downloads a file when its row
 * is tapped. onCreateView posts GET_ATTACH_FILE_INFO_DATA_LIST to mHandler, which starts a worker
 * thread that POSTs a SOAP 1.2 request built from values in shared preferences and parses the
 * reply. The worker sends the parsed list back as SHOW_ATTACH_FILE_INFO_DATA_LIST, or any
 * exception as SHOW_DIALOG, so every view and dialog change happens inside handleMessage. onCreate
 * must run first, because the worker reads mSharedPreferences and failures use
 * mAlertDialogBuilder.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

import tw.com.talnomex.mlearn.adapter.AttachFileInfoDataSimpleAdapter;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.utils.DownloadTask;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Teacher_Homework_Submit_Data_Detail_Fragment extends SherlockFragment
		implements AdapterView.OnItemClickListener {
	public static final String TAG = "ICT_Teacher_Homework_Submit_Data_Detail_Fragment";
	/**
	 * Logging switches. D_METHOD and D_STATE are on only while D is on.
	 */
	public static final boolean D = true;
	public static final boolean D_METHOD = true && D;
	public static final boolean D_STATE = true && D;
	
	/**
	 * A failure message carries this in arg1. handleMessage also uses MESSAGE_EXCEPTION - 1 (-2)
	 * internally to mean a network failure.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	
	/**
	 * Values for Message.what. Each one selects a branch in handleMessage.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int GET_ATTACH_FILE_INFO_DATA_LIST = 1000;
	public static final int SHOW_ATTACH_FILE_INFO_DATA_LIST = 1500;
	
	public float startTime;
	
	SharedPreferences mSharedPreferences;
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	ListView listView;
	DownloadTask downloadTask;
	View linearLayout_empty;
	
	ArrayList<AttachFileInfoData> mAttachFileInfoData_list = null;
	
	/**
	 * Created with no Looper, so it binds to the looper of the thread that constructs the
	 * fragment. The worker thread posts its results here so they are handled on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results can arrive after the fragment has been detached. In that case getActivity()
			// is null and the message is dropped.
			if (getActivity() == null) return;
			switch (msg.what) {
			case SHOW_DIALOG:
				// Skips the dialog while the activity is closing, when showing a new window could
				// fail.
				if (getActivity().isFinishing() == false) {
					int arg1 = msg.arg1;
					Object obj = msg.obj;
					
					int error_state = MESSAGE_EXCEPTION;
					
					if (D) Log.w(TAG, "arg1 = " + arg1);
					if (D) Log.w(TAG, "obj = " + obj);
					
					// network failures get their own message
					switch (arg1) {
					// Example: a ConnectException or UnknownHostException in obj gives -2, which
					// shows the network message. Any other exception, a null obj or a
					// non-exception obj gives -1, which shows the generic message.
					case MESSAGE_EXCEPTION:
						if (obj == null) {
							error_state = MESSAGE_EXCEPTION;
						} else if (obj instanceof Exception) {
							if ((obj instanceof ConnectException) || (obj instanceof UnknownHostException))
								error_state = MESSAGE_EXCEPTION - 1;
							else
								error_state = MESSAGE_EXCEPTION;
						} else {
							error_state = MESSAGE_EXCEPTION;
						}
						break;
					}
					
					switch(error_state) {
					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
						// The empty listener adds nothing to the button. The builder is not
						// cancelable, so this button is the only way to close the dialog.
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case MESSAGE_EXCEPTION - 1:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					default:
						super.handleMessage(msg);
						break;
					}
				}
				break;
			case GET_ATTACH_FILE_INFO_DATA_LIST:
				// Network I/O runs off the handler's thread. Its only way of reporting back is the
				// messages sent to mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (D) Log.w(TAG, "GET_ATTACH_FILE_INFO_DATA_LIST");
						HttpURLConnection conn = null;
						try {
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							if (D) Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							if (D) Log.w(TAG, "GET_HWK_SUBMIT_LIST_URL = http://mservice.school.example/GetHwkSubmitList");
							
							URLConnection urlConnection = url.openConnection();
							conn = (HttpURLConnection) urlConnection;
							// The request is a POST with a body. Output must be enabled before
							// getOutputStream is called.
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", "http://mservice.school.example/GetHwkSubmitList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAttachFileList xmlns=\"http://mservice.school.example/\">");
							// Each preference value is escaped with htmlEncode before it goes into
							// the XML, so characters such as < or & cannot break the envelope. A
							// missing key is sent as an empty element.
							xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
							xml.append("<resId>" + TextUtils.htmlEncode(mSharedPreferences.getString("hwkSubmitId", "")) + "</resId>");
							xml.append("<metaType>21</metaType>");
							xml.append("<courseId>" + TextUtils.htmlEncode(mSharedPreferences.getString("courseId", "")) + "</courseId>");
							xml.append("</GetAttachFileList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							
							OutputStream out = conn.getOutputStream();
							Writer writer = new OutputStreamWriter(out);
							try {
								writer.write(xml.toString());
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
							// The body is flushed and closed before getInputStream, which is when
							// the response is read.
							writer.flush();
							writer.close();
							
							InputStream in = conn.getInputStream();
							// The field is written on the worker thread. The same list travels in
							// the message, and the UI side uses the copy in the message.
							mAttachFileInfoData_list = AttachFileInfoDataListParser.parse(in);
							Message message = mHandler.obtainMessage(SHOW_ATTACH_FILE_INFO_DATA_LIST, mAttachFileInfoData_list);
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
			case SHOW_ATTACH_FILE_INFO_DATA_LIST:
				// This is an unchecked cast. It holds because only the worker thread sends this
				// message, and it sends the parser's list.
				ArrayList<AttachFileInfoData> attachFileInfoData_list = (ArrayList<AttachFileInfoData>) msg.obj;
				AttachFileInfoDataSimpleAdapter attachFileInfoDataAdapter = new AttachFileInfoDataSimpleAdapter(getActivity(), R.layout.simple_list_item_1_padding_20_with_blue_color, attachFileInfoData_list, linearLayout_empty);
				// When there are no files, one null item is added so the list still has one row
				// instead of none. The divider is removed for that single row.
				if (attachFileInfoDataAdapter.isEmpty()) {
					attachFileInfoDataAdapter.add(null);
					listView.setDivider(null);
				}
				listView.setAdapter(attachFileInfoDataAdapter);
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
		
		if (D_METHOD) Log.w(TAG, "onCreate");
		
		// The worker thread reads loginTicket, hwkSubmitId and courseId from this file. Any key
		// never stored there is sent empty.
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
		
		// One builder is shared by all error dialogs. Each error sets its title, message and
		// button again before create().
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		mAlertDialogBuilder.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D_METHOD) Log.w(TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_ict_submit_data_detail, container, false);
		
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		View header = inflater.inflate(R.layout.fragment_ict_submit_detail_header, null);
		// The header takes position 0, so list rows are shifted by one. onItemClick reads the
		// view's tag rather than the position, so this shift does not change which file is
		// fetched.
		listView.addHeaderView(header);
		
		linearLayout_empty = inflater.inflate(R.layout.fragment_ict_submit_detail_empty, null);
		
		// The file list is requested again each time the view is recreated, for example after
		// returning from the back stack.
		mHandler.sendEmptyMessage(GET_ATTACH_FILE_INFO_DATA_LIST);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (D_METHOD) Log.w(TAG, "onStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (D_METHOD) Log.w(TAG, "onResume");
	}

	@Override
	public void onPause() {
		if (D_METHOD) Log.w(TAG, "onPause");
		// Only messages still waiting in the queue are removed. A worker thread that is already
		// running still sends its result or SHOW_DIALOG, and SHOW_DIALOG is not removed here.
		mHandler.removeMessages(GET_ATTACH_FILE_INFO_DATA_LIST);
		mHandler.removeMessages(SHOW_ATTACH_FILE_INFO_DATA_LIST);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		if (D_METHOD) Log.w(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (D_METHOD) Log.w(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		if (D_METHOD) Log.w(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(D_STATE) Log.w(TAG, "position = " + position);
		if(D_STATE) Log.w(TAG, "view.getTag() = " + view.getTag());
		// A row counts as a link only when its view carries a tag. The tag is cast to String and
		// downloaded. Rows with no tag do nothing when tapped.
		if (view.getTag() != null) {
			String url = (String) view.getTag();
			// Each tap starts a new DownloadTask. The field keeps only the most recent one.
			downloadTask = new DownloadTask(getActivity());
			downloadTask.execute(url);
		}
	}
}
