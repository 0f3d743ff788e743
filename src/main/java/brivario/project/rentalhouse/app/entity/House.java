/*
 * Maps a property row of T_HOUSE, keyed by the text id from EntityStrBase, and appears as the
 * house item type in multi-type lists. Its columns hold the name, type, order, address parts,
 * coordinates and layout details. The public fields and prefix have no column annotation, so
 * xUtils does not store them: they carry computed totals and related lists filled in memory, plus
 * a value sent only when a new house is created.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房屋表：存放房产（楼栋）信息。搜索结果里作为类型 2 的列表项。
 */
@Table(name = "T_HOUSE")
public class House extends EntityStrBase implements MultiItemEntity {
    @Column(name = "houseName")
    private String houseName;
    /**
     * 房产类型，从1开始，对应 Config.getHouseTypeNames() 的 houseType-1 项
     */
    @Column(name = "houseType")
    private int houseType;
    @Column(name = "orderNum")
    private long orderNum;
    /**
     * 是否使用房屋的费用模板；DAO 按列名 UseFeeTemplate 单独更新
     */
    @Column(name = "UseFeeTemplate")
    private boolean useFeeTemplate;
    @Column(name = "province")
    private String province;
    @Column(name = "city")
    private String city;
    @Column(name = "district")
    private String district;
    /**
     * Longitude and latitude default to 0.0 when never set, which looks the same as a real point
     * at 0,0.
     */
    @Column(name = "longitude")
    private double longitude;
    @Column(name = "latitude")
    private double latitude;
    @Column(name = "manageType")
    private int manageType;
    /**
     * 上楼方式：0 电梯，1 楼梯（R.array.elevator）
     */
    @Column(name = "elevator")
    private int elevator;
    @Column(name = "address")
    private String address;
    @Column(name = "totalFloor")
    private int totalFloor;
    @Column(name = "townShip")
    private String townShip;
    @Column(name = "region")
    private String region;
    /**
     * 房号前缀，只在新增房屋时提交给服务器，不存本地
     */
    private String prefix;
    /**
     * 非数据库字段：房间数、空置房间数、押金与租金合计、房间、图片、银行账户、设施
     */
    public int roomCount;
    /**
     * freeRoomCount is kept apart from roomCount; nothing in this class ties the two together or
     * caps free rooms at the total.
     */
    public int freeRoomCount;
    public double depositTotal;
    public double rentTotal;
    /**
     * These lists start as null, not empty, until code fills them, so loops over them must check
     * for null first.
     */
    public List<Room> roomList;
    public List<Picture> pics;
    public List<HouseBankAccount> bankAccountList;
    public List<Facilities> facilitiesList;

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public int getHouseType() {
        // Values start at 1. A new object defaults to 0, which would give index 0 - 1 = -1 into
        // the type names and so matches no entry.
        return houseType;
    }

    public void setHouseType(int houseType) {
        this.houseType = houseType;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public boolean isUseFeeTemplate() {
        return useFeeTemplate;
    }

    public void setUseFeeTemplate(boolean useFeeTemplate) {
        this.useFeeTemplate = useFeeTemplate;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getManageType() {
        return manageType;
    }

    public void setManageType(int manageType) {
        this.manageType = manageType;
    }

    public int getElevator() {
        return elevator;
    }

    public void setElevator(int elevator) {
        // Only 0 and 1 have meanings in the field note, but the setter accepts any int.
        this.elevator = elevator;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTotalFloor() {
        return totalFloor;
    }

    public void setTotalFloor(int totalFloor) {
        this.totalFloor = totalFloor;
    }

    public String getTownShip() {
        return townShip;
    }

    public void setTownShip(String townShip) {
        this.townShip = townShip;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Set before a new house is submitted. A house read back from the database has it as null,
     * because it has no column.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public int getItemType() {
        return TYPE_HOUSE;
    }
}
