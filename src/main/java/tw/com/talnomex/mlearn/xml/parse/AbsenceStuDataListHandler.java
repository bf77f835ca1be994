package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AbsenceStuData;

/**
 * Builds one AbsenceStuData per AbsenceStuData element. The is* flags mark which field element is
 * open, so characters() knows which field takes its text.
 */
public class AbsenceStuDataListHandler extends DefaultHandler {
	public static final boolean D = false;
	public static final String TAG = AbsenceStuData.class.getSimpleName();
	public float startTime;
	
	private ArrayList<AbsenceStuData> mAbsenceStuDataList;
	private AbsenceStuData mAbsenceStuData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	public boolean isAbsenceStuData;
	public boolean isStudentId;
	public boolean isAccount;
	public boolean isName;
	public boolean isAbsenceType;
	public boolean isReason;
	
	public AbsenceStuDataListHandler() {
	}
	
	/**
	 * Null until startDocument runs. After a parse it holds the records in document order.
	 */
	public ArrayList<AbsenceStuData> getAbsenceStuDataList() {
		return mAbsenceStuDataList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		mAbsenceStuDataList = new ArrayList<AbsenceStuData>();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		mText = "";
		if (localName.equals("AbsenceStuData")) {
			isAbsenceStuData = true;
        	
        	// Fields start null. characters() relies on that null to tell a field's first text
        	// chunk from later ones.
        	mAbsenceStuData = new AbsenceStuData();
        	
        } else if (localName.equals("StudentId")) {
        	isStudentId = true;
        	
        } else if (localName.equals("Account")) {
        	isAccount = true;
        	
        } else if (localName.equals("Name")) {
			isName = true;
			
        } else if (localName.equals("AbsenceType")) {
			isAbsenceType = true;
		
		} else if (localName.equals("Reason")) {
			isReason = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("AbsenceStuData")) {
			isAbsenceStuData = false;
			
			// A record joins the list only when its closing tag is seen.
			mAbsenceStuDataList.add(mAbsenceStuData);
			
		} else if (localName.equals("StudentId")) {
			isStudentId = false;
			
		} else if (localName.equals("Account")) {
			isAccount = false;
			
		} else if (localName.equals("Name")) {
			isName = false;
			
		} else if (localName.equals("AbsenceType")) {
			isAbsenceType = false;
			
		} else if (localName.equals("Reason")) {
			isReason = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text of one element may come in several calls, split anywhere. mText keeps the text so far
		// whole and it is trimmed as a whole: chars is what this call adds to the trimmed text, so
		// the pieces appended below join into the element's text trimmed once. Whitespace between
		// tags is ignored since no field flag is set.
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());
    	
    	if (isStudentId) {
    		if (mAbsenceStuData.studentId == null) {
    			mAbsenceStuData.studentId = chars;
    		} else {
    			mAbsenceStuData.studentId += chars;
    		}
			
		} else if (isAccount) {
			if (mAbsenceStuData.account == null) {
				mAbsenceStuData.account = chars;
			} else {
				mAbsenceStuData.account += chars;
			}
			
		} else if (isName) {
			if (mAbsenceStuData.name == null) {
				mAbsenceStuData.name = chars;
			} else {
				mAbsenceStuData.name += chars;
			}
			
		} else if (isAbsenceType) {
			if (mAbsenceStuData.absenceType == null) {
				mAbsenceStuData.absenceType = chars;
			} else {
				mAbsenceStuData.absenceType += chars;
			}
		
		} else if (isReason) {
			if (mAbsenceStuData.reason == null) {
				mAbsenceStuData.reason = chars;
			} else {
				mAbsenceStuData.reason += chars;
			}
		}
	}
	
}
