/*
 * Runs the bill workflows for one tenant: marking a bill or account-book entry as paid, deleting
 * or revoking bills, creating clean (settlement) bills and applying rent increases. The fields
 * house, room, customer and bill hold the tenant's context, and most methods dereference them, so
 * they must be set before those methods run. Each server-backed action starts a worker Thread that
 * calls the remote API and, on success, writes to the local DAO. The worker then posts its
 * AppApiResponse to baseHandler, whose what value selects the follow-up on the main thread. A
 * typical paid-bill run goes actionToAccount, onActivityResult, billToAccountOp, baseHandler,
 * billToAccount, checkRentIp or createBillExpireView, then a popup click into rentIP or
 * createCleanBill.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomCheckOutSureActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterDetailActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.PayVoucher;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillBasePopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillExpireView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillRentIpView;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;
import brivario.project.rentalhouse.app.common.Constants;

public class BillOpBaseActivity extends BaseFragmentActivity {
    public Context mContext;
    public House house = null;
    public Room room = null;
    public Customer customer = null;
    public Bill bill;
    public PayVoucher payVoucher;
    /**
     * Assigned only in createCleanBill, and only when the saved bill has type cleanBill_type; a
     * non-null value makes the "unrelet" popup button delete nextBill instead of creating another
     * clean bill.
     */
    public Bill cleanBill = null;
    /**
     * Count of bills not yet paid; zero lets checkNotAccountBillCount go straight to check-out
     * without the warning dialog.
     */
    public long notAccountNum = 0;
    /**
     * Passed as the from argument of createCleanBill, carried back in msg.arg1 and used by
     * createBillSuccess to choose between opening the clean bill and checking for a rent increase.
     */
    public static final int NEW_CLEAN_BILL = 0;
    public static final int NEW_NORMAL_BILL = 1;

    /**
     * rentIP is the increase rule picked by BillUtils.getRentIp from rentIPList for
     * billFormRentIp, the bill the increase is applied to.
     */
    public RentIP rentIP = null;
    public Bill billFormRentIp = null;
    public List<RentIP> rentIPList = null;
    /**
     * When true, createBillSuccess does not open the detail screen of the newly created clean
     * bill.
     */
    public boolean isUnRelet;


    /**
     * Several of these values serve both as startActivityForResult request codes and as Handler
     * what codes, so one number follows an action from the result screen through the worker thread
     * to baseHandler.
     */
    static final int newBill = 100;
    static final int delBill = 101;
    static final int normalBillToAccount = 102;
    static final int billExpire = 103;
    static final int cleanBillToAccount = 104;
    static final int rentIp = 105;
    static final int abookToAccount = 106;
    static final int billUpdate = 107;
    static final int billRevoke = 108;


    public BillRentIpView billRentIpView;
    BillExpireView billExpireView;
    public CommonPopupWindow commonPopupWindow;
    /**
     * onBackPressed only passes the press on while this is true; closePopView sets it back to
     * true.
     */
    boolean isFinish = true;
    /**
     * Starts as an empty Bill so createCleanBill can read nextBill.getId() before any to-account
     * run; billToAccountOp replaces it with the next period's bill, or null for a clean-bill
     * payment.
     */
    Bill nextBill = new Bill();
    /**
     * The rent that the increase rule proposes, kept so rentIP can tell whether the user edited
     * the value shown in BillRentIpView.
     */
    private double raiseRent;

    /**
     * Shared by BillRentIpView and BillExpireView; rent-increase buttons send the request and
     * dismiss the rent view, while the expire-view buttons choose between renewing, settling or
     * continuing with the increase check.
     */
    BasePopViewCustom.ViewClickListener popViewClickListener = viewId -> {
        switch (viewId) {
            case R.id.tv_rentip_next:
            case R.id.tv_rentip_confirm:
            case R.id.tv_rentip_not:
                rentIP(viewId);
                if (billRentIpView != null) {
                    billRentIpView.dismiss();
                }
                break;
            case R.id.tv_bill_delete:
                deleteDialog(bill);
                break;
            case R.id.tv_rentip_close:
            case R.id.tv_bill_send_cancel:
                closePopView();
                break;
            case R.id.tv_bill_relet:
                actionRent();
                break;
            case R.id.tv_bill_unrelet:
                // No clean bill yet: build one from the current bill, dated the day after its rent
                // end; otherwise the pre-generated next bill is deleted without its following
                // bills.
                if (cleanBill == null) {
                    isUnRelet = true;
                    createCleanBill(true, BillOpBaseActivity.NEW_CLEAN_BILL, "");
                } else {
                    Tools.Toast_S("已生成清算账单");
                    delete(nextBill, false);
                }
                billExpireView.dismiss();
                break;
            // Continuing without settling treats the generated next bill as the base for the
            // rent-increase check.
            case R.id.tv_bill_not_sure:
                billExpireView.dismiss();
                isUnRelet = true;
                billFormRentIp = nextBill;
                checkRentIp();
                break;

        }
    };

    /**
     * Rent-increase buttons return early so the popup stays open until baseHandler closes it on
     * success; every other id falls through to closePopView at the end, so cancel buttons close
     * twice and the second call finds commonPopupWindow already null.
     */
    BillBasePopView.ViewClickListener viewClickListener = viewId -> {
        switch (viewId) {
            case R.id.tv_rentip_next:
            case R.id.tv_rentip_confirm:
            case R.id.tv_rentip_not:
                rentIP(viewId);
                return;
            case R.id.tv_bill_delete:
                deleteDialog(bill);
                break;
            case R.id.tv_rentip_close:
            case R.id.tv_bill_send_cancel:
                closePopView();
                break;
        }
        closePopView();
    };

    /**
     * Created on the activity's main thread, so handleMessage runs there and can touch views; it
     * closes the progress dialog for every message before branching. Workers set resultCode to
     * "DbException" when the server call succeeded but the local write failed, and that case logs
     * the user out after the error is shown.
     */
    public Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                switch (msg.what) {
                    case newBill:
                        sendBroadcast(Constants.BillAdd);
                        createBillSuccess(msg.arg1);
                        break;
                    case delBill:
                        sendBroadcast(Constants.BillDelete);
                        break;
                    case normalBillToAccount:
                    case billExpire:
                    case cleanBillToAccount:
                    case abookToAccount:
                        billToAccount(msg.what);
                        break;
                    case rentIp:
                        closePopView();
                        // arg1 holds the clicked button id, and only the confirm button produces a
                        // new bill worth broadcasting.
                        if (msg.arg1 == R.id.tv_rentip_confirm) {
                            sendBroadcast(Constants.BillAdd);
                        }
                        Tools.Toast_S("已生成下期账单");
                        break;
                    case billRevoke:
                        Tools.Toast_S("撤销成功");
                        break;
                }
            } else {
                handleError(res);
                if (res.resultCode.equals("DbException")) {
                    Config.loginOut();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * The paid-bill screen returns the edited bill, which onActivityResult handles under
     * normalBillToAccount.
     */
    public void actionToAccount() {
        Intent intent = new Intent(mContext, BillToAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bill", bill);
        intent.putExtras(bundle);
        startActivityForResult(intent, normalBillToAccount);
    }

    public void showRevokeDialog() {
        // Only a callback value of 0 starts the revoke; any other value does nothing.
        DialogUtils.showSureOrCancelDialog(mContext, R.string.text_bill_revoke_tip, R.string.text_bill_revoke_content, value -> {
            if (Integer.parseInt(value.toString()) == 0) {
                doBillRevoke();
            }
        });
    }

    /**
     * After a successful server revoke the local data is refreshed with SynchroData instead of a
     * direct DAO write; the result reaches baseHandler as billRevoke.
     */
    private void doBillRevoke() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = BillApi.RevokeBill(bill.getId());
            if ("SUCCESS".equals(res.resultCode)) {
                SynchroDataUtil.SynchroData();
            }
            Message msg = baseHandler.obtainMessage(billRevoke);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    /**
     * With unpaid bills left, the user must confirm a message that includes their count before
     * check-out starts.
     */
    public void checkNotAccountBillCount() {
        if (notAccountNum == 0) {
            actionToClean();
        } else {
            new CustomDialog.Builder(mContext).setTitle(R.string.dlg_title_clean).setMessage(String.format(getString(R.string.dlg_bill_toclean_hint), notAccountNum)).setNegativeButton(R.string.dlg_bt_cancel, null).setPositiveButton(R.string.dlg_bt_confirm, (di, i) -> actionToClean()).create().show();
        }
    }

    /**
     * Needs a non-null customer; the check-out screen's result comes back under cleanBillToAccount
     * and leads to billToAccountOp.
     */
    public void actionToClean() {
        Intent outboundIntent = new Intent(mContext, RoomCheckOutSureActivity.class);
        outboundIntent.putExtra("phoneNum", customer.getPhone());
        outboundIntent.putExtra("customerId", customer.getId());
        outboundIntent.putExtra("createTime", customer.getCreateTime());
        startActivityForResult(outboundIntent, cleanBillToAccount);
    }

    /**
     * Main-thread follow-up after a successful payment. For a normal bill, checkRentIp uses
     * billFormRentIp, which billToAccountOp has just set to the new next bill; an expired lease
     * shows the expire popup instead, and its buttons decide what happens next. If vibration is
     * enabled in Config, the phone vibrates for 1000 ms.
     */
    public void billToAccount(int billType) {
        closeProcessDialog();
        switch (billType) {
            case cleanBillToAccount:
                sendBroadcast(Constants.BillToHold);
                Tools.Toast_S("退租成功");
                break;
            case normalBillToAccount:
                checkRentIp();
                sendBroadcast(Constants.BillToAccount);
                Tools.Toast_S("到账成功");
                break;
            case billExpire:
                sendBroadcast(Constants.BillToAccount);
                createBillExpireView();
                break;
            case abookToAccount:
                sendBroadcast(Constants.BillToAccount);
                Tools.Toast_S("到账成功");
                break;
            default:
                break;
        }
        if (Config.getBillIsVibrate()) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        }
    }

    public void deleteDialog(Bill b) {
        // The dialog is told whether the bill is already paid, and its Boolean result becomes
        // isNextDelete.
        DialogUtils.showDelBillDialog(this, b.getToAccount(), (value) -> delete(b, (Boolean) value));

    }

    /**
     * Runs the delete off the main thread; the response reaches baseHandler as delBill, which
     * broadcasts BillDelete on success.
     */
    public void delete(Bill b, boolean isNextDelete) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = BillUtils.getDelBillRes(b.getId(), isNextDelete);
            Message msg = baseHandler.obtainMessage(delBill);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    public void deleteAbookDialog(AccountBook a) {
        DialogUtils.showDelABookDialog(this, value -> deleteAbook(a));
    }

    /**
     * Deletes on the server first and then locally; it reuses the delBill code, so a removed
     * account-book entry also triggers the BillDelete broadcast.
     */
    void deleteAbook(AccountBook a) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = AbookApi.deleteCredit(a);
            if ("SUCCESS".equals(res.resultCode) && !AbookDao.delete(a)) {
                res.resultCode = "DbException";
            }
            Message msg = baseHandler.obtainMessage(delBill);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    public void checkRentIp() {
        // The assignment inside the condition updates rentIP even when no rule applies (null); the
        // popup appears only for a non-null rule.
        if ((rentIP = BillUtils.getRentIp(billFormRentIp, rentIPList)) != null) {
            createRentIpView();
        }
    }

    /**
     * The proposed rent is current rent plus either a fixed amount (isScale 0) or a percentage of
     * the rent. Example: rent 2000 with iPMoney 5 gives 2005 as a fixed amount, or 2000 + 5 / 100
     * * 2000 = 2100 as a percentage. The popup cannot be dismissed by an outside touch or Back, so
     * the user must pick a button.
     */
    private void createRentIpView() {
        raiseRent = customer.getRent();
        raiseRent += (rentIP.getIsScale() == 0 ? rentIP.getiPMoney() : (rentIP.getiPMoney() / 100 * customer.getRent()));

        if (billRentIpView == null) {
            billRentIpView = new BillRentIpView(mContext);
        }
        billRentIpView.setData(raiseRent);
        billRentIpView.setOutSideDismiss(false)
                .setBackPressEnable(false)
                .showPopupWindow();
        billRentIpView.addViewClickListener(popViewClickListener);
    }

    /**
     * The popup instance is reused across calls and, like the rent popup, must be answered with
     * one of its buttons.
     */
    private void createBillExpireView() {
        if (billExpireView == null) {
            billExpireView = new BillExpireView(mContext);
        }
        billExpireView.setOutSideDismiss(false)
                .setBackPressEnable(false)
                .showPopupWindow();
        billExpireView.addViewClickListener(popViewClickListener);
    }

    public void showPopWindow() {
        closePopView();
        if (isFinishing()) {
            return;
        }
    }

    /**
     * Closes any open popup first, then builds a new CommonPopupWindow from view; the window is
     * only built here, not shown.
     */
    public void showPopView(View view, boolean outsideTouch, int width, int height, float bgAlpha) {
        closePopView();
        commonPopupWindow = new CommonPopupWindow.Builder(mContext).setView(view)
                .setWidthAndHeight(width, height)
                .setBackGroundLevel(bgAlpha)
                .setOutsideTouchable(outsideTouch)
                .create();
    }

    /**
     * Dismisses both the generic popup and the expire popup, but not billRentIpView, which
     * popViewClickListener dismisses itself.
     */
    public void closePopView() {
        if (commonPopupWindow != null && commonPopupWindow.isShowing()) {
            commonPopupWindow.dismiss();
            commonPopupWindow = null;
            isFinish = true;
        }
        if (billExpireView != null) {
            billExpireView.dismiss();
        }
    }

    /**
     * "Next" only closes the popup and sends nothing. "Confirm" reads the rent the user entered;
     * if it differs from raiseRent, the rule becomes a fixed increase of entered minus current
     * rent. Example: current 2000, proposed 2100, entered 2150 gives isScale 0 and iPMoney 150,
     * and the saved rent is 2150. "Not" sends the rule unchanged. viewId goes to both the server
     * and BillDao, so they can tell the choices apart.
     */
    void rentIP(int viewId) {
        if (viewId == R.id.tv_rentip_next) {
            closePopView();
            return;
        } else if (viewId == R.id.tv_rentip_confirm) {
            double rent = billRentIpView.getBillRentIp();
            if (rent != raiseRent) {
                rentIP.setIsScale(0);
                double money = rent - customer.getRent();
                rentIP.setiPMoney(money);
            }
            rentIP.setRent(rent);
        }
        showProcessDialog("请稍后");
        new Thread(() -> {
            AppApi.AppApiResponse res = CustomerApi.raiseRent(customer.getId(), billFormRentIp.getId(), rentIP, viewId);
            // The local DAO write runs only after server success; a failed local write is reported
            // as DbException.
            if ("SUCCESS".equals(res.resultCode) && !BillDao.raiseRent(customer.getId(), billFormRentIp.getId(), rentIP, viewId)) {
                res.resultCode = "DbException";
            }
            Message msg = baseHandler.obtainMessage(rentIp);
            msg.obj = res;
            msg.arg1 = viewId;
            baseHandler.sendMessage(msg);
        }).start();
    }

    public void actionRent() {
        Intent rentIntent = new Intent(this, CustomerReletActivity.class);
        rentIntent.putExtra("customerId", customer.getId());
        // from = 1 tells the renewal screen where it was opened from.
        rentIntent.putExtra("from", 1);
        startActivity(rentIntent);
    }

    public void actionBillDetail(String billId) {
        Intent intent = new Intent(mContext, BillDetailActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customer", customer);
        intent.putExtra("billId", billId);
        startActivity(intent);
    }

    public void actionABookDetail(AccountBook accountBookModel) {
        Intent intent;
        // Receivable and handle entries open the general detail screen; every other type opens the
        // water detail screen.
        if (accountBookModel.getType() == AccountBook.ABOOK_RECEIVABLE || accountBookModel.getType() == AccountBook.ABOOK_HANDLE) {
            intent = new Intent(this, AbookDetailActivity.class);
        } else {
            intent = new Intent(this, AbookWaterDetailActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBookModel);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * requestCode chooses the flow and becomes the what code of the result message, so billExpire
     * here makes baseHandler show the expire popup. Non-clean payments first build the next
     * period's bill; clean payments leave nextBill null.
     */
    public void billToAccountOp(int requestCode) {
        showProcessDialog(null);
        new Thread(() -> {
            if (requestCode != cleanBillToAccount) {
                //region 下期账单
                nextBill = BillUtils.getNewBill(house, customer, bill, bill.getBillCategory());
                // For monthly payment the next end date is adjusted by changeFebDate using the
                // current bill's start and end; utility bills also get their due day set the
                // customer's advance days before that end.
                if (customer.getPaymentPeriods().equals("月")) {
                    nextBill.setRentENd(BillUtils.changeFebDate(nextBill.getRentENd(), bill.getRentStart(), bill.getRentENd()));
                    if (nextBill.getBillCategory() == Bill.billCategory_hydropower) {
                        nextBill.setRentDay(CalendarUtils.addDay(nextBill.getRentENd(), -customer.getCostAdvanceDays()));
                    }
                }
                //endregion
            } else {
                nextBill = null;
            }

            //region 流水
            List<AccountBook> aBooks = AbookUtils.getAccountBooks(house, room, customer, bill);
            addArrearsBook(aBooks, house, room, customer, bill);
            //endregion

            //到账数据存储
            String toAccModVer = SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL);
            // The bill model version from SynchroDataDao is sent together with the paid bill, the
            // next bill and all account-book entries in one request.
            AppApi.AppApiResponse res = BillApi.toAccount(bill, nextBill, aBooks, null, toAccModVer);
            if ("SUCCESS".equals(res.resultCode)) {
                BillApi.BillApiResult apiResult = BillApi.parseToAccount(res.content.toString());
                if (nextBill != null) {
                    nextBill.setId(apiResult.billId);
                    if (requestCode == normalBillToAccount) {
                        // Only a normal payment makes the new bill the base for the rent-increase
                        // check; the billExpire path leaves it unchanged until the expire popup
                        // sets it.
                        billFormRentIp = nextBill;
                    }
                }

                //修改本地生成的id
                List<String> aBookIdList = apiResult.idList;
                // Server ids are matched by position, so the i-th returned id belongs to the i-th
                // entry of aBooks, including the arrears entry appended last.
                if (aBookIdList != null && aBookIdList.size() > 0) {
                    for (int i = 0; i < aBookIdList.size(); i++) {
                        aBooks.get(i).setId(aBookIdList.get(i));
                    }
                }

                List<FeeTemplate> templateList = apiResult.feeTemplateList;
                //保存到本地 账单 房间 客户 账单流水
                if (!BillDao.toAccount(bill, nextBill, aBooks, house, room, templateList)) {
                    res.resultCode = "DbException";
                } else {
                    Config.setLastReceiptPathName(bill.getReceiptPathName(), "income");
                }
            }
            Message msg = baseHandler.obtainMessage(requestCode);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }


    /**
     * Does nothing when the bill has no arrears entry. Otherwise it copies house, room, tenant and
     * reminder settings onto that entry and appends it, so it is sent and saved with the other
     * entries.
     */
    private void addArrearsBook(List<AccountBook> books, House house, Room room, Customer customer, Bill bill) {
        if (bill.getArrearsBook() != null) {
            AccountBook arrearsBook = bill.getArrearsBook();
            arrearsBook.setHouseId(house.getId());
            arrearsBook.setHouseName(house.getHouseName());
            arrearsBook.setRoomId(room.getId());
            arrearsBook.setRoomName(room.getRoomName());
            arrearsBook.setTenantId(customer.getId());
            arrearsBook.setTenantName(customer.getName());
            arrearsBook.setBillId(bill.getId());
            arrearsBook.setRemind(customer.getRemind());
            arrearsBook.setAlertDay(customer.getRemindDay());
            arrearsBook.setAlertHour(customer.getRemindHour() + "");
            arrearsBook.setAlertMinute(customer.getRemindMrinute() + "");
            books.add(arrearsBook);
        }
    }

    /**
     * Set when the paid screen opens and replaced by that screen's returned copy in
     * onActivityResult, before toAccountNewAbook reads it.
     */
    private AccountBook abookModel;

    public void abookToAccount(AccountBook accountBookModel) {
        abookModel = accountBookModel;
        Intent intent = new Intent(this, BillToAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBookModel);
        intent.putExtras(bundle);
        startActivityForResult(intent, abookToAccount);
    }

    /**
     * The follow-up entry is built on the main thread from abookModel and may be null. The server
     * response's FeeId and ArrearBill_FeeId become the local ids of that entry and of the arrears
     * entry. The receipt path is stored as income for receivables and as expend for handle
     * entries.
     */
    private void toAccountNewAbook() {
        showProcessDialog(null);
        AccountBook accountBookModelT = AbookUtils.getNewAbook(abookModel);
        new Thread(() -> {
            String toAccModVer = SynchroDataDao.getVersionByModelId(SynchroDataUtil.ACCOUNTBOOK);
            AppApi.AppApiResponse res = AbookApi.abookToAccount(abookModel, accountBookModelT, toAccModVer);
            if ("SUCCESS".equals(res.resultCode)) {
                abookModel.setMoney(AppUtils.doble2Str2(abookModel.getPayMoney()));
                if (accountBookModelT != null) {
                    accountBookModelT.setId(AppUtils.getStrByJson(res.content, "FeeId"));
                }
                if (abookModel.getArrearBook() != null) {
                    abookModel.getArrearBook().setId(AppUtils.getStrByJson(res.content, "ArrearBill_FeeId"));
                }
                if (!AbookDao.toAccount(abookModel, accountBookModelT)) {
                    res.resultCode = "DbException";
                } else {
                    if (abookModel.getType() == AccountBook.ABOOK_RECEIVABLE) {
                        Config.setLastReceiptPathName(abookModel.getReceiptPathName(), "income");
                    } else if (abookModel.getType() == AccountBook.ABOOK_HANDLE) {
                        Config.setLastReceiptPathName(abookModel.getReceiptPathName(), "expend");
                    }
                }
            }
            Message msg = baseHandler.obtainMessage(abookToAccount);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    /**
     * Skips a second progress dialog when one is already showing, as when called from the expire
     * popup.
     */
    public void createCleanBill(Boolean isCurrentBill, final int from, String cleanDate) {
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        new Thread(() -> {
            String date = cleanDate;
            Bill currentbill;
            // The current bill defaults the settlement date to the day after its rent end;
            // otherwise the newest unpaid bill is used, with its due day as the default date.
            // Failing that, the last paid bill is used, dated the day after its end.
            if (isCurrentBill) {
                currentbill = bill;
                if (TextUtils.isEmpty(date))
                    date = CalendarUtils.addDay(currentbill.getRentENd(), 1);
            } else {
                if (!TextUtils.isEmpty(date)) {
                    currentbill = BillDao.getNewNotToAccountBill(customer.getId());
                } else {
                    //未指定清算日期时按未到账账单的日期
                    currentbill = BillDao.getNewNotToAccountBill(customer.getId());
                    if (currentbill != null)
                        date = currentbill.getRentDay();
                }
                if (currentbill == null) {
                    currentbill = BillDao.getLastToAccountBillByCustomer(customer);
                    if (currentbill != null && TextUtils.isEmpty(date))
                        date = CalendarUtils.addDay(currentbill.getRentENd(), 1);
                }
                if (currentbill != null) {
                    currentbill.billFeeList = BillFeeDao.getListByBillId(currentbill.getId());
                    //带出电费账单中缺少的费用项目
                    if (currentbill.getBillCategory() == Bill.billCategory_rent || customer.getBillCategory() == Customer.billCategory_split) {
                        Bill itemPowerBill = BillDao.getNewPowerBill(customer.getId());
                        List<BillFee> ItemPowerBillList = BillFeeDao.getListByBillId(itemPowerBill.getId());
                        for (BillFee itemPowerBillIp : ItemPowerBillList) {
                            boolean isSame = false;
                            for (BillFee fee : currentbill.billFeeList) {
                                if (itemPowerBillIp.getFeeTempId() == fee.getFeeTempId()) {
                                    isSame = true;
                                }
                            }

                            if (!isSame) {
                                currentbill.billFeeList.add(itemPowerBillIp);
                            }
                        }
                    }
                }
            }
            // With no usable bill an empty Bill is passed, so getCleanBill works from house,
            // customer and date alone.
            if (currentbill == null) currentbill = new Bill();
            Bill billModelT = BillUtils.getCleanBill(house, customer, currentbill, date);
            if (!isCurrentBill) {
                billModelT.setSurplus(0);
            }
            //region 保存到网络
            AppApi.AppApiResponse res = BillApi.addBill(billModelT, nextBill.getId());
            if ("SUCCESS".equals(res.resultCode)) {
                BillApi.BillApiResult apiResult = BillApi.parseBill(res.content.toString(), true);
                billModelT.setId(apiResult.billId);

                List<FeeTemplate> templateList = apiResult.feeTemplateList;
                List<HouseBillTemplate> electricityBillist = apiResult.houseBillTemplateList;

                boolean isDelSuccess = BillDao.delete(nextBill.getId(), false);


                //保存本地数据库
                if (BillDao.save(billModelT, templateList, house, electricityBillist) && isDelSuccess) {
                    if (billModelT.getBillType() == Bill.cleanBill_type) {
                        cleanBill = billModelT;
                    }
                } else {
                    res.resultCode = "DbException";
                }
            }
            Message msg = baseHandler.obtainMessage(newBill);
            msg.arg1 = from;
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    //region 新增账单成功回调
    public void createBillSuccess(int from) {
        if (from == NEW_CLEAN_BILL) {
            Tools.Toast_S("已生成清算账单");
            if (!isUnRelet)
                actionBillDetail(cleanBill.getId());
        } else {
            checkRentIp();
        }
    }
    //endregion

    //region 回调刷新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case normalBillToAccount:
                    bill = (Bill) data.getSerializableExtra("bill");
                    //region 判断租期是否到期
                    if (bill.getBillCategory() == Bill.billCategory_hydropower) {
                        billToAccountOp(requestCode);
                    } else {
                        if (!TextUtils.isEmpty(customer.getLeaseTime())) {
                            String stayTime = CalendarUtils.addDay(bill.getRentENd(), 1);
                            if (CalendarUtils.compare(stayTime, customer.getLeaseTime()) >= 0) {
                                billToAccountOp(billExpire);
                            } else {
                                billToAccountOp(requestCode);
                            }
                        } else {
                            billToAccountOp(requestCode);
                        }
                    }
                    //endregion
                    break;
                case cleanBillToAccount:

                    //退租确认后的处理
                    RoomCheckOutSureActivity.TenantEvaluation evaluation = (RoomCheckOutSureActivity.TenantEvaluation) data.getSerializableExtra("evaluation");
                    String receiptPathName = data.getStringExtra("receiptPathName");
                    String payRemark = data.getStringExtra("payRemark");
                    List pictures = (List) data.getSerializableExtra("pictures");

                    //bill为空时提示退租失败
                    if (bill == null) {
                        Tools.Toast_S(mContext, "退租失败");
                        return;
                    }

                    bill.setToAccountDate(data.getStringExtra("currDate"));
                    bill.setReceiptPathName(receiptPathName);
                    bill.setPayRemark(payRemark);
                    bill.setPayVoucher(pictures);
                    billToAccountOp(requestCode);
                    break;
                case abookToAccount:
                    abookModel = (AccountBook) data.getSerializableExtra("accountBook");
                    toAccountNewAbook();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while isFinish is false.
        if (isFinish) {
            super.onBackPressed();
        }
    }
    //endregion

    //region 生命周期
    @Override
    protected void onDestroy() {
        // Popups are dismissed so they do not outlive the activity.
        super.onDestroy();
        closePopView();
    }
    //endregion
}
