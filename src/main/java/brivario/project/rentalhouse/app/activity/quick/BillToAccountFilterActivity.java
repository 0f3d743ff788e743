/*
 * Lets the user narrow the bill list by receipt path and by house, and also by actual-receipt date
 * or due date when isWater is set, then returns the picks as name lists. onCreate reads the
 * starting selection from the Intent and builds the adapters in initView. It then loads paths and
 * houses from AbookDao on worker threads, marking entries whose names match the incoming lists
 * before posting them to the UI thread. Confirming sends selectDateIdx and the selected names back
 * with RESULT_OK, while resetting only clears the marks until confirm is pressed.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;

public class BillToAccountFilterActivity extends BaseFragmentActivity {
    private Context mContext;
    private RecyclerView rv_houses, rv_receipt_path, rv_date_type;
    /**
     * Each adapter keeps its own reference to a list created in initView, so the loaders add to
     * those lists instead of replacing them.
     */
    BaseMultiSelectAdapter houseAdapter, pathAdapter;
    BaseMultiSelectAdapter dateTypeAdapter;
    private List<String> receiptPathNames, houseNames;
    List<KeyValueInfo> houses;
    List<FilterInfo> receiptPaths;
    List<FilterInfo> dateTypes;
    private TextView tv_date_type;
    /**
     * This Intent flag enables the date-type section and is passed to the house query; it is false
     * when the extra is absent.
     */
    private boolean isWater;
    /**
     * This is an index into dateTypes, 0 or 1, and it is returned whether or not the date section
     * is shown.
     */
    private int selectDateIdx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bill_to_account_filter);
        selectDateIdx = getIntent().getIntExtra("selectDateIdx", 0);
        receiptPathNames = getIntent().getStringArrayListExtra("receiptPathNames");
        houseNames = getIntent().getStringArrayListExtra("houseNames");
        isWater = getIntent().getBooleanExtra("isWater", false);
        initHead();
        // initView must come before the loaders, because they post into houses and receiptPaths
        // and refresh adapters that initView creates.
        initView();
        loadReceiptPaths();
        loadHouses();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("筛选");
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
        ll_head_left.setOnClickListener( v->{
            finish();
        });
    }

    private void initView() {
        initDateTypes();
        initPaths();
        initHouses();

        findViewById(R.id.tv_reset).setOnClickListener(v -> {
            // dateTypeAdapter exists only in water mode, hence the guard; reset goes back to the
            // first date type.
            if(isWater){
                selectDateIdx = 0;
                dateTypeAdapter.checkAll(false);
                dateTypeAdapter.checkSingle(selectDateIdx);
            }
            // Reset clears the marks and lists but does not close the screen.
            pathAdapter.checkAll(false);
            receiptPathNames = new ArrayList<>();
            houseAdapter.checkAll(false);
            houseNames = new ArrayList<>();
        });

        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // The names are rebuilt from the adapters' current selections and the incoming lists
            // are discarded, so an entry unchecked here drops out of the result.
            receiptPathNames = new ArrayList<>();
            if (pathAdapter.getSelectsEnable().size() > 0) {
                for (FilterInfo typeInfo : (List<FilterInfo>) pathAdapter.getSelectsEnable()) {
                    receiptPathNames.add(typeInfo.getFilterName());
                }
            }
            houseNames = new ArrayList<>();
            if (houseAdapter.getSelectsEnable().size() > 0) {
                for (KeyValueInfo houseInfo : (List<KeyValueInfo>) houseAdapter.getSelectsEnable()) {
                    // Each house returns its value text, the same string that loadHouses compares
                    // with houseNames, so reopening the screen with the result pre-checks those
                    // houses.
                    houseNames.add(houseInfo.value.toString());
                }
            }

            Intent data = new Intent();
            // Without the date section this index is whatever the Intent supplied, or 0 if it
            // supplied none.
            data.putExtra("selectDateIdx", selectDateIdx);
            data.putStringArrayListExtra("receiptPathNames", (ArrayList<String>) receiptPathNames);
            data.putStringArrayListExtra("houseNames", (ArrayList<String>) houseNames);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    /**
     * Collects the value text of the selected entries, so the adapter's items must be
     * KeyValueInfo, as in the house adapter; an adapter holding FilterInfo would fail the cast.
     */
    private List<String> getFilterNames(BaseMultiSelectAdapter adapter) {
        List<String> names = new ArrayList<>();
        if (adapter.getSelectsEnable().size() > 0) {
            for (KeyValueInfo info : (List<KeyValueInfo>) adapter.getSelectsEnable()) {
                names.add(info.value.toString());
            }
        }
        return names;
    }

    private void initDateTypes() {
        // Without isWater the section keeps its layout state and dateTypeAdapter stays null.
        if(!isWater){
            return;
        }
        tv_date_type = findViewById(R.id.tv_date_type);
        rv_date_type = findViewById(R.id.rv_date_type);
        tv_date_type.setVisibility(View.VISIBLE);
        rv_date_type.setVisibility(View.VISIBLE);
        rv_date_type.setLayoutManager(new GridLayoutManager(mContext, 3));
        dateTypes = new ArrayList<>();
        dateTypes.add(new FilterInfo(0 , "按实收日"));
        dateTypes.add(new FilterInfo(1 ,  "按应收日"));
        // selectDateIdx must be 0 or 1 here, or get throws an index error.
        dateTypes.get(selectDateIdx).setChecked(true);

        dateTypeAdapter = new BaseMultiSelectAdapter<FilterInfo>(mContext, dateTypes, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder helper, FilterInfo item) {
                helper.setText(R.id.tv_name, item.getFilterName());
                helper.setSelect(R.id.ll_content, item.isChecked());
                helper.setSelect(R.id.tv_name, item.isChecked());
                helper.setVisible(R.id.iv_status, false);
                TextView tv_name = (TextView) helper.getView(R.id.tv_name);
                tv_name.setGravity(Gravity.CENTER);
            }
        };
        // Clearing every mark and then checking one keeps exactly one date type selected, like a
        // radio group.
        dateTypeAdapter.setOnItemClickListener((view, holder, position) -> {
            dateTypeAdapter.checkAll(false);
            dateTypeAdapter.checkSingle(position);
            selectDateIdx = position;
        });
        rv_date_type.setAdapter(dateTypeAdapter);
    }

    private void initPaths() {
        rv_receipt_path = (RecyclerView) findViewById(R.id.rv_receipt_path);
        rv_receipt_path.setLayoutManager(new GridLayoutManager(mContext, 3));
        receiptPaths = new ArrayList<>();
        pathAdapter = new BaseMultiSelectAdapter<FilterInfo>(mContext, this.receiptPaths, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder helper, FilterInfo item) {
                helper.setText(R.id.tv_name, item.getFilterName());
                helper.setSelect(R.id.ll_content, item.isChecked());
                helper.setSelect(R.id.tv_name, item.isChecked());
                helper.setVisible(R.id.iv_status, false);
                TextView tv_name = (TextView) helper.getView(R.id.tv_name);
                tv_name.setGravity(Gravity.CENTER);
            }
        };
        pathAdapter.setOnItemClickListener((view, holder, position) -> {
            // Unlike the date types, nothing is cleared first, so several paths can stay selected
            // at once.
            pathAdapter.checkSingle(position);
        });
        rv_receipt_path.setAdapter(pathAdapter);
    }

    private void loadReceiptPaths() {
        // DAO work runs off the UI thread; only the list update and adapter refresh are posted back.
        new Thread(() -> {
            // This runs on a worker thread; only the list append and the refresh go through
            // runOnUiThread, because the adapter's backing list is changed on the UI thread.
            String[] paths = AbookDao.getAllPath();
            List<FilterInfo> loaded = new ArrayList<>();
            for (int i = 0; i < paths.length; i++) {
                FilterInfo info = new FilterInfo(i, paths[i]);
                // An entry is pre-checked when its name equals any incoming name; a duplicate name
                // just sets the flag again.
                for (String path : receiptPathNames) {
                    if (paths[i].equals(path)) {
                        info.setChecked(true);
                    }
                }
                loaded.add(info);
            }
            // The first DAO entry is dropped after numbering, so the remaining ids keep their
            // original positions: paths A, B, C yield B with id 1 and C with id 2.
            loaded.remove(0);//去掉第一项
            runOnUiThread(() -> {
                receiptPaths.addAll(loaded);
                pathAdapter.notifyDataSetChanged();
            });
        }).start();
    }


    private void initHouses() {
        rv_houses = (RecyclerView) findViewById(R.id.rv_houses);
        rv_houses.setLayoutManager(new LinearLayoutManager(mContext));
        houses = new ArrayList<>();
        houseAdapter = new BaseMultiSelectAdapter<KeyValueInfo>(mContext, houses, R.layout.item_filter_base_line) {
            @Override
            public void convert(BaseViewHolder helper, KeyValueInfo item) {
                helper.setText(R.id.tv_title, item.value.toString());
                ImageView iv_selected = (ImageView) helper.getView(R.id.iv_selected);
                if (item.isChecked()) {
                    helper.setTextColor(R.id.tv_title, R.color.main_color);
                    iv_selected.setBackgroundResource(R.drawable.pop_select);
                } else {
                    helper.setTextColor(R.id.tv_title, R.color.text_item_color);
                    iv_selected.setBackgroundResource(R.drawable.pop_un_select);
                }
            }
        };
        houseAdapter.setOnItemClickListener((view, holder, position) -> {
            // As with paths, nothing is cleared first, so several houses can be selected.
            houseAdapter.checkSingle(position);
        });
        rv_houses.setAdapter(houseAdapter);
    }

    private void loadHouses() {
        new Thread(() -> {
            List<KeyValueInfo> loaded = new ArrayList<>();
            for (String house : AbookDao.getToAccountHouses(isWater)) {
                // The key is the fixed "house" string, and the house name is the value that is
                // displayed, matched and returned.
                KeyValueInfo info = new KeyValueInfo("house", house);
                for (String name : houseNames) {
                    if (house.equals(name)) {
                        info.setChecked(true);
                    }
                }
                loaded.add(info);
            }
            // As with the paths, the built list is appended on the UI thread and then the adapter
            // is refreshed.
            runOnUiThread(() -> {
                houses.addAll(loaded);
                houseAdapter.notifyDataSetChanged();
            });
        }).start();
    }
}
