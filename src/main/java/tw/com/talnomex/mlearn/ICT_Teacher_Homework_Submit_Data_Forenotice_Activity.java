/*
 * Shows a teacher one homework assignment's details above a list of its submissions. onCreate
 * inflates a header and an empty-state view, then posts two requests to mHandler. Each GET case
 * starts a background thread that POSTs a SOAP 1.2 envelope built from stored preference values,
 * parses the XML reply, and posts a matching SHOW message back to the handler, so views are only
 * touched on the UI thread. Any exception in those threads is posted as SHOW_DIALOG carrying the
 * exception, which chooses a network or general error dialog. The action bar either closes the
 * screen or opens a menu dialog fragment.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.SubmitDataAdapter;
import tw.com.talnomex.mlearn.model.HomeworkInfo;
import tw.com.talnomex.mlearn.model.SubmitData;
import tw.com.talnomex.mlearn.xml.parse.HomeworkInfoParser;
import tw.com.talnomex.mlearn.xml.parse.SubmitDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Teacher_Homework_Submit_Data_Forenotice_Activity extends SherlockFragmentActivity {

	public static final boolean D_STATE = false;
	public static final boolean D_METHOD = false;
	public static final boolean D = false;
	public static final String TAG = "ICT_Teacher_Homework_Submit_Data_Forenotice_Activity";

	ListView listView;

	// 訊息事件參數
	public static final int SHOW_DIALOG = 100;

	// 資料查詢參數
	public static final int GET_SUBMIT_DATA_LIST = 1000;
	/**
	 * Message codes come in pairs: a GET code starts a worker thread and the matching SHOW code
	 * delivers its parsed result to the UI thread.
	 */
	public static final int SHOW_SUBMIT_DATA_LIST = 1500;
	/**
	 * Written by the worker thread; the same list is also sent as the message object, and the UI
	 * case reads it from there.
	 */
	ArrayList<SubmitData> mSubmitData_list = null;

	public static final int GET_HOMEWORK_INFO = 2000;
	public static final int SHOW_HOMEWORK_INFO = 2500;

	/**
	 * Put in arg1 of a SHOW_DIALOG message to mark that obj holds the thrown exception.
	 */
	public static final int MESSAGE_EXCEPTION = -1;

	SharedPreferences mSharedPreferences;
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	/**
	 * Assigned on the worker thread; the SHOW_HOMEWORK_INFO case reads a local variable of the
	 * same name taken from the message, not this field.
	 */
	HomeworkInfo mHomeworkInfo = null;

	TextView textView_name;
	TextView textView_unit;
	TextView textView_desc;
	TextView textView_date;
	TextView textView_type;

	/**
	 * Not attached to any layout here; it is handed to SubmitDataAdapter.
	 */
	View linearLayout_empty;

	public float startTime;

	/**
	 * Built during field initialisation on the thread creating the activity, so it is bound to the
	 * main looper; that is what lets the worker threads post UI updates through it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				// A dialog is not shown once the activity is finishing, since its window may
				// already be going away.
				if (!isFinishing()) {
					// Only refused connections and unresolvable hosts get the network message;
					// other failures, such as read timeouts or HTTP errors, fall to the general
					// message.
					if (msg.arg1 == MESSAGE_EXCEPTION && (msg.obj instanceof ConnectException || msg.obj instanceof UnknownHostException)) {
						// 處理網路連線錯誤
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
						// The empty listener only dismisses the dialog; the builder is
						// non-cancelable, so this button is the only way to close it.
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							} // end onclick
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
					} else {
						// 其他例外狀況
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							} // end onclick
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
					}
					super.handleMessage(msg);
				}
				// Returns early so the super.handleMessage call at the end of the method is not
				// made a second time.
				return;
			case GET_SUBMIT_DATA_LIST:
				// 取得已締交作業資料
				Thread mThread_submit = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean shouldDisconnect = false;
						HttpURLConnection conn = null;
						try {
							URL url = null;
							URLConnection urlConn = null;
							// 建立連線
							url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							urlConn = url.openConnection();
							conn = ((HttpURLConnection) urlConn);
							// Must be true, or getOutputStream below cannot be used to send the
							// request body.
							conn.setDoOutput(true); // (POST parameters)
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT); // 連線逾時(180秒)
							conn.setReadTimeout(Constants.READ_TIME_OUT); // 資料讀取逾時(180秒)
							// The SOAPAction header names the service operation and must match the
							// element in the body.
							conn.setRequestProperty("SOAPAction", "http://mService.e3.school.example/GetHwkSubmitList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							// 建立要POST的XML
							StringBuilder sb = new StringBuilder();
							sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							sb.append("<soap12:Body>");
							sb.append("<GetHwkSubmitList xmlns=\"http://mService.e3.school.example/\">");
							// Missing preferences become empty strings, and values are inserted
							// into the XML exactly as stored.
							sb.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							sb.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							sb.append("<hwkId>" + mSharedPreferences.getString("homeworkId", "") + "</hwkId>");
							sb.append("<listType>0</listType>");
							sb.append("</GetHwkSubmitList>");
							sb.append("</soap12:Body>");
							sb.append("</soap12:Envelope>");

							OutputStream outputStream; // 設定dataoutputstream
							outputStream = conn.getOutputStream();
							// Uses the platform default charset, which on Android is UTF-8,
							// matching the declared Content-type.
							java.io.Writer writer = new OutputStreamWriter(outputStream);
							// 資料送出
							try {
								writer.write(sb.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The body must be flushed and closed before getInputStream, which
							// sends the request and waits for the reply.
							writer.flush();
							writer.close(); // 關閉數據流
							// HttpURLConnection throws an IOException here for error status codes,
							// which the catch below turns into an error dialog.
							InputStream is = conn.getInputStream();
							mSubmitData_list = SubmitDataListParser.parse(is);
							// 返回已繳交列表
							Message msg = mHandler.obtainMessage(SHOW_SUBMIT_DATA_LIST, mSubmitData_list);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (shouldDisconnect)
								conn.disconnect();
						}
					}
				});
				mThread_submit.start();
				break;
			case SHOW_SUBMIT_DATA_LIST:
				// 顯示已繳交列表
				ArrayList<SubmitData> result_data_submit = (ArrayList<SubmitData>) msg.obj;
				SubmitDataAdapter mSubmitDataAdapter = new SubmitDataAdapter(ICT_Teacher_Homework_Submit_Data_Forenotice_Activity.this, R.layout.submit_data_list_item, result_data_submit, linearLayout_empty);
				// An empty result gets one null item, so the list still has a row; how that row is
				// drawn is left to SubmitDataAdapter, which was given the empty-state view.
				if (mSubmitDataAdapter.isEmpty()) {
					mSubmitDataAdapter.add(null);
				}
				// Replaces any earlier adapter, so a repeated request shows only the newest list.
				listView.setAdapter(mSubmitDataAdapter);
				break;
			case GET_HOMEWORK_INFO:
				// 取得作業資料
				Thread mThread_info = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean shouldDisconnect = false;
						HttpURLConnection conn = null;
						try {
							URL url = null;
							URLConnection urlConn = null;
							// 建立連線
							url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							urlConn = url.openConnection();
							conn = ((HttpURLConnection) urlConn);
							conn.setDoOutput(true); // (POST parameters)
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT); // 連線逾時(180秒)
							conn.setReadTimeout(Constants.READ_TIME_OUT); // 資料讀取逾時(180秒)
							conn.setRequestProperty("SOAPAction", "http://mService.e3.school.example/GetHomeworkInfo");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							// 建立要POST的XML
							StringBuilder sb = new StringBuilder();
							sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							sb.append("<soap12:Body>");
							// Same request pattern as the submission list, but it sends accountId
							// instead of courseId and expects a single HomeworkInfo.
							sb.append("<GetHomeworkInfo  xmlns=\"http://mService.e3.school.example/\">");
							sb.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							sb.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							sb.append("<hwkId>" + mSharedPreferences.getString("homeworkId", "") + "</hwkId>");
							sb.append("</GetHomeworkInfo >");
							sb.append("</soap12:Body>");
							sb.append("</soap12:Envelope>");

							OutputStream outputStream; // 設定dataoutputstream
							outputStream = conn.getOutputStream();
							java.io.Writer writer = new OutputStreamWriter(outputStream);
							// 資料送出
							try {
								writer.write(sb.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							writer.flush();
							writer.close(); // 關閉數據流
							InputStream is = conn.getInputStream();
							mHomeworkInfo = HomeworkInfoParser.parse(is);
							// 返回作業資料
							Message msg = mHandler.obtainMessage(SHOW_HOMEWORK_INFO, mHomeworkInfo);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message msg = mHandler.obtainMessage(SHOW_DIALOG);
							msg.arg1 = MESSAGE_EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						} finally {
							if (shouldDisconnect)
								conn.disconnect();
						}
					}
				});
				mThread_info.start();
				break;
			case SHOW_HOMEWORK_INFO:
				// 顯示作業資料
				HomeworkInfo mHomeworkInfo = (HomeworkInfo) msg.obj;
				textView_name.setText(mHomeworkInfo.displayName);
				textView_unit.setText(mHomeworkInfo.unitName);
				// A null content shows as blank; otherwise its HTML markup is rendered as styled
				// text.
				textView_desc.setText(mHomeworkInfo.content == null ? "" : Html.fromHtml(mHomeworkInfo.content));
				// For example, begin "2020-01-01" and end "2020-01-15" show as
				// "2020-01-01~2020-01-15".
				textView_date.setText(mHomeworkInfo.beginDate + "~" + mHomeworkInfo.endDate);
				textView_type.setText(mHomeworkInfo.submitType);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ict_homework_submit_forenotice);
		// Source of loginTicket, courseId, accountId and homeworkId for both requests; it must be
		// filled before this screen opens.
		mSharedPreferences = getSharedPreferences("iNCTU", Context.MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Applies to every error dialog built from this shared builder.
		mAlertDialogBuilder.setCancelable(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.listView);

		View header = inflater.inflate(R.layout.fragment_ict_submit_list_submit_header, null);
		// The header with the homework fields goes in before any adapter is set;
		// SHOW_SUBMIT_DATA_LIST sets the adapter later.
		listView.addHeaderView(header);

		// Inflated with no parent so the adapter can place it where it needs it.
		linearLayout_empty = inflater.inflate(R.layout.fragment_ict_submit_list_no_submit_empty, null);

		textView_name = (TextView) header.findViewById(R.id.textView_name);
		textView_unit = (TextView) header.findViewById(R.id.textView_unit);
		textView_desc = (TextView) header.findViewById(R.id.textView_desc);
		textView_date = (TextView) header.findViewById(R.id.textView_date);
		textView_type = (TextView) header.findViewById(R.id.textView_type);

		// Both requests are queued at once and run on separate threads, so their replies may
		// arrive in either order; each SHOW case updates only its own views.
		mHandler.sendEmptyMessage(GET_HOMEWORK_INFO);
		mHandler.sendEmptyMessage(GET_SUBMIT_DATA_LIST);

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

	// Menu Options Items
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.ict_teacher_homework_submit_data_list_action_provider, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home/up button simply closes this screen.
			finish();
			break;
		case R.id.menu_item_ict_menu:
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Any dialog already shown under the "dialog" tag is removed first, so repeated taps
			// leave only one menu open.
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			// Putting the transaction on the back stack lets Back dismiss the menu dialog.
			ft.addToBackStack(null);
			DialogFragment newFragment = new ICT_Menu_Fragment_Dialog_3();
			newFragment.show(ft, "dialog");
			break;
		default:
			// Other items go to the default handling; the handled cases return true below.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
