/*
 * Reads an add-absence-person reply from an XML stream through a SAX reader whose content handler,
 * an AddAbsencePersonResultHandler, fills in Status and Description text as events arrive; the
 * filled object is then returned.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AddAbsencePersonResult;

public class AddAbsencePersonResultParser {
	public static final String TAG = "AddAbsencePersonResultParser";
	public static final boolean D = false;
	
	public float startTime;
	
	public static AddAbsencePersonResult parse(InputStream index_InputStream) {
		if(D) Log.d(TAG, "parse()");

		AddAbsencePersonResult addAbsencePersonResult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xr = parser.getXMLReader();
			AddAbsencePersonResultHandler handler = new AddAbsencePersonResultHandler();
			xr.setContentHandler(handler);
			// Blocks until the whole stream is read; the stream is not closed here, so the caller
			// still owns it.
			xr.parse(new InputSource(index_InputStream));

			addAbsencePersonResult = handler.getAddAbsencePersonResult();
		} catch (Exception e) {
			// Any exception, XML or I/O, ends in null being returned.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return addAbsencePersonResult;
	}
}
