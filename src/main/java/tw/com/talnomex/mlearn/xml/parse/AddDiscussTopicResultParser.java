/*
 * Runs a SAX reader over an add-discuss-topic XML stream with an AddDiscussTopicResultHandler as
 * content handler and returns the AddDiscussTopicResult that handler exposes once parsing ends.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AddDiscussTopicResult;

public class AddDiscussTopicResultParser {
	public static final String TAG = "AddDiscussTopicResultParser";
	public static final boolean D = false;
	
	public float startTime;

	public static AddDiscussTopicResult parse(InputStream index_InputStream) {
		if(D) Log.d(TAG, "parse");

		AddDiscussTopicResult addDiscussTopicResult = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xr = parser.getXMLReader();
			// Made per call, so repeated or concurrent parses do not share handler state.
			AddDiscussTopicResultHandler handler = new AddDiscussTopicResultHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(index_InputStream));

			addDiscussTopicResult = handler.getAddDiscussTopicResult();
		} catch (Exception e) {
			// Only the message is logged; the caller sees null.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return addDiscussTopicResult;
	}
}
