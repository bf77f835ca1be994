package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tw.com.talnomex.mlearn.adapter.AttachFileInfoDataSimpleAdapter;
import tw.com.talnomex.mlearn.adapter.AttachFileInfoDataWithTypeAdapter;
import tw.com.talnomex.mlearn.adapter.SubmitDataAdapter;
import tw.com.talnomex.mlearn.model.AttachFileInfoData;
import tw.com.talnomex.mlearn.model.SubmitData;
import tw.com.talnomex.mlearn.utils.DownloadTask;

/** Uploads, downloads and the lists of files, submissions and roll-call students. */
public class TransferTest extends StandInTest {

	/**
	 * Stores a ticket that the server issues for this account, the account id, course C101 and the
	 * role. commit() writes synchronously, so the next screen built reads these values.
	 */
	private void as(String accountId, String role) {
		prefs().edit().putString("loginTicket", server.newTicket(accountId)).putString("accountId", accountId)
				.putString("courseId", "C101").putString("userRole", role).commit();
	}

	/**
	 * The message is compared through String.valueOf because the shadow returns a CharSequence.
	 * The dialog must also still be showing, so a dismissed earlier dialog does not count.
	 */
	private static void waitForDialog(String message) {
		waitUntil(message, () -> latestDialog() != null && latestDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
	}

	/**
	 * The attachment is picked and then deleted before sending. The send must end in the failure
	 * dialog, and no file row named draft.txt may reach the server.
	 */
	@Test
	public void aReplyWhoseAttachmentCannotBeReadIsReportedAsFailed() throws Exception {
		Robolectric.setupContentProvider(ForumTest.MediaScanner.class, "media");
		as("A101", "student");
		prefs().edit().putString("topicId", "T1").putString("replyId", "R-T1").commit();
		ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity add = Robolectric
				.buildActivity(ICT_Student_Forum_Discuss_Topic_Reply_Add_Activity.class).setup().get();
		EditText subject = (EditText) add.findViewById(R.id.editText_subject);
		// A non-empty subject means the screen's request for the topic has come back and filled
		// the form.
		waitUntil("the topic", () -> subject.getText().length() > 0);
		((EditText) add.findViewById(R.id.editText_content)).setText("附上我的草稿。");
		File file = new File(Files.createTempDirectory("pick").toFile(), "draft.txt");
		Files.write(file.toPath(), "草稿".getBytes(StandardCharsets.UTF_8));
		add.findViewById(R.id.button_attachment).performClick();
		// The attachment button started a chooser. It is answered as a picker would answer, with
		// RESULT_OK and the file's URI.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(file.delete()); // the picked file is gone before the reply is sent
		// Sends through the menu handler directly, with an item that carries the send id.
		add.onOptionsItemSelected(new ActionMenuItem(add, 0, R.id.menu_item_ict_send, 0, 0, "送出"));
		waitForDialog(add.getString(R.string.alert_dialog_topic_send_confirm_message));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDialog(add.getString(R.string.alert_dialog_forum_discuss_topic_reply_add_fail));
		assertNull(server.row("file", "name", "draft.txt"));
	}

	/**
	 * Content-Disposition carries the request path without quotes, for example "/report.pdf" as
	 * filename=report.pdf. With "a" the name has no extension, and the started view intent must
	 * then have a null type. With ".pdf" the type must be application/pdf.
	 */
	@Test
	public void aDownloadKeepsTheNameAServerSendsWithoutQuotes() throws Exception {
		byte[] data = "%PDF-1.4".getBytes(StandardCharsets.US_ASCII);
		// Port 0 takes any free port, which is read back from getAddress() for the URL.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", ex -> {
			String name = ex.getRequestURI().getPath().substring(1);
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		});
		files.start();
		try {
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			for (String name : new String[] {"report.pdf", "a"}) {
				new DownloadTask(screen).execute("http://127.0.0.1:" + files.getAddress().getPort() + "/" + name);
				// peekNextStartedActivity does not consume the intent, and getNextStartedActivity
				// then removes it. The second name therefore waits for a new intent.
				waitUntil(name, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
				Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(name.endsWith(".pdf") ? "application/pdf" : null, view.getType());
				// The bytes must land unchanged under the external storage directory as
				// mLearn/<name>.
				assertArrayEquals(data, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "mLearn/" + name).toPath()));
			}
		} finally {
			files.stop(0);
		}
	}

	/**
	 * Six students join C101. Student 4's absenceType is empty, and every other student is 1. The
	 * row showing Student 4 must have no radio button checked, because getCheckedRadioButtonId
	 * gives -1 when none is.
	 */
	@Test
	public void aStudentWithoutAStatusShowsNoneOnARecycledRow() {
		as("A001", "teacher");
		for (int i = 1; i <= 6; i++) {
			String id = "A19" + i;
			server.add("account", Map.of("id", id, "account", "s19" + i, "name", "Student " + i));
			server.add("member", Map.of("courseId", "C101", "accountId", id, "role", "stu"));
			server.add("absencePerson", Map.of("absenceDateId", "AD1", "studentId", id, "absenceType", i == 4 ? "" : "1",
					"reason", ""));
		}
		prefs().edit().putString("absenceDateId", "AD1").commit();
		ICT_Teacher_Absence_Edit_Activity edit = Robolectric.buildActivity(ICT_Teacher_Absence_Edit_Activity.class).setup().get();
		ListView students = (ListView) edit.findViewById(R.id.listView1);
		waitUntil("the students", () -> students.getAdapter() != null && students.getChildCount() > 0);
		int[] at = new int[2];
		students.getLocationInWindow(at);
		// Swipes from near the list's bottom to near its top until position 5 is visible. Each
		// touch also lets 15 frames run so the fling comes to rest.
		while (students.getLastVisiblePosition() < 5) {
			touch(edit.getWindow().getDecorView(), at[0] + 20, at[1] + students.getHeight() - 5, at[0] + 20, at[1] + 5);
		}
		// The child index is the adapter position minus the first visible position.
		View row = students.getChildAt(5 - students.getFirstVisiblePosition());
		assertTrue(texts(row).contains("Student 4"));
		assertEquals(-1, ((RadioGroup) row.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
	}

	/**
	 * Each adapter gets 31 items, a null first item and then file1.txt to file30.txt. In a list
	 * 300 px high they cannot all fit, so reaching file30.txt needs scrolling past the null row.
	 */
	@Test
	public void aListWithItsNoDataRowScrollsThroughItsItems() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(screen);
		screen.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
		View empty = new View(screen);
		ArrayList<AttachFileInfoData> files = new ArrayList<>();
		ArrayList<SubmitData> submits = new ArrayList<>();
		files.add(null);
		submits.add(null);
		for (int i = 1; i <= 30; i++) {
			AttachFileInfoData f = new AttachFileInfoData();
			f.displayFileName = "file" + i + ".txt";
			files.add(f);
			SubmitData s = new SubmitData();
			// submiter holds the same name, so one text check serves all three adapters.
			s.submiter = "file" + i + ".txt";
			submits.add(s);
		}
		List<ArrayAdapter<?>> adapters = List.of(
				new AttachFileInfoDataSimpleAdapter(screen, R.layout.simple_list_item_1_padding_20_with_blue_color, files, empty),
				new AttachFileInfoDataWithTypeAdapter(screen, R.layout.simple_list_item_1_padding_20_with_blue_color, files, empty),
				new SubmitDataAdapter(screen, R.layout.submit_data_list_item, submits, empty));
		for (ArrayAdapter<?> adapter : adapters) {
			list.setAdapter(adapter);
			waitUntil("the rows", () -> list.getChildCount() > 0);
			// 31 items make 30 the last position, and each step scrolls 100 px.
			while (list.getLastVisiblePosition() < 30) {
				list.scrollListBy(100);
			}
			assertTrue(texts(list), texts(list).contains("file30.txt"));
		}
	}
}
