/*
 * Shows a remote page inside a WebView with JavaScript enabled and keeps link navigation inside
 * that view. Links with schemes other than http(s) or file are handed to another app through
 * ACTION_VIEW. The back key steps back through the WebView's history before it is allowed to close
 * the activity.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivario.project.rentalhouse.app.R;

public class UpdateAppActivity extends Activity {
    private WebView wv_version_update;//版本更新显示


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_page);
        Init();
    }

    private void Init() {
        wv_version_update = (WebView) findViewById(R.id.wv_version_update);
        wv_version_update.setWebViewClient(new webViewClient());
        wv_version_update.loadUrl("https://m.homeupdate.example/");
        wv_version_update.getSettings().setJavaScriptEnabled(true);//支持js
        // On key-down, back is consumed only while the WebView has a previous page; returning
        // false otherwise lets the default back handling finish the activity.
        wv_version_update.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && wv_version_update.canGoBack()) {
                        wv_version_update.goBack(); //goBack()表示返回webView的上一页面
                        return true;
                    }
                }
                return false;
            }
        });
    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the WebView never loads a link on its own. Web
            // and file links are loaded explicitly in this view, while other schemes go to an
            // external app, with any failure to start one ignored so the page stays.
            if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https") && !url.toLowerCase().startsWith("file")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

    }
}
