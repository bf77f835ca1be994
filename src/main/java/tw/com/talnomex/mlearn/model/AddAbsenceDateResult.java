/*
 * Carries the status and description returned for adding an absence date, both as text, with
 * constants holding their capitalized names.
 */
package tw.com.talnomex.mlearn.model;

public class AddAbsenceDateResult {

	public static final String STATUS = "Status";
	public static final String DESCRIPTION = "Description";
	
	public static final String ADD_ABSENCE_DATE_RESULT = "AddAbsenceDateResult";
	
	public String status;
	public String description;

}
