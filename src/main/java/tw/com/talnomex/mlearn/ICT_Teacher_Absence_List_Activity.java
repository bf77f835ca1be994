/*
 * Loads and shows the absence list for the course saved in shared preferences, fetched from a SOAP
 * 1.2 web service. onStart posts GET_ABSENCE_LIST to mHandler, which hides the list, shows a
 * spinner and starts a worker thread that posts the login ticket and course id and parses the
 * reply. The worker reports back through the same handler: SHOW_ABSENCE_LIST binds the parsed list
 * to the ListView, while SHOW_DIALOG turns a caught exception into an alert. Tapping a row saves
 * its id in preferences and opens the edit screen, and the menu opens a menu dialog or the add
 * screen.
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.AbsenceDataAdapter;
import tw.com.talnomex.mlearn.model.AbsenceData;
import tw.com.talnomex.mlearn.xml.parse.AbsenceDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Acts as its own row click listener, which onCreate registers on listView.
 */
public class ICT_Teacher_Absence_List_Activity extends SherlockFragmentActivity implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "ICT_Teacher_Absent_List_Activity";
	/**
	 * D is false, so D_STATE and D_METHOD are constant false and every log call they guard is
	 * skipped.
	 */
	public static final boolean D = false;
	public static final boolean D_STATE = D && false;
	public static final boolean D_METHOD = D && false;

	/**
	 * Message codes for mHandler; SHOW_DIALOG carries the failure kind in arg1 and the exception
	 * in obj.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int GET_ABSENCE_LIST = 2000;
	public static final int SHOW_ABSENCE_LIST = 2500;

	/**
	 * Sent in arg1 with SHOW_DIALOG; the handler also uses -2 internally to mark network failures.
	 */
	public static final int MESSAGE_EXCEPTION = -1;

	ListView listView;
	View linearLayout_empty;
	ProgressBar progressBar_list;
	SharedPreferences mSharedPreferences;
	public float startTime;
	/**
	 * Written by the worker thread with the parsed reply, which is also passed in the message that
	 * the UI reads.
	 */
	ArrayList<AbsenceData> mAbsenceData_list;
	
	/**
	 * onCreate creates the builder once as non-cancelable, and each error dialog reuses it, so
	 * each show overwrites its title, message and button.
	 */
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;

	/**
	 * Bound to the thread that creates the activity, so UI work posted from the worker runs here
	 * in order.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (D_METHOD) Log.v(TAG, "mHandler.handleMessage");
			switch (msg.what) {
			case SHOW_DIALOG:
				// A finishing activity shows no dialog.
				if (!isFinishing()) {
					String message = getResources().getString(
							R.string.alert_dialog_exception_message);
					int exception_type = MESSAGE_EXCEPTION;
					int arg1 = msg.arg1;
					Object obj = msg.obj;
	
					// With arg1 set to MESSAGE_EXCEPTION, a ConnectException or
					// UnknownHostException gives the network message and kind -2. Any other
					// exception, a null obj or a non-exception obj keeps the generic message and
					// MESSAGE_EXCEPTION. For example, an UnknownHostException yields kind -2.
					switch (arg1) {
					case MESSAGE_EXCEPTION:
						if (obj == null) {
							message = getResources().getString(
									R.string.alert_dialog_exception_message);
							exception_type = MESSAGE_EXCEPTION;
						} else if (obj instanceof Exception) {
							if (obj instanceof ConnectException
									|| obj instanceof UnknownHostException) {
								message = getResources()
										.getString(
												R.string.alert_dialog_network_exception_message);
								exception_type = -2;
							} else {
								message = getResources().getString(
										R.string.alert_dialog_exception_message);
								exception_type = MESSAGE_EXCEPTION;
							}
						} else {
							message = getResources().getString(
									R.string.alert_dialog_exception_message);
							exception_type = MESSAGE_EXCEPTION;
						}
						break;
					default:
						break;
					}
	
					// Both kinds build the same dialog with the exception title and a button that
					// only closes it, so they differ only in message.
					switch (exception_type) {
					// network exception
					case -2:
						mAlertDialogBuilder
								.setTitle(getResources()
										.getString(
												R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(message);
						mAlertDialogBuilder.setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						super.handleMessage(msg);
						return;
						
					// exception
					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder
							.setTitle(getResources()
								.getString(
										R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(message);
						mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						
					// The MESSAGE_EXCEPTION case falls through to here, so super.handleMessage
					// runs once and the method returns before the call at its end.
					default:
						super.handleMessage(msg);
						return;
					}
				}
				// When the activity is finishing, this return skips super.handleMessage.
				return;
			case GET_ABSENCE_LIST:
				// The list stays hidden and the spinner shows until SHOW_ABSENCE_LIST swaps them
				// back.
				listView.setVisibility(View.INVISIBLE);
				progressBar_list.setVisibility(View.VISIBLE);
				// Network work runs on a new thread because this handler runs on the activity's
				// thread, and results return only through messages.
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpURLConnection conn = null;
						try {
							URL url = new URL(
									"http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							conn = (HttpURLConnection) url.openConnection();

							// Output must be enabled before getOutputStream is called. The
							// timeouts come from Constants, so a stalled server ends in the catch
							// below.
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", "http://mservice.campus.example/GetAbsenceList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();

							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAbsenceList xmlns=\"http://mservice.campus.example/\">");
							// Preference values are HTML-encoded so characters such as < or &
							// cannot break the XML, and a missing key sends an empty element.
							xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
							xml.append("<courseId>" + TextUtils.htmlEncode(mSharedPreferences.getString("courseId", "")) + "</courseId>");

							xml.append("</GetAbsenceList>"); 
							xml.append("</soap12:Body>"); 
							xml.append("</soap12:Envelope>");

							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString()); // 以良好的方法發送一個 write 的文字給服務 器
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Flushing and closing the writer completes the request body before
							// getInputStream reads the reply.
							wout.flush(); // 清理緩存
							wout.close(); // 關閉
							InputStream in = conn.getInputStream();
							mAbsenceData_list = AbsenceDataListParser.parse(in);
							// The parsed list travels as obj so the activity's thread reads it
							// from the message.
							Message message = mHandler.obtainMessage(SHOW_ABSENCE_LIST, mAbsenceData_list);
							mHandler.sendMessage(message);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}

						finally {
							// Disconnect runs on success and on failure; conn is null only if
							// creating the URL or opening the connection failed.
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
					
				}).start();
				
				break;
			case SHOW_ABSENCE_LIST:
				// An empty list shows linearLayout_empty through setEmptyView.
				ArrayList<AbsenceData> absenceData_list = (ArrayList<AbsenceData>) msg.obj;
				Log.w(TAG, "SHOW_ABSENCE_LIST = " + absenceData_list.size());
				AbsenceDataAdapter absenceDataAdapter = new AbsenceDataAdapter(
					ICT_Teacher_Absence_List_Activity.this, R.layout.absence_data_list_item, absenceData_list);
				listView.setAdapter(absenceDataAdapter);
				listView.setEmptyView(linearLayout_empty);
				listView.setVisibility(View.VISIBLE);
				progressBar_list.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (D_STATE)
			Log.d(TAG, "+++ ON CREATE +++");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_ict_absent_list);

		// The same preferences file supplies loginTicket and courseId and receives absenceDateId.
		mSharedPreferences = getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Non-cancelable, so error dialogs close only through their button.
		mAlertDialogBuilder.setCancelable(false);
		
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		progressBar_list = (ProgressBar) this.findViewById(R.id.progressBar_list);
		// Tints the spinner by multiplying its drawable with an opaque green ARGB colour.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xff59af20, android.graphics.PorterDuff.Mode.MULTIPLY);
		linearLayout_empty = this.findViewById(R.id.linearLayout_empty);
	}

	@Override
	protected void onStart() {
		if (D_STATE)
			Log.d(TAG, "++ ON START ++");
		super.onStart();
		// Reloads the list on every start, so coming back from the add or edit screen refreshes
		// it.
		mHandler.sendEmptyMessage(GET_ABSENCE_LIST);
	}

	@Override
	protected void onResume() {
		if (D_STATE)
			Log.d(TAG, "+ ON RESUME +");
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (D_STATE)
			Log.d(TAG, "- ON PAUSE -");
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (D_STATE)
			Log.d(TAG, "-- ON STOP --");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (D_STATE)
			Log.d(TAG, "--- ON DESTROY ---");
		super.onDestroy();
	}

	// Show menus in activity
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ict_teacher_absent_list_action_provider,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The up button simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_ict_menu:
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// Removes any earlier fragment tagged "dialog" and puts the transaction on the back
			// stack, so Back dismisses the new menu dialog.
			Fragment prev = getSupportFragmentManager().findFragmentByTag(
					"dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			DialogFragment newFragment = new ICT_Menu_Fragment_Dialog_2();
			newFragment.show(ft, "dialog");
			break;
		case R.id.menu_item_ict_absent_add:
			Intent intent = new Intent(this, ICT_Teacher_Absence_Add_Activity.class);
			// When the add screen closes and this activity starts again, onStart reloads the list.
			this.startActivityForResult(intent, 1000);
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the absence id from the tag on the row's name view.
		TextView textView_activity_name = (TextView) view.findViewById(R.id.textView_activity_name);
		Log.w(TAG, "absenceDateId = " + textView_activity_name.getTag().toString());
		
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString("absenceDateId", textView_activity_name.getTag().toString());
		// commit writes synchronously, so the id is stored before the edit activity starts.
		edit.commit();
		
		Intent intent = new Intent(this, ICT_Teacher_Absence_Edit_Activity.class);
		this.startActivity(intent);
	}
}
