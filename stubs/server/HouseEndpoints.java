/*
 * Part of the stand-in for the app's remote server (see RentServer): the house, room, listing and report endpoints.
 * Houses and rooms are kept in the account's T_HOUSE / T_ROOM (with their bank links, facilities,
 * room items, pictures, listing, highlights and requirements in the app's own child tables); ids
 * are UUID strings (the app joins pictures of houses, rooms and tenants on one foreignId column).
 * Every change is logged in its sync module (201/202 houses, 301/303 rooms, 401 tenants, 501 bills,
 * 812 room public items), so User/Sync and the data download carry it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static server.RentServer.Auth.REQUIRED;
import static server.RentServer.fail;
import static server.RentServer.ok;
import static server.RentServer.route;

final class HouseEndpoints {

    private HouseEndpoints() {
    }

    static void register() {
        route("House/AddHouse", REQUIRED, HouseEndpoints::addHouse);
        route("House/UpdHouse", REQUIRED, HouseEndpoints::updHouse);
        route("House/DelHouse", REQUIRED, HouseEndpoints::delHouse);
        route("House/SetTopHouse", REQUIRED, r -> setTop(r, "T_HOUSE", "HouseId", null, 202));
        route("House/ResetHouseSortNo", REQUIRED, r -> resetSort(r, "T_HOUSE", "HouseIds", 202));
        route("House/Room/AddRoom", REQUIRED, HouseEndpoints::addRoom);
        route("House/Room/UpdRoom", REQUIRED, r -> saveRoom(r, false));
        route("House/Room/ForRent", REQUIRED, r -> saveRoom(r, true));
        route("House/Room/DelRoom", REQUIRED, HouseEndpoints::delRoom);
        route("House/Room/SetTopRoom", REQUIRED, r -> setTop(r, "T_ROOM", "RoomId", "houseId", 303));
        route("House/Room/ResetRoomSortNo", REQUIRED, r -> resetSort(r, "T_ROOM", "RoomIds", 303));
        route("House/Room/OffShelves", REQUIRED, HouseEndpoints::offShelves);
        route("House/Room/AddCustomItems", REQUIRED, HouseEndpoints::addCustomItem);
        route("House/Room/UpdCustomItems", REQUIRED, HouseEndpoints::updCustomItems);
    }

    /**
     * A new account's lists to choose from (the app has them nowhere else): house facilities,
     * listing highlights and tenant requirements.
     */
    static void seedAccount(Store st, int uid) {
        String[][] lists = {
                {"T_Facilities", "facilitiesName", "宽带", "空调", "热水器", "洗衣机", "冰箱", "电视", "天然气", "暖气", "停车位"},
                {"T_HighLights", "highLightName", "近地铁", "拎包入住", "精装修", "南北通透", "采光好", "独立卫生间", "随时看房"},
                {"T_Require", "requireName", "禁止吸烟", "禁止养宠物", "作息正常", "爱干净", "仅限家庭"}};
        for (String[] list : lists) {
            for (int i = 2; i < list.length; i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put(list[1], list[i]);
                m.put("sortNo", i - 1);
                st.put(uid, list[0], m);
            }
        }
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    // ---------------------------------------------------------------- houses

    /**
     * A new house with its rooms. IsBulk 1 (the floor-grid mode, manage type 0): each room's name
     * gets the FloorName prefix and RoomIds follow RoomsList; otherwise RoomIds come in reverse,
     * as the app hands them out. Rooms take their configuration (type, area, rent, items, images)
     * from the RoomConfig entry of their RoomConfigId.
     */
    private static Object addHouse(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        JsonArray rooms = array(r, "RoomsList");
        String over = quota(r, rooms.size());
        if (over != null) return fail("FAILURE", over);
        boolean bulk = r.num("IsBulk") == 1;
        Map<Integer, JsonObject> configs = new TreeMap<>();
        for (JsonElement e : array(r, "RoomConfig")) {
            configs.put(e.getAsJsonObject().get("RoomConfigId").getAsInt(), e.getAsJsonObject());
        }
        String hid = newId();
        long sortNo = maxOrder(st, uid, "T_HOUSE", null, null) + 1;
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", hid);
        h.put("orderNum", sortNo);
        h.put("UseFeeTemplate", 1);
        h.put("manageType", bulk ? 0 : 1);
        houseFields(r, h);
        h.put("region", r.str("Region"));
        h.put("townShip", r.str("TownShip"));
        h.put("totalFloor", r.num("TotalFloor"));
        st.save(uid, 201, "T_HOUSE", h, hid);
        links(r, uid, hid);
        List<String> ids = new ArrayList<>();
        int n = rooms.size();
        for (int i = 0; i < n; i++) {
            JsonObject in = rooms.get(i).getAsJsonObject();
            JsonObject conf = configs.get(in.has("RoomConfigId") ? in.get("RoomConfigId").getAsInt() : 0);
            String rid = newId();
            Map<String, Object> room = new LinkedHashMap<>();
            room.put("id", rid);
            room.put("houseId", hid);
            room.put("roomName", (bulk ? r.str("FloorName") : "") + text(in, "RoomName"));
            room.put("floor", in.has("Floor") ? in.get("Floor").getAsInt() : 0);
            room.put("orderNum", n - i);
            room.put("createTime", Store.now());
            room.put("elevator", r.num("Elevator"));
            room.put("totalFloor", r.num("TotalFloor"));
            room.put("buildingNo", r.str("BuildingNo"));
            for (String k : new String[]{"Bedroom", "Livingroom", "Kitchens", "Toilets", "Area", "Rent", "DepositNum", "RentNum"}) {
                room.put(k, conf != null && conf.has(k) ? conf.get(k).getAsDouble() : 0);
            }
            st.save(uid, 301, "T_ROOM", room, rid);
            if (conf != null) roomChildren(st, uid, rid, conf.get("RoomCustomItems"), conf.get("RoomImages"));
            ids.add(rid);
        }
        if (!bulk) java.util.Collections.reverse(ids);
        return ok("HouseId", hid, "SortNo", sortNo, "RoomIds", ids);
    }

    /** The house fields the add, update and room calls send alike. */
    private static void houseFields(RentServer.Req r, Map<String, Object> h) {
        h.put("houseName", r.str("HouseName"));
        if (r.has("Type")) h.put("houseType", r.num("Type"));
        h.put("province", r.str("Province"));
        h.put("city", r.str("City"));
        h.put("district", r.str("District"));
        h.put("longitude", r.dbl("Longitude"));
        h.put("latitude", r.dbl("Latitude"));
        h.put("address", r.str("Address"));
        if (r.has("Elevator")) h.put("elevator", r.num("Elevator"));
    }

    /** The house's collection accounts (BankIds) and facilities (names), replaced when sent. */
    private static void links(RentServer.Req r, int uid, String hid) {
        Store st = r.st();
        if (r.has("BankIds")) {
            st.exec(uid, "delete from T_HouseBankAccount where HouseId=?", hid);
            for (JsonElement b : array(r, "BankIds")) {
                Map<String, Object> link = new LinkedHashMap<>();
                link.put("id", newId());
                link.put("HouseId", hid);
                link.put("BankId", b.getAsInt());
                st.put(uid, "T_HouseBankAccount", link);
                st.changed(uid, 811, b.getAsInt());
            }
        }
        if (r.has("Facilities")) {
            st.exec(uid, "delete from T_HouseFacilities where HouseId=?", hid);
            for (JsonElement f : array(r, "Facilities")) {
                Map<String, Object> fac = new LinkedHashMap<>();
                fac.put("HouseId", hid);
                fac.put("facilitiesName", f.getAsString());
                st.put(uid, "T_HouseFacilities", fac);
            }
        }
    }

    private static Object updHouse(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String hid = r.str("HouseId");
        if (st.one(uid, "select id from T_HOUSE where id=?", hid) == null) return fail("HOUSEDELETED", "当前房产已被删除");
        Map<String, Object> h = new LinkedHashMap<>();
        houseFields(r, h);
        update(st, uid, "T_HOUSE", "id", hid, h);
        if (r.has("ImageUrl")) {
            st.exec(uid, "delete from T_PICTURE where foreignId=?", hid);
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("id", newId());
            pic.put("foreignId", hid);
            pic.put("wxutUrl", r.str("ImageUrl"));
            st.put(uid, "T_PICTURE", pic);
        }
        links(r, uid, hid);
        st.changed(uid, 201, hid);
        // the rooms take the house's elevator, the account book its name (as the app does)
        for (Map<String, Object> room : st.query(uid, "select id from T_ROOM where houseId=?", hid)) {
            st.exec(uid, "update T_ROOM set elevator=? where id=?", r.num("Elevator"), room.get("id"));
            st.changed(uid, 301, room.get("id"));
        }
        for (Map<String, Object> ab : st.query(uid, "select id from T_ABOOK where HouseId=?", hid)) {
            st.exec(uid, "update T_ABOOK set houseName=? where id=?", r.str("HouseName"), ab.get("id"));
            st.changed(uid, 101, ab.get("id"));
        }
        return ok();
    }

    /**
     * Deletes a house with its rooms, their tenants and bills. Refused while an owner (not checked
     * out) holds the house or rooms of it (HOUSEDELETE_OWNERHOUSEBIND).
     */
    private static Object delHouse(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String hid = r.str("HouseId");
        if (st.one(uid, "select id from T_HOUSE where id=?", hid) == null) return fail("HOUSEDELETED", "当前房产已被删除");
        if (st.one(uid, "select OwnerId from T_Owner where HouseId=? and Status=0", hid) != null) {
            return fail("HOUSEDELETE_OWNERHOUSEBIND", "该房产已与业主关联,请取消关联后进行删除");
        }
        for (Map<String, Object> room : st.query(uid, "select id from T_ROOM where houseId=?", hid)) {
            dropRoom(st, uid, room.get("id").toString());
        }
        for (String[] t : new String[][]{{"T_HouseBillTemplate", "HouseId"}, {"T_PICTURE", "foreignId"},
                {"T_HouseBankAccount", "HouseId"}, {"T_HouseFacilities", "HouseId"}}) {
            del(st, uid, t[0], t[1], hid);
        }
        st.remove(uid, 201, "T_HOUSE", "id", hid);
        return ok();
    }

    // ---------------------------------------------------------------- rooms

    /** A new room in a house (RoomId -1 + HouseId); the house takes the address fields sent. */
    private static Object addRoom(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String hid = r.str("HouseId");
        if (st.one(uid, "select id from T_HOUSE where id=?", hid) == null) return fail("HOUSEDELETED", "当前房产已被删除");
        String over = quota(r, 1);
        if (over != null) return fail("FAILURE", over);
        Map<String, Object> h = new LinkedHashMap<>();
        houseFields(r, h);
        h.put("totalFloor", r.num("TotalFloor"));
        update(st, uid, "T_HOUSE", "id", hid, h);
        st.changed(uid, 201, hid);
        String rid = newId();
        long sortNo = maxOrder(st, uid, "T_ROOM", "houseId", hid) + 1;
        Map<String, Object> room = roomFields(r);
        room.put("id", rid);
        room.put("houseId", hid);
        room.put("orderNum", sortNo);
        room.put("createTime", Store.now());
        st.save(uid, 301, "T_ROOM", room, rid);
        roomChildren(st, uid, rid, r.json("RoomCustomItem"), r.json("Images"));
        return ok("RoomId", rid, "SortNo", sortNo);
    }

    private static Map<String, Object> roomFields(RentServer.Req r) {
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("roomName", r.str("RoomName"));
        for (String k : new String[]{"Bedroom", "Livingroom", "Kitchens", "Toilets", "Floor", "DepositNum", "RentNum",
                "TotalFloor", "Elevator"}) {
            room.put(k, r.num(k));
        }
        room.put("area", r.dbl("Area"));
        room.put("rent", r.dbl("Rent"));
        room.put("buildingNo", r.str("BuildingNo"));
        return room;
    }

    /** The room's items ([{ItemName, ItemValue, SortNo}]) and images ([url]), replacing earlier ones. */
    private static void roomChildren(Store st, int uid, String rid, JsonElement items, JsonElement images) {
        st.exec(uid, "delete from T_ROOM_ITEM where roomId=?", rid);
        st.exec(uid, "delete from T_PICTURE where foreignId=?", rid);
        if (items != null && items.isJsonArray()) {
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", newId());
                item.put("roomId", rid);
                item.put("ItemName", text(o, "ItemName"));
                item.put("itemValue", text(o, "ItemValue"));
                item.put("orderNum", o.has("SortNo") ? o.get("SortNo").getAsLong() : 0);
                st.put(uid, "T_ROOM_ITEM", item);
            }
        }
        if (images != null && images.isJsonArray()) {
            int i = 0;
            for (JsonElement e : images.getAsJsonArray()) {
                Map<String, Object> pic = new LinkedHashMap<>();
                pic.put("id", newId());
                pic.put("foreignId", rid);
                pic.put("wxutUrl", e.isJsonObject() ? text(e.getAsJsonObject(), "Url") : e.getAsString());
                pic.put("SortNo", ++i);
                st.put(uid, "T_PICTURE", pic);
            }
        }
    }

    /**
     * Edits a room (UpdRoom) or publishes it for rent (ForRent). RoomId -1 makes a new room, in the
     * house HouseId or, when none is given, in a new house of the name and address sent. Both
     * answer the ids (HouseId, RoomId). A listing already published is edited in place.
     */
    private static Object saveRoom(RentServer.Req r, boolean publish) {
        Store st = r.st();
        int uid = r.user();
        String rid = r.str("RoomId");
        boolean newRoom = rid.isEmpty() || "-1".equals(rid);
        String hid;
        if (newRoom) {
            hid = r.str("HouseId");
            if (hid.isEmpty()) {
                String over = quota(r, 1);
                if (over != null) return fail("FAILURE", over);
                hid = newId();
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("id", hid);
                h.put("orderNum", maxOrder(st, uid, "T_HOUSE", null, null) + 1);
                h.put("houseType", 1);
                h.put("manageType", 1);
                h.put("UseFeeTemplate", 1);
                st.put(uid, "T_HOUSE", h);
            } else if (st.one(uid, "select id from T_HOUSE where id=?", hid) == null) {
                return fail("HOUSEDELETED", "当前房产已被删除");
            } else {
                String over = quota(r, 1);
                if (over != null) return fail("FAILURE", over);
            }
        } else {
            Map<String, Object> room = st.one(uid, "select houseId from T_ROOM where id=?", rid);
            if (room == null) return fail("ROOMDELETED", "当前房号已被删除");
            hid = SyncModules.str(room.get("houseId"));
        }
        Map<String, Object> h = new LinkedHashMap<>();
        houseFields(r, h);
        h.remove("elevator");
        h.put("region", r.str("Region"));
        h.put("townShip", r.str("TownShip"));
        update(st, uid, "T_HOUSE", "id", hid, h);
        st.changed(uid, 201, hid);

        Map<String, Object> room = roomFields(r);
        if (newRoom) {
            rid = newId();
            room.put("id", rid);
            room.put("houseId", hid);
            room.put("orderNum", maxOrder(st, uid, "T_ROOM", "houseId", hid) + 1);
            room.put("createTime", Store.now());
            st.put(uid, "T_ROOM", room);
        } else {
            update(st, uid, "T_ROOM", "id", rid, room);
        }
        roomChildren(st, uid, rid, r.json("RoomCustomItem"), r.json("Images"));
        st.exec(uid, "delete from T_RoomHighLights where roomId=?", rid);
        st.exec(uid, "delete from T_RoomRequire where roomId=?", rid);
        int i = 0;
        for (JsonElement e : array(r, "RoomHighLights")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("roomId", rid);
            m.put("lightName", e.getAsString());
            m.put("sortNo", ++i);
            st.put(uid, "T_RoomHighLights", m);
        }
        i = 0;
        for (JsonElement e : array(r, "RoomRequire")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("roomId", rid);
            m.put("requireName", e.getAsString());
            m.put("sortNo", ++i);
            st.put(uid, "T_RoomRequire", m);
        }
        Map<String, Object> listing = st.one(uid, "select * from T_ForRent where roomId=?", rid);
        if (publish || listing != null) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("roomId", rid);
            f.put("houseId", hid);
            f.put("rentType", r.num("RentType"));
            f.put("contact", r.str("Contact"));
            f.put("tel", r.str("Tel"));
            f.put("gender", r.num("Gender"));
            if (publish) {
                f.put("checkInDate", r.str("CheckInDate"));
                f.put("status", 1);
                f.put("publishTime", Store.now());
            }
            if (listing == null) st.put(uid, "T_ForRent", f);
            else update(st, uid, "T_ForRent", "roomId", rid, f);
        }
        st.changed(uid, 301, rid);
        return ok("HouseId", hid, "RoomId", rid);
    }

    /**
     * Deletes a room with its tenants and bills. Refused while an owner (not checked out) holds
     * the room (ROOMDELETE_OWNERROOMBIND).
     */
    private static Object delRoom(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String rid = r.str("RoomId");
        Map<String, Object> room = st.one(uid, "select houseId from T_ROOM where id=?", rid);
        if (room == null) return fail("ROOMDELETED", "当前房号已被删除");
        // an active owner of the room, or of its whole house (RoomType 1)
        if (st.one(uid, "select OwnerId from T_Owner where Status=0 and ((HouseId=? and RoomType=1)"
                + " or OwnerId in (select OwnerId from T_OwnerHouse where RoomId=?))", room.get("houseId"), rid) != null) {
            return fail("ROOMDELETE_OWNERROOMBIND", "该房间已与业主关联,请取消关联后进行删除");
        }
        dropRoom(st, uid, rid);
        return ok();
    }

    /** Removes a room, what hangs on it, its tenants and their bills; logs each in its module. */
    private static void dropRoom(Store st, int uid, String rid) {
        for (Map<String, Object> c : st.query(uid, "select id from T_CUSTOMER where roomId=?", rid)) {
            String cid = c.get("id").toString();
            for (Map<String, Object> b : st.query(uid, "select id from T_BILL where customerId=?", cid)) {
                del(st, uid, "T_BillFee", "BillId", b.get("id"));
                st.remove(uid, 501, "T_BILL", "id", b.get("id"));
            }
            for (String[] t : new String[][]{{"T_PICTURE", "foreignId"}, {"T_IDENTITY", "tenantId"},
                    {"T_RentIP", "TenantId"}, {"T_CUSTOMERBILLCOSTITEM", "foreignId"}}) {
                del(st, uid, t[0], t[1], cid);
            }
            st.remove(uid, 401, "T_CUSTOMER", "id", cid);
        }
        for (String[] t : new String[][]{{"T_PICTURE", "foreignId"}, {"T_ROOM_ITEM", "roomId"},
                {"T_HistoryRoomTableValue", "RoomId"}, {"T_ForRent", "roomId"}, {"T_RoomHighLights", "roomId"},
                {"T_RoomRequire", "roomId"}}) {
            del(st, uid, t[0], t[1], rid);
        }
        st.remove(uid, 301, "T_ROOM", "id", rid);
    }

    /**
     * Takes a listing off the shelves: status 0 and the time. The app (RoomUtils.roomOff) reads
     * ReturnCode: 200 done, 1012 the listing was not on the shelves.
     */
    private static Object offShelves(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String rid = r.str("RoomId");
        if (st.one(uid, "select id from T_ROOM where id=?", rid) == null) return fail("ROOMDELETED", "当前房号已被删除");
        if (st.exec(uid, "update T_ForRent set status=0, OffShelvesTime=? where roomId=? and status=1", Store.now(), rid) == 0) {
            return ok("ReturnCode", 1012, "MSG", "该房源已下架");
        }
        st.changed(uid, 301, rid);
        return ok("ReturnCode", 200);
    }

    // ---------------------------------------------------------------- order

    /** Puts a house (or a room, among its house's rooms) on top: the next order number (SortNo). */
    private static Object setTop(RentServer.Req r, String table, String param, String groupCol, int module) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str(param);
        Map<String, Object> row = st.one(uid, "select * from \"" + table + "\" where id=?", id);
        if (row == null) {
            return "T_HOUSE".equals(table) ? fail("HOUSEDELETED", "当前房产已被删除") : fail("ROOMDELETED", "当前房号已被删除");
        }
        long sortNo = maxOrder(st, uid, table, groupCol, groupCol == null ? null : row.get(groupCol)) + 1;
        st.exec(uid, "update \"" + table + "\" set orderNum=? where id=?", sortNo, id);
        st.changed(uid, module, id);
        return ok("SortNo", sortNo);
    }

    /** A new order: the ids in list order get len, len-1, ... 1 (the first shows on top). */
    private static Object resetSort(RentServer.Req r, String table, String param, int module) {
        Store st = r.st();
        int uid = r.user();
        JsonArray ids = array(r, param);
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            String id = ids.get(i).getAsString();
            if (st.exec(uid, "update \"" + table + "\" set orderNum=? where id=?", len - i, id) > 0) {
                st.changed(uid, module, id);
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- room public items (T_CustomItems)

    private static Object addCustomItem(RentServer.Req r) {
        String name = r.str("ItemName");
        if (name.isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("itemName", name);
        r.st().save(r.user(), 812, "T_CustomItems", m, null);
        return ok();
    }

    private static Object updCustomItems(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        st.exec(uid, "delete from T_CustomItems");
        for (JsonElement e : array(r, "ItemNames")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("itemName", e.getAsString());
            st.put(uid, "T_CustomItems", m);
        }
        st.changed(uid, 812, "all");
        return ok();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Null when the account may add n rooms, else the message: a RoomCount of 1..399 is a limit
     * (0 and 400 or more mean no limit, as the app's GoldInfo.isRoomMax reads it).
     */
    static String quota(RentServer.Req r, int n) {
        Map<String, Object> u = r.st().one("select RoomCount from users where Id=?", r.user());
        int limit = u == null ? 0 : (int) SyncModules.toDouble(u.get("RoomCount"));
        if (limit <= 0 || limit >= 400) return null;
        Map<String, Object> c = r.st().one(r.user(), "select count(*) n from T_ROOM");
        int used = c == null ? 0 : (int) SyncModules.toDouble(c.get("n"));
        return used + n <= limit ? null : "您的房号已达到上限，目前最多只能添加" + limit + "个房号";
    }

    private static long maxOrder(Store st, int uid, String table, String groupCol, Object group) {
        Map<String, Object> m = groupCol == null
                ? st.one(uid, "select max(orderNum) n from \"" + table + "\"")
                : st.one(uid, "select max(orderNum) n from \"" + table + "\" where \"" + groupCol + "\"=?", group);
        return m == null ? 0 : (long) SyncModules.toDouble(m.get("n"));
    }

    /** Sets the given columns (those the table has) of the row whose keyCol is id. */
    static int update(Store st, int uid, String table, String keyCol, Object id, Map<String, ?> values) {
        List<String> cols = st.columns(uid, table);
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            for (String c : cols) {
                if (c.equalsIgnoreCase(e.getKey())) {
                    sets.add('"' + c + "\"=?");
                    args.add(e.getValue());
                }
            }
        }
        if (sets.isEmpty()) return 0;
        args.add(id);
        return st.exec(uid, "update \"" + table + "\" set " + String.join(",", sets) + " where \"" + keyCol + "\"=?",
                args.toArray());
    }

    /** Deletes rows whose col is value, when the table has such a column. */
    private static void del(Store st, int uid, String table, String col, Object value) {
        for (String c : st.columns(uid, table)) {
            if (c.equalsIgnoreCase(col)) {
                st.exec(uid, "delete from \"" + table + "\" where \"" + c + "\"=?", value);
                return;
            }
        }
    }

    /** A parameter holding a JSON array (an empty one when absent or not an array). */
    private static JsonArray array(RentServer.Req r, String k) {
        JsonElement e = r.json(k);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
