/*
 * Has the same shape as ReturnCode: an int status and a description, each with its key constant.
 */
package tw.com.talnomex.mlearn.model;

public class SendMailResult {
	public static final String SEND_MAIL_RESULT = "SendMailResult";
	public static final String STATUS = "Status";
	public static final String DESCRIPTION = "Description";

	public int status;
	public String description;
}
