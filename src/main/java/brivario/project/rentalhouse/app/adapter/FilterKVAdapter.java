/*
 * Renders key-value filter options as lines with a title and a selection icon on top of
 * BaseMultiSelectAdapter. The checked look is read from each KeyValueInfo's own flag.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;

public class FilterKVAdapter<T> extends BaseMultiSelectAdapter {

    public FilterKVAdapter(Context context, List dataList){
        super(context, dataList, R.layout.item_filter_base_line);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        KeyValueInfo kv = (KeyValueInfo) item;
        // Shows the value through toString, so the value must be non-null.
        holder.setText(R.id.tv_title,kv.value.toString());
        ImageView imgSelect=(ImageView) holder.getView(R.id.iv_selected);
        // Checked rows use the main colour and the pop_select icon, and unchecked ones use the
        // item text colour and pop_un_select; both branches set both, so recycled rows reset.
        if(kv.isChecked()) {
            holder.setTextColor(R.id.tv_title, R.color.main_color);
            imgSelect.setBackgroundResource(R.drawable.pop_select);
        }else {
            holder.setTextColor(R.id.tv_title, R.color.text_item_color);
            imgSelect.setBackgroundResource(R.drawable.pop_un_select);
        }
    }
}
