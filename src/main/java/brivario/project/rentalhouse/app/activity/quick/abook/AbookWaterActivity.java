/*
 * Shows bills as one row per month across a chosen month, quarter, year or custom range, with
 * income, expense and total in a header row above the list. The date range from the arrows or the
 * period popup, plus the filter screen's choices, feeds loadData. loadData queries on a worker
 * thread and hands the result to the handler, whose case 4 rebuilds the month rows, fills in their
 * sums and expands the month whose day groups were loaded. A month row loads its day groups when
 * tapped. Bill broadcasts and deletes started from a row trigger a reload, and a sequence number
 * keeps only the newest load's result.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountFilterActivity;
import brivario.project.rentalhouse.app.adapter.AbookWaterAdapter;
import brivario.project.rentalhouse.app.adapter.base.HeaderAndFooterWrapper;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.popupWindow.AbookTotalFilterView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;

import razerdp.basepopup.BasePopupWindow;
import brivario.project.rentalhouse.app.common.Constants;

public class AbookWaterActivity extends BaseActivity {

    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_water;
    private AbookWaterAdapter mAdapter;
    private HeaderAndFooterWrapper headAdapter;//添加头部
    private List<AccountBook> waters;

    private Context mContext;

    private TextView tv_year;//年月
    private TextView tv_total;//总额
    private TextView tv_income; //收入
    private TextView tv_expend;//开支
    private TextView tv_date_filter;// 时间筛选文本

    private ImageView iv_left;//日期筛选左按钮
    private ImageView iv_right;//日期筛选右按钮
    private ImageView iv_arrow1;//下拉框右小箭头
    private ImageView iv_filter;//搜索条件

    private int curYear;
    private int curMonth;
    private int dateIndex = 2;//筛选时间索引， 0为月， 1为季度，2为年
    private String startDate = "";//开始时间
    private String endDate = "";//结束时间

    private List<KeyValueInfo> dates = new ArrayList<>();

    private boolean isScollDate = true;//是否支持日期切换,左右点击切换月，年，季度
    /**
     * Set from the last applied load; while it is 0 the record button shows a dialog instead of
     * opening the entry screen.
     */
    private long houseCount = 0;

    private double income = 0;
    private double expend = 0;
    private double total = 0;
    private double maxMoney = 0;
    AbookTotalFilterView dateFilterView;
    private String fixYearMonth;// 插入记录后需要定位到当月
    private List<AccountBook> templist;//查询第一步获取每个月汇总数据
    private List<AccountBook> tempChildren;//账单明细数据
    /**
     * Set when the scroll target lay below the visible rows, so RecyclerViewListener finishes the
     * move to mIndex once scrolling stops.
     */
    private boolean move;
    private int currPos;
    private int mIndex;
    /**
     * Set after a delete or an update broadcast so the adapter's next scroll request is skipped
     * once, then cleared.
     */
    private boolean isModify;
    private int loadSeq;//最近一次加载的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_water);
        mContext = this;
        initHead();
        initView();
        loadData();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        tv_head_middle.setText(R.string.text_abook_water_title);
        btn_head_right.setText("记一笔");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        // The sticky date bar must be bound before setCurDate runs further down, because
        // setCurDate writes tv_year.
        initStickView();
        // 向head_view中添加布局
        View head_view = LayoutInflater.from(this).inflate(R.layout.view_abook_water_head, null);
        tv_total = head_view.findViewById(R.id.tv_total);
        tv_income = head_view.findViewById(R.id.tv_income);
        tv_expend = head_view.findViewById(R.id.tv_expend);

        waters = new ArrayList<>();
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_water = findViewById(R.id.rv_water);
        rv_water.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        this.linearLayoutManager = new LinearLayoutManager(mContext);
        rv_water.setLayoutManager(linearLayoutManager);
        mAdapter = new AbookWaterAdapter(mContext, waters);
        curYear = CalendarUtils.getCurYear();
        curMonth = CalendarUtils.getCurMonth();
        initHeaderAndFooter(head_view);

        rv_water.setAdapter(headAdapter);

        mAdapter.setOnItemClickListener((view, viewHolder, postion) -> {
            // The wrapper's positions count the header view, so the header and footer counts are
            // subtracted to get an index into waters.
            postion = postion - headAdapter.getHeadersCount() - headAdapter.getFootersCount();
            AccountBook accountBook = waters.get(postion);
            int nodeId = accountBook.getNodeId();
            // Only month rows expand here; groupList marks day groups with nodeId 1 and single
            // bills with 2, so taps on those do nothing in this listener.
            if (nodeId == 0) {
                loadChildren(accountBook, postion);
            }
        });

        mAdapter.setItemViewClick(listItemViewClick);
        swipe_refresh.setColorSchemeColors(mContext.getResources().getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> {
            // Pull-to-refresh only starts a sync here and does not call loadData itself.
            SynchroDataUtil.SynchroData();
        });

        mAdapter.setOnScrollToListener(index -> {
            // After a delete or an update, the first scroll request following the reload is
            // swallowed and the flag reset, so the list does not jump to the expanded month.
            if (!isModify) {
                moveToPosition(index);
            } else {
                isModify = false;
            }
        });

        rv_water.addOnScrollListener(new RecyclerViewListener());

        // setCurDate must run before setFilterDate, which hands startDate and endDate to the
        // popup. setCurDate also starts a load, so swipe_refresh must already be bound.
        setCurDate();
        setFilterDate();
    }

    private void initHeaderAndFooter(View headerContent) {
        // The header row gets a fixed 54dp height and a 10dp bottom gap, both converted to pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(mContext, 54));
        lp.setMargins(0, 0, 0, Tools.dip2px(mContext, 10));
        headerContent.setLayoutParams(lp);

        // The adapter is wrapped so the totals header scrolls as the list's first item; the
        // RecyclerView is given the wrapper, not mAdapter.
        headAdapter = new HeaderAndFooterWrapper(mAdapter);
        headAdapter.addHeaderView(headerContent);
    }

    private void initStickView() {
        tv_year = findViewById(R.id.tv_year);
        iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);
        tv_date_filter = findViewById(R.id.tv_date_filter);
        iv_arrow1 = findViewById(R.id.iv_arrow1);
        iv_filter = findViewById(R.id.iv_filter);

        iv_left.setOnClickListener(onClickListener);
        iv_right.setOnClickListener(onClickListener);
        tv_year.setOnClickListener(onClickListener);
        tv_date_filter.setOnClickListener(onClickListener);
        iv_filter.setOnClickListener(onClickListener);
    }

    /**
     * Derives the label and the startDate/endDate range from dateIndex, curYear and curMonth, then
     * reloads. In year mode the range is the whole of curYear and curMonth is left unchanged.
     */
    private void setCurDate() {
        switch (dateIndex) {
            case 0://月
                tv_year.setText(CalendarUtils.getDaysByYearMonth(curYear, curMonth));
                startDate = CalendarUtils.formatStr(curYear + "-" + curMonth + "-01");
                endDate = CalendarUtils.formatStr(curYear + "-" + curMonth + "-" + CalendarUtils.getDaysByYM(curYear, curMonth));
                break;
            case 1://季度
                // The quarter string is split on '-' into the first and last month numbers of the
                // quarter, which become the start and end months of the range.
                String[] quarter = CalendarUtils.getQuartersTempByYearMonth(curYear, curMonth).split("-");
                int stm = Integer.parseInt(quarter[0]);
                int etm = Integer.parseInt(quarter[1]);
                tv_year.setText(CalendarUtils.getQuartersByYearMonth(curYear, curMonth));
                startDate = CalendarUtils.formatStr(curYear + "-" + stm + "-01");
                endDate = CalendarUtils.formatStr(curYear + "-" + etm + "-" + CalendarUtils.getDaysByYM(stm, etm));
                break;
            case 2://年
                tv_year.setText(CalendarUtils.getYearsByYear(curYear));
                startDate = CalendarUtils.formatStr(curYear + "-01-01");
                endDate = CalendarUtils.formatStr(curYear + "-12-31");
                break;
        }
//       取默认日期，已取数据或插入数据以取得的时间为准
        if (TextUtils.isEmpty(fixYearMonth)) {
            // fixYearMonth names the month whose day groups get expanded. It is only seeded here
            // when empty, because each applied load overwrites it with the month that load
            // queried.
            fixYearMonth = CalendarUtils.format(curYear + "-" + curMonth, "yyyy-MM");
        }
        loadData();
    }

    /**
     * Builds the period popup once. Each entry of R.array.date becomes a KeyValueInfo keyed by its
     * index, and the entry equal to dateIndex starts checked.
     */
    private void setFilterDate() {
        dateFilterView = new AbookTotalFilterView(mContext);
        String[] array = getResources().getStringArray(R.array.date);
        for (int i = 0; i < array.length; i++) {
            KeyValueInfo keyValueInfo = new KeyValueInfo(i, array[i]);
            if (i == dateIndex) {
                keyValueInfo.setChecked(true);
            }
            dates.add(keyValueInfo);
        }
        dateFilterView.setData(startDate, endDate, dates, true);
        dateFilterView.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AnimatorUtils.rotateArrow(iv_arrow1, AnimatorUtils.AnimationDown);
            }
        });
        // date is the chosen period index. Confirming a custom range takes the popup's own start
        // and end, shows both in tv_year and turns off arrow stepping. Any other item resets to
        // the current year and month and derives the range for that period.
        dateFilterView.addItemClickListener((view, date) -> {
            isScollDate = true;
            dateIndex = date;
            switch (view) {
                case R.id.tv_date_sure:
                    startDate = dateFilterView.getStartDate();
                    endDate = dateFilterView.getEndDate();
                    tv_year.setText(CalendarUtils.formatStr3(startDate) + "-" + CalendarUtils.formatStr3(endDate));
                    loadData();
                    isScollDate = false;
                    break;
                default:
                    curYear = CalendarUtils.getCurYear();
                    curMonth = CalendarUtils.getCurMonth();
                    setCurDate();
                    break;
            }
            // The arrows are hidden for a custom range, matching the isScollDate checks in their
            // click handlers.
            iv_left.setVisibility(isScollDate ? View.VISIBLE : View.GONE);
            iv_right.setVisibility(isScollDate ? View.VISIBLE : View.GONE);
            if (dateFilterView != null)
                dateFilterView.dismiss();
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.tv_year:
                case R.id.tv_date_filter:
                    // Fast repeated taps are ignored so the popup is not opened twice.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    showByView(dateFilterView, null, true);
                    break;
                case R.id.iv_left:
                    if (!isScollDate) return;
                    // Stepping back by month wraps month 1 to month 12 of the previous year. By
                    // quarter, curMonth 2 minus 3 gives -1, which becomes month 12 of the previous
                    // year.
                    switch (dateIndex) {
                        case 0://月
                            if ((--curMonth) <= 0) {
                                curMonth = 12;
                                curYear--;
                            }
                            break;
                        case 1://季度
                            curMonth -= 3;
                            if (curMonth <= 0) {
                                curMonth = 12;
                                curYear--;
                            }
                            break;
                        case 2://年
                            curYear--;
                            break;
                    }
                    setCurDate();
                    break;
                case R.id.iv_right:
                    if (!isScollDate) return;
                    // Stepping forward by month wraps month 12 to month 1 of the next year. By
                    // quarter, curMonth 11 plus 3 gives 14, which becomes month 1 of the next
                    // year.
                    switch (dateIndex) {
                        case 0://月
                            if ((++curMonth) > 12) {
                                curMonth = 1;
                                curYear++;
                            }
                            break;
                        case 1://季度
                            curMonth += 3;
                            if (curMonth > 12) {
                                curMonth = 1;
                                curYear++;
                            }
                            break;
                        case 2://年
                            curYear++;
                            break;
                    }
                    setCurDate();
                    break;
                case R.id.btn_head_right:
                    // houseCount comes from the last applied load, so until a load finishes it is
                    // still 0 and the dialog is shown.
                    if (houseCount == 0) {
                        showMessgeDialog(R.string.text_empty_house_title3,
                                R.string.text_empty_house_content3);
                    } else {
                        Intent intent = new Intent(mContext, AbookRecordTempActivity.class);
                        AbookWaterActivity.this.startActivity(intent);
                    }
                    break;
                case R.id.iv_filter://筛选条件
                    actionFilter();
                    break;
            }
        }
    };

    /**
     * Chooses which date bills are queried and grouped by: 0 uses the to-account date and 1 the
     * pay date.
     */
    int selectDateIdx = 0;//0--入账  1--交款
    private List<String> receiptPathNames = new ArrayList<>();
    private List<String> houseNames = new ArrayList<>();//房屋名称筛选
    /**
     * Request code passed when the filter screen is launched.
     */
    private int FILTER_CODE = 0;

    /**
     * Scrolls so the item at index ends at the top. For a target below the screen,
     * smoothScrollToPosition only brings it just into view, so the move flag lets
     * RecyclerViewListener finish the alignment once scrolling settles.
     */
    private void moveToPosition(int index) {
        this.mIndex = index;
        // 第一个可见位置
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        // 最后一个可见位置
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (index <= firstItem) {
            // 如果跳转位置firstItem 之前(表示第一个可见item之前)
            rv_water.smoothScrollToPosition(index);
        } else if (index <= lastItem) {
            // 跳转位置在firstItem 之后，lastItem 之前 (表示在当前屏幕可见范围内),则利用smoothScrollBy 来滑动到指定item
            int movePosition = index - firstItem;
            // getChildAt counts from the first visible child, so index minus firstItem picks the
            // target view; scrolling by its top moves it to the top edge.
            int top = rv_water.getChildAt(movePosition).getTop();
            rv_water.smoothScrollBy(0, top);
        } else {
            rv_water.smoothScrollToPosition(index);
            move = true;
        }
    }

    /**
     * Runs both queries on a new thread: the monthly summary rows for startDate..endDate, and the
     * bills of the single month curYear/curMonth grouped by day.
     */
    private void loadData() {
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        swipe_refresh.setRefreshing(true);
        // Each call takes a new sequence number and copies the fields it uses, so date or filter
        // changes made while the thread runs do not mix into this query. The house and path lists
        // are captured by reference.
        final int seq = ++loadSeq;
        final String qStart = startDate;
        final String qEnd = endDate;
        final int qYear = curYear;
        final int qMonth = curMonth;
        final int qDateIdx = selectDateIdx;
        final List<String> qHouses = houseNames;
        final List<String> qPaths = receiptPathNames;
        Thread thread = new Thread(() -> {
            long count = HouseDao.getHouseCount();
            List<AccountBook> list = AbookDao.getWaterMoneyByYear(qStart, qEnd, qHouses, qPaths, qDateIdx);
            String type = qDateIdx == 0 ? "ToAccountDate" : "PayDate";
            // The detail range covers one whole month: the first day of qMonth plus one month,
            // minus one day, gives its last day.
            String start = CalendarUtils.format(qYear + "-" + qMonth + "-01", "yyyy-MM-dd");
            String end = CalendarUtils.addMonth(start, 1);
            end = CalendarUtils.addDay(end, -1);
            List<AccountBook> billList = AbookDao.getAbookByPage(start, end, qHouses, qPaths, type);
            List<AccountBook> children = groupList(billList);
            // The result is posted to the handler's thread so fields and views are only touched
            // there. Message 4 is then handled directly rather than queued.
            handler.post(() -> {
                // Only the most recently started load is applied.
                if (seq != loadSeq) return;
                houseCount = count;
                templist = list;
                tempChildren = children;
                // Set to the month whose bills were loaded, so case 4 attaches tempChildren to
                // that month's row.
                fixYearMonth = CalendarUtils.format(qYear + "-" + qMonth, "yyyy-MM");
                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.handleMessage(msg);
            });
        });
        thread.start();
    }

    /**
     * When isExpend is true, the row is only toggled through the adapter. Otherwise the month's
     * bills are loaded off the UI thread, grouped by day and attached, and the row is toggled on
     * the UI thread. Unlike loadData, this reads selectDateIdx and the filter lists live from the
     * fields.
     */
    private void loadChildren(final AccountBook accountBook, final int postion) {
        if (accountBook.isExpend()) {
            mAdapter.onExpandOrHide(accountBook, postion);
            headAdapter.notifyDataSetChanged();
        } else {
            showProcessDialog(null);
            String start = CalendarUtils.format(accountBook.getYear() + "-" + accountBook.getMonth() + "-01", "yyyy-MM-dd");
            String end = CalendarUtils.addMonth(start, 1);
            end = CalendarUtils.addDay(end, -1);
            String finalEnd = end;
            Thread thread = new Thread(() -> {
                String dateType = (selectDateIdx == 0) ? "ToAccountDate" : "PayDate";
                List<AccountBook> billList = AbookDao.getAbookByPage(start, finalEnd, houseNames, receiptPathNames, dateType);
                List<AccountBook> children = groupList(billList);
                accountBook.setChildren(children);
                AbookWaterActivity.this.runOnUiThread(() -> {
                    closeProcessDialog();
                    mAdapter.onExpandOrHide(accountBook, postion);
                    headAdapter.notifyDataSetChanged();
                });
            });
            thread.start();
        }
    }

    /**
     * Resets the running sums and the row list before case 4 rebuilds them.
     */
    private void dataClean() {
        income = 0;
        expend = 0;
        total = 0;
        maxMoney = 0;
        waters.clear();
    }

    private void getYearMoney(AccountBook accountBook) {
        income += accountBook.getIncome();
        expend += accountBook.getExpend();
        total += accountBook.getTotal();
    }

    /**
     * Keeps the largest value among all months' income and absolute expense; for example, income
     * 300 and expense -500 give 500. The result goes to the adapter through setMaxMoney.
     */
    private void getMaxMoney(AccountBook accountBook) {
        if (accountBook.getIncome() > maxMoney) {
            maxMoney = accountBook.getIncome();
        }
        if (Math.abs(accountBook.getExpend()) > maxMoney) {
            maxMoney = Math.abs(accountBook.getExpend());
        }
    }

    /**
     * Built in a field initializer on the thread that creates the activity, so it uses that
     * thread's looper. It is handed to AbookUtils.delABookDOp with code 3 and called directly with
     * code 4 from loadData.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The progress dialog is closed for every message, whether it succeeded or not.
            closeProcessDialog();
           AppApi.AppApiResponse response = (AppApi.AppApiResponse) message.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (message.what) {
                    case 3://删除
                        // The flag makes the scroll request that follows this reload be skipped
                        // once.
                        isModify = true;
                        loadData();
                        break;
                    case 4://找月份
                        swipe_refresh.setRefreshing(false);
                        dataClean();
                        // Month rows are built from the current startDate and endDate. Summary
                        // rows in templist then fill in the sums by matching their ym with each
                        // row's ym.
                        getWaters();
                        int index = -1;
                        if (templist != null) {
                            // The header sums and the maximum take in every summary row, whether
                            // or not a month row matched it.
                            for (AccountBook accountBook : templist) {
                                getYearMoney(accountBook);
                                getMaxMoney(accountBook);
                                for (int i = 0; i < waters.size(); i++) {//更新收支,更新本月账单数据
                                    AccountBook water = waters.get(i);
                                    if (accountBook.getYm().equals(water.getYm())) {
                                        water.setIncome(accountBook.getIncome());
                                        water.setExpend(accountBook.getExpend());
                                        water.setTotal(accountBook.getTotal());
                                        // Only the row for fixYearMonth receives the loaded day
                                        // groups, and its index is kept so it can be expanded
                                        // after the loop.
                                        if (water.getYm().equals(fixYearMonth)) {
                                            water.setChildren(tempChildren);
                                            index = i;
                                        }
                                    }
                                }
                            }
                        }
                        tv_total.setText(AppUtils.doble2Str2(total));
                        tv_income.setText(AppUtils.doble2Str2(income));
                        // Expense is shown with a minus sign put in front of the formatted value.
                        tv_expend.setText("-" + AppUtils.doble2Str2(expend));
                        mAdapter.setMaxMoney(maxMoney);
                        mAdapter.setQueryDateType(selectDateIdx);
                        if (index > -1) {
                            mAdapter.onExpandChildren(index);
                        }
                        headAdapter.notifyDataSetChanged();
                        break;

                }
            } else {
                handleError(response);
            }
            // Also stops the refresh spinner when the load fails, since case 4 only stops it on
            // success.
            if (message.what == 4  && swipe_refresh.isRefreshing()) {
                swipe_refresh.setRefreshing(false);
            }
        }
    };

    /**
     * Groups bills under day parents in order of first appearance, using the map for lookup and
     * the list to keep order. Parents get nodeId 1 and the day in their to-account date field,
     * even in pay-date mode; bills get nodeId 2. A null input gives an empty list.
     */
    private List<AccountBook> groupList(List<AccountBook> billList) {
        List<AccountBook> list = new ArrayList<>();
        LinkedHashMap<String, AccountBook> map = new LinkedHashMap<>();
        if (null != billList) {
            double total = 0.00;
            for (AccountBook accountBook : billList) {
                String date = "";
                if (selectDateIdx == 0) {
                    date = accountBook.getToAccountDate(0);
                } else {
                    date = accountBook.getPayDate(0);
                }
                accountBook.setNodeId(2);
                AccountBook accountBook1 = map.get(date);//首次添加时为空
                if (null == accountBook1) {
                    accountBook1 = new AccountBook();
                    accountBook1.setNodeId(1);//是父节点
                    accountBook1.setToAccountDate(date);//父节点入账时间
                    map.put(date, accountBook1);
                    list.add(accountBook1);
                    // The running sum restarts whenever a new day key is first met, and it is
                    // written to the current parent after each bill. For example, 10 and 5 on one
                    // day and then 3 on the next give parents with totals of 15 and 3.
                    total = 0.00;
                }
                accountBook1.getChildren().add(accountBook);
                // Money strings go through Double.parseDouble, which throws NumberFormatException
                // on text that is not a number.
                total = AccountUtils.add(total, Double.parseDouble(accountBook.getMoney()));
                accountBook1.setTotal(total);
            }
        }
        return list;
    }

    /**
     * Rotates an arrow only when one is passed, and this class passes null. The popup is anchored
     * to iv_left and is shown only when clickin is true.
     */
    void showByView(BasePopViewCustom popView, ImageView imageView, boolean clickin) {
        if (imageView != null)
            AnimatorUtils.rotateArrow(imageView, clickin ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
        if (clickin) {//显示
            popView.showPopupWindow(iv_left);
        }
    }

    /**
     * 筛选记录内容
     */
    private void actionFilter() {
        // Sends the current filters to the filter screen with isWater set. On success, the
        // returned date type and lists replace the fields, the filter icon shows as full when any
        // house or path is chosen, and the list reloads.
        Bundle bundle = new Bundle();
        bundle.putInt("selectDateIdx", selectDateIdx);
        bundle.putStringArrayList("receiptPathNames", (ArrayList<String>) receiptPathNames);
        bundle.putStringArrayList("houseNames", (ArrayList<String>) houseNames);
        bundle.putBoolean("isWater", true);
        startActivityForResult(BillToAccountFilterActivity.class, bundle, FILTER_CODE, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                selectDateIdx = data.getIntExtra("selectDateIdx", 0);
                receiptPathNames = data.getStringArrayListExtra("receiptPathNames");
                houseNames = data.getStringArrayListExtra("houseNames");
                int value = (receiptPathNames.isEmpty() && houseNames.isEmpty()) ? R.drawable.ic_filter_white : R.drawable.ic_filter_white_full;
                iv_filter.setBackground(CommonUtils.getDrawable(value));
                loadData();//重新加载数据
            }

            @Override
            public void onCancel() {
            }
        });
    }

    //按月生成列表，从结束月份倒序到开始月份
    private void getWaters() {
        // Builds month rows from the endDate month back to the startDate month. end holds the
        // month before startDate, and the loop stops when stepping back reaches it, so a year
        // range gives twelve rows, December first and January last. The do-while always adds the
        // endDate month.
        String end = CalendarUtils.addMonth(startDate, -1).substring(0, 7);
        String start = endDate.substring(0, 7);
        do{
            AccountBook water = new AccountBook();
            water.setYm(start);
            String[] temp = start.split("-");
            water.setYear(Integer.parseInt(temp[0]));
            water.setMonth(Integer.parseInt(temp[1]));
            waters.add(water);
            start = CalendarUtils.addMonth(start+"-01", -1).substring(0, 7);
        }while (!end.equals(start));
    }

    AbookWaterAdapter.ItemViewClick listItemViewClick = new AbookWaterAdapter.ItemViewClick() {
        @Override
        public void viweOnclick(View v, AccountBook accountBook, int pos) {
            // pos is shifted by the wrapper's header and footer counts, as in the item click. A
            // tap on the row body opens the detail screen with the record; the delete button
            // passes the record and the handler to AbookUtils with code 3.
            pos = pos - headAdapter.getHeadersCount() - headAdapter.getFootersCount();
            currPos = pos;
            switch (v.getId()) {
                case R.id.main:
                    Intent intent = new Intent(mContext, AbookWaterDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("accountBook", accountBook);
                    intent.putExtras(bundle);
                    AbookWaterActivity.this.startActivity(intent);
                    break;
                case R.id.btn_del://删除
                    AbookUtils.delABookDOp(AbookWaterActivity.this, mContext, accountBook, handler, 3);
                    break;
            }
        }
    };

    ResetAbookListReceiver restListReceiver = null;//广播接收者

    /**
     * Registers through the base activity's helper for the bill add, delete and update broadcasts
     * and the two sync actions.
     */
    private void registeResetListReceiver() {
        restListReceiver = new ResetAbookListReceiver();
        super.registerReceiver(restListReceiver,
                Constants.AbookCreditAdd,//添加收入账单
                Constants.AbookCreditDelete,//删除收入账单
                Constants.AbookCreditUpdate,//修改收入账单
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH);
    }

    /**
     * 账单新增，修改，删除，同步完成后重新获取数据广播
     */
    private class ResetAbookListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            // SYN_REFRESH only shows the spinner. AbookCreditUpdate sets isModify and, having no
            // break, falls through to the reload that every other registered action triggers.
            switch (action) {
                case Constants.SYN_REFRESH:
                    swipe_refresh.setRefreshing(true);
                    break;
                case Constants.AbookCreditUpdate:
                    isModify = true;
                    // 继续执行重新加载
                default:
                    loadData();
                    break;
            }
        }
    }

    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 滚动停止
            // 判断是在哪个位置跳转，从而计算应该移动多少距离
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false;
                int n = mIndex - linearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < rv_water.getChildCount()) {
                    int top = rv_water.getChildAt(n).getTop();
                    rv_water.smoothScrollBy(0, top);
                }
            }
        }
    }
}
