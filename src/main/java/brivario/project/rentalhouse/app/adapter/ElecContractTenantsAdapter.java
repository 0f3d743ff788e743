/*
 * Builds an expandable list for choosing contract parties. Group headers own lists of tenant or
 * landlord rows, and tapping a header expands or collapses its children through the library's
 * expand and collapse calls. Tenants and landlords share one row layout. Tenant rows show their
 * house and room, while landlord rows hide that line and show an OmitTextView with house
 * information instead.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.OmitTextView;

public class ElecContractTenantsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private List<AccountBook> datas;

    public ElecContractTenantsAdapter(List data) {
        super(data);
        datas = data;
        // item types: 1 group, 4 tenant, 6 landlord
        addItemType(EntityBase.TYPE_GROUP, R.layout.index_tenants_list_group);
        addItemType(EntityBase.TYPE_CUSTOMER, R.layout.item_elec_contract_customer);
        addItemType(EntityBase.TYPE_OWNER, R.layout.item_elec_contract_customer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Dispatches on the view type registered in the constructor for each item's type.
        int type = helper.getItemViewType();
        switch (type) {
            case EntityBase.TYPE_CUSTOMER:
                final Customer customer = (Customer) item;
                helper.setText(R.id.tv_tenants_name, customer.getName());
                // Needs customer.room and its house to be set.
                helper.setText(R.id.tv_tenants_room, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
                helper.setVisible(R.id.tv_tenants_room, true);
                // Visibility is set on both row kinds, so a recycled row does not keep the other
                // kind's layout.
                helper.setVisible(R.id.otv_house_hint, false);
                break;
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName());
                // groupType 0 labels the child count as tenants and any other value as owners,
                // e.g. three children show a count of 3.
                helper.setText(R.id.tv_group_num, groupInfo.groupType == 0 ? "租客：" + groupInfo.getSubItems().size() : "业主：" + groupInfo.getSubItems().size());
                helper.setTextColor(R.id.tv_group_num, CommonUtils.getColor(R.color.main_color));
                // The arrow reflects the current expansion state at bind time.
                helper.setBackgroundRes(R.id.iv_arrow, groupInfo.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                helper.itemView.setOnClickListener(v -> {
                    // Reads the position at click time rather than capturing it, because expanding
                    // or collapsing earlier groups shifts later rows.
                    int pos = helper.getAdapterPosition();
                    if (groupInfo.isExpanded()) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                });
                break;
            case EntityBase.TYPE_OWNER:
                Owner owner = (Owner) item;
                helper.setText(R.id.tv_tenants_name, owner.getOwnerName());
                helper.setVisible(R.id.tv_tenants_room, false);
                helper.setVisible(R.id.otv_house_hint, true);
                OmitTextView text2 = (OmitTextView) helper.getView(R.id.otv_house_hint);
                // Room type 0 hands the whole owner, 0 and a width resource to the OmitTextView;
                // any other type shows only the house name.
                if (owner.getRoomType()==0){
                    text2.setData(owner,0, R.dimen.edit_text_width_180);
                }else {
                    text2.setData(owner.getHouseName());
                }
                break;
            default:
                break;
        }
    }
}
