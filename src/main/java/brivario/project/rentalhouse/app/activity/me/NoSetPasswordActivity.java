/*
 * Lets a user whose account has no password set a first one. onCreate sets up the header and the
 * submit row, then loads the stored user on a background thread and closes the screen if there is
 * none. Tapping the row checks the length, sends the password on a worker thread, and mHander
 * reports back on the main thread, returning isSetPassWord = 1 to the caller on success.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.Tools;

public class NoSetPasswordActivity extends BaseActivity{
	private EditText initPassword_edt;
	private View initPassword_layout;
	private UserInfo userInfo;
	/**
	 * Message code used between initPassword's worker thread and mHander.
	 */
	int SET = 1;

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == iv_head_left) {
				finish();
			} else if(v == initPassword_layout){
				// Accepts 6 to 16 characters: a length of 5 fails the first test, 16 passes both,
				// 17 fails the second.
				if (initPassword_edt.getText().length() > 5 && initPassword_edt.getText().length() < 17){
					initPassword(initPassword_edt.getText().toString());
				}else {
					Tools.Toast_S("密码的长度必须是6到16之间!");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword_nopass);
		init();
		loadUserInfo();
    }

	private void init() {
		initHead();
		tv_head_left.setText("返回");
		tv_head_middle.setText("登录密码");
		btn_head_right.setVisibility(View.GONE);
		iv_head_left.setOnClickListener(onClickListener);

		initPassword_layout = findViewById(R.id.nspactivity_password_layout);
		initPassword_edt = (EditText) findViewById(R.id.nspactivity_password_edt);
		initPassword_layout.setOnClickListener(onClickListener);
	}

	private void loadUserInfo() {
		new Thread(() -> {
			userInfo = UserDao.getUser();
			runOnUiThread(() -> {
				if (userInfo == null) {
					finish();
				}
			});
		}).start();
	}

	void initPassword(String password){

		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse appResponse = SetApi.initPassword(password);
				// 仅在服务器设置成功后更新本地状态
				if ("SUCCESS".equals(appResponse.resultCode)) {
					// Marks the local user as having a password so later screens see the change
					// without reloading from the server.
					userInfo.setPasswordIsNil(0);
					UserDao.update(userInfo);
				}
				Message msg = mHander.obtainMessage(SET);
				msg.obj = appResponse;
				mHander.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread; on success it returns isSetPassWord = 1 so the caller can update
	 * its own state, otherwise handleError shows the server's answer.
	 */
	Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			if ("SUCCESS".equals(response.resultCode)) {
				Tools.Toast_S("密码设置成功!");
				Intent intent = new Intent();
				intent.putExtra("isSetPassWord", 1);
				setResult(RESULT_OK, intent);
				finish();
			} else{
				handleError(response);
			}
		}
	};
}
