/*
 * Shows a homework's details in a list header and its submission list below, both fetched from a
 * SOAP web service. onCreateView inflates the views and posts GET_HOMEWORK_INFO and
 * GET_SUBMIT_DATA_LIST to mHandler. Each GET case starts a background thread that posts an XML
 * request built from ids kept in shared preferences, parses the reply and posts the matching SHOW
 * message back. The SHOW cases fill the header text views or install the list adapter, and any
 * failure is routed as SHOW_DIALOG to an alert made from one shared builder.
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
import android.text.TextUtils;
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
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import tw.com.talnomex.mlearn.adapter.SubmitDataAdapter;
import tw.com.talnomex.mlearn.model.HomeworkInfo;
import tw.com.talnomex.mlearn.model.SubmitData;
import tw.com.talnomex.mlearn.xml.parse.HomeworkInfoParser;
import tw.com.talnomex.mlearn.xml.parse.SubmitDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

public class ICT_Teacher_Homework_Submit_Data_List_Fragment_No_Submit extends SherlockFragment implements AdapterView.OnItemClickListener 
{
	public static final String TAG = "ICT_Teacher_Homework_Submit_Data_List_Fragment_No_Submit";
	public static final boolean D = false;
	public static final boolean D_METHOD = false;
	public static final boolean D_STATE = false;

	/**
	 * Value placed in arg1 of SHOW_DIALOG messages; the dialog code derives -2
	 * (MESSAGE_EXCEPTION-1) from it for network failures. The other four are msg.what codes: each
	 * GET code starts a fetch, and its SHOW code, 500 higher, carries the parsed result.
	 */
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int GET_SUBMIT_DATA_LIST = 1000;
	public static final int SHOW_SUBMIT_DATA_LIST = 1500;
	public static final int GET_HOMEWORK_INFO = 2000;
	public static final int SHOW_HOMEWORK_INFO = 2500;
	
	SharedPreferences mSharedPreferences;
	
	/**
	 * Written by the background fetch thread and then passed on as msg.obj; the SHOW case reads
	 * the message object, not this field.
	 */
	ArrayList<SubmitData> mSubmitData_list = null;
	HomeworkInfo mHomeworkInfo = null;
 
	ListView listView;
	
	View linearLayout_empty;
	
	TextView textView_name;
	TextView textView_unit;
	TextView textView_desc;
	TextView textView_date;
	TextView textView_type;
	
	public float startTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This preferences file supplies loginTicket, courseId, accountId and homeworkId for both
		// requests.
		mSharedPreferences = getActivity().getSharedPreferences("iNCTU", Activity.MODE_PRIVATE);
		// One builder serves the fragment's whole life and is reconfigured before each dialog;
		// setCancelable(false) means the back key does not close the dialog, only its button does.
		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		mAlertDialogBuilder.setCancelable(false);
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		View v = inflater.inflate(R.layout.fragment_ict_submit_list_no_submit, container, false);
		
		listView = (ListView) v.findViewById(R.id.listView);
		
		listView.setOnItemClickListener(this);
		
		// The header is added before any adapter is set, which older ListView versions require; it
		// also shifts item positions by one, so position 0 in onItemClick is the header.
		View header = inflater.inflate(R.layout.fragment_ict_submit_list_submit_header, null);
		listView.addHeaderView(header);
		
		// Inflated without a parent and not attached here; it is handed to SubmitDataAdapter when
		// the list arrives.
		linearLayout_empty = inflater.inflate(R.layout.fragment_ict_submit_list_no_submit_empty, null);
		
		textView_name = (TextView) header.findViewById(R.id.textView_name);
		textView_unit = (TextView) header.findViewById(R.id.textView_unit);
		textView_desc = (TextView) header.findViewById(R.id.textView_desc);
		textView_date = (TextView) header.findViewById(R.id.textView_date);
		textView_type = (TextView) header.findViewById(R.id.textView_type);
		
		// Both fetches start at once and run in parallel, so the header and the list may fill in
		// either order.
		mHandler.sendEmptyMessage(GET_HOMEWORK_INFO);
		
		mHandler.sendEmptyMessage(GET_SUBMIT_DATA_LIST);
		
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
		// Only pending submit-list messages are dropped; homework-info and SHOW_DIALOG messages
		// are still delivered, and a fetch thread already started keeps running and posts its
		// result.
		mHandler.removeMessages(GET_SUBMIT_DATA_LIST);
		mHandler.removeMessages(SHOW_SUBMIT_DATA_LIST);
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
	 * Clicks are received but ignored; positions here count the header row as 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{		
	}
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * SHOW cases touch views on that thread while the GET cases hand network work to new threads.
	 */
	Handler mHandler = new Handler ()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{					
			// Messages can arrive after the fragment is detached; returning here skips every case
			// and the super call.
			if(getActivity() == null)
				return;
			switch(msg.what)
			{		
			default:
				break;
			case GET_SUBMIT_DATA_LIST:
				new Thread(new Runnable () 
				{
					@Override
					public void run() 
					{				
						HttpURLConnection conn = null;	
						try
						{
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection uc= u.openConnection();

							HttpURLConnection connection = (HttpURLConnection) uc;

							connection.setDoOutput(true);
							connection.setDoInput(true);

							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
					        connection.setReadTimeout(Constants.READ_TIME_OUT);
					        connection.setRequestProperty("SOAPAction","http://mService.elearn.example/GetHwkSubmitList");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type","application/soap+xml; charset=utf-8");
							
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetHwkSubmitList xmlns=\"http://mService.elearn.example/\">");
							// Each stored value is escaped, so a value such as a&b is sent as
							// a&amp;b and cannot break the envelope; a preference that was never
							// stored is sent as an empty element.
							xml.append("<loginTicket>" + escapeXml(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
							xml.append("<courseId>" + escapeXml(mSharedPreferences.getString("courseId", "")) + "</courseId>");
							xml.append("<hwkId>" + escapeXml(mSharedPreferences.getString("homeworkId", "")) + "</hwkId>");
							xml.append("<listType>0</listType>");
							xml.append("</GetHwkSubmitList>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							
							OutputStream out = connection.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try 
							{
								// A failed write is only printed; flushing, closing and reading
								// the reply still go ahead, and an IOException from those steps
								// lands in the outer catch.
								wout.write(xml.toString());
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							wout.flush();
							wout.close();
			
							InputStream in = connection.getInputStream();	
							
							// Parsing runs on this worker thread; the result goes back through the
							// handler because views may only be changed on the handler's thread.
							mSubmitData_list = SubmitDataListParser.parse(in);
							Message message = mHandler.obtainMessage(SHOW_SUBMIT_DATA_LIST, mSubmitData_list);
							mHandler.sendMessage(message);
						}	
						catch(Exception e)
						{
							// Every failure, parser errors included, becomes a SHOW_DIALOG message
							// with arg1 set to MESSAGE_EXCEPTION and the exception as obj, so the
							// dialog code can choose its message by the exception's type.
							Log.e(TAG,e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}
						finally 
						{
							if(conn != null)
							{
								conn.disconnect();
							}
						}
					}
				}).start();
				break;
			case SHOW_SUBMIT_DATA_LIST:
				ArrayList<SubmitData> submitData_list = (ArrayList<SubmitData>)msg.obj;
				
				SubmitDataAdapter submitDataAdapter = new SubmitDataAdapter(getActivity(), R.layout.submit_data_list_item, submitData_list,linearLayout_empty);	
				// When the adapter holds no rows, one null entry is added so it has an item even
				// for an empty reply; the empty-state view is passed in alongside.
				if(submitDataAdapter.isEmpty())
				{
					submitDataAdapter.add(null);
				}
				listView.setAdapter(submitDataAdapter);
				
				break;
			case GET_HOMEWORK_INFO:
				new Thread(new Runnable () 
				{
					@Override
					public void run() 
					{				
						HttpURLConnection conn = null;	
						try
						{
							URL u = new URL("http://203.0.113.10/Easy_E3P/mService/Service.asmx");
							URLConnection uc= u.openConnection();

							HttpURLConnection connection = (HttpURLConnection) uc;

							connection.setDoOutput(true);
							connection.setDoInput(true);

							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
					        connection.setReadTimeout(Constants.READ_TIME_OUT);
					        connection.setRequestProperty("SOAPAction","http://mService.elearn.example/GetHomeworkInfo");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type","application/soap+xml; charset=utf-8");
							
							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");	
							xml.append("<GetHomeworkInfo  xmlns=\"http://mService.elearn.example/\">");
							// Unlike the list request, this one sends accountId in place of
							// courseId and has no listType element.
							xml.append("<loginTicket>" + escapeXml(mSharedPreferences.getString("loginTicket", "")) + "</loginTicket>");
							xml.append("<accountId>" + escapeXml(mSharedPreferences.getString("accountId", "")) + "</accountId>");
							xml.append("<hwkId>" + escapeXml(mSharedPreferences.getString("homeworkId", "")) + "</hwkId>");
							xml.append("</GetHomeworkInfo >");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							
							OutputStream out = connection.getOutputStream();
							Writer wout = new OutputStreamWriter(out);
							try 
							{
								wout.write(xml.toString());
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							wout.flush();
							wout.close();

							InputStream in = connection.getInputStream();	
							
							mHomeworkInfo = HomeworkInfoParser.parse(in);
							Message message = mHandler.obtainMessage(SHOW_HOMEWORK_INFO, mHomeworkInfo);
							mHandler.sendMessage(message);
						}	
						catch(Exception e)
						{
							Log.e(TAG,e.toString());
							Message message = mHandler.obtainMessage(SHOW_DIALOG);
							message.arg1 = MESSAGE_EXCEPTION;
							message.obj = e;
							mHandler.sendMessage(message);
						}
						finally 
						{
							if(conn != null)
							{
								conn.disconnect();
							}
						}
					}
				}).start();
				break;		
			case SHOW_HOMEWORK_INFO:
				// This local shadows the field of the same name and reads the message object
				// instead.
				HomeworkInfo mHomeworkInfo = (HomeworkInfo)msg.obj;
				textView_name.setText(mHomeworkInfo.displayName);
				textView_unit.setText(mHomeworkInfo.unitName);
				// Html.fromHtml renders the markup in content; a null content clears the text
				// instead.
				textView_desc.setText(mHomeworkInfo.content == null ? "" : Html.fromHtml(mHomeworkInfo.content));
				textView_date.setText(mHomeworkInfo.beginDate + "~" + mHomeworkInfo.endDate);
				textView_type.setText(mHomeworkInfo.submitType);
				
				break;
			case SHOW_DIALOG:
				// No dialog is built while the activity is finishing.
				if(getActivity().isFinishing() == false)
				{
					int result = 0;
					int arg1 = msg.arg1;
					Object obj = msg.obj;
					// Example: a ConnectException or UnknownHostException in obj turns result into
					// -2 and shows the network message; any other exception, or an arg1 other than
					// MESSAGE_EXCEPTION, leaves result at -1 and shows the general message.
					switch(arg1)
					{
					case MESSAGE_EXCEPTION:
						result = MESSAGE_EXCEPTION;
						if(obj != null)
						{
							if(obj instanceof Exception == true)
							{
								// network failures get their own message
								if(obj instanceof ConnectException == true || obj instanceof UnknownHostException == true)
								{
									result = MESSAGE_EXCEPTION-1;
								}
							}
						}
						break;
					default:
						result = MESSAGE_EXCEPTION;
						break;
					}
					switch(result)
					{
					case MESSAGE_EXCEPTION-1:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
						// The listener is empty, so pressing the button only dismisses the dialog.
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								
							}
						});
						// mAlertDialog holds only the latest dialog; each failure creates and
						// shows a new one, so both fetches failing shows two dialogs.
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					case MESSAGE_EXCEPTION:
						mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
						mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								
							}
						});
						mAlertDialog = mAlertDialogBuilder.create();
						mAlertDialog.show();
						break;
					default:
						break;
					}
				}
			}
			super.handleMessage(msg);
		}		
	};
	
	// escapes a value for use as XML element text in the SOAP request
	static String escapeXml(String value)
	{
		// TextUtils.htmlEncode replaces <, >, &, single and double quotes with entities; a null
		// value is returned as null without encoding.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	AlertDialog.Builder mAlertDialogBuilder;		
	AlertDialog mAlertDialog;
	/**
	 * A what code below all the GET and SHOW codes; only the catch blocks of the two fetch threads
	 * send it.
	 */
	public static final int SHOW_DIALOG = 100;
}
