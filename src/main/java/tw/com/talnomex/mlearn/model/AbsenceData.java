/*
 * Holds one absence record's ids, activity name and date as public strings. Each field has a
 * constant whose value is the field name with its first letter capitalized, and ABSENCE_DATA holds
 * the class name.
 */
package tw.com.talnomex.mlearn.model;

public class AbsenceData {

	public static final String ABSENCE_DATA_ID = "AbsenceDataId";
	public static final String COURSE_ID = "CourseId";
	public static final String ACTIVITY_NAME = "ActivityName";
	public static final String TEACHER_ID = "TeacherId";
	public static final String ABSENCE_DATE = "AbsenceDate";
	
	public static final String ABSENCE_DATA = "AbsenceData";
	
	public String absenceDataId;
	public String courseId;
	public String activityName;
	public String teacherId;
	public String absenceDate;

}
