/*
 * Shows uncollected bills grouped under house headers in an expandable list, letting the landlord
 * pick bills. editType, changed through setEditType, selects one of five modes, and that mode
 * decides whether check boxes, the expand arrow, group totals, send-result messages and the
 * to-account button are visible. Each bill row gets a due-date hint from setBillDateHint, which
 * compares the rent day with the current date and colours the text by how far away it is. Taps on
 * a row body or its button go through itemViewClickOp to the registered ItemViewClick together
 * with the adapter position. The hint format strings are read once, in the constructor.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * 未入账账单列表
 * 支持房东选择
 */
public class BillUnCollectAdapter extends ExpendAdapter {
    /**
     * Mode values for editType; the field starts at 0, which is normal mode.
     */
    public static final int normal = 0;
    public static final int print = 1;
    public static final int send = 2;
    public static final int send_result = 3;
    public static final int batch_toaccount = 4;

    private int editType;

    /**
     * May be null, in which case clicks are ignored by itemViewClickOp.
     */
    ItemViewClick itemViewClick;

    /**
     * Each of these formats is later passed to String.format with a day count.
     */
    String text_bill_date_Format=null;//还有天到期
    String text_bill_date_Format_hy=null;//还有天到期(水电)
    String text_bill_date_Format1=null;//过期天数
    String text_bill_select=null;


    /**
     * Scratch values that setBillDateHint overwrites for each bill row; the adapter shares them
     * across all rows.
     */
    String hintStr =null;
    int hintColor=0;

