/*
 * Shows a forum discussion topic to a teacher and lets them post a reply to it through a SOAP web
 * service, with one optional attached file. Every step runs through the single mHandler, keyed by
 * msg.what. Network calls run on new worker threads and report back by posting messages. Dialogs
 * and view updates happen in the handler on the main thread. Request fields come from shared
 * preferences, and after a reply is posted its new id is written back there before an optional
 * UploadTask sends the picked file. Picked files and camera shots arrive in onActivityResult and
 * are kept in uploads.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.UUID;

import tw.com.talnomex.mlearn.model.AddDiscussReplyResult;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.model.GetTopicInfoResult;
import tw.com.talnomex.mlearn.utils.Constants;
import tw.com.talnomex.mlearn.utils.DownloadTask;
import tw.com.talnomex.mlearn.utils.UploadTask;
import tw.com.talnomex.mlearn.xml.parse.AddDiscussReplyResultParser;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListParser;
import tw.com.talnomex.mlearn.xml.parse.GetTopicInfoResultParser;

/**
 * Acts as the click listener for the two attachment buttons and for the attachment TextViews that
 * are added to the layout at run time.
 */
public class ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity extends SherlockFragmentActivity implements View.OnClickListener {

	public static final String TAG = "ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity";

	/**
	 * D_METHOD gates step and lifecycle logging. D_STATE also wraps the code that picks which
	 * dialog SHOW_DIALOG shows (see the handler).
	 */
	public static final boolean D = true;
	public static final boolean D_METHOD = true && D;
	public static final boolean D_STATE = true && D;

	/**
	 * msg.what value that asks the handler for an alert. The kind of alert travels in arg1 as one
	 * of the MESSAGE_* codes below, and msg.obj may carry an Exception or an
	 * AddDiscussReplyResult.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_CONFIRM = 2;
	public static final int MESSAGE_SEND_SUCCESS = 3;
	public static final int MESSAGE_SEND_FAIL = 4;

	/**
	 * msg.what codes for the load and send steps. Each fetch step posts the next code when it
	 * finishes: GET_TOPIC_INFO leads to SHOW_TOPIC_INFO, which leads to
	 * GET_TOPIC_INFO_ATTACHMENT_LIST. ADD_REPLY either shows the outcome or leads to
	 * ADD_REPLY_UPLOAD.
	 */
	public static final int GET_TOPIC_INFO = 1000;
	public static final int SHOW_TOPIC_INFO = 1500;
	public static final int ADD_REPLY = 2700;
	public static final int GET_TOPIC_INFO_ATTACHMENT_LIST = 1600;
	public static final int SHOW_TOPIC_INFO_ATTACHMENT_LIST = 1700;
	public static final int ADD_REPLY_UPLOAD = 2800;

	SharedPreferences mSharedPreferences;

	/**
	 * Written by the GET_TOPIC_INFO thread before it posts SHOW_TOPIC_INFO. SHOW_TOPIC_INFO reads
	 * this field rather than msg.obj.
	 */
	GetTopicInfoResult mGetTopicInfoResult = null;
	TextView textView_caption;
	TextView textView_poster;
	TextView textView_content;
	LinearLayout linearLayout_file;
	TextView textView_account;
	EditText editText_subject;
	EditText editText_content;
	Button button_attachment;
	Button button_attachment_del;
	TextView textView_fileName;

	public float startTime;
	AlertDialog mAlertDialog = null;
	AlertDialog.Builder mAlertDialogBuilder = null;

