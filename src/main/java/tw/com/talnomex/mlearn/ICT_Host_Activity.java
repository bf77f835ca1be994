package tw.com.talnomex.mlearn;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * 課程畫面共用: 標題列 (返回), 右上角選單與選單對話框, 分頁
 */
public abstract class ICT_Host_Activity extends SherlockFragmentActivity {
	private final int mMenu;
	private final Class<? extends DialogFragment> mMenuDialog;

	/**
	 * menu is the options menu inflated; menuDialog the dialog its menu_item_ict_menu shows.
	 */
	protected ICT_Host_Activity(int menu, Class<? extends DialogFragment> menuDialog) {
		mMenu = menu;
		mMenuDialog = menuDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(mMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_ict_menu:
			showMenuDialog(this, (DialogFragment) Fragment.instantiate(this, mMenuDialog.getName()));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Shows a menu dialog as the forum lists do: a dialog already shown is removed first, and the
	 * dialog's cancel button pops the back stack entry added here.
	 */
	public static void showMenuDialog(SherlockFragmentActivity activity, DialogFragment dialog) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		dialog.show(ft, "dialog");
	}

	/**
	 * One tab of an activity's action bar, shared by all the tabbed screens. The tab's fragment is
	 * added to android.R.id.content when the tab is first selected (tagged with its class name),
	 * then only detached and attached again: a detached fragment keeps its activity, so a list
	 * whose answer comes in late still finds getActivity().
	 */
	public static class TabListener implements ActionBar.TabListener {
		private final SherlockFragmentActivity mActivity;
		private final Class<? extends Fragment> mClass;
		private Fragment mFragment;

		public TabListener(SherlockFragmentActivity activity, Class<? extends Fragment> clz) {
			mActivity = activity;
			mClass = clz;
			// After the activity is re-created the fragment manager brings the fragment back;
			// it stays detached until its tab is selected.
			mFragment = activity.getSupportFragmentManager().findFragmentByTag(clz.getName());
			if (mFragment != null && !mFragment.isDetached()) {
				activity.getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
			}
		}

		/**
		 * Adds a tab with the given text showing a clz fragment; the first tab added is selected.
		 */
		public static void addTab(SherlockFragmentActivity activity, String text, Class<? extends Fragment> clz) {
			ActionBar actionBar = activity.getSupportActionBar();
			actionBar.addTab(actionBar.newTab().setText(text).setTabListener(new TabListener(activity, clz)));
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				ft.add(android.R.id.content, mFragment, mClass.getName());
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Nothing to do
		}
	}
}
