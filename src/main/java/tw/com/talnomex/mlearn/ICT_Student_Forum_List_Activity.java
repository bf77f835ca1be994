/*
 * Loads and shows the discussion forums for the course whose id is kept in preferences. onCreate
 * sets up the views and posts GET_FORUM_LIST to mHandler, whose handler starts a worker thread
 * that POSTs a SOAP 1.2 GetForumList request built from the stored loginTicket and courseId. The
 * parsed list comes back to the handler as SHOW_FORUM_LIST and is bound to the ListView, while any
 * exception comes back as SHOW_DIALOG and becomes an alert. Tapping a row stores that row's
 * forumId in the same preferences and opens the topic list screen.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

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

import tw.com.talnomex.mlearn.adapter.DiscussForumDataAdapter;
import tw.com.talnomex.mlearn.model.DiscussForumData;
import tw.com.talnomex.mlearn.xml.parse.DiscussForumDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Registers itself as the list's click listener in onCreate, so onItemClick below receives every
 * row tap.
 */
public class ICT_Student_Forum_List_Activity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "ICT_Student_Forum_List_Activity";
	public static final boolean D = false;
	public static final boolean D_METHOD = false;
	public static final boolean D_STATE = false;

	/**
	 * These are the what codes for mHandler: GET_FORUM_LIST starts the fetch, and SHOW_FORUM_LIST
	 * carries the parsed list in obj.
	 */
	public static final int GET_FORUM_LIST = 2000;
	public static final int SHOW_FORUM_LIST = 2500;

	/**
	 * SHOW_DIALOG reads arg1 to choose the message. MESSAGE_EXCEPTION is the only arg1 it handles,
	 * and it is also the default dialog type; -2 is used only inside the handler for network
	 * errors.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int MESSAGE_EXCEPTION = -1;

	// Preference
	SharedPreferences mSharedPreferences;

	// Dialog
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;

	public float startTime;

	ListView listView;

	ProgressBar progressBar_list;

	View linearLayout_empty; // listView 空的時候顯示

	DiscussForumData mDiscussForumData = null;
	/**
	 * The worker thread writes the parse result here, but the handler takes the list from the
	 * message's obj instead.
	 */
	ArrayList<DiscussForumData> mDiscussForumData_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ict_forum_list);

		// In this file, loginTicket and courseId are read from this store and forumId is written
		// to it.
		mSharedPreferences = getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// The builder is reused for every alert. Because it is not cancelable, a dialog closes
		// only through its button.
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);
		linearLayout_empty = findViewById(R.id.linearLayout_empty);


		// Posting the fetch instead of calling it means it runs after onCreate returns. mHandler
		// is a field initializer, so it already exists at this point.
		mHandler.sendEmptyMessage(GET_FORUM_LIST);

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

		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.ict_student_forum_list_action_provider, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_ict_menu:
			// Removing any fragment already tagged "dialog" keeps a single menu dialog on screen.
			// Adding to the back stack lets Back dismiss it.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			ICT_Menu_Fragment_Dialog_1 mICT_Menu_Fragment_Dialog_1 = new ICT_Menu_Fragment_Dialog_1();
			mICT_Menu_Fragment_Dialog_1.show(ft, "dialog");
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}


	/**
	 * Created with no explicit Looper, this Handler binds to the thread that builds the activity,
	 * which is the main thread. Every case below runs on the UI thread, and the worker thread only
	 * sends messages here.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case GET_FORUM_LIST:

				// Shown while the request runs; SHOW_FORUM_LIST hides it again.
				progressBar_list.setVisibility(View.VISIBLE);

				new Thread(new Runnable() {

					public void run() {

						HttpURLConnection conn = null;
						boolean conn_disconnect = false;

						try {

							// Post
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection url_conn = url.openConnection();
							conn = (HttpURLConnection) url_conn;

							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							// This header names the same operation as the GetForumList element in
							// the body.
							conn.setRequestProperty("SOAPAction", "http://soap.courses.example/GetForumList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							// output data
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetForumList xmlns=\"http://soap.courses.example/\">");
							// htmlEncode escapes characters such as < and & so stored values
							// cannot break the XML. If a key is absent, an empty element is sent.
							xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
							xml.append("<courseId>" + TextUtils.htmlEncode(mSharedPreferences.getString("courseId", "")) + "</courseId>");
							xml.append("</GetForumList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							// 把 data 傳給後台
							OutputStream ostream = conn.getOutputStream();
							Writer writer = new OutputStreamWriter(ostream);
							try {
								writer.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							writer.flush();
							writer.close();

							// 取得結果
							InputStream istream = conn.getInputStream();
							// This blocks until the response is read. If the server returns an
							// HTTP error status, getInputStream throws and control goes to the
							// catch below.
							mDiscussForumData_list = DiscussForumDataListParser.parse(istream);

							// handler
							Message message_1 = mHandler.obtainMessage(SHOW_FORUM_LIST, mDiscussForumData_list);
							mHandler.sendMessage(message_1);

						} catch (Exception e) {
							Log.e(TAG, e.toString());

							// Any failure, whether connecting, a timeout from the Constants
							// limits, or parsing, is sent back with the exception in obj. The
							// handler uses its class to pick the message.
							Message message_1 = mHandler.obtainMessage(SHOW_DIALOG);
							message_1.arg1 = MESSAGE_EXCEPTION;
							message_1.obj = e;
							mHandler.sendMessage(message_1);

						} finally {
							if (conn_disconnect)
								conn.disconnect();
						}

					}

				}).start();

				break;

			case SHOW_FORUM_LIST:

				// This unchecked cast holds because only the worker thread sends SHOW_FORUM_LIST,
				// and it always sets obj to the parser's list.
				ArrayList<DiscussForumData> discussForumData_list = (ArrayList<DiscussForumData>) msg.obj;
				DiscussForumDataAdapter discussForumDataAdapter = new DiscussForumDataAdapter(
						ICT_Student_Forum_List_Activity.this, R.layout.forum_list_item, discussForumData_list,
						linearLayout_empty);
				listView.setAdapter(discussForumDataAdapter);
				// If the adapter has no rows, for example when the parser returns an empty list,
				// the list view shows this layout instead.
				listView.setEmptyView(linearLayout_empty);
				progressBar_list.setVisibility(View.INVISIBLE);

				break;

			case SHOW_DIALOG:
				// Worked case: an UnknownHostException in obj gives type -2 and the network
				// message. A SocketTimeoutException matches neither class, so it stays
				// MESSAGE_EXCEPTION and gets the general message.
				int type = MESSAGE_EXCEPTION;
				switch (msg.arg1) {
				case MESSAGE_EXCEPTION:
					Object obj = msg.obj;
					if (obj != null) {
						if (obj instanceof Exception) {
							type = MESSAGE_EXCEPTION;
							if (obj instanceof ConnectException || obj instanceof UnknownHostException) {
								// network exception
								type = -2;
							}
						}
					} else {
						type = MESSAGE_EXCEPTION;
					}
					break;
				}
				// When the activity is closing, no dialog is shown, so nothing is attached to a
				// window that is going away.
				if (isFinishing()) {
					return;
				} else {
					switch (type) {
					case -2:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(
								R.string.alert_dialog_network_exception_message));
						// The button only closes the dialog. Each case resets title, message and
						// button, so the shared builder carries nothing over from an earlier
						// alert.
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources()
								.getString(R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The forumId comes from the clicked row view's tag, so every row view must carry a
		// non-null tag or this throws. commit() writes synchronously, so the value is stored
		// before the next activity starts.
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString("forumId", view.getTag().toString());
		edit.commit();

		final Intent intent = new Intent(this, ICT_Student_Forum_Discuss_Topic_List_Activity.class);
		startActivity(intent);
	}

}
