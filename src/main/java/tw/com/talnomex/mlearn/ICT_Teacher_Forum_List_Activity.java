/*
 * Shows the discussion forums of the course saved in shared preferences, fetching them again with
 * a SOAP 1.2 POST each time the activity resumes. onResume posts GET_FORUM_LIST to the main-thread
 * handler, which shows the spinner and starts a worker thread. The worker builds the envelope from
 * the saved loginTicket and courseId, parses the reply into DiscussForumData items and posts
 * SHOW_FORUM_LIST back, or posts SHOW_DIALOG carrying the exception. The handler then either binds
 * an adapter to the list or shows an error dialog. Tapping a tagged row stores that tag as forumId
 * and opens the topic list activity.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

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

import tw.com.talnomex.mlearn.adapter.DiscussForumDataAdapter;
import tw.com.talnomex.mlearn.model.DiscussForumData;
import tw.com.talnomex.mlearn.xml.parse.DiscussForumDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Teacher_Forum_List_Activity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {

	public final static String TAG = "ICT_Teacher_Forum_List_Activity";
	public final static boolean D = false;
	public final static boolean D_METHOD = false;
	public final static boolean D_STATE = false;
	/**
	 * Opened in onCreate; the worker thread reads loginTicket and courseId from it, and
	 * onItemClick writes forumId into it.
	 */
	SharedPreferences mSharedPreferences;
	
	AlertDialog mAlertDialog;
	/**
	 * Built once in onCreate and reused for every error, so each error overwrites its title,
	 * message and button before a new dialog is created into mAlertDialog.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	
	public final static int SHOW_DIALOG = 100;
	/**
	 * Serves both as the arg1 marker on SHOW_DIALOG messages and as the default dialog code chosen
	 * when no narrower case matches.
	 */
	public final static int MESSAGE_EXCEPTION = -1;
	
	ListView listView;
	
	ProgressBar progressBar_list;
	
	/**
	 * Passed to the adapter and also set as the list's empty view, so it shows when the parsed
	 * list has no rows.
	 */
	View linearLayout_empty;
	
	public final static int GET_FORUM_LIST = 2000;
	public final static int SHOW_FORUM_LIST = 2500;
	
	DiscussForumData mDiscussForumData = null;
	/**
	 * Assigned on the worker thread, and the same reference is sent to the handler in the
	 * SHOW_FORUM_LIST message.
	 */
	ArrayList<DiscussForumData> mDiscussForumData_list = null;
	
	public float startTime;

	/**
	 * Created with no Looper argument, so it binds to the thread constructing the activity, the
	 * main thread; handleMessage can therefore touch views, while network work is pushed to a
	 * separate thread.
	 */
	Handler mHandler = new Handler()
    {

		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) 
            {
            	case SHOW_DIALOG :
                // Skips the dialog when the activity is finishing, since its window is going away
                // and the dialog would have nowhere to attach.
                if(isFinishing()) 
                {
                	return;
                }
                else
                {
                	// -2: network unreachable, -1: any other error
                	int msgCode = MESSAGE_EXCEPTION;
                	// Only arg1 MESSAGE_EXCEPTION is examined; a ConnectException or
                	// UnknownHostException, e.g. a host name that cannot be resolved, becomes -2,
                	// while any other exception, including a timeout, or a null obj stays -1.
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
                        
                	// Both branches share the same title and differ only in the message string.
                	switch(msgCode)
                	{
                		case -2:
                			mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
                			mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
                			// The click handler is empty because the default button already
                			// dismisses the dialog, which is the only way out since the builder is
                			// not cancelable.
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

            	case GET_FORUM_LIST :
                	// The spinner is hidden again only by the SHOW_FORUM_LIST branch.
                	progressBar_list.setVisibility(View.VISIBLE);
            		
                	// Each GET_FORUM_LIST starts a new thread, so repeated resumes can run
                	// requests at the same time, each posting its own result.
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
        	    				
        	    				// The SOAPAction header names the GetForumList operation; the
        	    				// content type below marks the body as SOAP 1.2 XML.
        	    				httpConn.setRequestProperty("SOAPAction", "http://mservice.elearn.example/GetForumList");
        	    				
        	    				httpConn.setRequestMethod("POST");  
        	    				
        	    				httpConn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");  
        	    				
        	    				//把SOAP要發送的xml文件內容以流的方法發送出去  
        	    				StringBuilder soap = new StringBuilder();  
        	    				soap.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");   
        	    				soap.append("<soap12:Body>");   
        	    				soap.append("<GetForumList xmlns=\"http://mservice.elearn.example/\">");   
        	    				// htmlEncode escapes characters such as &, < and quotes so stored
        	    				// values cannot break the XML; a missing preference sends an empty
        	    				// element.
        	    				soap.append("<loginTicket>"+TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket",""))+"</loginTicket>");  
        	    				soap.append("<courseId>"+TextUtils.htmlEncode(mSharedPreferences.getString("courseId",""))+"</courseId>");
        	    				soap.append("</GetForumList>");   
        	    				soap.append("</soap12:Body>");  
        	    				soap.append("</soap12:Envelope>");
        	    					
        	    				OutputStream os = httpConn.getOutputStream();  
        	    				Writer writer = new OutputStreamWriter(os);  
        	    				try {  
        	    					writer.write(soap.toString());  
        	    				} catch (IOException e) {  
        	    					e.printStackTrace();  
        	    				}  
        	    					
        	    				// The body is flushed and closed before getInputStream, which
        	    				// completes the request and throws an IOException when the server
        	    				// answers with an HTTP error status.
        	    				writer.flush();   
        	    				writer.close();   
        	    				
        	    				
        	    				InputStream es = httpConn.getInputStream();
        	    				
        	    				// The parser consumes the response stream and yields the forum
        	    				// items.
        	    				mDiscussForumData_list = DiscussForumDataListParser.parse(es);
                             	
                             	// obtainMessage takes a Message from the shared pool with what
                             	// SHOW_FORUM_LIST and obj set to the list.
                             	Message msg = mHandler.obtainMessage(SHOW_FORUM_LIST,mDiscussForumData_list);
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
    	    	
              
            	case SHOW_FORUM_LIST :
            		// The cast matches what the worker puts in obj at the SHOW_FORUM_LIST post.
            		ArrayList<DiscussForumData> discussForumData_list = (ArrayList<DiscussForumData>) msg.obj;
            		DiscussForumDataAdapter discussForumDataAdapter = new DiscussForumDataAdapter(ICT_Teacher_Forum_List_Activity.this, R.layout.forum_list_item, discussForumData_list,linearLayout_empty);
            		listView.setAdapter(discussForumDataAdapter);
            		listView.setEmptyView(linearLayout_empty);
            		
            		progressBar_list.setVisibility(View.INVISIBLE);
            		
				break;
            }
            super.handleMessage(msg);
        }
    };
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_ict_forum_list);
	    
	    // The same preferences file is opened by the homework fragment, so values such as courseId
	    // and loginTicket are shared between screens.
	    mSharedPreferences = getSharedPreferences("iNCTU",Context.MODE_PRIVATE);
		
	    mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Dialogs from this builder cannot be dismissed with the back key or by touching outside.
		mAlertDialogBuilder.setCancelable(false);
	    
	    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
	    
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
	    
	    progressBar_list = (ProgressBar)findViewById(R.id.progressBar_list);
	    // MULTIPLY tints the indeterminate spinner drawable with the given opaque green.
	    progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, android.graphics.PorterDuff.Mode.MULTIPLY);
	    
	    linearLayout_empty = findViewById(R.id.linearLayout_empty);
	    
	}

    @Override
	protected void onStart() {
		super.onStart();
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		
		// Fetching here rather than in onCreate refreshes the list whenever the user comes back,
		// for example from the topic list.
		mHandler.sendEmptyMessage(GET_FORUM_LIST);
		
	}
	
    @Override
	protected void onPause() {
		super.onPause();
	}
	
    @Override
	protected void onStop() {
		super.onStop();
	}

    @Override
	 protected void onDestroy() {
		super.onDestroy();
	 }
	 
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        getSupportMenuInflater().inflate(R.menu.ict_teacher_forum_list_action_provider, menu);
        return true;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // Any fragment already tagged "dialog" is removed in the same transaction, so at most
            // one menu dialog is shown; addToBackStack lets back pop it, and show commits the
            // transaction.
            case R.id.menu_item_ict_menu:
            	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        		
    			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
    			
    			if (prev != null) {
    				ft.remove(prev);
    			}
    			ft.addToBackStack(null);
    			
    			ICT_Menu_Fragment_Dialog_2 menuDialog = new ICT_Menu_Fragment_Dialog_2();
    			menuDialog.show(ft, "dialog");
    			
            	break;
            	
            case android.R.id.home:
        		
    			// The up button simply finishes, returning to whatever activity is below instead
    			// of starting a parent.
    			finish();
    			
            	break;

            default:
                // Unhandled items fall through to the superclass, while handled ones return true
                // below.
                return super.onOptionsItemSelected(item);
                
        }

        return true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with no tag are ignored; otherwise the tag's string form is stored as forumId, and
		// commit writes it synchronously so the next activity can read it on start.
		if(view.getTag()!=null){
			
		    SharedPreferences.Editor editor = mSharedPreferences.edit();
		    editor.putString("forumId", view.getTag().toString());
		    editor.commit();
		    
			Intent ict_teacher_forum_discuss_topic_list = new Intent(this,ICT_Teacher_Forum_Discuss_Topic_List_Activity.class);
			startActivity(ict_teacher_forum_discuss_topic_list);
			
		}
		
	}

}
