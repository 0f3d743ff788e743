/*
 * Shows an idle-rate report for one house or for all houses, by month for a chosen year or by
 * year. On start, initView builds the two filter popups and the adapter, and loadHouse reads
 * houses on a worker thread and sends message 1. The handler then shows the house name and calls
 * loadReport. loadReport fetches and parses the report on a worker thread, replaces roomIdles
 * through handler.post, and sends message 4, which refreshes the list and the header. The fields
 * houseId, houseName, currYear and selectDateIdx are shared by the filters, the year arrows and
 * loadReport, and every change to them ends in a new loadReport call.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleRateDetailActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.popupWindow.SingleFilterView;

import razerdp.basepopup.BasePopupWindow;

@ContentView(R.layout.fragment_idle_room_month_report)
public class IdleRoomMonthReportFragment extends BaseFragment {
    Context context;
    @ViewInject(R.id.idle_rooms)
    private RecyclerView idle_rooms;
    @ViewInject(R.id.ll_top)
    private LinearLayout ll_top;


    private List<RoomIdle> roomIdles = new ArrayList<>();
    private CommonAdapter adapter;

    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_house)
    private TextView tv_house;
    @ViewInject(R.id.iv_house_arrow)
    private ImageView iv_house_arrow;
    @ViewInject(R.id.iv_date_arrow)
    private ImageView iv_date_arrow;
    @ViewInject(R.id.tv_date_filter)
    private TextView tv_date_filter;
    @ViewInject(R.id.iv_left)
    private ImageView iv_left;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;

    @ViewInject(R.id.tv_date_title)
    private TextView tv_date_title;
    @ViewInject(R.id.tv_idle_title)
    private TextView tv_idle_title;

    private SingleFilterView date_filter;
    private SingleFilterView house_filter;

    /**
     * Year being viewed in month mode; the arrows move it and loadReport sends it as the year.
     */
    private int currYear;
    /**
     * Current year at startup; it is the upper limit of the right arrow and the end of the
     * year-mode range label.
     */
    private int maxYear;
    /**
     * Earliest year in the last year-mode report, read from the final list element; it stays ""
     * until a non-empty year-mode report arrives.
     */
    private String minYear = "";

    String houseId;
    String houseName;
    /**
     * 0 means month mode and 1 means year mode, matching the keys that initFilterView gives the
     * date filter.
     */
    int selectDateIdx = 0;
    /**
     * Set when a report request starts and cleared when message 4 is handled, even on failure, so
     * the year arrows cannot start overlapping requests.
     */
    boolean isLoading;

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
    }

    private void initView() {
        // The filters are built before the adapter. house_filter is created at the end of
        // initView, so it exists before loadHouse's worker calls setHouseFilterData.
        initFilterView();
        currYear = CalendarUtils.getCurYear();
        maxYear = CalendarUtils.getCurYear();
        setCurrYear();
        roomIdles = new ArrayList<>();
        adapter = new CommonAdapter(context, roomIdles, R.layout.item_idle_room_percent) {

            @Override
            public void convert(BaseViewHolder holder, Object o) {
                RoomIdle roomIdle = (RoomIdle) o;
                // The first column shows the month in month mode and the year in year mode, so one
                // row layout serves both report kinds.
                holder.setText(R.id.tv_room_name, selectDateIdx == 0 ? roomIdle.getMonth() : roomIdle.getYear());
                holder.setText(R.id.tv_idle_day, roomIdle.getIdle_rt());
                holder.setText(R.id.tv_idle_total_day, roomIdle.getNew_tenant() + "");
                holder.setText(R.id.tv_idle_record_day, roomIdle.getCheckout_tenant() + "");
                // The percent column of the shared row layout is hidden here, because idle_rt is
                // already shown in the tv_idle_day column.
                holder.setVisible(R.id.tv_idle_percent, false);
            }
        };
        idle_rooms.setLayoutManager(new LinearLayoutManager(context));
        idle_rooms.addItemDecoration(new RecycleViewDivider(context));
        adapter.setOnItemClickListener((itemView, holder, position) -> {
            Bundle bundle = new Bundle();
            // Month mode passes the viewed year to the detail screen, and year mode passes -1
            // instead.
            bundle.putInt("year", selectDateIdx == 0 ? currYear : -1);
            bundle.putString("houseId", houseId);
            bundle.putString("houseName", houseId == "-1" ? "全部房产" : houseName);
            bundle.putParcelable("idleRoom", roomIdles.get(position));
            startActivity(IdleRateDetailActivity.class, bundle);
        });
        idle_rooms.setAdapter(adapter);
        house_filter = new SingleFilterView(context);
    }

    private void initFilterView() {
        date_filter = new SingleFilterView(context);
        List<KeyValueInfo> filterData = new ArrayList<>();
        filterData.add(new KeyValueInfo(0, "月"));
        filterData.add(new KeyValueInfo(1, "年"));
        date_filter.setFilterData(filterData);
    }

    private void setCurrYear() {
        tv_date.setText(currYear + "年");
        // The right arrow is dimmed to alpha 50 and disabled only while the viewed year equals
        // maxYear, so the user cannot step past the current year; the left arrow stays enabled.
        if (currYear == maxYear) {
            iv_right.setImageAlpha(50);
            iv_right.setEnabled(false);
        } else {
            iv_right.setImageAlpha(255);
            iv_right.setEnabled(true);
        }
    }


    protected void loadHouse() {
        // HouseDao is read off the main thread, and the UI is updated only through the handler.
        new Thread(() -> {
            List<House> houses = HouseDao.getHouseList();
            House house = new House();
            house.setId("-1");
            house.setHouseName("全部房产");

            // A null result becomes an empty list, so the filter always has at least the
            // all-houses entry.
            if (houses == null) houses = new ArrayList<>();
            // The all-houses entry with id "-1" is put at index 0, so setHouseFilterData picks it
            // as the default selection.
            houses.add(0, house);
            setHouseFilterData(houses);

            Message message = handler.obtainMessage(1);
            // A synthetic SUCCESS response is sent because the handler only acts on message 1 when
            // resultCode is SUCCESS.
            AppApi.AppApiResponse result = new AppApi.AppApiResponse("SUCCESS", null);
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }


    private void setHouseFilterData(List<House> houses) {
        List<KeyValueInfo> keyValueInfos = new ArrayList<>();
        for (int i = 0; i < houses.size(); i++) {
            House house = houses.get(i);
            KeyValueInfo keyValueInfo = new KeyValueInfo(house.getId(), house.getHouseName());
            // Only the first entry sets the selection, so the report initially covers all houses.
            if (i == 0) {
                houseId = house.getId();
                houseName = house.getHouseName();
            }
            keyValueInfos.add(keyValueInfo);
        }
        house_filter.setFilterData(keyValueInfos);
    }

    private void showFilterView(int viewId) {
        // Only ll_house opens the house filter; tv_date_filter and iv_date_arrow both open the
        // date filter.
        boolean isHouseFilter = viewId == R.id.ll_house;
        SingleFilterView filterView = isHouseFilter ? house_filter : date_filter;
        if (filterView != null)
            filterView.dismiss();
        // Rotates the matching arrow up and shows the popup anchored below ll_top; the dismiss
        // listener below rotates the arrow back down.
        showByView(true, isHouseFilter);

        filterView.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showByView(false, isHouseFilter);
            }
        });

        SingleFilterView finalFilterView = filterView;
        filterView.addItemClickListener(keyValueInfo -> {
            if (isHouseFilter) {
                houseId = keyValueInfo.key.toString();
                houseName = keyValueInfo.value.toString();
                setHouseName();
            } else {
                // The key is the int given in initFilterView: 0 picks month mode and 1 picks year
                // mode.
                selectDateIdx = (int) keyValueInfo.key;
                tv_date_filter.setText(keyValueInfo.value.toString());
            }

            if (finalFilterView != null)
                finalFilterView.dismiss();
            // Any selection, even the one already active, dismisses the popup and reloads the
            // report.
            loadReport();
        });
    }

    protected void setHouseName() {
        tv_house.setText(houseName);
    }

    /**
     * The request runs on a worker thread and the list is updated on the main thread. The adapter
     * is notified only when message 4 reaches the main thread.
     */
    protected void loadReport() {

        // isLoading and the progress dialog are set on the main thread before the worker starts;
        // both are cleared in the handler when message 4 arrives.
        isLoading = true;
        showProcessDialog(null);
        new Thread(() -> {

            AppApi.AppApiResponse result = ReportApi.getRoomIdleByYear(houseId, currYear, selectDateIdx);

            if ("SUCCESS".equals(result.resultCode)) {
                String jsonStr = AppUtils.getStrByJson(result.content, "report");
                Gson gson = new Gson();
                List<RoomIdle> list = gson.fromJson(jsonStr, new TypeToken<List<RoomIdle>>() {
                }.getType());
                // The list is replaced on the main thread. This runnable is queued on the same
                // handler before message 4, so the list is already replaced when message 4 calls
                // notifyDataSetChanged.
                handler.post(() -> {
                    roomIdles.clear();
                    roomIdles.addAll(list);
                });
                // minYear is taken from the last element in year mode only. If the list has
                // elements with years X and then Y, minYear becomes Y and the header later reads
                // "Y~maxYear年".
                if(selectDateIdx == 1 && list.size()>0){
                    minYear = list.get(list.size()-1).getYear();
                }
            }
            // Message 4 is sent on failure too, so the handler still closes the dialog, clears
            // isLoading and reports the error.
            Message msg = handler.obtainMessage(4);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();

    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for message 1 as well, although loadHouse never shows one.
            closeProcessDialog();
            if (msg.what == 4) isLoading = false;
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 1:
                        setHouseName();
                        // The first report request is made only after the house list has set
                        // houseId.
                        loadReport();
                        break;
                    case 4:
                        adapter.notifyDataSetChanged();
                        setTopData();
                        break;
                }
            } else {
                handleError(result);
            }
        }
    };

    private void setTopData() {
        // The year arrows apply only to month mode, so they are hidden in year mode.
        iv_left.setVisibility(selectDateIdx == 0 ? View.VISIBLE : View.GONE);
        iv_right.setVisibility(selectDateIdx == 0 ? View.VISIBLE : View.GONE);
        tv_date_title.setText(selectDateIdx == 0 ? "月份" : "年份");
        tv_idle_title.setText(selectDateIdx == 0 ? "月闲置率" : "年闲置率");
        // This replaces the label that setCurrYear wrote. In year mode it shows the range from
        // minYear to maxYear instead of the single viewed year.
        tv_date.setText(selectDateIdx == 0 ? currYear + "年" : minYear + "~"+maxYear+"年");


    }

    @Event(value = {R.id.ll_house, R.id.iv_left, R.id.iv_right, R.id.tv_date_filter, R.id.iv_date_arrow})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_house:
            case R.id.tv_date_filter:
            case R.id.iv_date_arrow:
                showFilterView(view.getId());
                break;
            case R.id.iv_left:
                // Year steps are ignored while a request is in flight, so the year shown cannot
                // drift ahead of the data.
                if (isLoading) {
                    return;
                }
                currYear--;
                changeYear();
                break;
            case R.id.iv_right:
                if (isLoading) {
                    return;
                }
                currYear++;
                changeYear();
                break;
        }
    }

    private void changeYear() {
        // The label and arrow state are updated before the request, so the right arrow is disabled
        // at once when maxYear is reached.
        setCurrYear();
        loadReport();
    }

    void showByView(boolean isShow, boolean isHouse) {
        SingleFilterView view = isHouse ? house_filter : date_filter;
        ImageView iv = isHouse ? iv_house_arrow : iv_date_arrow;
        // The arrow points up while the popup is open. On dismissal only the arrow rotates,
        // because the popup closes itself.
        AnimatorUtils.rotateArrow(iv, isShow ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
        if (isShow)
            view.showPopupWindow(ll_top);
    }

}
