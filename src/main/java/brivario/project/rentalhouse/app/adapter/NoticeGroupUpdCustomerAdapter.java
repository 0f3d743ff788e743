/*
 * Binds customers into an expandable list with two row types. Type 0 rows are group-style headers
 * with a checkbox. Type 1 rows show one customer with an initial, house and room, bind state, and
 * an enabled checkbox. The list handed to the base class is also kept in customers, so
 * getSelectsIds and checkOthers read the same top-level entries. checkOthers clears checks outside
 * the group that findParentItem returns and then refreshes the list.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;

public class NoticeGroupUpdCustomerAdapter extends ExpendAdapter {
    private List<Customer> customers;
    ItemViewClick itemViewClick;

    public NoticeGroupUpdCustomerAdapter(Context context, List<Customer> data) {
        super(context, data);
        // The type numbers registered here must match the cases in convert: 0 uses the group
        // layout and 1 uses the customer layout.
        addItemType(0, R.layout.item_notice_customer_group);
        addItemType(1, R.layout.item_quick_notice_group_customer);
        this.customers = data;
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // The base class convert runs first, and only then does this class fill in the fields for
        // the row type.
        super.convert(holder, item);
        Customer customer = (Customer) item;
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_group_name, customer.getName());
                holder.setVisible(R.id.iv_arrow, false);
                holder.setChecked(R.id.cb_group, customer.isChecked());
                break;
            case 1:
                // The first character of the name becomes the avatar letter, so the name needs at
                // least one character.
                holder.setText(R.id.iv_left_icon, customer.getName().substring(0, 1));
                holder.setText(R.id.tv_item_name, customer.getName());
                // Reads customer.room.house directly, so type 1 customers need a room that has a
                // house.
                holder.setText(R.id.tv_item_hint, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
                holder.setBackgroundRes(R.id.iv_bind, customer.getTenantBindStatus() == Customer.bind ? R.drawable.bind_yes : R.drawable.bind_no);
                holder.setEnable(R.id.ck_ck, customer.isEnable());
                holder.setChecked(R.id.ck_ck, customer.isChecked());

                break;

            default:
                break;
        }
    }

    /**
     * Builds a comma-joined string of checked customers whose node id is 1, with a trailing comma.
     * For example, checked ids 5 and 9 give "5,9,", and no match gives an empty string.
     */
    public String getSelectsIds() {
        String customerIds = "";
        for (Customer customer : customers) {
            if (customer.isChecked() && customer.getNodeId() == 1) {
                customerIds += customer.getId() + ",";
            }
        }
        return customerIds;
    }

    /**
     * Finds the parent entry of the clicked position. For every other top-level customer, it
     * unchecks all children and the customer itself. The customer is only unchecked when it has at
     * least one child, because that call sits inside the child loop.
     */
    public void checkOthers(int position) {
        Customer customerChecked = (Customer) findParentItem(position);
        for (Customer customer : customers) {
            if (customerChecked.getId() == customer.getId()) continue;
            List<EntityBase> list = (List<EntityBase>) customer.getChildren();
            for (EntityBase entityBase : list) {
                entityBase.setChecked(false);
                customer.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public interface ItemViewClick {
        void viewOnclick(View v, Customer customer, int position);
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }
}
