/*
 * Shows the rooms of one house that can be read for one fee template, takes this period's reading
 * for each through the custom keyboard, and passes them to MeterReadingCalculateReusltActivity.
 * loadData fetches reading rows and rooms without customers on a worker thread. On the UI thread
 * it fills datas, builds the footer of rooms that cannot be read, and overlays any readings saved
 * from an earlier pass. opComplete validates the readings, optionally rounds them up, and splits
 * the usage across customers. If the result screen reports success with a stored "readingList",
 * the screen reloads with those values; otherwise it finishes. A popup menu offers
 * camera-permission flash control and importing readings from another fee.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.quick.MeterReadingCalculateReusltActivity;
import brivario.project.rentalhouse.app.adapter.MeterHandReadingAdapter;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.CommonOpView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;

@ContentView(R.layout.activity_quick_meterreadig_room)
public class MeterHandReadingActivity extends BaseKeyBoardActivity<BillFeeDao.MeterReadingRoomItem> {

    private Context mContext = this;
    @ViewInject(R.id.ll_loading)
    View ll_loading;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;

    @ViewInject(R.id.sw_integer)
    Switch sw_integer;

    /**
     * 要抄表的房产
     */
    House house;
    /**
     * 要抄表的费用信息
     */
    FeeTemplate feeTemplate;

    /**
     * 抄表日期
     */
    String readingDate;

    /**
     * 智能抄表
     */
    boolean readingSmart;

    /**
     * 参考费用项目
     */
    private List<KeyValueInfo> feeFilter;

    /**
     * 要抄表房间
     */
    MeterHandReadingAdapter mAdapter;

    TextView tv_foot;
    String rentDayFormat=null;

    /**
     * 没有未收账单、不能抄表的房间
     */
    List<Room> unReadingRooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        house = (House) getIntent().getSerializableExtra("house");
        feeTemplate = (FeeTemplate) getIntent().getSerializableExtra("feeTemplate");
        readingDate = getIntent().getStringExtra("readingDate");
        // Smart reading defaults to true when the caller sends no extra.
        readingSmart = getIntent().getBooleanExtra("readingSmart", true);
        // This list is changed in place later: loadData removes the current fee from it and
        // getResFeeFilter rewrites its checked flags.
        feeFilter = (List<KeyValueInfo>) getIntent().getSerializableExtra("feeFilter");
        x.view().inject(this);
        initHead();
        initView();
        loadData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(feeTemplate.getFeeTempName());
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
        btn_head_right.setText("更多");
    }

    private void initView() {
        initKeyBoardView();
        keyboardView.setKBCompleteStr("下一步");
        initAdapter();
        initReadingInteger();
    }

    private void initAdapter() {
        datas = new ArrayList<>();
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MeterHandReadingAdapter(datas);
        rv_datas.setAdapter(mAdapter);

        mAdapter.setEmptyView(getEmptyView());
        getFootView();//获取底部
        mAdapter.addFooterView(tv_foot);
        // Storing the clicked index in position makes the next changeThisValue write into that
        // row.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            //点击某一项，软键盘切换到指定项并选中
            this.position = position;
            changeStatus(position);
            // readingInfo has just been set by changeStatus, so the keyboard opens with this row
            // checked.
            if (readingInfo != null) {
                readingInfo.isChecked = true;
                showKeyBoard();
            }
        });

    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop("暂无可抄表的房间");
        emptyStatusView.setIvEmpty(0);
        return emptyStatusView;
    }

    private void getFootView() {
        tv_foot = new TextView(mContext);
        // Padding is 16dp left and right, 5dp on top and none at the bottom.
        tv_foot.setPadding(Tools.dip2px(mContext, 16), Tools.dip2px(mContext, 5), Tools.dip2px(mContext, 16), 0);
    }


    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                showMoreOp();
                break;
        }
    };

    private BillFeeDao.MeterReadingRoomItem readingInfo;



    /**
     * Writes the keyboard value into the row at the current position, marks it changed and
     * refreshes only that row.
     */
    @Override
    public void changeThisValue(double thisValue) {
        readingInfo = datas.get(position);
        readingInfo.thisValue = thisValue;
        readingInfo.isChange = true;
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void changeStatus(int position) {
        readingInfo = datas.get(position);
        mAdapter.checkAll();
        readingInfo.isChecked = true;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化取整开关
     */
    private void initReadingInteger() {
        // The rounding switch starts from the value saved in Config, and the adapter is told each
        // change; the value is written back to Config only in opComplete.
        sw_integer.setChecked(Config.getReadingInteger());
        mAdapter.isInteger(sw_integer.isChecked());
        sw_integer.setOnCheckedChangeListener((buttonView, isChecked) -> mAdapter.isInteger(isChecked));
    }

    /**
     * Readings fetched from Config under "readingList" after the result screen reports success;
     * setRooms copies them onto the freshly loaded rows.
     */
    List<BillFeeDao.MeterReadingRoomItem> lastReading;

    void loadData() {
        tv_house_name.setText(house.getHouseName());
        rentDayFormat=getResources().getString(R.string.text_quick_rentday);
        new Thread(() -> {
            List<BillFeeDao.MeterReadingRoomItem> loaded = BillFeeDao.getMeterReaingRoomList(house.getId(), feeTemplate.getFeeTempName(), readingSmart);
            List<Room> noCustomerRooms = RoomDao.getListNoCustomer(house);
            // Removes the fee being read so the import list offers only other fees; the break
            // right after remove keeps the for-each from iterating a list it just changed.
            for (KeyValueInfo o : feeFilter) {
                if (feeTemplate.getFeeTempName().equals(o.value.toString())) {
                    feeFilter.remove(o);
                    break;
                }
            }
            runOnUiThread(() -> {
                datas.clear();
                datas.addAll(loaded);
                getUnReadingRooms(noCustomerRooms);
                setRooms();
            });

        }).start();
    }

    /**
     * Example: rooms A, B and C have no customer and datas holds B, so unReadingRooms becomes A
     * and C. The list is cleared first, so null or empty input leaves it empty.
     */
    private void getUnReadingRooms(List<Room> rooms) {
        unReadingRooms.clear();
        if(rooms==null||rooms.isEmpty())return;
        Set<String> ids = new HashSet<>();
        for (BillFeeDao.MeterReadingRoomItem datum : datas) {
            ids.add(datum.roomId);
        }
        for (Room room : rooms) {
            if(!ids.contains(room.getId())){
                unReadingRooms.add(room);
            }
        }
    }


    /**
     * Builds a roomId to thisValue map from lastReading and overwrites the reading of each loaded
     * row whose room appears in it; other rows keep their loaded value. If a roomId repeats, the
     * later entry wins. Both paths refresh the list, update the footer and hide the loading view.
     */
    void setRooms() {
        if (lastReading == null || lastReading.isEmpty()) {
            mAdapter.notifyDataSetChanged();
            setUnReadingRoomStr();
            ll_loading.setVisibility(View.GONE);
            return;
        }
        Map<String, Double> rooms = new HashMap<>();
        for (BillFeeDao.MeterReadingRoomItem readingRoom : lastReading) {
            rooms.put(readingRoom.roomId, readingRoom.thisValue);
        }
        for (BillFeeDao.MeterReadingRoomItem readingRoom : datas) {
            Double v = rooms.get(readingRoom.roomId);
            if (v != null) {
                readingRoom.thisValue = v;
            }
        }
        mAdapter.notifyDataSetChanged();
        setUnReadingRoomStr();
        ll_loading.setVisibility(View.GONE);
    }

    /**
     * Lists at most five room names joined by "、". Example: seven rooms give five names, then
     * "等7个房号", then the fixed message; three rooms give three names and the message.
     */
    private void setUnReadingRoomStr() {
        if (unReadingRooms.size() > 0) {
            int muit = unReadingRooms.size() > 5 ? 5 : unReadingRooms.size();
            String str = "";
            for (int i = 0; i < muit; i++) {
                str += unReadingRooms.get(i).getRoomName() + "、";
            }
            // Drops the trailing separator; the string is never empty here because at least one
            // name was appended.
            str = str.substring(0, str.length() - 1);
            String s = unReadingRooms.size() > 5 ? "等" + unReadingRooms.size() + "个房号" : "";
            s += "没有未收账单不能抄表.";
            tv_foot.setText(str + s);
        } else {
            tv_foot.setText("");
        }
    }

    /**
     * 保存本次抄表数量
     */
    @Override
    public void opComplete() {
        // Ignores a second tap within the AppUtils.isFastDoubleClick window, so the result screen
        // is not opened twice.
        if (AppUtils.isFastDoubleClick()) return;
        if (!checkReadings()) return;
        // Resets the popup's menu item 0 to its off label and icon; the flash itself is not
        // changed here.
        if (commonOpView != null)
            commonOpView.changeMenuData(new CommonOpView.MenuItem(0, "打开闪光灯", CommonUtils.getDrawable(R.drawable.icon_flash_gray0)));
        Config.setReadingInteger(sw_integer.isChecked());
        Bundle bundle = new Bundle();
        bundle.putSerializable("feeTemplate", feeTemplate);
        bundle.putSerializable("house", house);
        bundle.putString("readingDate", readingDate);
        // datas was created as an ArrayList in initAdapter, so the cast holds and the list can go
        // into the Bundle as a Serializable.
        bundle.putSerializable("roomList", (ArrayList) datas);
        startActivityForResult(MeterReadingCalculateReusltActivity.class, bundle, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                new Thread(() -> {
                    lastReading = (List<BillFeeDao.MeterReadingRoomItem>) Config.getBeanInfo("readingList");
                    runOnUiThread(() -> {
                        // No stored readings means the pass is done and the screen closes.
                        // Otherwise the data is reloaded, and the stored list is cleared right
                        // away; setRooms later reads the lastReading field, not Config.
                        if (lastReading == null || lastReading.isEmpty()) {
                            finish();
                        } else {
                            loadData();
                            Config.setBeanInfo("readingList", null);
                        }
                    });
                }).start();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 校验本期读数并计算各租户费用
     */
    boolean checkReadings() {
        // Stops at the first room whose last reading exceeds the effective reading. Rooms before
        // it have already had their customer money and rounded reading written.
        for (int i = 0; i < datas.size(); i++) {
            BillFeeDao.MeterReadingRoomItem readingRoom = datas.get(i);
            // With the switch on, the reading is rounded up, e.g. 130.2 becomes 131.0, before it
            // is compared and used.
            double thisValue = sw_integer.isChecked()?Math.ceil(readingRoom.thisValue):readingRoom.thisValue;
            if (readingRoom.lastValue > thisValue) {
                Tools.Toast_S(readingRoom.roomName + "的本期表读数不能小于上期表读数");
                return false;
            }
            //本期读数减上期读数
            double v = thisValue - readingRoom.lastValue;
            double money = 0;
            // With no customers, money stays 0, so every customer item gets 0.
            if (readingRoom.totalCustomer > 0)
                money = v / readingRoom.totalCustomer;
            for (BillFeeDao.MeterReadingCustomerItem customerItem : readingRoom.customerItemList) {
                // Example: last 100, this 130.2 rounded to 131 gives usage 31; with totalCustomer
                // 2, money is 15.5; a customer item with totalCustomer 1 and price 1.5 gets 23.25
                // before the doble2Str2 and str2Float2 conversion.
                customerItem.FeeTempMoney = AppUtils.str2Float2(AppUtils.doble2Str2(money * customerItem.totalCustomer * customerItem.FeeTempPrice));
            }
            // The rounded reading is stored back so the result screen receives the same value the
            // charges were computed from.
            readingRoom.thisValue = sw_integer.isChecked()?Math.ceil(readingRoom.thisValue):readingRoom.thisValue;
        }
        return true;
    }

    private CommonOpView commonOpView;
    List<CommonOpView.MenuItem> menuItems;

    /**
     * The popup and its two menu items are built once and then reused; item 0 handles the flash,
     * item 1 the import, and any click dismisses the popup. The keyboard is hidden after the popup
     * is shown.
     */
    private void showMoreOp() {
        if (commonOpView == null) {
            commonOpView = new CommonOpView(mContext);
            if (menuItems == null) {
                menuItems = new ArrayList<>();
                menuItems.add(new CommonOpView.MenuItem(0, "打开闪光灯", CommonUtils.getDrawable(R.drawable.icon_flash_gray0)));
                menuItems.add(new CommonOpView.MenuItem(1, "从其他费用导入", CommonUtils.getDrawable(R.drawable.icon_import)));
            }
            commonOpView.setMenuData(menuItems);
            commonOpView.setOnMenuItemClickListener(position -> {
                switch (position) {
                    case 0:
                        requestPermission();
                        break;
                    case 1:
                        execImport();
                        break;
                }
                commonOpView.dismiss();
            });
        }
        commonOpView.showPopupWindow(btn_head_right);
        hideKeyBoard();
    }

    /**
     * Needs at least one other fee, because getResFeeFilter checks index 0 when nothing else
     * matches.
     */
    private void execImport() {
        if (feeFilter.size() == 0) {
            Tools.Toast_S("该房产没有其他抄表费用可导入");
            return;
        }
        getResFeeFilter();
        DialogUtils.showKeyValueSelect(MeterHandReadingActivity.this, "选择抄表费用", "", feeFilter,
                result -> {
                    otherFeeName = ((KeyValueInfo) result).value.toString();
                    showProcessDialog();
                    new Thread(() -> {
                        List<BillFeeDao.MeterReadingRoomItem> others = BillFeeDao.getMeterReaingRoomList(house.getId(), otherFeeName, readingSmart);
                        runOnUiThread(() -> {
                            closeProcessDialog();
                            DialogUtils.showSureOrCancelDialog(mContext, "提示", String.format("确认将【%s】的本期读数覆盖到【%s】中吗?", otherFeeName, feeTemplate.getFeeTempName()),
                                    state -> {
                                        // A state of 1 returns without touching any reading.
                                        if ((int) state == 1) return;
                                        int m = 0;
                                        int ex = 0;
                                        // Only rooms present in both lists are changed. Example:
                                        // the other fee has R1 at 120 with current last 100, and
                                        // R2 at 80 with current last 90; R1 is copied (m=1), R2 is
                                        // skipped (ex=1).
                                        for (BillFeeDao.MeterReadingRoomItem readingRoomItem : others) {
                                            for (BillFeeDao.MeterReadingRoomItem roomItem : datas) {
                                                if (roomItem.roomId.equals(readingRoomItem.roomId)) {
                                                    if (readingRoomItem.thisValue >= roomItem.lastValue) {
                                                        m++;
                                                        roomItem.thisValue = readingRoomItem.thisValue;
                                                    } else {
                                                        ex++;
                                                    }
                                                }
                                            }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        if (ex == 0) {
                                            Tools.Toast_S(String.format("导入成功，匹配%d个房号", m));
                                        } else {
                                            Tools.Toast_S(String.format("导入成功，匹配%d个房号，%d个因小于上期读数已跳过", m, ex));
                                        }
                                    });
                        });
                    }).start();
                });
    }

    /**
     * The fee chosen in the last import; getResFeeFilter pre-checks it in the next selection
     * dialog.
     */
    private String otherFeeName;

    /**
     * 申请相机权限，请求打开闪光
     */
    private void requestPermission() {
        // Both the granted path and the later grant callback run lightSet(false) and then
        // changeMenuItem, so the menu label follows getFlashStatus.
        if (XXPermissions.isGranted(mContext, Permission.CAMERA)) {
            lightSet(false);
            changeMenuItem();
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用相机权限以便开启照明功能", result -> {
                // The permission request runs only when the dialog returns 0, and the flash is set
                // only when every requested permission was granted.
                if ((int) result == 0) {
                    XXPermissions.with(mContext)
                            .permission(Permission.CAMERA)
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (all) {
                                        lightSet(false);
                                        changeMenuItem();
                                    }
                                }
                            });
                }
            });
        }
    }

    final void changeMenuItem() {
        boolean flashStatus = getFlashStatus();
        if (commonOpView != null)
            commonOpView.changeMenuData(new CommonOpView.MenuItem(0,
                    flashStatus ? "关闭闪光灯" : "打开闪光灯", CommonUtils.getDrawable(flashStatus ? R.drawable.icon_flash_gray1 : R.drawable.icon_flash_gray0)));
    }

    /**
     * Leaves exactly one item checked for the dialog's pre-selection when names are unique: the
     * last imported fee if it is still listed, otherwise the first. On the first import
     * otherFeeName is null, so equals never matches and index 0 is chosen.
     */
    private void getResFeeFilter() {
        boolean hasCurrFee = false;
        for (KeyValueInfo o : feeFilter) {
            o.setChecked(false);
            if (o.value.toString().equals(otherFeeName)) {
                hasCurrFee = true;
                o.setChecked(true);
            }
        }
        if (!hasCurrFee) {
            feeFilter.get(0).setChecked(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed when the activity is destroyed, so its window does not stay
        // attached to the closing screen.
        if (commonOpView != null) commonOpView.dismiss();
    }


}
