/*
 * Builds request parameters for the server's bill endpoints and parses some of the JSON replies.
 * Each public call fills a HashMap, often with JSON built by the private assembly helpers from
 * Bill, BillFee, AccountBook or tenant evaluation objects. It then sends the map synchronously
 * through the XUtilsService singleton and returns the AppApiResponse; deleteBill uses GET and
 * every other call uses POST. The parsers turn reply strings into BillApiResult or bathcSendResult
 * objects and swallow JSONException, so a bad reply yields an empty or partly filled result rather
 * than an error. Several calls carry a bill version string, either passed in or read from
 * SynchroDataDao, and the hide-meter calls merge in lists held by Config.
 */
package brivario.project.rentalhouse.app.appapi;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.activity.house.room.RoomCheckOutSureActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.LateFee;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;

public class BillApi extends AppApi {

    public static final String BILLTOACCOUNT = "BILLTOACCOUNT";//账单已冲账的提示码
    public static final String BILLDELETED = "BILLDELETED";//账单已作废的提示码
    public static final String BILLPAYED = "BILLPAYED";//账单已收款的提示码
    public static final String HOUSENOTBINDBANKACCOUNT = "HOUSENOTBINDBANKACCOUNT";//房屋未绑定银行卡
    public static final String TENANTNOTBIND = "TENANTNOTBIND";//有租客未绑定


    /**
     * Creates a bill: assemblyBillJson is called with ifNew=true and newTime=false, so the bill
     * JSON has no BillId but does carry Surplus, and the fee lines come from bill.billFeeList.
     * DelBillId is added only when delBillId is neither null nor "", because TextUtils.isEmpty
     * treats both as empty.
     */
    public static AppApiResponse addBill(Bill bill, String delBillId) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("TenantId", bill.getCustomerId());
        params.put("Bill", assemblyBillJson(bill, true,false));
        params.put("BillDetail", assemblyBillFeeJson(bill));

        if(!TextUtils.isEmpty(delBillId)) {
            params.put("DelBillId", delBillId);
        }

