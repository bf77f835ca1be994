/*
 * Shows one announcement's details and its attached files, both fetched from a SOAP web service
 * using the bulletin id, login ticket and course id stored in the "iNCTU" shared preferences.
 * onCreate queues two fetch messages on mHandler. Each fetch case starts a background thread that
 * posts an envelope, parses the reply and sends a display message back to the same handler, which
 * fills the header views or sets the attachment list adapter on the main thread. Any exception in
 * a fetch thread becomes a SHOW_DIALOG message whose arg1 and obj choose between a network alert
 * and a generic alert. Tapping a list row tagged with a URL starts a DownloadTask, which onDestroy
 * cancels.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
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

import tw.com.talnomex.mlearn.adapter.AttachFileInfoDataSimpleAdapter;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.model.BulletinData;
import tw.com.talnomex.mlearn.utils.DownloadTask;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListParser;
import tw.com.talnomex.mlearn.xml.parse.BulletinDataParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Student_Announce_Detail_Activity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {

	public static final boolean D = false;
	public static final boolean D_STATE = false;
	public static final boolean D_METHOD = false;
	public static final String TAG = "ICT_Announce_Detail_Activity";

	/**
	 * Put into arg1 of SHOW_DIALOG messages; the dialog case inspects the exception type in obj
	 * only when arg1 equals this value.
	 */
	public static final int MESSAGE_EXCEPTION = -1;

	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;

	public static final int SHOW_DIALOG = 100;

	/**
	 * GET_* codes start a fetch thread; the matching SHOW_* code carries the parsed result in obj
	 * back to the main thread.
	 */
	public static final int GET_ANNOUNCE_DETAIL = 1000;
	public static final int SHOW_ANNOUNCE_DETAIL = 1500;

	public static final int GET_ATTACH_FILE_LIST = 2000;
	public static final int SHOW_ATTACH_FILE_LIST = 2500;

	SharedPreferences mSharedPreferences;

	ListView listView;

	View header;
	TextView textView_caption, textView_type, textView_date, textView_content;
	View linearLayout_empty;

	/**
	 * Both fields are assigned on worker threads; the display cases read the result from msg.obj
	 * rather than from these fields.
	 */
	BulletinData mBulletinData = null;
	ArrayList<AttachFileInfoData> mAttachFileInfoData_list = null;

	/**
	 * Holds only the most recently started download; each row tap replaces it, so onDestroy
	 * cancels just the last one.
	 */
	DownloadTask downloadTask;

	public float startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_ict_announce_detail);

		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Non-cancelable, so error dialogs close only through their button; this one builder is
		// reused, and every SHOW_DIALOG overwrites its title, message and button.
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		View header = getLayoutInflater().inflate(R.layout.activity_ict_announce_detail_header, null);
		// The header is added before any adapter is set, which older ListView versions require; it
		// takes list position 0 above the attachment rows.
		listView.addHeaderView(header);
		textView_caption = (TextView) header.findViewById(R.id.textView_caption);
		textView_type = (TextView) header.findViewById(R.id.textView_type);
		textView_date = (TextView) header.findViewById(R.id.textView_date);
		textView_content = (TextView) header.findViewById(R.id.textView_content);

		linearLayout_empty = new View(this);

		String bulletinId = mSharedPreferences.getString("bulletinId", "");
		// Without a stored bulletinId there is nothing to request, so the activity closes without
		// sending any message.
		if ("".equals(bulletinId)) {
			this.finish();
		} else {
			// Each message starts its own thread, so the two requests run in parallel and may
			// finish in either order; this is harmless because the two SHOW cases update different
			// views.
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
		if (downloadTask != null) {
			// Passing true lets a running download be interrupted; clearing the field drops the
			// reference once the activity is gone.
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.ict_studnet_announce_detail_action_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBoolean = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			returnBoolean = true;
			break;
		case R.id.menu_item_ict_menu:
			// Any "dialog" fragment already shown is removed in the same transaction before the
			// menu dialog is added, so repeated taps show a single dialog; the back stack entry
			// lets Back close it.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			DialogFragment newFragment = new ICT_Menu_Fragment_Dialog_3();
			newFragment.show(ft, "dialog");
			returnBoolean = true;
			break;
		default:
			returnBoolean = super.onOptionsItemSelected(item);
			break;
		}
		return returnBoolean;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row view's tag is read as the file URL; rows whose tag is null, such as an untagged
		// header, start nothing.
		String url = (String) view.getTag();
		if (url != null) {
			downloadTask = new DownloadTask(this);
			downloadTask.execute(url);
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there; worker
	 * threads only post messages to it and never touch views themselves.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ANNOUNCE_DETAIL:
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection httpUrlConnection = null;
						boolean hasHttpUrlConnectionConnect = false;
						try {
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection uc = u.openConnection();
							httpUrlConnection = (HttpURLConnection) uc;
							httpUrlConnection.setDoOutput(true);
							httpUrlConnection.setDoInput(true);
							// Timeouts from Constants make an unreachable or silent server end in
							// an exception, and that exception reaches the error dialog, instead
							// of blocking the thread forever.
							httpUrlConnection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							httpUrlConnection.setReadTimeout(Constants.READ_TIME_OUT);
							httpUrlConnection.setRequestProperty("SOAPAction", "http://mservice.campus.example/GetHelpClassList");
							httpUrlConnection.setRequestMethod("POST");
							httpUrlConnection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							StringBuilder sb = new StringBuilder();
							sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							sb.append("<soap12:Body>");
							sb.append("<GetAnnouncementDetail xmlns=\"http://mservice.campus.example/\">");
							sb.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							sb.append("<bulletinId>" + mSharedPreferences.getString("bulletinId", "") + "</bulletinId>");
							sb.append("</GetAnnouncementDetail>");
							sb.append("</soap12:Body>");
							sb.append("</soap12:Envelope>");
							// The writer uses the platform default charset, and it is closed
							// before the response is requested; a write error is only printed, and
							// the flush, close and read still run.
							OutputStream os = httpUrlConnection.getOutputStream();
							OutputStreamWriter osw = new OutputStreamWriter(os);
							try {
								osw.write(sb.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							osw.flush();
							osw.close();
							// For an HTTP error status, HttpURLConnection throws here, so a server
							// failure also lands in the catch block below.
							InputStream is = httpUrlConnection.getInputStream();
							mBulletinData = BulletinDataParser.parse(is);
							// obtainMessage takes a pooled Message with the parsed bulletin as
							// obj, for delivery on the main thread.
							Message message = mHandler.obtainMessage(SHOW_ANNOUNCE_DETAIL, mBulletinData);
							mHandler.sendMessage(message);
						} catch (Exception e) {
							// Every failure, including a parse error, is forwarded with the
							// exception as obj, so the dialog case can tell network errors from
							// the rest.
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (hasHttpUrlConnectionConnect) {
								httpUrlConnection.disconnect();
							}
						}
					}
				}).start();
				break;
			case SHOW_ANNOUNCE_DETAIL:
				BulletinData bulletinData = (BulletinData) msg.obj;
				// The caption is used both as the action bar title and as the header text.
				getSupportActionBar().setTitle(bulletinData.caption);
				textView_caption.setText(bulletinData.caption);
				// A bulType of 1 selects the first label; any other value selects the second.
				if (bulletinData.bulType.intValue() == 1) {
					textView_type.setText("最新公告");
				} else {
					textView_type.setText("重要公告");
				}
				// Begin and end dates are joined with a hyphen; a null value appears as the text
				// "null" through string concatenation.
				textView_date.setText(bulletinData.beginDate + "-" + bulletinData.endDate);
				// Content is treated as HTML and rendered through Html.fromHtml; null content is
				// shown as empty text instead of being passed there.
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
						HttpURLConnection httpUrlConnection = null;
						boolean hasHttpUrlConnectionConnect = false;
						try {
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection uc = u.openConnection();
							httpUrlConnection = (HttpURLConnection) uc;
							httpUrlConnection.setDoOutput(true);
							httpUrlConnection.setDoInput(true);
							httpUrlConnection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							httpUrlConnection.setReadTimeout(Constants.READ_TIME_OUT);
							httpUrlConnection.setRequestProperty("SOAPAction", "http://mservice.campus.example/GetHelpClassList");
							httpUrlConnection.setRequestMethod("POST");
							httpUrlConnection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							StringBuilder sb = new StringBuilder();
							
							sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							sb.append("<soap12:Body>");
							sb.append("<GetAttachFileList xmlns=\"http://mservice.campus.example/\">");
							sb.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							// The attachment request identifies the announcement by sending the
							// stored bulletinId as resId, together with a fixed metaType and the
							// stored courseId.
							sb.append("<resId>" + mSharedPreferences.getString("bulletinId", "") + "</resId>");
							sb.append("<metaType>84</metaType>");
							sb.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							sb.append("</GetAttachFileList>");
							sb.append("</soap12:Body>");
							sb.append("</soap12:Envelope>");							
							
							OutputStream os = httpUrlConnection.getOutputStream();
							OutputStreamWriter osw = new OutputStreamWriter(os);
							try {
								osw.write(sb.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							osw.flush();
							osw.close();
							InputStream is = httpUrlConnection.getInputStream();
							// The parsed list goes both to the field and, through obj, to the
							// SHOW_ATTACH_FILE_LIST case.
							mAttachFileInfoData_list = AttachFileInfoDataListParser.parse(is);
							Message message = mHandler.obtainMessage(SHOW_ATTACH_FILE_LIST, mAttachFileInfoData_list);
							mHandler.sendMessage(message);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (hasHttpUrlConnectionConnect) {
								httpUrlConnection.disconnect();
							}
						}
					}
				}).start();
				break;
			case SHOW_ATTACH_FILE_LIST:
				// Unchecked cast; only the GET_ATTACH_FILE_LIST thread sends this code, with the
				// parser's list as obj.
				ArrayList<AttachFileInfoData> attachFileInfoData_list = (ArrayList<AttachFileInfoData>) msg.obj;
				AttachFileInfoDataSimpleAdapter attachFileInfoDataAdapter = new AttachFileInfoDataSimpleAdapter(
						ICT_Student_Announce_Detail_Activity.this, R.layout.simple_list_item_1_padding_20_with_blue_color, attachFileInfoData_list, linearLayout_empty);
				// With no attachments, a single null item is added so the adapter still has one
				// entry, and the list dividers are removed.
				if (attachFileInfoDataAdapter.isEmpty()) {
					attachFileInfoDataAdapter.add(null);
					listView.setDivider(null);
				}
				listView.setAdapter(attachFileInfoDataAdapter);
				break;
			case SHOW_DIALOG:
				// An alert is skipped while the activity is finishing, because showing a dialog on
				// a closing window can fail.
				if (!isFinishing()) {
					// 1: network error dialog, 2: generic error dialog
					int message_type = 2;
					Object msgObject = msg.obj;
					int statusCode = msg.arg1;
					// Only exceptions sent with MESSAGE_EXCEPTION are classified; any other arg1
					// keeps the generic dialog.
					switch (statusCode) {
					case MESSAGE_EXCEPTION:
						if (msgObject != null) {
							if (msgObject instanceof Exception) {
								// Only a refused connection or an unresolved host picks the
								// network dialog; anything else, for example a read timeout, keeps
								// message_type 2 and shows the generic alert.
								if (msgObject instanceof ConnectException || msgObject instanceof UnknownHostException) {
									message_type = 1;
								}
							}
						}
						break;
					default:
						break;
					}
					switch (message_type) {
					case 1:
						mAlertDialogBuilder.setTitle(ICT_Student_Announce_Detail_Activity.this.getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(ICT_Student_Announce_Detail_Activity.this.getResources().getString(R.string.alert_dialog_network_exception_message));
						// The empty listener still makes a positive button, and tapping it
						// dismisses the dialog by default.
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						// The previous dialog is not dismissed first, so if both fetches fail, two
						// alerts appear stacked.
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case 2:
						mAlertDialogBuilder.setTitle(ICT_Student_Announce_Detail_Activity.this.getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(ICT_Student_Announce_Detail_Activity.this.getResources().getString(R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
			// Handler's base handleMessage does nothing by default, so this call has no effect on
			// the cases above.
			super.handleMessage(msg);
		}
	};
}
