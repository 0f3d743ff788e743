/*
 * Shows one owner's record, chosen by the ownerId extra, and lets the user edit, delete, relet or
 * settle it. initData reads the owner, its rooms, pictures, rent adjustment rows and any existing
 * clean bill from the local DAOs on a worker thread, then initDataUI fills the views on the UI
 * thread; until then the header button and the two bottom actions stay hidden. An owner with
 * status 0 can be edited, settled and relet, while status 1 shows the check-out date and offers
 * only deletion. Creating a clean bill and deleting the owner each run a server call and then a
 * local write on a worker thread, and post the response to handler. A receiver registered in
 * initView closes the screen on relet or delete broadcasts and reloads the data on updates.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerDetailPhotoListActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractsActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.OwnerBillUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class OwnerDetailActivity extends BaseActivity {
    private CustomAlertDialog phoneDialog;
    private Context mContext = this;
    private SuperTextView stv_owner_name;
    private TextView tv_owner_phone, tv_owner_house, tv_rentIP, tv_owner_rentalStartDate, tv_owner_leaseTime, tv_owner_paymentNum, tv_owner_rent, tv_owner_deposit, tv_owner_tz, tv_owner_xz, tv_owner_remind, tv_owner_remark, tv_owner_bankAccount, tv_owner_rent_out_date;
    private LinearLayout ll_bottom, ll_rentIP, ll_bank_info, ll_owner_rent_out_date;
    private ImageView iv_rentIP;
    TextView tv_picNum;
    ImageView iv_customer_img, iv_customer_canClick;
    /**
     * Filled by the worker thread in initData and read on the UI thread; null or empty means the
     * photo view opens nothing and no count is shown.
     */
    List<Picture> pictureList = null;
    /**
     * Also filled in initData; when empty, init_tv_rent_increasing_hint removes the row's click
     * listener, and the row's own case returns early as a second guard.
     */
    List<OwnerRentIP> rentIPList = null;
    private Owner owner;
    private ArrayList<OwnerHouse> ownerHouses;
    private String houseName;
    private int ownerId;
    /**
     * Null means this owner has no clean bill yet, so tapping tv_owner_tz asks for a date and
     * creates one; otherwise the tap opens the existing bill. It is set by initData and
     * createCleanBill, and reset by onActivityResult.
     */
    private OwnerBill cleanBill = null;
    /**
     * One listener shared by the header, photo, phone, rent adjustment and bottom action views,
     * dispatching on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_customer_img:
                    if (pictureList != null && pictureList.size() > 0) {
                        Intent it = new Intent(OwnerDetailActivity.this, CustomerDetailPhotoListActivity.class);
                        it.putExtra("pictureList", (ArrayList) pictureList);
                        startActivity(it);
                    }
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    // The same header button edits an owner with status 0 and deletes one with any
                    // other status, matching the label initDataUI gives it.
                    if (owner.getStatus() == 0) {
                        Intent intent = new Intent(mContext,OwnerAddActivity.class);
                        intent.putExtra("ownerId",ownerId);
                        intent.putExtra("houseName",houseName);
                        startActivity(intent);
                    } else {
                        // The dialog's callback data is cast to Boolean and passed to deleteOwner,
                        // which sends it to both the server and the local delete.
                        DialogUtils.showDelOwnerDialog(mContext, owner.getOwnerName(), (data) -> {
                            deleteOwner(owner, (Boolean) data);
                        });
                    }
                    break;
                case R.id.tv_owner_phone:
                    showCustomAlertDialog(R.array.cus_history_phone_sms);
                    break;
                case R.id.ll_rentIP:
                    if (rentIPList == null || rentIPList.size() == 0) {
                        return;
                    }
                    Intent rt_intent = new Intent(mContext,OwnerRentIncreasingActivity.class);
                    rt_intent.putExtra("rent",owner.getRentMoney());
                    rt_intent.putExtra("rentIPList",(ArrayList) rentIPList);
                    rt_intent.putExtra("from",1);
                    startActivity(rt_intent);
                    break;
                case R.id.tv_owner_tz:
                    if (cleanBill == null) {
                        // The chosen date arrives as the callback data and is passed on as text;
                        // the bill itself is made only after the user picks a date.
                        DialogUtils.showDataDialog(mContext, null, "清算日期", 0, null, null, data -> {
                            createCleanBill(data.toString());
                        });
                    } else
                        openCleanBill();
                    break;
                case R.id.tv_owner_xz:
                    Intent intent = new Intent(mContext,OwnerReletActivity.class);
                    intent.putExtra("ownerId",ownerId);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created in a field initializer during construction, so it is bound to the UI thread's
     * looper; worker threads post to it. The what codes are 1 for a created clean bill and 3 for a
     * deleted owner.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, success or failure, so the progress dialog opened by
            // createCleanBill is always closed.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // resultCode may have been replaced with "DbException" by the worker when the server
            // succeeded but the local write failed; that case goes to handleError like any server
            // error.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1: {
                        openCleanBill();
                        sendBroadcast(Constants.OwnerBillAdd);
                        break;
                    }
                    case 3:
                        sendBroadcast(Constants.OwnerDelete);
                        sendBroadcast(Constants.OwnerHDelete);
                        finish();
                        break;
                    default:
                        break;
                }

            } else {
                handleError(response);
            }

        }
    };
    /**
     * Stays null when onCreate finishes early, so onDestroy skips unregistering.
     */
    OwnerDetailReceiver ownerDetailReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_detail);
        // 0 is both the missing-extra default and the rejected value, so the activity closes
        // before any view or receiver is set up.
        ownerId = getIntent().getIntExtra("ownerId", 0);
        if (ownerId == 0) {
            finish();
            return;
        }
        // Order matters: initView looks up the views and registers the receiver before initData
        // starts the load that fills them.
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_onwer_detial_title);
        btn_head_right.setText(R.string.modify_customer);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        tv_picNum = (TextView) findViewById(R.id.tv_picNum);
        iv_customer_img = (ImageView) findViewById(R.id.iv_customer_img);
        iv_customer_canClick = (ImageView) findViewById(R.id.iv_customer_canClick);
        stv_owner_name = (SuperTextView) findViewById(R.id.stv_owner_name);
        tv_owner_phone = (TextView) findViewById(R.id.tv_owner_phone);
        iv_rentIP = (ImageView) findViewById(R.id.iv_rentIP);
        tv_owner_house = (TextView) findViewById(R.id.tv_owner_house);
        tv_rentIP = (TextView) findViewById(R.id.tv_rentIP);
        tv_owner_rentalStartDate = (TextView) findViewById(R.id.tv_owner_rentalStartDate);
        tv_owner_leaseTime = (TextView) findViewById(R.id.tv_owner_leaseTime);
        tv_owner_paymentNum = (TextView) findViewById(R.id.tv_owner_paymentNum);
        tv_owner_rent = (TextView) findViewById(R.id.tv_owner_rent);
        tv_owner_deposit = (TextView) findViewById(R.id.tv_owner_deposit);
        tv_owner_remind = (TextView) findViewById(R.id.tv_owner_remind);
        tv_owner_remark = (TextView) findViewById(R.id.tv_owner_remark);
        tv_owner_bankAccount = (TextView) findViewById(R.id.tv_owner_bankAccount);
        tv_owner_tz = (TextView) findViewById(R.id.tv_owner_tz);
        tv_owner_xz = (TextView) findViewById(R.id.tv_owner_xz);
        tv_owner_rent_out_date = (TextView) findViewById(R.id.tv_owner_rent_out_date);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bank_info = (LinearLayout) findViewById(R.id.ll_bank_info);
        ll_owner_rent_out_date = (LinearLayout) findViewById(R.id.ll_owner_rent_out_date);
        ll_rentIP = (LinearLayout) findViewById(R.id.ll_rentIP);
        iv_customer_img.setOnClickListener(onClickListener);
        ll_rentIP.setOnClickListener(onClickListener);

        // Hidden until initDataUI knows the owner's status and the user's authority, so these
        // actions cannot be tapped while owner is still null.
        btn_head_right.setVisibility(View.GONE);
        tv_owner_tz.setVisibility(View.GONE);
        tv_owner_xz.setVisibility(View.GONE);
        registeReceiver();
    }

    private void initData() {
        // The DAO reads run off the UI thread; every field they fill is only read once
        // runOnUiThread hands control to initDataUI.
        new Thread(() -> {
            owner = OwnerDao.getOwnerById(ownerId);
            House house = HouseDao.getById(owner.getHouseID());
            // An owner with status 0 must still have its house stored locally, otherwise the
            // screen closes without drawing anything; for other statuses the name stored on the
            // owner record is used instead.
            if (owner.getStatus() == 0) {
                if (house == null) {
                    finish();
                    return;
                }
                houseName = house.getHouseName();
            } else {
                houseName = owner.getHouseName();
            }
            ownerHouses = OwnerDao.getOwnerHouseById(ownerId);
            cleanBill = OwnerDao.getClearBill(ownerId);
            pictureList = OwnerImage.toPictureList(OwnerDao.getOwnerImageList(ownerId));
            rentIPList = OwnerDao.getRentIPList(ownerId);
            OwnerDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initDataUI();
                }
            });

        }).start();
    }

    void initDataUI() {
        String url = null;
        // url stays null when there are no pictures; the options give the same drawable for both
        // loading and failure.
        if (pictureList != null && pictureList.size() > 0) {
            iv_customer_canClick.setVisibility(View.VISIBLE);
            tv_picNum.setText(pictureList.size() + "张");
            tv_picNum.setVisibility(View.VISIBLE);
            url = pictureList.get(0).getWxutUrl();
        } else {
            iv_customer_canClick.setVisibility(View.GONE);
            tv_picNum.setVisibility(View.GONE);
        }
        ImageOptions options = new ImageOptions.Builder().setFailureDrawableId(R.drawable.cus_add_pic)
                .setLoadingDrawableId(R.drawable.cus_add_pic).build();
        ImageUtils.display(iv_customer_img, url, options);
        stv_owner_name.setLeftString(owner.getOwnerName());
        tv_owner_phone.setText(owner.getMobleNumber());
        tv_owner_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_owner_phone.getPaint().setAntiAlias(true);
        tv_owner_phone.setOnClickListener(onClickListener);
        tv_owner_phone.setTextColor(getResources().getColor(R.color.main_color));
        tv_owner_rentalStartDate.setText(owner.getBeginRental());
        tv_owner_leaseTime.setText(owner.getEndRental());
        // Periods value 1 means the count is in years and anything else in months, e.g. paymentNum
        // 3 with periods 1 shows 3 followed by the year text.
        String periodUnit = owner.getPaymentPeriods() == 1 ? getString(R.string.text_year) : getString(R.string.text_month);
        tv_owner_paymentNum.setText(owner.getPaymentNum() + periodUnit);
        tv_owner_rent.setText(AppUtils.float2Str2(owner.getRentMoney()));
        tv_owner_deposit.setText(AppUtils.float2Str2(owner.getDeposit()));
        tv_owner_remark.setText(owner.getRemark());
        if (!StringUtils.isEmpty(owner.getBankAccount())) {
            tv_owner_bankAccount.setText(owner.getBankAccount());
            ll_bank_info.setVisibility(View.VISIBLE);
        } else {
            ll_bank_info.setVisibility(View.GONE);
        }
        // Reminders are shown only when remind is 1. alertDay 0 gives the same-day text; for
        // example alertDay 2, hour 9, minute 30 gives the days-ahead text with 2 and
        // formatStrhm("9:30").
        if (owner.getRemind() == 1) {
            String remindText = owner.getAlertDay() == 0 ? "当日提醒 " + CalendarUtils.formatStrhm(owner.getAlertHour() + ":" + owner.getAlertMinute()) : "提前" + owner.getAlertDay() + "天 " + CalendarUtils.formatStrhm(owner.getAlertHour() + ":" + owner.getAlertMinute());
            tv_owner_remind.setText(remindText);
        } else {
            tv_owner_remind.setText("关闭");
        }
        createOwnerHouseDetail();
        init_tv_rent_increasing_hint();
        // For status 1 the settle and relet actions lose their listeners and the header button
        // becomes delete, visible only with the "D" right on "Owner".
        if (owner.getStatus() == 1) {
            btn_head_right.setText(R.string.head_title_delete);
            ll_bottom.setVisibility(View.GONE);
            tv_owner_tz.setOnClickListener(null);
            tv_owner_xz.setOnClickListener(null);
            ll_owner_rent_out_date.setVisibility(View.VISIBLE);
            tv_owner_rent_out_date.setText(owner.getCheckOutTime());
            btn_head_right.setVisibility(AuthorityUtil.haveAuthority("Owner", "D") ? View.VISIBLE : View.GONE);
            stv_owner_name.setRightString("");
        } else {
            // Only an owner with status 0 gets a tappable right text on the name row, which opens
            // the lease contracts for this ownerId.
            stv_owner_name.setRightTvClickListener(()->{
                Intent intent = new Intent(mContext,LeaseContractsActivity.class);
                intent.putExtra("ownerId",ownerId);
                startActivity(intent);
            });
            ll_bottom.setVisibility(View.VISIBLE);
            ll_owner_rent_out_date.setVisibility(View.GONE);
            tv_owner_tz.setOnClickListener(onClickListener);
            tv_owner_xz.setOnClickListener(onClickListener);
            // The "E" right on "Owner" controls the edit button and both bottom actions together.
            btn_head_right.setVisibility(AuthorityUtil.haveAuthority("Owner", "E") ? View.VISIBLE : View.GONE);
            tv_owner_tz.setVisibility(AuthorityUtil.haveAuthority("Owner", "E") ? View.VISIBLE : View.GONE);
            tv_owner_xz.setVisibility(AuthorityUtil.haveAuthority("Owner", "E") ? View.VISIBLE : View.GONE);
        }

    }

    void init_tv_rent_increasing_hint() {
        // The count text comes from the list size, e.g. 2 rows show "2" before the settings text.
        if (rentIPList == null || rentIPList.size() == 0) {
            tv_rentIP.setText("无租金调整设置");
            iv_rentIP.setVisibility(View.GONE);
            ll_rentIP.setOnClickListener(null);
        } else {
            tv_rentIP.setText(rentIPList.size() + "条租金调整设置");
            iv_rentIP.setVisibility(View.VISIBLE);
            ll_rentIP.setOnClickListener(onClickListener);
        }
    }

    private void showCustomAlertDialog(int menuId) {
        // phoneDialog is kept in a field so the menu listener can dismiss it after calling,
        // messaging or copying the owner's number.
        phoneDialog = new CustomAlertDialog.Builder(this)
                .addMenus(menuId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // menu tag: 0 call, 1 SMS, 2 copy number
                        switch (Integer.valueOf(v.getTag().toString())) {
                            case 0:
                                DialogUtils.callPhoneByNumber(mContext, owner.getMobleNumber());
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + owner.getMobleNumber()));
                                startActivity(intent);
                                break;
                            case 2:
                                Tools.copyStr(owner.getMobleNumber());
                                break;
                        }
                        phoneDialog.dismiss();
                    }
                })
                .create();
        phoneDialog.show();
    }

    /**
     * The server call comes first. The local row is written only with the OwnerBillId the server
     * returns, so both copies share one id. cleanBill is assigned only after the server accepts it.
     */
    private void createCleanBill(String cleanDate) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker builds the bill from the current owner and the chosen date, then
                // sends it to the server before anything is stored locally.
                OwnerBill bill = OwnerBillUtils.getNewBill(owner, null, 2, cleanDate);
                AppApi.AppApiResponse response = OwnerApi.addOwnerBill(bill);
                if ("SUCCESS".equals(response.resultCode)) {
                    bill.setOwnerBillId(AppUtils.getIdByJson(response.content, "OwnerBillId"));
                    cleanBill = bill;
                    // If the local insert fails, cleanBill has already been assigned, so the error
                    // is shown while a later tap on tv_owner_tz opens this bill rather than asking
                    // for a date.
                    if (!OwnerDao.addOwnerBill(cleanBill)) {
                        response.resultCode = "DbException";
                    }
                }
                // The message is sent whether or not the call succeeded; handler decides between
                // opening the bill and handleError.
                Message message = handler.obtainMessage(1);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Requires cleanBill to be non-null; both callers, the tv_owner_tz case and handler case 1,
     * reach it only after cleanBill has been set.
     */
    private void openCleanBill() {
        Intent intent = new Intent(mContext, OwnerBillDetailActivity.class);
        intent.putExtra("billId", cleanBill.getOwnerBillId());
        startActivityForResult(intent, 0);
    }

    private void createOwnerHouseDetail() {
        SpannableString spannableString = null;
        String housed = "";
        String ownerDetail = "";
        // Room type 0 lists rooms; any other type shows houseName followed by the whole-building
        // text with no grey prefix.
        if (owner.getRoomType() == 0) {
            if (owner.getStatus() == 0) {
                // Builds the house name and ": " followed by each room name and "、 ", e.g. house A
                // with rooms 101 and 102 gives "A: 101、 102、 ", with "A: " grey. With no rooms,
                // housed stays empty and nothing is coloured.
                if (ownerHouses != null && ownerHouses.size() > 0) {
                    housed = ownerHouses.get(0).getHouseName() + ": ";
                    ownerDetail = housed;
                    for (OwnerHouse oh : ownerHouses) {
                        ownerDetail += oh.getRoomName() + "、 ";
                    }
                } else {
                    ownerDetail = houseName + "暂无房号  ";
                }
            } else {
                // For status 1 the grey span covers only the house name, because housed here does
                // not include the ": ".
                housed = owner.getHouseName();
                ownerDetail = housed + ": " + owner.getRoomNames() + "、 ";
            }

        } else {
            ownerDetail = houseName + "整栋  ";
        }
        spannableString = new SpannableString(StringUtils.toStr(ownerDetail));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.GrayDark2));
        // housed is always a prefix of ownerDetail, so the span ends inside the text; an empty
        // housed gives a zero-length span.
        spannableString.setSpan(colorSpan, 0, housed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_owner_house.setText(spannableString);
    }

    /**
     * As with createCleanBill, the server delete comes first and the local delete runs only if the
     * server succeeded.
     */
    private void deleteOwner(Owner owner,boolean isDeleAgree) {
        new Thread(()->{
            AppApi.AppApiResponse response = OwnerApi.deleteOwner(owner,isDeleAgree);
            if ("SUCCESS".equals(response.resultCode)) {
                if (!OwnerDao.deleteOwner(owner,isDeleAgree)) {
                    response.resultCode = "DbException";
                }
            }
            // Message 3 leads handler to broadcast the deletion and close this screen on success.
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any RESULT_OK clears cleanBill, whatever the request code, so the next tap on
        // tv_owner_tz asks for a new date; OwnerBillDetailActivity is the only activity started
        // for a result here.
        if (resultCode == RESULT_OK) {
            cleanBill = null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against an onCreate that returned before initView registered the receiver.
        if (ownerDetailReceiver != null)
            super.unregisterReceiver(ownerDetailReceiver);
    }

    private void registeReceiver() {
        ownerDetailReceiver = new OwnerDetailReceiver();
        // Registered through BaseActivity's overload with three actions; onDestroy pairs it with
        // unregisterReceiver.
        super.registerReceiver(ownerDetailReceiver,
                Constants.OwnerUpdate,
                Constants.OwnerRelet,
                Constants.OwnerDelete);
    }
    private class OwnerDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Relet and delete both end this screen; the only other registered action, the owner
            // update, reloads everything through initData.
            if (intent.getAction().equals(Constants.OwnerRelet)
                    || intent.getAction().equals(Constants.OwnerDelete)) {
                finish();
            } else
                initData();
        }
    }
}
