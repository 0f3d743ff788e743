/*
 * Describes a main meter and the rooms and branch meters attached to it, as parsed from JSON by
 * Gson, and marks itself as a TYPE_MAIN_METER item for a multi-type list. Room and branch data
 * appear twice: as plain string lists (RoomIds, BranchNames) and as object lists of the nested
 * House and Branch classes. Each nested class can also parse a single element. Nothing here keeps
 * the two forms in step; each getter simply returns what was parsed or last set.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

import java.util.List;

public class MainMeter extends EntityBase implements MultiItemEntity {

    /**
     * MainMeterId : 3
     * HouseId : 2131868220
     * HouseName : 测试小区C座
     * MainMeterName : 车库电表
     * RoomName : A-103、A-303、A-403、A-503
     * BranchMeter : 改小区车库电表
     * RoomIds : ["2131868452","2131868553","2131868608","2131868663"]
     * BranchNames : ["车库分表1","车库分表2"]
     * Price : 1
     * Unit : 1
     * HouseType : 1
     * MainMeterLogCount : 11
     * HouseArray : [{"RoomId":"2131868450","RoomName":"A-101"},{"RoomId":"2131868451","RoomName":"A-102"},{"RoomId":"2131868452","RoomName":"A-103"},{"RoomId":"2131868571","RoomName":"A-901"},{"RoomId":"2131868592","RoomName":"A-903"},{"RoomId":"2131868593","RoomName":"A-904"}]
     * BranchArray : [{"BranchName":"车库分表1"},{"BranchName":"车库分表2"},{"BranchName":"车库分表3"}]
     */

    private int MainMeterId;
    /**
     * House and room ids are kept as strings while MainMeterId is an int, and changing a field's
     * type changes what Gson expects in the JSON.
     */
    private String HouseId;
    private String HouseName;
    private String MainMeterName;
    private String RoomName;
    private String BranchMeter;
    private double Price;
    private int Unit;
    private int HouseType;
    /**
     * Held as a String even though the sample shows a number, so callers must parse it before
     * doing arithmetic.
     */
    private String MainMeterLogCount;
    /**
     * Each list stays null when its key is absent from the JSON, and the getters hand back the
     * stored list itself.
     */
    private List<String> RoomIds;
    private List<String> BranchNames;
    private List<House> HouseArray;
    private List<Branch> BranchArray;


    /**
     * Parses one main meter JSON object with a default Gson, turning nested HouseArray and
     * BranchArray elements into House and Branch objects.
     */
    public static MainMeter objectFromData(String str) {
        return new Gson().fromJson(str, MainMeter.class);
    }

    public int getMainMeterId() {
        return MainMeterId;
    }

    public void setMainMeterId(int MainMeterId) {
        this.MainMeterId = MainMeterId;
    }

    public String getHouseId() {
        return HouseId;
    }

    public void setHouseId(String HouseId) {
        this.HouseId = HouseId;
    }

    public String getHouseName() {
        return HouseName;
    }

    public void setHouseName(String HouseName) {
        this.HouseName = HouseName;
    }

    public String getMainMeterName() {
        return MainMeterName;
    }

    public void setMainMeterName(String MainMeterName) {
        this.MainMeterName = MainMeterName;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public String getBranchMeter() {
        return BranchMeter;
    }

    public void setBranchMeter(String BranchMeter) {
        this.BranchMeter = BranchMeter;
    }

    public List<String> getRoomIds() {
        return RoomIds;
    }

    public void setRoomIds(List<String> RoomIds) {
        this.RoomIds = RoomIds;
    }

    public List<String> getBranchNames() {
        return BranchNames;
    }

    public void setBranchNames(List<String> BranchNames) {
        this.BranchNames = BranchNames;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double Price) {
        this.Price = Price;
    }

    public int getUnit() {
        return Unit;
    }

    public void setUnit(int Unit) {
        this.Unit = Unit;
    }

    public int getHouseType() {
        return HouseType;
    }

    public void setHouseType(int HouseType) {
        this.HouseType = HouseType;
    }

    public String getMainMeterLogCount() {
        return MainMeterLogCount;
    }

    public void setMainMeterLogCount(String MainMeterLogCount) {
        this.MainMeterLogCount = MainMeterLogCount;
    }

    public List<House> getHouseArray() {
        return HouseArray;
    }

    public void setHouseArray(List<House> HouseArray) {
        this.HouseArray = HouseArray;
    }

    public List<Branch> getBranchArray() {
        return BranchArray;
    }

    public void setBranchArray(List<Branch> BranchArray) {
        this.BranchArray = BranchArray;
    }

    /**
     * Always returns TYPE_MAIN_METER, whatever the field values are.
     */
    @Override
    public int getItemType() {
        return TYPE_MAIN_METER;
    }

    /**
     * One room entry of HouseArray, pairing a room id with its name. It extends EntityBase like
     * the other entities here.
     */
    public static class House extends EntityBase {
        /**
         * RoomId : 2131868450
         * RoomName : A-101
         */

        private String RoomId;
        private String RoomName;

        public static House objectFromData(String str) {
            return new Gson().fromJson(str, House.class);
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
    }

    /**
     * One entry of BranchArray holding only a branch name; BranchNames carries the same kind of
     * names as bare strings.
     */
    public static class Branch extends EntityBase {
        /**
         * BranchName : 车库分表1
         */

        private String BranchName;

        public static Branch objectFromData(String str) {
            return new Gson().fromJson(str, Branch.class);
        }

        public String getBranchName() {
            return BranchName;
        }

        public void setBranchName(String BranchName) {
            this.BranchName = BranchName;
        }
    }
}
