/*
 * Hosts a LeaseExpireFragment for either tenants or owners, chosen by the "isTenants" extra, which
 * is passed on in the fragment's arguments bundle, with the title suffix switched to match.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.fragment.index.LeaseExpireFragment;

public class LeaseExpireActivity extends BaseFragmentActivity {

    private LeaseExpireFragment tenantFragment;
    private boolean isTenants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_expire);
        // Defaults to true, so a caller without the extra gets the tenant view.
        isTenants = getIntent().getBooleanExtra("isTenants", true);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(getString(R.string.text_due) + (isTenants ? "租客" : "业主"));
        ll_head_left.setOnClickListener((View v) -> {
            finish();
        });
    }

    private void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        tenantFragment = new LeaseExpireFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTenants", isTenants);
        tenantFragment.setArguments(bundle);
        // replace removes whatever already sits in fl_content, so only this fragment is shown
        // there.
        transaction.replace(R.id.fl_content, tenantFragment);
        transaction.commit();
    }
}
