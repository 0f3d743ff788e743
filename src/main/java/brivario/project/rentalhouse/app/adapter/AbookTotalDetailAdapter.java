/*
 * Lists individual account-book entries for a summary, each with a date, a place label and a
 * signed amount. The dateType passed at construction chooses between the to-account date and the
 * pay date for every row. Views are inflated once per recycled row and reached through a
 * ViewHolder kept in the tag.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;

public class AbookTotalDetailAdapter extends BaseAdapter {

    private Context mContext;

    private List<AccountBook> lists;

    private int dateType;

    public AbookTotalDetailAdapter(Context context, List<AccountBook> lists , int dateType) {
        mContext = context;
        this.lists = lists;
        this.dateType = dateType;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_abook_total_detail, null);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_account = (TextView) view.findViewById(R.id.tv_account);
            holder.tv_house_or_cus = (TextView) view.findViewById(R.id.tv_house_or_cus);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        AccountBook accountBook = lists.get(position);
        // A dateType of 0 shows the to-account date; any other value shows the pay date.
        holder.tv_date.setText(dateType == 0 ? accountBook.getToAccountDate(0) : accountBook.getPayDate(0));

        // House, room and tenant are joined by "-", skipping an empty room or tenant; unlike the
        // grouped list, no name is filtered out. Example: house "A", empty room, tenant "T" gives
        // "A-T".
        String houseName = accountBook.getHouseName();
        if (!TextUtils.isEmpty(accountBook.getRoomName())) {
            houseName += ("-" + accountBook.getRoomName());
        }

        houseName = !TextUtils.isEmpty(accountBook.getTenantName()) ? houseName + "-" + accountBook.getTenantName() : houseName;

        holder.tv_house_or_cus.setText(houseName);

        String money1 = accountBook.getMoney();

        // A minus sign in the text marks a negative amount, shown in green as is; other amounts
        // are red with a "+" prefix. parseDouble throws if the text is not a number.
        if (money1.contains("-")) {
            holder.tv_account.setTextColor(mContext.getResources().getColor(R.color.GreenDark));
            holder.tv_account.setText((AppUtils.doble2StrByFlot(Double.parseDouble(money1))));
        } else {
            holder.tv_account.setTextColor(mContext.getResources().getColor(R.color.Red_light));
            holder.tv_account.setText("+" + (AppUtils.doble2StrByFlot(Double.parseDouble(money1))));
        }

        return view;
    }

    class ViewHolder {
        TextView tv_date;
        TextView tv_house_or_cus;
        TextView tv_account;
    }
}
