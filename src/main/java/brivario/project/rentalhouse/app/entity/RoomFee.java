/*
 * Holds one fee entry for a room and tenant, read from JSON by Gson through objectFromData; it has
 * no xUtils annotations. Field names mirror the JSON keys, most of them capitalised, and Gson also
 * fills any fields declared in EntityBase. The accessors only copy values, so no total, price or
 * floor price is computed here.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

public class RoomFee extends EntityBase {


    private String RoomId;
    private String RoomName;
    private String TenantId;
    private String TenantName;
    /**
     * HasBill is an int, and its getter isHasBill() returns that int rather than a boolean, so
     * callers must compare it with a number.
     */
    private int HasBill;

    /**
     * Gson maps this field by its own name, so the JSON key is isOpenFloorPrice; the is-prefixed
     * getter has no effect on that.
     */
    private boolean isOpenFloorPrice;
    private String HouseName;
    private String RentDay;
    private int BillType;
    private int BillCategory;
    private double TotalMoney;
    private String feeName;
    private int feeType;
    private double price;
    private double floorPrice;

    private double BeginValue;



    /**
     * Parses a JSON object string with a new Gson; a null or empty string gives null, and
     * malformed input throws JsonSyntaxException.
     */
    public static RoomFee objectFromData(String str) {

        return new Gson().fromJson(str, RoomFee.class);
    }

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String RoomId) {
        this.RoomId = RoomId;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String TenantName) {
        this.TenantName = TenantName;
    }

    public int isHasBill() {
        return HasBill;
    }

    public void setHasBill(int HasBill) {
        this.HasBill = HasBill;
    }



    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public boolean isOpenFloorPrice() {
        return isOpenFloorPrice;
    }

    public void setOpenFloorPrice(boolean openFloorPrice) {
        isOpenFloorPrice = openFloorPrice;
    }

    public double getBeginValue() {
        return BeginValue;
    }

    public void setBeginValue(double BeginValue) {
        this.BeginValue = BeginValue;
    }





    /**
     * isChange is public and not transient, so Gson reads it from a JSON key isChange when one is
     * present and writes it when serialising; otherwise it stays false.
     */
    public boolean isChange;


    public String getHouseName() {
        return HouseName;
    }

    public void setHouseName(String HouseName) {
        this.HouseName = HouseName;
    }

    public String getRentDay() {
        return RentDay;
    }

    public void setRentDay(String RentDay) {
        this.RentDay = RentDay;
    }

    public int getBillType() {
        return BillType;
    }

    public void setBillType(int BillType) {
        this.BillType = BillType;
    }

    public int getBillCategory() {
        return BillCategory;
    }

    public void setBillCategory(int BillCategory) {
        this.BillCategory = BillCategory;
    }

    public double getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(double TotalMoney) {
        this.TotalMoney = TotalMoney;
    }
}
