/*
 * Fetches the current course's type-2 bulletins from a SOAP web service into a list and opens a
 * detail screen for a tapped item. onResume and reloadList post GET_ANNOUNCE_LIST to mHandler,
 * which shows a spinner and starts a worker thread for the request. That thread replies with
 * SHOW_ANNOUNCE_LIST and the parsed list, or with SHOW_DIALOG and the exception, so only the
 * handler touches views. Shared preferences supply the login ticket and course id, and receive the
 * tapped bulletin's id.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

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

import tw.com.talnomex.mlearn.adapter.BulletinDataAdapter;
import tw.com.talnomex.mlearn.model.BulletinData;
import tw.com.talnomex.mlearn.xml.parse.BulletinDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Teacher_Announce_List_Fragmen_Old extends SherlockFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "ICT_AnnounceList_Fragment_Old";
	/**
	 * Both derived flags are ANDed with false, so they stay false even if D is switched on.
	 */
	public static final boolean D = false;
	public static final boolean D_STATE = D & false;
	public static final boolean D_METHOD = D & false;

	SharedPreferences mSharedPreferences;
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	ListView listView;
	ProgressBar progressBar_list;
	LinearLayout linearLayout_empty;

	ArrayList<BulletinData> mBulletinData_list = null;

	/**
	 * MESSAGE_EXCEPTION is both the arg1 a failed fetch sets and the default error type in
	 * handleMessage, where -2 means a network failure.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int MESSAGE_EXCEPTION = -1;

	public static final int GET_ANNOUNCE_LIST = 1000;
	public static final int SHOW_ANNOUNCE_LIST = 1500;

	public float startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SharedPreferences
		mSharedPreferences = this.getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

		// AlertDialog.Builder
		mAlertDialogBuilder = new AlertDialog.Builder(this.getActivity());
		// One builder serves every error dialog, and each use overwrites its title, message and
		// button; the back key cannot close these dialogs.
		mAlertDialogBuilder.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ict_announce_list_old, container, false);

		// ListView
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		// ProgressBar
		progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);

		// LinearLayout
		linearLayout_empty = (LinearLayout) v.findViewById(R.id.linearLayout_empty);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetches again on every resume, so the list reloads after returning from the detail
		// screen.
		mHandler.sendEmptyMessage(GET_ANNOUNCE_LIST);
	}

	@Override
	public void onPause() {
		// Drops queued fetch and show messages; a request already running on its worker thread is
		// not stopped and can still post its result or error afterwards.
		mHandler.removeMessages(GET_ANNOUNCE_LIST);
		mHandler.removeMessages(SHOW_ANNOUNCE_LIST);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * every case below runs there, including all view updates.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the fragment is detached are dropped, because
			// getResources() and the activity context need an attached fragment.
			if (getActivity() == null) {
				return;
			}

			switch (msg.what) {
			// A fresh adapter wraps each result; setEmptyView makes the list show
			// linearLayout_empty in its place when there are no items, and the spinner is hidden.
			case SHOW_ANNOUNCE_LIST: {
				@SuppressWarnings("unchecked")
				ArrayList<BulletinData> bulletinData_list = (ArrayList<BulletinData>) msg.obj;
				BulletinDataAdapter bulletinDataAdapter = new BulletinDataAdapter(getActivity(),
						R.layout.bulletin_data_list_item, bulletinData_list);
				listView.setAdapter(bulletinDataAdapter);
				listView.setEmptyView(linearLayout_empty);
				listView.setVisibility(View.VISIBLE);
				progressBar_list.setVisibility(View.INVISIBLE);

				break;
			}

			case SHOW_DIALOG:

				if (getActivity().isFinishing())
					return;

				int errorType = MESSAGE_EXCEPTION;
				Object obj = msg.obj;

				// Only arg1 MESSAGE_EXCEPTION is examined: a ConnectException or
				// UnknownHostException in obj gives -2, while null or any other exception keeps
				// MESSAGE_EXCEPTION. For example, a failed host lookup throws
				// UnknownHostException, so the network message is shown.
				switch (msg.arg1) {
				case MESSAGE_EXCEPTION:
					if (obj == null)
						errorType = MESSAGE_EXCEPTION;
					else if (obj instanceof Exception) {
						// -2: network error
						if (obj instanceof ConnectException)
							errorType = -2;
						else if (obj instanceof UnknownHostException)
							errorType = -2;
					}
					break;

				}

				switch (errorType) {
				case MESSAGE_EXCEPTION:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources()
							.getString(R.string.alert_dialog_exception_message));
					mAlertDialogBuilder.setPositiveButton("\u78ba\u5b9a",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;

				case -2: {

					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_network_exception_message));
					mAlertDialogBuilder.setPositiveButton("\u78ba\u5b9a",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				}

				} // End of switch (errorType)
				break;

			case GET_ANNOUNCE_LIST:
				// The list and spinner swap back only in SHOW_ANNOUNCE_LIST; after a failure the
				// spinner stays visible behind the dialog until a later fetch succeeds.
				listView.setVisibility(View.INVISIBLE);
				progressBar_list.setVisibility(View.VISIBLE);
				// Each fetch gets its own thread, keeping network I/O off the handler's thread;
				// repeated reloadList calls can therefore run requests concurrently.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						try {

							URL u = new URL(
									"http://203.0.113.10/Easy_E3P/mService/Service.asmx");

							conn = (HttpURLConnection) u.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction",
									"http://mservice.campus.example/GetHelpClassList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAnnouncementList xmlns=\"http://mservice.campus.example/\">");
							// The ticket and course id are read at request time, so a changed
							// login or course applies to the next fetch; a missing key gives an
							// empty element.
							xml.append("<loginTicket>"
									+ mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<courseId>"
									+ mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("<bulType>2</bulType>");
							xml.append("</GetAnnouncementList>");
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

							mBulletinData_list = BulletinDataListParser.parse(in);

							Message message = mHandler.obtainMessage(SHOW_ANNOUNCE_LIST, mBulletinData_list);
							mHandler.sendMessage(message);

						} catch (Exception ex) {
							// Any failure, from connecting through parsing, is logged and sent as
							// SHOW_DIALOG with the exception in obj for the handler to classify.
							Log.e(TAG, ex.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = ex;
							mHandler.sendMessage(message);

						} finally {
							if (conn != null)
								conn.disconnect();
						}
					}
				}).start();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 取出公告標題欄位
		TextView textView_caption = (TextView) view.findViewById(R.id.textView_caption);

		// 儲存 iNCTU preferences
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		// The id comes from the caption view's tag, which must be set or toString() throws;
		// commit() writes synchronously, before the detail activity starts.
		edit.putString("bulletinId", textView_caption.getTag().toString());
		edit.commit();

		// 跳到公告訊息詳細檢視Activity
		Intent intent = new Intent(getActivity(), ICT_Teacher_Announce_Detail_Activity.class);
		startActivity(intent);
	}

	/**
	 * Posts the same fetch as onResume, so the views from onCreateView must already exist.
	 */
	public void reloadList() {
		mHandler.sendEmptyMessage(GET_ANNOUNCE_LIST);
	}
}
