package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.TopicUnitData;

/**
 * The Class TopicUnitDataListParser.
 */
public class TopicUnitDataListParser {

	/** The Constant TAG. */
	public static final String TAG = "TopicUnitDataListParser";
	
	/** The Constant D. */
	public static final boolean D = false;
	
	/** The start time. */
	public float startTime;

	/**
	 * Parses the topic unit data xml stream.
	 * 
	 * @param inputStream
	 *            the input stream
	 * @return the topic unit data list, or null if parsing failed
	 */
	public static ArrayList<TopicUnitData> parse(InputStream inputStream) {
		// Null after any failure; a document with no TopicUnitData elements yields an empty list
		// instead.
		ArrayList<TopicUnitData> TopicUnitData_list = null;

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
			 * create a TopicUnitDataListHandler, and tell the XMLReader to use
			 * our Handler
			 */
			TopicUnitDataListHandler xmlHandler = new TopicUnitDataListHandler();
			xr.setContentHandler(xmlHandler);

			/* parse the xml-data from the input stream */
			InputSource input = new InputSource(inputStream);
			xr.parse(input);

			/* parsing has finished, the handler holds the parsed list */
			
			TopicUnitData_list = xmlHandler.getTopicUnitDataList();
			
		} catch (Exception e) {
			// Every failure, including malformed XML, ends here with only a debug log; the stream
			// is never closed here and stays with the caller.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return TopicUnitData_list;
	}

}
