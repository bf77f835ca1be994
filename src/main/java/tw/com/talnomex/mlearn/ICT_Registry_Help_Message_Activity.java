package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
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
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.model.HelpClassData;
import tw.com.talnomex.mlearn.model.ReturnCode;
import tw.com.talnomex.mlearn.utils.Constants;
import tw.com.talnomex.mlearn.xml.parse.HelpClassDataListParser;
import tw.com.talnomex.mlearn.xml.parse.ReturnCodeParser;

/**
 * 聯絡我們: 選擇問題類別, 填寫姓名、電子郵件與問題內容後送出 (RegistryHelpMessage)
 */
public class ICT_Registry_Help_Message_Activity extends SherlockActivity {
	public static final String TAG = "ICT_Registry_Help_Message_Activity";
	public static final boolean D = false;
	public float startTime;

	// Handler 動作行為
	public static final int SHOW_DIALOG = 100;
	public static final int GET_HELP_CLASS_LIST = 1000;
	public static final int SHOW_HELP_CLASS_LIST = 1500;
	public static final int REGISTRY_HELP_MESSAGE = 2000;

	// Exception Message
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_SEND_RESULT = 2;

	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	EditText editText_name;
	EditText editText_email;
	EditText editText_content;
	Spinner spinner_help_class;

	ArrayList<HelpClassData> mHelpClassData_list = null;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_HELP_CLASS_LIST:
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.w(TAG, "GET_HELP_CLASS_LIST");
						try {
							URL url = new URL(Constants.HOST);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", Constants.GET_HELP_CLASS_LIST_URL);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetHelpClassList xmlns=\"http://mservice.campus.example/\" />");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out, "UTF-8");
							try {
								wout.write(xml.toString());
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							wout.flush();
							wout.close();

							InputStream in = conn.getInputStream();
							ArrayList<HelpClassData> helpClassData_list = HelpClassDataListParser.parse(in);
							if (helpClassData_list == null) {
								throw new IOException("GetHelpClassList: no answer");
							}
							Log.w(TAG, "helpClassData_list.size() = " + helpClassData_list.size());
							Message message = mHandler.obtainMessage(SHOW_HELP_CLASS_LIST, helpClassData_list);
							mHandler.sendMessage(message);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}
					}
				}).start();
				break;

			case SHOW_HELP_CLASS_LIST:
				@SuppressWarnings("unchecked")
				ArrayList<HelpClassData> helpClassData_list = (ArrayList<HelpClassData>) msg.obj;
				mHelpClassData_list = helpClassData_list;
				ArrayList<String> captions = new ArrayList<String>();
				for (HelpClassData helpClassData : helpClassData_list) {
					captions.add(helpClassData.caption);
				}
				ArrayAdapter<String> help_class_adapter = new ArrayAdapter<String>(
						ICT_Registry_Help_Message_Activity.this, R.layout.simple_spinner_item, captions);
				help_class_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				spinner_help_class.setAdapter(help_class_adapter);
				break;

			case REGISTRY_HELP_MESSAGE:
				final String name = editText_name.getEditableText().toString().trim();
				final String email = editText_email.getEditableText().toString().trim();
				final String content = editText_content.getEditableText().toString().trim();
				final String classId = mHelpClassData_list.get(spinner_help_class.getSelectedItemPosition()).classId;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.w(TAG, "REGISTRY_HELP_MESSAGE classId = " + classId);
						try {
							URL url = new URL(Constants.HOST);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", Constants.REGISTRY_HELP_MESSAGE_URL);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							// user input is escaped so it cannot break the XML envelope
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<RegistryHelpMessage xmlns=\"http://mservice.campus.example/\">");
							xml.append("<classId>" + TextUtils.htmlEncode(classId == null ? "" : classId) + "</classId>");
							xml.append("<name>" + TextUtils.htmlEncode(name) + "</name>");
							xml.append("<email>" + TextUtils.htmlEncode(email) + "</email>");
							xml.append("<content>" + TextUtils.htmlEncode(content) + "</content>");
							xml.append("</RegistryHelpMessage>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out, "UTF-8");
							try {
								wout.write(xml.toString());
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							wout.flush();
							wout.close();

							InputStream in = conn.getInputStream();
							ReturnCode returnCode = ReturnCodeParser.parse(in);
							if (returnCode == null) {
								throw new IOException("RegistryHelpMessage: no answer");
							}
							Log.w(TAG, "returnCode.status = " + returnCode.status);
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_SEND_RESULT;
							message.obj = returnCode;
							mHandler.sendMessage(message);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}
					}
				}).start();
				break;

			// Dialog (AlertDialog)
			case SHOW_DIALOG:
				if (isFinishing())
					return;

				switch (msg.arg1) {
				case MESSAGE_EXCEPTION:
				// unknown codes show the generic error
				default:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					if ((msg.obj instanceof ConnectException) || (msg.obj instanceof UnknownHostException)) {
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
					} else {
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
					}
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Nothing to do
						}
					});
					break;

				case MESSAGE_NOT_INPUT:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_not_input_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Nothing to do
						}
					});
					break;

				case MESSAGE_SEND_RESULT:
					ReturnCode returnCode = (ReturnCode) msg.obj;
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
					if (returnCode.status == 0) {
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_help_message_send_success));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
					} else {
						mAlertDialogBuilder.setMessage(returnCode.description);
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Nothing to do
							}
						});
					}
					break;
				}
				mAlertDialog = mAlertDialogBuilder.create();
				mAlertDialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");
		setContentView(R.layout.activity_ict_registry_help_message);

		mAlertDialogBuilder = new AlertDialog.Builder(this);
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		editText_name = (EditText) findViewById(R.id.editText_name);
		editText_email = (EditText) findViewById(R.id.editText_email);
		editText_content = (EditText) findViewById(R.id.editText_content);
		spinner_help_class = (Spinner) findViewById(R.id.spinner_help_class);

		mHandler.sendEmptyMessage(GET_HELP_CLASS_LIST);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ict_forgot_password_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_ict_send:
			String name = editText_name.getEditableText().toString().trim();
			String email = editText_email.getEditableText().toString().trim();
			String content = editText_content.getEditableText().toString().trim();
			if ("".equals(name) || "".equals(email) || "".equals(content)
					|| mHelpClassData_list == null || mHelpClassData_list.isEmpty()
					|| spinner_help_class.getSelectedItemPosition() < 0) {
				Message message = mHandler.obtainMessage(SHOW_DIALOG);
				message.arg1 = MESSAGE_NOT_INPUT;
				mHandler.sendMessage(message);
			} else {
				mHandler.sendEmptyMessage(REGISTRY_HELP_MESSAGE);
			}
			break;
		default:
			isConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return isConsumed;
	}
}
