/*
 * Holds one homework submission (ids, submiter and submit time, all strings), each with a key
 * constant equal to the capitalized field name.
 */
package tw.com.talnomex.mlearn.model;

public class SubmitData {
	public static final String SUBMIT_DATA = "SubmitData";
	public static final String HWK_ID = "HwkId";
	public static final String HWK_SUBMIT_ID = "HwkSubmitId";
	public static final String SUBMITER = "Submiter";
	public static final String SUBMIT_TIME = "SubmitTime";

	public String hwkId;
	public String hwkSubmitId;
	public String submiter;
	public String submitTime;
}
