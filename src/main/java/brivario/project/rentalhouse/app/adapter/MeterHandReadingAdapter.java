/*
 * Binds rooms for quick hand meter reading. Each row shows the room, rent day, last reading and
 * this reading. The row that is checked gets a blinking right-hand line. isInteger switches every
 * row to show this reading rounded up, and checkAll clears the check and change flags on every
 * item.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class MeterHandReadingAdapter extends BaseQuickAdapter<BillFeeDao.MeterReadingRoomItem, BaseViewHolder> {
    /**
     * This is the same list object given to the superclass, so checkAll changes the very items the
     * adapter draws.
     */
    List<BillFeeDao.MeterReadingRoomItem> readings;
    private boolean isInteger;

    public MeterHandReadingAdapter(List<BillFeeDao.MeterReadingRoomItem> listDatas) {
        super(R.layout.item_quick_meter_reading_room, listDatas);
        readings = listDatas;
    }

    @Override
    protected void convert(BaseViewHolder helper, BillFeeDao.MeterReadingRoomItem item) {
        helper.setText(R.id.tv_room_name, item.roomName);
        helper.setText(R.id.tv_rent_day, "收租日：" + item.rentDay);
        helper.setText(R.id.tv_reading_last, AppUtils.doble2Str2(item.lastValue));
        // In integer mode this reading is rounded up, so 12.3 shows as 13. The stored value is
        // left as it is.
        helper.setText(R.id.tv_reading_this, AppUtils.doble2Str2(isInteger ? Math.ceil(item.thisValue) : item.thisValue));
        helper.setTextColor(R.id.tv_reading_this,
                CommonUtils.getColor(item.isChecked && !item.isChange ? R.color.GrayLight2 : R.color.main_color));
        helper.setVisible(R.id.right_line, item.isChecked);
        // Each bind creates a new looping fade from 0.1 to 1 alpha over one second. It is started
        // only for a checked row and cancelled otherwise.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        helper.getView(R.id.right_line).setAnimation(animation);
        if (item.isChecked) {
            animation.start();
        } else {
            animation.cancel();
        }
    }

    /**
     * Only the item flags are reset here, with no notify call. The rows redraw only on the next
     * notify or rebind.
     */
    public void checkAll() {
        for (BillFeeDao.MeterReadingRoomItem item : readings) {
            item.isChecked = false;
            item.isChange = false;
        }
    }

    /**
     * notifyDataSetChanged makes every row rebind, so all readings switch between rounded and raw
     * display together.
     */
    public void isInteger(boolean isInteger) {
        this.isInteger = isInteger;
        notifyDataSetChanged();
    }
}
