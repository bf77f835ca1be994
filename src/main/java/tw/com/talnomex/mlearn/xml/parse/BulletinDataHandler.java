package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.BulletinData;

/**
 * Builds a single BulletinData from a SAX stream. Each is* flag is set on a field's opening tag
 * and cleared on its closing tag, so characters() knows which field the text belongs to. The flags
 * do not track nesting. characters() checks them in a fixed order, and the first true flag gets
 * the text.
 */
public class BulletinDataHandler extends DefaultHandler {

	// ==========================================================
	// Constants
	// ==========================================================

	public static final String TAG = "BulletinDataHandler";
	public static final boolean D = false;

	// ==========================================================
	// Fields
	// ==========================================================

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

	public BulletinData getBulletinData() {
		return this.mBulletinData;
	}

	// ==========================================================
	// Methods
	// ==========================================================

	@Override
	public void startDocument() throws SAXException {
		// Makes getBulletinData() return a non-null object even when the document has no
		// BulletinData element. In that case every field keeps its default value.
		this.mBulletinData = new BulletinData();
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

			// This replaces any earlier object, so when the document holds several BulletinData
			// elements, only the last one is returned.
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
		// SAX may deliver one text node over several calls, so the string fields append each chunk
		// instead of overwriting. mText keeps the text so far whole and it is trimmed as a whole:
		// chars is what this call adds to the trimmed text. For example, chunks " ab" and " cd"
		// join as "ab cd".
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());

		if (this.isBulletinId) {
			if (this.mBulletinData.bulletinId == null) {
				this.mBulletinData.bulletinId = chars;
			} else {
				this.mBulletinData.bulletinId = this.mBulletinData.bulletinId + chars;
			}
		} else if (this.isCourseId) {
			if (this.mBulletinData.courseId == null) {
				this.mBulletinData.courseId = chars;
			} else {
				this.mBulletinData.courseId = this.mBulletinData.courseId + chars;
			}
		} else if (this.isBulType) {
			// Numbers are parsed from the element's whole text so far, so split digits are read
			// whole. Empty or non-numeric text throws NumberFormatException, which ends the parse
			// and makes BulletinDataParser.parse return null.
			this.mBulletinData.bulType = Integer.parseInt(mText.trim());
		} else if (this.isCaption) {
			if (this.mBulletinData.caption == null) {
				this.mBulletinData.caption = chars;
			} else {
				this.mBulletinData.caption = this.mBulletinData.caption + chars;
			}
		} else if (this.isContent) {
			if (this.mBulletinData.content == null) {
				this.mBulletinData.content = chars;
			} else {
				this.mBulletinData.content = this.mBulletinData.content + chars;
			}
		} else if (this.isBeginDate) {
			if (this.mBulletinData.beginDate == null) {
				this.mBulletinData.beginDate = chars;
			} else {
				this.mBulletinData.beginDate = this.mBulletinData.beginDate + chars;
			}
		} else if (this.isEndDate) {
			if (this.mBulletinData.endDate == null) {
				this.mBulletinData.endDate = chars;
			} else {
				this.mBulletinData.endDate = this.mBulletinData.endDate + chars;
			}
		} else if (this.isNotifyType) {
			this.mBulletinData.notifyType = Integer.parseInt(mText.trim());
		} else if (this.isNeedVote) {
			this.mBulletinData.needVote = Integer.parseInt(mText.trim());
		} else if (this.isExpiredStatus) {
			this.mBulletinData.expiredStatus = Integer.parseInt(mText.trim());
		}
	}

}
