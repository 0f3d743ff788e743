/*
 * Builds request parameters for owner records (add, update, delete, renew, sort), owner bills
 * (add, update, delete, pay) and rent increases, and passes each map with its endpoint constant to
 * XUtilsService.getInstance().postSync. Private assembly helpers turn Owner, OwnerBill,
 * OwnerBillDetail, OwnerHouse, OwnerImage and OwnerRentIP objects into JSONObject or JSONArray
 * values that are nested in the map. Payment also uses the image and account-book assemblers of
 * CustomerApi and BillApi. Two parse methods read the server's reply string into the small holders
 * OwnerAddResult and ToAccountResult, using defaults when fields are absent or the text is not
 * valid JSON.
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
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;

//业主相关接口
public class OwnerApi extends AppApi {
    //region 私有方法
    private static JSONObject assemblyOwner(Owner owner, boolean isAdd) {
        // Converts an Owner into the object sent under "Owner". When isAdd is true the OwnerId key
        // is left out, so only updates carry the id. A JSONException stops filling and returns the
        // keys put so far.
        JSONObject ownerJson = new JSONObject();
        try {
            if (!isAdd)
                ownerJson.put("OwnerId", owner.getOwnerId());
            ownerJson.put("OwnerName", owner.getOwnerName());
            ownerJson.put("MobleNumber", owner.getMobleNumber());
            ownerJson.put("PaymentNum", owner.getPaymentNum());
            ownerJson.put("PaymentPeriods", owner.getPaymentPeriods());
            ownerJson.put("Deposit", owner.getDeposit());
            ownerJson.put("RentMoney", owner.getRentMoney());
            ownerJson.put("BeginRental", owner.getBeginRental());
            ownerJson.put("EndRental", owner.getEndRental());
            ownerJson.put("Remind", owner.getRemind());
            ownerJson.put("AlertDay", owner.getAlertDay());
            ownerJson.put("AlertHour", owner.getAlertHour());
            ownerJson.put("AlertMinute", owner.getAlertMinute());
            ownerJson.put("Remark", owner.getRemark());
            ownerJson.put("BankAccount", owner.getBankAccount());
            ownerJson.put("BankAccount", owner.getBankAccount());
            ownerJson.put("HouseId", owner.getHouseID());
            ownerJson.put("RoomType", owner.getRoomType());
        } catch (JSONException e) {
            return ownerJson;
        }
        return ownerJson;
    }

    private static JSONObject assemblyOwnerBill(OwnerBill ownerBill) {
        // Serializes only the bill header fields. Fee lines are built separately by
        // assemblyOwnerFee and sent under their own key. On JSONException the object keeps the
        // fields written before the failure.
        JSONObject ownerBillJson = new JSONObject();
        try {
            ownerBillJson.put("Rent", ownerBill.getRent());
            ownerBillJson.put("Pledge", ownerBill.getPledge());
            ownerBillJson.put("BillType", ownerBill.getBillType());
            ownerBillJson.put("BillDate", ownerBill.getBillDate());
            ownerBillJson.put("RentStart", ownerBill.getRentStart());
            ownerBillJson.put("RentEnd", ownerBill.getRentENd());
            ownerBillJson.put("Remark", ownerBill.getRemark());
        } catch (JSONException e) {
            return ownerBillJson;
        }
        return ownerBillJson;
    }

    //组装图片
    private static JSONArray assemblyImage(List<OwnerImage> ownerImageList) {
        // A null or empty list yields an empty array, so "Images" is still present in the request.
        // Each image contributes only its URL string.
        JSONArray ownerImageListJson = new JSONArray();
        if (ownerImageList == null
                || ownerImageList.size() <= 0)
            return ownerImageListJson;

        for (OwnerImage item : ownerImageList)
            ownerImageListJson.put(item.getImageUrl());
        return ownerImageListJson;
    }

    //组装房间
    private static JSONArray assemblyHouse(ArrayList<OwnerHouse> list) {
        JSONArray roomList = new JSONArray();
        // The list must be non-null, because the for-each would throw NullPointerException on
        // null. Only room ids are sent, in list order.
        for (OwnerHouse value : list) {
            roomList.put(value.getRoomId());
        }
        return roomList;
    }

    private static JSONArray assemblyOwnerFee(OwnerBill ownerBill) {
        // Builds one object per fee line holding the name, the fee type and the value formatted by
        // AppUtils.float2Str2. ownerBillDetails must be non-null because the loop dereferences it.
        // If a put throws, the lines built so far are returned.
        JSONArray ownerBillFee = new JSONArray();
        try {
            for (OwnerBillDetail detail : ownerBill.ownerBillDetails) {
                JSONObject temp = new JSONObject();
                temp.put("DetailName", detail.getDetailName());
                temp.put("DetailValue", AppUtils.float2Str2(detail.getDetailValue()));
                temp.put("FeeType", detail.getFeeType());
                ownerBillFee.put(temp);
            }
        } catch (JSONException e) {
            return ownerBillFee;
        }
        return ownerBillFee;
    }
    //endregion

    //业主添加
    public static AppApiResponse addOwner(Owner owner, OwnerBill firstPayment, ArrayList<OwnerHouse> ownerHouseList) {
        // Sends the new owner without an id in one request, together with the first bill's header
        // (no fee lines), the room ids, the image URLs and the rent increase plan. ownerHouseList
        // must be non-null for assemblyHouse.
        Map<String, Object> params = new HashMap<>();
        params.put("Owner", assemblyOwner(owner, true));
        params.put("OwnerBill", assemblyOwnerBill(firstPayment));
        params.put("OwnerHouse", assemblyHouse(ownerHouseList));
        params.put("Images", assemblyImage(owner.pics));
        params.put("RentIP", assemblyRentIP(owner));
        return XUtilsService.getInstance().postSync(URL_ADD_OWNER, params);
    }

    /**
     * Each planned rent increase becomes an object holding its amount, date, remind flag, rent and
     * IsScale flag. A null or empty rentIPList yields an empty array.
     */
    private static JSONArray assemblyRentIP(Owner owner) {
        JSONArray rentIP = new JSONArray();
        try {
            if (owner.rentIPList == null
                    || owner.rentIPList.size() <= 0)
                return rentIP;

            for (OwnerRentIP temp : owner.rentIPList) {
                JSONObject item = new JSONObject();
                item.put("IPMoney", temp.getiPMoney());
                item.put("IPDate", temp.getiPDate());
                item.put("IsRemind", temp.getIsRemind());
                item.put("Rent", temp.getRent());
                item.put("IsScale", temp.getIsScale());
                rentIP.put(item);
            }
        } catch (JSONException e) {
            return rentIP;
        }
        return rentIP;
    }

    public static OwnerAddResult parseAddOwner(String resultStr) {
        // Missing OwnerId, OwnerBillId or SortNo default to 0. The fields are assigned only after
        // all three reads succeed, so a JSONException in any read, or unparsable text, returns a
        // result with all three still 0.
        OwnerAddResult result = new OwnerAddResult();
        try {
            JSONObject response = new JSONObject(resultStr);
            int ownerId =response.has("OwnerId") ? response.getInt("OwnerId") : 0;
            int ownerBillId = response.has("OwnerBillId") ? response.getInt("OwnerBillId") : 0;
            int sortNo = response.has("SortNo") ? response.getInt("SortNo") : 0;
            result.ownerId = ownerId;
            result.ownerBillId = ownerBillId;
            result.ownerSort = sortNo;
        } catch (JSONException e) {
            return result;
        }
        return result;
    }

    public static AppApiResponse updateOwner(Owner owner, ArrayList<OwnerHouse> ownerHouses, boolean isChangeHouse) {
        Map<String, Object> params = new HashMap<>();
        params.put("Owner", assemblyOwner(owner, false));
        // Room ids are sent only when isChangeHouse is true and RoomType is 0. Otherwise the
        // literal string "[]" is sent. Here the array goes in as its toString() text, whereas
        // addOwner puts the JSONArray itself.
        params.put("OwnerHouse", isChangeHouse && owner.getRoomType() == 0
                ? assemblyHouse(ownerHouses).toString() : "[]");
        params.put("Images", assemblyImage(owner.pics));
        params.put("RentIP", assemblyRentIP(owner));
        return XUtilsService.getInstance().postSync(URL_UPDATE_OWNER, params);
    }

    public static AppApiResponse deleteOwner(Owner owner, boolean changeMoney) {
        Map<String, Object> params = new HashMap<>();
        params.put("OwnerId", owner.getOwnerId());
        params.put("DelAccountBook", changeMoney ? 1 : 0);
        return XUtilsService.getInstance().postSync(URL_DELETE_OWNER, params);
    }

    /**
     * Renewal sends the owner's rent formatted by float2Str2 and the new end date. A Bill is
     * attached only when ownerBill is non-null, and BillDetail only when that bill also has at
     * least one fee line.
     */
    public static AppApiResponse reletOwner(Owner owner, OwnerBill ownerBill) {
        Map<String, Object> params = new HashMap<>();
        params.put("OwnerId", owner.getOwnerId());
        params.put("Rent", AppUtils.float2Str2(owner.getRentMoney()));
        params.put("EndRental", owner.getEndRental());
        if (ownerBill != null){
            params.put("Bill", assemblyOwnerBill(ownerBill));
            if (ownerBill.ownerBillDetails != null
                    && ownerBill.ownerBillDetails.size() > 0) {
                params.put("BillDetail", assemblyOwnerFee(ownerBill));
            }
        }
        return XUtilsService.getInstance().postSync(URL_RENEW_OWNER, params);
    }

    public static AppApiResponse addOwnerBill(OwnerBill ownerBill) {
        Map<String, Object> params = new HashMap<>();
        // OwnerId is sent as a string by appending "". deleteOwner sends the raw int instead.
        params.put("OwnerId", ownerBill.getOwnerId() + "");
        params.put("Bill", assemblyOwnerBill(ownerBill));
        if (ownerBill.ownerBillDetails != null
                && ownerBill.ownerBillDetails.size() > 0) {
            params.put("BillDetail", assemblyOwnerFee(ownerBill));
        }
        return XUtilsService.getInstance().postSync(URL_ADD_OWNER_BILL, params);
    }

    public static AppApiResponse updateOwnerBill(OwnerBill ownerBill) {
        Map<String, Object> params = new HashMap<>();
        // Here the bill is identified under the key BillId, while deleteOwnerBill uses
        // OwnerBillId.
        params.put("BillId", ownerBill.getOwnerBillId() + "");
        params.put("Bill", assemblyOwnerBill(ownerBill));
        if (ownerBill.ownerBillDetails != null
                && ownerBill.ownerBillDetails.size() > 0) {
            params.put("BillDetail", assemblyOwnerFee(ownerBill));
        }
        return XUtilsService.getInstance().postSync(URL_UPDATE_OWNER_BILL, params);
    }

    public static AppApiResponse deleteOwnerBill(OwnerBill ownerBill, boolean changeMoney) {
        Map<String, Object> params = new HashMap<>();
        params.put("OwnerBillId", ownerBill.getOwnerBillId() + "");
        params.put("DelAccountBook", changeMoney ? 1 : 0);
        return XUtilsService.getInstance().postSync(URL_DELETE_OWNER_BILL, params);
    }

    /**
     * Records payment of thisBill with its ids, pay date, receipt path, remark, voucher images and
     * the caller's ownerBillVersion string. When nextBill is given, the next bill and its fee
     * lines are sent in the same request. Because assemblyOwnerFee is called there without a
     * check, nextBill.ownerBillDetails must be non-null. accountBooks are serialized by
     * BillApi.assemblyABookJson.
     */
    public static AppApiResponse toAccount(OwnerBill thisBill, OwnerBill nextBill,
                                    List<AccountBook> accountBooks, String ownerBillVersion) {
        Map<String, Object> params = new HashMap<>();
        params.put("OwnerId", thisBill.getOwnerId() + "");
        params.put("OwnerBillId", thisBill.getOwnerBillId() + "");
        params.put("PayDate", thisBill.getPayDate());
        params.put("ReceiptPathName", thisBill.getReceiptPathName());
        params.put("OwnerBillVersion", ownerBillVersion);
        params.put("PayRemark", thisBill.getPayRemark());
        params.put("PayVoucher", CustomerApi.assemblyImage(thisBill.getPayVoucher()));
        if (nextBill != null) {
            params.put("NextBill", assemblyOwnerBill(nextBill));
            params.put("NextBillDetail", assemblyOwnerFee(nextBill));
        }
        params.put("AccountBook", BillApi.assemblyABookJson(accountBooks));
        return XUtilsService.getInstance().postSync(URL_PAY_OWNER_BILL, params);
    }

    public static ToAccountResult parseToAccount(String resultStr) {
        ToAccountResult result = new ToAccountResult();
        try {
            JSONObject response = new JSONObject(resultStr);
            // NextBillId defaults to -1 here, not 0 as in parseAddOwner, and a missing FeeIds
            // array gives an empty list. Both fields are assigned only after parsing finishes, so
            // if a read throws, the result keeps billId 0 and idList null.
            int nextBillId = response.has("NextBillId") ? response.getInt("NextBillId") : -1;
            JSONArray feeIds = response.has("FeeIds")
                    ? response.getJSONArray("FeeIds") : null;
            List<String> ids = new ArrayList<>();
            if (feeIds != null){
                for (int i = 0; i < feeIds.length(); i++) {
                    ids.add(feeIds.getString(i));
                }
            }
            result.billId = nextBillId;
            result.idList = ids;
        } catch (JSONException e) {
            return result;
        }
        return result;
    }

    public static AppApiResponse raiseRent(Owner owner, OwnerBill currentBill, OwnerRentIP rentIP, int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("IPDate", rentIP.getiPDate());
        params.put("OwnerId", owner.getOwnerId());
        // OwnerBillId is the current bill's id only when the triggering view id equals
        // R.id.tv_rentip_confirm. Any other id sends 0. Rent and IPMoney are formatted as strings
        // by AppUtils.doble2Str2.
        params.put("OwnerBillId",
                id == R.id.tv_rentip_confirm ? currentBill.getOwnerBillId() : 0);
        params.put("Rent", AppUtils.doble2Str2(rentIP.getRent()));
        params.put("IPMoney", AppUtils.doble2Str2(rentIP.getiPMoney()));
        params.put("IsScale", rentIP.getIsScale());

        return XUtilsService.getInstance().postSync(URL_RAISE_RENT_OWNER, params);
    }

    public static AppApiResponse ownerSort(List<Integer> ownerSorts) {
        Map<String, Object> params = new HashMap<>();
        // The Integer list goes into the map unconverted, unlike the JSONArray values used
        // elsewhere in this class.
        params.put("OwnerIds", ownerSorts);
        return XUtilsService.getInstance().postSync(URL_OWNER_SORT, params);
    }
    //region 实体类
    public static class OwnerAddResult {
        /**
         * Filled by parseAddOwner. Each field is 0 when its reply key is missing or parsing
         * failed.
         */
        public int ownerId;
        public int ownerBillId;
        public int ownerSort;
    }

    public static class ToAccountResult {
        /**
         * Filled by parseToAccount. billId is -1 when the reply lacks NextBillId, and idList stays
         * null only when parsing threw before assignment.
         */
        public int billId;
        public List<String> idList = null;
    }
    //endregion
}
