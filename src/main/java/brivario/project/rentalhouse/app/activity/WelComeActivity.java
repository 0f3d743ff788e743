/*
 * Launch screen: it hides the status and navigation bars and asks once for consent to the privacy
 * policy and user agreement. It then initializes configuration, local databases and authority data
 * on a background thread. Back on the UI thread it reads the first-run flag, chooses the next
 * screen and opens it after one second. The next screen depends on the access token, first-run
 * flag, guide version, downloaded-data state, cached user info and local password. Agreeing and
 * refusing both continue to initData; only agreeing stores the consent flag and initializes the
 * SDKs.
 */
package brivario.project.rentalhouse.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.BeanUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.common.DataBaseHelper_OnlineBank;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.login.LoginConst;
import brivario.project.rentalhouse.app.login.NewGuideActivity;
import brivario.project.rentalhouse.app.login.OldGuideActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class WelComeActivity extends Activity {

	private Context mContext;
	/**
	 * Request code that onRequestPermissionsResult matches against.
	 */
	private static final int PERMISSION_READ_WRITE_STORAGE = 12;
	SharedPreferences preferences;

	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Stays false until initGuide reads the stored value, default true. initData therefore calls
	 * initGuide before startActivity.
	 */
	private boolean isFirstIn = false;
	Intent intent = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		// When the task already exists and the launcher starts this activity again on top of it,
		// finishing returns the user to the existing screen instead of rerunning the launch flow.
		if (!this.isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
				finish();
				return;
			}
		}


		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.old_activity_launch);
		showProtocol();

	}

	class TextClick1 extends ClickableSpan{

		@Override
		public void onClick(View widget) {
			Intent intent=new Intent(mContext,WebViewActivity.class);
			intent.putExtra("title","用户协议");
			intent.putExtra("webUrl", AppApi.URL_USER_REGISTER_AGREEMENT);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			//此处可设置点击事件的字体样式，如颜色，下划线等属性。
			ds.setColor(CommonUtils.getColor(R.color.main_color));
		}
	}

	class TextClick extends ClickableSpan{

		@Override
		public void onClick(View widget) {
			Intent intent=new Intent(mContext,WebViewActivity.class);
			intent.putExtra("title","隐私政策");
			intent.putExtra("webUrl","https://rental-app.example/Policy.html");
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			//此处可设置点击事件的字体样式，如颜色，下划线等属性。
			ds.setColor(CommonUtils.getColor(R.color.main_color));
		}
	}

	private void showProtocol() {
		if (!Config.getProtocol()) {
			TextView textView = new TextView(mContext);
			SpannableStringBuilder builder = new SpannableStringBuilder(
			"我们努力在产品的各方面为您带来优秀的用户体验。" +
						"请您在使用前仔细阅读《隐私政策》和《用户协议》" +
						"\n\n" +
						"如您同意，请点击同意并开始使用我们的服务。");
			// Offsets are character positions in the text above. 33–38 covers the opening bracket
			// and the four characters of the privacy policy title, and 40–45 does the same for the
			// user agreement. Any change to the wording must recompute them.
			builder.setSpan(new TextClick(), 33,38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new TextClick1(), 40, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without LinkMovementMethod the ClickableSpans would not react to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(builder);
			textView.setPadding(Tools.sp2px(mContext, 15), Tools.sp2px(mContext, 5), Tools.sp2px(mContext, 15), Tools.sp2px(mContext, 5));
			new MaterialDialog.Builder(mContext)
					.title("欢迎使用房东利器")
					.customView(textView, false)
					.positiveText(R.string.text_app_agree)
					.onPositive((dialog, which) -> {
						// Storing the flag keeps the dialog from showing on later launches and
						// lets initData run sdkInit. Refusing stores nothing, so the dialog
						// appears again on the next launch. cancelable(false) forces one of the
						// two choices.
						Config.setProtocol(true);
						initData();
					})
					.negativeText("拒绝")
					.onNegative((dialog, which) -> {
						initData();
					})
					.cancelable(false)
					.show();
		}else {
			initData();
		}
	}

	private void checkPer() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			askForPermission();
		}else{
			initData();
		}
	}

	private void initData() {
		if(Config.getProtocol()){
			// SDK initialization happens only after consent has been recorded.
			RentalHouseApplication.getInstance().sdkInit();
		}
		// Setup runs off the UI thread. initGuide and startActivity are posted back only after all
		// of it finishes, so the routing below sees initialized Config values.
		new Thread(() -> {
			Config.init();
			DataBaseHelper.init();
			DataBaseHelper_Find.init();
			DataBaseHelper_OnlineBank.createBankDb(mContext);
			AuthorityUtil.initAuthority();
			runOnUiThread(() -> {
				initGuide();
				startActivity();
			});
		}).start();
	}

	private void askForPermission() {
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
				||(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)) {
			// Should we show an explanation?
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)&&
					!ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
						PERMISSION_READ_WRITE_STORAGE);

			} else {
				DialogUtils.showSureOrCancelDialog(mContext, "提示","为了您更好的体验，房东利器需要使用存储权限", result -> {
					if(Integer.parseInt(result.toString())==0){
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
								PERMISSION_READ_WRITE_STORAGE);

					}else{
						finish();
					}
				});
			}
		}else{
			initData();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		if (requestCode == PERMISSION_READ_WRITE_STORAGE) {
			// Results follow the request order, read first and then write, and both must be
			// granted to continue. An empty result array does nothing, leaving this screen open.
			if ((grantResults.length > 0)) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
						initData();
					}else{
						finish();
					}
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Routing without a token: on a later run with guide version 0, show OldGuideActivity and set
	 * the version to 2; on a later run with any other version, show login. On the first run, show
	 * NewGuideActivity, set the version to 1 and store isFirstIn=false. With a token: go to
	 * DownLoadDataActivity if data is not downloaded. If cached user info exists, clear it and the
	 * token and show login. Otherwise open MainActivity when no local password is set, or gesture
	 * verification (type 3) when one is.
	 */
	void startActivity() {
		//token为空
		if(StringUtils.isEmpty(Config.getAccessToken()))
		{
			if (!isFirstIn)
			{
				if (Config.getGuideVs() == 0)
				{
					intent = new Intent(this,OldGuideActivity.class);
					intent.putExtra("type", 0);
					Config.setGuideVs(2);
					Config.setNewGuide(1);
					Config.setNoticationOpen(false);
				}else
				{
					intent = new Intent(this,AppLoginActivity.class);
				}
			}else
			{
				intent = new Intent(this,NewGuideActivity.class);
				intent.putExtra("type", 0);
				Config.setGuideVs(1);
				Config.setNewGuide(0);

				SharedPreferences.Editor oeditor = preferences.edit();
				oeditor.putBoolean("isFirstIn", false);
				oeditor.commit();
			}
			// Cached user info is cleared on every run without a token.
			BeanUtils.clearDataCache(this,LoginConst.USER_INFORMSTION);
		}
		else
		{
			if(!Config.DataIsDownLoad())
			{
				intent = new Intent(this,DownLoadDataActivity.class);
			}else
			{
				if (BeanUtils.readObject(this, LoginConst.USER_INFORMSTION) != null)
				{
					BeanUtils.clearDataCache(this,LoginConst.USER_INFORMSTION);
					intent = new Intent(this, AppLoginActivity.class);

					Config.cleanAccessToken();
				}else
				{
					if (StringUtils.isEmpty(Config.getLocalPwd()))
					{
						intent = new Intent(this,MainActivity.class);
					}else
					{
						intent = new Intent(this,GestureLockVerifyActivity.class);
						intent.putExtra("type", 3);
					}
				}
			}
		}
		OperationLogApi.AddFirstLog(Config.getApkChannel(WelComeActivity.this), Config.getScreenDispalyByStr(WelComeActivity.this));
		// The chosen intent is already set when this posts. It opens after 1000 ms with a fade,
		// and finish removes the launch screen from the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		}, 1000);
		OperationLogApi.AddLog("打开APP", CalendarUtils.getCurrentTime());
	}


	private void initGuide()
	{
		// Private preference file that holds only the first-run flag.
		preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
				MODE_PRIVATE);
		isFirstIn = preferences
				.getBoolean("isFirstIn", true);
	}
}
