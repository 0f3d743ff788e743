/*
 * Shows water and electricity smart-meter lists as two tabs, each a MeterSmartListFragment told
 * its kind through a "smartType" argument. The header's right button opens an in-app web page
 * about smart meters, and the left one closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.fragment.index.MeterSmartListFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;
import brivario.project.rentalhouse.app.entity.MeterSmart;

@ContentView(R.layout.activity_meter_reading_main)
public class MeterReadingSmartActivity extends BaseFragmentActivity {

    private TabLayout mTabLayout;
    private CustomViewPager vp_show;
    private FragmentAdapter mAdapter;
    private MeterSmartListFragment waterFragment;
    private MeterSmartListFragment electricityFragment;
    /**
     * Tab titles by position. Their order must match mFragments: water first, then electricity.
     */
    private String[] titles = new String[]{"水表", "电表"};
    private Context context = this;

    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_meterreading_smart);
        btn_head_right.setText(R.string.text_meterreading_smart_understand);
    }

    private void initView() {
        mTabLayout = findViewById(R.id.table_layout);
        Bundle bundleWater = new Bundle();
        // Arguments are set before the fragments are handed to the adapter, so each list can read
        // its meter kind when it is created.
        bundleWater.putInt("smartType", MeterSmart.SMART_WATER);
        waterFragment = new MeterSmartListFragment();
        waterFragment.setArguments(bundleWater);
        Bundle bundleElectricity = new Bundle();
        bundleElectricity.putInt("smartType", MeterSmart.SMART_ELECTRIC);
        electricityFragment = new MeterSmartListFragment();
        electricityFragment.setArguments(bundleElectricity);
        mFragments.add(waterFragment);
        mFragments.add(electricityFragment);
        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // Swiping between pages is turned off, leaving tab taps as the way to switch lists.
        vp_show.setPagingEnabled(false);
        // Links the tabs to the pager, so selecting a tab shows the fragment at the same position.
        mTabLayout.setupWithViewPager(vp_show);
    }

    /**
     * Bound by xUtils to the header's back area and its right button.
     */
    @Event({R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_head_right:
                actionWeb();
                break;
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    /**
     * Passes the page title and address to the web view screen as the "title" and "webUrl" extras.
     */
    private void actionWeb() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "了解智能表");
        intent.putExtra("webUrl", "https://www.rentalapp.example/hardware/");
        startActivity(intent);
    }

    private void actionMeterSmart() {
    }
}
