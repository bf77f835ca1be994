/*
 * Holds an account id, account name and e-mail address as text, each with a constant holding its
 * capitalized name.
 */
package tw.com.talnomex.mlearn.model;

public class ContactInfoData {
	
	public static final String ACCOUNT_ID = "AccountId";
	public static final String ACCOUNT_NAME = "AccountName";
	public static final String EMAIL = "EMail";
	
	public static final String CONTACT_INFO_DATA = "ContactInfoData";
	
	public String accountId;
	public String accountName;
	public String eMail;
	
}
