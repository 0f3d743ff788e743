/*
 * Parses the discover page's JSON and prepares its news list for display. getTimeList and getZiXun
 * turn JSON array strings into a list of dates and a ZiXunListBean of news items. getBeanList then
 * groups that bean's items by their publish-date string, orders each group by news id, and orders
 * the groups with the newest date first. The two comparators supply those orders, and
 * strToDateLong parses the dates the group comparator compares.
 */
package brivario.project.rentalhouse.app.appapi;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.entity.AdapterZiXunListBean;
import brivario.project.rentalhouse.app.entity.ZiXunBean;
import brivario.project.rentalhouse.app.entity.ZiXunListBean;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * Find Fragment页面相关内容
 */
public class FindFragmentApi extends AppApi {
    /**
     * 获取日期列表
     *
     * @param json
     * @return
     */
    public static List<String> getTimeList(String json) {
        // Stays null if the text is not a JSON array. If a later element lacks "date", the dates
        // read before the failure are returned.
        List<String> list = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getJSONObject(i).getString("date"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }

    /**
     * 获取咨询
     *
     * @param json
     * @return
     */
    public static ZiXunListBean getZiXun(String json) {
        ZiXunListBean bean = null;
        try {
            // The bean is created before parsing starts, so a JSONException returns it without
            // setList having been called, never null.
            bean = new ZiXunListBean();
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<ZiXunBean> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                int id = obj.getInt("newsId");
                int type = obj.getInt("type");
                String title = obj.getString("title");
                String description = obj.getString("description");
                String source = obj.getString("source");
                String date = obj.getString("publishDate");
                String image = obj.getString("imageURL");
                String logo = obj.getString("iconURL");
                String url = obj.getString("webURL");
                ZiXunBean bean1= new ZiXunBean(id,image,description,title,type,date,source,logo,url);
                list.add(bean1);
            }
            bean.setList(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Items go into buckets keyed by the exact publishDate string, so two spellings of one day
     * make two groups. HashMap values come out in no fixed order, which is why the groups are
     * sorted at the end.
     */
    public static AdapterZiXunListBean getBeanList(ZiXunListBean list) {
        Map<String, ArrayList<ZiXunBean>> map = new HashMap<>();
        for (int i = 0; i < list.list.size(); i++) {
            String key = list.list.get(i).getPublishDate();
            ArrayList<ZiXunBean> list1 = map.get(key);
            if (list1 == null) {
                list1 = new ArrayList<ZiXunBean>();
                map.put(key, list1);
            }
            list1.add(list.list.get(i));
        }
        java.util.Collection<ArrayList<ZiXunBean>> c = map.values();
        ArrayList<ArrayList<ZiXunBean>> lt = new ArrayList<ArrayList<ZiXunBean>>(c);
        AdapterZiXunListBean bean = new AdapterZiXunListBean();
        bean.setList(new ArrayList<ZiXunListBean>());
        for (int i = 0; i < lt.size(); i++) {
            ZiXunListBean bean1 = new ZiXunListBean();
            // Each group is reversed and then sorted by news id, so the sort decides the final
            // order within the group.
            Collections.reverse(lt.get(i));
            Comparator<ZiXunBean> comparable = new SortZiXunBeanComparator();
            Collections.sort(lt.get(i), comparable);
            bean1.setList(lt.get(i));
            bean.getList().add(bean1);
        }
        Comparator<ZiXunListBean> comparable = new SortZiXunListComparator();
        Collections.sort(bean.getList(), comparable);
        return bean;
    }

    public static class SortZiXunBeanComparator implements Comparator<ZiXunBean> {
        @Override
        public int compare(ZiXunBean arg1, ZiXunBean arg2) {
            // Orders by ascending news id. For ids 5 and 8 the difference is -3, giving -1, so 5
            // comes first.
            return (arg1.getNewsId() - arg2.getNewsId()) < 0 ? -1 : 1;
        }
    }

    public static class SortZiXunListComparator implements Comparator<ZiXunListBean> {

        @Override
        public int compare(ZiXunListBean arg0, ZiXunListBean arg1) {
            // Each group is represented by its first item's date. Groups are never empty because a
            // bucket is only created when an item is added to it.
            String data0 = arg0.getList().get(0).getPublishDate();
            String data1 = arg1.getList().get(0).getPublishDate();
            // Returns 1 when the first group's date is earlier, so later dates sort ahead. This
            // gives newest-first order.
            if (strToDateLong(data0.trim()).before(strToDateLong(data1.trim()))) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * An empty date falls back to today, parsed through CalendarUtils with the same pattern.
     * Otherwise SimpleDateFormat reads yyyy-MM-dd from the start of the string, and parse with a
     * ParsePosition ignores any text after the matched date.
     */
    public static Date strToDateLong(String publishDate) {
        if (StringUtils.isEmpty(publishDate)) {
            return CalendarUtils.parseToDate(CalendarUtils.getCurrentDate(),"yyyy-MM-dd");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.parse(publishDate, new ParsePosition(0));
    }
}
