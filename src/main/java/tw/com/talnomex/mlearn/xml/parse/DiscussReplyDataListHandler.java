/*
 * Builds a list of DiscussReplyData records from the SAX events of one XML document, with one
 * record for each DiscussReplyData element. startDocument makes the list. startElement clears
 * mText and raises the flag for the tag just opened. characters writes text into the current
 * record according to the raised flag, and endElement lowers that flag and adds a finished record
 * to the list. Most text fields are built from trimmed chunks. Flag fields are true only when the
 * element's whole text is exactly "true", and AccountId and ReplyCount are read from the whole
 * text. The callbacks share the flags, mText and the current record, so they depend on document
 * order.
 */
package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.DiscussReplyData;

public class DiscussReplyDataListHandler extends DefaultHandler {
	/**
	 * Null until startDocument runs, then the finished replies in document order. The getter hands
	 * out this list itself.
	 */
	private ArrayList<DiscussReplyData> mDiscussReplyDataList;
	/**
	 * Replaced at each DiscussReplyData start tag, so field text always goes into the reply opened
	 * most recently.
	 */
	private DiscussReplyData mDiscussReplyData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	
	/**
	 * Raised by the matching start tag and lowered by its end tag. characters tests them in a
	 * fixed if/else order, so the earliest raised flag in that order takes the text.
	 */
	public boolean isDiscussReplyData;
	public boolean isForumId;
	public boolean isTopicId;
	public boolean isReplyId;
	public boolean isParentId;
	public boolean isCaption;
	public boolean isPostDate;
	public boolean isIsRecommend;
	public boolean isIsDeletedMark;
	public boolean isAccountId;
	public boolean isContent;
	public boolean isSmiley;
	public boolean isIsTea;
	public boolean isLastPostDate;
	public boolean isPosterAccount;
	public boolean isPoster;
	public boolean isPosterDepName;
	public boolean isReplyCount;
	public boolean isIsSelfPost;
	public boolean isInProcess;

	// DEBUG
	public static final String TAG = "DiscussReplyDataListHandler";
	public static final boolean D = false;
	public float startTime;
	// -----
	
