/*
 * Describes one homework assignment: its ids, title, content, attachment, submission rules, date
 * range and submission counts. Most enum, flag and date values are kept as text, while canSubmit
 * and the counts are wrapper types that may be null.
 */
package tw.com.talnomex.mlearn.model;

public class HomeworkData {

	public static final String HOMEWORK_ID = "HomeworkId";
	public static final String COURSE_ID = "CourseId";
	public static final String UNIT_NAME = "UnitName";
	public static final String CONTENT = "Content";
	public static final String ATTACH_FILE = "AttachFile";
	public static final String SUBMIT_TYPE = "SubmitType";
	public static final String BEGIN_DATE = "BeginDate";
	public static final String END_DATE = "EndDate";
	public static final String RESUBMIT_PROCESS = "ReSubmitProcess";
	public static final String TIMEOUT_PROCESS = "TimeoutProcess";
	public static final String IS_STU_EVALUATE = "IsStuEvaluate";
	public static final String HWK_SUBMIT_ID = "HwkSubmitId";
	public static final String CAN_SUBMIT = "CanSubmit";
	public static final String SUBMIT_COUNT = "SubmitCount";
	/**
	 * The value is NoSubmitCount, matching the noSubmitCount field even though the constant name
	 * lacks an underscore between SUBMIT and COUNT.
	 */
	public static final String NO_SUBMITCOUNT = "NoSubmitCount";
	public static final String LIST_TYPE = "ListType";
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String HOMEWORK_DATA = "HomeworkData";

	public String homeworkId;
	public String courseId;
	public String unitName; // 標題名稱 String
	public String content; // 內容 String
	public String attachFile; // 附件 String
	/**
	 * Kept as text, so any enum value must be matched as a string; the same holds for
	 * reSubmitProcess, timeoutProcess and isStuEvaluate.
	 */
	public String submitType;// 繳交形式 EnumSubmitType
	public String beginDate;// 開始日期 DateTime
	public String endDate;// 結束日期 DateTime?
	public String reSubmitProcess;// 重繳作業 TrueOrFalse
	public String timeoutProcess;// 逾時處理 EnumHwkTimeout
	public String isStuEvaluate;// 經由同儕互評 TrueOrFalse
	public String hwkSubmitId;// 上傳作業 Guid?
	/**
	 * Boolean, so it can be null as well as true or false.
	 */
	public Boolean canSubmit;
	public Integer submitCount;// 已繳數量 Int32
	public Integer noSubmitCount;//未繳數量 Int32
	/**
	 * Integer, so it can be null; a null listType matches neither 0 nor 1.
	 */
	public Integer listType;// 未繳=0/已繳=1 Int32
	public String displayName;

}
