/*
 * Loads the signed-in student's course list from a SOAP web service, shows it in a list, and opens
 * the function list screen when a course is tapped. onCreateView inflates the layout and queues
 * GET_COURSE_LIST on mHandler. That case shows the spinner and starts a worker thread, which POSTs
 * an envelope built from the stored loginTicket and accountId, parses the reply with
 * CourseDataListParser, and posts back either SHOW_COURSE_LIST with the list or SHOW_DIALOG with
 * the exception. SHOW_COURSE_LIST binds the list to a CourseDataAdapter, and SHOW_DIALOG picks a
 * network-error or general-error alert. A row tap saves the course id, course name and a student
 * role to the same preferences before starting ICT_Function_List_Activity.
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
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.CourseDataAdapter;
import tw.com.talnomex.mlearn.model.CourseData;
import tw.com.talnomex.mlearn.xml.parse.CourseDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Acts as its own row-click listener, so onItemClick receives taps from listView.
 */
public class ICT_Course_List_Fragment_Student extends SherlockFragment implements AdapterView.OnItemClickListener
{
    /**
     * Log tag used when the worker thread reports a failed request.
     */
    public static final String TAG = "ICT_CourseList_Fragment_Student";

    public static final boolean D = false;
    public static final boolean D_METHOD = false;
    public static final boolean D_STATE = false;

    /**
     * Value put in arg1 of SHOW_DIALOG messages for any request failure. MESSAGE_EXCEPTION + -1,
     * which is -2, is derived from it to mark failures that look like network problems.
     */
    public static final int MESSAGE_EXCEPTION = -1;

    // 顯示對話框
    public static final int SHOW_DIALOG = 100;
    // 取得課程列表
    public static final int GET_COURSE_LIST = 1000;
    // 顯示課程列表
    public static final int SHOW_COURSE_LIST = 1500;

    public float startTime;

    /**
     * The view fields are set in onCreateView and stay null before it runs. The handler cases that
     * touch them depend on that order.
     */
    ListView listView;
    ProgressBar progressBar_list;
    LinearLayout linearLayout_empty;
    
    /**
     * One builder serves both alert kinds. Each use resets the title, message and button before
     * create(), so earlier text never leaks into a later dialog.
     */
    AlertDialog.Builder mAlertDialogBuilder;
    AlertDialog mAlertDialog;

    /**
     * Written by the worker thread and also passed in the SHOW_COURSE_LIST message. The UI reads
     * the list from the message, not from this field.
     */
    ArrayList<CourseData> mCourseData_list = null;

