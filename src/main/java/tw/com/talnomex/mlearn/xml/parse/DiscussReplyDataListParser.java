/*
 * Parses an XML stream of replies into a list of DiscussReplyData by running
 * DiscussReplyDataListHandler over it with a SAX reader. On any failure the caller gets null
 * rather than a partial list, and the exception message goes only to the debug log.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.DiscussReplyData;

public class DiscussReplyDataListParser {
	// DEBUG
	public static final String TAG = "DiscussReplyDataListParser";	
	public static final boolean D = false;
	public float startTime;
	// -----
	
	public static ArrayList<DiscussReplyData> parse(InputStream is) {
		// Assigned only after parse returns, so it stays null whenever parsing throws.
		ArrayList<DiscussReplyData> DiscussReplyData_list = null;

		try {
			// SAX Parser creation
			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

			// Do not resolve external entities, where the reader supports it
			try {
				// A reader that does not recognise or support a feature throws a SAXException
				// subclass here. It is swallowed, and parsing continues with the reader's own
				// setting.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			
			// New handler
			DiscussReplyDataListHandler handler = new DiscussReplyDataListHandler();

			// Define the handler
			xmlReader.setContentHandler(handler);

			// Parser
			xmlReader.parse(new InputSource(is));
			
			// Get data
			DiscussReplyData_list = handler.getDiscussReplyDataList();			
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null", so the log call always
			// gets a string.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return DiscussReplyData_list;
	}	
}
