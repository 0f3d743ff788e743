/*
 * Lets the user enter this period's meter readings for the reading-type fees of one bill and
 * submit them. onCreate takes a Bill and a Customer from the intent and keeps only the bill's
 * reading fees in the inherited datas list, shown through BillReadingAdapter. A background thread
 * fetches smart-meter readings to prefill rows. Tapping a row selects it and opens the keyboard,
 * whose values go into the selected fee through changeThisValue, and the keyboard's completion
 * runs save. save validates the readings, uploads them and writes them locally on a worker thread,
 * then hands the response to handler on the main thread, which closes the screen or offers a data
 * resync.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.quick.meterReading.BaseKeyBoardActivity;
import brivario.project.rentalhouse.app.adapter.BillReadingAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_bill_reading)
public class BillReadingActivity extends BaseKeyBoardActivity<BillFee> {

    /**
     * Bill passed in under "bill"; its billFeeList supplies the editable rows and its id keys both
     * server calls.
     */
    Bill bill;
    Customer customer;
    /**
     * Fee most recently selected by changeStatus or changeThisValue, shared between the row click
     * listener and the keyboard callbacks.
     */
    BillFee billFee;
    BillReadingAdapter adapter;

    /**
     * Footer built in code by getFootView rather than injected; readingFill writes the smart-meter
     * summary into it.
     */
    TextView tv_foot;
    @ViewInject(R.id.tv_reading_date)
    SuperTextView tv_reading_date;
    @ViewInject(R.id.tv_reading_Integer)
    SuperTextView tv_reading_Integer;

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before any annotated view is touched by the init calls below.
        x.view().inject(this);
        bill = (Bill) getIntent().getSerializableExtra("bill");
        customer = (Customer) getIntent().getSerializableExtra("customer");
        // Without either extra the rows cannot be built, so the screen closes at once and the
        // return stops the init calls from dereferencing null.
        if (bill == null || customer == null) {
            finish();
            return;
        }
        initHead();
        // datas must be filled before initView wraps it in the adapter, and initView must create
        // tv_foot before the smart-reading result can write to it.
        initBillFees();
        initKeyBoardView();
        initView();
        loadSamrtReading();
        registeRefreshReceiver();
    }

    /**
     * 改变当前值（键盘）
     *
     * @param value
     */
    @Override
    public void changeThisValue(double value) {
        // Uses the inherited position set by the row click listener, so keyboard input always
        // lands on the last tapped row, which is flagged as changed.
        billFee = datas.get(position);
        billFee.setFeeTempThisValue(value);
        billFee.isChange = true;
        adapter.notifyItemChanged(position);
    }

    /**
     * 改变选中状态（键盘同样效果）
     *
     * @param position
     */
    @Override
    public void changeStatus(int position) {
        billFee = datas.get(position);
        // Every row's checked and isChange flags are cleared first so exactly one row ends up
        // selected; a full refresh is needed because any row may have changed.
        for (BillFee fee : datas) {
            fee.setChecked(false);
            fee.isChange = false;
        }
        billFee.setChecked(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void opComplete() {
        save();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bill_reading);

        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size.
        Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_flash_turn_off);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_head_right.setCompoundDrawables(null, null, drawable, null);
    }

    private void initBillFees() {
        for (BillFee fee : bill.billFeeList) {
            // Only reading-type fees are editable here; the bill's other fees are left out of
            // datas.
            if (fee.getFeeTempType() == BillFee.type_reading) {
                datas.add(fee);
            }
        }
    }

    public void initView() {
        keyboardView.setPreRoomStr("上一个");
        keyboardView.setNextRoomStr("下一个");
        tv_reading_date.setRightString(CalendarUtils.getCurrentDate());
        rv_datas.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        adapter = new BillReadingAdapter(datas, customer);
        rv_datas.setAdapter(adapter);

        getFootView();
        adapter.addFooterView(tv_foot);

        // Stores the tapped index in the inherited position so later keyboard input targets this
        // row, then selects it and shows the keyboard.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            this.position = position;
            changeStatus(this.position);
            if (billFee!=null){
                billFee.setChecked(true);
                showKeyBoard();
            }
        });

        // A child view click opens the calculation detail for that row.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            this.actionLook(datas.get(position));
        });

        // The switch only changes how the adapter presents readings; save persists the choice and
        // checkBillFees applies the rounding.
        tv_reading_Integer.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            tv_reading_Integer.setSwitchIsChecked(isChecked);
            adapter.isInteger(isChecked);
        });
        // Restores the integer-mode choice stored by the last save.
        tv_reading_Integer.setSwitchIsChecked(Config.getReadingInteger());


    }

    private void getFootView() {
        tv_foot = new TextView(mContext);
        tv_foot.setLines(1);
        tv_foot.setEllipsize(TextUtils.TruncateAt.END);
        // Padding is converted from dp to pixels so it scales with screen density: 16dp left and
        // right, 5dp top.
        tv_foot.setPadding(Tools.dip2px(mContext, 16),Tools.dip2px(mContext, 5),Tools.dip2px(mContext, 16),0);
    }

    private void actionLook(BillFee fee) {
        // Same rule as checkBillFees but on the raw value: last 120.0 and this 119.5 are rejected
        // here, with no integer rounding.
        if (fee.getFeeTempLastValue() > fee.getFeeTempThisValue()) {
            Tools.Toast_S(fee.getFeeTempName() + "的本期表读数不能小于上期表读数");
            return;
        }
        Intent intent = new Intent(this, FeeCalculateDetailActivity.class);
        intent.putExtra("RoomCustomerShareequally", fee.RoomCustomerShareequally);
        intent.putExtra("CustomerTotal", customer.getTotalCustomer());
        intent.putExtra("billFee", fee);
        startActivity(intent);
    }

    private void loadSamrtReading() {
        // The dialog is closed on the UI thread once the response arrives, on both success and
        // error.
        showProcessDialog(null);
        Thread thread = new Thread(() -> {
            // The network call runs off the main thread; results are applied through runOnUiThread
            // because readingFill touches the adapter and the footer.
            AppApi.AppApiResponse response = MeterReadingApi.getBillReading(bill.getId());
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    // Only the "List" field of the response content is parsed into MeterSmartNew
                    // objects.
                    String jsonList = AppUtils.getStrByJson(response.content, "List");
                    List<MeterSmartNew> smartNews = new Gson().fromJson(jsonList, new TypeToken<List<MeterSmartNew>>() {
                    }.getType());
                    readingFill(smartNews);
                } else {
                    handleError(response);
                }
            });
        });

        thread.start();

    }


    private void readingFill(List<MeterSmartNew> Reading) {
        String tip="";
        for(MeterSmartNew msn:Reading)
        {
            for(BillFee billfee:datas)
            {
                // A smart reading fills every row with the same fee template id, but a new value
                // of -1 is skipped; each filled fee's name is appended with a trailing "、".
                if(billfee.getFeeTempId() == msn.getFeeTempId() && msn.getNewValue()!=-1){
                    billfee.setFeeTempThisValue(msn.getNewValue());
                    tip=tip+billfee.getFeeTempName()+"、";
                }
            }
        }
        if (!TextUtils.isEmpty(tip)) {
            // Drops the final "、" and appends the suffix, so fees A and B give "A、B" plus the
            // suffix; the footer is left unchanged when nothing matched.
            tip = tip.substring(0, tip.length() - 1) + "已获取智能表读数";
            tv_foot.setText(tip);
        }
        adapter.notifyDataSetChanged();
    }

    @Event(value = {R.id.ll_head_left, R.id.btn_head_right, R.id.tv_reading_date})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                requestPermission();
                break;
            case R.id.tv_reading_date:
                // The picker writes into the right view of tv_reading_date, which save later reads
                // as the reading date.
                DialogUtils.showDataDialog(context, tv_reading_date.getRightView(), "抄表日期", 0, null, null, null);
                break;
        }
    }

    private void requestPermission() {
        // With camera permission already granted the light turns on directly; otherwise an
        // explanation dialog comes first, the request is made only when dialog id 0 comes back,
        // and the light turns on only if all requested permissions were granted.
        if (XXPermissions.isGranted(mContext, Manifest.permission.CAMERA)) {
            lightSet(true);
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用相机权限以便开启照明功能", new DialogUtils.DialogClick() {
                @Override
                public void dialogOnClick(Object object) {
                    int dialogId = (int) object;
                    if (dialogId == 0) {
                        XXPermissions.with(mContext)
                                .permission(Manifest.permission.CAMERA)
                                .request(new PermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (all) {
                                            lightSet(true);
                                        }
                                    }
                                });

                    }
                }
            });
        }
    }

    /**
     * Receives the response posted by save's worker thread; a Handler built without a looper binds
     * to the thread creating the activity, so dialogs and finish run on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                // Tells listeners of BillUpdate that the bill changed, with showSendAgain set to
                // 1, then closes the screen.
                Intent intent = new Intent(Constants.BillUpdate);
                intent.putExtra("showSendAgain", 1);
                sendBroadcast(intent);
                finish();

            } else if (AppUtils.getStrByJson(response.content, "Result").equals("BILL_FEETEMPNOTSYNC")) {
                DialogUtils.showTipDialogNotOutside(mContext, getString(R.string.dlg_custom_title), "抄表失败，数据不是最新的，请刷新数据后重新抄表", R.string.dlg_custom_btn, new DialogUtils.DialogClick() {
                    @Override
                    public void dialogOnClick(Object object) {
                        sendBroadcast(Constants.SYN_REFRESH);
                        SynchroDataUtil.SynchroData();
                    }
                });
            } else {
                handleError(response);
            }
        }
    };

    /**
     * 保存
     */
    public void save() {
        // Repeated fast taps on save are ignored so the bill is not submitted twice.
        if (!AppUtils.isFastDoubleClick()) {
            if (!checkBillFees()) {
                return;
            }
            // The integer-mode choice is stored before the upload, so it is kept even if the
            // upload fails.
            Config.setReadingInteger(tv_reading_Integer.getSwitchIsChecked());
            //保存实例一条抄表事物
            showProcessDialog(null);
            Thread t = new Thread(() -> {
                // The locally stored version of the bill data goes with the upload; the handler's
                // BILL_FEETEMPNOTSYNC branch deals with the server's stale-data answer.
                String dataVersion = SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL);
                AppApi.AppApiResponse response = BillApi.meterReadingFeeOne(customer, bill.getId(), datas, dataVersion,tv_reading_date.getRightString());
                if ("SUCCESS".equals(response.resultCode)) {
                    // The local database is written only after the server accepted; a failed local
                    // write turns resultCode into "DbException" so the handler takes the error
                    // path instead of closing.
                    if (!BillFeeDao.MeterReadingOne(datas, bill,tv_reading_date.getRightString())) {
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(2);
                msg.obj = response;
                handler.sendMessage(msg);
            });
            t.start();
        }
    }

    /**
     * 检测当前所有表读数是否异常
     *
     * @return boolean
     */
    public boolean checkBillFees() {
        // In integer mode the comparison uses the rounded-up value: last 120 and this 119.2
        // becomes 120 and passes, while without integer mode it is rejected.
        for (int i = 0; i < datas.size(); i++) {
            BillFee fee = datas.get(i);
            //整数模式
            double currentValue = (tv_reading_Integer.getSwitchIsChecked()) ? Math.ceil(fee.getFeeTempThisValue()) : fee.getFeeTempThisValue();
            if (fee.getFeeTempLastValue() > currentValue) {
                Tools.Toast_S(fee.getFeeTempName() + "的本期表读数不能小于上期表读数");
                return false;
            }
        }
        // Rounding is written back into the fees only after every row has passed, so a failed
        // check leaves the entered values untouched.
        if (tv_reading_Integer.getSwitchIsChecked()) {
            for (int i = 0; i < datas.size(); i++) {
                BillFee fee = datas.get(i);
                fee.setFeeTempThisValue(Math.ceil(fee.getFeeTempThisValue()));
            }
        }//整数模式转换读数
        return true;
    }

    /**
     * Serializable holder of calculated fee figures and readings; nothing in this class creates or
     * reads it.
     */
    public static class BillCalculateCostsResult implements Serializable {
        public String costId;
        public String costName;
        public double costValue;
        public int roomTotalPeople;
        public int customerTotalPeople;
        public double univalent;
        public boolean show;
        public double aboveReadingValue;
        public double nowReadingValue;
        public String readingName;
    }
}
