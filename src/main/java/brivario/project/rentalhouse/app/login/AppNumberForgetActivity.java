/*
 * Runs the forgot-password flow: the user enters a phone number or email, requests a verification
 * code, then submits the code, and a successful check opens AppPasswordReset. Network calls run on
 * plain background threads and post their AppApiResponse to the handler, which tells the two
 * requests apart by message code 4 (send code) and 1 (check code). A countdown on the send button
 * is resumed from Config.verifyTime when the screen opens and restarted after each successful
 * send. When launched with the LoginConst.REQUIRE extra, the screen acts as a change-password
 * screen from the profile, sets isInfo and registers itself with ActivityManager.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.LoginBaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.fragment.me.ActivityManager;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

//找回密码
public class AppNumberForgetActivity extends LoginBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_nemberforget_user_edt)
    private EditText user_edt;
    @ViewInject(R.id.activity_nemberforget_password_edt)
    private EditText password_edt;
    @ViewInject(R.id.tv_find_pwd)
    private TextView reset_tv;
    @ViewInject(R.id.btn_get_verifyCode)
    private Button btn_get_verifyCode;
    private Context mContext;
    /**
     * Forwarded to AppPasswordReset as LoginConst.USERINFO, where it decides whether a successful
     * reset calls ActivityManager.allActivityFinsh() or returns to the login screen.
     */
    private boolean isInfo = false;   // 是否是从个人信息点进来
    private VerifyCountDown countDown = null;

    /**
     * Set by requstYanzhenma just before its worker thread reads them; phone numbers get a "+86 "
     * prefix here.
     */
    String LoginName = null;
    String LoginNameType = "1";//1手机码，2邮箱

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userforget_login);
        x.view().inject(this);
        mContext = this;
        Init();
        // Runs after injection and Init so btn_get_verifyCode exists when a stored countdown is
        // resumed.
        checkTime();
    }

    public void Init() {
        initHead();
        // Any non-null REQUIRE extra selects profile mode; the value itself is never read.
        if (getIntent().getStringExtra(LoginConst.REQUIRE) != null) {
            reset_tv.setText("重置密码");
            tv_head_left.setText("返回");
            tv_head_middle.setText("修改密码");
            isInfo = true;
            // Registers this screen so that ActivityManager.allActivityFinsh() in AppPasswordReset
            // covers it too.
            ActivityManager.getInstance();
            ActivityManager.addActivity(this);
        } else {
            tv_head_left.setText("登录");
            tv_head_middle.setText("忘记密码");
        }

        btn_head_right.setVisibility(View.GONE);
        user_edt.setOnClickListener(this);
        password_edt.setOnClickListener(this);
        btn_get_verifyCode.setOnClickListener(this);
        reset_tv.setOnClickListener(this);
        ll_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void checkTime() {
        if (!StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_FORGET_PWD))) {
            int time = Config.verifyTime.get(LoginConst.VERIFY_TIME_FORGET_PWD);
            // A stored value of 1 or less counts as expired, so no countdown is started.
            if (time > 1) {
                countDown = new VerifyCountDown(time, 1000, btn_get_verifyCode, LoginConst.VERIFY_TIME_FORGET_PWD);
                countDown.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verifyCode:    // 获取验证码
                // Checks run in order: network first, then an empty name, then the phone or email
                // format; only input passing all three reaches requstYanzhenma.
                if (PatternUtils.NetWork(this)) {
                    if (user_edt.getText().toString().equals("")) {
                        Tools.Toast_S("对不起，用户名不能为空!");
                        return;
                    }
                    if (!PatternUtils.isMobileNO(user_edt.getText().toString())
                            && !PatternUtils.isEmail(user_edt.getText().toString())) {
                        Tools.Toast_S("请输入正确的手机或者邮箱格式!");
                        return;
                    }
                    requstYanzhenma();
                } else {
                    Tools.Toast_S("网络连接不可用，请检查您的网络!");
                }
                break;
            case R.id.tv_find_pwd:  // 下一步
                lookPasswrod();
                break;
            default:
                break;
        }

    }

    public void requstYanzhenma() {//请求验证码
        showProcessDialog("正在获取验证码");
        // Input that matches the mobile pattern and not the email pattern is sent as "+86 " plus
        // the number, with type "1"; anything else is treated as an email, with type "2". For
        // example, a number N is sent as "+86 N".
        if (PatternUtils.isMobileNO(user_edt.getText().toString()) && !PatternUtils.isEmail(user_edt.getText().toString())) {
            LoginName = "+86 " + user_edt.getText().toString();
            LoginNameType = "1";
        } else {
            LoginName = user_edt.getText().toString();
            LoginNameType = "2";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The third argument "2" is the path that the note on requestCode in
                // AppRegisterActivity lists as forgot password; registration passes "1".
                AppApi.AppApiResponse response = UserApi.getYanzhenma(LoginName, LoginNameType, "2");
                Message message = handler.obtainMessage(4);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Uses the same prefix rule as requstYanzhenma but stores the result in loginName, which is
     * declared at the end of the class; the code is sent trimmed.
     */
    public void passwordReresh() {//请求验证码验证
        showProcessDialog("正在验证！");
        if (PatternUtils.isMobileNO(user_edt.getText().toString()) && !PatternUtils.isEmail(user_edt.getText().toString())) {
            loginName = "+86 " + user_edt.getText().toString();
        } else {
            loginName = user_edt.getText().toString();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = UserApi.checkCode(loginName, password_edt.getText().toString().trim());
                Message message = handler.obtainMessage(1);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Checks stop at the first failure: network, empty name, empty code, name format, then code
     * length. Only a trimmed code of exactly 6 characters reaches passwordReresh. The emptiness
     * test uses the untrimmed text, so "   " passes it but then fails the length check.
     */
    public void lookPasswrod() {
        if (PatternUtils.NetWork(this)) {
            if (user_edt.getText().toString().equals("")) {
                Tools.Toast_S("用户名不能为空！");
            } else if (password_edt.getText().toString().equals("")) {
                Tools.Toast_S("验证码不能为空！");
            } else if (!PatternUtils.isMobileNO(user_edt.getText().toString()) && !PatternUtils.isEmail(user_edt.getText().toString())) {
                Tools.Toast_S("请输入正确的手机号或者邮箱号！");
            } else if (password_edt.getText().toString().trim().length() == 6) {
                passwordReresh();
            } else {
                Tools.Toast_S("验证码长度必须为6位！");
            }
        } else {
            Tools.Toast_S("网络连接不可用，请检查您的网络！");
        }
    }

    /**
     * Created on the UI thread, so results from the worker threads are handled there. Every
     * message closes the progress dialog first, then branches on resultCode and the message code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:    // 获取验证码
                        // The countdown is built with 60000 and 1000 and receives the same key
                        // that checkTime reads from Config.verifyTime.
                        countDown = new VerifyCountDown(60000L, 1000L,
                                btn_get_verifyCode, LoginConst.VERIFY_TIME_FORGET_PWD);
                        countDown.start();
                        Tools.Toast_S("验证码发送成功！");
                        break;
                    case 1:    // 验证码已经通过
                        Intent intent = new Intent(AppNumberForgetActivity.this, AppPasswordReset.class);
                        // Passes the raw input without the "+86 " prefix; AppPasswordReset adds
                        // the prefix again.
                        intent.putExtra("LoginName", user_edt.getText().toString());
                        intent.putExtra(LoginConst.USERINFO, isInfo);
                        startActivity(intent);
                        // In profile mode the screen is registered again after the reset screen is
                        // opened.
                        if (isInfo) {
                            ActivityManager.addActivity(AppNumberForgetActivity.this);
                        }
                        break;
                    default:
                        break;
                }
            } else if ("NOT_FOUND".equals(response.resultCode)) { // 未注册
                // NOT_FOUND is shown as "user not registered" only for the send-code request; for
                // the code check it goes to handleError like any other failure.
                if (msg.what == 4) {
                    Tools.Toast_S("用户未注册");
                } else {
                    handleError(response);
                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * Login name for passwordReresh, kept apart from LoginName, which requstYanzhenma uses.
     */
    String loginName = null;

}
