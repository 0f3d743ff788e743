/*
 * Lets the user pick a rounding type and apply it either to one bill passed as the "bill" extra
 * or, when that extra is absent, to the "roundedBills" list shown in a RecyclerView. On the
 * single-bill path, calcRounded works out the rounding amount and shows it. On the list path, it
 * hands the chosen index to the adapter. Filling runs BillApi.fillBillRound on a worker thread,
 * and the handler starts a data sync on success. A SYNCHRODATA broadcast then closes the screen
 * and, after a fill, stores the chosen index as the next default.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.BillRoundedAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_calc_rounded)
public class CalcRoundedActivity extends BaseFragmentActivity {

    @ViewInject(R.id.ll_title)
    private LinearLayoutCompat ll_title;
    @ViewInject(R.id.ll_base)
    private SingleSelectItem ll_base;
    @ViewInject(R.id.ll_rounded)
    private SuperTextView ll_rounded;
    @ViewInject(R.id.rv_bills)
    private RecyclerView rv_bills;

    private Context mContext;
    Receiver receiver = null;

    private Bill bill;
    private List<Bill> roundedBills;
    private BillRoundedAdapter mAdapter;
    /**
     * Bill total with its previous rounding amount taken out; each rounding type is applied to
     * this base.
     */
    private double oldMoney;
    /**
     * Rounding amount for the single bill: the rounded base minus the base, so it is negative when
     * the base is rounded down.
     */
    private double balance;
    private String[] roundedSelects;
    /**
     * Position in roundedSelects; calcRounded treats 0 as round up, 1 as round to nearest and 2 as
     * round down.
     */
    private int roundedIndex = 0;

    /**
     * Set when fill is pressed and cleared on failure or in the receiver, so the receiver toasts
     * and saves the index only for a fill.
     */
    private boolean isFill;

    /**
     * Built with the no-argument constructor during field setup on the main thread, so messages
     * posted from the fill thread are handled on the UI thread. Any non-SUCCESS result clears
     * isFill, closes the progress dialog and passes the response to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 2:
                        // On success the progress dialog stays open; the receiver closes it when
                        // SYNCHRODATA arrives.
                        SynchroDataUtil.SynchroData();
                        break;
                }
            } else {
                isFill = false;
                closeProcessDialog();
                handleError(response);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Logger.e(Build.MANUFACTURER);
        x.view().inject(this);

        bill = (Bill) getIntent().getSerializableExtra("bill");
        // Must be present when bill is absent, because initView iterates it without a null check.
        roundedBills = (List<Bill>) getIntent().getSerializableExtra("roundedBills");
        initHead();
        roundedSelects = mContext.getResources().getStringArray(R.array.roundedSelects);

        initView();
        registerReceiver();
        // setData runs after initView because calcRounded uses mAdapter on the list path.
        setData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("四舍五入");
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setText("填充账单");
    }

    private void initView() {
        ll_rounded.setVisibility(bill != null ? View.VISIBLE : View.GONE);
        ll_title.setVisibility(bill == null ? View.VISIBLE : View.GONE);
        rv_bills.setVisibility(bill != null ? View.GONE : View.VISIBLE);
        if (bill == null) {
            rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
            // Strips any earlier rounding from each listed bill in place, so the adapter starts
            // from unrounded totals, as oldMoney does for a single bill.
            for (Bill b : roundedBills) {
                b.setTotalMeoney(b.getTotalMeoney() - b.getRoundMoney());
            }
            mAdapter = new BillRoundedAdapter(mContext, roundedBills);
            rv_bills.setAdapter(mAdapter);
            mAdapter.setEmptyView(getEmpty());
        }
    }

    private View getEmpty() {
        EmptyStatusView emptyView = new EmptyStatusView(mContext);
        emptyView.setTvEmptyTop(getString(R.string.text_empty_bills_top));
        emptyView.setIvEmpty(R.drawable.empty_tenant_bill);
        return emptyView;
    }

    private void setData() {
        // Example: a total of 124.00 with a previous roundMoney of 0.55 gives oldMoney 123.45, so
        // a new rounding never stacks on an earlier one.
        if (bill != null)
            oldMoney = bill.getTotalMeoney() - bill.getRoundMoney();

        // Starts from the type saved by the last successful fill.
        roundedIndex = Config.getRoundedIndex();
        ll_base.setRightString(roundedSelects[roundedIndex]);
        calcRounded();
    }

    @Event({R.id.btn_head_right, R.id.ll_base})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_head_right:
                fillBill();
                break;
            case R.id.ll_base:
                DialogUtils.showListSelect(mContext, "请选择类型", roundedSelects,
                        null,
                        i -> {
                            // Picking an entry recalculates at once; nothing is saved until a fill
                            // succeeds.
                            roundedIndex = (int) i;
                            ll_base.setRightString(roundedSelects[roundedIndex]);
                            calcRounded();
                        });
                break;
        }
    }

    private void calcRounded() {
        if (bill != null) {
            switch (roundedIndex) {
                case 0:
                    // Example with oldMoney 123.45: ceil gives 124 and a balance of 0.55, while
                    // round and floor both give 123 and a balance of -0.45. AccountUtils.sub is
                    // passed 2 as its last argument.
                    balance = AccountUtils.sub(Math.ceil(oldMoney), oldMoney, 2);
                    break;
                case 1:
                    balance = AccountUtils.sub(Math.round(oldMoney), oldMoney, 2);
                    break;
                case 2:
                    balance = AccountUtils.sub(Math.floor(oldMoney), oldMoney, 2);
                    break;
            }
            ll_rounded.setRightString(balance + "");
        } else {
            mAdapter.setRoundedIndex(roundedIndex);
        }
    }

    private void fillBill() {
        isFill = true;
        // Only the local bill object gets the new amount; the list path sends an empty id with
        // just the rounding index.
        if (bill != null)
            bill.setRoundMoney(balance);
        showProcessDialog(null);
        new Thread(() -> {
            // The local sync version stored for bills is sent along with the request.
            String version = SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL);
            AppApi.AppApiResponse response = BillApi.fillBillRound(bill != null ? bill.getId() : "", roundedIndex, version);
            // what 2 is the only code the handler acts on after SUCCESS.
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * 注册接收器
     */
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.SYNCHRODATA);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.SYNCHRODATA:
                    // Any SYNCHRODATA broadcast closes the screen, whether or not a fill was in
                    // progress.
                    closeProcessDialog();
                    if (isFill) {
                        Tools.Toast_S("填充成功");
                        isFill = false;
                        // Saving only here makes this type the starting choice in setData the next
                        // time the screen opens.
                        Config.setRoundedIndex(roundedIndex);
                    }
                    finish();
            }
        }
    }

}
