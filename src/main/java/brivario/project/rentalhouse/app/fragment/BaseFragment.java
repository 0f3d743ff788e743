/*
 * Base class for fragments that supplies shared helpers. It binds common header views from the
 * subclass-assigned view and keeps at most one progress dialog in processDialog. It forwards
 * navigation to an AddFragmentToContainer callback, sends and receives local broadcasts, and turns
 * failed API responses into a login redirect, toast or dialog. Subclasses must set view before
 * calling initHead. The helpers that use getActivity need the fragment to be attached, and
 * onDestroy dismisses any progress dialog still open.
 */
package brivario.project.rentalhouse.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 所有Fragment 的 父类
 */
public class BaseFragment extends Fragment {
    /**
     * Must be assigned by the subclass, typically to its inflated layout, before initHead; while
     * it is null, initHead binds nothing.
     */
    public View view;
    //Head
    public LinearLayout ll_head;
    public LinearLayout ll_head_left;
    public TextView tv_head_left;
    public TextView tv_head_middle;
    public ImageView iv_head_left;
    public TextView btn_head_right;


    /**
     * Non-null exactly while a dialog opened by showProcessDialog has not been closed, which is
     * what isShowProcess reports.
     */
    CustomDialog.Builder processDialog = null;

    /**
     * 初始化 公共顶部
     */
    public void initHead() {
        if (view == null) {
            return;
        }
        ll_head = (LinearLayout) view.findViewById(R.id.ll_head);

        // Layouts without R.id.ll_head leave every header field below null, so code that uses them
        // must check for null.
        if (ll_head == null) {
            return;
        }
        ll_head_left = (LinearLayout) view.findViewById(R.id.ll_head_left);
        tv_head_left = (TextView) view.findViewById(R.id.tv_head_left);
        tv_head_middle = (TextView) view.findViewById(R.id.tv_head_middle);
        iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
        btn_head_right = (TextView) view.findViewById(R.id.btn_head_right);

        // Each call overwrites the middle title, so a custom title must be set after initHead.
        tv_head_middle.setText("房产");
    }
    /**
     * 获取资源字符串
     * */
    public String getResourceString(int string) {
        return CommonUtils.getContext().getResources().getString(string).toString();
    }

    /**
     * Package-private with no setter here. While it is null, addToContainer and backFragment do
     * nothing, without any error.
     */
    AddFragmentToContainer adInterface;

    /**
     * 添加fragment
     *
     * @param fragment
     */
    public void addToContainer(Fragment fragment, int types) {
        if(adInterface != null) {
            adInterface.addToContainer(fragment, types);
        }
    }

    /**
     * 返回上一级
     */
    public void backFragment(Fragment fragment, int types) {
        if(adInterface != null) {
            adInterface.backFragment(fragment, types);
        }
    }


    /**
     * 开启进度条
     *
     * @param msg 显示信息
     */
    public void showProcessDialog(String msg) {
        //获取用于覆盖窗口的布局
        View dialogView = LayoutInflater.from(CommonUtils.getContext()).inflate(R.layout.dialog_progress, null);
        // When msg is null, the layout's default hint text stays in place.
        if (null != msg) {
            TextView tvHint = (TextView) dialogView.findViewById(R.id.dialoghint);
            tvHint.setText(msg);
        }
        // The previous dialog is dismissed before the field is replaced; otherwise it would stay
        // on screen with no reference left to close it.
        closeProcessDialog();
        processDialog = new CustomDialog.Builder(getActivity());
        // A non-cancelable dialog ignores the back key, so it only goes away through
        // closeProcessDialog or onDestroy.
        processDialog.setCancelable(false);
        processDialog.setView(dialogView).create().show();
    }

    /**
     * 关闭进展dialog
     */
    public void closeProcessDialog() {
        if (processDialog != null) {
            processDialog.dismiss();
            // Clearing the field makes a repeated call a no-op and makes isShowProcess return
            // false.
            processDialog = null;
        }
    }

    /**
     * 是否显示进度条
     *
     * @return true为显示
     */
    public boolean isShowProcess() {
        return processDialog == null ? false : true;
    }


    public interface AddFragmentToContainer {
        /**
         * 添加fragment
         *
         * @param fragment
         */
        void addToContainer(Fragment fragment, int types);

