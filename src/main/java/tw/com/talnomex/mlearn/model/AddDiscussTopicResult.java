/*
 * Wraps one boolean outcome for adding a discussion topic, which reads false until set.
 */
package tw.com.talnomex.mlearn.model;

public class AddDiscussTopicResult {

	public static final String ADD_DISCUSS_TOPIC_RESULT = "AddDiscussTopicResult";

	public boolean result;
}
