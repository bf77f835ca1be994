/*
 * Parses a personal-data response stream with GetPersonalDataResultHandler, which fills a fresh
 * GetPersonalDataResult from the text of elements such as DisplayName, EMail and SelfIntro,
 * turning SelfIntro line breaks into "<br/>". Failures are logged and return null.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.GetPersonalDataResult;

/**
 * @function 把取得個人資料的資訊
 * 
 */
public class GetPersonalDataResultParser {

	public float startTime;
	public static final boolean D = false;
	public static final String TAG = "GetPersonalDataResultParser";

	public static GetPersonalDataResult parse(InputStream input) {
		GetPersonalDataResult retsult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			GetPersonalDataResultHandler getPersonalDataResultHandler = new GetPersonalDataResultHandler();
			reader.setContentHandler(getPersonalDataResultHandler);
			reader.parse(new InputSource(input));
			// Assigned only after a complete parse; an exception thrown midway leaves the result
			// null.
			retsult = getPersonalDataResultHandler.getGetPersonalDataResult();
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return retsult;
	}
}
