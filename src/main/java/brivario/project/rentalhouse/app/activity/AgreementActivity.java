/*
 * Shows one of two agreements in a WebView, chosen by the agreementType extra: 0 shows the app's
 * terms of use, and any other value shows the online rent-collection agreement. onCreate reads the
 * type before initHead and initView because both the title and the URL branch on it, and the back
 * row closes the screen.
 */
package brivario.project.rentalhouse.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;

/**
 * 用户注册条款（包含线上收租代理协议和app使用协议）
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv_system_notice;
	private WebSettings settings;
	private String URL;
	private int agreementType = 0;// 0表示用户注册协议，其他表示线上交易协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_agreement);
		// Must be read before initHead and initView, since both choose their content from it.
		agreementType = getIntent().getIntExtra("agreementType", 0);
		initHead();
		initView();
	}

	@Override
	public void initHead() {
		super.initHead();
		if (agreementType == 0) {
			tv_head_middle.setText("房东利器使用条款");
		} else {
			tv_head_middle.setText("在线收租协议");
		}
		ll_head_left.setOnClickListener(this);
		btn_head_right.setVisibility(View.GONE);
	}

	private void initView() {
		wv_system_notice = (WebView) findViewById(R.id.wv_system_notice);
		settings = wv_system_notice.getSettings();
		// 设置加载大屏网页支持缩放功能
		settings.setSupportZoom(true);
		// 优先使用缓存
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setTextSize(WebSettings.TextSize.SMALLER);
		settings.setLoadWithOverviewMode(true);

		if (agreementType == 0) {
			URL = AppApi.URL_USER_REGISTER_AGREEMENT;
		} else {
			// The timestamp query makes every load a new URL, so the cache-first mode set above
			// cannot serve an earlier copy of this page.
			URL = "https://agreement.example/pay-online.html?"
					+ System.currentTimeMillis();
		}

		wv_system_notice.loadUrl(URL);
		wv_system_notice.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside the same WebView instead of leaving the app; returning true
				// marks the load as handled here.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back row is registered with this listener, so any click closes the screen.
		finish();
	}

}
