/*
 * Carries an int status and a text description for adding an announcement; unlike the absence
 * results, status is numeric and reads 0 until set.
 */
package tw.com.talnomex.mlearn.model;

public class AddAnnouncementResult {
	public static final String STATUS = "Status";
	public static final String DESCRIPTION = "Description";
	
	public static final String ADD_ANNOUNCEMENT_RESULT = "AddAnnouncementResult";
	
	public int status;
	public String description;
}
