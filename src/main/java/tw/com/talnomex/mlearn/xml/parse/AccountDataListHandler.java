/*
 * Turns an XML stream of account records into a list of AccountData objects through SAX callbacks.
 * startDocument creates the list, and each AccountData start tag creates a new record. Each field
 * start tag raises one flag, characters writes the text of the flagged field into the current
 * record, and the matching end tag lowers the flag. The AccountData end tag appends the record to
 * the list. State is carried between callbacks in mText, the flags and the current record, so the
 * callbacks must arrive in document order, and getAccountDataList is read once the parse has
 * finished.
 */
package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AccountData;

/**
 * Holds parse state across callbacks in its fields, so one instance serves one parse at a time.
 */
public class AccountDataListHandler extends DefaultHandler {
	public float startTime = 0;	
	public static final boolean D = false;
	public static final String TAG = "AccountDataListHandler";
	
	/**
	 * Records collected so far; replaced by a new list on every startDocument, and null before the
	 * first parse starts.
	 */
	private ArrayList<AccountData> mAccountData_List;
	/**
	 * Record currently being filled; characters writes into it whenever a field flag is up, so
	 * field elements are expected inside an AccountData element.
	 */
	private AccountData mAccountData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	/**
	 * One flag per element name; startElement sets it and endElement clears it, and the element
	 * Class sets isClassName. isAccountData is set and cleared but characters does not consult it,
	 * so text lying directly inside AccountData, such as whitespace between its children, matches
	 * no branch and is dropped.
	 */
	private boolean isAccountData,isCheckEMail,isOfficeLab,isNickName,isIntroduce,isPhotoOpenStatus,isUserRole,isRoleName,isIsInThisSchool,
					isSmtpServer,isSmtpPort,isSmtpNeedLogin,isSmtpAccount,isSmtpPassword,isSpecAccount,
					isLoginTicket,isAccountId,isDepartId,isAccountStatus,
					isAccount,isSex,isName,isEMail,isPersonalId,isOfficeTitle,isClassName,isTel,isMSNAccount,
					isMobile,isZipCode,isAddress,isUrl,isPassword,isCmsSrvId,isIsGraduation,
					isStudentRole,isDegree,isTakenSemester,isStudentYear;
	
	/**
	 * Returns the list the handler filled, with records in the order their AccountData end tags
	 * appeared.
	 */
	public ArrayList<AccountData> getAccountDataList(){
		return mAccountData_List;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A fresh list for each document keeps records from an earlier parse with the same handler
		// out of the result.
		mAccountData_List = new ArrayList<AccountData>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Clearing the text on every start tag makes mText hold only the text of the element just
		// opened, which characters relies on for trimming and number parsing.
		mText = "";
		// Names are compared exactly, so Account and AccountData are separate branches, and an
		// unknown element sets no flag but still clears mText.
		if(localName.equals("AccountData")){
			isAccountData = true;
			// A new object per record keeps each list entry separate; fields the XML leaves out
			// keep whatever value AccountData starts with.
			mAccountData = new AccountData();
		}else if(localName.equals("LoginTicket")){
			isLoginTicket = true;
		}else if(localName.equals("AccountId")){
			isAccountId = true;
		}else if(localName.equals("DepartId")){
			isDepartId = true;
		}else if(localName.equals("AccountStatus")){
			isAccountStatus = true;	
		}else if(localName.equals("Account")){
			isAccount = true;
		}else if(localName.equals("Sex")){
			isSex = true;
		}else if(localName.equals("Name")){
			isName = true;
		}else if(localName.equals("EMail")){
			isEMail = true;
		}else if(localName.equals("PersonalId")){
			isPersonalId = true;
		}else if(localName.equals("OfficeTitle")){
			isOfficeTitle = true;
		}else if(localName.equals("Class")){
			isClassName = true;
		}else if(localName.equals("Tel")){
			isTel = true;
		}else if(localName.equals("MSNAccount")){
			isMSNAccount = true;
		}else if(localName.equals("Mobile")){
			isMobile = true;
		}else if(localName.equals("ZipCode")){
			isZipCode = true;
		}else if(localName.equals("Address")){
			isAddress = true;
		}else if(localName.equals("Url")){
			isUrl= true;
		}else if(localName.equals("Password")){
			isPassword = true;
		}else if(localName.equals("CmsSrvId")){
			isCmsSrvId = true;
		}else if(localName.equals("IsGraduation")){
			isIsGraduation = true;
		}else if(localName.equals("StudentRole")){
			isStudentRole = true;
		}else if(localName.equals("Degree")){
			isDegree = true;
		}else if(localName.equals("TakenSemester")){
			isTakenSemester = true;
		}else if(localName.equals("StudentYear")){
			isStudentYear = true;
		}else if(localName.equals("IsInThisSchool")){
			isIsInThisSchool = true;
		}else if(localName.equals("SmtpServer")){
			isSmtpServer = true;
		}else if(localName.equals("SmtpPort")){
			isSmtpPort = true;
		}else if(localName.equals("SmtpNeedLogin")){
			isSmtpNeedLogin = true;
		}else if(localName.equals("SmtpAccount")){
			isSmtpAccount = true;
		}else if(localName.equals("SmtpPassword")){
			isSmtpPassword = true;
		}else if(localName.equals("SpecAccount")){
			isSpecAccount = true;
		}else if(localName.equals("CheckEMail")){
			isCheckEMail = true;
		}else if(localName.equals("OfficeLab")){
			isOfficeLab = true;
		}else if(localName.equals("NickName")){
			isNickName = true;
		}else if(localName.equals("Introduce")){
			isIntroduce = true;
		}else if(localName.equals("PhotoOpenStatus")){
			isPhotoOpenStatus = true;
		}else if(localName.equals("UserRole")){
			isUserRole = true;
		}else if(localName.equals("RoleName")){
			isRoleName = true;
		}
	}

