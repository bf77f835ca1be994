/*
 * Loads the student announcement list for the course kept in shared preferences over a SOAP 1.2
 * POST and displays it. onCreateView posts GET_STUDENT_ANNOUNCE_LIST to mHandler, which shows the
 * progress bar and starts a worker thread. That thread builds the envelope from the stored
 * loginTicket and courseId, parses the response into BulletinData, and posts
 * SHOW_STUDENT_ANNOUNCE_LIST with the list, or posts SHOW_DIALOG with the exception. A row tap
 * stores that bulletin's id in preferences and opens the detail activity.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.BulletinDataAdapter;
import tw.com.talnomex.mlearn.model.BulletinData;
import tw.com.talnomex.mlearn.xml.parse.BulletinDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Student_Announce_List_Fragment_New extends SherlockFragment
		implements AdapterView.OnItemClickListener {

	public static final boolean D = false;
	public static final boolean D_METHOD = false;
	public static final boolean D_STATE = false;
	public static final String TAG = "ICT_AnnounceList_Fragment_New";
	SharedPreferences mSharedPreferences;
	/**
	 * Written by the worker thread; the display step takes the list from msg.obj, not from here.
	 */
	ArrayList<BulletinData> mBulletinData_list = null;
	/**
	 * One builder, made in onCreate, serves every error dialog; title, message and button are set
	 * again for each error before create().
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	/**
	 * mHandler "what" codes. MESSAGE_EXCEPTION goes in arg1 of a SHOW_DIALOG message.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int GET_STUDENT_ANNOUNCE_LIST = 1000;
	public static final int SHOW_STUDENT_ANNOUNCE_LIST = 1500;
	public static final int MESSAGE_EXCEPTION = -1;
	ListView listView;
	LinearLayout linearLayout_empty;
	ProgressBar progressBar_list;
	public float startTime;

	/**
	 * Created without a Looper argument, so it runs handleMessage on the thread that constructed
	 * the fragment; only that thread touches views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results from the worker thread can land after detachment; without an activity,
			// resources and the adapter context are unavailable, so the message is ignored.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SHOW_DIALOG:
				if (!getActivity().isFinishing()) {
					int arg1 = msg.arg1;
					int state = -1;
					Object obj = msg.obj;
					switch (arg1) {
					// ConnectException or UnknownHostException maps to -2 (network message); null,
					// other exceptions and non-exception objects map to -1. An unknown host name,
					// for example, yields the network message.
					case MESSAGE_EXCEPTION:// Exception
						if (null == obj)
							state = -1;
						else if (obj instanceof Exception) {
							if ((obj instanceof ConnectException
									|| obj instanceof UnknownHostException) == true)
								state = -2;
							else
								state = -1;
						} else
							state = -1;
						break;
					// For an unexpected arg1, state stays -1 and the general dialog appears.
					default:
						break;
					}

					switch (state) {
					case -2:// show "Network exception" dialog
						mAlertDialogBuilder.setTitle(getResources().getString(
								R.string.alert_dialog_exception_title));
						mAlertDialogBuilder
								.setMessage(getResources().getString(
										R.string.alert_dialog_network_exception_message));
						// The empty listener still lets a click dismiss the dialog; since the
						// builder is not cancelable, this is the only way out.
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
					case -1:// show general exception dialog
						mAlertDialogBuilder.setTitle(getResources().getString(
								R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources()
								.getString(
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
					default:
						break;
					}
				}
				break;
			case GET_STUDENT_ANNOUNCE_LIST:
				// Shown for the duration of the request; hidden only when the list is displayed.
				progressBar_list.setVisibility(View.VISIBLE);
				// Network I/O stays off the handler's thread; results return only as messages to
				// mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						try {
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection uc = u.openConnection();
							conn = (HttpURLConnection) uc;
							conn.setDoOutput(true);
							conn.setDoInput(true);
							// Timeouts raise SocketTimeoutException, which is classified as a
							// general error, not a network one.
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty(
									"SOAPAction",
									"http://mservice.school.example/"
											+ "GetHelpClassList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope "
									+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
									+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
									+ "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetStuAnnouncementList "
									+ "xmlns=\"http://mservice.school.example/\">");
							// Escaping keeps a stored value from breaking the envelope, e.g. "x&y"
							// becomes "x&amp;y". An absent preference yields an empty element.
							xml.append("<loginTicket>"
									+ TextUtils.htmlEncode(mSharedPreferences.getString(
											"loginTicket",
											"")) + "</loginTicket>");
							xml.append("<courseId>"
									+ TextUtils.htmlEncode(mSharedPreferences.getString(
											"courseId",
											"")) + "</courseId>");
							// This request fixes bulType at 1.
							xml.append("<bulType>1</bulType>");
							xml.append("</GetStuAnnouncementList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							OutputStream out = conn.getOutputStream();
							Writer wr = new OutputStreamWriter(out);
							try {
								wr.write(xml.toString());
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							wr.flush();
							// The body is closed before the response stream is opened.
							wr.close();

							// An HTTP error status makes getInputStream throw IOException, which
							// is handled by the catch.
							InputStream in = conn.getInputStream();

							mBulletinData_list = BulletinDataListParser
									.parse(in);

							Message message = mHandler.obtainMessage(
									SHOW_STUDENT_ANNOUNCE_LIST,
									mBulletinData_list);
							mHandler.sendMessage(message);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message message = mHandler
									.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							// Runs whether the request succeeded or threw.
							if (conn != null)
								conn.disconnect();
						}
					}
				}).start();
				break;
			case SHOW_STUDENT_ANNOUNCE_LIST:
				// This holds the list returned by BulletinDataListParser.parse.
				ArrayList<BulletinData> bulletinData_list = (ArrayList<BulletinData>) msg.obj;
				BulletinDataAdapter bulletinDataAdapter = new BulletinDataAdapter(
						getActivity(), R.layout.bulletin_data_list_item,
						bulletinData_list);
				listView.setAdapter(bulletinDataAdapter);
				// With zero items, the list shows linearLayout_empty in its place.
				listView.setEmptyView(linearLayout_empty);
				progressBar_list.setVisibility(View.INVISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up here because onCreateView's first message depends on both fields.
		mSharedPreferences = getActivity().getSharedPreferences(
				"iNCTU", Context.MODE_PRIVATE);
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Back key and outside taps cannot close the error dialogs.
		mAlertDialogBuilder.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ict_announce_list_new,
				container, false);
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
		// MULTIPLY colour filter tints the spinner drawable.
		progressBar_list
				.getIndeterminateDrawable()
				.setColorFilter(0xFF59AF20,
						PorterDuff.Mode.MULTIPLY);
		linearLayout_empty = (LinearLayout) v
				.findViewById(R.id.linearLayout_empty);
		// Posted instead of called directly, so loading begins after the view is returned. A fresh
		// fetch starts on every view creation.
		mHandler.sendEmptyMessage(GET_STUDENT_ANNOUNCE_LIST);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Clears pending fetch and display messages only; a running worker thread is not stopped,
		// and it can still post later.
		mHandler.removeMessages(GET_STUDENT_ANNOUNCE_LIST);
		mHandler.removeMessages(SHOW_STUDENT_ANNOUNCE_LIST);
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
	 * Reads the id from the caption view's tag and stores it under bulletinId. The intent carries
	 * no extras, so the detail activity must take the id from preferences; commit() finishes
	 * before the activity starts.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView textView_caption = (TextView) view
				.findViewById(R.id.textView_caption);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString("bulletinId", textView_caption
				.getTag().toString());
		edit.commit();
		Intent intent = new Intent(getActivity(),
				ICT_Student_Announce_Detail_Activity.class);
		startActivity(intent);
	}
}