	public ArrayList<DiscussReplyData> getDiscussReplyDataList() {
		return mDiscussReplyDataList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A new list per document, so a later parse on this handler does not clear a list a caller
		// already holds.
		this.mDiscussReplyDataList = new ArrayList<DiscussReplyData>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Cleared at every start tag, so whitespace and text since the previous tag are not
		// counted in the new element.
		mText = "";
		if (localName.equals("DiscussReplyData")) {
			// Reset value
			this.isDiscussReplyData = true;
			// A fresh object per reply, so fields absent from one reply do not carry over from the
			// previous one.
			this.mDiscussReplyData = new DiscussReplyData();
		} else if (localName.equals("ForumId")) {
			this.isForumId = true;
		} else if (localName.equals("TopicId")) {
			this.isTopicId = true;
		} else if (localName.equals("ReplyId")) {
			this.isReplyId = true;
		} else if (localName.equals("ParentId")) {
			this.isParentId = true;
		} else if (localName.equals("Caption")) {
			this.isCaption = true;
		} else if (localName.equals("PostDate")) {
			this.isPostDate = true;
		} else if (localName.equals("IsRecommend")) {
			this.isIsRecommend = true;
		} else if (localName.equals("IsDeletedMark")) {
			this.isIsDeletedMark = true;
		} else if (localName.equals("AccountId")) {
			this.isAccountId = true;
		} else if (localName.equals("Content")) {
			this.isContent = true;
		} else if (localName.equals("Smiley")) {
			this.isSmiley = true;
		} else if (localName.equals("IsTea")) {
			this.isIsTea = true;
		} else if (localName.equals("LastPostDate")) {
			this.isLastPostDate = true;
		} else if (localName.equals("PosterAccount")) {
			this.isPosterAccount = true;
		} else if (localName.equals("Poster")) {
			this.isPoster = true;
		} else if (localName.equals("PosterDepName")) {
			this.isPosterDepName = true;
		} else if (localName.equals("ReplyCount")) {
			this.isReplyCount = true;
		} else if (localName.equals("IsSelfPost")) {
			this.isIsSelfPost = true;
		} else if (localName.equals("InProcess")) {
			this.isInProcess = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("DiscussReplyData")) {
			this.isDiscussReplyData = false;
			// The reply joins the list only at its end tag, once all its fields have been written.
			this.mDiscussReplyDataList.add(this.mDiscussReplyData);
		} else if (localName.equals("ForumId")) {
			this.isForumId = false;
		} else if (localName.equals("TopicId")) {
			this.isTopicId = false;
		} else if (localName.equals("ReplyId")) {
			this.isReplyId = false;
		} else if (localName.equals("ParentId")) {
			this.isParentId = false;
		} else if (localName.equals("Caption")) {
			this.isCaption = false;
		} else if (localName.equals("PostDate")) {
			this.isPostDate = false;
		} else if (localName.equals("IsRecommend")) {
			this.isIsRecommend = false;
		} else if (localName.equals("IsDeletedMark")) {
			this.isIsDeletedMark = false;
		} else if (localName.equals("AccountId")) {
			this.isAccountId = false;
		} else if (localName.equals("Content")) {
			this.isContent = false;
		} else if (localName.equals("Smiley")) {
			this.isSmiley = false;
		} else if (localName.equals("IsTea")) {
			this.isIsTea = false;
		} else if (localName.equals("LastPostDate")) {
			this.isLastPostDate = false;
		} else if (localName.equals("PosterAccount")) {
			this.isPosterAccount = false;
		} else if (localName.equals("Poster")) {
			this.isPoster = false;
		} else if (localName.equals("PosterDepName")) {
			this.isPosterDepName = false;
		} else if (localName.equals("ReplyCount")) {
			this.isReplyCount = false;
		} else if (localName.equals("IsSelfPost")) {
			this.isIsSelfPost = false;
		} else if (localName.equals("InProcess")) {
			this.isInProcess = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several calls, so most string fields are appended
		// chunk by chunk. mText keeps the text so far whole and it is trimmed as a whole: chars is
		// what this call adds to the trimmed text.
		String before = mText.trim();
		mText += new String(ch, start, length);
		// Joined together, the chars of all calls equal the trimmed whole text, because each
		// trimmed text is a prefix of the next. For example, "  a" then "b " give chars "a" then
		// "b", making "ab".
		String chars = mText.trim().substring(before.length());
		
		// Whitespace-only text gives chars "", so such an element sets the field to an empty
		// string rather than leaving it unset.
		if (this.isForumId) {
			// A second ForumId within one reply appends to the first, since the field is no longer
			// null.
			if (this.mDiscussReplyData.forumId == null)
				this.mDiscussReplyData.forumId = chars;
			else
				this.mDiscussReplyData.forumId = this.mDiscussReplyData.forumId + chars;
		} else if (this.isTopicId) {
			if (this.mDiscussReplyData.topicId == null)
				this.mDiscussReplyData.topicId = chars;
			else
				this.mDiscussReplyData.topicId = this.mDiscussReplyData.topicId + chars;
		} else if (this.isReplyId) {
			if (this.mDiscussReplyData.replyId == null)
				this.mDiscussReplyData.replyId = chars;
			else
				this.mDiscussReplyData.replyId = this.mDiscussReplyData.replyId + chars;
		} else if (this.isParentId) {
			if (this.mDiscussReplyData.parentId == null)
				this.mDiscussReplyData.parentId = chars;
			else
				this.mDiscussReplyData.parentId = this.mDiscussReplyData.parentId + chars;
		} else if (this.isCaption) {
			if (this.mDiscussReplyData.caption == null)
				this.mDiscussReplyData.caption = chars;
			else
				this.mDiscussReplyData.caption = this.mDiscussReplyData.caption + chars;
		} else if (this.isPostDate) {
			if (this.mDiscussReplyData.postDate == null)
				this.mDiscussReplyData.postDate = chars;
			else
				this.mDiscussReplyData.postDate = this.mDiscussReplyData.postDate + chars;
		} else if (this.isIsRecommend) {
			// Only the exact text "true" sets the flag. "True", "1" or empty text all give false,
			// and the element's whole text decides.
			if ("true".equals(mText.trim()))
				this.mDiscussReplyData.isRecommend = true;
			else
				this.mDiscussReplyData.isRecommend = false;
		} else if (this.isIsDeletedMark) {
			// Written on every chunk from the whole text so far, so the last chunk decides: "tr"
			// then "ue" store false and then true.
			if ("true".equals(mText.trim()))
				this.mDiscussReplyData.isDeletedMark = true;
			else
				this.mDiscussReplyData.isDeletedMark = false;
		} else if (this.isAccountId) {
			// Assigned, not appended: the element's whole text so far, so split text is kept whole.
			this.mDiscussReplyData.accountId = mText.trim();
		} else if (this.isContent) {
			// Line breaks inside the text are kept with it, so blank chunks still separate lines.
			// For example, the chunks "Hi", " \n ", "there" give "Hi \n there".
			if (this.mDiscussReplyData.content == null)
				this.mDiscussReplyData.content = chars;
			else
				this.mDiscussReplyData.content = this.mDiscussReplyData.content + chars;
		} else if (this.isSmiley) {
			if (this.mDiscussReplyData.smiley == null)
				this.mDiscussReplyData.smiley = chars;
			else
				this.mDiscussReplyData.smiley = this.mDiscussReplyData.smiley + chars;
		} else if (this.isIsTea) {
			// An empty IsTea element fires no characters call, so the flag keeps the value the new
			// record started with rather than being set to false.
			if ("true".equals(mText.trim()))
				this.mDiscussReplyData.isTea = true;
			else
				this.mDiscussReplyData.isTea = false;
		} else if (this.isLastPostDate) {
			if (this.mDiscussReplyData.lastPostDate == null)
				this.mDiscussReplyData.lastPostDate = chars;
			else
				this.mDiscussReplyData.lastPostDate = this.mDiscussReplyData.lastPostDate + chars;
		} else if (this.isPosterAccount) {
			// Appended chunk by chunk, unlike AccountId, which takes the whole text each time. By
			// the end both hold the same trimmed text.
			if (this.mDiscussReplyData.posterAccount == null)
				this.mDiscussReplyData.posterAccount = chars;
			else
				this.mDiscussReplyData.posterAccount = this.mDiscussReplyData.posterAccount + chars;
		} else if (this.isPoster) {
			if (this.mDiscussReplyData.poster == null)
				this.mDiscussReplyData.poster = chars;
			else
				this.mDiscussReplyData.poster = this.mDiscussReplyData.poster + chars;
		} else if (this.isPosterDepName) {
			if (this.mDiscussReplyData.posterDepName == null)
				this.mDiscussReplyData.posterDepName = chars;
			else
				this.mDiscussReplyData.posterDepName = this.mDiscussReplyData.posterDepName + chars;
		} else if (this.isReplyCount) {
			// Reparsed per chunk from the whole text. Empty or non-numeric text throws
			// NumberFormatException, which ends the parse, and DiscussReplyDataListParser then
			// returns null.
			this.mDiscussReplyData.replyCount = Integer.parseInt(mText.trim());
		} else if (this.isIsSelfPost) {
			if ("true".equals(mText.trim()))
				this.mDiscussReplyData.isSelfPost = true;
			else
				this.mDiscussReplyData.isSelfPost = false;
		} else if (this.isInProcess) {
			// The last branch of the chain, so InProcess text is written only when no earlier flag
			// is raised.
			if ("true".equals(mText.trim()))
				this.mDiscussReplyData.inProcess = true;
			else
				this.mDiscussReplyData.inProcess = false;
		}
	}
}
