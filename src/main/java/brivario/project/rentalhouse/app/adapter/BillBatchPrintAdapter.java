/*
 * Lists bills for batch printing in a ListView adapter, one row per bill with house, room and
 * tenant names, the rent day and the total, plus a checkbox. The selection lives in checkedArray,
 * indexed the same as bills, and checkNum counts the selected rows. setCheckedArray or
 * setCheckedAll(false) must allocate the array before rows are drawn or the selection is read, and
 * again after the list changes size. Callers flip single rows with setChecked and collect the
 * result with getCheckList or getCheckIds.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class BillBatchPrintAdapter extends BaseAdapter {

    private Context mContext;
    private List<Bill> bills;
    /**
     * Has the length bills had when it was allocated, so it must be reallocated after the list
     * changes to keep indexes matching.
     */
    private boolean[] checkedArray;
    int checkNum = 0;

    public BillBatchPrintAdapter(Context context, List<Bill> bills) {
        mContext = context;
        this.bills = bills;
    }

    @Override
    public int getCount() {
        return bills != null ? bills.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (bills != null) {
            obj = bills.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when the list is reordered or items
        // are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quick_batch_print, null);
            viewHolder.tv_item_time = convertView.findViewById(R.id.tv_item_time);
            viewHolder.tv_item_name = convertView.findViewById(R.id.tv_item_name);
            viewHolder.tv_item_money = convertView.findViewById(R.id.tv_item_money);
            viewHolder.cb_select = convertView.findViewById(R.id.cb_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Bill bill = bills.get(position);
        Customer c = bill.customer;
        Room r = c.room;
        House h = r.house;
        // The checkbox is set on every bind because a recycled row still shows the state of the
        // bill it last displayed.
        if (checkedArray[position]) {
            viewHolder.cb_select.setChecked(true);
        } else {
            viewHolder.cb_select.setChecked(false);
        }
        // The title reads "house - room - customer"; it walks bill to customer to room to house,
        // so each link must be set.
        viewHolder.tv_item_name.setText(h.getHouseName() + " - " + r.getRoomName() + " - " + c.getName());
        viewHolder.tv_item_time.setText(CalendarUtils.format1(bill.getRentDay()) + " " + mContext.getString(R.string.head_title_bill));
        viewHolder.tv_item_money.setText(AppUtils.doble2Str2(bill.getTotalMeoney()));
        return convertView;
    }


    /**
     * 重置选中状态
     */
    public void setCheckedArray() {

        // Drops every selection by making a new all-false array sized to the current list and
        // zeroing the count.
        checkedArray = new boolean[bills.size()];
        checkNum = 0;
    }

    public int getCheckNum() {
        return checkNum;
    }

    /**
     * 设置某项的选中状态
     */
    public void setChecked(boolean b, int position) {
        checkedArray[position] = b;
        if (b) {
            checkNum++;
        } else {
            checkNum--;
        }
    }

    /**
     * 获得某项是否选中
     */
    public boolean getChecked(int position) {
        return checkedArray[position];
    }

    /**
     * 获得选中项
     */
    public List<Bill> getCheckList() {
        List<Bill> newList = new ArrayList<>();
        // Walks the array in index order, so the returned bills keep their order in the list.
        for (int i = 0; i < checkedArray.length; i++) {
            if (checkedArray[i]) {
                newList.add(bills.get(i));
            }
        }
        return newList;
    }

    /**
     * 获得选中项Id取逗号分隔
     */
    public String getCheckIds() {
        String ids = "";
        // Joins the ids of the selected bills with commas; for example, rows 0 and 2 selected with
        // ids 5 and 9 give "5,9", and no selection gives an empty string.
        for (int i = 0; i < checkedArray.length; i++) {
            if (checkedArray[i]) {
                if (!ids.isEmpty()) {
                    ids += ",";
                }
                ids += bills.get(i).getId();
            }
        }
        return ids;
    }

    /**
     * 设置全选
     */
    public void setCheckedAll(boolean b) {
        // A null or empty list returns before the array or the count is touched.
        if (bills == null || bills.size() == 0) {
            return;
        }
        if (b) {

            // Selecting all sets the count straight to the list size instead of counting rows.
            checkNum = bills.size();
            for (int i = 0; i < checkedArray.length; i++) {
                checkedArray[i] = b;
            }

        } else {
            checkNum = 0;
            // Clearing all allocates a fresh array, which also resizes it to the current list.
            checkedArray = new boolean[bills.size()];
        }
    }

    public class ViewHolder {
        private TextView tv_item_time;          //日期
        private TextView tv_item_money;        //金额
        private TextView tv_item_name;      //标题
        private CheckBox cb_select;          //是否选中

    }
}
