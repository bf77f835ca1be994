package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.ContactInfoData;

/**
 * Collects ContactInfoData elements into a list. Each flag is true between a field's opening and
 * closing tag, and the first true flag in characters() takes the text. Field tags outside a
 * ContactInfoData element meet a null mContactInfoData.
 */
public class ContactInfoDataListHandler extends DefaultHandler {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final String TAG = "ContactInfoDataListHandler";
	public static final boolean D = false;

	// ==========================================================
	// Fields
	// ==========================================================

	private ArrayList<ContactInfoData> mContactInfoData_List;
	private ContactInfoData mContactInfoData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	private boolean isContactInfoData = false;
	private boolean isAccountId = false;
	private boolean isAccountName = false;
	private boolean isEMail = false;

	public float startTime = 0;

	// ==========================================================
	// Getter & Setter
	// ==========================================================

	public ArrayList<ContactInfoData> getContactInfoDataList() {
		return this.mContactInfoData_List;
	}

	// ==========================================================
	// Methods
	// ==========================================================

	@Override
	public void startDocument() throws SAXException {
		// The list is reset at the start of every parse. A document with no ContactInfoData
		// elements yields an empty list.
		this.mContactInfoData_List = new ArrayList<ContactInfoData>();
	}

	/** Gets be called on opening tags like: <br/>
	 * &lt;tag&gt; <br/>
	 * Can provide attribute(s), when xml was like: <br/>
	 * &lt;tag attribute="attributeValue"&gt; */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mText = "";
		if (localName.equals("ContactInfoData")) {
			this.isContactInfoData = true;

			this.mContactInfoData = new ContactInfoData();
		} else if (localName.equals("AccountId")) {
			this.isAccountId = true;
		} else if (localName.equals("AccountName")) {
			this.isAccountName = true;
		} else if (localName.equals("EMail")) {
			this.isEMail = true;
		}

	}

	/** Gets be called on closing tags like: <br/>
	 * &lt;/tag&gt; */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("ContactInfoData")) {
			this.isContactInfoData = false;

			// The record is added when it closes. The next opening tag creates a new object, so
			// entries are distinct.
			this.mContactInfoData_List.add(this.mContactInfoData);
		} else if (localName.equals("AccountId")) {
			this.isAccountId = false;
		} else if (localName.equals("AccountName")) {
			this.isAccountName = false;
		} else if (localName.equals("EMail")) {
			this.isEMail = false;
		}

	}

	/** Gets be called on the following structure: <br/>
	 * &lt;tag&gt;characters&lt;/tag&gt; */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX can split one text node over several calls, so each field appends. mText keeps the
		// text so far whole and it is trimmed as a whole: chars is what this call adds to the
		// trimmed text, so chunks " a" and " b" join as "a b".
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());

		if (this.isAccountId) {
			if (this.mContactInfoData.accountId == null) {
				this.mContactInfoData.accountId = chars;
			} else {
				this.mContactInfoData.accountId = this.mContactInfoData.accountId + chars;
			}
		} else if (this.isAccountName) {
			if (this.mContactInfoData.accountName == null) {
				this.mContactInfoData.accountName = chars;
			} else {
				this.mContactInfoData.accountName = this.mContactInfoData.accountName + chars;
			}
		} else if (this.isEMail) {
			if (this.mContactInfoData.eMail == null) {
				this.mContactInfoData.eMail = chars;
			} else {
				this.mContactInfoData.eMail = this.mContactInfoData.eMail + chars;
			}
		}
	}

}
