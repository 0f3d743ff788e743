/*
 * Shows income or expense totals from the local account book as a pie chart and a list, filtered
 * by date range, date type, house, room and payment path. The filter popups and the date arrows
 * write the filter fields and then call loadList. loadList queries AbookDao on a worker thread,
 * stores the results in tempList and abook, and posts message 4 to the main-thread handler. The
 * handler rebuilds the list rows, the pie slices and the balance text. Broadcast actions
 * registered at start-up and pull-to-refresh also lead back to loadList.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookTotalAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.ColorUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.MyPullView;
import brivario.project.rentalhouse.app.widgets.pieChartView.utils.SliceValue;
import brivario.project.rentalhouse.app.widgets.pieChartView.view.PieView;
import brivario.project.rentalhouse.app.widgets.popupWindow.AbookTotalFilterView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.SingleFilterView;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * Serves as the click listener for the header and filter bars and as the row click listener for
 * the list, so every tap ends either in a popup, a reload or the detail screen.
 */
public class AbookTotalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //日期类型，按实收日或按应收日
    private String dateTypeStr="按实收日";
    //所有房产
    private String houseStr = "全部房产";
    //所有房号
    private String roomStr = "全部房号";
    //所有收款方式
    private String pathStr="全部交易方式";
    private ListView lv_abook_total;
    private LinearLayout ll_filter;
    private LinearLayout ll_house;
    private LinearLayout ll_room;
    private LinearLayout ll_receipt_path;
    private TextView tv_date_statistics;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_house;
    private TextView tv_room;
    private TextView tv_abook_total;
    private AbookTotalAdapter adapter;
    private TextView tv_receipt_path;
    private ImageView iv_arrow;
    private List<AccountBook> list;
    private Context mContext;
    private LinearLayout ll_date_filter;
    private View headView;
    private LinearLayout ll_date_type;
    private TextView tv_date_type;
    private TextView tv_abook_type_total;
    private TextView tv_abook_type;
    private TextView tv_abook_type2;
    private LinearLayout ll_abook_type_check;
    private ImageView iv_switch;

    //当前时间的年份和月份
    private int curYear;
    private int curMonth;

    /**
     * These keys are stored on each KeyValueInfo by setAllFilterData. The shared itemClickListener
     * relies on them to tell which filter list an item came from.
     */
    private static final String dateTypeKey  = "dateTypeKey";
    private static final String houseKey  = "house";
    private static final String roomKey  = "roomKey";
    private static final String dateKey  = "dateKey";
    private static final String pathKey  = "path";

    AbookTotalFilterView dateFilterView;
    private List<KeyValueInfo> dates=new ArrayList<>();
    private List<KeyValueInfo> dateTypes=new ArrayList<>();
    private List<KeyValueInfo> houses=new ArrayList<>();
    private List<KeyValueInfo> rooms=new ArrayList<>();
    private List<KeyValueInfo> paths=new ArrayList<>();
    //下拉刷新
    private MyPullView pullView;
    //单项Filter
    SingleFilterView filterView;
    private String startDate="";
    private String endDate="";

    private LinearLayout ll_loading;
    private int abookType;//0收入，1支出
    private int dateIndex=0;
    /**
     * When true, the left and right arrows step through month, quarter or year periods. A custom
     * range picked with the confirm button sets it to false, which hides the arrows.
     */
    private boolean isScollDate=true;

    /**
     * Holds the popup shown most recently, so any selection handler can dismiss it without knowing
     * which popup is open.
     */
    BasePopViewCustom filterPopView;
    //选中后监听
    SingleFilterView.ItemClickListener itemClickListener = keyValueInfo -> {
        String value = keyValueInfo.value.toString();
        String key = keyValueInfo.key.toString();
        switch(key){
            case pathKey:
                pathStr=value;
                tv_receipt_path.setText(value);
                loadList();
                break;
            case houseKey:
                houseStr=value;
                roomStr="全部房号";
                tv_house.setText(value);
                tv_room.setText(roomStr);
                loadRoomData();
                loadList();
                break;
            case roomKey:
                roomStr=value;
                tv_room.setText(value);
                loadList();
                break;
            case dateTypeKey:
                dateTypeStr=value;
                tv_date_type.setText(value);
                loadList();
                break;
        }

        if(filterPopView!=null) {
            filterPopView.dismiss();
        }
    };

    /**
     * Both fields are written inside loadList's worker thread and read by the handler when message
     * 4 arrives.
     */
    private List<AccountBook> tempList;
    private AccountBook abook;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_total);
        mContext=AbookTotalActivity.this;
        initHead();
        // Inflated before initView because initDateType and initView look up views inside this
        // header.
        headView = LayoutInflater.from(mContext).inflate(R.layout.head_abook_total, null);
        initView();
        OperationLogApi.AddLog("查看统计报表", null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        tv_head_middle.setText(R.string.text_abook_total_title);

        ll_head_left.setOnClickListener(this);
        btn_head_right.setVisibility(View.GONE);

    }

    /**
     * 初始化
     */
    private void initView()
    {
        // Must run first, since ll_date_type and iv_arrow are needed before the other views are
        // wired.
        initDateType();
        ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        ll_house =(LinearLayout) findViewById(R.id.ll_house);
        ll_room = (LinearLayout) findViewById(R.id.ll_room);
        ll_receipt_path =(LinearLayout) findViewById(R.id.ll_receipt_path);
        tv_date_statistics=(TextView) findViewById(R.id.tv_date_statistics);
        iv_left=(ImageView) findViewById(R.id.iv_left);
        ll_date_filter=(LinearLayout) findViewById(R.id.ll_date_filter);
        iv_right=(ImageView) findViewById(R.id.iv_right);
        tv_house =(TextView) findViewById(R.id.tv_house);
        tv_room =(TextView) findViewById(R.id.tv_room);
        tv_receipt_path =(TextView) findViewById(R.id.tv_receipt_path);
        tv_abook_type = headView.findViewById(R.id.tv_abook_type);
        tv_abook_type_total=headView.findViewById(R.id.tv_abook_type_total);
        tv_abook_type2=headView.findViewById(R.id.tv_abook_type2);
        tv_abook_total=(TextView) findViewById(R.id.tv_abook_total);
        lv_abook_total =(ListView) findViewById(R.id.lv_abook_total);
        ll_abook_type_check=headView.findViewById(R.id.ll_abook_type_check);
        iv_switch=headView.findViewById(R.id.iv_switch);
        ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
        pv_abook= headView.findViewById(R.id.pc_abook);
        ll_house.setOnClickListener(this);
        ll_room.setOnClickListener(this);
        ll_receipt_path.setOnClickListener(this);
        list = new ArrayList<>();
        adapter = new AbookTotalAdapter(mContext,list);
        // The header is added before setAdapter. Passing false stops taps on the chart area from
        // reaching onItemClick.
        lv_abook_total.addHeaderView(headView,null,false);//表头不可选中
        lv_abook_total.setAdapter(adapter);
        lv_abook_total.setOnItemClickListener(this);
        pullView = (MyPullView) findViewById(R.id.pullView);
        pullView.setRefreshing(false);
        pullView.setRefreshListener(onDownRefreshListener);
        curYear= CalendarUtils.getCurYear();
        curMonth= CalendarUtils.getCurMonth();
        ll_date_filter.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ll_abook_type_check.setOnClickListener(this);
        // setCurDate fills startDate and endDate from curYear and curMonth, which are set just
        // above, and starts the first loadList. It must run before setFilterDate, which hands
        // those dates to the date popup.
        setCurDate();
        setFilterDate();
        loadDateTypes();
        loadHouseData();
        loadRoomData();
        loadPathData();
        registeResetListReceiver();

    }

    private void initDateType() {
        ll_date_type=(LinearLayout)findViewById(R.id.ll_date_type);
        tv_date_type=(TextView)findViewById(R.id.tv_date_type);
        iv_arrow=headView.findViewById(R.id.iv_arrow);
        ll_date_type.setOnClickListener(this);
    }

    /**
     * Builds the date popup from the R.array.date strings, with the first entry checked by
     * setAllFilterData.
     */
    private void setFilterDate() {
        dateFilterView=new AbookTotalFilterView(mContext);
        String[] dateStr=getResources().getStringArray(R.array.date);
        List<String> datesStr=new ArrayList<>();
        for(String s:dateStr) {
            datesStr.add(s);
        }
        setAllFilterData(dates,datesStr,dateKey);
        dateFilterView.setData(startDate,endDate,dates,true);

        // The lambda's dateIndex parameter shadows the field, so the field is set explicitly.
        // setCurDate and the arrows use it: 0 for month, 1 for quarter, 2 for year.
        dateFilterView.addItemClickListener((clickedId, dateIndex) -> {
            isScollDate=true;
            AbookTotalActivity.this.dateIndex=dateIndex;
            // The confirm button applies the popup's own start and end dates as a custom range and
            // turns the arrows off.
            if(clickedId==R.id.tv_date_sure){
                startDate=dateFilterView.getStartDate();
                endDate=dateFilterView.getEndDate();
                tv_date_statistics.setText(CalendarUtils.formatStr3(startDate)+"-"+CalendarUtils.formatStr3(endDate));
                loadList();
                isScollDate=false;
            }else{
                // Any other click picks a preset period and restarts from the current month;
                // setCurDate then reloads the list.
                curYear= CalendarUtils.getCurYear();
                curMonth= CalendarUtils.getCurMonth();
                setCurDate();
            }
            iv_left.setVisibility(isScollDate?View.VISIBLE:View.INVISIBLE);
            iv_right.setVisibility(isScollDate?View.VISIBLE:View.INVISIBLE);
            if(filterPopView!=null) {
                filterPopView.dismiss();
            }
        });
    }

    /**
     * The two date-type labels are compared as strings in loadList and onItemClick, so they must
     * match those literals exactly.
     */
    private void loadDateTypes() {
        filterView=new SingleFilterView(mContext);
        List<String> types2=new ArrayList<>();
        types2.add("按实收日");
        types2.add("按应收日");
        setAllFilterData(dateTypes, types2,dateTypeKey);
        filterView.addItemClickListener(itemClickListener);
    }

    /**
     * The house list is cleared and refilled on a worker thread. "全部房产" is put first so that the
     * checked default means all houses.
     */
    private void loadHouseData() {
        new Thread(() -> {
            houses.clear();
            List<String> list = AbookDao.getHouses();
            list.add(0,"全部房产");
            setAllFilterData(houses, list,houseKey);
        }).start();
    }

    /**
     * Called again whenever the house changes; the query uses the houseStr current when the thread
     * runs.
     */
    private void loadRoomData() {

        new Thread(() -> {
            rooms.clear();
            List<String> list2=AbookDao.getRooms(houseStr);
            setAllFilterData(rooms, list2,roomKey);
        }).start();
    }

    /**
     * Copies the DAO's path array into a list so setAllFilterData can mark its first entry as
     * checked.
     */
    private void loadPathData() {
        new Thread(() -> {
            String[] pathArr=AbookDao.getAllPath();
            List<String> pathList=new ArrayList<>();
            paths.clear();
            for(String s:pathArr) {
                pathList.add(s);
            }
            setAllFilterData(paths,pathList,pathKey);
        }).start();
    }

    /**
     * Appends to the target list without clearing it, so the callers clear it first; item 0 is
     * always marked checked.
     */
    private void setAllFilterData(List<KeyValueInfo> list,List<String> data,String key){
        for (int i = 0; i < data.size(); i++) {
            KeyValueInfo keyValueInfo = new KeyValueInfo(key, data.get(i));
            if (i == 0) {
                keyValueInfo.setChecked(true);
            }
            list.add(keyValueInfo);
        }
    }

    private PieView pv_abook;

    private ArrayList<SliceValue> sliceValues=new ArrayList<>();

    /**
     * 加载数据
     */
    public void loadList()
    {

        // Reads every filter field on a worker thread. The category query takes abookType, but the
        // balance query does not, so the balance ignores the income/expense switch.
        new Thread(()-> {
            // Loads run one at a time, so the last one reads the latest filters and sets both
            // fields after every other load.
            synchronized (AbookTotalActivity.this) {
                // Picks which date string the DAO queries receive: the received-date label maps to
                // "ToAccountDate" and any other label to "PayDate".
                String dateType=dateTypeStr.equals("按实收日")?"ToAccountDate":"PayDate";
                tempList = AbookDao.getTotalAbook(dateType, startDate, endDate,houseStr,roomStr,pathStr,abookType);
                abook = AbookDao.getTotalMoney(dateType, startDate, endDate,houseStr,roomStr,pathStr);
                Message msg = handler.obtainMessage(4);
                msg.obj = "SUCCESS";
                handler.sendMessage(msg);
            }
        }).start();
    }
    MyPullView.OnDownRefreshListener onDownRefreshListener = () -> SynchroDataUtil.SynchroData();
    /**
     * Runs on the main thread. Only message 4 carries data, and loadList always sends it with
     * "SUCCESS"; any other retcode goes to handleError.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs before anything else so a progress dialog is closed even when the result is an
            // error.
            closeProcessDialog();
            String retcode = (String) msg.obj;
            if ("SUCCESS".equals(retcode)) {
                switch (msg.what) {

                    case 4:

                        ll_loading.setVisibility(View.GONE);
                        list.clear();

                        sliceValues.clear();
                        double total = 0;
                        double otherMoney=0;
                        double maxSeven=0;
                        // The list keeps every category row. The pie shows at most eight slices:
                        // the first seven entries as returned and one combined "其他" slice.
                        if (tempList != null && tempList.size() > 0) {
                            list.addAll(tempList);
                            int length=list.size();
                            // With more than seven entries, maxSeven sums the first seven. For
                            // example, ten rows of 100 give maxSeven 700.
                            if(list.size()>7){

                                for (int i=0;i<7;i++){
                                    maxSeven= AccountUtils.add(maxSeven, StringUtils.toDouble(list.get(i).getMoney()));
                                }
                            }
                            for (AccountBook a : list) {
                                total = AccountUtils.add(total, StringUtils.toDouble(a.getMoney()));
                            }
                            // total is summed before the "其他" row is inserted, so that row is not
                            // counted twice. With ten rows of 100, otherMoney is 1000 - 700 = 300.
                            if(list.size()>7){
                                otherMoney=total-maxSeven;
                                AccountBook otherBook=new AccountBook();
                                otherBook.setReason("其他");
                                otherBook.setMoney(otherMoney+"");
                                if (abookType==0) {
                                    otherBook.setType(0);
                                }else{
                                    otherBook.setType(1);
                                }
                                // Inserted at position 7 while rows 8 and onward stay in the list,
                                // so the list shows eight rows before the remaining ones. length
                                // becomes 8 so only the first eight become slices.
                                list.add(7,otherBook);
                                length=8;
                            }

                            // Each slice gets its color from its index and abookType, so income
                            // and expense charts use different palettes.
                            for (int i=0;i<length;i++) {
                                AccountBook book=list.get(i);
                                SliceValue tempSliceValue =new SliceValue(book.getReason(), AppUtils.str2Float(book.getMoney()), ColorUtils.pickColor(i,abookType),book.getMoney());
                                sliceValues.add(tempSliceValue);

                            }
                            // Walks from the last slice to the first. Any slice under 2% of total
                            // is raised to total*0.02, and the first slice is lowered to make up
                            // for it. For example, with total 1000, a slice of 10 becomes 20.
                            for (int i = sliceValues.size() - 1; i >= 0; i--) {
                                SliceValue sliceValue=sliceValues.get(i);
                                SliceValue sliceValueTop=sliceValues.get(0);
                                // Dividing by total is only reached when tempList is non-empty;
                                // with an empty result this loop never runs.
                                if (sliceValue.getValueScore()/total<0.02){
                                    double dis=total*0.02;
                                    sliceValue.setValueScore(dis);
                                    sliceValueTop.setValueScore(sliceValueTop.getValueScore()-dis+sliceValue.getValueScore()/total);
                                }
                            }
                        } else {
                            sliceValues = new ArrayList<>();
                        }

                        // The adapter gets the category total so each row can be measured against
                        // it; the header shows the same total.
                        pv_abook.SetPieData(sliceValues);
                        adapter.setTotal(total);
                        adapter.notifyDataSetChanged();

                        // A negative balance is shown as formatted, a positive one gets a leading
                        // "+", and exactly zero shows "0.00".
                        if (abook.getTotal() < 0) {
                            tv_abook_total.setText("结余\n" + AppUtils.doble2StrByFlot(abook.getTotal()));
                        } else if (abook.getTotal() > 0) {
                            tv_abook_total.setText("结余\n+" + AppUtils.doble2StrByFlot(abook.getTotal()));
                        } else {
                            tv_abook_total.setText("结余\n" + "0.00");
                        }
                        tv_abook_type_total.setText(AppUtils.doble2StrByFlot(total));
                        break;
                    default:
                        break;
                }
            } else {
                handleError(new AppApi.AppApiResponse(retcode, null));
            }

            // Ends the pull-to-refresh animation only if a pull-down started it.
            if (msg.what == 4) {
                if (pullView.getDown_refreshing())
                    pullView.setRefreshingResult(true, 0);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_house:
                // The house, path and room bars all swap their list into the one shared
                // filterView. Type 2 anchors the popup under the filter bar.
                filterView.changeFilterData(houses);
                showFilterView(2,filterView);
                break;
            case R.id.ll_receipt_path:
                filterView.changeFilterData(paths);
                showFilterView(2,filterView);
                break;
            case R.id.ll_room:
                filterView.changeFilterData(rooms);
                showFilterView(2,filterView);
                break;
            case R.id.ll_date_type:
                filterView.changeFilterData(dateTypes);
                showFilterView(1, filterView);

                break;
            case R.id.ll_date_filter:
                showFilterView(1, dateFilterView);
                break;
            case R.id.iv_left:
                // Arrow taps are ignored while a custom range is active.
                if (!isScollDate) return;
                switch (dateIndex){
                    case 0:
                        if (--curMonth <= 0) {
                            curMonth = 12;
                            curYear--;
                        }
                        break;
                    case 1:
                        // Stepping back a quarter can drop to zero or below; the month then jumps
                        // to 12 of the previous year. For example, month 2 becomes -1, then
                        // December, which lands in the prior year's fourth quarter.
                        curMonth-=3;
                        if (curMonth <= 0) {
                            curMonth = 12;
                            curYear--;
                        }
                        break;
                    case 2:
                        curYear--;
                        break;
                }
                setCurDate();
                break;
            case R.id.iv_right:
                if (!isScollDate) return;
                switch (dateIndex){
                    case 0:
                        if (++curMonth > 12) {
                            curMonth = 1;
                            curYear++;
                        }
                        break;
                    case 1:
                        // Month 11 becomes 14, which wraps to January of the next year, the first
                        // quarter after the fourth.
                        curMonth+=3;
                        if (curMonth > 12) {
                            curMonth = 1;
                            curYear++;
                        }
                        break;
                    case 2:
                        curYear++;
                        break;
                }
                setCurDate();
                break;
            case R.id.ll_abook_type_check:
                // Switches between 0 (income) and 1 (expense), updates the header labels, color
                // and icon to match, and reloads.
                if (abookType==0){
                    abookType=1;
                    tv_abook_type.setText("总支出");
                    tv_abook_type2.setText("切换收入");
                    tv_abook_type_total.setTextColor(CommonUtils.getColor(R.color.text_state_color2));
                    iv_switch.setBackgroundResource(R.drawable.abook_expend_switch);
                }else{
                    abookType=0;
                    tv_abook_type.setText("总收入");
                    tv_abook_type2.setText("切换支出");
                    tv_abook_type_total.setTextColor(CommonUtils.getColor(R.color.text_state_color1));
                    iv_switch.setBackgroundResource(R.drawable.abook_income_switch);
                }
                loadList();
                break;
            default:
                break;
        }
    }

    /**
     * 显示Filter
     */
    private void showFilterView(int type, BasePopViewCustom filterView){
        // Type 1 anchors the popup to the date bar; any other type anchors it to the filter bar.
        filterPopView=filterView;
        filterPopView.showPopupWindow(type==1?ll_date_filter:ll_filter);
    }

    /**
     * set date for filter and Top view
     */
    private void setCurDate() {
        // Each case sets the header label and the start and end dates for the selected period
        // length, then every path ends in loadList.
        switch (dateIndex){
            case 0:
                tv_date_statistics.setText(CalendarUtils.getDaysByYearMonth(curYear, curMonth));
                startDate= CalendarUtils.formatStr(curYear + "-" + curMonth + "-" + "01");
                endDate= CalendarUtils.formatStr(curYear + "-" + curMonth + "-" + CalendarUtils.getDaysByYM(curYear, curMonth));
                break;
            case 1:
                // The quarter's start and end months come from a string of the form "start-end"
                // and are parsed into integers.
                String dateStr= CalendarUtils.getQuartersTempByYearMonth(curYear, curMonth);
                String[] dateArr=dateStr.split("-");
                int start1=Integer.parseInt(dateArr[0]);
                int end1=Integer.parseInt(dateArr[1]);
                tv_date_statistics.setText(CalendarUtils.getQuartersByYearMonth(curYear, curMonth));
                startDate= CalendarUtils.formatStr(curYear + "-" + start1 + "-" + "01");
                endDate= CalendarUtils.formatStr(curYear + "-" + end1 + "-" + CalendarUtils.getDaysByYM(start1,end1));
                break;
            case 2:
                // A year always spans January 1 to December 31 of curYear.
                tv_date_statistics.setText(CalendarUtils.getYearsByYear(curYear));
                startDate= CalendarUtils.formatStr(curYear + "-" + "01-01");
                endDate= CalendarUtils.formatStr(curYear + "-" + "12-31");
                break;
        }
        loadList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem goes through the ListView's wrapping adapter, so the header offset in position
        // is already accounted for. Tapping the "其他" row sends "其他" as the reason.
        String reason=((AccountBook)parent.getAdapter().getItem(position)).getReason();
        String money=((AccountBook)parent.getAdapter().getItem(position)).getMoney();
        Intent intent=new Intent(mContext,AbookTotalDetailActivity.class);
        // The date type is sent as 0 for the received-date label and 1 otherwise, together with
        // the current filters, so the detail screen can repeat the same query.
        int dateType=dateTypeStr.equals("按实收日")?0:1;
        intent.putExtra("dateType",dateType);
        intent.putExtra("startDate",startDate);
        intent.putExtra("endDate",endDate);
        intent.putExtra("reasonStr",reason);
        intent.putExtra("houseStr",houseStr);
        intent.putExtra("roomStr",roomStr);
        intent.putExtra("pathStr",pathStr);
        intent.putExtra("money",money);
        intent.putExtra("abookType",abookType);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            // receiver is null only if registration never ran.
            AbookTotalActivity.super.unregisterReceiver(receiver);
        }
    }

    // 登记广播接收者
    private ResetAbookListReceiver receiver = null;

    /**
     * Uses the base activity's registerReceiver overload, which takes several action strings for
     * one receiver.
     */
    private void registeResetListReceiver() {
        receiver = new ResetAbookListReceiver();
        super.registerReceiver(receiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.AbookCreditAdd,
                Constants.AbookCreditDelete,
                Constants.AbookCreditUpdate);
    }

    private class ResetAbookListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            //如果需要同步
            if(Constants.SYN_REFRESH.equals(intent.getAction())){
                // For SYN_REFRESH, only the refresh indicator is shown. Every other registered
                // action reloads the list with the current filters.
                pullView.setRefreshing(true);
            }else {
                loadList();
            }
        }
    }
}
