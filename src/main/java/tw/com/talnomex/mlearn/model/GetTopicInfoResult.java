/*
 * Holds one discussion post returned for a topic, with the same nineteen keys and field types as
 * DiscussReplyData. The ids and dates are text, the flags are Boolean and the reply count is
 * Integer, so any of these can be null when absent.
 */
package tw.com.talnomex.mlearn.model;

public class GetTopicInfoResult {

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
	
	public static final String GET_TOPIC_INFO_RESULT = "GetTopicInfoResult";

	public String forumId; // 討論區代碼 Guid
	public String replyId; // 回應代碼 Guid
	public String topicId; // 主題代碼 Guid
	public String poster; // 發表人 String
	public String posterAccount; // 發表人帳號 String
	public String parentId; // 上層代碼 Guid
	public String content; // 內容 String
	public String caption; // 標題 String
	public String postDate; // 發表日期 DateTime
	/**
	 * Held as a String although its comment gives Int32, so a numeric code must be parsed by the
	 * caller.
	 */
	public String smiley; // 表情符號 Int32
	/**
	 * Boolean flags here can be null as well as true or false; unboxing a null one throws
	 * NullPointerException.
	 */
	public Boolean isDeletedMark; // 是否刪除 Boolean
	public String accountId; // 帳號代碼 Guid
	public Boolean inProcess; // 是否立即處理 Boolean
	public String posterDepName; // 發表人所屬系所名稱
	public String lastPostDate; // 最後發表日期
	public Boolean isTea; // 是否為老師發表
	public Boolean isRecommend; // 是否為推薦文章
	/**
	 * Integer, so it can be null; unboxing it into an int while it is null throws
	 * NullPointerException.
	 */
	public Integer replyCount; // 回覆評論數
	public Boolean isSelfPost; // 是否為自己發表 
}
