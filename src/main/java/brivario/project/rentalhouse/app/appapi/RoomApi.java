/*
 * Builds request parameter maps for room operations and sends each one through the XUtilsService
 * singleton, returning its AppApiResponse. assemblyRoom produces the base map of room identity,
 * custom items, images, layout and rent fields. addRoom and updateOrRentRoom start from that map
 * and add house location fields. The private helpers turn entity lists into JSONArrays, and a null
 * or empty list gives an empty array. The remaining calls send only a room id, except sort, which
 * also rewrites each Room's order number before posting.
 */
package brivario.project.rentalhouse.app.appapi;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;

public class RoomApi extends AppApi {

    /***
     * 添加房间
     *
     * @param house
     * @param room
     * @return
     */
    public static AppApiResponse addRoom(House house, Room room) {
        // Adding a room sends house name, province, city, district, coordinates and address, but
        // not Region, TownShip or any rent contact fields, which only updateOrRentRoom adds.
        LinkedHashMap<String, Object> map = assemblyRoom(house, room);
        map.put("HouseName", house.getHouseName());
        map.put("Province", house.getProvince());
        map.put("City", house.getCity());
        map.put("District", house.getDistrict());
        map.put("Longitude", house.getLongitude());
        map.put("Latitude", house.getLatitude());
        map.put("Address", house.getAddress());
        return XUtilsService.getInstance().postSync(URL_ADD_ROOM, map);
    }

    /***
     * 修改或出租
     * @param house
     * @param room
     * @param forRent
     * @param isModify
     * @return
     */
    public static AppApiResponse updateOrRentRoom(House house, Room room, ForRent forRent, boolean isModify) {
        // One map serves both modifying a room and renting it out; isModify decides the extra
        // check-in field and the endpoint.
        LinkedHashMap<String, Object> map = assemblyRoom(house, room);
        map.put("HouseName", house.getHouseName());

        map.put("Province", house.getProvince());
        map.put("City", house.getCity());
        map.put("District", house.getDistrict());

        map.put("Longitude", house.getLongitude());
        map.put("Latitude", house.getLatitude());
        map.put("Region", house.getRegion());

        map.put("TownShip",house.getTownShip());
        map.put("Address", house.getAddress());
        map.put("RentType", forRent.getRentType());
        map.put("Contact", forRent.getContact());
        map.put("Tel", forRent.getTel());
        map.put("Gender", forRent.getGender());
        // Highlights and requirements are sent as arrays of plain name strings, not objects.
        map.put("RoomHighLights", assemblyHighLightses(room.highLightses));
        map.put("RoomRequire", assemblyRequires(room.requires));
        // CheckInDate is included only when renting out (isModify false); a modification posts to
        // URL_UPDATE_ROOM without it, otherwise the map goes to URL_FOR_RENT.
        if (!isModify)
            map.put("CheckInDate", forRent.getCheckInDate());
        return XUtilsService.getInstance().postSync(isModify ? URL_UPDATE_ROOM : URL_FOR_RENT, map);
    }

    /***
     * 组装Room
     *
     * @param house
     * @param room
     * @return
     */
    public static LinkedHashMap<String, Object> assemblyRoom(House house, Room room) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // A room with a null or empty id counts as new: the house id is attached and RoomId is
        // sent as "-1". An existing room sends only its own id, so HouseId is absent from its map.
        if (TextUtils.isEmpty(room.getId())) {
            map.put("HouseId", house.getId());
            map.put("RoomId", "-1");
        } else {
            map.put("RoomId", room.getId());
        }

        map.put("RoomName", room.getRoomName());
        // Items and images are stored as JSONArray objects in the map, not as JSON text, unlike
        // sort, which stores RoomIds as a string.
        map.put("RoomCustomItem", assemblyRoomItems(room.itemList));
        map.put("Images",assemblyImages(room));

