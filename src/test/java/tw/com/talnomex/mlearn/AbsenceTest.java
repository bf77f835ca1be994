/*
 * Drives the roll-call screens of course C101 end to end against the test server, as a student
 * reading their record and as a teacher listing, adding and editing roll calls. Each test first
 * writes the prefs that login and a course pick would leave, then opens a screen either through
 * the function list or by building it directly. The tests check what the screens show and what
 * rows the server holds afterwards. They also cover screens whose student list fails to load,
 * saves the server refuses, and date and time pickers that must survive the screen being made
 * again.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tw.com.talnomex.mlearn.stub.MService;

public class AbsenceTest extends StandInTest {
	/**
	 * The two screens that share the roll-call form; the failure and picker tests run each check
	 * once on each of them.
	 */
	private static final List<Class<? extends SherlockFragmentActivity>> SCREENS =
			List.of(ICT_Teacher_Absence_Add_Activity.class, ICT_Teacher_Absence_Edit_Activity.class);

	/** The prefs that login and a pick in C101's course list leave. */
	private void as(String accountId, String account, String name, String role) {
		// Each call asks the server for a fresh ticket for the account, so switching accounts
		// within a test replaces the whole login state.
		prefs().edit().putString("loginTicket", server.newTicket(accountId)).putString("accountId", accountId)
				.putString("account", account).putString("name", name).putString("courseId", "C101")
				.putString("courseName", "資料結構").putString("userRole", role).commit();
	}

	/**
	 * The position is a row of the function list, which differs by role: row 7 is the student's
	 * absence screen and row 6 the teacher's roll-call list, matching the order that
	 * CourseListTest checks.
	 */
	private static <T extends Activity> T openFunction(int position, Class<T> type) {
		ICT_Function_List_Activity functions = Robolectric.buildActivity(ICT_Function_List_Activity.class).setup().get();
		shadowOf((ListView) functions.findViewById(R.id.listView)).performItemClick(position);
		return next(type);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView loaded(Activity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		// getChildCount counts the row views that are laid out, so this waits until exactly that
		// many rows are on screen, not merely until the adapter is set.
		waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getChildCount() == rows);
		return list;
	}

	private static void click(Activity a, int id) {
		tap(a.findViewById(id));
	}

	private static void press(DialogInterface dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the dialog to close lets its button handler finish before the test goes on
		// to the next field.
		waitUntil("the dialog closed", () -> !((AlertDialog) dialog).isShowing());
	}

	private static void waitForDialog(String message) {
		// getMessage gives a CharSequence that may be null, so String.valueOf turns it into text
		// that can be compared; the wait ends only when the newest dialog both shows and carries
		// this exact message.
		waitUntil(message, () -> latestDialog() != null && latestDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
	}

	private static void send(SherlockFragmentActivity a) {
		// Builds a menu item with the send id and hands it straight to the screen's menu handler,
		// without going through the action bar.
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.menu_item_ict_send, 0, 0, "送出"));
	}

	/** Lets the screen run for a second, as a user waits, so that whatever was still to come has come. */
	private static void settle() {
		// The end time is fixed before the wait starts, so the wait lasts at least one second from
		// this call.
		long end = System.currentTimeMillis() + 1000;
		waitUntil("a second", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void studentSeesTheRulesAndTheRecordOfTheCourse() {
		as("A101", "s001", "Chen Wei", "student");
		ICT_Student_Absent_Activity record = openFunction(7, ICT_Student_Absent_Activity.class);
		// The score and the rules text can arrive separately, so the wait covers both before
		// anything is compared.
		waitUntil("the record", () -> text(record, R.id.textView_record_score_value).length() > 0
				&& text(record, R.id.textView_absence_descr).length() > 0);
		assertEquals("缺席每次扣 2 分，遲到每次扣 1 分，請假每次扣 0 分。", text(record, R.id.textView_absence_descr));
		assertEquals("2", text(record, R.id.textView_record_count_value));
		assertEquals("2024/02/20 12:10:00 缺席\n2024/02/27 09:10:00 遲到", text(record, R.id.textView_record_date_value));
		// The score follows the rules above: one absence at 2 points plus one late arrival at 1
		// point gives 3.
		assertEquals("3", text(record, R.id.textView_record_score_value));
	}

	@Test
	public void teacherListsTheCourseRollCallsAndOpensOne() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		ICT_Teacher_Absence_List_Activity list = openFunction(6, ICT_Teacher_Absence_List_Activity.class);
		ListView rows = loaded(list, R.id.listView, 2);
		// Rows show name and then time, newest first, so row 1 is the first week's roll call.
		assertEquals("第二週點名\n2024/02/27 09:10:00\n第一週點名\n2024/02/20 12:10:00\n", texts(rows));
		shadowOf(rows).performItemClick(1);
		// The click stores the chosen roll call's id in prefs, and the edit screen it starts reads
		// that id.
		assertEquals("AD1", prefs().getString("absenceDateId", null));
		next(ICT_Teacher_Absence_Edit_Activity.class);
	}

	@Test
	public void addingARollCallShowsItInTheListAndTheRecords() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		ActivityController<ICT_Teacher_Absence_List_Activity> list =
				Robolectric.buildActivity(ICT_Teacher_Absence_List_Activity.class).setup();
		loaded(list.get(), R.id.listView, 2);
		list.get().onOptionsItemSelected(new ActionMenuItem(list.get(), 0, R.id.menu_item_ict_absent_add, 0, 0, "新增點名"));
		// Pausing and stopping the list is what the platform does when the add screen covers it;
		// the restart further down brings it back so it loads again.
		list.pause().stop();
		ICT_Teacher_Absence_Add_Activity add = next(ICT_Teacher_Absence_Add_Activity.class);
		ListView students = loaded(add, R.id.listView1, 2);
		((EditText) add.findViewById(R.id.editText_activityName)).setText("期中點名");
		click(add, R.id.editText_adsence_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 3 is April and the saved date reads
		// 2024/04/16.
		date.updateDate(2024, 3, 16);
		press(date);
		click(add, R.id.editText_adsence_time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 30);
		press(time);
		// Marks every student absent before one of them is changed to leave.
		click(add, R.id.checkBox_all_absence);
		students.getChildAt(1).findViewById(R.id.radioButton_leave).performClick();
		int[] at = new int[2];
		students.getLocationInWindow(at);
		// Swipes upward across the list, from 5 pixels above its bottom to 5 below its top, so the
		// reason is typed after the list has been scrolled with a pick already made.
		touch(add.getWindow().getDecorView(), at[0] + 20, at[1] + students.getHeight() - 5, at[0] + 20, at[1] + 5);
		tap(students.getChildAt(1).findViewById(R.id.editText_reason));
		AlertDialog reason = latestDialog();
		((EditText) shadowOf(reason).getView()).setText("家中有事");
		press(reason);
		add.onOptionsItemSelected(new ActionMenuItem(add, 0, R.id.menu_item_ict_send, 0, 0, "送出"));
		waitForDialog("點名成功");
		press(latestDialog());
		assertTrue(add.isFinishing());

		list.restart().start().resume();
		// The list comes back with three rows, and the new roll call sorts first as the newest.
		assertTrue(texts(loaded(list.get(), R.id.listView, 3)).startsWith("期中點名\n2024/04/16 12:30:00\n"));
		// Index 2 is taken as A102's row written by this roll call; the stored type and reason
		// must match the leave pick and the typed text.
		Map<String, String> leave = server.rows("absencePerson", "studentId", "A102").get(2);
		assertEquals("2 家中有事", leave.get("absenceType") + " " + leave.get("reason"));
		// Switches to the student A101, who stayed absent, to see the new roll call in their
		// record.
		as("A101", "s001", "Chen Wei", "student");
		ICT_Student_Absent_Activity record = Robolectric.buildActivity(ICT_Student_Absent_Activity.class).setup().get();
		waitUntil("the record", () -> text(record, R.id.textView_record_score_value).length() > 0);
		assertEquals("3", text(record, R.id.textView_record_count_value));
		assertTrue(text(record, R.id.textView_record_date_value).endsWith("\n2024/04/16 12:30:00 缺席"));
		// A third absence adds 2 points to the earlier 3, giving 5.
		assertEquals("5", text(record, R.id.textView_record_score_value));
	}

	@Test
	public void editingFillsTheSavedRollCallAndSavesItAgain() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		// The edit screen loads the roll call named by this pref, the same one a click on the list
		// would have stored.
		prefs().edit().putString("absenceDateId", "AD1").commit();
		ICT_Teacher_Absence_Edit_Activity edit = Robolectric.buildActivity(ICT_Teacher_Absence_Edit_Activity.class).setup().get();
		ListView students = loaded(edit, R.id.listView1, 2);
		waitUntil("the roll call", () -> text(edit, R.id.editText_activityName).length() > 0);
		assertEquals("第一週點名 2024-02-20 12:10", text(edit, R.id.editText_activityName) + " "
				+ text(edit, R.id.editText_adsence_date) + " " + text(edit, R.id.editText_adsence_time));
		assertEquals(R.id.radioButton_absence, ((RadioGroup) students.getChildAt(0)
				.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		click(edit, R.id.editText_adsence_time);
		// The time picker opens at the saved hour, 12 from 12:10.
		assertEquals(12, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) edit.findViewById(R.id.editText_activityName)).setText("第一週補點");
		students.getChildAt(1).findViewById(R.id.radioButton_late).performClick();
		edit.onOptionsItemSelected(new ActionMenuItem(edit, 0, R.id.menu_item_ict_send, 0, 0, "送出"));
		waitForDialog("點名修改成功");
		// Still three roll calls: editing changes AD1 in place and does not add a row.
		assertEquals(3, server.rows("absenceDate").size());
		Map<String, String> saved = server.row("absenceDate", "id", "AD1");
		assertEquals("第一週補點 2024/02/20 12:10:00", saved.get("activityName") + " " + saved.get("absenceDate"));
		// A102's first row belongs to AD1 and now holds the type of the late pick.
		assertEquals("3", server.rows("absencePerson", "studentId", "A102").get(0).get("absenceType"));
	}

	@Test
	public void aTypedDateThatIsNoDateShowsTheErrorAndStoresNothing() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		ICT_Teacher_Absence_Add_Activity add = Robolectric.buildActivity(ICT_Teacher_Absence_Add_Activity.class).setup().get();
		loaded(add, R.id.listView1, 2);
		((EditText) add.findViewById(R.id.editText_adsence_date)).setText("下週二");
		add.onOptionsItemSelected(new ActionMenuItem(add, 0, R.id.menu_item_ict_send, 0, 0, "送出"));
		waitForDialog(add.getString(R.string.alert_dialog_exception_message));
		// The counts are those the server starts with, three roll calls and five per-student rows,
		// so the failed send stored nothing.
		assertEquals(3, server.rows("absenceDate").size());
		assertEquals(5, server.rows("absencePerson").size());
	}

	@Test
	public void withoutItsStudentListARollCallStillTakesTapsAndSavesItsDate() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		prefs().edit().putString("absenceDateId", "AD1").commit();
		// Every student-list request fails, so both screens open with no students.
		server.register("GetAbsenceStudentList", c -> {
			throw new IllegalStateException("busy");
		});
		for (Class<? extends SherlockFragmentActivity> screen : SCREENS) {
			SherlockFragmentActivity a = Robolectric.buildActivity(screen).setup().get();
			waitForDialog(a.getString(R.string.alert_dialog_exception_message));
			press(latestDialog());
			// The time field still fills even though the student list failed.
			waitUntil("the time", () -> text(a, R.id.editText_adsence_time).length() > 0);
			click(a, R.id.editText_adsence_time);
			ShadowDialog.getLatestDialog().dismiss();
			click(a, R.id.checkBox_all_absence);
			send(a);
			waitForDialog(screen == ICT_Teacher_Absence_Add_Activity.class ? "點名成功" : "點名修改成功");
		}
		// Only the add screen creates a roll call, so the count rises from three to four; with no
		// students listed, no per-student rows are written.
		assertEquals(4, server.rows("absenceDate").size());
		assertEquals(5, server.rows("absencePerson").size());
	}

	@Test
	public void aSaveTheServerRefusesShowsItsReasonAndGoesNoFurther() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		prefs().edit().putString("absenceDateId", "AD1").commit();
		for (String op : new String[] { "AddAbsencePerson", "AddAbsenceDate" }) {
			// Each operation in turn answers with status 1 and a description, which the screen
			// must show as its message.
			server.register(op, c -> MService.xml("Status", "1") + MService.xml("Description", op + " 不成功"));
			for (Class<? extends SherlockFragmentActivity> screen : SCREENS) {
				SherlockFragmentActivity a = Robolectric.buildActivity(screen).setup().get();
				loaded(a, R.id.listView1, 2);
				click(a, R.id.checkBox_all_absence);
				send(a);
				waitForDialog(op + " 不成功");
				// After a further second the newest dialog must still be the refusal, so no later
				// dialog such as a success message has replaced it.
				settle();
				assertEquals(op + " 不成功", String.valueOf(shadowOf(latestDialog()).getMessage()));
			}
		}
	}

	@Test
	public void aPickerLeftOpenIsBackWhenTheScreenIsMadeAgain() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		prefs().edit().putString("absenceDateId", "AD1").commit();
		for (Class<? extends SherlockFragmentActivity> screen : SCREENS) {
			ActivityController<? extends SherlockFragmentActivity> c = Robolectric.buildActivity(screen).setup();
			loaded(c.get(), R.id.listView1, 2);
			click(c.get(), R.id.editText_adsence_date);
			click(c.get(), R.id.editText_adsence_time);
			// Recreation destroys and rebuilds the screen; the time dialog must show again, and
			// the date picker fragment must be back under its tag.
			c.recreate();
			waitUntil("the pickers again", () -> latestDialog() instanceof TimePickerDialog && latestDialog().isShowing()
					&& c.get().getSupportFragmentManager().findFragmentByTag("datePicker") != null);
		}
	}
}
