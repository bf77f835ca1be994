/*
 * Composes a course mail from a form and submits it to a SOAP web service, then reports the
 * outcome in dialogs. The To and CC fields are filled from the result of ICT_Pick_Member_Activity,
 * which is started for a result when either field is tapped. The send menu item only validates the
 * form and posts a confirmation request to mHandler. Confirming posts SEND_MAIL, which reads the
 * form on the main thread and starts a worker thread. That thread POSTs the envelope, parses the
 * reply with SendMailResultParser and posts a SHOW_DIALOG message back. Login, course and role
 * values come from the "iNCTU" preferences, which are read when the mail is sent.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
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
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.model.ContactInfoData;
import tw.com.talnomex.mlearn.model.ReturnCode;
import tw.com.talnomex.mlearn.model.SendMailResult;
import tw.com.talnomex.mlearn.xml.parse.SendMailResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Handles clicks itself only for the To and CC fields, which act as buttons that open the member
 * picker instead of taking typed text.
 */
public class ICT_Send_EMail_Activity extends SherlockActivity implements View.OnClickListener {
	
	public static final String TAG = "ICT_Send_EMail_Activity";
	public static final boolean D_METHOD = true;
	public static final boolean D_STATE = true;
	public static final boolean D = true;
	
	/**
	 * One builder is reused for every dialog, so each SHOW_DIALOG branch sets the title, message
	 * and positive button again before it calls create().
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	
	public float startTime;
	
	SharedPreferences mSharedPreferences;
	
	ArrayList<ContactInfoData> mContactInfoData_list = null;
	
	ArrayList<String> mContactInfoData_accountName_list = null;
	
	EditText editText_from;
	EditText editText_to;
	EditText editText_cc;
	EditText editText_other;
	EditText editText_subject;
	EditText editText_content;
	
	/**
	 * Picked recipients are kept as id, name and email triples, empty until a pick is made. The
	 * send path tests the email strings, not the field text, so a recipient counts only after a
	 * successful pick.
	 */
	String mTO_id = "";
	String mTO_name = "";
	String mTO_email = "";
	String mCC_id = "";
	String mCC_name = "";
	String mCC_email = "";
	
	/**
	 * Codes carried in arg1 of a SHOW_DIALOG message. The handler also uses an internal reason of
	 * -2 for network failures, which has no constant here.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_CONFIRM = 2;
	public static final int MESSAGE_SEND_SUCCESS = 3;
	public static final int MESSAGE_SEND_FAIL = 4;
	
	/**
	 * These are msg.what values and are read in a separate switch from the arg1 codes, so
	 * SEND_MAIL never clashes with MESSAGE_NOT_INPUT's value of 1.
	 */
	public static final int SHOW_DIALOG = 100;
	
	public static final int SEND_MAIL = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(D&&D_METHOD)Log.w(TAG,"onCreate");
		
		setContentView(R.layout.activity_ict_send_email);
	
		// The same preference file is read again on the worker thread at send time for
		// loginTicket, accountId, courseId and userRole.
		mSharedPreferences = this.getSharedPreferences("iNCTU", Context.MODE_PRIVATE); 
		
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Dialogs cannot be dismissed with back, so the user must press one of the buttons. On the
		// confirmation dialog that is the only way to cancel the send.
		mAlertDialogBuilder.setCancelable(false);
		
