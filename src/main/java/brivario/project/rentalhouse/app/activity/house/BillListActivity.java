/*
 * Shows one tenant's bills and account-book records in one swipeable list, under a header with the
 * tenant's name, bind status and phone. onCreate reads the tenant id from the intent. loadList
 * then reads the customer, room, house, bills and account-book entries on a background thread,
 * sorts them into tempBills and posts message 4 to the handler. On the main thread the handler
 * copies them into the adapter's list, refreshes the header and the add button, and can open the
 * first bill. Item clicks go to detail, to-account or delete operations of the base class, chosen
 * by whether the item is a Bill or an AccountBook. A receiver registered in onCreate and
 * unregistered in onDestroy reloads the list on bill, customer and account-book broadcasts.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordTempActivity;
import brivario.project.rentalhouse.app.adapter.CustomerBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.entity.Customer;

/**
 * customer, room, house, bill, cleanBill, rentIPList and notAccountNum are inherited fields, not
 * declared here. This activity fills them before calling the base class operations that read them.
 */
public class BillListActivity extends BillOpBaseActivity {
    // 控件定义
    LinearLayout ll_parent, ll_add;
    TextView tv_parent_name, tv_parent_depict, tv_left_icon;
    ImageButton iv_edit;
    // 数据定义
    boolean isOpenFirstBill = false;
    /**
     * When 1, onCreate clears the uncollected-bill red mark and records the current time for it.
     */
    private int remindType;//0 不引导 1需账单引导
    private String customerId;// 传递来的租客ID
    private Context mContext;
    // 当前租客账单信息和面板
    private List<BillAndAbook> bills;
    private CustomerBillAdapter adapter = null;
    /**
     * Replaced as a whole by the loader thread, then read by the handler after the message is
     * delivered.
     */
    private List<BillAndAbook> tempBills = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh;
    private LinearLayout ll_content;
    private RecyclerView rv_bills;
    /**
     * Kept in a field so the menu callback can dismiss the dialog that contains it.
     */
    private CustomAlertDialog phoneDialog;

