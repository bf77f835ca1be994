/*
 * Shows one announcement picked elsewhere, using the bulletinId read from the app's private
 * preferences. If that id is present, onCreate queues two messages on mHandler, and each one
 * starts a background thread that POSTs a SOAP 1.2 request: one for the announcement detail and
 * one for its attachment list. Each thread parses its response and posts a SHOW_ message back to
 * the handler. On the UI thread, the handler then fills the list header's text views or sets the
 * attachment adapter, and any exception becomes a SHOW_DIALOG message that shows an error dialog.
 * The two requests run independently, so the header and the list may fill in either order, and a
 * tap on an attachment row starts a DownloadTask that onDestroy cancels.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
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
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.AttachFileInfoDataSimpleAdapter;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.model.BulletinData;
import tw.com.talnomex.mlearn.utils.DownloadTask;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListParser;
import tw.com.talnomex.mlearn.xml.parse.BulletinDataParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Registered as its own item-click listener, so taps on both the header and the attachment rows
 * reach onItemClick.
 */
public class ICT_Teacher_Announce_Detail_Activity extends SherlockFragmentActivity
		implements AdapterView.OnItemClickListener {

	public static final String TAG = "ICT_Announce_Detail_Activity";
	public static final boolean D = false;
	public static final boolean D_STATE = false;
	public static final boolean D_METHOD = false;
	public float startTime;

	/**
	 * Used both as the arg1 of a SHOW_DIALOG message and as the generic error kind; handleMessage
	 * uses -2 as a second kind for connection and unknown-host failures.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int SHOW_DIALOG = 100;
	/**
	 * Each GET_ code starts a background request, and the matching SHOW_ code carries its parsed
	 * result back to the UI thread in msg.obj.
	 */
	public static final int GET_ANNOUNCE_DETAIL = 1000;
	public static final int SHOW_ANNOUNCE_DETAIL = 1500;
	public static final int GET_ATTACH_FILE_LIST = 2000;
	public static final int SHOW_ATTACH_FILE_LIST = 2500;

	/**
	 * Assigned from the attachment worker thread; the list shown on screen comes from the message
	 * object, which is the same list.
	 */
	ArrayList<AttachFileInfoData> mAttachFileInfoData_list = null;
	SharedPreferences mSharedPreferences;
	/**
	 * Assigned from the detail worker thread before SHOW_ANNOUNCE_DETAIL is posted with the same
	 * object.
	 */
	BulletinData mBulletinData = null;
	AlertDialog mAlertDialog;
	/**
	 * A single builder is reused for every error dialog, so each SHOW_DIALOG overwrites its title,
	 * message and button before create() is called.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	ListView listView;
	View linearLayout_empty;
	View header;
	TextView textView_caption;
	TextView textView_type;
	TextView textView_date;
	TextView textView_content;

	/**
	 * Holds the most recent download started by a row tap; onDestroy cancels only this one.
	 */
	DownloadTask downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_ict_announce_detail);
		// These preferences supply bulletinId, loginTicket and courseId for both requests.
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so an error dialog closes only through its positive button.
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// The header holds the announcement text and is added before setAdapter runs in
		// SHOW_ATTACH_FILE_LIST. It occupies list position 0, so attachment rows start at position
		// 1.
		View header = getLayoutInflater().inflate(R.layout.activity_ict_announce_detail_header, null);
		listView.addHeaderView(header);

		textView_caption = (TextView) header.findViewById(R.id.textView_caption);
		textView_type = (TextView) header.findViewById(R.id.textView_type);
		textView_date = (TextView) header.findViewById(R.id.textView_date);
		textView_content = (TextView) header.findViewById(R.id.textView_content);

		// A blank view that is handed to the attachment adapter when the list is built.
		linearLayout_empty = new View(this);

		String bulletinId = mSharedPreferences.getString("bulletinId", "");
		// A missing or empty id closes the screen at once, and no request is sent.
		if ("".equals(bulletinId)) {
			finish();
		} else {
			// Both messages are queued back to back and are handled on the main thread after
			// onCreate returns; each one spawns its own worker thread.
			mHandler.sendEmptyMessage(GET_ANNOUNCE_DETAIL);
			mHandler.sendEmptyMessage(GET_ATTACH_FILE_LIST);
		}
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
		// Cancels the last started download when the activity is destroyed and drops the reference
		// to it.
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ict_teacher_announce_detail_action_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_item_ict_menu:
				// Any existing "dialog" fragment is removed in the same transaction, so repeated
				// taps leave only one menu dialog; addToBackStack lets Back dismiss it.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				new ICT_Menu_Fragment_Dialog_3().show(ft, "dialog");
				break;
			default:
				// Items not handled here go to the superclass, and its result is returned.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows whose view tag holds a URL start a download; the header is never tagged in
		// this class, so tapping it does nothing.
		String url = (String) view.getTag();
		if (url != null) {
			// Every qualifying tap starts a new task, and the field keeps only the newest one.
			downloadTask = new DownloadTask(this);
			downloadTask.execute(url);
		}
	}

	/**
	 * Created on the main thread with the default constructor, so it is bound to the main looper.
	 * All view updates run here, while network work is pushed onto separate threads.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DIALOG:
					// A dialog cannot be shown once the activity is finishing, so late error
					// messages are dropped.
					if (isFinishing()) {
						break;
					}
					int error = MESSAGE_EXCEPTION;
					// Example: a ConnectException in obj gives error -2 and the network message,
					// while a null obj or any other exception keeps the generic message.
					switch (msg.arg1) {
						case MESSAGE_EXCEPTION:
							if (msg.obj == null) {
								error = MESSAGE_EXCEPTION;
							} else {
								if (msg.obj instanceof Exception) {
									if (msg.obj instanceof ConnectException || msg.obj instanceof UnknownHostException) {
										error = -2;
									} else {
										error = MESSAGE_EXCEPTION;
									}
								} else {
									error = MESSAGE_EXCEPTION;
								}
							}
							break;
					}

					switch (error) {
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
					}
					break;
				case GET_ANNOUNCE_DETAIL:
					// Runs off the main thread so the blocking network call does not freeze the
					// UI; the result reaches the views only through a posted message.
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpURLConnection conn = null;
							try {
								String sUrl = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
								URL u = new URL(sUrl);
								URLConnection uc = u.openConnection();
								HttpURLConnection connection = (HttpURLConnection) uc;
								connection.setDoOutput(true);
								connection.setDoInput(true);
								connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								connection.setReadTimeout(Constants.READ_TIME_OUT);
								connection.setRequestProperty("SOAPAction", "http://soap.campus.example/GetHelpClassList");
								connection.setRequestMethod("POST");
								connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<GetAnnouncementDetail xmlns=\"http://soap.campus.example/\">");
								// htmlEncode escapes markup characters so stored values cannot
								// break the XML; for example, a&b is sent as a&amp;b.
								xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
								xml.append("<bulletinId>" + TextUtils.htmlEncode(mSharedPreferences.getString("bulletinId", "")) + "</bulletinId>");
								xml.append("</GetAnnouncementDetail>");
								xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");

								// The body must be written before getInputStream, because reading
								// the response sends the request.
								OutputStream out = connection.getOutputStream();
								Writer wout = new OutputStreamWriter(out);
								try {
									wout.write(xml.toString());
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Flushing and closing finish the request body before the response
								// is read.
								wout.flush();
								wout.close();
								InputStream in = connection.getInputStream();

								// The parser consumes the whole response stream into one
								// BulletinData object.
								mBulletinData = BulletinDataParser.parse(in);

								Message message = mHandler.obtainMessage(SHOW_ANNOUNCE_DETAIL, mBulletinData);
								mHandler.sendMessage(message);
							} catch (Exception e) {
								Log.e(TAG, e.toString());
								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);
							} finally {
								if (conn != null)
									conn.disconnect();
							}
						}
					}).start();
					break;
				case SHOW_ANNOUNCE_DETAIL:
					// Runs on the UI thread, so it can touch the header views directly.
					BulletinData bulletinData = (BulletinData) msg.obj;
					getSupportActionBar().setTitle(bulletinData.caption);
					textView_caption.setText(bulletinData.caption);
					// One label is shown for bulType 1 and the other label for any other value.
					if (bulletinData.bulType == 1) {
						textView_type.setText("最新公告");
					} else {
						textView_type.setText("重要公告");
					}
					// The two dates are joined with a hyphen; for example, begin A and end B
					// display as A-B.
					textView_date.setText(bulletinData.beginDate + "-" + bulletinData.endDate);
					// Null content shows as empty text; otherwise the content is parsed as HTML,
					// so its tags render as formatting.
					if (bulletinData.content == null) {
						textView_content.setText("");
					} else {
						textView_content.setText(Html.fromHtml(bulletinData.content));
					}
					break;
				case GET_ATTACH_FILE_LIST:
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpURLConnection conn = null;
							try {
								String sUrl = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
								URL u = new URL(sUrl);
								URLConnection uc = u.openConnection();
								HttpURLConnection connection = (HttpURLConnection) uc;
								connection.setDoOutput(true);
								connection.setDoInput(true);
								connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								connection.setReadTimeout(Constants.READ_TIME_OUT);
								connection.setRequestProperty("SOAPAction", "http://soap.campus.example/GetHelpClassList");
								connection.setRequestMethod("POST");
								connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<GetAttachFileList xmlns=\"http://soap.campus.example/\">");
								xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
								xml.append("<resId>" + TextUtils.htmlEncode(mSharedPreferences.getString("bulletinId", "")) + "</resId>");
								// The bulletin id is sent as resId, together with a fixed metaType
								// and the stored courseId.
								xml.append("<metaType>84</metaType>");
								xml.append("<courseId>" + TextUtils.htmlEncode(mSharedPreferences.getString("courseId", "")) + "</courseId>");
								xml.append("</GetAttachFileList>");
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

								ArrayList<AttachFileInfoData> attachFileInfoData_list = AttachFileInfoDataListParser.parse(in);
								// The same list is kept in the field and passed in the message
								// below.
								mAttachFileInfoData_list = attachFileInfoData_list;

								Message message = mHandler.obtainMessage(SHOW_ATTACH_FILE_LIST, attachFileInfoData_list);
								mHandler.sendMessage(message);
							} catch (Exception e) {
								Log.e(TAG, e.toString());
								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);
							} finally {
								if (conn != null)
									conn.disconnect();
							}
						}
					}).start();
					break;
				case SHOW_ATTACH_FILE_LIST:
					ArrayList<AttachFileInfoData> attachFileInfoData_list = (ArrayList<AttachFileInfoData>) msg.obj;
					AttachFileInfoDataSimpleAdapter attachFileInfoDataAdapter = new AttachFileInfoDataSimpleAdapter(
							ICT_Teacher_Announce_Detail_Activity.this, R.layout.simple_list_item_1_padding_20_with_blue_color,
							attachFileInfoData_list, linearLayout_empty);
					// When there are no attachments, one null item is added so the list is not
					// empty, and the divider lines are removed.
					if (attachFileInfoDataAdapter.isEmpty()) {
						attachFileInfoDataAdapter.add(null);
						listView.setDivider(null);
					}
					// Setting the adapter after the header was added keeps the header as the first
					// row above the attachments.
					listView.setAdapter(attachFileInfoDataAdapter);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
