/*
 * Turns one homework XML document into a single HomeworkInfo through SAX callbacks. startDocument
 * makes the empty object, and startElement and endElement switch a boolean flag on and off for
 * each known element name. characters copies text into the field whose flag is on, so the flags
 * are the only link between the element events and the text events. String fields gather text
 * across calls, while the count and flag fields are re-read from the element's whole text.
 * getHomeworkInfo hands out the result after the parse, and HomeworkInfoParser drives one handler
 * per stream.
 */
package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.HomeworkInfo;

public class HomeworkInfoHandler extends DefaultHandler {

	public static final String TAG = "HomeworkInfoHandler";
	public static final boolean D = false;

	/**
	 * Null until startDocument runs. One parse fills a single object, so every field element in
	 * the document, wherever it sits, writes into this same instance.
	 */
	private HomeworkInfo mHomeworkInfo;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	/**
	 * Each flag is true from the start tag to the end tag of its element. isHomeworkInfo follows
	 * HomeworkData and is set but not read by characters. The flags are public and startDocument
	 * does not clear them.
	 */
	public boolean isHomeworkInfo;
	public boolean isHomeworkId;
	public boolean isCourseId;
	public boolean isDisplayName;
	public boolean isBeginDate;
	public boolean isEndDate;
	public boolean isSubmitType;
	public boolean isUnitName;
	public boolean isContent;
	public boolean isAttachFile;
	public boolean isTimeoutProcess;
	public boolean isReSubmitProcess;
	public boolean isIsStuEvaluate;
	public boolean isHwkSubmitId;
	public boolean isCanSubmit;
	public boolean isNoSubmitCount;
	public boolean isSubmitCount;
	public boolean isListType;

	public float startTime;

	public HomeworkInfo getHomeworkInfo() {
		return mHomeworkInfo;
	}

