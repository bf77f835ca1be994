package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.TopicForumData;

/**
 * The Class TopicForumDataListParser.
 */
public class TopicForumDataListParser {

	/** The Constant TAG. */
	public static final String TAG = "TopicForumDataListParser";
	
	/** The Constant D. */
	public static final boolean D = false;
	
	/** The start time. */
	public float startTime;

	/**
	 * Parses the topic forum data xml stream.
	 * 
	 * @param inputStream
	 *            the input stream
	 * @return the topic forum data list, or null if parsing failed
	 */
	public static ArrayList<TopicForumData> parse(InputStream inputStream) {
		// Null after any failure; a document with no TopicForumData elements yields an empty list
		// instead.
		ArrayList<TopicForumData> topicForumData_list = null;

		try {
			/* get a SAXParser from the SAXParserFactory */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			sp = spf.newSAXParser();

			/* get the XMLReader of the SAXParser we created */
			XMLReader xr;
			xr = sp.getXMLReader();

			/* do not resolve external entities where the reader supports it */
			try {
				// These must be set before parse; if the reader rejects the first feature, the
				// second is skipped.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// the reader does not support these features
			}

			/*
			 * create a TopicForumDataListHandler, and tell the XMLReader to use
			 * our Handler
			 */
			TopicForumDataListHandler xmlHandler = new TopicForumDataListHandler();
			xr.setContentHandler(xmlHandler);

			/* parse the xml-data from the input stream */
			InputSource input = new InputSource(inputStream);
			xr.parse(input);

			/* parsing has finished, the handler holds the parsed list */
			
			topicForumData_list = xmlHandler.getTopicForumDataList();
			
		} catch (Exception e) {
			// Every failure, including malformed XML, ends here with only a debug log; the caller
			// keeps ownership of the stream, which is never closed here.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return topicForumData_list;
	}

}
