/*
 * Drives the login activity under Robolectric against the `server` data. Each test builds the
 * activity and waits for its news list to get an adapter, then checks either the news rows or what
 * a login with given credentials leaves behind. A right password must store a ticket that the
 * server maps to account A101, and must open the course list. A wrong one must show the password
 * dialog and store no ticket.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends StandInTest {

	/**
	 * The activity is returned only once the news list has an adapter, so callers can count rows
	 * or read the screen at once.
	 */
	private ICT_Login_Activity start() {
		ICT_Login_Activity login = Robolectric.buildActivity(ICT_Login_Activity.class).setup().get();
		ListView news = (ListView) login.findViewById(R.id.listView_news);
		waitUntil("the news", () -> news.getAdapter() != null);
		return login;
	}

	private void logIn(ICT_Login_Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.editText_account)).setText(account);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
		((Button) login.findViewById(R.id.button_login)).performClick();
	}

	@Test
	public void startShowsTheLatestNews() {
		ICT_Login_Activity login = start();
		ListView news = (ListView) login.findViewById(R.id.listView_news);
		assertEquals(2, news.getAdapter().getCount());
		String shown = screen(login);
		assertTrue(shown, shown.contains(server.row("news", "id", "N2").get("caption")));
		assertTrue(shown, !shown.contains(server.row("news", "id", "N3").get("caption")));
	}

	@Test
	public void loginStoresTheTicketAndOpensTheCourseList() {
		ICT_Login_Activity login = start();
		logIn(login, "s001", "stud001");
		waitUntil("the ticket", () -> prefs().getString("loginTicket", null) != null);
		assertEquals("A101", server.accountOf(prefs().getString("loginTicket", null)));
		assertEquals("A101", prefs().getString("accountId", null));
		assertNotNull(next(ICT_Course_List_Activity.class));
	}

	@Test
	public void wrongPasswordShowsThePasswordDialog() {
		ICT_Login_Activity login = start();
		logIn(login, "s001", "wrong");
		String message = login.getString(R.string.alert_dialog_password_exception_message);
		waitUntil("the dialog", () -> latestDialog() != null && latestDialog().isShowing());
		assertEquals(message, shadowMessage());
		assertEquals(null, prefs().getString("loginTicket", null));
	}

	/**
	 * String.valueOf turns the dialog's CharSequence message into a String, and gives "null"
	 * instead of throwing when no message is set.
	 */
	private static String shadowMessage() {
		return String.valueOf(org.robolectric.Shadows.shadowOf(latestDialog()).getMessage());
	}
}
