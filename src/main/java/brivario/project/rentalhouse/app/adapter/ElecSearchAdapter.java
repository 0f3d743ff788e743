/*
 * Shows electronic-contract search results as group headers followed by contract cards. Headers
 * show their name with a child count and get a top margin, except the first header. Cards reuse
 * the contract card layout and its status mapping. They also fill a house-room line, which shows a
 * placeholder when there is no room name.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class ElecSearchAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public ElecSearchAdapter(List<MultiItemEntity> data) {
        super(data);
        // item types: 1 group, 20 electronic contract
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_search_group);
        addItemType(EntityBase.TYPE_ELEC, R.layout.item_customer_contract);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        int type = helper.getItemViewType();
        switch (type) {
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo = (GroupInfo) item;
                // The count is the number of children, or 0 when the group has none, e.g. a name
                // followed by "(3)".
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName() + "(" + (groupInfo.hasSubItem() ? groupInfo.getSubItems().size() : 0) + ")");
                TextView tvGroupName = helper.getView(R.id.tv_group_name);
                // The cast requires the title view to be laid out directly by the RecyclerView,
                // i.e. to be the row's root.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) tvGroupName.getLayoutParams();
                // The first header sits flush at the top; later ones get a 10dp top gap converted
                // to pixels and a 1-pixel bottom gap.
                if (helper.getAdapterPosition() > 0) {
                    params.setMargins(0, Tools.dip2px(mContext, 10), 0, 1);
                } else {
                    params.setMargins(0, 0, 0, 0);
                }
                tvGroupName.setLayoutParams(params);
                break;
                case EntityBase.TYPE_ELEC:
                    LeaseContractItem leaseContractItem = (LeaseContractItem) item;
                    String attribute = leaseContractItem.getHouseName();
                    // The room is appended only when present; this text feeds the subtitle.
                    if (!TextUtils.isEmpty(leaseContractItem.getRoomName())) {
                        attribute = attribute + "-" + leaseContractItem.getRoomName();
                    }
                    final String subTitleName = attribute + "-" + leaseContractItem.getTenantName();
                    // Unlike the subtitle, this line keeps a slot for the room and fills it with a
                    // placeholder meaning no room number when the room is empty.
                    helper.setText(R.id.tv_house_name, leaseContractItem.getHouseName() + "-" + 
                            (TextUtils.isEmpty(leaseContractItem.getRoomName()) ? "暂无房号" : leaseContractItem.getRoomName()));
                    helper.setText(R.id.tv_contract_code, "合同编号 " + leaseContractItem.getContractNO());
                    helper.setText(R.id.tv_accept_name, subTitleName);
                    helper.setText(R.id.tv_date, leaseContractItem.getOprationTime());
                    helper.setVisible(R.id.icon_owner, leaseContractItem.getIsOwner());
                    ShapeTextView tv_status = helper.getView(R.id.tv_status);
                    // Action views are hidden on every bind, so recycled cards never show them.
                    helper.setGone(R.id.tv_cancel, false);
                    helper.setGone(R.id.tv_notice, false);
                    helper.setGone(R.id.tv_send, false);
                    helper.setGone(R.id.tv_del, false);
                    helper.setGone(R.id.tv_edit, false);
                    helper.setGone(R.id.tv_sign, false);
                    // Same status mapping as the contract list; codes outside 0 to 3 keep the
                    // previous text and colour.
                    switch (leaseContractItem.getStatus()) {
                        case 0:
                            tv_status.setText("已作废");
                            tv_status.setTextColor(CommonUtils.getColor(R.color.text_input_hint_color));
                            break;
                        case 1:
                            tv_status.setText("草稿");
                            tv_status.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                            break;
                        case 2:
                            tv_status.setText("签署中");
                            tv_status.setTextColor(CommonUtils.getColor(R.color.Red_light));

                            break;
                        case 3:
                            tv_status.setText("签署完成");
                            tv_status.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                            break;
                    }
                break;
            default:
                break;
        }
    }
}
