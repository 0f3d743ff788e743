/*
 * Holds one room both as an xUtils row in T_ROOM and as an item for a
 * BaseRecyclerViewAdapterHelper multi-type list. Only fields marked with @Column are saved and
 * loaded by xUtils. The other fields and the public lists keep their initial values after a
 * database load until callers fill them: house, tenants, items, highlights, requirements,
 * pictures, listing and applications. getItemType returns TYPE_ROOM, which the adapter uses to
 * choose this row's layout.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房间表：存放房间信息
 */
@Table(name = "T_ROOM")
public class Room extends EntityStrBase implements MultiItemEntity {

    @Column(name = "roomName")
    private String roomName;

    /**
     * 房间的显示排序号，按这个字段先后顺序进行
     */
    @Column(name = "orderNum")
    private long orderNum;

    @Column(name = "houseId")
    private String houseId;


    // 非数据库字段
    private String houseName;


    @Column(name = "elevator")
    private int elevator;

    @Column(name = "bedroom")
    private int bedroom;

    @Column(name = "livingroom")
    private int livingroom;

    @Column(name = "kitchens")
    private int kitchens;

    @Column(name = "toilets")
    private int toilets;

    /**
     * Area and rent are doubles, so decimal amounts are held as binary approximations and should
     * be rounded or formatted before display.
     */
    @Column(name = "area")
    private double area;

    @Column(name = "floor")
    private int floor;

    @Column(name = "totalFloor")
    private int totalFloor;

    @Column(name = "buildingNo")
    private String buildingNo;

    @Column(name = "rent")
    private double rent;

    /**
     * depositNum and rentNum are plain ints with no range check, so zero or negative values pass
     * through unchanged.
     */
    @Column(name = "depositNum")
    private int depositNum;

    @Column(name = "rentNum")
    private int rentNum;

    /**
     * createTime is stored as text, so sorting by this column compares strings, not times.
     */
    @Column(name = "createTime")
    private String createTime;

    private int configId;

    /**
     * house and the lists below are public, unannotated and start as null, so code reading them
     * must check for null when the Room came straight from the database.
     */
    public House house;

    public List<Customer> customerList;
    /**
     * CustomerCount is set on its own; nothing here keeps it equal to the size of customerList.
     */
    public int CustomerCount = 0;

    /**
     * 有多少智能电表与房间绑定了，默认是0
     */
    public int bindSmartMeterCount = 0;

    public List<RoomItem> itemList;

    public List<HighLights> highLightses;

    public List<Require> requires;

    public List<Picture> pics;

    /**
     * 是否已上传到服务器
     */
    @Column(name = "dataUpload")
    private boolean dataUpload;


    private ForRent forRent;

    private List<String> roomApplies;

    private boolean isRelease;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }


    public boolean getDataUpload() {
        return dataUpload;
    }

    public void setDataUpload(boolean dataUpload) {
        this.dataUpload = dataUpload;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getElevator() {
        return elevator;
    }

    public void setElevator(int elevator) {
        this.elevator = elevator;
    }

    public int getBedroom() {
        return bedroom;
    }

    public void setBedroom(int bedroom) {
        this.bedroom = bedroom;
    }

    public int getLivingroom() {
        return livingroom;
    }

    public void setLivingroom(int livingroom) {
        this.livingroom = livingroom;
    }

    public int getKitchens() {
        return kitchens;
    }

    public void setKitchens(int kitchens) {
        this.kitchens = kitchens;
    }

    public int getToilets() {
        return toilets;
    }

    public void setToilets(int toilets) {
        this.toilets = toilets;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public int getDepositNum() {
        return depositNum;
    }

    public void setDepositNum(int depositNum) {
        this.depositNum = depositNum;
    }

    public int getRentNum() {
        return rentNum;
    }

    public void setRentNum(int rentNum) {
        this.rentNum = rentNum;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public List<String> getRoomApplies() {
        return roomApplies;
    }

    public void setRoomApplies(List<String> roomApplies) {
        this.roomApplies = roomApplies;
    }

    public int getTotalFloor() {
        return totalFloor;
    }

    public void setTotalFloor(int totalFloor) {
        this.totalFloor = totalFloor;
    }

    public String getBuildingNo() {
        return buildingNo;
    }

    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }



    /**
     * The getter is named isRelease() and the setter setRelease, so JavaBeans-style tools see a
     * property called release.
     */
    public boolean isRelease() {
        return isRelease;
    }

    public void setRelease(boolean release) {
        isRelease = release;
    }

    public ForRent getForRent() {
        return forRent;
    }

    public void setForRent(ForRent forRent) {
        this.forRent = forRent;
    }

    /**
     * Also calls toString on house, forRent and every element of the attached lists, so the output
     * grows with the attached data; bindSmartMeterCount is not printed.
     */
    @Override
    public String toString() {
        return "Room{" +
                "roomName='" + roomName + '\'' +
                ", orderNum=" + orderNum +
                ", houseId='" + houseId + '\'' +
                ", houseName='" + houseName + '\'' +
                ", elevator=" + elevator +
                ", bedroom=" + bedroom +
                ", livingroom=" + livingroom +
                ", kitchens=" + kitchens +
                ", toilets=" + toilets +
                ", area=" + area +
                ", floor=" + floor +
                ", totalFloor=" + totalFloor +
                ", buildingNo='" + buildingNo + '\'' +
                ", rent=" + rent +
                ", depositNum=" + depositNum +
                ", rentNum=" + rentNum +
                ", createTime='" + createTime + '\'' +
                ", house=" + house +
                ", customerList=" + customerList +
                ", CustomerCount=" + CustomerCount +
                ", itemList=" + itemList +
                ", highLightses=" + highLightses +
                ", requires=" + requires +
                ", pics=" + pics +
                ", forRent=" + forRent +
                ", dataUpload=" + dataUpload +
                ", configId=" + configId +
                ", roomApplies=" + roomApplies +
                ", isRelease=" + isRelease +
                '}';
    }

    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
     * adding fields does not by itself change the stream identifier.
     */
    private static final long serialVersionUID = -6687127658552982384L;

    /**
     * Every Room reports the same view type, whatever its field values, so the adapter gives all
     * rooms one layout.
     */
    @Override
    public int getItemType() {
        return TYPE_ROOM;
    }
}
