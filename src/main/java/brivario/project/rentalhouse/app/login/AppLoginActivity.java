/*
 * Runs the login screen: password login, QQ and WeChat authorization, and links to registration,
 * password recovery, SMS quick login and the agreement pages. Password and QQ logins make their
 * server call on a background thread and post the response to the shared handler, which parses the
 * account, saves the login type and opens DownLoadDataActivity. WeChat login instead waits for a
 * broadcast carrying the authorization code and finishes in loginByWx. QQ login chains two SDK
 * callbacks: the login listener stores the open id and token, then the user-info listener supplies
 * the nickname and avatar for the server call. Every login path, SMS quick login included, refuses
 * to start until the agreement checkbox is ticked.
 */
package brivario.project.rentalhouse.app.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;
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
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 登录
 *
 */
public class AppLoginActivity extends LoginBaseActivity implements View.OnClickListener {

    private static final String TAG = AppLoginActivity.class.getName();

    /**
     * QQ登录注册
     */
    private Tencent mTencent;
    /**
     * Receives the QQ login result. It is built in initView and also fed from onActivityResult, so
     * it must exist before the QQ button can be pressed.
     */
    private IUiListener loginListener;
    /**
     * Receives QQ profile data after a successful QQ login and triggers the server login with the
     * stored OPEN_ID.
     */
    private IUiListener userInfoListener;
    private UserInfo userInfo;// 获取QQ登录用户信息
    /**
     * QQ app id, chosen in onCreate from Config.isDebug and used both for early creation and for
     * the lazy creation on the QQ button.
     */
    private String APP_ID;
    @ViewInject(R.id.activity_loginactivity_down_layout)
    private LinearLayout down_layout;
    @ViewInject(R.id.activity_login_up_layout)
    private RelativeLayout ll_content;
    @ViewInject(R.id.activity_login_register_tv)
    private TextView register_tv;
    @ViewInject(R.id.activity_login_numberforget_tv)
    private TextView number_forget_tv;
    @ViewInject(R.id.activity_login_fastlogin_layout)
    private LinearLayout falst_login_layout;
    @ViewInject(R.id.activity_login_qq_layout)
    private LinearLayout qq_login;
    @ViewInject(R.id.activity_login_wechat_layout)
    private LinearLayout wechat_login;
    @ViewInject(R.id.activity_login_center_btn)
    private TextView center_btn;
    @ViewInject(R.id.activity_login_user_edt)
    private EditText user_edt;
    @ViewInject(R.id.activity_login_password_edt)
    private EditText password_edt;
    @ViewInject(R.id.tv_lastLogin)
    private TextView tv_lastLogin;
    @ViewInject(R.id.cb_agree)
    private AppCompatCheckBox cb_agree;
    /**
     * Avatar URL from the QQ profile, written by userInfoListener and passed to qq_User_Send.
     */
    private String icon = "";
    /**
     * Set by loginListener only when QQ returns ret 0; while it is empty, userInfoListener does
     * not call the server.
     */
    private String OPEN_ID = "";
    private String scope = "all";
    /**
     * 0 phone, 1 email, 2 QQ, 3 WeChat, matching the labels in lastLogin; set when a login starts
     * and saved only when the server reports success.
     */
    int loginType = 0;

    //使用协议
    @ViewInject(R.id.tv_clause)
    private TextView tv_clause;
    //隐私政策
    @ViewInject(R.id.tv_user_policy)
    private TextView tv_user_policy;

