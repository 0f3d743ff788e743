/*
 * Shows address-book entries in a ListView, one row per AddressListItem with the contact's name
 * and phone number. Inflated rows are reused through a ViewHolder stored as each row's tag.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.AddressListActivity.AddressListItem;

public class AddressListAdapter extends BaseAdapter {
	private Context mContext =null;
	List<AddressListItem> list = null;
	public AddressListAdapter(Context mContext,List<AddressListItem> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if(list == null)
			return 0;
		if(list.size() == 0)
			return 0;
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is out of range.
		if(list == null)
			return null;
		if(position < 0 || position >= list.size())
			return null;
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On first use a row inflates its layout and caches its child views in the tag. Recycled
		// rows read that cache instead of looking the views up again.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_list,null);
			holder.et_address_img = convertView.findViewById(R.id.et_address_img);
			holder.tv_address_name = convertView.findViewById(R.id.tv_address_name);
			holder.tv_address_phone = convertView.findViewById(R.id.tv_address_phone);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the list directly, so position must lie within the list's current size.
		AddressListItem item = list.get(position);
		holder.tv_address_name.setText(item.contactName);
		holder.tv_address_phone.setText(item.phoneNumber);
		return convertView;
	}
	
	class ViewHolder{
		public ImageView et_address_img = null;
		public TextView  tv_address_name = null;
		public TextView tv_address_phone = null;
	}

}
