/*
 * Carries the text status and description for adding a person to a roll book, with constants
 * holding their capitalized names and the class name.
 */
package tw.com.talnomex.mlearn.model;

public class AddPersonRollBookResult {
	public static final String STATUS = "Status";
	public static final String DESCRIPTION = "Description";
	
	public static final String ADD_PERSON_ROLL_BOOK_RESULT = "AddPersonRollBookResult";
	
	public String status;
	public String description;

}
