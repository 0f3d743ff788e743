/*
 * Holds a room-count summary read from JSON by Gson: totals for all houses at the top level, plus
 * a breakdown per house in the nested House list. It also implements Parcelable so it can be
 * passed between Android components. Gson matches JSON keys to the snake_case field names exactly
 * as written, so the names must match the payload. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order: two ints, one string, then the house list.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RoomIdleTotal implements Parcelable {

    private int room_cnt;
    private int room_idle_cnt;
    /**
     * The idle rate is kept as the text received, not as a number, so callers parse it themselves
     * if they need to compute with it.
     */
    private String room_idle_rt;
    /**
     * Stays null until it is filled by Gson, by setHouses or by the Parcel constructor. The Parcel
     * constructor always creates a new list.
     */
    private List<House> houses;

    /**
     *  使用gson快速解析Json字符串
     * @param jsonString json字符串
     * @return  返回model对象
     */
    public static RoomIdleTotal objectFromData(String jsonString) {
        // A new Gson is created on each call, so no parser state is shared between calls.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, RoomIdleTotal.class);
    }

    public int getRoom_cnt() {
        return room_cnt;
    }

    public void setRoom_cnt(int room_cnt) {
        this.room_cnt = room_cnt;
    }

    public int getRoom_idle_cnt() {
        return room_idle_cnt;
    }

    public void setRoom_idle_cnt(int room_idle_cnt) {
        this.room_idle_cnt = room_idle_cnt;
    }

    public String getRoom_idle_rt() {
        return room_idle_rt;
    }

    public void setRoom_idle_rt(String room_idle_rt) {
        this.room_idle_rt = room_idle_rt;
    }

    public List<House> getHouses() {
        return houses;
    }

    public void setHouses(List<House> houses) {
        this.houses = houses;
    }

    /**
     * Scans the list in order and returns the first House whose id equals houseId, or null if none
     * matches. It expects houses to be non-null, because it iterates the list directly.
     */
    public House getHoustById(String houseId){
        for(House house: houses){
            if(house.getHouse_id().equals(houseId))
                return house;
        }
        return null;
    }

    /**
     * Per-house counterpart of the totals, with the same count and rate fields plus the house id
     * and name. Its JSON keys use the same snake_case names.
     */
    public static class House extends EntityBase{

        private String house_id;
        private String house_name;
        private int room_cnt;
        private int room_idle_cnt;
        private String room_idle_rt;

        /**
         *  使用gson快速解析Json字符串
         * @param jsonString json字符串
         * @return  返回model对象
         */
        public static House objectFromData(String jsonString) {
            // Parses a single house object on its own, separate from a full RoomIdleTotal payload.
            Gson gson = new Gson();
            return gson.fromJson(jsonString, House.class);
        }

        public String getHouse_id() {
            return house_id;
        }

        public void setHouse_id(String house_id) {
            this.house_id = house_id;
        }

        public String getHouse_name() {
            return house_name;
        }

        public void setHouse_name(String house_name) {
            this.house_name = house_name;
        }

        public int getRoom_cnt() {
            return room_cnt;
        }

        public void setRoom_cnt(int room_cnt) {
            this.room_cnt = room_cnt;
        }

        public int getRoom_idle_cnt() {
            return room_idle_cnt;
        }

        public void setRoom_idle_cnt(int room_idle_cnt) {
            this.room_idle_cnt = room_idle_cnt;
        }

        public String getRoom_idle_rt() {
            return room_idle_rt;
        }

        public void setRoom_idle_rt(String room_idle_rt) {
            this.room_idle_rt = room_idle_rt;
        }
    }

    ////////////////////Parcelable//////////////////////

    public static final Creator<RoomIdleTotal> CREATOR = new Creator<RoomIdleTotal>() {
        // Android calls this to rebuild an instance from a Parcel; it hands the work to the
        // protected constructor below.
        @Override
        public RoomIdleTotal createFromParcel(Parcel in) {
            return new RoomIdleTotal(in);
        }

        @Override
        public RoomIdleTotal[] newArray(int size) {
            return new RoomIdleTotal[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints, strings and a list, and no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order must match the read order in RoomIdleTotal(Parcel); if either side is
        // reordered alone, values land in the wrong fields.
        parcel.writeInt(room_cnt);
        parcel.writeInt(room_idle_cnt);
        parcel.writeString(room_idle_rt);
        // writeList records each element with its type, which is why the reading side needs a
        // class loader.
        parcel.writeList(houses);
    }

    /**
     * Declared explicitly because declaring the Parcel constructor removes the implicit
     * no-argument one.
     */
    public RoomIdleTotal(){}

    protected RoomIdleTotal(Parcel in) {
        room_cnt = in.readInt();
        room_idle_cnt = in.readInt();
        room_idle_rt = in.readString();
        // The list is created first because readList adds the elements into the list it is given.
        houses = new ArrayList<>();
        // The House class loader is used to resolve the element type of each entry in the list.
        in.readList(houses, House.class.getClassLoader());
    }
}
