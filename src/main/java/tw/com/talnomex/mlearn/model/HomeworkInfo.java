/*
 * Holds one homework record in public, nullable fields next to string key constants; each field
 * has a constant whose value is the field name with its first letter upper-cased (CAN_SUBMIT is
 * "CanSubmit" for canSubmit), while HOMEWORK_DATA has no matching field. There is no behavior, so
 * callers read and write the fields directly.
 */
package tw.com.talnomex.mlearn.model;

public class HomeworkInfo {
	public static final String HOMEWORK_DATA = "HomeworkData";
	public static final String COURSE_ID = "CourseId";
	public static final String HOMEWORK_ID = "HomeworkId";
	public static final String CONTENT = "Content";
	public static final String ATTACH_FILE = "AttachFile";
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String BEGIN_DATE = "BeginDate";
	public static final String END_DATE = "EndDate";
	public static final String NO_SUBMITCOUNT = "NoSubmitCount";
	public static final String SUBMIT_COUNT = "SubmitCount";
	public static final String IS_STU_EVALUATE = "IsStuEvaluate";
	public static final String TIMEOUT_PROCESS = "TimeoutProcess";
	public static final String RESUBMIT_PROCESS = "ReSubmitProcess";
	public static final String CAN_SUBMIT = "CanSubmit";
	public static final String SUBMIT_TYPE = "SubmitType";
	public static final String UNIT_NAME = "UnitName";
	public static final String LIST_TYPE = "ListType";
	public static final String HWK_SUBMIT_ID = "HwkSubmitId";

	/**
	 * Ids and dates are kept as plain strings, and nothing here checks their format.
	 */
	public String courseId;
	public String homeworkId;
	public String content;
	public String attachFile;
	public String displayName;
	public String beginDate;
	public String endDate;
	/**
	 * These are Integer and Boolean wrappers rather than primitives, so an absent count or flag
	 * stays null instead of reading as 0 or false.
	 */
	public Integer noSubmitCount;
	public Integer submitCount;
	public String isStuEvaluate;
	public String timeoutProcess;
	public String reSubmitProcess;
	public Boolean canSubmit;
	public String submitType;
	public String unitName;
	public Integer listType;
	public String hwkSubmitId;

}
