/*
 * Lists a course's members fetched from a SOAP web service and opens a member's personal data
 * screen when one is tapped. onResume posts GET_MEMBER_LIST to mHandler, whose handler shows the
 * progress bar and starts a worker thread. The worker posts a SOAP 1.2 GetMemberList request built
 * from the stored loginTicket and courseId and parses the reply into AccountData. Results come
 * back as SHOW_MEMBER_LIST and failures as SHOW_DIALOG, and the UI thread either binds the list or
 * shows an error dialog. The tapped member's id is passed on through shared preferences.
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

import tw.com.talnomex.mlearn.adapter.AccountDataAdapter;
import tw.com.talnomex.mlearn.model.AccountData;
import tw.com.talnomex.mlearn.xml.parse.AccountDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Registers itself as the list's click listener, so row taps arrive in onItemClick.
 */
public class ICT_Member_List_Fragment_Auditor extends SherlockFragment implements AdapterView.OnItemClickListener{
	public static final String TAG = "ICT_Member_List_Fragment_Teacher";
	
	/**
	 * Values of Message.what for mHandler; MESSAGE_EXCEPTION goes in arg1 of a SHOW_DIALOG message
	 * instead.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int GET_MEMBER_LIST = 1000;
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int SHOW_MEMBER_LIST = 1500;

	SharedPreferences mSharedPreferences;
	
	ProgressBar progressBar_list;
	/**
	 * Set on the worker thread and passed to the UI thread in the message; display code reads
	 * msg.obj.
	 */
	ArrayList<AccountData> mAccountData_list = null;
	    
	LinearLayout linearLayout_empty;
	
	ListView listView;
	
	AlertDialog mAlertDialog;
    /**
     * Shared by every error dialog; each use overwrites the title, message and button.
     */
    AlertDialog.Builder mAlertDialogBuilder;
	
	public float startTime;
	
	public static final boolean D = false;
	/**
	 * Both flags are constant false, since anything & false is false.
	 */
	public static final boolean D_STATE = (D & false);
	public static final boolean D_METHOD = (D & false);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs an attached activity here. This file supplies loginTicket and courseId for the
		// request and receives member_accountId on a tap.
		mSharedPreferences = this.getActivity().getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
		    
