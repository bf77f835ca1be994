package tw.com.talnomex.mlearn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * 功能列表: 標題為所選課程名稱 (courseName)
 */
public class ICT_Function_List_Activity extends SherlockFragmentActivity {
	public static final String TAG = "ICT_Function_List_Activity";
	public static final boolean D = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SharedPreferences mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);
		String courseName = mSharedPreferences.getString("courseName", "");
		Log.w(TAG, "courseName = " + courseName);
		getSupportActionBar().setTitle(courseName);

		// After a re-creation the fragment manager restores the fragment itself
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ICT_Function_List_Fragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ict_student_forum_list_action_provider, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_ict_menu:
			ICT_Course_List_Activity.showMenuDialog(this, new ICT_Menu_Fragment_Dialog_2());
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
