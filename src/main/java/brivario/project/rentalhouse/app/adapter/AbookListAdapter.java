/*
 * Shows account-book entries grouped under title rows in a RecyclerView. GroupInfo items become
 * title rows and AccountBook items become entry rows, chosen by the view type the holder reports.
 * An entry row joins house, room and tenant into one label, colours the amount by entry type,
 * hides the divider on the last row of a group, and forwards taps on the content area and the
 * delete button to the adapter's child-click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;

public class AbookListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {


    private Context mContext;
    public AbookListAdapter(Context context, List data) {
        super(data);

        // 1: 分组标题, 12: 账目内容
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_abook_credit_tag);
        addItemType(EntityBase.TYPE_ACCOUNT_BOOK , R.layout.item_abook_credit);

        mContext = context;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, MultiItemEntity item) {
        int viewType = helper.getItemViewType();
        switch (viewType) {
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo = (GroupInfo) item;
                helper.setText(R.id.tv_title , groupInfo.getGroupName());
                break;
            case EntityBase.TYPE_ACCOUNT_BOOK:
                AccountBook book = (AccountBook) item;
                helper.setText(R.id.tv_reason , book.getReason());

                String houseName = book.getHouseName() ;
                // The room name is appended only when it is not empty and not equal to the fixed
                // literal shown; the tenant below follows the same rule. Example: house "A", room
                // "101", tenant "T" gives "A-101-T".
                if (!TextUtils.isEmpty(book.getRoomName()) && !book.getRoomName().equals("\u5168\u90e8\u79df\u5ba2")) {
                    houseName += "-" + book.getRoomName();
                }

                if(!TextUtils.isEmpty(book.getTenantName()) && !book.getTenantName().equals("\u5168\u90e8\u79df\u5ba2")) {
                    houseName += ("-" + book.getTenantName());
                }

                helper.setText(R.id.tv_house_name , houseName);


                TextView accountTv = helper.getView(R.id.tv_account);

                // Types 0 and 1 are shown in red with a plus sign, any higher type in green with
                // no sign added. getMoney must parse as a double, or parseDouble throws.
                if (book.getType() <= 1) {
                    accountTv.setTextColor(mContext.getResources().getColor(R.color.Red_light));
                    accountTv.setText("+" + AppUtils.doble2StrByFlot(Double.parseDouble(book.getMoney())));
                } else {
                    accountTv.setTextColor(mContext.getResources().getColor(R.color.GreenDark));
                    accountTv.setText(AppUtils.doble2StrByFlot(Double.parseDouble(book.getMoney())));
                }

                // setGone shows the view when its second argument is true, so the divider is drawn
                // for every entry except the last of its group.
                helper.setGone(R.id.tv_line , !isLastSubItem(helper.getAdapterPosition()));
                helper.setGone(R.id.iv_online_pay, book.isOnlinePay());

                // Registering these ids routes their taps to the adapter's item-child click
                // listener instead of the whole-row click.
                helper.addOnClickListener(R.id.rl_content);
                helper.addOnClickListener(R.id.btn_del);

                break;
        }

    }


}
