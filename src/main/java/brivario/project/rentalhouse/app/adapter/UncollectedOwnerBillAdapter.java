/*
 * Shows unpaid owner bills under expandable group headers, built on BaseMultiItemQuickAdapter's
 * multi-type support. A header row shows the group name, a count badge, the total amount and an
 * arrow, and tapping it expands or collapses its bills. An owner-bill row shows the owner, a
 * title, a signed amount and a due hint. The hint's text and colour come from how many days remain
 * before the bill is due. The hint format strings are read once in the constructor and reused for
 * every bill row.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BillGroup;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * @description 未收业主账单adapter
 */
public class UncollectedOwnerBillAdapter extends BaseMultiItemQuickAdapter<com.chad.library.adapter.base.entity.MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * Resource strings loaded in the constructor; the before/after hint strings are String.format
     * templates that take a day count.
     */
    String text_bill_hint_before = null; // 账单提示内容。
    String text_bill_hint_after = null; // 已过期
    String text_owner_bill_over_date_before = null; // 账单提示内容。
    String text_owner_bill_over_date_after = null; // 已过期

    private Context mContext;
    /**
     * Same list reference that is passed to the superclass constructor.
     */
    private List<com.chad.library.adapter.base.entity.MultiItemEntity> ownerBills;

    public UncollectedOwnerBillAdapter(Context context, List<com.chad.library.adapter.base.entity.MultiItemEntity> billGroup) {
        super(billGroup);
        mContext = context;
        ownerBills = billGroup;
        // Every item must report one of these two EntityBase types, because convert casts by type:
        // TYPE_GROUP to BillGroup and TYPE_OWNER_BILL to OwnerBill.
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_bill_uncollect_title);
        addItemType(EntityBase.TYPE_OWNER_BILL, R.layout.item_quick_uncollected_owner_bill);

        text_bill_hint_before = mContext.getResources().getString(R.string.text_owner_bill_pay_before);
        text_bill_hint_after = mContext.getResources().getString(R.string.text_bill_hint_after);
        text_owner_bill_over_date_before = mContext.getResources().getString(R.string.text_owner_bill_over_date_before);
        text_owner_bill_over_date_after = mContext.getResources().getString(R.string.text_owner_bill_over_date_after);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, com.chad.library.adapter.base.entity.MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case EntityBase.TYPE_GROUP: {
                final BillGroup billGroup = (BillGroup) item;

                // The group checkbox in the shared title layout is hidden in this list.
                helper.setGone(R.id.cb_group, false);
                helper.setText(R.id.tv_title, billGroup.getGroupName());
                helper.setText(R.id.tv_bill_count, "" + billGroup.getSubItems().size());
                helper.setBackgroundRes(R.id.tv_bill_count, billGroup.getGroupCountColor());
                helper.setText(R.id.tv_title_total, "总金额：" + AppUtils.doble2StrByFlot(billGroup.getTotalMoney()));

                // The badge background is also set as a drawable on the view itself. Counts of 10
                // or more get spacing_size_8 padding on both sides, and counts below 10 get zero
                // padding. The zero reset matters because a recycled view may still carry padding
                // from an earlier, larger group.
                TextView mTvCount = helper.getView(R.id.tv_bill_count);
                mTvCount.setText("" + billGroup.getSubItems().size());
                mTvCount.setBackground(CommonUtils.getDrawable(billGroup.getGroupCountColor()));
                if (billGroup.getSubItems().size() >= 10) {
                    int paddingLeft = CommonUtils.getResoure().getDimensionPixelOffset(R.dimen.spacing_size_8);
                    mTvCount.setPadding(paddingLeft, 0, paddingLeft, 0);
                } else {
                    mTvCount.setPadding(0, 0, 0, 0);
                }

                // Arrow points up while the group is expanded and down while it is collapsed.
                helper.setBackgroundRes(R.id.iv_arrow, billGroup.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                helper.itemView.setOnClickListener(v -> {
                    // Position is read when the click happens, because rows above may have
                    // expanded or collapsed since this row was bound.
                    int pos = helper.getAdapterPosition();
                    if (billGroup.isExpanded()) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                });
                break;
            }
            case EntityBase.TYPE_OWNER_BILL: {
                final OwnerBill ownerBill = (OwnerBill) item;
                helper.setText(R.id.tv_owner_name, ownerBill.owner.getOwnerName());
                // Bill type 2 uses the clear-bill title; every other type shows the bill date, two
                // spaces, then the bill header text.
                helper.setText(R.id.tv_item_name, (ownerBill.getBillType() == 2 ? CommonUtils.getString(R.string.title_activity_clear_bill) : ownerBill.getBillDate() + "  " + CommonUtils.getString(R.string.head_title_bill)));
                // Only amounts above zero get a leading "+", e.g. 150 shows as "+" plus the
                // formatted 150; zero and negative values are shown as formatted.
                helper.setText(R.id.tv_item_money, ownerBill.totalMeoney > 0 ? "+" + AppUtils.doble2StrByFlot(ownerBill.totalMeoney) : AppUtils.doble2StrByFlot(ownerBill.totalMeoney));

                TextView billHintTv = (TextView) helper.getView(R.id.tv_item_hint);

                //计算还有几天过期
                int diffDay = (int) ownerBill.getDiffDay();
                // getDiffDay is truncated to int before the checks. 7 or more days uses the
                // "before" template in bill_state_7_more. Days 1 to 6 use the same template in
                // bill_state_7. 0 shows the pay-today text in orange. A negative value is negated
                // for the "after" template, so -3 prints 3, in light red.
                if (diffDay >= 7) {
                    billHintTv.setText(String.format(text_bill_hint_before, diffDay));
                    billHintTv.setTextColor(CommonUtils.getColor(R.color.bill_state_7_more));
                } else if (diffDay > 0) {
                    billHintTv.setText(String.format(text_bill_hint_before, diffDay));
                    billHintTv.setTextColor(CommonUtils.getColor(R.color.bill_state_7));
                } else if (diffDay == 0) {
                    billHintTv.setText(R.string.text_owner_bill_pay_today);
                    billHintTv.setTextColor(CommonUtils.getColor(R.color.Orange));
                } else {
                    billHintTv.setText(String.format(text_bill_hint_after, 0 - diffDay));
                    billHintTv.setTextColor(CommonUtils.getColor(R.color.Red_light));
                }
                break;
            }
        }
    }
}
