/*
 * Groups uncollected bills under one header per house, in the order each house first occurs in
 * oldBills, then has the base compute totals and refresh the adapter.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Bill;

public class BillUnCollectByHouseFragment extends BaseBillUnCollectFragment {


    private int titleIconColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This variant uses groupType 1; the by-date variant uses 0.
        groupType = 1;
        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    public void groupBills() {
        super.groupBills();
        //按房源合并
        groupBillsByHouse();
        //计算金额
        super.calcTotalMoney();
        super.adapterChange();
        adapter.notifyDataSetChanged();
    }

    private void groupBillsByHouse() {
        String titleKey;
        Map<String, Bill> groupMap = new LinkedHashMap<>();
        for (Bill bill : oldBills) {
            //设置为子节点
            bill.setNodeId(1);

            titleIconColor = R.drawable.wrap_round_bill_num_bg_default;
            // Keys on the house id, so two houses with the same name stay apart; the name is
            // copied onto the header for display. Every bill must have its customer, room and
            // house set.
            titleKey = bill.customer.room.house.getId();

            Bill headerBill = groupMap.get(titleKey);
            //生成父节点
            if (headerBill == null) {
                headerBill = new Bill();
                headerBill.setKey(titleKey);
                headerBill.setHouseName(bill.customer.room.house.getHouseName());
                headerBill.setStatus(titleIconColor);
                // A new header goes into both bills and groupBills; children go only to
                // contentBills.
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
