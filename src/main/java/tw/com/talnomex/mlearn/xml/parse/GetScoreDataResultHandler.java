/*
 * Turns a score-report XML document into one GetScoreDataResult through SAX callbacks.
 * startDocument makes the result, and startElement and endElement raise and lower one public flag
 * per element name. characters appends text to the field chosen by the first raised flag in its
 * if-chain. Four header values go straight into the result. CategoryName, DisplayName and Score1
 * to Score6 collect in handler fields until ScoreItemData closes, which either adds a three-entry
 * row to the result's list or drops the item. IsShowOffice and IsShowAdjust decide the drops, so
 * they take effect only on items that come after them.
 */
package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.GetScoreDataResult;

public class GetScoreDataResultHandler extends DefaultHandler {

	public static final String TAG = "GetScoreDataResultListHandler"; //$NON-NLS-1$
	public static final boolean D = false;

	/**
	 * Each flag is true between the start and end tag of the element of the same name. With
	 * nesting, an outer flag such as isOffice stays true for every item inside it, which is what
	 * endElement tests when it decides whether to drop an item.
	 */
	public boolean isGetScoreDataResult;
	public boolean isJoinDate;
	public boolean isIsShowAdjust;
	public boolean isIsScoreRatioType;
	public boolean isIsShowOffice;
	public boolean isOffice;
	public boolean isExam;
	public boolean isQues;
	public boolean isHwk;
	public boolean isDiscuss;
	public boolean isOneSelf;
	public boolean isScore;
	public boolean isAdjustToScoreForAll;
	public boolean isAbsence;
	public boolean isAdjustToScore;
	public boolean isAttendance;
	public boolean isFinalScore;
	public boolean isScoreItemData;
	public boolean isCategoryName;
	public boolean isDisplayName;
	public boolean isScore1;
	public boolean isScore2;
	public boolean isScore3;
	public boolean isScore4;
	public boolean isScore5;
	public boolean isScore6;

	public float startTime;

	/**
	 * Made fresh in startDocument, so the getter returns null until a parse has begun and returns
	 * a new object for each document.
	 */
	private GetScoreDataResult mGetScoreDataResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	/**
	 * Text of Score1 to Score6 for the item being read. They are cleared when each ScoreItemData
	 * ends, on every branch, so no value carries into the next item. Only score1 reaches the row.
	 */
	private String score1;
	private String score2;
	private String score3;
	private String score4;
	private String score5;
	private String score6;
	private String categoryName;
	private String displayName;
	/**
	 * The row for the current item. A new list is made at each ScoreItemData start, so rows added
	 * to the result never share a list.
	 */
	private ArrayList<String> scoreItemdata;

	public GetScoreDataResult getGetScoreDataResult() {
		return mGetScoreDataResult;
	}

