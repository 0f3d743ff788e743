/*
 * Lists the house type names from Config.houseTypeNames, with a selected icon on one row. The
 * selected index is given at construction and changed with setSelectIdx. setSelectIdx redraws the
 * list so that only the row at that index shows the selected icon.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;

/**
 * 类说明:房源类型适配器
 *
 */
public class HouseTypeAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Holds the array reference read at construction; a later reassignment of
	 * Config.houseTypeNames is not seen here.
	 */
	String[] typeNames = null;
	private int selectIdx = 0;

	public HouseTypeAdapter(Context context, int selectIdx) {
		mContext = context;
		typeNames = Config.houseTypeNames;
		this.selectIdx = selectIdx;
	}

	public int getCount() {
		// A null array makes the list empty, so no row is requested from getView.
		if(typeNames == null){
			return 0;
		}
		return typeNames.length;
	}

	public Object getItem(int position) {
		if(typeNames == null){
			return null;
		}
		return typeNames[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_house_type, null);
			viewHolder.type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
			viewHolder.type_select = (ImageView) convertView.findViewById(R.id.iv_type_select);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		String typeName = typeNames[position];
		viewHolder.type_name.setText(typeName);

		// Both icons are set explicitly, because a recycled row may still show the icon from its
		// previous position.
		if(selectIdx == position){

			viewHolder.type_select.setImageResource(R.drawable.item_select_icon);
		}else{
			viewHolder.type_select.setImageResource(R.drawable.item_unselect_icon);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView type_name = null;
		public ImageView type_select = null;

	}

	public void setSelectIdx(int position){
		// An index outside the range of names leaves every row unselected.
		selectIdx = position;
		this.notifyDataSetChanged();
	}
}
