package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.BulletinData;

/**
 * Collects every BulletinData element into a list, with one new object per element. The flags work
 * as in BulletinDataHandler. Field tags must sit inside a BulletinData element, because
 * mBulletinData is null until the first one opens.
 */
public class BulletinDataListHandler extends DefaultHandler {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final String TAG = "BulletinDataListHandler";
	public static final boolean D = false;

	// ==========================================================
	// Fields
	// ==========================================================

	private ArrayList<BulletinData> mBulletinDataList;
	private BulletinData mBulletinData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	public boolean isBulletinData = false;
	public boolean isBulletinId = false;
	public boolean isCourseId = false;
	public boolean isBulType = false;
	public boolean isCaption = false;
	public boolean isContent = false;
	public boolean isBeginDate = false;
	public boolean isEndDate = false;
	public boolean isNotifyType = false;
	public boolean isNeedVote = false;
	public boolean isExpiredStatus = false;

	public float startTime = 0;

	// ==========================================================
	// Getter & Setter
	// ==========================================================

	public ArrayList<BulletinData> getBulletinDataList() {
		return this.mBulletinDataList;
	}

	// ==========================================================
	// Methods
	// ==========================================================

	@Override
	public void startDocument() throws SAXException {
		// The list is reset at the start of each parse. A document without records yields an empty
		// list, not null. Before any parse, the getter returns null.
		this.mBulletinDataList = new ArrayList<BulletinData>();
	}

	/** Gets be called on opening tags like: <br/>
	 * &lt;tag&gt; <br/>
	 * Can provide attribute(s), when xml was like: <br/>
	 * &lt;tag attribute="attributeValue"&gt; */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mText = "";
		if (localName.equals("BulletinData")) {
			this.isBulletinData = true;

			this.mBulletinData = new BulletinData();
		} else if (localName.equals("BulletinId")) {
			this.isBulletinId = true;
		} else if (localName.equals("CourseId")) {
			this.isCourseId = true;
		} else if (localName.equals("BulType")) {
			this.isBulType = true;
		} else if (localName.equals("Caption")) {
			this.isCaption = true;
		} else if (localName.equals("Content")) {
			this.isContent = true;
		} else if (localName.equals("BeginDate")) {
			this.isBeginDate = true;
		} else if (localName.equals("EndDate")) {
			this.isEndDate = true;
		} else if (localName.equals("NotifyType")) {
			this.isNotifyType = true;
		} else if (localName.equals("NeedVote")) {
			this.isNeedVote = true;
		} else if (localName.equals("ExpiredStatus")) {
			this.isExpiredStatus = true;
		}

	}

	/** Gets be called on closing tags like: <br/>
	 * &lt;/tag&gt; */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("BulletinData")) {
			this.isBulletinData = false;

			// The record is added on its closing tag, after all its fields are filled. The next
			// opening tag makes a fresh object, so list entries never share state.
			this.mBulletinDataList.add(this.mBulletinData);
		} else if (localName.equals("BulletinId")) {
			this.isBulletinId = false;
		} else if (localName.equals("CourseId")) {
			this.isCourseId = false;
		} else if (localName.equals("BulType")) {
			this.isBulType = false;
		} else if (localName.equals("Caption")) {
			this.isCaption = false;
		} else if (localName.equals("Content")) {
			this.isContent = false;
		} else if (localName.equals("BeginDate")) {
			this.isBeginDate = false;
		} else if (localName.equals("EndDate")) {
			this.isEndDate = false;
		} else if (localName.equals("NotifyType")) {
			this.isNotifyType = false;
		} else if (localName.equals("NeedVote")) {
			this.isNeedVote = false;
		} else if (localName.equals("ExpiredStatus")) {
			this.isExpiredStatus = false;
		}

	}

	/** Gets be called on the following structure: <br/>
	 * &lt;tag&gt;characters&lt;/tag&gt; */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one element's text anywhere. mText keeps the text so far whole: Caption and
		// Content append chars, what this call adds to that text trimmed as a whole, and every
		// other field takes the whole trimmed text. Integer fields throw NumberFormatException on
		// empty or non-numeric text, which makes BulletinDataListParser.parse return null.
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());

		if (this.isBulletinId) {
			this.mBulletinData.bulletinId = mText.trim();
		} else if (this.isCourseId) {
			this.mBulletinData.courseId = mText.trim();
		} else if (this.isBulType) {
			this.mBulletinData.bulType = Integer.parseInt(mText.trim());
		} else if (this.isCaption) {
			this.mBulletinData.caption = this.mBulletinData.caption == null ? chars : this.mBulletinData.caption + chars;
		} else if (this.isContent) {
			if (this.mBulletinData.content == null) {
				this.mBulletinData.content = chars;
			} else {
				this.mBulletinData.content = this.mBulletinData.content + chars;
			}
		} else if (this.isBeginDate) {
			this.mBulletinData.beginDate = mText.trim();
		} else if (this.isEndDate) {
			this.mBulletinData.endDate = mText.trim();
		} else if (this.isNotifyType) {
			this.mBulletinData.notifyType = Integer.parseInt(mText.trim());
		} else if (this.isNeedVote) {
			this.mBulletinData.needVote = Integer.parseInt(mText.trim());
		} else if (this.isExpiredStatus) {
			this.mBulletinData.expiredStatus = Integer.parseInt(mText.trim());
		}
	}

}
