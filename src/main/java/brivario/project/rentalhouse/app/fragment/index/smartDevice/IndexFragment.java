package brivario.project.rentalhouse.app.fragment.index.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.MerchantAddActivity;
import brivario.project.rentalhouse.app.adapter.SmartDeviceAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_smart_device_index)
public class IndexFragment extends BaseFragment {

    private static final int QUERY_HOUSE = 0;

    Context context;
    @ViewInject(R.id.table_layout)
    private TabLayout table_layout;
    @ViewInject(R.id.vp_show)
    private ViewPager2 vp_show;
    @ViewInject(R.id.tv_merchant_name)
    private TextView tv_merchant_name;
    @ViewInject(R.id.tv_merchant_secret)
    private TextView tv_merchant_secret;
    @ViewInject(R.id.tv_merchant_type)
    private TextView tv_merchant_type;
    @ViewInject(R.id.iv_show)
    private ImageView iv_show;

    SmartMerchant smartMerchant;
    int currTabIndex;
    String[] tabs;

    private boolean isShow;
    private int activeColor = Color.parseColor("#ffffff");
    private int normalColor = Color.parseColor("#232326");

    /**
     * Order follows brandType: index 0 is for brandType 0, and so on.
     */
    String[] nameLabels = {"蜂电商户信息", "云丁商户信息", "通通锁商户信息", "超仪商户信息"};
    List<Fragment> fragments = new ArrayList<Fragment>();
    SmartDeviceAdapter mAdapter;
    private TabLayoutMediator mediator;
    /**
     * Page cache keyed by customId.
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                if (msg.what == QUERY_HOUSE) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                handleError(res);
            }
        }
    };

    public static IndexFragment newInstance(SmartMerchant smartMerchant, int currItem) {
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putSerializable("smartMerchant", smartMerchant);
        args.putInt("currTabIndex", currItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smartMerchant = (SmartMerchant) getArguments().getSerializable("smartMerchant");
        currTabIndex = getArguments().getInt("currTabIndex");
        // brandType indexes nameLabels directly, so it must be 0 to 3.
        tv_merchant_type.setText(nameLabels[smartMerchant.getBrandType()]);
        initView();
        if (receiver == null) {
            registerReceiver();
        }
    }

    private void initView() {
        showMerchantInfo();
        // The adapter holds the fragments list itself. refreshTabs changes that list in place with
        // clear and addAll rather than replacing it, so the adapter sees the new pages.
        mAdapter = new SmartDeviceAdapter(getChildFragmentManager(), getLifecycle(), fragments, smartMerchant.getCustomDevices());
        vp_show.setAdapter(mAdapter);
        // Swiping is disabled, so pages change only through the tabs.
        vp_show.setUserInputEnabled(false);
        vp_show.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currTabIndex = position;
            }
        });
        refreshTabs();
    }

    public void refreshTabs() {
        if (smartMerchant != null && smartMerchant.getCustomDevices() != null) {
            int size = smartMerchant.getCustomDevices().size();
            tabs = new String[size];
            //设置列表
            List<Fragment> list = new ArrayList<>();
            List<Integer> customIds = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                SmartMerchant.CustomDevicesBean bean = smartMerchant.getCustomDevices().get(i);
                int key = bean.getCustomId();
                customIds.add(key);
                Fragment f = fragmentMap.get(key);
                // Reuses the cached page for this customId, so existing pages survive a refresh. A
                // reused page keeps the device list it was created with; updateMerchantInfo pushes
                // the new list afterwards.
                if (f == null || !f.getClass().equals(HouseFragment.class)) {
                    f = HouseFragment.newInstance(key, smartMerchant.getBrandType(), smartMerchant.getCustomDevices());
                    fragmentMap.put(key, f);
                }
                // Name and bind count are joined with no separator; a device named "Lock" with 3
                // bindings shows "Lock3".
                tabs[i] = bean.getCustomName() + bean.getBindCount();
                list.add(f);
            }
            //更新Fragment缓存
            for (int i = fragmentMap.size() - 1; i >= 0; i--) {
                int key = fragmentMap.keyAt(i);
                if (!customIds.contains(key)) {
                    fragmentMap.remove(key);//移除已删除的设备
                }
            }
            fragments.clear();
            fragments.addAll(list);
            // Old tabs are cleared before attaching, so that attach fills in exactly one tab per
            // page.
            table_layout.removeAllTabs();
            if (mediator != null) {
                mediator.detach();
            }
            mediator = new TabLayoutMediator(table_layout, vp_show, (tab, position) -> {
                TextView textView = new TextView(context);
                textView.setBackground(CommonUtils.getDrawable(R.drawable.bg_white_blue_status));
                // ColorStateList uses the first state set that matches. The empty set matches
                // everything, so the selected entry must come before it.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected},//选中
                        new int[]{},//未选中
                };
                int[] colors = new int[]{
                        activeColor,
                        normalColor};
                ColorStateList cs = new ColorStateList(states, colors);
                textView.setTextColor(cs);
                textView.setPadding(30, 20, 30, 20);
                textView.setText(tabs[position]);
                tab.setCustomView(textView);
            });
            mediator.attach();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void showMerchantInfo() {
        // Before view injection the views are null, so there is nothing to update yet.
        if(iv_show==null){
            return;
        }
        // The show or hide choice is read from Config, so it persists. While hidden, both values
        // display as six asterisks.
        isShow = Config.isShowSmartMerchant();
        iv_show.setBackground(CommonUtils.getDrawable(isShow ? R.drawable.ic_show_balance : R.drawable.ic_hide_balance));
        tv_merchant_name.setText(smartMerchant.getBindName1() + ": " + (isShow ? smartMerchant.getBindValue1() : "******"));
        tv_merchant_secret.setText(smartMerchant.getBindName2() + ": " + (isShow ? smartMerchant.getBindValue2() : "******"));
    }

    public void updateMerchantInfo(SmartMerchant merchant) {
        smartMerchant = merchant;
        refreshTabs();
        //更新导入设备
        for (int i = 0; i < fragments.size(); i++) {
            // The cast holds because refreshTabs only ever puts HouseFragment instances in
            // fragments. A fragment created in that refresh has no devices yet, so its update does
            // nothing; it reads the list from its arguments instead.
            HouseFragment f = (HouseFragment) fragments.get(i);
            f.updateDevices(merchant.getCustomDevices());
        }
    }

    @Event({R.id.tv_update, R.id.iv_show})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update:
                actionMerChant();
                break;
            case R.id.iv_show:
                // Stores the opposite of the current flag. showMerchantInfo then rereads it from
                // Config.
                Config.showSmartMerchant(isShow ? false : true);
                showMerchantInfo();
                break;
        }
    }

    private void actionMerChant() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("smartMerchant", smartMerchant);
        startActivity(MerchantAddActivity.class, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.SYN_REFRESH,
                Constants.SYNCHRODATA);
    }

    //定义广播类Receiver
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.SYN_REFRESH:
                case Constants.SYNCHRODATA:
                    break;
            }
        }
    }

}
