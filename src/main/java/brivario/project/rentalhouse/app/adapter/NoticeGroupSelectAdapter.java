/*
 * Supplies list rows for notice groups, inflating one layout per row and reusing it through a
 * holder kept in the view's tag. The constructor reads a format string once. getView fills that
 * format with the group value for groups of type 3 and shows the plain group name for every other
 * type.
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
import brivario.project.rentalhouse.app.entity.NoticeGroup;

/**
 * 快速通知使用
 */
public class NoticeGroupSelectAdapter extends BaseAdapter{

	private Context mContext = null;
	private List<NoticeGroup> list = null;
	String fomart = null;
	public NoticeGroupSelectAdapter(Context mContext, List<NoticeGroup> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		// The format is resolved once here, so each bind only has to call String.format.
		fomart = mContext.getResources().getString(R.string.fomart_leaseTime_customer);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position rather than the group.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A recycled row already carries its holder in its tag, so the text view lookup runs only
		// when a row is first inflated.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quick_notice_groupset, null);
			holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeGroup noticeGroup = list.get(position);
		// Type 3 groups show the formatted value instead of a name; a value of 6, for example, is
		// placed into the format's placeholder.
		if(noticeGroup.getGroupType() == 3){
			holder.tv_group_name.setText(String.format(fomart,noticeGroup.getGroupValue()));
		}else{
			holder.tv_group_name.setText(noticeGroup.getGroupName());
		}

		return convertView;
	}
	
	class ViewHolder{
		TextView tv_group_name = null;
	}

}
