/*
 * Stores one highlight label for a room in xUtils table T_RoomHighLights; roomId ties the label to
 * a room by a string, and sortNo orders the labels within that room.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房间配置高亮显示
 */
@Table(name = "T_RoomHighLights")
public class RoomHighLights extends EntityIntegerBase {

    /**
     * 所属房间
     */
    @Column(name = "roomId")
    private String roomId;

    @Column(name = "lightName")
    private String lightName;

    /**
     * Nothing enforces unique sortNo values, so two labels can share a position, and their
     * relative order then depends on the query.
     */
    @Column(name = "sortNo")
    private int sortNo;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLightName() {
        return lightName;
    }

    public void setLightName(String lightName) {
        this.lightName = lightName;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
