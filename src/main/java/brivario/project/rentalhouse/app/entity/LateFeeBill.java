/*
 * Describes one bill carrying a late fee: its id, the house, room and tenant names, the rent
 * dates, a day count, a category, the fee amount and a remark. It is parsed from JSON by
 * objectFromData and is Serializable so it can be written with Java serialization.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class LateFeeBill implements Serializable {
    private String BillId;
    private String HouseName;
    private String RoomName;
    private String TenantName;
    /**
     * The rent dates are kept as strings and are not parsed, so their format is whatever the JSON
     * supplied.
     */
    private String RentDay;
    private String RentStart;
    private String RentEnd;
    /**
     * Days, BillCategory and LateFeeMoney are boxed, so each is null when its key is missing.
     * Arithmetic on them needs a null check first, or unboxing throws NullPointerException.
     */
    private Integer Days;
    private Integer BillCategory;
    private Double LateFeeMoney;
    private String Remark;

    /**
     * Field names are matched case-sensitively, for example "LateFeeMoney". Unknown keys are
     * dropped, and malformed JSON makes Gson throw.
     */
    public static LateFeeBill objectFromData(String str) {

        return new Gson().fromJson(str, LateFeeBill.class);
    }

    public String getBillId() {
        return BillId;
    }

    public void setBillId(String BillId) {
        this.BillId = BillId;
    }

    public String getHouseName() {
        return HouseName;
    }

    public void setHouseName(String HouseName) {
        this.HouseName = HouseName;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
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

    public String getRentStart() {
        return RentStart;
    }

    public void setRentStart(String RentStart) {
        this.RentStart = RentStart;
    }

    public String getRentEnd() {
        return RentEnd;
    }

    public void setRentEnd(String RentEnd) {
        this.RentEnd = RentEnd;
    }

    public Integer getDays() {
        return Days;
    }

    public void setDays(Integer Days) {
        this.Days = Days;
    }

    public Integer getBillCategory() {
        return BillCategory;
    }

    public void setBillCategory(Integer BillCategory) {
        this.BillCategory = BillCategory;
    }

    public Double getLateFeeMoney() {
        return LateFeeMoney;
    }

    public void setLateFeeMoney(Double LateFeeMoney) {
        this.LateFeeMoney = LateFeeMoney;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }
}
