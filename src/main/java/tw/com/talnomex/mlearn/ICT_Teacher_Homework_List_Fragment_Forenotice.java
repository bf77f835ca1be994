/*
 * Shows the teacher's homework list for the saved course, fetched with a SOAP 1.2
 * GetTeaHomeworkList POST that always sends listType 4. onCreateView inflates the layout, adds a
 * memo header row to the list and posts GET_HOMEWORK_LIST; the handler starts a worker thread that
 * posts SHOW_HOMEWORK_LIST with the parsed items or SHOW_DIALOG with the exception. onPause drops
 * queued fetch and show messages, and the handler ignores every message once the fragment has no
 * activity. Tapping a homework row stores its view tag as homeworkId and opens the submit-data
 * activity.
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

public class ICT_Teacher_Homework_List_Fragment_Forenotice extends SherlockFragment implements AdapterView.OnItemClickListener {

	public final static String TAG = "ICT_Teacher_Homework_List_Fragment_Forenotice";
	public final static boolean D = false;
	public final static boolean D_METHOD = false;
	public final static boolean D_STATE = false;
	
	/**
	 * Opened through the host activity in onCreate; read by the worker thread and written by
	 * onItemClick.
	 */
	SharedPreferences mSharedPreferences;
	
	AlertDialog mAlertDialog;
	/**
	 * Built once with the activity as context and reused for every error dialog, each time with
	 * new title, message and button.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	
	public final static int SHOW_DIALOG = 100;
	public final static int MESSAGE_EXCEPTION = -1;
	
	ListView listView;
	
	ProgressBar progressBar_list;
	
	LinearLayout linearLayout_empty;
	
	public final static int GET_HOMEWORK_LIST = 1000;
	public final static int SHOW_HOMEWORK_LIST = 1500;
	
	/**
	 * Filled by the worker thread; onItemClick indexes into it, shifted by one for the header row.
	 */
	ArrayList<HomeworkData> mHomeworkData_list = null;
	
	public float startTime;

	/**
	 * onCreate runs before onCreateView, so the preferences and the builder exist before the first
	 * handler message is posted.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mSharedPreferences = getActivity().getSharedPreferences("iNCTU",Context.MODE_PRIVATE);
		
	    mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		mAlertDialogBuilder.setCancelable(false);
	}
	
	@Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_ict_homework_list_forenotice, container, false);
		
		listView = (ListView)v.findViewById(R.id.listView);
	    listView.setOnItemClickListener(this);
		    
	    progressBar_list = (ProgressBar)v.findViewById(R.id.progressBar_list);
	    progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, android.graphics.PorterDuff.Mode.MULTIPLY);
		    
	    // The header is added before any adapter is set, as older ListView versions require, and
	    // it occupies position 0 so list positions are shifted by one.
	    View headerView = inflater.inflate(R.layout.fragment_ict_homework_list_memo, null);
		    
		listView.addHeaderView(headerView);
		
		linearLayout_empty = (LinearLayout)v.findViewById(R.id.linearLayout_empty);
		
		// The fetch is posted from onCreateView, so it runs each time the view is recreated, not
		// on every resume.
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
		// Removing queued messages stops a pending fetch or list display; a worker already running
		// still posts later, and SHOW_DIALOG messages are not removed.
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
	 * Bound to the main thread's looper because the fragment is constructed there, so
	 * handleMessage may update views.
	 */
	Handler mHandler = new Handler()
    {

		@Override
        public void handleMessage(Message msg) {
            // After detach getActivity returns null, and getResources or the views would fail, so
            // late messages from a worker are dropped.
            if(getActivity() == null)
            {
            	return;
            }
            switch (msg.what) 
            {
            	case SHOW_DIALOG :
                // No dialog is shown over an activity that is finishing.
                if(getActivity().isFinishing()) 
                {
                	return;
                }
                else
                {
                	// -2: network unreachable, -1: any other error
                	int msgCode = MESSAGE_EXCEPTION;
                	// A ConnectException or UnknownHostException gives -2 and the network message;
                	// any other exception or a null obj gives the generic message.
                	switch(msg.arg1)
                	{
                		case MESSAGE_EXCEPTION:
	                        Object o = msg.obj;
	                        if (o == null) {
	                            msgCode = MESSAGE_EXCEPTION;
	                        } else if (o instanceof Exception) 
	                        {
	                            msgCode = MESSAGE_EXCEPTION;
	                            if (o instanceof ConnectException || o instanceof UnknownHostException) 
	                            {
	                                msgCode = -2;
	                            } 
	                        }
                		break;	
                	}
                        
                	switch(msgCode)
                	{
                		case -2:
                			mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
                			mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
                			// Because the builder is not cancelable, this button is the only way
                			// to close the dialog; its default action dismisses it.
                			mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int id) {
                					
                				}
                			});
                			
                			mAlertDialog = mAlertDialogBuilder.create();
                			mAlertDialog.show();
                		break;
                		
                		case MESSAGE_EXCEPTION:
                			mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
                			mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
                			mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int id) {
                					
                				}
                			});
                			
                			mAlertDialog = mAlertDialogBuilder.create();
                			mAlertDialog.show();
                		break;
                	}
                }
            	break;

            	case GET_HOMEWORK_LIST :
                	// The spinner is made visible before the request starts and hidden again only
                	// when the list arrives.
                	progressBar_list.setVisibility(View.VISIBLE);
            		
                	// A new thread runs each request so the main thread never blocks on the
                	// network.
                	Thread t = new Thread(new Runnable(){
            			
        				public void run(){
        					HttpURLConnection httpConn = null;  
        	    			int closeConnection = 0;
        	    			try { 
        	    				URL url=new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");  
        	    				//打開http連接 
        	    				URLConnection o;
        	    				o =url.openConnection();
        	    				httpConn =(HttpURLConnection)o;  
        	    				//設置輸入和輸出流  
        	    				httpConn.setDoOutput(true);  
        	    				httpConn.setDoInput(true);  
        	    				//設置聯機信息  
        	    				httpConn.setConnectTimeout(Constants.CONNECT_TIME_OUT);  
        	    				httpConn.setReadTimeout(Constants.READ_TIME_OUT);
        	    				
        	    				// This header selects the GetTeaHomeworkList operation on the same
        	    				// service endpoint the forum list uses.
        	    				httpConn.setRequestProperty("SOAPAction", "http://mservice.elearn.example/GetTeaHomeworkList");
        	    				
        	    				httpConn.setRequestMethod("POST");  
        	    				
        	    				httpConn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");  
        	    				
        	    				//把SOAP要發送的xml文件內容以流的方法發送出去  
        	    				StringBuilder soap = new StringBuilder();  
        	    				soap.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");   
        	    				soap.append("<soap12:Body>");   
        	    				soap.append("<GetTeaHomeworkList xmlns=\"http://mservice.elearn.example/\">");   
        	    				// Stored values are escaped with htmlEncode so characters like &
        	    				// or < keep the XML well formed; missing keys send empty elements.
        	    				soap.append("<loginTicket>"+TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket",""))+"</loginTicket>");  
        	    				soap.append("<courseId>"+TextUtils.htmlEncode(mSharedPreferences.getString("courseId",""))+"</courseId>");  
        	    				// listType is sent as the fixed value 4 on every request.
        	    				soap.append("<listType>4</listType>");
        	    				soap.append("</GetTeaHomeworkList>");   
        	    				soap.append("</soap12:Body>");  
        	    				soap.append("</soap12:Envelope>");
        	    					
        	    				OutputStream os = httpConn.getOutputStream();  
        	    				Writer writer = new OutputStreamWriter(os);  
        	    				try {  
        	    					writer.write(soap.toString());  
        	    				} catch (IOException e) {  
        	    					e.printStackTrace();  
        	    				}  
        	    					
        	    				// Closing the writer finishes the body; getInputStream then sends
        	    				// the request and throws on an HTTP error status.
        	    				writer.flush();   
        	    				writer.close();   
        	    				
        	    				
        	    				InputStream es = httpConn.getInputStream();
        	    				
        	    				// The parsed list is kept in the field for onItemClick and also
        	    				// sent to the handler.
        	    				mHomeworkData_list = HomeworkDataListParser.parse(es);
        	    				
        	    				Message msg = mHandler.obtainMessage(SHOW_HOMEWORK_LIST,mHomeworkData_list);
    	    	                mHandler.sendMessage(msg);
        	    			}
                            catch(Exception ex) {   
                                Log.e(TAG,ex.toString());   
                                
                                Message msg = mHandler.obtainMessage(SHOW_DIALOG);
	    	                    msg.arg1 = MESSAGE_EXCEPTION;
								msg.obj = ex;
				                mHandler.sendMessage(msg);
                                
                             } finally  {  
    	    	                if(closeConnection != 0) {   
    	    	                    httpConn.disconnect();  
    	    	                }
    	    	            }
        				}
        			});
                	t.start();
                	
                	
    	    	break;
    	    	
              
            	case SHOW_HOMEWORK_LIST :
            		// obj is the list that the worker attaches to SHOW_HOMEWORK_LIST.
            		ArrayList<HomeworkData> homeworkData_list = (ArrayList<HomeworkData>) msg.obj;
            		HomeworkDataTeacherAdapter homeworkDataAdapter = new HomeworkDataTeacherAdapter(getActivity(),R.layout.homework_data_teacher_list_item, homeworkData_list);
            		listView.setAdapter(homeworkDataAdapter);
            		// The empty view appears when the adapter holds no homework rows.
            		listView.setEmptyView(linearLayout_empty);
            		
            		progressBar_list.setVisibility(View.INVISIBLE);
            		
				break;
            }
            super.handleMessage(msg);
        }
    };


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// row 0 is the memo header, not a homework entry
		if (position == 0) {
			return;
		}
		
		// Position 0 is the header, so a tap at position 3 reads list index 2.
		HomeworkData homeworkData = mHomeworkData_list.get(position-1);
		
	    SharedPreferences.Editor editor = mSharedPreferences.edit();
	    // The row view's tag is saved as homeworkId, and commit writes it synchronously before the
	    // next activity starts and reads it.
	    editor.putString("homeworkId", view.getTag().toString());
	    editor.commit();
	    
	    Intent ict_teacher_homework_submit_data_forenotice = new Intent(getActivity(),ICT_Teacher_Homework_Submit_Data_Forenotice_Activity.class);
		startActivity(ict_teacher_homework_submit_data_forenotice);
	}
	
}
