/*
 * Turns an XML stream into a list of DiscussTopicData by running DiscussTopicDataListHandler over
 * it with a SAX XMLReader. When anything fails it returns null instead of throwing.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.DiscussTopicData;

public class DiscussTopicDataListParser {

	public static final String TAG = "DiscussTopicDataListParser";
	public static final boolean D = false;

	public float startTime;

	public static ArrayList<DiscussTopicData> parse(InputStream is) {
		ArrayList<DiscussTopicData> DiscussTopicData_list = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			try {
				// Turns off loading of external general and parameter entities. A reader that
				// rejects a feature throws a SAXException subclass, which is swallowed here so
				// parsing goes on with the reader's defaults.
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// reader does not support these features
			}
			DiscussTopicDataListHandler handler = new DiscussTopicDataListHandler();
			xmlreader.setContentHandler(handler);

			InputSource is2 = new InputSource(is);
			xmlreader.parse(is2);

			DiscussTopicData_list = handler.getDiscussTopicDataList();
		}
		catch (Exception e) {
			// Any failure is only logged at debug level, whether it comes from parser setup,
			// malformed XML or an exception thrown by the handler. The list then stays null, so
			// callers must tell null apart from an empty list.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return DiscussTopicData_list;
	}
}
