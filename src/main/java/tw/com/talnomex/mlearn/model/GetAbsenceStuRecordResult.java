/*
 * Holds a student's absence record date, count and score, all three kept as text, so numeric use
 * needs a parse.
 */
package tw.com.talnomex.mlearn.model;

public class GetAbsenceStuRecordResult {
	
	public static final String RECORD_DATE = "RecordDate";
	public static final String RECORD_COUNT = "RecordCount";
	public static final String SCORE = "Score";
	public static final String GET_ABSENCE_STU_RECORD_RESULT = "GetAbsenceStuRecordResult";

	public String recordDate;
	public String recordCount;
	public String score;

}
