/*
 * Lists a course's reference documents fetched from a SOAP web service and opens a detail screen
 * when one is tapped. onCreateView posts GET_MATERIAL_DOC_LIST to mHandler. Its handler shows the
 * progress bar and starts a worker thread, which posts a SOAP 1.2 request built from the stored
 * loginTicket and courseId and parses the reply. The worker returns either SHOW_MATERIAL_DOC_LIST
 * with the list or SHOW_DIALOG with the exception. Shared preferences carry the login data into
 * the request and the chosen document out to the next activity.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import tw.com.talnomex.mlearn.adapter.MaterialDocDataAdapter;
import tw.com.talnomex.mlearn.model.MaterialDocData;
import tw.com.talnomex.mlearn.xml.parse.MaterialDocDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Registers itself as the list's click listener, so row taps arrive in onItemClick.
 */
public class ICT_Material_Doc_List_Fragment_Reference extends SherlockFragment implements AdapterView.OnItemClickListener{

	public static final String TAG = "ICT_Material_Doc_List_Fragment_Reference";
	
	/**
	 * Values of Message.what for mHandler; MESSAGE_EXCEPTION is not a what but the arg1 that marks
	 * a SHOW_DIALOG as carrying an exception.
	 */
	public static final int SHOW_DIALOG = 100;
	public static final int GET_MATERIAL_DOC_LIST = 1000;
	public static final int MESSAGE_EXCEPTION = -1;
	public static final int SHOW_MATERIAL_DOC_LIST = 1500;

	SharedPreferences mSharedPreferences;
	
	ProgressBar progressBar_list;
	/**
	 * Assigned on the worker thread, then handed to the UI thread inside the message; the display
	 * code reads msg.obj, not this field.
	 */
	ArrayList<MaterialDocData> mMaterialDocData_list = null;
	    
	LinearLayout linearLayout_empty;
	
	ListView listView;
	
	AlertDialog mAlertDialog;
    /**
     * One builder is reused for every error dialog, and each use overwrites its title, message and
     * button.
     */
    AlertDialog.Builder mAlertDialogBuilder;
	
	public float startTime;
	
	public static final boolean D = false;
	/**
	 * D & false is false whatever D holds, so both flags are constant false.
	 */
	public static final boolean D_STATE = (D & false);
	public static final boolean D_METHOD = (D & false);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs an attached activity at this point. This file holds loginTicket and courseId, read
		// for the request, and receives documentId and displayName on a tap.
		mSharedPreferences = this.getActivity().getSharedPreferences("iNCTU", Context.MODE_PRIVATE);
		    
