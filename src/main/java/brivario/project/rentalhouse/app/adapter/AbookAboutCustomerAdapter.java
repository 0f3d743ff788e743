/*
 * Lists account-book links to a house, room or tenant, using one of three layouts per row. The
 * constructor maps view types 0, 1 and 2 to layouts, and convert casts each item to AbookAbout and
 * fills only the name that matches the row's view type.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.EntityBase;

public class AbookAboutCustomerAdapter extends ExpendAdapter {

    public AbookAboutCustomerAdapter(Context context , List datas) {
        super(context , datas);

        addItemType(0, R.layout.item_abook_find_house);
        addItemType(1, R.layout.item_abook_find_room);
        addItemType(2, R.layout.item_abook_find_customer);
    }
    @Override
    public void convert(BaseViewHolder helper, Object item) {
        super.convert(helper, item);

        // Every item in the list must be an AbookAbout, or this cast throws ClassCastException.
        AbookAbout abookAbout = (AbookAbout) item;
        // 0: 房源, 1: 房间, 2: 租客
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_house , abookAbout.houseName);
                break;
            case 1:
                helper.setText(R.id.tv_room , abookAbout.roomName);
                break;
            case 2:
                helper.setText(R.id.tv_customer , abookAbout.customerName);
                break;
        }
    }

    /**
     * Holds the ids and display names of a linked house, room and tenant; convert reads only the
     * name fields.
     */
    public static class AbookAbout extends EntityBase{
        public int type = 0;
        public String houseId;
        public String roomId;
        public String tenantId;

        public String houseName;
        public String roomName;
        public String customerName;
    }
}
