/*
 * Parses an add-person-roll-book reply from an XML stream into an AddPersonRollBookResult: a SAX
 * reader drives an AddPersonRollBookResultHandler, which fills Status and Description as text
 * arrives, and its object is returned.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AddPersonRollBookResult;

public class AddPersonRollBookResultParser {
	public static final String TAG = "AddPersonRollBookResultParser";
	public static final boolean D = false;
	
	public float startTime;

	public static AddPersonRollBookResult parse(InputStream index_InputStream) {
		if(D) Log.d(TAG, "parse()");

		AddPersonRollBookResult addPersonRollBookResult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xr = parser.getXMLReader();
			AddPersonRollBookResultHandler handler = new AddPersonRollBookResultHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(index_InputStream));

			// Only reached when parse finished without an exception.
			addPersonRollBookResult = handler.getAddPersonRollBookResult();
		} catch (Exception e) {
			// On failure the null set above is what gets returned.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return addPersonRollBookResult;
	}
}
