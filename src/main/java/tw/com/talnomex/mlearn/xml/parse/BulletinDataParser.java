/*
 * Reads one bulletin from an XML stream with a SAX reader that has external entities turned off,
 * using BulletinDataHandler to fill a BulletinData. Setup or parse failures are logged at debug
 * level and give null.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.BulletinData;

public class BulletinDataParser {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final String TAG = "BulletinDataParser";
	public static final boolean D = false;

	// ==========================================================
	// Fields
	// ==========================================================

	public float startTime = 0;

	// ==========================================================
	// Methods
	// ==========================================================

	public static BulletinData parse(InputStream is) {
		BulletinData BulletinData = null;

		// initial SAXParser
		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			// new instance
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// do not resolve external entities
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BulletinDataHandler BulletinDataparser = new BulletinDataHandler();
			xmlreader.setContentHandler(BulletinDataparser);

			// parse xml
			InputSource is_data = new InputSource(is);
			xmlreader.parse(is_data);
			// The handler makes a new object at startDocument and again at every BulletinData
			// opening tag. A stream without that tag still returns the object made at
			// startDocument rather than null, and with several such tags the one opened last is
			// returned.
			BulletinData = BulletinDataparser.getBulletinData();
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null" for the log.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return BulletinData;
	}

}
