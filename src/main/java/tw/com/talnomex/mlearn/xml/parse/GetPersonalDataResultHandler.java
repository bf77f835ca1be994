package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.GetPersonalDataResult;

/**
 * Fills one personal-data result from the reply's child elements. A field is assigned only if its
 * element carries text, so an absent or empty element leaves that field untouched.
 */
public class GetPersonalDataResultHandler extends DefaultHandler {
	public float startTime;
	public static final boolean D = false;
	public static final String TAG = "GetPersonalDataResultHandler";

	/**
	 * Boolean GetPersonalDataResultHandler.isGetPersonalDataResult 判斷h是否已到達Tag「< DGetPersonalDataResult 」
	 */
	public boolean isGetPersonalDataResult;

	/**
	 * Boolean GetPersonalDataResultHandler.isDepartName 判斷h是否已到達Tag「< DepartName 」
	 */
	public boolean isDepartName;

	/**
	 * Boolean GetPersonalDataResultHandler.isDisplayName 判斷h是否已到達Tag「< DisplayName 」
	 */
	public boolean isDisplayName;
	/**
	 * Boolean GetPersonalDataResultHandler.isRole 判斷h是否已到達Tag「< Role 」
	 */
	public boolean isRole;

	/**
	 * Boolean GetPersonalDataResultHandler.isAccount 判斷h是否已到達Tag「< Account 」
	 */
	public boolean isAccount;

	/**
	 * Boolean GetPersonalDataResultHandler.isEMail 判斷h是否已到達Tag「< EMail 」
	 */
	public boolean isEMail;

	/**
	 * Boolean GetPersonalDataResultHandler.isMSNAccount 判斷h是否已到達Tag「< MSNAccount 」
	 */
	public boolean isMSNAccount;

	/**
	 * Boolean GetPersonalDataResultHandler.isPhone 判斷h是否已到達Tag「< Phone 」
	 */
	public boolean isPhone;

	/**
	 * Boolean GetPersonalDataResultHandler.isMobile 判斷h是否已到達Tag「< Mobile 」
	 */
	public boolean isMobile;

	/**
	 * Boolean GetPersonalDataResultHandler.isBlogUrl 判斷h是否已到達Tag「< BlogUrl 」
	 */
	public boolean isBlogUrl;

	/**
	 * Boolean GetPersonalDataResultHandler.isOfficeRoom 判斷h是否已到達Tag「< OfficeRoom 」
	 */
	public boolean isOfficeRoom;

	/**
	 * Boolean GetPersonalDataResultHandler.isNickname 判斷h是否已到達Tag「< Nickname 」
	 */
	public boolean isNickname;

	/**
	 * Boolean GetPersonalDataResultHandler.isSelfIntro 判斷h是否已到達Tag「< SelfIntro 」
	 */
	public boolean isSelfIntro;
	private GetPersonalDataResult mGetPersonalDataResult;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	public GetPersonalDataResult getGetPersonalDataResult() {
		return mGetPersonalDataResult;
	}

	@Override
	public void startDocument() throws SAXException {
		// The result is created at document start, so the getter returns null until a parse has
		// begun, and each parse gets a fresh object.
		mGetPersonalDataResult = new GetPersonalDataResult();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		mText = "";
		if (localName.equals("DGetPersonalDataResult")) {
			this.isGetPersonalDataResult = true;
		} else if (localName.equals("DepartName")) {
			this.isDepartName = true;

		} else if (localName.equals("DisplayName")) {
			this.isDisplayName = true;
		} else if (localName.equals("Role")) {
			this.isRole = true;

		} else if (localName.equals("Account")) {
			this.isAccount = true;
		} else if (localName.equals("EMail")) {
			this.isEMail = true;

		} else if (localName.equals("MSNAccount")) {
			this.isMSNAccount = true;
		} else if (localName.equals("Phone")) {
			this.isPhone = true;

		} else if (localName.equals("Mobile")) {
			this.isMobile = true;
		} else if (localName.equals("BlogUrl")) {
			this.isBlogUrl = true;

		} else if (localName.equals("OfficeRoom")) {
			this.isOfficeRoom = true;
		} else if (localName.equals("Nickname")) {
			this.isNickname = true;

		} else if (localName.equals("SelfIntro")) {
			this.isSelfIntro = true;

		}
	}// startElement

