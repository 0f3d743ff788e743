/*
 * Lists reasons in rows the user can drag to reorder; the draggable base adapter supplies the drag
 * handling and convert only sets each reason's name.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AbookReason;

public class AbookReasonSortAdapter extends BaseItemDraggableAdapter<AbookReason, com.chad.library.adapter.base.BaseViewHolder> {

    public AbookReasonSortAdapter(List data) {
        super(R.layout.item_abook_reason_sort , data);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, AbookReason item) {

        helper.setText(R.id.tv_reason , item.getReasonName());
    }
}
