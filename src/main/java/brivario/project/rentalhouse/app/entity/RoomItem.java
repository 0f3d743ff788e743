/*
 * Maps a name/value pair that belongs to a room onto the T_ROOM_ITEM table through xUtils
 * annotations. Each annotated field is stored in the column named in its annotation.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_ROOM_ITEM")
public class RoomItem extends EntityStrBase {
    /**
     * Declared because adding the two-argument constructor removes the implicit default one.
     */
    public RoomItem(){}

    /**
     * Leaves orderNum at 0 and roomId null, so set both before saving if they are needed.
     */
    public RoomItem(String itemName, String itemValue) {
        ItemName = itemName;
        this.itemValue = itemValue;
    }

    //实体属性
    @Column(name = "ItemName")
    private String ItemName;
    /**
     * The column names keep their own casing, so ItemName and itemValue differ in case in queries
     * too.
     */
    @Column(name="itemValue")
    private String itemValue;
    @Column(name = "orderNum")
    private long orderNum;
    @Column(name = "roomId")
    private String roomId;

    public String getItemName() {
        return ItemName;
    }
    public void setItemName(String name) {
        ItemName = name;
    }
    public String getItemValue() {
        return itemValue;
    }
    public void setItemValue(String desc) {
        this.itemValue = desc;
    }
    public long getOrderNum() {
        return orderNum;
    }
    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

}
