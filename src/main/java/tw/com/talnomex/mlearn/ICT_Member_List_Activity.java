package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * 成員名單: 教師 / 學生 / 助教 三個分頁
 */
public class ICT_Member_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Member_List_Activity";
	public static final boolean D = false;

	public ICT_Member_List_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_3.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		TabListener.addTab(this, "教師", ICT_Member_List_Fragment_Teacher.class);
		TabListener.addTab(this, "學生", ICT_Member_List_Fragment_Student.class);
		TabListener.addTab(this, "助教", ICT_Member_List_Fragment_Auditor.class);
	}
}
