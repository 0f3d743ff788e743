/*
 * Shows the details of one tenant. The tenant is either a current tenant, loaded from the local
 * DAOs by the "customerId" extra, or a quick check-in history record passed in the intent; a
 * history record replaces the id and changes the header and the available actions. onCreate
 * injects the views and sets up the housemate list, then initData loads the records on a worker
 * thread and hands them to initDataUI on the UI thread, which fills each section. Click handlers
 * open other screens or start background work (creating a clean bill, unbinding), and that work
 * reports back through the handler with message codes 1, 3 and 7. A receiver registered in
 * onCreate and released in onDestroy finishes the screen, refreshes the title or reloads
 * everything when tenant broadcasts arrive.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.ChangeHouseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerDetailPhotoListActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerReletActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerRequestBindActivity;
import brivario.project.rentalhouse.app.adapter.HousematesAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 查看住户
 */
@ContentView(R.layout.activity_customer_detail)
public class CustomerDetailActivity extends BaseActivity {

    private Context mContext;

    /**
     * Set only by getBaseInfo or changeHouseUpdateTitle, so it stays null when a history record is
     * shown.
     */
    private House house;

    private Room room;

    /**
     * Null in history mode; initRemind and initBottom return early on that, which hides the remind
     * row and the bottom operation bar.
     */
    private Customer customer;

    @ViewInject(R.id.stv_house_name)
    SuperTextView stv_house_name;
    @ViewInject(R.id.tv_pic_num)
    ShapeTextView tv_pic_num;
    @ViewInject(R.id.iv_customer_img)
    ImageView iv_customer_img;
    @ViewInject(R.id.iv_pic_arrow)
    ImageView iv_pic_arrow;
    @ViewInject(R.id.rv_housemates)
    RecyclerView rv_housemates;
    @ViewInject(R.id.tv_customer_name)
    TextView tv_customer_name;
    @ViewInject(R.id.tv_housemate_title)
    TextView tv_housemate_title;
    @ViewInject(R.id.tv_identity_code)
    TextView tv_identity_code;
    @ViewInject(R.id.iv_card_front)
    ImageView iv_card_front;
    @ViewInject(R.id.iv_card_behind)
    ImageView iv_card_behind;
    @ViewInject(R.id.ll_lease_info)
    LinearLayout ll_lease_info;
    @ViewInject(R.id.tv_remark)
    TextView tv_remark;
    @ViewInject(R.id.tv_rent_remind)
    SuperTextView tv_rent_remind;
    @ViewInject(R.id.tv_rent_increasing_set)
    SuperTextView tv_rent_increasing_set;
    @ViewInject(R.id.tv_relieve_date)
    TextView tv_relieve_date;
    @ViewInject(R.id.ll_operation)
    LinearLayoutCompat ll_operation;

    @ViewInject(R.id.tv_customer_bind)
    TextView tv_customer_bind;

    private CustomAlertDialog phoneDialog;

    /**
     * Starts as the "customerId" extra; onCreate overwrites it with the history record's id when
     * one is passed, and every DAO lookup and outgoing intent uses it.
     */
    private String customerId;
    /**
     * The unposted clean (move-out) bill. While it is non-null, the move-out action opens this
     * bill instead of asking for a date and creating another.
     */
    Bill cleanBill = null;
    /**
     * The same list instance is given to HousematesAdapter, so it is only cleared and refilled on
     * the UI thread. initIdentity removes the primary contact from it, leaving only the
     * housemates.
     */
    List<Identity> identities = new ArrayList<>();
    /**
     * Null until initData's worker has run; initImages and lockAlbum read its size, so they rely
     * on the load having finished first.
     */
    List<Picture> pictureList = null;

    List<RentIP> rentIPList = null;

    HousematesAdapter housematesAdapter;

    //更多操作
    SimpleMoreOpView simpleMoreOpView;

    /**
     * Display values filled from either the customer/room/house chain or the history record,
     * depending on the mode.
     */
    String houseName;
    String roomName;
    String customerName;
    String phoneNum;
    String remark;
    private CustomerHistory customerHistory;
    boolean isSplitBill;
    /**
     * Only set from a history record, so the move-out date label appears only in history mode.
     */
    String relieveDate;
    /**
     * ID card image URLs of the primary contact, set in initIdentity and opened full screen by
     * lockIdentityImage.
     */
    String frontUrl;
    String behindUrl;
    /**
     * Set by the card click just before lockIdentityImage runs, to choose between the front and
     * back URL.
     */
    private boolean isFront;