        map.put("Bedroom", room.getBedroom());
        map.put("Livingroom", room.getLivingroom());
        map.put("Kitchens", room.getKitchens());
        map.put("Toilets", room.getToilets());
        map.put("Area", room.getArea());
        map.put("Floor", room.getFloor());
        map.put("Rent", room.getRent());
        map.put("DepositNum", room.getDepositNum());
        map.put("RentNum", room.getRentNum());
        map.put("BuildingNo", room.getBuildingNo());
        map.put("TotalFloor", room.getTotalFloor());
        map.put("Elevator", room.getElevator());
        return map;
    }

    /**
     * 组装房间配置
     *
     * @param roomItems
     * @return
     */
    public static JSONArray assemblyRoomItems(List<RoomItem> roomItems) {
        JSONArray itemChongZhu = new JSONArray();
        // A JSONException is swallowed. Because an item is appended only after all three puts
        // succeed, the failing item and every later one are dropped, and the array holds only the
        // items built before it.
        try {
            if (roomItems != null && roomItems.size() > 0) {
                for (RoomItem item : roomItems) {
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("ItemName", item.getItemName());
                    jsonItem.put("ItemValue", item.getItemValue());
                    // The item's order number is sent under the key SortNo.
                    jsonItem.put("SortNo", item.getOrderNum());
                    itemChongZhu.put(jsonItem);
                }
            }
        } catch (JSONException e) {
        }
        return itemChongZhu;
    }

    private static JSONArray assemblyImages(Room room){
        JSONArray jsonArray = new JSONArray();
        // Only each picture's getWxutUrl value is sent, in list order; a null or empty pics list
        // yields an empty array.
        if (room.pics!=null&&room.pics.size()>0){
            for (Picture pic:room.pics){
                jsonArray.put(pic.getWxutUrl());
            }
        }
        return jsonArray;
    }

    /**
     * 组装房间亮点
     *
     * @param highLightses
     * @return
     */
    private static JSONArray assemblyHighLightses(List<HighLights> highLightses) {
        JSONArray hightLigtArray = new JSONArray();
        if (highLightses != null && highLightses.size() > 0) {
            for (HighLights highLights : highLightses) {
                hightLigtArray.put(highLights.getHighLightName());
            }
        }
        return hightLigtArray;
    }

    /**
     * 组装房间要求
     *
     * @param requires
     * @return
     */
    private static JSONArray assemblyRequires(List<Require> requires) {
        JSONArray requireArray = new JSONArray();
        if (requires != null && requires.size() > 0) {
            for (Require require : requires) {
                requireArray.put(require.getRequireName());
            }
        }
        return requireArray;
    }

    /***
     * 删除房间
     *
     * @param room
     * @return
     */
    public static AppApiResponse deleteRoom(Room room) {
        // Deleting and setting a room on top use getSync with the id as a parameter, whereas the
        // other calls here post.
        Map<String, Object> map = new HashMap<>();
        map.put("RoomId", room.getId());
        return XUtilsService.getInstance().getSync(URL_DELETE_ROOM, map);
    }

    /***
     * 下架房间
     *
     * @param roomId
     * @return
     */
    public static AppApiResponse OffShelves(String roomId) {
        // Taking a room off the shelves needs only the id string, not a Room object.
        Map<String, Object> map = new HashMap<>();
        map.put("RoomId", roomId);
        return XUtilsService.getInstance().postSync(URL_OFF_SHELVES, map);
    }

    /****
     * 设置顶部房间
     *
     * @param room
     * @return
     */
    public static AppApiResponse setTopRoom(Room room) {
        Map<String, Object> map = new HashMap<>();
        map.put("RoomId", room.getId());
        return XUtilsService.getInstance().getSync(URL_SETTOP_ROOM, map);
    }

    /***
     * 排序
     *
     * @param rooms
     * @return
     */
    public static AppApiResponse sort(List<Room> rooms) {
        Map<String, Object> map = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        // Order numbers are assigned in descending order of list position, so with three rooms the
        // first gets 3, the second 2 and the third 1. The Rooms are changed before the request is
        // sent, whatever its result. A null list throws at size().
        int count = rooms.size();
        for (int i = 0; i < count; i++) {
            Room room = rooms.get(i);
            room.setOrderNum(count - i);
            jsonArray.put(room.getId());
        }
        // RoomIds is the array's JSON text, with ids in list order.
        map.put("RoomIds", jsonArray.toString());
        return XUtilsService.getInstance().postSync(URL_SORT_ROOM, map);
    }

    /***
     * 判断room 智能表绑定
     *
     * @param roomId
     * @return
     */
    public static AppApiResponse checkSmartMeter(String roomId) {
        Map<String, Object> map = new HashMap<>();
        // Checks the room's smart meter binding; only the id is sent.
        map.put("RoomId", roomId);
        return XUtilsService.getInstance().postSync(URL_CHECK_ROOM_SMART, map);
    }

    /**
     * 添加租客时获取房间
     *
     * @param roomId
     * @return
     */
    public static AppApiResponse getByAddTenant(String roomId) {
        Map<String, Object> map = new HashMap<>();
        // Loads the room for adding a tenant; only the id is sent.
        map.put("RoomId", roomId);
        return XUtilsService.getInstance().postSync(URL_GET_BY_ADD_TENANT, map);
    }


}
