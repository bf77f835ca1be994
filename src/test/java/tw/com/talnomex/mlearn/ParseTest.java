/*
 * Feeds the app's XML parsers and SAX handlers SOAP 1.2 answers shaped like the server's, built by
 * wrapping a result fragment in an envelope, response and result element named after the
 * operation. One test checks that text holding an &amp; entity is read whole, with the spaces on
 * both sides of the ampersand, through each list parser's static parse on a UTF-8 byte stream. The
 * other runs handlers through a filter that splits every text callback in two, checking that each
 * field, numbers included, is joined before it is stored or converted.
 */
package tw.com.talnomex.mlearn;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

import tw.com.talnomex.mlearn.model.AccountData;
import tw.com.talnomex.mlearn.model.HomeworkData;
import tw.com.talnomex.mlearn.model.SystemNewsData;
import tw.com.talnomex.mlearn.xml.parse.AbsenceDataListParser;
import tw.com.talnomex.mlearn.xml.parse.AbsenceStuDataListParser;
import tw.com.talnomex.mlearn.xml.parse.AccountDataHandler;
import tw.com.talnomex.mlearn.xml.parse.AttachFileInfoDataListHandler;
import tw.com.talnomex.mlearn.xml.parse.BulletinDataListHandler;
import tw.com.talnomex.mlearn.xml.parse.BulletinDataListParser;
import tw.com.talnomex.mlearn.xml.parse.ContactInfoDataListParser;
import tw.com.talnomex.mlearn.xml.parse.CourseDataListParser;
import tw.com.talnomex.mlearn.xml.parse.DiscussForumDataListParser;
import tw.com.talnomex.mlearn.xml.parse.DiscussReplyDataListHandler;
import tw.com.talnomex.mlearn.xml.parse.HelpClassDataListParser;
import tw.com.talnomex.mlearn.xml.parse.HomeworkDataListHandler;
import tw.com.talnomex.mlearn.xml.parse.HomeworkDataListParser;
import tw.com.talnomex.mlearn.xml.parse.SystemNewsDataHandler;
import tw.com.talnomex.mlearn.xml.parse.SystemNewsDataListParser;
import tw.com.talnomex.mlearn.xml.parse.TopicForumDataListParser;
import tw.com.talnomex.mlearn.xml.parse.TopicUnitDataListParser;

