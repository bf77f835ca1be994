/*
 * Collects contact entries from an XML stream. A SAX reader with external entities turned off
 * drives ContactInfoDataListHandler, which adds one ContactInfoData per closing ContactInfoData
 * tag, and its list is returned. Any exception is logged and the method returns null instead of a
 * partial list.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.ContactInfoData;

public class ContactInfoDataListParser {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final String TAG = "ContactInfoDataListParser";
	public static final boolean D = false;

	// ==========================================================
	// Fields
	// ==========================================================

	public float startTime = 0;

	// ==========================================================
	// Methods
	// ==========================================================

	public static ArrayList<ContactInfoData> parse(InputStream is) {
		ArrayList<ContactInfoData> contactInfoData_list = null;

		// initial SAXParser
		SAXParserFactory factory = SAXParserFactory.newInstance();

		// The handler stores only text, so failures here come from reader setup or from the XML
		// itself. An AccountId, AccountName or EMail element before the first ContactInfoData has
		// no record to write into and also ends with null.
		try {
			// new instance
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// do not resolve external entities
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ContactInfoDataListHandler contactInfoDataListHandler = new ContactInfoDataListHandler();
			xmlreader.setContentHandler(contactInfoDataListHandler);

			// parse xml
			InputSource is_data = new InputSource(is);
			xmlreader.parse(is_data);
			contactInfoData_list = contactInfoDataListHandler.getContactInfoDataList();
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return contactInfoData_list;
	}

}
