/*
 * Computes a late fee from a rule fetched from the server, where the fee is base × percentage ÷
 * 100 × (late days − free days). When a bill is passed in, the result is recalculated on every
 * change to the base, percentage or free days. The right button then asks the server for the final
 * amount, stores it locally as a fee item and broadcasts `BillLateFeeSet`. The activity's own
 * receiver catches that broadcast and closes the screen. Without a bill, only the rule is edited
 * and passed on to `LateFeeListActivity`. Input listeners are attached only after `setData` has
 * filled the fields from the loaded rule.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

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
import brivario.project.rentalhouse.app.entity.LateFee;
import brivario.project.rentalhouse.app.entity.LateFeeBill;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_calc_late_fee)
public class CalcLateFeeActivity extends BaseFragmentActivity {
    private Context mContext;
    private Bill bill;
    /**
     * Subtracted from the bill total when the base is the total, so an existing late fee is not
     * charged on again; it defaults to 0 when the extra is absent.
     */
    private Double oldLateFeeMoney;

    LateFee lateFee = new LateFee();

    /**
     * Also used as the index into `lateFeeSelects` for the base label.
     */
    private int rentOrTotal = 0;//0房租 1合计
    private double percentage = 0;//比率
    private int freeDays = 0;//免收天数
    private int lateDays = 0;//逾期天数
    private int fineDays;//罚息天数
    private double baseMoney = 0;
    private double lateFeeMoney = 0;

    @ViewInject(R.id.ll_calc_progress)
    private LinearLayout ll_calc_progress;
    @ViewInject(R.id.ll_calc_result)
    private LinearLayout ll_calc_result;
    @ViewInject(R.id.ll_base)
    private SingleSelectItem ll_base;
    @ViewInject(R.id.tv_des)
    private TextView tv_des;
    @ViewInject(R.id.edit_percent)
    private DecimalLimit2EditText edit_percent;
    @ViewInject(R.id.view_free_days)
    private AddAndSubtractView view_free_days;
    @ViewInject(R.id.ll_late_fee)
    private SuperTextView ll_late_fee;
    @ViewInject(R.id.tv_base)
    private TextView tv_base;
    @ViewInject(R.id.tv_percent)
    private TextView tv_percent;
    @ViewInject(R.id.tv_late_days)
    private TextView tv_late_days;
    @ViewInject(R.id.tv_fine_days)
    private TextView tv_fine_days;
    @ViewInject(R.id.tv_fine_money)
    private TextView tv_fine_money;
    private String[] lateFeeSelects;

    TextWatcher percentWatch=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            calcLateFee();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        x.view().inject(this);
        // A null bill means the screen only edits the rule; every calculation step checks for
        // this.
        bill= (Bill) getIntent().getSerializableExtra("bill");
        oldLateFeeMoney= getIntent().getDoubleExtra("oldLateFeeMoney",0);
        initHead();
        lateFeeSelects=mContext.getResources().getStringArray(R.array.lateFeeSelects);
        loadCalcRule();
        registerReceiver();
    }
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("计算违约金");
        ll_head_left.setOnClickListener(v -> finish());
        // The label reflects the two modes: fill the bill when one is present, otherwise continue
        // to the rule list.
        btn_head_right.setText(bill!=null?"填充账单":"下一步");
    }
    private void loadCalcRule(){
        showProcessDialog(null);
        new Thread(()->{
            AppApi.AppApiResponse bbr = BillApi.getLateFee();
            runOnUiThread(()->{
                closeProcessDialog();
                if ("SUCCESS".equals(bbr.resultCode)) {
                    // Replaces the default `LateFee` with the server's rule before `setData` reads
                    // its fields.
                    lateFee = LateFee.objectFromData(AppUtils.getStrByJson(bbr.content, "LateFee"));
                    setData();
                }else{
                    handleError(bbr);
                }
            });
        }).start();

    }

    private void setData(){
        rentOrTotal=lateFee.getRentOrTotal();
        percentage=lateFee.getPercentage();
        freeDays=lateFee.getDaysLater();
        edit_percent.setText(AppUtils.doble2Str2(percentage));
        view_free_days.setValue(freeDays);
        // Assumes the rule's `rentOrTotal` is a valid index into the array; an out-of-range value
        // would throw here.
        ll_base.setRightString(lateFeeSelects[rentOrTotal]);
        if(bill!=null){
            tv_late_days.setVisibility(View.VISIBLE);
            ll_late_fee.setVisibility(View.VISIBLE);
            ll_calc_progress.setVisibility(View.VISIBLE);
            ll_calc_result.setVisibility(View.VISIBLE);
            tv_des.setText("违约金=基数*比率*（逾期天数-免收天数)");
            calcLateFee();
        }
        // Added after the initial `setText` so filling the field does not fire a second
        // calculation.
        edit_percent.addTextChangedListener(percentWatch);
        // The lambda parameter shadows the field, so it is copied into `this.freeDays` before
        // recalculating.
        view_free_days.setValueChange(freeDays -> {
            this.freeDays=freeDays;
            calcLateFee();
        });
    }
    @Event({R.id.ll_base,R.id.btn_head_right})
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.btn_head_right:
              actionLateFeeList();
                break;
            case R.id.ll_base:
                DialogUtils.showListSelect(mContext,"请选择基数",lateFeeSelects,null,o -> {
                    // The selected position doubles as the new base mode: 0 is rent, 1 is total.
                    rentOrTotal= (int) o;
                    ll_base.setRightString(lateFeeSelects[rentOrTotal]);
                    calcLateFee();
                });
                break;
        }
    }
    /**
     * Example: rent 1000, percentage 0.5, 10 late days, 3 free days gives 7 fine days and 1000 ×
     * 0.5 ÷ 100 × 7 = 35. In total mode with total 1200 and an old fee of 35, the base becomes
     * 1165.
     */
    private void calcLateFee(){
        if (bill == null) return;
        lateDays = bill.getLateDays();
        // A negative late-days value, meaning the bill is not yet overdue, is treated as 0.
        if (lateDays < 0) lateDays = 0;
        tv_late_days.setText("逾期" + lateDays + "天");
        baseMoney=rentOrTotal==0?bill.getRent():bill.getTotalMeoney()-oldLateFeeMoney;
        fineDays = lateDays -freeDays;
        if (fineDays < 0) fineDays = 0;
        lateFeeMoney = baseMoney * edit_percent.getDouble() / 100 * fineDays;
        // A negative base, such as a total smaller than the old fee, would give a negative fee, so
        // the result is floored at 0.
        if(lateFeeMoney<=0) lateFeeMoney=0;
        ll_late_fee.setRightString(AppUtils.doble2Str2(lateFeeMoney));
        tv_base.setText(AppUtils.doble2Str2(baseMoney));
        tv_percent.setText(edit_percent.getDouble()+"%");
        tv_fine_days.setText(fineDays + "");
        tv_fine_money.setText(AppUtils.doble2Str2(lateFeeMoney));
    }

    /**
     * Copies the current on-screen values into `lateFee` before either path; free days come from
     * the widget rather than from the `freeDays` field.
     */
    private void actionLateFeeList(){
        lateFee.setRentOrTotal(rentOrTotal);
        lateFee.setPercentage(edit_percent.getDouble());
        lateFee.setDaysLater(view_free_days.getValue());
        if (bill != null) {
            fillBill();
        }else{
            setLateFee();
        }
    }
    /**
     * The amount stored is the one the server calculates, not the on-screen preview; the server's
     * remark also replaces the bill's remark. A failed local write turns the result into
     * "DbException" for `handler`.
     */
    private void fillBill() {
        showProcessDialog(null);
        new Thread(()->{
            AppApi.AppApiResponse appApiResponse = BillApi.calcLateFee(lateFee,bill.getId());
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                LateFeeBill lateFeeBill=LateFeeBill.objectFromData(appApiResponse.content.toString());
                // Written on the worker thread; nothing here redraws the views with this value.
                lateFeeMoney=lateFeeBill.getLateFeeMoney();
                bill.setRemark(lateFeeBill.getRemark());
                BillFee billFee=getLateFee(lateFeeMoney);
                if (!BillDao.fillBillAndLateFee(bill,billFee)) {
                    appApiResponse.resultCode = "DbException";
                }
            }
            Message message=handler.obtainMessage(2);
            message.obj=appApiResponse;
            handler.sendMessage(message);
        }).start();
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse bbr = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(bbr.resultCode)) {
                if (msg.what == 2) {
                    // This broadcast also reaches this activity's own `Receiver`, which closes the
                    // screen after the toast.
                    Tools.Toast_S("填充成功");
                    sendBroadcast(Constants.BillLateFeeSet);
                }
            }else{
                handleError(bbr);
            }
        }
    };

    /**
     * Builds the fee item linked to the bill with a fixed type code and name, carrying the given
     * amount.
     */
    private BillFee getLateFee(double lateFeeMoney) {
        BillFee billFee = new BillFee();
        billFee.setBillId(bill.getId());
        billFee.setFeeTempType(9);
        billFee.setFeeTempName("违约金");
        billFee.setFeeTempValue(lateFeeMoney);
        return billFee;
    }
    private void setLateFee(){
        Bundle bundle=new Bundle();
        bundle.putSerializable("lateFee",lateFee);
        startActivity(LateFeeListActivity.class,bundle);
    }

    Receiver receiver = null;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null) super.unregisterReceiver(receiver);
    }
    private void registerReceiver(){
        receiver=new Receiver();
        super.registerReceiver(
                receiver,
                Constants.BillLateFeeSet,
                Constants.SYN_REFRESH
        );
    }
    /**
     * `BillLateFeeSet` always closes the screen, while `SYN_REFRESH` closes it only when a bill is
     * being edited.
     */
    private class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case Constants.BillLateFeeSet:
                    finish();
                    break;
                case Constants.SYN_REFRESH:
                    if(bill!=null)finish();
                    break;
            }

        }
    }
}
