/*
 * Shows a weekly course timetable as a 17 by 8 grid of TextViews and fills it with course names
 * fetched from a SOAP web service. The grid is built in onCreate, which then sends GET_COURSE_LIST
 * to mHandler. That message starts a worker thread that posts the request and parses the reply
 * with CourseDataListParser. The thread sends the result back as SHOW_COURSE_LIST to fill cells on
 * the UI thread, or as SHOW_DIALOG to show an error alert. mState, read from shared preferences,
 * picks the role sent in the request and the visible menu item. Double taps toggle a zoomed
 * layout, and clicks on the label column switch between period codes and clock times.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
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
import java.util.Arrays;

import tw.com.talnomex.mlearn.model.CourseData;
import tw.com.talnomex.mlearn.utils.Constants;
import tw.com.talnomex.mlearn.xml.parse.CourseDataListParser;

public class Schedule_List_Activity extends SherlockFragmentActivity implements View.OnClickListener {

	// Debugging
	public static final String TAG = "Schedule_List_Activity";
	public static final boolean D_METHOD = false;
	public static final boolean D_STATE = false;
	public static final boolean D = D_STATE | D_METHOD;
	
	// Message type
	public static final int SHOW_DIALOG = 100;
	/**
	 * Message codes for mHandler: GET_COURSE_LIST starts the fetch, SHOW_COURSE_LIST carries the
	 * parsed list in obj, and SHOW_DIALOG carries an error kind in arg1 and the exception in obj.
	 */
	public static final int GET_COURSE_LIST = 1000;
	public static final int SHOW_COURSE_LIST = 1500;
	
	/**
	 * Also used as the generic error code inside SHOW_DIALOG handling, where -2 marks a network
	 * error.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	
	// Layout Views
	TableLayout tableLayout_schedule;
	/**
	 * Row 0 is a header row and rows 1 to 16 follow the order array; column 0 holds row labels and
	 * columns 1 to 7 are weekdays. Each cell is found by the resource name textView_row_column.
	 */
	TextView[][] textViews = new TextView[17][8];
	
	// Configuration settings
	SharedPreferences mSharedPreferences;
	
	// AlertDialog
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;
	
	// GestureDetector
	GestureDetector mGestureDetector;
	ScaleGestureDetector mScaleGestureDetector;
	
	// Course data
	ArrayList<CourseData> mCourseData_list = null;
	
	// Others
	int mState = 0;
	
	public float startTime;
	
	/**
	 * Base cell size in pixels, set in onCreate from the screen size and doubled by zoomSchedule.
	 */
	int mWidth;
	int mHeight;
	
	/**
	 * Period codes: index i labels grid row i + 1, so "A" at index 2 is row 3.
	 */
	public final static String[] order = {"M", "N", "A", "B", "C", "D", "X", "E", "F", "G", "H", "Y", "I", "J", "K", "L"};
	/**
	 * Clock labels parallel to order, e.g. index 2 is "08:00" for period "A".
	 */
	public final static String[] timeOrder = {"06:00", "07:00", "08:00", "09:00", "10:10", "11:10", "12:20", "13:20", "14:20", "15:30", "16:30", "17:30", "18:30", "19:30", "20:30", "21:30"};
	
	/**
	 * mIsTimeOrder is toggled by clicks on column 0 and mIsZoom by double taps.
	 */
	boolean mIsTimeOrder = false;
	boolean mIsZoom = false;

	/**
	 * Created with the activity on the main thread, so every branch here runs on the UI thread
	 * even when the worker thread sends the message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				// Skips the alert if the activity is finishing, since a dialog cannot be shown for
				// a window that is going away.
				if (isFinishing()) {
					break;
				}
				// ConnectException and UnknownHostException map to -2 and the network message;
				// null, any other exception or a non-exception obj gives the generic message.
				int code = MESSAGE_EXCEPTION;
				switch (msg.arg1) {
				case MESSAGE_EXCEPTION:
					if (msg.obj == null) {
						// Unknown exception
						code = MESSAGE_EXCEPTION;
					} else if (msg.obj instanceof Exception) {
						if (msg.obj instanceof ConnectException
								|| msg.obj instanceof UnknownHostException) {
							// Network exception
							code = -2;
						} else {
							// Unknown exception
							code = MESSAGE_EXCEPTION;
						}
					} else {
						// Unknown exception
						code = MESSAGE_EXCEPTION;
					}
					break;
				}
				// The shared builder is reset on each use, so the title, message and button set
				// here replace those of any earlier alert.
				switch (code) {
				case MESSAGE_EXCEPTION:
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
					// The listener is empty, so the button only closes the alert; the builder is
					// not cancelable, so this button is the only way out.
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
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
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				default:
					break;
				}
				break;
				
			case GET_COURSE_LIST:
				(new Thread(new Runnable() {
					public void run() {
						boolean closeConn = false;
						
						HttpURLConnection conn = null;
						
						try {
							URL url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							conn = (HttpURLConnection)url.openConnection();
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);
							conn.setRequestProperty("SOAPAction", "http://mService.elearn.example/GetHelpClassList");
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetCourseList xmlns=\"http://mService.elearn.example/\">");
							// htmlEncode escapes characters such as < and & so stored values
							// cannot break the XML; missing preferences become empty elements.
							xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
							xml.append("<accountId>" + TextUtils.htmlEncode(mSharedPreferences.getString("accountId", "")) + "</accountId>");
							// mState 0 sends tea, 1 sends ta, and any other value sends stu.
							if (mState == 0) {
								xml.append("<role>tea</role>");
							} else if (mState == 1) {
								xml.append("<role>ta</role>");
							} else {
								xml.append("<role>stu</role>");
							}
							xml.append("</GetCourseList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							
							OutputStream out = conn.getOutputStream();
							// The writer uses the platform default charset.
							Writer wout = new OutputStreamWriter(out);
							
							try {
								wout.write(xml.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// Closing the writer finishes the request body before getInputStream
							// reads the response.
							wout.flush();
							wout.close();
							
							InputStream input = conn.getInputStream();
							// Parsing happens here on the worker thread, so only the finished list
							// is handed to the UI thread.
							mCourseData_list = CourseDataListParser.parse(input);
							
							Message message = mHandler.obtainMessage(SHOW_COURSE_LIST, mCourseData_list);
							mHandler.sendMessage(message);
							
						} catch (Exception e) {
							// Any failure, including parse errors and HTTP errors raised by
							// getInputStream, is reported through SHOW_DIALOG with the exception
							// attached.
							Log.e(TAG, e.toString());
							
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						} finally {
							if (closeConn) {
								conn.disconnect();
							}
						}
					}
				})).start();
				break;

			case SHOW_COURSE_LIST:
				// Each course's name goes into the cells of its time: a day digit (column) then period codes (rows)
				for (CourseData courseData : (ArrayList<CourseData>) msg.obj) {
					int day = 0;
					// A null time counts as empty. For "1AB3C", '1' sets day 1, then 'A' (index 2)
					// fills row 3 and 'B' fills row 4 of column 1, then '3' switches to day 3 and
					// 'C' fills row 5 of column 3. Codes before any digit, or after a digit of 0,
					// 8 or 9, are skipped. A later course in the same cell overwrites an earlier
					// one.
					for (char c : (courseData.time == null ? "" : courseData.time).toCharArray()) {
						int period = Arrays.asList(order).indexOf(String.valueOf(c));
						if (Character.isDigit(c)) {
							day = c - '0';
						} else if (period >= 0 && day >= 1 && day <= 7) {
							textViews[period + 1][day].setText(courseData.courseName);
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_list);
		
		// The same preferences file supplies loginTicket, accountId and scheduleState.
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		mAlertDialogBuilder.setCancelable(false);
		
		// Set up actionbar
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_schedule));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Initialize GestureDetector
		mGestureDetector = new GestureDetector(new DefaultGestureDetector());
		// Pinches on the table go to the scale detector, while cell touches and touches on the
		// activity itself go to the gesture detector.
		mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
		
		// Set up views
		tableLayout_schedule = (TableLayout) findViewById(R.id.tableLayout_schedule);
		tableLayout_schedule.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mScaleGestureDetector.onTouchEvent(event);
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = getResources().getDisplayMetrics().density;
		
		// For example, a 1080 by 1920 screen gives cells 135 wide and 120 high.
		mHeight = screenHeight / 16;
		mWidth = screenWidth / 8;
		
		String cellIdName;
		int resID;
		for (int i = 0; i < 17; ++i) {
			for (int j = 0; j < 8; ++j) {
				cellIdName = "textView_" + i + "_" + j;
				// Looks up the ID of textView_i_j in the given package; findViewById then returns
				// that cell.
				resID = getResources().getIdentifier(cellIdName, "id", "tw.com.talnomex.inctu");
				textViews[i][j] = (TextView) findViewById(resID);
				textViews[i][j].setOnClickListener(this);
				// Each cell forwards its touches to the gesture detector, so a double tap on any
				// cell toggles zoom.
				textViews[i][j].setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return mGestureDetector.onTouchEvent(event);
					}
				});
				textViews[i][j].setWidth(mWidth);
				textViews[i][j].setHeight(mHeight);
				textViews[i][j].setTextSize(10);
			}
		}
		
		// Row 0 keeps its layout text; only rows 1 to 16 get period codes.
		for (int i = 1; i < 17; ++i) {
			textViews[i][0].setText(order[i - 1]);
		}
		
		// Read before GET_COURSE_LIST is sent, so the request uses the stored role; the default is
		// 0.
		mState = mSharedPreferences.getInt("scheduleState", 0);
		
		// Get course list
		mHandler.sendEmptyMessage(GET_COURSE_LIST);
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
	public void onClick(View v) {
		// Only cells in column 0, including the corner cell 0_0, react to clicks by flipping the
		// row labels.
		switch(v.getId()) {
		default:
			break;
			
		case R.id.textView_0_0:
		case R.id.textView_1_0:
		case R.id.textView_2_0:
		case R.id.textView_3_0:
		case R.id.textView_4_0:
		case R.id.textView_5_0:
		case R.id.textView_6_0:
		case R.id.textView_7_0:
		case R.id.textView_8_0:
		case R.id.textView_9_0:
		case R.id.textView_10_0:
		case R.id.textView_11_0:
		case R.id.textView_12_0:
		case R.id.textView_13_0:
		case R.id.textView_14_0:
		case R.id.textView_15_0:
		case R.id.textView_16_0:
			mIsTimeOrder = !mIsTimeOrder;
			switchOrder();
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles touches that land outside the cells, so a double tap there also toggles zoom.
		return mGestureDetector.onTouchEvent(event);
	}
	
	class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			mIsZoom = !mIsZoom;
			zoomSchedule();
			return true;
		}
	}
	
	class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			detector.getScaleFactor();
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector keep tracking the pinch.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			detector.getScaleFactor();
		}
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.schedule_list_action_provider, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the item matching mState is visible; for any other value the items keep the
		// visibility they were inflated with.
		switch (mState) {
		case 0:
			menu.findItem(R.id.menu_item_schedule_teacher).setVisible(true);
			menu.findItem(R.id.menu_item_schedule_assistant).setVisible(false);
			menu.findItem(R.id.menu_item_schedule_student).setVisible(false);
			break;
			
		case 1:
			menu.findItem(R.id.menu_item_schedule_teacher).setVisible(false);
			menu.findItem(R.id.menu_item_schedule_assistant).setVisible(true);
			menu.findItem(R.id.menu_item_schedule_student).setVisible(false);
			break;

		case 2:
			menu.findItem(R.id.menu_item_schedule_teacher).setVisible(false);
			menu.findItem(R.id.menu_item_schedule_assistant).setVisible(false);
			menu.findItem(R.id.menu_item_schedule_student).setVisible(true);
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		default:
            // Any item other than home opens the menu dialog. An existing fragment tagged "dialog"
            // is removed first so only one is shown, and the back stack entry lets Back close it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            Schedule_Menu_Fragment_Dialog_1 dialogFragment = new Schedule_Menu_Fragment_Dialog_1();
            dialogFragment.show(ft, "dialog");
            break;
		}
		return true;
	}
	
	/**
	 * Resizes all 136 cells at once: zoomed cells are twice the base size with text 15, e.g. 270
	 * by 240 for 135 by 120 base cells, otherwise base size with text 10.
	 */
	public void zoomSchedule() {
		for (int i = 0; i < 17; ++i) {
			for (int j = 0; j < 8; ++j) {
				if (mIsZoom) {
					textViews[i][j].setWidth(mWidth * 2);
					textViews[i][j].setHeight(mHeight * 2);
					textViews[i][j].setTextSize(15);
				} else {
					textViews[i][j].setWidth(mWidth);
					textViews[i][j].setHeight(mHeight);
					textViews[i][j].setTextSize(10);
				}
			}
		}
	}
	
	/**
	 * Rewrites only column 0, rows 1 to 16, e.g. row 3 shows "08:00" in time order and "A"
	 * otherwise; course cells are unchanged.
	 */
	public void switchOrder() {
		if (mIsTimeOrder) {
			for (int i = 1; i < 17; ++i) {
				textViews[i][0].setText(timeOrder[i - 1]);
			}
		} else {
			for (int i = 1; i < 17; ++i) {
				textViews[i][0].setText(order[i - 1]);
			}
		}
	}
}
