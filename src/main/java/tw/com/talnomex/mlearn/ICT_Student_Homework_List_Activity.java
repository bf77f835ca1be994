package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * 學生作業: 需繳交 / 互評 / 未繳交 / 已繳交 四個分頁
 */
public class ICT_Student_Homework_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Student_Homework_List_Activity";
	public static final boolean D = false;

	public ICT_Student_Homework_List_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_3.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		TabListener.addTab(this, "需繳交", ICT_Student_Homework_List_Fragment_Need_Submit.class);
		TabListener.addTab(this, "互評", ICT_Student_Homework_List_Fragment_Peer.class);
		TabListener.addTab(this, "未繳交", ICT_Student_Homework_List_Fragment_Not_Submit.class);
		TabListener.addTab(this, "已繳交", ICT_Student_Homework_List_Fragment_Submitted.class);
	}
}