	/**
	 * Last send result handed to SHOW_DIALOG with MESSAGE_SEND_SUCCESS. Its result flag is false
	 * for an accepted reply and true for a rejected one, the same convention that sendMessage and
	 * sendFailMessage use.
	 */
	AddDiscussReplyResult addDiscussReplyResult;

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper. The cases here
	 * may therefore touch views and show dialogs, while the network cases only start worker
	 * threads and return.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int viewFlag = 0;
			int arg1 = 0;
			switch (msg.what) {
			case SHOW_DIALOG:
				// Skips the dialog once the activity is finishing, so no dialog is attached to a
				// window that is going away.
				if (isFinishing() == false) {
					if (D_STATE) {
						arg1 = msg.arg1;
						Object obj = msg.obj;
						Log.w(TAG, "arg1 = " + arg1);
						Log.w(TAG, "obj = " + obj);

						// Maps arg1 to the dialog to show, defaulting to the generic error dialog.
						// A ConnectException or UnknownHostException in obj becomes -2, the
						// network-error dialog; for example, an offline device posts
						// UnknownHostException and gets the network message. The mapping sits
						// inside the D_STATE check, so if that flag were false viewFlag would stay
						// 0 and no case below would match.
						viewFlag = MESSAGE_EXCEPTION;
						switch (arg1) {
						case MESSAGE_EXCEPTION:
							if (obj != null) {
								if (obj instanceof Exception) {
									if ((obj instanceof ConnectException) || (obj instanceof UnknownHostException)) {
										// network error
										viewFlag = -2;
									}
								}
							} else {
								viewFlag = MESSAGE_EXCEPTION;
							}
							break;
						case MESSAGE_NOT_INPUT:
							viewFlag = MESSAGE_NOT_INPUT;
							break;
						case MESSAGE_CONFIRM:
							viewFlag = MESSAGE_CONFIRM;
							break;
						case MESSAGE_SEND_SUCCESS:
							// Keeps the posted result so the dialog below can choose its text from
							// it.
							if (obj instanceof AddDiscussReplyResult) {
								addDiscussReplyResult = (AddDiscussReplyResult) obj;
							}
							viewFlag = MESSAGE_SEND_SUCCESS;
							break;
						case MESSAGE_SEND_FAIL:
							viewFlag = MESSAGE_SEND_FAIL;
							break;
						default:
							break;
						}
					}
					// All dialogs reuse the one non-cancelable builder from onCreate. Each case
					// therefore sets the title, message and positive button again, and the user
					// must press a button to close the dialog.
					switch (viewFlag) {
					case -2:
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
					case MESSAGE_EXCEPTION:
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
					case MESSAGE_NOT_INPUT:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_not_input_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case MESSAGE_CONFIRM:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_topic_send_confirm_message));
						// The send starts only from this confirm button, by posting ADD_REPLY back
						// to this handler.
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								mHandler.sendEmptyMessage(ADD_REPLY);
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
					case MESSAGE_SEND_SUCCESS:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
						// A false result means the reply was accepted. The button then opens the
						// topic info screen with CLEAR_TOP, which closes the activities above an
						// existing instance of that screen in the task.
						if (addDiscussReplyResult.result == false) {
							mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_forum_discuss_topic_reply_add_success));
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.this, ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
						} else {
							mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_forum_discuss_topic_reply_add_fail));
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
						}
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case MESSAGE_SEND_FAIL:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_forum_discuss_topic_reply_add_fail));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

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
			case GET_TOPIC_INFO:
				// Fetches the topic on a worker thread, because network I/O may not run on the
				// main thread. Results and errors come back only as mHandler messages.
				Thread getTopicInfoThread = new Thread(new Runnable() {

					@Override
					public void run() {
						if (D_METHOD) {
							Log.w(TAG, "GET_TOPIC_INFO");
						}
						boolean isLoader = false;
						String HOST = "";
						// Value for the SOAPAction header. The POST itself goes to Constants.HOST.
						final String GET_TOPIC_INFO_URL = "http://ws.school.example/GetTopicInfo";
						HOST = Constants.HOST;
						Log.w(TAG, "HOST = " + HOST);
						Log.w(TAG, "GET_TOPIC_INFO_URL = " + GET_TOPIC_INFO_URL);
						HttpURLConnection conn = null;
						try {
							URL uri = new URL(HOST);
							conn = (HttpURLConnection) uri.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", GET_TOPIC_INFO_URL);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							// Builds the SOAP 1.2 envelope by concatenating strings. The ticket,
							// account, topic and reply ids are inserted from preferences as
							// stored, and a missing key gives an empty element.
							StringBuilder sb = new StringBuilder();
							sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							sb.append("<soap12:Body>");
							sb.append("<GetTopicInfo xmlns=\"http://ws.school.example/\">");
							sb.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							sb.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							sb.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
							sb.append("<replyId>" + mSharedPreferences.getString("replyId", "") + "</replyId>");
							sb.append("<isTea>" + true + "</isTea>");
							sb.append("</GetTopicInfo>");
							sb.append("</soap12:Body>");
							sb.append("</soap12:Envelope>");
							// The body must be written and the writer closed before
							// getInputStream, which completes the request and waits for the reply.
							// The writer uses the platform default charset.
							OutputStream os = conn.getOutputStream();
							OutputStreamWriter osw = new OutputStreamWriter(os);
							try {
								osw.write(sb.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							osw.flush();
							osw.close();
							InputStream is = conn.getInputStream();
							mGetTopicInfoResult = GetTopicInfoResultParser.parse(is);
							Message msg = mHandler.obtainMessage(SHOW_TOPIC_INFO, mGetTopicInfoResult);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (isLoader) {
								conn.disconnect();
							}
						}
					}
				});
				getTopicInfoThread.start();
				break;
			case SHOW_TOPIC_INFO:
				// Fills the header from the fetched topic and pre-fills the reply subject as Re:
				// plus the caption, so a caption of Exam week gives Re:Exam week. The content is
				// rendered as HTML, and null content is shown as empty.
				Log.w(TAG, "mGetTopicInfoResult.caption = " + mGetTopicInfoResult.caption);
				textView_caption.setText(mGetTopicInfoResult.caption);
				editText_subject.setText("Re:" + mGetTopicInfoResult.caption);
				textView_poster.setText(mGetTopicInfoResult.postDate + " by " + mGetTopicInfoResult.poster);
				if (mGetTopicInfoResult.content == null) {
					textView_content.setText("");
				} else {
					@SuppressWarnings("deprecation")
					Spanned sp = Html.fromHtml(mGetTopicInfoResult.content);
					textView_content.setText(sp);
				}
				// The attachment list is requested only after the topic is shown, so the two
				// requests run in sequence rather than at the same time.
				mHandler.sendEmptyMessage(GET_TOPIC_INFO_ATTACHMENT_LIST);
				break;
			case GET_TOPIC_INFO_ATTACHMENT_LIST:
				Thread getAttachFileListThread = new Thread(new Runnable() {

					@Override
					public void run() {
						if (D_METHOD) {
							Log.w(TAG, "GET_TOPIC_INFO_ATTACHMENT_LIST");
						}
						boolean isLoader = false;
						String HOST = "";
						final String GET_ATTACH_FILE_LIST_URL = "http://ws.school.example/GetAttachFileList";
						HOST = Constants.HOST;
						Log.w(TAG, "HOST = " + HOST);
						Log.w(TAG, "GET_ATTACH_FILE_LIST_URL = " + GET_ATTACH_FILE_LIST_URL);
						HttpURLConnection conn = null;
						try {
							URL uri = new URL(HOST);
							conn = (HttpURLConnection) uri.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", GET_ATTACH_FILE_LIST_URL);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							StringBuilder sb = new StringBuilder();
							sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							sb.append("<soap12:Body>");
							sb.append("<GetAttachFileList xmlns=\"http://ws.school.example/\">");
							sb.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							sb.append("<resId>" + mSharedPreferences.getString("topicId", "") + "</resId>");
							sb.append("<metaType>" + "30" + "</metaType>");
							sb.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							sb.append("</GetAttachFileList>");
							sb.append("</soap12:Body>");
							sb.append("</soap12:Envelope>");
							OutputStream os = conn.getOutputStream();
							OutputStreamWriter osw = new OutputStreamWriter(os);
							try {
								osw.write(sb.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							osw.flush();
							osw.close();
							InputStream is = conn.getInputStream();
							// Numbers the attachments from 1 in list order, so the second entry is
							// labelled with 2 before its display name. The real file name goes
							// into the tag, and onClick passes it to DownloadTask when the entry
							// is tapped.
							int id = 1;
							for (final AttachFileInfoData attachFileInfoData : AttachFileInfoDataListParser.parse(is)) {
								final TextView textView = new TextView(ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.this);
								Log.w(TAG, "attachFileInfoData.displayFileName = " + attachFileInfoData.displayFileName);
								textView.setText("附件" + (id++) + ":" + attachFileInfoData.displayFileName);
								textView.setTag(attachFileInfoData.realityFileName);
								textView.setTextColor(Color.BLUE);
								textView.setOnClickListener(ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.this);
								// Each TextView is built on the worker thread, but adding it to
								// the layout is posted to the main thread because only that thread
								// may change the view hierarchy.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										linearLayout_file.addView(textView);
									}
								});
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (isLoader) {
								conn.disconnect();
							}
						}
					}
				});
				getAttachFileListThread.start();
				break;
			case ADD_REPLY:
				// Reads the texts on the main thread before the worker starts and hands them over
				// as final locals, so the thread never touches the EditTexts.
				final String subject = editText_subject.getEditableText().toString().trim();
				final String contentString = editText_content.getEditableText().toString().trim();
				Thread addReplyThread = new Thread(new Runnable() {

					@Override
					public void run() {
						if (D_METHOD) {
							Log.w(TAG, "ADD_REPLY");
						}
						boolean isLoader = false;
						String HOST = "";
						final String ADD_DISCUSS_REPLY_URL = "http://ws.school.example/AddDiscussReply";
						HOST = Constants.HOST;
						Log.w(TAG, "HOST = " + HOST);
						Log.w(TAG, "ADD_DISCUSS_REPLY_URL = " + ADD_DISCUSS_REPLY_URL);
						HttpURLConnection conn = null;
						try {
							// A fresh random id names the new reply. The same value is stored
							// below as referenceSourceId, so code that reads that preference later
							// sees this reply's id.
							String uuid = UUID.randomUUID().toString();
							URL uri = new URL(HOST);
							conn = (HttpURLConnection) uri.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", ADD_DISCUSS_REPLY_URL);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							StringBuilder sb = new StringBuilder();
							sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							sb.append("<soap12:Body>");
							sb.append("<AddDiscussReply xmlns=\"http://ws.school.example/\">");
							sb.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							sb.append("<newTopicReplyId>" + uuid + "</newTopicReplyId>");// 唯一值
							sb.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
							sb.append("<replyId>" + mSharedPreferences.getString("replyId", "") + "</replyId>");
							sb.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							// htmlEncode escapes the user's text for the XML body, so a<b & c
							// becomes a&lt;b &amp; c and markup in a reply cannot break the
							// envelope.
							sb.append("<subject>" + TextUtils.htmlEncode(subject) + "</subject>");
							sb.append("<content>" + TextUtils.htmlEncode(contentString) + "</content>");
							sb.append("<smiley></smiley>");
							sb.append("</AddDiscussReply>");
							sb.append("</soap12:Body>");
							sb.append("</soap12:Envelope>");
							OutputStream os = conn.getOutputStream();
							OutputStreamWriter osw = new OutputStreamWriter(os);
							try {
								osw.write(sb.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							osw.flush();
							osw.close();
							InputStream is = conn.getInputStream();
							AddDiscussReplyResult addDiscussReplyResult = AddDiscussReplyResultParser.parse(is);
							Log.w(TAG, "addDiscussReplyResult = " + addDiscussReplyResult.result);
							// These preferences are committed before the upload decision, so they
							// are already in place when ADD_REPLY_UPLOAD starts UploadTask.
							SharedPreferences.Editor edit = mSharedPreferences.edit();
							edit.putString("referenceSourceId", uuid);
							edit.putString("mediaType", "31");
							edit.putString("uploaderId", mSharedPreferences.getString("accountId", ""));
							edit.commit();
							// The outcome dialog shows at once when no file is picked or when
							// result is true. Only a false result with a file in uploads goes on
							// to the upload step. That step is posted through the handler so that
							// the UploadTask is created and executed on the main thread.
							if (uploads == null || addDiscussReplyResult.result) {
								Message msg = mHandler.obtainMessage(SHOW_DIALOG);
								msg.arg1 = MESSAGE_SEND_SUCCESS;
								msg.obj = addDiscussReplyResult;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(ADD_REPLY_UPLOAD);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (isLoader) {
								conn.disconnect();
							}
						}
					}
				});
				addReplyThread.start();
				break;
			case ADD_REPLY_UPLOAD:
				// Starts the upload for the single Uri string held in uploads.
				mUploadTask = new UploadTask(ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.this);
				mUploadTask.execute(uploads);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Restores the planned camera path first, because the activity may be recreated while the
	 * camera app is open. It then sets up preferences, the non-cancelable dialog builder, the
	 * action bar and the views, and finally posts GET_TOPIC_INFO to start loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (D_METHOD) {
			Log.w(TAG, "onCreate");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ict_discuss_topic_reply_add);
		if (savedInstanceState != null) {
			mCameraFilePath = savedInstanceState.getString("mCameraFilePath");
		}
		// All requests read their ticket, account, topic, reply and course ids from this
		// preference file. Any key that is missing is sent as an empty string.
		mSharedPreferences = getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		mAlertDialogBuilder.setCancelable(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		textView_caption = (TextView) findViewById(R.id.textView_caption);
		textView_poster = (TextView) findViewById(R.id.textView_poster);
		Log.w(TAG, "name = " + mSharedPreferences.getString("name", ""));
		textView_content = (TextView) findViewById(R.id.textView_content);
		linearLayout_file = (LinearLayout) findViewById(R.id.linearLayout_file);
		textView_account = (TextView) findViewById(R.id.textView_account);
		textView_account.setText(mSharedPreferences.getString("name", ""));
		editText_subject = (EditText) findViewById(R.id.editText_subject);
		editText_content = (EditText) findViewById(R.id.editText_content);
		button_attachment = (Button) findViewById(R.id.button_attachment);
		button_attachment.setOnClickListener(this);
		button_attachment_del = (Button) findViewById(R.id.button_attachment_del);
		button_attachment_del.setOnClickListener(this);
		textView_fileName = (TextView) findViewById(R.id.textView_fileName);
		mHandler.sendEmptyMessage(GET_TOPIC_INFO);
	}

	@Override
	protected void onStart() {
		if (D_METHOD) {
			Log.w(TAG, "onStart");
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (D_METHOD) {
			Log.w(TAG, "onResume");
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (D_METHOD) {
			Log.w(TAG, "onPause");
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (D_METHOD) {
			Log.w(TAG, "onStop");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (D_METHOD) {
			Log.w(TAG, "onDestroy");
		}
		super.onDestroy();
	}

	/**
	 * Keeps the planned camera file path across recreation, because onActivityResult needs it when
	 * the camera returns no Intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCameraFilePath", mCameraFilePath);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ict_teacher_forum_discuss_topic_reply_add_action_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle());
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		case R.id.menu_item_ict_send:
			String subject = editText_subject.getEditableText().toString().trim();
			String content = editText_content.getEditableText().toString().trim();
			String fileName = textView_fileName.toString();
			// Both fields must be non-blank after trimming. If either is blank the not-input
			// dialog shows; otherwise a confirm dialog shows, and its OK button starts the send.
			if (("".equals(subject)) || ("".equals(content))) {
				Message msg = mHandler.obtainMessage(SHOW_DIALOG);
				msg.arg1 = MESSAGE_NOT_INPUT;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage(SHOW_DIALOG);
				msg.arg1 = MESSAGE_CONFIRM;
				mHandler.sendMessage(msg);
			}
			result = true;
			break;
		case R.id.menu_item_ict_menu:
			// Removes any fragment already tagged dialog and adds the transaction to the back
			// stack. At most one menu dialog is shown, and Back closes it.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			ICT_Menu_Fragment_Dialog_3 ict_teacher_menu_fragment_dialog_3 = new ICT_Menu_Fragment_Dialog_3();
			ict_teacher_menu_fragment_dialog_3.show(ft, "dialog");
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Button is checked before TextView because Button extends TextView. Reversing the order
		// would send the attachment buttons into the download branch.
		if (((v instanceof Button))) {
			switch (v.getId()) {
			case R.id.button_attachment:
				startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
				break;
			case R.id.button_attachment_del:
				// Clearing uploads makes the next ADD_REPLY skip the upload step.
				textView_fileName.setText("");
				button_attachment_del.setVisibility(View.GONE);
				uploads = null;
				break;
			}
		} else if (((v instanceof TextView))) {
			TextView textView = (TextView) v;
			Log.w(TAG, "textView.getText()" + textView.getText());
			Log.w(TAG, "textView.getTag()" + textView.getTag());
			// The tag holds the attachment's real file name, set when the list was built.
			String url = (String) textView.getTag();
			downloadTask = new DownloadTask(ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.this);
			downloadTask.execute(url);
		}
	}

	/**
	 * Request code for the chooser started from the attachment button.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	String mCameraFilePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.w(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
		// Handles three outcomes. A chooser app returns its Uri in the Intent. The camera writes
		// to EXTRA_OUTPUT and returns RESULT_OK with no Intent, so the file at mCameraFilePath is
		// used if it exists. Anything else, including cancel, leaves result null and clears
		// uploads.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			Uri result = null;
			if (intent != null && resultCode == RESULT_OK) {
				result = intent.getData();
			}
			if (result == null && intent == null && resultCode == RESULT_OK) {
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// Broadcast to the media scanner that we have a new photo
					// so it will be added into the gallery for the user.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			// Only one file is kept: a new pick replaces uploads with a one-element array holding
			// the Uri string, and the label shows just the file name taken from getPath.
			if (result != null) {
				uploads = new String[1];
				uploads[0] = result.toString();
				Log.w(TAG, "result.toString() = " + result.toString());
				textView_fileName.setText(getPath(ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.this, result));
				button_attachment_del.setVisibility(View.VISIBLE);
			} else {
				uploads = null;
			}
		}
	}

	/**
	 * Each call also runs createCameraIntent, which sets a new mCameraFilePath. The chooser lists
	 * the camera as an extra entry next to any app that can return an openable item of any MIME
	 * type.
	 */
	private Intent createDefaultOpenableIntent() {
		// Create and return a chooser with the default OPENABLE
		// actions including the camera.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		return chooser;
	}

	/**
	 * Creates the browser-photos folder under DCIM if needed. It sets mCameraFilePath to a new
	 * file named by the current time in milliseconds plus .jpg. The camera writes to that path,
	 * and onActivityResult later reads the same field.
	 */
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
		cameraDataDir.mkdirs();
		mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	private Intent createCamcorderIntent() {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	}

	private Intent createSoundRecorderIntent() {
		return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
	}

	/**
	 * Posts the outcome dialog with a result of false, which SHOW_DIALOG reads as an accepted
	 * reply. It only posts a handler message, so it can be called from any thread.
	 */
	public void sendMessage() {
		Log.w(TAG, "sendMessage");
		AddDiscussReplyResult addDiscussReplyResult = new AddDiscussReplyResult();
		addDiscussReplyResult.result = false;
		Message msg = mHandler.obtainMessage(SHOW_DIALOG);
		msg.arg1 = MESSAGE_SEND_SUCCESS;
		msg.obj = addDiscussReplyResult;
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts the failure dialog. The MESSAGE_SEND_FAIL case shows its fixed failure text and does
	 * not read the result object attached here.
	 */
	public void sendFailMessage() {
		Log.w(TAG, "sendFailMessage");
		AddDiscussReplyResult addDiscussReplyResult = new AddDiscussReplyResult();
		addDiscussReplyResult.result = true;
		Message msg = mHandler.obtainMessage(SHOW_DIALOG);
		msg.arg1 = MESSAGE_SEND_FAIL;
		msg.obj = addDiscussReplyResult;
		mHandler.sendMessage(msg);
	}

	/**
	 * uploads is null when no file is attached, or else holds one Uri string. onActivityResult and
	 * the attachment delete button set it, and ADD_REPLY and ADD_REPLY_UPLOAD read it.
	 */
	String[] uploads;
	UploadTask mUploadTask;
	DownloadTask downloadTask;

	/**
	 * Returns only a file name for display. For content Uris it takes the text after the last
	 * slash of the provider's DATA column. It falls back to the Uri path when that column is
	 * empty, the cursor has no row, or the query throws. File Uris use their path directly, and
	 * other schemes give an empty string. For example, /sdcard/DCIM/a.jpg gives a.jpg. A path
	 * without a slash is returned whole, because lastIndexOf gives -1 and start becomes 0.
	 */
	public static String getPath(Context context, Uri uri) {
		String path = "";
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					String file_name = cursor.getString(column_index);
					Log.w(TAG, "file_name = " + file_name);
					if ((file_name == null) || ("".equals(file_name))) {
						String filePath = uri.getPath();
						int start = filePath.lastIndexOf("/") + 1;
						int end = filePath.length();
						path = filePath.substring(start, end);
					} else {
						String filePath = file_name;
						int start = filePath.lastIndexOf("/") + 1;
						int end = filePath.length();
						path = filePath.substring(start, end);
					}
				} else {
					String filePath = uri.getPath();
					int start = filePath.lastIndexOf("/") + 1;
					int end = filePath.length();
					path = filePath.substring(start, end);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception = " + e.toString());
				String filePath = uri.getPath();
				int start = filePath.lastIndexOf("/") + 1;
				int end = filePath.length();
				path = filePath.substring(start, end);
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			String filePath = uri.getPath();
			int start = filePath.lastIndexOf("/") + 1;
			int end = filePath.length();
			path = filePath.substring(start, end);
		}
		return path;
	}

	public String getRealPathFromURI(Uri contentUri) {
		String contentUri_String = contentUri.toString();
		if (!contentUri_String.contains("content://")) {
			return contentUri.getLastPathSegment();
		}
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = null;
		// managedQuery was deprecated in API level 11
		if (Build.VERSION.SDK_INT >= 11) {
			CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
			cursor = loader.loadInBackground();
		} else {
			cursor = managedQuery(contentUri, proj, null, null, null);
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		String filePath = cursor.getString(column_index);
		int start = filePath.lastIndexOf("/") + 1;
		int end = filePath.length();
		filePath = filePath.substring(start, end);
		return filePath;
	}
}
