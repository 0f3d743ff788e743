/*
 * Binds owners to rows through BaseQuickAdapter. Each row shows the first character of the name as
 * an avatar, the name, an overdue-days note and a house line. The stauts given at construction
 * picks the date line: 0 shows the rental period and 1 shows the move-out date. Row and delete
 * clicks are registered as child clicks for the caller's listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.widgets.OmitTextView;

public class OwnerAdapter extends BaseQuickAdapter<Owner, BaseViewHolder> {
    private Context context;
    private List<Owner> owners;
    private int stauts;//  stauts：0为在租,1为搬离

    public OwnerAdapter(Context context, List<Owner> data, int stauts) {
        super(R.layout.item_owner, data);
        this.owners = data;
        this.context = context;
        this.stauts = stauts;

    }

    @Override
    protected void convert(BaseViewHolder helper, Owner item) {
        // A null item returns before anything is set, leaving the recycled row's previous
        // contents.
        if (item == null) return;
        // The first character of the owner name is the avatar letter, so the name needs at least
        // one character.
        helper.setText(R.id.iv_left_icon, item.getOwnerName().substring(0, 1));
        helper.setText(R.id.tv_item_name, item.getOwnerName());
        OmitTextView otvHouseHint = helper.getView(R.id.otv_house_hint);
        TextView tv_item_date = helper.getView(R.id.tv_item_date);
        // The EC marker is visible only for a positive amount.
        helper.setVisible(R.id.iv_ec, item.getECAmount() > 0);
        helper.setText(R.id.iv_left_icon, item.getOwnerName().substring(0, 1));
        // Zero overdue days clears the text; 3 days, for example, gives "账单逾期3天".
        helper.setText(R.id.tv_has_overdue, item.getOverDubBillDay() == 0 ? "" : "账单逾期"+item.getOverDubBillDay()+"天");

        // The owner id is stored on the hint view as its tag.
        otvHouseHint.setTag(item.getOwnerId());
        // Room type 0 passes OmitTextView the whole owner, stauts and a width dimension; any other
        // type shows only the house name.
        if (item.getRoomType() == 0)
            otvHouseHint.setData(item, stauts, R.dimen.edit_text_width_180);
        else
            otvHouseHint.setData(item.getHouseName());

        //stauts 0为在租,1为搬离
        if (stauts == 0)
            tv_item_date.setText(context.getString(R.string.text_onwer_list_item_date, item.getBeginRental(), item.getEndRental()));
        else
            tv_item_date.setText(context.getString(R.string.text_onwer_checkout_date, item.getCheckOutTime()));
        // These views are registered for the adapter's child-click callback rather than given
        // their own listeners here.
        helper.addOnClickListener(R.id.ll_content);
        helper.addOnClickListener(R.id.btn_del);
    }
}
