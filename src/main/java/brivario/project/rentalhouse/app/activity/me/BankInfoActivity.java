/*
 * Lets the user edit a payment-account text and an on/off switch stored on the local user record.
 * init loads the record from UserDao, fills the text field, and shows or hides the field and its
 * example text according to the switch; toggling the switch applies the same visibility rule. Save
 * copies the field text and switch state into the shared userInfo and sends them to the server on
 * a worker thread. The local record is written only after the server reports success, and the
 * outcome is posted to handler, which closes the progress dialog and then either finishes with
 * RESULT_OK or calls handleError.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.Tools;

public class BankInfoActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton toggleButtonBankInfo;
    private EditText editTextBankInfo;
    private TextView textViewExample;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);
        init();
    }

    private void init() {
        initHead();
        tv_head_left.setText("设置");
        tv_head_middle.setText("收款账号");
        btn_head_right.setText("保存");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);

        this.toggleButtonBankInfo = (ToggleButton) findViewById(R.id.toggleButtonBankInfo);
        this.editTextBankInfo = (EditText) findViewById(R.id.editTextBankInfo);
        this.textViewExample = (TextView) findViewById(R.id.textViewExample);

        // With no stored user the method returns before the toggle listener is attached, so
        // toggling no longer changes visibility and the save button does nothing.
        UserInfo userInfo = UserDao.getUser();
        this.userInfo = userInfo;
        if (userInfo == null) {
            return;
        }
        editTextBankInfo.setText(userInfo.getAccountDescription());
        // Only the value 1 counts as enabled; any other value is treated as off.
        if (userInfo.getSwitchOn() == 1) {
            toggleButtonBankInfo.setChecked(true);
            editTextBankInfo.setVisibility(View.VISIBLE);
            textViewExample.setVisibility(View.VISIBLE);
            editTextBankInfo.requestFocus();
            editTextBankInfo.requestFocusFromTouch();
        } else {
            toggleButtonBankInfo.setChecked(false);
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift when the switch changes.
            editTextBankInfo.setVisibility(View.INVISIBLE);
            textViewExample.setVisibility(View.INVISIBLE);
        }
        toggleButtonBankInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editTextBankInfo.setVisibility(View.VISIBLE);
                    textViewExample.setVisibility(View.VISIBLE);
                    editTextBankInfo.requestFocus();
                    editTextBankInfo.requestFocusFromTouch();
                } else {
                    editTextBankInfo.setVisibility(View.INVISIBLE);
                    textViewExample.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                editTextBankInfo.clearFocus();
                if (userInfo == null) {
                    break;
                }
                // The text is saved even when the switch is off, so a hidden account description
                // is kept rather than cleared.
                userInfo.setAccountDescription(editTextBankInfo.getText().toString());
                if (toggleButtonBankInfo.isChecked()) {
                    userInfo.setSwitchOn(1);
                } else {
                    userInfo.setSwitchOn(0);
                }
                showProcessDialog(null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The network call runs off the main thread; it sends back the values just
                        // copied into userInfo.
                        AppApi.AppApiResponse res = UserApi.updateBankInfo(userInfo.getSwitchOn(), userInfo.getAccountDescription());
                        if ("SUCCESS".equals(res.resultCode)) {
                            // The local database is written only after the server accepts the
                            // change; a failed write turns the result into "DbException", so the
                            // handler reports an error even though the server already holds the
                            // new values.
                            if (!UserDao.update(userInfo)) {
                                res.resultCode = "DbException";
                            }
                        }
                        // The handler was created on the main thread, so the dialog and views are
                        // touched there rather than on this worker thread.
                        Message msg = handler.obtainMessage();
                        msg.obj = res;
                        handler.sendMessage(msg);
                    }
                }).start();

                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                // RESULT_OK tells the calling screen that the account settings changed.
                setResult(RESULT_OK);
                finish();
                Tools.Toast_S("保存成功");
            } else {
                handleError(res);
            }
        }
    };
}
