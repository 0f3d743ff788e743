/*
 * Lists fee templates with a check mark on checked items and a delete button that comes from the
 * slide_operation layout, which is passed to CommonAdapter. Taps on the delete button go to a
 * registered ItemViewClick together with the row position.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.FeeTemplate;

public class FeeTempAdapter extends CommonAdapter {

	private Context mContext;
	
	public FeeTempAdapter(Context context, List list, int resourceId) {
		super(context, list, resourceId,R.layout.slide_operation);
	}
	
	private Boolean isSelect;
	@Override
	public void conver(BaseViewHolder holder, Object item, final int postion) {
		FeeTemplate model = (FeeTemplate) item; 
		holder.setText(R.id.tv_name, model.getFeeTempName());
		ImageView ck_ck = (ImageView) holder.getView(R.id.ck_ck);
		// The check mark follows the item's checked field, and both branches set it, so recycled
		// rows reset.
		if(model.checked){
			ck_ck.setVisibility(View.VISIBLE);
		}else{
			ck_ck.setVisibility(View.GONE);
		}
		
		TextView tvDel = (TextView) holder.getView(R.id.btn_del);
		// A new listener on each bind captures this row's position; with no ItemViewClick set, the
		// tap does nothing.
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemViewClick!=null){
					itemViewClick.viweOnclick(v, postion);
				}
			}
		});
	}
	
	/**
	 * Callback for delete taps that receives the tapped view and the row position.
	 */
	public interface ItemViewClick{
		void viweOnclick(View view ,int position);
	}
	
	ItemViewClick itemViewClick;
	public void setItemViewClick(ItemViewClick itemViewClick){
		this.itemViewClick=itemViewClick;
	}
}
