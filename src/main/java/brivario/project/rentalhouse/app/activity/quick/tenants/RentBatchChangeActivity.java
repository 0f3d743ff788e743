/*
 * Lets the user set new rents for the tenants passed in the "customers" intent extra, either by
 * applying one rise or cut (a fixed amount or a percentage) to every tenant, or, with the
 * sw_single checkbox on, by typing each tenant's rent on the keyboard from BaseKeyBoardActivity.
 * Each result is stored as the Customer's new rent and shown through RentBatchChangeAdapter.
 * Nothing is sent until the keyboard's save key calls opComplete, which posts the whole list
 * through CustomerApi on a worker thread. A success reply starts a data sync, and when a
 * SYNCHRODATA broadcast arrives the screen toasts, broadcasts CustomerUpdate and closes.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.BaseKeyBoardActivity;
import brivario.project.rentalhouse.app.adapter.RentBatchChangeAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 批量调整租金
 */
@ContentView(R.layout.activity_rent_batch_change)
public class RentBatchChangeActivity extends BaseKeyBoardActivity<Customer> {

    @ViewInject(R.id.et_change_value)
    DecimalLimit2EditText et_change_value;
    @ViewInject(R.id.rg_change_type)
    RadioGroup rg_change_type;
    @ViewInject(R.id.rg_raise_type)
    RadioGroup rg_raise_type;
    @ViewInject(R.id.rb_rise)
    RadioButton rb_rise;
    @ViewInject(R.id.rb_reduce)
    RadioButton rb_reduce;
    @ViewInject(R.id.rb_money)
    RadioButton rb_money;
    @ViewInject(R.id.rb_scale)
    RadioButton rb_scale;
    @ViewInject(R.id.sw_single)
    AppCompatCheckBox sw_single;

    /**
     * Both flags start as rise and fixed amount, and change only when a radio group reports a new
     * choice; batchChangeRent reads both.
     */
    private boolean isRise = true;
    private boolean isMoney = true;
    private Context context;

    public RentBatchChangeAdapter mAdapter;
    /**
     * Holds the tenant last picked by changeStatus or changeThisValue, so the item-click handler
     * can check that a row was picked before opening the keyboard.
     */
    private Customer customer;//存放当前选择的租客信息
    /**
     * 标题栏点击事件
     */
    View.OnClickListener onClickListener = v -> {
        int id = v.getId();
        if (id == R.id.ll_head_left) {
            finish();
        }
    };

    /**
     * The result of updBatchRent arrives here on the thread that created the activity. The
     * progress dialog is closed first in every case, and only a SUCCESS reply with what 2 starts
     * the sync; any other result code goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {

                if (msg.what == 2) {
                    SynchroDataUtil.SynchroData();
                }
            } else
                handleError(response);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast relies on the sender putting a serializable List of Customer under
        // "customers", as RentChangeSelectTenantsActivity does.
        this.datas = (List<Customer>) getIntent().getSerializableExtra("customers");
        this.context = this;
        // Binds the @ViewInject fields and the @ContentView layout; it must run before initHead
        // and initView, which use those views.
        x.view().inject(this);
        initHead();
        initView();
        registeResetListReceiver();
    }

    /**
     * 租金变动回调函数（租金变动的时候调用）
     */
    @Override
    public void changeThisValue(double rent) {
        // Uses the inherited position set by the item click, so the keyboard value lands on the
        // tapped tenant; isChange marks it, and only that row is redrawn.
        this.customer = datas.get(position);
        customer.setNewRent(rent);
        customer.isChange = true;
        mAdapter.notifyItemChanged(position);
    }

