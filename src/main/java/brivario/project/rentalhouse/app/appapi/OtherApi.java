/*
 * Fetches app-wide data that belongs to no single feature: the activity and advert list, the help
 * link and a parameterless query. It also parses the activity response into ActivityDetailInfo
 * objects. The fetch methods return XUtilsService's AppApiResponse as is, and a caller hands the
 * response text to parseActivity, which yields a list or null.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherApi extends AppApi {
    //公用接口
    //检查开启活动和广告页
    public static AppApiResponse GetActivity() {
        Map<String, Object> params = new HashMap<>();
        params.put("OS", "2");
        return XUtilsService.getInstance().getSync(URL_OTHER_GETACTIVITY, params);
    }

    //检查帮助连接
    public static AppApiResponse getHelp() {
        Map<String, Object> params = new HashMap<>();
        params.put("OS", "2");
        // getHelp differs from GetActivity only by the extra Project value of 0.
        params.put("Project", 0);
        return XUtilsService.getInstance().getSync(URL_OTHER_GETHELP, params);
    }

    //查询房东助手
    public static AppApiResponse getFdh() {
        // No parameters are sent, and the map argument is null.
        return XUtilsService.getInstance().postSync(URL_CHECK_FDH, null);
    }

    //解析广告页
    public static List<ActivityDetailInfo> parseActivity(String result) {
        // data stays null unless Result is exactly SUCCESS and Activitys has at least one entry,
        // so callers must handle null as well as a list.
        List<ActivityDetailInfo> data = null;
        try {
            JSONObject jo = new JSONObject(result);
            String Result = jo.getString("Result");
            if ("SUCCESS".equals(Result)) {
                JSONArray activity = jo.getJSONArray("Activitys");
                if (activity != null && activity.length() > 0) {
                    // The list is created before the loop, so a missing or mistyped field in a
                    // later entry ends parsing and returns the entries already added.
                    data = new ArrayList<>();
                    for (int i = 0; i < activity.length(); i++) {
                        ActivityDetailInfo info = new ActivityDetailInfo();
                        JSONObject obj = activity.getJSONObject(i);
                        info.Id = obj.getString("Id");
                        info.EndDate = obj.getString("EndDate");
                        info.Url = obj.getString("Url");
                        info.Image = obj.getString("Image");
                        info.ImagePhone = obj.getString("ImagePhone");
                        info.ImagePad = obj.getString("ImagePad");
                        info.ImageLocation = obj.getInt("ImageLocation");
                        data.add(info);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return data;
    }

    /**
     * Holds one activity entry; parseActivity fills every field except download and download_back,
     * which start false.
     */
    public static class ActivityDetailInfo {
        public String Id;
        public String EndDate;
        public String Url;
        public String Image;
        public boolean download;
        public String ImagePhone;
        public String ImagePad;
        public int ImageLocation;
        public boolean download_back;
    }
}
