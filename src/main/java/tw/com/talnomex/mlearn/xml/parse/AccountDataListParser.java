/*
 * Parses an XML stream of account records into a list of AccountData by running
 * AccountDataListHandler under a SAX reader. Any failure while building the reader or parsing,
 * including a NumberFormatException raised by the handler, is logged and leaves the result null
 * rather than returning a partial list.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AccountData;

public class AccountDataListParser {
	public float startTime = 0;	
	public static final boolean D = false;
	public static final String TAG = "AccountDataListParser";
	
	public static ArrayList<AccountData> parse(InputStream is) {
		ArrayList<AccountData> result = null;
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try{
				// keep external entities from being resolved
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// If the reader rejects either feature, the exception is swallowed and parsing
				// goes on with the reader's default entity handling; the second feature is not set
				// if the first throws.
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception ignored){
				// parser does not support these features
			}
			AccountDataListHandler mh = new AccountDataListHandler();
			xr.setContentHandler(mh);
			xr.parse(new InputSource(is));
			// Read only after parse returns normally, when every record has been closed and added.
			result = mh.getAccountDataList();
		}catch(Exception e){
			// String.valueOf turns a null exception message into the text null.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return result;
	}
}
