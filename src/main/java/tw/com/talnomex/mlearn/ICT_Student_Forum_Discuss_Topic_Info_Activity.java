/*
 * Shows one forum discussion topic with its attachments and its replies, and lets the user start a
 * reply, delete a reply after confirming, or download an attachment. All work runs through one
 * Handler. onCreate posts GET_TOPIC_INFO, and each loading step runs a SOAP 1.2 POST on a
 * background thread, then posts the next step. The order is topic info, then topic attachments,
 * then the reply list, then one attachment request per reply, and only then is the list adapter
 * set. Every request field comes from the "iNCTU" shared preferences. Any failure comes back as a
 * SHOW_DIALOG message, which picks an alert from the exception type.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.talnomex.mlearn.adapter.DiscussReplyDataAdapter;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.model.DiscussReplyData;
import tw.com.talnomex.mlearn.model.GetTopicInfoResult;
import tw.com.talnomex.mlearn.utils.DownloadTask;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListParser;
import tw.com.talnomex.mlearn.xml.parse.DiscussReplyDataListParser;
import tw.com.talnomex.mlearn.xml.parse.GetTopicInfoResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Listens to its own clicks. It is passed as the click listener to the header buttons, to each
 * attachment TextView and to the reply adapter, so onClick receives clicks from all of them.
 */
