package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.SendMailResult;

/**
 * @Title SendMailResultHandler
 * 
 * @Description: 此類別(類別) 為SAX Parser XML 用於存取 <SendMailResult>
 */
public class SendMailResultHandler extends DefaultHandler {

    // Logcat Tag - 此Tag不需加上Debug模式的註解
    public static final String TAG = "SendMailResultHandler";

    // 進入此類別起始時間點
    public float startTime;

    // Debug模式
    public static final boolean D = false;

    /**
     * Replaced in startDocument, so each parse starts from an empty result. Fields keep their
     * defaults when the matching element is missing.
     */
    private SendMailResult mSendMailResult;
    /** The text of the element now open, as the parser has delivered it so far. */
    private String mText = "";

    private boolean isSendMailResult = false;
    private boolean isStatus = false;
    private boolean isDescription = false;

    public SendMailResult getSendMailResult() {
        return mSendMailResult;
    }

    /**
     * Text can come in several chunks. mText keeps the text so far whole and it is trimmed as a
     * whole: Description appends what each call adds to it, while Status is parsed from it per
     * call and must be one whole integer, otherwise NumberFormatException stops the parse.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        String before = mText.trim();
        mText += new String(ch, start, length);
        String charsReturned = mText.trim().substring(before.length());

        if (isStatus) {
            mSendMailResult.status = Integer.parseInt(mText.trim());
        } else if (isDescription) {
            if (mSendMailResult.description == null) {
                mSendMailResult.description = charsReturned;
            } else {
                mSendMailResult.description += charsReturned;
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Clearing the flag on the end tag stops whitespace between tags from reaching the fields.
        if (localName.equals("SendMailResult")) {
            isSendMailResult = false;
        } else if (localName.equals("Status")) {
            isStatus = false;
        } else if (localName.equals("Description")) {
            isDescription = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        mSendMailResult = new SendMailResult();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        mText = "";
        if (localName.equals("SendMailResult")) {
            isSendMailResult = true;
        } else if (localName.equals("Status")) {
            isStatus = true;
        } else if (localName.equals("Description")) {
            isDescription = true;
        }
    }

}
