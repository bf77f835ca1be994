/*
 * Lets a student write a reply to a forum discussion topic and attach at most one file. Every step
 * runs through mHandler: GET_TOPIC_INFO fetches the topic over a SOAP POST on a worker thread,
 * SHOW_TOPIC_INFO fills the views and then asks for the attachment list, and each listed
 * attachment becomes a clickable label that starts a DownloadTask. Sending goes from the menu to a
 * confirm dialog, then ADD_REPLY posts the reply on a worker thread, writes upload details to
 * shared preferences, and either shows the result dialog or passes the chosen file to UploadTask
 * through ADD_REPLY_UPLOAD. The account, topic and reply ids come from the "iNCTU" preferences
 * file, and the chosen file lives in uploads between the chooser result and the send.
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
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;

import tw.com.talnomex.mlearn.model.AddDiscussReplyResult;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.model.GetTopicInfoResult;
import tw.com.talnomex.mlearn.utils.DownloadTask;
import tw.com.talnomex.mlearn.utils.UploadTask;
import tw.com.talnomex.mlearn.xml.parse.AddDiscussReplyResultParser;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListParser;
import tw.com.talnomex.mlearn.xml.parse.GetTopicInfoResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Listens for clicks on both the two attachment buttons and the attachment labels added at run
 * time, and tells them apart in onClick.
 */
public class ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity extends SherlockFragmentActivity implements View.OnClickListener{
	public static final String TAG = "ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity";
	public static final boolean D = true;
    public static final boolean D_METHOD = true;
    public static final boolean D_STATE = true;
	
	/**
	 * Codes carried in arg1 of a SHOW_DIALOG message; the handler turns each into a dialog type,
	 * with the extra internal type -2 used only for connection and unknown-host errors.
	 */
	public static final int MESSAGE_EXCEPTION = - 1;
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_CONFIRM = 2;
	public static final int MESSAGE_SEND_SUCCESS = 3;
	public static final int MESSAGE_SEND_FAIL = 4;
	
	/**
	 * Values for Message.what on mHandler, one per step of the load and send flow; the GET and ADD
	 * steps start worker threads and the SHOW steps update the UI on the main thread.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int GET_TOPIC_INFO = 1000;
	public static final int SHOW_TOPIC_INFO = 1500;
	public static final int GET_TOPIC_INFO_ATTACHMENT_LIST = 1600;
	public static final int SHOW_TOPIC_INFO_ATTACHMENT_LIST = 1700;
	public static final int ADD_REPLY = 2700;
	public static final int ADD_REPLY_UPLOAD = 2800;
	
	/**
	 * Request code passed to startActivityForResult for the chooser and checked again in
	 * onActivityResult.
	 */
	public static final int FILECHOOSER_RESULTCODE   = 1;
	

	
	SharedPreferences mSharedPreferences;
	
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	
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
	
	/**
	 * A new UploadTask is built for every ADD_REPLY_UPLOAD message.
	 */
	UploadTask mUploadTask;
	DownloadTask downloadTask;
	
	/**
	 * Written by the GET_TOPIC_INFO worker thread before it posts SHOW_TOPIC_INFO, and read on the
	 * main thread by that message, so the post orders the write before the read.
	 */
	GetTopicInfoResult mGetTopicInfoResult = null;
    /**
     * Set by SHOW_DIALOG when a MESSAGE_SEND_SUCCESS message carries an AddDiscussReplyResult,
     * then read in the same handler call to choose the dialog text.
     */
    AddDiscussReplyResult addDiscussReplyResult;
	
	public float startTime;
	
	/**
	 * Null means no attachment; otherwise it holds one element, the string form of the chosen
	 * file's Uri, and is passed whole to UploadTask.execute.
	 */
	String[] uploads;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate");
        setContentView(R.layout.activity_ict_discuss_topic_reply_add);
        // The camera app can run while this activity is destroyed and rebuilt, so the photo path
        // saved in onSaveInstanceState is restored here for onActivityResult to find the picture.
        if(savedInstanceState != null) {
            mCameraFilePath = savedInstanceState.getString("mCameraFilePath");
        }
        