	    mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
	    // Not cancelable, so only the button closes the dialog.
	    mAlertDialogBuilder.setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ict_member_list_teacher, container, false);
		
		listView = (ListView)v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		progressBar_list = (ProgressBar)v.findViewById(R.id.progressBar_list);
		// Tints the spinner by multiplying its drawable with a fixed colour.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xff59af20, PorterDuff.Mode.MULTIPLY);
		
		linearLayout_empty = (LinearLayout)v.findViewById(R.id.linearLayout_empty);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetching from onResume reloads the list every time the fragment returns to the
		// foreground, for example after the personal data screen closes.
		mHandler.sendEmptyMessage(GET_MEMBER_LIST);
	}
	
	@Override
	public void onPause() {
		// Pairs with onResume: drops queued fetch and display messages, though a worker already
		// running still posts its result.
		mHandler.removeMessages(GET_MEMBER_LIST);
		mHandler.removeMessages(SHOW_MEMBER_LIST);
		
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
	 * Every view change happens in this handler on the thread that built the fragment; the worker
	 * thread only sends messages.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null activity means the fragment is detached, so late replies are ignored.
			if (getActivity() == null) {
				return;
			}
			switch(msg.what) {
				case SHOW_DIALOG:{
					if(!getActivity().isFinishing()) {
						int error_type = -1;
						
					    Object obj = msg.obj;
					    // ConnectException or UnknownHostException maps to -2, the network
					    // message. A null obj or any other exception, such as a read timeout,
					    // stays at -1, the general message.
					    switch(msg.arg1) {
					    	case MESSAGE_EXCEPTION:
					    		if(obj == null) {
					    			error_type = -1;
					    		}
					    		else if(obj instanceof Exception) {
					    			if(obj instanceof ConnectException || obj instanceof UnknownHostException) {
					    				error_type = -2;
					    			}
					    			else {
					    				error_type = -1;
					    			}
					    		}
					    		break;
					    	default:
					            break;
					    }
					    switch(error_type) {
					    	case -1:{
					    		mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
							    mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
								// The empty listener makes the button do nothing except close the
								// dialog.
								mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {}
								});
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								
					    		break;
					    	}
					    	case -2:{
					    		mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
							    mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
								mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {}									
								});
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								
					    		break;
					    	}
					    	default:
					            break;
					    }
					    
				    }

					break;
				}
				case GET_MEMBER_LIST: {
					progressBar_list.setVisibility(View.VISIBLE);
					
					// The blocking request runs on its own thread; every outcome returns through
					// mHandler.
					Thread thread = new Thread(
						new Runnable() {
					    	public void run() {
					    		HttpURLConnection conn = null;
								try {
									String url_str = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
									
									URL url = new URL(url_str);
									
									URLConnection urlConnection = url.openConnection();
									conn = (HttpURLConnection)urlConnection;
									
									// Output must be enabled so the SOAP body can be written with
									// the POST.
									conn.setDoOutput(true);
									conn.setDoInput(true);
									conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
					            	conn.setReadTimeout(Constants.READ_TIME_OUT);
									
									conn.setRequestProperty("SOAPAction", "http://mService.e3.school.example/GetMemberList");
									conn.setRequestMethod("POST");
							    	conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							    	
							    	
							    	// A missing preference key inserts an empty string, leaving
							    	// that element empty.
							    	StringBuilder temp_str = new StringBuilder();
							    	temp_str.append("<soap12:Envelope "
			    								+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			    								+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
			    								+ "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							    	{
							    		temp_str.append("<soap12:Body>");
							    		{
							    			temp_str.append("<GetMemberList xmlns=\"http://mService.e3.school.example/\">");
							    			{
							    				temp_str.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							    				temp_str.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							    				// Always asks for the fixed role value ta.
							    				temp_str.append("<role>ta</role>");
							    			}
							    			temp_str.append("</GetMemberList>");
							    		}
							    		temp_str.append("</soap12:Body>");
							    	}
							    	temp_str.append("</soap12:Envelope>");

							    	
							    	OutputStream out = conn.getOutputStream();
					            	Writer wout=new OutputStreamWriter(out);
					            	
					            	// A write failure is only printed. Flush and close still run,
					            	// and their IOException reaches the outer catch.
					            	try {
					            		wout.write(temp_str.toString());
					            	}
					            	catch (IOException e) {
					            		e.printStackTrace();
					            	}
					            	
					            	wout.flush();
					            	wout.close();
					            	
					            	// An HTTP error status makes this throw an IOException,
					            	// handled below like any other failure.
					            	InputStream inputStream = conn.getInputStream();
					            	
					            	mAccountData_list = AccountDataListParser.parse(inputStream);
					            	
					            	Message message = mHandler.obtainMessage(SHOW_MEMBER_LIST, mAccountData_list);
									mHandler.sendMessage(message);
									
								} catch (Exception e) {
									Log.e(TAG, e.toString());
									
									Message message = mHandler.obtainMessage(SHOW_DIALOG);
									message.arg1 = MESSAGE_EXCEPTION;
									message.obj = e;
									mHandler.sendMessage(message);
								}
								finally {
									// Runs on success and failure; conn is null only if opening
									// the connection failed.
									if (conn != null) {
										conn.disconnect();
									}
								}
							}
						}
					);
					thread.start();

					break;
				}
				case SHOW_MEMBER_LIST: {
					// Unchecked cast of the list the worker attached to this message.
					ArrayList<AccountData> accountData_list = (ArrayList<AccountData>)msg.obj;
					
					AccountDataAdapter accountDataAdapter = new AccountDataAdapter(getActivity(), R.layout.member_list_item, accountData_list);
					listView.setAdapter(accountDataAdapter);
					// When the adapter has no items, the ListView shows this layout instead of
					// rows.
					listView.setEmptyView(linearLayout_empty);

					// INVISIBLE hides the spinner while keeping its layout space.
					progressBar_list.setVisibility(View.INVISIBLE);
					
					break;
				}
				default:
		            break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The display name is looked up but never stored; only the row's tag goes out.
		TextView textView_displayName = (TextView)view.findViewById(R.id.textView_displayName);
		
		SharedPreferences.Editor Ed = mSharedPreferences.edit();
		// The row's tag, as a string, becomes member_accountId. commit writes it before the
		// personal data activity starts, so that activity can read it.
		Ed.putString("member_accountId", view.getTag().toString());
		Ed.commit();
		
		Intent intent = new Intent(getActivity(), ICT_Member_Personal_Data_Activity.class);
		startActivity(intent);
	}
	
}
