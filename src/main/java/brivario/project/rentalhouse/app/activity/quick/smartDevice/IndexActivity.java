/*
 * Shows the user's bound smart-device merchants as tabs over a ViewPager2, with one IndexFragment
 * per merchant. The merchant list is fetched on a worker thread through SmartDeviceApi and posted
 * to the handler as message 4, which either rebuilds every page and tab title or, when
 * isUpdateCustom is set, only refreshes the current page. Broadcasts from other screens trigger a
 * reload or an in-place removal of one merchant. The lists merchants, fragments and addIds are
 * kept index-aligned, so position i in each refers to the same merchant.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.SmartMerchantPagerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.fragment.index.smartDevice.IndexFragment;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * @description: 智能设备
 */
@ContentView(R.layout.activity_sd_index)
public class IndexActivity extends BaseActivity {

    @ViewInject(R.id.vp_show)
    private ViewPager2 vp_show;

    @ViewInject(R.id.table_layout)
    private TabLayout table_layout;

    @ViewInject(R.id.tv_add_device)
    private TextView tv_add_device;

    @ViewInject(R.id.ll_empty)
    private LinearLayout ll_empty;
    private Context mContext = this;
    /**
     * Passed to the adapter in initView, so it is only cleared and refilled in place, never
     * reassigned, to keep the adapter reading the same list.
     */
    List<Fragment> fragments = new ArrayList<>();
    SmartMerchantPagerAdapter adapter;
    /**
     * One title per merchant, in merchant order, read by the TabLayoutMediator; it stays null
     * until the first successful load.
     */
    String[] tabs;
    List<SmartMerchant> merchants = new ArrayList<>();

