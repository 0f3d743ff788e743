/*
 * Filter popup for bills with two grids: bill types in four columns, and bill statuses with icons
 * in three columns. Both lists are built from fixed arrays, each item's filter id equals its array
 * index, and a tap on an item is passed to its adapter's checkSingle. setFilters checks the items
 * that match ids passed in by a caller, the clean button clears every check, and the confirm
 * button calls the CloseClickListener. getTypes and getStatus return the checked items through the
 * adapters' getSelectsByNode.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class UnCollectBillFilterView extends BasePopViewCustom {
    private ShapeTextView tv_clean, tv_sure;
    private RecyclerView rv_types, rv_status;
    /**
     * Five type labels; index i becomes filter id i in initTypes.
     */
    String[] typeNames = new String[]{"综合账单", "租金账单", "水电账单", "清算账单", "应收账单"};
    /**
     * Parallel to statusStr: entry i is the icon of status i, so both arrays must keep the same
     * length and order (six each).
     */
    Integer[] statusDrawable = new Integer[]{R.drawable.bg_bill_send_write_blue_selector, R.drawable.bg_bill_read_write_blue_selector,
            R.drawable.bg_bill_reading_write_blue_selector, R.drawable.bg_bill_remark_write_blue_selector, R.drawable.bg_bill_account_write_blue_selector, R.drawable.bg_bill_print_write_blue_selector};
    String[] statusStr = new String[]{"已发送", "已查看", "已抄表", "有备注", "租客标记交租", "已打印"};
    BaseMultiSelectAdapter typeAdapter, statusAdapter;
    List<FilterInfo> types, status;
    /**
     * Scratch reference reused by both build loops; each loop creates a new FilterInfo per item,
     * so no item is shared.
     */
    FilterInfo filterInfo;

    private Context context;

    public UnCollectBillFilterView(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.view_uncollect_bill_filter);
        initView();
    }

    private void initView() {
        tv_clean = findViewById(R.id.tv_clean);
        tv_sure = findViewById(R.id.tv_sure);
        rv_types = findViewById(R.id.rv_types);
        rv_status = findViewById(R.id.rv_status);
        initTypes();
        initStatus();
        tv_clean.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    private void initTypes() {
        // Five types in four columns lay out as one full row and a second row with a single item.
        rv_types.setLayoutManager(new GridLayoutManager(context, 4));
        types = new ArrayList<>();
        for (int i = 0; i < typeNames.length; i++) {
            filterInfo = new FilterInfo();
            filterInfo.setFilterId(i);
            filterInfo.setFilterName(typeNames[i]);
            types.add(filterInfo);
        }
        typeAdapter = new BaseMultiSelectAdapter<FilterInfo>(context, types, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder helper, FilterInfo item) {
                helper.setText(R.id.tv_name, item.getFilterName());
                helper.setSelect(R.id.ll_content, item.isChecked());
                helper.setSelect(R.id.tv_name, item.isChecked());
                // Type items use the same row layout as statuses but hide its icon and center the
                // text.
                helper.setVisible(R.id.iv_status, false);
                //文字居中
                TextView view = (TextView) helper.getView(R.id.tv_name);
                view.setGravity(Gravity.CENTER);
            }
        };
        rv_types.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener((baseViewHolder, o, i) -> typeAdapter.checkSingle(i));
    }

    private void initStatus() {
        // Six statuses in three columns give two full rows.
        rv_status.setLayoutManager(new GridLayoutManager(context, 3));
        status = new ArrayList<>();
        for (int i = 0; i < statusStr.length; i++) {
            filterInfo = new FilterInfo();
            filterInfo.setFilterId(i);
            filterInfo.setFilterName(statusStr[i]);
            filterInfo.setDrawableId(statusDrawable[i]);
            status.add(filterInfo);
        }
        statusAdapter = new BaseMultiSelectAdapter<FilterInfo>(context, status, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder helper, FilterInfo item) {
                //设置数据
                helper.setText(R.id.tv_name, item.getFilterName());
                //设置选中
                helper.setSelect(R.id.ll_content, item.isChecked());
                //设置选中
                helper.setSelect(R.id.tv_name, item.isChecked());
                helper.setVisible(R.id.iv_status, true);
                // The icon's selected state follows the item's check, so its selector drawable
                // switches together with the text and background.
                helper.setImageDrawable(R.id.iv_status, CommonUtils.getDrawable(item.getDrawableId()));
                // 设置选中
                helper.setSelect(R.id.iv_status, item.isChecked());
            }
        };
        rv_status.setAdapter(statusAdapter);
        statusAdapter.setOnItemClickListener((baseViewHolder, o, i) -> statusAdapter.checkSingle(i));
    }

    /**
     * Only sets checks and never clears them, so items checked before the call stay checked.
     * Matching is by filter id, which is the array index; for example, a state with id 4 checks
     * the fifth status. Ids with no match are ignored.
     */
    public void setFilters(List<FilterInfo> types, List<FilterInfo> states) {
        for (FilterInfo type : types) {
            for (FilterInfo o : this.types) {
                if (type.getFilterId() == o.getFilterId()) o.setChecked(true);
            }
        }
        for (FilterInfo state : states) {
            for (FilterInfo o : this.status) {
                if (state.getFilterId() == o.getFilterId()) o.setChecked(true);
            }
        }
        typeAdapter.notifyDataSetChanged();
        statusAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clean:
                // Clearing does not call the close listener.
                resetAll();
                break;
            case R.id.tv_sure:
                if (closeClickListener != null) {
                    // Passes the id of the confirm button, R.id.tv_sure, as the type.
                    closeClickListener.closeClick(v.getId());
                }
                break;
        }
    }

    private void resetAll() {
        //开始清空所有的
        typeAdapter.checkAll(false);
        statusAdapter.checkAll(false);
    }

    public List<FilterInfo> getTypes() {
        // Both getters ask their adapter for the checked items with getSelectsByNode(0).
        return typeAdapter.getSelectsByNode(0);
    }

    public List<FilterInfo> getStatus() {
        return statusAdapter.getSelectsByNode(0);
    }

    CloseClickListener closeClickListener;

    public void addCloseClickListener(CloseClickListener listener) {
        this.closeClickListener = listener;
    }

    public interface CloseClickListener {
        void closeClick(int type);
    }
}
