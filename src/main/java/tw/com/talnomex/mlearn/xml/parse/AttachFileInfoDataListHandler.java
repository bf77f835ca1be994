/*
 * Builds a list of AttachFileInfoData from a SAX event stream, one entry per AttachFileInfoData
 * element, in document order. startElement opens a new entry or raises the flag for the child
 * element now open, characters writes that child's text into the current entry, and endElement
 * lowers the flag or, at the closing AttachFileInfoData tag, adds the entry to the list. The
 * flags, the text buffer and the current entry are the state these callbacks share.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.AttachFileInfoData;

public class AttachFileInfoDataListHandler extends DefaultHandler {
	public static final String TAG = "AttachFileInfoDataListHandler";
	public static final boolean D = false;
	
	public float startTime;
	
	/**
	 * Made fresh in startDocument; null until a document starts.
	 */
	private ArrayList<AttachFileInfoData> mAttachFileInfoDataList;
	/**
	 * The entry being filled; replaced at each AttachFileInfoData start tag, while the list keeps
	 * the one it replaced.
	 */
	private AttachFileInfoData mAttachFileInfoData;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";
	
	public boolean isAttachFileInfoData;
	/**
	 * Flags are independent; characters checks them in a fixed else-if order, so only the first
	 * raised flag in that order gets the text.
	 */
	public boolean isMediaCategory,isAttachMediaId, isContentMediaId, isDisplayFileName, isRealityFileName, isMimeType,
			isFileSize,isDescription, isCreateTime, isSourceAttachId, isIsViewGuest;

	/**
	 * Returns the same list the handler fills, not a copy.
	 */
	public ArrayList<AttachFileInfoData> getAttachFileInfoDataList() {
		return mAttachFileInfoDataList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		if(D) Log.d(TAG, "startDocument()");
	    
		/* Create a new ArrayList to hold the AttachFileInfoData objects */
		mAttachFileInfoDataList = new ArrayList<AttachFileInfoData>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Clears the text buffer at every start tag, so numeric parses and trimming see only this
		// element's text.
		mText = "";
		if (localName.equals("AttachFileInfoData")) {
			isAttachFileInfoData = true;
			// A new object per entry, so fields of one entry never carry into the next.
			mAttachFileInfoData = new AttachFileInfoData();
		} else if (localName.equals("MediaCategory")) {
			isMediaCategory = true;
		} else if (localName.equals("AttachMediaId")) {
			isAttachMediaId = true;
		} else if (localName.equals("ContentMediaId")) {
			isContentMediaId = true;
		} else if (localName.equals("DisplayFileName")) {
			isDisplayFileName = true;
		} else if (localName.equals("RealityFileName")) {
			isRealityFileName = true;
		} else if (localName.equals("MimeType")) {
			isMimeType = true;
		} else if (localName.equals("FileSize")) {
			isFileSize = true;
		} else if (localName.equals("Description")) {
			isDescription = true;
		} else if (localName.equals("CreateTime")) {
			isCreateTime = true;
		} else if (localName.equals("SourceAttachId")) {
			isSourceAttachId = true;
		} else if (localName.equals("IsViewGuest")) {
			isIsViewGuest = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("AttachFileInfoData")) {
			isAttachFileInfoData = false;
			// Adds at the closing tag, so an entry appears in the list only after all its children
			// are read.
			mAttachFileInfoDataList.add(mAttachFileInfoData);
		} else if (localName.equals("MediaCategory")) {
			isMediaCategory = false;
		} else if (localName.equals("AttachMediaId")) {
			isAttachMediaId = false;
		} else if (localName.equals("ContentMediaId")) {
			isContentMediaId = false;
		} else if (localName.equals("DisplayFileName")) {
			isDisplayFileName = false;
		} else if (localName.equals("RealityFileName")) {
			isRealityFileName = false;
		} else if(localName.equals("MimeType")){
			isMimeType = false;
		} else if(localName.equals("FileSize")){
			isFileSize = false;
		} else if(localName.equals("Description")){
			isDescription = false;
		} else if(localName.equals("CreateTime")){
			isCreateTime = false;
		} else if(localName.equals("SourceAttachId")){
			isSourceAttachId = false;
		} else if(localName.equals("IsViewGuest")){
			isIsViewGuest = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// before is the trimmed text seen up to now; its length marks where this chunk's new
		// trimmed text starts. Example: chunks " a" and "b " give temp "a", then "b".
		String before = mText.trim();
		mText += new String(ch, start, length);
		String temp = mText.trim().substring(before.length());
		
		// MediaCategory, FileSize and IsViewGuest are parsed as numbers, from the element's whole
		// text in mText. Non-numeric text throws, which aborts the whole parse, and the parser
		// returns null instead of a partial list.
		if ( isMediaCategory == true) {
			// Re-parsed on each chunk, so digits split as "1" and "5" set 1 and then 15.
			mAttachFileInfoData.mediaCategory = Integer.parseInt(mText.trim());
		} else if(isAttachMediaId == true){
			// String fields may be delivered in several chunks; temp is what this call adds to
			// the element's whole text, trimmed once as a whole, and is appended to what is
			// already there.
			if(mAttachFileInfoData.attachMediaId == null){
				mAttachFileInfoData.attachMediaId = temp;
			}else{
				// A repeated AttachMediaId element in one entry is appended, not replaced; the
				// same holds for every string field here.
				mAttachFileInfoData.attachMediaId = mAttachFileInfoData.attachMediaId + temp;
			}
		}else if(isContentMediaId == true){
			if(mAttachFileInfoData.contentMediaId == null){
				mAttachFileInfoData.contentMediaId = temp;
			}else{
				mAttachFileInfoData.contentMediaId = mAttachFileInfoData.contentMediaId + temp;
			}
		}else if(isDisplayFileName == true){
			if(mAttachFileInfoData.displayFileName == null){
				mAttachFileInfoData.displayFileName = temp;
			}else{
				mAttachFileInfoData.displayFileName = mAttachFileInfoData.displayFileName + temp;
			}
		}else if(isRealityFileName == true){
			if(mAttachFileInfoData.realityFileName == null){
				mAttachFileInfoData.realityFileName = temp;
			}else{
				mAttachFileInfoData.realityFileName = mAttachFileInfoData.realityFileName + temp;
			}
		}else if(isMimeType == true){
			if(mAttachFileInfoData.mimeType == null){
				mAttachFileInfoData.mimeType = temp;
			}else{
				mAttachFileInfoData.mimeType = mAttachFileInfoData.mimeType + temp;
			}
		}else if(isFileSize == true){
			// Long, so sizes past the int range, such as 3000000000, still parse.
			mAttachFileInfoData.fileSize = Long.parseLong(mText.trim());
		}else if(isDescription == true){
			if(mAttachFileInfoData.description == null){
				mAttachFileInfoData.description = temp;
			}else{
				mAttachFileInfoData.description = mAttachFileInfoData.description + temp;
			}
		}else if(isCreateTime == true){
			if(mAttachFileInfoData.createTime== null){
				mAttachFileInfoData.createTime = temp;
			}else{
				mAttachFileInfoData.createTime = mAttachFileInfoData.createTime + temp;
			}
		}else if(isSourceAttachId == true){
			if(mAttachFileInfoData.sourceAttachId == null){
				mAttachFileInfoData.sourceAttachId = temp;
			}else{
				mAttachFileInfoData.sourceAttachId = mAttachFileInfoData.sourceAttachId + temp;
			}
		}else if(isIsViewGuest == true){
			// A repeated numeric element overwrites the earlier value, unlike the string fields.
			mAttachFileInfoData.isViewGuest = Integer.parseInt(mText.trim());
		}
	}
}
