/*
 * Renews an owner's lease from the current rent and end date. The owner, their first bill and
 * their unpaid bills are loaded on a worker thread, and the old values are then shown on the UI
 * thread. The user changes the rent by an amount or a percentage, up or down, and picks a period
 * that extends the end date. Saving calls the server first and then the local database, and the
 * result is passed back to a Handler on the main thread. oldRent, oldleaseTime, owner and
 * ownerBill are filled by initData, so the rent and date calculations only give real values after
 * that load has finished.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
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

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.OwnerBillUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 房东续租
 */
public class OwnerReletActivity extends BaseActivity implements
        View.OnClickListener {
    /*旧数据*/
    TextView tv_owner_rent_old, tv_owner_leaseTime_old;
    /*新数据*/
    TextView tv_owner_leaseTime_new;
    /**
     * Rent change value, either an amount or a percentage; each edit recalculates the new rent.
     */
    EditText et_owner_changvalue;
    /**
     * New rent; it is preset to the old rent, and updateOwner reads its text back for saving.
     */
    DecimalLimit2EditText et_owner_rent_new;
    /**
     * One group picks increase (rb_jia) or decrease (rb_jian); the other picks amount
     * (rb_owner_money) or percent (rb_owner_percent).
     */
    RadioGroup rg_owner_changoperate, rg_owner_changType;
    /*租期*/
    TextView tv_owner_paymentPeriods;
    LinearLayout ll_customer_paymentPeriods;

    /*房东*/
    private Owner owner;
    /**
     * Read from the "ownerId" intent extra, which defaults to 0 when the extra is absent.
     */
    private int ownerId;
    /*房东账单*/
    private OwnerBill ownerBill = null;
    private List<OwnerBillDetail> list;
    /**
     * Passed to OwnerDao.reletOwner together with the owner when saving.
     */
    private List<OwnerBill> ownerUnCollectBills = null;
    private Context mContext = this;
    /**
     * Period unit labels; calculateDate treats index 0 as months and index 1 as years.
     */
    String[] ymd = null;
    /*原房租*/
    double oldRent = 0;
    /*原到期时间*/
    String oldleaseTime;
    /*周期*/
    private int paymentNum = 1; // 付款周期

    /*付款类型*/
    int paymentPeriodsId; // 付款周期

    /**
     * Label of the selected unit, which is replaced from ymd in initData and in the period dialog.
     */
    private String paymentPeriods = "年"; // 付款周期

    /*选中状态change*/
    int changTypeCheckId, changoperateCheckId;

    /**
     * initView must run before initData, because initData's UI runnable writes into the views that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_relet);
        ownerId = getIntent().getIntExtra("ownerId", 0);
        ymd = getResources().getStringArray(R.array.ym);
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_customer_xz);
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    void initView() {
        tv_owner_rent_old = (TextView) findViewById(R.id.tv_owner_rent_old);
        tv_owner_leaseTime_old = (TextView) findViewById(R.id.tv_owner_leaseTime_old);
        tv_owner_leaseTime_new = (TextView) findViewById(R.id.tv_owner_leaseTime_new);
        et_owner_changvalue = (EditText) findViewById(R.id.et_owner_changvalue);
        et_owner_rent_new = (DecimalLimit2EditText) findViewById(R.id.et_owner_rent_new);
        rg_owner_changoperate = (RadioGroup) findViewById(R.id.rg_owner_changoperate);
        rg_owner_changType = (RadioGroup) findViewById(R.id.rg_owner_changType);

        tv_owner_paymentPeriods = (TextView) findViewById(R.id.tv_owner_paymentPeriods);
        ll_customer_paymentPeriods = (LinearLayout) findViewById(R.id.ll_customer_paymentPeriods);
        ll_customer_paymentPeriods.setOnClickListener(this);

        rg_owner_changoperate.setOnCheckedChangeListener(onCheckedChangeListener);
        rg_owner_changType.setOnCheckedChangeListener(onCheckedChangeListener);

        // The listener is attached before check(), so these calls can already run calculateRent
        // while oldRent is still 0.
        rg_owner_changoperate.check(R.id.rb_jia);
        rg_owner_changType.check(R.id.rb_owner_money);

        // Set explicitly because check() fires no callback when the button is already checked.
        changoperateCheckId = R.id.rb_jia;
        changTypeCheckId = R.id.rb_owner_money;

        et_owner_changvalue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes after every edit, including deletions that leave the field empty.
                calculateRent();
            }
        });
    }


    void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the rent and end date captured here are the base for
                // every later calculation.
                owner = OwnerDao.getOwnerById(ownerId);
                oldRent = owner.getRentMoney();
                oldleaseTime = owner.getEndRental();
                OwnerBill firstBill = OwnerDao.getFirstBillByOwnerId(ownerId);
                // A renewal bill is built only when a first bill exists and has pay status 1;
                // otherwise ownerBill stays null and the save sends no bill.
                if (null != firstBill && firstBill.getPayStatus() == 1) {
                    firstBill.ownerBillDetails = OwnerDao.getOwnerBillCostItems(firstBill.getOwnerBillId());
                    ownerBill = OwnerBillUtils.getNewBill(owner, firstBill, 1, "");
                }
                ownerUnCollectBills = OwnerDao.getNotToPayBillByOwnerId(ownerId);

                // View updates must go back onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_owner_rent_old.setText(AppUtils.float2Str2(owner.getRentMoney()));
                        et_owner_rent_new.setText(AppUtils.float2Str2(owner.getRentMoney()));
                        tv_owner_leaseTime_old.setText(owner.getEndRental());
                        paymentPeriodsId = owner.getPaymentPeriods();
                        // The owner's stored period is used directly as an index into ymd, so it
                        // must be 0 to ymd.length - 1.
                        paymentPeriods = ymd[paymentPeriodsId];
                        // With the default paymentNum of 1, this shows "1" followed by the unit
                        // label.
                        tv_owner_paymentPeriods.setText(paymentNum + paymentPeriods);
                        // Runs here because oldleaseTime is only known once the load has finished.
                        calculateDate();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_head_left) {
            // The back button returns RESULT_OK even when nothing was saved.
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.ll_customer_paymentPeriods) {
            showPaymentDlg();
        } else if (id == R.id.btn_head_right) {
            updateOwner();
        }
    }

    /*月为0，其余为1*/
    public static int ymdIndex(String ymd) {
        // "年" maps to 1 and "月" maps to 0; any other string keeps the default of 1.
        int index = 1;
        if ("年".equals(ymd)) {
            index = 1;
        } else {
            if ("月".equals(ymd)) {
                index = 0;
            }
        }
        return index;
    }

    /**
     * Opens a picker for the renewal period: a count from 1 to 30 plus a unit from ymd.
     */
    void showPaymentDlg() {
        LayoutInflater inflater = LayoutInflater.from(OwnerReletActivity.this);
        View view = inflater.inflate(R.layout.dlg_cycle, null);
        final NumberPicker nb_number = (NumberPicker) view
                .findViewById(R.id.nb_number);
        final NumberPicker nb_ymd = (NumberPicker) view
                .findViewById(R.id.nb_ymd);
        nb_number.setMaxValue(30);
        nb_number.setMinValue(1);
        nb_number.setValue(paymentNum);

        // The unit picker shows the ymd labels, but its value is the index into ymd, matching
        // paymentPeriodsId.
        nb_ymd.setDisplayedValues(ymd);
        nb_ymd.setMinValue(0);
        nb_ymd.setMaxValue(ymd.length - 1);
        nb_ymd.setValue(paymentPeriodsId);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change only by scrolling.
        nb_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        nb_ymd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // The confirm-labelled action is attached as the negative button and cancel as the
        // positive one; cancel does nothing.
        builder.setTitle(R.string.text_customer_relettime)
                .setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the picked count and unit, refreshes the label, and recomputes
                        // the end date.
                        paymentNum = nb_number.getValue();
                        paymentPeriodsId = nb_ymd.getValue();
                        paymentPeriods = ymd[paymentPeriodsId];
                        tv_owner_paymentPeriods.setText(paymentNum + paymentPeriods);
                        calculateDate();
                    }
                })
                .setView(view).setPositiveButton(R.string.dlg_bt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /*根据当前选择计算租金*/
    void calculateRent() {
        // Example with oldRent 2000 and a value of 10: percent increase adds 200 for 2200, and
        // percent decrease gives 1800. A value of 0 or less shows oldRent. Amount decrease can go
        // below zero, which updateOwner rejects.
        double changvalue = AppUtils.str2Float2(et_owner_changvalue.getText().toString());
        double rent = 0;
        if (changvalue > 0) {
            if (changoperateCheckId == R.id.rb_jia && changTypeCheckId == R.id.rb_owner_money) {//增加金额
                rent = oldRent + changvalue;
            } else if (changoperateCheckId == R.id.rb_jia && changTypeCheckId == R.id.rb_owner_percent) { //增加百分比
                changvalue = oldRent * changvalue / 100;
                rent = oldRent + changvalue;
            } else if (changoperateCheckId == R.id.rb_jian && changTypeCheckId == R.id.rb_owner_money) {//减少金额
                rent = oldRent - changvalue;
            } else if (changoperateCheckId == R.id.rb_jian && changTypeCheckId == R.id.rb_owner_percent) { //减少百分比
                changvalue = oldRent * changvalue / 100;
                rent = oldRent - changvalue;
            }
            et_owner_rent_new.setText(AppUtils.float2Str2(rent));
        } else {
            et_owner_rent_new.setText(AppUtils.float2Str2(oldRent));
        }
    }

    /*计算到期日期*/
    void calculateDate() {
        // Leaves the new end date untouched when there is no old end date. An index other than 0
        // or 1 writes an empty string.
        if (paymentNum > 0 && !StringUtils.isEmpty(oldleaseTime)) {
            String endtRental = "";
            if (paymentPeriodsId == 1) {
                // Example: paymentNum 2 with index 1 adds two years to the old end date.
                endtRental = CalendarUtils.addYear(oldleaseTime, paymentNum);
            } else if (paymentPeriodsId == 0) {
                endtRental = CalendarUtils.addMonth(oldleaseTime, paymentNum);
            }
            tv_owner_leaseTime_new.setText(endtRental);
        }
    }

    /*更新房东*/
    void updateOwner() {
        // Ignores rapid repeated taps so the save is not sent twice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        // owner is null until initData's worker thread has finished loading.
        if (null == owner) {
            return;
        }
        double minRent = 0;
        // Only negative rents are refused; zero is allowed.
        if (AppUtils.str2Float2(et_owner_rent_new.getEditeText().toString()) < minRent) {
            showMessgeDialog(0, R.string.text_reletrent_not_negative);
            return;
        }
        // The end date is taken from the view text, so it stays empty if calculateDate never
        // filled it.
        String endRental = tv_owner_leaseTime_new.getText().toString();
        owner.setRentMoney(AppUtils.str2Float2(et_owner_rent_new.getEditeText().toString()));
        owner.setEndRental(endRental);
        if (null != ownerBill) {
            // Keeps the renewal bill's rent in step with the new owner rent.
            ownerBill.setRent(AppUtils.str2Float2(et_owner_rent_new.getEditeText().toString()));
        }
        // The progress dialog is closed in the Handler whatever the outcome.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server is called first; the local database is written only when the server
                // reports SUCCESS.
                AppApi.AppApiResponse response = OwnerApi.reletOwner(owner, ownerBill);
                if ("SUCCESS".equals(response.resultCode)) {
                    if (null != ownerBill) {
                        // The bill id assigned by the server is copied onto the bill before it is
                        // saved locally.
                        ownerBill.setOwnerBillId(AppUtils.getIdByJson(response.content, "OwnerBillId"));
                    }
                    if (!OwnerDao.reletOwner(owner, ownerBill, ownerUnCollectBills)) {
                        // A local write failure turns the result into an error, so the Handler
                        // reports it instead of finishing.
                        response.resultCode = "DbException";
                    }
                }
                // The response goes through the Handler so the UI work runs on the main thread.
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Shared by both radio groups, which it tells apart by group id. It records the checked button
     * and then recalculates the rent.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new
            RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (group.getId() == R.id.rg_owner_changoperate) {
                        changoperateCheckId = checkedId;
                    } else {
                        changTypeCheckId = checkedId;
                    }
                    calculateRent();
                }
            };

    /**
     * Created during field setup on the main thread, so its messages are handled there. On success
     * it broadcasts Constants.OwnerRelet, shows a toast and closes the screen. Otherwise it hands
     * the response to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response;
            response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                sendBroadcast(Constants.OwnerRelet);
                Tools.Toast_S(mContext, getString(R.string.text_title_owner_xz_ok));
                finish();
            } else {
                handleError(response);
            }
        }
    };
}
