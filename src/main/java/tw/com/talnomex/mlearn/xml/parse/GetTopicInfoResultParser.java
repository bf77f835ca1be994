/*
 * Parses an XML stream into a GetTopicInfoResult by running a SAX reader with a
 * GetTopicInfoResultHandler as its content handler and returning what that handler holds
 * afterwards. Any exception from setup or parsing is logged at debug level and becomes a null
 * result.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.GetTopicInfoResult;

public class GetTopicInfoResultParser {
	public static final boolean D = false;
	public static final String TAG = "GetTopicInfoResultParser";
	public float startTime;

	public static GetTopicInfoResult parse(InputStream is) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from untrusted input
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			GetTopicInfoResultHandler handler = new GetTopicInfoResultHandler();
			xr.setContentHandler(handler);
			InputSource is2 = new InputSource(is);
			xr.parse(is2);
			// Read only after parse has returned, once the handler has seen the whole document.
			return handler.getGetTopicInfoResult();
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null".
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		// Only reached after an exception, so callers must check for null rather than catch.
		return null;
	}
}
