/*
 * Parses a student absence record response stream: the SAX reader drives
 * GetAbsenceStuRecordResultHandler, which creates a fresh result at document start and fills
 * recordCount, recordDate and score from the matching elements' text. Any failure is logged and
 * gives null.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.GetAbsenceStuRecordResult;

/**
 * @function 把取得學生曠課紀錄的資訊
 * 
 */
public class GetAbsenceStuRecordResultParser {

	public float startTime;
	public static final boolean D = false;
	public static final String TAG = "GetAbsenceStuRecordResultParser";

	public static GetAbsenceStuRecordResult parse(InputStream input) {
		GetAbsenceStuRecordResult retsult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// A new handler per call keeps element flags and collected text from carrying over
			// between parses.
			GetAbsenceStuRecordResultHandler getAbsenceStuRecordResultHandler = new GetAbsenceStuRecordResultHandler();
			reader.setContentHandler(getAbsenceStuRecordResultHandler);
			reader.parse(new InputSource(input));
			// Only reached when parsing completed; on any exception retsult stays null.
			retsult = getAbsenceStuRecordResultHandler
					.getGetAbsenceStuRecordResult();
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return retsult;
	}
}
