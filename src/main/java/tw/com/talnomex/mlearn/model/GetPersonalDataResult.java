/*
 * Holds a person's display name, account, contact details, department, role and self-introduction,
 * all as text. Its NICKNAME value is Nickname, which differs in case from AccountData.NICK_NAME,
 * so the two keys are different strings. It carries a department name and office room rather than
 * the ids found in AccountData.
 */
package tw.com.talnomex.mlearn.model;

public class GetPersonalDataResult {
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String ACCOUNT = "Account";
	public static final String MSN_ACCOUNT = "MSNAccount";
	public static final String NICKNAME = "Nickname";
	public static final String EMAIL = "EMail";
	public static final String MOBILE = "Mobile";
	public static final String DEPART_NAME = "DepartName";
	public static final String ROLE = "Role";
	public static final String PHONE = "Phone";
	public static final String BLOG_URL = "BlogUrl";
	public static final String SELF_INTRO = "SelfIntro";
	public static final String OFFICE_ROOM = "OfficeRoom";
	public static final String GET_PERSONAL_DATA_RESULT = "GetPersonalDataResult";

	public String displayName;
	public String account;
	public String mSNAccount;
	public String nickname;
	public String eMail;
	public String mobile;
	public String departName;
	public String role;
	public String phone;
	public String blogUrl;
	public String selfIntro;
	public String officeRoom;

}
