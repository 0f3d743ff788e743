/*
 * Edits either the nickname or the signature: the "TYPE" extra equal to "NICKNAME" selects the
 * nickname, and any other value selects the signature, prefilled from "VALUE". On submit the
 * locally stored UserInfo is changed and its nickname, signature and area are sent to the server
 * on a worker thread, then saved locally if the server reports success. The main-thread handler
 * then shows a toast, broadcasts Constants.UserInfoUpdate and finishes, or passes the error to
 * handleError.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class UpdateUserInfoActivty extends BaseActivity implements View.OnClickListener {
	private EditText ed_content;
	private TextView tv_title, tv_update;
	private String title, content;
	private UserInfo userInfo;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
			// Any other result code, including DbException from the local save, goes to
			// handleError.
			if ("SUCCESS".equals(result.resultCode)) {
				switch (msg.what) {
				case 2:
					Tools.Toast_S(UpdateUserInfoActivty.this, "修改成功.");
					// Tells other screens that the user info has changed.
					sendBroadcast(Constants.UserInfoUpdate);
					finish();
					break;
				default:
					break;
				}
			} else {
				handleError(result);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_userinfo);
		title = getIntent().getStringExtra("TYPE");
		content = getIntent().getStringExtra("VALUE");
		initHead();
		initView();
	}

	@Override
	public void initHead() {
		super.initHead();
		ll_head_left.setOnClickListener(this);
		if (isUpdateName()) {
			tv_head_middle.setText("修改昵称");
		} else {
			tv_head_middle.setText("修改个性签名");
		}
		// No header save button; saving happens only through tv_update.
		btn_head_right.setVisibility(View.GONE);

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ed_content = (EditText) findViewById(R.id.ed_content);
		tv_update = (TextView) findViewById(R.id.tv_update);
		if (isUpdateName()) {
			tv_title.setText("昵称");
			// A nickname is limited to 20 characters, a signature to 30.
			ed_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
		} else {
			tv_title.setText("个性签名");
			ed_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					30) });
		}
		ed_content.setText(content);
		// Puts the cursor at the end of the prefilled text.
		ed_content.setSelection(ed_content.getText().length());
		tv_update.setOnClickListener(this);
		userInfo = UserDao.getUser();
		Tools.softkey(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();
			break;
		case R.id.tv_update:
			updateInfo();
			break;
		default:
			break;
		}
	}

	private void updateInfo() {
		// Only the nickname must be non-empty, and whitespace alone passes; an empty signature is
		// allowed.
		if (ed_content.getText().toString().equals("") && isUpdateName()) {
			Tools.Toast_S(this, "昵称不能为空.");
			return;
		}
		showProcessDialog("正在修改！");
		// userInfo is changed before the request, so all three fields are sent, with the untouched
		// ones at their stored values.
		if (isUpdateName()) {
			userInfo.setNickName(ed_content.getText().toString());
		} else {
			userInfo.setSignature(ed_content.getText().toString());
		}
		new Thread(() -> {
			AppApi.AppApiResponse result = UserApi.updateUserInfo(
					userInfo.getNickName(), userInfo.getSignature(),
					userInfo.getArea());
			// The local DB is written only after the server succeeds; a failed write turns the
			// result into DbException.
			if ("SUCCESS".equals(result.resultCode)) {
				if (!UserDao.update(userInfo))
					result.resultCode = "DbException";
			}
			Message msg = handler.obtainMessage(2);
			msg.obj = result;
			handler.sendMessage(msg);
		}).start();
	}

	private boolean isUpdateName() {
		if (title.equals("NICKNAME")) {
			return true;
		} else {
			return false;
		}
	}

}
