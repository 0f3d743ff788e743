/*
 * Shows notice recipients as an expandable tree. Type 0 rows are group headers and type 1 rows are
 * customers, both carried as Customer objects in the list given at construction. Headers show
 * totals and a group checkbox. Customer rows show name, house and room, bind status and a
 * checkbox, and are dimmed when the chosen channel cannot reach them. The wx and sms constructor
 * flags decide which rule applies. The helpers read and reset checked state across that list:
 * getSelectsIds collects the chosen ids, and the two uncheck methods clear whole groups.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 通知组-租客选择适配器
 */
public class NoticeGroupCustomerAdapter extends ExpendAdapter {
    /**
     * Read at tap time, so it may be set after binding.
     */
    ItemViewClick itemViewClick;
    private boolean isShowWxEnable;
    private boolean isShowSmsEnable;

    private Context context;
    private List<Customer> customers;

    public NoticeGroupCustomerAdapter(Context context, List<Customer> mData, boolean wxFlag, boolean sms) {
        super(context, mData);
        addItemType(0, R.layout.item_notice_customer_group);
        addItemType(1, R.layout.item_quick_notice_group_customer);
        this.context = context;
        this.customers = mData;
        this.isShowWxEnable = wxFlag;
        this.isShowSmsEnable = sms;
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // The base expandable binding runs before the type-specific fields below.
        super.convert(holder, item);
        Customer bean = (Customer) item;
        int type = holder.getItemViewType();

        switch (type) {
            case 0:
                holder.setText(R.id.tv_group_name, bean.getName());
                holder.setBackgroundRes(R.id.iv_arrow, bean.isExpend() ? R.drawable.up_arrow : R.drawable.down_arrow);
                holder.setChecked(R.id.cb_group, bean.isChecked());
                // The group checkbox forwards taps only while its group is expanded. A collapsed
                // group's handler is set to null, so a recycled view never keeps a listener from
                // an expanded row.
                if (bean.isExpend())
                    holder.setOnClickListener(R.id.cb_group, v -> {
                        if (itemViewClick != null)
                            itemViewClick.viewOnclick(v, holder.getAdapterPosition());
                    });
                else
                    holder.getView(R.id.cb_group).setOnClickListener(null);
                // The totals line is shown only when the wx or SMS flag is set.
                holder.setVisible(R.id.tv_group_num, this.isShowWxEnable || isShowSmsEnable);
                // orderNum 99 switches the wording from tenants (租客) to owners (业主). For example,
                // 12 total and 8 sendable reads 共12个业主,可发送8个.
                if (bean.getOrderNum() != 99)
                    holder.setText(R.id.tv_group_num, "共" + bean.getTotalCustomer() + "个租客,可发送" + bean.getPaymentNum() + "个");
                else
                    holder.setText(R.id.tv_group_num, "共" + bean.getTotalCustomer() + "个业主,可发送" + bean.getPaymentNum() + "个");

                ConstraintLayout linearLayout = (ConstraintLayout) holder.getView(R.id.fl_content);
                // The header height is fixed at 51dp. A group with db_status 1 gets an extra 10dp
                // top margin, and any other status gets none. New params replace whatever a
                // recycled view had.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 51));
                params.setMargins(0, bean.getDb_status() == 1 ? Tools.dip2px(context, 10) : 0, 0, 0);
                linearLayout.setLayoutParams(params);
                break;
            case 1:
                // The name must be non-empty, since its first character becomes the avatar text
                // through substring(0, 1).
                holder.setText(R.id.iv_left_icon, bean.getName().substring(0, 1));
                holder.setText(R.id.tv_item_name, bean.getName());
                // Tenant rows show "house-room". Owner rows (orderNum 99) show the house name plus
                // 整栋 when the room name is empty, and otherwise "house-room".
                if (bean.getOrderNum() != 99) {
                    holder.setText(R.id.tv_item_hint, bean.room.house.getHouseName() + "-" + bean.room.getRoomName());
                } else {
                    String houseName = bean.room.house.getHouseName();
                    holder.setText(R.id.tv_item_hint, TextUtils.isEmpty(bean.room.getRoomName()) ? houseName + "整栋" : houseName + "-" + bean.room.getRoomName());
                }
                // The bind icon reflects getTenantBindStatus, and it is hidden on owner rows.
                holder.setBackgroundRes(R.id.iv_bind, bean.getTenantBindStatus() == Customer.bind ? R.drawable.bind_yes : R.drawable.bind_no);
                holder.setEnable(R.id.ck_ck, bean.isEnable());
                holder.setChecked(R.id.ck_ck, bean.isChecked());
                holder.setVisible(R.id.iv_bind, bean.getOrderNum() != 99);
                // With the wx flag set, unbound customers show the send-status hint and are drawn
                // at 40% opacity.
                if (isShowWxEnable) {
                    holder.setVisible(R.id.tv_send_status, bean.getTenantBindStatus() != Customer.bind);
                    holder.setAlpha(R.id.rl_content1, bean.getTenantBindStatus() == Customer.bind ? 1 : 0.4f);
                }
                // The SMS rule runs after the wx rule, so when both flags are set it decides the
                // hint text, its visibility and the alpha. Customers without a phone number are
                // dimmed.
                if (isShowSmsEnable) {
                    holder.setText(R.id.tv_send_status, "先填写租客手机号，才能发送短信通知");
                    holder.setVisible(R.id.tv_send_status, TextUtils.isEmpty(bean.getPhone()));
                    holder.setAlpha(R.id.rl_content1, TextUtils.isEmpty(bean.getPhone()) ? 0.4f : 1);
                }

                break;
        }
    }


    /**
     * 获取所有选中的租客ID（多个，以逗号结尾拼接）
     */

    public String getSelectsIds() {
        // Each checked entry whose nodeId is 1 adds its id and a comma, e.g. "3,7,". The result is
        // an empty string when none match.
        String customerIds = "";
        for (Customer temp : customers) {
            if (temp.isChecked() && temp.getNodeId() == 1) {
                customerIds += temp.getId() + ",";
            }
        }
        return customerIds;
    }

    /**
     * 去除其他组的勾选
     *
     * @param position 选中的组
     */
    public void setOthersUnchecked(int position) {
        // Finds the group that owns the position, then clears every child of each other group. The
        // group's own flag is cleared inside the child loop, so a group with no children keeps its
        // checked state.
        Customer itemData = (Customer) findParentItem(position);
        for (Customer temp : customers) {
            if (itemData.getId() != temp.getId()) {
                for (EntityBase entityBase : (List<EntityBase>) temp.getChildren()) {
                    entityBase.setChecked(false);
                    temp.setChecked(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 去除 isNoticeSelSys 组及其子项的勾选
     */
    public void setNotHouseGroupChecked() {
        // Clears groups flagged isNoticeSelSys the same way as setOthersUnchecked, but without a
        // redraw, so the caller refreshes the view.
        for (Customer temp : customers) {
            if (temp.isNoticeSelSys) {
                for (EntityBase entityBase : (List<EntityBase>) temp.getChildren()) {
                    entityBase.setChecked(false);
                    temp.setChecked(false);
                }
            }
        }
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
        void viewOnclick(View v, int position);
    }
}
