/*
 * Sends reminder changes and the expiry reminder settings. remindModify chooses the endpoint from
 * an action constant and builds parameters with assemblyRemind for add and update, or with only
 * the id for delete. updExpireRemind flattens an ExpireSet into 1/0 flags, day and time fields,
 * and a month array.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.Remind;

public class RemindApi extends AppApi {
    public static final String REMIND_ADD = "REMIND_ADD";
    public static final String REMIND_UPD = "REMIND_UPD";
    public static final String REMIND_DEL = "REMIND_DEL";

    public static AppApiResponse remindModify(Remind r, String action) {
        String url = null;
        Map<String, Object> params = new HashMap<>();
        // An action that matches none of the three constants leaves url null and the map empty,
        // and both are still passed to postSync. A null action makes the string switch throw
        // NullPointerException.
        switch (action) {
            case REMIND_ADD:
                url = URL_ADD_REMIND;
                params = assemblyRemind(r, action);
                break;
            case REMIND_DEL:
                url = URL_DELETE_REMIND;
                params.put("RemindItemsId", r.getId());
                break;
            case REMIND_UPD:
                url = URL_UPDATE_REMIND;
                params = assemblyRemind(r, action);
                break;
        }
        return XUtilsService.getInstance().postSync(url, params);
    }

    private static Map<String, Object> assemblyRemind(Remind r, String action) {
        Map<String, Object> params = new HashMap<>();
        // Only updates carry RemindItemsId. The title is sent as Reason and the content as Remark.
        if (action.equals(REMIND_UPD)) {
            params.put("RemindItemsId", r.getId());
        }
        params.put("Reason", r.getTitle());
        params.put("Remark", r.getContent());
        params.put("Remind", r.getIsOpen());
        params.put("RemindTime", r.getRemindTime());
        params.put("Repeat", r.getRepeat());
        params.put("EndRepeatTime", r.getOverTime());
        return params;
    }

    public static AppApiResponse getExpireRemind() {
        return XUtilsService.getInstance().postSync(URL_GET_EXPIRE_SETTING, null);
    }

    public static AppApiResponse updExpireRemind(ExpireSet r, boolean isCustomer) {
        Map<String, Object> params = new HashMap<>();
        // isCustomer and getIsRemind are converted to the integer flags 1 or 0.
        params.put("IsTenant", isCustomer
                ? 1 : 0);
        params.put("IsRemind", r.getIsRemind() ? 1 : 0);
        params.put("RemindDay", r.getRemindDay());
        params.put("RemindHour", r.getRemindHour());
        params.put("RemindMinute", r.getRemindMinute());
        //提醒月份
        JSONArray groupMonths = new JSONArray();
        // Each month from getGroupMonths is copied in order into a JSONArray. An empty array sends
        // an empty list, and a null array would throw NullPointerException in the loop.
        int[] months = r.getGroupMonths();
        for (int item : months) {
            groupMonths.put(item);
        }
        params.put("GroupMonths", groupMonths);
        return XUtilsService.getInstance().postSync(URL_UPD_EXPIRE_SETTING, params);
    }
}
