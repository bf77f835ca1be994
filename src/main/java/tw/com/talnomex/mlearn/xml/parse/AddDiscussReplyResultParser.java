/*
 * Wraps a SAX parse of an add-discuss-reply XML stream: an AddDiscussReplyResultHandler receives
 * the events, and whatever its getter returns afterwards is the result.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AddDiscussReplyResult;

public class AddDiscussReplyResultParser {
	public static final String TAG = "AddDiscussReplyResultParser";
	public static final boolean D = false;
	
	public float startTime;
	
	public static AddDiscussReplyResult parse(InputStream index_InputStream) {
		if(D) Log.d(TAG, "parse");

		AddDiscussReplyResult addDiscussReplyResult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xr = parser.getXMLReader();
			AddDiscussReplyResultHandler handler = new AddDiscussReplyResultHandler();
			xr.setContentHandler(handler);
			// Reads the stream to its end here; the stream stays open for the caller.
			xr.parse(new InputSource(index_InputStream));

			addDiscussReplyResult = handler.getAddDiscussReplyResult();
		} catch (Exception e) {
			// Setup, I/O and XML errors all land here, and the method then returns null.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return addDiscussReplyResult;
	}
	
}
