/*
 * Exchanges incremental sync data with the server and turns the reply into local entity objects.
 * SynchroDataFormServer reports the locally stored version of each module. parseSynchroData then
 * splits the server's reply into one SyncDataResult per module, holding delete ids, an extra id
 * list and converted rows. getUpdateObjs picks a to* converter by module id, and each converter
 * maps the numbered keys c1, c2 and so on of every row onto the setters of one entity type, with
 * private helpers for nested arrays. Converters use getters that throw JSONException on a missing
 * key, parseSynchroData stops at the first such error, and the class keeps no state between calls.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillCostItem;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillFeeSnap;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.DataVersion;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.FeeTemplateHide;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.MeterSmartBind;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendDetail;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.ReceiptPath;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;
import brivario.project.rentalhouse.app.login.UserInformationBeanNew;

/**
 * Every method shown is static and the only nested type is a plain result holder, so nothing needs
 * an instance of SynchroDataApi and calls do not affect each other.
 */
public class SynchroDataApi extends AppApi {

    /**
     * Builds the request that asks the server for changes since the local versions. Each stored
     * DataVersion row becomes an object with keys M, V and S taken from its module id, version and
     * sum version, all sent as strings. For example, module 3 at version 7 with sum 12 becomes
     * {"M":"3","V":"7","S":"12"}.
     */
    public static AppApiResponse SynchroDataFormServer() {
        // Sent as is when findAll returns null or an empty list, or when reading fails. json is
        // replaced only after the whole array is built, so an exception part-way through the loop
        // still sends "[]".
        String json = "[]";

        try {
            List<DataVersion> list = DataBaseHelper.getDbUtils().findAll(DataVersion.class);
            if (list != null && list.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (DataVersion dataVersion : list) {
                    JSONObject j = new JSONObject();
                    j.put("M", String.valueOf(dataVersion.getModuleId()));
                    j.put("V", String.valueOf(dataVersion.getVersion()));
                    j.put("S", String.valueOf(dataVersion.getSumVersion()));
                    jsonArray.put(j);
                }
                json = jsonArray.toString();
            }
        } catch (Exception ex) {
            // The error is only printed. Execution falls through, so the request is still posted
            // with whatever json holds at this point.
            ex.printStackTrace();
        }

        Map<String, Object> map = new HashMap<>();
        // The version list travels as a JSON string inside the form map, not as a nested
        // structure, so the server must parse it a second time.
        map.put("SyncModule", json);
        // The OS value is the fixed string "2" on every call.
        map.put("OS", "2");
        // Returns whatever postSync yields for URL_USER_SYNC. This method does not inspect the
        // response.
        return XUtilsService.getInstance().postSync(AppApi.URL_USER_SYNC, map);
    }


    /**
     * Produces one SyncDataResult for each element of the top-level Data array, in the same order.
     * A reply without Data gives an empty list, and so does text that is not a JSON object. The
     * method never returns null.
     */
    public static List<SyncDataResult> parseSynchroData(String json) {


        List<SyncDataResult> syncDataResultList = new ArrayList<>();

        try {
            // Malformed text throws JSONException here, and the catch at the end turns it into an
            // empty result.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("Data")) {
                JSONArray syncDatas = jsonObject.getJSONArray("Data");
                // Each element describes one module: MId and MVS are required numbers, and the
                // optional keys D, E and T are read below.
                for (int i = 0; i < syncDatas.length(); i++) {

                    JSONObject syncData = syncDatas.getJSONObject(i);
                    // If MId or MVS is missing or not numeric, getInt throws. The catch then ends
                    // the whole loop, and the modules parsed before this one are still returned.
                    int MId = syncData.getInt("MId");
                    int MVS = syncData.getInt("MVS");
                    JSONArray deleteIds = null;

                    // Key "D" holds the ids to delete. "E" holds the row objects to convert. "T"
                    // holds a further id list that is stored as Ids.
                    // An absent key leaves the matching field null. A present but empty array
                    // gives an empty list for "D" and "T", but null updateObjs for "E".
                    if (syncData.has("D")) {
                        deleteIds = syncData.getJSONArray("D");
                    }
                    JSONArray updatejsonArr = null;
                    if (syncData.has("E")) {
                        updatejsonArr = syncData.getJSONArray("E");
                    }

                    JSONArray Ids = null;
                    if (syncData.has("T")) {
                        Ids = syncData.getJSONArray("T");
                    }

                    SyncDataResult selectSyncDataResultEntity = new SyncDataResult();
                    // The entry joins the result list before its fields are set. If a later read
                    // in this iteration throws, the list keeps this entry with only the fields
                    // filled so far, and every later module is skipped.
                    syncDataResultList.add(selectSyncDataResultEntity);

                    selectSyncDataResultEntity.MId = MId;
                    selectSyncDataResultEntity.MVS = MVS;

                    List<String> deleteIdList = null;
                    // deleteIds stays null, not empty, when D is absent, so consumers must check
                    // for null before iterating.
                    if (deleteIds != null) {
                        deleteIdList = new ArrayList<>();
                        for (int j = 0; j < deleteIds.length(); j++) {
                            deleteIdList.add(deleteIds.getString(j));
                        }
                        selectSyncDataResultEntity.deleteIds = deleteIdList;
                    }

                    // T is copied the same way as D into a separate list of strings, kept apart
                    // from the delete ids.
                    if (Ids != null) {
                        List<String> idList = new ArrayList<>();
                        for (int j = 0; j < Ids.length(); j++) {
                            idList.add(Ids.getString(j));
                        }
                        selectSyncDataResultEntity.Ids = idList;
                    }

                    // The element type of updateObjs depends on MId, because getUpdateObjs chooses
                    // the converter from it. Consumers must cast by module id.
                    selectSyncDataResultEntity.updateObjs = getUpdateObjs(MId, updatejsonArr);


                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught. Other runtime exceptions from converters reach the
            // caller and no partial list is returned. One example is NumberFormatException from
            // Integer.parseInt in the tenant converters.
            e.printStackTrace();

        }
        return syncDataResultList;

    }


    /**
     * Sends the E array to the converter for MId. It returns null when the array is null, when it
     * is empty, or when MId matches no case. A JSONException from a converter propagates to
     * parseSynchroData.
     */
    public static List<Object> getUpdateObjs(int MId, JSONArray updatejsonArr) throws JSONException {
        List<Object> list = null;
        // Converters repeat this null-or-empty check themselves, so they return null on empty
        // input even when called directly.
        if (updatejsonArr != null && updatejsonArr.length() != 0) {
            // 按模块ID选择解析方法
            switch (MId) {

                case SynchroDataUtil.ACCOUNTBOOK:
                    list = toAccountBook(updatejsonArr);
                    break;
                case SynchroDataUtil.HOUSE:
                    list = toHouse(updatejsonArr);
                    break;
                // The HOUSE_SORT and ROOM_SORT modules reuse the House and Room classes but fill
                // only id and order. Consumers must tell them apart from full rows by MId, not by
                // class.
                case SynchroDataUtil.HOUSE_SORT:
                    list = toHouseSort(updatejsonArr);
                    break;
                case SynchroDataUtil.ROOM:
                    list = toRoom(updatejsonArr);
                    break;
                case SynchroDataUtil.ROOM_SORT:
                    list = toRoomSort(updatejsonArr);
                    break;
                case SynchroDataUtil.TENANTS:
                    list = toTenants(updatejsonArr);
                    break;

                case SynchroDataUtil.OWNER:
                    list = toOwner(updatejsonArr);
                    break;

                case SynchroDataUtil.OWNERHOUSE:
                    list = toOwnerHouse(updatejsonArr);
                    break;

                case SynchroDataUtil.TENANTSHISTORY:
                    list = toTenantsHistroy(updatejsonArr);
                    break;

                case SynchroDataUtil.BILL_SNAP:
                    list = toBill_Snap(updatejsonArr);
                    break;
                case SynchroDataUtil.BILL:
                    list = toBill(updatejsonArr);
                    break;
                case SynchroDataUtil.REMIND:
                    list = toRemind(updatejsonArr);
                    break;
                case SynchroDataUtil.BILLTEMPLET:
                    list = toBillTemplet(updatejsonArr);
                    break;
                case SynchroDataUtil.BANKINFO:
                    list = toBankInfo(updatejsonArr);
                    break;
                case SynchroDataUtil.BANKACCOUT:
                    list = toBankAccount(updatejsonArr);
                    break;
                case SynchroDataUtil.ROOMTABLENUMBER:
                    list = toRoomTableNumber(updatejsonArr);
                    break;
                case SynchroDataUtil.CALCULATECOSTS:
                    list = toCalculateCosts(updatejsonArr);
                    break;
                case SynchroDataUtil.NOTICEGROUP_SYS:
                    list = toNoticeGroup_SYS(updatejsonArr);
                    break;
                case SynchroDataUtil.NOTICEGROUP_CUS:
                    list = toNoticeGroup_CUS(updatejsonArr);
                    break;
                case SynchroDataUtil.NOTICETEMP:
                    list = toNoticeTemp(updatejsonArr);
                    break;
                case SynchroDataUtil.USERINFO:
                    list = toUserInfo(updatejsonArr);
                    break;
                case SynchroDataUtil.SUBUSERS:
                    list = toSubUser(updatejsonArr);
                    break;
                case SynchroDataUtil.SUBUSERS_OPR:
                    list = toSubUserOpration(updatejsonArr);
                    break;
                case SynchroDataUtil.ROOMPUBLICITEM:
                    list = toRoomPublicItem(updatejsonArr);
                    break;
                case SynchroDataUtil.FEETEMPLATE:
                    list = toFeeTemplate(updatejsonArr);
                    break;
                case SynchroDataUtil.FEETEMPLATEHIDE:
                    list = toFeeTemplateHide(updatejsonArr);
                    break;
                // This module yields HouseBillTemplate link objects, not FeeTemplate objects, even
                // though its name resembles FEETEMPLATE.
                case SynchroDataUtil.HOUSE_FEETEMPLATE:
                    list = toHouseFeeTemplate(updatejsonArr);
                    break;
                case SynchroDataUtil.WECHATNOTICE:
                    list = toWeChatNotice(updatejsonArr);
                    break;
                case SynchroDataUtil.ONLINEINFO:
                    list = toOnlineInfo(updatejsonArr);
                    break;
                case SynchroDataUtil.NOTICESEND:
                    list = toNoticeSend(updatejsonArr);
                    break;
                case SynchroDataUtil.NOTICESENDTENANT:
                    list = toNoticeSendTenant(updatejsonArr);
                    break;
                // OWNERBILL and OWNERBILLDETAIL both produce OwnerBill objects. The detail module
                // fills only the id and the detail list, so MId decides how each one is read.
                case SynchroDataUtil.OWNERBILL:
                    list = toOwnerBill(updatejsonArr);
                    break;
                case SynchroDataUtil.OWNERBILLDETAIL:
                    list = toOwnerBillDetail(updatejsonArr);
                    break;
                case SynchroDataUtil.METER_SMART:
                    list = toMeterSmart(updatejsonArr);
                    break;
                case SynchroDataUtil.RECEIPT_PATH:
                    list = toReceiptPath(updatejsonArr);
                    break;

            }
        }
        return list;
    }

    /**
     * Maps each row to an AccountBook. Key numbers do not follow setter order: the tenant name
     * comes from c15, placed between c3 and c4, and c16 to c32 follow afterwards. Add new keys by
     * number, not by position. Flags c22 and c24 become true only when the value is exactly 1, so
     * any other number, 2 included, reads as false.
     */
    public static List<Object> toAccountBook(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            AccountBook t_account = new AccountBook();

            t_account.setId(e.getString("c1"));
            t_account.setHouseName(e.getString("c2"));
            t_account.setRoomName(e.getString("c3"));
            t_account.setTenantName(e.getString("c15"));
            t_account.setReason(e.getString("c4"));
            t_account.setMoney(e.getString("c5"));
            t_account.setPayDate(e.getString("c6"));
            t_account.setToAccountDate(e.getString("c7"));
            t_account.setPayPeriodsNumber(e.getString("c8"));
            t_account.setPayPeriodsUnit(e.getString("c9"));
            // c10, c11, c14 and the other getInt fields are stored as the raw numbers the server
            // sends; only c22 and c24 are turned into booleans.
            t_account.setToAccount(e.getInt("c10"));
            t_account.setAlertDay(e.getInt("c11"));
            t_account.setAlertHour(e.getString("c12"));
            t_account.setAlertMinute(e.getString("c13"));
            t_account.setType(e.getInt("c14"));
            t_account.setRemark(e.getString("c16"));
            t_account.setHouseId(e.getString("c17"));
            t_account.setOwnerType(e.getInt("c18"));
            t_account.setRepeat(e.getInt("c19"));
            t_account.setStartDate(e.getString("c20"));
            t_account.setEndDate(e.getString("c21"));
            t_account.setCycleSwitch(e.getInt("c22") == 1);
            t_account.setBillId(e.getString("c23"));
            t_account.setOnlinePay(e.getInt("c24") == 1);
            t_account.setReceiptPathName(e.getString("c25"));
            t_account.setRoomId(e.getString("c26"));
            t_account.setTenantId(e.getString("c27"));
            t_account.setBillView(e.getInt("c28"));
            t_account.setBillSent(e.getInt("c29"));
            t_account.setTenantMarkPay(e.getInt("c30"));
            t_account.setTenantMarkPayDate(e.getString("c31"));
            t_account.setPrintStatus(e.getInt("c32"));
            list.add(t_account);

        }
        return list;
    }


