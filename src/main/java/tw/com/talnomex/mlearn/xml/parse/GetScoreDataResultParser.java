/*
 * Runs GetScoreDataResultHandler over an XML stream and returns the result it built, or null when
 * the parse fails.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.GetScoreDataResult;

public class GetScoreDataResultParser {
	public static final String TAG = "GetScoreDataResultListParser"; //$NON-NLS-1$
	public static final boolean D = false;

	public float startTime;
	
	public GetScoreDataResultParser() {
	}

	/**
	 * Makes a new SAX parser on each call. Any exception, even one thrown partway through,
	 * discards the partial result and returns null, so callers must treat null as failure.
	 */
	public static GetScoreDataResult parse(InputStream is) {
		GetScoreDataResult getScoreDataResult = null; 
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities where the parser supports turning them off
			try {
				// Turning off external entities is best effort: a parser that rejects either
				// feature throws SAXException, which is ignored, and parsing goes on.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			
			GetScoreDataResultHandler handler = new GetScoreDataResultHandler();			
			xr.setContentHandler(handler);			
			xr.parse(new InputSource(is));			
			getScoreDataResult = handler.getGetScoreDataResult();
		} catch (Exception e) { //SAXException & IOException
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return getScoreDataResult;
	}
}
