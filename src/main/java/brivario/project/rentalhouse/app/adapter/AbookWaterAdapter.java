/*
 * Binds a flat list of AccountBook objects to three row layouts of an expandable ledger: a month
 * summary row (type 0), a day subtotal row (type 1) and a single entry row (type 2). The row type
 * is read from the holder during binding. Month rows draw income and expense bars scaled against
 * maxMoney, which the caller sets through setMaxMoney before rows bind. Taps on an entry row go to
 * the ItemViewClick listener set through setItemViewClick, along with the entry and its adapter
 * position.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class AbookWaterAdapter extends ExpendAdapter {
    /**
     * Receives taps on an entry row and on its delete button; when null, those taps are ignored.
     */
    ItemViewClick itemViewClick;
    private int dateType;
    /**
     * Amount that corresponds to a full-width month bar; set through setMaxMoney.
     */
    private double maxMoney;

    /**
     * The same list reference handed to the base adapter, typed here as AccountBook items.
     */
    private List<AccountBook> datas = null;

    /**
     * Registers one layout for each of the three row types that the convert switch handles.
     */
    public AbookWaterAdapter(Context context, List datas) {
        super(context, datas);
        this.datas = datas;
        addItemType(0, R.layout.item_abook_water_month);
        addItemType(1, R.layout.item_abook_water_day);
        addItemType(2, R.layout.item_abook_water);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        super.convert(helper, item);
        final AccountBook accountBook = (AccountBook) item;
        switch (helper.getItemViewType()) {
            // month header
            case 0:
                helper.setText(R.id.tv_month, accountBook.getMonth() + "月");
                helper.setText(R.id.tv_year, accountBook.getYear() + "年");
                helper.setText(R.id.tv_income, "收 " + AppUtils.doble2StrByFlot(accountBook.getIncome()));
                // The sign is stripped and a minus is always prefixed, so a stored expense of 300
                // or -300 reads the same way.
                helper.setText(R.id.tv_expend, "支 -" + AppUtils.doble2StrByFlot(Math.abs(accountBook.getExpend())));
                helper.setText(R.id.tv_total, AppUtils.doble2StrByFlot(accountBook.getTotal()));
                TextView line_income = helper.getView(R.id.line_income);
                TextView line_expend = helper.getView(R.id.line_expend);
                ViewGroup.LayoutParams params_income = line_income.getLayoutParams();
                ViewGroup.LayoutParams params_expend = line_expend.getLayoutParams();
                // Both bars share a 270dp track converted to pixels, and each bar's width is track
                // * amount / maxMoney. For example, with maxMoney 1000 and income 500, the income
                // bar is half the track.
                int totalIncomeDp = Tools.dip2px(mContext, 270f);
                params_income.width = (int) ((totalIncomeDp * accountBook.getIncome()) / maxMoney);
                // A 20px floor keeps each bar visible for tiny or zero amounts; the expense bar
                // below applies the same floor.
                params_income.width = params_income.width <20 ?20 : params_income.width;

                params_expend.width = (int) ((totalIncomeDp * Math.abs(accountBook.getExpend())) / maxMoney);
                params_expend.width = params_expend.width >=20 ?params_expend.width : 20;
                line_income.setLayoutParams(params_income);
                line_expend.setLayoutParams(params_expend);
                // A month row with neither income nor expense is disabled.
                helper.setEnable(R.id.rl_month,accountBook.getIncome() != 0 || accountBook.getExpend() != 0);
                // The arrow icon follows the item's isExpend flag: up when it is set, down when it
                // is not.
                helper.setBackgroundRes(R.id.iv_group,accountBook.isExpend() ? R.drawable.ic_item_drop_up_white :R.drawable.ic_item_drop_down_white);
                break;
            // day header
            case 1:
                // Day rows use the first to-account date. substring(8, 10) takes the day digits of
                // a yyyy-MM-dd string, so the value must be at least ten characters in that
                // format; the weekday is appended on a second line.
                String payMonth = accountBook.getToAccountDate(0);
                String date = payMonth.substring(8, 10) + "日" + "\n" + CalendarUtils.getWeekOfDate(CalendarUtils.parseToDate(payMonth, "yyyy-MM-dd"));
                helper.setText(R.id.tv_day, date);
                helper.setText(R.id.tv_day_total, date);
                // Non-negative day totals get an explicit plus sign, while negative totals already
                // carry their minus.
                if (accountBook.getTotal() >= 0) {
                    helper.setText(R.id.tv_day_total, "+" + AppUtils.doble2StrByFlot(accountBook.getTotal()));
                } else {
                    helper.setText(R.id.tv_day_total, AppUtils.doble2StrByFlot(accountBook.getTotal()));
                }
                break;
            // single account entry
            case 2:
                // The label joins house, room and tenant with hyphens and skips room or tenant
                // when either is empty.
                String houseName = accountBook.getHouseName();
                if (!TextUtils.isEmpty(accountBook.getRoomName())) {
                    houseName = houseName + "-" + accountBook.getRoomName();
                }
                if (!TextUtils.isEmpty(accountBook.getTenantName())) {
                    houseName = houseName + "-" + accountBook.getTenantName();
                }
                helper.setText(R.id.tv_house_name, houseName);
                String des = accountBook.getPayDate(0) + " ";

                // Fee type 0 replaces the date prefix with the entry's reason. Types 1 and 2
                // append a bill label after the date. Any other type leaves only the date and a
                // trailing space.
                switch (accountBook.getFeeType()) {
                    case 0:
                        des = accountBook.getReason();
                        break;
                    case 1:
                        des += "租客账单";
                        break;
                    case 2:
                        des += "业主账单";
                        break;
                }

                helper.setText(R.id.tv_date_des, des);
                // Money is stored as a string and parsed on each bind, so a non-numeric value
                // throws NumberFormatException. Non-negative amounts show in red with a plus sign;
                // negative amounts show in green.
                if (Double.parseDouble(accountBook.getMoney()) >= 0) {
                    helper.setTextColor(R.id.tv_account, R.color.Red_light);
                    helper.setText(R.id.tv_account, "+" + AppUtils.doble2StrByFlot(Double.parseDouble(accountBook.getMoney())));
                } else {
                    helper.setTextColor(R.id.tv_account, R.color.GreenDark);
                    helper.setText(R.id.tv_account, AppUtils.doble2StrByFlot(Double.parseDouble(accountBook.getMoney())));
                }

                helper.setVisible(R.id.iv_online_pay, accountBook.isOnlinePay());
                ViewGroup view_content = helper.getView(R.id.view_content);
                // The content area is rebuilt at match-parent width (-1) and 60dp height with a
                // 35dp left margin. The last child of a group also hides the connector line and
                // gets a 5dp bottom margin.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, Tools.dip2px(mContext, 60f));

                if (accountBook.isLastChild()) {
                    helper.setVisible(R.id.tv_line, false);
                    params.setMargins(Tools.dip2px(mContext, 35f), 0, 0, Tools.dip2px(mContext, 5f));
                    view_content.setLayoutParams(params);
                } else {
                    helper.setVisible(R.id.tv_line, true);
                    params.setMargins(Tools.dip2px(mContext, 35f), 0, 0, 0);
                    view_content.setLayoutParams(params);
                }

                // The position is read at tap time, not bind time, so it reflects any moves made
                // after the row was bound.
                helper.setOnClickListener(R.id.main, view -> {
                    if (itemViewClick != null) {
                        itemViewClick.viweOnclick(view, accountBook, helper.getAdapterPosition());
                    }
                });

                helper.setOnClickListener(R.id.btn_del, view -> {
                    if (itemViewClick != null) {
                        itemViewClick.viweOnclick(view, accountBook, helper.getAdapterPosition());
                    }
                });

                break;
        }
    }

    /**
     * Month bars divide by this value, so set it before the list binds or refreshes.
     */
    public void setMaxMoney(double max) {
        maxMoney = max;
    }

    public void setQueryDateType(int queryDateType) {
        this.dateType = queryDateType;
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    /**
     * Callback for entry-row taps; the view argument identifies which control was tapped.
     */
    public interface ItemViewClick {
        void viweOnclick(View view, AccountBook accountBook, int position);
    }
}
