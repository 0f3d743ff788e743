/*
 * Loads the rooms of one house that can take a fee from a fee template, lets the user set each
 * room's amount, and submits all rows in one request. onCreate reads the house, template, bill
 * type and fee name from intent extras. loadData fetches rooms on a worker thread, and setRoomFees
 * splits them into editable rows in datas and rooms without a bill, which are named in the footer.
 * Rows are edited with the inherited keyboard, or with a dialog when the fee type is 1. opComplete
 * posts datas, sends any failed rows to BatchFeeAddResultActivity and calls
 * SynchroDataUtil.SynchroData; the activity closes when a SYNCHRODATA broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.BatchFeeAddAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.RoomFee;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.UpdRoomFeeView;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * describe 批量添加费用
 */
@ContentView(R.layout.activity_batch_fee_add)
public class BatchFeeAddActivity extends BaseKeyBoardActivity<RoomFee> {

    private Context mContext = this;
    BatchFeeAddAdapter mAdapter;
    TextView tv_foot ;
    @ViewInject(R.id.ll_title)
    LinearLayoutCompat ll_title;
    @ViewInject(R.id.tv_price)
    TextView tv_price ;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;    //楼盘/公寓名称
    @ViewInject(R.id.tv_floor_price)
    TextView tv_floor_price;
    @ViewInject(R.id.tv_reading)
    TextView tv_reading;
    KeyValueInfo house;
    FeeTemplate feeTemplate;
    int billType = 0;

    private RoomFee fee ;

    /**
     * Failed rows from the last save, rebuilt on each opComplete and handed to the result screen.
     */
    private List<RoomFee> results ;