	@Override
    public void endElement(String namespaceURI,String localName,
            String qName) throws SAXException{
		// End tags only lower flags and never reset mText, so whitespace after a closed field is
		// appended to mText but written nowhere because no field flag is up.
		if(localName.equals("AccountData")){
			isAccountData = false;
			// The record is added only when its end tag arrives, after all of its fields have been
			// written.
			mAccountData_List.add(mAccountData);
		}else if(localName.equals("LoginTicket")){
			isLoginTicket = false;
		}else if(localName.equals("AccountId")){
			isAccountId = false;
		}else if(localName.equals("DepartId")){
			isDepartId = false;
		}else if(localName.equals("AccountStatus")){
			isAccountStatus = false;
		}else if(localName.equals("Account")){
			isAccount = false;
		}else if(localName.equals("Sex")){
			isSex = false;
		}else if(localName.equals("Name")){
			isName = false;
		}else if(localName.equals("EMail")){
			isEMail = false;
		}else if(localName.equals("PersonalId")){
			isPersonalId = false;
		}else if(localName.equals("OfficeTitle")){
			isOfficeTitle = false;
		}else if(localName.equals("Class")){
			isClassName = false;
		}else if(localName.equals("Tel")){
			isTel = false;
		}else if(localName.equals("MSNAccount")){
			isMSNAccount = false;
		}else if(localName.equals("Mobile")){
			isMobile = false;
		}else if(localName.equals("ZipCode")){
			isZipCode = false;
		}else if(localName.equals("Address")){
			isAddress = false;
		}else if(localName.equals("Url")){
			isUrl= false;
		}else if(localName.equals("Password")){
			isPassword = false;
		}else if(localName.equals("CmsSrvId")){
			isCmsSrvId = false;
		}else if(localName.equals("IsGraduation")){
			isIsGraduation = false;
		}else if(localName.equals("StudentRole")){
			isStudentRole = false;
		}else if(localName.equals("Degree")){
			isDegree = false;
		}else if(localName.equals("TakenSemester")){
			isTakenSemester = false;
		}else if(localName.equals("StudentYear")){
			isStudentYear = false;
		}else if(localName.equals("IsInThisSchool")){
			isIsInThisSchool = false;
		}else if(localName.equals("SmtpServer")){
			isSmtpServer= false;
		}else if(localName.equals("SmtpPort")){
			isSmtpPort = false;
		}else if(localName.equals("SmtpNeedLogin")){
			isSmtpNeedLogin = false;
		}else if(localName.equals("SmtpAccount")){
			isSmtpAccount = false;
		}else if(localName.equals("SmtpPassword")){
			isSmtpPassword = false;
		}else if(localName.equals("SpecAccount")){
			isSpecAccount = false;
		}else if(localName.equals("CheckEMail")){
			isCheckEMail = false;
		}else if(localName.equals("OfficeLab")){
			isOfficeLab = false;
		}else if(localName.equals("NickName")){
			isNickName = false;
		}else if(localName.equals("Introduce")){
			isIntroduce = false;
		}else if(localName.equals("PhotoOpenStatus")){
			isPhotoOpenStatus = false;			
		}else if(localName.equals("UserRole")){
			isUserRole = false;
		}else if(localName.equals("RoleName")){
			isRoleName = false;
		}
	}
	
