/*
 * Edits one metered fee of a bill and returns it to the caller. The BillFee and Customer arrive as
 * intent extras, and initData fills the price, reading, floor-price and date views from them.
 * Calculation then recomputes the fee amount, once at start and again whenever the price or either
 * reading is edited. On confirm, save runs validate, and getBillFee writes the view values back
 * into the same BillFee instance. That instance is returned with RESULT_OK. The share count loaded
 * from RoomDao is the divisor of the fee formula and is also copied onto the returned BillFee.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.supertextview.SuperTextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

public class BillFeeUpdateActivity extends BaseActivity {
    private SuperTextView tv_reading_date;
    private DecimalLimit2EditText et_feeTempPrice, et_feeTempThisValue, et_feeTempLastValue, et_floorPrice_money;
    private TextView tv_feeTempUnit, tv_dvalue, tv_feeTempValue, tv_bill_fee_update_hint,tv_look_calculation;
    private ToggleButton tb_floorPrice;
    private LinearLayout ll_fee_floorPrice_money;

    private Context mContext = this;
    private BillFee billFee;
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_temp_update);

        // Both extras must be read before initHead and initData, because those methods dereference
        // billFee and customer directly.
        billFee = (BillFee) (getIntent().getSerializableExtra("billFee"));
        customer = (Customer) (getIntent().getSerializableExtra("customer"));
        initHead();
        initView();
        initData();

    }

    public void initHead() {
        super.initHead();
        tv_head_middle.setText(billFee.getFeeTempName());

        btn_head_right.setText(R.string.dlg_bt_confirm);

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        tv_reading_date = (SuperTextView) findViewById(R.id.tv_reading_date);
        et_feeTempPrice = (DecimalLimit2EditText) findViewById(R.id.et_feeTempPrice);
        et_feeTempThisValue = (DecimalLimit2EditText) findViewById(R.id.et_feeTempThisValue);
        et_feeTempLastValue = (DecimalLimit2EditText) findViewById(R.id.et_feeTempLastValue);
        tv_feeTempUnit = (TextView) findViewById(R.id.tv_feeTempUnit);
        tv_dvalue = (TextView) findViewById(R.id.tv_dvalue);
        tv_feeTempValue = (TextView) findViewById(R.id.tv_feeTempValue);
        tv_bill_fee_update_hint = (TextView) findViewById(R.id.tv_bill_fee_update_hint);
        tv_look_calculation = (TextView) findViewById(R.id.tv_look_calculation);

        tv_reading_date.setOnClickListener(onClickListener);
        tv_look_calculation.setOnClickListener(onClickListener);

        ll_fee_floorPrice_money = (LinearLayout) findViewById(R.id.ll_fee_floorPrice_money);
        et_floorPrice_money = (DecimalLimit2EditText) findViewById(R.id.et_floorPrice_money);
        tb_floorPrice = (ToggleButton) findViewById(R.id.tb_floorPrice);

        tb_floorPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setFloorPriceView(b);
            }
        });
        // When the bill has no reading date yet, today's date from CalendarUtils is shown, so
        // getBillFee always writes back a date string.
        tv_reading_date.setRightString(TextUtils.isEmpty(billFee.getReadingDate()) ? CalendarUtils.getCurrentDate() : billFee.getReadingDate());

    }

    /**
     * Shows the floor-price amount row only while the toggle is on. The amount is still saved when
     * the row is hidden.
     */
    private void setFloorPriceView(boolean b) {
        if (b) {
            ll_fee_floorPrice_money.setVisibility(View.VISIBLE);
        } else {
            ll_fee_floorPrice_money.setVisibility(View.GONE);
        }
    }

    private void initData() {

        // A result of zero disables the fee formula in Calculation, which would otherwise divide
        // by it.
        RoomCustomerShareequally = RoomDao.getRoomCustomerShareequally(customer, billFee);
        et_feeTempPrice.setText(AppUtils.doble2Str2(billFee.getFeeTempPrice()));

        String unitStr = Config.getFeeTempUnit(billFee.getFeeTempUnit());
        unitLast = "用量";
        tv_feeTempUnit.setText(unitStr);
        et_feeTempLastValue.setText(AppUtils.doble2Str2(billFee.getFeeTempLastValue()));
        et_feeTempThisValue.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        double dvalue = billFee.getFeeTempThisValue() - billFee.getFeeTempLastValue();
        // The displayed difference is this reading minus last reading, with the label from
        // unitLast on a second line.
        tv_dvalue.setText(AppUtils.doble2Str2(dvalue) + "\n" + unitLast);
        tv_feeTempValue.setText(AppUtils.doble2Str2(billFee.getFeeTempValue()));

        tb_floorPrice.setChecked(billFee.isFloorPriceSwitch());
        et_floorPrice_money.setText(AppUtils.doble2Str2(billFee.getFloorPrice()));

        // Shows the hint at open when either the share count or the customer total is zero. In
        // that case the fee stays "0.00".
        if (RoomCustomerShareequally == 0 || customer.getTotalCustomer() == 0) {
            tv_feeTempValue.setText("0.00");
            tv_bill_fee_update_hint.setVisibility(View.VISIBLE);
        }

        Calculation();

        // The watchers are attached only after all fields are seeded, so the setText calls above
        // do not each trigger a recalculation. The single explicit Calculation call covers the
        // initial state.
        et_feeTempPrice.addTextChangedListener1(textWatcher);
        et_feeTempThisValue.addTextChangedListener1(textWatcher);
        et_feeTempLastValue.addTextChangedListener1(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Calculation();
        }
    };
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean isFocus) {
            if (!isFocus) {
                Calculation();
            }
        }
    };
    /**
     * Holds the divisor used by Calculation; it is set in initData and copied into the BillFee by
     * getBillFee.
     */
    int RoomCustomerShareequally = 0;
    String unitLast = "";

    /**
     * Computes the fee as difference / share count * customer total * price. For example, readings
     * 150 and 100 give 50; with share 5, total 2 and price 1.5 the result is 50/5*2*1.5 = 30,
     * shown as "30.00".
     */
    void Calculation() {
        double dvalue = et_feeTempThisValue.getDouble() - et_feeTempLastValue.getDouble();
        tv_dvalue.setText(AppUtils.doble2Str2(dvalue) + "\n" + unitLast);
        if (RoomCustomerShareequally == 0 || customer.getTotalCustomer() == 0) {
            tv_feeTempValue.setText("0.00");
            tv_bill_fee_update_hint.setVisibility(View.VISIBLE);
            return;
        }
        // A zero or negative difference shows "0.00" and leaves the hint's visibility as it was.
        if (dvalue <= 0) {
            tv_feeTempValue.setText("0.00");
        } else {
            double t = dvalue / RoomCustomerShareequally * customer.getTotalCustomer() * et_feeTempPrice.getDouble();
            tv_feeTempValue.setText(AppUtils.doble2Str2(t));
            tv_bill_fee_update_hint.setVisibility(View.GONE);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard first for every click, so pending input does not cover
            // dialogs or the next screen.
            Tools.hideInput(BillFeeUpdateActivity.this, ll_head_left);
            switch (v.getId()) {
                case R.id.btn_head_right:
                    save();
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.tv_reading_date:
                    DialogUtils.showDataDialog(mContext, tv_reading_date.getRightView(), "抄表日期", 0, null, null, null);
                    break;
                case R.id.tv_look_calculation:
                    // getBillFee writes the current view values into the activity's BillFee even
                    // when the user only previews, so a later save starts from the same object.
                    BillFee billFee = getBillFee();
                    // Here the readings are checked with a toast rather than validate, so an equal
                    // reading pair passes and yields a zero fee.
                    if (billFee.getFeeTempLastValue() > billFee.getFeeTempThisValue()) {
                        Tools.Toast_S(billFee.getFeeTempName() + "的本期表读数不能小于上期表读数");
                        et_feeTempThisValue.requestFocus();
                        return;
                    }
                    Intent intent = new Intent(BillFeeUpdateActivity.this, FeeCalculateDetailActivity.class);
                    // The detail screen receives the share count and customer total separately,
                    // alongside the edited BillFee, so it can show the same formula inputs.
                    intent.putExtra("RoomCustomerShareequally", RoomCustomerShareequally);
                    intent.putExtra("CustomerTotal", customer.getTotalCustomer());
                    intent.putExtra("billFee", billFee);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void save() {
        // Returns early on a quick repeat tap reported by AppUtils, so the result is not set and
        // finish is not called twice.
        if (AppUtils.isFastDoubleClick()) return;
        if (!validate()) return;

        BillFee billFee = getBillFee();
        Intent intent = new Intent();
        intent.putExtra("billFee", billFee);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Overwrites the fields of the BillFee received in onCreate rather than building a new one.
     * The fee amount is parsed from the text Calculation last displayed, not recomputed here.
     */
    BillFee getBillFee() {
        billFee.setFeeTempPrice(AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()));
        billFee.setFeeTempLastValue(AppUtils.str2Float2((et_feeTempLastValue.getEditeText().toString())));
        billFee.setFeeTempThisValue(AppUtils.str2Float2((et_feeTempThisValue.getEditeText().toString())));
        billFee.setFeeTempValue(AppUtils.str2Float2(tv_feeTempValue.getText().toString()));
        billFee.setFloorPrice(AppUtils.str2Float2(et_floorPrice_money.getText().toString()));
        billFee.setFloorPriceSwitch(tb_floorPrice.isChecked());
        billFee.setReadingDate(tv_reading_date.getRightString());

        //非billFee里面值
        billFee.RoomCustomerShareequally = RoomCustomerShareequally;
        return billFee;
    }

    private boolean validate() {
        // A price that parses to zero is rejected, since every computed fee would then be zero.
        if (AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()) == 0) {
            showMessgeDialog(0, R.string.error_fee_temp_price_not_0);
            et_feeTempPrice.requestFocus();
            return false;
        }
        // This reading may equal the last reading (fee "0.00") but may not be smaller; focus moves
        // to the field that needs correcting.
        if (AppUtils.str2Float2((et_feeTempThisValue.getEditeText().toString())) < AppUtils.str2Float2((et_feeTempLastValue.getEditeText().toString()))) {
            showMessgeDialog(0, R.string.error_fee_temp_this_not_less_last);
            et_feeTempThisValue.requestFocus();
            return false;
        }
        return true;
    }

}