    int paymentNum_hydropower;
    String paymentPeriods_hydropower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Views must be injected before initHead and initHousemate touch them.
        x.view().inject(this);
        customerId = getIntent().getStringExtra("customerId");
        customerHistory = (CustomerHistory) getIntent().getSerializableExtra("customerHistory");
        if (customerHistory != null) {
            customerId = customerHistory.getId();
        }
        initHead();
        // The adapter has to exist before initData, because initIdentity, reached through
        // initDataUI, calls notifyDataSetChanged on it.
        initHousemate();
        initData();
        registeCustomerDetailReceiver();

        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The mode decides the header: a current tenant gets an update button, a history record a
        // delete button; updOrDel routes the tap to match.
        tv_head_middle.setText(customerHistory == null ? R.string.head_title_customerinfo : R.string.quick_costomer_history_title);
        btn_head_right.setText(customerHistory == null ? R.string.head_title_update : R.string.head_title_delete);
    }

    public void initData() {
        // DAO and log calls run off the UI thread; views are only touched inside the runOnUiThread
        // block below.
        new Thread(() -> {
            if (customerHistory == null) {
                //不是快捷入住的客户
                if (!getBaseInfo()) {
                    return;
                }
                // An existing clean bill is loaded here so that a later move-out tap opens it
                // instead of creating another.
                cleanBill = BillDao.getClearBill(customerId);
            } else {
                //快捷入住的客户
                houseName = customerHistory.getHouseName();
                roomName = customerHistory.getRoomName();
                customerName = customerHistory.getCustomerName();
                phoneNum = customerHistory.getPhone();
                remark = customerHistory.getRemark();
                isSplitBill = customerHistory.getBillCategory() == 1;
                paymentNum_hydropower = customerHistory.getPaymentNum_hydropower();
                paymentPeriods_hydropower = customerHistory.getPaymentPeriods_hydropower();
                relieveDate = customerHistory.getRelieveDate();
            }

            // Pictures, identities and rent adjustments are looked up by customerId in both modes.
            pictureList = PictureDao.getListById(customerId);
            // Loaded into a local list first, so that the shared adapter list is only changed on
            // the UI thread.
            final List<Identity> loadedIdentities = IdentityDao.getList(customerId);
            rentIPList = CustomerDao.getRentIPList(customerId);

            OperationLogApi.AddLog("查看租客详情", customerName);

            runOnUiThread(() -> {
                identities.clear();
                identities.addAll(loadedIdentities);
                initDataUI();
            });
        }).start();
    }

    /**
     * Walks customer, then room, then house, each looked up from the id held by the previous one.
     * The first missing record finishes the activity and returns false, leaving the display fields
     * unset. Runs on initData's worker thread.
     */
    private boolean getBaseInfo() {
        customer = CustomerDao.getById(customerId);
        if (customer == null) {
            finish();
            return false;
        }
        room = RoomDao.getById(customer.getRoomId());
        if (room == null) {
            finish();
            return false;
        }
        house = HouseDao.getById(room.getHouseId());
        if (house == null) {
            finish();
            return false;
        }

        houseName = house.getHouseName();
        roomName = room.getRoomName();
        customerName = customer.getName();
        phoneNum = customer.getPhone();
        // A split bill is recognised here by the Customer constant; the history branch compares
        // the category with 1 instead.
        isSplitBill = customer.getBillCategory() == Customer.billCategory_split;
        paymentNum_hydropower = customer.getPaymentNum_hydropower();
        paymentPeriods_hydropower = customer.getPaymentPeriods_hydropower();
        remark = customer.getRemark();
        return true;
    }

    public void initDataUI() {
        stv_house_name.setLeftString(String.format(getResources().getString(R.string.text_customer_data), houseName, roomName));
        tv_customer_name.setText(customerName + "\n" + phoneNum);

        // relieveDate is only filled in history mode, so current tenants never get the move-out
        // date line.
        if (!TextUtils.isEmpty(relieveDate)) {
            tv_relieve_date.setText("退租日期：" + relieveDate);
        }
        initIdentity();
        initImages();
        initLeaseInfo();
        initRentIp();
        tv_remark.setText(remark);
        initRemind();
        initBottom();

        //修改合同
        stv_house_name.setRightTvClickListener(() -> {
            Intent intent = new Intent(mContext, LeaseContractsActivity.class);
            intent.putExtra("customerId", customerId);
            intent.putExtra("isClean", customerHistory != null);
            startActivity(intent);
        });
    }

    /**
     * Looks for the first identity whose contact is 1, shows its ID number (or a placeholder if it
     * is empty) and its card images, then removes it from the list so the housemate list shows
     * only the others. Example: three identities, one with contact 1, leave two housemate rows and
     * a visible title. The loop breaks right after the removal, so iteration never continues over
     * the changed list. If identities exist but none has contact 1, the ID text is not set here.
     */
    private void initIdentity() {
        if (identities.size() > 0) {
            // 排除主租客的其他租客名单
            for (Identity i : identities) {
                if (i.getContact() == 1) {
                    tv_identity_code.setText(TextUtils.isEmpty(i.getIdentityCode()) ? "暂无身份证信息" : i.getIdentityCode());
                    frontUrl = i.getFrontImgUrl();
                    behindUrl = i.getBehindImgUrl();
                    ShowImageUtils.showImageViewToCircle(mContext, frontUrl, iv_card_front, R.drawable.ic_card_front, 10);
                    ShowImageUtils.showImageViewToCircle(mContext, behindUrl, iv_card_behind, R.drawable.ic_card_behind, 10);
                    identities.remove(i);
                    break;
                }
            }
        } else {
            tv_identity_code.setText("暂无身份证信息");
        }
        tv_housemate_title.setVisibility(identities.size() > 0 ? View.VISIBLE : View.GONE);
        rv_housemates.setVisibility(identities.size() <= 0 ? View.GONE : View.VISIBLE);
        housematesAdapter.notifyDataSetChanged();
    }

    private void initHousemate() {
        rv_housemates.setLayoutManager(new LinearLayoutManager(mContext));
        rv_housemates.addItemDecoration(new RecycleViewDivider(mContext));
        housematesAdapter = new HousematesAdapter(R.layout.item_house_mate, identities);
        // Child clicks open the housemate detail for the identity at that adapter position, read
        // from the shared list.
        housematesAdapter.setOnItemChildClickListener((adapter, view, position) -> actionHouseMate(identities.get(position))
        );
        rv_housemates.setAdapter(housematesAdapter);
    }

    /**
     * 去房客详情
     */
    private void actionHouseMate(Identity identity) {
        Intent intent = new Intent(mContext, HousemateDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("identity", identity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * With pictures, the first one's URL is the cover and the count and arrow are shown; with
     * none, a null URL makes the default add-picture drawable appear. The count and arrow are only
     * ever made visible here, never hidden again.
     */
    private void initImages() {
        String mInageUrl = null;
        if (pictureList.size() > 0) {
            iv_pic_arrow.setVisibility(View.VISIBLE);
            tv_pic_num.setText(pictureList.size() + "张");
            tv_pic_num.setVisibility(View.VISIBLE);
            mInageUrl = pictureList.get(0).getWxutUrl();
        }
        ShowImageUtils.showImageViewToCircle(mContext, mInageUrl, iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }

    private void initLeaseInfo() {
        // Clearing first keeps a reload, or the refresh after a house change, from adding the rows
        // twice.
        ll_lease_info.removeAllViews();
        Map<String, String> leaseInfo = new LinkedHashMap<>();
        // Both sources return their own map, so the empty LinkedHashMap is always replaced; the
        // row order is the order of the returned map.
        if (customerHistory == null) {
            leaseInfo = customer.getLeaseInfo();
        } else {
            leaseInfo = customerHistory.getLeaseInfo();
        }

        for (Map.Entry<String, String> item : leaseInfo.entrySet()) {
            ll_lease_info.addView(BillUtils.createSingleItem(mContext, item.getKey(), item.getValue(), R.color.GrayLight1, R.color.GrayLight1, 14, 40));
        }
    }

    void initRentIp() {
        // Example: two adjustments show "2条租金调整设置" and leave the row clickable; zero shows the
        // none text and disables the row, so actionRentIp is not reached from it.
        int rentAdjustings = rentIPList.size();
        tv_rent_increasing_set.setRightString(rentAdjustings == 0 ? "无租金调整设置" : rentAdjustings + "条租金调整设置");
        tv_rent_increasing_set.setEnabled(rentAdjustings == 0 ? false : true);
    }

    void initRemind() {
        // Returns only in history mode, so the remind row keeps its layout visibility there.
        if (customer == null) {
            return;
        }
        tv_rent_remind.setVisibility(View.VISIBLE);
        // This overrides the line above; with customer non-null, customerHistory is null here, so
        // the row ends up visible.
        tv_rent_remind.setVisibility(customerHistory == null ? View.VISIBLE : View.GONE);
        String remind = "关闭";
        if (customer.getRemind()) {
            // A remind day of 0 means a reminder on the due day; otherwise it reads N days early.
            // Example: day 3, hour 9, minute 30 gives "提前3天 " followed by formatStrhm("9:30").
            if (customer.getRemindDay() == 0) {
                remind = "当日提醒 " + CalendarUtils.formatStrhm(customer.getRemindHour() + ":" + customer.getRemindMrinute());
            } else {
                remind = "提前" + customer.getRemindDay() + "天 " + CalendarUtils.formatStrhm(customer.getRemindHour() + ":" + customer.getRemindMrinute());
            }
        }
        tv_rent_remind.setRightString(remind);
    }

    /**
     * Only current tenants get the bottom operation bar. The bind button offers unbinding when the
     * status is bind, and a bind request otherwise.
     */
    private void initBottom() {
        if (customer == null) {
            return;
        }
        ll_operation.setVisibility(View.VISIBLE);
        tv_customer_bind.setText(getString(customer.getTenantBindStatus() == Customer.bind ?
                R.string.text_bind_customer_unbind : R.string.text_customer_request_bind));
    }

    /**
     * xUtils wires clicks on every listed view id to onClick; an id added to the layout must also
     * be listed here to reach the switch.
     */
    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.rl_image,
            R.id.tv_customer_xz, R.id.tv_customer_tz, R.id.iv_card_front, R.id.iv_card_behind,
            R.id.iv_phone,
            R.id.ll_tip,
            R.id.tv_rent_increasing_set,
            R.id.tv_customer_hf,
            R.id.tv_customer_bind,
            R.id.tv_customer_more
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                updOrDel();
                break;
            case R.id.iv_phone:
                actionCall();
                break;
            case R.id.iv_card_front:
                isFront = true;
                lockIdentityImage();
                break;
            case R.id.iv_card_behind:
                isFront = false;
                lockIdentityImage();
                break;
            case R.id.rl_image:
                lockAlbum();
                break;
            case R.id.tv_customer_xz: //续租
                actionLeaseRent();
                break;
            case R.id.tv_customer_tz: //退租
                actionLeaseThrow();
                break;
            case R.id.ll_tip:
                showTip();
                break;
            case R.id.tv_rent_increasing_set:
                actionRentIp();
                break;
            case R.id.tv_customer_hf:
                actionChangeHouse();
                break;
            case R.id.tv_customer_bind:
                customer_bind();
                break;
            case R.id.tv_customer_more:
                createMoreOpView();
                break;
        }
    }

    /**
     * 电话
     */
    private void actionCall() {
        // The menu array depends on the mode, and the third entry means something different in
        // each, as the branches below show.
        int menuRes = customerHistory == null ? R.array.cus_phone_sms : R.array.cus_history_phone_sms;
        String[] phoneMenu = getResources().getStringArray(menuRes);

        String mPhone = customerHistory == null ? customer.getPhone() : customerHistory.getPhone();

        phoneDialog = new CustomAlertDialog.Builder(this).addMenus(phoneMenu, v -> {
            // The dialog tags each menu entry with its index, which is parsed back here to pick
            // the action.
            int position = Integer.valueOf(v.getTag().toString());
            //拨打电话
            if (position == 0) {
                DialogUtils.callPhoneByNumber(mContext, mPhone);
            }
            //发送信息
            else if (position == 1) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + mPhone));
                startActivity(intent);
            }
            //历史租客复制号码，否则发送续租短信
            else if (position == 2) {
                // History records copy the number; current tenants get an SMS draft pre-filled
                // with the relet text.
                if (customerHistory != null) {
                    Tools.copyStr(customerHistory.getPhone());
                } else {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + mPhone));
                    intent.putExtra("sms_body", getString(R.string.text_bill_sms_relet));
                    startActivity(intent);
                }
            }
            //复制
            else if (position == 3) {
                Tools.copyStr(customer.getPhone());
            }
            // The dialog is dismissed after any entry, including indexes with no action.
            phoneDialog.dismiss();
        }).create();
        phoneDialog.show();
    }

    /**
     * 查看身份证图片
     */
    private void lockIdentityImage() {
        String imgUrl = isFront ? frontUrl : behindUrl;
        // A missing card image URL makes the tap do nothing.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Intent intent = new Intent(mContext, ViewBigImageActivity.class);
        intent.putExtra("singlePicPath", imgUrl);
        startActivity(intent);
    }

    /**
     * 去相册列表
     */
    private void lockAlbum() {
        // No pictures means no album screen; the list is cast to ArrayList so it can travel
        // through the Serializable extra.
        if (pictureList.size() == 0) {
            return;
        }
        Intent intent = new Intent(mContext, CustomerDetailPhotoListActivity.class);
        intent.putExtra("pictureList", (ArrayList<Picture>) pictureList);
        startActivity(intent);
    }

    /**
     * 租金说明
     */
    private void showTip() {
        showMessgeDialog(R.string.text_customer_rent_tip_tile, R.string.text_customer_rent_tip_cotent);
    }

    /**
     * 去租金调整页面
     */
    private void actionRentIp() {
        // Guards against a null list as well as an empty one, even though the row is disabled when
        // the list is empty.
        if (rentIPList == null || rentIPList.size() == 0) {
            return;
        }
        // The base rent comes from the current customer when present, otherwise from the history
        // record.
        double mRent = customer != null ? customer.getRent() : customerHistory.getRent();
        Intent intent = new Intent(this, CustomerRentIncreasingActivity.class);
        intent.putExtra("rent", mRent);
        intent.putExtra("rentIPList", (ArrayList<RentIP>) (rentIPList));
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    /**
     * 退租
     */
    private void actionLeaseThrow() {
        // With no clean bill yet, a date is picked first and createCleanBill builds and posts the
        // bill. With one, its detail screen opens with the house, room and customer objects.
        if (cleanBill == null) {
            DialogUtils.showDataDialog(mContext, null, "清算日期", 0, null, null, result -> {
                createCleanBill(result.toString());
            });
        } else {
            Intent intent = new Intent(this, BillDetailActivity.class);
            intent.putExtra("house", house);
            intent.putExtra("room", room);
            intent.putExtra("customer", customer);
            intent.putExtra("billId", cleanBill.getId());
            startActivity(intent);
        }
    }

    /**
     * 续租
     */
    private void actionLeaseRent() {
        Intent intent = new Intent(this, CustomerReletActivity.class);
        intent.putExtra("customerId", customerId);
        // from=0 tells the relet screen it was opened from here.
        intent.putExtra("from", 0);
        startActivity(intent);
    }

    /**
     * 调房
     */
    private void actionChangeHouse() {
        // The updated location comes back through the CustomerChangeHouse broadcast, which calls
        // changeHouseUpdateTitle.
        Intent intent = new Intent(this, ChangeHouseActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customer", customer);
        startActivity(intent);
    }

    public void changeHouseUpdateTitle() {
        new Thread(() -> {
            // This reloads customer, room and house after a house change so later actions pass the
            // new objects. It finishes the screen if any is gone, and redraws the title and the lease info.
            customer = CustomerDao.getById(customerId);
            if (customer == null) {
                finish();
                return;
            }
            room = RoomDao.getById(customer.getRoomId());
            if (room == null) {
                finish();
                return;
            }
            house = HouseDao.getById(room.getHouseId());
            if (house == null) {
                finish();
                return;
            }
            // Only the house and room names are refreshed; the other display fields keep their
            // earlier values.
            houseName = house.getHouseName();
            roomName = room.getRoomName();

            runOnUiThread(() -> {
                stv_house_name.setLeftString(String.format(getResources().getString(R.string.text_customer_data), houseName, roomName));
                initLeaseInfo();
            });
        }).start();

    }

    /**
     * 绑定租客按钮逻辑
     */

    void customer_bind() {

        // An unbound tenant goes to the bind request screen. Any other status starts the unbind
        // call at once, without a confirmation dialog.
        if (customer.getTenantBindStatus() == Customer.unbind) {
            //客户未绑定
            Intent intent = new Intent(this, CustomerRequestBindActivity.class);
            intent.putExtra("customerId", customer.getId());
            startActivity(intent);

        } else {

            unBind();
        }

    }

    /**
     * 解绑
     */
    void unBind() {
        new Thread(() -> {
            // The server is updated first; the local status is changed and saved only after it
            // answers SUCCESS.
            AppApi.AppApiResponse appApiResponse = CustomerApi.unBindCus(customer);
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                customer.setTenantBindStatus(Customer.unbind);
                // A local save failure turns the response into "DbException", so the handler
                // reports an error instead of success.
                if (!CustomerDao.bindCustomer(customer, false)) {
                    appApiResponse.resultCode = "DbException";
                }
            }
            // Code 7 makes the handler broadcast the change, show a toast and reset the button
            // text.
            Message msg = handler.obtainMessage(7);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 展示更多操作
     */
    private void createMoreOpView() {
        // The popup is built once and reused, and it is anchored on the operation bar. Only the
        // delete entry is handled.
        if (simpleMoreOpView == null) {
            simpleMoreOpView = new SimpleMoreOpView(mContext);
        }
        simpleMoreOpView.showPopupWindow(ll_operation);
        simpleMoreOpView.addViewClickListener(resId -> {
            if (resId == R.id.tv_delete) {
                showDel();
                simpleMoreOpView.dismiss();
            }
        });
    }

    private void showDel() {
        // The id and history flag follow the mode; the handler and code 3 are passed along, and
        // case 3 in the handler broadcasts the deletion and finishes the screen.
        CustomerUtils.delTenantOp(this, mContext, customerHistory == null ? customer.getId() : customerHistory.getId(),
                customerHistory != null, handler, 3);

    }

    /**
     * 删除/更新
     */
    private void updOrDel() {
        // Current tenants are edited, history records deleted, matching the header button text set
        // in initHead.
        if (customerHistory == null) {
            //更新
            actionUpdCustomer();
        } else {
            //删除
            showDel();
        }
    }

    /**
     * 编辑客户
     */
    private void actionUpdCustomer() {
        Intent intent = new Intent(this, CustomerAddActivity.class);
        intent.putExtra("customerId", customerId);
        // Reads room, which is only set for current tenants; updOrDel sends only that mode here.
        intent.putExtra("roomId", room.getId());
        startActivity(intent);
    }

    /**
     * 生成未入账的退租账单
     */
    void createCleanBill(String cleanDate) {
        // The progress dialog opened here is closed by the handler when message 1 arrives.
        showProcessDialog(null);
        new Thread(() -> {

            Bill toAccountBill = null;
            //最新的未入账账单
            Bill notToAccountBill = BillDao.getNewNotToAccountBill(customerId);
            if (notToAccountBill != null) {
                toAccountBill = notToAccountBill;
            }
            //没有未入账的账单,就拿最近的已入账账单生成
            else {
                //租客最近的一张已入账账单
                Bill lastToAccountBill = BillDao.getLastToAccountBillByCustomer(customer);
                toAccountBill = lastToAccountBill;

            }

            if (toAccountBill != null) {
                // The fee list is reloaded from the database onto the base bill before
                // getCleanBill uses it.
                toAccountBill.billFeeList = BillFeeDao.getListByBillId(toAccountBill.getId(), customer);
                //分表计租客账单，退租时留存分表计信息
                if (toAccountBill.getBillCategory() == Bill.billCategory_rent || customer.getBillCategory() == Customer.billCategory_split) {
                    Bill powerBill = BillDao.getNewPowerBill(customer.getId());
                    List<BillFee> s = BillFeeDao.getListByBillId(powerBill.getId());
                    for (BillFee b : s) {
                        boolean isA = false;
                        for (BillFee bs : toAccountBill.billFeeList) {
                            if (b.getFeeTempId() == bs.getFeeTempId()) {
                                isA = true;
                            }
                        }
                        if (!isA)
                            toAccountBill.billFeeList.add(b);
                    }
                }
            }

            //如果上一步并没有取到入账账单。则拿个新的对象来，用于生成清算账单
            if (toAccountBill == null) {
                toAccountBill = new Bill();
            }

            //生成未入账的退租账单
            final Bill cleanBill = BillUtils.getCleanBill(house, customer, toAccountBill, cleanDate);
            // The clean bill always starts with a surplus of 0.
            cleanBill.setSurplus(0);

            AppApi.AppApiResponse appApiResponse = BillApi.addBill(cleanBill, null);
            if ("SUCCESS".equals(appApiResponse.resultCode)) {

                // The server's answer supplies the bill id and the fee and bill templates that the
                // local save needs.
                BillApi.BillApiResult result = BillApi.parseBill(appApiResponse.content.toString(), true);
                cleanBill.setId(result.billId);
                List<FeeTemplate> mFeeModelList = result.feeTemplateList;
                List<HouseBillTemplate> mBillList = result.houseBillTemplateList;
                if (!BillDao.save(cleanBill, mFeeModelList, house, mBillList)) {
                    appApiResponse.resultCode = "DbException";
                } else {
                    // Stored only on full success, so a failed attempt leaves the next move-out
                    // tap asking for a date again.
                    this.cleanBill = cleanBill;
                }
            }
            // Code 1 makes the handler open the new bill and broadcast BillAdd.
            Message msg = handler.obtainMessage(1);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 处理后台操作结果
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, closing any progress dialog whether or not one was shown.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // Any result other than SUCCESS, including the local "DbException" relabels, goes to
            // handleError, and the switch is skipped.
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    //退租成功
                    case 1:
                        Intent intent = new Intent(CustomerDetailActivity.this, BillDetailActivity.class);
                        intent.putExtra("house", house);
                        intent.putExtra("room", room);
                        intent.putExtra("customer", customer);
                        // Reads the field that createCleanBill set just before sending this
                        // message.
                        intent.putExtra("billId", cleanBill.getId());
                        startActivity(intent);
                        sendBroadcast(Constants.BillAdd);
                        break;
                    //删除租客
                    case 3:
                        sendBroadcast(Constants.CustomerDelete);
                        finish();
                        break;
                    //解绑租客
                    case 7:
                        sendBroadcast(Constants.CustomerBindStatusChange);
                        Tools.Toast_S(CustomerDetailActivity.this, "解绑成功");
                        tv_customer_bind.setText(R.string.text_customer_request_bind);
                        break;
                }
            } else {
                handleError(result);
            }
        }
    };
    CustomerDetailReceiver customerDetailReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registration ran, which onCreate always does.
        if (customerDetailReceiver != null) super.unregisterReceiver(customerDetailReceiver);
    }

    private void registeCustomerDetailReceiver() {
        customerDetailReceiver = new CustomerDetailReceiver();
        // One receiver listens for all these tenant-related actions; onReceive picks the response
        // for each.
        super.registerReceiver(customerDetailReceiver,
                Constants.CustomerUpdate_showInfo,
                Constants.CustomerDelete,
                Constants.CustomerRelet,
                Constants.CustomerUpdate,
                Constants.CustomerBind,
                Constants.CustomerChangeHouse,
                Constants.OnlineRentsOpen);
    }

    /**
     * 租客更新
     */
    private class CustomerDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delete finishes the screen and a house change reloads the title. The
            // update-elsewhere action shows a notice, and bind marks the tenant bound locally.
            // Relet, update and online-rents-open fall through to a full initData reload.
            String action = intent.getAction();
            if (Constants.CustomerDelete.equals(action)) {
                finish();
            } else if (Constants.CustomerChangeHouse.equals(action)) {
                changeHouseUpdateTitle();
            } else if (Constants.CustomerUpdate_showInfo.equals(action)) {
                showMessgeDialog(0, R.string.dlg_customer_updateother);
            } else if (Constants.CustomerBind.equals(action)) {
                // The bind is saved locally on a worker thread, and the button is switched to the
                // unbind text on the UI thread afterwards.
                new Thread(() -> {
                    customer.setTenantBindStatus(Customer.bind);
                    CustomerDao.bindCustomer(customer, true);

                    runOnUiThread(() -> {
                        tv_customer_bind.setText(R.string.text_bind_customer_unbind);
                    });
                }).start();

            } else {
                initData();
            }
        }
    }
}
