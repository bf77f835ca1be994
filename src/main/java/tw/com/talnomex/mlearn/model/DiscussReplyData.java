/*
 * Holds one discussion post with its forum, topic, parent and poster ids, content, dates and
 * status flags. It has the same nineteen keys and field types as GetTopicInfoResult, and changing
 * one class does not change the other.
 */
package tw.com.talnomex.mlearn.model;

public class DiscussReplyData {
	
	public static final String FORUM_ID = "ForumId";
	public static final String REPLY_ID = "ReplyId";
	public static final String TOPIC_ID = "TopicId";
	public static final String POSTER = "Poster";
	public static final String POSTER_ACCOUNT = "PosterAccount";
	public static final String PARENT_ID = "ParentId";
	public static final String CONTENT = "Content";
	public static final String CAPTION = "Caption";
	public static final String POST_DATE = "PostDate";
	public static final String SMILEY = "Smiley";
	public static final String IS_DELETED_MARK = "IsDeletedMark";
	public static final String ACCOUNT_ID = "AccountId";
	public static final String IN_PROCESS = "InProcess";
	public static final String POSTER_DEP_NAME = "PosterDepName";
	public static final String LAST_POST_DATE = "LastPostDate";
	public static final String IS_TEA = "IsTea";
	public static final String IS_RECOMMEND = "IsRecommend";
	public static final String REPLY_COUNT = "ReplyCount";
	public static final String IS_SELF_POST = "IsSelfPost";
	
	public static final String DISCUSS_REPLY_DATA = "DiscussReplyData";

	public String forumId;
	public String replyId;
	public String topicId;
	public String poster;
	public String posterAccount;
	/**
	 * Together with topicId and forumId this places the post in its thread; the class itself never
	 * checks that these ids match.
	 */
	public String parentId;
	public String content;
	public String caption;
	public String postDate;
	/**
	 * Held as text, so any numeric smiley code must be parsed by the caller.
	 */
	public String smiley;
	/**
	 * Boolean, so each flag here has three states: true, false, or null when the value was never
	 * set.
	 */
	public Boolean isDeletedMark;
	public String accountId;
	public Boolean inProcess;
	public String posterDepName;
	public String lastPostDate;
	public Boolean isTea;
	public Boolean isRecommend;
	/**
	 * Integer, so it can be null; unboxing it into an int while it is null throws
	 * NullPointerException.
	 */
	public Integer replyCount;
	public Boolean isSelfPost;

}
