/*
 * A form screen for adding a discussion topic to a course: topic name, unit, forum, begin and end
 * dates, content, and an optional single attachment. onCreate fills the dates, then posts two
 * messages to mHandler; each starts a worker thread that posts a SOAP request and sends the parsed
 * unit or forum list back as a SHOW_* message, which fills a spinner whose position 0 is a prompt
 * entry. The send menu item checks the fields and asks for confirmation. Confirming posts
 * ADD_DISSCUSS_TOPIC, which submits the topic under a new UUID and then shows the result dialog or
 * starts UploadTask with the chosen attachment. The two list fields and uploads are shared between
 * the main thread and these workers.
 */
package tw.com.talnomex.mlearn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import tw.com.talnomex.mlearn.model.AddDiscussTopicResult;
import tw.com.talnomex.mlearn.model.TopicForumData;
import tw.com.talnomex.mlearn.model.TopicUnitData;
import tw.com.talnomex.mlearn.utils.UploadTask;
import tw.com.talnomex.mlearn.xml.parse.AddDiscussTopicResultParser;
import tw.com.talnomex.mlearn.xml.parse.TopicForumDataListParser;
import tw.com.talnomex.mlearn.xml.parse.TopicUnitDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Acts as the click listener for both date fields and both attachment buttons; onClick tells them
 * apart by view id.
 */
public class ICT_Teacher_Forum_Discuss_Topic_Add_Activity extends SherlockFragmentActivity implements View.OnClickListener {

	// debug
	public static final String TAG = "ICT_Teacher_Forum_Discuss_Topic_Add_Activity";

	/**
	 * D_STATE guards the lifecycle logs and D guards the logs in onCreate, the menu,
	 * onActivityResult and the two send callbacks; both are compile-time true, so those logs are
	 * always written.
	 */
	public static final boolean D_STATE = true;
	public static final boolean D_METHOD = true;
	public static final boolean D = true;

	// message handler
	public static final int SHOW_DIALOG = 100;
	/**
	 * Values carried in arg1 of a SHOW_DIALOG message; handleMessage maps each one to a dialog
	 * kind, and the internal value -2 marks a network failure.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_CONFIRM = 2;
	public static final int MESSAGE_SEND_SUCCESS = 3;
	public static final int MESSAGE_SEND_FAIL = 4;

	/**
	 * GET_* messages start a worker thread for a SOAP request; the matching SHOW_* messages bring
	 * the parsed list back to the handler's thread.
	 */
	public static final int GET_TOPIC_UNIT_LIST = 2000;
	public static final int GET_TOPIC_FORUM_LIST = 3000;

	public static final int SHOW_TOPIC_UNIT_LIST = 2500;
	public static final int SHOW_TOPIC_FORUM_LIST = 3500;

	/**
	 * ADD_DISSCUSS_TOPIC submits the form; ADD_DISSCUSS_TOPIC_UPLOAD follows it only when an
	 * attachment is set and the server accepted the topic.
	 */
	public static final int ADD_DISSCUSS_TOPIC = 1000;
	public static final int ADD_DISSCUSS_TOPIC_UPLOAD = 1500;

	/**
	 * Request code for the file chooser; onActivityResult ignores results that carry any other
	 * code.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;

	// shared preferences
	SharedPreferences mSharedPreferences;

	// alert dialog
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	// upload task
	UploadTask mUploadTask;

	public float startTime;

	// view
	EditText editText_topicName;
	Spinner spinner_unitId;
	Spinner spinner_forumId;
	EditText editText_beginDate;
	EditText editText_endDate;
	EditText editText_content;

	Button button_attachment;
	Button button_attachment_del;
	TextView textView_fileName;
	/**
	 * Null when there is no attachment, otherwise a one-element array holding the chosen URI as a
	 * string, passed as-is to UploadTask.execute.
	 */
	String[] uploads;

