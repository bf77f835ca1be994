/*
 * Exercises the course member screens and the mail screen. Each test first writes the prefs that
 * login and the course list would leave for an account in course C101, then opens a screen either
 * directly or through a function-list row. Lists are forced through measure and layout before
 * their rows are read or clicked, since a ListView has no child views until laid out. Checks cover
 * who is listed under each role tab, which personal fields a student may see, a mail sent through
 * the picker, and the dialogs for empty input, a refused mail and a failed member request.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MemberTest extends StandInTest {

	/** Prefs as login and the course list leave them for the account in C101. */
	private void enter(String accountId, String userRole) {
		// The ticket comes from the server for this account and the account name from the server's
		// account row, so the prefs match the server's data; C101 is the course every later
		// request here refers to.
		prefs().edit().putString("loginTicket", server.newTicket(accountId)).putString("accountId", accountId)
				.putString("account", server.row("account", "id", accountId).get("account"))
				.putString("courseId", "C101").putString("courseName", "資料結構").putString("userRole", userRole)
				.commit();
	}

	/** The function list's row, clicked. */
	private static void function(int row) {
		// A fresh function list is built on each call; the row picks the function, as 5 opens the
		// member list and 4 the mail screen in the tests below.
		Activity functions = Robolectric.buildActivity(ICT_Function_List_Activity.class).setup().get();
		click((ListView) functions.findViewById(R.id.listView), row);
	}

	/** The list once its adapter is set, laid out so that its rows are views. */
	private static ListView loaded(Activity activity, int id) {
		waitUntil("the list", () -> ((ListView) activity.findViewById(id)).getAdapter() != null);
		return laidOut((ListView) activity.findViewById(id));
	}

	private static ListView laidOut(ListView list) {
		// Zero is an UNSPECIFIED measure spec, and the 1080 by 4000 layout then makes the list
		// create child views for its rows; getChildAt returns null for rows never laid out.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 4000);
		return list;
	}

	private static void click(ListView list, int row) {
		// Java evaluates laidOut(list) before the argument list.getChildAt(row), so the child
		// exists when fetched; child index equals adapter position only while the first visible
		// row is position 0.
		laidOut(list).performItemClick(list.getChildAt(row), row, row);
	}

	private static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only each row's name view is read; role title rows in the picker have one too, which
			// is why the titles appear among the names below.
			b.append(((TextView) list.getChildAt(i).findViewById(R.id.textView_name)).getText()).append('\n');
		}
		return b.toString();
	}

	@Test
	public void membersByRoleOpenPersonalData() {
		enter("A001", "teacher");
		function(5);
		ICT_Member_List_Activity members = next(ICT_Member_List_Activity.class);
		String teachers = texts(loaded(members, R.id.listView));
		assertTrue(teachers, teachers.contains("Lin Mei-hua") && !teachers.contains("Chen Wei"));
		// Tab 2 is expected to be the assistants tab and tab 1 the students tab; the list is
		// reloaded after each selectTab before its texts are read.
		members.getSupportActionBar().selectTab(members.getSupportActionBar().getTabAt(2));
		assertEquals("助教", members.getSupportActionBar().getTabAt(2).getText());
		String assistants = texts(loaded(members, R.id.listView));
		assertTrue(assistants, assistants.contains("Huang Chih-ming") && !assistants.contains("Lin Mei-hua"));
		members.getSupportActionBar().selectTab(members.getSupportActionBar().getTabAt(1));
		ListView students = loaded(members, R.id.listView);
		assertEquals(texts(students), 2, students.getAdapter().getCount());
		click(students, 1);
		ICT_Member_Personal_Data_Activity person = next(ICT_Member_Personal_Data_Activity.class);
		waitUntil("the data", () -> screen(person).contains("Wang Yu-ting"));
		String shown = screen(person);
		assertTrue(shown, shown.contains("資訊工程學系") && shown.contains("s002@campus.example")
				&& shown.contains("0922-111-222") && shown.contains("喜歡寫程式。"));
	}

	@Test
	public void studentSeesNoContactData() {
		enter("A101", "student");
		// member_accountId names whose data the personal screen loads; a student viewing teacher
		// A001 may see the office but not the email or phone.
		prefs().edit().putString("member_accountId", "A001").commit();
		Activity person = Robolectric.buildActivity(ICT_Member_Personal_Data_Activity.class).setup().get();
		waitUntil("the data", () -> screen(person).contains("Lin Mei-hua"));
		String shown = screen(person);
		assertTrue(shown, shown.contains("EC 512") && !shown.contains("t001@campus.example")
				&& !shown.contains("0912-345-678"));
	}

	@Test
	public void sendMailToPickedMembers() {
		enter("A101", "student");
		function(4);
		ICT_Send_EMail_Activity mail = next(ICT_Send_EMail_Activity.class);
		tap(mail.findViewById(R.id.editText_to));
		// The intent that opened the picker is kept so receiveResult below can hand the picker's
		// result code and data back to the mail screen as the matching activity result.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		ICT_Pick_Member_Activity pick = next(ICT_Pick_Member_Activity.class);
		ListView list = loaded(pick, R.id.listview_member);
		// Children run role title, then members, so index 1 is Lin Mei-hua and index 6 is Wang
		// Yu-ting, the two boxes ticked next.
		assertEquals("教授\nLin Mei-hua\n助教\nHuang Chih-ming\n學生\nChen Wei\nWang Yu-ting\n", names(list));
		((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).performClick();
		((CheckBox) list.getChildAt(6).findViewById(R.id.checkBox1)).performClick();
		pick.findViewById(R.id.button_ok).performClick();
		shadowOf(mail).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("Lin Mei-hua; Wang Yu-ting", ((TextView) mail.findViewById(R.id.editText_to)).getText().toString().trim());
		((EditText) mail.findViewById(R.id.editText_subject)).setText("期中考");
		((EditText) mail.findViewById(R.id.editText_content)).setText("請問考試範圍？");
		mail.onOptionsItemSelected(new ActionMenuItem(mail, 0, R.id.menu_item_ict_send, 0, 0, "送出"));
		waitUntil("the confirm dialog", () -> latestDialog() != null && latestDialog().isShowing());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String sent = mail.getString(R.string.alert_dialog_mail_can_send);
		waitUntil("the sent dialog", () -> sent.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
		List<Map<String, String>> outbox = server.outbox();
		assertEquals(1, outbox.size());
		Map<String, String> m = outbox.get(0);
		// The To field shows names, but the sent entry must carry the picked members' emails, the
		// sender's account id and email, and the course id from the prefs.
		assertEquals("A101 s001@campus.example t001@campus.example; s002@campus.example 期中考 請問考試範圍？ C101",
				m.get("from") + " " + m.get("fromEmail") + " " + m.get("to") + " " + m.get("subject") + " "
						+ m.get("content") + " " + m.get("courseId"));
	}

	@Test
	public void emptyFieldShowsNotInputDialog() {
		enter("A101", "student");
		function(4);
		ICT_Send_EMail_Activity mail = next(ICT_Send_EMail_Activity.class);
		String notInput = mail.getString(R.string.alert_dialog_not_input_exception_message);
		((EditText) mail.findViewById(R.id.editText_other)).setText("friend@mail.example");
		((EditText) mail.findViewById(R.id.editText_subject)).setText("期中考");
		mail.onOptionsItemSelected(new ActionMenuItem(mail, 0, R.id.menu_item_ict_send, 0, 0, "送出"));
		waitUntil("the dialog", () -> latestDialog() != null && latestDialog().isShowing());
		assertEquals(notInput, String.valueOf(shadowOf(latestDialog()).getMessage()));
		// The content field stays empty, so the send must stop before the server: no outbox entry
		// of type mail may exist.
		assertFalse(server.outbox().stream().anyMatch(e -> "mail".equals(e.get("type"))));
	}

	@Test
	public void aMailTheServerRefusesIsNotShownAsSent() {
		enter("A101", "student");
		function(4);
		ICT_Send_EMail_Activity mail = next(ICT_Send_EMail_Activity.class);
		((EditText) mail.findViewById(R.id.editText_other)).setText(";");
		((EditText) mail.findViewById(R.id.editText_subject)).setText("期中考");
		((EditText) mail.findViewById(R.id.editText_content)).setText("請問考試範圍？");
		// The other-address field holds only a separator; the server must refuse it, and the
		// screen must show the can-not-send message and stay open.
		mail.onOptionsItemSelected(new ActionMenuItem(mail, 0, R.id.menu_item_ict_send, 0, 0, "送出"));
		waitUntil("the confirm dialog", () -> latestDialog() != null && latestDialog().isShowing());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String refused = mail.getString(R.string.alert_dialog_mail_can_not_send);
		waitUntil("the refusal", () -> refused.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
		assertFalse(mail.isFinishing());
	}

	@Test
	public void thePickerSaysSoWhenTheMembersCannotBeHad() {
		enter("A101", "student");
		function(4);
		ICT_Send_EMail_Activity mail = next(ICT_Send_EMail_Activity.class);
		// With http.proxyPort set to 1 the picker's member request is expected to fail.
		System.setProperty("http.proxyPort", "1");
		tap(mail.findViewById(R.id.editText_to));
		ICT_Pick_Member_Activity pick = next(ICT_Pick_Member_Activity.class);
		String network = pick.getString(R.string.alert_dialog_network_exception_message);
		waitUntil("the error", () -> latestDialog() != null && network.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
		assertEquals(View.GONE, pick.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void leavingTheMemberListBeforeItsAnswerIsNoCrash() throws IOException {
		leaveEachTabBeforeItsAnswer(ICT_Member_List_Activity.class);
	}
}
