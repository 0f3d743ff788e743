/*
 * Lists the overdue bills behind one late-fee entry passed as the "lateFee" extra and can apply
 * the late fee to all of them. Loading and filling each call BillApi on a worker thread. Each then
 * switches to the UI thread to close the progress dialog and parse the "Bills" array from the
 * response into LateFeeBill objects. Loading adds the results to the bills list the adapter holds.
 * Filling instead writes the returned bills through BillDao, broadcasts BillLateFeeSet and closes.
 * SYN_REFRESH or NETERROR broadcasts also close the screen.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.LateFeeBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.LateFee;
import brivario.project.rentalhouse.app.entity.LateFeeBill;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_late_fee_list)
public class LateFeeListActivity extends BaseFragmentActivity {

    @ViewInject(R.id.rv_bills)
    RecyclerView rv_bills;

    private Context mContext;
    Receiver receiver = null;

    private LateFee lateFee;
    private LateFeeBillAdapter mAdapter;
    /**
     * Created once and handed to the adapter, so refreshing means mutating this list and
     * notifying, not replacing it.
     */
    List<LateFeeBill> bills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        x.view().inject(this);

        lateFee = (LateFee) getIntent().getSerializableExtra("lateFee");
        // Registered before the first load, so a NETERROR or SYN_REFRESH sent while loading still
        // closes the screen.
        registerReceiver();
        initHead();
        initView();
        getLateFeeBills();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("违约金明细");
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        mAdapter = new LateFeeBillAdapter(bills);
        rv_bills.setAdapter(mAdapter);
        // Runs after mAdapter is created, since the empty view is attached to the adapter.
        initEmpty();
    }

    private void initEmpty() {
        EmptyStatusView empty = new EmptyStatusView(mContext);
        empty.setTvEmptyTop("暂无逾期账单");
        empty.setIvEmpty(0);
        mAdapter.setEmptyView(empty);
    }

    private void getLateFeeBills() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = BillApi.getLateFeeBills(lateFee);
            bills.clear();
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    String billString = AppUtils.getStrByJson(response.content, "Bills");
                    // The TypeToken subclass keeps the List<LateFeeBill> element type, which a
                    // plain class literal would lose to erasure.
                    List<LateFeeBill> lateFeeBills = new Gson().fromJson(billString, new TypeToken<List<LateFeeBill>>() {
                    }.getType());
                    bills.addAll(lateFeeBills);
                    // The adapter shares the bills list, so notifying is enough to show the new
                    // rows.
                    mAdapter.notifyDataSetChanged();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    @Event({R.id.tv_fill_bill})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fill_bill:
                fillAllLateBill();
                break;
        }
    }

    private void fillAllLateBill() {
        showProcessDialog(null);
        new Thread(() -> {
            // The bills to fill come from this response, not from the list on screen; null is
            // passed as the second argument.
            AppApi.AppApiResponse response = BillApi.calcLateFee(lateFee, null);
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    String billString = AppUtils.getStrByJson(response.content, "Bills");
                    List<LateFeeBill> feeBills = new Gson().fromJson(billString, new TypeToken<List<LateFeeBill>>() {
                    }.getType());
                    // A failed local write is reported through handleError by rewriting resultCode
                    // to DbException, and the screen stays open.
                    if (!BillDao.fillAllBillAndLateFee(feeBills)) {
                        response.resultCode = "DbException";
                        handleError(response);
                        return;
                    }
                    // Sent only after the database write succeeds, so listeners see the stored
                    // late fees.
                    sendBroadcast(Constants.BillLateFeeSet);
                    Tools.Toast_S("填充成功");
                    finish();
                } else {
                    handleError(response);
                }
            });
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
        super.registerReceiver(receiver,
                Constants.SYN_REFRESH,
                Constants.NETERROR);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Both actions fall through to the same finish.
                case Constants.NETERROR:
                case Constants.SYN_REFRESH:
                    finish();
            }
        }
    }

}