	@Override
    public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several calls, so string fields are built by
		// appending. The null check keeps the first chunk from being joined to "null". mText keeps
		// the text so far whole and it is trimmed as a whole: str is what this call adds to the
		// trimmed text, so the appended pieces give the element's text trimmed once.
		String before = mText.trim();
		// Appending before trimming lets a chunk that starts or ends with spaces be judged against
		// the whole element text rather than on its own.
		mText += new String(ch, start, length);
		// Example: chunks "  ab" and "c  " first give before "" and str "ab", then before "ab", a
		// whole trim of "abc" and str "c", so the field ends as "abc"; chunks "ab " and "cd" give
		// "ab" then " cd", which keeps the inner space.
		String str = mText.trim().substring(before.length());
		// The first raised flag in this chain decides which field receives the text.
		if(isLoginTicket){
			// A second element of the same name inside one record finds the field already set and
			// appends to it, joining both texts with no separator.
			if(mAccountData.loginTicket == null){
				mAccountData.loginTicket = str;
			}else{
				mAccountData.loginTicket += str;
			}
		}else if(isAccountId){
			if(mAccountData.accountId == null){
				mAccountData.accountId = str;
			}else{
				mAccountData.accountId += str;
			}
		}else if(isDepartId){
			if(mAccountData.departId == null){
				mAccountData.departId = str;
			}else{
				mAccountData.departId += str;
			}
		}else if(isAccountStatus){
			// Integer fields take the element's whole text so far, trimmed. Empty or non-numeric
			// text throws NumberFormatException, which ends the parse.
			mAccountData.accountStatus = Integer.parseInt(mText.trim());
		}else if(isAccount){
			if(mAccountData.account == null){
				mAccountData.account = str;
			}else{
				mAccountData.account += str;
			}
		}else if(isSex){
			// Each chunk reparses the whole text so far, so the last call leaves the full value:
			// chunks "1" and "2" store 1 and then 12.
			mAccountData.sex = Integer.parseInt(mText.trim());
		}else if(isName){
			if(mAccountData.name == null){
				mAccountData.name = str;
			}else{
				mAccountData.name += str;
			}
		}else if(isEMail){
			if(mAccountData.eMail == null){
				mAccountData.eMail = str;
			}else{
				mAccountData.eMail += str;
			}
		}else if(isPersonalId){
			if(mAccountData.personalId == null){
				mAccountData.personalId = str;
			}else{
				mAccountData.personalId += str;
			}
		}else if(isOfficeTitle){
			if(mAccountData.officeTitle == null){
				mAccountData.officeTitle = str;
			}else{
				mAccountData.officeTitle += str;
			}
		}else if(isClassName){
			if(mAccountData.class_name == null){
				mAccountData.class_name = str;
			}else{
				mAccountData.class_name += str;
			}
		}else if(isTel){
			if(mAccountData.tel == null){
				mAccountData.tel = str;
			}else{
				mAccountData.tel += str;
			}
		}else if(isMSNAccount){
			if(mAccountData.mSNAccount == null){
				mAccountData.mSNAccount = str;
			}else{
				mAccountData.mSNAccount += str;
			}
		}else if(isMobile){
			if(mAccountData.mobile == null){
				mAccountData.mobile = str;
			}else{
				mAccountData.mobile += str;
			}
		}else if(isZipCode){
			if(mAccountData.zipCode == null){
				mAccountData.zipCode = str;
			}else{
				mAccountData.zipCode += str;
			}
		}else if(isAddress){
			if(mAccountData.address == null){
				mAccountData.address = str;
			}else{
				mAccountData.address += str;
			}
		}else if(isUrl){
			if(mAccountData.url == null){
				mAccountData.url = str;
			}else{
				mAccountData.url += str;
			}
		}else if(isPassword){
			if(mAccountData.password == null){
				mAccountData.password = str;
			}else{
				mAccountData.password += str;
			}
		}else if(isCmsSrvId){
			if(mAccountData.cmsSrvId == null){
				mAccountData.cmsSrvId = str;
			}else{
				mAccountData.cmsSrvId += str;
			}
		}else if(isIsGraduation){
			if(mAccountData.isGraduation == null){
				mAccountData.isGraduation = str;
			}else{
				mAccountData.isGraduation += str;
			}
		}else if(isStudentRole){
			if(mAccountData.studentRole == null){
				mAccountData.studentRole = str;
			}else{
				mAccountData.studentRole += str;
			}
		}else if(isDegree){
			mAccountData.degree = Integer.parseInt(mText.trim());
		}else if(isTakenSemester){
			mAccountData.takenSemester = Integer.parseInt(mText.trim());
		}else if(isStudentYear){
			mAccountData.studentYear = Integer.parseInt(mText.trim());
		}else if(isIsInThisSchool){
			// Only the exact trimmed text true in lower case sets the field; True, 1 or any other
			// text stores false.
			if("true".equals(mText.trim())){
				mAccountData.isInThisSchool = true;
			}else{
				mAccountData.isInThisSchool = false;
			}
		}else if(isSmtpServer){
			if(mAccountData.smtpServer == null){
				mAccountData.smtpServer = str;
			}else{
				mAccountData.smtpServer += str;
			}		
		}else if(isSmtpPort){
			// Text beyond the int range also throws NumberFormatException and ends the parse, as
			// for the other numeric fields.
			mAccountData.smtpPort = Integer.parseInt(mText.trim());
		}else if(isSmtpNeedLogin){
			if("true".equals(mText.trim())){
				mAccountData.smtpNeedLogin = true;
			}else{
				mAccountData.smtpNeedLogin = false;
			}
		}else if(isSmtpAccount){
			if(mAccountData.smtpAccount == null){
				mAccountData.smtpAccount = str;
			}else{
				mAccountData.smtpAccount += str;
			}
		}else if(isSmtpPassword){
			if(mAccountData.smtpPassword == null){
				mAccountData.smtpPassword = str;
			}else{
				mAccountData.smtpPassword += str;
			}		
		}else if(isSpecAccount){
			if(mAccountData.specAccount == null){
				mAccountData.specAccount = str;
			}else{
				mAccountData.specAccount += str;
			}
		}else if(isCheckEMail){
			if(mAccountData.checkEMail == null){
				mAccountData.checkEMail = str;
			}else{
				mAccountData.checkEMail += str;
			}
		}else if(isOfficeLab){
			if("true".equals(mText.trim())){
				mAccountData.officeLab = true;
			}else{
				mAccountData.officeLab = false;
			}	
		}else if(isNickName){
			if(mAccountData.nickName == null){
				mAccountData.nickName = str;
			}else{
				mAccountData.nickName += str;
			}	
		}else if(isIntroduce){
			if(mAccountData.introduce == null){
				mAccountData.introduce = str;
			}else{
				mAccountData.introduce += str;
			}
		}else if(isPhotoOpenStatus){
			if("true".equals(mText.trim())){
				mAccountData.photoOpenStatus = true;
			}else{
				mAccountData.photoOpenStatus = false;
			}
		}else if(isUserRole){
			if(mAccountData.userRole == null){
				mAccountData.userRole = str;
			}else{
				mAccountData.userRole += str;
			}
		}else if(isRoleName){
			// Last branch of the chain: text arriving while none of the flags above is up, for
			// example inside an unlisted element, matches nothing and is dropped.
			if(mAccountData.roleName == null){
				mAccountData.roleName = str;
			}else{
				mAccountData.roleName += str;
			}
		}
	}	
}
