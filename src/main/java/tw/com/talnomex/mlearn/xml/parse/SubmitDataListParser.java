package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.SubmitData;

/**
 * @Title SubmitDataListParser
 * 
 * @Description: 此類別(類別) 為SAX Parser XML 用於解析 <SubmitData> 列表
 */
public class SubmitDataListParser {

    // Logcat Tag - 此Tag不需加上Debug模式的註解
    public static final String TAG = "SubmitDataListParser";

    // 進入此類別起始時間點
    public float startTime;

    // Debug模式
    public static final boolean D = false;

    /**
     * 此方法用於解析 <SubmitData> 列表 XML
     * 
     * @param is
     *            xml
     * @return ArrayList<SubmitData>
     */
    public static ArrayList<SubmitData> parse(InputStream is) {
        // Null on any exception, such as malformed XML or a field tag before the first SubmitData.
        // An empty list means the parse succeeded with no items.
        ArrayList<SubmitData> submitData_list = null;

        try {
            // XMLReader instance
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // SubmitDataListHandler instance
            SubmitDataListHandler handler = new SubmitDataListHandler();

            // 設定處理程序
            reader.setContentHandler(handler);

            // 開始解析 <SubmitData> 列表
            InputSource inputSource = new InputSource(is);

            reader.parse(inputSource);

            // Callers must tell this list apart from null, which signals failure.
            submitData_list = handler.getSubmitDataList();

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        return submitData_list;

    }

}
