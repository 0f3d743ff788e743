/*
 * Lists customers for binding in a classic BaseAdapter. getView inflates item_customer_bind only
 * for a new row and caches its text views in a ViewHolder tag. It then fills in the name, the
 * house-room label, a landlord-bind marker, and a bind or unbind button whose taps go to the
 * ItemViewClick callback. setCusState marks a row unbound and redraws.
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
import brivario.project.rentalhouse.app.entity.Customer;

public class CustomerBindAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Customer> list = null;
	ItemViewClick itemViewClick;

	public CustomerBindAdapter(Context context, List<Customer> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row; otherwise the holder stored in its tag is reused,
		// which skips findViewById.
		if (converView == null) {
			holder = new ViewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_bind, null);
			holder.tv_customer_icon = (TextView) converView.findViewById(R.id.tv_customer_icon);
			holder.tv_customer_name = (TextView) converView.findViewById(R.id.tv_customer_name);
			holder.tv_house_name = (TextView) converView.findViewById(R.id.tv_house_name);
			holder.tv_bind_state = (TextView) converView.findViewById(R.id.tv_bind_state);
			holder.tv_bind = (TextView) converView.findViewById(R.id.tv_bind);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		Customer customer = list.get(position);
		// The button offers the opposite action: unbind text for a bound customer, bind text
		// otherwise.
		if (customer.getTenantBindStatus() == Customer.bind) {
			holder.tv_bind.setText(R.string.text_bind_customer_unbind);
		} else {
			holder.tv_bind.setText(R.string.text_bind_customer_bind);
		}
		holder.tv_customer_icon.setText(customer.getName().substring(0, 1));
		holder.tv_customer_name.setText(customer.getName());
		// Needs customer.room and its house to be non-null.
		holder.tv_house_name.setText(customer.room.house.getHouseName() + "-" +
				customer.room.getRoomName());

		if (customer.getLandlordBindStatus() == 1) {
			holder.tv_bind_state.setVisibility(View.VISIBLE);
		} else {
			holder.tv_bind_state.setVisibility(View.GONE);
		}

		holder.tv_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (itemViewClick != null) {
					// The captured position is looked up again at click time, so the customer
					// comes from the list as it is at that moment.
					itemViewClick.viweOnclick(view, list.get(position), position);
				}
			}
		});
		return converView;
	}

	class ViewHolder {
		TextView tv_customer_icon = null;
		TextView tv_customer_name = null;
		TextView tv_house_name = null;
		TextView tv_bind_state = null;
		TextView tv_bind = null;
	}

	public void setItemViewClick(ItemViewClick itemViewClick) {
		this.itemViewClick = itemViewClick;
	}

	public interface ItemViewClick {
		public void viweOnclick(View view, Customer customer, int position);
	}

	/**
	 * Sets only the local list entry to unbound and refreshes the views; position must be within
	 * the list.
	 */
	public void setCusState(int position){
		list.get(position).setTenantBindStatus(Customer.unbind);
		notifyDataSetChanged();
	}
}
