/*
 * Binds the lease-expiry list, which has three row types. Group headers bucket leases by how many
 * months remain. Tenant rows mirror the home tenant list, and owner rows show owner leases. Both
 * kinds of lease row share setDiffDays, which writes a "days expired / expires today / days left"
 * tip. The tip patterns come from string resources loaded once in the constructor and reused on
 * every bind.
 */
package brivario.project.rentalhouse.app.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.LeaseExpireGroup;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.OmitTextView;

/**
 * 租约到期adapter
 */
public class LeaseExpireAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * text_tip2, text_tip3 and text_tip4 hold the patterns for expired, due today and days
     * remaining. setDiffDays formats tip2 and tip4 with a day count.
     */
    private String text_tip2 = null;
    private String text_tip3 = null;
    private String text_tip4 = null;

    public LeaseExpireAdapter(List<MultiItemEntity> list) {
        super(list);
        addItemType(EntityBase.TYPE_GROUP, R.layout.lease_expire_group);
        addItemType(EntityBase.TYPE_CUSTOMER, R.layout.index_tenants_list_content);
        addItemType(EntityBase.TYPE_OWNER, R.layout.index_item_owner);
        text_tip2 = CommonUtils.getString(R.string.text_lease_expires_tip2);
        text_tip3 = CommonUtils.getString(R.string.text_lease_expires_tip3);
        text_tip4 = CommonUtils.getString(R.string.text_lease_expires_tip4);
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case EntityBase.TYPE_GROUP:
                LeaseExpireGroup compartment = (LeaseExpireGroup) item;
                // A month value of -1 marks the already-expired bucket, and that bucket has no
                // edit icon. Any other value N is shown as "N月内到期".
                String groupName = compartment.getGroupMonth() == -1 ? "已到期" : compartment.getGroupMonth() + "月内到期";
                // A null sub-item list counts as 0, so an empty group still binds.
                int subItemsCount = compartment.getSubItems() != null ? compartment.getSubItems().size() : 0;
                helper.setText(R.id.tv_group_name, groupName);
                helper.setText(R.id.tv_group_count, subItemsCount + "");
                helper.setVisible(R.id.ic_edit, compartment.getGroupMonth() != -1);
                TextView tv_group_count = helper.getView(R.id.tv_group_count);
                tv_group_count.setText(subItemsCount + "");
                tv_group_count.setBackground(CommonUtils.getDrawable(compartment.getGroupCountColor()));
                // Counts with two or more digits get horizontal padding so they fit the count
                // background. Smaller counts reset the padding to 0, because a recycled view may
                // still carry padding from an earlier bind.
                if (subItemsCount >= 10) {
                    int padding = CommonUtils.getResoure().getDimensionPixelOffset(R.dimen.spacing_size_8);
                    tv_group_count.setPadding(padding, 0, padding, 0);
                } else {
                    tv_group_count.setPadding(0, 0, 0, 0);
                }
                // The edit icon click is passed to the owner's item-child click listener.
                helper.addOnClickListener(R.id.ic_edit);
                break;
            case EntityBase.TYPE_CUSTOMER:
                Customer customer = (Customer) item;
                // The name must be non-empty, because its first character becomes the icon text.
                helper.setText(R.id.iv_tenants_icon, customer.getName().substring(0, 1));
                helper.setText(R.id.tv_tenants_name, customer.getName());
                helper.setText(R.id.tv_tenants_date, customer.getRentalStartDate() + "至" + customer.getLeaseTime());
                helper.setText(R.id.tv_tenants_room, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
                //绑定租客icon
                TextView tv_tenants_name = helper.getView(R.id.tv_tenants_name);
                Drawable bind = CommonUtils.getDrawable(customer.getTenantBindStatus() == Customer.bind
                        ? R.drawable.customer_bind_icon :
                        R.drawable.customer_unbind_icon);
                // The bounds must be set before setCompoundDrawables, or the icon is drawn with
                // zero size.
                bind.setBounds(0, 0, bind.getMinimumWidth(), bind.getMinimumHeight());
                tv_tenants_name.setCompoundDrawables(null, null, bind, null);
                //电子合同lable
                helper.setVisible(R.id.iv_ec, customer.geteCAmount() > 0);
                setDiffDays(helper, customer.getDayDiff(), customer.getTitleColor());
                TextView tv_has_overdue = helper.getView(R.id.tv_has_overdue);
                // Zero unpaid bills shows "无账单" even if overdue days are positive. Otherwise a
                // positive overdue count shows "账单逾期N天", and anything else clears the text.
                if (customer.getUnpaidCount() == 0) {
                    tv_has_overdue.setText("无账单");
                    tv_has_overdue.setTextColor(CommonUtils.getColor(R.color.ps_color_light_grey));
                } else if (customer.getOverDubBillDay() > 0) {
                    tv_has_overdue.setText("账单逾期" + customer.getOverDubBillDay() + "天");
                    tv_has_overdue.setTextColor(CommonUtils.getColor(R.color.Red_light1));
                } else {
                    tv_has_overdue.setText("");
                }
                break;
            case EntityBase.TYPE_OWNER:

                Owner od = (Owner) item;
                helper.setText(R.id.iv_left_icon, od.getOwnerName().substring(0, 1));
                helper.setText(R.id.tv_item_name, od.getOwnerName());
                OmitTextView otv_room_items5 = helper.getView(R.id.otv_house_hint);
                // The owner id is stored as the view's tag.
                otv_room_items5.setTag(od.getOwnerId());
                // A room type of 0 passes the whole owner to OmitTextView with a width dimension.
                // Any other type shows only the house name.
                if (od.getRoomType() == 0) {
                    otv_room_items5.setData(od, 0, R.dimen.edit_text_width_120);
                } else {
                    otv_room_items5.setData(od.getHouseName());
                }
                //电子合同
                helper.setVisible(R.id.iv_ec, od.getECAmount() > 0);
                //日期范围
                helper.setText(R.id.tv_item_date, od.getBeginRental() + "至" + od.getEndRental());
                setDiffDays(helper, od.getDayDiff(), od.getTitleColor());

                break;
        }
    }

    /**
     * Chooses one of three tip patterns by the sign of dayDiff and colours it with the given
     * colour resource. For example, -3 formats tip2 with 3, 0 uses tip3 unformatted, and 5 formats
     * tip4 with 5. The day count is a long, so the pattern's placeholder must accept an integer.
     * The tip view is made visible on every bind.
     */
    private void setDiffDays(BaseViewHolder helper, long dayDiff, int color) {
        String tip;
        //已到期
        if (dayDiff < 0) {
            tip = String.format(text_tip2, Math.abs(dayDiff));
        } else if (dayDiff == 0) {
            tip = text_tip3;
        } else {
            tip = String.format(text_tip4, dayDiff);
        }
        helper.setText(R.id.tv_diff_days, tip);
        helper.setTextColor(R.id.tv_diff_days, CommonUtils.getColor(color));
        helper.setVisible(R.id.tv_diff_days, true);
    }

}