    /**
     * Completes password and QQ logins on the main thread. Both post here, as what 1 and 2, but
     * the what value is never inspected, so they share one success and error path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On SUCCESS the content is parsed into the stored account before the login type is
            // saved and the next screen opens; any other code is passed to handleError.
            if ("SUCCESS".equals(response.resultCode)) {
                UserApi.parseLogin(response.content.toString());
                Config.setLoginType(loginType);
                loginSuccess();
            } else {
                handleError(response);
            }
            // Runs in both branches, so the progress dialog never stays open once a response has
            // arrived.
            closeProcessDialog();
        }

    };


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        x.view().inject(this);//需增加注解
        if (Config.isDebug) {
            APP_ID = "YOUR_QQ_DEBUG_APP_ID";
        } else {// 正式
            APP_ID = "YOUR_QQ_APP_ID";
        }
        // The QQ instance is created here only when Config.getProtocol() is true; otherwise it is
        // created on the first QQ button press.
        if (Config.getProtocol()) {
            mTencent = Tencent.createInstance(APP_ID, this);
        }
        // A caller can pass a message in the msg extra; when present it appears in a dialog that
        // only its button can close.
        String msg = getIntent().getStringExtra("msg");
        if (!StringUtils.isEmpty(msg)) {
            new CustomDialog.Builder(this).setCancelable(false).setTitle(R.string.dlg_custom_title).setMessage(msg)
                    .setNegativeButton(R.string.dlg_custom_btn, null).create().show();
        }
        // Must run after the view injection above, because it uses the injected views.
        initView();
        // 注册广播
        registerReceiver();
    }

    private void initView() {
        register_tv.setOnClickListener(this);
        number_forget_tv.setOnClickListener(this);
        falst_login_layout.setOnClickListener(this);
        qq_login.setOnClickListener(this);
        wechat_login.setOnClickListener(this);
        center_btn.setOnClickListener(this);
        // Both QQ listeners are built before any click can start a QQ login that needs them.
        setLoginLis();
        setInfolis();
        // Prefills the account name that loginSuccess saved on the last successful password or QQ
        // login.
        if (!StringUtils.isEmpty(Config.getUserName())) {
            user_edt.setText(Config.getUserName());
            user_edt.clearFocus();
        }
        lastLogin();
        user_edt.setOnClickListener(this);
        password_edt.setOnClickListener(this);
        tv_clause.setOnClickListener(this);
        tv_user_policy.setOnClickListener(this);
    }

    /**
     * 显示上次登录方式
     */
    private void lastLogin() {
        // Values outside 0 to 3 leave the label text as laid out.
        int login = Config.getLoginType();
        String lastLogin = getText(R.string.text_login_last).toString();

        if (login == 0) {
            tv_lastLogin.setText(lastLogin + "手机");
        } else if (Config.getLoginType() == 1) {
            tv_lastLogin.setText(lastLogin + "邮箱");
        } else if (Config.getLoginType() == 2) {
            tv_lastLogin.setText(lastLogin + "QQ");
        } else if (Config.getLoginType() == 3) {
            tv_lastLogin.setText(lastLogin + "微信");
        }
    }

    /**
     * 进入主页面
     */
    private void loginSuccess() {
        closeProcessDialog();// 登录提示消失
        // Saves the current contents of the account field for prefilling on the next visit,
        // including after a QQ login.
        Config.setUserName(user_edt.getText().toString());// 登录账号记录

        Tools.Toast_S("登录成功！");// 弹出Toast
        Intent intent = new Intent(this, DownLoadDataActivity.class);
        startActivity(intent);// 跳转首页
        // Finishing triggers onDestroy, which logs out the QQ session and unregisters the
        // receiver.
        finish();// 登录页面销毁
    }

