/*
 * Shows a calendar web page inside a WebView, in an action-bar activity whose home button closes
 * it. onCreate does all the setup in one pass: it opens the "iNCTU" preferences, prepares an alert
 * builder that can't be cancelled, styles the action bar, configures the WebView and starts
 * loading Constants.CALENDAR_URL. The other lifecycle overrides only forward to the superclass.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import tw.com.talnomex.mlearn.utils.Constants;

//學習行事曆的Activity，顯示學習行事曆
public class ICT_Calendar_Activity extends SherlockActivity {

	// debugging
	public static final String TAG = "ICT_Calendar_Activity";
	/**
	 * D is false, so D_STATE and D_METHOD are also false as compile-time constants; they turn on
	 * only if D is set to true.
	 */
	public static final boolean D = false;
	public static final boolean D_STATE = D && true;// 生命週期
	public static final boolean D_METHOD = D && true;// 函數

	/******************** 執行時間 **********************/
	public float startTime;
	/******************************************************/

	// 顯示學習行事曆的WebView
	WebView webView1;

	// AlertDialog、Builder
	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDialogBuilder;

	SharedPreferences mSharedPreferences;

	/**
	 * 建立Activity方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ict_calendar);

		// SharedPreferences
		mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

		// AlertDialog
		mAlertDialogBuilder = new AlertDialog.Builder(this);
		mAlertDialogBuilder.setCancelable(false);// 須等使用者點了按鈕，才消失

		// 設定功能圖示到上方icon的位置、顯示功能表題目
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// 顯示學習行事曆的WebView
		webView1 = (WebView) findViewById(R.id.webView1);

		WebSettings websettings = webView1.getSettings();
		websettings.setSupportZoom(true); // 支援縮放
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);
		webView1.getSettings().setDefaultTextEncodingName("utf-8");
		// Giving the WebView a plain WebViewClient keeps link navigation inside this WebView,
		// rather than passing each URL to an external browser.
		webView1.setWebViewClient(new WebViewClient()); // 覆寫WebView
		webView1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // WebView右邊的Scrollbar不要佔據給文字呈現的空間
		// The page is requested once per activity creation; nothing reloads it on resume.
		webView1.loadUrl(Constants.CALENDAR_URL);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	//設定功能列上的按鈕的動作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the home item, which this method handles itself; any other item
		// returns whatever the superclass decides.
		boolean b = false;
		switch (item.getItemId()) {
		case android.R.id.home:

			// finish closes this screen, so the up arrow acts like back and returns to the
			// activity beneath it.
			finish();
			b = true;
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}

		return b;
	}
}
