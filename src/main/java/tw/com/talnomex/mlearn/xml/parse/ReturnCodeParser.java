package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.ReturnCode;

/**
 * @Title ReturnCodeParser
 * 
 * @Description: 此類別(類別) 為SAX Parser XML 用於解析 <ReturnCode>
 */
public class ReturnCodeParser {

    // Logcat Tag - 此Tag不需加上Debug模式的註解
    public static final String TAG = "ReturnCodeParser";

    // 進入此類別起始時間點
    public float startTime;

    // Debug模式
    public static final boolean D = false;

    /**
     * 此方法用於解析 <ReturnCode>XML
     * 
     * @param is
     *            xml
     * @return ReturnCode
     */
    public static ReturnCode parse(InputStream is) {
        // Stays null when anything throws: parser setup, reading the stream, malformed XML or a
        // non-numeric Status.
        ReturnCode returnCode = null;

        try {
            // XMLReader instance
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // ReturnCodeHandler instance
            ReturnCodeHandler handler = new ReturnCodeHandler();

            // 設定處理程序
            reader.setContentHandler(handler);

            // 開始解析 <ReturnCode>
            InputSource inputSource = new InputSource(is);

            reader.parse(inputSource);

            // Never null after a clean parse, because startDocument always creates the object.
            returnCode = handler.getReturnCode();

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        return returnCode;

    }

}
