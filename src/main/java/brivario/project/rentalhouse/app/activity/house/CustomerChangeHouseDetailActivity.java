/*
 * Runs the tenant room-change settlement screen: it moves a customer to another room and settles
 * the old room's open bills. loadList fills the shared fields on a worker thread. It finds the
 * customer's open rent and hydropower bills, or builds the next ones. It also loads the target
 * house's fee templates and the target room's last meter readings. The UI thread then shows the
 * reading fees as editable rows. On confirm, onClick validates the rows and changeRoom turns the
 * old readings into settlement fees. changeRoom then submits through CustomerApi.changeHouse and,
 * on success, applies CustomerDao.changeRoom locally. The result reaches handler, which broadcasts
 * the change and may offer to update phone contacts before the activity finishes.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HistoryRoomTableValueDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class CustomerChangeHouseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that changeRoom posts to handler and handleMessage switches on to tell a
     * finished room change apart.
     */
    private static final int what_changeRoom = 2;

    TextView tv_customer_deposit_old, tv_customer_rent_old, tv_change_confirm;
    DecimalLimit2EditText et_customer_deposit_new, et_customer_rent_new;
    LinearLayout ll_old_fee, ll_old_fee_add_hy, ll_old_fee_add_rent, ll_new_fee, ll_new_fee_add;
    TextView tv_notfeeoldhint, tv_notfeenewhint;
    LinearLayout ll_old_fee_title, ll_new_fee_title;
    /**
     * Kept for callbacks and lambdas, where a plain this would not refer to the activity.
     */
    private Context context = this;
    House oldHouse = null;
    Room oldRoom = null;
    Customer oldCustomer = null;
    String toRoomId = "", toHouseId = "";
    House newHouse = null;
    Room newRoom = null;
    Customer newCustomer = null;
    /**
     * Values loaded for display only; changeRoom declares locals of the same names holding what
     * the user typed.
     */
    double deposit = 0, rent = 0;
    /**
     * Fees of the open rent and hydropower bills; they stay null when the bill was built fresh by
     * createNewBill.
     */
    List<BillFee> feeList_hy, feeList_rent;
    /**
     * Non-reading fees split off on the UI thread; they are carried into the submitted bills
     * unchanged, with no row shown.
     */
    List<BillFee> notReadingFeeList_hy = new ArrayList<>();
    List<BillFee> notReadingFeeList_rent = new ArrayList<>();
    /**
     * Reading values last recorded for the target room, keyed by fee name in historyMap so
     * addNewItem can prefill its rows.
     */
    List<FeeTemplate> feeTemplateList, historyList = null;
    Map<String, Double> historyMap = new HashMap<>();
    /**
     * hy_bill stays null for blended customers, whose single bill is held in rent_bill.
     */
    Bill hy_bill = null, rent_bill = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_changehouse_detail);

        toRoomId = getIntent().getStringExtra("toRoomId");
        toHouseId = getIntent().getStringExtra("toHouseId");
        // The customer, room and house must be passed as Serializable extras; oldCustomer is
        // dereferenced right away, so a missing extra fails here.
        oldCustomer = (Customer) getIntent().getSerializableExtra("customer");
        oldRoom = (Room) getIntent().getSerializableExtra("room");
        oldHouse = (House) getIntent().getSerializableExtra("house");
        // newCustomer is the object changeRoom edits and submits; oldCustomer is still read later
        // for the deposit difference and the reading share.
        newCustomer = (Customer) oldCustomer.deepCopy();
        // Registered before any sync can start so the ContractSyncComplete broadcast triggered by
        // updateCustomerToAddress is not missed.
        registeReceiver();
        initHead();
        initView();
        loadList();
        registeRefreshReceiver();
        OperationLogApi.AddLog("换房-费用结算", null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_customerinfo);
        tv_head_middle.setText(R.string.text_customer_changehouse_info_);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    public void initView() {
        tv_customer_deposit_old = (TextView) findViewById(R.id.tv_customer_deposit_old);
        tv_customer_rent_old = (TextView) findViewById(R.id.tv_customer_rent_old);
        tv_change_confirm = (TextView) findViewById(R.id.tv_change_confirm);
        et_customer_deposit_new = (DecimalLimit2EditText) findViewById(R.id.et_customer_deposit_new);
        et_customer_rent_new = (DecimalLimit2EditText) findViewById(R.id.et_customer_rent_new);
        ll_old_fee = (LinearLayout) findViewById(R.id.ll_old_fee);
        ll_old_fee_add_hy = (LinearLayout) findViewById(R.id.ll_old_fee_add_hy);
        ll_old_fee_add_rent = (LinearLayout) findViewById(R.id.ll_old_fee_add_rent);
        ll_new_fee = (LinearLayout) findViewById(R.id.ll_new_fee);
        ll_new_fee_add = (LinearLayout) findViewById(R.id.ll_new_fee_add);
        tv_notfeeoldhint = (TextView) findViewById(R.id.tv_notfeeoldhint);
        tv_notfeenewhint = (TextView) findViewById(R.id.tv_notfeenewhint);
        ll_old_fee_title = findViewById(R.id.ll_old_fee_title);
        ll_new_fee_title = findViewById(R.id.ll_new_fee_title);
        tv_change_confirm.setOnClickListener(this);
        // Disabled until loadList has set newHouse, newRoom and the bills, which onClick and
        // changeRoom dereference.
        tv_change_confirm.setEnabled(false);
    }

    /**
     * Database reads run off the main thread. All view work happens in the runOnUiThread block,
     * which enables confirm only at its end.
     */
    void loadList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                newHouse = HouseDao.getById(toHouseId);
                newRoom = RoomDao.getById(toRoomId);
                // Split customers have separate rent and hydropower bills; others have one blended
                // bill that carries every fee.
                if (oldCustomer.getBillCategory() == Customer.billCategory_split) {
                    hy_bill = BillDao.getFirstNotToAccountBillByCustomer(oldCustomer, Bill.billCategory_hydropower);
                    rent_bill = BillDao.getFirstNotToAccountBillByCustomer(oldCustomer, Bill.billCategory_rent);
                    deposit = oldCustomer.getDeposit();
                    // Without an open rent bill, the next one is built after the last accounted
                    // bill; feeList_rent stays null, so no old reading rows appear for it.
                    if (rent_bill == null) {
                        Bill lastbill = BillDao.getFirstToAccountBillByCustomer(oldCustomer, Bill.billCategory_rent);
                        rent_bill = createNewBill(lastbill, Bill.billCategory_rent);
                    } else {
                        feeList_rent = BillFeeDao.getListByBillId(rent_bill.getId());
                    }
                    rent = oldCustomer.getRent();

                    if (hy_bill != null) {
                        feeList_hy = BillFeeDao.getListByBillId(hy_bill.getId());
                    } else {
                        Bill lastbill_hy = BillDao.getFirstToAccountBillByCustomer(oldCustomer, Bill.billCategory_hydropower);
                        hy_bill = createNewBill(lastbill_hy, Bill.billCategory_hydropower);
                    }
                } else {
                    // Blended case: only rent_bill is filled and hy_bill stays null, so only
                    // ll_old_fee_add_rent receives rows.
                    rent_bill = BillDao.getFirstNotToAccountBillByCustomer(oldCustomer, Bill.billCategory_blend);
                    deposit = oldCustomer.getDeposit();
                    if (rent_bill != null) {
                        feeList_rent = BillFeeDao.getListByBillId(rent_bill.getId());
                    } else {
                        Bill lastbill = BillDao.getFirstToAccountBillByCustomer(oldCustomer, Bill.billCategory_blend);
                        rent_bill = createNewBill(lastbill, Bill.billCategory_blend);
                    }
                    rent = oldCustomer.getRent();
                }
                //加载新租客账单费用
                if (newHouse.isUseFeeTemplate()) {
                    feeTemplateList = FeeTemplateDao.getFeeTemplateByHouseOrSys(newHouse);
                    if (feeTemplateList == null || feeTemplateList.size() == 0) {
                        feeTemplateList = FeeTemplateDao.getFeeTemplateByHouseOrSys(null);
                    }
                }
                // On duplicate template names, the later entry overwrites the earlier one in
                // historyMap.
                historyList = HistoryRoomTableValueDao.getHistoryRoomTableFeeTempList(toRoomId);
                if (historyList != null && historyList.size() > 0) {
                    for (FeeTemplate historyFeeTemplate : historyList) {
                        historyMap.put(historyFeeTemplate.getFeeTempName(), historyFeeTemplate.getFeeTempThisValue());
                    }
                }
                //加载租客账单的费用，抄表费用呈现给用户确认，其余费用筛选出来随换房一起提交
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tv_customer_deposit_old.setText(AppUtils.doble2Str2(deposit));
                        et_customer_deposit_new.setText(AppUtils.doble2Str2(deposit));
                        tv_customer_rent_old.setText(AppUtils.doble2Str2(rent));
                        et_customer_rent_new.setText(AppUtils.doble2Str2(rent));
                        // The "no fee" hints show by default and are hidden as soon as one reading
                        // row is added.
                        tv_notfeeoldhint.setVisibility(View.VISIBLE);
                        ll_old_fee_title.setVisibility(View.GONE);
                        //旧房费用
                        if (feeList_rent != null && feeList_rent.size() > 0) {
                            for (BillFee billFee : feeList_rent) {
                                if (billFee.getFeeTempType() == BillFee.type_reading) {
                                    ll_old_fee_title.setVisibility(View.VISIBLE);
                                    tv_notfeeoldhint.setVisibility(View.GONE);
                                    addOldItem(billFee, ll_old_fee_add_rent);
                                } else {
                                    notReadingFeeList_rent.add(billFee);
                                }
                            }
                        }
                        if (feeList_hy != null && feeList_hy.size() > 0) {
                            for (BillFee billFee : feeList_hy) {
                                if (billFee.getFeeTempType() == BillFee.type_reading) {
                                    ll_old_fee_title.setVisibility(View.VISIBLE);
                                    tv_notfeeoldhint.setVisibility(View.GONE);
                                    addOldItem(billFee, ll_old_fee_add_hy);
                                } else {
                                    notReadingFeeList_hy.add(billFee);
                                }
                            }
                        }
                        //新房费用
                        tv_notfeenewhint.setVisibility(View.VISIBLE);
                        ll_new_fee_title.setVisibility(View.GONE);
                        if (feeTemplateList != null && feeTemplateList.size() > 0) {
                            for (FeeTemplate feeTemplate : feeTemplateList) {
                                if (feeTemplate.getFeeTempType() == FeeTemplate.type_reading) {
                                    ll_new_fee_title.setVisibility(View.VISIBLE);
                                    tv_notfeenewhint.setVisibility(View.GONE);
                                    addNewItem(feeTemplate);
                                }
                            }
                        }
                        // Reached only after every field used on confirm has been assigned.
                        tv_change_confirm.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * 生成新账单
     */
    Bill createNewBill(Bill oldBill, int billCategory) {
        // The period is derived from the previous bill: if that bill ended on day D, this one
        // starts on D+1 and ends one day before the date getDateByCustomer returns for D+1.
        Bill result = new Bill();
        // With no accounted bill yet, a first bill is built from the rental start date, carrying
        // the customer's rent and deposit as pledge.
        if (oldBill == null) {
            //租期开始日期
            String dateStart = oldCustomer.getRentalStartDate();
            String dateEnd = CalendarUtils.addDay(AppUtils.getDateByCustomer(dateStart, oldCustomer, billCategory), -1);
            result.setRentStart(dateStart);
            result.setRentENd(dateEnd);
            result.setRentDay(dateStart);
            result.setBillCategory(billCategory);//0/1：租金账单，2：费用账单
            result.setBillType(Bill.firstBill_type);
            result.setCustomerId(oldCustomer.getId());
            // Hydropower bills fall due on their end date, rent and blended bills on their start
            // date.
            if (billCategory == Bill.billCategory_hydropower) {
                result.setRentDay(dateEnd);
            } else {
                result.setRent(oldCustomer.getRent());
                result.setPledge(oldCustomer.getDeposit());
            }
        } else {
            // A regular bill follows the previous one; its pledge is left unset and changeRoom
            // recalculates its rent anyway.
            String fistday = CalendarUtils.addDay(oldBill.getRentENd(), 1);
            String dateEnd = CalendarUtils.addDay(AppUtils.getDateByCustomer(fistday, oldCustomer, billCategory), -1);
            result.setRentStart(fistday);
            result.setRentENd(dateEnd);
            result.setRentDay(fistday);
            result.setBillCategory(billCategory);//0/1：租金账单，2：费用账单
            result.setBillType(Bill.commomBill_type);
            result.setCustomerId(oldCustomer.getId());
            if (billCategory == Bill.billCategory_hydropower) {
                result.setRentDay(dateEnd);
            } else {
                //沿用上期账单租金，上期账单类型为1时取租客当前租金
                result.setRent(oldBill.getRent());
                // A first bill's rent may cover a different span, so the customer's monthly rent
                // is used instead.
                if (oldBill.getBillType() == Bill.firstBill_type) {
                    result.setRent(oldCustomer.getRent());
                }
            }
        }
        return result;
    }

    void addOldItem(BillFee billFee, LinearLayout linearLayout) {
        if (billFee == null) return;
        // Each row carries its BillFee as the view tag so getOldItemsFromLayout can write the
        // edited reading back into it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_cutomer_change_house_detail, null);
        TextView tv_feeTempName = view.findViewById(R.id.tv_feeTempName);
        DecimalLimit2EditText et_last_value = view.findViewById(R.id.et_last_value);
        DecimalLimit2EditText et_this_value = view.findViewById(R.id.et_this_value);
        et_last_value.setTextColorValue(getResources().getColor(R.color.text_item_subtitle_color));
        et_last_value.setSetTextValueis0Color(getResources().getColor(R.color.text_item_subtitle_color));
        view.setTag(billFee);
        //显示值
        tv_feeTempName.setText(billFee.getFeeTempName());
        et_last_value.setText(AppUtils.doble2Str2(billFee.getFeeTempLastValue()));
        // The last reading stays read-only; only this period's reading may be edited.
        et_last_value.setEnabled(false);
        et_this_value.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        linearLayout.addView(view);
    }

    void addNewItem(FeeTemplate feeTemplate) {
        if (feeTemplate == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.item_cutomer_change_house_detail, null);
        TextView tv_feeTempName = view.findViewById(R.id.tv_feeTempName);
        DecimalLimit2EditText et_last_value = view.findViewById(R.id.et_last_value);
        DecimalLimit2EditText et_this_value = view.findViewById(R.id.et_this_value);
        // The tag holds the FeeTemplate that getNewItemsFromLayout fills from the edited row.
        view.setTag(feeTemplate);
        //显示值
        tv_feeTempName.setText(feeTemplate.getFeeTempName());
        // In new-room rows, the left field holds the unit price rather than a previous reading.
        et_last_value.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempPrice()));
        // Prefills the current meter reading from the room's history; rooms without one start at
        // 0.00.
        Double thisValue = historyMap.get(feeTemplate.getFeeTempName());
        if (thisValue != null) {
            et_this_value.setText(AppUtils.doble2Str2(thisValue));
        } else {
            et_this_value.setText("0.00");
        }
        ll_new_fee_add.addView(view);
    }

    /**
     * Writes each edited reading into its tagged BillFee in place and returns those objects. It
     * returns null at the first row whose reading went down, e.g. last 120 and this 115; rows
     * before that one are already updated. An empty layout gives an empty list, which onClick
     * accepts.
     */
    List<BillFee> getOldItemsFromLayout(LinearLayout linearLayout) {
        int count = linearLayout.getChildCount();
        List<BillFee> billFees = new ArrayList<BillFee>();
        for (int i = 0; i < count; i++) {
            LinearLayout item = (LinearLayout) linearLayout.getChildAt(i);
            BillFee billFee = (BillFee) item.getTag();
            DecimalLimit2EditText et_this_value = item.findViewById(R.id.et_this_value);
            // Reads through getEditeText and AppUtils.str2Float2 to turn the entered text into a
            // number.
            billFee.setFeeTempThisValue(AppUtils.str2Float2(et_this_value.getEditeText().toString()));
            billFees.add(billFee);
            if (billFee.getFeeTempLastValue() > billFee.getFeeTempThisValue()) {
                Tools.Toast_S(billFee.getFeeTempName() + "的本期表读数不能小于上期表读数");
                et_this_value.requestFocus();
                return null;
            }
        }
        return billFees;
    }

    /**
     * Both the last and this reading are set to the entered value, so the new room's next bill
     * starts counting from it. The left field becomes the price, e.g. row 2.50 / 860 gives price
     * 2.50 and readings 860/860.
     */
    List<FeeTemplate> getNewItemsFromLayout() {
        int count = ll_new_fee_add.getChildCount();
        List<FeeTemplate> feeTicketList = new ArrayList<FeeTemplate>();
        for (int i = 0; i < count; i++) {
            LinearLayout item = (LinearLayout) ll_new_fee_add.getChildAt(i);
            FeeTemplate feeTemplate = (FeeTemplate) item.getTag();

            DecimalLimit2EditText et_last_value = item.findViewById(R.id.et_last_value);

            DecimalLimit2EditText et_this_value = item.findViewById(R.id.et_this_value);
            double thisValue = AppUtils.str2Float2(et_this_value.getEditeText().toString());
            feeTemplate.setFeeTempLastValue(thisValue);
            feeTemplate.setFeeTempThisValue(thisValue);
            feeTemplate.setFeeTempPrice(AppUtils.str2Float2(et_last_value.getEditeText().toString()));

            feeTicketList.add(feeTemplate);
        }
        return feeTicketList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_change_confirm:
                List<BillFee> oldRentReadingFeeList = getOldItemsFromLayout(ll_old_fee_add_rent);
                List<BillFee> oldHyReadingFeeList = getOldItemsFromLayout(ll_old_fee_add_hy);
                // Both old lists are read before this check, so an invalid row in either layout
                // stops the change and the toast names the first bad fee.
                if (oldHyReadingFeeList == null || oldRentReadingFeeList == null) return;
                List<FeeTemplate> feeRecordList = getNewItemsFromLayout();
                if (feeRecordList == null) return;
                // The dialog shows the tenant's name and the target house and room for one last
                // check.
                String dlg_message = String.format(getString(R.string.text_customer_changehouse_cus), newCustomer.getName()) + "\r\n";
                dlg_message += String.format(getString(R.string.text_customer_changehouse_in), newHouse.getHouseName(), newRoom.getRoomName());
                new CustomDialog.Builder(this).setTitle(R.string.dlg_customer_changehouse_title)
                        .setMessage(dlg_message)
                        .setPositiveButton(R.string.dlg_bt_cancel, null)
                        .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                            changeRoom(oldRentReadingFeeList, oldHyReadingFeeList, feeRecordList);
                        }).create().show();
                break;
        }
    }


    /**
     * The choice made in the import-contacts dialog: 0 skips, 1 updates just this tenant, -1 syncs
     * all contacts via updateCustomerToAddress.
     */
    private int importPhoneType;

    private void requestContactsPermission() {
        //判断是否已有权限
        if (XXPermissions.isGranted(context, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
            updateCustomerToAddress();
            return;
        }
        DialogUtils.showSureOrCancelDialog(context, "权限提醒", "房东利器需要使用通讯录权限，更新手机通讯录方便联系租客", o -> {
            // 0 is the dialog's confirm choice; only then is the system permission request made.
            if ((Integer) o == 0) {
                XXPermissions.with(context)
                        .permission(Manifest.permission.READ_CONTACTS)
                        .permission(Manifest.permission.WRITE_CONTACTS)
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // A partial grant counts as refusal and turns the import setting
                                // off, as a denial does.
                                if (all)
                                    updateCustomerToAddress();
                                else
                                    Config.setImportPhone(0);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                super.onDenied(permissions, never);
                                Config.setImportPhone(0);
                            }
                        });
            }
        });
    }

    /**
     * Runs on the UI thread to read the edit boxes and reprice rent_bill. The remaining work runs
     * on a worker thread, whose result goes to handler.
     */
    public void changeRoom(List<BillFee> oldRentReadingFeeList, List<BillFee> oldHyReadingFeeList, List<FeeTemplate> feeRecordList) {
        //更新数据库
        newCustomer.setRoomId(toRoomId);//更新新房间Id
        double deposit = AppUtils.str2Float2(et_customer_deposit_new.getText().toString());
        double rent = AppUtils.str2Float2(et_customer_rent_new.getText().toString());
        newCustomer.setDeposit(deposit);
        newCustomer.setRent(rent);
        // The bill's rent is recomputed from the new monthly rent over the bill's existing period,
        // via BillUtils.calculateRent.
        rent_bill.setRent(BillUtils.calculateRent(newCustomer, rent_bill.getRentStart(), rent_bill.getRentENd()));
        // Only a first bill carries the deposit as pledge; for later bills the deposit change
        // becomes a fee below.
        rent_bill.setPledge(rent_bill.getBillType() == Bill.firstBill_type ? deposit : 0);
        showProcessDialog(null);
        new Thread(() -> {
            List<BillFee> rent_bill_fees = new ArrayList<>();
            List<BillFee> hy_bill_fees = new ArrayList<>();
            // On a later bill the deposit difference is charged or refunded as a fee, e.g. old
            // 1000 and new 1500 add 500, new 800 adds -200, and an equal deposit adds none.
            if (rent_bill.getBillType() != Bill.firstBill_type) {
                double newDeposit = deposit - oldCustomer.getDeposit();
                if (newDeposit != 0) {
                    BillFee depositFee = new BillFee();
                    depositFee.setFeeTempType(BillFee.type_changeHouse);
                    depositFee.setFeeTempName("换房结算-" + getString(R.string.text_customer_deposit));
                    depositFee.setFeeTempValue(newDeposit);
                    rent_bill_fees.add(depositFee);
                }
            }
            List<BillFee> oldRentBillFee = oldReadingFeeToNewFee(oldRentReadingFeeList);
            if (oldRentBillFee != null && oldRentBillFee.size() > 0) {
                // The readings are written into the bill remark before the converted fees are
                // added.
                getRemark(rent_bill, oldRentBillFee);
                rent_bill_fees.addAll(oldRentBillFee);
            }
            List<BillFee> oldHyBillFee = oldReadingFeeToNewFee(oldHyReadingFeeList);
            if (oldHyBillFee != null && oldHyBillFee.size() > 0) {
                getRemark(hy_bill, oldHyBillFee);
                hy_bill_fees.addAll(oldHyBillFee);
            }
            //费用信息生成账单数据
            if (notReadingFeeList_rent != null && notReadingFeeList_rent.size() > 0) {
                rent_bill_fees.addAll(notReadingFeeList_rent);
            }
            if (notReadingFeeList_hy != null && notReadingFeeList_hy.size() > 0) {
                hy_bill_fees.addAll(notReadingFeeList_hy);
            }
            // Reading fees for the new room go to the hydropower bill for split customers and to
            // the single blended bill otherwise.
            if (feeRecordList != null && feeRecordList.size() > 0) {
                for (FeeTemplate feeRecord : feeRecordList) {
                    if (newCustomer.getBillCategory() == Customer.billCategory_split) {
                        hy_bill_fees.add(feeRecord.ToBillFee());
                    } else {
                        rent_bill_fees.add(feeRecord.ToBillFee());
                    }
                }
            }
            // The sync version for tenant data is sent with the request.
            String syncGuid = SynchroDataDao.getVersionByModelId(SynchroDataUtil.TENANTS);
            AppApi.AppApiResponse appApiResponse = CustomerApi.changeHouse(newCustomer, rent_bill, hy_bill, rent_bill_fees, hy_bill_fees, syncGuid);
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                // The server assigns the bill ids, which must be set before the local write so
                // local rows match the server's.
                CustomerApi.CustomerChangeHouseResult sersult = CustomerApi.parseChangeHouse(appApiResponse.content.toString());
                rent_bill.setId(sersult.billId);
                if (hy_bill != null) {
                    hy_bill.setId(sersult.feeBillId);
                }
                boolean reuslt = CustomerDao.changeRoom(oldRoom, oldRentReadingFeeList, newCustomer, newHouse, newRoom, rent_bill, hy_bill, sersult.feeTemplateList_rent, sersult.feeTemplateList_hy);
                // Local write failures are reported through the same response object, so handler
                // shows them like server errors.
                if (!reuslt) {
                    appApiResponse.resultCode = "DbException";
                }
            }
            // handler was created on the main thread, so the result is handled there.
            Message msg = handler.obtainMessage(what_changeRoom);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 将旧房抄表费用按读数差、分摊人数和最低消费换算为换房结算费用
     */
    private List<BillFee> oldReadingFeeToNewFee(List<BillFee> oldFeeList) {
        // Returns null rather than an empty list for no input; changeRoom checks both.
        if (oldFeeList == null || oldFeeList.size() == 0) return null;
        List<BillFee> result = new ArrayList<>();
        for (BillFee readingFee : oldFeeList) {
            //计算费用
            int totalApartNumber = RoomDao.getRoomCustomerShareequally(oldCustomer, readingFee);
            // Example: last 100, this 160, 3 sharers in total, 1 in this tenant's group, price
            // 1.5: 60 / 3 * 1 * 1.5 = 30.00, rounded to two decimals through a string round trip.
            double oldFeeNumber = readingFee.getFeeTempThisValue() - readingFee.getFeeTempLastValue();
            double sharedResult = 0;
            // A zero sharer count, zero tenant count or no increase in the reading leaves the fee
            // at 0, which avoids dividing by zero.
            if (totalApartNumber != 0 && oldCustomer.getTotalCustomer() != 0 && oldFeeNumber > 0) {
                sharedResult = AppUtils.str2Float2(AppUtils.doble2Str2((oldFeeNumber / totalApartNumber * oldCustomer.getTotalCustomer()) * readingFee.getFeeTempPrice()));
            }
            //如果启用最低消费
            if (readingFee.isFloorPriceSwitch() && readingFee.getFloorPrice() > sharedResult) {
                sharedResult = readingFee.getFloorPrice();
            }
            //创建账单费用
            BillFee billFee = readingFee.copyBillFee();
            billFee.setFeeTempType(BillFee.type_changeHouse);
            billFee.setFeeTempValue(sharedResult);
            billFee.setFeeTempName("换房结算-" + billFee.getFeeTempName());
            result.add(billFee);
        }
        return result;
    }

    /**
     * Appends one line per converted fee, with the fee name and its last and this readings, to any
     * existing remark, separated by newlines. A null bill, as with blended customers, is skipped.
     */
    private void getRemark(Bill bill, List<BillFee> oldBillFee) {
        if (bill == null) return;
        String remark = !TextUtils.isEmpty(bill.getRemark()) ? bill.getRemark() : "";
        for (BillFee billFee : oldBillFee) {
            if (!TextUtils.isEmpty(remark)) {
                remark += "\n";
            }
            // The settlement prefix added in oldReadingFeeToNewFee is stripped so the remark shows
            // the plain fee name.
            remark += "旧房" + billFee.getFeeTempName().replace("换房结算-", "") + "读数" + AppUtils.doble2Str2(billFee.getFeeTempLastValue()) + " ~ " + AppUtils.doble2Str2(billFee.getFeeTempThisValue());
        }
        bill.setRemark(remark);
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog opened by changeRoom is closed whatever the outcome.
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case what_changeRoom:
                        // Tells other screens the tenant moved, then offers to import the tenant
                        // into the phone's contacts.
                        sendBroadcast(Constants.CustomerChangeHouse);
                        Tools.Toast_S("租客已换房到" + newHouse.getHouseName() + "-" + newRoom.getRoomName());
                        DialogUtils.showImportPhoneFormInfo(context, o -> {
                            importPhoneType = (int) o;
                            // Any non-zero choice goes through the permission request, and the
                            // activity stays open until updateCustomerToAddress or the sync
                            // receiver finishes it.
                            if (importPhoneType != 0) {
                                requestContactsPermission();
                            } else {
                                finish();
                            }
                        });
                        break;
                }
            } else {
                handleError(appApiResponse);
            }
        }
    };

    /**
     * -1 syncs every contact and waits for ContractSyncComplete, at which Receiver finishes the
     * activity; 1 writes this tenant's contact and finishes at once.
     */
    public void updateCustomerToAddress() {
        if (importPhoneType == -1) {
            showProcessDialog("正在同步联系人");
            PhoneAddressUtils.updateAllToAddress(context);
        } else if (importPhoneType == 1) {
            PhoneAddressUtils.andOrUpdPhoneAddress(context, newCustomer.getName(), newHouse.getHouseName(), newRoom.getRoomName(), newCustomer.getPhone(), newCustomer.getPhone());
            finish();
        }
    }

    Receiver receiver = null;

    /**
     * Closes the sync progress dialog, records the import setting as on and finishes the screen
     * once the contact sync reports completion.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.ContractSyncComplete:
                    closeProcessDialog();
                    Config.setImportPhone(1);
                    CustomerChangeHouseDetailActivity.this.finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered here because it was registered in onCreate for the activity's whole
        // lifetime.
        if (receiver != null)
            super.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.ContractSyncComplete);
    }
}
