/*
 * Parses an XML stream of attachment records into an ArrayList of AttachFileInfoData, by running a
 * SAX reader with an AttachFileInfoDataListHandler and returning the list it built.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.AttachFileInfoData;

public class AttachFileInfoDataListParser {
	public static final String TAG = "AttachFileInfoDataListParser";
	public static final boolean D = false;
	
	public float startTime;
	
	public static ArrayList<AttachFileInfoData> parse(InputStream IndexInputStream) {
		if(D) Log.d(TAG, "parse()");

		ArrayList<AttachFileInfoData> attachFileInfoData_list = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xr = parser.getXMLReader();
			AttachFileInfoDataListHandler handler = new AttachFileInfoDataListHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(IndexInputStream));

			// An empty list here means the document held no AttachFileInfoData element.
			attachFileInfoData_list = handler.getAttachFileInfoDataList();
		} catch (Exception e) {
			// Any failure, XML, I/O or a bad number in the handler, makes the result null and
			// drops every entry read so far.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}

		return attachFileInfoData_list;
	}
}