	/**
	 * Set anew each time createCameraIntent runs, that is on every attachment-button press;
	 * onActivityResult reads it when the camera returns no data intent.
	 */
	String mCameraFilePath;

	// SOAP
	ArrayList<TopicUnitData> mTopicUnitData_List;
	/**
	 * Filled on worker threads and read on the main thread; list index i shows at spinner position
	 * i + 1 because position 0 holds the prompt.
	 */
	ArrayList<TopicForumData> mTopicForumData_List;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (D) {
			Log.w(TAG, "onCreate");
		}

		setContentView(R.layout.activity_ict_forum_discuss_topic_add);

		// The activity can be destroyed while the camera app is in front, so the pending photo
		// path is restored here for onActivityResult.
		if (savedInstanceState != null) {
			mCameraFilePath = savedInstanceState.getString("mCameraFilePath");
		}

		// shared preferences
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

		// alert dialog set not cancelable
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Every dialog built from this shared builder can only be closed through its buttons, not
		// with Back or an outside touch.
		mAlertDialogBuilder.setCancelable(false);

		// action bar
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// view
		editText_topicName = (EditText) findViewById(R.id.editText_topicName);
		spinner_unitId = (Spinner) findViewById(R.id.spinner_unitId);
		spinner_forumId = (Spinner) findViewById(R.id.spinner_forumId);
		editText_beginDate = (EditText) findViewById(R.id.editText_beginDate);
		editText_beginDate.setOnClickListener(this);
		editText_endDate = (EditText) findViewById(R.id.editText_endDate);
		editText_endDate.setOnClickListener(this);
		editText_content = (EditText) findViewById(R.id.editText_content);
		button_attachment = (Button) findViewById(R.id.button_attachment);
		button_attachment.setOnClickListener(this);
		button_attachment_del = (Button) findViewById(R.id.button_attachment_del);
		button_attachment_del.setOnClickListener(this);
		textView_fileName = (TextView) findViewById(R.id.textView_fileName);

		// Pads month and day to two digits, so the zero-based Calendar.MONTH value 2 becomes "03"
		// after the + 1 below.
		DecimalFormat df2 = new DecimalFormat("00");

		// init begin date
		Calendar mcalendarBeforeDate = Calendar.getInstance();
		long mYear = mcalendarBeforeDate.get(Calendar.YEAR);
		long mMonth = mcalendarBeforeDate.get(Calendar.MONTH);
		long mDay = mcalendarBeforeDate.get(Calendar.DAY_OF_MONTH);
		// Gives yyyy-MM-dd, the same format the date-picker listeners in onClick write and
		// ADD_DISSCUSS_TOPIC sends as is.
		editText_beginDate.setText(new StringBuilder().append(mYear).append("-").append(df2.format(mMonth + 1)).append("-").append(df2.format(mDay)));

		// init end date, one month later
		mcalendarBeforeDate.add(Calendar.MONTH, 1);
		mYear = mcalendarBeforeDate.get(Calendar.YEAR);
		mMonth = mcalendarBeforeDate.get(Calendar.MONTH);
		mDay = mcalendarBeforeDate.get(Calendar.DAY_OF_MONTH);
		editText_endDate.setText(new StringBuilder().append(mYear).append("-").append(df2.format(mMonth + 1)).append("-").append(df2.format(mDay)));