    public BillUnCollectAdapter(Context context, List data) {
        super(context,data);
        addItemType(0, R.layout.item_bill_uncollect_title);
        addItemType(1, R.layout.item_bill_uncollected);


        // Loaded once, so the text for a later locale change is not picked up until a new adapter
        // is built.
        text_bill_date_Format_hy = context.getResources().getString(R.string.text_bill_hint_before_hy);
        text_bill_date_Format = mContext.getResources().getString(R.string.text_bill_hint_before);
        text_bill_date_Format1 = mContext.getResources().getString(R.string.text_bill_hint_after);
        text_bill_select = mContext.getResources().getString(R.string.text_bill_select);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        super.convert(baseViewHolder, item);
        Bill bill = (Bill) item;
        int viewType = baseViewHolder.getItemViewType();
        switch (viewType) {
            case 0://父元素
                // The title falls back to the key when the house name is empty.
                baseViewHolder.setText(R.id.tv_title, TextUtils.isEmpty(bill.getHouseName()) ? bill.getKey() : bill.getHouseName());
                baseViewHolder.setText(R.id.tv_bill_count, "" + bill.getChildren().size());
                // The header's status field is used here as a drawable resource id for the count
                // badge.
                baseViewHolder.setBackgroundRes(R.id.tv_bill_count, bill.getStatus());
                baseViewHolder.setText(R.id.tv_title_total, "总金额：" + AppUtils.doble2StrByFlot(bill.getTotalMeoney()));

                TextView tv_bill_count = baseViewHolder.getView(R.id.tv_bill_count);

                // Padding follows the real child count here; for example 10 children get
                // spacing_size_8 on both sides, and the else branch resets recycled views.
                if (bill.getChildren().size() >= 10) {
                    int spacing = CommonUtils.getResoure().getDimensionPixelOffset(R.dimen.spacing_size_8);
                    tv_bill_count.setPadding(spacing, 0, spacing, 0);
                } else {
                    tv_bill_count.setPadding(0, 0, 0, 0);
                }

                // Uses non-short-circuit | on booleans, so all three comparisons run; the result
                // is true in print, send and batch to-account modes.
                boolean visible1 = (editType == print | editType == send | editType == batch_toaccount);
                baseViewHolder.setVisible(R.id.cb_group, visible1);
                baseViewHolder.setChecked(R.id.cb_group, bill.isChecked());
                // Group totals and the arrow are hidden only in send-result mode.
                baseViewHolder.setVisible(R.id.tv_title_total, !(editType == send_result));
                baseViewHolder.setBackgroundRes(R.id.iv_arrow, bill.isExpend() ? R.drawable.up_arrow : R.drawable.down_arrow);
                baseViewHolder.setVisible(R.id.iv_arrow, editType != send_result);
                break;
            case 1://子元素


                boolean visible = (editType == print | editType == send | editType == batch_toaccount);
                baseViewHolder.setVisible(R.id.cb_ck, visible);
                baseViewHolder.setChecked(R.id.cb_ck, bill.isChecked());
                TextView date_tv = (TextView) baseViewHolder.getView(R.id.tv_item_hint);
                // Sets the due-date text and colour on tv_item_hint for this bill.
                setBillDateHint(bill, date_tv);

                Customer customer = bill.customer;
                // The chain bill.customer.room.house must be fully non-null for every bill row.
                Room room = customer.room;
                House house = room.house;
                int bindIcon = customer.getTenantBindStatus() == Customer.bind ? R.drawable.customer_bind_icon : R.drawable.customer_unbind_icon;
                baseViewHolder.setImageDrawable(R.id.iv_bind, CommonUtils.getDrawable(bindIcon));

                String houseName = house.getHouseName();
                // The name is joined with " - " and skips empty parts: an empty room name and a
                // named customer give house + " - " + customer.
                if (!TextUtils.isEmpty(room.getRoomName())) {
                    houseName += " - " + room.getRoomName();
                }
                houseName = !TextUtils.isEmpty(customer.getName()) ? houseName + " - " + customer.getName() : houseName;
                baseViewHolder.setText(R.id.tv_item_name, houseName);

                // Account-book entries show the rent day followed by 应收 when there is no arrears
                // book and 欠款 when there is one.
                if (bill.isAccountAbook) {
                    baseViewHolder.setText(R.id.tv_item_time, bill.getRentDay() + (bill.getArrearsBook() == null ? " 应收" : " 欠款"));
                } else {
                    String billName = (bill.getBillType() == Bill.cleanBill_type)
                            ? mContext.getString(R.string.title_activity_clear_bill)
                            : bill.getRentDay() + " " +
                            mContext.getString(R.string.head_title_bill);
                    baseViewHolder.setText(R.id.tv_item_time, billName);
                }

                TextView tv_item_category = baseViewHolder.getView(R.id.tv_item_category);
                // Clearing bills hide the category label; otherwise the branch below sets its
                // text, or hides it for categories other than rent and hydropower.
                baseViewHolder.setVisible(R.id.tv_item_category, bill.getBillType() != Bill.cleanBill_type);
                if (bill.getBillCategory() == Bill.billCategory_rent) {
                    tv_item_category.setText("租金");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
                } else if (bill.getBillCategory() == Bill.billCategory_hydropower) {
                    tv_item_category.setText("水电");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
                } else {
                    tv_item_category.setVisibility(View.GONE);
                }
                baseViewHolder.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getTotalMeoney()));
                //是否已经发送
                baseViewHolder.setVisible(R.id.iv_status, bill.getBillSent());
                baseViewHolder.setVisible(R.id.iv_remark, !TextUtils.isEmpty(bill.getRemark()));
                baseViewHolder.setVisible(R.id.iv_reading, bill.getReadingStatus() == 1);
                baseViewHolder.setVisible(R.id.iv_print, bill.getPrintStatus() == 1);
                //账单状态，(1是发送成功，2 房客查看了，3房客标记已付款)
                if (bill.sendStatus != 0) {
                    int resImg = 0;
                    switch (bill.sendStatus) {
                        case 1:
                            resImg = R.drawable.ic_bill_status_send;
                            break;
                        case 2:
                            resImg = R.drawable.ic_bill_status_read;
                            break;
                        case 3:
                            resImg = R.drawable.ic_bill_status_pay;
                            break;
                    }
                    // A sendStatus outside 1 to 3 hides iv_status, overriding the getBillSent
                    // visibility set above.
                    baseViewHolder.setVisible(R.id.iv_status, resImg == 0 ? false : true);
                    if (resImg != 0)
                        baseViewHolder.setBackgroundRes(R.id.iv_status, resImg);
                }

                // Applied last, so a tenant's paid mark replaces any status icon background chosen
                // above.
                if (bill.getTenantMarkPay() == 1) {
                    //如果房客标记已付款，优先显示标记已付款
                    baseViewHolder.setBackgroundRes(R.id.iv_status, R.drawable.ic_bill_status_account);
                }

