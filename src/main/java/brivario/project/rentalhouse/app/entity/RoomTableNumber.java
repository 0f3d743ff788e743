/*
 * Maps a named numeric value for a room onto the T_RoomTableNumber table through xUtils
 * annotations. roomId links the row to a room, and the name/value pair holds the figure.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_RoomTableNumber")
public class RoomTableNumber extends EntityIntegerBase {
    /**
     * The column names here start with a capital letter, for example RoomId, so queries must use
     * the name from the annotation, not the field name.
     */
    @Column(name="RoomId")
    private String roomId;
    public String getRoomId() {
        return roomId;
    }
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Column(name="TableNumberName")
    private String tableNumberName;
    public String getTableNumberName() {
        return tableNumberName;
    }
    public void setTableNumberName(String tableNumberName) {
        this.tableNumberName = tableNumberName;
    }

    /**
     * Stored as a primitive double, so an unset value is saved as 0.0.
     */
    @Column(name="TableNumberValue")
    private double tableNumberValue;
    public double getTableNumberValue() {
        return tableNumberValue;
    }
    public void setTableNumberValue(double tableNumberValue) {
        this.tableNumberValue = tableNumberValue;
    }

}