    /**
     * Builds House rows with bank-account links (c7) and facility names (c8) nested inside. Key c4
     * is not read. Both nested arrays must be present. An empty array gives an empty list on the
     * house, not null, because the lists are created before the loops.
     */
    public static List<Object> toHouse(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            House t_house = new House();

            t_house.setId(e.getString("c1"));
            t_house.setHouseName(e.getString("c2"));
            t_house.setHouseType(e.getInt("c3"));
            // The order is read with getLong here. toHouseSort reads the same setter from an int.
            t_house.setOrderNum(e.getLong("c5"));
            t_house.setUseFeeTemplate(e.getInt("c6") == 1);

            //银行信息表
            JSONArray array_c7 = e.getJSONArray("c7");
            // Each HouseBankAccount keeps the house id sent in its own c2 instead of taking
            // t_house's id, so the link ties to whatever house the server names.
            t_house.bankAccountList = new ArrayList<>();
            for (int j = 0; j < array_c7.length(); j++) {
                JSONObject e_c7 = array_c7.getJSONObject(j);
                HouseBankAccount b_bank = new HouseBankAccount();
                b_bank.setId(e_c7.getString("c1"));
                b_bank.setHouseId(e_c7.getString("c2"));
                b_bank.setBankId(e_c7.getInt("c3"));
                t_house.bankAccountList.add(b_bank);
            }

            // c8 holds plain strings rather than objects. Each string is wrapped in a Facilities
            // object with only its name set.
            JSONArray array_c8 = e.getJSONArray("c8");
            t_house.facilitiesList = new ArrayList<>();
            for (int j = 0; j < array_c8.length(); j++) {
                Facilities b_facilities = new Facilities();
                b_facilities.setFacilitiesName(array_c8.getString(j));
                t_house.facilitiesList.add(b_facilities);
            }

            t_house.setProvince(e.getString("c9"));
            t_house.setCity(e.getString("c10"));
            t_house.setDistrict(e.getString("c11"));

            // getDouble accepts integer JSON values as well, so a coordinate sent as 120 is stored
            // as 120.0.
            t_house.setLongitude(e.getDouble("c12"));
            t_house.setLatitude(e.getDouble("c13"));
            t_house.setManageType(e.getInt("c14"));
            t_house.setElevator(e.getInt("c15"));
            t_house.setAddress(e.getString("c16"));
            t_house.setTotalFloor(e.getInt("c17"));
            t_house.setTownShip(e.getString("c18"));
            t_house.setRegion(e.getString("c19"));

            list.add(t_house);

        }
        return list;
    }


    /**
     * Produces partial House objects that carry only the id (c1) and the order number (c2). Every
     * other House field keeps the value a fresh House starts with.
     */
    public static List<Object> toHouseSort(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            House t_house = new House();
            t_house.setId(e.getString("c1"));
            t_house.setOrderNum(e.getInt("c2"));
            list.add(t_house);

        }
        return list;
    }


    /**
     * Each row links a house, whose string id is in c3, to a template id (c1) and a fee template
     * id (c2), both read as ints.
     */
    public static List<Object> toHouseFeeTemplate(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            HouseBillTemplate temp = new HouseBillTemplate();
            temp.setTempId(e.getInt("c1"));
            temp.setFeeTempId(e.getInt("c2"));
            temp.setHouseId(e.getString("c3"));


            list.add(temp);

        }
        return list;
    }

    /**
     * Builds a Room with its detail items, pictures, rental listing, highlights and requirements
     * nested inside. The nested keys c6, c8, c9, c10 and c11 must all be present, and c9 must be
     * an object, not an array. Key c7 is not read.
     */
    public static List<Object> toRoom(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            Room t_room = new Room();

            t_room.setId(e.getString("c1"));
            t_room.setRoomName(e.getString("c2"));
            t_room.setCreateTime(e.getString("c3"));
            t_room.setHouseId(e.getString("c4"));
            t_room.setOrderNum(e.getInt("c5"));

            JSONArray array_c6 = e.getJSONArray("c6");
            t_room.itemList = new ArrayList<>();
            for (int j = 0; j < array_c6.length(); j++) {
                JSONObject e_c6 = array_c6.getJSONObject(j);
                RoomItem item = new RoomItem();
                // Items are given the parent room's id, which was set just above, rather than
                // reading an id from the item JSON. The room id must therefore be set before this
                // loop.
                item.setRoomId(t_room.getId());
                item.setItemName(e_c6.getString("c1"));
                item.setItemValue(e_c6.getString("c2"));
                item.setOrderNum(e_c6.getLong("c3"));
                t_room.itemList.add(item);
            }

            JSONArray array_c8 = e.getJSONArray("c8");
            // getPics assigns new random ids, so the same picture gets a different local id on
            // every sync of this room.
            t_room.pics = getPics(t_room.getId(), array_c8);


            // Key c1 of the listing object is not read. Its house id and room id come from its own
            // c2 and c3, not from the enclosing room.
            JSONObject e_c9 = e.getJSONObject("c9");
            ForRent forrent = new ForRent();
            forrent.setHousetId(e_c9.getString("c2"));
            forrent.setRoomId(e_c9.getString("c3"));
            forrent.setRentType(e_c9.getInt("c4"));
            forrent.setCheckInDate(e_c9.getString("c5"));
            forrent.setContact(e_c9.getString("c6"));
            forrent.setTel(e_c9.getString("c7"));
            forrent.setStatus(e_c9.getInt("c8"));
            forrent.setGender(e_c9.getInt("c9"));
            forrent.setPublishTime(e_c9.getString("c10"));
            forrent.setOffShelvesTime(e_c9.getString("c11"));
            t_room.setForRent(forrent);


            JSONArray array_c10 = e.getJSONArray("c10");
            // Highlights and requirements keep the ids the server sends for them. Only pictures
            // get newly generated ids.
            t_room.highLightses = getLights(t_room.getId(), array_c10);

            JSONArray array_c11 = e.getJSONArray("c11");
            t_room.requires = getRequire(t_room.getId(), array_c11);

            t_room.setBedroom(e.getInt("c12"));
            t_room.setLivingroom(e.getInt("c13"));
            t_room.setKitchens(e.getInt("c14"));
            t_room.setToilets(e.getInt("c15"));
            // Area and rent are read as doubles. Room counts, floor numbers and deposit or rent
            // multiples are read as ints.
            t_room.setArea(e.getDouble("c16"));
            t_room.setFloor(e.getInt("c17"));
            t_room.setRent(e.getDouble("c18"));
            t_room.setDepositNum(e.getInt("c19"));
            t_room.setRentNum(e.getInt("c20"));
            t_room.setElevator(e.getInt("c21"));
            t_room.setBuildingNo(e.getString("c22"));
            t_room.setTotalFloor(e.getInt("c23"));

            list.add(t_room);

        }
        return list;
    }


    /**
     * Like toHouseSort, each Room carries only its id (c1) and order (c2) for the ROOM_SORT
     * module.
     */
    public static List<Object> toRoomSort(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            Room t_room = new Room();
            t_room.setId(e.getString("c1"));
            t_room.setOrderNum(e.getInt("c2"));
            list.add(t_room);

        }
        return list;
    }

    /**
     * Builds a Customer with identity documents (c22), extra cost items (c23), pictures (c27) and
     * rent increases (c29). Keys c17, c18 and c21 are not read. Both payment-period codes pass
     * through AppUtils.PaymentPeriodsServceToLocal, which turns the server's int code into the
     * String the entity stores.
     */
    public static List<Object> toTenants(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            Customer t_customer = new Customer();

            t_customer.setId(e.getString("c1"));
            t_customer.setName(e.getString("c2"));
            t_customer.setPhone(e.getString("c3"));
            t_customer.setRentalStartDate(e.getString("c4"));
            t_customer.setLeaseTime(e.getString("c5"));
            t_customer.setPaymentNum(e.getInt("c6"));
            // c7 goes through getString and then Integer.parseInt, so a value such as "3" parses.
            // "3.0" or an empty string throws NumberFormatException, which parseSynchroData does
            // not catch.
            String paymentPeriods = AppUtils.PaymentPeriodsServceToLocal(Integer.parseInt(e.getString("c7")));    //付款方式转换
            t_customer.setPaymentPeriods(paymentPeriods);
            t_customer.setRent(e.getDouble("c8"));
            t_customer.setDeposit(e.getDouble("c9"));
            t_customer.setTotalCustomer(e.getInt("c10"));
            // The remind flag is true only for the value 1.
            t_customer.setRemind(e.getInt("c11") == 1);
            t_customer.setRemindDay(e.getInt("c12"));
            t_customer.setRemindHour(e.getInt("c13"));
            t_customer.setRemindMrinute(e.getInt("c14"));
            t_customer.setRemark(e.getString("c15"));
            t_customer.setBindCode(e.getString("c16"));
            t_customer.setRoomId(e.getString("c19"));

            t_customer.setCreateTime(e.getString("c20"));

            //身份证信息
            JSONArray array_c22 = e.getJSONArray("c22");
            t_customer.identities = new ArrayList<>();
            for (int j = 0; j < array_c22.length(); j++) {
                // getCustomerIdentity reads element j itself, so this loop supplies only the
                // indexes. The list is created first, so an empty c22 leaves an empty list.
                t_customer.identities.add(getCustomerIdentity(array_c22, j));
            }

            //账单费用表
            JSONArray array_c23 = e.getJSONArray("c23");
            t_customer.costItems = new ArrayList<>();
            for (int j = 0; j < array_c23.length(); j++) {
                t_customer.costItems.add(getCustomerCost(array_c23, j));
            }

            t_customer.setBillCategory(e.getInt("c24"));


            t_customer.setPaymentNum_hydropower(e.getInt("c25"));
            // c26 uses getInt directly, unlike c7. A numeric string is coerced by org.json, and a
            // non-numeric value throws JSONException, which parseSynchroData does catch.
            t_customer.setPaymentPeriods_hydropower(AppUtils.PaymentPeriodsServceToLocal(e.getInt("c26")));
            JSONArray array_c27 = e.getJSONArray("c27");
            // Pictures get the customer id as their foreign id, and that id must already be set
            // from c1.
            t_customer.pics = getPics(t_customer.getId(), array_c27);

            t_customer.setTenantBindStatus(e.getInt("c28"));
            JSONArray array_c29 = e.getJSONArray("c29");
            t_customer.rentIPList = new ArrayList<>();
            for (int j = 0; j < array_c29.length(); j++) {
                t_customer.rentIPList.add(getCustomerRentIp(array_c29, j));
            }

            t_customer.setAdvanceDays(e.getInt("c30"));
            t_customer.setCostAdvanceDays(e.getInt("c31"));
            t_customer.seteCAmount(e.getInt("c32"));

            list.add(t_customer);

        }
        return list;
    }

    /**
     * Builds a CustomerHistory with the same helpers as toTenants, but the keys are numbered
     * differently: identities are c16, pictures c17, rent increases c29 and room id c30. Keys c15
     * and c22 to c28 are not read. A change to the tenant layout does not carry over here
     * automatically.
     */
    public static List<Object> toTenantsHistroy(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            CustomerHistory t_customer = new CustomerHistory();

            t_customer.setId(e.getString("c1"));
            t_customer.setCustomerName(e.getString("c2"));
            t_customer.setPhone(e.getString("c3"));
            t_customer.setRentalStartDate(e.getString("c4"));
            t_customer.setLeaseTime(e.getString("c5"));
            t_customer.setPaymentNum(e.getInt("c6"));
            // Parsed the same way as in toTenants: c7 must be an integer in string form, or a
            // NumberFormatException escapes the JSONException handling.
            String paymentPeriods = AppUtils.PaymentPeriodsServceToLocal(Integer.parseInt(e.getString("c7")));    //付款方式转换
            t_customer.setPaymentPeriods(paymentPeriods);
            t_customer.setRent(e.getDouble("c8"));
            t_customer.setDeposit(e.getDouble("c9"));
            t_customer.setTotalCustomer(e.getInt("c10"));
            t_customer.setRemark(e.getString("c11"));
            t_customer.setHouseName(e.getString("c12"));
            t_customer.setRoomName(e.getString("c13"));
            t_customer.setRelieveDate(e.getString("c14"));

            JSONArray array_c16 = e.getJSONArray("c16");
            t_customer.identities = new ArrayList<>();
            for (int j = 0; j < array_c16.length(); j++) {
                t_customer.identities.add(getCustomerIdentity(array_c16, j));
            }

            JSONArray array_c17 = e.getJSONArray("c17");
            t_customer.pics = getPics(t_customer.getId(), array_c17);

            t_customer.setBillCategory(e.getInt("c18"));
            t_customer.setPaymentNum_hydropower(e.getInt("c19"));
            t_customer.setPaymentPeriods_hydropower(AppUtils.PaymentPeriodsServceToLocal(e.getInt("c20")));

            t_customer.setHouseId(e.getString("c21"));
            // Rent increases use getCustomerRentIp, so the history and current-tenant rows share
            // one element format.
            JSONArray rentIPList = e.getJSONArray("c29");
            t_customer.rentIPList = new ArrayList<>();
            for (int j = 0; j < rentIPList.length(); j++) {
                t_customer.rentIPList.add(getCustomerRentIp(rentIPList, j));
            }

            t_customer.setRoomId(e.getString("c30"));

            t_customer.setAdvanceDays(e.getInt("c31"));

            t_customer.setCostAdvanceDays(e.getInt("c32"));
            t_customer.seteCAmount(e.getInt("c33"));

            list.add(t_customer);

        }
        return list;
    }


    //图片私有方法
    private static List<Picture> getPics(String id, JSONArray array_pics) throws JSONException {
        // Each picture gets a new random UUID and the owner id passed in. c1 is the picture URL
        // and c2 its sort number. An empty array gives an empty list, and every element must be an
        // object.
        List<Picture> pics = new ArrayList<>();
        for (int n = 0; n < array_pics.length(); n++) {
            JSONObject e_pic = array_pics.getJSONObject(n);
            Picture pic = new Picture();
            pic.setId(UUID.randomUUID().toString());
            pic.setForeignId(id);
            pic.setWxutUrl(e_pic.getString("c1"));
            pic.setSortNo(e_pic.getInt("c2"));
            pics.add(pic);
        }
        return pics;
    }


    //房源亮点私有方法
    private static List<HighLights> getLights(String id, JSONArray array_pics) throws JSONException {
        // Highlights keep the server id from c1, with the name in c2 and the sort number in c3. No
        // room id is set on them here, so they reach the room only through the list the caller
        // stores.
        List<HighLights> lights = new ArrayList<>();
        for (int n = 0; n < array_pics.length(); n++) {
            JSONObject e_pic = array_pics.getJSONObject(n);
            HighLights light = new HighLights();
            light.setId(e_pic.getInt("c1"));
            light.setHighLightName(e_pic.getString("c2"));
            light.setSortNo(e_pic.getInt("c3"));
            lights.add(light);
        }
        return lights;
    }


    //房源要求私有方法
    private static List<Require> getRequire(String id, JSONArray array_pics) throws JSONException {
        // Requirements follow the same shape as highlights: id c1, name c2, sort c3. No room id is
        // set on them here.
        List<Require> requires = new ArrayList<>();
        for (int n = 0; n < array_pics.length(); n++) {
            JSONObject e_pic = array_pics.getJSONObject(n);
            Require require = new Require();
            require.setId(e_pic.getInt("c1"));
            require.setRequireName(e_pic.getString("c2"));
            require.setSortNo(e_pic.getInt("c3"));
            requires.add(require);
        }
        return requires;
    }

    //身份证私有信息方法
    private static Identity getCustomerIdentity(JSONArray array_c22, int j) throws JSONException {
        // Reads one identity document from element j. The tenant id comes from the element's own
        // c8, not from the caller. The numeric flags c9, c10 and c12 are stored as ints, as sent.
        Identity identity = new Identity();
        JSONObject e_c22 = array_c22.getJSONObject(j);
        identity.setId(e_c22.getInt("c1"));
        identity.setIdentityCode(e_c22.getString("c2"));
        identity.setName(e_c22.getString("c3"));
        identity.setGender(e_c22.getInt("c4"));
        identity.setNation(e_c22.getString("c5"));
        identity.setBrithDay(e_c22.getString("c6"));
        identity.setAddress(e_c22.getString("c7"));
        identity.setTenantId(e_c22.getString("c8"));
        identity.setVerify(e_c22.getInt("c9"));
        identity.setContact(e_c22.getInt("c10"));
        identity.setSortNo(e_c22.getInt("c11"));
        identity.setScan(e_c22.getInt("c12"));
        identity.setTel(e_c22.getString("c13"));
        identity.setFrontImgUrl(e_c22.getString("c14"));
        identity.setBehindImgUrl(e_c22.getString("c15"));
        return identity;
    }

    //账单费用私有方法
    private static CustomerBillCostItem getCustomerCost(JSONArray array_c23, int j) throws JSONException {
        // Cost items keep the server's string id from c1. The amount in c3 is read as a double.
        CustomerBillCostItem cost = new CustomerBillCostItem();
        JSONObject e_c23 = array_c23.getJSONObject(j);
        cost.setId(e_c23.getString("c1"));
        cost.setItemName(e_c23.getString("c2"));
        cost.setItemValue(e_c23.getDouble("c3"));
        return cost;
    }

    //租金涨幅私有方法
    private static RentIP getCustomerRentIp(JSONArray rentIPList, int j) throws JSONException {
        // The tenant id comes from c2. Key c1 is not read here, whereas getOwnerRentIPs stores its
        // c1 as the id.
        RentIP rentIP = new RentIP();
        JSONObject rentIPJson = rentIPList.getJSONObject(j);
        rentIP.setTenantId(rentIPJson.getString("c2"));
        rentIP.setRent(rentIPJson.getDouble("c3"));
        rentIP.setiPMoney(rentIPJson.getDouble("c4"));
        rentIP.setiPDate(rentIPJson.getString("c5"));
        rentIP.setIsRemind(rentIPJson.getInt("c6"));
        rentIP.setIsScale(rentIPJson.getInt("c7"));
        return rentIP;
    }


    /**
     * Builds an Owner with images (c23) and rent increases (c24). The owner id is an int, unlike
     * the customer's string id. The payment period in c5 is stored as its raw int code, without
     * the conversion that tenants go through.
     */
    public static List<Object> toOwner(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            Owner owner = new Owner();
            owner.setOwnerId(e.getInt("c1"));
            owner.setOwnerName(e.getString("c2"));
            owner.setMobleNumber(e.getString("c3"));
            owner.setPaymentNum(e.getInt("c4"));
            owner.setPaymentPeriods(e.getInt("c5"));
            owner.setDeposit(e.getDouble("c6"));
            owner.setRentMoney(e.getDouble("c7"));
            owner.setBeginRental(e.getString("c8"));
            owner.setEndRental(e.getString("c9"));
            owner.setRemind(e.getInt("c10"));
            owner.setAlertDay(e.getInt("c11"));
            owner.setAlertHour(e.getInt("c12"));
            owner.setAlertMinute(e.getInt("c13"));
            owner.setStatus(e.getInt("c14"));
            owner.setRemark(e.getString("c15"));
            owner.setCheckOutTime(e.getString("c16"));
            owner.setSortNo(e.getInt("c17"));
            owner.setBankAccount(e.getString("c18"));
            owner.setHouseName(e.getString("c19"));
            owner.setRoomNames(e.getString("c20"));
            owner.setHouseID(e.getString("c21"));
            owner.setRoomType(e.getInt("c22"));
            JSONArray array_pics = e.getJSONArray("c23");
            // Images are stamped with the numeric owner id read from c1, so that id must be set
            // before this call.
            owner.pics = getOwnerPics(owner.getOwnerId(), array_pics);

            JSONArray array_rentips = e.getJSONArray("c24");
            owner.rentIPList = getOwnerRentIPs(array_rentips);

            owner.setECAmount(e.getInt("c25"));
            list.add(owner);

        }
        return list;
    }

    //业主图片私有方法
    private static List<OwnerImage> getOwnerPics(int id, JSONArray array_pics) throws JSONException {
        // Key c1 of an image is not read. The URL is c2 and the sort order c3, and the owner id
        // comes from the parameter.
        List<OwnerImage> pics = new ArrayList<>();
        for (int n = 0; n < array_pics.length(); n++) {
            JSONObject e_pic = array_pics.getJSONObject(n);
            OwnerImage pic = new OwnerImage();
            pic.setOwnerId(id);
            pic.setImageUrl(e_pic.getString("c2"));
            pic.setSortNo(e_pic.getInt("c3"));
            pics.add(pic);
        }
        return pics;
    }

    //租金涨幅私有方法
    private static List<OwnerRentIP> getOwnerRentIPs(JSONArray rentIPList) throws JSONException {
        // Owner rent increases keep both their own id (c1) and the owner id (c2) from the server,
        // as ints.
        List<OwnerRentIP> rentIPs = new ArrayList<>();
        for (int j = 0; j < rentIPList.length(); j++) {
            JSONObject rentIPJson = rentIPList.getJSONObject(j);

            OwnerRentIP rentIP = new OwnerRentIP();
            rentIP.setId(rentIPJson.getInt("c1"));
            rentIP.setOwnerId(rentIPJson.getInt("c2"));
            rentIP.setRent(rentIPJson.getDouble("c3"));
            rentIP.setiPMoney(rentIPJson.getDouble("c4"));
            rentIP.setiPDate(rentIPJson.getString("c5"));
            rentIP.setIsRemind(rentIPJson.getInt("c6"));
            rentIP.setIsScale(rentIPJson.getInt("c7"));
            rentIPs.add(rentIP);
        }
        return rentIPs;
    }


    /**
     * Flattens each owner-house row into one OwnerHouse per room id in c3, so the result can be
     * longer than the input. For example, {c1:5, c2:"h1", c3:["r1","r2"]} yields (5,h1,r1) and
     * (5,h1,r2). A row whose c3 is empty adds nothing, and an input with only such rows gives an
     * empty list rather than null.
     */
    public static List<Object> toOwnerHouse(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            JSONArray array_c3 = e.getJSONArray("c3");
            for (int t = 0; t < array_c3.length(); t++) {
                OwnerHouse owner = new OwnerHouse();
                // c1 and c2 are read again for each room id, so a missing c1 or c2 throws only
                // when c3 has at least one entry.
                owner.setOwnerId(e.getInt("c1"));
                owner.setHouseId(e.getString("c2"));
                owner.setRoomId(array_c3.getString(t));
                list.add(owner);
            }

        }
        return list;
    }


    /**
     * Maps only the bill header fields. Detail lines for owner bills arrive through the
     * OWNERBILLDETAIL module and toOwnerBillDetail.
     */
    public static List<Object> toOwnerBill(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);

            OwnerBill bill = new OwnerBill();
            bill.setOwnerBillId(e.getInt("c1"));
            bill.setOwnerId(e.getInt("c2"));
            bill.setRent(e.getDouble("c3"));
            bill.setPledge(e.getDouble("c4"));
            bill.setBillType(e.getInt("c5"));
            bill.setBillDate(e.getString("c6"));
            bill.setRentStart(e.getString("c7"));
            bill.setRentENd(e.getString("c8"));
            bill.setPayStatus(e.getInt("c9"));
            bill.setPayDate(e.getString("c10"));
            bill.setRemark(e.getString("c11"));

            bill.setPayOpTime(e.getString("c12"));
            bill.setReceiptPathName(e.getString("c13"));
            list.add(bill);

        }
        return list;
    }


    /**
     * Returns OwnerBill objects that hold only the bill id and their detail list, so their other
     * fields carry no synced data. Every detail gets the parent's bill id, not an id read from its
     * own object.
     */
    public static List<Object> toOwnerBillDetail(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);

            OwnerBill bill = new OwnerBill();
            int ownerBillId = e.getInt("c1");
            bill.setOwnerBillId(ownerBillId);
            // The bill is added before its details are filled. The list holds a reference to the
            // same object, so the details still end up in it.
            list.add(bill);
            bill.ownerBillDetails = new ArrayList<>();
            JSONArray array_c2 = e.getJSONArray("c2");
            for (int j = 0; j < array_c2.length(); j++) {

                JSONObject e_c2 = array_c2.getJSONObject(j);
                OwnerBillDetail d_detail = new OwnerBillDetail();
                d_detail.setOwnerBillDetailId(e_c2.getInt("c1"));
                d_detail.setOwnerBillId(ownerBillId);
                d_detail.setDetailValue(e_c2.getDouble("c2"));
                d_detail.setDetailName(e_c2.getString("c3"));
                d_detail.setFeeType(e_c2.getInt("c4"));
                bill.ownerBillDetails.add(d_detail);
            }
        }
        return list;
    }


    /**
     * Builds Bill rows with their fee lines. Rent (c3) and pledge (c14) arrive as strings and go
     * through AppUtils.str2Float2. payAmount, surplus and roundMoney are read as doubles. Keys c15
     * and c17 onwards do not follow setter order, so match them by number.
     */
    public static List<Object> toBill(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);

            Bill bill = new Bill();

            bill.setId(e.getString("c1"));
            bill.setRentDay(e.getString("c2"));
            bill.setRent(AppUtils.str2Float2(e.getString("c3")));
            // billSent and toAccount are true only when their value is exactly 1.
            bill.setBillSent(e.getInt("c4") == 1);
            bill.setToAccount(e.getInt("c5") == 1);

            bill.setRentStart(e.getString("c6"));
            bill.setRentENd(e.getString("c7"));
            bill.setRemark(e.getString("c8"));
            bill.setStatus(e.getInt("c9"));

            bill.setBillType(e.getInt("c10"));
            bill.setToAccountDate(e.getString("c11"));
            bill.setHouseName(e.getString("c12"));
            bill.setRoomName(e.getString("c13"));
            bill.setPledge(AppUtils.str2Float2(e.getString("c14")));
            bill.setCustomerId(e.getString("c16"));

            bill.setBillCategory(e.getInt("c18"));
            // billFeeList becomes null, not empty, when c17 is an empty array, because toBillCost
            // returns null then. The key must still be present.
            JSONArray array_c17 = e.getJSONArray("c17");
            bill.billFeeList = toBillCost(array_c17);

            bill.setPayAmount(e.getDouble("c19"));
            bill.setSurplus(e.getDouble("c20"));
            bill.setToAccountOpTime(e.getString("c21"));

            bill.setReceiptPathName(e.getString("c22"));
            bill.setPrintStatus(e.getInt("c23"));
            bill.setTenantMarkPay(e.getInt("c24"));

            bill.setReadingStatus(e.getInt("c25"));
            bill.setTenantMarkPayDate(e.getString("c26"));
            bill.setRoundMoney(e.getDouble("c27"));

            list.add(bill);

        }
        return list;
    }


    //账单费用私有方法
    public static List<BillFee> toBillCost(JSONArray array_costs_java) throws JSONException {
        // Returns null for a null or empty array, so code that iterates billFeeList must check for
        // null. Key c1 of each fee is not read, and the bill id comes from the fee's own c2.
        if (array_costs_java == null || array_costs_java.length() == 0) {
            return null;
        }

        List<BillFee> list = new ArrayList<>();
        for (int n = 0; n < array_costs_java.length(); n++) {
            JSONObject e_costs = array_costs_java.getJSONObject(n);
            BillFee costItem = new BillFee();
            costItem.setBillId(e_costs.getString("c2"));
            costItem.setFeeTempId(e_costs.getInt("c3"));
            costItem.setFeeTempName(e_costs.getString("c4"));
            costItem.setFeeTempType(e_costs.getInt("c5"));
            costItem.setFeeTempLastValue(e_costs.getDouble("c6"));
            costItem.setFeeTempThisValue(e_costs.getDouble("c7"));
            costItem.setFeeTempValue(e_costs.getDouble("c8"));
            costItem.setFeeTempPrice(e_costs.getDouble("c9"));
            costItem.setFeeTempUnit(e_costs.getInt("c10"));
            costItem.setFloorPrice(e_costs.getDouble("c11"));
            // The floor-price switch is true only for the value 1. The floor price itself is kept
            // as a double either way.
            costItem.setFloorPriceSwitch(e_costs.getInt("c12") == 1);
            costItem.setReadingDate(e_costs.getString("c13"));
            list.add(costItem);
        }
        return list;
    }

    /**
     * Builds a BillSnap with its fee snapshots from c26. The bill and tenant keep their server
     * string ids, while the snapshot id in c1 is an int.
     */
    public static List<Object> toBill_Snap(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);

            BillSnap snap = new BillSnap();
            snap.setBillSnapId(e.getInt("c1"));
            snap.setPayOrderNumber(e.getString("c2"));
            snap.setBillId(e.getString("c3"));
            snap.setTenantId(e.getString("c4"));
            snap.setRentDay(e.getString("c5"));
            snap.setRentStart(e.getString("c6"));
            snap.setRentEnd(e.getString("c7"));
            snap.setBillType(e.getInt("c8"));
            snap.setBillCategory(e.getInt("c9"));

            snap.setPledge(e.getInt("c10"));
            snap.setRent(e.getInt("c11"));
            snap.setTotalMeoney(e.getInt("c12"));
            snap.setPayFee(e.getInt("c13"));
            snap.setSettlementMoney(e.getInt("c14"));
            snap.setHouseName(e.getString("c15"));
            snap.setRoomName(e.getString("c16"));

            snap.setTenantName(e.getString("c17"));
            snap.setBankName(e.getString("c18"));
            snap.setBankCode(e.getString("c19"));
            snap.setBankHolder(e.getString("c20"));
            snap.setStatus(e.getInt("c21"));
            snap.setRemark(e.getString("c22"));
            snap.setPayDate(e.getString("c23"));
            snap.setSettlementTime(e.getString("c24"));
            snap.setCreateTime(e.getString("c25"));

            JSONArray array_c26 = e.getJSONArray("c26");
            // Left null when c26 is an empty array, as toBillFee_Snap returns null for empty
            // input.
            snap.billFeeSnapList = toBillFee_Snap(array_c26);
            snap.setIsPay(e.getInt("c27"));
            snap.setTenantPhone(e.getString("c28"));
            snap.setSurplus(e.getInt("c29"));
            list.add(snap);

        }
        return list;
    }

    //账单费用快照私有方法
    public static List<BillFeeSnap> toBillFee_Snap(JSONArray array_costs_java) throws JSONException {
        // Returns null for null or empty input, like toBillCost. Unlike toBillCost, each snapshot
        // fee keeps its server id from c1 and its snapshot id from c3, and no reading date is
        // read.
        if (array_costs_java == null || array_costs_java.length() == 0) {
            return null;
        }

        List<BillFeeSnap> list = new ArrayList<>();
        for (int n = 0; n < array_costs_java.length(); n++) {
            JSONObject e_costs = array_costs_java.getJSONObject(n);
            BillFeeSnap costItem = new BillFeeSnap();
            costItem.setBillFeeSnapId(e_costs.getInt("c1"));
            costItem.setBillId(e_costs.getString("c2"));
            costItem.setBillSnapId(e_costs.getInt("c3"));
            costItem.setFeeTempName(e_costs.getString("c4"));
            costItem.setFeeTempType(e_costs.getInt("c5"));
            // getInt drops any fraction before the value reaches the setter; for example, 12.75
            // arrives as 12. The same applies to c6 through c9 of every fee snapshot.
            costItem.setFeeTempLastValue(e_costs.getInt("c6"));
            costItem.setFeeTempThisValue(e_costs.getInt("c7"));
            costItem.setFeeTempValue(e_costs.getInt("c8"));
            costItem.setFeeTempPrice(e_costs.getInt("c9"));
            costItem.setFeeTempUnit(e_costs.getInt("c10"));
            costItem.setFloorPrice(e_costs.getDouble("c11"));
            costItem.setFloorPriceSwitch(e_costs.getInt("c12") == 1);
            list.add(costItem);
        }
        return list;
    }


    /**
     * Reminders keep the server's string id. The open flag (c8) and the repeat mode (c5) are
     * stored as the raw ints.
     */
    public static List<Object> toRemind(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            Remind remind = new Remind();

            remind.setId(e.getString("c1"));
            remind.setContent(e.getString("c2"));
            remind.setCreateTime(e.getString("c3"));
            remind.setTitle(e.getString("c4"));
            remind.setRepeat(e.getInt("c5"));
            remind.setRemindTime(e.getString("c6"));
            remind.setOverTime(e.getString("c7"));
            remind.setIsOpen(e.getInt("c8"));

            list.add(remind);

        }
        return list;
    }

    /**
     * Produces BillCostItem rows with new random ids, so the ids from one sync have no relation to
     * those from the previous one. The order comes from the array position: the third element gets
     * orderNum 2.
     */
    public static List<Object> toBillTemplet(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            BillCostItem set = new BillCostItem();

            set.setId(UUID.randomUUID().toString());
            set.setItemName(e.getString("c1"));
            set.setItemType(e.getInt("c2"));
            set.setOrderNum(k);
            list.add(set);

        }
        return list;
    }

    /**
     * Reads the switch value (c1) and the description (c2) into a UserInformationBeanNew for each
     * array element.
     */
    public static List<Object> toBankInfo(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        UserInformationBeanNew bankInfo = new UserInformationBeanNew();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            bankInfo.Switch = e.getInt("c1");
            bankInfo.Description = e.getString("c2");

            list.add(bankInfo);

        }
        return list;
    }


    /**
     * Bank accounts carry the houses they are linked to (c15) through toBankHouses.
     * houseBankAccountList is null when c15 is an empty array. The key c15 itself is required.
     */
    public static List<Object> toBankAccount(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            BankAccount bankAccount = new BankAccount();


            bankAccount.setBankId(e.getInt("c1"));
            bankAccount.setBankName(e.getString("c2"));
            bankAccount.setBranchName(e.getString("c3"));
            bankAccount.setBankAccount(e.getString("c4"));
            bankAccount.setPayee(e.getString("c5"));
            bankAccount.setBankType(e.getInt("c6"));
            bankAccount.setRemark(e.getString("c7"));
            bankAccount.setSortNo(e.getInt("c8"));
            bankAccount.setIsOnline(e.getInt("c9"));
            bankAccount.setBankMobile(e.getString("c10"));

            bankAccount.setArea(e.getString("c11"));
            bankAccount.setBankCode(e.getString("c12"));
            bankAccount.setBranchBankCode(e.getString("c13"));
            bankAccount.setAccountType(e.getInt("c14"));

            JSONArray array_c15 = e.getJSONArray("c15");
            bankAccount.houseBankAccountList = toBankHouses(array_c15);

            list.add(bankAccount);

        }
        return list;
    }

    //银行关联房产私有方法
    public static List<HouseBankAccount> toBankHouses(JSONArray array_c15) throws JSONException {
        // Same row shape as the c7 links in toHouse: link id c1, house id c2, bank id c3. Returns
        // null for null or empty input, where the toHouse loop leaves an empty list.
        if (array_c15 == null || array_c15.length() == 0) {
            return null;
        }

        List<HouseBankAccount> list = new ArrayList<>();
        for (int n = 0; n < array_c15.length(); n++) {
            JSONObject e_c15 = array_c15.getJSONObject(n);

            HouseBankAccount h = new HouseBankAccount();
            h.setId(e_c15.getString("c1"));
            h.setHouseId(e_c15.getString("c2"));
            h.setBankId(e_c15.getInt("c3"));
            list.add(h);
        }
        return list;
    }


    /**
     * Turns each row into a SynchroDataUtil.WhatInfo that holds a room id (c1) and the readings
     * from c2 as HistoryRoomTableValue objects. Every value is stamped with that room id. Readings
     * are added to info.list, so the code relies on WhatInfo creating that list itself.
     */
    public static List<Object> toRoomTableNumber(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            SynchroDataUtil.WhatInfo info = new SynchroDataUtil.WhatInfo();
            info.id = e.getString("c1");
            JSONArray array_c2 = e.getJSONArray("c2");

            for (int j = 0; j < array_c2.length(); j++) {
                JSONObject e_c2 = array_c2.getJSONObject(j);
                HistoryRoomTableValue value = new HistoryRoomTableValue();
                value.setFeetempId(e_c2.getInt("c1"));
                // The room id is copied from info.id, which must already be assigned from c1
                // before the loop.
                value.setRoomId(info.id);
                value.setItemValue(e_c2.getDouble("c2"));
                value.setItemName(e_c2.getString("c3"));
                info.list.add(value);
            }
            list.add(info);

        }
        return list;
    }

    /**
     * Keys are not in setter order: the name is c3, the unit price c1, the reading name c4 and the
     * check flag c2, which is true only when it equals 1. Each row gets a new random id, so
     * repeated syncs create new ids for the same settings.
     */
    public static List<Object> toCalculateCosts(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            CalculateCostsSet calculateSet = new CalculateCostsSet();

            calculateSet.setId(UUID.randomUUID().toString());
            calculateSet.setCostName(e.getString("c3"));
            calculateSet.setUnivalent(e.getDouble("c1"));
            calculateSet.setReadingNane(e.getString("c4"));
            calculateSet.setCheckItem(e.getInt("c2") == 1);
            list.add(calculateSet);

        }
        return list;
    }

    /**
     * Turns every row into three system groups of types 1, 2 and 3. Their values come from c1, c2
     * and c3, and their names come from formatting the matching string resource with that value.
     * An array of n rows yields 3n groups.
     */
    public static List<Object> toNoticeGroup_SYS(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            new NoticeGroup();
            // Order numbers come from the clock: if currentTimeMillis returns 1000, the three
            // groups get 1010, 1020 and 1030. The clock is read again for each row, and the steps
            // of 10 keep a row's groups in type order.
            long time = System.currentTimeMillis() + 10;

            String value1 = e.getString("c1");
            String value2 = e.getString("c2");
            String value3 = e.getString("c3");

            // Resource lookup goes through the application singleton, so this converter needs
            // RentalHouseApplication to exist. String.format puts the row's value into the
            // resource's placeholder.
            String str1 = RentalHouseApplication.getInstance().getString(R.string.fomart_getrent_customer);
            NoticeGroup noticeGroup1 = new NoticeGroup();
            noticeGroup1.setId(UUID.randomUUID().toString());
            noticeGroup1.setGroupType(1);
            noticeGroup1.setGroupName(String.format(str1, value1));
            noticeGroup1.setGroupValue(value1);
            noticeGroup1.setOrderNum(time);
            list.add(noticeGroup1);

            String str2 = RentalHouseApplication.getInstance().getString(R.string.fomart_timeout_customer);
            time = time + 10;
            NoticeGroup noticeGroup2 = new NoticeGroup();
            noticeGroup2.setId(UUID.randomUUID().toString());
            noticeGroup2.setGroupType(2);
            noticeGroup2.setGroupName(String.format(str2, value2));
            noticeGroup2.setGroupValue(value2);
            noticeGroup2.setOrderNum(time);
            list.add(noticeGroup2);

            String str3 = RentalHouseApplication.getInstance().getString(R.string.fomart_leaseTime_customer);
            time = time + 10;
            NoticeGroup noticeGroup3 = new NoticeGroup();
            noticeGroup3.setId(UUID.randomUUID().toString());
            noticeGroup3.setGroupType(3);
            noticeGroup3.setGroupName(String.format(str3, value3));
            noticeGroup3.setGroupValue(value3);
            noticeGroup3.setOrderNum(time);
            list.add(noticeGroup3);


        }
        return list;
    }


    /**
     * Custom groups keep the server id and get type 4. Their order numbers follow array position
     * from 31 upward, so the first custom group gets 31 and the second 32.
     */
    public static List<Object> toNoticeGroup_CUS(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            NoticeGroup noticeGroup = new NoticeGroup();
            noticeGroup.setId(e.getString("c1"));
            noticeGroup.setGroupName(e.getString("c2"));

            JSONArray array_c3 = e.getJSONArray("c3");
            // Joins the c3 strings with commas and no spaces: ["a","b","c"] gives "a,b,c", a
            // single element gives "a", and an empty array gives "".
            String value = "";
            if (array_c3 != null) {
                for (int n = 0; n < array_c3.length(); n++) {
                    value += array_c3.getString(n);

                    if (n != array_c3.length() - 1) {
                        value += ",";
                    }
                }
            }
            noticeGroup.setGroupValue(value);
            noticeGroup.setGroupType(4);
            noticeGroup.setOrderNum(k + 31);
            list.add(noticeGroup);
        }
        return list;
    }

    /**
     * Notice templates keep the server's string id, with the title in c2 and the content in c3. No
     * ordering is assigned here.
     */
    public static List<Object> toNoticeTemp(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            NoticeTemplet noticeTemplet = new NoticeTemplet();
            noticeTemplet.setId(e.getString("c1"));
            noticeTemplet.setTitle(e.getString("c2"));
            noticeTemplet.setContent(e.getString("c3"));
            list.add(noticeTemplet);
        }
        return list;
    }


    /**
     * Reads the profile fields c1 to c7 into a UserInfo. The password-empty indicator (c5) stays
     * an int.
     */
    public static List<Object> toUserInfo(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        UserInfo userInfo = new UserInfo();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            userInfo.setNickName(e.getString("c1"));
            userInfo.setSignature(e.getString("c2"));
            userInfo.setArea(e.getString("c3"));
            userInfo.setPhoneNumber(e.getString("c4"));
            userInfo.setPasswordIsNil(e.getInt("c5"));
            userInfo.setIconURL(e.getString("c6"));
            userInfo.setWXPayQRCode(e.getString("c7"));
            list.add(userInfo);

        }
        return list;
    }


    /**
     * Sub-user rows carry an int id, role id and status plus display text. The house names in c7
     * are stored as one string, not split into a list.
     */
    public static List<Object> toSubUser(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            SubUsers subUsers = new SubUsers();
            subUsers.setSubUserId(e.getInt("c1"));
            subUsers.setLoginName(e.getString("c2"));
            subUsers.setRoleId(e.getInt("c3"));
            subUsers.setStatus(e.getInt("c4"));
            subUsers.setNickName(e.getString("c5"));
            subUsers.setRoleName(e.getString("c6"));
            subUsers.setHouseNames(e.getString("c7"));
            list.add(subUsers);
        }
        return list;
    }


    /**
     * Each row is one permission entry: role id c1, module c2 and operation c3, with module and
     * operation read as strings.
     */
    public static List<Object> toSubUserOpration(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            SubUsersOperation subUsersOperation = new SubUsersOperation();
            subUsersOperation.setRoleId(e.getInt("c1"));
            subUsersOperation.setModule(e.getString("c2"));
            subUsersOperation.setOperation(e.getString("c3"));
            list.add(subUsersOperation);

        }
        return list;
    }


    /**
     * Only the item name in c2 is set. Key c1 is not read, and no id is assigned.
     */
    public static List<Object> toRoomPublicItem(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            RoomPublicItem roomPublicItem = new RoomPublicItem();

            roomPublicItem.setItemName(e.getString("c2"));
            list.add(roomPublicItem);

        }
        return list;
    }


    /**
     * Meter values and price are read as doubles here, unlike the int reads in toBillFee_Snap. The
     * floor price comes from c9, and this module carries no switch flag.
     */
    public static List<Object> toFeeTemplate(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            FeeTemplate t_feetemplate = new FeeTemplate();

            t_feetemplate.setFeeTempId(e.getInt("c1"));
            t_feetemplate.setFeeTempName(e.getString("c2"));
            t_feetemplate.setFeeTempType(e.getInt("c3"));
            t_feetemplate.setFeeTempLastValue(e.getDouble("c4"));
            t_feetemplate.setFeeTempThisValue(e.getDouble("c5"));
            t_feetemplate.setFeeTempValue(e.getDouble("c6"));
            t_feetemplate.setFeeTempPrice(e.getDouble("c7"));
            t_feetemplate.setFeeTempUnit(e.getInt("c8"));
            t_feetemplate.setFloorPrice(e.getDouble("c9"));
            list.add(t_feetemplate);

        }
        return list;
    }


    /**
     * Builds a WeChat notice template with its detail rows from c7. The detail list is created
     * before the loop, so an empty c7 gives an empty list, not null.
     */
    public static List<Object> toWeChatNotice(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            WeChatNotice weChatNotice = new WeChatNotice();

            weChatNotice.setWeChatNoticeId(e.getInt("c1"));
            weChatNotice.setTitle(e.getString("c2"));
            weChatNotice.setFirst(e.getString("c3"));

            weChatNotice.setRemark(e.getString("c4"));
            weChatNotice.setInscribe(e.getString("c5"));
            weChatNotice.setType(e.getInt("c6"));

            JSONArray array_c7 = e.getJSONArray("c7");
            weChatNotice.weChatNoticeDetails = new ArrayList<>();
            for (int j = 0; j < array_c7.length(); j++) {
                weChatNotice.weChatNoticeDetails.add(getWeChatNoticeDetail(array_c7, j));
            }
            list.add(weChatNotice);

        }
        return list;
    }

    //微信通知明细私有方法
    private static WeChatNoticeDetail getWeChatNoticeDetail(JSONArray array_c7, int j) throws JSONException {
        // Each detail keeps its own id from c1 and its type from c5. It does not receive the
        // parent notice id.
        WeChatNoticeDetail detail = new WeChatNoticeDetail();
        JSONObject e_c7 = array_c7.getJSONObject(j);
        detail.setWeChatNoticeDetailId(e_c7.getInt("c1"));
        detail.setViewName(e_c7.getString("c2"));
        detail.setKeyName(e_c7.getString("c3"));
        detail.setData(e_c7.getString("c4"));
        detail.setType(e_c7.getInt("c5"));
        return detail;
    }


    public static List<Object> toFeeTemplateHide(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            FeeTemplateHide t_feetemplate_hide = new FeeTemplateHide();

            t_feetemplate_hide.setFeeTempHideId(e.getInt("c1"));
            t_feetemplate_hide.setItemName(e.getString("c2"));
            list.add(t_feetemplate_hide);

        }
        return list;
    }

    public static List<Object> toOnlineInfo(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        return list;
    }


    /**
     * Details come from key c9. The detail list is always built.
     */
    public static List<Object> toNoticeSend(JSONArray updatejsonArr) throws JSONException {
        // All of c1 to c9 are required: the send id, the WeChat notice id, the tenant group name,
        // the text fields and the send time, with details last.
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            NoticeSend noticeSend = new NoticeSend();

            noticeSend.setNoticeSendId(e.getInt("c1"));
            noticeSend.setWeChatNoticeId(e.getInt("c2"));
            noticeSend.setTenantGroupName(e.getString("c3"));
            noticeSend.setTitle(e.getString("c4"));

            noticeSend.setFirst(e.getString("c5"));
            noticeSend.setRemark(e.getString("c6"));
            noticeSend.setInscribe(e.getString("c7"));
            noticeSend.setSendTime(e.getString("c8"));

            JSONArray array_c9 = e.getJSONArray("c9");
            noticeSend.noticeSendDetails = new ArrayList<>();
            for (int j = 0; j < array_c9.length(); j++) {
                noticeSend.noticeSendDetails.add(getNoticeSendDetail(array_c9, j));
            }
            list.add(noticeSend);

        }
        return list;
    }

    //通知发送明细私有方法
    private static NoticeSendDetail getNoticeSendDetail(JSONArray array_c9, int j) throws JSONException {
        // Key c1 of a detail is stored as its noticeSendId. The detail is linked to its send by
        // the id the server puts in each detail, not by the enclosing object.
        NoticeSendDetail detail = new NoticeSendDetail();
        JSONObject e_c9 = array_c9.getJSONObject(j);

        detail.setNoticeSendId(e_c9.getInt("c1"));
        detail.setViewName(e_c9.getString("c2"));
        detail.setKeyName(e_c9.getString("c3"));
        detail.setData(e_c9.getString("c4"));

        return detail;
    }


    /**
     * One row per tenant a notice was sent to. Each row is linked to its send record by the notice
     * send id in c6, and the delivery status in c5 is kept as an int.
     */
    public static List<Object> toNoticeSendTenant(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            NoticeSendTenant sendTenant = new NoticeSendTenant();

            sendTenant.setTenantId(e.getString("c1"));

            sendTenant.setHouseName(e.getString("c2"));
            sendTenant.setRoomName(e.getString("c3"));
            sendTenant.setTenantName(e.getString("c4"));
            sendTenant.setStatus(e.getInt("c5"));
            sendTenant.setNoticeSendId(e.getInt("c6"));

            list.add(sendTenant);

        }
        return list;
    }


    /**
     * Each meter carries exactly one binding, read from the object in c4, which must be present.
     * The binding's meter id is copied from the meter rather than read, so the two always agree.
     */
    public static List<Object> toMeterSmart(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            MeterSmart meterSmart = new MeterSmart();

            meterSmart.setSmartMeterId(e.getInt("c1"));
            meterSmart.setCode(e.getString("c2"));
            meterSmart.setMeterType(e.getInt("c3"));

            JSONObject e_c4 = e.getJSONObject("c4");
            MeterSmartBind smartBind = new MeterSmartBind();

            smartBind.setSmartMeterBindId(e_c4.getInt("c1"));
            smartBind.setSmartMeterId(meterSmart.getSmartMeterId());
            smartBind.setRoomId(e_c4.getString("c2"));
            smartBind.setFeeTempName(e_c4.getString("c3"));

            meterSmart.setMeterSmartBind(smartBind);

            list.add(meterSmart);

        }
        return list;
    }


    /**
     * Receipt paths map an int id (c1) to a display name (c2). Other converters store these names
     * as receiptPathName.
     */
    public static List<Object> toReceiptPath(JSONArray updatejsonArr) throws JSONException {
        if (updatejsonArr == null || updatejsonArr.length() == 0) {
            return null;
        }

        List<Object> list = new ArrayList<>();
        for (int k = 0; k < updatejsonArr.length(); k++) {
            // 解析json对象，并转成真实的实体对象
            JSONObject e = updatejsonArr.getJSONObject(k);
            ReceiptPath path = new ReceiptPath();

            path.setReceiptPathId(e.getInt("c1"));
            path.setReceiptPathName(e.getString("c2"));
            list.add(path);

        }
        return list;
    }


    /**
     * One module's share of a sync reply, filled by parseSynchroData and read directly through
     * public fields.
     */
    public static class SyncDataResult {
        /**
         * Module id from MId. It matches the SynchroDataUtil constants, which also decide the
         * element type of updateObjs.
         */
        public int MId;
        /**
         * MVS exactly as the server sent it for this module.
         */
        public int MVS;
        /**
         * Ids from key D, or null when D is absent. It is an empty list when D is an empty array.
         */
        public List<String> deleteIds;
        /**
         * Ids from key T, or null when T is absent. It is an empty list when T is an empty array.
         */
        public List<String> Ids;
        /**
         * Converted rows from key E. It is null when E is absent or empty, or when MId has no
         * converter.
         */
        public List<Object> updateObjs;
    }


}
