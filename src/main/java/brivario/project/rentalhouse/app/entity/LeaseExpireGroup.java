/*
 * Serves as an expandable group header in a multi-type list whose children are EntityBase items,
 * reporting the group item type and level Level1.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LeaseExpireGroup extends AbstractExpandableItem<EntityBase> implements MultiItemEntity {

    public String groupName;
    public int groupId;
    public int groupMonth;
    public int groupCountColor;// 合同到期数量颜色类型

    /**
     * Builds a named group; groupId and groupMonth stay 0.
     */
    public LeaseExpireGroup(String groupName, int groupCountColor) {
        this.groupName = groupName;
        this.groupCountColor = groupCountColor;
    }

    /**
     * Builds a group keyed by id and month; groupName stays null, so getGroupName returns null for
     * these groups.
     */
    public LeaseExpireGroup(int groupId, int groupMonth, int groupCountColor) {
        this.groupId = groupId;
        this.groupMonth = groupMonth;
        this.groupCountColor = groupCountColor;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupCountColor() {
        return groupCountColor;
    }

    public int getGroupMonth() {
        return groupMonth;
    }

    @Override
    public int getItemType() {
        return EntityBase.TYPE_GROUP;
    }

    @Override
    public int getLevel() {
        return EntityBase.Level1;
    }
}
