/*
 * Shows the calculated fee breakdown for a batch of meter readings and submits it. onCreate reads
 * the house, reading date, room list and fee template from the intent, then builds one inflated
 * row per room, each listing its customers' amounts. Submitting sends the rooms to the server on a
 * worker thread, saves them locally on success, and hands the response to a main-thread handler.
 * The screen then closes with RESULT_OK, either at once or, when some customer bills failed, after
 * the user confirms a data sync and the sync broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ErrBillsInfo;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class MeterReadingCalculateReusltActivity extends BaseActivity {

    House house;
    FeeTemplate feeTemplate;
    String readingDate;
    LinearLayout ll_add;
    /**
     * Passed in by the caller and sent unchanged to the server and to the local save in submit; it
     * is stored under "readingList" when some bills fail and cleared from there when none do.
     */
    List<BillFeeDao.MeterReadingRoomItem> roomList;
    TextView tv_submit;
    /**
     * Unit label of the fee template, appended to the price text of every row; uintLast holds the
     * part after the first "/".
     */
    String uint = "";
    String uintLast = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_meter_reading_calculate_result);
        house = (House) getIntent().getSerializableExtra("house");
        readingDate = getIntent().getStringExtra("readingDate");
        roomList = (List<BillFeeDao.MeterReadingRoomItem>) getIntent().getSerializableExtra("roomList");
        feeTemplate = (FeeTemplate) getIntent().getSerializableExtra("feeTemplate");

        // feeTemplate must be present in the intent, since it is dereferenced here, in initHead
        // and in every row.
        uint = Config.getFeeTempUnit(feeTemplate.getFeeTempUnit());
        // An empty unit gives an empty uintLast; a unit of the form "a/b" gives "b".
        uintLast = StringUtils.isEmpty(uint) ? "" : uint.split("/")[1];
        // initHead must run after feeTemplate is read, because the title uses its name, and before
        // initData, because it looks up the ll_add container that the rows are added to.
        initHead();
        initData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        tv_head_middle.setText(feeTemplate.getFeeTempName() + "明细");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
        ll_add = findViewById(R.id.ll_add);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    void initData() {
        // A null or empty room list leaves the container without rows and raises no error.
        if (roomList != null && roomList.size() > 0) {
            for (BillFeeDao.MeterReadingRoomItem item : roomList) {
                CreateItem(item);
            }
        }
    }

    void CreateItem(BillFeeDao.MeterReadingRoomItem item) {
        if (item == null)
            return;
        View view = LayoutInflater.from(this).inflate(R.layout.item_quick_meter_reading_calculate_result, null);
        // The row keeps its room item as its tag, and the detail link sends that same item with
        // the template to the detail screen.
        view.setTag(item);
        TextView tv_house_room = view.findViewById(R.id.tv_house_room);
        TextView tv_reading_above = view.findViewById(R.id.tv_reading_above);
        TextView tv_reading_now = view.findViewById(R.id.tv_reading_now);
        TextView tv_differenceValue = view.findViewById(R.id.tv_differenceValue);
        TextView tv_price = view.findViewById(R.id.tv_price);
        TextView tv_unit = view.findViewById(R.id.tv_unit);
        TextView tv_value = view.findViewById(R.id.tv_value);
        LinearLayout ll_look_detail = view.findViewById(R.id.ll_look_detail);
        ll_look_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeterReadingCalculateReusltActivity.this, MeterReadingCalculateResultDetailActivity.class);
                intent.putExtra("result", item);
                intent.putExtra("feeTemplate", feeTemplate);
                startActivity(intent);
            }
        });
        LinearLayout ll_add_customer = view.findViewById(R.id.ll_add_customer);
        tv_house_room.setText(house.getHouseName() + "-" + item.roomName);
        tv_reading_above.setText(AppUtils.float2Str2(item.lastValue));
        tv_reading_now.setText(AppUtils.float2Str2(item.thisValue));
        // Consumption is this reading minus the last one, e.g. 120.5 - 100.0 shows 20.5.
        tv_differenceValue.setText(AppUtils.float2Str2(item.thisValue - item.lastValue));
        tv_price.setText(AppUtils.float2Str2(feeTemplate.getFeeTempPrice()) + uint);
        // The row total is the sum of the customers' precomputed amounts, not price times
        // consumption; e.g. two customers at 30 and 12.5 show 42.5.
        double feeValue = 0;
        for (BillFeeDao.MeterReadingCustomerItem customerItem : item.customerItemList) {
            View view_customer = LayoutInflater.from(this).inflate(R.layout.item_item_quick_meter_reading_calculate_result, null);
            TextView tv_customer_name = view_customer.findViewById(R.id.tv_customer_name);
            TextView tv_customer_value = view_customer.findViewById(R.id.tv_customer_value);
            tv_customer_name.setText(customerItem.name);
            tv_customer_value.setText(AppUtils.doble2Str2(customerItem.FeeTempMoney));
            ll_add_customer.addView(view_customer);
            feeValue += customerItem.FeeTempMoney;
        }
        tv_value.setText(AppUtils.float2Str2(feeValue));
        ll_add.addView(view);
    }

    /**
     * Set by the worker thread in submit before the message is sent, then read by the handler and
     * by showSysDialog; a non-empty list means the server rejected some customer bills.
     */
    List<ErrBillsInfo> errBills = new ArrayList<>();

    void submit() {
        // Rapid repeat taps are ignored so the readings are not submitted twice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        showProcessDialog(null);
        new Thread(() -> {
            // The stored version for the bill module is sent along with the readings.
            String billVersion = SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL);
            AppApi.AppApiResponse result = BillApi.meterReadingFee(house.getId(),
                    roomList,
                    billVersion,
                    readingDate);

            // The local save runs only after the server accepts the readings; if it fails, the
            // code is rewritten to "DbException" so the handler takes the error path.
            if ("SUCCESS".equals(result.resultCode)) {
                String json = AppUtils.getStrByJson(result.content, "ErrBills");
                errBills = new Gson().fromJson(json, new TypeToken<List<ErrBillsInfo>>() {
                }.getType());
                boolean resultDb = BillFeeDao.MeterReadingFee(roomList, readingDate);
                if (!resultDb) {
                    result.resultCode = "DbException";
                }
            }
            // The response goes to the handler, which runs on the main thread because it is
            // created during the activity's construction there.
            Message msg = handler.obtainMessage(2);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog from submit is closed for every outcome.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                // With no failed bills the saved reading list is cleared and the screen closes;
                // otherwise the rooms are kept under "readingList" and the failures are listed in
                // a dialog.
                if (errBills.size() == 0) {
                    Config.setBeanInfo("readingList", null);
                    Tools.Toast_S("填充成功");
                    fillOver();
                } else {
                    Config.setBeanInfo("readingList", roomList);
                    showSysDialog();
                }
            } else
                handleError(result);
        }
    };
    /**
     * Header of the failure dialog; showSysDialog appends one line per affected customer.
     */
    String tip = "抄表成功，但是这些租客的账单抄表失败了：\n";

    private void showSysDialog() {
        new Thread(() -> {
            // The customer lookup runs off the main thread, and the dialog is then built back on
            // it.
            List<Customer> customerList = CustomerDao.getCustomerByBills(errBills);
            for (Customer customer : customerList) {
                String content = getString(R.string.text_contact_line,
                        customer.room.getHouseName(),
                        customer.room.getRoomName(),
                        customer.getName());
                tip += content + "\n";
            }
            runOnUiThread(() ->
                    new MaterialDialog.Builder(MeterReadingCalculateReusltActivity.this)
                            .title("提示")
                            .content(tip)
                            .positiveText("我知道了,刷新后重新抄表")
                            .onPositive((dialog, which) -> {
                                // The user is sent into a data sync, and the screen stays open
                                // under a progress dialog until the Receiver gets the SYNCHRODATA
                                // broadcast.
                                showProcessDialog("");
                                SynchroDataUtil.SynchroData();
                            }).show());
        }).start();
    }

    private void fillOver() {
        // RESULT_OK tells the caller that the readings were submitted.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is set at the end of onCreate, so this check only matters when creation stopped
        // before that point.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private Receiver receiver = null;

    /***
     *  注册广播接收器
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // Uses BaseActivity's overload that takes the action constant directly.
        super.registerReceiver(receiver, Constants.SYNCHRODATA);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only SYNCHRODATA is handled; it ends the sync wait started from the failure dialog
            // and closes the screen with RESULT_OK.
            switch (action) {
                case Constants.SYNCHRODATA:
                    closeProcessDialog();
                    fillOver();
                    break;
            }
        }
    }
}
