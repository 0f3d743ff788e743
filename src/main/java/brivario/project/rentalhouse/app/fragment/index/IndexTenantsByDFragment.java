/*
 * Tenant list variant with group type 1 that lists the base class's customers flat after its
 * grouping step.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IndexTenantsByDFragment extends BaseIndexTenantsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before super.onCreateView, so the base class already sees type 1 while it creates
        // the view.
        groupType = 1;
        super.onCreateView(inflater, container, savedInstanceState);
        return this.view;
    }

    @Override
    public void groupList() {
        super.groupList();
        this.customers.addAll(this.oldCustomers);
        this.adapter.notifyDataSetChanged();
    }
}
