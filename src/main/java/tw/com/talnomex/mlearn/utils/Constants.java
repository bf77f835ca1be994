/*
 * Gathers app-wide fixed values: boolean switches, two values named as timeouts, the service
 * operation URLs, upload hosts, a few key names and one identifier string. Every member is a
 * static final compile-time constant, so javac copies the value into each class that reads it.
 * After changing one, rebuild every user, not only this class. The operation URLs are written out
 * in full rather than built from HOST, so moving the service means editing each line.
 */
package tw.com.talnomex.mlearn.utils;

/**
 * It is abstract and has only static members, so it is not instantiated directly; read values as
 * Constants.NAME.
 */
public abstract class Constants {
	public static final int LAUNCH_TIME = 2000;
	public static final String PREFERENCE_NAME = "iNCTU";
	/**
	 * These are build-time switches: because they are constants, an if on one of them is resolved
	 * when compiling, not at run time.
	 */
	public static final boolean IS_NEED_WIFI = false;
	public static final boolean IS_NEED_ZIP = false;
	public static final boolean IS_RESIZE_PIC = true;
	public static final boolean IS_MULTI_PICK = true;
	/**
	 * Both timeout values are equal but separate, so each must be edited on its own.
	 */
	public static final int CONNECT_TIME_OUT = 180000;
	public static final int READ_TIME_OUT = 180000;
	/**
	 * This service address uses a numeric host and is separate from the host name that the
	 * per-operation URLs below use.
	 */
	public static final String HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";
	/**
	 * Each operation URL is a shared base followed by the operation name, so keep the base
	 * identical on every line when it moves.
	 */
	public static final String LOGIN_URL = "http://mservice.campus.example/Login";
	public static final String GET_PERSONAL_DATA_URL = "http://mservice.campus.example/GetPersonalData";

