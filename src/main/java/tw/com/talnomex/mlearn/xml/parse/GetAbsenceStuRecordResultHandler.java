package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.GetAbsenceStuRecordResult;

/**
 * Collects RecordCount, RecordDate and Score text into one result. If an element appears more than
 * once, its text is appended to the earlier value in document order rather than replacing it.
 */
public class GetAbsenceStuRecordResultHandler extends DefaultHandler {
	public float startTime;
	public static final boolean D = false;
	public static final String TAG = "GetAbsenceStuRecordResultHandler";

	/**
	 * Boolean GetAbsenceStuRecordResultHandler.isGetAbsenceStuRecordResult 判斷h是否已到達Tag「< GetAbsenceStuRecordResult 」
	 */
	private boolean isGetAbsenceStuRecordResult;

	/**
	 * Boolean GetAbsenceStuRecordResultHandler.isRecordCount 判斷h是否已到達Tag「< RecordCount 」
	 */
	private boolean isRecordCount;

	/**
	 * Boolean GetAbsenceStuRecordResultHandler.isRecordDate 判斷h是否已到達Tag「< RecordDate 」
	 */
	private boolean isRecordDate;

	/**
	 * Boolean GetAbsenceStuRecordResultHandler.isScore 判斷h是否已到達Tag「< Score 」
	 */

	private boolean isScore;

	private GetAbsenceStuRecordResult mGetAbsenceStuRecordResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	public GetAbsenceStuRecordResult getGetAbsenceStuRecordResult() {
		return mGetAbsenceStuRecordResult;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new result is made for each document, so its fields start unset and the first text
		// chunk assigns rather than appends.
		mGetAbsenceStuRecordResult = new GetAbsenceStuRecordResult();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		mText = "";
		if (localName.equals("GetAbsenceStuRecordResult")) {
			this.isGetAbsenceStuRecordResult = true;
		} else if (localName.equals("RecordCount")) {
			this.isRecordCount = true;

		} else if (localName.equals("RecordDate")) {
			this.isRecordDate = true;

		} else if (localName.equals("Score")) {
			this.isScore = true;
		}
	}// startElement

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("GetAbsenceStuRecordResult")) {
			this.isGetAbsenceStuRecordResult = false;
		} else if (localName.equals("RecordCount")) {
			this.isRecordCount = false;

		} else if (localName.equals("RecordDate")) {
			this.isRecordDate = false;

		} else if (localName.equals("Score")) {
			this.isScore = false;
		}
	}// endElement

	@Override
	public void characters(char[] ch, int start, int length) {
		String before = mText.trim();
		mText += new String(ch, start, length);
		String str = mText.trim().substring(before.length());
		// SAX may split one element's text across several calls, so chunks are joined: "12" then
		// "3" gives "123". str is what this call adds to the element's whole text in mText,
		// trimmed once as a whole, so whitespace at chunk boundaries is kept.
		// If nesting leaves two flags set, only the first one in this chain gets the text.
		if (this.isRecordCount) {

			if (mGetAbsenceStuRecordResult.recordCount == null) {
				mGetAbsenceStuRecordResult.recordCount = str;
			} else {
				mGetAbsenceStuRecordResult.recordCount += str;
			}
		} else if (this.isRecordDate) {
			if (mGetAbsenceStuRecordResult.recordDate == null) {
				mGetAbsenceStuRecordResult.recordDate = str;
			} else {
				mGetAbsenceStuRecordResult.recordDate += str;
			}

		} else if (this.isScore) {
			if (mGetAbsenceStuRecordResult.score == null) {
				mGetAbsenceStuRecordResult.score = str;
			} else {
				mGetAbsenceStuRecordResult.score += str;
			}
		}
	}
}
