/*
 * Builds an account-deletion screen whose confirm button stays disabled and dimmed through a
 * 10-second countdown; after that, the user must type DELETE before SetApi.accountOff runs on a
 * worker thread. On success the access token is cleared and the login screen opens in a fresh
 * task; on failure handleError gets the response. onDestroy cancels the countdown timer so its
 * callbacks stop touching the button after the screen closes.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_account_off)
public class AccountOffActivity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_off)
    TextView tv_off;
    /**
     * Countdown length in seconds; 10 becomes 10000 ms for the timer.
     */
    int countDown = 10;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_off);
        x.view().inject(this);
        initHead();
        initView();
    }

    public void initHead() {
        super.initHead();
        super.initHead();
        tv_head_middle.setText("注销帐号");
    }

    void initView() {
        tv_off.setEnabled(false);
        // Alpha 100 out of 255 dims the button while it is disabled; onFinish restores 255.
        tv_off.getBackground().setAlpha(100);
        countDownStart();
    }


    @Event(value = {2131297216, 2131298475, 2131298048})
    private void onClick(View view) {
                    // tv_off opens the DELETE prompt, and every other registered view closes the
                    // screen.
                    switch (view.getId()) {
                        case R.id.tv_off:
                            EditText editText = new EditText(this);
                            MaterialDialog dialog = new MaterialDialog.Builder(this).title("注销帐号")
                                    .content("输入大写DELETE再次确认").inputType(InputType.TYPE_CLASS_TEXT)
                                    .input("",
                                            null, (dialog1, input) -> {
                                                // The match is exact and case-sensitive, so "delete"
                                                // fails; autoDismiss(false) keeps the prompt open
                                                // after a mismatch.
                                                if (input.toString().equals("DELETE"))
                                                    accountOff();
                                                else
                                                    Tools.Toast_S("帐号注销失败，DELETE输入错误");
                                            })
                                    .onNegative((dialog1, result) -> dialog1.dismiss())
                                    .autoDismiss(false)
                                    .positiveText(R.string.btg_global_confirm)
                                    .negativeText(R.string.dlg_bt_cancel)
                                    .show();
                            break;
                        default:
                            finish();
                            break;
        }
    }

    private void accountOff() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = SetApi.accountOff();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    Tools.Toast_S("注销成功");
                    Config.cleanAccessToken();
                    Intent intent = new Intent(AccountOffActivity.this, AppLoginActivity.class);
                    // CLEAR_TASK takes effect only together with NEW_TASK, so the login screen
                    // replaces the whole back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    handleError(response);
                }
                // The progress dialog closes in both branches, after the result has been handled.
                closeProcessDialog();
            });
        }).start();
    }

    private void countDownStart() {
        // Ticks each second over countDown * 1000 ms; integer division truncates the label value,
        // so 9987 ms shows 9.
        countDownTimer =  new CountDownTimer(countDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_off.setText("我已清楚风险，确定继续注销帐号("+millisUntilFinished / 1000+")");
            }

            @Override
            public void onFinish() {
                tv_off.setEnabled(true);
                tv_off.getBackground().setAlpha(255);
                tv_off.setText("我已清楚风险，确定继续注销帐号");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
}