    /**
     * 正常登录请求参数
     */
    private void doQusetCenter() {

        // The password is trimmed and MD5-hashed before it is sent.
        String passwordS = StringUtils.Md5(password_edt.getText().toString().trim());
        final String userNameS;
        // Input counts as a phone number only if it matches the mobile pattern and not the email
        // pattern; a typed number N is then sent as "+86 N". Anything else is sent unchanged as an
        // email login.
        if (PatternUtils.isMobileNO(user_edt.getText().toString()) && !PatternUtils.isEmail(user_edt.getText().toString())) {
            loginType = 0;
            userNameS = "+86 " + user_edt.getText().toString();
        } else {
            loginType = 1;
            userNameS = user_edt.getText().toString();
        }
        // The network call runs off the main thread; its response reaches handler as message 1,
        // which closes the dialog shown by onClick.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = UserApi.userLogin(userNameS, passwordS);
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * QQ开始授权信息
     */
    public void qq_User_Send(final String openId, final String NickName, final String icon) {
        // Skipped if the screen is already closing, because QQ callbacks can still arrive
        // afterwards.
        if (isFinishing()) {
            return;
        }
        showProcessDialog("QQ正在登录!");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = UserApi.qqLogin(openId, NickName, icon);
                // Message 2 takes the same handler path as a password login, which saves the
                // loginType 2 set on the QQ button.
                Message msg = handler.obtainMessage(2);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_center_btn:// 开始登录
                Tools.hideInput(this, v);// 隐藏键盘
                // Checks run in order: network, empty fields, agreement, then password length;
                // only the first failure is reported.
                if (PatternUtils.NetWork(this)) {
                    if (user_edt.getText().toString().equals("") || password_edt.getText().toString().equals("")) {
                        Tools.Toast_S("用户名和密码不能为空!");
                    } else if (!cb_agree.isChecked()) {
                        Tools.Toast_S("请阅读并勾选协议!");
                    } else if (password_edt.getText().length() <= 5 || password_edt.getText().length() >= 17) {
                        Tools.Toast_S("密码的长度必须是6到16之间!");
                    } else {
                        showProcessDialog("正在登录!");
                        doQusetCenter();// 调用正常登录
                    }
                } else {
                    Tools.Toast_S("网络连接不可用，请检查您的网络!");
                }
                break;
            case R.id.activity_login_register_tv:// 账号注册
                Intent intent = new Intent();
                intent.setClass(this, AppRegisterActivity.class);
                // Started with request code 0; onActivityResult only offers that result to the QQ
                // SDK and closes the progress dialog.
                startActivityForResult(intent, 0);
                break;
            case R.id.activity_login_numberforget_tv:// 账号忘记
                startActivity(new Intent(this, AppNumberForgetActivity.class));
                break;
            case R.id.activity_login_fastlogin_layout:// 手机验证码快速登录
                if (!cb_agree.isChecked()) {
                    Tools.Toast_S("请阅读并勾选协议!");
                } else {
                    Intent intent2 = new Intent();
                    intent2.setClass(this, AppFastLoginActivity.class);
                    startActivityForResult(intent2, 0);
                }
                break;
            case R.id.activity_login_qq_layout:// QQ第三方登录
                if (!cb_agree.isChecked()) {
                    Tools.Toast_S("请阅读并勾选协议!");
                } else {
                    if (mTencent == null) {
                        mTencent = Tencent.createInstance(APP_ID, this);
                    }
                    loginType = 2;
                    // If a QQ session is already valid, no login is started and no dialog is
                    // shown.
                    if (!mTencent.isSessionValid()) {
                        mTencent.login(this, scope, loginListener);
                        showProcessDialog("QQ登录!");
                        // Closes the progress dialog after 3 seconds whether or not QQ has
                        // answered.
                        showTimerDialog();
                    }
                }
                break;
            case R.id.activity_login_wechat_layout:// 微信登陆
                if (!cb_agree.isChecked()) {
                    Tools.Toast_S("请阅读并勾选协议!");
                } else {
                    loginType = 3;
                    showProcessDialog("微信登录!");
                    // The API object is recreated and registered on every press; the authorization
                    // result does not return here but arrives as a broadcast handled by Receiver.
                    weichat_Api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);// 微信开发者ID
                    weichat_Api.registerApp("YOUR_WECHAT_APP_ID");// 将应用的appId注册到微信
                    final SendAuth.Req req = new SendAuth.Req();//授权请求
                    req.scope = "snsapi_userinfo";//获取用户信息
                    req.state = "wechat_sdk_fdlq";//  唯一标示
                    weichat_Api.sendReq(req);//发送授权请求
                    // The same 3-second dialog timeout as showTimerDialog, written inline.
                    final Handler timerHandler = new Handler();
                    Runnable timerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            closeProcessDialog();
                            timerHandler.removeCallbacks(this);
                        }
                    };
                    timerHandler.postDelayed(timerRunnable, 3000);	// 3秒后关闭登录提示
                }
                break;
            //用户协议
            case R.id.tv_clause:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("title", "使用协议");
                intent2.putExtra("webUrl", AppApi.URL_USER_REGISTER_AGREEMENT);
                startActivity(intent2);
                break;
            //隐私政策
            case R.id.tv_user_policy:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("title", "隐私政策");
                intent1.putExtra("webUrl", "https://app-host.example/Policy.html");
                startActivity(intent1);
                break;
        }
    }

    // 3秒后关闭登录提示
    private void showTimerDialog() {
        // Handler() binds to the calling thread's looper, so this must be called from the main
        // thread, as onClick is.
        final Handler timerHandler = new Handler();
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                closeProcessDialog();
                timerHandler.removeCallbacks(this);
            }
        };
        timerHandler.postDelayed(timerRunnable, 3000);
    }

    /**
     * QQ授权登录
     */
    private void setLoginLis() {
        // QQ认证登录
        loginListener = new IUiListener() {

            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onComplete(Object object) {
                // Null results and non-zero ret codes end the flow without a message; the dialog
                // is closed by the timer or by onActivityResult.
                if (object == null) {
                    return;
                }
                try {
                    JSONObject jo = (JSONObject) object;
                    int ret = jo.getInt("ret");
                    if (ret == 0) {
                        OPEN_ID = jo.getString("openid");
                        String token = jo.getString("access_token");
                        String expires = jo.getString("expires_in");
                        // The open id and token are set on mTencent first, so the token that
                        // getQQToken returns for UserInfo carries them.
                        mTencent.setOpenId(OPEN_ID);
                        mTencent.setAccessToken(token, expires);

                        // 授权成功后获取用户基本信息
                        userInfo = new UserInfo(AppLoginActivity.this, mTencent.getQQToken());
                        // Chains to userInfoListener, which makes the server call.
                        userInfo.getUserInfo(userInfoListener);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int arg0) {
            }
        };
    }

    /**
     * QQ用户信息获取后登录
     */
    private void setInfolis() {
        userInfoListener = new IUiListener() {
            @Override
            public void onWarning(int arg0) {
            }

            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onComplete(Object object) {

                if (object == null) {
                    return;
                }
                try {
                    JSONObject jo = (JSONObject) object;
                    // If figureurl_qq_2 or nickname is missing, getString throws and the login
                    // stops without a message.
                    icon = jo.getString("figureurl_qq_2");
                    // Guards against profile data arriving without a completed login, since
                    // OPEN_ID is filled only on ret 0.
                    if (!OPEN_ID.equals("")) {
                        qq_User_Send(OPEN_ID, jo.getString("nickname"), icon);
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onCancel() {
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs out the QQ session whenever one was created, including after a successful login.
        if (mTencent != null)
            mTencent.logout(this);

        // Nulling the field prevents a second unregister attempt.
        if(receiver!=null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning result, including those from registration and quick login, is offered to
        // the QQ SDK first.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        // 10100: QQ接口请求码, 11101: QQ登录请求码
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, loginListener);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Closes the progress dialog after any activity returns.
        closeProcessDialog();
    }

    /**
     * Static, so it outlives this activity; it is replaced on each WeChat button press.
     */
    public static IWXAPI weichat_Api;
    /**
     * Captured by the lambda in loginByWx to build the intent.
     */
    private Context context = this;

    /**
     * 微信登陆
     */
    private void loginByWx(String code) {
        // Runs on a background thread and switches to the UI thread for navigation and toasts; the
        // login type 3 is written directly rather than taken from loginType.
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = UserApi.WeChatLogin(code);
            // Success parses the account the same way as the handler path, before switching to the
            // UI thread.
            if (appApiResponse.resultCode.equals("SUCCESS")) {
                UserApi.parseLogin(appApiResponse.content.toString());
                runOnUiThread(() -> {
                    Config.setLoginType(3);
                    Intent intent = new Intent(context, DownLoadDataActivity.class);
                    startActivity(intent);
                    Tools.Toast_S("登录成功");
                    finish();
                });
            } else {
                runOnUiThread(() -> {
                    Tools.Toast_S("登录失败");
                });
            }
        }).start();
    }

    Receiver receiver = null;


    /**
     * Called from onCreate to register for the GET_WX_CODE action through the base class method;
     * the receiver is removed in onDestroy.
     */
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.GET_WX_CODE);
    }

    /**
     * Takes the WeChat authorization code from the code extra and starts the server login.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only GET_WX_CODE is handled; any other action is ignored.
            switch (action) {
                case Constants.GET_WX_CODE:// 微信code
                    loginByWx(intent.getStringExtra("code"));
                    break;
            }
        }
    }
}
