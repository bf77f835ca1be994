/*
 * Lets a teacher edit an existing roll-call record. It loads the record's activity name and time
 * and its student list from a SOAP 1.2 web service, lets each student's status and leave reason be
 * changed, and uploads the result. All work goes through mHandler: onCreate queues the two load
 * steps, and each network step runs on its own thread, posts an XML envelope to Constants.HOST,
 * parses the reply and posts the next message back to the main thread. Saving is a chain: the
 * record header is sent first, then one request per student in list order, until the index reaches
 * the list size. The record id, ticket, course and account come from shared preferences, and
 * mAbsenceStuData_list is the state that the list, the checkbox and radio handlers and the upload
 * chain all share.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.com.talnomex.mlearn.adapter.AbsenceStuDataAdapter;
import tw.com.talnomex.mlearn.model.AbsenceStuData;
import tw.com.talnomex.mlearn.model.AddAbsenceDateResult;
import tw.com.talnomex.mlearn.model.AddAbsencePersonResult;
import tw.com.talnomex.mlearn.model.AddPersonRollBookResult;
import tw.com.talnomex.mlearn.model.GetAbsenceDateInfoResult;
import tw.com.talnomex.mlearn.xml.parse.AbsenceStuDataListParser;
import tw.com.talnomex.mlearn.xml.parse.AddAbsenceDateResultParser;
import tw.com.talnomex.mlearn.xml.parse.AddAbsencePersonResultParser;
import tw.com.talnomex.mlearn.xml.parse.GetAbsenceDateInfoResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Teacher_Absence_Edit_Activity extends SherlockFragmentActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * D_STATE guards the lifecycle logs, D_METHOD the onClick log and D the menu log; the other
	 * Log calls in the class ignore these flags.
	 */
	public static final boolean D = true;
	public static final boolean D_METHOD = true;
	public static final boolean D_STATE = true;
	public static final String TAG = "ICT_Teacher_Absence_Edit_Activity";

	/** 點名手動編輯的狀態 */
	public static final String[] STATUS = new String[] { "出席", "缺席", "請假", "遲到" };
	/** 點名手動編輯的狀態所對應伺服器的數值 */
	public static final int[] STATUS_VALUE = new int[] { 0, 1, 2, 3 };

	/** Handler Message ： nothing entered，未輸入 */
	public static final int MESSAGE_NOT_INPUT = 1;
	/** Handler Message ： Do Confirm，確認 */
	public static final int MESSAGE_CONFIRM = 2;
	/** Handler Message ： server result received，伺服器回傳結果 */
	public static final int MESSAGE_SEND_SUCCESS = 3;
	/** Handler Message ： mail send error，郵件發送失敗 */
	public static final int MESSAGE_SEND_FAIL = 4;
	/** Handler Message ： Exception */
	public static final int MESSAGE_EXCEPTION = -1;
	/** Handler Message ： request steps */
	public static final int ADD_ABSENCE_DATE = 1000;
	/**
	 * The step codes here are msg.what values for mHandler. ADD_FINISH sits in this range but
	 * travels only as arg1 of a SHOW_DIALOG message, next to the MESSAGE_* codes.
	 */
	public static final int GET_ABSENCE_STUDENT_LIST = 2000;
	public static final int SHOW_ABSENCE_STUDENT_LIST = 3000;
	/**
	 * The arg1 of this message is the list index of the next student to upload, starting at 0, not
	 * a result code.
	 */
	public static final int ADD_ABSENCE_STUDEN = 4000;
	public static final int ADD_FINISH = 5000;
	public static final int GET_ABSENCE_DATE_INFO = 6000;
	/**
	 * Fills the name, date and time fields from mGetAbsenceDateInfoResult once the info request
	 * has returned.
	 */
	public static final int SHOW_ABSENCE_DATE = 7000;
	/** Handler State */
	public static final int SHOW_DIALOG = 100;

	/**
	 * Alert currently shown. The builder below is shared by every alert, so a title or button set
	 * for one alert stays on it for the next unless it is overwritten.
	 */
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;

	/** 顯示進度用 */
	ProgressDialog progDialog;
	/** 保存db，以保存登入資訊、偏好設定 */
	SharedPreferences mSharedPreferences;
	public float startTime;

	/**
	 * Id of the record being edited, read from the "absenceDateId" preference ("" if it is
	 * missing) and sent in every request.
	 */
	String mAbsenceDateId;

	/** Edit Text*/
	EditText editText_activityName;
	/**
	 * Holds "yyyy-MM-dd", the same pattern dateFormatDay parses when the date picker opens; the
	 * save step joins it with the time field.
	 */
	EditText editText_adsence_date;
	/**
	 * Holds 24-hour "HH:mm", matching dateFormatTime and the 24-hour picker.
	 */
	EditText editText_adsence_time;
	/** Check Box */
	CheckBox checkBox_all_attendance;
	/**
	 * Sets every loaded row to status "1" and unchecks the attendance box.
	 */
	CheckBox checkBox_all_absence;
	/** Progress Bar*/
	ProgressBar progressBar_list;
	
	/**
	 * Attached as the list's empty view once the adapter exists, so it shows when the parsed list
	 * has no rows.
	 */
	View linearLayout_empty;
	/** List View */
	ListView listView1;

	/**
	 * Null until the student-list worker assigns it. Rows are edited in place (absenceType "0" to
	 * "3", reason), and the save chain reads them back by index.
	 */
	ArrayList<AbsenceStuData> mAbsenceStuData_list;

	/**
	 * Null until SHOW_ABSENCE_STUDENT_LIST runs, which is why the checkbox handlers test it before
	 * refreshing.
	 */
	AbsenceStuDataAdapter absenceStuDataAdapter;

	/**
	 * Parses the absenceDate text the info service returns; the edit fields use the two shorter
	 * patterns below instead.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Used by the date picker fragment to turn the field's current text back into a calendar date.
	 */
	SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Used by the time picker fragment to seed the hour and minute.
	 */
	SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");
	
	/**
	 * Written on the worker thread of GET_ABSENCE_DATE_INFO and read on the main thread only after
	 * SHOW_ABSENCE_DATE arrives.
	 */
	GetAbsenceDateInfoResult mGetAbsenceDateInfoResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D_STATE)
			Log.w(TAG, "onCreate");
		setContentView(R.layout.activity_ict_absence_edit);

		// Every preference read in this class (record id, loginTicket, courseId, accountId) comes
		// from this file, and a missing key yields "".
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(this);
		// Every alert built from this shared builder can only be closed through one of its
		// buttons.
		mAlertDialogBuilder.setCancelable(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// If nothing stored this key, every request carries an empty AbsenceDateId.
		mAbsenceDateId = mSharedPreferences.getString("absenceDateId", "");
		Log.w(TAG, "mAbsenceDateId = " + mAbsenceDateId);
		
		editText_activityName = (EditText) findViewById(R.id.editText_activityName);
		
		editText_adsence_date = (EditText) findViewById(R.id.editText_adsence_date);
		// Clicks on the date and time fields go to onClick, which opens a picker fragment seeded
		// from the field's current text.
		editText_adsence_date.setOnClickListener(this);
		editText_adsence_time = (EditText) findViewById(R.id.editText_adsence_time);
		editText_adsence_time.setOnClickListener(this);
		
		checkBox_all_attendance = (CheckBox) findViewById(R.id.checkBox_all_attendance);
		checkBox_all_attendance.setOnClickListener(this);
		checkBox_all_absence = (CheckBox) findViewById(R.id.checkBox_all_absence);
		checkBox_all_absence.setOnClickListener(this);
		
		listView1 = (ListView) findViewById(R.id.listView1);
		progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, android.graphics.PorterDuff.Mode.MULTIPLY);
		linearLayout_empty = findViewById(R.id.linearLayout_empty);
		
		// Both loads are queued in this order, but each starts its own thread, so their replies
		// can come back in either order; the header fields and the list fill independently.
		mHandler.sendEmptyMessage(GET_ABSENCE_DATE_INFO);
		mHandler.sendEmptyMessage(GET_ABSENCE_STUDENT_LIST);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (D_STATE)
			Log.w(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D_STATE)
			Log.w(TAG, "onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate takes the id from preferences, not from this bundle.
		outState.putString("mAbsenceDateId", mAbsenceDateId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		if (D_STATE)
			Log.w(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (D_STATE)
			Log.w(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (D_STATE)
			Log.w(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ict_teacher_absence_add_action_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (D)
			Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + "," + item.getTitle());
		switch (item.getItemId()) {
		case android.R.id.home:
			// Leaves without calling setResult, so the caller gets the default canceled result.
			finish();
			break;

		case R.id.menu_item_ict_send:
			// Send starts the save chain at once; it does not go through the MESSAGE_CONFIRM
			// alert.
			mHandler.sendEmptyMessage(ADD_ABSENCE_DATE);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if (D_METHOD)
			Log.w(TAG, "onClick()");
		// Computed once before the switch; it is 0 while the list has not loaded, so the bulk
		// loops below do nothing then.
		int size = mAbsenceStuData_list == null ? 0 : mAbsenceStuData_list.size();
		switch (v.getId()) {
		case R.id.editText_reason:
			// The view's tag must be an Integer row index into mAbsenceStuData_list.
			final int position = (Integer) v.getTag();
			final EditText input = new EditText(this);
			input.setText(mAbsenceStuData_list.get(position).reason);
			// The dialog starts with the row's current reason. OK writes the edited text back to
			// the row, and Cancel leaves it unchanged.
			new AlertDialog.Builder(this).setTitle("請假理由").setView(input)
					.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Log.w(TAG, "input.getText().toString() = " + input.getText().toString());
							mAbsenceStuData_list.get(position).reason = input.getText().toString();
							absenceStuDataAdapter.notifyDataSetChanged();
							listView1.invalidate();
							// Hides the soft keyboard that the dialog's EditText brought up.
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
			break;

		case R.id.editText_adsence_date:
			DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1. For example, monthOfYear 0 and
					// dayOfMonth 7 give the suffix "-01-07", which keeps the "yyyy-MM-dd" form
					// that dateFormatDay reads back.
					DecimalFormat df2 = new DecimalFormat("00");
					editText_adsence_date.setText(year + "-" + df2.format((monthOfYear + 1)) + "-"
							+ df2.format(dayOfMonth));
				}
			};
			// The one-argument constructor is the only path that gives the fragment its listener.
			MyDateDialogFragment newFragment = new MyDateDialogFragment(onDateSetListener);
			newFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.editText_adsence_time:
			TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					DecimalFormat df2 = new DecimalFormat("00");
					// For example, hour 9 and minute 5 give "09:05".
					editText_adsence_time.setText(df2.format(hourOfDay) + ":" + df2.format(minute));
				}
			};
			MyTimeDialogFragment myTimeDialogFragment = new MyTimeDialogFragment(onTimeSetListener);
			myTimeDialogFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.checkBox_all_attendance:
			// Changes only the status of each row; leave reasons typed earlier stay on the rows.
			for (int i = 0; i < size; i++) {
				mAbsenceStuData_list.get(i).absenceType = "0";
			}
			checkBox_all_absence.setChecked(false);
			// Redraws the rows so they show the new statuses.
			if (absenceStuDataAdapter != null) {
				absenceStuDataAdapter.notifyDataSetChanged();
			}
			listView1.invalidate();
			break;
		case R.id.checkBox_all_absence:
			// Marks every loaded row absent ("1").
			for (int i = 0; i < size; i++) {
				mAbsenceStuData_list.get(i).absenceType = "1";
			}
			checkBox_all_attendance.setChecked(false);
			if (absenceStuDataAdapter != null) {
				absenceStuDataAdapter.notifyDataSetChanged();
			}
			listView1.invalidate();
			break;
		default:
			break;
		}

	}
	/**
	 * 設定display的學生名單狀態是 出席、缺席、請假 or 遲到
	 * 
	 * @param group
	 * @param checkedId
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The group's tag must be the Integer row index of the list item it belongs to.
		int position = (Integer) group.getTag();
		Log.w(TAG, "onCheckedChanged() position = " + position);
		AbsenceStuData absenceStuData = mAbsenceStuData_list.get(position);
		Log.w(TAG, "absenceStuData = " + absenceStuData.name);
		Log.w(TAG, "checkedId = " + checkedId);
		Log.w(TAG, "radioButton_attendance = " + R.id.radioButton_attendance);
		Log.w(TAG, "radioButton_absence = " + R.id.radioButton_absence);
		Log.w(TAG, "radioButton_leave = " + R.id.radioButton_leave);
		Log.w(TAG, "radioButton_late = " + R.id.radioButton_late);

		// Maps the checked button to the status string in STATUS order: attendance "0", absence
		// "1", leave "2", late "3". Any other id leaves the row unchanged. No list refresh is
		// needed because the group already shows the choice.
		switch (checkedId) {
		case R.id.radioButton_attendance:
			absenceStuData.absenceType = "0";
			break;
		case R.id.radioButton_absence:
			absenceStuData.absenceType = "1";
			break;
		case R.id.radioButton_leave:
			absenceStuData.absenceType = "2";
			break;
		case R.id.radioButton_late:
			absenceStuData.absenceType = "3";
			break;
		default:
			break;
		}
	}
	/**
	 * Created by a field initializer while the activity is constructed, so it runs on the main
	 * thread. Every case below touches views there, and the network cases only start worker
	 * threads that post their results back here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Copied into a final local so the anonymous Runnables can capture it; each worker
			// sends the id as it was when its message was handled.
			final String absenceDateId = mAbsenceDateId;
			switch (msg.what) {
			case SHOW_DIALOG:
				// Skips results that arrive after the activity has begun finishing, since no alert
				// should be shown on a closing activity.
				if (isFinishing()) {
					return;
				}
				// Closes the save progress dialog; it is non-null only once a save has started.
				if (progDialog != null) {
					progDialog.dismiss();
				}
				int arg1 = msg.arg1;
				Object obj = msg.obj;
				// The first switch turns arg1 and obj into a status, and the second picks the
				// alert. An unknown arg1 leaves the default, the generic error alert.
				int status = MESSAGE_EXCEPTION;
				AddAbsenceDateResult addAbsenceDateResult = null;
				AddPersonRollBookResult addPersonRollBookResult = null;
				AddAbsencePersonResult addAbsencePersonResult = null;
				Log.w(TAG, "arg1 = " + arg1);
				Log.w(TAG, "obj = " + obj);
				switch (arg1) {
				case MESSAGE_EXCEPTION:
					// A missing or non-Exception obj gets the generic error. ConnectException and
					// UnknownHostException get the network message (-2), and any other exception
					// also stays generic.
					if (obj == null) {
						status = MESSAGE_EXCEPTION;
					} else if (!(obj instanceof Exception)) {
						status = MESSAGE_EXCEPTION;
					} else if ((obj instanceof ConnectException) || (obj instanceof UnknownHostException)) {
						// -2 is a local code with no constant; only the second switch reads it.
						status = -2;
					} else {
						if (obj instanceof AddAbsenceDateResult) {
							addAbsenceDateResult = (AddAbsenceDateResult) obj;
						}
						if (obj instanceof AddPersonRollBookResult) {
							addPersonRollBookResult = (AddPersonRollBookResult) obj;
						}
						if (obj instanceof AddAbsencePersonResult) {
							addAbsencePersonResult = (AddAbsencePersonResult) obj;
						}
					}
					break;
				case MESSAGE_SEND_SUCCESS:
					// Keeps the parsed reply. Each worker posts one result object, so at most one
					// of the three variables ends non-null, and that one picks the branch below.
					status = MESSAGE_SEND_SUCCESS;
					if (obj instanceof AddAbsenceDateResult) {
						addAbsenceDateResult = (AddAbsenceDateResult) obj;
					}
					if (obj instanceof AddPersonRollBookResult) {
						addPersonRollBookResult = (AddPersonRollBookResult) obj;
					}
					if (obj instanceof AddAbsencePersonResult) {
						addAbsencePersonResult = (AddAbsencePersonResult) obj;
					}
					break;
				case MESSAGE_SEND_FAIL:
					status = MESSAGE_SEND_FAIL;
					break;
				case MESSAGE_NOT_INPUT:
					status = MESSAGE_NOT_INPUT;
					break;
				case MESSAGE_CONFIRM:
					status = MESSAGE_CONFIRM;
					break;
				case ADD_FINISH:
					status = ADD_FINISH;
					break;
				}
				switch (status) {
				case MESSAGE_NOT_INPUT:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_not_input_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_CONFIRM:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_attention_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_announce_add_confirm_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Confirming starts the same save chain as the Send menu item.
							mHandler.sendEmptyMessage(ADD_ABSENCE_DATE);
						}
					});
					mAlertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_EXCEPTION:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder
							.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case -2:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(
							R.string.alert_dialog_network_exception_message));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_SEND_FAIL:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_mail_can_not_send));
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case ADD_FINISH:
					// Sets no title, so the builder keeps whatever title an earlier alert gave it.
					// OK returns RESULT_OK and closes the screen.
					mAlertDialogBuilder.setMessage("點名修改成功");
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							setResult(RESULT_OK);
							finish();
						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				case MESSAGE_SEND_SUCCESS:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_prompt_title));
					// The status text goes through Integer.parseInt. Status 0 shows the success
					// string and closes the screen with RESULT_OK; any other status shows the
					// server's description and stays open. The workers post this code only when
					// the reply's status is "1", so from the save chain the description branch is
					// the one that runs.
					if (addAbsenceDateResult != null) {
						switch (Integer.parseInt(addAbsenceDateResult.status)) {
						case 0:
							mAlertDialogBuilder.setMessage(getResources().getString(
									R.string.alert_dialog_announce_add_success));
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									setResult(RESULT_OK);
									finish();
								}
							});
							break;
						default:
							mAlertDialogBuilder.setMessage(addAbsenceDateResult.description);
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
							break;
						}
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
					} else if (addPersonRollBookResult != null) {
						switch (Integer.parseInt(addPersonRollBookResult.status)) {
						case 0:
							mAlertDialogBuilder.setMessage(getResources().getString(
									R.string.alert_dialog_announce_add_success));
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									setResult(RESULT_OK);
									finish();
								}
							});
							break;
						default:
							mAlertDialogBuilder.setMessage(addPersonRollBookResult.description);
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
							break;
						}
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
					} else if (addAbsencePersonResult != null) {
						switch (Integer.parseInt(addAbsencePersonResult.status)) {
						case 0:
							mAlertDialogBuilder.setMessage(getResources().getString(
									R.string.alert_dialog_announce_add_success));
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									setResult(RESULT_OK);
									finish();
								}
							});
							break;
						default:
							mAlertDialogBuilder.setMessage(addAbsencePersonResult.description);
							mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
							break;
						}
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
					}
					break;
				}
				break;
			case ADD_ABSENCE_DATE:
				// The final true lets Back cancel the dialog. That only hides it; the worker
				// thread and the chain keep running.
				progDialog = ProgressDialog.show(ICT_Teacher_Absence_Edit_Activity.this, null, "儲存點名記錄中...", true, true);
				// Builds the value as date, "T", time and ":00"; for example, time "09:05" ends
				// the value with "T09:05:00". Empty fields produce just "T:00".
				String absenceDate = editText_adsence_date.getEditableText().toString().trim() + "T"
						+ editText_adsence_time.getEditableText().toString().trim() + ":00";
				// Read on the main thread before the worker starts, because views must not be
				// touched from the worker thread.
				final String activityName = editText_activityName.getEditableText().toString().trim();
				new Thread(new Runnable() {
					public void run() {
						Log.w(TAG, "AddAbsenceDate");
						boolean fail = false;
						HttpURLConnection conn = null;
						try {/******************** HttpURLConnection ********************/
							// Every request in this class posts to the same Constants.HOST; the
							// SOAPAction header and the body element select the operation.
							URL u = new URL(Constants.HOST);
							Log.w(TAG, "HOST = " + Constants.HOST);
							Log.w(TAG, "ADD_ABSENCE_DATE_URL = http://mservice.campus.example/AddAbsenceDate");
							conn = (HttpURLConnection) u.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", "http://mservice.campus.example/AddAbsenceDate");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							/******************** POST xml format ********************/
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<AddAbsenceDate xmlns=\"http://mservice.campus.example/\">");
							// The ticket, course and account come from preferences as stored, or
							// "" if they are missing.
							xml.append("<loginTicket>"
									+ mSharedPreferences.getString("loginTicket",
											"") + "</loginTicket>");
							xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
							xml.append("<courseId>"
									+ mSharedPreferences.getString("courseId",
											"") + "</courseId>");
							xml.append("<accountId>"
									+ mSharedPreferences.getString("accountId",
											"") + "</accountId>");
							xml.append("<AbsenceDate>" + absenceDate + "</AbsenceDate>");
							// htmlEncode escapes characters such as < and & in the typed name so
							// they cannot break the XML body.
							xml.append("<ActivityName>" + TextUtils.htmlEncode(activityName) + "</ActivityName>");
							xml.append("</AddAbsenceDate>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							// The non-greedy regex replaces the ticket with *** in the log only;
							// the request still carries the real value.
							Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							// The body is flushed and the writer closed before getInputStream, so
							// the whole request is sent before the reply is read.
							wout.flush();
							wout.close();
							InputStream in = conn.getInputStream();

							AddAbsenceDateResult addAbsenceDateResult = AddAbsenceDateResultParser.parse(in);
							// Status "1" ends the save here with the SHOW_DIALOG result alert. Any
							// other status goes on to the per-student uploads.
							if ("1".equals(addAbsenceDateResult.status)) {
								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_SEND_SUCCESS;
								message.obj = addAbsenceDateResult;
								mHandler.sendMessage(message);
								return;
							}
							// Starts the student chain at row 0.
							Message message = mHandler.obtainMessage(ADD_ABSENCE_STUDEN);
							message.arg1 = 0;
							mHandler.sendMessage(message);
						} catch (Exception e) {// 例外傳送訊息
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (fail) {
								conn.disconnect();
							}
						}
					}
				}).start();

				break;
			
			// Has no progress dialog; progressBar_list keeps spinning until
			// SHOW_ABSENCE_STUDENT_LIST hides it, so after a failure it keeps spinning behind the
			// error alert.
			case GET_ABSENCE_STUDENT_LIST:
				new Thread(new Runnable() {
					public void run() {
						Log.w(TAG, "GET_ABSENCE_STUDENT_LIST");
						boolean fail = false;
						HttpURLConnection conn = null;
						try {/******************** HttpURLConnection ********************/
							URL u = new URL(Constants.HOST);
							Log.w(TAG, "HOST = " + Constants.HOST);
							Log.w(TAG, "GET_ABSENCE_STUDENT_LIST = http://mservice.campus.example/GetAbsenceStudentList");
							conn = (HttpURLConnection) u.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", "http://mservice.campus.example/GetAbsenceStudentList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							/******************** POST xml format ********************/
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAbsenceStudentList xmlns=\"http://mservice.campus.example/\">");
							xml.append("<loginTicket>"
									+ mSharedPreferences.getString("loginTicket",
											"") + "</loginTicket>");
							xml.append("<courseId>"
									+ mSharedPreferences.getString("courseId",
											"") + "</courseId>");
							xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
							xml.append("</GetAbsenceStudentList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							wout.flush();
							wout.close();
							InputStream in = conn.getInputStream();
							// Replaces the shared list from this worker thread; the main thread
							// attaches it to the view when the message below arrives.
							mAbsenceStuData_list = AbsenceStuDataListParser.parse(in);
							Message message = mHandler.obtainMessage(SHOW_ABSENCE_STUDENT_LIST, mAbsenceStuData_list);
							mHandler.sendMessage(message);
						} catch (Exception e) {// 例外傳送訊息
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (fail) {
								conn.disconnect();
							}
						}
					}
				}).start();
				break;
			case SHOW_ABSENCE_STUDENT_LIST:
				// The adapter wraps the same list object that the handlers edit in place, so
				// notifyDataSetChanged is enough to show their edits.
				absenceStuDataAdapter = new AbsenceStuDataAdapter(ICT_Teacher_Absence_Edit_Activity.this,
						R.layout.absence_stu_data_list_item, mAbsenceStuData_list);
				listView1.setAdapter(absenceStuDataAdapter);
				listView1.setEmptyView(linearLayout_empty);
				listView1.setVisibility(View.VISIBLE);
				progressBar_list.setVisibility(View.INVISIBLE);
				break;
			case ADD_ABSENCE_STUDEN:
				// Index of the row to send, 0 for the first call from the header step and then one
				// more after each reply.
				final int position = msg.arg1;
				Log.w(TAG, "position = " + position);
				// If the list never loaded, size is 0, so a save goes from index 0 straight to
				// ADD_FINISH.
				int size = mAbsenceStuData_list == null ? 0 : mAbsenceStuData_list.size();
				Log.w(TAG, "mAbsenceStuData_list.size() = " + size);
				// Ends the chain once every row has been sent. For example, with 3 rows, indices
				// 0, 1 and 2 are uploaded, and index 3 triggers the finish alert.
				if (position == size) {
					Message message = mHandler.obtainMessage(SHOW_DIALOG);
					message.arg1 = ADD_FINISH;
					mHandler.sendMessage(message);
					break;
				}
				/******************** Add_Absence_Student ********************/
				final String studentId = mAbsenceStuData_list.get(position).studentId;
				final String absenceType = mAbsenceStuData_list.get(position).absenceType;
				final String reason = mAbsenceStuData_list.get(position).reason == null ? "" : mAbsenceStuData_list
						.get(position).reason;
				// Attendance ("0") sends only the student id to the AddPersonRollBook operation.
				// Every other status goes to AddAbsencePerson together with its type and reason.
				if ("0".equals(mAbsenceStuData_list.get(position).absenceType)) {
					new Thread(new Runnable() {
						public void run() {
							Log.w(TAG, "AddAbsencePerson");
							boolean fail = false;
							HttpURLConnection conn = null;
							try {/******************** HttpURLConnection ********************/
								URL u = new URL(Constants.HOST);
								Log.w(TAG, "HOST = " + Constants.HOST);
								Log.w(TAG, "ADD_PERSON_ROLL_BACK_URL = http://mservice.campus.example/AddPersonRollBack");
								conn = (HttpURLConnection) u.openConnection();
								conn.setDoOutput(true);
								conn.setDoInput(true);
								conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								conn.setReadTimeout(Constants.READ_TIME_OUT);
								conn.setRequestProperty("SOAPAction", "http://mservice.campus.example/AddPersonRollBack");
								conn.setRequestMethod("POST");
								conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
								/******************** POST xml format ********************/
								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<AddPersonRollBook  xmlns=\"http://mservice.campus.example/\">");
								xml.append("<loginTicket>"
										+ mSharedPreferences.getString("loginTicket",
												"") + "</loginTicket>");
								xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
								xml.append("<StudentId>" + studentId + "</StudentId>");
								xml.append("</AddPersonRollBook >");
								xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");
								Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
								OutputStream out = conn.getOutputStream();
								Writer wout = new java.io.OutputStreamWriter(out);
								try {
									wout.write(xml.toString());
								} catch (IOException e1) {
									e1.printStackTrace();
								}

								wout.flush();
								wout.close();
								InputStream in = conn.getInputStream();

								// Parsed as an AddAbsencePersonResult. Status "1" stops the chain
								// with that object, and any other status moves on.
								AddAbsencePersonResult addAbsencePersonResult = AddAbsencePersonResultParser.parse(in);
								if ("1".equals(addAbsencePersonResult.status)) {
									Message message = mHandler.obtainMessage(SHOW_DIALOG);
									message.arg1 = MESSAGE_SEND_SUCCESS;
									message.obj = addAbsencePersonResult;
									mHandler.sendMessage(message);
									return;
								}
								Message message = mHandler.obtainMessage(ADD_ABSENCE_STUDEN);
								// Queues the next row; the chain is strictly one request at a
								// time.
								message.arg1 = position + 1;
								mHandler.sendMessage(message);
							} catch (Exception e) {// 例外傳送訊息
								Log.e(TAG, e.toString());
								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);
							} finally {
								if (fail) {
									conn.disconnect();
								}
							}
						}
					}).start();
				} else {
					// Covers absence, leave and late rows, and any other non-"0" value.
					new Thread(new Runnable() {
						public void run() {
							Log.w(TAG, "AddAbsencePerson");
							boolean fail = false;
							HttpURLConnection conn = null;
							try {/******************** HttpURLConnection ********************/
								URL u = new URL(Constants.HOST);
								Log.w(TAG, "HOST = " + Constants.HOST);
								Log.w(TAG, "ADD_ABSENCE_PERSON_URL = http://mservice.campus.example/AddAbsencePerson");
								conn = (HttpURLConnection) u.openConnection();
								conn.setDoOutput(true);
								conn.setDoInput(true);
								conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
								conn.setReadTimeout(Constants.READ_TIME_OUT);
								conn.setRequestProperty("SOAPAction", "http://mservice.campus.example/AddAbsencePerson");
								conn.setRequestMethod("POST");
								conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
								/******************** POST xml format ********************/
								StringBuilder xml = new StringBuilder();
								xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
								xml.append("<soap12:Body>");
								xml.append("<AddAbsencePerson  xmlns=\"http://mservice.campus.example/\">");
								xml.append("<loginTicket>"
										+ mSharedPreferences.getString("loginTicket",
												"") + "</loginTicket>");
								xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
								xml.append("<StudentId>" + studentId + "</StudentId>");
								// The status string and the escaped reason are sent as typed; the
								// type is not checked against STATUS_VALUE here.
								xml.append("<IsAbsenceType>" + absenceType + "</IsAbsenceType>");
								xml.append("<Reason>" + TextUtils.htmlEncode(reason) + "</Reason>");
								xml.append("</AddAbsencePerson >");
								xml.append("</soap12:Body>");
								xml.append("</soap12:Envelope>");
								Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
								OutputStream out = conn.getOutputStream();
								Writer wout = new java.io.OutputStreamWriter(out);
								try {
									wout.write(xml.toString());
								} catch (IOException e1) {
									e1.printStackTrace();
								}

								wout.flush();
								wout.close();
								InputStream in = conn.getInputStream();

								// This reply is parsed with the header's
								// AddAbsenceDateResultParser, so a status "1" stop reaches the
								// alert as an AddAbsenceDateResult.
								AddAbsenceDateResult addAbsenceDateResult = AddAbsenceDateResultParser.parse(in);
								if ("1".equals(addAbsenceDateResult.status)) {
									Message message = mHandler.obtainMessage(SHOW_DIALOG);
									message.arg1 = MESSAGE_SEND_SUCCESS;
									message.obj = addAbsenceDateResult;
									mHandler.sendMessage(message);
									return;
								}
								Message message = mHandler.obtainMessage(ADD_ABSENCE_STUDEN);
								message.arg1 = position + 1;
								mHandler.sendMessage(message);
							} catch (Exception e) {// 例外傳送訊息
								Log.e(TAG, e.toString());
								Message message = mHandler.obtainMessage(SHOW_DIALOG);
								message.arg1 = MESSAGE_EXCEPTION;
								message.obj = e;
								mHandler.sendMessage(message);
							} finally {
								if (fail) {
									conn.disconnect();
								}
							}
						}
					}).start();
				}
				break;
			// Loads the record's name and time; it runs alongside the student-list load.
			case GET_ABSENCE_DATE_INFO:
				new Thread(new Runnable() {
					public void run() {
						Log.w(TAG, "GetAbsenceDateInfo");
						boolean fail = false;
						HttpURLConnection conn = null;
						try {/******************** HttpURLConnection ********************/
							URL u = new URL(Constants.HOST);
							Log.w(TAG, "HOST = " + Constants.HOST);
							Log.w(TAG, "GET_ABSENCE_DATE_INFO_URL = http://mservice.campus.example/GetAbsenceDateInfo");
							conn = (HttpURLConnection) u.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", "http://mservice.campus.example/GetAbsenceDateInfo");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							/******************** POST xml format ********************/
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetAbsenceDateInfo   xmlns=\"http://mservice.campus.example/\">");
							xml.append("<loginTicket>"
									+ mSharedPreferences.getString("loginTicket",
											"") + "</loginTicket>");
							xml.append("<AbsenceDateId>" + absenceDateId + "</AbsenceDateId>");
							xml.append("</GetAbsenceDateInfo>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							Log.w(TAG, "XML:" + xml.toString().replaceAll("<loginTicket>.*?</loginTicket>", "<loginTicket>***</loginTicket>"));
							OutputStream out = conn.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try {
								wout.write(xml.toString());
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							wout.flush();
							wout.close();
							InputStream in = conn.getInputStream();

							// Stored in the field on this worker thread; SHOW_ABSENCE_DATE reads
							// it after the message below.
							mGetAbsenceDateInfoResult = GetAbsenceDateInfoResultParser.parse(in);
							Message message = mHandler.obtainMessage(SHOW_ABSENCE_DATE);
							mHandler.sendMessage(message);
						} catch (Exception e) {// 例外傳送訊息
							Log.e(TAG, e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (fail) {
								conn.disconnect();
							}
						}
					}
				}).start();
				break;
				
			case SHOW_ABSENCE_DATE:
				editText_activityName.setText(mGetAbsenceDateInfoResult.activityName);
				String temp = mGetAbsenceDateInfoResult.absenceDate ;
				long mYear;
				long mMonth;
				long mDay;
				long mHour;
				long mMINUTE;	
				try {
					// Expects "yyyy/MM/dd HH:mm:ss" and rewrites it into the two field formats.
					// Calendar.MONTH is zero-based, hence the +1. A value whose time part is
					// 09:05:00 becomes the time text "09:05".
					Date date = dateFormat.parse(temp);
					DecimalFormat df2 = new DecimalFormat("00");
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					mYear = calendar.get(Calendar.YEAR);
					mMonth = calendar.get(Calendar.MONTH);
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
					mHour = calendar.get(Calendar.HOUR_OF_DAY);
					mMINUTE = calendar.get(Calendar.MINUTE);
					editText_adsence_date.setText( mYear + "-" + df2.format((mMonth + 1)) + "-" + df2.format(mDay));
					editText_adsence_time.setText(df2.format(mHour) + ":" + df2.format(mMINUTE));
				} catch (ParseException e) {
					DecimalFormat df2 = new DecimalFormat("00");
					Calendar calendar = Calendar.getInstance();
					mYear = calendar.get(Calendar.YEAR);
					mMonth = calendar.get(Calendar.MONTH);
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
					mHour = calendar.get(Calendar.HOUR_OF_DAY);
					mMINUTE = calendar.get(Calendar.MINUTE);
					editText_adsence_date.setText( mYear + "-" + df2.format((mMonth + 1)) + "-" + df2.format(mDay));
					editText_adsence_time.setText(df2.format(mHour) + ":" + df2.format(mMINUTE));
					e.printStackTrace();
				}
				Log.w(TAG, "absenceDate = " + temp);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Date picker that opens on the day currently typed in the date field, and falls back to
	 * today.
	 */
	public static class MyDateDialogFragment extends SherlockDialogFragment {
		DatePickerDialog.OnDateSetListener onDateSetListener;

		/**
		 * Leaves onDateSetListener null; only the one-argument constructor sets it.
		 */
		public MyDateDialogFragment() {
			super();
		}

		public MyDateDialogFragment(DatePickerDialog.OnDateSetListener onDateSetListener) {
			super();
			this.onDateSetListener = onDateSetListener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the host's field directly, so this fragment must be shown by this activity.
			String temp = ((ICT_Teacher_Absence_Edit_Activity) getActivity()).editText_adsence_date.getEditableText().toString();
			int year = 0;
			int month = 0;
			int day = 0;
			Calendar calendar = Calendar.getInstance();
			try {
				// On a parse failure the calendar keeps the current day.
				Date date = ((ICT_Teacher_Absence_Edit_Activity) getActivity()).dateFormatDay.parse(temp);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			// DatePickerDialog takes a zero-based month, the same as Calendar.MONTH, so no
			// adjustment is needed.
			return new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
		}
	}
	/**
	 * Time picker that opens on the time in the time field, and falls back to the current time.
	 */
	public static class MyTimeDialogFragment extends SherlockDialogFragment {
		TimePickerDialog.OnTimeSetListener onTimeSetListener;

		/**
		 * Leaves onTimeSetListener null; only the one-argument constructor sets it.
		 */
		public MyTimeDialogFragment() {
			super();
		}

		public MyTimeDialogFragment(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
			super();
			this.onTimeSetListener = onTimeSetListener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String temp = ((ICT_Teacher_Absence_Edit_Activity) getActivity()).editText_adsence_time.getEditableText().toString();
			int hour = 0;
			int minute = 0;
			Calendar calendar = Calendar.getInstance();
			try {
				// The text is parsed as "HH:mm". On failure the calendar keeps the current time.
				Date date = ((ICT_Teacher_Absence_Edit_Activity) getActivity()).dateFormatTime.parse(temp);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			// true selects the 24-hour view, matching the "HH" pattern of the field.
			return new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute, true);
		}
	}
}
