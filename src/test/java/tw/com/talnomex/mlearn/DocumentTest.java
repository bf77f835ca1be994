/*
 * Checks the document screens of course C101, reached from function-list row 1, reusing
 * AnnouncementTest's helpers to open functions and click rows by their text. The two tabs split
 * lecture documents from reference documents, and a row stores its id and display name in prefs
 * before opening its file list. The file list depends on the role in prefs, and clicking a file
 * must save it and start a viewer.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.com.talnomex.mlearn.AnnouncementTest.click;
import static tw.com.talnomex.mlearn.AnnouncementTest.openFunction;
import static tw.com.talnomex.mlearn.AnnouncementTest.selectTab;
import static tw.com.talnomex.mlearn.AnnouncementTest.shownList;

import android.widget.ListView;

import java.io.IOException;

import org.junit.Test;

public class DocumentTest extends StandInTest {

	private ICT_Material_Doc_Detail_List_Activity filesOfChapterOne(String accountId, String role) {
		ICT_Material_Doc_List_Activity docs = openFunction(server.newTicket(accountId), accountId, role, 1,
				ICT_Material_Doc_List_Activity.class);
		// Chapter one is on the first tab, so no tab change is needed.
		click(shownList(docs), "第一章 緒論");
		return next(ICT_Material_Doc_Detail_List_Activity.class);
	}

	@Test
	public void lectureAndReferenceDocumentsOpenTheirFileList() {
		ICT_Material_Doc_List_Activity docs = openFunction(server.newTicket("A101"), "A101", "student", 1,
				ICT_Material_Doc_List_Activity.class);
		shownList(docs);
		String shown = screen(docs);
		assertTrue(shown, shown.contains("第一章 緒論") && shown.contains("第二章 陣列與鏈結串列"));
		// The first tab holds only lecture documents.
		assertTrue(shown, !shown.contains("參考論文：Skip Lists") && !shown.contains("Chapter 1 Introduction"));
		selectTab(docs, 1);
		click(shownList(docs), "參考論文：Skip Lists");
		// The click stores the document id and its display name, and the file list uses the name
		// as its title.
		assertEquals("D103", prefs().getString("documentId", null));
		assertEquals("參考論文：Skip Lists", prefs().getString("displayName", null));
		ICT_Material_Doc_Detail_List_Activity files = next(ICT_Material_Doc_Detail_List_Activity.class);
		assertEquals("參考論文：Skip Lists", String.valueOf(files.getSupportActionBar().getTitle()));
		shownList(files);
		assertTrue(screen(files), screen(files).contains("skiplists.pdf"));
	}

	@Test
	public void aStudentOpensADocumentFile() throws Exception {
		ICT_Material_Doc_Detail_List_Activity files = filesOfChapterOne("A101", "student");
		ListView list = shownList(files);
		click(list, "ch01-intro.pdf");
		AnnouncementTest.viewerOf(server.row("file", "id", "FD101"), "application/pdf");
	}

	@Test
	public void filesFollowTheUserRole() {
		ICT_Material_Doc_Detail_List_Activity student = filesOfChapterOne("A101", "student");
		// As a student only one file of chapter one is listed.
		assertEquals(1, shownList(student).getAdapter().getCount());
		assertTrue(screen(student), !screen(student).contains("ch01-solutions.txt"));
		ICT_Material_Doc_Detail_List_Activity teacher = filesOfChapterOne("A001", "teacher");
		// As a teacher the solutions file appears as well, making two.
		assertEquals(2, shownList(teacher).getAdapter().getCount());
		assertTrue(screen(teacher), screen(teacher).contains("ch01-solutions.txt"));
	}

	@Test
	public void leavingTheDocumentListsBeforeTheirAnswerIsNoCrash() throws IOException {
		// Both the document list and the file list are checked.
		leaveEachTabBeforeItsAnswer(ICT_Material_Doc_List_Activity.class);
		leaveEachTabBeforeItsAnswer(ICT_Material_Doc_Detail_List_Activity.class);
	}
}
