/*
 * Part of the stand-in for the app's remote server (see RentServer): the bill, fee, collection and online-payment endpoints.
 * Bills live in the account's T_BILL with their fee lines in T_BillFee (ids are UUID strings, as the
 * app makes them); paying a bill (Bill/ToAccount) writes its account-book rows (T_ABOOK), the next
 * bill, the room's last readings (T_HistoryRoomTableValue) and, for a checkout bill, moves the tenant
 * to the history. Fee lines get their template ids from T_FeeTemplate as the app keeps it, and a bill
 * sets its house's bill template (T_HouseBillTemplate). Meter readings of one bill
 * (Bill/UpdBillMeter) go on its metered lines. Payment remarks and voucher pictures are kept per
 * bill / book entry in the account's settings ("PayVoucher:<id>"). Every change is logged in its
 * sync module (501 bills, 502 snapshots, 101 book, 201/203 houses, 302 readings, 401/402 tenants,
 * 701 owner bills, 813/814 fee templates, 1004 payment methods).
 * Outside services: the WeChat official-account push (online bills, rent reminders) reaches only a
 * tenant bound to it; binding happens on the tenant's WeChat, which isn't here, so an unbound
 * tenant gets TENANTNOTBIND as from the real server. Smart meters' own readings come from their
 * vendors' platforms: none here. The bill's WeChat pay QR code: unavailable.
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
import java.util.UUID;

import static server.RentServer.Auth.REQUIRED;
import static server.RentServer.fail;
import static server.RentServer.ok;
import static server.RentServer.route;

final class BillEndpoints {

    /** The payment methods a new account starts with (the app needs at least one). */
    static final String[] DEFAULT_RECEIPT_PATHS = {"现金", "微信", "支付宝", "银行卡"};

    private BillEndpoints() {
    }

    static void register() {
        route("Bill/AddBill", REQUIRED, BillEndpoints::addBill);
        route("Bill/SaveBill", REQUIRED, BillEndpoints::saveBill);
        route("Bill/DelBill", REQUIRED, BillEndpoints::delBill);
        route("Bill/ToAccount", REQUIRED, BillEndpoints::toAccount);
        route("Bill/Revoke", REQUIRED, BillEndpoints::revoke);
        route("Bill/UpdPaid", REQUIRED, BillEndpoints::updPaid);
        route("Bill/GetPayVoucher", REQUIRED, BillEndpoints::payVoucher);
        route("Bill/BillSent", REQUIRED, BillEndpoints::billSent);
        route("Bill/BillPrint", REQUIRED, BillEndpoints::billPrint);
        route("Bill/GetBillQRCode", REQUIRED, r -> fail("FAILURE", "微信服务不可用"));
        route("Bill/UpdBillMeter", REQUIRED, BillEndpoints::readMeters);
        route("sd/meter/GetBillReading", REQUIRED, BillEndpoints::smartReadings);
        route("Pay/App/Bill/SendOnlinePayBill", REQUIRED, BillEndpoints::sendOnline);
        route("Pay/App/Bill/RemindPayRent", REQUIRED, BillEndpoints::remindPayRent);
        route("ReceiptPath/Add", REQUIRED, r -> saveReceiptPath(r, true));
        route("ReceiptPath/Update", REQUIRED, r -> saveReceiptPath(r, false));
        route("ReceiptPath/Delete", REQUIRED, BillEndpoints::delReceiptPath);
    }

    // ---------------------------------------------------------------- add, edit, delete

    /**
     * A new bill (BillId, its fee lines echoed with template ids, the house template); the
     * tenant's unpaid bill DelBillId is replaced by it.
     */
    private static Object addBill(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        JsonObject b = obj(r.json("Bill"));
        String cid = r.str("TenantId");
        Map<String, Object> tenant = st.one(uid, "select * from T_CUSTOMER where id=?", cid);
        if (tenant == null) return fail("TENANTDELETED", "该租客已被删除");
        String del = r.str("DelBillId");
        if (st.one(uid, "select id from T_BILL where id=? and customerId=? and toAccount=0", del, cid) != null) {
            dropBill(st, uid, del, false);
        }
        String id = UUID.randomUUID().toString();
        Map<String, Object> row = billRow(b, id, cid);
        row.put("orderNum", System.currentTimeMillis());
        row.put("PayAmount", 0);
        st.put(uid, "T_BILL", row);
        return billSaved(st, uid, row, arr(r.json("BillDetail")), tenant, ok("BillId", id));
    }

    /** Edits an unpaid bill: its fields and fee lines are replaced. */
    private static Object saveBill(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        JsonObject b = obj(r.json("Bill"));
        String id = str(b, "BillId");
        Map<String, Object> old = st.one(uid, "select * from T_BILL where id=?", id);
        if (old == null) return fail("BILLDELETED", "账单已被删除");
        if (num(old.get("toAccount")) == 1) return fail("BILLTOACCOUNT", "账单已到账");
        Map<String, Object> tenant = st.one(uid, "select * from T_CUSTOMER where id=?", old.get("customerId"));
        if (tenant == null) return fail("TENANTDELETED", "该租客已被删除");
        Map<String, Object> row = billRow(b, id, SyncModules.str(old.get("customerId")));
        update(st, uid, "T_BILL", "id", id, row);
        st.exec(uid, "delete from T_BillFee where BillId=?", id);
        return billSaved(st, uid, row, arr(r.json("BillDetail")), tenant, ok());
    }

    /** Stores the fee lines of a saved bill and answers them (FeeTemplate) with the house template. */
    private static Map<String, Object> billSaved(Store st, int uid, Map<String, Object> bill, JsonArray detail,
                                                 Map<String, Object> tenant, Map<String, Object> reply) {
        String id = bill.get("id").toString();
        boolean clean = num(bill.get("billType")) == 2;
        JsonArray fees = saveFees(st, uid, id, detail, !clean, true);
        List<Map<String, Object>> houseTemps = new ArrayList<>();
        String hid = houseId(st, uid, tenant);
        if (!clean && num(bill.get("BillCategory")) != 1 && hid != null) {
            Set<Integer> ids = new LinkedHashSet<>();
            for (JsonElement e : fees) {
                JsonObject f = e.getAsJsonObject();
                int type = f.get("ItemType").getAsInt();
                if (type != 3 && type != 9) ids.add(f.get("FeeTempId").getAsInt());
            }
            if (!ids.isEmpty()) houseTemps = houseTemplate(st, uid, hid, ids);
        }
        st.changed(uid, 501, id);
        reply.put("FeeTemplate", fees);
        reply.put("HouseBillTemplate", houseTemps);
        return reply;
    }

    /** Deletes a bill (GET); DelAccountBook 1 also deletes its account-book rows. */
    private static Object delBill(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("BillId");
        if (st.one(uid, "select id from T_BILL where id=?", id) == null) return fail("BILLDELETED", "账单已被删除");
        dropBill(st, uid, id, r.num("DelAccountBook") == 1);
        return ok();
    }

    private static void dropBill(Store st, int uid, String id, boolean withBook) {
        st.exec(uid, "delete from T_BillFee where BillId=?", id);
        st.remove(uid, 501, "T_BILL", "id", id);
        if (withBook) {
            for (Map<String, Object> a : st.query(uid, "select id from T_ABOOK where billId=?", id)) {
                st.remove(uid, 101, "T_ABOOK", "id", a.get("id"));
            }
        }
        st.setSetting(uid, "PayVoucher:" + id, null);
    }

    // ---------------------------------------------------------------- paying

    /**
     * Settles a bill: paid date, amount, method and voucher; the book rows (FeeIds, in order);
     * the exemption line; the room's last readings; the next bill (BillId, FeeTemplate) whose
     * balance is what was paid over (or under) the total unless the shortfall went to an arrears
     * row or was exempted; a checkout bill (type 2) moves the tenant to the history.
     */
    private static Object toAccount(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("BillId");
        Map<String, Object> bill = st.one(uid, "select * from T_BILL where id=?", id);
        if (bill == null) return fail("BILLDELETED", "账单已被删除");
        if (num(bill.get("toAccount")) == 1) return fail("BILLTOACCOUNT", "账单已到账");
        if (r.str("toAccountDate").isEmpty() || r.str("ReceiptPathName").isEmpty()) {
            return fail("PARAMETER_ERROR", "请选择到账日期和支付方式");
        }
        String cid = SyncModules.str(bill.get("customerId"));
        Map<String, Object> tenant = st.one(uid, "select * from T_CUSTOMER where id=?", cid);
        if (tenant == null) return fail("TENANTDELETED", "该租客已被删除");
        Map<String, Object> room = st.one(uid, "select * from T_ROOM where id=?", tenant.get("roomId"));
        Map<String, Object> house = room == null ? null : st.one(uid, "select * from T_HOUSE where id=?", room.get("houseId"));
        String roomId = room == null ? "" : SyncModules.str(room.get("id"));
        String houseName = house == null ? "" : SyncModules.str(house.get("houseName"));
        String roomName = room == null ? "" : SyncModules.str(room.get("roomName"));

        Map<String, Object> paid = new LinkedHashMap<>();
        paid.put("toAccount", 1);
        paid.put("toAccountDate", r.str("toAccountDate"));
        paid.put("PayAmount", r.dbl("PayAmount"));
        paid.put("ReceiptPathName", r.str("ReceiptPathName"));
        paid.put("ToAccountOpTime", Store.now());
        paid.put("houseName", houseName);
        paid.put("roomName", roomName);
        update(st, uid, "T_BILL", "id", id, paid);
        double exemption = r.dbl("Exemption");
        if (exemption != 0) {
            Map<String, Object> fee = new LinkedHashMap<>();
            fee.put("BillId", id);
            fee.put("FeeTempId", 0);
            fee.put("FeeTempName", "免收");
            fee.put("FeeTempType", 3);
            fee.put("FeeTempMoney", exemption);
            st.put(uid, "T_BillFee", fee);
        }
        saveVoucher(st, uid, id, r.str("PayRemark"), r.json("PayVoucher"));

        boolean arrears = false;
        List<String> feeIds = new ArrayList<>();
        for (JsonElement e : arr(r.json("AccountBook"))) {
            JsonObject a = e.getAsJsonObject();
            if (dbl(a, "BillView") == 1) arrears = true;
            String aid = UUID.randomUUID().toString();
            Map<String, Object> book = new LinkedHashMap<>();
            book.put("id", aid);
            book.put("HouseId", str(a, "HouseId"));
            book.put("houseName", str(a, "HouseName"));
            book.put("RoomId", roomId);
            book.put("roomName", str(a, "RoomName"));
            book.put("TenantId", cid);
            book.put("tenantName", str(a, "TenantName"));
            for (String k : new String[]{"reason", "money", "payDate", "payPeriodsNumber", "payPeriodsUnit",
                    "toAccountDate", "alertDay", "alertHour", "alertMinute", "remark"}) {
                book.put(k, str(a, Character.toUpperCase(k.charAt(0)) + k.substring(1)));
            }
            book.put("toAccount", (int) dbl(a, "ToAccount"));
            book.put("type", (int) dbl(a, "Type"));
            book.put("BillView", (int) dbl(a, "BillView"));
            book.put("billId", id);
            book.put("startDate", SyncModules.str(bill.get("rentStart")));
            book.put("endDate", SyncModules.str(bill.get("rentENd")));
            book.put("cycleSwitch", 1);
            book.put("ReceiptPathName", r.str("ReceiptPathName"));
            st.save(uid, 101, "T_ABOOK", book, aid);
            feeIds.add(aid);
        }

        List<Map<String, Object>> meters = st.query(uid, "select * from T_BillFee where BillId=? and FeeTempType=1", id);
        if (!meters.isEmpty() && !roomId.isEmpty()) {
            st.exec(uid, "delete from T_HistoryRoomTableValue where RoomId=?", roomId);
            for (Map<String, Object> f : meters) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("RoomId", roomId);
                v.put("itemValue", f.get("FeeTempThisValue"));
                v.put("FeetempId", f.get("FeeTempId"));
                v.put("ItemName", f.get("FeeTempName"));
                st.put(uid, "T_HistoryRoomTableValue", v);
            }
            st.changed(uid, 302, roomId);
        }

        Map<String, Object> reply = ok("FeeIds", feeIds);
        JsonObject next = obj(r.json("NextBill"));
        if (next.size() > 0) {
            String nid = UUID.randomUUID().toString();
            Map<String, Object> row = billRow(next, nid, cid);
            row.put("Surplus", arrears || exemption != 0 ? 0 : round2(r.dbl("PayAmount") - r.dbl("TotalMoney")));
            row.put("orderNum", System.currentTimeMillis());
            row.put("PayAmount", 0);
            st.put(uid, "T_BILL", row);
            JsonArray fees = saveFees(st, uid, nid, arr(r.json("NextBillDetail")), num(bill.get("billType")) != 2, false);
            st.changed(uid, 501, nid);
            reply.put("BillId", nid);
            reply.put("FeeTemplate", fees);
        }
        if (num(bill.get("billType")) == 2) checkOut(st, uid, tenant, room, houseName, roomName, r.str("toAccountDate"));
        st.changed(uid, 501, id);
        return reply;
    }

    /** The tenant of a settled checkout bill leaves for the history (its bills, photos and ids stay). */
    private static void checkOut(Store st, int uid, Map<String, Object> c, Map<String, Object> room,
                                 String houseName, String roomName, String date) {
        String cid = SyncModules.str(c.get("id"));
        Map<String, Object> h = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        h.putAll(c);
        h.put("customerName", c.get("name"));
        h.put("HouseId", room == null ? "" : room.get("houseId"));
        h.put("RoomId", c.get("roomId"));
        h.put("houseName", houseName);
        h.put("roomName", roomName);
        h.put("relieveDate", date);
        st.put(uid, "T_CUSTOMER_HISTORY", h);
        st.exec(uid, "delete from T_CUSTOMER where id=?", cid);
        st.moved(uid, 401, cid);
        st.changed(uid, 402, cid);
    }

    /**
     * Undoes a payment: the bill is unpaid again, its book rows, exemption line and voucher go,
     * and so does the unpaid bill the payment made next. Refused once a later bill of the tenant
     * is paid, and for a checkout bill (its tenant has left).
     */
    private static Object revoke(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("BillId");
        Map<String, Object> bill = st.one(uid, "select * from T_BILL where id=?", id);
        if (bill == null) return fail("BILLDELETED", "账单已被删除");
        if (num(bill.get("toAccount")) != 1) return fail("FAILURE", "该账单未到账");
        if (num(bill.get("billType")) == 2) return fail("FAILURE", "退租账单不能撤销到账");
        String start = SyncModules.str(bill.get("rentStart"));
        Object cid = bill.get("customerId"), cat = bill.get("BillCategory");
        if (st.one(uid, "select id from T_BILL where customerId=? and BillCategory=? and toAccount=1 and id<>?"
                + " and rentStart>?", cid, cat, id, start) != null) {
            return fail("FAILURE", "该账单之后的账单已到账，不能撤销");
        }
        String nextStart = nextDay(SyncModules.str(bill.get("rentENd")));
        for (Map<String, Object> n : st.query(uid, "select id from T_BILL where customerId=? and BillCategory=?"
                + " and toAccount=0 and billType<>2 and rentStart=?", cid, cat, nextStart)) {
            dropBill(st, uid, n.get("id").toString(), false);
        }
        for (Map<String, Object> a : st.query(uid, "select id from T_ABOOK where billId=?", id)) {
            st.remove(uid, 101, "T_ABOOK", "id", a.get("id"));
        }
        st.exec(uid, "delete from T_BillFee where BillId=? and FeeTempType=3 and FeeTempId=0 and FeeTempName=?", id, "免收");
        st.exec(uid, "update T_BILL set toAccount=0, toAccountDate='', PayAmount=0, ReceiptPathName='',"
                + " ToAccountOpTime='' where id=?", id);
        st.setSetting(uid, "PayVoucher:" + id, null);
        st.changed(uid, 501, id);
        return ok();
    }

    /**
     * Edits a payment: its date, method, remark and voucher. BillId is a tenant bill (its book rows
     * follow) or else an owner bill; FeeId a book entry (a bill's entry carries its bill and the
     * bill's other entries along, an owner bill's its owner bill).
     */
    private static Object updPaid(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String date = r.str("ToAccountDate"), path = r.str("ReceiptPathName");
        boolean fee = r.has("FeeId");
        String id = r.str(fee ? "FeeId" : "BillId");
        String billId = null, ownerBillId = null;
        if (fee) {
            Map<String, Object> a = st.one(uid, "select * from T_ABOOK where id=?", id);
            if (a == null) return fail("ACCOUNTBOOKDELETED", "该记录已被删除");
            String linked = SyncModules.str(a.get("billId"));
            if (num(a.get("BillView")) != 1 && !linked.isEmpty()) {
                if (st.one(uid, "select id from T_BILL where id=?", linked) != null) billId = linked;
                else ownerBillId = linked;
            }
            if (billId == null && ownerBillId == null) {
                st.exec(uid, "update T_ABOOK set toAccountDate=?, ReceiptPathName=? where id=?", withTime(date), path, id);
                st.changed(uid, 101, id);
            }
        } else if (st.one(uid, "select id from T_BILL where id=?", id) != null) {
            billId = id;
        } else if (id.matches("\\d+")) {
            ownerBillId = id;
        } else {
            return fail("BILLDELETED", "账单已被删除");
        }
        if (billId != null) {
            Map<String, Object> b = st.one(uid, "select toAccount from T_BILL where id=?", billId);
            if (num(b.get("toAccount")) != 1) return fail("FAILURE", "该账单未到账");
            st.exec(uid, "update T_BILL set toAccountDate=?, ReceiptPathName=? where id=?", date.length() > 10
                    ? date.substring(0, 10) : date, path, billId);
            st.changed(uid, 501, billId);
        }
        if (ownerBillId != null) {
            if (st.exec(uid, "update T_OwnerBill set PayDate=?, ReceiptPathName=? where OwnerBillId=?",
                    date.length() > 10 ? date.substring(0, 10) : date, path, ownerBillId) == 0) {
                return fail("OWNERBILLDELETED", "业主账单已被删除");
            }
            st.changed(uid, 701, ownerBillId);
        }
        String linked = billId != null ? billId : ownerBillId;
        if (linked != null) {
            for (Map<String, Object> a : st.query(uid, "select id from T_ABOOK where billId=?", linked)) {
                st.exec(uid, "update T_ABOOK set toAccountDate=?, ReceiptPathName=? where id=?", withTime(date), path, a.get("id"));
                st.changed(uid, 101, a.get("id"));
            }
        }
        saveVoucher(st, uid, id, r.str("PayRemark"), r.json("PayVoucher"));
        return ok();
    }

    /** The remark and voucher pictures of a payment (of a bill, owner bill or book entry). */
    private static Object payVoucher(RentServer.Req r) {
        String s = r.st().setting(r.user(), "PayVoucher:" + r.str("BillId"), null);
        JsonObject v = s == null ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        return ok("PayRemark", v.has("PayRemark") ? v.get("PayRemark").getAsString() : "",
                "PayVoucher", v.has("PayVoucher") ? v.get("PayVoucher") : new JsonArray());
    }

    /** Keeps a payment's remark and voucher picture URLs (PayVoucher: a JSON array of URLs). */
    static void saveVoucher(Store st, int uid, String id, String remark, JsonElement pics) {
        JsonObject v = new JsonObject();
        v.addProperty("PayRemark", remark);
        v.add("PayVoucher", pics != null && pics.isJsonArray() ? pics : new JsonArray());
        st.setSetting(uid, "PayVoucher:" + id, v.toString());
    }

    // ---------------------------------------------------------------- meter readings of one bill

    /**
     * The readings of one unpaid bill ({FeeTempId, ThisValue, FeeTempMoney} per metered line,
     * with the reading date): a line the bill no longer has answers BILL_FEETEMPNOTSYNC, a
     * reading below the last one is refused; a reading past the last marks the bill read.
     */
    private static Object readMeters(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("BillId");
        Map<String, Object> bill = st.one(uid, "select * from T_BILL where id=?", id);
        if (bill == null) return fail("BILLDELETED", "账单已被删除");
        if (num(bill.get("toAccount")) == 1) return fail("BILLTOACCOUNT", "账单已到账");
        JsonArray lines = arr(r.json("FeeTemplateDetails"));
        List<Object[]> updates = new ArrayList<>();
        boolean read = false;
        for (JsonElement e : lines) {
            JsonObject d = e.getAsJsonObject();
            Map<String, Object> f = st.one(uid, "select * from T_BillFee where BillId=? and FeeTempId=? and FeeTempType=1",
                    id, (int) dbl(d, "FeeTempId"));
            if (f == null) return fail("BILL_FEETEMPNOTSYNC", "抄表失败，数据不是最新的，请刷新数据后重新抄表");
            double now = dbl(d, "ThisValue");
            if (now < num(f.get("FeeTempLastValue"))) {
                return fail("PARAMETER_ERROR", f.get("FeeTempName") + "的本期表读数不能小于上期表读数");
            }
            read |= now > num(f.get("FeeTempLastValue"));
            updates.add(new Object[]{now, dbl(d, "FeeTempMoney"), r.str("ReadingDate"), f.get("Id")});
        }
        for (Object[] u : updates) {
            st.exec(uid, "update T_BillFee set FeeTempThisValue=?, FeeTempMoney=?, ReadingDate=? where Id=?", u);
        }
        if (read) st.exec(uid, "update T_BILL set readingStatus=1 where id=?", id);
        st.changed(uid, 501, id);
        return ok();
    }

    /**
     * The smart meters bound to the room of a bill's metered lines (List of {feeTempId,
     * FeeTempName, DeviceName, FeeTempLastValue, FeeTempThisValue, newValue}). The meters' own
     * readings come from their vendors' platforms, which can't be reached here: newValue -1, the
     * app's "no reading".
     */
    private static Object smartReadings(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : st.query(uid, "select f.*, s.Code, s.Type from T_BILL b"
                + " join T_CUSTOMER c on c.id = b.customerId"
                + " join T_SmartMeterBind sb on sb.RoomId = c.roomId"
                + " join T_SmartMeter s on s.SmartMeterId = sb.SmartMeterId"
                + " join T_BillFee f on f.BillId = b.id and f.FeeTempName = sb.FeeTempName and f.FeeTempType=1"
                + " where b.id=?", r.str("BillId"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("feeTempId", (int) num(f.get("FeeTempId")));
            m.put("FeeTempName", SyncModules.str(f.get("FeeTempName")));
            m.put("DeviceName", (num(f.get("Type")) == 0 ? "智能水表 " : "智能电表 ") + SyncModules.str(f.get("Code")));
            m.put("FeeTempLastValue", num(f.get("FeeTempLastValue")));
            m.put("FeeTempThisValue", num(f.get("FeeTempThisValue")));
            m.put("newValue", -1);
            list.add(m);
        }
        return ok("List", list);
    }

    // ---------------------------------------------------------------- sending and printing

    private static Object billSent(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("BillId");
        if (st.exec(uid, "update T_BILL set billSent=1 where id=?", id) == 0) return fail("BILLDELETED", "账单已被删除");
        st.changed(uid, 501, id);
        return ok();
    }

    /** Marks bills (or book entries) printed. */
    private static Object billPrint(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        for (JsonElement e : arr(r.json("BillIdArray"))) {
            String id = e.getAsString();
            if (st.exec(uid, "update T_BILL set printStatus=1 where id=?", id) > 0) {
                st.changed(uid, 501, id);
            } else if (st.exec(uid, "update T_ABOOK set PrintStatus=1 where id=?", id) > 0) {
                st.changed(uid, 101, id);
            }
        }
        return ok();
    }

    /**
     * Sends bills (or book entries) to their tenants' WeChat for online payment. Each gets a
     * Status: SUCCESS with a snapshot (BillSnapId), or why it could not go (deleted, paid, tenant
     * not bound to the official account, house without an online collection account).
     */
    private static Object sendOnline(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : arr(r.json("BillIds"))) {
            String id = e.getAsString();
            Map<String, Object> bill = st.one(uid, "select * from T_BILL where id=?", id);
            Map<String, Object> book = bill != null ? null : st.one(uid, "select * from T_ABOOK where id=?", id);
            String[] status = sendable(st, uid, bill != null ? bill : book, bill != null);
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("BillId", id);
            res.put("Status", status[0]);
            res.put("Msg", status[1]);
            res.put("BillSnapId", "SUCCESS".equals(status[0]) ? snap(st, uid, bill != null ? bill : book, bill != null) : 0);
            list.add(res);
        }
        return ok("BillList", list);
    }

    /** {Status, Msg} of sending a bill or book entry online. */
    private static String[] sendable(Store st, int uid, Map<String, Object> b, boolean isBill) {
        if (b == null) return new String[]{"BILLDELETED", "账单已被删除"};
        if (num(b.get("toAccount")) == 1) return new String[]{"BILLPAYED", "账单已收款"};
        Map<String, Object> c = st.one(uid, "select * from T_CUSTOMER where id=?", b.get(isBill ? "customerId" : "TenantId"));
        if (!bound(c)) return new String[]{"TENANTNOTBIND", "租客未关注公众号，请先邀请租客绑定"};
        Map<String, Object> room = st.one(uid, "select houseId from T_ROOM where id=?", c.get("roomId"));
        if (room == null || st.one(uid, "select a.bankid from T_HouseBankAccount h join T_BankAccount a on a.bankid=h.BankId"
                + " where h.HouseId=? and a.IsOnLine=1", room.get("houseId")) == null) {
            return new String[]{"HOUSENOTBINDBANKACCOUNT", "房屋未绑定在线收款账户"};
        }
        return new String[]{"SUCCESS", ""};
    }

    /** Whether the official-account push reaches the tenant: only one bound to it. */
    static boolean bound(Map<String, Object> tenant) {
        return tenant != null && num(tenant.get("tenantBindStatus")) == 1;
    }

    /**
     * The snapshot of a bill sent online (T_BILLSnap + T_BillFeeSnap): what the tenant is asked
     * to pay, for whom and into which online account; returns its id.
     */
    private static int snap(Store st, int uid, Map<String, Object> b, boolean isBill) {
        int sid = st.nextId("T_BILLSnap");
        String id = SyncModules.str(b.get("id"));
        Map<String, Object> c = st.one(uid, "select * from T_CUSTOMER where id=?", b.get(isBill ? "customerId" : "TenantId"));
        Map<String, Object> room = st.one(uid, "select * from T_ROOM where id=?", c.get("roomId"));
        Map<String, Object> house = st.one(uid, "select * from T_HOUSE where id=?", room.get("houseId"));
        Map<String, Object> bank = st.one(uid, "select a.* from T_HouseBankAccount h join T_BankAccount a on a.bankid=h.BankId"
                + " where h.HouseId=? and a.IsOnLine=1", room.get("houseId"));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("BillSnapId", sid);
        s.put("BillId", id);
        s.put("TenantId", c.get("id"));
        s.put("TenantName", c.get("name"));
        s.put("Tel", c.get("phone"));
        s.put("HouseName", house.get("houseName"));
        s.put("RoomName", room.get("roomName"));
        s.put("RentDay", isBill ? b.get("rentDay") : b.get("payDate"));
        s.put("RentStart", isBill ? b.get("rentStart") : b.get("startDate"));
        s.put("RentEnd", isBill ? b.get("rentENd") : b.get("endDate"));
        s.put("BillType", isBill ? b.get("billType") : 0);
        s.put("BillCategory", isBill ? b.get("BillCategory") : 0);
        // a snapshot holds amounts and readings in hundredths (as the app's toBillSnap makes them)
        s.put("Rent", isBill ? cents(b.get("rent")) : 0);
        s.put("Pledge", isBill ? cents(b.get("pledge")) : 0);
        s.put("Surplus", isBill ? cents(b.get("Surplus")) : 0);
        s.put("Remark", b.get("remark"));
        s.put("TotalMoney", cents(isBill ? billTotal(st, uid, b) : Math.abs(num(b.get("money")))));
        s.put("BankName", bank.get("bankName"));
        s.put("BankCode", bank.get("bankAccount"));
        s.put("BankHolder", bank.get("payee"));
        s.put("Status", 1);
        s.put("IsPay", 0);
        s.put("CreateTime", Store.now());
        st.exec(uid, "delete from T_BillFeeSnap where BillId=?", id);
        st.exec(uid, "delete from T_BILLSnap where BillId=?", id);
        st.put(uid, "T_BILLSnap", s);
        for (Map<String, Object> f : st.query(uid, "select * from T_BillFee where BillId=?", id)) {
            Map<String, Object> fs = new LinkedHashMap<>(f);
            fs.remove("Id");
            fs.put("BillFeeSnapId", st.nextId("T_BillFeeSnap"));
            fs.put("BillSnapId", sid);
            for (String k : new String[]{"FeeTempLastValue", "FeeTempThisValue", "FeeTempMoney", "FeeTempPrice", "FloorPrice"}) {
                fs.put(k, cents(f.get(k)));
            }
            st.put(uid, "T_BillFeeSnap", fs);
        }
        st.changed(uid, 502, sid);
        return sid;
    }

    /**
     * What a bill asks for, as the app adds it up (BillDao): rent and fee lines (a metered line at
     * least its floor price when that is on, deductions taken off), the deposit (added on a first
     * bill, returned on a checkout bill), less the balance carried, plus the rounding.
     */
    static double billTotal(Store st, int uid, Map<String, Object> b) {
        double total = num(b.get("rent"));
        for (Map<String, Object> f : st.query(uid, "select * from T_BillFee where BillId=?", b.get("id"))) {
            double money = num(f.get("FeeTempMoney"));
            int type = (int) num(f.get("FeeTempType"));
            if (type == 1 && num(f.get("FloorPriceSwitch")) == 1 && money < num(f.get("FloorPrice"))) money = num(f.get("FloorPrice"));
            total += type == 3 ? -money : money;
        }
        int type = (int) num(b.get("billType"));
        total += type == 1 ? num(b.get("pledge")) : type == 2 ? -num(b.get("pledge")) : 0;
        return round2(total - num(b.get("Surplus")) + num(b.get("RoundMoney")));
    }

    /** The rent reminder through the official account: only to a bound tenant of an unpaid bill. */
    private static Object remindPayRent(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String[] status = sendable(st, uid, st.one(uid, "select * from T_BILL where id=?", r.str("BillId")), true);
        if ("TENANTNOTBIND".equals(status[0])) return fail(status[0], "租客未关注公众号，无法发送催租提醒");
        if ("HOUSENOTBINDBANKACCOUNT".equals(status[0])) return ok();
        return "SUCCESS".equals(status[0]) ? ok() : fail(status[0], status[1]);
    }

    // ---------------------------------------------------------------- payment methods

    /** The default payment methods of a new account. */
    static void receiptPathDefaults(Store st, int uid) {
        for (String name : DEFAULT_RECEIPT_PATHS) addReceiptPath(st, uid, name);
    }

    private static int addReceiptPath(Store st, int uid, String name) {
        int id = st.nextId("ReceiptPath");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("ReceiptPathId", id);
        p.put("ReceiptPathName", name);
        st.save(uid, 1004, "ReceiptPath", p, id);
        return id;
    }

    private static Object saveReceiptPath(RentServer.Req r, boolean add) {
        Store st = r.st();
        int uid = r.user();
        String name = r.str("receiptPathName");
        int id = r.num("receiptPathId");
        if (name.isEmpty()) return fail("PARAMETER_ERROR", "请输入支付方式");
        if (st.one(uid, "select ReceiptPathId from ReceiptPath where ReceiptPathName=? and ReceiptPathId<>?", name, add ? 0 : id) != null) {
            return fail("EXISTS", "该支付方式已存在");
        }
        if (add) return ok("ReceiptPathId", addReceiptPath(st, uid, name));
        if (st.exec(uid, "update ReceiptPath set ReceiptPathName=? where ReceiptPathId=?", name, id) == 0) {
            return fail("NOT_FOUND", "该支付方式已被删除");
        }
        st.changed(uid, 1004, id);
        return ok("ReceiptPathId", id);
    }

    private static Object delReceiptPath(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int id = r.num("receiptPathId");
        if (st.one(uid, "select ReceiptPathId from ReceiptPath where ReceiptPathId=?", id) == null) {
            return fail("NOT_FOUND", "该支付方式已被删除");
        }
        if (st.query(uid, "select ReceiptPathId from ReceiptPath").size() <= 1) return fail("FAILURE", "最少保留1个支付方式");
        st.remove(uid, 1004, "ReceiptPath", "ReceiptPathId", id);
        return ok();
    }

    // ---------------------------------------------------------------- bills, fees and templates

    /** The T_BILL columns of a bill sent as JSON (AddBill/SaveBill Bill, ToAccount NextBill). */
    static Map<String, Object> billRow(JsonObject b, String id, String cid) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("customerId", cid);
        row.put("rentDay", str(b, "RentDay"));
        row.put("rent", dbl(b, "Rent"));
        row.put("billSent", (int) dbl(b, "BillSent"));
        row.put("toAccount", (int) dbl(b, "ToAccount"));
        row.put("rentStart", str(b, "RentStart"));
        row.put("rentENd", str(b, "RentEnd"));
        row.put("remark", str(b, "Remark"));
        row.put("status", (int) dbl(b, "Status"));
        row.put("billType", (int) dbl(b, "BillType"));
        row.put("pledge", dbl(b, "Pledge"));
        row.put("toAccountDate", str(b, "ToAccountDate"));
        row.put("totalMeoney", dbl(b, "TotalMoney"));
        row.put("BillCategory", (int) dbl(b, "BillCategory"));
        row.put("RoundMoney", dbl(b, "RoundMoney"));
        if (b.has("Surplus")) row.put("Surplus", dbl(b, "Surplus"));
        return row;
    }

    /**
     * Stores the fee lines of a bill and answers them with their template ids (the FeeTemplate
     * array the app rebuilds its lines from; with readingDate when withDate). A line of a fixed,
     * metered or one-off fee (types 0..2) takes the id of the account's fee template of the same
     * name, type and unit (and, metered, price and floor price), else of a new one; unless the
     * bill is a checkout bill (templates false) the template then holds the line with its
     * readings and amounts cleared, as the app keeps it, and the name is no longer hidden.
     * Deductions and room-change lines (3, 9) keep the id sent and make no template.
     */
    static JsonArray saveFees(Store st, int uid, String billId, JsonArray detail, boolean templates, boolean withDate) {
        JsonArray echo = new JsonArray();
        boolean tempChanged = false, hideChanged = false;
        for (JsonElement e : detail) {
            JsonObject d = e.getAsJsonObject();
            String name = str(d, "FeeTempName");
            int type = (int) dbl(d, "FeeTempType"), unit = (int) dbl(d, "FeeTempUnit");
            double price = dbl(d, "FeeTempPrice"), floor = dbl(d, "FloorPrice");
            int tid;
            if (type == 3 || type == 9) {
                tid = (int) dbl(d, "FeeTempId");
            } else {
                String where = "ItemName=? and ItemType=? and ItemUnit=?" + (type == 1 ? " and ItemPrice=? and FloorPrice=?" : "");
                Object[] args = type == 1 ? new Object[]{name, type, unit, price, floor} : new Object[]{name, type, unit};
                Map<String, Object> t = st.one(uid, "select feeTempId from T_FeeTemplate where " + where, args);
                tid = t != null ? (int) num(t.get("feeTempId")) : 0;
                if (templates || t == null) {
                    st.exec(uid, "delete from T_FeeTemplate where " + where, args);
                    Map<String, Object> tr = new LinkedHashMap<>();
                    if (t != null) tr.put("feeTempId", tid);
                    tr.put("ItemName", name);
                    tr.put("ItemType", type);
                    tr.put("ItemUnit", unit);
                    tr.put("ItemPrice", type == 1 || type == 2 ? price : 0);
                    tr.put("ItemMoney", type == 1 || type == 2 ? 0 : dbl(d, "FeeTempMoney"));
                    tr.put("FloorPrice", floor);
                    tr.put("LastValue", 0);
                    tr.put("ThisValue", 0);
                    tid = (int) st.put(uid, "T_FeeTemplate", tr);
                    tempChanged = true;
                    hideChanged |= st.exec(uid, "delete from FeeTemplateHide where ItemName=?", name) > 0;
                }
            }
            Map<String, Object> fee = new LinkedHashMap<>();
            fee.put("BillId", billId);
            fee.put("FeeTempId", tid);
            fee.put("FeeTempName", name);
            fee.put("FeeTempType", type);
            fee.put("FeeTempLastValue", dbl(d, "FeeTempLastValue"));
            fee.put("FeeTempThisValue", dbl(d, "FeeTempThisValue"));
            fee.put("FeeTempMoney", dbl(d, "FeeTempMoney"));
            fee.put("FeeTempPrice", price);
            fee.put("FeeTempUnit", unit);
            fee.put("FloorPrice", floor);
            fee.put("FloorPriceSwitch", (int) dbl(d, "FloorPriceSwitch"));
            fee.put("ReadingDate", str(d, "ReadingDate"));
            st.put(uid, "T_BillFee", fee);
            JsonObject o = new JsonObject();
            o.addProperty("FeeTempId", tid);
            o.addProperty("ItemName", name);
            o.addProperty("ItemType", type);
            o.addProperty("LastValue", dbl(d, "FeeTempLastValue"));
            o.addProperty("ThisValue", dbl(d, "FeeTempThisValue"));
            o.addProperty("ItemMoney", dbl(d, "FeeTempMoney"));
            o.addProperty("ItemPrice", price);
            o.addProperty("ItemUnit", unit);
            o.addProperty("FloorPrice", floor);
            o.addProperty("FloorPriceSwitch", (int) dbl(d, "FloorPriceSwitch"));
            if (withDate) o.addProperty("readingDate", str(d, "ReadingDate"));
            echo.add(o);
        }
        if (tempChanged) st.changed(uid, 813, "all");
        if (hideChanged) st.changed(uid, 814, "all");
        return echo;
    }

    /** The house's bill template becomes the given fee templates (rows {TempId, FeeTempId, HouseId}). */
    private static List<Map<String, Object>> houseTemplate(Store st, int uid, String hid, Set<Integer> feeTempIds) {
        for (Map<String, Object> t : st.query(uid, "select tempId from T_HouseBillTemplate where HouseId=? or HouseId='0'", hid)) {
            st.remove(uid, 203, "T_HouseBillTemplate", "tempId", t.get("tempId"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int f : feeTempIds) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("FeeTempId", f);
            row.put("HouseId", hid);
            long tid = st.save(uid, 203, "T_HouseBillTemplate", row, null);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("TempId", tid);
            o.put("FeeTempId", f);
            o.put("HouseId", hid);
            out.add(o);
        }
        if (st.exec(uid, "update T_HOUSE set UseFeeTemplate=1 where id=? and ifnull(UseFeeTemplate,0)<>1", hid) > 0) {
            st.changed(uid, 201, hid);
        }
        return out;
    }

    private static String houseId(Store st, int uid, Map<String, Object> tenant) {
        Map<String, Object> room = st.one(uid, "select houseId from T_ROOM where id=?", tenant.get("roomId"));
        return room == null ? null : SyncModules.str(room.get("houseId"));
    }

    // ---------------------------------------------------------------- small helpers

    /** Sets the given columns of the row of table whose keyCol is id. */
    private static int update(Store st, int uid, String table, String keyCol, Object id, Map<String, ?> values) {
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (String c : st.columns(uid, table)) {
            for (Map.Entry<String, ?> e : values.entrySet()) {
                if (c.equalsIgnoreCase(e.getKey()) && !c.equalsIgnoreCase(keyCol)) {
                    sets.add('"' + c + "\"=?");
                    args.add(e.getValue());
                }
            }
        }
        args.add(id);
        return st.exec(uid, "update \"" + table + "\" set " + String.join(",", sets) + " where \"" + keyCol + "\"=?",
                args.toArray());
    }

    private static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double dbl(JsonObject o, String k) {
        return SyncModules.toDouble(str(o, k));
    }

    private static double num(Object v) {
        return SyncModules.toDouble(v);
    }

    private static int cents(Object v) {
        return (int) Math.round(num(v) * 100);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The day after a yyyy-MM-dd date ("" when it is not one). */
    private static String nextDay(String date) {
        try {
            return LocalDate.parse(date.length() > 10 ? date.substring(0, 10) : date).plusDays(1).toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A book entry's date carries a time of day, as the app keeps it. */
    private static String withTime(String date) {
        return date.length() == 10 ? date + " " + Store.now().substring(11) : date;
    }
}
