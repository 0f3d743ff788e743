/*
 * Hosts tenant lists in two tabs, by property and by lease start date, plus buttons for history,
 * search, batch rent change and adding a tenant. loadList counts houses and rooms on a worker
 * thread, and the add-tenant button checks those counts before opening IndexSelectHR. Until that
 * thread finishes, both counts are zero. The receiver recounts on each of the registered customer,
 * room, bill, contract and sync broadcasts, so the check follows data changes.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.fragment.index.IndexTenantsByDFragment;
import brivario.project.rentalhouse.app.fragment.index.IndexTenantsByHFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;
import brivario.project.rentalhouse.app.common.Constants;

public class IndexTenantListActivity extends BaseFragmentActivity {
    private Context context;

    /**
     * Tab titles must stay in the same order as mFragments: the first entry goes with the
     * by-property fragment, the second with the by-start-date one.
     */
    private String[] titles = {"按房产","按起租日"};
    private List<Fragment> mFragments = new ArrayList<>();
    private TabLayout mTabLayout;
    private CustomViewPager vp_show;
    private FragmentAdapter mAdapter;
    private ImageButton iv_search;
    private IndexTenantsByHFragment tenantsFragmentByH;
    private IndexTenantsByDFragment tenantsFragmentByD;
    private LinearLayout ll_tenant_add;
    /**
     * Both counts default to zero and are read by the add-tenant click.
     */
    private long houseCount;
    private long roomCount;
    private ImageButton iv_rent_batch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_tenants_list);
        context = this;
        initHead();
        initView();
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead(){
        super.initHead();
        tv_head_middle.setText(R.string.text_index_item_tenants);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setText("历史租客");
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView(){
        iv_search = (ImageButton) findViewById(R.id.iv_search);
        iv_rent_batch = (ImageButton) findViewById(R.id.iv_rent_batch);
        mTabLayout = (TabLayout) findViewById(R.id.table_layout);
        ll_tenant_add = (LinearLayout) findViewById(R.id.ll_tenant_add);
        ll_tenant_add.setOnClickListener(onClickListener);

        tenantsFragmentByH = new IndexTenantsByHFragment();
        tenantsFragmentByD = new IndexTenantsByDFragment();
        mFragments.add(tenantsFragmentByH);
        mFragments.add(tenantsFragmentByD);

        vp_show = (CustomViewPager) findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);

        mTabLayout.setupWithViewPager(vp_show);
        iv_search.setOnClickListener(onClickListener);
        iv_rent_batch.setOnClickListener(onClickListener);
    }

    private void  loadList(){
        // roomCount is read only when at least one house exists; otherwise it keeps its previous
        // value, and the click check still refuses because houseCount is zero.
        new Thread(()->{
            houseCount = HouseDao.getHouseCount();
            if(houseCount != 0){
                roomCount = RoomDao.getHoRoomNumberCount();
            }
        }).start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    Intent intent = new Intent(context, CustomerHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_search:
                    intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("searchType", 4);
                    startActivity(intent);
                    break;
                case R.id.iv_rent_batch:
                    // Uses the base class overload that starts an activity from its class.
                    IndexTenantListActivity.this.startActivity(RentChangeSelectTenantsActivity.class);
                    break;
                case R.id.ll_tenant_add:
                    // With no house or no room there is nothing to put a tenant into, so a dialog
                    // is shown instead. For example, a tap before loadList's thread finishes sees
                    // both counts at zero and also gets the dialog. The log entry is written only
                    // when the picker opens.
                    if(houseCount == 0 || roomCount == 0){
                        showMessgeDialog(R.string.text_empty_house_title2, R.string.text_empty_house_content2);
                        return;
                    }
                    intent = new Intent(context, IndexSelectHR.class);
                    startActivity(intent);
                    OperationLogApi.AddLog("首页-查看添加租客", null);
                    break;
            }
        }
    };

    ResetListReceiver restListReceiver = null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null only if onCreate did not reach registeResetListReceiver, and
        // unregistering is then skipped.
        if(restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);// 注销广播
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.CustomerBindStatusChange,
                Constants.RoomUpdate,
                Constants.RoomDelete,
                Constants.CustomerAdd,
                Constants.CustomerDelete,
                Constants.CustomerUpdate,
                Constants.CustomerRelet,
                Constants.CustomerBind,
                Constants.CustomerChangeHouse,
                Constants.BillToHold,
                Constants.ContractLessorSign
                );
    }

    /**
     * Every registered action triggers the same recount; this receiver does not touch the tab
     * fragments.
     */
    private class ResetListReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            loadList();
        }
    }
}