	@Override
	public void startDocument() throws SAXException {
		mGetScoreDataResult = new GetScoreDataResult();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Clearing the buffer makes each element's text start empty, and characters() measures
		// each new chunk against it.
		mText = "";
		if (localName.equals("GetScoreDataResult")) {
			isGetScoreDataResult = true;
		} else if (localName.equals("JoinDate")) {
			isJoinDate = true;
		} else if (localName.equals("IsShowAdjust")) {
			isIsShowAdjust = true;
		} else if (localName.equals("IsScoreRatioType")) {
			isIsScoreRatioType = true;
		} else if (localName.equals("IsShowOffice")) {
			isIsShowOffice = true;
		} else if (localName.equals("Office")) {
			isOffice = true;
		} else if (localName.equals("Exam")) {
			isExam = true;
		} else if (localName.equals("Ques")) {
			isQues = true;
		} else if (localName.equals("Hwk")) {
			isHwk = true;
		} else if (localName.equals("Discuss")) {
			isDiscuss = true;
		} else if (localName.equals("OneSelf")) {
			isOneSelf = true;
		} else if (localName.equals("Score")) {
			isScore = true;
		} else if (localName.equals("AdjustToScoreForAll")) {
			isAdjustToScoreForAll = true;
		} else if (localName.equals("Absence")) {
			isAbsence = true;
		} else if (localName.equals("AdjustToScore")) {
			isAdjustToScore = true;
		} else if (localName.equals("Attendance")) {
			isAttendance = true;
		} else if (localName.equals("FinalScore")) {
			isFinalScore = true;
		} else if (localName.equals("ScoreItemData")) {
			isScoreItemData = true;
			scoreItemdata = new ArrayList<String>();
		} else if (localName.equals("CategoryName")) {
			isCategoryName = true;
			// Reset when its own element opens, so an empty CategoryName leaves null and
			// characters() builds the name from null.
			categoryName = null;
		} else if (localName.equals("DisplayName")) {
			isDisplayName = true;
			displayName = null;
		} else if (localName.equals("Score1")) {
			isScore1 = true;
		} else if (localName.equals("Score2")) {
			isScore2 = true;
		} else if (localName.equals("Score3")) {
			isScore3 = true;
		} else if (localName.equals("Score4")) {
			isScore4 = true;
		} else if (localName.equals("Score5")) {
			isScore5 = true;
		} else if (localName.equals("Score6")) {
			isScore6 = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("GetScoreDataResult")) {
			isGetScoreDataResult = false;
		} else if (localName.equals("JoinDate")) {
			isJoinDate = false;
		} else if (localName.equals("IsShowAdjust")) {
			isIsShowAdjust = false;
		} else if (localName.equals("IsScoreRatioType")) {
			isIsScoreRatioType = false;
		} else if (localName.equals("IsShowOffice")) {
			isIsShowOffice = false;
		} else if (localName.equals("Office")) {
			isOffice = false;
		} else if (localName.equals("Exam")) {
			isExam = false;
		} else if (localName.equals("Ques")) {
			isQues = false;
		} else if (localName.equals("Hwk")) {
			isHwk = false;
		} else if (localName.equals("Discuss")) {
			isDiscuss = false;
		} else if (localName.equals("OneSelf")) {
			isOneSelf = false;
		} else if (localName.equals("Score")) {
			isScore = false;
		} else if (localName.equals("AdjustToScoreForAll")) {
			isAdjustToScoreForAll = false;
		} else if (localName.equals("Absence")) {
			isAbsence = false;
		} else if (localName.equals("AdjustToScore")) {
			isAdjustToScore = false;
		} else if (localName.equals("Attendance")) {
			isAttendance = false;
		} else if (localName.equals("FinalScore")) {
			isFinalScore = false;
		} else if (localName.equals("ScoreItemData")) {
			isScoreItemData = false;
			// The first three branches drop the item when the trimmed IsShowOffice text is exactly
			// "false" and the item lies inside Office. They also drop it when IsShowAdjust is
			// "false" and the item lies inside AdjustToScoreForAll or AdjustToScore. A header
			// value that is still null, or anything other than lowercase "false", keeps the item.
			if ("false".equals(mGetScoreDataResult.isShowOffice) && isOffice) {
				score1 = null;
				score2 = null;
				score3 = null;
				score4 = null;
				score5 = null;
				score6 = null;
			} else if ("false".equals(mGetScoreDataResult.isShowAdjust) && isAdjustToScoreForAll) {
				score1 = null;
				score2 = null;
				score3 = null;
				score4 = null;
				score5 = null;
				score6 = null;
			} else if ("false".equals(mGetScoreDataResult.isShowAdjust) && isAdjustToScore) {
				score1 = null;
				score2 = null;
				score3 = null;
				score4 = null;
				score5 = null;
				score6 = null;
			} else {
				// A kept item gives a row of three strings: category, display name and score1, for
				// example ["Exam", "Midterm", "85"]. A score of "-", or no Score1 text, gives ""
				// in its place. An empty CategoryName or DisplayName element adds null.
				scoreItemdata.add(categoryName);
				scoreItemdata.add(displayName);
				if (!"-".equals(score1) && score1 != null) {
					scoreItemdata.add(score1);
				} else {
					scoreItemdata.add("");
				}
				score1 = null;
				score2 = null;
				score3 = null;
				score4 = null;
				score5 = null;
				score6 = null;
				// The row joins the result's list only here, after its three entries, so a dropped
				// item leaves nothing in the list.
				mGetScoreDataResult.list.add(scoreItemdata);
			}
		} else if (localName.equals("CategoryName")) {
			isCategoryName = false;
		} else if (localName.equals("DisplayName")) {
			isDisplayName = false;
		} else if (localName.equals("Score1")) {
			isScore1 = false;
		} else if (localName.equals("Score2")) {
			isScore2 = false;
		} else if (localName.equals("Score3")) {
			isScore3 = false;
		} else if (localName.equals("Score4")) {
			isScore4 = false;
		} else if (localName.equals("Score5")) {
			isScore5 = false;
		} else if (localName.equals("Score6")) {
			isScore6 = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());
		// chars is what this call adds to the element's whole text in mText, trimmed once as a
		// whole, so spaces at a chunk boundary are kept: "Math " then "A" gives "Math A".
		if (isJoinDate) {
			// The first chunk replaces null and later chunks append, so an element with no text
			// leaves the field null. Every text field below follows the same pattern.
			if (mGetScoreDataResult.joinDate == null) {
				mGetScoreDataResult.joinDate = chars;
			} else {
				mGetScoreDataResult.joinDate += chars;
			}
		} else if (isIsShowAdjust) {
			if (mGetScoreDataResult.isShowAdjust == null) {
				mGetScoreDataResult.isShowAdjust = chars;
			} else {
				mGetScoreDataResult.isShowAdjust += chars;
			}
		} else if (isIsScoreRatioType) {
			if (mGetScoreDataResult.isScoreRatioType == null) {
				mGetScoreDataResult.isScoreRatioType = chars;
			} else {
				mGetScoreDataResult.isScoreRatioType += chars;
			}
		} else if (isIsShowOffice) {
			if (mGetScoreDataResult.isShowOffice == null) {
				mGetScoreDataResult.isShowOffice = chars;
			} else {
				mGetScoreDataResult.isShowOffice += chars;
			}
		} else if (isCategoryName) {
			if (categoryName == null) {
				categoryName = chars;
			} else {
				categoryName += chars;
			}
		} else if (isDisplayName) {
			if (displayName == null) {
				displayName = chars;
			} else {
				displayName += chars;
			}
		} else if (isScore1) {
			if (score1 == null) {
				score1 = chars;
			} else {
				score1 += chars;
			}
		} else if (isScore2) {
			if (score2 == null) {
				score2 = chars;
			} else {
				score2 += chars;
			}
		} else if (isScore3) {
			if (score3 == null) {
				score3 = chars;
			} else {
				score3 += chars;
			}
		} else if (isScore4) {
			if (score4 == null) {
				score4 = chars;
			} else {
				score4 += chars;
			}
		} else if (isScore5) {
			if (score5 == null) {
				score5 = chars;
			} else {
				score5 += chars;
			}
		} else if (isScore6) {
			if (score6 == null) {
				score6 = chars;
			} else {
				score6 += chars;
			}
		}
	}
}
