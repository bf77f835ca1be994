/*
 * Checks the announcement screens of course C101 for students and teachers against the test
 * server: the two tabs of the list, the detail screen, downloading an attachment, and adding
 * announcements. The static helpers open a function from the function list, wait for a list's
 * adapter, and find and click rows by their text; DocumentTest reuses them. viewerOf checks both
 * the view Intent started after a download and the bytes of the saved file. The last tests cover a
 * required field left empty, a date picker that must survive the screen being made again, and
 * leaving a list before its answer arrives.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AnnouncementTest extends StandInTest {

	/** Prefs as login and a course list row leave them (course C101), then a click on the function's row. */
	static <T extends Activity> T openFunction(String ticket, String accountId, String role, int row, Class<T> type) {
		// The account and name prefs are both set to the account id, as the screens here only need
		// them to be present.
		prefs().edit().putString("loginTicket", ticket).putString("accountId", accountId).putString("account", accountId)
				.putString("name", accountId).putString("courseId", "C101").putString("courseName", "資料結構")
				.putString("userRole", role).commit();
		ICT_Function_List_Activity functions = Robolectric.buildActivity(ICT_Function_List_Activity.class).setup().get();
		// Clicks the function row, which starts the screen named by type.
		click((ListView) functions.findViewById(R.id.listView), row);
		return next(type);
	}

	/** The list on screen, once its answer is in. */
	static ListView shownList(Activity activity) {
		// A list counts as loaded once its adapter is set, even if it has no rows.
		waitUntil("the list", () -> ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null);
		return (ListView) activity.findViewById(R.id.listView);
	}

	static void click(ListView list, int position) {
		// The row view is built from the adapter rather than taken from the screen, so rows that
		// are not laid out can be clicked too.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** Clicks the row that shows the text. */
	static void click(ListView list, String text) {
		click(list, rowOf(list, text));
	}

	/** The position of the row that shows the text. */
	static int rowOf(ListView list, String text) {
		// Each row's view is built in turn and its texts searched; the first row containing the
		// text wins, and a text shown on no row fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The texts of the row that shows the text. */
	static String row(ListView list, String text) {
		return texts(list.getAdapter().getView(rowOf(list, text), null, list));
	}

	static void selectTab(SherlockFragmentActivity activity, int tab) {
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(tab));
		waitUntil("the tab", () -> true);
	}

	/** The ACTION_VIEW Intent that the download hands on; the file it names holds the seed file's bytes. */
	static Intent viewerOf(Map<String, String> file, String type) throws Exception {
		// A one-element array lets the lambda store the Intent it finds, since a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		waitUntil("the viewer", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The download is expected under the mLearn folder of external storage, with the file name
		// taken from the server row.
		File saved = new File(new File(Environment.getExternalStorageDirectory(), "mLearn"), file.get("name"));
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals(saved.getAbsolutePath(), started[0].getData().getPath());
		assertEquals(type, started[0].getType());
		// The saved file must hold exactly the server row's text encoded as UTF-8.
		assertArrayEquals(file.get("text").getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
		return started[0];
	}

	private static void press(SherlockFragmentActivity activity, int itemId) {
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, itemId, 0, 0, "x"));
	}

	private ICT_Student_Announce_Detail_Activity studentDetail() {
		ICT_Student_Announce_List_Activity list = openFunction(server.newTicket("A101"), "A101", "student", 0,
				ICT_Student_Announce_List_Activity.class);
		// Finds B101's row by its caption as the server holds it.
		click(shownList(list), server.row("announce", "id", "B101").get("caption"));
		return next(ICT_Student_Announce_Detail_Activity.class);
	}

	@Test
	public void studentSeesLatestAndImportantAnnouncementsAndOpensOne() {
		ICT_Student_Announce_List_Activity list = openFunction(server.newTicket("A101"), "A101", "student", 0,
				ICT_Student_Announce_List_Activity.class);
		shownList(list);
		String shown = screen(list);
		// B101's caption holds an entity (&amp;) that comes in three chunks.
		assertTrue(shown, shown.contains("期中考&期末考時間公告") && shown.contains("第一週上課教室異動"));
		// These two captions must not appear on the latest tab; the first of them shows up on the
		// important tab below.
		assertTrue(shown, !shown.contains("作業一繳交說明") && !shown.contains("作業系統課程大綱"));
		assertEquals("重要公告", list.getSupportActionBar().getTabAt(1).getText());
		selectTab(list, 1);
		shownList(list);
		shown = screen(list);
		assertTrue(shown, shown.contains("作業一繳交說明") && !shown.contains("第一週上課教室異動"));

		selectTab(list, 0);
		click(shownList(list), "期中考&期末考時間公告");
		assertEquals("B101", prefs().getString("bulletinId", null));
		ICT_Student_Announce_Detail_Activity detail = next(ICT_Student_Announce_Detail_Activity.class);
		ListView files = shownList(detail);
		waitUntil("the text", () -> screen(detail).contains("期末考：6月18日（二）第3-4節"));
		// B101 has two attachments.
		assertEquals(2, files.getAdapter().getCount());
		assertTrue(screen(detail), screen(detail).contains("期中考考場.pdf"));
	}

	@Test
	public void anAttachmentIsSavedAndHandedToAViewer() throws Exception {
		ICT_Student_Announce_Detail_Activity detail = studentDetail();
		ListView files = shownList(detail);
		// Row 1 is B101's PDF attachment, FB101.
		click(files, 1);
		viewerOf(server.row("file", "id", "FB101"), "application/pdf");
	}

	@Test
	public void teacherOpensAnAnnouncement() {
		ICT_Teacher_Announce_List_Activity list = openFunction(server.newTicket("A001"), "A001", "teacher", 0,
				ICT_Teacher_Announce_List_Activity.class);
		selectTab(list, 1);
		click(shownList(list), "作業一繳交說明");
		ICT_Teacher_Announce_Detail_Activity detail = next(ICT_Teacher_Announce_Detail_Activity.class);
		waitUntil("the text", () -> screen(detail).contains("作業一請於3月20日前上傳，逾期不收。"));
		// The detail shows the announcement's type and its start and end dates joined by a dash.
		assertTrue(screen(detail), screen(detail).contains("重要公告") && screen(detail).contains("2024-03-06-2099-06-30"));
	}

	@Test
	public void teacherAddsOneAnnouncementOfEachTypeAndEachTabShowsItsOwn() {
		ICT_Teacher_Announce_List_Activity list = openFunction(server.newTicket("A001"), "A001", "teacher", 0,
				ICT_Teacher_Announce_List_Activity.class);
		shownList(list);
		// Spinner position 0 adds to the latest tab and position 1 to the important tab.
		add(list, "補課通知", 0);
		add(list, "停課公佈", 1);
		Map<String, String> stored = server.row("announce", "caption", "補課通知");
		assertEquals("C101", stored.get("courseId"));
		assertEquals("A001", stored.get("poster"));
		// The picker's date reaches the server as 2024-06-30.
		assertEquals("下週五第5節補課。 2024-06-30", stored.get("content") + " " + stored.get("endDate"));
		waitUntil("the new announcement", () -> screen(list).contains("補課通知"));
		assertEquals("最新公告", list.getSupportActionBar().getTabAt(0).getText());
		// Each tab shows only its own type, so the important announcement is absent here.
		assertTrue(row(shownList(list), "補課通知").contains("最新公告") && !screen(list).contains("停課公佈"));
		selectTab(list, 1);
		waitUntil("the important tab", () -> screen(list).contains("停課公佈"));
		assertEquals("重要公告", list.getSupportActionBar().getTabAt(1).getText());
		assertTrue(row(shownList(list), "停課公佈").contains("重要公告") && !screen(list).contains("補課通知"));
	}

	/** Adds one through the add screen, of the type at that spinner position (0 最新公告, 1 重要公佈). */
	private static void add(ICT_Teacher_Announce_List_Activity list, String caption, int type) {
		// The list's add action uses the discussion-topic add menu id.
		press(list, R.id.menu_item_ict_discuss_topic_add);
		ICT_Teacher_Announce_Add_Activity add = next(ICT_Teacher_Announce_Add_Activity.class);
		((EditText) add.findViewById(R.id.editText_caption)).setText(caption);
		((EditText) add.findViewById(R.id.editText_content)).setText("下週五第5節補課。");
		((Spinner) add.findViewById(R.id.spinner_bulType)).setSelection(type);
		tap(add.findViewById(R.id.editText_endDate));
		DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 counts from zero, so this is June 30.
		end.updateDate(2024, 5, 30);
		end.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		press(add, R.id.menu_item_ict_send);
		// Send first asks for confirmation; the success message comes only after that is accepted.
		waitUntil("the confirmation", () -> latestDialog() != null && latestDialog().isShowing());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String success = add.getString(R.string.alert_dialog_announce_add_success);
		waitUntil("the result", () -> success.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the add screen to close", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The list is handed the add screen's OK result through its shadow, as on a return from
		// the add screen, so that it reloads.
		shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
	}

	@Test
	public void anEmptyFieldShowsTheNotInputDialog() {
		// Only the ticket and the course are set, because the check under test runs before
		// anything needs the other prefs.
		prefs().edit().putString("loginTicket", server.newTicket("A001")).putString("courseId", "C101").commit();
		ICT_Teacher_Announce_Add_Activity add = Robolectric.buildActivity(ICT_Teacher_Announce_Add_Activity.class)
				.setup().get();
		((EditText) add.findViewById(R.id.editText_caption)).setText("補課通知");
		press(add, R.id.menu_item_ict_send);
		waitUntil("the dialog", () -> latestDialog() != null && latestDialog().isShowing());
		assertEquals(add.getString(R.string.alert_dialog_not_input_exception_message),
				String.valueOf(shadowOf(latestDialog()).getMessage()));
		// Nothing was stored under the caption, since the content field was left empty.
		assertEquals(0, server.rows("announce", "caption", "補課通知").size());
	}

	@Test
	public void theDatePickerShowsAgainWhenTheAddScreenIsTurned() {
		ActivityController<ICT_Teacher_Announce_Add_Activity> add = Robolectric
				.buildActivity(ICT_Teacher_Announce_Add_Activity.class).setup();
		tap(add.get().findViewById(R.id.editText_endDate));
		add.recreate();
		// After recreation the newest dialog must again be a showing date picker.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leavingTheAnnouncementListsBeforeTheirAnswerIsNoCrash() throws IOException {
		leaveEachTabBeforeItsAnswer(ICT_Student_Announce_List_Activity.class);
		leaveEachTabBeforeItsAnswer(ICT_Teacher_Announce_List_Activity.class);
	}
}
