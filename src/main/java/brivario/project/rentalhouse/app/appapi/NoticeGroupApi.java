/*
 * Sends notice-group changes to the server as posts through XUtilsService's postSync, and returns
 * its AppApiResponse without inspecting it. noticeModify picks an endpoint and a parameter set
 * from one of three operation keys. updateSys folds a list of typed groups into one request for
 * the monthly settings.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.NoticeGroup;

public class NoticeGroupApi extends AppApi {
    public final static String NOTICE_GROUP_ADD = "NOTICE_GROUP_ADD";
    public final static String NOTICE_GROUP_DEL = "NOTICE_GROUP_DEL";
    public final static String NOTICE_GROUP_UPD = "NOTICE_GROUP_UPD";

    //对提醒分组进行操作，增、删、改
    public static AppApiResponse noticeModify(NoticeGroup noticeGroup, String type){
        String url = null;
        Map<String, Object> params = new HashMap<>();
        // Add sends the name and member ids, delete sends only the id, and update sends all three;
        // getGroupValue supplies CustomerIds in both add and update.
        switch (type){
            case NOTICE_GROUP_ADD:
                url = URL_ADD_NOTICE_GROUP;
                params.put("GroupName",noticeGroup.getGroupName());
                params.put("CustomerIds",noticeGroup.getGroupValue());
                break;
            case NOTICE_GROUP_DEL:
                url = URL_DELETE_NOTICE_GROUP;
                params.put("GroupId",noticeGroup.getId());
                break;
            case NOTICE_GROUP_UPD:
                url = URL_UPDATE_NOTICE_GROUP;
                params.put("GroupId",noticeGroup.getId());
                params.put("GroupName",noticeGroup.getGroupName());
                params.put("CustomerIds",noticeGroup.getGroupValue());
                break;
        }
        return XUtilsService.getInstance().postSync(url, params);
    }

    //对每月提醒分组进行操作
    public static AppApiResponse updateSys(String groupId, List<NoticeGroup> noticeGroups){
        String monthReport = null;
        String monthServiceFee = null;
        String monthRent = null;
        // A null or empty list skips the loop, so all three settings go out as null; when several
        // groups share a type, the last one in the list wins.
        if(noticeGroups!=null && noticeGroups.size()>0){
            for(NoticeGroup criteria : noticeGroups) {
                if(criteria.getGroupType() == 1){
                    monthReport = criteria.getGroupValue();
                }else if (criteria.getGroupType() == 2) {
                    monthServiceFee = criteria.getGroupValue();
                } else if (criteria.getGroupType() == 3) {
                    monthRent = criteria.getGroupValue();
                }
            }
        }
        Map<String, Object> params = new HashMap<>();
        // Group types map to keys as 1 to Set1, 2 to Set2 and 3 to Set4; for example a type 3
        // group with value "5,8" is sent as Set4="5,8".
        params.put("Set1", monthReport);
        params.put("Set2", monthServiceFee);
        params.put("Set4", monthRent);
        return XUtilsService.getInstance().postSync(URL_UPDATE_NOTICE_GROUP_SYS, params);
    }
}
