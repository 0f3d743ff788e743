/*
 * Lets the user add, edit or delete a main meter together with its linked house or rooms, its
 * branch meters, a unit price and a unit. When the screen has an existing id, the meter is fetched
 * on a background thread. The reply is posted to the handler, which fills the form through
 * setData. Picker screens started with startActivityForResult replace houseRoom or branchNames,
 * and the two label methods redraw the selection. Saving and deleting also run on background
 * threads and report to the same handler, which toasts, broadcasts the change and closes the
 * screen.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_main_meter_edit)
public class MainMeterEditActivity extends BaseFragmentActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: METER_SELECT
     * is the branch picker and HOUSE_SELECT is the house picker.
     */
    public static final int METER_SELECT = 1;
    public static final int HOUSE_SELECT = 0;
    /**
     * Holds the meter loaded from the server when editing. getMainMeter fills and reuses this same
     * object on save, so fields it does not set, such as the id, carry over. In add mode it stays
     * null until the first save.
     */
    private MainMeter mainMeter;
    /**
     * Zero means add mode. The title, the delete button, loading, and the add/update reply code
     * all branch on this value.
     */
    private int mainMeterId;
    private Context context = this;

    @ViewInject(R.id.ll_house_select)
    ConstraintLayout ll_house_select;
    @ViewInject(R.id.ll_branch_select)
    ConstraintLayout ll_branch_select;
    @ViewInject(R.id.iv_house_arrow)
    ImageView iv_house_arrow;
    @ViewInject(R.id.iv_branch_arrow)
    ImageView iv_branch_arrow;
    @ViewInject(R.id.tv_reading_explain)
    TextView tv_reading_explain;
    @ViewInject(R.id.tv_price_explain)
    TextView tv_price_explain;
    /**
     * When true, the house and branch choice are locked and explanation texts are shown. The flag
     * is also passed to the save call.
     */
    private boolean isReading;
    @ViewInject(R.id.et_meter_name)
    CleanEditText et_meter_name;
    @ViewInject(R.id.tv_house_select)
    TextView tv_house_select;
    @ViewInject(R.id.tv_branch_select)
    TextView tv_branch_select;
    /**
     * Current house and room selection. The house picker result replaces it, and checkData,
     * getRoomIds and setAboutHouse read it.
     */
    private MeterHouseRoom houseRoom = new MeterHouseRoom();

    /**
     * Names of the chosen branch meters; an empty list blocks saving.
     */
    private ArrayList<String> branchNames = new ArrayList<>();
    @ViewInject(R.id.et_price)
    DecimalLimit2EditText et_price;
    @ViewInject(R.id.tv_fee_temp_unit)
    TextView tv_fee_temp_unit;
    /**
     * Index into units, cycled 0, 1, 2 by changeUnit. It stays 0 until a loaded meter sets it.
     */
    private int unit;
    private String[] units;
    @ViewInject(R.id.tv_del)
    TextView tv_del;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initHead and initView touch them.
        x.view().inject(this);
        mainMeterId = this.getIntent().getIntExtra("mainMeterId", 0);
        isReading = this.getIntent().getBooleanExtra("isReading", false);
        initHead();
        initView();
        // Runs after initView so that units is already filled when setData later reads
        // units[unit].
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(mainMeterId == 0 ? "添加总表" : "修改总表");
        btn_head_right.setText("保存");
    }

    private void initView() {
        units = CommonUtils.getStringArray(R.array.fee_temp_unit);
        tv_fee_temp_unit.setText(units[unit]);
        // Deletion needs an existing id, so the button is hidden in add mode.
        tv_del.setVisibility(mainMeterId == 0 ? View.GONE : View.VISIBLE);
        ll_house_select.setEnabled(!isReading);
        ll_branch_select.setEnabled(!isReading);
        iv_house_arrow.setVisibility(isReading ? View.INVISIBLE : View.VISIBLE);
        iv_branch_arrow.setVisibility(isReading ? View.INVISIBLE : View.VISIBLE);
        tv_reading_explain.setVisibility(isReading ? View.VISIBLE : View.GONE);
        tv_price_explain.setVisibility(isReading ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        if (mainMeterId == 0)
            return;
        // The fetch runs off the main thread and is handed to the handler with code 4. The handler
        // parses the meter and calls setData on the main thread.
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.getMainMeterInfo(mainMeterId);
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();

    }

    /**
     * houseRoom and branchNames must be built before setAboutHouse and setAboutBranch format them
     * into labels.
     */
    private void setData() {
        et_meter_name.setText(mainMeter.getMainMeterName());
        et_price.setText(AppUtils.doble2Str2(mainMeter.getPrice()));
        unit = mainMeter.getUnit();
        tv_fee_temp_unit.setText(units[unit]);
        initHouseRoom();
        initBranch();
        setAboutHouse();
        setAboutBranch();
        // Puts the cursor after the loaded name.
        et_meter_name.setSelection(et_meter_name.length());
    }

    private void initHouseRoom() {
        List<MeterHouseRoom.Room> rooms = new ArrayList<>();
        // A houseType of 0 maps to bind 1, which setAboutHouse shows as the whole building. Any
        // other type gives bind 0 and a room list.
        houseRoom.setBind(mainMeter.getHouseType() == 0 ? 1 : 0);
        houseRoom.setHouseId(mainMeter.getHouseId());
        houseRoom.setHouseName(mainMeter.getHouseName());
        for (MainMeter.House house : mainMeter.getHouseArray()) {
            MeterHouseRoom.Room room = new MeterHouseRoom.Room();
            room.setRoomId(house.getRoomId());
            room.setRoomName(house.getRoomName());
            rooms.add(room);
            // Each pass hands over the same list, so it ends up holding every room. With an empty
            // houseArray, setRooms is never called and houseRoom keeps its current rooms.
            houseRoom.setRooms(rooms);
        }
    }

    private void initBranch() {
        // Appends to branchNames without clearing it first.
        for (MainMeter.Branch branch : mainMeter.getBranchArray()) {
            branchNames.add(branch.getBranchName());
        }
    }

    @Event({R.id.btn_head_right, R.id.tv_del, R.id.ll_head_left, R.id.ll_house_select, R.id.ll_branch_select, R.id.tv_fee_temp_unit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_right:
                addOrUpdMainMeter();
                break;
            case R.id.tv_del:
                showDelDialog();
                break;
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.ll_house_select:
                actionHouse();
                break;
            case R.id.ll_branch_select:
                actionBranch();
                break;
            case R.id.tv_fee_temp_unit:
                changeUnit();
                break;
        }
    }

    private void actionHouse() {
        // Passes the current selection and the loaded meter so the picker can start from them.
        Intent intent = new Intent(context, MeterHouseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseRoom", houseRoom);
        bundle.putSerializable("mainMeter", mainMeter);
        intent.putExtras(bundle);
        startActivityForResult(intent, HOUSE_SELECT);
    }

    private void actionBranch() {
        // Branches are chosen within a house, so a house must be picked first.
        if (TextUtils.isEmpty(houseRoom.getHouseName())) {
            Tools.Toast_S("请选择关联房产");
            return;
        }
        Intent intent = new Intent(context, MeterBranchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseRoom", houseRoom);
        intent.putStringArrayListExtra("branchNames", branchNames);
        intent.putExtras(bundle);
        startActivityForResult(intent, METER_SELECT);
    }

    private void changeUnit() {
        // Wraps after the last index: unit 2 becomes -1 and then ++unit gives 0, so taps cycle 0,
        // 1, 2, 0. The label and unit both change.
        if (unit == 2)
            unit = -1;
        int index = ++unit;
        tv_fee_temp_unit.setText(units[index]);
    }

    private void addOrUpdMainMeter() {
        if (!checkData())
            return;
        // getMainMeter also stores this object in the field, so a later save reuses it.
        MainMeter mainMeter = getMainMeter();
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.addOrUpdMainMeter(mainMeter, isReading);
            // An id of 0 is handled as an add reply (code 1); any other id is handled as an update
            // (code 2).
            Message message = handler.obtainMessage(mainMeter.getMainMeterId() == 0 ? 1 : 2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Checks name, house, at least one branch and a non-zero price, in that order. The first
     * failure shows a toast and stops the save.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(et_meter_name.getText().toString())) {
            Tools.Toast_S("请填写总表名称");
            return false;
        }
        if (TextUtils.isEmpty(houseRoom.getHouseName())) {
            Tools.Toast_S("请选择关联房产");
            return false;
        }
        if (branchNames.size() == 0) {
            Tools.Toast_S("请选择关联分表");
            return false;
        }
        if (et_price.getDouble() == 0) {
            Tools.Toast_S("请输入单价");
            return false;
        }
        return true;
    }

    //region 数据组装
    private MainMeter getMainMeter() {
        if (mainMeter == null)
            mainMeter = new MainMeter();
        mainMeter.setMainMeterName(et_meter_name.getText().toString());
        mainMeter.setHouseId(houseRoom.getHouseId());
        mainMeter.setRoomIds(getRoomIds());
        mainMeter.setBranchNames(branchNames);
        mainMeter.setPrice(et_price.getDouble());
        mainMeter.setUnit(unit);
        return mainMeter;
    }

    /**
     * Only the room ids go to the server; the names serve the label.
     */
    private List<String> getRoomIds() {
        List<String> roomIds = new ArrayList<>();
        for (MeterHouseRoom.Room room : houseRoom.getRooms()) {
            roomIds.add(room.getRoomId());
        }
        return roomIds;
    }
    //endregion

    private void showDelDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.dlg_title_cancel);
        builder.setMessage("删除总表将同时删除抄表记录，水电汇总表将不再统计此总表");
        // No listener is attached, so this button runs no delete.
        builder.setNegativeButton(R.string.dlg_delete_right, null);
        builder.setPositiveButton(R.string.text_app_sure,
                (dialog, which) -> delMainMeter());
        builder.create().show();
    }

    private void delMainMeter() {
        new Thread(() -> {
            // Uses the id from the intent, which is non-zero here because tv_del is hidden
            // otherwise. The reply comes back as code 3.
            AppApi.AppApiResponse response = MeterReadingApi.delMainMeter(mainMeterId);
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled picker leaves the form unchanged.
        if (resultCode == -1) {
            switch (requestCode) {
                case HOUSE_SELECT:
                    houseRoom = (MeterHouseRoom) data.getSerializableExtra("houseRoom");
                    setAboutHouse();
                    // A new house makes the old branch choice stale. The list is reset and the
                    // label cleared, so checkData forces branches to be picked again.
                    branchNames = new ArrayList<>();
                    tv_branch_select.setText("");
                    tv_branch_select.setHint("请选择关联分表");
                    break;
                case METER_SELECT:
                    // The picker returns the full selection, which replaces the old list.
                    branchNames = data.getStringArrayListExtra("branchNames");
                    setAboutBranch();
                    break;
            }
        }
    }

    private void setAboutHouse() {
        String houseName = houseRoom.getHouseName();
        if (!TextUtils.isEmpty(houseRoom.getHouseName())) {
            String s = "";
            // With bind 1, house "A" shows "A整栋". Otherwise rooms 101 and 102 give "A:101、102、",
            // and the last character is cut off.
            if (houseRoom.getBind() == 1) {
                s = houseName + "整栋";
            } else {
                s = houseName + ":";
                for (MeterHouseRoom.Room r : houseRoom.getRooms()) {
                    s += r.getRoomName() + "、";
                }
                s = s.substring(0, s.length() - 1);
            }

            tv_house_select.setText(s);
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so messages run on the main looper. Codes: 1 add, 2 update, 3 delete, 4 load.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Any non-SUCCESS reply goes to handleError, whatever the code.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        Tools.Toast_S("添加成功");
                        // The list screen listens for this action and reloads.
                        sendBroadcast(Constants.MainMeterAdd);
                        finish();
                        break;
                    case 2:
                        Tools.Toast_S("修改成功");
                        sendBroadcast(Constants.MainMeterUpd);
                        finish();
                        break;
                    case 3:
                        Tools.Toast_S("删除成功");
                        sendBroadcast(Constants.MainMeterDel);
                        finish();
                        break;
                    case 4:
                        // The meter object sits under the "MainMeter" key of the reply content.
                        mainMeter = MainMeter.objectFromData(AppUtils.getStrByJson(response.content, "MainMeter"));
                        setData();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    private void setAboutBranch() {
        String name = "";
        // Joins the names with "、" and then drops the trailing separator, so branches "a" and "b"
        // give "a、b".
        for (int i = 0; i < branchNames.size(); i++) {
            name += branchNames.get(i) + "、";
        }
        name = name.substring(0, name.length() - 1);
        tv_branch_select.setText(name);
    }
}
