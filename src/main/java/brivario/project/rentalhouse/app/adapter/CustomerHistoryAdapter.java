/*
 * Binds past tenants to BaseQuickAdapter rows. Each row shows the name's first character as an
 * icon, the name, the relieve date label and the house-room label. It registers the content area
 * and the delete button for child clicks.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.CustomerHistory;

public class CustomerHistoryAdapter extends BaseQuickAdapter<CustomerHistory, com.chad.library.adapter.base.BaseViewHolder> {

	public CustomerHistoryAdapter(Context mContext, List<CustomerHistory> list) {
		super(R.layout.item_tenants_his, list);
		this.mContext = mContext;
	}

	@Override
	protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, CustomerHistory customerHistory) {
		// Needs a non-empty customer name, as substring(0, 1) throws on an empty one.
		helper.setText(R.id.iv_tenants_icon, customerHistory.getCustomerName().substring(0,1));
		helper.setText(R.id.tv_tenants_name, customerHistory.getCustomerName());
		helper.setText(R.id.tv_tenants_date, "退房日期:"+customerHistory.getRelieveDate());
		helper.setText(R.id.tv_tenants_room, customerHistory.getHouseName()+"-"+customerHistory.getRoomName());
		helper.setVisible(R.id.iv_ec,customerHistory.geteCAmount() > 0);
		helper.addOnClickListener(R.id.fl_content);
		helper.addOnClickListener(R.id.btn_del);
	}
}
