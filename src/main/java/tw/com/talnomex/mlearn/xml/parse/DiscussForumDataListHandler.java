/*
 * Builds a list of DiscussForumData records from the SAX events of one XML document, with one
 * record for each DiscussForumData element. startDocument makes the list. startElement clears the
 * text buffer and raises the flag for the tag just opened. characters writes text into the current
 * record according to whichever flag is raised, and endElement lowers the flag and adds a finished
 * record to the list. The flags, mText and the current record are shared by these callbacks, so
 * they depend on being called in document order.
 */
package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.DiscussForumData;

public class DiscussForumDataListHandler extends DefaultHandler {
	/**
	 * Null until startDocument runs, then the finished records in document order.
	 */
	private ArrayList<DiscussForumData> mDiscussForumDataList;
	/**
	 * Replaced at each DiscussForumData start tag, so field text always goes into the record
	 * opened most recently.
	 */
	private DiscussForumData mDiscussForumData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	
	/**
	 * Each flag is raised by its start tag and lowered by its end tag. characters tests them in a
	 * fixed if/else order, so if two were raised at once, the earlier one in that order takes the
	 * text.
	 */
	public boolean isDiscussForumData;
	public boolean isForumId;
	public boolean isTreeNodeId;
	public boolean isTreeNodeType;
	public boolean isParentTreeNodeId;
	public boolean isOrderIndex;
	public boolean isCaption;
	public boolean isPostType;
	public boolean isTopicCount;
	public boolean isReplyCount;
	public boolean isReplyAllCount;
	public boolean isReplyDelCount;
	
	// DEBUG
	public static final String TAG = "DiscussForumDataListHandler";
	public static final boolean D = false;
	public float startTime;
	// -----
	
	public ArrayList<DiscussForumData> getDiscussForumDataList() {
		// Returns the handler's own list, not a copy.
		return mDiscussForumDataList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A new list per document, so a later parse on this handler does not clear a list a caller
		// already holds.
		this.mDiscussForumDataList = new ArrayList<DiscussForumData>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Cleared on every start tag, so text seen since the previous tag, such as whitespace
		// between tags, is not counted in the new element.
		mText = "";
		if (localName.equals("DiscussForumData")) {
			this.isDiscussForumData = true;
			// A fresh object per record, so a field missing from one record does not inherit the
			// previous record's value.
			this.mDiscussForumData = new DiscussForumData();
		} else if (localName.equals("ForumId")) {
			this.isForumId = true;
		} else if (localName.equals("TreeNodeId")) {
			this.isTreeNodeId = true;
		} else if (localName.equals("TreeNodeType")) {
			this.isTreeNodeType = true;
		} else if (localName.equals("ParentTreeNodeId")) {
			this.isParentTreeNodeId = true;
		} else if (localName.equals("OrderIndex")) {
			this.isOrderIndex = true;
		} else if (localName.equals("Caption")) {
			this.isCaption = true;
		} else if (localName.equals("PostType")) {
			this.isPostType = true;
		} else if (localName.equals("TopicCount")) {
			this.isTopicCount = true;
		} else if (localName.equals("ReplyCount")) {
			this.isReplyCount = true;
		} else if (localName.equals("ReplyAllCount")) {
			this.isReplyAllCount = true;
		} else if (localName.equals("ReplyDelCount")) {
			this.isReplyDelCount = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("DiscussForumData")) {
			this.isDiscussForumData = false;
			// The record joins the list only at its end tag, after all of its fields have been
			// written.
			this.mDiscussForumDataList.add(this.mDiscussForumData);
		} else if (localName.equals("ForumId")) {
			this.isForumId = false;
		} else if (localName.equals("TreeNodeId")) {
			this.isTreeNodeId = false;
		} else if (localName.equals("TreeNodeType")) {
			this.isTreeNodeType = false;
		} else if (localName.equals("ParentTreeNodeId")) {
			this.isParentTreeNodeId = false;
		} else if (localName.equals("OrderIndex")) {
			this.isOrderIndex = false;
		} else if (localName.equals("Caption")) {
			this.isCaption = false;
		} else if (localName.equals("PostType")) {
			this.isPostType = false;
		} else if (localName.equals("TopicCount")) {
			this.isTopicCount = false;
		} else if (localName.equals("ReplyCount")) {
			this.isReplyCount = false;
		} else if (localName.equals("ReplyAllCount")) {
			this.isReplyAllCount = false;
		} else if (localName.equals("ReplyDelCount")) {
			this.isReplyDelCount = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one element's text across several calls, so string fields are appended
		// chunk by chunk. mText keeps the text so far whole and it is trimmed as a whole: chars is
		// what this call adds to the trimmed text.
		String before = mText.trim();
		mText += new String(ch, start, length);
		// For example, take the chunks "  ab" then " cd ". The first gives before "" and chars
		// "ab". The second gives before "ab", trimmed "ab cd" and chars " cd". Inner spaces
		// survive and outer ones are dropped.
		String chars = mText.trim().substring(before.length());
		
		// Whitespace between tags also reaches here and grows mText, but with no flag raised it is
		// written nowhere.
		if (this.isForumId) {
			// The first chunk assigns and later ones append, so "F0" then "01" gives "F001". A
			// second ForumId in the same record would append to the first.
			if (this.mDiscussForumData.forumId == null)
				this.mDiscussForumData.forumId = chars;
			else
				this.mDiscussForumData.forumId = this.mDiscussForumData.forumId + chars;
		} else if (this.isTreeNodeId) {
			if (this.mDiscussForumData.treeNodeId == null)
				this.mDiscussForumData.treeNodeId = chars;
			else
				this.mDiscussForumData.treeNodeId = this.mDiscussForumData.treeNodeId + chars;
		} else if (this.isTreeNodeType) {
			// Numeric fields read the element's whole text so far as an int. Empty or non-numeric
			// text throws NumberFormatException, which ends the whole parse.
			this.mDiscussForumData.treeNodeType = Integer.parseInt(mText.trim());
		} else if (this.isParentTreeNodeId) {
			if (this.mDiscussForumData.parentTreeNodeId == null)
				this.mDiscussForumData.parentTreeNodeId = chars;
			else
				this.mDiscussForumData.parentTreeNodeId = this.mDiscussForumData.parentTreeNodeId + chars;
		} else if (this.isOrderIndex) {
			// Reparsed on every chunk from the whole text so far, so digits split as "1" then "2"
			// store 1 and then 12, and the last chunk leaves the full number.
			this.mDiscussForumData.orderIndex = Integer.parseInt(mText.trim());
		} else if (this.isCaption) {
			if (this.mDiscussForumData.caption == null)
				this.mDiscussForumData.caption = chars;
			else
				this.mDiscussForumData.caption = this.mDiscussForumData.caption + chars;
		} else if (this.isPostType) {
			this.mDiscussForumData.postType = Integer.parseInt(mText.trim());
		} else if (this.isTopicCount) {
			this.mDiscussForumData.topicCount = Integer.parseInt(mText.trim());
		} else if (this.isReplyCount) {
			this.mDiscussForumData.replyCount = Integer.parseInt(mText.trim());
		} else if (this.isReplyAllCount) {
			this.mDiscussForumData.replyAllCount = Integer.parseInt(mText.trim());
		} else if (this.isReplyDelCount) {
			this.mDiscussForumData.replyDelCount = Integer.parseInt(mText.trim()); 
		}
	}
}
