/*
 * Shows one forum discussion topic to a teacher: its text, its attachments and its replies with
 * their own attachments. Loading is a chain of handler messages. Each network step runs on a new
 * thread, posts a SOAP 1.2 request to one service endpoint, then sends the next message back to
 * the main thread: topic info, then topic attachments, then the reply list, then per-reply
 * attachments and the list adapter. Every request id is read from the shared preferences file
 * rather than from the intent. Deleting a topic or reply goes through a confirmation dialog built
 * in the SHOW_DIALOG branch. Tapping an attachment starts a download that onDestroy cancels.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * Handles both the action bar and the clicks on its own buttons and attachment labels. Loading
 * needs no caller input beyond the values already stored in shared preferences.
 */
public class ICT_Teacher_Forum_Discuss_Topic_Info_Activity extends SherlockFragmentActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Debug flags; every log call below checks D together with one of the other two, so setting D
	 * to false silences all of them.
	 */
	public static final String TAG = "ICT_Teacher_Forum_Discuss_Topic_Info_Activity";
	public static final boolean D_STATE = true;
	public static final boolean D = true;
	public static final boolean D_METHOD = true;

	/**
	 * SHOW_DIALOG is the what code; the other three values travel in arg1 and pick which dialog is
	 * built.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int MESSAGE_DEL_TOPIC_CONFIRM = 1;
	public static final int MESSAGE_DEL_REPLY_CONFIRM = 2;

	/**
	 * Each GET or DEL code starts a worker thread, and each SHOW code updates views on the main
	 * thread with what that worker fetched.
	 */
	public static final int GET_TOPIC_INFO = 1000;
	public static final int SHOW_TOPIC_INFO = 1500;

	public static final int GET_TOPIC_INFO_ATTACHMENT_LIST = 1600;
	public static final int SHOW_TOPIC_INFO_ATTACHMENT_LIST = 1700;
	
	public static final int DEL_TOPIC_INFO = 1800;

	public static final int GET_REPLY_LIST = 2000;
	public static final int SHOW_REPLY_LIST = 2500;
	
	public static final int DEL_REPLY = 2700;

	/**
	 * Holds the topic header view plus one row per reply once SHOW_REPLY_LIST sets the adapter.
	 */
	ListView listView;
	
	/**
	 * Container inside the topic header that receives one clickable TextView per topic attachment.
	 */
	LinearLayout linearLayout_file;

	/**
	 * Inflated once in onCreate and added as the list header once, in SHOW_TOPIC_INFO.
	 */
	View linearLayout_topic_info;
	/**
	 * Passed to the reply adapter; also used when the reply list comes back empty.
	 */
	View linearLayout_empty;

	ProgressBar progressBar_list;
	
	/**
	 * Only the most recently started download is held here, so onDestroy cancels only that one.
	 */
	DownloadTask downloadTask;
	
	public float startTime;

	/**
	 * One builder is reused for every dialog, so each dialog case sets its title, message and
	 * positive button again before create().
	 */
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;
	SharedPreferences mSharedPreferences;

	/**
	 * Written by the GET_TOPIC_INFO worker thread and read on the main thread in SHOW_TOPIC_INFO.
	 */
	GetTopicInfoResult mGetTopicInfoResult = null;
	DiscussReplyData mDiscussReplyData = null;
	
	/**
	 * Set by the GET_REPLY_LIST worker; SHOW_REPLY_LIST reads the same list from the message
	 * object instead.
	 */
	ArrayList<DiscussReplyData> mDiscussReplyData_list = null;

	/**
	 * Sets up the views and starts the loading chain; nothing is fetched until GET_TOPIC_INFO is
	 * handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D && D_STATE) {
			Log.w(TAG, "onCreate");
		}
		// Don't sleep
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_ict_discuss_topic_list);

		// All request values come from this private file: loginTicket, accountId, topicId,
		// replyId, courseId and del_replyId. A missing key is sent as an empty string.
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Dialogs cannot be dismissed by back or an outside tap; the user must press a button.
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
		// Tints the spinner drawable with a fixed colour using multiply blending.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);
		
		// Inflated with no parent so it stays detached until addHeaderView attaches it to the
		// list.
		linearLayout_topic_info = getLayoutInflater().inflate(R.layout.discuss_topic_info_data, null);
		linearLayout_file = (LinearLayout) linearLayout_topic_info.findViewById(R.id.linearLayout_file);
		
		linearLayout_empty = getLayoutInflater().inflate(R.layout.discuss_reply_data_list_item_empty, null);
		
		// Runs through the handler so the first request starts after onCreate returns, on the main
		// looper.
		mHandler.sendEmptyMessage(GET_TOPIC_INFO);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Worker threads send messages to it to get back onto the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds and shows one alert dialog, chosen by arg1, unless the activity is already
			// finishing.
			case SHOW_DIALOG:
				if (!ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this.isFinishing()) {
					int arg1 = msg.arg1;
					Object m_object = msg.obj;
					int mFlag = MESSAGE_EXCEPTION;
					if (D && D_METHOD) {
						Log.w(TAG, "arg1 = " + arg1);
						Log.w(TAG, "obj = " + m_object);
					}

					// Turns arg1 and obj into a dialog kind. Any arg1 other than the three known
					// values leaves mFlag at MESSAGE_EXCEPTION.
					switch (arg1) {
					case MESSAGE_DEL_TOPIC_CONFIRM:
						mFlag = MESSAGE_DEL_TOPIC_CONFIRM;
						break;
					case MESSAGE_DEL_REPLY_CONFIRM:
						mFlag = MESSAGE_DEL_REPLY_CONFIRM;
						break;
					// A ConnectException or UnknownHostException in obj selects the network
					// message (-2). Other exceptions, non-exceptions or a null obj select the
					// generic error message. Example: a timeout exception gives the generic
					// dialog, and an unresolvable host gives the network dialog.
					case MESSAGE_EXCEPTION:
						if (m_object == null) {
							mFlag = MESSAGE_EXCEPTION;
						} else {
							if (m_object instanceof Exception) {
								if (m_object instanceof ConnectException || m_object instanceof UnknownHostException) {
									mFlag = -2;
								} else {
									mFlag = MESSAGE_EXCEPTION;
								}
							} else {
								mFlag = MESSAGE_EXCEPTION;
							}
						}
						break;
					}

					switch (mFlag) {
					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
						// The positive button has no action; pressing it only dismisses the
						// dialog.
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
						// Confirming sends DEL_TOPIC_INFO, which deletes the topic stored under
						// topicId.
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mHandler.sendEmptyMessage(DEL_TOPIC_INFO);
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
					case MESSAGE_DEL_REPLY_CONFIRM:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_reply_del_confirm_message));
						// Confirming sends DEL_REPLY; the reply id was already saved under
						// del_replyId by onClick before this dialog was requested.
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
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
					case -2:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder
								.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					}
					// Leaves the outer switch and reaches super.handleMessage; the finishing
					// branch below returns before it.
					break;
				} else {
					return;
				}
			// Shows the spinner for the whole chain. It is hidden only at the end of
			// SHOW_REPLY_LIST, so a failure at any earlier step leaves it visible.
			case GET_TOPIC_INFO:
				progressBar_list.setVisibility(View.VISIBLE);
				
				final Thread GetTopicInfo = new Thread(new Runnable() {
					@Override
					public void run() {
						if (D && D_METHOD) {
							Log.w(TAG, "GET_TOPIC_INFO");
						}
						HttpURLConnection conn = null;
						try {
							String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
							URL u = new URL(HOST);
							if (D && D_METHOD) {
								Log.w(TAG, "HOST = " + HOST);
								Log.w(TAG, "GET_TOPIC_INFO_URL = "
										+ "http://mservice.lms.example/GetTopicInfo");
							}
							// Every request in this class uses the same setup: POST, a SOAPAction
							// header naming the operation, a SOAP 1.2 content type, and connect
							// and read timeouts from Constants.
							URLConnection uc = u.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction", "http://mservice.lms.example/GetTopicInfo");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							// The envelope is assembled by concatenating preference values
							// directly into the element text.
							StringBuilder xml = new StringBuilder();
							xml.append(
									"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetTopicInfo xmlns=\"http://mservice.lms.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							xml.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
							xml.append("<replyId>" + mSharedPreferences.getString("replyId", "") + "</replyId>");
							// isTea is always sent as the literal true.
							xml.append("<isTea>" + true + "</isTea>");
							xml.append("</GetTopicInfo>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							if (D && D_METHOD) {
								// The non-greedy pattern replaces only the ticket value in the
								// log, leaving the rest of the envelope readable.
								Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
							}
							OutputStream out = connection.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							// A write failure is only printed here. The flush and close that
							// follow can still throw, which reaches the outer catch.
							try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							// Getting the input stream completes the request. A status of 400 or
							// above makes HttpURLConnection throw here, so the outer catch shows
							// the error dialog.
							InputStream in = connection.getInputStream();
							mGetTopicInfoResult = GetTopicInfoResultParser.parse(in);
							
							// The result also rides in obj, but SHOW_TOPIC_INFO reads the field
							// instead.
							Message message = mHandler.obtainMessage(SHOW_TOPIC_INFO, mGetTopicInfoResult);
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
						return;
					}
				});
				GetTopicInfo.start();
				break;
			// Fills the detached header view from the fetched topic and then continues the chain
			// with the attachment request.
			case SHOW_TOPIC_INFO:
				if (D && D_METHOD) {
					Log.w(TAG, "mGetTopicInfoResult.caption = " + mGetTopicInfoResult.caption);
				}
				TextView textView_caption = (TextView) linearLayout_topic_info.findViewById(R.id.textView_caption);
				textView_caption.setText(mGetTopicInfoResult.caption);

				TextView textView_poster = (TextView) linearLayout_topic_info.findViewById(R.id.textView_poster);
				// Example: postDate "2020/1/2" and poster "Lin" give "2020/1/2 by Lin".
				textView_poster.setText(mGetTopicInfoResult.postDate + " by " + mGetTopicInfoResult.poster);
			
				TextView textView_content = (TextView) linearLayout_topic_info.findViewById(R.id.textView_content);
				if(mGetTopicInfoResult.content == null) {
					textView_content.setText("");
				} else {
					// Newlines become <br/> before HTML parsing because Html.fromHtml treats raw
					// newlines as plain whitespace. A null content shows an empty text instead of
					// failing.
					textView_content.setText(Html.fromHtml(mGetTopicInfoResult.content.replaceAll("\n", "<br/>")));	
				}
				
				Button button_reply = (Button) linearLayout_topic_info.findViewById(R.id.button_reply);
				button_reply.setOnClickListener(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this);
				// INVISIBLE rather than GONE keeps the button's space in the header layout when
				// replying is closed.
				if (mGetTopicInfoResult.inProcess) {
					button_reply.setVisibility(View.VISIBLE);
				} else {
					button_reply.setVisibility(View.INVISIBLE);
				}
				
				Button button_topic_delete = (Button) linearLayout_topic_info.findViewById(R.id.button_topic_delete);
				button_topic_delete.setOnClickListener(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this);
				
				// The header is added before SHOW_REPLY_LIST calls setAdapter; older platform
				// versions reject addHeaderView after an adapter is set.
				listView.addHeaderView(linearLayout_topic_info);
				
				mHandler.sendEmptyMessage(GET_TOPIC_INFO_ATTACHMENT_LIST);
				break;
			// Fetches the topic's attachments using topicId as resId with metaType 30, then adds
			// one link per file to the header.
			case GET_TOPIC_INFO_ATTACHMENT_LIST:
				
				final Thread GetAttachFileList = new Thread(new Runnable() {
					@Override
					public void run() {
						if (D && D_METHOD) {
							Log.w(TAG, "GET_TOPIC_INFO_ATTACHMENT_LIST");
						}
						HttpURLConnection conn = null;
						try {
							String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
							URL u = new URL(HOST);
							if (D && D_METHOD) {
								Log.w(TAG, "HOST = " + HOST);
								Log.w(TAG, "GET_ATTACH_FILE_LIST_URL = "
										+ "http://mservice.lms.example/GetAttachFileList");
							}
							URLConnection uc = u.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction", "http://mservice.lms.example/GetAttachFileList");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append(
									"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAttachFileList xmlns=\"http://mservice.lms.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<resId>" + mSharedPreferences.getString("topicId", "") + "</resId>");
							xml.append("<metaType>30</metaType>");
							xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("</GetAttachFileList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							if (D && D_METHOD) {
								Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
							}
							OutputStream out = connection.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							InputStream in = connection.getInputStream();
							
							final ArrayList<AttachFileInfoData> mAttachFileInfoData_list = AttachFileInfoDataListParser.parse(in);
							
							// View changes must happen on the main thread, so the parsed list is
							// handed to runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Topic attachment numbers start at 1 and are separate from
									// the reply attachment numbers.
									int i = 1;
									for (AttachFileInfoData attachFileInfoData : mAttachFileInfoData_list) {
										TextView textView_file = new TextView(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this);
										if (D && D_METHOD) {
											Log.w(TAG, "attachFileInfoData.displayFileName = "
													+ attachFileInfoData.displayFileName);
										}
										// Label is a fixed prefix, the running number, a colon and
										// the display name. Example: files a.doc and b.pdf become
										// prefix1:a.doc and prefix2:b.pdf.
										textView_file.setText(new StringBuilder("附件").append(i++).append(":")
												.append(attachFileInfoData.displayFileName).toString());
										// The tag holds realityFileName, which onClick passes to
										// DownloadTask as the download location.
										textView_file.setTag(attachFileInfoData.realityFileName);
										textView_file.setTextColor(Color.BLUE);
										textView_file.setOnClickListener(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this);

										linearLayout_file.addView(textView_file);
									}
								}
							});

							// Sent only after parsing succeeds. Both the label runnable and this
							// message land on the main queue, with the runnable queued first.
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
						return;
					}
				});
				GetAttachFileList.start();
				break;
			// Deletes the topic named by topicId. On success this activity closes; on failure the
			// error dialog appears.
			case DEL_TOPIC_INFO:

				final Thread DeleteDiscussTopic = new Thread(new Runnable() {
					@Override
					public void run() {
						if (D && D_METHOD) {
							Log.w(TAG, "DEL_TOPIC_INFO");
						}
						HttpURLConnection conn = null;
						try {
							String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
							URL u = new URL(HOST);
							if (D && D_METHOD) {
								Log.w(TAG, "HOST = " + HOST);
								Log.w(TAG, "DELETE_DISCUSS_TOPIC_URL = "
										+ "http://mservice.lms.example/DeleteDiscussTopic");
							}
							URLConnection uc = u.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction",
									"http://mservice.lms.example/DeleteDiscussTopic");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append(
									"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<DeleteDiscussTopic xmlns=\"http://mservice.lms.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
							xml.append("</DeleteDiscussTopic>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							if (D && D_METHOD) {
								Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
							}
							OutputStream out = connection.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							// Reads the reply until end of stream or the first empty line. The
							// text is collected but not inspected, so success means only that no
							// exception occurred.
							InputStream in = connection.getInputStream();
							BufferedReader buf = new BufferedReader(new InputStreamReader(in, "UTF-8"));
							StringBuilder str = new StringBuilder();
							String line = "";
							while ((line = buf.readLine()) != null && line.length() != 0) {
								str.append(line);
							}

							// RESULT_OK lets any activity that started this one for a result learn
							// that the topic was deleted.
							setResult(RESULT_OK);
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
						return;
					}
				});
				DeleteDiscussTopic.start();
				break;
			// Requests the topic's replies with the same account, topic, reply and isTea values as
			// GetTopicInfo.
			case GET_REPLY_LIST:
				
				final Thread GetReplyList = new Thread(new Runnable() {
					@Override
					public void run() {
						if (D && D_METHOD) {
							Log.w(TAG, "GET_REPLY_LIST");
						}
						HttpURLConnection conn = null;
						try {
							String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
							URL u = new URL(HOST);
							if (D && D_METHOD) {
								Log.w(TAG, "HOST = " + HOST);
								Log.w(TAG, "GET_FORUM_LIST_URL = "
										+ "http://mservice.lms.example/GetForumList");
							}
							URLConnection uc = u.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction",
									"http://mservice.lms.example/GetForumList");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append(
									"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetReplyList xmlns=\"http://mservice.lms.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							xml.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
							xml.append("<replyId>" + mSharedPreferences.getString("replyId", "") + "</replyId>");
							xml.append("<isTea>" + true + "</isTea>");
							xml.append("</GetReplyList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							if (D && D_METHOD) {
								Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
							}
							OutputStream out = connection.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							InputStream in = connection.getInputStream();
							// Parsed on the worker thread; the same list is sent as obj to
							// SHOW_REPLY_LIST.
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
						return;
					}
				});
				GetReplyList.start();
				break;
			// Fetches each reply's attachments on one worker thread, then builds the reply adapter
			// on the main thread.
			case SHOW_REPLY_LIST:
				
				// The object sent by GET_REPLY_LIST; the cast is unchecked.
				final ArrayList<DiscussReplyData> discussReplyData_list = (ArrayList<DiscussReplyData>) msg.obj;
				
				// Maps replyId to its attachment list. It is filled on the worker thread and read
				// by the adapter only after the loop ends.
				final HashMap<String, ArrayList<AttachFileInfoData>> discussReplyData_attach_list = new HashMap<String, ArrayList<AttachFileInfoData>>();
				
				// Requests run one after another, so n replies mean n sequential round trips
				// before anything is shown.
				final Thread GetAttachFileList_discussReply = new Thread(new Runnable() {
					@Override
					public void run() {
						if (D && D_METHOD) {
							Log.w(TAG, "SHOW_REPLY_LIST");
						}
						// attachment numbering continues across all replies
						int i = 1;
						for(DiscussReplyData discussReplyData : discussReplyData_list) {
							HttpURLConnection conn = null;
							try {
								String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
								URL u = new URL(HOST);
								if (D && D_METHOD) {
									Log.w(TAG, "HOST = " + HOST);
									Log.w(TAG, "GET_ATTACH_FILE_LIST_URL = "
											+ "http://mservice.lms.example/GetAttachFileList");
								}
								URLConnection uc = u.openConnection();
								HttpURLConnection connection = (HttpURLConnection) uc;
								connection.setDoOutput(true);
								connection.setDoInput(true);
								connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								connection.setReadTimeout(Constants.READ_TIME_OUT);
								connection.setRequestProperty("SOAPAction", "http://mservice.lms.example/GetAttachFileList");
								connection.setRequestMethod("POST");
								connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

								StringBuilder xml = new StringBuilder();
								xml.append(
										"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<GetAttachFileList xmlns=\"http://mservice.lms.example/\">");
								xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
								// Each reply is queried with its own replyId as resId and metaType
								// 31.
								xml.append("<resId>" + discussReplyData.replyId + "</resId>");
								xml.append("<metaType>31</metaType>");
								xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
								xml.append("</GetAttachFileList>");
								xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");
								if (D && D_METHOD) {
									Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
								}
								OutputStream out = connection.getOutputStream();
								Writer wout = new OutputStreamWriter(out);
								try {
									wout.write(xml.toString());
								} catch (IOException e) {
									e.printStackTrace();
								}
								wout.flush();
								wout.close();

								InputStream in = connection.getInputStream();
								
								ArrayList<AttachFileInfoData> mAttachFileInfoData_list = AttachFileInfoDataListParser.parse(in);
								
								// Display names are rewritten in place with the shared counter.
								// Example: reply A with two files gets 1 and 2, and reply B with
								// one file gets 3.
								for (AttachFileInfoData attachFileInfoData : mAttachFileInfoData_list) {
									attachFileInfoData.displayFileName = new StringBuilder("附件").append(i++).append(":")
											.append(attachFileInfoData.displayFileName).toString();
								}
								
								// A repeated replyId overwrites the earlier entry in the map.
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
						// Runs once after every reply has been tried, so the list appears only
						// when all attachment requests are done.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DiscussReplyDataAdapter discussReplyDataAdapter = new DiscussReplyDataAdapter(
										ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this,
										R.layout.discuss_reply_data_list_item, discussReplyData_list, linearLayout_empty, discussReplyData_attach_list, ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this, true, "");

								// With no replies, a single null entry is added so the list still
								// has one row, and the divider is removed.
								if(discussReplyDataAdapter.isEmpty()) {
									discussReplyDataAdapter.add(null);
									listView.setDivider(null);
								}
								listView.setAdapter(discussReplyDataAdapter);
								
								// Ends the loading chain started by GET_TOPIC_INFO.
								progressBar_list.setVisibility(View.INVISIBLE);
							}
						});
						return;
					}
				});
				GetAttachFileList_discussReply.start();
				break;
			// Deletes the reply whose id onClick saved under del_replyId, then reloads this
			// screen.
			case DEL_REPLY:

				final Thread DeleteDiscussReply = new Thread(new Runnable() {
					@Override
					public void run() {
						if (D && D_METHOD) {
							Log.w(TAG, "DEL_REPLY");
						}
						HttpURLConnection conn = null;
						try {
							String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
							URL u = new URL(HOST);
							if (D && D_METHOD) {
								Log.w(TAG, "HOST = " + HOST);
								Log.w(TAG, "DELETE_DISCUSS_REPLY_URL = "
										+ "http://mservice.lms.example/DeleteDiscussReply");
							}
							URLConnection uc = u.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction",
									"http://mservice.lms.example/DeleteDiscussReply");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append(
									"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<DeleteDiscussReply xmlns=\"http://mservice.lms.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<replyId>" + mSharedPreferences.getString("del_replyId", "") + "</replyId>");
							xml.append("</DeleteDiscussReply>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							if (D && D_METHOD) {
								Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
							}
							OutputStream out = connection.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							InputStream in = connection.getInputStream();
							// As in DEL_TOPIC_INFO, the response text is read but not checked.
							BufferedReader buf = new BufferedReader(new InputStreamReader(in, "UTF-8"));
							StringBuilder str = new StringBuilder();
							String line = "";
							while ((line = buf.readLine()) != null && line.length() != 0) {
								str.append(line);
							}
							
							// With CLEAR_TOP and no SINGLE_TOP, a standard-mode instance on the
							// stack is finished and recreated. onCreate then runs again and
							// reloads the topic and replies.
							Intent intent = new Intent(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this,
									ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class);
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
						return;
					}
				});
				DeleteDiscussReply.start();
				break;
			}
			// Reached after every branch except SHOW_DIALOG on a finishing activity, which returns
			// earlier.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		if (D && D_STATE) {
			Log.w(TAG, "onStart");
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D && D_STATE) {
			Log.w(TAG, "onResume");
		}
		
	}

	@Override
	protected void onPause() {
		if (D && D_STATE) {
			Log.w(TAG, "onPause");
		}
		super.onPause();
		
	}

	@Override
	protected void onStop() {
		if (D && D_STATE) {
			Log.w(TAG, "onStop");
		}
		super.onStop();
	
	}

	/**
	 * Cancels the last started download so it does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		if (D && D_STATE) {
			Log.w(TAG, "onDestroy");
		}
		super.onDestroy();
		
		if(downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ict_teacher_forum_list_action_provider, menu);
		return true;
	}

	/**
	 * Home closes the screen, the menu item opens the ICT menu dialog, and the add item opens the
	 * new-topic screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (D && D_METHOD) {
			Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle());
		}

		FragmentTransaction ft;
		Fragment prev;

		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			return true;
		}
		case R.id.menu_item_ict_menu: {
			// Any dialog fragment already tagged "dialog" is removed in the same transaction, so
			// only one is shown. The back-stack entry lets Back dismiss it.
			ft = getSupportFragmentManager().beginTransaction();
			prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			ICT_Menu_Fragment_Dialog_3 dialog_3 = new ICT_Menu_Fragment_Dialog_3();
			dialog_3.show(ft, "dialog");
			return true;
		}
		case R.id.menu_item_ict_discuss_topic_add: {
			Intent intent = new Intent(this, ICT_Teacher_Forum_Discuss_Topic_Add_Activity.class);
			startActivity(intent);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Routes clicks from the header buttons, the adapter's reply buttons and the attachment
	 * labels.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		
		// Button is a subclass of TextView, so buttons must be checked first or they would fall
		// into the download branch.
		if(v instanceof Button) {
			switch (v.getId()) {
			case R.id.button_reply_delete:
				// commit() writes synchronously, so the id is stored before the confirm dialog can
				// send DEL_REPLY.
				edit.putString("del_replyId", v.getTag().toString());
				edit.commit();
				
				Message message = mHandler.obtainMessage(SHOW_DIALOG);
				message.arg1 = MESSAGE_DEL_REPLY_CONFIRM;
				message.obj = null;
				mHandler.sendMessage(message);
				break;
			case R.id.button_reply:
				Intent intent = new Intent(this, ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.class);
				startActivity(intent);
				break;
			// Only asks for confirmation; the delete runs when the dialog's positive button sends
			// DEL_TOPIC_INFO.
			case R.id.button_topic_delete:
				message = mHandler.obtainMessage(SHOW_DIALOG);
				message.arg1 = MESSAGE_DEL_TOPIC_CONFIRM;
				message.obj = null;
				mHandler.sendMessage(message);
				break;
			}
		} else if(v instanceof TextView) {
			TextView textView = (TextView) v;
			if(D && D_METHOD) {
				Log.w(TAG, "textView.getText()"+ textView.getText());
				Log.w(TAG, "textView.getTag()"+ textView.getTag());
			}
			
			String url = (String) textView.getTag();
			// A new task replaces the field on every tap, so earlier downloads keep running but
			// only this one is cancelled in onDestroy.
			downloadTask = new DownloadTask(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.this);
            downloadTask.execute(url);
		}
	}
}
