/*
 * Lists customers whose lease is due, one row each with an initial badge, the name, the house and
 * room, and the lease end time. Rows are recycled through a ViewHolder stored as the view tag.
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

public class DueRoomAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Customer> list = null;

	public DueRoomAdapter(Context mContext, List<Customer> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder  = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_due_room, null);
			viewHolder.tv_customer_icon = (TextView) convertView.findViewById(R.id.tv_customer_icon);
			viewHolder.tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
			viewHolder.tv_house_name = (TextView) convertView.findViewById(R.id.tv_house_name);
			viewHolder.tv_due_time = (TextView) convertView.findViewById(R.id.tv_due_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Customer customer = list.get(position);
		// The badge is the first character of the name, so the name needs at least one character.
		viewHolder.tv_customer_icon.setText(customer.getName().substring(0,1));
		viewHolder.tv_customer_name.setText(customer.getName());
		// Joins house and room with a hyphen, e.g. "A-101"; both customer.room and its house must
		// be set.
		viewHolder.tv_house_name.setText(customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
		viewHolder.tv_due_time.setText("到期时间：" + customer.getLeaseTime());
		return convertView;
	}

	/**
	 * Holds the four text views found once at inflation, so recycled rows skip the lookups.
	 */
	class ViewHolder{
		TextView  tv_customer_icon = null;
		TextView  tv_customer_name = null;
		TextView  tv_house_name = null;
		TextView  tv_due_time = null;
	}
}
