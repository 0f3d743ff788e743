/*
 * Creates or edits an electronic door key. onCreate requires the "elecKey" extra and treats key id
 * 0 as a new key; when editing, initView fills the form from that key. Saving runs check, copies
 * the form into elecKey with getElecKey, then calls SmartDeviceApi on a background thread, and
 * delete and freeze follow the same pattern. Each worker posts its response to handler with a what
 * code (1 for save, 3 for delete, Freeze for freeze). The handler closes the progress dialog, then
 * on success broadcasts a RoomDoorKey action and finishes, or passes failures to handleError.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ElecKey;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_elec_key)
public class ElecKeyAddActivity extends BaseActivity {

    private Context mContext = this;
    boolean isAdd;
    ElecKey elecKey;
    /**
     * Set by check only for the expiry comparison, and set to 0 when the key is permanent.
     */
    long startTime, endTime;
    /**
     * True while the second tab, the timed option, is selected. check and getElecKey read it to
     * choose between timed and permanent validity.
     */
    private boolean isTime;

    @ViewInject(R.id.et_receiver)
    private CleanEditText et_receiver;
    @ViewInject(R.id.et_name)
    private CleanEditText et_name;
    @ViewInject(R.id.table_layout)
    private TabLayout table_layout;
    @ViewInject(R.id.stv_date)
    private SingleSelectItem stv_date;
    @ViewInject(R.id.sc_right)
    private SwitchMaterial sc_right;
    @ViewInject(R.id.sc_remote)
    private SwitchMaterial sc_remote;
    @ViewInject(R.id.tv_freeze)
    private TextView tv_freeze;
    @ViewInject(R.id.ll_bottom)
    private LinearLayoutCompat ll_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        elecKey = (ElecKey) getIntent().getSerializableExtra("elecKey");
        // Key id 0 marks a new key. This flag drives the title, which fields can be edited,
        // whether the bottom bar shows, and which broadcast action is sent on success.
        isAdd = elecKey.getKeyId() == 0;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(isAdd?"新增电子钥匙":"修改电子钥匙");
        btn_head_right.setText("保存");
    }

    private void initView() {
        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 1 is the timed option. Any other position means permanent and hides
                // the date row.
                isTime = tab.getPosition() == 1;
                stv_date.setVisibility(isTime?View.VISIBLE:View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // An existing timed key hides the tabs, so it cannot be switched back to permanent. New
        // keys and permanent keys keep the tabs.
        table_layout.setVisibility(isAdd || !elecKey.isTime() ? View.VISIBLE:View.GONE);
        // The default expiry is 24 hours from now. For an existing timed key it is replaced below.
        stv_date.setRightString(CalendarUtils.addHour(CalendarUtils.getCurrentTime(), 24));
        if(!isAdd){
            et_receiver.setText(elecKey.getUsername());
            // The receiver cannot be changed after creation, and check only requires it when
            // adding.
            et_receiver.setEnabled(false);et_receiver.setFocusable(false);
            et_name.setText(elecKey.getKeyName());
            et_name.setSelection(elecKey.getKeyName().length());
            // This assigns as well as tests, so isTime is set directly. The stored end is cut to
            // 16 characters to match the yyyy-MM-dd HH:mm text that check parses.
            if (isTime = elecKey.isTime()) {
                stv_date.setRightString(elecKey.getEnd().substring(0,16));
                // Selecting tab 1 fires the listener, which shows the date row.
                table_layout.getTabAt(1).select();
            }
            // Remote enable is stored as 1 for on and 2 for off (see getElecKey), so any value
            // other than 1 shows as off.
            sc_remote.setChecked(elecKey.getRemoteEnable() == 1);
            sc_right.setChecked(elecKey.getKeyRight() == 1);
            tv_freeze.setText(elecKey.isFreeze()?"解冻":"冻结");
        }
        // Delete and freeze sit in the bottom bar, which only shows for existing keys.
        ll_bottom.setVisibility(isAdd?View.GONE:View.VISIBLE);
    }


    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_del, R.id.stv_date,R.id.tv_freeze})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_right:
                saveOrUpd();
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.stv_date:
                // The dialog writes the chosen time into the date row's right text view, and check
                // and getElecKey read it back from there.
                DialogUtils.showDataTimeDialog(mContext, stv_date.getTvRight(),"失效时间");
                break;
            case R.id.tv_del:
                showDelDialog();
                break;
            case R.id.tv_freeze:
                doFreeze();
                break;
        }
    }

    private void saveOrUpd() {
        // getElecKey only runs after check passes, so an invalid form leaves elecKey untouched.
        if(!check()){return;}
        getElecKey();
        doSaveOrUpd();
    }

    private void doSaveOrUpd() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.addOrUpdKey(elecKey);
            Message msg = handler.obtainMessage(1);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private boolean check() {
        // Each failed field shows its own hint as the message and takes focus. Checking stops at
        // the first failure.
        if(isAdd && TextUtils.isEmpty(et_receiver.getText().toString())){Tools.Toast_S(et_receiver.getHint().toString());et_receiver.requestFocus();return false;}
        if(TextUtils.isEmpty(et_name.getText().toString())){Tools.Toast_S(et_name.getHint().toString());et_name.requestFocus();return false;}
        if(isTime){
            // Both times use minute precision. An expiry equal to or before the current minute is
            // rejected, so now 10:30 with expiry 10:30 is refused.
            startTime = CalendarUtils.formatDate(CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm");
            endTime = CalendarUtils.formatDate(stv_date.getTvRight().getText().toString(),"yyyy-MM-dd HH:mm");
            if(startTime >= endTime){Tools.Toast_S("失效时间必须大于当前时间");return false;}
        }else{
            startTime = endTime = 0;
        }
        return true;
    }

    private void getElecKey() {
        if (isAdd) {
            elecKey.setUsername(et_receiver.getText().toString());
        }
        elecKey.setKeyName(et_name.getText().toString());
        // Every save resets the state to normal use. A permanent key stores the same permanent
        // label in both begin and end.
        elecKey.setState("正常使用");
        elecKey.setBegin(isTime?CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"):"永久有效");
        elecKey.setEnd(isTime?stv_date.getTvRight().getText().toString():"永久有效");
        elecKey.setKeyRight(sc_right.isChecked() ? 1 : 0);
        // Key right is stored as 1 or 0, but remote enable is stored as 1 or 2.
        elecKey.setRemoteEnable(sc_remote.isChecked() ? 1:2);
    }

    /**
     * The what code for freeze results. Save and delete use the literal codes 1 and 3.
     */
    private static final int Freeze = 10;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog closes before the result code is checked, so it also closes on failure.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                String msgStr;
                switch (msg.what) {
                    case 1:
                        // Adding and updating broadcast different actions, and both carry the
                        // updated key.
                        String action = isAdd ? Constants.RoomDoorKeyAdd : Constants.RoomDoorKeyUpd;
                        Intent intent = new Intent(action);
                        // The keyId read from the response content is written into elecKey before
                        // the broadcast, so listeners receive the id from the server.
                        int keyId = AppUtils.getIdByJson(response.content, "keyId");
                        elecKey.setKeyId(keyId);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("elecKey", elecKey);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        finish();
                        // A non-empty alertMsg from the server takes precedence over the default
                        // add or update message.
                        msgStr = AppUtils.getStrByJson(response.content, "alertMsg");
                        if(TextUtils.isEmpty(msgStr)){msgStr = isAdd ? "添加成功" : "修改成功";}
                        Tools.Toast_S(msgStr);
                        break;
                    case 3:
                        Tools.Toast_S("删除成功");
                        sendBroadcast(Constants.RoomDoorKeyDel);
                        finish();
                        break;
                    case Freeze:
                        // The message depends on elecKey.isFreeze() as it was loaded, since
                        // nothing here changes it. A key that was frozen reports unfreeze success.
                        Tools.Toast_S(elecKey.isFreeze() ? "解冻成功" : "冻结成功");
                        // Freeze reuses the update action but sends no key with the broadcast.
                        sendBroadcast(Constants.RoomDoorKeyUpd);
                        finish();
                        break;
                }
            } else {
                handleError(response);

            }
        }
    };

    public void showDelDialog(){
        // Deletion only starts after the user confirms in the dialog.
        DialogUtils.showDelDialog(mContext, "提示", "确定要删除此电子钥匙吗?", dialog -> doDelKey());
    }

    private void doDelKey() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.delElecKey(elecKey);
            Message msg = handler.obtainMessage(3);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void doFreeze() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.freezeElecKey(elecKey);
            Message msg = handler.obtainMessage(Freeze);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }
}