    /**
     * 点击事件回调函数
     */
    @Override
    public void changeStatus(int position) {
        this.customer = datas.get(position);
        mAdapter.checkAll();
        customer.setChecked(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 完成键盘操作的回调
     */
    @Override
    public void opComplete() {
        // Sends the whole datas list, including tenants whose new rent still equals their current
        // rent.
        updBatchRent();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("调整规则");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        //初始化所有的数据，将当前租金作为新租金
        for (Customer customer : datas) {
            // Every tenant starts unchecked with its new rent equal to its current rent, so rows
            // show no change and unedited tenants are sent with their existing rent.
            customer.setChecked(false);
            customer.setNewRent(customer.getRent());
        }
        initKeyBoardView();
        keyboardView.setNextRoomStr("下一个");
        keyboardView.setPreRoomStr("上一个");
        keyboardView.setKBCompleteStr("保存");
        initAdapter();
        initEvent();
    }

    private void initAdapter() {
        mAdapter = new RentBatchChangeAdapter(datas);
        rv_datas.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_datas.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Row taps only open the keyboard in single mode; in batch mode the text field drives
            // every row.
            if (!sw_single.isChecked()) {
                return;
            }
            this.position = position;
            changeStatus(this.position);
            // customer was just set by changeStatus from the same position, so the keyboard opens
            // for that row.
            if (customer != null) {
                customer.setChecked(true);
                showKeyBoard();
            }
        });
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        rg_change_type.setOnCheckedChangeListener((group, checkedId) -> {
            isRise = checkedId == R.id.rb_rise;
            batchChangeRent();
        });
        rg_raise_type.setOnCheckedChangeListener((group, checkedId) -> {
            isMoney = checkedId == R.id.rb_money;
            batchChangeRent();
        });
        // Turning single mode on disables and greys the batch controls and resets every new rent
        // to the current rent, dropping any batch result. Turning it off reapplies the batch value
        // only if it is non-zero; with an empty or zero field the typed per-tenant rents stay.
        sw_single.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rg_change_type.setEnabled(!isChecked);
            rb_rise.setEnabled(!isChecked);
            rb_reduce.setEnabled(!isChecked);
            rb_money.setEnabled(!isChecked);
            rb_scale.setEnabled(!isChecked);
            et_change_value.setEnabled(!isChecked);
            et_change_value.setTextColor(CommonUtils.getColor(isChecked ? R.color.text_item_subtitle_color : R.color.main_color));
            mAdapter.setCanEdit(isChecked);
            if (isChecked) {
                Tools.hideInput(context, sw_single);
                for (Customer c : datas) {
                    c.setNewRent(c.getRent());
                }
            } else {
                mAdapter.checkAll();
                if (et_change_value.getDouble() != 0) {
                    batchChangeRent();
                }
                hideKeyBoard();
            }
            mAdapter.notifyDataSetChanged();
        });
        et_change_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In single mode, edits to the batch field are ignored until the mode is turned
                // off.
                if (!sw_single.isChecked()) {
                    batchChangeRent();
                }
            }
        });
    }


    /**
     * 批量调整租金信息
     */
    private void batchChangeRent() {
        // A zero value returns early and leaves the previously computed new rents untouched, so
        // clearing the field does not undo a batch change.
        double changeValue = et_change_value.getDouble();
        if (changeValue == 0)
            return;
        double newRent;
        for (Customer c : datas) {
            double rent = c.getRent();
            if (isRise) {
                if (isMoney) {
                    newRent = AccountUtils.add(rent, changeValue);
                } else {
                    // The field holds a percent, hence the division by 100; for rent 1000 and
                    // value 5 this gives 1000 + 1000 × 0.05 = 1050.
                    newRent = AccountUtils.add(rent, AccountUtils.mul(rent, changeValue / 100));
                }
            } else {
                if (isMoney) {
                    // The 2 passed to sub is a scale argument; the money and percentage rules
                    // otherwise mirror the rise branch.
                    newRent = AccountUtils.sub(rent, changeValue, 2);
                } else {
                    newRent = AccountUtils.sub(rent, AccountUtils.mul(rent, changeValue / 100), 2);
                }
            }
            // A cut larger than the rent is clamped to zero: rent 1000 minus a fixed 1200 gives
            // -200, which becomes 0, and so does a 150 percent cut.
            if (newRent < 0) {
                newRent = 0;
            }
            c.setNewRent(newRent);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 执行更新操作，更新租客的租金
     */
    private void updBatchRent() {
        // Ignores a save tap that repeats too quickly, so the batch is not posted twice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        showProcessDialog(null);
        // The network call runs off the UI thread; the reply goes back to handler as message 2,
        // which is the code that triggers the sync.
        new Thread(() -> {
            AppApi.AppApiResponse response = CustomerApi.updBatchRent(datas);
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver must be unregistered here, or it would outlive the finished activity.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        // Listens for three actions, but onReceive acts only on SYNCHRODATA; the other two fall
        // through the switch without effect.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.CustomerAdd);
    }

    private class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.SYNCHRODATA:
                    closeProcessDialog();
                    Tools.Toast_S("修改成功");
                    sendBroadcast(Constants.CustomerUpdate);
                    RentBatchChangeActivity.this.finish();
                    break;
            }
        }
    }

}
