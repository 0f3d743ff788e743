/*
 * Stand-in for the incremental sync of the app's remote server (User/Sync), part of the
 * replacement server (see RentServer). For each of the app's 35 sync modules it knows the
 * positional row layout (c1..cN) the app's SynchroDataApi converters read, and builds the rows
 * from an account's stored tables (the RentalHouse.db layout, see Store). A reply lists, per
 * module the app is behind in, the ids deleted (D), moved to the history (T, tenants) and the
 * rows changed (E) since the version the app sent.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class SyncModules {

    /** One key of a row: a column of the row, or a list/object read from a child table. */
    static final class F {
        final String key, col;
        final char type;        // S string, I int, D double, L long, N number as text, P payment-period code, A split text
        String table, fk;       // child rows: table where fk = this row's col
        boolean object, values; // one object / a list of plain values (column col of the child)
        F[] fields;

        F(String key, String col, char type) {
            this.key = key;
            this.col = col;
            this.type = type;
        }
    }

    /** A module: rows of table keyed by key (the id the change log holds), or built by a builder. */
    static final class Mod {
        final int id;
        final String table, key;
        final F[] fields;
        boolean all;            // the app replaces the whole table: any change sends every row
        RowsBuilder builder;

        Mod(int id, String table, String key, F... fields) {
            this.id = id;
            this.table = table;
            this.key = key;
            this.fields = fields;
        }
    }

    interface RowsBuilder {
        List<JsonObject> rows(Store st, int uid);
    }

    static final Map<Integer, Mod> MODS = new LinkedHashMap<>();

    private static F s(String k, String c) { return new F(k, c, 'S'); }
    private static F i(String k, String c) { return new F(k, c, 'I'); }
    private static F d(String k, String c) { return new F(k, c, 'D'); }
    private static F l(String k, String c) { return new F(k, c, 'L'); }
    private static F n(String k, String c) { return new F(k, c, 'N'); }
    private static F p(String k, String c) { return new F(k, c, 'P'); }

    /** A list of objects: the rows of table whose fk equals this row's col. */
    private static F arr(String k, String table, String fk, String col, F... fields) {
        F f = new F(k, col, 'S');
        f.table = table;
        f.fk = fk;
        f.fields = fields;
        return f;
    }

    /** One object: the first row of table whose fk equals this row's col (fields empty if none). */
    private static F obj(String k, String table, String fk, String col, F... fields) {
        F f = arr(k, table, fk, col, fields);
        f.object = true;
        return f;
    }

    /** A list of values: column valueCol of the rows of table whose fk equals this row's col. */
    private static F vals(String k, String table, String fk, String col, String valueCol) {
        F f = arr(k, table, fk, col, s("", valueCol));
        f.values = true;
        return f;
    }

    private static void mod(Mod m) {
        MODS.put(m.id, m);
    }

    private static Mod all(Mod m) {
        m.all = true;
        return m;
    }

    private static final F[] IDENTITY = {i("c1", "id"), s("c2", "identityCode"), s("c3", "name"), i("c4", "gender"),
            s("c5", "nation"), s("c6", "brithDay"), s("c7", "address"), s("c8", "tenantId"), i("c9", "verify"),
            i("c10", "contact"), i("c11", "sortNo"), i("c12", "scan"), s("c13", "Tel"), s("c14", "FrontImgUrl"),
            s("c15", "BehindImgUrl")};
    private static final F[] PICTURE = {s("c1", "wxutUrl"), i("c2", "SortNo")};
    private static final F[] RENT_IP = {i("c1", "Id"), s("c2", "TenantId"), d("c3", "Rent"), d("c4", "IPMoney"),
            s("c5", "IPDate"), i("c6", "IsRemind"), i("c7", "IsScale")};
    private static final F[] HOUSE_BANK = {s("c1", "id"), s("c2", "HouseId"), i("c3", "BankId")};

    static {
        mod(new Mod(101, "T_ABOOK", "id", s("c1", "id"), s("c2", "houseName"), s("c3", "roomName"),
                s("c4", "reason"), s("c5", "money"), s("c6", "payDate"), s("c7", "toAccountDate"),
                s("c8", "payPeriodsNumber"), s("c9", "payPeriodsUnit"), i("c10", "toAccount"), i("c11", "alertDay"),
                s("c12", "alertHour"), s("c13", "alertMinute"), i("c14", "type"), s("c15", "tenantName"),
                s("c16", "remark"), s("c17", "HouseId"), i("c18", "OwnerType"), i("c19", "Repeat"),
                s("c20", "startDate"), s("c21", "endDate"), i("c22", "cycleSwitch"), s("c23", "billId"),
                i("c24", "OnlinePay"), s("c25", "ReceiptPathName"), s("c26", "RoomId"), s("c27", "TenantId"),
                i("c28", "BillView"), i("c29", "BillSent"), i("c30", "TenantMarkPay"), s("c31", "TenantMarkPayDate"),
                i("c32", "PrintStatus")));
        mod(new Mod(201, "T_HOUSE", "id", s("c1", "id"), s("c2", "houseName"), i("c3", "houseType"),
                l("c5", "orderNum"), i("c6", "UseFeeTemplate"),
                arr("c7", "T_HouseBankAccount", "HouseId", "id", HOUSE_BANK),
                vals("c8", "T_HouseFacilities", "HouseId", "id", "facilitiesName"),
                s("c9", "province"), s("c10", "city"), s("c11", "district"), d("c12", "longitude"),
                d("c13", "latitude"), i("c14", "manageType"), i("c15", "elevator"), s("c16", "address"),
                i("c17", "totalFloor"), s("c18", "townShip"), s("c19", "region")));
        mod(new Mod(202, "T_HOUSE", "id", s("c1", "id"), i("c2", "orderNum")));
        mod(new Mod(203, "T_HouseBillTemplate", "tempId", i("c1", "tempId"), i("c2", "FeeTempId"),
                s("c3", "HouseId")));
        mod(new Mod(301, "T_ROOM", "id", s("c1", "id"), s("c2", "roomName"), s("c3", "createTime"),
                s("c4", "houseId"), i("c5", "orderNum"),
                arr("c6", "T_ROOM_ITEM", "roomId", "id", s("c1", "ItemName"), s("c2", "itemValue"), l("c3", "orderNum")),
                arr("c8", "T_PICTURE", "foreignId", "id", PICTURE),
                obj("c9", "T_ForRent", "roomId", "id", i("c1", "id"), s("c2", "houseId"), s("c3", "roomId"),
                        i("c4", "rentType"), s("c5", "checkInDate"), s("c6", "contact"), s("c7", "tel"),
                        i("c8", "status"), i("c9", "gender"), s("c10", "publishTime"), s("c11", "OffShelvesTime")),
                arr("c10", "T_RoomHighLights", "roomId", "id", i("c1", "id"), s("c2", "lightName"), i("c3", "sortNo")),
                arr("c11", "T_RoomRequire", "roomId", "id", i("c1", "id"), s("c2", "requireName"), i("c3", "sortNo")),
                i("c12", "bedroom"), i("c13", "livingroom"), i("c14", "kitchens"), i("c15", "toilets"),
                d("c16", "area"), i("c17", "floor"), d("c18", "rent"), i("c19", "depositNum"), i("c20", "rentNum"),
                i("c21", "elevator"), s("c22", "buildingNo"), i("c23", "totalFloor")));
        mod(new Mod(302, "T_ROOM", "id", s("c1", "id"),
                arr("c2", "T_HistoryRoomTableValue", "RoomId", "id", i("c1", "FeetempId"), d("c2", "itemValue"),
                        s("c3", "ItemName"))));
        mod(new Mod(303, "T_ROOM", "id", s("c1", "id"), i("c2", "orderNum")));
        mod(new Mod(401, "T_CUSTOMER", "id", s("c1", "id"), s("c2", "name"), s("c3", "phone"),
                s("c4", "rentalStartDate"), s("c5", "leaseTime"), i("c6", "paymentNum"), p("c7", "paymentPeriods"),
                d("c8", "rent"), d("c9", "deposit"), i("c10", "totalCustomer"), i("c11", "remind"),
                i("c12", "remindDay"), i("c13", "remindHour"), i("c14", "remindMrinute"), s("c15", "remark"),
                s("c16", "bindCode"), s("c19", "roomId"), s("c20", "createTime"),
                arr("c22", "T_IDENTITY", "tenantId", "id", IDENTITY),
                arr("c23", "T_CUSTOMERBILLCOSTITEM", "foreignId", "id", s("c1", "id"), s("c2", "itemName"),
                        d("c3", "itemValue")),
                i("c24", "BillCategory"), i("c25", "CostSettlementCycle"), p("c26", "CostSettlementUnit"),
                arr("c27", "T_PICTURE", "foreignId", "id", PICTURE), i("c28", "tenantBindStatus"),
                arr("c29", "T_RentIP", "TenantId", "id", RENT_IP),
                i("c30", "AdvanceDays"), i("c31", "CostAdvanceDays"), i("c32", "ECAmount")));
        mod(new Mod(402, "T_CUSTOMER_HISTORY", "id", s("c1", "id"), s("c2", "customerName"), s("c3", "phone"),
                s("c4", "rentalStartDate"), s("c5", "leaseTime"), i("c6", "paymentNum"), p("c7", "paymentPeriods"),
                d("c8", "rent"), d("c9", "deposit"), i("c10", "totalCustomer"), s("c11", "remark"),
                s("c12", "houseName"), s("c13", "roomName"), s("c14", "relieveDate"),
                arr("c16", "T_IDENTITY", "tenantId", "id", IDENTITY),
                arr("c17", "T_PICTURE", "foreignId", "id", PICTURE),
                i("c18", "BillCategory"), i("c19", "CostSettlementCycle"), p("c20", "CostSettlementUnit"),
                s("c21", "HouseId"), arr("c29", "T_RentIP", "TenantId", "id", RENT_IP), s("c30", "RoomId"),
                i("c31", "AdvanceDays"), i("c32", "CostAdvanceDays"), i("c33", "ECAmount")));
        mod(new Mod(501, "T_BILL", "id", s("c1", "id"), s("c2", "rentDay"), n("c3", "rent"), i("c4", "billSent"),
                i("c5", "toAccount"), s("c6", "rentStart"), s("c7", "rentENd"), s("c8", "remark"), i("c9", "status"),
                i("c10", "billType"), s("c11", "toAccountDate"), s("c12", "houseName"), s("c13", "roomName"),
                n("c14", "pledge"), s("c16", "customerId"),
                arr("c17", "T_BillFee", "BillId", "id", i("c1", "Id"), s("c2", "BillId"), i("c3", "FeeTempId"),
                        s("c4", "FeeTempName"), i("c5", "FeeTempType"), d("c6", "FeeTempLastValue"),
                        d("c7", "FeeTempThisValue"), d("c8", "FeeTempMoney"), d("c9", "FeeTempPrice"),
                        i("c10", "FeeTempUnit"), d("c11", "FloorPrice"), i("c12", "FloorPriceSwitch"),
                        s("c13", "ReadingDate")),
                i("c18", "BillCategory"), d("c19", "PayAmount"), d("c20", "Surplus"), s("c21", "ToAccountOpTime"),
                s("c22", "ReceiptPathName"), i("c23", "printStatus"), i("c24", "tenantMarkPay"),
                i("c25", "readingStatus"), s("c26", "TenantMarkPayDate"), d("c27", "RoundMoney")));
        mod(new Mod(502, "T_BILLSnap", "BillSnapId", i("c1", "BillSnapId"), s("c2", "PayOrderNumber"),
                s("c3", "BillId"), s("c4", "TenantId"), s("c5", "RentDay"), s("c6", "RentStart"), s("c7", "RentEnd"),
                i("c8", "BillType"), i("c9", "BillCategory"), i("c10", "Pledge"), i("c11", "Rent"),
                i("c12", "TotalMoney"), i("c13", "PayFee"), i("c14", "SettlementMoney"), s("c15", "HouseName"),
                s("c16", "RoomName"), s("c17", "TenantName"), s("c18", "BankName"), s("c19", "BankCode"),
                s("c20", "BankHolder"), i("c21", "Status"), s("c22", "Remark"), s("c23", "PayDate"),
                s("c24", "SettlementTime"), s("c25", "CreateTime"),
                // c1 0: the app numbers its fee snapshots itself (BillFeeSnap autoGen) and stores a
                // row with an id of its own only by updating it, so the rows come without one
                arr("c26", "T_BillFeeSnap", "BillSnapId", "BillSnapId", i("c1", "NoId"), s("c2", "BillId"),
                        i("c3", "BillSnapId"), s("c4", "FeeTempName"), i("c5", "FeeTempType"),
                        i("c6", "FeeTempLastValue"), i("c7", "FeeTempThisValue"), i("c8", "FeeTempMoney"),
                        i("c9", "FeeTempPrice"), i("c10", "FeeTempUnit"), i("c11", "FloorPrice"),
                        i("c12", "FloorPriceSwitch")),
                i("c27", "IsPay"), s("c28", "Tel"), i("c29", "Surplus")));
        mod(new Mod(601, "T_Owner", "OwnerId", i("c1", "OwnerId"), s("c2", "OwnerName"), s("c3", "MobleNumber"),
                i("c4", "PaymentNum"), i("c5", "PaymentPeriods"), d("c6", "Deposit"), d("c7", "RentMoney"),
                s("c8", "BeginRental"), s("c9", "EndRental"), i("c10", "Remind"), i("c11", "AlertDay"),
                i("c12", "AlertHour"), i("c13", "AlertMinute"), i("c14", "Status"), s("c15", "Remark"),
                s("c16", "CheckOutTime"), i("c17", "SortNo"), s("c18", "BankAccount"), s("c19", "HouseName"),
                s("c20", "RoomNames"), s("c21", "HouseId"), i("c22", "RoomType"),
                arr("c23", "T_OwnerImage", "OwnerId", "OwnerId", i("c1", "id"), s("c2", "ImageUrl"), i("c3", "SortNo")),
                arr("c24", "T_OwnerRentIP", "OwnerId", "OwnerId", i("c1", "Id"), i("c2", "OwnerId"), d("c3", "Rent"),
                        d("c4", "IPMoney"), s("c5", "IPDate"), i("c6", "IsRemind"), i("c7", "IsScale")),
                i("c25", "ECAmount")));
        mod(new Mod(602, "T_OwnerHouse", "OwnerId", i("c1", "OwnerId"), s("c2", "HouseId"),
                vals("c3", "T_OwnerHouse", "OwnerId", "OwnerId", "RoomId")));
        mod(new Mod(701, "T_OwnerBill", "OwnerBillId", i("c1", "OwnerBillId"), i("c2", "OwnerId"), d("c3", "Rent"),
                d("c4", "Pledge"), i("c5", "BillType"), s("c6", "BillDate"), s("c7", "RentStart"), s("c8", "RentEnd"),
                i("c9", "PayStatus"), s("c10", "PayDate"), s("c11", "Remark"), s("c12", "PayOpTime"),
                s("c13", "ReceiptPathName")));
        mod(new Mod(702, "T_OwnerBill", "OwnerBillId", i("c1", "OwnerBillId"),
                arr("c2", "T_OwnerBillDetail", "OwnerBillId", "OwnerBillId", i("c1", "OwnerBillDetailId"),
                        d("c2", "DetailValue"), s("c3", "DetailName"), i("c4", "FeeType"))));
        mod(new Mod(801, "T_REMIND", "id", s("c1", "id"), s("c2", "content"), s("c3", "createTime"), s("c4", "title"),
                i("c5", "repeat"), s("c6", "remindTime"), s("c7", "overTime"), i("c8", "isOpen")));
        mod(all(new Mod(802, "T_BILLCOSTITEM", null, s("c1", "ItemName"), i("c2", "itemType"))));
        mod(new Mod(803, "T_UserInfo", null, i("c1", "SwitchOn"), s("c2", "AccountDescription")));
        mod(all(new Mod(804, "T_CAlCULATECOSTSSET", null, d("c1", "univalent"), i("c2", "checkItem"),
                s("c3", "costName"), s("c4", "readingNane"))));
        Mod sys = all(new Mod(805, "T_NoticeGroup", null));
        sys.builder = (st, uid) -> {
            // the three system groups (types 1..3) travel as one row of their values
            List<JsonObject> rows = new ArrayList<>();
            Map<Integer, String> v = new HashMap<>();
            for (Map<String, Object> r : st.query(uid, "select groupType, groupValue from T_NoticeGroup"
                    + " where groupType in (1,2,3)")) {
                v.put(((Number) r.get("groupType")).intValue(), str(r.get("groupValue")));
            }
            if (!v.isEmpty()) {
                JsonObject o = new JsonObject();
                for (int t = 1; t <= 3; t++) o.addProperty("c" + t, v.getOrDefault(t, ""));
                rows.add(o);
            }
            return rows;
        };
        mod(sys);
        mod(new Mod(806, "T_NoticeGroup", "id", s("c1", "id"), s("c2", "groupName"), new F("c3", "groupValue", 'A')));
        mod(new Mod(807, "T_NoticeTemplet", "id", s("c1", "id"), s("c2", "title"), s("c3", "content")));
        mod(new Mod(808, "T_UserInfo", null, s("c1", "NickName"), s("c2", "Signature"), s("c3", "Area"),
                s("c4", "PhoneNumber"), i("c5", "PasswordIsNil"), s("c6", "IconURL"), s("c7", "WXPayQRCode")));
        mod(all(new Mod(809, "T_SubUsers", null, i("c1", "subUserId"), s("c2", "loginName"), i("c3", "roleId"),
                i("c4", "status"), s("c5", "nickName"), s("c6", "roleName"), s("c7", "houseNames"))));
        mod(all(new Mod(810, "T_SubUsersOperation", null, i("c1", "roleId"), s("c2", "module"),
                s("c3", "operation"))));
        mod(new Mod(811, "T_BankAccount", "bankid", i("c1", "bankid"), s("c2", "bankName"), s("c3", "branchName"),
                s("c4", "bankAccount"), s("c5", "payee"), i("c6", "bankType"), s("c7", "remark"), i("c8", "sortNo"),
                i("c9", "IsOnLine"), s("c10", "BankMobile"), s("c11", "Area"), s("c12", "BankCode"),
                s("c13", "BranchBankCode"), i("c14", "AccountType"),
                arr("c15", "T_HouseBankAccount", "BankId", "bankid", HOUSE_BANK)));
        mod(all(new Mod(812, "T_CustomItems", null, i("c1", "id"), s("c2", "itemName"))));
        mod(all(new Mod(813, "T_FeeTemplate", null, i("c1", "feeTempId"), s("c2", "ItemName"), i("c3", "ItemType"),
                d("c4", "LastValue"), d("c5", "ThisValue"), d("c6", "ItemMoney"), d("c7", "ItemPrice"),
                i("c8", "ItemUnit"), d("c9", "FloorPrice"))));
        mod(all(new Mod(814, "FeeTemplateHide", null, i("c1", "FeeTempHideId"), s("c2", "ItemName"))));
        mod(new Mod(815, "T_WeChatNotice", "WeChatNoticeId", i("c1", "WeChatNoticeId"), s("c2", "Title"),
                s("c3", "First"), s("c4", "Remark"), s("c5", "Inscribe"), i("c6", "Type"),
                arr("c7", "T_WeChatNoticeDetail", "WeChatNoticeId", "WeChatNoticeId", i("c1", "id"),
                        s("c2", "ViewName"), s("c3", "KeyName"), s("c4", "Data"), i("c5", "Type"))));
        mod(new Mod(816, "T_NoticeSend", "NoticeSendId", i("c1", "NoticeSendId"), i("c2", "WeChatNoticeId"),
                s("c3", "TenantGroupName"), s("c4", "Title"), s("c5", "First"), s("c6", "Remark"),
                s("c7", "Inscribe"), s("c8", "SendTime"),
                arr("c9", "T_NoticeSendDetail", "NoticeSendId", "NoticeSendId", i("c1", "NoticeSendId"),
                        s("c2", "ViewName"), s("c3", "KeyName"), s("c4", "Data"))));
        mod(new Mod(817, "T_NoticeSendTenant", "id", s("c1", "TenantId"), s("c2", "HouseName"), s("c3", "RoomName"),
                s("c4", "TenantName"), i("c5", "Status"), i("c6", "NoticeSendId")));
        mod(new Mod(901, null, null));      // the app reads only D here (it clears its OnlinePayInfo)
        mod(new Mod(1003, "T_SmartMeter", "SmartMeterId", i("c1", "SmartMeterId"), s("c2", "Code"), i("c3", "Type"),
                obj("c4", "T_SmartMeterBind", "SmartMeterId", "SmartMeterId", i("c1", "SmartMeterBindId"),
                        s("c2", "RoomId"), s("c3", "FeeTempName"))));
        mod(new Mod(1004, "ReceiptPath", "ReceiptPathId", i("c1", "ReceiptPathId"), s("c2", "ReceiptPathName")));
    }

    /**
     * The Data array of a User/Sync reply for the modules the app sent ([{"M","V","S"}], all
     * modules when empty): per module with a newer version, its D, T and E since V.
     */
    static JsonArray reply(Store st, int uid, String syncModule) {
        Map<Integer, Integer> have = new LinkedHashMap<>();
        JsonElement req = syncModule == null || syncModule.trim().isEmpty() ? new JsonArray()
                : JsonParser.parseString(syncModule);
        if (req.isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                have.put(num(o.get("M")), o.has("V") ? num(o.get("V")) : 0);
            }
        }
        JsonArray data = new JsonArray();
        for (Mod m : MODS.values()) {
            if (!have.isEmpty() && !have.containsKey(m.id)) continue;
            int cur = st.version(uid, m.id);
            int since = have.getOrDefault(m.id, 0);
            if (since == cur) continue;
            if (since > cur) since = 0;     // the app holds versions this store never gave: resend all
            JsonObject out = new JsonObject();
            out.addProperty("MId", m.id);
            out.addProperty("MVS", cur);
            JsonArray del = new JsonArray(), moved = new JsonArray(), rows = new JsonArray();
            List<String> changed = new ArrayList<>();
            for (Map<String, Object> c : st.changesSince(uid, m.id, since)) {
                int kind = ((Number) c.get("Kind")).intValue();
                String rid = str(c.get("Rid"));
                if (kind == Store.DELETED) del.add(rid);
                else if (kind == Store.MOVED) moved.add(rid);
                else changed.add(rid);
            }
            if (m.builder != null || m.all) {
                if (!changed.isEmpty() || del.size() > 0) {
                    for (JsonObject r : allRows(st, uid, m)) rows.add(r);
                }
            } else if (m.table != null) {
                for (String rid : changed) {
                    Map<String, Object> r = m.key == null
                            ? st.one(uid, "select * from \"" + m.table + "\" limit 1")
                            : st.one(uid, "select * from \"" + m.table + "\" where \"" + m.key + "\"=?", rid);
                    if (r != null) rows.add(row(st, uid, m.fields, r));
                }
            }
            if (del.size() > 0) out.add("D", del);
            if (moved.size() > 0) out.add("T", moved);
            if (rows.size() > 0) out.add("E", rows);
            data.add(out);
        }
        return data;
    }

    private static List<JsonObject> allRows(Store st, int uid, Mod m) {
        if (m.builder != null) return m.builder.rows(st, uid);
        List<JsonObject> rows = new ArrayList<>();
        if (m.table == null) return rows;
        for (Map<String, Object> r : st.query(uid, "select * from \"" + m.table + "\" order by rowid")) {
            rows.add(row(st, uid, m.fields, r));
        }
        return rows;
    }

    /** One positional row: every key of the layout, from the stored row r and its child tables. */
    static JsonObject row(Store st, int uid, F[] fields, Map<String, Object> r) {
        JsonObject o = new JsonObject();
        for (F f : fields) {
            if (f.table == null) {
                o.add(f.key, value(f, r.get(f.col)));
                continue;
            }
            List<Map<String, Object>> kids = st.query(uid, "select * from \"" + f.table + "\" where \""
                    + f.fk + "\"=? order by rowid", r.get(f.col));
            if (f.object) {
                Map<String, Object> k = kids.isEmpty() ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : kids.get(0);
                if (kids.isEmpty()) {
                    // no child row: an empty one that belongs to this row (carries its ids)
                    for (Map.Entry<String, Object> e : r.entrySet()) {
                        if (e.getKey().toLowerCase().endsWith("id") && !e.getKey().equalsIgnoreCase("id")) {
                            k.put(e.getKey(), e.getValue());
                        }
                    }
                    k.put(f.fk, r.get(f.col));
                }
                o.add(f.key, row(st, uid, f.fields, k));
            } else {
                JsonArray a = new JsonArray();
                for (Map<String, Object> k : kids) {
                    a.add(f.values ? value(f.fields[0], k.get(f.fields[0].col)) : row(st, uid, f.fields, k));
                }
                o.add(f.key, a);
            }
        }
        return o;
    }

    private static JsonElement value(F f, Object v) {
        switch (f.type) {
            case 'I':
            case 'L':
                return new JsonPrimitive((long) toDouble(v));
            case 'D':
                return new JsonPrimitive(toDouble(v));
            case 'N':
                return new JsonPrimitive(String.valueOf(toDouble(v)));
            case 'P': {
                // the app keeps the payment period as 年/月/日; the server sends its code 3/2/1
                String t = str(v);
                return new JsonPrimitive("年".equals(t) ? 3 : "日".equals(t) ? 1 : 2);
            }
            case 'A': {
                JsonArray a = new JsonArray();
                for (String part : str(v).split(",")) if (!part.isEmpty()) a.add(part);
                return a;
            }
            default:
                return new JsonPrimitive(str(v));
        }
    }

    static String str(Object v) {
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && !Double.isInfinite((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v.toString();
    }

    static double toDouble(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int num(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : (int) toDouble(e.getAsString());
    }
}
