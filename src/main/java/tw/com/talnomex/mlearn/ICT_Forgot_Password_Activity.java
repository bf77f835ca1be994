/*
 * Sends a forgot-password request for the account typed on this screen. Tapping the send menu item
 * checks the trimmed account text and posts a SHOW_DIALOG message to mHandler, which shows either
 * an empty-input warning or a reset confirmation. Confirming posts FORGET_PASSWORD, which starts a
 * worker thread that POSTs a SOAP 1.2 ForgotPassword envelope and parses the reply with
 * ReturnCodeParser. The worker touches no views: it reports back with SHOW_DIALOG messages, or
 * finishes the activity when the status is not 1. Every dialog is built through the one shared,
 * non-cancelable mAlertDialogBuilder created in onCreate.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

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

import tw.com.talnomex.mlearn.model.ReturnCode;
import tw.com.talnomex.mlearn.utils.Constants;
import tw.com.talnomex.mlearn.xml.parse.ReturnCodeParser;

public class ICT_Forgot_Password_Activity extends SherlockActivity {
	public static final String TAG = "ICT_Forgot_Password_Activity";
	public static final boolean D = false;
	public static final boolean D_STATE = false;
	public static final boolean D_METHOD = false;
	public float startTime;

	// Handler 動作行為
	public static final int SHOW_DIALOG = 100;
	public static final int FORGET_PASSWORD = 1000;

	// Exception Message
	public static final int MESSAGE_EXCEPTION = -1;
	/**
	 * Dialog codes carried in arg1 of a SHOW_DIALOG message; any code not listed here falls
	 * through to the generic error dialog.
	 */
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_ACCOUNT_RESET_CONFIRM = 2;
	public static final int MESSAGE_ACCOUNT_NOT_EXIST = 3;

	SharedPreferences mSharedPreferences;
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	EditText editText_account;

	/**
	 * Created in a field initializer without a Looper argument, so it is bound to the thread that
	 * constructs the activity, which is the main thread. Messages sent from the worker thread are
	 * therefore handled where views and dialogs may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case FORGET_PASSWORD:
				// The account is read here on the main thread and captured as final, so the worker
				// thread never reads the EditText. It is the same trimmed text that passed the
				// empty check before the confirmation dialog.
				final String account = editText_account.getEditableText().toString()
						.trim();
				// Network I/O cannot run on the main thread, so one new thread is started for each
				// FORGET_PASSWORD message.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction",
									"http://mService.campus.example/Login");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");
							// XML STRING
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<ForgotPassword xmlns=\"http://mService.campus.example/\">");
							// htmlEncode escapes characters that would break the XML, so an
							// account such as a&b is sent as a&amp;b inside the element.
							xml.append("<account>" + TextUtils.htmlEncode(account) + "</account>");
							xml.append("</ForgotPassword>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							// The writer has no explicit charset, so it uses the default charset,
							// which on Android is UTF-8 and matches the content type set above.
							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// Flushing and closing sends the whole envelope before the reply is
							// requested. A write failure is only printed, and the request goes on
							// with whatever was written.
							wout.flush();
							wout.close();

							// Reading the input stream waits for the server's reply. An HTTP error
							// status makes getInputStream throw, which lands in the catch below.
							InputStream in = conn.getInputStream();
							ReturnCode returnCode = ReturnCodeParser
									.parse(in);
							// Status 1 is handled as an unknown account and shown as a dialog,
							// while any other status closes the screen. This message carries only
							// the arg1 code and no obj.
							if (returnCode.status == 1) {
								Message message = mHandler
										.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_ACCOUNT_NOT_EXIST;
								mHandler.sendMessage(message);
							} else {
								ICT_Forgot_Password_Activity.this.finish();
							}

						} catch (Exception e) {
							// Any failure in building, sending or parsing is logged and forwarded
							// with the exception in obj. The dialog branch uses it to pick a
							// network message for connection and host-lookup failures.
							Log.e(TAG, e.toString());
							Message message = mHandler
									.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}
					}
				}).start();
				break;
			// Dialog (AlertDialog)
			case SHOW_DIALOG:
				// The worker thread may report after the user has left the screen, so no dialog is
				// shown once the activity is finishing.
				if (isFinishing())
					return;

				switch (msg.arg1) {
				case MESSAGE_EXCEPTION:
				// unknown codes show the generic error
				default:
					int showDialogTextMessage = MESSAGE_EXCEPTION;
					// Only a real exception in obj can change the choice, so an unknown arg1 code
					// or a missing obj keeps the generic message. Example: an UnknownHostException
					// gives -2 and the network dialog, while a read timeout stays
					// MESSAGE_EXCEPTION.
					if (msg.arg1 == MESSAGE_EXCEPTION && msg.obj != null
							&& msg.obj instanceof Exception) {
						if ((msg.obj instanceof ConnectException)
								|| (msg.obj instanceof UnknownHostException)) {
							showDialogTextMessage = -2;
						}
					}
					switch (showDialogTextMessage) {
					case -2:
						mAlertDialogBuilder.setTitle(getResources().getString(
								R.string.alert_dialog_exception_title));
						mAlertDialogBuilder
								.setMessage(getResources()
										.getString(
												R.string.alert_dialog_network_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// Nothing to do
									}
								});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;

					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder.setTitle(getResources().getString(
								R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources()
								.getString(
										R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// Nothing to do
									}
								});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					}
					break;
				case MESSAGE_NOT_INPUT:
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_attention_title));
					mAlertDialogBuilder
							.setMessage(getResources()
									.getString(
											R.string.alert_dialog_not_input_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Nothing to do
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;

				// This is the confirmation step before any network traffic. Only the positive
				// button starts the request, by posting FORGET_PASSWORD back to this handler; the
				// negative button leaves the screen as it is.
				case MESSAGE_ACCOUNT_RESET_CONFIRM:
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_attention_title));
					mAlertDialogBuilder
							.setMessage(getResources()
									.getString(
											R.string.alert_dialog_account_reset_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// request the password reset
									mHandler.sendEmptyMessage(FORGET_PASSWORD);
								}
							});
					mAlertDialogBuilder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// DO NOT RESET
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;

				case MESSAGE_ACCOUNT_NOT_EXIST:
					ReturnCode returnCode = (ReturnCode) msg.obj;
					mAlertDialogBuilder
							.setTitle(getResources()
									.getString(
											R.string.alert_dialog_account_not_exist_exception_title));
					mAlertDialogBuilder
							.setMessage(getResources()
									.getString(
											R.string.alert_dialog_account_not_exist_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Nothing to do
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ict_forgot_password);

		mSharedPreferences = getSharedPreferences("iNCTU",
				MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Non-cancelable, so every dialog built from this builder closes only through its buttons.
		// Each case reuses the same builder and overwrites its title, message and buttons.
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		editText_account = (EditText) findViewById(R.id.editText_account);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		getSupportMenuInflater().inflate(R.menu.ict_forgot_password_provider,
				menu);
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
			String account = editText_account.getEditableText().toString()
					.trim();
			// Trimming first means an account of only spaces counts as empty and gets the
			// not-input dialog.
			if ("".equals(account)) {
				Message message = mHandler.obtainMessage(SHOW_DIALOG);
				message.arg1 = MESSAGE_NOT_INPUT;
				mHandler.sendMessage(message);
			} else {
				Message message = mHandler.obtainMessage(SHOW_DIALOG);
				message.arg1 = MESSAGE_ACCOUNT_RESET_CONFIRM;
				mHandler.sendMessage(message);
			}
			break;
		default:
			isConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return isConsumed;
	}
}
