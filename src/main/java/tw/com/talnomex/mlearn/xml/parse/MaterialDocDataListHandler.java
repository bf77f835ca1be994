/*
 * Turns an XML document listing course material records into an ArrayList of MaterialDocData
 * through SAX callbacks. startDocument makes the empty list, a MaterialDocData start tag makes a
 * new record, and its end tag appends that record. Between them, startElement and endElement
 * switch one boolean flag per field element on and off. characters writes text into the field of
 * the current record whose flag is on, gathering string text across calls and re-reading numbers
 * and flags from the element's whole text. getMaterialDocDataList returns the list after
 * MaterialDocDataListParser has run the parse.
 */
package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.MaterialDocData;

public class MaterialDocDataListHandler extends DefaultHandler {

	public static final String TAG = "MaterialDocDataListHandler";
	public static final boolean D = false;

	/**
	 * The record now being filled. It is null until the first MaterialDocData start tag, so field
	 * text before that ends the parse with a NullPointerException. After an end tag it still
	 * points at the record already in the list.
	 */
	private MaterialDocData mMaterialDocData;
	/**
	 * Records in document order, one per MaterialDocData end tag. Duplicates are kept, and a
	 * document with no MaterialDocData element gives an empty list, not null.
	 */
	private ArrayList<MaterialDocData> mMaterialDocDataList;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	
	/**
	 * Each flag is true from its element's start tag to its end tag. isMaterialDocData is set but
	 * not read by characters, and startDocument does not clear the flags.
	 */
	public boolean isMaterialDocData;
	public boolean isUnitStatus;
	public boolean isUnitName;
	public boolean isDisplayName;
	public boolean isTreeNodeId;
	public boolean isDocOrder;
	public boolean isUnitOrder;
	public boolean isBeginDate;
	public boolean isEndDate;
	public boolean isCourseBeginDate;
	public boolean isCourseEndDate;
	public boolean isIsViewGuest;
	public boolean isDocumentId;
	public boolean isLibaryDocumentId;
	public boolean isParentTreeNodeId;
	public boolean isOpenState;
	public boolean isSummary;
	public boolean isCourseName;
	public boolean ismServiceBaseUrl;

	public float startTime;

	public ArrayList<MaterialDocData> getMaterialDocDataList() {
		return mMaterialDocDataList;
	}

