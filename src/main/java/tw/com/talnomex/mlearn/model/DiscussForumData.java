/*
 * Describes one node of a discussion forum tree with its own node id, a parent node id, a type, an
 * order index and topic and reply counters. Every numeric field is Integer, so any of them can be
 * null when absent.
 */
package tw.com.talnomex.mlearn.model;

public class DiscussForumData {
	
	public static final String FORUM_ID = "ForumId";
	public static final String REPLY_COUNT = "ReplyCount";
	public static final String POST_TYPE = "PostType";
	public static final String CAPTION = "Caption";
	public static final String PARENT_TREE_NODE_ID = "ParentTreeNodeId";
	public static final String TREE_NODE_ID = "TreeNodeId";
	public static final String TREE_NODE_TYPE = "TreeNodeType";
	public static final String REPLY_DEL_COUNT = "ReplyDelCount";
	public static final String ORDER_INDEX = "OrderIndex";
	/**
	 * replyCount, replyDelCount and replyAllCount are separate fields, and nothing in this class
	 * keeps them consistent with each other.
	 */
	public static final String REPLY_ALL_COUNT = "ReplyAllCount";
	public static final String TOPIC_COUNT = "TopicCount";
	
	public static final String DISCUSS_FORUM_DATA = "DiscussForumData";

	public String forumId;
	public Integer replyCount;
	public Integer postType;
	public String caption;
	public String parentTreeNodeId;
	public String treeNodeId;
	public Integer treeNodeType;
	public Integer replyDelCount;
	public Integer orderIndex;
	public Integer replyAllCount;
	public Integer topicCount;
	
}
