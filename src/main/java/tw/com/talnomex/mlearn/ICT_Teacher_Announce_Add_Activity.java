/*
 * Lets a teacher fill in a course announcement form and submit it to a SOAP web service. onCreate
 * binds the form and pre-fills the begin date with today and the end date with one month later.
 * Tapping either date field opens a DatePickerDialog through MyAlertDialogFragment, which rewrites
 * that field. The send menu item checks the form and posts SHOW_DIALOG messages to mHandler, which
 * turns the arg1 code into an alert built on the shared mAlertDialogBuilder. Confirming that alert
 * posts ADD_ANNOUNCEMENT, which reads the form, sends the request on a worker thread and reports
 * the parsed result or the exception back to mHandler as another SHOW_DIALOG.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockDialogFragment;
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
import java.text.DecimalFormat;
import java.util.Calendar;

import tw.com.talnomex.mlearn.model.AddAnnouncementResult;
import tw.com.talnomex.mlearn.xml.parse.AddAnnouncementResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Implements View.OnClickListener only for the two date fields, which register this activity as
 * their listener in onCreate.
 */
public class ICT_Teacher_Announce_Add_Activity extends SherlockFragmentActivity implements View.OnClickListener {

	public static final boolean D = false;
	/**
	 * ANDed with D, so these can be true only when D is true.
	 */
	public static final boolean D_STATE = D && false;
	public static final boolean D_METHOD = D && false;
	public static final String TAG = "ICT_Announce_Add_Activity";
	
	//Message
	public static final int SHOW_DIALOG = 100;
	
	/**
	 * Codes carried in arg1 of SHOW_DIALOG messages; the handler also uses -2 internally to pick
	 * the network-error alert.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
    public static final int MESSAGE_NOT_INPUT = 1;
    public static final int MESSAGE_CONFIRM = 2;
    public static final int MESSAGE_SEND_SUCCESS = 3;
    public static final int MESSAGE_SEND_FAIL = 4;
    public static final int MESSAGE_DATE_WRONG = 5;
    
    /**
     * A separate msg.what value from SHOW_DIALOG (100), so the handler's outer switch can tell a
     * send request apart from a dialog request.
     */
    public static final int ADD_ANNOUNCEMENT = 1000;
    
    
	
	/**
	 * Parallel arrays: a spinner position picks both the label shown and the value sent, so
	 * selecting position 1 of BUL_TYPE sends 2 as bulType; each label array and its value array
	 * must keep the same length and order.
	 */
	public static final String[] BUL_TYPE = new String[]{"最新公告", "重要公佈"};
	public static final int[] BUL_TYPE_VALUE = new int[]{1, 2};
	public static final String[] NOTIFY = new String[]{"公告後即刻", "公告開始時"};
	public static final int[] NOTIFY_VALUE = new int[]{1, 2};
	
	//Variable
	public float startTime;
	
	//Object
	SharedPreferences mSharedPreferences;
	/**
	 * One builder is reused for every alert, and it keeps settings from earlier alerts;
	 * setCancelable(false) is applied once in onCreate, so every alert must be closed with one of
	 * its buttons.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
    /**
     * Holds the most recently created alert.
     */
    AlertDialog mAlertDialog;
	
