/*
 * Holds one bulletin's id, caption, course, type and notification flags, validity dates and body.
 * The four numeric fields are Integer, so each may be null when not set, and the dates stay as
 * text.
 */
package tw.com.talnomex.mlearn.model;

public class BulletinData {
	
	public static final String BULLETIN_ID  = "BulletinId";
	public static final String CAPTION = "Caption";
	public static final String COURSE_ID = "CourseId";
	public static final String BUL_TYPE = "BulType";
	public static final String NEED_VOTE = "NeedVote";
	public static final String NOTIFY_TYPE = "NotifyType";
	public static final String EXPIRED_STATUS = "ExpiredStatus";
	public static final String BEGIN_DATE = "BeginDate";
	public static final String END_DATE = "EndDate";
	public static final String CONTENT = "Content";
	
	public static final String BULLETIN_DATA = "BulletinData";
	
	public String bulletinId;
	public String caption;
	public String courseId;
	/**
	 * Unboxing any of these Integer fields into an int while it is null throws
	 * NullPointerException.
	 */
	public Integer bulType;
	public Integer needVote;
	public Integer notifyType;
	public Integer expiredStatus;
	/**
	 * Both dates are kept as the text received, with no parsing or ordering check between begin
	 * and end.
	 */
	public String beginDate;
	public String endDate;
	public String content;
}
