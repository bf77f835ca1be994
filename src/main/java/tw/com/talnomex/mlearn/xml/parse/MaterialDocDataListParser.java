/*
 * Runs a SAX parse of one XML stream through a fresh MaterialDocDataListHandler and returns the
 * list of records it built, or null when the parse throws.
 */
package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.MaterialDocData;

public class MaterialDocDataListParser {

	public static final String TAG = "MaterialDocDataListParser";
	public static final boolean D = false;

	public float startTime;

	/**
	 * A successful parse of a document with no MaterialDocData element returns an empty list, so
	 * null only means a thrown exception, such as a NumberFormatException from a numeric field.
	 */
	public static ArrayList<MaterialDocData> parse(InputStream xmlIs){
		ArrayList<MaterialDocData> materialDocData_list = null;
		try {
			SAXParserFactory sf = SAXParserFactory.newInstance();
			SAXParser sp = sf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// external entities resolve to empty content
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			MaterialDocDataListHandler materialDocDataListHandler = new MaterialDocDataListHandler();
			xr.setContentHandler(materialDocDataListHandler);
			xr.parse(new InputSource(xmlIs));
			materialDocData_list = materialDocDataListHandler
					.getMaterialDocDataList();
		} catch(Exception e) {
			// String.valueOf keeps a null message from reaching Log.d as null.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return materialDocData_list;
	}

}
