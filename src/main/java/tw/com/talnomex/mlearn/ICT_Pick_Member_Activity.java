/*
 * Lets the user pick course members as recipients. It starts from the selection passed in the
 * launching intent and returns the updated selection as the activity result. onCreate loads the
 * earlier picks into two insertion-ordered maps keyed by account id, then starts a chain of
 * background threads. The teacher fetch starts the assistant fetch, which starts the student
 * fetch, which calls show_course_user_contact_info to merge the three lists and bind the adapter
 * on the UI thread. Each row checkbox reports to onCheckedChanged, which edits both maps together,
 * and OK joins the maps back into ';'-separated extras.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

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
import java.util.LinkedHashMap;

import tw.com.talnomex.mlearn.model.ContactInfoData;
import tw.com.talnomex.mlearn.xml.parse.ContactInfoDataListParser;
import tw.com.talnomex.mlearn.utils.Constants;

/**
 * Acts as the click listener for both buttons and the checked-change listener for every row
 * checkbox, so all selection edits go through the same two maps.
 */
public class ICT_Pick_Member_Activity extends SherlockActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public static final boolean D = true;
	public static final boolean D_METHOD = true;
	public static final boolean D_STATE = false;
	public static final String TAG = "ICT_Pick_Member_Activity";

	SharedPreferences mSharedPreferences;
	/**
	 * Maps account id to display name for each picked member; insertion order is kept so that in
	 * onClick its keys, its values and choiceEmailMap's values line up by position.
	 */
	LinkedHashMap choiceNameMap;
	/**
	 * Maps account id to email and is kept in step with choiceNameMap, since every put or remove
	 * on one is mirrored on the other.
	 */
	LinkedHashMap choiceEmailMap;

	/**
	 * Rows the adapter reads; it stays empty until the student fetch triggers the merge.
	 */
	ArrayList mContactInfoData_list;

	/**
	 * Each flag is set by its fetch once the server has answered, whether or not the parser
	 * produced a list.
	 */
	boolean isGetTea, isGetAss, isGetStu;

	/**
	 * Per-role results, each with a header row inserted at index 0; they are cleared once merged.
	 */
	ArrayList mContactInfoData_list_tea;
	ArrayList mContactInfoData_list_ass;
	ArrayList mContactInfoData_list_stu;

	ProgressBar progressBar1;
	ListView listview_member;
	Button button_cancel;
	Button button_ok;

	public float startTime;

	/**
	 * Reused by show_exception; it is made non-cancelable in onCreate, so the error dialog closes
	 * through its button.
	 */
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.w(TAG, "onCreate");
		setContentView(R.layout.activity_ict_pick_member);

		mSharedPreferences = getSharedPreferences("iNCTU",
				Context.MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(this);
		mAlertDialogBuilder.setCancelable(false);

		// The three extras hold ';'-separated parts matched by position. For example, id "a1;b2",
		// name "Ann;Bob" and email "a@x;b@x" give {a1=Ann, b2=Bob} and {a1=a@x, b2=b@x}. Name and
		// email need at least as many parts as id, or the indexing below throws.
		Bundle b = getIntent().getExtras();
		String ids = b.getString("id");
		String names = b.getString("name");
		String emails = b.getString("email");
		if (D) {
			Log.w(TAG, "ids = " + ids);
			Log.w(TAG, "names = " + names);
			Log.w(TAG, "emails = " + emails);
		}

		choiceNameMap = new LinkedHashMap();
		choiceEmailMap = new LinkedHashMap();
		String[] id = ids.split(";");
		String[] name = names.split(";");
		String[] email = emails.split(";");
		// Trimming matches the trimmed keys used by onCheckedChanged and drops the space that
		// onClick leaves after each ';' when the result comes back here.
		for (int i = 0, size = id.length; i < size; i++) {
			choiceNameMap.put(id[i].trim(),name[i].trim());
			choiceEmailMap.put(id[i].trim(),email[i].trim());
		}

		listview_member = (ListView) findViewById(R.id.listview_member);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		button_ok = (Button) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);

		mContactInfoData_list = new ArrayList();
		// Only the teacher fetch is started here; the rest of the chain follows from it, off the
		// UI thread.
		get_course_user_contact_info_tea();
	}

	protected void onStart() {
		super.onStart();
		if (D)
			Log.w(TAG, "onStart");
	}

	protected void onResume() {
		super.onResume();
		if (D)
			Log.w(TAG, "onResume");

	}

	protected void onPause() {
		if (D)
			Log.w(TAG, "onPause");
		super.onPause();
	}

	protected void onStop() {
		if (D)
			Log.w(TAG, "onStop");
		super.onStop();

	}

	protected void onDestroy() {
		if (D)
			Log.w(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Posts a SOAP 1.2 GetCourseUserContactInfo request with userRole 1 on a new thread. It uses
	 * the login ticket and course id stored in the "iNCTU" preferences. On success it starts the
	 * userRole 2 fetch, so the three role requests run one after another, not in parallel.
	 */
	public void get_course_user_contact_info_tea() {
		new Thread(
				new Runnable() {
					public void run() {
						if (D && D_METHOD)
							Log.w(TAG, "get_course_user_contact_info_tea");
						HttpURLConnection conn = null;
						try {
							String UrlStr = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
							URL url = new URL(UrlStr);
							URLConnection urlConnection = url.openConnection();
							HttpURLConnection connection = (HttpURLConnection) urlConnection;

							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction",
									"http://mService.e3.school.example/GetCourseUserContactInfo");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetCourseUserContactInfo xmlns=\"http://mService.e3.school.example/\">");
							xml.append("<loginTicket>"
									+ mSharedPreferences.getString(
											"loginTicket", "") + "</loginTicket>");
							xml.append("<courseId>"
									+ mSharedPreferences.getString("courseId",
											"") + "</courseId>");
							xml.append("<userRole>1</userRole>");
							xml.append("</GetCourseUserContactInfo>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							// 將xml寫入OutputStream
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
							// The parser may return null; then no header is added and this role
							// contributes nothing to the merged list.
							mContactInfoData_list_tea = ContactInfoDataListParser
									.parse(in);
							if (mContactInfoData_list_tea == null) {
								isGetTea = true;
								get_course_user_contact_info_ass();
							} else {
								if (D)
									Log.w(TAG, "mContactInfoData_list_tea = "
											+ mContactInfoData_list_tea.size());
								// A row with only accountName set acts as the "教授" (professor)
								// section header; its null accountId makes getView hide its
								// checkbox and grey the row.
								ContactInfoData tea_contactInfoData = new ContactInfoData();
								tea_contactInfoData.accountName = "教授";
								mContactInfoData_list_tea.add(0,tea_contactInfoData);
								isGetTea = true;
								get_course_user_contact_info_ass();
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							show_exception(e);
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				}).start();
	}

	/**
	 * Sends the same request as the teacher fetch but with userRole 2. Its header row reads "助教"
	 * (teaching assistant), and on success it hands off to the student fetch.
	 */
	public void get_course_user_contact_info_ass() {
		new Thread(
				new Runnable() {
					public void run() {
						if (D && D_METHOD)
							Log.w(TAG, "get_course_user_contact_info_ass");
						HttpURLConnection conn = null;
						try {
							String UrlStr = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
							URL url = new URL(UrlStr);
							URLConnection urlConnection = url.openConnection();
							HttpURLConnection connection = (HttpURLConnection) urlConnection;

							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction",
									"http://mService.e3.school.example/GetCourseUserContactInfo");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetCourseUserContactInfo xmlns=\"http://mService.e3.school.example/\">");
							xml.append("<loginTicket>"
									+ mSharedPreferences.getString(
											"loginTicket", "") + "</loginTicket>");
							xml.append("<courseId>"
									+ mSharedPreferences.getString("courseId",
											"") + "</courseId>");
							xml.append("<userRole>2</userRole>");
							xml.append("</GetCourseUserContactInfo>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							// 將xml寫入OutputStream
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
							mContactInfoData_list_ass = ContactInfoDataListParser
									.parse(in);
							if (mContactInfoData_list_ass == null) {
								isGetAss = true;
								get_course_user_contact_info_stu();
							} else {
								ContactInfoData ass_contactInfoData = new ContactInfoData();
								ass_contactInfoData.accountName = "助教";
								mContactInfoData_list_ass.add(0,ass_contactInfoData);
								isGetAss = true;
								get_course_user_contact_info_stu();
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							show_exception(e);
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				}).start();
	}

	/**
	 * Last link of the chain, with userRole 3 and header "學生" (student). It calls
	 * show_course_user_contact_info from its own background thread.
	 */
	public void get_course_user_contact_info_stu() {
		new Thread(
				new Runnable() {
					public void run() {
						if (D && D_METHOD)
							Log.w(TAG, "get_course_user_contact_info_stu");
						HttpURLConnection conn = null;
						try {
							String UrlStr = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
							URL url = new URL(UrlStr);
							URLConnection urlConnection = url.openConnection();
							HttpURLConnection connection = (HttpURLConnection) urlConnection;

							connection.setDoOutput(true);
							connection.setDoInput(true);
							connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
							connection.setReadTimeout(Constants.READ_TIME_OUT);
							connection.setRequestProperty("SOAPAction",
									"http://mService.e3.school.example/GetCourseUserContactInfo");
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-type",
									"application/soap+xml; charset=utf-8");

							StringBuilder xml = new StringBuilder();
							xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
							xml.append("<soap12:Body>");
							xml.append("<GetCourseUserContactInfo xmlns=\"http://mService.e3.school.example/\">");
							xml.append("<loginTicket>"
									+ mSharedPreferences.getString(
											"loginTicket", "") + "</loginTicket>");
							xml.append("<courseId>"
									+ mSharedPreferences.getString("courseId",
											"") + "</courseId>");
							xml.append("<userRole>3</userRole>");
							xml.append("</GetCourseUserContactInfo>");
							xml.append("</soap12:Body>");
							xml.append("</soap12:Envelope>");
							// 將xml寫入OutputStream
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
							mContactInfoData_list_stu = ContactInfoDataListParser
									.parse(in);
							if (mContactInfoData_list_stu == null) {
								isGetStu = true;
								show_course_user_contact_info();
							} else {
								ContactInfoData stu_contactInfoData = new ContactInfoData();
								stu_contactInfoData.accountName = "學生";
								mContactInfoData_list_stu.add(0,stu_contactInfoData);
								isGetStu = true;
								show_course_user_contact_info();
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							show_exception(e);
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				}).start();
	}

	/**
	 * Merges in the fixed order teacher, assistant, student, so each header row comes directly
	 * before its members.
	 */
	public void show_course_user_contact_info() {
		// Evaluates as (isGetTea == isGetAss) == isGetStu. Through the chain all three are true by
		// now, giving true == true, so the merge runs.
		if (isGetTea == isGetAss == isGetStu) {
			// A fresh list is built, and each per-role list is nulled after copying so its rows
			// are held only by the merged list.
			mContactInfoData_list = new ArrayList();
			if (mContactInfoData_list_tea != null) {
				mContactInfoData_list.addAll(mContactInfoData_list_tea);
				mContactInfoData_list_tea = null;
			}
			if (mContactInfoData_list_ass != null) {
				mContactInfoData_list.addAll(mContactInfoData_list_ass);
				mContactInfoData_list_ass = null;
			}
			if (mContactInfoData_list_stu != null) {
				mContactInfoData_list.addAll(mContactInfoData_list_stu);
				mContactInfoData_list_stu = null;
			}
			// Adapter creation and view changes are posted to the UI thread because this method
			// runs on a worker thread.
			runOnUiThread(new Runnable() {
				public void run() {
					progressBar1.setVisibility(View.GONE);
					ContactListAdapter contactListAdapter = new ContactListAdapter(
							ICT_Pick_Member_Activity.this);
					listview_member.setAdapter(contactListAdapter);
				}
			});
		}
	}

	/**
	 * Called from worker threads; it hops to the UI thread to hide the spinner and build one
	 * dialog. The dialog is skipped if the activity is already finishing.
	 */
	public void show_exception(final Exception e) {
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar1.setVisibility(View.GONE);
				if (!isFinishing()) {
					mAlertDialogBuilder.setTitle(getResources().getString(R.string.alert_dialog_exception_title));
					// A refused connection or an unresolved host gets the network message; every
					// other exception gets the generic one.
					if (e instanceof ConnectException || e instanceof UnknownHostException) {
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_network_exception_message));
					} else {
						mAlertDialogBuilder.setMessage(getResources().getString(R.string.alert_dialog_exception_message));
					}
					mAlertDialogBuilder.setPositiveButton("確定", null);
					mAlertDialog = mAlertDialogBuilder.create();
					mAlertDialog.show();
				}
			}
		});
	}

	/**
	 * Binds rows from mContactInfoData_list, which it reads straight from the outer activity
	 * rather than from a copy.
	 */
	private class ContactListAdapter extends BaseAdapter {
		public static final boolean D_GET_VIEW = false;
		LayoutInflater mInflater;

		public ContactListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mContactInfoData_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row data; row data is read by indexing
			// mContactInfoData_list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContractView contractView;
			View rowView = convertView;
			// A new row is inflated once and caches its child views in its tag, and the listener
			// is attached only then. Recycled rows reuse both.
			if (rowView == null) {
				rowView = mInflater.inflate(
						R.layout.activity_ict_pick_member_list_item, null);
				contractView = new ContractView();
				contractView.linearLayout = (LinearLayout)rowView.findViewById(R.id.linearLayout);
				contractView.textView_name = (TextView) rowView
						.findViewById(R.id.textView_name);
				contractView.checkBox_checked = (CheckBox) rowView
						.findViewById(R.id.checkBox1);
				contractView.checkBox_checked
						.setOnCheckedChangeListener(ICT_Pick_Member_Activity.this);
				rowView.setTag(contractView);
			} else {
				contractView = (ContractView) rowView.getTag();
			}

			ContactInfoData contactInfoData = (ContactInfoData) mContactInfoData_list
					.get(position);

			contractView.textView_name.setText(contactInfoData.accountName);

			// The tag is set before setChecked because setChecked on a recycled row fires
			// onCheckedChanged, which reads this tag. The callback then sees this row's member,
			// and since the new state mirrors the map, membership stays unchanged.
			contractView.checkBox_checked.setTag(contactInfoData);

			if (choiceNameMap.containsKey(contactInfoData.accountId)) {
				contractView.checkBox_checked.setChecked(true);
			} else {
				contractView.checkBox_checked.setChecked(false);
			}
			
			// Rows without an account id are the group headers
			if(contactInfoData.accountId == null) {
				contractView.checkBox_checked.setVisibility(CheckBox.INVISIBLE);
				contractView.linearLayout.setBackgroundColor(0xFFC0C0C0);
			} else {
				contractView.checkBox_checked.setVisibility(CheckBox.VISIBLE);
				contractView.linearLayout.setBackgroundColor(0x00000000);
			}

			// A member without an email gets a disabled checkbox; onCheckedChanged also refuses to
			// add such a member.
			if (contactInfoData.eMail == null || "".equals(contactInfoData.eMail)) {
				contractView.checkBox_checked.setEnabled(false);
			} else {
				contractView.checkBox_checked.setEnabled(true);
			}
			return rowView;
		}

		/**
		 * Holds one row's child views and is stored as the row view's tag.
		 */
		protected class ContractView {
			protected TextView textView_name;
			protected CheckBox checkBox_checked;
			protected LinearLayout linearLayout;
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel finishes without calling setResult, so the caller receives the default canceled
		// result.
		switch (v.getId()) {
		case R.id.button_cancel:
			finish();
			break;

		case R.id.button_ok:
			Intent returnIntent = new Intent();
			// For keys a1 and b2, toString gives "[a1, b2]". The brackets are removed to give "a1,
			// b2", and commas become ';' to give "a1; b2". An empty map yields "". The name and
			// email strings are built the same way, so parts stay aligned by position.
			String id = choiceNameMap.keySet().toString()
					.replace("[,","")
					.replace("[","")
					.replace("]","")
					.replace(",",";");
			String name = choiceNameMap.values().toString()
					.replace("[,","")
					.replace("[","")
					.replace("]","")
					.replace(",",";");
			String email = choiceEmailMap.values().toString()
					.replace("[,","")
					.replace("[","")
					.replace("]","")
					.replace(",",";");
			if(D) {
				Log.w(TAG, "id = " + id);
				Log.w(TAG, "name" + name);
				Log.w(TAG, "email" + email);
			}
			returnIntent.putExtra("id", id);
			returnIntent.putExtra("name", name);
			returnIntent.putExtra("email", email);
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		}
	}

	/**
	 * Rows with a null accountId (headers) are ignored. Ticking a member without an email reverts
	 * the box, which calls this again with isChecked false and removes an id that is not in the
	 * maps, which has no effect.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ContactInfoData contactInfoData = (ContactInfoData) buttonView.getTag();

		if (contactInfoData.accountId != null) {
			if (D) {
				Log.w(TAG, "contactInfoData.accountId = " + contactInfoData.accountId);
				Log.w(TAG, "contactInfoData.accountName = " + contactInfoData.accountName);
				Log.w(TAG, "contactInfoData.eMail = " + contactInfoData.eMail);
			}
			if (isChecked) {
				if (contactInfoData.eMail == null || "".equals(contactInfoData.eMail)) {
					buttonView.setChecked(false);					
				} else {
					choiceNameMap.put(contactInfoData.accountId.trim(),contactInfoData.accountName.trim());
					choiceEmailMap.put(contactInfoData.accountId.trim(),contactInfoData.eMail.trim());
				}
			} else {
				choiceNameMap.remove(contactInfoData.accountId.trim());
				choiceEmailMap.remove(contactInfoData.accountId.trim());
			}
		}

	}

}
