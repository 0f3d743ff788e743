/*
 * Describes one smart water or electric meter, both as a row of the T_SmartMeter table through
 * xUtils annotations and as an item of a multi-type list. Only the id, type and code fields carry
 * @Column. The house, room, fee, date and reading values therefore live only in memory and are
 * back at their defaults after the row is reloaded. A MeterSmartBind can be attached through
 * setMeterSmartBind; it carries a room id and a fee template name.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_SmartMeter")
public class MeterSmart extends EntityBase implements MultiItemEntity {

    /**
     * The id is supplied by the caller, not generated by the database (autoGen = false), so two
     * unsaved meters both default to id 0.
     */
    @Column(name = "SmartMeterId", isId = true, autoGen = false)
    int smartMeterId;

    /**
     * These are the values for meterType; getMeterName tests only for SMART_WATER, so every other
     * value counts as electric.
     */
    public static final int SMART_WATER = 0;

    public static final int SMART_ELECTRIC = 1;

    @Column(name = "Type")
    int meterType;

    String houseId;
    String houseName;
    String roomId;
    String roomName;

    @Column(name = "Code")
    String code;

    String feeName;
    String meterDate;
    double lastValue;
    double nowValue;

    public MeterSmart() {
    }

    /**
     * roomId is not a parameter, so it stays null until setRoomId is called; feeName, meterDate
     * and both readings also keep their defaults of null and 0.0.
     */
    public MeterSmart(int smartMeterId, int meterType, String houseId, String houseName, String roomName, String code) {
        this.smartMeterId = smartMeterId;
        this.meterType = meterType;
        this.houseId = houseId;
        this.houseName = houseName;
        this.roomName = roomName;
        this.code = code;
    }


    /**
     * Both this class and MeterSmartNew return TYPE_METER_SMART, so a multi-type adapter draws
     * them with the same item layout.
     */
    @Override
    public int getItemType() {
        return TYPE_METER_SMART;
    }

    public int getSmartMeterId() {
        return smartMeterId;
    }

    public void setSmartMeterId(int smartMeterId) {
        this.smartMeterId = smartMeterId;
    }

    public int getMeterType() {
        return meterType;
    }

    public void setMeterType(int meterType) {
        this.meterType = meterType;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getMeterDate() {
        return meterDate;
    }

    public void setMeterDate(String meterDate) {
        this.meterDate = meterDate;
    }

    public double getLastValue() {
        return lastValue;
    }

    public void setLastValue(double lastValue) {
        this.lastValue = lastValue;
    }

    public double getNowValue() {
        return nowValue;
    }

    public void setNowValue(double nowValue) {
        this.nowValue = nowValue;
    }

    public MeterSmartBind getMeterSmartBind() {
        return meterSmartBind;
    }

    public void setMeterSmartBind(MeterSmartBind meterSmartBind) {
        this.meterSmartBind = meterSmartBind;
    }

    /**
     * This is not a column, and nothing in this class loads it, so it stays null until
     * setMeterSmartBind is called.
     */
    MeterSmartBind meterSmartBind;

    /**
     * Returns the label for the meter number: the water-meter label when meterType is 0
     * (SMART_WATER), otherwise the electric one, so a type of 1 and an unexpected 7 both give the
     * electric label.
     */
    public String getMeterName() {
        return meterType==MeterSmart.SMART_WATER ? "水表号": "电表号";
    }
}