	@Override
	public void startDocument() throws SAXException {
		// Only the result object is renewed here; mText and the flags keep whatever the last
		// events left.
		mHomeworkInfo = new HomeworkInfo();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Cleared for every start tag, known or not, so mText holds just the text since the most
		// recent start tag. Text between an end tag and the next start tag lands in mText, but no
		// field flag is on then unless an outer field element is still open. An unknown element
		// nested inside a known one keeps that one's flag on, so its text is added to that field.
		mText = "";
		if (localName.equals("HomeworkData")) {
			isHomeworkInfo = true;
		} else if (localName.equals("HomeworkId")) {
			isHomeworkId = true;
		} else if (localName.equals("CourseId")) {
			isCourseId = true;
		} else if (localName.equals("DisplayName")) {
			isDisplayName = true;
		} else if (localName.equals("BeginDate")) {
			isBeginDate = true;
		} else if (localName.equals("EndDate")) {
			isEndDate = true;
		} else if (localName.equals("SubmitType")) {
			isSubmitType = true;
		} else if (localName.equals("UnitName")) {
			isUnitName = true;
		} else if (localName.equals("Content")) {
			isContent = true;
		} else if (localName.equals("AttachFile")) {
			isAttachFile = true;
		} else if (localName.equals("TimeoutProcess")) {
			isTimeoutProcess = true;
		} else if (localName.equals("ReSubmitProcess")) {
			isReSubmitProcess = true;
		} else if (localName.equals("IsStuEvaluate")) {
			isIsStuEvaluate = true;
		} else if (localName.equals("HwkSubmitId")) {
			isHwkSubmitId = true;
		} else if (localName.equals("CanSubmit")) {
			isCanSubmit = true;
		} else if (localName.equals("NoSubmitCount")) {
			isNoSubmitCount = true;
		} else if (localName.equals("SubmitCount")) {
			isSubmitCount = true;
		} else if (localName.equals("ListType")) {
			isListType = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Only the matching flag is cleared; the collected text stays in the HomeworkInfo field
		// and mText is left as is.
		if (localName.equals("HomeworkData")) {
			isHomeworkInfo = false;
		} else if (localName.equals("HomeworkId")) {
			isHomeworkId = false;
		} else if (localName.equals("CourseId")) {
			isCourseId = false;
		} else if (localName.equals("DisplayName")) {
			isDisplayName = false;
		} else if (localName.equals("BeginDate")) {
			isBeginDate = false;
		} else if (localName.equals("EndDate")) {
			isEndDate = false;
		} else if (localName.equals("SubmitType")) {
			isSubmitType = false;
		} else if (localName.equals("UnitName")) {
			isUnitName = false;
		} else if (localName.equals("Content")) {
			isContent = false;
		} else if (localName.equals("AttachFile")) {
			isAttachFile = false;
		} else if (localName.equals("TimeoutProcess")) {
			isTimeoutProcess = false;
		} else if (localName.equals("ReSubmitProcess")) {
			isReSubmitProcess = false;
		} else if (localName.equals("IsStuEvaluate")) {
			isIsStuEvaluate = false;
		} else if (localName.equals("HwkSubmitId")) {
			isHwkSubmitId = false;
		} else if (localName.equals("CanSubmit")) {
			isCanSubmit = false;
		} else if (localName.equals("NoSubmitCount")) {
			isNoSubmitCount = false;
		} else if (localName.equals("SubmitCount")) {
			isSubmitCount = false;
		} else if (localName.equals("ListType")) {
			isListType = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// before is the trimmed text gathered before this chunk. The trimmed whole always begins
		// with it, so the substring stays in range. A chunk of only whitespace after text gives
		// empty chars: "12" then "\n  " adds nothing.
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());
		// A parser may split one element's text across several calls. chars is what this call adds
		// to the element's whole text in mText, trimmed once as a whole, so whitespace at a chunk
		// edge is kept: "Unit " then "3" gives "Unit 3". Numbers and flags read the whole text.
		// If more than one flag is on, the first match in this order wins.
		if (isHomeworkId) {
			// An element holding only whitespace still sets the field to an empty string, while an
			// empty element such as <HomeworkId/> brings no characters call and leaves it null. A
			// second HomeworkId element appends to the first, so "12" and then "34" give "1234".
			if (mHomeworkInfo.homeworkId == null) {
				mHomeworkInfo.homeworkId = chars;
			} else {
				mHomeworkInfo.homeworkId = mHomeworkInfo.homeworkId + chars;
			}
		} else if (isCourseId) {
			if (mHomeworkInfo.courseId == null) {
				mHomeworkInfo.courseId = chars;
			} else {
				mHomeworkInfo.courseId = mHomeworkInfo.courseId + chars;
			}
		} else if (isDisplayName) {
			if (mHomeworkInfo.displayName == null) {
				mHomeworkInfo.displayName = chars;
			} else {
				mHomeworkInfo.displayName = mHomeworkInfo.displayName + chars;
			}
		} else if (isBeginDate) {
			if (mHomeworkInfo.beginDate == null) {
				mHomeworkInfo.beginDate = chars;
			} else {
				mHomeworkInfo.beginDate = mHomeworkInfo.beginDate + chars;
			}
		} else if (isEndDate) {
			if (mHomeworkInfo.endDate == null) {
				mHomeworkInfo.endDate = chars;
			} else {
				mHomeworkInfo.endDate = mHomeworkInfo.endDate + chars;
			}
		} else if (isSubmitType) {
			if (mHomeworkInfo.submitType == null) {
				mHomeworkInfo.submitType = chars;
			} else {
				mHomeworkInfo.submitType = mHomeworkInfo.submitType + chars;
			}
		} else if (isUnitName) {
			if (mHomeworkInfo.unitName == null) {
				mHomeworkInfo.unitName = chars;
			} else {
				mHomeworkInfo.unitName = mHomeworkInfo.unitName + chars;
			}
		} else if (isContent) {
			if (mHomeworkInfo.content == null) {
				mHomeworkInfo.content = chars;
			} else {
				mHomeworkInfo.content = mHomeworkInfo.content + chars;
			}
		} else if (isAttachFile) {
			if (mHomeworkInfo.attachFile == null) {
				mHomeworkInfo.attachFile = chars;
			} else {
				mHomeworkInfo.attachFile = mHomeworkInfo.attachFile + chars;
			}
		} else if (isTimeoutProcess) {
			if (mHomeworkInfo.timeoutProcess == null) {
				mHomeworkInfo.timeoutProcess = chars;
			} else {
				mHomeworkInfo.timeoutProcess = mHomeworkInfo.timeoutProcess
						+ chars;
			}
		} else if (isReSubmitProcess) {
			if (mHomeworkInfo.reSubmitProcess == null) {
				mHomeworkInfo.reSubmitProcess = chars;
			} else {
				mHomeworkInfo.reSubmitProcess = mHomeworkInfo.reSubmitProcess
						+ chars;
			}
		} else if (isIsStuEvaluate) {
			if (mHomeworkInfo.isStuEvaluate == null) {
				mHomeworkInfo.isStuEvaluate = chars;
			} else {
				mHomeworkInfo.isStuEvaluate = mHomeworkInfo.isStuEvaluate
						+ chars;
			}
		} else if (isHwkSubmitId) {
			if (mHomeworkInfo.hwkSubmitId == null) {
				mHomeworkInfo.hwkSubmitId = chars;
			} else {
				mHomeworkInfo.hwkSubmitId = mHomeworkInfo.hwkSubmitId + chars;
			}
		} else if (isCanSubmit) {
			// Only the exact, case-sensitive text "true" sets canSubmit. "True", "1" or empty text
			// give false, and with split text the element's whole text decides.
			if ("true".equals(mText.trim())) {
				mHomeworkInfo.canSubmit = true;
			} else {
				mHomeworkInfo.canSubmit = false;
			}
		} else if (isNoSubmitCount) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text. That
			// ends the parse, and HomeworkInfoParser then returns null. Each chunk parses the
			// element's whole text so far and overwrites the previous value.
			mHomeworkInfo.noSubmitCount = Integer.parseInt(mText.trim());
		} else if (isSubmitCount) {
			// Same rule as noSubmitCount: chunks "1" and "5" set submitCount to 1 and then 15, and
			// a non-numeric value stops the parse.
			mHomeworkInfo.submitCount = Integer.parseInt(mText.trim());
		} else if (isListType) {
			// Surrounding whitespace is trimmed first, so " 3 " parses to 3; a value beyond int
			// range throws like non-numeric text.
			mHomeworkInfo.listType = Integer.parseInt(mText.trim());
		}
	}

}
