/*
 * Returns one absence record's course, teacher, activity name, id and date, all as text. It uses
 * the same five keys and field types as AbsenceData, in a different order.
 */
package tw.com.talnomex.mlearn.model;

public class GetAbsenceDateInfoResult {
	public static final String COURSE_ID = "CourseId";
	public static final String TEACHER_ID = "TeacherId";
	public static final String ACTIVITY_NAME = "ActivityName";
	public static final String ABSENCE_DATA_ID = "AbsenceDataId";
	public static final String ABSENCE_DATE = "AbsenceDate";

	public static final String GET_ABSENCE_DATE_INFO_RESULT = "GetAbsenceDateInfoResult";

	public String courseId; // 課程代碼 Guid
	public String teacherId; // 教師代碼 Guid
	public String activityName; // 缺課名稱 String
	public String absenceDataId; // 缺課代碼 Guid
	public String absenceDate; // 缺課日期 String
	
}
