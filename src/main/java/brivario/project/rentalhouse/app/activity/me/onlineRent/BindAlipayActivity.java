/*
 * Binds the user's Alipay account in three background steps chained through the UI thread. First
 * it fetches an auth string from the server, then runs the Alipay SDK AuthTask with that string,
 * and finally sends the returned auth_code and user_id back to the server. Each network or SDK
 * call runs on a new Thread and hands its result to runOnUiThread, so the progress dialog and
 * toasts are touched only on the UI thread. A successful bind broadcasts Constants.BindAlipay and
 * closes the screen; the header's right button also closes it.
 */
package brivario.project.rentalhouse.app.activity.me.onlineRent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alipay.sdk.app.AuthTask;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class BindAlipayActivity extends BaseFragmentActivity {

	Button btn_get_alipay;
	private String authStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_alipay);
		initHead();
		initView();
	}

	@Override
	public void initHead() {
		super.initHead();
		ll_head_left.setVisibility(View.INVISIBLE);
		tv_head_middle.setText("设置支付宝账号");
		btn_head_right.setText("取消");
		btn_head_right.setOnClickListener(onClickListener);
	}

	private void initView() {
		btn_get_alipay = (Button) findViewById(R.id.btn_get_alipay);
		btn_get_alipay.setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves both the bind button and the header's cancel button, dispatching on the
	 * view id.
	 */
	View.OnClickListener onClickListener = view -> {
		int id = view.getId();
		if (id == R.id.btn_get_alipay) {
			getAlipayAuthInfo();
		} else if (id == R.id.btn_head_right) {
			finish();
		}
	};


	private void getAlipayAuthInfo() {
		showProcessDialog(null);
		new Thread(() -> {
			AppApi.AppApiResponse response = UserApi.getAlipayAuthInfo();
			runOnUiThread(() -> {
				closeProcessDialog();
				if (response.resultCode.equals("SUCCESS")) {
					// The server's "AuthStr" JSON value is handed unchanged to the SDK as its
					// authorization info.
					String authStr = AppUtils.getStrByJson(response.content, "AuthStr");
					getAuthTask(authStr);
				} else {
					handleError(response);
				}
			});
		}).start();
	}

	private void getAuthTask(String authStr) {
		new Thread(() -> {
			// authV2 blocks until the Alipay flow returns, which is why it runs off the UI thread;
			// the true argument asks the SDK to show its own loading UI.
			AuthTask authTask = new AuthTask(BindAlipayActivity.this);
			Map<String, String> result = authTask.authV2(authStr, true);
			runOnUiThread(() -> checkAuth(result));
		}).start();
	}

	private void checkAuth(Map<String, String> result) {
		String resultStatus = result.get("resultStatus");
		// Only resultStatus "9000" goes on to binding; every other status just shows the failure
		// toast.
		if (resultStatus.equals("9000")) {
			String authResult = result.get("result");
			bindAliPay(authResult);
		} else {
			Tools.Toast_S("授权失败");
		}
	}

	private void bindAliPay(String authResult) {
		showProcessDialog(null);
		// The SDK result is an &-joined key=value string, and only its auth_code and user_id
		// entries are sent to the server.
		Map<String, String> map = getCodeMap(authResult);
		String authCode = map.get("auth_code");
		String userId = map.get("user_id");
		new Thread(() -> {
			AppApi.AppApiResponse response = UserApi.bindAlipay(authCode, userId);
			runOnUiThread(() -> {
				closeProcessDialog();
				if (response.resultCode.equals("SUCCESS")) {
					Tools.Toast_S("授权成功");
					sendBroadcast(Constants.BindAlipay);
					finish();
				} else {
					handleError(response);
				}
			});
		}).start();
	}

	/**
	 * Splits on "&" and then on the first "=" only, so "auth_code=ab=c&user_id=7" gives auth_code
	 * "ab=c" and user_id "7". A repeated key keeps its last value, and an item with no "=" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Map<String, String> getCodeMap(String authResult) {
		Map<String, String> map = new HashMap<>();
		String[] split = authResult.split("&");
		for (String item : split) {
			String[] split2 = item.split("=", 2);
			map.put(split2[0], split2[1]);
		}
		return map;
	}
}
