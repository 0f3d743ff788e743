/*
 * Shows one owner bill, picked by the "billId" intent extra, and drives the actions the user can
 * take on it: marking it paid, generating or opening a clearance bill, applying a rent increase,
 * deleting it and contacting the owner. onCreate binds the views and then calls initData, which
 * reads the bill, owner, houses, cost items, rent-increase rules and any clearance bill from
 * OwnerDao on a worker thread and draws everything on the UI thread. Each action follows the same
 * pattern: show a progress dialog, call OwnerApi and then the matching OwnerDao method on a worker
 * thread, and post the AppApiResponse to the handler. The message's what code names the action,
 * and the handler picks the follow-up from it. The fields bill, owner, curBill, billFormRentIp and
 * rentIPList are shared by the loader, the action threads, the popups and onActivityResult.
 * Broadcasts keep other screens in step, and this screen reloads or closes when it receives them.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.house.UpdPaidActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.OwnerBillUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.PayVoucher;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ToAccountView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillExpireView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillRentIpView;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;

/**
 * Screen for a single OwnerBill; besides view references it holds the loaded data that every
 * action reads and rewrites.
 */
public class OwnerBillDetailActivity extends BaseActivity {

    TextView tv_bill_tz, tv_bill_more;

    TextView tv_detail_title;

    /**
     * Rows that initData shows or hides according to the bill type (0, 1 or clearance).
     */
    LinearLayout ll_bill_get_pledge, ll_bill_back_pledge, ll_bill_back_title, ll_bill_pay_date_cycle, ll_billcostitems, ll_bill_rent, ll_bill_remark, ll_owner_bankAccount, ll_bill_expire;
    TextView tv_delete;

    TextView tv_bill_rent, tv_bill_get_pledge, tv_bill_back_pledge, tv_bill_back_line, tv_bill_title, tv_bill_remark;

    TextView tv_bill_total, tv_bill_date, tv_bill_state, tv_bill_expire_date;

    ImageButton ib_bill_phone;
    ScrollView sl_content;

    LinearLayoutCompat ll_bottom;

    /**
     * Payment-info panel, filled by showToAccountView only when the bill is paid.
     */
    ToAccountView view_toAccount;

    TextView tv_bill_toaccount, tv_bill_clear;

    /**
     * Paid or cleared stamp image, shown statically for paid bills and animated by toAccountAnima.
     */
    ImageView iv_toAccount_anima;
    /**
     * Serve both as bill types handed to OwnerBillUtils.createNewBill and as handler message
     * codes; initData compares getBillType() against cleanBill_type.
     */
    public static final int commomBill_type = 1;
    public static final int cleanBill_type = 2;


    TextView tv_bill_receivable_title, tv_bill_receivable_date;
    Owner owner = null;
    OwnerBill bill = null;
    House house = null;
    /**
     * Stays -1 when the caller passes no "billId" extra.
     */
    int billId = -1;
    /**
     * When 0, initData also loads the owner's House; for any other value house stays null and
     * createOwnerHouseDetail falls back to the house name carried on bill.owner.
     */
    int from = 0;
    List<OwnerBillDetail> costItemList = null;
    /**
     * Null means this owner has no clearance bill yet, so checkOut creates one instead of opening
     * it.
     */
    OwnerBill curBill = null; //当前是否已生成清算单
    List<OwnerHouse> ownerHouseList = null;
    /**
     * Signed sum of the cost rows, built by addRowCostItem and then subtracted from the bill total
     * in initData.
     */
    double bill_total = 0; //其他费用不含房租
    /**
     * Lets addRowCostItem hide the divider on the first cost row only; initData resets it before
     * each redraw.
     */
    boolean isFristCost = true;
    TextView tv_line1;
    TextView tv_line2;
    TextView tv_line3;
    TextView tv_owner_house;
    TextView tv_owner_name;
    TextView tv_owner_bankAccount;
    /**
     * Payment date returned by the clearance confirm screen and copied onto the bill before it is
     * settled.
     */
    private String currDate;
    private CustomAlertDialog phoneDialog;
    private Context mContext;

