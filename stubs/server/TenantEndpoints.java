/*
 * Part of the stand-in for the app's remote server (see RentServer): the tenant and lease endpoints.
 * Check-in (with the first bills and the fee templates they use), edit, renewal, room change,
 * rent increases (single and batch), delete (current and past tenants), WeChat binding status and
 * its QR code (a PNG of the tenant's bind code, served by this server; no tenant can bind here),
 * the fee templates and smart-meter readings offered at check-in, hidden fee names. Records are kept in
 * the app's own table layout (T_CUSTOMER, T_BILL, T_BillFee, T_IDENTITY, T_RentIP, T_PICTURE,
 * T_FeeTemplate, T_HouseBillTemplate...) and every change is logged in its sync module.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import static server.RentServer.Auth.REQUIRED;
import static server.RentServer.fail;
import static server.RentServer.ok;
import static server.RentServer.route;

final class TenantEndpoints {

    /** Sync modules (SynchroDataUtil). */
    static final int ABOOK = 101, HOUSE = 201, HOUSE_BILL_TEMPLATE = 203, ROOM_READING = 302, TENANT = 401,
            TENANT_HISTORY = 402, BILL = 501, FEE_TEMPLATE = 813, FEE_TEMPLATE_HIDE = 814;
    /** The app's prefix of the fees a room change settles (CustomerChangeHouseDetailActivity). */
    private static final String SETTLE_PREFIX = "换房结算-";
    private static final SecureRandom RANDOM = new SecureRandom();

    private TenantEndpoints() {
    }

    static void register() {
        route("FeeTemplate/getByAddTenant", REQUIRED, TenantEndpoints::feesForCheckIn);
        route("SmartMeter/GetRoomReading", REQUIRED, TenantEndpoints::smartReadings);
        route("Bill/BillTemplate/HideFeeTemplate", REQUIRED, TenantEndpoints::hideFeeTemplate);
        route("House/Room/Tenant/AddTenant", REQUIRED, TenantEndpoints::addTenant);
        route("House/Room/Tenant/UpdTenant", REQUIRED, TenantEndpoints::updTenant);
        route("House/Room/Tenant/DelTenant", REQUIRED, r -> delTenant(r, "T_CUSTOMER", TENANT));
        route("House/Room/Tenant/HistoricalTenant/DelHistoricalTenant", REQUIRED, r -> delTenant(r, "T_CUSTOMER_HISTORY", TENANT_HISTORY));
        route("House/Room/Tenant/Renew", REQUIRED, TenantEndpoints::renew);
        route("House/Room/Tenant/Replacement", REQUIRED, TenantEndpoints::replacement);
        route("House/Room/Tenant/RaiseRent", REQUIRED, TenantEndpoints::raiseRent);
        route("House/Room/tenant/UpdMultipleRent", REQUIRED, TenantEndpoints::updMultipleRent);
        route("House/Room/Tenant/GetQRCode", REQUIRED, TenantEndpoints::qrCode);
        route("House/Room/Tenant/GetQRStatus", REQUIRED, TenantEndpoints::qrStatus);
        route("House/Room/Tenant/UnBind", REQUIRED, TenantEndpoints::unBind);
        route("Bind/GetCustomersBindStatus", REQUIRED, TenantEndpoints::bindStatus);
    }

    // ---------------------------------------------------------------- fee templates

    /**
     * The fee lines offered when a tenant checks in to a room: the templates its house uses
     * (T_HouseBillTemplate), else the account's general ones (HouseId 0). Key "list".
     */
    private static Object feesForCheckIn(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        Map<String, Object> room = st.one(uid, "select * from T_ROOM where id=?", r.str("RoomId"));
        if (room == null) return fail("ROOMDELETED", "当前房号已被删除");
        String sql = "select f.* from T_FeeTemplate f join T_HouseBillTemplate h on f.feeTempId = h.FeeTempId"
                + " where h.HouseId=? order by f.ItemType, f.ItemName";
        List<Map<String, Object>> rows = st.query(uid, sql, SyncModules.str(room.get("houseId")));
        if (rows.isEmpty()) rows = st.query(uid, sql, "0");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("FeeTempId", (int) num(f.get("feeTempId")));
            m.put("ItemName", SyncModules.str(f.get("ItemName")));
            m.put("ItemType", (int) num(f.get("ItemType")));
            m.put("ItemPrice", num(f.get("ItemPrice")));
            m.put("ItemMoney", num(f.get("ItemMoney")));
            m.put("ItemUnit", (int) num(f.get("ItemUnit")));
            m.put("ThisValue", num(f.get("ThisValue")));
            m.put("LastValue", num(f.get("LastValue")));
            m.put("FloorPrice", num(f.get("FloorPrice")));
            list.add(m);
        }
        return ok("list", list);
    }

    /**
     * The smart meters bound to a room, for the readings of a check-in ("List" of MeterSmartNew).
     * A meter reads itself through its vendor's server, which can't be reached here: each meter
     * gives the room's last stored reading of its fee (T_HistoryRoomTableValue), else 0.
     */
    private static Object smartReadings(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : st.query(uid, "select s.Code, s.Type, b.FeeTempName, m.roomName from T_SmartMeterBind b"
                + " join T_SmartMeter s on s.SmartMeterId = b.SmartMeterId left join T_ROOM m on m.id = b.RoomId"
                + " where b.RoomId=?", r.str("RoomId"))) {
            String fee = SyncModules.str(m.get("FeeTempName"));
            Map<String, Object> last = st.one(uid, "select itemValue from T_HistoryRoomTableValue where RoomId=? and ItemName=?",
                    r.str("RoomId"), fee);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("RoomName", SyncModules.str(m.get("roomName")));
            o.put("DeviceName", (num(m.get("Type")) == 0 ? "智能水表 " : "智能电表 ") + SyncModules.str(m.get("Code")));
            o.put("FeeTempName", fee);
            o.put("newValue", last == null ? 0 : num(last.get("itemValue")));
            list.add(o);
        }
        return ok("List", list);
    }

    /** Hides a fee name from the pick list (FeeTemplateHide); answers its FeeTempHideId. */
    private static Object hideFeeTemplate(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String name = r.str("ItemName");
        if (name.isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        row.put("ItemName", name);
        long id = st.put(uid, "FeeTemplateHide", row);
        st.changed(uid, FEE_TEMPLATE_HIDE, id);
        return ok("FeeTempHideId", id);
    }

    /**
     * Stores the templates of fee lines as the app does at check-in and room change: every stored
     * template with the same name, type and unit (and for meter fees the same price and floor
     * price) gives way to one template without values (keeping the id of the one it replaces; the
     * ids come from the store's T_FeeTemplate sequence, as for the bill endpoints). Answers the lines with the new
     * FeeTempIds and the values as sent (the echo the app builds its bill fees from). Lines of
     * the types in skip keep their FeeTempId and store no template.
     */
    private static List<Map<String, Object>> saveTemplates(Store st, int uid, JsonArray lines, int... skip) {
        List<Map<String, Object>> echo = new ArrayList<>();
        boolean changed = false;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            int type = i(l, "FeeTempType");
            String name = s(l, "FeeTempName");
            int unit = i(l, "FeeTempUnit");
            double price = d(l, "FeeTempPrice"), floor = d(l, "FloorPrice");
            int id = i(l, "FeeTempId");
            boolean skipped = false;
            for (int k : skip) skipped |= k == type;
            if (!skipped) {
                String where = "ItemName=? and ItemType=? and ItemUnit=?";
                List<Object> args = new ArrayList<>(List.of(name, type, unit));
                if (type == 1) {
                    where += " and ItemPrice=? and FloorPrice=?";
                    args.add(price);
                    args.add(floor);
                }
                Map<String, Object> same = st.one(uid, "select feeTempId from T_FeeTemplate where " + where, args.toArray());
                id = same != null ? (int) num(same.get("feeTempId")) : st.nextId("T_FeeTemplate");
                st.exec(uid, "delete from T_FeeTemplate where " + where, args.toArray());
                Map<String, Object> t = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                t.put("feeTempId", id);
                t.put("ItemName", name);
                t.put("ItemType", type);
                t.put("ItemUnit", unit);
                t.put("LastValue", 0);
                t.put("ThisValue", 0);
                t.put("ItemMoney", type == 1 || type == 2 ? 0 : d(l, "FeeTempMoney"));
                t.put("ItemPrice", type == 1 || type == 2 ? price : 0);
                t.put("FloorPrice", floor);
                st.put(uid, "T_FeeTemplate", t);
                changed = true;
                // a fee name in use is no longer hidden from the pick list
                if (type != 3 && st.exec(uid, "delete from FeeTemplateHide where ItemName=?", name) > 0) {
                    st.changed(uid, FEE_TEMPLATE_HIDE, "all");
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("FeeTempId", id);
            m.put("ItemName", name);
            m.put("ItemType", type);
            m.put("LastValue", d(l, "FeeTempLastValue"));
            m.put("ThisValue", d(l, "FeeTempThisValue"));
            m.put("ItemMoney", d(l, "FeeTempMoney"));
            m.put("ItemPrice", price);
            m.put("ItemUnit", unit);
            m.put("FloorPrice", floor);
            m.put("FloorPriceSwitch", i(l, "FloorPriceSwitch") == 1 ? 1 : 0);
            if (l.has("ReadingDate")) m.put("readingDate", s(l, "ReadingDate"));
            echo.add(m);
        }
        if (changed) st.changed(uid, FEE_TEMPLATE, "all");
        return echo;
    }

    // ---------------------------------------------------------------- check-in

    /**
     * Checks a tenant in: the tenant, its people, photos and rent-increase rules, the first bill
     * (and the fee bill when rent and fees are billed apart) with its fee lines, the fee templates
     * those lines use, which become the house's templates for the next check-in.
     */
    private static Object addTenant(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        Map<String, Object> room = st.one(uid, "select * from T_ROOM where id=?", r.str("roomId"));
        if (room == null) return fail("ROOMDELETED", "当前房号已被删除");
        String houseId = SyncModules.str(room.get("houseId"));
        Map<String, Object> house = st.one(uid, "select * from T_HOUSE where id=?", houseId);
        if (house == null) return fail("HOUSEDELETED", "当前房产已被删除");
        if (r.str("TenantName").isEmpty()) return fail("PARAMETER_ERROR", "请输入租客姓名");
        JsonObject bill = obj(r, "Bill");
        if (bill == null) return fail("PARAMETER_ERROR", "参数错误");
        int category = r.num("BillCategory") == 1 ? 1 : 0;
        JsonObject feeBill = category == 1 ? obj(r, "FeeBill") : null;
        if (category == 1 && feeBill == null) return fail("PARAMETER_ERROR", "参数错误");

        String id = UUID.randomUUID().toString();
        Map<String, Object> c = tenantFields(r);
        c.put("id", id);
        c.put("roomId", room.get("id"));
        c.put("bindCode", String.format("%06d", RANDOM.nextInt(1000000)));
        c.put("tenantBindStatus", 0);
        c.put("landlordBindStatus", 0);
        c.put("ECAmount", 0);
        c.put("orderNum", System.currentTimeMillis());
        c.put("createTime", Store.now());
        st.put(uid, "T_CUSTOMER", c);
        List<Long> identityIds = saveChildren(st, uid, id, r);

        // fee templates, then the house's templates (as the app keeps them)
        JsonArray lines = arr(r, "BillDetail");
        List<Map<String, Object>> echo = saveTemplates(st, uid, lines);
        st.exec(uid, "update T_HOUSE set UseFeeTemplate=? where id=?", echo.isEmpty() ? 0 : 1, houseId);
        st.changed(uid, HOUSE, houseId);
        for (Map<String, Object> h : st.query(uid, "select tempId from T_HouseBillTemplate where HouseId=?"
                + (echo.isEmpty() ? "" : " or HouseId='0'"), houseId)) {
            st.deleted(uid, HOUSE_BILL_TEMPLATE, h.get("tempId"));
        }
        st.exec(uid, "delete from T_HouseBillTemplate where HouseId=?" + (echo.isEmpty() ? "" : " or HouseId='0'"), houseId);
        List<Map<String, Object>> houseTemplates = new ArrayList<>();
        for (Map<String, Object> f : echo) {
            Map<String, Object> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            int tempId = st.nextId("T_HouseBillTemplate");
            h.put("tempId", tempId);
            h.put("FeeTempId", f.get("FeeTempId"));
            h.put("HouseId", houseId);
            st.put(uid, "T_HouseBillTemplate", h);
            st.changed(uid, HOUSE_BILL_TEMPLATE, tempId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("TempId", tempId);
            m.put("FeeTempId", f.get("FeeTempId"));
            m.put("HouseId", houseId);
            houseTemplates.add(m);
        }

        // the first bill(s): the fee lines go on the fee bill when it is apart
        String billId = saveBill(st, uid, bill, null, id);
        String feeBillId = feeBill == null ? "" : saveBill(st, uid, feeBill, null, id);
        saveFees(st, uid, feeBill == null ? billId : feeBillId, echo);
        st.changed(uid, TENANT, id);

        return ok("TenantId", id, "BillId", billId, "FeeBillId", feeBillId, "BindCode", c.get("bindCode"),
                "qrCodeUrl", qrUrl(r, c), "CreateTime", c.get("createTime"), "IdentityIds", identityIds,
                "FeeTemplate", echo, "HouseBillTemplate", houseTemplates);
    }

    /** The tenant's own fields as the app's T_CUSTOMER holds them, from the request. */
    private static Map<String, Object> tenantFields(RentServer.Req r) {
        Map<String, Object> c = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        c.put("name", r.str("TenantName"));
        c.put("phone", r.str("Tel"));
        c.put("remark", r.str("Remark"));
        c.put("AdvanceDays", r.num("AdvanceDays"));
        c.put("rentalStartDate", r.str("BeginRental"));
        c.put("leaseTime", r.str("EndRental"));
        c.put("deposit", r.dbl("Deposit"));
        c.put("rent", r.dbl("Rent"));
        c.put("paymentNum", r.num("SettlementCycle"));
        c.put("paymentPeriods", unit(r.num("SettlementUnit")));
        c.put("totalCustomer", r.num("TenantNumber"));
        c.put("remind", r.num("Remind") == 1 ? 1 : 0);
        c.put("remindDay", r.num("RemindDay"));
        c.put("remindHour", r.num("RemindHour"));
        c.put("remindMrinute", r.num("RemindMinute"));
        c.put("CostAdvanceDays", r.num("CostAdvanceDays"));
        c.put("CostSettlementCycle", r.num("CostSettlementCycle"));
        c.put("CostSettlementUnit", unit(r.num("CostSettlementUnit")));
        c.put("BillCategory", r.num("BillCategory"));
        return c;
    }

    /** The server's period code (3 year, 2 month, 1 day) as the app keeps it (年/月/日). */
    static String unit(int code) {
        return code == 3 ? "年" : code == 1 ? "日" : "月";
    }

    /** People (IdentityInfo), photos (Images) and rent-increase rules (RentIP) of a tenant. */
    private static List<Long> saveChildren(Store st, int uid, String tenantId, RentServer.Req r) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : arr(r, "IdentityInfo")) {
            JsonObject p = e.getAsJsonObject();
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            row.put("tenantId", tenantId);
            row.put("identityCode", s(p, "IdentityCode"));
            row.put("name", s(p, "Name"));
            row.put("gender", i(p, "Gender"));
            row.put("nation", s(p, "Nation"));
            row.put("brithDay", s(p, "BrithDay"));
            row.put("address", s(p, "Address"));
            row.put("verify", i(p, "Verify"));
            row.put("contact", i(p, "Contact"));
            row.put("sortNo", i(p, "SortNo"));
            row.put("scan", i(p, "Scan"));
            row.put("Tel", s(p, "Tel"));
            row.put("FrontImgUrl", s(p, "FrontImgUrl"));
            row.put("BehindImgUrl", s(p, "BehindImgUrl"));
            ids.add(st.put(uid, "T_IDENTITY", row));
        }
        int sort = 0;
        for (JsonElement e : arr(r, "Images")) {
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            row.put("id", UUID.randomUUID().toString());
            row.put("wxutUrl", e.isJsonNull() ? "" : e.getAsString());
            row.put("foreignId", tenantId);
            row.put("SortNo", sort++);
            st.put(uid, "T_PICTURE", row);
        }
        for (JsonElement e : arr(r, "RentIP")) {
            JsonObject p = e.getAsJsonObject();
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            row.put("TenantId", tenantId);
            row.put("IPMoney", d(p, "IPMoney"));
            row.put("IPDate", s(p, "IPDate"));
            row.put("IsRemind", i(p, "IsRemind"));
            row.put("Rent", d(p, "Rent"));
            row.put("IsScale", i(p, "IsScale"));
            st.put(uid, "T_RentIP", row);
        }
        return ids;
    }

    /** Stores a bill sent as JSON (the app's Bill keys) under id, or a new id; returns the id. */
    private static String saveBill(Store st, int uid, JsonObject b, String id, String tenantId) {
        if (id == null || id.isEmpty()) id = UUID.randomUUID().toString();
        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        row.put("id", id);
        row.put("customerId", tenantId);
        row.put("rentDay", s(b, "RentDay"));
        row.put("rent", d(b, "Rent"));
        row.put("billSent", i(b, "BillSent"));
        row.put("toAccount", i(b, "ToAccount"));
        row.put("rentStart", s(b, "RentStart"));
        row.put("rentENd", s(b, "RentEnd"));
        row.put("remark", s(b, "Remark"));
        row.put("status", i(b, "Status"));
        row.put("billType", i(b, "BillType"));
        row.put("pledge", d(b, "Pledge"));
        row.put("toAccountDate", s(b, "ToAccountDate"));
        row.put("totalMeoney", d(b, "TotalMoney"));
        row.put("Surplus", d(b, "Surplus"));
        row.put("BillCategory", i(b, "BillCategory"));
        row.put("RoundMoney", 0);
        st.put(uid, "T_BILL", row);
        st.changed(uid, BILL, id);
        return id;
    }

    /** The fee lines (echo form: ItemName, ItemMoney...) of a bill, replacing its former ones. */
    private static void saveFees(Store st, int uid, String billId, List<Map<String, Object>> lines) {
        st.exec(uid, "delete from T_BillFee where BillId=?", billId);
        for (Map<String, Object> f : lines) {
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            row.put("BillId", billId);
            row.put("FeeTempId", f.get("FeeTempId"));
            row.put("FeeTempName", f.get("ItemName"));
            row.put("FeeTempType", f.get("ItemType"));
            row.put("FeeTempLastValue", f.get("LastValue"));
            row.put("FeeTempThisValue", f.get("ThisValue"));
            row.put("FeeTempMoney", f.get("ItemMoney"));
            row.put("FeeTempPrice", f.get("ItemPrice"));
            row.put("FeeTempUnit", f.get("ItemUnit"));
            row.put("FloorPrice", f.get("FloorPrice"));
            row.put("FloorPriceSwitch", f.get("FloorPriceSwitch"));
            row.put("ReadingDate", f.get("readingDate"));
            st.put(uid, "T_BillFee", row);
        }
        st.changed(uid, BILL, billId);
    }

    // ---------------------------------------------------------------- edit, delete

    /**
     * Edits a tenant: its fields, cost items, people, photos and rules are replaced; its unpaid
     * bills (UpdateBillsMoney) take the new rent and deposit, with their period end and due day
     * worked out again from the (new) payment cycle, as the app does.
     */
    private static Object updTenant(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("TenantId");
        Map<String, Object> old = st.one(uid, "select * from T_CUSTOMER where id=?", id);
        if (old == null) return fail("TENANTDELETED", "当前租客已被删除");
        if (r.str("TenantName").isEmpty()) return fail("PARAMETER_ERROR", "请输入租客姓名");
        Map<String, Object> c = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        c.putAll(old);
        c.putAll(tenantFields(r));
        st.put(uid, "T_CUSTOMER", c);
        removeChildren(st, uid, id);
        int sort = 0;
        JsonElement items = r.json("TableNumber");
        if (items.isJsonArray()) {
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                row.put("id", UUID.randomUUID().toString());
                row.put("itemName", s(o, "Name"));
                row.put("itemValue", d(o, "Value"));
                row.put("orderNum", sort++);
                row.put("foreignId", id);
                st.put(uid, "T_CUSTOMERBILLCOSTITEM", row);
            }
        }
        List<Long> identityIds = saveChildren(st, uid, id, r);

        JsonElement bills = r.json("UpdateBillsMoney");
        if (bills.isJsonArray()) {
            for (JsonElement e : bills.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Object> b = st.one(uid, "select * from T_BILL where id=? and customerId=?", s(o, "BillId"), id);
                if (b == null) continue;
                int category = (int) num(b.get("BillCategory"));
                int type = (int) num(b.get("billType"));
                String start = SyncModules.str(b.get("rentStart"));
                String end = addDays(nextPeriod(start, c, category), -1);
                String due = SyncModules.str(b.get("rentDay"));
                if (type != 2) {
                    if (category == 2) due = addDays(end, -(int) num(c.get("CostAdvanceDays")));
                    else if (type == 1) due = start;
                    else due = addDays(start, -(int) num(c.get("AdvanceDays")));
                }
                st.exec(uid, "update T_BILL set rent=?, pledge=?, rentDay=?, rentENd=? where id=?",
                        d(o, "Rent"), d(o, "pledge"), due, end, b.get("id"));
                st.changed(uid, BILL, b.get("id"));
            }
        }
        for (Map<String, Object> a : st.query(uid, "select id from T_ABOOK where TenantId=?", id)) {
            st.exec(uid, "update T_ABOOK set tenantName=? where id=?", c.get("name"), a.get("id"));
            st.changed(uid, ABOOK, a.get("id"));
        }
        st.changed(uid, TENANT, id);
        return ok("IdentityIds", identityIds);
    }

    private static void removeChildren(Store st, int uid, String tenantId) {
        st.exec(uid, "delete from T_CUSTOMERBILLCOSTITEM where foreignId=?", tenantId);
        st.exec(uid, "delete from T_PICTURE where foreignId=?", tenantId);
        st.exec(uid, "delete from T_IDENTITY where tenantId=?", tenantId);
        st.exec(uid, "delete from T_RentIP where TenantId=?", tenantId);
    }

    /**
     * Deletes a tenant (a current one from T_CUSTOMER, a past one from T_CUSTOMER_HISTORY) with its
     * bills and their fees (and its account-book rows if asked).
     */
    private static Object delTenant(RentServer.Req r, String table, int module) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("TenantId");
        if (st.one(uid, "select id from " + table + " where id=?", id) == null) {
            return fail("TENANTDELETED", "当前租客已被删除");
        }
        st.exec(uid, "delete from " + table + " where id=?", id);
        removeChildren(st, uid, id);
        deleteBillsAndBooks(st, uid, id, r.num("DelAccountBook") == 1);
        st.deleted(uid, module, id);
        return ok();
    }

    private static void deleteBillsAndBooks(Store st, int uid, String tenantId, boolean books) {
        for (Map<String, Object> b : st.query(uid, "select id from T_BILL where customerId=?", tenantId)) {
            st.exec(uid, "delete from T_BillFee where BillId=?", b.get("id"));
            st.exec(uid, "delete from T_BILL where id=?", b.get("id"));
            st.deleted(uid, BILL, b.get("id"));
        }
        if (books) {
            for (Map<String, Object> a : st.query(uid, "select id from T_ABOOK where TenantId=?", tenantId)) {
                st.remove(uid, ABOOK, "T_ABOOK", "id", a.get("id"));
            }
        }
    }

    // ---------------------------------------------------------------- lease changes

    /**
     * Renews a lease: new end date and rent; the payment bill (Bill, when sent) is stored with its
     * fee lines, and the unpaid bills (UpdateBillsMoney) take the new rent. Answers the new
     * bill's BillId.
     */
    private static Object renew(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("TenantId");
        Map<String, Object> c = st.one(uid, "select * from T_CUSTOMER where id=?", id);
        if (c == null) return fail("TENANTDELETED", "当前租客已被删除");
        String end = r.str("EndRental");
        if (end.isEmpty() || end.compareTo(SyncModules.str(c.get("rentalStartDate"))) <= 0) {
            return fail("PARAMETER_ERROR", "新的到租日期必须大于旧的到租日期");
        }
        st.exec(uid, "update T_CUSTOMER set rent=?, leaseTime=? where id=?", r.dbl("Rent"), end, id);
        String billId = "";
        JsonObject bill = obj(r, "Bill");
        if (bill != null) {
            billId = saveBill(st, uid, bill, null, id);
            List<Map<String, Object>> lines = new ArrayList<>();
            for (JsonElement e : arr(r, "BillDetail")) lines.add(echoLine(e.getAsJsonObject()));
            saveFees(st, uid, billId, lines);
        }
        JsonElement upd = r.json("UpdateBillsMoney");
        if (upd.isJsonArray()) {
            for (JsonElement e : upd.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (st.exec(uid, "update T_BILL set rent=?, totalMeoney=? where id=? and customerId=?",
                        d(o, "Rent"), d(o, "TotalMoney"), s(o, "BillId"), id) > 0) {
                    st.changed(uid, BILL, s(o, "BillId"));
                }
            }
        }
        st.changed(uid, TENANT, id);
        return ok("BillId", billId);
    }

    /** A fee line as sent (FeeTempName...) in the echo form saveFees takes. */
    private static Map<String, Object> echoLine(JsonObject l) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("FeeTempId", i(l, "FeeTempId"));
        m.put("ItemName", s(l, "FeeTempName"));
        m.put("ItemType", i(l, "FeeTempType"));
        m.put("LastValue", d(l, "FeeTempLastValue"));
        m.put("ThisValue", d(l, "FeeTempThisValue"));
        m.put("ItemMoney", d(l, "FeeTempMoney"));
        m.put("ItemPrice", d(l, "FeeTempPrice"));
        m.put("ItemUnit", i(l, "FeeTempUnit"));
        m.put("FloorPrice", d(l, "FloorPrice"));
        m.put("FloorPriceSwitch", i(l, "FloorPriceSwitch") == 1 ? 1 : 0);
        if (l.has("ReadingDate")) m.put("readingDate", s(l, "ReadingDate"));
        return m;
    }

    /**
     * Moves a tenant to another room: new room, rent and deposit; the open bill (and the fee bill
     * when apart) is replaced by the one sent, with the old room's settled readings; the old
     * room's last meter readings are kept for its next tenant; the unpaid account-book rows of
     * the old room follow the tenant.
     */
    private static Object replacement(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("TenantId");
        Map<String, Object> c = st.one(uid, "select * from T_CUSTOMER where id=?", id);
        if (c == null) return fail("TENANTDELETED", "当前租客已被删除");
        Map<String, Object> newRoom = st.one(uid, "select * from T_ROOM where id=?", r.str("RoomId"));
        if (newRoom == null) return fail("REPLACEMENTROOMDELETED", "换房的房号已被删除");
        Map<String, Object> newHouse = st.one(uid, "select * from T_HOUSE where id=?", newRoom.get("houseId"));
        if (newHouse == null) return fail("HOUSEDELETED", "当前房产已被删除");
        Map<String, Object> oldRoom = st.one(uid, "select * from T_ROOM where id=?", c.get("roomId"));
        JsonObject bill = obj(r, "Bill");
        if (bill == null) return fail("PARAMETER_ERROR", "参数错误");
        JsonObject feeBill = obj(r, "FeeBill");
        JsonArray rentLines = arr(r, "BillDetail"), feeLines = arr(r, "FeeBillDetail");

        // the old room's readings settled in this change are its last readings
        if (oldRoom != null) {
            List<JsonObject> readings = new ArrayList<>();
            for (JsonElement e : rentLines) {
                JsonObject l = e.getAsJsonObject();
                if (i(l, "FeeTempType") == 9 && i(l, "FeeTempId") != 0 && s(l, "FeeTempName").startsWith(SETTLE_PREFIX)) {
                    readings.add(l);
                }
            }
            if (!readings.isEmpty()) {
                st.exec(uid, "delete from T_HistoryRoomTableValue where RoomId=?", oldRoom.get("id"));
                for (JsonObject l : readings) {
                    Map<String, Object> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    h.put("RoomId", oldRoom.get("id"));
                    h.put("FeetempId", i(l, "FeeTempId"));
                    h.put("ItemName", s(l, "FeeTempName").substring(SETTLE_PREFIX.length()));
                    h.put("itemValue", d(l, "FeeTempThisValue"));
                    st.put(uid, "T_HistoryRoomTableValue", h);
                }
                st.changed(uid, ROOM_READING, oldRoom.get("id"));
            }
        }

        List<Map<String, Object>> rentEcho = saveTemplates(st, uid, rentLines, 3, 9);
        List<Map<String, Object>> feeEcho = saveTemplates(st, uid, feeLines, 3, 9);
        st.exec(uid, "update T_CUSTOMER set roomId=?, rent=?, deposit=? where id=?",
                newRoom.get("id"), r.dbl("Rent"), r.dbl("Deposit"), id);
        String billId = saveBill(st, uid, bill, ownBill(st, uid, s(bill, "BillId"), id), id);
        saveFees(st, uid, billId, rentEcho);
        String feeBillId = "";
        if (feeBill != null) {
            feeBillId = saveBill(st, uid, feeBill, ownBill(st, uid, s(feeBill, "BillId"), id), id);
            saveFees(st, uid, feeBillId, feeEcho);
        }
        if (oldRoom != null) {
            for (Map<String, Object> a : st.query(uid, "select id from T_ABOOK where HouseId=? and RoomId=?"
                    + " and toAccount=0 and type in (0, 2)", oldRoom.get("houseId"), oldRoom.get("id"))) {
                st.exec(uid, "update T_ABOOK set HouseId=?, houseName=?, RoomId=?, roomName=? where id=?",
                        newHouse.get("id"), newHouse.get("houseName"), newRoom.get("id"), newRoom.get("roomName"), a.get("id"));
                st.changed(uid, ABOOK, a.get("id"));
            }
        }
        st.changed(uid, TENANT, id);
        return ok("TenantId", id, "BillId", billId, "FeeBillId", feeBillId, "BillTemplate", rentEcho,
                "FeeTemplate", feeEcho);
    }

    /** The id when it names a bill of the tenant, else null (a new bill). */
    private static String ownBill(Store st, int uid, String billId, String tenantId) {
        if (billId.isEmpty()) return null;
        return st.one(uid, "select id from T_BILL where id=? and customerId=?", billId, tenantId) == null ? null : billId;
    }

    /**
     * A due rent increase (the tenant's rule of that date, still pending): applied to the tenant
     * and the bill when a BillId comes (confirm), else passed over; older pending rules lapse.
     */
    private static Object raiseRent(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("TenantId");
        if (st.one(uid, "select id from T_CUSTOMER where id=?", id) == null) {
            return fail("TENANTDELETED", "当前租客已被删除");
        }
        String date = r.str("IPDate");
        Map<String, Object> rule = st.one(uid, "select * from T_RentIP where TenantId=? and IPDate=? and IsRemind=1", id, date);
        if (rule == null) return fail("RENTIPUPDATED", "租金调整设置已被修改");
        String billId = r.str("BillId");
        if (!billId.isEmpty()) {
            if (st.exec(uid, "update T_BILL set rent=? where id=? and customerId=?", r.dbl("Rent"), billId, id) == 0) {
                return fail("BILLDELETED", "当前账单已被删除");
            }
            st.changed(uid, BILL, billId);
            st.exec(uid, "update T_CUSTOMER set rent=? where id=?", r.dbl("Rent"), id);
            st.exec(uid, "update T_RentIP set IsRemind=2, Rent=?, IPMoney=?, IsScale=? where Id=?",
                    r.dbl("Rent"), r.dbl("IPMoney"), r.num("IsScale"), rule.get("Id"));
        } else {
            st.exec(uid, "update T_RentIP set IsRemind=3 where Id=?", rule.get("Id"));
        }
        st.exec(uid, "update T_RentIP set IsRemind=3 where TenantId=? and IsRemind=1 and IPDate<?", id, date);
        st.changed(uid, TENANT, id);
        return ok();
    }

    /**
     * New rents for many tenants at once (Tenants [{TenantId, OldRent, NewRent}]): the tenant's
     * rent and that of its unpaid rent bills (not checkout bills nor fee bills). The app syncs.
     */
    private static Object updMultipleRent(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        JsonElement list = r.json("Tenants");
        if (!list.isJsonArray()) return fail("PARAMETER_ERROR", "参数错误");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String id = s(o, "TenantId");
            double rent = d(o, "NewRent");
            if (rent < 0) return fail("PARAMETER_ERROR", "租金不能为负数");
            if (st.exec(uid, "update T_CUSTOMER set rent=? where id=?", rent, id) == 0) continue;
            st.changed(uid, TENANT, id);
            for (Map<String, Object> b : st.query(uid, "select * from T_BILL where customerId=? and toAccount=0"
                    + " and billType!=2 and BillCategory!=2", id)) {
                double total = num(b.get("totalMeoney")) - num(b.get("rent")) + rent;
                st.exec(uid, "update T_BILL set rent=?, totalMeoney=? where id=?", rent, total, b.get("id"));
                st.changed(uid, BILL, b.get("id"));
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- WeChat binding

    /** The tenant's bind QR code (its bind code as a QR image this server serves). */
    private static Object qrCode(RentServer.Req r) {
        Map<String, Object> c = r.st().one(r.user(), "select * from T_CUSTOMER where id=?", r.str("TenantId"));
        if (c == null) return fail("TENANTDELETED", "当前租客已被删除");
        return ok("qrCodeUrl", qrUrl(r, c));
    }

    /** A PNG of the QR code of the tenant's bind code, offered for download; its URL ("" if none). */
    private static String qrUrl(RentServer.Req r, Map<String, Object> tenant) {
        try {
            BitMatrix m = new QRCodeWriter().encode(SyncModules.str(tenant.get("bindCode")), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            File dir = new File(r.st().dir(), "qr");
            dir.mkdirs();
            File f = new File(dir, SyncModules.str(tenant.get("id")) + ".png");
            ImageIO.write(img, "png", f);
            return r.server().offer(f);
        } catch (Exception e) {
            System.err.println("[server] bind QR code of tenant " + tenant.get("id") + ": " + e);
            return "";
        }
    }

    /** QRStatus 1 once the tenant has bound (there is no tenant side here: it stays as stored). */
    private static Object qrStatus(RentServer.Req r) {
        Map<String, Object> c = r.st().one(r.user(), "select tenantBindStatus from T_CUSTOMER where id=?", r.str("TenantId"));
        if (c == null) return fail("TENANTDELETED", "当前租客已被删除");
        return ok("QRStatus", (int) num(c.get("tenantBindStatus")) == 1 ? 1 : 0);
    }

    private static Object unBind(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("TenantId");
        if (st.exec(uid, "update T_CUSTOMER set tenantBindStatus=0 where id=?", id) == 0) {
            return fail("TENANTDELETED", "当前租客已被删除");
        }
        st.changed(uid, TENANT, id);
        return ok();
    }

    private static Object bindStatus(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : r.st().query(r.user(), "select id, tenantBindStatus from T_CUSTOMER")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("TenantId", c.get("id"));
            m.put("BindStatus", (int) num(c.get("tenantBindStatus")));
            list.add(m);
        }
        return ok("CustomersBindStatus", list);
    }

    // ---------------------------------------------------------------- dates and JSON

    /** Where the next payment period starts: date plus the tenant's cycle (fee cycle for category 2). */
    static String nextPeriod(String date, Map<String, Object> tenant, int category) {
        int n = (int) num(tenant.get(category == 2 ? "CostSettlementCycle" : "paymentNum"));
        String u = SyncModules.str(tenant.get(category == 2 ? "CostSettlementUnit" : "paymentPeriods"));
        LocalDate d = LocalDate.parse(date.substring(0, 10));
        return ("年".equals(u) ? d.plusYears(n) : "日".equals(u) ? d.plusDays(n) : d.plusMonths(n)).toString();
    }

    static String addDays(String date, int days) {
        return LocalDate.parse(date.substring(0, 10)).plusDays(days).toString();
    }

    private static JsonObject obj(RentServer.Req r, String k) {
        JsonElement e = r.json(k);
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray arr(RentServer.Req r, String k) {
        JsonElement e = r.json(k);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    private static double d(JsonObject o, String k) {
        return SyncModules.toDouble(s(o, k));
    }

    private static double num(Object v) {
        return SyncModules.toDouble(v);
    }
}
