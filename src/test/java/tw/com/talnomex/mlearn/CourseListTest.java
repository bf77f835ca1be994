/*
 * Covers the course list, whose tabs list the account's courses by role, the function list, whose
 * rows depend on the role a course row leaves in prefs, and the menu dialogs that lead back to
 * both. The fixture account A201 is an assistant in C101 and a student in C103, so the teacher tab
 * must stay empty. Each function-list test sets the role in prefs and then checks which screen
 * each row starts, in row order. The menu test reaches the course list through one menu dialog and
 * the function list through another.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Course lists by role, the function list and the menu dialogs that lead back to them. */
public class CourseListTest extends StandInTest {

	/** Logged in as the assistant A201 (assistant in C101, student in C103), as login leaves the prefs. */
	private ICT_Course_List_Activity courseList() {
		// Only the ticket and account id are set, as the course list reads its courses from the
		// server.
		prefs().edit().putString("loginTicket", server.newTicket("A201")).putString("accountId", "A201").commit();
		return Robolectric.buildActivity(ICT_Course_List_Activity.class).setup().get();
	}

	private static ListView tab(ICT_Course_List_Activity activity, int index, Class<? extends Fragment> type) {
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		// Each tab's fragment is added under its class name, so the wait ends when the selected
		// tab's fragment exists.
		waitUntil("the tab", () -> activity.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
		View view = activity.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
		ListView list = (ListView) view.findViewById(R.id.listView);
		waitUntil("the courses", () -> list.getAdapter() != null);
		// Lays out the rows so that texts and getChildAt can see them.
		shadowOf(list).populateItems();
		return list;
	}

	private static ICT_Function_List_Activity functionList(String userRole) {
		prefs().edit().putString("userRole", userRole).putString("courseName", "資料結構").commit();
		return Robolectric.buildActivity(ICT_Function_List_Activity.class).setup().get();
	}

	/** Clicks each row of the function list and names the screens they start, in order. */
	private static void assertRowsStart(ICT_Function_List_Activity activity, Class<?>... screens) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The list must have exactly as many rows as screens are named.
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Each click passes a null view with the row's position as its id, so the list's
			// handler must work from the position alone.
			list.performItemClick(null, i, i);
			Intent started = shadowOf((android.app.Application) app()).getNextStartedActivity();
			assertEquals("row " + i, screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void eachTabShowsTheAccountsCoursesInItsRoleAndARowOpensTheFunctionList() {
		ICT_Course_List_Activity activity = courseList();
		ListView teacher = tab(activity, 0, ICT_Course_List_Fragment_Teacher.class);
		// A201 teaches nothing, so the teacher tab has no rows and shows its empty view.
		assertEquals(0, teacher.getAdapter().getCount());
		assertEquals(View.VISIBLE, teacher.getEmptyView().getVisibility());
		ListView student = tab(activity, 2, ICT_Course_List_Fragment_Student.class);
		assertEquals(1, student.getAdapter().getCount());
		assertTrue(texts(student), texts(student).contains("機器學習"));
		ListView assistant = tab(activity, 1, ICT_Course_List_Fragment_Assistant.class);
		String shown = texts(assistant);
		assertEquals(shown, 1, assistant.getAdapter().getCount());
		assertTrue(shown, shown.contains("資料結構") && shown.contains("Lin Mei-hua 老師") && shown.contains("112(2)/CS2001"));
		tap(assistant.getChildAt(0));
		// Tapping a course row stores the course and the role of the tab it was chosen in.
		assertEquals("C101", prefs().getString("courseId", null));
		assertEquals("資料結構", prefs().getString("courseName", null));
		assertEquals("assistant", prefs().getString("userRole", null));
		next(ICT_Function_List_Activity.class);
	}

	@Test
	public void studentFunctionListShowsTheCourseAndEachRowStartsItsScreen() {
		ICT_Function_List_Activity activity = functionList("student");
		assertTrue(screen(activity), screen(activity).contains("資料結構"));
		assertRowsStart(activity, ICT_Student_Announce_List_Activity.class, ICT_Material_Doc_List_Activity.class,
				ICT_Student_Homework_List_Activity.class, ICT_Student_Forum_List_Activity.class,
				ICT_Send_EMail_Activity.class, ICT_Score_List_Activity.class, ICT_Member_List_Activity.class,
				ICT_Student_Absent_Activity.class);
	}

	@Test
	public void assistantGetsTheTeacherFunctionList() {
		// The assistant gets the teacher screens, one row fewer than a student, with no score
		// list.
		assertRowsStart(functionList("assistant"), ICT_Teacher_Announce_List_Activity.class,
				ICT_Material_Doc_List_Activity.class, ICT_Teacher_Homework_List_Activity.class,
				ICT_Teacher_Forum_List_Activity.class, ICT_Send_EMail_Activity.class, ICT_Member_List_Activity.class,
				ICT_Teacher_Absence_List_Activity.class);
	}

	@Test
	public void menuDialogsGoBackToTheCourseListAndTheFunctionList() {
		ICT_Function_List_Activity activity = functionList("teacher");
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.menu_item_ict_menu, 0, 0, "menu"));
		click(activity, R.id.button_return_courseList);
		next(ICT_Course_List_Activity.class);
		// Shows a second menu dialog type directly, to check its button to the function list.
		ICT_Host_Activity.showMenuDialog(activity, new ICT_Menu_Fragment_Dialog_3());
		click(activity, R.id.button_return_functionList);
		next(ICT_Function_List_Activity.class);
	}

	static void click(Activity activity, int button) {
		// Menu dialogs are found under the tag "dialog", and the wait lets a just-opened dialog
		// appear first.
		waitUntil("the menu", () -> ((ICT_Function_List_Activity) activity).getSupportFragmentManager()
				.findFragmentByTag("dialog") != null);
		DialogFragment dialog = (DialogFragment) ((ICT_Function_List_Activity) activity).getSupportFragmentManager()
				.findFragmentByTag("dialog");
		dialog.getView().findViewById(button).performClick();
	}

	@Test
	public void leavingTheCourseListBeforeItsAnswerIsNoCrash() throws IOException {
		leaveEachTabBeforeItsAnswer(ICT_Course_List_Activity.class);
	}
}
