/*
 * Part of the stand-in for the app's remote server (see RentServer): the smart device and
 * e-contract endpoints.
 *
 * Smart devices: the server keeps, per account, the device-vendor accounts (merchants) bound to
 * it, the vendor's houses and devices it imported when binding, the landlord's own "custom
 * devices" (a device kind joined to a fee) and which vendor device is bound to which of the
 * app's rooms. The vendors' open platforms (蜂电, 云丁, 通通锁, 超仪) can't be reached here: binding
 * a merchant (which imports its devices) and every lock or meter operation answer that the
 * vendor's platform is unavailable. Only tests may plug in a platform (VendorPlatform).
 *
 * E-contracts: the server keeps the remaining contract count (the account setting
 * "ContractCount", 0 for an account that bought none: purchases are refused), the real-name
 * verifications, the "other terms" clause templates (system ones and the landlord's own), the
 * drafts and contracts, and the contract purchases. Real-name (face) verification, the contract
 * documents and signing belong to the e-signing service, which can't be had here: those calls
 * answer that the service is unavailable.
 *
 * None of this is in the app's local database, so it is not part of the sync or the download.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static server.RentServer.Auth.REQUIRED;
import static server.RentServer.fail;
import static server.RentServer.ok;
import static server.RentServer.route;

public final class DeviceEndpoints {

    private DeviceEndpoints() {
    }

    /**
     * A device vendor's open platform, which the server reaches with a merchant's keys to import
     * the account's houses and devices. None can be reached here: while {@link #platform} is null,
     * binding a merchant answers that the platform is unavailable.
     */
    public interface VendorPlatform {
        /**
         * The devices of the account: each {sdHouseId, sdHouseName, sdDeviceId, sdDeviceName,
         * deviceId (the brand's device kind)}. Throws IllegalArgumentException for wrong keys.
         */
        List<String[]> devices(int brandType, String key, String secret);
    }

    /** The vendors' platform; null (unavailable) except where a test sets one. */
    public static volatile VendorPlatform platform;

    private static final String[] BRANDS = {"蜂电", "云丁", "通通锁", "超仪"};
    private static final String[][] BIND_NAMES = {{"uid", "uSecret"}, {"client_id", "client_secret"},
            {"用户名称", "用户密码"}, {"ClientId", "ClientSecret"}};
    /** The device kinds each brand offers: deviceId, brandType, deviceName, deviceType (1 电表, 2 水表, 3 门锁). */
    private static final Object[][] DEVICES = {
            {1, 0, "智能电表", 1}, {2, 0, "智能门锁", 3},
            {3, 1, "智能电表", 1}, {4, 1, "智能门锁", 3},
            {5, 2, "智能门锁", 3},
            {6, 3, "智能电表", 1}, {7, 3, "智能水表", 2}};
    private static final int DOOR = 3;

    /** Contract packs the server sells: quantity, price (元). */
    private static final int[][] PRICES = {{10, 30}, {50, 125}, {100, 200}};
    /** The clause templates every account has (Usage, Item). */
    private static final String[][] SYSTEM_ITEMS = {
            {"住宅", "1. 承租方应按时支付租金，逾期支付的，每逾期一日按月租金的千分之三支付违约金。\n"
                    + "2. 未经出租方书面同意，承租方不得转租、转借房屋。\n"
                    + "3. 租赁期满或合同解除后，承租方应按时腾退房屋并结清各项费用。"},
            {"办公", "1. 承租方仅可将房屋用于办公，不得从事违法经营活动。\n"
                    + "2. 承租方装修须经出租方书面同意，租期届满时按原状交还。"}};

    private static final Map<Store, Boolean> READY = new WeakHashMap<>();

    static void register() {
        route("sd/account/list", REQUIRED, DeviceEndpoints::merchants);
        route("sd/account/bind", REQUIRED, DeviceEndpoints::bindMerchant);
        route("sd/account/del", REQUIRED, DeviceEndpoints::delMerchant);
        route("sd/customDevice/getMeterFees", REQUIRED, DeviceEndpoints::meterFees);
        route("sd/customDevice/add", REQUIRED, r -> saveCustom(r, true));
        route("sd/customDevice/upd", REQUIRED, r -> saveCustom(r, false));
        route("sd/customDevice/del", REQUIRED, DeviceEndpoints::delCustom);
        route("sd/customDevice/meterDetail", REQUIRED, DeviceEndpoints::meterDetail);
        route("sd/house/list", REQUIRED, DeviceEndpoints::boundHouses);
        route("sd/house/sdHouseList", REQUIRED, DeviceEndpoints::vendorHouses);
        route("sd/house/sdDevices", REQUIRED, DeviceEndpoints::vendorDevices);
        route("sd/house/bind", REQUIRED, DeviceEndpoints::bindRooms);
        route("sd/house/bindRoom", REQUIRED, DeviceEndpoints::bindRoom);
        route("sd/house/delRoomDevice", REQUIRED, DeviceEndpoints::delRoomDevice);
        route("sd/house/roomDevices", REQUIRED, DeviceEndpoints::roomDevices);
        route("sd/meter/electrify", REQUIRED, DeviceEndpoints::meterOp);
        route("sd/meter/interrupt", REQUIRED, DeviceEndpoints::meterOp);
        for (String op : new String[]{"ek_getkey", "lock", "upload_unLockLog", "getPasswords", "getLogs", "addPassword",
                "updPassword", "delPassword", "ic_list", "ic_add", "ic_upd", "ic_del", "getKeys", "addKey", "updKey",
                "delKey", "freezeKey", "unfreezeKey"}) {
            route("sd/lock/" + op, REQUIRED, DeviceEndpoints::lockOp);
        }

        route("Contract/Info", REQUIRED, DeviceEndpoints::contractInfo);
        route("Contract/authList", REQUIRED, DeviceEndpoints::authList);
        route("Contract/Authentication870", REQUIRED, DeviceEndpoints::authenticate);
        route("Contract/delAuth", REQUIRED, DeviceEndpoints::delAuth);
        route("Contract/setDefault", REQUIRED, DeviceEndpoints::setDefaultAuth);
        route("Contract/GetContractItemList", REQUIRED, DeviceEndpoints::items);
        route("Contract/AddContractItem", REQUIRED, r -> saveItem(r, true));
        route("Contract/UpdContractItem", REQUIRED, r -> saveItem(r, false));
        route("Contract/DelContractItem", REQUIRED, DeviceEndpoints::delItem);
        route("Contract/GetDraft", REQUIRED, DeviceEndpoints::draft);
        route("Contract/ModifyLeaseContract", REQUIRED, DeviceEndpoints::modifyContract);
        route("Contract/GetLeaseContracts", REQUIRED, DeviceEndpoints::contracts);
        route("Contract/LeaseContractList", REQUIRED, DeviceEndpoints::contracts);
        route("Contract/Search", REQUIRED, DeviceEndpoints::search);
        route("Contract/GetContractById", REQUIRED, DeviceEndpoints::contractById);
        route("Contract/DelDraft", REQUIRED, DeviceEndpoints::delDraft);
        route("Contract/CancelLeaseContract", REQUIRED, r -> signing(r, 2, "只有签署中的合同可以作废"));
        route("Contract/Extsign", REQUIRED, r -> signing(r, 2, "该合同当前不能签署"));
        route("Contract/GetSkipUrl", REQUIRED, r -> signing(r, -1, null));
        route("Contract/SendSignMessage", REQUIRED, DeviceEndpoints::sendSign);
        route("Contract/PriceList", REQUIRED, DeviceEndpoints::priceList);
        route("Contract/Purchase", REQUIRED, r -> fail("FAILURE", "暂不支持购买，请联系客服"));
        route("Contract/CancelTrade", REQUIRED, DeviceEndpoints::cancelTrade);
        route("Contract/GetTrade", REQUIRED, DeviceEndpoints::trade);
        route("Contract/GetTrades", REQUIRED, DeviceEndpoints::trades);
        route("Contract/GetInvoiceInfo", REQUIRED, r -> ok("InvoiceInfo", new LinkedHashMap<>()));
    }

    // ================================================================ storage

    /** The server's own tables of this area (in server.db, one UserId column). */
    private static Store st(RentServer.Req r) {
        Store st = r.st();
        synchronized (READY) {
            if (READY.containsKey(st)) return st;
            for (String ddl : new String[]{
                    "create table if not exists sd_merchant(UserId integer, BrandType integer, BindValue1 text,"
                            + " BindValue2 text, primary key(UserId, BrandType))",
                    "create table if not exists sd_vendor_device(UserId integer, BrandType integer, SdHouseId text,"
                            + " SdHouseName text, SdDeviceId text, SdDeviceName text, DeviceId integer)",
                    "create table if not exists sd_custom(CustomId integer primary key autoincrement, UserId integer,"
                            + " BrandType integer, CustomName text, DeviceId integer, Fees text)",
                    "create table if not exists sd_house_bind(UserId integer, CustomId integer, HouseId text,"
                            + " SdHouseIds text, primary key(CustomId, HouseId))",
                    "create table if not exists sd_room_bind(RoomBindId integer primary key autoincrement,"
                            + " UserId integer, CustomId integer, HouseId text, RoomId text, SdDeviceId text, SdDeviceName text)",
                    "create table if not exists ec_auth(Id integer primary key autoincrement, UserId integer,"
                            + " Type integer, Status integer, RealName text, IdentityCode text, Phone text,"
                            + " CompanyName text, DefaultSign integer default 0, SignUrl text, CreateTime text)",
                    "create table if not exists ec_item(ItemId integer primary key autoincrement, UserId integer,"
                            + " Usage text, Item text, FixedTerms1 text, FixedTerms2 text, IsSystem integer default 0,"
                            + " DelStatus integer default 0)",
                    "create table if not exists ec_contract(Id integer primary key autoincrement, UserId integer,"
                            + " ContractNO text, TenantId text, OwnerId integer, IsOwner integer, Status integer,"
                            + " AuthId integer, ItemId integer, HouseName text, RoomName text, TenantName text,"
                            + " TenantTel text, EndRental text, Data text, OprationTime text, LandLordSignTime text,"
                            + " TenantSignTime text, CancelTime text)",
                    "create table if not exists ec_trade(Id integer primary key autoincrement, UserId integer,"
                            + " TradeNo text, PurchaseAmount integer, TotalMoney integer, GoldDeduction integer,"
                            + " PayMoney integer, PayPath integer, PayStatus integer, PayDateTime text,"
                            + " Invoice integer default 0, CancelTime text, CancelDesc text, CreateTime text)"}) {
                st.exec(ddl);
            }
            if (st.one("select ItemId from ec_item where IsSystem=1") == null) {
                for (String[] item : SYSTEM_ITEMS) {
                    st.exec("insert into ec_item(UserId, Usage, Item, FixedTerms1, FixedTerms2, IsSystem) values (0,?,?,'','',1)",
                            item[0], item[1]);
                }
            }
            READY.put(st, Boolean.TRUE);
        }
        return st;
    }

    private static String s(Object v) {
        return SyncModules.str(v);
    }

    private static int n(Object v) {
        return (int) SyncModules.toDouble(v);
    }

    private static JsonArray array(RentServer.Req r, String k) {
        try {
            JsonElement e = r.json(k);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static String text(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString().trim() : "";
    }

    // ================================================================ smart devices

    private static Object[] kind(int deviceId) {
        for (Object[] d : DEVICES) if ((int) d[0] == deviceId) return d;
        return null;
    }

    private static Object unavailable(int brandType) {
        String brand = brandType >= 0 && brandType < BRANDS.length ? BRANDS[brandType] : "设备";
        return fail("FAILURE", brand + "平台暂时无法连接，请稍后再试");
    }

    /** The bound merchants with their device kinds and custom devices. */
    private static Object merchants(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : st.query("select * from sd_merchant where UserId=? order by BrandType", uid)) {
            int brand = n(m.get("BrandType"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("brandType", brand);
            o.put("brandName", BRANDS[brand]);
            o.put("bindName1", BIND_NAMES[brand][0]);
            o.put("bindName2", BIND_NAMES[brand][1]);
            o.put("bindValue1", s(m.get("BindValue1")));
            o.put("bindValue2", s(m.get("BindValue2")));
            List<Map<String, Object>> kinds = new ArrayList<>();
            for (Object[] d : DEVICES) {
                if ((int) d[1] != brand) continue;
                Map<String, Object> k = new LinkedHashMap<>();
                k.put("deviceId", d[0]);
                k.put("deviceName", d[2]);
                k.put("deviceType", d[3]);
                kinds.add(k);
            }
            o.put("brandDevices", kinds);
            List<Map<String, Object>> customs = new ArrayList<>();
            for (Map<String, Object> c : st.query("select * from sd_custom where UserId=? and BrandType=? order by CustomId", uid, brand)) {
                customs.add(customJson(st, c));
            }
            o.put("customDevices", customs);
            list.add(o);
        }
        return ok("list", list);
    }

    private static Map<String, Object> customJson(Store st, Map<String, Object> c) {
        Object[] kind = kind(n(c.get("DeviceId")));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("customId", n(c.get("CustomId")));
        o.put("customName", s(c.get("CustomName")));
        o.put("deviceId", n(c.get("DeviceId")));
        o.put("deviceName", kind == null ? "" : kind[2]);
        o.put("deviceType", kind == null ? 0 : kind[3]);
        o.put("bindCount", n(st.one("select count(*) n from sd_room_bind where CustomId=?", c.get("CustomId")).get("n")));
        List<Map<String, Object>> fees = new ArrayList<>();
        for (String fee : fees(c)) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("FeeTempName", fee);
            fees.add(f);
        }
        o.put("fees", fees);
        return o;
    }

    private static List<String> fees(Map<String, Object> custom) {
        List<String> names = new ArrayList<>();
        String json = s(custom.get("Fees"));
        if (json.isEmpty()) return names;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) names.add(e.getAsString());
        return names;
    }

    /**
     * Binds a vendor account (or changes its keys): the server signs in to the vendor's platform
     * and imports the account's houses and devices; the first bind also makes one custom device
     * per device kind of the brand. Without the platform nothing is stored.
     */
    private static Object bindMerchant(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        int brand = r.num("brandType");
        String key = r.str("bindValue1"), secret = r.str("bindValue2");
        if (brand < 0 || brand >= BRANDS.length || !r.has("brandType")) return fail("PARAMETER_ERROR", "商户类型错误");
        if (key.isEmpty() || secret.isEmpty()) return fail("PARAMETER_ERROR", "请输入" + BIND_NAMES[brand][key.isEmpty() ? 0 : 1]);
        VendorPlatform p = platform;
        if (p == null) return unavailable(brand);
        List<String[]> devices;
        try {
            devices = p.devices(brand, key, secret);
        } catch (IllegalArgumentException e) {
            return fail("FAILURE", BRANDS[brand] + "商户验证失败：" + e.getMessage());
        }
        boolean first = st.one("select 1 from sd_merchant where UserId=? and BrandType=?", uid, brand) == null;
        st.exec("replace into sd_merchant(UserId, BrandType, BindValue1, BindValue2) values (?,?,?,?)", uid, brand, key, secret);
        st.exec("delete from sd_vendor_device where UserId=? and BrandType=?", uid, brand);
        for (String[] d : devices) {
            st.exec("insert into sd_vendor_device(UserId, BrandType, SdHouseId, SdHouseName, SdDeviceId, SdDeviceName, DeviceId)"
                    + " values (?,?,?,?,?,?,?)", uid, brand, d[0], d[1], d[2], d[3], Integer.parseInt(d[4]));
        }
        // bindings of devices the account no longer has go
        st.exec("delete from sd_room_bind where UserId=? and CustomId in (select CustomId from sd_custom where BrandType=? and UserId=?)"
                + " and SdDeviceId not in (select SdDeviceId from sd_vendor_device where UserId=? and BrandType=?)", uid, brand, uid, uid, brand);
        if (first) {
            for (Object[] d : DEVICES) {
                if ((int) d[1] == brand) {
                    st.exec("insert into sd_custom(UserId, BrandType, CustomName, DeviceId, Fees) values (?,?,?,?,'[]')", uid, brand, d[2], d[0]);
                }
            }
        }
        return ok();
    }

    /** Unbinds a vendor account with its imported devices, custom devices and all their bindings. */
    private static Object delMerchant(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        int brand = r.num("brandType");
        if (st.exec("delete from sd_merchant where UserId=? and BrandType=?", uid, brand) == 0) {
            return fail("NOT_FOUND", "该商户不存在或已删除");
        }
        for (Map<String, Object> c : st.query("select CustomId from sd_custom where UserId=? and BrandType=?", uid, brand)) {
            dropCustom(st, n(c.get("CustomId")));
        }
        st.exec("delete from sd_vendor_device where UserId=? and BrandType=?", uid, brand);
        return ok();
    }

    private static void dropCustom(Store st, int customId) {
        st.exec("delete from sd_room_bind where CustomId=?", customId);
        st.exec("delete from sd_house_bind where CustomId=?", customId);
        st.exec("delete from sd_custom where CustomId=?", customId);
    }

    /** The fees a meter can be joined to: the account's metered fee templates. */
    private static Object meterFees(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : r.st().query(r.user(), "select ItemName from T_FeeTemplate where ItemType=1 order by ItemName")) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("FeeTempName", s(f.get("ItemName")));
            list.add(o);
        }
        return ok("list", list);
    }

    private static Map<String, Object> custom(Store st, int uid, int customId) {
        return st.one("select * from sd_custom where UserId=? and CustomId=?", uid, customId);
    }

    /** Adds or changes a custom device: a name, a device kind of a bound brand and its fee. */
    private static Object saveCustom(RentServer.Req r, boolean add) {
        Store st = st(r);
        int uid = r.user();
        Map<String, Object> old = null;
        if (!add) {
            old = custom(st, uid, r.num("customId"));
            if (old == null) return fail("NOT_FOUND", "该设备不存在或已删除");
        }
        String name = r.str("customName");
        if (name.isEmpty()) return fail("PARAMETER_ERROR", "请输入设备名称");
        Object[] kind = kind(r.num("deviceId"));
        if (kind == null) return fail("PARAMETER_ERROR", "请选择设备类型");
        int brand = (int) kind[1];
        if (st.one("select 1 from sd_merchant where UserId=? and BrandType=?", uid, brand) == null) {
            return fail("FAILURE", "请先添加" + BRANDS[brand] + "商户");
        }
        if (old != null && n(old.get("BrandType")) != brand) return fail("FAILURE", "不能改为其他商户的设备");
        if (old != null && n(old.get("DeviceId")) != (int) kind[0]
                && st.one("select 1 from sd_room_bind where CustomId=?", old.get("CustomId")) != null) {
            return fail("FAILURE", "该设备已绑定房间，不能修改设备类型");
        }
        Map<String, Object> same = st.one("select CustomId from sd_custom where UserId=? and BrandType=? and CustomName=?", uid, brand, name);
        if (same != null && (old == null || n(same.get("CustomId")) != n(old.get("CustomId")))) {
            return fail("EXISTS", "设备名称已存在");
        }
        JsonArray fees = new JsonArray();
        for (JsonElement e : array(r, "fees")) {
            String fee = e.isJsonObject() ? text(e.getAsJsonObject(), "FeeTempName") : "";
            if (fee.isEmpty()) continue;
            if (r.st().one(uid, "select 1 from T_FeeTemplate where ItemType=1 and ItemName=?", fee) == null) {
                return fail("FAILURE", "费用“" + fee + "”不存在，请刷新后再试");
            }
            fees.add(fee);
        }
        if (fees.size() == 0) return fail("PARAMETER_ERROR", "请绑定费用");
        int id;
        if (old == null) {
            st.exec("insert into sd_custom(UserId, BrandType, CustomName, DeviceId, Fees) values (?,?,?,?,?)",
                    uid, brand, name, kind[0], fees.toString());
            id = n(st.one("select max(CustomId) n from sd_custom where UserId=?", uid).get("n"));
        } else {
            id = n(old.get("CustomId"));
            st.exec("update sd_custom set CustomName=?, DeviceId=?, Fees=? where CustomId=?", name, kind[0], fees.toString(), id);
        }
        return ok("customId", id);
    }

    /** Deletes a custom device; the rooms bound to it are unbound. */
    private static Object delCustom(RentServer.Req r) {
        Store st = st(r);
        Map<String, Object> c = custom(st, r.user(), r.num("customId"));
        if (c == null) return fail("NOT_FOUND", "该设备不存在或已删除");
        dropCustom(st, n(c.get("CustomId")));
        return ok("customId", n(c.get("CustomId")));
    }

    /** The app's houses, each with its rooms bound under a custom device and their devices. */
    private static Object boundHouses(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        Map<String, Object> c = custom(st, uid, r.num("customId"));
        if (c == null) return fail("NOT_FOUND", "该设备不存在或已删除");
        int type = (int) kind(n(c.get("DeviceId")))[3];
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> h : st.query(uid, "select id, houseName from T_HOUSE order by orderNum desc")) {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> room : st.query(uid, "select id, roomName from T_ROOM where houseId=? order by orderNum desc", h.get("id"))) {
                List<Map<String, Object>> devices = new ArrayList<>();
                for (Map<String, Object> b : st.query("select * from sd_room_bind where CustomId=? and RoomId=?", c.get("CustomId"), room.get("id"))) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("roomBindId", n(b.get("RoomBindId")));
                    d.put("customId", n(c.get("CustomId")));
                    d.put("sdDeviceId", s(b.get("SdDeviceId")));
                    d.put("sdDeviceName", s(b.get("SdDeviceName")));
                    d.put("deviceType", type);
                    devices.add(d);
                }
                if (devices.isEmpty()) continue;
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("roomId", s(room.get("id")));
                o.put("roomName", s(room.get("roomName")));
                o.put("devices", devices);
                o.put("bindDeviceCount", devices.size());
                rooms.add(o);
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("houseId", s(h.get("id")));
            o.put("houseName", s(h.get("houseName")));
            o.put("rooms", rooms);
            list.add(o);
        }
        return ok("list", list);
    }

    /** Checks a house and a custom device of the caller: null, or the reply refusing them. */
    private static Object houseAndCustom(Store st, int uid, String houseId, Map<String, Object> c) {
        if (c == null) return fail("NOT_FOUND", "该设备不存在或已删除");
        if (st.one(uid, "select 1 from T_HOUSE where id=?", houseId) == null) return fail("NOT_FOUND", "该房产不存在或已删除");
        return null;
    }

    private static Set<String> linked(Store st, Object customId, String houseId) {
        Set<String> ids = new LinkedHashSet<>();
        Map<String, Object> l = st.one("select SdHouseIds from sd_house_bind where CustomId=? and HouseId=?", customId, houseId);
        if (l != null) for (JsonElement e : JsonParser.parseString(s(l.get("SdHouseIds"))).getAsJsonArray()) ids.add(e.getAsString());
        return ids;
    }

    /** The vendor's houses of the custom device's brand; bind 1 for those linked to the house. */
    private static Object vendorHouses(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        String houseId = r.str("houseId");
        Map<String, Object> c = custom(st, uid, r.num("customId"));
        Object bad = houseAndCustom(st, uid, houseId, c);
        if (bad != null) return bad;
        Set<String> linked = linked(st, c.get("CustomId"), houseId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> h : st.query("select SdHouseId, min(SdHouseName) SdHouseName from sd_vendor_device"
                + " where UserId=? and BrandType=? group by SdHouseId order by SdHouseId", uid, c.get("BrandType"))) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("sdHouseId", s(h.get("SdHouseId")));
            o.put("sdHouseName", s(h.get("SdHouseName")));
            o.put("bind", linked.contains(s(h.get("SdHouseId"))) ? 1 : 0);
            list.add(o);
        }
        return ok("list", list);
    }

    /** The sdHouseIds of a request (JSON array of texts). */
    private static List<String> sdHouseIds(RentServer.Req r) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array(r, "sdHouseIds")) ids.add(e.getAsString());
        return ids;
    }

    /** The vendor devices of the custom device's kind in the given vendor houses. */
    private static List<Map<String, Object>> devicesIn(Store st, int uid, Map<String, Object> c, List<String> sdHouseIds) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : st.query("select * from sd_vendor_device where UserId=? and BrandType=? and DeviceId=?"
                + " order by SdHouseId, SdDeviceName", uid, c.get("BrandType"), c.get("DeviceId"))) {
            if (sdHouseIds.contains(s(d.get("SdHouseId")))) out.add(d);
        }
        return out;
    }

    /** The room a vendor device is bound to (any custom device of the account), or null. */
    private static Map<String, Object> boundTo(Store st, int uid, String sdDeviceId) {
        return st.one("select * from sd_room_bind where UserId=? and SdDeviceId=? limit 1", uid, sdDeviceId);
    }

    /**
     * For binding: the devices of the checked vendor houses that are free or bound in this house
     * (list), and the house's rooms with the device each has under this custom device (rooms).
     */
    private static Object vendorDevices(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        String houseId = r.str("houseId");
        Map<String, Object> c = custom(st, uid, r.num("customId"));
        Object bad = houseAndCustom(st, uid, houseId, c);
        if (bad != null) return bad;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : devicesIn(st, uid, c, sdHouseIds(r))) {
            Map<String, Object> at = boundTo(st, uid, s(d.get("SdDeviceId")));
            if (at != null && !houseId.equals(s(at.get("HouseId")))) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("sdHouseId", s(d.get("SdHouseId")));
            o.put("sdHouseName", s(d.get("SdHouseName")));
            o.put("sdDeviceId", s(d.get("SdDeviceId")));
            o.put("sdDeviceName", s(d.get("SdDeviceName")));
            list.add(o);
        }
        List<Map<String, Object>> rooms = new ArrayList<>();
        for (Map<String, Object> room : st.query(uid, "select id, roomName from T_ROOM where houseId=? order by orderNum desc", houseId)) {
            Map<String, Object> b = st.one("select * from sd_room_bind where CustomId=? and RoomId=?", c.get("CustomId"), room.get("id"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("roomId", s(room.get("id")));
            o.put("roomName", s(room.get("roomName")));
            o.put("sdDeviceId", b == null ? "" : s(b.get("SdDeviceId")));
            o.put("sdDeviceName", b == null ? "" : s(b.get("SdDeviceName")));
            o.put("roomBindId", b == null ? 0 : n(b.get("RoomBindId")));
            rooms.add(o);
        }
        return ok("list", list, "rooms", rooms);
    }

    /**
     * Checks room→device pairs for a house under a custom device: each room is one of the
     * house's, each device one of the custom device's kind in the checked vendor houses, bound to
     * at most one room, and not bound to a room of another house. Null when they may be bound.
     */
    private static Object checkPairs(Store st, int uid, String houseId, Map<String, Object> c, List<String> sdHouseIds,
                                     List<String[]> pairs) {
        for (String id : sdHouseIds) {
            if (st.one("select 1 from sd_vendor_device where UserId=? and BrandType=? and SdHouseId=?", uid, c.get("BrandType"), id) == null) {
                return fail("FAILURE", "设备房源不存在，请刷新后再试");
            }
        }
        Set<String> devices = new LinkedHashSet<>();
        for (Map<String, Object> d : devicesIn(st, uid, c, sdHouseIds)) devices.add(s(d.get("SdDeviceId")));
        Set<String> seen = new LinkedHashSet<>();
        for (String[] p : pairs) {
            if (st.one(uid, "select 1 from T_ROOM where id=? and houseId=?", p[0], houseId) == null) {
                return fail("NOT_FOUND", "房间不存在或已删除，请刷新后再试");
            }
            if (!devices.contains(p[1])) return fail("FAILURE", "设备“" + p[2] + "”不在所选设备房源中");
            if (!seen.add(p[1])) return fail("FAILURE", "设备“" + p[2] + "”不能同时绑定多个房间");
            Map<String, Object> at = boundTo(st, uid, p[1]);
            if (at != null && !houseId.equals(s(at.get("HouseId")))) {
                return fail("EXISTS", "设备“" + p[2] + "”已绑定其他房产的房间");
            }
        }
        return null;
    }

    private static String deviceName(Store st, int uid, String sdDeviceId) {
        Map<String, Object> d = st.one("select SdDeviceName from sd_vendor_device where UserId=? and SdDeviceId=?", uid, sdDeviceId);
        return d == null ? "" : s(d.get("SdDeviceName"));
    }

    /** Binds a room to a device (keeps the room's bind id when it had one under this custom device). */
    private static int putBinding(Store st, int uid, Map<String, Object> c, String houseId, String roomId, String sdDeviceId) {
        String name = deviceName(st, uid, sdDeviceId);
        st.exec("delete from sd_room_bind where CustomId=? and SdDeviceId=? and RoomId<>?", c.get("CustomId"), sdDeviceId, roomId);
        Map<String, Object> b = st.one("select RoomBindId from sd_room_bind where CustomId=? and RoomId=?", c.get("CustomId"), roomId);
        if (b != null) {
            st.exec("update sd_room_bind set SdDeviceId=?, SdDeviceName=?, HouseId=? where RoomBindId=?", sdDeviceId, name, houseId, b.get("RoomBindId"));
            return n(b.get("RoomBindId"));
        }
        st.exec("insert into sd_room_bind(UserId, CustomId, HouseId, RoomId, SdDeviceId, SdDeviceName) values (?,?,?,?,?,?)",
                uid, c.get("CustomId"), houseId, roomId, sdDeviceId, name);
        return n(st.one("select max(RoomBindId) n from sd_room_bind where UserId=?", uid).get("n"));
    }

    private static void link(Store st, int uid, Map<String, Object> c, String houseId, List<String> sdHouseIds) {
        JsonArray ids = new JsonArray();
        for (String id : sdHouseIds) ids.add(id);
        st.exec("replace into sd_house_bind(UserId, CustomId, HouseId, SdHouseIds) values (?,?,?,?)", uid, c.get("CustomId"), houseId, ids.toString());
    }

    /**
     * Binds the rooms of a house under a custom device to vendor devices, all at once: the rooms
     * sent get their device, the house's other rooms lose theirs.
     */
    private static Object bindRooms(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        String houseId = r.str("houseId");
        Map<String, Object> c = custom(st, uid, r.num("customId"));
        Object bad = houseAndCustom(st, uid, houseId, c);
        if (bad != null) return bad;
        List<String[]> pairs = new ArrayList<>();
        for (JsonElement e : array(r, "rooms")) {
            JsonObject o = e.getAsJsonObject();
            if (!text(o, "sdDeviceId").isEmpty()) pairs.add(new String[]{text(o, "roomId"), text(o, "sdDeviceId"), text(o, "sdDeviceName")});
        }
        if (pairs.isEmpty()) return fail("PARAMETER_ERROR", "请绑定智能表");
        List<String> sdHouseIds = sdHouseIds(r);
        bad = checkPairs(st, uid, houseId, c, sdHouseIds, pairs);
        if (bad != null) return bad;
        Set<String> keep = new LinkedHashSet<>();
        for (String[] p : pairs) keep.add(p[0]);
        for (Map<String, Object> b : st.query("select RoomBindId, RoomId from sd_room_bind where CustomId=? and HouseId=?", c.get("CustomId"), houseId)) {
            if (!keep.contains(s(b.get("RoomId")))) st.exec("delete from sd_room_bind where RoomBindId=?", b.get("RoomBindId"));
        }
        for (String[] p : pairs) putBinding(st, uid, c, houseId, p[0], p[1]);
        link(st, uid, c, houseId, sdHouseIds);
        return ok();
    }

    /** Binds (or rebinds) one room under a custom device to a vendor device. */
    private static Object bindRoom(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        String houseId = r.str("houseId");
        Map<String, Object> c = custom(st, uid, r.num("customId"));
        Object bad = houseAndCustom(st, uid, houseId, c);
        if (bad != null) return bad;
        JsonElement room = r.json("room");
        if (!room.isJsonObject() || text(room.getAsJsonObject(), "sdDeviceId").isEmpty()) return fail("PARAMETER_ERROR", "请选择绑定设备");
        JsonObject o = room.getAsJsonObject();
        String[] pair = {text(o, "roomId"), text(o, "sdDeviceId"), text(o, "sdDeviceName")};
        List<String> sdHouseIds = sdHouseIds(r);
        List<String[]> pairs = new ArrayList<>();
        pairs.add(pair);
        bad = checkPairs(st, uid, houseId, c, sdHouseIds, pairs);
        if (bad != null) return bad;
        Map<String, Object> other = st.one("select 1 from sd_room_bind where CustomId=? and SdDeviceId=? and RoomId<>?",
                c.get("CustomId"), pair[1], pair[0]);
        if (other != null) return fail("EXISTS", "设备“" + pair[2] + "”已绑定其他房间");
        int id = putBinding(st, uid, c, houseId, pair[0], pair[1]);
        link(st, uid, c, houseId, sdHouseIds);
        return ok("roomBindId", id);
    }

    private static Object delRoomDevice(RentServer.Req r) {
        Store st = st(r);
        if (st.exec("delete from sd_room_bind where UserId=? and RoomBindId=?", r.user(), r.num("roomBindId")) == 0) {
            return fail("NOT_FOUND", "该设备已解除绑定");
        }
        return ok();
    }

    /** What a device of a kind can do: canMeter, canControlPower, canLock, closeName, openName. */
    private static void abilities(Map<String, Object> o, int type) {
        o.put("canMeter", type == 1 || type == 2 ? 1 : 0);
        o.put("canControlPower", type == 1 || type == 2 ? 1 : 0);
        o.put("canLock", type == DOOR ? 1 : 0);
        o.put("closeName", type == 1 ? "断电" : type == 2 ? "关阀" : "");
        o.put("openName", type == 1 ? "通电" : type == 2 ? "开阀" : "");
    }

    /** The devices bound to a room. */
    private static Object roomDevices(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : st.query("select b.*, c.CustomName, c.DeviceId, c.BrandType, c.Fees from sd_room_bind b"
                + " join sd_custom c on c.CustomId=b.CustomId where b.UserId=? and b.RoomId=? order by b.RoomBindId", uid, r.str("RoomId"))) {
            Object[] kind = kind(n(b.get("DeviceId")));
            int brand = n(b.get("BrandType"));
            List<String> fees = fees(b);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("customId", n(b.get("CustomId")));
            o.put("customName", s(b.get("CustomName")));
            o.put("sdDeviceId", s(b.get("SdDeviceId")));
            o.put("sdDeviceName", s(b.get("SdDeviceName")));
            o.put("FeeTempName", fees.isEmpty() ? "" : fees.get(0));
            o.put("deviceType", kind[3]);
            abilities(o, (int) kind[3]);
            o.put("roomBindId", n(b.get("RoomBindId")));
            o.put("brandType", brand);
            o.put("brandName", BRANDS[brand]);
            list.add(o);
        }
        return ok("list", list);
    }

    /** A room's device under a custom device, with the room's tenants whose bills have its fee. */
    private static Object meterDetail(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        String roomId = r.str("roomId");
        Map<String, Object> c = custom(st, uid, r.num("customId"));
        Map<String, Object> b = c == null ? null
                : st.one("select * from sd_room_bind where CustomId=? and RoomId=?", c.get("CustomId"), roomId);
        if (b == null) return fail("NOT_FOUND", "该房间未绑定此设备");
        Object[] kind = kind(n(c.get("DeviceId")));
        List<String> fees = fees(c);
        String fee = fees.isEmpty() ? "" : fees.get(0);
        Map<String, Object> room = st.one(uid, "select r.roomName, h.id houseId, h.houseName from T_ROOM r"
                + " left join T_HOUSE h on h.id=r.houseId where r.id=?", roomId);
        List<Map<String, Object>> tenants = new ArrayList<>();
        for (Map<String, Object> t : st.query(uid, "select c.name from T_CUSTOMER c where c.roomId=? and exists (select 1"
                + " from T_BillFee f join T_BILL b on b.id=f.BillId where b.customerId=c.id and f.FeeTempName=?)", roomId, fee)) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("TenantName", s(t.get("name")));
            o.put("FeeTempName", fee);
            tenants.add(o);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("roomBindId", n(b.get("RoomBindId")));
        d.put("customId", n(c.get("CustomId")));
        d.put("customName", s(c.get("CustomName")));
        d.put("sdDeviceId", s(b.get("SdDeviceId")));
        d.put("sdDeviceName", s(b.get("SdDeviceName")));
        d.put("feeTempName", fee);
        d.put("deviceType", kind[3]);
        d.put("deviceName", kind[2]);
        abilities(d, (int) kind[3]);
        d.put("tenants", tenants);
        d.put("brandType", n(c.get("BrandType")));
        d.put("roomId", roomId);
        d.put("houseId", room == null ? "" : s(room.get("houseId")));
        d.put("houseName", room == null ? "" : s(room.get("houseName")));
        d.put("roomName", room == null ? "" : s(room.get("roomName")));
        return ok("detail", d);
    }

    /** Power or water on/off goes through the vendor's platform. */
    private static Object meterOp(RentServer.Req r) {
        Store st = st(r);
        Map<String, Object> c = custom(st, r.user(), r.num("CustomId"));
        if (c == null || st.one("select 1 from sd_room_bind where CustomId=? and RoomId=?", c.get("CustomId"), r.str("RoomId")) == null) {
            return fail("NOT_FOUND", "该房间未绑定此设备");
        }
        return unavailable(n(c.get("BrandType")));
    }

    /** Locks, their passcodes, IC cards, e-keys and logs live on the vendor's platform. */
    private static Object lockOp(RentServer.Req r) {
        Store st = st(r);
        String roomId = r.has("RoomId") ? r.str("RoomId") : r.str("roomId");
        for (Map<String, Object> b : st.query("select c.BrandType, c.DeviceId from sd_room_bind b join sd_custom c"
                + " on c.CustomId=b.CustomId where b.UserId=? and b.RoomId=?", r.user(), roomId)) {
            if ((int) kind(n(b.get("DeviceId")))[3] == DOOR) return unavailable(n(b.get("BrandType")));
        }
        return fail("NOT_FOUND", "该房间未绑定智能门锁");
    }

    // ================================================================ e-contracts

    /** The contracts the account has left (bought ones; purchases are refused here). */
    static int contractCount(Store st, int uid) {
        try {
            return Integer.parseInt(st.setting(uid, "ContractCount", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object contractInfo(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        int auths = n(st.one("select count(*) n from ec_auth where UserId=?", uid).get("n"));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ContractCount", contractCount(st, uid));
        c.put("AuthCount", auths);
        c.put("AuthenticationCount", auths);
        return ok("Contract", c);
    }

    private static Map<String, Object> authJson(Map<String, Object> a) {
        Map<String, Object> o = new LinkedHashMap<>();
        int status = n(a.get("Status"));
        o.put("ContractAuthenticationId", n(a.get("Id")));
        o.put("Type", n(a.get("Type")));
        o.put("Status", status);
        o.put("StatusDesc", status == 1 ? "已认证" : "未认证");
        o.put("RealName", s(a.get("RealName")));
        o.put("IdentityCode", s(a.get("IdentityCode")));
        o.put("Phone", s(a.get("Phone")));
        o.put("CompanyName", s(a.get("CompanyName")));
        o.put("DefaultSign", n(a.get("DefaultSign")));
        o.put("SignUrl", s(a.get("SignUrl")));
        o.put("AuthUrl", "");
        return o;
    }

    private static Object authList(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : st(r).query("select * from ec_auth where UserId=? order by Id", r.user())) list.add(authJson(a));
        return ok("AuthList", list);
    }

    /**
     * Starts a real-name verification (Type 0 personal, 1 company): a personal one is free the
     * first time and then takes 1 contract, a company one takes 2. The verification itself (face,
     * documents) is the e-signing service's, which is unavailable.
     */
    private static Object authenticate(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        int type = r.num("Type");
        boolean first = st.one("select 1 from ec_auth where UserId=?", uid) == null;
        int need = type == 0 ? (first ? 0 : 1) : 2;
        if (contractCount(st, uid) < need) return fail("FAILURE", "电子合同剩余份数不足，请先购买");
        return fail("FAILURE", "实名认证服务暂不可用，请稍后再试");
    }

    private static Object delAuth(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        int id = r.num("ContractAuthenticationId");
        if (st.one("select 1 from ec_auth where UserId=? and Id=?", uid, id) == null) return fail("NOT_FOUND", "该实名信息不存在或已删除");
        if (st.one("select 1 from ec_contract where UserId=? and AuthId=? and Status=2", uid, id) != null) {
            return fail("FAILURE", "该实名信息有签署中的合同，不能删除");
        }
        st.exec("delete from ec_auth where Id=?", id);
        return ok();
    }

    private static Object setDefaultAuth(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        Map<String, Object> a = st.one("select * from ec_auth where UserId=? and Id=?", uid, r.num("ContractAuthenticationId"));
        if (a == null) return fail("NOT_FOUND", "该实名信息不存在或已删除");
        if (n(a.get("Status")) != 1) return fail("FAILURE", "未完成认证的签约主体不能设为默认");
        st.exec("update ec_auth set DefaultSign=case when Id=? then 1 else 0 end where UserId=?", a.get("Id"), uid);
        return ok();
    }

    private static Map<String, Object> itemJson(Map<String, Object> i) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ItemId", n(i.get("ItemId")));
        o.put("Usage", s(i.get("Usage")));
        o.put("Item", s(i.get("Item")));
        o.put("FixedTerms1", s(i.get("FixedTerms1")));
        o.put("FixedTerms2", s(i.get("FixedTerms2")));
        o.put("IsSystem", n(i.get("IsSystem")));
        o.put("DelStatus", n(i.get("DelStatus")));
        return o;
    }

    /** The clause templates: the system ones first, then the account's own. */
    private static Object items(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> i : st(r).query("select * from ec_item where DelStatus=0 and (IsSystem=1 or UserId=?)"
                + " order by IsSystem desc, ItemId", r.user())) {
            list.add(itemJson(i));
        }
        return ok("List", list);
    }

    private static Map<String, Object> item(Store st, int uid, int itemId) {
        return st.one("select * from ec_item where ItemId=? and DelStatus=0 and (IsSystem=1 or UserId=?)", itemId, uid);
    }

    /** Adds or changes one of the account's templates; the system ones can't be changed. */
    private static Object saveItem(RentServer.Req r, boolean add) {
        Store st = st(r);
        int uid = r.user();
        Map<String, Object> old = add ? null : item(st, uid, r.num("ItemId"));
        if (!add && old == null) return fail("NOT_FOUND", "该模板不存在或已删除");
        if (old != null && n(old.get("IsSystem")) == 1) return fail("FAILURE", "系统模板不能修改，请添加新模板");
        String usage = r.str("Usage"), text = r.str("Item");
        if (usage.isEmpty()) return fail("PARAMETER_ERROR", "请输入模板标题");
        if (text.isEmpty()) return fail("PARAMETER_ERROR", "请输入模板内容");
        Map<String, Object> same = st.one("select ItemId from ec_item where DelStatus=0 and (IsSystem=1 or UserId=?) and Usage=?", uid, usage);
        if (same != null && (old == null || n(same.get("ItemId")) != n(old.get("ItemId")))) return fail("EXISTS", "模板标题已存在");
        if (old == null) {
            st.exec("insert into ec_item(UserId, Usage, Item, FixedTerms1, FixedTerms2) values (?,?,?,?,?)",
                    uid, usage, text, r.str("FixedTerms1"), r.str("FixedTerms2"));
            return ok("ItemId", n(st.one("select max(ItemId) n from ec_item where UserId=?", uid).get("n")));
        }
        st.exec("update ec_item set Usage=?, Item=?, FixedTerms1=?, FixedTerms2=? where ItemId=?",
                usage, text, r.str("FixedTerms1"), r.str("FixedTerms2"), old.get("ItemId"));
        return ok("ItemId", n(old.get("ItemId")));
    }

    private static Object delItem(RentServer.Req r) {
        Store st = st(r);
        Map<String, Object> old = item(st, r.user(), r.num("ItemId"));
        if (old == null) return fail("NOT_FOUND", "该模板不存在或已删除");
        if (n(old.get("IsSystem")) == 1) return fail("FAILURE", "系统模板不能删除");
        st.exec("update ec_item set DelStatus=1 where ItemId=?", old.get("ItemId"));
        return ok();
    }

    // ---------------------------------------------------------------- drafts and contracts

    /** The tenant (TenantId) or owner (OwnerId) a contract request is about: its rows, or null. */
    private static Map<String, Object> party(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        if (!r.str("TenantId").isEmpty()) {
            return st.one(uid, "select c.*, r.roomName, r.area, r.houseId from T_CUSTOMER c left join T_ROOM r on r.id=c.roomId"
                    + " where c.id=?", r.str("TenantId"));
        }
        if (r.num("OwnerId") != 0) return st.one(uid, "select * from T_Owner where OwnerId=?", r.num("OwnerId"));
        return null;
    }

    /** A new draft built from the tenant's (or owner's) lease, room and house. */
    private static JsonObject newDraft(RentServer.Req r, Map<String, Object> p) {
        Store st = r.st();
        int uid = r.user();
        boolean owner = r.str("TenantId").isEmpty();
        Map<String, Object> h = st.one(uid, "select * from T_HOUSE where id=?", owner ? p.get("HouseId") : p.get("houseId"));
        JsonObject c = new JsonObject();
        c.addProperty("LeaseContractId", 0);
        c.addProperty("IsOwner", owner ? 1 : 0);
        c.addProperty("Status", 1);
        c.addProperty("HouseName", h != null ? s(h.get("houseName")) : s(p.get("HouseName")));
        c.addProperty("RoomName", owner ? s(p.get("RoomNames")) : s(p.get("roomName")));
        c.addProperty("TenantName", s(p.get(owner ? "OwnerName" : "name")));
        c.addProperty("TenantIdentityCode", owner ? "" : s(p.get("cid")));
        c.addProperty("TenantTel", s(p.get(owner ? "MobleNumber" : "phone")));
        c.addProperty("TenantType", 0);
        c.addProperty("Province", h == null ? "" : s(h.get("province")));
        c.addProperty("City", h == null ? "" : s(h.get("city")));
        c.addProperty("District", h == null ? "" : s(h.get("district")));
        c.addProperty("Address", h == null ? "" : s(h.get("address")));
        c.addProperty("RoomArea", owner ? 0 : SyncModules.toDouble(p.get("area")));
        c.addProperty("Usage", "住宅");
        c.addProperty("BeginRental", s(p.get(owner ? "BeginRental" : "rentalStartDate")));
        c.addProperty("EndRental", s(p.get(owner ? "EndRental" : "leaseTime")));
        c.addProperty("SettlementCycle", Math.max(1, n(p.get(owner ? "PaymentNum" : "paymentNum"))));
        // the app's units: a tenant's 年/月/日 as 3/2/1, an owner's month/year as 0/1
        String unit = s(p.get(owner ? "PaymentPeriods" : "paymentPeriods"));
        c.addProperty("SettlementUnit", owner ? ("1".equals(unit) ? 1 : 0) : "年".equals(unit) ? 3 : "日".equals(unit) ? 1 : 2);
        c.addProperty("Rent", SyncModules.toDouble(p.get(owner ? "RentMoney" : "rent")));
        c.addProperty("Deposit", SyncModules.toDouble(p.get(owner ? "Deposit" : "deposit")));
        c.addProperty("ItemId", 0);
        c.addProperty("Remark", "");
        JsonArray fees = new JsonArray();
        if (!owner) {
            // the fees of the tenant's latest bill
            for (Map<String, Object> f : st.query(uid, "select f.* from T_BillFee f where f.FeeTempType in (0,1,2) and f.BillId="
                    + "(select id from T_BILL where customerId=? order by rentStart desc limit 1) order by f.FeeTempType, f.FeeTempName", p.get("id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("FeeName", s(f.get("FeeTempName")));
                o.addProperty("FeeType", n(f.get("FeeTempType")));
                o.addProperty("FeePrice", SyncModules.toDouble(f.get("FeeTempPrice")));
                o.addProperty("FeeMoney", SyncModules.toDouble(f.get("FeeTempMoney")));
                o.addProperty("FeeUnit", n(f.get("FeeTempUnit")));
                o.addProperty("BeginValue", SyncModules.toDouble(f.get("FeeTempThisValue")));
                o.addProperty("FloorPrice", SyncModules.toDouble(f.get("FloorPrice")));
                fees.add(o);
            }
        }
        c.addProperty("CostHolder", fees.size() > 0 ? 1 : 0);
        c.add("FeeArr", fees);
        JsonArray items = new JsonArray();
        if (!owner) {
            for (Map<String, Object> i : st.query(uid, "select ItemName, itemValue from T_ROOM_ITEM where roomId=? order by orderNum", p.get("roomId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("RoomItemName", s(i.get("ItemName")));
                o.addProperty("RoomItemValue", s(i.get("itemValue")));
                items.add(o);
            }
        }
        c.add("RoomItemArr", items);
        c.add("RoommateArr", new JsonArray());
        c.addProperty("ViewPDFUrl", "");
        c.addProperty("DownLoadPDFUrl", "");
        return c;
    }

    private static JsonObject data(Map<String, Object> contract) {
        JsonObject c = JsonParser.parseString(s(contract.get("Data"))).getAsJsonObject();
        c.addProperty("LeaseContractId", n(contract.get("Id")));
        c.addProperty("ContractNO", s(contract.get("ContractNO")));
        c.addProperty("Status", n(contract.get("Status")));
        return c;
    }

    /** The tenant's (or owner's) open draft, else a new one from their lease. */
    private static Object draft(RentServer.Req r) {
        Store st = st(r);
        Map<String, Object> p = party(r);
        if (p == null) return fail("NOT_FOUND", r.str("TenantId").isEmpty() ? "业主不存在或已删除" : "租客不存在或已删除");
        Map<String, Object> d = openDraft(st, r);
        return ok("LeaseContract", d != null ? data(d) : newDraft(r, p));
    }

    private static Map<String, Object> openDraft(Store st, RentServer.Req r) {
        return r.str("TenantId").isEmpty()
                ? st.one("select * from ec_contract where UserId=? and IsOwner=1 and OwnerId=? and Status=1 order by Id desc", r.user(), r.num("OwnerId"))
                : st.one("select * from ec_contract where UserId=? and IsOwner=0 and TenantId=? and Status=1 order by Id desc", r.user(), r.str("TenantId"));
    }

    private static Map<String, Object> contractChanged() {
        Map<String, Object> m = fail("FAILURE", "合同已变更");
        m.put("returnCode", 3000);
        return m;
    }

    /**
     * Saves a lease draft (LeaseContractId 0: a new one). It needs contracts left, a verified
     * signing party (ContractAuthenticationId), the tenant or owner, the address and a clause
     * template. The contract document is made by the e-signing service when the contract is sent:
     * the draft has no PDF here.
     */
    private static Object modifyContract(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        if (contractCount(st, uid) <= 0) return fail("FAILURE", "电子合同剩余份数为0，请先购买");
        Map<String, Object> auth = st.one("select * from ec_auth where UserId=? and Id=?", uid, r.num("ContractAuthenticationId"));
        if (auth == null || n(auth.get("Status")) != 1) return fail("FAILURE", "请先进行实名认证");
        Map<String, Object> p = party(r);
        boolean owner = r.str("TenantId").isEmpty();
        if (p == null) return fail("NOT_FOUND", owner ? "业主不存在或已删除" : "租客不存在或已删除");
        int id = r.num("LeaseContractId");
        Map<String, Object> open = openDraft(st, r);
        if (id != 0 && (open == null || n(open.get("Id")) != id)) return contractChanged();
        if (r.str("TenantName").isEmpty()) return fail("PARAMETER_ERROR", owner ? "请输入业主姓名" : "请输入承租方姓名");
        if (r.str("Province").isEmpty() && r.str("City").isEmpty()) return fail("PARAMETER_ERROR", "请选择房间所在省市区");
        if (r.str("Address").isEmpty()) return fail("PARAMETER_ERROR", "请输入详细地址");
        String begin = r.str("BeginRental"), end = r.str("EndRental");
        if (begin.isEmpty() || end.isEmpty()) return fail("PARAMETER_ERROR", "请选择租期");
        if (end.compareTo(begin) < 0) return fail("PARAMETER_ERROR", "租期结束日期不能早于开始日期");
        if (r.dbl("Rent") < 0 || r.dbl("Deposit") < 0) return fail("PARAMETER_ERROR", "租金和押金不能为负数");
        Map<String, Object> item = item(st, uid, r.num("ItemId"));
        if (item == null) return fail("PARAMETER_ERROR", "请选择其他条款");
        JsonObject c = new JsonObject();
        c.addProperty("IsOwner", owner ? 1 : 0);
        for (String k : new String[]{"HouseName", "RoomName", "TenantName", "TenantIdentityCode", "TenantTel", "Province",
                "City", "District", "Address", "Usage", "BeginRental", "EndRental", "Remark"}) {
            c.addProperty(k, r.str(k));
        }
        for (String k : new String[]{"TenantType", "CostHolder", "SettlementCycle", "SettlementUnit", "ItemId"}) c.addProperty(k, r.num(k));
        for (String k : new String[]{"RoomArea", "Rent", "Deposit"}) c.addProperty(k, r.dbl(k));
        c.addProperty("Item", r.str("Item").isEmpty() ? s(item.get("Item")) : r.str("Item"));
        c.add("RoomItemArr", array(r, "RoomItemArr"));
        c.add("RoommateArr", array(r, "RoommateArr"));
        c.add("FeeArr", array(r, "FeeArr"));
        c.addProperty("ViewPDFUrl", "");
        c.addProperty("DownLoadPDFUrl", "");
        String now = Store.now();
        if (id == 0) {
            st.exec("insert into ec_contract(UserId, TenantId, OwnerId, IsOwner, Status, OprationTime) values (?,?,?,?,1,?)",
                    uid, owner ? "" : r.str("TenantId"), owner ? r.num("OwnerId") : 0, owner ? 1 : 0, now);
            id = n(st.one("select max(Id) n from ec_contract where UserId=?", uid).get("n"));
            st.exec("update ec_contract set ContractNO=? where Id=?", "EC" + now.substring(0, 10).replace("-", "") + String.format("%06d", id), id);
        }
        st.exec("update ec_contract set AuthId=?, ItemId=?, HouseName=?, RoomName=?, TenantName=?, TenantTel=?, EndRental=?,"
                        + " Data=?, OprationTime=? where Id=?", auth.get("Id"), item.get("ItemId"), r.str("HouseName"), r.str("RoomName"),
                r.str("TenantName"), r.str("TenantTel"), end, c.toString(), now, id);
        return ok("LeaseContractId", id, "ViewPDFUrl", "", "DownLoadPDFUrl", "");
    }

    private static Map<String, Object> itemRow(Map<String, Object> c) {
        Map<String, Object> o = new LinkedHashMap<>();
        boolean owner = n(c.get("IsOwner")) == 1;
        o.put("LeaseContractId", n(c.get("Id")));
        o.put("ContractNO", s(c.get("ContractNO")));
        o.put("HouseName", s(c.get("HouseName")));
        o.put("RoomName", s(c.get("RoomName")));
        o.put("TenantId", owner ? String.valueOf(n(c.get("OwnerId"))) : s(c.get("TenantId")));
        o.put("TenantName", s(c.get("TenantName")));
        o.put("TenantTel", s(c.get("TenantTel")));
        o.put("Status", n(c.get("Status")));
        o.put("ViewPDFUrl", "");
        o.put("DownloadPDFUrl", "");
        o.put("OprationTime", s(c.get("OprationTime")));
        o.put("CancelTime", s(c.get("CancelTime")));
        o.put("LandLordSignTime", s(c.get("LandLordSignTime")));
        o.put("TenantSignTime", s(c.get("TenantSignTime")));
        o.put("TenantAuthentication", 0);
        o.put("IsOwner", owner ? 1 : 0);
        return o;
    }

    /** A contract's lease has ended (the history list). */
    private static boolean ended(Map<String, Object> c) {
        String end = s(c.get("EndRental"));
        return end.length() >= 10 && end.substring(0, 10).compareTo(LocalDate.now().toString()) < 0;
    }

    /**
     * A page of contracts, newest first: by Status (-1 all) and leaseEnd (1 ended leases, 0 the
     * others) on the e-contract home; of one tenant (TenantId) or owner (OwnerId) otherwise.
     */
    private static Object contracts(RentServer.Req r) {
        Store st = st(r);
        int uid = r.user();
        List<Map<String, Object>> all;
        if (!r.str("TenantId").isEmpty()) {
            all = st.query("select * from ec_contract where UserId=? and IsOwner=0 and TenantId=? order by Id desc", uid, r.str("TenantId"));
        } else if (r.num("OwnerId") != 0) {
            all = st.query("select * from ec_contract where UserId=? and IsOwner=1 and OwnerId=? order by Id desc", uid, r.num("OwnerId"));
        } else {
            all = new ArrayList<>();
            int status = r.has("Status") ? r.num("Status") : -1;
            boolean history = r.num("leaseEnd") == 1;
            for (Map<String, Object> c : st.query("select * from ec_contract where UserId=? order by Id desc", uid)) {
                if ((status == -1 || n(c.get("Status")) == status) && ended(c) == history) all.add(c);
            }
        }
        int size = Math.max(1, r.num("PageSize") == 0 ? 20 : r.num("PageSize"));
        int from = Math.max(0, (Math.max(1, r.num("PageIndex")) - 1) * size);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + size; i++) list.add(itemRow(all.get(i)));
        return ok("list", list);
    }

    /** Contracts whose number, tenant, phone, house or room holds the keyword; ended leases apart. */
    private static Object search(RentServer.Req r) {
        Store st = st(r);
        String key = r.str("Keyword");
        List<Map<String, Object>> list = new ArrayList<>(), history = new ArrayList<>();
        if (!key.isEmpty()) {
            String like = "%" + key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            for (Map<String, Object> c : st.query("select * from ec_contract where UserId=? and (ContractNO like ? escape '\\'"
                    + " or TenantName like ? escape '\\' or TenantTel like ? escape '\\' or HouseName like ? escape '\\'"
                    + " or RoomName like ? escape '\\') order by Id desc", r.user(), like, like, like, like, like)) {
                (ended(c) ? history : list).add(itemRow(c));
            }
        }
        return ok("list", list, "historyList", history);
    }

    private static Map<String, Object> contract(Store st, RentServer.Req r) {
        return st.one("select * from ec_contract where UserId=? and Id=?", r.user(), r.num("LeaseContractId"));
    }

    private static Object contractById(RentServer.Req r) {
        Map<String, Object> c = contract(st(r), r);
        if (c == null) return fail("NOT_FOUND", "该合同不存在或已删除");
        return ok("LeaseContract", itemRow(c));
    }

    private static Object delDraft(RentServer.Req r) {
        Store st = st(r);
        Map<String, Object> c = contract(st, r);
        if (c == null) return fail("NOT_FOUND", "该合同不存在或已删除");
        if (n(c.get("Status")) != 1) return fail("FAILURE", "只能删除草稿合同");
        st.exec("delete from ec_contract where Id=?", c.get("Id"));
        return ok();
    }

    /**
     * Signing, cancelling and the tenant's signing link go through the e-signing service, for a
     * contract in the given status (-1 any draft or signing one).
     */
    private static Object signing(RentServer.Req r, int status, String wrong) {
        Map<String, Object> c = contract(st(r), r);
        if (c == null) return fail("NOT_FOUND", "该合同不存在或已删除");
        int now = n(c.get("Status"));
        if (status == -1 ? now != 1 && now != 2 : now != status) {
            Map<String, Object> m = fail("FAILURE", wrong != null ? wrong : "该合同当前不能签署");
            m.put("Status", now);
            return m;
        }
        Map<String, Object> m = fail("FAILURE", "电子签约服务暂不可用，请稍后再试");
        m.put("Status", now);
        return m;
    }

    /**
     * Sends the contract to the tenant or owner for signing (by SMS to Phone, or to their app):
     * it takes one contract, so none left refuses it; the signing itself is the e-signing
     * service's, which is unavailable.
     */
    private static Object sendSign(RentServer.Req r) {
        Store st = st(r);
        Map<String, Object> c = contract(st, r);
        if (c == null) return fail("NOT_FOUND", "该合同不存在或已删除");
        int status = n(c.get("Status"));
        if (status != 1 && status != 2) return fail("FAILURE", "该合同当前不能发送签署");
        String phone = r.str("Phone");
        if (r.has("Phone") && !phone.matches("1\\d{10}")) return fail("PARAMETER_ERROR", "请填写正确的手机号");
        if (status == 1 && contractCount(st, r.user()) <= 0) return fail("FAILURE", "电子合同剩余份数为0，请先购买");
        return fail("FAILURE", "电子签约服务暂不可用，请稍后再试");
    }

    // ---------------------------------------------------------------- purchases

    private static Object priceList(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int[] p : PRICES) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("quantity", p[0]);
            o.put("price", p[1]);
            o.put("singlePrice", Math.round(p[1] * 100.0 / p[0]) / 100.0);
            list.add(o);
        }
        return ok("goldLimit", 0, "priceList", list);
    }

    private static Map<String, Object> tradeRow(Store st, RentServer.Req r) {
        return st.one("select * from ec_trade where UserId=? and Id=?", r.user(), r.num("ContractTradeId"));
    }

    private static Object trade(RentServer.Req r) {
        Map<String, Object> t = tradeRow(st(r), r);
        if (t == null) return fail("NOT_FOUND", "该交易不存在");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ContractTradeId", n(t.get("Id")));
        o.put("TradeNo", s(t.get("TradeNo")));
        for (String k : new String[]{"PurchaseAmount", "TotalMoney", "GoldDeduction", "PayMoney", "PayPath", "PayStatus", "Invoice"}) {
            o.put(k, n(t.get(k)));
        }
        int path = n(t.get("PayPath"));
        o.put("PayPathName", path == 1 ? "微信支付" : path == 2 ? "支付宝" : path == 3 ? "银行转账" : "");
        for (String k : new String[]{"PayDateTime", "CancelTime", "CancelDesc", "CreateTime"}) o.put(k, s(t.get(k)));
        o.put("InvoiceUrl", "");
        return ok("ContractTrade", o);
    }

    /** The purchase records (Type 0), newest first. */
    private static Object trades(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : st(r).query("select * from ec_trade where UserId=? order by Id desc", r.user())) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("ContractTradeId", n(t.get("Id")));
            o.put("Type", 0);
            o.put("Name", "购买电子合同");
            o.put("Amount", n(t.get("PurchaseAmount")));
            o.put("Description", n(t.get("PayStatus")) == 2 ? "已支付" : n(t.get("PayStatus")) == 3 ? "已取消" : "待支付");
            o.put("PayDateTime", s(t.get("PayDateTime")).isEmpty() ? s(t.get("CreateTime")) : s(t.get("PayDateTime")));
            o.put("TradeNO", s(t.get("TradeNo")));
            o.put("IsOwner", 0);
            o.put("InvoiceUrl", "");
            list.add(o);
        }
        return ok("list", list);
    }

    /** Cancels an unpaid purchase (PayStatus 2 paid, 3 cancelled). */
    private static Object cancelTrade(RentServer.Req r) {
        Store st = st(r);
        Map<String, Object> t = tradeRow(st, r);
        if (t == null) return fail("NOT_FOUND", "该交易不存在");
        if (n(t.get("PayStatus")) == 2) return fail("FAILURE", "该交易已支付，不能取消");
        st.exec("update ec_trade set PayStatus=3, CancelTime=?, CancelDesc=? where Id=?", Store.now(), r.str("CancelDesc"), t.get("Id"));
        return ok();
    }
}
