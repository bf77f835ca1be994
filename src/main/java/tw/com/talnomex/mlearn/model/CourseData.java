/*
 * Holds one course's identifiers, year, semester, the user's role in it, teacher name and meeting
 * times. Year and semester are kept as text, and forumEnable and oldCourse are Boolean, so each
 * can be null as well as true or false.
 */
package tw.com.talnomex.mlearn.model;

public class CourseData {

	public static final String COURSE_ID = "CourseId";
	public static final String COURSE_NO = "CourseNo";
	public static final String COURSE_NAME = "CourseName";
	public static final String CRS_YEAR = "CrsYear";
	public static final String CRS_SEMESTER = "CrsSemester";
	public static final String USER_ROLE = "UserRole";
	public static final String FORUM_ENABLE = "ForumEnable";
	public static final String PMT_CRS_NO = "PmtCrsNo";
	public static final String TEACHER_NAME = "TeacherName";
	public static final String OLD_COURSE = "OldCourse";
	/**
	 * Key for the time field; under its documented format, 2CD4EF splits into day 2 with periods C
	 * and D, then day 4 with periods E and F.
	 */
	public static final String TIME = "Time";
	public static final String COURSE_DATA = "CourseData";

	public String courseId;
	public String courseNo;
	public String courseName;
	public String crsYear;
	public String crsSemester;
	public String userRole;
	public Boolean forumEnable;
	public String pmtCrsNo;
	public String teacherName;
	public Boolean oldCourse;
	/**
	 * Meeting times: a day digit (1-7) followed by that day's period codes, e.g. "2CD4EF".
	 */
	public String time;
	
}
