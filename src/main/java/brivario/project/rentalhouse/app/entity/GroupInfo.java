/*
 * Serves as a top-level header row in a multi-type expandable list from
 * BaseRecyclerViewAdapterHelper. It reports the group item type and level 0, and owns its child
 * entities as sub items.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

/**
 * 可展开列表的分组标题行（类型 1），子项为 EntityBase。
 */
public class GroupInfo extends AbstractExpandableItem<EntityBase> implements MultiItemEntity {
    private String groupName;
    private String groupDescription;
    /**
     * 电子合同选择租客时：0 租客分组，1 业主分组
     */
    public int groupType;

    public GroupInfo(String groupName) {
        // The description defaults to empty text rather than null.
        this(groupName, "");
    }

    public GroupInfo(String groupName, String groupDescription) {
        this.groupName = groupName;
        this.groupDescription = groupDescription;
        // callers fill a new group through getSubItems().addAll
        setSubItems(new ArrayList<>());
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    @Override
    public int getItemType() {
        return EntityBase.TYPE_GROUP;
    }

    @Override
    public int getLevel() {
        return EntityBase.Level0;
    }
}
