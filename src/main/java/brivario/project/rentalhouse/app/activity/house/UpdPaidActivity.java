/*
 * Lets the user edit the payment details (pay date, receipt path, remark and voucher pictures) of
 * one record passed in the launching intent: a Bill, an OwnerBill or an AccountBook, checked in
 * that order. onCreate records the kind in billType and copies the record's current values into
 * fields and views, while receipt paths load on a background thread. On confirm, the edited values
 * are written onto the record and sent with BillApi.updPaid. After a "SUCCESS" reply the matching
 * DAO also stores the record locally, and the outcome is posted to handler, which toasts,
 * broadcasts and finishes, or passes the response to handleError.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.common.Constants;

public class UpdPaidActivity extends BaseActivity {
    private Context context;

    private String path;
    private String date;
    /**
     * 0 means bill, 1 ownerBill and 2 accountBook; it stays 0 if no extra is present.
     */
    private int billType;
    /**
     * Default left label of the date row; setBillType replaces it for clean-type bills.
     */
    private String payLabel = "支付日期";
    private Bill bill;
    private AccountBook accountBook;
    private OwnerBill ownerBill;


    private SuperTextView tv_receiptPath;
    private String[] receiptPaths;
    private String receiptPathName;
    /**
     * After a load it holds the matched path's position plus one, because the dialog expects a
     * 1-based index; the dialog callback stores whatever index it returns.
     */
    int selectPathIdx = 0;

    private LinearLayout ll_money;
    private SuperTextView stv_date;

    private RelativeLayout rl_image;
    private ImageView iv_customer_img;
    private TextView tv_picNum;
    public static final int photo = 1;
    /**
     * Static, so it outlives this instance; onDestroy replaces it with an empty list and
     * PictureListActivity's result replaces it as well.
     */
    public static List<Picture> pictureList = new ArrayList<>();
    private EditText et_pay_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_toaccount_payamount);
        context = this;

        bill = (Bill) getIntent().getSerializableExtra("bill");
        accountBook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        ownerBill = (OwnerBill) getIntent().getSerializableExtra("ownerBill");

        // Must run before initView, which reads path, date, remark, pictureList and payLabel.
        setBillType();

        initHead();
        initView();
        loadReceiptPath();
    }

    /**
     * If several extras are present, bill wins, then ownerBill; accountBook is used only when both
     * others are null.
     */
    private void setBillType() {
        if (bill != null) {
            billType = 0;
            path = bill.getReceiptPathName();
            date = bill.getToAccountDate();
            pictureList = bill.getPayVoucher();
            remark = bill.getPayRemark();
            if (bill.getBillType() == Bill.cleanBill_type) payLabel = "实际清算日";
        } else if (ownerBill != null) {
            billType = 1;
            path = ownerBill.getReceiptPathName();
            date = ownerBill.getPayDate();
            pictureList = ownerBill.getPayVoucher();
            remark = ownerBill.getPayRemark();
            // OwnerBill marks a clean bill with the literal 2, where Bill uses
            // Bill.cleanBill_type.
            if (ownerBill.getBillType() == 2) payLabel = "实际清算日";
        } else if (accountBook != null) {
            billType = 2;
            path = accountBook.getReceiptPathName();
            date = accountBook.getToAccountDate(0);
            pictureList = accountBook.getPayVoucher();
            remark = accountBook.getPayRemark();
        }
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setText(R.string.text_app_sure);
        tv_head_middle.setText("修改");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        ll_money = findViewById(R.id.ll_money);
        tv_receiptPath = findViewById(R.id.tv_receiptPath);
        stv_date = findViewById(R.id.stv_date);
        tv_picNum = findViewById(R.id.tv_picNum);
        rl_image = findViewById(R.id.rl_image);
        iv_customer_img = findViewById(R.id.iv_customer_img);
        et_pay_remark = findViewById(R.id.et_pay_remark);

        stv_date.setOnClickListener(onClickListener);
        tv_receiptPath.setOnClickListener(onClickListener);
        rl_image.setOnClickListener(onClickListener);

        stv_date.setRightString(date);
        // The amount row is hidden because this screen edits only payment details.
        ll_money.setVisibility(View.GONE);
        tv_receiptPath.setRightString(path);
        et_pay_remark.setText(remark);

        initImage();
        stv_date.setLeftString(payLabel);
    }

    /**
     * Reads all paths off the UI thread, then on the UI thread finds the current path and shows
     * it. For example, with paths A, B and C and path "B", the index is 1, "B" is shown and
     * selectPathIdx becomes 2. If no entry matches, the first entry is shown and selectPathIdx
     * becomes 1.
     */
    private void loadReceiptPath() {
        // Reset to 0 so the click handler can tell that a load is still running.
        selectPathIdx = 0;
        new Thread(() -> {
            String[] paths = ReceiptPathDao.getAllPath();
            runOnUiThread(() -> {
                receiptPaths = paths;
                selectPathIdx = 0;
                getSelectPathIdx();
                receiptPathName = receiptPaths[selectPathIdx];
                // the dialog expects a 1-based index
                selectPathIdx++;
                tv_receiptPath.setRightString(receiptPathName);
            });
        }).start();
    }

    /**
     * Linear search using equals, where the first match wins; with no match selectPathIdx keeps
     * the 0 set by the caller.
     */
    private void getSelectPathIdx() {
        for (int i = 0; i < receiptPaths.length; i++) {
            if (receiptPaths[i].equals(path)) {
                selectPathIdx = i;
                break;
            }
        }
    }

    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_receiptPath:
                // A tap before the first load finishes is ignored.
                if (receiptPaths == null) {
                    break;
                }
                // selectPathIdx is still 0 only while a reload is under way. It is then passed
                // as 1, the first entry.
                DialogUtils.showToAccountDialog(context, "支付方式", selectPathIdx == 0 ? 1 : selectPathIdx,
                        receiptPaths, tv_receiptPath.getRightView(), this.callBack);
                break;
            case R.id.btn_head_right:
                onRightClick();
                break;
            case R.id.rl_image:
                actionPicList();
                break;
            case R.id.stv_date:
                // The dialog writes the picked date straight into stv_date's right view, which
                // onRightClick reads back.
                DialogUtils.showDataDialog(context, stv_date.getRightView(), payLabel, 0, null, null, null);
                break;
        }
    };

    /**
     * The dialog returns -1 to open receipt path management; any other value is stored as the
     * selected index unchanged.
     */
    DialogUtils.CallBack callBack = value -> {
        int i = (Integer) value;
        if (i == -1) {
            actionReceiptPath();
        } else {
            selectPathIdx = i;
        }
    };

    /**
     * Paths are reloaded only when ReceiptPathsActivity reports success, so new or edited paths
     * appear in the list; a cancel leaves the list as it is.
     */
    private void actionReceiptPath() {
        startActivityForResult(ReceiptPathsActivity.class, null, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                loadReceiptPath();
            }

            @Override
            public void onCancel() { }
        });
    }

    /**
     * Shows the picture count and a thumbnail of the first picture, using its local path and
     * falling back to getWxutUrl when that path is empty. With no pictures, an empty URL is passed
     * along with the ic_pic_add_def placeholder.
     */
    void initImage() {
        String imgUrl = "";
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");
            imgUrl = pictureList.get(0).getPath();
            if (StringUtils.isEmpty(imgUrl))
                imgUrl = pictureList.get(0).getWxutUrl();
        } else tv_picNum.setText("0张");
        ShowImageUtils.showImageViewToCircle(context, imgUrl, iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }


    /**
     * Set once by setBillType as the initial text and again by onRightClick from the edited field.
     */
    String remark;
    List<Picture> pics;

    /**
     * Values are read back from the views rather than from fields, because the date and path
     * dialogs write into the views directly. For an account book, the picked date gets the current
     * hour-minute-second appended after a space before it is sent.
     */
    private void onRightClick() {
        receiptPathName = tv_receiptPath.getRightString();
        date = stv_date.getRightString();
        if (billType == 2) {
            date = date + " " + CalendarUtils.getCurrentHms();
        }
        remark = et_pay_remark.getText().toString();
        pics = getImages();
        updateBill();
    }

    /**
     * Keeps only pictures whose upLoadStatus is 0. A null list yields an empty list, so updateBill
     * never gets null pictures.
     */
    List<Picture> getImages() {
        List<Picture> imgs = new ArrayList<>();
        if (pictureList != null) {
            for (Picture pic : pictureList) {
                if (pic.upLoadStatus == 0)
                    imgs.add(pic);
            }
        }
        return imgs;
    }


    /**
     * Runs off the UI thread because it makes a network call and database writes. The record is
     * changed before the server call, so the in-memory object holds the new values even when the
     * server rejects them. The OwnerBill id is numeric and is turned into a string.
     */
    private void updateBill() {
        new Thread(() -> {
            boolean succ = false;
            String billId = "";
            switch (billType) {
                case 0:
                    billId = bill.getId();
                    bill.setToAccountDate(date);
                    bill.setReceiptPathName(receiptPathName);
                    bill.setPayRemark(remark);
                    bill.setPayVoucher(pics);
                    break;
                case 1:
                    billId = ownerBill.getOwnerBillId() + "";
                    ownerBill.setPayDate(date);
                    ownerBill.setReceiptPathName(receiptPathName);
                    ownerBill.setPayRemark(remark);
                    ownerBill.setPayVoucher(pics);
                    break;
                case 2:
                    billId = accountBook.getId();
                    accountBook.setToAccountDate(date);
                    accountBook.setReceiptPathName(receiptPathName);
                    accountBook.setPayRemark(remark);
                    accountBook.setPayVoucher(pics);
                    break;
            }
            // The final flag tells the API that the record is an account book.
            AppApi.AppApiResponse response = BillApi.updPaid(billId,date, receiptPathName, remark, pics, billType == 2);
            if (response.resultCode.equals("SUCCESS")) {
                switch (billType) {
                    case 0:
                        succ = BillDao.updToAccountBill(bill);
                        break;
                    case 1:
                        succ = OwnerDao.updToAccountOwnerBill(ownerBill);
                        break;
                    case 2:
                        succ = AbookDao.updToAccountABook(accountBook);
                        break;
                }
            }
            // Only a local database failure after a server "SUCCESS" is reported as "DbException";
            // a server failure keeps the server's own result code.
            if (response.resultCode.equals("SUCCESS") && !succ) response.resultCode = "DbException";
            // What-code 2 is the only code the handler acts on after a "SUCCESS" result.
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }


    /**
     * Sends the current list to the picture editor; onActivityResult takes the edited list back
     * under request code photo.
     */
    private void actionPicList() {
        Intent intent = new Intent(this, PictureListActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("pictureList", (Serializable) pictureList);
        intent.putExtras(args);
        startActivityForResult(intent, photo);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static list when this screen closes.
        pictureList = new ArrayList<>();
    }

    /**
     * Closes the progress dialog for every message before checking the result. Any code other than
     * "SUCCESS", including "DbException", goes to handleError, and the screen stays open.
     */
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 2:
                        Tools.Toast_S("修改成功");
                        // Broadcasts the update constant that matches the edited record kind.
                        switch (billType) {
                            case 0:
                                sendBroadcast(Constants.BillUpdate);
                                break;
                            case 1:
                                sendBroadcast(Constants.OwnerBillUpdate);
                                break;
                            case 2:
                                sendBroadcast(Constants.AbookCreditUpdate);
                                break;
                        }
                        finish();
                        break;
                }
            } else
                handleError(response);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case photo:
                    // Replaces the list with the edited one and redraws the thumbnail and count;
                    // other request codes and non-OK results leave the list as it was.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;
            }
        }

        // Called after the local handling so BaseActivity still receives the result, which the
        // callback in actionReceiptPath relies on.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
