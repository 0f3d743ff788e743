/*
 * Binds the home-screen tenant list, where each group header row is followed by the tenant rows
 * under it. The constructor maps each item type to its own layout, and convert casts the item
 * according to the row's view type. A group row shows its name, its tenant count and an up or down
 * arrow that follows its expanded state. A tenant row shows the name initial, the lease dates,
 * house and room, an icon for whether the tenant is bound, an electronic contract label, a bill
 * status text and an underline that depends on position.
 */
package brivario.project.rentalhouse.app.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * 首页租客列表adapter
 */
public class IndexTenantsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private List<AccountBook> datas;

    public IndexTenantsAdapter(List datas) {
        super(datas);
        this.datas = datas;
        addItemType(EntityBase.TYPE_GROUP, R.layout.index_tenants_list_group);
        addItemType(EntityBase.TYPE_CUSTOMER, R.layout.index_tenants_list_content);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case EntityBase.TYPE_GROUP:
                // getSubItems() must not be null here, because its size is the tenant count shown.
                GroupInfo compartment = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, compartment.getGroupName());
                helper.setText(R.id.tv_group_num, "租客：" + compartment.getSubItems().size());
                helper.setTextColor(R.id.tv_group_num, CommonUtils.getColor(R.color.main_color));
                helper.setBackgroundRes(R.id.iv_arrow, compartment.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                break;
            case EntityBase.TYPE_CUSTOMER:
                Customer customer = (Customer) item;
                TextView tv_tenants_name = helper.getView(R.id.tv_tenants_name);
                // The initial is the first character of the name, so an empty name would make
                // substring throw.
                helper.setText(R.id.iv_tenants_icon, customer.getName().substring(0, 1));
                helper.setText(R.id.tv_tenants_name, customer.getName());
                helper.setText(R.id.tv_tenants_date, customer.getRentalStartDate() + "至" + customer.getLeaseTime());
                helper.setText(R.id.tv_tenants_room, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
                //绑定租客icon
                Drawable bind = CommonUtils.getDrawable(customer.getTenantBindStatus() == Customer.bind
                        ? R.drawable.customer_bind_icon :
                        R.drawable.customer_unbind_icon);
                // setCompoundDrawables draws a drawable only at the bounds already set on it, so
                // the bounds must be set first or the icon has no size.
                bind.setBounds(0, 0, bind.getMinimumWidth(), bind.getMinimumHeight());
                tv_tenants_name.setCompoundDrawables(null, null, bind, null);
                //电子合同lable
                helper.setVisible(R.id.iv_ec, customer.geteCAmount() > 0);
                // The position comes from getAdapterPosition, which is the row's current place in
                // the adapter's flattened group-and-child list.
                boolean isLast = isLastSubItem(helper.getAdapterPosition());
                TextView tv_has_overdue = helper.getView(R.id.tv_has_overdue);
                // A count of zero unpaid bills takes priority over overdue days. For example, 2
                // unpaid bills with 5 overdue days shows "账单逾期5天" in red, while 2 unpaid bills
                // with 0 overdue days shows empty text.
                if (customer.getUnpaidCount() == 0) {
                    tv_has_overdue.setText("无账单");
                    tv_has_overdue.setTextColor(CommonUtils.getColor(R.color.ps_color_light_grey));
                } else if (customer.getOverDubBillDay() > 0) {
                    tv_has_overdue.setText("账单逾期" + customer.getOverDubBillDay() + "天");
                    tv_has_overdue.setTextColor(CommonUtils.getColor(R.color.Red_light1));
                } else {
                    tv_has_overdue.setText("");
                }
                //根据是否是最后一个item加载下划线fill和space
                helper.setBackgroundRes(R.id.tv_line, isLast ? R.drawable.bg_layout_line_fill_layerlist : R.drawable.bg_layout_line_space_layerlist);
                break;
        }
    }
}