	    mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
	    // Not cancelable, so the dialog closes only through its button.
	    mAlertDialogBuilder.setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ict_material_doc_data_list_reference, container, false);
		
		listView = (ListView)v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		progressBar_list = (ProgressBar)v.findViewById(R.id.progressBar_list);
		// Tints the spinner by multiplying its drawable with a fixed colour.
		progressBar_list.getIndeterminateDrawable().setColorFilter(0xff59af20, PorterDuff.Mode.MULTIPLY);
		
		linearLayout_empty = (LinearLayout)v.findViewById(R.id.linearLayout_empty);
		
		// The fetch runs once per view creation; going through the handler defers it to a later
		// loop pass, after the view has been returned.
		mHandler.sendEmptyMessage(GET_MATERIAL_DOC_LIST);
		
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
		// Drops queued fetch and display messages, but a worker thread already started keeps
		// running and may post its result later.
		mHandler.removeMessages(GET_MATERIAL_DOC_LIST);
		mHandler.removeMessages(SHOW_MATERIAL_DOC_LIST);
		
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
	
	/**
	 * The handler serialises all view work on the thread that built the fragment; the worker
	 * thread only posts messages here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// After detach getActivity() is null, so a late reply from the worker is dropped
			// instead of touching views or resources.
			if (getActivity() == null) {
				return;
			}
			switch(msg.what) {
				case SHOW_DIALOG:{
					if(!getActivity().isFinishing()) {
						int error_type = -1;
						
					    Object obj = msg.obj;
					    // Maps the exception to a dialog kind. ConnectException or
					    // UnknownHostException gives -2, the network message, so an unresolvable
					    // host shows the network text. Null or any other exception keeps -1, the
					    // general message.
					    switch(msg.arg1) {
					    	case MESSAGE_EXCEPTION:
					    		if(obj == null) {
					    			error_type = -1;
					    		}
					    		else if(obj instanceof Exception) {
					    			if(obj instanceof ConnectException || obj instanceof UnknownHostException) {
					    				error_type = -2;
					    			}
					    			else {
					    				error_type = -1;
					    			}
					    		}
					    		break;
					    	default:
					            break;
					    }
					    switch(error_type) {
					    	case -1:{
					    		mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
							    mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
								// The empty listener gives the button no action beyond closing the
								// dialog.
								mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {}
								});
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								
					    		break;
					    	}
					    	case -2:{
					    		mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
							    mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
								mAlertDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {}									
								});
								mAlertDialog = mAlertDialogBuilder.create();
								mAlertDialog.show();
								
					    		break;
					    	}
					    	default:
					            break;
					    }
					    
				    }

					break;
				}
				case GET_MATERIAL_DOC_LIST: {
					progressBar_list.setVisibility(View.VISIBLE);
					
					// Blocking network I/O runs off the handler's thread; every outcome comes back
					// through mHandler.
					Thread thread = new Thread(
						new Runnable() {
					    	public void run() {
					    		HttpURLConnection conn = null;
								try {
									String url_str = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
									
									URL url = new URL(url_str);
									
									URLConnection urlConnection = url.openConnection();
									conn = (HttpURLConnection)urlConnection;
									
									// Output must be enabled before getOutputStream can send the
									// SOAP body with the POST.
									conn.setDoOutput(true);
									conn.setDoInput(true);
									// On expiry a SocketTimeoutException, which is neither
									// ConnectException nor UnknownHostException, reaches the catch
									// and shows the general dialog.
									conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
					            	conn.setReadTimeout(Constants.READ_TIME_OUT);
									
									conn.setRequestProperty("SOAPAction", "http://mService.e3.school.example/GetMaterialDocList");
							    	conn.setRequestMethod("POST");
							    	conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
							    	
							    	
							    	// Builds the envelope by string concatenation. A missing
							    	// preference key inserts an empty string, giving an empty
							    	// element.
							    	StringBuilder temp_str = new StringBuilder();
							    	temp_str.append("<soap12:Envelope "
							    				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
							    				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
							    				+ "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							    	{
							    		temp_str.append("<soap12:Body>");
							    		{
							    			temp_str.append("<GetMaterialDocList xmlns=\"http://mService.e3.school.example/\">");
							    			{
							    				temp_str.append("<loginTicket>" + mSharedPreferences.getString("loginTicket", "") + "</loginTicket>");
							    				temp_str.append("<courseId>" + mSharedPreferences.getString("courseId", "") + "</courseId>");
							    				// Always sends the fixed docType value 2.
							    				temp_str.append("<docType>2</docType>");
							    			}
							    			temp_str.append("</GetMaterialDocList>");
							    		}
							    		temp_str.append("</soap12:Body>");
							    	}
							    	temp_str.append("</soap12:Envelope>");
							    	

							    	OutputStream out = conn.getOutputStream();
					            	Writer wout=new OutputStreamWriter(out);
					            	
					            	// A write failure is only printed. Flush and close still run,
					            	// and an IOException from them goes to the outer catch.
					            	try {
					            		wout.write(temp_str.toString());
					            	}
					            	catch (IOException e) {
					            		e.printStackTrace();
					            	}
					            	
					            	wout.flush();
					            	wout.close();
					            	
					            	// Reading the reply completes the exchange; an HTTP error
					            	// status makes this throw an IOException, which ends in the
					            	// general dialog.
					            	InputStream inputStream = conn.getInputStream();
					            	
					            	// Any parse failure also lands in the catch below.
					            	mMaterialDocData_list = MaterialDocDataListParser.parse(inputStream);
					            	
					            	Message message = mHandler.obtainMessage(SHOW_MATERIAL_DOC_LIST, mMaterialDocData_list);
									mHandler.sendMessage(message);
									
								} catch (Exception e) {
									Log.e(TAG, e.toString());
									
									Message message = mHandler.obtainMessage(SHOW_DIALOG);
									message.arg1 = MESSAGE_EXCEPTION;
									message.obj = e;
									mHandler.sendMessage(message);
								}
								finally {
									// Runs on both paths; conn stays null only if opening the
									// connection failed.
									if (conn != null) {
										conn.disconnect();
									}
								}
							}
						}
					);
					thread.start();

					break;
				}
				case SHOW_MATERIAL_DOC_LIST: {
					// Unchecked cast of the list the worker attached to this message.
					ArrayList<MaterialDocData> materialDocData_list = (ArrayList<MaterialDocData>)msg.obj;
					
					MaterialDocDataAdapter materialDocDataAdapter = new MaterialDocDataAdapter(getActivity(), R.layout.material_doc_data_list_item, materialDocData_list);
					listView.setAdapter(materialDocDataAdapter);
					// The ListView shows this layout instead of rows when the adapter has no
					// items.
					listView.setEmptyView(linearLayout_empty);

					// INVISIBLE hides the spinner but keeps its space in the layout.
					progressBar_list.setVisibility(View.INVISIBLE);
					
					break;
				}
				default:
		            break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stores the row's tag as documentId and its visible name as displayName. commit writes
		// them before the detail activity starts, so that activity can read them.
		TextView textView_displayName = (TextView)view.findViewById(R.id.textView_displayName);
		
		SharedPreferences.Editor Ed = mSharedPreferences.edit();
		Ed.putString("documentId", view.getTag().toString());
		Ed.putString("displayName", textView_displayName.getText().toString());
		Ed.commit();
		
		Intent intent = new Intent(getActivity(), ICT_Material_Doc_Detail_List_Activity.class);
		startActivity(intent);
	}
	
}
