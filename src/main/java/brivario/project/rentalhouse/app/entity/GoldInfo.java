/*
 * Holds an account's gold balance, room quotas, purchase flags and date strings as a plain data
 * object with getters and setters. isRoomMax is the only method that computes anything: it reads
 * RoomCount and gives a yes/no answer. The dates are kept as raw strings and are never parsed
 * here, so any date comparison happens in the caller. Numeric fields are primitives, so a value
 * that was never set reads as 0 rather than null.
 */
package brivario.project.rentalhouse.app.entity;

public class GoldInfo extends EntityBase {

    private double Gold;
    private int RoomCount;
    private int UseRoomCount;
    private int DaysRemaining;
    /**
     * Kept as an int flag rather than a boolean, so callers compare against numeric codes that are
     * not defined in this class.
     */
    private int IsFree;
    private int ResidualCount;
    private String OverdueDate;
    private String NowDate;
    private int OverdueStatus;
    private int FreeDays;
    /**
     * IsBuy is an int while CanBuy below is a String, so the two purchase fields are checked in
     * different ways.
     */
    private int IsBuy;
    private int UnpaidTradeId;
    private String ExtendBeginDate;
    private int ContractCount;
    private String CanBuy;

    public double getGold() {
        return Gold;
    }

    public void setGold(double gold) {
        Gold = gold;
    }

    public int getRoomCount() {
        return RoomCount;
    }

    public void setRoomCount(int roomCount) {
        RoomCount = roomCount;
    }

    public int getUseRoomCount() {
        return UseRoomCount;
    }

    public void setUseRoomCount(int useRoomCount) {
        UseRoomCount = useRoomCount;
    }

    public int getDaysRemaining() {
        return DaysRemaining;
    }

    public void setDaysRemaining(int daysRemaining) {
        DaysRemaining = daysRemaining;
    }

    public int getIsFree() {
        return IsFree;
    }

    public void setIsFree(int isFree) {
        IsFree = isFree;
    }

    public int getResidualCount() {
        return ResidualCount;
    }

    public void setResidualCount(int residualCount) {
        ResidualCount = residualCount;
    }

    public String getOverdueDate() {
        return OverdueDate;
    }

    public void setOverdueDate(String overdueDate) {
        OverdueDate = overdueDate;
    }

    public String getNowDate() {
        return NowDate;
    }

    public void setNowDate(String nowDate) {
        NowDate = nowDate;
    }

    public int getOverdueStatus() {
        return OverdueStatus;
    }

    public void setOverdueStatus(int overdueStatus) {
        OverdueStatus = overdueStatus;
    }

    public int getFreeDays() {
        return FreeDays;
    }

    public void setFreeDays(int freeDays) {
        FreeDays = freeDays;
    }

    public int getIsBuy() {
        return IsBuy;
    }

    public void setIsBuy(int isBuy) {
        IsBuy = isBuy;
    }

    public int getUnpaidTradeId() {
        return UnpaidTradeId;
    }

    public void setUnpaidTradeId(int unpaidTradeId) {
        UnpaidTradeId = unpaidTradeId;
    }

    public String getExtendBeginDate() {
        return ExtendBeginDate;
    }

    public void setExtendBeginDate(String extendBeginDate) {
        ExtendBeginDate = extendBeginDate;
    }

    public int getContractCount() {
        return ContractCount;
    }

    public void setContractCount(int contractCount) {
        ContractCount = contractCount;
    }

    /**
     * Returns true when RoomCount is exactly 0 or is above 399. For example, 0 and 400 both give
     * true, while 399 and 1 give false. A negative count also gives false, because it fails both
     * tests.
     */
    public boolean isRoomMax() {
        return RoomCount==0||RoomCount>399;
    }

    public String getCanBuy() {
        return CanBuy;
    }

    public void setCanBuy(String canBuy) {
        CanBuy = canBuy;
    }
}
