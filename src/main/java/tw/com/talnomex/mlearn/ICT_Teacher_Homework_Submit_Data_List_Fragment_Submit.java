/*
 * Shows one homework assignment's details above a list of its submissions, fetched from a SOAP web
 * service, and opens a detail screen when a submission row is tapped. All work runs through
 * mHandler. onCreateView posts GET_HOMEWORK_INFO and GET_SUBMIT_DATA_LIST, and each starts a
 * background thread that posts a SOAP 1.2 request and parses the reply. The thread then posts
 * SHOW_HOMEWORK_INFO or SHOW_SUBMIT_DATA_LIST back to fill the header views or the list, or
 * SHOW_DIALOG on any exception. Request parameters are read from shared preferences, and a tapped
 * row's tag is written there under "hwkSubmitId".
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

import tw.com.talnomex.mlearn.adapter.SubmitDataAdapter;
import tw.com.talnomex.mlearn.model.HomeworkInfo;
import tw.com.talnomex.mlearn.model.SubmitData;
import tw.com.talnomex.mlearn.xml.parse.HomeworkInfoParser;
import tw.com.talnomex.mlearn.xml.parse.SubmitDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Teacher_Homework_Submit_Data_List_Fragment_Submit extends SherlockFragment implements AdapterView.OnItemClickListener {
	/**
	 * Used as the Log tag when a request thread catches an exception.
	 */
	public static final String TAG = "ICT_Teacher_Homework_Submit_Data_List_Fragment_Submit";
	public static final boolean D = false;
	public static final boolean D_METHOD = false;
	public static final boolean D_STATE = false;
	public float startTime ;
	
	/**
	 * Serves both as the arg1 marker on SHOW_DIALOG messages and as the error code that selects
	 * the generic message; -2 selects the network message instead.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int SHOW_DIALOG = 100;
	
	//get
	public static final int GET_SUBMIT_DATA_LIST = 1000;
	public static final int GET_HOMEWORK_INFO = 2000;
	
	//show
	public static final int SHOW_SUBMIT_DATA_LIST = 1500;
	public static final int SHOW_HOMEWORK_INFO = 2500;
	
	/**
	 * Source of loginTicket, courseId, accountId and homeworkId for the requests, and target of
	 * hwkSubmitId on row taps.
	 */
	SharedPreferences mSharedPreferences;
	
	ListView listView;
	TextView textView_name, textView_unit, textView_desc, textView_date, textView_type;
    View linearLayout_empty;
    
    /**
     * One builder is reused for every dialog; title, message and button are overwritten before
     * each create().
     */
    AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	
	ArrayList<SubmitData> mSubmitData_list = null;
	HomeworkInfo mHomeworkInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The keys read below must already have been written to this private preferences file.
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only through its positive button.
		mAlertDialogBuilder.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ict_submit_list_submit,
				container, false);
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// The header is added here, before setAdapter is called in SHOW_SUBMIT_DATA_LIST; older
		// Android versions reject addHeaderView after an adapter is set.
		View header = inflater.inflate(R.layout.fragment_ict_submit_list_submit_header, null);
		listView.addHeaderView(header);
		
		// Inflated without a parent and never attached here; it is handed to the adapter.
		linearLayout_empty = inflater.inflate(R.layout.fragment_ict_submit_list_submit_empty, null);

		textView_name = (TextView)header.findViewById(R.id.textView_name);
		textView_unit = (TextView)header.findViewById(R.id.textView_unit);
		textView_desc = (TextView)header.findViewById(R.id.textView_desc);
		textView_date = (TextView)header.findViewById(R.id.textView_date);
		textView_type = (TextView)header.findViewById(R.id.textView_type);

	    // The two fetches run on separate threads, so either SHOW message may arrive first; header
	    // and list are filled independently.
	    mHandler.sendEmptyMessage(GET_HOMEWORK_INFO);
	    mHandler.sendEmptyMessage(GET_SUBMIT_DATA_LIST);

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
		//clear Handler message
		mHandler.removeMessages(GET_SUBMIT_DATA_LIST);
		mHandler.removeMessages(SHOW_SUBMIT_DATA_LIST);
		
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
	 * The handler binds to the thread that creates the fragment, so handleMessage runs there while
	 * the worker threads only send messages to it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Once the fragment is detached getActivity() returns null, and getResources() or the
			// views would fail, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SHOW_DIALOG:
				// Skips the dialog when the activity is already finishing, since its window is
				// going away.
				if (getActivity().isFinishing()) {
					return;
				}
				
				final int err;

				// -2 marks a network failure, -1 any other exception
				switch (msg.arg1) {
				case MESSAGE_EXCEPTION:
					if (msg.obj == null) {
						err = MESSAGE_EXCEPTION;
					} else if (msg.obj instanceof Exception) {
						if (msg.obj instanceof ConnectException) {
							err = -2;
						} else if (msg.obj instanceof UnknownHostException) {
							err = -2;
						} else {
							err = MESSAGE_EXCEPTION;
						}
					} else {
						err = MESSAGE_EXCEPTION;
					}
					break;
				// A SHOW_DIALOG message whose arg1 is not MESSAGE_EXCEPTION still gets the generic
				// message.
				default:
					err = MESSAGE_EXCEPTION;
				}

				switch (err) {
				case MESSAGE_EXCEPTION:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
					// The listener does nothing; clicking a dialog button dismisses the dialog by
					// default.
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							return;
						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case -2:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							return;
						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				default:
					
					break;
				}

				break;
			case GET_SUBMIT_DATA_LIST:
				// The request runs off the main thread because Android throws
				// NetworkOnMainThreadException for network I/O there.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						try {
				             URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
				             URLConnection uc = u.openConnection();
				             conn = (HttpURLConnection) uc;
				             conn.setDoOutput(true);
				             conn.setDoInput(true);
				             conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
				             conn.setReadTimeout(Constants.READ_TIME_OUT);
				             // The SOAPAction header names the operation the service should run
				             // for this POST.
				             conn.setRequestProperty("SOAPAction", "http://mservice.lms.example/GetHwkSubmitList");
				             conn.setRequestMethod("POST");
				             conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
				             
				             StringBuilder xml = new StringBuilder();
				             xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
				             xml.append("<soap12:Body>");
				             xml.append("<GetHwkSubmitList xmlns=\"http://mservice.lms.example/\">");
				             // Values are concatenated into the XML as they are; a missing
				             // preference yields an empty element.
				             xml.append("<loginTicket>"+mSharedPreferences.getString("loginTicket", "")+"</loginTicket>");
				             xml.append("<courseId>"+mSharedPreferences.getString("courseId", "")+"</courseId>");
				             xml.append("<hwkId>"+mSharedPreferences.getString("homeworkId", "")+"</hwkId>");
				             // listType is always sent as 1.
				             xml.append("<listType>1</listType>");
				             xml.append("</GetHwkSubmitList>");
				             xml.append("</soap12:Body>");
				             xml.append("</soap12:Envelope>");

				             OutputStream out = conn.getOutputStream();
				             // With no charset given, the writer uses the platform default, which
				             // is UTF-8 on Android and matches the Content-type header.
				             Writer wout = new OutputStreamWriter(out);
				             
				             try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
				             
				             wout.flush();
				             // Closing the writer completes the request body before the response
				             // is read.
				             wout.close();
				             
				             // getInputStream throws an IOException for an HTTP error status,
				             // which the catch below turns into a dialog.
				             InputStream in = conn.getInputStream();
				             mSubmitData_list = SubmitDataListParser.parse(in);
				             
				             // The list is also stored in mSubmitData_list, but the SHOW case
				             // reads it from msg.obj.
				             Message message = mHandler.obtainMessage(SHOW_SUBMIT_DATA_LIST, mSubmitData_list);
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
			case SHOW_SUBMIT_DATA_LIST:
				// Unchecked cast; msg.obj is whatever SubmitDataListParser.parse returned.
				ArrayList<SubmitData> submitData_list = (ArrayList<SubmitData>) msg.obj;
				SubmitDataAdapter submitDataAdapter = new SubmitDataAdapter(getActivity(), R.layout.submit_data_list_item, submitData_list, linearLayout_empty);

				// With no submissions a single null entry is added so the list has one row, and
				// dividers are removed for that lone row.
				if (submitDataAdapter.isEmpty()) {
					submitDataAdapter.add(null);
					listView.setDivider(null);
				}
				
				listView.setAdapter(submitDataAdapter);
				break;
			case GET_HOMEWORK_INFO:
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						try {
				             URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
				             URLConnection uc = u.openConnection();
				             conn = (HttpURLConnection) uc;
				             conn.setDoOutput(true);
				             conn.setDoInput(true);
				             conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
				             conn.setReadTimeout(Constants.READ_TIME_OUT);
				             conn.setRequestProperty("SOAPAction", "http://mservice.lms.example/GetHomeworkInfo");
				             conn.setRequestMethod("POST");
				             conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
				             
				             StringBuilder xml = new StringBuilder();
				             xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
				             xml.append("<soap12:Body>");
				             xml.append("<GetHomeworkInfo  xmlns=\"http://mservice.lms.example/\">");
				             xml.append("<loginTicket>"+mSharedPreferences.getString("loginTicket", "")+"</loginTicket>");
				             // Unlike the list request, this one sends accountId rather than
				             // courseId.
				             xml.append("<accountId>"+mSharedPreferences.getString("accountId", "")+"</accountId>");
				             xml.append("<hwkId>"+mSharedPreferences.getString("homeworkId", "")+"</hwkId>");
				             xml.append("</GetHomeworkInfo >");
				             xml.append("</soap12:Body>");
				             xml.append("</soap12:Envelope>");
				             
				             OutputStream out = conn.getOutputStream();
				             Writer wout = new OutputStreamWriter(out);
				             
				             try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
				             
				             wout.flush();
				             wout.close();
				             
				             InputStream in = conn.getInputStream();
				             
				             // Stored in the field, but SHOW_HOMEWORK_INFO reads the value from
				             // msg.obj into a local of the same name.
				             mHomeworkInfo = HomeworkInfoParser.parse(in);
				             
					         Message message = mHandler.obtainMessage(SHOW_HOMEWORK_INFO, mHomeworkInfo);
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
			case SHOW_HOMEWORK_INFO:
				// This local shadows the field mHomeworkInfo for the rest of the case.
				HomeworkInfo mHomeworkInfo = (HomeworkInfo) msg.obj;

				textView_name.setText(mHomeworkInfo.displayName);
				textView_unit.setText(mHomeworkInfo.unitName);
				
				// Null content is shown as empty text instead of being passed to Html.fromHtml,
				// which renders the HTML markup as styled text.
				if (mHomeworkInfo.content == null) {
					textView_desc.setText("");
				} else {
					textView_desc.setText(Html.fromHtml(mHomeworkInfo.content));
				}
				
				// For example, beginDate "A" and endDate "B" display as "A~B".
				textView_date.setText(mHomeworkInfo.beginDate+"~"+mHomeworkInfo.endDate);
				textView_type.setText(mHomeworkInfo.submitType);
				
				break;
			default:
				
				break;
			}
			
			// The base Handler implementation does nothing, so this call has no effect on the
			// cases above.
			super.handleMessage(msg);
		}
		
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows whose view carries a tag open the detail screen; the tag's string form is
		// stored as the submission id, so the header's position offset plays no part.
		if(view.getTag() != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("hwkSubmitId", view.getTag().toString());
			// commit() writes synchronously, so the key is stored before the activity is started.
			editor.commit();
			
			Intent intent = new Intent(getActivity(), ICT_Teacher_Homework_Submit_Data_Detail_Activity.class);
			startActivity(intent);
		}
	}

}
