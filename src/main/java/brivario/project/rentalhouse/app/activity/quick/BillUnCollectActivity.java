/*
 * Shows uncollected bills in two tabs, one grouped by rent day and one by property, and runs batch
 * operations on them. onCreate builds the header, the two fragments and a broadcast receiver. The
 * header button opens a batch menu whose choice sets editType, which puts the screen into a
 * selection mode where the fragments report picked bills into the static bills list. The bottom
 * send bar then runs the chosen action on that list: sending happens on a worker thread that
 * reports back through a Handler, while printing and transferring open other screens. Broadcasts
 * from other screens end selection mode or start a single bill's transfer into income and expense
 * records.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillOpBaseActivity;
import brivario.project.rentalhouse.app.activity.quick.bill.BillBatchToAccountActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.fragment.index.BaseBillUnCollectFragment;
import brivario.project.rentalhouse.app.fragment.index.BillUnCollectByDateFragment;
import brivario.project.rentalhouse.app.fragment.index.BillUnCollectByHouseFragment;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.BillBatchOpView;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;
import brivario.project.rentalhouse.app.widgets.popupWindow.UnCollectBillFilterView;
import brivario.project.rentalhouse.app.widgets.popupWindow.UnCollectBillHelpView;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 未收账单列表
 */
public class BillUnCollectActivity extends BillOpBaseActivity {

    private Context mContext;  // 上下文
    private String[] titles = {"按收租日", "按房产"};  // 标题
    /**
     * Holds the two tab fragments in tab order, so an index here matches titles and billGroupType.
     */
    private List<Fragment> mFragments = new ArrayList<>();  // acitivity管理fragment

    private LinearLayout ll_content;  // 内容层
    private LinearLayout ll_top;
    private LinearLayout ll_loading;  // 加载中层
    private TabLayout mTabLayout;  // 上面选项卡
    private CustomViewPager vp_show; // 展示层
    private FragmentAdapter mAdapter; // fragment管理
    private BaseBillUnCollectFragment billUByDFragment;  // 按收租日
    private BaseBillUnCollectFragment billUByHFragment;  // 按房产
    /**
     * Kept equal to the page index by onPageScrolled; changeMenu and actionCalcRounded read it to
     * pick which fragment to address.
     */
    private int billGroupType = 0;  // 账单按那种方式分组　按收租日0/按房产1/

    private LinearLayout ll_send;  // 批量操作按钮
    private TextView tv_send; //　批量操作发送按钮


