/*
 * Popup body that lists filter options with single selection, where the last option is a custom
 * range whose start and end dates are picked in dialogs. setData fills the list and the date
 * texts, and when the custom item arrives checked it selects that item and shows the date row.
 * Tapping an ordinary option reports it at once through ItemClickListener. Tapping the last one
 * only reveals the date row, and the choice is reported when the confirm view is clicked. Dates
 * are kept as strings and shown either as full dates or, when isShowDay is false, reformatted by
 * CalendarUtils.format3.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;

public class AbookTotalFilterView extends BasePopViewCustom {
    private RecyclerView rv_filters;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private TextView tv_date_sure;
    private LinearLayout ll_custom_date;
    private LinearLayout ll_bg;
    private List<KeyValueInfo> filters;
    private BaseMultiSelectAdapter adapter;
    private Context context;
    /**
     * Index taken as the custom option; it stays -1 until setData, so before data arrives no
     * tapped position can equal it and the date row stays hidden.
     */
    private int lastIdx = -1; //最后一个“自定义”的position
    /**
     * Starts at 0; setData moves it to the custom item when that item arrives checked, otherwise taps set it.
     */
    private int checkIdx; //选中的index
    ItemClickListener itemClickListener;
    private String startDate;
    private String endDate;
    private boolean isShowDay;//true显示年月日，false显示年月

    public AbookTotalFilterView(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.view_abook_total_filter);
        initView();
    }

    private void initView() {
        filters = new ArrayList<>();
        ll_custom_date = findViewById(R.id.ll_custom_date);
        ll_bg = findViewById(R.id.ll_bg);
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_date_sure = findViewById(R.id.tv_date_sure);
        // Both dates are still null at this point; setData fills these views later.
        tv_start_date.setText(startDate);
        tv_end_date.setText(endDate);
        rv_filters = findViewById(R.id.rv_filters);
        rv_filters.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BaseMultiSelectAdapter(context, filters, R.layout.item_abook_total_filter) {
            @Override
            public void convert(BaseViewHolder helper, final Object itemObject) {
                KeyValueInfo info = (KeyValueInfo) itemObject;
                ImageView iv_check = helper.getView(R.id.iv_check);
                if (info.isChecked()) {
                    iv_check.setBackgroundResource(R.drawable.pop_select);
                } else {
                    iv_check.setBackgroundResource(R.drawable.pop_un_select);
                }
                helper.setText(R.id.tv_list_item, info.value.toString());
            }
        };
        rv_filters.setAdapter(adapter);
        // Clears every check before setting one to keep a single selection, then shows or hides
        // the date row and reports the choice unless it is the custom item.
        adapter.setOnItemClickListener((view, holder, position) -> {
            checkIdx = position;
            adapter.checkAll(false);
            adapter.checkSingle(position);
            showDate();
            setItemClick(view.getId());
        });
        showDate();
        tv_start_date.setOnClickListener(this);
        tv_end_date.setOnClickListener(this);
        tv_date_sure.setOnClickListener(this);
    }

    private void showDate() {
        if (checkIdx == lastIdx) {
            ll_custom_date.setVisibility(View.VISIBLE);
        } else {
            ll_custom_date.setVisibility(View.GONE);
        }
        ll_bg.setBackgroundResource(R.drawable.pop_windown_back_selector);
    }

    public void setData(String startDate, String endDate, List<KeyValueInfo> list, boolean isShowDay) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.isShowDay = isShowDay;
        filters.clear();
        filters.addAll(list);
        // Assumes the custom option is last: with four items, index 3 is the one that opens the
        // date row and defers reporting.
        lastIdx = list.size() - 1;
        adapter.notifyDataSetChanged();
        setDateStr(tv_start_date, startDate);
        setDateStr(tv_end_date, endDate);
        for (KeyValueInfo info : list) {
            // Only a checked item whose text is exactly this string moves checkIdx; otherwise
            // checkIdx keeps its previous value and the date row's visibility is left unchanged.
            if (info.value.toString().equals("自定义") && info.isChecked()) {
                checkIdx = list.indexOf(info);
                ll_custom_date.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void setDateStr(TextView tv, String dateStr) {
        // In month mode the stored string is reformatted only for display; the field itself keeps
        // the unformatted value.
        tv.setText(isShowDay ? dateStr : CalendarUtils.format3(dateStr));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm reports the current checkIdx with the confirm view's id, whichever item is
            // selected.
            case R.id.tv_date_sure:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(view.getId(), checkIdx);
                }
                break;
            case R.id.tv_start_date:
                showDate(0);
                break;
            case R.id.tv_end_date:
                showDate(1);
                break;
            default:
                break;
        }
    }

    private void showDate(int type) {
        if (type == 0) {
            // In month mode the start is capped at one month before the end, and the callback
            // stores the date and refreshes the text. In day mode the dialog receives the text
            // view with the end text as its upper bound, and the callback only stores the string.
            if (!isShowDay) {  //不显示日
                DialogUtils.showYMDialog(context, startDate, CommonUtils.getString(R.string.text_abook_cycle_begin), 0,
                        null, CalendarUtils.addMonth(endDate,-1), date -> {
                            startDate = date.toString();
                            setDateStr(tv_start_date, startDate);
                        });
            } else {
                DialogUtils.showDataDialog(context, tv_start_date, R.string.text_abook_cycle_begin, 0, null,
                        tv_end_date.getText().toString(), date -> {
                            startDate = date.toString();
                        });
            }
        } else {
            if (!isShowDay) {  //不显示日
                DialogUtils.showYMDialog(context, endDate, CommonUtils.getString(R.string.text_abook_cycle_end), 0,
                        CalendarUtils.addMonth(startDate,1), null, date -> {
                            endDate = date.toString();
                            setDateStr(tv_end_date, endDate);
                        });
            } else {
                DialogUtils.showDataDialog(context, tv_end_date, R.string.text_abook_cycle_end, 0,
                        tv_start_date.getText().toString(), null, date -> {
                            endDate = date.toString();
                        });
            }
        }
    }

    /**
     * 设置item的点击回调
     */
    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void setItemClick(final int viewId) {
        if (itemClickListener != null) {
            // The custom item is held back here so that its dates can be picked first; it is
            // reported from the confirm view instead.
            if (checkIdx != lastIdx) {
                itemClickListener.itemClick(viewId, checkIdx);
            }
        }
    }

    public interface ItemClickListener {
        void itemClick(int viewId, int position);
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Changes only the field; the shown text is not refreshed here.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
