package tw.com.talnomex.mlearn.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.talnomex.mlearn.model.GetAbsenceDescrResponse;

/**
 * Keeps only the text of GetAbsenceDescrResult. Text in any other element is ignored.
 */
public class GetAbsenceDescrResponseHandler extends DefaultHandler {

	public static final String TAG = "GetAbsenceDescrResponseHandler";
	public static final boolean D = false;

	public float startTime;

	private GetAbsenceDescrResponse mGetAbsenceDescrResponse;
	/** The text of the element now open, as the parser has delivered it so far. */
	private String mText = "";

	private boolean isGetAbsenceDescrResponse = false;
	private boolean isGetAbsenceDescrResult = false;

	public GetAbsenceDescrResponse getGetAbsenceDescrResponse() {
		return mGetAbsenceDescrResponse;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new response per document, so the getter returns null before any parse.
		mGetAbsenceDescrResponse = new GetAbsenceDescrResponse();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		mText = "";
		if (localName.equals("GetAbsenceDescrResponse")) {
			isGetAbsenceDescrResponse = true;
		} else if (localName.equals("GetAbsenceDescrResult")) {
			isGetAbsenceDescrResult = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("GetAbsenceDescrResponse")) {
			isGetAbsenceDescrResponse = false;
		} else if (localName.equals("GetAbsenceDescrResult")) {
			isGetAbsenceDescrResult = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		String before = mText.trim();
		mText += new String(ch, start, length);
		String chars = mText.trim().substring(before.length());
		// Chunks are joined, and the element's whole text in mText is trimmed once: chars is what
		// this call adds to it. An element with no text gets no characters() call, so the
		// field stays as created.
		if (isGetAbsenceDescrResult) {
			if (mGetAbsenceDescrResponse.getAbsenceDescrResult == null) {
				mGetAbsenceDescrResponse.getAbsenceDescrResult = chars;
			} else {
				mGetAbsenceDescrResponse.getAbsenceDescrResult += chars;
			}
		}
	}
}