        mSharedPreferences = getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
        
        // One builder is reused for every dialog this screen shows; setCancelable(false) means a
        // dialog can only be closed with its buttons.
        mAlertDialogBuilder = new AlertDialog.Builder(this);
        mAlertDialogBuilder.setCancelable(false);
        
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(
                R.drawable.header_ict));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        textView_caption = (TextView)findViewById(R.id.textView_caption);
        
        textView_poster = (TextView)findViewById(R.id.textView_poster);
        Log.w(TAG, "name = " + mSharedPreferences.getString("name", ""));
        textView_content = (TextView)findViewById(R.id.textView_content);
        linearLayout_file = (LinearLayout)findViewById(R.id.linearLayout_file);
        
        textView_account = (TextView)findViewById(R.id.textView_account);
        // Shows the logged-in name stored under "name"; an empty string if it was never saved.
        textView_account.setText(mSharedPreferences.getString("name", ""));
        editText_subject = (EditText)findViewById(R.id.editText_subject);
        
        editText_content = (EditText)findViewById(R.id.editText_content);
        button_attachment = (Button)findViewById(R.id.button_attachment);
        button_attachment.setOnClickListener(this);
        button_attachment_del = (Button)findViewById(R.id.button_attachment_del);
        button_attachment_del.setOnClickListener(this);
        textView_fileName = (TextView)findViewById(R.id.textView_fileName);
        
        // Starts the load chain: topic info, then its attachment list.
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
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path across recreation; it may be null if no chooser was opened.
		outState.putString("mCameraFilePath", mCameraFilePath);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ict_teacher_forum_discuss_topic_reply_add_action_provider, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle());
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_ict_send:
			// Both fields are trimmed, so input made only of spaces counts as empty and brings up
			// the not-input dialog; otherwise a confirm dialog appears, and only its OK button
			// starts the send.
			String subject = editText_subject.getEditableText().toString().trim();
			String content = editText_content.getEditableText().toString().trim();
			String filename = textView_fileName.toString();
			
			if("".equals(subject) || "".equals(content)) {
				Message message = mHandler.obtainMessage(SHOW_DIALOG);
				message.arg1 = MESSAGE_NOT_INPUT;
				mHandler.sendMessage(message);
			}
			else {
				Message message = mHandler.obtainMessage(SHOW_DIALOG);
				message.arg1 = MESSAGE_CONFIRM;
				mHandler.sendMessage(message);
			}
			break;
		case R.id.menu_item_ict_menu:
			// Any existing fragment tagged "dialog" is removed in the same transaction, so only
			// one menu dialog is shown at a time.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
	   		 
	 		// Create and show the dialog.
	 		ICT_Menu_Fragment_Dialog_3 newFragment = new ICT_Menu_Fragment_Dialog_3();
	 		newFragment.show(ft, "dialog");
	 		break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onClick(View view) {
		// Button extends TextView, so buttons must be checked first, or a press on an attachment
		// button would fall into the download branch.
		if(view instanceof Button) {
			switch (view.getId()) {
			case R.id.button_attachment:

		        startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
		        
				break;
			case R.id.button_attachment_del:
				// Dropping the attachment clears the label, hides this button and sets uploads to
				// null, so ADD_REPLY then skips the upload step.
				textView_fileName.setText("");
				button_attachment_del.setVisibility(View.GONE);
				uploads = null;
				break;
			default:
				break;
			}
		}
		else if(view instanceof TextView) {
			// Labels built in GET_TOPIC_INFO_ATTACHMENT_LIST carry the server file name as their
			// tag, and that value is handed to DownloadTask.
			TextView textView = (TextView)view;
			Log.w(TAG, "textView.getText()" + textView.getText());
			Log.w(TAG, "textView.getTag()" + textView.getTag());
			String url = (String) textView.getTag();
			downloadTask = new DownloadTask(ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.this);
			downloadTask.execute(url);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if(requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled chooser, or one that returns no data, gives a null Uri.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            
            // A camera capture with EXTRA_OUTPUT returns RESULT_OK with no Intent, so the photo is
            // looked up at mCameraFilePath, and a media scan broadcast is sent so the new image
            // shows up in media queries.
            if(result == null && data == null && resultCode == RESULT_OK) {
            	File cameraFile = new File(mCameraFilePath);
            	if(cameraFile.exists()) {
            		result = Uri.fromFile(cameraFile);
            		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            	}
            }
            // A valid result replaces any earlier choice, because uploads always holds at most one
            // entry; a failed or cancelled pick clears it.
            if(result != null) {
            	uploads = new String[1];
            	uploads[0] = result.toString();
            	Log.w(TAG, "result.toString() = " + result.toString());
            	// getPath gives only the last path segment, used as a display label; the full Uri
            	// string stays in uploads.
            	textView_fileName.setText(getPath(ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.this, result));
            	button_attachment_del.setVisibility(View.VISIBLE);
            }
            else {
            	uploads = null;
            }
        }
    }
	/**
	 * The chooser offers the camera intent as an extra initial choice beside the GET_CONTENT
	 * picker for any openable type. Building it also sets a new mCameraFilePath each time.
	 */
	private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions plus the camera.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * Wraps the given intents as EXTRA_INITIAL_INTENTS on an ACTION_CHOOSER intent titled "File
     * Chooser"; the caller adds the main EXTRA_INTENT.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooser;
    }
    
    
    
    /**
     * Path where the camera was told to write its photo; set by createCameraIntent and saved
     * across recreation.
     */
    String mCameraFilePath;

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        // Photos go under a "browser-photos" folder in the public DCIM directory; mkdirs is a
        // no-op when the folder is already there.
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // The current time in milliseconds makes the file name, for example 1234567890.jpg, so
        // each chooser opening targets a new file.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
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
	 * Built while the activity is constructed on the main thread, so it is bound to the main
	 * looper and every case runs there; network work is pushed onto new threads.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case SHOW_DIALOG:
				
				// A finishing activity can no longer show a dialog, so the message is dropped.
				if(isFinishing()) {
					return;
				}
				int arg1 = message.arg1;
				Object obj = message.obj;
				// Starts at the generic error type; only a ConnectException or
				// UnknownHostException in obj switches it to -2, which shows the network error
				// text.
				int dialog_type = MESSAGE_EXCEPTION;
				
				Log.w(TAG, "arg1 = " + arg1);
				Log.w(TAG, "obj = " + obj);
				switch (arg1) {
					
					case MESSAGE_EXCEPTION:
						if(obj == null) {
							dialog_type = MESSAGE_EXCEPTION;
						}
						else {
							if(!(obj instanceof Exception)) {
								dialog_type = MESSAGE_EXCEPTION;
							}
							else {
								if((obj instanceof ConnectException) || (obj instanceof UnknownHostException)) {
									dialog_type = -2;
								}
							}
						}
						break;
					case MESSAGE_NOT_INPUT:
						dialog_type = MESSAGE_NOT_INPUT;
						break;
					case MESSAGE_CONFIRM:
						dialog_type = MESSAGE_CONFIRM;
						break;
					case MESSAGE_SEND_SUCCESS:
						// obj is stored only when it has the right type; otherwise the last stored
						// result is reused when the success dialog is built.
						if(obj instanceof AddDiscussReplyResult) {
							addDiscussReplyResult = (AddDiscussReplyResult)obj;
						}
						dialog_type = MESSAGE_SEND_SUCCESS;
						break;
					case MESSAGE_SEND_FAIL:
						dialog_type = MESSAGE_SEND_FAIL;
						break;
				}
				// Each branch sets title, message and buttons on the shared builder, then creates
				// and shows a new AlertDialog.
				switch (dialog_type) {
					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
	
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case -2:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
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
							public void onClick(DialogInterface dialog, int which) {
							}
	
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case MESSAGE_CONFIRM:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_topic_send_confirm_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The subject and content are read again by ADD_REPLY when it
								// runs, so edits made while the dialog is open are included.
								mHandler.sendEmptyMessage(ADD_REPLY);
							}
	
						});
						mAlertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    }

		                });
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case MESSAGE_SEND_SUCCESS:
						// Relies on addDiscussReplyResult being set, either by this message or an
						// earlier one.
						Log.w(TAG, "addDiscussReplyResult = " + addDiscussReplyResult.result);
						
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
						// A false result shows the add-success text, and its OK button opens the
						// topic info screen with FLAG_ACTIVITY_CLEAR_TOP, which closes the
						// activities above it if it is already in the task. A true result shows
						// the add-fail text and stays here.
						if(!addDiscussReplyResult.result) {
							mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_forum_discuss_topic_reply_add_success));
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.this, ICT_Student_Forum_Discuss_Topic_Info_Activity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					                startActivity(intent);
								}
	
							});
						}
						else {
							mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_forum_discuss_topic_reply_add_fail));
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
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
							public void onClick(DialogInterface dialog, int which) {
								
							}
	
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
				}
				break;
			case GET_TOPIC_INFO:
				// Network calls run on a new thread because the main thread may not do blocking
				// I/O; results come back as handler messages.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Log.w(TAG, "GET_TOPIC_INFO");
						boolean isSucceed = false;
						HttpURLConnection conn = null;
						try {
						
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
				            Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
				            Log.w(TAG, "GET_TOPIC_INFO_URL = http://api.campus.example/GetTopicInfo");
				            URLConnection uc = u.openConnection();
				            
				            conn = (HttpURLConnection) uc;
				            
				            conn.setDoOutput(true);
				            conn.setDoInput(true);
				            
				            // Both timeouts come from Constants; a timeout surfaces as an
				            // exception and ends in the generic error dialog.
				            conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
				            conn.setReadTimeout(Constants.READ_TIME_OUT);
				             
				            // SOAP action header naming the GetTopicInfo operation; the body below
				            // is a SOAP 1.2 envelope.
				            conn.setRequestProperty("SOAPAction", "http://api.campus.example/GetTopicInfo");
				            
				            conn.setRequestMethod("POST");
				            conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
				            
				        	StringBuilder xml = new StringBuilder();
				        	xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
				        	xml.append("<soap12:Body>");
				        	xml.append("<GetTopicInfo xmlns=\"http://api.campus.example/\">");
				        	// Each id is read from shared preferences; a missing key becomes an
				        	// empty element.
				        	xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
				        	xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
				        	xml.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
				        	xml.append("<replyId>" + mSharedPreferences.getString("replyId", "") + "</replyId>");
				        	xml.append("<isTea>true</isTea>");
				        	xml.append("</GetTopicInfo>");
				        	xml.append("</soap12:Body>");
				        	xml.append("</soap12:Envelope>");
				        	
				        	OutputStream out = conn.getOutputStream();
				            Writer wout = new OutputStreamWriter(out);
				            try {
				                wout.write(xml.toString());
				            } catch (IOException e) {
				                e.printStackTrace();
				            }
				            wout.flush();
				            wout.close();
				            
				            // Reading the response completes the request; an HTTP error status
				            // throws here and reaches the catch below.
				            InputStream in = conn.getInputStream();

				            mGetTopicInfoResult = GetTopicInfoResultParser.parse(in);
				            
				            // The parsed result is also stored in mGetTopicInfoResult, and
				            // SHOW_TOPIC_INFO reads it from that field.
				            Message message = mHandler.obtainMessage(SHOW_TOPIC_INFO, mGetTopicInfoResult);
				            mHandler.sendMessage(message);
						}
						catch (Exception exception) {
							// Any failure, including a parse error, becomes a SHOW_DIALOG
							// exception message carrying the exception, so the handler can tell
							// network errors from others.
							Log.e(TAG, exception.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = exception;
							mHandler.sendMessage(message);
						}
						finally{
				            if(isSucceed){
				                conn.disconnect();
				            }
			            }
					}
				}).start();
				break;
			case SHOW_TOPIC_INFO:
				// Runs on the main thread after the worker has stored mGetTopicInfoResult.
				Log.w(TAG, "mGetTopicInfoResult.caption = " + mGetTopicInfoResult.caption);
				textView_caption.setText(mGetTopicInfoResult.caption);
				// Fills in the reply subject; for example, caption "Week 3" gives "Re:Week 3".
				editText_subject.setText("Re:" + mGetTopicInfoResult.caption);
				textView_poster.setText(mGetTopicInfoResult.postDate + " by " + mGetTopicInfoResult.poster);
				// Content is rendered as HTML, and a null content shows empty text.
				if(mGetTopicInfoResult.content == null) {
					textView_content.setText("");
				}
				else {
					textView_content.setText(Html.fromHtml(mGetTopicInfoResult.content));
				}
				// The attachment list is requested only after the topic info is shown, so the two
				// requests run one after the other.
				mHandler.sendEmptyMessage(GET_TOPIC_INFO_ATTACHMENT_LIST);
				break;
			case GET_TOPIC_INFO_ATTACHMENT_LIST:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Log.w(TAG, "GET_TOPIC_INFO_ATTACHMENT_LIST");
						boolean isSucceed = false;
						HttpURLConnection conn = null;
						try {
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
				            Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
				            Log.w(TAG, "GET_ATTACH_FILE_LIST_URL = http://api.campus.example/GetAttachFileList");
				            URLConnection uc = u.openConnection();
				            
				            conn = (HttpURLConnection) uc;
				            
				            conn.setDoOutput(true);
				            conn.setDoInput(true);
				            
				            conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
				            conn.setReadTimeout(Constants.READ_TIME_OUT);
				             
				            conn.setRequestProperty("SOAPAction", "http://api.campus.example/GetAttachFileList");
				            
				            conn.setRequestMethod("POST");
				            conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
				            
				        	StringBuilder xml = new StringBuilder();
				        	xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
				        	xml.append("<soap12:Body>");
				        	xml.append("<GetAttachFileList xmlns=\"http://api.campus.example/\">");
				        	xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
				        	// The topic id is sent as resId, along with a fixed metaType and the
				        	// course id from preferences.
				        	xml.append("<resId>" + mSharedPreferences.getString("topicId", "") + "</resId>");
				        	xml.append("<metaType>30</metaType>");
				        	xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
				        	xml.append("</GetAttachFileList>");
				        	xml.append("</soap12:Body>");
				        	xml.append("</soap12:Envelope>");
				        	
				        	OutputStream out = conn.getOutputStream();
				            Writer wout = new OutputStreamWriter(out);
				            try {
				                wout.write(xml.toString());
				            } catch (IOException e) {
				                e.printStackTrace();
				            }
				            wout.flush();
				            wout.close();
				            
				            InputStream in = conn.getInputStream();

				            List<AttachFileInfoData> attachFileInfoDataList = AttachFileInfoDataListParser.parse(in);
				            // Labels are numbered from 1 in the order the parser returns the
				            // files.
				            int count = 1;
				            for (final AttachFileInfoData attachFileInfoData : attachFileInfoDataList) {
				            	final TextView textView = new TextView(ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.this);
				            	Log.w(TAG, "attachFileInfoData.displayFileName = " + attachFileInfoData.displayFileName);
				            	textView.setText("附件" + count++ + ":" + attachFileInfoData.displayFileName);
				            	// The tag holds the server-side file name that onClick passes to
				            	// DownloadTask.
				            	textView.setTag(attachFileInfoData.realityFileName);
				            	textView.setTextColor(Color.BLUE);
				            	textView.setOnClickListener(ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.this);
				            	// The layout may only be changed on the main thread, so each label
				            	// is added through runOnUiThread.
				            	runOnUiThread(new Runnable() {

									@Override
									public void run() {
										linearLayout_file.addView(textView);
									}
								});
				            	
							}
						}
						catch (Exception exception) {
							Log.e(TAG, exception.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = exception;
							mHandler.sendMessage(message);
						}
						finally{
				            if(isSucceed){
				                conn.disconnect();
				            }
			            }
					}
				}).start();
				break;
			case ADD_REPLY:
				
				// The inputs are read on the main thread before the worker starts, and made final
				// so the Runnable can use them.
				final String post_subject = editText_subject.getEditableText().toString().trim();
				final String post_content = editText_content.getEditableText().toString().trim();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Log.w(TAG, "ADD_REPLY");
						boolean isSucceed = false;
						HttpURLConnection conn = null;
						try {
						
							// A new random UUID becomes the id of this reply; the same value is
							// stored below as referenceSourceId.
							String newTopicReplyId = UUID.randomUUID().toString();
							
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
				            Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
				            Log.w(TAG, "ADD_DISCUSS_REPLY_URL = http://api.campus.example/AddDiscussReply");
				            URLConnection uc = u.openConnection();
				            
				            conn = (HttpURLConnection) uc;
				            
				            conn.setDoOutput(true);
				            conn.setDoInput(true);
				            
				            conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
				            conn.setReadTimeout(Constants.READ_TIME_OUT);
				             
				            conn.setRequestProperty("SOAPAction", "http://api.campus.example/AddDiscussReply");
				            
				            conn.setRequestMethod("POST");
				            conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
				            
				        	StringBuilder xml = new StringBuilder();
				        	xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
				        	xml.append("<soap12:Body>");
				        	xml.append("<AddDiscussReply xmlns=\"http://api.campus.example/\">");
				        	xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
				        	xml.append("<newTopicReplyId>" + newTopicReplyId + "</newTopicReplyId>");
				        	xml.append("<topicId>" + mSharedPreferences.getString("topicId", "") + "</topicId>");
				        	xml.append("<replyId>" + mSharedPreferences.getString("replyId", "") + "</replyId>");
				        	xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
				        	// user input is escaped so it cannot break the SOAP envelope
				        	xml.append("<subject>" + TextUtils.htmlEncode(post_subject) + "</subject>");
				        	xml.append("<content>" + TextUtils.htmlEncode(post_content) + "</content>");
				        	xml.append("<smiley></smiley>");
				        	xml.append("</AddDiscussReply>");
				        	xml.append("</soap12:Body>");
				        	xml.append("</soap12:Envelope>");
				        	
				        	OutputStream out = conn.getOutputStream();
				            Writer wout = new OutputStreamWriter(out);
				            try {
				                wout.write(xml.toString());
				            } catch (IOException e) {
				                e.printStackTrace();
				            }
				            wout.flush();
				            wout.close();
				            
				            InputStream in = conn.getInputStream();

				            // This local hides the field of the same name; only the message sent
				            // below passes it on to the handler.
				            AddDiscussReplyResult addDiscussReplyResult = AddDiscussReplyResultParser.parse(in);
				            Log.w(TAG, "addDiscussTopicResult = " + addDiscussReplyResult.result);

				            // Written on every send, even without an attachment; commit saves them
				            // at once, before the upload step is posted.
				            SharedPreferences.Editor edit = mSharedPreferences.edit();
							edit.putString("referenceSourceId", newTopicReplyId);
							edit.putString("mediaType", "31");
				        	edit.putString("uploaderId", mSharedPreferences.getString("accountId", ""));
				        	
				        	edit.commit();
				            
				            // With no attachment, or with a true result, the parsed result goes to
				            // the result dialog; only a false result with a file selected goes on
				            // to upload. For example, uploads set and result false leads to
				            // ADD_REPLY_UPLOAD.
				            if(uploads == null || addDiscussReplyResult.result) {
				            	Message message = mHandler.obtainMessage(SHOW_DIALOG);

								message.arg1 = MESSAGE_SEND_SUCCESS;
								message.obj = addDiscussReplyResult;
								mHandler.sendMessage(message);
				            }
				            else {
				            	mHandler.sendEmptyMessage(ADD_REPLY_UPLOAD);
				            }
				            
						}
						catch (Exception exception) {
							Log.e(TAG, exception.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = exception;
							mHandler.sendMessage(message);
						}
						finally{
				            if(isSucceed){
				                conn.disconnect();
				            }
			            }
					}

				}).start();
				break;
			case ADD_REPLY_UPLOAD:
				
				// Runs on the main thread, as AsyncTask.execute expects; the single-element
				// uploads array becomes the task's arguments.
				mUploadTask = new UploadTask(ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.this);
				mUploadTask.execute(uploads);   
				break;
			}
			// The base Handler method is still called after every case.
			super.handleMessage(message);
		}
	};
	
	/**
	 * Public entry that shows the success dialog: it posts MESSAGE_SEND_SUCCESS with a result set
	 * to false, which the handler shows as success with the return-to-topic button. It goes
	 * through mHandler, so it can be called from any thread.
	 */
	public void sendMessage() {
        Log.w(TAG, "sendMessage");
        AddDiscussReplyResult addDiscussReplyResult = new AddDiscussReplyResult();
        addDiscussReplyResult.result = false;
        Message message = mHandler.obtainMessage(SHOW_DIALOG);
		message.arg1 = MESSAGE_SEND_SUCCESS;
		message.obj = addDiscussReplyResult;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Public entry that shows the fail dialog through mHandler; the MESSAGE_SEND_FAIL branch never
	 * reads the result object attached here.
	 */
	public void sendFailMessage() {
        Log.w(TAG, "sendFailMessage");
        AddDiscussReplyResult addDiscussReplyResult = new AddDiscussReplyResult();
        addDiscussReplyResult.result = true;
        Message message = mHandler.obtainMessage(SHOW_DIALOG);
		message.arg1 = MESSAGE_SEND_FAIL;
		message.obj = addDiscussReplyResult;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Gives a display name: the text after the last '/' of the file path. For content Uris it
	 * reads the "_data" column and falls back to the Uri path when the value is empty, there is no
	 * row, or the query throws. Other schemes than content and file give "".
	 */
	public static String getPath(Context context, Uri uri) {
		String result = "";
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					String file_name = cursor.getString(column_index);
					Log.w(TAG, "file_name = " + file_name);
					if(file_name != null && !"".equals(file_name)) {
						// For example, "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with no '/' is
						// returned whole, since lastIndexOf gives -1 and the substring starts at
						// 0.
						result = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
					}
					else {
						file_name = uri.getPath();
						result = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
					}
				}
				else {
					String file_name = uri.getPath();
					result = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
				}
			}
			catch (Exception exception) {
				Log.e(TAG, "Exception = " + exception.toString());
				String file_name = uri.getPath();
				result = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			String file_name = uri.getPath();
			result = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
		}
		return result;
	}
	
	/**
	 * Returns a file name, not a full path: for non-content Uris the last path segment, otherwise
	 * the last segment of the MediaStore DATA column. The content branch has no fallback and
	 * expects the query to return a row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	      
	    String returnResult;
	    if (!contentUri.toString().contains("content://")) {
	        returnResult = contentUri.getLastPathSegment();
	    }
	    else {
	        
	        String[] proj = { MediaStore.Images.Media.DATA };
	        Cursor cursor;
	        // On API 11 and later the CursorLoader's loadInBackground is called directly, so the
	        // query runs on the calling thread; older versions use managedQuery.
	        if(Build.VERSION.SDK_INT >= 11) {
	        	CursorLoader cursorLoader = new CursorLoader(this, contentUri, proj, null, null, null);
		        cursor = cursorLoader.loadInBackground();
	        }
	        else {
	        	cursor = managedQuery(contentUri, proj, null, null, null);
	        }
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        String file_name = cursor.getString(column_index);
	        
	        returnResult = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
	    }
	    return returnResult;
	}
}
