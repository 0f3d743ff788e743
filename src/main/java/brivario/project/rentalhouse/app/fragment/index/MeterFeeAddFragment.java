/*
 * Collects one fee item (name, type, unit, price, optional floor price) for a chosen house and
 * passes it to BatchFeeAddActivity for batch entry. Houses, a house's fee templates and a house's
 * bill count are each loaded on a plain worker thread, which posts a QUERY_* message to the
 * handler; the handler then fills the selectors and shows the bill-type row. Loading is chained:
 * the house result picks the first house, and only then are its fees and bill flag queried. A
 * broadcast with action Constants.BatchFeeAddUpd reloads the fees of the current house.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.SelectFeeTempListActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.BatchFeeAddActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_meter_fee_add)
public class MeterFeeAddFragment extends BaseFragment {

    Context context;
    @ViewInject(R.id.et_fee_temp_name)
    EditText et_fee_temp_name;
    @ViewInject(R.id.et_fee_temp_price)
    DecimalLimit2EditText et_fee_temp_price;
    @ViewInject(R.id.et_floorPrice_money)
    DecimalLimit2EditText et_floorPrice_money;
    @ViewInject(R.id.ll_fee_temp_type)
    LinearLayout ll_fee_temp_type;
    @ViewInject(R.id.ll_fee_temp_unit)
    LinearLayout ll_fee_temp_unit;
    @ViewInject(R.id.ll_fee_temp_price)
    LinearLayout ll_fee_temp_price;
    @ViewInject(R.id.tv_fee_temp_type)
    TextView tv_fee_temp_type;
    @ViewInject(R.id.tv_fee_temp_unit)
    TextView tv_fee_temp_unit;
    @ViewInject(R.id.ll_fee_apply)
    SingleSelectItem ll_fee_apply;
    @ViewInject(R.id.ll_fee_select)
    SingleSelectItem ll_fee_select;
    @ViewInject(R.id.ll_house_select)
    SingleSelectItem ll_house_select;
    @ViewInject(R.id.tv_pirce_name)
    TextView tv_pirce_name;
    @ViewInject(R.id.tb_floorPrice)
    ToggleButton tb_floorPrice;
    @ViewInject(R.id.ll_fee_floorPrice_op)
    LinearLayout ll_fee_floorPrice_op;
    @ViewInject(R.id.ll_fee_floorPrice_money)
    LinearLayout ll_fee_floorPrice_money;
    @ViewInject(R.id.tv_floorPrice_hint)
    TextView tv_floorPrice_hint;
    @ViewInject(R.id.iv_arrow)
    ImageView iv_arrow;


    @ViewInject(R.id.ll_fee_floorPrice)
    LinearLayout ll_fee_floorPrice;
    @ViewInject(R.id.ll_select_templet)
    LinearLayout ll_select_templet;
    private FeeTemplate newFee;
    /**
     * Position picked in the type dialog; it labels tv_fee_temp_type, and feeTempType is derived
     * from it in showFeeTypeDialog.
     */
    private int tempIndex;
    private KeyValueInfo selHouse;
    private KeyValueInfo selFee;
    private int billType;
    private int feeTempType;
    /**
     * Index into units; 99 is handled like the last index wherever the unit wraps back to 0.
     */
    private int unit;
    private String[] feeTempTypes;
    private String[] billTypes;
    private String[] units;
    /**
     * Written on a worker thread in checkHasBills and read on the handler's thread after the
     * QUERY_BILLS message arrives.
     */
    private boolean hasBills;
    private TextWatcher textWatcher = new TextWatcher() {

        String temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Picks the unit from keywords in the name: "水费" gives 1, "电费" gives 0, "燃气费" gives 2, a
        // name with none of the three gives 1, and "水电费" matches no branch, so unit keeps its
        // previous value.
        @Override
        public void afterTextChanged(Editable s) {
            temp = s.toString();
            if (checkUnit(temp, "水", "气", "电") || !temp.contains("水") && !temp.contains("气") && !temp.contains("电")) {
                unit = 1;
            }
            if (checkUnit(temp, "气", "水", "电")) {
                unit = 2;
            }
            if (checkUnit(temp, "电", "气", "水")) {
                unit = 0;
            }
            // Runs for every fee type, including when the unit row is hidden.
            tv_fee_temp_unit.setText(units[unit]);
        }
    };

    List<House> houseList = new ArrayList<>();
    List<FeeTemplate> feeList = new ArrayList<>();
    /**
     * Incremented by each loadFees call and sent back in arg1, so the handler can tell which
     * request a fee result answers.
     */
    private int feeRequest;
    private static final int QUERY_HOUSE = 0;
    private static final int QUERY_FEE = 1;
    private static final int QUERY_BILLS = 2;
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so
     * handleMessage updates views there and not on the worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs for every message, although only loadHouses opens the dialog.
            closeProcessDialog();
            switch (msg.what) {
                case QUERY_HOUSE:
                    // getHouseFilter must run first, because it sets selHouse and both following
                    // calls return early while selHouse is null.
                    getHouseFilter();
                    loadFees();
                    checkHasBills();
                    break;
                case QUERY_FEE:
                    // Results for a house that is no longer selected are dropped.
                    if (msg.arg1 != feeRequest) break;
                    feeList = (List<FeeTemplate>) msg.obj;
                    getFeeFilter();
                    break;
                case QUERY_BILLS:
                    ll_fee_apply.setVisibility(hasBills ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };

    private List<KeyValueInfo> houseFilter = new ArrayList<>();
    private List<KeyValueInfo> feeFilter = new ArrayList<>();
    /**
     * Registered as a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires. Only the template name is copied back; setting it
     * triggers textWatcher, which recomputes the unit.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        FeeTemplate feeTemplate = (FeeTemplate) data.getSerializableExtra("feeTemplate");
                        et_fee_temp_name.setText(feeTemplate.getFeeTempName());
                    }
                }

            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation; registerReceiver unregisters the previous receiver first,
        // so only one stays registered.
        registerReceiver();
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views and string arrays must be ready before loadHouses, whose result is applied to
        // them.
        initView();
        loadHouses();
    }

    private void initView() {
        initData();
        // Both selectors stay disabled until their lists arrive.
        ll_house_select.setEnable(false);
        ll_fee_select.setEnable(false);
        et_fee_temp_name.addTextChangedListener(textWatcher);
        tb_floorPrice.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            setFloorPriceView(isChecked);
        }));
    }

    private void initData() {
        feeTempTypes = context.getResources().getStringArray(R.array.fee_temp_type);
        billTypes = context.getResources().getStringArray(R.array.bill_category);
        units = Config.getFeeTempUnits();
        feeTempType = FeeTemplate.type_reading;
        // Default unit index; it is also used when the name matches no keyword.
        unit = 1;
        tempIndex = 0;
        et_floorPrice_money.setText("0.00");
        et_fee_temp_price.setText("0.00");
        setViewVisible();
    }

    /**
     * The floor-price block is hidden first and shown again only for the reading type. The reading
     * type turns unit 2 or 99 into 0. The hand type changes only the unit and fee rows, so the
     * price row keeps its visibility from the previous type.
     */
    private void setViewVisible() {
        tv_fee_temp_type.setText(feeTempTypes[tempIndex]);
        ll_fee_floorPrice.setVisibility(View.GONE);
        switch (feeTempType) {
            case FeeTemplate.type_fixed:
                ll_fee_temp_price.setVisibility(View.VISIBLE);
                ll_fee_select.setVisibility(View.GONE);
                ll_fee_temp_unit.setVisibility(View.GONE);
                tv_pirce_name.setText(R.string.text_customer_money);
                break;
            case FeeTemplate.type_reading:
                ll_fee_temp_price.setVisibility(View.VISIBLE);
                ll_fee_temp_unit.setVisibility(View.VISIBLE);
                ll_fee_select.setVisibility(View.VISIBLE);
                if (unit == 2 || unit == 99) unit = 0;
                tv_fee_temp_unit.setText(units[unit]);
                tv_pirce_name.setText(R.string.text_fee_temp_price);
                ll_fee_floorPrice.setVisibility(View.VISIBLE);
                break;
            case FeeTemplate.type_hand:
                ll_fee_temp_unit.setVisibility(View.GONE);
                ll_fee_select.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * True when temp contains pos and neither neg1 nor neg2, e.g. ("电费", "电", "气", "水") is true
     * and ("水电费", "电", "气", "水") is false.
     */
    private boolean checkUnit(String temp, String pos, String neg1, String neg2) {
        return temp.contains(pos) && !temp.contains(neg1) && !temp.contains(neg2);
    }

    private void setFloorPriceView(boolean checked) {
        if (checked) {
            ll_fee_floorPrice_money.setVisibility(View.VISIBLE);
        } else {
            ll_fee_floorPrice_money.setVisibility(View.GONE);
        }
    }

    /**
     * houseList is replaced on the worker thread, and the QUERY_HOUSE message then tells the
     * handler it is ready.
     */
    private void loadHouses() {
        showProcessDialog(null);
        new Thread(() -> {
            houseList = HouseDao.getListFormeterReading();
            Message msg = handler.obtainMessage(QUERY_HOUSE);
            handler.sendMessage(msg);
        }).start();
    }

    private void loadFees() {
        if (selHouse == null) return;
        // The house id is read on the calling thread before the worker starts, so a later change
        // of selHouse does not change this query.
        final int request = ++feeRequest;
        final String houseId = selHouse.key.toString();
        new Thread(() -> {
            List<FeeTemplate> fees = FeeTemplateDao.getFeeTemplateByHouse(houseId, true);
            Message msg = handler.obtainMessage(QUERY_FEE, request, 0, fees);
            handler.sendMessage(msg);
        }).start();
    }


    /**
     * The worker thread reads selHouse when it runs. No request number is attached, so the last
     * reply to arrive decides the row's visibility.
     */
    private void checkHasBills() {
        if (selHouse == null) return;
        new Thread(() -> {
            hasBills = BillDao.getBillCountByHouseId(selHouse.key.toString()) != 0;
            Message msg = handler.obtainMessage(QUERY_BILLS);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Rebuilds the house choices and selects the first one. With no houses the selector is
     * disabled and selHouse keeps its earlier value, null on the first load.
     */
    private void getHouseFilter() {
        houseFilter.clear();
        for (House house : houseList) {
            KeyValueInfo keyValueInfo = new KeyValueInfo(house.getId(), house.getHouseName());
            houseFilter.add(keyValueInfo);
        }
        ll_house_select.setEnable(houseList.size() > 0);
        if (houseFilter.size() > 0) {
            selHouse = houseFilter.get(0);
            ll_house_select.setRightString(selHouse.value.toString());
        }
    }

    /**
     * The leading -1 entry means feeFilter is never empty, so get(0) cannot fail. Every reload,
     * after a house change or a broadcast, resets the choice to that entry. The selector is
     * enabled only when at least one real template exists.
     */
    private void getFeeFilter() {
        feeFilter.clear();
        feeFilter.add(new KeyValueInfo(-1, "不关联"));
        ll_fee_select.setEnable(feeList.size() > 0);
        for (FeeTemplate feeTemplate : feeList) {
            KeyValueInfo keyValueInfo = new KeyValueInfo(feeTemplate.getFeeTempId(), feeTemplate.getFeeTempName());
            feeFilter.add(keyValueInfo);
        }
        selFee = feeFilter.get(0);
        ll_fee_select.setRightString(selFee.value.toString());
    }

    @Event({R.id.tv_add, R.id.ll_fee_apply, R.id.ll_fee_select, R.id.ll_house_select, R.id.ll_select_templet, R.id.ll_fee_temp_unit, R.id.ll_fee_temp_type})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fee_temp_type:
                showFeeTypeDialog();
                break;
            case R.id.ll_fee_temp_unit:
                // Cycles the unit 0 → 1 → 2 → 0. For example, unit 2 becomes -1 and then 0, and 99
                // also wraps to 0. Other fee types ignore the click.
                if (feeTempType != FeeTemplate.type_reading) return;
                if (unit == 2 || unit == 99) unit = -1;
                unit++;
                tv_fee_temp_unit.setText(units[unit]);
                break;
            case R.id.ll_fee_apply:
                showFeeApplyDialog();
                break;
            case R.id.ll_select_templet:
                Intent intent = new Intent(context, SelectFeeTempListActivity.class);
                // The current name is sent along, and the chosen template's name comes back
                // through someActivityResultLauncher.
                intent.putExtra("itemName", et_fee_temp_name.getText().toString());
                someActivityResultLauncher.launch(intent);
                break;
            case R.id.tv_add:
                // The keyboard is hidden before validation, so focus can move to a field that
                // failed.
                Tools.hideInput(context, v);
                saveOrUpdate();
                break;
            case R.id.ll_fee_select:
                actionType();
                break;
            case R.id.ll_house_select:
                actionHouse();
                break;
        }
    }

    /**
     * Marks the current house in the list, then shows the dialog. Picking a house reloads that
     * house's fees and bill flag, which also resets the fee choice.
     */
    private void actionHouse() {
        getResHouseFilter();
        DialogUtils.showKeyValueSelect(context, "选择房产", "", houseFilter, selected -> {
            selHouse = (KeyValueInfo) selected;
            ll_house_select.setRightString(selHouse.value.toString());
            loadFees();
            checkHasBills();
        });
    }

    /**
     * Compares keys as strings and needs selHouse to be non-null.
     */
    private void getResHouseFilter() {
        for (KeyValueInfo keyValueInfo : houseFilter) {
            keyValueInfo.setChecked(false);
            if (keyValueInfo.key.toString().equals(selHouse.key.toString())) {
                keyValueInfo.setChecked(true);
            }
        }
    }

    private void actionType() {
        getResFeeFilter();
        DialogUtils.showKeyValueSelect(context, "选择费用", "", feeFilter, selected -> {
            selFee = (KeyValueInfo) selected;
            ll_fee_select.setRightString(selFee.value.toString());
        });
    }

    /**
     * Matches by the shown name, not the key, so every entry sharing the selected name is marked.
     */
    private void getResFeeFilter() {
        for (KeyValueInfo keyValueInfo : feeFilter) {
            keyValueInfo.setChecked(false);
            if (keyValueInfo.value.toString().equals(selFee.value.toString())) {
                keyValueInfo.setChecked(true);
            }
        }
    }

    /**
     * Order matters: fast double taps are dropped before validation, and only valid input builds
     * and sends the fee.
     */
    private void saveOrUpdate() {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        if (!validate()) {
            return;
        }
        addFeeTemp();
    }

    private void addFeeTemp() {
        newFee = getFeeTemp();
        if (newFee == null) return;// 填入费用添加批记账页面
        Bundle bundle = new Bundle();
        // selHouse is put in as a KeyValueInfo, not a House. billType stays 0 if the bill-type
        // dialog was never used.
        bundle.putSerializable("house", selHouse);
        bundle.putSerializable("feeTemplate", newFee);
        bundle.putInt("billType", billType);
        // selFee is set by the first fee result, so tapping add before that result arrives leaves
        // it null here.
        bundle.putString("selFeeName", selFee.value.toString());
        startActivity(BatchFeeAddActivity.class, bundle);
    }

    /**
     * Builds the template from the form without saving it.
     */
    private FeeTemplate getFeeTemp() {
        FeeTemplate feeTemplate = new FeeTemplate();
        feeTemplate.setFeeTempName(et_fee_temp_name.getText().toString().trim());
        feeTemplate.setFeeTempType(feeTempType);

        if (feeTempType == FeeTemplate.type_reading) {
            feeTemplate.setFeeTempPrice(AppUtils.str2Float2(et_fee_temp_price.getText().toString()));
            // Copies whatever current value a new FeeTemplate holds into the last value.
            feeTemplate.setFeeTempLastValue(feeTemplate.getFeeTempThisValue());
            feeTemplate.setFloorPriceSwitch(tb_floorPrice.isChecked());
            feeTemplate.setFloorPrice(AppUtils.str2Float2(et_floorPrice_money.getText().toString()));
        } else {
            // For non-reading types the price text is stored as the fee value, not the price.
            feeTemplate.setFeeTempValue(AppUtils.str2Float2(et_fee_temp_price.getText().toString()));
            // This also overwrites the fragment's unit, so after changing back to the reading type
            // the unit shows index 0.
            unit = 0;
        }
        feeTemplate.setFeeTempUnit(unit);
        return feeTemplate;
    }

    /**
     * Only the reading type needs a price. Other types fall back to whatever AppUtils.str2Float2
     * returns for the text.
     */
    private boolean validate() {
        if (selHouse == null) {
            Tools.Toast_S("请选择房产");
            return false;
        }
        if (StringUtils.isEmpty(et_fee_temp_name.getText().toString())) {
            Tools.Toast_S(R.string.error_fee_temp_name_empty);
            et_fee_temp_name.requestFocus();
            return false;
        }
        if (feeTempType == FeeTemplate.type_reading && StringUtils.isEmpty(et_fee_temp_price.getText().toString())) {
            Tools.Toast_S(R.string.error_fee_temp_price_empty);
            et_fee_temp_price.requestFocus();
            return false;
        }
        return true;
    }

    private void showFeeTypeDialog() {
        DialogUtils.showItemSelect(context, R.string.text_fee_temp_type_hint, feeTempTypes, (object) -> {
            tempIndex = (int) object;
            // Shifts the picked index to a type code: index 0 gives 1, index 1 gives 2, and index
            // 2 gives 3, which wraps to 0.
            feeTempType = tempIndex + 1;
            if (feeTempType == 3) feeTempType = 0;
            setViewVisible();
        });
    }


    private void showFeeApplyDialog() {
        // billType stores the index of the picked entry in billTypes.
        DialogUtils.showListSelect(context, "请选择账单类型", billTypes, ll_fee_apply.getTvRight(), (object) -> {
            billType = (int) object;
        });
    }

    Receiver receiver = null;

    /**
     * Both calls go to BaseFragment, which registers the receiver for the single action in filter.
     */
    private void registerReceiver() {
        if (receiver != null)
            super.unregisterReceiver(receiver);
        receiver = new Receiver();
        String filter = Constants.BatchFeeAddUpd;
        super.registerReceiver(receiver, filter);
    }

    /**
     * Reloads the current house's fee templates when the batch page broadcasts an update. Because
     * the handler drops stale replies, only the newest reload is applied.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.BatchFeeAddUpd)) {
                loadFees();
            }
        }
    }
}
