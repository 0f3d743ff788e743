/*
 * Lists notice templates by title, wrapping each row's content and an action strip in a
 * SwipeItemLayout. The top and edit actions are hidden when a row is created, leaving only delete.
 * A delete click reports the row position to the listener set with setItemViewClick, and the
 * caller maps that position back to a template.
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
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.widgets.SwipeItemLayout;

public class NoticeTempletAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<NoticeTemplet> list = null;
	ItemViewClick itemViewClick;
	public NoticeTempletAdapter(Context mContext, List<NoticeTemplet> list) {
		super();
		this.mContext = mContext;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			// Content and actions are inflated separately without a parent, because
			// SwipeItemLayout takes both and becomes the row view itself.
			View content = LayoutInflater.from(mContext).inflate(R.layout.item_quick_notice_groupset, null);
			View optionButton = LayoutInflater.from(mContext).inflate(R.layout.slide_operation, null);

			holder.tv_group_name = (TextView) content.findViewById(R.id.tv_group_name);
			holder.btn_top = (TextView) optionButton.findViewById(R.id.btn_top);
			holder.btn_edit = (TextView) optionButton.findViewById(R.id.btn_edit);
			holder.btn_del = (TextView) optionButton.findViewById(R.id.btn_del);

			// Hidden once at creation; recycled rows keep their holder, so these buttons stay
			// hidden for the row's lifetime.
			holder.btn_top.setVisibility(View.GONE);
			holder.btn_edit.setVisibility(View.GONE);

			convertView = new SwipeItemLayout(content, optionButton, null, null);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeTemplet noticeGroup = list.get(position);
		holder.tv_group_name.setText(noticeGroup.getTitle());
		// A new listener is set on each bind, so the captured position matches the row's current
		// item and not the one the recycled view first showed.
		holder.btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the position is passed, so the listener must read the template from the
				// same list before that list changes.
				if(itemViewClick != null)itemViewClick.viweOnclick(v,position);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_group_name = null;
		TextView btn_top = null;
		TextView btn_edit = null;
		TextView btn_del = null;
	}
	public interface ItemViewClick{
		void viweOnclick(View v,int position);
	}
	public void setItemViewClick(ItemViewClick itemViewClick) {
		this.itemViewClick = itemViewClick;
	}
}
