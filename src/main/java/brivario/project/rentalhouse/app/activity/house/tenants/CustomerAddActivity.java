/*
 * Adds a new tenant to a room or edits an existing one. onCreate reads customerId and roomId from
 * the intent, and initData loads the room, the house and, when editing, the tenant's records on a
 * worker thread; initDataUI then fills the form on the UI thread. Choices made in dialogs and
 * child screens are held in instance fields until the right header button makes getCustomerInfo
 * gather them into one Customer. A new tenant is passed on to FeeTempSetActivity. An edited one is
 * sent through CustomerApi.updateCustomer, written with CustomerDao, and reported to the Handler,
 * which may offer to write the tenant into the phone contacts before the screen finishes.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.supertextview.SuperTextView;
import com.hjq.permissions.XXPermissions;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.fragment.house.PeopleAddFragment;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_customer_add)
public class CustomerAddActivity extends BaseActivity{

    /**
     * Set to this in onCreate and used for dialogs, view inflation and permission requests.
     */
    Context mContext;
    /**
     * 获取联系人
     */
    public static final int ADD_CUSTOMER_CONTACT = 3;

    public static final int address = 1;

    @ViewInject(R.id.sl_content)
    ScrollView sl_content;

    @ViewInject(R.id.tv_rent_increasing_hint)
    TextView tv_rent_increasing_hint;

    // 房产与房间名称
    @ViewInject(R.id.tv_house_name) TextView tv_house_name;

    // 出租期限
    @ViewInject(R.id.tv_customer_rentalStartDate) TextView tv_customer_rentalStartDate;
    @ViewInject(R.id.tv_customer_leaseTime) TextView tv_customer_leaseTime;

    // 合租人数
    @ViewInject(R.id.totalCustomer) AddAndSubtractView totalCustomer;
    /**
     * The share-count row and its description are shown only when editing; a new tenant always
     * starts with a count of 1.
     */
    @ViewInject(R.id.ll_share_num) LinearLayout ll_share_num;
    @ViewInject(R.id.tv_share_num_des) TextView  tv_share_num_des;

    // 其他租客
    @ViewInject(R.id.ll_housemate) LinearLayoutCompat ll_housemate;

    // 租金，押金
    @ViewInject(R.id.et_customer_rent) DecimalLimit2EditText et_customer_rent;
    @ViewInject(R.id.et_customer_deposit) DecimalLimit2EditText et_customer_deposit;

    //租金调整
    List<RentIP> rentIPList = new ArrayList<>();

    // 缴费周期，与提前天数
    @ViewInject(R.id.stv_customer_paymentPeriods) SuperTextView stv_customer_paymentPeriods;
    /**
     * Shows advanceDay as formatted by CustomerUtils.getAdvanceDaysStr, refreshed after each
     * dialog choice.
     */
    @ViewInject(R.id.stv_advance_days) SuperTextView stv_advance_days;

    /**
     * Shows costAdvanceDay; hidden for a new tenant and otherwise visible only while the
     * hydropower split switch is on.
     */
    @ViewInject(R.id.stv_cost_advance_days) SuperTextView stv_cost_advance_days;

    // 启用电费
    @ViewInject(R.id.stv_hydropower_split) SuperTextView stv_hydropower_split;
    /**
     * Holds the separate hydropower payment period, shown as count, unit and "/次", and visible
     * only when billCategory is the split category.
     */
    @ViewInject(R.id.stv_customer_hydropower) SuperTextView stv_customer_hydropower;

    // 提醒设置
    @ViewInject(R.id.stv_remind) SuperTextView stv_remind;
    /**
     * The reminder day row and the time row below are shown or hidden together by setRemind
     * whenever the reminder switch changes.
     */
    @ViewInject(R.id.ll_remind_day) LinearLayout ll_remind_day;
    @ViewInject(R.id.customer_remind_day) AddAndSubtractView customer_remind_day;
    @ViewInject(R.id.stv_remind_time) SuperTextView stv_remind_time;

    // 合同照片
    public  static List<Picture> pictureList = new ArrayList();
    @ViewInject(R.id.iv_customer_img) ImageView iv_customer_img;
    @ViewInject(R.id.tv_picNum) ShapeTextView tv_picNum;


    // 备注
    @ViewInject(R.id.et_customer_remarks)
    EditText et_customer_remarks;

    // 人员信息
    PeopleAddFragment fragmentPeopleAddFragment = new PeopleAddFragment();

    // 租客与房间ID
    String customerId;
    /**
     * Every path through the screen needs a room with this id; when none is found, initData shows
     * a dialog and closes the screen instead of filling the form.
     */
    String roomId;

    // 租客和房间对象、联系人电话、导入联系人类型
    Customer customer;
    House house;
    Room room;
    /**
     * The phone stored before editing, so the contacts update can find the old entry while
     * customer already carries the new number.
     */
    String oldPhone;
    /**
     * Set from the import dialog in the Handler: -1 syncs every contact, 1 updates only this
     * tenant, and 0 skips the import.
     */
    int importPhoneType;

    // 账单类型
    private int billCategory;

    List<CustomerBillCostItem> coustItems = null;



    /**
     * Steps run in a fixed order: views are injected before any is touched, initView hides the
     * edit-only rows, and initData then loads data in the background and fills the form later on
     * the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every @ViewInject field stays null until this call, so nothing above may use a view.
        x.view().inject(this);
        mContext = this;


        customerId = getIntent().getStringExtra("customerId");
        roomId = getIntent().getStringExtra("roomId");

        // Clears the static flag in PictureListActivity at the start of each session of this
        // screen.
        PictureListActivity.isChange = false;

        initHead();
        initView();
        initData();

        // The receiver registered here is unregistered in onDestroy.
        registeResetIdentityReceiver();
        registeRefreshReceiver();
    }

    /**
     *  设置头部
     */
    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_cancel);
        // The label matches the branch taken in saveOrUpdateCustomer: Next when there is no
        // customerId (the fee template screen follows), Save when editing.
        btn_head_right.setText(StringUtils.isEmpty(customerId)? R.string.head_title_next : R.string.save);
    }

    public void initView() {


        // Any touch on the scroll area resets a housemate row that was slid open to show its
        // delete button; returning false lets the scroll view still handle the touch.
        sl_content.setOnTouchListener((view, motionEvent) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });

        // Caps the reminder days stepper at 90.
        customer_remind_day.setMaxValue(90);
        stv_remind.setSwitchCheckedChangeListener((buttonView, isChecked) -> setRemind(isChecked));

        // A new tenant gets no hydropower split controls; setData shows them again from the
        // tenant's bill category when editing or when an existing tenant is picked.
        if(TextUtils.isEmpty(customerId)){

            stv_hydropower_split.setVisibility(View.GONE);
            stv_customer_hydropower.setVisibility(View.GONE);
            stv_cost_advance_days.setVisibility(View.GONE);
        }



    }


    /**
     * 人员信息
     */
    private void initPeopleAdd() {
        // The fragment receives contactIdentity as its argument, so initIdentity must already have
        // chosen that identity; initDataUI calls the two in that order.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("title","承租人");
        bundle.putSerializable("identity",contactIdentity);
        fragmentPeopleAddFragment.setArguments(bundle);
        ft.replace(R.id.fl_content,fragmentPeopleAddFragment);
        // Runs from a UI-thread callback that follows a background load, so committing while
        // allowing state loss keeps the replace from throwing if the activity state was already
        // saved.
        ft.commitAllowingStateLoss();
    }

    private void setRemind(boolean isChecked) {
        ll_remind_day.setVisibility(isChecked?View.VISIBLE:View.GONE);
        stv_remind_time.setVisibility(isChecked?View.VISIBLE:View.GONE);
    }

    /**
     * 初始化数据
     */
    void initData() {

        // Database reads run off the UI thread; the fields they fill are read by initDataUI only
        // after runOnUiThread posts it, so the form never sees partly loaded data.
        new Thread(() -> {

            room = RoomDao.getById(roomId);
            // The house lookup needs the room's house id, so a missing room leaves house null
            // without a second query.
            house = room == null ? null : HouseDao.getById(room.getHouseId());

            if (room == null || house == null) {

                // The error report carries the device details from Config followed by which lookup
                // failed, and goes both to UserApi.errLog and the local logger.
                String message = "DeviceId:" + Config.DeviceID + "\n"
                        + "SystemName:" + Config.SystemName + "\n"
                        + "SystemVersion:" + Config.SystemVersion + "\n"
                        + "添加租客失败\n";

                // When the room is missing the report names roomId; otherwise the room exists and
                // the missing house is reported by the room's house id.
                if (room == null) {
                    message += "未找到roomId=" + roomId + "的房间";
                }

                else if (house == null) {
                    message += "未找到houseId=" + room.getHouseId() + "的房产";
                }

                UserApi.errLog(message);
                Logger.e(message);

                // Confirming the dialog triggers a refresh and a sync, then closes the screen.
                CustomerAddActivity.this.runOnUiThread(() -> DialogUtils.showTipDialogNotOutside(CustomerAddActivity.this, getString(R.string.dlg_custom_title), "当前无法进行添加租客，请下拉刷新或者重新登录后操作", R.string.dlg_custom_btn, result -> {
                    sendBroadcast(Constants.SYN_REFRESH);
                    SynchroDataUtil.SynchroData();
                    finish();
                }));

                // Returning here means initDataUI never runs, so later code can assume room and
                // house are non-null.
                return;

            }

            // Editing only: a new tenant has no customerId and keeps the empty defaults of these
            // fields.
            if (!StringUtils.isEmpty(customerId)) {

                customer = CustomerDao.getById(customerId);
                // pictureList is static, so this load replaces anything left in it; onDestroy
                // resets it to an empty list.
                pictureList = PictureDao.getListById(customerId);
                // These bills are rewritten by getUpdateBill with the new rent and deposit when
                // the edit is saved.
                notToAccountBillList = BillDao.getNotToAccountBillByCustomerId(customerId, false);
                identities = IdentityDao.getList(customerId);
                // Captured before the form can change customer, because getCustomerInfo later
                // writes the edited phone into the same object.
                oldPhone = customer.getPhone();
                // When true, a successful update also sends the CustomerUpdate_showInfo broadcast
                // from the Handler.
                isbInd = customer.getTenantBindStatus() == Customer.bind;
                rentIPList = CustomerDao.getRentIPList(customerId);

            }

            CustomerAddActivity.this.runOnUiThread(() -> initDataUI());
        }).start();








    }

    /**
     * 初始化数据
     */
    void initDataUI() {

        // Runs first so contactIdentity is settled before initPeopleAdd hands it to the fragment
        // below.
        initIdentity();

        if (!StringUtils.isEmpty(customerId)) {

            tv_head_middle.setText(R.string.head_title_editcustomer);
            // Remind type 0 makes setData copy the stored reminder settings instead of the
            // defaults.
            setData(customer,0);
            ll_share_num.setVisibility(View.VISIBLE);
            tv_share_num_des.setVisibility(View.VISIBLE);

        } else {

            ll_share_num.setVisibility(View.GONE);
            tv_share_num_des.setVisibility(View.GONE);
            totalCustomer.setValue(1);

            // A new tenant takes both advance-day values from Config; when editing they come from
            // the stored customer in setData.
            advanceDay = Config.getAdvanceDays();
            costAdvanceDay = Config.getCostAdvanceDays();

            tv_head_middle.setText(R.string.text_customer_add);

            // 默认为当前日期，后一年前一天
            tv_customer_rentalStartDate.setText(CalendarUtils.getCurrentDate());
            // The default term starts today and ends one day before the same day a year later, so
            // a lease starting on the 1st ends on the last day of the previous month one year on.
            tv_customer_leaseTime.setText(CalendarUtils.addDay(CalendarUtils.addYear(CalendarUtils.getCurrentDate(), 1), -1));


            // 默认值
            et_customer_rent.setText("0.00");
            et_customer_deposit.setText("0.00");

            // New tenants default to a reminder 3 days ahead at 20:10.
            stv_remind.setSwitchIsChecked(true);
            customer_remind_day.setValue(3);
            stv_remind_time.setRightString(CalendarUtils.formatStrhm("20:10"));

            // 初始化位月
            stv_customer_paymentPeriods.setRightString(paymentNum + paymentPeriods + "/次");
        }

        // Safe to dereference here because initData returns early when either room or house is
        // missing.
        tv_house_name.setText(String.format(getResources().getString(R.string.text_customer_data),
                house.getHouseName(), room.getRoomName()));

        // Both advance-day rows are set after the branches, which is where advanceDay and
        // costAdvanceDay were filled either from Config or from the customer.
        stv_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(advanceDay));

        stv_cost_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(costAdvanceDay));

        initPeopleAdd();

        initImage();

        init_tv_rent_increasing_hint();

    }

    /**
     * Fills the form from a Customer; used with remind type 0 when loading the edited tenant and
     * with the "customerType" extra when an existing tenant is picked from request 93.
     */
    private void setData(Customer customer,int remindType) {
        // Also copies the payment period and advance days into the fields that getCustomerInfo
        // reads back when saving.
        totalCustomer.setValue(customer.getTotalCustomer());

        paymentNum = customer.getPaymentNum();
        paymentPeriods = customer.getPaymentPeriods();

        advanceDay = customer.getAdvanceDays();
        costAdvanceDay= customer.getCostAdvanceDays();

        // 编辑租客时，传入的租客无ID则不更新水电周期
        if (StringUtils.isEmpty(customer.getId()) && !StringUtils.isEmpty(customerId)) {

        } else {

            // Skipped when the screen is editing and the passed customer has no id, so the
            // hydropower period and billCategory fields keep their current values; in every other
            // case they are copied.
            paymentNum_hydropower = customer.getPaymentNum_hydropower();
            paymentPeriods_hydropower = customer.getPaymentPeriods_hydropower();

            //账单类型
            billCategory = customer.getBillCategory();

        }

        // 出租期限
        tv_customer_rentalStartDate.setText(customer.getRentalStartDate());
        tv_customer_leaseTime.setText(customer.getLeaseTime());

        // 租金、押金
        et_customer_rent.setText(AppUtils.float2Str2(customer.getRent()));
        et_customer_deposit.setText(AppUtils.float2Str2(customer.getDeposit()));

        // 备注
        et_customer_remarks.setText(customer.getRemark());



        // Type 0 restores the stored reminder; any other type resets it to the defaults of 3 days
        // at 20:10.
        if(remindType == 0){
            stv_remind.setSwitchIsChecked(customer.getRemind());
            setRemind(customer.getRemind());
            customer_remind_day.setValue(customer.getRemindDay());
            // The time is joined from two ints before formatting, for example hour 8 and minute 5
            // give "8:5" for formatStrhm.
            stv_remind_time.setRightString(CalendarUtils.formatStrhm(customer.getRemindHour() + ":" + customer.getRemindMrinute()));
        } else {
            stv_remind.setSwitchIsChecked(true);
            customer_remind_day.setValue(3);
            stv_remind_time.setRightString(CalendarUtils.formatStrhm("20:10"));
        }



        // 初始化位月
        stv_customer_paymentPeriods.setRightString(paymentNum + paymentPeriods + "/次");
        // The split switch and both dependent rows follow the passed customer's bill category, not
        // the billCategory field set above.
        stv_hydropower_split.setSwitchIsChecked(customer.getBillCategory()==Customer.billCategory_split?true:false);
        stv_customer_hydropower.setVisibility(customer.getBillCategory()==Customer.billCategory_split?View.VISIBLE:View.GONE);

        stv_cost_advance_days.setVisibility(customer.getBillCategory()==Customer.billCategory_split?View.VISIBLE:View.GONE);
        stv_customer_hydropower.setRightString(paymentNum_hydropower + paymentPeriods_hydropower + "/次");

        // The listener is attached here rather than in initView, so the dependent rows track the
        // switch only after setData has run.
        stv_hydropower_split.setSwitchCheckedChangeListener((buttonView, isChecked) -> {

            stv_customer_hydropower.setVisibility(isChecked?View.VISIBLE:View.GONE);
            stv_cost_advance_days.setVisibility(isChecked?View.VISIBLE:View.GONE);
        });
    }

    /**
     * 初始化数据
     */
    private void initIdentity() {
        // The loop does not stop at the first match, so when several identities are marked as
        // contact the last one becomes contactIdentity.
        if (identities.size() > 0) {

            for (int i = 0; i < identities.size(); i++) {
                Identity identity = identities.get(i);
                if (identity.getContact() == 1) {
                    contactIdentity = identity;

                }
            }

            // The housemate list is rebuilt only when there are identities; with none the
            // container keeps its current rows.
            showHousemate();
        }

        // Reads the customer field, not a picked tenant, so the stored name and phone of the
        // edited tenant override those of the contact identity.
        if (this.customer != null) {
            contactIdentity.setName(customer.getName());
            contactIdentity.setTel(customer.getPhone());
        }

    }

    private void showHousemate() {
        // Clears the container first so that repeated calls after an add or edit do not duplicate
        // rows.
        ll_housemate.removeAllViews();

        for (int i = 0; i < identities.size(); i++) {
            Identity identity = identities.get(i);
            // The contact is edited in the fragment, not listed among the housemates.
            if (identity.getContact() == 1) {
                continue;
            }
            addHousemateItem(identity);
        }
    }

    private void addHousemateItem(Identity identity) {
        // Guards direct callers as well as showHousemate, so a contact identity never gets a row.
        if (identity.getContact() == 1) {
            return;
        }
        View item_identity = LayoutInflater.from(mContext).inflate(R.layout.item_house_mate, null);
        // The tag keeps the identity with its row, so the delete and edit handlers read back the
        // object the row was built from.
        item_identity.setTag(identity);

        ConstraintLayout cl_content = (ConstraintLayout) item_identity.findViewById(R.id.cl_content);
        ImageView iv_del = (ImageView) item_identity.findViewById(R.id.iv_del);
        TextView tv_name = (TextView) item_identity.findViewById(R.id.tv_name);
        TextView tv_phone = (TextView) item_identity.findViewById(R.id.tv_phone);
        TextView tv_code = (TextView) item_identity.findViewById(R.id.tv_code);
        TextView tv_del = (TextView) item_identity.findViewById(R.id.tv_del);

        tv_name.setText(identity.getName());
        tv_phone.setText(identity.getTel());
        tv_code.setText(identity.getIdentityCode());
        // The identity code line is hidden when the code is empty.
        tv_code.setVisibility(TextUtils.isEmpty(identity.getIdentityCode()) ? View.GONE : View.VISIBLE);

        // Tapping the delete icon only slides the row to reveal the confirm-delete text; deletion
        // happens on that text.
        iv_del.setOnClickListener(v ->

                AnimatorUtils.startMove(cl_content, tv_del)
        );

        tv_del.setOnClickListener(v -> {

            // Clearing the slid-open row in AnimatorUtils stops a later resetSideDel from
            // animating a row that is no longer on screen.
            AnimatorUtils.ll_curr_item = null;
            ll_housemate.removeView(item_identity);

            Identity removeIdentity = (Identity) item_identity.getTag();
            // Removing it from identities keeps the deleted housemate out of the next save, which
            // sends this same list.
            removeHousemate(removeIdentity);

        });

        // Tapping the row opens it for editing, and updateIdentity then records which object the
        // result must update.
        cl_content.setOnClickListener(v ->
                actionHousemate((Identity) item_identity.getTag())
        );

        ll_housemate.addView(item_identity);
    }

    private void removeHousemate(Identity identity) {
        // List.remove(Object) removes the first element equal to the given identity.
        identities.remove(identity);
    }

    void init_tv_rent_increasing_hint() {

        // A null or empty list shows the no-adjustment text; otherwise the count is shown, for
        // example two entries display as 2 followed by the suffix text.
        if (rentIPList == null || rentIPList.size() == 0) {
            tv_rent_increasing_hint.setText("无租金调整设置");
        } else {
            tv_rent_increasing_hint.setText(rentIPList.size() + "条租金调整设置");

        }
    }

    /**
     * 初始化合同照片
     */
    void initImage() {
        String imgUrl = "";
        // With no pictures the URL stays empty and the count reads 0; otherwise the first
        // picture's URL is used for the thumbnail and the count is the list size.
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");
            imgUrl = pictureList.get(0).getWxutUrl();
        } else {
            tv_picNum.setText("0张");
        }

        ShowImageUtils.showImageViewToCircle(mContext, imgUrl, iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }

    /**
     * xUtils routes clicks on every listed view id to this one method, which dispatches on the id.
     */
    @Event({R.id.ll_head_left, R.id.btn_head_right,
            R.id.ll_customer_rentalStartDate, R.id.ll_customer_leaseTime

            , R.id.stv_customer_paymentPeriods
            , R.id.stv_advance_days
            , R.id.stv_cost_advance_days

            , R.id.stv_customer_hydropower
            , R.id.stv_remind_time

            , R.id.tv_3, R.id.tv_6, R.id.tv_12, R.id.tv_24, R.id.tv_other

            , R.id.rl_image
            ,R.id.ll_rent_increasing
            ,R.id.ll_tip

            ,R.id.ll_add_housemate

    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                checkChange();
                break;
            case R.id.btn_head_right:
                saveOrUpdateCustomer();
                break;

            case R.id.ll_customer_rentalStartDate:
                // Each date dialog also receives the other date's current text, so the start date
                // dialog gets the end date and the end date dialog gets the start date.
                DialogUtils.showDataDialog(mContext, tv_customer_rentalStartDate, R.string.text_customer_rentalStartDate, 0, null, tv_customer_leaseTime.getText().toString(), null);
                break;
            case R.id.ll_customer_leaseTime:
                DialogUtils.showDataDialog(mContext, tv_customer_leaseTime, R.string.text_customer_leaseTime, 0, tv_customer_rentalStartDate.getText().toString(), null, null);
                break;
            // The fixed term buttons pass a month count with an empty unit string, while
            // showLeaseDlg passes the unit picked in its dialog.
            case R.id.tv_3:
                calculateLeasTime(3);

                break;

            case R.id.tv_6:
                calculateLeasTime(6);
                break;

            case R.id.tv_12:
                calculateLeasTime(12);
                break;

            case R.id.tv_24:
                calculateLeasTime(24);
                break;
            case R.id.tv_other:
                showLeaseDlg();
                break;

            case R.id.stv_customer_paymentPeriods:
                showPaymentDlg();
                break;
            case R.id.stv_advance_days:
                showAdvanceDays();
                break;
            case R.id.stv_cost_advance_days:
                showCostAdvanceDays();
                break;

            case R.id.stv_customer_hydropower:
                showHydropowerDlg();
                break;

            case R.id.stv_remind_time:
                DialogUtils.showTimeDialog(mContext, stv_remind_time.getRightView(), R.string.text_customer_remind_time);
                break;

            case R.id.rl_image:
                actionPicList();
                break;
            case R.id.ll_rent_increasing:
                actionRentIp();
                break;

            case R.id.ll_tip:
                showMessgeDialog(R.string.text_customer_rent_tip_tile, R.string.text_customer_rent_tip_cotent);
                break;
            case R.id.ll_add_housemate:
                // A null identity makes HousemateAddActivity add a new housemate rather than edit
                // one.
                actionHousemate(null);
                break;
        }
    }

    /**
     * Both the header cancel button and the back key come here, so leaving always needs a confirm;
     * cancel keeps the screen open.
     */
    void checkChange() {


        new CustomDialog.Builder(this)
                .setTitle(R.string.dlg_custom_title)
                .setMessage(R.string.text_hint_info_change)
                .setNegativeButton(R.string.dlg_bt_cancel,
                        null)
                .setPositiveButton(R.string.dlg_bt_confirm,
                        (dialogInterface, i) -> finish())
                .create().show();

    }

    /**
     * 添加和租客
     */
    private Identity updateIdentity;

    private void actionHousemate(Identity identity) {

        // Remembered so checkHousemate can tell, when the result comes back, whether to add a new
        // identity or update this one in place.
        this.updateIdentity = identity;

        Intent intent = new Intent(mContext, HousemateAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("identity", identity);
        intent.putExtras(bundle);

        startActivityForResult(intent, add_housemate);
    }


    /**
     * 添加合同照片
     */
    private void actionPicList() {

        Intent intent = new Intent(this, PictureListActivity.class);
        Bundle bundle = new Bundle();
        // The cast lets the static list go into the bundle as a Serializable; PictureListActivity
        // returns the edited list under the same key for request code photo.
        bundle.putSerializable("pictureList", (Serializable) pictureList);
        intent.putExtras(bundle);
        startActivityForResult(intent, photo);
    }

    public static final int photo = 2;

    /**
     * 添加合租人
     */
    public static final int add_housemate = 4;


    /**
     * 租期

     * @param mouth
     */
    void calculateLeasTime(int mouth) {

        CustomerUtils.calculateLeasTime(tv_customer_rentalStartDate, tv_customer_leaseTime, mouth,"");
    }

    /**
     * The last custom term is kept so the dialog reopens on it; it starts at 1 year.
     */
    int leaseNum = 1;
    String leaseStr = "年";

    void showLeaseDlg() {
        DialogUtils.showPaymentNumDialog(mContext, leaseNum, leaseStr, 100, result ->
        {
            // The dialog result is a two-element String array of count and unit; the count is
            // parsed as an int.
            String[] paymentNumD = ((String[]) result);
            leaseNum = Integer.parseInt(paymentNumD[0]);

            leaseStr = paymentNumD[1];

            CustomerUtils.calculateLeasTime(tv_customer_rentalStartDate, tv_customer_leaseTime, leaseNum, leaseStr);
        });
    }

    /**
     * 付款周期
     */
    private int paymentNum = 1;
    /**
     * With the defaults, the label built from these reads "1月/次".
     */
    private String paymentPeriods = "月";

    /**
     * 提前天数
     */
    private int advanceDay = 0;

    /**
     * Advance days used for cost bills, kept apart from advanceDay and shown in
     * stv_cost_advance_days.
     */
    private int costAdvanceDay = 0;
    /**
     * 付款周期（水电）
     */
    private int paymentNum_hydropower = 1;
    private String paymentPeriods_hydropower = "月";


    void showPaymentDlg() {

        // After each choice the label is rebuilt from count and unit, for example 3 and "月" give
        // "3月/次", and the fields are what getCustomerInfo saves.
        DialogUtils.showPaymentNumDialog(mContext, paymentNum, paymentPeriods, 100, result ->
        {
            String[] paymentNumD = ((String[]) result);
            paymentNum = Integer.parseInt(paymentNumD[0]);

            paymentPeriods = paymentNumD[1];
            stv_customer_paymentPeriods.setRightString(paymentNum + paymentPeriods + "/次");
        });
    }

    private void showAdvanceDays() {
        DialogUtils.showAdvanceDays(mContext, advanceDay, result ->
        {
            // The dialog result is converted to text and parsed as an int before the label is
            // refreshed.
            advanceDay = Integer.parseInt(result.toString());
            stv_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(advanceDay));
        });
    }
    private void showCostAdvanceDays() {
        DialogUtils.showAdvanceDays(mContext, costAdvanceDay, result ->
        {
            // Same as showAdvanceDays but for the cost value and its own row.
            costAdvanceDay = Integer.parseInt(result.toString());
            stv_cost_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(costAdvanceDay));
        });
    }
    void showHydropowerDlg() {

        // Same flow as showPaymentDlg, writing the separate hydropower count and unit instead.
        DialogUtils.showPaymentNumDialog(mContext, paymentNum_hydropower, paymentPeriods_hydropower, 100, result ->
        {
            String[] paymentNumD = ((String[]) result);
            paymentNum_hydropower = Integer.parseInt(paymentNumD[0]);

            paymentPeriods_hydropower = paymentNumD[1];
            stv_customer_hydropower.setRightString(paymentNum_hydropower + paymentPeriods_hydropower + "/次");
        });
    }

    // 租金调整
    private void actionRentIp() {

        // The rent adjustment screen gets the current start date, the rent as typed and the
        // current adjustment list.
        Intent intent = new Intent(this, CustomerRentIncreasingActivity.class);
        intent.putExtra("rentDay", tv_customer_rentalStartDate.getText().toString());
        intent.putExtra("rent", et_customer_rent.getDouble());

        // The raw cast lets the list go through the Serializable overload of putExtra.
        intent.putExtra("rentIPList", (ArrayList) rentIPList);

        startActivityForResult(intent, rentIp);
    }

    /**
     * 租金调整
     */
    public static final int rentIp = 5;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results change this screen, but every result still reaches super and the
        // people fragment below.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case photo:
                    // The returned list replaces the static pictureList before the thumbnail and
                    // count are redrawn.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;

                // 选择已有租客
                case 93: {


                    // A result carrying contactName is left to the people fragment, which receives
                    // every result after this switch.
                    if (!StringUtils.isEmpty(data.getStringExtra("contactName"))) {
                        break;
                    }

                    Customer customer = (Customer) data.getSerializableExtra("customer");

                    int remindType = data.getIntExtra("customerType",0);

                    new Thread(() -> {

                        // The picked tenant's identities replace the current list on a worker
                        // thread before the form is refilled on the UI thread.
                        identities = IdentityDao.getList(customer.getId());

                        CustomerAddActivity.this.runOnUiThread(() -> {

                            // initIdentity runs before setData so the contact identity comes from
                            // the new list before the picked tenant's fields are applied.
                            initIdentity();
                            setData(customer,remindType);


                        });
                    }).start();


                    break;

                }

                case add_housemate:

                    Identity identity = (Identity) data.getSerializableExtra("identity");
                    // checkHousemate either appends the identity or updates the edited one, and
                    // the list is then redrawn from identities.
                    checkHousemate(identity);

                    showHousemate();

                    break;

                case rentIp:
                    // The returned adjustment list replaces the current one and the hint count is
                    // refreshed.
                    rentIPList = (List<RentIP>) data.getSerializableExtra("rentIPList");
                    init_tv_rent_increasing_hint();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentPeopleAddFragment != null) {
            // Forwarded so the fragment also sees the results of activities it started.
            fragmentPeopleAddFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void checkHousemate(Identity identity) {

        // A null updateIdentity means the child screen was opened to add, so the identity is
        // appended; otherwise the existing object in identities is updated in place through
        // getNewIdentity.
        if (updateIdentity == null) {
            identities.add(identity);
        } else {
            updateIdentity.getNewIdentity(identity);

        }
    }


    /**
     * Stays null for a new tenant; getUpdateBill then returns null.
     */
    List<Bill> notToAccountBillList;

    /**
     * 检查合租人数
     * @param customer
     */
    private void checkSharePeople(Customer customer) {

        // A share count of zero needs confirmation first, and the update continues only when the
        // dialog reports index 0; any other count updates at once.
        if (totalCustomer.getValue() == 0) {

            DialogUtils.showSureOrCancelDialog(mContext, "提示"
                    , "租客的均摊人数设置成0,账单中的抄表费用将只记录读数不产生费用。您确定吗？", result -> {

                int index = Integer.parseInt(result.toString());

                if (index == 0) {
                    updateCustomer(customer);
                }

            });
        } else {
            updateCustomer(customer);
        }

    }

    void updateCustomer(Customer customer) {

        // The bill changes are worked out on the UI thread from the loaded bills before the worker
        // thread starts.
        List<Bill> updateBill = getUpdateBill(customer);

        // The progress dialog opened here is closed by the Handler whatever the outcome.
        showProcessDialog(null);

        new Thread(() -> {

            // The request carries the local sync version of the TENANTS module read from
            // SynchroDataDao.
            AppApi.AppApiResponse appApiResponse = CustomerApi.updateCustomer(customer,updateBill, SynchroDataDao.getVersionByModelId(SynchroDataUtil.TENANTS));

            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                // The returned ids are matched to customer.identities by position, so the id at
                // index i is parsed as an int and set on identity i.
                List<String> ids = CustomerApi.parseUpdCustomer(appApiResponse.content.toString());


                if (customer.identities != null &&customer.identities.size() > 0){

                    for (int i = 0; i < customer.identities.size(); i++) {

                        int id = Integer.parseInt(ids.get(i));

                        customer.identities.get(i).setId(id);

                    }
                }

                // The local database is written only after the server reports success; a failed
                // write turns the result code into DbException so the Handler takes its error
                // path.
                boolean result = CustomerDao.update(customer,updateBill);

                if (!result) appApiResponse.resultCode = "DbException";


            }


            // Message code 2 marks an update result, the only code the Handler acts on, and the
            // message is sent for both success and failure.
            Message message = handler.obtainMessage(2);
            message.obj = appApiResponse;
            handler.sendMessage(message);

        }).start();

    }


    /**
     * 保存租客
     */
    void saveOrUpdateCustomer() {

        // A fast second tap is ignored so one press cannot start two saves.
        if (AppUtils.isFastDoubleClick()) return;

        if (!validate()) {
            return;
        }

        Customer customer = getCustomerInfo();

        // No customerId means a new tenant, which continues to the fee template screen; an edit
        // goes through the share-count check and the update.
        if (StringUtils.isEmpty(customerId)) {

            actionFeeTemp(customer);

        } else {

            checkSharePeople(customer);
        }
    }

    /**
     *  本地验证
     */
    boolean validate() {

        // 承租人手机号
        if (!fragmentPeopleAddFragment.validate()) return false;

        // After the fragment's own checks pass, the phone field must also be non-empty; otherwise
        // a toast is shown and focus moves to it.
        CleanEditText cet_tel = fragmentPeopleAddFragment.getPhone();
        if (StringUtils.isEmpty(cet_tel.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_customer_phone_empty));
            cet_tel.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * 获取租客信息
     *
     * @return
     */
    Customer getCustomerInfo() {
        // Must run first: it copies the fragment's entries into contactIdentity, whose name and
        // phone are read below.
        getIdentities();

        Customer customer = this.customer;

        if(customer==null){

            // A new tenant gets a random UUID as id and the current time in milliseconds as order
            // number.
            customer =  new Customer();
            customer.setId(UUID.randomUUID().toString());

            customer.setOrderNum(System.currentTimeMillis());

        } else {

            if (!TextUtils.isEmpty(customer.getPhone())) {

                // Only for a stored customer with a non-empty phone: true when the name or phone
                // differs from the contact identity, which decides whether the phone contact is
                // rewritten later.
                isNameOrPhoneChange = !customer.getName().equals(contactIdentity.getName()) || !customer.getPhone().equals(contactIdentity.getTel());
            }

        }



        String rentalStartDate = tv_customer_rentalStartDate.getText().toString();

        customer.setRoomId(room.getId());
        customer.setName(contactIdentity.getName());
        customer.setPhone(contactIdentity.getTel());

        customer.setRentalStartDate(rentalStartDate);


        // Deposit and rent are read from the edit texts and converted with AppUtils.str2Float2.
        customer.setDeposit(AppUtils.str2Float2(et_customer_deposit.getEditeText().toString()));
        customer.setRent(AppUtils.str2Float2(et_customer_rent.getEditeText().toString()));

        customer.setPaymentNum(paymentNum);
        customer.setPaymentPeriods(paymentPeriods);

        customer.setPaymentNum_hydropower(paymentNum_hydropower);
        customer.setPaymentPeriods_hydropower(paymentPeriods_hydropower);
        // The split switch decides between the split and blend bill categories.
        customer.setBillCategory(stv_hydropower_split.getSwitchIsChecked() ? Customer.billCategory_split : Customer.billCategory_blend);

        customer.setLeaseTime(tv_customer_leaseTime.getText().toString());

        customer.setTotalCustomer(totalCustomer.getValue());
        customer.setRemark(et_customer_remarks.getText().toString());

        customer.setAdvanceDays(advanceDay);

        customer.setCostAdvanceDays(costAdvanceDay);


        // Only pictures that getImages keeps are attached.
        customer.pics = getImages();

        // The customer holds the same list object as this screen, so the contact inserted by
        // getIdentities is included.
        customer.identities = identities;

        customer.setRemind(stv_remind.getSwitchIsChecked());
        customer.setRemindDay(customer_remind_day.getValue());
        // The displayed time is split on the colon, for example "20:10" gives hour 20 and minute
        // 10; if it is empty or has fewer than two parts, hour and minute are left unchanged.
        String remindTime = stv_remind_time.getRightString();
        if(!StringUtils.isEmpty(remindTime)){
            String[] time = remindTime.split(":");
            if(time.length >=2){
                customer.setRemindHour(Integer.parseInt(time[0]));
                customer.setRemindMrinute(Integer.parseInt(time[1]));
            }
        }

        customer.rentIPList = rentIPList;


        return customer;
    }

    /**
     *  获取合同照片
     */
    List<Picture> getImages() {

        // Keeps only pictures whose upLoadStatus is 0; the others in pictureList are not attached.
        List<Picture> images = new ArrayList<>();
        for (Picture picture : pictureList) {
            if (picture.upLoadStatus == 0) {
                images.add(picture);
            }
        }
        return images;
    }


    /**
     * 租客列表
     */
    public List<Identity> identities = new ArrayList<>();
    /**
     * Set in initData from the edited tenant's bind status; new tenants keep false.
     */
    boolean isbInd = false;
    /**
     * Holds the main tenant; its name and phone come from the fragment, and it is marked with
     * contact 1 and placed first in identities.
     */
    private Identity contactIdentity = new Identity();

    private void getIdentities() {

        // Copies the fragment's current entries into the same object, so references to
        // contactIdentity inside identities see the update.
        contactIdentity.getNewIdentity(fragmentPeopleAddFragment.getIdentity());

        // The contact is inserted at index 0 only when no identity is marked contact yet, so
        // repeated saves do not add it twice.
        if (!isHasContact()) {
            contactIdentity.setContact(1);
            identities.add(0, contactIdentity);
        }
    }

    private boolean isHasContact() {

        for (Identity identity : identities) {
            if (identity.getContact() == 1) {
                return true;
            }
        }

        return false;
    }

    private void actionFeeTemp(Customer customer) {

        // The new tenant is not stored here; it goes with the house and room to
        // FeeTempSetActivity, and this screen stays open until a CustomerAdd broadcast reaches the
        // receiver's default branch and finishes it.
        Intent intent = new Intent(this, FeeTempSetActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customer", customer);

        startActivity(intent);
    }

    /**
     * 获取需要更新的账单
     *
     * @param customer
     * @return
     */
    List<Bill> getUpdateBill(Customer customer) {

        // Null when no bills were loaded, which is always the case for a new tenant.
        if(notToAccountBillList == null){
            return null;
        }


        List<Bill> billList = new ArrayList<>();

        for (Bill bill : notToAccountBillList) {

            // Each bill becomes a fresh Bill holding only the id, rent start and category plus the
            // fields that change, so the update carries no other bill data.
            Bill temBill = new Bill();
            temBill.setId(bill.getId());
            temBill.setRentStart(bill.getRentStart());

            temBill.setBillCategory(bill.getBillCategory());

            // 租金账单
            if (bill.getBillType() == Bill.firstBill_type) {
                // 周期性月租金，才同步最新的租金
                if (bill.getBillCategory() != Bill.billCategory_hydropower) {
                    temBill.setRent(customer.getRent());
                    temBill.setPledge(customer.getDeposit());
                }
            }
            // 押金账单
            else if (bill.getBillType() == Bill.cleanBill_type) {
                // A clean-type bill takes only the new deposit and keeps its rent day.
                temBill.setPledge(customer.getDeposit());

                temBill.setRentDay(bill.getRentDay());

            }
            // 其它账单
            else {
                // Any other bill type takes the new rent unless it is a hydropower bill.
                if (bill.getBillCategory() != Bill.billCategory_hydropower) {
                    temBill.setRent(customer.getRent());
                }
            }

            temBill.setBillType(bill.getBillType());

            billList.add(temBill);
        }

        return billList;
    }


    @Override
    public void onBackPressed() {

        // Back goes through the same confirm dialog as the header cancel button instead of
        // finishing at once.
        checkChange();


    }

    /**
     * 广播接收器
     */
    CustomerAddReceiver customerAddReceiver = null;

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The receiver is registered in onCreate, so it is unregistered only when it was created.
        if (customerAddReceiver != null) {
            super.unregisterReceiver(customerAddReceiver);
        }
        // pictureList is static and would otherwise keep this tenant's photos for the next time
        // the screen opens.
        pictureList = new ArrayList();
    }

    /**
     * 注册租客相关广播
     */
    private void registeResetIdentityReceiver() {

        customerAddReceiver = new CustomerAddReceiver();

        // Uses the inherited registerReceiver that takes several action strings, so one receiver
        // handles all four actions.
        super.registerReceiver(customerAddReceiver,
                Constants.ChangeCustomerIdentity,
                Constants.CustomerAdd,
                Constants.ContractSyncComplete,
                Constants.IDCardVerify);
    }

    /**
     * Dispatches on the broadcast action: identity and ID card changes redraw the photo thumbnail,
     * the contacts sync completion ends the import, and any other registered action, which leaves
     * only CustomerAdd, closes the screen.
     */
    private class CustomerAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case Constants.ChangeCustomerIdentity:
                case Constants.IDCardVerify:
                    initImage();
                    break;
                case Constants.ContractSyncComplete:
                    // This broadcast ends the import-all path started in importPhoneFromInfo, so
                    // its progress dialog is closed here before the screen finishes.
                    closeProcessDialog();
                    importPhoneComplete();
                    break;
                default:
                    finish();
                    break;

            }
        }
    }

    /**
     * Starts true; getCustomerInfo changes it only for a stored customer with a non-empty phone.
     */
    boolean isNameOrPhoneChange = true;

    /**
     * 导入通讯录
     */
    final void importPhoneFromInfo() {

        // Type -1 syncs every contact and waits for the ContractSyncComplete broadcast to finish;
        // type 1 updates just this tenant and finishes at once.
        if (importPhoneType == -1) {
            showProcessDialog("正在同步联系人");
            PhoneAddressUtils.updateAllToAddress(mContext);
        } else if (importPhoneType == 1) {

            if (isNameOrPhoneChange) {
                // customer is the same object getCustomerInfo filled, so it carries the new name
                // and phone, while oldPhone identifies the entry to replace.
                PhoneAddressUtils.andOrUpdPhoneAddress(mContext, customer.getName(), house.getHouseName(), room.getRoomName(), oldPhone, customer.getPhone());
            }

            importPhoneComplete();
        }
    }

    private void importPhoneComplete() {

        // Records in Config that the import ran, then returns RESULT_OK to the caller.
        Config.setImportPhone(1);

        setResult(RESULT_OK);

        finish();
    }



    /**
     * 同步通讯录Dialog
     */

    Handler handler = new Handler() {
        // Created on the UI thread while the activity is built, so this runs on the main thread
        // and may update views and show dialogs.
        @Override
        public void handleMessage(Message message) {

            // The progress dialog is closed before either outcome is handled.
            closeProcessDialog();

            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) message.obj;

            if ("SUCCESS".equals(appApiResponse.resultCode)) {

                // Only the update result with code 2 is acted on; it sends the update broadcast
                // and, for a bound tenant, the show-info broadcast as well.
                if (message.what == 2) {

                    sendBroadcast(Constants.CustomerUpdate);

                    if (isbInd) {
                        sendBroadcast(Constants.CustomerUpdate_showInfo);
                    }


                    // The dialog returns an Integer import type: 0 finishes with RESULT_OK at
                    // once, and any other value first needs both contacts permissions.
                    DialogUtils.showImportPhoneFormInfo(mContext, result -> {
                        importPhoneType = (Integer) result;
                        if (importPhoneType != 0) {

                            XXPermissions.with(mContext)
                                    .permission("android.permission.READ_CONTACTS")
                                    .permission("android.permission.WRITE_CONTACTS")
                                    .request(new PermissionCallback() {

                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // The import starts only when every requested
                                            // permission is granted; a partial grant leaves the
                                            // screen open with nothing done.
                                            if (all) {
                                                importPhoneFromInfo();
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            super.onDenied(permissions, never);
                                            // A denial records that no import ran and finishes
                                            // without setting RESULT_OK.
                                            Config.setImportPhone(0);
                                            finish();
                                        }

                                    });


                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                }
            } else {
                // Any result code other than SUCCESS, including the DbException set after a failed
                // local write, goes to handleError.
                handleError(appApiResponse);
            }


        }
    };
}
