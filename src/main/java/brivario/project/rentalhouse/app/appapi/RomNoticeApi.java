/*
 * Fetches push notices and the unread count, and parses notice lists. The list and current-notice
 * requests send OS "2". getNoticeNow uses getSync while the other two use postSync. parseRomNotice
 * turns the reply's "List" array into NoticeBean objects inside a ListNoticeBean.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.ListNoticeBean;
import brivario.project.rentalhouse.app.entity.NoticeBean;

/*****************************************************************************
 *                          推送消息
 *****************************************************************************/
public class RomNoticeApi extends AppApi {

    //获取历史通知
    public static AppApiResponse getRomNoticeList(String maxNoticeId) {
        Map<String, Object> params = new HashMap<>();
        params.put("NoticeId", maxNoticeId);
        params.put("OS", "2");
        return XUtilsService.getInstance().postSync(URL_ROM_NOTICE, params);

    }

    //获取Rom的当前通知
    public static AppApiResponse getNoticeNow() {
        Map<String, Object> params = new HashMap<>();
        params.put("OS", "2");
        return XUtilsService.getInstance().getSync(URL_ROM_NOTICE_NOW, params);

    }

    //获取未读消息数量
    public static AppApiResponse getFdhCount() {
        // The endpoint string goes through Config.server before it is posted with no parameters.
        return XUtilsService.getInstance().postSync(Config.server("https://notice.example/api/notice/getFlagCount"), null);
    }

    //解析通知
    public static ListNoticeBean parseRomNotice(String resultStr) {
        // A missing or empty "List" returns the ListNoticeBean without ever calling setList.
        ListNoticeBean notices = new ListNoticeBean();
        try {
            JSONObject response = new JSONObject(resultStr);
            ArrayList<NoticeBean> list = new ArrayList<>();
            if (!response.has("List"))
                return notices;

            JSONArray data = response.getJSONArray("List");
            if (data.length() == 0)
                return notices;

            // Iterates from the last element to the first, so the built list is the reverse of the
            // server order: [a, b, c] becomes [c, b, a]. Each bean gets a fresh random UUID as its
            // id, separate from newsId.
            for (int i = data.length() - 1; i >= 0; i--) {
                NoticeBean bean1 = new NoticeBean();
                // The cast requires the element to be a JSONObject. A missing field makes
                // getString or getInt throw, and the catch then returns notices without the beans
                // built so far, because setList runs only after the loop.
                JSONObject obj = (JSONObject) data.get(i);
                bean1.setDescription(obj.getString("description"));
                bean1.setIconURL(obj.getString("iconURL"));
                bean1.setImageURL(obj.getString("imageURL"));
                bean1.setNewsId(obj.getInt("newsId"));
                bean1.setPublishDate(obj.getString("publishDate"));
                bean1.setWebURL(obj.getString("webURL"));
                bean1.setType(obj.getInt("type"));
                bean1.setTitle(obj.getString("title"));
                bean1.setId(UUID.randomUUID().toString());
                list.add(bean1);
            }
            notices.setList(list);
        } catch (JSONException e) {
            return notices;
        }
        return notices;
    }
}
