package tw.com.talnomex.mlearn.xml.parse;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.talnomex.mlearn.model.SystemNewsData;

/**
 * @Title SystemNewsDataListParser
 * 
 * @Description: 此類別(類別) 為SAX Parser XML 用於解析 <SystemNewsData> 列表
 */
public class SystemNewsDataListParser {

    // Logcat Tag - 此Tag不需加上Debug模式的註解
    public static final String TAG = "SystemNewsDataListParser";

    // 進入此類別起始時間點
    public float startTime;

    // Debug模式
    public static final boolean D = false;

    /**
     * 此方法用於解析 <SystemNewsData> 列表 XML
     * 
     * @param is
     *            xml
     * @return ArrayList<SystemNewsData>
     */
    public static ArrayList<SystemNewsData> parse(InputStream is) {
        // Null on any exception, including malformed or truncated XML and field tags before the
        // first item. Callers must tell null apart from an empty list.
        ArrayList<SystemNewsData> systemNewsData_list = null;

        try {
            // XMLReader instance
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // SystemNewsDataListHandler instance
            SystemNewsDataListHandler handler = new SystemNewsDataListHandler();

            // 設定處理程序
            reader.setContentHandler(handler);

            // 開始解析 <SystemNewsData> 列表
            InputSource inputSource = new InputSource(is);

            reader.parse(inputSource);

            // An empty list here means the parse succeeded but the document held no SystemNewsData
            // items.
            systemNewsData_list = handler.getSystemNewsDataList();

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
        return systemNewsData_list;

    }

}
