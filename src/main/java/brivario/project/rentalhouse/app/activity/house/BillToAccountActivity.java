/*
 * Records a payment against one of three records passed in the launching intent: a tenant Bill, a
 * finance AccountBook (receivable or payable), or an OwnerBill. onCreate reads the extras, then
 * initHead picks the title and the last-used receipt path, initView fills the form, and
 * loadReceiptPath fills the path row in the background. While the amount is edited, the signed
 * difference from the expected total is kept in arrearsMoney and drives the shortfall rows. On
 * confirm, onRightClick reads the form and toAccount writes it into whichever record was given,
 * adds any exemption or arrears record, and returns all three extras with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

public class BillToAccountActivity extends BaseActivity {

    /**
     * payAmount, date and payRemark are filled from the form by onRightClick just before toAccount
     * copies them into the record being settled.
     */
    double payAmount;
    String date;
    String payRemark;

    /**
     * One listener serves the header buttons and every tappable form row, dispatching on the view
     * id.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                onRightClick();
                break;
            case R.id.tv_receiptPath:
                // The dialog takes a one-based position: loadReceiptPath stores the index plus
                // one. Until the paths have loaded there is nothing to offer.
                if (this.receiptPaths == null) break;
                DialogUtils.showToAccountDialog(this.context, "支付方式", this.selectPathIdx, this.receiptPaths, this.tv_receiptPath.getRightView(), this.callBack);
                break;
            case R.id.tv_Arrears:
                showArrearsDo();
                break;
            case R.id.stv_date:
                // The date picker is handed the row's right view, and onRightClick later reads
                // that row's text back as the payment date.
                DialogUtils.showDataDialog(this.context, this.stv_date.getRightView(), "支付日期", 0, null, null, null);
                break;
            case R.id.rl_image:
                actionPicList();
                break;
            case R.id.tv_rent_date:
                showArrearsDate();
                break;
            default:
                break;
        }
    };


    private TextView tv_money_label;
    private TextView tv_balance;
    private TextView tv_picNum;
    private RelativeLayout rl_image;
    private SuperTextView tv_receiptPath;
    private SuperTextView tv_Arrears;
    private SuperTextView tv_rent_date;
    private SuperTextView stv_date;
    private ImageView iv_customer_img;
    private EditText et_pay_remark;

    private DecimalLimit2EditText et_bill_rent;

    /** 上下文*/
    private Context context;

    /** 财务收款项目*/
    private AccountBook accountBook;

    /** 车主应付账单*/
    private OwnerBill ownerBill;

    private Bill bill;

    /** 是否是应收账*/
    private boolean isABookArrear;

    /** 图片*/
    public List<Picture> pictureList = new ArrayList<>();

    String moneyLabel = "实到金额";


    /** 收款账户(支付路径)*/
    private String receiptPathName;


    /**
     * Null until the first background load in loadReceiptPath finishes; after loading,
     * selectPathIdx is the matched index plus one.
     */
    private String[] receiptPaths;
    int selectPathIdx = 0;

    /**
     * A value of -1 opens path management instead of selecting. Any other value only updates
     * selectPathIdx; the path actually saved is whatever text tv_receiptPath shows when
     * onRightClick runs.
     */
    DialogUtils.CallBack callBack = value -> {
        Integer selectIdx = (Integer) value;
        if (selectIdx == -1){
            // 设置收款路径
            actionReceiptPath();
        }else {
            selectPathIdx = selectIdx;
        }
    };


    /** 最后一次收款的路径*/
    private String lastReceiptPathName;

    /**
     * The extras must be read before initHead, because getMidTitle checks ownerBill and
     * accountBook and sets lastReceiptPathName, which loadReceiptPath then matches. initView must
     * also run first so tv_receiptPath exists when the load finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_toaccount_payamount);
        context = this;
        bill = (Bill) getIntent().getSerializableExtra("bill");
        accountBook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        ownerBill = (OwnerBill) getIntent().getSerializableExtra("ownerBill");

        initHead();
        initView();
        loadReceiptPath();
    }



    @Override
    public void initHead(){
        super.initHead();
        btn_head_right.setText(R.string.text_app_sure);
        tv_head_middle.setText(getMidTitle());

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * Besides the title, this sets lastReceiptPathName: owner bills and payable entries use the
     * "expend" history, while receivable entries and tenant bills use "income".
     */
    private String getMidTitle(){
        String title;

        if (ownerBill != null){
            title = "交租";
            lastReceiptPathName = Config.getLastReceiptPathName("expend");
        }else {
            // 财务系统记账
            if (this.accountBook != null){
                if (accountBook.getType() == AccountBook.ABOOK_RECEIVABLE){
                    title = "应收账";
                    lastReceiptPathName = Config.getLastReceiptPathName("income");
                }else {
                    title = "应付账";
                    lastReceiptPathName = Config.getLastReceiptPathName("expend");
                }
            }else{
                // 租客账单
                title = "到账";
                lastReceiptPathName = Config.getLastReceiptPathName("income");
            }
        }

        return title;
    }

    /**
     * Binds the views, sets both dates to today, fills the amount and remark, and decides whether
     * the amount can be edited and tracked against the expected total.
     */
    private void initView(){

        tv_money_label = (TextView)findViewById(R.id.tv_money_label);
        tv_receiptPath = (SuperTextView)findViewById(R.id.tv_receiptPath);
        tv_Arrears = (SuperTextView)findViewById(R.id.tv_Arrears);
        stv_date = (SuperTextView)findViewById(R.id.stv_date);
        tv_rent_date = (SuperTextView)findViewById(R.id.tv_rent_date);

        et_bill_rent = (DecimalLimit2EditText)findViewById(R.id.et_bill_rent);
        tv_balance = (TextView)findViewById(R.id.tv_balance);

        tv_picNum = (TextView)findViewById(R.id.tv_picNum);
        rl_image = (RelativeLayout)findViewById(R.id.rl_image);
        iv_customer_img = (ImageView)findViewById(R.id.iv_customer_img);
        et_pay_remark = (EditText)findViewById(R.id.et_pay_remark);

        stv_date.setOnClickListener(onClickListener);
        tv_receiptPath.setOnClickListener(onClickListener);
        tv_Arrears.setOnClickListener(onClickListener);
        tv_rent_date.setOnClickListener(onClickListener);
        rl_image.setOnClickListener(onClickListener);

        stv_date.setRightString(CalendarUtils.getCurrentDate());
        tv_rent_date.setRightString(CalendarUtils.getCurrentDate());


        // True only for a receivable AccountBook; it switches the shortfall options, the date row
        // rule and the overpayment handling below.
        isABookArrear = accountBook != null &&  accountBook.getType() == AccountBook.ABOOK_RECEIVABLE;

        tv_Arrears.setRightString(isABookArrear? "重新约定收款日": "并入下期一起收");


        et_bill_rent.setText(getMoney());


        // 既不是账单也不是应收账时，金额不可编辑
        if (bill == null && !isABookArrear ){
            // The amount is locked for owner bills and payable entries (and when no record was
            // passed), so no difference is ever computed for them and arrearsMoney stays 0.
            et_bill_rent.setEnabled(false);
            et_bill_rent.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        }else{
            // Only a tenant bill or a receivable entry reaches here, so when bill is null
            // accountBook is non-null inside the watcher.
            et_bill_rent.addTextChangedListener1(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //实收租金减去账单合计，算出差额
                    arrearsMoney = StringUtils.toDouble(s.toString()) - (bill != null?bill.getTotalMeoney(): StringUtils.toDouble(accountBook.getMoney()));
                    //差额不为0且有输入时,协商解决欠租或缴纳超额
                    if(arrearsMoney!=0 && !s.toString().equals("")){
                        // The handling choice is only offered for a shortfall, never for an
                        // overpayment.
                        tv_Arrears.setVisibility(arrearsMoney<0?View.VISIBLE:View.GONE);
                        tv_balance.setVisibility(View.VISIBLE);
                        if(arrearsMoney < 0){
                            tv_balance.setText("欠款 "+AppUtils.doble2Str2(Math.abs(arrearsMoney)));

                            // Same rule as in showArrearsDo: the new-date row is needed only for
                            // the choices that later create a follow-up record with a date
                            // (setArrearsBook for bills, setAbookArreark for receivables).
                            if((!isABookArrear && arrearsHandleType == 1) || (isABookArrear && arrearsHandleType == 0)){
                                tv_rent_date.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A receivable cannot be overpaid: the text is reset to the entry's
                            // amount. That re-enters this watcher with a difference of 0, which
                            // hides the balance rows.
                            if (isABookArrear){
                                et_bill_rent.setText(accountBook.getMoney());
                                et_bill_rent.setSelection(accountBook.getMoney().length());
                            }else{
                                // For a tenant bill the surplus is only shown here; nothing else
                                // in this class records it.
                                tv_balance.setText(AppUtils.doble2Str2(arrearsMoney)+"将并入下期账单");
                            }
                        }
                    }else{
                        // Reached when the amount matches exactly or the field is emptied, so all
                        // shortfall rows are hidden.
                        tv_balance.setVisibility(View.GONE);
                        tv_Arrears.setVisibility(View.GONE);
                        tv_rent_date.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }



        // Only account book entries carry an existing remark to prefill.
        if (accountBook != null ){
            et_pay_remark.setText(accountBook.getRemark());
        }

        setLabel();

        initImage();
    }

    /**
     * Chooses the starting amount by record kind: a bill total clamped at 0 and formatted, the
     * account book amount as stored, or the owner bill total. It is an empty string when nothing
     * was passed.
     */
    private String getMoney(){
        String money;
        if (bill != null){
            money = AppUtils.doble2Str2(bill.getTotalMeoney() > 0? bill.getTotalMeoney(): 0);
        }else if (accountBook != null){
            money = accountBook.getMoney();
            // Removes the first character when a minus sign appears, e.g. "-350.00" becomes
            // "350.00", so the field shows a positive amount.
            if (money.contains("-")){
                money = money.substring(1);
            }
        } else if (ownerBill != null) {
            money = AppUtils.doble2Str2(ownerBill.totalMeoney);
        } else {
            money = "";

        }

        return money;
    }

    /**
     * Tenant bills keep the default label from the field initializer.
     */
    private void setLabel(){

        if (ownerBill != null){
            moneyLabel = "实交金额";
        }else{
            // 财务系统记账
            if (this.accountBook != null){
                if (accountBook.getType() == AccountBook.ABOOK_RECEIVABLE){
                    moneyLabel = "收款金额";
                }else{
                    moneyLabel = "付款金额";
                }
            }
        }

        tv_money_label.setText(moneyLabel);
    }

    /**
     * Resets the selection to 0 before matching, so a reload after editing paths starts fresh. The
     * loaded name is shown in the row, and the index is stored one-based for the path dialog.
     */
    private void loadReceiptPath() {
        // The path list is read off the UI thread, and the fields and label are updated on it.
        new Thread(() -> {
            String[] paths = ReceiptPathDao.getAllPath();
            runOnUiThread(() -> {
                selectPathIdx = 0;
                receiptPaths = paths;
                // Moves selectPathIdx onto the path last used for this income or expense kind, if
                // it is still in the list.
                getSelectPathIdx();
                receiptPathName = receiptPaths[selectPathIdx];
                selectPathIdx++;
                tv_receiptPath.setRightString(receiptPathName);
            });
        }).start();
    }

    /**
     * Linear search by exact name. If there is no match, e.g. lastReceiptPathName is null on first
     * use, selectPathIdx stays 0 and the first path is shown.
     */
    private void getSelectPathIdx(){
        for (int i = 0; i < receiptPaths.length; i++) {
            if (receiptPaths[i].equals(lastReceiptPathName)){
                selectPathIdx = i;
                break;
            }
        }


    }

    /**
     * Opens path management and, on success, reloads the list so newly added paths can be picked.
     */
    private void actionReceiptPath() {
        startActivityForResult(ReceiptPathsActivity.class, null, 0, new ActivityResultCallback(){
            @Override
            public void onSuccess(Intent intent) {
                // 刷新一下收款路径，以防需要出现新添加的；
                loadReceiptPath();
            }
            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * The thumbnail uses the first picture, preferring its local path and falling back to
     * getWxutUrl when the path is empty. With no pictures, an empty string is passed along with
     * the ic_pic_add_def drawable.
     */
    void initImage(){
        String show = "";
        if (pictureList != null && pictureList.size() > 0){
            tv_picNum.setText(pictureList.size() + "张");
            show = pictureList.get(0).getPath();
            if(StringUtils.isEmpty(show)){
                show = pictureList.get(0).getWxutUrl();
            }
        }else{
            tv_picNum.setText("0张");
        }
        ShowImageUtils.showImageViewToCircle(context, show, iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }

    /** 欠租处理方式*/
    private int arrearsHandleType;
    /** 欠租金额*/
    private double arrearsMoney;
    String[] arrearsHandle = CommonUtils.getStringArray(R.array.arrears_handle);
    /**
     * The receivable option list replaces the bill list in the field, so
     * arrearsHandle[arrearsHandleType] below indexes the same array the dialog showed.
     */
    private void showArrearsDo(){
        if (isABookArrear) {
            arrearsHandle = CommonUtils.getStringArray(R.array.abook_arrears_handle);
        }
        DialogUtils.showItemSelect(context, R.string.arrears_handle, arrearsHandle, value -> {
            arrearsHandleType = (Integer) value;
            boolean isShow = !isABookArrear && arrearsHandleType == 1 || isABookArrear && arrearsHandleType == 0;
            tv_rent_date.setVisibility(isShow?View.VISIBLE:View.GONE);
            tv_Arrears.setRightString(arrearsHandle[arrearsHandleType]);
        });
    }

    private void showArrearsDate() {
        DialogUtils.showDataDialog(context, tv_rent_date.getRightView(), R.string.new_rent_date, 0, null, null, null);
    }

    /**
     * The amount is re-parsed from the field text here, not taken from the watcher.
     */
    private void onRightClick() {
        payAmount = AppUtils.str2Float2(et_bill_rent.getEditeText().toString());
        receiptPathName = tv_receiptPath.getRightString();
        date = stv_date.getRightString();
        payRemark = et_pay_remark.getText().toString();

        toAccount();

    }

    private void toAccount() {

        if (bill != null) {
            bill.setToAccountDate(date);
            bill.setPayAmount(payAmount);
            bill.setReceiptPathName(receiptPathName);
            bill.setPayRemark(payRemark);
            bill.setPayVoucher(pictureList);

            // Example: total 1000 and payment 800 give an exemption of 200.00, recorded on the
            // bill and added as a derated fee so its fees account for the unpaid part.
            if(arrearsHandleType == 2 && arrearsMoney < 0){
                double exempt = AccountUtils.sub(bill.getTotalMeoney(), bill.getPayAmount(), 2);
                bill.exemptValue = exempt;
                bill.billFeeList.add(getExemptFee(exempt));
            }
        } else if(accountBook != null){
            // 财务系统记录
            accountBook.setPayMoney(payAmount);
            //到账日期的时间需要加上当前的时分秒
            accountBook.setToAccountDate(date+" "+CalendarUtils.getCurrentHms());
            accountBook.setReceiptPathName(receiptPathName);
            accountBook.setPayRemark(payRemark);
            accountBook.setPayVoucher(pictureList);
            setAbookArreark();
        }else if(ownerBill != null){
            // 车主
            ownerBill.setPayDate(date);
            ownerBill.setReceiptPathName(receiptPathName);
            ownerBill.setPayRemark(payRemark);
            ownerBill.setPayVoucher(pictureList);
        }

        // Runs after the bill's fields are set, because newArrearsBook receives the updated bill.
        if(bill != null){
            setArrearsBook();
        }


        // All three extras are always put back, the ones not passed in being null, so the caller
        // can read whichever key it launched with.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bill", bill);
        bundle.putSerializable("accountBook", accountBook);
        bundle.putSerializable("ownerBill", ownerBill);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the derated fee line linking the exempted amount to this bill's id.
     */
    private BillFee getExemptFee(Double value){
        BillFee billFee = new BillFee();
        billFee.setBillId(bill.getId());
        billFee.setFeeTempType(BillFee.type_derated);
        billFee.setFeeTempName("免收");
        billFee.setFeeTempValue(value);
        billFee.setExemptFee(true);
        return billFee;
    }
    /** 保存欠账信息*/
    private void setArrearsBook(){
        // Only choice 1 with a real shortfall creates an arrears book, using the new date row and
        // the shortfall as a positive amount (e.g. 200 for -200).
        if(arrearsHandleType != 1 || arrearsMoney >= 0){return;}
        bill.setArrearsBook(AbookUtils.newArrearsBook(bill,tv_rent_date.getRightString(),Math.abs(arrearsMoney)));
    }

    private void setAbookArreark(){
        // The signed difference is stored; since overpayment is reset for receivables, in practice
        // it is negative.
        if (isABookArrear && arrearsMoney != 0){
            this.accountBook.setArrearsMoney(arrearsMoney);
            // Choice 1 marks the remainder free, while choice 0 spawns a new receivable due on the
            // chosen date.
            accountBook.setFree(arrearsHandleType == 1);
            if (arrearsHandleType == 0){
                accountBook.setArrearBook(AbookUtils.getArrearAbook(accountBook, tv_rent_date.getRightString(), Math.abs(arrearsMoney)));
            }
        }
    }

    /**
     * Passes the current list to the picture screen; its result comes back through
     * onActivityResult with request code photo.
     */
    private void actionPicList() {
        Intent intent = new Intent(this, PictureListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("pictureList", (Serializable)pictureList);

        intent.putExtras(bundle);
        startActivityForResult(intent, photo);
    }

    public static final int photo = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned list replaces pictureList entirely and the thumbnail and count are redrawn.
        if(resultCode == RESULT_OK){
            if (requestCode == photo) {
                pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                initImage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
