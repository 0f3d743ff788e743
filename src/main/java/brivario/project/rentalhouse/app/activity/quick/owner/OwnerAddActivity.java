/*
 * Shows a form for creating or editing an owner's lease (contact, house, rental dates, payment
 * cycle, rent, deposit, reminder, pictures and rent adjustments). A positive "ownerId" extra
 * selects edit mode: initData loads the owner from OwnerDao on a worker thread and initDataUI
 * copies it into the views on the UI thread. Picker screens launched with request codes write
 * their results back into fields in onActivityResult. Saving validates the form, builds an Owner
 * from the views, calls OwnerApi on a worker thread and then stores it through OwnerDao. The
 * outcome goes to the handler, which broadcasts the change and offers to copy the owner into the
 * phone's contacts.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi.AppApiResponse;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.NumPickerUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.OmitTextView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class OwnerAddActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * ADD_PHONE_CONTACT and ADD_OWNER_CONTACT share one branch there.
     */
    public static final int ADD_PHONE_CONTACT = 0;
    public static final int ADD_OWNER_CONTACT = 1;
    public static final int ADD_OWNER_HOUSE = 2;
    public static final int ADD_OWNER_ROOM = 3;
    /**
     * Request code for the picture list screen, whose result replaces pictureList.
     */
    public static final int photo = 4;
    public static final int RENT_IP = 5;

    /**
     * onCreate sets mContext and context to this same activity, so they can be used
     * interchangeably.
     */
    private Context mContext;
    private Context context;
    private EditText et_owner_name;
    private EditText et_owner_phone;
    private Button btn_phone_img;
    private LinearLayout ll_owner_house;
    private OmitTextView otv_owner_house;
    private LinearLayout ll_owner_rentalStartDate;
    private TextView tv_owner_rentalStartDate;
    private LinearLayout ll_owner_leaseTime;
    private TextView tv_owner_leaseTime;
    private TextView tv_owner_paymentPeriods;
    private LinearLayout ll_owner_paymentPeriods;
    private DecimalLimit2EditText et_owner_rent;
    private DecimalLimit2EditText et_owner_deposit;
    private ToggleButton tb_remind;
    private LinearLayout ll_remind_day;
    private TextView jian_day;
    private TextView tv_owner_remind_day;
    private TextView jia_day;
    private LinearLayout ll_remind_time;
    private TextView tv_owner_remind_time;
    private EditText et_owner_remarks;
    private EditText et_owner_bankAccount;
    private TextView tv_picNum;
    ImageView iv_customer_img;
    private LinearLayout ll_rent_increasing;
    private TextView tv_rent_increasing_hint;
    private TextView tv_3;
    private TextView tv_5;
    private TextView tv_8;
    private TextView tv_other;
    private LinearLayout ll_tip;

    /**
     * Static, so it is shared by every instance of this activity. initData assigns it on both
     * branches and the picture screen result replaces it; getImages iterates it without a null
     * check.
     */
    public static List<Picture> pictureList;


    private Owner currOwner;
    /**
     * Static house list sent with both add and update requests; it is replaced by an empty list
     * when a single room is chosen.
     */
    public static ArrayList<OwnerHouse> ownerHouses;
    public static ArrayList<OwnerHouse> lastOwnerHouses;
    /**
     * Set only when the house picker returns RESULT_OK, and passed to both OwnerApi.updateOwner
     * and OwnerDao.updateOwner.
     */
    private boolean isChangeHouse; //编辑时，是否改变了承租房间
    /**
     * The owner's unpaid bills, loaded only in edit mode and handed to OwnerDao.updateOwner.
     */
    private List<OwnerBill> ownerBills;
    /**
     * Defaults to -1 when the extra is absent; only values above 0 trigger loading in initData.
     */
    private int ownerId;
    /**
     * Name and phone as loaded in edit mode, used to detect edits in getOwnerInfo; oldPhone is
     * also passed to the contact update.
     */
    private String oldPhone;
    private String oldName;
    private String houseId;
    private String houseName;
    /**
     * 0 makes the house label show the ownerHouses list; any other value shows the single
     * houseName.
     */
    private int roomType;

    /**
     * Starts empty; replaced by the stored list in edit mode and by the rent-adjustment screen's
     * result.
     */
    private List<OwnerRentIP> rentIPList = new ArrayList<>();
    /**
     * One listener serves every clickable view, dispatching on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    saveOrUpdateOwner();
                    break;
                case R.id.btn_phone_img:
                    Intent i_getVcard = new Intent(context, OwnerPSelectActivity.class);
                    startActivityForResult(i_getVcard, ADD_PHONE_CONTACT);
                    break;
                case R.id.ll_owner_house:
                    Intent o_house = new Intent(context, OwnerHouseActivity.class);
                    o_house.putExtra("houseId", houseId);
                    o_house.putExtra("roomType", roomType);
                    startActivityForResult(o_house, ADD_OWNER_HOUSE);
                    break;
                case R.id.ll_owner_rentalStartDate:
                    DialogUtils.showDataDialog(mContext, tv_owner_rentalStartDate, R.string.text_customer_rentalStartDate, 0, null, tv_owner_leaseTime.getText().toString(), null);
                    break;
                case R.id.ll_owner_leaseTime:
                    DialogUtils.showDataDialog(mContext, tv_owner_leaseTime, R.string.text_customer_leaseTime, 0, tv_owner_rentalStartDate.getText().toString(), null, null);
                    break;
                case R.id.ll_owner_paymentPeriods:
                    showPaymentDlg(true);
                    break;
                case R.id.jian_day:
                    // The day count must be an integer string (initDataUI sets "3" or the stored
                    // alert day); decrementing stops at 0, while incrementing has no upper bound.
                    int days = Integer.parseInt(tv_owner_remind_day.getText().toString());
                    if (days != 0) {
                        days--;
                        tv_owner_remind_day.setText(days + "");
                    }
                    break;
                case R.id.jia_day:
                    int days2 = Integer.parseInt(tv_owner_remind_day.getText().toString());
                    days2++;
                    tv_owner_remind_day.setText(days2 + "");
                    break;
                case R.id.ll_remind_time:
                    DialogUtils.showTimeDialog(mContext, tv_owner_remind_time, R.string.text_customer_remind_time);
                    break;
                case R.id.iv_customer_img:
                    // The current pictures travel as a Serializable extra, and the screen returns
                    // the edited list under the same key.
                    Intent i_picture = new Intent(OwnerAddActivity.this, PictureListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("pictureList", (Serializable) pictureList);
                    i_picture.putExtras(bundle);
                    startActivityForResult(i_picture, photo);
                    break;
                case R.id.ll_tip:
                    showMessgeDialog(R.string.text_customer_rent_tip_tile, R.string.text_customer_rent_tip_cotent);
                    break;
                case R.id.ll_rent_increasing:
                    // The adjustment screen receives the start date, the current rent and the
                    // current adjustments; its result comes back as RENT_IP.
                    Intent rent_increasing = new Intent(mContext, OwnerRentIncreasingActivity.class);
                    rent_increasing.putExtra("rentDay", tv_owner_rentalStartDate.getText().toString());
                    rent_increasing.putExtra("rent", et_owner_rent.getDouble());
                    rent_increasing.putExtra("rentIPList", (ArrayList)rentIPList);
                    startActivityForResult(rent_increasing, RENT_IP);
                    break;
                case R.id.tv_3:
                    // The 3, 5 and 8 shortcuts set the end date to that many whole years after the
                    // start and remember the count for the custom lease dialog.
                    calculateEndLeaseDate(3);
                    break;
                case R.id.tv_5:
                    calculateEndLeaseDate(5);
                    break;
                case R.id.tv_8:
                    calculateEndLeaseDate(8);
                    break;
                case R.id.tv_other:
                    showPaymentDlg(false);
                    break;
            }
        }
    };

    /*
     * 处理在子线程中执行的数据
     */
    Handler handler = new Handler() {
        // Created without a looper argument while the activity is being built, so messages run on
        // the main thread. msg.what 1 comes from addOwner and 2 from updateOwner; the progress
        // dialog is closed first in either case. A "DbException" code set after a failed local
        // write also goes to handleError.
        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApiResponse apiResponse = (AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                //成功
                switch (msg.what) {
                    case 1:
                        sendBroadcast(Constants.OwnerAdd);
                        importPhoneTip();
                        break;
                    case 2:
                        //更新
                        sendBroadcast(Constants.OwnerUpdate);
                        importPhoneTip();
                        break;
                }
            } else {
                handleError(apiResponse);
            }
        }
    };
    /**
     * Starts true so a new owner always counts as changed; getOwnerInfo recomputes it only in edit
     * mode.
     */
    boolean isNameOrPhoneChange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_owner_add);
        lastOwnerHouses = new ArrayList<>();
        ownerId = getIntent().getIntExtra("ownerId", -1);
        houseName = getIntent().getStringExtra("houseName");
        context = this;
        // ym must be loaded here because initDataUI and showPaymentDlg index into it.
        ym = getResources().getStringArray(R.array.ym);
        this.initHead();
        this.initView();
        this.initData();
        this.registeRefreshReceiver();
        this.registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_onwer_list_add_title);
        btn_head_right.setText(R.string.save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        et_owner_name = (EditText) findViewById(R.id.et_owner_name);
        et_owner_phone = (EditText) findViewById(R.id.et_owner_phone);
        btn_phone_img = (Button) findViewById(R.id.btn_phone_img);
        ll_owner_house = (LinearLayout) findViewById(R.id.ll_owner_house);
        otv_owner_house = (OmitTextView) findViewById(R.id.otv_owner_house);
        ll_owner_rentalStartDate = (LinearLayout) findViewById(R.id.ll_owner_rentalStartDate);
        tv_owner_rentalStartDate = (TextView) findViewById(R.id.tv_owner_rentalStartDate);
        ll_owner_leaseTime = (LinearLayout) findViewById(R.id.ll_owner_leaseTime);
        tv_owner_leaseTime = (TextView) findViewById(R.id.tv_owner_leaseTime);
        tv_owner_paymentPeriods = (TextView) findViewById(R.id.tv_owner_paymentPeriods);
        ll_owner_paymentPeriods = (LinearLayout) findViewById(R.id.ll_owner_paymentPeriods);
        et_owner_rent = (DecimalLimit2EditText) findViewById(R.id.et_owner_rent);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        et_owner_deposit = (DecimalLimit2EditText) findViewById(R.id.et_owner_deposit);
        tb_remind = (ToggleButton) findViewById(R.id.tb_remind);
        ll_remind_day = (LinearLayout) findViewById(R.id.ll_remind_day);
        jian_day = (TextView) findViewById(R.id.jian_day);
        tv_owner_remind_day = (TextView) findViewById(R.id.tv_owner_remind_day);
        jia_day = (TextView) findViewById(R.id.jia_day);
        ll_remind_time = (LinearLayout) findViewById(R.id.ll_remind_time);
        tv_owner_remind_time = (TextView) findViewById(R.id.tv_owner_remind_time);
        et_owner_remarks = (EditText) findViewById(R.id.et_owner_remarks);
        et_owner_bankAccount = (EditText) findViewById(R.id.et_owner_bankAccount);

        ll_rent_increasing = (LinearLayout) findViewById(R.id.ll_rent_increasing);
        tv_rent_increasing_hint = (TextView) findViewById(R.id.tv_rent_increasing_hint);

        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_8 = (TextView) findViewById(R.id.tv_8);
        tv_other = (TextView) findViewById(R.id.tv_other);

        btn_phone_img.setOnClickListener(onClickListener);
        ll_owner_house.setOnClickListener(onClickListener);
        ll_owner_rentalStartDate.setOnClickListener(onClickListener);
        ll_owner_leaseTime.setOnClickListener(onClickListener);
        ll_owner_paymentPeriods.setOnClickListener(onClickListener);
        tb_remind.setOnCheckedChangeListener((buttonView, isChecked) -> setRemind(isChecked));
        jian_day.setOnClickListener(onClickListener);
        jia_day.setOnClickListener(onClickListener);
        ll_remind_time.setOnClickListener(onClickListener);
        ll_rent_increasing.setOnClickListener(onClickListener);
        tv_3.setOnClickListener(onClickListener);
        tv_5.setOnClickListener(onClickListener);
        tv_8.setOnClickListener(onClickListener);
        tv_other.setOnClickListener(onClickListener);

        tv_picNum = (TextView) findViewById(R.id.tv_picNum);
        iv_customer_img = (ImageView) findViewById(R.id.iv_customer_img);
        iv_customer_img.setOnClickListener(onClickListener);
        ll_tip.setOnClickListener(onClickListener);
    }

    /**
     * Converts only pictures whose upLoadStatus is 0 into OwnerImage entries; the rest are
     * skipped, giving an empty list when none qualify.
     */
    List<OwnerImage> getImages() {
        List<OwnerImage> list = new ArrayList<>();
        for (Picture p : pictureList) {
            if (p.upLoadStatus == 0) {
                list.add(OwnerImage.pictureToOwnerImage(p));
            }
        }
        return list;
    }

    /**
     * Shows the picture count with the "张" suffix and the first picture as a thumbnail; the
     * placeholder drawable is used while loading, on failure or when the list is empty.
     */
    void initImage() {
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");
            ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.ic_pic_add_def).setFailureDrawableId(R.drawable.ic_pic_add_def).build();
            String path = pictureList.get(0).getWxutUrl();
            ImageUtils.display(iv_customer_img, path, options);
        } else {
            tv_picNum.setText("0张");
            iv_customer_img.setImageResource(R.drawable.ic_pic_add_def);
        }
    }

    /**
     * For example, two adjustments show "2条租金调整设置"; a null or empty list shows the no-adjustment
     * text.
     */
    void init_tv_rent_increasing_hint() {
        if (rentIPList != null && rentIPList.size() != 0) {
            tv_rent_increasing_hint.setText(rentIPList.size() + "条租金调整设置");
        } else {
            tv_rent_increasing_hint.setText("无租金调整设置");
        }
    }

    private void initData() {
        //所有UI操作放到initDataUI中操作
        new Thread(() -> {
            // Runs on the worker thread; the fields assigned here are read only after
            // runOnUiThread schedules initDataUI.
            if (ownerId > 0) {//编辑
                currOwner = OwnerDao.getOwnerById(ownerId);
                ownerBills = OwnerDao.getNotToPayBillByOwnerId(ownerId);
                ownerHouses = OwnerDao.getOwnerHouseById(ownerId);
                pictureList = OwnerImage.toPictureList(OwnerDao.getOwnerImageList(ownerId));
                oldPhone = currOwner.getMobleNumber();
                oldName = currOwner.getOwnerName();
                rentIPList = OwnerDao.getRentIPList(ownerId);
            } else {
                ownerHouses = new ArrayList<>();
                pictureList = new ArrayList<>();
            }
            runOnUiThread(() -> initDataUI());
        }).start();

    }

    /**
     * currOwner is non-null only in edit mode, so it selects which branch fills the form.
     */
    private void initDataUI() {
        if (currOwner != null) {//编辑
            tv_head_middle.setText(R.string.text_onwer_list_update_title);
            et_owner_name.setText(currOwner.getOwnerName());
            et_owner_phone.setText(currOwner.getMobleNumber());
            roomType = currOwner.getRoomType();
            if(roomType==0){
                otv_owner_house.setData(roomType, ownerHouses,houseName);
            }else{
                otv_owner_house.setData(houseName);
            }
            paymentNum = currOwner.getPaymentNum();
            // The stored period is an index into ym, turned back into its text so the dialog and
            // getOwnerInfo can use it.
            paymentPeriods = ym[currOwner.getPaymentPeriods()];
            tv_owner_rentalStartDate.setText(currOwner.getBeginRental());
            tv_owner_leaseTime.setText(currOwner.getEndRental());
            tv_owner_paymentPeriods.setText(currOwner.getPaymentNum() + "");
            et_owner_rent.setText(AppUtils.float2Str2(currOwner.getRentMoney()));
            et_owner_deposit.setText(AppUtils.float2Str2(currOwner.getDeposit()));
            boolean remind = currOwner.getRemind() == 1;
            tb_remind.setChecked(remind);
            setRemind(remind);
            tv_owner_remind_day.setText(String.valueOf(currOwner.getAlertDay()));
            tv_owner_remind_time.setText(CalendarUtils.formatStrhm(currOwner.getAlertHour() + ":" + currOwner.getAlertMinute()));
            et_owner_remarks.setText(currOwner.getRemark());
            et_owner_bankAccount.setText(currOwner.getBankAccount());
            houseId = currOwner.getHouseID();
        } else {//新建
            tv_head_middle.setText(R.string.text_onwer_list_add_title);
            tv_owner_rentalStartDate.setText(CalendarUtils.getCurrentDate());
            // A new lease defaults to one year minus one day: a start on the 10th of a month ends
            // on the 9th of that month a year later.
            tv_owner_leaseTime.setText(CalendarUtils.addDay(CalendarUtils.addYear(CalendarUtils.getCurrentDate(), 1), -1));
            otv_owner_house.setHint();
            et_owner_rent.setText("0.00");
            et_owner_deposit.setText("0.00");
            tb_remind.setChecked(true);
            tv_owner_remind_day.setText("3");
            tv_owner_remind_time.setText(CalendarUtils.formatStrhm("20:10"));
            houseId = "";
            houseName="";
            roomType=0;
        }
        initImage();
        init_tv_rent_increasing_hint();
        // Runs after both branches and overwrites the bare number set in edit mode; with the
        // defaults 1 and "月" it shows "1月".
        tv_owner_paymentPeriods.setText(paymentNum + paymentPeriods);
    }

    /**
     * Last lease length chosen, used as the lease dialog's starting value; defaults to 1.
     */
    private int leaseNum = 1;

    private void calculateEndLeaseDate(int year) {
        leaseNum = year;
        // Adds whole years with no one-day adjustment, so the start and end dates fall on the same
        // calendar day.
        String leaseEndDate = CalendarUtils.addYear(tv_owner_rentalStartDate.getText().toString(), year);
        tv_owner_leaseTime.setText(leaseEndDate);
    }

    void saveOrUpdateOwner() {
        // Double taps are ignored, then invalid input stops the save. currOwner picks add or
        // update and is set after a successful add.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        if (!validate()) {
            return;
        }
        if (currOwner == null) {//添加
            addOwner();
        } else {//更新
            updateOwner();
        }
    }

    /**
     * Checks name, phone and house label in that order and stops at the first empty one; only the
     * two text fields get focus back.
     */
    boolean validate() {
        if (StringUtils.isEmpty(et_owner_name.getText().toString())) {
            Tools.Toast_S(mContext, R.string.error_owner_name_empty);
            et_owner_name.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(et_owner_phone.getText().toString())) {
            Tools.Toast_S(mContext, R.string.error_owner_phone_empty);
            et_owner_phone.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(otv_owner_house.getHText())) {
            Tools.Toast_S(mContext, R.string.error_owner_house_empty);
            return false;
        }
        return true;
    }

    /**
     * Value chosen in the import dialog: 0 skips the import, 1 adds or updates this owner's
     * contact and -1 updates all contacts (see importPhoneFromInfo).
     */
    int importPhoneType;

    private void importPhoneTip() {
        // For any choice other than 0, both contact permissions are requested. All granted runs
        // the import. A denial stores 0 and finishes without setting a result. A partial grant
        // does nothing.
        DialogUtils.showImportPhoneFormInfo(mContext, value -> {
            importPhoneType = (Integer) value;
            if (importPhoneType != 0) {
                XXPermissions.with(mContext)
                        .permission("android.permission.READ_CONTACTS")
                        .permission("android.permission.WRITE_CONTACTS")
                        .request(new PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    importPhoneFromInfo();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                super.onDenied(permissions, never);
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

    private void addOwner() {
        // The owner and its first bill are built on the UI thread before the worker starts,
        // because they read the views.
        Owner ownerInfo = getOwnerInfo();
        if (ownerInfo == null) return;
        OwnerBill ownerBill = getOwnerBill(ownerInfo);
        showProcessDialog(null);
        //启动网络请求
        new Thread(() -> {
            AppApiResponse appApiResponse = OwnerApi.addOwner(ownerInfo, ownerBill, ownerHouses);
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                // The server's owner id, sort number and bill id are copied into the owner and
                // bill before the local insert, so local rows carry the server's ids.
                OwnerApi.OwnerAddResult ownerAddResult = OwnerApi.parseAddOwner(appApiResponse.content.toString());
                ownerInfo.setOwnerId(ownerAddResult.ownerId);
                ownerInfo.setSortNo(ownerAddResult.ownerSort);
                ownerBill.setOwnerBillId(ownerAddResult.ownerBillId);
                ownerBill.setOwnerId(ownerAddResult.ownerId);
                boolean add = OwnerDao.addOwner(ownerInfo, ownerBill, ownerHouses);
                if (!add) {
                    // Turns a server success into a failure when the local insert fails, so the
                    // handler reports an error instead of broadcasting.
                    appApiResponse.resultCode = "DbException";
                } else {
                    currOwner = ownerInfo;
                }
            }
            Message msg = handler.obtainMessage(1);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    /*
     * 更新业主信息
     */
    private void updateOwner() {
        // The progress dialog is shown before the owner is built here. In edit mode getOwnerInfo
        // writes into currOwner itself, so the edited values are in memory whether or not the
        // request succeeds.
        showProcessDialog(null);
        Owner ownerInfo = getOwnerInfo();
        if (ownerInfo == null) return;
        //启动网络请求
        new Thread(() -> {
            // The house list and change flag let the server and the DAO tell whether the rented
            // houses were replaced.
            AppApiResponse appApiResponse = OwnerApi.updateOwner(ownerInfo, ownerHouses, isChangeHouse);
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                boolean add = OwnerDao.updateOwner(ownerInfo, ownerHouses, isChangeHouse, ownerBills);
                if (!add) {
                    appApiResponse.resultCode = "DbException";
                } else {
                    currOwner = ownerInfo;
                }
            }
            Message msg = handler.obtainMessage(2);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    private Owner getOwnerInfo() {
        // In edit mode the loaded Owner is reused, keeping its ids and other stored fields; only
        // the fields set below change.
        Owner owner = currOwner;
        if (owner == null) {//新建
            owner = new Owner();
        } else {
            // Compared with the name and phone loaded in initData, because the setters below
            // overwrite them in currOwner.
            isNameOrPhoneChange = !(oldName.equals(et_owner_name.getText().toString()) &&
                    oldPhone.equals(et_owner_phone.getText().toString()));
        }
        owner.setOwnerName(et_owner_name.getText().toString());
        owner.setMobleNumber(et_owner_phone.getText().toString());
        owner.setBeginRental(tv_owner_rentalStartDate.getText().toString());
        owner.setEndRental(tv_owner_leaseTime.getText().toString());
        owner.setPaymentNum(paymentNum);
        // The period text is converted back to its index in ym, the reverse of initDataUI.
        owner.setPaymentPeriods(AppUtils.ymIndex(paymentPeriods));
        owner.setRentMoney(AppUtils.str2Float2(et_owner_rent.getEditeText().toString()));
        owner.setDeposit(AppUtils.str2Float2(et_owner_deposit.getEditeText().toString()));
        owner.setRemind(tb_remind.isChecked() ? 1 : 0);
        // The day count text is converted with StringUtils.toint before storing.
        owner.setAlertDay(StringUtils.toint(tv_owner_remind_day.getText().toString()));
        String time = tv_owner_remind_time.getText().toString();
        if (!StringUtils.isEmpty(time)) {
            // "20:10" splits into hour 20 and minute 10; text with fewer than two parts leaves the
            // hour and minute unchanged.
            String[] time_s = time.split(":");
            if (time_s.length >= 2) {
                owner.setAlertHour(Integer.parseInt(time_s[0]));
                owner.setAlertMinute(Integer.parseInt(time_s[1]));
            }
        }
        owner.setRemark(et_owner_remarks.getText().toString());
        owner.setBankAccount(et_owner_bankAccount.getText().toString());
        owner.setHouseID(houseId);
        owner.setRoomType(roomType);
        // Only pictures that pass getImages' upload-status filter are attached to the owner.
        owner.pics = getImages();
        owner.rentIPList = rentIPList;
        return owner;
    }

    /**
     * Builds the first bill from the lease start. Its end is one day before the date
     * AppUtils.getDateByOwner returns for that start and owner. It has bill type 1, the deposit as
     * pledge and an empty remark.
     */
    private OwnerBill getOwnerBill(Owner ownerInfo) {
        String billDate = ownerInfo.getBeginRental();
        String billEndDate = CalendarUtils.addDay(AppUtils.getDateByOwner(billDate, ownerInfo), -1);
        OwnerBill ownerBill = new OwnerBill();
        ownerBill.setRent(ownerInfo.getRentMoney());
        ownerBill.setRentStart(billDate);
        ownerBill.setRentENd(billEndDate);
        ownerBill.setBillType(1);
        ownerBill.setPledge(ownerInfo.getDeposit());
        ownerBill.setBillDate(billDate);
        ownerBill.setRemark("");
        return ownerBill;
    }

    /**
     * Called from the toggle listener and from edit-mode loading; hiding the rows does not clear
     * the day and time, which are still saved.
     */
    private void setRemind(boolean isRemind) {
        if (isRemind) {
            ll_remind_day.setVisibility(View.VISIBLE);
            ll_remind_time.setVisibility(View.VISIBLE);
        } else {
            ll_remind_day.setVisibility(View.GONE);
            ll_remind_time.setVisibility(View.GONE);
        }
    }

    /**
     * Payment cycle, shown as count plus ym text; the defaults 1 and "月" are what a new owner
     * starts with.
     */
    String[] ym = null;
    private int paymentNum = 1;
    private String paymentPeriods = "月";


    /**
     * Serves two dialogs: true edits the payment cycle, false sets a custom lease length. The
     * count picker spans 1 to 30, and the unit picker shows the ym entries, starting at index 2
     * for a lease.
     */
    void showPaymentDlg(boolean isPayment) {
        View v = LayoutInflater.from(this).inflate(R.layout.dlg_cycle, null);
        NumberPicker nb_number = (NumberPicker) v.findViewById(R.id.nb_number);
        NumberPicker nb_ymd = (NumberPicker) v.findViewById(R.id.nb_ymd);
        nb_number.setMaxValue(30);
        nb_number.setMinValue(1);
        nb_number.setValue(isPayment ? paymentNum : leaseNum);
        nb_ymd.setDisplayedValues(ym);
        nb_ymd.setMinValue(0);
        nb_ymd.setMaxValue(ym.length - 1);
        nb_ymd.setValue(isPayment ? AppUtils.ymIndex(paymentPeriods) : 2);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus and
        // opening the keyboard.
        nb_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        nb_ymd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        NumPickerUtils.setDividerColor(nb_number);
        NumPickerUtils.setDividerColor(nb_ymd);
        // The negative button carries the confirm label and does the work; the positive one
        // carries the cancel label and does nothing.
        new CustomDialog.Builder(OwnerAddActivity.this).setTitle(isPayment ? R.string.text_customer_paymentNum : R.string.text_customer_leaseTime).setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
            if (isPayment) {
                paymentNum = nb_number.getValue();
                paymentPeriods = ym[nb_ymd.getValue()];
                tv_owner_paymentPeriods.setText(paymentNum + paymentPeriods);
            } else {
                leaseNum = nb_number.getValue();
                String leaseEndDate;
                // Unit index 0 adds months and every other index adds years; 6 at index 0 gives a
                // start plus six months.
                if (nb_ymd.getValue() == 0) {
                    leaseEndDate = CalendarUtils.addMonth(tv_owner_rentalStartDate.getText().toString(), leaseNum);
                } else {
                    leaseEndDate = CalendarUtils.addYear(tv_owner_rentalStartDate.getText().toString(), leaseNum);
                }
                tv_owner_leaseTime.setText(leaseEndDate);
            }
        }).setView(v).setPositiveButton(R.string.dlg_bt_cancel, (dialog, which) -> {
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; on RESULT_OK each branch reads data without a
        // null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_PHONE_CONTACT:
                case ADD_OWNER_CONTACT:        //获取手机通讯录中的一个联系人数据
                    String ownerName = data.getStringExtra("ownerName");
                    String mobleNumber = data.getStringExtra("mobleNumber");
                    et_owner_name.setText(ownerName);
                    et_owner_phone.setText(mobleNumber);
                    // Moves the cursor to the end of the filled-in name.
                    et_owner_name.setSelection(et_owner_name.getText().length());
                    break;
                case ADD_OWNER_HOUSE:
                    // Any returned house choice counts as a change, even if the same house was
                    // picked again.
                    isChangeHouse = true;
                    roomType = data.getIntExtra("roomType", 0);
                    houseId = data.getStringExtra("houseId");
                    // For roomType 0 the label is rebuilt from ownerHouses and the existing
                    // houseName. For a single room the returned name is shown and the house list
                    // is emptied.
                    if(roomType==0){
                        otv_owner_house.setData(roomType, ownerHouses,houseName);
                    }else{
                        houseName = data.getStringExtra("houseName");
                        otv_owner_house.setData(houseName);//出租单间
                        ownerHouses = new ArrayList<>();
                    }
                    break;
                case photo:
                    // Replaces the shared static list with the edited one from the picture screen,
                    // then refreshes the count and thumbnail.
                    pictureList = (List<Picture>) data
                            .getSerializableExtra("pictureList");
                    initImage();
                    break;
                case RENT_IP:
                    rentIPList = (List<OwnerRentIP>) data
                            .getSerializableExtra("rentIPList");
                    init_tv_rent_increasing_hint();
                    break;
            }
        }
    }

    final void importPhoneFromInfo() {
        // -1 updates every contact. 1 adds or updates this owner's entry only when name or phone
        // changed, passing both the old and the current phone. Every path records 1 as the import
        // setting and returns RESULT_OK.
        if (importPhoneType == -1) {
            PhoneAddressUtils.updateAllToAddress(mContext);
        } else if (importPhoneType == 1) {
            //新建的地址
            if (isNameOrPhoneChange) {
                PhoneAddressUtils.andOrUpdPhoneAddress(mContext, currOwner.getOwnerName(), houseName, "业主", oldPhone, currOwner.getMobleNumber());
            }
        }
        Config.setImportPhone(1);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Finishes this screen when ContractSyncComplete is broadcast; registered in onCreate and
     * unregistered in onDestroy.
     */
    Receiver receiver = null;

    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.ContractSyncComplete);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * Only the ContractSyncComplete action has a case; any other action is ignored.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.ContractSyncComplete:
                    finish();
                    break;
            }
        }
    }
}
