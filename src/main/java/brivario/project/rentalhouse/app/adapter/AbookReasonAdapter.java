/*
 * Lists account-book reasons by name, one layout per row. convert sets the name and registers the
 * content area and the delete label for the adapter's child-click listener, so the host can tell
 * an edit tap from a delete tap by view id.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AbookReason;

public class AbookReasonAdapter extends BaseQuickAdapter<AbookReason, com.chad.library.adapter.base.BaseViewHolder> {

    public AbookReasonAdapter(List data) {
        super(R.layout.item_abook_reason, data);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, AbookReason item) {
        helper.setText(R.id.tv_reason , item.getReasonName());
        helper.addOnClickListener(R.id.cl_content);

        helper.addOnClickListener(R.id.tv_del);
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
        void viewOnclick(View v , int position);
    }

    ItemViewClick itemViewClick;
}
