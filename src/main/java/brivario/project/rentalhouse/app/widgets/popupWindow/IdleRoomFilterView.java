/*
 * Popup list of houses with idle-room figures, where tapping a row marks it as the selected one
 * and reports that house to a listener. The constructor copies the given houses and marks the
 * first one checked before building the adapter, so the first row renders as selected. Each tap
 * updates the check flags through the adapter and then calls the registered ItemClickListener, if
 * there is one.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.entity.RoomIdleTotal;

//首页筛选框
public class IdleRoomFilterView extends BasePopViewCustom {
    private RecyclerView mRv_filter;
    private List<RoomIdleTotal.House> houses = new ArrayList<>();
    private Context mContext;
    private BaseMultiSelectAdapter<RoomIdleTotal.House> filterAdapter;
    public ItemClickListener itemClickListener;

    public IdleRoomFilterView(Context context, List<RoomIdleTotal.House> houses) {
        super(context);
        // addAll copies references, so the setChecked call below changes the same House objects
        // the caller holds. An empty list makes get(0) throw.
        this.houses.addAll(houses);
        houses.get(0).setChecked(true);
        bindView(context);
    }

    private void bindView(Context context) {
        this.mContext = context;
        setContentView(R.layout.view_filter);
        initView();
    }


    public void initView() {
        mRv_filter = findViewById(R.id.rv_filter);
        mRv_filter.setLayoutManager(new LinearLayoutManager(mContext));
        // Rows show name, idle/total rooms (for example 3 idle of 10 gives "3/10间") and the idle
        // rate. The check icon mirrors each item's checked flag.
        filterAdapter = new BaseMultiSelectAdapter<RoomIdleTotal.House>(mContext, houses, R.layout.item_filter_idle_room) {
            @Override
            public void convert(BaseViewHolder holder, RoomIdleTotal.House item) {
                holder.setText(R.id.tv_house_name, item.getHouse_name());
                holder.setText(R.id.tv_idle_count_house, item.getRoom_idle_cnt() + "/" + item.getRoom_cnt() + "间");
                holder.setText(R.id.tv_percent_house, item.getRoom_idle_rt());
                ImageView iv_selected_item = (ImageView) holder.getView(R.id.iv_selected);
                if (item.isChecked()) {
                    iv_selected_item.setBackgroundResource(R.drawable.pop_select);
                } else {
                    iv_selected_item.setBackgroundResource(R.drawable.pop_un_select);
                }
            }
        };

        filterAdapter.setOnItemClickListener((view, viewHolder, pos) -> {
            // Clearing every flag before setting the tapped position leaves one marked row at a
            // time, even though the adapter is a multi-select one.
            filterAdapter.checkAll(false);
            filterAdapter.checkSingle(pos);
            RoomIdleTotal.House item = houses.get(pos);
            // The listener is optional, and taps still update the selection without one.
            if (itemClickListener != null)
                itemClickListener.itemClick(item);
        });
        mRv_filter.setAdapter(filterAdapter);
    }

    public interface ItemClickListener {
        void itemClick(RoomIdleTotal.House house);
    }

    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
