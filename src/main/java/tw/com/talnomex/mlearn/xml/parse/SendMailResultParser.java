package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.SendMailResult;

/**
 * @Title SendMailResultParser
 * 
 * @Description: 此類別(類別) 為SAX Parser XML 用於解析 <SendMailResult>
 */
public class SendMailResultParser {

    // Logcat Tag - 此Tag不需加上Debug模式的註解
    public static final String TAG = "SendMailResultParser";

    // 進入此類別起始時間點
    public float startTime;

    // Debug模式
    public static final boolean D = false;

    /**
     * 此方法用於解析 <SendMailResult>XML
     * 
     * @param is
     *            xml
     * @return SendMailResult
     */
    public static SendMailResult parse(InputStream is) {
        // Returned as null on any exception, including malformed XML and a non-numeric Status from
        // the handler.
        SendMailResult sendMailResult = null;

        try {
            // XMLReader instance
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // SendMailResultHandler instance
            SendMailResultHandler handler = new SendMailResultHandler();

            // 設定處理程序
            reader.setContentHandler(handler);

            // 開始解析 <SendMailResult>
            InputSource inputSource = new InputSource(is);

            reader.parse(inputSource);

            // Non-null after a successful parse, because startDocument always creates the result.
            sendMailResult = handler.getSendMailResult();

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        return sendMailResult;

    }

}
