/*
 * Binds Customer items to rows showing name, house-room, old rent and new rent. The new rent's
 * colour depends on edit mode and on each customer's checked and changed flags. Checked rows show
 * a right-hand line that fades in repeatedly. The list passed in is kept as customers, so checkAll
 * changes the same objects the adapter displays. setCanEdit and checkAll do not refresh the list;
 * callers must notify the adapter.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class RentBatchChangeAdapter extends BaseQuickAdapter {
    private List<Customer> customers;
    private boolean isCanEdit;

    public RentBatchChangeAdapter(List list) {
        super(R.layout.item_rent_batch_change, list);
        this.customers = list;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Object item) {
        // Items must be Customer, and customer.room and room.house must be non-null for the
        // house-room label.
        Customer customer = (Customer) item;
        helper.setText(R.id.tv_tenants_name, customer.getName());
        helper.setText(R.id.tv_tenants_room, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
        helper.setText(R.id.tv_old_rent, AppUtils.doble2Str2(customer.getRent()));
        TextView tv_new_rent = helper.getView(R.id.tv_new_rent);
        tv_new_rent.setText(AppUtils.doble2Str2(customer.getNewRent()));

        if (isCanEdit) {
            // In edit mode, a checked customer whose rent has not been changed shows grey; all
            // others show the main colour. When editing is off, every new rent uses the subtitle
            // colour.
            helper.setTextColor(R.id.tv_new_rent,
                    CommonUtils.getColor(customer.isChecked() && !customer.isChange ? R.color.GrayLight2 : R.color.main_color));
        } else {
            helper.setTextColor(R.id.tv_new_rent, CommonUtils.getColor(R.color.text_item_subtitle_color));
        }

        helper.setVisible(R.id.right_line, customer.isChecked());
        // A new animation is built on every bind: alpha goes from 0.1 to 1.0 over 1000 ms and
        // restarts forever. It runs only for checked rows and is cancelled for others, so recycled
        // rows stop blinking.
        AlphaAnimation ani = new AlphaAnimation(0.1f, 1.0f);
        ani.setDuration(1000);

        ani.setRepeatCount(Animation.INFINITE);
        ani.setRepeatMode(Animation.RESTART);
        helper.getView(R.id.right_line).setAnimation(ani);
        if (customer.isChecked()) {
            ani.start();
        } else {
            ani.cancel();
        }
    }

    public void setCanEdit(boolean isCanEdit) {
        this.isCanEdit = isCanEdit;
    }

    /**
     * Despite the name, this clears every customer's checked and changed flags.
     */
    public void checkAll() {
        for (Customer customer : customers) {
            customer.setChecked(false);
            customer.isChange = false;
        }
    }
}
