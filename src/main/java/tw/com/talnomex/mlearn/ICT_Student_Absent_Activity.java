/*
 * Shows a student's absence description and own absence record for a course by calling two SOAP
 * 1.2 operations on a web service. onCreate queues two messages on mHandler, and each GET message
 * starts a background thread. That thread builds a SOAP envelope from values kept in shared
 * preferences, POSTs it, parses the reply and posts a SHOW message back to the handler. The
 * handler then fills the TextViews on the main thread. An exception in either thread is posted as
 * SHOW_DIALOG, which picks a network-error or general-error alert. The two requests run
 * independently, so their results and errors can arrive in either order.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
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
import java.net.URLConnection;
import java.net.UnknownHostException;

import tw.com.talnomex.mlearn.model.GetAbsenceDescrResponse;
import tw.com.talnomex.mlearn.model.GetAbsenceStuRecordResult;
import tw.com.talnomex.mlearn.xml.parse.GetAbsenceDescrResponseParser;
import tw.com.talnomex.mlearn.xml.parse.GetAbsenceStuRecordResultParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Activity whose work is driven entirely through mHandler messages; the lifecycle callbacks below
 * only log.
 */
public class ICT_Student_Absent_Activity extends SherlockFragmentActivity { 

    public static final String TAG = "ICT_Student_Absent_Activity";
    public static final boolean D = true;
    /**
     * Both flags are ANDed with D, so setting D to false turns off every log guard written as D &&
     * D_METHOD.
     */
    public static final boolean D_STATE = D && true;
    public static final boolean D_METHOD = D && true;

    // Message types handled by mHandler
    public static final int MESSAGE_EXCEPTION = -1;
    /**
     * SHOW_DIALOG carries arg1 = MESSAGE_EXCEPTION and the caught exception in obj; the GET codes
     * start a request, and the SHOW codes carry the parsed reply in obj.
     */
    public static final int SHOW_DIALOG = 100;
    public static final int GET_ABSENCE_DESCR = 1000;
    public static final int SHOW_ABSENCE_DESCR = 1500;
    public static final int GET_ABSENCE_STU_RECORD = 2000;
    public static final int SHOW_ABSENCE_STU_RECORD = 2500;

    // Layout
    TextView textView_absence_descr;
    /**
     * Bound in onCreate and written only from mHandler, which runs on the main thread.
     */
    TextView textView_record_count_value;
    TextView textView_record_date_value;
    TextView textView_record_score_value;

    // Config File
    SharedPreferences mSharedPreferences;
    // Dialog
    AlertDialog.Builder mAlertDialogBuilder;
    /**
     * The builder is shared by both error kinds, so each dialog overwrites the previous title,
     * message and button before create(); this field keeps the most recently shown dialog.
     */
    AlertDialog mAlertDialog;

