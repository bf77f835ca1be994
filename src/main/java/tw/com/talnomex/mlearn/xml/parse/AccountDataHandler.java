package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AccountData;

/**
 * SAX handler that builds one AccountData from the account XML. Each is* flag is true between its
 * element's start and end tags, and characters() uses the flags to decide which field receives the
 * text.
 */
public class AccountDataHandler extends DefaultHandler {
	public static final boolean D = false;// DEBUG
	public static final String TAG = "AccountDataHandler";

	/**
	 * Replaced by a new object at every startDocument, and null until the first parse begins.
	 */
	private AccountData mAccountData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	private boolean isAccountData;// AccountData
	private boolean isLoginTicket;// LoginTicket
	private boolean isAccountId;// AccountId
	private boolean isDepartId;// DepartId
	private boolean isAccountStatus;// AccountStatus
	private boolean isAccount;// Account
	private boolean isSex;// Sex
	private boolean isName;// Name
	private boolean isEMail;// EMail
	private boolean isPersonalId;// PersonalId
	private boolean isOfficeTitle;// OfficeTitle
	private boolean isClassName;// Class
	private boolean isTel;// Tel
	private boolean isMSNAccount;// MSNAccount
	private boolean isMobile;// Mobile
	private boolean isZipCode;// ZipCode
	private boolean isAddress;// Address
	private boolean isUrl;// Url
	private boolean isPassword;// Password
	private boolean isCmsSrvId;// CmsSrvId
	private boolean isIsGraduation;// IsGraduation
	private boolean isStudentRole;// StudentRole
	private boolean isDegree;// Degree
	private boolean isTakenSemester;// TakenSemester
	private boolean isStudentYear;// StudentYear
	private boolean isIsInThisSchool;// IsInThisSchool
	private boolean isSmtpServer;// SmtpServer
	private boolean isSmtpPort;// SmtpPort
	private boolean isSmtpNeedLogin;// SmtpNeedLogin
	private boolean isSmtpAccount;// SmtpAccount
	private boolean isSmtpPassword;// SmtpPassword
	private boolean isSpecAccount;// SpecAccount
	private boolean isCheckEMail;// CheckEMail
	private boolean isOfficeLab;// OfficeLab
	private boolean isNickName;// NickName
	private boolean isIntroduce;// Introduce
	private boolean isPhotoOpenStatus;// PhotoOpenStatus
	private boolean isUserRole;// UserRole
	private boolean isRoleName;// RoleName
	public float startTime;

	/**
	 * Returns the object filled by the most recent parse, or null if no parse has started. Later
	 * parses with this handler do not change an object already returned.
	 */
	public AccountData getAccountData() {
		return mAccountData;
	}

	/**
	 * A fresh AccountData per document keeps values from an earlier parse with the same handler
	 * out of the new result.
	 */
	@Override
	public void startDocument() throws SAXException {
		mAccountData = new AccountData();
	}