public class ICT_Student_Forum_Discuss_Topic_Info_Activity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG = "ICT_Student_Forum_Discuss_Topic_Info_Activity";

	// Debugging
	public static final boolean D = true;
	/**
	 * D_METHOD gates method-entry logging and D_STATE gates the handler's argument logging. Both
	 * follow D, which also gates the URL logging inside each request thread. Some Log calls are
	 * not gated at all.
	 */
	public static final boolean D_METHOD = D;
	public static final boolean D_STATE = D;

	/**
	 * Message code for showing an alert. arg1 carries MESSAGE_EXCEPTION, MESSAGE_DEL_TOPIC_CONFIRM
	 * or MESSAGE_DEL_REPLY_CONFIRM, and obj carries the exception, if any. The arg1 values are
	 * compared only inside the SHOW_DIALOG case, so they may overlap the other message codes.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int MESSAGE_DEL_TOPIC_CONFIRM = 1;
	public static final int MESSAGE_DEL_REPLY_CONFIRM = 2;
	/**
	 * No message is ever sent with this code. The handler picks it internally when the exception
	 * in obj is a ConnectException or an UnknownHostException.
	 */
	private static final int DIALOG_CONNECT_EXCEPTION = -2;

	/**
	 * Source of the login ticket, account, topic, reply and course ids used in every request. It
	 * also carries del_replyId from onClick to the DEL_REPLY request.
	 */
	SharedPreferences mSharedPreferences;
	/**
	 * One builder is shared by all four alert kinds, so each case must set the title, the message
	 * and the buttons again before create().
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	ListView listView;
	
	/**
	 * Made visible when GET_TOPIC_INFO starts, and hidden only after the reply adapter has been
	 * set.
	 */
	ProgressBar progressBar_list;

	/**
	 * Header view inflated once in onCreate and filled by SHOW_TOPIC_INFO. linearLayout_file
	 * inside it receives one clickable TextView per topic attachment.
	 */
	View linearLayout_topic_info;
	LinearLayout linearLayout_file;
	/**
	 * Handed to the reply adapter together with the reply list. When the list is empty, a single
	 * null row is added.
	 */
	View linearLayout_empty;

	public float startTime;

	/**
	 * GET_* and SHOW_* codes work in pairs. The GET case does network work on a new thread, and
	 * the SHOW case updates views on the main thread.
	 */
	public static final int GET_TOPIC_INFO = 1000;
	public static final int SHOW_TOPIC_INFO = 1500;
	/**
	 * Written by the GET_TOPIC_INFO thread and read by SHOW_TOPIC_INFO. The message also carries
	 * it as obj, but the handler reads this field.
	 */
	GetTopicInfoResult mGetTopicInfoResult = null;

	public static final int GET_TOPIC_INFO_ATTACHMENT_LIST = 1600;
	public static final int SHOW_TOPIC_INFO_ATTACHMENT_LIST = 1700;

	public static final int DEL_TOPIC_INFO = 1800;

	public static final int GET_REPLY_LIST = 2000;
	public static final int SHOW_REPLY_LIST = 2500;
	DiscussReplyData mDiscussReplyData = null;
	/**
	 * Set by the GET_REPLY_LIST thread. SHOW_REPLY_LIST reads the same list from msg.obj rather
	 * than from this field.
	 */
	ArrayList<DiscussReplyData> mDiscussReplyData_list = null;

	public static final int DEL_REPLY = 2700;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (D_METHOD)
			Log.w(TAG, "onCreate");

		// Keeps the screen awake while this window is showing, so the chained downloads are not
		// interrupted by the screen timing out.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_ict_discuss_topic_list);

		// for Preference
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

		// initialize dialog builder
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Applies to every dialog built later, so each alert can only be closed through one of its
		// buttons.
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
		// Tints the indeterminate spinner by multiplying its drawable with an opaque colour.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xff59af20, android.graphics.PorterDuff.Mode.MULTIPLY);
		
		// Inflated with a null parent. The header gets its layout params only when addHeaderView
		// attaches it to the list.
		linearLayout_topic_info = getLayoutInflater().inflate(R.layout.discuss_topic_info_data, null);
		linearLayout_file = (LinearLayout) linearLayout_topic_info.findViewById(R.id.linearLayout_file);		
		linearLayout_empty =getLayoutInflater().inflate(R.layout.discuss_reply_data_list_item_empty, null);

		// Queued rather than run directly, so the first request starts after onCreate returns and
		// the layout is in place.
		mHandler.sendEmptyMessage(GET_TOPIC_INFO);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.w(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.w(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		Log.w(TAG, "onPause");

		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.w(TAG, "onStop");

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.w(TAG, "onDestroy");

		super.onDestroy();

		// Cancels an attachment download that is still running, with interruption allowed, and
		// drops the reference.
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.ict_student_forum_list_action_provider, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle());

		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar home button just closes this screen and returns to whatever started
			// it.
			finish();

			break;

		case R.id.menu_item_ict_menu: {
			// Removes any fragment already shown under the "dialog" tag before showing a new menu
			// dialog, so repeated taps leave only one on screen.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}

			// Putting the transaction on the back stack lets Back dismiss the menu dialog by
			// popping it.
			ft.addToBackStack(null);

			DialogFragment newFragment = new ICT_Menu_Fragment_Dialog_3();
			newFragment.show(ft, "dialog");
		}

			break;

		default:
			// Items not handled here go to the superclass, and its return value becomes the
			// result.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Row clicks are ignored. Replies react only through the buttons that send their clicks to
	 * onClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Dispatches by view type. The Button check must come first, because Button is a subclass of
	 * TextView and would otherwise be treated as an attachment link.
	 */
	@Override
	public void onClick(View v) {

		// An editor is obtained on every click, but it is committed only in the reply-delete case.
		SharedPreferences.Editor edit = mSharedPreferences.edit();

		if (v instanceof Button) {

			switch (v.getId()) {
			// Only asks for confirmation here. DEL_TOPIC_INFO is sent only from the dialog's
			// positive button.
			case R.id.button_topic_delete:

				Message message = mHandler.obtainMessage(SHOW_DIALOG);
				message.arg1 = MESSAGE_DEL_TOPIC_CONFIRM;
				message.obj = null;
				mHandler.sendMessage(message);

				break;
				
			case R.id.button_reply:
				
				// The reply screen is started without extras or a request code, so nothing comes
				// back to this activity.
				Intent intent = new Intent(this, ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.class);
				startActivity(intent);
				
				break;
				
			case R.id.button_reply_delete:

				// Reads the reply id from the clicked button's tag. commit() writes synchronously,
				// so the value is stored before the confirm dialog can trigger DEL_REPLY, which
				// reads it back from preferences.
				edit.putString("del_replyId", v.getTag().toString());
				edit.commit();
				
				Message message2 = mHandler.obtainMessage(SHOW_DIALOG);
				message2.arg1 = MESSAGE_DEL_REPLY_CONFIRM;
				message2.obj = null;
				mHandler.sendMessage(message2);

				break;
			}
		} else if (v instanceof TextView) {
			TextView textView = (TextView) v;

			Log.w(TAG, "textView.getText()" + textView.getText());
			Log.w(TAG, "textView.getTag()" + textView.getTag());

			// Any other TextView is an attachment link whose tag holds the real file name set when
			// the links were built. The task is kept in a field so onDestroy can cancel it, and a
			// new click replaces the reference.
			String url = (String) textView.getTag();
			downloadTask = new DownloadTask(ICT_Student_Forum_Discuss_Topic_Info_Activity.this);
			downloadTask.execute(url);
		}

	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread. The request threads report back only by sending messages to it.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(final Message msg) {

			switch (msg.what) {

			case SHOW_DIALOG:

				// Skips the alert while the activity is finishing, because a late error message
				// would otherwise try to show a dialog on a window that is going away.
				if (isFinishing())
					return;

				int what;

				int msg_arg1 = msg.arg1;
				Object msg_obj = msg.obj;

				if (D_STATE) {
					Log.w(TAG, "arg1 = " + msg_arg1);
					Log.w(TAG, "obj = " + msg_obj);
				}

				// Maps arg1 to the kind of alert. For example, an UnknownHostException in obj
				// becomes DIALOG_CONNECT_EXCEPTION and shows the network message. A read timeout
				// is neither a ConnectException nor an UnknownHostException, so it stays
				// MESSAGE_EXCEPTION and shows the generic text. An unknown arg1 also falls back to
				// the generic text.
				switch (msg_arg1) {
				case MESSAGE_EXCEPTION:

					what = MESSAGE_EXCEPTION;

					if (msg_obj == null) {
						what = MESSAGE_EXCEPTION;
					} else if (!(msg_obj instanceof Exception)) {
						what = MESSAGE_EXCEPTION;
					} else if ((msg_obj instanceof ConnectException) || (msg_obj instanceof UnknownHostException)) {
						what = DIALOG_CONNECT_EXCEPTION;
					}

					break;

				case MESSAGE_DEL_TOPIC_CONFIRM:

					what = MESSAGE_DEL_TOPIC_CONFIRM;

					break;

				case MESSAGE_DEL_REPLY_CONFIRM:

					what = MESSAGE_DEL_REPLY_CONFIRM;

					break;


				default:

					what = MESSAGE_EXCEPTION;

					break;

				}

				switch (what) {
				case MESSAGE_EXCEPTION:

					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));

					// The positive button does nothing beyond closing the alert, because the
					// builder made it non-cancelable.
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();

					break;

				case DIALOG_CONNECT_EXCEPTION:

					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));

					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();

					break;

				case MESSAGE_DEL_TOPIC_CONFIRM:

					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_topic_del_confirm_message));

					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// The topic is deleted only after the user confirms.
							mHandler.sendEmptyMessage(DEL_TOPIC_INFO);

						}
					});

					// The negative button just closes the dialog, and nothing is sent.
					mAlertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();

					break;

				case MESSAGE_DEL_REPLY_CONFIRM:

					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_reply_del_confirm_message));

					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// DEL_REPLY takes the reply id from del_replyId, which onClick stored
							// before this dialog was shown.
							mHandler.sendEmptyMessage(DEL_REPLY);

						}
					});

					mAlertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();

					break;

				}

				break;

			case GET_TOPIC_INFO:

				// The progress bar stays up across all the chained loading steps.
				progressBar_list.setVisibility(View.VISIBLE);
				
				// Network I/O must stay off the main thread, so each request gets its own thread.
				// The result returns through mHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {

						if (D_METHOD)
							Log.w(TAG, "GET_TOPIC_INFO");

						final String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
						final String GET_TOPIC_INFO_URL = "http://service.campus.example/GetTopicInfo";
						
						if (D) {
							Log.w(TAG, "HOST = " + HOST);
							Log.w(TAG, "GET_TOPIC_INFO_URL = " + GET_TOPIC_INFO_URL);
						}

						HttpURLConnection conn = null;

						try {

							// Every request is a POST to the same service endpoint. Only the
							// SOAPAction header and the body element choose the operation.
							URL url = new URL(HOST);

							URLConnection uc = url.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;

							connection.setDoOutput(true);
							connection.setDoInput(true);
							// The connect and read timeouts come from Constants. Exceeding either
							// one throws into the catch block below.
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);

							connection.setRequestProperty("SOAPAction", GET_TOPIC_INFO_URL);
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							// Builds the SOAP 1.2 envelope by appending strings. A preference key
							// that is not set produces an empty element, not a missing one.
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetTopicInfo xmlns=\"http://service.campus.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							xml.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
							xml.append("<replyId>" + mSharedPreferences.getString("replyId", "") + "</replyId>");
							xml.append("<isTea>true</isTea>");
							xml.append("</GetTopicInfo>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = connection.getOutputStream();
							Writer writer = new OutputStreamWriter(out);
							try {
								writer.write(xml.toString());

							} catch (IOException e) {

								e.printStackTrace();
							}
							// The request body must be flushed and closed before getInputStream(),
							// which sends the request and waits for the response. An HTTP error
							// status makes getInputStream throw.
							writer.flush();
							writer.close();

							InputStream in = connection.getInputStream();

							// The parsed result is stored in the field, and SHOW_TOPIC_INFO
							// renders it from there.
							mGetTopicInfoResult = GetTopicInfoResultParser.parse(in);

							Message message = mHandler.obtainMessage(SHOW_TOPIC_INFO, mGetTopicInfoResult);
							mHandler.sendMessage(message);

						} catch (Exception e) {
							// Any failure, including one in the parser, ends the chain at this
							// step and becomes a SHOW_DIALOG message carrying the exception.
							Log.e(TAG, e.toString());

							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);

						} finally {

							if (conn != null) {
								conn.disconnect();
							}
						}

					}
				}).start();

				break;

			case SHOW_TOPIC_INFO:

				// Runs on the main thread after the parse has succeeded.
				Log.w(TAG, "mGetTopicInfoResult.caption = " + mGetTopicInfoResult.caption);
				
				TextView textView_caption = (TextView) linearLayout_topic_info.findViewById(R.id.textView_caption);
				textView_caption.setText(mGetTopicInfoResult.caption);
				
				TextView textView_poster = (TextView) linearLayout_topic_info.findViewById(R.id.textView_poster);
				// The second line reads the post date, then " by ", then the poster.
				textView_poster.setText(new StringBuilder(String.valueOf(mGetTopicInfoResult.postDate)).append(" by ").append(mGetTopicInfoResult.poster).toString());
				
				TextView textView_content = (TextView) linearLayout_topic_info.findViewById(R.id.textView_content);
				// A null body is shown as empty text, because Html.fromHtml is not given null.
				if(mGetTopicInfoResult.content == null){
					textView_content.setText("");					
				}else{
					textView_content.setText(Html.fromHtml(mGetTopicInfoResult.content));
				}

				Button button_reply = (Button) linearLayout_topic_info.findViewById(R.id.button_reply);
				button_reply.setOnClickListener(ICT_Student_Forum_Discuss_Topic_Info_Activity.this);
				// The reply button shows only when the topic's inProcess flag is set. INVISIBLE
				// keeps its space in the layout.
				if (mGetTopicInfoResult.inProcess) {
					button_reply.setVisibility(View.VISIBLE);
				} else {
					button_reply.setVisibility(View.INVISIBLE);
				}
				
				Button button_topic_delete = (Button) linearLayout_topic_info.findViewById(R.id.button_topic_delete);
				button_topic_delete.setOnClickListener(ICT_Student_Forum_Discuss_Topic_Info_Activity.this);
				// The topic-delete button is hidden in every case, although it still has a click
				// listener.
				button_topic_delete.setVisibility(View.GONE);

				// The header is added while the list has no adapter yet. The adapter is set later
				// in SHOW_REPLY_LIST, which keeps the order older ListView versions require.
				listView.addHeaderView(linearLayout_topic_info);

				// Topic attachments are fetched only after the header has been filled.
				mHandler.sendEmptyMessage(GET_TOPIC_INFO_ATTACHMENT_LIST);

				break;

			case GET_TOPIC_INFO_ATTACHMENT_LIST:

				new Thread(new Runnable() {

					@Override
					public void run() {

						Log.w(TAG, "GET_TOPIC_INFO_ATTACHMENT_LIST");

						final String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
						final String GET_ATTACH_FILE_LIST_URL = "http://service.campus.example/GetAttachFileList";

						if (D) {
							Log.w(TAG, "HOST = " + HOST);
							Log.w(TAG, "GET_ATTACH_FILE_LIST_URL = " + GET_ATTACH_FILE_LIST_URL);
						}

						HttpURLConnection conn = null;

						try {

							URL url = new URL(HOST);

							URLConnection uc = url.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;

							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);

							connection.setRequestProperty("SOAPAction", GET_ATTACH_FILE_LIST_URL);
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAttachFileList xmlns=\"http://service.campus.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							// The attachment query uses the topic id as resId with metaType 30.
							// The per-reply query uses the reply id with metaType 31.
							xml.append("<resId>" + mSharedPreferences.getString("topicId", "") + "</resId>");
							xml.append("<metaType>30</metaType>");
							xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("</GetAttachFileList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = connection.getOutputStream();
							Writer writer = new OutputStreamWriter(out);
							try {
								writer.write(xml.toString());

							} catch (IOException e) {

								e.printStackTrace();
							}
							writer.flush();
							writer.close();

							InputStream in = connection.getInputStream();

							final ArrayList<AttachFileInfoData> attachFileInfoData_list = AttachFileInfoDataListParser.parse(in);

							// The link views are built on the UI thread, because this code is
							// still on the request thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Topic attachments are numbered from 1. For example, files
									// a.pdf and b.doc become the prefix plus "1:a.pdf" and the
									// prefix plus "2:b.doc".
									int file_count = 1;
									for (AttachFileInfoData attachFileInfoData : attachFileInfoData_list) {

										TextView textView = new TextView(ICT_Student_Forum_Discuss_Topic_Info_Activity.this);

										Log.w(TAG, "attachFileInfoData.displayFileName = " + attachFileInfoData.displayFileName);
								
										textView.setText(new StringBuilder("附件").append(file_count++).append(":").append(attachFileInfoData.displayFileName).toString());
										textView.setTag(attachFileInfoData.realityFileName);
										textView.setTextColor(Color.BLUE);
										textView.setOnClickListener(ICT_Student_Forum_Discuss_Topic_Info_Activity.this);

										linearLayout_file.addView(textView);

									}
								}
							});

							// The reply list is requested only when the topic attachment request
							// succeeded. A failure here ends the chain.
							mHandler.sendEmptyMessage(GET_REPLY_LIST);

						} catch (Exception e) {
							Log.e(TAG, e.toString());

							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);

						} finally {

							if (conn != null) {
								conn.disconnect();
							}
						}

					}
				}).start();

				break;

			case DEL_TOPIC_INFO:

				new Thread(new Runnable() {

					@Override
					public void run() {

						if (D_METHOD)
							Log.w(TAG, "DEL_TOPIC_INFO");

						final String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
						final String DEL_TOPIC_INFO_URL = "http://service.campus.example/DeleteDiscussTopic";

						if (D) {
							Log.w(TAG, "HOST = " + HOST);
							Log.w(TAG, "DELETE_DISCUSS_TOPIC_URL = " + DEL_TOPIC_INFO_URL);
						}

						HttpURLConnection conn = null;

						try {

							URL url = new URL(HOST);

							URLConnection uc = url.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;

							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);

							connection.setRequestProperty("SOAPAction", DEL_TOPIC_INFO_URL);
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<DeleteDiscussTopic xmlns=\"http://service.campus.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
							xml.append("</DeleteDiscussTopic>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = connection.getOutputStream();
							Writer writer = new OutputStreamWriter(out);
							try {
								writer.write(xml.toString());

							} catch (IOException e) {

								e.printStackTrace();
							}
							writer.flush();
							writer.close();

							InputStream in = connection.getInputStream();

							// The response is read until end of stream or the first empty line,
							// but its content is never inspected. Any response that does not make
							// getInputStream throw counts as a successful delete.
							BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
							String line = null;
							StringBuilder stringBuilder = new StringBuilder();

							while ((line = reader.readLine()) != null && (line.length() != 0)) {
								stringBuilder.append(line);
							}

							// Reports RESULT_OK to the caller and closes this screen.
							setResult(Activity.RESULT_OK);
							finish();

						} catch (Exception e) {
							Log.e(TAG, e.toString());

							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);

						} finally {

							if (conn != null) {
								conn.disconnect();
							}
						}

					}
				}).start();

				break;

			case GET_REPLY_LIST:

				new Thread(new Runnable() {

					@Override
					public void run() {

						if (D_METHOD)
							Log.w(TAG, "GET_REPLY_LIST");

						final String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
						final String GET_REPLY_LIST_URL = "http://service.campus.example/GetForumList";

						if (D) {
							Log.w(TAG, "HOST = " + HOST);
							Log.w(TAG, "GET_REPLY_LIST = " + GET_REPLY_LIST_URL);
						}

						HttpURLConnection conn = null;

						try {

							URL url = new URL(HOST);

							URLConnection uc = url.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;

							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);

							connection.setRequestProperty("SOAPAction", GET_REPLY_LIST_URL);
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetReplyList xmlns=\"http://service.campus.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							xml.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
							xml.append("<replyId>" + mSharedPreferences.getString("replyId", "") + "</replyId>");
							xml.append("<isTea>true</isTea>");
							xml.append("</GetReplyList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = connection.getOutputStream();
							Writer writer = new OutputStreamWriter(out);
							try {
								writer.write(xml.toString());

							} catch (IOException e) {

								e.printStackTrace();
							}
							writer.flush();
							writer.close();

							InputStream in = connection.getInputStream();

							// The parsed list is saved in the field and also sent as the message
							// object. SHOW_REPLY_LIST uses the object.
							mDiscussReplyData_list = DiscussReplyDataListParser.parse(in);

							Message message = mHandler.obtainMessage(SHOW_REPLY_LIST, mDiscussReplyData_list);
							mHandler.sendMessage(message);

						} catch (Exception e) {
							Log.e(TAG, e.toString());

							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);

						} finally {

							if (conn != null) {
								conn.disconnect();
							}
						}

					}
				}).start();

				break;

			case SHOW_REPLY_LIST:

				// An unchecked cast of the list that the GET_REPLY_LIST thread attached to the
				// message.
				final ArrayList<DiscussReplyData> discussReplyData_list = (ArrayList<DiscussReplyData>) msg.obj;

				// Maps each replyId to its attachment list. It is filled on the background thread
				// and handed to the adapter only after the loop has finished.
				final HashMap<String, ArrayList<AttachFileInfoData>> discussReplyData_attach_list = new HashMap<String, ArrayList<AttachFileInfoData>>();

				new Thread(new Runnable() {

					@Override
					public void run() {

						Log.w(TAG, "SHOW_REPLY_LIST");

						final String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
						final String GET_ATTACH_FILE_LIST_URL = "http://service.campus.example/GetAttachFileList";

						HttpURLConnection conn = null;

						// attachment numbering runs on across all replies
						int file_count = 1;

						// Sends one request per reply, one after another. For example, three
						// replies mean three requests before anything is shown.
						for (DiscussReplyData discussReplyData : discussReplyData_list) {

							try {

								URL url = new URL(HOST);

								if (D) {
									Log.w(TAG, "HOST = " + HOST);
									Log.w(TAG, "GET_ATTACH_FILE_LIST_URL = " + GET_ATTACH_FILE_LIST_URL);
								}

								URLConnection uc = url.openConnection();
								HttpURLConnection connection = (HttpURLConnection) uc;

								connection.setDoOutput(true);
								connection.setDoInput(true);
								connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								connection.setReadTimeout(Constants.READ_TIME_OUT);

								connection.setRequestProperty("SOAPAction", GET_ATTACH_FILE_LIST_URL);
								connection.setRequestMethod("POST");
								connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<GetAttachFileList xmlns=\"http://service.campus.example/\">");
								xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
								xml.append("<resId>" + discussReplyData.replyId + "</resId>");
								xml.append("<metaType>31</metaType>");
								xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
								xml.append("</GetAttachFileList>");
								xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");

								OutputStream out = connection.getOutputStream();
								Writer writer = new OutputStreamWriter(out);
								try {
									writer.write(xml.toString());

								} catch (IOException e) {

									e.printStackTrace();
								}
								writer.flush();
								writer.close();

								InputStream in = connection.getInputStream();

								ArrayList<AttachFileInfoData> mAttachFileInfoData_list = AttachFileInfoDataListParser.parse(in);

								for (AttachFileInfoData attachFileInfoData : mAttachFileInfoData_list) {

									// Rewrites each display name with a running number shared by
									// all replies. For example, reply A with two files gives 1 and
									// 2, and reply B with one file gives 3. This numbering starts
									// again from 1, separate from the topic's attachments.
									attachFileInfoData.displayFileName = new StringBuilder("附件").append(file_count++).append(":").append(attachFileInfoData.displayFileName).toString();

								}

								// A reply whose request fails gets no entry in the map. It raises
								// an error alert, and the loop goes on with the next reply.
								discussReplyData_attach_list.put(discussReplyData.replyId, mAttachFileInfoData_list);

							} catch (Exception e) {
								Log.e(TAG, e.toString());

								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);

							} finally {

								if (conn != null) {
									conn.disconnect();
								}
							}
						}

						// The adapter is created and set on the UI thread once every reply has
						// been looked up.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DiscussReplyDataAdapter discussReplyDataAdapter = new DiscussReplyDataAdapter(ICT_Student_Forum_Discuss_Topic_Info_Activity.this, R.layout.discuss_reply_data_list_item, discussReplyData_list, linearLayout_empty, discussReplyData_attach_list,ICT_Student_Forum_Discuss_Topic_Info_Activity.this, false,mSharedPreferences.getString("accountId", ""));
								// For an empty reply list, one null row is added and the divider
								// is removed, so the list shows a single row with no separator.
								if (discussReplyDataAdapter.isEmpty()) {

									discussReplyDataAdapter.add(null);

									listView.setDivider(null);

								}

								listView.setAdapter(discussReplyDataAdapter);
								
								// Hiding the progress bar here marks the end of the whole loading
								// chain.
								progressBar_list.setVisibility(View.INVISIBLE);
							}
						});

					}
				}).start();

				break;

			case DEL_REPLY:

				new Thread(new Runnable() {

					@Override
					public void run() {

						if (D_METHOD)
							Log.w(TAG, "DEL_REPLY");

						final String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
						final String DEL_REPLY_URL = "http://service.campus.example/DeleteDiscussReply";

						if (D) {
							Log.w(TAG, "HOST = " + HOST);
							Log.w(TAG, "DELETE_DISCUSS_REPLY_URL = " + DEL_REPLY_URL);
						}

						HttpURLConnection conn = null;

						try {

							URL url = new URL(HOST);

							URLConnection uc = url.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;

							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);

							connection.setRequestProperty("SOAPAction", DEL_REPLY_URL);
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<DeleteDiscussReply xmlns=\"http://service.campus.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							// Uses the id that onClick stored under del_replyId, not the replyId
							// used for loading.
							xml.append("<replyId>" + mSharedPreferences.getString("del_replyId", "") + "</replyId>");
							xml.append("</DeleteDiscussReply>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = connection.getOutputStream();
							Writer writer = new OutputStreamWriter(out);
							try {
								writer.write(xml.toString());

							} catch (IOException e) {

								e.printStackTrace();
							}
							writer.flush();
							writer.close();

							InputStream in = connection.getInputStream();

							BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
							String line = null;
							StringBuilder stringBuilder = new StringBuilder();

							// As with topic delete, the body is read but not checked. Success is
							// judged only by the absence of an exception.
							while ((line = reader.readLine()) != null && (line.length() != 0)) {
								stringBuilder.append(line);
							}

							// reload this screen on top of the existing one
							Intent intent = new Intent(ICT_Student_Forum_Discuss_Topic_Info_Activity.this, ICT_Student_Forum_Discuss_Topic_Info_Activity.class);
							// With the default launch mode, CLEAR_TOP finishes the current
							// instance and creates a new one, whose onCreate runs the whole load
							// chain again without the deleted reply.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(intent);

						} catch (Exception e) {
							Log.e(TAG, e.toString());

							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);

						} finally {

							if (conn != null) {
								conn.disconnect();
							}
						}

					}
				}).start();

				break;				
			
			}

			// Forwards every message to the base Handler after it has been handled.
			super.handleMessage(msg);

		}

	};

	/**
	 * The most recently started attachment download. It is cancelled in onDestroy.
	 */
	DownloadTask downloadTask;

}
