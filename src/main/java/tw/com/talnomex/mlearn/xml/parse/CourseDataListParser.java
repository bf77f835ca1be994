/*
 * Builds the course list from an XML stream by letting CourseDataListHandler receive SAX events
 * from a reader with external entities turned off. Each closing CourseData tag adds one
 * CourseData. The handler's list is returned, or null if setup or parsing throws, with the message
 * logged under TAG.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.CourseData;

public class CourseDataListParser {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final String TAG = "CourseDataListParser";
	public static final boolean D = false;

	// ==========================================================
	// Fields
	// ==========================================================

	public float startTime = 0;

	// ==========================================================
	// Methods
	// ==========================================================

	public static ArrayList<CourseData> parse(InputStream is) {
		ArrayList<CourseData> courseData_list = null;

		// initial SAXParser
		SAXParserFactory factory = SAXParserFactory.newInstance();

		// Setup failures, such as a reader refusing one of the features below, land in the same
		// catch.
		try {
			// new instance
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// do not resolve external entities
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			CourseDataListHandler CourseDataListparser = new CourseDataListHandler();
			xmlreader.setContentHandler(CourseDataListparser);

			// parse xml
			InputSource is_course = new InputSource(is);
			xmlreader.parse(is_course);
			// For a root holding two CourseData elements, the list has two entries in document
			// order. A valid document with none gives an empty list, not null.
			courseData_list = CourseDataListparser.getCourseDataList();
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return courseData_list;
	}

}
