/*
 * Shows a forum's discussion topics as a list, loaded through a SOAP 1.2 POST whose login ticket,
 * course ID and forum ID are read from shared preferences. Each resume, and each RESULT_OK return
 * from the topic detail screen, sends GET_FORUM_DISCUSS_TOPIC_LIST to mHandler, which hides the
 * list, shows the spinner and starts a worker thread. The worker parses the reply and posts either
 * SHOW_FORUM_DISCUSS_TOPIC_LIST with the parsed list or SHOW_DIALOG with the caught exception, so
 * all view changes happen back in handleMessage. Tapping a row saves its topic and reply IDs to
 * the same preferences before opening the detail screen, which reads them from there.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.DiscussTopicDataAdapter;
import tw.com.talnomex.mlearn.model.DiscussTopicData;
import tw.com.talnomex.mlearn.xml.parse.DiscussTopicDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Student_Forum_Discuss_Topic_List_Activity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {
	
	public static final String TAG = "ICT_Student_Forum_List_Activity";
	public static final boolean D = false;
	public static final boolean D_STATE = false;
	public static final boolean D_METHOD = false;

	// for SharedPreferences
	SharedPreferences mSharedPreferences;

	// static const
	public static final int SHOW_DIALOG = 100;
	/**
	 * Has two roles: as arg1 of a SHOW_DIALOG message it marks an exception report, and as a
	 * dialog type it selects the general error text, while -2 selects the network error text.
	 */
	public static final int MESSAGE_EXCEPTION = -1;

	// DialogBuilder 
	AlertDialog mAlertDialog;
	/**
	 * One builder is reused for every error dialog, so each error sets the title, message and
	 * button again before create().
	 */
	AlertDialog.Builder mAlertDialogBuilder;

	// Handler code
	public final static int GET_FORUM_DISCUSS_TOPIC_LIST = 2000;
	/**
	 * GET starts the background request and SHOW fills the list with its result; both are handled
	 * only by mHandler.
	 */
	public final static int SHOW_FORUM_DISCUSS_TOPIC_LIST = 2500;
	
	// View reference
	ListView listView;
	ProgressBar progressBar_list;
	View linearLayout_empty;
	
	// data
	DiscussTopicData mDiscussTopicData = null;
	/**
	 * Written by the worker thread and also sent as the obj of the SHOW message, which is the copy
	 * the UI reads.
	 */
	ArrayList<DiscussTopicData> mDiscussTopicData_list = null;
	
	// activity for result
	public final static int START_ACTIVITY_TOPIC_INFO = 10;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (ICT_Student_Forum_Discuss_Topic_List_Activity.D && ICT_Student_Forum_Discuss_Topic_List_Activity.D_METHOD) {
			Log.d(ICT_Student_Forum_Discuss_Topic_List_Activity.TAG, "onCreate()");
		}
		
		setContentView(R.layout.activity_ict_discuss_topic_list);

		// Get SharedPreferences Object
		mSharedPreferences = getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

		// Alert dialog builder
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// With cancel turned off, error dialogs close only through their positive button, not
		// through back or an outside tap.
		mAlertDialogBuilder.setCancelable(false);
		
		// ActionBar
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// View
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
		// Tints the spinner drawable in place with a multiply filter so it matches the header
		// colour.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, android.graphics.PorterDuff.Mode.MULTIPLY);
		
		linearLayout_empty = findViewById(R.id.linearLayout_empty);
	}

	public float startTime;
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the list current again after returning from any other
		// screen.
		mHandler.sendEmptyMessage(ICT_Student_Forum_Discuss_Topic_List_Activity.GET_FORUM_DISCUSS_TOPIC_LIST);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.ict_student_forum_list_action_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_item_ict_menu:
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			    // An already shown menu dialog is removed first so at most one stays on screen
			    // under the "dialog" tag.
			    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			    if (prev != null) {
			        ft.remove(prev);
			    }
			    // Putting the transaction on the back stack lets the back key close the menu
			    // dialog and restore the prior state.
			    ft.addToBackStack(null);
			    new ICT_Menu_Fragment_Dialog_1().show(ft, "dialog");
				break;
			default:
	            retVal = super.onOptionsItemSelected(item);
	        break;
		}
		return retVal;
	}
	
	/**
	 * Created without a Looper, so it binds to the thread that builds the activity, the main
	 * thread; the worker thread therefore only posts messages here and never touches views itself.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_FORUM_DISCUSS_TOPIC_LIST:
					// set visibility
					listView.setVisibility(View.INVISIBLE);
					// The list stays invisible until SHOW_FORUM_DISCUSS_TOPIC_LIST arrives, and
					// remains hidden if the request fails.
					progressBar_list.setVisibility(View.VISIBLE);
					
					// create thread
					Thread getForumDiscussTopicList_http = new Thread(new Runnable() {
						@Override
						public void run() {
							URL u;
							HttpURLConnection conn = null;
							try {
								u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
								// Output is enabled because the SOAP envelope is sent as the POST
								// body, and the timeouts come from Constants so a dead server
								// surfaces as an exception instead of hanging the thread.
								HttpURLConnection connection = (HttpURLConnection) u.openConnection();
								connection.setDoOutput(true);
								connection.setDoInput(true);
								connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								connection.setReadTimeout(Constants.READ_TIME_OUT);
								connection.setRequestProperty("SOAPAction", "http://mservice.campus.example/GetTopicList");
								connection.setRequestMethod("POST");
								// SOAP 1.2 uses the application/soap+xml content type; the
								// SOAPAction header names the GetTopicList operation.
								connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
								
								// values are escaped so they cannot alter the SOAP envelope
								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<GetTopicList xmlns=\"http://mservice.campus.example/\">");
								xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
								xml.append("<courseId>" + TextUtils.htmlEncode(mSharedPreferences.getString("courseId", "")) + "</courseId>");
								xml.append("<forumId>" + TextUtils.htmlEncode(mSharedPreferences.getString("forumId", "")) + "</forumId>");
								xml.append("</GetTopicList>");
								xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");
								// The body must be fully written and closed before getInputStream,
								// which is what sends the request and waits for the reply.
								OutputStream out = connection.getOutputStream();
								OutputStreamWriter wout = new OutputStreamWriter(out);
								try {
									wout.write(xml.toString());
								} catch (IOException e2) {
									e2.printStackTrace();
								}
								wout.flush();
								wout.close();
								// For an error status HttpURLConnection throws an IOException
								// here, which ends up in the catch below like a network or parse
								// failure.
								InputStream in = connection.getInputStream();
								mDiscussTopicData_list = DiscussTopicDataListParser.parse(in);
								
								Message message = mHandler.obtainMessage(ICT_Student_Forum_Discuss_Topic_List_Activity.SHOW_FORUM_DISCUSS_TOPIC_LIST, mDiscussTopicData_list);
								mHandler.sendMessage(message);	
							} catch (Exception e) {
								Log.e("ICT_Student_Forum_List_Activity", e.toString());
								Message message = mHandler.obtainMessage(ICT_Student_Forum_Discuss_Topic_List_Activity.SHOW_DIALOG);
								message.arg1 = ICT_Student_Forum_Discuss_Topic_List_Activity.MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);
							} finally {
								if (conn != null) {
									conn.disconnect();
								}
							}
						}
					});
					getForumDiscussTopicList_http.start();
					break;
				case SHOW_FORUM_DISCUSS_TOPIC_LIST:
					@SuppressWarnings("unchecked")
					ArrayList<DiscussTopicData> discussTopicData_list = (ArrayList<DiscussTopicData>)msg.obj;
					// The adapter also gets the empty-state view so it can manage it alongside the
					// rows.
					DiscussTopicDataAdapter discussTopicDataAdapter = new DiscussTopicDataAdapter(ICT_Student_Forum_Discuss_Topic_List_Activity.this, R.layout.discuss_topic_data_list_item, discussTopicData_list, linearLayout_empty);
					listView.setAdapter(discussTopicDataAdapter);
					// With the empty view set, a reply that parses to zero topics shows
					// linearLayout_empty instead of a blank list.
					listView.setEmptyView(linearLayout_empty);
					listView.setVisibility(View.VISIBLE);
					progressBar_list.setVisibility(View.INVISIBLE);
					break;
				case ICT_Student_Forum_Discuss_Topic_List_Activity.SHOW_DIALOG:
						// A failure that arrives after the activity has begun finishing shows no
						// dialog, since a dialog needs a live window.
						if (!isFinishing()) {
							int dialog_type = MESSAGE_EXCEPTION;
							switch (msg.arg1) {
								case ICT_Student_Forum_Discuss_Topic_List_Activity.MESSAGE_EXCEPTION:
									if (msg.obj != null) {
										if (msg.obj instanceof Exception) {
											// For example, a server that refuses the connection
											// gives ConnectException and a name that cannot be
											// resolved gives UnknownHostException, both mapping to
											// -2; every other exception, or a null obj, keeps the
											// default general error.
											if (msg.obj instanceof ConnectException || msg.obj instanceof UnknownHostException) {
												dialog_type = -2;									
											} else {
												dialog_type = MESSAGE_EXCEPTION;
											}
										}
									}
									break;	
									
							}
							
							// Both branches share the same title and only the message string
							// differs.
							switch (dialog_type) {
								case MESSAGE_EXCEPTION:
									mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
									mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
									mAlertDialogBuilder.setPositiveButton("確定", 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													if (ICT_Student_Forum_Discuss_Topic_List_Activity.D && ICT_Student_Forum_Discuss_Topic_List_Activity.D_STATE) Log.d(ICT_Student_Forum_Discuss_Topic_List_Activity.TAG, "Alert Dialog ok");
												}
											});
									mAlertDialog = mAlertDialogBuilder.create();
									mAlertDialog.show();
									break;
								case -2:
									mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
									mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
									mAlertDialogBuilder.setPositiveButton("確定", 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													if (ICT_Student_Forum_Discuss_Topic_List_Activity.D && ICT_Student_Forum_Discuss_Topic_List_Activity.D_STATE) Log.d(ICT_Student_Forum_Discuss_Topic_List_Activity.TAG, "Alert Dialog ok");
												}
											});
									mAlertDialog = mAlertDialogBuilder.create();
									mAlertDialog.show();
									break;
							}
						}
					break;
				}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without a tag ignore the tap; the tag is expected as "topicId,replyId", so "12,0"
		// stores topicId 12 and replyId 0, and a tag without a comma would make split[1] throw.
		if (view.getTag() != null) {
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			String[] split = view.getTag().toString().split(",");
			edit.putString("topicId", split[0]);
			edit.putString("replyId", split[1]);
			// commit writes synchronously, so the values are saved before the detail screen starts
			// and reads them.
			edit.commit();
			
			Intent intent = new Intent(ICT_Student_Forum_Discuss_Topic_List_Activity.this, ICT_Student_Forum_Discuss_Topic_Info_Activity.class);
			startActivityForResult(intent, START_ACTIVITY_TOPIC_INFO);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case START_ACTIVITY_TOPIC_INFO:
				// Only RESULT_OK triggers this extra reload; any other result leaves the list as
				// the resume reload makes it.
				if (resultCode == Activity.RESULT_OK) {
					mHandler.sendEmptyMessage(ICT_Student_Forum_Discuss_Topic_List_Activity.GET_FORUM_DISCUSS_TOPIC_LIST);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
