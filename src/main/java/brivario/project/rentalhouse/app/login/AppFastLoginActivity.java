/*
 * Logs a user in with a phone number or email plus a six-digit verification code. onCreate injects
 * the views with xUtils, fills in the saved user name and resumes any running code countdown. The
 * code button is validated in onClick, then doRequestYanzhemma calls UserApi.getYanzhenma on a
 * worker thread. The login view is validated in fastLogin, then startLogin calls UserApi.fastLogin
 * on a worker thread. Both requests report back through runOnUiThread, which closes the loading
 * dialog they opened.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.LoginBaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

/*
 * 快捷登录接口       
 */
public class AppFastLoginActivity extends LoginBaseActivity implements View.OnClickListener{

	  
	@ViewInject(R.id.btn_get_verifyCode)
	private Button btn_get_verifyCode; //获取验证码
	
	
	@ViewInject(R.id.activity_fastlogin_user_edt)
	private EditText fast_user_edt;  //用户名
	
	
	@ViewInject(R.id.activity_faselogin_password_edt)
	private EditText fast_password_edt;  //验证码

	
	@ViewInject(R.id.activity_fastlogin_center_layout)
	private TextView falst_login_layout;  //登录按钮

	
	private Intent intent;
	
	private Context mContext;
	
	/**
	 * Created by checkTime on resume, and replaced after each successful code request.
	 */
	private VerifyCountDown countDown = null;
	String loginName = null; //用户名
	/**
	 * "1" for a phone number, "2" for anything else, sent with the code request.
	 */
	String loginNameType = null; //登录的用户名类型
	/**
	 * Set in startLogin and written to Config only after a successful login.
	 */
	int loginType = 0; //登录类型  0 手机  1  邮箱
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastlogin_login);
		x.view().inject(this);
		mContext = this;
		Init();
		checkTime();
	}
	
	public void Init()
	{
		initHead();
		falst_login_layout.setOnClickListener(this);
		btn_get_verifyCode.setOnClickListener(this);
		
		fast_user_edt.setOnClickListener(this);
		fast_password_edt.setOnClickListener(this);
		ll_head_left.setOnClickListener(this);//返回到登录界面 
		
		tv_head_left.setText("登录");
		tv_head_middle.setText("快捷登录");
		
		btn_head_right.setVisibility(View.GONE);
		
		intent = getIntent();
		
		// The stored name is the raw input without the "+86 " prefix, so the field shows what the
		// user typed.
		if(!StringUtils.isEmpty(Config.getUserName()))
		{
			fast_user_edt.setText(Config.getUserName());
			fast_user_edt.setSelection(Config.getUserName().length());
		}
	}
	
	
	private void checkTime(){
		// Config.verifyTime under VERIFY_TIME_FAST holds the countdown time left, so the button
		// stays locked after the screen is reopened.
		if(!StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_FAST))){
			int leftTime = Config.verifyTime.get(LoginConst.VERIFY_TIME_FAST);
			// Resumes only when more than 1 is left, in the same units as the 60000 used for a
			// fresh countdown.
			if(leftTime > 1){
				countDown = new VerifyCountDown(leftTime,1000, btn_get_verifyCode,LoginConst.VERIFY_TIME_FAST);
				countDown.start();
			}
		}
	}
	
	
	public void  doRequestYanzhemma()
	{
		showProcessDialog("正在获取验证码");
		// Phone means matching the mobile pattern and not the email pattern, so "13800138000" is
		// sent as "+86 13800138000" with type "1". onClick has already required a phone number or
		// an email.
		if (PatternUtils.isMobileNO(fast_user_edt.getText().toString()) && (!PatternUtils.isEmail(fast_user_edt.getText().toString()))) {
			loginName = "+86 "+fast_user_edt.getText().toString();
			loginNameType = "1";
		} else { 
			loginName = fast_user_edt.getText().toString();
			loginNameType = "2";
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			
				final AppApi.AppApiResponse response = UserApi.getYanzhenma(loginName,loginNameType,"3");
				
				// The dialog, toast and countdown touch views, so they run back on the main
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						closeProcessDialog();
						
						if(response.resultCode.equals("SUCCESS")) {
							
							// Uses the same VERIFY_TIME_FAST key that checkTime reads, so a 60000
							// countdown with 1000 ticks carries over if the screen is reopened.
							countDown = new VerifyCountDown(60000,1000, btn_get_verifyCode,LoginConst.VERIFY_TIME_FAST);
							countDown.start();
							
							Tools.Toast_S("验证码发送成功！");
							
						}else {
							Tools.Toast_S("连接服务器失败,请稍后尝试！");
						}
						
					}
				});
			}
		}).start();
		
	}
	
	
	public void startLogin()
	{
		
		
		// The code is trimmed, but the user name below is not.
		final String code = fast_password_edt.getText().toString().trim();
		final String userName;
		if(PatternUtils.isMobileNO(fast_user_edt.getText().toString()) && (!PatternUtils.isEmail(fast_user_edt.getText().toString())))
		{
			loginType = 0;
			userName = "+86 "+fast_user_edt.getText().toString();
		}else 
		{
			loginType = 1;
			userName = fast_user_edt.getText().toString();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				final AppApi.AppApiResponse response = UserApi.fastLogin(userName, code);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						closeProcessDialog();
						
						if(response.resultCode.equals("SUCCESS")) {
							
							// The response is parsed into the session before the next screen
							// starts.
							UserApi.parseLogin(response.content.toString());
							Config.setUserName(fast_user_edt.getText().toString());
							Tools.Toast_S("快捷登录成功!");
							// The local intent declared below shadows the field, so the result
							// returns the launch intent.
							setResult(RESULT_OK, intent);
							Config.setLoginType(loginType);
							Intent intent = new Intent(AppFastLoginActivity.this,DownLoadDataActivity.class);
							startActivity(intent);
						}
						else if(response.resultCode.equals("NOT_FOUND"))
						{
							Tools.Toast_S("未找到该验证码!");
						}
						else if(response.resultCode.equals("TIME_OUT"))
						{
							Tools.Toast_S("验证码超时!");
						}
						else
						{
							// Any other result code goes to LoginBaseActivity's shared error
							// handling.
							handleError(response);	
						}
						
					}
				});
			}
		}).start();
	}
	
	
	public void fastLogin()
	{
		// Checks run in order: network, a code of exactly 6 characters after trimming, a non-empty
		// name, then phone-or-email format. The loading dialog opens only when every check passes.
		if(!PatternUtils.NetWork(AppFastLoginActivity.this))
		{
			Tools.Toast_S("网络连接不可用，请检查您的网络!");
			return;
		}
		else if(fast_password_edt.getText().toString().trim().length() != 6) {
			Tools.Toast_S("验证码的长度必须为6!");
			return;
		}
		
		else if(fast_user_edt.getText().toString().equals(""))
		{
			Tools.Toast_S("用户名不能为空!");
			return;
		}
		else if(fast_password_edt.getText().toString().equals(""))
		{
			Tools.Toast_S("验证码不能为空!");
			return;
		}
		else if(PatternUtils.isMobileNO(fast_user_edt.getText().toString()) || PatternUtils.isEmail(fast_user_edt.getText().toString()))
		{
			showProcessDialog("正在登录！");
			startLogin();			
		}
		else
		{
			Tools.Toast_S("请输入正确的手机号或者邮箱号!");
			return;
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_fastlogin_center_layout:
			
			// Hides the keyboard first, so validation toasts are not covered.
			Tools.hideInput(AppFastLoginActivity.this, v);
			
			fastLogin();
			
			break;
			
		case R.id.ll_head_left:
			
			finish();
			
			break;
			
		case R.id.btn_get_verifyCode:
			
			
			
			// Only the network and the account field are checked here, because the code field is
			// not needed to request a code.
			if(!PatternUtils.NetWork(AppFastLoginActivity.this))
			{
				Tools.Toast_S("网络连接不可用，请检查您的网络!");
				return;
			}
			else if(fast_user_edt.getText().toString().equals(""))
			{
				Tools.Toast_S("用户名不能为空!");
				return;
			}
			else if(PatternUtils.isMobileNO(fast_user_edt.getText().toString()) || PatternUtils.isEmail(fast_user_edt.getText().toString()))
			{
				doRequestYanzhemma();		
			}
			else
			{
				Tools.Toast_S("请输入正确的手机号或者邮箱号!");
				return;
			}
			
			break;
		
		default:
			break;
		}
		
	}

	
	
	
}
