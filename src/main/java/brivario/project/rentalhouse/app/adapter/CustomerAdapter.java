/*
 * Binds Customer rows for a BaseQuickAdapter list. Each row shows the name's first character as an
 * icon, the name with a bound or unbound marker, the rental period and a bill status line. It
 * registers the content area and the delete button as child-click targets.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class CustomerAdapter extends BaseQuickAdapter<Customer, com.chad.library.adapter.base.BaseViewHolder> {

	public CustomerAdapter(Context mContext, List<Customer> list) {
		super(R.layout.item_customer, list);
		this.mContext = mContext;
	}

	@Override
	protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Customer customer) {
		// substring(0, 1) needs a non-empty name; an empty one throws.
		helper.setText(R.id.iv_left_icon, customer.getName().substring(0, 1));
		helper.setText(R.id.tv_item_name, customer.getName());
		Drawable drawable = CommonUtils.getDrawable((customer.getTenantBindStatus() == Customer.bind) ? R.drawable.customer_bind_icon : R.drawable.customer_unbind_icon);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first; otherwise it would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		helper.setVisible(R.id.iv_ec,customer.geteCAmount() > 0);
		((TextView) helper.getView(R.id.tv_item_name)).setCompoundDrawables(null, null, drawable, null);
		helper.setText(R.id.tv_item_hint, customer.getRentalStartDate() + "至" + customer.getLeaseTime());
		TextView hasOverdueTv = helper.getView(R.id.tv_has_overdue);
		// With no unpaid bills the row shows a grey no-bill label. Unpaid bills with a positive
		// overdue count show that count in red, so 3 gives the overdue label with 3 days.
		// Otherwise the text is cleared.
		if (customer.getUnpaidCount() == 0) {
			hasOverdueTv.setText("无账单");
			hasOverdueTv.setTextColor(CommonUtils.getColor(R.color.ps_color_light_grey));
		} else {
			if (customer.getOverDubBillDay() > 0) {
				hasOverdueTv.setText("账单逾期" + customer.getOverDubBillDay() + "天");
				hasOverdueTv.setTextColor(CommonUtils.getColor(R.color.Red_light1));
			}else{
				hasOverdueTv.setText("");
			}
		}
		helper.addOnClickListener(R.id.ll_content);
		helper.addOnClickListener(R.id.btn_del);
	}
}
