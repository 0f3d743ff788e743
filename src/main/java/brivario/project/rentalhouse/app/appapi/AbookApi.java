/*
 * Builds request parameter maps for bill (account book) and bill-reason operations and posts each
 * one synchronously with XUtilsService.getInstance().postSync to a URL constant inherited from
 * AppApi, returning its AppApiResponse. Adding and updating a bill share assemblyABook, which
 * differs only in whether FeeId is included. abookToAccount changes the passed item before
 * posting, so the caller's object keeps those changes afterward. Nested values are sent as
 * org.json objects and arrays, or as a Gson JsonArray.
 */
package brivario.project.rentalhouse.app.appapi;

import android.text.TextUtils;

import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.entity.AbookReason;
import brivario.project.rentalhouse.app.entity.AccountBook;

public class AbookApi extends AppApi {

    ///添加一笔账单
    public static AppApiResponse addABook(AccountBook newItem) {
        // Passing true leaves out FeeId, so the request carries only the bill's field values.
        Map<String, Object> params = assemblyABook(newItem, true);
        return XUtilsService.getInstance().postSync(URL_ADD_ABOOK, params);
    }

    //修改一笔账单
    public static AppApiResponse updateAbook(AccountBook item) {
        // Passing false adds FeeId, the only key that ties the update to an existing bill.
        Map<String, Object> params = assemblyABook(item, false);
        return XUtilsService.getInstance().postSync(URL_UPDATE_ABOOK, params);
    }

    private static Map<String, Object> assemblyABook(AccountBook newItem, boolean isAdd) {
        Map<String, Object> params = new HashMap<String, Object>();
        //账单id
        if (!isAdd) {
            // The id is put only for updates, and the map is built fresh on each call, so no key
            // carries over between calls.
            params.put("FeeId", newItem.getId());
        }

        params.put("HouseName",newItem.getHouseName());
        params.put("RoomName",newItem.getRoomName());
        params.put("TenantName", newItem.getTenantName());

        //公共
        params.put("Reason", newItem.getReason());
        params.put("Money", newItem.getMoney());
        params.put("PayDate", newItem.getPayDate(1));
        params.put("PayPeriodsNumber", newItem.getPayPeriodsNumber());
        params.put("PayPeriodsUnit", newItem.getPayPeriodsUnit());
        params.put("ToAccount", newItem.getToAccount());
        params.put("ToAccountDate", newItem.getToAccountDate(1));
        params.put("AlertDay", newItem.getAlertDay());
        params.put("AlertHour", newItem.getAlertHour());
        params.put("AlertMinute", newItem.getAlertMinute());
        params.put("Type", newItem.getType());
        params.put("Remark", newItem.getRemark());
        params.put("HouseId", newItem.getHouseId());
        params.put("RoomId", newItem.getRoomId());
        params.put("TenantId", newItem.getTenantId());
        //周期
        params.put("Repeat", newItem.getRepeat());
        params.put("StartDate", newItem.getStartDate());
        params.put("EndDate", newItem.getEndDate());
        //账本,周期账单开关
        params.put("CycleSwitch",newItem.isCycleSwitch()?"1":"0");
        //回执
        params.put("ReceiptPathName", newItem.getReceiptPathName());
        //付款凭证
        params.put("PayVoucher", CustomerApi.assemblyImage(newItem.getPayVoucher()));
        return params;
    }

    ///删除一笔账单和账单转入账本
    public static AppApiResponse deleteCredit(AccountBook item) {
        Map<String, Object> params = new HashMap<String, Object>();
        // A fee type of 0 identifies the bill by its id. Any other value identifies it by its bill
        // id instead. Only one of the two keys is ever sent.
        if (item.getFeeType() == 0) {
            params.put("FeeId", item.getId());
        } else {
            params.put("BillId", item.getBillId());
        }
        return XUtilsService.getInstance().postSync(URL_DELETE_ABOOK, params);
    }

