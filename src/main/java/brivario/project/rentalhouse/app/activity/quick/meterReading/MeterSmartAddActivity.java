/*
 * Registers a new smart meter for one room and, in the same save, settles the old readings on the
 * bill fees it takes over. The room and meter type come in as extras. Fee names load on a worker
 * thread and the first enabled one is preselected, while MeterChangeFragment collects the affected
 * bill fees. Saving validates the form, builds one MeterSmart and a set of bills, posts them to
 * the server on a worker thread and stores the parsed result locally. It reports back through
 * handler, which broadcasts MeterSmartAdd and closes the screen on success; a scanner activity can
 * fill in the meter code.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.MeterSmartBind;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.fragment.index.MeterChangeFragment;
import brivario.project.rentalhouse.app.utils.MeterReadingDialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_meter_smart_add)
public class MeterSmartAddActivity extends BaseFragmentActivity {
    private Context mContext = this;
    @ViewInject(R.id.tv_room_name)
    TextView tv_room_name;
    @ViewInject(R.id.stv_fee)
    SuperTextView stv_fee;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_smart_value)
    DecimalLimit2EditText et_smart_value;
    private Room room;
    /**
     * Meter kind from the "smartType" extra, defaulting to 0. It picks the default fee name, the
     * title and the type stored on the new meter.
     */
    private int smartType;
    /**
     * defFeeName filters the fee list and words the prompts. selFeeName is the chosen fee, null
     * until loadFee or the dialog sets it, and is mirrored into changeFragment.
     */
    private String defFeeName;
    private String selFeeName;
    MeterChangeFragment changeFragment;
    /**
     * Replaced wholesale by loadFee; until then the selection dialog sees an empty list.
     */
    List<KeyValueInfo> feeNames = new ArrayList<>();
    /**
     * meterSmarts and bills are both rebuilt on each save attempt and sent together to the server
     * and the local database.
     */
    private List<MeterSmart> meterSmarts = new ArrayList<>();
    private List<Bill> bills = new ArrayList<>();
    /**
     * Request code passed to the scanner and checked again in onActivityResult.
     */
    public static final int REQUEST_CODE_SCANNER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        room = (Room) getIntent().getSerializableExtra("room");
        smartType = getIntent().getIntExtra("smartType", 0);
        defFeeName = smartType == MeterSmart.SMART_WATER ? "水费" : "电费";
        initHead();
        initView();
        loadFee();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(smartType == MeterSmart.SMART_WATER ? "添加智能水表" : "添加智能电表");
        btn_head_right.setText("保存");
    }

    private void initView() {
        tv_room_name.setText(room.getRoomName());
        // The fragment is keyed by room id and later supplies both extra validation and the bill
        // fees to settle.
        changeFragment = MeterChangeFragment.newInstance(room.getId());
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, changeFragment).commit();
    }

    private void loadFee() {
        // The database query runs off the main thread, and the selection is applied back on the UI
        // thread because it touches views and the fragment.
        new Thread(() -> {
            feeNames = BillFeeDao.getFeeNamesById(room.getId(), defFeeName);
            runOnUiThread(() -> {
                setSelFeeName();
            });
        }).start();
    }

    /**
     * Picks the first enabled entry and marks it checked. If none is enabled, selFeeName keeps its
     * prior value, so the hint shows when nothing was chosen yet. The fragment is told the fee
     * name either way, possibly null.
     */
    private void setSelFeeName() {
        for (KeyValueInfo kv : feeNames) {
            if (kv.isEnable()) {
                selFeeName = kv.value.toString();
                kv.setChecked(true);
                break;
            }
        }
        if (TextUtils.isEmpty(selFeeName))
            stv_fee.setRightHint("请选择费用");
        else
            stv_fee.setRightString(selFeeName);
        changeFragment.setFeeName(selFeeName);
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.stv_fee, R.id.iv_scan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                smartAdd();
                break;
            case R.id.iv_scan:
                requestCamera();
                break;
            case R.id.stv_fee:
                // A pick replaces the fee name both on the row and in the fragment.
                MeterReadingDialogUtils.showSmartFeeSelect(mContext, R.string.head_select_feetemp, feeNames, item -> {
                    selFeeName = ((KeyValueInfo) item).value.toString();
                    stv_fee.setRightString(selFeeName);
                    changeFragment.setFeeName(selFeeName);
                });
                break;
        }
    }

    private void requestCamera() {
        // The scan starts only when every requested permission was granted; a partial grant does
        // nothing.
        XXPermissions.with(mContext).permission("android.permission.CAMERA")
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) actionScan();
                    }
                });
    }

    private void actionScan() {
        Intent intent = new Intent(mContext, MeterSmartScanActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCANNER);
    }

    private void smartAdd() {
        // Invalid input stops here, before the progress dialog opens. meterSmarts is built before
        // the thread starts, while the bills are built inside the thread alongside the network
        // call.
        if (!validate()) return;
        showProcessDialog(null);
        getMeterSmarts();
        new Thread(() -> {
            getParamsBillFees();
            AppApi.AppApiResponse appResponse = MeterReadingApi.meterSmartAdd(meterSmarts, bills);
            // Only a SUCCESS reply is parsed into meterSmarts and saved locally. If that local
            // save fails, the result code is set to DbException so it no longer reads SUCCESS.
            if ("SUCCESS".equals(appResponse.resultCode)) {
                MeterReadingApi.parseSmart(appResponse.content.toString(), meterSmarts);
                if (!MeterReadingDao.meterSmartAdd(meterSmarts, bills))
                    appResponse.resultCode = "DbException";
            }
            // Message code 1 marks an add result for handler.
            Message msg = handler.obtainMessage(1);
            msg.obj = appResponse;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Checks in order that the meter code is non-empty, that a fee is chosen, and then the
     * fragment's own checks. The first two failures show a toast and return false.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(et_code.getText())) {
            Tools.Toast_S("请输入" + defFeeName + "编号");
            return false;
        }
        if (TextUtils.isEmpty(selFeeName)) {
            Tools.Toast_S("请添加相关费用");
            return false;
        }
        return changeFragment.validate();
    }

    private void getMeterSmarts() {
        // 重新保存时不重复提交上次的智能表
        meterSmarts.clear();
        // One meter per save, bound to this room and the chosen fee through a MeterSmartBind.
        MeterSmart meterSmart = new MeterSmart();
        MeterSmartBind meterSmartBind = new MeterSmartBind();
        meterSmart.setHouseId(room.getHouseId());
        meterSmart.setHouseName(room.getHouseName());
        meterSmart.setRoomName(room.getRoomName());
        meterSmart.setCode(et_code.getText().toString());
        meterSmart.setMeterType(smartType);
        meterSmartBind.setRoomId(room.getId());
        meterSmartBind.setFeeTempName(selFeeName);
        meterSmart.setMeterSmartBind(meterSmartBind);
        meterSmarts.add(meterSmart);
    }

    private void getParamsBillFees() {
        // 获取本地相关所选费用旧表值
        List<BillFee> billFees = new ArrayList<>();
        // For each affected fee the whole bill is loaded from the database, so the other fees on
        // that bill are sent with it.
        List<BillFee> changeBillFees = changeFragment.getBillFees();
        for (BillFee billFee : changeBillFees)
            billFees.addAll(BillFeeDao.getListByBillId(billFee.getBillId()));

        // Settlement copies are appended after the loaded fees.
        billFees.addAll(getCleanBillFees(changeBillFees));
        changeSmartBill(changeBillFees, billFees);
        getBillArr(billFees);
    }

    /**
     * Each copy keeps the bill id but gets fee template id 0, template type 9 and a name with a
     * settlement prefix. It therefore does not share the template id of the fee it copies.
     */
    private List<BillFee> getCleanBillFees(List<BillFee> changeBillFees) {
        List<BillFee> cleanBillFees = new ArrayList<>();
        for (BillFee billFee : changeBillFees) {
            BillFee cleanBillFee = billFee.copyBillFee();
            cleanBillFee.setFeeTempId(0);
            cleanBillFee.setBillId(billFee.getBillId());
            cleanBillFee.setFeeTempType(9);
            cleanBillFee.setFeeTempName("旧表结算-" + billFee.getFeeTempName());
            cleanBillFees.add(cleanBillFee);
        }
        return cleanBillFees;
    }

    // 修改费用旧表新表值为智能表读数，抄表日期
    private void changeSmartBill(List<BillFee> changeBillFees, List<BillFee> newBillFees) {
        // Every loaded fee whose template id matches an affected fee gets the smart meter reading
        // as both its current and last value. For example, a reading of 12.5 sets both to 12.5.
        for (BillFee changeBillFee : changeBillFees) {
            for (BillFee newBillFee : newBillFees) {
                if (changeBillFee.getFeeTempId() == newBillFee.getFeeTempId()) {
                    newBillFee.setReadingDate(changeBillFee.getReadingDate());
                    newBillFee.setFeeTempThisValue(et_smart_value.getDouble());
                    newBillFee.setFeeTempLastValue(et_smart_value.getDouble());
                    newBillFee.setReadingDate("");
                }
            }
        }
    }

    private void getBillArr(List<BillFee> billFees) {
        // 重新保存时不重复提交上次的账单
        bills.clear();
        // Groups fees by bill id in first-seen order. Fees on bills 5, 7, 5 give two Bill entries:
        // bill 5 holds two fees and bill 7 holds one.
        HashMap<Object, Bill> billHashMap = new HashMap<>();
        for (BillFee billFee : billFees) {
            Bill currentBill = billHashMap.get(billFee.getBillId());
            if (currentBill == null) {
                currentBill = new Bill();
                currentBill.billFeeList = new ArrayList<>();
                currentBill.setId(billFee.getBillId());
                billHashMap.put(billFee.getBillId(), currentBill);
                bills.add(currentBill);
            }
            currentBill.billFeeList.add(billFee);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse appResponse = (AppApi.AppApiResponse) msg.obj;
            // An error is handled only when resultCode is not SUCCESS and returnCode is not 200. A
            // reply that is SUCCESS or has returnCode 200 goes to the success branch.
            if (!"SUCCESS".equals(appResponse.resultCode) && appResponse.returnCode != 200) {
                handleError(appResponse);
            } else {
                if (msg.what == 1) {
                    // Broadcasts MeterSmartAdd before closing.
                    sendBroadcast(Constants.MeterSmartAdd);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode != RESULT_OK)
            return;
        // Results for other request codes, or with no data or extras, are ignored.
        if (requestCode != REQUEST_CODE_SCANNER || data == null)
            return;
        Bundle bundle = data.getExtras();
        if (bundle == null)
            return;
        // Only a result_type of 1 is used, and its result_string replaces the typed code.
        if (bundle.getInt("result_type") == 1) {
            String result = bundle.getString("result_string");
            et_code.setText(result);
        }
    }
}
