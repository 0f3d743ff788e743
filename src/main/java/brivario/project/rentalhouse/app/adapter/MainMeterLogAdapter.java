/*
 * Binds main-meter reading history, with group header rows and one row per monthly reading. A log
 * row works out the usage as the current reading minus the last reading, then shows the month,
 * unit price, usage with the reading range, and the cost as price times usage. It hides the
 * divider on the last row of a group.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class MainMeterLogAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public MainMeterLogAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_search_group);
        addItemType(EntityBase.TYPE_MAIN_METER_LOG, R.layout.item_main_meter_log);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case EntityBase.TYPE_GROUP:
                GroupInfo group = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, group.getGroupName());
                helper.setBackgroundColor(R.id.tv_group_name, CommonUtils.getColor(R.color.BG));
                break;
            case EntityBase.TYPE_MAIN_METER_LOG:
                MainMeterLog log = (MainMeterLog) item;
                // For example, a last reading of 120.5 and a current reading of 130.5 give a usage
                // of 10. At a price of 1.2 the cost shown is 12, formatted by doble2Str2.
                double usedValue = log.getCurValue() - log.getLastValue();
                helper.setText(R.id.tv_month, log.getCurrMonth() + "月");
                // getUnit supplies the suffix for the price, and getUnit2 supplies the suffix for
                // the usage figure.
                helper.setText(R.id.tv_unit, AppUtils.doble2Str2(log.getPrice()) + FeeUtils.getUnit(log.getUnit()));
                helper.setText(R.id.tv_used, AppUtils.doble2Str2(usedValue) + FeeUtils.getUnit2(log.getUnit()) + "           (" +
                        AppUtils.doble2Str2(log.getLastValue()) + "-" +
                        AppUtils.doble2Str2(log.getCurValue()) + ")");
                helper.setText(R.id.tv_price, AppUtils.doble2Str2(log.getPrice() * usedValue));
                // Only the last sub-item of a group loses its divider.
                helper.setGone(R.id.tv_line, !isLastSubItem(helper.getAdapterPosition()));
                break;
        }
    }
}
