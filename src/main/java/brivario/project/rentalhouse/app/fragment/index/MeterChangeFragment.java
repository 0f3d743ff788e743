/*
 * Lists the bill fees of one room for a fee name so a new meter reading can be entered per
 * customer, shows each customer's charge as it is typed, and checks the readings before the caller
 * collects them. newInstance stores the roomId, which onCreate reads back, and the layout is
 * injected by xUtils. setFeeName starts a worker-thread query whose result is tagged with a
 * sequence number; the handler keeps only the newest and rebuilds the rows. The caller then calls
 * validate, which writes the entered readings into the BillFee objects, and getBillFees to get
 * them.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.example.supertextview.SuperTextView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

@ContentView(R.layout.fragment_meter_change)
public class MeterChangeFragment extends BaseFragment {

    private static final int MSG_LOAD_FEES = 4;

    /**
     * Set in onAttach and used to build the title and row views.
     */
    Context context;
    @ViewInject(R.id.ll_billFees)
    LinearLayoutCompat ll_billFees;
    private String roomId;

    public static MeterChangeFragment newInstance(String roomId) {
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        MeterChangeFragment fragment = new MeterChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            roomId = getArguments().getString("roomId");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
        loadBillFee();
    }

    /**
     * Counts load requests so a slower, older query cannot overwrite a newer result.
     */
    private int loadSeq;

    private void loadBillFee() {
        if (TextUtils.isEmpty(this.feeName)) {
            return;
        }
        // With two quick calls the seqs are 1 and 2; if reply 1 arrives after reply 2, its arg1 of
        // 1 no longer equals loadSeq and it is dropped. The name is copied so the thread queries
        // the value at call time.
        final int seq = ++loadSeq;
        final String name = feeName;
        new Thread(() -> {
            List<BillFee> list = BillFeeDao.getListByIdAndName(roomId, name);

            Message msg = handler.obtainMessage(MSG_LOAD_FEES, seq, 0, list);
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_FEES:
                    if (msg.arg1 != loadSeq) {
                        break;
                    }
                    billFees = (List<BillFee>) msg.obj;
                    changeCleanCustomer();
                    break;
            }
        }
    };

    private void initView() {

    }

    /**
     * Clears old rows first. An empty result leaves the container empty with no title, and the
     * title sits at child index 0, which getBillFeeItems relies on.
     */
    private void changeCleanCustomer() {
        ll_billFees.removeAllViews();
        if (billFees.size() > 0) {
            ll_billFees.addView(setTitle());
            getShareCount();
            for (BillFee billFee : billFees) {
                addBillFee(billFee);
            }
        }
    }

    /**
     * Sums the positive customer counts over all fees; the text watcher divides by this total when
     * splitting a shared meter's cost.
     */
    private void getShareCount() {
        shareCount = 0;
        for (BillFee billFee : billFees) {
            if (billFee.getTotalCustomer() > 0) {
                shareCount += billFee.getTotalCustomer();
            }
        }
    }

    private View setTitle() {
        TextView title = new TextView(context);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, Tools.dip2px(context, 20f)));
        title.setSingleLine(true);
        title.setGravity(Gravity.BOTTOM);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        title.setPadding(Tools.dip2px(context, 15f), 0, 0, 0);
        title.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        title.setText("结算旧表费用");
        return title;
    }

    private String feeName;
    private int shareCount;
    private List<BillFee> billFees;

    private void addBillFee(BillFee billFee) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meter_change, null);
        SuperTextView stv_customer = view.findViewById(R.id.stv_customer);
        DecimalLimit2EditText et_this_value = view.findViewById(R.id.et_this_value);
        TextView tv_last_value = view.findViewById(R.id.tv_last_value);
        TextView tv_money = view.findViewById(R.id.tv_money);
        stv_customer.setLeftString(billFee.getCustomerName());
        tv_last_value.setText("上期读数" + AppUtils.doble2Str2(billFee.getFeeTempLastValue()));

        // The stored amount is shown, and possibly raised to the floor price, before the saved
        // reading is put into the field and before the watcher is attached.
        calculateMoney(billFee, billFee.getFeeTempValue(), tv_money);
        et_this_value.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        et_this_value.addTextChangedListener1(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double thisValue = et_this_value.getDouble();
                double lastValue = billFee.getFeeTempLastValue();
                // Usage below zero charges nothing. For example, price 2, last 100 and this 150
                // give 100; with totalCustomer 2 and shareCount 4 that becomes 100 / 4 * 2 = 50.
                double useNum = thisValue - lastValue;
                double useMoney = 0;
                if (!(useNum < 0)) {
                    useMoney = billFee.getFeeTempPrice() * useNum;
                }
                // shared meters split the cost by the customer's share
                double totalCustomer = billFee.getTotalCustomer();
                if (totalCustomer != 0) {
                    useMoney = useMoney / shareCount * totalCustomer;
                }

                calculateMoney(billFee, useMoney, tv_money);

            }
        });
        // The tag links the row back to its BillFee so getBillFeeItems can write the reading into
        // it.
        view.setTag(billFee);
        ll_billFees.addView(view);
    }

    /**
     * Writes the charged amount back into feeTempValue. With the floor switch on, a floor of 10
     * and a computed 6, it stores 10 and shows the floor label instead of the plain amount.
     */
    private void calculateMoney(BillFee billFee, double useMoney, TextView tvMoney) {
        String result = AppUtils.doble2Str2(useMoney) + "元";
        boolean initPrice = billFee.isFloorPriceSwitch() && useMoney < billFee.getFloorPrice();
        if (initPrice) {
            useMoney = billFee.getFloorPrice();
            result = getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(billFee.getFloorPrice()) + "元";
        }
        billFee.setFeeTempValue(useMoney);
        tvMoney.setText(result);

    }

    boolean isValidate = true;

    /**
     * Copies each row's entered reading and today's date into its BillFee. It stops at the first
     * reading below the previous one, focusing that field with a message, so rows after it are not
     * updated.
     */
    private void getBillFeeItems() {
        isValidate = true;
        int childCount = ll_billFees.getChildCount();
        // index 0 is the title view
        for (int i = 1; i < childCount; i++) {
            View childAt = ll_billFees.getChildAt(i);
            DecimalLimit2EditText et_this_value = childAt.findViewById(R.id.et_this_value);
            BillFee billFee = (BillFee) childAt.getTag();
            billFee.setFeeTempThisValue(AppUtils.str2Float2(et_this_value.getEditeText().toString()));
            billFee.setReadingDate(CalendarUtils.getCurrentDate());
            double localValue = billFee.getFeeTempLastValue();
            double newValue = billFee.getFeeTempThisValue();
            if (localValue > newValue) {
                et_this_value.requestFocus();
                isValidate = false;
                Tools.Toast_S(billFee.getCustomerName() + "的本期表读数不能小于上期表读数");
                break;
            }

        }
    }

    /**
     * Has the side effect of storing the entered readings, so call it before getBillFees; a false
     * result means the loop stopped early.
     */
    public boolean validate() {
        getBillFeeItems();
        return isValidate;
    }

    /**
     * Returns the same BillFee objects the rows edited; it is null until the first load has
     * arrived.
     */
    public List<BillFee> getBillFees() {
        return this.billFees;
    }

}
