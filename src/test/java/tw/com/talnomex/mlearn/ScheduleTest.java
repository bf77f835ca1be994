/*
 * Tests the schedule screens. Logging in as t001 must open the week timetable with each of that
 * teacher's courses in its period and day cells. The grid must pan to its far corner, a period
 * code must toggle to its start time, and a quick second tap must enlarge a cell's text by half.
 * The second test starts the timetable as A201 and finds no courses. It then presses the role
 * menu's assistant button, which must store scheduleState 1 and open a timetable with the
 * assistant's course.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The schedule login and the week timetable by role. */
public class ScheduleTest extends StandInTest {

	/** The cell of a period code (row) and a day 1-7 (column). */
	private static TextView cell(Schedule_List_Activity activity, String period, int day) {
		// Row 0 and column 0 of textViews hold headers, hence the +1 on the period's index in
		// order; an unknown period gives index -1 and so row 0.
		return activity.textViews[Arrays.asList(Schedule_List_Activity.order).indexOf(period) + 1][day];
	}

	private static boolean shownWhole(View view) {
		Rect shown = new Rect();
		// getGlobalVisibleRect is false when no part of the view shows, and a visible rect smaller
		// than the view means clipping, so only an unclipped view counts as whole.
		return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
	}

	private static void touch(TextView view, int action, long time) {
		long down = SystemClock.uptimeMillis();
		// Down time is the current uptime and event time lies time ms later, at point (5, 5), so
		// the caller's offsets set the gap between taps.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, 5, 5, 0));
	}

	@Test
	public void loginShowsTheTeachersCoursesInTheirCellsAndTheGridSwitchesAndZooms() {
		Schedule_Login_Activity login = Robolectric.buildActivity(Schedule_Login_Activity.class).setup().get();
		((EditText) login.findViewById(R.id.editText_account)).setText("t001");
		((EditText) login.findViewById(R.id.editText_password)).setText("teach001");
		((Button) login.findViewById(R.id.button_login)).performClick();
		waitUntil("the ticket", () -> prefs().getString("loginTicket", null) != null);
		Schedule_List_Activity schedule = next(Schedule_List_Activity.class);
		waitUntil("the courses", () -> cell(schedule, "C", 2).length() > 0);
		for (String[] at : new String[][] { { "資料結構", "2C", "2D", "4E", "4F" }, { "作業系統", "3A", "3B", "5C" },
				{ "機器學習", "1G", "1H" } }) {
			for (int i = 1; i < at.length; i++) {
				// Each code is a day digit then a period, so 2C gives day 2 and period C, and 資料結構
				// must be in cell(C, 2).
				assertEquals(at[i], at[0], cell(schedule, at[i].substring(1), at[i].charAt(0) - '0').getText().toString());
			}
		}
		assertEquals("", cell(schedule, "C", 1).getText().toString());
		assertTrue("J/日 fits unscrolled", !shownWhole(schedule.textViews[16][7]));
		View window = schedule.getWindow().getDecorView();
		touch(window, 300, 200, 200, 200, 100, 200, 10, 200);
		touch(window, 100, 400, 100, 300, 100, 200, 100, 100);
		assertTrue("J/日 out of reach", shownWhole(schedule.textViews[16][7]));

		TextView code = schedule.textViews[1][0];
		code.performClick();
		// The code cell toggles on each click between its start time and the period code M.
		assertEquals("06:00", code.getText().toString());
		code.performClick();
		assertEquals("M", code.getText().toString());

		TextView course = cell(schedule, "C", 2);
		float size = course.getTextSize();
		touch(course, MotionEvent.ACTION_DOWN, 0);
		touch(course, MotionEvent.ACTION_UP, 50);
		touch(course, MotionEvent.ACTION_DOWN, 150);
		// A down, an up at 50 ms and a down at 150 ms count as a double tap, scaling the text size
		// by 1.5.
		assertEquals(size * 1.5f, course.getTextSize(), 0.01f);
	}

	@Test
	public void theMenusRoleChoosesTheCoursesShown() {
		prefs().edit().putString("loginTicket", server.newTicket("A201")).putString("accountId", "A201").commit();
		Schedule_List_Activity teacher = Robolectric.buildActivity(Schedule_List_Activity.class).setup().get();
		waitUntil("the courses", () -> teacher.mCourseData_list != null);
		assertEquals(0, teacher.mCourseData_list.size());
		assertEquals("", cell(teacher, "C", 2).getText().toString());

		teacher.onOptionsItemSelected(new ActionMenuItem(teacher, 0, R.id.menu_item_schedule_teacher, 0, 0, "教師"));
		waitUntil("the menu", () -> teacher.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment menu = (DialogFragment) teacher.getSupportFragmentManager().findFragmentByTag("dialog");
		menu.getView().findViewById(R.id.button_assistant).performClick();
		assertEquals(1, prefs().getInt("scheduleState", -1));
		Schedule_List_Activity assistant = next(Schedule_List_Activity.class);
		waitUntil("the courses", () -> cell(assistant, "C", 2).length() > 0);
		assertEquals("資料結構", cell(assistant, "C", 2).getText().toString());
		assertEquals("", cell(assistant, "G", 1).getText().toString());
	}
}
