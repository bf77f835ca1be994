package tw.com.talnomex.mlearn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * 教材檔案列表: 標題為所選教材名稱 (displayName)
 */
public class ICT_Material_Doc_Detail_List_Activity extends ICT_Host_Activity {
	public static final String TAG = "ICT_Material_Doc_Detail_List_Activity";
	public static final boolean D = false;

	public ICT_Material_Doc_Detail_List_Activity() {
		super(R.menu.ict_student_forum_list_action_provider, ICT_Menu_Fragment_Dialog_3.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		SharedPreferences mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		String displayName = mSharedPreferences.getString("displayName", "");
		Log.w(TAG, "displayName = " + displayName);
		getSupportActionBar().setTitle(displayName);

		// After a re-creation the fragment manager restores the fragment itself
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ICT_Material_Doc_Detail_List_Fragment()).commit();
		}
	}
}
