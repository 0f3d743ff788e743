/*
 * Sends the meter-reading requests for main meters, smart meters and meter-based bill fees. Each
 * public request method builds a parameter map, or passes null, and posts it through
 * XUtilsService's postSync. Whether to add or update is chosen by testing an id for 0, and private
 * helpers turn lists into JSONArrays. meterSmartAdd and parseSmart work as a pair: the response to
 * the add carries the new smart meter ids, and parseSmart copies them onto the same MeterSmart
 * list by matching each meter's code. getBillFee is a public helper that serialises one BillFee.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.MeterSmartBind;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.entity.RoomFee;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 抄表的网络请求类
 */
public class MeterReadingApi extends AppApi {


    /**
     * 总表 获取可用的名字列表
     *
     * @return
     */
    public static AppApiResponse getMainMeterNameList() {
        return XUtilsService.getInstance().postSync(URL_GET_MAIN_METER_NAME_LIST, null);
    }

    /**
     * 总表 获取总表列表
     *
     * @return
     */
    public static AppApiResponse getMainMeterList() {
        return XUtilsService.getInstance().postSync(URL_GET_MAIN_METER_LIST, null);
    }

    /**
     * 总表 获取统计信息
     *
     * @param strStart
     * @param strEnd
     * @param MainMeterName
     * @return
     */
    public static AppApiResponse getMainMeterReport(String strStart, String strEnd, String MainMeterName) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("StartDate", strStart);
        params.put("EndDate", strEnd);
        params.put("MainMeterName", MainMeterName);
        // The date strings go through exactly as given, and no format is checked here.
        return XUtilsService.getInstance().postSync(URL_GET_MAIN_METER_REPORT, params);
    }

    /**
     * 总表 获取房屋列表
     *
     * @return
     */
    public static AppApiResponse getMeterHouseList() {
        return XUtilsService.getInstance().postSync(URL_GET_METER_HOUSE_LIST, null);
    }


    public static AppApiResponse addOrUpdMainMeter(MainMeter mainMeter, boolean isBranchSelect) {
        Map<String, Object> params = getMainMeterMap(mainMeter, isBranchSelect);
        // An id of 0 marks a new main meter and selects the add URL. Any other id selects the
        // update URL, and getMainMeterMap then includes MainMeterId.
        String url = mainMeter.getMainMeterId() == 0 ? URL_ADD_MAIN_METER : URL_UPD_MAIN_METER;
        return XUtilsService.getInstance().postSync(url, params);
    }

    public static AppApiResponse delMainMeter(int mainMeterId) {
        Map<String, Object> params = new HashMap<>();
        params.put("MainMeterId", mainMeterId);
        return XUtilsService.getInstance().postSync(URL_DEL_MAIN_METER, params);
    }

    private static Map<String, Object> getMainMeterMap(MainMeter mainMeter, boolean isBranchSelect) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (mainMeter.getMainMeterId() != 0) {
            params.put("MainMeterId", mainMeter.getMainMeterId());
        }
        params.put("MainMeterName", mainMeter.getMainMeterName());
        params.put("HouseId", mainMeter.getHouseId());
        // When isBranchSelect is true, RoomIds and BranchNames are both sent as the literal string
        // "[]". When it is false, both are built from their lists, so getRoomIds and
        // getBranchNames must then return non-null lists.
        params.put("RoomIds", isBranchSelect ? "[]" : getRoomids(mainMeter.getRoomIds()));
        params.put("BranchNames", !isBranchSelect ? getBranchNames(mainMeter.getBranchNames()) : "[]");
        params.put("Price", mainMeter.getPrice());
        params.put("Unit", mainMeter.getUnit());
        return params;
    }

    /**
     * The list must not be null, because the loop dereferences it. An empty list gives an empty
     * array.
     */
    private static JSONArray getRoomids(List<String> roomIds) {
        JSONArray jsonArray = new JSONArray();
        for (String roomId : roomIds) {
            jsonArray.put(roomId);
        }
        return jsonArray;
    }

    private static JSONArray getBranchNames(List<String> branchNames) {
        JSONArray jsonArray = new JSONArray();
        for (String branchName : branchNames) {
            jsonArray.put(branchName);
        }
        return jsonArray;
    }

    /**
     * 总表 获取总表抄表历史
     *
     * @param mainMeterId
     * @return
     */
    public static AppApiResponse getMainMeterLogs(int mainMeterId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("MainMeterId", mainMeterId);
        return XUtilsService.getInstance().postSync(URL_GET_MAIN_METER_LOGS, params);
    }

    /**
     * 总表 获取抄表信息
     *
     * @param mainMeterId
     * @return
     */
    public static AppApiResponse getMainMeterInfo(int mainMeterId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("MainMeterId", mainMeterId);
        return XUtilsService.getInstance().postSync(URL_GET_MAIN_METER_INFO, params);
    }

    public static AppApiResponse mainMeterReading(MainMeter mainMeter, MainMeterLog mainMeterLog) {
        Map<String, Object> params = new HashMap<String, Object>();
        // A log id of 0 means a new reading, which is tied to its meter by MainMeterId and posted
        // to the reading URL. Any other log id updates that log through the update URL. Both forms
        // carry the date, price and last and current values.
        if (mainMeterLog.getMainMeterLogId() == 0) {
            params.put("MainMeterId", mainMeter.getMainMeterId());
        } else {
            params.put("MainMeterLogId", mainMeterLog.getMainMeterLogId());
        }
        params.put("ReadingDate", mainMeterLog.getReadingDate());
        params.put("Price", mainMeterLog.getPrice());
        params.put("LastValue", mainMeterLog.getLastValue());
        params.put("CurValue", mainMeterLog.getCurValue());
        String url = mainMeterLog.getMainMeterLogId() == 0 ? URL_MAIN_METER_READING : URL_MAIN_METER_LOG_UPD;
        return XUtilsService.getInstance().postSync(url, params);
    }

    public static AppApiResponse mainMeterLogDel(MainMeterLog mainMeterLog) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("MainMeterLogId", mainMeterLog.getMainMeterLogId());
        return XUtilsService.getInstance().postSync(URL_MAIN_METER_LOG_DEL, params);
    }

    ///////////////////////////////////////////////////////////////////////////
    //智能电表
    ///////////////////////////////////////////////////////////////////////////

    //批量添加智能电表
    public static AppApiResponse meterSmartAdd(List<MeterSmart> meterSmartList, List<Bill> billList) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Posts the new meters as RoomArr together with the bills whose fee details go with them
        // as BillArr. parseSmart can then read the returned ids.
        params.put("RoomArr", getMeterSmarts(meterSmartList));
        params.put("BillArr", getBillArr(billList));
        return XUtilsService.getInstance().postSync(URL_METER_SMART_ADD, params);
    }

    // 解析智能电表请求
    public static void parseSmart(String json, List<MeterSmart> meterSmartList) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray idArr = jsonObject.has("idArr") ? jsonObject.getJSONArray("idArr") : null;
            if (idArr != null) {
                for (MeterSmart meterSmart : meterSmartList) {
                    for (int i = 0; i < idArr.length(); i++) {
                        JSONObject jb = idArr.getJSONObject(i);
                        if (meterSmart.getCode().equals(jb.getString("code"))) {
                            meterSmart.setSmartMeterId(jb.getInt("smartMeterId"));
                            meterSmart.getMeterSmartBind().setSmartMeterId(jb.getInt("smartMeterId"));
                            meterSmart.getMeterSmartBind().setSmartMeterBindId(jb.getInt("smartMeterBindId"));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //组装智能电表列表
    private static JSONArray getMeterSmarts(List<MeterSmart> meterSmartList) {
        JSONArray jb = new JSONArray();
        try {
            // A JSONException from any meter ends the loop, and only the meters added before it
            // are posted.
            for (MeterSmart meterSmart : meterSmartList) {
                JSONObject obj = new JSONObject();
                MeterSmartBind meterSmartBind = meterSmart.getMeterSmartBind();
                obj.put("houseId", meterSmart.getHouseId());
                obj.put("houseName", meterSmart.getHouseId());
                obj.put("roomId", meterSmartBind.getRoomId());
                obj.put("roomName", meterSmart.getRoomName());
                obj.put("code", meterSmart.getCode());
                obj.put("type", meterSmart.getMeterType());
                obj.put("feeTempName", meterSmartBind.getFeeTempName());
                jb.put(obj);
            }
        } catch (Exception e) {
        }
        return jb;
    }

    /**
     * Builds one entry per bill with its id and fee details from CustomerApi.assemblyFee. An
     * exception prints its trace and returns the bills built so far.
     */
    private static JSONArray getBillArr(List<Bill> billList) {
        JSONArray jb = new JSONArray();
        JSONObject obj = null;
        try {
            for (Bill bill : billList) {
                obj = new JSONObject();
                obj.put("billId", bill.getId());
                obj.put("details", CustomerApi.assemblyFee(bill.billFeeList));
                jb.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb;
    }

    /**
     * The JSONException is thrown to the caller instead of being caught. FeeTempMoney is filled
     * from getFeeTempValue.
     */
    public static JSONObject getBillFee(BillFee billFee) throws JSONException {
        JSONObject jb = new JSONObject();
        jb.put("FeeTempId", billFee.getFeeTempId());
        jb.put("FeeTempName", billFee.getFeeTempName());
        jb.put("FeeTempType", billFee.getFeeTempType());
        jb.put("FeeTempLastValue", billFee.getFeeTempLastValue());
        jb.put("FeeTempThisValue", billFee.getFeeTempThisValue());
        jb.put("FeeTempMoney", billFee.getFeeTempValue());
        jb.put("FeeTempPrice", billFee.getFeeTempPrice());
        jb.put("FeeTempUnit", billFee.getFeeTempUnit());
        jb.put("FloorPrice", billFee.getFloorPrice());
        // Whenever StringUtils.isEmpty reports the reading date as empty, "" is sent in its place.
        jb.put("ReadingDate", StringUtils.isEmpty(billFee.getReadingDate()) ? "" : billFee.getReadingDate());
        return jb;
    }

    //修改智能电表
    public static AppApiResponse meterSmartModify(MeterSmart meterSmart) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("SmartMeterId", meterSmart.getSmartMeterId());
        params.put("Code", meterSmart.getCode());
        // The fee template name comes from getFeeName, not from the bind's template name used when
        // adding.
        params.put("FeeTempName", meterSmart.getFeeName());
        return XUtilsService.getInstance().postSync(URL_METER_SMART_UPD, params);
    }

    //删除智能电表
    public static AppApiResponse meterSmartDel(MeterSmart meterSmart) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("SmartMeterId", meterSmart.getSmartMeterId());
        return XUtilsService.getInstance().postSync(URL_METER_SMART_DEL, params);
    }

    // 获取智能电表读数
    public static AppApiResponse meterSmartReading(String houseId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // This request uses the lowercase key houseId, while meterSmartReadingSave uses HouseId.
        params.put("houseId", houseId);
        return XUtilsService.getInstance().postSync(URL_METER_SMART_READING, params);
    }

    /**
     * 上传智慧电表读数
     *
     * @param queryList 账单费用明细
     * @return
     */
    public static AppApiResponse meterSmartReadingSave(String houseId, List<MeterSmartNew> queryList) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HouseId", houseId);

        // Each reading has its own try block, so a JSONException drops only that reading and the
        // rest are still sent.
        JSONArray jsonArray = new JSONArray();
        for (MeterSmartNew m : queryList) {
            JSONObject readingObj = new JSONObject();
            try {
                readingObj.put("BillFeeDetailId", m.getBillFeeDetailId());
                readingObj.put("FeeTempLastValue", m.getFeeTempLastValue());
                readingObj.put("FeeTempThisValue", m.getFeeTempThisValue());
                jsonArray.put(readingObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("List", jsonArray);
        return XUtilsService.getInstance().postSync(URL_METER_SMART_READING_SAVE, params);
    }


    public static AppApiResponse getBillReading(String billId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BillId", billId);
        return XUtilsService.getInstance().postSync(URL_GET_BILL_READING, params);
    }

    public static AppApiResponse getRoomsByAddFee(String houseId, String feeTempName, int billCategory) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HouseId", houseId);
        // FeeTempType is fixed at 1 here, while addFees takes it from the fee template.
        params.put("FeeTempType", 1);
        params.put("FeeTempName", feeTempName);
        params.put("BillCategory", billCategory);//账单类别
        return XUtilsService.getInstance().postSync(URL_GET_ROOMS_BY_ADD_FEE, params);
    }

    public static AppApiResponse addFees(String houseId, int billCategory, FeeTemplate feeTemplate, List<RoomFee> roomFees) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HouseId", houseId);
        params.put("FeeTempType", feeTemplate.getFeeTempType());
        params.put("FeeTempName", feeTemplate.getFeeTempName());
        params.put("FeeTempUnit", feeTemplate.getFeeTempUnit());
        params.put("BillCategory", billCategory);//账单类别
        JSONArray rooms = new JSONArray();
        // Each room is wrapped in its own try block, so a room that fails to serialise is left out
        // and the remaining rooms are still posted.
        for (RoomFee room : roomFees) {
            JSONObject roomJb = new JSONObject();
            try {
                roomJb.put("RoomId", room.getRoomId());
                roomJb.put("RoomName", room.getRoomName());
                roomJb.put("TenantId", room.getTenantId());
                roomJb.put("TenantName", room.getTenantName());
                roomJb.put("FeeTempPrice", room.getPrice());
                roomJb.put("BeginValue", room.getBeginValue());
                roomJb.put("FloorPrice", room.getFloorPrice());
                rooms.put(roomJb);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("Rooms", rooms);
        return XUtilsService.getInstance().postSync(URL_ADD_BILL_FEES, params);
    }
}
