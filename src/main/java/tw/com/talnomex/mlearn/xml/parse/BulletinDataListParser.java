/*
 * Turns an XML stream of BulletinData records into a list. A fresh SAX reader with external
 * entities turned off drives BulletinDataListHandler, which adds one object per closing
 * BulletinData tag, and the handler's list is returned. Any exception along the way is logged and
 * makes the whole result null.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.BulletinData;

public class BulletinDataListParser {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final String TAG = "BulletinDataListParser";
	public static final boolean D = false;

	// ==========================================================
	// Fields
	// ==========================================================

	public float startTime = 0;

	// ==========================================================
	// Methods
	// ==========================================================

	public static ArrayList<BulletinData> parse(InputStream is) {
		ArrayList<BulletinData> BulletinData_list = null;

		// initial SAXParser
		SAXParserFactory factory = SAXParserFactory.newInstance();

		// One catch covers setup, reading and handler errors, so a single non-numeric value in any
		// record loses every record parsed before it.
		try {
			// new instance
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// do not resolve external entities
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// setFeature throws if the reader does not support a feature, and that also ends here
			// with null.
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BulletinDataListHandler BulletinDataListparser = new BulletinDataListHandler();
			xmlreader.setContentHandler(BulletinDataListparser);

			// parse xml
			InputSource is_data = new InputSource(is);
			xmlreader.parse(is_data);
			// A valid document with no BulletinData elements still gives an empty list, since the
			// handler creates it in startDocument.
			BulletinData_list = BulletinDataListparser.getBulletinDataList();
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return BulletinData_list;
	}

}
