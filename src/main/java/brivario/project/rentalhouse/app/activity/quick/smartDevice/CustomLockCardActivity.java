/*
 * Screen for adding, editing or deleting one IC card on a smart lock, using the card and lock
 * passed in the intent. Saving validates the form, copies it into the card, then runs the
 * operation. With the gateway option it goes straight to the server. Otherwise TTLockClient first
 * applies it to the lock over Bluetooth, and the server call follows only when the lock succeeds.
 * Server calls run on background threads and report to the handler with codes 1 (add), 2 (update)
 * and 3 (delete), which broadcasts the change and closes the screen. The mode flags and validity
 * times are shared between the form and these steps.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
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
import brivario.project.rentalhouse.app.entity.SmartLockICCard;
import brivario.project.rentalhouse.app.entity.SmartLockInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_custom_lock_card)
public class CustomLockCardActivity extends BaseActivity {
    private Context mContext = this;
    @ViewInject(R.id.et_name)
    private CleanEditText et_name;
    @ViewInject(R.id.et_number)
    private CleanEditText et_number;
    @ViewInject(R.id.tv_number_label)
    private TextView tv_number_label;
    @ViewInject(R.id.rg_card_type)
    private RadioGroup rg_card_type;
    @ViewInject(R.id.table_layout)
    private TabLayout table_layout;
    @ViewInject(R.id.stv_date)
    private SingleSelectItem stv_date;//失效时间
    @ViewInject(R.id.tv_del)
    private TextView tv_del;
    /**
     * True when the passed card has id 0, so save adds rather than updates and delete is hidden.
     */
    private boolean isAdd;
    /**
     * True when the card has an expiry (tab position 1); false means a permanent card.
     */
    private boolean isTime;
    /**
     * Set by the radio listener when rb_2 is checked; decides whether add, update and delete skip
     * the Bluetooth lock call.
     */
    private boolean isWifiAdd;
    SmartLockICCard icCard;
    /**
     * Filled by check() before each save: both parsed from minute-precision strings when
     * time-limited, both 0 for a permanent card, and passed unchanged to the lock SDK.
     */
    long startTime, endTime;
    private SmartLockInfo lockInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fields are used; it fills every ViewInject view and binds the Event
        // click handler.
        x.view().inject(this);
        icCard = (SmartLockICCard) getIntent().getSerializableExtra("icCard");
        lockInfo = (SmartLockInfo) getIntent().getSerializableExtra("lockInfo");
        isAdd = icCard.getCardId() == 0;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(isAdd ? "新增IC卡" : "修改IC卡");
        btn_head_right.setText("保存");
    }

    private void initView() {
        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                isTime = tab.getPosition() == 1;
                stv_date.setVisibility(!isTime ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Default expiry is 24 hours from now; edit mode replaces it with the stored end when the
        // card is time-limited.
        stv_date.setRightString(CalendarUtils.addHour(CalendarUtils.getCurrentTime(), 24));
        if (!isAdd) {
            et_name.setText(icCard.getCardName());
            et_number.setText(icCard.getCardNumber());
            // A saved card's number is fixed, since update and delete on the lock address the card
            // by it.
            et_number.setEnabled(false);
            isTime = icCard.isTime();
            if (isTime) {
                // Keeps the first 16 characters, the length of the yyyy-MM-dd HH:mm pattern that
                // check() parses, dropping anything after the minutes.
                stv_date.setRightString(icCard.getEnd().substring(0, 16));
            }
            tv_number_label.setVisibility(View.VISIBLE);
            et_number.setVisibility(View.VISIBLE);
        }

        // Checking a radio, including the programmatic check below, fires this listener, so
        // isWifiAdd and the number field follow the radio.
        rg_card_type.setOnCheckedChangeListener((group, checkedId) -> {
            isWifiAdd = checkedId == R.id.rb_2;
            showCardNum();
        });
        // The saved gateway choice is read off the UI thread, and the radio is set back on it.
        // Until that finishes, isWifiAdd stays false.
        new Thread(() -> {
            boolean isWifiOp = Config.isWifiOp();
            runOnUiThread(() -> rg_card_type.check(!isWifiOp ? R.id.rb_1 : R.id.rb_2));
        }).start();
        // Tabs show when adding or when editing a permanent card. A time-limited card in edit mode
        // hides them, so it cannot switch to permanent here.
        table_layout.setVisibility(isAdd || !isTime ? View.VISIBLE : View.GONE);
        stv_date.setVisibility(isTime ? View.VISIBLE : View.GONE);
        tv_del.setVisibility(isAdd ? View.GONE : View.VISIBLE);
    }

    /**
     * In add mode only a gateway add needs a typed number, because a Bluetooth add gets it from
     * the lock's success callback. Edit mode keeps the number shown as initView set it.
     */
    private void showCardNum() {
        //修改或wifi添加时，显示卡号
        if (!isAdd) return;
        tv_number_label.setVisibility(isWifiAdd ? View.VISIBLE : View.GONE);
        et_number.setVisibility(isWifiAdd ? View.VISIBLE : View.GONE);
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.stv_date, R.id.tv_del})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                saveOrUpd();
                break;
            case R.id.stv_date:
                DialogUtils.showDataTimeDialog(mContext, stv_date.getTvRight(), "失效时间");
                break;
            case R.id.tv_del:
                showDelDialog();
                break;
        }
    }

    private void saveOrUpd() {
        // Order matters: check() sets startTime and endTime for the SDK, and getICCard() copies
        // the form before any call. The progress dialog is closed by the handler or by an SDK
        // onFail.
        if (!check()) return;
        getICCard();
        showProcessDialog();
        if (isAdd) {
            doAddCard();
        } else
            doUpdCard();
    }

    private boolean check() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            Tools.Toast_S(et_name.getHint().toString());
            et_name.requestFocus();
            return false;
        }
        // For example, adding over Bluetooth with an empty number passes this check.
        if (isAdd && isWifiAdd && TextUtils.isEmpty(et_number.getText().toString())) {
            Tools.Toast_S(et_number.getHint().toString());
            et_number.requestFocus();
            return false;
        }
        if (isTime) {
            // Both times are parsed at minute precision. An expiry equal to or before the current
            // minute is rejected.
            startTime = CalendarUtils.formatDate(CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            endTime = CalendarUtils.formatDate(stv_date.getTvRight().getText().toString(), "yyyy-MM-dd HH:mm");
            if (startTime >= endTime) {
                Tools.Toast_S("失效时间必须大于当前时间");
                return false;
            }
        } else {
            startTime = endTime = 0;
        }
        return true;
    }

    private void getICCard() {
        icCard.setCardName(et_name.getText().toString());
        if (isAdd)
            icCard.setCardNumber(et_number.getText().toString());
        // rb_1 maps to gateway 1; any other checked radio maps to 2.
        icCard.setGateway(rg_card_type.getCheckedRadioButtonId() == R.id.rb_1 ? 1 : 2);
        // Permanent cards store the literal 永久有效 in both begin and end. Time-limited cards take
        // the current minute as begin and the picked expiry as end.
        icCard.setBegin(isTime ? CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm") : "永久有效");
        icCard.setEnd(isTime ? stv_date.getTvRight().getText().toString() : "永久有效");
    }

    private void doAddCard() {
        if (isWifiAdd)
            addCard();
        else {
            ensureBluetoothIsEnabled();
            // The SDK puts the lock into add mode and onEnterAddMode asks the user to swipe the
            // card. On success the lock's card number is stored as text before the server call.
            TTLockClient.getDefault().addICCard(startTime, endTime, lockInfo.getLockData(), lockInfo.getLockMac(), new AddICCardCallback() {
                @Override
                public void onEnterAddMode() {
                    Tools.Toast_S("请刷卡");
                }

                @Override
                public void onAddICCardSuccess(long l) {
                    icCard.setCardNumber(l + "");
                    addCard();
                }

                @Override
                public void onFail(LockError lockError) {
                    closeProcessDialog();
                    Tools.Toast_S(lockError.getErrorMsg());
                }
            });
        }
    }

    private void addCard() {
        // The network call runs off the UI thread; its response goes to the handler as message 1.
        new Thread(() -> {
            AppApi.AppApiResponse result = SmartDeviceApi.addICCard(icCard);
            Message message = handler.obtainMessage(1);
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }

    private void doUpdCard() {
        if (isWifiAdd)
            updCard();
        else {
            ensureBluetoothIsEnabled();
            // Changes only the validity period on the lock, found by the stored card number, and
            // then saves to the server.
            TTLockClient.getDefault().modifyICCardValidityPeriod(startTime, endTime, icCard.getCardNumber(), lockInfo.getLockData(), lockInfo.getLockMac(), new ModifyICCardPeriodCallback() {
                @Override
                public void onModifyICCardPeriodSuccess() {
                    updCard();
                }

                @Override
                public void onFail(LockError lockError) {
                    closeProcessDialog();
                    Tools.Toast_S(lockError.getErrorMsg());
                }
            });
        }
    }

    private void updCard() {
        new Thread(() -> {
            AppApi.AppApiResponse result = SmartDeviceApi.updICCard(icCard);
            Message message = handler.obtainMessage(2);
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and can touch dialogs and views. Any resultCode other than SUCCESS goes to handleError and
     * nothing is broadcast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if (!"SUCCESS".equals(result.resultCode)) {
                handleError(result);
                return;
            }
            switch (msg.what) {
                case 1:
                case 2:
                    // Saves whether rb_2 was used, so initView preselects the same gateway next
                    // time.
                    new Thread(() -> Config.setWifiOp(rg_card_type.getCheckedRadioButtonId() == R.id.rb_2)).start();
                    Intent intent = new Intent(isAdd ? Constants.RoomDoorCardAdd : Constants.RoomDoorCardUpd);
                    if (isAdd)
                        icCard.setCardId(AppUtils.getIdByJson(result.content, "cardId"));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("icCard", icCard);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    finish();
                    Tools.Toast_S(isAdd ? "添加成功" : "修改成功");
                    break;
                case 3:
                    Tools.Toast_S("删除成功");
                    sendBroadcast(Constants.RoomDoorCardDel);
                    finish();
                    break;
            }
        }
    };

    /**
     * 显示删除IC卡dialog
     */
    public void showDelDialog() {
        DialogUtils.showDelDialog(mContext, "提示", "确定要删除此IC卡吗?", result -> {
            showProcessDialog();
            // Delete follows the radio currently checked, not the gateway stored on the card.
            if (isWifiAdd)
                doDelCard();
            else {
                ensureBluetoothIsEnabled();
                TTLockClient.getDefault().deleteICCard(icCard.getCardNumber(), lockInfo.getLockData(), lockInfo.getLockMac(), new DeleteICCardCallback() {
                    @Override
                    public void onDeleteICCardSuccess() {
                        doDelCard();
                    }

                    @Override
                    public void onFail(LockError lockError) {
                        closeProcessDialog();
                        Tools.Toast_S(lockError.getErrorMsg());
                    }
                });
            }
        });
    }

    /**
     * Sends message 3, which on success broadcasts the deletion and closes the screen.
     */
    final void doDelCard() {
        new Thread(() -> {
            AppApi.AppApiResponse result = SmartDeviceApi.delICCard(icCard);
            Message message = handler.obtainMessage(3);
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }

    public void ensureBluetoothIsEnabled() {
        // Only asks the system to enable Bluetooth; the SDK call that follows starts without
        // waiting for the user's answer.
        if (!TTLockClient.getDefault().isBLEEnabled(this)) {
            TTLockClient.getDefault().requestBleEnable(this);
        }
    }
}
