package tw.com.talnomex.mlearn.xml.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.SubmitData;

/**
 * @Title SubmitDataListHandler
 * 
 * @Description: 此類別(類別) 為SAX Parser XML 用於存取 <SubmitData> 列表
 */
public class SubmitDataListHandler extends DefaultHandler{

    // Logcat Tag - 此Tag不需加上Debug模式的註解
    public static final String TAG = "SubmitDataListHandler";

    // 進入此類別起始時間點
    public float startTime;

    // Debug模式
    public static final boolean D = false;

    /**
     * Created in startDocument, so a document with no SubmitData element yields an empty list
     * rather than null.
     */
    private ArrayList<SubmitData> mSubmitDataList;
    /**
     * Replaced at each SubmitData start tag and added to the list at its end tag, so the list
     * follows document order. A field tag before the first SubmitData finds this null and throws.
     * One after a SubmitData closes writes into the item already added.
     */
    private SubmitData mSubmitData;
    /** The text of the element now open, as the parser has delivered it so far. */
    private String mText = "";

    public boolean isSubmitData = false;
    public boolean isHwkId = false;
    public boolean isSubmitTime = false;
    public boolean isSubmiter = false;
    public boolean isHwkSubmitId = false;

    public ArrayList<SubmitData> getSubmitDataList() {
        return mSubmitDataList;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A field may arrive over several calls, so chunks are concatenated onto the current item:
        // charsReturned is what this call adds to the element's whole text in mText, trimmed once
        // as a whole. A field repeated inside one item is joined, not replaced. If several flags
        // were set at once, the first one checked here would win.
        String before = mText.trim();
        mText += new String(ch, start, length);
        String charsReturned = mText.trim().substring(before.length());

        if (isHwkId) {
            if (mSubmitData.hwkId == null) {
                mSubmitData.hwkId = charsReturned;
            } else {
                mSubmitData.hwkId += charsReturned;
            }
        } else if (isSubmitTime) {
            if (mSubmitData.submitTime == null) {
                mSubmitData.submitTime = charsReturned;
            } else {
                mSubmitData.submitTime += charsReturned;
            }
        } else if (isSubmiter) {
            if (mSubmitData.submiter == null) {
                mSubmitData.submiter = charsReturned;
            } else {
                mSubmitData.submiter += charsReturned;
            }
        } else if (isHwkSubmitId) {
            if (mSubmitData.hwkSubmitId == null) {
                mSubmitData.hwkSubmitId = charsReturned;
            } else {
                mSubmitData.hwkSubmitId += charsReturned;
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The item is stored only here, so a document cut off inside a SubmitData fails the parse
        // instead of giving a partial item.
        if (localName.equals("SubmitData")) {
            isSubmitData = false;
            
            mSubmitDataList.add(mSubmitData);
            
        } else if (localName.equals("HwkId")) {
            isHwkId = false;
        } else if (localName.equals("SubmitTime")) {
            isSubmitTime = false;
        } else if (localName.equals("Submiter")) {
            isSubmiter = false;
        } else if (localName.equals("HwkSubmitId")) {
            isHwkSubmitId = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        mSubmitDataList = new ArrayList<SubmitData>();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        mText = "";
        if (localName.equals("SubmitData")) {
            isSubmitData = true;
            
            mSubmitData = new SubmitData();
            
        } else if (localName.equals("HwkId")) {
            isHwkId = true;
        } else if (localName.equals("SubmitTime")) {
            isSubmitTime = true;
        } else if (localName.equals("Submiter")) {
            isSubmiter = true;
        } else if (localName.equals("HwkSubmitId")) {
            isHwkSubmitId = true;
        }
    }
}