    //已收账单
    public static AppApiResponse abookToAccount(AccountBook item, AccountBook newItem, String abookVersion) {
        //已收取
        item.setToAccount(1);
        //免收账目生成备注
        if (item.isFree()) {
            String itemRemark = item.getRemark();
            // Math.abs makes the amount non-negative, so an arrears value of -50 produces the
            // fixed prefix, then 50, then the fixed suffix.
            String freeRemark = "\u514d\u6536" + Math.abs(item.getArrearsMoney()) + "\u5143";
            // TextUtils.isEmpty treats both null and "" as empty. A non-empty remark gets the
            // generated text appended on a new line; otherwise the generated text becomes the
            // whole remark.
            itemRemark = !TextUtils.isEmpty(itemRemark) ? itemRemark + "\n" + freeRemark : freeRemark;
            item.setRemark(itemRemark);
        }

        // By this point the item is already marked as received and its remark may have changed.
        // Those changes stay on the caller's object whatever the response.
        Map<String, Object> params = new HashMap<String, Object>();
        //账单id
        params.put("FeeId", item.getId());
        //当前收取时间
        params.put("CurrentToAccountDate", item.getToAccountDate(1));
        //账本版本号
        params.put("AccountBookVersion", abookVersion);
        //回执名
        params.put("ReceiptPathName", item.getReceiptPathName());
        //收账金额
        params.put("PayMoney", item.getPayMoney());
        //收账备注
        params.put("PayRemark", item.getPayRemark());
        //付款凭证
        params.put("PayVoucher", CustomerApi.assemblyImage(item.getPayVoucher()));
        // newItem is optional; a null value sends only the collection fields above. ToAccount,
        // AlertDay and Type are converted to strings with "" +, unlike the same keys in
        // assemblyABook.
        if (newItem != null) {
            params.put("HouseName", newItem.getHouseName());
            params.put("RoomName", newItem.getRoomName());
            params.put("TenantName", newItem.getTenantName());
            params.put("Reason", newItem.getReason());
            params.put("Money", newItem.getMoney());
            params.put("PayDate", newItem.getPayDate(1));
            params.put("PayPeriodsNumber", newItem.getPayPeriodsNumber());
            params.put("PayPeriodsUnit", newItem.getPayPeriodsUnit());
            params.put("ToAccount", "" + newItem.getToAccount());
            params.put("ToAccountDate", newItem.getToAccountDate(1));
            params.put("AlertDay", "" + newItem.getAlertDay());
            params.put("AlertHour", newItem.getAlertHour());
            params.put("AlertMinute", newItem.getAlertMinute());
            params.put("Type", "" + newItem.getType());
            params.put("Remark", newItem.getRemark());
        }

        // The arrears bill is nested as a single JSON object under ArrearBill rather than being
        // flattened into the top-level map.
        if (item.getArrearBook() != null) {
            params.put("ArrearBill", getArrearABook(item.getArrearBook()));
        }

        return XUtilsService.getInstance().postSync(URL_TO_ACCOUNT_ABOOK, params);
    }

    /**
     * Only reason, amount, pay date, alert time and remark are copied. A JSONException is printed
     * and the partly filled object is still returned.
     */
    private static JSONObject getArrearABook(AccountBook book) {
        JSONObject json = new JSONObject();
        try {
            json.put("Reason", book.getReason());
            json.put("Money", book.getMoney());
            json.put("PayDate", book.getPayDate(1));
            json.put("AlertDay", "" + book.getAlertDay());
            json.put("AlertHour", book.getAlertHour());
            json.put("AlertMinute", book.getAlertMinute());
            json.put("Remark", book.getRemark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //获取理由
    public static AppApiResponse getABookReasons(int type) {
        Map<String, Object> params = new HashMap<>();
        // This key is lowercase "type", while addABookReason sends "Type". Each key must match
        // what its endpoint reads.
        params.put("type", type);
        return XUtilsService.getInstance().postSync(URL_GET_ABOOK_REASONS, params);
    }

    //添加理由
    public static AppApiResponse addABookReason(String reason, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("ReasonName", reason);
        params.put("Type", type);
        return XUtilsService.getInstance().postSync(URL_ADD_ABOOK_REASONS, params);
    }

    /**
     * Identifies the reason by its id and sends the new name alongside it.
     */
    public static AppApiResponse updABookReason(String reason, int reasonId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ReasonName", reason);
        params.put("ReasonId", reasonId);
        return XUtilsService.getInstance().postSync(URL_UPD_ABOOK_REASONS, params);
    }

    /**
     * Sends only the reason id.
     */
    public static AppApiResponse delABookReason(int reasonId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ReasonId", reasonId);
        return XUtilsService.getInstance().postSync(URL_DEL_ABOOK_REASONS, params);
    }

    //按理由排列顺序
    public static AppApiResponse sortABookReason(List<AbookReason> reasonList) {
        Map<String, Object> params = new HashMap<>();
        // reasonIdArr
        JsonArray jsonReasonIds = new JsonArray();
        // Ids are added in list order, so the list's order is the order the request sends.
        for (AbookReason r : reasonList) {
            jsonReasonIds.add(r.getReasonId());
        }
        params.put("reasonIdArr",jsonReasonIds);
        return XUtilsService.getInstance().postSync(URL_SORT_ABOOK_REASONS, params);
    }

    /**
     * Wraps the single bill id in a one-element JSON array under BillIds.
     */
    public static AppApiResponse sendBatch(String billId) {
        Map<String, Object> params = new HashMap<>();
        JSONArray ids = new JSONArray();
        ids.put(billId);
        params.put("BillIds", ids);
        return XUtilsService.getInstance().postSync(URL_PAY_Bill_SEND, params);
    }
}
