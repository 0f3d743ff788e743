/*
 * Shows the online-rent usage agreement in a WebView; agreeing opens BindAlipayActivity and closes
 * this screen, while the header back button only closes it.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.onlineRent.BindAlipayActivity;

/**
 * 在线交租使用协议
 */
public class OlRentsAgreement extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private WebView wv_system_notice;

    private WebSettings settings;

    Button btn_agree;

    private String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ol_rents_agreement);
        mContext = this;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("在线交租使用协议");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {

        wv_system_notice = (WebView) findViewById(R.id.wv_system_notice);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(this);

        settings = wv_system_notice.getSettings();
        settings.setSupportZoom(true);                          //支持页面缩放
        // Uses a cached copy of a resource when one exists and goes to the network otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setTextSize(WebSettings.TextSize.SMALLER);
        settings.setLoadWithOverviewMode(true);

        // The current time in milliseconds is added as a query string, so each opening requests a
        // distinct address.
        URL = "https://service.example/pay-online.html?" + System.currentTimeMillis();
        wv_system_notice.loadUrl(URL);
        // Loading the new address in the same view and returning true keeps link navigation inside
        // this WebView.
        wv_system_notice.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_agree:
                // Closing after the start means back from the next screen does not return to the
                // agreement.
                startActivity(BindAlipayActivity.class);
                finish();
                break;
        }
    }
}