		this.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		editText_from = (EditText)findViewById(R.id.editText_from);
		// The From field shows the stored "account". The envelope's from element takes "accountId"
		// from the preferences, so this text is only checked for being non-empty.
		editText_from.setText(mSharedPreferences.getString("account", ""));
		editText_to = (EditText)findViewById(R.id.editText_to);
		// Tapping opens the picker. The field later shows only the picked name, while the email
		// stays in mTO_email.
		editText_to.setOnClickListener(this);
		editText_cc = (EditText)findViewById(R.id.editText_cc);
		editText_cc.setOnClickListener(this);
		editText_other = (EditText)findViewById(R.id.editText_other);
		editText_subject = (EditText)findViewById(R.id.editText_subject);
		editText_content = (EditText)findViewById(R.id.editText_content);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if(D&&D_METHOD)Log.w(TAG,"onStart");
	}
	
	@Override
	protected void onResume(){ 
		super.onResume(); 
		if(D&&D_METHOD)Log.w(TAG,"onResume");
	}
	
    @Override
    protected void onPause() {
    	if(D&&D_METHOD)Log.w(TAG,"onPause");
        super.onPause();
    }
    
    @Override
    protected void onStop() {
    	if(D&&D_METHOD)Log.w(TAG,"onStop");
        super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		if(D&&D_METHOD)Log.w(TAG,"onDestroy");
		super.onDestroy();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.ict_send_email_provider, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	if(D&&D_METHOD)Log.w(TAG,"onOptionsItemSelected = "+item.getItemId()+","+item.getTitle());
    	
    	boolean consumed = true;
    	
    	switch(item.getItemId()){
    		
	    	case android.R.id.home:
	    		finish();
	    		break;
	    		
	        // No network work happens here: the form is checked and a dialog is queued. Example:
	        // To picked, Other empty, Subject "Hi", Content empty gives MESSAGE_NOT_INPUT, because
	        // at least one recipient and a non-empty From, Subject and Content are all required.
	        case R.id.menu_item_ict_send:
	        	//1.取得所有要寄出信件所需的資料
	        	String FROM = editText_from.getEditableText().toString().trim();
	        	String TO = mTO_email;
	        	String CC = mCC_email;
	        	String OTHER = editText_other.getEditableText().toString().trim();
	        	String SUBJECT = editText_subject.getEditableText().toString().trim();
	        	String CONTENT = editText_content.getEditableText().toString().trim();
	        	
	        	//2.收件人至少一項，且寄件ID、主旨、內容不為空
	        	if(    "".equals(TO) && "".equals(CC) && "".equals(OTHER)    ){
	        		// Every dialog is routed through mHandler so that the UI thread and the worker
	        		// thread build dialogs through the same code.
	        		Message m = mHandler.obtainMessage(SHOW_DIALOG);
	        		m.arg1 = MESSAGE_NOT_INPUT;
	    			mHandler.sendMessage(m);
	        	}
	        	else{
	        		if( "".equals(FROM) || "".equals(SUBJECT) || "".equals(CONTENT) ){
	        			Message m = mHandler.obtainMessage(SHOW_DIALOG);
	            		m.arg1 = MESSAGE_NOT_INPUT;
	        			mHandler.sendMessage(m);
	        		}
	        		else{
	        			Message m = mHandler.obtainMessage(SHOW_DIALOG);
	            		m.arg1 = MESSAGE_CONFIRM;
	        			mHandler.sendMessage(m);
	        		}
	        	}
	        	
	            break;
	            
	        default:
	        	// Items not handled here, such as any other entries in the inflated menu, go to
	        	// the superclass, which decides whether they are consumed.
	        	consumed = super.onOptionsItemSelected(item);
	        	break;
    	}
    	
    	return consumed;
    }

	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		//收件人
		Bundle b = new Bundle();
		switch (v.getId()) {
		
			case R.id.editText_to:
				intent = new Intent(this,ICT_Pick_Member_Activity.class);
				
				b.putString("id", mTO_id);
				b.putString("name", mTO_name);
				b.putString("email", mTO_email);
				
				intent.putExtras(b);
				startActivityForResult(intent, 100);
				break;
				
			case R.id.editText_cc:
				intent = new Intent(this,ICT_Pick_Member_Activity.class);
				
				b.putString("id", mCC_id);
				b.putString("name", mCC_name);
				b.putString("email", mCC_email);
				
				intent.putExtras(b);
				startActivityForResult(intent, 200);
				break;

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled or failed pick leaves the earlier selection and the field text unchanged.
	    if (resultCode == Activity.RESULT_OK) {
	    	
	        switch (requestCode) {
	        
	            case 100:
	                // The whole triple is replaced from the result extras, and only the name is
	                // displayed.
	                mTO_id = data.getStringExtra("id");
	                mTO_name = data.getStringExtra("name");
	                mTO_email = data.getStringExtra("email");
	                editText_to.setText(mTO_name);
	                break;
	                
	            case 200:
	                mCC_id = data.getStringExtra("id");
	                mCC_name = data.getStringExtra("name");
	                mCC_email = data.getStringExtra("email");
	                editText_cc.setText(mCC_name);
	                break;
	                
	            default:
	                break;
	        }
	    }
	}
	
	/**
	 * The handler is created while the activity is being constructed on the main thread, so it
	 * runs there. This lets the worker thread hand results back to code that can show dialogs.
	 */
	Handler mHandler = new Handler(){              

		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what){
			
				case SHOW_DIALOG: {
					
					// Messages that arrive after finish() show no dialog, because showing a dialog
					// for a finishing activity can throw.
					if(!isFinishing()){
						int arg1 = msg.arg1;
						Object obj = msg.obj;
						// Defaults to the generic exception dialog. Any unlisted arg1, or an
						// exception that is not a connection or unknown-host error (for example a
						// read timeout), ends here.
						int REASON = MESSAGE_EXCEPTION;
						ReturnCode mReturnCode = new ReturnCode();
						
						if(D&&D_STATE) Log.w(TAG,"arg1 = "+arg1);
						if(D&&D_STATE) Log.w(TAG,"obj = "+obj);
						
						switch (arg1) {
						
							//解析或網路失敗
							case MESSAGE_EXCEPTION:
								if (obj != null) {
									if (obj instanceof Exception) {
										//網路連線失敗
										if(obj instanceof ConnectException || obj instanceof UnknownHostException){
											REASON = -2;
										}
										else if (obj instanceof ReturnCode) {
											mReturnCode  = (ReturnCode)obj;
										}
									}
								}
								break;
								
							//資料未填寫完整
							case MESSAGE_NOT_INPUT:
								REASON = MESSAGE_NOT_INPUT;
								break;
								
							//確定寄出信件嗎?
							case MESSAGE_CONFIRM:
								REASON = MESSAGE_CONFIRM;
								break;
							
							//信件寄出成功
							case MESSAGE_SEND_SUCCESS:
								REASON = MESSAGE_SEND_SUCCESS;
								break;
								
							//信件寄出失敗
							case MESSAGE_SEND_FAIL:
								REASON = MESSAGE_SEND_FAIL;
								break;
						}
						
						switch (REASON) {
						
							case MESSAGE_EXCEPTION:
								mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
								mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
								mAlertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int id) {
							
									}
								});
								
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								break;
								
							case MESSAGE_NOT_INPUT:
								mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
								mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_not_input_exception_message));
								mAlertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int id) {
							
									}
								});
								
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								break;
								
							// Pressing the positive button only queues SEND_MAIL. The form is read
							// again when that message is handled, not when the dialog was shown.
							case MESSAGE_CONFIRM:
								mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
								mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_send_confirm_message));
								mAlertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int id) {
					
										mHandler.sendEmptyMessage(SEND_MAIL);
									}
								});
								mAlertDialogBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int id) {
			
									}
								});
								
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								
								break;
								
							// After a successful send, pressing the button closes the activity.
							// The failure dialog below leaves the form open so the user can retry.
							case MESSAGE_SEND_SUCCESS:
								mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
								mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_mail_can_send));
								mAlertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int id) {
			
										finish();
									}
								});
								
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								
								break;
								
							case MESSAGE_SEND_FAIL:
								mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
								mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_mail_can_not_send));
								mAlertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int id) {
			
									}
								});
								
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								
								break;
								
							//Exception	
							case -2:
								mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
								mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
								mAlertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int id) {
			
									}
								});
								
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								break;
							
						}
					}
					break;
				}
				
			//寄發EMail
			case SEND_MAIL: {
				//1.取得寄件人、收件人、副本、第三方、主旨及內容EditText中所有要寄出信件所需的資料
				String FROM = editText_from.getEditableText().toString().trim();
				final String TO = mTO_email;
				final String CC = mCC_email;
				final String THIRD = editText_other.getEditableText().toString().trim();
				final String SUBJECT = editText_subject.getEditableText().toString().trim();
				final String CONTENT = editText_content.getEditableText().toString().trim();
				
				// A new thread is started for each send, since network I/O on the main thread is
				// not allowed on Android.
				Thread mThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(D&&D_METHOD)Log.w(TAG,"SEND_MAIL");
						HttpURLConnection conn = null;
						boolean openconn = false;
						try{
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							if(D&&D_STATE)Log.w(TAG,"HOST = "+"http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							if(D&&D_STATE)Log.w(TAG,"SEND_MAIL_URL = "+"http://mservice.school.example/SendMail");
							conn = (HttpURLConnection) url.openConnection();  
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							// SOAP 1.2 call: a POST with an application/soap+xml body and the
							// operation named in the SOAPAction header.
							conn.setRequestProperty("SOAPAction", "http://mservice.school.example/SendMail");
							conn.setRequestMethod("POST");  
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							
							StringBuilder xml = new StringBuilder(); 
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<SendMail xmlns=\"http://mservice.school.example/\">");
							// Values are placed between tags as text. Only the three typed fields
							// pass through htmlEncode, so a subject of "A<B" is sent as "A&lt;B".
							xml.append("<" + "loginTicket" + ">" + mSharedPreferences.getString("loginTicket","") + "</" + "loginTicket" + ">");
							xml.append("<" + "from" + ">" + mSharedPreferences.getString("accountId","") + "</" + "from" + ">");
							xml.append("<" + "to" + ">" + TO + "</" + "to" + ">");
							xml.append("<" + "cc" + ">" + CC + "</" + "cc" + ">");
							xml.append("<" + "other" + ">" + TextUtils.htmlEncode(THIRD) + "</" + "other" + ">");
							xml.append("<" + "subject" + ">" + TextUtils.htmlEncode(SUBJECT) + "</" + "subject" + ">");
							xml.append("<" + "content" + ">" + TextUtils.htmlEncode(CONTENT) + "</" + "content" + ">");
							xml.append("<" + "courseId" + ">" + mSharedPreferences.getString("courseId","") + "</" + "courseId" + ">");
							// "teacher" and "assistant" both send 0. Any other role, including a
							// missing one, sends 1.
							if("teacher".equals(mSharedPreferences.getString("userRole", "")))
								xml.append("<" + "userRole" + ">0</" + "userRole" + ">");
							else if("assistant".equals(mSharedPreferences.getString("userRole", "")))
								xml.append("<" + "userRole" + ">0</" + "userRole" + ">");
							else
								xml.append("<" + "userRole" + ">1</" + "userRole" + ">");
							xml.append("</SendMail>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							
							OutputStream out = conn.getOutputStream();
							// No charset is given, so the platform default is used, which is UTF-8
							// on Android and matches the header.
							Writer writer = new OutputStreamWriter(out);
					
							try {
								// A failed write is only printed. A broken stream then usually
								// makes flush or close throw, which leads to the outer catch.
								writer.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							writer.flush();
							writer.close();
							
							// For an HTTP error status, getInputStream throws, so server errors
							// reach the generic exception dialog.
							InputStream in = conn.getInputStream();
							
							SendMailResult sendMailResult = SendMailResultParser.parse(in);
							
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							// A status of 0 means success and any other value means failure. The
							// result object is attached, but the dialog code only inspects obj in
							// the exception case.
							message.arg1 = sendMailResult.status == 0 ? MESSAGE_SEND_SUCCESS : MESSAGE_SEND_FAIL;
							message.obj = sendMailResult;
							mHandler.sendMessage(message); 
						}
						catch (Exception e) {
							Log.e(TAG,e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message); 
						}finally{
							if(openconn)	conn.disconnect();
						}
					}
				}); 
				mThread.start();
			}
		}
			// Runs after every message. The base Handler implementation does nothing, so this only
			// keeps the default chain.
			super.handleMessage(msg);
		}
	};  
}
