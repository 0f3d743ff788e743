/*
 * Lets the user add a new bill fee item, or edit one passed in as "feeTemp", and hands it back to
 * the caller as the "feeTemplate" result. The fields feeTempType, tempIndex and unit hold the
 * current picker choices; the type picker, the unit toggle and the name watcher change them, and
 * setViewVisable redraws the rows from them. Saving runs validate, then getFeeTemp builds a fresh
 * FeeTemplate from the inputs and checks a new item against the "feeTemplates" list for a
 * same-name, same-type duplicate. Only after that does it set RESULT_OK and finish.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.WheelView;

//添加账单费用项
public class FeeTempAddActivity extends BaseActivity {
    private Context mContext = this;
    private FeeTemplate newFee;
    /**
     * The item being edited, or null when adding; most branches use this null check to choose
     * between add and edit behaviour.
     */
    private FeeTemplate feeTemp;
    /**
     * Items already on the bill, used only for the duplicate check on new items.
     */
    private List<FeeTemplate> feeTemplates;
    private EditText et_fee_temp_name;//收费名称
    private TextView tv_fee_temp_type;//收费类型
    private DecimalLimit2EditText et_fee_temp_price;//收费金额
    private DecimalLimit2EditText et_feeTempThisValue;//止码（当期所填为止码）
    private TextView tv_fee_temp_unit;//选择单位
    private LinearLayout ll_fee_temp_unit, ll_fee_temp_type, ll_fee_temp_price,
            ll_select_templet, ll_fee_temp_item;

    private TextView tv_pirce_name, tv_remak;

    private ToggleButton tb_floorPrice;  //封底价开关
    private LinearLayout ll_fee_floorPrice, ll_fee_floorPrice_money, ll_fee_floorPrice_op;
    private DecimalLimit2EditText et_floorPrice_money; //封底价
    private DecimalLimit2EditText et_floorPrice_use; //封底价优惠后金额

    private TextView tv_floorPrice_hint; // 标签价显示
    private boolean isElecContract; // 是否是电费合同
    private ImageView iv_arrow;

    /**
     * Type labels come from a string array and unit labels from Config. tempIndex is a position in
     * feeTempTypes and unit a position in units, except 99, which setViewVisable and the unit
     * toggle turn into 0.
     */
    private String[] feeTempTypes;
    private String[] units;
    private int feeTempType;   //选择类型
    private int unit;   //选择单位
    private int tempIndex;   //选择模板

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_temp_add);
        feeTemp = (FeeTemplate) getIntent().getSerializableExtra("feeTemp");
        feeTemplates = (List<FeeTemplate>) getIntent().getSerializableExtra("feeTemplates");
        isElecContract = getIntent().getBooleanExtra("isElecContract", false);

        // initView must run before initData, which writes into the views it binds. initData must
        // set tempIndex and unit before setViewVisable indexes the label arrays with them.
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.title_activity_bill_cost_add);
        btn_head_right.setText(R.string.save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    //获取所有的组建
    private void initView() {
        et_fee_temp_name = findViewById(R.id.et_fee_temp_name);
        ll_fee_temp_type = findViewById(R.id.ll_fee_temp_type);
        tv_fee_temp_type = findViewById(R.id.tv_fee_temp_type);
        ll_fee_temp_price = findViewById(R.id.ll_fee_temp_price);
        ll_fee_temp_unit = findViewById(R.id.ll_fee_temp_unit);
        ll_select_templet = findViewById(R.id.ll_select_templet);
        et_fee_temp_price = findViewById(R.id.et_fee_temp_price);
        et_feeTempThisValue = findViewById(R.id.et_feeTempThisValue);
        tv_fee_temp_unit = findViewById(R.id.tv_fee_temp_unit);
        tv_pirce_name = findViewById(R.id.tv_pirce_name);
        tv_remak = findViewById(R.id.tv_remak);
        ll_fee_temp_item = findViewById(R.id.ll_fee_temp_item);
        iv_arrow = findViewById(R.id.iv_arrow);
        ll_select_templet.setOnClickListener(onClickListener);
        ll_fee_temp_type.setOnClickListener(onClickListener);
        ll_fee_temp_unit.setOnClickListener(onClickListener);
        et_fee_temp_name.addTextChangedListener(textWatcher);

        ll_fee_floorPrice = findViewById(R.id.ll_fee_floorPrice);
        ll_fee_floorPrice_op = findViewById(R.id.ll_fee_floorPrice_op);  //非电费显示
        ll_fee_floorPrice_money = findViewById(R.id.ll_fee_floorPrice_money);  //电费合同显示
        et_floorPrice_money = findViewById(R.id.et_floorPrice_money);

        tv_floorPrice_hint = findViewById(R.id.tv_floorPrice_hint);

        tb_floorPrice = findViewById(R.id.tb_floorPrice);
        // The switch only shows or hides the amount row; any amount entered stays in the box and
        // is still saved.
        tb_floorPrice.setOnCheckedChangeListener((buttonView, isChecked) -> setFloorPriceView(isChecked));

        // When editing, name and type are locked and the template picker and its arrow are hidden,
        // so only price, reading, unit and floor price can change.
        et_fee_temp_name.setEnabled(feeTemp == null);
        ll_fee_temp_type.setEnabled(feeTemp == null);
        ll_select_templet.setVisibility(feeTemp == null ? View.VISIBLE : View.GONE);
        iv_arrow.setVisibility(feeTemp == null ? View.VISIBLE : View.GONE);

        // For an electricity contract the switch row is hidden and the amount row shown; otherwise
        // the switch row is shown and the amount row waits for the switch.
        ll_fee_floorPrice_op.setVisibility(isElecContract ? View.GONE : View.VISIBLE);
        ll_fee_floorPrice_money.setVisibility(isElecContract ? View.VISIBLE : View.GONE);
    }

    //数据初始化
    private void initData() {
        feeTempTypes = mContext.getResources().getStringArray(R.array.fee_temp_type);
        units = Config.getFeeTempUnits();
        // Defaults for a new item are the metered type, unit 1, picker slot 0 and zero amounts;
        // the edit branch below overwrites them.
        feeTempType = FeeTemplate.type_reading;
        unit = 1;
        tempIndex = 0;
        et_feeTempThisValue.setHint("0.00");
        et_floorPrice_money.setText("0.00");
        et_fee_temp_price.setText("0.00");
        if (feeTemp != null) {
            tv_head_middle.setText(R.string.text_head_fee_temp_update_title);
            et_fee_temp_name.setText(feeTemp.getFeeTempName());
            feeTempType = feeTemp.getFeeTempType();
            // The price box is shared: for the metered type it holds the unit price, and for other
            // types the item's fixed value, matching how getFeeTemp reads it back.
            if (feeTempType == FeeTemplate.type_reading) {
                et_fee_temp_price.setText(AppUtils.doble2Str2(feeTemp.getFeeTempPrice()));
            } else {
                et_fee_temp_price.setText(AppUtils.doble2Str2(feeTemp.getFeeTempValue()));
            }
            et_feeTempThisValue.setText(AppUtils.doble2Str2(feeTemp.getFeeTempThisValue()));

            // Maps the stored type to a picker slot, the inverse of the picker's mapping: type 1
            // goes to slot 0, type 2 to slot 1, and any type below 1 to slot 2, the slot the
            // picker turns into type_fixed.
            tempIndex = feeTempType - 1;
            if (tempIndex < 0) {
                tempIndex = 2;
            }
            // The name was set above, which fired the name watcher's unit guess; reading the saved
            // unit afterwards makes the saved value win.
            unit = feeTemp.getFeeTempUnit();
            tb_floorPrice.setChecked(feeTemp.floorPriceSwitch);
            et_floorPrice_money.setText(AppUtils.doble2Str2(feeTemp.getFloorPrice()));
            // Overrides the visibility initView set, showing the amount row when the contract is
            // for electricity or the saved switch is on.
            ll_fee_floorPrice_money.setVisibility(isElecContract || feeTemp.floorPriceSwitch ? View.VISIBLE : View.GONE);
        }

        setViewVisable();
    }

    // 设置开关隐藏显示
    private void setFloorPriceView(boolean isChecked) {
        if (isChecked) {
            ll_fee_floorPrice_money.setVisibility(View.VISIBLE);
        } else {
            ll_fee_floorPrice_money.setVisibility(View.GONE);
        }
    }

    //保存或更新收费项目
    private void saveOrUpdate() {
        // Repeated fast taps are dropped so the result is not built and returned twice.
        if (AppUtils.isFastDoubleClick()) return;
        if (!validate()) return;
        addFeeTemp();
    }

    //添加账单费用项
    private void addFeeTemp() {
        newFee = getFeeTemp();
        if (newFee == null) return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("feeTemplate", newFee);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private FeeTemplate getFeeTemp() {
        // A new object is built on each save, and only the id is carried over from the edited
        // item, so any field not set here keeps its default.
        FeeTemplate feeTemp = new FeeTemplate();
        if (this.feeTemp != null) {
            feeTemp.setFeeTempId(this.feeTemp.getFeeTempId());
        }
        feeTemp.setFeeTempName(et_fee_temp_name.getText().toString().trim());
        feeTemp.setFeeTempType(feeTempType);
        if (feeTempType == FeeTemplate.type_reading) {
            feeTemp.setFeeTempPrice(AppUtils.str2Float2(et_fee_temp_price.getText().toString()));

            feeTemp.setFeeTempThisValue(AppUtils.str2Float2(et_feeTempThisValue.getText().toString()));
            // The last reading starts equal to the current one, so a newly entered item has zero
            // usage until a later reading is taken.
            feeTemp.setFeeTempLastValue(feeTemp.getFeeTempThisValue());

            feeTemp.setFloorPriceSwitch(tb_floorPrice.isChecked());
            feeTemp.setFloorPrice(AppUtils.str2Float2(et_floorPrice_money.getText().toString()));
        } else {
            feeTemp.setFeeTempValue(AppUtils.str2Float2(et_fee_temp_price.getText().toString()));
            // Non-metered items are stored with unit 0. This also resets the field, so if a
            // duplicate keeps the screen open, switching back to the metered type shows unit 0.
            unit = 0;
        }
        feeTemp.setFeeTempUnit(unit);
        // On a duplicate a toast is shown and null is returned, which makes addFeeTemp stop
        // without closing the screen.
        if (checkFeeTemp(feeTemp)) {
            Tools.Toast_S(mContext, getString(R.string.error_fee_temp_same));
            feeTemp = null;
        }
        return feeTemp;
    }

    //费用项重复与否
    private boolean checkFeeTemp(FeeTemplate feeTemp) {
        // Edits skip the check, since name and type are locked then. Each listed name is trimmed
        // and compared with the new trimmed name, together with the type, and the first match
        // counts as a duplicate.
        if (this.feeTemp != null) return false;
        for (FeeTemplate _feeTemp : feeTemplates) {
            if (_feeTemp.getFeeTempName().trim().equals(feeTemp.getFeeTempName()) &&
                    _feeTemp.getFeeTempType() == feeTemp.getFeeTempType()) {
                return true;
            }
        }
        return false;
    }

    //保存之前的验证
    private boolean validate() {
        if (StringUtils.isEmpty(et_fee_temp_name.getText().toString())) {
            showMessgeDialog(Gravity.NO_GRAVITY, R.string.error_fee_temp_name_empty);
            et_fee_temp_name.requestFocus();
            return false;
        }

        // A price is required only for the metered type; an empty amount for any other type is
        // passed to str2Float2 as it is.
        if (feeTempType == FeeTemplate.type_reading && StringUtils.isEmpty(et_fee_temp_price.getText().toString())) {
            showMessgeDialog(Gravity.NO_GRAVITY, R.string.error_fee_temp_price_empty);
            et_fee_temp_price.requestFocus();
            return false;
        }
        return true;
    }

    private void setViewVisable() {
        tv_fee_temp_type.setText(feeTempTypes[tempIndex]);
        // The floor-price block is hidden first and only the metered case shows it again, so
        // moving away from the metered type hides it.
        ll_fee_floorPrice.setVisibility(View.GONE);
        switch (feeTempType) {
            case FeeTemplate.type_fixed:
                ll_fee_temp_price.setVisibility(View.VISIBLE);
                ll_fee_temp_item.setVisibility(View.GONE);  //表示本期
                ll_fee_temp_unit.setVisibility(View.GONE);
                tv_pirce_name.setText(R.string.text_customer_money);
                tv_remak.setText("");
                break;
            case FeeTemplate.type_reading:
                ll_fee_temp_price.setVisibility(View.VISIBLE);
                ll_fee_temp_item.setVisibility(View.VISIBLE);
                ll_fee_temp_unit.setVisibility(View.VISIBLE);
                // Unit 99 is replaced by 0 before units is indexed for the metered type.
                if (unit == 99) {
                    unit = 0;
                }
                tv_fee_temp_unit.setText(units[unit]);
                tv_pirce_name.setText(R.string.text_fee_temp_price);
                tv_remak.setText("");
                ll_fee_floorPrice.setVisibility(View.VISIBLE);
                break;
            // The hand-entered type hides the price and reading rows but leaves the unit row's
            // visibility and the price label as the previous type set them.
            case FeeTemplate.type_hand:
                tv_remak.setText(R.string.text_fee_temp_actaul_cost_hint);
                ll_fee_temp_price.setVisibility(View.GONE);
                ll_fee_temp_item.setVisibility(View.GONE);
                break;
        }


    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    Tools.hideInput(FeeTempAddActivity.this, v);
                    finish();
                    break;
                case R.id.btn_head_right:
                    Tools.hideInput(FeeTempAddActivity.this, v);
                    saveOrUpdate();
                    break;
                case R.id.ll_fee_temp_type:     //选择费用类型
                    View popView = LayoutInflater.from(mContext).inflate(R.layout.popview_wheel_view, null);
                    WheelView wheelView = popView.findViewById(R.id.wl_view);
                    wheelView.setOffset(2);
                    wheelView.setItems(Arrays.asList(feeTempTypes));
                    wheelView.setSeletion(tempIndex);
                    new CustomDialog.Builder(mContext)
                            .setTitle(R.string.text_fee_temp_type_hint)
                            .setView(popView)
                            .setCanceledOnTouchOutside(true)
                            .setNegativeButton(R.string.dlg_bt_confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            tempIndex = wheelView.getSeletedIndex();
                                            // Slot 0 becomes type 1, slot 1 becomes type 2, and
                                            // slot 2 becomes type_fixed instead of 3.
                                            feeTempType = tempIndex + 1;
                                            if (feeTempType == 3) {
                                                feeTempType = FeeTemplate.type_fixed;
                                            }
                                            setViewVisable();
                                        }
                                    })
                            .setPositiveButton(R.string.dlg_bt_cancel, null)
                            .create().show();
                    break;
                case R.id.ll_fee_temp_unit:     //选择单位
                    // Only metered items have a unit, so the tap is ignored for other types.
                    if (feeTempType != FeeTemplate.type_reading) {
                        return;
                    }
                    // Cycles the unit through 0, 1, 2 and back to 0, and a 99 also wraps to 0. For
                    // example, unit 2 becomes -1 and then 0.
                    if (unit == 2 || unit == 99) {
                        unit = -1;
                    }
                    unit = unit + 1;
                    tv_fee_temp_unit.setText(units[unit]);
                    break;
                case R.id.ll_select_templet:
                    Intent intent = new Intent(mContext, SelectFeeTempListActivity.class);
                    // Passes the current name to the template list; the chosen template comes back
                    // in onActivityResult.
                    intent.putExtra("itemName", et_fee_temp_name.getText().toString());
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        String temp = "";

        public void afterTextChanged(Editable s) {
            temp = s.toString();
            // Picks unit 1 when the name mentions 水 alone or none of the three characters, 2 when
            // it mentions 气 alone, and 0 when it mentions 电 alone. A name with two of them, such
            // as 水电, matches none of the checks and keeps the previous unit.
            if (checkUint(temp, "水", "气", "电") ||
                    (!temp.contains("水") && !temp.contains("气") && !temp.contains("电"))) {
                unit = 1;
            }
            if (checkUint(temp, "气", "水", "电")) {
                unit = 2;
            }
            if (checkUint(temp, "电", "气", "水")) {
                unit = 0;
            }
            tv_fee_temp_unit.setText(units[unit]);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * True only when the text contains target and none of the excludes; with no excludes it
     * reduces to a plain contains check.
     */
    private boolean checkUint(String text, String target, String... excludes) {
        boolean find = text.contains(target);
        boolean check = true;
        for (String str : excludes) {
            if (text.contains(str)) {
                check = false;
                break;
            }
        }
        return find && check;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chosen template's name is copied. Setting it fires the name watcher, which
        // picks the unit from that name.
        if (resultCode == RESULT_OK) {
            FeeTemplate feeTemplate = (FeeTemplate) data.getSerializableExtra("feeTemplate");
            et_fee_temp_name.setText(feeTemplate.getFeeTempName());
        }
    }
}
