/*
 * Shows an account-book summary in a ListView: one title row, plus rows that each give a reason,
 * its amount and its share of the total. getItemViewType picks the title layout only for position
 * 7 and the content layout everywhere else. Because getViewTypeCount returns 2, the ListView only
 * hands back a recycled view of the same type, so the holder cast in the content branch matches.
 * The title row is disabled for taps. Content rows divide each amount by the value given to
 * setTotal, so setTotal has to be called before the list draws.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;

public class AbookTotalAdapter extends BaseAdapter {

    private final static int TYPE_TITLE = 0;
    private final static int TYPE_CONTENT = 1;
    private Context mContext;
    private double total;
    private List<AccountBook> lists;
    public AbookTotalAdapter(Context context , List<AccountBook> lists) {
        mContext = context;
        this.lists = lists;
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
    public int getItemViewType(int position) {
        // Only position 7 uses the title layout, whatever entry the list holds there.
        if(position == 7)
            return TYPE_TITLE;
        else
            return TYPE_CONTENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returning false keeps the title row from being clicked or highlighted.
     */
    @Override
    public boolean isEnabled(int position) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                return false;
        }

        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;
        switch (type) {
            case TYPE_TITLE:
                // The title row keeps no holder and looks up its views on every bind.
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_abook_credit_tag, null);
                } else {
                    view = convertView;
                }
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                TextView tvTotalMoney = (TextView) view.findViewById(R.id.tv_content);
                AccountBook accountBook = lists.get(position);

                tvTitle.setText(accountBook.getReason());
                String money = accountBook.getMoney();

                // A minus sign in the text marks a negative amount, which already carries its
                // sign; other amounts get a "+" prefix. Both paths throw if the text does not
                // parse as a double.
                if (money.contains("-")) {
                    tvTotalMoney.setText(AppUtils.doble2StrByFlot(Double.parseDouble(money)));
                } else {
                    tvTotalMoney.setText("+" + AppUtils.doble2StrByFlot(Double.parseDouble(money)));
                }

                break;
            case TYPE_CONTENT:
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_abook_total, null);
                    holder.tv_reason = (TextView) view.findViewById(R.id.tv_title);
                    holder.tv_percent = (TextView) view.findViewById(R.id.tv_percent);
                    holder.tv_account = (TextView) view.findViewById(R.id.tv_content);
                    holder.tv_account.setVisibility(View.VISIBLE);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                AccountBook accountBook1 = lists.get(position);
                holder.tv_reason.setText(accountBook1.getReason());

                // Share of the total in percent: a money value of 250 with a total of 1000 gives
                // 25.0. If total is still 0, the double division gives Infinity or NaN rather than
                // throwing.
                double percent = AppUtils.str2Float2(accountBook1.getMoney()) / total * 100;
                holder.tv_percent.setText(AppUtils.doble2Str2(percent) + "%");

                String money1 = accountBook1.getMoney();

                // Negative and positive amounts get different colours, and only positive ones get
                // a "+".
                if (money1.contains("-")) {
                    holder.tv_account.setTextColor(mContext.getResources().getColor(R.color.text_state_color2));
                    holder.tv_account.setText(AppUtils.doble2StrByFlot(Double.parseDouble(money1)));
                } else {
                    holder.tv_account.setTextColor(mContext.getResources().getColor(R.color.text_state_color1));
                    holder.tv_account.setText("+" + AppUtils.doble2StrByFlot(Double.parseDouble(money1)));
                }

                break;
        }

        return view;
    }

    /**
     * Stores the denominator for the percent column; rows already shown are not redrawn.
     */
    public void setTotal(double totalMoney) {
        total = totalMoney;

    }

    class ViewHolder {
        TextView tv_reason;
        TextView tv_percent;
        TextView tv_account;
    }
}
