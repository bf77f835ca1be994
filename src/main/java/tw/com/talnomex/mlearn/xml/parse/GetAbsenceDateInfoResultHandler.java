/*
 * Reads one absence record from a SAX event stream into a single GetAbsenceDateInfoResult made at
 * startDocument. Start and end tags of five known field elements raise and lower a matching flag.
 * characters() appends the element's trimmed text to the field whose flag is up, and mText, reset
 * at each start tag, carries that text across chunked characters() calls.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.GetAbsenceDateInfoResult;

public class GetAbsenceDateInfoResultHandler extends DefaultHandler {

	public static final String TAG = "GetAbsenceDateInfoResultHandler";
	/**
	 * Set to true, so startDocument, every start and end tag, and every characters() chunk each
	 * write a warning-level log line under TAG.
	 */
	public static final boolean D = true;

	public float startTime;

	/**
	 * There is one object per document, so if several AbsenceDataId (or other field) elements
	 * appear, all their texts are joined into the same field with no separator.
	 */
	private GetAbsenceDateInfoResult mGetAbsenceDateInfoResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	private boolean isGetAbsenceDateInfoResult = false;
	private boolean isAbsenceDataId = false;
	private boolean isCourseId = false;
	private boolean isActivityName = false;
	private boolean isTeacherId = false;
	private boolean isAbsenceDate = false;

	/**
	 * Returns the object made by startDocument, or null before any parse began. Fields whose
	 * elements never appeared keep their initial values.
	 */
	public GetAbsenceDateInfoResult getGetAbsenceDateInfoResult() {
		return mGetAbsenceDateInfoResult;
	}

	@Override
	public void startDocument() throws SAXException {
		if (D) {
			Log.w(TAG, "Document");
		}
		mGetAbsenceDateInfoResult = new GetAbsenceDateInfoResult();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Reset for every start tag so the next element's text starts empty. The enclosing
		// GetAbsenceDateInfoResult element contributes no text because characters() has no branch
		// for its flag.
		mText = "";
		if (D) {
			Log.w(TAG, "startElement localName=" + localName);
		}
		if (localName.equals("GetAbsenceDateInfoResult")) {
			isGetAbsenceDateInfoResult = true;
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
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (D) {
			Log.w(TAG, "endElement localName=" + localName);
		}
		if (localName.equals("GetAbsenceDateInfoResult")) {
			isGetAbsenceDateInfoResult = false;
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
	public void characters(char ch[], int start, int length) {
		if (D) {
			Log.w(TAG, "characters");
		}
		// Text may arrive in several chunks. chars is what this call adds to the element's whole
		// text in mText, trimmed once as a whole; it is appended, and the first chunk replaces
		// null.
		String before = mText.trim();
		mText += new String(ch, start, length);
		// Example: chunks "A1" and " B" give chars "A1" and then " B" (before is "A1" and the
		// whole text trims to "A1 B"), so the field becomes "A1 B" with the inner space kept.
		String chars = mText.trim().substring(before.length());
		if (isAbsenceDataId) {
			if (mGetAbsenceDateInfoResult.absenceDataId == null) {
				mGetAbsenceDateInfoResult.absenceDataId = chars;
			} else {
				mGetAbsenceDateInfoResult.absenceDataId += chars;
			}
		} else if (isCourseId) {
			if (mGetAbsenceDateInfoResult.courseId == null) {
				mGetAbsenceDateInfoResult.courseId = chars;
			} else {
				mGetAbsenceDateInfoResult.courseId += chars;
			}
		} else if (isActivityName) {
			if (mGetAbsenceDateInfoResult.activityName == null) {
				mGetAbsenceDateInfoResult.activityName = chars;
			} else {
				mGetAbsenceDateInfoResult.activityName += chars;
			}
		} else if (isTeacherId) {
			if (mGetAbsenceDateInfoResult.teacherId == null) {
				mGetAbsenceDateInfoResult.teacherId = chars;
			} else {
				mGetAbsenceDateInfoResult.teacherId += chars;
			}
		} else if (isAbsenceDate) {
			if (mGetAbsenceDateInfoResult.absenceDate == null) {
				mGetAbsenceDateInfoResult.absenceDate = chars;
			} else {
				mGetAbsenceDateInfoResult.absenceDate += chars;
			}
		}
	}
}
