/*
 * Binds MeterPrice rows into a list that shows the room, the tenant, and the old and new price,
 * with a blinking marker line on checked rows. An edit-mode flag set through setCanEdit decides
 * how the new price is colored. The adapter keeps the same list it was built with, so checkAll
 * resets the flags on those objects in place.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class MeterPriceChangeAdapter extends BaseQuickAdapter<MeterPrice, BaseViewHolder> {

    List<MeterPrice> meterPrices;
    private boolean isCanEdit;

    public MeterPriceChangeAdapter(List<MeterPrice> datas) {
        super(R.layout.item_quick_meter_price_change, datas);
        this.meterPrices = datas;
    }

    @Override
    protected void convert(BaseViewHolder helper, MeterPrice data) {
        helper.setText(R.id.tv_room_name, data.roomName);
        helper.setText(R.id.tv_customer_name, data.TenantName);
        helper.setText(R.id.tv_old_price, AppUtils.doble2Str2(data.oldPrice));
        helper.setText(R.id.tv_new_price, AppUtils.doble2Str2(data.newPrice));


        if (isCanEdit) {
            // In edit mode, a row that is checked but not changed shows its new price in gray.
            // Every other row uses the main color.
            helper.setTextColor(R.id.tv_new_price, CommonUtils.getColor(data.isChecked && !data.isChange ? R.color.GrayLight2 : R.color.main_color));

        } else {
            helper.setTextColor(R.id.tv_new_price, CommonUtils.getColor(R.color.text_item_subtitle_color));

        }

        helper.setVisible(R.id.right_line, data.isChecked);
        // A fresh repeating fade from 10% to full opacity is attached on every bind, so a recycled
        // view replaces the previous row's animation. It only runs while the row is checked.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        helper.getView(R.id.right_line).setAnimation(animation);
        if (data.isChecked) {
            animation.start();
        } else {
            animation.cancel();
        }
    }

    /**
     * Clears isChecked and isChange on every row of the shared list. It does not notify the view,
     * so the caller refreshes the list itself.
     */
    public void checkAll() {
        for (MeterPrice temp : meterPrices) {

            temp.isChecked = false;
            temp.isChange = false;
        }
    }

    public void setCanEdit(boolean isCanEdit) {
        this.isCanEdit = isCanEdit;
    }
}