    String selFeeName = "" ;    //当前选择的费用
    /**
     * Rooms whose isHasBill is 0; they are never added to datas and are only listed in the footer
     * text.
     */
    List<RoomFee> unReadingRooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initHead and initView because both use feeTemplate right away; a
        // missing "feeTemplate" extra fails in initHead.
        house = (KeyValueInfo) getIntent().getSerializableExtra("house");   //房屋
        feeTemplate = (FeeTemplate) getIntent().getSerializableExtra("feeTemplate");  //费用模板
        billType = getIntent().getIntExtra("billType",0) ;
        selFeeName = getIntent().getStringExtra("selFeeName") ;
        // Injection must run before initView, which sets text on tv_price and the other injected
        // views.
        x.view().inject(this);
        initHead();
        initView();
        loadData();
        registeRefreshReceiver();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("添加"+feeTemplate.getFeeTempName());
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        // Reading-type templates label the column as unit price and show the reading column; the
        // floor price column also needs the template's floor price switch to be on.
        tv_price.setText(feeTemplate.getFeeTempType() == FeeTemplate.type_reading ? "单价":"金额");
        tv_floor_price.setVisibility(feeTemplate.getFeeTempType() == FeeTemplate.type_reading && feeTemplate.isFloorPriceSwitch() ? View.VISIBLE : View.GONE);
        tv_reading.setVisibility(feeTemplate.getFeeTempType() == FeeTemplate.type_reading ? View.VISIBLE : View.GONE);
        //键盘
        initKeyBoardView();
        keyboardView.setKBCompleteStr("保存");
        initAdapter();
    }

    private void initAdapter() {
        datas = new ArrayList<>();
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BatchFeeAddAdapter(datas);
        rv_datas.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());
        getFootView();
        mAdapter.addFooterView(tv_foot);
        // setRoomFees gives every row the template's type, so all rows take the same branch: the
        // keyboard for types other than 1, the dialog for type 1.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            this.position = position ;
            fee = datas.get(this.position) ;
            if (fee.getFeeType() != 1) {
                changeStatus(this.position) ;
                if (fee != null){
                    fee.setChecked(true);
                    showKeyBoard();
                }
            }else  //按单价计费的费用，弹窗修改
                showUpdDialog(position);
        });
    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView emptyView = new EmptyStatusView(mContext);
        emptyView.setTvEmptyTop("暂无可添加费用的房间");
        emptyView.setIvEmpty(0);
        return emptyView;
    }

    private void getFootView() {
        tv_foot = new TextView(mContext);
        tv_foot.setPadding(Tools.dip2px(mContext,16),Tools.dip2px(mContext,5),Tools.dip2px(mContext,16),0);
    }

    @Override
    public void changeThisValue(double priceTemp) {
        // Writes the keyboard's value into the selected row and sets isChange, then redraws only
        // that row.
        fee = datas.get(position);
        fee.setPrice(priceTemp);
        fee.isChange = true ;
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void changeStatus(int position) {
        fee = datas.get(position);
        // The whole list is redrawn, not just position, because checkAll acts on the adapter as a
        // whole before this row is marked.
        mAdapter.checkAll();
        fee.setChecked(true);
        mAdapter.notifyDataSetChanged();
    }

    private void showUpdDialog(int position){
        UpdRoomFeeView updRoomFeeView = new UpdRoomFeeView(mContext) ;
        // The dialog is filled from fee, which the click listener sets just before calling this
        // method.
        updRoomFeeView.setData(fee);
        new MaterialDialog.Builder(mContext)
                .title("修改"+fee.getRoomName()+feeTemplate.getFeeTempName())
                .customView(updRoomFeeView, false)
                .positiveText(R.string.text_app_update)
                .onPositive((dialog, which) -> {
                    // The dialog's edited data is read back into fee and the clicked row is
                    // redrawn; the keyboard is not used for these rows.
                    fee = updRoomFeeView.getData();
                    mAdapter.notifyItemChanged(position);
                    Tools.hideInput(mContext, updRoomFeeView);
                }).negativeText(R.string.dlg_bt_cancel)
                .onNegative((dialog, which) -> Tools.hideInput(mContext, updRoomFeeView)).show();
    }


    void loadData(){
        tv_house_name.setText(house.value.toString());
        showProcessDialog(null);
        // The request runs off the main thread, and all UI work, including closing the progress
        // dialog, is posted back with runOnUiThread.
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.getRoomsByAddFee(house.key.toString(), selFeeName, billType) ;
            runOnUiThread(() -> {
                closeProcessDialog();
                if (response.resultCode.equals("SUCCESS")) {
                    // The room list is the JSON array under "Rooms" in the response content.
                    String bills = AppUtils.getStrByJson(response.content, "Rooms") ;
                    Gson gson = new Gson();
                    List<RoomFee> fees = gson.fromJson(bills, new TypeToken<List<RoomFee>>(){}.getType());
                    setRoomFees(fees);
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    void setRoomFees(List<RoomFee> fees){
        datas.clear();
        unReadingRooms.clear();
        for (int i=0; i<fees.size(); i++){
            RoomFee fee=fees.get(i);
            // Each room takes the template's type. Type 1 rooms get the template price, floor
            // price and floor switch; other types get the template value as their price.
            fee.setFeeType(feeTemplate.getFeeTempType()) ;   //费用类型
            if (fee.isHasBill() == 0){
                unReadingRooms.add(fee);
            }else {
                if (fee.getFeeType() ==  1){
                    fee.setPrice(feeTemplate.getFeeTempPrice());
                    fee.setFloorPrice(feeTemplate.getFloorPrice());
                    fee.setOpenFloorPrice(feeTemplate.floorPriceSwitch);
                }else {
                    fee.setPrice(feeTemplate.getFeeTempValue());
                }
                datas.add(fee);
            }
        }
        mAdapter.notifyDataSetChanged();
        setUnReadingRoomStr();
        // The column header and save button are hidden when no room can take the fee.
        ll_title.setVisibility(datas.size() != 0 ? View.VISIBLE :View.GONE);
        tv_save.setVisibility(datas.size() == 0 ? View.GONE :View.VISIBLE);
    }

    private void setUnReadingRoomStr() {
        if (unReadingRooms.size() > 0){
            String str = "";
            // At most five names are listed. Example: 7 rooms A to G give
            // "A、B、C、D、E等7个房号没有未收账单不能添加."; 3 rooms give "A、B、C没有未收账单不能添加.".
            int length = unReadingRooms.size() > 5 ? 5 : unReadingRooms.size();
            for(int i =0 ;i<length;i++){
                str += unReadingRooms.get(i).getRoomName()+ "、";
            }
            // Drops the trailing "、"; this is safe because the size check ensures that at least
            // one name was appended.
            str = str.substring(0,str.length()-1);
            str += unReadingRooms.size() > 5 ? "等"+unReadingRooms.size()+"个房号":"";
            str += "没有未收账单不能添加.";
            tv_foot.setText(str);
        }else {
            tv_foot.setText("");
        }
    }

    //保存
    @Override
    public void opComplete() {
        // Ignores rapid repeat taps so the same batch is not submitted twice.
        if (AppUtils.isFastDoubleClick()) return;
        results = new ArrayList<>();
        showProcessDialog();
        new Thread(() -> {
            // Every row in datas is sent, whether or not isChange was set.
            AppApi.AppApiResponse response = MeterReadingApi.addFees(house.key.toString(),billType,feeTemplate,datas);
            runOnUiThread(() -> {
                closeProcessDialog();
                if (response.resultCode.equals("SUCCESS")) {
                    String lockLog = AppUtils.getStrByJson(response.content, "FailureBills") ;
                    Gson gson = new Gson();
                    // "FailureBills" holds the rows the server did not add. An empty list means
                    // full success and shows only a toast.
                    List<RoomFee> errorFees = gson.fromJson(lockLog, new TypeToken<List<RoomFee>>(){}.getType());
                    results.addAll(errorFees) ;
                    if(results.size() == 0){
                        Tools.Toast_S("添加成功");
                    }else {
                        Bundle bundle = new Bundle();
                        // results is an ArrayList, so the cast to Serializable holds for the
                        // bundle.
                        bundle.putSerializable("results", (Serializable) results) ;
                        startActivity(BatchFeeAddResultActivity.class,bundle);
                    }
                    //同步数据
                    SynchroDataUtil.SynchroData();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    /**
     * Keeps the registered receiver so onDestroy can unregister it; it stays null if
     * registerReceiver never ran.
     */
    Receiver receiver = null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver(){
        // The new receiver is assigned inside the call so that the same instance is later
        // unregistered.
        super.registerReceiver(receiver = new Receiver(),Constants.SYNCHRODATA);
    }

    private class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case Constants.SYNCHRODATA://同步数据
                    // On sync completion, closes any progress dialog, tells other screens via
                    // BatchFeeAddUpd that fees changed, and closes this page.
                    closeProcessDialog();
                    sendBroadcast(Constants.BatchFeeAddUpd);
                    finish();
                    break;
            }
        }
    }
}
