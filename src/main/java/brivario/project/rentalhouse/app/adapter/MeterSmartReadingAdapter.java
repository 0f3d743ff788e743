/*
 * Lists smart-meter readings under group titles. Each reading row shows room and tenant, rent day,
 * and the last and current values, with a blinking marker on checked rows. The adapter keeps the
 * list it was built with, so checkAll can clear the flags on reading rows while skipping headers.
 * Calling isInteger switches the current value to a rounded-up display and redraws. Only the
 * displayed value changes, never the stored one.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class MeterSmartReadingAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * When true, the current reading is shown rounded up with Math.ceil.
     */
    private boolean isInteger;

    List<MultiItemEntity> readings;

    public MeterSmartReadingAdapter(List<MultiItemEntity> datas) {
        super(datas);
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_search_group);
        addItemType(EntityBase.TYPE_METER_SMART, R.layout.item_quick_meter_reading_room);
        this.readings = datas;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int type = helper.getItemViewType();
        switch (type) {
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo = (GroupInfo) item;
                TextView groupTitle = helper.getView(R.id.tv_group_name);
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName());
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) groupTitle.getLayoutParams();
                // Every group title except the one at adapter position 0 gets a 10dp top and 1px
                // bottom margin to separate it from the group above. The first title sits flush.
                // The params object comes from the view itself, so both branches must set margins
                // to overwrite what a recycled view carried.
                if (helper.getAdapterPosition() > 0) {
                    params.setMargins(0, Tools.dip2px(mContext, 10), 0, 1);
                } else {
                    params.setMargins(0, 0, 0, 0);
                }
                groupTitle.setLayoutParams(params);
                break;
            case EntityBase.TYPE_METER_SMART:
                MeterSmartNew meterSmartNew = (MeterSmartNew) item;
                helper.setText(R.id.tv_room_name, meterSmartNew.getRoomName() + "-" + meterSmartNew.getTenantName());
                helper.setText(R.id.tv_rent_day, "收租日：" + meterSmartNew.getRentDay());
                helper.setText(R.id.tv_reading_last, AppUtils.doble2Str2(meterSmartNew.getFeeTempLastValue()));
                // In integer mode 123.4 is passed on as 124.0, otherwise as 123.4. Both then go
                // through AppUtils.doble2Str2.
                helper.setText(R.id.tv_reading_this, AppUtils.doble2Str2(isInteger ? Math.ceil(meterSmartNew.getFeeTempThisValue()) : meterSmartNew.getFeeTempThisValue()));
                // A reading that is checked but unchanged is grayed. Every other reading uses the
                // main color.
                helper.setTextColor(R.id.tv_reading_this, CommonUtils.getColor(meterSmartNew.isChecked() && !meterSmartNew.isChange() ? R.color.GrayLight2 : R.color.main_color));
                helper.setVisible(R.id.right_line, meterSmartNew.isChecked());
                // A new animation is attached on every bind so a recycled marker line drops the
                // previous row's animation. It runs only for checked rows.
                AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
                helper.getView(R.id.right_line).setAnimation(animation);
                if (meterSmartNew.isChecked()) {
                    animation.start();
                } else {
                    animation.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Header rows are skipped by item type before the cast, so only MeterSmartNew rows are
     * cleared. No redraw is triggered.
     */
    public void checkAll() {
        for (MultiItemEntity temp : readings) {
            if (temp.getItemType() != EntityBase.TYPE_METER_SMART) continue;
            MeterSmartNew reading = (MeterSmartNew) temp;
            reading.setChecked(false);
            reading.setChange(false);
        }
    }

    /**
     * The redraw lets every current-value cell pick up the new rounding mode.
     */
    public void isInteger(boolean integer) {
        isInteger = integer;
        notifyDataSetChanged();
    }
}
