/*
 * Parses an XML response stream with a SAX reader whose handler builds the GetAbsenceDescrResponse
 * that parse returns; any exception is logged and turned into a null result, so callers must check
 * for null.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.GetAbsenceDescrResponse;

/**
 * @function 把取得曠課類別的資訊
 * 
 */
public class GetAbsenceDescrResponseParser {

	public float startTime;
	public static final boolean D = false;
	public static final String TAG = "GetAbsenceDescrResponseParser";

	public static GetAbsenceDescrResponse parse(InputStream input) {
		GetAbsenceDescrResponse retsult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			GetAbsenceDescrResponseHandler getAbsenceDescrResponseHandler = new GetAbsenceDescrResponseHandler();
			reader.setContentHandler(getAbsenceDescrResponseHandler);
			reader.parse(new InputSource(input));
			// Reached only if parsing finished, so a document broken halfway yields null, not a
			// partial result.
			retsult = getAbsenceDescrResponseHandler
					.getGetAbsenceDescrResponse();
		} catch (Exception e) {
			// String.valueOf logs "null" when the exception carries no message.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return retsult;
	}
}
