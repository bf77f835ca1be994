package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AddPersonRollBookResult;

/**
 * SAX handler that copies Status and Description text into one AddPersonRollBookResult, matching
 * tags by local name at any depth.
 */
public class AddPersonRollBookResultHandler extends DefaultHandler {
	public static final String TAG = "AddPersonRollBookResultHandler";
	public static final boolean D = false;
	
	public float startTime;

	private AddPersonRollBookResult mAddPersonRollBookResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	private boolean isAddPersonRollBookResult;
	private boolean isStatus;
	private boolean isDescription;

	public AddPersonRollBookResult getAddPersonRollBookResult() {
		return mAddPersonRollBookResult;
	}

	@Override
	public void startDocument() throws SAXException {
		if(D) Log.d(TAG, "startDocument()");

		// New result per document, so each parse starts with null fields.
		mAddPersonRollBookResult = new AddPersonRollBookResult();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mText = "";
		if(D) Log.d(TAG, "For start Element");
		if (localName.equals("AddPersonRollBookResult")) {
			isAddPersonRollBookResult = true;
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
		if (localName.equals("AddPersonRollBookResult")) {
			isAddPersonRollBookResult = false;
		} else if (localName.equals("Status")) {
			isStatus = false;
		} else if(localName.equals("Description")){
			isDescription = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String before = mText.trim();
		mText += new String(ch, start, length);
		String temp = mText.trim().substring(before.length());
		
		// Text can arrive split across calls, so chunks are concatenated; temp is what this call
		// adds to the element's whole text in mText, trimmed once as a whole. A field left null
		// means its element was absent or had no text.
		if ( isStatus == true) {
			if(mAddPersonRollBookResult.status == null){
				mAddPersonRollBookResult.status = temp;
			}else{
				mAddPersonRollBookResult.status = mAddPersonRollBookResult.status + temp;
			}
		} else if(isDescription == true){
			if(mAddPersonRollBookResult.description == null){
				mAddPersonRollBookResult.description = temp;
			}else{
				mAddPersonRollBookResult.description = mAddPersonRollBookResult.description + temp;
			}
		}
	}

}
