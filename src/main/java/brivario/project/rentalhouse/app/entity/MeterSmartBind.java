/*
 * Maps one row of T_SmartMeterBind, pairing a smart meter id with a room id and a fee template
 * name; it is the type that MeterSmart holds in its meterSmartBind field. All four fields are
 * columns, so unlike MeterSmart, every value set here is stored with the row.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_SmartMeterBind")
public class MeterSmartBind extends EntityBase {

    /**
     * Caller-assigned primary key (autoGen = false); it is separate from the smartMeterId column
     * below.
     */
    @Column(name = "SmartMeterBindId", autoGen = false, isId = true)
    int smartMeterBindId;

    @Column(name = "SmartMeterId")
    int smartMeterId;

    @Column(name = "RoomId")
    String roomId;

    @Column(name = "FeeTempName")
    String feeTempName;

    public int getSmartMeterBindId() {
        return smartMeterBindId;
    }

    public void setSmartMeterBindId(int smartMeterBindId) {
        this.smartMeterBindId = smartMeterBindId;
    }

    public int getSmartMeterId() {
        return smartMeterId;
    }

    public void setSmartMeterId(int smartMeterId) {
        this.smartMeterId = smartMeterId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getFeeTempName() {
        return feeTempName;
    }

    public void setFeeTempName(String feeTempName) {
        this.feeTempName = feeTempName;
    }
}
