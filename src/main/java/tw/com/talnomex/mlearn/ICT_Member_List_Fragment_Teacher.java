/*
 * Lists the members of the current course, fetched by a SOAP request with the role value "tea",
 * and opens a member's personal data when a row is tapped. Each resume sends GET_MEMBER_LIST to
 * mHandler, which shows the spinner and starts a worker thread for the POST. The thread answers
 * with SHOW_MEMBER_LIST carrying the parsed list, or SHOW_DIALOG carrying the exception. mHandler
 * then fills the ListView or shows an error dialog, so views are changed only on the handler's
 * thread. Apart from the role value, the flow matches ICT_Member_List_Fragment_Student; the debug
 * flags are off.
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

import tw.com.talnomex.mlearn.adapter.AccountDataAdapter;
import tw.com.talnomex.mlearn.model.AccountData;
import tw.com.talnomex.mlearn.xml.parse.AccountDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Member_List_Fragment_Teacher extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "ICT_Member_List_Fragment_Teacher";
	/**
	 * All false here, so this class has no debug log calls gated by them.
	 */
	public static final boolean D_METHOD = false, D_STATE = false, D = false;
	/**
	 * Codes that mHandler switches on. MESSAGE_EXCEPTION doubles as the arg1 tag of SHOW_DIALOG,
	 * and MESSAGE_EXCEPTION - 1 selects the network dialog.
	 */
	public static final int GET_MEMBER_LIST = 1000, MESSAGE_EXCEPTION = -1,
			SHOW_DIALOG = 100, SHOW_MEMBER_LIST = 1500;
	/**
	 * Written by the worker thread; the UI reads the copy of the reference passed in msg.obj.
	 */
	ArrayList<AccountData> mAccountData_list = null;

	AlertDialog mAlertDialog;
	/**
	 * Reused for every error dialog; each case sets its own title, message and button first.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	ListView listView;
	ProgressBar progressBar_list;
	LinearLayout linearLayout_empty;

	SharedPreferences mSharedPreferences;

	public float startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Holds the loginTicket and courseId sent with the request, and the member_accountId
		// written on click.
		mSharedPreferences = getActivity().getSharedPreferences(
				"iNCTU",
				getActivity().MODE_PRIVATE);
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Dialogs can only be closed through the positive button.
		mAlertDialogBuilder.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout must define listView, progressBar_list and linearLayout_empty.
		View v = inflater.inflate(R.layout.fragment_ict_member_list_teacher,
				container, false);

		listView = (ListView) v.findViewById(R.id.listView);

		listView.setOnItemClickListener(this);

		progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20,
				PorterDuff.Mode.MULTIPLY);
		linearLayout_empty = (LinearLayout) v
				.findViewById(R.id.linearLayout_empty);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is reloaded on every resume, such as after returning from the personal data
		// screen.
		mHandler.sendEmptyMessage(GET_MEMBER_LIST);
	}

	@Override
	public void onPause() {

		// Removes only queued messages; a fetch already in progress still reports back, and
		// handleMessage's getActivity() check covers that.
		mHandler.removeMessages(GET_MEMBER_LIST);
		mHandler.removeMessages(SHOW_MEMBER_LIST);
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

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 取得小工具上的顯示姓名
		TextView view_displayName = (TextView) view
				.findViewById(R.id.textView_displayName);
		SharedPreferences.Editor sharedEdit = mSharedPreferences.edit();
		// The tapped row's view tag must be non-null; its text becomes the id read by the next
		// screen.
		sharedEdit.putString("member_accountId", view.getTag().toString());
		// Synchronous write, finished before startActivity runs.
		sharedEdit.commit();

		Intent mIntent = new Intent(getActivity(),
				ICT_Member_Personal_Data_Activity.class);
		startActivity(mIntent);

	}

	/**
	 * Bound to the creating thread's looper; both the results and the errors of the worker thread
	 * arrive here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Late messages after detach have no activity to use and are ignored.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			case SHOW_DIALOG:

				// A finishing activity gets no dialog, and the message ends here.
				if (!getActivity().isFinishing()) {
					int arg1 = msg.arg1;
					Object obj = msg.obj;
					int mode = MESSAGE_EXCEPTION;

					// 先判斷是甚麼例外
					switch (arg1) {

					case MESSAGE_EXCEPTION:

						if (obj == null) {

							mode = MESSAGE_EXCEPTION;

						} else if (obj instanceof Exception) {

							if (obj instanceof ConnectException
									|| obj instanceof UnknownHostException) {
								mode = MESSAGE_EXCEPTION - 1;
							} else {
								mode = MESSAGE_EXCEPTION;
							}

						}

					}

					switch (mode) {

					case MESSAGE_EXCEPTION - 1:
						mAlertDialogBuilder
								.setTitle(getResources()
										.getString(
												R.string.alert_dialog_exception_title));
						mAlertDialogBuilder
								.setMessage(getResources()
										.getString(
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
						// Return right after super so the trailing super.handleMessage is skipped.
						super.handleMessage(msg);
						return;

					// 若為未知例外，則為目前現階段不知道的例外
					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder
								.setTitle(getResources()
										.getString(
												R.string.alert_dialog_exception_title));
						mAlertDialogBuilder
								.setMessage(getResources()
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
						super.handleMessage(msg);
						return;

					default:
						super.handleMessage(msg);
						return;
					}
				}

				return;

			case GET_MEMBER_LIST:
				// Stays visible until a SHOW_MEMBER_LIST message arrives.
				progressBar_list.setVisibility(View.VISIBLE);
				// A new thread per request keeps blocking network I/O off the handler's thread.
				new Thread(new Runnable() {
					@SuppressWarnings("unused")
					public void run() {

						boolean isError = false;
						HttpURLConnection conn = null;
						try {
							URL url = new URL(
									"http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection uc = url.openConnection();
							conn = (HttpURLConnection) uc;
							// Enables the request body needed for the POST below.
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							// The SOAPAction header names the GetMemberList operation, the same
							// one named in the body.
							conn.setRequestProperty("SOAPAction",
									"http://mService.e3.school.example/GetMemberList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetMemberList xmlns=\"http://mService.e3.school.example/\">");
							// HTML-encoding escapes XML special characters; an absent preference
							// becomes an empty string.
							xml.append("<loginTicket>"
									+ TextUtils.htmlEncode(mSharedPreferences.getString(
											"loginTicket", ""))
									+ "</loginTicket>");
							xml.append("<courseId>"
									+ TextUtils.htmlEncode(mSharedPreferences
											.getString("courseId", ""))
									+ "</courseId>");
							// The role value is the only field that differs from the student
							// fragment's request.
							xml.append("<role>tea</role>");
							xml.append("</GetMemberList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = conn.getOutputStream();
							// Default charset writer; on Android that is UTF-8, matching the
							// declared content type.
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							// An HTTP error status makes getInputStream() throw, which is handled
							// by the catch below.
							InputStream in = conn.getInputStream();
							mAccountData_list = AccountDataListParser
									.parse(in);
							// Hands the parsed list to the handler's thread for binding.
							Message msg = mHandler.obtainMessage(
									SHOW_MEMBER_LIST, mAccountData_list);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							// 如果有例外就送出SHOW Dialog
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (isError) {
								conn.disconnect();
							}
						}
					}
				}).start();

				break;

			case SHOW_MEMBER_LIST:
				// obj holds the list sent by the worker thread.
				ArrayList<AccountData> accountData_list = (ArrayList<AccountData>) msg.obj;

				AccountDataAdapter accountDataAdapter = new AccountDataAdapter(
						getActivity(), R.layout.member_list_item,
						accountData_list);
				listView.setAdapter(accountDataAdapter);

				// Shown instead of the list when there are no members.
				listView.setEmptyView(linearLayout_empty);
				progressBar_list.setVisibility(View.INVISIBLE);
				break;

			default:
				break;

			}
			// Runs for the list, fetch and unknown codes; the dialog case has already returned.
			super.handleMessage(msg);
		}
	};

}
