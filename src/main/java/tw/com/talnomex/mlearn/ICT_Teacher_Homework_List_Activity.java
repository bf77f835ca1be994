package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * 教師作業: 進行中 / 待處理 / 已處理 / 預告 四個分頁
 */
public class ICT_Teacher_Homework_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Teacher_Homework_List_Activity";
	public static final boolean D = false;

	public ICT_Teacher_Homework_List_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_3.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		TabListener.addTab(this, "進行中", ICT_Teacher_Homework_List_Fragment_Processing.class);
		TabListener.addTab(this, "待處理", ICT_Teacher_Homework_List_Fragment_Pending.class);
		TabListener.addTab(this, "已處理", ICT_Teacher_Homework_List_Fragment_Processed.class);
		TabListener.addTab(this, "預告", ICT_Teacher_Homework_List_Fragment_Forenotice.class);
	}
}
