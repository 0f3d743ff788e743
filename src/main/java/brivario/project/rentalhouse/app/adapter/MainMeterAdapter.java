/*
 * Binds the main-meter list, where a group header is followed by the main meter rows under it.
 * Group rows get their name and a top margin of 10 dp. Meter rows show the meter name, room name
 * and branch meter text, with a divider under every row except the last child of its group.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.utils.Tools;

public class MainMeterAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public MainMeterAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_search_group);
        addItemType(EntityBase.TYPE_MAIN_METER, R.layout.item_main_meter);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case EntityBase.TYPE_GROUP:
                GroupInfo group = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, group.getGroupName());
                TextView tv_group_name = helper.getView(R.id.tv_group_name);
                // The new LinearLayout params start from the view's current params and add the top
                // margin. The parent therefore has to be a LinearLayout for the margin to apply.
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(tv_group_name.getLayoutParams());
                // dip2px turns 10 dp into pixels for the current screen density.
                layout.setMargins(0, Tools.dip2px(mContext, 10), 0, 0);
                tv_group_name.setLayoutParams(layout);
                break;
            case EntityBase.TYPE_MAIN_METER:
                MainMeter main_meter = (MainMeter) item;
                helper.setText(R.id.tv_meter_name, main_meter.getMainMeterName());
                helper.setText(R.id.tv_meter_house, main_meter.getRoomName());
                helper.setText(R.id.tv_meter_branch, main_meter.getBranchMeter());
                // The divider is kept for every meter row except the last sub-item of its group.
                helper.setGone(R.id.tv_line, !isLastSubItem(helper.getAdapterPosition()));
                break;
        }
    }
}
