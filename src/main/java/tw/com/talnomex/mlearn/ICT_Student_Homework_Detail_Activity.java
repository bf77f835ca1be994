package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

/**
 * 學生作業內容
 */
public class ICT_Student_Homework_Detail_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Student_Homework_Detail_Activity";
	public static final boolean D = false;

	public ICT_Student_Homework_Detail_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_3.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		// After a re-creation the fragment manager restores the fragment itself
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ICT_Student_Homework_Detail_Fragment()).commit();
		}
	}
}
