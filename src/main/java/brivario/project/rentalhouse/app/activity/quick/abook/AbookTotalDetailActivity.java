/*
 * Shows the account-book entries behind one figure of a statistics report. onCreate reads the
 * filter values from the Intent, then initView shows the category and the signed total and calls
 * loadList. loadList runs the AbookDao query on a worker thread, posts a runnable that refills the
 * shared list, and then sends message 4. The handler hides the loading view and refreshes the
 * adapter. The post and the message go to the same handler queue in that order, so the list is
 * already filled when the adapter is refreshed.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookTotalDetailAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;

public class AbookTotalDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_reason, tv_account;
    private ListView lv_all_deatil;
    private LinearLayout ll_loading;

    /**
     * Shared with the adapter. It is cleared and refilled only inside a runnable posted to the
     * handler, so it changes on the UI thread.
     */
    private List<AccountBook> list;
    private AbookTotalDetailAdapter adapter;

    private int dateType;  //统计模式
    private String startDate;//开始日期
    private String endDate;//结束日期
    private String reasonStr;//类目
    private String houseStr;//房源
    private String roomStr;//房间
    private String pathStr;//账户渠道
    private String money;//金额统计
    private int abookType;//流水类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_total_detail);

        Intent theIntent = getIntent();

        dateType = theIntent.getIntExtra("dateType", 0);//记账日期和支付日期
        startDate = theIntent.getStringExtra("startDate");
        endDate = theIntent.getStringExtra("endDate");
        reasonStr = theIntent.getStringExtra("reasonStr");
        houseStr = theIntent.getStringExtra("houseStr");
        money = theIntent.getStringExtra("money");
        roomStr = theIntent.getStringExtra("roomStr");
        pathStr = theIntent.getStringExtra("pathStr");
        abookType = theIntent.getIntExtra("abookType", 0);

        initHead();
        initView();
        OperationLogApi.AddLog("查看统计报表详情", null);
    }

    @Override
    public void initHead() {
        super.initHead();
        // The right header button is hidden, and only the left header area gets this activity as
        // its click listener.
        tv_head_left.setText("返回");
        tv_head_middle.setText("类目详情");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_account = (TextView) findViewById(R.id.tv_account);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        lv_all_deatil = (ListView) findViewById(R.id.lv_all_deatil);
        list = new ArrayList<>();
        // The adapter gets the same list instance, so refilling the list and then calling
        // notifyDataSetChanged is enough to redraw the rows. dateType is passed along as well.
        adapter = new AbookTotalDetailAdapter(this, list, dateType);
        lv_all_deatil.setAdapter(adapter);
        tv_reason.setText(reasonStr);
        // money must be a non-null string that Double.parseDouble accepts. A negative value such
        // as "-120.5" is shown in text_state_color2 with its own minus sign. A value such as "80"
        // is shown in text_state_color1 with a "+" in front of the formatted number.
        if (money.contains("-")) {
            tv_account.setTextColor(getResources().getColor(R.color.text_state_color2));
            tv_account.setText(AppUtils.doble2StrByFlot(Double.parseDouble(money)));
        } else {
            tv_account.setTextColor(getResources().getColor(R.color.text_state_color1));
            tv_account.setText("+" + AppUtils.doble2StrByFlot(Double.parseDouble(money)));
        }
        loadList();
    }

    /**
     * Created on the UI thread, so the list is filled and the adapter refreshed there after the
     * worker thread has run the query.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            // Only a successful message with what 4 changes the view. Any other successful message
            // is ignored apart from closing the dialog.
            if ("SUCCESS".equals(res.resultCode)) {
                if (msg.what == 4) {
                    ll_loading.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            } else {
                handleError(res);
            }
        }
    };

    public void loadList() {
        new Thread(new Runnable() {
            public void run() {
                // A null query result leaves the list empty. The message is still sent, so the
                // loading view always hides.
                // dateType picks the date column to filter on: 0 is "ToAccountDate", otherwise
                // "PayDate".
                final List<AccountBook> result = AbookDao.getTotaAbookDetail(dateType == 0 ? "ToAccountDate" : "PayDate", startDate, endDate,
                        reasonStr, houseStr, roomStr, pathStr, abookType); // 获取所有记录
                handler.post(new Runnable() {
                    public void run() {
                        list.clear();
                        if (result != null) {
                            list.addAll(result);
                        }
                    }
                });
                // Sent after the post above, so it is handled after the list has been refilled.
                Message msg = handler.obtainMessage(4);
                // loadList always reports SUCCESS, so its message never reaches handleError.
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The left header area is the only view that uses this listener, so every click closes the
        // screen.
        finish();
    }
}
