/*
 * Lets a teacher record a roll call for one course: it loads the course's student list from a SOAP
 * web service, lets each student's status and leave reason be edited, then sends one date record
 * followed by one request per student. Each network call runs on its own short-lived thread, and
 * the result comes back to the UI through mHandler as a message. Handler steps chain into each
 * other. GET_ABSENCE_STUDENT_LIST leads to SHOW_ABSENCE_STUDENT_LIST when the screen opens.
 * ADD_ABSENCE_DATE leads to ADD_ABSENCE_STUDEN for index 0, 1, 2 and so on, and ends with a
 * SHOW_DIALOG carrying ADD_FINISH. Shared state is the date id, the student list and the date and
 * time texts, which are kept in the formats the pickers parse back.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;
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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import tw.com.talnomex.mlearn.adapter.AbsenceStuDataAdapter;
import tw.com.talnomex.mlearn.model.AbsenceStuData;
import tw.com.talnomex.mlearn.model.AddAbsenceDateResult;
import tw.com.talnomex.mlearn.model.AddAbsencePersonResult;
import tw.com.talnomex.mlearn.model.AddPersonRollBookResult;
import tw.com.talnomex.mlearn.xml.parse.AbsenceStuDataListParser;
import tw.com.talnomex.mlearn.xml.parse.AddAbsenceDateResultParser;
import tw.com.talnomex.mlearn.xml.parse.AddAbsencePersonResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * The activity is its own click listener for the date, time, select-all and reason views, and its
 * own checked-change listener for the row radio groups. Each radio group and reason view routed
 * here must carry its row index as an Integer tag, because both handlers cast getTag() to Integer
 * and index mAbsenceStuData_list with it.
 */
