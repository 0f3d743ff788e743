/*
 * Edits per-room prices for one fee template of one house and saves them. The house and template
 * come from the intent, and room prices are read from BillFeeDao on a worker thread into the
 * inherited datas list. While sw_integer is off, whatever is typed in et_new_price is copied to
 * every row. When it is on, rows revert to their old price and a tapped row is edited through the
 * inherited keypad, whose callback is changeThisValue. Saving sends the rows, fee name and unit
 * through BillApi on a worker thread and starts a data sync on success; the screen closes once the
 * sync-complete broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.MeterPriceChangeAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_quick_meter_price_change)
public class MeterPriceChangeActivity extends BaseKeyBoardActivity<MeterPrice> {
    private Context mContext = MeterPriceChangeActivity.this;
    House house;
    FeeTemplate feeTemplate;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.tv_fee_temp_unit)
    TextView tv_fee_temp_unit;
    @ViewInject(R.id.sw_integer)
    AppCompatCheckBox sw_integer;
    @ViewInject(R.id.et_fee_name)
    EditText et_fee_name;
    @ViewInject(R.id.et_new_price)
    DecimalLimit2EditText et_new_price;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    @ViewInject(R.id.ll_loading)
    View ll_loading;
    /**
     * Unit labels indexed by unit; the code reads indexes 0 to 2, so the array needs at least
     * three entries.
     */
    private String[] units = Config.getFeeTempUnits();
    /**
     * Unit index sent with the save, kept within 0 to 2 by initView and by the unit label's click
     * handler.
     */
    private int unit;
    MeterPriceChangeAdapter mAdapter;
    /**
     * Row last selected or edited, set by changeStatus and changeThisValue.
     */
    private MeterPrice meterPrice;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                // On success the screen stays open after the sync starts; Receiver shows the toast
                // and finishes when the sync-complete broadcast arrives.
                if (msg.what == 2) {
                    SynchroDataUtil.SynchroData();
                }
            } else {
                handleError(response);
            }
        }
    };

    View.OnClickListener onClickListener = (view) -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_save:
                if (AppUtils.isFastDoubleClick()) return;//防止连续
                showProcessDialog(null);
                new Thread(() -> {
                    // The request sends datas as it stands, so it saves both batch values and
                    // per-row keypad values; unit is the index chosen on the unit label.
                    AppApi.AppApiResponse response = BillApi.updateMeterPrice(house.getId(), feeTemplate, datas, et_fee_name.getText().toString(), unit);
                    // What-code 2 is the only one the handler acts on, by starting the sync.
                    Message message = handler.obtainMessage(2);
                    message.obj = response;
                    handler.sendMessage(message);
                }).start();
                break;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initHead and initView because both read feeTemplate, and loadData
        // reads house.
        house = (House) getIntent().getSerializableExtra("house");
        feeTemplate = (FeeTemplate) getIntent().getSerializableExtra("feeTemplate");
        x.view().inject(this);
        initHead();
        initView();
        loadData();
        registeRefreshReceiver();
        // Listens for the sync-complete broadcast that ends a save; onDestroy unregisters it.
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(feeTemplate.getFeeTempName());
        ll_head_left.setOnClickListener(onClickListener);
        tv_save.setOnClickListener(onClickListener);
    }


    private void initView() {
        et_fee_name.setText(feeTemplate.getFeeTempName());
        // The unit label is shown only for reading-type templates, but unit is still sent on save.
        tv_fee_temp_unit.setVisibility(feeTemplate.getFeeTempType() == FeeTemplate.type_reading ? View.VISIBLE : View.GONE);
        unit = feeTemplate.getFeeTempUnit();
        // A template unit outside 0 to 2 falls back to index 0, which keeps units[unit] in bounds.
        if (unit < 0 || unit > 2) {
            unit = 0;
        }
        tv_fee_temp_unit.setText(units[unit]);
        tv_fee_temp_unit.setOnClickListener(view -> {
            // Each tap advances the index with wrap-around: 0 goes to 1, 1 to 2, and 2 back to 0.
            if (this.unit == 2 || this.unit == 99) {
                this.unit = -1;
            }
            tv_fee_temp_unit.setText(units[++this.unit]);
        });

        initKeyBoardView();
        keyboardView.setKBCompleteStr("完成");
        // The adapter and datas are created here, before the switch and text listeners below that
        // use them are attached.
        initAdapter();

        sw_integer.setOnCheckedChangeListener((compoundButton, b) -> {
            et_new_price.setEnabled(!b);
            et_new_price.setTextColor(CommonUtils.getColor(b ? R.color.text_item_subtitle_color : R.color.main_color));
            mAdapter.setCanEdit(b);
            // Switching to per-row mode discards batch values: each row's new price is reset to
            // its old price.
            if (b) {
                Tools.hideInput(mContext, sw_integer);
                for (MeterPrice meterPrice : datas) {
                    meterPrice.newPrice = meterPrice.oldPrice;
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Switching back reapplies the batch field to every row unless it reads 0, in
                // which case the per-row values stay. For example, with 1.5 in the field, every
                // row gets 1.5 again.
                mAdapter.checkAll();
                if (et_new_price.getDouble() != 0)
                    batchChangePrice();
                hideKeyBoard();
            }
        });

        et_new_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Fires on every edit, so in batch mode all rows follow the field as it is typed.
            @Override
            public void afterTextChanged(Editable s) {
                if (!sw_integer.isChecked())
                    batchChangePrice();//如果是选中状态就不自动填充
            }
        });
    }


    private void initAdapter() {
        // datas is created here, so initAdapter must run before loadData fills it.
        datas = new ArrayList<>();
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        rv_datas.addItemDecoration(new RecycleViewDivider(mContext, false));
        mAdapter = new MeterPriceChangeAdapter(datas);
        rv_datas.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());
        mAdapter.setOnItemClickListener((adapter, view, position1) -> {
            if (!sw_integer.isChecked()) return;//没有选中就不能点击
            // The tapped index is stored in the inherited position, which changeThisValue later
            // uses to pick the row the keypad edits.
            position = position1;
            changeStatus(position);
            if (meterPrice != null) {
                meterPrice.isChecked = true;
                showKeyBoard();
            }
        });
    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop("暂无可修改单价的租客");
        emptyStatusView.setIvEmpty(0);
        return emptyStatusView;
    }

    //批量修改金额

    private void batchChangePrice() {
        // Every row gets the same value, which overwrites per-row keypad edits; for example,
        // typing 2.5 sets newPrice to 2.5 on all rows.
        for (MeterPrice meterPrice : datas) {
            meterPrice.newPrice = et_new_price.getDouble();
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 数字键盘回调，输入金额
     */
    @Override
    public void changeThisValue(double amount) {
        // Edits the row at the last tapped position, flags it with isChange and redraws only that
        // row.
        meterPrice = datas.get(position);
        meterPrice.newPrice = amount;
        meterPrice.isChange = true;
        mAdapter.notifyItemChanged(position);
    }

    /**
     * 选中单个状态
     */
    @Override
    public void changeStatus(int position) {
        meterPrice = datas.get(position);
        mAdapter.checkAll();
        // After the adapter's checkAll call, only the tapped row is flagged isChecked; then the
        // whole list is redrawn.
        meterPrice.isChecked = true;
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 加载数据
     */
    void loadData() {
        // The house name shows at once, while ll_loading stays visible until setRooms runs on the
        // UI thread.
        tv_house_name.setText(house.getHouseName());
        // Rooms are read from BillFeeDao on a worker thread, then copied into the adapter's own
        // list and refreshed on the UI thread.
        new Thread(() -> {
            ArrayList<MeterPrice> rooms = new ArrayList<>(BillFeeDao.getRoomFeePriceByHouseId(house.getId(), feeTemplate));
            runOnUiThread(() -> {
                datas.clear();
                datas.addAll(rooms);
                setRooms();
            });
        }).start();
    }

    /**
     * 刷新房间
     */
    void setRooms() {
        mAdapter.notifyDataSetChanged();
        ll_loading.setVisibility(View.GONE);
    }

    @Override
    public void opComplete() {
        // Runs when the keypad's completion key, labelled in initView, is used; it refreshes every
        // row and hides the keypad.
        mAdapter.checkAll();
        mAdapter.notifyDataSetChanged();
        hideKeyBoard();
    }

    Receiver receiver = null;

    //同步完成广播接收器
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Only Constants.SYNCHRODATA is acted on; other actions fall to the empty default.
            switch (action) {
                //同步完成时推送的广播
                case Constants.SYNCHRODATA:
                    closeProcessDialog();
                    Tools.Toast_S("修改成功");
                    // Sends Constants.MeterPriceUpd and then finishes, which ends the save started
                    // from tv_save.
                    sendBroadcast(Constants.MeterPriceUpd);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver starts as null, so it is unregistered only after registerReceiver has run.
        if (receiver != null) super.unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.SYNCHRODATA);
    }
}
