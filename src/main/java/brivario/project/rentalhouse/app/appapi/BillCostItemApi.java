/*
 * Sends the bill cost item template list in one synchronous POST. Each BillCostItem's name and
 * type become TempName and TempType in a BillTemplate JSON array.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.entity.BillCostItem;

public class BillCostItemApi extends AppApi {
    public static AppApiResponse update(List<BillCostItem> plist) {

        Map<String, Object> params = new HashMap<String, Object>();

        JSONArray Array = new JSONArray();

        try {
            // plist must be non-null; an empty list sends an empty BillTemplate array.
            for (BillCostItem model : plist) {
                JSONObject item = new JSONObject();
                item.put("TempName", model.getItemName());
                item.put("TempType", model.getItemType());

                Array.put(item);

            }
            params.put("BillTemplate", Array);

        } catch (JSONException e) {
        }
        return XUtilsService.getInstance().postSync(URL_UPDATE_BILLCOSTTEMPLET, params);

    }
}
