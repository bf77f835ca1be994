/*
 * Holds one system news item in public fields, each with a key constant whose value is the
 * capitalized field name; SYSTEM_NEWS_DATA has no matching field.
 */
package tw.com.talnomex.mlearn.model;

public class SystemNewsData {
	public static final String SYSTEM_NEWS_DATA = "SystemNewsData";
	public static final String NEWS_ID = "NewsId";
	public static final String CONTENT = "Content";
	public static final String POSTER_NAME = "PosterName";
	public static final String POST_TIME = "PostTime";
	public static final String BEGIN_TIME = "BeginTime";
	public static final String END_TIME = "EndTime";
	public static final String IS_URL = "IsUrl";
	public static final String CAPTION = "Caption";

	public String newsId;
	public String content;
	public String posterName;
	public String postTime;
	public String beginTime;
	public String endTime;
	/**
	 * This is a Boolean wrapper, so an unset flag reads as null, not false.
	 */
	public Boolean isUrl;
	public String caption;
}
