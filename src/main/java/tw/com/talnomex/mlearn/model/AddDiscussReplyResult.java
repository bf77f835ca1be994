/*
 * Wraps one boolean outcome for adding a discussion reply, which reads false until set.
 */
package tw.com.talnomex.mlearn.model;

public class AddDiscussReplyResult {

	public static final String ADD_DISCUSS_REPLY_RESULT = "AddDiscussReplyResult";

	public boolean result;
}
