/*
 * Lists purchase durations in a single-layout check adapter. Each row shows its selected state,
 * title and best-value badge, and duration type 2 rows also show a discount label. In that label
 * the free-month figure, multiplied by roomCount, is bold and 1.4 times larger. getSelect scans
 * the constructor's list for the first checked entry.
 */
package brivario.project.rentalhouse.app.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.PurchaseInfo;

public class BuyTimeAdapter extends BaseCheckAdapter {
    /**
     * setRoomCount only stores the value; rows use it on their next bind.
     */
    private int roomCount = 1;//房间数
    private List<PurchaseInfo.Duration> durations;
    public BuyTimeAdapter(List data) {
        super(R.layout.item_sale_price, data);
        // Holds the same list object the constructor received, so getSelect sees check changes
        // made to its entries.
        durations = data;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, EntityBase item) {
        PurchaseInfo.Duration duration = (PurchaseInfo.Duration) item;
        baseViewHolder.setSelected(R.id.rl_item, duration.isChecked());
        baseViewHolder.setSelected(R.id.tv_discount, duration.isChecked());
        baseViewHolder.setText(R.id.tv_title, duration.getBuyTimeTypeName()
        );

        //保存最多
        baseViewHolder.setVisible(R.id.tv_save_more,duration.getBestStatus()==1);

        TextView tv_discount = baseViewHolder.getView(R.id.tv_discount);
        // The discount label is visible only for buyTimeType 2, though its text is set for every
        // row.
        baseViewHolder.setVisible(R.id.tv_discount,duration.getBuyTimeType()==2);
        tv_discount.setText(getDiscountStr(duration));
    }

    private SpannableString getDiscountStr(PurchaseInfo.Duration duration) {
        String str = duration.getGlodDiscountName(roomCount);
        // For example, freeMonth 2 and roomCount 3 give "6". The first occurrence of "6" in the
        // label is styled, so a matching digit inside an earlier number would be the one
        // emphasised.
        String freeMonthStr =duration.getFreeMonth()*roomCount+"";
        int start =str.indexOf(freeMonthStr);
        SpannableString spannableString = new SpannableString(str);
        // If the figure does not appear in the label, the text is returned without styling.
        if (start==-1)
        {
            return spannableString;
        }
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, start + freeMonthStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 放大免费月数的字号
        spannableString.setSpan(new RelativeSizeSpan(1.4f), start, start + freeMonthStr.length(),   Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return  spannableString;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    /**
     * Returns the first checked duration in list order, or null when none is checked.
     */
    public PurchaseInfo.Duration getSelect()
    {
        for (PurchaseInfo.Duration duration :durations)
        {
            if (duration.isChecked()){
                return duration;
            }
        }
        return null;
    }
}
