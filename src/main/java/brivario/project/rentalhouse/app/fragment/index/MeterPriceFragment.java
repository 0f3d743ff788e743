/*
 * Lets the user pick a house and one of its fees, then opens the screen for changing that fee's
 * unit price. Houses load on a worker thread; the handler selects the first house and loads its
 * fees, and a request number in feeRequest lets only the newest fee reply reach feeList. Fee
 * labels carry a type prefix from feeTypes, which actionReading strips off to find the matching
 * FeeTemplate. A broadcast receiver, registered in onCreateView and released in onDestroy, reloads
 * the selected house's fees whenever a MeterPriceUpd action arrives.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterPriceChangeActivity;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 抄表单据费用设置
 */
@ContentView(R.layout.fragment_meter_price)
public class MeterPriceFragment extends BaseFragment {

    private static final int QUERY_HOUSE = 0;
    private static final int QUERY_FEE = 1;
    Context context;

    @ViewInject(R.id.ll_house_select)
    SingleSelectItem ll_house_select;
    @ViewInject(R.id.ll_fee_select)
    SingleSelectItem ll_fee_select;

    List<House> houseList = new ArrayList<>();
    List<FeeTemplate> feeList = new ArrayList<>();
    /**
     * Number of the most recent fee query. loadFees increments it and tags its message with it,
     * and the handler drops any reply whose arg1 differs.
     */
    private int feeRequest;

    /**
     * Runs on the Looper of the thread that builds the fragment. The progress dialog is closed for
     * every message, even a fee reply that is then dropped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            switch (msg.what) {
                case QUERY_HOUSE:
                    getHouseFilter();
                    // Must follow getHouseFilter, since loadFees needs the selHouse that
                    // getHouseFilter has just chosen.
                    loadFees();
                    break;
                case QUERY_FEE:
                    // Results for a house that is no longer selected are dropped.
                    if (msg.arg1 != feeRequest) break;
                    feeList = (List<FeeTemplate>) msg.obj;
                    getFeeFilter();
                    break;
            }
        }
    };

    private KeyValueInfo selHouse;
    private KeyValueInfo selFee;
    private List<KeyValueInfo> houseFilter = new ArrayList<>();
    private List<KeyValueInfo> feeFilter = new ArrayList<>();

    /**
     * Label prefixes indexed by FeeTemplate.getFeeTempType(), so only types 0, 1 and 2 have a
     * prefix. Each prefix is five characters long, and actionReading relies on that length.
     */
    String[] feeTypes = new String[]{"固定费用-", "抄表费用-", "手动费用-"};

    /**
     * Non-null only between registerReceiver and the end of the fragment.
     */
    Receiver receiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers the receiver before the view is injected. Because registerReceiver unregisters
        // any earlier receiver first, a repeated onCreateView call leaves only one receiver
        // registered.
        registerReceiver();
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
        // Both pickers stay disabled until their lists have loaded.
        ll_house_select.setEnable(false);
        ll_fee_select.setEnable(false);

    }

    /**
     * 加载房产
     */
    private void loadHouses() {
        showProcessDialog(null);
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

        // The request number and house id are fixed before the thread starts, so the reply is
        // tagged for the house that was selected when the query began.
        final int request = ++feeRequest;
        final String houseId = selHouse.key.toString();
        new Thread(() -> {
            //费用
            List<FeeTemplate> fees = FeeTemplateDao.getFeeTemplateByHouse(houseId, false);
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
        // With no houses, the picker stays disabled and selHouse keeps its earlier value.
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
        ll_fee_select.setEnable(feeList.size() > 0);
        for (FeeTemplate fee : feeList) {
            // The label is the type prefix followed by the fee name. For example, a type-1 fee
            // named X is shown as feeTypes[1] + X, so fees with the same name but different types
            // get different labels.
            KeyValueInfo keyValueInfo = new KeyValueInfo(Integer.valueOf(fee.getFeeTempId()), feeTypes[fee.getFeeTempType()] + fee.getFeeTempName());
            feeFilter.add(keyValueInfo);
        }
        if (feeFilter.size() > 0) {
            selFee = feeFilter.get(0);
            ll_fee_select.setRightString(selFee.value.toString());
        } else {
            // An empty fee list clears the selection, so actionReading refuses to start until
            // another house with fees is chosen.
            selFee = null;
            ll_fee_select.setRightString("");
        }
    }

    @Event({R.id.ll_house_select, R.id.ll_fee_select, R.id.tv_start})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_house_select:
                //房产选择
                actionHouse();
                break;
            case R.id.ll_fee_select:
                //费用选择
                actionType();
                break;
            case R.id.tv_start:
                //开始抄表
                actionReading();
                break;

        }
    }

    /**
     * 房产选择
     */
    private void actionHouse() {
        getResHouseFilter();
        // Choosing a house reloads its fees and bumps feeRequest, so a reply still pending for the
        // previous house is dropped.
        DialogUtils.showKeyValueSelect(context, "选择房产", "", houseFilter, (selectInfo) -> {
            selHouse = (KeyValueInfo) selectInfo;
            ll_house_select.setRightString(selHouse.value.toString());

            loadFees();
        });
    }

    private void getResHouseFilter() {
        for (KeyValueInfo info : houseFilter) {
            info.setChecked(false);
            if (info.key.toString().equals(selHouse.key.toString())) {
                info.setChecked(true);
            }
        }
    }

    /**
     * 费用选择
     */
    private void actionType() {
        getResFeeFilter();
        DialogUtils.showKeyValueSelect(context, "选择费用", "", feeFilter, (selectInfo) -> {
            selFee = (KeyValueInfo) selectInfo;
            ll_fee_select.setRightString(selFee.value.toString());
        });
    }

    private void getResFeeFilter() {
        for (KeyValueInfo info : feeFilter) {
            info.setChecked(false);
            // Options are compared by full label, prefix included, so fees with the same name but
            // different types are told apart.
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

        String houseId = selHouse.key.toString();
        String feeName = selFee.value.toString();
        //去掉费用类型前缀
        feeName = feeName.substring(5);

        House selHouse = new House();
        FeeTemplate selFeeTemplate = new FeeTemplate();
        for (House house : houseList) {
            if (house.getId().equals(houseId)) selHouse = house;
        }
        for (FeeTemplate feeTemplate : feeList) {
            // The name alone can repeat across types, so the selected label must also start with
            // the prefix for the candidate's type. If nothing matches, the empty FeeTemplate
            // created above is sent.
            if (feeTemplate.getFeeTempName().equals(feeName) && selFee.value.toString().startsWith(feeTypes[feeTemplate.getFeeTempType()])) selFeeTemplate = feeTemplate;
        }

        //进入费用单价修改界面
        Intent intent = new Intent(context, MeterPriceChangeActivity.class);
        // Unlike the manual-reading screen, only the house and the fee are passed; no date, switch
        // state or option list.
        intent.putExtra("house", selHouse);
        intent.putExtra("feeTemplate", selFeeTemplate);
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreateView.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    private void registerReceiver() {

        // Any earlier receiver is unregistered first, so at most one is registered at a time.
        if (receiver != null)
            super.unregisterReceiver(receiver);
        receiver = new Receiver();

        super.registerReceiver(receiver, Constants.MeterPriceUpd);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.MeterPriceUpd:
                    // Reloads through loadFees, so the reply carries a new request number and the
                    // first fee of the refreshed list becomes selected again. Nothing happens
                    // while no house is selected.
                    loadFees();
                    break;
            }
        }
    }
}
