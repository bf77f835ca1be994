/*
 * Turns an XML stream into a list of AbsenceStuData, one per AbsenceStuData element, by running a
 * SAX reader with an AbsenceStuDataListHandler attached and then taking the list that handler
 * built.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AbsenceStuData;

public class AbsenceStuDataListParser {
	public static final boolean D = false;
	public static final String TAG = AbsenceStuDataListParser.class.getSimpleName();
	public float startTime;

	public static ArrayList<AbsenceStuData> parse(InputStream is) {
		ArrayList<AbsenceStuData> absenceStuData_list = null;
		try {
			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			
			// do not resolve external entities; ignored where the parser lacks these features
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			
			AbsenceStuDataListHandler handler = new AbsenceStuDataListHandler();
			xmlReader.setContentHandler(handler);
			
			xmlReader.parse(new InputSource(is));
			
			// Read only after parse returns, since the handler fills the list during parsing; a
			// document with no AbsenceStuData elements yields an empty list.
			absenceStuData_list = handler.getAbsenceStuDataList();
			
		} catch (Exception e) {
			// Every exception, from reader setup or from parsing, ends here and is only logged, so
			// callers get null and must check for it.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		
		return absenceStuData_list;
	}
}
