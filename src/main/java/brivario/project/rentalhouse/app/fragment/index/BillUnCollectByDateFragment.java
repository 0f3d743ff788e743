/*
 * Groups uncollected bills under date-range headers measured from today, and gathers bills of the
 * clean type under their own header placed first. groupBills runs the base grouping, splits off
 * the clean bills and builds the date headers from oldBills in order of first appearance. It then
 * inserts the clean header at the front and has the base compute totals and refresh the adapter.
 * Headers go into bills and groupBills, children into contentBills.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillUnCollectByDateFragment extends BaseBillUnCollectFragment {
    //用于保存账单类型为2的账单
    private List<Bill> cleanBills = new ArrayList<>();
    private int titleIconColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView runs; this variant uses 0, the by-house variant 1.
        groupType = 0;
        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    public void groupBills() {
        super.groupBills();
        //分离账单类型为2的账单
        getCleanBills();
        //按日期合并
        groupBillsByDate();
        //将分离出的账单作为一组放到最前
        addCleanBillByDate();
        //计算金额
        super.calcTotalMoney();
        super.adapterChange();
        adapter.notifyDataSetChanged();
    }

    /**
     * 分离账单类型为2的账单
     */
    private void getCleanBills() {
        // Cleared first so a repeated grouping does not duplicate clean bills.
        cleanBills.clear();
        for (Bill b : oldBills) {
            if (b.getBillType() == Bill.cleanBill_type) {
                b.setNodeId(1);
                cleanBills.add(b);
            }
        }
    }

    private void addCleanBillByDate() {
        if (cleanBills.size() > 0) {

            Bill headerBill = new Bill();
            headerBill.setKey(CommonUtils.getString(R.string.title_activity_clear_bill));
            // On a header, status holds the drawable for its count badge; the clean group's is
            // red.
            headerBill.setStatus(R.drawable.wrap_round_bill_num_bg_red);
            bills.add(0, headerBill);
            headerBill.getChildren().addAll(cleanBills);

            groupBills.add(0, headerBill);
            // Clean children are appended after the date-grouped ones in contentBills, though
            // their header comes first in bills and groupBills.
            contentBills.addAll(cleanBills);
            for (Bill b : cleanBills) {
                b.group = headerBill;
            }
        }
    }


    private void groupBillsByDate() {
        Map<String, Bill> groupMap = new LinkedHashMap<>();
        for (Bill bill : oldBills) {
            String titleKey;
            //设置为子节点
            bill.setNodeId(1);
            // Whole days from today to the rent day, divided by 86,400,000 ms and truncated toward
            // zero. Example: a rent day 3 days ahead gives 3 and falls in the 7-day group with a
            // green badge; yesterday gives -1, overdue and red.
            long dayDiff = (CalendarUtils.formatDate(bill.getRentDay()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (1000 * 60 * 60 * 24);
            titleIconColor = R.drawable.wrap_round_bill_num_bg_default;
            // Clean bills were collected by getCleanBills and are skipped here, though they still
            // get nodeId 1.
            if (bill.getBillType() != Bill.cleanBill_type) {
                if (dayDiff < 0) {
                    titleIconColor = R.drawable.wrap_round_bill_num_bg_red;
                    titleKey = CommonUtils.getString(R.string.text_billtimeout);
                } else if (dayDiff == 0) {
                    titleIconColor = R.drawable.wrap_round_bill_num_bg_orange;
                    titleKey = CommonUtils.getString(R.string.text_bill_today);
                } else if (dayDiff <= 7) {
                    titleIconColor = R.drawable.wrap_round_bill_num_bg_green;
                    titleKey = CommonUtils.getString(R.string.text_billtime7);
                } else if (dayDiff <= 30) {
                    // Ranges run 8 to 30, 31 to 90, 91 to 180 and 181 to 365 days, then beyond a
                    // year; from 8 days on the badge stays default.
                    titleKey = CommonUtils.getString(R.string.text_billtime30);
                } else if (dayDiff <= 90) {
                    titleKey = CommonUtils.getString(R.string.text_billtime3moth);
                } else if (dayDiff <= 180) {
                    titleKey = CommonUtils.getString(R.string.text_billtimehalfyear);
                } else if (dayDiff <= 365) {
                    titleKey = CommonUtils.getString(R.string.text_billtimeyearin);
                } else {
                    titleKey = CommonUtils.getString(R.string.text_billtimeyearout);
                }

                // The LinkedHashMap keeps headers in the order their first bill appears in
                // oldBills, not in range order.
                Bill headerBill = groupMap.get(titleKey);
                //生成父节点
                if (headerBill == null) {
                    headerBill = new Bill();
                    headerBill.setKey(titleKey);
                    headerBill.setStatus(titleIconColor);
                    bills.add(headerBill);
                    groupMap.put(titleKey, headerBill);
                    groupBills.add(headerBill);
                }

                //将父节点赋予子节点
                bill.group = headerBill;
                headerBill.getChildren().add(bill);
                //添加到账单总集合
                contentBills.add(bill);
            }
        }
    }
}
