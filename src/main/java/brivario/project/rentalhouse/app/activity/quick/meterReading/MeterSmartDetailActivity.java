/*
 * Shows one smart meter passed in as the "meterSmart" extra, lists the tenant fees tied to it, and
 * lets the user open a replacement screen or delete the meter. Tenant fees load on a worker thread
 * by room id and fee name. Deletion runs on a worker thread, calls the server and then the local
 * database, and posts message 3 to handler, which shows a toast, broadcasts MeterSmartDel and
 * closes. A Receiver registered in onCreate and removed in onDestroy updates the shown code when a
 * MeterSmartUpd broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_meter_smart_detail)
public class MeterSmartDetailActivity extends BaseFragmentActivity {
    private Context mContext = this;
    @ViewInject(R.id.tv_room_name)
    TextView tv_room_name;
    @ViewInject(R.id.tv_meter_name)
    TextView tv_meter_name;
    @ViewInject(R.id.tv_meter_code)
    TextView tv_meter_code;
    @ViewInject(R.id.stv_fee)
    SuperTextView stv_fee;
    @ViewInject(R.id.tv_about_customer)
    TextView tv_about_customer;
    @ViewInject(R.id.ll_about_customer)
    LinearLayout ll_about_customer;
    MeterSmart meterSmart;
    /**
     * Filled by loadCustomer; its size decides which of the two customer views is visible.
     */
    List<BillFee> billFees = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        meterSmart = (MeterSmart) getIntent().getSerializableExtra("meterSmart");
        initHead();
        initView();
        loadCustomer();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The fee name doubles as the title, and the right-hand header button is hidden.
        tv_head_middle.setText(meterSmart.getFeeName() + "详情");
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        tv_room_name.setText(meterSmart.getHouseName() + "-" + meterSmart.getRoomName());
        tv_meter_code.setText(meterSmart.getCode());
        tv_meter_name.setText(meterSmart.getMeterName());
        stv_fee.setRightString(meterSmart.getFeeName());
    }

    private void loadCustomer() {
        new Thread(() -> {
            // Each fee adds its customer name and fee template name, joined by a dash and followed
            // by a space, after the fixed tenant label. Two fees give "label A-X B-Y ". With no
            // fees the text view is hidden and ll_about_customer is shown instead.
            billFees = BillFeeDao.getListByIdAndName(meterSmart.getRoomId(), meterSmart.getFeeName());
            runOnUiThread(() -> {
                String text = "租客：";
                for (BillFee billFee : billFees)
                    text += billFee.getCustomerName() + "-" + billFee.getFeeTempName() + " ";
                tv_about_customer.setText(text);
                tv_about_customer.setVisibility(billFees.size() > 0 ? View.VISIBLE : View.GONE);
                ll_about_customer.setVisibility(billFees.size() > 0 ? View.GONE : View.VISIBLE);
            });
        }).start();
    }

    @Event({R.id.ll_head_left, R.id.tv_replace, R.id.iv_question, R.id.tv_delete})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_replace:
                actionReplace();
                break;
            case R.id.iv_question:
                showTipDialog();
                break;
            case R.id.tv_delete:
                showDelDialog();
                break;
        }
    }

    /**
     * Hands the same MeterSmart object to the replacement screen as an extra, and this screen
     * stays open underneath.
     */
    private void actionReplace() {
        Intent intent = new Intent(mContext, MeterSmartReplaceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("meterSmart", meterSmart);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showTipDialog() {
        DialogUtils.showTipDialog(mContext, "提醒", "为什么无租客费用关联？\n" +
                "房号下面没有添加租客，或者已添加了租客但是租客账单中没有对应的抄表费用。\n\n" +
                "怎么处理？\n添加租客或在租客账单中添加费用后，会自动关联上此智能表", null);
    }

    private void showDelDialog() {
        // Deletion runs only from the dialog's confirm callback.
        DialogUtils.showDelDialog(mContext, "删除提醒", "确定删除" + meterSmart.getFeeName() + "?", (o) -> {
            delMeterSmart();
        });
    }

    private void delMeterSmart() {
        new Thread(() -> {
            AppApi.AppApiResponse appResponse = MeterReadingApi.meterSmartDel(meterSmart);
            // The local record is removed only after the server reports SUCCESS. A local failure
            // sets the result code to DbException.
            if ("SUCCESS".equals(appResponse.resultCode) && !MeterReadingDao.meterSmartDel(meterSmart))
                appResponse.resultCode = "DbException";
            // Message code 3 marks a delete result.
            Message msg = handler.obtainMessage(3);
            msg.obj = appResponse;
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse appResponse = (AppApi.AppApiResponse) msg.obj;
            // An error is handled only when the code is not SUCCESS and returnCode is not 200;
            // otherwise a delete result shows a toast, broadcasts and closes.
            if (!"SUCCESS".equals(appResponse.resultCode) && appResponse.returnCode != 200) {
                handleError(appResponse);
            } else {
                if (msg.what == 3) {
                    Tools.Toast_S("删除成功");
                    sendBroadcast(Constants.MeterSmartDel);
                    finish();
                }
            }
        }
    };

    /**
     * Handles only MeterSmartUpd, copying the new code into meterSmart and the code view so both
     * stay in step.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.MeterSmartUpd:
                    meterSmart.setCode(intent.getStringExtra("code"));
                    tv_meter_code.setText(meterSmart.getCode());
                    break;
            }
        }
    }

    /**
     * Stays null until registerReceiver runs, which lets onDestroy skip unregistering a receiver
     * that was never added.
     */
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) super.unregisterReceiver(receiver);
    }

    // region 监听刷新事件
    private void registerReceiver() {
        receiver = new Receiver();
        // Registered for MeterSmartUpd only.
        super.registerReceiver(receiver, Constants.MeterSmartUpd);
    }
    //endregion
}
