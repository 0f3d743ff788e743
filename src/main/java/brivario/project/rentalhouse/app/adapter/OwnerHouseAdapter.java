/*
 * Renders a list of houses, each labelled with its name and room count. How a row looks and
 * whether it can be clicked depend on three things: whether the row is the house given by houseId,
 * its room type and its free count. isEnabled and getView apply matching conditions. A house other
 * than houseId with room type 1 or zero free count is disabled and drawn greyed with a hint. The
 * houseId house is always enabled and highlighted. Rows are recycled through a ViewHodler stored
 * as the view tag.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.OwnerHouse;

public class OwnerHouseAdapter extends BaseAdapter {

    private Context mContext;
    private List<OwnerHouse> list;
    /**
     * Compared with each row's house id through houseId.equals, so it must be non-null or every
     * bind and isEnabled call throws NullPointerException.
     */
    private String houseId;

    public OwnerHouseAdapter(Context context, List<OwnerHouse> list, String houseId) {
        super();
        this.mContext = context;
        this.list = list;
        this.houseId = houseId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        OwnerHouse model = list.get(position);
        // Only rows that are not the houseId house can be disabled. For example, a room-type-1
        // house with 3 free rooms is disabled, unless it is the houseId house.
        if (model.getRoomType() == 1 && !houseId.equals(model.getHouseId())) {
            return false;
        }

        if (model.getFreeCount() == 0 && !houseId.equals(model.getHouseId())) {
            return false;
        }
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_owner_house, null);
            viewHodler.tv_house_name = convertView.findViewById(R.id.tv_house_name);
            viewHodler.tv_about_house = convertView.findViewById(R.id.tv_about_house);
            viewHodler.iv_item_enter = convertView.findViewById(R.id.iv_item_enter);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        OwnerHouse model = list.get(position);
        // Default label, for example "A(4)". bindSelfOwner replaces it with a hint string that
        // drops the count.
        viewHodler.tv_house_name.setText(model.getHouseName() + "(" + model.getRoomCount() + ")");
        // Room type 0 also looks at the free count: a full house that is not houseId is greyed,
        // while one with free rooms keeps a dark-grey name and the arrow. Any other room type goes
        // by the house id alone.
        if (model.getRoomType() == 0) {
            if (model.getFreeCount() == 0) {
                if (houseId.equals(model.getHouseId())) {
                    bindSelfOwner(viewHodler, model);
                } else {
                    bindOhterOwner(viewHodler);
                }
            } else {
                if (!houseId.equals(model.getHouseId())) {
                    // Every branch sets the colour and both visibilities, because a recycled row
                    // still carries the state of whatever row it showed before.
                    viewHodler.tv_house_name.setTextColor(mContext.getResources().getColor(R.color.GrayDark2));
                    viewHodler.iv_item_enter.setVisibility(View.VISIBLE);
                    viewHodler.tv_about_house.setVisibility(View.GONE);
                } else {
                    bindSelfOwner(viewHodler, model);
                }

            }
        } else {
            if (houseId.equals(model.getHouseId())) {
                bindSelfOwner(viewHodler, model);
            } else {
                bindOhterOwner(viewHodler);
            }
        }

        return convertView;
    }

    /**
     * Highlights the row in the main colour, replaces its label with a hint formatted with the
     * house name, shows the arrow and hides the secondary text.
     */
    private void bindSelfOwner(ViewHodler viewHodler, OwnerHouse model) {
        viewHodler.tv_house_name.setTextColor(mContext.getResources().getColor(R.color.main_color));
        viewHodler.tv_house_name.setText(mContext.getString(R.string.text_owner_about_house_hint, model.getHouseName()));
        viewHodler.iv_item_enter.setVisibility(View.VISIBLE);
        viewHodler.tv_about_house.setVisibility(View.GONE);
    }

    /**
     * Shows the hint text, greys both text views and hides the arrow.
     */
    private void bindOhterOwner(ViewHodler viewHodler) {
        viewHodler.tv_about_house.setText(R.string.text_owner_house_hint);
        viewHodler.tv_house_name.setTextColor(mContext.getResources().getColor(R.color.GrayLight1));
        viewHodler.tv_about_house.setTextColor(mContext.getResources().getColor(R.color.GrayLight1));
        viewHodler.tv_about_house.setVisibility(View.VISIBLE);
        viewHodler.iv_item_enter.setVisibility(View.GONE);
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class ViewHodler {
        private TextView tv_house_name;
        private TextView tv_about_house;
        private ImageView iv_item_enter;
    }
}
