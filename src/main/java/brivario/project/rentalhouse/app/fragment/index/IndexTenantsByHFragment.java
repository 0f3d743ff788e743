/*
 * Tenant list variant with group type 0 that groups customers under one header per house, keeping
 * the order in which each house first appears.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;

public class IndexTenantsByHFragment extends BaseIndexTenantsFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Set only after the base onCreateView has run, unlike the type-1 variant.
		groupType = 0;
		return this.view;
	}

	@Override
	public void groupList() {
		super.groupList();
		// 下面是关于根据房产进行分组的
		LinkedHashMap<String, GroupInfo> customerMap = new LinkedHashMap<String, GroupInfo>();
		for (int i = 0; i < oldCustomers.size(); i++) {
			Customer customer = oldCustomers.get(i);
			// Grouping uses the house id as the key, so houses with the same name but different
			// ids get separate headers.
			String houseCode = customer.room.house.getId();

			GroupInfo g = customerMap.get(houseCode);
			// A house seen for the first time gets one header added to customers. Customers in
			// houses A, B, A produce A with two entries, then B with one.
			if (g == null) {
				g = new GroupInfo(customer.room.house.getHouseName(), "");
				customerMap.put(houseCode, g);
				this.customers.add(g);
			}
			g.addSubItem(customer);
		}
		this.adapter.notifyDataSetChanged();
	}
}
