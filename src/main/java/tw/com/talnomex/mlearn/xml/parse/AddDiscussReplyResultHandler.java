package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AddDiscussReplyResult;

/**
 * Reads the text of the AddDiscussReplyResult element into result. Only the exact trimmed text "true" gives
 * true; anything else, or no such element, leaves false.
 */
public class AddDiscussReplyResultHandler extends DefaultHandler {
	public static final String TAG = "AddDiscussReplyResultHandler";
	public static final boolean D = false;
	
	public float startTime;

	private AddDiscussReplyResult mAddDiscussReplyResult;
	private boolean isAddDiscussReplyResult;
	
	public AddDiscussReplyResult getAddDiscussReplyResult() {
		return mAddDiscussReplyResult;
	}
	
	@Override
	public void startDocument() throws SAXException {
		if(D) Log.d(TAG, "startDocument()");
		
		mAddDiscussReplyResult = new AddDiscussReplyResult();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if(D) Log.d(TAG, "For start Element");
		if (localName.equals("AddDiscussReplyResult")) {
			isAddDiscussReplyResult = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(D) Log.d(TAG, "For end Element");
		if (localName.equals("AddDiscussReplyResult")) {
			isAddDiscussReplyResult = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if(D) Log.d(TAG, "For characters");
		String temp = new String(ch, start, length);
		temp = temp.trim();
		
		if (isAddDiscussReplyResult == true && temp.length() > 0) {
			// Chunks of whitespace between tags are skipped, so the text itself decides.
			if ("true".equals(temp)) {
				mAddDiscussReplyResult.result = true;
			} else {
				mAddDiscussReplyResult.result = false;
			}
		}
	}
}
