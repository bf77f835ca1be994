/*
 * Runs the login screen, which refills remembered credentials from shared preferences, loads a
 * short news list, and sends the entered account and password to a SOAP service. Network calls run
 * on plain worker threads. Those threads never touch views: they post results back through
 * mHandler, which runs on the main thread and either fills the list, opens the course list, or
 * shows an alert. A successful login stores the ticket and account id in preferences, and onResume
 * removes them again, so coming back to this screen always ends that stored session. Click and
 * touch listeners share one switch on view id, with touch handling only the pressed tint.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.SystemNewsDataAdapter;
import tw.com.talnomex.mlearn.model.AccountData;
import tw.com.talnomex.mlearn.model.SystemNewsData;
import tw.com.talnomex.mlearn.xml.parse.AccountDataParser;
import tw.com.talnomex.mlearn.xml.parse.SystemNewsDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Login_Activity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	public static final String TAG = "ICT_Loging_Activity";
	public static final boolean D = true; // Debug
	public static final boolean D_METHOD = D || true;
	public static final boolean D_STATE = D || true;

	/**
	 * "what" codes handled by mHandler. GET_SYSTEM_NEWS_3 and LOGIN start worker threads, and
	 * SHOW_SYSTEM_NEWS_3 and START carry their results back as msg.obj.
	 */
	public static final int GET_SYSTEM_NEWS_3 = 1000;
	public static final int LOGIN = 2000;
	public static final int START = 2100;
	public static final int SHOW_SYSTEM_NEWS_3 = 1500;
	public static final int SHOW_DIALOG = 100;
	/**
	 * Values carried in arg1 of a SHOW_DIALOG message. Inside the handler, an exception that is a
	 * ConnectException or UnknownHostException is further mapped to the internal type -2, which
	 * has no constant.
	 */
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT = 2;
	public static final int MESSAGE_EXCEPTION = -1;

	Button button_login;
	Button button_news;
	Button button_contract;
	TextView textView_forget_password;
	EditText editText_account;
	EditText editText_password;
	CheckBox checkBox_rember_me;
	ListView listView_news;
	/**
	 * Written by the news worker thread and read by onItemClick by position. It is the same list
	 * object handed to the adapter, so list positions match its indexes. It stays null until a
	 * fetch succeeds.
	 */
	ArrayList<SystemNewsData> mSystemNewsData_list = null;

	/**
	 * progressBar_list is shown while news loads, and progressBar_button is shown while a login
	 * request is in flight.
	 */
	ProgressBar progressBar_list;
	ProgressBar progressBar_button;

	SharedPreferences mSharedPreferences;

	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	public float startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		setContentView(R.layout.activity_ict_login);

		// Keys used in this file are rember_me, account, encode_password, name, loginTicket and
		// accountId.
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// One builder is reused for every alert. Each SHOW_DIALOG case overwrites the title,
		// message and button before create(), so nothing carries over from the previous dialog.
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		editText_account = (EditText) findViewById(R.id.editText_account);
		editText_password = (EditText) findViewById(R.id.editText_password);
		checkBox_rember_me = (CheckBox) findViewById(R.id.checkBox_rember_me);

		textView_forget_password = (TextView) findViewById(R.id.textView_forget_password);
		textView_forget_password.setOnClickListener(this);
		textView_forget_password.setOnTouchListener(this);

		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		button_login.setOnTouchListener(this);

		listView_news = (ListView) findViewById(R.id.listView_news);
		listView_news.setOnItemClickListener(this);

		button_contract = (Button) findViewById(R.id.button_contract);
		button_contract.setOnClickListener(this);
		button_contract.setOnTouchListener(this);

		button_news = (Button) findViewById(R.id.button_news);
		button_login.setOnClickListener(this);
		button_news.setOnClickListener(this);
		button_news.setOnTouchListener(this);

		progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
		// MULTIPLY tints the default indeterminate spinner drawable with the given ARGB colour.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20,
				android.graphics.PorterDuff.Mode.MULTIPLY);
		
		progressBar_button = (ProgressBar)findViewById(R.id.progressBar_button);
		progressBar_button.getIndeterminateDrawable().setColorFilter(0xFF59AF20,
				android.graphics.PorterDuff.Mode.MULTIPLY);
		
		// The remembered password is stored by the START case as Base64 of the field's UTF-8
		// bytes, and decoding reverses that. For example, "ab" is stored as "YWI=" followed by the
		// line break that Base64.DEFAULT adds, and decodes back to "ab".
		boolean rember_me = mSharedPreferences.getBoolean("rember_me", false);
		if (rember_me) {
			String account = mSharedPreferences.getString("account", "");
			String encode_password = mSharedPreferences.getString("encode_password", "");
			String decode_password = new String(Base64.decode(encode_password,
					Base64.DEFAULT));
			editText_account.setText(account);
			editText_password.setText(decode_password);
			checkBox_rember_me.setChecked(true);
		}

		// Queued rather than run inline, so the news request starts after onCreate returns. It is
		// sent only here, once per creation.
		mHandler.sendEmptyMessage(GET_SYSTEM_NEWS_3);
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
		
		// START leaves this spinner visible while the course list opens, so it is hidden again
		// when the user returns here.
		progressBar_button.setVisibility(View.GONE);
		
		// Removing the ticket and account id means no stored session survives once this screen is
		// back in front. commit() writes synchronously before the method returns.
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.remove("loginTicket");
		edit.remove("accountId");
		edit.commit();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		Log.w(TAG,
				"onOptionsItemSelected = " + item.getItemId() + ","
						+ item.getTitle());
		switch (item.getItemId()) {
		// The action bar's up/home button simply closes this screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.w(TAG, "onItemClick " + view.getTag());

		// get() throws if the list is null, but the list only has rows after SHOW_SYSTEM_NEWS_3
		// built the adapter from this same list.
		SystemNewsData systemNewsData = mSystemNewsData_list.get(position);

		if (systemNewsData != null) {
			Log.w(TAG, "systemNewsData.caption = " + systemNewsData.caption);
			Log.w(TAG, "systemNewsData.content = " + systemNewsData.content);
			Intent intent = new Intent(this, ICT_News_Detail_Activity.class);
			intent.putExtra("caption", systemNewsData.caption);
			intent.putExtra("content", systemNewsData.content);
			startActivity(intent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gives pressed feedback by tinting the background with a colour of alpha 0x77 on
		// ACTION_DOWN. Forget-password and login share one tint, and contract and news share a
		// dark one. ACTION_UP and ACTION_CANCEL clear the filter, so a drag off the view also
		// resets it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.textView_forget_password:
				TextView textView = (TextView) v;
				textView.getBackground().setColorFilter(0x77F69600,
						PorterDuff.Mode.SRC_ATOP);
				break;
			case R.id.button_login:
				Button button_login = (Button) v;
				button_login.getBackground().setColorFilter(0x77F69600,
						PorterDuff.Mode.SRC_ATOP);
				button_login.invalidate();
				break;
			case R.id.button_contract:
			case R.id.button_news:
				Button button = (Button) v;
				button.getBackground().setColorFilter(0x77000000,
						PorterDuff.Mode.SRC_ATOP);
				button.invalidate();
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			switch (v.getId()) {
			case R.id.textView_forget_password:
				TextView textView = (TextView) v;
				textView.getBackground().clearColorFilter();
				break;
			case R.id.button_login:
			case R.id.button_contract:
			case R.id.button_news:
				Button button = (Button) v;
				button.getBackground().clearColorFilter();
				button.invalidate();
				break;
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own click detection still
		// runs and onClick is called.
		return false;
	}

	@Override
	public void onClick(View v) {
		Log.w(TAG, "onClick");
		Intent intent;
		switch (v.getId()) {
		case R.id.textView_forget_password:
			intent = new Intent(this, ICT_Forgot_Password_Activity.class);
			startActivity(intent);
			break;
		case R.id.button_login:
			String account = editText_account.getEditableText().toString()
					.trim();
			String password = editText_password.getEditableText().toString()
					.trim();
			// Both fields are trimmed first. An account of "  " becomes "", so the user sees the
			// not-input alert and no request is made.
			if ("".equals(account) || "".equals(password)) {
				Message msg = mHandler.obtainMessage(SHOW_DIALOG);
				msg.arg1 = MESSAGE_NOT_INPUT;
				mHandler.sendMessage(msg);
			} else {
				// The LOGIN case reads the fields again itself, so no data is passed in the
				// message.
				mHandler.sendEmptyMessage(LOGIN);
			}
			break;
		case R.id.button_contract:
			intent = new Intent(this, ICT_Registry_Help_Message_Activity.class);
			startActivity(intent);
			break;
		case R.id.button_news:
			intent = new Intent(this, ICT_News_List_Activity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Created on the main thread during construction, so every case below runs on the UI thread,
	 * including messages posted from the worker threads.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Thread thread;
			switch (msg.what) {
			case START:
				// The worker sends START only with an AccountData whose loginTicket is non-null.
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				AccountData accountData = (AccountData)msg.obj;
				// When remember-me is checked, the name, encoded password and flag are committed
				// here. Otherwise the encoded password is removed and the flag cleared, and those
				// edits are committed together with the account below. The stored password is the
				// untrimmed field text.
				if (checkBox_rember_me.isChecked()) {
					try {
						String encode_password = Base64
								.encodeToString(editText_password.getText()
										.toString().getBytes("UTF-8"),
										Base64.DEFAULT);
						edit.putString("name", accountData.name);
						edit.putString("encode_password", encode_password);
						edit.putBoolean("rember_me", true);
						edit.commit();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					edit.remove("encode_password");
					edit.putBoolean("rember_me", false);
				}
				// Written whether or not remember-me is checked, because onResume only removes the
				// ticket and id.
				edit.putString("account", editText_account.getText().toString());
				edit.putString("loginTicket", accountData.loginTicket);
				edit.putString("accountId", accountData.accountId);
				edit.commit();

				Intent intent = new Intent(ICT_Login_Activity.this,
						ICT_Course_List_Activity.class);
				startActivity(intent);
				break;
			case LOGIN:
				// This spinner is hidden again by the wrong-password alert or by onResume after
				// returning from the course list.
				progressBar_button.setVisibility(View.VISIBLE);
				// Copied into finals on the main thread, so the worker thread never reads the
				// EditText views.
				final String account = editText_account.getEditableText()
						.toString().trim();
				final String password = editText_password.getEditableText()
						.toString().trim();
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.w(TAG, "LOGIN");
						boolean closeConn = false;
						HttpURLConnection conn = null;
						try {
							// Makes a SOAP 1.2 POST. The SOAPAction header names the operation,
							// and the body carries the Login element with its two parameters.
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "LOGIN = http://mservice.campus.example/Login");
							conn = (HttpURLConnection) url.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction",
									"http://mservice.campus.example/Login");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");

							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder
									.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							stringBuilder.append("<soap12:Body>");
							stringBuilder
									.append("<Login xmlns=\"http://mservice.campus.example/\">");
							// user input is escaped so it cannot break the XML envelope
							stringBuilder.append("<account>" + TextUtils.htmlEncode(account)
									+ "</account>");
							stringBuilder.append("<password>" + TextUtils.htmlEncode(password)
									+ "</password>");
							stringBuilder.append("</Login>");
							stringBuilder.append("</soap12:Body>");
							stringBuilder.append("</soap12:Envelope>");

							Log.w(TAG, "XML: Login account = " + account);

							// OutputStreamWriter uses the platform default charset, which on
							// Android is UTF-8 and matches the charset in the Content-type header.
							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(stringBuilder.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							// HttpURLConnection throws an IOException here for an HTTP error
							// status, which ends in the catch block and the generic exception
							// alert.
							InputStream is = conn.getInputStream();
							AccountData accountData = AccountDataParser
									.parse(is);
							Log.w(TAG, "accountData.loginTicket is null = " + (accountData.loginTicket == null));
							// A response without a ticket is treated as rejected credentials. The
							// return skips START, and the finally block still runs.
							if (accountData.loginTicket == null) {
								Message msg = mHandler.obtainMessage(SHOW_DIALOG);
								msg.arg1 = MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT;
								mHandler.sendMessage(msg);
								return;
							}
							Message msg = mHandler
									.obtainMessage(START, accountData);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (closeConn) {
								conn.disconnect();
							}
						}
					}
				});
				thread.start();
				break;
			// Same request pattern as LOGIN, but the body asks GetSystemNewsList2 with topCount 2,
			// and the parsed list goes to SHOW_SYSTEM_NEWS_3.
			case GET_SYSTEM_NEWS_3:
				progressBar_list.setVisibility(View.VISIBLE);
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.w(TAG, "GET_SYSTEM_NEWS_3");
						boolean closeConn = false;
						HttpURLConnection conn = null;
						try {
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							Log.w(TAG, "GET_SYSTEM_NEWS_3_URL = http://mservice.campus.example/GetHelpClassList");
							conn = (HttpURLConnection) url.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction",
									"http://mservice.campus.example/GetHelpClassList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");

							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder
									.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							stringBuilder.append("<soap12:Body>");
							stringBuilder
									.append("<GetSystemNewsList2 xmlns=\"http://mservice.campus.example/\">");
							stringBuilder
									.append("<topCount>2</topCount>");
							stringBuilder.append("</GetSystemNewsList2>");
							stringBuilder.append("</soap12:Body>");
							stringBuilder.append("</soap12:Envelope>");

							Log.w(TAG, "XML:" + stringBuilder);

							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(stringBuilder.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							InputStream is = conn.getInputStream();
							// The field is assigned on the worker thread and the same reference is
							// also sent in the message, so the adapter and onItemClick see one
							// list.
							mSystemNewsData_list = SystemNewsDataListParser
									.parse(is);
							Message msg = mHandler
									.obtainMessage(SHOW_SYSTEM_NEWS_3,
											mSystemNewsData_list);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler
									.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (closeConn) {
								conn.disconnect();
							}
						}
					}
				});
				thread.start();
				break;
			case SHOW_SYSTEM_NEWS_3:
				// Unchecked cast: only the news worker sends this code, always with the list from
				// SystemNewsDataListParser.
				ArrayList<SystemNewsData> systemNewsData_list = (ArrayList<SystemNewsData>) msg.obj;
				SystemNewsDataAdapter systemNewsDataAdapter = new SystemNewsDataAdapter(
						ICT_Login_Activity.this, R.layout.simple_list_item_1,
						systemNewsData_list);
				listView_news.setAdapter(systemNewsDataAdapter);
				// Must run after the adapter is set. It fixes the list height at twice the login
				// button's height, whatever the item count.
				resetListViewHeightBasedOnButton(button_login, listView_news);
				progressBar_list.setVisibility(View.GONE);
				break;
			case SHOW_DIALOG:
				// Alerts are skipped once the activity is finishing, because a worker may post a
				// result after the user has left and its window may already be gone.
				if (isFinishing()) {
					return;
				}
				// Two steps: arg1 picks the type, then the second switch picks the texts. Any arg1
				// not listed keeps MESSAGE_EXCEPTION. For example, with no DNS the worker posts an
				// UnknownHostException, which maps to -2 and the network message, while a read
				// timeout stays MESSAGE_EXCEPTION and shows the generic message.
				int type = MESSAGE_EXCEPTION;
				int arg1 = msg.arg1;
				Object obj = msg.obj;
				Log.w(TAG, "arg1 = " + arg1);
				Log.w(TAG, "obj = " + obj);
				switch (arg1) {
				case MESSAGE_NOT_INPUT:
					type = MESSAGE_NOT_INPUT;
					break;
				case MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT:
					type = MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT;
					break;
				case MESSAGE_EXCEPTION:
					type = MESSAGE_EXCEPTION;
					if (obj != null && obj instanceof Exception) {
						if (obj instanceof ConnectException
								|| obj instanceof UnknownHostException) {
							type = -2;
						}
					}
					break;
				}
				switch (type) {
				case MESSAGE_NOT_INPUT:
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_not_input_exception_message));
					// The listener does nothing itself, because an AlertDialog button already
					// dismisses the dialog.
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_ACCOUNT_PASSWORD_NOT_RIGHT:
					// The login attempt is over, so its spinner is hidden. INVISIBLE keeps its
					// layout space, unlike the GONE used in onResume.
					progressBar_button.setVisibility(View.INVISIBLE);
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_password_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case -2:
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_network_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_EXCEPTION:
					mAlertDialogBuilder.setTitle(getResources().getString(
							R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				}
				break;
			}
			// The base Handler implementation does nothing, so this is only the default
			// delegation.
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets the list's layout height to twice the button's current height. A 96 px button gives a
	 * 192 px list. getHeight() is 0 before the button has been laid out, which would give a 0 px
	 * list.
	 */
	public void resetListViewHeightBasedOnButton(Button button,
			ListView listView) {
		Log.w(TAG, "setListViewHeightBasedOnChildren");
		Log.w(TAG, "button.getHeight() = " + button.getHeight());
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = button.getHeight() * 2;
		listView.setLayoutParams(params);
	}
}
