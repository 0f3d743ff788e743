/*
 * Shows a web page in a WebView, with the page URL and a title-selecting type read from the
 * launching Intent. onCreate reads both extras before initHead and initView, because the title
 * depends on type and the page load depends on url. Links in the page stay in the same WebView,
 * except "tel:" links, which go to an external app. The header's left button and the hardware back
 * key both step back through the WebView history before leaving the screen.
 */
package brivario.project.rentalhouse.app.activity.find;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

public class SupportingServiceActivity extends BaseActivity implements View.OnClickListener {
    private String url;
    private int type;
    private WebView wv_system_notice;
    private WebSettings settings;
    /**
     * Compared against the "type" extra. Any other value, including the default 0 used when the
     * extra is missing, gets the shop title instead of the help title.
     */
    public static int ONLINE_HELP = 1;//在线帮助

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_agreement);
        this.url = getIntent().getStringExtra("url");
        this.type = getIntent().getIntExtra("type", 0);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        if (type == ONLINE_HELP) {
            tv_head_middle.setText(getString(R.string.text_app_help));
        } else {
            tv_head_middle.setText(getString(R.string.text_fragment_find_shop_title));
        }
        ll_head_left.setOnClickListener(this);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        wv_system_notice = (WebView) findViewById(R.id.wv_system_notice);
        settings = wv_system_notice.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        wv_system_notice.loadUrl(url);
        wv_system_notice.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "tel:" URLs go to the system as ACTION_VIEW. If no app can handle them, the
                // exception is only printed. True is still returned, so the WebView never tries to
                // load the tel: URL itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Every other URL is loaded into this same WebView, and returning true marks
                    // the load as already handled.
                    view.loadUrl(url);
                    return true;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Walks back one page of WebView history and closes the activity only when no history is
        // left.
        if (wv_system_notice.canGoBack()) {
            wv_system_notice.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // Only the back key is consumed, and only while history remains. Every other key, and back
        // on the first page, falls through to the inherited handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_system_notice.canGoBack()) {
            wv_system_notice.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }

}
