/*
 * Shows the discussion topics of one forum, fetched by a SOAP 1.2 POST whose login ticket, course
 * id and forum id come from the "iNCTU" shared preferences. Each onResume, and each RESULT_OK
 * return from the topic info screen, sends GET_FORUM_DISCUSS_TOPIC_LIST to mHandler. The handler
 * hides the list, shows the spinner and starts a worker thread. The thread parses the reply and
 * posts SHOW_FORUM_DISCUSS_TOPIC_LIST with the list, or SHOW_DIALOG with the caught exception, so
 * all view changes run back on the handler's thread. Tapping a row stores its topic and reply ids
 * in the same preferences, then opens the info screen.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.DiscussTopicDataAdapter;
import tw.com.talnomex.mlearn.model.DiscussTopicData;
import tw.com.talnomex.mlearn.utils.Constants;
import tw.com.talnomex.mlearn.xml.parse.DiscussTopicDataListParser;

public class ICT_Teacher_Forum_Discuss_Topic_List_Activity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "ICT_Teacher_Forum_Discuss_Topic_List_Activity";
	/**
	 * D gates every log call here, and D_METHOD and D_STATE are ANDed with it, so setting D to
	 * false silences all of them.
	 */
	public static final boolean D 							= true;
	public static final boolean D_METHOD 					= D&&true;
	public static final boolean D_STATE 					= D&&true;
	/**
	 * SHOW_DIALOG, GET_FORUM_DISCUSS_TOPIC_LIST and SHOW_FORUM_DISCUSS_TOPIC_LIST are mHandler's
	 * message codes. MESSAGE_EXCEPTION is used both as the arg1 of an error message and as the
	 * general-error dialog kind.
	 */
	public static final int SHOW_DIALOG 					= 100;
	public static final int GET_FORUM_DISCUSS_TOPIC_LIST 	= 2000;
	public static final int SHOW_FORUM_DISCUSS_TOPIC_LIST 	= 2500;
	public static final int MESSAGE_EXCEPTION 				= -1;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int START_ACTIVITY_TOPIC_INFO 		= 10;
	
	ListView listView;
	ProgressBar progressBar_list;
	View linearLayout_empty;
	
	public float startTime;
	
	DiscussTopicData mDiscussTopicData = null;
	/**
	 * Written by the worker thread after parsing; the list is also sent as the message obj, and
	 * the UI reads it from there.
	 */
	ArrayList<DiscussTopicData> mDiscussTopicData_list = null;
	
	/**
	 * Holds the request parameters read by the fetch and the topicId and replyId values written on
	 * a row tap.
	 */
	SharedPreferences mSharedPreferences;
	/**
	 * One builder serves both error dialogs; each SHOW_DIALOG overwrites its title, message and
	 * button before create().
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(D) Log.w(TAG, "onCreate");
		setContentView(R.layout.activity_ict_forum_discuss_topic_list);
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so Back or an outside touch cannot close the error dialog; only its
		// button can.
		mAlertDialogBuilder.setCancelable(false);	
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		progressBar_list = (ProgressBar)findViewById(R.id.progressBar_list);
		// Tints the spinner's indeterminate drawable with the given opaque ARGB colour, using
		// MULTIPLY.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);
		linearLayout_empty = findViewById(R.id.linearLayout_empty);	
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(D) Log.w(TAG, "onStart");
	}

    @Override
    protected void onResume() {
        super.onResume();
        if(D) Log.w(TAG, "onResume");
        // Refetching here reloads the list every time the screen comes back to the front,
        // including after the add-topic screen closes.
        mHandler.sendEmptyMessage(GET_FORUM_DISCUSS_TOPIC_LIST);
    }

	@Override
	protected void onPause() {
		if(D) Log.w(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		if(D) Log.w(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(D) Log.w(TAG, "onDestroy");
	    super.onDestroy();
	}
	   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mMenuInflater = getSupportMenuInflater();
		mMenuInflater.inflate(R.menu.ict_teacher_forum_discuss_topic_list_action_provider, menu);
		return true;
    }
       
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(D) Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle()); 
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;	
			case R.id.menu_item_ict_menu: {
				// Any earlier "dialog" fragment is removed first so two menu dialogs never stack,
				// and the transaction goes on the back stack so Back pops it.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				new ICT_Menu_Fragment_Dialog_3().show(ft, "dialog");
				break;
			}
			case R.id.menu_item_ict_discuss_topic_add: {
				Intent intent = new Intent(this, ICT_Teacher_Forum_Discuss_Topic_Add_Activity.class);
				startActivity(intent);
				break;
			}
			default: {
				// Ids not handled here go to the superclass, and its return value is passed on.
				result = super.onOptionsItemSelected(item);
				break;
			}
        }
		return result;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(D) Log.w(TAG, "position = " + position);
		if(D) Log.w(TAG, "view.getTag() = " + view.getTag());
		// Rows whose view has no tag are ignored. The tag's string form is split on commas, so a
		// tag of "12,3" stores topicId "12" and replyId "3".
		if (view.getTag() != null) {
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			String[] string = view.getTag().toString().split(",");
			if(D) Log.w(TAG, "topicId = " + string[0]);
			if(D) Log.w(TAG, "replyId = " + string[1]);
			edit.putString("topicId", string[0]);
			edit.putString("replyId", string[1]);
			// commit writes synchronously, so both values are stored before startActivityForResult
			// runs.
			edit.commit();
			Intent intent = new Intent(this, ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class);
			startActivityForResult(intent, START_ACTIVITY_TOPIC_INFO);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
			case START_ACTIVITY_TOPIC_INFO: {
				// Only RESULT_OK triggers a refresh; other result codes and other request codes
				// fall through to super unchanged.
				if (resultCode == RESULT_OK) {
					//從討論主題資料頁回來則更新討論主題列表
					mHandler.sendEmptyMessage(GET_FORUM_DISCUSS_TOPIC_LIST);
				}
				break;
			}
			default: {
				break;
			}
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    Handler mHandler = new Handler() {
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
	
				case SHOW_DIALOG: {
					// No dialog is shown once the activity is finishing, because showing a dialog
					// on a finishing activity's window can fail.
					if (!isFinishing()) {
						int arg1 = inputMessage.arg1;
						Object obj = inputMessage.obj;
						if(D) Log.w(TAG, "arg1 = " + arg1);
						if(D) Log.w(TAG, "obj = " + obj);
						// Starts as the general-error kind. Only arg1 == MESSAGE_EXCEPTION with a
						// ConnectException or UnknownHostException in obj turns it into -2. For
						// example, an UnknownHostException while offline gives -2 and the network
						// message; any other exception, a non-exception obj, or any other arg1
						// gives the general message.
						int message = MESSAGE_EXCEPTION;
						// 例外訊息
						switch (arg1) {
						case MESSAGE_EXCEPTION:
							if (obj != null && obj instanceof Exception) {
								if (obj instanceof ConnectException || obj instanceof UnknownHostException) {
									// 網路連線例外
									message = -2;
								} else {
									// 一般例外
									message = MESSAGE_EXCEPTION;
								}
							} else {
								// 不曉得的例外
								message = MESSAGE_EXCEPTION;
							}
						default:
							break;
						}

						switch (message) {
						case -2: {
							// 網路連線例外
							mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
							mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
							// The empty listener adds no action; pressing the button just
							// dismisses the dialog.
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									
								}
							});
							mAlertDialog = mAlertDialogBuilder.create();
							mAlertDialog.show();
							break;
						}
						case MESSAGE_EXCEPTION: {
							// 一般例外
							mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
							mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									
								}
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
				case GET_FORUM_DISCUSS_TOPIC_LIST: {
					// The list stays hidden behind the spinner until SHOW_FORUM_DISCUSS_TOPIC_LIST
					// swaps them back.
					listView.setVisibility(View.INVISIBLE);
					progressBar_list.setVisibility(View.VISIBLE);
					// The request runs on a new thread because Android disallows network calls on
					// the main thread. Each GET message starts its own thread, so two quick
					// triggers make two requests.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(D) Log.w(TAG, "GET_FORUM_DISCUSS_TOPIC_LIST");
							HttpURLConnection conn = null;
							try {
								// The POST always goes to Constants.HOST; the service operation is
								// chosen by the SOAPAction header and the GetTopicList element in
								// the body.
								URL url = new URL(Constants.HOST);
								if(D) Log.w(TAG, "HOST = " + Constants.HOST);
								if(D) Log.w(TAG, "GET_TOPIC_LIST_URL = " + "http://service.campus.example/GetTopicList");
								URLConnection urlConnection = url.openConnection();
								HttpURLConnection connection = (HttpURLConnection) urlConnection;
								// setDoOutput(true) is required before getOutputStream can send
								// the SOAP body; both timeouts come from Constants.
								connection.setDoOutput(true);
								connection.setDoInput(true);
								connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								connection.setReadTimeout(Constants.READ_TIME_OUT);
								connection.setRequestProperty("SOAPAction", "http://service.campus.example/GetTopicList");
								connection.setRequestMethod("POST");
								connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
								StringBuilder xml = new StringBuilder();  
						        xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");  
						        xml.append("<soap12:Body>");  
						        xml.append("<GetTopicList xmlns=\"http://service.campus.example/\">");  	
						        // A missing preference key is sent as an empty element, such as
						        // <courseId></courseId>.
						        xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
						        xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
						        xml.append("<forumId>" + mSharedPreferences.getString("forumId", "") + "</forumId>");
						        xml.append("</GetTopicList>");  
						        xml.append("</soap12:Body>");  
						        xml.append("</soap12:Envelope>");
						        if(D_METHOD) Log.w(TAG, "XML:" + xml);
								OutputStream out = connection.getOutputStream();
								Writer wout = new OutputStreamWriter(out);
								// A failed write is only printed; flush and close still run, and a
								// broken request then surfaces later through getInputStream.
								try {
									wout.write(xml.toString());
								} catch (IOException e) {
									e.printStackTrace();
								}
								wout.flush();
								wout.close();
								// getInputStream completes the exchange, and an HTTP error status
								// makes it throw, which leads to the general-error dialog.
								InputStream in = connection.getInputStream();
								mDiscussTopicData_list = DiscussTopicDataListParser.parse(in);
								Message message = mHandler.obtainMessage(SHOW_FORUM_DISCUSS_TOPIC_LIST, mDiscussTopicData_list);
								mHandler.sendMessage(message);
							} catch (Exception e) {
								if (D_METHOD) Log.e(TAG, e.toString());
								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);
							} finally {
								if (null != conn) {
									conn.disconnect();
								}
							}
						}
					}).start();
					break;
				}
				case SHOW_FORUM_DISCUSS_TOPIC_LIST: {
					// obj is the parsed list posted by the worker thread. A new adapter is built
					// on every refresh, replacing the old one.
					ArrayList<DiscussTopicData> discussTopicData_list = (ArrayList<DiscussTopicData>)inputMessage.obj;
					DiscussTopicDataAdapter discussTopicDataAdapter = new DiscussTopicDataAdapter(ICT_Teacher_Forum_Discuss_Topic_List_Activity.this, R.layout.discuss_topic_data_list_item, discussTopicData_list, linearLayout_empty);
					listView.setAdapter(discussTopicDataAdapter);
					// linearLayout_empty is passed to the adapter and is also set as the empty
					// view, so an empty reply shows it in place of rows.
					listView.setEmptyView(linearLayout_empty);
					listView.setVisibility(View.VISIBLE);
					progressBar_list.setVisibility(View.INVISIBLE);
					break;
				}
			}
			// Each message, handled or not, is also passed on to the base Handler.
			super.handleMessage(inputMessage);
		}
	};
}
