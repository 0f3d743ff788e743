/*
 * Takes the new password twice, checks its length and that both entries match, then sends it for
 * the login name received from AppNumberForgetActivity. The request runs on a background thread,
 * and its result is handled on the UI thread through runOnUiThread. On success it either calls
 * ActivityManager.allActivityFinsh() when opened from the profile flow, or starts AppLoginActivity
 * as the root of a fresh task.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.LoginBaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.fragment.me.ActivityManager;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

//提交从新输入密码
public class AppPasswordReset extends LoginBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_passwordreset_newfirst_edt)
    private EditText fistinput_edt; // 第一次输入
    @ViewInject(R.id.activity_passwordreset_newagin_edt)
    private EditText seconed_edt; // 第二次输入
    @ViewInject(R.id.activity_passwordreset_looknumber_rlayout)
    private TextView passwordreset_layout; // 确定

    /**
     * Raw phone number or email from the "LoginName" extra, without the "+86 " prefix.
     */
    private String userString = "";
    private boolean isInfo = false;   // 是否是从个人信息点进来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_replace);
        x.view().inject(this);
        init();
    }

    public void init() {
        initHead();
        tv_head_left.setText("返回");
        tv_head_middle.setText("重置密码");
        btn_head_right.setText("");
        passwordreset_layout.setOnClickListener(this);
        ll_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The USERINFO flag defaults to false, so a screen opened without it takes the
        // login-screen path after success.
        if (getIntent() != null) {
            userString = getIntent().getStringExtra("LoginName");
            isInfo = getIntent().getBooleanExtra(LoginConst.USERINFO, false);
            if (isInfo) {
                ActivityManager.addActivity(this);
            }
        }
    }

    public void passwordReset() {
        showProcessDialog("正在重置新密码！");
        // Re-adds the "+86 " prefix with the same mobile-but-not-email rule the previous screen
        // used, so the reset targets the same login name as the code check.
        if (PatternUtils.isMobileNO(userString) && !PatternUtils.isEmail(userString)) {
            loginName = "+86 " + userString;
        } else {
            loginName = userString;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The trimmed first entry is passed through StringUtils.Md5 before it is sent; the
                // second entry only serves the equality check in onClick.
                final AppApi.AppApiResponse response = UserApi.resetPwd(loginName, StringUtils.Md5(fistinput_edt.getText().toString().trim()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the result is checked, so it disappears on
                        // both success and failure.
                        closeProcessDialog();
                        if (response.resultCode.equals("SUCCESS")) {
                            Tools.Toast_S("密码修改成功!");
                            if (isInfo) {
                                ActivityManager.allActivityFinsh();
                            } else {
                                Intent intent = new Intent(AppPasswordReset.this, AppLoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // current task, so login becomes the only screen and back does not
                                // return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else {
                            Tools.Toast_S("密码重置失败，请重试!");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_passwordreset_looknumber_rlayout:
                if (PatternUtils.NetWork(this)) {
                    // Length is counted on the untrimmed text: 5 is rejected, 6 and 16 are
                    // accepted, 17 is rejected. On rejection both fields are cleared.
                    if (fistinput_edt.getText().length() <= 5 || fistinput_edt.getText().length() >= 17) {
                        Tools.Toast_S("密录的长度必须是6到16之间!");
                        fistinput_edt.setText("");
                        seconed_edt.setText("");
                    } else {
                        // The entries are compared after trimming; on a mismatch both fields are
                        // left as typed.
                        if (fistinput_edt.getText().toString().trim().equals(seconed_edt.getText().toString().trim())) {
                            passwordReset();
                        } else {
                            Tools.Toast_S("两次输入的密码不一致!");
                        }
                    }
                } else {
                    Tools.Toast_S("网络连接不可用，请检查您的网络");
                }
                break;
        }
    }

    /**
     * Set by passwordReset on the UI thread before the worker thread reads it.
     */
    String loginName = null;

}
