/*
 * Fetches the signed-in student's homework list from a SOAP web service and shows it in a list
 * under a fixed header row. onCreateView posts GET_HOMEWORK_LIST to mHandler, which starts a
 * worker thread. The thread posts an envelope built from session values in shared preferences,
 * parses the response and sends SHOW_HOMEWORK_LIST back with the result. Any exception instead
 * sends SHOW_DIALOG, which shows either a network alert or a generic one. Tapping a row saves that
 * homework's ids to the same preferences and opens the detail activity, which receives no intent
 * extras.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import tw.com.talnomex.mlearn.adapter.HomeworkDataStudentAdapter;
import tw.com.talnomex.mlearn.model.HomeworkData;
import tw.com.talnomex.mlearn.xml.parse.HomeworkDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Student_Homework_List_Fragment_Submitted extends
		SherlockFragment implements AdapterView.OnItemClickListener {
	
	public static final String TAG = "ICT_Student_Homework_List_Fragment_Submitted";
	/**
	 * D gates the request and exception logs in the worker thread, and D_METHOD gates the
	 * lifecycle logs and the worker-start log; both are true, so these logs are always written.
	 */
	public static final boolean D = true;
	public static final boolean D_METHOD = true;
	public static final boolean D_STATE = true;
	
	/**
	 * SHOW_DIALOG carries MESSAGE_EXCEPTION in arg1, and MESSAGE_EXCEPTION - 1 (that is, -2) is
	 * used later as the code for a network failure.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int SHOW_DIALOG = 100;
	public static final int GET_HOMEWORK_LIST = 1000;
	public static final int SHOW_HOMEWORK_LIST = 1500;
	
	LinearLayout linearLayout_empty;
	ListView listView;
	ProgressBar progressBar_list;
	SharedPreferences mSharedPreferences;
	public float startTime;

	/**
	 * Null until a fetch succeeds; the worker thread assigns it, and onItemClick indexes into it.
	 */
	ArrayList<HomeworkData> mHomeworkData_list = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D_METHOD) {
			Log.w(TAG, "onCreate");
		}//if
        // This private preferences file supplies loginTicket, courseId and accountId for the
        // request, and receives homeworkId and hwkSubmitId in onItemClick.
        mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
        // One builder is created here and reused for every alert; making it non-cancelable forces
        // the user to press the button to dismiss it.
        mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        mAlertDialogBuilder.setCancelable(false);
	}//onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D_METHOD) {
			Log.w(TAG, "onCreateView");
		}//if	

		View v = inflater.inflate(R.layout.fragment_ict_student_homework_data_list_submitted, container, false);
		listView = (ListView) v.findViewById(R.id.listView);        
		listView.setOnItemClickListener(this);
    	progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
    	progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);    	
    	
        // The header takes list position 0, which shifts every data row by one; onItemClick
        // compensates for this. The header is added here, before the handler sets the adapter,
        // because older ListView versions reject header views added after setAdapter.
        View header = inflater.inflate(R.layout.fragment_ict_homework_list_memo, null);
        listView.addHeaderView(header);
    	
    	linearLayout_empty = (LinearLayout) v.findViewById(R.id.linearLayout_empty);
    	// A fetch starts every time the view is created, so recreating the view reloads the list.
    	mHandler.sendEmptyMessage(GET_HOMEWORK_LIST);
        
		return v;
	}//onCreateView

	@Override
	public void onStart() {
		super.onStart();
		if (D_METHOD) {
			Log.w(TAG, "onStart");
		}//if
	}//onStart

	@Override
	public void onResume() {
		super.onResume();
		if (D_METHOD) {
			Log.w(TAG, "onResume");
		}//if
	}//onResume

	@Override
	public void onPause() {
		if (D_METHOD) {
			Log.w(TAG, "onPause");
		}//if
    	// Only queued messages are dropped here; a worker thread that has already started keeps
    	// running, and its later message is still handled if the fragment is attached.
    	mHandler.removeMessages(GET_HOMEWORK_LIST);
    	mHandler.removeMessages(SHOW_HOMEWORK_LIST);
		super.onPause();
	}//onPause
	
	@Override
	public void onStop() {
		if (D_METHOD) {
			Log.w(TAG, "onStop");
		}//if
		super.onStop();
	}//onStop

	@Override
	public void onDestroy() {
		if (D_METHOD) {
			Log.w(TAG, "onDestroy");
		}//if
		super.onDestroy();
	}//onDestroy
	
	@Override
	public void onAttach(Activity activity) {
		if (D_METHOD) {
			Log.w(TAG, "onAttach");
		}//if
		super.onAttach(activity);
	}//onAttach

    /**
     * The Handler binds to the thread that constructs the fragment, so handleMessage and its view
     * updates run there; it returns early once the fragment is detached, which discards late
     * results.
     */
    Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if (getActivity() == null)
    			return;
    		switch (msg.what) {
    		case GET_HOMEWORK_LIST:
    			// The spinner is shown before the thread starts, and only the SHOW_HOMEWORK_LIST
    			// branch hides it again.
    			progressBar_list.setVisibility(View.VISIBLE);
            	new Thread(new Runnable() {
            		public void run() {
            			if (D_METHOD) {
            				Log.w(TAG, "GET_HOMEWORK_LIST");
            			}//if
    			        Message message;
    			        HttpURLConnection conn = null;
    			        URL u = null;
    			        {
	            			try {
	            				 u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
	            				 
	            				 if (D) {
	            					 Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
	            					 Log.w(TAG, "GET_STU_HOMEWORK_LIST_URL = http://mservice.example/GetStuHomeworkList");
	            				 }//if
		            		   		// The request is a SOAP 1.2 POST with a SOAPAction header, and
		            		   		// its connect and read limits come from Constants.
		            		   		URLConnection uc = u.openConnection();
		            		   		HttpURLConnection connection = (HttpURLConnection) uc;
		            		   		connection.setDoOutput(true);
	        		   			connection.setDoInput(true);
	        		   			connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
		            		   		connection.setReadTimeout(Constants.READ_TIME_OUT);
		            		   	connection.setRequestProperty("SOAPAction", "http://mservice.example/GetStuHomeworkList");
		            		   	connection.setRequestMethod("POST");
		            		   	connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
		            		   	
		            			// Each preference missing from the file is inserted as an empty
		            			// element, because getString falls back to "".
		            			StringBuilder xml = new StringBuilder();
		            			xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		            			xml.append("<soap12:Body>");
		            			xml.append("<GetStuHomeworkList xmlns=\"http://mservice.example/\">");
		            			xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
		            			xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
		            			xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
		            			xml.append("<listType>4</listType>");
		            			xml.append("</GetStuHomeworkList>");
		            			xml.append("</soap12:Body>");
		            			xml.append("</soap12:Envelope>");
		            			
		            			
		            			if (D) {
		            				// the login ticket is masked in the log
		            				Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
		            			}//if
		                   		OutputStream out = connection.getOutputStream();
		        	    	    Writer wout = new OutputStreamWriter(out);
		        	         	       	    	    
		        	         	// A failed write is only printed, and flushing and closing still
		        	         	// run; errors from those steps or from getInputStream reach the
		        	         	// outer catch instead.
		        	         	try {
		        	         	    wout.write(xml.toString());
		        	         	} catch (IOException e) {
		        	         		e.printStackTrace();
		        	         	}
		        	         	wout.flush();
		        	         	wout.close();
		        	         	 
		                   		// Reading the input stream completes the exchange;
		                   		// HttpURLConnection throws here for error statuses such as 500,
		                   		// and that ends in the dialog path.
		                   		InputStream in = connection.getInputStream();
		                   		
		                   		// The parsed list is stored in the field from this worker thread
		                   		// and is also passed as msg.obj, which is what SHOW_HOMEWORK_LIST
		                   		// actually displays.
		                   		mHomeworkData_list = HomeworkDataListParser.parse(in);
		                   		message = mHandler.obtainMessage(SHOW_HOMEWORK_LIST, mHomeworkData_list);
		                   		mHandler.sendMessage(message);  
		                   		
	            			} catch (Exception e) {
	            				if (D) {
	            					Log.e(TAG, e.toString());
	            				}//if
	            				// Every exception, parse errors included, becomes SHOW_DIALOG with
	            				// arg1 MESSAGE_EXCEPTION and the exception in obj, which is used
	            				// to pick the message.
	            				message = mHandler.obtainMessage(SHOW_DIALOG);
		                   		message.arg1 = MESSAGE_EXCEPTION;
		                   		message.obj = e;
		                   		mHandler.sendMessage(message);  
	            			} finally {
		            		   		if (conn != null) {
		            		   			conn.disconnect();
		            		   		}//if
	            			}//try
    			        }
            		}//run
            	  }
            	).start();
            	break;
    		case SHOW_HOMEWORK_LIST:
    			ArrayList<HomeworkData> homeworkData_list = (ArrayList<HomeworkData>) msg.obj;
    			// A new adapter is built for every result, replacing the previous one; the empty
    			// view is registered and the spinner hidden only after that.
    			HomeworkDataStudentAdapter homeworkDataAdapter = new HomeworkDataStudentAdapter(getActivity(), R.layout.homework_data_student_list_item, homeworkData_list);
				
				listView.setAdapter(homeworkDataAdapter);
				listView.setEmptyView(linearLayout_empty);
	    		progressBar_list.setVisibility(View.INVISIBLE);   			
    			break;	
    		case SHOW_DIALOG:
    			// No dialog is shown while the activity is finishing, because showing one on a
    			// finishing activity can fail.
    			if (!getActivity().isFinishing()) {    			
	    			int errorCode = MESSAGE_EXCEPTION;
	    			int arg1 = msg.arg1;
	    			Object obj = msg.obj;
	    			Log.w(TAG, "arg1 = " + arg1);
	    			Log.w(TAG, "obj = " + obj);
	    			
	    			// errorCode starts as the generic code and switches to -2 only for
	    			// ConnectException or UnknownHostException. For example, a
	    			// SocketTimeoutException from a slow connect keeps -1 and gets the generic
	    			// message.
	    			switch (arg1) {
	    			case MESSAGE_EXCEPTION:
	    				if (obj != null && obj instanceof Exception) {
	    					if (obj instanceof ConnectException || obj instanceof UnknownHostException)
	    						errorCode = MESSAGE_EXCEPTION - 1;
	    				}//if
	    				break;	
	    			}//switch
	    		
	    			// Both branches overwrite the shared builder's title, message and button; the
	    			// button's listener is empty, so pressing it simply closes the dialog.
	    			// mAlertDialog keeps the most recently shown dialog.
	    			switch (errorCode) {
		    		case MESSAGE_EXCEPTION - 1:
		    			mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
		    	        mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
		    			// set positive button
		    	        mAlertDialogBuilder.setPositiveButton("確定",
		    	                new DialogInterface.OnClickListener() {
		    	                    public void onClick(DialogInterface dialog,
		    	                            int id) {
		    	                    }
		    	                });
		    	        mAlertDialog = mAlertDialogBuilder.create();
		    	        mAlertDialog.show();
		    	        break;
		    		case MESSAGE_EXCEPTION:
		    			mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
		    	        mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
		    			// set positive button
		    	        mAlertDialogBuilder.setPositiveButton("確定",
		    	                new DialogInterface.OnClickListener() {
		    	                    public void onClick(DialogInterface dialog,
		    	                            int id) {
		    	                    }
		    	                });
		    	        mAlertDialog = mAlertDialogBuilder.create();
		    	        mAlertDialog.show();
		    			break;	
	    		}//switch
    			}//if

    			break;
    		}//switch
    		super.handleMessage(msg);
    	}//handleMessage
    };//Handler
    
	/**
	 * Both fields are assigned in onCreate and used by the handler's SHOW_DIALOG branch.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	Log.w(TAG, "position = " + position);
    	Log.w(TAG, "view.getTag() = " + view.getTag());
    	// position 0 is the header view
    	if (position < 1) {
    		return;
    	}//if
    	// Subtracting one maps a list position to a data index; for example, position 3 reads
    	// element 2. Rows are only clickable after SHOW_HOMEWORK_LIST has set an adapter, and by
    	// then the field has been assigned.
    	HomeworkData homeworkData = mHomeworkData_list.get(position - 1);
    	Log.w(TAG, "displayName = " + homeworkData.displayName);
    	Log.w(TAG, "unitName = " + homeworkData.unitName);
    	Log.w(TAG, "content = " + homeworkData.content);
    	Log.w(TAG, "beginDate = " + homeworkData.beginDate);
    	Log.w(TAG, "hwkSubmitId = " + homeworkData.hwkSubmitId);

    	SharedPreferences.Editor edit = mSharedPreferences.edit();
    	// homeworkId is taken from the tapped row view's tag, not from homeworkData, while a null
    	// hwkSubmitId is stored as "".
    	edit.putString("homeworkId", view.getTag().toString());
    	edit.putString("hwkSubmitId", homeworkData.hwkSubmitId==null?"":homeworkData.hwkSubmitId);
    	// commit writes synchronously, so the detail activity started next reads the new values
    	// from the preferences.
    	edit.commit();
    	Intent intent = new Intent(getActivity(), ICT_Student_Homework_Detail_Activity.class);
    	startActivity(intent);		
	}//onItemClick
	
}//ICT_Student_Homework_List_Fragment_Submitted
