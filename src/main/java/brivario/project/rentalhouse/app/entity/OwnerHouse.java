/*
 * Holds one owner-to-house link for the xUtils table T_OwnerHouse, together with list display and
 * selection state, and passes it between Android components as a Parcelable. Only the four @Column
 * fields map to table columns. Names, counts, status, roomType and the checked, enabled and
 * bind-other flags exist only in memory and in the parcel. writeToParcel and the Parcel
 * constructor must handle the same thirteen fields in the same order and with the same types;
 * otherwise every later field is read from the wrong bytes.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_OwnerHouse")
public class OwnerHouse implements Parcelable {
    /**
     * isId marks this int as the table's id column; the other three columns are plain values.
     */
    @Column(name = "OwnerHouseId", isId = true)
    private int ownerHouseId;
    @Column(name = "OwnerId")
    private int ownerId;
    /**
     * House and room ids are strings, unlike the integer owner and link ids, so they go through
     * the parcel with writeString and readString.
     */
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "RoomId")
    private String roomId;

    private String houseName;
    private String roomName;
    private int roomCount;
    private int freeCount;
    /**
     * 房屋状态
     */
    private int status;
    /**
     * 是否选中
     */
    private boolean isChecked;
    /**
     * 是否已绑定其他房东
     */
    private boolean isBindOther;
    /**
     * Objects built here start with isEnable true, while isChecked and isBindOther start false.
     */
    public OwnerHouse() {
        isEnable = true;
    }
    /**
     * 出租屋类型
     */
    private int roomType;

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getOwnerHouseId() {
        return ownerHouseId;
    }

    public void setOwnerHouseId(int ownerHouseId) {
        this.ownerHouseId = ownerHouseId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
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

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isBindOther() {
        return isBindOther;
    }

    public void setIsBindOther(boolean bindOther) {
        isBindOther = bindOther;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 for true and 0 for false. The Parcel constructor
     * turns any non-zero byte back into true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ownerHouseId);
        dest.writeInt(this.ownerId);
        dest.writeString(this.houseId);
        dest.writeString(this.roomId);
        dest.writeString(this.houseName);
        dest.writeString(this.roomName);
        dest.writeInt(this.roomCount);
        dest.writeInt(this.freeCount);
        dest.writeInt(this.status);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBindOther ? (byte) 1 : (byte) 0);
        dest.writeInt(this.roomType);
    }

    /**
     * Reads in exactly the writeToParcel order. For example, the three bytes after status are
     * isChecked, isEnable and isBindOther, so swapping two of these reads would swap those flags.
     */
    protected OwnerHouse(Parcel in) {
        isEnable = true;
        this.ownerHouseId = in.readInt();
        this.ownerId = in.readInt();
        this.houseId = in.readString();
        this.roomId = in.readString();
        this.houseName = in.readString();
        this.roomName = in.readString();
        this.roomCount = in.readInt();
        this.freeCount = in.readInt();
        this.status = in.readInt();
        this.isChecked = in.readByte() != 0;
        this.isEnable = in.readByte() != 0;
        this.isBindOther = in.readByte() != 0;
        this.roomType = in.readInt();
    }

    /**
     * Android uses this to recreate OwnerHouse objects from a Parcel; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<OwnerHouse> CREATOR = new Creator<OwnerHouse>() {
        @Override
        public OwnerHouse createFromParcel(Parcel source) {
            return new OwnerHouse(source);
        }

        @Override
        public OwnerHouse[] newArray(int size) {
            return new OwnerHouse[size];
        }
    };

    private boolean isEnable;

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
