/*
 * Describes one attached file: its ids, category, creation time, stored and display names, MIME
 * type, description and size. The numeric fields are wrapper types, so null marks a value that was
 * never filled rather than zero.
 */
package tw.com.talnomex.mlearn.model;

public class AttachFileInfoData {

	public static final String ATTACH_MEDIA_ID = "AttachMediaId";
	public static final String MEDIA_CATEGORY = "MediaCategory";
	public static final String CREATE_TIME = "CreateTime";
	public static final String REALITY_FILE_NAME = "RealityFileName";
	public static final String MIME_TYPE = "MimeType";
	public static final String DESCRIPTION = "Description";
	public static final String DISPLAY_FILE_NAME = "DisplayFileName";
	public static final String IS_VIEW_GUEST = "IsViewGuest";
	public static final String SOURCE_ATTACH_ID = "SourceAttachId";
	public static final String CONTENT_MEDIA_ID = "ContentMediaId";
	public static final String FILE_SIZE = "FileSize";
	public static final String ATTACH_FILE_INFO_DATA = "AttachFileInfoData";

	public String attachMediaId;
	/**
	 * Boxed, so unboxing it into an int while it is null throws NullPointerException; the same
	 * holds for isViewGuest.
	 */
	public Integer mediaCategory;
	/**
	 * Kept as the text received; no date parsing happens here.
	 */
	public String createTime;
	public String realityFileName;
	public String mimeType;
	public String description;
	public String displayFileName;
	public Integer isViewGuest;
	public String sourceAttachId;
	public String contentMediaId;
	/**
	 * A Long, so file sizes beyond the int range still fit.
	 */
	public Long fileSize;

}
