package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.hjq.permissions.XXPermissions;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.PayVoucher;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.widgets.ToAccountView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 账单详情界面
 *
 */
public class BillDetailHistoryActivity extends BaseActivity {


    //region 控件变量
    CustomerHistory customerHistory = null;

    /**
     * Null until the worker thread in initData loads it by billId. The print and send buttons wait
     * for billSendPopup, which is only created after this is filled.
     */
    Bill bill = null;
    private List<BankAccount> bankAccounts;

    /**
     * Key for the DAO lookups in initData and for the server call in sentBill.
     */
    String billId = null;
    /**
     * House, room and customer are built in onCreate and carry only the names (and lease time)
     * copied from customerHistory. They feed PrintUtils and the image screen.
     */
    House house = null;
    Room room = null;
    Customer customer = null;
    List<BillFee> billFeeList = null;
    /**
     * Online payment snapshot for the bill. When its isPay equals BillSnap.pay_yes, the state
     * reads as paid and the settlement amount and fee are shown.
     */
    BillSnap billSnap = null;

    /**
     * 底部按钮
     */
    TextView tv_bill_del;
    TextView tv_bill_print;
    TextView tv_bill_send;

    ScrollView sl_content;
    TextView tv_bill_category;
    TextView tv_bill_expire_date;
    /**
     * 账单信息
     */
    TextView tv_bill_title; //账单标题
    TextView tv_bill_phone; //账单联系人电话
    TextView tv_bill_start_date; //收费开始日期
    TextView tv_bill_end_date; //收费结束日期
    TextView tv_bill_rent; //房租
    TextView tv_bill_get_pledge; //收取押金
    TextView tv_bill_back_pledge; //退还押金
    TextView tv_bill_total_ys; //应收费用
    TextView tv_bill_total_ss; //实际收取费用
    TextView tv_title_bill_payfee;//手续费标题
    /**
     * Row for the amount actually received. initData hides it at the start and shows it again only
     * for an online-paid bill, or for a settled bill that is not a clearing bill.
     */
    LinearLayout ll_ss;
    TextView tv_bill_receivable_title; //应收账单日期标题
    TextView tv_bill_receivable_date;//应收账单日期
    ImageButton ib_bill_phone; //拨打电话按钮
    TextView tv_bill_remark; //账单说明
    TextView tv_bill_state; //账单状态
    TextView tv_bill_Surplus;//余额 或者欠费
    TextView tv_bill_surplus_label;//余额 或者欠费

    LinearLayout ll_content;//整体
    LinearLayout ll_rent_pledge;//收取退还押金滚动条
    LinearLayout ll_bill_category;//校正
    LinearLayout ll_bill_expire;//到期日
    LinearLayout ll_bill_pay_date_cycle;//收账周期
    LinearLayout ll_bill_rent;//房租
    LinearLayout ll_bill_get_pledge;//收取、退还押金
    LinearLayout ll_bill_Surplus;//余额 或者欠费
    LinearLayout ll_bill_back_pledge;//退款押金
    TextView tv_bill_back_pledge_line;//退款押金分割线
    LinearLayout ll_bill_back_title;//总退款标题

    ImageView iv_toAccount_anima;//到账动画
    ToAccountView view_toAccount; //到账详情




    LinearLayout ll_fixedcost;
    LinearLayout ll_readingcost;
    LinearLayout ll_handcost;
    LinearLayout ll_deratedcost;
    LinearLayout ll_changehouse;

    /**
     * Shows the bill's rounding money and is hidden when that value is exactly zero.
     */
    SuperTextView stv_rounded;
    LinearLayout ll_bill_remark;
    LinearLayout ll_payAmount_Surplus;
    //分享参数
    private WeixinShareManager wsm;
    private QQShareManager qsm;
    private AlipayShareManager alipayShareManager;
    private BillSendPopup billSendPopup;


    private Context mContext;
    /**
     * Labels indexed by bill.getBillCategory(), so every category value must be a valid index into
     * this resource array.
     */
    String[] billCategorys;
    /**
     * Running sum of the fee rows for the current load. initData resets it, addRowFee adds to it
     * or subtracts from it, and the bill surplus is then taken off it.
     */
    double bill_total = 0;

    //endregion


    static final int sms = 333; //发送短信的消息
    /**
     * Request code that ties onActivityResult back to the image screen started by
     * sendBillImgByType.
     */
    static final int SEND_BILL_IMAGE = 1; //生成图片账单的请求码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bill_detail_history);



