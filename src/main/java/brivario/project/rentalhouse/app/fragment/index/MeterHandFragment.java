/*
 * Lets the user pick a house, a metered fee and a reading date, then opens the manual
 * meter-reading entry screen with those choices. onActivityCreated disables both pickers and
 * starts a worker thread that loads houses. The handler turns the houses into key/value options on
 * the handler's thread, selects the first, and then loads that house's fees on another worker
 * thread. Each fee query is tagged with a number from feeRequest, so only the reply to the latest
 * loadFees call reaches feeList and the fee picker. actionReading maps the selected options back
 * to House and FeeTemplate objects and passes them, with the date and switch state, in a Bundle.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

/**
 * 手动抄表
 */
@ContentView(R.layout.fragment_meter_hand)
public class MeterHandFragment extends BaseFragment {

    /**
     * Message codes for handler: QUERY_HOUSE is sent after the house list is loaded, QUERY_FEE
     * after a fee list is loaded.
     */
    private static final int QUERY_HOUSE = 0;
    private static final int QUERY_FEE = 1;
    Context context;

    @ViewInject(R.id.ll_house_select)
    SingleSelectItem ll_house_select;
    @ViewInject(R.id.ll_type_select)
    SingleSelectItem ll_type_select;
    @ViewInject(R.id.ll_date_select)
    SingleSelectItem ll_date_select;
    @ViewInject(R.id.stv_reading_smart)
    SuperTextView stv_reading_smart;

