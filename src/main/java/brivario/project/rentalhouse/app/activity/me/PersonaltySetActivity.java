/*
 * Shows a personal settings screen with three switches, each backed by a value in Config: a notice
 * flag, a contacts-import flag stored as an int, and a share-mode flag. onCreate injects views and
 * click handlers through xUtils, loads the notice flag, fills the switches from Config and
 * registers a receiver. A click flips a setting, saves it and redraws its switch. The share mode
 * first needs a dialog confirmation, and contacts import first needs contact permissions. Turning
 * import on starts a contact sync, and its progress dialog stays open until the receiver gets the
 * sync-complete broadcast.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.example.supertextview.SuperTextView;
import com.hjq.permissions.XXPermissions;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_personalty_set)
public class PersonaltySetActivity extends BaseActivity {

    private Context mContext = this;

    private boolean isFdhNotice;
    @ViewInject(R.id.stv_fdh_notice)
    SuperTextView stv_fdh_notice;

    @ViewInject(R.id.sc_import_phone)
    Switch sc_import_phone;


    @ViewInject(R.id.stv_share_type)
    SuperTextView stv_share_type;

    private boolean useAndroid11;//兼容安卓11分享

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler; this must run before
        // initView, which calls methods on those fields.
        x.view().inject(this);
        // Read once here; after this the field, not Config, drives the notice toggle, and every
        // click writes it back.
        isFdhNotice = Config.getFdhNotice();
        initHead();
        initView();
        registerReceiver();
    }


    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("个性化");
    }

    private void initView() {
        // Kept in a field so the click handler can pick which warning to show and which value to
        // flip to.
        useAndroid11 = Config.getWxSendType1();
        stv_fdh_notice.setSwitchIsChecked(isFdhNotice);
        LogUtil.e(Config.getImportPhone() + "");
        // The switch shows the stored import flag, so the user's saved choice is kept as it was.
        sc_import_phone.setChecked(Config.getImportPhone() == 1);
        stv_share_type.setSwitchIsChecked(useAndroid11);
    }


    @Event(value = {R.id.ll_head_left, R.id.stv_fdh_notice
            , R.id.stv_share_type, R.id.ll_import_phone})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.stv_fdh_notice:
                // Flip, save, then redraw, so the switch always shows the value just stored: false
                // becomes true and Config then holds true.
                isFdhNotice = !isFdhNotice;
                Config.setFdhNotice(isFdhNotice);
                stv_fdh_notice.setSwitchIsChecked(isFdhNotice);
                break;
            case R.id.ll_import_phone:
                // This row does not flip its switch directly; the switch changes only inside
                // requestContactsPermission, after permissions are checked.
                requestContactsPermission();
                break;
            case R.id.stv_share_type:
                // The two branches differ only in the warning text. The flag is flipped, saved and
                // redrawn only when the dialog callback reports 0, so any other result leaves the
                // setting as it was.
                if(useAndroid11){
                    DialogUtils.showSureOrCancelDialog(this, "提醒", "关闭后部分机型不支持微信分享,是否关闭？",
                            obj -> {
                                    if(Integer.parseInt(obj.toString())==0){
                                        useAndroid11 = !useAndroid11;
                                        Config.setWxSendType1(useAndroid11);
                                        stv_share_type.setSwitchIsChecked(useAndroid11);
                                    }
                                });
                }else{
                    DialogUtils.showSureOrCancelDialog(this, "提醒", "开启后微信分身无法进行分享,是否开启？",
                            obj -> {
                                    if(Integer.parseInt(obj.toString())==0){
                                        useAndroid11 = !useAndroid11;
                                        Config.setWxSendType1(useAndroid11);
                                        stv_share_type.setSwitchIsChecked(useAndroid11);
                                    }
                                });
                }

                break;
        }
    }

    //添加权限联系人权限权限
    private void requestContactsPermission() {
        // Any stored value other than 1 counts as off. So 0 becomes 1 and starts a sync, while 1
        // becomes 0 with no sync.
        if (XXPermissions.isGranted(mContext, Manifest.permission.READ_CONTACTS
                , Manifest.permission.WRITE_CONTACTS)) {
            if (Config.getImportPhone() != 1) {//开启
                Config.setImportPhone(1);
                updateToAddress();
                sc_import_phone.setChecked(true);
            } else {
                Config.setImportPhone(0);
                sc_import_phone.setChecked(false);
            }
        } else {
            // Without both permissions the user first sees an explanation, and only a callback
            // value of 0 goes on to the system permission request.
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用通讯录权限，更新手机通讯录方便联系租客",
                    obj -> {
                            int res = (int) obj;
                            if (res == 0) {
                                XXPermissions.with(mContext)
                                        .permission(Manifest.permission.READ_CONTACTS)
                                        .permission(Manifest.permission.WRITE_CONTACTS).request(new PermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissionList, boolean isAll) {
                                        // The toggle runs only when every requested permission was
                                        // granted; a partial grant leaves the import flag and the
                                        // switch untouched.
                                        if (isAll) {
                                            if (Config.getImportPhone() != 1) {//开启
                                                Config.setImportPhone(1);
                                                updateToAddress();
                                                sc_import_phone.setChecked(true);
                                            } else {
                                                Config.setImportPhone(0);
                                                sc_import_phone.setChecked(false);
                                            }
                                        }
                                    }
                                });
                            }
                        });
        }
    }


    //更新本地联系人
    public void updateToAddress() {
        // The progress dialog is not closed here. MyReceiver closes it when the sync-complete
        // broadcast arrives, so the dialog stays up until that broadcast is sent.
        showProcessDialog("正在同步联系人");
        PhoneAddressUtils.updateAllToAddress(mContext);
    }


    MyReceiver mReceiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked for null because the receiver is created only in registerReceiver.
        if (mReceiver != null)
            super.unregisterReceiver(mReceiver);
    }

    private void registerReceiver() {
        mReceiver = new MyReceiver();
        // Registers for two actions, but onReceive acts only on the sync-complete one.
        super.registerReceiver(mReceiver, Constants.READ_WRITE_CONTACTS,
                Constants.ContractSyncComplete);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ContractSyncComplete has a case; READ_WRITE_CONTACTS and any other action do
            // nothing.
            switch (action) {
                case Constants.ContractSyncComplete:
                    //联系人同步完成
                    closeProcessDialog();
                    Tools.Toast_S("现有租客/业主(有号码)同步成功");
                    break;
            }
        }
    }


}
