/*
 * Static request builders for the app's smart-device screens: brand (merchant) binding, custom
 * devices with fee templates, binding supplier houses to rooms, electricity meter switching, and
 * door locks (IC cards, passwords, logs, electronic keys). Each public method copies its arguments
 * into a fresh HashMap under the parameter names the endpoint expects, then passes that map and a
 * URL constant inherited from AppApi to XUtilsService.getInstance().postSync, returning its
 * AppApiResponse unchanged. No fields exist, so calls share no state and need no order among
 * themselves. Several methods choose between an add and an update URL by testing whether the
 * entity's id is zero.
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

import brivario.project.rentalhouse.app.entity.ElecKey;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.SmartDevice;
import brivario.project.rentalhouse.app.entity.SmartDoor;
import brivario.project.rentalhouse.app.entity.SmartHouse;
import brivario.project.rentalhouse.app.entity.SmartLockICCard;
import brivario.project.rentalhouse.app.entity.SmartMerchant;

/**
 * App的接口封装
 * */
public class SmartDeviceApi extends AppApi {

    //region 房屋品牌列表
    public static AppApiResponse getSmartMerchants(){
        // Passes a null map rather than an empty one; how postSync treats that is up to
        // XUtilsService.
        return XUtilsService.getInstance().postSync(URL_GET_SMART_MERCHANT_LIST, null);
    }

    /**
     * The two bind values are forwarded exactly as the merchant object holds them, keyed together
     * with its brandType.
     */
    public static AppApiResponse bindMerchant(SmartMerchant merchant){
        Map<String, Object> params = new HashMap<>();
        params.put("brandType", merchant.getBrandType());
        params.put("bindValue1", merchant.getBindValue1());
        params.put("bindValue2", merchant.getBindValue2());
        return XUtilsService.getInstance().postSync(URL_BIND_MERCHANT, params);
    }

    /**
     * The binding to remove is identified by brandType alone, so one call covers whatever is bound
     * under that brand.
     */
    public static AppApiResponse delMerchant(int brandType){
        Map<String, Object> params = new HashMap<>();
        params.put("brandType", brandType);
        return XUtilsService.getInstance().postSync(URL_DEL_MERCHANT, params);
    }

    public static AppApiResponse getBindHouseByType(int brandType, int customId){
        Map<String, Object> params = new HashMap<>();
        params.put("brandType", brandType);
        params.put("customId", customId);
        return XUtilsService.getInstance().postSync(URL_GET_BIND_HOUSES, params);
    }
    //endregion

    //region 定义杂费
    public static AppApiResponse getBindFees(){
        return XUtilsService.getInstance().postSync(URL_GET_BIND_FEES, null);
    }

    /**
     * A customId of 0 marks a new device: the id is left out of the request and the add URL is
     * used, while any other value is sent and routes to the update URL.
     */
    public static AppApiResponse addOrUpdDevice(SmartMerchant.CustomDevicesBean bean){
        Map<String, Object> params = new HashMap<>();
        if(bean.getCustomId() != 0)
            params.put("customId", bean.getCustomId());
        params.put("deviceId", bean.getDeviceId());
        params.put("customName", bean.getCustomName());
        // The raw fee list is stored first so it is what gets sent when the list is null or empty,
        // or when building the JSON array below fails.
        params.put("fees", bean.getFees());

        try{
            JSONArray feesArray = new JSONArray();
            // For a non-empty list each fee is reduced to an object holding only FeeTempName, e.g.
            // two fees named A and B become [{"FeeTempName":"A"},{"FeeTempName":"B"}]; org.json
            // drops a key put with a null value, so a fee without a name becomes {}.
            if(bean.getFees() != null && bean.getFees().size() > 0) {
                for (SmartMerchant.CustomDevicesBean.FeesBean fee : bean.getFees()) {
                    JSONObject feeObj = new JSONObject();
                    feeObj.put("FeeTempName", fee.getFeeTempName());
                    feesArray.put(feeObj);
                }
                // Replaces the raw list under the same "fees" key; this line is skipped if any put
                // above throws, leaving the raw list in place.
                params.put("fees", feesArray);
            }
        } catch (JSONException ex){
            // 转换失败时保留原始的 fees 列表
        }

        // The URL is chosen by the same customId test that decided whether customId was sent.
        return XUtilsService.getInstance().postSync(
                bean.getCustomId() == 0 ? URL_ADD_CUSTOM_DEVICE : URL_UPD_CUSTOM_DEVICE, params);
    }

