/*
 * Creates, edits or deletes one unlock passcode for a smart door lock, using the SmartDoor and
 * SmartLockInfo passed in the starting intent. Tabs pick a permanent code, a time-limited code, or
 * (only when adding) a dynamic code that the server generates. Saving runs check, then
 * getSmartDoor to fill the entity. It then either calls the server directly or first runs a TTLock
 * Bluetooth operation whose success callback makes the server call. Server calls run on worker
 * threads and post their response to the handler as message 1 (save) or 3 (delete), which closes
 * the progress dialog and then broadcasts and finishes, or shows the generated code.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.entity.LockError;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.SmartDoor;
import brivario.project.rentalhouse.app.entity.SmartLockInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 新增修改密码
 */
@ContentView(R.layout.activity_sd_custom_lock_pwd)
public class CustomLockPwdActivity extends BaseActivity {

    @ViewInject(R.id.et_name)
    private CleanEditText et_name;
    @ViewInject(R.id.et_phone)
    private CleanEditText et_phone;
    @ViewInject(R.id.et_pwd)
    private CleanEditText et_pwd;
    @ViewInject(R.id.stv_date)
    private SingleSelectItem stv_date;
    @ViewInject(R.id.tv_del)
    private TextView tv_del;
    @ViewInject(R.id.rg_pwd_type)
    private RadioGroup rg_pwd_type;
    @ViewInject(R.id.ll_trend)
    private LinearLayout ll_trend;
    @ViewInject(R.id.ll_trend_pwd)
    private LinearLayout ll_trend_pwd;
    @ViewInject(R.id.cl_time)
    private ConstraintLayout cl_time;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_expire_date)
    private TextView tv_expire_date;
    @ViewInject(R.id.tv_pwd)
    private TextView tv_pwd;
    @ViewInject(R.id.tv_pwd_type)
    private TextView tv_pwd_type;
    @ViewInject(R.id.table_layout)
    private TabLayout table_layout;
    /**
     * Validity window handed to the lock SDK. check sets it from the current minute and the picked
     * expiry, or sets both to zero for a permanent code.
     */
    long startTime,endTime;

    /**
     * isTTS is true for brand type 2. isWifiAdd selects the server-only route over
     * Bluetooth-first. isTime is true while the time-limited tab is active.
     */
    private boolean isTTS, isWifiAdd, isTime;
    /**
     * Filled by getSmartDoor just before the Bluetooth modify call, which needs both the stored
     * code and the replacement.
     */
    private String  oldPwd, newPwd;
    private Context mContext = this;
    /**
     * 0 for a normal passcode and 1 for the dynamic-code tab. It is sent to addOrUpdPwd and picks
     * the branch taken on a successful save.
     */
    private int path = 0;

    // 开锁密码对象实体
    SmartDoor smartDoor;
    SmartLockInfo lockInfo;
    /**
     * True when the incoming entity has id 0, meaning no stored passcode exists yet.
     */
    boolean isAdd;

    /**
     * Worker threads post server responses here, so every UI change and dialog close happens on
     * the thread that built the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Any other result code goes to handleError, whichever request produced it.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1: //提交成功
                        if (isTTS) {
                            // Saves the Wi-Fi/Bluetooth choice off the main thread, so initView
                            // can preselect it the next time this screen opens.
                            new Thread(() -> Config.setWifiOp(rg_pwd_type.getCheckedRadioButtonId() == R.id.rb_2)).start();
                        }
                        if (path == 0) {
                            Intent intent = new Intent(isAdd ? Constants.RoomDoorPwdAdd : Constants.RoomDoorPwdUpd);
                            // The id from the response content is copied onto the entity before it
                            // is broadcast to listeners of the add or update action.
                            int id = AppUtils.getIdByJson(response.content, "id");
                            smartDoor.setId(id);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("smartDoor",smartDoor);
                            intent.putExtras(bundle);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            // Dynamic code: the input sections are hidden and the returned code
                            // and expiry are shown for copying. The Save label is also blanked.
                            table_layout.setVisibility(View.GONE);
                            cl_time.setVisibility(View.GONE);
                            ll_trend.setVisibility(View.GONE);
                            ll_trend_pwd.setVisibility(View.VISIBLE);
                            String sTime = AppUtils.getStrByJson(response.content, "expiresTime");
                            String Password = AppUtils.getStrByJson(response.content, "password");
                            tv_expire_date.setText("失效时间：" + sTime);
                            tv_pwd.setText(Password);
                            btn_head_right.setText("");
                        }
                        Tools.Toast_S((isAdd ? "添加成功" : "修改成功") + "将在2分钟内生效");
                        break;
                    case 3: //删除开锁密码
                        Tools.Toast_S("删除成功，将在2分钟内生效");
                        // The deletion broadcast carries no extras. The screen closes once it is
                        // sent.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel");
                        finish();
                        break;
                }
            } else handleError(response);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        smartDoor = (SmartDoor) getIntent().getSerializableExtra("smartDoor");
        lockInfo = (SmartLockInfo) getIntent().getSerializableExtra("lockInfo");
        // The intent must carry a SmartDoor, because every later branch dereferences it.
        isAdd = smartDoor.getId() == 0;
        isTTS = (smartDoor.getBrandType() == 2);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(isAdd ? "新增密码" : "修改密码");
        btn_head_right.setText("保存");
    }

    private void initView() {
        // Dropping tab index 2 means an edit can only switch between a permanent and a
        // time-limited code.
        if (!isAdd) table_layout.removeTabAt(2);
        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 gives permanent (isTime false, path 0). Position 1 gives time-limited
                // with the date row shown. Position 2 sets path 1 and shows the dynamic section
                // instead of the time section.
                isTime = (tab.getPosition() == 1);
                path = (tab.getPosition() == 2 ? 1 : 0);
                cl_time.setVisibility(tab.getPosition() == 2 ? View.GONE : View.VISIBLE);
                ll_trend.setVisibility(tab.getPosition() == 2 ? View.VISIBLE : View.GONE);
                stv_date.setVisibility(isTime ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (isTTS) {
            // The listener is attached before the async preselect below, so the programmatic check
            // also updates isWifiAdd. rb_2 means Wi-Fi.
            rg_pwd_type.setOnCheckedChangeListener((group, checkedId) -> isWifiAdd = (checkedId == R.id.rb_2));
            // The stored preference is read on a worker thread, and the radio button is checked
            // back on the UI thread.
            new Thread(() -> {
                boolean isOpen = Config.isWifiOp();
                runOnUiThread(() -> rg_pwd_type.check(isOpen ? R.id.rb_2 : R.id.rb_1));
            }).start();
            rg_pwd_type.setVisibility(View.VISIBLE);
            tv_pwd_type.setVisibility(View.VISIBLE);
        } else isWifiAdd = true;
        // Default expiry is the current time plus 24 hours.
        stv_date.setRightString(CalendarUtils.addHour(CalendarUtils.getCurrentTime(), 24));//暂给24小时
        if (!isAdd) {
            et_name.setText(smartDoor.getName());
            et_pwd.setHint("不修改则不填写");
            isTime = smartDoor.isTime();
            if (isTime) {
                // The stored end is cut to 16 characters, the length of the yyyy-MM-dd HH:mm
                // pattern used by the picker. Selecting tab 1 then fires the listener, which shows
                // the date row.
                stv_date.setRightString(smartDoor.getEnd().substring(0, 16));
                table_layout.getTabAt(1).select();
            }
        }
        // Only brand type 1 asks for a phone number.
        tv_phone.setVisibility(smartDoor.getBrandType() == 1 ? View.VISIBLE : View.GONE);
        et_phone.setVisibility(smartDoor.getBrandType() == 1 ? View.VISIBLE : View.GONE);
        tv_del.setVisibility(isAdd ? View.GONE : View.VISIBLE); // 新增隐藏删除
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_del, R.id.stv_date, R.id.tv_copy})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                saveOrUpd(); // 保存或更新
                break;
            case R.id.tv_del:
                showDelDialog(); // 删除对话框
                break;
            case R.id.stv_date: // 时间选择器
                DialogUtils.showDataTimeDialog(mContext, stv_date.getTvRight(), "失效时间");
                break;
            case R.id.tv_copy:
                copyPwd();
                break;
        }
    }

    // 保存或更新
    private void saveOrUpd() {
        // Order matters. check fills startTime and endTime, and getSmartDoor fills oldPwd and
        // newPwd. The SDK calls below need all four.
        if (!check()) return;
        getSmartDoor(); // 获取开锁密码对象实体
        showProcessDialog();
        if (isAdd) doAddPwd();
        else doUpdPwd();
    }

    private void doAddPwd() {
        // Dynamic codes are created only on the server, even when Bluetooth mode is chosen.
        if (isWifiAdd || path != 0) { // wifi
            doSaveOrUpd();
        } else { // 蓝牙
            ensureBluetoothIsEnabled();
            // The server record is written only from the success callback, after the lock has
            // accepted the code. On failure the dialog closes and the SDK message is shown.
            TTLockClient.getDefault().createCustomPasscode(smartDoor.getPwd(), startTime, endTime, lockInfo.getLockData(), lockInfo.getLockMac(), new CreateCustomPasscodeCallback() {
                @Override
                public void onCreateCustomPasscodeSuccess(String password) {
                    doSaveOrUpd();
                }

                @Override
                public void onFail(LockError error) {
                    closeProcessDialog();
                    Tools.Toast_S(error.getErrorMsg());
                }
            });
        }
    }

    private void doUpdPwd() {
        if (isWifiAdd) { // wifi
            doSaveOrUpd();
        } else { // 蓝牙
            ensureBluetoothIsEnabled();
            // If the password field was left blank, newPwd equals oldPwd, so only the validity
            // window changes on the lock.
            TTLockClient.getDefault().modifyPasscode(oldPwd, newPwd, startTime, endTime, lockInfo.getLockData(), lockInfo.getLockMac(), new ModifyPasscodeCallback() {
                @Override
                public void onModifyPasscodeSuccess() {
                    doSaveOrUpd();
                }
                @Override
                public void onFail(LockError error) {
                    closeProcessDialog();
                    Tools.Toast_S(error.getErrorMsg());
                }
            });
        }
    }

    // 保存或修改网关密码
    private void doSaveOrUpd() {

        new Thread(()->{
            // The phone text is sent whether or not the field is visible.
            AppApi.AppApiResponse response = SmartDeviceApi.addOrUpdPwd(smartDoor, path, et_phone.getText().toString());
            Message msg = handler.obtainMessage(1);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();

    }

    // 验证
    private boolean check() {
        // The dynamic tab skips all validation. startTime and endTime keep whatever values they
        // last had.
        if (path != 0) return true;
        // 密码存储名称
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            Tools.Toast_S(et_name.getHint().toString());
            et_name.requestFocus();
            return false;
        }

        if (isAdd) { // 添加
            // Adding requires exactly six characters. For example, "12345" is rejected and focus
            // returns to the field.
            if (TextUtils.isEmpty(et_pwd.getText().toString()) || et_pwd.getText().toString().length() != 6) {
                Tools.Toast_S("密码必须是6位纯数字");
                et_pwd.requestFocus();
                return false;
            }
        } else {
            // 长度
            if (!TextUtils.isEmpty(et_pwd.getText().toString()) && et_pwd.getText().toString().length() != 6) {
                // When editing, an empty field is allowed and keeps the current code. Any other
                // entry must be six characters long.
                Tools.Toast_S("密码必须是6位纯数字");
                et_pwd.requestFocus();
                return false;
            }
        }
        if (TextUtils.isEmpty(et_pwd.getText().toString()) && isAdd && et_pwd.getText().toString().length() != 6) {
            Tools.Toast_S("密码必须是6位纯数字");
            et_pwd.requestFocus();
            return false;
        }

        if (isTime) {
            // The current time is formatted and parsed with the picker's pattern, so both ends
            // have minute precision. An expiry equal to the current minute is therefore rejected.
            startTime = CalendarUtils.formatDate(CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            endTime = CalendarUtils.formatDate(stv_date.getTvRight().getText().toString(), "yyyy-MM-dd HH:mm");
            // The end must be strictly later than the start; equal times are rejected.
            if (startTime >= endTime) {
                Tools.Toast_S("失效时间必须大于当前时间");
                return false;
            }
        } else {
            // Zero for both ends marks a permanent code for the SDK.
            startTime = 0;
            endTime = 0;
        }
        return true;
    }

    // 获取智能门实体
    private void getSmartDoor() {
        // 智能门名称
        smartDoor.setName(et_name.getText().toString());
        newPwd = et_pwd.getText().toString();
        if (!isAdd) oldPwd = smartDoor.getPwd();
        // A blank field on edit keeps the existing code, so the entity is never saved with an
        // empty password.
        if (!isAdd && TextUtils.isEmpty(newPwd)) newPwd = oldPwd;
        smartDoor.setPwd(newPwd);
        smartDoor.setType(!isTime ? "永久密码" : "期限密码");
        smartDoor.setState("已生效");
        // Gateway 2 records Wi-Fi and 1 records Bluetooth.
        smartDoor.setGateway(isWifiAdd ? 2 : 1);
        // "-" stands in for the begin and end of a permanent code.
        smartDoor.setBegin(isTime ? CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm") : "-");
        smartDoor.setEnd(isTime ? stv_date.getTvRight().getText().toString() : "-");
    }

    // 显示删除密码对话框
    public void showDelDialog() {
        DialogUtils.showDelDialog(mContext, "提示", "确定要删除此密码吗?", v-> {
            // 密码删除
            showProcessDialog();
            // Deletion follows the same route choice as saving: Wi-Fi deletes on the server only,
            // while Bluetooth removes the code from the lock first.
            if (isWifiAdd) { // wifi
                doDelPwd();
            } else {
                //删除密码
                ensureBluetoothIsEnabled();
                // The code currently stored on the entity is the one removed from the lock. The
                // server delete runs only after the lock reports success.
                TTLockClient.getDefault().deletePasscode(smartDoor.getPwd(), lockInfo.getLockData(), lockInfo.getLockMac(), new DeletePasscodeCallback() {
                    @Override
                    public void onDeletePasscodeSuccess() {
                        doDelPwd();
                    }
                    @Override
                    public void onFail(LockError error) {
                        closeProcessDialog();
                        Tools.Toast_S(error.getErrorMsg());
                    }
                });
            }
        });
    }

    // 开锁密码删除
    final void doDelPwd() {
        new Thread(()->{
            AppApi.AppApiResponse response = SmartDeviceApi.delDoorPwd(smartDoor);
            Message msg = handler.obtainMessage(3);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    // 复制密码
    private void copyPwd() {
        // Builds the copied text from the displayed dynamic code and the expiry label that already
        // carries its own prefix.
        String s = "动态密码：" + tv_pwd.getText().toString() + " " + tv_expire_date.getText().toString();
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", s);//把要复制的内容以Label为标志放到ClipData对象中
        cm.setPrimaryClip(mClipData);//通过ClipboardManager的setPrimaryClip方法将ClipData 放到剪切板上。
        Tools.Toast_S(mContext,"复制成功！");
    }

    public void ensureBluetoothIsEnabled() {
        // The system enable request is made only when the SDK reports Bluetooth as off.
        if (TTLockClient.getDefault().isBLEEnabled(this)) {
        } else {
            TTLockClient.getDefault().requestBleEnable(this);
        }
    }
}
