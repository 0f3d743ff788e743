/*
 * Fills a customer selection row with the customer's name and phone through the CommonAdapter
 * conver hook.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;

public class CustomerESelectAdapter extends CommonAdapter{

    public CustomerESelectAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void conver(BaseViewHolder holder, Object o, int position) {
        // The list has a raw type, so every element must be a Customer or this cast throws.
        Customer customer = (Customer)o;
        holder.setText(R.id.tv_owner_name,customer.getName());
        holder.setText(R.id.tv_owner_phone,customer.getPhone());
    }
}