    /**
     * 初始化数据并设置页面信息
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Closes the progress dialog from loadList or pull-to-refresh before the result code
            // is checked.
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                if (msg.what == 4) {
                    bills.clear();
                    bills.addAll(tempBills);
                    swipe_refresh.setRefreshing(false);
                    // 续租账单置顶
                    for (BillAndAbook ab : bills) {
                        if ((ab instanceof Bill)) {
                            Bill b = (Bill) ab;
                            if (b.getBillType() == Bill.cleanBill_type) {
                                bills.remove(b);
                                bills.add(0, b);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Reads the customer that the loader thread set before it sent this message.
                    initCustomerView();
                    ViewAuthority();

                    // Opens the first Bill whose category is not hydropower, after 100 ms.
                    // AccountBook entries are skipped. Example: for [AccountBook, hydropower bill,
                    // rent bill], the rent bill opens.
                    if (isOpenFirstBill) {
                        isOpenFirstBill = false;
                        for (BillAndAbook ba : bills) {
                            if ((ba instanceof Bill)) {
                                final Bill b = (Bill) ba;
                                if (b.getBillCategory() != Bill.billCategory_hydropower) {
                                    handler.postDelayed(() -> {
                                        actionBillDetail(b.getId());
                                    }, 100);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                handleError(res);
            }
        }
    };

    /**
     * 控件监听事件
     **/
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left: // 返回
                finish();
                break;
            case R.id.iv_edit: // 编辑租客跳转
                // customer stays null until the first load finishes, so an early tap does nothing.
                if (customer == null)
                    return;
                Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                intent.putExtra("customerId", customer.getId());
                startActivity(intent);
                break;
            case R.id.tv_parent_depict:
                // Only wired while the customer has a phone number (see initCustomerView).
                showCustomAlertDialog(R.array.cus_phone_sms);
                break;
            case R.id.ll_add:
                addBill();
                break;
            default:
                break;
        }
    };

    /**
     * 按钮单击事件
     **/
    CustomerBillAdapter.ItemViewClick itemViewClick = (view, item) -> {
        switch (view.getId()) {
            case R.id.main:
                if (item instanceof Bill) {
                    // Calls the base class implementation of actionBillDetail explicitly.
                    BillListActivity.super.actionBillDetail(item.getId());
                } else {
                    actionABookDetail((AccountBook) item);
                }
                break;
            case R.id.btn_to_account:
                if (item instanceof Bill) {
                    // Stored in the inherited bill field, which toAccountOp and the base class
                    // to-account flow read.
                    bill = (Bill) item;
                    toAccountOp();
                } else {
                    abookToAccount((AccountBook) item);
                }
                break;
            case R.id.btn_del:
                if (item instanceof Bill) {
                    deleteDialog((Bill) item);
                } else {
                    deleteAbookDialog(((AccountBook) item));
                }

                break;
        }
    };
    /**
     * 广播接收器
     **/
    ResetBillListReceiver restListReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_house_bill_list);
        customerId = getIntent().getStringExtra("customerId");
        remindType = getIntent().getIntExtra("remindType",0);
        isOpenFirstBill = getIntent().getBooleanExtra("isOpenFirstBill", false);
        initHead();
        initView();
        // Starts the first load before the receiver is registered.
        loadList();
        if(remindType==1){
            RedMark.setUnCollectBill(false);
            RedMark.setUnCollectBillDate(CalendarUtils.getCurrentTime());
        }
        registeResetListReceiver();
    }

    /**
     * 初始化控件
     **/
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_bill);
        // The right header button is hidden on this screen.
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        tv_left_icon = (TextView) findViewById(R.id.tv_left_icon);
        tv_parent_name = (TextView) findViewById(R.id.tv_parent_name);
        tv_parent_depict = (TextView) findViewById(R.id.tv_parent_depict);
        iv_edit = (ImageButton) findViewById(R.id.iv_edit);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_bills = findViewById(R.id.rv_bills);

        ll_add.setOnClickListener(onClickListener);
        iv_edit.setOnClickListener(onClickListener);

        // 账单创建默认隐藏 待数据获取用户权限
        ll_add.setVisibility(View.GONE);

        initAdapter();
        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh shows the progress dialog and starts a data sync. SYNCHRODATA is one of
        // the registered actions, so its broadcast triggers loadList, whose message closes the
        // dialog and stops the spinner.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            SynchroDataUtil.SynchroData();
        });

        OperationLogApi.AddLog("查看租客账单", "租客ID " + customerId);
    }

    private void initAdapter() {
        bills = new ArrayList<>();
        rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_bills.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        // Hands the adapter the bills reference, which the handler later fills in place.
        adapter = new CustomerBillAdapter(this, bills, false);
        rv_bills.setAdapter(adapter);
        adapter.setItemViewClick(itemViewClick);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_bills_top));
        emptyStatusView.setTvEmptyBottom(getString(R.string.text_empty_bills_bottom));
        emptyStatusView.setIvEmpty(R.drawable.empty_tenant_bill);
        adapter.setEmptyView(emptyStatusView);
    }

    void initCustomerView() {
        // Uses the first character of the name as the avatar text; substring(0, 1) needs a name at
        // least one character long.
        tv_left_icon.setText(customer.getName().substring(0, 1));
        tv_parent_name.setText(customer.getName());
        // 租客绑定状态图标
        int stateIcon = customer.getTenantBindStatus() == Customer.bind ? R.drawable.customer_bind_icon : R.drawable.customer_unbind_icon;
        Drawable bindStateIcon = CommonUtils.getDrawable(stateIcon);
        // setCompoundDrawables draws the drawable at its own bounds, so the bounds are set to its
        // minimum size first; without this the icon would have zero size.
        bindStateIcon.setBounds(0, 0, bindStateIcon.getMinimumWidth(), bindStateIcon.getMinimumHeight());
        tv_parent_name.setCompoundDrawables(null, null, bindStateIcon, null);
        // 初始化联系电话信息
        if (!StringUtils.isEmpty(customer.getPhone())) {
            tv_parent_depict.setText(customer.getPhone());
            tv_parent_depict.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_parent_depict.getPaint().setAntiAlias(true);
            tv_parent_depict.setOnClickListener(onClickListener);
            tv_parent_depict.setTextColor(CommonUtils.getColor(R.color.main_color));
        } else {
            tv_parent_depict.setOnClickListener(null);
            tv_parent_depict.setText(R.string.text_customer_phone_no);
            tv_parent_depict.getPaint().setFlags(0);
            tv_parent_depict.getPaint().setAntiAlias(true);
            tv_parent_depict.setTextColor(CommonUtils.getColor(R.color.GrayLight2));
        }
    }

    /**
     * 加载列表
     **/
    void loadList() {
        // Skips showing a second progress dialog when one is already up, as after pull-to-refresh.
        if (!isShowProcess())
            showProcessDialog(null);
        // Database reads run off the UI thread. If any link in the customer → room → house chain
        // is missing, the activity finishes and no message is sent, so the handler never runs.
        new Thread(() -> {
            customer = CustomerDao.getById(customerId);
            if (customer == null) {
                finish();
                return;
            }
            room = RoomDao.getById(customer.getRoomId());
            if (room == null) {
                finish();
                return;
            }
            house = HouseDao.getById(room.getHouseId());
            if (house == null) {
                finish();
                return;
            }
            List<BillAndAbook> loaded = BillDao.getList(customer.getId());
            // 加载记账记录
            loaded.addAll(AbookDao.getAbookByCustomerId(customer.getId()));

            // Merges bills and account-book entries into one order through the natural ordering of
            // BillAndAbook.
            Collections.sort(loaded);
            tempBills = loaded;

            Message msg = handler.obtainMessage(4);
            // A locally built SUCCESS response, so the handler takes its message-4 path.
            AppApi.AppApiResponse response = new AppApi.AppApiResponse("SUCCESS", null);
            msg.obj = response;
            handler.sendMessage(msg);

        }).start();

    }

    /**
     * 新建账单
     **/
    void addBill() {
        // The intent is built once and captured by both menu callbacks.
        Intent intent = new Intent(mContext, BillAddActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customerId", customer.getId());
        intent.putExtra("customerName", customer.getName());
        // For split customers the menu index is used directly as the type, so index 0 gives type
        // 0. For the rest the type is index + 1, so the first entry gives type 1 and the third
        // gives type 3.
        if (customer.getBillCategory() == Customer.billCategory_split) {
            DialogUtils.showListSelect(mContext, "添加新账单", getResources().getStringArray(R.array.bill_category_split), null, (item) -> {
                int index = (int) item;
                actionTurnOn(index, intent);
            });
        } else {
            DialogUtils.showListSelect(mContext, "添加新账单", getResources().getStringArray(R.array.bill_category_all), null, (item) -> {
                int index = (int) item;
                int type = index + 1;
                actionTurnOn(type, intent);
            });
        }
    }

    /**
     * 根据选择的账单类型开启新的账单
     **/

    private void actionTurnOn(int type, Intent intent) {
        // Types 0 and 1 start a tenant bill, 2 and 3 a receivable account-book entry, and 4 a
        // supplementary entry. Any other value does nothing.
        switch (type) {
            case 0:
            case 1://创建租客账单
                actionNewBill(type, intent);
                break;
            case 2://创建收入记账
            case 3:
                actionReceivableAbook(type);
                break;
            case 4:
                actionTempAbook();
                break;
        }
    }

    /**
     * 租客账单跳转
     **/
    private void actionNewBill(int type, Intent intent) {
        // Blend customers always get billCategory_blend whatever the type. Otherwise type 0 gives
        // the rent category and type 1 the hydropower category.
        if (customer.getBillCategory() == Customer.billCategory_blend) {
            intent.putExtra("billCategory", Bill.billCategory_blend);
        } else {
            if (type == 0) {
                intent.putExtra("billCategory", Bill.billCategory_rent);
            } else if (type == 1) {
                intent.putExtra("billCategory", Bill.billCategory_hydropower);
            }
        }
        startActivity(intent);
    }

    /**
     * 普通收入
     **/
    private void actionReceivableAbook(int type) {
        int abookType;
        // Type 2 gives ABOOK_RECEIVABLE; type 3, or any other value, gives ABOOK_HANDLE.
        if (type == 2) {
            abookType = AccountBook.ABOOK_RECEIVABLE;
        } else {
            abookType = AccountBook.ABOOK_HANDLE;
        }
        startActivity(AbookRecordActivity.class, getAbookBundle(abookType));
    }

    /**
     * 补记
     **/
    private void actionTempAbook() {
        startActivity(AbookRecordTempActivity.class, getAbookBundle(AccountBook.ABOOK_INCOME));
    }

    /**
     * Builds an AccountBook with getNewAccountBook(type), fills in house, room and tenant ids and
     * names, and passes it as the serializable "accountBook" extra. house, room and customer must
     * already be loaded.
     */
    private Bundle getAbookBundle(int type) {
        AccountBook accountBook = new AccountBook();
        Bundle bundle = new Bundle();
        accountBook.getNewAccountBook(type);
        accountBook.setHouseId(house.getId());
        accountBook.setHouseName(house.getHouseName());
        accountBook.setRoomId(room.getId());
        accountBook.setRoomName(room.getRoomName());
        accountBook.setTenantId(customerId);
        accountBook.setTenantName(customer.getName());
        bundle.putSerializable("accountBook", accountBook);
        return bundle;
    }

    private void showCustomAlertDialog(int contentId) {
        phoneDialog = new CustomAlertDialog.Builder(BillListActivity.this)
                .addMenus(contentId, view1 -> {
                    // The tapped menu view's tag holds its index as a string. The dialog is
                    // dismissed after any choice, including an unmatched index.
                    int tagIndex = Integer.valueOf(view1.getTag().toString());
                    switch (tagIndex) {
                        case 0: // 打电话
                            DialogUtils.callPhoneByNumber(mContext, customer.getPhone());
                            break;
                        case 1:// 发短信
                            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to
                            // the customer's phone.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
                            startActivity(intent);
                            break;
                        case 2:// 续租短信
                            Intent reletIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
                            reletIntent.putExtra("sms_body", getString(R.string.text_bill_sms_relet));
                            startActivity(reletIntent);
                            break;
                        case 3:// 复制电话
                            Tools.copyStr(customer.getPhone());
                            break;
                    }
                    phoneDialog.dismiss();
                }).create();
        phoneDialog.show();
    }

    /**
     * 准备实收金额 （数据在子线程中加载）
     **/
    private void toAccountOp() {
        // Renewal bills load their fee list and set notAccountNum to the customer's not-accounted
        // bill count minus one, then run checkNotAccountBillCount. Other bills load their fees,
        // the rent list and the clean bill, then run actionToAccount. Both read on a worker thread
        // and return to the UI thread through runOnUiThread.
        if (bill.getBillType() == Bill.cleanBill_type) {//续租
            new Thread(() -> {
                bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);
                notAccountNum = BillDao.getNotAccountBillCount(customer.getId()) - 1;
                runOnUiThread(() -> checkNotAccountBillCount());
            }).start();
        } else {//非续租
            new Thread(() -> {
                bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);
                rentIPList = CustomerDao.getRentIPList(customer.getId());
                cleanBill = BillDao.getClearBill(customer.getId());
                runOnUiThread(() -> actionToAccount());
            }).start();
        }
    }

    /**
     * 账单交完成功后执行回调方法
     **/
    @Override
    public void billToAccount(int turnType) {
        super.billToAccount(turnType);
        // After the base handling, turn type 104 also closes this screen.
        if (turnType == 104) {
            finish();
        }
    }

    @Override
    public void showPopWindow() {
        super.showPopWindow();
        // Waits for the next global layout so the popup is shown against a laid-out ll_content.
        // The listener removes itself, so it fires only once for each call.
        ll_content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ll_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        commonPopupWindow.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播接收器
        if (restListReceiver != null) {
            // Only unregisters if registration happened, since restListReceiver stays null until
            // then.
            super.unregisterReceiver(restListReceiver);
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // Base class helper that registers one receiver for all the listed actions.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,// 数据同步
                Constants.SYN_REFRESH,
                Constants.BillAdd,// 添加帐单
                Constants.BillUpdate, // 更新帐单
                Constants.BillSend, // 发送通知
                Constants.BillDelete,// 删除帐单
                Constants.BillPrint,// 打印帐单
                Constants.BillToAccount,// 帐单到账
                Constants.CustomerUpdate,// 更新租客信息
                Constants.CustomerDelete,// 销租客
                Constants.CustomerRelet,// 租客续租
                Constants.CustomerBind,// 租客绑定
                Constants.CustomerBindStatusChange,// 租客解绑
                Constants.CustomerChangeHouse,// 租客转房
                Constants.AbookCreditAdd, //添加收入记账
                Constants.AbookCreditUpdate, //更新收入记账
                Constants.AbookCreditDelete); //删除收入记账
    }

    /**
     * Shows the add button only if the user has the "Bill"/"A" authority. It runs after each load,
     * overriding the hidden state set in initView.
     */
    void ViewAuthority(){
        if (!AuthorityUtil.haveAuthority("Bill", "A")) {
            ll_add.setVisibility(View.GONE);
        }else{
            ll_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 广播接收器 来自服务推送的变更消息及交互
     **/

    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // CustomerDelete closes the screen. SYN_REFRESH only shows the refresh spinner.
            // CustomerRelet closes the open popup and reloads. Every other registered action just
            // reloads.
            String action = intent.getAction();
            if (Constants.CustomerDelete.equals(action)) {
                finish();//该租客被删除
            } else if (Constants.SYN_REFRESH.equals(action)) {//同步中
                swipe_refresh.setRefreshing(true);
            } else if (Constants.CustomerRelet.equals(action)) {//租客续租
                closePopView();
                loadList();
            } else {
                loadList();
            }
        }
    }
}
