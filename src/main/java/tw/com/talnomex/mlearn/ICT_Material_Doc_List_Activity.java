package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * 教材: 講義 / 參考資料 兩個分頁
 */
public class ICT_Material_Doc_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Material_Doc_List_Activity";
	public static final boolean D = false;

	public ICT_Material_Doc_List_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_3.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		TabListener.addTab(this, "講義", ICT_Material_Doc_List_Fragment_Lecture.class);
		TabListener.addTab(this, "參考資料", ICT_Material_Doc_List_Fragment_Reference.class);
	}
}
