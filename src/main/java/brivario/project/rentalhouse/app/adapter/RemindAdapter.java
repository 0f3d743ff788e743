/*
 * Shows reminders under group headers in a single list. The constructor registers one layout per
 * item type, and convert switches on the view type and casts the item to match. Items of type
 * TYPE_GROUP must be GroupInfo and items of type TYPE_REMIND must be Remind, or the cast throws.
 * Clicks on a reminder's content and delete button are routed to the adapter's child-click
 * listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class RemindAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {

    private Context mContext = null;

    public RemindAdapter(Context mContext, List<MultiItemEntity> data) {
        super(data);
        this.mContext = mContext;
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_quick_remind_title);
        addItemType(EntityBase.TYPE_REMIND, R.layout.item_quick_remind);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo = (GroupInfo) item;
                holder.setText(R.id.tv_title, groupInfo.getGroupName());
                //分组名为空时不显示分组标题
                LinearLayout fl_group = holder.getView(R.id.ll_group);
                // The header is 30dp tall when it has a name and collapses to 0 height when the
                // name is empty. The 5dp top margin applies in both cases.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        !TextUtils.isEmpty(groupInfo.getGroupName()) ? Tools.dip2px(mContext, 30) : 0);
                params.topMargin = Tools.dip2px(mContext, 5);
                fl_group.setLayoutParams(params);
                break;
            case EntityBase.TYPE_REMIND:
                Remind remind = (Remind) item;
                holder.setText(R.id.tv_title, remind.getTitle());
                TextView tv_remark = holder.getView(R.id.tv_remark);
                // An empty content shows the no-remark placeholder instead of a blank line.
                if (StringUtils.isEmpty(remind.getContent())) {
                    tv_remark.setText(R.string.text_hint_no_remark);
                } else {
                    tv_remark.setText(remind.getContent());
                }

                TextView tv_time = holder.getView(R.id.tv_time);
                // An out-of-time reminder shows only the out-time text. Otherwise the label and
                // next remind time are shown, for example "…: 2024-01-05 09:30".
                if (remind.isOutTime) {
                    tv_time.setText(R.string.text_out_time);
                } else {
                    tv_time.setText(mContext.getText(R.string.text_customer_remind_time) + ": " + CalendarUtils.format(remind.NextRemindTime, "yyyy-MM-dd HH:mm"));
                    // This runs after the time text is set, so an open value of 1 replaces the
                    // formatted time with the not-open hint.
                    if (remind.getIsOpen() == 1) {
                        tv_time.setText(R.string.text_not_open_remind_hint);
                    }
                }

                // Registers the clicks so the adapter's child-click listener receives them; the
                // listener tells them apart by view id.
                holder.addOnClickListener(R.id.ll_content);
                holder.addOnClickListener(R.id.btn_del);
                // The divider's visibility follows whether this row is the last sub-item of its
                // group, so the last row of each group gets different divider treatment.
                holder.setGone(R.id.tv_line, !isLastSubItem(holder.getAdapterPosition()));

                break;
        }
    }

}
