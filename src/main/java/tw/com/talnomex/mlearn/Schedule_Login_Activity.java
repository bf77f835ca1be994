/*
 * Presents a login form whose button click is checked and turned into Handler messages, so every
 * dialog, network start and navigation step passes through one Handler. A LOGIN message starts a
 * background thread that posts a SOAP 1.2 Login request, parses the reply into AccountData, and
 * posts back either a dialog message or a START message carrying that data. START stores the login
 * ticket and account id in shared preferences, plus the account and a Base64 form of the password
 * when the remember box is checked, and then opens the schedule list. onCreate refills the form
 * from those saved values, and onResume clears the stored ticket and id each time the screen comes
 * back.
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import tw.com.talnomex.mlearn.model.AccountData;
import tw.com.talnomex.mlearn.utils.Constants;
import tw.com.talnomex.mlearn.xml.parse.AccountDataParser;

public class Schedule_Login_Activity extends SherlockFragmentActivity implements
		View.OnClickListener, View.OnTouchListener {
	public static final String TAG = "Schedule_Login_Activity";
	public static final boolean D = false;
	public static final boolean D_STATE = false;
	public static final boolean D_METHOD = false;

	/**
	 * Codes placed in arg1 of a SHOW_DIALOG message to choose the dialog text; inside the handler
	 * MESSAGE_EXCEPTION - 1, which is -2, stands for network failures.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT = 2;

	/**
	 * Values of Message.what handled by mHandler: SHOW_DIALOG shows an alert, LOGIN starts the
	 * request thread, and START saves the session and opens the list.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int LOGIN = 2000;
	public static final int START = 2100;

	public float startTime;

	SharedPreferences mSharedPreferences;
	EditText editText_account;
	EditText editText_password;
	CheckBox checkBox_rember_me;
	Button button_login;
	ProgressBar progressBar_button;
	/**
	 * The builder is shared by every alert; each case sets title, message and button again before
	 * create(), so a later dialog never keeps the text of an earlier one.
	 */
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_login);
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		// Init AlertDialog
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Non-cancelable, so each alert closes only through its positive button.
		mAlertDialogBuilder.setCancelable(false);
		// Set up the action bar.
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.header_schedule));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		editText_account = (EditText) findViewById(R.id.editText_account);
		editText_password = (EditText) findViewById(R.id.editText_password);
		checkBox_rember_me = (CheckBox) findViewById(R.id.checkBox_rember_me);
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		button_login.setOnTouchListener(this);
		progressBar_button = (ProgressBar) findViewById(R.id.progressBar_button);
		// Tints the spinner green by multiplying its drawable colour.
		progressBar_button.getIndeterminateDrawable().setColorFilter(
				(0xFF59AF20), android.graphics.PorterDuff.Mode.MULTIPLY);

		// The remember flag is only written on a successful login with the box checked; the saved
		// password is Base64-decoded back to text with the platform default charset.
		if (mSharedPreferences.getBoolean("rember_me", false)) {
			String account = mSharedPreferences.getString("account", "");
			String encode_password = mSharedPreferences.getString(
					"encode_password", "");
			String decode_password = new String(Base64.decode(encode_password,
					Base64.DEFAULT));
			editText_account.setText(account);
			editText_password.setText(decode_password);
			checkBox_rember_me.setChecked(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the spinner left visible by a login that moved on to the list, and removes the
		// ticket and account id so coming back here always needs a new login.
		progressBar_button.setVisibility(View.GONE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove("loginTicket");
		editor.remove("accountId");
		editor.commit();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up/Home just closes this screen.
			finish();
			rtn = true;
			break;
		default:
			rtn = super.onOptionsItemSelected(item);
			break;
		}
		return rtn;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gives only press feedback: a translucent orange filter on ACTION_DOWN, cleared on
		// ACTION_UP or ACTION_CANCEL.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			switch (v.getId()) {
			case R.id.button_login: {
				Button button_login = (Button) v;
				button_login.getBackground().setColorFilter(0x77F69600,
						PorterDuff.Mode.SRC_ATOP);
				button_login.invalidate();
				break;
			}
			default:
				break;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			switch (v.getId()) {
			case R.id.button_login: {
				Button button_login = (Button) v;
				button_login.getBackground().clearColorFilter();
				button_login.invalidate();
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		// Returning false lets the event go on, so onClick still fires for the button.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login: {
			String account = editText_account.getEditableText().toString()
					.trim();
			String password = editText_password.getEditableText().toString()
					.trim();
			// Both fields are trimmed first, so a field of only spaces counts as empty and shows
			// the not-input dialog instead of sending a request.
			if ("".equals(account) || "".equals(password)) {
				// Alert Dialog
				Message message = mHandler
						.obtainMessage(Schedule_Login_Activity.SHOW_DIALOG);
				message.arg1 = Schedule_Login_Activity.MESSAGE_NOT_INPUT;
				mHandler.sendMessage(message);
			} else {
				// The login itself runs from the handler, which reads and trims the fields again.
				mHandler.sendEmptyMessage(Schedule_Login_Activity.LOGIN);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Created with no looper argument while the activity is built, so it runs on the main thread;
	 * the worker thread in LOGIN touches no views and reports back only by posting messages here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Schedule_Login_Activity.SHOW_DIALOG: {
				// Maps arg1 and obj to a dialog id: arg1 MESSAGE_EXCEPTION with a ConnectException
				// or UnknownHostException gives -2 and the network message; any other exception or
				// a null obj gives -1 and the generic message; an unknown arg1 also stays at -1.
				int identifier = MESSAGE_EXCEPTION;
				switch (msg.arg1) {
				case MESSAGE_EXCEPTION: {
					if (msg.obj == null) {
						identifier = MESSAGE_EXCEPTION;
					} else if (msg.obj instanceof Exception) {
						if (msg.obj instanceof ConnectException
								|| msg.obj instanceof UnknownHostException) {
							identifier = MESSAGE_EXCEPTION - 1;
						} else {
							identifier = MESSAGE_EXCEPTION;
						}
					}
					break;
				}
				case MESSAGE_NOT_INPUT: {
					identifier = MESSAGE_NOT_INPUT;
					break;
				}
				case MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT: {
					identifier = MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT;
					break;
				}
				}
				// Each branch fills the shared builder with its own strings and an empty
				// positive-button listener, so pressing the button only dismisses the dialog.
				switch (identifier) {
				case MESSAGE_EXCEPTION: {
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				}
				case MESSAGE_EXCEPTION - 1: {
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_network_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				}
				case MESSAGE_NOT_INPUT: {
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
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				}
				case MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT: {
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_attention_title));
					mAlertDialogBuilder
							.setMessage(getResources()
									.getString(
											R.string.alert_dialog_password_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				}
				}
				break;
			}
			case Schedule_Login_Activity.LOGIN: {
				// Shows the spinner for the request; onResume hides it again.
				progressBar_button.setVisibility(View.VISIBLE);
				// The field values are read here on the main thread and captured as finals, so the
				// worker thread never reads the views.
				final String account = Schedule_Login_Activity.this.editText_account
						.getEditableText()
						.toString().trim();
				final String password = Schedule_Login_Activity.this.editText_password
						.getEditableText().toString().trim();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String url = Constants.HOST;
						String soapAction = "http://soap.campus.example/Login";
						StringBuilder xml = new StringBuilder();
						xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
						xml.append("<soap12:Body>");
						xml.append("<Login xmlns=\"http://soap.campus.example/\">");
						// htmlEncode escapes characters such as < and &, so account or password
						// text cannot break the XML envelope.
						xml.append("<account>" + TextUtils.htmlEncode(account) + "</account>");
						xml.append("<password>" + TextUtils.htmlEncode(password) + "</password>");
						xml.append("</Login>");
						xml.append("</soap12:Body>");
						xml.append("</soap12:Envelope>");
						boolean closeConn = false;
						HttpURLConnection conn = null;
						try {
							URL serviceUrl = new URL(url);
							URLConnection urlConnection = serviceUrl.openConnection();
							conn = (HttpURLConnection) urlConnection;
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							// Sends the envelope as a POST with a SOAPAction header and a SOAP 1.2
							// content type.
							conn.setRequestProperty("SOAPAction", soapAction);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");
							// getOutputStream opens the connection, so a refused connection or an
							// unknown host throws here, reaches the outer catch and ends in the
							// network dialog.
							OutputStream os = conn.getOutputStream();
							OutputStreamWriter osw = new OutputStreamWriter(os);
							try {
								osw.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							osw.flush();
							osw.close();
							// Reading the response waits for the server; a read timeout is not a
							// ConnectException, so it ends in the generic error dialog.
							InputStream is = conn.getInputStream();
							AccountData accountData = AccountDataParser
									.parse(is);
							// A reply without a login ticket counts as a wrong account or
							// password; otherwise the parsed data goes to START in msg.obj.
							if (accountData.loginTicket == null) {
								Message msg = mHandler
										.obtainMessage(Schedule_Login_Activity.SHOW_DIALOG);
								msg.arg1 = MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT;
								mHandler.sendMessage(msg);
							} else {
								Message msg = mHandler
										.obtainMessage(Schedule_Login_Activity.START);
								msg.obj = accountData;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler
									.obtainMessage(Schedule_Login_Activity.SHOW_DIALOG);
							msg.arg1 = Schedule_Login_Activity.MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (closeConn)
								conn.disconnect();
						}
					}
				});
				// Each click that passes the empty check starts its own thread.
				thread.start();
				break;
			}
			case Schedule_Login_Activity.START: {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				AccountData accountData = (AccountData) msg.obj;
				// When checked, this saves the display name, the untrimmed account text and the
				// untrimmed password as UTF-8 bytes in Base64, then sets the flag; when unchecked,
				// it removes the saved account and password and clears the flag.
				if (checkBox_rember_me.isChecked()) {
					String encode_password;
					try {
						encode_password = Base64.encodeToString(
								editText_password.getText().toString()
										.getBytes("UTF-8"), Base64.DEFAULT);
						editor.putString("name", accountData.name);
						editor.putString("account", editText_account.getText()
								.toString());
						editor.putString("encode_password", encode_password);
						editor.putBoolean("rember_me", true);
						editor.commit();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					editor.remove("account");
					editor.remove("encode_password");
					editor.putBoolean("rember_me", false);
				}
				// The ticket and id are committed before the list opens; onResume removes them
				// when the user comes back to this screen.
				editor.putString("loginTicket", accountData.loginTicket);
				editor.putString("accountId", accountData.accountId);
				editor.commit();
				Intent intent = new Intent(Schedule_Login_Activity.this,
						Schedule_List_Activity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
