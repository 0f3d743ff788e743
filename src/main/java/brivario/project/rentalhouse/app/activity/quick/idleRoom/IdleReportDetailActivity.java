/*
 * Shows the idle and rented periods of one room, taken from the "idleRoom" intent extra. The
 * header fields come straight from that RoomIdle object. The detail list is fetched by a
 * background thread, parsed with Gson and swapped into the adapter's list on the UI thread. The
 * handler then closes the progress dialog or reports the error. Tapping a tenant row looks the
 * tenant up off the main thread and opens the customer detail screen with either the live customer
 * id or the archived history record.
 */
package brivario.project.rentalhouse.app.activity.quick.idleRoom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.entity.RoomIdleDetail;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;

@ContentView(R.layout.activity_idle_room_report_detail)
public class IdleReportDetailActivity extends BaseFragmentActivity
{
    private final Context context = this;
    @ViewInject(R.id.tv_room_name)
    private TextView tv_room_name;
    @ViewInject(R.id.tv_idle_day)
    private TextView tv_idle_day;
    @ViewInject(R.id.tv_idle_total_day)
    private TextView tv_idle_total_day;
    @ViewInject(R.id.tv_idle_record_day)
    private TextView tv_idle_record_day;
    @ViewInject(R.id.tv_idle_percent)
    private TextView tv_idle_percent;
    @ViewInject(R.id.idle_room_details)
    private RecyclerView idle_room_details;
    private RoomIdle roomIdle;
    private BaseQuickAdapter adapter;
    private List<RoomIdleDetail> roomIdleDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // The extra must be present: initView and loadRoomIdleDetail both dereference roomIdle
        // straight away, so a missing extra crashes onCreate.
        roomIdle = getIntent().getParcelableExtra("idleRoom");

        initHead();
        initView();
        loadRoomIdleDetail();
    }

    @Override
    public void initHead()
    {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("闲/租情况");
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView()
    {
        tv_room_name.setText(roomIdle.getRoom_name());
        tv_idle_day.setText(roomIdle.getIdle_days() + "");
        tv_idle_total_day.setText(roomIdle.getTotal_idle_days() + "");
        tv_idle_record_day.setText(roomIdle.getCt_days() + "");
        // Idle rate is already a string, so it is set directly, unlike the numeric day counts
        // above, which are concatenated with "" to avoid the int resource-id overload of setText.
        tv_idle_percent.setText(roomIdle.getIdle_rt());

        idle_room_details.setLayoutManager(new LinearLayoutManager(context));
        idle_room_details.addItemDecoration(new RecycleViewDivider(context));
        // The adapter and the click listener both hold this same list instance, so later
        // clear/addAll calls on it are what the adapter displays.
        roomIdleDetails = new ArrayList<>();
        adapter = new BaseQuickAdapter<RoomIdleDetail, BaseViewHolder>(R.layout.item_idle_room_detail, (ArrayList<RoomIdleDetail>) roomIdleDetails) {
            @Override
            protected void convert(BaseViewHolder helper, RoomIdleDetail item) {
                helper.setText(R.id.tv_room_name, item.getTenantName());
                helper.setText(R.id.tv_idle_date, item.getBeginDate() + " ~ " + item.getEndDate());
                helper.setText(R.id.tv_idle_day, item.getDays() + "天");
                // Rows without a tenant id are disabled and drawn at 50% alpha to set them apart
                // from rows that belong to a tenant.
                helper.setEnable(R.id.ll_content, !TextUtils.isEmpty(item.getTenantId()));
                helper.setAlpha(R.id.ll_content, TextUtils.isEmpty(item.getTenantId()) ? 0.5f : 1f);
            }
        };
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // The position indexes the shared list, so it matches what the adapter is currently
            // showing.
            String customerId = roomIdleDetails.get(i).getTenantId();
            new Thread(() -> {
                // Both DAO lookups run on a worker thread. A current customer wins over a history
                // record when both exist.
                Customer customer = CustomerDao.getById(customerId);
                CustomerHistory customerHistory = CustomerDao.getHistoryById(customerId);
                runOnUiThread(() -> {
                    if (customer == null && customerHistory == null) {
                        Tools.Toast_S("租客已删除");
                    } else {
                        Bundle mBundle = new Bundle();
                        // A current customer is passed by id only, while a former tenant's
                        // archived CustomerHistory object is passed whole as a Serializable.
                        if (customer != null) {
                            mBundle.putString("customerId", customerId);
                        } else {
                            mBundle.putSerializable("customerHistory", customerHistory);
                        }
                        startActivity(CustomerDetailActivity.class, mBundle);
                    }
                });
            }).start();
        });
        idle_room_details.setAdapter(adapter);
    }

    private void loadRoomIdleDetail()
    {
        //显示进度框
        showProcessDialog(null);
        new Thread(() ->
        {
            AppApi.AppApiResponse response = ReportApi.getRoomIdleDetail(roomIdle.getRoom_id(), -1, -1);

            // On a non-SUCCESS result the list is left untouched and only the handler message
            // below reports the error.
            if ("SUCCESS".equals(response.resultCode))
            {
                // The detail rows are read from the "report" field of the response JSON.
                String data = AppUtils.getStrByJson(response.content, "report");
                Gson gson = new Gson();
                java.lang.reflect.Type type = new RoomIdleDetailListType(IdleReportDetailActivity.this).getType();
                List<RoomIdleDetail> roomIdleList = gson.fromJson(data, type);
                // The list is changed on the UI thread because the adapter reads it during layout.
                runOnUiThread(() -> {
                    roomIdleDetails.clear();
                    roomIdleDetails.addAll(roomIdleList);
                    adapter.notifyDataSetChanged();
                });
            }
            // Sent for every outcome so the progress dialog opened above is closed whether or not
            // the call succeeded. The what code 4 is the only case the handler's switch handles.
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs on the main
     * looper and may touch views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The dialog is closed before any branching, so both success and error paths dismiss
            // it.
            IdleReportDetailActivity.this.closeProcessDialog();

            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;

            if ("SUCCESS".equals(response.resultCode))
            {
                switch (msg.what)
                {
                    case 4:
                        IdleReportDetailActivity.this.adapter.notifyDataSetChanged();
                        break;
                }
            }
            else
            {
                IdleReportDetailActivity.this.handleError(response);
            }
        }
    };
}
