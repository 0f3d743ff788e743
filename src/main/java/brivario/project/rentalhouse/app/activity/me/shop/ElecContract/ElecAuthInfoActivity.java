/*
 * Lets the user choose personal (0) or company (1) real-name authentication and shows the
 * materials needed and the contract cost of each. Tapping the auth button runs requestPermission,
 * then execAuth, then getAutoUrl, then actionAuth. Along the way it checks permissions and the
 * contract balance, fetches an authentication URL and opens ECWebAuthActivity with it. The intent
 * extras authCount and contractCount, both 0 when absent, decide whether a personal authentication
 * is free and whether enough contracts remain.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.hjq.permissions.XXPermissions;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;

@ContentView(R.layout.activity_ecauth)
public class ElecAuthInfoActivity extends BaseActivity {
    private Context mContext = this;
    @ViewInject(R.id.cb_single)
    AppCompatCheckBox cb_single;
    @ViewInject(R.id.cb_company)
    AppCompatCheckBox cb_company;
    @ViewInject(R.id.tv_auth_single)
    TextView tv_auth_single;
    @ViewInject(R.id.tv_auth_material)
    TextView tv_auth_material;
    @ViewInject(R.id.tv_count_used)
    TextView tv_count_used;
    private int authType;
    private int authCount;
    private int contractCount;
    private AuthInfo authInfo;
    /**
     * True only when authCount is 0; only then is a personal authentication free.
     */
    private boolean isFirstAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        authInfo = new AuthInfo();
        authCount = getIntent().getIntExtra("authCount", 0);
        contractCount = getIntent().getIntExtra("contractCount", 0);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("实名信息");
        btn_head_right.setVisibility(View.GONE);
    }

    public void initView() {
        // Must be set before changeAuthType, whose texts read it.
        isFirstAuth = authCount == 0;
        tv_auth_single.setText(isFirstAuth ? "首次免费": "每次认证使用一份合同");
        changeAuthType(0);
    }

    //0 个人1 企业
    private void changeAuthType(int authType) {
        // Both boxes are cleared first so exactly one ends up checked, as with radio buttons.
        cb_single.setChecked(false);
        cb_company.setChecked(false);
        this.authType = authType;
        if (isSingeAuth()) {
            cb_single.setChecked(true);
        } else {
            cb_company.setChecked(true);
        }
        tv_auth_material.setText(isSingeAuth() ? "本人身份证照片" : "法人/代理人身份证照片\n公司营业执照");
        // First-time personal colors "免费" (start 6, length 2). Other personal cases color the "1"
        // at index 9, and company colors the "2" at index 9.
        tv_count_used.setText(isSingeAuth() ?
                isFirstAuth? createSpanBuilder("本次实名认证免费", 6, 2):
                        createSpanBuilder("点击开始认证即使用1份电子合同", 9, 1)
                : createSpanBuilder("点击开始认证即使用2份电子合同", 9, 1));
    }

    private  SpannableString createSpanBuilder(String str,
                                               int start, int length) {
        SpannableString count = new SpannableString(str);
        // Colors the characters from start up to but not including start+length, e.g. start 9 and
        // length 1 colors index 9 only.
        count.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.state_color3)), start,
                start+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  count;
    }

    /**
     * The request runs on a worker thread. The id and URL are read from the JSON fields
     * "ContractAuthenticationId" and "AuthUrl", then stored and handed off on the UI thread. A
     * failed request shows the error and this screen stays open.
     */
    private void getAutoUrl() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = ElecContractApi.getAuthUrl(0, authType);
            // Both fields are parsed on the worker thread before the result code is checked, but
            // they are stored only on success.
            String url = AppUtils.getStrByJson(appApiResponse.content, "AuthUrl");
            int id = AppUtils.getIdByJson(appApiResponse.content, "ContractAuthenticationId");
            runOnUiThread(() -> {
                closeProcessDialog();
                if (!"SUCCESS".equals(appApiResponse.resultCode)) {
                    handleError(appApiResponse);
                    return;
                }
                authInfo.setContractAuthenticationId(id);
                authInfo.setType(authType);
                authInfo.setAuthUrl(url);
                actionAuth();
            });
        }).start();
    }

    /**
     * 权限申请
     */
    private void requestPermission() {
        // All four permissions are checked together; if any is missing, an explanation dialog
        // comes before the request.
        if(XXPermissions.isGranted(mContext, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)) {
            execAuth();
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒",
                    "房东利器需要使用相机和相册权限以便进行实名认证",result -> {
                        // Only result 0 goes on to the system permission request.
                        if((int)result == 0) {
                            XXPermissions.with(mContext)
                                    .permission(Manifest.permission.CAMERA)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .permission(Manifest.permission.RECORD_AUDIO)
                                    .request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // execAuth runs only when all four are granted; a
                                            // partial grant does nothing.
                                            if (all) {
                                                execAuth();
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    final void execAuth() {
        // A personal auth needs 1 contract unless it is the free first one, and a company auth
        // always needs 2. E.g. company with contractCount 1 shows the tip and stops, while a first
        // personal auth with 0 goes ahead.
        if ((!isFirstAuth && isSingeAuth() && contractCount < 1)
                || (!isSingeAuth() && contractCount < 2)) {
            DialogUtils.showTipDialog(this, "提示", "电子合同剩余份数不足，请先购买", null);
            return;
        }
        getAutoUrl();
    }

    private void actionAuth() {
        Bundle bundle = new Bundle();
        // Stored under "authInfo", the key ECWebAuthActivity reads. Finishing here means backing
        // out of the web screen does not return to this one.
        bundle.putSerializable("authInfo", authInfo);
        startActivity(ECWebAuthActivity.class, bundle);
        finish();
    }

    @Event({R.id.ll_head_left, R.id.btn_auth, R.id.cb_single, R.id.cb_company})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_single:
                // Taps always go through changeAuthType, which sets the checked state itself, so
                // tapping an already checked box leaves it checked.
                changeAuthType(0);
                break;
            case R.id.cb_company:
                changeAuthType(1);
                break;
            case R.id.btn_auth:
                requestPermission();
                break;
            case R.id.ll_head_left:
                finish();
                break;
            default:
                break;

        }
    }

    private boolean isSingeAuth() {
        // Any value other than 0 counts as company.
        return authType == 0;
    }
}
