/*
 * Shows one news page in a WebView and lets the user share it. onCreate reads the intent extras
 * (the page address arrives as "id", together with the share title, description, image URL and an
 * isShare flag), then initHead wires the header and initView configures the WebView, loading the
 * address only when it is http or https. A single click listener dispatches header and share-popup
 * taps by view id. The WeixinShareManager path fetches the thumbnail on a worker thread and hands
 * off to a main-thread Handler, while the QQShareManager path shares directly; both close the
 * popup afterwards.
 */
package brivario.project.rentalhouse.app.activity.find;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class DetailActivity extends BaseActivity{

	/**
	 * Despite its name, holds the page address: it is loaded into the WebView and passed to both
	 * share content objects.
	 */
	private String id;
	private String title;// 微信分享的标题
	private String description;// 微信分享的描述
	private String imageUrl;// 微信分享的图片地址
	/**
	 * Filled by the worker thread in sendWx from imageUrl; it stays null when imageUrl is empty,
	 * and the Handler then falls back to the launcher icon.
	 */
	private Bitmap thumb;// 微信分享的小图片
	/**
	 * Defaults to true when the extra is absent; false hides the share icon in initHead.
	 */
	private boolean isShare;
	private WebView mWebView;
	private ProgressBar bar;
	/**
	 * Non-null only while the share popup is live; every dismiss path resets it to null, so
	 * closePopView and the touch listener can test for a showing popup.
	 */
	private PopupWindow popView;
	public ImageView iv_head_right;
	private WeixinShareManager wsm;
	private QQShareManager qsm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		description = getIntent().getStringExtra("description");
		imageUrl = getIntent().getStringExtra("imageUrl");
		isShare = getIntent().getBooleanExtra("isShare",true);
		// initHead must run after the extras are read, because it checks isShare.
		initHead();
		initView();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText("详情");
		iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
		// The back arrow and the share icon use the same onClicklistener, which switches on the
		// view id.
		ll_head_left.setOnClickListener(onClicklistener);
		iv_head_right.setOnClickListener(onClicklistener);
		if(!isShare) {
			iv_head_right.setVisibility(View.GONE);
		}
	}

	private void initView(){
		wsm = WeixinShareManager.getInstance(this);
		qsm = QQShareManager.getInstance(this);
		mWebView = (WebView) findViewById(R.id.webview);
		bar = (ProgressBar) findViewById(R.id.detail_progressBar); 
		
		@SuppressWarnings("deprecation")
		WebSettings webSettings = mWebView.getSettings();
		// 设置WebView的属性，此时可以让WebView支持JavaScript脚本
		webSettings.setJavaScriptEnabled(true);

		webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。
		webSettings.setLoadWithOverviewMode(true);

		/**
		 * 用WebView显示图片，可使用这个参数 设置网页布局类型： 1、LayoutAlgorithm.NARROW_COLUMNS ：
		 * 适应内容大小 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
		 */
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		/**
		 * 用WebView显示图片，可使用这个参数
		 */
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);



		// setMixedContentMode exists only from API 21; compatibility mode lets an https page load
		// some http subresources.
		if (Build.VERSION.SDK_INT >= 21)
		{
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again, so a new load after a
				// finished one brings the bar back.
				if(newProgress==100){ 
					bar.setVisibility(View.INVISIBLE);
				}else{
					if(View.INVISIBLE==bar.getVisibility()){
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// 设置Web视图

		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links go to whatever activity handles ACTION_VIEW; if none exists, the
				// exception is only logged and the link is still consumed.
				if(url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri
							.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
		        }
				// Only http/https links are reloaded inside this WebView; because true is returned
				// for every scheme, other links never leave the page.
				if(isWebUrl(url)){
					view.loadUrl(url);// 当打开新链接时，使内容在当前WebView中显示,而不是默认打开系统自带的浏览器
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel(); //证书无效时不加载
			}
		});

		// Nothing is loaded when the id extra is null or not an http(s) address, which leaves the
		// WebView blank.
		if(isWebUrl(id)){
			mWebView.loadUrl(id);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and leaves the activity only when there is no
		// earlier page; the header back arrow behaves the same way.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inflates the share sheet at full screen size and shows it anchored bottom-right of the
	 * tapped view; the SMS entry is hidden, and the remaining buttons route back to
	 * onClicklistener.
	 */
	private PopupWindow createPopView(View view) {
		new View(DetailActivity.this);

		View contentView = getLayoutInflater().inflate(R.layout.popview_bill_send, null,false);
		popView = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		popView.setOutsideTouchable(true);
		// A background drawable is set alongside setOutsideTouchable so that taps outside the
		// window can dismiss it.
		popView.setBackgroundDrawable(new BitmapDrawable());
		// Touches that reach the sheet's root view dismiss it; returning false leaves the event
		// unconsumed.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popView != null && popView.isShowing()) {
					popView.dismiss();
					popView = null;
				}
				return false;
			}
		});
		popView.showAtLocation(view, Gravity.BOTTOM|Gravity.RIGHT, 0, 10);
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		TextView tv_send_wx = (TextView) contentView.findViewById(R.id.tv_send_wx);
		TextView tv_send_qq = (TextView) contentView.findViewById(R.id.tv_send_qq);
		TextView tv_send_wxf = (TextView) contentView.findViewById(R.id.tv_send_wxf);
		TextView tv_send_sms = (TextView) contentView.findViewById(R.id.tv_send_sms);
		TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

		tv_send_wx.setVisibility(View.VISIBLE);
		tv_send_qq.setVisibility(View.VISIBLE);
		tv_send_wxf.setVisibility(View.VISIBLE);
		tv_send_sms.setVisibility(View.GONE);

		tv_title.setText("分享");
		tv_send_wx.setText("微信分享");
		tv_send_qq.setText("QQ分享");
		tv_send_wxf.setOnClickListener(onClicklistener);
		tv_send_wx.setOnClickListener(onClicklistener);
		tv_send_qq.setOnClickListener(onClicklistener);
		tv_cancel.setOnClickListener(onClicklistener);
		return popView;
	}

	View.OnClickListener onClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_head_right:
				createPopView(v);
				break;
			case R.id.tv_send_wx:
				// The 0 or 1 travels in msg.arg1 to the Handler, which passes it to shareByWeixin
				// as the target and uses it to pick the log text: 0 logs a chat share, any other
				// value a moments share.
				sendWx(0);
				break;
			case R.id.tv_send_wxf:
				sendWx(1);
				break;
			case R.id.tv_send_qq:
				sendQQ();
				break;
			case R.id.tv_cancel:
				closePopView();
				break;
			case R.id.ll_head_left:
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the main thread after the sendWx worker finishes, so the share call and the popup
	 * dismissal happen on the UI thread; only arg1 is read, and the message code 2 is not checked.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Without a fetched thumbnail, the launcher icon is decoded into thumb, but the share
			// is built from the icon's resource id.
			if(thumb == null) {
				thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				wsm.shareByWeixin(wsm.new ShareContentWebpage(title,description,id,R.drawable.ic_launcher), msg.arg1);
			}else {
				wsm.shareByWeixin(wsm.new ShareContentWebpage(title,description,id,thumb), msg.arg1);
			}
			if(msg.arg1 == 0) {
				OperationLogApi.AddLog("微信分享资讯",null);// 日志
			}else {
				OperationLogApi.AddLog("微信朋友圈分享资讯",null);// 日志
			}
			closePopView();
		}
	};

	/**
	 * Shows a progress dialog, then reads the share image on a separate thread because it is a
	 * network fetch; the result returns through handler.
	 */
	private void sendWx(final int s){
		showProcessDialog("正在分享...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!StringUtils.isEmpty(imageUrl)){
					thumb = ImageUtils.shareWxImage(imageUrl);
				}
				Message msg = handler.obtainMessage(2);
				msg.arg1 = s;
				handler.sendMessage(msg);
				closeProcessDialog();
			}
		}).start();
	}


	/**
	 * 产生一个唯一的标识
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void sendQQ(){
		// An empty imageUrl falls back to a fixed logo address, so the QQ share always carries an
		// image address.
		String NewThumb = "";
		if(StringUtils.isEmpty(imageUrl)){
			NewThumb = "https://www.landlord-app.example/images/Logo186.jpg";
		}else{
			NewThumb = imageUrl;
		}
		QQShareManager.ShareContentWebpage contentWebpage = qsm.new ShareContentWebpage(title, description,id,NewThumb);
		qsm.shareByQQ(this, contentWebpage, 1);
		OperationLogApi.AddLog("QQ分享资讯",null);// 日志
		closePopView();
	}

	/**
	 * Does nothing when no popup is showing, so every share path can call it without checking
	 * first.
	 */
	private void closePopView(){
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
			popView = null;
		}
	}

	@Override
	protected void onPause() {
		// Pauses the page's extra processing while the activity is in the background; onResume
		// restarts it.
		mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	class MyDownloadStart implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}

	}
}
