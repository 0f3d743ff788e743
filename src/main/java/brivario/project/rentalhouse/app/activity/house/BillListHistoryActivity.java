/*
 * Shows one customer's bills and account-book entries in a single swipeable list, under a header
 * with the customer's name and phone. The customer id comes from the "customerId" intent extra.
 * loadList reads the customer, bills and entries on a worker thread, merges and sorts them, then
 * posts message 4 to the handler, which fills the adapter's list and the header on the main
 * thread. Deletions report back through message 3 on the same handler. A receiver registered in
 * onCreate and removed in onDestroy reloads the list on data-change broadcasts and closes the
 * screen when the customer is deleted.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterDetailActivity;
import brivario.project.rentalhouse.app.adapter.CustomerBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 客户账单列表
 *
 */
@SuppressWarnings("deprecation")
public class BillListHistoryActivity extends BaseActivity {

    LinearLayout
            ll_parent;
    TextView
            tv_left_icon,
            tv_parent_name,
            tv_parent_depict;

    ImageView
            iv_edit;

    SwipeRefreshLayout
            swipe_refresh;

    EmptyStatusView
            view_empty;

    private Context mContext;

    private EmptyRecyclerView rv_bills;
    /**
     * The same list object is handed to the adapter, so it is refilled in place and never
     * reassigned; replacing it would leave the adapter showing the old list.
     */
    private List<BillAndAbook> bills;
    private String customerId;
    /**
     * Written by the loading thread and read on the main thread by the header, the phone actions
     * and the detail screens. It stays null until the first load has finished.
     */
    CustomerHistory customerHistory = null;

