/*
 * Renders one account-book bill into a hidden scroll view, captures that view as a JPEG after a
 * short delay, and then hands the image to a share channel or the media scanner, depending on the
 * "sendType" extra. onCreate reads the bill, the optional fee list and the title from the intent.
 * initView then binds the views and initData fills the title, date rows, fee rows, remark and
 * stamp. sendBill schedules the capture, the share step, the result and finish(). A caller that
 * started the activity for a result receives the saved path and send type.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class AbookImageActivity extends BaseFragmentActivity {

    ScrollView sl_content_img;
    TextView tv_bill_title_img, tv_bill_remark, tv_bill_category_img;
    ImageView iv_receipt_anima;
    LinearLayout ll_bill_date, ll_bill_rent;
    private Context mContext;


    /**
     * Fee rows to render. When the intent carries none, createBillRent replaces the value with a
     * one-element list holding accountBook.
     */
    private List<AccountBook> fees;
    private AccountBook accountBook;
    private String aboutHouseContent;
    private String title;
    /**
     * 0 is WeChat, 1 is Alipay, 2 is QQ and 3 saves to the public picture directory. Any other
     * value only writes the image and returns it.
     */
    private int sendType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        // initData and initBillTop dereference this without a null check, so the extra is
        // required.
        accountBook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        fees = (List<AccountBook>) getIntent().getSerializableExtra("fees");
        title = getIntent().getStringExtra("title");
        // With no extra the default 0 picks WeChat.
        sendType = getIntent().getIntExtra("sendType", 0);

        setContentView(R.layout.activity_abook_img);

        // Views must be bound before they are filled, and sendBill runs last so the capture sees
        // the filled layout.
        initView();
        initData();
        sendBill();
    }

    private void initView() {
        sl_content_img = (ScrollView) findViewById(R.id.sl_content_img);
        tv_bill_title_img = (TextView) findViewById(R.id.tv_bill_title_img);
        tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
        tv_bill_category_img = (TextView) findViewById(R.id.tv_bill_category_img);
        iv_receipt_anima = (ImageView) findViewById(R.id.iv_receipt_anima);
        ll_bill_date = (LinearLayout) findViewById(R.id.ll_bill_date);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        //先不显示
        sl_content_img.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        initBillTop();
        createBillDate();
        createBillRent();

        // The remark row is hidden when there is no remark and shown with its text otherwise.
        if (StringUtils.isEmpty(accountBook.getRemark())) {
            tv_bill_remark.setVisibility(View.GONE);

        } else {
            tv_bill_remark.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(accountBook.getRemark())) {
                tv_bill_remark.setText(accountBook.getRemark());
            }

        }

        // A type below 2 picks the receipt drawable and anything else picks bill_toaccount. The
        // stamp is shown only when toAccount is 1.
        iv_receipt_anima.setBackground(
                CommonUtils.getDrawable(accountBook.getType() < 2 ? R.drawable.receipt : R.drawable.bill_toaccount));
        iv_receipt_anima.setVisibility(accountBook.getToAccount() == 1 ? View.VISIBLE : View.GONE);
    }

    private void initBillTop() {
        //在标题栏后面显示房间和租客名称
        String title = accountBook.getHouseName();
        if (!TextUtils.isEmpty(accountBook.getRoomName())) {
            title += ("-" + accountBook.getRoomName());
        }
        if (!TextUtils.isEmpty(accountBook.getTenantName())) {
            title += ("-" + accountBook.getTenantName());
        }

        tv_bill_title_img.setText(title);

        // This is the intent's title, not the composed house title above.
        tv_bill_category_img.setText(this.title);
    }

    private void createBillDate() {
        // Cleared first so a repeated call does not duplicate rows. Rows follow the map's own
        // iteration order.
        ll_bill_date.removeAllViews();
        Map<String, String> billDateMap = accountBook.getImageDate();
        for (Map.Entry<String, String> item : billDateMap.entrySet()) {
            ll_bill_date.addView(BillUtils.createSingleItem(mContext, item.getKey(), item.getValue(), R.color.GrayLight2, R.color.GrayLight2, 14, 32));
        }
    }

    private void createBillRent() {
        if (fees == null) {
            fees = new ArrayList<>();
            fees.add(accountBook);
        }

        // Each fee becomes one row, with its money formatted through AppUtils.str2Float2 and
        // turned into a string.
        for (AccountBook fee : fees) {
            ll_bill_rent.addView(BillUtils.createSingleItem(mContext
                    , fee.getReason(), ""+ AppUtils.str2Float2(fee.getMoney()), R.color.text_item_color, R.color.text_item_color, 14, 32));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed so the user cannot leave before the delayed capture sets the result
        // and finishes.
        return;
    }

    public void sendBill() {

        // The 800 ms delay gives the view time to be laid out before it is captured.
        new Handler().postDelayed(() -> {
            // Type 3 writes to the public picture directory so the media scanner can index it, and
            // every other type uses Config.imagePath. The millisecond timestamp gives each capture
            // its own file name.
            String savefile = (this.sendType == 3 ? PictureUtils.getPublicPicFileDirectoryPath() : Config.imagePath) 
                    + "/fdlq_bill" + System.currentTimeMillis() + ".jpg";
            // The share cases and the result read savefile, so they rely on this call writing the
            // image to that path.
            Bitmap shareBitmap = ScreenShot.getBitmapByView(sl_content_img, savefile);
            switch (sendType) {
                //Weixin
                case 0:
                    WeixinShareManager weixinManager = WeixinShareManager.getInstance(mContext);
                    weixinManager.shareByWeixin(weixinManager.new ShareContentPic(savefile, shareBitmap), 0);
                    break;

                //QQ
                case 2:
                    QQShareManager qqManager = QQShareManager.getInstance(mContext);
                    qqManager.shareByQQ(this, qqManager.new ShareContentPic(aboutHouseContent, savefile), 1);
                    break;
                //alipay
                case 1:
                    AlipayShareManager alipayManager = AlipayShareManager.getInstance(mContext);
                    alipayManager.shareByAlipay(alipayManager.new ShareContentPic(shareBitmap));
                    break;
                case 3:
                    // Registers the saved file with the media scanner so that gallery apps can
                    // list it.
                    MediaScannerConnection.scanFile(mContext, new String[]{savefile}, null, null);
                    break;
            }

            // Frees the pixels once the share calls return, so shareBitmap must not be used after
            // this line.
            shareBitmap.recycle();

            // The result carries the image path and the send type back to the caller before the
            // activity closes.
            Intent shareIntent = new Intent();
            shareIntent.putExtra("picPath", savefile);
            shareIntent.putExtra("sendType", sendType);
            setResult(Activity.RESULT_OK, shareIntent);

            finish();
        }, 800);


    }

    /**
     * QQ 分享回调
     */
    QQShareManager.QQShareResponse qqShareResponse = code -> runOnUiThread(() -> {
        // Code 0 shows a success toast and 2 shows a failure toast. Other codes show nothing.
        // runOnUiThread keeps the toasts on the main thread whichever thread calls back.
        if (code == 0) {
            Tools.Toast_S("发送成功");
        } else if (2 == code) {
            Tools.Toast_S("发送失败");
        }
    });

}
