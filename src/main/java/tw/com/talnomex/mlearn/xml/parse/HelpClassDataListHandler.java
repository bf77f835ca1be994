package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.HelpClassData;

/**
 * Builds one HelpClassData per HelpClassData element and fills it from the ClassId and Caption
 * text inside that element.
 */
public class HelpClassDataListHandler extends DefaultHandler
{
	public static final boolean D = false;
	public static final String TAG = "HelpClassDataListHandler";
	public boolean isHelpClass;
	public boolean isClassId;
	public boolean isCaption;
	
	private ArrayList<HelpClassData> mHelpClassDataList;
	private HelpClassData mHelpClassData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	
	public float startTime;
	
	public ArrayList<HelpClassData> getHelpClassDataList()
	{
		return mHelpClassDataList;
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		// The list is recreated at each document start, so a reused handler holds only the last
		// document's items.
		mHelpClassDataList = new ArrayList<HelpClassData>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		mText = "";
		if (localName.equals("HelpClassData"))
		{
			isHelpClass = true;
			mHelpClassData = new HelpClassData();
		}
		else if (localName.equals("ClassId"))
		{
			isClassId = true;
		}
		else if (localName.equals("Caption"))
		{
			isCaption = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("HelpClassData"))
		{
			isHelpClass = false;
			// An item joins the list only when its closing tag is seen.
			mHelpClassDataList.add(mHelpClassData);
		}
		else if (localName.equals("ClassId"))
		{
			isClassId = false;
		}
		else if (localName.equals("Caption"))
		{
			isCaption = false;
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length)
	{
		String before = mText.trim();
		mText += new String(ch, start, length);
		String str = mText.trim().substring(before.length());
		// str is what this call adds to the element's whole text in mText, trimmed once as a
		// whole, so spaces at a chunk boundary are kept: "Unit" and " 2" become "Unit 2".
		
		// Text of one element may arrive in several chunks, so append to what was read so far
		if (isClassId)
		{
			if (mHelpClassData.classId == null)
			{
				mHelpClassData.classId = str;
			}
			else
			{
				mHelpClassData.classId = mHelpClassData.classId + str;
			}
		}
		else if (isCaption)
		{
			if (mHelpClassData.caption == null)
			{
				mHelpClassData.caption = str;
			}
			else
			{
				mHelpClassData.caption = mHelpClassData.caption + str;
			}
		}
	}
}