    /**
     * Static shared selection: a fragment's selection listener replaces it, leaving batch mode
     * clears it, and onDestroy replaces it. actionBillSend sends exactly this list.
     */
    public static List<Bill> bills = new ArrayList<>();
    /**
     * Filled on the send thread with bills whose reported status is not SUCCESS, and emptied at
     * the start of each batch send.
     */
    public static List<Bill> sendErrorBills = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_uncollected);
        mContext = this;
        // The receiver is registered after initView because its handlers call changeMenu, which
        // uses the fragments that initView creates.
        initHead();
        initView();
        registeReceiver();

    }

    private ImageView iv_filter;
    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_shortcut);
        Drawable drawable= CommonUtils.getDrawable(R.drawable.ic_uncollect_help);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_head_right.setCompoundDrawables(drawable,null,null,null);
        tv_head_right.setVisibility(View.VISIBLE);
        setRightIcon();
        tv_head_middle.setText(R.string.text_uncollectedbill);
        ll_head_left.setOnClickListener(onClickListener);
        tv_head_right.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * Restores the batch icon with empty text, undoing the cancel label that changeMenu sets on
     * entering batch mode.
     */
    private void setRightIcon() {
        // 批量操作
        Drawable drawable_p = CommonUtils.getDrawable(R.drawable.ic_batch_operation);
        // 这一步必须要做,否则不会显示.
        drawable_p.setBounds(0, 0, drawable_p.getMinimumWidth(), drawable_p.getMinimumHeight());
        btn_head_right.setCompoundDrawables(drawable_p,null,null,null);
        btn_head_right.setText("");
    }

    /**
     * 初始化界面数据
     */
    private void initView(){
        // 显示层
        ll_content = findViewById(R.id.ll_content);
        ll_top = findViewById(R.id.ll_top);
        ll_loading = findViewById(R.id.ll_loading);
        iv_filter = findViewById(R.id.iv_filter);
        mTabLayout = findViewById(R.id.table_layout);
        tv_send = findViewById(R.id.tv_send);
        ll_send = findViewById(R.id.ll_send);
        billUByDFragment = new BillUnCollectByDateFragment();
        billUByHFragment = new BillUnCollectByHouseFragment();
        mFragments.add(billUByDFragment);
        mFragments.add(billUByHFragment);
        vp_show = findViewById(R.id.vp_show);
        // 创建适配器
        mAdapter = new FragmentAdapter(getSupportFragmentManager(),mFragments ,titles);
        vp_show.setAdapter(mAdapter);
        // Swiping is disabled, so the tab bar is the only way to change pages.
        vp_show.setPagingEnabled(false);
        mTabLayout.setupWithViewPager(vp_show);
        vp_show.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Set on every scroll callback, so once a tab change settles it holds the shown
                // index: 0 for rent day, 1 for property.
                billGroupType = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Each fragment passes its whole current selection, so the static list is replaced rather
        // than merged, and the title shows its size. For example, three ticked bills give 已选3账单.
        billUByDFragment.addBillSelectListenter((b)->{
            bills = b;
            tv_head_middle.setText("已选" + bills.size() + "账单");
        });
        billUByHFragment.addBillSelectListenter((b)->{
            bills = b;
            tv_head_middle.setText("已选" + bills.size() + "账单");
        });


        ll_send.setOnClickListener(onClickListener);
        iv_filter.setOnClickListener(onClickListener);
    }

    private BillBatchOpView bv_op;
    private int editType;  //  1:批量发送、2:批量打印、3:计算滞纳金、4:批量转入收支、5:计算凑整账单
    /**
     * Label and icon for each editType, read at index editType - 1. The slots for types 3 and 5
     * hold 0 because those types run at once and go back to 0 before changeMenu can read them.
     */
    private int[] opStr = new int[]{R.string.text_send, R.string.text_print, 0,  R.string.head_title_bill_toacount, 0};
    private int[] opIcon = new int[]{R.drawable.bill_send_icon_selector, R.drawable.bill_print, 0, R.drawable.icon_batch_toaccount_blue, 0};
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()){
            case R.id.iv_filter:  // 账单筛选
                showFilter();
                break;
            case R.id.ll_send:  // 执行批量操作
                // Ignores rapid repeat taps, so a batch action such as a send is not started
                // twice.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                // With an empty static selection, no batch action runs.
                if(BillUnCollectActivity.bills.size() == 0){
                    Tools.Toast_S("请选择账单！");
                    return;
                }
                // Only types 1, 2 and 4 leave the screen in batch mode, so they are the only ones
                // with an action here.
                switch (editType){
                    case 1:
                        actionBillSend();
                        break;
                    case 2:
                        actionBillPrint();
                        break;
                    case 4:
                        actionBatchBillToAccount();
                }
                break;
            case R.id.ll_head_left:  // 返回
                finish();
                break;
            case R.id.tv_head_right: // 未收账单帮助
                showHelp();
                break;
            case R.id.btn_head_right:  //  批量操作
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                // The same header button toggles: outside batch mode it opens the menu, and inside
                // it acts as cancel and leaves batch mode.
                if(editType == 0){
                    showMenu();
                }else if(editType == 1 || editType == 2 || editType == 4){
                    editType = 0;
                    changeMenu();
                }
                break;
            default:
                break;
        }
    };

    /**
     * One popup is reused and seeded with the last applied filters, so the user edits the previous
     * choice.
     */
    private void showFilter(){
        if(filterView == null){
            filterView = new UnCollectBillFilterView(mContext);
        }
        filterView.setFilters(billTypes, status);
        filterView.showPopupWindow(mTabLayout);

        // On close, the chosen types and statuses go to both fragments and both reload, so either
        // tab shows the same filtered set. The icon switches to its second variant when any filter
        // is set.
        filterView.addCloseClickListener(view -> {
            billTypes = filterView.getTypes();
            status = filterView.getStatus();
            filterView.dismiss();
            billUByDFragment.setFilters(billTypes, status);
            billUByHFragment.setFilters(billTypes, status);
            billUByDFragment.loadBills();
            billUByHFragment.loadBills();
            iv_filter.setBackground(CommonUtils.getDrawable(
                    billTypes.size() <= 0 && status.size() <= 0 ? R.drawable.ic_filter_blue : R.drawable.ic_filter_blue1));
            });
    }

    /**
     *  批量操作菜单
     */
    private void showMenu(){
        // The popup and its click listener are built once; later calls only show it again.
        if(bv_op == null){
            bv_op = new BillBatchOpView(mContext);
            bv_op.addViewClickListener(viewId -> {
                switch (viewId){
                    case R.id.tv_bill_batch_send:  // 批量发送
                        editType = 1;
                        break;
                    case R.id.tv_bill_batch_print:  // 批量打印
                        editType = 2;
                        break;
                    case R.id.tv_bill_batch_late_fee:  // 计算滞纳金
                        editType = 3;
                        break;
                    case R.id.tv_bill_batch_toaccount:  // 批量转入收支
                        editType = 4;
                        break;
                    case R.id.tv_bill_batch_rounded:  // 计算凑整账单
                        editType = 5;
                        break;
                }
                bv_op.dismiss();
                // Types 1, 2 and 4 need bills picked first, so they enter selection mode. Types 3
                // and 5 act straight away and reset editType to 0 without touching the menu.
                if(editType == 1 || editType == 2 || editType == 4) {
                    changeMenu();
                }else if(editType == 3){
                    actionCalcLateFee();
                    editType = 0;
                }else {
                    actionCalcRounded();
                    editType = 0;
                }
            });
        }
        bv_op.showPopupWindow(btn_head_right);
    }

    /**
     *  更改菜单进入或退出批量操作状态
     */
    private void changeMenu(){
        // Entering batch mode swaps the icon for a cancel label. Leaving it restores the title and
        // icon and clears the selection.
        if(editType > 0){
            btn_head_right.setText(R.string.text_bill_batch_print_select_cancel);
            btn_head_right.setCompoundDrawables(null,null,null,null);
        }else{
            tv_head_middle.setText(R.string.text_uncollectedbill);
            setRightIcon();
            bills.clear();
        }
        startAnimator();
        // Only the fragment of the current tab receives the new edit type; the other fragment
        // keeps its previous mode.
        if(billGroupType == 0){
            billUByDFragment.setEditType(editType);
        }else {
            billUByHFragment.setEditType(editType);
        }
    }

    /**
     * 操作菜单显示动画
     */
    public void startAnimator() {
        // The top bar, pager and send bar all shift by the tab bar height: up when editType is
        // above 0, down when it is 0.
        AnimatorUtils.AlphaTranslationTopView(ll_top,
                editType > 0 ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown, mTabLayout.getHeight());
        AnimatorUtils.TranslationY(vp_show,
                editType > 0 ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown, mTabLayout.getHeight());
        AnimatorUtils.TranslationY(ll_send,
                editType > 0 ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown, mTabLayout.getHeight());
        // 批量操作时隐藏顶部视图
        ll_top.setVisibility(editType == 0 ? View.VISIBLE : View.INVISIBLE);
        // In normal mode the send bar keeps its last label, because the lookup below needs
        // editType to be 1 or more.
        if(editType == 0) return;
        tv_send.setText(getString(opStr[editType - 1]));
        Drawable drawable_p = CommonUtils.getDrawable(opIcon[editType - 1]);
        drawable_p.setBounds(0, 0, drawable_p.getMinimumWidth(), drawable_p.getMinimumHeight());
        tv_send.setCompoundDrawables(drawable_p, null,null,null);
    }

    /**
     * 计算滞纳金
     */
    private void actionCalcLateFee(){
        startActivity(CalcLateFeeActivity.class);
    }

    /**
     * 计算凑整账单
     */
    private void actionCalcRounded(){
        List<Bill> roundedBills = new ArrayList<>();
        List<Bill> _bills;
        // Works on every bill the current tab has loaded, not on the selection.
        if(billGroupType == 0){
            _bills = billUByDFragment.bills;
        }else{
            _bills = billUByHFragment.bills;
        }
        if(_bills.size() == 0){
            Tools.Toast_S("无未收账单");
            return;
        }
        for (Bill b: _bills) {
            // Skips account-book entries and bills whose node id is 0. For each remaining bill,
            // the total minus the round money goes to AccountUtils.strRemainder2Str with "1" and
            // scale 2, and the bill is kept only when the parsed result is nonzero.
            if(!b.isAccountAbook && b.getNodeId() != 0){
                double v = b.getTotalMeoney() - b.getRoundMoney();
                if(StringUtils.toDouble(AccountUtils.strRemainder2Str(v + "", "1", 2)) != 0){
                    // The copy carries only the amounts, type, category, rent day and a display
                    // name joined as house - room - customer, leaving out empty room or customer
                    // names. For example, house A with an empty room and customer B gives "A - B".
                    Bill bill = new Bill();
                    bill.setId(b.getId());
                    bill.setTotalMeoney(b.getTotalMeoney());
                    bill.setRoundMoney(b.getRoundMoney());
                    Customer customer = b.customer;
                    Room oom = customer.room;
                    String houseName = oom.house.getHouseName();
                    if(!TextUtils.isEmpty(oom.getRoomName())){
                        houseName += " - " + oom.getRoomName();
                    }
                    if(!TextUtils.isEmpty(customer.getName())){
                        houseName += " - " + customer.getName();
                    }
                    bill.setHouseName(houseName);
                    bill.setBillType(b.getBillType());
                    bill.setBillCategory(b.getBillCategory());
                    bill.setRentDay(b.getRentDay());
                    roundedBills.add(bill);
                }
            }
        }
        Bundle bundle = new Bundle();
        // The list is an ArrayList, so the cast holds. An empty list is still passed when no bill
        // qualifies.
        bundle.putSerializable("roundedBills", (Serializable) roundedBills);
        startActivity(CalcRoundedActivity.class, bundle);
    }

    UnCollectBillFilterView filterView;
    UnCollectBillHelpView helpView;
    // 未收账单帮助
    private void showHelp(){
        if(helpView == null){
            helpView = new UnCollectBillHelpView(mContext);
        }
        helpView.showPopupWindow();

        // The close listener is set again on every show and only dismisses the popup.
        helpView.addViewClickListener(view -> {
           helpView.dismiss();
        });


    }

    private List<FilterInfo> billTypes = new ArrayList<>();  // 选择的账单类型
    private List<FilterInfo> status = new ArrayList<>(); // 选择的账单状态

    /**
     * Created on the UI thread, so results posted from the send worker are handled there. A what
     * of 4 is the batch send result, and arg1 of 1 means no bill failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            if("SUCCESS".equals(apiResponse.resultCode)){
                switch (msg.what){
                    case 4:
                        if(msg.arg1 == 1){
                            Tools.Toast_S("发送成功");
                        }else{
                            // When any bill failed, a result screen opens instead of the toast.
                            Intent intent = new Intent(mContext, billUncollectedSendResultActivtiy.class);
                            startActivity(intent);
                        }
                        // Either way the screen leaves batch mode, which also clears the
                        // selection.
                        editType = 0;
                        changeMenu();
                        bv_op.dismiss();
                        break;
                }
            }else{
                // Handles both API failures and the DbException code that the worker sets when
                // saving send statuses fails.
                handleError(apiResponse);
            }
        }
    };

    /**
     * 批量发送账单
     */
    private void actionBillSend(){
        showProcessDialog(null);
        // Cleared on the UI thread before the worker starts, so failures from an earlier send are
        // dropped.
        sendErrorBills.clear();
        new Thread(()->{
            // The locally stored sync version of the bill module is sent with the batch.
            String VersionCode = SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL);
            AppApi.AppApiResponse apiResponse = BillApi.sendBatch(bills, VersionCode);
            List<String> billSendIds = new ArrayList<>();
            if("SUCCESS".equals(apiResponse.resultCode)){
                List<BillApi.bathcSendResult> sendResultList = BillApi.parseSendBatch(apiResponse.content.toString());
                // Results are paired with bills by index. Each bill is marked as sent and records
                // its status and message.
                for(int i = 0; i < sendResultList.size(); i++){
                    BillApi.bathcSendResult result = sendResultList.get(i);
                    Bill bill = bills.get(i);
                    bill.sendResult = result.Status;
                    bill.sendResultMsg = result.Msg;
                    bill.sendStatus = 1;
                    if(!"SUCCESS".equals(result.Status)){
                        sendErrorBills.add(bill);
                    }
                }
                // Rewriting the code routes a local save failure to handleError even though the
                // server accepted the batch.
                if(!BillDao.updateSendStatus(bills, sendResultList)){
                    apiResponse.resultCode = "DbException";
                }
            }

            Message msg = handler.obtainMessage(4);
            msg.obj = apiResponse;
            // When the API call itself fails, no failures are collected and arg1 is 1, but the
            // handler checks the result code first.
            msg.arg1 = sendErrorBills.size() == 0 ? 1 : 0;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 批量打印账单
     */
    private void actionBillPrint(){
        // Printing does not leave batch mode here; the BillPrint broadcast handled by the receiver
        // does that.
        OperationLogApi.AddLog("批量打印", null);
        Intent intent = new Intent(mContext, BillBatchPrintActivity.class);

        startActivity(intent);
    }



    /**
     * 批量转入收支
     */
    private void actionBatchBillToAccount(){
        startActivity(BillBatchToAccountActivity.class);
    }


    /**
     * 一键转入收支
     * 收支项目的转入
     */
    private void toAccountOp() {
        // Uses the bill stored by the BillToAccountOp broadcast and ignores a bill that has no
        // customer.
        if(bill.customer == null){
            return;
        }
        new Thread(() -> {
            // Database lookups run on a worker thread, and each branch returns to the UI thread
            // through runOnUiThread.
            if (!bill.isAccountAbook) {
                customer = CustomerDao.getById(bill.customer.getId());
                room = RoomDao.getById(customer.getRoomId());
                house = HouseDao.getById(room.getHouseId());
                bill.setCustomerId(customer.getId());
                bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);
                if (bill.getBillType() == Bill.cleanBill_type) {
                    // For a clean bill, stores one less than the customer's count of bills not yet
                    // transferred, then checkNotAccountBillCount runs on the UI thread.
                    notAccountNum = BillDao.getNotAccountBillCount(customer.getId())-1;
                    runOnUiThread(() -> checkNotAccountBillCount());
                }else{
                    // Other bill types load the customer's rent list and clean bill and clear
                    // group before actionToAccount.
                    rentIPList = CustomerDao.getRentIPList(customer.getId());
                    cleanBill = BillDao.getClearBill(customer.getId());
                    bill.group = null;
                    runOnUiThread(() -> {
                        actionToAccount();
                    });
                }
            } else {
                // Account-book entries are loaded by the bill id and passed to abookToAccount.
                AccountBook abook = AbookDao.getAbookById(bill.getId());
                runOnUiThread(() -> {
                    abookToAccount(abook);
                });
            }
        }).start();
    }


    @Override
    public void showPopWindow() {
        super.showPopWindow();
        // Waits for the content view's next layout pass before showing the popup at its center.
        // The listener removes itself first, so it fires once.
        ll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ll_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                commonPopupWindow.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
            }
        });
    }

    Receiver receiver = null;

    private class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.CustomerRelet:    // 客户续租
                    closePopView();
                    break;
                case Constants.BillToAccountOp:    // 转入收支
                    // Stores the bill in the inherited field that toAccountOp reads.
                    bill = (Bill) intent.getSerializableExtra("bill");
                    toAccountOp();
                    break;
                case Constants.BillPrint:
                case Constants.BillToAccount:
                    // A print or batch-transfer broadcast ends batch mode, which also clears the
                    // selection.
                    editType = 0;
                    changeMenu();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
        // A new list replaces the static one instead of clearing it, so any list still held
        // elsewhere is left as it is.
        bills = new ArrayList<>();
    }

    /**
     * 注册广播
     */
    private void registeReceiver() {
        receiver = new Receiver();
        // Registers exactly the four actions that Receiver switches on.
        super.registerReceiver(receiver, new String[]{
                Constants.BillToAccountOp,
                Constants.BillPrint,
                Constants.CustomerRelet,
                Constants.BillToAccount
        });
    }
}
