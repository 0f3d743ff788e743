/*
 * Shows one account-book entry with its fee rows, and lets the user edit, delete, print or send
 * it. The entry comes from the Intent. initData fetches its pay voucher on a worker thread when it
 * has arrived, fills the header rows on the UI thread, and calls loadFees. loadFees either loads
 * the other entries of the same bill or uses the entry itself as the only row. The fees list feeds
 * the rows, printing and every send path. Deletes go through AbookUtils.delABookDOp and come back
 * as handler message 3. After an edit screen returns or an AbookCreditUpdate broadcast arrives,
 * the entry is reloaded from AbookDao, its saved feeType is restored, and initData runs again.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.UpdPaidActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.PayVoucher;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AbookBottomView;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.widgets.ToAccountView;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 流水详情查看和编辑
 */
public class AbookWaterDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for AbookImageActivity. onActivityResult uses it to close the progress dialog
     * opened in sendBillImgByType.
     */
    static final int SEND_BILL_IMAGE = 1;//发送账单图片
    /**
     * Registered in onCreate. Unregistered and set to null in onDestroy.
     */
    Receiver receiver = null;
    private Context mContext;
    /**
     * Set when a row's delete text is tapped. Handler message 3 removes that view from ll_fees.
     */
    private View currFeeView;
    AccountBook accountBook = null;//流水或明细

    private SuperTextView tv_about_house, tv_abook_cycle;
    private ToAccountView view_toAccount;
    private LinearLayout ll_fees;

    private AbookBottomView bottomView;
    private BillSendPopup billSendPopup;

    private WeixinShareManager wsm;
    private AlipayShareManager alipayShareManager;

    /**
     * Taken from the entry passed in. Each reload through AbookDao.getAbookById puts this value
     * back on the new object before initData runs.
     */
    int feeType = 0;
    /**
     * Cleared in loadFees. With feeType above zero it is replaced by the DAO result. Otherwise it
     * holds only the current entry.
     */
    List<AccountBook> fees = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_water_detail);
        Intent theIntent = getIntent();
        accountBook = (AccountBook) theIntent.getSerializableExtra("accountBook");
        // The "accountBook" extra is required. If it is missing, this call throws a
        // NullPointerException.
        feeType = accountBook.getFeeType();

        mContext = this;
        initHead();
        initView();
        initData();
        registerReceiver();
        OperationLogApi.AddLog("查看流水详情", null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        tv_head_middle.setText(R.string.text_abook_water_detail_title);
        btn_head_right.setText(R.string.modify_customer);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    private void initView() {
        ll_fees = (LinearLayout) findViewById(R.id.ll_fees);
        tv_about_house = (SuperTextView) findViewById(R.id.tv_about_house);
        tv_abook_cycle = (SuperTextView) findViewById(R.id.tv_abook_cycle);
        view_toAccount = (ToAccountView) findViewById(R.id.view_toAccount);
        bottomView = (AbookBottomView) findViewById(R.id.view_bottom);
        initBottomView();
        initBillSend();
        // A touch on the content area slides back any row that was opened to show its delete text.
        // Returning false lets the touch carry on to normal handling.
        findViewById(R.id.ll_content).setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });

        findViewById(R.id.sl_content).setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
    }

    private void initData() {
        new Thread(() -> {
            // The voucher is requested only for toAccount 1. On a failed response the entry keeps
            // the remark and voucher it already had, and the UI update below still runs.
            if (accountBook.getToAccount() == 1) {//已到账则读取支付凭证
                AppApi.AppApiResponse res = BillApi.getPayVoucher(accountBook.getId());
                if (res.resultCode.equals("SUCCESS")) {
                    PayVoucher payVoucher = PayVoucher.objectFromData(res.content.toString());
                    accountBook.setPayRemark(payVoucher.getPayRemark());
                    // The voucher's pay remark is copied into both payRemark and remark.
                    accountBook.setRemark(payVoucher.getPayRemark());
                    accountBook.setPayVoucher(payVoucher.getVoucherPics());
                }
            }
            // View updates are moved back to the UI thread once the network call is done.
            runOnUiThread(() -> {
                showToAccountView();
                // Joins the house, room and tenant with "-" and skips an empty room or tenant. For
                // example, house "A", room "101" and an empty tenant give "A-101".
                String aboutHouse = accountBook.getHouseName();
                if (!TextUtils.isEmpty(accountBook.getRoomName()))
                    aboutHouse += "-" + accountBook.getRoomName();
                if (!TextUtils.isEmpty(accountBook.getTenantName()))
                    aboutHouse += "-" + accountBook.getTenantName();
                tv_about_house.setRightString(aboutHouse);
                // Both branches set the customer label, so every type gets it. ownerType 1 then
                // replaces it with the owner label.
                if (accountBook.getType() < 2) {
                    tv_about_house.setLeftString(getString(R.string.text_abook_about_costomer));
                } else if (accountBook.getType() > 1) {
                    tv_about_house.setLeftString(getString(R.string.text_abook_about_costomer));
                }
                if (accountBook.getOwnerType() == 1) {
                    tv_about_house.setLeftString(getString(R.string.text_abook_about_owner));
                }
                // The cycle row, shown as "start ~ end", appears only when cycleSwitch is on.
                if (accountBook.isCycleSwitch()) {
                    tv_abook_cycle.setVisibility(View.VISIBLE);
                    tv_abook_cycle.setRightString(CalendarUtils.formatStr(accountBook.getStartDate()) + " ~ " + CalendarUtils.formatStr(accountBook.getEndDate()));
                } else {
                    tv_abook_cycle.setVisibility(View.GONE);
                }
                loadFees();
            });
        }).start();
    }

    private void showToAccountView() {
        // The arrival details, with date, receipt path, remark and voucher pictures, are shown
        // only for toAccount 1.
        view_toAccount.setVisibility(accountBook.getToAccount() == 1 ? View.VISIBLE : View.GONE);
        if (accountBook.getToAccount() == 1)
            view_toAccount.setAccountInfo(accountBook.getToAccountDate(0), accountBook.getReceiptPathName(),
                    accountBook.getPayRemark(), accountBook.getPayVoucher(), false);
    }

    private void loadFees() {
        fees.clear();
        if (accountBook.getFeeType() > 0) {
            new Thread(() -> {
                // Loads the entries of the same bill, using getToAccountDate(1) as the second
                // filter. An empty result skips addFees, so ll_fees keeps whatever rows it already
                // shows.
                fees = AbookDao.getAbooksByBillId(accountBook.getBillId(), accountBook.getToAccountDate(1));
                runOnUiThread(() -> {
                    if (fees.size() > 0) {
                        addFees();
                    }
                });
            }).start();
        } else {
            // With feeType 0 or below, the entry itself is the only fee row.
            fees.add(accountBook);
            addFees();
        }
    }

    private void addFees() {
        // Clearing first keeps a reload from adding duplicate rows.
        ll_fees.removeAllViews();
        for (AccountBook abook : fees) {
            addRowItem(abook);
        }
    }

    private void addRowItem(AccountBook abook) {
        final View v = LayoutInflater.from(this).inflate(R.layout.item_account_book_fee, null);
        LinearLayout ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
        ImageView iv_item_delete = (ImageView) v.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = (TextView) v.findViewById(R.id.tv_delete_releay);
        TextView tv_fee_name = (TextView) v.findViewById(R.id.tv_fee_name);
        TextView tv_fee_money = (TextView) v.findViewById(R.id.tv_fee_money);

        // The delete icon slides the row aside to reveal the delete text.
        iv_item_delete.setOnClickListener(view -> {//显示删除按钮
            AnimatorUtils.startMove(ll_content, tv_delete_releay);
        });
        tv_fee_name.setText(abook.getReason());
        tv_fee_money.setText(abook.getMoney());
        v.setTag(abook);
        // Tapping the revealed text marks this row as currFeeView and clears isDelAll. Handler
        // message 3 then removes only this row, and the screen stays open while other rows remain.
        tv_delete_releay.setOnClickListener(view -> {
            currFeeView = v;
            isDelAll = false;
            AbookUtils.delABookDOp(this, mContext, abook, handler, 3);
        });
        ll_fees.addView(v);
    }

    private void initBottomView() {
        bottomView.showOperation(accountBook);
        // Bottom bar clicks are routed by view id to the more menu, printing, or the send popup.
        bottomView.addBottomClickListener(res -> {
            switch (res) {
                case R.id.tv_more://更多
                    createMoreOpView();
                    break;
                case R.id.tv_print://打印
                    actionPrint();
                    break;
                case R.id.tv_send://发送
                    billSendPopup.showPopupWindow();
                    break;
            }
        });
    }

    private void initBillSend() {
        //初始化
        if (wsm == null)
            wsm = WeixinShareManager.getInstance(mContext);
        if (alipayShareManager == null)
            alipayShareManager = AlipayShareManager.getInstance(mContext);
        billSendPopup = new BillSendPopup(mContext);
        billSendPopup.setTitle("发送方式");
        billSendPopup.hideWjz();
        billSendPopup.addSendClickListener(res -> {
            switch (res) {
                case R.id.tv_bill_copy:
                    //复制文本
                    Tools.copyStr(PrintUtils.getPrintAbookStr(mContext, accountBook, fees, "流水", false));
                    break;
                case R.id.tv_bill_sendQQ:
                    // QQ always sends the bill image, which first needs the storage permission.
                    requestStorage(2);
                    break;
                case R.id.tv_bill_sendWx:
                    // WeChat and Alipay send text when Config.getBillTxtSend() is on. Otherwise
                    // they send the image. WeChat goes through the permission check first, while
                    // Alipay calls sendBillImgByType directly.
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
                case R.id.tv_bill_save:
                    // Type 3 saves the image. onActivityResult shows a "saved" toast for it.
                    sendBillImgByType(3);
                    break;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {//父类控件的点击事件
            case R.id.ll_head_left://返回
                finish();
                break;
            case R.id.btn_head_right://修改
                // Receivable and handle entries are edited in UpdPaidActivity with request code 2.
                // All other types go to AbookRecordTempActivity with request code 0. Either one
                // returning RESULT_OK triggers a reload in onActivityResult.
                if (accountBook.getType() == AccountBook.ABOOK_RECEIVABLE || accountBook.getType() == AccountBook.ABOOK_HANDLE) {
                    Intent intent2 = new Intent(this, UpdPaidActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("accountBook", accountBook);
                    intent2.putExtras(bundle2);
                    startActivityForResult(intent2, 2);
                } else {
                    Intent intent = new Intent(this, AbookRecordTempActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("accountBook", accountBook);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
                break;
        }

    }

    private void actionPrint() {
        Intent intent = new Intent(mContext, BillBatchPrintActivity.class);
        // Printing builds the same text as copy and send, but passes true as the last argument.
        intent.putExtra("Message", PrintUtils.getPrintAbookStr(mContext, accountBook, fees, "流水", true));//打印
        intent.putExtra("messageTitle", "");
        startActivity(intent);

        OperationLogApi.AddLog("蓝牙打印", null);

    }

    SimpleMoreOpView simpleMoreOpView;

    private void createMoreOpView() {
        if (simpleMoreOpView == null) {
            simpleMoreOpView = new SimpleMoreOpView(mContext);
        }
        simpleMoreOpView.showPopupWindow(bottomView);
        simpleMoreOpView.addViewClickListener(result -> {
            if (result == R.id.tv_delete) {
                // Deleting the whole entry sets isDelAll, so the handler closes the screen after a
                // successful delete.
                isDelAll = true;
                AbookUtils.delABookDOp(this, mContext, accountBook, handler, 3);
                simpleMoreOpView.dismiss();
            }
        });
    }

    boolean isDelAll;

    /**
     * On success, message 2 broadcasts AbookCreditUpdate with the current entry and then finishes.
     * Message 3 removes the row that was tapped, if any, and broadcasts AbookCreditDelete. It then
     * finishes only for a full delete or when no rows are left, and otherwise returns and stays
     * open. Any other successful message also finishes. A failure goes to handleError and the
     * screen stays open.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                switch (msg.what) {
                    case 2://修改 流水
                        Intent intent = new Intent(Constants.AbookCreditUpdate);//修改广播
                        Bundle bundle = new Bundle();//把修改后的流水放入Bundle
                        bundle.putSerializable("tempABook", accountBook);
                        intent.putExtras(bundle);//利用Intent传递数据
                        sendBroadcast(intent);
                        break;
                    case 3://删除 流水
                        if (currFeeView != null) {
                            AnimatorUtils.ll_curr_item = null;
                            ll_fees.removeView(currFeeView);
                        }
                        sendBroadcast(Constants.AbookCreditDelete);
                        if (isDelAll || ll_fees.getChildCount() <= 0) {//删除全部 或 明细为空 则退出
                            break;
                        }
                        return;
                }
                // Reached for message 2, for message 3 when the screen should close, and for any
                // other successful message. The caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(res);
            }
        }
    };

    /**
     * Kept so onActivityResult knows whether the image was saved (3) rather than shared.
     */
    int sendType = 0;  // 0 微信；1 支付宝；2 QQ；3 保存

    final void sendBillImgByType(int type) {
        sendType = type;
        // The dialog is closed in onActivityResult when the image activity returns.
        showProcessDialog("账单生成中...");
        Intent intent = new Intent(mContext, AbookImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBook);
        bundle.putSerializable("fees", (Serializable) fees);
        bundle.putSerializable("title", "流水");
        // The type is passed both as an extra and kept in sendType.
        intent.putExtra("sendType", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, SEND_BILL_IMAGE);
    }


    /**
     * 微信分享txt
     */
    private void sendwxByTxt() {
        wsm.shareByWeixin(wsm.new ShareContentText(PrintUtils.getPrintAbookStr(mContext, accountBook, fees, "流水", false)), 0);
    }

    /**
     * zfb分享txt
     */
    private void sendZfbByTxt() {
        alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentText(PrintUtils.getPrintAbookStr(mContext, accountBook, fees, "流水", false)));
    }

    /**
     * 申请读取写sd卡权限
     */
    private void requestStorage(int type) {
        // Sends at once only when both read and write storage are granted. Otherwise a dialog
        // explains the need. Choosing option 0 requests both permissions, and the image is sent
        // only if all of them are granted. A partial grant does nothing.
        if (XXPermissions.isGranted(mContext, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            sendBillImgByType(type);
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用相册权限以便发送图片账单给租客",
                    result -> {
                        if ((int) result == 0) {
                            XXPermissions.with(mContext)
                                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                    .permission("android.permission.READ_EXTERNAL_STORAGE")
                                    .request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            if (all) {
                                                sendBillImgByType(type);
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The dialog is closed for every result of the image activity, including a cancel, to
        // match the dialog opened in sendBillImgByType.
        if (requestCode == SEND_BILL_IMAGE) closeProcessDialog();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SEND_BILL_IMAGE:
                    if (sendType == 3) Tools.Toast_S("保存成功");
                    break;
                // Covers the edit request codes 0 and 2. The entry is reloaded, its feeType
                // restored, and initData rebuilds the header and the fee rows.
                default:
                    accountBook = AbookDao.getAbookById(accountBook.getId());
                    accountBook.setFeeType(feeType);
                    initData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Registered for two actions, but onReceive acts only on AbookCreditUpdate.
        super.registerReceiver(receiver, Constants.WRITE_EXTERNAL_STORAGE,
                Constants.AbookCreditUpdate);
    }

    @Override
    protected void onDestroy() {//注销广播
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class Receiver extends BroadcastReceiver {//广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.AbookCreditUpdate://更新
                    // The same reload as after an edit screen returns, so a change made on another
                    // screen is reflected here.
                    accountBook = AbookDao.getAbookById(accountBook.getId());
                    accountBook.setFeeType(feeType);
                    initData();
                    break;
            }
        }
    }
}
