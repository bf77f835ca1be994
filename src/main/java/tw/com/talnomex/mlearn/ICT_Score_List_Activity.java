/*
 * Shows a course score list: when the activity starts it posts a SOAP request on a worker thread,
 * parses the reply and fills a ListView, or shows an alert if anything fails. All UI work goes
 * through mHandler: onStart sends GET_SCORE_DATA, the worker thread stores the parsed result in
 * getScoreDataResult and then sends SHOW_SCORE_DATA, and any exception is sent as SHOW_DIALOG with
 * the exception attached. The request fields come from SharedPreferences, and onCreate must bind
 * the views, preferences and dialog builder before onStart triggers the first load.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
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

import tw.com.talnomex.mlearn.adapter.GetScoreDataResultAdapter;
import tw.com.talnomex.mlearn.model.GetScoreDataResult;
import tw.com.talnomex.mlearn.xml.parse.GetScoreDataResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Score_List_Activity extends SherlockActivity {

	public static final String TAG = "ICT_Score_List_Activity";
	/**
	 * D and D_METHOD gate the Log.w calls below; being true, every gated log line runs.
	 */
	public static final boolean D = true;
	public static final boolean D_METHOD = true;
	public static final boolean D_STATE = true;

	/** SharedPreferences Object */
	SharedPreferences mSharedPreferences;

	/** AlertDialog.Builder Object */
	AlertDialog.Builder mAlertDialogBuilder;
	
	/** AlertDialog Object */
	AlertDialog mAlertDialog;
	
	/** All the view componet for the layout */
	ListView listView;
	TextView textView_empty;
	ProgressBar progressBar_list;

	public float startTime;

	/** Score data request code and its result */
	public static final int GET_SCORE_DATA = 1000;
	GetScoreDataResult getScoreDataResult;
	
	/** All Message and Handler type Code */
	public static final int MESSAGE_EXCEPTION = -1;

	public static final int SHOW_DIALOG = 100;
	public static final int SHOW_SCORE_DATA = 1500;

	/**
	 * Created in a field initializer, so it binds to the looper of the thread constructing the
	 * activity and each case runs there; only GET_SCORE_DATA does network work, and it moves that
	 * onto a new thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SCORE_DATA:
				// Runs only after the worker thread has assigned getScoreDataResult, because that
				// assignment comes before the send; the empty view makes an empty list show
				// textView_empty, and since only this case hides the progress bar, only a
				// successful load hides it.
				GetScoreDataResultAdapter adapter = new GetScoreDataResultAdapter(ICT_Score_List_Activity.this, R.layout.score_item, getScoreDataResult.list);
				listView.setAdapter(adapter);

				listView.setEmptyView(textView_empty);
				progressBar_list.setVisibility(View.INVISIBLE);
				break;
			case SHOW_DIALOG:
				// No dialog is built for an activity that is already finishing.
				if (!isFinishing()) {
					int arg1 = msg.arg1;
					Object obj = msg.obj;

					if (D) {
						Log.w(TAG, "arg1 = " + arg1);
						Log.w(TAG, "obj = " + obj);
					}

					int Alert_Dialog_type = -1;

					// Picks the dialog kind: -2 for a ConnectException or UnknownHostException,
					// and -1 for any other exception, a null or non-exception obj, or an arg1
					// other than MESSAGE_EXCEPTION. Example: an unresolvable host throws
					// UnknownHostException, giving type -2 and the network message.
					switch (arg1) {
					case MESSAGE_EXCEPTION:
						if (obj == null) {
							Alert_Dialog_type = -1;
						} else if (!(obj instanceof Exception)) {
							Alert_Dialog_type = -1;
						} else {
							if (obj instanceof ConnectException || obj instanceof UnknownHostException) {
								// Network exception
								Alert_Dialog_type = -2;
							} else {
								Alert_Dialog_type = -1;
							}
						}

						break;
					default:
						break;
					}

					switch (Alert_Dialog_type) {
					case -1:
						// The one shared builder is reused, so title, message and button are set
						// again each time, overwriting the previous dialog's settings; since
						// onCreate made it non-cancelable, the button is the only way to close the
						// dialog.
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								return;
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
							public void onClick(DialogInterface arg0, int arg1) {

								return;
							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					}
					break;
				}
				// Returns here, so SHOW_DIALOG messages skip super.handleMessage.
				return;
			case GET_SCORE_DATA:
				progressBar_list.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						if (D_METHOD)
							Log.w(TAG, "GET_SCORE_DATA");
						
						boolean fault = false;
						HttpURLConnection conn = null;
						try {
							try {

								URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");

								if (D_METHOD)
									Log.w(TAG, "HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");
								if (D_METHOD)
									Log.w(TAG, "GET_SCORE_DATA_URL = http://mService.elearn.example/GetScoreData");

								conn = (HttpURLConnection) u.openConnection();

								// Output must be enabled before getOutputStream is called; the
								// POST body is the SOAP envelope built below.
								conn.setDoOutput(true);
								conn.setDoInput(true);

								conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								conn.setReadTimeout(Constants.READ_TIME_OUT);

								// SOAPAction names the GetScoreData operation, and the soap+xml
								// content type matches the SOAP 1.2 envelope namespace used in the
								// body.
								conn.setRequestProperty("SOAPAction", "http://mService.elearn.example/GetScoreData");
								conn.setRequestMethod("POST");
								conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
	
								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<GetScoreData xmlns=\"http://mService.elearn.example/\">");
								// Each preference value is HTML-encoded so characters such as < or
								// & in it cannot break the surrounding XML element.
								xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
								xml.append("<courseId>" + TextUtils.htmlEncode(mSharedPreferences.getString("courseId", "")) + "</courseId>");
								xml.append("<accountId>" + TextUtils.htmlEncode(mSharedPreferences.getString("accountId", "")) + "</accountId>");
								xml.append("</GetScoreData>");
								xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");

								OutputStream out = conn.getOutputStream();
								Writer wout = new OutputStreamWriter(out);
								try {
									wout.write(xml.toString());
								} catch (IOException e2) {
									e2.printStackTrace();
								}

								// Flushing and closing the writer completes the request body
								// before getInputStream reads the reply.
								wout.flush();
								wout.close();

								// HttpURLConnection throws here for error status codes, which then
								// reaches the catch below like any other failure.
								InputStream in = conn.getInputStream();
								
								// The result is stored in the shared field before SHOW_SCORE_DATA
								// is sent, the order the handler depends on.
								getScoreDataResult = GetScoreDataResultParser.parse(in);
								mHandler.sendEmptyMessage(SHOW_SCORE_DATA);
							} catch (Exception e) {
								Log.e(TAG, e.toString());
								// Any failure, including in parsing, is forwarded to the handler's
								// thread with the exception as obj so SHOW_DIALOG can choose the
								// message text.
								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);
							}
						} finally {
							if (fault) {
								conn.disconnect();
							}
						}
					}
				}).start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (D)
			Log.w(TAG, "onCreate");

		setContentView(R.layout.activity_ict_score_list);

		// Initialize SharedPreferences
		mSharedPreferences = getSharedPreferences("iNCTU", Context.MODE_PRIVATE);

		// Initialize AlertDialog.Builder
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Every dialog created from this builder inherits the non-cancelable setting, so the back
		// key cannot dismiss it.
		mAlertDialogBuilder.setCancelable(false);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listView_score);

		progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
		// Tints the spinner's indeterminate drawable with a fixed color using MULTIPLY.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);
		textView_empty = (TextView) findViewById(R.id.textView_empty);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (D)
			Log.w(TAG, "onStart");

		// onStart runs each time the activity becomes visible, so the score list is fetched again
		// on every return to this screen, not only after onCreate.
		mHandler.sendEmptyMessage(GET_SCORE_DATA);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (D)
			Log.w(TAG, "onResume");

	}

	@Override
	protected void onPause() {
		if (D)
			Log.w(TAG, "onPause");

		super.onPause();
	}

	@Override
	protected void onStop() {
		if (D)
			Log.w(TAG, "onStop");

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (D)
			Log.w(TAG, "onDestroy");

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (D)
			Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle());

		boolean returnValue = true;
		switch (item.getItemId()) {
		// The action-bar home button enabled in onCreate closes this screen; other items go to the
		// superclass, whose return value is passed on.
		case android.R.id.home:
			this.finish();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

}
