/*
 * Binds a phone number to the account or replaces the current one, chosen by the
 * BindSelectActivity.TYPE extra (1 bind, 2 change, default 1). The user enters a number, asks for
 * a verification code, then submits, and each step checks the input first. Network calls run on
 * plain threads. The code request reports back through runOnUiThread, while bind and change post
 * their result code to mHander. mHander closes the progress dialog and shows a message, and on
 * success it returns the new number to the caller with RESULT_OK. When the screen opens, a
 * countdown on the code button is resumed from Config.verifyTime.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.login.LoginConst;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

public class PhoneBindActivity extends BaseActivity {
	private TextView tv_tip;
	private CleanEditText et_phone;
	private CleanEditText et_code;
	private Button btn_get_verifyCode;
	private TextView tv_bind_phone;
	private int bindType;
	private UserInfo userInfo;
	private boolean turnSetPass;//绑定后是否直接调到设置密码界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_or_bind_activity);
		bindType=getIntent().getIntExtra(BindSelectActivity.TYPE, 1);
		// When true, which is the default, a successful result for a user whose password is unset
		// also opens the set-password screen.
		turnSetPass=getIntent().getBooleanExtra("turnSetPass", true);
		initHead();
		init();
		checkTime();
	}

	
	@Override
	public void initHead() {
		super.initHead();
		btn_head_right.setVisibility(View.GONE);
		// Depends on bindType having been read from the intent in onCreate before initHead is
		// called.
		tv_head_middle.setText(bindType==BIND?"绑定手机":"更换手机");
	}
	
	private void init(){
		iv_head_left.setOnClickListener(onClickListener);
		tv_tip=(TextView) findViewById(R.id.tv_tip);
		et_phone=(CleanEditText) findViewById(R.id.et_phone);
		et_code=(CleanEditText) findViewById(R.id.et_code);
		btn_get_verifyCode=(Button) findViewById(R.id.btn_get_verifyCode);
		tv_bind_phone=(TextView) findViewById(R.id.tv_bind_phone);
		tv_bind_phone.setOnClickListener(onClickListener);
		btn_get_verifyCode.setOnClickListener(onClickListener);
		userInfo=UserDao.getUser();
		tv_bind_phone.setText(bindType==BIND?"立即绑定":"立即更换");
		// In change mode the tip puts the current number from the locally stored user into the
		// string resource.
		tv_tip.setText(bindType==BIND?"绑定手机后可用手机号登录":String.format(getString(R.string.text_changephone_head_title), userInfo.getPhoneNumber()));
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.btn_get_verifyCode:
					getCode();
					break;
				case R.id.tv_bind_phone:
					bindOrChangePhone();
					break;
				case R.id.iv_head_left:
					setResult(RESULT_CANCELED);
					finish();
					break;
				default:
					break;
			}
		}
	};
	
	
	private VerifyCountDown countDown = null;
	
	private void checkTime(){
		// Resumes a countdown from the value stored under the key that getCodeApi also passes to
		// VerifyCountDown, but only when that value is above 1.
		if(!StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_CHANGE_APP_PHONE))){
			int TIME = Config.verifyTime.get(LoginConst.VERIFY_TIME_CHANGE_APP_PHONE);
			if(TIME>1){
				countDown = new VerifyCountDown(TIME,1000,btn_get_verifyCode,LoginConst.VERIFY_TIME_CHANGE_APP_PHONE );
				countDown.start();
			}
		}
	}
	
	private void getCode(){
		if(!checkMobile(et_phone.getText().toString()))return;
		getCodeApi();
	}
	
	private void bindOrChangePhone(){
		if(!checkMobile(et_phone.getText().toString()))return;
		if(!checkCode(et_code.getText().toString()))return;
		// Matches the literals 1 and 2, the values of BIND and CHANGE. Any other bindType passes
		// validation but sends nothing.
		switch (bindType) {
			case 1:
				showProcessDialog("正在绑定手机号");
				bindMobile(et_phone.getText().toString().trim(), et_code.getText().toString());
				break;
			case 2:
				showProcessDialog("正在修改手机号!");
				changeMobile(et_phone.getText().toString().trim(),et_code.getText().toString());
				break;
		}
	}
	
	private boolean checkMobile(String mobile){
		if(StringUtils.isEmpty(mobile)){
			Tools.Toast_S("手机号码不能为空");
			return false;
		}
		if(!PatternUtils.isMobileNO(mobile)){
			Tools.Toast_S("请输入正确的手机号");
			return false;
		}
		return true;
	}
	
	private boolean checkCode(String code){
		if(StringUtils.isEmpty(code)){
			Tools.Toast_S("验证码不能为空");
			return false;
		}
		// The code must be exactly six characters, so a five-digit entry is rejected before any
		// request is made.
		if(code.length()!=6){
			Tools.Toast_S("请输入正确的验证码");
			return false;
		}
		return true;
	}
	
	private boolean checkPassWord(String password){
		if(StringUtils.isEmpty(password)){
			Tools.Toast_S("密码不能为空");
			return false;
		}
		return true;
	}
	
	/**
	 * These are instance fields, not static constants. The worker threads also use them as the
	 * message what values posted to mHander.
	 */
	private int BIND=1;
	private int CHANGE=2;
	
	/**
	 * 处理绑定或更换手机号的结果
	 * */
	Handler mHander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			String resCode=(String) msg.obj;
			if(bindType==BIND){
				Tools.Toast_S(SetApi.getBindResult(resCode));
			}else if(bindType==CHANGE){
				Tools.Toast_S(SetApi.getChangeResult(resCode));
			}
			// Only the exact code SUCCESS closes the screen. DbException from a failed local save,
			// or any server error, leaves it open after the message.
			if("SUCCESS".equals(resCode)){
				// The set-password screen is started before finish, so it stays in front when this
				// activity closes, and the caller still receives RESULT_OK.
				if(userInfo.getPasswordIsNil()==1 && turnSetPass){
					actionSetPwd();
				}
				Intent intent=new Intent();
				intent.putExtra("mobileNumber", et_phone.getText().toString().trim());
				setResult(RESULT_OK,intent);
				finish();
			}
			
		}
	};
	
	/**
	 * 绑定手机
	 * */
	void bindMobile(final String mobileNumber,final String ver_code){
		new Thread(() -> {
            AppApi.AppApiResponse res = SetApi.bindMobile(mobileNumber, ver_code );
            String resultCode = res.resultCode;
            // The local user record is updated only after the server accepts the number. If that
            // save fails, the code becomes DbException so the handler won't treat it as success,
            // though the in-memory userInfo already holds the new number.
            if("SUCCESS".equals(resultCode)){
                userInfo.setPhoneNumber(mobileNumber);
                boolean res1 = UserDao.update(userInfo);
                if(!res1){
                    res.resultCode = "DbException";
                }
            }
            Message msg = mHander.obtainMessage(BIND);
            msg.obj = res.resultCode;
            mHander.sendMessage(msg);
        }).start();
	}
	
	/**
	 * 更换手机号
	 * */
	void changeMobile(final String mobileNumber,final String ver_code){
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse res=SetApi.changeMobile(mobileNumber, ver_code);
				String resultCode = res.resultCode;
				if("SUCCESS".equals(resultCode)){
					// Same local-save rule as bindMobile: a failed save turns SUCCESS into
					// DbException.
					userInfo.setPhoneNumber(mobileNumber);
					boolean res1= UserDao.update(userInfo);
					if(!res1){
						res.resultCode = "DbException";
					}
				}
				Message msg=mHander.obtainMessage(CHANGE);
				msg.obj=res.resultCode;
				mHander.sendMessage(msg);
				
			}
		}).start();
	}

	
	/***
	 * 获取验证码
	 */
    public void getCodeApi() {
        showProcessDialog( "正在获取验证码");
		new Thread(() -> {
            // The number is sent with a +86 prefix, and the last argument is 4 when binding and 5
            // when changing.
            final AppApi.AppApiResponse res1 = UserApi.getYanzhenma(("+86 "+et_phone.getText().toString()), "1", bindType == BIND ? "4" : "5");

			PhoneBindActivity.this.runOnUiThread(() -> {
                // SUCCESS starts the 60000/1000 countdown on the button. EXISTS and the two
                // failure codes only show a message, and any other code shows nothing. The dialog
                // is closed on every path.
                if (res1.resultCode.equals("SUCCESS")) {
                    countDown = new VerifyCountDown(60000, 1000, btn_get_verifyCode, LoginConst.VERIFY_TIME_CHANGE_APP_PHONE);
                    countDown.start();
                    Tools.Toast_S("验证码发送成功！");
                } else if (res1.resultCode.equals("EXISTS")) {
                    if (bindType == BIND || bindType == CHANGE) {
                        Tools.Toast_S("该手机号码已经绑定，请更换其他手机号码！");
                    }
                } else if (res1.resultCode.equals("FAILURE") || res1.resultCode.equals("SEND_SMS_ERROR")) {
                    Tools.Toast_S("验证码发送失败，请稍后再试！");
                }
                closeProcessDialog();
            });
		}).start();
	}

    private void actionSetPwd(){
        Intent in = new Intent(this,NoSetPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo",userInfo);
        in.putExtras(bundle);
        startActivity(in);
	}

    @Override
    public void onBackPressed() {
    	// Reports a cancel to the caller, the same result the header back button gives.
    	setResult(RESULT_CANCELED);
		super.onBackPressed();
		finish();
    }
    
}
