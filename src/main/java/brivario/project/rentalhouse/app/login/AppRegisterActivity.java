/*
 * Registers a new account from a phone number or email, a verification code and a password. The
 * send-code button validates the name and calls requestCode, whose success restarts a countdown
 * keyed by LoginConst.VERIFY_TIME_REGISTER; checkTime resumes that countdown from
 * Config.verifyTime when the screen opens. The register button runs its checks and calls
 * doRegister, which on success parses the response as a login, stores the login type, opens
 * DownLoadDataActivity and closes this screen. Network calls run on background threads and report
 * back through runOnUiThread, where the progress dialog is closed before the result is checked.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.LoginBaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

//--------------------------------注册主界面参数---------------------------------
public class AppRegisterActivity extends LoginBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_login_icon_img)
    private ImageView icon_layout;//logo图标
    @ViewInject(R.id.activity_registeractivity_up_layout)
    private FrameLayout up_layout;//注册view
    @ViewInject(R.id.activity_register_user_edt)
    private EditText user_edt;
    @ViewInject(R.id.activity_register_yanzhenma_edt)
    private EditText yanzhenma_edt;
    @ViewInject(R.id.activity_register_password_edt)
    private EditText password_edt;
    @ViewInject(R.id.actiivty_register_register_btn)
    private TextView register_btn;
    @ViewInject(R.id.cb_agree)
    private AppCompatCheckBox cb_agree;
    @ViewInject(R.id.tv_user_policy)
    private TextView tv_user_policy;
    @ViewInject(R.id.tv_clause)
    private TextView tv_clause;
    @ViewInject(R.id.sv_show)
    private ScrollView sv_show;
    @ViewInject(R.id.btn_get_verifyCode)
    private Button btn_get_verifyCode;

    /**
     * Snapshots of the inputs that doRegister takes on the UI thread for the worker thread to
     * read; userString gains "+86 " for phone numbers.
     */
    String userString, password, yanzhenString;
    private Context mContext;
    /**
     * The launching intent, saved in Init and handed back with RESULT_OK after a successful
     * registration.
     */
    private Intent intent;
    private VerifyCountDown countDown = null;
    /**
     * Passed to Config.setLoginType only after registration succeeds.
     */
    int loginType = 0; //默认手机号，0手机，1邮箱

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_center);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        x.view().inject(this);
        mContext = this;
        Init();
        checkTime();
    }

    private void checkTime() {
        if (!StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_REGISTER))) {
            int time = Config.verifyTime.get(LoginConst.VERIFY_TIME_REGISTER);
            // A stored value of 1 or less counts as expired, so no countdown is started.
            if (time > 1) {
                countDown = new VerifyCountDown(time, 1000, btn_get_verifyCode, LoginConst.VERIFY_TIME_REGISTER);
                countDown.start();
            }
        }
    }

    /**
     * The caller shows the progress dialog; the UI callback here closes it on both success and
     * failure.
     */
    private void requestCode(String LoginName, String LoginNameType, String Path) { //请求接口，LoginName 登录名称LoginNameType 登录名称类型1,手机号;2,邮箱Path 请求路径,1:注册,2:忘记密码)
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppApi.AppApiResponse response = UserApi.getYanzhenma(LoginName, LoginNameType, Path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProcessDialog();
                        if (response.resultCode.equals("SUCCESS")) {
                            // The countdown is built with 60000 and 1000 and receives the same key
                            // that checkTime reads from Config.verifyTime.
                            countDown = new VerifyCountDown(60000L, 1000L,
                                    btn_get_verifyCode, LoginConst.VERIFY_TIME_REGISTER);
                            countDown.start();
                            Tools.Toast_S("验证码发送成功!");
                        } else {
                            handleError(response);
                        }
                    }
                });
            }
        }).start();
    }

    public void doRegister() {
        showProcessDialog("正在注册！");
        userString = user_edt.getText().toString();
        password = password_edt.getText().toString();
        yanzhenString = yanzhenma_edt.getText().toString();
        // Follows the same rule as the forgot-password screen: input that matches the mobile
        // pattern and not the email pattern gets "+86 " and loginType 0; anything else keeps its
        // text and gets loginType 1.
        if (PatternUtils.isMobileNO(userString) && !PatternUtils.isEmail(userString)) {
            userString = "+86 " + userString;
            loginType = 0;
        } else {
            loginType = 1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppApi.AppApiResponse response = UserApi.register(userString, StringUtils.Md5(password), yanzhenString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProcessDialog();
                        if (response.resultCode.equals("SUCCESS")) {
                            // The response content is parsed as a login result, and RESULT_OK is
                            // returned with the launching intent before DownLoadDataActivity is
                            // opened.
                            UserApi.parseLogin(response.content.toString());
                            setResult(RESULT_OK, intent);
                            Tools.Toast_S("注册成功!");
                            Config.setLoginType(loginType);
                            Intent intent = new Intent(AppRegisterActivity.this, DownLoadDataActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            handleError(response);
                        }
                    }
                });
            }
        }).start();
    }

    private void Init() {
        initHead();
        // The header's back area is routed through onClick, which opens the login screen.
        ll_head_left.setOnClickListener(this);
        tv_head_middle.setText("注册");
        btn_head_right.setVisibility(View.GONE);
        intent = getIntent();
        tv_clause.setOnClickListener(this);
        tv_user_policy.setOnClickListener(this);
        btn_get_verifyCode.setOnClickListener(v -> {
            if (PatternUtils.NetWork(this)) {
                if (user_edt.getText().toString().equals("")) {
                    Tools.Toast_S("用户名不能为空!");
                } else if (!PatternUtils.isEmail(user_edt.getText().toString()) && !PatternUtils.isMobileNO(user_edt.getText().toString())) {
                    Tools.Toast_S("请输入正确的手机或者邮箱格式!");
                } else {
                    // The email case sends name type "2", and the phone case sends "+86 " plus the
                    // number with type "1"; both pass path "1" for registration.
                    if (PatternUtils.isEmail(user_edt.getText().toString())) {
                        showProcessDialog("正在获取验证码");
                        requestCode(user_edt.getText().toString(), "2", "1");
                    }
                    if (PatternUtils.isMobileNO(user_edt.getText().toString())) {
                        showProcessDialog("正在获取验证码");
                        requestCode("+86 " + user_edt.getText().toString(), "1", "1");
                    }
                }
            } else {
                Tools.Toast_S("网络连接不可用，请检查您的网络!");
            }
        });
        // Hides the keyboard, then checks in order: network, empty name or password, password
        // length from 6 to 16 (5 or 17 characters clears the password field), name format, empty
        // code and the agreement checkbox. doRegister runs only when every check passes.
        register_btn.setOnClickListener(view -> {
            Tools.hideInput(this, view);
            if (PatternUtils.NetWork(this)) {
                if (user_edt.getText().toString().equals("") || password_edt.getText().toString().equals("")) {
                    Tools.Toast_S("用户名和密码不能为空!");
                } else {
                    if (password_edt.getText().length() <= 5 || password_edt.getText().length() >= 17) {
                        Tools.Toast_S("密码的长度必须是6到16之间!");
                        password_edt.setText("");
                    } else {
                        if (!PatternUtils.isEmail(user_edt.getText().toString()) && !PatternUtils.isMobileNO(user_edt.getText().toString())) {
                            Tools.Toast_S("请输入正确的手机或者邮箱格式!");
                        } else {
                            if (yanzhenma_edt.getText().toString().equals("")) {
                                Tools.Toast_S("验证码不能为空!");
                            } else {
                                if (PatternUtils.isEmail(user_edt.getText().toString()) || PatternUtils.isMobileNO(user_edt.getText().toString())) {
                                    if (!cb_agree.isChecked()) {
                                        Tools.Toast_S("请阅读并勾选协议!");
                                        return;
                                    }
                                    doRegister();
                                }
                            }
                        }
                    }
                }
            } else {
                Tools.Toast_S("网络连接不可用，请检查您的网络!");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                // Opens the login screen explicitly rather than only finishing this one.
                startActivity(new Intent(this, AppLoginActivity.class));
                finish();
                break;
            case R.id.tv_user_policy: {// 隐私政策
                // Both links open WebViewActivity with "title" and "webUrl" extras; the privacy
                // policy uses a fixed address and the terms use
                // AppApi.URL_USER_REGISTER_AGREEMENT.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("webUrl", "https://app.example/Policy.html");
                startActivity(intent);
                break;
            }
            case R.id.tv_clause: {// 用户使用协议
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "使用协议");
                intent.putExtra("webUrl", AppApi.URL_USER_REGISTER_AGREEMENT);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
