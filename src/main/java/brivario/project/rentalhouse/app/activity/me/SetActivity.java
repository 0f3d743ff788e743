/*
 * Shows the settings screen under "me" and sends each tapped entry to its action: opening another
 * screen, logging out, checking for an app upgrade or clearing cached images. onCreate loads the
 * layout, then initHead sets up the header and initView finds the entries; both register this
 * activity as the single click listener. onClick either does the action itself or picks a target
 * activity class and starts it once the switch ends.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.tencent.bugly.beta.Beta;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.Tools;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext = this;
    private SuperTextView stv_account_security;
    private SuperTextView stv_data_statistics;
    private LinearLayout ll_sync;
    private TextView tv_login_out;
    private SuperTextView stv_personalty_set;
    private SuperTextView stv_bill_set;
    private SuperTextView stv_clean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_set);
        initHead();
        initView();
    }

    /**
     * Uses the header views set up by the base class's initHead, so super.initHead() must run
     * first; the left header area closes this screen through onClick.
     */
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_me);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_me_set);
        ll_head_left.setOnClickListener(this);
    }

    /**
     * All seven entries share this activity's onClick, so a new entry needs both a findViewById
     * here and a case there.
     */
    private void initView() {
        this.stv_account_security = findViewById(R.id.stv_account_security);
        this.stv_data_statistics = findViewById(R.id.stv_data_statistics);
        this.ll_sync = findViewById(R.id.ll_sync);
        this.tv_login_out = findViewById(R.id.tv_login_out);
        this.stv_personalty_set = findViewById(R.id.stv_personalty_set);
        this.stv_bill_set = findViewById(R.id.stv_bill_set);
        this.stv_clean = findViewById(R.id.stv_clean);

        this.stv_account_security.setOnClickListener(this);
        this.stv_data_statistics.setOnClickListener(this);
        this.ll_sync.setOnClickListener(this);
        this.stv_personalty_set.setOnClickListener(this);
        this.stv_bill_set.setOnClickListener(this);
        this.tv_login_out.setOnClickListener(this);
        this.stv_clean.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the account security and data statistics cases set cls; the other cases act
        // directly and leave it null, so nothing more is started after the switch.
        Class<?> cls = null;
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.stv_account_security:
                cls = AccountSafeActivity.class;
                break;
            case R.id.stv_data_statistics:
                cls = CountActivity.class;
                break;
            case R.id.tv_login_out:
                loginOut();
                break;
            case R.id.stv_personalty_set:
                actionPersonaltySet();
                break;
            case R.id.stv_bill_set:
                actionBillSet();
                break;
            case R.id.ll_sync:
                // Asks the Bugly upgrade module to check for a newer app version; no screen is
                // opened from here.
                Beta.checkUpgrade();
                break;
            case R.id.stv_clean:
                cleanApp();
                break;
        }

        if (cls != null) {
            Intent intent = new Intent(this, cls);
            startActivity(intent);
        }
    }

    /**
     * The access token is cleared before the login screen starts, so the login screen begins with
     * no stored token.
     */
    private void loginOut() {
        Config.cleanAccessToken();

        Intent intent = new Intent(this, AppLoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
        // pressing back on the login screen cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    private void actionPersonaltySet() {
        startActivity(PersonaltySetActivity.class);
    }
    private void actionBillSet() {
        startActivity(BillSetActivity.class);
    }

    /**
     * The progress dialog stays up for at least three seconds, because the background thread
     * sleeps before it posts back to the UI thread.
     */
    private void cleanApp() {
        showProcessDialog();

        new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // An interrupt during the wait is rethrown unchecked on the worker thread, so the
                // dialog is not closed on that path.
                throw new RuntimeException(e);
            }

            runOnUiThread(() -> {
                closeProcessDialog();
                // The deletion runs on the UI thread after the dialog closes; a result of zero or
                // more shows the success toast and a negative result shows the failure toast.
                if (FileUtil.deleteFilesContainingKeyword(Config.imagePath) >= 0) {
                    Tools.Toast_S("清理完成");
                } else {
                    Tools.Toast_S("清理失败");
                }
            });
        }).start();
    }

}