	/**
	 * Matching uses localName only and is case-sensitive, so "email" or "EMAIL" is ignored. qName
	 * and attributes are never read. Unknown elements set no flag, so their text is dropped.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mText = "";
		if (localName.equals("AccountData")) {// AccountData
			isAccountData = true;
		} else if (localName.equals("LoginTicket")) {// LoginTicket
			isLoginTicket = true;
		} else if (localName.equals("AccountId")) {// AccountId
			isAccountId = true;
		} else if (localName.equals("DepartId")) {// DepartId
			isDepartId = true;
		} else if (localName.equals("AccountStatus")) {// AccountStatus
			isAccountStatus = true;
		} else if (localName.equals("Account")) {// Account
			isAccount = true;
		} else if (localName.equals("Sex")) {// Sex
			isSex = true;
		} else if (localName.equals("Name")) {// Name
			isName = true;
		} else if (localName.equals("EMail")) {// EMail
			isEMail = true;
		} else if (localName.equals("PersonalId")) {// PersonalId
			isPersonalId = true;
		} else if (localName.equals("OfficeTitle")) {// OfficeTitle
			isOfficeTitle = true;
		} else if (localName.equals("Class")) {// Class
			isClassName = true;
		} else if (localName.equals("Tel")) {// Tel
			isTel = true;
		} else if (localName.equals("MSNAccount")) {// MSNAccount
			isMSNAccount = true;
		} else if (localName.equals("Mobile")) {// Mobile
			isMobile = true;
		} else if (localName.equals("ZipCode")) {// ZipCode
			isZipCode = true;
		} else if (localName.equals("Address")) {// Address
			isAddress = true;
		} else if (localName.equals("Url")) {// Url
			isUrl = true;
		} else if (localName.equals("Password")) {// Password
			isPassword = true;
		} else if (localName.equals("CmsSrvId")) {// CmsSrvId
			isCmsSrvId = true;
		} else if (localName.equals("IsGraduation")) {// IsGraduation
			isIsGraduation = true;
		} else if (localName.equals("StudentRole")) {// StudentRole
			isStudentRole = true;
		} else if (localName.equals("Degree")) {// Degree
			isDegree = true;
		} else if (localName.equals("TakenSemester")) {// TakenSemester
			isTakenSemester = true;
		} else if (localName.equals("StudentYear")) {// StudentYear
			isStudentYear = true;
		} else if (localName.equals("IsInThisSchool")) {// IsInThisSchool
			isIsInThisSchool = true;
		} else if (localName.equals("SmtpServer")) {// SmtpServer
			isSmtpServer = true;
		} else if (localName.equals("SmtpPort")) {// SmtpPort
			isSmtpPort = true;
		} else if (localName.equals("SmtpNeedLogin")) {// SmtpNeedLogin
			isSmtpNeedLogin = true;
		} else if (localName.equals("SmtpAccount")) {// SmtpAccount
			isSmtpAccount = true;
		} else if (localName.equals("SmtpPassword")) {// SmtpPassword
			isSmtpPassword = true;
		} else if (localName.equals("SpecAccount")) {// SpecAccount
			isSpecAccount = true;
		} else if (localName.equals("CheckEMail")) {// CheckEMail
			isCheckEMail = true;
		} else if (localName.equals("OfficeLab")) {// OfficeLab
			isOfficeLab = true;
		} else if (localName.equals("NickName")) {// NickName
			isNickName = true;
		} else if (localName.equals("Introduce")) {// Introduce
			isIntroduce = true;
		} else if (localName.equals("PhotoOpenStatus")) {// PhotoOpenStatus
			isPhotoOpenStatus = true;
		} else if (localName.equals("UserRole")) {// UserRole
			isUserRole = true;
		} else if (localName.equals("RoleName")) {// RoleName
			isRoleName = true;
		}
	}

	/**
	 * Only the flag of the closing element is cleared. With nested elements the outer flag stays
	 * set while the inner one is open.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("AccountData")) {// AccountData
			isAccountData = false;
		} else if (localName.equals("LoginTicket")) {// LoginTicket
			isLoginTicket = false;
		} else if (localName.equals("AccountId")) {// AccountId
			isAccountId = false;
		} else if (localName.equals("DepartId")) {// DepartId
			isDepartId = false;
		} else if (localName.equals("AccountStatus")) {// AccountStatus
			isAccountStatus = false;
		} else if (localName.equals("Account")) {// Account
			isAccount = false;
		} else if (localName.equals("Sex")) {// Sex
			isSex = false;
		} else if (localName.equals("Name")) {// Name
			isName = false;
		} else if (localName.equals("EMail")) {// EMail
			isEMail = false;
		} else if (localName.equals("PersonalId")) {// PersonalId
			isPersonalId = false;
		} else if (localName.equals("OfficeTitle")) {// OfficeTitle
			isOfficeTitle = false;
		} else if (localName.equals("Class")) {// Class
			isClassName = false;
		} else if (localName.equals("Tel")) {// Tel
			isTel = false;
		} else if (localName.equals("MSNAccount")) {// MSNAccount
			isMSNAccount = false;
		} else if (localName.equals("Mobile")) {// Mobile
			isMobile = false;
		} else if (localName.equals("ZipCode")) {// ZipCode
			isZipCode = false;
		} else if (localName.equals("Address")) {// Address
			isAddress = false;
		} else if (localName.equals("Url")) {// Url
			isUrl = false;
		} else if (localName.equals("Password")) {// Password
			isPassword = false;
		} else if (localName.equals("CmsSrvId")) {// CmsSrvId
			isCmsSrvId = false;
		} else if (localName.equals("IsGraduation")) {// IsGraduation
			isIsGraduation = false;
		} else if (localName.equals("StudentRole")) {// StudentRole
			isStudentRole = false;
		} else if (localName.equals("Degree")) {// Degree
			isDegree = false;
		} else if (localName.equals("TakenSemester")) {// TakenSemester
			isTakenSemester = false;
		} else if (localName.equals("StudentYear")) {// StudentYear
			isStudentYear = false;
		} else if (localName.equals("IsInThisSchool")) {// IsInThisSchool
			isIsInThisSchool = false;
		} else if (localName.equals("SmtpServer")) {// SmtpServer
			isSmtpServer = false;
		} else if (localName.equals("SmtpPort")) {// SmtpPort
			isSmtpPort = false;
		} else if (localName.equals("SmtpNeedLogin")) {// SmtpNeedLogin
			isSmtpNeedLogin = false;
		} else if (localName.equals("SmtpAccount")) {// SmtpAccount
			isSmtpAccount = false;
		} else if (localName.equals("SmtpPassword")) {// SmtpPassword
			isSmtpPassword = false;
		} else if (localName.equals("SpecAccount")) {// SpecAccount
			isSpecAccount = false;
		} else if (localName.equals("CheckEMail")) {// CheckEMail
			isCheckEMail = false;
		} else if (localName.equals("OfficeLab")) {// OfficeLab
			isOfficeLab = false;
		} else if (localName.equals("NickName")) {// NickName
			isNickName = false;
		} else if (localName.equals("Introduce")) {// Introduce
			isIntroduce = false;
		} else if (localName.equals("PhotoOpenStatus")) {// PhotoOpenStatus
			isPhotoOpenStatus = false;
		} else if (localName.equals("UserRole")) {// UserRole
			isUserRole = false;
		} else if (localName.equals("RoleName")) {// RoleName
			isRoleName = false;
		}
	}

	/**
	 * SAX may split one element's text across several calls, anywhere, so string fields are built
	 * up chunk by chunk. mText keeps the text so far whole and it is trimmed as a whole: chars is
	 * what this call adds to the trimmed text, so the appended pieces give the element's text
	 * trimmed once. Numbers and flags read the whole text in mText.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());
		// If nesting leaves several flags set, only the first matching branch in this chain
		// receives the text. Reordering the branches changes which field gets it.
		if (isLoginTicket) {// LoginTicket
			// The null check separates the first chunk from later ones. A repeated element, or
			// text split into pieces, is appended to the existing value with no separator: "ab"
			// then "cd" gives "abcd".
			if (this.mAccountData.loginTicket == null) {
				this.mAccountData.loginTicket = chars;
			} else {
				this.mAccountData.loginTicket += chars;
			}
		} else if (isAccountId) {// AccountId
			if (this.mAccountData.accountId == null) {
				this.mAccountData.accountId = chars;
			} else {
				this.mAccountData.accountId += chars;
			}
		} else if (isDepartId) {// DepartId
			if (this.mAccountData.departId == null) {
				this.mAccountData.departId = chars;
			} else {
				this.mAccountData.departId += chars;
			}
		} else if (isAccountStatus) {// AccountStatus
			// Integer.parseInt throws NumberFormatException on empty, whitespace-only or
			// non-numeric text, and the exception ends the whole parse. Each call parses the
			// element's text so far and overwrites the field, so a number split as "1" and "2"
			// stores 12, and a repeated element keeps its last value. Example: " 3 " trims to "3"
			// and stores 3.
			this.mAccountData.accountStatus = Integer.parseInt(mText.trim());
		} else if (isAccount) {// Account
			if (this.mAccountData.account == null) {
				this.mAccountData.account = chars;
			} else {
				this.mAccountData.account += chars;
			}
		} else if (isSex) {// Sex
			// Same rule as accountStatus: the text must be a plain integer after trimming, or the
			// parse stops with NumberFormatException.
			this.mAccountData.sex = Integer.parseInt(mText.trim());
		} else if (isName) {// Name
			if (this.mAccountData.name == null) {
				this.mAccountData.name = chars;
			} else {
				this.mAccountData.name += chars;
			}
		} else if (isEMail) {// EMail
			if (this.mAccountData.eMail == null) {
				this.mAccountData.eMail = chars;
			} else {
				this.mAccountData.eMail += chars;
			}
		} else if (isPersonalId) {// PersonalId
			if (this.mAccountData.personalId == null) {
				this.mAccountData.personalId = chars;
			} else {
				this.mAccountData.personalId += chars;
			}
		} else if (isOfficeTitle) {// OfficeTitle
			if (this.mAccountData.officeTitle == null) {
				this.mAccountData.officeTitle = chars;
			} else {
				this.mAccountData.officeTitle += chars;
			}
		} else if (isClassName) {// ClassName
			// Stores the text of the "Class" element, which startElement maps to isClassName.
			if (this.mAccountData.class_name == null) {
				this.mAccountData.class_name = chars;
			} else {
				this.mAccountData.class_name += chars;
			}
		} else if (isTel) {// Tel
			if (this.mAccountData.tel == null) {
				this.mAccountData.tel = chars;
			} else {
				this.mAccountData.tel += chars;
			}
		} else if (isMSNAccount) {// MSNAccount
			if (this.mAccountData.mSNAccount == null) {
				this.mAccountData.mSNAccount = chars;
			} else {
				this.mAccountData.mSNAccount += chars;
			}
		} else if (isMobile) {// Mobile
			if (this.mAccountData.mobile == null) {
				this.mAccountData.mobile = chars;
			} else {
				this.mAccountData.mobile += chars;
			}
		} else if (isZipCode) {// ZipCode
			if (this.mAccountData.zipCode == null) {
				this.mAccountData.zipCode = chars;
			} else {
				this.mAccountData.zipCode += chars;
			}
		} else if (isAddress) {// Address
			if (this.mAccountData.address == null) {
				this.mAccountData.address = chars;
			} else {
				this.mAccountData.address += chars;
			}
		} else if (isUrl) {// Url
			if (this.mAccountData.url == null) {
				this.mAccountData.url = chars;
			} else {
				this.mAccountData.url += chars;
			}
		} else if (isPassword) {// Password
			if (this.mAccountData.password == null) {
				this.mAccountData.password = chars;
			} else {
				this.mAccountData.password += chars;
			}
		} else if (isCmsSrvId) {// CmsSrvId
			if (this.mAccountData.cmsSrvId == null) {
				this.mAccountData.cmsSrvId = chars;
			} else {
				this.mAccountData.cmsSrvId += chars;
			}
		} else if (isIsGraduation) {// IsGraduation
			if (this.mAccountData.isGraduation == null) {
				this.mAccountData.isGraduation = chars;
			} else {
				this.mAccountData.isGraduation += chars;
			}
		} else if (isStudentRole) {// StudentRole
			if (this.mAccountData.studentRole == null) {
				this.mAccountData.studentRole = chars;
			} else {
				this.mAccountData.studentRole += chars;
			}
		} else if (isDegree) {// Degree
			// Degree, TakenSemester and StudentYear all follow the accountStatus rule: integer
			// text only, last value wins.
			this.mAccountData.degree = Integer.parseInt(mText.trim());
		} else if (isTakenSemester) {// TakenSemester
			this.mAccountData.takenSemester = Integer.parseInt(mText.trim());
		} else if (isStudentYear) {// StudentYear
			this.mAccountData.studentYear = Integer.parseInt(mText.trim());
		} else if (isIsInThisSchool) {// IsInThisSchool
			// Only the exact lowercase text "true" gives true. "True", "1" or empty text all give
			// false, and the element's whole text decides.
			if ("true".equals(mText.trim())) {
				this.mAccountData.isInThisSchool = true;
			} else {
				this.mAccountData.isInThisSchool = false;
			}
		} else if (isSmtpServer) {// SmtpServer
			if (this.mAccountData.smtpServer == null) {
				this.mAccountData.smtpServer = chars;
			} else {
				this.mAccountData.smtpServer += chars;
			}
		} else if (isSmtpPort) {// SmtpPort
			// Integer.parseInt accepts a leading sign, so "-1" is stored as -1 and no range check
			// is made. Text that is not an integer stops the parse with NumberFormatException.
			this.mAccountData.smtpPort = Integer.parseInt(mText.trim());
		} else if (isSmtpNeedLogin) {// SmtpNeedLogin
			// Same rule as isInThisSchool: case-sensitive "true", and anything else is false.
			if ("true".equals(mText.trim())) {
				this.mAccountData.smtpNeedLogin = true;
			} else {
				this.mAccountData.smtpNeedLogin = false;
			}
		} else if (isSmtpAccount) {// SmtpAccount
			if (this.mAccountData.smtpAccount == null) {
				this.mAccountData.smtpAccount = chars;
			} else {
				this.mAccountData.smtpAccount += chars;
			}
		} else if (isSmtpPassword) {// SmtpPassword
			if (this.mAccountData.smtpPassword == null) {
				this.mAccountData.smtpPassword = chars;
			} else {
				this.mAccountData.smtpPassword += chars;
			}
		} else if (isSpecAccount) {// SpecAccount
			if (this.mAccountData.specAccount == null) {
				this.mAccountData.specAccount = chars;
			} else {
				this.mAccountData.specAccount += chars;
			}
		} else if (isCheckEMail) {// CheckEMail
			if (this.mAccountData.checkEMail == null) {
				this.mAccountData.checkEMail = chars;
			} else {
				this.mAccountData.checkEMail += chars;
			}
		} else if (isOfficeLab) {// OfficeLab
			if ("true".equals(mText.trim())) {
				this.mAccountData.officeLab = true;
			} else {
				this.mAccountData.officeLab = false;
			}
		} else if (isNickName) {// NickName
			if (this.mAccountData.nickName == null) {
				this.mAccountData.nickName = chars;
			} else {
				this.mAccountData.nickName += chars;
			}
		} else if (isIntroduce) {// Introduce
			if (this.mAccountData.introduce == null) {
				this.mAccountData.introduce = chars;
			} else {
				this.mAccountData.introduce += chars;
			}
		} else if (isPhotoOpenStatus) {// PhotoOpenStatus
			if ("true".equals(mText.trim())) {
				this.mAccountData.photoOpenStatus = true;
			} else {
				this.mAccountData.photoOpenStatus = false;
			}
		} else if (isUserRole) {// UserRole
			if (this.mAccountData.userRole == null) {
				this.mAccountData.userRole = chars;
			} else {
				this.mAccountData.userRole += chars;
			}
		} else if (isRoleName) {// RoleName
			if (this.mAccountData.roleName == null) {
				this.mAccountData.roleName = chars;
			} else {
				this.mAccountData.roleName += chars;
			}
		}
	}
}
