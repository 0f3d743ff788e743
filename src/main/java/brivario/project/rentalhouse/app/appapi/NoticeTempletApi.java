/*
 * Builds and posts the requests for notice templates, WeChat notices and notice-send records, and
 * turns a send response into a local NoticeSend record. sendWcNotice serialises the notice's
 * details and the recipients' ids into JSON arrays through two private helpers. parseNoticeSend
 * takes the response text with the same notice, customers and group name, and fills the given
 * NoticeSend in place. Each request method returns XUtilsService's AppApiResponse unchanged, and
 * the class holds no state.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendDetail;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class NoticeTempletApi extends AppApi {
    public final static String NOTICE_ADD = "NOTICE_ADD";
    public final static String NOTICE_DEL = "NOTICE_DEL";
    public final static String NOTICE_UPD = "NOTICE_UPD";

    //对通知模板进行操作，增、删、改
    public static AppApiResponse noticeModify(NoticeTemplet noticeTemplet, String type) {
        String url = null;
        Map<String, Object> params = new HashMap<>();
        // Title and content go with add and update; delete and update identify the template by
        // NoticeTempId.
        switch (type) {
            case NOTICE_ADD:
                url = URL_ADD_NOTICE_TEMPLET;
                params.put("Title", noticeTemplet.getTitle());
                params.put("TempContent", noticeTemplet.getContent());
                break;
            case NOTICE_DEL:
                url = URL_DELETE_NOTICE_TEMPLET;
                params.put("NoticeTempId", noticeTemplet.getId());
                break;
            case NOTICE_UPD:
                url = URL_UPDATE_NOTICE_TEMPLET;
                params.put("NoticeTempId", noticeTemplet.getId());
                params.put("Title", noticeTemplet.getTitle());
                params.put("TempContent", noticeTemplet.getContent());
                break;
        }
        return XUtilsService.getInstance().postSync(url, params);
    }

    //更新微信提醒
    public static AppApiResponse updateWcNotice(WeChatNotice weChatNotice) {
        // Only the id, Remark and Inscribe are sent here; First and the detail rows are sent only
        // by sendWcNotice.
        Map<String, Object> params = new HashMap<>();
        params.put("WeChatNoticeId", weChatNotice.getWeChatNoticeId());
        params.put("Remark", weChatNotice.getRemark());
        params.put("Inscribe", weChatNotice.getInscribe());
        return XUtilsService.getInstance().postSync(URL_UPD_WC_NOTICE, params);
    }

    //发送微信提醒
    public static AppApiResponse sendWcNotice(WeChatNotice weChatNotice, List<Customer> customers, String tenantGroupName) {
        Map<String, Object> params = new HashMap<>();
        params.put("WeChatNoticeId", weChatNotice.getWeChatNoticeId());
        params.put("First", weChatNotice.getFirst());
        params.put("Remark", weChatNotice.getRemark());
        params.put("Inscribe", weChatNotice.getInscribe());
        // When the notice has no detail list, NoticeDetail is left out of the request entirely
        // rather than sent as an empty array.
        if(weChatNotice.weChatNoticeDetails!=null){
            params.put("NoticeDetail", assemblyWcNoticeDetails(weChatNotice.weChatNoticeDetails));
        }
        // Recipients travel as a JSON array of customer ids, so customers must be non-null because
        // the helper iterates it directly.
        params.put("TenantIdArray", assemblyTenantIds(customers));
        params.put("TenantGroupName", tenantGroupName);
        return XUtilsService.getInstance().postSync(URL_SEND_WC_NOTICE, params);
    }

    //解析提醒发送集合
    public static void parseNoticeSend(String result, NoticeSend noticeSend, WeChatNotice weChatNotice, List<Customer> customers, String tenantGroupName){
        // Both child lists are replaced with fresh ones, so entries from an earlier parse are
        // dropped rather than appended to.
        noticeSend.noticeSendDetails = new ArrayList<>();
        noticeSend.noticeSendTenants = new ArrayList<>();
        // The id read from the response is stamped on the header and on every detail and tenant
        // row built below.
        int noticeSendId = AppUtils.getIdByJson(result, "NoticeSendId");
        String failCustomerIds = AppUtils.getStrByJson(result, "FailureTenant");

        noticeSend.setNoticeSendId(noticeSendId);
        noticeSend.setWeChatNoticeId(weChatNotice.getWeChatNoticeId());
        noticeSend.setTenantGroupName(tenantGroupName);
        noticeSend.setTitle(weChatNotice.getTitle());
        noticeSend.setFirst(weChatNotice.getFirst());
        noticeSend.setRemark(weChatNotice.getRemark());
        noticeSend.setInscribe(weChatNotice.getInscribe());
        // The send time comes from CalendarUtils.getCurrentTime at parse time, not from the
        // response.
        noticeSend.setSendTime(CalendarUtils.getCurrentTime());

        // Each notice detail becomes a send-detail row that copies its view name, key name and
        // data.
        for(WeChatNoticeDetail detail : weChatNotice.weChatNoticeDetails){
            NoticeSendDetail noticeSendDetail = new NoticeSendDetail();
            noticeSendDetail.setNoticeSendId(noticeSendId);
            noticeSendDetail.setViewName(detail.getViewName());
            noticeSendDetail.setKeyName(detail.getKeyName());
            noticeSendDetail.setData(detail.getData());
            noticeSend.noticeSendDetails.add(noticeSendDetail);
        }

        for(Customer customer : customers){
            NoticeSendTenant noticeSendTenant = new NoticeSendTenant();
            noticeSendTenant.setNoticeSendId(noticeSendId);
            noticeSendTenant.setTenantId(customer.getId());
            // Each customer must carry a room with a house, since the house and room names are
            // read through those links.
            noticeSendTenant.setHouseName(customer.room.house.getHouseName());
            noticeSendTenant.setRoomName(customer.room.getRoomName());
            noticeSendTenant.setTenantName(customer.getName());
            // Status defaults to 1 and drops to 0 when the FailureTenant text contains this
            // customer's id; for example, with FailureTenant "12,40" a customer with id "40" gets
            // 0.
            noticeSendTenant.setStatus(1);
            if(failCustomerIds.contains(customer.getId())){
                noticeSendTenant.setStatus(0);
            }
            noticeSend.noticeSendTenants.add(noticeSendTenant);
        }
    }

    //组装微信提醒数组
    private static JSONArray assemblyWcNoticeDetails(List<WeChatNoticeDetail> details) {
        JSONArray jsonArray = new JSONArray();
        // A JSONException stops the loop and returns the rows added so far, so the request can
        // carry a shorter detail array and no error reaches the caller.
        try {
            for (WeChatNoticeDetail detail : details) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("WeChatNoticeDetailId", detail.getWeChatNoticeId());
                jsonObject.put("KeyName", detail.getKeyName());
                jsonObject.put("Data", detail.getData());
                jsonArray.put(jsonObject);
            }
        }catch (JSONException ignored){

        }
        return jsonArray;
    }

    //组装微信提醒租客id数组
    private static JSONArray assemblyTenantIds(List<Customer> customers) {
        // Ids are added in list order, and an empty customer list yields an empty array.
        JSONArray jsonArray = new JSONArray();
        for (Customer customer : customers) {
            jsonArray.put(customer.getId());
        }
        return jsonArray;
    }

    //对通知发送记录进行删除
    public static AppApiResponse delNoticeSend(NoticeSend noticeSend){
        Map<String, Object> params = new HashMap<>();
        params.put("NoticeSendId", noticeSend.getNoticeSendId());
        return XUtilsService.getInstance().postSync(URL_DEL_NOTICE_SEND, params);
    }

    //对通知发送记录进行操作,重新发送短信通知
    public static AppApiResponse noticeSendBySms(NoticeSendTenant noticeSendTenant){
        // The resend targets one tenant within one send, identified by the pair of send id and
        // tenant id.
        Map<String, Object> params = new HashMap<>();
        params.put("NoticeSendId", noticeSendTenant.getNoticeSendId());
        params.put("TenantId", noticeSendTenant.getTenantId());
        return XUtilsService.getInstance().postSync(URL_SMS_NOTICE_SEND, params);
    }
}
