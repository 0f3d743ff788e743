/*
 * Holds one lease contract as Gson parses it from JSON, with getters and setters for each field.
 * The contract carries nested lists of roommates, room items and fees. objectFromData builds an
 * instance from a JSON string by matching keys to the capitalised field names, and the nested
 * RoomMate, RoomItem and FeeItem classes each parse a single element the same way. Beyond the
 * plain accessors, getIsOwner turns a stored integer flag into a boolean, and getSortFeeArr
 * returns the fees regrouped by FeeType. No state is shared outside each instance's own fields.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LeaseContract extends EntityBase {

    /**
     * The field names double as the JSON keys that Gson reads, so renaming any field here changes
     * which key it binds to and leaves the old key's value unread.
     */
    private String ViewPDFUrl;
    /**
     * Each list field stays null when its key is absent from the JSON, and each getter returns the
     * stored list itself rather than a copy.
     */
    private List<RoomMate> RoommateArr;
    private List<RoomItem> RoomItemArr;
    private List<FeeItem> FeeArr;
    private int LeaseContractId;
    private String ContractNO;
    private String HouseName;
    private String RoomName;
    private String TenantName;
    private String TenantIdentityCode;
    private String TenantTel;
    private int TenantType;
    private int CostHolder;
    private String Province;
    private String City;
    private String District;
    private String Address;
    private double RoomArea;
    private int ItemId;
    /**
     * Kept as an int to match the JSON value; getIsOwner reports true only for 1.
     */
    private int IsOwner;
    private String Usage;
    private String BeginRental;
    private String EndRental;
    private int SettlementCycle;
    private int SettlementUnit;
    private double Rent;
    private double Deposit;
    private String DownLoadPDFUrl;
    private int Status;
    private String Remark;


    /**
     * Parses a JSON object into a new LeaseContract with a fresh default Gson. Keys missing from
     * the text leave fields at their Java defaults (0, 0.0 or null), and malformed JSON makes Gson
     * throw instead of returning.
     */
    public static LeaseContract objectFromData(String str) {
        return new Gson().fromJson(str, LeaseContract.class);
    }

    public int getLeaseContractId() {
        return LeaseContractId;
    }

    public void setLeaseContractId(int LeaseContractId) {
        this.LeaseContractId = LeaseContractId;
    }

    public String getContractNO() {
        return ContractNO;
    }

    public void setContractNO(String ContractNO) {
        this.ContractNO = ContractNO;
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

    public String getTenantIdentityCode() {
        return TenantIdentityCode;
    }

    public void setTenantIdentityCode(String TenantIdentityCode) {
        this.TenantIdentityCode = TenantIdentityCode;
    }

    public String getTenantTel() {
        return TenantTel;
    }

    public void setTenantTel(String TenantTel) {
        this.TenantTel = TenantTel;
    }

    public int getTenantType() {
        return TenantType;
    }

    public void setTenantType(int TenantType) {
        this.TenantType = TenantType;
    }

    public int getCostHolder() {
        return CostHolder;
    }

    public void setCostHolder(int CostHolder) {
        this.CostHolder = CostHolder;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String District) {
        this.District = District;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public double getRoomArea() {
        return RoomArea;
    }

    public void setRoomArea(double RoomArea) {
        this.RoomArea = RoomArea;
    }

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int ItemId) {
        this.ItemId = ItemId;
    }

    /**
     * Compares the raw flag with 1, so 0, 2 or any other stored value reads as false, while the
     * setter still takes the raw int.
     */
    public boolean getIsOwner() {
        return IsOwner == 1;
    }

    public void setIsOwner(int IsOwner) {
        this.IsOwner = IsOwner;
    }

    public String getUsage() {
        return Usage;
    }

    public void setUsage(String Usage) {
        this.Usage = Usage;
    }

    public String getBeginRental() {
        return BeginRental;
    }

    public void setBeginRental(String BeginRental) {
        this.BeginRental = BeginRental;
    }

    public String getEndRental() {
        return EndRental;
    }

    public void setEndRental(String EndRental) {
        this.EndRental = EndRental;
    }

    public int getSettlementCycle() {
        return SettlementCycle;
    }

    public void setSettlementCycle(int SettlementCycle) {
        this.SettlementCycle = SettlementCycle;
    }

    public int getSettlementUnit() {
        return SettlementUnit;
    }

    public void setSettlementUnit(int SettlementUnit) {
        this.SettlementUnit = SettlementUnit;
    }

    public double getRent() {
        return Rent;
    }

    public void setRent(double Rent) {
        this.Rent = Rent;
    }

    public double getDeposit() {
        return Deposit;
    }

    public void setDeposit(double Deposit) {
        this.Deposit = Deposit;
    }

    public String getViewPDFUrl() {
        return ViewPDFUrl;
    }

    public void setViewPDFUrl(String ViewPDFUrl) {
        this.ViewPDFUrl = ViewPDFUrl;
    }

    public String getDownLoadPDFUrl() {
        return DownLoadPDFUrl;
    }

    public void setDownLoadPDFUrl(String DownLoadPDFUrl) {
        this.DownLoadPDFUrl = DownLoadPDFUrl;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public List<FeeItem> getFeeArr() {
        return FeeArr;
    }

    public void setFeeArr(List<FeeItem> FeeArr) {
        this.FeeArr = FeeArr;
    }

    /**
     * Builds a fresh list with FeeType 1 fees first, then FeeType 0, then FeeType 2, keeping their
     * relative order within each group. For example, types [0, 2, 1, 0] come out as [1, 0, 0, 2].
     * Fees of any other type are left out, and a null FeeArr gives an empty list rather than null.
     * The result holds the same FeeItem objects as FeeArr, so editing an element also changes the
     * contract's fee.
     */
    public List<FeeItem> getSortFeeArr() {
        List<FeeItem> newArr = new ArrayList<>();
        List<FeeItem> monthArr = new ArrayList<>();
        List<FeeItem> usedArr = new ArrayList<>();
        List<FeeItem> immediateArr = new ArrayList<>();
        // Handles contracts whose JSON had no fee array; the three addAll calls below then run on
        // empty buckets.
        if (FeeArr != null) {
            for (FeeItem feeItem : FeeArr) {
                // The three checks are separate ifs, but FeeType is a single int, so each item
                // lands in at most one bucket.
                if (feeItem.getFeeType() == 1) monthArr.add(feeItem);
                if (feeItem.getFeeType() == 0) usedArr.add(feeItem);
                if (feeItem.getFeeType() == 2) immediateArr.add(feeItem);
            }
        }
        // The order of these concatenations, not the loop, decides the final ordering, so changing
        // it reorders the result for every caller.
        newArr.addAll(monthArr);
        newArr.addAll(usedArr);
        newArr.addAll(immediateArr);
        return newArr;
    }

    public List<RoomItem> getRoomItemArr() {
        return RoomItemArr;
    }

    public void setRoomItemArr(List<RoomItem> RoomItemArr) {
        this.RoomItemArr = RoomItemArr;
    }

    public List<RoomMate> getRoommateArr() {
        return RoommateArr;
    }

    public void setRoomMateArr(List<RoomMate> RoommateArr) {
        this.RoommateArr = RoommateArr;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }


    /**
     * A roommate's name and code, built either through the two-argument constructor or by Gson
     * from JSON with the keys RoommateName and RoommateCode.
     */
    public static class RoomMate {

        private String RoommateName;
        private String RoommateCode;

        public RoomMate(String name, String code) {
            RoommateName = name;
            RoommateCode = code;
        }

        public static RoomMate objectFromData(String str) {
            return new Gson().fromJson(str, RoomMate.class);
        }

        public String getRoommateName() {
            return RoommateName;
        }

        public void setRoommateName(String RoommateName) {
            this.RoommateName = RoommateName;
        }

        public String getRoommateCode() {
            return RoommateCode;
        }

        public void setRoommateCode(String RoommateCode) {
            this.RoommateCode = RoommateCode;
        }
    }

    /**
     * A name/value pair for one room item, with both parts kept as free-text strings.
     */
    public static class RoomItem {
        /**
         * RoomItemName : 床
         * RoomItemValue : 1张
         */

        private String RoomItemName;
        private String RoomItemValue;

        public RoomItem(String name, String value) {
            RoomItemName = name;
            RoomItemValue = value;
        }

        public static RoomItem objectFromData(String str) {
            return new Gson().fromJson(str, RoomItem.class);
        }

        public String getRoomItemName() {
            return RoomItemName;
        }

        public void setRoomItemName(String RoomItemName) {
            this.RoomItemName = RoomItemName;
        }

        public String getRoomItemValue() {
            return RoomItemValue;
        }

        public void setRoomItemValue(String RoomItemValue) {
            this.RoomItemValue = RoomItemValue;
        }
    }

    /**
     * One fee line of the contract. FeeType decides its position in getSortFeeArr, and the price,
     * money, unit, begin value and floor price pass through unchanged.
     */
    public static class FeeItem {
        /**
         * FeeName : 电费
         * FeeType : 1
         * FeePrice : 0
         * FeeMoney : 0
         * FeeUnit : 1
         * BeginValue : 0
         * FloorPrice : 3
         */

        private String FeeName;
        private int FeeType;
        private double FeePrice;
        private double FeeMoney;
        private int FeeUnit;
        private double BeginValue;
        private double FloorPrice;

        /**
         * Parses one fee object on its own, using the same key-to-field matching as the contract
         * parser.
         */
        public static FeeItem objectFromData(String str) {
            return new Gson().fromJson(str, FeeItem.class);
        }

        public String getFeeName() {
            return FeeName;
        }

        public void setFeeName(String FeeName) {
            this.FeeName = FeeName;
        }

        public int getFeeType() {
            return FeeType;
        }

        public void setFeeType(int FeeType) {
            this.FeeType = FeeType;
        }

        public double getFeePrice() {
            return FeePrice;
        }

        public void setFeePrice(double FeePrice) {
            this.FeePrice = FeePrice;
        }

        public double getFeeMoney() {
            return FeeMoney;
        }

        public void setFeeMoney(double FeeMoney) {
            this.FeeMoney = FeeMoney;
        }

        public int getFeeUnit() {
            return FeeUnit;
        }

        public void setFeeUnit(int FeeUnit) {
            this.FeeUnit = FeeUnit;
        }

        public double getBeginValue() {
            return BeginValue;
        }

        public void setBeginValue(double BeginValue) {
            this.BeginValue = BeginValue;
        }

        public double getFloorPrice() {
            return FloorPrice;
        }

        public void setFloorPrice(double FloorPrice) {
            this.FloorPrice = FloorPrice;
        }
    }
}
