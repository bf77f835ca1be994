/*
 * Robolectric tests of the homework screens for student and teacher, each seeded with the prefs of
 * a signed-in member of course C101. Lists sit in tabs whose fragments are found by their class
 * name used as the tag. tab() selects a tab and waits until that fragment's list holds the
 * expected homework plus a header row, so row 1 is the first homework. Names are read from the
 * server's homework rows, and opening a file is checked through the ACTION_VIEW intent the screen
 * starts.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeworkTest extends StandInTest {

	/** The prefs that login and picking course C101 leave. */
	private void signIn(String accountId, String account, String name, String role) {
		// commit() is synchronous, so the screen built next already sees the ticket, account, role
		// and course.
		prefs().edit().putString("loginTicket", server.newTicket(accountId)).putString("accountId", accountId)
				.putString("account", account).putString("name", name).putString("courseId", "C101")
				.putString("courseName", "資料結構").putString("userRole", role).commit();
	}

	/** The function list's homework row, as the user taps it. */
	private static void openHomeworkFunction() {
		ICT_Function_List_Activity functions = Robolectric.buildActivity(ICT_Function_List_Activity.class).setup().get();
		// Position 2 is the homework row of the function list.
		click((ListView) functions.findViewById(R.id.listView), 2);
	}

	private static void click(ListView list, int position) {
		// The adapter's own item id is passed, so listeners that look up rows by id get what a
		// real tap would give them.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static ListView list(SherlockFragmentActivity a, Class<? extends Fragment> fragment) {
		// Returns null while the fragment is missing or has no view yet, which the wait in tab()
		// treats as not ready.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(fragment.getName());
		View v = f == null ? null : f.getView();
		return v == null ? null : (ListView) v.findViewById(R.id.listView);
	}

	/** Selects tab i and waits for its list; the list's count includes its header row. */
	private static ListView tab(SherlockFragmentActivity a, int i, Class<? extends Fragment> fragment, int rows) {
		// Worked example: tab(a, 2, Processed, 2) selects the third tab and returns once its list
		// counts 3 rows, the header and two homework rows.
		a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(i));
		// The count must be exact, so a list still showing an earlier load, or one with an extra
		// row, keeps the wait going.
		waitUntil("tab " + i, () -> list(a, fragment) != null && list(a, fragment).getAdapter() != null
				&& list(a, fragment).getAdapter().getCount() == rows + 1);
		return list(a, fragment);
	}

	private String name(String homeworkId) {
		// An id with no homework row makes row() return null and this line throw a
		// NullPointerException.
		return server.row("homework", "id", homeworkId).get("displayName");
	}

	private static void assertShows(Activity a, String... texts) {
		String shown = screen(a);
		for (String t : texts) {
			assertTrue(t + " in " + shown, shown.contains(t));
		}
	}

	private static void waitForViewer(String fileName) {
		waitUntil("the viewer", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		// getNextStartedActivity consumes the start, so later checks see only newer ones. Only the
		// end of the path is compared.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath().endsWith(fileName));
	}

	@Test
	public void studentListsShowEachHomeworkInItsOwnList() {
		signIn("A101", "s001", "Chen Wei", "student");
		openHomeworkFunction();
		ICT_Student_Homework_List_Activity a = next(ICT_Student_Homework_List_Activity.class);
		// Tabs 0 to 3 hold one homework each: H1, H3, H4 and H2, in that order.
		tab(a, 0, ICT_Student_Homework_List_Fragment_Need_Submit.class, 1);
		assertShows(a, name("H1"), "2024-03-01~2099-12-31", "檔案上傳");
		tab(a, 1, ICT_Student_Homework_List_Fragment_Peer.class, 1);
		assertShows(a, name("H3"));
		tab(a, 2, ICT_Student_Homework_List_Fragment_Not_Submit.class, 1);
		assertShows(a, name("H4"));
		tab(a, 3, ICT_Student_Homework_List_Fragment_Submitted.class, 1);
		assertShows(a, name("H2"));
	}

	@Test
	public void studentDetailShowsTheHomeworkAndItsFilesWhichOpen() {
		signIn("A101", "s001", "Chen Wei", "student");
		ICT_Student_Homework_List_Activity a = Robolectric.buildActivity(ICT_Student_Homework_List_Activity.class)
				.setup().get();
		// Row 1 is the first homework, since row 0 is the header.
		click(tab(a, 3, ICT_Student_Homework_List_Fragment_Submitted.class, 1), 1);
		ICT_Student_Homework_Detail_Activity detail = next(ICT_Student_Homework_Detail_Activity.class);
		ListView files = (ListView) detail.findViewById(R.id.listView);
		// The due date appearing shows that the detail has loaded, not only that its adapter
		// exists.
		waitUntil("the files", () -> files.getAdapter() != null && screen(detail).contains("2024-03-18"));
		assertShows(detail, name("H2"), "第三章 堆疊", "以陣列實作堆疊與環狀佇列。", "2024-03-04~2024-03-18",
				"作業附件1:作業二說明.txt", "已繳附件1:hw2_chen.txt");
		// The three rows are a header, the homework's file and the submitted file, so position 2
		// opens the submitted one.
		assertEquals(3, files.getAdapter().getCount());
		click(files, 2);
		waitForViewer("hw2_chen.txt");
	}

	@Test
	public void studentDetailWithoutSubmissionShowsTheHomeworkFilesOnly() {
		signIn("A101", "s001", "Chen Wei", "student");
		ICT_Student_Homework_List_Activity a = Robolectric.buildActivity(ICT_Student_Homework_List_Activity.class)
				.setup().get();
		click(tab(a, 0, ICT_Student_Homework_List_Fragment_Need_Submit.class, 1), 1);
		ICT_Student_Homework_Detail_Activity detail = next(ICT_Student_Homework_Detail_Activity.class);
		ListView files = (ListView) detail.findViewById(R.id.listView);
		waitUntil("the files", () -> files.getAdapter() != null);
		// The two rows are the header and the homework's single file, with no submitted-file row.
		assertEquals(2, files.getAdapter().getCount());
		assertShows(detail, "作業附件1:作業一說明.txt");
	}

	@Test
	public void tappingAStudentListsMemoRowOpensNothing() {
		signIn("A101", "s001", "Chen Wei", "student");
		ICT_Student_Homework_List_Activity a = Robolectric.buildActivity(ICT_Student_Homework_List_Activity.class)
				.setup().get();
		// getChildAt(0) is each list's first laid-out row; tapping it on either tab must start no
		// activity.
		tap(tab(a, 1, ICT_Student_Homework_List_Fragment_Peer.class, 1).getChildAt(0));
		tap(tab(a, 2, ICT_Student_Homework_List_Fragment_Not_Submit.class, 1).getChildAt(0));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Detaching and attaching the detail fragment rebuilds its view while the fragment lives on. */
	@Test
	public void studentDetailShownAgainListsEachFileOnce() {
		signIn("A101", "s001", "Chen Wei", "student");
		ICT_Student_Homework_List_Activity a = Robolectric.buildActivity(ICT_Student_Homework_List_Activity.class)
				.setup().get();
		click(tab(a, 3, ICT_Student_Homework_List_Fragment_Submitted.class, 1), 1);
		ICT_Student_Homework_Detail_Activity detail = next(ICT_Student_Homework_Detail_Activity.class);
		waitUntil("the files", () -> ((ListView) detail.findViewById(R.id.listView)).getAdapter() != null);
		FragmentManager fm = detail.getSupportFragmentManager();
		Fragment f = fm.findFragmentById(android.R.id.content);
		// Detaching destroys the fragment's view, and attaching builds it again on the same
		// fragment instance. A fragment that kept its rows and added them again would show more
		// than three.
		fm.beginTransaction().detach(f).commit();
		// executePendingTransactions applies each commit at once, so the detach has finished
		// before the attach starts.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		ListView files = (ListView) f.getView().findViewById(R.id.listView);
		waitUntil("the files again", () -> files.getAdapter() != null);
		assertEquals(3, files.getAdapter().getCount());
	}

	@Test
	public void leavingHomeworkScreensBeforeTheirAnswerCrashesNothing() throws IOException {
		// The same teacher session serves all five screens, the student ones included.
		signIn("A001", "t001", "Lin Mei-hua", "teacher");
		for (Class<? extends SherlockFragmentActivity> screen : List.of(ICT_Student_Homework_List_Activity.class,
				ICT_Teacher_Homework_List_Activity.class, ICT_Teacher_Homework_Submit_Data_List_Activity.class,
				ICT_Teacher_Homework_Submit_Data_Detail_Activity.class, ICT_Student_Homework_Detail_Activity.class)) {
			leaveEachTabBeforeItsAnswer(screen);
		}
	}

	@Test
	public void teacherListsSortTheCourseHomeworkByDatesAndGrading() {
		signIn("A001", "t001", "Lin Mei-hua", "teacher");
		openHomeworkFunction();
		ICT_Teacher_Homework_List_Activity a = next(ICT_Teacher_Homework_List_Activity.class);
		tab(a, 0, ICT_Teacher_Homework_List_Fragment_Processing.class, 1);
		assertShows(a, name("H1"), "已繳：1 未繳：1");
		tab(a, 1, ICT_Teacher_Homework_List_Fragment_Pending.class, 1);
		assertShows(a, name("H2"));
		// Only the processed tab holds two homework rows, H3 and H4.
		tab(a, 2, ICT_Teacher_Homework_List_Fragment_Processed.class, 2);
		assertShows(a, name("H3"), name("H4"));
		tab(a, 3, ICT_Teacher_Homework_List_Fragment_Forenotice.class, 1);
		assertShows(a, name("H5"), "已繳：0 未繳：2");
	}

	@Test
	public void teacherSeesSubmissionsAndOpensASubmittedFile() {
		signIn("A001", "t001", "Lin Mei-hua", "teacher");
		ICT_Teacher_Homework_List_Activity a = Robolectric.buildActivity(ICT_Teacher_Homework_List_Activity.class)
				.setup().get();
		click(tab(a, 0, ICT_Teacher_Homework_List_Fragment_Processing.class, 1), 1);
		ICT_Teacher_Homework_Submit_Data_List_Activity submits = next(ICT_Teacher_Homework_Submit_Data_List_Activity.class);
		ListView submitted = tab(submits, 0, ICT_Teacher_Homework_Submit_Data_List_Fragment_Submit.class, 1);
		// The homework name is waited on separately from the list, which tab() has already waited
		// for.
		waitUntil("the homework", () -> screen(submits).contains(name("H1")));
		assertShows(submits, "Wang Yu-ting", "繳交時間:2024-03-10 21:15");
		tab(submits, 1, ICT_Teacher_Homework_Submit_Data_List_Fragment_No_Submit.class, 1);
		assertShows(submits, "Chen Wei");
		// Returns to the submitted tab so that its list is the one shown when its row 1 is
		// clicked.
		tab(submits, 0, ICT_Teacher_Homework_Submit_Data_List_Fragment_Submit.class, 1);
		click(list(submits, ICT_Teacher_Homework_Submit_Data_List_Fragment_Submit.class), 1);
		ICT_Teacher_Homework_Submit_Data_Detail_Activity detail = next(ICT_Teacher_Homework_Submit_Data_Detail_Activity.class);
		ListView files = (ListView) detail.findViewById(R.id.listView);
		waitUntil("the files", () -> files.getAdapter() != null);
		assertShows(detail, "hw1_wang.txt");
		// Row 1, after the header, opens the submitted file.
		click(files, 1);
		waitForViewer("hw1_wang.txt");
	}

	@Test
	public void forenoticeShowsTheHomeworkAndTheWholeClassAsNotSubmitted() {
		signIn("A001", "t001", "Lin Mei-hua", "teacher");
		ICT_Teacher_Homework_List_Activity a = Robolectric.buildActivity(ICT_Teacher_Homework_List_Activity.class)
				.setup().get();
		click(tab(a, 3, ICT_Teacher_Homework_List_Fragment_Forenotice.class, 1), 1);
		ICT_Teacher_Homework_Submit_Data_Forenotice_Activity f = next(ICT_Teacher_Homework_Submit_Data_Forenotice_Activity.class);
		ListView students = (ListView) f.findViewById(R.id.listView);
		// Waits for both the list and the homework name, then expects both class members among
		// those who did not submit.
		waitUntil("the students", () -> students.getAdapter() != null && screen(f).contains(name("H5")));
		assertShows(f, "2099-05-01~2099-06-15", "Chen Wei", "Wang Yu-ting");
	}
}
