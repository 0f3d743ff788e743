/*
 * Base activity that gives subclasses a shared title bar lookup, a single progress dialog,
 * handling of server error codes, local broadcasts and activity-result callbacks keyed by request
 * code. Each onResume starts checkLoginStatus, which asks the server on a background thread and
 * handles the answer on the UI thread. An expired login clears the token and restarts the task at
 * the login screen. Otherwise the gesture lock may be shown, using the background flag and
 * timestamp that onStop writes to Config. The receiver and broadcast overrides go through
 * LocalBroadcastManager, and onDestroy unregisters baseReceiver and closes the dialog.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

import java.util.Arrays;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 所有普通Activity的基类
 */

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Builder of the progress dialog now on screen; null means no dialog, which is what
     * isShowProcess reports.
     */
    CustomDialog.Builder processDialog = null;

    /**
     * Maps a request code to the callback waiting for that result; onActivityResult removes the
     * entry, so each callback runs at most once.
     */
    private SparseArray<ActivityResultCallback> array_resultCallback = new SparseArray<>();
    /**
     * 标题栏
     */
    public LinearLayout ll_head;
    public LinearLayout ll_head_left;
    public TextView tv_head_left;
    public TextView tv_head_middle;
    public TextView tv_head_right;
    public TextView btn_head_right;
    public ImageView iv_head_left;

    /**
     * Subclasses call this after setting their layout; if the layout has no ll_head, every header
     * field stays null and callers must check before use.
     */
    public void initHead(){
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        if(ll_head != null){
            ll_head_left = (LinearLayout)findViewById(R.id.ll_head_left);
            tv_head_left = (TextView)findViewById(R.id.tv_head_left);
            tv_head_middle = (TextView)findViewById(R.id.tv_head_middle);
            tv_head_right = (TextView)findViewById(R.id.tv_head_right);
            btn_head_right = (TextView)findViewById(R.id.btn_head_right);
            iv_head_left = (ImageView)findViewById(R.id.iv_head_left);
        }
    }


    /**
     * 显示加载框
     *
     * @param msg
     */
    public void showProcessDialog(String msg) {

        // Showing a dialog on a finishing activity would attach a window to a dying activity, so
        // the call is ignored instead.
        if (isFinishing())
            return;

        View viewHome = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.dialog_progress, null);
        // With a null msg the hint text from the layout is kept.
        if (msg != null) {
            ((TextView) viewHome.findViewById(R.id.dialoghint)).setText(msg);
        }
        // Any earlier dialog is dismissed first, so only the dialog from the latest call stays
        // on screen.
        closeProcessDialog();
        processDialog = new CustomDialog.Builder(BaseFragmentActivity.this);
        processDialog.setCancelable(false).setView(viewHome).create().show();
    }

    /**
     * 显示加载框
     */
    public void showProcessDialog() {

        if (isFinishing())
            return;

        View viewHome = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.dialog_progress, null);
        // Same replace-then-show order as the overload that takes a message, keeping the layout's
        // own hint text.
        closeProcessDialog();
        processDialog = new CustomDialog.Builder(BaseFragmentActivity.this);
        processDialog.setCancelable(false).setView(viewHome).create().show();
    }

    /**
     * 关闭加载框
     */
    public void closeProcessDialog() {
        // The dialog is dismissed even while finishing, so its window does not outlive the
        // activity.
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
    }

    /**
     * 返回加载框状态
     */
    public boolean isShowProcess() {

        return processDialog != null ? true : false;
    }

    /**
     * 处理服务端返回的状态
     */
    public void handleError(AppApi.AppApiResponse response) {
        // The "MSG" field of the JSON body is read once and reused by several branches.
        // LOGIN_OVERDUE is tested before the returnCode ranges, so an expired login always goes to
        // the login screen whatever returnCode holds.
        String msg=AppUtils.getStrByJson(response.content,"MSG");
        if ("LOGIN_OVERDUE".equals(response.resultCode)) {
            Config.cleanAccessToken();
            Intent intent = new Intent(BaseFragmentActivity.this, AppLoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to
            // screens that need a login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("msg", msg);
            startActivity(intent);

        }else if (response.returnCode>=1000&&response.returnCode<2000){
            // The ranges are half-open: returnCode 1000 or 1999 gets a toast, while 2000 falls to
            // the dialog branch.
            Tools.Toast_S(BaseFragmentActivity.this, msg);
        }else if(response.returnCode>=2000&&response.returnCode<3000){
            DialogUtils.showTipDialogNotOutside(BaseFragmentActivity.this,
                    getString(R.string.dlg_custom_title), msg,
                    R.string.dlg_custom_btn,
                    new DialogUtils.CallBack() {
                        @Override
                        public void callBack(Object obj) {
                            // On confirm, any activity that called registeRefreshReceiver gets
                            // SYN_REFRESH and finishes in BaseReceiver, and then a data sync
                            // starts.
                            sendBroadcast(Constants.SYN_REFRESH);
                            SynchroDataUtil.SynchroData();
                        }
                    });
        }
        else if(Arrays.asList("HOUSEDELETED,ROOMDELETED,REPLACEMENTROOMDELETED,TENANTDELETED,ACCOUNTBOOKDELETED,ACCOUNTBOOKTOACCOUNT,NOTICETEMPDELETED,NOTICEGROUPDELETED,REMINDITEMSDELETED,OWNERDELETED,OWNERBILLDELETED,OWNERBILLTOACCOUNT,BILLDELETED,OWNERCHECKOUT,BILLTOACCOUNT,OWNERROOMBIND,STATEMENTBILLALREADY,BILLUPDATED,OWNERBILLUPDATED,ACCOUNTBOOKUPDATED,BANKACCOUNTDELETED,FEETEMPLATEDELETED,NKACCOUNTUPDATED,BILL_FEETEMPUPDATED,BILL_TENANTNUMBERERROR,BILL_DELETEDORTOAACOUNT,OWNERHOUSEBIND,BILL_FEETEMPNOTSYNC,TENANTUPDATED,RENTIPUPDATED".split(",")).contains(response.resultCode)){
            // Only this branch checks isFinishing before showing its dialog.
            if (isFinishing())
                return;
            // Here the text shown comes from the "Result" field through the sync message table,
            // not from MSG.
            String result = AppUtils.getStrByJson(response.content, "Result");
            String resultMsg = AppApi.getMessageByResultCode_SYN(result);
            DialogUtils.showTipDialogNotOutside(BaseFragmentActivity.this,
                    getString(R.string.dlg_custom_title), resultMsg,
                    R.string.dlg_custom_btn,
                    new DialogUtils.CallBack() {
                        @Override
                        public void callBack(Object obj) {
                            sendBroadcast(Constants.SYN_REFRESH);
                            SynchroDataUtil.SynchroData();
                        }
                    });
        }else if("HOUSEDELETE_OWNERHOUSEBIND".equals(response.resultCode)||"ROOMDELETE_OWNERROOMBIND".equals(response.resultCode)){
            // These two codes use the plain tip dialog with no callback, so confirming it starts
            // no refresh or sync.
            String resultMsg = AppApi.getMessageByResultCode(response.resultCode);
            DialogUtils.showTipDialog(BaseFragmentActivity.this,
                    getString(R.string.dlg_custom_title), resultMsg,
                    R.string.dlg_custom_btn, null);
        }
        else if("ALTERVIEW".equals(response.resultCode)){
            DialogUtils.showTipDialog(BaseFragmentActivity.this,
                    getString(R.string.dlg_custom_title), msg,
                    R.string.dlg_custom_btn, null);
        }
        else {
            // Fallback: when there is a body and the code is not DbException, the server's MSG is
            // preferred and the code's mapped text is used if MSG is empty; an empty body or
            // DbException always shows the mapped text.
            if (!StringUtils.isEmpty(response.content)&&!"DbException".equals(response.resultCode)) {
                if (StringUtils.isEmpty(msg)){
                    Tools.Toast_S(AppApi.getMessageByResultCode(response.resultCode));
                }else {
                    Tools.Toast_S(msg);
                }
            } else {
                Tools.Toast_S(AppApi.getMessageByResultCode(response.resultCode));
            }
        }
    }

    /**
     * 显示提示对话框
     */
    public void showMessgeDialog(int title, int id) {
        if (isFinishing())
            return;
        // A title of 0 selects the default dialog title.
        if (title==0)title=R.string.dlg_custom_title;

        DialogUtils.showTipDialog(BaseFragmentActivity.this, getString(title), getString(id),
                R.string.dlg_custom_btn, null);
    }

    /**
     * 显示提示对话框
     */
    public void showMessgeDialog(String title, String msg) {
        if (isFinishing())
            return;

        DialogUtils.showTipDialog(BaseFragmentActivity.this, title, msg,
                R.string.dlg_custom_btn, null);
    }

    /**
     * 显示提示对话框
     * @param title
     * @param msg
     * @param type
     */
    public void showMessgeDialog(String title, String msg, int type) {
        if (isFinishing())
            return;

        DialogUtils.showTipDialog(BaseFragmentActivity.this, title, msg,
                R.string.dlg_custom_btn, null);

    }

    /**
     * 显示提示对话框，确认后打开详情
     * @param title
     * @param msg
     * @param url
     * @param type
     */
    public void showMessgeDialog(String title, String msg,final String url, int type) {
        if (isFinishing())
            return;
        // Confirming the dialog passes url on to checkDetail.
        DialogUtils.showTipDialog(BaseFragmentActivity.this,title,msg,R.string.dlg_custom_btn, new DialogUtils.CallBack() {
            @Override
            public void callBack(Object obj) {
                checkDetail(url);
            }
        });
    }


    /**
     * Sends url to DetailActivity as the "id" extra; an empty or null url does nothing.
     */
    private void checkDetail(String url) {
        if (StringUtils.isEmpty(url))
            return;
        final Intent intent = new Intent(BaseFragmentActivity.this, DetailActivity.class);
        intent.putExtra("id", url);
        startActivity(intent);
    }

    /**
     * Unregisters only from LocalBroadcastManager, to match the registerReceiver below.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * All actions go into one filter; with no actions the filter matches nothing.
     */
    public void registerReceiver(BroadcastReceiver receiver, String... actions) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        for (int i = 0; i < actions.length; i++) {
            intentFilter.addAction(actions[i]);
        }
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Sends one intent per action, with no extras.
     */
    public void sendBroadcast(String... actions) {
        for (int i = 0; i < actions.length; i++) {
            Intent i1 = new Intent(actions[i]);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i1);
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void onBaseClick(View v) {

    }


    /**
     * Activity生命周期管理（登录检测,锁屏弹出手势验证）
     */
    private void checkLoginStatus(){
        // GetVersion runs off the main thread, and its response is handled through runOnUiThread
        // because it starts activities. Config.getIsActivtiy is false only after onStop saw the
        // app leave the foreground or the screen go off.
        new Thread(() ->
                UserApi.GetVersion(response ->
                        runOnUiThread(() -> {
                            if ("LOGIN_OVERDUE".equals(response.resultCode)) {
                                String msg=AppUtils.getStrByJson(response.content,"MSG");
                                Config.cleanAccessToken();
                                Intent intent = new Intent(BaseFragmentActivity.this, AppLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("msg", msg);
                                startActivity(intent);
                            }else {
                                if (!Config.getIsActivtiy()){
                                    if (!StringUtils.isEmpty(Config.getLocalPwd())){
                                        // Integer minutes since the stored time: 90,000 ms gives 1
                                        // and shows the lock, while 59,999 ms gives 0 and does
                                        // not.
                                        if ((System.currentTimeMillis()-Config.GetDestoryTime())/(1000*60)>=1){
                                            //弹出手势密码验证
                                            Intent intent = new Intent(BaseFragmentActivity.this, GestureLockVerifyActivity.class);
                                            intent.putExtra("type", 2);
                                            startActivity(intent);
                                        }
                                    }
                                    // The flag is set again whether or not the lock was shown, so
                                    // only the first resume after going to the background runs
                                    // this check.
                                    Config.setIsActivtiy(true);
                                }
                            }
                        }))).start();
    }

    private void checkLocalLock() {

    }


    @Override
    protected void onStop() {
        super.onStop();
        //检测屏幕是否锁屏
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn(); //如果为true，则表示屏幕"亮"了，否则屏幕"暗"了。
        // The app counts as left when no activity is in the foreground or the screen is off; while
        // getIsOpenLock is true, the timestamp saved earlier is kept.
        if (!AppUtils.isAppOnForeground(BaseFragmentActivity.this)||!isScreenOn){
            if (!Config.getIsOpenLock()){
                Config.setDestoryTime(CalendarUtils.parseToDate(CalendarUtils.getCurrentTime()).getTime());
            }
            Config.setIsActivtiy(false);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLoginStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

       return  super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // baseReceiver is set only by registeRefreshReceiver, so activities that never called it
        // skip this step.
        if (baseReceiver != null) {
            unregisterReceiver(baseReceiver);
            baseReceiver = null;
        }

        closeProcessDialog();
    }

    BaseReceiver baseReceiver = null;

    /**
     * NETERROR only closes the progress dialog; every other action, which with the filter from
     * registeRefreshReceiver means SYN_REFRESH, finishes the activity.
     */
    public class BaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.NETERROR:
                    closeProcessDialog();
                    break;
                default:
                    BaseFragmentActivity.this.finish();
                    break;
            }
        }

    }

    /**
     * 接收刷新或网络故障Boardcast
     */
    protected void registeRefreshReceiver() {
        // Listens for SYN_REFRESH and NETERROR locally; onDestroy later unregisters this receiver.
        baseReceiver = new BaseReceiver();
        registerReceiver(baseReceiver,
                Constants.SYN_REFRESH,
                Constants.NETERROR);
    }

    /**
     * 判断是否为新的一天，以打开APP记录
     */
    private void checkLogDate() {
        // An empty in-time is set first, so daysBetween always gets a value; it is reset when more
        // than one day has passed and a bill-expiry log is stored.
        if (TextUtils.isEmpty(Config.getAppInTime())){
            Config.setAppInTime();
        }
        int diff = CalendarUtils.daysBetween(Config.getAppInTime(),CalendarUtils.getCurrentTime());
        if (diff>1&&!TextUtils.isEmpty(Config.getBillExpireOp())){
            Config.setAppInTime();
        }
    }


    /**
     * 跳转到其他Activity
     * @param cls
     */
    public void startActivity(Class<?> cls) {
        // Same as the two-argument version with no extras.
        startActivity(cls, null);
    }

    /**
     * 跳转到其他Activity
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(BaseFragmentActivity.this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 跳转到其他Activity(返回执行回调)
     * @param cls
     * @param bundle
     * @param requestCode
     * @param callback
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle,int requestCode,ActivityResultCallback callback) {
        Intent intent = new Intent();
        intent.setClass(BaseFragmentActivity.this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // With a null callback no activity is started at all.
        if(callback != null){
            // SparseArray.append replaces an existing key, so reusing a request code overwrites
            // the earlier callback.
            array_resultCallback.append(requestCode,callback);
            startActivityForResult(intent,requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The entry is removed before the switch, so a result other than OK or CANCELED drops the
        // callback without calling it.
        ActivityResultCallback callback = array_resultCallback.get(requestCode);
        array_resultCallback.remove(requestCode);
        if(callback != null){
            switch (resultCode) {
                case RESULT_CANCELED:
                    callback.onCancel();
                    break;
                case RESULT_OK:
                    callback.onSuccess(data);
                    break;
                default:
                    break;
            }
        }
    }


}
