/*
 * Robolectric tests that drive the forum screens of the student and teacher roles against the test
 * server, and check both what the screens show and which rows the server keeps afterwards. Each
 * test first seeds the prefs that login would leave through as(), and often a forum, topic or
 * reply id too, because the screens read their ticket, account and course from there. Helpers find
 * list rows and views by the text they show, confirm dialogs by their message resource, and return
 * a picked file through the attachment chooser. Loads run off the main thread, so each step waits
 * for its text or dialog before acting on it.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tall screen qualifier gives the topic screens room to lay out their rows as real child
 * views, which find() needs because it walks the window's views rather than the adapter.
 */
@Config(qualifiers = "h1600dp")
public class ForumTest extends StandInTest {

	/** The host's media scanner: for targetSdk 19, starting the chooser has the camera's file scanned. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The method name and extras are ignored; the path argument comes back as a file Uri under
		 * EXTRA_STREAM in a new Bundle.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		/**
		 * Query, type, insert, delete and update answer with null or zero rows, so call() is the
		 * only method that gives the app anything back.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaScanner() {
		// Registers the provider under the media authority before each test, so the app's calls to
		// MediaStore's authority reach this class.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	/** The prefs that login and the course list leave for C101. */
	private void as(String accountId, String account, String name, String role) {
		// The ticket is issued by the server fixture for accountId, and the course is C101 in
		// every case. commit() writes synchronously, so a screen built on the next line already
		// reads the new values.
		prefs().edit().putString("loginTicket", server.newTicket(accountId)).putString("accountId", accountId)
				.putString("account", account).putString("name", name).putString("courseId", "C101")
				.putString("courseName", "資料結構").putString("userRole", role).commit();
	}

	/** From the function list: the discussion row, the forum with this caption, then the topic list. */
	private <T extends Activity> T topics(Class<?> forums, Class<T> topics, String forum) {
		// Position 3 is the discussion row of the function list, while the forum is picked by its
		// caption. asSubclass throws a ClassCastException at once if forums is not an activity
		// class.
		Activity functions = Robolectric.buildActivity(ICT_Function_List_Activity.class).setup().get();
		clickRow(list(functions), 3);
		clickRow(list(next(forums.asSubclass(Activity.class))), forum);
		return next(topics);
	}

