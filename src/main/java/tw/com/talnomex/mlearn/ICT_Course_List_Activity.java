package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * 課程列表: 教師 / 助教 / 學生 三個分頁
 */
public class ICT_Course_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Course_List_Activity";
	public static final boolean D = false;

	public ICT_Course_List_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_1.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		TabListener.addTab(this, "教師", ICT_Course_List_Fragment_Teacher.class);
		TabListener.addTab(this, "助教", ICT_Course_List_Fragment_Assistant.class);
		TabListener.addTab(this, "學生", ICT_Course_List_Fragment_Student.class);
	}
}