public class ICT_Teacher_Absence_Add_Activity extends SherlockFragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	public static final String TAG = "ICT_Teacher_Absence_Add_Activity";

	/**
	 * Variable and Constant for Debug
	 */
	public static final boolean D = false;
	/**
	 * Both derived flags evaluate to false whatever D holds, because false & D is false, so every
	 * log call guarded by D_METHOD or D_STATE is skipped.
	 */
	public static final boolean D_METHOD = false & D;
	public static final boolean D_STATE = false & D;

	/**
	 * Set only when D_STATE is true, from System.nanoTime(); onDestroy subtracts it from a later
	 * nanoTime() and divides by 1e9 to log the screen's lifetime in seconds.
	 */
	public float startTime;

	/**
	 * Preferences file "iNCTU", read for loginTicket, courseId and accountId. A missing key yields
	 * "", which is sent as an empty element.
	 */
	SharedPreferences mSharedPreferences;

	/**
	 * Id of the roll-call record, included in every request. It is a fresh random UUID for a new
	 * screen and is restored from the saved state after recreation, so a resend after rotation
	 * reuses the same id.
	 */
	String mAbsenceDateId;

	/**
	 * One builder is reused for every alert. Any field a case does not set, such as the title in
	 * ADD_FINISH or a negative button, keeps the value set by an earlier dialog.
	 * setCancelable(false) from onCreate applies to all of them.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	
	/**
	 * Holds the date as yyyy-MM-dd. onCreate and the date picker write it, and its trimmed text is
	 * sent unchanged as the date part of AbsenceDate.
	 */
	EditText editText_adsence_date;
	/**
	 * Holds the time as HH:mm, zero-padded, written by onCreate and the time picker.
	 */
	EditText editText_adsence_time;
	
	/**
	 * Free text that is trimmed and HTML-encoded before it becomes the ActivityName element.
	 */
	EditText editText_activityName;
	
	/**
	 * The two select-all boxes uncheck each other when clicked; they overwrite every row's
	 * absenceType but are not updated when a single row changes.
	 */
	CheckBox checkBox_all_attendance;
	CheckBox checkBox_all_absence;
	ListView listView1;
	ProgressDialog progDialog;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
	/**
	 * Matches the text written into editText_adsence_date, so MyDateDialogFragment can parse the
	 * field back into a Calendar.
	 */
	SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Matches the text written into editText_adsence_time, which MyTimeDialogFragment parses back
	 * into an hour and a minute.
	 */
	SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");

	AbsenceStuDataAdapter absenceStuDataAdapter;
	/**
	 * Null until the list thread assigns it. Code that loops over it computes the size as 0 when
	 * it is null, but the per-row handlers index it directly.
	 */
	ArrayList<AbsenceStuData> mAbsenceStuData_list;
	ProgressBar progressBar_list;
	View linearLayout_empty;
	/**
	 * Display labels listed in the same order as STATUS_VALUE. The values 0 to 3 match the
	 * absenceType strings "0" to "3" that onCheckedChanged stores.
	 */
	public static final String[] STATUS = { "出席", "缺席", "請假", "遲到" };
	public static final int[]    STATUS_VALUE = { 0, 1, 2, 3 };

	/**
	 * Messages
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	/**
	 * These codes travel in arg1 of a SHOW_DIALOG message. The handler also accepts ADD_FINISH in
	 * arg1, and it maps network exceptions to the inline code -2.
	 */
	public static final int MESSAGE_NOT_INPUT = 1;
	public static final int MESSAGE_CONFIRM = 2;
	public static final int MESSAGE_SEND_SUCCESS = 3;
	public static final int MESSAGE_SEND_FAIL = 4;
	
	/**
	 * Handler's Message.what
	 */
	public static final int SHOW_DIALOG = 100;
	/**
	 * Values of Message.what for the steps the handler runs. ADD_ABSENCE_STUDEN carries the
	 * student index in arg1.
	 */
	public static final int ADD_ABSENCE_DATE = 1000;
	public static final int GET_ABSENCE_STUDENT_LIST = 2000;
	public static final int SHOW_ABSENCE_STUDENT_LIST = 3000;
	public static final int ADD_ABSENCE_STUDEN = 4000;
	public static final int ADD_FINISH = 5000;

	/**
	 * Created with the no-arg constructor while the activity is constructed, so it is bound to the
	 * Looper of that thread, the main thread. Worker threads never touch views; they post here,
	 * and every dialog and list update happens in handleMessage.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The id is copied into a final local so the anonymous Runnables below can read it on
			// their threads.
			final String absenceDateId = mAbsenceDateId;
			switch (msg.what) {
			// Closes the progress dialog opened by ADD_ABSENCE_DATE. If the activity is already
			// finishing, it returns before building any alert.
			case SHOW_DIALOG:
				if (!isFinishing()) {
					if (progDialog != null)
						progDialog.dismiss();
				} else {
					return;
				}
				
				int message_code;
				AddAbsenceDateResult addAbsenceDateResult = null;
				AddPersonRollBookResult addPersonRollBookResult = null;
				AddAbsencePersonResult addAbsencePersonResult = null;

				// The first switch turns arg1, and for exceptions the type of obj, into
				// message_code and pulls out whichever result object obj holds. For example, a
				// ConnectException with arg1 MESSAGE_EXCEPTION becomes -2, while an XML parse
				// error becomes MESSAGE_EXCEPTION.
				switch (msg.arg1) {
				case MESSAGE_NOT_INPUT:
					message_code = MESSAGE_NOT_INPUT;
					if (D_STATE) Log.v(TAG, "Message No Input");
					break;
				case MESSAGE_CONFIRM:
					message_code = MESSAGE_CONFIRM;
					if (D_STATE) Log.v(TAG, "MESSAGE_CONFIRM");
					break;
				case MESSAGE_SEND_SUCCESS:
					message_code = MESSAGE_SEND_SUCCESS;
					if (D_STATE) Log.v(TAG, "Message Login Success");
					// The checks are separate ifs, so obj lands in at most one of the three
					// locals, matching its runtime class. A different or null obj leaves all three
					// null.
					if (msg.obj instanceof AddAbsenceDateResult) {
						addAbsenceDateResult = (AddAbsenceDateResult) msg.obj;
					}
					if (msg.obj instanceof AddPersonRollBookResult) {
						addPersonRollBookResult = (AddPersonRollBookResult) msg.obj;
					}
					if (msg.obj instanceof AddAbsencePersonResult) {
						addAbsencePersonResult = (AddAbsencePersonResult) msg.obj;
					}
					break;
				case MESSAGE_SEND_FAIL:
					message_code = MESSAGE_SEND_FAIL;
					if (D_STATE) Log.v(TAG, "MESSAGE_SEND_FAIL");
					break;
				case MESSAGE_EXCEPTION:
					// A null obj cannot be classified, so the generic exception dialog is shown.
					if (msg.obj == null) {
						message_code = MESSAGE_EXCEPTION;
						if (D_STATE) Log.v(TAG, "Message Login Fail OBJ == null");
					} else if (msg.obj instanceof Exception) {
						// Only these two exception types count as connectivity failures and get
						// the network message. Timeouts and HTTP errors fall to the generic
						// message.
						if (msg.obj instanceof ConnectException
								|| msg.obj instanceof UnknownHostException) {
							message_code = -2;
							if (D_STATE) Log.v(TAG, "Message Network Exception");
						} else {
							message_code = MESSAGE_EXCEPTION;
							if (D_STATE) Log.v(TAG, "Message LoginFail OBJ == Exception");
							if (msg.obj instanceof AddAbsenceDateResult) {
								addAbsenceDateResult = (AddAbsenceDateResult) msg.obj;
							}
							if (msg.obj instanceof AddPersonRollBookResult) {
								addPersonRollBookResult = (AddPersonRollBookResult) msg.obj;
							}
							if (msg.obj instanceof AddAbsencePersonResult) {
								addAbsencePersonResult = (AddAbsencePersonResult) msg.obj;
							}
						}
					} else {
						message_code = MESSAGE_EXCEPTION;
					}
					break;
				case ADD_FINISH:
					message_code = ADD_FINISH;
					if (D_STATE) Log.v(TAG, "ADD_FINISH");
					break;
				// An unknown arg1 is treated as a generic exception rather than ignored.
				default:
					message_code = MESSAGE_EXCEPTION;
					break;
				}

				// 確認 Message 類別
				switch (message_code) {
				// The second switch picks what the alert shows for message_code. The OK button
				// here only closes the alert.
				case MESSAGE_NOT_INPUT:
					if (D_STATE) Log.v(TAG, "show AlertDialog");
					mAlertDialogBuilder
							.setTitle(getResources().getString(
									R.string.alert_dialog_attention_title));
					mAlertDialogBuilder
							.setMessage(getResources()
									.getString(
											R.string.alert_dialog_not_input_exception_message));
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
				// Confirmation dialog whose OK button posts ADD_ABSENCE_DATE, starting the same
				// send chain as the send menu item. Cancel only closes it.
				case MESSAGE_CONFIRM:

					if (D_STATE) Log.v(TAG, "show AlertDialog");
					mAlertDialogBuilder
							.setTitle(getResources().getString(
									R.string.alert_dialog_attention_title));
					mAlertDialogBuilder
							.setMessage(getResources()
									.getString(
											R.string.alert_dialog_announce_add_confirm_message));

					mAlertDialogBuilder.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									mHandler.sendEmptyMessage(ADD_ABSENCE_DATE);
								}
							});

					mAlertDialogBuilder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				// Integer.parseInt runs here on the main thread, so a null or non-numeric status
				// would throw from handleMessage. The workers post this case only when status is
				// "1", so in that flow the default branch shows the server's description.
				case MESSAGE_SEND_SUCCESS:
					if (D_STATE) Log.v(TAG, "show AlertDialog");
					mAlertDialogBuilder
							.setTitle(getResources().getString(
									R.string.alert_dialog_prompt_title));
					
					// Status 0 shows the success text, and its OK button returns RESULT_OK and
					// finishes. Any other value, such as "1" parsed to 1, shows description and
					// keeps the screen open so the user can resend.
					if (addAbsenceDateResult != null) {
						switch (Integer.parseInt(addAbsenceDateResult.status)) {
						case 0:
							mAlertDialogBuilder
									.setMessage(getResources()
											.getString(
													R.string.alert_dialog_announce_add_success));

							mAlertDialogBuilder.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											setResult(RESULT_OK);
											finish();
										}
									});
							break;
						default:
							mAlertDialogBuilder
									.setMessage(addAbsenceDateResult.description);
							mAlertDialogBuilder.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							break;
						}
					} else if (addPersonRollBookResult != null) {
						// Same status handling as above, for an AddPersonRollBookResult.
						switch (Integer.parseInt(addPersonRollBookResult.status)) {
						case 0:
							mAlertDialogBuilder
									.setMessage(getResources()
											.getString(
													R.string.alert_dialog_announce_add_success));

							mAlertDialogBuilder.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											setResult(RESULT_OK);
											finish();
										}
									});
							break;
						default:
							mAlertDialogBuilder
									.setMessage(addPersonRollBookResult.description);
							mAlertDialogBuilder.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							break;
						}
					} else if (addAbsencePersonResult != null) {
						// Same status handling as above, for an AddAbsencePersonResult.
						switch (Integer.parseInt(addAbsencePersonResult.status)) {
						case 0:
							mAlertDialogBuilder
									.setMessage(getResources()
											.getString(
													R.string.alert_dialog_announce_add_success));

							mAlertDialogBuilder.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											setResult(RESULT_OK);
											finish();
										}
									});
							break;
						default:
							mAlertDialogBuilder
									.setMessage(addAbsencePersonResult.description);
							mAlertDialogBuilder.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							break;
						}
					}

					// 只有在有結果時才顯示對話框
					if (addAbsenceDateResult != null || addPersonRollBookResult != null
							|| addAbsencePersonResult != null) {
						// When obj held none of the three result types, no alert appears; the
						// progress dialog has already been dismissed above.
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
					}
					break;
				// Shows a fixed failure text; the OK button only closes it.
				case MESSAGE_SEND_FAIL:
					if (D_STATE) Log.v(TAG, "show AlertDialog");
					mAlertDialogBuilder
							.setTitle(getResources().getString(
									R.string.alert_dialog_prompt_title));
					mAlertDialogBuilder
							.setMessage(getResources()
									.getString(
											R.string.alert_dialog_mail_can_not_send));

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
				// Covers parse errors, timeouts, HTTP error statuses and unclassified objects. The
				// user stays on the screen and can send again.
				case MESSAGE_EXCEPTION:
					if (D_STATE) Log.v(TAG, "show AlertDialog");
					mAlertDialogBuilder
							.setTitle(getResources().getString(
									R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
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
				// Reached only for ConnectException or UnknownHostException, mapped above.
				case -2:
					if (D_STATE) Log.v(TAG, "show AlertDialog");
					mAlertDialogBuilder
							.setTitle(getResources().getString(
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
					break;
				// Reached after the last student's request. OK returns RESULT_OK and finishes. No
				// title is set, so the builder keeps the title from its previous use.
				case ADD_FINISH:
					mAlertDialogBuilder.setMessage("點名成功");
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_OK);
							finish();
						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				default:
					break;
				}
				break;
			// Starts the send chain. Its first request creates the roll-call date record, and the
			// student requests follow only if that request's reply allows it.
			case ADD_ABSENCE_DATE:
				//開啟ProgressDialog
    			progDialog = ProgressDialog.show( ICT_Teacher_Absence_Add_Activity.this , null , "儲存點名記錄中...", true, true);

				// The field texts are read on the main thread before the thread starts. The time
				// text is followed by ":00", so a time of 09:30 becomes "…T09:30:00", a date-time
				// with seconds set to zero.
				final String absenceDate = new StringBuilder(editText_adsence_date.getEditableText().toString().trim()).append("T")
									.append(editText_adsence_time.getEditableText().toString().trim()).append(":00").toString();
				final String activityName = editText_activityName.getEditableText().toString().trim();
				new Thread(new Runnable() {
					public void run() {
						HttpURLConnection conn = null;
						boolean disconnectFlag = false;
						try {
							// Each request opens a fresh HttpURLConnection to the same service
							// endpoint and POSTs a SOAP 1.2 envelope, with connect and read
							// timeouts taken from Constants.
							URL u = new URL( "http://203.0.113.10/Easy_E3P/mService/Service.asmx" );
							URLConnection uc = u.openConnection();
							conn = (HttpURLConnection) uc;
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);

							// The SOAPAction header names the operation, and the content type
							// declares a SOAP 1.2 XML body in UTF-8.
							conn.setRequestProperty("SOAPAction", "http://soap.school.example/AddAbsenceDate");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<AddAbsenceDate xmlns=\"http://soap.school.example/\">");
							// Preference values and the id are inserted as they are; only
							// ActivityName passes through TextUtils.htmlEncode, which turns
							// characters such as < and & into entities.
							xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
							xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
							xml.append("<AbsenceDate>" + absenceDate + "</AbsenceDate>");
							xml.append("<ActivityName>" + TextUtils.htmlEncode(activityName) + "</ActivityName>");
							xml.append("</AddAbsenceDate>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = conn.getOutputStream(); 
							// No charset is given, so the writer uses the platform default
							// charset, which is UTF-8 on Android.
							Writer wout = new OutputStreamWriter(out); 
							// A failed write is only printed. The flush and close below can still
							// throw, and they go to the outer catch.
							try {
								wout.write(xml.toString());
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
							wout.flush();
							wout.close();

							// getInputStream completes the request and reads the reply. With
							// HttpURLConnection, an HTTP error status makes it throw an
							// IOException, which the catch reports as MESSAGE_EXCEPTION.
							InputStream in = conn.getInputStream();
							AddAbsenceDateResult addAbsenceDateResult = AddAbsenceDateResultParser.parse(in);
							
							// Status "1" stops the chain and shows the reply's description. Any
							// other status goes on to the students, starting at index 0.
							if ("1".equals(addAbsenceDateResult.status)) {
								android.os.Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_SEND_SUCCESS;
								message.obj = addAbsenceDateResult;
								mHandler.sendMessage(message);
								return;
							}
							
							
							// 從第一位學生開始逐一送出點名資料
							android.os.Message message = mHandler.obtainMessage(ADD_ABSENCE_STUDEN);
							message.arg1 = 0;
							mHandler.sendMessage(message);
							
							
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							android.os.Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (disconnectFlag)
								conn.disconnect();
						}
					}
				}).start();
				
				break;

			// Posted once from onCreate. The reply fills the list that the rows, the select-all
			// boxes and the send chain all share.
			case GET_ABSENCE_STUDENT_LIST: // 取得點名學生資料
				new Thread(new Runnable() {
					public void run() {
						HttpURLConnection conn = null;
						boolean disconnectFlag = false;
						try {
							URL u = new URL( "http://203.0.113.10/Easy_E3P/mService/Service.asmx" );
							URLConnection uc = u.openConnection();
							conn = (HttpURLConnection) uc;
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);

							conn.setRequestProperty("SOAPAction", "http://soap.school.example/GetAbsenceStudentList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAbsenceStudentList xmlns=\"http://soap.school.example/\">");
							xml.append("<loginTicket>"+ mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							xml.append("<courseId>"+ mSharedPreferences.getString("courseId", "") + "</courseId>");
							xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
							xml.append("</GetAbsenceStudentList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");

							OutputStream out = conn.getOutputStream(); 
							Writer wout = new OutputStreamWriter(out); 
							try {
								wout.write(xml.toString());
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
							wout.flush();
							wout.close();

							
							InputStream in = conn.getInputStream();

							// The field is assigned from the worker thread. The message also
							// carries the list, but SHOW_ABSENCE_STUDENT_LIST reads the field.
							mAbsenceStuData_list = AbsenceStuDataListParser
									.parse(in);
							
							android.os.Message message = mHandler.obtainMessage(SHOW_ABSENCE_STUDENT_LIST,mAbsenceStuData_list);
							mHandler.sendMessage(message);

						} catch (Exception e) {
							Log.e(TAG, e.toString());
							android.os.Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (disconnectFlag)
								conn.disconnect();
						}
					}
				}).start();
				
				break;

			// Binds the fetched list to the ListView. The empty view shows when the list has no
			// rows, and the loading spinner is hidden.
			case SHOW_ABSENCE_STUDENT_LIST:
				absenceStuDataAdapter = new AbsenceStuDataAdapter(
						ICT_Teacher_Absence_Add_Activity.this,
						R.layout.absence_stu_data_list_item,
						mAbsenceStuData_list
				);
				listView1.setAdapter(absenceStuDataAdapter);
				listView1.setEmptyView(linearLayout_empty);
				listView1.setVisibility(View.VISIBLE);
				progressBar_list.setVisibility(View.INVISIBLE);
				break;
				
			// Sends one student per step; arg1 is the index. Each successful reply posts index +
			// 1, so requests go one at a time in list order. With 3 students, indices 0, 1 and 2
			// each send, then 3 equals size and ADD_FINISH is posted. A null list has size 0, so
			// index 0 finishes at once.
			case ADD_ABSENCE_STUDEN:
				final int position = msg.arg1;
				Log.w(TAG, "position = " + position);
				final int size = mAbsenceStuData_list == null ? 0 : mAbsenceStuData_list.size();
				Log.w(TAG, "mAbsenceStuData_list.size() = " + size);
				if (position == size) {
					android.os.Message message2 = mHandler.obtainMessage(SHOW_DIALOG);
					message2.arg1 = ADD_FINISH;
					mHandler.sendMessage(message2);
				} else {
					final String studentId = mAbsenceStuData_list.get(position).studentId;
					final String absenceType = mAbsenceStuData_list.get(position).absenceType;
					// A null reason becomes "", so the Reason element is empty rather than the
					// text "null".
					final String reason;
					if (mAbsenceStuData_list.get(position).reason == null){
						reason = "";
					} else {
						reason = mAbsenceStuData_list.get(position).reason; 
					}

					// Type "0" goes to the AddPersonRollBook operation with only the student id.
					// Every other type, "1" to "3", goes to AddAbsencePerson with the type and the
					// reason.
					if ("0".equals(mAbsenceStuData_list.get(position).absenceType)){
						new Thread(new Runnable() {
							public void run() {
								HttpURLConnection conn = null;
								boolean disconnectFlag = false;
								try {
									URL u = new URL( "http://203.0.113.10/Easy_E3P/mService/Service.asmx" );
									URLConnection uc = u.openConnection();
									conn = (HttpURLConnection) uc;
									conn.setDoOutput(true);
									conn.setDoInput(true);
									conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
									conn.setReadTimeout(Constants.READ_TIME_OUT);

									conn.setRequestProperty("SOAPAction", "http://soap.school.example/AddPersonRollBack");
									conn.setRequestMethod("POST");
									conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

									StringBuilder xml = new StringBuilder();
									xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
									xml.append("<soap12:Body>");
									xml.append("<AddPersonRollBook  xmlns=\"http://soap.school.example/\">");
									xml.append("<loginTicket>"+ mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
									xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
									xml.append("<StudentId>" + studentId + "</StudentId>");
									xml.append("</AddPersonRollBook >");
									xml.append("</soap12:Body>");
									xml.append("</soap12:Envelope>");

									OutputStream out = conn.getOutputStream(); 
									Writer wout = new OutputStreamWriter(out); 
									try {
										wout.write(xml.toString());
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
									wout.flush();
									wout.close();

									InputStream in = conn.getInputStream();
									AddAbsencePersonResult addAbsencePersonResult = AddAbsencePersonResultParser.parse(in);
									// As with the date request, status "1" ends the chain with the
									// server's description, and any other status moves on to the
									// next student.
									if ("1".equals(addAbsencePersonResult.status)) {
										android.os.Message message = mHandler.obtainMessage(SHOW_DIALOG);
										message.arg1 = MESSAGE_SEND_SUCCESS;
										message.obj = addAbsencePersonResult;
										mHandler.sendMessage(message);
										return;
									}
									android.os.Message message = mHandler.obtainMessage(ADD_ABSENCE_STUDEN);
									message.arg1 = position +1;
									mHandler.sendMessage(message);
									
								} catch (Exception e) {
									Log.e(TAG, e.toString());
									android.os.Message message = mHandler.obtainMessage(SHOW_DIALOG);
									message.arg1 = MESSAGE_EXCEPTION;
									message.obj = e;
									mHandler.sendMessage(message);
								} finally {
									if (disconnectFlag)
										conn.disconnect();
								}
							}
						}).start();
					} else {
						// The request for types other than "0" carries the type code and the
						// encoded reason.
						new Thread(new Runnable() {
							public void run() {
								HttpURLConnection conn = null;
								boolean disconnectFlag = false;
								try {
									URL u = new URL( "http://203.0.113.10/Easy_E3P/mService/Service.asmx" );
									URLConnection uc = u.openConnection();
									conn = (HttpURLConnection) uc;
									conn.setDoOutput(true);
									conn.setDoInput(true);
									conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
									conn.setReadTimeout(Constants.READ_TIME_OUT);

									conn.setRequestProperty("SOAPAction", "http://soap.school.example/AddAbsencePerson");
									conn.setRequestMethod("POST");
									conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

									StringBuilder xml = new StringBuilder();
									xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
									xml.append("<soap12:Body>");
									xml.append("<AddAbsencePerson  xmlns=\"http://soap.school.example/\">");
									xml.append("<loginTicket>"+ mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
									xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
									xml.append("<StudentId>" + studentId + "</StudentId>");
									// IsAbsenceType carries the row's absenceType string
									// unchanged, as set by onCheckedChanged or the select-all
									// boxes.
									xml.append("<IsAbsenceType>" + absenceType + "</IsAbsenceType>");
									xml.append("<Reason>" + TextUtils.htmlEncode(reason) + "</Reason>");
									xml.append("</AddAbsencePerson >");
									xml.append("</soap12:Body>");
									xml.append("</soap12:Envelope>");

									OutputStream out = conn.getOutputStream(); 
									Writer wout = new OutputStreamWriter(out); 
									try {
										wout.write(xml.toString());
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
									wout.flush();
									wout.close();

									InputStream in = conn.getInputStream();
									// This reply is parsed into an AddAbsenceDateResult, so a
									// status "1" here is shown through the handler's date-result
									// branch.
									AddAbsenceDateResult addAbsenceDateResult = AddAbsenceDateResultParser.parse(in);
									if ("1".equals(addAbsenceDateResult.status)) {
										android.os.Message message = mHandler.obtainMessage(SHOW_DIALOG);
										message.arg1 = MESSAGE_SEND_SUCCESS;
										message.obj = addAbsenceDateResult;
										mHandler.sendMessage(message);
										return;
									}
									// Moves to the next index, the same as the other branch, so
									// both kinds of request share one sequence.
									android.os.Message message = mHandler.obtainMessage(ADD_ABSENCE_STUDEN);
									message.arg1 = position +1;
									mHandler.sendMessage(message);
									
								} catch (Exception e) {
									Log.e(TAG, e.toString());
									android.os.Message message = mHandler.obtainMessage(SHOW_DIALOG);
									message.arg1 = MESSAGE_EXCEPTION;
									message.obj = e;
									mHandler.sendMessage(message);
								} finally {
									if (disconnectFlag)
										conn.disconnect();
								}
							}
						}).start();
					}
				}
				
				break;

			}
			super.handleMessage(msg);
		}

	};

	public ICT_Teacher_Absence_Add_Activity() {
		super();
	}

	// Activity流程與生命週期的參數及預設值
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Finds the views, restores or creates the date id before any request can read it, and
		// fills the date and time fields with the current moment. The list fetch is posted last,
		// so the views exist when its reply is handled.
		if (D_METHOD) Log.w(TAG, "-- ON CREATE --");
		super.onCreate(savedInstanceState);

		if (D_STATE) startTime = System.nanoTime();

		// 設置layout
		setContentView(R.layout.activity_ict_absence_add);

		// 取得系統偏好設定
		mSharedPreferences = getSharedPreferences("iNCTU", Context.MODE_PRIVATE);

		
		// The builder is non-cancelable, so every alert from the handler must be closed with one
		// of its buttons.
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		mAlertDialogBuilder.setCancelable(false);
		// 設定 上方橫向選單
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 上方 橫向選單

		// 取得資料
		if (savedInstanceState != null) {
			if (D_STATE) Log.w(TAG, "savedInstanceState != null");
			mAbsenceDateId = savedInstanceState.getString("mAbsenceDateId");
		} else {
			mAbsenceDateId = UUID.randomUUID().toString();
		}
		
		
		editText_activityName = (EditText)findViewById(R.id.editText_activityName);
		
		editText_adsence_date = (EditText)findViewById(R.id.editText_adsence_date);
		editText_adsence_date.setOnClickListener(this);
		editText_adsence_time = (EditText)findViewById(R.id.editText_adsence_time);
		editText_adsence_time.setOnClickListener(this);
		
		checkBox_all_attendance = (CheckBox)findViewById(R.id.checkBox_all_attendance);
		checkBox_all_attendance.setOnClickListener(this);
		checkBox_all_absence = (CheckBox)findViewById(R.id.checkBox_all_absence);
		checkBox_all_absence.setOnClickListener(this);
		
		listView1 = (ListView) findViewById(R.id.listView1);
		progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
		progressBar_list .getIndeterminateDrawable().setColorFilter(0xFF59AF20,PorterDuff.Mode.MULTIPLY); // Single ProgressBar Color
		linearLayout_empty = findViewById(R.id.linearLayout_empty);

		// Calendar.MONTH is zero-based, hence the + 1, and DecimalFormat("00") pads to two digits.
		// For example, month index 2 becomes "03" and hour 9 becomes "09", which matches
		// dateFormatDay and dateFormatTime.
		DecimalFormat df2 = new DecimalFormat("00");
		Calendar calendar = Calendar.getInstance(); 
		long mYear = calendar.get(Calendar.YEAR);
		long mMonth = calendar.get(Calendar.MONTH);
		long mDay = calendar.get(Calendar.DAY_OF_MONTH);
		long mHour = calendar.get(Calendar.HOUR_OF_DAY);
		long mMINUTE = calendar.get(Calendar.MINUTE);
		
		editText_adsence_date.setText(new StringBuilder().append(mYear).append("-").append(df2.format(mMonth+1)).append("-")
				.append(df2.format(mDay)).toString());
		
		editText_adsence_time.setText(new StringBuilder().append(df2.format(mHour)).append(":")
				.append(df2.format(mMINUTE)).toString());
		
		mHandler.sendEmptyMessage(GET_ABSENCE_STUDENT_LIST);
	}

	@Override
	protected void onStart() {
		if (D_METHOD) Log.w(TAG, "-- ON START --");
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (D_METHOD) Log.w(TAG, "-- ON RESUME --");
		super.onResume();
	}

	/**
	 * Only the id is saved. The student list, including any edits, is not kept, and onCreate
	 * fetches it again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (D_METHOD) Log.w(TAG, "-- ON SAVEINSTANCESTATE --");
		outState.putString("mAbsenceDateId", mAbsenceDateId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		if (D_METHOD) Log.w(TAG, "-- ON PAUSE --");
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (D_METHOD) Log.w(TAG, "-- ON STOP --");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (D_METHOD) Log.w(TAG, "-- ON DESTROY --");
		super.onDestroy();
		// The elapsed nanoseconds are divided by 1e9 to give seconds. The thread count is logged
		// with a singular or plural word.
		if (D_STATE) {
			Log.v(TAG, "totalTime = " + (System.nanoTime() - startTime) / 1000000000.0f);
			Log.v(TAG, "There are "
					+ (Thread.activeCount() + (Thread.activeCount() == 1 ? " thread" : " threads"))
					+ " active.");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it
		// is present.
		getSupportMenuInflater().inflate(R.menu.ict_teacher_absence_add_action_provider, menu);
		return true;
	}

	/**
	 * Home finishes without setting a result. Send posts ADD_ABSENCE_DATE directly, without the
	 * MESSAGE_CONFIRM dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_ict_send:
			mHandler.sendEmptyMessage(ADD_ABSENCE_DATE);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		Log.w(TAG, "onClick()");
		// The size is computed once, treating a null list as 0, so the select-all loops do nothing
		// before the list has loaded.
		final int size = mAbsenceStuData_list == null ? 0 : mAbsenceStuData_list.size();
		switch (v.getId()) {
		// The reason dialog is prefilled with the row's current reason. OK stores the new text in
		// the list item, refreshes the adapter and hides the keyboard; Cancel leaves the item
		// unchanged. The edit is only local until the send chain reads it.
		case R.id.editText_reason:
			final int position = (Integer) v.getTag();
			final EditText input = new EditText(this);
			input.setText(mAbsenceStuData_list.get(position).reason);
			new AlertDialog.Builder(ICT_Teacher_Absence_Add_Activity.this)
					.setTitle("請假理由")
					.setView(input)
					.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Log.w(TAG, "input.getText().toString() = "
											+ input.getText().toString());
									mAbsenceStuData_list.get(position).reason = input.getText().toString();
									// absenceStuDataAdapter is set only by
									// SHOW_ABSENCE_STUDENT_LIST, so this assumes the list has been
									// shown.
									absenceStuDataAdapter.notifyDataSetChanged();
									listView1.invalidate();
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							    }
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
							}
					}).show();
			break;
		// The listener writes the chosen date back as yyyy-MM-dd. monthOfYear is zero-based, so a
		// pick of index 0 is written as "01".
		case R.id.editText_adsence_date:
			DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					DecimalFormat df2 = new DecimalFormat("00");
					editText_adsence_date.setText(new StringBuilder()
							.append(year).append("-").append(df2.format(monthOfYear + 1))
							.append("-").append(df2.format(dayOfMonth)).toString());
				}
			};
			
			MyDateDialogFragment newFragment = new MyDateDialogFragment(onDateSetListener);
		    newFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.editText_adsence_time:
			// Writes the chosen time as zero-padded 24-hour HH:mm, the same form that onCreate
			// writes.
			TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					DecimalFormat df2 = new DecimalFormat("00");
					editText_adsence_time.setText(new StringBuilder()
							.append(df2.format(hourOfDay)).append(":").append(df2.format(minute)).toString());
				}
			};
			MyTimeDialogFragment myTimeDialogFragment = new MyTimeDialogFragment(onTimeSetListener);
			myTimeDialogFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		// Sets every row to "0", attendance, and unchecks the other box. Individual rows can still
		// be changed afterwards.
		case R.id.checkBox_all_attendance:
			for (int i = 0; i < size; i++) {
				mAbsenceStuData_list.get(i).absenceType = "0";
			}
			checkBox_all_absence.setChecked(false);
			if (absenceStuDataAdapter != null)
				absenceStuDataAdapter.notifyDataSetChanged();
			listView1.invalidate();
			break;
		// Sets every row to "1", absence, and unchecks the attendance box.
		case R.id.checkBox_all_absence:
			for (int i = 0; i < size; i++) {
				mAbsenceStuData_list.get(i).absenceType = "1";
			}
			checkBox_all_attendance.setChecked(false);
			if (absenceStuDataAdapter != null)
				absenceStuDataAdapter.notifyDataSetChanged();
			listView1.invalidate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the listener in a plain field. Only instances built with the listener constructor
	 * report the chosen date; the no-arg constructor leaves the listener null.
	 */
	public static class MyDateDialogFragment extends SherlockDialogFragment {
		DatePickerDialog.OnDateSetListener onDateSetListener;
		public MyDateDialogFragment(){
		}
		public MyDateDialogFragment(DatePickerDialog.OnDateSetListener onDateSetListener){
			this.onDateSetListener = onDateSetListener;
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker opens on the date in the field. If the text fails to parse, the exception
			// is printed and the Calendar keeps the current date.
			String temp = ((ICT_Teacher_Absence_Add_Activity) getActivity()).editText_adsence_date.getEditableText().toString();
			int year;
			int month;
			int day;
			Calendar calendar = Calendar.getInstance();
			try {
				Date date = ((ICT_Teacher_Absence_Add_Activity) getActivity()).dateFormatDay.parse(temp);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
		}
	}
	
	/**
	 * Opens a 24-hour TimePickerDialog on the time in the field, or on the current time if parsing
	 * fails. Only HOUR_OF_DAY and MINUTE are read from the parsed Date.
	 */
	public static class MyTimeDialogFragment extends SherlockDialogFragment {
		TimePickerDialog.OnTimeSetListener onTimeSetListener;
		public MyTimeDialogFragment(){
		}
		public MyTimeDialogFragment(TimePickerDialog.OnTimeSetListener onTimeSetListener){
			this.onTimeSetListener = onTimeSetListener;
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String temp = ((ICT_Teacher_Absence_Add_Activity) getActivity()).editText_adsence_time.getEditableText().toString();
			int hour;
			int minute;
			Calendar calendar = Calendar.getInstance();
			try {
				Date date = ((ICT_Teacher_Absence_Add_Activity) getActivity()).dateFormatTime.parse(temp);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);

			return new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute,true);
		}
	}
	
	/**
	 * Maps the checked radio button to absenceType: absence "1", leave "2", attendance "0", late
	 * "3". Any other id leaves the type unchanged. Nothing is sent here; the send chain reads the
	 * stored code later.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int position = (Integer) group.getTag();
		Log.w(TAG, "onCheckedChanged() position = " + position);
		AbsenceStuData absenceStuData = mAbsenceStuData_list.get(position);
		Log.w(TAG, "absenceStuData = " + absenceStuData.name);
		Log.w(TAG, "checkedId = " + checkedId);
		Log.w(TAG, "radioButton_attendance = " + R.id.radioButton_attendance);
		Log.w(TAG, "radioButton_absence = " + R.id.radioButton_absence);
		Log.w(TAG, "radioButton_leave = " + R.id.radioButton_leave);
		Log.w(TAG, "radioButton_late = " + R.id.radioButton_late);
		switch (checkedId) {
		case R.id.radioButton_absence:
			absenceStuData.absenceType = "1";
			break;
		case R.id.radioButton_leave:
			absenceStuData.absenceType = "2";
			break;
		case R.id.radioButton_attendance:
			absenceStuData.absenceType = "0";
			break;
		case R.id.radioButton_late:
			absenceStuData.absenceType = "3";
			break;
		default:
			break;
		}
	}
}
