/*
 * Builds one SystemNewsData from a SAX event stream, as the content handler of an XMLReader.
 * startDocument makes a fresh object, startElement clears the text buffer and raises the flag of
 * the child element that opened, characters routes text into the field whose flag is up, and
 * endElement lowers that flag again. Each opening SystemNewsData element replaces the object, so
 * after a parse the getter holds the fields of the last such element, or an untouched object if
 * none appeared.
 */
package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.SystemNewsData;

/**
 * @Title SystemNewsDataHandler
 * 
 * @Description: 此類別(類別) 為SAX Parser XML 用於存取 <SystemNewsData>
 */
public class SystemNewsDataHandler extends DefaultHandler {

    // Logcat Tag - 此Tag不需加上Debug模式的註解
    public static final String TAG = "SystemNewsDataHandler";

    // 進入此類別起始時間點
    public float startTime;

    // Debug模式
    public static final boolean D = false;

    /**
     * The object being filled; set at document start and again at each SystemNewsData start, then
     * read through the getter once the parse ends.
     */
    private SystemNewsData mSystemNewsData;
    /** The text of the element now open, as the parser has delivered it so far. */
    private String mText = "";

    /**
     * One flag per recognised element name, raised in startElement and lowered in endElement, so
     * characters knows which field the current text belongs to.
     */
    private boolean isSystemNewsData = false;
    private boolean isNewsId = false;
    private boolean isCaption = false;
    private boolean isIsUrl = false;
    private boolean isBeginTime = false;
    private boolean isEndTime = false;
    private boolean isPosterName = false;
    private boolean isPostTime = false;
    private boolean isContent = false;

    /**
     * Returns null until startDocument has run, so read it only after XMLReader.parse returns.
     */
    public SystemNewsData getSystemNewsData() {
        return mSystemNewsData;
    }

    /**
     * Text may arrive over several calls, so string fields join the chunks: charsReturned is what
     * this call adds to the element's whole text in mText, trimmed once as a whole. A field that
     * appears twice is concatenated, not replaced.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        // Example: chunks "Hello " then "world" give charsReturned "Hello" first (before is
        // empty), then before "Hello", whole trimmed text "Hello world" and charsReturned "
        // world", so the inner space survives while the element's outer spaces are dropped.
        String before = mText.trim();
        mText += new String(ch, start, length);
        String charsReturned = mText.trim().substring(before.length());

        // Only the first raised flag in this chain takes the text; a whitespace-only first chunk
        // still sets the field to an empty string rather than leaving it null.
        if (isNewsId) {
            if (mSystemNewsData.newsId == null) {
                mSystemNewsData.newsId = charsReturned;
            } else {
                mSystemNewsData.newsId += charsReturned;
            }
        } else if (isCaption) {
            if (mSystemNewsData.caption == null) {
                mSystemNewsData.caption = charsReturned;
            } else {
                mSystemNewsData.caption += charsReturned;
            }
        } else if (isIsUrl) {
            // Only the exact text "true" after trimming sets the flag, so "True", "1" or an empty
            // value give false. The whole text of IsUrl in mText decides.
            if ("true".equals(mText.trim())) {
                mSystemNewsData.isUrl = true;
            } else {
                mSystemNewsData.isUrl = false;
            }
        } else if (isBeginTime) {
            if (mSystemNewsData.beginTime == null) {
                mSystemNewsData.beginTime = charsReturned;
            } else {
                mSystemNewsData.beginTime += charsReturned;
            }
        } else if (isEndTime) {
            if (mSystemNewsData.endTime == null) {
                mSystemNewsData.endTime = charsReturned;
            } else {
                mSystemNewsData.endTime += charsReturned;
            }
        } else if (isPosterName) {
            if (mSystemNewsData.posterName == null) {
                mSystemNewsData.posterName = charsReturned;
            } else {
                mSystemNewsData.posterName += charsReturned;
            }
        } else if (isPostTime) {
            if (mSystemNewsData.postTime == null) {
                mSystemNewsData.postTime = charsReturned;
            } else {
                mSystemNewsData.postTime += charsReturned;
            }
        } else if (isContent) {
            if (mSystemNewsData.content == null) {
                mSystemNewsData.content = charsReturned;
            } else {
                mSystemNewsData.content += charsReturned;
            }
        }
    }

    /**
     * Lowers the flag of the element that closed, so whitespace between sibling elements is not
     * appended to that field; the SystemNewsData branch only clears its flag and keeps the object.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals("SystemNewsData")) {
            isSystemNewsData = false;

        } else if (localName.equals("NewsId")) {
            isNewsId = false;
        } else if (localName.equals("Caption")) {
            isCaption = false;
        } else if (localName.equals("IsUrl")) {
            isIsUrl = false;
        } else if (localName.equals("BeginTime")) {
            isBeginTime = false;
        } else if (localName.equals("EndTime")) {
            isEndTime = false;
        } else if (localName.equals("PosterName")) {
            isPosterName = false;
        } else if (localName.equals("PostTime")) {
            isPostTime = false;
        } else if (localName.equals("Content")) {
            isContent = false;
        }
    }

    /**
     * Gives the getter a non-null result even when the document has no SystemNewsData element.
     */
    @Override
    public void startDocument() throws SAXException {
        mSystemNewsData = new SystemNewsData();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        // Restarting the buffer makes the offsets in characters relative to this element alone;
        // otherwise the IsUrl check would see earlier elements' text and this element's leading
        // whitespace would leak into its field.
        mText = "";
        if (localName.equals("SystemNewsData")) {
            isSystemNewsData = true;
            // A second SystemNewsData element starts over with a new object, dropping the fields
            // gathered from the one before.
            mSystemNewsData = new SystemNewsData();
        } else if (localName.equals("NewsId")) {
            isNewsId = true;
        } else if (localName.equals("Caption")) {
            isCaption = true;
        } else if (localName.equals("IsUrl")) {
            isIsUrl = true;
        } else if (localName.equals("BeginTime")) {
            isBeginTime = true;
        } else if (localName.equals("EndTime")) {
            isEndTime = true;
        } else if (localName.equals("PosterName")) {
            isPosterName = true;
        } else if (localName.equals("PostTime")) {
            isPostTime = true;
        } else if (localName.equals("Content")) {
            isContent = true;
        }
    }
}
