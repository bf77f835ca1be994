/*
 * Pairs an int status and a description with their key constants; Registry_Help_Message_Result has
 * no matching field.
 */
package tw.com.talnomex.mlearn.model;

public class RegistryHelpMessageResult {
	public static final String Registry_Help_Message_Result = "RegistryHelpMessageResult";
	public static final String STATUS = "Status";
	public static final String DESCRIPTION = "Description";

	public int status;
	public String description;
}
