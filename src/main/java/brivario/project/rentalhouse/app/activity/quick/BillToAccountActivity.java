/*
 * Shows bills for a date range on two pages, a received-payments list and a payments-out list,
 * held in a pager that cannot be swiped and switched by two header tabs. The range lives in
 * startDate and endDate, either as one day (dateIndex 0) or as a whole month (dateIndex 1). The
 * arrow buttons step the range, setCurDate relabels it, and loadList pushes the range and the
 * filter names from BillToAccountFilterActivity into both fragments and reloads them. A
 * batch-print mode applies only to the received page and passes its checked bills to
 * BillBatchPrintActivity through the static BillUnCollectActivity.bills list, which onDestroy
 * resets.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.AbookSearchTypeAdapter;
import brivario.project.rentalhouse.app.adapter.LeaseExpireFragmentAdapter;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.fragment.index.BillToAccountFragment;
import brivario.project.rentalhouse.app.fragment.index.BillToPayFragment;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

/**
 * 账单-->到账管理
 *
 **/
public class BillToAccountActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Page order matters: index 0 is the received fragment and index 1 the payment fragment,
     * matching currentIndex and the pager positions set in onClick.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private int currentIndex;
    private CustomViewPager vp_show;
    private BillToAccountFragment toAccountFragment;
    private BillToPayFragment toPayFragment;
    private LeaseExpireFragmentAdapter mFragmentAdapter;
    /**
     * These hold the filter selections returned by the filter screen, and both lists being empty
     * means no filter is active. They are created as ArrayList because actionFilter casts them to
     * ArrayList.
     */
    private List<String> receiptPathNames = new ArrayList<>();
    private List<String> houseNames = new ArrayList<>();
    private Context mContext;
    /**
     * Request code passed to startActivityForResult for the filter screen.
     */
    private int FILTER_CODE = 0;
    private ImageView iv_filter;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_date;
    private String startDate = "", endDate = "";
    /**
     * 0 selects a single-day range in which startDate equals endDate, and 1 selects a calendar
     * month from its first day to its last.
     */
    private int dateIndex = 0;
    private int curYear, curMonth;
    private AbookSearchTypeAdapter dateAdapter;
    public TextView tv_head_right, tv_bill_customer, tv_bill_owner;
    public LinearLayout ll_top,ll_print;
    public TextView tv_label, tv_total_customer, tv_total_owner;
    public LinearLayout ll_date_type_1_2;
    /**
     * 是否打印
     */
    private boolean isPrint;
    /**
     * One object is shared by both fragments, through their argument bundle and through setData,
     * and loadList overwrites its dates in place rather than creating a new one.
     */
    ToAccountSelectDateActivity.SelectDateInfo dateInfo;

    /**
     * Picking a date type resets the range around today: position 0 gives today as both ends, and
     * position 1 gives the current month. Any other position keeps the previous dates but still
     * updates dateIndex and the check mark, and it reloads through setCurDate.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            tv_date.setTextSize(14);
            dateIndex = position;
            curYear = CalendarUtils.getCurYear();
            curMonth = CalendarUtils.getCurMonth();
            dateAdapter.setCheck(position);
            if (dateIndex == 0) {
                startDate = CalendarUtils.getCurrentDate();
                endDate = startDate;
            } else if (dateIndex == 1) {
                startDate = CalendarUtils.formatStr(CalendarUtils.getCurYear() + "-" + CalendarUtils.getCurMonth() + "-01");
                // The month end is the next month's first day minus one day, so a 30-day month
                // spans day 1 to day 30 without a table of month lengths.
                endDate = CalendarUtils.addDay(CalendarUtils.addMonth(startDate, 1), -1);
            }
            setCurDate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_toaccount);
        mContext = this;
        initHead();
        initView();
    }

    private void initView() {
        // ll_head and iv_head_left are not declared in this class, so they are fields inherited
        // from BaseFragmentActivity.
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        iv_head_left = (ImageView) findViewById(R.id.iv_head_left);
        tv_head_right = (TextView) findViewById(R.id.tv_head_right);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_print = (LinearLayout) findViewById(R.id.ll_print);
        tv_label = (TextView) findViewById(R.id.tv_label);
        tv_total_customer = (TextView) findViewById(R.id.tv_total_customer);
        tv_total_owner = (TextView) findViewById(R.id.tv_total_owner);
        ll_date_type_1_2 = (LinearLayout) findViewById(R.id.ll_date_type_1_2);
        tv_bill_customer = (TextView) findViewById(R.id.tv_bill_customer);
        tv_bill_owner = (TextView) findViewById(R.id.tv_bill_owner);


        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setOnClickListener(this);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_date = (TextView) findViewById(R.id.tv_date);



        currentIndex = 0;
        toAccountFragment = new BillToAccountFragment();
        toPayFragment = new BillToPayFragment();
        // This must run after tv_date is found, because it writes the date label, and before the
        // bundle is built, because it creates dateInfo; building the bundle first would hand null
        // to both fragments.
        initQuery();
        Bundle bundle = new Bundle();
        // The same bundle, and so the same dateInfo instance, is given to both fragments.
        bundle.putSerializable("dateInfo", dateInfo);
        toAccountFragment.setArguments(bundle);
        toPayFragment.setArguments(bundle);
        mFragments.add(toAccountFragment);
        mFragments.add(toPayFragment);

        // Each fragment gets a back-reference to this activity, through which the public header
        // views and setSelectBillCount are reachable.
        toAccountFragment.setActivity(this);
        toPayFragment.setActivity(this);

        vp_show = (CustomViewPager) findViewById(R.id.vp_show);
        mFragmentAdapter = new LeaseExpireFragmentAdapter(getSupportFragmentManager(), mFragments);
        vp_show.setAdapter(mFragmentAdapter);
        vp_show.setCurrentItem(currentIndex);
        // Swiping is turned off, so pages change only through the two tabs in onClick, which keeps
        // currentIndex, the tab text sizes and the totals row in step with the page shown.
        vp_show.setPagingEnabled(false);

        tv_bill_customer.setOnClickListener(this);
        tv_bill_owner.setOnClickListener(this);
        tv_head_right.setOnClickListener(this);
        iv_head_left.setOnClickListener(this);

        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ll_print.setOnClickListener(this);

        // The screen starts on the received page with its total visible, matching currentIndex 0.
        showTotalView(R.id.tv_bill_customer);
    }

    /**
     * Any id other than tv_bill_customer is treated as the payment tab: the label switches to the
     * payment text and only the owner total is shown.
     */
    void showTotalView(int checkedId){
        tv_label.setText(R.id.tv_bill_customer == checkedId ? "到账金额" : "付款金额");
        tv_total_customer.setVisibility(R.id.tv_bill_customer == checkedId ? View.VISIBLE : View.GONE);
        tv_total_owner.setVisibility(R.id.tv_bill_customer == checkedId ? View.GONE : View.VISIBLE);
    }
    private void initQuery() {
        // The screen opens in month mode on the current month, so the label shows year and month
        // rather than month and day.
        dateIndex=1;

        startDate =  CalendarUtils.formatStr(CalendarUtils.getCurYear() + "-" + (CalendarUtils.getCurMonth() ) + "-01");
        endDate =  CalendarUtils.addDay(CalendarUtils.addMonth(startDate, 1), -1);
        // The label parts come from splitting startDate on dashes, so startDate must keep
        // year-month-day order with dash separators; part 0 is the year and part 1 the month.
        String[] dates = startDate.split("-");
        tv_date.setText(dates[0] + "年" + dates[1] + "月");

        List<String> dateTypes = new ArrayList<>();
        for(String type : getResources().getStringArray(R.array.date_toaacount_bill)){
            dateTypes.add(type);
        }
        dateAdapter = new AbookSearchTypeAdapter(this, dateTypes, R.layout.item_abook_total_filter);
        // The month entry is checked to match dateIndex 1.
        dateAdapter.setCheck(dateIndex);


        dateInfo = new ToAccountSelectDateActivity.SelectDateInfo();
        dateInfo.date_start = startDate;
        dateInfo.date_end = endDate;
    }

    /**
     * 根据条件动态变化
     */
    private void loadList() {
        // The current range is copied into dateInfo, and then both fragments receive the same
        // range and filters and reload, whichever page is visible.
        dateInfo.date_start = startDate;
        dateInfo.date_end = endDate;

        toAccountFragment.setData(dateInfo, receiptPathNames, houseNames);
        toPayFragment.setData(dateInfo, receiptPathNames, houseNames);
        toAccountFragment.loadList();
        toPayFragment.loadList();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.tv_bill_customer:
                // Tapping the tab that is already shown does nothing, which avoids a redundant
                // page switch and restyling.
                if (currentIndex == 0) {
                    return;
                }
                currentIndex = 0;
                vp_show.setCurrentItem(0);
                tv_bill_customer.setTextSize(18);
                tv_bill_owner.setTextSize(12);
                showTotalView(R.id.tv_bill_customer);
                // Batch print is offered only on the received page, because setPrint drives only
                // toAccountFragment.
                tv_head_right.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_bill_owner:
                if (currentIndex == 1) {
                    return;
                }
                currentIndex = 1;
                vp_show.setCurrentItem(1);
                tv_bill_customer.setTextSize(12);
                tv_bill_owner.setTextSize(18);
                showTotalView(R.id.tv_bill_owner);
                tv_head_right.setVisibility(View.GONE);
                break;
            case R.id.iv_filter:
                actionFilter();
                break;
            case R.id.iv_left:
                if (dateIndex == 0) {
                    // In day mode both ends move together by one day.
                    endDate = startDate = CalendarUtils.addDay(startDate, -1);
                } else if (dateIndex == 1) {
                    // In month mode the first day steps by one month and the end is recomputed
                    // from it. Stepping from a 31-day month to a 30-day one therefore ends on day
                    // 30 instead of carrying day 31 over.
                    startDate = CalendarUtils.addMonth(startDate, -1);
                    endDate = CalendarUtils.addDay(CalendarUtils.addMonth(startDate, 1), -1);
                }
                setCurDate();
                break;
            case R.id.iv_right:
                if (dateIndex == 0) {
                    endDate = startDate = CalendarUtils.addDay(startDate, 1);
                } else if (dateIndex == 1) {
                    // This is the same stepping as the left arrow, one day or one month forward.
                    startDate = CalendarUtils.addMonth(startDate, 1);
                    endDate = CalendarUtils.addDay(CalendarUtils.addMonth(startDate, 1), -1);
                }
                setCurDate();
                break;
            case R.id.ll_print:
                printBill();
                break;
            case R.id.tv_head_right: {
                setPrint();
                break;
            }
        }
    }

    private void actionFilter() {
        Bundle bundle = new Bundle();
        // The casts hold because both lists are created as ArrayList and are only ever replaced by
        // getStringArrayListExtra results. Only the two name lists are put in the bundle; no
        // date-type index or water flag is set.
        bundle.putStringArrayList("receiptPathNames", (ArrayList<String>) receiptPathNames);
        bundle.putStringArrayList("houseNames", (ArrayList<String>) houseNames);
        startActivityForResult(BillToAccountFilterActivity.class, bundle, FILTER_CODE, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                receiptPathNames = data.getStringArrayListExtra("receiptPathNames");
                houseNames = data.getStringArrayListExtra("houseNames");
                // With nothing selected in either list the plain filter icon is shown, and any
                // selection switches to the alternate icon to flag an active filter.
                boolean isDefault = receiptPathNames.isEmpty() && houseNames.isEmpty();
                iv_filter.setBackground(CommonUtils.getDrawable(isDefault ? R.drawable.ic_filter_blue : R.drawable.ic_filter_blue1));
                //重新加载列表
                loadList();
            }

            // Cancelling keeps the previous filters and skips the reload.
            @Override
            public void onCancel() {
            }
        });
    }

    private void setPrint() {
        // Each call flips the mode, so the header button acts as both entry and cancel.
        isPrint = !isPrint;
        if (isPrint) {
            // On entering print mode, the top bar fades and slides up by its own height, the pager
            // moves up by the same amount, and the print bar rises from the bottom. The heights
            // are read before the top bar is set to GONE.
            AnimatorUtils.AlphaTranslationTopView(ll_top, AnimatorUtils.AnimationUp, ll_top.getHeight());
            AnimatorUtils.TranslationY(vp_show, AnimatorUtils.AnimationUp, ll_top.getHeight());
            AnimatorUtils.AlphaTranslationBottomView(ll_print, AnimatorUtils.AnimationUp, ll_print.getHeight());
            ll_top.setVisibility(View.GONE);
        } else {
            // On leaving print mode, the three animations run downward and the top bar is shown
            // again.
            AnimatorUtils.AlphaTranslationTopView(ll_top, AnimatorUtils.AnimationDown, ll_print.getHeight());
            AnimatorUtils.TranslationY(vp_show, AnimatorUtils.AnimationDown, ll_top.getHeight());
            AnimatorUtils.AlphaTranslationBottomView(ll_print, AnimatorUtils.AnimationDown, ll_print.getHeight());
            ll_top.setVisibility(View.VISIBLE);
        }
        // While printing, the payment tab is hidden so the page cannot change away from the
        // selectable list. The received tab's text is reused as a selected-bill counter that
        // starts at zero.
        tv_bill_owner.setVisibility(isPrint?View.GONE:View.VISIBLE);
        tv_head_right.setText(isPrint ? "取消" : "批量打印");
        tv_bill_customer.setText(isPrint ? "已选0张账单":"租客账单");
        // Only the received fragment gets the print flag.
        toAccountFragment.setPrint(isPrint);
    }

    /**
     * 设置日期
     */
    private void setCurDate() {
        // Day mode shows parts 1 and 2 of the dashed startDate (month and day), and month mode
        // shows year and month. The label follows startDate only, since endDate is derived from
        // it.
        if (dateIndex == 0) {
            String[] dates = startDate.split("-");
            tv_date.setText(dates[1] + "月" + dates[2] + "日");
        } else if (dateIndex == 1) {
            String[] dates = startDate.split("-");
            tv_date.setText(dates[0] + "年" + dates[1] + "月");
        }
        //重新加载列表
        loadList();
    }
    /**
     * This rewrites the received tab's text, which serves as the selected-bill counter in print
     * mode; for example, a count of 3 gives 已选3张账单.
     */
    public void setSelectBillCount(int count){
        tv_bill_customer.setText("已选" + count + "张账单");
    }
    private void printBill() {
        // The bills are the received fragment's checked items. If none are checked, the user is
        // asked to pick bills and nothing opens.
        List<Bill> bills = toAccountFragment.getCheckItems();
        if (bills.size() == 0) {
            Tools.Toast_S(this, "请选择账单！");
            return;
        }
        // The selection reaches the print screen through a static field, not the Intent, so it
        // must be set before startActivity. The operation log entry is written after the screen is
        // launched.
        BillUnCollectActivity.bills = bills;
        startActivity(new Intent(this, BillBatchPrintActivity.class));
        OperationLogApi.AddLog("批量打印", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list is cleared when this screen closes so a later screen does not receive a
        // stale selection.
        BillUnCollectActivity.bills = new ArrayList<>();
    }
}
