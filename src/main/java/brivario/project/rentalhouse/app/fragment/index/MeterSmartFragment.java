/*
 * Lets the user pick a house and open the smart meter reading screen for it, or open a web page
 * about smart meters. loadHouse turns the house list into key/value options on a worker thread and
 * hands them to the handler. The handler fills houses, selects the first house, and switches
 * between the start controls and the empty view. A receiver, registered in onActivityCreated and
 * unregistered in onDestroy, repeats the load whenever one of five broadcast actions arrives.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartReadingActivity;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.MeterReadingDialogUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 智能抄表
 */
@ContentView(R.layout.fragment_meter_smart)
public class MeterSmartFragment extends BaseFragment {


    private static final int QUERY_HOUSE = 0;
    Context context;

    @ViewInject(R.id.esv_empty)
    EmptyStatusView esv_empty;
    @ViewInject(R.id.ll_house_select)
    SingleSelectItem ll_house_select;

    @ViewInject(R.id.tv_understand)
    TextView tv_understand;
    @ViewInject(R.id.tv_start)
    TextView tv_start;

    /**
     * Options for the house picker: the key is the house id and the value the house name. The list
     * is changed only inside the handler.
     */
    List<KeyValueInfo> houses = new ArrayList<>();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            switch (msg.what) {
                case QUERY_HOUSE:
                    // Clearing and refilling keeps the same list object that checkHouse passes to
                    // the selection dialog.
                    houses.clear();
                    houses.addAll((List<KeyValueInfo>) msg.obj);
                    ll_house_select.setEnable(houses.size() > 0);
                    // With no houses, the picker shows a hint and selHouse keeps its previous
                    // value.
                    if (houses.size() == 0) {
                        ll_house_select.setRightHint("暂无房产");
                    } else {
                        // Every reload resets the selection to the first house, even if the user
                        // had chosen another before the broadcast.
                        selHouse = houses.get(0);
                        ll_house_select.setRightString(selHouse.value.toString());
                    }
                    // The start and info buttons appear only when there are houses; otherwise only
                    // the empty view is visible.
                    tv_start.setVisibility(houses.size() > 0 ? View.VISIBLE : View.GONE);
                    tv_understand.setVisibility(houses.size() > 0 ? View.VISIBLE : View.GONE);
                    esv_empty.setVisibility(houses.size() == 0 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };


    private KeyValueInfo selHouse;

    Receiver receiver = null;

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
        loadHouse();

        // Registered after the first load has started. Any earlier receiver is unregistered first.
        registerReceiver();
    }

    private void loadHouse() {
        showProcessDialog(null);

        new Thread(() -> {
            //房产
            List<House> houseList = HouseDao.getHouseList();
            // A new list is built on this worker thread; the handler copies it into houses.
            List<KeyValueInfo> loaded = new ArrayList<>();
            for (House house : houseList) {
                KeyValueInfo keyValueInfo = new KeyValueInfo(house.getId(), house.getHouseName());
                loaded.add(keyValueInfo);
            }

            //提示
            Message message = handler.obtainMessage(QUERY_HOUSE, loaded);
            handler.sendMessage(message);
        }).start();
    }

    private void initView() {
    }


    /****
     * 点击事件
     */
    @Event({R.id.ll_house_select, R.id.tv_start, R.id.tv_understand, R.id.ll_date_select})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_house_select:
                //房产选择
                checkHouse();
                break;
            case R.id.tv_start:
                //智能抄表
                actionMeterSmartReadingActivity();
                break;
            case R.id.tv_understand:
                //了解智能表
                actionWeb();
                break;
        }
    }


    private void checkHouse() {
        // The current selection is passed so the dialog can mark it. The callback only updates
        // selHouse and the label.
        MeterReadingDialogUtils.showSmartHouseOrFeeCheck(context, R.string.text_selectHose, houses, selHouse, (selectInfo) -> {
            selHouse = (KeyValueInfo) selectInfo;
            ll_house_select.setRightString(selHouse.value.toString());
        });
    }


    private void actionMeterSmartReadingActivity() {
        Bundle bundle = new Bundle();
        // Only the selected id and name strings are passed, not a House object.
        bundle.putString("houseId", selHouse.key.toString());
        bundle.putString("houseName", selHouse.value.toString());
        startActivity(MeterSmartReadingActivity.class, bundle);
    }

    /**
     * 了解智能表
     */
    private void actionWeb() {
        // Opens the in-app web view with a fixed title and a fixed page address.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "了解智能表");//标题
        intent.putExtra("webUrl", "http://web.rentalapp.example/smartmeter/ad.html");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the receiver registered in onActivityCreated.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {

        if (receiver != null)
            super.unregisterReceiver(receiver);
        receiver = new Receiver();

        // Five actions are registered, and Receiver reloads on each of them.
        super.registerReceiver(receiver,
                Constants.MeterSmartAdd,
                Constants.MeterSmartUpd,
                Constants.MeterSmartDel,
                Constants.SYN_REFRESH,
                Constants.SYNCHRODATA);
    }


    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SYN_REFRESH and SYNCHRODATA also cause a reload.
            switch (action) {
                case Constants.MeterSmartAdd:
                case Constants.MeterSmartUpd:
                case Constants.MeterSmartDel:
                case Constants.SYN_REFRESH:
                case Constants.SYNCHRODATA:
                    // Each listed action reloads the full list, which shows the progress dialog
                    // again and resets the selection to the first house.
                    loadHouse();

                    break;
            }
        }
    }
}