	/** The activity that a background thread starts. */
	private static <T extends Activity> T started(Class<T> type) {
		// peekNextStartedActivity leaves the recorded start queued for next(). The wait is needed
		// because the start happens on another thread and is not there right after the click.
		waitUntil(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(type);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** Clicks the row showing this text, once the list shows it. */
	private static void clickRow(ListView list, String text) {
		// The adapter may still be empty while a load runs, so the click waits for the row. The
		// second row() call finds the same index because the first match wins.
		waitUntil(text, () -> row(list, text) >= 0);
		clickRow(list, row(list, text));
	}

	private static int row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Builds each row afresh from the adapter with no recycled view, so rows off screen are
		// checked too. The first row whose texts contain the text wins; -1 means there is no
		// adapter yet or no match.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void clickRow(ListView list, int position) {
		// The position is also passed as the row id, so a click listener that reads the id sees
		// the position, not the adapter's item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The shown view showing the text, or with an id the shown view of that id in the list row showing it. */
	private static View find(View view, String text, int id) {
		// Worked example: find(decor, "reply", R.id.button_reply_delete) skips hidden branches and
		// branches without the text, reaches the list row that shows "reply", and returns that
		// row's delete button only if it is visible. With id 0 the search keeps going down and
		// returns the deepest visible view whose texts contain the text.
		if (view.getVisibility() != View.VISIBLE || !texts(view).contains(text)) {
			return null;
		}
		// A list row is where an id search ends: the result is that row's view with the id, or
		// null when the row has none or hides it.
		if (id != 0 && view.getParent() instanceof ListView) {
			View found = view.findViewById(id);
			return found != null && found.getVisibility() == View.VISIBLE ? found : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, id);
			if (found != null) {
				return found;
			}
		}
		// No child matched. With id 0 this view is itself the deepest match, while an id search
		// that never reached a list row gives null.
		return id == 0 ? view : null;
	}

	private static View shown(Activity a, String text, int id) {
		// The wait uses id 0, so it only needs the text to be shown. The second search with the id
		// can still return null, for instance when the matching row has no visible delete button.
		waitUntil(text, () -> find(a.getWindow().getDecorView(), text, 0) != null);
		return find(a.getWindow().getDecorView(), text, id);
	}

	private static AlertDialog dialog(Activity a, int message) {
		// The message is turned into a String before comparing, so a dialog without a message
		// never matches. A dialog showing another message does not end the wait either.
		String text = a.getString(message);
		waitUntil(text, () -> latestDialog() != null && latestDialog().isShowing()
				&& text.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
		return latestDialog();
	}

	private static void ok(Activity a, int message) {
		// A dialog without a positive button makes getButton return null and the click fail. The
		// always-true wait gives waitUntil one pass after the click before the next step.
		dialog(a, message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the click", () -> true);
	}

	private static void send(SherlockFragmentActivity a) {
		// Calls the send handler directly with a menu item that carries the send id. The other
		// arguments are zero and a one-letter title.
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.menu_item_ict_send, 0, 0, "x"));
	}

	/** Picks the file in the chooser that the attachment button starts. */
	private static void pick(Activity a, File file) {
		// The hidden delete button shows that no file is attached yet, so a second pick on the
		// same screen fails here. getNextStartedActivity takes the chooser intent off the queue,
		// and receiveResult answers it with RESULT_OK and the file's Uri as the picked data.
		assertEquals(View.GONE, a.findViewById(R.id.button_attachment_del).getVisibility());
		a.findViewById(R.id.button_attachment).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static File file(String name, int size) throws Exception {
		// A new temporary directory for every call keeps two files of the same name apart. Seeding
		// Random with the size makes the content repeatable, so two 64-byte files hold the same
		// bytes.
		File file = new File(Files.createTempDirectory("pick").toFile(), name);
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return file;
	}

	private byte[] stored(String name) throws Exception {
		Map<String, String> f = server.row("file", "name", name);
		String path = new URL(f.get("url")).getPath();
		try (var in = new URL("http://127.0.0.1:" + server.port() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Taps the file row and returns the viewer intent that the download starts. */
	private static Intent open(View row) {
		// The viewer starts on another thread, hence the wait. The start is then taken off the
		// queue, so later checks see only newer starts.
		tap(row);
		waitUntil("the viewer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view;
	}

	@Test
	public void studentReadsATopicWithItsRepliesAndOpensAnAttachment() {
		as("A101", "s001", "Chen Wei", "student");
		Activity topics = topics(ICT_Student_Forum_List_Activity.class,
				ICT_Student_Forum_Discuss_Topic_List_Activity.class, "課程討論區");
		clickRow(list(topics), "作業一問題討論");
		ICT_Student_Forum_Discuss_Topic_Info_Activity info = next(ICT_Student_Forum_Discuss_Topic_Info_Activity.class);
		// The first attachment's text appearing shows that the topic has loaded, so the screen
		// text read next holds the topic, its author and the reply.
		shown(info, "附件1:hw1-tests.txt", 0);
		String shown = screen(info);
		assertTrue(shown, shown.contains("作業一的問題請在這裡提出。") && shown.contains("by Lin Mei-hua"));
		assertTrue(shown, shown.contains("第二題的輸入格式是否固定？") && shown.contains("by Wang Yu-ting"));
		shown(info, "附件1:hw1-hint.txt", 0).performClick();
		waitUntil("the viewer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath(), view.getData().getPath().endsWith("hw1-hint.txt"));
	}

	@Test
	public void studentRepliesWithALargeAttachment() throws Exception {
		as("A101", "s001", "Chen Wei", "student");
		// With forumId in the prefs, the topic list can be built directly, skipping the function
		// and forum lists.
		prefs().edit().putString("forumId", "FR1").commit();
		Activity topics = Robolectric.buildActivity(ICT_Student_Forum_Discuss_Topic_List_Activity.class).setup().get();
		clickRow(list(topics), "作業一問題討論");
		Activity info = next(ICT_Student_Forum_Discuss_Topic_Info_Activity.class);
		shown(info, "回覆", R.id.button_reply).performClick();
		SherlockFragmentActivity add = next(ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.class);
		EditText subject = (EditText) add.findViewById(R.id.editText_subject);
		// The reply screen fills the subject from the topic after its own load, as "Re:" followed
		// by the topic caption.
		waitUntil("the topic", () -> subject.getText().toString().equals("Re:作業一問題討論"));
		Intent viewer = open(shown(add, "附件1:hw1-hint.txt", 0));
		assertTrue(viewer.getData().getPath(), viewer.getData().getPath().endsWith("hw1-hint.txt"));
		((EditText) add.findViewById(R.id.editText_content)).setText("第三題可以用遞迴嗎？");
		// The byte comparison at the end catches any loss in these 600000 bytes.
		File file = file("q3-draft.bin", 600000);
		pick(add, file);
		send(add);
		// Two dialogs follow in turn: the send confirmation, then the success message, and each
		// must be accepted.
		ok(add, R.string.alert_dialog_topic_send_confirm_message);
		ok(add, R.string.alert_dialog_forum_discuss_topic_reply_add_success);
		// After success a fresh topic screen is started, and it lists the reply with its file.
		Activity after = next(ICT_Student_Forum_Discuss_Topic_Info_Activity.class);
		shown(after, "附件2:q3-draft.bin", 0);
		assertTrue(screen(after).contains("第三題可以用遞迴嗎？"));
		// The stored file is fetched back and compared byte for byte with the picked one.
		assertArrayEquals(Files.readAllBytes(file.toPath()), stored("q3-draft.bin"));
	}

	@Test
	public void studentDeletesOnlyTheirOwnReply() {
		as("A101", "s001", "Chen Wei", "student");
		// The topic and reply ids go straight into the prefs, so the topic screen can be built
		// without the lists.
		prefs().edit().putString("topicId", "T1").putString("replyId", "R-T1").commit();
		Activity info = Robolectric.buildActivity(ICT_Student_Forum_Discuss_Topic_Info_Activity.class).setup().get();
		shown(info, "附件1:hw1-tests.txt", 0);
		// Another student's reply has no visible delete button, while the signed-in student's own
		// reply has one.
		assertNull(find(info.getWindow().getDecorView(), "我把測資整理好了", R.id.button_reply_delete));
		find(info.getWindow().getDecorView(), "第二題的輸入格式是否固定？", R.id.button_reply_delete).performClick();
		ok(info, R.string.alert_dialog_reply_del_confirm_message);
		// The refreshed topic screen is started from a background thread, so started() waits for
		// it instead of taking it at once.
		Activity after = started(ICT_Student_Forum_Discuss_Topic_Info_Activity.class);
		shown(after, "我把測資整理好了", 0);
		assertFalse(screen(after).contains("第二題的輸入格式是否固定？"));
		// RP1 is the reply whose text vanished, and its row must be gone from the server too.
		assertNull(server.row("reply", "id", "RP1"));
	}

	@Test
	public void teacherRepliesWithAnAttachment() throws Exception {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		Activity topics = topics(ICT_Teacher_Forum_List_Activity.class,
				ICT_Teacher_Forum_Discuss_Topic_List_Activity.class, "課程討論區");
		clickRow(list(topics), "作業一問題討論");
		Activity info = next(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class);
		shown(info, "回覆", R.id.button_reply).performClick();
		SherlockFragmentActivity add = next(ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.class);
		EditText subject = (EditText) add.findViewById(R.id.editText_subject);
		waitUntil("the topic", () -> subject.getText().toString().equals("Re:作業一問題討論"));
		Intent viewer = open(shown(add, "附件1:hw1-hint.txt", 0));
		assertTrue(viewer.getData().getPath(), viewer.getData().getPath().endsWith("hw1-hint.txt"));
		((EditText) add.findViewById(R.id.editText_content)).setText("可以，請附上說明。");
		// The same flow as the student reply, run through the teacher's screens with a 120-byte
		// file.
		pick(add, file("answer.txt", 120));
		send(add);
		ok(add, R.string.alert_dialog_topic_send_confirm_message);
		ok(add, R.string.alert_dialog_forum_discuss_topic_reply_add_success);
		Activity after = next(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class);
		shown(after, "附件2:answer.txt", 0);
		assertTrue(screen(after).contains("可以，請附上說明。"));
	}

	@Test
	public void teacherDeletesAStudentsReply() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		prefs().edit().putString("topicId", "T1").putString("replyId", "R-T1").commit();
		Activity info = Robolectric.buildActivity(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class).setup().get();
		// A teacher sees a delete button on a reply written by another account and removes that
		// reply after one confirmation.
		shown(info, "我把測資整理好了", R.id.button_reply_delete).performClick();
		ok(info, R.string.alert_dialog_reply_del_confirm_message);
		Activity after = started(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class);
		shown(after, "第二題的輸入格式是否固定？", 0);
		assertFalse(screen(after).contains("我把測資整理好了"));
	}

	@Test
	public void teacherAddsATopicWithAnAttachment() throws Exception {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		prefs().edit().putString("forumId", "FR2").commit();
		// The controller is kept so the list can be paused and resumed after the topic is added;
		// the test relies on that resume to reload the list.
		ActivityController<ICT_Teacher_Forum_Discuss_Topic_List_Activity> topics = Robolectric
				.buildActivity(ICT_Teacher_Forum_Discuss_Topic_List_Activity.class).setup();
		ICT_Teacher_Forum_Discuss_Topic_List_Activity list = topics.get();
		clickRow(list(list), "期末專題分組");
		// The add screen is reached through the add button on a topic screen of forum FR2.
		tap(shown(next(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class), "新增", 0));
		SherlockFragmentActivity add = next(ICT_Teacher_Forum_Discuss_Topic_Add_Activity.class);
		Spinner units = (Spinner) add.findViewById(R.id.spinner_unitId);
		Spinner forums = (Spinner) add.findViewById(R.id.spinner_forumId);
		// Both spinners are filled by a load, so the selections below wait until both have
		// adapters.
		waitUntil("the choosers", () -> units.getAdapter() != null && forums.getAdapter() != null);
		// Index 2 in the unit spinner is stored as unitId U2, as the last check shows.
		units.setSelection(2);
		forums.setSelection(2);
		assertEquals("期末專題討論區", forums.getSelectedItem());
		((EditText) add.findViewById(R.id.editText_topicName)).setText("專題報告時程");
		((EditText) add.findViewById(R.id.editText_content)).setText("報告順序見附件。");
		tap(add.findViewById(R.id.editText_endDate));
		DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 5 is stored as 06 in endDate.
		end.updateDate(2024, 5, 30);
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pick(add, file("schedule.pdf", 2048));
		send(add);
		ok(add, R.string.alert_dialog_topic_add_confirm_message);
		ok(add, R.string.alert_dialog_forum_discuss_topic_add_success);
		// The add screen finishes itself once the success dialog is accepted.
		assertTrue(add.isFinishing());
		topics.pause().resume();
		clickRow(list(list), "專題報告時程");
		Activity info = next(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class);
		shown(info, "附件1:schedule.pdf", 0);
		Map<String, String> topic = server.row("topic", "caption", "專題報告時程");
		// Both stored fields are joined into one string, so a single assertion reports them
		// together.
		assertEquals("U2 2024-06-30", topic.get("unitId") + " " + topic.get("endDate"));
	}

	@Test
	public void teacherDeletesATopic() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		prefs().edit().putString("forumId", "FR1").commit();
		ActivityController<ICT_Teacher_Forum_Discuss_Topic_List_Activity> topics = Robolectric
				.buildActivity(ICT_Teacher_Forum_Discuss_Topic_List_Activity.class).setup();
		clickRow(list(topics.get()), "作業一問題討論");
		Activity info = next(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class);
		shown(info, "刪除主題", R.id.button_topic_delete).performClick();
		ok(info, R.string.alert_dialog_topic_del_confirm_message);
		// The topic screen closes itself after the delete, so the test waits for that before
		// resuming the list.
		waitUntil("the topic screen to close", info::isFinishing);
		topics.pause().resume();
		// After the resume the list reloads, and row() returns -1 once the topic is gone.
		waitUntil("the topic to leave the list", () -> row(list(topics.get()), "作業一問題討論") < 0);
		assertNull(server.row("topic", "id", "T1"));
	}

	@Test
	public void anEmptyTopicFieldShowsTheNotInputDialog() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		SherlockFragmentActivity add = Robolectric.buildActivity(ICT_Teacher_Forum_Discuss_Topic_Add_Activity.class).setup().get();
		Spinner forums = (Spinner) add.findViewById(R.id.spinner_forumId);
		// The wait only needs the forum spinner to be filled. No spinner selection or end date is
		// set; only the name and content are typed.
		waitUntil("the choosers", () -> forums.getAdapter() != null);
		((EditText) add.findViewById(R.id.editText_topicName)).setText("專題報告時程");
		((EditText) add.findViewById(R.id.editText_content)).setText("報告順序見附件。");
		send(add);
		dialog(add, R.string.alert_dialog_not_input_exception_message);
		// The server still holds exactly two topic rows, so the refused send stored nothing.
		assertEquals(2, server.rows("topic").size());
	}

	/** The server stores neither the topic (its author no longer teaches the course) nor a reply (its topic is gone). */
	@Test
	public void aFailedAddShowsTheFailureAndUploadsNothing() throws Exception {
		// Each entry holds accountId, account, name, role and the topic to reply to: a student on
		// T1, then a teacher on T2.
		String[][] replies = { { "A101", "s001", "Chen Wei", "student", "T1" }, { "A001", "t001", "Lin Mei-hua", "teacher", "T2" } };
		for (String[] r : replies) {
			as(r[0], r[1], r[2], r[3]);
			// The replyId follows the "R-" plus topic id form used throughout these tests.
			prefs().edit().putString("topicId", r[4]).putString("replyId", "R-" + r[4]).commit();
			Class<? extends SherlockFragmentActivity> type = r[3].equals("student")
					? ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.class : ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.class;
			SherlockFragmentActivity reply = Robolectric.buildActivity(type).setup().get();
			EditText subject = (EditText) reply.findViewById(R.id.editText_subject);
			// The subject fills only after the screen has loaded its topic, so the topic is
			// removed from the server only after that load.
			waitUntil("the topic", () -> subject.getText().length() > 0);
			((EditText) reply.findViewById(R.id.editText_content)).setText("補充說明");
			pick(reply, file(r[4] + ".txt", 64));
			// Removing the topic between loading and sending makes the server refuse the reply.
			server.remove("topic", "id", r[4]);
			send(reply);
			ok(reply, R.string.alert_dialog_topic_send_confirm_message);
			dialog(reply, R.string.alert_dialog_forum_discuss_topic_reply_add_fail);
			// No file row exists under the attachment's name, so the attachment was not uploaded
			// either.
			assertNull(server.row("file", "name", r[4] + ".txt"));
		}
		SherlockFragmentActivity add = Robolectric.buildActivity(ICT_Teacher_Forum_Discuss_Topic_Add_Activity.class).setup().get();
		Spinner units = (Spinner) add.findViewById(R.id.spinner_unitId);
		Spinner forums = (Spinner) add.findViewById(R.id.spinner_forumId);
		waitUntil("the choosers", () -> units.getAdapter() != null && forums.getAdapter() != null);
		units.setSelection(1);
		forums.setSelection(1);
		((EditText) add.findViewById(R.id.editText_topicName)).setText("專題報告時程");
		((EditText) add.findViewById(R.id.editText_content)).setText("報告順序見附件。");
		pick(add, file("schedule.pdf", 64));
		// Removing the teacher's member row makes the server refuse the new topic.
		server.remove("member", "accountId", "A001");
		send(add);
		ok(add, R.string.alert_dialog_topic_add_confirm_message);
		dialog(add, R.string.alert_dialog_forum_discuss_topic_add_fail);
		assertNull(server.row("file", "name", "schedule.pdf"));
	}

	/** The topic's file rows go into the shown header from the main thread, as views must. */
	@Test
	public void topicScreensAddTheirFilesOnTheMainThread() {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		prefs().edit().putString("topicId", "T1").putString("replyId", "R-T1").commit();
		List<Thread> threads = new ArrayList<>();
		// Records the thread of every view added to the file layout; removals are ignored.
		ViewGroup.OnHierarchyChangeListener added = new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				threads.add(Thread.currentThread());
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		};
		ICT_Teacher_Forum_Discuss_Topic_Info_Activity info = Robolectric.buildActivity(ICT_Teacher_Forum_Discuss_Topic_Info_Activity.class).setup().get();
		// The listener is set after setup, so it records only views added to linearLayout_file
		// after that point.
		info.linearLayout_file.setOnHierarchyChangeListener(added);
		shown(info, "附件1:hw1-hint.txt", 0);
		ICT_Student_Forum_Discuss_Topic_Info_Activity student = Robolectric.buildActivity(ICT_Student_Forum_Discuss_Topic_Info_Activity.class).setup().get();
		student.linearLayout_file.setOnHierarchyChangeListener(added);
		shown(student, "附件1:hw1-hint.txt", 0);
		// There are exactly two entries, both the main looper's thread: each screen adds one view
		// to its file layout, and neither adds one from another thread.
		assertEquals(List.of(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), threads);
	}

	/** The system re-creates the screen (e.g. the device turns) while the camera or the date picker is open. */
	@Test
	public void addScreensOutliveRecreation() throws Exception {
		as("A001", "t001", "Lin Mei-hua", "teacher");
		prefs().edit().putString("topicId", "T1").putString("replyId", "R-T1").commit();
		// The same check runs for the topic add screen and for both reply add screens.
		for (Class<? extends Activity> type : List.of(ICT_Teacher_Forum_Discuss_Topic_Add_Activity.class,
				ICT_Teacher_Forum_Discuss_Topic_Reply_Add_Activity.class, ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
			screen.get().findViewById(R.id.button_attachment).performClick();
			Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The chooser's first initial intent is the camera intent, and its EXTRA_OUTPUT Uri
			// names the photo file the screen gave the camera.
			Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
			File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// The test writes three bytes to that path itself, as the camera would.
			Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
			// recreate() builds a new activity instance, and the result below carries no data
			// Intent. The new screen can only name the photo if the path survived through saved
			// state.
			screen.recreate();
			shadowOf(screen.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
			assertEquals(photo.getName(), ((TextView) screen.get().findViewById(R.id.textView_fileName)).getText().toString());
		}
		ActivityController<ICT_Teacher_Forum_Discuss_Topic_Add_Activity> add = Robolectric
				.buildActivity(ICT_Teacher_Forum_Discuss_Topic_Add_Activity.class).setup();
		tap(add.get().findViewById(R.id.editText_endDate));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		add.recreate();
		// After recreation the latest dialog is a different object and is showing, so the date
		// picker is rebuilt on the new screen rather than lost.
		assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
	}
}
