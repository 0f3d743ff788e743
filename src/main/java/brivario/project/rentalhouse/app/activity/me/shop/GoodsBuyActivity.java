/*
 * Checkout screen for buying a Product passed in as a Parcelable "product" extra, built on the
 * payment flow of AppBuyActivity. The user's gold balance is fetched first on a background thread.
 * setInfo then fills the product views and wires the quantity stepper and the gold-discount view.
 * Every change goes through showCalcMoney, which recomputes the discount and the payable amount.
 * Buying requires a shipping address chosen in ShippingAddressActivity. actionBuy then fills
 * productPay, creates the order through ProductApi, stores the returned payInfo and calls
 * requestPay. On success, payInfo and the pay path go to GoodsBuySuccessActivity and this screen
 * closes.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.entity.ProductPay;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.GoldDiscountView;
import brivario.project.rentalhouse.app.widgets.GoodsBuyPathView;

public class GoodsBuyActivity extends AppBuyActivity implements View.OnClickListener {

    private ImageView iv_product_img;
    private TextView tv_product_name;
    private TextView tv_product_price;
    private SuperTextView tv_address_select;

    private AddAndSubtractView view_and_sub;
    private GoldDiscountView view_gold_discount;
    private GoodsBuyPathView view_buy_path;
    private TextView tv_shop_label;
    private TextView tv_pay_money;
    private Button btn_buy;
    private RelativeLayout rl_address;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;

    private Product product;
    /**
     * Holds the recipient fields returned by the address screen, plus the pay path, gold and
     * quantity set just before ordering; onActivityResult replaces the whole object.
     */
    private ProductPay productPay;
    private int buyCount = 1;
    /**
     * Gold balance from GoldApi; stays 0 if the request fails or returns no info.
     */
    private double goldTotal;
    /**
     * Discount last reported by view_gold_discount, refreshed on every recalculation.
     */
    private int goldDiscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_buy);
        context = this;
        product = getIntent().getParcelableExtra("product");
        initHead();
        initView();
        loadGoldInfo();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The product extra must be read before this, because the title uses its name.
        tv_head_middle.setText("购买" + product.getProductName());
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        productPay = new ProductPay();
        iv_product_img = findViewById(R.id.iv_product_img);
        tv_product_name = findViewById(R.id.tv_product_name);
        tv_product_price = findViewById(R.id.tv_product_price);
        tv_address_select = findViewById(R.id.tv_address_select);
        rl_address=findViewById(R.id.rl_address);
        tv_name =  findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address =   findViewById(R.id.tv_address);
        view_and_sub = findViewById(R.id.view_and_sub);
        view_gold_discount = findViewById(R.id.view_gold_discount);
        view_buy_path =findViewById(R.id.view_buy_path);
        tv_shop_label= findViewById(R.id.tv_shop_label);
        tv_pay_money= findViewById(R.id.tv_pay_money);
        btn_buy = findViewById(R.id.btn_buy);

        tv_address_select.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse responseGoldInfo = GoldApi.getGoldInfo();
            if(responseGoldInfo.resultCode.equals("SUCCESS")){
                GoldInfo goldInfo = GetGoldInfo.objectFromData(responseGoldInfo.content.toString()).getGoldInfo();
                runOnUiThread(() -> {
                    if(goldInfo!=null){
                        goldTotal = goldInfo.getGold();
                    }
                    // setInfo runs on both branches, so the screen is still filled when the
                    // balance could not be loaded, using a balance of 0.
                    setInfo();
                });
            } else {
                runOnUiThread(() -> {
                    handleError(responseGoldInfo);
                    setInfo();
                });
            }
        }).start();
    }

    private void setInfo() {
        tv_shop_label.setText("商品金额");
        ImageUtils.display(iv_product_img, product.getImgUrl(), null);
        tv_product_name.setText(product.getProductName());
        tv_product_price.setText(AppUtils.doble2Str2(product.getPrice()) + "元");

        // Quantity starts at 1, matching buyCount, and each stepper change recalculates the
        // totals.
        view_and_sub.setMinValue(1);
        view_and_sub.setValueChange(value -> {
            buyCount = value;
            showCalcMoney();
        });
        // A gold limit of 0 means the product takes no gold, so the discount view is hidden.
        // Otherwise both the price and the gold cap scale with quantity.
        if(product.getGoldLimit()!=0){
            view_gold_discount.changeGold(product.getPrice()*buyCount, goldTotal, product.getGoldLimit()*buyCount);
            view_gold_discount.setGoldDes(getString(R.string.text_gold_rule));
            view_gold_discount.addUseDiscountListener(discount -> showCalcMoney());
            view_gold_discount.setVisibility(View.VISIBLE);
        }else {
            view_gold_discount.setVisibility(View.GONE);
        }
        showCalcMoney();
    }

    private void actionBuy() {
        // rl_address becomes visible only once showAddress has a non-empty recipient, so its
        // visibility is the check that an address has been chosen.
        if(rl_address.getVisibility()==View.GONE){
            Tools.Toast_S("请设置收货地址");
            return;
        }
        // Filled just before ordering because onActivityResult replaces the whole productPay
        // object, which would drop any pay fields set earlier.
        getProductPay();
        new Thread(() -> {
            AppApi.AppApiResponse responseNewProductOrder = ProductApi.newProductOrder(product,productPay);
            if ("SUCCESS".equals(responseNewProductOrder.resultCode)) {
                runOnUiThread(() -> {
                    payInfo = PayInfo.objectFromData(responseNewProductOrder.content.toString());
                    requestPay();
                });
            } else {
                runOnUiThread(() -> handleError(responseNewProductOrder));
            }
        }).start();
    }

    private void getProductPay() {
        // payPath is the inherited field, kept so that actionSuccess can forward the same path.
        payPath = view_buy_path.getPayPath();
        productPay.setPayPath(payPath);
        productPay.setGold(goldDiscount!=0 ? (int)goldTotal : 0);
        productPay.setBuyAmount(buyCount);
    }

    private void showCalcMoney() {
        // Example: price 50, quantity 3 and gold limit 10 give changeGold(150, balance, 30). The
        // discount it reports is then passed to view_buy_path with the unit price and quantity,
        // and the text shows view_buy_path's pay money.
        view_gold_discount.changeGold(product.getPrice() * buyCount, goldTotal, product.getGoldLimit()*buyCount);
        goldDiscount = view_gold_discount.getGoldDiscount();
        view_buy_path.setData(product.getPrice(), goldDiscount, buyCount);
        view_buy_path.setDiscountVisibility(product.getGoldLimit()!=0);
        tv_pay_money.setText(AppUtils.doble2Str2(view_buy_path.getPayMoney())+"元");
    }

    @Override
    public void cancelOrder() {
        showProcessDialog(null);
        new Thread(() -> {
            // Cancels the order created in actionBuy by its trade id; only a failed cancel is
            // reported to the user.
            AppApi.AppApiResponse responseCancelOrder = ProductApi.cancelOrder(payInfo.getTradeId(),"取消支付");
            closeProcessDialog();
            if (!"SUCCESS".equals(responseCancelOrder.resultCode)) {
                runOnUiThread(() -> handleError(responseCancelOrder));
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_buy:
                actionBuy();
                break;
            case R.id.ll_head_left:
                // The header back button and the system back button both ask for confirmation
                // through backTip instead of leaving at once.
                super.backTip("购买未完成，确认取消吗？", "继续购买");
                break;
            case R.id.tv_address_select:
            case R.id.rl_address:
                actionAddress();
                break;
        }
    }

    private void actionAddress() {
        Intent intent = new Intent(context, ShippingAddressActivity.class);
        // Request code 0 is the only one that onActivityResult handles.
        startActivityForResult(intent, 0);
    }

    private void showAddress() {
        // An empty recipient shows the select prompt and hides the address block; a filled one
        // does the reverse.
        tv_address_select.setVisibility(TextUtils.isEmpty(productPay.getProductRecipients())?View.VISIBLE:View.GONE);
        rl_address.setVisibility(TextUtils.isEmpty(productPay.getProductRecipients())?View.GONE:View.VISIBLE);
        tv_name.setText(productPay.getProductRecipients());
        tv_phone.setText(productPay.getProductContact());
        tv_address.setText(productPay.getProductDeliveryAdd());
    }


    @Override
    public void actionSuccess() {
        Intent intent = new Intent(context, GoodsBuySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfo",payInfo);
        bundle.putInt("payPath",payPath);
        intent.putExtras(bundle);
        // finish() removes the checkout screen, so Back from the success page does not return to
        // this checkout.
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            productPay = (ProductPay) data.getSerializableExtra("productPay");
            showAddress();
        }
    }

    @Override
    public void onBackPressed() {
        super.backTip("购买未完成，确认取消吗？", "继续购买");
    }
}
