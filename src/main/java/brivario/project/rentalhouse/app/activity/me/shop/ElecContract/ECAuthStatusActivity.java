/*
 * Base screen for electronic-contract authentication. loadActhInfo fetches the contract and
 * authentication counts into static fields, then calls loadAuthList. loadAuthList parses the list
 * and hands it to the subclass's setAuthListData on the UI thread. authList and authInfo are
 * shared with subclasses, and checkAndActionAuth chooses its target from whatever record authInfo
 * holds at that moment. Before starting authentication, askAuthForPermission checks four runtime
 * permissions. A receiver registered in onCreate and unregistered in onDestroy reloads data when
 * related actions are broadcast.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.common.Constants;

public abstract class ECAuthStatusActivity extends BaseFragmentActivity {
    Receiver receiver = null;
    /**
     * These counts are static, so every instance of this class and its subclasses shares them, and
     * they outlast any single screen. The last successful loadActhInfo sets them.
     */
    public static int authCount;
    public static int contractCount;
    private Context mContext = this;
    private boolean isFirstIn = true;
    public List<AuthInfo> authList = new ArrayList<>();
    public AuthInfo authInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    /**
     * authId is only passed on to loadAuthList, which chains only after a successful response.
     * setContractCount runs in both cases, so an override sees the previous counts when the call
     * fails.
     */
    public void loadActhInfo(int authId) {
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getElecContract();
            runOnUiThread(() -> {
                if (response.resultCode.equals("SUCCESS")) {
                    // Both counts come from the "Contract" object inside the response content.
                    String authStr = AppUtils.getStrByJson(response.content, "Contract");
                    AuthInfo info = AuthInfo.objectFromData(authStr);
                    ECAuthStatusActivity.contractCount = info.getContractCount();
                    ECAuthStatusActivity.authCount = info.getAuthCount();
                    loadAuthList(authId);
                }
                setContractCount();
            });
        }).start();
    }

    /**
     * Parsing happens on the background thread, and only the posted block touches the UI. Gson
     * returns null for a null JSON string, and setAuthListData then receives that null.
     */
    public void loadAuthList(int authId) {
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getAuthList();
            String authListStr = AppUtils.getStrByJson(response.content, "AuthList");
            List<AuthInfo> authList = new Gson().fromJson(authListStr, new TypeToken<List<AuthInfo>>() {
            }.getType());
            runOnUiThread(() -> {
                // A nonzero authId, such as one from an AuthWbBack broadcast, opens the matching
                // record's detail before the list is handed over.
                if (authId != 0) {
                    checkAuthInfoDetail(authList, authId);
                }
                this.setAuthListData(authList);
            });
        }).start();
    }

    /**
     * Opens the detail screen for the first record whose ID equals authId. A null list, an empty
     * list, an authId of 0 or no match does nothing.
     */
    private void checkAuthInfoDetail(List<AuthInfo> authList, int authId) {
        if (authList == null || authList.size() == 0) return;
        if (authId == 0) return;
        for (AuthInfo info : authList) {
            if (authId != info.getContractAuthenticationId()) continue;
            actionAuthDetail(info);
            return;
        }
    }

    /**
     * Uses the key "authInfo", which AuthDetailActivity reads in onCreate.
     */
    public void actionAuthDetail(AuthInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("authInfo", info);
        startActivity(AuthDetailActivity.class, bundle);
    }

    /**
     * Empty hook called after every count load.
     */
    public void setContractCount() {
    }

    /**
     * The dialog is skipped only when all four permissions are already granted. After the user
     * confirms the rationale dialog, the permissions are requested, and authentication continues
     * only if every one is granted; a partial grant does nothing.
     */
    public void askAuthForPermission() {
        if (XXPermissions.isGranted(this.mContext,
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
        )) {
            checkAndActionAuth();
        } else {
            DialogUtils.showSureOrCancelDialog(this.mContext, "权限提醒", "房东利器需要使用相机和相册权限以便进行实名认证", (obj) -> {
                //确定
                if (((Integer) obj).intValue() == 0) {
                    XXPermissions.with(this.mContext)
                            .permission(
                                    "android.permission.CAMERA",
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.RECORD_AUDIO"
                            )
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (all) {
                                        checkAndActionAuth();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * With no record, or a record without an auth URL, this opens the info form and passes both
     * counts. Otherwise it resumes in the web authentication screen with that record. For example,
     * the add button clears authInfo, so the form opens.
     */
    final void checkAndActionAuth() {
        Bundle bundle = new Bundle();
        if (this.authInfo == null || TextUtils.isEmpty(this.authInfo.getAuthUrl())) {
            bundle.putSerializable("authCount", ECAuthStatusActivity.authCount);
            bundle.putSerializable("contractCount", ECAuthStatusActivity.contractCount);
            startActivity(ElecAuthInfoActivity.class, bundle);
        } else {
            bundle.putSerializable("authInfo", this.authInfo);
            startActivity(ECWebAuthActivity.class, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is set in registerReceiver during onCreate. The check covers the case where
        // that never happened.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Registers four actions. The payment one is a literal string, so a sender must use
        // exactly this text to reach the receiver.
        super.registerReceiver(receiver,
                Constants.AuthWbBack,
                Constants.AuthDel,
                "brivario.project.rentalhouse.app.common.Constants.PayComplete",
                Constants.AuthSetDefault);
    }

    protected abstract void setAuthListData(List<AuthInfo> authList);

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // AuthWbBack reloads and opens the detail screen for the returned authId. Deletion and
            // payment reload both the counts and the list. Set-default reloads only the list.
            switch (action) {
                case Constants.AuthWbBack:
                    int authId = intent.getIntExtra("authId", 0);
                    loadActhInfo(authId);
                    break;
                case Constants.AuthDel:
                    loadActhInfo(0);
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                    loadActhInfo(0);
                    break;
                case Constants.AuthSetDefault:
                    loadAuthList(0);
                    break;
            }
        }
    }
}
