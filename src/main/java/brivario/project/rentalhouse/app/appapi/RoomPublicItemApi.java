/*
 * Sends room configuration item requests to the server. addItem posts a single item name, while
 * updateItem posts the names of every item in the list, in list order, as one array under
 * ItemNames.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import brivario.project.rentalhouse.app.entity.RoomPublicItem;

public class RoomPublicItemApi extends AppApi {

    /***
     * 添加配置项
     *
     * @param item
     * @return
     */
    public static AppApiResponse addItem(RoomPublicItem item) {
        Map<String, Object> map = new HashMap<>();
        map.put("ItemName", item.getItemName());
        return XUtilsService.getInstance().postSync(URL_ADD_ROOM_ITEMS, map);
    }

    /***
     * 修改配置项
     *
     * @param items
     * @return
     */
    public static AppApiResponse updateItem(List<RoomPublicItem> items) {
        Map<String, Object> map = new HashMap<>();
        // Only item names are collected. An empty list sends an empty array, and a null list
        // throws at size().
        JSONArray jsonItems = new JSONArray();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            RoomPublicItem item = items.get(i);
            jsonItems.put(item.getItemName());
        }
        // The JSONArray object itself goes into the map, not its text as in RoomApi.sort.
        map.put("ItemNames", jsonItems);
        return XUtilsService.getInstance().postSync(URL_UPDATE_ROOM_ITEMS, map);
    }

}
