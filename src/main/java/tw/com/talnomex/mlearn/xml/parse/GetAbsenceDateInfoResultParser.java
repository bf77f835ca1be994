/*
 * Runs GetAbsenceDateInfoResultHandler over an XML stream with a SAX XMLReader and returns the
 * single GetAbsenceDateInfoResult it built, or null if anything fails.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.GetAbsenceDateInfoResult;

public class GetAbsenceDateInfoResultParser {

	public static final String TAG = "GetAbsenceDateInfoResultParser";
	public static final boolean D = false;

	public float startTime;

	public static GetAbsenceDateInfoResult parse(InputStream is) {
		GetAbsenceDateInfoResult getAbsenceDateInfoResult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			try {
				// Disables external general and parameter entities. A SAXException from a reader
				// that does not recognise or support either feature is swallowed, and parsing
				// continues with the reader's defaults.
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// reader does not support these features
			}
			GetAbsenceDateInfoResultHandler handler = new GetAbsenceDateInfoResultHandler();
			xmlreader.setContentHandler(handler);

			InputSource is2 = new InputSource(is);
			xmlreader.parse(is2);

			getAbsenceDateInfoResult = handler.getGetAbsenceDateInfoResult();
		}
		catch (Exception e) {
			// Failure is logged at debug level only, and String.valueOf turns a null exception
			// message into the text "null" for the log call. The method then returns null, while a
			// document lacking the expected elements still yields a non-null result.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return getAbsenceDateInfoResult;
	}
}
