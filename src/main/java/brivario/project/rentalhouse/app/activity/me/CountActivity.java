/*
 * Displays summary statistics: house count, room count, occupied rooms, idle rooms with an idle
 * rate, customer count and a deposit total. init wires the header and views, then starts a worker
 * thread that queries HouseDao, RoomDao and CustomerDao. The thread hands the results to
 * runOnUiThread, which fills the labels and swaps the loading panel for the content panel. The
 * loading view stays visible until that UI runnable has run.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;

public class CountActivity extends BaseActivity implements View.OnClickListener{

    private TextView housecount_tv,roomcount_tv,waitroom_tv,areadycount_tv,allcustumer_tv,allforgift_tv;
    /**
     * Only one of these is visible at a time: ll_loading while counting, and ll_content once the
     * numbers are set.
     */
    LinearLayout ll_content,ll_loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countnumber_layout);
        this.init();
    }

    private void init() {
        this.initHead();
        tv_head_left.setVisibility(View.GONE);
        tv_head_middle.setText("数据统计");
        btn_head_right.setVisibility(View.GONE);
        iv_head_left.setOnClickListener(this);
        housecount_tv = (TextView)findViewById(R.id.house_count_tv);
        roomcount_tv = (TextView)findViewById(R.id.house_room_tv);
        waitroom_tv = (TextView)findViewById(R.id.house_waitroom_tv);
        areadycount_tv = (TextView)findViewById(R.id.house_areadyroom_tv);
        allcustumer_tv = (TextView)findViewById(R.id.house_allcustomer_tv);
        allforgift_tv = (TextView)findViewById(R.id.house_allforgift_tv);

        ll_loading = findViewById(R.id.ll_loading);
        ll_content = findViewById(R.id.ll_content);


        // The database counts run off the main thread; views are touched only inside the
        // runOnUiThread block below.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long houseCount = HouseDao.getHouseCount();
                long roomCount = RoomDao.getHoRoomNumberCount();
                long customerCount = CustomerDao.getCustomerCount();
                long costumerAreadyNumberCount = RoomDao.getCostumerAreadyNumberCount();
                double allDesprit = CustomerDao.getAllDesprit();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        housecount_tv.setText(houseCount+"");
                        roomcount_tv.setText(roomCount+"");
                        allcustumer_tv.setText(customerCount+"");
                        areadycount_tv.setText(RoomDao.getCostumerAreadyNumberCount()+"");
                        // Idle rate in percent is free rooms divided by all rooms, times 100. For
                        // example, 10 rooms with 7 occupied gives (10 - 7) / 10 × 100 = 30. With
                        // zero rooms the division is skipped and the rate stays 0.
                        double waitrate = 0;
                        if (roomCount != 0) {
                            waitrate = ((double) (roomCount - costumerAreadyNumberCount) / (double) roomCount) * 100;
                        }
                        // Shows the rate, formatted by AppUtils.doble2Str2, followed by the raw
                        // count of free rooms, which is 3 in the example above.
                        waitroom_tv.setText("(闲置率 " + AppUtils.doble2Str2(waitrate) + "%)  " + (roomCount - costumerAreadyNumberCount));
                        allforgift_tv.setText(AppUtils.float2Str2(allDesprit));
                        ll_content.setVisibility(View.VISIBLE);
                        ll_loading.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        if(v == iv_head_left){
            CountActivity.this.finish();
        }
    }
}
