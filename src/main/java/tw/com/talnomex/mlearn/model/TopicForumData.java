/*
 * Holds a forum id and a caption with their key constants; TOPIC_FORUM_DATA has no matching field.
 */
package tw.com.talnomex.mlearn.model;

public class TopicForumData {
	public static final String TOPIC_FORUM_DATA = "TopicForumData";
	public static final String FORUM_ID = "ForumId";
	public static final String CAPTION = "Caption";
	
	public String forumId;
	public String caption;

}
