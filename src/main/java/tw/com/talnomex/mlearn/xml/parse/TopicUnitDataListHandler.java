package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.TopicUnitData;

/**
 * The Class TopicUnitDataListHandler.
 */
public class TopicUnitDataListHandler extends DefaultHandler {

	/** The Constant TAG. */
	public static final String TAG = "TopicUnitDataListHandler";
	
	/** The Constant D. */
	public static final boolean D = false;
	
	/** The is topic unit data. */
	public boolean isTopicUnitData = false;
	
	/** The start time. */
	public float startTime;
	
	/** The is unit name. */
	public boolean isUnitName;
	
	/** The is tree node id. */
	public boolean isTreeNodeId;

	/** The m topic unit data list. */
	private ArrayList<TopicUnitData> mTopicUnitDataList;
	
	/** The m topic unit data. */
	private TopicUnitData mTopicUnitData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	/**
	 * Gets the topic unit data list.
	 * 
	 * @return the topic unit data list
	 */
	public ArrayList<TopicUnitData> getTopicUnitDataList() {
		// Null until startDocument runs; each new document replaces the list, so a reused handler
		// keeps only its last parse.
		return mTopicUnitDataList;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		/* When the document starts, create the list for the parsed data */
		mTopicUnitDataList = new ArrayList<TopicUnitData>();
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
		if (localName.equals("TopicUnitData")) {
			isTopicUnitData = true;
			// A fresh record per TopicUnitData element. UnitName and TreeNodeId text needs an open
			// record, since the current record is null before the first one starts.
			mTopicUnitData = new TopicUnitData();
		} else if (localName.equals("UnitName")) {
			isUnitName = true;
		} else if (localName.equals("TreeNodeId")) {
			isTreeNodeId = true;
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
		if (localName.equals("TopicUnitData")) {
			isTopicUnitData = false;
			// Only closed TopicUnitData elements are added, in document order; a record left
			// unclosed at the end is lost.
			mTopicUnitDataList.add(mTopicUnitData);
		} else if (localName.equals("UnitName")) {
			isUnitName = false;
		} else if (localName.equals("TreeNodeId")) {
			isTreeNodeId = false;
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
		// UnitName is tested first, so text in a UnitName nested inside a TreeNodeId goes to the
		// unit name. Text outside both is dropped.
		if (isUnitName) {
			/* the text may arrive in several chunks, so append them */
			if (mTopicUnitData.unitName == null) {
				mTopicUnitData.unitName = chars;
			} else {
				// A second UnitName in the same record is joined onto the first, because only a
				// fresh record has a null field.
				mTopicUnitData.unitName += chars;
			}
		} else if (isTreeNodeId) {
			/* the text may arrive in several chunks, so append them */
			if (mTopicUnitData.treeNodeId == null) {
				mTopicUnitData.treeNodeId = chars;
			} else {
				mTopicUnitData.treeNodeId += chars;
			}
		}
	}
}