    List<House> houseList = new ArrayList<>();
    List<FeeTemplate> feeList = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * view updates asked for by both worker threads run there. Every message closes the progress
     * dialog before the switch, including a fee reply that is then ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            switch (msg.what) {
                case QUERY_HOUSE:
                    // The fee load must follow getHouseFilter, because loadFees reads selHouse,
                    // which getHouseFilter sets to the first house. With no houses, selHouse stays
                    // null and loadFees returns without a query.
                    getHouseFilter();
                    loadFees();
                    break;
                case QUERY_FEE:
                    // Results for a house that is no longer selected are dropped.
                    if (msg.arg1 != feeRequest) break;
                    // msg.obj is the list fetched in loadFees. feeList is replaced here, on the
                    // handler's thread, just before feeFilter is rebuilt from it, so the two stay
                    // in step.
                    feeList = (List<FeeTemplate>) msg.obj;
                    getFeeFilter();
                    break;
            }
        }
    };

    private KeyValueInfo selHouse;
    private KeyValueInfo selFee;
    /**
     * Number of the most recent fee query. Each loadFees call increments it and tags its message
     * with the new value. Example: choosing house A (request 1) and then house B (request 2)
     * before A's reply arrives means A's reply, with arg1 1, no longer matches feeRequest 2 and is
     * dropped.
     */
    private int feeRequest;
    /**
     * Options shown in the pickers. The key holds the house or fee id and the value holds the
     * display name.
     */
    private List<KeyValueInfo> houseFilter = new ArrayList<>();
    private List<KeyValueInfo> feeFilter = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        loadHouses();
    }

    private void initView() {
        // Both pickers stay disabled until their lists have loaded. The date item starts with the
        // current date as CalendarUtils formats it.
        ll_house_select.setEnable(false);
        ll_type_select.setEnable(false);
        ll_date_select.setRightString(CalendarUtils.getCurrentDate());
    }

    /**
     * 加载房产
     */
    private void loadHouses() {
        showProcessDialog(null);
        // The DAO query runs off the main thread. The worker only assigns houseList and posts a
        // message; it touches no views.
        new Thread(() -> {
            //房产
            houseList = HouseDao.getListFormeterReading();
            //提示
            Message message = handler.obtainMessage(QUERY_HOUSE);
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 加载费用
     */
    private void loadFees() {
        if (selHouse == null) return;

        // The request number and house id are captured before the thread starts, so a later change
        // of selHouse or feeRequest cannot alter what this query asks for or how its reply is
        // tagged.
        final int request = ++feeRequest;
        final String houseId = selHouse.key.toString();
        new Thread(() -> {
            //费用
            List<FeeTemplate> fees = FeeTemplateDao.getFeeTemplateByHouse(houseId, true);
            //提示
            Message message = handler.obtainMessage(QUERY_FEE, request, 0, fees);
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 房产列表转换
     */
    private void getHouseFilter() {
        houseFilter.clear();
        for (House house : houseList) {
            KeyValueInfo keyValueInfo = new KeyValueInfo(house.getId(), house.getHouseName());
            houseFilter.add(keyValueInfo);
        }
        // The picker is enabled only when at least one house exists. If the list comes back empty,
        // selHouse keeps whatever value it had before.
        ll_house_select.setEnable(houseList.size() > 0);
        if (houseFilter.size() > 0) {
            selHouse = houseFilter.get(0);
            ll_house_select.setRightString(selHouse.value.toString());
        }
    }

    /**
     * 费用列表转换
     */
    private void getFeeFilter() {
        feeFilter.clear();
        // The fee picker is enabled only when the selected house has fees.
        ll_type_select.setEnable(feeList.size() > 0);
        for (FeeTemplate fee : feeList) {
            KeyValueInfo keyValueInfo = new KeyValueInfo(Integer.valueOf(fee.getFeeTempId()), fee.getFeeTempName());
            feeFilter.add(keyValueInfo);
        }
        if (feeFilter.size() > 0) {
            selFee = feeFilter.get(0);
            ll_type_select.setRightString(selFee.value.toString());
        } else {
            selFee = null;
            ll_type_select.setRightString("");
        }
    }

    @Event({R.id.ll_house_select, R.id.ll_type_select, R.id.tv_start, R.id.ll_date_select})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_house_select:
                //房产选择
                actionHouse();
                break;
            case R.id.ll_type_select:
                //表类型设置
                actionType();
                break;
            case R.id.tv_start:
                //开始抄表
                actionReading();
                break;
            case R.id.ll_date_select:
                //选择日期
                DialogUtils.showDataDialog(context, ll_date_select.getTvRight(), "抄表日期", 0, null,  null, null);
                break;
        }
    }

    /**
     * 房产选择
     */
    private void actionHouse() {
        // Marks the current house as checked so the dialog opens with it highlighted.
        getResHouseFilter();
        DialogUtils.showKeyValueSelect(context, "选择房产", "只能选择有未收账单的房产", houseFilter, (selectInfo) -> {
            selHouse = (KeyValueInfo) selectInfo;
            ll_house_select.setRightString(selHouse.value.toString());

            // Each house choice reloads that house's fees, which increments feeRequest so any
            // reply still pending for the previous house is ignored.
            loadFees();
        });
    }

    private void getResHouseFilter() {
        for (KeyValueInfo info : houseFilter) {
            info.setChecked(false);
            // Houses are matched by id; the key is compared as a string.
            if (info.key.toString().equals(selHouse.key.toString())) {
                info.setChecked(true);
            }
        }
    }

    /**
     * 表类型设置
     */
    private void actionType() {
        getResFeeFilter();
        DialogUtils.showKeyValueSelect(context, "选择抄表费用", "", feeFilter, (selectInfo) -> {
            selFee = (KeyValueInfo) selectInfo;
            ll_type_select.setRightString(selFee.value.toString());
        });
    }

    private void getResFeeFilter() {
        for (KeyValueInfo info : feeFilter) {
            info.setChecked(false);
            // Fee options are matched by display name, not by id, so every option sharing the
            // selected name is marked as checked.
            if (info.value.toString().equals(selFee.value.toString())) {
                info.setChecked(true);
            }
        }
    }


    /**
     * 开始抄表
     */
    private void actionReading() {
        //未选择房产
        if (selHouse == null) {
            Tools.Toast_S("请选择房产");
            return;
        }
        //未选择表类型
        if (selFee == null) {
            Tools.Toast_S("请选择表类型");
            return;
        }

        // The selected options are mapped back to entity objects: the house by id and the fee by
        // name. When several fees share a name, the last match in feeList is used.
        String houseId = selHouse.key.toString();
        String feeName = selFee.value.toString();
        // This local House shadows the selHouse field for the rest of the method. It starts as an
        // empty House, and the fee starts as an empty FeeTemplate, so an id or name with no match
        // still yields non-null extras.
        House selHouse = new House();
        FeeTemplate selFeeTemplate = new FeeTemplate();
        for (House house : houseList) {
            if (house.getId().equals(houseId)) selHouse = house;
        }
        for (FeeTemplate feeTemplate : feeList) {
            if (feeTemplate.getFeeTempName().equals(feeName)) selFeeTemplate = feeTemplate;
        }

        //进入抄表录入界面
        Intent intent = new Intent(context, MeterHandReadingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("house", selHouse);
        bundle.putSerializable("feeTemplate", selFeeTemplate);
        // The date is read from the TextView text, so it is whatever initView or the date dialog
        // last wrote there.
        bundle.putString("readingDate", ll_date_select.getTvRight().getText().toString());
        bundle.putBoolean("readingSmart", stv_reading_smart.getSwitchIsChecked());
        // feeFilter is declared as an ArrayList, so the cast holds. The entry screen receives the
        // whole fee option list, not only the chosen fee.
        bundle.putSerializable("feeFilter", (Serializable) feeFilter);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
