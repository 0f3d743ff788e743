/*
 * Lists search-type labels with a check mark on one of them. conver shows the selected mark only
 * on the row whose position equals checkIdx, which starts at 0, so the first row is checked until
 * setCheck changes it.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import brivario.project.rentalhouse.app.R;

public class AbookSearchTypeAdapter extends CommonAdapter<String> {

    private int checkIdx;

    private List<String> lists;

    public AbookSearchTypeAdapter(Context context , List<String> lists , int layoutId) {
        super(context , lists , layoutId);
        this.lists = lists;
    }

    @Override
    public void conver(BaseViewHolder holder, String strings, int pos) {
        holder.setText(R.id.tv_list_item , strings);
        ImageView ivCheck = (ImageView) holder.getView(R.id.iv_check);
        if(checkIdx == pos)
            ivCheck.setBackgroundResource(R.drawable.pop_select);
        else
            ivCheck.setBackgroundResource(R.drawable.pop_un_select);
    }

    /**
     * Only stores the index; rows show the change when the list next binds them, for example after
     * notifyDataSetChanged.
     */
    public void setCheck(int pos) {
        checkIdx = pos;
    }
}
