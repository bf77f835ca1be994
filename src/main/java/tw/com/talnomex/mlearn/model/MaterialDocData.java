/*
 * Holds one course-material document record in public fields. Each field has a key constant whose
 * value is the field name with an upper-cased first letter, and MATERIAL_DOC_DATA has no matching
 * field; the class has no behavior.
 */
package tw.com.talnomex.mlearn.model;

public class MaterialDocData {
	public static final String MATERIAL_DOC_DATA = "MaterialDocData";
	public static final String DOCUMENT_ID = "DocumentId";
	public static final String COURSE_NAME = "CourseName";
	public static final String COURSE_BEGIN_DATE = "CourseBeginDate";
	public static final String COURSE_END_DATE = "CourseEndDate";
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String BEGIN_DATE = "BeginDate";
	public static final String END_DATE = "EndDate";
	public static final String TREE_NODE_ID = "TreeNodeId";
	public static final String DOC_ORDER = "DocOrder";
	public static final String UNIT_NAME = "UnitName";
	public static final String PARENT_TREE_NODE_ID = "ParentTreeNodeId";
	public static final String UNIT_ORDER = "UnitOrder";
	public static final String UNIT_STATUS = "UnitStatus";
	public static final String LIBARY_DOCUMENT_ID = "LibaryDocumentId";
	public static final String IS_VIEW_GUEST = "IsViewGuest";
	public static final String SUMMARY = "Summary";
	public static final String OPEN_STATE = "OpenState";
	/**
	 * Unlike the other keys, this value keeps the lower-case first letter, so it equals the field
	 * name exactly.
	 */
	public static final String M_SERVICE_BASE_URL = "mServiceBaseUrl";
	
	public String documentId;
	public String courseName;
	public String courseBeginDate;
	public String courseEndDate;
	public String displayName;
	public String beginDate;
	public String endDate;
	public String treeNodeId;
	/**
	 * Order, status and state numbers are Integer wrappers, so a missing value is null rather than
	 * 0.
	 */
	public Integer docOrder;
	public String unitName;
	public String parentTreeNodeId;
	public Integer unitOrder;
	public Integer unitStatus;
	public String libaryDocumentId;
	public Boolean isViewGuest;
	public String summary;
	public Integer openState;
	public String mServiceBaseUrl;
}
