/*
 * Maps one named requirement of a room onto the T_RoomRequire table through xUtils column
 * annotations. roomId links the row to a room, and sortNo gives its position.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_RoomRequire")
public class RoomRequire extends EntityIntegerBase {
    @Column(name="roomId")
    private String roomId;
    public String getRoomId() {
        return roomId;
    }
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Column(name="requireName")
    private String requireName;
    public String getRequireName() {
        return requireName;
    }
    public void setRequireName(String requireName) {
        this.requireName = requireName;
    }

    /**
     * sortNo is a primitive int, so a row where it was never set stores 0 rather than null.
     */
    @Column(name="sortNo")
    private int sortNo;
    public int getSortNo() {
        return sortNo;
    }
    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

}
