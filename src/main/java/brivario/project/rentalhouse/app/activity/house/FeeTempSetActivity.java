/*
 * Collects the fee items for a tenant being added to a room, then creates that tenant and the
 * tenant's first bills. The house, room and customer arrive as intent extras. A background thread
 * loads smart-meter readings, the room's fee templates and earlier room readings, and a Handler
 * message with `what` 4 draws one row per template into `ll_fees`. From then on those rows, each
 * tagged with its `FeeTemplate`, hold the editable state: `getItemsFromLayout` rebuilds the list
 * from them before an add/edit screen opens and before saving. Saving builds either one combined
 * bill or a rent bill plus a utilities bill, sends them with the customer on a worker thread,
 * stores the result locally, and returns through `what` 1 to open the next screen.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.example.supertextview.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HistoryRoomTableValueDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.HouseFeeTemp;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.common.Constants;

public class FeeTempSetActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext = this;
    /**
     * Set just before `checkSharePeople`, and read only in the handler's `what` 1 branch to choose
     * between the contract draft screen and the tenant screen.
     */
    private boolean isSignElecContract;//是否签订电子合同标记（最后跳转使用）

    LinearLayoutCompat ll_fees;
    LinearLayout ll_add_item;
    SuperTextView stv_customer_hydropower, stv_remind, stv_cost_advance_days;
    AddAndSubtractView totalCustomer;
    private TextView tv_elec_contract, tv_save, tv_to_smart;
    int textColor;
    /**
     * Filled by the load thread and drawn in handler case 4. `actionFeeTempAdd` replaces it with a
     * snapshot of the rows on screen, so after the first load it reflects the rows as they were
     * when the add/edit screen last opened.
     */
    List<FeeTemplate> list = new ArrayList<>();
    House house = null;
    Room room = null;
    Customer customer = null;
    /**
     * Taken from the customer once in `initView` and used only to set the switch's starting state.
     * Saving reads the switch itself, not this field.
     */
    private boolean billCategory; //是否拆分水电费
    /**
     * Parsed from the smart-meter response, so it is null when the JSON has no "List". The "to
     * smart" button is shown only when it is non-null and non-empty, and that button is the only
     * route into `getSmartMeter`.
     */
    List<MeterSmartNew> smartFees;
    String[] ymd = null;

    List<FeeTemplate> historyList = null;
    /**
     * Maps a fee name to the last "this value" recorded for the room. When two history entries
     * share a name, the later one in `historyList` wins.
     */
    Map<String, Double> historyMap = new HashMap<>();

    /**
     * Default is one "月" per payment. `initData` overwrites it from the customer before it is
     * shown.
     */
    private int paymentNum_hydropower = 1;
    private String paymentPeriods_hydropower = "月";//交租频率
    /**
     * Starts at 0 rather than at the customer's value. It is written to the customer only when
     * saving.
     */
    private int costAdvanceDay = 0;//上期抄表提前的天数


    /**
     * True only while handler case 4 draws the first batch of rows. History readings are therefore
     * applied once, and are not re-applied to rows rebuilt after an add or a smart-meter refresh.
     */
    private boolean isFirstLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feetemp_set);
        // All three extras are required: `initView` reads `customer` straight away, and `initData`
        // reads `room` and `house`.
        house = (House) getIntent().getSerializableExtra("house");
        room = (Room) getIntent().getSerializableExtra("room");
        customer = (Customer) getIntent().getSerializableExtra("customer");

        textColor = getResources().getColor(R.color.main_color);
        ymd = getResources().getStringArray(R.array.ymd);
        registeRefreshReceiver();
        initHead();
        // `initView` must run before `initData`, because `initData` reads `billCategory` and
        // `stv_customer_hydropower`, which are both set here.
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_previous);
        tv_head_left.setVisibility(View.VISIBLE);
        iv_head_left.setVisibility(View.GONE);

        // This header button and `tv_save` share one `onClick` branch, so either one saves.
        btn_head_right.setText("保存");

        tv_head_middle.setText(R.string.text_feeTemp_set);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    private void initView() {
        // Only `billCategory_split` counts as split; every other category starts with the switch
        // off.
        billCategory = customer.getBillCategory() == Customer.billCategory_split;

        stv_customer_hydropower = findViewById(R.id.stv_customer_hydropower);
        ll_add_item = findViewById(R.id.ll_add_item);
        ll_add_item.setOnClickListener(this);

        ll_fees = findViewById(R.id.ll_fees);
        totalCustomer = findViewById(R.id.totalCustomer);
        tv_elec_contract = findViewById(R.id.tv_elec_contract);
        tv_save = findViewById(R.id.tv_save);


        tv_to_smart = findViewById(R.id.tv_to_smart);
        stv_remind = findViewById(R.id.stv_remind);
        stv_cost_advance_days = findViewById(R.id.stv_cost_advance_days);
        stv_cost_advance_days.setOnClickListener(this);
        stv_customer_hydropower.setOnClickListener(this);
        tv_elec_contract.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // The switch and the two split-only rows start out in agreement. The listener below keeps
        // them in step afterwards.
        stv_remind.setSwitchIsChecked(billCategory);//是否支持拆分频率
        stv_customer_hydropower.setVisibility(billCategory ? View.VISIBLE : View.GONE);
        stv_cost_advance_days.setVisibility(billCategory ? View.VISIBLE : View.GONE);

        // This only toggles visibility. The split or combined choice takes effect in
        // `addCustomer`, which reads the switch state at save time.
        stv_remind.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                stv_customer_hydropower.setVisibility(View.VISIBLE);
                stv_cost_advance_days.setVisibility(View.VISIBLE);
            } else {
                stv_customer_hydropower.setVisibility(View.GONE);
                stv_cost_advance_days.setVisibility(View.GONE);
            }
        });

        // Any touch on the scroll content closes a row that was slid open for deletion. Returning
        // false leaves the touch to the scroll view, so scrolling still works.
        findViewById(R.id.sl_content).setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;

        });

        // The sharing count starts at 1. A value of 0 triggers the confirmation dialog in
        // `checkSharePeople`.
        totalCustomer.setValue(1);
        stv_cost_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(costAdvanceDay));

        tv_to_smart.setOnClickListener(view -> getSmartMeter());
    }

    /**
     * 初始化数据
     */
    void initData() {
        // When bills are not split, the utilities frequency copies the rent frequency. If the user
        // then switches to split, the dialog starts from the rent values. For example, rent every
        // 3 "月" shows "3月/次".
        if (billCategory) {
            paymentNum_hydropower = customer.getPaymentNum_hydropower();
            paymentPeriods_hydropower = customer.getPaymentPeriods_hydropower();
        } else {
            paymentNum_hydropower = customer.getPaymentNum();
            paymentPeriods_hydropower = customer.getPaymentPeriods();
        }
        stv_customer_hydropower.setRightString(paymentNum_hydropower + paymentPeriods_hydropower + "/次");

        showProcessDialog(null);
        // Network and database work stay off the UI thread. The results reach the UI only through
        // handler message 4, which also draws the rows.
        new Thread(() -> {
            AppApi.AppApiResponse response = RoomApi.checkSmartMeter(room.getId());//查询绑定的智能电表
            String feeTemps = AppUtils.getStrByJson(response.content, "List");
            Gson gson = new Gson();
            smartFees = gson.fromJson(feeTemps, new TypeToken<List<MeterSmartNew>>() {
            }.getType());

            // Templates are loaded only when the house uses fee templates. Otherwise `list` stays
            // empty and rows appear only when the user adds them.
            if (house.isUseFeeTemplate()) {//启用费用模板判断
                AppApi.AppApiResponse tenantResponse = RoomApi.getByAddTenant(room.getId());//获取添加租客初始费用模板（专用模板）
                String feeTemps2 = AppUtils.getStrByJson(tenantResponse.content, "list");
                List<HouseFeeTemp> houseFeeTemp = gson.fromJson(feeTemps2, new TypeToken<List<HouseFeeTemp>>() {
                }.getType());
                if (houseFeeTemp != null) {
                    for (HouseFeeTemp t : houseFeeTemp) {
                        FeeTemplate feeTemplat = new FeeTemplate();
                        feeTemplat.setFeeTempId(t.getFeeTempId());
                        feeTemplat.setFeeTempName(t.getItemName());
                        feeTemplat.setFeeTempType(t.getItemType());
                        feeTemplat.setFeeTempLastValue(t.getLastValue());
                        feeTemplat.setFeeTempThisValue(t.getThisValue());
                        feeTemplat.setFeeTempValue(t.getItemMoney());
                        feeTemplat.setFeeTempPrice(t.getItemPrice());
                        feeTemplat.setFeeTempUnit(t.getItemUnit());
                        feeTemplat.setFloorPrice(t.getFloorPrice());
                        list.add(feeTemplat);
                    }
                }
                // When the server returns no templates, local templates are used instead. The
                // assignment replaces `list` with the DAO's list.
                if (list == null || list.size() == 0)//如果服务器端没有初始费用则从本地读取获取，
                {
                    list = FeeTemplateDao.getFeeTemplateByHouseOrSys(null);
                }
            }

            // Earlier readings are keyed by the room id. They prefill reading-type rows during the
            // first draw.
            historyList = HistoryRoomTableValueDao.getHistoryRoomTableFeeTempList(room.getId());
            if (null != historyList && historyList.size() > 0) {
                for (FeeTemplate feeTemplate : historyList) {
                    historyMap.put(feeTemplate.getFeeTempName(), feeTemplate.getFeeTempThisValue());
                }
            }
            // Sorting happens before the message is sent, so the rows are drawn in their final
            // order.
            getListSort();
            Message message = handler.obtainMessage(4);
            // The message always carries a SUCCESS response, so the handler always reaches the
            // drawing branch of case 4.
            message.obj = new AppApi.AppApiResponse("SUCCESS", "");
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Sorts with `FeeUtils`, then regroups the list so that reading fees come first, then
     * hand-entered amounts, then fixed amounts, keeping the sorted order within each group.
     * Example: [fixed A, reading B, hand C] becomes [B, C, A]. An item whose type is none of the
     * three is not re-added after `clear`, so it drops out of the list.
     */
    private void getListSort() {
        if (list != null && list.size() > 0) {
            FeeUtils.feeListSort(list);

            // 按类型分组：抄表类、金额类、其他
            List<FeeTemplate> feeTemplates1 = new ArrayList<>();
            List<FeeTemplate> feeTemplates2 = new ArrayList<>();
            List<FeeTemplate> feeTemplates3 = new ArrayList<>();
            for (FeeTemplate feeTemplate : list) {
                if (feeTemplate.getFeeTempType() == FeeTemplate.type_reading) {
                    feeTemplates1.add(feeTemplate);
                } else if (feeTemplate.getFeeTempType() == FeeTemplate.type_hand) {
                    feeTemplates2.add(feeTemplate);
                } else if (feeTemplate.getFeeTempType() == FeeTemplate.type_fixed) {
                    feeTemplates3.add(feeTemplate);
                }
            }
            // Clearing is safe because every item is already held in one of the three group lists.
            list.clear();

            if (feeTemplates1.size() > 0) {
                list.addAll(feeTemplates1);
            }
            if (feeTemplates2.size() > 0) {
                list.addAll(feeTemplates2);
            }
            if (feeTemplates3.size() > 0) {
                list.addAll(feeTemplates3);
            }
        }
    }

    /**
     * Rebuilds every row from the values on screen. A row's this-value is replaced by the meter's
     * new value when the fee names match exactly. Rows without a matching meter keep what the user
     * typed.
     */
    private void getSmartMeter() {
        if (smartFees.size() > 0) {
            List<FeeTemplate> templates = getItemsFromLayout();
            ll_fees.removeAllViews();
            for (FeeTemplate feeTemplate : templates) {
                for (MeterSmartNew meterSmartFee : smartFees) {
                    // The first meter with a matching name wins; `break` skips any later
                    // duplicates.
                    if (feeTemplate.getFeeTempName().equals(meterSmartFee.getFeeTempName())) {
                        feeTemplate.setFeeTempThisValue(meterSmartFee.getNewValue());
                        break;
                    }
                }
                addRowItem(feeTemplate);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_add_item://添加
                // A null `currUpdateView` is how `onActivityResult` knows the result is a new item
                // rather than an edit.
                currUpdateView = null;
                actionFeeTempAdd();
                break;
            case R.id.btn_head_right://保存文字
            case R.id.tv_save://保存文字

                // Both the save path and the contract path below are guarded against a quick
                // second tap.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }

                // The flag must be set before `checkSharePeople`, because the save's result
                // handler reads it once the worker thread finishes.
                isSignElecContract = false;
                checkSharePeople();

                break;
            case R.id.tv_elec_contract: //签订电子合同
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                isSignElecContract = true;
                checkSharePeople();
                break;
            case R.id.stv_cost_advance_days://上期抄表提前
                showAdvanceDays();
                break;
            case R.id.stv_customer_hydropower://缴租频率
                showHydropowerDlg();
                break;
            default:
                break;
        }
    }

    /**
     * Snapshots the rows into `list` so the add/edit screen receives the current items, including
     * values typed but not yet saved. When editing, the row's tag is also passed as "feeTemp".
     * `onActivityResult` does not check the request code 0.
     */
    private void actionFeeTempAdd() {
        Intent intent = new Intent(this, FeeTempAddActivity.class);
        list = getItemsFromLayout();
        intent.putExtra("feeTemplates", (Serializable) list);
        if (null != currUpdateView) {
            intent.putExtra("feeTemp", (FeeTemplate) currUpdateView.getTag());
        }
        startActivityForResult(intent, 0);
    }

    void showHydropowerDlg() {
        // The callback delivers a two-element String array: the count as a number string at index
        // 0, and the period word at index 1.
        DialogUtils.showPaymentNumDialog(mContext, paymentNum_hydropower, paymentPeriods_hydropower, 100, o -> {
            String[] map = (String[]) o;
            paymentNum_hydropower = Integer.parseInt(map[0]);
            paymentPeriods_hydropower = map[1];
            stv_customer_hydropower.setRightString(paymentNum_hydropower + paymentPeriods_hydropower + "/次");

        });
    }


    private void showAdvanceDays() {
        DialogUtils.showAdvanceDays(mContext, costAdvanceDay, o -> {
            // The dialog returns an object whose `toString` parses as an integer number of days.
            costAdvanceDay = Integer.parseInt(o.toString());
            stv_cost_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(costAdvanceDay));
        });
    }


    /**
     * Turns each row into a `BillFee`, copies the screen settings onto the customer, and builds
     * the bill list for the server. Bill order matters: index 0 later receives `billId`, and index
     * 1, which exists only when split, receives `feeBillId`.
     */
    void addCustomer() {
        List<FeeTemplate> itemsFromLayout = getItemsFromLayout();
        List<BillFee> billFeeList = new ArrayList<BillFee>();
        if (itemsFromLayout != null && itemsFromLayout.size() > 0) {
            for (FeeTemplate feetemplate : itemsFromLayout) {
                billFeeList.add(feetemplate.ToBillFee());
            }
        }

        // `totalCustomer` is read again here, after any zero-count confirmation has been given.
        customer.setTotalCustomer(totalCustomer.getValue());//均摊人数
        customer.setCostAdvanceDays(costAdvanceDay); //抄表提前时间天数
        customer.setPaymentNum_hydropower(paymentNum_hydropower);
        customer.setPaymentPeriods_hydropower(paymentPeriods_hydropower);

        showProcessDialog(null);
        List<Bill> bills = new ArrayList<Bill>();

        // Combined mode makes one bill that carries both the rent and every fee row.
        if (!stv_remind.getSwitchIsChecked()) {//合并
            customer.setBillCategory(Customer.billCategory_blend);
            Bill bill = getBill(customer, Bill.billCategory_blend);
            bill.billFeeList = billFeeList;
            bills.add(bill);
        } else {//拆分
            // Split mode makes a rent bill with no fee rows, followed by a utilities bill that
            // carries them.
            customer.setBillCategory(Customer.billCategory_split);
            Bill bill_rent = getBill(customer, Bill.billCategory_rent);
            bills.add(bill_rent);
            Bill bill_fee = getBill(customer, Bill.billCategory_hydropower);
            bill_fee.billFeeList = billFeeList;
            bills.add(bill_fee);
        }

        // Every outcome, success or failure, is sent as handler message 1 with the response
        // attached.
        new Thread(() -> {
            AppApi.AppApiResponse response = CustomerApi.addCustomer(customer, bills);
            if ("SUCCESS".equals(response.resultCode)) {
                CustomerApi.CustomerAddResult customerAddResult = CustomerApi.parseAddCustomer(response.content.toString());
                customer.setId(customerAddResult.customerId);
                customer.setBindCode(customerAddResult.bindCode);
                customer.setCreateTime(customerAddResult.createTime);
                customer.setQrCodeUrl(customerAddResult.qrCodeUrl);
                // `bills.get(0)` is the combined bill or the rent bill, because of the order in
                // which the bills were added above.
                bills.get(0).setId(customerAddResult.billId);
                if (customer.getBillCategory() == Customer.billCategory_split) {
                    bills.get(1).setId(customerAddResult.feeBillId);
                }
                // Identity ids are matched to the customer's identities by position. This requires
                // the server's `identityids` to follow the same order and to be at least as long.
                if (customer.identities != null && customer.identities.size() > 0) {
                    for (int i = 0; i < customer.identities.size(); i++)
                        customer.identities.get(i).setId(Integer.parseInt(customerAddResult.identityids.get(i)));
                }


                List<FeeTemplate> feeTemplates = customerAddResult.feeTemplateList;
                List<HouseBillTemplate> houseBillTemplates = customerAddResult.houseBillTemplateList;

                // If the local save fails, the result code is changed so the handler reports an
                // error, even though the server call succeeded.
                if (!CustomerDao.save(customer, bills, feeTemplates, houseBillTemplates, house)) {
                    response.resultCode = "DbException";
                }

                // These cached values are updated only on a successful server response.
                Config.setAdvanceDays(customer.getAdvanceDays());//更新缓存提前收租天数
                Config.setCostAdvanceDays(customer.getCostAdvanceDays());
            }

            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }


    /**
     * A sharing count of 0 means reading fees record readings but produce no charge. The dialog
     * asks for confirmation, and only a callback value of 0 goes on to save.
     */
    private void checkSharePeople() {
        if (totalCustomer.getValue() == 0) {//均摊人数为0时需要提示
            DialogUtils.showSureOrCancelDialog(mContext, "提示", "租客的均摊人数设置为0,账单中的抄表费用将只记录读数不产生费用。您确定吗？", o -> {
                if (Integer.parseInt(o.toString()) == 0) {
                    addCustomer();
                }
            });
        } else {
            addCustomer();
        }
    }


    /**
     * Builds a first bill for the customer's start date with a new random id. `getDateByCustomer`
     * gives the start of the next period, and the end date is one day before it. Combined and rent
     * bills carry the deposit and rent and fall due on the start date. A utilities bill falls due
     * `costAdvanceDays` before its end date, so with an advance of 3 it falls due three days
     * before the end date.
     */
    Bill getBill(Customer customer, int billCategory) {
        Bill bill = new Bill();
        bill.setId(UUID.randomUUID().toString());
        // For a new customer this reads the id before the server assigns one; the success path
        // later sets the id on the customer only.
        bill.setCustomerId(customer.getId());
        bill.setBillCategory(billCategory);
        bill.setBillType(Bill.firstBill_type);

        String beginDate = customer.getRentalStartDate();
        String startDate = customer.getRentalStartDate();
        // The category is passed along, so split rent and utilities bills can get different
        // periods.
        startDate = AppUtils.getDateByCustomer(startDate, customer, billCategory);
        String endDate = CalendarUtils.addDay(startDate, -1);//开始日期减一天

        bill.setRentStart(beginDate);//起租日期
        bill.setRentENd(endDate);//结束日期
        if (billCategory == Bill.billCategory_blend || billCategory == Bill.billCategory_rent) {
            bill.setPledge(customer.getDeposit());
            bill.setRent(customer.getRent());
            bill.setRentDay(beginDate);
        } else {
            String rentDay = CalendarUtils.addDay(endDate, -customer.getCostAdvanceDays());
            bill.setRentDay(rentDay);//结束日期减去抄表提前天数
        }
        return bill;
    }

    /**
     * A leaseContractId of 0 is passed together with the new customer's id.
     */
    private void actionElecContract() {
        Intent intent = new Intent(this, LeaseContractDraftActivity.class);
        intent.putExtra("customerId", customer.getId());
        intent.putExtra("leaseContractId", 0);
        startActivity(intent);
    }

    void toCustomerInActivity() {
        Intent intent = new Intent(this, CustomerInActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customer", customer);
        startActivity(intent);
    }


    /**
     * Created during activity construction on the main thread, so messages from the worker threads
     * run here on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed first, for both success and error.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Any code other than SUCCESS, including the "DbException" set in `addCustomer`, goes
            // to `handleError` and skips both branches.
            if (!"SUCCESS".equals(response.resultCode)) {
                handleError(response);
            } else {
                switch (msg.what) {
                    // Navigation comes before `finish`. The broadcast then tells other screens
                    // that a customer was added.
                    case 1:
                        if (isSignElecContract) {
                            actionElecContract();
                        } else {
                            toCustomerInActivity();
                        }
                        finish();
                        sendBroadcast(Constants.CustomerAdd);
                        break;
                    case 4:
                        // The smart-meter button is shown only when at least one bound meter was
                        // returned.
                        boolean isHaveFee = false;
                        if (smartFees != null && smartFees.size() > 0) {
                            isHaveFee = true;
                        }
                        tv_to_smart.setVisibility(isHaveFee ? View.VISIBLE : View.GONE);
                        // Set on each side of the loop so `addRowItem` applies history values only
                        // during this first draw.
                        isFirstLoad = true;
                        if (null != list) {
                            for (FeeTemplate feeTemplate : list) {
                                addRowItem(feeTemplate);
                            }
                        }
                        isFirstLoad = false;
                        break;
                }

            }
        }
    };

    /**
     * Inflates one row and stores the template as the view's tag; `getItemsFromLayout`,
     * `getFeeByView` and `actionFeeTempAdd` all read that tag back. Reading rows show a locked
     * unit price, a floor-price label and an editable reading, and tapping them opens the edit
     * screen. Other rows show their amount in the price field and hide the reading.
     */
    void addRowItem(FeeTemplate feeTemplate) {
        if (feeTemplate == null) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        View convertView = inflater.inflate(R.layout.item_fee_set, null);


        ConstraintLayout cl_content = convertView.findViewById(R.id.cl_content);
        ImageView iv_item_delete = convertView.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = convertView.findViewById(R.id.tv_delete_releay);

        TextView tv_feeTempName = convertView.findViewById(R.id.tv_feeTempName);
        DecimalLimit2EditText et_feeTempPrice = convertView.findViewById(R.id.et_feeTempPrice);
        TextView tv_feeTempUnit = convertView.findViewById(R.id.tv_feeTempUnit);
        TextView tv_floor_price = convertView.findViewById(R.id.tv_floor_price);
        DecimalLimit2EditText et_feeTempThisValue = convertView.findViewById(R.id.et_feeTempThisValue);
        Group group_init_reading = convertView.findViewById(R.id.group_init_reading);
        group_init_reading.setVisibility(feeTemplate.getFeeTempType() == FeeTemplate.type_reading ? View.VISIBLE : View.GONE);
        ImageView iv_arrow = convertView.findViewById(R.id.iv_arrow);

        // The tag is the only link between a row and its template. Unit, type, id and floor price
        // are all read from it later.
        convertView.setTag(feeTemplate);

        // Tapping the delete icon slides the row aside to reveal the confirm button; the second
        // tap on that button removes the row.
        iv_item_delete.setOnClickListener(v -> {
            AnimatorUtils.startMove(cl_content, tv_delete_releay);
        });

        // The row is removed only from the layout. It disappears from `list` the next time
        // `getItemsFromLayout` replaces it.
        tv_delete_releay.setOnClickListener(v -> {
            AnimatorUtils.ll_curr_item = null;
            ll_fees.removeView(convertView);
        });

        // Only reading-type rows are prefilled from the room's earlier readings.
        if (feeTemplate.getFeeTempType() == FeeTemplate.type_reading) {//自动赋值历史记录

            Double value = historyMap.get(feeTemplate.getFeeTempName());

            // On the first draw, both last and this values become the recorded reading, so the new
            // tenant's first reading starts where the room left off.
            if (null != value && isFirstLoad) {
                feeTemplate.setFeeTempThisValue(value);
                feeTemplate.setFeeTempLastValue(value);
            }


            tv_feeTempUnit.setText(Config.getFeeTempUnit(feeTemplate.getFeeTempUnit()));
            // A floor price is shown only when its switch is on and the amount is above 0.
            // Otherwise the row reads "无保底".
            tv_floor_price.setText(feeTemplate.isFloorPriceSwitch() && feeTemplate.getFloorPrice() > 0 ? getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(feeTemplate.getFloorPrice()) : "无保底");
            et_feeTempPrice.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempPrice()));
            tv_feeTempUnit.setOnClickListener(v -> et_feeTempPrice.requestFocus());
            // The typed reading is copied into the tag before the edit screen opens, so the screen
            // starts from the value on screen.
            cl_content.setOnClickListener(v -> {
                        currUpdateView = convertView;
                        getFeeByView();
                        actionFeeTempAdd();
                    }
            );
            iv_arrow.setVisibility(View.VISIBLE);

        } else {
            // For amount rows the price field holds the fee amount, and `getItemsFromLayout` reads
            // it back as `FeeTempValue`.
            et_feeTempPrice.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempValue()));
            et_feeTempThisValue.setVisibility(View.GONE);
            et_feeTempThisValue.setEnabled(false);
            et_feeTempThisValue.setHint("0.00");
            // Hand-entered rows note that their amount resets next period; fixed rows show "-".
            tv_floor_price.setText(feeTemplate.getFeeTempType() == FeeTemplate.type_hand ? "金额下期归零" : "-");
            iv_arrow.setVisibility(View.GONE);
            tv_feeTempUnit.setText("");
            tv_feeTempUnit.setOnClickListener(null);
        }

        // The price can be typed only for non-reading rows. Reading prices change only through the
        // edit screen.
        et_feeTempPrice.setViewEnabled(feeTemplate.getFeeTempType() != FeeTemplate.type_reading);//电和水的不支持右边修改单价了

        et_feeTempPrice.setTextColor(CommonUtils.getColor(feeTemplate.getFeeTempType() != FeeTemplate.type_reading ? R.color.main_color : R.color.GrayLight2));

        tv_feeTempName.setText(feeTemplate.getFeeTempName());
        // Set for every row, but the field is hidden for non-reading rows. Their parsed value
        // still feeds last/this when rows are collected.
        et_feeTempThisValue.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempThisValue()));

        // The row is appended, so the rows appear in the same order as the templates passed in.
        ll_fees.addView(convertView);

    }

    /**
     * 当前编辑的行
     */
    private View currUpdateView;

    /**
     * Handles only RESULT_OK, and expects `data` to contain "feeTemplate".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            FeeTemplate feeTemplate = (FeeTemplate) data.getSerializableExtra("feeTemplate");

            // A new item is put at index 0 and the whole list is redrawn. `getListSort` then moves
            // it into its type group, so it appears at the top of that group rather than at the
            // top of the screen.
            if (null == currUpdateView) {//代表新增，插入最前面
                ll_fees.removeAllViews();
                if (null != list) {

                    // `list` here is the snapshot taken in `actionFeeTempAdd`, so redrawing keeps
                    // the values the other rows held at that moment.
                    list.add(0, feeTemplate);
                    getListSort();
                    for (FeeTemplate fee : list) {
                        addRowItem(fee);
                    }
                }
            } else {
                // An edit updates only the tapped row, in place. `currUpdateView` keeps pointing
                // at it until the add button clears it.
                setCurrUpdateView(feeTemplate);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the edited row's tag with the returned template and refreshes its price, unit,
     * floor-price label and reading from it.
     */
    private void setCurrUpdateView(FeeTemplate feeTemplate) {
        DecimalLimit2EditText et_feeTempPrice = currUpdateView.findViewById(R.id.et_feeTempPrice);
        TextView tv_feeTempUnit = currUpdateView.findViewById(R.id.tv_feeTempUnit);
        TextView tv_floor_price = currUpdateView.findViewById(R.id.tv_floor_price);
        DecimalLimit2EditText et_feeTempThisValue = currUpdateView.findViewById(R.id.et_feeTempThisValue);
        feeTemplate.setFloorPrice(feeTemplate.getFloorPrice());
        feeTemplate.setFloorPriceSwitch(feeTemplate.floorPriceSwitch);


        // The tag must be replaced so that later saves and edits read the returned template, not
        // the old one.
        currUpdateView.setTag(feeTemplate);

        et_feeTempPrice.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempPrice()));

        et_feeTempPrice.setViewEnabled(feeTemplate.getFeeTempType() != FeeTemplate.type_reading);//电和水的不支持右边修改单价了
        et_feeTempPrice.setTextColor(CommonUtils.getColor(feeTemplate.getFeeTempType() != FeeTemplate.type_reading ? R.color.main_color : R.color.GrayLight2));

        tv_feeTempUnit.setText(Config.getFeeTempUnit(feeTemplate.getFeeTempUnit()));
        tv_floor_price.setText(feeTemplate.isFloorPriceSwitch() && feeTemplate.getFloorPrice() > 0 ? getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(feeTemplate.getFloorPrice()) : "无保底");
        et_feeTempThisValue.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempThisValue()));
    }


    /**
     * Writes the reading typed in the current row into its tagged template. `currUpdateView` must
     * already be set.
     */
    private void getFeeByView() {
        DecimalLimit2EditText et_feeTempThisValue = currUpdateView.findViewById(R.id.et_feeTempThisValue);
        FeeTemplate feeTemplate = (FeeTemplate) currUpdateView.getTag();
        feeTemplate.setFeeTempThisValue(et_feeTempThisValue.getDouble());
    }

    /**
     * Builds new templates from the rows in screen order, taking the fixed fields from each tag
     * and the numbers from the input fields. Each row's root view must be a `LinearLayout`,
     * because of the cast.
     */
    List<FeeTemplate> getItemsFromLayout() {
        int count = ll_fees.getChildCount();
        List<FeeTemplate> templates = new ArrayList<FeeTemplate>();
        for (int i = 0; i < count; i++) {
            LinearLayout v = (LinearLayout) ll_fees.getChildAt(i);
            FeeTemplate oldTemp = (FeeTemplate) v.getTag();
            DecimalLimit2EditText et_feeTempPrice = v.findViewById(R.id.et_feeTempPrice);
            DecimalLimit2EditText et_feeTempThisValue = v.findViewById(R.id.et_feeTempThisValue);

            // The reading typed on screen becomes both the last and the this value. For example,
            // typing 120.5 gives last = this = 120.5, the starting reading for the next bill.
            double feeTempThisValue = AppUtils.str2Float2(et_feeTempThisValue.getEditeText().toString());//本次读数

            FeeTemplate feeTemplate = new FeeTemplate();
            feeTemplate.setFeeTempName(oldTemp.getFeeTempName());
            feeTemplate.setFeeTempUnit(oldTemp.getFeeTempUnit());
            feeTemplate.setFeeTempType(oldTemp.getFeeTempType());
            feeTemplate.setFeeTempLastValue(feeTempThisValue);//录入的值即为上次读数
            feeTemplate.setFeeTempThisValue(feeTempThisValue);//录入的值即为本次读数
            feeTemplate.setFeeTempId(oldTemp.getFeeTempId());

            templates.add(feeTemplate);
            // The template is already in the result list. The fields set below apply to the same
            // object.
            if (feeTemplate.getFeeTempType() == FeeTemplate.type_reading) { //电和水有设置单价
                feeTemplate.setFeeTempPrice(AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()));
                feeTemplate.setFloorPrice(oldTemp.getFloorPrice());
                feeTemplate.setFloorPriceSwitch(oldTemp.isFloorPriceSwitch());
            } else {//具体金额时直接录入费用为最终结果
                feeTemplate.setFeeTempValue(AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()));
            }
        }
        return templates;
    }


}
