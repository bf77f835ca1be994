/*
 * Fetches the courses in which the stored account acts as teaching assistant from a SOAP web
 * service and lists them. When a row is tapped, it saves that course to shared preferences and
 * opens the course's function list. Work is driven by messages to mHandler on the main thread.
 * onCreateView posts GET_COURSE_LIST, which shows the progress bar and starts a background thread.
 * That thread POSTs a SOAP 1.2 envelope built from the stored loginTicket and accountId, parses
 * the reply with CourseDataListParser, then posts SHOW_COURSE_LIST with the list, or SHOW_DIALOG
 * with the exception if any step fails. SHOW_COURSE_LIST binds the list to a CourseDataAdapter,
 * and SHOW_DIALOG turns the exception into a network alert or a generic one.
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

import tw.com.talnomex.mlearn.adapter.CourseDataAdapter;
import tw.com.talnomex.mlearn.model.CourseData;
import tw.com.talnomex.mlearn.xml.parse.CourseDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

//主功能頁面底下的Fragment之一，顯示助教課程列表
public class ICT_Course_List_Fragment_Assistant extends SherlockFragment implements AdapterView.OnItemClickListener {

	// debugging
	public static final String TAG = "ICT_CourseList_Fragment_Assistant";
	/**
	 * Because D is false, D_STATE and D_METHOD are false at compile time as well.
	 */
	public static final boolean D = false;
	public static final boolean D_STATE = D && true;// 生命週期
	public static final boolean D_METHOD = D && true;// 函數

	// 顯示課程列表的ListView
	ListView listView;

	//進度條
	ProgressBar progressBar_list;

	// 沒有資料讀取時顯示的畫面
	LinearLayout linearLayout_empty;

	// AlertDialog、Builder
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;

	// 儲存課程資料
	ArrayList<CourseData> mCourseData_list = null;

	// 取得課程列表
	public static final int GET_COURSE_LIST = 1000;
	// 顯示課程列表
	public static final int SHOW_COURSE_LIST = 1500;

	// 顯失敗訊息
	public static final int SHOW_DIALOG = 100;
	/**
	 * Put in arg1 of a SHOW_DIALOG message to mark that obj holds an exception; it is also the
	 * default error code, which handleMessage changes to -2 for network failures.
	 */
	public static final int MESSAGE_EXCEPTION = -1;

	//SharedPreferences
	SharedPreferences mSharedPreferences;

	/******************** 執行時間 **********************/
	public float startTime;
	/******************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//SharedPreferences
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

		// AlertDialog
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		mAlertDialogBuilder.setCancelable(false);//須等使用者點了按鈕，才消失

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 連結Fragment的內容
		View v = inflater.inflate(R.layout.fragment_ict_course_list_assistant, container, false);

		//顯示課程列表的ListView
		listView = (ListView) v.findViewById(R.id.listView);
		// The fragment is its own row-click listener, so taps on rows built by CourseDataAdapter
		// arrive in onItemClick.
		listView.setOnItemClickListener(this);

		//進度條
		progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
		// Tints the spinner by multiplying its drawable with opaque green (ARGB 0xFF59AF20).
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);

		//沒有資料讀取時顯示的畫面
		linearLayout_empty = (LinearLayout) v.findViewById(R.id.linearLayout_empty);

		//開始動作
		mHandler.sendEmptyMessage(GET_COURSE_LIST);

		// The fetch message was queued just before this return, so it runs after the view has been
		// attached and its fields have been set; it happens again each time the view is recreated.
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
		// Removing queued messages stops a pending fetch or list display from running while
		// paused; a request already running on its thread is not cancelled and can still post
		// later.
		mHandler.removeMessages(GET_COURSE_LIST);
		mHandler.removeMessages(SHOW_COURSE_LIST);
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

	// listView點選item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//取得點選的課程名稱
		TextView textView_teacher_name = (TextView) view.findViewById(R.id.textView_teacher_name);
		TextView textView_course_name = (TextView) view.findViewById(R.id.textView_course_name);

		// 紀錄使用者選擇的課程
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		// The course id is read from the tag object on the teacher-name view, not from its text,
		// while the course name is the visible text of its view.
		edit.putString("courseId", textView_teacher_name.getTag().toString());
		edit.putString("courseName", textView_course_name.getText().toString());
		// The role saved here is always "assistant", whichever course is picked.
		edit.putString("userRole", "assistant");
		// commit writes synchronously, so the values are stored before the next activity starts
		// and reads them.
		edit.commit();
		//進入到課程底下的功能
		Intent intent = new Intent(getActivity(), ICT_Function_List_Activity.class);
		startActivity(intent);
	}

	/**
	 * Created during field initialization, this handler runs on the main thread; the network
	 * thread posts back to it so that every view change happens there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The network thread can deliver a message after the fragment has left its activity; a
			// null activity means the message is dropped before any view or resource is touched.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case GET_COURSE_LIST:
				//顯示進度條
				progressBar_list.setVisibility(View.VISIBLE);

				// Network I/O runs on its own thread to keep it off the main thread; the parsed
				// list is saved in mCourseData_list and also passed as the message object.
				Thread thread_Thread_Get_Course_List = new Thread(new Runnable() {
					@Override
					public void run() {
						// 取得課程的xml
						try {
							URL myURL = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection ucon = myURL.openConnection();
							HttpURLConnection conn = (HttpURLConnection) ucon;
							conn.setDoOutput(true);
							conn.setDoInput(true);
							// The timeouts from Constants put a limit on connecting and reading,
							// so a server that stops responding ends in the catch block and an
							// error dialog.
							conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							conn.setReadTimeout(Constants.READ_TIME_OUT);

							conn.setRequestProperty("SOAPAction", "http://mService.e3.school.example/GetHelpClassList");
							conn.setRequestMethod("POST");// 是用POST而非GET
							conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");//設定POST的格式，要這樣才是對的

							// 準備request xml的內容
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetCourseList xmlns=\"http://mService.e3.school.example/\">");
							// htmlEncode escapes markup characters in the stored values so they
							// can't break the XML; a missing key produces an empty element.
							xml.append("<loginTicket>" + TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
							xml.append("<accountId>" + TextUtils.htmlEncode(mSharedPreferences.getString("accountId", "")) + "</accountId>");
							xml.append("<role>ta</role>");
							xml.append("</GetCourseList>");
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
							// Closing the writer also closes the connection's output stream, which
							// ends the request body before getInputStream reads the response.
							wout.close();

							//取得檢視結果
							InputStream in = conn.getInputStream();

							//解析課程列表
							mCourseData_list = CourseDataListParser.parse(in);
							Message message_show_course_list = mHandler.obtainMessage(SHOW_COURSE_LIST, mCourseData_list);
							mHandler.sendMessage(message_show_course_list);

						} catch (Exception e) {
							// Any failure ends up here, including connecting, HTTP errors raised
							// by getInputStream, and parsing.
							Log.e(TAG, e.toString());

							//顯示失敗訊息
							Message message_show_dialog = mHandler.obtainMessage(SHOW_DIALOG);
							// arg1 marks the kind of payload, and obj carries the exception itself
							// so that SHOW_DIALOG can tell network failures from other errors.
							message_show_dialog.arg1 = MESSAGE_EXCEPTION;
							message_show_dialog.obj = e;
							mHandler.sendMessage(message_show_dialog);
						}
					}
				});
				thread_Thread_Get_Course_List.start();
				break;
			case SHOW_COURSE_LIST:
				// 課程列表
				ArrayList<CourseData> courseData_list = (ArrayList<CourseData>) msg.obj;

				// 設定課程列表的Adapter
				CourseDataAdapter mCourseDataAdapter = new CourseDataAdapter(getActivity(), R.layout.course_data_list_item_assistant, courseData_list);
				// Each fetch installs a new adapter, replacing the previous one. If the list is
				// empty, setEmptyView shows linearLayout_empty instead, and INVISIBLE keeps the
				// spinner's layout space reserved.
				listView.setAdapter(mCourseDataAdapter);

				//空的時候正常顯示的畫面
				listView.setEmptyView(linearLayout_empty);

				//關閉進度條
				progressBar_list.setVisibility(View.INVISIBLE);
				break;
			case SHOW_DIALOG:
				//離開此Activity時就不需顯示alterDialog
				if (getActivity().isFinishing()) return;
				// 有效error code
				int errorCode = MESSAGE_EXCEPTION;

				// Only a ConnectException or UnknownHostException sets errorCode to -2. A null
				// obj, a non-exception obj or any other exception keeps -1; for example, a read
				// timeout (SocketTimeoutException) gets the generic message.
				switch (msg.arg1) {
				case MESSAGE_EXCEPTION:
					//例外狀況
					Object obj = msg.obj;
					// These breaks exit only the inner switch, so the dialog below is still shown
					// with errorCode -1.
					if (obj == null) break;
					if (!(obj instanceof Exception)) break;
					if (obj instanceof ConnectException || obj instanceof UnknownHostException) {
						// 網路例外
						errorCode = -2;
						break;
					}
				}
				switch (errorCode) {
				case -2:
					//網路例外

					// 設定顯示的訊息
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));

					// 設定確定按鈕
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					// 剎出dialog
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();

					break;
				case MESSAGE_EXCEPTION:
					//顯示失敗訊息

					// 設定顯示的訊息
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));

					// 設定確定按鈕
					mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

					// 剎出dialog
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