        /**
         * 关闭fragment
         */
        void backFragment(Fragment fragment, int types);
    }



    /**
     * 开启另一个Activity
     * @param cls
     */
    public void startActivity(Class<?> cls) {
        // Delegates with no extras.
        startActivity(cls, null);
    }

    /**
     * 开启另一个Activity
     * @param cls
     * @param bundle
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        // The target is resolved against the application context. Fragment.startActivity throws
        // IllegalStateException if the fragment is not attached to an activity.
        intent.setClass(CommonUtils.getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 接收广播
     *
     * @param receiver
     * @param actions
     */
    public void registerReceiver(BroadcastReceiver receiver, String... actions) {
        // getActivity() is null once the fragment is detached, so register only while it is
        // attached.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        //创建intentFilter对象
        IntentFilter filter = new IntentFilter();
        // With zero actions the filter matches nothing, so the receiver never fires.
        for (int i = 0; i < actions.length; i++) {
            filter.addAction(actions[i]);
        }
        //注册广播接收
        lbm.registerReceiver(receiver, filter);
    }

    /**
     * 取消监听
     * @param receiver
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Pass the same receiver instance that was registered; the broadcast manager matches
        // receivers by instance.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(receiver);
    }

    /**
     * 发送广播
     *
     * @param actions
     */
    public void sendBroadcast(String... actions) {
        // Sends one extra-less Intent per action, in the order given.
        for (int i = 0; i < actions.length; i++) {
            Intent intent = new Intent(actions[i]);
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(intent);
        }
    }

    /**
     * 发送广播
     * @param intent
     */
    public void sendBroadcast(Intent intent) {
        //发送广播
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(intent);
    }

    /**
     * Branches are tried in order: an expired login by resultCode, then returnCode in 1001..1999
     * shows the server MSG as a toast, and 2000..2999 shows it in a dialog. Next come the two
     * delete-binding result codes, and anything else shows a toast looked up by result code. For
     * example, returnCode 1500 gives a toast, 2000 gives the dialog, and 1000 falls through to the
     * later checks.
     */
    public void handleError(AppApi.AppApiResponse mResponse) {
        // Read before branching: the expired-login branch and return codes 1001 to 2999 use it.
        String msg = AppUtils.getStrByJson(mResponse.content, "MSG");
        // Checked first, so an expired login wins even when returnCode lies in one of the numeric
        // ranges.
        if ("LOGIN_OVERDUE".equals(mResponse.resultCode)) {
            //清除登录令牌
            Config.cleanAccessToken();
            Intent intent = new Intent(RentalHouseApplication.getInstance(),
                    AppLoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK;
            // combined, they clear the existing task so the login screen is left alone in it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("msg", msg);
            startActivity(intent);
        } else if (mResponse.returnCode > 1000 && mResponse.returnCode < 2000) {
            Tools.Toast_S(getActivity(), msg);
        } else if (mResponse.returnCode >= 2000 && mResponse.returnCode < 3000) {
            // The dialog cannot be cancelled, so only its button closes it. Pressing the button
            // sends SYN_REFRESH and then starts the data sync again.
            new CustomDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.dlg_custom_title)
                    .setMessage(msg).setNegativeButton(R.string.dlg_custom_btn,
                    (dialog, which) -> {

                        //发广播 刷新
                        sendBroadcast(Constants.SYN_REFRESH);
                        //重新启动同步
                        SynchroDataUtil.SynchroData();
                    }).create().show();

        } else if ("HOUSEDELETE_OWNERHOUSEBIND".equals(mResponse.resultCode) || "ROOMDELETE_OWNERROOMBIND".equals(mResponse.resultCode)) {
            // Unlike the range branches, this text comes from the local result-code lookup, not
            // the server's MSG.
            String errorMsg = AppApi.getMessageByResultCode(mResponse.resultCode);
            new CustomDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.dlg_custom_title)
                    .setMessage(errorMsg).setNegativeButton(R.string.dlg_custom_btn,
                            null).create().show();
        } else {
            Tools.Toast_S(AppApi.getMessageByResultCode(mResponse.resultCode));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it does not outlive the fragment that opened it.
        closeProcessDialog();
    }


}
