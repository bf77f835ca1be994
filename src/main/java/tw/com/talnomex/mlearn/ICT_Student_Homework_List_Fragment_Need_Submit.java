/*
 * Loads the student's homework list from a SOAP web service and shows it in a ListView, with a
 * memo header above the rows. A Handler on the main thread drives everything. onCreateView sends
 * GET_HOMEWORK_LIST, and the handler shows the progress bar and starts a worker thread. That
 * thread posts a request built from values in shared preferences, parses the response and posts
 * SHOW_HOMEWORK_LIST back to fill the list. Any failure comes back as SHOW_DIALOG, and tapping a
 * row stores its ids in preferences before opening the detail activity.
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
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.HomeworkDataStudentAdapter;
import tw.com.talnomex.mlearn.model.HomeworkData;
import tw.com.talnomex.mlearn.utils.Constants;
import tw.com.talnomex.mlearn.xml.parse.HomeworkDataListParser;

public class ICT_Student_Homework_List_Fragment_Need_Submit extends SherlockFragment implements AdapterView.OnItemClickListener{
	ListView listView;
	ProgressBar progressBar_list;
	
	/**
	 * Debug switches; of these, only D_METHOD is read here, to log the SHOW_DIALOG arguments.
	 */
	public static final boolean D = true;
	public static final String TAG = "ICT_Student_Homework_List_Fragment_Need_Submit";
	
	public static final boolean D_METHOD = true && D;
	public static final boolean D_STATE = true && D;
	
	/**
	 * Message codes for mHandler; MESSAGE_EXCEPTION also serves as the arg1 value and as the
	 * default error type.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int SHOW_DIALOG = 100;
	
	public static final int GET_HOMEWORK_LIST = 1000;
	public static final int SHOW_HOMEWORK_LIST = 1500;
	
	/**
	 * Set in onCreate and read both by the worker thread and by onItemClick, so onCreate must run
	 * before any load starts.
	 */
	SharedPreferences mSharedPreferences;
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	
	public float startTime;
	
	/**
	 * The list from the last successful parse, written on the worker thread and read by
	 * onItemClick to map rows to items; it is null until the first load completes.
	 */
	ArrayList<HomeworkData> mHomeworkData_list = null;
	
	LinearLayout linearLayout_empty;
	
	// Escapes a value for use as XML element text; null stays null
	private static String escapeXml(String value) {
		// Values from preferences pass through this so a stray '<' or '&' cannot break the request
		// envelope.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	//Handler區
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached, when getActivity is null and
			// getResources could not be used.
			if(getActivity() == null)
				return;
			switch (msg.what) {
			case SHOW_DIALOG:
				if(getActivity().isFinishing())
					return;
				int arg1 = msg.arg1;
		        Object obj = msg.obj;
		        
		        if(D_METHOD)
		        {
		            Log.w(TAG, "arg1 = " + arg1);
		            Log.w(TAG, "obj = " + obj);
		        }
		        
		        // Error type defaults to general. Only a ConnectException or UnknownHostException
		        // in obj switches it to -2, which picks the network message. For example, an
		        // unreachable server gives a ConnectException, so the type is -2 and the network
		        // text is shown.
		        int mExceptionType = MESSAGE_EXCEPTION;
		        
		        switch (arg1)
		        {
		            case MESSAGE_EXCEPTION:
		                if (obj != null)
		                {
		                    if(obj instanceof Exception)
		                    {
		                        if(obj instanceof ConnectException || obj instanceof UnknownHostException)
		                        {
		                            mExceptionType = -2;
		                        }
		                        else
		                        {
		                            mExceptionType = MESSAGE_EXCEPTION;
		                        }
		                    }
		                }
		                break;
		        }
		        switch (mExceptionType)
		        {
		            case -2:
		                // The builder is shared, so each call overwrites the previous title and
		                // message. It was made non-cancelable in onCreate, so the empty
		                // positive-button listener is the only way to close the dialog.
		                mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
		                mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
		                mAlertDialogBuilder.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
					    });		           	
		                mAlertDialog = mAlertDialogBuilder.create();		           	
		                mAlertDialog.show();
		                break;
		            case MESSAGE_EXCEPTION:
		                mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
		                mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
		                mAlertDialogBuilder.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
					    });		           	
		                mAlertDialog = mAlertDialogBuilder.create();		           	
		                mAlertDialog.show();
		                break;
		        }
				break;
			case GET_HOMEWORK_LIST:
					// Only the SHOW_HOMEWORK_LIST case sets the bar back to invisible.
					progressBar_list.setVisibility(View.VISIBLE);
					// Network I/O runs off the main thread; every GET_HOMEWORK_LIST message starts
					// a fresh thread.
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							Log.w(TAG, "GET_HOMEWORK_LIST");
							boolean error = false;
							HttpURLConnection conn = null;
							
							
							try {
								// A SOAP 1.2 POST to Constants.HOST, with the SOAPAction header
								// naming the operation and timeouts taken from Constants.
								URL u = new URL(Constants.HOST);
								Log.w(TAG,"HOST = " + Constants.HOST);
								Log.w(TAG,"GET_STU_HOMEWORK_LIST_URL = http://mService.learning.example/GetStuHomeworkList");
								conn = (HttpURLConnection) u.openConnection();
								conn.setDoOutput(true);
								conn.setDoInput(true);
								conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								conn.setReadTimeout(Constants.READ_TIME_OUT);
								conn.setRequestProperty("SOAPAction", "http://mService.learning.example/GetStuHomeworkList");
								conn.setRequestMethod("POST");
								conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								
								xml.append("<GetStuHomeworkList xmlns=\"http://mService.learning.example/\">");
								// Missing preference keys become empty strings. The escaped ticket
								// is kept in a variable so the log line below can mask exactly the
								// text that was appended.
								String loginTicket = escapeXml(mSharedPreferences.getString("loginTicket", ""));
								xml.append("<loginTicket>" + loginTicket + "</loginTicket>");
								xml.append("<courseId>" + escapeXml(mSharedPreferences.getString("courseId", "")) + "</courseId>");
								xml.append("<accountId>" + escapeXml(mSharedPreferences.getString("accountId", "")) + "</accountId>");
								xml.append("<listType>1</listType>");
								xml.append("</GetStuHomeworkList>");
								xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");
								// the login ticket is masked in the log
								Log.w(TAG,"XML:"+xml.toString().replace("<loginTicket>" + loginTicket + "</loginTicket>", "<loginTicket>***</loginTicket>"));
								OutputStream out = conn.getOutputStream();
								Writer wout = new OutputStreamWriter(out);
								try {
									wout.write(xml.toString());
								} catch (IOException e) {
									e.printStackTrace();
								}
								// The body is flushed and closed before getInputStream, which
								// completes the exchange. An HTTP error status makes
								// getInputStream throw, and the catch below handles it.
								wout.flush();
								wout.close();

								InputStream in = conn.getInputStream();

								// The parsed list is stored in the field for onItemClick and also
								// passed as the message object for display.
								mHomeworkData_list = HomeworkDataListParser.parse(in);
								Message message = mHandler.obtainMessage(SHOW_HOMEWORK_LIST, mHomeworkData_list);
								mHandler.sendMessage(message);
								
							} catch (Exception e) {
								// Any exception, including a parse error, becomes a SHOW_DIALOG
								// message carrying the exception so the handler can classify it.
								Log.e(TAG, e.toString());
								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);
							} finally {
								if (error)
									conn.disconnect();
							}
							
						}
					});
					t.start();
				break;
			case SHOW_HOMEWORK_LIST:
				// Unchecked cast; obj is the list the worker passed with SHOW_HOMEWORK_LIST.
				ArrayList<HomeworkData> homeworkData_list = (ArrayList<HomeworkData>)msg.obj;
				
				HomeworkDataStudentAdapter homeworkDataAdapter = new HomeworkDataStudentAdapter(getActivity(),R.layout.homework_data_student_list_item,homeworkData_list);
				listView.setAdapter(homeworkDataAdapter);
				
				// From here on, the ListView shows the empty layout in place of the list whenever
				// the adapter holds no homework items.
				listView.setEmptyView(linearLayout_empty);
				
				progressBar_list.setVisibility(View.INVISIBLE);
				 
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Log.w(TAG, "onCreate");
		// Both the preferences and the dialog builder must exist before onCreateView triggers the
		// first load.
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		mAlertDialogBuilder.setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.w(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_ict_student_homework_data_list_need_submit, container, false);
        
        listView = (ListView)v.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        
        progressBar_list = (ProgressBar)v.findViewById(R.id.progressBar_list);
        progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20,PorterDuff.Mode.MULTIPLY);
        
        View header = inflater.inflate(R.layout.fragment_ict_homework_list_memo,null);
        // The header is added before any adapter is set, and it shifts every homework row down by
        // one position, which onItemClick undoes.
        listView.addHeaderView(header);
        
        linearLayout_empty = (LinearLayout)v.findViewById(R.id.linearLayout_empty);
        
        // Each new view starts its own load.
        mHandler.sendEmptyMessage(GET_HOMEWORK_LIST);
        return v;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		Log.w(TAG, "onStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.w(TAG, "onResume");
	}
	
	@Override
	public void onPause() {
		Log.w(TAG, "onPause");
		// Drops queued load and display messages. A worker thread that is already running still
		// posts its result, and the getActivity check in the handler covers the detached case.
		mHandler.removeMessages(GET_HOMEWORK_LIST);
		mHandler.removeMessages(SHOW_HOMEWORK_LIST);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Log.w(TAG, "onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Log.w(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.w(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.w(TAG, "position = " + position);
		Log.w(TAG, "view.getTag() = " + view.getTag());

		// position 0 is the memo header, not a homework item
		if (position < 1)
			return;

	    // Row position minus the header gives the list index; for example, position 3 maps to
	    // index 2. This relies on the field holding the same list the adapter shows.
	    HomeworkData homeworkData = mHomeworkData_list.get(position-1);

		Log.w(TAG, "displayName = " + homeworkData.displayName);
		Log.w(TAG, "unitName = " + homeworkData.unitName);
		Log.w(TAG, "content = " + homeworkData.content);
		Log.w(TAG, "beginDate = " + homeworkData.beginDate);
		Log.w(TAG, "homeworkData.hwkSubmitId = " + homeworkData.hwkSubmitId);
        
        
        
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // homeworkId comes from the row view's tag, not from homeworkData. A null hwkSubmitId is
        // stored as an empty string, and commit writes both values before the activity starts.
        edit.putString("homeworkId", view.getTag().toString());
        edit.putString("hwkSubmitId", homeworkData.hwkSubmitId==null?"":homeworkData.hwkSubmitId);
        edit.commit();
        
		// No extras are sent; the selected ids travel only through the shared preferences written
		// above.
		Intent intent = new Intent(getActivity(), ICT_Student_Homework_Detail_Activity.class); 
		startActivity(intent);
	}
}
