/*
 * Loads the system news list from a SOAP web service, shows each item's title in a ListView and
 * opens the detail screen on tap. All UI work runs through mHandler on the main thread: onCreate
 * sends GET_SYSTEM_NEWS_3, which shows the progress bar and starts a worker thread that posts a
 * SOAP 1.2 request and parses the reply. The worker answers with SHOW_SYSTEM_NEWS_3, carrying the
 * parsed list that fills the list view, or with SHOW_DIALOG, carrying the exception that picks an
 * alert message. The parsed list is also kept in mSystemNewsData_list, which onItemClick indexes
 * by row position.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.SystemNewsDataAdapter;
import tw.com.talnomex.mlearn.model.SystemNewsData;
import tw.com.talnomex.mlearn.utils.Constants;
import tw.com.talnomex.mlearn.xml.parse.SystemNewsDataListParser;

/**
 * 消息列表 Activity：呈現系統消息標題
 */
public class ICT_News_List_Activity extends SherlockActivity implements AdapterView.OnItemClickListener {
    // debug
    public static final boolean D = false;
    public static final String TAG = "ICT_News_List_Activity";
    public static final boolean D_STATE = false;
    public static final boolean D_METHOD = false;
    public float startTime;

    SharedPreferences mSharedPreferences;

    AlertDialog.Builder mAlertDialogBuilder;
    AlertDialog mAlertDialog;

    // layout
    ListView listView;
    ProgressBar progressBar_list;
    TextView textView_empty;

    // handler
    public static final int MESSAGE_EXCEPTION = -1;
    public static final int SHOW_DIALOG = 100;
    public static final int GET_SYSTEM_NEWS_3 = 1000;
    public static final int SHOW_SYSTEM_NEWS_3 = 1500;

    // data
    ArrayList<SystemNewsData> mSystemNewsData_list = null;

