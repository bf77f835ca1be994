/*
 * Collects discussion topic records from a SAX event stream into a list. startDocument makes a
 * fresh list, each DiscussTopicData start tag makes a new record, and that record's end tag
 * appends it to the list. In between, the start and end tags of the known child elements raise and
 * lower one public flag each. characters() writes the element's text into the record field chosen
 * by whichever flag is up. mText is reset at every start tag and carries the open element's text
 * across chunked characters() calls, so string fields are built piece by piece while int and
 * boolean fields are re-read from the whole text.
 */
package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.DiscussTopicData;

public class DiscussTopicDataListHandler extends DefaultHandler {

	public static final String TAG = "DiscussTopicDataListHandler";
	public static final boolean D = false;

	/**
	 * Built anew by startDocument, so each parse yields a separate list. Records appear in
	 * document order, and a document with no DiscussTopicData elements leaves it empty rather than
	 * null.
	 */
	private ArrayList<DiscussTopicData> mDiscussTopicDataList;
	/**
	 * Created only at a DiscussTopicData start tag, so field elements must sit inside such an
	 * element. After the record's end tag it still points at that record until the next one
	 * begins.
	 */
	private DiscussTopicData mDiscussTopicData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	/**
	 * Each flag is true only between its element's start and end tags. characters() tests them in
	 * a fixed order and writes to the first one that is set. isDiscussTopicData has no branch
	 * there, so text lying directly inside the record element, between fields, goes nowhere.
	 */
	public boolean isDiscussTopicData = false;
	public boolean isForumId = false;
	public boolean isTopicId = false;
	public boolean isReplyId = false;
	public boolean isParentId = false;
	public boolean isTreeNodeId = false;
	public boolean isTreeNodeType = false;
	public boolean isOrderIndex = false;
	public boolean isEditDate = false;
	public boolean isTreeNodeUnitId = false;
	public boolean isBeginDate = false;
	public boolean isEndDate = false;
	public boolean isViewCount = false;
	public boolean isIsShareRead = false;
	public boolean isGroupType = false;
	public boolean isIsViewGuest = false;
	public boolean isCaption = false;
	public boolean isSummary = false;
	public boolean isCreatorId = false;
	public boolean isPoster = false;
	public boolean isReplyCount = false;
	public boolean isLastPostDate = false;
	public boolean isLastPostName = false;
	public boolean isUnitStatus = false;

	public float startTime;

	/**
	 * Returns the list from the latest parse, or null if no document has started yet. It is the
	 * same list the handler appends to, not a snapshot.
	 */
	public ArrayList<DiscussTopicData> getDiscussTopicDataList() {
		return mDiscussTopicDataList;
	}

	/*
	 * On Start Document
	 */
	@Override
	public void startDocument() throws SAXException {
		// create List<> every time new
		mDiscussTopicDataList = new ArrayList<DiscussTopicData>();
	}

