/*
 * Builds a list of HomeworkData objects from the SAX events of one XML document, one object per
 * HomeworkData element. startDocument makes the list. startElement starts a new object or raises
 * the flag for a field element. characters writes text into the field whose flag is up, and
 * endElement lowers the flag or appends the finished object. The flags, mText and the current
 * object are the state these callbacks share; HomeworkDataListParser makes a new handler for each
 * parse and returns the list.
 */
package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.HomeworkData;

public class HomeworkDataListHandler extends DefaultHandler
{
	public static final boolean D = false;
	public static final String TAG = "HomeworkDataListHandler";
	public boolean isHomeworkData;
	/**
	 * Each field flag is true from its element's start tag to its end tag. characters checks them
	 * in the order declared here, so if nested elements leave two flags true, the earlier one gets
	 * the text.
	 */
	public boolean isHomeworkId;
	public boolean isCourseId;
	public boolean isDisplayName;
	public boolean isBeginDate;
	public boolean isEndDate;
	public boolean isSubmitType;
	public boolean isUnitName;
	public boolean isContent;
	public boolean isAttachFile;
	public boolean isTimeoutProcess;
	public boolean isReSubmitProcess;
	public boolean isIsStuEvaluate;
	public boolean isHwkSubmitId;
	public boolean isCanSubmit;
	public boolean isNoSubmitCount;
	public boolean isSubmitCount;
	public boolean isListType;
	
	/**
	 * Created in startDocument, so it is null until a parse begins.
	 */
	private ArrayList<HomeworkData> mHomeworkDataList;
	/**
	 * Replaced at each HomeworkData start tag and filled by characters, so field elements must sit
	 * inside a HomeworkData element. One after an end tag writes into the entry already in the
	 * list, and one before the first start tag finds null, which throws and ends the parse.
	 */
	private HomeworkData mHomeworkData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	
	public float startTime;
	
	/**
	 * Returns the handler's own list, with entries in document order.
	 */
	public ArrayList<HomeworkData> getHomeworkDataList()
	{
		return mHomeworkDataList;
	}

