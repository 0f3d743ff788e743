/*
 * Shows one rental bill for the house, room and customer passed in the starting intent, and offers
 * actions on it: editing, marking received or revoking, printing, sending over several channels,
 * rent reminders and, for clean bills, the room details and customer photos. initData reloads the
 * bill, fees, customer, bank accounts and snapshot on a worker thread, then rebuilds the screen on
 * the UI thread, summing fee rows into bill_total to derive the bill total. Network sends run on
 * their own threads and report back through handler, keyed by the static what codes. Broadcasts
 * reaching BillDetailReceiver either close the screen or rerun initData, and billToAccount also
 * reruns it.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.example.supertextview.SuperTextView;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tencent.tauth.Tencent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcLateFeeActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcRoundedActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeTempletAddActivity;
import brivario.project.rentalhouse.app.adapter.CustomerPhotoAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.OnlinePayInfo;
import brivario.project.rentalhouse.app.entity.PayVoucher;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.BillBottomView;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.widgets.GridViewNoScorll;
import brivario.project.rentalhouse.app.widgets.ToAccountView;
import brivario.project.rentalhouse.app.widgets.ViewBankAccounts;
import brivario.project.rentalhouse.app.widgets.dialog.ApkEvaluateDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillBasePopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillCzView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillMoreOpView;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import brivario.project.rentalhouse.app.common.Constants;

public class BillDetailActivity extends BillOpBaseActivity {

    /**
     * Request code for BillDetailImageActivity; onActivityResult matches it to close the progress
     * dialog and mark the bill sent.
     */
    static final int SEND_BILL_IMAGE=1;
    /**
     * Serves both as the handler what code for sentBill's result and as a request code checked in
     * onActivityResult.
     */
    static final int sms=333;
    /**
     * Handler what code posted by sendWJZ once the batch send and the local status update have
     * finished.
     */
    static final int wjz=33333;
    /**
     * Handler what code whose arg1 picks the next step: 1 runs sendWJZ_cj, any other value runs
     * sendWJZ.
     */
    static final int wjz_status=1234;

    /**
     * Handler what code posted by sendWJZ_cj; on success the handler only shows a toast.
     */
    static final int wjz_cz=11;
    /**
     * Request code for NoticeTempletAddActivity; on RESULT_OK the reminder popup reloads its
     * message.
     */
    static final int noticeUpd=9;
    private QQShareManager qsm;
    //********定义变量********
    private ShareFunctionPopView sharePopView;
    /**
     * Labels indexed directly by bill.getBillCategory(), so the category value must lie inside
     * this array.
     */
    String[] billCategorys;
    private WeixinShareManager wsm;
    private AlipayShareManager alipayShareManager;
    TextView tv_bill_category;
    NestedScrollView sl_content;
    LinearLayoutCompat ll_base_fee;
    View rl_content;
    LinearLayout ll_fixedcost;
    LinearLayout ll_readingcost;
    LinearLayout ll_handcost;
    LinearLayout ll_deratedcost;
    LinearLayout ll_changehouse;
    SuperTextView stv_rounded;
    SuperTextView tv_pay_mark_day;
    TextView tv_bill_title;
    ImageView iv_toAccount_anima;
    TextView tv_bill_total_ys;//账单金额
    TextView tv_title_bill_payfee;//结算金额手续费
    TextView tv_bill_total_ss;//结算金额
    LinearLayout ll_ss;//实收
    LinearLayout ll_payAmount_Surplus;
    LinearLayout ll_bill_Surplus;//账单存余款
    TextView tv_bill_Surplus;//账单存余款
    TextView tv_bill_surplus_label;//账单存余款标签
    TextView tv_bill_phone;
    ImageButton ib_bill_phone;
    TextView tv_bill_remark;
    TextView tv_bill_state;
    LinearLayout ll_bill_category;
    LinearLayoutCompat ll_content_top;
    TextView tv_fee_title;
    LinearLayout ll_bill_account_number;
    ViewBankAccounts view_banks;
    ToAccountView view_toAccount;
    private BillBottomView billBottomView;
    //配置账单房间信息
    LinearLayout ll_house;
    LinearLayout ll_room_show;
    LinearLayout ll_room;
    LinearLayout ll_room_items;
    LinearLayout ll_room_items_add;
    LinearLayout ll_room_customer;
    GridViewNoScorll gv_photo_list;
    ImageView iv_room_show;
    CustomerPhotoAdapter photoAdapter;
    public List<Picture> customerPictureList;
    //配置最底部Loading
    View ll_loading;

    private BillSendPopup billSendPopup;
    private List<RoomItem> roomItemList;

    /**
     * Fee names fetched by checkBillHideMeterFees and cached in Config. A reading fee named in
     * hidePrices gets its price recoloured, and one named in hideNum gets its usage and reading
     * date recoloured.
     */
    List<String> hidePrices;
    List<String> hideNum;
    /**
     * Names of derated fees whose amount carries into the next period; other derated fees are
     * labelled as reset to zero.
     */
    List<String> noClearMoney;
    /**
     * Running sum filled by addRowFee during one render; initData zeroes it and reading_count
     * before any row is added.
     */
    double bill_total=0;
    int reading_count=0;

    /**
     * Filled asynchronously by loadQr and left null until that request succeeds; it is passed
     * unchanged to the image send and bind screens.
     */
    private String qrUrl;
    private String url;
    private String wxTitle;
    private String wxDescription;
    private String qqTitle;
    private String qqDescription;
    private String smsMsg;

    /**
     * Online payment snapshot for the bill; when it is marked paid, its settlement amount and fee
     * are shown instead of the recorded payment.
     */
    BillSnap billSnap=null;
    String billId=null;//账单Id
    /**
     * Fees for billId, also attached to bill; reordered while rendering so fully hidden fees come
     * last.
     */
    List<BillFee> billFeeList=null;//账单费用
    OnlinePayInfo onlinePayInfo=null;
    private List<BankAccount> bankAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        house=(House)getIntent().getSerializableExtra("house");
        room=(Room)getIntent().getSerializableExtra("room");
        customer=(Customer)getIntent().getSerializableExtra("customer");
        billId=getIntent().getStringExtra("billId");
        billCategorys=getResources().getStringArray(R.array.bill_ategory);
        // All three serialized extras are required; if any is missing the screen closes before a
        // view is touched.
        if(house==null||room==null||customer==null)
        {
            finish();
            return;
        }
        // initView must run before initData, because the worker's UI callback writes into the
        // views it looks up.
        initHead();
        initView();
        initData();
        // Both requests run on their own threads and may finish after initData has rendered.
        loadQr();
        checkBillHideMeterFees();
        registeCustomerDetailReceiver();
        registeRefreshReceiver();

    }
    @Override
    public void initHead() {
        super.initHead();
        // Falls back to the default bill title when the caller passes no left header text.
        String leftHeadStr = getIntent().getStringExtra("leftHeadText");
        if(StringUtils.isEmpty(leftHeadStr)){
            leftHeadStr = this.getString(R.string.head_title_bill);
        }
        tv_head_left.setText(leftHeadStr);
        btn_head_right.setText(R.string.head_title_update);
        tv_head_middle.setText(R.string.head_title_billdetail);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }
    public void initView() {
        ll_loading=findViewById(R.id.ll_loading);
        rl_content=findViewById(R.id.rl_content);
        tv_bill_category=findViewById(R.id.tv_bill_category);
        sl_content=findViewById(R.id.sl_content);
        iv_toAccount_anima=findViewById(R.id.iv_toAccount_anima);
        tv_bill_title=findViewById(R.id.tv_bill_title);
        tv_bill_phone=findViewById(R.id.tv_bill_phone);
        tv_bill_total_ys=findViewById(R.id.tv_bill_total_ys);
        tv_bill_total_ss=findViewById(R.id.tv_bill_total_ss);
        tv_title_bill_payfee=findViewById(R.id.tv_title_bill_payfee);
        ll_ss=findViewById(R.id.ll_ss);
        ib_bill_phone=findViewById(R.id.ib_bill_phone);
        tv_bill_remark=findViewById(R.id.tv_bill_remark);
        tv_bill_state=findViewById(R.id.tv_bill_state);
        ll_bill_category=findViewById(R.id.ll_bill_category);
        ll_content_top=findViewById(R.id.ll_content_top);
        ll_base_fee=findViewById(R.id.ll_base_fee);
        tv_fee_title=findViewById(R.id.tv_fee_title);
        ll_fixedcost=findViewById(R.id.ll_fixedcost);
        ll_readingcost=findViewById(R.id.ll_readingcost);
        ll_handcost=findViewById(R.id.ll_handcost);
        ll_deratedcost=findViewById(R.id.ll_deratedcost);
        ll_changehouse=findViewById(R.id.ll_changehouse);
        stv_rounded=findViewById(R.id.stv_rounded);
        ll_bill_account_number=findViewById(R.id.ll_bill_account_number);
        tv_pay_mark_day=findViewById(R.id.tv_pay_mark_day);
        //分享平台
        wsm=WeixinShareManager.getInstance(this);
        qsm=QQShareManager.getInstance(this);
        alipayShareManager=AlipayShareManager.getInstance(this);
        //配置账单房间信息
        ll_house=findViewById(R.id.ll_house);
        ll_room_show=findViewById(R.id.ll_room_show);
        ll_room=findViewById(R.id.ll_room);
        ll_room_items=findViewById(R.id.ll_room_items);
        ll_room_items_add=findViewById(R.id.ll_room_items_add);
        ll_room_customer=findViewById(R.id.ll_room_customer);
        gv_photo_list=findViewById(R.id.gv_photo_list);
        iv_room_show=findViewById(R.id.iv_room_show);
        //配置列表事件

        gv_photo_list.setOnItemClickListener(onItemClickListener);
        ll_room_show.setOnClickListener(onClickListener);
        //应收应付配置
        ll_payAmount_Surplus=findViewById(R.id.ll_payAmount_Surplus);
        ll_bill_Surplus=findViewById(R.id.ll_bill_Surplus);
        tv_bill_surplus_label=findViewById(R.id.tv_bill_surplus_label);
        tv_bill_Surplus=findViewById(R.id.tv_bill_Surplus);
        view_toAccount=findViewById(R.id.view_toAccount);
    }
    public void initData() {
        //初始化界面
        ll_ss.setVisibility(View.GONE);
        tv_title_bill_payfee.setVisibility(View.GONE);
        tv_fee_title.setVisibility(View.GONE);

        //配置加载最底部
        ll_loading.setVisibility(View.VISIBLE);
        // Clears the fee containers at once, so stale rows vanish while the worker thread loads.
        ll_fixedcost.removeAllViews();
        ll_readingcost.removeAllViews();
        ll_handcost.removeAllViews();
        ll_deratedcost.removeAllViews();
        ll_changehouse.removeAllViews();

        tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));
        // Database and network work happen on this thread; every view change goes through
        // runOnUiThread below.
        new Thread(()->{
            //初始化数据
            bankAccounts = UserDao.getAccountByHid(house.getId());
            customer=CustomerDao.getById(customer.getId());//重新查询当前租客信息
            bill= BillDao.getBillById(billId);//重新查询当前账单信息
            // finish() is called from the worker thread here, and the return skips the UI callback
            // entirely.
            if(bill==null||customer==null){//账单或者租客为空的时候直接退出
                finish();
                return;
            }
            //查询账单支付凭证
            if(bill.getToAccount()){
                AppApi.AppApiResponse result= BillApi.getPayVoucher(billId);
                if(result.resultCode.equals("SUCCESS")){
                    PayVoucher payVoucher=PayVoucher.objectFromData(result.content.toString());
                    bill.setPayRemark(payVoucher.getPayRemark());
                    bill.setPayVoucher(payVoucher.getVoucherPics());
                }
            }
            billSnap= OlineRentsDao.getBillSnapsByBillId(bill.getId());
            // Links the objects so helpers given only the bill can reach its customer, room and
            // house.
            bill.customer=customer;
            customer.room=room;
            room.house=house;
            hidePrices = Config.getHidePrices();
            hideNum = Config.getHideNum();
            noClearMoney= Config.getNoClearMoney();
            billFeeList= BillFeeDao.getListByBillId(billId,customer);
            bill.billFeeList=billFeeList;
            cleanBill= BillDao.getClearBill(customer.getId());
            // For clean bills, notAccountNum is set one below the customer's count of bills not
            // yet received, and room items and customer photos are loaded; other bill types skip
            // these queries.
            if(bill.getBillType()==Bill.cleanBill_type) {//处理清算单费用
                notAccountNum= BillDao.getNotAccountBillCount(customer.getId())-1;
                roomItemList= RoomItemDao.getListById(room.getId());
                customerPictureList=PictureDao.getListById(customer.getId());
            }
            rentIPList= CustomerDao.getRentIPList(customer.getId());
            runOnUiThread(()->{
                //初始化界面账单时间要求
                initBillDate();
                //初始化账单基本信息
                initBaseFee();

                //初始化底部按钮
                initBottom();
                //微信分享页面配置
                initBillSend();


                    if(bill.getBillType()==Bill.cleanBill_type)//如果是清算账单隐藏菜分类
                    {
                        tv_head_middle.setText(R.string.title_activity_clear_bill);
                        ll_bill_category.setVisibility(View.GONE);
                    }
                    tv_bill_category.setText(billCategorys[bill.getBillCategory()]);
                    if(bill.getBillCategory()==Bill.billCategory_blend){
                        ll_bill_category.setVisibility(View.GONE);
                    }
                    //************************配置费用数据**************************//
                     ll_fixedcost.removeAllViews();
                     ll_readingcost.removeAllViews();
                     ll_handcost.removeAllViews();
                     ll_deratedcost.removeAllViews();
                     ll_changehouse.removeAllViews();
                     bill_total=0;
                     reading_count=0;
                    if(billFeeList !=null&& billFeeList.size()>0)
                    {
                        tv_fee_title.setVisibility(View.VISIBLE);
                        // After sorting, fees whose name is in both hidePrices and hideNum are
                        // removed and appended, so they keep their relative order but are added
                        // last.
                        BillUtils.feeListSort(billFeeList);
                        //插入水电账单单禁止显示费用
                        List<BillFee> removelist=new ArrayList<>();
                        for (BillFee billFee : billFeeList) {
                            if(hidePrices.contains(billFee.getFeeTempName())&&hideNum.contains(billFee.getFeeTempName())){
                                removelist.add(billFee);
                            }
                        }
                        billFeeList.removeAll(removelist);
                        billFeeList.addAll(removelist);
                        for(BillFee billFee : billFeeList){
                            addRowFee(billFee);
                        }
                    }

                    //****************配置总费用************//
                    bill_total -= bill.getSurplus();

                    if(bill.getBillType()==Bill.cleanBill_type){
                        bill.setTotalMeoney(-bill.getPledge()+bill_total);
                    }else if(bill.getBillType()==Bill.firstBill_type){
                        bill.setTotalMeoney(bill.getPledge()+bill.getRent()+bill_total);
                    }else{
                        bill.setTotalMeoney(bill.getRent()+bill_total);
                    }

                    bill.setTotalMeoney(bill.getTotalMeoney() + bill.getRoundMoney());
                    // Passes the total through doble2Str2 and back through str2Float2, so the
                    // stored total matches the text shown.
                    bill.setTotalMeoney(AppUtils.str2Float2(AppUtils.doble2Str2(bill.getTotalMeoney())));
                    tv_bill_total_ys.setText(AppUtils.doble2Str2(bill.getTotalMeoney()));

                    // Unpaid bills are titled with the current house and room names, received ones
                    // with the names stored on the bill.
                    if(!bill.getToAccount())//未到账
                    {
                        tv_bill_title.setText(house.getHouseName()+" - "+room.getRoomName()+" - "+customer.getName());
                        tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color1));
                        tv_bill_state.setText((bill.getBillType()==Bill.cleanBill_type)?"未清算":"未到账");
                        //设置是否隐藏已到账图标
                        iv_toAccount_anima.setVisibility(View.GONE);
                        //叫租客到租房界面
                        tv_bill_phone.setText(getString(R.string.text_bill_phone_urge_rental));
                    }
                    else
                    {
                        tv_bill_title.setText(bill.getHouseName()+" - "+bill.getRoomName()+" - "+customer.getName());
                        tv_bill_state.setText((bill.getBillType()==Bill.cleanBill_type)?"已清算":"已到账");
                        //设置是否隐藏已到账图标
                        iv_toAccount_anima.setVisibility(View.VISIBLE);
                        if(bill.getBillType()==Bill.cleanBill_type) {
                            iv_toAccount_anima.setImageResource(R.drawable.bill_toclean);
                        }
                    }
                    if(StringUtils.isEmpty(bill.getRemark())){
                        tv_bill_remark.setText("");
                        tv_bill_remark.setHint("暂无备注");
                    }
                    else if(!StringUtils.isEmpty(bill.getRemark()))
                    {
                        tv_bill_remark.setText(bill.getRemark());
                        // Estimates the line count as remark length over characters per line,
                        // where characters per line is view width over text size; width 600 px and
                        // size 30 px give 20 per line, so a 45-character remark gets at least 3
                        // lines.
                        float count_line=(tv_bill_remark.getWidth()/tv_bill_remark.getTextSize());
                        float line=bill.getRemark().length()/count_line;
                        tv_bill_remark.setMinLines((int)line+1);
                    }

                    tv_pay_mark_day.setVisibility(TextUtils.isEmpty(bill.getTenantMarkPayDate())?View.GONE:View.VISIBLE);
                    tv_pay_mark_day.setRightString(bill.getTenantMarkPayDate());

                    //设置联系方式
                    setCallIcon();
                    //创建银行账号
                    createBank();

                    //清算账单显示配置信息
                   if(bill.getBillType()==Bill.cleanBill_type){
                       ll_house.setVisibility(View.VISIBLE);
                       ll_room.setVisibility(View.GONE);
                       roomItemsShow=false;
                       if(roomItemList!=null&&roomItemList.size()>0){
                           ll_room_items.setVisibility(View.VISIBLE);
                           createRoomItems();
                       }else{
                           ll_room_items.setVisibility(View.GONE);
                       }
                       if(customerPictureList!=null&&customerPictureList.size()>0){
                           ll_room_customer.setVisibility(View.VISIBLE);
                           photoAdapter=new CustomerPhotoAdapter(BillDetailActivity.this,customerPictureList,getResources().getDimensionPixelOffset(R.dimen.spacing_size_15)*2);
                           gv_photo_list.setAdapter(photoAdapter);

                       }else{
                           ll_room_customer.setVisibility(View.GONE);
                       }
                   }


                    //微信支付的实收金额

                    if(billSnap!=null&&billSnap.getIsPay()==BillSnap.pay_yes ) {
                        ll_ss.setVisibility(View.VISIBLE);
                        tv_bill_total_ss.setText(AppUtils.doble2StrByNewFlot(billSnap.getSettlementMoney()));
                        tv_title_bill_payfee.setVisibility(View.VISIBLE);
                        tv_title_bill_payfee.setText("手续费  "+AppUtils.doble2StrByNewFlot(billSnap.getPayFee()));

                    }else if(bill.getToAccount()){//店主收款
                        ll_ss.setVisibility(View.VISIBLE);
                        tv_bill_total_ss.setText( bill.getPayAmount()!=-1? AppUtils.doble2Str2(bill.getPayAmount()):AppUtils.doble2Str2(bill.getTotalMeoney()));
                        showBalance();
                    }
                    // Sign example: surplus 10 shows "-" and 10 under the surplus label, surplus
                    // -10 shows 10 under the arrears label, and zero hides the row.
                    ll_bill_Surplus.setVisibility(bill.getSurplus()==0?View.GONE:View.VISIBLE);
                    tv_bill_Surplus.setText((bill.getSurplus()>0?"-":"")+AppUtils.doble2Str2(Math.abs(bill.getSurplus())));
                    tv_bill_surplus_label.setText(bill.getSurplus()>0?R.string.text_bill_surplus:R.string.text_bill_arrears);


                //隐藏底部加载
                ll_loading.setVisibility(View.GONE);

            });

        }).start();

    }

    private void initBillDate() {
        // The date block comes from bill.getBillDate; the received-info view is filled and shown
        // only for received bills.
        createItems(bill.getBillDate(customer,false),ll_content_top);
        if(bill.getToAccount()){
            view_toAccount.setAccountInfo(bill.getToAccountDate(),bill.getReceiptPathName(),bill.getPayRemark(),bill.getPayVoucher(),bill.getBillType()==Bill.cleanBill_type);
        }
        view_toAccount.setVisibility(bill.getToAccount()?View.VISIBLE:View.GONE);

    }

    private void initBaseFee() {
        createItems(bill.getBillBaseFee(),ll_base_fee);
    }
    /**
     * Rebuilds parentLayout from the map in insertion order, one row per entry. It also refreshes
     * the rounding row, hidden when roundMoney is exactly 0, whichever block is being rebuilt.
     */
    private void createItems(LinkedHashMap<String,String> baseFee,LinearLayoutCompat parentLayout){
        parentLayout.removeAllViews();
        for (Map.Entry<String, String> item : baseFee.entrySet()) {
            parentLayout.addView(BillUtils.createSingleItem(mContext,item.getKey(),item.getValue(),R.color.Black1,R.color.Black1,14,50));
        }
        stv_rounded.setRightString(AppUtils.doble2Str2(bill.getRoundMoney()));
        stv_rounded.setVisibility(bill.getRoundMoney()!=0?View.VISIBLE:View.GONE);

    }

    private void initBottom(){

        billBottomView=findViewById(R.id.view_bottom);
        // The bottom bar picks its operations and enabled state from the current bill and
        // customer; this runs on every render, so it follows status changes.
        billBottomView.showOperation(bill);
        billBottomView.setBtnEnabled(bill,customer);
        billBottomView.addBottomClickListener(bottomClickListener);



    }
    private void initBillSend(){
        // A new send popup is built on every render, replacing the previous one and its listener.
        billSendPopup=new BillSendPopup(mContext);
        billSendPopup.addSendClickListener(sendClickListener);
    }
    //余额处理
    private void showBalance() {
        // payAmount -1 means no recorded amount, giving balance 0. Example: payAmount 1200 against
        // total 1129.7 gives 70.3, shown as over-collected; payAmount 1000 gives -129.7, shown as
        // owed. Nothing is shown when exemptValue is nonzero.
        double balance=bill.getPayAmount()!=-1?bill.getPayAmount()-bill.getTotalMeoney():0;
        if(balance!=0&&bill.exemptValue ==0) {
            tv_title_bill_payfee.setVisibility(View.VISIBLE);
            if(balance>0){
                tv_title_bill_payfee.setText("本期多收  "+AppUtils.doble2Str2(balance));
            }else{
                tv_title_bill_payfee.setText("本期欠款  "+AppUtils.doble2Str2(balance));
            }
        }
    }
    /**
     * 获取账单二维码地址
     */
    private void loadQr(){
        new Thread(() -> {
            // On success qrUrl takes the qrCodeUrl field of the response content; on failure it
            // keeps its previous value.
            AppApi.AppApiResponse result= CustomerApi.getQrCodeUrl(true,billId, AppApi.URL_GET_BILL_CODE);
            runOnUiThread(()-> {
                if ("SUCCESS".equals(result.resultCode)) {
                    qrUrl = AppUtils.getStrByJson(result.content, "qrCodeUrl");
                }
            });
        }).start();
    }

    //查询被隐藏的水电费
    private void checkBillHideMeterFees() {
        long timeStamp=new Date().getTime();
        long lastLoadHideMeterTime=Config.getLastLoadHideMeterTime();
        long hideMeterDiffTime=Config.getHideMeterDiffTime();
        // Fetches when the lists were never loaded or when the stored interval has passed since
        // the last load.
        if(lastLoadHideMeterTime==0||(timeStamp-lastLoadHideMeterTime)>hideMeterDiffTime){
            new Thread(() -> {
                AppApi.AppApiResponse result= BillApi.getHideMeter();
                runOnUiThread(()-> {
                    if ("SUCCESS".equals(result.resultCode)) {
                        Config.setHidePrices(AppUtils.getStrByJson(result.content, "HidePrice"));
                        Config.setHideNum(AppUtils.getStrByJson(result.content,"HideNumber"));
                        Config.setNoClearMoney(AppUtils.getStrByJson(result.content,"NoClearMoney"));
                        Date nowDate=new Date();
                        Calendar cal=Calendar.getInstance();
                        cal.setTime(nowDate);
                        // The stored interval runs to the next local midnight: a load at 22:00
                        // stores two hours, so the lists are fetched again on the first open after
                        // midnight. Only a successful response updates the lists and both
                        // timestamps.
                        cal.add(Calendar.DAY_OF_YEAR,1);//加一天
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        long diffsec = (cal.getTime().getTime() - nowDate.getTime());
                        Config.setLastLoadHideMeterTime(nowDate.getTime());
                        Config.setHideMeterDiffTime(diffsec);
                    }
                });
            }).start();
        }
    }

    //显示账户信息
    void createBank(){
        // A null or empty account list hides the account section; view_banks is looked up only
        // when there is something to show.
        if(bankAccounts==null||bankAccounts.size()==0){
            ll_bill_account_number.setVisibility(View.GONE);
        }else{
            ll_bill_account_number.setVisibility(View.VISIBLE);
            //处理底部账户信息


            if(bankAccounts!=null&&bankAccounts.size()>0){
                view_banks=findViewById(R.id.view_banks);
                view_banks.setBanks(bankAccounts);
            }
        }

    }
    /**
     * Whether the room details panel is expanded; flipped by the ll_room_show click.
     */
    boolean roomItemsShow=false;
    //动态创建房屋配置信息
    void createRoomItems(){

        // Lays out one text view per room item in rows that wrap by measured width, and starts
        // collapsed with the down arrow.
        ll_room_items_add.removeAllViews();
        iv_room_show.setImageResource(R.drawable.down_arrows_blue);
        ll_room_items.setVisibility(View.GONE);
        if(roomItemList!=null&&roomItemList.size()>0) {
            ll_room_items.setVisibility(View.VISIBLE);
            // Available width is the screen width minus margin_xxlarge; each item needs its text
            // width plus horizontal padding plus margin_large.
            int screenWidth=Config.getScreenWidth()-getResources().getDimensionPixelOffset(R.dimen.margin_xxlarge);
            int remainingWidth=screenWidth;
            int margin_large=getResources().getDimensionPixelOffset(R.dimen.margin_large);
            LinearLayout itemAddLayout=null;
            for (RoomItem roomItem : roomItemList) {
                // Items whose name and value are both empty get no view.
                if (!StringUtils.isEmpty(roomItem.getItemName())||!StringUtils.isEmpty(roomItem.getItemValue())) {
                    View view = getLayoutInflater().inflate(R.layout.item_text, null);
                    TextView tv_item_text = view.findViewById(R.id.tv_item_text);
                    tv_item_text.setText(roomItem.getItemName()+"   "+roomItem.getItemValue());

                    int pading=tv_item_text.getPaddingLeft()+tv_item_text.getPaddingRight();
                    TextPaint textPaint = tv_item_text.getPaint();
                    //取得文字的长度
                    float textWidth = Layout.getDesiredWidth(tv_item_text.getText(), 0, tv_item_text.getText().length(), textPaint);
                    int itemWidth=(int)(pading+margin_large+textWidth);
                    remainingWidth=remainingWidth-itemWidth;
                    //判断余下的宽度是否能创建,如果不能创建则新建一行
                    if(itemAddLayout==null)
                    {
                        itemAddLayout=new LinearLayout(this);
                        itemAddLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        ll_room_items_add.addView(itemAddLayout);
                    }else{
                        if(remainingWidth<0){
                            itemAddLayout=new LinearLayout(this);
                            itemAddLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                            ll_room_items_add.addView(itemAddLayout);
                            remainingWidth=screenWidth-itemWidth;
                        }

                    }
                    itemAddLayout.addView(view);
                }
            }
        }

    }

    void addRowFee(BillFee billFee) {

        // A null fee adds no row and leaves bill_total unchanged.
        if (billFee == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_bill_detail_feetemp, null);
        ShapeTextView stv_smart_type=view.findViewById(R.id.stv_smart_type);
        TextView tv_item_name =  view.findViewById(R.id.tv_item_name);
        TextView tv_item_price =  view.findViewById(R.id.tv_item_price);
        TextView tv_item_dvalue =  view.findViewById(R.id.tv_item_dvalue);
        TextView tv_item_money=  view.findViewById(R.id.tv_item_money);
        TextView tv_item_floorPrice=  view.findViewById(R.id.tv_item_floorPrice);
        TextView tv_reading_date=  view.findViewById(R.id.tv_reading_date);
        String unitName=Config.getFeeTempUnit(billFee.getFeeTempUnit());
        tv_item_name.setText(billFee.getFeeTempName());
        tv_item_price.setText(AppUtils.doble2Str2(billFee.getFeeTempPrice())+unitName);
        // Usage is this reading minus the last one, for example 150 - 120 = 30, shown with its
        // unit and both readings.
        double dvalue=billFee.getFeeTempThisValue()- billFee.getFeeTempLastValue();
        double feeTempValue=billFee.getFeeTempValue();//账单显示
        // For a reading fee with the floor price switched on and above the computed value, the
        // floor price is what bill_total receives. tv_item_money still shows the computed value,
        // greyed and smaller, while the floor price line is emphasised.
        if(billFee.getFeeTempType()==BillFee.type_reading&&billFee.isFloorPriceSwitch()&&billFee.getFloorPrice()>billFee.getFeeTempValue()){//抄表计算
            feeTempValue=billFee.getFloorPrice();
        }
        tv_item_dvalue.setText(AppUtils.doble2Str2(dvalue)+billFee.getFeeTempUnitName()+" ("+AppUtils.doble2Str2(billFee.getFeeTempLastValue())+"-"+AppUtils.doble2Str2(billFee.getFeeTempThisValue())+")" );
        tv_item_money.setText(((billFee.getFeeTempType() ==BillFee.type_derated?"-":""))+AppUtils.doble2Str2(billFee.getFeeTempValue()));
        if(billFee.getFeeTempType()==BillFee.type_reading&&billFee.isFloorPriceSwitch()&&billFee.getFloorPrice()>0){//抄表计算
            tv_item_floorPrice.setVisibility(View.VISIBLE);
            tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item)+ AppUtils.doble2Str2(billFee.getFloorPrice()));
            if(billFee.isFloorPriceSwitch()&&billFee.getFloorPrice()>billFee.getFeeTempValue()){
                tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
                tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_12));
                tv_item_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
                tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_14));
            }

        }
        // Price and usage lines are kept only for reading fees.
        if(billFee.getFeeTempType()!=BillFee.type_reading){
            tv_item_price.setVisibility(View.GONE);
            tv_item_dvalue.setVisibility(View.GONE);
        }
        // Each fee type goes into its own container and changes bill_total: derated fees subtract,
        // the other four add. A type outside these five gets no row and does not affect the total.
        if(billFee.getFeeTempType() ==BillFee.type_fixed){
            bill_total=bill_total+billFee.getFeeTempValue();
            ll_fixedcost.addView(view);
        }
        else if(billFee.getFeeTempType() ==BillFee.type_reading){
            reading_count++;
            bill_total=bill_total+feeTempValue;
            // smartType -1 hides the badge; 0 shows 水 and any other value shows 电.
            if(billFee.getSmartType()!=-1){
                stv_smart_type.setVisibility(View.VISIBLE);
                if(billFee.getSmartType()==0){
                    stv_smart_type.setText("水");
                    stv_smart_type.setSolidColor(R.color.main_color);

                }else{

                    stv_smart_type.setText("电");
                    stv_smart_type.setSolidColor(R.color.state_color2);
                }
            }else{
                stv_smart_type.setVisibility(View.GONE);
            }
            tv_reading_date.setVisibility(TextUtils.isEmpty(billFee.getReadingDate()) ?View.GONE :View.VISIBLE);
            tv_reading_date.setText("抄表日期："+billFee.getReadingDate());
            // A name in hidePrices recolours the price, a name in hideNum recolours the usage and
            // reading date, both with text_state_color7.
            int textPrice=CommonUtils.getColor(hidePrices.contains(billFee.getFeeTempName())?R.color.text_state_color7:R.color.text_item_subtitle_color);
            int textDvalue=CommonUtils.getColor(hideNum.contains(billFee.getFeeTempName())?R.color.text_state_color7:R.color.text_item_subtitle_color);
            tv_item_price.setTextColor(textPrice);
            tv_item_dvalue.setTextColor(textDvalue);
            tv_reading_date.setTextColor(textDvalue);
            ll_readingcost.addView(view);
        }
        else if(billFee.getFeeTempType() ==BillFee.type_hand){
            bill_total=bill_total+billFee.getFeeTempValue();
            tv_item_dvalue.setVisibility(View.VISIBLE);
            tv_item_dvalue.setText("金额下期归零");
            ll_handcost.addView(view);
        }
        else if(billFee.getFeeTempType() ==BillFee.type_derated){
            tv_item_dvalue.setVisibility(View.VISIBLE);
            tv_item_dvalue.setText(noClearMoney.contains(billFee.getFeeTempName())?"金额下期保留":"金额下期归零");
            bill_total=bill_total-billFee.getFeeTempValue();
            ll_deratedcost.addView(view);
        }
        else if(billFee.getFeeTempType() ==BillFee.type_changeHouse){
            bill_total=bill_total+billFee.getFeeTempValue();
            ll_changehouse.addView(view);
        }
    }




    //************* onClick单击事件 *************//
    private void billCzType(int czType) {
        // Builds the reminder text from the popup title, room, total and rent day. czType 0 opens
        // the SMS app addressed to the customer with that body; any other value shares it as text
        // through wsm.
        String sendMsg=billCzView.getCzTitle()+"\n"+billCzView.getCzRoom()+"-租金";
        sendMsg=sendMsg+"\n账单金额:"+ AppUtils.doble2Str2(bill.getTotalMeoney());
        sendMsg=sendMsg+"\n交租日期:"+bill.getRentDay();
        if(czType==0){
            Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+customer.getPhone()));
            intent.putExtra("sms_body",sendMsg);
            startActivity(intent);
        }else{
            wsm.shareByWeixin(wsm.new ShareContentText(sendMsg),0);//发送给微信好友
        }
    }
    //计算抄表费用
    void bill_calculate(){
        // reading_count comes from the last render, so it is 0 until initData has drawn the fees,
        // or when the bill has no reading fee.
        if(reading_count==0){
            Tools.Toast_S("请先添加抄表费用");
            return;
        }
        Intent intent=new Intent(this, BillReadingActivity.class);
        intent.putExtra("bill",bill);
        intent.putExtra("customer",customer);
        startActivity(intent);
    }
    //清算:没有清算单时选择清算日期创建,否则查看清算单
    void checkOut(){
        // Without a clean bill, a date dialog asks for the clean date and passes it to
        // createCleanBill; otherwise the existing clean bill opens.
        if(cleanBill==null){
            DialogUtils.showDataDialog(mContext,null,"清算日期",0,null,null,
                    object -> createCleanBill(false,0,object.toString()));
        }else{
            actionBillDetail(cleanBill.getId());
        }
    }
    @Override
    public void actionBillDetail(String billId) {
        super.actionBillDetail(billId);
    }
    private void showTelDialog() {
        new CustomDialog.Builder(BillDetailActivity.this)
                .setTitle(R.string.text_confirm_phone)
                .setMessage(customer.getPhone())
                .setNeutralButton(R.string.dlg_bt_cancel,null)
                .setNegativeButton(R.string.text_call, (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+customer.getPhone())));
                })
                .create().show();
    }
    private void sendSms(){
        if(StringUtils.isEmpty(customer.getPhone())){
            Tools.Toast_S("当前租客无电话号码,不能短信发送!");
            return;
        }
        // The SMS body is the bill text from PrintUtils.getPrintStr; sentBill runs as soon as the
        // SMS app is launched, whether or not the message is actually sent.
        Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+customer.getPhone()));
        intent.putExtra("sms_body", PrintUtils.getPrintStr(bill,bankAccounts,true,false,house,room,customer));
        startActivity(intent);
        sentBill();
    }
    private void requestStorage(int sendType) {
        // With both storage permissions granted the image is sent directly. Otherwise a dialog
        // explains the need, and choice 0 requests them, with BillImgPermissionCallback sending
        // only when all are granted.
        if (XXPermissions.isGranted(mContext, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)) {
            sendBillImgByType(sendType);
        }
        else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用相册权限以便发送图片账单给租客", object -> {
                if((int)object==0){//去授权
                    XXPermissions.with(mContext)
                            // 申请单个权限
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            // 申请多个权限
                            .permission(Permission.READ_EXTERNAL_STORAGE)
                            .request(new BillImgPermissionCallback(BillDetailActivity.this,sendType));
                }
            });
        }
    }
    final void sendBillImgByType(int sendType){
        // The progress dialog closes either in onActivityResult or after 10 seconds through the
        // delayed post, whichever comes first.
        showProcessDialog("账单生成中...");
        Intent intent=new Intent(mContext, BillDetailImageActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("house",house);
        bundle.putSerializable("room", room);
        bundle.putSerializable("customer",customer);
        bundle.putSerializable("bill", bill);
        intent.putParcelableArrayListExtra("bankAccounts", (ArrayList<? extends Parcelable>) bankAccounts);
        // sendType is 0, 1 or 2 from tv_bill_sendWx, tv_bill_sendZfb and tv_bill_sendQQ, and 3
        // from tv_bill_save, which onActivityResult treats as save-only.
        intent.putExtra("sendType",sendType);
        intent.putExtra("qrUrl",qrUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent,SEND_BILL_IMAGE);
        new Handler().postDelayed(() -> closeProcessDialog(),10000);
    }
    private void sendwxByTxt(){
        // Shares the same bill text as the SMS path, and likewise marks the bill sent right after
        // starting the share.
        wsm.shareByWeixin(wsm.new ShareContentText(PrintUtils.getPrintStr(bill,bankAccounts,true,false,house,room,customer)),0);
        sentBill();
    }
    private void sendZfbByTxt(){
        alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentText(PrintUtils.getPrintStr(bill,bankAccounts,true,false,house,room,customer)));
        sentBill();
    }
    private void sendImgTip(){
        // The flag is cleared before the dialog shows, so the tip appears only on the first image
        // send Config records.
        if(Config.getBillIsFiristSend()){
            Config.setBillIsFiristSend(false);
            new CustomDialog.Builder(BillDetailActivity.this)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage( R.string.dlg_send_billImg_first)
                    .setNegativeButton(R.string.dlg_custom_btn,null)
                    .create().show();
        }
    }
    /**
     * Animates, then reloads. normalBillToAccount counts toward the rating prompt.
     * cleanBillToAccount broadcasts CustomerDelete after 2 s, which closes this screen through its
     * own receiver unless isUnRelet is set.
     */
    @Override
    public void billToAccount(int resultCode) {
        super.billToAccount(resultCode);
        //播放动画
        toAccountAnima();
        initData();
        switch (resultCode) {
            case normalBillToAccount://到账
                //设置评分功能
                checkApkEvaluate();
                break;
            case cleanBillToAccount://退房
                baseHandler.postDelayed(()->{

                    sendBroadcast(Constants.CustomerDelete);
                },2000);
                break;
            default:
                break;
        }


    }
    void toAccountAnima(){
        // Plays the scale animation on the received stamp; initData, run right after it, then sets
        // the stamp's visibility and image.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.toaccount_scale);
        iv_toAccount_anima.startAnimation(animation);
    }


    private void sendBindMsg() {
        Intent intent=new Intent(mContext, CustomerRequestBindActivity.class);
        intent.putExtra("customerId",customer.getId());
        // qrUrl may still be null here if loadQr has not returned yet.
        intent.putExtra("qrCodeUrl", qrUrl);
        startActivity(intent);
    }
    //************设置已发送后台服务
    private void sentBill(){
        new Thread(() -> {
            // Reports the send to the server and, on success, updates the local record. A failed
            // local update turns the result into DbException so the handler reports an error, and
            // the result always reaches the handler as sms.
            AppApi.AppApiResponse result= BillApi.sentBill(billId);
            if("SUCCESS".equals(result.resultCode)){//调取接口成功设置为已发送
                if(!BillDao.sentBill(billId)){
                    result.resultCode="DbException";
                }
            }
            Message msg = handler.obtainMessage(sms);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }
    private void sendWJZ(){
        showProcessDialog("发送中");
        new Thread(() -> {
            List<Bill> bills=new ArrayList<>();
            bills.add(bill);
            // Sends this single bill through the batch API, together with the local sync version
            // for the BILL model.
            AppApi.AppApiResponse result= BillApi.sendBatch(bills,SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL));
            if("SUCCESS".equals(result.resultCode)){//调取接口成功设置为已发送
                List<BillApi.bathcSendResult> bathcSendResults= BillApi.parseSendBatch(result.content.toString());
                // The loop keeps the status and message of the last returned entry, which with one
                // bill in the batch is that bill's own result.
                for (int i=0;i<bathcSendResults.size();i++){
                    BillApi.bathcSendResult bathcSendResult=bathcSendResults.get(i);
                    bill.sendResult=bathcSendResult.Status;
                    bill.sendResultMsg=bathcSendResult.Msg;
                }
                // The customer's bind status follows the send result: success for an unbound
                // customer marks it bound, TENANTNOTBIND for a bound one marks it unbound, and
                // each change broadcasts CustomerUpdate.
                if("SUCCESS".equals(bill.sendResult)&&customer.getTenantBindStatus()==Customer.unbind){//如果原来是没绑关注公众号,发送成功设置绑定成功
                    CustomerDao.bindCustomer(customer,true);
                    sendBroadcast(Constants.CustomerUpdate);
                }else if("TENANTNOTBIND".equals(bill.sendResult)&&customer.getTenantBindStatus()==Customer.bind){//如果原来是绑关注公众号,发送返回未绑定设置未绑定
                    CustomerDao.bindCustomer(customer,false);
                    sendBroadcast(Constants.CustomerUpdate);
                }
                // A failed local status update turns the result into DbException, so the handler
                // shows an error instead of success.
                if(!BillDao.updateSendStatus(bills,bathcSendResults)) {
                    result.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(wjz);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }
    private void sendWJZ_cj(){
        showProcessDialog("请稍后");
        new Thread(() -> {
            // A successful reminder for an unbound customer marks that customer bound and
            // broadcasts CustomerUpdate.
            AppApi.AppApiResponse result= BillApi.sendCz(bill.getId());
            if("SUCCESS".equals(result.resultCode)&&customer.getTenantBindStatus()==Customer.unbind){//调取接口成功设置账单状态
                CustomerDao.bindCustomer(customer,true);
                sendBroadcast(Constants.CustomerUpdate);
            }
            Message msg = handler.obtainMessage(wjz_cz);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    private void setCallIcon(){
        // With no phone both controls are hidden. Received or clean bills show the call button.
        // Other bills show the text link that opens the reminder popup. Listeners are cleared on
        // whichever control is hidden.
        if(StringUtils.isEmpty(customer.getPhone())){
            tv_bill_phone.setVisibility(View.GONE);
            ib_bill_phone.setVisibility(View.GONE);

            tv_bill_phone.setOnClickListener(null);
            ib_bill_phone.setOnClickListener(null);
        }else if(bill.getToAccount()||bill.getBillType()==Bill.cleanBill_type){//已到账已清算账单拨打电话
            tv_bill_phone.setVisibility(View.GONE);
            ib_bill_phone.setVisibility(View.VISIBLE);

            tv_bill_phone.setOnClickListener(null);
            ib_bill_phone.setOnClickListener(onClickListener);
        }
        else{//未到账账单叫租客到租房app查看欠租
            tv_bill_phone.setVisibility(View.VISIBLE);
            ib_bill_phone.setVisibility(View.GONE);

            tv_bill_phone.setOnClickListener(onClickListener);
            ib_bill_phone.setOnClickListener(null);
        }
    }

//************* 事件处理 *************//
  AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Bundle bundle = new Bundle();
          // Opens the full-size viewer at the tapped photo, passing the whole customer photo list.
          bundle.putInt("select", 2);
          bundle.putInt("position",position);
          bundle.putSerializable("images",(Serializable) customerPictureList);//租客照片
          Intent intent = new Intent(mContext, ViewBigImageActivity.class);
          intent.putExtras(bundle);
          startActivity(intent);
      }
  };

    BillBottomView.BottomClickListener bottomClickListener = id -> {
        switch (id){
            case R.id.tv_bill_clear:
               checkNotAccountBillCount();
                break;
            case R.id.tv_bill_print:
                List<Bill> billList = new ArrayList<>();
                billList.add(bill);
                Intent intent = new Intent(this, BillBatchPrintActivity.class);
                intent.putExtra("Message", PrintUtils.getPrintStr(bill,bankAccounts,false,true,house,room,customer));
                // Received bills title the printout with the names stored on the bill, other bills
                // with the current house and room.
                String messageTitle1=house.getHouseName()+"  "+room.getRoomName()+"  "+customer.getName()+"\n\n";
                if(bill.getToAccount()){
                    messageTitle1=bill.getHouseName()+"  "+bill.getRoomName()+"  "+customer.getName()+"\n\n";
                }
                intent.putExtra("messageTitle", messageTitle1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bill",bill);
                intent.putExtras(bundle);
                startActivity(intent);
                OperationLogApi.AddLog("蓝牙打印",null);
                break;
            case R.id.tv_bill_toaccount:
                // The same button revokes a received bill and marks an unpaid one as received.
                if(bill.getToAccount()){
                    showRevokeDialog();
                }else{
                    actionToAccount();
                }
                break;
            case R.id.tv_bill_send:
                createBillSendPopup();
                break;
            case R.id.tv_bill_calculate:
                bill_calculate();
                OperationLogApi.AddLog("计算费用",null);
                break;
            case R.id.tv_bill_more:
                createBillMoreOpView();
                break;
            default:
        }
    };

    View.OnClickListener onClickListener=new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          switch (v.getId()){
              case R.id.ll_head_left:

                  finish();
                  break;
              case R.id.btn_head_right:
                  // An unpaid bill is edited in BillAddActivity, a received one in
                  // UpdPaidActivity.
                  if (!bill.getToAccount()) {
                      Intent intent1 = new Intent(BillDetailActivity.this, BillAddActivity.class);
                      intent1.putExtra("house", house);
                      intent1.putExtra("room", room);
                      intent1.putExtra("customerId", customer.getId());
                      intent1.putExtra("customerName", customer.getName());
                      intent1.putExtra("billId", bill.getId());
                      startActivity(intent1);
                  } else {
                      Bundle bundle = new Bundle();
                      bundle.putSerializable("bill", bill);
                      startActivity(UpdPaidActivity.class,bundle);
                  }
                  break;
              case R.id.tv_bill_phone:
                  createBillCzView();
                  break;
              case R.id.ll_room_show:
                  if(roomItemsShow){
                      ll_room.setVisibility(View.GONE);
                      roomItemsShow=false;
                      iv_room_show.setImageResource(R.drawable.down_arrows_blue);

                  }else{
                      ll_room.setVisibility(View.VISIBLE);
                      roomItemsShow=true;
                      iv_room_show.setImageResource(R.drawable.up_arrows_blue);
                      // The scroll to the bottom waits 200 ms so the expanded panel is laid out
                      // first.
                      handler.postDelayed(()->{
                          sl_content.fullScroll(NestedScrollView.FOCUS_DOWN);
                      },200);
                  }
                  break;
              case R.id.ib_bill_phone:
                  showCustomAlertDialog(R.array.cus_history_phone_sms);
                  break;
              default:
                  break;
          }
      }
    };
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Closes any progress dialog first, so each background sender's dialog ends here
            // whatever the outcome.
            closeProcessDialog();
            AppApi.AppApiResponse result=(AppApi.AppApiResponse)msg.obj;
            // A non-success result for any what code goes to handleError instead of the switch.
            if("SUCCESS".equals(result.resultCode)){
                switch (msg.what){
                    case sms://短信发送成功
                      sendBroadcast(Constants.BillSend);
                      break;
                    case wjz_cz:
                        Tools.Toast_S(BillDetailActivity.this,"催租成功");
                        break;
                    case wjz_status://公众号状态查询返回
                        if(msg.arg1==1){
                            sendWJZ_cj();
                        }else{
                            sendWJZ();
                        }
                        break;
                    case wjz://公众号发送账单
                        // A successful send installs a fresh snapshot marked sent and unpaid,
                        // which the resend check in BillDetailReceiver reads.
                        if("SUCCESS".equals(bill.sendResult)){
                            billSnap=new BillSnap();
                            billSnap.setStatus(BillSnap.stauts_send);
                            billSnap.setIsPay(BillSnap.pay_no);
                            Tools.Toast_S(BillDetailActivity.this,"发送成功");
                            sendBroadcast(Constants.BillUpdate);
                        }else{//发送失败提示信息
                            CustomDialog.Builder builder=new CustomDialog.Builder(BillDetailActivity.this)
                                    .setTitle(R.string.text_bill_send_fail)
                                    .setMessage(bill.sendResultMsg)
                                    .setPositiveButton(R.string.dlg_custom_btn,null);
                            // Only a TENANTNOTBIND failure offers the bind button, which opens
                            // CustomerRequestBindActivity.
                            if("TENANTNOTBIND".equals(bill.sendResult)){
                                builder.setNegativeButton(R.string.text_notice_bind, (dialog, which) -> {
                                    sendBindMsg();
                                    builder.dismiss();
                                });
                            }
                            // The failure dialog is skipped when the activity is already
                            // finishing.
                            if(!((Activity) mContext).isFinishing()) {
                                builder.create().show();
                            }
                        }
                        break;

                    default:
                        break;
                }
                // After any successful result the date block is rebuilt from the current bill.
                if(bill !=null){//重新设置账单日期信息
                    createItems(bill.getBillDate(customer,false),ll_content_top);
                }
            }else{
                handleError(result);
            }
        }
    };

    BillCzView billCzView=null;
    /**
     * Shared by the reminder popup and the more-options popup; only some ids close the popup after
     * acting.
     */
    BillBasePopView.ViewClickListener viewClickListener= id -> {
        switch (id){
            case R.id.ll_bill_phone_cz://电话催租
                showTelDialog();
                break;
            case R.id.ll_bill_sendSms_cz://发送短信催租
                billCzType(0);
                break;
            case R.id.ll_bill_sendWx_cz://发送微信
                billCzType(1);
                break;
            case R.id.ll_bill_phone_copy://复制租客电话
                Tools.copyStr(customer.getPhone());
                break;
            case R.id.ll_bill_gzh_cz://催租
                sendWJZ_cj();
                break;
            case R.id.tv_bill_look_customer://查看租客账单
                Intent intent1 = new Intent(BillDetailActivity.this, BillListActivity.class);
                intent1.putExtra("customerId", customer.getId());
                startActivity(intent1);
                closePopView();
                break;
            case R.id.tv_bill_send_cancel:
                closePopView();
                break;
            case R.id.tv_bill_checkout:
                checkOut();
                closePopView();
                break;
            case R.id.tv_calc_rounded:
                actionCalcRounded();
                closePopView();
                break;
            case R.id.tv_calc_late_fee:
                actionCalcLateFee();
                closePopView();
                break;
            case R.id.tv_meter_change:
                actionMeterChange();
                closePopView();
                break;
            case R.id.tv_bill_delete:
                deleteDialog(bill);
                break;
            case R.id.ll_template://催租模板设置
                // Edits the reminder template; the noticeUpd result makes billCzView refresh its
                // text.
                Intent intent = new Intent(this, NoticeTempletAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("NoticeTemplet", billCzView.getNoticeTemplet());
                bundle.putBoolean("isCz",true);
                intent.putExtras(bundle);
                startActivityForResult(intent,noticeUpd);
                break;
            default:
                break;
        }
    };

    BillSendPopup.SendClickListener sendClickListener= id->{
            switch (id){
                case R.id.tv_bill_sendwjz:
                    sendWJZ();
                    break;
                case R.id.tv_bill_sendWx:
                    // Config.getBillTxtSend chooses plain text; otherwise the storage permission
                    // is checked before the image is built.
                    if(Config.getBillTxtSend()){
                        sendwxByTxt();
                        OperationLogApi.AddLog("发送微信文字账单",null);
                    }else{
                        requestStorage(0);
                    }
                    break;
                case R.id.tv_bill_save:
                        // Saving the image goes straight to sendBillImgByType without the
                        // permission check.
                        sendBillImgByType(3);
                    break;
                case R.id.tv_bill_sendSms:
                    OperationLogApi.AddLog("发送短信账单",null);
                    sendSms();
                    break;
                case R.id.tv_bill_sendZfb:
                    if(Config.getBillTxtSend()){
                        sendZfbByTxt();
                        OperationLogApi.AddLog("发送支付宝文字账单",null);
                    }else{
                        requestStorage(1);
                    }
                    break;
                case R.id.tv_bill_sendQQ:
                    requestStorage(2);
                    break;
                case R.id.tv_bill_copy:
                    Tools.copyStr(PrintUtils.getPrintStr(bill,bankAccounts,true,false,house,room,customer));
                    break;
                default:
                    break;
            }
    };
    //************* 分享处理 Start*************//

    private void createBillCzView() {
        // The popup is built once and refreshed with the current house, room, customer and bill on
        // every open, then anchored to the bottom of sl_content.
        if(billCzView==null){
            billCzView=new BillCzView(mContext);
        }
        billCzView.setData(house,room,customer,bill);//设置弹出信息
        showPopView(billCzView,true,-1,-2,0.5f);
        commonPopupWindow.showAtLocation(sl_content,Gravity.BOTTOM,0,0);
        billCzView.addViewClickListener(viewClickListener);
    }
    //创建账单分享栏
    private void createBillSendPopup(){
        billSendPopup.showPopupWindow();
    }
    private CustomAlertDialog phoneDialog;
    private void showCustomAlertDialog(int menu) {
        phoneDialog =new CustomAlertDialog.Builder(BillDetailActivity.this)
                .addMenus(menu, view -> {
                    // Menu tags: 0 confirms and dials, 1 opens SMS to the customer with no body, 2
                    // copies the phone. The dialog closes after any choice.
                    switch (Integer.valueOf(view.getTag().toString())){
                        case 0:
                            showTelDialog();
                            break;
                        case 1:
                            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+customer.getPhone())));
                            break;
                        case 2:
                            Tools.copyStr(customer.getPhone());
                            break;
                        default:
                            break;
                    }
                    phoneDialog.dismiss();
                })
                .create();
                phoneDialog.show();
    }

    private void createBillMoreOpView(){
        // A new view is built on each open and anchored at the bottom-left of sl_content.
        BillMoreOpView billMoreOpView=new BillMoreOpView(mContext);
        billMoreOpView.setData(bill);
        showPopView(billMoreOpView,true,-2,-2,1);
        commonPopupWindow.showAtLocation(sl_content,Gravity.BOTTOM|Gravity.LEFT,0,0);
        billMoreOpView.addViewClickListener(viewClickListener);
    }

    @Override
    public void showPopWindow() {
        super.showPopWindow();
        //界面布局完成后再居中显示弹窗

        sl_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the popup is centred only once, on the next layout pass
                // after the call.
                sl_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                commonPopupWindow.showAtLocation(sl_content, Gravity.CENTER,0,0);
            }
        });


    }
   //****************************动作处理***********************//

    private void actionCalcLateFee(){
        double oldLateFeeMoney=0;
        // Passes the value of the first fee named 违约金 with type 9, or 0 when there is none.
        for(BillFee billFee: billFeeList){
            if(billFee.getFeeTempName().equals("违约金")&&billFee.getFeeTempType()==9){
                oldLateFeeMoney=billFee.getFeeTempValue();
                break;
            }
        }
        Bundle bundle=new Bundle();
        bundle.putSerializable("bill",bill);
        bundle.putSerializable("oldLateFeeMoney",oldLateFeeMoney);
        startActivity(CalcLateFeeActivity.class,bundle);
    }
    private void actionCalcRounded(){
        Bundle bundle=new Bundle();
        bundle.putSerializable("bill",bill);
        startActivity(CalcRoundedActivity.class,bundle);
    }
    private void actionMeterChange(){
        Bundle bundle=new Bundle();
        bundle.putSerializable("house",house);
        bundle.putSerializable("customer",customer);
        bundle.putSerializable("bill",bill);
        startActivity(MeterChangeActivity.class,bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. An image send closes the dialog, marks the bill sent, shows
        // the one-time tip and forwards the result to the Tencent SDK. sendType 3 in the returned
        // data means the image was only saved, so the bill is not marked sent.
        if(resultCode==RESULT_OK){
            if(sms==requestCode){
                sentBill();
            }else if(SEND_BILL_IMAGE==requestCode){
                closeProcessDialog();
                if(data.getIntExtra("sendType",0)!=3){
                    sentBill();
                }
                sendImgTip();
                Tencent.onActivityResultData(requestCode,resultCode,data,qsm.iUiListener);
                if(data.getIntExtra("sendType",0)==3){//保存成功
                    Tools.Toast_S("保存成功");
                }
            }else  if(noticeUpd==requestCode){
                if(billCzView!=null){
                    billCzView.updMsg();
                }
            }
        }
    }
    ApkEvaluateDialog dlg;
    void checkApkEvaluate() {
        Config.ApkEvaluate apkEvaluate=Config.getApkEvaluate();
        // Stops once the app has been rated. Otherwise each call increments and saves the counter
        // before testing it, so the dialog first shows when apkDayNum is at least 7 and the
        // counter exceeds 7, for example on the eighth call after seven days.
        if(apkEvaluate.apkEvaluateStatus)return;//是否已评分
        apkEvaluate.apkToaccountNum++;
        Config.setApkEvaluate(apkEvaluate);
        if(apkEvaluate.apkDayNum>=7&&apkEvaluate.apkToaccountNum>7){//使用满七天且到账超过七次
            dlg =new ApkEvaluateDialog(this);
            dlg.setItemViewClick(shareClick);
            dlg.show();
        }
    }
    ApkEvaluateDialog.ItemViewClick shareClick = view -> {
        createPopView(view);

    };

    //创建Share按钮选择弹窗
    private void createPopView(View parentView) {
        // Builds the share text for each channel and shows the popup near the tapped view;
        // showItem's flags choose which channels appear.
        sharePopView = new ShareFunctionPopView(BillDetailActivity.this,"选择推荐方式","房东利器");
        url="http://m.rentapp.example/";
        //准备微信分享需要的内容
        wxTitle="房东利器";
        wxDescription="房东必备收租工具。\n轻松管理多套房产，免费下载！";
        sharePopView.setWXContent(wxTitle,wxDescription ,url,null,"微信推荐");
        //准备QQ分享需要的内容
        qqTitle="房东利器";
        qqDescription="房东必备收租工具。\n轻松管理多套房产，免费下载！";
        sharePopView.setQQContent(qqTitle,qqDescription ,url,"https://www.rentapp.example/images/Logo186.jpg","QQ推荐");
        //准备短信分享需要的内容
        smsMsg="房东必备收租工具，轻松管理多套房产，点击http://m.rentapp.example/免费下载。";
        sharePopView.setSmsContent(new ArrayList<String>(),smsMsg,"短信推荐");
        sharePopView.showItem(false,true,true,true,true);
        sharePopView.showPopupWindow(parentView,0, 10);
    }
    ///////////////////注册广播//////////////////////////
    BillDetailActivity.BillDetailReceiver billDetailReceiver=null;

    private void registeCustomerDetailReceiver() {
        // Registered in onCreate and unregistered in onDestroy; every listed action either closes
        // this screen or reloads it.
        billDetailReceiver = new BillDetailActivity.BillDetailReceiver();
        super.registerReceiver(billDetailReceiver,
                Constants.CustomerDelete,
                Constants.BillUpdate,
                Constants.BillAdd,
                Constants.BillDelete,
                Constants.CustomerRelet,
                Constants.BillSend,
                Constants.BillPrint,
                Constants.OnlineRentsOpen,
                Constants.WRITE_EXTERNAL_STORAGE,
                Constants.BillLateFeeSet,
                Constants.SYNCHRODATA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(billDetailReceiver != null) {
            super.unregisterReceiver(billDetailReceiver);
        }
        // Dismisses the rating dialog so it does not outlive the activity.
        if(dlg!=null){
            dlg.dismiss();
            dlg=null;
        }
    }
    //广播处理
    private class BillDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.CustomerDelete:
                case Constants.BillAdd:
                case Constants.BillDelete:
                case Constants.CustomerRelet:
                    // isUnRelet belongs to the base class; while it is set these actions leave the
                    // screen open.
                    if(!isUnRelet){
                        finish();
                    }
                    break;
                case Constants.BillUpdate:
                    initData();
                    //显示菜单
                    if(intent.getIntExtra("showSendAgain",0)==1&&bill!=null&&(bill.getBillSent()||billSnap!=null&&billSnap.getStatus()!=0)){//设置重新发送
                        billSendPopup.setSendAgain();
                        createBillSendPopup();
                    }
                    break;
                default:
                    // Every other registered action simply reloads the bill.
                    initData();
                    break;
            }
        }
    }




}
