/*
 * Shows the list of course functions for the current user and opens the matching screen when a row
 * is tapped. The role comes from the "userRole" preference: "student" selects the eight student
 * entries, and any other value, including a missing entry, selects the seven teacher entries.
 * onCreate fills list from three parallel arrays and wraps it in a SimpleAdapter, onCreateView
 * attaches that adapter to the ListView, and onItemClick maps the tapped row position back to an
 * activity. Row positions, array order and the switch cases in onItemClick must stay in step.
 */
package tw.com.talnomex.mlearn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ICT_Function_List_Fragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "ICT_FunctionList_Fragment";
	public static final boolean D = false;
	public static final boolean D_STATE = false;
	public static final boolean D_METHOD = false;
	public float startTime;

	SharedPreferences mSharedPreferences;
	AlertDialog.Builder mAlertDialogBuilder;
	AlertDialog mAlertDialog;

	// Handler 動作行為
	public static final int SHOW_DIALOG = 100;
	public static final int GET_COURSE_LIST = 1000;
	public static final int SHOW_COURSE_LIST = 1500;

	// Exception Message
	public static final int MESSAGE_EXCEPTION = -1;

	// 功能清單資料 (icon / english / chinese)
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	// 老師功能 icon 名稱
	public static final int[] TEACHER_FUNCTION_ICON_NAMES = {
			R.drawable.annou, R.drawable.docs, R.drawable.assign,
			R.drawable.discuss, R.drawable.contact, R.drawable.member,
			R.drawable.annou };

	// 老師功能 英文名 (請保留格式、大小寫)
	public static final String[] TEACHER_FUNCTION_ENGLISH_NAMES = {
			"Announcements", "Documents", "Assignments", "Discussion",
			"E-Mail", "Members", "Absence" };

	// 老師功能 中文名
	public static final String[] TEACHER_FUNCTION_CHINESE_NAMES = { "公告", "教材",
			"作業", "討論", "寄送郵件", "成員名單", "點名" };

	// 學生功能 icon 名稱
	public static final int[] STUDENT_FUNCTION_ICON_NAMES = {
		R.drawable.annou, R.drawable.docs, R.drawable.assign,
		R.drawable.discuss, R.drawable.contact, R.drawable.score, R.drawable.member, R.drawable.annou };

	// 學生功能 英文名 (請保留格式、大小寫)
	public static final String[] STUDENT_FUNCTION_ENGLISH_NAMES = {
		"Announcements", "Documents", "Assignments", "Discussion", "E-Mail", "Score", "Members", "Absence" };

	// 學生功能 中文名
	public static final String[] STUDENT_FUNCTION_CHINESE_NAMES = {
		"公告", "教材", "作業", "討論", "寄送郵件", "成績", "成員名單", "出席記錄" };
	
	// Listview
	ListView listView;

	// 將 list 的欄位對應到 function_list_item 中的 view
	SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedPreferences = getActivity().getSharedPreferences(
				"iNCTU", Activity.MODE_PRIVATE);

		mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
		mAlertDialogBuilder.setCancelable(false);

		// This role check must match the one in onItemClick, since both decide which table a row
		// position refers to.
		if ("student".equals(mSharedPreferences.getString("userRole", ""))) {
			// The loop bound is the icon array, so the English and Chinese arrays of the same role
			// must be at least as long. All three are indexed together, giving one map per row.
			for (int i = 0; i < STUDENT_FUNCTION_ICON_NAMES.length; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("icon", STUDENT_FUNCTION_ICON_NAMES[i]);
				item.put("english", STUDENT_FUNCTION_ENGLISH_NAMES[i]);
				item.put("chinese", STUDENT_FUNCTION_CHINESE_NAMES[i]);
				list.add(item);
			}
		} else {
			for (int i = 0; i < TEACHER_FUNCTION_ICON_NAMES.length; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("icon", TEACHER_FUNCTION_ICON_NAMES[i]);
				item.put("english", TEACHER_FUNCTION_ENGLISH_NAMES[i]);
				item.put("chinese", TEACHER_FUNCTION_CHINESE_NAMES[i]);
				list.add(item);
			}
		}

		// Each map key is bound to the view at the same position in the id array. The icon value
		// is a drawable resource id, which SimpleAdapter loads into the ImageView.
		adapter = new SimpleAdapter(getActivity(), list,
				R.layout.function_list_item, new String[] { "icon", "english",
						"chinese" }, new int[] { R.id.imageView_icon,
						R.id.textView_english, R.id.textView_chinese });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ict_function_list,
				container, false);

		// The adapter was built in onCreate, which runs before onCreateView, so it is ready when
		// set here; this fragment handles its own row clicks.
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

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

	// 依使用者角色開啟對應的功能頁面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The role is read again on each click rather than stored, so it has to agree with the
		// role used to build the list in onCreate.
		if ("student".equals(mSharedPreferences.getString("userRole", ""))) {
			switch (position) {
			// Cases follow STUDENT_FUNCTION_ENGLISH_NAMES: position 0 is Announcements, 5 is Score
			// and 7 is Absence. A position with no case does nothing.
			case 0:
				Intent intent = new Intent(getActivity(),
						ICT_Student_Announce_List_Activity.class);
				startActivity(intent);
				break;
			case 1:
				Intent mIntent = new Intent(getActivity(),
						ICT_Material_Doc_List_Activity.class);
				startActivity(mIntent);
				break;
			case 2:
				Intent mIntent2 = new Intent(getActivity(),
						ICT_Student_Homework_List_Activity.class);
				startActivity(mIntent2);
				break;
			case 3:
				Intent mIntent3 = new Intent(getActivity(),
						ICT_Student_Forum_List_Activity.class);
				startActivity(mIntent3);
				break;
			case 4:
				Intent mIntent4 = new Intent(getActivity(),
						ICT_Send_EMail_Activity.class);
				startActivity(mIntent4);
				break;
			case 5:
				Intent mIntent5 = new Intent(getActivity(),
						ICT_Score_List_Activity.class);
				startActivity(mIntent5);
				break;			
			case 6:
				Intent mIntent6 = new Intent(getActivity(), ICT_Member_List_Activity.class);
				startActivity(mIntent6);
				break;
			case 7:
				Intent mIntent7 = new Intent(getActivity(), ICT_Student_Absent_Activity.class);
				startActivity(mIntent7);
				break;
			}
		} else {
			// Cases follow TEACHER_FUNCTION_ENGLISH_NAMES, which has no Score entry. Here position
			// 5 opens the member list, while for a student position 5 opens scores and 6 opens the
			// members.
			switch (position) {
			case 0:
				Intent intent = new Intent(getActivity(),
						ICT_Teacher_Announce_List_Activity.class);
				startActivity(intent);
				break;
			case 1:
				// Documents and E-Mail open the same activities for both roles.
				Intent mIntent = new Intent(getActivity(),
						ICT_Material_Doc_List_Activity.class);
				startActivity(mIntent);
				break;
			case 2:
				Intent mIntent2 = new Intent(getActivity(),
						ICT_Teacher_Homework_List_Activity.class);
				startActivity(mIntent2);
				break;
			case 3:
				Intent mIntent3 = new Intent(getActivity(),
						ICT_Teacher_Forum_List_Activity.class);
				startActivity(mIntent3);
				break;
			case 4:
				Intent mIntent4 = new Intent(getActivity(),
						ICT_Send_EMail_Activity.class);
				startActivity(mIntent4);
				break;
			case 5:
				Intent mIntent5 = new Intent(getActivity(),
						ICT_Member_List_Activity.class);
				startActivity(mIntent5);
				break;
			case 6:
				// Position 6, the last teacher row, opens the absence list.
				Intent mIntent6 = new Intent(getActivity(),
						ICT_Teacher_Absence_List_Activity.class);
				startActivity(mIntent6);
				break;
			}
		}
	}
}
