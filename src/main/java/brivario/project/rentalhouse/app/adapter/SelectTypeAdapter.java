/*
 * Shows string items through CommonAdapter, with a check icon only on the row at the selected
 * index.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import brivario.project.rentalhouse.app.R;

public class SelectTypeAdapter extends CommonAdapter<String> {
    private int mIndex;

    public SelectTypeAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * Only stores the index, which starts at 0; rows change on the next redraw, and an index
     * outside the list checks no row.
     */
    public void setSelectIdx(int index) {
        this.mIndex = index;
    }

    @Override
    public void conver(BaseViewHolder holder, String item, int pos) {
        holder.setText(R.id.tv_type_name, item);
        ImageView iv_type_select = (ImageView) holder.getView(R.id.iv_type_select);
        if (mIndex == pos) {
            iv_type_select.setVisibility(View.VISIBLE);
        } else {
            iv_type_select.setVisibility(View.GONE);
        }
    }
}
