/*
 * Hosts two report pages, the idle report and the monthly idle rate, in a pager driven by a tab
 * bar. initView builds both fragments and gives them to FragmentAdapter along with the titles
 * array. It then links the tabs to the pager and replaces each tab's view with a custom layout
 * whose text turns bold when the tab is selected. The header back icon closes the screen, and the
 * rule icon opens WebViewActivity on an explanation page.
 */
package brivario.project.rentalhouse.app.activity.quick.idleRoom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.fragment.index.IdleRoomMonthReportFragment;
import brivario.project.rentalhouse.app.fragment.index.IdleRoomReportFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

/**
 * 闲置报表、闲置率
 */
@ContentView(R.layout.activity_idle_report)
public class IdleReportActivity extends BaseFragmentActivity {
    private List<Fragment> mFragments = new ArrayList<>();
    private IdleRoomReportFragment roomReportFragment;
    private IdleRoomMonthReportFragment monthReportFragment;
    private FragmentAdapter mAdapter;
    private Context context;
    /**
     * Titles pair with mFragments by index, so the first labels the idle report fragment and the
     * second the monthly one. getTabView also indexes this array by tab position.
     */
    private String[] titles = {"闲置报表", "闲置率"};
    @ViewInject(R.id.table_layout)
    private TabLayout table_layout;
    @ViewInject(R.id.vp_show)
    private CustomViewPager vp_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initView();
    }

    private void initView() {
        roomReportFragment = new IdleRoomReportFragment();
        monthReportFragment = new IdleRoomMonthReportFragment();
        mFragments.add(roomReportFragment);
        mFragments.add(monthReportFragment);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);
        table_layout.setupWithViewPager(vp_show);
        table_layout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //创建item
        for (int i = 0; i < table_layout.getTabCount(); i++) {
            TabLayout.Tab tab = table_layout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i));
            }
        }
        // The listener is only added after this call, so the tab selected at start is bolded here
        // directly. Otherwise it would keep normal weight until the user switched tabs.
        updateTabTextView(table_layout.getTabAt(table_layout.getSelectedTabPosition()), true);
        // Selecting a tab bolds its label, while the tab being left returns to normal weight;
        // reselecting a tab changes nothing.
        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabTextView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 获取自定义的tabItemView
     */
    private View getTabView(int position) {
        View v = LayoutInflater.from(this).inflate(R.layout.custom_tab_item, null);
        TextView tv = v.findViewById(R.id.tv_tab_item);
        tv.setText(titles[position]);
        return v;
    }

    private void updateTabTextView(TabLayout.Tab tab, boolean selected) {
        if (selected) {
            TextView tv = tab.getCustomView().findViewById(R.id.tv_tab_item);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setText(tab.getText());
        } else {
            TextView tv = tab.getCustomView().findViewById(R.id.tv_tab_item);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setText(tab.getText());
        }
    }

    @Event({R.id.iv_left, R.id.iv_rule})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_rule:
                actionIdleRule();
                break;
        }
    }

    private void actionIdleRule() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "闲置报表说明");
        // The page address comes from AppApi.URL_IDLE_ROOM_RULE, and the fixed header title is
        // passed alongside it.
        intent.putExtra("webUrl", AppApi.URL_IDLE_ROOM_RULE);
        startActivity(intent);
    }
}
