/*
 * Requests room vacancy statistics: overall totals, a house's rate, a room's detail for a given
 * year and month, and yearly or monthly breakdowns. Each builds a parameter map, or passes null,
 * for XUtilsService.getInstance().postSync.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.RoomIdle;

public class ReportApi extends AppApi {
    public static AppApiResponse getRoomIdleTotal() {
        return XUtilsService.getInstance().postSync(URL_GET_ROOM_IDLE_TOTAL, null);
    }

    //获取某房源的闲置率
    public static AppApiResponse getRoomIdleByHouse(String houseId) {
        Map<String, Object> params = new HashMap<>();
        params.put("HouseId", houseId);
        return XUtilsService.getInstance().postSync(URL_GET_ROOM_IDLE_HOUSE, params);
    }

    //获取某房间当年的空置情况
    public static AppApiResponse getRoomIdleDetail(String houseId, int year, int month) {
        Map<String, Object> params = new HashMap<>();
        // The houseId argument is sent under the RoomId key.
        params.put("RoomId", houseId);
        params.put("Year", year);
        params.put("Month", month);
        return XUtilsService.getInstance().postSync(URL_GET_ROOM_IDLE_DETAIL, params);
    }

    public static AppApiResponse getIdleRate(String houseId, int type, RoomIdle currentMonth) {
        Map<String, Object> params = new HashMap<>();
        params.put("HouseId", houseId);
        params.put("RoomId", -1);
        // When type is -1, Year comes from currentMonth and Month is -1. For any other type, type
        // itself is sent as Year and Month comes from currentMonth. For example, type -1 with
        // currentMonth year Y and month M sends Year=Y and Month=-1.
        params.put("Year", type == -1 ? currentMonth.getY() : type);
        params.put("Month", type != -1 ? currentMonth.getM() : -1);
        return XUtilsService.getInstance().postSync(URL_GET_IDLE_RATE, params);
    }

    public static AppApiResponse getRoomIdleByYear(String houseId, int clickedIndex, int year) {
        Map<String, Object> params = new HashMap<>();
        params.put("HouseId", houseId);
        // year acts as a switch. When it is 0, clickedIndex is sent as Year to the monthly
        // endpoint. Any other value sends only HouseId to the yearly endpoint.
        if (year == 0)
            params.put("Year", clickedIndex);
        return XUtilsService.getInstance().postSync(
                year == 0 ? URL_GET_ROOM_IDLE_MONTH : URL_GET_ROOM_IDLE_Year, params);
    }
}
