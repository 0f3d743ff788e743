/*
 * Maps T_HistoryRoomTableValue rows, each holding one reading for a room and fee template item.
 * The class has only setters, so here it only builds rows to write.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房间各抄表费用的最近一次读数（到账时更新），新账单的上次读数从这里取。
 */
@Table(name = "T_HistoryRoomTableValue")
public class HistoryRoomTableValue {
    /**
     * The integer key is generated by the database on insert, so new rows leave it unset.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "RoomId")
    private String roomId;
    /**
     * Together with RoomId and ItemName, this identifies which meter item of which room the
     * reading belongs to.
     */
    @Column(name = "FeetempId")
    private int feetempId;
    @Column(name = "ItemName")
    private String itemName;
    @Column(name = "itemValue")
    private double itemValue;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setFeetempId(int feetempId) {
        this.feetempId = feetempId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemValue(double itemValue) {
        this.itemValue = itemValue;
    }
}
