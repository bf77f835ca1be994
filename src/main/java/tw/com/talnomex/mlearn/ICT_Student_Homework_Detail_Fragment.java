/*
 * Shows one student homework assignment: a header with its details and a list of attachment files
 * the user can tap to download. All work is driven by messages to mHandler: each GET_* case starts
 * a worker thread that POSTs a SOAP 1.2 request to HOST, parses the XML reply and posts a SHOW_*
 * or next GET_* message, while SHOW_* cases update views on the handler's thread. Request
 * parameters come from the shared preferences, and attachment entries from every request pile up
 * in one shared list that the final show step binds to the ListView. Any request failure is routed
 * to SHOW_DIALOG, which picks a network or generic error message.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import tw.com.talnomex.mlearn.adapter.AttachFileInfoDataSimpleAdapter;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.model.HomeworkInfo;
import tw.com.talnomex.mlearn.model.SubmitData;
import tw.com.talnomex.mlearn.utils.DownloadTask;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListParser;
import tw.com.talnomex.mlearn.xml.parse.HomeworkInfoParser;
import tw.com.talnomex.mlearn.xml.parse.SubmitDataListParser;

/**
 * Also serves as the ListView's item click listener, so a tapped attachment row can start a
 * download.
 */
public class ICT_Student_Homework_Detail_Fragment extends SherlockFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "ICT_Student_Homework_Detail_Fragment";

	public static final boolean D_STATE = true;
	public static final boolean D_METHOD = true;

	/**
	 * True only when both flags are true; the logging checks below test D_STATE alone.
	 */
	public static final boolean D = D_STATE & D_METHOD;

	// Handler
	public static final int SHOW_DIALOG = 100;

	/**
	 * Used both as the arg1 tag on SHOW_DIALOG messages and as the default error code when
	 * SHOW_DIALOG classifies the failure.
	 */
	public static final int MESSAGE_EXCEPTION = -1;

	/**
	 * Message codes handled by mHandler; GET_* codes start a network request on a new thread and
	 * SHOW_* codes touch views on the handler thread.
	 */
	public static final int GET_HOMEWORK_INFO = 1000;
	public static final int SHOW_HOMEWORK_INFO = 1500;

	public static final int GET_HOMEWORK_INFO_ATTACH_FILE_INFO_DATA_LIST = 1700;
	public static final int SHOW_HOMEWORK_INFO_ATTACH_FILE_INFO_DATA_LIST = 1900;

	public static final int GET_SUBMIT_DATA_LIST = 2000;
	public static final int SHOW_SUBMIT_DATA_LIST = 2500;

	public static final int GET_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST = 3000;
	public static final int SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST = 3500;

	public static final int GET_SUBMIT_ATTACH_FILE_LIST = 4000;

	// Dialog code for connection failures
	private static final int MESSAGE_NETWORK_EXCEPTION = -2;

	// SOAP service endpoint and actions
	private static final String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
	private static final String GET_HOMEWORK_INFO_URL = "http://soap.elearning.example/GetHomeworkInfo";
	private static final String GET_HWK_SUBMIT_LIST_URL = "http://soap.elearning.example/GetHwkSubmitList";
	private static final String GET_ATTACH_FILE_LIST_URL = "http://soap.elearning.example/GetAttachFileList";
	/**
	 * Both timeouts are in milliseconds, so a slow server may hold a worker thread for up to 180
	 * seconds when connecting and again when reading.
	 */
	private static final int CONNECT_TIME_OUT = 180000;
	private static final int READ_TIME_OUT = 180000;

	SharedPreferences mSharedPreferences;

	DownloadTask downloadTask;

	public float startTime;

	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;
	ListView listView;
	View linearLayout_empty;
	/**
	 * Written by worker threads (homework attachments first, then submission attachments) and read
	 * by SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST; it is final so the adapter and the threads
	 * all share this one instance.
	 */
	final ArrayList<AttachFileInfoData> all_attachFileInfoData_list = new ArrayList<AttachFileInfoData>();
	TextView textView_name;
	TextView textView_unit;
	TextView textView_desc;
	TextView textView_date;
	TextView textView_type;
	/**
	 * Set by the GET_HOMEWORK_INFO thread and again from the message in SHOW_HOMEWORK_INFO.
	 */
	HomeworkInfo mHomeworkInfo = null;
	/**
	 * Filled only by the GET_SUBMIT_DATA_LIST thread; elsewhere it is just passed along as a
	 * message object that the show case never reads.
	 */
	ArrayList<SubmitData> mSubmitData_list = null;
	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that creates the
	 * fragment, and every case below runs on that thread except the bodies of the started threads.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has detached are dropped here, before
			// super.handleMessage is reached.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			// Loads the homework details; runs alongside the attachment chain started by the
			// second message sent in onCreateView.
			case GET_HOMEWORK_INFO:
			new Thread(new Runnable() {
			@Override
			public void run() {
			if (D_STATE)
			Log.w(TAG, "GET_HOMEWORK_INFO");
			try {
			URL u = new URL(HOST);
			if (D_STATE) {
			Log.w(TAG, "HOST = " + HOST);
			Log.w(TAG, "GET_HOMEWORK_INFO_URL = " + GET_HOMEWORK_INFO_URL);
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);


			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setRequestProperty("SOAPAction", GET_HOMEWORK_INFO_URL);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
			StringBuilder xml = new StringBuilder();
			xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			xml.append("<soap12:Body>");
			xml.append("<GetHomeworkInfo  xmlns=\"http://soap.elearning.example/\">");
			// A missing preference becomes an empty string, so the request is still sent with an
			// empty element rather than failing locally.
			xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
			xml.append("<accountId>" + mSharedPreferences.getString("accountId", "") + "</accountId>");
			xml.append("<hwkId>" + mSharedPreferences.getString("homeworkId", "") + "</hwkId>");
			xml.append("</GetHomeworkInfo >");
			xml.append("</soap12:Body>");
			xml.append("</soap12:Envelope>");
			OutputStream out = conn.getOutputStream();
			Writer wout = new OutputStreamWriter(out);
			// A failed write is only printed; flush and close still run and any later IOException
			// reaches the outer catch.
			try {
			wout.write(xml.toString());
			} catch (IOException e) {
			e.printStackTrace();
			}
			wout.flush();
			wout.close();
			// Reading the response is what completes the exchange; HttpURLConnection throws here
			// for an error status, which also ends in the error dialog.
			InputStream in = conn.getInputStream();
			mHomeworkInfo = HomeworkInfoParser.parse(in);

			Message message = mHandler.obtainMessage(SHOW_HOMEWORK_INFO, mHomeworkInfo);
			mHandler.sendMessage(message);
			} catch (Exception e) {
			Log.e(TAG, e.toString());
			Message message = mHandler.obtainMessage(SHOW_DIALOG);
			message.arg1 = MESSAGE_EXCEPTION;
			message.obj = e;
			mHandler.sendMessage(message);
			}
			}
			}).start();
			break;
			case SHOW_HOMEWORK_INFO:
			// Takes the parsed info from the message and fills the header views created in
			// onCreateView.
			mHomeworkInfo = (HomeworkInfo) msg.obj;
			textView_name.setText(mHomeworkInfo.displayName);
			textView_unit.setText(mHomeworkInfo.unitName);
			// Content is rendered as HTML; a null content becomes an empty string, so fromHtml
			// never gets null.
			textView_desc.setText(Html.fromHtml((mHomeworkInfo.content == null) ? "" : mHomeworkInfo.content));
			// Joins the two dates with a tilde, e.g. beginDate X and endDate Y display as "X~Y"; a
			// null beginDate shows as the text "null".
			textView_date.setText(new StringBuilder(String.valueOf(mHomeworkInfo.beginDate)).append("~").append(mHomeworkInfo.endDate).toString());
			textView_type.setText(mHomeworkInfo.submitType);

			break;
			// First link of the attachment chain: fetches the homework's own attachments, appends
			// them to the shared list, then hands over to GET_SUBMIT_ATTACH_FILE_LIST.
			case GET_HOMEWORK_INFO_ATTACH_FILE_INFO_DATA_LIST:
			new Thread(new Runnable() {
			@Override
			public void run() {
			if (D_STATE)
			Log.w(TAG, "GET_HOMEWORK_INFO_ATTACH_FILE_INFO_DATA_LIST");
			try {
			URL u = new URL(HOST);
			if (D_STATE) {
			Log.w(TAG, "HOST = " + HOST);
			Log.w(TAG, "GET_HWK_SUBMIT_LIST_URL = " + GET_HWK_SUBMIT_LIST_URL);
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setRequestProperty("SOAPAction", GET_HWK_SUBMIT_LIST_URL);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
			StringBuilder xml = new StringBuilder();
			xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			xml.append("<soap12:Body>");
			xml.append("<GetAttachFileList xmlns=\"http://soap.elearning.example/\">");
			xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
			xml.append("<resId>" + mSharedPreferences.getString("homeworkId", "") + "</resId>");
			// Homework attachments are requested with metaType 20, while both submission
			// attachment requests below use 21.
			xml.append("<metaType>20</metaType>");
			xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
			xml.append("</GetAttachFileList>");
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
			wout.close();
			InputStream in = conn.getInputStream();
			ArrayList<AttachFileInfoData> mHomeworkAttachFileInfoData_list = AttachFileInfoDataListParser.parse(in);

			// Numbers displayed names from 1 in list order, e.g. a second file "b.doc" becomes the
			// homework label followed by "2:b.doc".
			int fileIndex = 1;
			AttachFileInfoData attachFileInfoData;
			for (Iterator<AttachFileInfoData> iter = mHomeworkAttachFileInfoData_list.iterator(); iter.hasNext();) {
			attachFileInfoData = iter.next();
			attachFileInfoData.displayFileName = "作業附件" + (fileIndex++) + ":" + attachFileInfoData.displayFileName;
			}

			// Added before any submission attachment, so homework files always sit at the top of
			// the list.
			all_attachFileInfoData_list.addAll(mHomeworkAttachFileInfoData_list);

			// Sent only on success; if this request throws, the dialog is shown and the list is
			// never bound to the ListView.
			mHandler.sendEmptyMessage(GET_SUBMIT_ATTACH_FILE_LIST);

			} catch (Exception e) {
			Log.e(TAG, e.toString());
			Message message = mHandler.obtainMessage(SHOW_DIALOG);
			message.arg1 = MESSAGE_EXCEPTION;
			message.obj = e;
			mHandler.sendMessage(message);
			}
			}
			}).start();
			break;

			// Fetches the homework's submission list (listType 1) into mSubmitData_list, then asks
			// for the attachment list to be shown.
			case GET_SUBMIT_DATA_LIST:
			new Thread(new Runnable() {
			@Override
			public void run() {
			if (D_STATE)
			Log.w(TAG, "GET_SUBMIT_DATA_LIST");
			try {
			URL u = new URL(HOST);
			if (D_STATE) {
			Log.w(TAG, "HOST = " + HOST);
			Log.w(TAG, "GET_HWK_SUBMIT_LIST_URL = " + GET_HWK_SUBMIT_LIST_URL);
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);


			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setRequestProperty("SOAPAction", GET_HWK_SUBMIT_LIST_URL);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
			StringBuilder xml = new StringBuilder();
			xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			xml.append("<soap12:Body>");
			xml.append("<GetHwkSubmitList xmlns=\"http://soap.elearning.example/\">");
			xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
			xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
			xml.append("<hwkId>" + mSharedPreferences.getString("homeworkId", "") + "</hwkId>");
			xml.append("<listType>1</listType>");
			xml.append("</GetHwkSubmitList>");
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
			wout.close();
			InputStream in = conn.getInputStream();
			mSubmitData_list = SubmitDataListParser.parse(in);
			} catch (Exception e) {
			Log.e(TAG, e.toString());
			Message message = mHandler.obtainMessage(SHOW_DIALOG);
			message.arg1 = MESSAGE_EXCEPTION;
			message.obj = e;
			mHandler.sendMessage(message);
			}
			// Sent after the try, so it fires even when the request failed and the dialog is
			// already queued.
			Message message = mHandler.obtainMessage(SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST, all_attachFileInfoData_list);
			mHandler.sendMessage(message);
			}
			}).start();
			break;

			// Relays the submission list it receives to GET_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST
			// unchanged.
			case SHOW_SUBMIT_DATA_LIST:
			ArrayList<SubmitData> submitData_list = ((ArrayList<SubmitData>) msg.obj);
			Message message = mHandler.obtainMessage(GET_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST, submitData_list);
			mHandler.sendMessage(message);
			break;

			// Fetches attachments for every submission in the message's list, one request per
			// submission, on a single worker thread.
			case GET_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST:
			final ArrayList<SubmitData> all_submitData_list = (ArrayList<SubmitData>) msg.obj;
			new Thread(new Runnable() {
			@Override
			public void run() {
			if (D_STATE)
			Log.w(TAG, "GET_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST");

			// numbering continues across all submissions
			int fileIndex = 1;
			// Each submission has its own try, so one failing request shows a dialog but the loop
			// goes on with the next submission.
			for (Iterator<SubmitData> it = all_submitData_list.iterator(); it.hasNext();) {
			SubmitData submitData = it.next();
			try {
			URL u = new URL(HOST);
			if (D_STATE) {
			Log.w(TAG, "HOST = " + HOST);
			Log.w(TAG, "GET_ATTACH_FILE_LIST_URL = " + GET_ATTACH_FILE_LIST_URL);
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setRequestProperty("SOAPAction", GET_ATTACH_FILE_LIST_URL);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
			StringBuilder xml = new StringBuilder();
			xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			xml.append("<soap12:Body>");
			xml.append("<GetAttachFileList xmlns=\"http://soap.elearning.example/\">");
			xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
			// Uses the submission's own id as the resource, unlike GET_SUBMIT_ATTACH_FILE_LIST,
			// which reads hwkSubmitId from the preferences.
			xml.append("<resId>" + submitData.hwkSubmitId + "</resId>");
			xml.append("<metaType>21</metaType>");
			xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
			xml.append("</GetAttachFileList>");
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
			wout.close();
			InputStream in = conn.getInputStream();
			ArrayList<AttachFileInfoData> mSubmitAttachFileInfoData_list = AttachFileInfoDataListParser.parse(in);

			AttachFileInfoData attachFileInfoData;
			for (Iterator<AttachFileInfoData> iter = mSubmitAttachFileInfoData_list.iterator(); iter.hasNext();) {
			attachFileInfoData = iter.next();
			// fileIndex lives outside the loop, so numbering continues: two files from the first
			// submission and one from the second become 1, 2 and 3.
			attachFileInfoData.displayFileName = "已繳附件" + (fileIndex++) + ":" + attachFileInfoData.displayFileName;
			}

			all_attachFileInfoData_list.addAll(mSubmitAttachFileInfoData_list);

			} catch (Exception e) {
			Log.e(TAG, e.toString());
			Message message = mHandler.obtainMessage(SHOW_DIALOG);
			message.arg1 = MESSAGE_EXCEPTION;
			message.obj = e;
			mHandler.sendMessage(message);
			}
			}
			// Posted once, after all submissions, whatever their outcome.
			Message message = mHandler.obtainMessage(SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST, all_attachFileInfoData_list);
			mHandler.sendMessage(message);
			}
			}).start();
			break;
			// Binds the whole accumulated list to the ListView, replacing any adapter set earlier;
			// the list field is used, not msg.obj.
			case SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST:
			Log.w(TAG, "SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST = " + all_attachFileInfoData_list.size());
			AttachFileInfoDataSimpleAdapter attachFileInfoDataAdapter = new AttachFileInfoDataSimpleAdapter(getActivity(),
			R.layout.simple_list_item_1_padding_20_with_blue_color, all_attachFileInfoData_list, linearLayout_empty);
			// With nothing to show, a single null item is added so the adapter has one row, which
			// it is given linearLayout_empty for, and dividers are hidden.
			if (attachFileInfoDataAdapter.isEmpty()) {
			attachFileInfoDataAdapter.add(null);
			listView.setDivider(null);
			}
			listView.setAdapter(attachFileInfoDataAdapter);
			break;

			// Second link of the attachment chain, for the one submission whose id is stored under
			// hwkSubmitId.
			case GET_SUBMIT_ATTACH_FILE_LIST:
			// With no stored submission id there is nothing to fetch, so the list, holding only
			// homework attachments, is shown at once.
			if ("".equals(mSharedPreferences.getString("hwkSubmitId", ""))) {
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST, mSubmitData_list));
			break;
			}

			new Thread(new Runnable() {
			@Override
			public void run() {
			if (D_STATE)
			Log.w(TAG, "GET_HOMEWORK_INFO_ATTACH_FILE_INFO_DATA_LIST");
			try {
			URL u = new URL(HOST);
			if (D_STATE) {
			Log.w(TAG, "HOST = " + HOST);
			Log.w(TAG, "GET_HWK_SUBMIT_LIST_URL = " + GET_HWK_SUBMIT_LIST_URL);
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);


			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setRequestProperty("SOAPAction", GET_HWK_SUBMIT_LIST_URL);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
			StringBuilder xml = new StringBuilder();
			xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			xml.append("<soap12:Body>");
			xml.append("<GetAttachFileList xmlns=\"http://soap.elearning.example/\">");
			xml.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
			xml.append("<resId>" + mSharedPreferences.getString("hwkSubmitId", "") + "</resId>");
			xml.append("<metaType>21</metaType>");
			xml.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
			xml.append("</GetAttachFileList>");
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
			wout.close();
			InputStream in = conn.getInputStream();
			ArrayList<AttachFileInfoData> mSubmitAttachFileInfoData_list = AttachFileInfoDataListParser.parse(in);

			AttachFileInfoData attachFileInfoData;
			// Numbering restarts at 1 here, separate from the homework attachment numbers.
			int mFileIndex = 1;
			Iterator<AttachFileInfoData> iter = mSubmitAttachFileInfoData_list.iterator();
			while (iter.hasNext()) {
			attachFileInfoData = iter.next();
			attachFileInfoData.displayFileName = "已繳附件" + (mFileIndex++) + ":" + attachFileInfoData.displayFileName;
			}

			all_attachFileInfoData_list.addAll(mSubmitAttachFileInfoData_list);

			} catch (Exception e) {
			Log.e(TAG, e.toString());
			Message message = mHandler.obtainMessage(SHOW_DIALOG);
			message.arg1 = MESSAGE_EXCEPTION;
			message.obj = e;
			mHandler.sendMessage(message);
			}
			// Sent even after a failure, so the homework attachments already gathered are still
			// shown.
			Message message = mHandler.obtainMessage(SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST, mSubmitData_list);
			mHandler.sendMessage(message);
			}
			}).start();
			break;

			// Shows an error dialog unless the activity is finishing; this case has no break and
			// falls through to default, which only breaks.
			case SHOW_DIALOG:
			if (!((getActivity()).isFinishing())) {
			int arg1 = msg.arg1;
			Object obj = msg.obj;
			if (D_STATE) {
			Log.w(TAG, "arg1 = " + arg1);
			Log.w(TAG, "obj = " + obj);
			}
			int errorCode = MESSAGE_EXCEPTION;
			// Only ConnectException and UnknownHostException map to the network message; a null,
			// non-exception or any other exception, or an arg1 other than MESSAGE_EXCEPTION, keeps
			// the generic message.
			switch (arg1) {
			case MESSAGE_EXCEPTION:
			if (obj == null)
			errorCode = MESSAGE_EXCEPTION;
			else if (!(obj instanceof Exception))
			errorCode = MESSAGE_EXCEPTION;
			else if ((obj instanceof ConnectException) || (obj instanceof UnknownHostException))
			errorCode = MESSAGE_NETWORK_EXCEPTION;
			break;
			}
			switch (errorCode) {
			case MESSAGE_EXCEPTION:
			mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
			mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
			// The button has no action of its own; pressing it just closes the dialog, the only
			// way out since the builder is not cancelable.
			mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
			});

			// The same builder is reused for every dialog, so each call overwrites the title,
			// message and button set by the last one.
			mAlertDialog = mAlertDialogBuilder.create();
			mAlertDialog.show();
			break;
			case MESSAGE_NETWORK_EXCEPTION:
			mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
			mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
			mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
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
			default:
			break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Opens the preferences that hold the login ticket and the course, homework and submission ids
	 * used by every request.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (D_STATE)
			Log.w(TAG, "onCreate");

		mSharedPreferences = (getActivity()).getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Dialogs built later cannot be dismissed with back or an outside touch.
		mAlertDialogBuilder.setCancelable(false);

	}

	/**
	 * Builds the list with its header and empty view, then starts both request paths.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (D_STATE)
			Log.w(TAG, "onCreateView");

		View v = inflater.inflate(R.layout.fragment_ict_student_homework_data_detail, container, false);

		listView = ((ListView) v.findViewById(R.id.listView));
		listView.setOnItemClickListener(this);

		View header = inflater.inflate(R.layout.fragment_ict_student_homework_data_detail_header, null);
		// The header is added here, before any adapter is set in the show step, which older
		// ListView versions require.
		listView.addHeaderView(header);

		textView_name = ((TextView) header.findViewById(R.id.textView_name));
		textView_unit = ((TextView) header.findViewById(R.id.textView_unit));
		textView_desc = ((TextView) header.findViewById(R.id.textView_desc));
		textView_date = ((TextView) header.findViewById(R.id.textView_date));
		textView_type = ((TextView) header.findViewById(R.id.textView_type));

		// Inflated with no parent and handed to the adapter as its view for the empty case.
		linearLayout_empty = inflater.inflate(R.layout.fragment_ict_student_homework_data_detail_empty, null);

		// Cleared so a recreated view does not keep entries from an earlier load.
		all_attachFileInfoData_list.clear();
		// Both messages are queued together, so the homework info and the attachment chain load at
		// the same time.
		mHandler.sendEmptyMessage(GET_HOMEWORK_INFO);
		mHandler.sendEmptyMessage(GET_HOMEWORK_INFO_ATTACH_FILE_INFO_DATA_LIST);

		return v;
	}

	public void onStart() {
		super.onStart();
		if (D_STATE)
			Log.w(TAG, "onStart");
	}

	public void onResume() {
		super.onResume();
		if (D_STATE)
			Log.w(TAG, "onResume");
	}

	/**
	 * Drops pending messages of only these four kinds; threads already running keep going and may
	 * still post later messages.
	 */
	public void onPause() {
		if (D_STATE)
			Log.w(TAG, "onPause");

		mHandler.removeMessages(GET_HOMEWORK_INFO);
		mHandler.removeMessages(SHOW_HOMEWORK_INFO);
		mHandler.removeMessages(GET_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST);
		mHandler.removeMessages(SHOW_SUBMIT_DATA_ATTACH_FILE_INFO_DATA_LIST);
		super.onPause();
	}

	public void onStop() {
		if (D_STATE)
			Log.w(TAG, "onStop");

		super.onStop();
	}

	public void onDestroy() {
		if (D_STATE)
			Log.w(TAG, "onDestroy");

		super.onDestroy();
	}

	public void onAttach(Activity activity) {
		if (D_STATE)
			Log.w(TAG, "onAttach");

		super.onAttach(activity);
	}

	/**
	 * Starts a download for the tapped row using the string stored in the row's tag.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.w(TAG, "position = " + position);
		Log.w(TAG, "view.getTag() = " + view.getTag());
		// Rows with no tag, such as the header, are ignored.
		if (view.getTag() != null) {
			String url = (String) view.getTag();
			downloadTask = new DownloadTask(getActivity());
			downloadTask.execute(url);
		}
	}

}
