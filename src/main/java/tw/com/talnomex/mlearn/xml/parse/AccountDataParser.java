/*
 * Parses an XML stream describing one account into an AccountData by running AccountDataHandler
 * under a SAX reader, with external entities turned off where the reader supports it. Errors while
 * creating the reader or parsing are logged, and the method then returns null.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AccountData;

public class AccountDataParser {
	public float startTime = 0;	
	public static final boolean D = false;
	public static final String TAG = "AccountDataParser";
	
	public static AccountData parse(InputStream is) {
		AccountData result = null;
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try{
				// keep external entities from being resolved
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// A reader that rejects either feature still parses, using its default entity
				// handling.
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception ignored){
				// parser does not support these features
			}
			AccountDataHandler mh = new AccountDataHandler();
			xr.setContentHandler(mh);
			xr.parse(new InputSource(is));
			// Reached only after a complete parse; on any exception this line is skipped and null
			// is returned.
			result = mh.getAccountData();
		}catch(Exception e){
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return result;
	}
}
