/*
 * Parses an XML stream into a list of HomeworkData by running a SAX reader with a new
 * HomeworkDataListHandler and returning the list that handler builds. Any exception, including a
 * NumberFormatException raised by the handler on a bad count or list-type value, is logged at
 * debug level and becomes a null result.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.HomeworkData;

public class HomeworkDataListParser {
	public static final boolean D = false;
	public static final String TAG = "HomeworkDataListParser";
	public float startTime;

	public static ArrayList<HomeworkData> parse(InputStream is) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from untrusted input
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			HomeworkDataListHandler handler = new HomeworkDataListHandler();
			xr.setContentHandler(handler);
			InputSource is2 = new InputSource(is);
			xr.parse(is2);
			// The handler makes its list in startDocument, so a document with no HomeworkData
			// elements gives an empty list.
			return handler.getHomeworkDataList();
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null".
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		// Only reached after an exception, so callers must check for null.
		return null;
	}
}
