package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.SystemNewsData;

/**
 * The Class SystemNewsDataParser.
 */
public class SystemNewsDataParser {

	/** The Constant TAG. */
	public static final String TAG = "SystemNewsDataParser";
	
	/** The Constant D. */
	public static final boolean D = false;
	
	/** The start time. */
	public float startTime;

	/**
	 * Parses the xml stream.
	 * 
	 * @param inputStream
	 *            the input stream
	 * @return the system news data list, or null if parsing failed
	 */
	public static ArrayList<SystemNewsData> parse(InputStream inputStream) {
		// Stays null unless parsing completes, so callers get null on any failure and a list,
		// possibly empty, on success.
		ArrayList<SystemNewsData> systemNewsData_list = null;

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
				// These are set before parse is called; a reader that rejects the first feature
				// throws here and the second is not attempted.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// the reader does not support these features
			}

			/*
			 * create a SystemNewsDataListHandler, and tell the XMLReader to use
			 * our Handler
			 */
			SystemNewsDataListHandler xmlHandler = new SystemNewsDataListHandler();
			xr.setContentHandler(xmlHandler);

			/* parse the xml-data from the input stream */
			InputSource input = new InputSource(inputStream);
			xr.parse(input);

			/* parsing has finished, the handler holds the parsed list */
			systemNewsData_list = xmlHandler.getSystemNewsDataList();
			
		} catch (Exception e) {
			// Every exception ends as a debug log entry only; this method never closes the stream,
			// so the caller keeps it.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return systemNewsData_list;
	}

}