	/*
	 * On Start Element
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Cleared for every start tag, known or not, so one element's text never leaks into the
		// next. Whitespace after an end tag is still appended, but no flag is up to use it.
		mText = "";
		if (localName.equals("DiscussTopicData")) {
			isDiscussTopicData = true;
			// A field whose element is absent, or empty so that characters() is never called,
			// keeps the value the new object was created with.
			mDiscussTopicData = new DiscussTopicData();
		} else if (localName.equals("ForumId")) {
			isForumId = true;
		} else if (localName.equals("TopicId")) {
			isTopicId = true;
		} else if (localName.equals("ReplyId")) {
			isReplyId = true;
		} else if (localName.equals("ParentId")) {
			isParentId = true;
		} else if (localName.equals("TreeNodeId")) {
			isTreeNodeId = true;
		} else if (localName.equals("TreeNodeType")) {
			isTreeNodeType = true;
		} else if (localName.equals("OrderIndex")) {
			isOrderIndex = true;
		} else if (localName.equals("EditDate")) {
			isEditDate = true;
		} else if (localName.equals("TreeNodeUnitId")) {
			isTreeNodeUnitId = true;
		} else if (localName.equals("BeginDate")) {
			isBeginDate = true;
		} else if (localName.equals("EndDate")) {
			isEndDate = true;
		} else if (localName.equals("ViewCount")) {
			isViewCount = true;
		} else if (localName.equals("IsShareRead")) {
			isIsShareRead = true;
		} else if (localName.equals("GroupType")) {
			isGroupType = true;
		} else if (localName.equals("IsViewGuest")) {
			isIsViewGuest = true;
		} else if (localName.equals("Caption")) {
			isCaption = true;
		} else if (localName.equals("Summary")) {
			isSummary = true;
		} else if (localName.equals("CreatorId")) {
			isCreatorId = true;
		} else if (localName.equals("Poster")) {
			isPoster = true;
		} else if (localName.equals("ReplyCount")) {
			isReplyCount = true;
		} else if (localName.equals("LastPostDate")) {
			isLastPostDate = true;
		} else if (localName.equals("LastPostName")) {
			isLastPostName = true;
		} else if (localName.equals("UnitStatus")) {
			isUnitStatus = true;
		}
	}

	/*
	 * On End Element
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("DiscussTopicData")) {
			isDiscussTopicData = false;
			// The record is added only at its end tag, so it is listed even if none of its
			// children were recognised.
			mDiscussTopicDataList.add(mDiscussTopicData);
		} else if (localName.equals("ForumId")) {
			isForumId = false;
		} else if (localName.equals("TopicId")) {
			isTopicId = false;
		} else if (localName.equals("ReplyId")) {
			isReplyId = false;
		} else if (localName.equals("ParentId")) {
			isParentId = false;
		} else if (localName.equals("TreeNodeId")) {
			isTreeNodeId = false;
		} else if (localName.equals("TreeNodeType")) {
			isTreeNodeType = false;
		} else if (localName.equals("OrderIndex")) {
			isOrderIndex = false;
		} else if (localName.equals("EditDate")) {
			isEditDate = false;
		} else if (localName.equals("TreeNodeUnitId")) {
			isTreeNodeUnitId = false;
		} else if (localName.equals("BeginDate")) {
			isBeginDate = false;
		} else if (localName.equals("EndDate")) {
			isEndDate = false;
		} else if (localName.equals("ViewCount")) {
			isViewCount = false;
		} else if (localName.equals("IsShareRead")) {
			isIsShareRead = false;
		} else if (localName.equals("GroupType")) {
			isGroupType = false;
		} else if (localName.equals("IsViewGuest")) {
			isIsViewGuest = false;
		} else if (localName.equals("Caption")) {
			isCaption = false;
		} else if (localName.equals("Summary")) {
			isSummary = false;
		} else if (localName.equals("CreatorId")) {
			isCreatorId = false;
		} else if (localName.equals("Poster")) {
			isPoster = false;
		} else if (localName.equals("ReplyCount")) {
			isReplyCount = false;
		} else if (localName.equals("LastPostDate")) {
			isLastPostDate = false;
		} else if (localName.equals("LastPostName")) {
			isLastPostName = false;
		} else if (localName.equals("UnitStatus")) {
			isUnitStatus = false;
		}
	}

	/*
	 * On Characters
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// One element's text may arrive in several chunks. mText keeps the text so far whole and it
		// is trimmed as a whole: chars is what this call adds to the trimmed text, so whitespace at
		// a chunk boundary is kept. Numbers and flags read the whole text.
		String before = mText.trim();
		mText += new String(ch, start, length);
		// Example: chunks "  12" then "34 ". First call: before is "", mText is "  12", chars is
		// "12". Second call: before is "12", mText is "  1234 ", which trims to "1234", and
		// substring(2) gives "34", so the field ends as "1234". Leading whitespace of the first
		// chunk and trailing whitespace of the last never reach a field.
		String chars = mText.trim().substring(before.length());
		if (isForumId) {
			// A string field is null until its element's first chunk, and later chunks are
			// appended. If a record holds the same element twice, the second text is joined to the
			// first with no separator.
			if (mDiscussTopicData.forumId == null) {
				mDiscussTopicData.forumId = chars;
			} else {
				mDiscussTopicData.forumId += chars;
			}
		} else if (isTopicId) {
			if (mDiscussTopicData.topicId == null) {
				mDiscussTopicData.topicId = chars;
			} else {
				mDiscussTopicData.topicId += chars;
			}
		} else if (isReplyId) {
			if (mDiscussTopicData.replyId == null) {
				mDiscussTopicData.replyId = chars;
			} else {
				mDiscussTopicData.replyId += chars;
			}
		} else if (isParentId) {
			if (mDiscussTopicData.parentId == null) {
				mDiscussTopicData.parentId = chars;
			} else {
				mDiscussTopicData.parentId += chars;
			}
		} else if (isTreeNodeId) {
			if (mDiscussTopicData.treeNodeId == null) {
				mDiscussTopicData.treeNodeId = chars;
			} else {
				mDiscussTopicData.treeNodeId += chars;
			}
		} else if (isTreeNodeType) {
			// Parses the whole trimmed text so far on every chunk, so a value split as "1" then
			// "2" is set to 1 and then to 12. Text that is not a decimal int, such as whitespace
			// only or "3.5", makes parseInt throw NumberFormatException out of characters().
			mDiscussTopicData.treeNodeType = Integer.parseInt(mText.trim());
		} else if (isOrderIndex) {
			// Same whole-text int parse as treeNodeType, with the same NumberFormatException on
			// non-integer text.
			mDiscussTopicData.orderIndex = Integer.parseInt(mText.trim());
		} else if (isEditDate) {
			if (mDiscussTopicData.editDate == null) {
				mDiscussTopicData.editDate = chars;
			} else {
				mDiscussTopicData.editDate += chars;
			}
		} else if (isTreeNodeUnitId) {
			if (mDiscussTopicData.treeNodeUnitId == null) {
				mDiscussTopicData.treeNodeUnitId = chars;
			} else {
				mDiscussTopicData.treeNodeUnitId += chars;
			}
		} else if (isBeginDate) {
			if (mDiscussTopicData.beginDate == null) {
				mDiscussTopicData.beginDate = chars;
			} else {
				mDiscussTopicData.beginDate += chars;
			}
		} else if (isEndDate) {
			if (mDiscussTopicData.endDate == null) {
				mDiscussTopicData.endDate = chars;
			} else {
				mDiscussTopicData.endDate += chars;
			}
		} else if (isViewCount) {
			// Same whole-text int parse as treeNodeType.
			mDiscussTopicData.viewCount = Integer.parseInt(mText.trim());
		} else if (isIsShareRead) {
			// Only the exact lowercase text "true" after trimming gives true; "True", "1" or
			// anything else gives false. It is re-checked on every chunk, so the final value
			// follows the complete text.
			if ("true".equals(mText.trim())) {
				mDiscussTopicData.isShareRead = true;
			} else {
				mDiscussTopicData.isShareRead = false;
			}
		} else if (isGroupType) {
			// Same whole-text int parse as treeNodeType.
			mDiscussTopicData.groupType = Integer.parseInt(mText.trim());
		} else if (isIsViewGuest) {
			// Same exact-"true" rule as isShareRead.
			if ("true".equals(mText.trim())) {
				mDiscussTopicData.isViewGuest = true;
			} else {
				mDiscussTopicData.isViewGuest = false;
			}
		} else if (isCaption) {
			if (mDiscussTopicData.caption == null) {
				mDiscussTopicData.caption = chars;
			} else {
				mDiscussTopicData.caption += chars;
			}
		} else if (isSummary) {
			if (mDiscussTopicData.summary == null) {
				mDiscussTopicData.summary = chars;
			} else {
				mDiscussTopicData.summary += chars;
			}
		} else if (isCreatorId) {
			if (mDiscussTopicData.creatorId == null) {
				mDiscussTopicData.creatorId = chars;
			} else {
				mDiscussTopicData.creatorId += chars;
			}
		} else if (isPoster) {
			if (mDiscussTopicData.poster == null) {
				mDiscussTopicData.poster = chars;
			} else {
				mDiscussTopicData.poster += chars;
			}
		} else if (isReplyCount) {
			// replyCount is kept as the raw string, unlike viewCount, so no number check happens
			// here.
			if (mDiscussTopicData.replyCount == null) {
				mDiscussTopicData.replyCount = chars;
			} else {
				mDiscussTopicData.replyCount += chars;
			}
		} else if (isLastPostDate) {
			if (mDiscussTopicData.lastPostDate == null) {
				mDiscussTopicData.lastPostDate = chars;
			} else {
				mDiscussTopicData.lastPostDate += chars;
			}
		} else if (isLastPostName) {
			if (mDiscussTopicData.lastPostName == null) {
				mDiscussTopicData.lastPostName = chars;
			} else {
				mDiscussTopicData.lastPostName += chars;
			}
		} else if (isUnitStatus) {
			// Same whole-text int parse as treeNodeType.
			mDiscussTopicData.unitStatus = Integer.parseInt(mText.trim());
		}
	}
}
