package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AddAbsenceDateResult;

/**
 * Reads an AddAbsenceDateResult document into a single object. Status and description are kept as
 * raw text, and status is not parsed.
 */
public class AddAbsenceDateResultHandler extends DefaultHandler {
	public float startTime = 0;	
	public static final boolean D = false;
	public static final String TAG = "AddAbsenceDateResultHandler";
	
	private AddAbsenceDateResult mAddAbsenceDateResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	private boolean isAddAbsenceDateResult, isStatus, isDescription;
	
	public AddAbsenceDateResult getAddAbsenceDateResult(){
		return mAddAbsenceDateResult;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A new object is created per document, so a parse that reaches the start always yields
		// one. Its fields stay null when their elements are absent.
		mAddAbsenceDateResult = new AddAbsenceDateResult();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mText = "";
		if(localName.equals("AddAbsenceDateResult")){
			isAddAbsenceDateResult = true;
		}else if(localName.equals("Status")){
			isStatus = true;
		}else if(localName.equals("Description")){
			isDescription = true;
		}
	}

	@Override
    public void endElement(String namespaceURI,String localName,
            String qName) throws SAXException{
		if(localName.equals("AddAbsenceDateResult")){
			isAddAbsenceDateResult = false;
		}else if(localName.equals("Status")){
			isStatus = false;
		}else if(localName.equals("Description")){
			isDescription = false;
		}
	}
	
	@Override
    public void characters(char[] ch, int start, int length) {
		String before = mText.trim();
		mText += new String(ch, start, length);
		String str = mText.trim().substring(before.length());
		// Text may arrive in several calls, so each chunk is appended; str is what this call adds
		// to the element's whole text in mText, trimmed once as a whole. The null check avoids a
		// leading "null".
		if(isStatus){
			if(mAddAbsenceDateResult.status == null){
				mAddAbsenceDateResult.status = str;
			}else{
				mAddAbsenceDateResult.status += str;
			}
		}else if(isDescription){
			if(mAddAbsenceDateResult.description == null){
				mAddAbsenceDateResult.description = str;
			}else{
				mAddAbsenceDateResult.description += str;
			}
		}
	}	
}