    // Time
    public float startTime;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D && D_METHOD)
            Log.w(TAG, "onCreate");

        // Keeps the display on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_ict_student_absent);

        // The request bodies read loginTicket, courseId and accountId from this private
        // preferences file; a missing key becomes an empty string.
        mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

        mAlertDialogBuilder = new AlertDialog.Builder(this);
        // Error dialogs cannot be dismissed with Back or an outside touch, only with their button.
        mAlertDialogBuilder.setCancelable(false);

        Drawable drawable = getResources().getDrawable(R.drawable.header_ict);

        getSupportActionBar().setBackgroundDrawable(drawable);
        // The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setHomeButtonEnabled(true); 
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The views must be bound here because the queued messages below may write to them.
        textView_absence_descr=(TextView)findViewById(R.id.textView_absence_descr);
        textView_record_count_value=(TextView)findViewById(R.id.textView_record_count_value);
        textView_record_date_value=(TextView)findViewById(R.id.textView_record_date_value);
        textView_record_score_value=(TextView)findViewById(R.id.textView_record_score_value);

        // Both messages are only queued on the main looper and run after onCreate returns; each
        // case starts its own thread, so the two requests overlap rather than run in sequence.
        mHandler.sendEmptyMessage(GET_ABSENCE_DESCR);
        mHandler.sendEmptyMessage(GET_ABSENCE_STU_RECORD);

    }

    /**
     * These lifecycle overrides from here to onDestroy only log when D_METHOD is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (D && D_METHOD)
            Log.w(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (D && D_METHOD)
            Log.w(TAG, "onResume");

    }

    @Override
    protected void onPause() {
        if (D && D_METHOD)
            Log.w(TAG, "onPause");

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (D && D_METHOD)
            Log.w(TAG, "onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (D && D_METHOD)
            Log.w(TAG, "onDestroy");

        super.onDestroy();
    }

    // Fetches the absence data in background threads and shows the results
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // GET cases run on the main thread only long enough to start a worker thread; SHOW and
            // SHOW_DIALOG cases touch views and so must stay on this handler.
            switch (msg.what) {
            case SHOW_DIALOG:

                // Skips the alert once the activity is finishing, because the window the dialog
                // would attach to is going away.
                if (!isFinishing()) {
                    int arg1 = msg.arg1;
                    Object obj = msg.obj;

                    // Defaults to the general error, so any arg1 or obj that is not matched below
                    // still yields the general dialog.
                    int errorType = MESSAGE_EXCEPTION;

                    Log.w(TAG, "arg1 = " + arg1);
                    Log.w(TAG, "obj = " + obj);

                    // Example: a refused connection arrives as a ConnectException in obj,
                    // errorType becomes -2, and the dialog shows the network exception message; a
                    // timeout or a parse failure is not one of the two matched types and gets the
                    // general message.
                    switch (arg1) {
                    case MESSAGE_EXCEPTION:
                        if (obj == null) {
                            errorType = MESSAGE_EXCEPTION;
                        } else if (obj instanceof Exception) {

                            if (obj instanceof ConnectException) {
                                errorType = -2;
                            } else if (obj instanceof UnknownHostException) {
                                errorType = -2;
                            } else {
                                errorType = MESSAGE_EXCEPTION;
                            }
                        } else {
                            errorType = MESSAGE_EXCEPTION;
                        }
                        break;
                    }

                    switch (errorType) {
                    /** 一般異常 */
                    case MESSAGE_EXCEPTION:
                        mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
                        mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
                        // The listener is empty; clicking a positive button already dismisses an
                        // AlertDialog.
                        mAlertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        // A new dialog is created on each failure, so if both requests fail, two
                        // alerts are shown one over the other.
                        mAlertDialog = mAlertDialogBuilder.create();
                        mAlertDialog.show();
                        break;
                        /** 網路異常 */
                    case -2:
                        mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
                        mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
                        mAlertDialogBuilder.setPositiveButton("確定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        mAlertDialog = mAlertDialogBuilder.create();
                        mAlertDialog.show();
                        break;
                    }

                }
                break;
            // The request runs on a new thread because network I/O on the main thread is rejected
            // on newer Android versions.
            case GET_ABSENCE_DESCR:
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        if (D && D_METHOD)
                            Log.w(TAG, "GET_ABSENCE_DESCR");

                        boolean needToClose = false;
                        HttpURLConnection conn = null;
                        try {

                            // Both operations post to this same endpoint; the SOAPAction header
                            // below selects the operation.
                            URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");  
                            // Open a connection to that URL. 
                            if(D&&D_METHOD)    Log.w(TAG,"HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");  
                            if(D&&D_METHOD)    Log.w(TAG,"GET_ABSENCE_DESCR_URL = http://mservice.campus.example/GetAbsenceDescr"); 
 
                            URLConnection uc = u.openConnection();
                            HttpURLConnection connection = (HttpURLConnection) uc;

                            // setDoOutput(true) is required before getOutputStream() can be used
                            // to send the POST body.
                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            // Both timeouts are in milliseconds; when one expires, the timeout
                            // exception reaches the catch below and the general dialog is shown.
                            connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);// millis
                            connection.setReadTimeout(Constants.READ_TIME_OUT);// millis
                            connection.setRequestProperty("SOAPAction","http://mservice.campus.example/GetAbsenceDescr");
                            connection.setRequestMethod("POST");
                            // application/soap+xml is the SOAP 1.2 content type, matching the
                            // soap12 envelope namespace used below.
                            connection.setRequestProperty("Content-type","application/soap+xml; charset=utf-8");

                            StringBuilder xml = new StringBuilder();
                            xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
                            xml.append("<soap12:Body>");
                            xml.append("<GetAbsenceDescr xmlns=\"http://mservice.campus.example/\">");
                            // htmlEncode escapes &, <, >, and quotes, so a ticket such as a&b is
                            // sent as a&amp;b and cannot break the XML; an unset key sends an
                            // empty element.
                            xml.append("<loginTicket>"+ TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", ""))+ "</loginTicket>"); 
                            xml.append("<courseId>"+ TextUtils.htmlEncode(mSharedPreferences.getString("courseId", ""))+ "</courseId>"); 
                            xml.append("</GetAbsenceDescr>");  
                            xml.append("</soap12:Body>");
                            xml.append("</soap12:Envelope>");

                            // Getting the output stream opens the connection, so any connect or
                            // DNS failure surfaces here as the exceptions that SHOW_DIALOG maps to
                            // the network message.
                            OutputStream out = connection.getOutputStream();
                            // No charset is given, so the platform default is used, which is UTF-8
                            // on Android and matches the charset in the Content-type header.
                            Writer wout = new OutputStreamWriter(out);
                            // Only a failure of write itself is swallowed here; a failure in flush
                            // or close still reaches the outer catch.
                            try {
                                wout.write(xml.toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            wout.flush();
                            wout.close();
                            // Reading the response completes the exchange; an HTTP error status
                            // makes getInputStream throw an IOException, which goes to the general
                            // dialog.
                            InputStream in = connection.getInputStream();

                            // The parser consumes the response stream and returns the model that
                            // SHOW_ABSENCE_DESCR reads.
                            GetAbsenceDescrResponse getAbsenceDescrResponse = GetAbsenceDescrResponseParser.parse(in);

                            Message message = null;
                            // Passing the result as msg.obj hands it to the main thread, where the
                            // TextView can be updated.
                            message = mHandler.obtainMessage(SHOW_ABSENCE_DESCR, getAbsenceDescrResponse);
                            mHandler.sendMessage(message);

                            needToClose = false;
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            Message message = null;
                            // arg1 and obj are set after obtaining the message so SHOW_DIALOG can
                            // classify the exception by its type.
                            message = mHandler.obtainMessage(SHOW_DIALOG); 
                            message.arg1 = MESSAGE_EXCEPTION;
                            message.obj = e;
                            mHandler.sendMessage(message);
                        } finally {
                            if (needToClose) {
                                conn.disconnect();
                            }
                        }
                    }
                }).start();
                break;
            case SHOW_ABSENCE_DESCR:
                GetAbsenceDescrResponse getAbsenceDescrResponse = (GetAbsenceDescrResponse)msg.obj;
               
                // A null description clears the view; otherwise the text is rendered as HTML, so
                // markup in the reply is displayed styled rather than shown as tags.
                if(getAbsenceDescrResponse.getAbsenceDescrResult==null){
                    textView_absence_descr.setText("");
                }else{
                    textView_absence_descr.setText(Html.fromHtml(getAbsenceDescrResponse.getAbsenceDescrResult));
                }
                break;
            // Same request pattern as GET_ABSENCE_DESCR, but for this student's own record, with
            // the account id sent as an extra field.
            case GET_ABSENCE_STU_RECORD:
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        if (D && D_METHOD)
                            Log.w(TAG, "GET_ABSENCE_DESCR");

                        boolean needToClose = false;
                        HttpURLConnection conn = null;
                        try {

                            URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");  
                            // Open a connection to that URL. 
                            if(D&&D_METHOD)    Log.w(TAG,"HOST = http://203.0.113.10/Easy_E3P/mService/Service.asmx");  
                            if(D&&D_METHOD)    Log.w(TAG,"GET_ABSENCE_STU_RECORD_URL = http://mservice.campus.example/GetAbsenceStuRecord"); 
 
                            URLConnection uc = u.openConnection();
                            HttpURLConnection connection = (HttpURLConnection) uc;

                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);// millis
                            connection.setReadTimeout(Constants.READ_TIME_OUT);// millis
                            // The SOAPAction value must name this operation, since the endpoint
                            // URL is shared with the description request.
                            connection.setRequestProperty("SOAPAction","http://mservice.campus.example/GetAbsenceStuRecord");
                            connection.setRequestMethod("POST");
                            connection.setRequestProperty("Content-type","application/soap+xml; charset=utf-8");

                            StringBuilder xml = new StringBuilder();
                            xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
                            xml.append("<soap12:Body>");
                            xml.append("<GetAbsenceStuRecord  xmlns=\"http://mservice.campus.example/\">");
                            xml.append("<loginTicket>"+ TextUtils.htmlEncode(mSharedPreferences.getString("loginTicket", ""))+ "</loginTicket>"); 
                            xml.append("<courseId>"+ TextUtils.htmlEncode(mSharedPreferences.getString("courseId", ""))+ "</courseId>"); 
                            // StudentId is taken from the accountId preference.
                            xml.append("<StudentId>"+ TextUtils.htmlEncode(mSharedPreferences.getString("accountId", ""))+ "</StudentId>"); 
                            xml.append("</GetAbsenceStuRecord >");  
                            xml.append("</soap12:Body>");
                            xml.append("</soap12:Envelope>");

                            OutputStream out = connection.getOutputStream();
                            Writer wout = new OutputStreamWriter(out);
                            try {
                                wout.write(xml.toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            wout.flush();
                            wout.close();
                            InputStream in = connection.getInputStream();

                            // The parsed record supplies the count, date and score shown in
                            // SHOW_ABSENCE_STU_RECORD.
                            GetAbsenceStuRecordResult getAbsenceStuRecordResult = GetAbsenceStuRecordResultParser.parse(in);

                            Message message = null;
                            // Delivered to the main thread, which is the only place these
                            // TextViews are written.
                            message = mHandler.obtainMessage(SHOW_ABSENCE_STU_RECORD, getAbsenceStuRecordResult);
                            mHandler.sendMessage(message);

                            needToClose = false;
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            Message message = null;
                            message = mHandler.obtainMessage(SHOW_DIALOG); 
                            message.arg1 = MESSAGE_EXCEPTION;
                            message.obj = e;
                            mHandler.sendMessage(message);
                        } finally {
                            if (needToClose) {
                                conn.disconnect();
                            }
                        }
                    }
                }).start();
                break;
            // Runs on the main thread once the record request succeeds.
            case SHOW_ABSENCE_STU_RECORD:
                GetAbsenceStuRecordResult getAbsenceStuRecordResult = (GetAbsenceStuRecordResult)msg.obj;
                
                textView_record_count_value.setText(getAbsenceStuRecordResult.recordCount);
                // Only the date is null-checked and rendered as HTML; the count and score are set
                // as they come.
                if(getAbsenceStuRecordResult.recordDate==null){
                    textView_record_date_value.setText("");
                }else{
                    textView_record_date_value.setText(Html.fromHtml(getAbsenceStuRecordResult.recordDate));
                } 
                textView_record_score_value.setText(getAbsenceStuRecordResult.score);
                break;
            }

            // Called after every case, including unmatched message codes.
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
        MenuInflater inflater = getSupportMenuInflater();
        // Inflating this menu adds the item that the R.id.menu_item_ict_menu case below handles.
        inflater.inflate(R.menu.ict_studnet_announce_detail_action_provider,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        if (D && D_METHOD)
            Log.w(TAG, "onOptionsItemSelected = " + item.getItemId() + ","+ item.getTitle());
        // Stays true for the two items handled here; any other item returns whatever the
        // superclass reports.
        boolean success = true;

        FragmentTransaction ft;
        Fragment prev;
        DialogFragment dialogFragment;

        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            // Up/Home simply finishes this screen and returns to the one beneath it on the task
            // stack.
            finish();
            break;
        case R.id.menu_item_ict_menu:
            ft = getSupportFragmentManager().beginTransaction();
            // An existing fragment tagged "dialog" is removed in the same transaction, so repeated
            // taps leave at most one menu dialog showing.
            prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // Adding to the back stack lets Back dismiss the dialog by popping this transaction.
            ft.addToBackStack(null);
            // Create and show the dialog.
            dialogFragment = new ICT_Menu_Fragment_Dialog_3();
            // show() adds the fragment under the "dialog" tag and commits the transaction.
            dialogFragment.show(ft, "dialog");
            break;
        default:
            success = super.onOptionsItemSelected(item);
            break;
        }
        return success;
    }
}
