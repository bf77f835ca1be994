/*
 * Collects a SAX event stream into one AddAnnouncementResult: startDocument makes the object,
 * start and end tags raise and lower the flag for the Status or Description element now open, and
 * characters writes that element's text into the matching field. Status becomes an int,
 * Description a string built chunk by chunk.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AddAnnouncementResult;

public class AddAnnouncementResultHandler extends DefaultHandler {
	public static final String TAG = "AddAnnouncementResultHandler";
	public static final boolean D = false;
	
	public float startTime;

	/**
	 * Replaced on each startDocument, so the getter returns null before any parse and this
	 * document's result after one.
	 */
	private AddAnnouncementResult mAddAnnouncementResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	private boolean isAddAnnouncementResult;
	private boolean isStatus;
	private boolean isDescription;
	
	public AddAnnouncementResult getAddAnnouncementResult() {
		return mAddAnnouncementResult;
	}
	
	@Override
	public void startDocument() throws SAXException {
		if(D) Log.d(TAG, "startDocument()");
		
		mAddAnnouncementResult = new AddAnnouncementResult();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Each element's text starts empty, so the before-and-after trimming in characters
		// measures only this element.
		mText = "";
		if(D) Log.d(TAG, "For start Element");
		if (localName.equals("AddAnnouncementResult")) {
			isAddAnnouncementResult = true;
		} else if (localName.equals("Status")) {
			isStatus = true;
		} else if(localName.equals("Description")){
			isDescription = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(D) Log.d(TAG, "For end Element");
		if (localName.equals("AddAnnouncementResult")) {
			isAddAnnouncementResult = false;
		} else if (localName.equals("Status")) {
			isStatus = false;
		} else if(localName.equals("Description")){
			isDescription = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if(D) Log.d(TAG, "For characters");
		// temp is what this call adds to the element's whole text in mText, trimmed once as a
		// whole, so split text joins as it was sent.
		String before = mText.trim();
		mText += new String(ch, start, length);
		String temp = mText.trim().substring(before.length());
		
		if ( isStatus == true) {
			// Parses the whole text so far, not temp, so split digits end right: chunks "4" then
			// "2" give 4, then 42. Text that is not a number throws NumberFormatException, which
			// ends the parse.
			mAddAnnouncementResult.status = Integer.parseInt(mText.trim());
		} else if(isDescription == true){
			if(mAddAnnouncementResult.description == null){
				// Example: chunks "ab " then "cd" give temp "ab", then " cd", so the field reads
				// "ab cd" with the inner space kept.
				mAddAnnouncementResult.description = temp;
			}else{
				mAddAnnouncementResult.description = mAddAnnouncementResult.description + temp;
			}
		}
	}
}