    /**
     * Holds both the login values the request reads and the course values a row tap writes.
     */
    SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onCreate runs after attachment. The same private
        // file name is used for both reading and writing in this fragment.
        mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);
        
        mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        // A non-cancelable dialog can't be closed with Back or an outside touch, so the OK button
        // is the only way to dismiss it.
        mAlertDialogBuilder.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_ict_course_list_student, container, false);

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        progressBar_list = (ProgressBar) v.findViewById(R.id.progressBar_list);
        // Tints the spinner by multiplying its indeterminate drawable with a fixed ARGB colour.
        progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, android.graphics.PorterDuff.Mode.MULTIPLY);
        linearLayout_empty = (LinearLayout) v.findViewById(R.id.linearLayout_empty);
        
        // The fetch is queued rather than run inline, so it starts after onCreateView returns.
        // Each time the view is recreated, the list is requested again.
        mHandler.sendEmptyMessage(GET_COURSE_LIST);
        
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Drops queued fetch and display messages while paused. A worker thread that has already
        // started keeps running and can still post its result, and queued SHOW_DIALOG messages are
        // left in place.
        mHandler.removeMessages(GET_COURSE_LIST);
        mHandler.removeMessages(SHOW_COURSE_LIST);
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    /**
     * Created without a Looper argument, this Handler delivers messages on the thread that built
     * the fragment. The worker thread therefore hands results back here instead of touching views
     * itself.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Discards any message that arrives after the fragment is detached, since
            // getActivity() and getResources() need an attached activity.
            if (getActivity() == null)
            {
                return;
            }
            switch (msg.what)
            {
                case SHOW_DIALOG:
                {
                    // No dialog is shown while the activity is finishing, because showing one then
                    // would have no live window to attach to.
                    if (getActivity().isFinishing() == false)
                    {
                        // First pass reclassifies the failure. For example, an
                        // UnknownHostException arrives with arg1 -1 and leaves with arg1 -2, so it
                        // gets the network message. A read timeout is neither ConnectException nor
                        // UnknownHostException, so it stays at -1 and gets the general message.
                        switch (msg.arg1)
                        {
                            case MESSAGE_EXCEPTION:
                            {
                                // A message with no exception object keeps arg1 at -1.
                                if (msg.obj == null)
                                {

                                }
                                else if (msg.obj instanceof Exception)
                                {
                                    if ((msg.obj instanceof ConnectException) || (msg.obj instanceof UnknownHostException))
                                    {
                                        msg.arg1 = MESSAGE_EXCEPTION + -1;
                                    }
                                }
                            }
                            break;
                        }

                        // Second pass chooses the dialog text from the possibly rewritten arg1.
                        switch (msg.arg1)
                        {
                            case MESSAGE_EXCEPTION + -1:
                            {
                                mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
                                mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
                                // The listener body is empty because an AlertDialog button
                                // dismisses the dialog by itself after the callback.
                                mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {

                                    }
                                });
                                // mAlertDialog always refers to the most recently shown dialog,
                                // and each new alert replaces the reference.
                                mAlertDialog = mAlertDialogBuilder.create();
                                mAlertDialog.show();
                            }
                                break;

                            // Any arg1 other than -2, including unexpected values, falls through
                            // to the general exception text.
                            case MESSAGE_EXCEPTION:
                            default:
                            {
                                mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
                                mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
                                mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {

                                    }
                                });
                                mAlertDialog = mAlertDialogBuilder.create();
                                mAlertDialog.show();
                            }
                                break;
                        }
                    }
                }
                    break;

                case GET_COURSE_LIST:
                {
                    // Only the SHOW_COURSE_LIST case hides the spinner again.
                    progressBar_list.setVisibility(View.VISIBLE);

                    // Network I/O runs on a new thread so the handler's thread is not blocked.
                    // Results come back only through mHandler messages.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            boolean isException = false;
                            // Declared outside the try so the finally block can reach it.
                            HttpURLConnection conn = null;

                            try
                            {
                                URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");

                                URLConnection uc = u.openConnection();
                                conn = (HttpURLConnection) uc;

                                // setDoOutput(true) is needed to send a request body.
                                // setRequestMethod is called before any stream is opened, which
                                // HttpURLConnection requires.
                                conn.setDoOutput(true);
                                conn.setDoInput(true);
                                // A connect or read timeout throws inside the try and ends in the
                                // catch below, which reports it through SHOW_DIALOG.
                                conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
                                conn.setReadTimeout(Constants.READ_TIME_OUT);
                                // 指定 SoapAction
                                conn.setRequestProperty("SOAPAction", "http://service.elearn.example/GetHelpClassList");
                                // 指定 POST 模式
                                conn.setRequestMethod("POST");
                                conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");

                                // Builds a SOAP 1.2 envelope to match the application/soap+xml
                                // content type set above.
                                StringBuilder xml = new StringBuilder();
                                xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
                                xml.append("<soap12:Body>");
                                xml.append("<GetCourseList xmlns=\"http://service.elearn.example/\">");
                                // Credentials are read from preferences at request time and
                                // inserted into the element text as they are stored.
                                xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
                                xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
                                // This fragment fixes the role to stu, and that is what scopes the
                                // request to the student's courses.
                                xml.append("<role>stu</role>");
                                xml.append("</GetCourseList>");
                                xml.append("</soap12:Body>");
                                xml.append("</soap12:Envelope>");

                                // 從連線取得輸出資料流，並將指定的字串輸出到此資料流中
                                OutputStream out = conn.getOutputStream();
                                Writer wout = new OutputStreamWriter(out);

                                // A failed write is only printed here. Execution continues to
                                // flush and close, and an exception from either of those goes to
                                // the outer catch.
                                try
                                {
                                    wout.write(xml.toString());
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                                // Closing the writer completes the request body before the
                                // response stream is requested.
                                wout.flush();
                                wout.close();

                                // 從連線取得輸入資料流
                                InputStream in = conn.getInputStream();

                                // The parser consumes the raw response stream, and its list
                                // becomes both the field value and the payload of the message
                                // below.
                                mCourseData_list = CourseDataListParser.parse(in);

                                Message msg = mHandler.obtainMessage(SHOW_COURSE_LIST, mCourseData_list);
                                mHandler.sendMessage(msg);
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, e.toString());

                                Message msg = mHandler.obtainMessage(SHOW_DIALOG);
                                // The exception object travels in obj so the handler can tell
                                // network failures from the rest.
                                msg.arg1 = MESSAGE_EXCEPTION;
                                msg.obj = e;
                                mHandler.sendMessage(msg);
                            }
                            finally
                            {
                                if (isException)
                                {
                                    conn.disconnect();
                                }
                            }
                        }
                    }).start();

                }
                    break;

                case SHOW_COURSE_LIST:
                {
                    // Unchecked cast. The object is the list the worker attached with
                    // obtainMessage(SHOW_COURSE_LIST, list).
                    ArrayList<CourseData> courseData_list = (ArrayList<CourseData>) msg.obj;

                    // The adapter renders each CourseData with the student row layout.
                    CourseDataAdapter courseDataAdapter = new CourseDataAdapter(getActivity(), R.layout.course_data_list_item_student, courseData_list);

                    listView.setAdapter(courseDataAdapter);
                    // The list view switches to linearLayout_empty whenever the adapter reports no
                    // rows.
                    listView.setEmptyView(linearLayout_empty);

                    // INVISIBLE keeps the spinner's layout space, so the surrounding views do not
                    // shift.
                    progressBar_list.setVisibility(View.INVISIBLE);
                }
                    break;

                default:
                    break;
            }

            // The base Handler implementation does nothing, so this call has no effect on the
            // message.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The course id is read from the tag on the teacher-name view, not from its text. The
        // adapter must have set that tag, or getTag().toString() throws.
        TextView textView_teacher_name = (TextView) view.findViewById(R.id.textView_teacher_name);
        TextView textView_course_name = (TextView) view.findViewById(R.id.textView_course_name);

        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("courseId", textView_teacher_name.getTag().toString());
        edit.putString("courseName", textView_course_name.getText().toString());
        edit.putString("userRole", "student");
        // commit() writes synchronously, so the course id, name and role are stored before the
        // next activity starts.
        edit.commit();

        Intent intent = new Intent(getActivity(), ICT_Function_List_Activity.class);
        // No extras are added to the intent. The selected course reaches
        // ICT_Function_List_Activity only through the preferences written above.
        startActivity(intent);
    }
}
