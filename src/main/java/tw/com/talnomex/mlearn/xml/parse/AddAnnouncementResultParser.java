/*
 * Parses an add-announcement reply from an XML stream into an AddAnnouncementResult, with a SAX
 * reader feeding an AddAnnouncementResultHandler and the handler's object returned at the end.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AddAnnouncementResult;

public class AddAnnouncementResultParser {
	public static final String TAG = "AddAnnouncementResult";
	public static final boolean D = false;
	
	public float startTime;

	public static AddAnnouncementResult parse(InputStream index_InputStream) {
		if(D) Log.d(TAG, "parse");

		AddAnnouncementResult addAnnouncementResult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xr = parser.getXMLReader();
			AddAnnouncementResultHandler handler = new AddAnnouncementResultHandler();
			xr.setContentHandler(handler);
			// A non-numeric Status makes the handler throw here, so control jumps to the catch.
			xr.parse(new InputSource(index_InputStream));

			addAnnouncementResult = handler.getAddAnnouncementResult();
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		// Null when anything failed; otherwise the handler's object.
		return addAnnouncementResult;
	}
}
