/*
 * Lets the user pick an electronic-contract package and pay for it. A worker thread fetches the
 * price list and a gold limit. The main-thread handler then fills the four-column grid, preselects
 * the first price, and creates one GoodsBuyFragment. That fragment supplies the payment path,
 * invoice and gold, and reports the total to tv_pay_money. Buying posts the chosen price and those
 * values from another thread. A successful reply becomes the inherited payInfo and starts
 * requestPay, and actionSuccess hands payInfo and payPath to the success screen. Handler message 4
 * carries the price list and message 1 the purchase reply.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.AppBuyActivity;
import brivario.project.rentalhouse.app.adapter.ElecContractCountBuyAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ElecContractPrice;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.fragment.me.GoodsBuyFragment;

/**
 * 电子合同购买
 */
@ContentView(R.layout.activity_elec_contract_buy)
public class ElecContractBuyActivity extends AppBuyActivity {


    @ViewInject(R.id.rv_contracts)
    RecyclerView rv_contracts;

    @ViewInject(R.id.tv_pay_money)
    TextView tv_pay_money;

    private ElecContractCountBuyAdapter mAdapter;
    /**
     * Backs the adapter and is filled in place by the handler, so the adapter sees the new prices.
     */
    private List<ElecContractPrice> contractCounts;
    /**
     * The selected package. It is null until the price list arrives, and initFragment waits for
     * it.
     */
    private ElecContractPrice currPrice;
    /**
     * Created once by initFragment. While it is null, actionBuy does nothing.
     */
    GoodsBuyFragment fragment;

    /**
     * Read from the price reply before initFragment copies it into the fragment arguments. It
     * stays 0 until then.
     */
    private int goldLimit=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("购买电子合同");
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView(){
        contractCounts = new ArrayList<>();

        // The request starts before the adapter exists. Its reply is handled on the main thread
        // only after onCreate returns, so mAdapter is set by then.
        getCounts();

        rv_contracts.setLayoutManager(new GridLayoutManager(context,4));
        mAdapter = new ElecContractCountBuyAdapter(contractCounts);

        rv_contracts.setAdapter(mAdapter);

        // Marks the tapped package as the only checked one, makes it current, and pushes its price
        // to the fragment with -1 as the second argument.
        mAdapter.setOnItemClickListener(((adapter, view, position) -> {
            mAdapter.checkSingle(position);
            currPrice = contractCounts.get(position);
            fragment.changePrice(currPrice.getPrice(),-1);
        }));
    }


    private void getCounts(){
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getContractPrice();
            // Message 4 routes the reply to the price-list branch of handler.
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }


    private void initFragment(){

        // Creates the fragment only once, and only after a price is selected. An empty price list
        // therefore leaves the page without a payment fragment, and actionBuy does nothing.
        if(fragment==null && currPrice!=null){
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            fragment = new GoodsBuyFragment();
            Bundle args = new Bundle();
            // The fragment starts from the preselected package's total and unit price, plus the
            // gold limit from the same reply.
            args.putDouble("payMoney", currPrice.getPrice());
            args.putInt("goldLimit", goldLimit);
            args.putDouble("singlePrice", currPrice.getSinglePrice());
            args.putInt("buyCount", -1);
            args.putBoolean("offline", false);
            fragment.setArguments(args);

            transaction.replace(R.id.fl_container,fragment);

            transaction.commit();

            // Attached after commit. Each amount the fragment recalculates is shown with the 元
            // suffix.
            fragment.addCalcMoneyListener(money -> tv_pay_money.setText(AppUtils.doble2Str2(money)+"元"));
        }

    }



    @Event({R.id.ll_head_left,R.id.btn_buy})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.ll_head_left:
                backTip();
                break;

            case R.id.btn_buy:
                actionBuy();
                break;

            default:
                break;
        }
    }


    /**
     * 点击购买
     */
    private void actionBuy(){
        if(fragment==null){
            return;
        }
        showProcessDialog(null);
        // payPath is an inherited field that actionSuccess later passes on. It and the invoice are
        // read on the main thread, while the gold amount is read inside the worker.
        payPath = fragment.getPayPath();
        InvoiceInfo info = fragment.getInvoiceInfo();
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.elecContractBuy(currPrice,info,payPath,fragment.getGold());
            // Message 1 sends the reply to the branch that builds payInfo and starts payment.
            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    @Override
    public void actionSuccess() {
        // Passes payInfo and payPath so the success screen can query the trade, then finishes so
        // that back does not return to this form.
        Intent intent = new Intent(context,ElecContractBuySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfo", payInfo);
        bundle.putInt("payPath",payPath);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }


    @Override
    public void cancelOrder() {
        showProcessDialog(null);
        new Thread(() -> {
            // Cancels the trade behind the current payInfo with a fixed reason. Only a failure is
            // reported, and on the UI thread.
            AppApi.AppApiResponse response = ElecContractApi.cancelElecContractOrder(payInfo.getContractTradeId(),"取消支付");
            closeProcessDialog();
            if (!"SUCCESS".equals(response.resultCode)) {
                runOnUiThread(() -> handleError(response));
            }
        }).start();

    }


    /**
     * 返回时的对话框
     */
    public void backTip() {
        super.backTip("购买未完成，确认取消吗？", "继续购买");
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
             // Closes the progress dialog for every reply, so both the price load and the purchase
             // end it whatever the result.
             closeProcessDialog();

            if (response.resultCode.equals("SUCCESS")) {

                switch (msg.what) {
                    case 1://提交购买信息
                        payInfo = PayInfo.objectFromData(response.content.toString());
                        requestPay();
                        break;

                    case 4:
                        // Read before initFragment runs below, because initFragment copies
                        // goldLimit into the fragment arguments.
                        goldLimit= AppUtils.getIdByJson(response.content,"goldLimit");

                        String priceList = AppUtils.getStrByJson(response.content,"priceList");
                        contractCounts.clear();
                        contractCounts.addAll(new Gson().fromJson(priceList, new TypeToken<List<ElecContractPrice>>() {}.getType()));
                        if(contractCounts.size()>0){
                            // Preselects and checks the first package so the grid and the fragment
                            // start in agreement.
                            currPrice = contractCounts.get(0);
                            currPrice.setChecked(true);
                        }

                        mAdapter.notifyDataSetChanged();

                        initFragment();
                        break;

                    default:
                        break;
                }

            } else {
                handleError(response);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The system back key gets the same confirmation as the header back button.
        backTip();
    }
}
