package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.GetTopicInfoResult;

/**
 * SAX handler for a single topic record: one GetTopicInfoResult per document, with no lists.
 * String fields stay null when their element is absent or empty. Text split over several
 * characters() calls is joined and trimmed once as a whole.
 */
public class GetTopicInfoResultHandler extends DefaultHandler {

	public static final String TAG = "GetTopicInfoResultHandler"; //$NON-NLS-1$
	public static final boolean D = false;

	public boolean isGetTopicInfoResult;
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

	public float startTime;

	private GetTopicInfoResult mGetTopicInfoResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	public GetTopicInfoResult getGetTopicInfoResult() {
		return mGetTopicInfoResult;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new result is made per document so a reused handler starts clean.
		mGetTopicInfoResult = new GetTopicInfoResult();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		mText = "";
		if (localName.equals("GetTopicInfoResult")) {
			isGetTopicInfoResult = true;
		} else if (localName.equals("ForumId")) {
			isForumId = true;
		} else if (localName.equals("TopicId")) {
			isTopicId = true;
		} else if (localName.equals("ReplyId")) {
			isReplyId = true;
		} else if (localName.equals("ParentId")) {
			isParentId = true;
		} else if (localName.equals("Caption")) {
			isCaption = true;
		} else if (localName.equals("PostDate")) {
			isPostDate = true;
		} else if (localName.equals("IsRecommend")) {
			isIsRecommend = true;
		} else if (localName.equals("IsDeletedMark")) {
			isIsDeletedMark = true;
		} else if (localName.equals("AccountId")) {
			isAccountId = true;
		} else if (localName.equals("Content")) {
			isContent = true;
		} else if (localName.equals("Smiley")) {
			isSmiley = true;
		} else if (localName.equals("IsTea")) {
			isIsTea = true;
		} else if (localName.equals("LastPostDate")) {
			isLastPostDate = true;
		} else if (localName.equals("PosterAccount")) {
			isPosterAccount = true;
		} else if (localName.equals("Poster")) {
			isPoster = true;
		} else if (localName.equals("PosterDepName")) {
			isPosterDepName = true;
		} else if (localName.equals("ReplyCount")) {
			isReplyCount = true;
		} else if (localName.equals("IsSelfPost")) {
			isIsSelfPost = true;
		} else if (localName.equals("InProcess")) {
			isInProcess = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("GetTopicInfoResult")) {
			isGetTopicInfoResult = false;
		} else if (localName.equals("ForumId")) {
			isForumId = false;
		} else if (localName.equals("TopicId")) {
			isTopicId = false;
		} else if (localName.equals("ReplyId")) {
			isReplyId = false;
		} else if (localName.equals("ParentId")) {
			isParentId = false;
		} else if (localName.equals("Caption")) {
			isCaption = false;
		} else if (localName.equals("PostDate")) {
			isPostDate = false;
		} else if (localName.equals("IsRecommend")) {
			isIsRecommend = false;
		} else if (localName.equals("IsDeletedMark")) {
			isIsDeletedMark = false;
		} else if (localName.equals("AccountId")) {
			isAccountId = false;
		} else if (localName.equals("Content")) {
			isContent = false;
		} else if (localName.equals("Smiley")) {
			isSmiley = false;
		} else if (localName.equals("IsTea")) {
			isIsTea = false;
		} else if (localName.equals("LastPostDate")) {
			isLastPostDate = false;
		} else if (localName.equals("PosterAccount")) {
			isPosterAccount = false;
		} else if (localName.equals("Poster")) {
			isPoster = false;
		} else if (localName.equals("PosterDepName")) {
			isPosterDepName = false;
		} else if (localName.equals("ReplyCount")) {
			isReplyCount = false;
		} else if (localName.equals("IsSelfPost")) {
			isIsSelfPost = false;
		} else if (localName.equals("InProcess")) {
			isInProcess = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Text of the root element and of any element not listed here falls through every branch
		// and is ignored. chars is what this call adds to the element's whole text in mText,
		// trimmed once as a whole.
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());
		if (isForumId) {
			if (mGetTopicInfoResult.forumId == null) {
				mGetTopicInfoResult.forumId = chars;
			} else {
				mGetTopicInfoResult.forumId += chars;
			}
		} else if (isTopicId) {
			if (mGetTopicInfoResult.topicId == null) {
				mGetTopicInfoResult.topicId = chars;
			} else {
				mGetTopicInfoResult.topicId += chars;
			}
		} else if (isReplyId) {
			if (mGetTopicInfoResult.replyId == null) {
				mGetTopicInfoResult.replyId = chars;
			} else {
				mGetTopicInfoResult.replyId += chars;
			}
		} else if (isParentId) {
			if (mGetTopicInfoResult.parentId == null) {
				mGetTopicInfoResult.parentId = chars;
			} else {
				mGetTopicInfoResult.parentId += chars;
			}
		} else if (isCaption) {
			if (mGetTopicInfoResult.caption == null) {
				mGetTopicInfoResult.caption = chars;
			} else {
				mGetTopicInfoResult.caption += chars;
			}
		} else if (isPostDate) {
			if (mGetTopicInfoResult.postDate == null) {
				mGetTopicInfoResult.postDate = chars;
			} else {
				mGetTopicInfoResult.postDate += chars;
			}
		} else if (isIsRecommend) {
			// Only the exact trimmed text "true" sets true, and "True", "1" or anything else sets
			// false. The element's whole text in mText decides. The other boolean
			// fields follow the same rule.
			if ("true".equals(mText.trim())) {
				mGetTopicInfoResult.isRecommend = true;
			} else {
				mGetTopicInfoResult.isRecommend = false;
			}
		} else if (isIsDeletedMark) {
			if ("true".equals(mText.trim())) {
				mGetTopicInfoResult.isDeletedMark = true;
			} else {
				mGetTopicInfoResult.isDeletedMark = false;
			}
		} else if (isAccountId) {
			if (mGetTopicInfoResult.accountId == null) {
				mGetTopicInfoResult.accountId = chars;
			} else {
				mGetTopicInfoResult.accountId += chars;
			}
		} else if (isContent) {
			// A line ending becomes "<br/>", so it is kept as a break: "a", "\n", "b" gives
			// "a<br/>b", and so does "a\nb" arriving in one chunk.
			chars = chars.replace("\n", "<br/>");
			if (mGetTopicInfoResult.content == null) {
				mGetTopicInfoResult.content = chars;
			} else {
				mGetTopicInfoResult.content += chars;
			}
		} else if (isSmiley) {
			if (mGetTopicInfoResult.smiley == null) {
				mGetTopicInfoResult.smiley = chars;
			} else {
				mGetTopicInfoResult.smiley += chars;
			}
		} else if (isIsTea) {
			if ("true".equals(mText.trim())) {
				mGetTopicInfoResult.isTea = true;
			} else {
				mGetTopicInfoResult.isTea = false;
			}
		} else if (isLastPostDate) {
			if (mGetTopicInfoResult.lastPostDate == null) {
				mGetTopicInfoResult.lastPostDate = chars;
			} else {
				mGetTopicInfoResult.lastPostDate += chars;
			}
		} else if (isPosterAccount) {
			if (mGetTopicInfoResult.posterAccount == null) {
				mGetTopicInfoResult.posterAccount = chars;
			} else {
				mGetTopicInfoResult.posterAccount += chars;
			}
		} else if (isPoster) {
			if (mGetTopicInfoResult.poster == null) {
				mGetTopicInfoResult.poster = chars;
			} else {
				mGetTopicInfoResult.poster += chars;
			}
		} else if (isPosterDepName) {
			if (mGetTopicInfoResult.posterDepName == null) {
				mGetTopicInfoResult.posterDepName = chars;
			} else {
				mGetTopicInfoResult.posterDepName += chars;
			}
		} else if (isReplyCount) {
			// The element's whole text so far is parsed and overwrites the count. Text that is not
			// a decimal int throws NumberFormatException out of characters(), which ends the parse.
			// An empty element never reaches characters(), so the count is left untouched.
			mGetTopicInfoResult.replyCount = Integer.parseInt(mText.trim());
		} else if (isIsSelfPost) {
			if ("true".equals(mText.trim())) {
				mGetTopicInfoResult.isSelfPost = true;
			} else {
				mGetTopicInfoResult.isSelfPost = false;
			}
		} else if (isInProcess) {
			if ("true".equals(mText.trim())) {
				mGetTopicInfoResult.inProcess = true;
			} else {
				mGetTopicInfoResult.inProcess = false;
			}
		}
	}
}
