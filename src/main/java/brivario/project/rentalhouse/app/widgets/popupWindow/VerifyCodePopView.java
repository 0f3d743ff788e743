/*
 * Shows a full-screen popup that displays a formatted phone number, lets the user ask for an SMS
 * code and submit it, and reports a successful check to a VerifyClick listener. Each button tap
 * that needs the network starts a worker thread that calls UserApi and posts the response to the
 * handler, with what 1 for a send and 2 for a check. The handler then restarts the countdown,
 * shows toasts, or passes the phone, the code and isDelete to the listener.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

public class VerifyCodePopView extends PopupWindow{
	private Context mContext;
	private VerifyCountDown countDown;
	private View mainView;
	private TextView tv_open,btn_verifyCode;
	private ImageView iv_close;
	private TextView tv_phone;
	private EditText et_verifyCode;
	private String phoneNum;
	private String code;
	/**
	 * Not read by this class; it is only handed back unchanged to the listener after a successful
	 * check.
	 */
	private boolean isDelete;
	private TextView tv_tip;
	
	public VerifyCodePopView(Context mContext, String phoneNum,boolean isDelete) {
		this.mContext = mContext;
		mainView = LayoutInflater.from(mContext).inflate(R.layout.popview_verfiy_code, null);
		tv_open = (TextView) mainView.findViewById(R.id.tv_open);
		iv_close = (ImageView) mainView.findViewById(R.id.iv_close);
		tv_phone = (TextView) mainView.findViewById(R.id.tv_phone);
		tv_tip = (TextView) mainView.findViewById(R.id.tv_tip);
		et_verifyCode = (EditText) mainView.findViewById(R.id.et_verifyCode);
		btn_verifyCode = (TextView) mainView.findViewById(R.id.btn_verifyCode);
		setContentView(mainView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// Outside touches dismiss a PopupWindow only when it has a non-null background on older
		// platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		this.phoneNum = phoneNum;
		this.isDelete = isDelete;
		tv_phone.setText(StringUtils.fromatPhoneNum(phoneNum));
		tv_open.setOnClickListener(onClickListener);
		iv_close.setOnClickListener(onClickListener);
		btn_verifyCode.setOnClickListener(onClickListener);
		// Resumes a countdown left over from an earlier request, so reopening the popup does not
		// allow an immediate resend.
		checkTime();
	}

	private void checkTime() {
		// Reads the remaining time stored under key 3, the same value passed as the type to
		// UserApi and VerifyCountDown. A value of 1 or less leaves the button ready and hides the
		// tip.
		int time = Config.verifyTime.get(3);
		if(time>1){
			countDown = new VerifyCountDown(time, 1000, btn_verifyCode, 3);
			countDown.start();
			tv_tip.setVisibility(View.VISIBLE);
		}else{
			tv_tip.setVisibility(View.GONE);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_verifyCode:
				getVerifyCode();
				break;
			case R.id.tv_open:
				checkVerifyCode();
				break;
			case R.id.iv_close:
				dismiss();
				break;
			}
		}
	};
	/**
	 * Networking must not run on the main thread. The Handler was built with the looper of the
	 * thread that created the popup, so the response is handled back on that thread.
	 */
	public void getVerifyCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse result = UserApi.getVerifyCode(phoneNum,3);
				Message msg = handler.obtainMessage(1);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	public void checkVerifyCode() {
		// Kept in a field so the handler can pass the exact code that was checked to the listener
		// once the response arrives.
		code = et_verifyCode.getText().toString();
		if(StringUtils.isEmpty(code)){
			Tools.Toast_S("验证码不能为空！");
			return;
		}else if(code.length()!=6){
			Tools.Toast_S("请输入正确的验证码！");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse result = UserApi.checkVerifyCode(phoneNum,3,code);
				Message msg = handler.obtainMessage(2);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
			// Only a SUCCESS result acts on msg.what. Any other result shows result.content when
			// it is non-empty and otherwise does nothing.
			if ("SUCCESS".equals(result.resultCode)) {
				switch (msg.what) {
				case 1: // 获取短信验证码
					// A fresh countdown of 60000 replaces the field's previous countdown after
					// each successful send.
					countDown = new VerifyCountDown(60000, 1000, btn_verifyCode, 3);
					countDown.start();
					Tools.Toast_S("验证码发送成功！");
					tv_tip.setVisibility(View.VISIBLE);
					break;
				case 2: // 验证短信验证码
					// The popup does not dismiss itself here. Without a listener, a successful
					// check has no visible effect.
					if(verifyClick!=null){
						verifyClick.viweOnclick(phoneNum,code,isDelete);
					}
					break;
				}
			} else if(!StringUtils.isEmpty(result.content)){
				Tools.Toast_S(result.content.toString());
			}
		}
	};
	VerifyClick verifyClick;
	public void setItemViewClick(VerifyClick itemViewClick){
		this.verifyClick = itemViewClick;
	}
	public interface VerifyClick{
		void viweOnclick(String phone, String verifyCode, boolean isDelete);
	}
}
