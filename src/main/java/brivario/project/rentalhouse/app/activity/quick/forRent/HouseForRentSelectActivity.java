/*
 * Shows the locally stored houses in a list and lets the user pick one, which goes back to the
 * caller as a serialized "house" extra with RESULT_OK. onCreate injects the views, sets the title,
 * builds the adapter and then loads the houses from HouseDao on a background thread. Tapping a
 * row's main area returns that house. Tapping its edit view, or the send button, opens
 * HouseEditActivity with request code 0 to edit that house or add a new one. When the editor
 * reports a new house it is returned at once; any other successful edit reloads the list.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

/**
 * 选择房产
 */
@ContentView(R.layout.activity_house_for_rent_select)
public class HouseForRentSelectActivity extends BaseActivity {
    private Context context;
    @ViewInject(R.id.rv_houses)
    private RecyclerView rv_houses;
    /**
     * Backing list shared with the adapter. loadData refills this same instance rather than
     * replacing it, so the adapter keeps showing the current rows.
     */
    private List<House> houses = new ArrayList<>();
    private BaseQuickAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        x.view().inject(this);
        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择房产");
    }

    private void initView() {
        rv_houses.setLayoutManager(new LinearLayoutManager(context));
        rv_houses.addItemDecoration(new RecycleViewDivider(context));
        adapter = new BaseQuickAdapter<House, BaseViewHolder>(R.layout.item_for_rent_house, houses) {
            @Override
            protected void convert(BaseViewHolder helper, House house) {
                helper.setText(R.id.tv_house_name, house.getHouseName());
                // House types count from 1, so type 1 takes name index 0 and type 3 takes index 2.
                // getHouseType must lie between 1 and the number of type names.
                String houseTypeStr = Config.getHouseTypeNames()[house.getHouseType() - 1];
                helper.setText(R.id.tv_address, houseTypeStr + "  " + house.getAddress());
                // Both listeners are rebound on every convert call, so a recycled holder acts on
                // the house it currently shows.
                helper.setOnClickListener(R.id.main, v -> {
                    selectComplete(house);
                });
                helper.setOnClickListener(R.id.tv_edit, v -> {
                    actionHouse(house);
                });
            }
        };
        rv_houses.setAdapter(adapter);
        rv_houses.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(this));
    }

    /**
     * Called once from onCreate and again after a successful edit that did not add a house.
     */
    private void loadData() {
        new Thread(() -> {
            List<House> list = HouseDao.getHouseList();
            // The list refill and adapter notifications have to run on the UI thread.
            runOnUiThread(() -> {
                houses.clear();
                houses.addAll(list);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * 选择房产
     */
    private void selectComplete(House house) {
        Intent intent = new Intent();
        intent.putExtras(bundle(house));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Event({R.id.ll_head_left, R.id.ll_send})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_send:
                // A null house makes actionHouse open the editor with no "house" extra, for adding
                // a new house.
                actionHouse(null);
                break;
        }
    }

    private void actionHouse(House house) {
        Intent intent = new Intent(context, HouseEditActivity.class);
        if (house != null) {
            intent.putExtras(bundle(house));
        }
        startActivityForResult(intent, 0);
    }

    private Bundle bundle(House house) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("house", house);
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The editor flags whether it created a house; a missing flag counts as an edit of an
            // existing one.
            boolean isAdd = data.getBooleanExtra("isAdd", false);
            if (isAdd) {
                House house = (House) data.getSerializableExtra("house");
                // A newly added house is taken as the user's choice, so the picker hands it back
                // without showing the list again.
                selectComplete(house);
                finish();
            } else {
                loadData();
            }
        }
    }
}
