/*
 * Runs a SAX parse of one XML stream through a fresh HomeworkInfoHandler and returns the
 * HomeworkInfo it built, or null when the parse throws.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.HomeworkInfo;

public class HomeworkInfoParser {

	public static final String TAG = "HomeworkInfoParser";
	public static final boolean D = false;

	public float startTime;

	/**
	 * Any exception, including a NumberFormatException raised inside the handler, skips the
	 * assignment below, so callers get null rather than a partly filled object.
	 */
	public static HomeworkInfo parse(InputStream xmlIs){
		HomeworkInfo homeworkInfo = null;
		try {
			SAXParserFactory sf = SAXParserFactory.newInstance();
			SAXParser sp = sf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// external entities resolve to empty content
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			HomeworkInfoHandler homeworkInfoHandler = new HomeworkInfoHandler();
			xr.setContentHandler(homeworkInfoHandler);
			xr.parse(new InputSource(xmlIs));
			homeworkInfo = homeworkInfoHandler.getHomeworkInfo();
		} catch(Exception e) {
			// getMessage may be null; String.valueOf turns that into the text "null" for the log.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return homeworkInfo;
	}

}
