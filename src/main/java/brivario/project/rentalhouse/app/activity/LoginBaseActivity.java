/*
 * Base activity that looks up a shared header, tracks one progress dialog, and turns API error
 * responses into a login redirect, a toast or a dialog. Its broadcast helpers send and receive
 * only inside the app through LocalBroadcastManager. The refresh broadcast from the error dialogs
 * goes through this class's sendBroadcast, so only receivers registered with this class's
 * registerReceiver hear it. showProcessDialog and closeProcessDialog share the processDialog field
 * and are meant to be called in that order.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class LoginBaseActivity extends Activity {

    /**
     * Builder of the dialog opened by showProcessDialog; null when no progress dialog is tracked.
     */
    CustomDialog.Builder processDialog = null;

    public TextView tv_head_left, tv_head_middle, btn_head_right;
    public ImageView iv_head_left;
    public LinearLayout ll_head_left, ll_head;

    /**
     * Call after the layout is set; if it has no ll_head, the other header fields are not
     * assigned.
     */
    public void initHead() {
        ll_head = findViewById(R.id.ll_head);
        if (null != ll_head) {
            ll_head_left = findViewById(R.id.ll_head_left);
            tv_head_left = findViewById(R.id.tv_head_left);
            tv_head_middle = findViewById(R.id.tv_head_middle);
            btn_head_right = findViewById(R.id.btn_head_right);

            iv_head_left = findViewById(R.id.iv_head_left);
        }
    }

    /**
     * 设置加载框展示
     */
    public void showProcessDialog(String msg) {
        View Dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        // A null msg keeps the hint text defined in dialog_progress.
        if (msg != null) {
            TextView title = (TextView) Dialogview.findViewById(R.id.dialoghint);
            title.setText(msg);
        }
        // Each call replaces processDialog, so closeProcessDialog reaches only the latest dialog;
        // being non-cancelable, it stays until then.
        processDialog = new CustomDialog.Builder(this);
        processDialog.setCancelable(false).setView(Dialogview).create().show();
    }

    /**
     * 消失加载框
     */
    public void closeProcessDialog() {
        // Skipped while finishing, which leaves the field set; clearing it makes a repeated call a
        // no-op.
        if (processDialog != null && !isFinishing()) {
            processDialog.dismiss();
            processDialog = null;
        }
    }

    public void handleError(AppApi.AppApiResponse ret) {

        String msg = AppUtils.getStrByJson(ret.content, "MSG");
        // Checks run in order and the first match wins: LOGIN_OVERDUE, then returnCode ranges,
        // then resultCode lists; e.g. returnCode 2500 with resultCode BILLDELETED takes the 2000
        // branch and shows msg, not the sync-code message.
        if ("LOGIN_OVERDUE".equals(ret.resultCode)) {
            // The token is cleared first; CLEAR_TASK with NEW_TASK drops the existing activities,
            // so back cannot return to a screen that needs it.
            Config.cleanAccessToken();
            Intent i = new Intent(this, AppLoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("msg", msg);
            startActivity(i);
        } else if (ret.returnCode > 1000 && ret.returnCode < 2000) {
            Tools.Toast_S(this, msg);
        } else if (ret.returnCode >= 2000 && ret.returnCode < 3000) {
            // 返回码在 2000 到 3000 之间时，弹框提示后刷新并同步数据
            CustomDialog.Builder dlg = new CustomDialog.Builder(this);
            dlg.setCancelable(false).setTitle(R.string.dlg_custom_title).setMessage(msg)
                    .setNegativeButton(R.string.dlg_custom_btn, (dialog, which) -> {
                        // Refresh goes out first, through the local sendBroadcast below, then the
                        // sync starts.
                        sendBroadcast(Constants.SYN_REFRESH);
                        // 同步数据
                        SynchroDataUtil.SynchroData();
                    }).create().show();
        } else if (java.util.Arrays.asList("HOUSEDELETED,ROOMDELETED,REPLACEMENTROOMDELETED,TENANTDELETED,ACCOUNTBOOKDELETED,ACCOUNTBOOKTOACCOUNT,NOTICETEMPDELETED,NOTICEGROUPDELETED,REMINDITEMSDELETED,OWNERDELETED,OWNERBILLDELETED,OWNERBILLTOACCOUNT,BILLDELETED,OWNERCHECKOUT,BILLTOACCOUNT,OWNERROOMBIND,STATEMENTBILLALREADY,BILLUPDATED,OWNERBILLUPDATED,ACCOUNTBOOKUPDATED,BANKACCOUNTDELETED,FEETEMPLATEDELETED,NKACCOUNTUPDATED,BILL_FEETEMPUPDATED,BILL_TENANTNUMBERERROR,BILL_DELETEDORTOAACOUNT,OWNERHOUSEBIND,BILL_FEETEMPNOTSYNC,TENANTUPDATED,RENTIPUPDATED".split(","))
                .contains(ret.resultCode)) {
            // The code list is split on commas and matched exactly; the text comes from content's
            // "Result" field, not from msg.
            String result = AppApi.getMessageByResultCode_SYN(
                    AppUtils.getStrByJson(ret.content, "Result"));
            CustomDialog.Builder dlg = new CustomDialog.Builder(this);
            dlg.setCancelable(false).setTitle(R.string.dlg_custom_title).setMessage(result)
                    .setNegativeButton(R.string.dlg_custom_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendBroadcast(Constants.SYN_REFRESH);

                            // 同步数据
                            SynchroDataUtil.SynchroData();
                        }
                    }).create().show();
        } else if ("HOUSEDELETE_OWNERHOUSEBIND".equals(ret.resultCode) ||
                "ROOMDELETE_OWNERROOMBIND".equals(ret.resultCode)) {
            // The button has no listener, so it only closes the dialog, with no refresh or sync.
            String result = AppApi.getMessageByResultCode(ret.resultCode);
            CustomDialog.Builder dlg = new CustomDialog.Builder(this);
            dlg.setCancelable(false).setTitle(R.string.dlg_custom_title).setMessage(result)
                    .setNegativeButton(R.string.dlg_custom_btn, null).create().show();

        } else {
            // Without server MSG text, the message is looked up from resultCode.
            if (StringUtils.isEmpty(msg)) {
                msg = AppApi.getMessageByResultCode(ret.resultCode);
                Tools.Toast_S(msg);
            } else
                Tools.Toast_S(msg);
        }
    }

    public void showMessgeDialog(int title, int msg) {

        // 0 means no title was given and selects the default title resource; msg gets no fallback.
        if (0 == title) {
            title = R.string.dlg_custom_title;
        }

        CustomDialog.Builder dlg = new CustomDialog.Builder(this);
        dlg.setTitle(title).setMessage(msg)
                .setNegativeButton(R.string.dlg_custom_btn, null).create().show();
    }

    public void showMessgeDialog(String title, String msg) {

        CustomDialog.Builder dlg = new CustomDialog.Builder(this);
        dlg.setTitle(title).setMessage(msg)
                .setNegativeButton(R.string.dlg_custom_btn, null).create().show();
    }

    /**
     * Paired with the varargs registerReceiver; a receiver registered through the framework's
     * registerReceiver(receiver, IntentFilter) is not removed here.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void registerReceiver(BroadcastReceiver receiver, String... action) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // One filter holds every action, so the receiver fires for any of them; with no actions it
        // matches nothing.
        IntentFilter intentFilter = new IntentFilter();
        for (int i = 0; i < action.length; i++)
            intentFilter.addAction(action[i]);
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    public void sendBroadcast(String... action) {
        // Each action is sent as its own Intent with no extras; no actions sends nothing.
        for (int i = 0; i < action.length; i++) {
            Intent intent = new Intent(action[i]);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
