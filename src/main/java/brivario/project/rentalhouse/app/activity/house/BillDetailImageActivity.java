/*
 * Renders one bill into an off-screen layout and sends it as a picture through WeChat, QQ or
 * Alipay, or saves it to the gallery, depending on sendType. onCreate reads every input from the
 * Intent extras and the logged-in user, fills the views through initView then initData, and
 * finally calls setQRCodeUrl. setQRCodeUrl either calls sendBill at once or waits for the QR image
 * to load. sendBill captures the scroll view after 800 ms, hands the JPEG to the chosen channel,
 * returns picPath and sendType to the caller and finishes. The fee bucket lists and the
 * hidePrices/hideNum lists are shared state that createFees fills before addRowFee reads them.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ViewBankAccounts;

public class BillDetailImageActivity extends BaseFragmentActivity {
    ImageView iv_receipt_anima;
    LinearLayout ll_bill_date,ll_bill_rent,ll_bill_fees,ll_derated_fees,ll_bill_fee_content,ll_derated_fee_content, ll_bill_total;
    RelativeLayout ll_qrcode;
    ScrollView sl_content_img;
    TextView tv_bill_title_img,tv_bill_remark,tv_bill_category_img,tv_fee_title,tv_code_des,tv_code_expire;
    String[] billCategorys;
    private Context mContext;
    House house = null;
    Room room = null;
    Customer customer = null;
    Bill bill = null;
    List<BillFee> billFeeList = null;
    private String picPath = "";
    /**
     * Fee names whose unit price (hidePrices) or meter readings (hideNum) must not be printed;
     * loaded by createFees before any addRowFee call.
     */
    private List<String> hidePrices,hideNum;
    /**
     * Buckets filled by getBillFees; createFees prints them in the order reading, fixed, hand,
     * derated, change-house. They are never cleared in this class.
     */
    List<BillFee> readingFees = new ArrayList<>();
    List<BillFee> fixedFees = new ArrayList<>();
    List<BillFee> handFees = new ArrayList<>();
    List<BillFee> deratedFees = new ArrayList<>();
    List<BillFee> changeHouseFees = new ArrayList<>();
    private List<BankAccount> bankAccounts;
    /**
     * Chosen channel: 0 WeChat (also the default when the extra is absent), 1 Alipay, 2 QQ, 3 save
     * to the public picture directory.
     */
    private int sendType;
    /**
     * qrUrl comes from the Intent; WXPayQRCode is the user's own payment code and, when non-empty,
     * replaces qrUrl in setQRCodeUrl.
     */
    private String qrUrl,WXPayQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        house = (House) getIntent().getSerializableExtra("house");
        room = (Room) getIntent().getSerializableExtra("room");
        customer = (Customer) getIntent().getSerializableExtra("customer");
        bill = (Bill) getIntent().getSerializableExtra("bill");
        bankAccounts = (List<BankAccount>) getIntent().getSerializableExtra("bankAccounts");
        sendType = getIntent().getIntExtra("sendType", 0);
        qrUrl = getIntent().getStringExtra("qrUrl");
        WXPayQRCode = UserDao.getUser().getWXPayQRCode();
        setContentView(R.layout.activity_bill_detail_img);

        // Order matters: initView binds the fields that initData writes into, and setQRCodeUrl
        // comes last because it may call sendBill, which captures the filled layout.
        initView();
        initData();
        setQRCodeUrl(qrUrl);
    }

    private void initView() {
        sl_content_img = findViewById(R.id.sl_content_img);
        tv_bill_title_img = findViewById(R.id.tv_bill_title_img);
        tv_bill_remark = findViewById(R.id.tv_bill_remark);
        tv_bill_category_img = findViewById(R.id.tv_bill_category_img);
        iv_receipt_anima = findViewById(R.id.iv_receipt_anima);
        ll_bill_date = findViewById(R.id.ll_bill_date);
        ll_bill_rent = findViewById(R.id.ll_bill_rent);
        ll_bill_fee_content = findViewById(R.id.ll_bill_fee_content);
        tv_fee_title = findViewById(R.id.tv_fee_title);
        ll_bill_fees = findViewById(R.id.ll_bill_fees);
        ll_derated_fee_content = findViewById(R.id.ll_derated_fee_content);
        ll_derated_fees = findViewById(R.id.ll_derated_fees);
        ll_bill_total = findViewById(R.id.ll_bill_total);
        ll_qrcode = findViewById(R.id.ll_qrcode);
        tv_code_des = findViewById(R.id.tv_code_des);
        tv_code_expire = findViewById(R.id.tv_code_expire);
        // INVISIBLE rather than GONE keeps the content in the layout pass, so it still has a size
        // when it is captured while not being shown.
        sl_content_img.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        // May be null; createFees checks it before bucketing, and the rounding row is still added
        // in that case.
        billFeeList = bill.billFeeList;
        initBillTop();// 初始化标题
        createBillDate();// 日期
        createBillRent(); //房租
        createFees();// 费用明细
        createTotal();// 应收金额
        createBank();
        // The remark line is shown only when the bill carries non-empty remark text.
        if(StringUtils.isEmpty(bill.getRemark())){
            tv_bill_remark.setVisibility(View.GONE);
        }else{
            tv_bill_remark.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(bill.getRemark())) {
                tv_bill_remark.setText(bill.getRemark());
            }
        }
        // The receipt stamp follows getToAccount(); the same flag also suppresses the QR block in
        // setQRCodeUrl.
        iv_receipt_anima.setVisibility(bill.getToAccount() ? View.VISIBLE : View.GONE);
    }

    private void initBillTop() {
        // The category text is first looked up by index in the string array and then overridden. A
        // clean bill gets "清算账单" even if its category is blend, because that check comes first.
        billCategorys = getResources().getStringArray(R.array.bill_ategory);
        tv_bill_title_img.setText(house.getHouseName() + " - " + room.getRoomName() + " - " + customer.getName());
        tv_bill_category_img.setText(billCategorys[bill.getBillCategory()]);

        if (bill.getBillType() == Bill.cleanBill_type) {// 清算
            tv_bill_category_img.setText("清算账单");
        } else if (bill.getBillCategory() == Bill.billCategory_blend) {
            tv_bill_category_img.setText("账单");
        }
    }

    private void createBillDate() {
        ll_bill_date.removeAllViews();
        // LinkedHashMap keeps insertion order, so the date rows appear in the order getBillDate
        // builds them.
        LinkedHashMap<String, String> billDate = bill.getBillDate(customer, true);
        for (Map.Entry<String, String> entry : billDate.entrySet()) {
            ll_bill_date.addView(BillUtils.createSingleDPItem(mContext, entry.getKey(), entry.getValue(),
                    R.color.GrayLight2, R.color.GrayLight2,
                    14, 32));
        }
    }

    private void createBillRent() {
        ll_bill_rent.removeAllViews();
        LinkedHashMap<String, String> billFeeByImage = bill.getBillFeeByImage();
        // The whole rent section is hidden when getBillFeeByImage returns no entries.
        ll_bill_rent.setVisibility(billFeeByImage.size() > 0 ? View.VISIBLE : View.GONE);
        for (Map.Entry<String, String> entry : billFeeByImage.entrySet()) {
            ll_bill_rent.addView(BillUtils.createSingleDPItem(mContext, entry.getKey(), entry.getValue(),
                    R.color.text_item_color, R.color.text_item_color, 14, 32));
        }
    }
    /**
     * 费用明细
     */
    private void createFees() {
        // Both lists must be loaded here, before the loops below, because each reading-fee row
        // checks its name against them.
        hidePrices = Config.getHidePrices();// 不显示单价
        hideNum = Config.getHideNum();// 隐藏数量账单
        ll_bill_fees.removeAllViews();
        ll_derated_fees.removeAllViews();

        if (billFeeList != null && billFeeList.size() > 0) {

            // 费用明细
            tv_fee_title.setText(bill.getBillType() == Bill.cleanBill_type ? "扣除费用" : "费用明细");
            // Splits billFeeList into type buckets so rows are grouped by type rather than kept in
            // list order.
            getBillFees();
            for (BillFee fee : readingFees) {
                addRowFee(fee);
            }
            for (BillFee fee : fixedFees) {
                addRowFee(fee);
            }
            for (BillFee fee : handFees) {
                addRowFee(fee);
            }
            for (BillFee fee : deratedFees) {
                addRowFee(fee);
            }
            for (BillFee fee : changeHouseFees) {
                addRowFee(fee);
            }

        }

        // 舍入
        if (bill.getRoundMoney() != 0) {
            BillFee fee = new BillFee();
            fee.setFeeTempName("舍入");
            fee.setFeeTempValue(bill.getRoundMoney());
            addRowFee(fee);
        }
        // Each section is hidden when no row was added to it. A bill whose only fees are derated
        // therefore shows just the derated section.
        ll_bill_fee_content.setVisibility(ll_bill_fees.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        ll_derated_fee_content.setVisibility(ll_derated_fees.getChildCount() > 0? View.VISIBLE : View.GONE);
    }

    private void getBillFees() {
        for (BillFee fee : billFeeList) {
            // Fees whose type matches none of these cases go into no bucket and are never printed.
            switch (fee.getFeeTempType()) {
                case BillFee.type_fixed:
                    fixedFees.add(fee);
                    break;
                case BillFee.type_reading:
                    readingFees.add(fee);
                    break;
                case BillFee.type_hand:
                    handFees.add(fee);
                    break;
                case BillFee.type_derated:
                    deratedFees.add(fee);
                    break;
                case BillFee.type_changeHouse:
                    changeHouseFees.add(fee);
                    break;
            }
        }
    }

    private void createTotal() {
        ll_bill_total.removeAllViews();
        for (Map.Entry<String, String> entry : bill.getBillTotal().entrySet()) {
            ll_bill_total.addView(BillUtils.createSingleDPItem(mContext, entry.getKey(), entry.getValue(),
                    R.color.Red, R.color.Red,
                    16, 40));
        }
    }
    /**
     * Inflates one fee row and fills it. A derated fee gets a leading "-" and goes into
     * ll_derated_fees. Every other fee goes into ll_bill_fees. Only reading fees show unit price,
     * readings, reading date and floor price; all other types hide those fields. A null fee is
     * ignored.
     */
    void addRowFee(BillFee fee){
        if (fee == null) {
            return;
        }
        // With a null parent, the inflated row's root layout_* attributes are not applied; the row
        // takes whatever params addView gives it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bill_fee_dp_detail, null);
        TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
        TextView tv_item_price = (TextView) view.findViewById(R.id.tv_item_price);
        TextView tv_item_dvalue = (TextView) view.findViewById(R.id.tv_item_dvalue);
        TextView tv_item_money = (TextView) view.findViewById(R.id.tv_item_money);
        TextView tv_item_floorPrice = (TextView) view.findViewById(R.id.tv_item_floorPrice);
        TextView tv_reading_date = (TextView) view.findViewById(R.id.tv_reading_date);
        tv_item_name.setText(fee.getFeeTempName());
        tv_item_money.setText((fee.getFeeTempType() == BillFee.type_derated ? "-" : "") + AppUtils.doble2Str2(fee.getFeeTempValue()));

        switch (fee.getFeeTempType()) {
            case BillFee.type_reading:// 抄表
                // Visibility is keyed on the fee's name. The reading date is hidden whenever
                // quantities are hidden, even if a date exists.
                boolean isPriceShow = !hidePrices.contains(fee.getFeeTempName());
                boolean isDshow = !hideNum.contains(fee.getFeeTempName());

                tv_item_price.setVisibility(isPriceShow ? View.VISIBLE : View.GONE);
                tv_item_dvalue.setVisibility(isDshow ? View.VISIBLE : View.GONE);
                tv_reading_date.setVisibility(TextUtils.isEmpty(fee.getReadingDate()) || !isDshow ? View.GONE : View.VISIBLE);

                String feeTempUnit = Config.getFeeTempUnit(fee.getFeeTempUnit());
                tv_item_price.setText(fee.getFeeTempPrice() + feeTempUnit);

                // Usage is this reading minus last reading. For example, last 120 and this 150
                // print usage 30.
                double lessNum = fee.getFeeTempThisValue() - fee.getFeeTempLastValue();
                tv_item_dvalue.setText("上期: " + AppUtils.doble2Str2(fee.getFeeTempLastValue()) + " 本期: " + AppUtils.doble2Str2(fee.getFeeTempThisValue()) + " 用量: " + AppUtils.doble2Str2(lessNum));
                tv_reading_date.setText("抄表日期：" + fee.getReadingDate());

                // A minimum charge is printed only when its switch is on, it is positive, and at
                // least one of price or quantity is visible.
                if (fee.isFloorPriceSwitch() && fee.getFloorPrice() > 0&& (isPriceShow || isDshow)) {

                    tv_item_floorPrice.setVisibility(View.VISIBLE);
                    tv_item_floorPrice.setText(mContext.getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(fee.getFloorPrice()));

                    // When the minimum exceeds the computed amount, the computed amount is shrunk
                    // to grey 12dip and the minimum is emphasised at 14dip. For example, floor 20
                    // against a value of 12.5 triggers this.
                    if (fee.getFloorPrice() > fee.getFeeTempValue()) {
                        tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
                        tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        tv_item_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
                        tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    }
                }

                break;
            default:
                tv_item_price.setVisibility(View.GONE);
                tv_item_dvalue.setVisibility(View.GONE);
                tv_reading_date.setVisibility(View.GONE);
                break;
        }

        if (fee.getFeeTempType() == BillFee.type_derated){
            ll_derated_fees.addView(view);
        }else{
            ll_bill_fees.addView(view);
        }

    }

    void createBank() {
        // With no accounts, the bank view keeps whatever visibility the layout gives it.
        if (bankAccounts != null && bankAccounts.size() > 0) {
            ViewBankAccounts view_banks = (ViewBankAccounts) findViewById(R.id.view_banks);
            view_banks.setBanks(bankAccounts);
            view_banks.setVisibility(View.VISIBLE);
        }
    }
    private void setQRCodeUrl(final String url) {
        final ImageView iv_qr = findViewById(R.id.iv_qr);
        // The user's own payment code takes precedence over the URL passed in the Intent.
        final String qrCodeUrl = TextUtils.isEmpty(WXPayQRCode)?url:WXPayQRCode;
        // No QR is printed for a bill already marked paid, for Alipay sending (type 1), or when no
        // URL is available; in those cases sending starts immediately.
        if (bill.getToAccount() || sendType == 1 || TextUtils.isEmpty(qrCodeUrl)) {
            ll_qrcode.setVisibility(View.GONE);
            sendBill();
        } else {
            // The same placeholder drawable is used both while loading and on failure.
            ImageOptions options =new ImageOptions.Builder().setFailureDrawableId(R.drawable.icon_qr_loading).setLoadingDrawableId(R.drawable.icon_qr_loading).build();
            // Only onSuccess continues to sendBill; the other three callbacks take no action.
            ImageUtils.display(iv_qr, qrCodeUrl,options,new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    ll_qrcode.setVisibility(View.VISIBLE);
                    // The expiry text is today's date from CalendarUtils plus 7 days.
                    tv_code_expire.setText("二维码失效时间：" + CalendarUtils.addDay(CalendarUtils.getCurrentDate(), 7));
                    // For the user's own payment code, the expiry line is hidden and scan
                    // instructions are shown. For a generated code, a logo is drawn over the
                    // loaded image instead.
                    if (!TextUtils.isEmpty(WXPayQRCode)) {
                        tv_code_expire.setVisibility(View.GONE);
                        tv_code_des.setText("长按图片，识别收款二维码转账");
                    } else {
                        Bitmap qrBitmap = ScreenShot.addQrCodeLogo(mContext, iv_qr);
                        iv_qr.setImageBitmap(qrBitmap);
                    }
                    sendBill();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
    public void sendBill() {
        // Runs 800 ms later on the current thread's looper, after the views filled above have had
        // a chance to be laid out and drawn, then captures them.
        new Handler().postDelayed(() -> {
            if (sendType == 3) {
                // Saving (type 3) writes into the public picture directory so the media scan below
                // can add it to the gallery. The other channels use Config.imagePath.
                picPath = PictureUtils.getPublicPicFileDirectoryPath() ;
            } else {
                picPath = Config.imagePath;
            }
            // The millisecond timestamp makes each file name distinct across repeated sends.
            picPath += "/fdlq_bill" + System.currentTimeMillis() + ".jpg";
            // Captures the whole scroll content view, passing the target path along with it.
            Bitmap billBmp = ScreenShot.getBitmapByView(sl_content_img,picPath) ;

            switch (sendType) {
                case 0: // 微信
                    WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(mContext);
                    weixinShareManager.shareByWeixin(weixinShareManager.new ShareContentPic(picPath, billBmp), 0);
                    break;
                case 2: // qq
                    QQShareManager qqShareManager = QQShareManager.getInstance(mContext);
                    // QQ receives the file path plus a title built from the house and room names.
                    // This activity is passed along as the launching context.
                    qqShareManager.shareByQQ(this, qqShareManager.new ShareContentPic(house.getHouseName() + " " + room.getRoomName() + " 账单", picPath), 1);
                    break;
                case 1: // 支付宝
                    AlipayShareManager alipayShareManager = AlipayShareManager.getInstance(mContext);
                    alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentPic(picPath, billBmp));
                    break;

                case 3:
                    // Registers the saved file with the media store so gallery apps can see it.
                    MediaScannerConnection.scanFile(mContext, new String[]{picPath}, null, null);
                    break;
            }
            // The bitmap is recycled right after the share calls return, so nothing may use
            // billBmp after this point.
            billBmp.recycle();
            // The caller receives the file path and the channel used, then this screen closes.
            Intent intent = new Intent();
            intent.putExtra("picPath", picPath);
            intent.putExtra("sendType", sendType);
            setResult(RESULT_OK, intent);
            finish();
        }, 800);
    }

    /**
     * Maps QQ result codes to toasts: 0 gives a success toast, 2 gives a failure toast, and other
     * codes give nothing. It uses runOnUiThread because the response may arrive off the UI thread.
     */
    QQShareManager.QQShareResponse qqShareResponse = errCode -> runOnUiThread(() -> {
        if (0 == errCode) {
            Tools.Toast_S("发送成功");
        } else if (2 == errCode) {
            Tools.Toast_S("发送失败");
        }
    });

    @Override
    public void onBackPressed() {
        // Back is ignored while the bill image is being generated and sent
    }
}
