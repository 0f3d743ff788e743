/*
 * Shows how a purchase is paid, with an optional gold discount and an invoice choice. Price data
 * comes from the arguments. onActivityCreated wires the views, computes amounts once and fetches
 * the gold balance on a worker thread, whose Handler passes it to the discount view.
 * GoodsBuyPathView reports the amount due, which is forwarded to the host through
 * CalcMoneyListener. The host can read getPayPath, getGold and getInvoiceInfo and call
 * changePrice. The invoice choice is made in InvoiceActivity and read back in onActivityResult.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.supertextview.SuperTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.InvoiceActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.GoldDiscountView;
import brivario.project.rentalhouse.app.widgets.GoodsBuyPathView;

/**
 * @descripe 商品购买
 */

@ContentView(R.layout.fragment_goods_buy)
public class GoodsBuyFragment extends BaseFragment {
    Context context;

    @ViewInject(R.id.stv_invoice)
    SuperTextView stv_invoice;
    @ViewInject(R.id.view_buy_path)
    GoodsBuyPathView view_buy_path;
    @ViewInject(R.id.view_gold_discount)
    GoldDiscountView view_gold_discount;


    /**
     * The total amount, used when buyCount is -1 and also sent to the discount view and
     * InvoiceActivity.
     */
    private double payMoney;
    /**
     * buyCount -1 selects total mode; otherwise singlePrice and buyCount go to the path view. A
     * goldLimit of 0 hides the discount.
     */
    private int goldLimit, goldDiscount, buyCount;
    /**
     * goldTotal stays 0 until the gold info response arrives.
     */
    private double singlePrice, goldTotal;//单笔商品价格
    private boolean offline;


    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The arguments must be present; offline defaults to true when the key is missing.
        payMoney = getArguments().getDouble("payMoney");
        goldLimit = getArguments().getInt("goldLimit");
        buyCount = getArguments().getInt("buyCount");
        singlePrice = getArguments().getDouble("singlePrice");
        offline = getArguments().getBoolean("offline", true);
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        // Amounts are computed before the gold balance is loaded, so the first discount is read
        // before changeGold has been given a balance.
        showCalcMoney();
        loadGoldInfo();
    }

    private void initView() {
        view_gold_discount.setGoldDes(getString(R.string.text_gold_rule));
        // Toggling the discount runs showCalcMoney again, which re-reads the discount and resets
        // the path data.
        view_gold_discount.addUseDiscountListener(isCheck -> showCalcMoney());
    }

    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 显示优恵券，计算付款方式
     */
    private void showCalcMoney() {
        goldDiscount = view_gold_discount.getGoldDiscount();
        view_buy_path.addCalcMoneyListener(money -> {
            // Each amount the path view reports goes to the host, and when the amount is 0 the
            // invoice row is hidden.
            if(calcMoneyListener!=null) {
                calcMoneyListener.calcMoney(money);
            }

            stv_invoice.setVisibility(money!=0?View.VISIBLE:View.GONE);
        });

        view_buy_path.setOffLine(offline);//是否允许线下支付

        // -1 means there is no per-item count, so the total payMoney is used instead of
        // singlePrice and the count.
        if(buyCount==-1) {
            view_buy_path.setData(payMoney, goldDiscount);
        }else{
            view_buy_path.setData(singlePrice, goldDiscount, buyCount);
        }

        // With goldLimit 0, both the discount view and the discount line in the path view are
        // hidden.
        view_gold_discount.setVisibility(goldLimit!=0?View.VISIBLE:View.GONE);
        view_buy_path.setDiscountVisibility(goldLimit!=0);
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                // If the parsed GoldInfo is null, goldTotal keeps its previous value and the
                // discount view is not updated.
                GetGoldInfo getDatail = GetGoldInfo.objectFromData(response.content.toString());
                GoldInfo info = getDatail.getGoldInfo();
                if (info != null) {
                    goldTotal = info.getGold();
                    view_gold_discount.changeGold(payMoney, goldTotal, goldLimit);
                }
            } else {
                handleError(response);
            }
        }

    };

    @Event(R.id.stv_invoice)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.stv_invoice://是否需要发票
                actionInvoice();
                break;
        }
    }

    /*
     * 跳转到开具发票
     */
    private void actionInvoice() {
        Intent intent = new Intent(context, InvoiceActivity.class);

        Bundle bundle = new Bundle();
        // The current invoiceInfo and payMoney are sent, and request code 0 is the one
        // onActivityResult checks for.
        bundle.putSerializable("invoiceInfo", invoiceInfo);
        intent.putExtra("payMoney", payMoney);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    public int getPayPath() {
        return view_buy_path.getPayPath();
    }

    InvoiceInfo invoiceInfo = new InvoiceInfo();
    public InvoiceInfo getInvoiceInfo(){
        // Never returns null, even after onActivityResult has stored a null.
        return invoiceInfo==null?new InvoiceInfo():invoiceInfo;
    }

    public int getGold() {
        // Gives the whole balance truncated to int when a discount applies, for example 12.7
        // becomes 12, and 0 otherwise.
        return goldDiscount == 0 ? 0 : (int) goldTotal;
    }

    //变更钱数计算
    public void changePrice(double payMoney, int buyCount) {
        this.payMoney = payMoney;
        this.buyCount = buyCount;
        // changeGold runs before getGoldDiscount so the discount is read for the new amount.
        view_gold_discount.changeGold(payMoney, goldTotal, goldLimit);
        goldDiscount = view_gold_discount.getGoldDiscount();
        if(buyCount==-1) {
            view_buy_path.setData(payMoney, goldDiscount);
        }else{
            view_buy_path.setData(singlePrice, goldDiscount, buyCount);
        }
    }


    public void addCalcMoneyListener(CalcMoneyListener calcMoneyListener) {
        this.calcMoneyListener = calcMoneyListener;
    }

    /**
     * Null until the host registers it; while null, amount changes only update the invoice row.
     */
    CalcMoneyListener calcMoneyListener;

    public interface CalcMoneyListener {
        public void calcMoney(double remainMoney);
    }


    /**
     * 监听跳转是否开具发票返回值
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or different result leaves the previous invoiceInfo in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            invoiceInfo = (InvoiceInfo) data.getSerializableExtra("invoiceInfo");
            // Invoice 0 means no invoice, shown as blank text in the hint colour; any other value
            // shows the electronic-invoice label.
            if (invoiceInfo.getInvoice() == 0) {
                stv_invoice.setRightString("");
                stv_invoice.setRightTextColor(CommonUtils.getColor(R.color.text_input_hint_color));
            } else {
                stv_invoice.setRightString("电子发票");
                stv_invoice.setRightTextColor(CommonUtils.getColor(R.color.text_item_color));
            }
        }
    }
}
