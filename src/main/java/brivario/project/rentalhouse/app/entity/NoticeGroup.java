/*
 * Maps a recipient group row of T_NoticeGroup: display name, string value, type code and a long
 * orderNum, all readable and writable.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息的租客分组。
 */
@Table(name = "T_NoticeGroup")
public class NoticeGroup extends EntityStrBase {
    @Column(name = "groupName")
    private String groupName;
    @Column(name = "groupValue")
    private String groupValue;
    /**
     * 1~3 系统分组，4 自定义分组
     */
    @Column(name = "groupType")
    private int groupType;
    @Column(name = "orderNum")
    private long orderNum;
    /**
     * 非数据库字段：分组内的租客
     */
    public List<Customer> customerList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }
}
