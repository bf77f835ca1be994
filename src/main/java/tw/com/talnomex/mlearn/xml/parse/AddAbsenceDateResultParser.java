/*
 * Turns an add-absence-date reply, read as XML from a stream, into an AddAbsenceDateResult by
 * running a SAX reader with an AddAbsenceDateResultHandler and taking the object that handler
 * built.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AddAbsenceDateResult;

public class AddAbsenceDateResultParser {
	public static final String TAG = "AddAbsenceDateResultParser";
	public static final boolean D = false;
	
	public float startTime;

	public static AddAbsenceDateResult parse(InputStream index_InputStream) {
		if(D) Log.d(TAG, "parse()");
		
		AddAbsenceDateResult addAbsenceDateResult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			
			XMLReader xr = parser.getXMLReader();
			// A new handler per call, so no parse state carries over between calls.
			AddAbsenceDateResultHandler handler = new AddAbsenceDateResultHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(index_InputStream));
			
			addAbsenceDateResult = handler.getAddAbsenceDateResult();
		}catch(Exception e) {
			// Any failure yields null, not a partial result; String.valueOf keeps a null message
			// loggable as the text "null".
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		
		return addAbsenceDateResult;
	}
}