    private CustomerBillAdapter adapter = null;
    private CustomAlertDialog phoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_house_bill_history_list);

        // May be null if the extra is missing; it is passed unchanged to every DAO query in
        // loadList.
        customerId = getIntent().getStringExtra("customerId");

        initHead();
        initView();

        // The load must start before the receiver is registered; the receiver only triggers later
        // reloads.
        loadList();
        registeResetListReceiver();

    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_bill);
        btn_head_right.setVisibility(View.GONE);

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);

    }

    void initView() {

        swipe_refresh = findViewById(R.id.swipe_refresh);

        ll_parent = findViewById(R.id.ll_parent);
        tv_left_icon = findViewById(R.id.tv_left_icon);
        tv_parent_name = findViewById(R.id.tv_parent_name);
        tv_parent_depict = findViewById(R.id.tv_parent_depict);
        iv_edit = findViewById(R.id.iv_edit);
        iv_edit.setOnClickListener(onClickListener);

        rv_bills = findViewById(R.id.rv_bills);
        view_empty = findViewById(R.id.view_empty);

        bills = new ArrayList<>();
        rv_bills.setEmptyView(view_empty);
        rv_bills.setLayoutManager(new LinearLayoutManager(mContext));
        rv_bills.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        // The adapter keeps the bills reference, which is why the handler clears and refills that
        // list rather than building a new one.
        adapter = new CustomerBillAdapter(this, bills, true);
        rv_bills.setAdapter(adapter);
        adapter.setItemViewClick(itemViewClick);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color)); //设置进度动画颜色
        //下拉刷新回调
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());


    }

    /**
     * 客户信息
     */
    void initCustomerView() {


        // Shows the first character of the name as a letter avatar.
        tv_left_icon.setText(customerHistory.getCustomerName().substring(0, 1));
        tv_parent_name.setText(customerHistory.getCustomerName());
        // With a phone number, the text is underlined, in the main colour and clickable to open
        // the call/SMS/copy menu. Without one, the click listener is removed so the placeholder
        // text does nothing.
        if (!StringUtils.isEmpty(customerHistory.getPhone())) {
            tv_parent_depict.setText(customerHistory.getPhone());

            tv_parent_depict.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tv_parent_depict.getPaint().setAntiAlias(true);//抗锯齿
            tv_parent_depict.setOnClickListener(onClickListener);

            tv_parent_depict.setTextColor(getResources().getColor(R.color.main_color));

        } else {
            tv_parent_depict.setOnClickListener(null);
            tv_parent_depict.setText(R.string.text_customer_phone_no);
            tv_parent_depict.getPaint().setFlags(0); //无下划线
            tv_parent_depict.getPaint().setAntiAlias(true);//抗锯齿
            tv_parent_depict.setTextColor(getResources().getColor(R.color.GrayLight2));
        }

    }

    /**
     * Handoff buffer between the loading thread and the handler; volatile so the main thread sees
     * the list the worker assigned.
     */
    private volatile List<BillAndAbook> tempBills = new ArrayList<>();

    void loadList() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                customerHistory = CustomerDao.getHistoryById(customerId);
                List<BillAndAbook> loaded = BillDao.getList(customerId);
                List<BillAndAbook> tempABooks = AbookDao.getAbookByCustomerId(customerId);
                // Bills and account-book entries share the BillAndAbook type, so both go into one
                // list and are ordered together by that type's natural ordering.
                loaded.addAll(tempABooks);
                Collections.sort(loaded);
                tempBills = loaded;
                Message msg = handler.obtainMessage(4);
                // The load always reports success. A missing customer is detected in the handler
                // through the null customerHistory, not through the result code.
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            }
        }).start();

    }


    /**
     * 账单列表项点击事件
     */
    CustomerBillAdapter.ItemViewClick itemViewClick = new CustomerBillAdapter.ItemViewClick() {
        @Override
        public void viewOnclick(View view, BillAndAbook object) {

            switch (view.getId()) {
                case R.id.main:

                    // Anything that is not a Bill is treated as an AccountBook, the only other
                    // kind the loader adds.
                    if (object instanceof Bill) {
                        actionBillDetail(((Bill) object).getId());
                    } else {
                        actionABookDetail((AccountBook) object);
                    }
                    break;

                case R.id.btn_del:
                    if (object instanceof Bill) {
                        deleteDialog((Bill) object);
                    } else {
                        deleteAbookDialog((AccountBook) object);
                    }
                    break;
            }

        }
    };

    /**
     * menus is an array resource. Each menu view's tag holds its index: 0 calls the number, 1
     * opens an SMS to it, 2 copies it. The dialog is dismissed after any choice.
     */
    private void showCustomAlertDialog(int menus) {

        phoneDialog = new CustomAlertDialog.Builder(this).addMenus(menus, view -> {

            int i = Integer.valueOf(view.getTag().toString());
            switch (i) {
                case 0:
                    //call phone
                    DialogUtils.callPhoneByNumber(mContext, customerHistory.getPhone());
                    break;
                case 1:
                    //sms
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + customerHistory.getPhone()));
                    startActivity(intent);

                    break;
                case 2:
                    Tools.copyStr(customerHistory.getPhone());

                    break;
            }


            phoneDialog.dismiss();
        }).create();

        phoneDialog.show();
    }


    /**
     * Shared by the header back button, the edit icon and the phone text. The edit and phone cases
     * read customerHistory, which the load has filled by the time the header is shown.
     */
    View.OnClickListener onClickListener = view -> {

        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.iv_edit:
                Intent intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("customerHistory", customerHistory);
                startActivity(intent);
                break;
            case R.id.tv_parent_depict:
                showCustomAlertDialog(R.array.cus_history_phone_sms);
                break;
        }
    };


    /**
     * 进入账单详情页面
     */
    public void actionBillDetail(String billId) {

        Intent intent = new Intent(this, BillDetailHistoryActivity.class);
        intent.putExtra("customerHistory", customerHistory);
        intent.putExtra("billId", billId);
        startActivity(intent);
    }

    /**
     * 进入流水详情页面
     */
    public void actionABookDetail(AccountBook accountBook) {
        Intent intent;

        // Receivable and handle-type entries open the general detail screen; every other type
        // opens the flow-detail screen.
        if (accountBook.getType() == AccountBook.ABOOK_RECEIVABLE || accountBook.getType() == AccountBook.ABOOK_HANDLE) {
            intent = new Intent(this, AbookDetailActivity.class);
        } else {
            intent = new Intent(this, AbookWaterDetailActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBook);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 删除 的dialog
     */
    public void deleteDialog(Bill bill) {

        // The dialog receives the bill's target account. Its callback result is cast to Boolean
        // and passed on as fagDeposit, which decides how BillUtils deletes the bill.
        DialogUtils.showDelBillDialog(this, bill.getToAccount(), rerult -> delete(bill, (Boolean) rerult));
    }

    /**
     * 删除 的动作
     */
    public void delete(Bill bill, boolean fagDeposit) {
        // The progress dialog is closed at the start of handleMessage, whatever the message or
        // result.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse result = BillUtils.getDelBillRes(bill.getId(), fagDeposit);
                Message msg = handler.obtainMessage(3);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 删除 的dialog
     */
    public void deleteAbookDialog(AccountBook accountBook) {

        // Passes this handler and code 3, so an entry deletion comes back through the same branch
        // as a bill deletion.
        AbookUtils.delABookDOp(this, mContext, accountBook, handler, 3);
    }


    /**
     * 相关数据操作返回
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // Done before any branch, so both load and delete results clear the progress dialog,
            // including failures.
            closeProcessDialog();

            AppApi.AppApiResponse result = (AppApi.AppApiResponse) message.obj;

            if ("SUCCESS".equals(result.resultCode)) {

                switch (message.what) {
                    case 3://删除
                        // Announces the deletion. BillDelete is also one of the actions this
                        // screen's receiver is registered for, and that receiver reloads the list.
                        sendBroadcast(Constants.BillDelete);
                        adapter.notifyDataSetChanged();
                        break;

                    case 4://loading res

                        // A null customer after loading means no history record exists for this
                        // id, so the screen closes instead of drawing an empty header.
                        if (customerHistory == null) {//如果还是空的
                            finish();
                            break;
                        }

                        swipe_refresh.setRefreshing(false);
                        bills.clear();
                        bills.addAll(tempBills);

                        // 押金账单置顶
                        for (BillAndAbook billAndABook : bills) {

                            if (billAndABook instanceof Bill) {
                                Bill bill = (Bill) billAndABook;

                                if (bill.getBillType() == Bill.cleanBill_type) {
                                    bills.remove(bill);
                                    bills.add(0, bill);
                                    break;
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                        // The list is filled but only shown when the user has the "V" right on
                        // "Bill"; otherwise it is hidden.
                        rv_bills.setVisibility(AuthorityUtil.haveAuthority("Bill", "V") ? View.VISIBLE : View.GONE);
                        // Runs after the list update because it needs the customerHistory that the
                        // load has just set.
                        initCustomerView();
                        break;

                }
            } else {
                handleError(result);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null only if onCreate did not reach registration; unregistering a receiver that was
        // never registered would throw.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }

    }

    ResetBillListReceiver restListReceiver = null;

    //注册 receiver
    private void registeResetListReceiver() {

        restListReceiver = new ResetBillListReceiver();
        super.registerReceiver(restListReceiver,
                Constants.BillDelete,
                Constants.AbookCreditDelete,
                Constants.SYNCHRODATA,
                Constants.CustomerDelete,
                Constants.CALL_PHONE);
    }

    //相关数据更新操作 receiver
    private class ResetBillListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A deleted customer has nothing left to show, so the screen closes. Every other
            // registered action triggers a full reload.
            if (Constants.CustomerDelete.equals(intent.getAction())) {
                finish();
                return;
            }

            loadList();

        }
    }

}