	@Override
	public void startDocument() throws SAXException {
		// Only the list is renewed here; mText, the flags and mMaterialDocData keep what earlier
		// events left.
		mMaterialDocDataList = new ArrayList<MaterialDocData>();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Cleared at every start tag, known or not, so numbers and flags read only their own
		// element's text.
		mText = "";
		if (localName.equals("MaterialDocData")) {
			isMaterialDocData = true;
			// A fresh record per element, so no field carries over from the previous record. A
			// record lacking a field element keeps the value a new MaterialDocData has.
			mMaterialDocData = new MaterialDocData();
		} else if (localName.equals("UnitStatus")) {
			isUnitStatus = true;
		} else if (localName.equals("UnitName")) {
			isUnitName = true;
		} else if (localName.equals("DisplayName")) {
			isDisplayName = true;
		} else if (localName.equals("TreeNodeId")) {
			isTreeNodeId = true;
		} else if (localName.equals("DocOrder")) {
			isDocOrder = true;
		} else if (localName.equals("UnitOrder")) {
			isUnitOrder = true;
		} else if (localName.equals("BeginDate")) {
			isBeginDate = true;
		} else if (localName.equals("EndDate")) {
			isEndDate = true;
		} else if (localName.equals("CourseBeginDate")) {
			isCourseBeginDate = true;
		} else if (localName.equals("CourseEndDate")) {
			isCourseEndDate = true;
		} else if (localName.equals("IsViewGuest")) {
			isIsViewGuest = true;
		} else if (localName.equals("DocumentId")) {
			isDocumentId = true;
		} else if (localName.equals("LibaryDocumentId")) {
			isLibaryDocumentId = true;
		} else if (localName.equals("ParentTreeNodeId")) {
			isParentTreeNodeId = true;
		} else if (localName.equals("OpenState")) {
			isOpenState = true;
		} else if (localName.equals("Summary")) {
			isSummary = true;
		} else if (localName.equals("CourseName")) {
			isCourseName = true;
		} else if (localName.equals("mServiceBaseUrl")) {
			ismServiceBaseUrl = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("MaterialDocData")) {
			isMaterialDocData = false;
			// Appends the current record. The reference is not cleared, so the list holds the same
			// object that mMaterialDocData still names.
			mMaterialDocDataList.add(mMaterialDocData);
		} else if (localName.equals("UnitStatus")) {
			isUnitStatus = false;
		} else if (localName.equals("UnitName")) {
			isUnitName = false;
		} else if (localName.equals("DisplayName")) {
			isDisplayName = false;
		} else if (localName.equals("TreeNodeId")) {
			isTreeNodeId = false;
		} else if (localName.equals("DocOrder")) {
			isDocOrder = false;
		} else if (localName.equals("UnitOrder")) {
			isUnitOrder = false;
		} else if (localName.equals("BeginDate")) {
			isBeginDate = false;
		} else if (localName.equals("EndDate")) {
			isEndDate = false;
		} else if (localName.equals("CourseBeginDate")) {
			isCourseBeginDate = false;
		} else if (localName.equals("CourseEndDate")) {
			isCourseEndDate = false;
		} else if (localName.equals("IsViewGuest")) {
			isIsViewGuest = false;
		} else if (localName.equals("DocumentId")) {
			isDocumentId = false;
		} else if (localName.equals("LibaryDocumentId")) {
			isLibaryDocumentId = false;
		} else if (localName.equals("ParentTreeNodeId")) {
			isParentTreeNodeId = false;
		} else if (localName.equals("OpenState")) {
			isOpenState = false;
		} else if (localName.equals("Summary")) {
			isSummary = false;
		} else if (localName.equals("CourseName")) {
			isCourseName = false;
		} else if (localName.equals("mServiceBaseUrl")) {
			ismServiceBaseUrl = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// The trimmed whole always starts with before, so the substring stays in range. A trailing
		// chunk of only whitespace, as "Intro" then "\n  ", gives empty chars and adds nothing.
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());
		// Text may arrive in several chunks per element. chars is what this call adds to the
		// element's whole text in mText, trimmed once as a whole, so whitespace at a chunk edge is
		// kept. Numbers and flags read the whole text.
		// If several flags are on, the first match in this order wins. An unknown element nested
		// in a known one feeds its text to the known field.
		if(isUnitStatus) {
			// parseInt throws NumberFormatException on empty or non-numeric text. That ends the
			// parse, so MaterialDocDataListParser returns null instead of a partial list. Each
			// chunk parses the element's whole text so far and overwrites the previous value.
			mMaterialDocData.unitStatus = Integer.parseInt(mText.trim());
		} else if (isUnitName) {
			// Whitespace-only content sets the field to an empty string, while an empty element
			// never calls characters and leaves the field as the new record had it. A repeated
			// UnitName in one record appends, so "A" then "B" give "AB".
			if (mMaterialDocData.unitName == null) {
				mMaterialDocData.unitName = chars;
			} else {
				mMaterialDocData.unitName = mMaterialDocData.unitName + chars;
			}
		} else if (isDisplayName) {
			if (mMaterialDocData.displayName == null) {
				mMaterialDocData.displayName = chars;
			} else {
				mMaterialDocData.displayName = mMaterialDocData.displayName
						+ chars;
			}
		} else if (isTreeNodeId) {
			if (mMaterialDocData.treeNodeId == null) {
				mMaterialDocData.treeNodeId = chars;
			} else {
				mMaterialDocData.treeNodeId = mMaterialDocData.treeNodeId
						+ chars;
			}
		} else if (isDocOrder) {
			// Same whole-text parse as unitStatus: chunks "2" and "0" set docOrder to 2 and then
			// 20.
			mMaterialDocData.docOrder = Integer.parseInt(mText.trim());
		} else if (isUnitOrder) {
			// unitOrder is parsed the same way; " 7 " is trimmed to 7 first.
			mMaterialDocData.unitOrder = Integer.parseInt(mText.trim());
		} else if (isBeginDate) {
			if (mMaterialDocData.beginDate == null) {
				mMaterialDocData.beginDate = chars;
			} else {
				mMaterialDocData.beginDate = mMaterialDocData.beginDate + chars;
			}
		} else if (isEndDate) {
			if (mMaterialDocData.endDate == null) {
				mMaterialDocData.endDate = chars;
			} else {
				mMaterialDocData.endDate = mMaterialDocData.endDate + chars;
			}
		} else if (isCourseBeginDate) {
			if (mMaterialDocData.courseBeginDate == null) {
				mMaterialDocData.courseBeginDate = chars;
			} else {
				mMaterialDocData.courseBeginDate = mMaterialDocData.courseBeginDate
						+ chars;
			}
		} else if (isCourseEndDate) {
			if (mMaterialDocData.courseEndDate == null) {
				mMaterialDocData.courseEndDate = chars;
			} else {
				mMaterialDocData.courseEndDate = mMaterialDocData.courseEndDate
						+ chars;
			}
		} else if (isIsViewGuest) {
			// Only the exact text "true" after trimming turns isViewGuest on; "True" or "1" leave
			// it false. With split text, the last chunk's call decides from the whole text.
			if("true".equals(mText.trim())) {
				mMaterialDocData.isViewGuest = true;
			} else {
				mMaterialDocData.isViewGuest = false;
			}
		} else if (isDocumentId) {
			if (mMaterialDocData.documentId == null) {
				mMaterialDocData.documentId = chars;
			} else {
				mMaterialDocData.documentId = mMaterialDocData.documentId
						+ chars;
			}
		} else if (isLibaryDocumentId) {
			if (mMaterialDocData.libaryDocumentId == null) {
				mMaterialDocData.libaryDocumentId = chars;
			} else {
				mMaterialDocData.libaryDocumentId = mMaterialDocData.libaryDocumentId
						+ chars;
			}
		} else if (isParentTreeNodeId) {
			if (mMaterialDocData.parentTreeNodeId == null) {
				mMaterialDocData.parentTreeNodeId = chars;
			} else {
				mMaterialDocData.parentTreeNodeId = mMaterialDocData.parentTreeNodeId
						+ chars;
			}
		} else if (isOpenState) {
			// openState follows the same rule. Empty text, such as an element holding only spaces,
			// throws and ends the parse.
			mMaterialDocData.openState = Integer.parseInt(mText.trim());
		} else if (isSummary) {
			if (mMaterialDocData.summary == null) {
				mMaterialDocData.summary = chars;
			} else {
				mMaterialDocData.summary = mMaterialDocData.summary + chars;
			}
		} else if (isCourseName) {
			if (mMaterialDocData.courseName == null) {
				mMaterialDocData.courseName = chars;
			} else {
				mMaterialDocData.courseName = mMaterialDocData.courseName
						+ chars;
			}
		} else if (ismServiceBaseUrl) {
			if (mMaterialDocData.mServiceBaseUrl == null) {
				mMaterialDocData.mServiceBaseUrl = chars;
			} else {
				mMaterialDocData.mServiceBaseUrl = mMaterialDocData.mServiceBaseUrl
						+ chars;
			}
		}
	}

}
