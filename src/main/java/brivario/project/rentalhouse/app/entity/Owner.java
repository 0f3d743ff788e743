/*
 * Maps one row of T_Owner and also serves as a multi-type list item, since getItemType returns
 * TYPE_OWNER. The @Column fields are persisted: identity, house, contact, payment count and
 * periods, deposit, rent, rental start and end, reminder settings, status, remark, checkout time,
 * sort number, bank account and room names. The other fields are in-memory values set through
 * setters or by direct field access: day difference, colours, overdue days, key, room id and name,
 * nested owners, and the rent and image lists. They are not saved with the row and return to their
 * defaults after a reload.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_Owner")
public class Owner extends EntityBase implements MultiItemEntity {

    /**
     * Primary key supplied by the caller (autoGen = false), so two owners whose ids were never set
     * both default to 0.
     */
    @Column(name = "OwnerId", isId = true, autoGen = false)
    private int ownerId;

    /**
     * houseId is exposed as getHouseID and setHouseID, with a capital ID, so there is no
     * getHouseId accessor.
     */
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "HouseName")
    private String houseName;
    @Column(name = "OwnerName")
    private String ownerName;
    @Column(name = "MobleNumber")
    private String mobleNumber;
    @Column(name = "RoomType")
    private int roomType;

    /**
     * Starts as an empty list, so getOwners on a new object returns a list rather than null unless
     * setOwners(null) is called; setOwners keeps the caller's list reference as given.
     */
    private List<Owner> owners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Not a column; it is set only through setKey and is lost on reload.
     */
    private String key;


    @Column(name = "ECAmount")
    private int ECAmount;

    public long getDayDiff() {
        return dayDiff;
    }

    public void setDayDiff(long dayDiff) {
        this.dayDiff = dayDiff;
    }

    /**
     * dayDiff, dayColor and titleColor are public and not columns; they can be written directly or
     * through their setters, and both ways change the same field.
     */
    public long dayDiff;
    public int dayColor;
    public int titleColor;

    public int getDayColor() {
        return dayColor;
    }

    public void setDayColor(int dayColor) {
        this.dayColor = dayColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getOverDubBillDay() {
        return overDubBillDay;
    }

    public void setOverDubBillDay(int overDubBillDay) {
        this.overDubBillDay = overDubBillDay;
    }

    /**
     * Not persisted; it stays 0 until setOverDubBillDay is called.
     */
    private int overDubBillDay;

    @Column(name = "PaymentNum")
    private int paymentNum;
    @Column(name = "PaymentPeriods")
    private int paymentPeriods;
    /**
     * The money amounts use double, so sums can carry binary rounding: for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    @Column(name = "Deposit")
    private double deposit;

    public boolean isHasOverDubBill() {
        return hasOverDubBill;
    }

    /**
     * Only a getter exists and nothing in this class assigns this field, so within this class it
     * stays false.
     */
    private boolean hasOverDubBill;

    @Column(name = "RentMoney")
    private double rentMoney;
    /**
     * The rental dates are kept as Strings, so this class does no date parsing or ordering check;
     * a begin date after the end date is stored unchanged.
     */
    @Column(name = "BeginRental")
    private String beginRental;
    @Column(name = "EndRental")
    private String endRental;
    /**
     * remind, alertDay, alertHour and alertMinute are stored as plain ints with no range checking
     * here, so an hour of 25 is saved as given.
     */
    @Column(name = "Remind")
    private int remind;
    @Column(name = "AlertDay")
    private int alertDay;
    @Column(name = "AlertHour")
    private int alertHour;
    @Column(name = "AlertMinute")
    private int alertMinute;
    @Column(name = "Status")
    private int status;
    @Column(name = "Remark")
    private String remark;
    @Column(name = "CheckOutTime")
    private String checkOutTime;
    @Column(name = "SortNo")
    private int sortNo;

    @Column(name = "BankAccount")
    private String bankAccount;

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getMobleNumber() {
        return mobleNumber;
    }

    public void setMobleNumber(String mobleNumber) {
        this.mobleNumber = mobleNumber;
    }

    public int getPaymentNum() {
        return paymentNum;
    }

    public void setPaymentNum(int paymentNum) {
        this.paymentNum = paymentNum;
    }

    public int getPaymentPeriods() {
        return paymentPeriods;
    }

    public void setPaymentPeriods(int paymentPeriods) {
        this.paymentPeriods = paymentPeriods;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getRentMoney() {
        return rentMoney;
    }

    public void setRentMoney(double rentMoney) {
        this.rentMoney = rentMoney;
    }

    public String getBeginRental() {
        return beginRental;
    }

    public void setBeginRental(String beginRental) {
        this.beginRental = beginRental;
    }

    public String getEndRental() {
        return endRental;
    }

    public void setEndRental(String endRental) {
        this.endRental = endRental;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getAlertDay() {
        return alertDay;
    }

    public void setAlertDay(int alertDay) {
        this.alertDay = alertDay;
    }

    public int getAlertHour() {
        return alertHour;
    }

    public void setAlertHour(int alertHour) {
        this.alertHour = alertHour;
    }

    public int getAlertMinute() {
        return alertMinute;
    }

    public void setAlertMinute(int alertMinute) {
        this.alertMinute = alertMinute;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    private String roomId;
    private String roomName;

    public List<Owner> getOwners() {
        return owners;
    }

    public void setOwners(List<Owner> owners) {
        this.owners = owners;
    }

    public String getRoomNames() {
        return roomNames;
    }

    public void setRoomNames(String roomNames) {
        this.roomNames = roomNames;
    }

    @Column(name = "RoomNames")
    private String roomNames;

    public String getHouseID() {
        return houseId;
    }

    public void setHouseID(String houseId) {
        this.houseId = houseId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getECAmount() {
        return ECAmount;
    }

    public void setECAmount(int ECAmount) {
        this.ECAmount = ECAmount;
    }

    /**
     * Returns TYPE_OWNER whatever the field values, so a multi-type adapter uses the owner layout
     * for every instance.
     */
    @Override
    public int getItemType() {
        return TYPE_OWNER;
    }

    /**
     * rentIPList and pics are public, uninitialised and not columns, so they are null until
     * assigned and are not saved with the row.
     */
    public List<OwnerRentIP> rentIPList;

    public List<OwnerImage> pics;
}
