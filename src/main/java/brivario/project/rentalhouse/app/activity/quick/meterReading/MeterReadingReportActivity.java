/*
 * Shows main-meter reading reports for a chosen date span and meter name, and lets the user step
 * through spans or pick one. Every change of span or meter goes through loadReport, which clears
 * the list, increments a request counter and fetches on a worker thread. The handler appends the
 * parsed rows only when the reply's counter still matches, so replies to older queries are
 * dropped. Meter names for the filter popup are fetched separately by loadMeters. Broadcasts about
 * syncing, meters and readings trigger reloads until the receiver is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.MainMeterReportAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.MainMeterReport;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.popupWindow.AbookTotalFilterView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.SingleFilterView;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_meter_reading_report)
public class MeterReadingReportActivity extends BaseFragmentActivity {
    private Context context = this;
    @ViewInject(R.id.rv_reports)
    RecyclerView rv_reports;
    MainMeterReportAdapter reportAdapter;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    private int curYear;
    private int curMonth;
    /**
     * Key given to every entry of the date-option list built by setAllFilterData.
     */
    private final static String dateKey = "dateKey";
    private List<KeyValueInfo> dates = new ArrayList<>();
    /**
     * True while the span follows curYear and curMonth and the arrows may step it. It becomes
     * false after a custom range is confirmed, which hides the arrows and makes calcDate return
     * early.
     */
    private boolean isScrollDate = true;
    @ViewInject(R.id.tv_meter_type)
    TextView tv_meter_type;
    /**
     * Position chosen in the date filter. setCurDate treats 0 as a month, 1 as a quarter and 2 as
     * a year, and loadReport also adjusts the end date when it is 3.
     */
    private int dateIndex;
    SingleFilterView filterView;
    BasePopViewCustom filterPopView;
    private AbookTotalFilterView dateFilterView;
    @ViewInject(R.id.iv_left)
    ImageView iv_left;
    @ViewInject(R.id.iv_right)
    ImageView iv_right;
    @ViewInject(R.id.iv_arrow)
    ImageView iv_arrow;
    @ViewInject(R.id.tv_date_statistics)
    TextView tv_date_statistics;
    /**
     * Span sent to the report query. For a month span, endDate is the first day of the next month,
     * and loadReport turns it into an inclusive end.
     */
    String startDate;
    String endDate;
    List<KeyValueInfo> keyValueInfos = new ArrayList<>();
    private boolean isLoadFirst = true;
    ArrayList<String> mainMeters = new ArrayList<>();
    private List<MainMeterReport> reports;
    /**
     * Incremented by each loadReport call; the handler compares it with msg.arg1 to ignore replies
     * to superseded queries.
     */
    private int reportRequest;
    /**
     * Runs on the main thread. The progress dialog and refresh spinner are cleared for every
     * reply, including stale ones, and errors go to handleError whichever request they belong to.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            swipe_refresh.setRefreshing(false);
            if ("SUCCESS".equals(response.resultCode)) {
                // 4 is the code that loadReport posts, and arg1 carries the request number that
                // call captured.
                if (msg.what == 4 && msg.arg1 == reportRequest) {
                    String reportJson = AppUtils.getStrByJson(response.content, "report");
                    Gson gson = new Gson();
                    // Rows are appended, which relies on loadReport having already cleared the
                    // list for this request.
                    reports.addAll(gson.fromJson(reportJson, new TypeToken<List<MainMeterReport>>() {
                    }.getType()));
                    reportAdapter.notifyDataSetChanged();
                }
            } else {
                handleError(response);
            }
        }
    };
    /**
     * "-1" selects all meters; otherwise this holds a meter name.
     */
    String queryName = "-1";
    /**
     * The all-meters entry carries key "-1" while real meters carry an empty key (see loadMeters),
     * so the key decides between the sentinel and the shown name.
     */
    SingleFilterView.ItemClickListener itemClickListener = info -> {
        String name = info.value.toString();
        if (info.key.toString().equals("-1")) {
            queryName = "-1";
        } else {
            queryName = name;
        }
        tv_meter_type.setText(name);
        if (filterPopView != null)
            filterPopView.dismiss();
        loadReport();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        // initView must run before loadMeters because it creates filterView, which the meter-name
        // callback fills. Its call to setCurDate also starts the first report load.
        initView();
        loadMeters();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("水电总汇表");
        btn_head_right.setText("管理总表");
    }

    private void initView() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The spinner started by this refresh is stopped by the handler when a report reply
        // arrives.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
        rv_reports.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        // The adapter and its list must exist before setCurDate, because that calls loadReport,
        // which clears reports.
        initAdapter();
        curYear = CalendarUtils.getCurYear();
        curMonth = CalendarUtils.getCurMonth();
        // Sets startDate and endDate before setFilterDate hands them to the date filter view.
        setCurDate();
        initFilter();
        setFilterDate();
    }

    private void setFilterDate() {
        dateFilterView = new AbookTotalFilterView(context);
        String[] arr = getResources().getStringArray(R.array.date);
        List<String> temp = new ArrayList<>();
        for (String s : arr) {
            temp.add(s);
        }
        setAllFilterData(dates, temp, dateKey);
        dateFilterView.setData(startDate, endDate, dates, false);
        // dateIndex is taken from position for both buttons. On confirm, the picker's custom range
        // replaces the span and arrow stepping is disabled. Any other button resets curYear and
        // curMonth to now and reloads through setCurDate using the new index.
        dateFilterView.addItemClickListener((viewId, position) -> {
            isScrollDate = true;
            dateIndex = position;
            if (viewId == R.id.tv_date_sure) {
                startDate = dateFilterView.getStartDate();
                endDate = dateFilterView.getEndDate();
                tv_date_statistics.setText(CalendarUtils.format3(startDate) + "-" + CalendarUtils.format3(endDate));
                loadReport();
                isScrollDate = false;
            } else {
                curYear = CalendarUtils.getCurYear();
                curMonth = CalendarUtils.getCurMonth();
                setCurDate();
            }
            iv_left.setVisibility(isScrollDate ? View.VISIBLE : View.INVISIBLE);
            iv_right.setVisibility(isScrollDate ? View.VISIBLE : View.INVISIBLE);
            if (filterPopView != null)
                filterPopView.dismiss();
        });
    }

    private void setCurDate() {
        // Example for index 0 with curMonth 3: startDate is the first of month 3 and endDate the
        // first of month 4, and loadReport later moves the end back one day to the last day of
        // month 3. An index other than 0, 1 or 2 keeps the previous dates.
        switch (dateIndex) {
            case 0:
                startDate = CalendarUtils.formatStr(curYear + "-" + curMonth + "-01");
                endDate = CalendarUtils.addMonth(startDate, 1);
                tv_date_statistics.setText(CalendarUtils.format3(startDate));
                break;
            case 1:
                // The helper's result is split on "-" into a start and an end month number. It
                // must have exactly that form, or the parse or the second index fails.
                String quarters = CalendarUtils.getQuartersTempByYearMonth(curYear, curMonth);
                String[] arr = quarters.split("-");
                int startMonth = Integer.parseInt(arr[0]);
                int endMonth = Integer.parseInt(arr[1]);
                tv_date_statistics.setText(CalendarUtils.getQuartersByYearMonth(curYear, curMonth));
                startDate = CalendarUtils.formatStr(curYear + "-" + startMonth + "-01");
                endDate = CalendarUtils.formatStr(curYear + "-" + endMonth + "-" + CalendarUtils.getDaysByYM(startMonth, endMonth));
                break;
            case 2:
                tv_date_statistics.setText(CalendarUtils.getYearsByYear(curYear));
                startDate = CalendarUtils.formatStr(curYear + "-01-01");
                endDate = CalendarUtils.formatStr(curYear + "-12-31");
                break;
        }
        loadReport();
    }

    /**
     * Appends one entry per string under the same key and marks only the first as checked, so the
     * first option starts selected.
     */
    private void setAllFilterData(List<KeyValueInfo> container, List<String> temp, String key) {
        for (int i = 0; i < temp.size(); i++) {
            KeyValueInfo<String> keyValueInfo = new KeyValueInfo(key, temp.get(i));
            if (i == 0) keyValueInfo.setChecked(true);
            container.add(keyValueInfo);
        }
    }

    private void initFilter() {
        filterView = new SingleFilterView(context);
        filterView.addItemClickListener(itemClickListener);
    }

    private void initAdapter() {
        reports = new ArrayList<>();
        reportAdapter = new MainMeterReportAdapter(R.layout.item_main_meter_report, reports);
        rv_reports.setAdapter(reportAdapter);
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop("暂无抄表记录");
        emptyStatusView.setTvEmptyBottom("请先点击“管理总表”，添加总表之后进行抄表");
        emptyStatusView.setIvEmpty(R.drawable.empty_meter_reading);
        reportAdapter.setEmptyView(emptyStatusView);
        // Opens the log screen for the main meter id of the tapped report row.
        reportAdapter.setOnItemClickListener((adapter, view, position) -> actionMainMeterLogs(reports.get(position).getMainMeterId()));
    }

    private void actionMainMeterLogs(int id) {
        Intent intent = new Intent(context, MainMeterLogsActivity.class);
        intent.putExtra("mainMeterId", id);
        startActivity(intent);
    }

    /**
     * keyValueInfos is cleared on the calling thread and refilled on the main thread after the
     * fetch, with the all-meters entry first.
     */
    private void loadMeters() {
        keyValueInfos.clear();
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.getMainMeterNameList();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    String meters = AppUtils.getStrByJson(response.content, "MainMeterNames");
                    Gson gson = new Gson();
                    mainMeters = gson.fromJson(meters, new TypeToken<List<String>>() {
                    }.getType());
                    keyValueInfos.add(new KeyValueInfo("-1", "全部表"));
                    for (String meter : mainMeters) {
                        KeyValueInfo<String> info = new KeyValueInfo<>("", meter);
                        keyValueInfos.add(info);
                    }
                    // The first load hands the list over with setFilterData. Later reloads,
                    // triggered by meter add, update or delete broadcasts, use changeFilterData.
                    if (isLoadFirst) {
                        filterView.setFilterData(keyValueInfos);
                        isLoadFirst = false;
                    } else {
                        filterView.changeFilterData(keyValueInfos);
                    }
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    private void loadReport() {
        showProcessDialog(null);
        reports.clear();
        // Pre-increment, so the captured number equals the counter's new value, which the handler
        // then compares against.
        final int request = ++reportRequest;
        new Thread(() -> {
            // The stored end date is exclusive for month ranges; the query expects the last included day
            String realEndDate = endDate;
            // Index 3 treats the end as a month: one month is added, then one day is removed. For
            // example, an end on the first of month 3 becomes the first of month 4, then the last
            // day of month 3.
            if (dateIndex == 0) {
                realEndDate = CalendarUtils.addDay(realEndDate, -1);
            }else if (dateIndex == 3) {
                realEndDate = CalendarUtils.addDay(CalendarUtils.addMonth(realEndDate, 1), -1);
            }
            AppApi.AppApiResponse response = MeterReadingApi.getMainMeterReport(startDate, realEndDate, queryName);
            android.os.Message msg = handler.obtainMessage(4);
            msg.obj = response;
            msg.arg1 = request;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Bound by xUtils to the listed view ids.
     */
    @Event({R.id.iv_date_filter, R.id.iv_left, R.id.iv_right, R.id.tv_meter_type, R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_date_filter:
                showFilterView(dateFilterView);
                break;
            case R.id.iv_left:
            case R.id.iv_right:
                calcDate(view);
                break;
            case R.id.tv_meter_type:
                showFilterView(filterView);
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                actionMeterList();
                break;
        }
    }

    /**
     * Steps the span by its unit, then reloads. Month stepping wraps month 1 back to month 12 of
     * the previous year, and month 12 forward to month 1 of the next. Quarter stepping moves three
     * months but lands on month 12 when wrapping back and month 1 when wrapping forward. For
     * example, month 2 back gives month 12 of the previous year, and month 11 forward gives month
     * 1 of the next.
     */
    private void calcDate(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                if (!isScrollDate) return;
                switch (dateIndex) {
                    case 0:
                        curMonth--;
                        if (curMonth <= 0) {
                            curMonth = 12;
                            curYear--;
                        }
                        break;
                    case 1:
                        curMonth -= 3;
                        if (curMonth <= 0) {
                            curMonth = 12;
                            curYear--;
                        }
                        break;
                    case 2:
                        curYear--;
                        break;
                }
                break;
            case R.id.iv_right:
                if (!isScrollDate) return;
                switch (dateIndex) {
                    case 0:
                        curMonth++;
                        if (curMonth > 12) {
                            curMonth = 1;
                            curYear++;
                        }
                        break;
                    case 1:
                        curMonth += 3;
                        if (curMonth > 12) {
                            curMonth = 1;
                            curYear++;
                        }
                        break;
                    case 2:
                        curYear++;
                        break;
                }
                break;
        }
        setCurDate();
    }

    private void showFilterView(BasePopViewCustom filterPopView) {
        // Remembered so the item listeners can dismiss whichever popup is open; both popups are
        // anchored at the meter-type label.
        this.filterPopView = filterPopView;
        filterPopView.showPopupWindow(tv_meter_type);
    }

    private void actionMeterList() {
        Intent intent = new Intent(context, MainMeterListActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because receiver is only set once registerReceiver has run.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        // Listens for the sync and sync-refresh actions and for main-meter, reading and meter-log
        // change actions.
        super.registerReceiver(receiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.MainMeterAdd,
                Constants.MainMeterUpd,
                Constants.MainMeterDel,
                Constants.MainMeterReading,
                Constants.MainMeterLogUpd,
                Constants.MainMeterLogDel
        );
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SYN_REFRESH only shows the spinner. Meter add, update or delete reloads both the
            // names and the report, and every other registered action reloads only the report.
            switch (action) {
                case Constants.SYN_REFRESH:
                    swipe_refresh.setRefreshing(true);
                    break;
                case Constants.MainMeterAdd:
                case Constants.MainMeterUpd:
                case Constants.MainMeterDel:
                    loadMeters();
                    loadReport();
                    break;
                default:
                    loadReport();
                    break;
            }
        }
    }
}
