/*
 * Marks a batch of uncollected bills as received in one pass and then opens a result page. The
 * bill list is the static list held by BillUnCollectActivity. The header shows the bill count and
 * summed total, and the payment path defaults to the one saved from the last income receipt.
 * Confirming runs toAccount on a worker thread, which sends each bill through either the regular
 * bill flow or the account book flow. Each flow calls the server API, writes to the local database
 * only after SUCCESS, and appends one BatchBillResult per bill. When the loop ends, the results go
 * to BillBatchToAccountResultActivity, a BillToAccount broadcast is sent and the screen closes.
 */
package brivario.project.rentalhouse.app.activity.quick.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.activity.quick.BillUnCollectActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BatchBillResult;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 选择账单批量到账
 */
public class BillBatchToAccountActivity extends BaseActivity {

    private Context context;

    private List<Bill> bills;
    BillBatchToAccountActivity.Receiver receiver = null;//接收广播
    private TextView tv_bill_count;
    private SuperTextView stv_receiptPath, //支付方式
            stv_date;//支付日期

    private String[] receiptPaths; //所有支付方式
    private String lastReceiptPathName, //上次到账选择的支付方式
            receiptPathName; //这次到账选择的支付方式
    /**
     * After loading this holds the array index plus one, and the picker dialog's callback writes
     * its returned value straight into it.
     */
    int selectPathIdx = 0; //支付方式数组下标

    /**
     * Counts only bills whose server call and local database write both succeeded; it is passed to
     * the result page next to the full results list.
     */
    private int toAccountCount; //到账数量（成功的）

    private List<BatchBillResult> results; //允许到账的账单执行结果列表，用于传递到到账结果页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_batch_toaccount);
        context = this;

        // Shares the caller's static list rather than taking it from the intent, so that list must
        // be filled before this screen opens.
        bills = BillUnCollectActivity.bills;