	/**
	 * Clearing a flag when its element ends keeps text that falls between sibling elements out of
	 * the previous field.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("DGetPersonalDataResult")) {
			this.isGetPersonalDataResult = false;
		} else if (localName.equals("DepartName")) {
			this.isDepartName = false;

		} else if (localName.equals("DisplayName")) {
			this.isDisplayName = false;
		} else if (localName.equals("Role")) {
			this.isRole = false;

		} else if (localName.equals("Account")) {
			this.isAccount = false;
		} else if (localName.equals("EMail")) {
			this.isEMail = false;

		} else if (localName.equals("MSNAccount")) {
			this.isMSNAccount = false;
		} else if (localName.equals("Phone")) {
			this.isPhone = false;

		} else if (localName.equals("Mobile")) {
			this.isMobile = false;
		} else if (localName.equals("BlogUrl")) {
			this.isBlogUrl = false;

		} else if (localName.equals("OfficeRoom")) {
			this.isOfficeRoom = false;
		} else if (localName.equals("Nickname")) {
			this.isNickname = false;

		} else if (localName.equals("SelfIntro")) {
			this.isSelfIntro = false;

		}

	}// endElement

	/**
	 * Text may arrive in several chunks per element, so each field appends after its first chunk.
	 * str is what this call adds to the element's whole text in mText, trimmed once as a whole,
	 * so "John " then "Smith" gives "John Smith". If nested
	 * elements leave two flags set, only the first in this chain receives the text.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {

		String before = mText.trim();
		mText += new String(ch, start, length);
		String str = mText.trim().substring(before.length());
		// An element that appears twice appends its text to the earlier value instead of replacing
		// it.
		if (this.isDepartName) {

			if (mGetPersonalDataResult.departName == null) {
				mGetPersonalDataResult.departName = str;
			} else {
				mGetPersonalDataResult.departName += str;
			}
		} else if (this.isDisplayName) {
			if (mGetPersonalDataResult.displayName == null) {
				mGetPersonalDataResult.displayName = str;
			} else {
				mGetPersonalDataResult.displayName += str;
			}

		} else if (this.isRole) {
			if (mGetPersonalDataResult.role == null) {
				mGetPersonalDataResult.role = str;
			} else {
				mGetPersonalDataResult.role += str;
			}
		} else if (this.isAccount) {
			if (mGetPersonalDataResult.account == null) {
				mGetPersonalDataResult.account = str;
			} else {
				mGetPersonalDataResult.account += str;
			}
		} else if (this.isEMail) {
			if (mGetPersonalDataResult.eMail == null) {
				mGetPersonalDataResult.eMail = str;
			} else {
				mGetPersonalDataResult.eMail += str;
			}
		} else if (this.isMSNAccount) {
			if (mGetPersonalDataResult.mSNAccount == null) {
				mGetPersonalDataResult.mSNAccount = str;
			} else {
				mGetPersonalDataResult.mSNAccount += str;
			}
		} else if (this.isPhone) {
			if (mGetPersonalDataResult.phone == null) {
				mGetPersonalDataResult.phone = str;
			} else {
				mGetPersonalDataResult.phone += str;
			}
		}

		else if (this.isMobile) {
			if (mGetPersonalDataResult.mobile == null) {
				mGetPersonalDataResult.mobile = str;
			} else {
				mGetPersonalDataResult.mobile += str;
			}
		} else if (this.isBlogUrl) {
			if (mGetPersonalDataResult.blogUrl == null) {
				mGetPersonalDataResult.blogUrl = str;
			} else {
				mGetPersonalDataResult.blogUrl += str;
			}
		} else if (this.isOfficeRoom) {
			if (mGetPersonalDataResult.officeRoom == null) {
				mGetPersonalDataResult.officeRoom = str;
			} else {
				mGetPersonalDataResult.officeRoom += str;
			}
		} else if (this.isNickname) {
			if (mGetPersonalDataResult.nickname == null) {
				mGetPersonalDataResult.nickname = str;
			} else {
				mGetPersonalDataResult.nickname += str;
			}
		} else if (this.isSelfIntro) {

			// Line breaks are kept only for SelfIntro: each becomes "<br/>", so "Hi", "\n",
			// "there" yields "Hi<br/>there". Other fields keep them as text.
			str = str.replace("\n", "<br/>");
			
			if (mGetPersonalDataResult.selfIntro == null) {
				mGetPersonalDataResult.selfIntro = str;
			} else {
				mGetPersonalDataResult.selfIntro += str;
			}
		}
	}
}
