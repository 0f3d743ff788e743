/*
 * Renews a customer's lease. initData loads the customer, the first bill and the unreconciled
 * bills on a worker thread. It records the old rent and lease end, then fills the views on the UI
 * thread. The rent radio groups and change field drive calculateRent, and the period dialog drives
 * calculateDate, which sets newLeaseTime. Saving checks both values and builds the bill updates
 * with getUpdateBill. It then calls CustomerApi.relet and, only on success, CustomerDao.relet. The
 * result reaches handler, which broadcasts and closes the screen or shows the error.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 客户续租页面
 *
 */
public class CustomerReletActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Values of the "from" intent extra. from_bill recomputes the first bill's total in initData,
     * and from_customer zeroes the new bill's surplus.
     */
    public static final int from_customer = 0;
    public static final int from_bill = 1;

    /**
     * Stays from_customer when the intent carries no "from" extra.
     */
    int from = from_customer;

    TextView tv_customer_rent_old;
    TextView tv_customer_leaseTime_old;
    TextView tv_customer_leaseTime_new;
    EditText et_customer_changvalue;
    DecimalLimit2EditText et_customer_rent_new;
    RadioGroup rg_customer_changoperate;
    RadioGroup rg_customer_changType;
    TextView tv_customer_paymentPeriods;
    LinearLayout ll_customer_paymentPeriods;

    Customer customer = null;
    String customerId = null;
    Bill bill = null;

    /**
     * Labels shown by the unit picker. The chosen label becomes paymentPeriods, which
     * calculateDate matches against its three units.
     */
    String[] ymd = null;

    /**
     * oldRent and oldleaseTime snapshot the loaded customer. calculateRent and the date checks
     * keep using them after updateCustomer overwrites the customer's own rent and lease time.
     */
    double oldRent = 0.00;
    String oldleaseTime = null;
    /**
     * Becomes true once the customer has loaded. The handler checks it before sending the extra
     * show-info broadcast.
     */
    boolean isbInd = false;
    List<Bill> notToAccountBillList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_relet);
        customerId = getIntent().getStringExtra("customerId");
        from = getIntent().getIntExtra("from", from_customer);
        ymd = getResources().getStringArray(R.array.ymd);
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead(){
        super.initHead();
        tv_head_left.setText(R.string.head_title_customerinfo);
        tv_head_middle.setText(R.string.head_title_customer_xz);
        btn_head_right.setText(R.string.head_title_save);

        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    void initView()
    {
        tv_customer_rent_old = (TextView)findViewById(R.id.tv_customer_rent_old);
        tv_customer_leaseTime_old = (TextView)findViewById(R.id.tv_customer_leaseTime_old);
        tv_customer_leaseTime_new = (TextView)findViewById(R.id.tv_customer_leaseTime_new);

        et_customer_changvalue = (EditText)findViewById(R.id.et_customer_changvalue);
        et_customer_rent_new = (DecimalLimit2EditText)findViewById(R.id.et_customer_rent_new);

        rg_customer_changoperate = (RadioGroup)findViewById(R.id.rg_customer_changoperate);
        rg_customer_changType = (RadioGroup)findViewById(R.id.rg_customer_changType);

        tv_customer_paymentPeriods = (TextView)findViewById(R.id.tv_customer_paymentPeriods);
        ll_customer_paymentPeriods = (LinearLayout)findViewById(R.id.ll_customer_paymentPeriods);
        ll_customer_paymentPeriods.setOnClickListener(this);

        rg_customer_changoperate.setOnCheckedChangeListener(onCheckedChangeListener);
        rg_customer_changType.setOnCheckedChangeListener(onCheckedChangeListener);
        // check() fires onCheckedChangeListener, which already runs calculateRent. At that point
        // oldRent is still 0 because data loads later.
        rg_customer_changoperate.check(R.id.rb_jia);
        rg_customer_changType.check(R.id.rb_customer_money);
        // The same ids are also stored directly, so calculateRent sees a known pair from the
        // start.
        changoperateCheckId = R.id.rb_jia;
        changTypeCheckId = R.id.rb_customer_money;

        et_customer_changvalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes the new rent, which overwrites whatever was typed into
                // et_customer_rent_new.
                calculateRent();
            }
        });
    }

    void initData()
    {
        // Database reads run off the UI thread. Views are only touched inside runOnUiThread below.
        new Thread(() -> {
            customer = CustomerDao.getById(customerId);
            if (customer == null) {
                // With no such customer the screen closes before any view is filled.
                finish();
                return;
            }

            isbInd = true;
            oldRent = customer.getRent();
            oldleaseTime = customer.getLeaseTime();

            Bill firstBill = BillDao.getFirstBillByCustomerId(customerId);
            if(firstBill != null){
                firstBill.billFeeList = BillFeeDao.getListByBillId(firstBill.getId(), customer);
                // A new bill is built only when the first bill has been reconciled. Otherwise bill
                // stays null and updateCustomer sends a null bill.
                if(firstBill.getToAccount()){
                    // Only when opened from a bill is the first bill's total rebuilt from its
                    // fees.
                    if(from == from_bill){
                        List<BillFee> tempFeeList = firstBill.billFeeList;
                        double totalFee = 0;
                        if(tempFeeList != null && tempFeeList.size() > 0){
                            for(BillFee billFee : tempFeeList){
                                if(billFee.getFeeTempType() == BillFee.type_fixed){
                                    //非计量类型的fee
                                    totalFee += billFee.getFeeTempValue();
                                }else if(billFee.getFeeTempType() == BillFee.type_reading){
                                    //计量收费类型的fee
                                    double charge;
                                    // A reading fee with the floor switch on charges the larger of
                                    // floor price and value. For example, value 30 with floor 50
                                    // charges 50.
                                    if(billFee.isFloorPriceSwitch()){
                                        if(billFee.getFloorPrice() >= billFee.getFeeTempValue() ){
                                            charge = billFee.getFloorPrice();
                                        }else{
                                            charge = billFee.getFeeTempValue();
                                        }
                                    }else{
                                        charge = billFee.getFeeTempValue();
                                    }

                                    totalFee += charge;
                                }else if(billFee.getFeeTempType() == BillFee.type_hand){
                                    //基本收费类型的fee
                                    totalFee += billFee.getFeeTempValue();
                                }else if(billFee.getFeeTempType() == BillFee.type_derated){
                                    //优惠收费类型的fee
                                    totalFee -= billFee.getFeeTempValue();
                                }
                            }
                        }

                        // Fees minus the surplus are added to rent, plus pledge for a first-type
                        // bill. For example, pledge 1000, rent 2000, fees 130 and surplus 30 give
                        // 3100.
                        double temp = totalFee - firstBill.getSurplus();
                        if (firstBill.getBillType() == Bill.firstBill_type) {
                            firstBill.setTotalMeoney(firstBill.getPledge() + firstBill.getRent() + temp);
                        } else {
                            firstBill.setTotalMeoney(firstBill.getRent() + temp);
                        }
                    }

                    // The bill created with the renewal is derived from the first bill and its
                    // category by BillUtils.getNewBill.
                    bill = BillUtils.getNewBill(null, customer, firstBill, firstBill.getBillCategory());
                    if(from == from_customer){
                        bill.setSurplus(0.00);
                    }
                }
            }

            // These bills feed getUpdateBill when saving.
            notToAccountBillList = BillDao.getNotToAccountBillByCustomerId(customerId, true);
            runOnUiThread(() -> {
                tv_customer_rent_old.setText(AppUtils.float2Str2(customer.getRent()));
                et_customer_rent_new.setText(AppUtils.float2Str2(customer.getRent()));
                tv_customer_leaseTime_old.setText(customer.getLeaseTime());
                // The label joins count and unit, such as the default "1年".
                tv_customer_paymentPeriods.setText(paymentNum + paymentPeriods);
                // Computes the initial new lease end from the default period.
                calculateDate();
            });

        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ll_head_left:{
                finish();
                break;
            }
            case R.id.btn_head_right:{
                updateCustomer();
                break;
            }
            case R.id.ll_customer_paymentPeriods:{
                showPaymentDlg();
                break;
            }
        }
    }

    /**
     * The default renewal period is one year. The dialog replaces both parts.
     */
    private int paymentNum = 1;
    private String paymentPeriods = "年";

    /**
     * Maps a unit label to its picker index. Any label other than the three units, including null,
     * maps to 1.
     */
    public static int ymdIndex(String ymdString){
        int ymdIndex = 1;
        if("年".equals(ymdString)){
            ymdIndex = 0;
        }else if("月".equals(ymdString)){
            ymdIndex = 1;
        }else if("日".equals(ymdString)){
            ymdIndex = 2;
        }
        return ymdIndex;
    }

    /**
     * 显示缴费周期对话框
     */
    void showPaymentDlg() {
        View v = LayoutInflater.from(this).inflate(R.layout.dlg_cycle, null);
        NumberPicker nb_number = v.findViewById(R.id.nb_number);
        NumberPicker nb_ymd = v.findViewById(R.id.nb_ymd);

        // Offers 1 to 30 units, so paymentNum set through the dialog is at least 1.
        nb_number.setMaxValue(30);
        nb_number.setMinValue(1);
        nb_number.setValue(paymentNum);

        nb_ymd.setDisplayedValues(ymd);
        nb_ymd.setMinValue(0);
        nb_ymd.setMaxValue(ymd.length - 1);
        nb_ymd.setValue(ymdIndex(paymentPeriods));

        // Stops the pickers' text fields from taking focus, so values are picked by scrolling
        // without the soft keyboard.
        nb_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        nb_ymd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The negative button carries the confirm label and applies the selection. The positive
        // button carries the cancel label and does nothing.
        CustomDialog.Builder builder =
            new CustomDialog.Builder(this).setTitle(R.string.text_customer_relettime).setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    paymentNum = nb_number.getValue();
                    paymentPeriods = ymd[nb_ymd.getValue()];
                    tv_customer_paymentPeriods.setText(paymentNum + paymentPeriods);
                    calculateDate();
                }
            }).setView(v).setPositiveButton(R.string.dlg_bt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        builder.create().show();
    }


    /**
     * These hold the last checked ids of the operation group and the type group. calculateRent
     * combines them.
     */
    int changoperateCheckId;
    int changTypeCheckId;

    /**
     *
     * 计算租金金额：
     * 1.旧租金 + 输入的租金变动值，
     * 2.旧租金 - 输入的租金变动值，
     * 3.旧租金 + 旧租金*变动的百分比
     * 4.旧租金 - 旧租金*变动的百分比
     *
     * */
    void calculateRent(){
        // A positive change value applies one of four formulas. For example, old rent 2000 with
        // +5% gives 2100, and with -150 money gives 1850. Zero or below resets to the old rent. A
        // large decrease can go negative, which updateCustomer rejects.
        double newRent = 0.00;
        double changValue = AppUtils.str2Float2(et_customer_changvalue.getText().toString());
        if(changValue > 0){
            if(changoperateCheckId == R.id.rb_jia && changTypeCheckId == R.id.rb_customer_money){//加 钱
                newRent = oldRent + changValue;
            }else if(changoperateCheckId == R.id.rb_jia && changTypeCheckId == R.id.rb_customer_percent){//加 百分比
                newRent = oldRent + (oldRent * changValue / 100);
            }else if(changoperateCheckId == R.id.rb_jian && changTypeCheckId == R.id.rb_customer_money){//减 钱
                newRent = oldRent - changValue;
            }else if(changoperateCheckId == R.id.rb_jian && changTypeCheckId == R.id.rb_customer_percent){//减 百分比
                newRent = oldRent - (oldRent * changValue / 100);
            }

            et_customer_rent_new.setText(AppUtils.float2Str2(newRent));
        }else{
            et_customer_rent_new.setText(AppUtils.float2Str2(oldRent));
        }
    }

    /**
     * 计算住户续租后的到租日期
     */

    String newLeaseTime = "";
    /**
     * Closes the screen when there is no old lease end. A unit that matches none of the three
     * branches leaves newLeaseTime at its previous value, initially "".
     */
    void calculateDate(){
        if(paymentNum <= 0 || StringUtils.isEmpty(oldleaseTime)){
            finish();
            return;
        }

        if("年".equals(paymentPeriods)){
            // Extends the old lease end, not the previous result, so repeated dialog changes do
            // not stack.
            newLeaseTime = CalendarUtils.addYear(oldleaseTime, paymentNum);
        }else if("月".equals(paymentPeriods)){
            newLeaseTime = CalendarUtils.addMonth(oldleaseTime, paymentNum);
        }else if("日".equals(paymentPeriods)){
            newLeaseTime = CalendarUtils.addDay(oldleaseTime, paymentNum);
        }

        tv_customer_leaseTime_new.setText(newLeaseTime);
    }

    void updateCustomer(){
        // A repeated quick tap is ignored, so one tap sends one request.
        if (AppUtils.isFastDoubleClick())
            return;

        // The saved rent is what the field shows, whether calculated or typed by hand.
        double newRent = AppUtils.str2Float2(et_customer_rent_new.getEditeText().toString());
        if(newRent < 0){
            showMessgeDialog(0, R.string.text_reletrent_not_negative);
            return;
        }

        // The new lease end must be later than both the old lease end and the rental start date.
        // Otherwise saving stops with a reminder.
        if(CalendarUtils.compare(newLeaseTime, oldleaseTime) <= 0 ||
            CalendarUtils.compare(newLeaseTime, customer.getRentalStartDate()) <=0){
            showMessgeDialog("提醒", "新的到租日期必须大于旧的到租日期");
            return;
        }

        // The customer is updated before getUpdateBill because that method reads the new rent from
        // it.
        customer.setRent(newRent);
        customer.setLeaseTime(newLeaseTime);
        List<Bill> paramBillList = getUpdateBill(customer);
        if(bill != null){
            bill.setRent(newRent);
        }

        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server is called first. Only on SUCCESS is the returned BillId stored on the
                // bill and the local database updated. A database failure turns the result into
                // "DbException" so the handler reports it.
                AppApi.AppApiResponse response = CustomerApi.relet(customer, bill, paramBillList);
                if ("SUCCESS".equals(response.resultCode)) {
                    if(bill != null){
                        bill.setId(AppUtils.getStrByJson(response.content, "BillId"));
                    }

                    boolean success = CustomerDao.relet(customer, bill, paramBillList);
                    if (!success)
                        response.resultCode = "DbException";
                }

                // The response goes to handler so dialog and navigation changes happen on the UI
                // thread.
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                sendBroadcast(Constants.CustomerRelet);
                // The extra broadcast is sent only when a positive rent change was entered.
                if(isbInd && AppUtils.str2Float2(et_customer_changvalue.getText().toString()) > 0){
                    sendBroadcast(Constants.CustomerUpdate_showInfo);
                }

                // The caller receives RESULT_OK only on success.
                setResult(RESULT_OK);
                finish();
            }else{
                handleError(response);
            }
        };
    };


    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The group id tells which selection changed. Any other group is treated as the type
            // group.
            if(group.getId() == R.id.rg_customer_changoperate){
                changoperateCheckId = checkedId;
            }else{
                changTypeCheckId = checkedId;
            }

            calculateRent();
        }
    };

    /**
     * Returns null while unreconciled bills are not loaded yet. Otherwise it builds one update per
     * bill, skipping clean bills. Each update carries only id, rent and total.
     */
    List<Bill> getUpdateBill(Customer customer){
        if(notToAccountBillList == null){
            return null;
        }

        List<Bill> updateBillList = new ArrayList<>();
        for(Bill billItem : notToAccountBillList){
            if(billItem.getBillType() == Bill.cleanBill_type){
                //尾账排除
                continue;
            }

            Bill newBill = new Bill();
            newBill.setId(billItem.getId());
            newBill.setRent(customer.getRent());
            // Swaps the old rent in the total for the new one. For example, total 2500 with rent
            // 2000 and new rent 2100 gives 2600.
            newBill.setTotalMeoney(billItem.getTotalMeoney() - billItem.getRent() + customer.getRent());//更新 有关租客的 未对账账单
            updateBillList.add(newBill);
        }

        return updateBillList;
    }

}