/** The xml/parse handlers on answers as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {
	/**
	 * NAME is the text as escaped in the XML and READ the text a parser must yield; text around an
	 * entity can arrive in separate chunks, so a parser that trimmed each chunk would drop the
	 * spaces beside the ampersand.
	 */
	private static final String NAME = "資料結構 &amp; 演算法";
	private static final String READ = "資料結構 & 演算法";

	/** The server's SOAP 1.2 answer to op, with result inside its OpResult element. */
	private static String answer(String op, String result) {
		// The result is inserted unescaped, so callers pass ready XML and escape any ampersand
		// themselves, as NAME does.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body><" + op + "Response xmlns=\"http://mservice.campus.example/\"><" + op + "Result>" + result
				+ "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
	}

	private static InputStream in(String op, String result) {
		// The bytes are UTF-8 to match the encoding the XML declaration names, so the Chinese text
		// survives the parse.
		return new ByteArrayInputStream(answer(op, result).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Parses the answer with the handler, each text handed over in two calls, as Android's parser does
	 * where its read buffer ends inside a text.
	 */
	private static <T extends DefaultHandler> T split(T handler, String op, String result) throws Exception {
		// The filter sits between the JDK SAX parser and the handler: parsing through it makes it
		// the parser's content handler, and it forwards every event unchanged except characters.
		XMLFilterImpl reader = new XMLFilterImpl(SAXParserFactory.newInstance().newSAXParser().getXMLReader()) {
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// Half rounds down, so a chunk of length 4 such as A101 goes out as A1 then 01,
				// and a chunk of length 1 is sent once whole because half is 0 and the empty first
				// call is skipped.
				int half = length / 2;
				if (half > 0) {
					super.characters(ch, start, half);
				}
				super.characters(ch, start + half, length - half);
			}
		};
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(answer(op, result))));
		return handler;
	}

	@Test
	public void textWithAnEntityKeepsTheSpacesAroundIt() {
		assertEquals(READ, AbsenceDataListParser.parse(in("GetAbsenceDataList",
				"<AbsenceData><AbsenceDataId>D1</AbsenceDataId><ActivityName>" + NAME + "</ActivityName></AbsenceData>"))
				.get(0).activityName);
		assertEquals(READ, AbsenceStuDataListParser.parse(in("GetAbsenceStuDataList",
				"<AbsenceStuData><StudentId>A101</StudentId><Name>" + NAME + "</Name></AbsenceStuData>")).get(0).name);
		assertEquals(READ, BulletinDataListParser.parse(in("GetStuAnnouncementList",
				"<BulletinData><BulletinId>B1</BulletinId><Caption>" + NAME + "</Caption></BulletinData>")).get(0).caption);
		assertEquals(READ, ContactInfoDataListParser.parse(in("GetContactInfoDataList",
				"<ContactInfoData><AccountId>A101</AccountId><AccountName>" + NAME + "</AccountName></ContactInfoData>"))
				.get(0).accountName);
		assertEquals(READ, CourseDataListParser.parse(in("GetCourseDataList",
				"<CourseData><CourseId>C1</CourseId><CourseName>" + NAME + "</CourseName></CourseData>")).get(0).courseName);
		assertEquals(READ, DiscussForumDataListParser.parse(in("GetDiscussForumList",
				"<DiscussForumData><ForumId>F1</ForumId><Caption>" + NAME + "</Caption></DiscussForumData>")).get(0).caption);
		assertEquals(READ, HelpClassDataListParser.parse(in("GetHelpClassList",
				"<HelpClassData><ClassId>1</ClassId><Caption>" + NAME + "</Caption></HelpClassData>")).get(0).caption);
		HomeworkData homework = HomeworkDataListParser.parse(in("GetHomeworkList", "<HomeworkData><HomeworkId>H1</HomeworkId>"
				+ "<DisplayName>" + NAME + "</DisplayName><Content>第一題\n第二題 \n 第三題</Content></HomeworkData>")).get(0);
		assertEquals(READ, homework.displayName);
		// The newlines inside the content, and the spaces beside them, must also come through
		// untouched.
		assertEquals("第一題\n第二題 \n 第三題", homework.content);
		assertEquals(READ, SystemNewsDataListParser.parse(in("GetSystemNewsList",
				"<SystemNewsData><NewsId>N1</NewsId><Caption>" + NAME + "</Caption></SystemNewsData>")).get(0).caption);
		assertEquals(READ, TopicForumDataListParser.parse(in("GetTopicForumList",
				"<TopicForumData><ForumId>F1</ForumId><Caption>" + NAME + "</Caption></TopicForumData>")).get(0).caption);
		assertEquals(READ, TopicUnitDataListParser.parse(in("GetTopicUnitList",
				"<TopicUnitData><TreeNodeId>U1</TreeNodeId><UnitName>" + NAME + "</UnitName></TopicUnitData>")).get(0).unitName);
	}

	@Test
	public void textSplitWhereTheReadBufferEndsIsReadWhole() throws Exception {
		AccountData account = split(new AccountDataHandler(), "Login", "<AccountData><AccountId>A101</AccountId>"
				+ "<AccountStatus>12</AccountStatus><Name>王 小明</Name><StudentYear>2024</StudentYear></AccountData>")
				.getAccountData();
		// Each value crosses a split: 12 arrives as 1 and 2, 王 小明 as its first two chars then its
		// last two, 2024 as 20 and 24; a handler keeping only the last chunk would yield 2 or 小明.
		assertEquals("A101 12 王 小明 2024", account.accountId + " " + account.accountStatus + " " + account.name + " "
				+ account.studentYear);
		// FileSize 204800 is split into 204 and 800, so the Long equals 204800 only if the digits
		// are joined before conversion.
		assertEquals(Long.valueOf(204800), split(new AttachFileInfoDataListHandler(), "GetAttachFileInfoList",
				"<AttachFileInfoData><AttachMediaId>M1</AttachMediaId><FileSize>204800</FileSize></AttachFileInfoData>")
				.getAttachFileInfoDataList().get(0).fileSize);
		assertEquals("B1234", split(new BulletinDataListHandler(), "GetStuAnnouncementList",
				"<BulletinData><BulletinId>B1234</BulletinId><BulType>1</BulType></BulletinData>").getBulletinDataList()
				.get(0).bulletinId);
		assertEquals("A101", split(new DiscussReplyDataListHandler(), "GetDiscussReplyList",
				"<DiscussReplyData><ReplyId>R1</ReplyId><AccountId>A101</AccountId></DiscussReplyData>")
				.getDiscussReplyDataList().get(0).accountId);
		HomeworkData homework = split(new HomeworkDataListHandler(), "GetHomeworkList", "<HomeworkData><HomeworkId>H1</HomeworkId>"
				+ "<NoSubmitCount>3</NoSubmitCount><SubmitCount>12</SubmitCount><ListType>1</ListType></HomeworkData>")
				.getHomeworkDataList().get(0);
		assertEquals("3 12 1", homework.noSubmitCount + " " + homework.submitCount + " " + homework.listType);
		SystemNewsData news = split(new SystemNewsDataHandler(), "GetSystemNews",
				"<SystemNewsData><NewsId>N1</NewsId><Caption>" + NAME + "</Caption><IsUrl>true</IsUrl></SystemNewsData>")
				.getSystemNewsData();
		// This caption is both split and carries an entity, so both kinds of chunking meet in one
		// field.
		assertEquals(READ + " true", news.caption + " " + news.isUrl);
	}
}
