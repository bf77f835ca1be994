/*
 * Holds an account's profile, contact, school and mail-server settings as public fields with no
 * behaviour. Each field has a constant whose value is the field's name with its first letter
 * capitalized, with CLASS_NAME as the exception, and ACCOUNT_DATA holds the class name. The int
 * and boolean fields are primitives, so a value that was never set reads 0 or false and cannot be
 * told apart from a real zero or false.
 */
package tw.com.talnomex.mlearn.model;

public class AccountData {
	public static final String ACCOUNT_ID = "AccountId";
	public static final String ACCOUNT = "Account";
	public static final String NAME = "Name";
	public static final String PASSWORD = "Password";
	public static final String ACCOUNT_STATUS = "AccountStatus";
	public static final String NICK_NAME = "NickName";
	public static final String EMAIL = "EMail";
	public static final String TEL = "Tel";
	public static final String ROLE_NAME = "RoleName";
	public static final String USER_ROLE = "UserRole";
	public static final String MOBILE = "Mobile";
	public static final String CHECK_EMAIL = "CheckEMail";
	public static final String MSN_ACCOUNT = "MSNAccount";
	public static final String PERSONAL_ID = "PersonalId"; // 身分証字號
	public static final String URL = "Url"; // 個人網站
	public static final String ADDRESS = "Address"; // 地址
	public static final String ZIP_CODE = "ZipCode"; // 郵遞區號
	public static final String DEGREE = "Degree"; // EnumAccountDegree 學歷
	public static final String SEX = "Sex"; // EnumAccountSex 性別
	public static final String STUDENT_ROLE = "StudentRole"; // 學生角色 TrueOrFalse 學生/老師
	public static final String SPEC_ACCOUNT = "SpecAccount";
	public static final String DEPART_ID = "DepartId";
	public static final String STUDENT_YEAR = "StudentYear";
	/**
	 * The value is Class while the matching field is class_name, because class is a reserved word
	 * in Java and cannot name a field.
	 */
	public static final String CLASS_NAME = "Class";
	public static final String TAKEN_SEMESTER = "TakenSemester";
	public static final String OFFICE_TITLE = "OfficeTitle";
	public static final String OFFICE_LAB = "OfficeLab";
	public static final String CMS_SRV_ID = "CmsSrvId";
	public static final String INTRODUCE = "Introduce";
	public static final String SMTP_ACCOUNT = "SmtpAccount";
	public static final String SMTP_PASSWORD = "SmtpPassword";
	public static final String SMTP_SERVER = "SmtpServer";
	public static final String SMTP_PORT = "SmtpPort";
	public static final String SMTP_NEED_LOGIN = "SmtpNeedLogin";
	public static final String PHOTO_OPEN_STATUS = "PhotoOpenStatus"; // EnumPhotoOpenStatus 公開/隱藏/依SNS
	public static final String IS_INTHIS_SCHOOL = "IsInThisSchool"; // 是否本校帳號 TrueOrFalse
	public static final String LOGIN_TICKET = "LoginTicket";
	public static final String IS_GRADUATION = "IsGraduation"; // 是否已畢業 TrueOrFalse
	public static final String ACCOUNT_DATA = "AccountData";

	/**
	 * Field names lower only the first letter of their key, so EMail becomes eMail and MSNAccount
	 * becomes mSNAccount.
	 */
	public String accountId;
	public String account;
	public String name;
	public String nickName;
	/**
	 * A primitive int, so an absent status reads 0.
	 */
	public int accountStatus;
	public String password;
	public String eMail;
	public String checkEMail;
	public String mobile;
	public String tel;
	public String address;
	public String zipCode;
	public String url;
	public String mSNAccount;
	public int sex;
	public int degree;
	public String roleName;
	public String personalId;
	public String departId; // 系所
	public String class_name; // 學生班級資訊
	public int takenSemester;
	public String officeTitle; // 老師職稱
	public boolean officeLab; // 老師研究室資料
	public String cmsSrvId;
	public String introduce;
	public String smtpAccount;
	public String smtpPassword;
	public String smtpServer;
	/**
	 * A primitive int, so a port that was never set reads 0, not null.
	 */
	public int smtpPort;
	public boolean smtpNeedLogin;
	public boolean isInThisSchool;
	public String loginTicket;
	/**
	 * Held as text, not as a boolean, even though its constant's comment marks it TrueOrFalse, so
	 * it must be read as a string.
	 */
	public String isGraduation;
	public String specAccount;
	/**
	 * Also held as text, although the STUDENT_ROLE comment describes a true or false
	 * student-or-teacher flag.
	 */
	public String studentRole;
	public String userRole;
	public int studentYear;
	public boolean photoOpenStatus;
}
