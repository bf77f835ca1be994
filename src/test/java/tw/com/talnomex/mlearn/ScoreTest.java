/*
 * Logs a student of course C101 in through the prefs, then opens function row 5. The score list
 * must show each item's name and score, and an ungraded item must show an empty score line.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScoreTest extends StandInTest {

	@Test
	public void studentSeesOwnScoresInTheCourse() {
		prefs().edit().putString("loginTicket", server.newTicket("A101")).putString("accountId", "A101")
				.putString("account", "s001").putString("courseId", "C101").putString("courseName", "資料結構")
				.putString("userRole", "student").commit();
		Activity functions = Robolectric.buildActivity(ICT_Function_List_Activity.class).setup().get();
		ListView rows = (ListView) functions.findViewById(R.id.listView);
		// The row view is passed as null, so only position 5 and id 5 reach the click listener.
		rows.performItemClick(null, 5, 5);
		ICT_Score_List_Activity scores = next(ICT_Score_List_Activity.class);
		ListView list = (ListView) scores.findViewById(R.id.listView_score);
		waitUntil("the scores", () -> list.getAdapter() != null);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 4000);
		assertEquals("期中考\n85\n作業一\n92\n作業二\n\n學期總成績\n88\n", texts(list));
	}
}
