/*
 * Renders the results of a batch to-account run in a multi-type RecyclerView adapter, with group
 * header rows and bill rows. A bill row either shows a to-account entry with an expiry or
 * adjustment date, or an unsettled bill with its category badge, its amount, a due-date hint from
 * setBillDateHint and an error text from setBillError. The hint format strings are loaded from
 * resources once in the constructor and reused for every row. hintStr and hintColor are scratch
 * fields that each hint overwrites. Clicks on the check, refresh and to-account views reach the
 * adapter's child click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BatchBillResult;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillBatchToAccountResultAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {
    private Context mContext;
    String text_bill_select = null;

    public BillBatchToAccountResultAdapter(Context context, List data) {
        super(data);
        // Each view type must be registered here with its layout; convert has no case for items of
        // any other type.
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_search_group);
        addItemType(EntityBase.TYPE_BATCH_BILL, R.layout.item_bill_batch_toaccount);
        this.mContext = context;
        text_bill_date_Format = mContext.getResources().getString(R.string.text_bill_hint_before);
        text_bill_date_Format_hy = mContext.getResources().getString(R.string.text_bill_hint_before_hy);
        text_bill_date_Format1 = mContext.getResources().getString(R.string.text_bill_hint_after);
        text_bill_select = mContext.getResources().getString(R.string.text_bill_select);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case EntityBase.TYPE_GROUP:
                GroupInfo group = (GroupInfo) item;
                // The header shows the group name with its child count appended directly, with no
                // separator.
                helper.setText(R.id.tv_group_name, group.getGroupName() + group.getSubItems().size());
                break;
            case EntityBase.TYPE_BATCH_BILL:
                BatchBillResult bill = (BatchBillResult) item;
                // Builds "house - room - customer" and leaves out the room or customer part when
                // it is empty.
                String title = bill.getHouseName();
                if (!TextUtils.isEmpty(bill.getRoomName())) {
                    title += " - " + bill.getRoomName();
                }
                if (!TextUtils.isEmpty(bill.getCustomerName())) {
                    title += " - " + bill.getCustomerName();
                }
                helper.setText(R.id.tv_item_name, title);
                // A to-account row's hint shows the lease end date when the bill has expired, and
                // otherwise the rent adjustment date.
                if (bill.isToAccount()) {
                    helper.setText(R.id.tv_item_time, title);
                    if (bill.isExpire()) {
                        helper.setText(R.id.tv_item_hint, "到期日：" + bill.getLeaseTime());
                    } else {
                        helper.setText(R.id.tv_item_hint, "调整日：" + bill.getRentIP().getiPDate());
                    }
                } else {
                    if (bill.isAccountAbook()) {
                        // Account-book rows show the rent day with an arrears label or a
                        // receivable label, depending on isArrearsBook.
                        helper.setText(R.id.tv_item_time, bill.getRentDay() + (bill.isArrearsBook() ? " 欠款" : " 应收"));
                    } else {
                        // Bill type 2 shows the clear-bill title instead of a rent date.
                        helper.setText(R.id.tv_item_time, bill.getBillType() == 2 ? mContext.getString(R.string.title_activity_clear_bill) : bill.getRentDay() + " " + mContext.getString(R.string.head_title_bill));
                    }
                    TextView tv_item_category = helper.getView(R.id.tv_item_category);
                    // The category badge is hidden for bill type 2. Category 1 is rent and
                    // category 2 is utilities; any other category hides the badge.
                    helper.setVisible(R.id.tv_item_category, bill.getBillType() != 2);
                    if (bill.getBillCategory() == 1) {
                        tv_item_category.setText("租金");
                        tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
                    } else if (bill.getBillCategory() == 2) {
                        tv_item_category.setText("水电");
                        tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
                    } else {
                        // GONE removes the badge from the layout, whereas setVisible(false) only
                        // makes it invisible.
                        tv_item_category.setVisibility(View.GONE);
                    }
                    helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getTotalMoney()));
                    //设置日期提醒
                    setBillDateHint(bill, helper.getView(R.id.tv_item_hint));
                    //设置错误提示
                    setBillError(bill.getErrCode(), helper.getView(R.id.tv_to_send_result));
                    helper.setText(R.id.tv_item_name, title);
                }
                // setGone(id, true) shows a view and false removes it. So the check button appears
                // only on to-account rows, while the divider, bottom bar and error text appear
                // only on the other rows.
                helper.setGone(R.id.tv_check, bill.isToAccount());
                helper.setGone(R.id.tv_refresh, bill.isRefresh());
                helper.setGone(R.id.tv_toaccount, bill.isShowToAccount());
                helper.setGone(R.id.tv_line, !bill.isToAccount());
                helper.setGone(R.id.ll_bottom, !bill.isToAccount());
                helper.setGone(R.id.tv_to_send_result, !bill.isToAccount());
                // Registers these child views so the adapter's item-child click listener receives
                // their clicks with the row position.
                helper.addOnClickListener(R.id.tv_check);
                helper.addOnClickListener(R.id.tv_refresh);
                helper.addOnClickListener(R.id.tv_toaccount);
                break;
        }
    }

    /**
     * 提示文字
     */
    String text_bill_date_Format = null;
    String text_bill_date_Format_hy = null;
    String text_bill_date_Format1 = null;

    String hintStr = null;
    int hintColor = 0;

    /**
     * 设置日期提示
     */
    void setBillDateHint(BatchBillResult bill, TextView tv) {
        tv.setVisibility(View.VISIBLE);
        String date = bill.getRentDay();
        //相差天数
        long daysDiffer = (CalendarUtils.formatDate(date) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (1000 * 60 * 60 * 24);
        // For an overdue bill the count is negated for the after-due format; for example, -3
        // becomes 3.
        if (daysDiffer < 0) {
            hintStr = String.format(text_bill_date_Format1, 0 - daysDiffer);
            hintColor = CommonUtils.getColor(R.color.text_state_color1);
        } else if (daysDiffer == 0) {
            hintStr = CommonUtils.getString(R.string.text_bill_today);
            hintColor = CommonUtils.getColor(R.color.Orange);
        } else if (daysDiffer <= 7) {
            if (bill.getBillCategory() == 2) {
                hintStr = String.format(text_bill_date_Format_hy, daysDiffer);
            } else {
                hintStr = String.format(text_bill_date_Format, daysDiffer);
            }
            hintColor = CommonUtils.getColor(R.color.bill_state_7);
        } else {
            if (bill.getBillCategory() == 2) {
                hintStr = String.format(text_bill_date_Format_hy, daysDiffer);
            } else {
                hintStr = String.format(text_bill_date_Format, daysDiffer);
            }
            hintColor = CommonUtils.getColor(R.color.bill_state_7_more);
        }
        tv.setText(hintStr);
        tv.setTextColor(hintColor);
    }

    /**
     * 错误翻译
     */
    void setBillError(String err, TextView tv) {
        String str = "";
        // Maps each server error code to a message, and any unknown code shows a generic server
        // error. err must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (err) {
            case "DBERROR":
                str = "本地数据异常，请重新登录";
                break;
            case "TENANTDELETED":
                str = "租客已被删除";
                break;
            // The account-book and bill variants of each error share one message.
            case "ACCOUNTBOOKDELETED":
            case "BILLDELETED":
                str = "账单已被删除";
                break;
            case "ACCOUNTBOOKTOACCOUNT":
            case "BILLTOACCOUNT":
                str = "账单已经到账";
                break;
            case "ACCOUNTBOOKUPDATED":
            case "BILLUPDATED":
                str = "账单已被修改";
                break;
            default:
                str = "服务器异常";
                break;
        }
        tv.setText(str);
    }


}