    /**
     * Created on the main thread, so handleMessage runs there. It closes the progress dialog for
     * every message, replaces merchants with the parsed "list" array on a SUCCESS message 4, and
     * passes any other result code to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        String list = AppUtils.getStrByJson(response.content, "list");
                        merchants.clear();
                        Gson gson = new Gson();
                        List<SmartMerchant> smartMerchants = gson.fromJson(list, new TypeToken<List<SmartMerchant>>() {
                        }.getType());
                        merchants.addAll(smartMerchants);

                        showMerchants();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };
    /**
     * Index of the selected page; getCurrPos also sets it before a delete.
     */
    private int currPos;
    private int currTabIndex;
    private int brandType;
    /**
     * Brand types of the bound merchants, in merchant order; MerchantAddActivity receives it to
     * disable brands that are already bound.
     */
    private ArrayList<Integer> addIds = new ArrayList<>();
    /**
     * Caches fragments by brand type so that a full rebuild reuses the existing page for a
     * merchant that is still bound.
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();
    /**
     * When set, the next successful load only updates the current fragment; showMerchants clears
     * it again.
     */
    private boolean isUpdateCustom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initHead and initView touch them.
        x.view().inject(this);
        initHead();
        initView();
        loadSmartMerchants();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("智能设备");
        btn_head_right.setText("添加商户");
    }


    private void initView() {
        adapter = new SmartMerchantPagerAdapter(getSupportFragmentManager(), getLifecycle(), fragments, merchants);
        // Keeps one neighbouring page alive, and swiping is turned off below, so only the tabs
        // change pages.
        vp_show.setOffscreenPageLimit(1);
        vp_show.setAdapter(adapter);
        vp_show.setUserInputEnabled(false);
        new TabLayoutMediator(table_layout, vp_show, (tab, position) -> {
            tab.setText(tabs[position]);
        }).attach();
        vp_show.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currPos = position;
                // The add-device button is hidden when there are no merchants or the selected
                // merchant has brandType 2.
                tv_add_device.setVisibility(merchants.size() > 0 && merchants.get(currPos).getBrandType() != 2 ? View.VISIBLE : View.GONE);
                // Page selection can fire before any fragments exist, so the cast and call are
                // skipped on an empty list.
                if (fragments.size() > 0) {
                    IndexFragment fragment = (IndexFragment) fragments.get(currPos);
                    fragment.showMerchantInfo();
                }
            }
        });
    }


    private void loadSmartMerchants() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.getSmartMerchants();
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Partial mode pushes the reloaded merchant at currPos into its existing fragment and skips
     * the rebuild. Full mode rebuilds the fragment list, addIds, tab titles and the empty view
     * from merchants.
     */
    private void showMerchants() {
        if (isUpdateCustom){
            SmartMerchant merchant = merchants.get(currPos);
            if (merchant!=null){
                IndexFragment fragment = (IndexFragment) fragments.get(currPos);
                fragment.updateMerchantInfo(merchant);
            }
            isUpdateCustom = false;
            return;
        }
        int size = merchants.size();
        addIds.clear();
        ll_empty.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            SmartMerchant merchant = merchants.get(i);
            int brandType = merchant.getBrandType();
            Fragment fragment = fragmentMap.get(brandType);
            // A cached fragment is reused only when it is an IndexFragment; otherwise a new one is
            // created and cached under the brand type.
            if (fragment == null || !fragment.getClass().equals(IndexFragment.class)) {
                fragment = IndexFragment.newInstance(merchant, merchant.getBrandType() == brandType ? currTabIndex : 0);
                fragmentMap.put(brandType, fragment);
            }
            fragmentList.add(fragment);
            addIds.add(brandType);
        }
        // The list is refilled in place for the adapter, which then redraws every page.
        fragments.clear();
        fragments.addAll(fragmentList);
        tabs = new String[size];
        for (int i = 0; i < size; i++) {
            tabs[i] = merchants.get(i).getBrandName();
        }
        setTabStatus();
        adapter.notifyDataSetChanged();
    }

    /**
     * With 0 or 1 merchant the tab bar is hidden. Up to 4 tabs share fixed widths and more scroll;
     * for example, 3 merchants give a visible, fixed bar.
     */
    private void setTabStatus() {
        int size = merchants.size();
        table_layout.setVisibility(size <= 1 ? View.GONE : View.VISIBLE);
        table_layout.setTabMode(size <= 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
    }


    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_add_merchant, R.id.tv_add_device})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
            case R.id.tv_add_merchant:
                actionBindMerchant();
                break;
            case R.id.tv_add_device:
                actionDevices();
                break;
        }
    }

    private void actionDevices() {
        Bundle bundle = new Bundle();
        // Hands the selected merchant's brand and custom device lists to CustomsActivity; both are
        // cast to Serializable to fit in the Bundle.
        bundle.putSerializable("brandDevices", (Serializable) merchants.get(currPos).getBrandDevices());
        bundle.putSerializable("devices", (Serializable) merchants.get(currPos).getCustomDevices());
        startActivity(CustomsActivity.class, bundle);
    }

    private void actionBindMerchant() {
        // Once four brand types are bound, a toast is shown instead of opening the add screen;
        // four is the number of brand choices in MerchantAddActivity.
        if (addIds.size() == 4) {
            Tools.Toast_S("暂未开通更多商户，敬请期待！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("addIds", addIds);
            startActivity(MerchantAddActivity.class, bundle);
        }
    }


    /**
     * Sets currPos to the first merchant whose brandType matches; if none matches, currPos keeps
     * its previous value.
     */
    private void getCurrPos(int brandType) {
        for (int i = 0; i < merchants.size(); i++) {
            if (merchants.get(i).getBrandType() == brandType) {
                currPos = i;
                break;
            }
        }
    }

    /**
     * Removes the same index from all three parallel lists and the cache and notifies a single
     * removal instead of rebuilding. The remaining tab titles are then rewritten because positions
     * shift. For example, brand types [0,2,3] with 2 deleted give currPos 1 and leave [0,3], and
     * tab 1 is retitled with brand 3's name.
     */
    private void delMerchant(int brandType) {
        getCurrPos(brandType);
        merchants.remove(currPos);
        addIds.remove(currPos);
        fragments.remove(currPos);
        fragmentMap.remove(brandType);
        adapter.notifyItemRemoved(currPos);
        setTabStatus();
        for (int i = 0; i < merchants.size(); i++) {
            SmartMerchant merchant = merchants.get(i);
            table_layout.getTabAt(i).setText(merchant.getBrandName());
        }
        if (merchants.size() == 0) {
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Merchant and custom-device changes and room bindings from other screens arrive here; the
        // last action is given as a literal string.
        super.registerReceiver(receiver,
                Constants.SDMerchantAdd,
                Constants.SDMerchantDel,
                Constants.SDCustomAdd,
                Constants.SDCustomDel,
                Constants.SDBindRooms,
                "brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel");
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerReceiver ran.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.SDMerchantAdd:
                case Constants.SDCustomAdd:
                case Constants.SDCustomDel:
                    loadSmartMerchants();
                    // Adding a merchant needs a full rebuild (false), while custom device add or
                    // delete only refreshes the current page (true).
                    isUpdateCustom = Constants.SDMerchantAdd.equals(action) ? false : true;
                    break;
                case Constants.SDMerchantDel:
                    int brandType = intent.getIntExtra("brandType", 0);
                    delMerchant(brandType);
                    break;
                case Constants.SDBindRooms:
                case "brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel":
                    // Keeps the previous brandType when the intent carries no "brandType" extra.
                    IndexActivity.this.brandType = intent.getIntExtra("brandType", IndexActivity.this.brandType);
                    loadSmartMerchants();
                    isUpdateCustom = true;
                    break;
            }
        }
    }
}