    public static AppApiResponse delDevice(int customId){
        Map<String, Object> params = new HashMap<>();
        params.put("customId", customId);
        return XUtilsService.getInstance().postSync(URL_DEL_CUSTOM_DEVICE, params);
    }
    //endregion

    //region 已绑定房屋
    public static AppApiResponse getSmartHouses(String houseId, int customId){
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        params.put("customId", customId);
        return XUtilsService.getInstance().postSync(URL_GET_SMART_HOUSES, params);
    }
    //endregion

    //region 获取该品牌下的房间列表
    public static AppApiResponse getSmartRooms(String houseId, int customId, List<KeyValueInfo> devices){
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        params.put("customId", customId);
        JSONArray devLst = new JSONArray();
        for (KeyValueInfo dev : devices){
            // Each key is converted with toString, so every KeyValueInfo must carry a non-null
            // key.
            devLst.put(dev.key.toString());
        }
        params.put("sdHouseIds", devLst);

        return XUtilsService.getInstance().postSync(URL_GET_SMART_ROOMS, params);
    }

    /**
     * Sends only the checked device keys plus one room object per SmartHouse, all built by
     * getBindRooms with this same houseId.
     */
    public static AppApiResponse bindSmartRooms(String houseId, int customId,
                                                List<KeyValueInfo> devices, List<SmartHouse> houses){
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        params.put("customId", customId);
        JSONArray devLst = new JSONArray();
        for (KeyValueInfo dev : devices){
            if(dev.isChecked())
                devLst.put(dev.key.toString());
        }
        params.put("sdHouseIds", devLst);

        params.put("rooms", getBindRooms(houseId, houses));
        return XUtilsService.getInstance().postSync(URL_BIND_SMART_ROOMS, params);
    }
    /**
     * Builds one JSON object per SmartHouse; every object is stamped with the caller's houseId
     * rather than anything read from the SmartHouse itself.
     */
    private static JSONArray getBindRooms(String houseId, List<SmartHouse> houses){
        JSONArray rooms = new JSONArray();
        // This first object is never used; the loop assigns a new one before each house is filled.
        JSONObject roomObj = new JSONObject();
        for (SmartHouse sh : houses){
            roomObj = new JSONObject();
            try {
                roomObj.put("houseId", houseId);
                roomObj.put("roomId", sh.getRoomId());
                roomObj.put("roomName", sh.getRoomName());
                // Devices always start out as an empty list; no SmartDevice entries from the house
                // are copied.
                roomObj.put("devices", new ArrayList<SmartDevice>());
                roomObj.put("sdDeviceId", sh.getSdDeviceId());
                roomObj.put("sdDeviceName", sh.getSdDeviceName());
                // Appending happens inside the try, so a house whose fields throw JSONException is
                // printed and left out of the array instead of being added half-built.
                rooms.put(roomObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rooms;
    }

    /**
     * Single-room variant of bindSmartRooms; it also filters devices on isChecked but sends one
     * "room" object instead of a "rooms" array.
     */
    public static AppApiResponse bindSmartRoom(String houseId, int customId,
                                                List<KeyValueInfo> devices, SmartHouse house){
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        params.put("customId", customId);
        JSONArray devLst = new JSONArray();
        for (KeyValueInfo dev : devices){
            if(dev.isChecked())
                devLst.put(dev.key.toString());
        }
        params.put("sdHouseIds", devLst);

        // Only roomId and the supplier device id and name are sent, with no houseId or roomName;
        // if a put throws, the partly filled object is still sent.
        JSONObject roomObj = new JSONObject();
        try {
            roomObj.put("roomId", house.getRoomId());
            roomObj.put("sdDeviceId", house.getSdDeviceId());
            roomObj.put("sdDeviceName", house.getSdDeviceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("room", roomObj);
        return XUtilsService.getInstance().postSync(URL_BIND_SMART_ROOM, params);
    }
    //endregion

    //region 获取房间绑定的设备 和 解绑
    public static AppApiResponse getRoomDevices(String roomId){
        Map<String, Object> params = new HashMap<>();
        params.put("RoomId", roomId);
        return XUtilsService.getInstance().postSync(URL_GET_ROOM_DEVICES, params);
    }

    public static AppApiResponse delRoomDevice(int roomBindId){
        Map<String, Object> params = new HashMap<>();
        params.put("roomBindId", roomBindId);
        return XUtilsService.getInstance().postSync(URL_DEL_ROOM_DEVICE, params);
    }
    //endregion

    //region 电表
    public static AppApiResponse meterSupplyOrCut(String roomId, int customId, boolean isCut){
        Map<String, Object> params = new HashMap<>();
        params.put("RoomId", roomId);
        params.put("CustomId", customId);
        return XUtilsService.getInstance().postSync(isCut ? URL_METER_INTERRUPT : URL_METER_ELECTRIFY, params);
    }

    /**
     * Despite the name, this posts to the meter-detail URL with customId and roomId.
     */
    public static AppApiResponse getRoomDevice(int customId, String roomId){
        Map<String, Object> params = new HashMap<>();
        params.put("customId", customId);
        params.put("roomId", roomId);
        return XUtilsService.getInstance().postSync(URL_GET_METER_DETAIL, params);
    }
    //endregion

    //region 锁
    public static AppApiResponse getLockICCards(String roomId){
        Map<String, Object> params = new HashMap<>();
        params.put("RoomId", roomId);
        return XUtilsService.getInstance().postSync(URL_GET_LOCK_CARDS, params);
    }

    /**
     * expireDate is added only for timed cards, with ":00" appended to getEnd(), so an end ending
     * in 18:30 is sent ending in 18:30:00.
     */
    public static AppApiResponse addICCard(SmartLockICCard card){
        Map<String, Object> params = new HashMap<>();
        params.put("RoomId", card.getRoomId());
        params.put("cardNumber", card.getCardNumber());
        params.put("cardName", card.getCardName());
        if(card.isTime())
            params.put("expireDate", card.getEnd() + ":00");
        params.put("gateway", card.getGateway());
        return XUtilsService.getInstance().postSync(URL_ADD_LOCK_CARD, params);
    }

    /**
     * The card is identified by cardId; cardNumber is not resent on update, only name, expiry and
     * gateway.
     */
    public static AppApiResponse updICCard(SmartLockICCard card){
        Map<String, Object> params = new HashMap<>();
        params.put("RoomId", card.getRoomId());
        params.put("cardId", card.getCardId());
        params.put("cardName", card.getCardName());
        if(card.isTime())
            params.put("expireDate", card.getEnd() + ":00");
        params.put("gateway", card.getGateway());
        return XUtilsService.getInstance().postSync(URL_LOCK_CARD_UPD, params);
    }

    public static AppApiResponse delICCard(SmartLockICCard card){
        Map<String, Object> params = new HashMap<>();
        params.put("RoomId", card.getRoomId());
        params.put("cardId", card.getCardId());
        params.put("gateway", card.getGateway());
        return XUtilsService.getInstance().postSync(URL_DEL_LOCK_CARD, params);
    }

    /**
     * Passwords are listed per brand and room, using lower-case keys unlike the IC card calls.
     */
    public static AppApiResponse getLockPwds(int brandType, String roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandType", brandType);
        params.put("roomId", roomId);
        return XUtilsService.getInstance().postSync(URL_GET_LOCK_PWDS, params);
    }

    /**
     * Page size is fixed at 20 per request; pageIndex is passed through unchanged, so its starting
     * value is whatever the caller and server agree on.
     */
    public static AppApiResponse getLockLogs(int brandType, String roomId, int pageIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandType", brandType);
        params.put("roomId", roomId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 20);
        return XUtilsService.getInstance().postSync(URL_GET_LOCK_LOGS, params);
    }

    /**
    * path 为 1 时只提交 path、gateway、BrandType 和 RoomId
     * */
    public static AppApiResponse addOrUpdPwd(SmartDoor door, int path, String phone){
        Map<String, Object> params = new HashMap<>();
        if(path == 1){
            params.put("path", path);
            // In the path 1 branch the gateway is fixed at 2 instead of taken from the door.
            params.put("gateway", 2);
        } else {
            if (door.getId() != 0)
                params.put("id", door.getId());
            else
                params.put("path", path);

            params.put("name", door.getName());
            if (!TextUtils.isEmpty(door.getPwd()))
                params.put("password", door.getPwd());
            if (door.isTime())
                params.put("expireDate", door.getEnd() + ":00");
            if (!TextUtils.isEmpty(phone))
                params.put("phone", phone);
            params.put("RoomId", door.getRoomId());
            params.put("gateway", door.getGateway());
        }
        // Added for both branches, so the path 1 request carries path, gateway, BrandType and
        // RoomId.
        params.put("BrandType", door.getBrandType());
        params.put("RoomId", door.getRoomId());
        // The URL depends only on door id, not on path: id 0 goes to the add URL, anything else to
        // the update URL.
        return XUtilsService.getInstance().postSync(
                door.getId() == 0 ? URL_ADD_LOCK_PWD : URL_UPD_LOCK_PWD, params);
    }

    /**
     * Deletion needs the password id plus brandType and roomId.
     */
    public static AppApiResponse delDoorPwd(SmartDoor door){
        Map<String, Object> params = new HashMap<>();
        params.put("id", door.getId());
        params.put("brandType", door.getBrandType());
        params.put("roomId", door.getRoomId());
        return XUtilsService.getInstance().postSync(URL_DEL_LOCK_PWD, params);
    }

    /**
     * Only the device's room is sent; its brand type is not used for this lookup.
     */
    public static AppApiResponse getLockInfo(SmartDevice dev){
        Map<String, Object> params = new HashMap<>();
        params.put("RoomId", dev.getRoomId());
        return XUtilsService.getInstance().postSync(URL_GET_LOCK_INFO, params);
    }

    public static AppApiResponse doLock(SmartDevice dev, boolean isLock){
        Map<String, Object> params = new HashMap<>();
        params.put("BrandType", dev.getBrandType());
        params.put("RoomId", dev.getRoomId());
        // The flag is inverted into the Type code: locking sends 0, unlocking sends 1.
        params.put("Type", !isLock ? 1 : 0);
        return XUtilsService.getInstance().postSync(URL_DO_LOCK, params);
    }

    /**
     * records is forwarded as one string, unparsed and unchecked.
     */
    public static AppApiResponse uploadLockLog(SmartDevice dev, String records){
        Map<String, Object> params = new HashMap<>();
        params.put("BrandType", dev.getBrandType());
        params.put("RoomId", dev.getRoomId());
        params.put("Records", records);
        return XUtilsService.getInstance().postSync(URL_UPLOAD_LOCK_LOG, params);
    }

    /**
     * Same URL as the (brandType, roomId) overload below, but also sends the key's id under "id"
     * rather than "keyId".
     */
    public static AppApiResponse getElecKeys(ElecKey key) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", key.getKeyId());
        params.put("brandType", key.getBrandType());
        params.put("roomId", key.getRoomId());
        return XUtilsService.getInstance().postSync(URL_GET_LOCK_KEYS, params);
    }

    public static AppApiResponse delElecKey(ElecKey key){
        Map<String, Object> params = new HashMap<>();
        params.put("keyId", key.getKeyId());
        params.put("brandType", key.getBrandType());
        params.put("roomId", key.getRoomId());
        return XUtilsService.getInstance().postSync(URL_DEL_LOCK_KEY, params);
    }

    /**
     * Toggles the current state: a key that isFreeze is posted to the unfreeze URL, any other to
     * the freeze URL, with identical parameters.
     */
    public static AppApiResponse freezeElecKey(ElecKey key){
        Map<String, Object> params = new HashMap<>();
        params.put("keyId", key.getKeyId());
        params.put("brandType", key.getBrandType());
        params.put("roomId", key.getRoomId());
        return XUtilsService.getInstance().postSync(
                key.isFreeze() ? URL_UN_FREEZE_KEY : URL_FREEZE_KEY, params);
    }

    public static AppApiResponse getElecKeys(int brandType, String roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("brandType", brandType);
        params.put("roomId", roomId);
        return XUtilsService.getInstance().postSync(URL_GET_LOCK_KEYS, params);
    }

    /**
     * A keyId of 0 means a new key: the receiver's username is sent and the add URL used;
     * otherwise only keyId is sent and the update URL used, so the two identifiers never appear
     * together.
     */
    public static AppApiResponse addOrUpdKey(ElecKey key){
        Map<String, Object> params = new HashMap<>();
        if(key.getKeyId() == 0)
            params.put("receiverUsername", key.getUsername());
        else
            params.put("keyId", key.getKeyId());

        // Timed keys get the same ":00" suffix on their end value as cards and passwords.
        if (key.isTime())
            params.put("expireDate", key.getEnd() + ":00");
        params.put("BrandType", key.getBrandType());
        params.put("RoomId", key.getRoomId());
        params.put("keyName", key.getKeyName());
        params.put("keyRight", key.getKeyRight());
        params.put("remoteEnable", key.getRemoteEnable());

        return XUtilsService.getInstance().postSync(
                key.getKeyId() == 0 ? URL_ADD_LOCK_KEY : URL_UPD_LOCK_KEY, params);
    }
    //endregion
}
