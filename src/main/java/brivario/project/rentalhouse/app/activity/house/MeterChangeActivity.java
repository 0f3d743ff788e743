/*
 * Lets the user replace a meter on an existing bill: it takes a house, customer and bill from the
 * intent, lists the bill's reading-type fees, and shows one fee's old readings and amount. The
 * user can pick another fee, correct the old meter's final reading and enter the new meter's
 * starting reading. Saving adds a settlement fee for the old meter, adds a remark and resets the
 * chosen fee to the new meter. It then sends the bill to the server and stores the parsed reply
 * locally on a worker thread. The handler closes the progress dialog and either finishes or, after
 * the bill has been restored, reports the error.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.utils.MeterReadingDialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_meter_change)
public class MeterChangeActivity extends BaseFragmentActivity {

    private House house;
    private Customer customer;
    private Bill bill;
    private Context mContext;
    /**
     * Reading-type fees taken from the bill once in getBillFess, in bill order; the fee picker
     * chooses among these.
     */
    private List<BillFee> billFees = new ArrayList<>();
    /**
     * Fee being edited; it starts as a reference from bill.billFeeList, so setting its readings
     * changes the bill that gets uploaded.
     */
    BillFee billFee;
    String feeName;
    @ViewInject(R.id.stv_fee)
    SuperTextView stv_fee;
    @ViewInject(R.id.tv_old_meter)
    TextView tv_old_meter;
    @ViewInject(R.id.tv_last_value)
    TextView tv_last_value;
    @ViewInject(R.id.et_this_value)
    DecimalLimit2EditText et_this_value;
    @ViewInject(R.id.tv_money)
    TextView tv_money;


    @ViewInject(R.id.et_new_value)
    DecimalLimit2EditText et_new_value;

    /**
     * Built during field setup on the main thread, so save results from the worker thread are
     * handled here on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();

            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if(msg.what == 2) sendBroadcast(Constants.BillUpdate);
                finish();
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;

        house = (House) getIntent().getSerializableExtra("house");
        customer = (Customer) getIntent().getSerializableExtra("customer");
        bill = (Bill) getIntent().getSerializableExtra("bill");

        // All three extras are needed later, so the screen closes before any of them is read.
        if(bill == null || customer == null || house == null) {
            finish();
            return;
        }
        getBillFess();
        initHead();
        initView();
    }

    // collects the meter-type fees of the bill
    private void getBillFess() {
        // Keeps only fees of type BillFee.type_reading; initView expects at least one to be found.
        for (BillFee billFee : bill.billFeeList) {
            if(billFee.getFeeTempType() == BillFee.type_reading) {
                billFees.add(billFee);
            }
        }
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("换表");
        btn_head_right.setText("保存");
    }

    private void initView() {
        // The first reading fee is shown until the user picks another.
        billFee = billFees.get(0);
        
        //this_value
        et_this_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text stands for the reading from before focus, which getDouble returns
                // and the field shows again; the amount is recalculated from the same value.
                if(!TextUtils.isEmpty(editable.toString())) {
                    billFee.setFeeTempThisValue(AppUtils.str2Float2(editable.toString()));
                } else {
                    billFee.setFeeTempThisValue(et_this_value.getDouble());
                }
                calculateMoney(billFee, et_this_value, tv_money);
            }
        });
        showOldFee();
    }

    /**
     * Amount = price × (field value − last reading) ÷ share count × customer total. Example: last
     * 100, field 130, price 1.5, share 3, total 2 gives usage 30, 45, 15 per share, 30.00元. A
     * share count of 0 gives 0, and usage of 0 or less shows "0.00".
     */
    void calculateMoney(BillFee feeSetting, DecimalLimit2EditText et_value, TextView tv_money_value) {
        double usage = et_value.getDouble() - feeSetting.getFeeTempLastValue();
        double value = feeSetting.getFeeTempPrice() * usage;
        double valuedivi = (feeSetting.RoomCustomerShareequally > 0) ? (value / feeSetting.RoomCustomerShareequally) : 0;
        String valueString = usage > 0 ? AppUtils.doble2Str2(valuedivi * customer.getTotalCustomer()) : "0.00";
        tv_money_value.setText(valueString + "元");
        // The fee's value is parsed back from the two-decimal string, so the stored amount matches
        // what is displayed.
        feeSetting.setFeeTempValue(AppUtils.str2Float2(valueString));
    }

    private void showOldFee() {
        feeName = billFee.getFeeTempName();
        stv_fee.setRightString(feeName);

        tv_old_meter.setText("结算旧表" + feeName);
        // Setting this text fires the watcher, which writes the value back into the fee before the
        // amount below is recalculated.
        et_this_value.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        tv_last_value.setText("上期读数" + AppUtils.doble2Str2(billFee.getFeeTempLastValue()));

        calculateMoney(billFee, et_this_value, tv_money);
    }


    @Event(value = {R.id.ll_head_left, R.id.btn_head_right, R.id.stv_fee})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left://back
                finish();
                break;
            case R.id.btn_head_right:
                meterChange();
                break;
            case R.id.stv_fee: {
                // Choosing another fee only reloads the old-meter fields; the new-meter value
                // already typed is kept.
                MeterReadingDialogUtils.showChangeFeeSelect(mContext, R.string.head_select_feetemp,  billFees, feeName, selectData -> {
                    billFee = (BillFee) selectData;
                    showOldFee();
                });
                break;
            }
            default:
                break;
        }
    }

    private void meterChange() {
        // The this-value checked here is the one the watcher copied from the field, so it reflects
        // the latest edit.
        if(billFee.getFeeTempLastValue() > billFee.getFeeTempThisValue()) {
            Tools.Toast_S("本期表读数不能小于上期表读数");
            return ;
        }

        // Order matters: the settlement copy and the remark are made while the fee still holds the
        // old readings and amount, and the old values are kept for rollback.
        final BillFee cleanBillFee = getCleanBillFee();
        final String oldRemark = bill.getRemark();
        final double oldThisValue = billFee.getFeeTempThisValue();
        final double oldLastValue = billFee.getFeeTempLastValue();
        final BillFee changedFee = billFee;
        bill.billFeeList.add(cleanBillFee);
        getRemark();
        // Both readings become the new meter's start, so usage on the new meter begins at zero and
        // the fee's amount is cleared.
        billFee.setFeeTempThisValue(et_new_value.getDouble());
        billFee.setFeeTempLastValue(et_new_value.getDouble());
        billFee.setFeeTempValue(0.0);
        showProcessDialog(null);

        // Upload and database update run off the UI thread; a failed local update turns a server
        // success into the "DbException" result.
        new Thread(() -> {
            AppApi.AppApiResponse response = BillApi.updateBill(bill);
            if("SUCCESS".equals(response.resultCode)) {
                BillApi.BillApiResult result = BillApi.parseBill(response.content.toString(), false);
                //这里解析、保存数据
                List<FeeTemplate> feeTemplates = result.feeTemplateList;
                List<HouseBillTemplate> houseBillTemplates = result.houseBillTemplateList;
                if(!BillDao.update(bill, feeTemplates, house, houseBillTemplates)) {
                    response.resultCode = "DbException";
                }
            }
            if(!"SUCCESS".equals(response.resultCode)) {
                // Put the bill back as it was so that saving again starts from the old readings.
                handler.post(() -> {
                    bill.billFeeList.remove(cleanBillFee);
                    bill.setRemark(oldRemark);
                    changedFee.setFeeTempThisValue(oldThisValue);
                    changedFee.setFeeTempLastValue(oldLastValue);
                    calculateMoney(changedFee, et_this_value, tv_money);
                });
            }
            // What 2 makes a successful save broadcast Constants.BillUpdate before the screen
            // closes.
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    private void getRemark() {
        // Any existing remark is kept, and the meter change is added on a new line with the old
        // meter's last-to-this reading range.
        StringBuffer remark = new StringBuffer("");
        if (!TextUtils.isEmpty(bill.getRemark())) {
            remark.append(bill.getRemark() + "\n");
        }
        remark.append("换" + billFee.getFeeTempName() + "表，旧表读数" + AppUtils.doble2Str2(billFee.getFeeTempLastValue()) + "~" + AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        bill.setRemark(remark.toString());
    }

    // settlement entry for the old meter, added to the bill as a new fee
    private BillFee getCleanBillFee() {
        // The copy keeps the old readings and amount, while its id is cleared, its bill id copied,
        // its type set to 9 and its name prefixed.
        BillFee feeSetting = billFee.copyBillFee();
        feeSetting.setFeeTempId(0);
        feeSetting.setBillId(billFee.getBillId());
        feeSetting.setFeeTempType(9);
        feeSetting.setFeeTempName("旧表结算-" + billFee.getFeeTempName());
        return feeSetting;
    }

}
