/*
 * Shows one stored bill snapshot, with its fees, receiving account and tenant contact actions, on
 * a single screen. onCreate reads the snapshot id from the intent, then calls initHead and
 * initView to bind views and initData to fill them. initData loads the snapshot and its fees on a
 * worker thread and posts all view updates back with runOnUiThread. Along the way addRowFee
 * inflates one row per fee into a container for its type, and createBank shows the account built
 * from the snapshot. The fields billSnap, billFeeList and bankAccounts are written on the worker
 * thread and later read on the UI thread and by the phone actions.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BillFeeSnap;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.ViewBankAccounts;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;

/**
 * 账单详情
 *
 */
public class BillSnapDetailActivity extends BaseFragmentActivity {
    /**
     * Loading overlay: initData makes it visible before the fetch, and the UI runnable hides it as
     * its last step.
     */
    View ll_loading;
    /**
     * Hidden for clearing bills and for the blend category.
     */
    LinearLayout ll_bill_category;
    /**
     * Rent and pledge block, hidden when the category is hydropower.
     */
    LinearLayout ll_rent_pledge;
    LinearLayout ll_bill_expire;
    LinearLayout ll_bill_receivable_date;
    /**
     * Hidden only for clearing bills.
     */
    LinearLayout ll_bill_pay_date_cycle;
    /**
     * 租金
     */
    LinearLayout ll_bill_rent;
    /**
     * Pledge-collected row, left visible only for first bills.
     */
    LinearLayout ll_bill_get_pledge;
    /**
     * Pledge-returned row, left visible only for clearing bills; it shows the same pledge amount
     * as the collected row.
     */
    LinearLayout ll_bill_back_pledge;
    LinearLayout ll_bill_back_title;
    /**
     * Fee section header, shown only when the snapshot has at least one fee.
     */
    LinearLayout ll_fee_title;
    /**
     * One container per fee type; addRowFee appends rows here, and initData empties all five first
     * so a repeated call does not stack duplicate rows.
     */
    LinearLayout ll_fixedcost;
    LinearLayout ll_readingcost;
    LinearLayout ll_handcost;
    LinearLayout ll_deratedcost;
    LinearLayout ll_changehouse;
    LinearLayout ll_ss;
    LinearLayout ll_bill_remark;
    /**
     * Hidden by createBank when bankAccounts is null or empty.
     */
    LinearLayout ll_bill_account_number;
    /**
     * 账单标题栏的虚线
     */
    TextView tv_line_child1;
    /**
     * 租房押金栏的虚线
     */
    TextView tv_line_child2;
    /**
     * Shown only when the snapshot's surplus is nonzero.
     */
    LinearLayout ll_bill_Surplus;
    /**
     * 结余金额/欠费金额 标题
     */
    TextView tv_bill_surplus_label;
    /**
     * 账单详情页  账单分类
     */
    TextView tv_bill_category;
    TextView tv_bill_Surplus;
    ImageView iv_toAccount_anima;
    /**
     * Kept as a field so the menu's click handler can dismiss the dialog it belongs to.
     */
    private CustomAlertDialog phoneDialog;
    /**
     * 账单ID
     */
    int billSnapId;
    /**
     * 账单过期时间
     */
    TextView tv_bill_expire_date;
    TextView tv_bill_title;
    /**
     * 租客联系电话
     */
    TextView tv_bill_phone;
    TextView tv_bill_start_date;
    TextView tv_bill_end_date;

