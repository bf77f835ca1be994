/*
 * Holds one student's absence entry as five public string fields, each paired with a constant
 * holding its capitalized name, and ABSENCE_STU_DATA holds the class name.
 */
package tw.com.talnomex.mlearn.model;

/**
 * Plain field holder with no behaviour, so nothing checks or fills its values.
 */
public class AbsenceStuData {
	
	public static final String STUDENT_ID = "StudentId";
	public static final String ACCOUNT = "Account";
	public static final String NAME = "Name";
	public static final String ABSENCE_TYPE = "AbsenceType";
	public static final String REASON = "Reason";
	public static final String ABSENCE_STU_DATA = "AbsenceStuData";

	public String studentId;
	public String account;
	public String name;
	public String absenceType;
	public String reason;

}
