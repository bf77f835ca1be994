package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.ReturnCode;

/**
 * @Title ReturnCodeHandler
 * 
 * @Description: 此類別(類別) 為SAX Parser XML 用於存取 <ReturnCode>
 */
public class ReturnCodeHandler extends DefaultHandler{

    // Logcat Tag - 此Tag不需加上Debug模式的註解
    public static final String TAG = "ReturnCodeHandler";

    // 進入此類別起始時間點
    public float startTime;

    // Debug模式
    public static final boolean D = false;

    /**
     * Created fresh in startDocument, so the getter holds only this document's values. If no
     * Status or Description element appears, those fields keep their defaults.
     */
    private ReturnCode mReturnCode;
    /** The text of the element now open, as the parser has delivered it so far. */
    private String mText = "";

    private boolean isReturnCode = false;
    private boolean isStatus = false;
    private boolean isDescription = false;

    public ReturnCode getReturnCode() {
        return mReturnCode;
    }

    /**
     * SAX may deliver one element's text over several calls. mText keeps the text so far whole
     * and it is trimmed as a whole: Description joins what each call adds to it, and Status is
     * parsed from it on each call and must be one whole integer string, otherwise
     * NumberFormatException ends the parse.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        String before = mText.trim();
        mText += new String(ch, start, length);
        String charsReturned = mText.trim().substring(before.length());

        if (isStatus) {
            mReturnCode.status = Integer.parseInt(mText.trim());
        } else if (isDescription) {
            if (mReturnCode.description == null) {
                mReturnCode.description = charsReturned;
            } else {
                mReturnCode.description += charsReturned;
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Clearing each flag on its end tag keeps whitespace between tags out of the fields.
        if (localName.equals("ReturnCode")) {
            isReturnCode = false;
        } else if (localName.equals("Status")) {
            isStatus = false;
        } else if (localName.equals("Description")) {
            isDescription = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        mReturnCode = new ReturnCode();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        mText = "";
        if (localName.equals("ReturnCode")) {
            isReturnCode = true;
        } else if (localName.equals("Status")) {
            isStatus = true;
        } else if (localName.equals("Description")) {
            isDescription = true;
        }
    }

}