		// Each message spawns its own thread, so the two requests run at once and may finish in
		// either order; each SHOW_* case touches only its own spinner.
		mHandler.sendEmptyMessage(GET_TOPIC_UNIT_LIST);
		mHandler.sendEmptyMessage(GET_TOPIC_FORUM_LIST);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (D_STATE) {
			Log.w(TAG, "onStart");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D_STATE) {
			Log.w(TAG, "onResume");
		}
	}

	@Override
	protected void onPause() {
		if (D_STATE) {
			Log.w(TAG, "onPause");
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (D_STATE) {
			Log.w(TAG, "onStop");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (D_STATE) {
			Log.w(TAG, "onDestroy");
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation; onCreate reads it back from the same
		// key.
		outState.putString("mCameraFilePath", mCameraFilePath);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.ict_teacher_forum_discuss_topic_add_action_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (D) {
			Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle());
		}

		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Reads the form and checks it; the topic is not sent here, only after the user confirms
		// the dialog.
		case R.id.menu_item_ict_send:
			String topicName = editText_topicName.getEditableText().toString().trim();
			int unitId = spinner_unitId.getSelectedItemPosition();
			int forumId = spinner_forumId.getSelectedItemPosition();
			String beginDate = editText_beginDate.getEditableText().toString().trim();
			String endDate = editText_endDate.getEditableText().toString().trim();
			String content = editText_content.getEditableText().toString().trim();
			textView_fileName.toString();
			// Position 0 of either spinner is the prompt entry, so 0 means nothing was chosen; the
			// attachment is optional and not checked.
			if (("".equals(topicName)) || (unitId == 0) || (forumId == 0) || ("".equals(content)) || ("".equals(beginDate)) || ("".equals(endDate))) {
				Message msg = mHandler.obtainMessage(SHOW_DIALOG);
				msg.arg1 = MESSAGE_NOT_INPUT;
				mHandler.sendMessage(msg);
				break;
			} else {
				Message msg = mHandler.obtainMessage(SHOW_DIALOG);
				msg.arg1 = MESSAGE_CONFIRM;
				mHandler.sendMessage(msg);
				break;
			}
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picker always opens on today's date, not on the date already in the field, and the
		// listener overwrites the field in yyyy-MM-dd form.
		case R.id.editText_beginDate: {
			DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					DecimalFormat df2 = new DecimalFormat("00");
					editText_beginDate.setText(new StringBuilder().append(year).append("-").append(df2.format(monthOfYear + 1)).append("-").append(df2.format(dayOfMonth)));
				}
			};
			MyAlertDialogFragment mMyAlertDialogFragment = new MyAlertDialogFragment(mDateSetListener);
			mMyAlertDialogFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		}

		case R.id.editText_endDate: {
			DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					DecimalFormat df2 = new DecimalFormat("00");
					editText_endDate.setText(new StringBuilder().append(year).append("-").append(df2.format(monthOfYear + 1)).append("-").append(df2.format(dayOfMonth)));
				}
			};
			MyAlertDialogFragment mMyAlertDialogFragment = new MyAlertDialogFragment(mDateSetListener);
			mMyAlertDialogFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		}
		// Building the chooser also makes a fresh camera file path, which onActivityResult needs
		// if the camera is picked.
		case R.id.button_attachment:
			startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
			break;
		// With uploads null, ADD_DISSCUSS_TOPIC skips the upload step and goes straight to the
		// result dialog.
		case R.id.button_attachment_del:
			textView_fileName.setText("");
			button_attachment_del.setVisibility(View.GONE);
			uploads = null;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D) {
			Log.w(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
		}

		if (requestCode == FILECHOOSER_RESULTCODE) {
			// A cancelled pick or a missing data intent gives null here.
			Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();

			// A camera started with EXTRA_OUTPUT returns RESULT_OK with no data intent, so the
			// photo is taken from mCameraFilePath when that file exists; the media-scan broadcast
			// makes it visible to other apps.
			if (result == null && data == null && resultCode == Activity.RESULT_OK) {
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// Scan the file
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
					sendBroadcast(mediaScanIntent);
				}
			}

			// Only one attachment is kept: a new pick replaces the old one, and a cancelled or
			// empty pick clears uploads.
			if (result != null) {
				uploads = new String[] { result.toString() };
				if (D) {
					Log.w(TAG, "result.toString() = " + result.toString());
				}
				textView_fileName.setText(getPath(this, result));
				button_attachment_del.setVisibility(View.VISIBLE);
			} else {
				uploads = null;
			}
		}
	}

	/**
	 * Returns only the file name, not a full path. For content URIs it reads the _data column and
	 * keeps the part after the last slash; for example "/storage/a/b.jpg" gives "b.jpg". A missing
	 * column, a null cursor, an empty cursor, or an empty value all fall back to the last segment
	 * of the URI path. File URIs use their path directly, and any other scheme gives "".
	 */
	public static String getPath(Context context, Uri uri) {
		String result = "";
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			try {
				Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
				// Throws when the provider has no _data column, and throws a NullPointerException
				// if the query returned null; the catch below turns both into the URI-path
				// fallback.
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					String file_name = cursor.getString(column_index);
					Log.w(TAG, "file_name = " + file_name);
					if (file_name == null || "".equals(file_name)) {
						String path = uri.getPath();
						result = path.substring(path.lastIndexOf("/") + 1, path.length());
					} else {
						result = file_name;
						result = result.substring(result.lastIndexOf("/") + 1, result.length());
					}
				} else {
					String path = uri.getPath();
					result = path.substring(path.lastIndexOf("/") + 1, path.length());
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception = " + e.toString());
				String path = uri.getPath();
				result = path.substring(path.lastIndexOf("/") + 1, path.length());
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			String path = uri.getPath();
			result = path.substring(path.lastIndexOf("/") + 1, path.length());
		}
		return result;
	}

	/**
	 * Builds a chooser whose main target is any openable content of any type, with the camera
	 * offered as an extra choice ahead of it; calling this also resets mCameraFilePath.
	 */
	private Intent createDefaultOpenableIntent() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	/**
	 * The chooser shows the EXTRA_INITIAL_INTENTS array alongside the apps that match the
	 * EXTRA_INTENT set by the caller.
	 */
	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		return chooser;
	}

	/**
	 * Aims the capture at a new file named from the current millisecond in a folder under the
	 * public DCIM directory; mkdirs returns false when the folder already exists, which is
	 * harmless here.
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
	 * Shows the dialogs and runs the SOAP requests of this screen
	 */
	Handler mHandler = new Handler() {

		// The handler is created on the main thread along with the activity, so every case below
		// runs there; worker threads only send messages back. SHOW_DIALOG first maps arg1 and obj
		// to a dialog kind, then builds that dialog.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_DIALOG:

				// Showing a dialog on a finishing activity can fail because its window is going
				// away, so late results are dropped.
				if (isFinishing()) {
					return;
				}

				final int arg1 = msg.arg1;
				final Object obj = msg.obj;

				int message = MESSAGE_EXCEPTION;
				AddDiscussTopicResult mAddDiscussTopicResult = new AddDiscussTopicResult();

				Log.w(TAG, "arg1 = " + arg1);
				Log.w(TAG, "obj = " + obj);

				switch (arg1) {
				case MESSAGE_EXCEPTION:

					message = MESSAGE_EXCEPTION;

					if (obj == null) {
						message = MESSAGE_EXCEPTION;
						break;
					}

					// Connection-refused and unknown-host errors get the network dialog (-2);
					// every other exception, or a null or non-exception obj, gets the generic
					// error dialog.
					if (obj instanceof Exception) {
						if (obj instanceof ConnectException || obj instanceof UnknownHostException) {
							message = -2;
						} else if (obj instanceof AddDiscussTopicResult) {
							mAddDiscussTopicResult = (AddDiscussTopicResult) obj;
						}
					} else {
						message = MESSAGE_EXCEPTION;
						break;
					}
					break;

				case MESSAGE_CONFIRM:
					message = MESSAGE_CONFIRM;
					break;

				case MESSAGE_NOT_INPUT:
					message = MESSAGE_NOT_INPUT;
					break;

				case MESSAGE_SEND_SUCCESS:
					if (obj instanceof AddDiscussTopicResult) {
						mAddDiscussTopicResult = (AddDiscussTopicResult) obj;
					}

					message = MESSAGE_SEND_SUCCESS;
					break;

				case MESSAGE_SEND_FAIL:
					message = MESSAGE_SEND_FAIL;
				default:
					break;

				}

				// The one builder is reused for every dialog, so each case sets its own title,
				// message and positive button before create().
				switch (message) {
				case -2:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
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
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_CONFIRM:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_topic_add_confirm_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						// Only this button starts the submission; the form values are read again
						// when the message is handled.
						public void onClick(DialogInterface dialog, int id) {
							mHandler.sendEmptyMessage(ADD_DISSCUSS_TOPIC);
						}
					});
					mAlertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_SEND_SUCCESS:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));

					// The server's flag decides the outcome: on success, OK closes the screen; on
					// failure, the form stays filled so the user can try again.
					if (mAddDiscussTopicResult.result) {
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_forum_discuss_topic_add_success));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
					} else {
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_forum_discuss_topic_add_fail));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
					}

					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_SEND_FAIL:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_forum_discuss_topic_add_fail));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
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
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				}

				break;

			// On a worker thread, posts a SOAP 1.2 request with the login ticket and course id
			// from shared preferences and parses the reply into mTopicUnitData_List. Any
			// exception, including timeouts from Constants, becomes a SHOW_DIALOG error message
			// that carries the exception.
			case GET_TOPIC_UNIT_LIST:
				new Thread(new Runnable() {
					public void run() {
						
						Log.w(TAG, "GET_TOPIC_UNIT_LIST");

						HttpURLConnection conn = null;

						try {
							
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "GET_TOPIC_UNIT_LIST = http://soap.example/GetTopicUnitList");
							
							URLConnection uc = u.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction", "http://soap.example/GetTopicUnitList");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetTopicUnitList xmlns=\"http://soap.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("</GetTopicUnitList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							// Android's default charset is UTF-8, which matches the charset named
							// in the Content-type header.
							OutputStream out = connection.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();
							// HttpURLConnection throws here on an HTTP error status, so server
							// faults also end in the catch and the error dialog.
							InputStream in = connection.getInputStream();
							mTopicUnitData_List = TopicUnitDataListParser.parse(in);
							Message msg = mHandler.obtainMessage(SHOW_TOPIC_UNIT_LIST, mTopicUnitData_List);
							mHandler.sendMessage(msg);
							return;
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				}).start();

				break;

			// Builds the display list with the prompt first, so spinner position p shows list
			// entry p - 1; an empty reply leaves only the prompt, and the send check then blocks
			// submission.
			case SHOW_TOPIC_UNIT_LIST:

				ArrayList<String> topic_unit_data_list = new ArrayList<String>();

				topic_unit_data_list.add("請選擇所屬單元");

				for (Iterator<TopicUnitData> topic_unit_data_it = mTopicUnitData_List.iterator(); topic_unit_data_it.hasNext();) {
					TopicUnitData mTopicUnitData = topic_unit_data_it.next();
					topic_unit_data_list.add(mTopicUnitData.unitName);
				}

				ArrayAdapter<String> topic_unit_data_adapter = new ArrayAdapter<String>(ICT_Teacher_Forum_Discuss_Topic_Add_Activity.this, android.R.layout.simple_spinner_item,
						topic_unit_data_list);

				topic_unit_data_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinner_unitId.setAdapter(topic_unit_data_adapter);
				break;

			// Same worker pattern as the unit list; the body asks for GetTopicForumList and the
			// reply is parsed into mTopicForumData_List.
			case GET_TOPIC_FORUM_LIST:

				new Thread(new Runnable() {
					public void run() {
						
						Log.w(TAG, "GET_FORUM_DISCUSS_TOPIC_LIST");

						HttpURLConnection conn = null;

						try {
							
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "GET_FORUM_DISCUSS_TOPIC_LIST = http://soap.example/GetTopicUnitList");
							
							URLConnection uc = u.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction", "http://soap.example/GetTopicUnitList");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetTopicForumList xmlns=\"http://soap.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("</GetTopicForumList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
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
							mTopicForumData_List = TopicForumDataListParser.parse(in);
							Message msg = mHandler.obtainMessage(SHOW_TOPIC_FORUM_LIST, mTopicForumData_List);
							mHandler.sendMessage(msg);
							return;
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				}).start();

				break;

			// Same mapping as the unit spinner, with each forum's caption as its label.
			case SHOW_TOPIC_FORUM_LIST:

				ArrayList<String> topic_forum_data_list = new ArrayList<String>();

				topic_forum_data_list.add("請選擇所屬討論區");

				for (Iterator<TopicForumData> topic_forum_data_it = mTopicForumData_List.iterator(); topic_forum_data_it.hasNext();) {
					TopicForumData mTopicForumData = topic_forum_data_it.next();
					topic_forum_data_list.add(mTopicForumData.caption);
				}

				ArrayAdapter<String> topic_forum_data_adapter = new ArrayAdapter<String>(ICT_Teacher_Forum_Discuss_Topic_Add_Activity.this, android.R.layout.simple_spinner_item,
						topic_forum_data_list);

				topic_forum_data_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinner_forumId.setAdapter(topic_forum_data_adapter);
				break;

			// The form is read here on the main thread, before the worker starts, and the worker
			// uses these locals.
			case ADD_DISSCUSS_TOPIC:
				
				String topicName = editText_topicName.getEditableText().toString().trim();
				// spinner position 0 is the prompt entry
				int unitId = spinner_unitId.getSelectedItemPosition() - 1;
				// For example, spinner position 3 becomes index 2, and the third entry's
				// treeNodeId or forumId is sent below.
				int forumId = spinner_forumId.getSelectedItemPosition() - 1 ;
				String beginDate = editText_beginDate.getEditableText().toString().trim();
				String endDate = editText_endDate.getEditableText().toString().trim();
				String content = editText_content.getEditableText().toString().trim();
				textView_fileName.toString();
				
				new Thread(new Runnable() {
					public void run() {

						Log.w(TAG, "ADD_DISSCUSS_TOPIC");

						HttpURLConnection conn = null;

						try {
							// The topic id is made on the client, and the same value is stored
							// below as referenceSourceId for the attachment upload.
							String newTopicId = UUID.randomUUID().toString();
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "ADD_DISCUSS_TOPIC_URL = http://soap.example/AddDiscussTopic");
							URLConnection uc = u.openConnection();
							HttpURLConnection connection = (HttpURLConnection) uc;
							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction", "http://soap.example/AddDiscussTopic");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<AddDiscussTopic xmlns=\"http://soap.example/\">");
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<newTopicId>" + newTopicId + "</newTopicId>");
							xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							xml.append("<unitId>" + mTopicUnitData_List.get(unitId).treeNodeId+ "</unitId>");
							xml.append("<forumId>" + mTopicForumData_List.get(forumId).forumId + "</forumId>");
							xml.append("<beginDate>" + beginDate + "</beginDate>");
							xml.append("<endDate>" + endDate + "</endDate>");
							// htmlEncode escapes <, >, & and quotes so free text cannot break the
							// envelope; the dates and preference values are inserted without
							// encoding.
							xml.append("<topicName>" + TextUtils.htmlEncode(topicName) + "</topicName>");
							xml.append("<content>" + TextUtils.htmlEncode(content) + "</content>");
							xml.append("</AddDiscussTopic>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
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
							AddDiscussTopicResult mAddDiscussTopicResult = AddDiscussTopicResultParser.parse(in);

							Log.w(TAG, "addDiscussTopicResult = " + mAddDiscussTopicResult.result);
							
							// values read by the attachment upload
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putString("referenceSourceId", newTopicId);
							editor.putString("mediaType", "30");
							editor.putString("uploaderId", mSharedPreferences.getString("accountId", ""));
							// commit writes synchronously, so these entries are in place before
							// ADD_DISSCUSS_TOPIC_UPLOAD is posted; they are written whether or not
							// the server accepted the topic.
							editor.commit();
							
							// With no attachment, or if the server refused the topic, the result
							// dialog shows at once. For example, uploads null with result false
							// shows the failure message, and uploads set with result true starts
							// the upload instead.
							if (uploads == null || !mAddDiscussTopicResult.result) {
								Message msg = mHandler.obtainMessage(SHOW_DIALOG);
								msg.arg1 = MESSAGE_SEND_SUCCESS;
								msg.obj = mAddDiscussTopicResult;
								mHandler.sendMessage(msg);
							}
							else {
								mHandler.sendEmptyMessage(ADD_DISSCUSS_TOPIC_UPLOAD);
							}
							
							return;
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				}).start();

				break;

			// Passes this activity to UploadTask and the single-URI array as its parameters; the
			// task runs asynchronously, and no result dialog is posted from this case.
			case ADD_DISSCUSS_TOPIC_UPLOAD:

				mUploadTask = new UploadTask(ICT_Teacher_Forum_Discuss_Topic_Add_Activity.this);
				mUploadTask.execute(uploads);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The framework re-creates fragments through the empty constructor; a fragment made that way
	 * has a null onDateSetListener, so picking a date then updates no field.
	 */
	@SuppressLint("ValidFragment")
	public static class MyAlertDialogFragment extends SherlockDialogFragment {

		DatePickerDialog.OnDateSetListener onDateSetListener;

		public MyAlertDialogFragment() {
		}

		public MyAlertDialogFragment(DatePickerDialog.OnDateSetListener onDateSetListener) {
			this.onDateSetListener = onDateSetListener;
		}

		/**
		 * Always starts on the current date, whatever date the target field holds.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
		}
	}

	/**
	 * Public and thread-independent because it only posts to mHandler; the result flag is true, so
	 * the success dialog appears and its OK button closes the screen.
	 */
	public void sendMessage() {
		if (D) {
			Log.w(TAG, "sendMessage");
		}
		AddDiscussTopicResult mAddDiscussTopicResult = new AddDiscussTopicResult();
		mAddDiscussTopicResult.result = true;
		Message msg = mHandler.obtainMessage(SHOW_DIALOG);
		msg.arg1 = MESSAGE_SEND_SUCCESS;
		msg.obj = mAddDiscussTopicResult;
		mHandler.sendMessage(msg);
	}

	/**
	 * Posts the failure dialog; the MESSAGE_SEND_FAIL branch never reads obj, so the result flag
	 * set here has no effect on what is shown.
	 */
	public void sendFailMessage() {
		if (D) {
			Log.w(TAG, "sendFailMessage");
		}
		AddDiscussTopicResult mAddDiscussTopicResult = new AddDiscussTopicResult();
		mAddDiscussTopicResult.result = true;
		Message msg = mHandler.obtainMessage(SHOW_DIALOG);
		msg.arg1 = MESSAGE_SEND_FAIL;
		msg.obj = mAddDiscussTopicResult;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("NewApi")
	public String getRealPathFromURI(Uri contentUri) {
		String result;

		if (!contentUri.toString().contains("content://")) {
			result = contentUri.getLastPathSegment();
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				CursorLoader cursorLoader = new CursorLoader(this, contentUri, proj, null, null, null);
				Cursor cursor = cursorLoader.loadInBackground();
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				result = path.substring(path.lastIndexOf("/") + 1, path.length());
			} else {
				Cursor cursor = managedQuery(contentUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				result = path.substring(path.lastIndexOf("/") + 1, path.length());
			}
		}
		return result;
	}
}
