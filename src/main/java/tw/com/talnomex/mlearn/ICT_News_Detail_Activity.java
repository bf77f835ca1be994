/*
 * Displays one news item passed in through its launching intent: the "caption" extra as plain text
 * and the "content" extra rendered from HTML. A missing extra shows as empty text, and the action
 * bar's home button closes the screen.
 */
package tw.com.talnomex.mlearn;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * 消息明細 Activity
 */
public class ICT_News_Detail_Activity extends SherlockActivity {
    // debug
    public static final boolean D = false;
    public static final String TAG = "ICT_News_Detail_Activity";
    public static final boolean D_STATE = false;
    public static final boolean D_METHOD = false;
    public float startTime;

    SharedPreferences mSharedPreferences;

    AlertDialog.Builder mAlertDialogBuilder;
    AlertDialog mAlertDialog;

    TextView textView_caption;
    TextView textView_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ict_news_detail);

        mSharedPreferences = getSharedPreferences("iNCTU", MODE_PRIVATE);

        mAlertDialogBuilder = new AlertDialog.Builder(this);
        mAlertDialogBuilder.setCancelable(false);

        // for ActionBar
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_ict));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize layout
        textView_caption = (TextView) findViewById(R.id.textView_caption);
        textView_content = (TextView) findViewById(R.id.textView_content);

        // get intent
        Intent intent = this.getIntent();
        // After finish() this call still returns normally; the two text views keep whatever the
        // layout gave them.
        if (intent == null) {
            finish();
        } else {
            String caption = "";
            // getStringExtra returns null when the extra is absent, and the "" default keeps null
            // away from setText and Html.fromHtml.
            if (intent.getStringExtra("caption") != null) {
                caption = intent.getStringExtra("caption");
            }

            String content = "";
            if (intent.getStringExtra("content") != null) {
                content = intent.getStringExtra("content");
            }

            textView_caption.setText(caption);
            // Only content is parsed as HTML, so its tags become styled spans, while markup in the
            // caption would appear literally.
            textView_content.setText(Html.fromHtml(content));
        }

    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        // android.R.id.home is the up button enabled in onCreate; finishing returns to whichever
        // activity started this one.
        case android.R.id.home:
            this.finish();
            break;
        default:
            // Other items go to the superclass, and its return value reports whether they were
            // handled.
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }
}
