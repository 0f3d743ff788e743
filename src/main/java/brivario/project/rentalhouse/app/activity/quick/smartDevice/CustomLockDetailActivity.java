/*
 * Shows one smart door lock's details and lets the user manage its cards, passcodes, electronic
 * keys and open records in tabbed fragments, lock or unlock it, edit it or delete it. The device
 * arrives as a serialized "smartDevice" extra, and brand type 2 sets isTTS, which selects four
 * tabs, the Bluetooth and remote buttons, and a server query for lock info. Worker threads call
 * SmartDeviceApi and post each reply to a Handler keyed by message code, which stores lockInfo,
 * shows results or finishes. Bluetooth actions go through TTLockClient, prepared in initView and
 * stopped in onDestroy, and a broadcast receiver refreshes the device after it is rebound.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;

import java.util.ArrayList;
import java.util.List;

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
import brivario.project.rentalhouse.app.entity.SmartDevice;
import brivario.project.rentalhouse.app.entity.SmartDoor;
import brivario.project.rentalhouse.app.entity.SmartLockICCard;
import brivario.project.rentalhouse.app.entity.SmartLockInfo;
import brivario.project.rentalhouse.app.fragment.index.smartDevice.DoorICCardsFragment;
import brivario.project.rentalhouse.app.fragment.index.smartDevice.DoorPassCodesFragment;
import brivario.project.rentalhouse.app.fragment.index.smartDevice.ElecKeysFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.CommonShapeButton;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_custom_lock_detail)
public class CustomLockDetailActivity extends BaseActivity {
    /**
     * Message codes for the handler; deletion replies use the literal 3, which none of these three
     * constants take.
     */
    public final static int QUERY_LOCK = 100;
    public final static int UN_LOCK = 101;
    public final static int LOCK_LOCK = 102;

    private Context mContext = this;

    SmartDevice smartDevice;

    @ViewInject(R.id.tv_device_name)
    private TextView tv_device_name;
    @ViewInject(R.id.tv_house_name)
    private TextView tv_house_name;
    @ViewInject(R.id.tv_label_name)
    private TextView tv_label_name;
    @ViewInject(R.id.table_layout)
    private TabLayout table_layout;
    @ViewInject(R.id.vp_show)
    private ViewPager2 vp_show;
    @ViewInject(R.id.csb_add_pwd)
    private CommonShapeButton csb_add_pwd;

    @ViewInject(R.id.group_tts)
    private Group group_tts;
    @ViewInject(R.id.btn_bluetooth)
    private ImageButton btn_bluetooth;
    @ViewInject(R.id.btn_wifi)
    private ImageButton btn_wifi;


    FragmentStateAdapter adapter;
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Parsed from the QUERY_LOCK reply and null until that succeeds; it is passed as it is to the
     * card and passcode editors, so they receive null for other brands or before the reply
     * arrives.
     */
    private SmartLockInfo lockInfo;

    /**
     * Index of the selected tab, read by the add button to choose which editor to open.
     */
    int currPos;

    /**
     * Created while the activity is constructed, so it runs on that thread's looper; every sender
     * puts an AppApi.AppApiResponse in obj, which the cast below relies on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Closed before the result is checked so the progress dialog goes away on success and
            // failure alike.
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case 3: {
                        // After a successful delete, this broadcast goes out under a literal
                        // action string and the screen closes.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel");
                        finish();
                        break;
                    }
                    case QUERY_LOCK: {
                        // The lock info is pushed into the card tab at index 0 and the first
                        // passcode tab at index 1; these casts match only the TTS tab order, which
                        // is the only mode that sends QUERY_LOCK.
                        setLockInfo(appApiResponse.content.toString());

                        ((DoorICCardsFragment) fragments.get(0)).setLockInfo(lockInfo);
                        ((DoorPassCodesFragment) fragments.get(1)).setLockInfo(lockInfo);
                        break;
                    }
                    case UN_LOCK: {
                        DialogUtils.showTipDialog(mContext, "提示", "开锁成功", null);
                        break;
                    }
                    case LOCK_LOCK: {
                        Tools.Toast_S("闭锁成功");
                        break;
                    }
                }
            } else {
                // Any resultCode other than "SUCCESS", including null, goes to the shared error
                // handler.
                handleError(appApiResponse);
            }
        }
    };
    private boolean isTTS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        smartDevice = (SmartDevice) getIntent().getSerializableExtra("smartDevice");
        // isTTS must be set before initView, which builds the tabs and buttons from it, and only
        // TTS locks load lock info from the server.
        isTTS = 2 == smartDevice.getBrandType();
        initHead();
        initView();
        if(isTTS) loadLockInfo();
        // Registered last; onDestroy unregisters only when receiver is non-null.
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();

        tv_head_middle.setText("门锁详情");
        btn_head_right.setText("删除");
    }

    private void initView() {
        String[] tabName;
        // Tab order here must match the fragment order built below and the indexes used by the add
        // button, the handler and the receiver.
        if (isTTS) tabName = new String[]{"IC卡管理", "密码管理", "电子钥匙", "开门记录"};
        else tabName = new String[]{"密码管理", "开门记录"};

        tv_label_name.setVisibility(isTTS ? View.GONE : View.VISIBLE);
        group_tts.setVisibility(isTTS ? View.VISIBLE : View.GONE);

        TTLockClient.getDefault().prepareBTService(getApplicationContext());
        tv_device_name.setText(smartDevice.getSdDeviceName());
        tv_house_name.setText(getResources().getString(R.string.text_customer_data, smartDevice.getHouseName(), smartDevice.getRoomName()));

        // For TTS, position 0 gets the IC card fragment, 2 the key fragment, and 1 and 3 passcode
        // fragments where only 1 passes true; for other brands, 0 and 1 are passcode fragments
        // with true only at 0. For example, TTS i = 3 gives newInstance(..., false), the
        // open-record tab.
        for (int i = 0; i < tabName.length; i++) {
            if (isTTS) {
                if (i == 0)
                    fragments.add(DoorICCardsFragment.newInstance(smartDevice.getBrandType(), smartDevice.getRoomId()));
                else if (i == 2)
                    fragments.add(ElecKeysFragment.newInstance(smartDevice.getBrandType(), smartDevice.getRoomId()));
                else
                    fragments.add(DoorPassCodesFragment.newInstance(smartDevice.getBrandType(), smartDevice.getRoomId(), i == 1));
            } else {
                fragments.add(DoorPassCodesFragment.newInstance(smartDevice.getBrandType(), smartDevice.getRoomId(), i == 0));
            }
        }

        // Returns the prebuilt instances from fragments rather than creating new ones, so the
        // handler and receiver can call into them by index.
        adapter = new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };

        vp_show.setAdapter(adapter);
        // Swiping is off, so pages change only through the tabs.
        vp_show.setUserInputEnabled(false);
        new TabLayoutMediator(table_layout, vp_show,
                (tab, position) -> tab.setText(tabName[position])
        ).attach();
        vp_show.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // In TTS mode the button reads add IC card at 0, add key at 2, and add passcode at
                // 1 and 3; other brands keep the layout's label.
                currPos = position;
                if (isTTS) {
                    String txt = "新增";
                    if (currPos == 0) txt += "IC卡 ";
                    else txt += currPos == 2 ? "钥匙" : "密码";
                    csb_add_pwd.setText(txt);
                }
            }
        });

        // A long press locks at once with isUnlock false and no confirmation, while a short click
        // asks first and then unlocks.
        btn_bluetooth.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                doLock(R.id.btn_bluetooth, false);
                return true;
            }
        });
        btn_wifi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                doLock(R.id.btn_wifi, false);
                return true;
            }
        });

    }

    /**
     * Only called for TTS locks; no progress dialog is opened here, though the handler closes one
     * anyway.
     */
    private void loadLockInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = SmartDeviceApi.getLockInfo(smartDevice);
            Message message = handler.obtainMessage(QUERY_LOCK);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }


    @Event(value = {R.id.ll_head_left, R.id.btn_head_right, R.id.tv_update, R.id.csb_add_pwd,
            R.id.btn_bluetooth, R.id.btn_wifi})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                showDelDialog();
                break;
            case R.id.tv_update:
                actionUpdate();
                break;
            // TTS tabs dispatch by currPos: 0 opens the card editor, 1 and 3 the passcode editor,
            // 2 the key editor; other brands always open the passcode editor.
            case R.id.csb_add_pwd: {
                if (isTTS) {
                    switch (currPos) {
                        case 0:
                            actionICCard();
                            break;
                        case 1:
                        case 3:
                            actionAddPwd();
                            break;
                        case 2:
                            actionAddKey();
                            break;
                    }
                } else {
                    actionAddPwd();
                }
                break;
            }
            case R.id.btn_bluetooth:
            case R.id.btn_wifi: {
                String label = (view.getId() == R.id.btn_bluetooth ? "蓝牙" : "远程") + "开锁";
                DialogUtils.showSureOrCancelDialog(mContext, "提示", "是否要使用" + label, label, result -> {
                    // Only a callback result of 0 runs the unlock; any other value does nothing.
                    if ((int) result == 0) doLock(view.getId(), true);
                });
                break;
            }
        }
    }

    /**
     * Deletion by bind id runs on a worker thread and replies under code 3, which on success
     * broadcasts and closes the screen.
     */
    public void showDelDialog() {
        DialogUtils.showDelDialog(mContext, "提示", "确定删除智能门锁?", result -> {
            showProcessDialog();
            new Thread(() -> {
                AppApi.AppApiResponse appApiResponse = SmartDeviceApi.delRoomDevice(smartDevice.getRoomBindId());
                Message message = handler.obtainMessage(3);
                message.obj = appApiResponse;
                handler.sendMessage(message);
            }).start();
        });

    }

    /**
     * The reply content is JSON whose "key" field holds the lock record that is parsed into
     * SmartLockInfo.
     */
    private void setLockInfo(String json) {
        String temp = AppUtils.getStrByJson(json, "key");
        lockInfo = SmartLockInfo.objectFromData(temp);
    }

    private void actionUpdate() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("smartDevice", smartDevice);
        startActivity(SDCustomChangeActivity.class, bundle);
    }


    /**
     * A new card carrying only the room id is handed to the card editor together with the current
     * lockInfo.
     */
    private void actionICCard() {
        SmartLockICCard smartDoor = new SmartLockICCard();
        smartDoor.setRoomId(smartDevice.getRoomId());

        Bundle bundle = new Bundle();
        bundle.putSerializable("icCard", smartDoor);
        bundle.putSerializable("lockInfo", lockInfo);
        startActivity(CustomLockCardActivity.class, bundle);
    }

    private void actionAddKey() {
        ElecKey elecKey = new ElecKey();
        elecKey.setBrandType(smartDevice.getBrandType());
        elecKey.setRoomId(smartDevice.getRoomId());

        Bundle bundle = new Bundle();
        bundle.putSerializable("elecKey", elecKey);
        startActivity(ElecKeyAddActivity.class, bundle);
    }

    private void actionAddPwd() {
        SmartDoor smartDoor = new SmartDoor();
        smartDoor.setBrandType(smartDevice.getBrandType());
        smartDoor.setRoomId(smartDevice.getRoomId());

        Bundle bundle = new Bundle();
        bundle.putSerializable("smartDoor", smartDoor);
        bundle.putSerializable("lockInfo", lockInfo);
        startActivity(CustomLockPwdActivity.class, bundle);
    }

    /**
     * isUnlock true unlocks and false locks. The Bluetooth path needs lockInfo, which is set only
     * after a successful QUERY_LOCK.
     */
    private void doLock(int id, boolean isUnlock) {
        showProcessDialog();
        switch (id) {
            case R.id.btn_bluetooth: {
                // Without lockInfo the Bluetooth path has no lock data or address, so it closes
                // the dialog it just opened and stops.
                if (lockInfo == null) {
                    closeProcessDialog();
                    Tools.Toast_S("门锁信息未加载");
                    break;
                }
                // Only asks the system to turn Bluetooth on; controlLock runs right after without
                // waiting for the answer.
                ensureBluetoothIsEnabled();
                // control action: 3 unlocks, 6 locks
                TTLockClient.getDefault().controlLock(isUnlock ? 3 : 6, lockInfo.getLockData(), lockInfo.getLockMac(), new ControlLockCallback() {
                    @Override
                    public void onControlLockSuccess(ControlLockResult controlLockResult) {
                        closeProcessDialog();
                        Tools.Toast_S(isUnlock ? "开锁成功" : "闭锁成功");
                        // Only a successful unlock uploads the operation log and syncs the lock
                        // clock; locking does neither.
                        if (isUnlock) {
                            doUploadUnLockLog();
                            setLockTime();
                        }
                    }

                    @Override
                    public void onFail(LockError error) {
                        closeProcessDialog();
                        Tools.Toast_S((isUnlock ? "开锁失败" : "闭锁失败") + error.getDescription());
                    }
                });
                break;
            }
            case R.id.btn_wifi: {
                // The remote path goes through the server, and the handler reports the reply under
                // UN_LOCK or LOCK_LOCK.
                new Thread(() -> {
                    AppApi.AppApiResponse appApiResponse = SmartDeviceApi.doLock(smartDevice, isUnlock);
                    Message message = handler.obtainMessage(isUnlock ? UN_LOCK : LOCK_LOCK);
                    message.obj = appApiResponse;
                    handler.sendMessage(message);
                }).start();
                break;
            }
        }
    }

    public void ensureBluetoothIsEnabled() {
        if (!TTLockClient.getDefault().isBLEEnabled(this))
            TTLockClient.getDefault().requestBleEnable(this);
    }

    private void doUploadUnLockLog() {
        // Reads the log from the lock over Bluetooth and sends it to the server on a worker
        // thread; the upload result is ignored, and only a read failure is shown.
        TTLockClient.getDefault().getOperationLog(0, lockInfo.getLockData(), lockInfo.getLockMac(), new GetOperationLogCallback() {
            @Override
            public void onGetLogSuccess(String s) {
                new Thread(() -> SmartDeviceApi.uploadLockLog(smartDevice, s)).start();
            }

            @Override
            public void onFail(LockError error) {
                Tools.Toast_S("获取失败" + error.getDescription());
            }
        });
    }

    private void setLockTime() {
        // Sets the lock clock to the phone's current time in milliseconds; both outcomes are
        // ignored.
        long timestamp = System.currentTimeMillis();
        TTLockClient.getDefault().setLockTime(timestamp, lockInfo.getLockData(), lockInfo.getLockMac(), new SetLockTimeCallback() {
            @Override
            public void onSetTimeSuccess() {

            }

            @Override
            public void onFail(LockError error) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerReceiver ran, then stops the Bluetooth service prepared in
        // initView.
        if (null != receiver) CustomLockDetailActivity.super.unregisterReceiver(receiver);
        TTLockClient.getDefault().stopBTService();
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        CustomLockDetailActivity.super.registerReceiver(receiver, Constants.SDBindRooms);
    }

    /**
     * Runs when this lock is rebound elsewhere: copies device id, name and bind id into the held
     * smartDevice, so a later delete uses the new bind id, then reloads the card and passcode
     * tabs.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.SDBindRooms: {
                    SmartDevice tmpSmartDevice = (SmartDevice) intent.getSerializableExtra("smartDevice");
                    smartDevice.setSdDeviceId(tmpSmartDevice.getSdDeviceId());
                    smartDevice.setSdDeviceName(tmpSmartDevice.getSdDeviceName());
                    smartDevice.setRoomBindId(tmpSmartDevice.getRoomBindId());
                    tv_device_name.setText(smartDevice.getSdDeviceName());
                    // TTS reloads positions 0, 1 and 3 and leaves the key tab at 2; other brands
                    // reload both passcode tabs.
                    if (isTTS) {
                        ((DoorICCardsFragment) fragments.get(0)).loadData();
                        ((DoorPassCodesFragment) fragments.get(1)).loadData();
                        ((DoorPassCodesFragment) fragments.get(3)).loadData();
                    } else {
                        ((DoorPassCodesFragment) fragments.get(0)).loadData();
                        ((DoorPassCodesFragment) fragments.get(1)).loadData();
                    }
                    break;
                }
            }
        }
    }
}
