package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AbsenceData;

/**
 * Builds one AbsenceData per AbsenceData element. The is* flags mark which field element is open,
 * so characters() knows where its text goes.
 */
public class AbsenceDataListHandler extends DefaultHandler {
	public static final boolean D = false;
	public static final String TAG = AbsenceDataListHandler.class.getSimpleName();
	public float startTime;
	
	private ArrayList<AbsenceData> mAbsenceDataList;
    private AbsenceData mAbsenceData;
    /** The text of the element now open, as the parser has delivered it so far. */
    private String mText = "";
    public boolean isAbsenceData;
    public boolean isAbsenceDataId;
    public boolean isCourseId;
    public boolean isActivityName;
    public boolean isTeacherId;
    public boolean isAbsenceDate;
    
    public AbsenceDataListHandler() {
    }
    
    /**
     * Null until startDocument runs. After a parse it holds the records in document order.
     */
    public ArrayList<AbsenceData> getAbsenceDataList() {
    	return mAbsenceDataList;
    }
    
    @Override
    public void startDocument() throws SAXException {
    	// Each document gets a fresh list, so reusing the handler does not carry over earlier
    	// records.
    	mAbsenceDataList = new ArrayList<AbsenceData>();
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    	mText = "";
    	if (localName.equals("AbsenceData")) {
    		isAbsenceData = true;
        	
        	// Fields start null. characters() uses that null to tell a field's first text chunk
        	// from later ones.
        	mAbsenceData = new AbsenceData();
        	
        } else if (localName.equals("AbsenceDataId")) {
        	isAbsenceDataId = true;
        	
        } else if (localName.equals("CourseId")) {
        	isCourseId = true;
        	
        } else if (localName.equals("ActivityName")) {
        	isActivityName = true;
		
        } else if (localName.equals("TeacherId")) {
		isTeacherId = true;
        } else if (localName.equals("AbsenceDate")) {
			isAbsenceDate = true;
		}
	}
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	if (localName.equals("AbsenceData")) {
			isAbsenceData = false;
			
			// A record joins the list only when its closing tag is seen.
			mAbsenceDataList.add(mAbsenceData);
			
		} else if (localName.equals("AbsenceDataId")) {
			isAbsenceDataId = false;
			
		} else if (localName.equals("CourseId")) {
			isCourseId = false;
			
		} else if (localName.equals("ActivityName")) {
			isActivityName = false;
			
		} else if (localName.equals("TeacherId")) {
			isTeacherId = false;
			
		} else if (localName.equals("AbsenceDate")) {
			isAbsenceDate = false;
		}
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
    	// The parser may split one element's text across several calls, anywhere. The text so far is
    	// kept whole in mText and trimmed as a whole: chars is what this call adds to that trimmed
    	// text, so the pieces appended below join into the element's text trimmed once. Whitespace
    	// between tags is dropped because no field flag is set then.
    	String before = mText.trim();
    	mText += new String(ch, start, length);
    	String chars = mText.trim().substring(before.length());
    	
    	if (isAbsenceDataId) {
    		if (mAbsenceData.absenceDataId == null) {
    			mAbsenceData.absenceDataId = chars;
    		} else {
    			mAbsenceData.absenceDataId += chars;
    		}
			
		} else if (isCourseId) {
			if (mAbsenceData.courseId == null) {
				mAbsenceData.courseId = chars;
			} else {
				mAbsenceData.courseId += chars;
			}
			
		} else if (isActivityName) {
			if (mAbsenceData.activityName == null) {
				mAbsenceData.activityName = chars;
			} else {
				mAbsenceData.activityName += chars;
			}
			
		} else if (isTeacherId) {
			if (mAbsenceData.teacherId == null) {
				mAbsenceData.teacherId = chars;
			} else {
				mAbsenceData.teacherId += chars;
			}
		} else if (isAbsenceDate) {
			if (mAbsenceData.absenceDate == null) {
				mAbsenceData.absenceDate = chars;
			} else {
				mAbsenceData.absenceDate += chars;
			}
		}
    }
}