	/**
	 * Bound in onCreate and read twice: by the send validation and again by ADD_ANNOUNCEMENT when
	 * the request is built.
	 */
	Spinner spinner_bulType;
	EditText editText_caption;
	EditText editText_content;
	EditText editText_beginDate;
	EditText editText_endDate;
	Spinner spinner_notify;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ict_announce_add);

		
		// This preferences file supplies loginTicket, courseId and accountId at send time; a
		// missing key is sent as an empty string.
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		mAlertDialogBuilder.setCancelable(false);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		// Enabling home-as-up routes the action bar icon to android.R.id.home in
		// onOptionsItemSelected.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		//Connect to GUI
		spinner_bulType = (Spinner)findViewById(R.id.spinner_bulType);
		editText_caption = (EditText)findViewById(R.id.editText_caption);
		editText_content = (EditText)findViewById(R.id.editText_content);
		editText_beginDate = (EditText)findViewById(R.id.editText_beginDate);
		// Tapping the field opens the date picker instead of relying on typed dates.
		editText_beginDate.setOnClickListener(this);
		editText_endDate = (EditText)findViewById(R.id.editText_endDate);
		editText_endDate.setOnClickListener(this);
		spinner_notify = (Spinner)findViewById(R.id.spinner_notify);
		
		//Set Text of Date
		DecimalFormat df2 = new DecimalFormat("00");
		// Calendar.MONTH is zero-based, hence the +1 below; the "00" format pads single digits, so
		// month index 2 is written as "03".
		Calendar calendar = Calendar.getInstance();
		long mYear = calendar.get(Calendar.YEAR);
		long mMonth = calendar.get(Calendar.MONTH);
		long mDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		//開始時間
		editText_beginDate.setText(new StringBuilder()
					.append(mYear)
					.append("-")
					.append(df2.format(mMonth + 1))
					.append("-")
					.append(df2.format(mDay)));
		
		//結束時間
		calendar.add(Calendar.MONTH, 1);
		// Re-reads the fields after adding one month; Calendar clamps the day to the new month's
		// length, so the 31st of a month followed by a 30-day month becomes the 30th.
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Uses the same yyyy-MM-dd padded layout as the begin date, which the string comparison in
		// onOptionsItemSelected depends on.
		editText_endDate.setText(new StringBuilder()
					.append(mYear)
					.append("-")
					.append(df2.format(mMonth + 1))
					.append("-")
					.append(df2.format(mDay)));
		
		
		//Set Adapter For Spinner
		ArrayAdapter<String> bul_type_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BUL_TYPE);
		// Spinner labels come from BUL_TYPE; the selected position later indexes BUL_TYPE_VALUE.
		bul_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_bulType.setAdapter(bul_type_adapter);
		
		ArrayAdapter<String> notify_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, NOTIFY);
		notify_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_notify.setAdapter(notify_adapter);
		
	}

	@Override
	protected void onStart() {
        
		super.onStart();
		
	}
	
	@Override
	protected void onResume() {
        
		super.onResume();
		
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
	
	//Action Bars
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflates the menu that holds the send item handled below.
	    getSupportMenuInflater().inflate(R.menu.ict_teacher_announce_add_action_provider, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    boolean retVal = true;
	    
	    switch (item.getItemId()) {
	    case R.id.menu_item_ict_send:

	    	// Trimming means a field holding only spaces counts as empty.
	    	String caption = editText_caption.getEditableText().toString().trim();
	    	String content = editText_content.getEditableText().toString().trim();
	    	String beginDate = editText_beginDate.getEditableText().toString().trim();
	    	String endDate = editText_endDate.getEditableText().toString().trim();
	    	
	    	// All four text fields must be non-empty; otherwise the handler shows the not-input
	    	// alert.
	    	if(!"".equals(caption) && !"".equals(content) && !"".equals(beginDate) && !"".equals(endDate)){
	    		// Plain string order works as date order only because both dates are zero-padded
	    		// yyyy-MM-dd: month "09" against "10" compares '0' < '1', whereas unpadded "9"
	    		// against "10" would compare '9' > '1' and be rejected.
	    		if(beginDate.compareTo(endDate) > 0){
	    			// Dialogs are requested through the handler queue instead of being shown here,
	    			// so every alert goes through the one switch in handleMessage.
	    			Message message = mHandler.obtainMessage(SHOW_DIALOG);
			    	message.arg1 = MESSAGE_DATE_WRONG;
			    	mHandler.sendMessage(message);
	    		}else{
	    			Message message = mHandler.obtainMessage(SHOW_DIALOG);
			    	message.arg1 = MESSAGE_CONFIRM;
			    	mHandler.sendMessage(message);
	    		}
		    	
	    	}else{
	    		Message message = mHandler.obtainMessage(SHOW_DIALOG);
	    		message.arg1 = MESSAGE_NOT_INPUT;
	    		mHandler.sendMessage(message);
	    	}
	    	
	    	break;
	    	
	    case android.R.id.home:
	    	// Closes the form without setting a result.
	    	finish();
	    	break;
	    default:
	        // Other items are left to the superclass, whose return value is passed through.
	        retVal = super.onOptionsItemSelected(item);
	        break;
	    }
		return retVal;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.editText_beginDate:
			// Writes the picked date into the begin field in the same padded format; monthOfYear
			// is zero-based, hence the +1.
			OnDateSetListener onDateSetListener = new OnDateSetListener(){
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					final DecimalFormat df2 = new DecimalFormat("00");
					
					editText_beginDate.setText(new StringBuilder()
								.append(year)
								.append("-")
								.append(df2.format(monthOfYear + 1))
								.append("-")
								.append(df2.format(dayOfMonth)));

				}
				
			};
			// The picker always opens on today's date, not on the date already in the field.
			MyAlertDialogFragment newFragment = new MyAlertDialogFragment(onDateSetListener);
		    newFragment.show(getSupportFragmentManager(), "datePicker");
			
			break;
		case R.id.editText_endDate:
			// Same as the begin-date listener but writes to the end field.
			onDateSetListener = new OnDateSetListener(){
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					final DecimalFormat df2 = new DecimalFormat("00");
					
					editText_endDate.setText(new StringBuilder()
								.append(year)
								.append("-")
								.append(df2.format(monthOfYear + 1))
								.append("-")
								.append(df2.format(dayOfMonth)));

				}
				
			};
			newFragment = new MyAlertDialogFragment(onDateSetListener);
		    newFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		}
	}
	
	
	/**
	 * Hosts a DatePickerDialog that reports the chosen date to the listener passed in.
	 */
	public static class MyAlertDialogFragment extends SherlockDialogFragment {
		
		OnDateSetListener onDateSetListener;
		
		/**
		 * The framework needs a public no-argument constructor to recreate a fragment; a fragment
		 * built this way has no listener set.
		 */
		public MyAlertDialogFragment(){
		}
		
		public MyAlertDialogFragment(OnDateSetListener onDateSetListener){
			this.onDateSetListener = onDateSetListener;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// Today's date is the picker's starting point.
			final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
			
			return new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
		}
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there; the worker thread in
	 * ADD_ANNOUNCEMENT posts its outcome here so that the dialogs are shown from the main thread.
	 */
	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what){
			case SHOW_DIALOG:
				
				// A message may arrive after the activity has started finishing, for example when
				// a slow response comes back after the user pressed home; no dialog is shown then.
				if(ICT_Teacher_Announce_Add_Activity.this.isFinishing())
					return;
				
				int messageType = msg.arg1;
			    final Object object = msg.obj;
			    // Filled only from an AddAnnouncementResult carried in msg.obj; its status selects
			    // the success or server-message branch below.
			    final AddAnnouncementResult addAnnouncementResult = new AddAnnouncementResult();
			    
			    
			    // Maps arg1 to the dialog code; an unrecognised arg1 hits default and leaves the
			    // general exception alert.
			    int messageTypeCode = MESSAGE_EXCEPTION;
				switch(messageType){
				case MESSAGE_NOT_INPUT:
					messageTypeCode = MESSAGE_NOT_INPUT;
					break;
				    
				case MESSAGE_DATE_WRONG:
					messageTypeCode = MESSAGE_DATE_WRONG;
					break;
				case MESSAGE_CONFIRM:
					messageTypeCode = MESSAGE_CONFIRM;
					break;
				case MESSAGE_SEND_SUCCESS:
					messageTypeCode = MESSAGE_SEND_SUCCESS;
					// Copies status and description from the worker thread's parsed result.
					if(object instanceof AddAnnouncementResult){
						AddAnnouncementResult result = (AddAnnouncementResult)object;
						addAnnouncementResult.status = result.status;
						addAnnouncementResult.description = result.description;
					}
					break;
				case MESSAGE_SEND_FAIL:
					messageTypeCode = MESSAGE_SEND_FAIL;
					break;
				case MESSAGE_EXCEPTION:
					messageTypeCode = MESSAGE_EXCEPTION;
					if(object != null && object instanceof Exception){
						// Connection failures and unresolved host names get the dedicated network
						// message (code -2); any other exception gets the general one.
						if(object instanceof ConnectException || object instanceof UnknownHostException){
							//網路問題
							messageTypeCode = -2;
						}else if(object instanceof AddAnnouncementResult){
							AddAnnouncementResult result = (AddAnnouncementResult)object;
							addAnnouncementResult.status = result.status;
							addAnnouncementResult.description = result.description;
						}
					}
					break;
				default:
					break;
				}
				
				
				// Builds and shows the alert for the chosen code, overwriting the title, message
				// and buttons on the shared builder.
				switch(messageTypeCode){
				case MESSAGE_EXCEPTION:
					//Exception
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
					// An empty listener just closes the alert.
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog, int id){
		                	
		                }
		            });
					mAlertDialog = mAlertDialogBuilder.create();
		            mAlertDialog.show();
		            
		            
					break;
					
				case -2:
					//異常網路 Exception
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog, int id){
		                	
		                }
		            });
					mAlertDialog = mAlertDialogBuilder.create();
		            mAlertDialog.show();
		            
					break;
				
				case MESSAGE_NOT_INPUT:
					//尚有資訊未填寫
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_not_input_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog, int id){
		                	
		                }
		            });
					mAlertDialog = mAlertDialogBuilder.create();
		            mAlertDialog.show();
		            
					break;
				case MESSAGE_DATE_WRONG:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
					mAlertDialogBuilder.setMessage("開始日期需小於等於結束日期");
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog, int id){
		                	
		                }
		            });
					mAlertDialog = mAlertDialogBuilder.create();
		            mAlertDialog.show();
					break;
				case MESSAGE_CONFIRM:
					//確認是否要送出
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_announce_add_confirm_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog, int id){
		                	// Only this positive button starts the actual send; cancelling leaves
		                	// the form unchanged.
		                	mHandler.sendEmptyMessage(ADD_ANNOUNCEMENT);
		                }
		            });
					mAlertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog, int id){
		                	
		                }
		            });
					mAlertDialog = mAlertDialogBuilder.create();
		            mAlertDialog.show();
		            
					break;
					
				case MESSAGE_SEND_SUCCESS:
					//顯示公告新增結果
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
				    // Status 0 means the announcement was added; any other status shows the
				    // server's description text.
				    switch(addAnnouncementResult.status){
				    case 0:
					    mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_announce_add_success));
					    mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
					        @Override
					        public void onClick(DialogInterface dialog, int id){
					        	// Tells the calling activity that an announcement was added before
					        	// closing this form.
					        	setResult(Activity.RESULT_OK);
					        	finish();
					        }
					    });
					    break;
					    
				    case 1:
				    case 2:
				    case 3:
				    case 4:
				    case 5:
				    case 6:
				    case 7:
				    case 8:
				    default:
					    mAlertDialogBuilder.setMessage(addAnnouncementResult.description);
					    mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
					        @Override
					        public void onClick(DialogInterface dialog, int id){
					        	
					        }
					    });
					    break;
				    }
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
					
				case MESSAGE_SEND_FAIL:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_mail_can_not_send));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog, int id){
		                	
		                }
		            });
					mAlertDialog = mAlertDialogBuilder.create();
		            mAlertDialog.show();
	            
					break;
					
				}
				
				break;
				
			case ADD_ANNOUNCEMENT:
				
				// The form is read here on the main thread, and the final copies are captured by
				// the worker thread, which must not touch the views; the spinner positions index
				// the value arrays below.
				final int mBulType = spinner_bulType.getSelectedItemPosition();
		    	final String mCaption = editText_caption.getEditableText().toString().trim();
		    	final String mContent = editText_content.getEditableText().toString().trim();
		    	final String mBeginDate  = editText_beginDate.getEditableText().toString().trim();
		    	final String mEndDate = editText_endDate.getEditableText().toString().trim();
		    	final int mNotify = spinner_notify.getSelectedItemPosition();
		    	
				// The network request runs on its own thread because the handler runs on the main
				// thread.
				new Thread(new Runnable() {
					public void run() {
						HttpURLConnection connection = null;
						try {
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");

							URLConnection conn = url.openConnection();
							connection = (HttpURLConnection) conn;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							// Connect and read limits come from Constants.
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT); //3分鐘
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction" , "http://mService.e3.school.example/Login");
							connection.setRequestMethod("POST");
							// SOAP 1.2 messages use the application/soap+xml content type.
							connection.setRequestProperty("Content-type"  , "application/soap+xml; charset=utf-8");
							
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
						    xml.append("<AddAnnouncement xmlns=\"http://mService.e3.school.example/\">");
						    
						    // Session and course identifiers come from the preferences loaded in
						    // onCreate.
						    xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
						    xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
						    xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
						    xml.append("<bulType>" + BUL_TYPE_VALUE[mBulType] + "</bulType>");
						    // htmlEncode escapes characters such as < and & so that user text
						    // cannot break the XML envelope.
						    xml.append("<caption>" + TextUtils.htmlEncode(mCaption) + "</caption>");
						    xml.append("<content>" + TextUtils.htmlEncode(mContent) + "</content>");
						    xml.append("<beginDate>" + TextUtils.htmlEncode(mBeginDate) + "</beginDate>");
						    xml.append("<endDate>" + TextUtils.htmlEncode(mEndDate) + "</endDate>");
						    xml.append("<notify>" + NOTIFY_VALUE[mNotify] + "</notify>");
						    
							xml.append("</AddAnnouncement>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							

						    OutputStream out = connection.getOutputStream();
						    Writer wout = new OutputStreamWriter(out);
						    try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
						    // The body must be flushed and closed before getInputStream, which
						    // completes the request and waits for the response.
						    wout.flush();
						    wout.close();
						    
						    InputStream in = connection.getInputStream();
							// Any parsed result is reported as MESSAGE_SEND_SUCCESS; the success
							// or failure of the request itself is decided by its status in the
							// handler.
							AddAnnouncementResult addAnnouncementResult = AddAnnouncementResultParser.parse(in);

							final Message message = mHandler.obtainMessage(SHOW_DIALOG);
						    message.arg1 = MESSAGE_SEND_SUCCESS;
						    message.obj = addAnnouncementResult;
						    mHandler.sendMessage(message);
						    
						} catch (Exception e) {
							// Any failure, including an IO or parse error, is logged and sent to
							// the handler with the exception in obj, so the handler can spot
							// network errors.
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							// Runs after both success and failure, so the connection is released
							// either way.
							if (connection != null) {
								connection.disconnect();
							}
						}

					}

				}).start();
				
				break;
				
			}
			// Passes every message on to the base Handler after it has been handled here.
			super.handleMessage(msg);
		}
		
	};
	
	
}