        // Everything else on this screen reads customerHistory, so without it the activity closes,
        // and the return keeps the rest of onCreate from running.
        customerHistory = (CustomerHistory) getIntent().getSerializableExtra("customerHistory");
        if (customerHistory == null) {
            finish();
            return;
        }
        house = new House();
        room = new Room();
        customer = new Customer();
        house.setHouseName(customerHistory.getHouseName());
        room.setRoomName(customerHistory.getRoomName());
        customer.setName(customerHistory.getCustomerName());
        customer.setLeaseTime(customerHistory.getLeaseTime());
        billId = getIntent().getStringExtra("billId");
        billCategorys = getResources().getStringArray(R.array.bill_ategory);
        initHead();
        initView();
        initData();
        // The receiver is registered last, so a broadcast can only call initData after the views
        // exist.
        registeCustomerDetailReceiver();
    }


    @Override
    public void initHead() {
        super.initHead();
        final String leftHeadText = getIntent().getStringExtra("leftHeadText");
        // A caller may pass its own back-button label; when it is empty the default bill title is
        // used.
        String lefttext = (StringUtils.isEmpty(leftHeadText)) ? getString(R.string.head_title_bill) : leftHeadText;
        this.tv_head_left.setText(lefttext);
        // The right button opens UpdPaidActivity to edit payment details. initData shows it only
        // for bills marked as settled.
        this.btn_head_right.setText(R.string.head_title_update);
        this.tv_head_middle.setText(R.string.head_title_billdetail);
        this.ll_head_left.setOnClickListener(onClickListener);
        this.btn_head_right.setOnClickListener(onClickListener);
    }

    public void initView() {
        // The share managers are fetched here once and reused by the text and image send paths.
        wsm = WeixinShareManager.getInstance(this);
        qsm = QQShareManager.getInstance(this);
        alipayShareManager = AlipayShareManager.getInstance(this);
        //账单信息初始化

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_bill_category = (TextView) findViewById(R.id.tv_bill_category);
        sl_content = (ScrollView) findViewById(R.id.sl_content);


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
        ib_bill_phone = (ImageButton) findViewById(R.id.ib_bill_phone);
        tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
        tv_bill_state = (TextView) findViewById(R.id.tv_bill_state);
        ll_rent_pledge = (LinearLayout) findViewById(R.id.ll_rent_pledge);
        ll_bill_category = (LinearLayout) findViewById(R.id.ll_bill_category);
        ll_bill_expire = (LinearLayout) findViewById(R.id.ll_bill_expire);
        ll_bill_pay_date_cycle = (LinearLayout) findViewById(R.id.ll_bill_pay_date_cycle);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        ll_bill_get_pledge = (LinearLayout) findViewById(R.id.ll_bill_get_pledge);
        ll_bill_back_pledge = (LinearLayout) findViewById(R.id.ll_bill_back_pledge);
        ll_bill_back_title = (LinearLayout) findViewById(R.id.ll_bill_back_title);
        view_toAccount = (ToAccountView) findViewById(R.id.view_toAccount);
        ll_fixedcost = (LinearLayout) findViewById(R.id.ll_fixedcost);
        ll_readingcost = (LinearLayout) findViewById(R.id.ll_readingcost);
        ll_handcost = (LinearLayout) findViewById(R.id.ll_handcost);
        ll_deratedcost = (LinearLayout) findViewById(R.id.ll_deratedcost);
        ll_changehouse = (LinearLayout) findViewById(R.id.ll_changehouse);
        stv_rounded = (SuperTextView) findViewById(R.id.stv_rounded);
        ll_bill_remark = (LinearLayout) findViewById(R.id.ll_bill_remark);
        ll_payAmount_Surplus = (LinearLayout) findViewById(R.id.ll_payAmount_Surplus);
        ll_bill_Surplus = (LinearLayout) findViewById(R.id.ll_bill_Surplus);
        tv_bill_surplus_label = (TextView) findViewById(R.id.tv_bill_surplus_label);
        tv_bill_Surplus = (TextView) findViewById(R.id.tv_bill_Surplus);

        //底部按钮初始化
        tv_bill_del = (TextView) findViewById(R.id.tv_bill_del);
        tv_bill_print = (TextView) findViewById(R.id.tv_bill_print);
        tv_bill_send = (TextView) findViewById(R.id.tv_bill_send);


        tv_bill_del.setOnClickListener(onClickListener);
        tv_bill_print.setOnClickListener(onClickListener);
        tv_bill_send.setOnClickListener(onClickListener);
    }

    public void initData() {
        // initData runs again on each BillUpdate broadcast, so the received-amount row, the fee
        // label and the fee sections are reset before new data is drawn.
        this.ll_ss.setVisibility(View.GONE);
        this.tv_title_bill_payfee.setVisibility(View.GONE);
        ll_fixedcost.removeAllViews();
        ll_readingcost.removeAllViews();
        ll_handcost.removeAllViews();
        ll_deratedcost.removeAllViews();
        ll_changehouse.removeAllViews();
        // The unpaid branch below switches this colour to text_state_color1, so it is reset here
        // before each reload.
        tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));
        // The DAO reads and the pay-voucher request run off the UI thread. Every view change is
        // posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bill = BillDao.getBillById(billId);
                billFeeList = BillFeeDao.getListByBillId(billId);
                // With no bill there is nothing to draw, so the screen closes and the UI block is
                // never posted.
                if (bill == null || customerHistory == null) {
                    finish();
                    return;
                }
                billSnap = OlineRentsDao.getBillSnapsByBillId(bill.getId());
                // The fee list is attached to the bill object, which is what gets handed to the
                // print, image and update screens.
                bill.billFeeList = billFeeList;
                // The voucher is only fetched for settled bills. A reply other than SUCCESS leaves
                // the pay remark and voucher as they were, with no message shown.
                if (bill.getToAccount()) {
                    AppApi.AppApiResponse appApiResponseTemp = BillApi.getPayVoucher(billId);
                    if (appApiResponseTemp.resultCode.equals("SUCCESS")) {
                        PayVoucher payVoucher = PayVoucher.objectFromData(appApiResponseTemp.content.toString());
                        bill.setPayRemark(payVoucher.getPayRemark());
                        bill.setPayVoucher(payVoucher.getVoucherPics());
                    }
                }
                runOnUiThread(()->{
                    btn_head_right.setVisibility(bill.getToAccount() ? View.VISIBLE : View.GONE);
                    // Ordinary bills show rent but no pledge rows. First bills collect the pledge,
                    // so only the refund row is hidden. Every other type is treated as a clearing
                    // bill: it shows the lease end date and hides the rent, the collected pledge
                    // and the pay cycle.
                    if (bill.getBillType() == Bill.commomBill_type) {
                        //租金
                        tv_bill_receivable_title.setText(R.string.text_bill_rentDay);
                        tv_bill_receivable_date.setText(bill.getRentDay());
                        //不收押金
                        ll_bill_get_pledge.setVisibility(View.GONE);
                        ll_bill_back_pledge.setVisibility(View.GONE);
                    } else if (bill.getBillType() == Bill.firstBill_type) {
                        //收押金
                        tv_bill_receivable_title.setText(R.string.text_bill_rentDay);
                        tv_bill_receivable_date.setText(bill.getRentDay());
                        //收取押金
                        ll_bill_back_pledge.setVisibility(View.GONE);
                    } else {
                        //清算
                        tv_head_middle.setText(R.string.title_activity_clear_bill);
                        ll_bill_category.setVisibility(View.GONE);
                        ll_bill_expire.setVisibility(View.VISIBLE);
                        tv_bill_expire_date.setText(customerHistory.getLeaseTime());
                        tv_bill_receivable_title.setText(R.string.title_activity_clear_bill_date);
                        tv_bill_receivable_date.setText(bill.getRentDay());
                        //清算无金额
                        ll_bill_rent.setVisibility(View.GONE);
                        //不收押金
                        ll_bill_get_pledge.setVisibility(View.GONE);
                        ll_bill_pay_date_cycle.setVisibility(View.GONE);

                    }
                    tv_bill_category.setText(billCategorys[bill.getBillCategory()]);
                    //校正：判断是否收取房租和押金
                    if (bill.getBillCategory() == Bill.billCategory_blend) {
                        ll_bill_category.setVisibility(View.GONE);

                    } else if (bill.getBillCategory() == Bill.billCategory_hydropower) {
                        ll_rent_pledge.setVisibility(View.GONE);
                    }

                    tv_bill_start_date.setText(bill.getRentStart());
                    tv_bill_end_date.setText(bill.getRentENd());
                    tv_bill_rent.setText(AppUtils.doble2Str2(bill.getRent()));
                    tv_bill_get_pledge.setText(AppUtils.doble2Str2(bill.getPledge()));
                    // The refund row shows the same pledge amount as a negative figure.
                    tv_bill_back_pledge.setText("-" + AppUtils.doble2Str2(bill.getPledge()));
                    // The sections are cleared again right before the rows are re-added, so
                    // repeated loads do not stack duplicate rows.
                    ll_fixedcost.removeAllViews();
                    ll_readingcost.removeAllViews();
                    ll_handcost.removeAllViews();
                    ll_deratedcost.removeAllViews();
                    ll_changehouse.removeAllViews();
                    bill_total = 0;
                    reading_count = 0;
                    if (billFeeList != null && billFeeList.size() > 0) {
                        for (BillFee item : billFeeList) {
                            addRowFee(item);
                        }
                    }
                    // A positive surplus is a balance carried forward and lowers the total; a
                    // negative one is arrears and raises it. Example: fee rows of 150 and a
                    // surplus of 50 give 100. For a first bill with pledge 1000 and rent 2000 the
                    // total becomes 3100, and for a clearing bill with pledge 1000 it becomes
                    // -900, a refund.
                    bill_total = bill_total - bill.getSurplus();
                    if (bill.getBillType() == Bill.cleanBill_type) {
                        bill.setTotalMeoney(-bill.getPledge() + bill_total);
                    } else if (bill.getBillType() == Bill.firstBill_type) {
                        bill.setTotalMeoney(bill.getPledge() + bill.getRent() + bill_total);
                    } else {
                        bill.setTotalMeoney(bill.getRent() + bill_total);
                    }
                    // Rounding money is added after the type-specific total, so 3100 with rounding
                    // 0.5 is shown as 3100.5.
                    bill.setTotalMeoney(bill.getTotalMeoney() + bill.getRoundMoney());
                    tv_bill_total_ys.setText(AppUtils.doble2StrByFlot(bill.getTotalMeoney()));

                    // Settled bills take the house and room names stored on the bill. Unsettled
                    // ones use the names from the history record. Clearing bills use their own
                    // wording and stamp image.
                    if (bill.getToAccount()) {
                        tv_bill_title.setText(bill.getHouseName() + " - " + bill.getRoomName() + " - " + customerHistory.getCustomerName());
                        if(bill.getBillType() == Bill.cleanBill_type){
                            tv_bill_state.setText("已清算");
                        }else{
                            tv_bill_state.setText("已到账");
                        }
                        iv_toAccount_anima.setVisibility(View.VISIBLE);
                        if(bill.getBillType() == Bill.cleanBill_type) {iv_toAccount_anima.setImageResource(R.drawable.bill_toclean);}

                    }
                    else{
                        tv_bill_title.setText(customerHistory.getHouseName()+" - "+customerHistory.getRoomName()+" - "+customerHistory.getCustomerName());
                        // An unsettled bill that was paid online reads as paid and keeps the
                        // default colour. Otherwise it is marked as not received or not cleared,
                        // in the alert colour.
                        if (billSnap != null && billSnap.getIsPay() == BillSnap.pay_yes) {
                            tv_bill_state.setText("已支付");
                        } else {
                            tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color1));
                            if(bill.getBillType() == Bill.cleanBill_type){
                                tv_bill_state.setText("未清算");
                            }else{
                                tv_bill_state.setText("未到账");
                            }
                        }
                        tv_bill_phone.setText(getString(R.string.text_bill_phone_urge_rental));
                    }
                    showToAccountView();

                    //四舍五入
                    stv_rounded.setRightString(AppUtils.doble2Str2(bill.getRoundMoney()));
                    stv_rounded.setVisibility(bill.getRoundMoney()==0?View.GONE:View.VISIBLE);

                    if (StringUtils.isEmpty(bill.getRemark())) {
                        ll_bill_remark.setVisibility(View.GONE);
                    } else {
                        ll_bill_remark.setVisibility(View.VISIBLE);
                        //根据备注长度设置最小行数
                        if (!StringUtils.isEmpty(bill.getRemark())) {

                            tv_bill_remark.setText(bill.getRemark());
                            // Rough line estimate: width divided by text size gives about how many
                            // characters fit on a line. Example: a width of 600 px and a size of
                            // 30 px give 20 characters, so a 45-character remark gives 2.25, and
                            // the min lines become 3.
                            float aa = tv_bill_remark.getWidth() / tv_bill_remark.getTextSize();
                            float count = bill.getRemark().length() / aa;
                            tv_bill_remark.setMinLines((int) count + 1);
                        }
                    }

                    // The call button stays in its layout state unless the history holds a phone
                    // number, and it only gets a listener in that case.
                    if (!StringUtils.isEmpty(customerHistory.getPhone())) {
                        ib_bill_phone.setVisibility(View.VISIBLE);
                        ib_bill_phone.setOnClickListener(onClickListener);
                    }
                    // The online settlement amount and its pay fee take priority. Otherwise a
                    // settled non-clearing bill shows its pay amount, falling back to the computed
                    // total when the pay amount is -1.
                    if (billSnap != null && billSnap.getIsPay() == BillSnap.pay_yes) {
                        ll_ss.setVisibility(View.VISIBLE);
                        tv_bill_total_ss.setText(AppUtils.doble2StrByNewFlot(billSnap.getSettlementMoney()));
                        tv_title_bill_payfee.setVisibility(View.VISIBLE);
                        tv_title_bill_payfee.setText("手续费  " + AppUtils.doble2StrByNewFlot(billSnap.getPayFee()));
                    } else {
                        if (bill.getToAccount()) {
                            if(bill.getBillType()!= Bill.cleanBill_type){
                                ll_ss.setVisibility(View.VISIBLE);
                            tv_bill_total_ss.setText(AppUtils.doble2StrByFlot(bill.getPayAmount()!=-1?bill.getPayAmount():bill.getTotalMeoney()));
                            }

                        }
                    }

                    ll_bill_Surplus.setVisibility(View.GONE);
                    // A positive surplus uses the balance label and a leading minus. A negative
                    // one uses the arrears label and shows the absolute value without a sign, so
                    // -30 is shown as 30 in two-decimal form.
                    if(bill.getSurplus() != 0){
                        ll_bill_Surplus.setVisibility(View.VISIBLE);
                        tv_bill_surplus_label.setText(bill.getSurplus() > 0 ? R.string.text_bill_surplus:R.string.text_bill_arrears);
                        tv_bill_Surplus.setText((bill.getSurplus() > 0?"-":"" )+ AppUtils.doble2Str2(Math.abs(bill.getSurplus())));
                    }


                    // The send popup is created only after the data is drawn. Until then the send
                    // and print buttons find billSendPopup null and do nothing.
                    initBillSend();

                });

            }
        }).start();
    }

    /**
     * The settlement panel is shown only for settled bills. It gets the date, receipt, remark,
     * voucher and whether this is a clearing bill.
     */
    private void showToAccountView(){
        view_toAccount.setVisibility(bill.getToAccount()?View.VISIBLE:View.GONE);
        if(bill.getToAccount())view_toAccount.setAccountInfo(bill.getToAccountDate(),bill.getReceiptPathName(),bill.getPayRemark(),bill.getPayVoucher(),bill.getBillType()==Bill.cleanBill_type);
    }


    /**
     * Counts reading-type fee rows in the current load; initData resets it before the rows are
     * added.
     */
    int reading_count = 0;

    /**
     * 添加一行费用数据
     *
     * @param billFee
     */
    void addRowFee(BillFee billFee) {
        if (billFee == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.item_bill_detail_feetemp, null);
        TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
        TextView tv_item_price = (TextView) view.findViewById(R.id.tv_item_price);
        TextView tv_item_dvalue = (TextView) view.findViewById(R.id.tv_item_dvalue);
        TextView tv_item_money = (TextView) view.findViewById(R.id.tv_item_money);
        TextView tv_item_floorPrice = (TextView) view.findViewById(R.id.tv_item_floorPrice);
        TextView tv_reading_date = (TextView) view.findViewById(R.id.tv_reading_date);
        String unit = Config.getFeeTempUnit(billFee.getFeeTempUnit());


        tv_item_name.setText(billFee.getFeeTempName());
        tv_item_price.setText(billFee.getFeeTempPrice() + unit);
       // Usage is this reading minus the last one; readings of 120 then 150 show 30 units followed
       // by "(120-150)".
       double dvalu = billFee.getFeeTempThisValue() - billFee.getFeeTempLastValue();
       double showFeetemp = billFee.getFeeTempValue();
        //抄表费用低于最低消费时按最低消费计
        if(billFee.getFeeTempType() == BillFee.type_reading && billFee.isFloorPriceSwitch() && billFee.getFloorPrice()>billFee.getFeeTempValue()){
            showFeetemp = billFee.getFloorPrice();
        }

        tv_item_dvalue.setText(AppUtils.doble2Str2(dvalu) + billFee.getFeeTempUnitName() + "           (" + billFee.getFeeTempLastValue() + "-" + billFee.getFeeTempThisValue() + ")");
        // Reductions are shown with a leading minus because they are subtracted from the total.
        tv_item_money.setText((billFee.getFeeTempType() != BillFee.type_derated ? "" : "-") + AppUtils.doble2Str2(billFee.getFeeTempValue()));
        if(billFee.getFeeTempType() == BillFee.type_reading && billFee.isFloorPriceSwitch() && billFee.getFloorPrice() > 0){
            tv_item_floorPrice.setVisibility(View.VISIBLE);
            tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item)+  AppUtils.doble2Str2(billFee.getFloorPrice()));
            if(billFee.getFloorPrice() >  billFee.getFeeTempValue()){
                tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
                tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_12));
                tv_item_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
                tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_14));
            }
        }


        // Unit price and usage only mean something for metered readings, so other fee types hide
        // them.
        if (billFee.getFeeTempType() != BillFee.type_reading) {
            tv_item_price.setVisibility(View.GONE);
            tv_item_dvalue.setVisibility(View.GONE);
        }
        // A fee whose type matches none of these branches is neither shown nor counted in
        // bill_total.
        if (billFee.getFeeTempType() == BillFee.type_fixed) {
            bill_total += billFee.getFeeTempValue();
            ll_fixedcost.addView(view);
        } else if (billFee.getFeeTempType() == BillFee.type_reading) {
            reading_count++;
            bill_total += showFeetemp;
            // The reading date line is hidden when no date was recorded.
            tv_reading_date.setVisibility(TextUtils.isEmpty(billFee.getReadingDate()) ? View.GONE : View.VISIBLE);
            tv_reading_date.setText("抄表日期：" + billFee.getReadingDate());
            ll_readingcost.addView(view);
        } else if (billFee.getFeeTempType() == BillFee.type_hand) {
            bill_total += billFee.getFeeTempValue();
            ll_handcost.addView(view);
        } else if (billFee.getFeeTempType() == BillFee.type_derated) {
            bill_total -= billFee.getFeeTempValue();
            ll_deratedcost.addView(view);
        } else if (billFee.getFeeTempType() == BillFee.type_changeHouse) {
            bill_total += billFee.getFeeTempValue();
            ll_changehouse.addView(view);
        }

    }

    private void initBillSend() {
        billSendPopup = new BillSendPopup(mContext);
        billSendPopup.addSendClickListener(sendClickListener);
    }

    /**
     * With the text-bill setting on, the two text-capable channels share the printable string.
     * Otherwise an image bill is generated. sendType tells the image screen the target: 0 and 2
     * first pass through the storage permission check, 1 goes straight to the image screen, and 3
     * only saves.
     */
    BillSendPopup.SendClickListener sendClickListener = id -> {
        switch (id) {
            case R.id.tv_bill_sendWx:
                if (Config.getBillTxtSend()) {
                    sendwxByTxt();
                    OperationLogApi.AddLog("发送微信文字账单", null);
                } else {
                    requestStorage(0);
                    OperationLogApi.AddLog("发送微信图片账单", null);
                }
                break;
            case R.id.tv_bill_sendZfb:
                if (Config.getBillTxtSend()) {
                    sendZfbByTxt();
                    OperationLogApi.AddLog("发送支付宝文字账单", null);
                } else {
                    sendBillImgByType(1);
                    OperationLogApi.AddLog("发送支付宝图片账单", null);
                }
                break;
            case R.id.tv_bill_sendQQ:
                requestStorage(2);
                break;
            case R.id.tv_bill_sendSms:
                OperationLogApi.AddLog("发送短信账单", null);
                sendSms();
                break;
            case R.id.tv_bill_sendwjz:
                // Bills of a tenant who has moved out cannot be pushed to this channel, so only a
                // toast is shown.
                Tools.Toast_S("该租客已退租，不能发送至微交租!");
                break;
            case R.id.tv_bill_save:
                sendBillImgByType(3);
                break;
            case R.id.tv_bill_copy: //复制文字
                // Builds the same text as the text-share paths and copies it with Tools.copyStr.
                String print = PrintUtils.getPrintStr(bill, bankAccounts, true, false, house, room, customer);

                Tools.copyStr(print);
                break;
            default:
                break;
        }

    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    BillDetailHistoryActivity.this.finish();
                    break;

                case R.id.ib_bill_phone: //给租客拨打电话
                    showCallDialog();
                    break;
                // Passes the loaded bill to UpdPaidActivity so its payment details can be edited.
                case R.id.btn_head_right: //更新已支付
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bill", bill);
                    BillDetailHistoryActivity.this.startActivity(UpdPaidActivity.class, bundle);
                    break;
                case R.id.tv_bill_del: //删除账单
                    if (bill != null) deleteDialog();
                    break;
                case R.id.tv_bill_print: //蓝牙打印
                    // billSendPopup is set at the end of the data load, so this check keeps
                    // printing from starting before the bill is ready.
                    if (billSendPopup == null) break;
                    ArrayList<Bill> billList = new ArrayList<>();
                    billList.add(bill);
                    Intent intent = new Intent(BillDetailHistoryActivity.this, BillBatchPrintActivity.class);
                    intent.putExtra("Message", PrintUtils.getPrintStr(bill, bankAccounts, false, true, house, room, customer));
                    String tilte = house.getHouseName() + "  " + room.getRoomName() + "  " + customer.getName();
                    intent.putExtra("messageTitle",(bill.getToAccount() ? bill.getHouseName() + "  " + bill.getRoomName() + "  " + customer.getName():tilte) + "\n\n");

                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("bill", bill);
                    intent.putExtras(bundle2);

                    startActivity(intent);
                    OperationLogApi.AddLog("蓝牙打印", null);

                    break;
                case R.id.tv_bill_send:
                    if (billSendPopup != null) billSendPopup.showPopupWindow();
                    break;


            }
        }
    };

    /**
     * 到底删除还是退租并删除租客的弹窗
     */
    private void deleteDialog() {
        // The dialog's answer arrives as a Boolean and is passed on as leaseSwich, choosing
        // between deleting the bill only or the other option the dialog offers.
        DialogUtils.showDelBillDialog(this, bill.getToAccount(), o -> delete((Boolean) o));
    }

    /**
     * Created on the main thread while the activity is constructed, so replies posted from worker
     * threads are handled on the UI thread. The progress dialog is closed for every message. Only
     * a successful delete (what 3) broadcasts BillDelete and closes the screen, and any reply
     * other than SUCCESS goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            BillDetailHistoryActivity.this.closeProcessDialog();
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(resp.resultCode)) {

                switch (msg.what) {
                    case 3:
                        BillDetailHistoryActivity.this.sendBroadcast(Constants.BillDelete);
                        BillDetailHistoryActivity.this.finish();
                        break;
                }
            } else {
                handleError(resp);
            }
        }
    };

    /**
     * The server delete runs on a worker thread. The reply is posted as message 3, which is where
     * the progress dialog shown here is closed.
     */
    void delete(boolean leaseSwich) {
        BillDetailHistoryActivity.this.showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse delBillRes = BillUtils.getDelBillRes(bill.getId(), leaseSwich);
            android.os.Message msg = handler.obtainMessage(3);
            msg.obj = delBillRes;
            handler.sendMessage(msg);
        }).start();


    }

    private void requestStorage(int sendType) {
        // When storage access is missing, the user is asked first. Only the confirm choice (0)
        // requests it, and the image is made only if every requested permission is granted.
        if (!XXPermissions.isGranted(mContext, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            DialogUtils.showSureOrCancelDialog(mContext,
                    "权限提醒", "房东利器需要使用相册权限以便发送图片账单给租客",
                    o -> {
                        if (((int) o) == 0) {
                            XXPermissions.with(mContext).
                                    permission("android.permission.WRITE_EXTERNAL_STORAGE").
                                    permission("android.permission.READ_EXTERNAL_STORAGE").
                                    request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            if (all) sendBillImgByType(sendType);
                                        }
                                    });
                        }
                    });


        } else {
            sendBillImgByType(sendType);
        }
    }

    /**
     * 图片账单生成
     */
    final void sendBillImgByType(int sendType) {
        showProcessDialog("账单生成中...");
        Intent intent = new Intent(mContext, BillDetailImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("house", house);
        bundle.putSerializable("room", room);
        bundle.putSerializable("customer", customer);
        bundle.putSerializable("bill", bill);
        intent.putParcelableArrayListExtra("bankAccounts", (ArrayList<? extends android.os.Parcelable>) bankAccounts);
        intent.putExtra("sendType", sendType);
        intent.putExtras(bundle);
        startActivityForResult(intent, SEND_BILL_IMAGE);
    }

    private void sendwxByTxt() {
        // The share is started and the bill is reported as sent right away, without waiting for
        // the share result.
        wsm.shareByWeixin(wsm.new ShareContentText(PrintUtils.getPrintStr(bill, bankAccounts, true, false, house, room, customer)), 0);
        sentBill();
    }

    private void sendZfbByTxt() {
        alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentText(PrintUtils.getPrintStr(bill, bankAccounts, true, false, house, room, customer)));
        sentBill();
    }

    private void sendImgTip() {
        // The tip appears only once: the flag is cleared before the dialog is shown.
        if (Config.getBillIsFiristSend()) {
            Config.setBillIsFiristSend(false);
            new CustomDialog.Builder(mContext)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.dlg_send_billImg_first)
                    .setNegativeButton(R.string.dlg_custom_btn, null)
                    .create()
                    .show();

        }
    }

    //发送短信
    private void sendSms() {
        // Without a phone number there is no SMS recipient, so sending stops with a toast.
        if (StringUtils.isEmpty(customerHistory.getPhone())) {
            Tools.Toast_S("当前租客无电话号码,不能短信发送!");
            return;
        }
        // Opens the SMS app with the bill text prefilled. The bill is reported as sent as soon as
        // the app is launched.
        Uri uri = Uri.parse("smsto:" + customerHistory.getPhone());
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", PrintUtils.getPrintStr(bill, bankAccounts, true, false, house, room, customer));
        startActivity(intent);
        sentBill();
    }

    private void sentBill() {

        // The server is told first and the local record is updated only after a SUCCESS reply. A
        // failed local update is turned into a DbException code, so the handler reports it as an
        // error.
        new Thread(() -> {
            AppApi.AppApiResponse resp = BillApi.sentBill(billId);
            if ("SUCCESS".equals(resp.resultCode)) {
                boolean isOk = BillDao.sentBill(billId);
                if (!isOk) {
                    resp.resultCode = "DbException";
                }
            }
            android.os.Message msg = handler.obtainMessage(sms);
            msg.obj = resp;
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful image bill counts as sent, and not one only saved (sendType 3). data
        // is read without a null check, so the image activity must return an intent with RESULT_OK.
        if (resultCode == RESULT_OK && SEND_BILL_IMAGE == requestCode) {
            BillDetailHistoryActivity.this.closeProcessDialog();
            int sendType = data.getIntExtra("sendType", 0);
            if (sendType != 3) {
                // Saving only (sendType 3) does not count as sending, so the server is not told.
                sentBill();
            }
            sendImgTip();

            //下面的回调，固定写法
            Tencent.onActivityResultData(requestCode, resultCode, data, qsm.iUiListener);
            if (sendType == 3) {
                Tools.Toast_S("保存成功");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only set once onCreate gets past the customerHistory check, hence the
        // null check before unregistering.
        if (billDetailReceiver != null) {
            super.unregisterReceiver(billDetailReceiver);
        }
    }

    //监听账单被删除或者租客被删除

    private void registeCustomerDetailReceiver() {
        // Listens for tenant deletion, tenant renewal and bill updates.
        billDetailReceiver = new BillDetailReceiver();
        super.registerReceiver(billDetailReceiver,
                Constants.CustomerDelete,
                Constants.BillUpdate,
                Constants.CustomerRelet);
    }

    /**
     * 接收租客删除、续租及账单更新的广播
     */
    private class BillDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Deleting or renewing the tenant makes this history view stale, so it closes. Any
            // other registered action, a bill update, reloads the data.
            if (Constants.CustomerDelete.equals(action)
                    || Constants.CustomerRelet.equals(action)) {
                BillDetailHistoryActivity.this.finish();
            } else {
                initData();
            }
        }
    }


    BillDetailReceiver billDetailReceiver = null;

    /**
     * 给租客拨打电话: the number of the tenant who has left.
     */
    private void showCallDialog() {
        // Dials the number kept on the history record. The button that calls this is only set up
        // when that number is not empty.
        DialogUtils.callPhoneByNumber(mContext, customerHistory.getPhone());
    }
}
