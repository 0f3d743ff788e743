/*
 * Shows the metered costs calculated for one bill, then submits the bill total. The bill and its
 * result, fixed, derate and reading item lists arrive as intent extras. A worker thread loads the
 * bill's customer, counts the room's tenants and occupants, and loads the cost settings. Back on
 * the UI thread it builds one row per shown result, and each row computes this customer's share
 * and stores it in costValue. Submit stays disabled until the rows exist. updateCost then totals
 * the bill and sends it through the API and the local database on another thread, and the handler
 * finishes the screen on success or reports the error.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerBillCostApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CalculateCostsSetDao;
import brivario.project.rentalhouse.app.dao.CustomerBillCostItemDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.common.Constants;

public class BillCalculateCostsResultActivity extends BaseActivity{

    Bill bill = null;
    Customer customer = null;
    LinearLayout ll_add;
    TextView tv_submit;
    List<BillReadingActivity.BillCalculateCostsResult> calculateCostsResultList = null;
    List<CalculateCostsSet> calculateCostsSetList = null;

    List<CustomerBillCostItem> fixCostItemList = null;
    List<CustomerBillCostItem> derateCostItemList = null;
    List<CustomerBillCostItem> readingItemList = null;
    int roomCostomerNum = 0;//此房间的租客数量
    int roomTotalPeople = 0;//此房间的入住总人数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_bill_calculatecosts_result );
        bill = (Bill) getIntent().getSerializableExtra( "bill" );
        calculateCostsResultList = (List<BillReadingActivity.BillCalculateCostsResult>) getIntent().getSerializableExtra( "costsResultList" );
        fixCostItemList = (List<CustomerBillCostItem>) getIntent().getSerializableExtra( "fixCostItemList" );
        derateCostItemList = (List<CustomerBillCostItem>) getIntent().getSerializableExtra( "derateCostItemList" );
        readingItemList = (List<CustomerBillCostItem>) getIntent().getSerializableExtra( "readingItemList" );
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_bill_calculateCosts_reuslt);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    public void initView(){
        tv_submit = findViewById( R.id.tv_submit );
        ll_add = findViewById( R.id.ll_add );
        tv_submit.setOnClickListener( onClickListener );
        tv_submit.setEnabled( false );
    }

    public void initData(){

        // Database reads run off the UI thread; the submit button is enabled only after they
        // finish, so updateCost sees filled costValue fields and a loaded settings list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                customer = CustomerDao.getById( bill.getCustomerId() );
                Room room = new Room();
                room.setId( customer.getRoomId() );
                List<Customer> customerList = CustomerDao.getList( room,0 );
                if(customerList != null){
                    // Each customer in the room adds 1 to roomCostomerNum and their own occupant
                    // count to roomTotalPeople; two customers with 1 and 2 occupants give 2 and 3.
                    for (int i = 0; i < customerList.size(); i++) {
                        roomCostomerNum ++;
                        roomTotalPeople += customerList.get( i ).getTotalCustomer();
                    }
                }

                calculateCostsSetList = CalculateCostsSetDao.getList();

                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        for (BillReadingActivity.BillCalculateCostsResult billCalculateCostsResult : calculateCostsResultList) {
                            // Results with show false get no row and keep whatever costValue they
                            // arrived with, which updateCost still adds to the total.
                            if(billCalculateCostsResult.show){
                                createItem(billCalculateCostsResult);
                            }

                        }
                        tv_submit.setEnabled( true );
                    }
                } );
            }
        }).start();

    }

    void  createItem(BillReadingActivity.BillCalculateCostsResult item){
        if(item == null){
            return;
        }
        View v = LayoutInflater.from(this).inflate(R.layout.item_bill_calculatecosts_result, null);
        v.setTag(item);
        TextView tv_costName = (TextView) v.findViewById(R.id.tv_costName);
        TextView tv_reading_above = (TextView) v.findViewById(R.id.tv_reading_above);
        TextView tv_reading_now = (TextView) v.findViewById(R.id.tv_reading_now);
        TextView tv_differenceValue = (TextView) v.findViewById(R.id.tv_differenceValue);
        TextView tv_univalent = (TextView) v.findViewById(R.id.tv_univalent);
        TextView tv_allValue = (TextView) v.findViewById(R.id.tv_value);

        TextView tv_customer_name = (TextView) v.findViewById(R.id.tv_customer_name);
        TextView tv_customer_value = (TextView) v.findViewById(R.id.tv_customer_value);
        LinearLayout ll_allValue = (LinearLayout) v.findViewById(R.id.ll_allValue);
        LinearLayout ll_look_detail = (LinearLayout) v.findViewById(R.id.ll_look_detail);
        // The room-wide total row appears only when the room is shared by more than one tenant.
        if(roomCostomerNum > 1){
            ll_allValue.setVisibility(View.VISIBLE);
        }

        ll_look_detail.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BillCalculateCostsResultActivity.this, BillCalculateCostsResultDetailActivity.class);
                // The detail screen gets the item with its people counts already set, because
                // those are assigned below as the row is built, before any click is possible.
                intent.putExtra("detail", item);
                startActivity(intent);
            }
        } );

        item.roomTotalPeople = roomTotalPeople;
        item.customerTotalPeople = customer.getTotalCustomer();
        tv_reading_above.setText(AppUtils.float2Str2( item.aboveReadingValue));
        tv_reading_now.setText(AppUtils.float2Str2( item.nowReadingValue ));
        tv_differenceValue.setText(AppUtils.float2Str2( item.nowReadingValue - item.aboveReadingValue ));
        tv_univalent.setText(AppUtils.float2Str2( item.univalent ));
        // Example: readings 100 to 130 at unit price 1.5 give 45 for the room; with 3 occupants
        // that is 15 each, and a customer with 2 occupants is charged 30. A roomTotalPeople of 0
        // gives Infinity or NaN, since this is double division.
        double value = (item.nowReadingValue - item.aboveReadingValue) * item.univalent;
        double value1 = value / item.roomTotalPeople;
        tv_costName.setText( item.costName);
        tv_allValue.setText(AppUtils.float2Str2( value));
        value1 = value1 * item.customerTotalPeople;
        // The customer's share is written back into the item, and updateCost sums these values.
        item.costValue = value1;
        tv_customer_name.setText(customer.getName());
        tv_customer_value.setText(AppUtils.float2Str2( value1));
        ll_add.addView(v);
    }

    void updateCost(){
        // A rapid second tap is ignored, so two submissions cannot run at once.
        if(AppUtils.isFastDoubleClick()){
            return;
        }
        showProcessDialog( null );

        double totalMeoney = 0d;
        // The base amount depends on the bill type: rent for a common bill, rent plus pledge for a
        // first bill, rent minus pledge for a clean bill, and 0 for any other type.
        if(bill.getBillType() == Bill.commomBill_type){
            totalMeoney += bill.getRent();
        }else if(bill.getBillType() == Bill.firstBill_type){
            totalMeoney += (bill.getRent() + bill.getPledge());
        }else if(bill.getBillType() == Bill.cleanBill_type){
            totalMeoney += (bill.getRent() - bill.getPledge());
        }

        // Fixed items are added, derate items subtracted and calculated costs added; a common bill
        // with rent 1000, fixed 50, derate 20 and cost 30 totals 1060.
        if(fixCostItemList != null && fixCostItemList.size() > 0){
            for (CustomerBillCostItem customerBillCostItem : fixCostItemList) {
                totalMeoney += customerBillCostItem.getItemValue();
            }
        }
        if(derateCostItemList != null && derateCostItemList.size() > 0){
            for (CustomerBillCostItem customerBillCostItem : derateCostItemList) {
                totalMeoney -= customerBillCostItem.getItemValue();
            }
        }
        if(calculateCostsResultList != null && calculateCostsResultList.size() > 0){
            for (BillReadingActivity.BillCalculateCostsResult billCalculateCostsResult : calculateCostsResultList) {
                totalMeoney += billCalculateCostsResult.costValue;
            }
        }
        bill.setTotalMeoney(totalMeoney);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = null;
                // The local database is updated only after the API reports SUCCESS; if that update
                // fails, the result code becomes "DbException", so the handler treats it as an
                // error.
                AppApi.AppApiResponse response = CustomerBillCostApi.billCalculateCosts(calculateCostsResultList, bill, calculateCostsSetList, readingItemList);
                if("SUCCESS".equals( response.resultCode )){
                    if(!CustomerBillCostItemDao.updateBillCost(bill, calculateCostsResultList, readingItemList)){
                        response.resultCode = "DbException";
                    }
                }
                // The handler ignores the message code and reads only the response in obj.
                msg = handler.obtainMessage( 2 );
                msg.obj = response;
                handler.sendMessage( msg );
            }
        }).start();
    }



    /**
     * Created as a field on the main thread, so handleMessage runs there and can touch views and
     * finish the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if("SUCCESS".equals( response.resultCode )){
                setResult(RESULT_OK);
                // Notifies other screens that listen for bill updates that this bill changed.
                sendBroadcast( Constants.BillUpdate );
                finish();
            }else{
                handleError( response );
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_submit:
                    updateCost();
                    break;
                case R.id.ll_head_left :
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