        return XUtilsService.getInstance().postSync(URL_ADD_BILL, params);
    }

    /**
     * Same payload as addBill except ifNew=false, so the bill JSON includes the existing BillId;
     * no DelBillId is ever sent.
     */
    public static AppApiResponse updateBill(Bill bill) {
        Map<String, Object> params = new HashMap<String, Object>();
        //房间ID
        params.put("TenantId", bill.getCustomerId());
        //账单信息
        params.put("Bill", assemblyBillJson(bill, false,false));
        //账单详细信息
        params.put("BillDetail", assemblyBillFeeJson(bill));
        return XUtilsService.getInstance().postSync(URL_UPDATE_BILL, params);
    }

    /**
     * Sends only the bill id to the revoke endpoint; the reply is returned unparsed.
     */
    public static AppApiResponse RevokeBill(String billId) {
        Map<String, Object> params = new HashMap<String, Object>();
        //账单Id
        params.put("BillId", billId);

        return XUtilsService.getInstance().postSync(URL_Bill_REVOKE, params);
    }

    /**
     * Result holder shared by parseBill and parseToAccount. billId stays null unless a parser sets
     * it, and idList stays null unless parseToAccount reaches its end. Both template lists start
     * empty, so callers can iterate them without a null check.
     */
    public static class BillApiResult {
        public String billId;     //服务器返回的账单Id
        public List<String> idList = null; //冲账时返回的FeeId列表
        public List<FeeTemplate> feeTemplateList = new ArrayList<FeeTemplate>();//服务器返回的费用模板
        public List<HouseBillTemplate> houseBillTemplateList = new ArrayList<HouseBillTemplate>();//服务器返回的房屋费用模板
    }

    /**
     * When getBillId is true, a reply without "BillId" gives "" and not null. A missing
     * FeeTemplate or HouseBillTemplate array just leaves that list empty. A missing or mistyped
     * field inside any element throws JSONException, which is caught. The result then keeps only
     * the elements parsed before the failure; if the failure is in FeeTemplate, HouseBillTemplate
     * is not read at all. Input that is not valid JSON returns an empty result with billId null.
     */
    public static BillApiResult parseBill(String input, boolean getBillId) {
        BillApiResult result = new BillApiResult();
        try {
            JSONObject jsonObject = new JSONObject(input);
            if (getBillId == true) {
                result.billId = jsonObject.has("BillId") ? jsonObject.getString("BillId") : "";
            }
            JSONArray Array = jsonObject.has("FeeTemplate") ? jsonObject.getJSONArray("FeeTemplate") : null;

            if (Array != null) {

                for (int i = 0; i < Array.length(); i++) {
                    JSONObject obj = Array.getJSONObject(i);
                    FeeTemplate feeTemplate = new FeeTemplate();
                    feeTemplate.setFeeTempId(obj.getInt("FeeTempId"));
                    feeTemplate.setFeeTempName(obj.getString("ItemName"));
                    feeTemplate.setFeeTempType(obj.getInt("ItemType"));
                    feeTemplate.setFeeTempLastValue(obj.getDouble("LastValue"));
                    feeTemplate.setFeeTempThisValue(obj.getDouble("ThisValue"));
                    feeTemplate.setFeeTempValue(obj.getDouble("ItemMoney"));
                    feeTemplate.setFeeTempPrice(obj.getDouble("ItemPrice"));
                    feeTemplate.setFeeTempUnit(obj.getInt("ItemUnit"));
                    feeTemplate.setFloorPrice(obj.getDouble("FloorPrice"));
                    // Only the integer 1 turns the floor price switch on; 0 or any other value
                    // gives false.
                    feeTemplate.setFloorPriceSwitch((obj.getInt("FloorPriceSwitch") == 1) ? true : false);
                    // The key here is lowercase "readingDate" and is required; parseToAccount does
                    // not read a reading date at all.
                    feeTemplate.setReadingDate(obj.getString("readingDate"));
                    result.feeTemplateList.add(feeTemplate);
                }
            }
            Array = jsonObject.has("HouseBillTemplate") ? jsonObject.getJSONArray("HouseBillTemplate") : null;

            if (Array != null) {
                for (int j = 0; j < Array.length(); j++) {
                    JSONObject obj = Array.getJSONObject(j);
                    HouseBillTemplate houseBillTemplate = new HouseBillTemplate();
                    houseBillTemplate.setTempId(obj.getInt("TempId"));
                    houseBillTemplate.setFeeTempId(obj.getInt("FeeTempId"));
                    houseBillTemplate.setHouseId(obj.getString("HouseId"));

                    result.houseBillTemplateList.add(houseBillTemplate);
                }
            }
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * The only call sent with GET. The boolean is sent as DelAccountBook 1 or 0, so
     * ifDelAccount=true gives DelAccountBook=1.
     */
    public static AppApiResponse deleteBill(String billId, boolean ifDelAccount) {
        Map<String, Object> params = new HashMap<String, Object>();

        //账单Id
        params.put("BillId", billId);
        params.put("DelAccountBook", ifDelAccount ? 1 : 0);
        return XUtilsService.getInstance().getSync(URL_DELETE_BILL, params);
    }

    /**
     * Posts just the bill id to the send endpoint.
     */
    public static AppApiResponse sentBill(String billId) {
        Map<String, Object> params = new HashMap<String, Object>();

        //账单Id
        params.put("BillId", billId);
        return XUtilsService.getInstance().postSync(URL_SENT_BILL, params);
    }

    //账单打印
    public static AppApiResponse printBill(List<Bill> billList) {
        // BillIdArray is added only for a non-empty list, so a null or empty list posts an empty
        // parameter map.
        Map<String, Object> params = new HashMap<>();
        JSONArray billArray = new JSONArray();
        if (billList != null && billList.size() > 0) {
            for (Bill bill : billList) {
                billArray.put(bill.getId()); //get billId
            }
            params.put("BillIdArray", billArray);
        }


        return XUtilsService.getInstance().postSync(URL_PRINT_BILL, params);
    }

    /**
     * 批量发送账单
     *
     * @param billList 要发送的账单
     * @param billVersion 账单版本号
     */
    public static AppApiResponse sendBatch(List<Bill> billList, String billVersion) {
        // BillVersion is always sent, while BillIds is present only when billList has at least one
        // bill.
        Map<String, Object> params = new HashMap<>();
        params.put("BillVersion", billVersion);
        JSONArray billArray = new JSONArray();
        if (billList != null && billList.size() > 0) {
            for (Bill bill : billList) {
                billArray.put(bill.getId()); //get billId
            }
            params.put("BillIds", billArray);
        }

        return XUtilsService.getInstance().postSync(URL_PAY_Bill_SEND, params);
    }

    /**
     * One entry per element of the reply's BillList. Msg becomes "" when absent, and BillSnapId
     * keeps 0 unless the reply sets it.
     */
    public static class bathcSendResult {
        public String billId;              //账单ID
        public String Status = null;       //反馈状态
        public String Msg = null;        //附带消息
        public int BillSnapId = 0;
    }

    /**
     * 解析sendBatch返回的json
     */
    public static List<bathcSendResult> parseSendBatch(String input) {
        // BillId, Status and BillSnapId must be present in each element, or a JSONException ends
        // the loop. The method still returns the entries built before the failure, and an empty
        // list if the input is not JSON.
        List<bathcSendResult> billList = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(input);
            JSONArray jsonArray = jsonObject.has("BillList") ? jsonObject.getJSONArray("BillList") : null;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    bathcSendResult bill = new bathcSendResult();
                    bill.billId = obj.getString("BillId");
                    bill.Status = obj.getString("Status");
                    bill.BillSnapId = obj.getInt("BillSnapId");
                    bill.Msg = obj.has("Msg") ? obj.getString("Msg") : "";
                    billList.add(bill);
                }
            }
            return billList;
        } catch (JSONException e) {
        }
        return billList;

    }


    /**
     * 冲账
     *
     * @param bill 要冲账的账单
     * @param NextBill 下一期账单,可为空
     * @param abList 要写入账本的记录
     * @param tenE 租客评价,可为空
     * @param billVersion 账单版本号
     */
    public static AppApiResponse toAccount(Bill bill, Bill NextBill, List<AccountBook> abList, RoomCheckOutSureActivity.TenantEvaluation tenE, String billVersion) {
        // PayAmount and TotalMoney are sent as plain String.valueOf text, whereas assemblyBillJson
        // formats money with AppUtils.float2Str2. Exemption is read straight from the bill's
        // exemptValue field.
        Map<String, Object> params = new HashMap<>();
        params.put("BillId",  bill.getId());
        params.put("BillVersion", billVersion);
        params.put("toAccountDate", bill.getToAccountDate());
        params.put("PayAmount", String.valueOf(bill.getPayAmount()));
        params.put("TotalMoney", String.valueOf(bill.getTotalMeoney()));
        params.put("ReceiptPathName", bill.getReceiptPathName());
        params.put("Exemption", bill.exemptValue);
        // The next bill is built with ifNew=false and newTime=true, so it carries its BillId and
        // TenantId but no Surplus. Its fee lines come from NextBill.billFeeList.
        if (NextBill != null) {
            params.put("NextBill", assemblyBillJson(NextBill, false,true));
            params.put("NextBillDetail", assemblyBillFeeJson(NextBill));
        }
        // Always sent: a null or empty abList becomes an empty JSON array, not a missing key.
        params.put("AccountBook", assemblyABookJson(abList));
        if (tenE != null) {
            params.put("TenantEvaluation", assemblyEvalJson(tenE));
        }
        params.put("PayRemark", bill.getPayRemark());
        params.put("PayVoucher", CustomerApi.assemblyImage(bill.getPayVoucher()));
        return XUtilsService.getInstance().postSync(URL_TOACCOUNT_BILL, params);
    }

    /**
     * 解析toAccount接口返回的json
     */
    public static BillApiResult parseToAccount(final String input) {
        // On success billId is "" when absent, and idList is always a list, empty if FeeIds is
        // missing. If any JSONException occurs, billId stays null and idList stays null, because
        // both are assigned only after all parsing is done. Fee templates here are read like in
        // parseBill but without a reading date.
        BillApiResult result = new BillApiResult();
        try {

            JSONObject jsonObject = new JSONObject(input);
            String billId = jsonObject.has("BillId") ? jsonObject.getString("BillId") : "";
            JSONArray Array = jsonObject.has("FeeIds") ? jsonObject.getJSONArray("FeeIds") : null;
            List<String> idList = new ArrayList<String>();

            if (Array != null) {

                for (int i = 0; i < Array.length(); i++) {
                    String st = Array.getString(i);
                    idList.add(st);
                }
            }
            Array = jsonObject.has("FeeTemplate") ? jsonObject.getJSONArray("FeeTemplate") : null;

            if (Array != null) {
                for (int j = 0; j < Array.length(); j++) {
                    JSONObject obj = Array.getJSONObject(j);
                    FeeTemplate feeTemplate = new FeeTemplate();
                    feeTemplate.setFeeTempId(obj.getInt("FeeTempId"));
                    feeTemplate.setFeeTempName(obj.getString("ItemName"));
                    feeTemplate.setFeeTempType(obj.getInt("ItemType"));
                    feeTemplate.setFeeTempLastValue(obj.getDouble("LastValue"));
                    feeTemplate.setFeeTempThisValue(obj.getDouble("ThisValue"));
                    feeTemplate.setFeeTempValue(obj.getDouble("ItemMoney"));
                    feeTemplate.setFeeTempPrice(obj.getDouble("ItemPrice"));
                    feeTemplate.setFeeTempUnit(obj.getInt("ItemUnit"));
                    feeTemplate.setFloorPrice(obj.getDouble("FloorPrice"));
                    feeTemplate.setFloorPriceSwitch((obj.getInt("FloorPriceSwitch") == 1) ? true : false);
                    result.feeTemplateList.add(feeTemplate);
                }
            }
            result.billId = billId;
            result.idList = idList;
            return result;
        } catch (JSONException e) {
        }
        return result;
    }



    /**
     * ifNew=true leaves out BillId. newTime picks exactly one of TenantId (true) or Surplus
     * (false). Traced: addBill (true,false) gives no BillId plus Surplus; updateBill (false,false)
     * gives BillId plus Surplus; the next bill in toAccount (false,true) gives BillId plus
     * TenantId. Booleans go out as the strings "1" or "0", Status as a string, and a null
     * ToAccountDate as "". A JSONException stops filling, and the partly built object is still
     * returned.
     */
    private static JSONObject assemblyBillJson(Bill bill, boolean ifNew,boolean newTime) {

        JSONObject jsonObject = new JSONObject();
        try {
            if (!ifNew) {
                jsonObject.put("BillId", bill.getId());
            }
            if(newTime){
                jsonObject.put("TenantId",bill.getCustomerId());
            }else{
                jsonObject.put("Surplus",bill.getSurplus());
            }
            jsonObject.put("RentDay", bill.getRentDay());
            jsonObject.put("Rent", AppUtils.float2Str2(bill.getRent()));
            jsonObject.put("BillSent", bill.getBillSent()?"1":"0");
            jsonObject.put("ToAccount", !bill.getToAccount()?"0":"1");
            jsonObject.put("RentStart", bill.getRentStart());
            jsonObject.put("RentEnd", bill.getRentENd());
            jsonObject.put("Remark", bill.getRemark());

            jsonObject.put("Status", String.valueOf(bill.getStatus()));
            jsonObject.put("BillType", bill.getBillType());
            jsonObject.put("Pledge", AppUtils.float2Str2(bill.getPledge()));
            jsonObject.put("ToAccountDate", bill.getToAccountDate() == null ? "" : bill.getToAccountDate());
            jsonObject.put("TotalMoney", AppUtils.float2Str2(bill.getTotalMeoney()));
            jsonObject.put("BillCategory", bill.getBillCategory());
            jsonObject.put("RoundMoney", bill.getRoundMoney());
        } catch (JSONException e) {
        }

        return jsonObject;

    }

    //循环添加费用明细信息
    private static JSONArray assemblyBillFeeJson(Bill bill) {
        // A null or empty fee list yields an empty array. Note the key rename: the value from
        // getFeeTempValue is sent as FeeTempMoney, and a null or empty reading date is sent as "".
        JSONArray jsonArray = new JSONArray();
        try {
            if (bill.billFeeList != null && bill.billFeeList.size() > 0) {

                for (BillFee billFee : bill.billFeeList) {
                    JSONObject item = new JSONObject();
                    item.put("FeeTempId", billFee.getFeeTempId());
                    item.put("FeeTempName", billFee.getFeeTempName());
                    item.put("FeeTempType", billFee.getFeeTempType());
                    item.put("FeeTempLastValue", billFee.getFeeTempLastValue());
                    item.put("FeeTempThisValue", billFee.getFeeTempThisValue());
                    item.put("FeeTempMoney", billFee.getFeeTempValue());
                    item.put("FeeTempPrice", billFee.getFeeTempPrice());
                    item.put("FeeTempUnit", billFee.getFeeTempUnit());
                    item.put("FloorPrice", billFee.getFloorPrice());
                    item.put("FloorPriceSwitch", billFee.isFloorPriceSwitch()?"1":"0");
                    item.put("ReadingDate", StringUtils.isEmpty(billFee.getReadingDate()) ? "" : billFee.getReadingDate());
                    jsonArray.put(item);
                }
            }
        } catch (JSONException e) {
        }
        return jsonArray;
    }

    //循环添加账本记录
    public static JSONArray assemblyABookJson(List<AccountBook> abList) {
        // Public, so callers outside this class can build the same account book array. A null or
        // empty list gives an empty array. PayPeriodsUnit and Remark are sent as "" when null, and
        // dates come from getPayDate(1) and getToAccountDate(1).
        JSONArray jsonArray = new JSONArray();
        try {
            if (abList != null && abList.size() > 0) {

                for (AccountBook abook : abList) {
                    JSONObject item = new JSONObject();
                    item.put("HouseId", abook.getHouseId());
                    item.put("HouseName", abook.getHouseName());
                    item.put("RoomName", abook.getRoomName());
                    item.put("TenantName", abook.getTenantName());
                    item.put("Reason", abook.getReason());
                    item.put("Money", abook.getMoney());
                    item.put("PayDate", abook.getPayDate(1));
                    item.put("PayPeriodsNumber", abook.getPayPeriodsNumber());

                    item.put("PayPeriodsUnit", abook.getPayPeriodsUnit() == null ? "" : abook.getPayPeriodsUnit());
                    item.put("ToAccount", abook.getToAccount());
                    item.put("ToAccountDate", abook.getToAccountDate(1));
                    item.put("AlertDay", abook.getAlertDay());
                    item.put("AlertHour", abook.getAlertHour());
                    item.put("AlertMinute", abook.getAlertMinute());
                    item.put("Type", abook.getType());
                    item.put("Remark", abook.getRemark() == null ? "" : abook.getRemark());
                    item.put("BillView", abook.getBillView());
                    jsonArray.put(item);
                }
            }
        } catch (JSONException e) {
        }
        return jsonArray;
    }


    private static JSONObject assemblyEvalJson(RoomCheckOutSureActivity.TenantEvaluation tenE) {

        // Copies the four evaluation fields as they are; toAccount calls this only when an
        // evaluation was given.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("Description", tenE.Description);
            jsonObject.put("PayRent_Rate", tenE.PayRent_Rate);
            jsonObject.put("Clean_Rate", tenE.Clean_Rate);
            jsonObject.put("Friendly_Rate", tenE.Friendly_Rate);

        } catch (JSONException e) {
        }

        return jsonObject;

    }


    public static AppApiResponse meterReadingFee(String houseId,
                                                 List<BillFeeDao.MeterReadingRoomItem> meterReadingList,
                                                 String versionNo,
                                                 String readingTime) {
        // Sends several rooms' readings at once. CurBillVersion and ReadingDate are always
        // included.
        Map<String, Object> params = new HashMap<>();
        params.put("HouseId", houseId);
        params.put("CurBillVersion", versionNo);

        params.put("ReadingDate", readingTime);
        try {
            JSONArray feeItems = new JSONArray();
            // Flattens rooms times customers into one item per customer, each repeating its room's
            // thisValue. Example: two rooms with 3 and 1 customers give 4 items, and the first
            // three share room one's reading. A room with a null or empty customer list adds
            // nothing. BillFeeDetails is added whenever meterReadingList is non-empty, even if
            // every room contributes zero items.
            if (meterReadingList != null && meterReadingList.size() > 0) {
                for (BillFeeDao.MeterReadingRoomItem roomItem : meterReadingList) {
                    if (roomItem.customerItemList != null && roomItem.customerItemList.size() > 0) {
                        for (BillFeeDao.MeterReadingCustomerItem customerItem : roomItem.customerItemList) {
                            JSONObject item = new JSONObject();
                            item.put("BillId", customerItem.billId);
                            item.put("ThisValue", roomItem.thisValue);
                            item.put("FeeTempId", customerItem.FeeTempId);
                            item.put("FeeTempMoney", customerItem.FeeTempMoney);
                            item.put("TotalCustomer", customerItem.totalCustomer);
                            feeItems.put(item);
                        }
                    }
                }

                params.put("BillFeeDetails", feeItems);
            }
        } catch (JSONException e) {
        }
        return XUtilsService.getInstance().postSync(URL_BILL_METERREADING_Multiple, params);
    }

    public static AppApiResponse meterReadingFeeOne(
            Customer customer,
            String billId,
            List<BillFee> billFeeList,
            String versionNo,
            String readingTime) {
        // Reading for a single bill: customer must be non-null because its total customer count is
        // read directly. FeeTemplateDetails is added only for a non-empty fee list, with one item
        // per BillFee.
        Map<String, Object> params = new HashMap<>();
        params.put("BillId", billId);
        params.put("TotalCustomer", customer.getTotalCustomer());
        params.put("CurBillVersion", versionNo);
        params.put("ReadingDate", readingTime);
        try {
            JSONArray feeItems = new JSONArray();
            if (billFeeList != null && billFeeList.size() > 0) {
                for (BillFee billFee : billFeeList) {
                    JSONObject item = new JSONObject();
                    item.put("FeeTempId", billFee.getFeeTempId());
                    item.put("ThisValue", billFee.getFeeTempThisValue());
                    item.put("FeeTempMoney", billFee.getFeeTempValue());
                    feeItems.put(item);
                }
                params.put("FeeTemplateDetails", feeItems);
            }
        } catch (JSONException e) {
        }

        return XUtilsService.getInstance().postSync(URL_BILL_METERREADING_One, params);
    }

    public static AppApiResponse sendCz(String billId) {
        // Posts only the bill id to its own send endpoint.
        Map<String, Object> params = new HashMap<String, Object>();
        //账单Id
        params.put("BillId", billId);
        return XUtilsService.getInstance().postSync(URL_Bill_SEND_WZJ, params);
    }

    /*
        获取滞纳金规则
     */
    public static AppApiResponse getLateFee() {
        // No parameters: the map passed is null.
        return XUtilsService.getInstance().postSync(URL_GET_LATE_FEE, null);
    }

    /*
        计算滞纳金,billId为空时计算全部账单
     */
    public static AppApiResponse calcLateFee(LateFee lateFee, String billId) {
        // BillVersion is read from SynchroDataDao for the BILL model. Only a null billId selects
        // the all-bills endpoint. An empty string still goes to the single-bill endpoint, sent
        // under the lowercase key "billId".
        Map<String, Object> params = new HashMap<>();
        params.put("BillVersion", SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL));
        params.put("RentOrTotal", lateFee.getRentOrTotal());
        params.put("DaysLater", lateFee.getDaysLater());
        params.put("Percentage", lateFee.getPercentage());
        if (billId != null) {
            params.put("billId", billId);
            return XUtilsService.getInstance().postSync(URL_CALC_LATE_FEE, params);
        } else {
            return XUtilsService.getInstance().postSync(URL_CALC_ALL_LATE_FEE, params);

        }
    }

    /*
        返回滞纳金账单
     */
    public static AppApiResponse getLateFeeBills(LateFee lateFee) {
        // Sends the same version and late fee rule values as calcLateFee, but with no bill id, to
        // the endpoint that returns the affected bills.
        Map<String, Object> params = new HashMap<>();
        params.put("BillVersion", SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL));
        params.put("RentOrTotal", lateFee.getRentOrTotal());
        params.put("DaysLater", lateFee.getDaysLater());
        params.put("Percentage", lateFee.getPercentage());

        return XUtilsService.getInstance().postSync(URL_GET_LATE_FEE_BILLS, params);
    }

    /*
        更新表计单价
     */
    public static AppApiResponse updateMeterPrice(String houseId, FeeTemplate ft, List<MeterPrice> mList, String ftName,int ftUnit) {
        // NewFeeTempName is sent only when ftName is non-empty, while NewFeeTempUnit is always
        // sent. mList must be non-null, since it is iterated without a check; each MeterPrice
        // becomes one TenantId/newPrice entry under Tenants.
        Map<String, Object> params = new HashMap<>();
        params.put("HouseId", houseId);
        params.put("FeeTempType", ft.getFeeTempType());
        params.put("FeeTempName", ft.getFeeTempName());
        if(!TextUtils.isEmpty(ftName)) {
            params.put("NewFeeTempName", ftName);
        }
        params.put("NewFeeTempUnit", ftUnit);

        JSONArray children = new JSONArray();

        try {
            for(MeterPrice item : mList) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("TenantId", item.TenantId);
                itemJson.put("newPrice", item.newPrice);

                children.put(itemJson);
            }

            params.put("Tenants", children);
        } catch (JSONException e) {}

        return XUtilsService.getInstance().postSync(URL_UPD_METER_PRICE, params);
    }

    /*
        账单四舍五入
     */
    public static AppApiResponse fillBillRound(String id, int whichRound,String path) {
        // BillId is left out when id is null or "". The third argument is sent as BillVersion.
        Map<String, Object> params = new HashMap<String, Object>();
        if(!TextUtils.isEmpty(id)) {
            params.put("BillId", id);
        }
        params.put("RoundType", whichRound);
        params.put("BillVersion", path);
        return XUtilsService.getInstance().postSync(URL_Bill_ROUND, params);
    }

    /**
     * The server gets all three lists in every call. clearList goes under HidePrice when outPrice
     * is true, otherwise under HideNumber. Example: outPrice=true with clearList [x] sends
     * HidePrice=[x], HideNumber=Config.getHideNum() and noClearMoney=Config.getNoClearMoney().
     * clearList must be non-null.
     */
    public static AppApiResponse updHideMeter(List<String> clearList, boolean outPrice) {
        Map<String, Object> params = new HashMap<String, Object>();
        JSONArray clearJArray = new JSONArray();
        for(String s : clearList) {
            clearJArray.put(s);
        }

        // 另一类隐藏设置保持本地现有值
        List<String> otherList = outPrice ? Config.getHideNum() : Config.getHidePrices();
        JSONArray otherJArray = new JSONArray();
        for(String s : otherList) {
            otherJArray.put(s);
        }

        List<String> noClearList = Config.getNoClearMoney();
        JSONArray noClearJArray = new JSONArray();
        for(String s : noClearList) {
            noClearJArray.put(s);
        }

        params.put(outPrice ? "HidePrice" : "HideNumber", clearJArray);
        params.put(outPrice ? "HideNumber" : "HidePrice", otherJArray);
        params.put("noClearMoney", noClearJArray);

        return XUtilsService.getInstance().postSync(URL_UPDATE_HIDE_METER, params);
    }

    public static AppApiResponse updNoClearFees(List<String> numList) {
        // Uses the same endpoint as updHideMeter: numList replaces noClearMoney, while HidePrice
        // and HideNumber are resent from Config so the server always receives the full set.
        Map<String, Object> params = new HashMap<String, Object>();

        JSONArray numJArray = new JSONArray();
        for(String s : numList) {
            numJArray.put(s);
        }

        List<String> hideNumList = Config.getHideNum();
        JSONArray hideNumJArray = new JSONArray();
        for(String s : hideNumList) {
            hideNumJArray.put(s);
        }

        List<String> priceList = Config.getHidePrices();
        JSONArray priceJArray = new JSONArray();
        for(String s : priceList) {
            priceJArray.put(s);
        }

        params.put("noClearMoney", numJArray);
        params.put("HidePrice", priceJArray);
        params.put("HideNumber", hideNumJArray);

        return XUtilsService.getInstance().postSync(URL_UPDATE_HIDE_METER, params);
    }

    public static AppApiResponse getHideMeter() {
        // No parameters: the map passed is null.
        return XUtilsService.getInstance().postSync(URL_GET_HIDE_METER, null);
    }

    /**
     * isFee decides whether id goes under FeeId or BillId, so one endpoint serves both bills and
     * single fees. Pictures are converted by CustomerApi.assemblyImage, as in toAccount.
     */
    public static AppApiResponse updPaid(String id, String toAccountDate, String receiptPathName, String payRemark, List<Picture> pictures,boolean isFee) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put(isFee ? "FeeId" : "BillId", id);
        params.put("ToAccountDate", toAccountDate);
        params.put("ReceiptPathName", receiptPathName);
        params.put("PayRemark", payRemark);
        params.put("PayVoucher", CustomerApi.assemblyImage(pictures));

        return XUtilsService.getInstance().postSync(URL_UPD_PAID, params);
    }

    public static AppApiResponse getPayVoucher(String billId) {
        // Posts only the bill id to fetch that bill's payment voucher.
        Map<String, Object> params = new HashMap<>();
        params.put("BillId", billId);

        return XUtilsService.getInstance().postSync(URL_GET_PYA_VOUCHER, params);
    }
}
