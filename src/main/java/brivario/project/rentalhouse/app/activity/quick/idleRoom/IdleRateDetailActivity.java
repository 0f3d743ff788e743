/*
 * Shows idle-rate details for one house and period. A header shows the period, house name and rate
 * taken from the passed RoomIdle, and a list below is grouped by house with each house's rooms
 * underneath. onCreate reads the intent extras, fills the header, and then loadRateDetail fetches
 * the details from ReportApi on a background thread. That thread parses the "houses" JSON into
 * temps and posts message 4 to the handler. On the main thread the handler closes the progress
 * dialog and then either regroups and expands the list or passes the failure to handleError.
 */
package brivario.project.rentalhouse.app.activity.quick.idleRoom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.HouseIdleRateAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.HouseIdleDetail;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;

/**
 * 房屋闲置率详情
 */
@ContentView(R.layout.activity_idle_rate_detail)
public class IdleRateDetailActivity extends BaseFragmentActivity {
    private Context context = this;
    private RoomIdle roomIdle;
    private int year;
    private String houseId;
    private String houseName;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_house_name)
    private TextView tv_house_name;
    @ViewInject(R.id.tv_idle_rate)
    private TextView tv_idle_rate;
    @ViewInject(R.id.rv_rate_details)
    private RecyclerView rv_rate_details;
    private HouseIdleRateAdapter adapter;
    private List<MultiItemEntity> houseIdleDetails = new ArrayList<>();
    private List<HouseIdleDetail> temps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        roomIdle = getIntent().getParcelableExtra("idleRoom");
        // A year of -1, the default when no year extra is sent, selects the yearly view; any other
        // value means a month within that year.
        year = getIntent().getIntExtra("year", -1);
        houseId = getIntent().getStringExtra("houseId");
        houseName = getIntent().getStringExtra("houseName");
        initHead();
        initView();
        loadRateDetail();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("闲置率详情");
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        // The yearly view shows roomIdle's own year text. The monthly view joins the year extra, 年
        // and roomIdle's month.
        tv_date.setText(year == -1 ? roomIdle.getYear() : (year + "年" + roomIdle.getMonth()));
        tv_house_name.setText(houseName);
        tv_idle_rate.setText(roomIdle.getIdle_rt());
        // A fresh list is handed to the adapter here, and groupList later fills that same
        // instance.
        houseIdleDetails = new ArrayList<>();
        adapter = new HouseIdleRateAdapter(houseIdleDetails);
        rv_rate_details.setLayoutManager(new LinearLayoutManager(context));
        rv_rate_details.addItemDecoration(new RecycleViewDivider(context, false));
        rv_rate_details.setAdapter(adapter);
    }

    private void loadRateDetail() {
        showProcessDialog(null);
        new Thread(() -> {
            // houseId, year and the RoomIdle together select which house and period are queried.
            AppApi.AppApiResponse apiResponse = ReportApi.getIdleRate(houseId, year, roomIdle);
            // temps is only assigned on success, and the handler only calls groupList on success,
            // so temps is set whenever it is read.
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                String houses = AppUtils.getStrByJson(apiResponse.content, "houses");
                temps = new Gson().fromJson(houses, new TypeToken<List<HouseIdleDetail>>() {
                }.getType());
            }
            Message message = handler.obtainMessage(4);
            message.obj = apiResponse;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Builds one group per house, titled with its house_name and holding that house's room entries
     * as sub items, in the order the response listed them.
     */
    private void groupList() {
        houseIdleDetails.clear();
        for (HouseIdleDetail detail : temps) {
            GroupInfo groupInfo = new GroupInfo(detail.getHouse_name());
            groupInfo.getSubItems().addAll(detail.getRooms());
            houseIdleDetails.add(groupInfo);
        }
    }

    /**
     * Created with the looper of the thread that constructs the activity, so handleMessage runs on
     * the main thread and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                // loadRateDetail only ever sends code 4; any other code with a successful response
                // is ignored.
                if (msg.what == 4) {
                    groupList();
                    adapter.expandAll();
                }
            } else handleError(apiResponse);
        }
    };
}
