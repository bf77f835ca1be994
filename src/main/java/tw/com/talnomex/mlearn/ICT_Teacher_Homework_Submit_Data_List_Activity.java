package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * 作業繳交名單: 已繳交 / 未繳交 兩個分頁
 */
public class ICT_Teacher_Homework_Submit_Data_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Teacher_Homework_Submit_Data_List_Activity";
	public static final boolean D = false;

	public ICT_Teacher_Homework_Submit_Data_List_Activity() {
		super(R.menu.ict_teacher_homework_submit_data_list_action_provider, ICT_Menu_Fragment_Dialog_3.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		TabListener.addTab(this, "已繳交", ICT_Teacher_Homework_Submit_Data_List_Fragment_Submit.class);
		TabListener.addTab(this, "未繳交", ICT_Teacher_Homework_Submit_Data_List_Fragment_No_Submit.class);
	}
}
