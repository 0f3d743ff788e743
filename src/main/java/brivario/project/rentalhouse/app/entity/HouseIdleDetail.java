/*
 * Models a house and its rooms' idle and rent day counts for a BaseRecyclerViewAdapterHelper
 * multi-type list. The house reports the group view type, and each nested Room reports its own row
 * type. The adapter uses these values to choose a layout. Both levels parse from snake_case JSON
 * through their own objectFromData.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

import java.util.List;

public class HouseIdleDetail implements MultiItemEntity {

    private String house_name;
    /**
     * Gson fills this list from the JSON "rooms" array using the nested Room class. It stays null
     * if that key is absent.
     */
    private List<Room> rooms;


    public String getHouse_name() {
        return house_name;
    }

    public void setHouse_name(String house_name) {
        this.house_name = house_name;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
    }

    public static HouseIdleDetail objectFromData(String str) {
        return new Gson().fromJson(str, HouseIdleDetail.class);
    }

    /**
     * The house is not an EntityBase itself, so it reaches the group constant statically through
     * that class.
     */
    @Override
    public int getItemType() {
        return EntityBase.TYPE_GROUP;
    }

    /**
     * Declared static so that Gson can create a Room without an enclosing HouseIdleDetail
     * instance.
     */
    public static class Room extends EntityBase implements MultiItemEntity {

        private String room_id;
        private String room_name;
        /**
         * Boxed, so a missing day count stays null instead of 0.
         */
        private Integer idle_days;
        private Integer rent_days;

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        public Integer getIdle_days() {
            return idle_days;
        }

        public void setIdle_days(Integer idle_days) {
            this.idle_days = idle_days;
        }

        public Integer getRent_days() {
            return rent_days;
        }

        public void setRent_days(Integer rent_days) {
            this.rent_days = rent_days;
        }

        public static Room objectFromData(String str) {
            return new Gson().fromJson(str, Room.class);
        }

        /**
         * Uses the row-type constant inherited from EntityBase, which makes rooms render
         * differently from their house header.
         */
        @Override
        public int getItemType() {
            return TYPE_HOUSE_IDLE_RATE;
        }
    }
}
