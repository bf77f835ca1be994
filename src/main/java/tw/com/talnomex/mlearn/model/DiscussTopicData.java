/*
 * Describes one discussion topic: its ids, tree node placement, poster, caption, summary, date
 * range, visibility flags, counters and the most recent post. Dates and several ids are text, and
 * the flags and counters are wrapper types that may be null.
 */
package tw.com.talnomex.mlearn.model;

public class DiscussTopicData {
	
	public static final String TOPIC_ID = "TopicId";
	public static final String REPLY_COUNT = "ReplyCount";
	/**
	 * Separate from TREE_NODE_ID; both a combined node code and a plain node id are carried.
	 */
	public static final String TREE_NODE_UNIT_ID = "TreeNodeUnitId"; // 所屬節點綜合代碼
	public static final String FORUM_ID = "ForumId";
	public static final String TREE_NODE_ID = "TreeNodeId";
	public static final String TREE_NODE_TYPE = "TreeNodeType";
	public static final String POSTER = "Poster";
	public static final String CREATOR_ID = "CreatorId";
	public static final String PARENT_ID = "ParentId";
	public static final String CAPTION = "Caption";
	public static final String SUMMARY = "Summary";
	public static final String EDIT_DATE = "EditDate";
	public static final String BEGIN_DATE = "BeginDate";
	public static final String END_DATE = "EndDate";
	public static final String IS_VIEW_GUEST = "IsViewGuest";
	public static final String UNIT_STATUS = "UnitStatus";
	public static final String IS_SHARE_READ = "IsShareRead";
	public static final String VIEW_COUNT = "ViewCount";
	public static final String GROUP_TYPE = "GroupType";
	public static final String ORDER_INDEX = "OrderIndex";
	public static final String LAST_POST_DATE = "LastPostDate";
	public static final String REPLY_ID = "ReplyId";
	public static final String LAST_POST_NAME = "LastPostName";
	
	public static final String DISCUSS_TOPIC_DATA = "DiscussTopicData";

	public String topicId;
	/**
	 * Held as text, unlike the Integer replyCount of DiscussForumData and DiscussReplyData, so
	 * arithmetic needs a parse first.
	 */
	public String replyCount;
	public String treeNodeUnitId;
	public String forumId;
	public String treeNodeId;
	/**
	 * Wrapper Integer, so it may be null; the same holds for unitStatus, viewCount, groupType and
	 * orderIndex.
	 */
	public Integer treeNodeType;
	public String poster;
	public String creatorId;
	public String parentId;
	public String caption;
	public String summary;
	public String editDate;
	public String beginDate;
	public String endDate;
	/**
	 * Boolean, so it can be null as well as true or false, like isShareRead.
	 */
	public Boolean isViewGuest;
	public Integer unitStatus;
	public Boolean isShareRead;
	public Integer viewCount;
	public Integer groupType;
	public Integer orderIndex;
	/**
	 * lastPostDate, replyId and lastPostName describe the latest post and are filled independently
	 * of the other fields.
	 */
	public String lastPostDate;
	public String replyId;
	public String lastPostName;

}
