/*
 * Shows one receivable or payable account entry, loaded from AbookDao by an id taken from the
 * launching intent, and lets the user send, settle, print, edit or delete it. initData fetches the
 * payment voucher on a worker thread for settled entries, then fills the views and bottom bar on
 * the UI thread, and it is rerun whenever the entry changes. Network and database work runs on
 * plain threads that post results as Message codes to one Handler: 11 for batch send, 2 for
 * settlement and 3 for deletion. Child screens report back through onActivityResult with request
 * codes 1, 2 and 4, and an AbookCreditUpdate broadcast reloads the entry from the database.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import java.util.List;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.house.UpdPaidActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.PayVoucher;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AbookBottomView;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.widgets.ToAccountView;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;
import brivario.project.rentalhouse.app.common.Constants;

public class AbookDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * abookId is fixed at creation and is what the broadcast receiver reloads by. accountBook is
     * reassigned on reload and on return from the settlement screen, and every display method
     * reads it, so any reassignment needs initData to reach the views.
     */
    String abookId;
    AccountBook accountBook = null;//当前帐款
    AccountBook tempAbook = null;//传入的帐款
    private ScrollView sl_content;
    private TextView tv_account;
    private TextView tv_reason;
    private TextView tv_about_house;
    private TextView tv_pay_date;
    private TextView tv_alert;
    private TextView tv_pay_periods;
    private TextView tv_remark_title;
    private TextView tv_remark;
    private LinearLayout ll_pay_periods;
    private LinearLayout ll_alert;
    private ToAccountView view_toAccount;
    private AbookBottomView bottomView;
    SimpleMoreOpView simpleMoreOpView;

    private TextView tv_date_type;
    private Context mContext;
    private BillSendPopup billSendPopup;//发送方式弹框
    //微信分享管理类
    private WeixinShareManager wsm;
    private AlipayShareManager alipayShareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_abook_detail);
        tempAbook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        // Only the id of a passed entry is used here; the displayed entry is always reread from
        // the database, so a stale extra changes nothing.
        abookId = tempAbook != null ? tempAbook.getId() : getIntent().getStringExtra("abookId");
        accountBook = AbookDao.getAbookById(abookId);

        // An id with no stored entry closes the screen before any setup, because every later step
        // dereferences accountBook.
        if (accountBook == null) {
            finish();
            return;
        }
        // Opening a detail clears the new-item mark for its direction and stamps the current time:
        // receivable entries touch the incoming flag, every other type the outgoing one.
        if (accountBook.getType() == AccountBook.ABOOK_RECEIVABLE) {
            RedMark.setAccountIn(false);
            RedMark.setAccountInDate(CalendarUtils.getCurrentTime());
        } else {
            RedMark.setAccountOut(false);
            RedMark.setAccountOutDate(CalendarUtils.getCurrentTime());
        }

        // initView must run before initData, since the data step writes into the views it looks
        // up; initBillSend inside initView already reads accountBook, which is why the null check
        // comes first.
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        if (accountBook.getType() == AccountBook.ABOOK_RECEIVABLE) {
            tv_head_middle.setText(R.string.text_receivable);
            OperationLogApi.AddLog("查看应收帐详情", null);
        } else {
            tv_head_middle.setText(R.string.text_payable);
            OperationLogApi.AddLog("查看应付帐详情", null);
        }
        // The right header button opens an edit screen, chosen in onClick by whether the entry is
        // settled.
        btn_head_right.setText(R.string.modify_customer);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    private void initView() {
        sl_content = (ScrollView) findViewById(R.id.sl_content);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_about_house = (TextView) findViewById(R.id.tv_about_house);
        tv_date_type = (TextView) findViewById(R.id.tv_date_type);
        tv_pay_date = (TextView) findViewById(R.id.tv_pay_date);
        tv_alert = (TextView) findViewById(R.id.tv_alert);
        tv_pay_periods = (TextView) findViewById(R.id.tv_pay_periods);
        tv_remark_title = (TextView) findViewById(R.id.tv_remark_title);
        tv_remark = (TextView) findViewById(R.id.tv_remark);

        ll_pay_periods = (LinearLayout) findViewById(R.id.ll_pay_periods);
        ll_alert = (LinearLayout) findViewById(R.id.ll_alert);

        view_toAccount = (ToAccountView) findViewById(R.id.view_toAccount);
        bottomView = (AbookBottomView) findViewById(R.id.view_bottom);

        // The send popup is built once; its wjz option is hidden by the tenant name at creation
        // time, so later reloads do not change it.
        initBillSend();
    }

    private void initData() {
        // The voucher request is network work, so the whole step runs on a new thread and only the
        // view updates go back to the UI thread; for entries with getToAccount() other than 1 the
        // thread goes straight to the UI part.
        new Thread(() -> {
            if (accountBook.getToAccount() == 1) {//如果已销账，获取支付凭证
                AppApi.AppApiResponse response = BillApi.getPayVoucher(abookId);
                // A failed voucher request is not reported; the settled view then shows whatever
                // pay remark and voucher the entry already held.
                if (response.resultCode.equals("SUCCESS")) {
                    PayVoucher payVoucher = PayVoucher.objectFromData(response.content.toString());
                    accountBook.setPayRemark(payVoucher.getPayRemark());//付款备注
                    accountBook.setPayVoucher(payVoucher.getVoucherPics());//获取图片地址
                }
            }
            runOnUiThread(() -> {
                tv_account.setText(accountBook.getMoney());//金额
                tv_reason.setText(accountBook.getReason());//帐款原因

                // Joins the present parts with hyphens: house A, room 101 and tenant T give
                // A-101-T; an empty room is skipped while the tenant still appends, giving A-T.
                String tvAboutHouseValues = accountBook.getHouseName();//关联房间
                if (!TextUtils.isEmpty(accountBook.getRoomName()))
                    tvAboutHouseValues += "-" + accountBook.getRoomName();
                if (!TextUtils.isEmpty(accountBook.getTenantName()))
                    tvAboutHouseValues += "-" + accountBook.getTenantName();
                tv_about_house.setText(tvAboutHouseValues);
                tv_pay_date.setText(accountBook.getPayDate(0));

                // The reminder row hides only for a settled entry with no reminder; an unsettled
                // entry without one still shows it with the not-set text.
                ll_alert.setVisibility(accountBook.getAlertDay() < 0 && accountBook.getToAccount() == 1 ? View.GONE : View.VISIBLE);
                // Reminder text by alertDay: negative means none, 0 means same day, positive means
                // that many days ahead; alertDay 2, hour 9, minute 5 reads as two days ahead at
                // 9时5分, with no zero padding.
                if (accountBook.getAlertDay() < 0) {
                    tv_alert.setText("未设置");
                } else if (accountBook.getAlertDay() == 0) {
                    tv_alert.setText("当天" + accountBook.getAlertHour() + "时" + accountBook.getAlertMinute() + "分 " + "提醒");
                } else {
                    tv_alert.setText("提前" + accountBook.getAlertDay() + "天 " + accountBook.getAlertHour() + "时" + accountBook.getAlertMinute() + "分 " + "提醒");
                }

                // Number and unit are concatenated with no separator.
                tv_pay_periods.setText(accountBook.getPayPeriodsNumber() + accountBook.getPayPeriodsUnit());
                // The plain remark shows only for unsettled entries; settled ones show the pay
                // remark inside the settled view instead.
                tv_remark_title.setVisibility(accountBook.getToAccount() == 0 ? View.VISIBLE : View.GONE);
                tv_remark.setVisibility(accountBook.getToAccount() == 0 ? View.VISIBLE : View.GONE);
                tv_remark.setText(accountBook.getRemark());
                tv_date_type.setText(accountBook.getType() == AccountBook.ABOOK_RECEIVABLE ? R.string.text_abook_receivable_date : R.string.text_abook_pay_date);
                //判断是否周期性收支
                if (accountBook.getRepeat() == 0)
                    ll_pay_periods.setVisibility(View.GONE);
                else
                    ll_pay_periods.setVisibility(View.VISIBLE);
                //设置销账信息
                showToAccountView();
                //初始化底部view
                initBottomView();
            });
        }).start();
    }

    private void showToAccountView() {
        // The settled view receives the settlement date, receipt path name, pay remark and voucher
        // pictures fetched in initData.
        view_toAccount.setVisibility(accountBook.getToAccount() == 1 ? View.VISIBLE : View.GONE);
        if (accountBook.getToAccount() == 1) {
            view_toAccount.setAccountInfo(accountBook.getToAccountDate(0), accountBook.getReceiptPathName(), accountBook.getPayRemark(), accountBook.getPayVoucher(), false);
        }
    }

    private void initBottomView() {
        // Runs on each initData call, so the bottom buttons follow the current entry state; clicks
        // route to the send popup, settlement, printing or the more menu.
        bottomView.showOperation(accountBook);
        bottomView.addBottomClickListener(viewId -> {
            switch (viewId) {
                case R.id.tv_send:
                    billSendPopup.showPopupWindow();
                    break;
                case R.id.tv_toaccount:
                    actionToAccount();
                    break;
                case R.id.tv_print:
                    actionPrint();
                    break;
                case R.id.tv_more:
                    createMoreOpView();
                    break;
            }
        });
    }

    private void initBillSend() {
        // Share managers are created lazily and kept for the text-sharing methods.
        if (wsm == null)
            wsm = WeixinShareManager.getInstance(mContext);

        if (alipayShareManager == null)
            alipayShareManager = AlipayShareManager.getInstance(mContext);

        billSendPopup = new BillSendPopup(mContext);
        billSendPopup.setTitle("发送方式");
        // SMS is always hidden; the wjz option only when the entry has no tenant name.
        billSendPopup.hideSms();
        if (TextUtils.isEmpty(accountBook.getTenantName()))
            billSendPopup.hideWjz();
        billSendPopup.addSendClickListener(viewId -> {
            switch (viewId) {
                case R.id.tv_bill_save:
                    sendBillImgByType(3);
                    break;
                case R.id.tv_bill_sendWx:
                    // Config.getBillTxtSend switches WeChat and Alipay between text and image
                    // sending; QQ and save always use an image. WeChat and QQ images go through
                    // the storage permission check first, Alipay images and saving do not.
                    if (Config.getBillTxtSend()) {
                        sendwxByTxt();
                    } else {
                        requestStorage(0);
                    }
                    break;
                case R.id.tv_bill_sendZfb:
                    if (Config.getBillTxtSend()) {
                        sendZfbByTxt();
                    } else {
                        sendBillImgByType(1);
                    }
                    break;
                case R.id.tv_bill_copy:
                    // The copy text uses a title chosen by entry type, the same as printing, but
                    // passes false as the last argument.
                    String title = getString(accountBook.getType() == AccountBook.ABOOK_RECEIVABLE ? R.string.text_receivable : R.string.text_payable);
                    Tools.copyStr(PrintUtils.getPrintAbookStr(mContext, accountBook, null, title, false));
                    break;
                case R.id.tv_bill_sendQQ:
                    requestStorage(2);
                    break;
                case R.id.tv_bill_sendwjz:
                    sendWJZ();
                    break;
            }
        });
    }

    //通过批量发送接口发送账单
    private void sendWJZ() {
        // Sends this single entry through the batch API on a worker thread. On success only the
        // first parsed result is kept in sendResult, and the entry is marked sent and saved
        // locally before the message is posted, so the handler finds sendResult already set.
        this.showProcessDialog("请稍后");
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.sendBatch(accountBook.getId());
            if ("SUCCESS".equals(response.resultCode)) {
                List<BillApi.bathcSendResult> list = BillApi.parseSendBatch(response.content.toString());
                sendResult = list.get(0);
                accountBook.setBillSent(1);
                AbookDao.update(accountBook);
            }
            // The message is posted whatever the outcome, so the progress dialog is always closed
            // by the handler.
            Message msg = handler.obtainMessage(send_wjz);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Code 11 keeps batch send apart from the literal codes 2 (settlement) and 3 (deletion) that
     * the handler also receives.
     */
    static final int send_wjz = 11;
    /**
     * Written on the worker thread and read by the handler only after a successful request.
     */
    BillApi.bathcSendResult sendResult;

    /**
     * Created with no looper during activity construction, so it binds to the main thread and
     * handleMessage runs on the UI thread. Every message must carry an AppApiResponse in obj,
     * since it is cast without a check.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // This is the request-level result; for batch send a second per-bill Status in
            // sendResult decides between a toast and a failure dialog showing its Msg.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case send_wjz:
                        if ("SUCCESS".equals(sendResult.Status)) {
                            Tools.Toast_S("发送成功");
                        } else {
                            DialogUtils.showIKnowDialog(mContext, getString(R.string.text_bill_send_fail), sendResult.Msg);
                        }
                        // Returning keeps the screen open after a send, whatever the per-bill
                        // outcome.
                        return;
                    // Settlement broadcasts the updated entry under tempABook; this activity's own
                    // receiver also gets the action and reloads from the database.
                    case 2:
                        Intent intent = new Intent(Constants.AbookCreditUpdate);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tempABook", accountBook);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        Tools.Toast_S("到账成功");
                        break;
                    case 3:
                        // Deletion broadcasts and then falls through to close the screen with
                        // RESULT_OK.
                        sendBroadcast(Constants.AbookCreditDelete);
                        break;
                }
                // Code 2 keeps the screen open and code 11 has already returned, so here code 3
                // and any unlisted code set RESULT_OK and finish.
                if (msg.what != 2) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                // Any failed response lands here, including the DbException code set by settlement
                // after a failed local write.
                handleError(response);
            }
        }
    };

    @Override
    public void onClick(View v) {

        int i1 = v.getId();
        if (i1 == R.id.ll_head_left) {
            finish();

        } else if (i1 == R.id.btn_head_right) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("accountBook", accountBook);
            // Unsettled entries open the record editor for result 1, which triggers a reload;
            // settled ones open the paid-update screen without a result, so changes made there
            // reach this screen only through a broadcast.
            if (accountBook.getToAccount() == 0) {
                Intent intent = new Intent(this, AbookRecordActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else {
                startActivity(UpdPaidActivity.class, bundle);
            }

        }
    }

    private void actionToAccount() {
        // The settlement screen gets the current entry, and its edited copy comes back in
        // onActivityResult case 2.
        Intent intent = new Intent(this, BillToAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBook);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * Runs only after the settlement screen returns OK. The follow-up entry from AbookUtils is
     * built before the thread and may be null, which the thread checks before assigning an id.
     */
    private void toAccountNewAbook() {
        showProcessDialog(null);
        AccountBook newAbook = AbookUtils.getNewAbook(accountBook);
        new Thread(() -> {
            // The request carries the local sync version of the account book model.
            AppApi.AppApiResponse response = AbookApi.abookToAccount(accountBook, newAbook, SynchroDataDao.getVersionByModelId(SynchroDataUtil.ACCOUNTBOOK));
            if ("SUCCESS".equals(response.resultCode)) {
                // Money becomes the formatted payMoney while keeping the old sign: old money
                // "-300" with payMoney 250 gives "-" plus the formatted 250.
                String doubleStr = AppUtils.doble2Str2(accountBook.getPayMoney());
                accountBook.setMoney(accountBook.getMoney().contains("-") ? "-" + doubleStr : doubleStr);
                if (newAbook != null) {
                    // Server ids from FeeId and ArrearBill_FeeId are copied onto the follow-up and
                    // arrears entries so the local rows match the server's.
                    newAbook.setId(AppUtils.getStrByJson(response.content, "FeeId"));
                }
                if (accountBook.getArrearBook() != null)
                    accountBook.getArrearBook().setId(AppUtils.getStrByJson(response.content, "ArrearBill_FeeId"));
                // The local write must also succeed; otherwise resultCode is overwritten with
                // DbException, so the handler takes the error path although the server accepted
                // it.
                if (AbookDao.toAccount(accountBook, newAbook)) {
                    // The receipt path is remembered as income for receivable entries and as
                    // expend for ABOOK_HANDLE; other types store nothing.
                    if (accountBook.getType() == AccountBook.ABOOK_RECEIVABLE) {
                        Config.setLastReceiptPathName(accountBook.getReceiptPathName(), "income");
                    } else if (accountBook.getType() == AccountBook.ABOOK_HANDLE) {
                        Config.setLastReceiptPathName(accountBook.getReceiptPathName(), "expend");
                    }
                } else {
                    response.resultCode = "DbException";
                }
            }
            // Code 2 is posted in every outcome, so the progress dialog shown above always closes.
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void actionPrint() {
        // The printed flag is saved on a background thread without waiting; the print screen opens
        // at once.
        new Thread(() -> {
            accountBook.setPrintStatus(1);//标记为已打印
            AbookDao.update(accountBook);
        }).start();
        String title = getString(accountBook.getType() == AccountBook.ABOOK_RECEIVABLE ? R.string.text_receivable : R.string.text_payable);
        Intent intent = new Intent(mContext, BillBatchPrintActivity.class);
        // The print text passes true as the last argument, where copying passes false.
        intent.putExtra("Message", PrintUtils.getPrintAbookStr(mContext, accountBook, null, title, true));
        intent.putExtra("messageTitle", "");

        startActivity(intent);
        OperationLogApi.AddLog("蓝牙打印", null);
    }

    private void createMoreOpView() {
        // The menu popup is created once, but a click listener is added each time it opens.
        if (simpleMoreOpView == null)
            simpleMoreOpView = new SimpleMoreOpView(mContext);

        simpleMoreOpView.showPopupWindow(bottomView);
        simpleMoreOpView.addViewClickListener(viewId -> {
            if (viewId == R.id.tv_delete) {
                showDelDialog();
                simpleMoreOpView.dismiss();
            }
        });
    }

    private void showDelDialog() {
        // Passes the handler with code 3, which matches the handler branch that broadcasts the
        // deletion and closes with RESULT_OK.
        AbookUtils.delABookDOp(this, mContext, accountBook, handler, 3);
    }

    private void requestStorage(int sendType) {
        // Both read and write storage must be granted; otherwise an explanatory dialog comes
        // first, and only a result of 0 starts the system request.
        if (XXPermissions.isGranted(mContext, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            sendBillImgByType(sendType);
        } else {
            DialogUtils.showSureOrCancelDialog(mContext,
                    "权限提醒",
                    "房东利器需要使用相册权限以便发送图片账单给租客",
                    result -> {
                        if (((Integer) result).intValue() == 0)
                            XXPermissions.with(mContext)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // A partial grant sends nothing, and a denial gives no
                                            // feedback here.
                                            if (all)
                                                sendBillImgByType(sendType);
                                        }
                                    });
                    });
        }
    }

    final void sendBillImgByType(int sendType) {
        String title = getString(accountBook.getType() == AccountBook.ABOOK_RECEIVABLE ? R.string.text_receivable : R.string.text_payable);
        // This progress dialog is closed in onActivityResult under request SEND_BILL_IMAGE.
        showProcessDialog("账单生成中...");
        // The image screen receives the entry, title and sendType and returns sendType in its
        // result.
        Intent intent = new Intent(mContext, AbookImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBook);
        bundle.putSerializable("title", title);
        intent.putExtra("sendType", sendType);//0代表微信发送,1分享到支付宝,2发送到QQ,3单纯保存
        intent.putExtras(bundle);
        startActivityForResult(intent, SEND_BILL_IMAGE);
    }

    /**
     * 以文字方式发送到微信
     */
    private void sendwxByTxt() {
        // Text sent to WeChat is always titled "流水", unlike copying, which uses the type title.
        wsm.shareByWeixin(wsm.new ShareContentText(PrintUtils.getPrintAbookStr(mContext, accountBook, null, "流水", false)),
                0);

    }

    /**
     * 以文字方式发送到支付宝
     */
    private void sendZfbByTxt() {
        // Alipay text sharing builds the same "流水" text as the WeChat path.
        alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentText(PrintUtils.getPrintAbookStr(mContext, accountBook, null, "流水", false)));
    }

    /**
     * Request code 4 keeps the image result apart from requests 1 and 2.
     */
    static final int SEND_BILL_IMAGE = 4;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bill image progress dialog is closed for any result. Otherwise only RESULT_OK is
        // handled. Case 2 and case SEND_BILL_IMAGE read from data, so they need the result intent.
        if (requestCode == SEND_BILL_IMAGE)
            closeProcessDialog();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // After editing, the entry is reread from the database by its id and the views
                    // are refilled.
                    accountBook = AbookDao.getAbookById(accountBook.getId());
                    initData();
                    break;
                case 2:
                    // The field is replaced by the returned entry before the server call, so
                    // toAccountNewAbook sends the settlement details filled in on that screen.
                    accountBook = (AccountBook) data.getSerializableExtra("accountBook");
                    toAccountNewAbook();
                    break;
                case SEND_BILL_IMAGE:
                    // A missing extra defaults to 0, so no save toast is shown.
                    int sendType = data.getIntExtra("sendType", 0);
                    if (sendType == 3)
                        Tools.Toast_S("保存成功");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerReceiver() {
        // One receiver is registered through the base-class helper for WRITE_EXTERNAL_STORAGE and
        // AbookCreditUpdate.
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.WRITE_EXTERNAL_STORAGE,
                Constants.AbookCreditUpdate
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate stopped early at the missing-entry check, receiver was never created, so
        // the check skips unregistering; clearing it prevents a second unregister.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    Receiver receiver = null;

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only AbookCreditUpdate acts; other actions match no case and are ignored.
            switch (action) {
                case Constants.AbookCreditUpdate:
                    // Reloads by the abookId fixed at creation rather than from the broadcast
                    // extras, so any broadcast of this action refreshes this screen.
                    accountBook = AbookDao.getAbookById(abookId);
                    initData();
                    break;
            }
        }
    }
}
