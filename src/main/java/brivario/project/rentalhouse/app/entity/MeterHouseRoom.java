/*
 * Describes one house and its rooms, each carrying an integer Bind flag, as parsed from JSON by
 * Gson. Room adds isBindOther, which combines its own flag with the checked state inherited from
 * EntityBase.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

public class MeterHouseRoom extends EntityBase {

    private String HouseId;
    private String HouseName;
    /**
     * A house-level flag stored separately from each Room's own Bind; nothing here derives one
     * from the other.
     */
    private int Bind;
    private List<Room> Rooms;

    public static MeterHouseRoom objectFromData(String str) {
        return new Gson().fromJson(str, MeterHouseRoom.class);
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

    public int getBind() {
        return Bind;
    }

    public void setBind(int Bindnum) {
        this.Bind = Bindnum;
    }

    public List<Room> getRooms() {
        return Rooms;
    }

    public void setRooms(List<Room> Rooms) {
        this.Rooms = Rooms;
    }

    public static class Room extends EntityBase {

        private String RoomId;
        private String RoomName;
        private int Bind;

        public static Room objectFromData(String str) {
            return new Gson().fromJson(str, Room.class);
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

        public int getBind() {
            return Bind;
        }

        public void setBind(int Bind) {
            this.Bind = Bind;
        }

        /**
         * True only when the room's Bind is 1 and the inherited isChecked() returns false. A
         * checked room with Bind 1 gives false, as does any Bind other than 1.
         */
        public boolean isBindOther() {
            return Bind == 1 && !isChecked();
        }
    }
}