                // In every other mode the view is hidden, so a recycled row never keeps an old
                // message.
                TextView tv_send = baseViewHolder.getView(R.id.tv_to_send_result);
                // This view is shown only in send-result mode.
                if (editType == send_result) {
                    // Only the exact string "SUCCESS" hides the message; null or any other value
                    // shows sendResultMsg.
                    boolean SUCCESS = ("SUCCESS".equals(bill.sendResult));
                    if (SUCCESS) {
                        tv_send.setVisibility(View.GONE);
                    } else {
                        tv_send.setVisibility(View.VISIBLE);
                        tv_send.setText(bill.sendResultMsg);
                    }
                } else {
                    tv_send.setVisibility(View.GONE);
                }

                LinearLayout ll_content = (LinearLayout) baseViewHolder.getView(R.id.ll_content);
                // Disabled bills are drawn at 40% opacity and show the bind tip instead.
                ll_content.setAlpha(bill.isEnable() ? 1 : 0.4f);
                baseViewHolder.setVisible(R.id.tv_bind_tip, !bill.isEnable());
                // The to-account button appears only in normal mode.
                baseViewHolder.setVisible(R.id.btn_to_account, editType == normal);

                if (bill.getBillType() == Bill.cleanBill_type) {
                    baseViewHolder.setText(R.id.btn_to_account, "清算");
                    baseViewHolder.setBackgroundColor(R.id.btn_to_account, CommonUtils.getColor(R.color.main_color));

                } else {
                    baseViewHolder.setText(R.id.btn_to_account, "到账");
                    baseViewHolder.setBackgroundColor(R.id.btn_to_account, CommonUtils.getColor(R.color.text_state_color2));
                }
                // Listeners are set on every bind, and the position is read when the click
                // happens, so it reflects where the row is at that moment.
                baseViewHolder.setOnClickListener(R.id.main, (v) -> {
                    itemViewClickOp(v, baseViewHolder.getAdapterPosition());
                });

                baseViewHolder.setOnClickListener(R.id.btn_to_account, (v) -> {
                    itemViewClickOp(v, baseViewHolder.getAdapterPosition());
                });

                break;
            default:
                break;
        }
    }

    /**
     * Takes the day distance as the millisecond difference divided by one day, which truncates
     * toward zero. Overdue bills (days < 0) show the positive count, for example -3 becomes 3.
     * Zero shows the today text in orange, and 1 to 7 and more than 7 use the same format but
     * different colours. Hydropower bills use their own "before" format.
     */
    void setBillDateHint(Bill bill, TextView tv_item_hint) {

        tv_item_hint.setVisibility(View.VISIBLE);
        long stime = CalendarUtils.formatDate(bill.getRentDay());
        long ctime = CalendarUtils.formatDate(CalendarUtils.getCurrentDate());

        long timeCut = stime - ctime;

        // 86,400,000 ms per day; a gap of 36 hours gives 1, and minus 36 hours gives -1.
        long days = timeCut / (1000 * 60 * 60 * 24);

        hintColor = bill.getStatus();
        if (days < 0) {
            hintStr = String.format(text_bill_date_Format1, 0 - days);
            //已过期
            hintColor = CommonUtils.getColor(R.color.text_state_color1);
        } else if (days == 0) {
            hintStr = CommonUtils.getString(R.string.text_bill_today);
            hintColor = CommonUtils.getColor(R.color.Orange);
        } else if (days <= 7) {
            // Same text as the branch below; only the colour separates bills due within a week.
            hintStr = String.format(bill.getBillCategory() == Bill.billCategory_hydropower ? text_bill_date_Format_hy : text_bill_date_Format, days);
            //7天内到期
            hintColor = CommonUtils.getColor(R.color.bill_state_7);
        } else {
            hintStr = String.format(bill.getBillCategory() == Bill.billCategory_hydropower ? text_bill_date_Format_hy : text_bill_date_Format, days);
            //超过7天到期
            hintColor = CommonUtils.getColor(R.color.bill_state_7_more);
        }
        tv_item_hint.setText(hintStr);
        tv_item_hint.setTextColor(hintColor);

    }

    /**
     * Rebinds every row, because each mode changes check boxes, arrows, totals and buttons on both
     * row types.
     */
    public void setEditType(int editType) {
        this.editType = editType;
        notifyDataSetChanged();
    }


    private void itemViewClickOp(View view, int position) {
        if (itemViewClick != null) {
            itemViewClick.viewOnclick(view, position);
        }
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    /**
     * The callback receives the clicked view, either the row body or btn_to_account, so the
     * listener can tell the two apart by view id.
     */
    public interface ItemViewClick {
        void viewOnclick(View v, int position);
    }


}
