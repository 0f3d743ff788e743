/*
 * Hosts the meter-reading screen: four fragments for manual reading, smart reading, batch add and
 * batch change, shown in a ViewPager with a TabLayout above it. The fragments are created once in
 * initView and passed to FragmentAdapter together with the titles array. Swiping between pages is
 * turned off, so switching pages is left to tab taps. The header's back area closes the screen,
 * and the right button, hidden in initHead, is wired to open MeterReadingSmartActivity.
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
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.fragment.index.MeterFeeAddFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterHandFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterPriceFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterSmartFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

/**
 * 仪表抄录 页面
 */
@ContentView(R.layout.activity_meter_reading_main)
public class MeterReadingMainActivity extends BaseFragmentActivity {

    /**
     * Activity context used to build the intent in actionMeterSmart.
     */
    private android.content.Context context = this;

    private TabLayout mTabLayout;

    private MeterHandFragment handFragment;//手动抄表
    private MeterSmartFragment smartFragment;//智能抄表
    private MeterFeeAddFragment feeAddFragment;//费用录入
    private MeterPriceFragment priceFragment;//单价管理

    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Titles pair with mFragments by index, so the order of the four add calls in initView must
     * match this array.
     */
    private String[] titles = {"手动抄表", "智能抄表", "批量添加", "批量修改"};

    private FragmentAdapter mAdapter;

    private CustomViewPager vp_show;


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
        tv_head_middle.setText(R.string.text_quick_meterreading);
        btn_head_right.setText(R.string.text_meterreading_smart);
        // Hidden right after its text is set; onClick still routes its taps to actionMeterSmart.
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        // Views here are looked up with findViewById rather than through injected fields.
        mTabLayout = (TabLayout) findViewById(R.id.table_layout);

        //添加碎片到列表里面
        handFragment = new MeterHandFragment();
        smartFragment = new MeterSmartFragment();
        feeAddFragment = new MeterFeeAddFragment();
        priceFragment = new MeterPriceFragment();
        mFragments.add(handFragment);
        mFragments.add(smartFragment);
        mFragments.add(feeAddFragment);
        mFragments.add(priceFragment);

        //设置ViewPager
        vp_show = (CustomViewPager) findViewById(R.id.vp_show);
        // The support fragment manager owns the pages; the fragment list and the titles go in
        // together.
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        //禁止滑动
        vp_show.setPagingEnabled(false);

        //绑定TabLayout
        mTabLayout.setupWithViewPager(vp_show);
    }

    @Event(value = {R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.btn_head_right://跳转到智能抄表
                actionMeterSmart();
                break;
        }
    }

    private void actionMeterSmart() {
        // Started without a request code, so nothing is returned to this screen.
        Intent intent = new Intent(context, MeterReadingSmartActivity.class);
        startActivity(intent);
    }
}
