package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * 學生公告: 最新公告 / 重要公告 兩個分頁
 */
public class ICT_Student_Announce_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Student_Announce_List_Activity";
	public static final boolean D = false;

	public ICT_Student_Announce_List_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_3.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		TabListener.addTab(this, "最新公告", ICT_Student_Announce_List_Fragment_New.class);
		TabListener.addTab(this, "重要公告", ICT_Student_Announce_List_Fragmen_Old.class);
	}
}
