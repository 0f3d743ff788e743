/*
 * Sends house create, update, delete, pin-to-top and reorder requests, and writes server-assigned
 * ids back onto local objects. addHouse flattens the house and its bank, facility, room and
 * room-configuration lists into JSONArrays through private assembly helpers, using RoomApi and
 * CustomerApi helpers for items and images. After the server answers, parseHoseAdd needs the same
 * House and room lists that were sent, because it assigns the returned HouseId, SortNo and RoomIds
 * by list position. sort renumbers the houses locally before posting.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;

public class HouseApi extends AppApi {

    public static AppApiResponse addHouse(House house, List<BankAccount> banks, List<Facilities> facilities, List<Room> roomList, List<Room> roomCongfigList, String buildingNo) {
        LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<>();
        bodyParams.put("HouseName", house.getHouseName());
        bodyParams.put("Type", house.getHouseType());
        bodyParams.put("FloorName", house.getPrefix());
        // A manage type of 0 sends IsBulk 1, and any other manage type sends IsBulk 0. The same 0
        // test later decides how parseHoseAdd maps room ids.
        bodyParams.put("IsBulk", house.getManageType() == 0 ? 1 : 0);
        bodyParams.put("Province", house.getProvince());
        bodyParams.put("City", house.getCity());
        bodyParams.put("District", house.getDistrict());
        bodyParams.put("Longitude", house.getLongitude());
        bodyParams.put("Latitude", house.getLatitude());
        bodyParams.put("Region", house.getRegion());
        bodyParams.put("TownShip", house.getTownShip());
        bodyParams.put("Elevator", house.getElevator());
        bodyParams.put("Address", house.getAddress());
        bodyParams.put("TotalFloor", house.getTotalFloor());
        bodyParams.put("BuildingNo", buildingNo);
        //银行账号
        if (banks != null) {
            // BankIds and Facilities are left out when their list is null. RoomsList and
            // RoomConfig are always sent, as empty arrays when their list is null.
            bodyParams.put("BankIds", assemblyBankAccounts(banks));
        }
        //房间列表
        bodyParams.put("RoomsList", assemblyRoomList(roomList));
        //配套设施
        if (facilities != null) {
            bodyParams.put("Facilities", assemblyfacilities(facilities));
        }
        //房间配置
        bodyParams.put("RoomConfig", assemblyRoomCongfigs(roomCongfigList));
        // The LinkedHashMap keeps the parameters in the order they were put.
        return XUtilsService.getInstance().postSync(URL_ADD_HOUSE, bodyParams);
    }

    /**
     * Builds one object per room configuration, keyed by RoomConfigId, which the entries from
     * assemblyRoomList refer to. org.json throws a JSONException for NaN or infinite numbers. Such
     * an exception ends the loop silently and returns only the configurations added before it.
     */
    private static JSONArray assemblyRoomCongfigs(List<Room> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            try {
                for (Room room : list) {
                    JSONObject jb = new JSONObject();
                    jb.put("RoomConfigId", room.getConfigId());
                    jb.put("Bedroom", room.getBedroom());
                    jb.put("Livingroom", room.getLivingroom());
                    jb.put("Kitchens", room.getKitchens());
                    jb.put("Toilets", room.getToilets());
                    jb.put("Area", room.getArea());
                    jb.put("Rent", room.getRent());
                    jb.put("DepositNum", room.getDepositNum());
                    jb.put("RentNum", room.getRentNum());
                    jb.put("RoomCustomItems", RoomApi.assemblyRoomItems(room.itemList));
                    jb.put("RoomImages", CustomerApi.assemblyImage(room.pics));
                    jsonArray.put(jb);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    // 组装房间列表
    private static JSONArray assemblyRoomList(List<Room> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            try {
                for (Room room : list) {
                    JSONObject jb = new JSONObject();
                    jb.put("RoomName", room.getRoomName());
                    jb.put("RoomConfigId", room.getConfigId());
                    jb.put("Floor", room.getFloor());
                    jsonArray.put(jb);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    // 组装银行账号
    private static JSONArray assemblyBankAccounts(List<BankAccount> banks) {
        JSONArray array = new JSONArray();
        // Only bank ids are sent. Callers pass a non-null list.
        for (int i = 0; i < banks.size(); i++) {
            array.put(banks.get(i).getBankId());
        }
        return array;
    }

    // 组装配套设施
    private static JSONArray assemblyfacilities(List<Facilities> facilities) {
        JSONArray array = new JSONArray();
        for (Facilities facs : facilities) {
            // Facilities are sent by name, not by id.
            array.put(facs.getFacilitiesName());
        }
        return array;
    }

    /**
     * 新增房屋解析
     *
     * @param json
     */
    public static void parseHoseAdd(String json, House house, List<Room> roomList, List<Room> roomCongfigList) {
        try {
            JSONObject jb = new JSONObject(json);
            JSONArray roomIds = null;
            // A missing HouseId gives "" and a missing SortNo gives 0. useFeeTemplate is set to
            // true either way.
            String houseId = jb.has("HouseId") ? jb.getString("HouseId") : "";
            long sortNo = jb.has("SortNo") ? jb.getLong("SortNo") : 0;
            house.setId(houseId);
            house.setOrderNum(sortNo);
            house.setUseFeeTemplate(true);

            if (jb.has("RoomIds")) {
                roomIds = jb.getJSONArray("RoomIds");
            }
            if (roomIds != null) {
                // For manage type 0, returned id i goes to roomList entry i, so roomList must hold
                // at least as many rooms as RoomIds. The prefix is then prepended to the name, so
                // prefix "A" and name "101" give "A101". Each room copies its layout, rent,
                // deposit, area, items and pictures from the configuration with the same configId.
                // If several configurations share that id, the last one wins.
                if (house.getManageType() == 0) {
                    for (int i = 0; i < roomIds.length(); i++) {
                        Room room = roomList.get(i);
                        room.setId(roomIds.getString(i));
                        room.setRoomName(house.getPrefix() + room.getRoomName());
                        if (roomCongfigList != null) {
                            for (Room r : roomCongfigList) {
                                if (room.getConfigId() == r.getConfigId()) {
                                    room.setBedroom(r.getBedroom());
                                    room.setLivingroom(r.getLivingroom());
                                    room.setKitchens(r.getKitchens());
                                    room.setToilets(r.getToilets());
                                    room.setRentNum(r.getRentNum());
                                    room.setDepositNum(r.getDepositNum());
                                    room.setRent(r.getRent());
                                    room.setArea(r.getArea());
                                    room.itemList = r.itemList;
                                    room.pics = r.pics;
                                }
                            }
                        }
                    }
                } else {
                    // For other manage types, ids are assigned in reverse order. With RoomIds [x,
                    // y, z], room 0 gets z, room 1 gets y and room 2 gets x. A JSON error in
                    // either branch stops silently and leaves the remaining rooms without ids.
                    int len = roomIds.length();
                    for (int i = 0; i < len; i++) {
                        Room room = roomList.get(i);
                        room.setId(roomIds.getString(len - 1 - i));
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public static AppApiResponse updateHouse(House house, List<BankAccount> banks, List<Facilities> facilities) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HouseId", house.getId());
        params.put("HouseName", house.getHouseName());
        params.put("Type", house.getHouseType());
        // Null location and address fields are sent as "" instead of being left out. Longitude,
        // latitude and elevator are sent as they are.
        params.put("Province", house.getProvince() == null ? "" : house.getProvince());
        params.put("City", house.getCity() == null ? "" : house.getCity());
        params.put("District", house.getDistrict() == null ? "" : house.getDistrict());
        params.put("Longitude", house.getLongitude());
        params.put("Latitude", house.getLatitude());
        params.put("Elevator", house.getElevator());
        params.put("Address", house.getAddress() == null ? "" : house.getAddress());

        if (house.pics != null && house.pics.size() > 0) {
            // Only the first picture's URL is sent as ImageUrl. With no pictures the key is
            // omitted.
            params.put("ImageUrl", house.pics.get(0).getWxutUrl());
        }
        // 银行账号
        if (banks != null) {
            params.put("BankIds", assemblyBankAccounts(banks));
        }
        if (facilities != null) {
            params.put("Facilities", assemblyfacilities(facilities));
        }
        return XUtilsService.getInstance().postSync(URL_UPDATE_HOUSE, params);
    }

    public static AppApiResponse deleteHouse(House house) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HouseId", house.getId());
        // Unlike the other requests in this class, delete goes through getSync.
        return XUtilsService.getInstance().getSync(URL_DELETE_HOUSE, params);
    }

    public static AppApiResponse SetTop(House house) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HouseId", house.getId());
        return XUtilsService.getInstance().postSync(URL_SETTOP_HOUSE, params);
    }

    public static AppApiResponse sort(List<House> list) {
        Map<String, Object> params = new HashMap<String, Object>();
        JSONArray idArr = new JSONArray();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            House house = list.get(i);
            // Order numbers count down from the list length. With three houses, the first gets 3
            // and the last gets 1, so the top of the list holds the highest number. The passed
            // houses are changed before the request is sent, whatever its outcome.
            house.setOrderNum(len - i);
            idArr.put(house.getId());
        }
        // HouseIds is sent as a JSON text string, while the other list parameters here are put as
        // JSONArray objects.
        params.put("HouseIds", idArr.toString());

        return XUtilsService.getInstance().postSync(URL_SORT_HOUSE, params);
    }
}
