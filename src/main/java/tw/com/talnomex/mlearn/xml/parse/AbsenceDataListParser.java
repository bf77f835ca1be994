/*
 * Parses an XML stream into AbsenceData records. A SAX reader is set up, given an
 * AbsenceDataListHandler as content handler and run over the whole stream, and only then is the
 * handler's list read and returned.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AbsenceData;

public class AbsenceDataListParser {
	public static final boolean D = false;
	public static final String TAG = AbsenceData.class.getSimpleName();
	public float startTime;

	public static ArrayList<AbsenceData> parse(InputStream is) {
		ArrayList<AbsenceData> absenceData_list = null;
		try {
			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			
			// do not resolve external entities; ignored where the parser lacks these features
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			
			AbsenceDataListHandler handler = new AbsenceDataListHandler();
			xmlReader.setContentHandler(handler);
			
			xmlReader.parse(new InputSource(is));
			
			// The handler makes this list when the document starts, so a document with no
			// AbsenceData elements gives an empty list; any exception skips this line and the
			// method returns null.
			absenceData_list = handler.getAbsenceDataList();
			
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		
		return absenceData_list;
	}
}
