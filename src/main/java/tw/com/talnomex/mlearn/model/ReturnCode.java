/*
 * Holds an int status and a description, each with a matching key constant.
 */
package tw.com.talnomex.mlearn.model;

public class ReturnCode {
	public static final String RETURN_CODE = "ReturnCode";
	public static final String STATUS = "Status";
	public static final String DESCRIPTION = "Description";

	public int status;
	public String description;
}