    /**
     * The layout must be set before initHead and initView look up views, and initData must run
     * after initView because its UI step writes to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        super.setContentView(R.layout.activity_quick_ownerbill_detail);
        //获取账单ID
        billId = super.getIntent().getIntExtra("billId", -1);
        from = super.getIntent().getIntExtra("from", 0);
        initHead();
        initView();
        initData();
        registeCustomerDetailReceiver();
        registeRefreshReceiver();

    }


    /**
     * The left header text comes from the caller when supplied, otherwise it defaults to the bill
     * title string.
     */
    @Override
    public void initHead() {
        super.initHead();
        String headLeftText = getIntent().getStringExtra("leftHeadText");
        if (StringUtils.isEmpty(headLeftText)) {
            headLeftText = this.getString(R.string.head_title_bill);
        }
        tv_head_left.setText(headLeftText);
        btn_head_right.setText(R.string.head_title_update);
        tv_head_middle.setText(R.string.head_title_billdetail);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * All four action buttons start hidden, and initData later reveals the ones that fit the bill
     * type and owner status.
     */
    public void initView() {


        sl_content = (ScrollView) findViewById(R.id.sl_content);
        iv_toAccount_anima = (ImageView) findViewById(R.id.iv_toAccount_anima);
        tv_bill_expire_date = (TextView) findViewById(R.id.tv_bill_expire_date);
        tv_bill_title = (TextView) findViewById(R.id.tv_bill_title);
        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        ib_bill_phone = (ImageButton) findViewById(R.id.ib_bill_phone);
        tv_bill_date = (TextView) findViewById(R.id.tv_bill_date);
        tv_bill_rent = (TextView) findViewById(R.id.tv_bill_rent);
        tv_bill_get_pledge = (TextView) findViewById(R.id.tv_bill_get_pledge);
        tv_bill_back_pledge = (TextView) findViewById(R.id.tv_bill_back_pledge);
        tv_bill_total = (TextView) findViewById(R.id.tv_bill_total);
        tv_bill_receivable_title = (TextView) findViewById(R.id.tv_bill_receivable_title);
        tv_bill_receivable_date = (TextView) findViewById(R.id.tv_bill_receivable_date);
        tv_line1 = (TextView) findViewById(R.id.tv_line1);
        tv_line2 = (TextView) findViewById(R.id.tv_line2);
        tv_line3 = (TextView) findViewById(R.id.tv_line3);
        tv_owner_bankAccount = (TextView) findViewById(R.id.tv_owner_bankAccount);
        tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
        tv_bill_state = (TextView) findViewById(R.id.tv_bill_state);
        ll_bill_expire = (LinearLayout) findViewById(R.id.ll_bill_expire);
        ll_bill_pay_date_cycle = (LinearLayout) findViewById(R.id.ll_bill_pay_date_cycle);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        ll_bill_get_pledge = (LinearLayout) findViewById(R.id.ll_bill_get_pledge);
        ll_bill_back_pledge = (LinearLayout) findViewById(R.id.ll_bill_back_pledge);
        ll_bill_back_title = (LinearLayout) findViewById(R.id.ll_bill_back_title);
        ll_billcostitems = (LinearLayout) findViewById(R.id.ll_billcostitems);
        ll_bill_remark = (LinearLayout) findViewById(R.id.ll_bill_remark);
        ll_owner_bankAccount = (LinearLayout) findViewById(R.id.ll_owner_bankAccount);
        ll_bottom = (LinearLayoutCompat) findViewById(R.id.ll_bottom);
        tv_owner_name = (TextView) findViewById(R.id.tv_owner_name);
        tv_owner_house = (TextView) findViewById(R.id.tv_owner_house);
        tv_bill_toaccount = (TextView) findViewById(R.id.tv_bill_toaccount);
        tv_bill_clear = (TextView) findViewById(R.id.tv_bill_clear);
        tv_bill_tz = (TextView) findViewById(R.id.tv_bill_tz);
        tv_bill_more = (TextView) findViewById(R.id.tv_bill_more);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        view_toAccount = (ToAccountView) findViewById(R.id.view_toAccount);

        tv_bill_toaccount.setOnClickListener(onClickListener);
        tv_bill_clear.setOnClickListener(onClickListener);
        tv_bill_tz.setOnClickListener(onClickListener);
        tv_bill_more.setOnClickListener(onClickListener);
        ib_bill_phone.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
        tv_bill_toaccount.setVisibility(View.GONE);
        tv_bill_clear.setVisibility(View.GONE);
        tv_bill_tz.setVisibility(View.GONE);
        tv_delete.setVisibility(View.GONE);

    }


    /**
     * A single listener shared by the header and the bottom buttons, dispatched by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    //返回
                    OwnerBillDetailActivity.this.finish();
                    break;
                case R.id.btn_head_right:
                    //编辑
                    if (bill.getPayStatus() == 0) {
                        Intent intent = new Intent(OwnerBillDetailActivity.this, OwnerBillAddActivity.class);
                        intent.putExtra("billId", bill.getOwnerBillId());
                        OwnerBillDetailActivity.this.startActivity(intent);
                    } else {
                        actionUpdPaid();
                    }
                    break;
                case R.id.tv_bill_more:
                    createMoreOpView();
                    break;
                case R.id.tv_bill_toaccount:
                    //到账
                    actionToAccount();
                    break;
                case R.id.tv_bill_clear:
                    //清算
                    Intent intent = new Intent(OwnerBillDetailActivity.this, OwnerCheckOutSureActivity.class);
                    intent.putExtra("phoneNum",owner.getMobleNumber());
                    startActivityForResult(intent, cleanBillToPay);
                    break;
                case R.id.tv_bill_tz:
                    checkOut();
                    break;
                case R.id.tv_delete:
                    deleteDialog();
                    break;
                case R.id.ib_bill_phone:
                    showCustomAlertDialog(R.array.cus_history_phone_sms);
                    break;
            }
        }
    };

    /**
     * Rows are cleared here and again on the UI thread, because this method runs again after a
     * payment and on the OwnerBillUpdate broadcast.
     */
    public void initData() {
        ll_billcostitems.removeAllViews();
        new Thread(new Runnable() {
            @Override
            public void run() {
                bill = OwnerDao.getOwnerBillById(billId);
                // If the bill or its owner no longer exists in the local store, the screen closes
                // instead of drawing.
                if (bill == null) {
                    OwnerBillDetailActivity.this.finish();
                    return;
                }
                owner = OwnerDao.getOwnerById(bill.getOwnerId());
                if (owner == null) {
                    OwnerBillDetailActivity.this.finish();
                    return;
                }
               if (from==0) {
                   house = HouseDao.getById(owner.getHouseID());
               }
                ownerHouseList = OwnerDao.getOwnerHouseById(bill.getOwnerId());
                costItemList = OwnerDao.getOwnerBillCostItems(billId);
                //涨租
                rentIPList = OwnerDao.getRentIPList(bill.getOwnerId());
                bill.ownerBillDetails = costItemList;
                //查询清算单
                curBill = OwnerDao.getClearBill(owner.getOwnerId());
                // The remote voucher is fetched on every load but applied only when the call
                // succeeds and the bill is already paid (payStatus 1), filling the remark and
                // pictures shown by showToAccountView.
                AppApi.AppApiResponse appApiResponse = BillApi.getPayVoucher(billId + "");
                if (appApiResponse.resultCode.equals("SUCCESS") && bill.getPayStatus() == 1) {
                    PayVoucher payVoucher = PayVoucher.objectFromData(appApiResponse.content.toString());
                    bill.setPayRemark(payVoucher.getPayRemark());
                    bill.setPayVoucher(payVoucher.getVoucherPics());
                }
                OwnerBillDetailActivity.this.runOnUiThread(() -> {
                    // Cleared again just before drawing, so two overlapping loads don't both add
                    // their rows.
                    ll_billcostitems.removeAllViews();

                    // The edit button is hidden only for an unpaid bill whose owner has status 1,
                    // which is the same status that hides the bottom bar further down.
                    btn_head_right.setVisibility(owner.getStatus() == 1 && bill.getPayStatus() == 0 ? View.GONE : View.VISIBLE);
                    // Type 0 is a rent-only bill: the pledge rows and their dividers are hidden,
                    // and the pay and check-out buttons are offered.
                    if (bill.getBillType() == 0) {
                        tv_bill_title.setText(owner.getOwnerName() + "-" + "账单");
                        tv_bill_receivable_title.setText(R.string.text_owner_bill_date);
                        tv_bill_receivable_date.setText(bill.getBillDate());
                        //对账单详情设置
                        ll_bill_rent.setVisibility(View.VISIBLE);
                        ll_bill_get_pledge.setVisibility(View.GONE);
                        tv_line1.setVisibility(View.GONE);
                        ll_bill_back_pledge.setVisibility(View.GONE);
                        tv_line2.setVisibility(View.GONE);
                        tv_bill_toaccount.setVisibility(View.VISIBLE);
                        tv_bill_tz.setVisibility(View.VISIBLE);
                        tv_bill_clear.setVisibility(View.GONE);

                    } else if (bill.getBillType() == 1) {
                        tv_bill_title.setText(owner.getOwnerName() + "-" + "账单");
                        //对账单详情设置
                        tv_bill_receivable_title.setText(R.string.text_owner_bill_date);
                        tv_bill_receivable_date.setText(bill.getBillDate());
                        ll_bill_rent.setVisibility(View.VISIBLE);
                        ll_bill_back_pledge.setVisibility(View.GONE);
                        tv_line2.setVisibility(View.GONE);
                        tv_bill_toaccount.setVisibility(View.VISIBLE);
                        tv_bill_tz.setVisibility(View.VISIBLE);
                        tv_bill_clear.setVisibility(View.GONE);

                    } else {
                        tv_head_middle.setText(R.string.title_activity_clear_bill);
                        tv_bill_title.setText(owner.getOwnerName() + "-" + "清算账单");
                        //设置退租详情,用收款日期表示交租结束日期各数据隐藏

                        tv_detail_title.setText(R.string.text_onwer_bill_backmoney);
                        ll_bill_expire.setVisibility(View.VISIBLE);
                        tv_bill_expire_date.setText(owner.getEndRental());
                        tv_bill_receivable_title.setText(R.string.title_activity_clear_bill_date1);
                        tv_bill_receivable_date.setText(bill.getBillDate());
                        ll_bill_rent.setVisibility(View.GONE);
                        ll_bill_get_pledge.setVisibility(View.GONE);
                        tv_line1.setVisibility(View.GONE);
                        ll_bill_pay_date_cycle.setVisibility(View.GONE);
                        tv_line2.setVisibility(View.GONE);
                        tv_bill_toaccount.setVisibility(View.GONE);
                        tv_bill_tz.setVisibility(View.GONE);
                        tv_bill_clear.setVisibility(View.VISIBLE);
                    }

                    //显示房租
                    tv_bill_date.setText(bill.getRentStart() + " ~ " + bill.getRentENd());
                    // Rent and pledge received are shown as deductions ("-") and pledge returned
                    // as an addition ("+"), matching the signs used in the total.
                    tv_bill_rent.setText("-" + AppUtils.doble2Str2(bill.getRent()));
                    tv_bill_get_pledge.setText("-" + AppUtils.doble2Str2(bill.getPledge()));
                    tv_bill_back_pledge.setText("+" + AppUtils.doble2Str2(bill.getPledge()));

                    // Both accumulators are reset before the rows are re-added, otherwise a reload
                    // would add the cost items to the total a second time.
                    bill_total = 0;
                    isFristCost = true;
                    //显示消费项
                    if (costItemList != null && costItemList.size() > 0) {
                        for (OwnerBillDetail costItem : costItemList) {
                            addRowCostItem(costItem);
                        }
                        tv_line3.setVisibility(View.VISIBLE);
                    } else {
                        tv_line3.setVisibility(View.GONE);
                    }
                    //总计
                    if (bill.getBillType() == cleanBill_type) {
                        bill.totalMeoney = bill.getPledge() - bill_total;
                    } else if (bill.getBillType() == 1) {
                        bill.totalMeoney = -bill.getPledge() - bill.getRent() - bill_total;
                    } else {
                        bill.totalMeoney = -bill.getRent() - bill_total;
                    }

                    tv_bill_total.setText(AppUtils.doble2StrByFlot(bill.totalMeoney));

                    //设置底部
                    if (bill.getPayStatus() == 1) {
                        if (bill.getBillType() == cleanBill_type) {
                            tv_bill_state.setText("已清算");
                            //隐藏支付周期
                            ll_bill_pay_date_cycle.setVisibility(View.GONE);
                        } else {
                            tv_bill_state.setText("已交租");
                        }
                        tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));
                        tv_bill_clear.setEnabled(false);
                        tv_bill_toaccount.setEnabled(false);
                        iv_toAccount_anima.setVisibility(View.VISIBLE);
                        if (bill.getBillType() == cleanBill_type) {
                            iv_toAccount_anima.setImageResource(R.drawable.bill_toclean);
                        }
                    } else {
                        if (bill.getBillType() == cleanBill_type) {
                            tv_bill_state.setText("未清算");
                        } else {
                            tv_bill_state.setText("未交租");
                        }

                        tv_bill_clear.setEnabled(true);
                        tv_bill_toaccount.setEnabled(true);
                    }
                    showToAccountView();

                    tv_owner_name.setText(owner.getOwnerName());


                    if (!StringUtils.isEmpty(bill.getRemark())) {

                        tv_bill_remark.setText(bill.getRemark());
                        TextPaint textPaint = tv_bill_remark.getPaint();
                        // Estimates the line count as the text's single-line width divided by the
                        // view's width, plus one. For example, text 1500px wide in a 600px view
                        // gives 2.5, so the minimum is set to 3 lines.
                        float desireWidth = Layout.getDesiredWidth(tv_bill_remark.getText(), 0,
                                tv_bill_remark.getText().length(),
                                textPaint);
                        float lines = desireWidth / tv_bill_remark.getWidth();
                        tv_bill_remark.setMinLines((int) lines + 1);
                    } else {
                        tv_bill_remark.setText("");
                        tv_bill_remark.setHint("暂无备注");
                    }

                    if (!StringUtils.isEmpty(owner.getBankAccount())) {

                        ll_owner_bankAccount.setVisibility(View.VISIBLE);
                        tv_owner_bankAccount.setText(owner.getBankAccount());
                        TextPaint textPaint = tv_owner_bankAccount.getPaint();
                        float desireWidth = Layout.getDesiredWidth(tv_owner_bankAccount.getText(), 0,
                                tv_owner_bankAccount.getText().length(),
                                textPaint);
                        float lines = desireWidth / tv_owner_bankAccount.getWidth();
                        tv_owner_bankAccount.setMinLines((int) lines + 1);
                    } else {
                        ll_owner_bankAccount.setVisibility(View.GONE);
                    }
                    // Drawn after bill, owner, house and ownerHouseList are all loaded, since the
                    // house label reads each of them.
                    createOwnerHouseDetail();
                    //和业主一致
                    ll_bottom.setVisibility(owner.getStatus() == 1 ? View.GONE : View.VISIBLE);
                    tv_delete.setVisibility(owner.getStatus() == 1 ? View.VISIBLE : View.GONE);
                });
            }
        }).start();
    }

    /**
     * For status 0 the label is the house name followed by its rooms (roomType 0), a placeholder
     * when no rooms are listed, or a whole-building marker. Any other status uses the owner's own
     * house and room names. Example: house "A" with rooms 101 and 102 gives "A: 101、 102、 ".
     */
    void createOwnerHouseDetail() {
        String houseName;
        String houseText;
        if (owner.getStatus() == 0) {
            if (null == house) {
                houseName = bill.owner.getHouseName();
            } else {
                houseName = house.getHouseName();
            }
            houseText = houseName + "";
            if (owner.getRoomType() == 0) {
                houseText += ": ";
                if (ownerHouseList != null && ownerHouseList.size() > 0) {
                    for (OwnerHouse ownerHouse : ownerHouseList) {
                        houseText += (ownerHouse.getRoomName() + "、 ");
                    }
                } else {
                    houseText += "暂无房号  ";
                }

            } else {
                houseText += "整栋  ";
            }
        } else {
            houseName = owner.getHouseName();
            houseText = houseName + ": " + owner.getRoomNames() + "、 ";
        }


        SpannableString spannableString = new SpannableString(StringUtils.toStr(houseText));
        // Only the leading house-name characters, from 0 to houseName.length(), get the darker
        // colour, so houseText must always start with houseName.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.GrayDark2)), 0, houseName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_owner_house.setText(spannableString);
    }

    /**
     * The payment panel appears only for paid bills; the last argument tells the panel whether it
     * is describing a clearance.
     */
    private void showToAccountView() {
        view_toAccount.setVisibility(bill.getPayStatus() == 1 ? View.VISIBLE : View.GONE);
        if (bill.getPayStatus() == 1) {
            view_toAccount.setAccountInfo(bill.getPayDate(), bill.getReceiptPathName(), bill.getPayRemark(), bill.getPayVoucher(), bill.getBillType() == cleanBill_type);
        }
    }

    /**
     * The inflated row has its own tv_line1, which shadows the field of the same name. A feeType
     * below 2 is shown with "-" and added to bill_total; 2 or above is shown with "+" and
     * subtracted. Example: a feeType 0 row of 50 and a feeType 2 row of 20 leave bill_total at 30.
     */
    void addRowCostItem(OwnerBillDetail costItem) {
        if (costItem == null) {
            return;
        }
        View rowView = LayoutInflater.from(this).inflate(R.layout.item_bill_cost, null);
        TextView tv_key = rowView.findViewById(R.id.tv_cost_key);
        TextView tv_value = rowView.findViewById(R.id.tv_cost_value);
        TextView tv_line1 = rowView.findViewById(R.id.tv_line1);
        tv_key.setText(costItem.getDetailName());
        //判断是第一条数
        String detailValueString = AppUtils.float2Str2(costItem.getDetailValue());
        if (isFristCost) {
            isFristCost = false;
            tv_line1.setVisibility(View.GONE);
        } else {
            tv_line1.setVisibility(View.VISIBLE);
        }
        bill_total += costItem.getFeeType() >= 2 ? -costItem.getDetailValue() : costItem.getDetailValue();
        tv_value.setText((costItem.getFeeType() < 2 ? "-" : "+") + detailValueString);

        //添加
        ll_billcostitems.addView(rowView);
    }


    /**
     * The bill is passed serialized; BillToAccountActivity returns the edited copy under
     * normalBillToPay, and onActivityResult then calls toPay.
     */
    private void actionToAccount() {
        //执行到账操作
        Intent intent = new Intent(this, BillToAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ownerBill", bill);
        intent.putExtras(bundle);
        startActivityForResult(intent, normalBillToPay);
    }

    /**
     * Opens the screen for editing the payment details of an already paid bill.
     */
    private void actionUpdPaid() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ownerBill", bill);
        super.startActivity(UpdPaidActivity.class, bundle);
    }

    /**
     * The next period would start the day after this bill's rent end. If that day is not before
     * the owner's rental end (a non-negative compare), the payment is sent as billExpire: no next
     * bill is built and the expiry popup follows. Otherwise the payment is sent as normalBillToPay
     * with a generated next bill.
     */
    private void toPay() {
        String newStartDate = CalendarUtils.addDay(bill.getRentENd(), 1);
        int isLt = CalendarUtils.compare(newStartDate, owner.getEndRental());
        if (isLt >= 0) {
            toAccountNewBill(billExpire);
        } else {
            toAccountNewBill(normalBillToPay);
        }
    }


    /******************* 操作 ***************************************/
    void checkOut() {
        // Drops a rapid second tap so that two clearance bills cannot be requested at once.
        if (AppUtils.isFastDoubleClick()) return;

        if (curBill == null) {
            DialogUtils.showDataDialog(mContext, null, "清算日期", 0, null, null, date -> createNewBill(false, cleanBill_type, date.toString()));
        } else {
            openCleanBill();
        }
    }


    /**
     * Each menu entry's tag holds its index: 0 dials the owner, 1 opens an SMS to the number, 2
     * copies it. The dialog is dismissed after any choice.
     */
    private void showCustomAlertDialog(int arrayResId) {
        phoneDialog = new CustomAlertDialog.Builder(OwnerBillDetailActivity.this)
                .addMenus(arrayResId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer what = Integer.valueOf(v.getTag().toString());
                        switch (what) {
                            case 0:
                                DialogUtils.callPhoneByNumber(mContext, owner.getMobleNumber());
                                break;
                            case 1:
                                //短信
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + owner.getMobleNumber()));
                                startActivity(intent);
                                break;
                            case 2:
                                Tools.copyStr(owner.getMobleNumber());
                                break;
                            default:
                                break;
                        }
                        phoneDialog.dismiss();

                    }
                }).create();
        phoneDialog.show();
    }

    SimpleMoreOpView simpleMoreOpView;

    /**
     * The popup instance is created once and reused; of its items, only the delete item is handled
     * here.
     */
    private void createMoreOpView() {
        if (simpleMoreOpView == null) {
            simpleMoreOpView = new SimpleMoreOpView(mContext);
        }
        simpleMoreOpView.showPopupWindow(ll_bottom);
        simpleMoreOpView.addViewClickListener(ViewId -> {
            switch (ViewId) {
                case R.id.tv_delete:
                    deleteDialog();
                    simpleMoreOpView.dismiss();
            }
        });
    }

    private void deleteDialog() {
        // The dialog is told whether the bill is paid. Its callback flag decides whether the
        // linked account-book entries are deleted too, and that flag goes straight to delete.
        DialogUtils.showDelOwnerBillDialog(this, bill.getPayStatus() == 1, isDelAbook -> delete((Boolean) isDelAbook));
    }

    /**
     * Runs on the handler after a successful payment. It updates the state label, scrolls to the
     * top, plays the stamp animation and optionally vibrates for one second, then reloads through
     * initData so the screen shows the stored paid state.
     */
    void toAccountAnima() {
        //显示到账状态以及动画
        view_toAccount.setVisibility(View.VISIBLE);
        if (bill.getBillType() == cleanBill_type) {
            iv_toAccount_anima.setImageResource(R.drawable.bill_toclean);
            tv_bill_state.setText("已清算");
        } else {
            tv_bill_state.setText("已交租");
        }
        tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));
        sl_content.fullScroll(ScrollView.FOCUS_UP);
        iv_toAccount_anima.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(OwnerBillDetailActivity.this, R.anim.toaccount_scale);
        iv_toAccount_anima.startAnimation(animation);
        if (Config.getBillIsVibrate()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        }
        initData();

    }

    /**
     * Looks up an increase rule that applies to billFormRentIp. If one is found the increase popup
     * opens; otherwise a toast may confirm that the next bill was generated (this is silent after
     * a payment and shown after a manual next bill).
     */
    public void checkRentIp(boolean isShowToast) {
        //检查到账
        rentIP = OwnerBillUtils.getRentIp(billFormRentIp, rentIPList);
        if (rentIP != null) {
            createRentIpView();
        } else {
            if (isShowToast) {
                Tools.Toast_S("已生成下期账单");
            }
        }
    }

    /**
     * These values are both handler message codes and, for normalBillToPay and cleanBillToPay,
     * activity request codes; they are kept apart from 1, 2 and 3, the other codes the handler
     * handles.
     */
    final static int delBill = 101;
    final static int normalBillToPay = 102;
    final static int cleanBillToPay = 104;
    final static int billExpire = 103;
    final static int rentIp = 105;

    /**
     * Every worker posts its AppApiResponse in msg.obj, so the progress dialog is closed first.
     * Any non-SUCCESS code goes to handleError, including the "DbException" that workers set when
     * the server succeeded but the local save failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse resultApi = (AppApi.AppApiResponse) msg.obj;

            //处理结果
            if ("SUCCESS".equals(resultApi.resultCode)) {
                switch (msg.what) {
                    case delBill:
                        sendBroadcast(Constants.OwnerBillDelete);
                        //如果是删除清算单，返回上一页关闭相关资料
                        if (bill.getBillType() == cleanBill_type) {
                            OwnerBillDetailActivity.this.setResult(RESULT_OK);
                        }
                        OwnerBillDetailActivity.this.finish();
                        break;
                    // The contract has reached its end, so after the stamp animation the user is
                    // asked whether to relet, clear or just continue.
                    case billExpire:
                        //改变状态，生成到账界面
                        tv_bill_toaccount.setEnabled(false);
                        tv_bill_clear.setEnabled(false);
                        sendBroadcast(Constants.OwnerBillPay);
                        createBillExpireView();
                        toAccountAnima();
                        break;
                    // After a normal payment the new next bill is checked for a pending rent
                    // increase, without the fallback toast.
                    case normalBillToPay:
                        //播放动画
                        tv_bill_toaccount.setEnabled(false);
                        tv_bill_clear.setEnabled(false);
                        sendBroadcast(Constants.OwnerBillPay);
                        toAccountAnima();
                        checkRentIp(false);
                        break;
                    case cleanBillToPay:
                        //播放动画
                        tv_bill_toaccount.setEnabled(false);
                        tv_bill_clear.setEnabled(false);
                        toAccountAnima();
                        Tools.Toast_S(OwnerBillDetailActivity.this, "退租成功");
                        //跳回业主管理
                        handler.postDelayed(() -> {
                            sendBroadcast(Constants.OwnerDelete);
                        }, 2000);
                        break;
                    // Posted by createNewBill for a manually generated next bill; the bill is
                    // saved and then checked for a rent increase, with the toast shown if none
                    // applies.
                    case commomBill_type:
                        //如果是普通账单保存成功，生成下期账单
                        sendBroadcast(Constants.OwnerBillAdd);
                        checkRentIp(true);
                        break;
                    // The new clearance bill is opened in a fresh instance of this screen, and
                    // this one closes.
                    case cleanBill_type:
                        //生成清算清单成功返回原界面,重新刷新页面
                        sendBroadcast(Constants.OwnerBillAdd);
                        Tools.Toast_S("已生成清算账单");
                        openCleanBill();
                        OwnerBillDetailActivity.this.finish();
                        break;
                    case 3:
                        sendBroadcast(Constants.OwnerBillDelete);
                        OwnerBillDetailActivity.this.finish();
                        break;
                    // arg1 carries the popup button id, and only a confirmed increase broadcasts
                    // OwnerBillAdd before this screen closes.
                    case rentIp:
                        //如果是续租，更新账单
                        if (msg.arg1 == R.id.tv_rentip_confirm) {
                            sendBroadcast(Constants.OwnerBillAdd);
                        }
                        Tools.Toast_S("已生成下期账单");
                        OwnerBillDetailActivity.this.finish();
                        break;
                }
            } else {
                handleError(resultApi);
            }
        }
    };

    BillDetailReceiver billDetailReceiver = null;

    /**
     * OwnerBillUpdate reloads the bill in place; the other registered actions, OwnerDelete and
     * OwnerRelet, close the screen.
     */
    private class BillDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                //普通账单更新
                case Constants.OwnerBillUpdate:
                    initData();
                    break;
                default:
                    OwnerBillDetailActivity.this.finish();
                    break;
            }
        }
    }

    /**
     * Uses the BaseActivity overload that registers one receiver for the listed actions; onDestroy
     * unregisters it.
     */
    private void registeCustomerDetailReceiver() {
        this.billDetailReceiver = new BillDetailReceiver();
        super.registerReceiver(this.billDetailReceiver
                , Constants.OwnerBillUpdate
                , Constants.OwnerDelete
                , Constants.OwnerRelet
        );
    }

    /****************删除***********************/

    void delete(final boolean isDelAbook) {
        // The server is asked first, and the local copy is removed only if it succeeds. A failed
        // local delete is turned into "DbException", and the result is always posted as delBill.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse resultApi = OwnerApi.deleteOwnerBill(bill, isDelAbook);
                if ("SUCCESS".equals(resultApi.resultCode)) {
                    if (!OwnerDao.deleteOwnerBill(bill, isDelAbook)) {
                        resultApi.resultCode = "DbException";
                    }
                }
                Message message = handler.obtainMessage(delBill);
                message.obj = resultApi;
                handler.sendMessage(message);
            }
        }).start();
    }


    /******************* 到账 ***************************************/

    OwnerBill newBill = null;

    /**
     * The next bill is built on the UI thread before the worker starts. The worker gathers the
     * OWNERBILL sync version, the owner's houses and the generated account-book entries, then
     * settles remotely. On success the bill is marked paid and timestamped, and server ids are
     * copied onto the new bill, the account books and the new bill's details before the local
     * save. A failed local save sets payStatus back to 0.
     */
    private void toAccountNewBill(final int type) {
        showProcessDialog(null);
        //生成下期账单
        if (type == normalBillToPay) {
            newBill = OwnerBillUtils.getNewBill(owner, bill, 1, "");
            //每2月，4月，6月，9月，11月遇到闰月
            if (owner.getPaymentPeriods() == 0) {
                changeFebDate(newBill, bill);
            }
        }
        new Thread(() -> {
            //上传到账数据
            String maxVersion = SynchroDataDao.getVersionByModelId(SynchroDataUtil.OWNERBILL);
            // This freshly loaded local list feeds only the account-book generation;
            // OwnerDao.toAccount below receives the field loaded in initData.
            ArrayList<OwnerHouse> ownerHouseList = OwnerDao.getOwnerHouseById(owner.getOwnerId());
            List<AccountBook> accountBooks = OwnerBillUtils.getAccountBooks(owner,
                    bill, house, ownerHouseList);

            AppApi.AppApiResponse resultApi = OwnerApi.toAccount(bill, newBill, accountBooks, maxVersion);
            if ("SUCCESS".equals(resultApi.resultCode)) {
                //解析返回数据

                OwnerApi.ToAccountResult result = OwnerApi.parseToAccount(resultApi.content.toString());
                bill.setPayStatus(1);
                bill.setPayOpTime(CalendarUtils.getCurrentTime());
                if (newBill != null) {
                    newBill.setOwnerBillId(result.billId);
                    // The next bill becomes the target for the rent-increase check that the
                    // handler runs next.
                    billFormRentIp = newBill;
                }
                List<String> abookIds = result.idList;
                if (abookIds != null && abookIds.size() > 0) {
                    // Ids are matched to account books by position: the i-th returned id goes to
                    // the i-th entry, so the server must answer in the order the entries were
                    // sent.
                    for (int i = 0; i < abookIds.size(); i++) {
                        String id = abookIds.get(i);
                        accountBooks.get(i).setId(id);
                    }
                }
                if (newBill != null && newBill.ownerBillDetails != null && newBill.ownerBillDetails.size() > 0) {
                    for (OwnerBillDetail dd : newBill.ownerBillDetails) {
                        dd.setOwnerBillId(newBill.getOwnerBillId());
                    }
                }
                //保存到数据库,并同步证对应的截止到更新
                if (!OwnerDao.toAccount(bill, newBill, accountBooks, this.ownerHouseList, owner, house)) {
                    bill.setPayStatus(0);
                    resultApi.resultCode = "DbException";
                } else {
                    Config.setLastReceiptPathName(bill.getReceiptPathName(), "expend");
                }

            }
            // The message code is the caller's type, so the handler runs the normal, expiry or
            // clearance follow-up.
            Message message = handler.obtainMessage(type);
            message.obj = resultApi;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Acts only when the current bill's start day exceeds the length of the month its rent ends
     * in. It then ends the new bill one day before the start day in the new bill's end month,
     * capped at that month's length minus one. Example: start day 31, new end month of 30 days
     * gives day 29; start day 30, new end month of 31 days also gives day 29. Dates are split on
     * "-" as year, month, day.
     */
    private void changeFebDate(OwnerBill newBill, OwnerBill bill) {
        String startString = bill.getRentStart();
        String endString = bill.getRentENd();
        String[] startDate = startString.split("-");
        String[] endDate = endString.split("-");
        //判断起始条件
        int endYear = Integer.parseInt(endDate[0]);
        int endMonth = Integer.parseInt(endDate[1]);
        int startDay = Integer.parseInt(startDate[2]);
        int endDay = CalendarUtils.getDaysByYM(endYear, endMonth);
        if (startDay > endDay) {
            startString = newBill.getRentENd();
            startDate = startString.split("-");
            int startYear = Integer.parseInt(startDate[0]);
            int startMonth = Integer.parseInt(startDate[1]);
            endDay = CalendarUtils.getDaysByYM(startYear, startMonth);
            endString = startYear + "-" + startMonth + "-";
            if (startDay >= endDay) {
                endString += (endDay - 1);
            } else {
                endString += (startDay - 1);
            }

            // Re-formats the assembled string, since the unpadded month and day it was built from
            // would not match yyyy-MM-dd.
            endString = CalendarUtils.format(endString, "yyyy-MM-dd");
            newBill.setRentENd(endString);
        }
    }

    /****************新增（清算单）***********************/

    void createNewBill(final Boolean isNormal, final int type, final String currDate) {
        showProcessDialog(null);
        new Thread(() -> {
            OwnerBill bill = OwnerBillUtils.createNewBill(type, isNormal, OwnerBillDetailActivity.this.bill, owner, currDate);
            AppApi.AppApiResponse resultApi = OwnerApi.addOwnerBill(bill);
            if ("SUCCESS".equals(resultApi.resultCode)) {
                int billId = AppUtils.getIdByJson(resultApi.content, "OwnerBillId");
                bill.setOwnerBillId(billId);
                if (bill.ownerBillDetails != null && bill.ownerBillDetails.size() > 0) {
                    for (OwnerBillDetail dd : bill.ownerBillDetails) {
                        dd.setOwnerBillId(bill.getOwnerBillId());
                    }
                }
                if (!OwnerDao.addOwnerBill(bill)) {
                    resultApi.resultCode = "DbException";
                } else {
                    //保存数据到数据库，用于后续通知获取信息
                    if (type == cleanBill_type) {
                        curBill = bill;
                    } else {
                        billFormRentIp = bill;
                    }
                }
            }

            Message message = handler.obtainMessage(type);
            message.obj = resultApi;
            message.arg1 = type;
            handler.sendMessage(message);
        }).start();
    }


    /**
     * Opens another instance of this screen for curBill under request code 0, whose result is
     * handled in the default branch of onActivityResult.
     */
    public void openCleanBill() {
        Intent intent = new Intent(OwnerBillDetailActivity.this, OwnerBillDetailActivity.class);
        intent.putExtra("billId", curBill.getOwnerBillId());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results are acted on; a cancelled pay or clearance screen leaves the bill
        // untouched.
        if (resultCode == RESULT_OK) {
            //页面返回数据
            switch (requestCode) {
                case normalBillToPay:
                    //保存生成的新账单
                    bill = (OwnerBill) data.getSerializableExtra("ownerBill");
                    toPay();
                    break;
                case cleanBillToPay:
                    currDate = data.getStringExtra("currDate");
                    String reciptPathName = data.getStringExtra("receiptPathName");
                    String payRemark = data.getStringExtra("payRemark");
                    List pictures = (List) data.getSerializableExtra("pictures");

                    // The bill must already be loaded before the clearance payment details can be
                    // copied onto it.
                    if (bill == null) {
                        Tools.Toast_S(this, "退租失败");
                        break;
                    }
                    bill.setPayDate(currDate);
                    bill.setReceiptPathName(reciptPathName);
                    bill.setPayRemark(payRemark);
                    bill.setPayVoucher(pictures);
                    toAccountNewBill(cleanBillToPay);
                    break;
                default:
                    // Request code 0 comes from openCleanBill; the child returns RESULT_OK only
                    // after deleting its clearance bill, so curBill is dropped and checkOut will
                    // create a new one.
                    if (curBill.getBillType() == cleanBill_type) {
                        curBill = null;

                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billDetailReceiver != null) {
            super.unregisterReceiver(billDetailReceiver);
        }
    }

    /******************涨租***********************************************/
    public OwnerRentIP rentIP = null;
    /**
     * Target of raiseRent. It is set by toAccountNewBill to the generated next bill and by
     * createNewBill to a manually created next bill.
     */
    public OwnerBill billFormRentIp = null;//保存到账返回的新生成账单
    public List<OwnerRentIP> rentIPList = null;

    public BillRentIpView billRentIpView;
    /**
     * Suggested new rent shown in the increase popup, kept so rentIP can tell whether the user
     * changed it.
     */
    private double raiseRent;
    BillExpireView billExpireView;
    /**
     * Shared by the increase popup and the expiry popup. The four increase buttons go to rentIP
     * and close the popup. Relet opens the relet screen and leaves the popup open. Not reletting
     * creates a clearance bill starting the day after rent end, unless one exists. "Not sure"
     * creates a plain next bill.
     */
    BasePopViewCustom.ViewClickListener viewClickListener = viewId -> {
        switch (viewId) {
            case R.id.tv_rentip_close:  //关闭
            case R.id.tv_rentip_confirm: //确认
            case R.id.tv_rentip_next:
            case R.id.tv_rentip_not:
                rentIP(viewId);
                billRentIpView.dismiss();
                break;
            case R.id.tv_bill_relet:
                Intent intent = new Intent(this, OwnerReletActivity.class);
                intent.putExtra("ownerId", owner.getOwnerId());
                startActivity(intent);
                break;
            case R.id.tv_bill_unrelet:

                if (curBill == null) {
                    createNewBill(true, cleanBill_type, CalendarUtils.addDay(bill.getRentENd(),1));
                } else {
                    Tools.Toast_S("已生成清算账单");
                }
                billExpireView.dismiss();
                break;
            case R.id.tv_bill_not_sure:
                createNewBill(true, commomBill_type, "");
                billExpireView.dismiss();
                break;
        }
    };

    private void createRentIpView() {
        raiseRent = owner.getRentMoney();
        // Example with rent 2000: a fixed rule (isScale 0) of 100 gives 2100, and a percentage
        // rule of 5 gives 2000 + 5/100 × 2000 = 2100.
        raiseRent = raiseRent + ((rentIP.getIsScale() == 0) ? rentIP.getiPMoney() : (rentIP.getiPMoney() / 100.0) * owner.getRentMoney());
        if (billRentIpView == null) {
            billRentIpView = new BillRentIpView(mContext);
        }
        billRentIpView.setData(raiseRent);
        // The popup cannot be dismissed by tapping outside or pressing back, so one of its buttons
        // must be chosen.
        billRentIpView.setOutSideDismiss(false)
                .setBackPressEnable(false)
                .showPopupWindow();
        billRentIpView.addViewClickListener(viewClickListener);
    }

    /**
     * A new expiry popup is built on each call, with the same locked dismissal as the increase
     * popup.
     */
    private void createBillExpireView() {
        billExpireView = new BillExpireView(mContext);
        billExpireView.setTitle(R.string.text_popview_bill_expire_owner);
        billExpireView.setOutSideDismiss(false)
                .setBackPressEnable(false)
                .showPopupWindow();
        billExpireView.addViewClickListener(viewClickListener);
    }


    //到账后涨租
    void rentIP(int viewId) {
        double raiseRent;


        if (viewId == R.id.tv_rentip_next) {
            return;
        }
        //修改房租或普通房租
        if (viewId == R.id.tv_rentip_confirm) {
            raiseRent = billRentIpView.getBillRentIp();
            // If the entered rent differs exactly from the suggestion, the rule is rewritten as a
            // fixed amount: entering 2150 over a rent of 2000 stores isScale 0 and an increase of
            // 150.
            if (raiseRent != this.raiseRent) {
                //修改后房租
                double ipMoney = raiseRent - owner.getRentMoney();
                rentIP.setIsScale(0);
                rentIP.setiPMoney(ipMoney);
            }
            rentIP.setRent(raiseRent);
        }
        showProcessDialog("请稍后");
        new Thread(() -> {
            //计算房租
            AppApi.AppApiResponse resultApi = OwnerApi.raiseRent(owner, billFormRentIp, rentIP, viewId);
            // The local update runs only after the server accepts, and a local failure is reported
            // as "DbException".
            if ("SUCCESS".equals(resultApi.resultCode)) {
                if (!OwnerDao.raiseRent(owner, billFormRentIp, rentIP, viewId)) {
                    resultApi.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(rentIp);
            message.obj = resultApi;
            message.arg1 = viewId;
            handler.sendMessage(message);


        }).start();
    }

}
