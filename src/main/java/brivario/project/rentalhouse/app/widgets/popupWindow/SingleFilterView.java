/*
 * Popup with a single-choice list of key/value filters. The view owns keyValues and its adapter.
 * setFilterData and changeFilterData copy a caller's entries into that list and refresh it, and a
 * tap checks the tapped entry, stores it and passes it to the ItemClickListener.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.FilterKVAdapter;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;

public class SingleFilterView extends BasePopViewCustom{

    /* 控件 */
    private RecyclerView mRv_filter;

    private Context mContext;

    /* data */
    private List<KeyValueInfo> keyValues;

    /**
     * Last entry the user tapped; null until the first tap.
     */
    private KeyValueInfo info;

    private FilterKVAdapter filterAdapter;

    public SingleFilterView(Context context) {
        super(context);
        bindView(context);
    }

    private void bindView(Context context) {
        this.mContext = context;
        setContentView(R.layout.view_filter);
        initView();
    }

    public void initView() {
        keyValues = new ArrayList<>();
        mRv_filter = findViewById(R.id.rv_filter);
        mRv_filter.setLayoutManager(new LinearLayoutManager(mContext));
        filterAdapter = new FilterKVAdapter(mContext, keyValues);
        mRv_filter.setAdapter(filterAdapter);
        // Clears every check, then checks position i, and looks up the entry in keyValues by the
        // same position before notifying the listener.
        filterAdapter.setOnItemClickListener((baseViewHolder, os, i) ->{
            //设置筛选的位置
            filterAdapter.checkAll(false);
            filterAdapter.checkSingle(i);
            info = keyValues.get(i);
            if (itemClickListener != null) itemClickListener.itemClick(info);
        });
    }

    /**
     * 设置筛选的数据
     */
    public void setFilterData(List<KeyValueInfo> filters) {
        // Needs a non-empty list, since get(0) throws on an empty one. The entries are the same
        // objects now held in keyValues, so checking the first one marks the default in the
        // adapter's data, though this happens after the refresh call.
        changeFilterData(filters);
        //设置第一个是默认值
        filters.get(0).setChecked(true);
    }

    /**
     * 改变数据
     *
     * @param filters
     */
    public void changeFilterData(List<KeyValueInfo> filters) {
        // Replaces the contents of the existing list rather than the list object, because the
        // adapter was built on keyValues.
        keyValues.clear();
        keyValues.addAll(filters);
        filterAdapter.notifyDataSetChanged();
    }


    /***
     * 点击事件
     */
    public ItemClickListener itemClickListener;
    public void addItemClickListener(ItemClickListener clickListener){
        this.itemClickListener = clickListener;
    }
    public interface ItemClickListener{
        void itemClick(KeyValueInfo info);
    }
}
