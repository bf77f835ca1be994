/*
 * Shows the signed-in member's personal profile, fetched by a SOAP 1.2 POST built from the login
 * ticket and account id kept in shared preferences. onCreate binds the widgets, hides the contact
 * rows unless the stored role is teacher or assistant, then sends GET_PERSONAL_DATA to a
 * main-thread Handler. That message starts a worker thread, which posts the request, parses the
 * reply into mGetPersonalDataResult and answers with SHOW_PERSONAL_DATA, or with SHOW_DIALOG
 * carrying the exception on any failure. The Handler then either fills the text views or shows an
 * error dialog, and the action bar offers Up and a menu dialog.
 */
package tw.com.talnomex.mlearn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import tw.com.talnomex.mlearn.model.GetPersonalDataResult;
import tw.com.talnomex.mlearn.xml.parse.GetPersonalDataResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Member_Personal_Data_Activity extends SherlockFragmentActivity{
	public static final String TAG = "ICT_Member_Personal_Data_Activity";
	
	/**
	 * Logging switches: D guards general traces, D_STATE the lifecycle traces and D_METHOD the
	 * method-entry traces.
	 */
	public static final boolean D = true;
	public static final boolean D_STATE = true;
	public static final boolean D_METHOD = true;
	
	/** Thread Handler */
	Handler mHandler;
	
	/** Handler  Message*/
	public static final int SHOW_DIALOG = 100;
	/**
	 * Message codes routed by mHandler: SHOW_DIALOG reports an error, GET_PERSONAL_DATA starts the
	 * fetch and SHOW_PERSONAL_DATA fills the views.
	 */
	public static final int GET_PERSONAL_DATA = 1000;
	public static final int SHOW_PERSONAL_DATA = 1500;
	
	/** 當arg1==-1, obj為Exception */
	public static final int MESSAGE_EXCEPTION = -1;
	
	/**
	 * Holds the "iNCTU" preferences, which supply loginTicket, member_accountId and userRole; it
	 * is set in onCreate before the first message, so the worker thread can read it.
	 */
	SharedPreferences mSharedPreferences;
	
	/** Alert Dialog */
    AlertDialog.Builder mAlertDialogBuilder;
    /**
     * Every error dialog comes from the single shared builder, so title, message and button are
     * set again each time before create().
     */
    AlertDialog mAlertDialog;
    
    public float startTime;
	
    /** 個人資料 */
    GetPersonalDataResult mGetPersonalDataResult = null;
    
    /** Widget */
    TextView textView_departName;
    TextView textView_displayName;
    /**
     * Each contact field has a separator view, a table row and a text view, and for non-staff
     * roles the row and its separator are hidden together.
     */
    View view_email;
    TableRow tableRow_email;
    TextView textView_email;
    View view_msn;
    TableRow tableRow_msn;
    TextView textView_msn;
    View view_phone;
    TableRow tableRow_phone;
    TextView textView_phone;
    View view_mobile;
    TableRow tableRow_mobile;
    TextView textView_mobile;
    TextView textView_blogurl;
    TextView textView_officeRoom;
    TextView textView_nickname;
    TextView textView_selfIntro;
	
    @SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if(D_METHOD) Log.w(TAG, "onCreate");
    	setContentView(R.layout.activity_ict_member_personal_data);
    	
    	mSharedPreferences = getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
    	
    	/** Alert Dialog */
    	mAlertDialogBuilder = new AlertDialog.Builder(this);
    	// A non-cancelable dialog ignores Back and outside touches, so the user must press its
    	// button.
    	mAlertDialogBuilder.setCancelable(false);
    	
    	/** 設定Action Bar背景*/
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		
		/** 開啟Home標誌後退鍵 */
		getSupportActionBar().setHomeButtonEnabled(true);
        // Taps on the Up arrow arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        // Built on the main thread, so handleMessage runs there; the worker thread posts its
        // results back here so that only the UI thread touches the widgets.
        mHandler = new Handler(){
        	@Override
        	public void handleMessage(android.os.Message msg) {
        		switch (msg.what) {
				case GET_PERSONAL_DATA:
					// The request runs on its own thread because Android does not allow network
					// I/O on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(D_METHOD) Log.w(TAG, "GET_PERSONAL_DATA");
							HttpURLConnection con = null;
							try{
								URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
								
								if(D) {
									Log.w(TAG, "HOST" + " = " + "http://203.0.113.10/Easy_E3P/mService/Service.asmx");
									Log.w(TAG, "GET_PERSONAL_DATA_URL" + " = " + "http://mService.school.example/GetPersonalData");
								}
								

								con = (HttpURLConnection) url.openConnection();
								
								
								// 向server傳送資料 設定Http header
								con.setDoOutput(true);
								con.setDoInput(true);
								con.setConnectTimeout(Constants.CONNECT_TIME_OUT);	// 180 * 1000 = 180秒 逾時
								con.setReadTimeout(Constants.READ_TIME_OUT);		// 180 * 1000 = 180秒 逾時
								// The SOAPAction value names the GetPersonalData operation and
								// matches the element name used in the body below.
								con.setRequestProperty("SOAPAction", "http://mService.school.example/GetPersonalData");
								con.setRequestMethod("POST");
								// application/soap+xml is the SOAP 1.2 content type, which fits
								// the soap12 envelope namespace.
								con.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
								

								// 設定SOAP Request Body
								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<GetPersonalData xmlns=\"http://mService.school.example/\">");
								// htmlEncode escapes markup characters so a stored value cannot
								// break the XML; a missing preference yields an empty element.
								xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
								xml.append("<accountId>" + TextUtils.htmlEncode(mSharedPreferences.getString("member_accountId", "")) + "</accountId>");
				    			xml.append("</GetPersonalData>");
				    			xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");

								
								// 傳送XML
								OutputStream os = con.getOutputStream();
								java.io.OutputStreamWriter osw = new OutputStreamWriter(os);
								try {osw.write(xml.toString());} catch (IOException e) {e.printStackTrace();}
								osw.flush();
								// Closing the writer ends the request body, which has to happen
								// before the response is read.
								osw.close();
								
								
								
								// 讀取Response body並解析
								InputStream in = con.getInputStream(); 
								
								// The result is stored in the field, and SHOW_PERSONAL_DATA reads
								// it from there rather than from msg.obj.
								mGetPersonalDataResult = GetPersonalDataResultParser.parse(in);
								
								Message msg = mHandler.obtainMessage(SHOW_PERSONAL_DATA, mGetPersonalDataResult);
								mHandler.sendMessage(msg);
							}catch (Exception e) {
								// Every failure, whether in the URL, the connection, I/O or
								// parsing, ends up here as SHOW_DIALOG with arg1 =
								// MESSAGE_EXCEPTION and the exception in obj.
								Log.e(TAG, e.toString());
								Message msg = mHandler.obtainMessage(SHOW_DIALOG);
								msg.arg1 = MESSAGE_EXCEPTION;
								msg.obj = e;
								mHandler.sendMessage(msg);
							}
							finally{
								// The connection is released on both the success path and the
								// failure path.
								if(con != null) con.disconnect();
							}
						}
					}).start();
					break;
				case SHOW_DIALOG:
					// Nothing is shown once the activity is finishing, because a dialog cannot
					// attach to a closing window.
					if(!isFinishing()){
						int arg1 = msg.arg1;
						Object obj = msg.obj;
						// situation -1 selects the generic message and -2 the network message. For
						// example, UnknownHostException maps to -2, while SocketTimeoutException,
						// which is not a ConnectException, maps to -1.
						int situation = -1;
						
						if(D) {
							Log.w(TAG, "arg1" + " = " + arg1);
							Log.w(TAG, "obj" + " = " + obj);
						}
						
						/** 例外排除 */
						switch (arg1) {
						// Only arg1 -1 is examined; any other arg1 leaves situation at -1, which
						// also gives the generic dialog.
						case MESSAGE_EXCEPTION:
							if(obj == null){
								situation = MESSAGE_EXCEPTION;
							}else if(obj instanceof Exception){
								if(obj instanceof ConnectException || obj instanceof UnknownHostException){
									situation = MESSAGE_EXCEPTION - 1;
								}else{
									situation = MESSAGE_EXCEPTION;
								}
							}else{
								situation = MESSAGE_EXCEPTION;
							}
							break;
						}
						
						/** 不同訊息 */
						switch(situation){
						/** 只有例外情況 */
						case MESSAGE_EXCEPTION:
							mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
				        	mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
				        	// The listener is empty because a positive button already dismisses
				        	// the dialog when pressed.
				        	mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
		              		    public void onClick(DialogInterface dialog, int id) {
		              		    	
		              		    }
			              	});
				        	mAlertDialog = mAlertDialogBuilder.create();
				        	mAlertDialog.show();
							break;
						/** 無法連上伺服器異常、網路環境錯誤 */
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
						}
					}
					break;
				case SHOW_PERSONAL_DATA:
					// Reads the shared field written by the worker thread before it sent this
					// message.
					textView_departName.setText(mGetPersonalDataResult.departName);
					textView_displayName.setText(mGetPersonalDataResult.displayName);
					textView_email.setText(mGetPersonalDataResult.eMail);
					textView_msn.setText(mGetPersonalDataResult.mSNAccount);
					textView_phone.setText(mGetPersonalDataResult.phone);
					textView_mobile.setText(mGetPersonalDataResult.mobile);
					textView_blogurl.setText(mGetPersonalDataResult.blogUrl);
					textView_officeRoom.setText(mGetPersonalDataResult.officeRoom);
					textView_nickname.setText(mGetPersonalDataResult.nickname);
					// Null is turned into empty text, because selfIntro is passed through
					// Html.fromHtml to render its markup.
					if(mGetPersonalDataResult.selfIntro == null){
						textView_selfIntro.setText("");
					}else{
						textView_selfIntro.setText(Html.fromHtml(mGetPersonalDataResult.selfIntro));
					}
					break;
				}
				// Forwarded after the switch, including for codes that none of the cases handle.
				super.handleMessage(msg);
        	}
        };
        
        /** Widget */
        textView_departName = (TextView)findViewById(R.id.textView_departName);
        textView_displayName = (TextView)findViewById(R.id.textView_displayName);
        view_email = findViewById(R.id.view_email);
        tableRow_email = (TableRow)findViewById(R.id.tableRow_email);
        textView_email = (TextView)findViewById(R.id.textView_email);
        view_msn = findViewById(R.id.view_msn);
        tableRow_msn = (TableRow)findViewById(R.id.tableRow_msn);
        textView_msn = (TextView)findViewById(R.id.textView_msn);
        view_phone = findViewById(R.id.view_phone);
        tableRow_phone = (TableRow)findViewById(R.id.tableRow_phone);
        textView_phone = (TextView)findViewById(R.id.textView_phone);
        view_mobile = findViewById(R.id.view_mobile);
        tableRow_mobile = (TableRow)findViewById(R.id.tableRow_mobile);
        textView_mobile = (TextView)findViewById(R.id.textView_mobile);
        textView_blogurl = (TextView)findViewById(R.id.textView_blogurl);
        textView_officeRoom = (TextView)findViewById(R.id.textView_officeRoom);
        textView_nickname = (TextView)findViewById(R.id.textView_nickname);
        textView_selfIntro = (TextView)findViewById(R.id.textView_selfIntro);
        
        // userRole若是老師或助教，則顯示所有項目，若不是則隱藏Email、MSN、電話、手機
		if("teacher".equals(mSharedPreferences.getString("userRole", "")) || "assistant".equals(mSharedPreferences.getString("userRole", ""))){
			
		}else{
			// GONE, unlike INVISIBLE, removes the rows from layout so they leave no gap.
			view_email.setVisibility(View.GONE);
			tableRow_email.setVisibility(View.GONE);
			view_msn.setVisibility(View.GONE);
			tableRow_msn.setVisibility(View.GONE);
			view_phone.setVisibility(View.GONE);
			tableRow_phone.setVisibility(View.GONE);
			view_mobile.setVisibility(View.GONE);
			tableRow_mobile.setVisibility(View.GONE);
		}
		
		/** 呼叫 GetPersonalData API*/
		mHandler.sendEmptyMessage(GET_PERSONAL_DATA);
    }
    
    /**
     * The lifecycle overrides only trace state changes and delegate to the superclass.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	if(D_STATE) Log.w(TAG, "onStart");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(D_STATE) Log.w(TAG, "onResume");
    }
    
    @Override
    protected void onPause() {
    	if(D_STATE) Log.w(TAG, "onPause");
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	if(D_STATE) Log.w(TAG, "onStop");
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	if(D_STATE) Log.w(TAG, "onDestroy");
    	super.onDestroy();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu supplies the menu_item_ict_menu item handled below.
		getSupportMenuInflater().inflate(R.menu.ict_material_doc_list_action_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(D) Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle());
		switch (item.getItemId()) {
        // 點擊後退鍵退回前頁
        case android.R.id.home:
        	// Up simply closes this activity, returning to whichever screen opened it.
        	finish();
            return true;
		/** 選單鍵 */
        case R.id.menu_item_ict_menu:
        	// Any fragment already tagged "dialog" is removed in the same transaction, so at most
        	// one menu dialog is open.
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // Adding the transaction to the back stack lets Back or popBackStack close the dialog.
            ft.addToBackStack(null);

            // Create and show the dialog.
            ICT_Menu_Fragment_Dialog_3 menuFragment = new ICT_Menu_Fragment_Dialog_3();
            // show() commits the transaction and tags the fragment "dialog" for the lookup above.
            menuFragment.show(ft, "dialog");
            return true;
		default:
			break;
		}
		// Items not handled above fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