    TextView tv_bill_rent;
    TextView tv_bill_get_pledge;
    TextView tv_bill_back_pledge;
    TextView tv_bill_total_ys;
    TextView tv_bill_total_ss;
    TextView tv_title_bill_payfee;
    TextView tv_bill_receivable_title;
    /**
     * 应收日期
     */
    TextView tv_bill_receivable_date;
    /**
     * 实收日期标题
     */
    TextView tv_bill_overe_title;
    /**
     * 实收日期
     */
    TextView tv_bill_overe_date;
    /**
     * 租客电话按钮
     */
    ImageButton ib_bill_phone;
    /**
     * 账单备注
     */
    TextView tv_bill_remark;
    /**
     * 账单已到账/未到账状态
     */
    TextView tv_bill_state;
    /**
     * Labels indexed directly by billSnap.getBillCategory(), so every category value must be a
     * valid index into this array.
     */
    String[] billCategorys;
    private Context mContext;
    /**
     * Stays null unless the snapshot carries a bank code; then it holds exactly one account.
     */
    private List<BankAccount> bankAccounts;
    /**
     * Set on the worker thread in initData, then read by the UI runnable, callTenant and the SMS
     * menu item.
     */
    BillSnap billSnap = null;
    List<BillFeeSnap> billFeeList = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bill_snap_detail);
        // A missing extra yields 0, and that id is passed to the DAO lookup as is.
        billSnapId = getIntent().getIntExtra("billSnapId", 0);
        billCategorys = getResources().getStringArray(R.array.bill_ategory);
        OperationLogApi.AddLog("在线收租 - 查看账单快照详情", null);
        // initHead and initView must bind the views before initData, whose UI runnable writes to
        // them.
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_billdetail);
        // The back area goes to the shared listener, whose ll_head_left case finishes the
        // activity.
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    /**
     * Caches every view that initData, createBank and the listener touch; must run before
     * initData.
     */
    public void initView() {
        ll_loading = findViewById(R.id.ll_loading);
        tv_bill_category = (TextView) findViewById(R.id.tv_bill_category);
        iv_toAccount_anima = (ImageView) findViewById(R.id.iv_toAccount_anima);
        tv_bill_expire_date = (TextView) findViewById(R.id.tv_bill_expire_date);
        tv_bill_title = (TextView) findViewById(R.id.tv_bill_title);
        tv_bill_phone = (TextView) findViewById(R.id.tv_bill_phone);
        tv_bill_start_date = (TextView) findViewById(R.id.tv_bill_start_date);
        tv_bill_end_date = (TextView) findViewById(R.id.tv_bill_end_date);
        tv_bill_rent = (TextView) findViewById(R.id.tv_bill_rent);
        tv_bill_get_pledge = (TextView) findViewById(R.id.tv_bill_get_pledge);
        tv_bill_back_pledge = (TextView) findViewById(R.id.tv_bill_back_pledge);
        tv_bill_total_ys = (TextView) findViewById(R.id.tv_bill_total_ys);
        tv_bill_total_ss = (TextView) findViewById(R.id.tv_bill_total_ss);
        tv_title_bill_payfee = (TextView) findViewById(R.id.tv_title_bill_payfee);
        ll_ss = (LinearLayout) findViewById(R.id.ll_ss);
        tv_bill_receivable_title = (TextView) findViewById(R.id.tv_bill_receivable_title);
        tv_bill_receivable_date = (TextView) findViewById(R.id.tv_bill_receivable_date);
        tv_bill_overe_title = (TextView) findViewById(R.id.tv_bill_overe_title);
        tv_bill_overe_date = (TextView) findViewById(R.id.tv_bill_overe_date);
        ib_bill_phone = (ImageButton) findViewById(R.id.ib_bill_phone);
        tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
        tv_bill_state = (TextView) findViewById(R.id.tv_bill_state);
        ll_rent_pledge = (LinearLayout) findViewById(R.id.ll_rent_pledge);
        ll_bill_category = (LinearLayout) findViewById(R.id.ll_bill_category);
        ll_bill_expire = (LinearLayout) findViewById(R.id.ll_bill_expire);
        ll_bill_receivable_date = (LinearLayout) findViewById(R.id.ll_bill_receivable_date);
        ll_bill_pay_date_cycle = (LinearLayout) findViewById(R.id.ll_bill_pay_date_cycle);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        ll_bill_get_pledge = (LinearLayout) findViewById(R.id.ll_bill_get_pledge);
        ll_bill_back_pledge = (LinearLayout) findViewById(R.id.ll_bill_back_pledge);
        ll_bill_back_title = (LinearLayout) findViewById(R.id.ll_bill_back_title);
        ll_fee_title = (LinearLayout) findViewById(R.id.ll_fee_title);
        ll_fixedcost = (LinearLayout) findViewById(R.id.ll_fixedcost);
        ll_readingcost = (LinearLayout) findViewById(R.id.ll_readingcost);
        ll_handcost = (LinearLayout) findViewById(R.id.ll_handcost);
        ll_deratedcost = (LinearLayout) findViewById(R.id.ll_deratedcost);
        ll_changehouse = (LinearLayout) findViewById(R.id.ll_changehouse);
        ll_bill_remark = (LinearLayout) findViewById(R.id.ll_bill_remark);
        ll_bill_account_number = (LinearLayout) findViewById(R.id.ll_bill_account_number);
        tv_line_child1 = (TextView) findViewById(R.id.tv_line_child1);
        tv_line_child2 = (TextView) findViewById(R.id.tv_line_child2);
        ll_bill_Surplus = (LinearLayout) findViewById(R.id.ll_bill_Surplus);
        tv_bill_surplus_label = (TextView) findViewById(R.id.tv_bill_surplus_label);
        tv_bill_Surplus = (TextView) findViewById(R.id.tv_bill_Surplus);
    }

    public void initData() {
        // The fee header stays hidden until the UI runnable knows the fee list is non-empty.
        ll_fee_title.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_fixedcost.removeAllViews();
        ll_readingcost.removeAllViews();
        ll_handcost.removeAllViews();
        ll_deratedcost.removeAllViews();
        ll_changehouse.removeAllViews();
        // The DAO queries run on this thread; every view change is posted back through
        // runOnUiThread further down.
        new Thread(new Runnable() {
            @Override
            public void run() {
                billSnap = OlineRentsDao.getBillSnapsById(billSnapId);
                // With no snapshot for the id, the activity closes and no UI runnable is posted.
                if(billSnap == null){
                    finish();
                    return;
                }
                // Fees are looked up by the id stored in the loaded snapshot, then attached to it.
                billFeeList = OlineRentsDao.getBillFeesByBillId(billSnap.getBillSnapId());
                billSnap.billFeeSnapList = billFeeList;
                // The receiving account is the online bank account the snapshot was sent with.
                if (!StringUtils.isEmpty(billSnap.getBankCode())) {
                    BankAccount bankAccount = new BankAccount();
                    bankAccount.setBankType(1);
                    bankAccount.setIsOnline(1);
                    bankAccount.setBankName(billSnap.getBankName());
                    bankAccount.setBankAccount(billSnap.getBankCode());
                    bankAccount.setPayee(billSnap.getBankHolder());
                    // A single-element list; when the bank code is empty the field keeps its prior
                    // value, which is null on first load, so createBank hides the account row.
                    bankAccounts = Collections.singletonList(bankAccount);
                }
                // Everything below changes views, so it must run on the main thread after the
                // fetch finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 租住期
                        if (billSnap.getBillType() == BillSnap.commomBill_type) {
                            /**
                             * 账单详情页  账单标题
                             */
                            tv_bill_title.setText(billSnap.getHouseName() + " - " + billSnap.getRoomName() + " - " + billSnap.getTenantName());
                            // Regular bill: the receivable row is labelled as rent day, and both
                            // pledge rows plus the pledge divider are hidden.
                            tv_bill_receivable_title.setText(R.string.text_bill_rentDay);
                            tv_bill_receivable_date.setText(billSnap.getRentDay());
                            ll_bill_get_pledge.setVisibility(View.GONE);
                            ll_bill_back_pledge.setVisibility(View.GONE);
                            tv_line_child2.setVisibility(View.GONE);
                        } else if (billSnap.getBillType() == BillSnap.firstBill_type) {
                            // 清租期
                            tv_bill_title.setText(billSnap.getHouseName() + " - " + billSnap.getRoomName() + " - " + billSnap.getTenantName());
                            // First bill: rent-day label as for regular bills; pledge collected
                            // stays visible, pledge returned is hidden.
                            tv_bill_receivable_title.setText(R.string.text_bill_rentDay);
                            tv_bill_receivable_date.setText(billSnap.getRentDay());
                            ll_bill_back_pledge.setVisibility(View.GONE);
                        } else {// 清算
                            // Clearing bill: the header and date labels switch to clearing
                            // wording; rent, pledge collected, pay cycle and category are hidden,
                            // so only pledge returned remains.
                            tv_head_middle.setText(R.string.title_activity_clear_bill);
                            ll_bill_category.setVisibility(View.GONE);
                            tv_bill_expire_date.setVisibility(View.GONE);
                            tv_bill_title.setText(billSnap.getHouseName() + " - " + billSnap.getRoomName() + " - " + billSnap.getTenantName());
                            tv_bill_receivable_title.setText(R.string.title_activity_clear_bill_date);
                            tv_bill_overe_title.setText(R.string.title_activity_real_clear_bill_date);
                            tv_bill_receivable_date.setText(billSnap.getRentDay());
                            ll_bill_rent.setVisibility(View.GONE);
                            ll_bill_get_pledge.setVisibility(View.GONE);
                            tv_line_child2.setVisibility(View.GONE);
                            ll_bill_pay_date_cycle.setVisibility(View.GONE);
                        }
                        // For example, category 2 shows billCategorys[2].
                        tv_bill_category.setText(billCategorys[billSnap.getBillCategory()]);
                        // Blend category hides the category row, and hydropower hides the whole
                        // rent/pledge block.
                        if (billSnap.getBillCategory() == BillSnap.billCategory_blend) {// 抄表类收租
                            ll_bill_category.setVisibility(View.GONE);
                        } else if (billSnap.getBillCategory() == BillSnap.billCategory_hydropower) {// 去掉收租押金
                            ll_rent_pledge.setVisibility(View.GONE);
                        }

                        tv_bill_start_date.setText(billSnap.getRentStart());
                        tv_bill_end_date.setText(billSnap.getRentEnd());
                        // All money values go through AppUtils.doble2StrByNewFlot for display.
                        tv_bill_rent.setText(AppUtils.doble2StrByNewFlot(billSnap.getRent()));
                        tv_bill_get_pledge.setText(AppUtils.doble2StrByNewFlot(billSnap.getPledge()));
                        // The returned-pledge row reuses getPledge(), the same value as the
                        // collected row.
                        tv_bill_back_pledge.setText(AppUtils.doble2StrByNewFlot(billSnap.getPledge()));

                        // addRowFee adds to these counters, so they are reset before the rows are
                        // rebuilt.
                        bill_total = 0;
                        reading_count = 0;
                        // A null or empty fee list leaves the header hidden and adds no rows.
                        if (billFeeList != null && billFeeList.size() > 0) {
                            ll_fee_title.setVisibility(View.VISIBLE);
                            for (BillFeeSnap billFeeSnap : billFeeList) {
                                addRowFee(billFeeSnap);
                            }
                        }

                        /**
                         * 显示账单应收金额和实收金额
                         */

                        tv_bill_total_ys.setText(AppUtils.doble2StrByNewFlot(billSnap.getTotalMeoney()));
                        // The received amount comes from the snapshot's settlement money, not from
                        // the fee rows.
                        tv_bill_total_ss.setText(AppUtils.doble2StrByNewFlot(billSnap.getSettlementMoney()));
                        tv_title_bill_payfee.setText("手续费  " + AppUtils.doble2StrByNewFlot(billSnap.getPayFee()));
						// The pay date fills the received-date row for every bill type.
						tv_bill_overe_date.setText(billSnap.getPayDate());

                        // Status 4 counts as received; any other status gets the not-received or
                        // not-cleared wording.
                        if (billSnap.getStatus() == 4) {// 已实收
                            if (billSnap.getBillType() == BillSnap.cleanBill_type) {// 清算
                                tv_bill_state.setText("已清算");
                            } else {
                                tv_bill_state.setText("已到账");
                            }
                            tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));

                        } else {
                            if (billSnap.getBillType() == BillSnap.cleanBill_type) {// 清算
                                tv_bill_state.setText("未清算");
                            } else {
                                tv_bill_state.setText("未到账");
                            }
                            // Sets the urge-rent wording on the phone text for unreceived bills.
                            tv_bill_phone.setText(getString(R.string.text_bill_phone_urge_rental));// 催租
                        }
						// An empty remark hides the remark row.
						if(StringUtils.isEmpty(billSnap.getRemark())){
							ll_bill_remark.setVisibility(View.GONE);
						}else{
							ll_bill_remark.setVisibility(View.VISIBLE);
							if (!StringUtils.isEmpty(billSnap.getRemark())) {
								tv_bill_remark.setText(billSnap.getRemark());
								// 计算 最少行数
								float w = tv_bill_remark.getWidth() / tv_bill_remark.getTextSize();
								// Characters per line are estimated as width over text size; for
								// example width 600 px and text size 30 px give 20, so a
								// 45-character remark gives 2.25 lines.
								float lines = billSnap.getRemark().length() / w;
								// Truncating and adding one rounds up: 2.25 becomes a minimum of 3
								// lines.
								tv_bill_remark.setMinLines((int) lines + 1);
							}
						}

                        // The phone text is hidden here whatever the status, so calling goes
                        // through the image button only.
                        tv_bill_phone.setVisibility(View.GONE);
                        // Without a tenant phone the button is hidden and both listeners are
                        // cleared; otherwise the button calls the tenant directly.
                        if (StringUtils.isEmpty(billSnap.getTenantPhone())) {
                            ib_bill_phone.setVisibility(View.GONE);
                            tv_bill_phone.setOnClickListener(null);
                            ib_bill_phone.setOnClickListener(null);
                        } else {
                            ib_bill_phone.setVisibility(View.VISIBLE);
                            ib_bill_phone.setOnClickListener(onClickListener);
                        }

                        /**
                         * 显示收款账号
                         *
                         */
                        createBank();
                        /**
                         * 结余/欠费金额
                         */
                        ll_bill_Surplus.setVisibility(View.GONE);
                        // Positive surplus shows the surplus label with a leading minus, and
                        // negative shows the arrears label with the absolute value; for example 50
                        // shows "-50" and -30 shows "30".
                        if (billSnap.getSurplus() != 0) {
                            ll_bill_Surplus.setVisibility(View.VISIBLE);
                            tv_bill_surplus_label.setText((billSnap.getSurplus() > 0 ? R.string.text_bill_surplus : R.string.text_bill_arrears));
                            tv_bill_Surplus.setText((billSnap.getSurplus() > 0 ? "-" : "") + AppUtils.doble2StrByNewFlot(Math.abs(billSnap.getSurplus())));
                        }
                        // Hidden last, once every field is filled.
                        ll_loading.setVisibility(View.GONE);
                    }
                });

            }
        }).start();
    }

    /**
     * 显示收款账号
     *
     */
    void createBank() {

        // Null and empty are treated alike: the account row is hidden and nothing is bound.
        if (bankAccounts == null || bankAccounts.size() == 0) {
            ll_bill_account_number.setVisibility(View.GONE);return;
        } else {
            ll_bill_account_number.setVisibility(View.VISIBLE);

            if (bankAccounts != null && bankAccounts.size() > 0) {
                // The account list is handed to the ViewBankAccounts widget, which is looked up
                // again on each call.
                ViewBankAccounts view_banks = (ViewBankAccounts) findViewById(R.id.view_banks);
                view_banks.setBanks(bankAccounts);
            }

        }

    }

    /**
     * 账单 费用条目
     */
    int bill_total = 0;
    /**
     * Both counters are reset by the UI runnable before each pass and grow with each fee added by
     * addRowFee.
     */
    int reading_count = 0;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    void addRowFee(BillFeeSnap fee) {
        // A null fee adds no row and leaves the counters unchanged.
        if (fee == null) {
            return;
        }
        View feeRow = LayoutInflater.from(this).inflate(R.layout.item_bill_detail_feetemp, null);
        TextView tv_item_name = (TextView) feeRow.findViewById(R.id.tv_item_name);
        TextView tv_item_price = (TextView) feeRow.findViewById(R.id.tv_item_price);
        TextView tv_item_dvalue = (TextView) feeRow.findViewById(R.id.tv_item_dvalue);
        TextView tv_item_money = (TextView) feeRow.findViewById(R.id.tv_item_money);
        TextView tv_item_floorPrice = (TextView) feeRow.findViewById(R.id.tv_item_floorPrice);
        // Config.getFeeTempUnit turns the fee's unit code into the suffix shown after the price.
        String feeTempUnit = Config.getFeeTempUnit(fee.getFeeTempUnit());
        tv_item_name.setText(fee.getFeeTempName());
        tv_item_price.setText(AppUtils.doble2StrByNewFlot(fee.getFeeTempPrice()) + feeTempUnit);
        // Usage is this reading minus last; for example last 120 and this 135 give 15.
        double dValue = (fee.getFeeTempThisValue() - fee.getFeeTempLastValue());

        // A reading fee with its floor switch on uses the floor when the floor is larger; for
        // example value 8 and floor 10 give money 10, while value 12 keeps 12.
        double money = fee.getFeeTempValue();
        if (fee.getFeeTempType() == BillFeeSnap.type_reading && fee.isFloorPriceSwitch() && fee.getFloorPrice() > fee.getFeeTempValue()) {// 判断抄表费用的保底费值
            money = fee.getFloorPrice();
        }

        // Renders usage, unit name and range, for example "15<unit>           (120-135)".
        tv_item_dvalue.setText(AppUtils.doble2StrByNewFlot(dValue) + fee.getFeeTempUnitName() + "           " + "(" + AppUtils.doble2StrByNewFlot(fee.getFeeTempLastValue()) + "-" + AppUtils.doble2StrByNewFlot(fee.getFeeTempThisValue()) + ")");

        // The amount shown is always the fee's own value, with a minus sign for derated fees; the
        // floor, when it applies, appears on its own line.
        tv_item_money.setText((fee.getFeeTempType() == BillFeeSnap.type_derated ? "-" : "") + AppUtils.doble2StrByNewFlot(fee.getFeeTempValue()));
        // The floor line shows for reading fees with the switch on and a positive floor; when the
        // floor also exceeds the value, the amount is greyed and shrunk and the floor emphasised.
        if (fee.getFeeTempType() == BillFeeSnap.type_reading && fee.isFloorPriceSwitch() && fee.getFloorPrice() > 0) {// 开启保底费，且费用大于0
            tv_item_floorPrice.setVisibility(View.VISIBLE);
            tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item) + AppUtils.doble2StrByNewFlot(fee.getFloorPrice()));
            if (fee.getFloorPrice() > fee.getFeeTempValue()) {
                tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
                tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_12));
                tv_item_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
                tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_14));
            }
        }

        // Price and usage only make sense for reading fees, so other types hide them.
        if (fee.getFeeTempType() != BillFeeSnap.type_reading) {
            tv_item_price.setVisibility(View.GONE);
            tv_item_dvalue.setVisibility(View.GONE);
        }
        // Text widths are measured with each view's own paint to see whether the name would crowd
        // the price and amount.
        TextPaint price_paint = tv_item_price.getPaint();
        int price_rect = (int) Layout.getDesiredWidth(tv_item_price.getText(), 0, tv_item_price.getText().length(), price_paint) + getResources().getDimensionPixelOffset(R.dimen.spacing_size_10);
        TextPaint name_paint = tv_item_name.getPaint();
        float name_rect = Layout.getDesiredWidth(tv_item_name.getText(), 0, tv_item_name.getText().length(), name_paint);
        TextPaint money_paint = tv_item_money.getPaint();
        int money_rect = (int) Layout.getDesiredWidth(tv_item_money.getText(), 0, tv_item_money.getText().length(), money_paint);
        int N = 15;
        int width = (Config.screenWidth - feeRow.getPaddingRight() * 2);
        // For example screen 1080, right padding 30, amount 120, price 190 plus 10 spacing and 15
        // margin give 1020 - 120 - 200 - 15 = 685, so a name wider than 685 px is fixed to 685.
        int LL_LEN = width - money_rect - price_rect - N;
        if (name_rect > LL_LEN) {
            tv_item_name.setWidth(LL_LEN);
        }

        // Fixed, reading, hand and change-house (type 9) fees add to the total and derated fees
        // subtract; reading fees add money, which may be the floor. A fee of any other type gets
        // no container, so its row is never shown.
        if (fee.getFeeTempType() == BillFeeSnap.type_fixed) {// 固定费用
            bill_total += fee.getFeeTempValue();
            ll_fixedcost.addView(feeRow);
        } else if (fee.getFeeTempType() == BillFeeSnap.type_reading) {// 抄表费用
            reading_count++;
            bill_total += money;
            ll_readingcost.addView(feeRow);
        } else if (fee.getFeeTempType() == BillFeeSnap.type_hand) {// 手工费用
            bill_total += fee.getFeeTempValue();
            ll_handcost.addView(feeRow);
        } else if (fee.getFeeTempType() == BillFeeSnap.type_derated) {// 扣减费用
            bill_total -= fee.getFeeTempValue();
            ll_deratedcost.addView(feeRow);
        } else if (fee.getFeeTempType() == 9) {// 换房费用
            bill_total += fee.getFeeTempValue();
            ll_changehouse.addView(feeRow);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The phone text opens a call-or-SMS menu, while the image button calls straight
                // away.
                case R.id.tv_bill_phone:
                    showCustomAlertDialog(R.array.bill_phone_sms);
                    break;
                case R.id.ib_bill_phone:
                    callTenant();
                    break;
                // The header's back area closes the activity.
                case R.id.ll_head_left:
                    finish();
                default:
                    break;
            }
        }
    };

    /**
     * Builds a menu from the given string array resource and shows it; each menu item's tag holds
     * its index.
     */
    private void showCustomAlertDialog(int resId) {
        phoneDialog = (new CustomAlertDialog.Builder(this)).addMenus(resId, new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                // The tag is parsed as an integer: 0 calls the tenant and 1 opens an SMS to the
                // tenant's phone with the urge-rent text prefilled.
                int index = Integer.valueOf(v.getTag().toString());//通过tag来知道是哪个菜单按钮
                switch (index) {
                    case 0:
                        callTenant();
                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + billSnap.getTenantPhone()));
                        intent.putExtra("sms_body", getString(R.string.text_bill_sms_rental));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // The dialog is dismissed after any item, including ones with no action.
                phoneDialog.dismiss();
            }
        }).create();
        phoneDialog.show();
    }

    /**
     * 拨打租客电话
     */
    private void callTenant() {
        // The number comes from the loaded snapshot, so this relies on initData having set
        // billSnap.
        DialogUtils.callPhoneByNumber(mContext, billSnap.getTenantPhone());
    }

}
