package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * 成員名單: 教師 / 學生 / 助教 三個分頁
 */
public class ICT_Member_List_Activity extends SherlockFragmentActivity {
	public static final String TAG = "ICT_Member_List_Activity";
	public static final boolean D = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w(TAG, "onCreate");

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ICT_Course_List_Activity.TabListener.addTab(this, "教師", ICT_Member_List_Fragment_Teacher.class);
		ICT_Course_List_Activity.TabListener.addTab(this, "學生", ICT_Member_List_Fragment_Student.class);
		ICT_Course_List_Activity.TabListener.addTab(this, "助教", ICT_Member_List_Fragment_Auditor.class);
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
			ICT_Course_List_Activity.showMenuDialog(this, new ICT_Menu_Fragment_Dialog_3());
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
