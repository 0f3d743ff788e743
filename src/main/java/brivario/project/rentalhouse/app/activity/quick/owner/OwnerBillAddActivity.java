/*
 * Shows a form for creating or editing an owner's bill: rent, pledge, bill date, remarks, and
 * three editable lists of fee rows (fixed, expense, income). onCreate reads the ids, then initData
 * picks one of three loaders, each running DAO reads on a background thread and filling the views
 * on the UI thread. The save button stays disabled until a loader finishes. Saving goes through
 * saveOrUpdate to addBill or updateBill: getBillInfo validates the form and builds an OwnerBill, a
 * worker thread calls the remote API and then the local DAO, and the handler reports the result.
 * The fields bill, owner, customerBillCostItem, isFirstBill and isCleanBill are written by the
 * loaders and read later by setRentAndpledge and getBillInfo.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * Handles every click through one onClick switch; the head buttons register in initHead and the
 * form views in initView.
 */
public class OwnerBillAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The income-pledge field is saved only for first bills (type 1), and the back-pledge field
     * only for clearing bills (type 2); see getBillInfo.
     */
    DecimalLimit2EditText et_bill_back_pledge;
    DecimalLimit2EditText et_bill_get_pledge;
    EditText et_bill_remarks;
    /** 租金 */
    DecimalLimit2EditText et_bill_rent;
    LinearLayout ll_bill_back_pledge;
    LinearLayout ll_bill_get_pledge;
    LinearLayout ll_bill_rent;
    LinearLayout ll_bill_rentDay;
    LinearLayout ll_expend_costs;
    LinearLayout ll_fixedcost;
    LinearLayout ll_income_costs;
    LinearLayout ll_owner_details;
    TextView tv_add_fixed;
    TextView tv_bill_rentDay;
    TextView tv_bill_rentDay_lable;
    TextView tv_bill_title;
    TextView tv_expend_title;
    TextView tv_income_title;
    TextView tv_line;
    TextView tv_line_child;
    /**
     * A value of -1 means a new bill. It chooses the head title and which loader initData runs.
     * Add versus update is decided later by whether bill was loaded.
     */
    int billId = -1;
    /**
     * Set only in initData when the owner has no bills yet. getBillInfo then marks the new bill as
     * type 1.
     */
    boolean isFirstBill = false;
    /**
     * True when the edited bill has type 2. It switches the labels, the layout and the section
     * names used in validation toasts.
     */
    boolean isCleanBill = false;
    /**
     * Rebuilt on every getBillInfo call from the rows currently shown.
     */
    List<OwnerBillDetail> coustItems;
    private Context mContext;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_quick_ownerbill_add);
        mContext = this;
        billId = getIntent().getIntExtra("billId", -1);
        ownerId = getIntent().getIntExtra("ownerId", -1);
        initHead();
        initView();
        initData();
        // Any touch on the scroll container closes a row left open in swipe-to-delete state.
        // Returning false lets the scroll still handle the touch.
        findViewById(R.id.sl_content).setOnTouchListener((arg0, arg1) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // Disabled so a save can't run before the loader has filled owner and the fields;
        // createCostFromSystem and setOtherInfo re-enable it.
        btn_head_right.setEnabled(false);
        tv_head_left.setText(R.string.head_title_cancel);
        btn_head_right.setText(R.string.head_title_save);
        if (billId == -1) {
            tv_head_middle.setText(R.string.head_title_newbill);
        } else {
            tv_head_middle.setText(R.string.text_bill_update);
        }
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    ///////////////////数据加载/////////////////////////////////////////
    public void initView() {
        tv_bill_title = (TextView) findViewById(R.id.tv_bill_title);
        tv_bill_rentDay_lable = (TextView) findViewById(R.id.tv_bill_rentDay_lable);
        tv_bill_rentDay = (TextView) findViewById(R.id.tv_bill_rentDay);
        tv_line_child = (TextView) findViewById(R.id.tv_line_child);
        tv_line = (TextView) findViewById(R.id.tv_line);
        et_bill_rent = (DecimalLimit2EditText) findViewById(R.id.et_bill_rent);
        et_bill_get_pledge = (DecimalLimit2EditText) findViewById(R.id.et_bill_get_pledge);
        et_bill_back_pledge = (DecimalLimit2EditText) findViewById(R.id.et_bill_back_pledge);
        et_bill_remarks = (EditText) findViewById(R.id.et_bill_remarks);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        ll_bill_get_pledge = (LinearLayout) findViewById(R.id.ll_bill_get_pledge);
        ll_bill_back_pledge = (LinearLayout) findViewById(R.id.ll_bill_back_pledge);
        ll_bill_rentDay = (LinearLayout) findViewById(R.id.ll_bill_rentDay);
        ll_owner_details = (LinearLayout) findViewById(R.id.ll_owner_details);
        ll_fixedcost = (LinearLayout) findViewById(R.id.ll_fixedcost);
        ll_expend_costs = (LinearLayout) findViewById(R.id.ll_expend_costs);
        ll_income_costs = (LinearLayout) findViewById(R.id.ll_income_costs);
        tv_expend_title = (TextView) findViewById(R.id.tv_expend_title);
        tv_income_title = (TextView) findViewById(R.id.tv_income_title);
        tv_add_fixed = (TextView) findViewById(R.id.tv_add_fixed);
        ll_bill_rentDay.setOnClickListener(this);
        tv_add_fixed.setOnClickListener(this);
        tv_expend_title.setOnClickListener(this);
        tv_income_title.setOnClickListener(this);
    }

    /**
     * Non-null only while editing an existing bill, and saveOrUpdate relies on that to choose
     * update. aboveBill is the earlier bill that a new bill copies from.
     */
    OwnerBill bill = null;
    OwnerBill aboveBill = null;
    List<OwnerBillDetail> customerBillCostItem = null;
    Owner owner = null;
    /**
     * Comes from the intent, but createCostFromBill overwrites it with the loaded bill's owner.
     */
    int ownerId;

    public void initData() {
        if (billId == -1) {
            // With zero bills, the new bill takes its values from the owner record, including the
            // deposit.
            if (OwnerDao.getBillCount(ownerId) == 0) {//第一次生成账单
                isFirstBill = true;
                createCostFromSystem();
            } else {
                aboveBill = OwnerDao
                        .getFirstToAccountBillByOwnerId(ownerId);//不是第一次生成账单，查找可参照的上一条账单
                // If the owner has bills but no usable earlier bill is found, fall back to the
                // owner record as for a first bill.
                if (aboveBill == null) {
                    createCostFromSystem();
                } else {
                    createCostFromAboveBill();
                }
            }
        } else {
            createCostFromBill();
        }
    }

    //根据业主信息生成
    void createCostFromSystem() {
        // DAO reads run off the main thread; all view changes are posted back with runOnUiThread.
        new Thread(() -> {
            owner = OwnerDao.getOwnerById(ownerId);
            if (owner == null) {
                // A missing owner closes the screen with nothing shown.
                finish();
                return;
            }
            runOnUiThread(() -> {
                tv_bill_rentDay.setText(owner.getBeginRental());
                et_bill_rent.setText(AppUtils.doble2Str2(owner.getRentMoney()));
                // Only a first bill prefills the deposit, because only type 1 bills save the
                // income-pledge value.
                if (isFirstBill) {
                    et_bill_get_pledge.setText(AppUtils.doble2Str2(owner.getDeposit()));
                }
                // bill is null here, so setRentAndpledge takes its new-bill branch and uses
                // isFirstBill.
                setRentAndpledge();
                btn_head_right.setEnabled(true);
                et_bill_rent.requestFocus();
            });
        }).start();
    }

    //根据上一次账单信息生成
    void createCostFromAboveBill() {
        new Thread(() -> {
            owner = OwnerDao.getOwnerById(ownerId);
            if (owner == null) {
                finish();
                return;
            }
            // Copies the earlier bill's fee rows. Fixed fees keep their amounts, while expense and
            // income rows keep their names but reset to zero. For example, a fixed "parking 100"
            // stays 100, and an expense "repair 50" shows 0.00.
            customerBillCostItem = OwnerDao.getOwnerBillCostItems(aboveBill.getOwnerBillId());
            if (customerBillCostItem != null) {
                for (OwnerBillDetail item : customerBillCostItem) {
                    if (item.getFeeType() != OwnerBillDetail.FIX_FEE) {
                        item.setDetailValue(0.0);
                    }
                }
            }
            runOnUiThread(() -> {
                // The bill date is derived from the earlier bill's date and the owner record by
                // AppUtils.getDateByOwner. Rent is copied unchanged from that bill.
                String rentDay = AppUtils.getDateByOwner(
                        aboveBill.getBillDate(), owner);
                tv_bill_rentDay.setText(rentDay);
                et_bill_rent.setText(AppUtils.float2Str2(aboveBill.getRent()));
                setOtherInfo();
            });
        }).start();
    }

    //根据账单信息生成
    void createCostFromBill() {
        new Thread(() -> {
            bill = OwnerDao.getOwnerBillById(billId);
            // The owner is taken from the loaded bill, so editing does not depend on the ownerId
            // intent extra.
            ownerId = bill.getOwnerId();
            owner = OwnerDao.getOwnerById(ownerId);
            customerBillCostItem = OwnerDao.getOwnerBillCostItems(billId);
            // Bill type 2 marks a clearing bill. Type 1 is the first bill; any other type is a
            // regular bill.
            isCleanBill = bill.getBillType() == 2;//清算账单
            runOnUiThread(() -> {
                if (isCleanBill) {
                    tv_bill_rentDay_lable
                            .setText(R.string.title_activity_clear_bill_date);
                    // A clearing bill hides the owner details and renames the expense and income
                    // sections as amounts payable and refundable.
                    ll_owner_details.setVisibility(View.GONE);
                    tv_income_title.setText("其他应退");
                    tv_expend_title.setText("其他应付");
                } else {
                    tv_bill_rentDay_lable.setText(R.string.text_owner_bill_date1);
                }
                tv_bill_rentDay.setText(bill.getBillDate());
                et_bill_rent.setText(AppUtils.float2Str2(bill.getRent()));
                // Both pledge fields get the same stored pledge. setRentAndpledge decides which
                // one is visible, and getBillInfo decides which one is saved back for the bill's
                // type.
                et_bill_get_pledge.setText(AppUtils.float2Str2(bill.getPledge()));
                et_bill_back_pledge.setText(AppUtils.float2Str2(bill.getPledge()));
                et_bill_remarks.setText(bill.getRemark());
                setOtherInfo();
            });
        }).start();
    }

    /**
     * Shared tail of the two loaders that have fee rows. It adds the rows, applies the visibility
     * rules, and enables saving.
     */
    private void setOtherInfo() {
        setBillFee();
        setRentAndpledge();
        btn_head_right.setEnabled(true);
        et_bill_rent.requestFocus();
    }

    /**
     * 添加固定费用、支出、减免条目
     */
    private void setBillFee() {
        // Each row goes to the container that matches its fee type; rows with any other type are
        // not shown.
        if (customerBillCostItem != null && customerBillCostItem.size() > 0) {
            for (OwnerBillDetail costItem : customerBillCostItem) {
                switch (costItem.getFeeType()) {
                    case OwnerBillDetail.FIX_FEE:
                        addRowCostItem(costItem, ll_fixedcost);
                        break;
                    case OwnerBillDetail.EXPEND_FEE:
                        addRowCostItem(costItem, ll_expend_costs);
                        break;
                    case OwnerBillDetail.INCOME_FEE:
                        addRowCostItem(costItem, ll_income_costs);
                        break;
                }
            }
        }
    }

    /**
     * 动态判断租金。押金是否可以修改
     */
    void setRentAndpledge() {
        // Remarks get focus first; the loaders then move focus to the rent field once this
        // returns.
        et_bill_remarks.requestFocus();
        // The visibility cases are: editing a clearing bill hides rent and income pledge; editing
        // a type 1 bill hides back pledge and greys out the income pledge; editing any other bill
        // hides both pledge rows; a new first bill behaves like type 1; any other new bill hides
        // both pledge rows.
        if (bill != null) {//编辑
            if (isCleanBill) {//清算单
                tv_bill_title.setText(owner.getOwnerName() + "-清算账单");
                ll_bill_rent.setVisibility(View.GONE);
                ll_bill_get_pledge.setVisibility(View.GONE);
                tv_line_child.setVisibility(View.GONE);
                tv_line.setVisibility(View.GONE);
            } else {
                if (bill.getBillType() == 1) {//编辑第一次生成的账单
                    ll_bill_back_pledge.setVisibility(View.GONE);
                    // Making the field non-focusable keeps the deposit read-only, but getBillInfo
                    // still reads its value into a type 1 bill.
                    et_bill_get_pledge.setFocusable(false);
                    et_bill_get_pledge.setTextColor(getResources().getColor(R.color.GrayLight2));
                    tv_bill_title.setText(owner.getOwnerName() + "-账单");
                    tv_line_child.setVisibility(View.VISIBLE);
                    tv_line.setVisibility(View.GONE);
                } else {
                    ll_bill_back_pledge.setVisibility(View.GONE);
                    ll_bill_get_pledge.setVisibility(View.GONE);
                    tv_line_child.setVisibility(View.GONE);
                    tv_line.setVisibility(View.VISIBLE);
                    tv_bill_title.setText(owner.getOwnerName() + "-账单");
                }
            }
        } else {
            if (isFirstBill) {//第一次生成账单
                ll_bill_back_pledge.setVisibility(View.GONE);
                et_bill_get_pledge.setFocusable(false);
                et_bill_get_pledge.setTextColor(getResources().getColor(R.color.GrayLight2));
                tv_bill_title.setText(owner.getOwnerName() + "-账单");
            } else {
                ll_bill_back_pledge.setVisibility(View.GONE);
                ll_bill_get_pledge.setVisibility(View.GONE);
                tv_bill_title.setText(owner.getOwnerName() + "-账单");
            }
        }
    }

    /**
     * 添加一个费用条目，格式验证在保存或者更新的时候进行
     */
    void addRowCostItem(final OwnerBillDetail item, final LinearLayout containLayout) {
        // The row is inflated with no parent and attached to containLayout only at the end, after
        // its listeners and values are set.
        final View itemView = LayoutInflater.from(this).inflate(R.layout.item_cost, null);
        final LinearLayout ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
        ImageView iv_item_delete = (ImageView) itemView.findViewById(R.id.iv_item_delete);
        TextView tv_delete = (TextView) itemView.findViewById(R.id.tv_delete_releay);
        final EditText et_item_key = (EditText) itemView.findViewById(R.id.tv_item_key);
        final DecimalLimit2EditText et_item_value = (DecimalLimit2EditText) itemView.findViewById(R.id.tv_item_value);
        et_item_key.requestFocus();
        et_item_key.setHint("例如:车位费");
        // The delete icon slides the row aside to reveal its delete button. Tapping that button
        // clears the open-row reference in AnimatorUtils and removes the row, so it is no longer
        // saved.
        iv_item_delete.setOnClickListener(arg0 -> {
            AnimatorUtils.startMove(ll_item, tv_delete);
        });
        tv_delete.setOnClickListener(arg0 -> {
            AnimatorUtils.ll_curr_item = null;
            containLayout.removeView(itemView);
        });
        // A null item means a blank row added by the user, with 0.00 as its amount. If its name
        // stays empty, validation skips it.
        if (item != null) {
            et_item_key.setText(item.getDetailName());
            et_item_value.setText(AppUtils.float2Str2(item.getDetailValue()));
        } else {
            et_item_key.setText("");
            et_item_value.setText("0.00");
        }
        containLayout.addView(itemView);
    }

    //////////////////////////////事件//////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Cancel closes without saving. The section titles each add a blank row to their own list.
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                saveOrUpdate();
                break;
            case R.id.tv_add_fixed:
                addRowCostItem(null, ll_fixedcost);
                break;
            case R.id.tv_expend_title:
                addRowCostItem(null, ll_expend_costs);
                break;
            case R.id.tv_income_title:
                addRowCostItem(null, ll_income_costs);
                break;
            case R.id.ll_bill_rentDay:
                // Passes tv_bill_rentDay to the date dialog; getBillInfo reads the bill date back
                // from that view's text.
                DialogUtils.showDataDialog(mContext, tv_bill_rentDay, R.string.text_bill_rentDay, 0, null, null, null);
                break;
        }

    }
    ////////////////////////////////数据验证、提取页面数据////////////////////////////////////////////


    OwnerBill currentBill = null;

    /**
     * 生成账单信息
     *
     * @return 生成账单信息
     */
    OwnerBill getBillInfo() {
        // A new bill keeps the default type unless it is the first bill. An edit changes the
        // loaded bill object in place.
        if (bill == null) {
            currentBill = new OwnerBill();
            if (isFirstBill) {
                currentBill.setBillType(1);
            }
        } else {
            currentBill = bill;
        }
        currentBill.setOwnerId(ownerId);
        String billDate = tv_bill_rentDay.getText().toString();
        double rent = AppUtils.str2Float2(et_bill_rent
                .getEditeText().toString());
        double getPledge = AppUtils.str2Float2(et_bill_get_pledge
                .getEditeText().toString());
        double backPledge = AppUtils.str2Float2(et_bill_back_pledge
                .getEditeText().toString());

        currentBill.setBillDate(billDate);
        currentBill.setRemark(et_bill_remarks.getText().toString());
        // The period end is one day before the date that getDateByOwner derives from the bill date
        // and owner. If it returns day D, the period ends on day D-1.
        String billEndDate = CalendarUtils.addDay(AppUtils.getDateByOwner(billDate, owner), -1);
        currentBill.setRentStart(billDate);
        currentBill.setRentENd(billEndDate);
        coustItems = new ArrayList<>();
        List<OwnerBillDetail> fixeds = getCostItemsFromLayout(ll_fixedcost,
                OwnerBillDetail.FIX_FEE);
        // null means a row failed validation and a toast was shown. The sections are checked in
        // order (fixed, expense, income), and the first failure stops the save.
        if (fixeds == null)//费用条目校验未通过
            return null;
        List<OwnerBillDetail> expends = getCostItemsFromLayout(
                ll_expend_costs, OwnerBillDetail.EXPEND_FEE);
        if (expends == null)
            return null;
        List<OwnerBillDetail> incomes = getCostItemsFromLayout(
                ll_income_costs, OwnerBillDetail.INCOME_FEE);
        if (incomes == null)
            return null;
        coustItems.addAll(fixeds);
        coustItems.addAll(expends);
        coustItems.addAll(incomes);
        currentBill.ownerBillDetails = coustItems;
        // Type 1 saves rent and the income pledge. Type 2 saves only the back pledge and keeps the
        // loaded rent. Any other type saves only rent. For example, a clearing bill with a back
        // pledge of 500.00 gets pledge 500 and its rent stays unchanged.
        if (currentBill.getBillType() == 1) {//第一次生成的账单
            currentBill.setRent(rent);
            currentBill.setPledge(getPledge);
        } else if (currentBill.getBillType() == 2) {//清算单
            currentBill.setPledge(backPledge);
        } else {
            currentBill.setRent(rent);
        }
        return currentBill;
    }

    List<OwnerBillDetail> getCostItemsFromLayout(LinearLayout ll_costitems,
                                                 int costType) {
        // The section name is used only in the validation toasts; clearing bills use different
        // names for the expense and income sections.
        String typeName = "固定费用";
        if (costType == OwnerBillDetail.EXPEND_FEE) {
            if (isCleanBill) {
                typeName = "其他应付";
            } else {
                typeName = "临时支出";
            }
        }
        if (costType == OwnerBillDetail.INCOME_FEE) {
            if (isCleanBill) {
                typeName = "其他应退";
            } else {
                typeName = "临时减免";
            }
        }
        int childCount = ll_costitems.getChildCount();
        List<OwnerBillDetail> costItems = new ArrayList<>();
        OwnerBillDetail item;
        Set<String> keySet = new HashSet<>();
        // Each child is assumed to be an item_cost row whose root is a LinearLayout.
        for (int i = 0; i < childCount; i++) {
            LinearLayout itemLayout = (LinearLayout) ll_costitems.getChildAt(i);
            EditText tv_item_key = (EditText) itemLayout.findViewById(R.id.tv_item_key);
            DecimalLimit2EditText tv_item_value = (DecimalLimit2EditText) itemLayout.findViewById(R.id.tv_item_value);
            String itemKey = tv_item_key.getText().toString().trim();
            double itemValue = AppUtils.str2Float2(tv_item_value.getEditeText().toString());
            // A blank name with a zero amount is skipped quietly. A blank name with a non-zero
            // amount, such as 30, rejects the whole save.
            if (StringUtils.isEmpty(itemKey)) {
                if (itemValue != 0) {
                    Tools.Toast_S(getString(R.string.text_bill_add_item_not_null_hint, typeName));
                    tv_item_key.requestFocus();
                    return null;
                }
                continue;
            }
            // Names are trimmed, and duplicates are checked only within one section. "Water " and
            // "Water" clash in the fixed list, but the same name may appear in both the fixed and
            // expense lists.
            if (keySet.contains(itemKey)) {
                Tools.Toast_S(getString(R.string.text_bill_add_item_repeat_hint, typeName, itemKey));
                tv_item_key.requestFocus();
                return null;
            }
            keySet.add(itemKey);
            item = new OwnerBillDetail();
            item.setDetailName(itemKey);
            item.setDetailValue(itemValue);
            item.setFeeType(costType);
            // For a new bill this id is not yet assigned; addBill fills in the real id after the
            // server responds.
            item.setOwnerBillId(currentBill.getOwnerBillId());
            costItems.add(item);
        }
        return costItems;
    }
    ////////////////////////////////数据保存更新/////////////////////////////////////

    /**
     * 添加账单信息
     */
    void addBill() {
        // getBillInfo reads views, so it runs on the UI thread before the worker starts.
        final OwnerBill bill = getBillInfo();
        if (bill == null)
            return;
        // The progress dialog is closed by the handler whatever the outcome.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = OwnerApi.addOwnerBill(bill);
            // After the server accepts the bill, its id is parsed from the "OwnerBillId" key of
            // the response and copied to every detail before the local insert. A local failure
            // changes resultCode so the handler reports an error.
            if ("SUCCESS".equals(response.resultCode)) {
                bill.setOwnerBillId(AppUtils.getIdByJson(response.content, "OwnerBillId"));
                if (bill.ownerBillDetails != null && bill.ownerBillDetails.size() > 0) {
                    for (OwnerBillDetail item : bill.ownerBillDetails) {
                        item.setOwnerBillId(bill.getOwnerBillId());
                    }
                }
                if (!OwnerDao.addOwnerBill(bill))
                    response.resultCode = "DbException";
            }
            // what=1 marks an add and what=2 an update; the handler uses this to pick the
            // broadcast.
            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 更新账单信息
     */
    void updateBill() {
        final OwnerBill bill = getBillInfo();
        if (bill == null)
            return;
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = OwnerApi.updateOwnerBill(bill);
            if ("SUCCESS".equals(response.resultCode)) {
                // The local record is updated only after the server accepts the change.
                if (!OwnerDao.updateOwnerBill(bill))
                    response.resultCode = "DbException";
            }
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    void saveOrUpdate() {
        // Ignores rapid repeat taps so the same bill is not submitted twice.
        if (AppUtils.isFastDoubleClick())
            return;
        if (bill == null)
            addBill();
        else
            updateBill();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch the dialog and finish
     * the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On success it broadcasts the add or update, sets RESULT_OK for the caller, and
            // closes; any other result code goes to handleError.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        sendBroadcast(Constants.OwnerBillAdd);
                        break;
                    case 2:
                        sendBroadcast(Constants.OwnerBillUpdate);
                        break;
                }
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(response);
            }
        }
    };

}