	@Override
	public void startDocument() throws SAXException
	{
		mHomeworkDataList = new ArrayList<HomeworkData>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// mText then holds only text since the latest start tag. Text after an end tag is still
		// appended, but with the flag lowered no field takes it.
		mText = "";
		if (localName.equals("HomeworkData"))
		{
			isHomeworkData = true;
			mHomeworkData = new HomeworkData();
		}
		else if (localName.equals("HomeworkId"))
		{
			isHomeworkId = true;
		}
		else if (localName.equals("CourseId"))
		{
			isCourseId = true;
		}
		else if (localName.equals("DisplayName"))
		{
			isDisplayName = true;
		}
		else if (localName.equals("BeginDate"))
		{
			isBeginDate = true;
		}
		else if (localName.equals("EndDate"))
		{
			isEndDate = true;
		}
		else if (localName.equals("SubmitType"))
		{
			isSubmitType = true;
		}
		else if (localName.equals("UnitName"))
		{
			isUnitName = true;
		}
		else if (localName.equals("Content"))
		{
			isContent = true;
		}
		else if (localName.equals("AttachFile"))
		{
			isAttachFile = true;
		}
		else if (localName.equals("TimeoutProcess"))
		{
			isTimeoutProcess = true;
		}
		else if (localName.equals("ReSubmitProcess"))
		{
			isReSubmitProcess = true;
		}
		else if (localName.equals("IsStuEvaluate"))
		{
			isIsStuEvaluate = true;
		}
		else if (localName.equals("HwkSubmitId"))
		{
			isHwkSubmitId = true;
		}
		else if (localName.equals("CanSubmit"))
		{
			isCanSubmit = true;
		}
		else if (localName.equals("NoSubmitCount"))
		{
			isNoSubmitCount = true;
		}
		else if (localName.equals("SubmitCount"))
		{
			isSubmitCount = true;
		}
		else if (localName.equals("ListType"))
		{
			isListType = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("HomeworkData"))
		{
			isHomeworkData = false;
			// Added even if no field element was seen, so an empty HomeworkData still gives an
			// entry.
			mHomeworkDataList.add(mHomeworkData);
		}
		else if (localName.equals("HomeworkId"))
		{
			isHomeworkId = false;
		}
		else if (localName.equals("CourseId"))
		{
			isCourseId = false;
		}
		else if (localName.equals("DisplayName"))
		{
			isDisplayName = false;
		}
		else if (localName.equals("BeginDate"))
		{
			isBeginDate = false;
		}
		else if (localName.equals("EndDate"))
		{
			isEndDate = false;
		}
		else if (localName.equals("SubmitType"))
		{
			isSubmitType = false;
		}
		else if (localName.equals("UnitName"))
		{
			isUnitName = false;
		}
		else if (localName.equals("Content"))
		{
			isContent = false;
		}
		else if (localName.equals("AttachFile"))
		{
			isAttachFile = false;
		}
		else if (localName.equals("TimeoutProcess"))
		{
			isTimeoutProcess = false;
		}
		else if (localName.equals("ReSubmitProcess"))
		{
			isReSubmitProcess = false;
		}
		else if (localName.equals("IsStuEvaluate"))
		{
			isIsStuEvaluate = false;
		}
		else if (localName.equals("HwkSubmitId"))
		{
			isHwkSubmitId = false;
		}
		else if (localName.equals("CanSubmit"))
		{
			isCanSubmit = false;
		}
		else if (localName.equals("NoSubmitCount"))
		{
			isNoSubmitCount = false;
		}
		else if (localName.equals("SubmitCount"))
		{
			isSubmitCount = false;
		}
		else if (localName.equals("ListType"))
		{
			isListType = false;
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length)
	{
		String before = mText.trim();
		mText += new String(ch, start, length);
		String str = mText.trim().substring(before.length());
		// str is what this call adds to the element's whole text in mText, trimmed once as a
		// whole, so spaces at chunk boundaries are kept: "Unit" and " 2" become "Unit 2".
		
		// Text of one element may arrive in several chunks, so string fields append to what was read so far
		if (isHomeworkId)
		{
			// For example, chunks "A", " ", "B" give str "A", "", " B", so a trailing space is
			// added only once text follows it. A first chunk of spaces alone gives "", which makes
			// the field non-null. An empty element never calls characters and leaves the field as
			// new HomeworkData() set it.
			if (mHomeworkData.homeworkId == null)
			{
				mHomeworkData.homeworkId = str;
			}
			else
			{
				mHomeworkData.homeworkId = mHomeworkData.homeworkId + str;
			}
		}
		else if (isCourseId)
		{
			if (mHomeworkData.courseId == null)
			{
				mHomeworkData.courseId = str;
			}
			else
			{
				mHomeworkData.courseId = mHomeworkData.courseId + str;
			}
		}
		else if (isDisplayName)
		{
			if (mHomeworkData.displayName == null)
			{
				mHomeworkData.displayName = str;
			}
			else
			{
				mHomeworkData.displayName = mHomeworkData.displayName + str;
			}
		}
		else if (isBeginDate)
		{
			if (mHomeworkData.beginDate == null)
			{
				mHomeworkData.beginDate = str;
			}
			else
			{
				mHomeworkData.beginDate = mHomeworkData.beginDate + str;	
			}
		}
		else if (isEndDate)
		{
			if (mHomeworkData.endDate == null)
			{
				mHomeworkData.endDate = str;
			}
			else
			{
				mHomeworkData.endDate = mHomeworkData.endDate + str;
			}
		}
		else if (isSubmitType)
		{
			if (mHomeworkData.submitType == null)
			{
				mHomeworkData.submitType = str;
			}
			else
			{
				mHomeworkData.submitType = mHomeworkData.submitType + str;
			}
		}
		else if (isUnitName)
		{
			if (mHomeworkData.unitName == null)
			{
				mHomeworkData.unitName = str;
			}
			else
			{
				mHomeworkData.unitName = mHomeworkData.unitName + str;
			}
		}
		else if (isContent)
		{
			if (mHomeworkData.content == null)
			{
				mHomeworkData.content = str;
			}
			else
			{
				mHomeworkData.content = mHomeworkData.content + str;
			}
		}
		else if (isAttachFile)
		{
			// Attachment text follows the same append rule as the other string fields.
			if (mHomeworkData.attachFile == null)
			{
				mHomeworkData.attachFile = str;
			}
			else
			{
				mHomeworkData.attachFile = mHomeworkData.attachFile + str;
			}
		}
		else if (isTimeoutProcess)
		{
			if (mHomeworkData.timeoutProcess == null)
			{
				mHomeworkData.timeoutProcess = str;
			}
			else
			{
				mHomeworkData.timeoutProcess = mHomeworkData.timeoutProcess + str;
			}
		}
		else if (isReSubmitProcess)
		{
			if (mHomeworkData.reSubmitProcess == null)
			{
				mHomeworkData.reSubmitProcess = str;
			}
			else
			{
				mHomeworkData.reSubmitProcess = mHomeworkData.reSubmitProcess + str;
			}
		}
		else if (isIsStuEvaluate)
		{
			if (mHomeworkData.isStuEvaluate == null)
			{
				mHomeworkData.isStuEvaluate = str;
			}
			else
			{
				mHomeworkData.isStuEvaluate = mHomeworkData.isStuEvaluate + str;
			}
		}
		else if (isHwkSubmitId)
		{
			if (mHomeworkData.hwkSubmitId == null)
			{
				mHomeworkData.hwkSubmitId = str;
			}
			else
			{
				mHomeworkData.hwkSubmitId = mHomeworkData.hwkSubmitId + str;
			}
		}
		else if (isCanSubmit)
		{
			// Only text that is exactly "true" after trimming sets true; "True", "1" or empty text
			// give false. The element's whole text in mText decides.
			if ("true".equals(mText.trim()))
			{
				// With chunks "tr" then "ue", the first call sets false and the second sets true,
				// so the last call wins.
				mHomeworkData.canSubmit = true;
			}
			else
			{
				mHomeworkData.canSubmit = false;
			}
		}
		else if (isNoSubmitCount)
		{
			// parseInt throws on empty or non-numeric text; for example, <SubmitCount>
			// </SubmitCount> trims to "". The exception ends the parse, and HomeworkDataListParser
			// returns null. Numbers are read from the element's whole text in mText, so a number
			// split into chunks is read whole: "1" then "2" gives 12.
			mHomeworkData.noSubmitCount = Integer.parseInt(mText.trim());
		}
		else if (isSubmitCount)
		{
			// Same rules as noSubmitCount. A value beyond int range, such as 2147483648, also
			// throws NumberFormatException and ends the parse.
			mHomeworkData.submitCount = Integer.parseInt(mText.trim());
		}
		else if (isListType)
		{
			// If the parser delivers whitespace alone as a first chunk, as in "\n  " before "3",
			// this call already gets parseInt("") and throws before the digit arrives.
			mHomeworkData.listType = Integer.parseInt(mText.trim());
		}
	}
}
