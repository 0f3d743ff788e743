/*
 * Binds a list of Customer objects to two row layouts. View type 0 is a group row showing the
 * name, a child count and a checkbox. View type 1 is a tenant row showing a checkbox, the name and
 * a house-room label.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.Customer;

/**
 * @description 租客选择适配器
 */
public class TenantsSelAdapter extends ExpendAdapter {

    /**
     * Listener stored through setCheckBoxClick; it is handed a row position.
     */
    CheckBoxClick checkBoxClick;

    public TenantsSelAdapter(Context context, List data) {
        super(context, data);
        // Item type 0 is the group layout and type 1 is the tenant layout; convert switches on
        // these same two numbers.
        addItemType(0, R.layout.tenants_sel_group);
        addItemType(1, R.layout.tenants_sel_content);
    }

    @Override
    public void convert(brivario.project.rentalhouse.app.adapter.base.BaseViewHolder holder, Object data) {
        super.convert(holder, data);
        // Both row types cast the item to Customer, so every element of the list must be a
        // Customer or binding throws ClassCastException.
        Customer customer = (Customer) data;
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case 0: {
                holder.setText(R.id.tv_group_name, customer.getName());
                // The count is the size of getChildren(), so a customer with three children shows
                // "租客：3"; a null children list would throw here.
                holder.setText(R.id.tv_group_num, "租客：" + customer.getChildren().size());
                holder.setChecked(R.id.cb_group, customer.isChecked());
                break;
            }
            case 1: {
                holder.setChecked(R.id.cb_check, customer.isChecked());
                holder.setText(R.id.tv_tenants_name, customer.getName());
                // Joins house name and room name with a hyphen, e.g. "A" and "101" give "A-101"; a
                // child Customer needs both room and room.house set.
                holder.setText(R.id.tv_tenants_room, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
                break;
            }
        }
    }

    public void setCheckBoxClick(CheckBoxClick checkBoxClick) {
        this.checkBoxClick = checkBoxClick;
    }

    public interface CheckBoxClick {
        void onChange(int pos);
    }
}
