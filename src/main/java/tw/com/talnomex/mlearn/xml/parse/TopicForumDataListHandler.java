package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.TopicForumData;

/**
 * The Class TopicForumDataListHandler.
 */
public class TopicForumDataListHandler extends DefaultHandler {

	public static final String TAG = "TopicForumDataListHandler";
	public static final boolean D = false;
	public boolean isTopicForumData = false;
	public float startTime;
	public boolean isCaption;
	
	public boolean isForumId;
	/** The m topic forum data list. */
	private ArrayList<TopicForumData> mTopicForumDataList;
	
	/** The m topic forum data. */
	private TopicForumData mTopicForumData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	/**
	 * Gets the topic forum data list.
	 * 
	 * @return the topic forum data list
	 */
	public ArrayList<TopicForumData> getTopicForumDataList() {
		// Null until startDocument runs; each new document replaces the list, so a reused handler
		// keeps only its last parse.
		return mTopicForumDataList;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		/* When the document starts, create the list for the parsed data */
		mTopicForumDataList = new ArrayList<TopicForumData>();
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mText = "";
		/* When an element starts, we check which one is it and remember that :) */
		if (localName.equals("TopicForumData")) {
			isTopicForumData = true;
			// A fresh record per TopicForumData element. Caption and ForumId text needs an open
			// record, since the current record is null before the first one starts.
			mTopicForumData = new TopicForumData();
		} else if (localName.equals("Caption")) {
			isCaption = true;
		} else if (localName.equals("ForumId")) {
			isForumId = true;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		/* When an element ends, we have to remember that, too */
		if (localName.equals("TopicForumData")) {
			isTopicForumData = false;
			// Only closed TopicForumData elements are added, in document order.
			mTopicForumDataList.add(mTopicForumData);
		} else if (localName.equals("Caption")) {
			isCaption = false;
		} else if (localName.equals("ForumId")) {
			isForumId = false;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// chars is what this call adds to the element's whole text in mText, trimmed once as a
		// whole, so whitespace where the parser splits the text is kept.
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());
		// Caption is tested first, so text in a Caption nested inside a ForumId goes to the
		// caption. Text outside both is dropped.
		if (isCaption) {
			/* the text may arrive in several chunks, so append them */
			if (mTopicForumData.caption == null) {
				mTopicForumData.caption = chars;
			} else {
				// A second Caption in the same record is joined onto the first, because only a
				// fresh record has a null field.
				mTopicForumData.caption += chars;
			}
		} else if (isForumId) {
			/* the text may arrive in several chunks, so append them */
			if (mTopicForumData.forumId == null) {
				mTopicForumData.forumId = chars;
			} else {
				mTopicForumData.forumId += chars;
			}
		}
	}
}
