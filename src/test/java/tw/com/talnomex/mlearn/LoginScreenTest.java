/*
 * Robolectric tests of the login screen and the screens it opens, run against the test server:
 * remember-me, news, forgotten password, contact, calendar and logging out. Most tests begin from
 * start(), which waits for the news list so that taps and dialogs meet a loaded screen. logIn()
 * fills the form, taps login and waits for the ticket to reach the prefs before taking the course
 * list. Outgoing mail and stored rows are checked through the server fixture, and dialogs through
 * their message text.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tw.com.talnomex.mlearn.utils.Constants;

/** The login screen's jobs: log in with remember me, news, forgotten password, contact, calendar, log out. */
public class LoginScreenTest extends StandInTest {

	private ICT_Login_Activity start() {
		ICT_Login_Activity login = Robolectric.buildActivity(ICT_Login_Activity.class).setup().get();
		ListView news = (ListView) login.findViewById(R.id.listView_news);
		waitUntil("the news", () -> news.getAdapter() != null);
		return login;
	}

	private static String text(Activity activity, int id) {
		// Throws a ClassCastException if the id names a view that is not an EditText.
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/**
	 * ActionMenuItem is a Sherlock menu item, which each Sherlock base class takes in its own
	 * onOptionsItemSelected, hence one helper per base class.
	 */
	private static void press(SherlockActivity activity, int itemId) {
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, itemId, 0, 0, "x"));
	}

	private static void press(SherlockFragmentActivity activity, int itemId) {
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, itemId, 0, 0, "x"));
	}

	private static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into the text null, so a comparison fails plainly
		// instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static AlertDialog dialogShown() {
		waitUntil("a dialog", () -> latestDialog() != null && latestDialog().isShowing());
		return latestDialog();
	}

	private ICT_Course_List_Activity logIn(boolean rememberMe, String account, String password) {
		ICT_Login_Activity login = start();
		// The fields are filled and the checkbox set before the click, since the checkbox state at
		// login decides whether the fields come back on the next start.
		type(login, R.id.editText_account, account);
		type(login, R.id.editText_password, password);
		((CheckBox) login.findViewById(R.id.checkBox_rember_me)).setChecked(rememberMe);
		((Button) login.findViewById(R.id.button_login)).performClick();
		// A ticket in the prefs marks a finished login; only then is the course list start taken.
		waitUntil("the ticket", () -> prefs().getString("loginTicket", null) != null);
		return next(ICT_Course_List_Activity.class);
	}

	@Test
	public void rememberMeRestoresAccountAndPasswordOnTheNextStart() {
		logIn(true, "s001", "stud001");
		ICT_Login_Activity again = start();
		assertEquals("s001", text(again, R.id.editText_account));
		assertEquals("stud001", text(again, R.id.editText_password));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_rember_me)).isChecked());

		// A login without remember me clears what the earlier one saved, so the third start shows
		// empty fields.
		logIn(false, "s002", "stud002");
		ICT_Login_Activity third = start();
		assertEquals("", text(third, R.id.editText_account));
		assertEquals("", text(third, R.id.editText_password));
	}

	@Test
	public void newsOnTheLoginScreenAndInTheNewsListOpenTheirDetail() {
		ICT_Login_Activity login = start();
		ListView latest = (ListView) login.findViewById(R.id.listView_news);
		// Position 0 of the login screen's news opens the detail of N2.
		shadowOf(latest).performItemClick(0);
		ICT_News_Detail_Activity detail = next(ICT_News_Detail_Activity.class);
		assertTrue(screen(detail), screen(detail).contains(server.row("news", "id", "N2").get("caption")));

		((Button) login.findViewById(R.id.button_news)).performClick();
		ICT_News_List_Activity list = next(ICT_News_List_Activity.class);
		ListView all = (ListView) list.findViewById(R.id.listView_news);
		waitUntil("the news list", () -> all.getAdapter() != null);
		// The full list has one row per server news row, and position 2 shows both the caption and
		// the content of N3.
		assertEquals(server.rows("news").size(), all.getAdapter().getCount());
		shadowOf(all).performItemClick(2);
		detail = next(ICT_News_Detail_Activity.class);
		String shown = screen(detail);
		assertTrue(shown, shown.contains(server.row("news", "id", "N3").get("caption")));
		assertTrue(shown, shown.contains(server.row("news", "id", "N3").get("content")));
	}

	@Test
	public void forgotPasswordRecordsTheResetOfAKnownAccount() {
		ICT_Login_Activity login = start();
		login.findViewById(R.id.textView_forget_password).performClick();
		ICT_Forgot_Password_Activity forgot = next(ICT_Forgot_Password_Activity.class);
		type(forgot, R.id.editText_account, "s002");
		press(forgot, R.id.menu_item_ict_send);
		// The positive button of the confirmation dialog sends the request, and the screen then
		// closes itself.
		dialogShown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the reset", forgot::isFinishing);
		List<Map<String, String>> outbox = server.outbox();
		// Exactly one mail is recorded, of type reset, addressed to the account's mailbox.
		assertEquals(1, outbox.size());
		assertEquals("reset", outbox.get(0).get("type"));
		assertEquals("s002@campus.example", outbox.get(0).get("to"));
	}

	@Test
	public void contactSendsTheMessageWithItsHelpClass() {
		ICT_Login_Activity login = start();
		((Button) login.findViewById(R.id.button_contract)).performClick();
		ICT_Registry_Help_Message_Activity contact = next(ICT_Registry_Help_Message_Activity.class);
		Spinner classes = (Spinner) contact.findViewById(R.id.spinner_help_class);
		waitUntil("the help classes", () -> classes.getAdapter() != null);
		// The spinner holds one entry per helpClass row, and selection 1 is sent as classId HC2.
		assertEquals(server.rows("helpClass").size(), classes.getAdapter().getCount());
		assertEquals("Course content questions", classes.getAdapter().getItem(1));
		classes.setSelection(1);
		type(contact, R.id.editText_name, "Chen Wei");
		type(contact, R.id.editText_email, "s001@campus.example");
		type(contact, R.id.editText_content, "The homework file does not open.");
		press(contact, R.id.menu_item_ict_send);
		AlertDialog sent = dialogShown();
		// The success dialog is checked before it is accepted; accepting it closes the contact
		// screen.
		assertEquals(contact.getString(R.string.alert_dialog_help_message_send_success), message(sent));
		Map<String, String> help = server.outbox().get(0);
		assertEquals("HC2", help.get("classId"));
		assertEquals("The homework file does not open.", help.get("content"));
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the contact screen closes", contact::isFinishing);
	}

	@Test
	public void calendarLoadsTheCalendarPage() throws Exception {
		ICT_Calendar_Activity calendar = Robolectric.buildActivity(ICT_Calendar_Activity.class).setup().get();
		WebView web = (WebView) calendar.findViewById(R.id.webView1);
		// The WebView must have been given Constants.CALENDAR_URL. The same URL is then fetched
		// directly, and the 200 status with C1's title shows that the test server serves it.
		assertEquals(Constants.CALENDAR_URL, shadowOf(web).getLastLoadedUrl());
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.CALENDAR_URL).openConnection();
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains(server.row("calendar", "id", "C1").get("title")));
		}
	}

	@Test
	public void eachMenuDialogLogsOutToTheLoginScreenWhichDropsTheTicket() {
		ICT_Course_List_Activity courses = logIn(false, "t001", "teach001");
		String ticket = prefs().getString("loginTicket", null);
		// The ticket from this login belongs to account A001.
		assertEquals("A001", server.accountOf(ticket));
		Intent intent = null;
		// The null entry takes the menu-button path, while the other two are shown through
		// ICT_Host_Activity.showMenuDialog.
		for (DialogFragment dialog : new DialogFragment[] { null, new ICT_Menu_Fragment_Dialog_2(),
				new ICT_Menu_Fragment_Dialog_3() }) {
			if (dialog == null) {
				press(courses, R.id.menu_item_ict_menu); // the course list's own menu: dialog 1
			} else {
				ICT_Host_Activity.showMenuDialog(courses, dialog);
			}
			// The always-true wait gives the dialog transaction one pass before the fragment is
			// looked up by the tag dialog.
			waitUntil("the menu", () -> true);
			DialogFragment shown = (DialogFragment) courses.getSupportFragmentManager().findFragmentByTag("dialog");
			assertNotNull(shown);
			shown.getView().findViewById(R.id.button_logout).performClick();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(ICT_Login_Activity.class.getName(), intent.getComponent().getClassName());
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			// The ticket is still present after the logout tap; it is dropped only when the login
			// screen starts.
			assertEquals(ticket, prefs().getString("loginTicket", null));
		}
		// Building the login screen from the last logout intent is what clears the ticket and the
		// account id.
		Robolectric.buildActivity(ICT_Login_Activity.class, intent).setup();
		assertNull(prefs().getString("loginTicket", null));
		assertNull(prefs().getString("accountId", null));
	}

	@Test
	public void emptyFieldsShowTheNotInputDialog() {
		ICT_Login_Activity login = start();
		// Only the account is typed, so the empty password stops the login at the not-input
		// dialog, with no screen started.
		type(login, R.id.editText_account, "s001");
		((Button) login.findViewById(R.id.button_login)).performClick();
		String notInput = login.getString(R.string.alert_dialog_not_input_exception_message);
		assertEquals(notInput, message(dialogShown()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ICT_Forgot_Password_Activity forgot = Robolectric.buildActivity(ICT_Forgot_Password_Activity.class).setup().get();
		// The forgot-password screen with an empty account shows the same dialog and sends no
		// mail.
		press(forgot, R.id.menu_item_ict_send);
		assertEquals(notInput, message(dialogShown()));
		assertTrue(server.outbox().isEmpty());
	}

	@Test
	public void unknownAccountShowsAccountDoesNotExist() {
		ICT_Forgot_Password_Activity forgot = Robolectric.buildActivity(ICT_Forgot_Password_Activity.class).setup().get();
		type(forgot, R.id.editText_account, "nobody");
		press(forgot, R.id.menu_item_ict_send);
		AlertDialog confirm = dialogShown();
		// The confirmation is accepted first and the account check follows, so the test waits for
		// a new dialog that differs from the confirmation.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String notExist = forgot.getString(R.string.alert_dialog_account_not_exist_exception_message);
		waitUntil("the account dialog", () -> latestDialog() != confirm && latestDialog().isShowing());
		assertEquals(notExist, message(latestDialog()));
		assertTrue(server.outbox().isEmpty());
		// The screen stays open after the error, so the user can correct the account.
		assertTrue(!forgot.isFinishing());
	}
}