        initHead();
        initView();
        loadReceiptPath();
        registerReceiver();
    }

    /**
     * 初始化title
     */
    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setText(R.string.text_app_sure);
        tv_head_middle.setText("到账");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        tv_bill_count = findViewById(R.id.tv_bill_count);
        stv_receiptPath = findViewById(R.id.stv_receiptPath);
        stv_date = findViewById(R.id.stv_date);

        stv_date.setOnClickListener(onClickListener);
        stv_receiptPath.setOnClickListener(onClickListener);
        stv_date.setRightString(CalendarUtils.getCurrentDate());
        lastReceiptPathName = Config.getLastReceiptPathName("income");

        double total = 0.0;
        for (Bill bill : bills) {
            // Each amount is added through AccountUtils.add instead of a bare double sum; for
            // example, bills of 100 and 50.5 show as a total of 150.5.
            total = AccountUtils.add(bill.getTotalMeoney(), total);
        }
        tv_bill_count.setText(bills.size() + "张账单，总金额" + AppUtils.doble2Str2(total) + "元");

    }

    DialogUtils.CallBack callBack = object -> {
        Integer flag = (Integer) object;
        // A value of -1 means the user asked to manage the paths, so the path settings screen
        // opens and the list reloads when it returns; any other value becomes the new index.
        if (flag == -1) {
            actionReceiptPath();
        } else
            selectPathIdx = flag;
    };

    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_head_left: //点击返回
                finish();
                break;
            case R.id.btn_head_right: //点击确定
                toAccount();
                break;
            case R.id.stv_date: //点击选择日期
                DialogUtils.showDataDialog(context, stv_date.getRightView(), "支付日期", 0, null, null, null);
                break;
            case R.id.stv_receiptPath: //点击选择收款方式
                // Taps are ignored until the worker thread has delivered the path list.
                if (receiptPaths == null) {
                    break;
                }
                // A stored 0 is sent as 1, matching the plus-one shift applied after loading.
                DialogUtils.showToAccountDialog(context, "支付方式", selectPathIdx == 0 ? 1 : selectPathIdx, receiptPaths, stv_receiptPath.getRightView(), callBack);
                break;
            default:
                break;
        }
    };

    /**
     * 加载所有收款方式
     */
    private void loadReceiptPath() {
        selectPathIdx = 0;
        new Thread(() -> {
            String[] paths = ReceiptPathDao.getAllPath();
            runOnUiThread(() -> {
                receiptPaths = paths;
                // Reset here as well, because the callback can also run after a reload from the
                // settings screen, and getSelectPathIdx leaves the index unchanged when no name
                // matches.
                selectPathIdx = 0;
                getSelectPathIdx();
                receiptPathName = receiptPaths[selectPathIdx];
                // Shifted by one after the name is read; for paths cash and bank with last choice
                // bank, the name becomes bank and the index becomes 2.
                selectPathIdx++;
                stv_receiptPath.setRightString(receiptPathName);
            });
        }).start();
    }

    /**
     * 获取上次选择收款方式的下标
     */
    private void getSelectPathIdx() {
        for (int i = 0; i < receiptPaths.length; i++) {
            // The first equal entry wins; when the saved name is missing or no longer listed, the
            // caller falls back to index 0.
            if (receiptPaths[i].equals(lastReceiptPathName)) {
                selectPathIdx = i;
                return;
            }
        }
    }

    /**
     * 点击设置收款方式
     */
    private void actionReceiptPath() {
        startActivityForResult(ReceiptPathsActivity.class, null, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                loadReceiptPath();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 开始到账流程
     */
    private void toAccount() {
        results = new ArrayList<>();
        showProcessDialog(null);
        new Thread(() -> {
            BatchBillResult result;
            for (Bill bill : bills) {
                result = new BatchBillResult();
                // Path and date are read from the views for every bill, so all bills in the batch
                // share the values shown on screen.
                bill.setReceiptPathName(stv_receiptPath.getRightString());
                bill.setToAccountDate(stv_date.getRightString());
                // Account book entries and regular bills take separate server and database paths,
                // but both add exactly one entry to results.
                if (!bill.isAccountAbook)
                    billToAccount(bill, result);
                else
                    abookToAccount(bill, result);
            }

            //完成后打开新页面
            runOnUiThread(() -> {
                closeProcessDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("results", (Serializable) results);
                bundle.putInt("toAccountCount", toAccountCount);
                bundle.putString("toAccountPath", stv_receiptPath.getRightString());
                bundle.putString("toAccountDate", stv_date.getRightString());
                startActivity(BillBatchToAccountResultActivity.class, bundle);
                // Other screens holding bill lists can refresh from this broadcast before this
                // screen finishes.
                sendBroadcast(Constants.BillToAccount);
                finish();
            });

        }).start();
    }

    /**
     * 普通账单到账
     */
    private void billToAccount(Bill bill, BatchBillResult result) {
        // The customer, room and house are loaded from the DAOs by id in a chain, each lookup
        // keyed by the previous record.
        Customer customer = CustomerDao.getById(bill.customer.getId());
        Room room = RoomDao.getById(customer.getRoomId());
        House house = HouseDao.getById(room.getHouseId());
        bill.setCustomerId(customer.getId());
        // The whole bill total is recorded as paid, so partial payments are not handled in this
        // batch flow.
        bill.setPayAmount(bill.getTotalMeoney());
        bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);

        Bill newBill = null;
        // Clean bills get no follow-up bill, which leaves newBill null and skips the next-bill
        // fields in the result.
        if (bill.getBillType() != Bill.cleanBill_type) {
            newBill = BillUtils.getNewBill(house, customer, bill, bill.getBillCategory());
            if (customer.getPaymentPeriods().equals("月")) {// 月结的情况下要处理二月日期
                newBill.setRentENd(BillUtils.changeFebDate(newBill.getRentENd(), bill.getRentStart(), bill.getRentENd()));
                if (newBill.getBillCategory() == Bill.billCategory_hydropower) {
                    // For hydropower bills the next due day is moved earlier by the customer's
                    // advance days; with 5 advance days it falls five days before the new rent
                    // end.
                    newBill.setRentDay(CalendarUtils.addDay(newBill.getRentENd(), -customer.getCostAdvanceDays()));
                }
            }
        }

        List<AccountBook> accs = AbookUtils.getAccountBooks(house, room, customer, bill);//多条
        AppApi.AppApiResponse response = BillApi.toAccount(bill, newBill, accs, null, SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL));
        if ("SUCCESS".equals(response.resultCode)) {
            BillApi.BillApiResult billApiResult = BillApi.parseToAccount(response.content.toString());

            if (newBill != null)//赋值给插入本地数据库的账单id
                newBill.setId(billApiResult.billId);

            List<String> feeIds = billApiResult.idList;//返回的账本id列表
            // Returned ids are given to the account books by position, so the i-th id goes to the
            // i-th entry in accs.
            if (feeIds != null && feeIds.size() > 0) {
                for (int i = 0; i < feeIds.size(); i++) {
                    accs.get(i).setId(feeIds.get(i));
                }
            }

            // The local write runs only after the server accepted the receipt, and only a success
            // here counts the bill and saves its path as the next default.
            if (BillDao.toAccount(bill, newBill, accs, house, room, billApiResult.feeTemplateList)) {
                result.setToAccount(true);
                toAccountCount++;
                Config.setLastReceiptPathName(bill.getReceiptPathName(), "income");//保存本次到账所选的收款方式
            } else {
                response.resultCode = "DbException";//数据库异常
                result.setToAccount(false);
                result.setErrCode("DBERROR");
            }
        } else {
            // Server failures take their error code from the Result field of the response content.
            result.setErrCode(AppUtils.getStrByJson(response.content, "Result"));
            result.setToAccount(false);
        }
        // Runs on success and on failure alike, so every bill appears on the result page.
        getBatchBillResults(result, bill, newBill, house, room, customer);
    }

    /**
     * 获取账单到账结果
     */

    private void getBatchBillResults(BatchBillResult result, Bill bill, Bill newBill, House house, Room room, Customer customer) {
        result.setHouseId(house.getId());
        result.setHouseName(house.getHouseName());
        result.setRoomName(room.getRoomName());
        result.setCustomerName(customer.getName());
        result.setCustomerId(customer.getId());
        result.setLeaseTime(customer.getLeaseTime());
        result.setRent(bill.getRent());
        result.setBillId(bill.getId());
        result.setBillCategory(bill.getBillCategory());
        result.setTotalMoney(bill.getTotalMeoney());
        result.setRentDay(bill.getRentDay());
        result.setAccountAbook(false);
        // Expiry, next bill id and next rent data are filled only when a follow-up bill was built.
        if (newBill != null) {
            result.setExpire(BillUtils.checkLeaseExpire(bill, customer));
            result.setNextBillId(newBill.getId());
            result.setRentIP(BillUtils.getRentIP(newBill, customer));
        }

        result.setRefresh();
        results.add(result);

    }

    /**
     * 抄表/账本账单到账
     */

    private void abookToAccount(Bill bill, BatchBillResult result) {

        AccountBook acc = AbookDao.getAbookById(bill.getId());
        acc.setToAccountDate(bill.getToAccountDate());
        acc.setReceiptPathName(bill.getReceiptPathName());
        // The follow-up account book can be null, so its id is set only when one exists.
        AccountBook inAcc = AbookUtils.getNewAbook(acc);
        AppApi.AppApiResponse response = AbookApi.abookToAccount(acc, inAcc, SynchroDataDao.getVersionByModelId(SynchroDataUtil.ACCOUNTBOOK));
        if ("SUCCESS".equals(response.resultCode)) {
            if (inAcc != null) {
                inAcc.setId(AppUtils.getStrByJson(response.content, "FeeId")); //给插入本地数据库的账本赋id
            }

            if (AbookDao.toAccount(acc, inAcc)) {
                // The saved default depends on the entry type: receivable entries update the
                // income path and handle entries update the expend path, while other types leave
                // both untouched.
                if (acc.getType() == AccountBook.ABOOK_RECEIVABLE)//记录本次到账的收款方式
                    Config.setLastReceiptPathName(acc.getReceiptPathName(), "income");
                else if (acc.getType() == AccountBook.ABOOK_HANDLE)
                    Config.setLastReceiptPathName(acc.getReceiptPathName(), "expend");

                result.setToAccount(true);
                toAccountCount++;

            } else { //数据库异常
                result.setToAccount(false);
                result.setErrCode("DBERROR");
                response.resultCode = "DbException";
            }

        } else {
            result.setErrCode(AppUtils.getStrByJson(response.content, "Result"));
            result.setToAccount(false);
        }

        //批量处理结果
        getBatchAbookResults(result, bill);
    }

    /**
     * 获取抄表/账本到账结果
     */
    private void getBatchAbookResults(BatchBillResult result, Bill bill) {

        // The names come from the objects already attached to the bill instead of from fresh DAO
        // lookups, so bill.customer must have its room and house set.
        result.setHouseId(bill.customer.room.house.getId());
        result.setHouseName(bill.customer.room.house.getHouseName());
        result.setRoomName(bill.customer.room.getRoomName());
        result.setCustomerName(bill.customer.getName());
        result.setCustomerId(bill.customer.getId());
        result.setBillId(bill.getId());

        result.setTotalMoney(bill.getTotalMeoney());
        result.setRentDay(bill.getRentDay());
        result.setAccountAbook(true);
        // Set to true only when the bill carries an arrears book.
        result.setArrearsBook(bill.getArrearsBook() != null);
        result.setRefresh();
        results.add(result);
    }

    /**
     * 动态注册广播接收器
     */
    private void registerReceiver() {
        receiver = new BillBatchToAccountActivity.Receiver();
        // Registered for the CustomerRelet action through the base class helper.
        super.registerReceiver(receiver, Constants.CustomerRelet);
    }

    /**
     * 内部类 用于接收广播,主要是用户续租之后
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Both branches return without doing anything, so a CustomerRelet broadcast leaves
                // this screen's state as it is.
                case Constants.CustomerRelet: //用户续租之后
                    break;
                default:
                    break;
            }
        }
    }
}
