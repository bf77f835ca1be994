package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AddAbsencePersonResult;

/**
 * SAX handler that gathers Status and Description text into one AddAbsencePersonResult. Elements
 * are matched by local name alone, so these tags are picked up at any depth.
 */
public class AddAbsencePersonResultHandler extends DefaultHandler {
	public static final String TAG = "AddAbsencePersonResultHandler";
	public static final boolean D = false;
	
	public float startTime;

	private AddAbsencePersonResult mAddAbsencePersonResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	private boolean isAddAbsencePersonResult;
	private boolean isStatus;
	private boolean isDescription;

	public AddAbsencePersonResult getAddAbsencePersonResult() {
		return mAddAbsencePersonResult;
	}

	@Override
	public void startDocument() throws SAXException {
		if(D) Log.d(TAG, "startDocument()");

		// A new result object per document, so the getter returns null before any parse and each
		// parse returns its own object.
		mAddAbsencePersonResult = new AddAbsencePersonResult();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mText = "";
		if(D) Log.d(TAG, "For start Element");
		if (localName.equals("AddAbsencePersonResult")) {
			isAddAbsencePersonResult = true;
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
		if (localName.equals("AddAbsencePersonResult")) {
			isAddAbsencePersonResult = false;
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
		
		// One element's text may reach characters() in several chunks, so each chunk is appended;
		// temp is what this call adds to the element's whole text in mText, trimmed once as a
		// whole. Fields stay null when their element never appears.
		if ( isStatus == true) {
			if(mAddAbsencePersonResult.status == null){
				mAddAbsencePersonResult.status = temp;
			}else{
				mAddAbsencePersonResult.status = mAddAbsencePersonResult.status + temp;
			}
		} else if(isDescription == true){
			if(mAddAbsencePersonResult.description == null){
				mAddAbsencePersonResult.description = temp;
			}else{
				mAddAbsencePersonResult.description = mAddAbsencePersonResult.description + temp;
			}
		}
	}

}
