/*
 * Shows purchasable contract packages as selectable tiles with a quantity and a price. The
 * selected look is read from each ElecContractPrice's checked flag, so selection lives on the
 * items rather than in the adapter.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ElecContractPrice;
import brivario.project.rentalhouse.app.entity.EntityBase;

public class ElecContractCountBuyAdapter extends BaseCheckAdapter<ElecContractPrice> {
    public ElecContractCountBuyAdapter(List data) {
        super(R.layout.item_sale_price, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, EntityBase item) {
        // The base class hands items over as EntityBase; the cast requires every item to be an
        // ElecContractPrice.
        ElecContractPrice elecContractPrice = (ElecContractPrice) item;
        // Container and title both take the selected state, so their selector backgrounds and
        // colours switch together.
        baseViewHolder.setSelected(R.id.rl_item, elecContractPrice.isChecked());
        baseViewHolder.setSelected(R.id.tv_title, elecContractPrice.isChecked());
        baseViewHolder.setText(R.id.tv_title, elecContractPrice.getQuantity() + "份");
        // Formats the price with AppUtils.doble2Str2 and appends the currency unit.
        baseViewHolder.setText(R.id.tv_discount, AppUtils.doble2Str2(elecContractPrice.getPrice()) + "元");
        // The save-more badge is hidden on every tile.
        baseViewHolder.setGone(R.id.tv_save_more, false);
    }
}