    /**
     * The handler is created as a field with no Looper argument, so it binds to the thread that
     * constructs the activity, the main thread. Every case below runs there, where views and
     * dialogs may be touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_DIALOG:
                // The dialog is skipped when the activity is already finishing, so that no alert
                // is shown over a closing screen.
                if (!isFinishing()) {
                    int exception_code = MESSAGE_EXCEPTION;
                    Object object = msg.obj;

                    // arg1 tells what kind of payload obj holds; the worker thread only sends
                    // MESSAGE_EXCEPTION here.
                    switch (msg.arg1) {
                    case MESSAGE_EXCEPTION:
                        if ((object == null) || !(object instanceof Exception)) {
                            exception_code = MESSAGE_EXCEPTION; // 例外
                            break;
                        }

                        // A refused connection or a failed host lookup counts as a network problem
                        // (-2). Any other exception, for example a SocketTimeoutException from the
                        // read timeout, keeps the generic code and message.
                        if (object instanceof ConnectException || object instanceof UnknownHostException) {
                            exception_code = -2; // 網路問題
                            break;
                        }
                        break;
                    default:
                        break;
                    }

                    // show dialog
                    switch (exception_code) {
                    case -2: // 網路問題
                        mAlertDialogBuilder.setTitle(getResources().getString(
                                R.string.alert_dialog_exception_title));
                        mAlertDialogBuilder.setMessage(getResources().getString(
                                R.string.alert_dialog_network_exception_message));
                        // The builder is non-cancelable, so this button is the only way to dismiss
                        // the alert; its empty listener means pressing it just closes the dialog.
                        mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        // The shared builder is reconfigured on each use and create() builds a new
                        // dialog; mAlertDialog keeps only the latest one.
                        mAlertDialog = mAlertDialogBuilder.create();
                        mAlertDialog.show();
                        break;
                    case MESSAGE_EXCEPTION:
                        mAlertDialogBuilder.setTitle(getResources().getString(
                                R.string.alert_dialog_exception_title));
                        mAlertDialogBuilder.setMessage(getResources().getString(
                                R.string.alert_dialog_exception_message));
                        mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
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
                }
                break;
            case GET_SYSTEM_NEWS_3:
                // The progress bar is shown before the request starts and is hidden again in
                // SHOW_SYSTEM_NEWS_3.
                progressBar_list.setVisibility(View.VISIBLE);

                // The HTTP exchange runs on a new thread so the blocking network I/O stays off the
                // main thread; results come back only as mHandler messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        URL url = null;
                        URLConnection urlConnection = null;
                        HttpURLConnection httpURLConnection = null;
                        StringBuilder stringBuilder = null;
                        OutputStream os = null;
                        Writer writer = null;
                        InputStream is = null;

                        try {
                            // url
                            url = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");

                            // httpURLConnection
                            urlConnection = url.openConnection();
                            httpURLConnection = (HttpURLConnection) urlConnection;

                            // header
                            httpURLConnection.setDoOutput(true);
                            httpURLConnection.setDoInput(true);
                            httpURLConnection.setConnectTimeout(Constants.CONNECT_TIME_OUT); // 3分鐘 (單位：毫秒)
                            httpURLConnection.setReadTimeout(Constants.READ_TIME_OUT); // 3分鐘 (單位：毫秒)
                            httpURLConnection.setRequestProperty("SOAPAction",
                                    "http://mservice.elearn.example/GetHelpClassList");
                            httpURLConnection.setRequestMethod("POST");
                            // application/soap+xml is the SOAP 1.2 content type, matching the
                            // soap12 envelope built below.
                            httpURLConnection.setRequestProperty("Content-type",
                                    "application/soap+xml; charset=utf-8");

                            // body
                            stringBuilder = new StringBuilder();
                            stringBuilder
                                    .append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
                            stringBuilder.append("<soap12:Body>");
                            // The body calls GetSystemNewsList2 with topCount 99 as its only
                            // argument.
                            stringBuilder.append("<GetSystemNewsList2 xmlns=\"http://mservice.elearn.example/\">");
                            stringBuilder.append("<topCount>99</topCount>");
                            stringBuilder.append("</GetSystemNewsList2>");
                            stringBuilder.append("</soap12:Body>");
                            stringBuilder.append("</soap12:Envelope>");

                            // The body must be written and the writer closed before
                            // getInputStream(), which completes the request and reads the reply.
                            // An HTTP error status makes getInputStream throw, and that lands in
                            // the catch below.
                            os = httpURLConnection.getOutputStream();
                            writer = new OutputStreamWriter(os);
                            // A failed write is only printed here: flush, close and the read still
                            // run, and any failure they raise goes to the outer catch.
                            try {
                                writer.write(stringBuilder.toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            writer.flush();
                            writer.close();

                            // get
                            is = httpURLConnection.getInputStream();

                            // parse InputStream
                            mSystemNewsData_list = SystemNewsDataListParser.parse(is);

                            Message msg = mHandler.obtainMessage(SHOW_SYSTEM_NEWS_3, mSystemNewsData_list);
                            mHandler.sendMessage(msg);

                        } catch (Exception e) {
                            Log.e(TAG, e.toString());

                            Message msg = mHandler.obtainMessage(SHOW_DIALOG);
                            msg.arg1 = MESSAGE_EXCEPTION;
                            msg.obj = e;
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
                break;
            case SHOW_SYSTEM_NEWS_3:
                // msg.obj is an untyped Object, so the list needs an unchecked cast back to its
                // element type.
                @SuppressWarnings("unchecked")
                ArrayList<SystemNewsData> systemNewsData_list = (ArrayList<SystemNewsData>) msg.obj;
                SystemNewsDataAdapter systemNewsDataAdapter = new SystemNewsDataAdapter(ICT_News_List_Activity.this,
                        R.layout.simple_list_item_1_padding_20, systemNewsData_list);

                listView.setAdapter(systemNewsDataAdapter);
                // When the adapter has no items, the list view shows textView_empty in its place.
                listView.setEmptyView(textView_empty);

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
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ict_news_list);

        mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

        mAlertDialogBuilder = new AlertDialog.Builder(this);
        mAlertDialogBuilder.setCancelable(false);

        // for ActionBar
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize layout
        listView = (ListView) findViewById(R.id.listView_news);
        listView.setOnItemClickListener(this);
        progressBar_list = (ProgressBar) findViewById(R.id.progressBar_list);
        progressBar_list.getIndeterminateDrawable().setColorFilter(0xFF59AF20, PorterDuff.Mode.MULTIPLY);
        textView_empty = (TextView) findViewById(R.id.textView_empty);

        // This starts the load: the message is queued and handled on the main looper after
        // onCreate returns.
        mHandler.sendEmptyMessage(GET_SYSTEM_NEWS_3);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case android.R.id.home:
            // The home (up) button closes this screen, returning to the activity below it.
            this.finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions line up with mSystemNewsData_list because the adapter was built from the
        // same list. Rows exist only after SHOW_SYSTEM_NEWS_3, which is sent after the field is
        // assigned.
        SystemNewsData mSystemNewsData = mSystemNewsData_list.get(position);
        if (mSystemNewsData != null) {
            // The detail screen reads these two extras by the same key names.
            Intent intent = new Intent(ICT_News_List_Activity.this, ICT_News_Detail_Activity.class);
            intent.putExtra("caption", mSystemNewsData.caption);
            intent.putExtra("content", mSystemNewsData.content);
            startActivity(intent);
        }
    }
}
