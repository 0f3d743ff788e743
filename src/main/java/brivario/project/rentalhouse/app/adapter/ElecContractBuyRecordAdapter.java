/*
 * Lists electronic contract purchase and usage records, each with a name, a payment time and an
 * amount whose sign and colour show the direction.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.ElecContractRecord;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class ElecContractBuyRecordAdapter extends BaseQuickAdapter<ElecContractRecord, BaseViewHolder> {

    public ElecContractBuyRecordAdapter(int layoutResId, List<ElecContractRecord> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ElecContractRecord item) {
        // Uses the description when present and otherwise the name.
        baseViewHolder.setText(R.id.tv_contract_name, TextUtils.isEmpty(item.getDescription()) ? item.getName() : item.getDescription());
        baseViewHolder.setText(R.id.tv_contract_time, item.getPayDateTime());
        // Positive amounts get an explicit plus sign and red, while zero and negatives print as-is
        // in green, e.g. 5 shows "+5" and -1 shows "-1".
        baseViewHolder.setText(R.id.tv_contract_amount, item.getAmount() > 0 ? "+" + item.getAmount() : item.getAmount() + "");
        baseViewHolder.setTextColor(R.id.tv_contract_amount, CommonUtils.getColor(item.getAmount() > 0 ? R.color.Red_light : R.color.GreenDark));
    }
}
