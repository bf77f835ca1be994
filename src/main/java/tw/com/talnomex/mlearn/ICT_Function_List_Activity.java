package tw.com.talnomex.mlearn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * 功能列表: 標題為所選課程名稱 (courseName)
 */
public class ICT_Function_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Function_List_Activity";
	public static final boolean D = false;

	public ICT_Function_List_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_2.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		SharedPreferences mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		String courseName = mSharedPreferences.getString("courseName", "");
		Log.w(TAG, "courseName = " + courseName);
		getSupportActionBar().setTitle(courseName);

		// After a re-creation the fragment manager restores the fragment itself
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ICT_Function_List_Fragment()).commit();
		}
	}
}
