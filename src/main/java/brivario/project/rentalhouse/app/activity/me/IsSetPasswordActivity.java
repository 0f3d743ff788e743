/*
 * Changes the account login password using an old and a new value the user types. The click
 * listener checks both fields, then updatePassword calls SetApi on a background thread and posts
 * the result code to mHander. mHander runs on the main thread, closes the progress dialog and
 * hands the code to selectResult. selectResult maps the server code to a message, closes the
 * screen on success and sends the user back to login when the session has expired. A toggle
 * switches only the new-password field between hidden and visible text.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.Tools;

public class IsSetPasswordActivity extends BaseActivity {

    private EditText oldpassword_edt;
    private EditText newpassword_edt;
    private ToggleButton tb_pwd_check;
    private View update_layout;        //修改按钮
    /**
     * This is used as the message's what value; handleMessage does not read it, so every message
     * is treated as an update result.
     */
    private int UPDATE = 1;


    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == ll_head_left) {
                finish();
            }
            else if (v == update_layout)  //修改
            {

                // The checks run in order and stop at the first failure: old password empty, old
                // password length, new password empty, new password length. Lengths 6 to 16 pass,
                // while 5 or 17 characters show the length message.
                if (oldpassword_edt.getText().length() == 0) {
                    Tools.Toast_S("当前密码不能为空！");
                }
                else if (oldpassword_edt.getText().length() <= 5 || oldpassword_edt.getText().length() >= 17) {
                    Tools.Toast_S("密码的长度必须是6到16之间！");
                }
                else if (newpassword_edt.getText().length() == 0) {
                    Tools.Toast_S("新密码不能为空！");
                }
                else if (newpassword_edt.getText().length() <= 5 || newpassword_edt.getText().length() >= 17) {
                    Tools.Toast_S("密码的长度必须是6到16之间！");
                }
                else {
                    if (oldpassword_edt.getText().length() > 5 && oldpassword_edt.getText().length() < 17 && newpassword_edt.getText().length() > 5 && newpassword_edt.getText().length() < 17) {
                        // The dialog opened here is closed by mHander once the result arrives.
                        showProcessDialog("正在修改！");
                        updatePassword(oldpassword_edt.getText().toString(), newpassword_edt.getText().toString());
                    }
                }
            }
        }
    };

    /**
     * This handler is created as a field while the activity is constructed on the main thread, so
     * handleMessage runs there and can update views.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            String mess = (String) msg.obj;
            selectResult(mess);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword_pass);
        init();
    }

    private void init() {
        initHead();

        tv_head_left.setText("返回");
        tv_head_middle.setText("登录密码");
        btn_head_right.setVisibility(View.GONE);

        oldpassword_edt = (EditText) findViewById(R.id.ispactivity_oldpassword_edt);
        newpassword_edt = (EditText) findViewById(R.id.ispactivity_newpassword_edt);
        tb_pwd_check = (ToggleButton) findViewById(R.id.tb_pwd_check);
        update_layout = findViewById(R.id.isp_update_layout);
        update_layout.setOnClickListener(onClickListener);

        ll_head_left.setOnClickListener(onClickListener);
        // 密码默认是隐藏的
        tb_pwd_check.setChecked(false);
        tb_pwd_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean ischeck) {
                if (ischeck) {

                    // 显示密码 设置为可见密码
                    tb_pwd_check.setChecked(true);
                    // Only the new-password field changes input type; the old-password field keeps
                    // whatever the layout gave it.
                    newpassword_edt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else {
                    // 设置密码为不可见
                    tb_pwd_check.setChecked(false);
                    newpassword_edt
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // 密码输入框定位最后的位置
                Editable etext = newpassword_edt.getText();
                Selection.setSelection(etext, etext.length());
            }
        });
    }

    void updatePassword(final String oldPassword, final String newPasswoorld) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Only resultCode from the API result is passed on, carried as the message's obj.
                String mess = SetApi.updatePassword(oldPassword, newPasswoorld).resultCode;
                Message msg = mHander.obtainMessage(UPDATE);
                msg.obj = mess;
                mHander.sendMessage(msg);

            }
        }).start();
    }

    void selectResult(String result) {
        // SUCCESS is matched as is, while the next two codes are trimmed before comparing; any
        // other code, such as an unknown one, gets the generic server error.
        if (result.equals("SUCCESS")) {
            Tools.Toast_S("密码修改成功！");
            finish();
        }
        else if (result.trim().equals("OLD_PWD_ERROR")) {
            Tools.Toast_S("旧密码错误！");
        }
        else if (result.trim().equals("LOGIN_OVERDUE")) {
            Tools.Toast_S("登录超时，请重新登录！");
            // The flags clear the task, so login starts with an empty back stack even though this
            // screen is not finished explicitly.
            Intent intent = new Intent(this, AppLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            Tools.Toast_S("访问服务器异常，请稍后再试！");
        }
    }
}
