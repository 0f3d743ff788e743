/*
 * Binds owners to a draggable list row showing the first character of the name as an icon, the
 * full name, an overdue-bill label, a house hint and a date line. The date line and the hint's
 * data depend on stauts and on the owner's room type.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.widgets.OmitTextView;

public class OwnerSortAdapter extends BaseItemDraggableAdapter<Owner, com.chad.library.adapter.base.BaseViewHolder> {

    private List<Owner> owners;
    private Context context;
    private int stauts;
    public OwnerSortAdapter(Context context,List<Owner> owners) {
        super(R.layout.item_owner_sort, owners);
        this.owners = owners;
        this.context = context;
    }


    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Owner model) {
        // A null item leaves the recycled row showing its previous content.
        if(model == null){
            return;
        }
        TextView tv_date;
        // The owner name must be non-empty: substring(0,1) throws on an empty string, and a null
        // name throws NullPointerException.
        helper.setText(R.id.iv_left_icon, model.getOwnerName().substring(0,1));
        helper.setText(R.id.tv_item_name, model.getOwnerName());
        OmitTextView otv_house_hint = helper.getView(R.id.otv_house_hint);
        tv_date = helper.getView(R.id.tv_item_date);
        helper.setText(R.id.iv_left_icon, model.getOwnerName().substring(0,1));
        // Blank when there are no overdue days; otherwise an overdue label with the day count, for
        // example 3 days.
        helper.setText(R.id.tv_has_overdue, model.getOverDubBillDay() == 0 ? "" : "账单逾期" + model.getOverDubBillDay() + "天");
        otv_house_hint.setTag(model.getOwnerId());
        // Room type 0 passes the whole owner, the status and a width dimension to the hint view.
        // Other types show only the house name.
        if(model.getRoomType() == 0) {
            otv_house_hint.setData(model, stauts, R.dimen.edit_text_width_180);
        }else {
            otv_house_hint.setData(model.getHouseName());
        }
        if (stauts == 0) {//在住会员 有离开日期 入住日期  到 离开日
            tv_date.setText(context.getString(R.string.text_onwer_list_item_date, model.getBeginRental(), model.getEndRental()));
        } else {//已离开
            tv_date.setText(context.getString(R.string.text_onwer_checkout_date, model.getCheckOutTime()));
        }
    }
}
