/*
 * Shows smart meters under collapsible group headers in one list, mixing GroupInfo headers and
 * MeterSmart rows through two registered view types. Tapping a group row expands or collapses it.
 * Meter rows show the room, the meter code and a colored type badge. Taps on a meter row's content
 * and delete views are forwarded to the adapter's child-click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class MeterSmartAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public MeterSmartAdapter(List<MultiItemEntity> list) {
        super(list);
        addItemType(EntityBase.TYPE_GROUP, R.layout.index_tenants_list_group);
        addItemType(EntityBase.TYPE_METER_SMART, R.layout.item_meter_smart);

    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        int type = helper.getItemViewType();
        switch (type) {
            case EntityBase.TYPE_GROUP:
                //点击分组展开或收起列表
                final GroupInfo groupInfo = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName());
                // The count text is the number of sub-items followed by the group's description
                // string, e.g. 3 items and "间" gives "3间".
                helper.setText(R.id.tv_group_num, groupInfo.getSubItems().size() + groupInfo.getGroupDescription());
                helper.itemView.setOnClickListener(v -> {
                    // The position is read when the tap happens, not at bind time, so it stays
                    // right after expanding inserts rows above.
                    int pos = helper.getAdapterPosition();
                    if (groupInfo.isExpanded()) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                });
                break;
            case EntityBase.TYPE_METER_SMART:
                MeterSmart meterSmart = (MeterSmart) item;
                helper.setText(R.id.tv_room_name, meterSmart.getRoomName());
                // Appending an empty string makes the argument a String whatever getCode returns,
                // so the text overload of setText is used.
                helper.setText(R.id.tv_meter_no, meterSmart.getCode() + "");
                ShapeTextView tvType = helper.getView(R.id.tv_type);
                // Water meters get the 水 badge on the main color. Any other meter type gets 电 on
                // state_color2.
                if (meterSmart.getMeterType() == MeterSmart.SMART_WATER) {
                    tvType.setText("水");
                    tvType.setSolidColor(R.color.main_color);
                } else {
                    tvType.setText("电");
                    tvType.setSolidColor(R.color.state_color2);
                }
                // These ids are routed to the adapter's child-click listener, which handles the
                // content and delete taps of the swipe menu.
                helper.addOnClickListener(R.id.ll_content);//侧滑快捷菜单
                helper.addOnClickListener(R.id.btn_del);//侧滑快捷菜单
                break;
            default:
                break;
        }
    }

}