	public static final String FORGOT_PASSWORD_URL = "http://mservice.campus.example/ForgotPassword";
	public static final String REGISTRY_HELP_MESSAGE_URL = "http://mservice.campus.example/RegistryHelpMessage";
	public static final String GET_HELP_CLASS_LIST_URL = "http://mservice.campus.example/GetHelpClassList";
	/**
	 * The path ends in GetSystemNewsList2, so go by the value and not by the number in the
	 * constant's name.
	 */
	public static final String GET_SYSTEM_NEWS_3_URL = "http://mservice.campus.example/GetSystemNewsList2";
	public static final String GET_COURSE_LIST_URL = "http://mservice.campus.example/GetCourseList";
	public static final String SEND_MAIL_URL = "http://mservice.campus.example/SendMail";
	public static final String GET_ANNOUNCE_LIST_URL = "http://mservice.campus.example/GetAnnouncementList";
	public static final String GET_ANNOUNCE_DETAIL_URL = "http://mservice.campus.example/GetAnnouncementDetail";
	public static final String GET_ATTACH_FILES_URL = "http://mservice.campus.example/GetAttachFiles";
	public static final String GET_COURSE_USER_CONTACT_INFO_URL = "http://mservice.campus.example/GetCourseUserContactInfo";
	public static final String GET_STU_HOMEWORK_LIST_URL = "http://mservice.campus.example/GetStuHomeworkList";
	public static final String GET_STU_ANNOUNCEMENT_LIST_URL = "http://mservice.campus.example/GetStuAnnouncementList";
	public static final String GET_HOMEWORK_INFO_URL = "http://mservice.campus.example/GetHomeworkInfo";
	public static final String GET_MEMBER_LIST_URL = "http://mservice.campus.example/GetMemberList";
	public static final String GET_TEA_HOMEWORK_LIST_URL = "http://mservice.campus.example/GetTeaHomeworkList";
	public static final String GET_HWK_SUBMIT_LIST_URL = "http://mservice.campus.example/GetHwkSubmitList";
	public static final String GET_TOPIC_LIST_URL = "http://mservice.campus.example/GetTopicList";
	public static final String GET_TOPIC_INFO_URL = "http://mservice.campus.example/GetTopicInfo";
	/**
	 * This is a full URL too, even though it lacks the _URL suffix its neighbours carry.
	 */
	public static final String GET_REPLY_LIST = "http://mservice.campus.example/GetReplyList";
	public static final String GET_ATTACH_FILE_LIST_URL = "http://mservice.campus.example/GetAttachFileList";
	public static final String ADD_DISCUSS_TOPIC_URL = "http://mservice.campus.example/AddDiscussTopic";
	public static final String DELETE_DISCUSS_TOPIC_URL = "http://mservice.campus.example/DeleteDiscussTopic";
	public static final String ADD_DISCUSS_REPLY_URL = "http://mservice.campus.example/AddDiscussReply";
	public static final String DELETE_DISCUSS_REPLY_URL = "http://mservice.campus.example/DeleteDiscussReply";
	public static final String GET_ABSENCE_LIST_URL = "http://mservice.campus.example/GetAbsenceList";
	public static final String GET_ABSENCE_DATE_INFO_URL = "http://mservice.campus.example/GetAbsenceDateInfo";
	public static final String GET_ABSENCE_DESCR_URL = "http://mservice.campus.example/GetAbsenceDescr";
	public static final String GET_ABSENCE_STU_RECORD_URL = "http://mservice.campus.example/GetAbsenceStuRecord";
	public static final String GET_SCORE_DATA_URL = "http://mservice.campus.example/GetScoreData";
	public static final String ADD_ANNOUNCE_URL = "http://mservice.campus.example/AddAnnouncement";
	public static final String GET_MATERIAL_DOC_LIST_URL = "http://mservice.campus.example/GetMaterialDocList";
	public static final String GET_TOPIC_FORUM_LIST_URL = "http://mservice.campus.example/GetTopicForumList";
	public static final String GET_TOPIC_UNIT_LIST_URL = "http://mservice.campus.example/GetTopicUnitList";
	public static final String GET_FORUM_LIST_URL = "http://mservice.campus.example/GetForumList";
	public static final String GET_ABSENCE_STUDENT_LIST_URL = "http://mservice.campus.example/GetAbsenceStudentList";
	public static final String ADD_ABSENCE_PERSON_URL = "http://mservice.campus.example/AddAbsencePerson";
	public static final String ADD_ABSENCE_DATE_URL = "http://mservice.campus.example/AddAbsenceDate";
	public static final String ADD_PERSON_ROLL_BACK_URL = "http://mservice.campus.example/AddPersonRollBack";
	/**
	 * UPLOAD_HOST and THREE_PROBE_UPLOAD_HOST hold the same string, as do HOST and
	 * THREE_PROBE_HOST. They are separate constants, so editing one leaves its twin unchanged.
	 */
	public static final String UPLOAD_HOST = "http://203.0.113.10/Easy_E3P/mService/app.asmx";
	public static final String THREE_PROBE_UPLOAD_HOST = "http://203.0.113.10/Easy_E3P/mService/app.asmx";
	public static final String THREE_PROBE_HOST = "http://203.0.113.10/Easy_E3P/mService/Service.asmx";

	/**
	 * These key names are in lower camel case, unlike the capitalized keys in the model classes;
	 * META_TYPE's value is "mediaType", so search by value rather than by constant name.
	 */
	public static final String UPLOADER_ID = "uploaderId";
	public static final String REFERENCE_SOURCEID = "referenceSourceId";
	public static final String META_TYPE = "mediaType";
	public static final String COURSE_ID = "courseId";

	/**
	 * This is an opaque identifier; copy it exactly, since nothing here derives or checks it.
	 */
	public static final String ICT_HELP = "a4d20e46-6ebb-4128-b50b-2988c2cf04fc";

	/**
	 * This page lives under the same numeric host as HOST, not under the operation URLs' host
	 * name, so it moves with HOST.
	 */
	public static final String CALENDAR_URL = "http://203.0.113.10/Easy_E3P/LMS2/mLearnSchedule.aspx";

}
