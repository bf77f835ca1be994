/*
 * Carries the text status and description for adding an absence person, with constants holding
 * their capitalized names and the class name.
 */
package tw.com.talnomex.mlearn.model;

public class AddAbsencePersonResult {
	public static final String STATUS = "Status";
	public static final String DESCRIPTION = "Description";
	
	public static final String ADD_ABSENCE_PERSON_RESULT = "AddAbsencePersonResult";
	
	public String status;
	public String description;
}
