/*
 * Holds one smart-meter reading row parsed from JSON by objectFromData, with room, device, tenant
 * and fee template data plus the last and current values. It has no @Table, so the xUtils database
 * never stores it. In a multi-type list it is treated like MeterSmart, because getItemType returns
 * the same type. newValue and isChange hold state that only their setters change.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

public class MeterSmartNew extends EntityBase implements MultiItemEntity {

    /**
     * The field names start with capitals so that Gson, which matches JSON keys to field names by
     * default, fills them from keys such as RoomName. Renaming a field breaks that match silently,
     * leaving the field null or 0.
     */
    private String RoomName;
    private String DeviceName;
    private String TenantName;
    private String RentDay;
    private String BillFeeDetailId;
    private String FeeTempName;
    private double FeeTempLastValue;
    private double FeeTempThisValue;
    /**
     * Unlike the fields above, this one is lower-case, so the JSON key must be exactly feeTempId.
     */
    private int feeTempId;

    /**
     * Builds a new instance with a fresh Gson; malformed JSON throws JsonSyntaxException, and keys
     * with no matching field are ignored.
     */
    public static MeterSmartNew objectFromData(String str) {

        return new Gson().fromJson(str, MeterSmartNew.class);
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String TenantName) {
        this.TenantName = TenantName;
    }

    public String getRentDay() {
        return RentDay;
    }

    public void setRentDay(String RentDay) {
        this.RentDay = RentDay;
    }

    public String getBillFeeDetailId() {
        return BillFeeDetailId;
    }

    public void setBillFeeDetailId(String BillFeeDetailId) {
        this.BillFeeDetailId = BillFeeDetailId;
    }

    public String getFeeTempName() {
        return FeeTempName;
    }

    public void setFeeTempName(String FeeTempName) {
        this.FeeTempName = FeeTempName;
    }

    public double getFeeTempLastValue() {
        return FeeTempLastValue;
    }

    public void setFeeTempLastValue(double FeeTempLastValue) {
        this.FeeTempLastValue = FeeTempLastValue;
    }

    public double getFeeTempThisValue() {
        return FeeTempThisValue;
    }

    public void setFeeTempThisValue(double FeeTempThisValue) {
        this.FeeTempThisValue = FeeTempThisValue;
    }

    public int getFeeTempId() {
        return feeTempId;
    }

    public void setFeeTempId(int feeTempId) {
        this.feeTempId = feeTempId;
    }

    public double getNewValue() {
        return newValue;
    }

    public void setNewValue(double newValue) {
        this.newValue = newValue;
    }

    /**
     * objectFromData fills this only if the JSON has a newValue key; it defaults to 0.0, so an
     * unset value can't be told apart from one set to 0.0.
     */
    private double newValue;

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    /**
     * Defaults to false; the setter is named setChange, not setIsChange, and Gson would read a
     * JSON key named isChange into this field.
     */
    private boolean isChange;


    @Override
    public int getItemType() {
        return TYPE_METER_SMART;
    }

}
