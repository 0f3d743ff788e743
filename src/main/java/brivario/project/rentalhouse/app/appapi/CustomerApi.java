/*
 * Builds request parameters for tenant operations (add, update, delete, eviction, room change,
 * renewal, rent raises, QR binding) and sends them through the synchronous XUtilsService post or
 * get calls, using URL constants from AppApi. Customer, Bill, BillFee, Identity, Picture and
 * RentIP data are flattened into a string-keyed map whose values are strings, numbers, JSONObjects
 * or JSONArrays. The parse methods are separate and take a raw JSON string, so a caller sends a
 * request and then parses the response body itself. Every JSONException is caught silently, so
 * builders and parsers return whatever they had filled in before the failure.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class CustomerApi extends AppApi {
    /**
     * Maps tenant fields to the server's parameter names. When isAdd is true, TenantId and
     * TenantVersion are left out, so addCustomer can pass a null version. Money goes through
     * float2Str2, and the settlement units go through PaymentPeriodsLocalToServce, with the result
     * concatenated into a string.
     */
    private static Map<String, Object> assemblyCustomer(Customer customer, final String tenantVersion,boolean isAdd){
        Map<String, Object> param = new HashMap<>();
        // For an update, the server gets the tenant id together with the version the caller last
        // saw.
        if (!isAdd){
            param.put("TenantId", customer.getId());
            param.put("TenantVersion",tenantVersion);
        }
        param.put("roomId",customer.getRoomId());
        param.put("TenantName",customer.getName());
        param.put("Tel",customer.getPhone());
        param.put("AdvanceDays",customer.getAdvanceDays());
        param.put("BeginRental",customer.getRentalStartDate());
        param.put("Deposit", AppUtils.float2Str2(customer.getDeposit()));
        param.put("Rent", AppUtils.float2Str2(customer.getRent()));
        param.put("SettlementCycle",String.valueOf(customer.getPaymentNum()));
        param.put("SettlementUnit",AppUtils.PaymentPeriodsLocalToServce(customer.getPaymentPeriods())+"");
        param.put("EndRental",customer.getLeaseTime());
        param.put("TenantNumber",String.valueOf(customer.getTotalCustomer()));
        param.put("Remark",customer.getRemark());
        // The reminder flag is sent as the text "1" or "0", not as a JSON boolean.
        param.put("Remind", customer.getRemind() ? "1" : "0");
        param.put("RemindDay",String.valueOf(customer.getRemindDay()));
        param.put("RemindHour",String.valueOf(customer.getRemindHour()));
        param.put("RemindMinute",String.valueOf(customer.getRemindMrinute()));
        param.put("CostAdvanceDays",customer.getCostAdvanceDays());
        param.put("CostSettlementCycle",String.valueOf(customer.getPaymentNum_hydropower()));
        param.put("CostSettlementUnit",AppUtils.PaymentPeriodsLocalToServce(customer.getPaymentPeriods_hydropower())+"");
        param.put("BillCategory",customer.getBillCategory()+"");
        return param;
    }

    /**
     * Iterates customer.identities with no null check, so that list must be non-null when a tenant
     * is added or updated.
     */
    private static JSONArray assemblyIdentity(Customer customer){
        JSONArray jsonArray = new JSONArray();
        try {
            for (Identity identity : customer.identities){
                JSONObject temp = new JSONObject();
                // Empty code, nation, birthday and address are sent as "", so those keys are
                // always present in each identity object.
                temp.put("IdentityCode",StringUtils.isEmpty(identity.getIdentityCode())?"":identity.getIdentityCode());
                temp.put("Name", identity.getName());
                temp.put("Gender", identity.getGender());
                temp.put("Nation",StringUtils.isEmpty(identity.getNation())?"":identity.getNation());
                temp.put("BrithDay", StringUtils.isEmpty(identity.getBrithDay())?"":identity.getBrithDay());
                temp.put("Address", StringUtils.isEmpty(identity.getAddress())?"":identity.getAddress());
                temp.put("Verify",identity.getVerify());
                temp.put("Contact",identity.getContact());
                temp.put("Scan",identity.getScan());
                temp.put("SortNo",identity.getSortNo());
                temp.put("Tel",identity.getTel());
                temp.put("BehindImgUrl", identity.getBehindImgUrl());
                temp.put("FrontImgUrl", identity.getFrontImgUrl());
                jsonArray.put(temp);
            }
        } catch (JSONException e) {
        }
        // If a put fails partway through, the array holds only the identities added before the
        // failure.
        return jsonArray;
    }

    /**
     * Sends only each picture's getWxutUrl value, in list order. A null or empty list gives an
     * empty array.
     */
    public static JSONArray assemblyImage(List<Picture> pics){
        JSONArray jsonArray = new JSONArray();
        if (pics != null && pics.size()>0){
            for (Picture picture : pics){
                jsonArray.put(picture.getWxutUrl());
            }
        }
        return jsonArray;
    }

    private static JSONArray assemblyRentIP(Customer customer){
        JSONArray jsonArray = new JSONArray();
        try {
            // A null or empty rentIPList gives an empty array rather than a missing key.
            if (customer.rentIPList!= null && customer.rentIPList.size()>0){
                for (RentIP rentIP : customer.rentIPList){
                    JSONObject temp = new JSONObject();
                    temp.put("IPMoney", rentIP.getiPMoney());
                    temp.put("IPDate", rentIP.getiPDate());
                    temp.put("IsRemind",rentIP.getIsRemind());
                    temp.put("Rent",rentIP.getRent());
                    temp.put("IsScale",rentIP.getIsScale());
                    jsonArray.put(temp);
                }
            }
        } catch (JSONException e) {
        }
        return jsonArray;
    }

    // tag 0: new bill (no id, no surplus); 1: existing bill with id; other: surplus only
    private static JSONObject assemblyBill(Bill bill, int tag){
        // Worked example: addCustomer passes 0, so neither BillId nor Surplus is written;
        // changeHouse passes 1, so both are written; relet passes 2, so only Surplus is written.
        JSONObject billObj = new JSONObject();
        try{
            if (tag == 1){
                billObj.put("BillId",bill.getId());
            }
            if (tag != 0){
                billObj.put("Surplus",bill.getSurplus());
            }
            billObj.put("RentDay",bill.getRentDay());
            billObj.put("Rent",AppUtils.float2Str2(bill.getRent()));
            // The booleans become 1 or 0 integers here, while assemblyCustomer uses "1"/"0"
            // strings.
            billObj.put("BillSent", bill.getBillSent()?1:0);
            billObj.put("ToAccount",bill.getToAccount()?1:0);
            billObj.put("RentStart",bill.getRentStart());
            billObj.put("RentEnd",bill.getRentENd());
            billObj.put("Remark",bill.getRemark());
            billObj.put("Status",bill.getStatus());
            billObj.put("BillType",bill.getBillType());
            billObj.put("Pledge",AppUtils.float2Str2(bill.getPledge()));
            // A null ToAccountDate is sent as "" so the key is never dropped.
            billObj.put("ToAccountDate",bill.getToAccountDate()== null?"":bill.getToAccountDate());
            billObj.put("TotalMoney",AppUtils.float2Str2(bill.getTotalMeoney()));
            billObj.put("BillCategory",bill.getBillCategory());
        }catch (JSONException e){

        }

        return billObj;
    }

    /**
     * Serializes bill fee lines. A null or empty list yields an empty array, which lets
     * changeHouse always send FeeBillDetail.
     */
    public static JSONArray assemblyFee(List<BillFee> ls){
        JSONArray jsonArray = new JSONArray();
        if (ls!= null){
            try{
                if (ls.size()>0){
                    for(BillFee billFee : ls){
                        JSONObject temp = new JSONObject();
                        temp.put("FeeTempId",billFee.getFeeTempId());
                        temp.put("FeeTempName",billFee.getFeeTempName());
                        temp.put("FeeTempType",billFee.getFeeTempType());
                        temp.put("FeeTempLastValue",billFee.getFeeTempLastValue());
                        temp.put("FeeTempThisValue",billFee.getFeeTempThisValue());
                        // The amount is read from getFeeTempValue but sent under the FeeTempMoney
                        // key. The parsers fill the same setter from the response field ItemMoney.
                        temp.put("FeeTempMoney",billFee.getFeeTempValue());
                        temp.put("FeeTempPrice",billFee.getFeeTempPrice());
                        temp.put("FeeTempUnit",billFee.getFeeTempUnit());
                        temp.put("FloorPrice",billFee.getFloorPrice());
                        // Sent as the string "1" or "0". The parsers read this switch back as an
                        // integer compared with 1.
                        temp.put("FloorPriceSwitch",billFee.isFloorPriceSwitch()?"1":"0");
                        jsonArray.put(temp);
                    }
                }
            }catch (JSONException e){
            }
        }
        return jsonArray;
    }


    /**
     * bills must hold at least one entry. For a split bill category it must hold two: index 0 is
     * the rent bill and index 1 is the fee bill.
     */
    public static AppApi.AppApiResponse addCustomer(Customer customer ,List<Bill> bills){
        Bill bill = bills.get(0);
        Bill feeBill = null;
        // For a split category the fee details come from the second bill's billFeeList. Otherwise
        // they come from the first bill's list, and no FeeBill is sent.
        List<BillFee> billFees = bill.billFeeList;
        if (customer.getBillCategory() == Customer.billCategory_split){
            feeBill = bills.get(1);
            billFees = feeBill.billFeeList;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("Bill",assemblyBill(bill,0));
        if (feeBill != null){
            param.put("FeeBill",assemblyBill(feeBill,0));
        }
        param.put("BillDetail",assemblyFee(billFees));
        // Merged after the bill entries. assemblyCustomer also writes a BillCategory key, but the
        // map's Bill and FeeBill keys differ from it, so nothing is overwritten.
        param.putAll(assemblyCustomer(customer, null, true));
        param.put("IdentityInfo",assemblyIdentity(customer));
        // The scanned-identity list is always sent as an empty array.
        param.put("Scan_IdentityInfo",new JSONArray());
        param.put("Images",assemblyImage(customer.pics));
        param.put("RentIP",assemblyRentIP(customer));
        return XUtilsService.getInstance().postSync(URL_ADD_CUSTOMER,param);
    }


    /**
     * Absent string keys become "", except CreateTime, which stays null. A malformed FeeTemplate
     * or HouseBillTemplate item stops parsing, but ids and strings read before it are kept.
     */
    public static CustomerAddResult parseAddCustomer(String json){
        CustomerAddResult customerAddResult = new CustomerAddResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String customerId = jsonObject.has("TenantId")? jsonObject.getString("TenantId"):"";
            String billId = jsonObject.has("BillId")? jsonObject.getString("BillId"):"";
            String feeBillId = jsonObject.has("FeeBillId")? jsonObject.getString("FeeBillId"):"";
            String bindCode = jsonObject.has("BindCode")?jsonObject.getString("BindCode"):"";
            String qrCodeUrl = jsonObject.has("qrCodeUrl")?jsonObject.getString("qrCodeUrl"):"";
            String createTime = jsonObject.has("CreateTime")?jsonObject.getString("CreateTime"):null;
            // IdentityIds are copied in server order. Callers can match them to
            // customer.identities by position, since assemblyIdentity sent the identities in list
            // order.
            JSONArray ids = jsonObject.has("IdentityIds")?jsonObject.getJSONArray("IdentityIds"):null;
            customerAddResult.customerId = customerId;
            customerAddResult.billId = billId;
            customerAddResult.bindCode = bindCode;
            customerAddResult.qrCodeUrl = qrCodeUrl;
            customerAddResult.createTime = createTime;
            customerAddResult.feeBillId = feeBillId;

            if (ids != null){
                for (int i=0; i<ids.length(); i++){
                    customerAddResult.identityids.add(ids.getString(i));
                }
            }

            JSONArray jsonArray = jsonObject.has("FeeTemplate")?jsonObject.getJSONArray("FeeTemplate"):null;
            if (jsonArray!= null){
                for (int i=0; i<jsonArray.length(); i++){
                    // Every listed key must exist on each item. A missing key throws, and the
                    // remaining templates are skipped.
                    JSONObject item = jsonArray.getJSONObject(i);
                    FeeTemplate temp = new FeeTemplate();
                    temp.setFeeTempId(item.getInt("FeeTempId"));
                    temp.setFeeTempName(item.getString("ItemName"));
                    temp.setFeeTempType(item.getInt("ItemType"));
                    temp.setFeeTempLastValue(item.getDouble("LastValue"));
                    temp.setFeeTempThisValue(item.getDouble("ThisValue"));
                    temp.setFeeTempValue(item.getDouble("ItemMoney"));
                    temp.setFeeTempPrice(item.getDouble("ItemPrice"));
                    temp.setFeeTempUnit(item.getInt("ItemUnit"));
                    temp.setFloorPrice(item.getDouble("FloorPrice"));
                    temp.setFloorPriceSwitch(item.getInt("FloorPriceSwitch")== 1);
                    customerAddResult.feeTemplateList.add(temp);
                }
            }

            // HouseBillTemplate is optional. When present, each entry links a TempId, a FeeTempId
            // and a HouseId.
            JSONArray hbT = jsonObject.has("HouseBillTemplate")?jsonObject.getJSONArray("HouseBillTemplate"):null;
            if (hbT != null){
                for (int i=0; i<hbT.length(); i++){
                    JSONObject item = hbT.getJSONObject(i);
                    HouseBillTemplate temp = new HouseBillTemplate();
                    temp.setTempId(item.getInt("TempId"));
                    temp.setFeeTempId(item.getInt("FeeTempId"));
                    temp.setHouseId(item.getString("HouseId"));
                    customerAddResult.houseBillTemplateList.add(temp);
                }
            }
        }catch (JSONException e){

        }
        return customerAddResult;
    }

    /**
     * Sends tenant fields plus TenantVersion, then cost items, identities, images and rent
     * increases, then a money summary for each bill. If a JSONException occurs midway, the keys
     * after it are missing, but the request is still posted.
     */
    public static AppApi.AppApiResponse updateCustomer(Customer customer, List<Bill> bills , String TenantVersion){
        Map<String, Object> param = new HashMap<>();
        param.putAll(assemblyCustomer(customer, TenantVersion,false));
        try{
            // Each cost item becomes a Name/Value pair, with Value formatted by float2Str2.
            JSONArray costItems = new JSONArray();
            if (customer.costItems != null && customer.costItems.size()>0){
                for (CustomerBillCostItem costItem : customer.costItems){
                    JSONObject costItemJson = new JSONObject();
                    costItemJson.put("Name",costItem.getItemName());
                    costItemJson.put("Value",AppUtils.float2Str2(costItem.getItemValue()));
                    costItems.put(costItemJson);
                }
            }
            // TableNumber and UpdateBillsMoney are sent as JSON text via toString. IdentityInfo,
            // Images and RentIP are put as JSONArray objects.
            param.put("TableNumber",costItems.toString());
            param.put("IdentityInfo",assemblyIdentity(customer));
            param.put("Scan_IdentityInfo",new JSONArray());
            param.put("Images",assemblyImage(customer.pics));
            param.put("RentIP",assemblyRentIP(customer));

            JSONArray billsJson = new JSONArray();
            if (bills != null && bills.size()>0){
                // Each summary carries only BillId, Rent, pledge and TotalMoney, taken as raw
                // numbers rather than float2Str2 strings.
                for (Bill bill : bills){
                    JSONObject billObj = new JSONObject();
                    billObj.put("BillId",bill.getId());
                    billObj.put("Rent",bill.getRent());
                    billObj.put("pledge",bill.getPledge());
                    billObj.put("TotalMoney",bill.getTotalMeoney());
                    billsJson.put(billObj);
                }
            }
            // Always sent, even as "[]" when bills is null or empty. relet differs here and omits
            // the key.
            param.put("UpdateBillsMoney",billsJson.toString());

        }catch (JSONException e){

        }
        return XUtilsService.getInstance().postSync(URL_UPDATE_CUSTOMER, param);
    }

    /**
     * Returns the IdentityIds array as strings, or an empty list when the key is absent or the
     * JSON is invalid.
     */
    public static List<String> parseUpdCustomer(String jsonStr){
        List<String> identityids = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONArray ids = jsonObject.has("IdentityIds")?jsonObject.getJSONArray("IdentityIds"):null;

            if (ids != null){
                for (int i=0; i<ids.length(); i++){
                    identityids.add(ids.getString(i));
                }
            }
        }catch (JSONException e){

        }
        return identityids;
    }

    /**
     * A GET request. DelAccountBook is 1 when performDelete is true, else 0.
     */
    public static AppApi.AppApiResponse deleteCustomer(String customerId, boolean performDelete) {
        Map<String, Object> param = new HashMap<>();
        param.put("TenantId", customerId);
        param.put("DelAccountBook", performDelete ? 1 : 0);
        return XUtilsService.getInstance().getSync(URL_DELETE_CUSTOMER, param);
    }

    /**
     * The accountBook value is whatever BillApi.assemblyABookJson builds from the given account
     * books.
     */
    public static AppApi.AppApiResponse throwLease(Customer customer,List<AccountBook> accountBooks){
        Map<String, Object> param = new HashMap<>();
        param.put("TenantId", customer.getId());
        param.put("accountBook", BillApi.assemblyABookJson(accountBooks));
        return XUtilsService.getInstance().postSync(URL_EVICTIONTENANT_CUSTOMER,param);

    }

    /**
     * Collects FeeIds as strings; an absent key or invalid JSON yields an empty list.
     */
    public static List<String> parseThrowLease(String jsonStr){
        List<String> feeIds = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONArray ids = jsonObject.has("FeeIds")?jsonObject.getJSONArray("FeeIds"):null;

            if (ids != null){
                for (int i=0; i<ids.length(); i++){
                    feeIds.add(ids.getString(i));
                }
            }
        }catch (JSONException e){

        }
        return feeIds;
    }

    /**
     * Rent and deposit are formatted with doble2Str2 here, not the float2Str2 used by
     * assemblyCustomer. FeeBill is sent only when feeBillAdd is non-null, but FeeBillDetail is
     * always sent, as [] for a null list.
     */
    public static AppApi.AppApiResponse changeHouse(Customer customer,Bill billAdd,Bill feeBillAdd,List<BillFee> billFees,List<BillFee> feeBillFees, final String TenantVersion){
        Map<String, Object> param = new HashMap<>();
        param.put("TenantVersion",TenantVersion);
        param.put("TenantId", customer.getId());
        param.put("RoomId", customer.getRoomId());
        param.put("Rent", AppUtils.doble2Str2(customer.getRent()));
        param.put("Deposit", AppUtils.doble2Str2(customer.getDeposit()));
        param.put("BillCategory",customer.getBillCategory() +"");
        // Tag 1 includes BillId and Surplus for each bill.
        param.put("Bill", assemblyBill(billAdd,1));
        if (feeBillAdd!= null){
            param.put("FeeBill",assemblyBill(feeBillAdd,1));
        }
        param.put("BillDetail",assemblyFee(billFees));
        param.put("FeeBillDetail",assemblyFee(feeBillFees));
        return XUtilsService.getInstance().postSync(URL_CHANGEHOUSE_CUSTOMER,param);

    }

    /**
     * BillTemplate entries fill feeTemplateList_rent and FeeTemplate entries fill
     * feeTemplateList_hy. Absent ids stay "", and the lists stay empty but non-null.
     */
    public static CustomerChangeHouseResult parseChangeHouse(String json){
        CustomerChangeHouseResult customerChangeResult = new CustomerChangeHouseResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("TenantId")) {
                jsonObject.getString("TenantId");
            }
            String billId = jsonObject.has("BillId")? jsonObject.getString("BillId"):"";
            String feeBillId = jsonObject.has("FeeBillId")? jsonObject.getString("FeeBillId"):"";

            customerChangeResult.billId = billId;
            customerChangeResult.feeBillId = feeBillId;

            // Each item must carry all ten keys read below. A missing key throws and ends parsing,
            // so any later list stays empty.
            JSONArray rentJsonArray = jsonObject.has("BillTemplate")?jsonObject.getJSONArray("BillTemplate"):null;
            if (rentJsonArray!= null){
                for (int i=0; i<rentJsonArray.length(); i++){
                    JSONObject item = rentJsonArray.getJSONObject(i);
                    FeeTemplate temp = new FeeTemplate();
                    temp.setFeeTempId(item.getInt("FeeTempId"));
                    temp.setFeeTempName(item.getString("ItemName"));
                    temp.setFeeTempType(item.getInt("ItemType"));
                    temp.setFeeTempLastValue(item.getDouble("LastValue"));
                    temp.setFeeTempThisValue(item.getDouble("ThisValue"));
                    temp.setFeeTempValue(item.getDouble("ItemMoney"));
                    temp.setFeeTempPrice(item.getDouble("ItemPrice"));
                    temp.setFeeTempUnit(item.getInt("ItemUnit"));
                    temp.setFloorPrice(item.getDouble("FloorPrice"));
                    temp.setFloorPriceSwitch(item.getInt("FloorPriceSwitch")== 1);
                    customerChangeResult.feeTemplateList_rent.add(temp);
                }
            }

            JSONArray elJsonArray = jsonObject.has("FeeTemplate")?jsonObject.getJSONArray("FeeTemplate"):null;
            if (elJsonArray!= null){
                for (int i=0; i<elJsonArray.length(); i++){
                    JSONObject item = elJsonArray.getJSONObject(i);
                    FeeTemplate temp = new FeeTemplate();
                    temp.setFeeTempId(item.getInt("FeeTempId"));
                    temp.setFeeTempName(item.getString("ItemName"));
                    temp.setFeeTempType(item.getInt("ItemType"));
                    temp.setFeeTempLastValue(item.getDouble("LastValue"));
                    temp.setFeeTempThisValue(item.getDouble("ThisValue"));
                    temp.setFeeTempValue(item.getDouble("ItemMoney"));
                    temp.setFeeTempPrice(item.getDouble("ItemPrice"));
                    temp.setFeeTempUnit(item.getInt("ItemUnit"));
                    temp.setFloorPrice(item.getDouble("FloorPrice"));
                    temp.setFloorPriceSwitch(item.getInt("FloorPriceSwitch")== 1);
                    customerChangeResult.feeTemplateList_hy.add(temp);
                }
            }


        }catch (JSONException e){

        }
        return customerChangeResult;
    }

    /**
     * Both template lists are created empty, so callers can iterate them without a null check.
     */
    public static class CustomerChangeHouseResult {
        public String billId;
        public String feeBillId;
        public List<FeeTemplate> feeTemplateList_rent = new ArrayList<>();
        public List<FeeTemplate> feeTemplateList_hy = new ArrayList<>();
    }



    /**
     * Always sends TenantId, Rent and EndRental. Bill and BillDetail are added only when
     * paymentBill is non-null, and UpdateBillsMoney only when updateBill has entries.
     */
    public static AppApi.AppApiResponse relet(Customer cus, Bill paymentBill, List<Bill> updateBill){
        Map<String, Object> param = new HashMap<>();
        param.put("TenantId",cus.getId());
        param.put("Rent",AppUtils.float2Str2(cus.getRent()));
        param.put("EndRental",cus.getLeaseTime());

        try {
            if (paymentBill != null ){
                // Tag 2 sends Surplus without BillId.
                param.put("Bill",assemblyBill(paymentBill,2));
                param.put("BillDetail", assemblyFee(paymentBill.billFeeList));
            }

            if (updateBill != null && updateBill.size()>0){
                JSONArray billsJson = new JSONArray();
                for (Bill bill : updateBill){
                    JSONObject billObj = new JSONObject();
                    // Unlike updateCustomer, these summaries carry no pledge field.
                    billObj.put("BillId",bill.getId());
                    billObj.put("Rent",bill.getRent());
                    billObj.put("TotalMoney",bill.getTotalMeoney());
                    billsJson.put(billObj);
                }
                param.put("UpdateBillsMoney",billsJson.toString());
            }
        }catch (JSONException e){

        }

        return XUtilsService.getInstance().postSync(URL_RELET_CUSTOMER,param);

    }

    /**
     * Same parameters as deleteCustomer, sent by GET to the history endpoint.
     */
    public static AppApi.AppApiResponse deleteCustomerHistory(String customerId, boolean performDelete){

        Map<String, Object> param = new HashMap<>();
        param.put("TenantId",customerId);
        param.put("DelAccountBook", performDelete ? 1 : 0);
        return XUtilsService.getInstance().getSync(URL_DEL_CUSTOMER_HISTORY,param);
    }

    /**
     * When isHouse is true the id is sent as BillId, otherwise as TenantId. The endpoint path is
     * supplied by the caller.
     */
    public static AppApi.AppApiResponse getQrCodeUrl(boolean isHouse, String cusOrBillId,String path){
        Map<String, Object> param = new HashMap<>();
        if (isHouse) {
            param.put("BillId", cusOrBillId);
        }else {
            param.put("TenantId", cusOrBillId);
        }
        return XUtilsService.getInstance().postSync(path,param);
    }

    public static AppApi.AppApiResponse getQRStatus(String tenantId){
        Map<String, Object> param = new HashMap<>();
        param.put("TenantId", tenantId);
        return XUtilsService.getInstance().postSync(URL_GET_QR_STATUS,param);
    }


    public static AppApi.AppApiResponse unBindCus(Customer customer){
        Map<String, Object> param = new HashMap<>();
        param.put("TenantId", customer.getId());
        return XUtilsService.getInstance().postSync(URL_UNBIND_CUSTOMER,param);
    }


    /**
     * Posts with a null parameter map.
     */
    public static AppApi.AppApiResponse getCustomersBindStatus(){
        return XUtilsService.getInstance().postSync(URL_GET_CUSTOMER_BIND_STATUS,null);
    }

    /**
     * The CustomersBindStatus array is required: if it is missing, getJSONArray throws and an
     * empty list is returned. Each Customer returned has only its id and bind status set.
     */
    public static List<Customer> parseCustomerBind(String jsonStr){
        List<Customer> customers =new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray CustomersBindStatus = jsonObject.getJSONArray("CustomersBindStatus");
            for (int i=0; i<CustomersBindStatus.length(); i++){
                Customer temp =new Customer();
                JSONObject customer = (JSONObject) CustomersBindStatus.get(i);
                String CustomerId = customer.getString("TenantId");
                int bindStatus = customer.getInt("BindStatus");
                temp.setId(CustomerId);
                temp.setTenantBindStatus(bindStatus);
                customers.add(temp);
            }
        }catch (JSONException e){

        }
        return customers;
    }

    /**
     * BillId is filled only when ivId equals R.id.tv_rentip_confirm, otherwise it is "". Rent and
     * IPMoney are formatted with doble2Str2.
     */
    public static AppApi.AppApiResponse raiseRent(String TenantId,String billId,RentIP rentIP,int ivId){
        Map<String, Object> param = new HashMap<>();
        param.put("IPDate", rentIP.getiPDate());
        param.put("TenantId", TenantId);
        param.put("BillId", ivId == R.id.tv_rentip_confirm?billId:"");
        param.put("Rent", AppUtils.doble2Str2(rentIP.getRent()));
        param.put("IPMoney", AppUtils.doble2Str2(rentIP.getiPMoney()));
        param.put("IsScale", rentIP.getIsScale());
        return XUtilsService.getInstance().postSync(URL_RaiseRent_CUSTOMER,param);
    }

    /**
     * customers must be non-null. Each entry sends the current rent as OldRent and getNewRent as
     * NewRent, and Tenants is put as a JSONArray object.
     */
    public static AppApi.AppApiResponse updBatchRent(List<Customer> customers){
        Map<String, Object> param = new HashMap<>();
        try{

            JSONArray jsonArray = new JSONArray();
            for (Customer cus : customers){
                JSONObject customerObj = new JSONObject();
                customerObj.put("TenantId",cus.getId());
                customerObj.put("OldRent",cus.getRent());
                customerObj.put("NewRent", cus.getNewRent());
                jsonArray.put(customerObj);
            }
            param.put("Tenants",jsonArray);
        }catch (JSONException e ){

        }
        return XUtilsService.getInstance().postSync(URL_UPD_BATCH_RENT,param);
    }

    /**
     * Filled by parseAddCustomer. String ids default to "" when absent, createTime defaults to
     * null, and the three lists start empty and never become null.
     */
    public static class CustomerAddResult{
        public String customerId;
        public String billId;
        public String bindCode;
        public String qrCodeUrl;
        public String feeBillId;
        public String createTime;
        public  List<String> identityids = new ArrayList<>();
        public  List<FeeTemplate> feeTemplateList = new ArrayList<>();
        public  List<HouseBillTemplate> houseBillTemplateList = new ArrayList<>();
    }


}
