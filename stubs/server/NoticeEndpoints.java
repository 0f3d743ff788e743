/*
 * Part of the stand-in for the app's remote server (see RentServer): the notice, account book and owner endpoints.
 * Notices: SMS templates (T_NoticeTemplet), custom and system tenant groups (T_NoticeGroup), the
 * WeChat (微交租) templates every account has (T_WeChatNotice + details) and the history of sent
 * WeChat notices (T_NoticeSend + details + one T_NoticeSendTenant row per tenant). As for bills,
 * the official-account push reaches only a tenant bound to it (Status 1); an unbound tenant is
 * reported as failed (Status 0) and can then be reached by SMS from the history (Status 3).
 * Account book: receivables/payables and their collection (T_ABOOK, with the follow-up entry of a
 * repeating item and the arrears entry of a part payment) and the reasons (categories) per account.
 * Owners: owners with their rooms, photos and rent increases, owner bills with their details, the
 * payment of a bill (with its ledger entries and the next bill) and the checkout by a clearance bill.
 * Each write is logged in its sync module, so User/Sync and the data download carry it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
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

final class NoticeEndpoints {

    static final int ABOOK = 101, OWNER = 601, OWNER_HOUSE = 602, OWNER_BILL = 701, OWNER_BILL_DETAIL = 702,
            GROUP_SYS = 805, GROUP_CUS = 806, TEMPLET = 807, WECHAT = 815, SEND = 816, SEND_TENANT = 817;

    private NoticeEndpoints() {
    }

    static void register() {
        route("Notice/NoticeTemp/AddNoticeTemp", REQUIRED, NoticeEndpoints::addTemplet);
        route("Notice/NoticeTemp/UpdateNoticeTemp", REQUIRED, NoticeEndpoints::updTemplet);
        route("Notice/NoticeTemp/DeleteNoticeTemp", REQUIRED, NoticeEndpoints::delTemplet);
        route("Notice/NoticeGroup/AddNoticeGroup", REQUIRED, NoticeEndpoints::addGroup);
        route("Notice/NoticeGroup/UpdateNoticeGroup", REQUIRED, NoticeEndpoints::updGroup);
        route("Notice/NoticeGroup/DeleteNoticeGroup", REQUIRED, NoticeEndpoints::delGroup);
        route("Notice/NoticeSet/UpdateNoticeSet", REQUIRED, NoticeEndpoints::updSysGroups);
        route("Notice/WeChat/UpdWeChatNotice", REQUIRED, NoticeEndpoints::updWeChat);
        route("Notice/WeChat/SendWeChatNotice", REQUIRED, NoticeEndpoints::sendWeChat);
        route("Notice/WeChat/DelNoticeSend", REQUIRED, NoticeEndpoints::delSend);
        route("Notice/WeChat/UpdNoticeTenantStatus", REQUIRED, NoticeEndpoints::sentBySms);

        route("AccountBook/AddAccountBook", REQUIRED, r -> saveAbook(r, true));
        route("AccountBook/UpdateAccountBook", REQUIRED, r -> saveAbook(r, false));
        route("AccountBook/DeleteAccountBook", REQUIRED, NoticeEndpoints::delAbook);
        route("AccountBook/FinishAccountBook", REQUIRED, NoticeEndpoints::finishAbook);
        route("Reason/List", REQUIRED, NoticeEndpoints::reasons);
        route("Reason/Add", REQUIRED, NoticeEndpoints::addReason);
        route("Reason/Upd", REQUIRED, NoticeEndpoints::updReason);
        route("Reason/Del", REQUIRED, NoticeEndpoints::delReason);
        route("Reason/Sort", REQUIRED, NoticeEndpoints::sortReasons);

        route("Owner/AddOwner", REQUIRED, r -> saveOwner(r, true));
        route("Owner/UpdateOwner", REQUIRED, r -> saveOwner(r, false));
        route("Owner/DeleteOwner", REQUIRED, NoticeEndpoints::delOwner);
        route("Owner/ResetSortNo", REQUIRED, NoticeEndpoints::sortOwners);
        route("Owner/RenewOwner", REQUIRED, NoticeEndpoints::renewOwner);
        route("Owner/RaiseRent", REQUIRED, NoticeEndpoints::raiseRent);
        route("Owner/OwnerBill/AddBill", REQUIRED, NoticeEndpoints::addOwnerBill);
        route("Owner/OwnerBill/UpdateBill", REQUIRED, NoticeEndpoints::updOwnerBill);
        route("Owner/OwnerBill/DeleteBill", REQUIRED, NoticeEndpoints::delOwnerBill);
        route("Owner/OwnerBill/PayOwnerBill", REQUIRED, NoticeEndpoints::payOwnerBill);
    }

    // ---------------------------------------------------------------- a new account

    /** What every new account starts with: the three system tenant groups and the WeChat templates. */
    static void seedAccount(Store st, int uid) {
        String[][] sys = {{"1", "3", "%s天内需交租的租客"}, {"2", "3", "欠租超过%s天的租客"}, {"3", "30", "%s天内租约到期的租客"}};
        long now = System.currentTimeMillis();
        for (String[] g : sys) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", UUID.randomUUID().toString());
            row.put("groupType", Integer.parseInt(g[0]));
            row.put("groupValue", g[1]);
            row.put("groupName", String.format(g[2], g[1]));
            row.put("orderNum", now + 10L * Integer.parseInt(g[0]));
            st.put(uid, "T_NoticeGroup", row);
        }
        // title, first line, remark, then details: view name, key name, type (0/1 text, 2 date, 3 date and time)
        Object[][] templates = {
                {"缴费通知", "您好，您有一笔费用需要缴纳", "请按时缴费，谢谢！",
                        new String[][]{{"缴费项目", "keyword1", "0"}, {"缴费金额", "keyword2", "0"}, {"截止日期", "keyword3", "2"}}},
                {"停水停电通知", "您好，您所在的房屋将停水停电", "给您带来不便，敬请谅解。",
                        new String[][]{{"停水停电时间", "keyword1", "3"}, {"原因", "keyword2", "1"}}},
                {"房屋维修通知", "您好，您所在的房屋将进行维修", "请提前做好准备，谢谢配合！",
                        new String[][]{{"维修项目", "keyword1", "0"}, {"维修时间", "keyword2", "3"}}}};
        for (int i = 0; i < templates.length; i++) {
            int id = st.nextId("WeChatNotice");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("WeChatNoticeId", id);
            row.put("Title", templates[i][0]);
            row.put("First", templates[i][1]);
            row.put("Remark", templates[i][2]);
            row.put("Inscribe", "");
            row.put("Type", i);
            st.put(uid, "T_WeChatNotice", row);
            for (String[] d : (String[][]) templates[i][3]) {
                Map<String, Object> det = new LinkedHashMap<>();
                det.put("WeChatNoticeId", id);
                det.put("ViewName", d[0]);
                det.put("KeyName", d[1]);
                det.put("Data", "");
                det.put("Type", Integer.parseInt(d[2]));
                st.put(uid, "T_WeChatNoticeDetail", det);
            }
        }
    }

    // ---------------------------------------------------------------- SMS templates

    private static Object addTemplet(RentServer.Req r) {
        if (r.str("Title").isEmpty() || r.str("TempContent").isEmpty()) return fail("PARAMETER_ERROR", "请填写模板标题和内容");
        String id = UUID.randomUUID().toString();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("title", r.str("Title"));
        row.put("content", r.str("TempContent"));
        row.put("orderNum", System.currentTimeMillis());
        r.st().save(r.user(), TEMPLET, "T_NoticeTemplet", row, id);
        return ok("NoticeTempId", id);
    }

    private static Object updTemplet(RentServer.Req r) {
        int uid = r.user();
        String id = r.str("NoticeTempId");
        if (r.st().one(uid, "select id from T_NoticeTemplet where id=?", id) == null) return fail("NOTICETEMPDELETED", "该模板已被删除");
        r.st().exec(uid, "update T_NoticeTemplet set title=?, content=? where id=?", r.str("Title"), r.str("TempContent"), id);
        r.st().changed(uid, TEMPLET, id);
        return ok();
    }

    private static Object delTemplet(RentServer.Req r) {
        int uid = r.user();
        String id = r.str("NoticeTempId");
        if (r.st().one(uid, "select id from T_NoticeTemplet where id=?", id) == null) return fail("NOTICETEMPDELETED", "该模板已被删除");
        r.st().remove(uid, TEMPLET, "T_NoticeTemplet", "id", id);
        return ok();
    }

    // ---------------------------------------------------------------- tenant groups

    /** The tenant ids of CustomerIds ("a,b,c"), each a tenant of the account; null if one is not. */
    private static String members(RentServer.Req r, int uid) {
        List<String> ids = new ArrayList<>();
        for (String id : r.str("CustomerIds").split(",")) {
            id = id.trim();
            if (id.isEmpty() || ids.contains(id)) continue;
            if (r.st().one(uid, "select id from T_CUSTOMER where id=?", id) == null) return null;
            ids.add(id);
        }
        return String.join(",", ids);
    }

    private static Object addGroup(RentServer.Req r) {
        int uid = r.user();
        String members = members(r, uid);
        if (r.str("GroupName").isEmpty()) return fail("PARAMETER_ERROR", "请填写分组名称");
        if (members == null) return fail("TENANTDELETED", "租客已被删除");
        if (members.isEmpty()) return fail("PARAMETER_ERROR", "请选择分组成员");
        String id = UUID.randomUUID().toString();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("groupName", r.str("GroupName"));
        row.put("groupValue", members);
        row.put("groupType", 4);
        row.put("orderNum", System.currentTimeMillis());
        r.st().save(uid, GROUP_CUS, "T_NoticeGroup", row, id);
        return ok("GroupId", id);
    }

    private static Object updGroup(RentServer.Req r) {
        int uid = r.user();
        String id = r.str("GroupId");
        if (r.st().one(uid, "select id from T_NoticeGroup where id=? and groupType=4", id) == null) {
            return fail("NOTICEGROUPDELETED", "该分组已被删除");
        }
        String members = members(r, uid);
        if (members == null) return fail("TENANTDELETED", "租客已被删除");
        if (members.isEmpty()) return fail("PARAMETER_ERROR", "请选择分组成员");
        r.st().exec(uid, "update T_NoticeGroup set groupName=?, groupValue=? where id=?", r.str("GroupName"), members, id);
        r.st().changed(uid, GROUP_CUS, id);
        return ok("GroupId", id);
    }

    private static Object delGroup(RentServer.Req r) {
        int uid = r.user();
        String id = r.str("GroupId");
        if (r.st().one(uid, "select id from T_NoticeGroup where id=? and groupType=4", id) == null) {
            return fail("NOTICEGROUPDELETED", "该分组已被删除");
        }
        r.st().remove(uid, GROUP_CUS, "T_NoticeGroup", "id", id);
        return ok("GroupId", id);
    }

    /** The values (days) of the three system groups: Set1 type 1, Set2 type 2, Set4 type 3. */
    private static Object updSysGroups(RentServer.Req r) {
        int uid = r.user();
        String[][] sets = {{"Set1", "1", "%s天内需交租的租客"}, {"Set2", "2", "欠租超过%s天的租客"}, {"Set4", "3", "%s天内租约到期的租客"}};
        for (String[] s : sets) {
            String v = r.str(s[0]);
            if (v.isEmpty()) continue;
            if (!v.matches("\\d+")) return fail("PARAMETER_ERROR", "参数错误");
            r.st().exec(uid, "update T_NoticeGroup set groupValue=?, groupName=? where groupType=?",
                    v, String.format(s[2], v), Integer.parseInt(s[1]));
        }
        r.st().changed(uid, GROUP_SYS, "sys");
        return ok();
    }

    // ---------------------------------------------------------------- WeChat notices

    private static Object updWeChat(RentServer.Req r) {
        int uid = r.user();
        int id = r.num("WeChatNoticeId");
        if (r.st().one(uid, "select WeChatNoticeId from T_WeChatNotice where WeChatNoticeId=?", id) == null) {
            return fail("NOT_FOUND", "该模板不存在");
        }
        r.st().exec(uid, "update T_WeChatNotice set Remark=?, Inscribe=? where WeChatNoticeId=?",
                r.str("Remark"), r.str("Inscribe"), id);
        r.st().changed(uid, WECHAT, id);
        return ok();
    }

    /**
     * Records a send of a WeChat template to the tenants of TenantIdArray: the notice with the
     * details filled in at sending, and per tenant its house, room and name. A tenant not bound to
     * the official account doesn't get it: those are answered in FailureTenant.
     */
    private static Object sendWeChat(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int wcId = r.num("WeChatNoticeId");
        Map<String, Object> wc = st.one(uid, "select * from T_WeChatNotice where WeChatNoticeId=?", wcId);
        if (wc == null) return fail("NOT_FOUND", "该模板不存在");
        JsonElement tenants = r.json("TenantIdArray");
        if (!tenants.isJsonArray() || tenants.getAsJsonArray().size() == 0) return fail("PARAMETER_ERROR", "请选择租客");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement t : tenants.getAsJsonArray()) {
            Map<String, Object> c = st.one(uid, "select c.id, c.name, c.tenantBindStatus, r.roomName, h.houseName from T_CUSTOMER c"
                    + " left join T_ROOM r on r.id = c.roomId left join T_HOUSE h on h.id = r.houseId where c.id=?", t.getAsString());
            if (c == null) return fail("TENANTDELETED", "租客已被删除");
            rows.add(c);
        }
        int sendId = st.nextId("NoticeSend");
        Map<String, Object> send = new LinkedHashMap<>();
        send.put("NoticeSendId", sendId);
        send.put("WeChatNoticeId", wcId);
        send.put("TenantGroupName", r.str("TenantGroupName"));
        send.put("Title", wc.get("Title"));
        send.put("First", r.str("First"));
        send.put("Remark", r.str("Remark"));
        send.put("Inscribe", r.str("Inscribe"));
        send.put("SendTime", Store.now());
        st.put(uid, "T_NoticeSend", send);
        JsonElement details = r.json("NoticeDetail");
        Map<String, String> data = new TreeMap<>();
        if (details.isJsonArray()) {
            for (JsonElement d : details.getAsJsonArray()) {
                JsonObject o = d.getAsJsonObject();
                data.put(text(o, "KeyName"), text(o, "Data"));
            }
        }
        for (Map<String, Object> d : st.query(uid, "select * from T_WeChatNoticeDetail where WeChatNoticeId=? order by id", wcId)) {
            Map<String, Object> det = new LinkedHashMap<>();
            det.put("NoticeSendId", sendId);
            det.put("ViewName", d.get("ViewName"));
            det.put("KeyName", d.get("KeyName"));
            det.put("Data", data.getOrDefault(SyncModules.str(d.get("KeyName")), ""));
            st.put(uid, "T_NoticeSendDetail", det);
        }
        List<String> failed = new ArrayList<>();
        for (Map<String, Object> c : rows) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("NoticeSendId", sendId);
            t.put("TenantId", c.get("id"));
            t.put("HouseName", SyncModules.str(c.get("houseName")));
            t.put("RoomName", SyncModules.str(c.get("roomName")));
            t.put("TenantName", SyncModules.str(c.get("name")));
            t.put("Status", BillEndpoints.bound(c) ? 1 : 0);
            st.changed(uid, SEND_TENANT, st.put(uid, "T_NoticeSendTenant", t));
            if (!BillEndpoints.bound(c)) failed.add(SyncModules.str(c.get("id")));
        }
        st.changed(uid, SEND, sendId);
        return ok("NoticeSendId", sendId, "FailureTenant", failed.isEmpty() ? "[]" : String.join(",", failed));
    }

    private static Object delSend(RentServer.Req r) {
        int uid = r.user();
        int id = r.num("NoticeSendId");
        if (r.st().one(uid, "select NoticeSendId from T_NoticeSend where NoticeSendId=?", id) == null) {
            return fail("NOT_FOUND", "该通知已被删除");
        }
        r.st().exec(uid, "delete from T_NoticeSendDetail where NoticeSendId=?", id);
        r.st().exec(uid, "delete from T_NoticeSendTenant where NoticeSendId=?", id);
        r.st().remove(uid, SEND, "T_NoticeSend", "NoticeSendId", id);
        r.st().deleted(uid, SEND_TENANT, id);
        return ok();
    }

    /** The tenant of a send was reached by SMS instead: Status 3. */
    private static Object sentBySms(RentServer.Req r) {
        int uid = r.user();
        Map<String, Object> t = r.st().one(uid, "select id from T_NoticeSendTenant where NoticeSendId=? and TenantId=?",
                r.num("NoticeSendId"), r.str("TenantId"));
        if (t == null) return fail("NOT_FOUND", "该通知已被删除");
        r.st().exec(uid, "update T_NoticeSendTenant set Status=3 where id=?", t.get("id"));
        r.st().changed(uid, SEND_TENANT, t.get("id"));
        return ok();
    }

    // ---------------------------------------------------------------- account book

    private static final String[] ABOOK_FIELDS = {"HouseName", "RoomName", "TenantName", "Reason", "Money", "PayDate",
            "PayPeriodsNumber", "PayPeriodsUnit", "ToAccount", "ToAccountDate", "AlertDay", "AlertHour", "AlertMinute",
            "Type", "Remark", "HouseId", "RoomId", "TenantId", "Repeat", "StartDate", "EndDate", "CycleSwitch",
            "ReceiptPathName"};

    /** AccountBook/AddAccountBook (new FeeId) and UpdateAccountBook (FeeId): a receivable or payable. */
    private static Object saveAbook(RentServer.Req r, boolean add) {
        int uid = r.user();
        String id = add ? UUID.randomUUID().toString() : r.str("FeeId");
        Map<String, Object> old = add ? null : r.st().one(uid, "select * from T_ABOOK where id=?", id);
        if (!add && old == null) return fail("ACCOUNTBOOKDELETED", "该账目已被删除");
        if (!add && SyncModules.toDouble(old.get("toAccount")) == 1 && r.num("ToAccount") == 0) {
            return fail("ACCOUNTBOOKTOACCOUNT", "该账目已到账");
        }
        if (r.dbl("Money") == 0) return fail("PARAMETER_ERROR", "请填写金额");
        if (r.str("Reason").isEmpty()) return fail("PARAMETER_ERROR", "请选择事由");
        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (old != null) row.putAll(old);
        row.put("id", id);
        for (String k : ABOOK_FIELDS) if (r.has(k)) row.put(k, r.str(k));
        row.put("remind", r.num("AlertDay") >= 0 ? 1 : 0);
        r.st().save(uid, ABOOK, "T_ABOOK", row, id);
        return add ? ok("FeeId", id) : ok();
    }

    /** FeeId deletes one entry, BillId every entry of a bill (its ledger lines). */
    private static Object delAbook(RentServer.Req r) {
        int uid = r.user();
        List<Map<String, Object>> rows = r.has("FeeId")
                ? r.st().query(uid, "select id from T_ABOOK where id=?", r.str("FeeId"))
                : r.st().query(uid, "select id from T_ABOOK where billId=? and billId<>''", r.str("BillId"));
        if (rows.isEmpty()) return fail("ACCOUNTBOOKDELETED", "该账目已被删除");
        for (Map<String, Object> row : rows) r.st().remove(uid, ABOOK, "T_ABOOK", "id", row.get("id"));
        return ok();
    }

    /**
     * Collects (or pays) an entry: its amount becomes what was paid (keeping the sign), it is marked
     * to account on CurrentToAccountDate. A repeating entry gets its next one (the fields of the
     * request, answered as FeeId); a part payment either leaves the rest as a new arrears entry
     * (ArrearBill, answered as ArrearBill_FeeId) or, without one, waives it with a note.
     */
    private static Object finishAbook(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("FeeId");
        Map<String, Object> old = st.one(uid, "select * from T_ABOOK where id=?", id);
        if (old == null) return fail("ACCOUNTBOOKDELETED", "该账目已被删除");
        if (SyncModules.toDouble(old.get("toAccount")) == 1) return fail("ACCOUNTBOOKTOACCOUNT", "该账目已到账");
        String money = SyncModules.str(old.get("money"));
        double pay = r.dbl("PayMoney");
        String remark = SyncModules.str(old.get("remark"));
        JsonElement arrear = r.json("ArrearBill");
        double arrears = pay - Math.abs(SyncModules.toDouble(money));
        if (!arrear.isJsonObject() && arrears != 0 && SyncModules.toDouble(old.get("type")) == 0) {
            String free = "免收" + Math.abs(arrears) + "元";
            remark = remark.isEmpty() ? free : remark + "\n" + free;
        }
        String paid = String.format("%.2f", pay);
        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        row.putAll(old);
        row.put("money", money.contains("-") ? "-" + paid : paid);
        row.put("toAccount", 1);
        row.put("toAccountDate", r.str("CurrentToAccountDate"));
        row.put("ReceiptPathName", r.str("ReceiptPathName"));
        row.put("remark", remark);
        st.save(uid, ABOOK, "T_ABOOK", row, id);
        BillEndpoints.saveVoucher(st, uid, id, r.str("PayRemark"), r.json("PayVoucher"));
        List<Object> reply = new ArrayList<>(java.util.Arrays.asList("Result", "SUCCESS"));
        if (r.has("Reason") && !r.str("Reason").isEmpty()) {
            String next = UUID.randomUUID().toString();
            Map<String, Object> n = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            n.putAll(old);
            n.put("id", next);
            for (String k : ABOOK_FIELDS) if (r.has(k)) n.put(k, r.str(k));
            n.put("toAccount", 0);
            n.put("toAccountDate", "");
            n.put("ReceiptPathName", "");
            n.put("remind", r.num("AlertDay") >= 0 ? 1 : 0);
            st.save(uid, ABOOK, "T_ABOOK", n, next);
            reply.add("FeeId");
            reply.add(next);
        }
        if (arrear.isJsonObject()) {
            JsonObject a = arrear.getAsJsonObject();
            String aid = UUID.randomUUID().toString();
            Map<String, Object> n = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String k : new String[]{"houseName", "HouseId", "roomName", "RoomId", "tenantName", "TenantId", "billId", "type", "BillView"}) {
                n.put(k, old.get(k));
            }
            n.put("id", aid);
            for (String k : new String[]{"Reason", "Money", "PayDate", "AlertDay", "AlertHour", "AlertMinute", "Remark"}) {
                n.put(k, text(a, k));
            }
            n.put("toAccount", 0);
            n.put("remind", SyncModules.toDouble(text(a, "AlertDay")) >= 0 ? 1 : 0);
            st.save(uid, ABOOK, "T_ABOOK", n, aid);
            reply.add("ArrearBill_FeeId");
            reply.add(aid);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < reply.size(); i += 2) m.put((String) reply.get(i), reply.get(i + 1));
        return m;
    }

    // ---------------------------------------------------------------- reasons (categories)

    private static final String[][] DEFAULT_REASONS = {
            {"租金", "押金", "水费", "电费", "燃气费", "物业费", "网费", "其他收入"},
            {"业主租金", "维修费", "物业费", "水电费", "中介费", "装修费", "其他支出"}};

    /** The reasons of a type (0 income, 1 expense) in the account's order; the defaults the first time. */
    private static List<Map<String, Object>> reasonRows(Store st, int uid, int type) {
        st.exec("create table if not exists abook_reason(ReasonId integer primary key autoincrement, UserId integer,"
                + " Type integer, ReasonName text, SortNo integer)");
        if (st.setting(uid, "ReasonsOf" + type, null) == null) {
            st.setSetting(uid, "ReasonsOf" + type, "1");
            String[] names = DEFAULT_REASONS[type == 1 ? 1 : 0];
            for (int i = 0; i < names.length; i++) {
                st.exec("insert into abook_reason(UserId, Type, ReasonName, SortNo) values (?,?,?,?)", uid, type, names[i], i);
            }
        }
        return st.query("select ReasonId, ReasonName from abook_reason where UserId=? and Type=? order by SortNo, ReasonId", uid, type);
    }

    private static Object reasons(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : reasonRows(r.st(), r.user(), r.num("type"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ReasonId", ((Number) row.get("ReasonId")).intValue());
            m.put("ReasonName", row.get("ReasonName"));
            list.add(m);
        }
        return ok("List", list);
    }

    private static Object addReason(RentServer.Req r) {
        int uid = r.user();
        int type = r.num("Type");
        String name = r.str("ReasonName");
        if (name.isEmpty() || name.length() > 15) return fail("PARAMETER_ERROR", "请填写事由名称（最多15字）");
        for (Map<String, Object> row : reasonRows(r.st(), uid, type)) {
            if (name.equals(row.get("ReasonName"))) return fail("EXISTS", "该事由已存在");
        }
        r.st().exec("insert into abook_reason(UserId, Type, ReasonName, SortNo) values (?,?,?,"
                + "(select ifnull(max(SortNo),0)+1 from abook_reason where UserId=? and Type=?))", uid, type, name, uid, type);
        Map<String, Object> row = r.st().one("select max(ReasonId) id from abook_reason where UserId=?", uid);
        return ok("ReasonId", ((Number) row.get("id")).intValue());
    }

    private static Object updReason(RentServer.Req r) {
        int uid = r.user();
        String name = r.str("ReasonName");
        if (name.isEmpty() || name.length() > 15) return fail("PARAMETER_ERROR", "请填写事由名称（最多15字）");
        reasonRows(r.st(), uid, 0);
        if (r.st().exec("update abook_reason set ReasonName=? where ReasonId=? and UserId=?", name, r.num("ReasonId"), uid) == 0) {
            return fail("NOT_FOUND", "该事由已被删除");
        }
        return ok("ReasonId", r.num("ReasonId"));
    }

    private static Object delReason(RentServer.Req r) {
        int uid = r.user();
        reasonRows(r.st(), uid, 0);
        if (r.st().exec("delete from abook_reason where ReasonId=? and UserId=?", r.num("ReasonId"), uid) == 0) {
            return fail("NOT_FOUND", "该事由已被删除");
        }
        return ok("ReasonId", r.num("ReasonId"));
    }

    private static Object sortReasons(RentServer.Req r) {
        int uid = r.user();
        JsonElement ids = r.json("reasonIdArr");
        if (!ids.isJsonArray()) return fail("PARAMETER_ERROR", "参数错误");
        int i = 0;
        for (JsonElement id : ids.getAsJsonArray()) {
            r.st().exec("update abook_reason set SortNo=? where ReasonId=? and UserId=?", i++, id.getAsInt(), uid);
        }
        return ok();
    }

    // ---------------------------------------------------------------- owners

    private static final String[] OWNER_FIELDS = {"OwnerName", "MobleNumber", "PaymentNum", "PaymentPeriods", "Deposit",
            "RentMoney", "BeginRental", "EndRental", "Remind", "AlertDay", "AlertHour", "AlertMinute", "Remark",
            "BankAccount", "HouseId", "RoomType"};

    private static Map<String, Object> owner(Store st, int uid, Object ownerId) {
        return st.one(uid, "select * from T_Owner where OwnerId=?", ownerId);
    }

    /** Why the owner can't lease these rooms of the house: another owner still leases one of them (or all). */
    private static boolean roomsTaken(Store st, int uid, int ownerId, String houseId, int roomType, List<String> rooms) {
        for (Map<String, Object> o : st.query(uid, "select OwnerId, RoomType from T_Owner where HouseId=? and Status=0 and OwnerId<>?",
                houseId, ownerId)) {
            if (roomType == 1 || SyncModules.toDouble(o.get("RoomType")) == 1) return true;
            for (String room : rooms) {
                if (st.one(uid, "select OwnerId from T_OwnerHouse where OwnerId=? and RoomId=?", o.get("OwnerId"), room) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Owner/AddOwner (with its first bill) and Owner/UpdateOwner. */
    private static Object saveOwner(RentServer.Req r, boolean add) {
        Store st = r.st();
        int uid = r.user();
        JsonElement oe = r.json("Owner");
        if (!oe.isJsonObject()) return fail("PARAMETER_ERROR", "参数错误");
        JsonObject o = oe.getAsJsonObject();
        Map<String, Object> old = null;
        if (!add) {
            old = owner(st, uid, text(o, "OwnerId"));
            if (old == null) return fail("OWNERDELETED", "该业主已被删除");
            if (SyncModules.toDouble(old.get("Status")) == 1) return fail("OWNERCHECKOUT", "该业主已退租");
        }
        if (text(o, "OwnerName").isEmpty() || text(o, "MobleNumber").isEmpty()) return fail("PARAMETER_ERROR", "请填写业主姓名和电话");
        String houseId = text(o, "HouseId");
        if (st.one(uid, "select id from T_HOUSE where id=?", houseId) == null) return fail("HOUSEDELETED", "该房产已被删除");
        int roomType = (int) SyncModules.toDouble(text(o, "RoomType"));
        List<String> rooms = new ArrayList<>();
        JsonElement oh = r.json("OwnerHouse");
        if (oh.isJsonArray()) for (JsonElement e : oh.getAsJsonArray()) rooms.add(e.getAsString());
        for (String room : rooms) {
            if (st.one(uid, "select id from T_ROOM where id=? and houseId=?", room, houseId) == null) {
                return fail("ROOMDELETED", "该房间已被删除");
            }
        }
        int ownerId = add ? st.nextId("Owner") : ((Number) old.get("OwnerId")).intValue();
        if (roomsTaken(st, uid, ownerId, houseId, roomType, rooms)) return fail("OWNERROOMBIND", "房间已绑定其他业主");

        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (old != null) row.putAll(old);
        row.putAll(fields(o, OWNER_FIELDS));
        row.put("OwnerId", ownerId);
        int sortNo = 0;
        if (add) {
            Map<String, Object> max = st.one(uid, "select ifnull(max(SortNo),0)+1 n from T_Owner");
            sortNo = (int) SyncModules.toDouble(max.get("n"));
            row.put("SortNo", sortNo);
            row.put("Status", 0);
        }
        st.save(uid, OWNER, "T_Owner", row, ownerId);

        if (roomType == 1 || !rooms.isEmpty()) {
            st.exec(uid, "delete from T_OwnerHouse where OwnerId=?", ownerId);
            for (String room : rooms) {
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("OwnerId", ownerId);
                h.put("HouseId", houseId);
                h.put("RoomId", room);
                st.put(uid, "T_OwnerHouse", h);
            }
            st.changed(uid, OWNER_HOUSE, ownerId);
        }
        st.exec(uid, "delete from T_OwnerImage where OwnerId=?", ownerId);
        JsonElement images = r.json("Images");
        if (images.isJsonArray()) {
            int i = 0;
            for (JsonElement e : images.getAsJsonArray()) {
                Map<String, Object> img = new LinkedHashMap<>();
                img.put("OwnerId", ownerId);
                img.put("ImageUrl", e.getAsString());
                img.put("SortNo", i++);
                st.put(uid, "T_OwnerImage", img);
            }
        }
        st.exec(uid, "delete from T_OwnerRentIP where OwnerId=?", ownerId);
        JsonElement ips = r.json("RentIP");
        if (ips.isJsonArray()) {
            for (JsonElement e : ips.getAsJsonArray()) {
                Map<String, Object> ip = fields(e.getAsJsonObject(), "IPMoney", "IPDate", "IsRemind", "Rent", "IsScale");
                ip.put("OwnerId", ownerId);
                st.put(uid, "T_OwnerRentIP", ip);
            }
        }
        if (!add) {
            repriceUnpaid(st, uid, row);
            return ok();
        }
        JsonElement be = r.json("OwnerBill");
        int billId = be.isJsonObject() ? saveOwnerBill(st, uid, ownerId, 0, be.getAsJsonObject(), null) : 0;
        return ok("OwnerId", ownerId, "OwnerBillId", billId, "SortNo", sortNo);
    }

    /** The unpaid bills of an owner follow its rent, deposit and cycle (as the app reprices them). */
    private static void repriceUnpaid(Store st, int uid, Map<String, Object> owner) {
        for (Map<String, Object> b : st.query(uid, "select * from T_OwnerBill where OwnerId=? and PayStatus=0", owner.get("OwnerId"))) {
            String start = SyncModules.str(b.get("RentStart"));
            if (start.length() < 10) continue;
            int type = (int) SyncModules.toDouble(b.get("BillType"));
            double rent = SyncModules.toDouble(b.get("Rent")), pledge = SyncModules.toDouble(b.get("Pledge"));
            if (type == 0 || type == 1) rent = SyncModules.toDouble(owner.get("RentMoney"));
            if (type == 0) pledge = 0;
            if (type == 1 || type == 2) pledge = SyncModules.toDouble(owner.get("Deposit"));
            if (type == 2) rent = 0;
            st.exec(uid, "update T_OwnerBill set Rent=?, Pledge=?, RentEnd=? where OwnerBillId=?",
                    rent, pledge, periodEnd(start, owner), b.get("OwnerBillId"));
            st.changed(uid, OWNER_BILL, b.get("OwnerBillId"));
        }
    }

    /** The last day of the owner's payment period that starts on start (PaymentNum months or years). */
    static String periodEnd(String start, Map<String, Object> owner) {
        LocalDate d = LocalDate.parse(start.substring(0, 10));
        int num = (int) SyncModules.toDouble(owner.get("PaymentNum"));
        int unit = (int) SyncModules.toDouble(owner.get("PaymentPeriods"));
        if (unit == 1) d = d.plusYears(num);
        else if (unit == 0) d = d.plusMonths(num);
        return d.minusDays(1).toString();
    }

    private static Object delOwner(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int ownerId = r.num("OwnerId");
        if (owner(st, uid, ownerId) == null) return fail("OWNERDELETED", "该业主已被删除");
        boolean withBook = r.num("DelAccountBook") == 1;
        for (Map<String, Object> b : st.query(uid, "select OwnerBillId from T_OwnerBill where OwnerId=?", ownerId)) {
            Object billId = b.get("OwnerBillId");
            st.exec(uid, "delete from T_OwnerBillDetail where OwnerBillId=?", billId);
            if (withBook) deleteBooksOfBill(st, uid, billId);
            st.remove(uid, OWNER_BILL, "T_OwnerBill", "OwnerBillId", billId);
        }
        st.exec(uid, "delete from T_OwnerImage where OwnerId=?", ownerId);
        st.exec(uid, "delete from T_OwnerRentIP where OwnerId=?", ownerId);
        st.exec(uid, "delete from T_OwnerHouse where OwnerId=?", ownerId);
        st.remove(uid, OWNER, "T_Owner", "OwnerId", ownerId);
        return ok();
    }

    private static void deleteBooksOfBill(Store st, int uid, Object billId) {
        for (Map<String, Object> a : st.query(uid, "select id from T_ABOOK where billId=?", String.valueOf(billId))) {
            st.remove(uid, ABOOK, "T_ABOOK", "id", a.get("id"));
        }
    }

    /** OwnerIds in the new order of the list, first shown first: the first gets the highest SortNo. */
    private static Object sortOwners(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        JsonElement ids = r.json("OwnerIds");
        if (!ids.isJsonArray()) return fail("PARAMETER_ERROR", "参数错误");
        JsonArray a = ids.getAsJsonArray();
        for (JsonElement id : a) if (owner(st, uid, id.getAsInt()) == null) return fail("OWNERDELETED", "该业主已被删除");
        for (int i = 0; i < a.size(); i++) {
            st.exec(uid, "update T_Owner set SortNo=? where OwnerId=?", a.size() - i, a.get(i).getAsInt());
            st.changed(uid, OWNER, a.get(i).getAsInt());
        }
        return ok();
    }

    /** Renews the lease: new rent and end date, the first bill of the new term when sent. */
    private static Object renewOwner(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int ownerId = r.num("OwnerId");
        Map<String, Object> o = owner(st, uid, ownerId);
        if (o == null) return fail("OWNERDELETED", "该业主已被删除");
        if (SyncModules.toDouble(o.get("Status")) == 1) return fail("OWNERCHECKOUT", "该业主已退租");
        String end = r.str("EndRental");
        if (end.compareTo(SyncModules.str(o.get("EndRental"))) <= 0) return fail("PARAMETER_ERROR", "续租日期需晚于原到期日");
        st.exec(uid, "update T_Owner set RentMoney=?, EndRental=? where OwnerId=?", r.dbl("Rent"), end, ownerId);
        st.changed(uid, OWNER, ownerId);
        o = owner(st, uid, ownerId);
        repriceUnpaid(st, uid, o);
        JsonElement bill = r.json("Bill");
        int billId = bill.isJsonObject() ? saveOwnerBill(st, uid, ownerId, 0, bill.getAsJsonObject(), r.json("BillDetail")) : 0;
        return ok("OwnerBillId", billId);
    }

    /**
     * A rent increase falls due: confirmed (OwnerBillId of the bill it applies to) it becomes the
     * owner's rent and that bill's (IsRemind 2), otherwise it is dropped (3); older pending ones close.
     */
    private static Object raiseRent(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int ownerId = r.num("OwnerId");
        if (owner(st, uid, ownerId) == null) return fail("OWNERDELETED", "该业主已被删除");
        Map<String, Object> ip = st.one(uid, "select * from T_OwnerRentIP where OwnerId=? and IPDate=?", ownerId, r.str("IPDate"));
        if (ip == null) return fail("RENTIPUPDATED", "涨租信息已变更");
        int billId = r.num("OwnerBillId");
        int remind = 3;
        if (billId != 0) {
            Map<String, Object> b = st.one(uid, "select * from T_OwnerBill where OwnerBillId=? and OwnerId=?", billId, ownerId);
            if (b == null) return fail("OWNERBILLDELETED", "该账单已被删除");
            if (SyncModules.toDouble(b.get("PayStatus")) == 1) return fail("OWNERBILLTOACCOUNT", "该账单已付款");
            st.exec(uid, "update T_OwnerBill set Rent=? where OwnerBillId=?", r.dbl("Rent"), billId);
            st.changed(uid, OWNER_BILL, billId);
            st.exec(uid, "update T_Owner set RentMoney=? where OwnerId=?", r.dbl("Rent"), ownerId);
            remind = 2;
        }
        st.exec(uid, "update T_OwnerRentIP set IsRemind=?, Rent=?, IPMoney=?, IsScale=? where Id=?",
                remind, r.dbl("Rent"), r.dbl("IPMoney"), r.num("IsScale"), ip.get("Id"));
        st.exec(uid, "update T_OwnerRentIP set IsRemind=3 where OwnerId=? and IsRemind=1 and IPDate<?", ownerId, r.str("IPDate"));
        st.changed(uid, OWNER, ownerId);
        return ok();
    }

    /** Stores a bill (billId 0: a new one) and its details; returns its id. */
    private static int saveOwnerBill(Store st, int uid, int ownerId, int billId, JsonObject bill, JsonElement details) {
        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (billId != 0) row.putAll(st.one(uid, "select * from T_OwnerBill where OwnerBillId=?", billId));
        else {
            billId = st.nextId("OwnerBill");
            row.put("PayStatus", 0);
            row.put("PayDate", "");
        }
        row.putAll(fields(bill, "Rent", "Pledge", "BillType", "BillDate", "RentStart", "RentEnd", "Remark"));
        row.put("OwnerBillId", billId);
        row.put("OwnerId", ownerId);
        st.save(uid, OWNER_BILL, "T_OwnerBill", row, billId);
        if (details != null && details.isJsonArray()) {
            st.exec(uid, "delete from T_OwnerBillDetail where OwnerBillId=?", billId);
            for (JsonElement e : details.getAsJsonArray()) {
                Map<String, Object> d = fields(e.getAsJsonObject(), "DetailName", "DetailValue", "FeeType");
                d.put("OwnerBillId", billId);
                st.put(uid, "T_OwnerBillDetail", d);
            }
        }
        st.changed(uid, OWNER_BILL_DETAIL, billId);
        return billId;
    }

    private static Object addOwnerBill(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int ownerId = r.num("OwnerId");
        Map<String, Object> o = owner(st, uid, ownerId);
        if (o == null) return fail("OWNERDELETED", "该业主已被删除");
        if (SyncModules.toDouble(o.get("Status")) == 1) return fail("OWNERCHECKOUT", "该业主已退租");
        JsonElement bill = r.json("Bill");
        if (!bill.isJsonObject()) return fail("PARAMETER_ERROR", "参数错误");
        String start = text(bill.getAsJsonObject(), "RentStart"), end = text(bill.getAsJsonObject(), "RentEnd");
        if (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0) return fail("PARAMETER_ERROR", "账单开始日期不能晚于结束日期");
        return ok("OwnerBillId", saveOwnerBill(st, uid, ownerId, 0, bill.getAsJsonObject(), r.json("BillDetail")));
    }

    private static Object updOwnerBill(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int billId = r.num("BillId");
        Map<String, Object> b = st.one(uid, "select * from T_OwnerBill where OwnerBillId=?", billId);
        if (b == null) return fail("OWNERBILLDELETED", "该账单已被删除");
        if (SyncModules.toDouble(b.get("PayStatus")) == 1) return fail("OWNERBILLTOACCOUNT", "该账单已付款");
        JsonElement bill = r.json("Bill");
        if (!bill.isJsonObject()) return fail("PARAMETER_ERROR", "参数错误");
        JsonElement details = r.has("BillDetail") ? r.json("BillDetail") : new JsonArray();
        saveOwnerBill(st, uid, ((Number) b.get("OwnerId")).intValue(), billId, bill.getAsJsonObject(), details);
        return ok();
    }

    private static Object delOwnerBill(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int billId = r.num("OwnerBillId");
        if (st.one(uid, "select OwnerBillId from T_OwnerBill where OwnerBillId=?", billId) == null) {
            return fail("OWNERBILLDELETED", "该账单已被删除");
        }
        st.exec(uid, "delete from T_OwnerBillDetail where OwnerBillId=?", billId);
        if (r.num("DelAccountBook") == 1) deleteBooksOfBill(st, uid, billId);
        st.remove(uid, OWNER_BILL, "T_OwnerBill", "OwnerBillId", billId);
        return ok();
    }

    /**
     * Pays an owner bill: it is marked paid on PayDate; its ledger lines (AccountBook, in order,
     * answered as FeeIds) are stored as paid expenses of the bill; the next bill (NextBill, answered
     * as NextBillId, -1 without one) is stored. Paying a clearance bill (BillType 2) checks the owner
     * out: Status 1 on PayDate, with the house and room names kept on the owner.
     */
    private static Object payOwnerBill(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int ownerId = r.num("OwnerId");
        Map<String, Object> o = owner(st, uid, ownerId);
        if (o == null) return fail("OWNERDELETED", "该业主已被删除");
        Map<String, Object> b = st.one(uid, "select * from T_OwnerBill where OwnerBillId=? and OwnerId=?", r.num("OwnerBillId"), ownerId);
        if (b == null) return fail("OWNERBILLDELETED", "该账单已被删除");
        if (SyncModules.toDouble(b.get("PayStatus")) == 1) return fail("OWNERBILLTOACCOUNT", "该账单已付款");
        if (SyncModules.toDouble(o.get("Status")) == 1) return fail("OWNERCHECKOUT", "该业主已退租");
        String payDate = r.str("PayDate");
        if (payDate.isEmpty()) return fail("PARAMETER_ERROR", "请选择付款日期");
        int billId = ((Number) b.get("OwnerBillId")).intValue();
        st.exec(uid, "update T_OwnerBill set PayStatus=1, PayDate=?, PayOpTime=?, ReceiptPathName=? where OwnerBillId=?",
                payDate, Store.now(), r.str("ReceiptPathName"), billId);
        st.changed(uid, OWNER_BILL, billId);
        BillEndpoints.saveVoucher(st, uid, String.valueOf(billId), r.str("PayRemark"), r.json("PayVoucher"));

        if (SyncModules.toDouble(b.get("BillType")) == 2) {
            Map<String, Object> house = st.one(uid, "select houseName from T_HOUSE where id=?", o.get("HouseId"));
            String roomNames;
            if (SyncModules.toDouble(o.get("RoomType")) == 1) {
                roomNames = "整栋";
            } else {
                List<String> names = new ArrayList<>();
                for (Map<String, Object> room : st.query(uid, "select r.roomName from T_OwnerHouse oh join T_ROOM r on r.id = oh.RoomId"
                        + " where oh.OwnerId=? order by oh.rowid", ownerId)) {
                    names.add(SyncModules.str(room.get("roomName")));
                }
                roomNames = names.isEmpty() ? "暂无房号" : String.join("、 ", names);
            }
            st.exec(uid, "update T_Owner set HouseName=?, RoomNames=?, CheckOutTime=?, Status=1, RoomType=0 where OwnerId=?",
                    house == null ? "" : SyncModules.str(house.get("houseName")), roomNames, payDate, ownerId);
            st.changed(uid, OWNER, ownerId);
        }

        int nextId = -1;
        JsonElement next = r.json("NextBill");
        if (next.isJsonObject()) nextId = saveOwnerBill(st, uid, ownerId, 0, next.getAsJsonObject(), r.json("NextBillDetail"));

        List<String> feeIds = new ArrayList<>();
        JsonElement books = r.json("AccountBook");
        if (books.isJsonArray()) {
            for (JsonElement e : books.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                String id = UUID.randomUUID().toString();
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                row.putAll(fields(a, "HouseId", "HouseName", "RoomName", "TenantName", "Reason", "Money", "PayDate",
                        "PayPeriodsNumber", "PayPeriodsUnit", "ToAccount", "ToAccountDate", "AlertDay", "AlertHour",
                        "AlertMinute", "Type", "Remark", "BillView"));
                row.put("id", id);
                row.put("billId", String.valueOf(billId));
                row.put("OwnerType", 1);
                row.put("ReceiptPathName", r.str("ReceiptPathName"));
                row.put("startDate", b.get("RentStart"));
                row.put("endDate", b.get("RentEnd"));
                row.put("cycleSwitch", 1);
                st.save(uid, ABOOK, "T_ABOOK", row, id);
                feeIds.add(id);
            }
        }
        return ok("NextBillId", nextId, "FeeIds", feeIds);
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A member of a JSON object as text ("" when absent or null). */
    static String text(JsonObject o, String k) {
        JsonElement e = null;
        for (Map.Entry<String, JsonElement> m : o.entrySet()) if (m.getKey().equalsIgnoreCase(k)) e = m.getValue();
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The given members of a JSON object that it has, as plain values (numbers as numbers). */
    static Map<String, Object> fields(JsonObject o, String... keys) {
        Map<String, Object> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String k : keys) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (!e.getKey().equalsIgnoreCase(k)) continue;
                JsonElement v = e.getValue();
                if (v.isJsonNull()) m.put(k, null);
                else if (v.isJsonPrimitive() && ((JsonPrimitive) v).isNumber()) m.put(k, v.getAsDouble());
                else if (v.isJsonPrimitive() && ((JsonPrimitive) v).isBoolean()) m.put(k, v.getAsBoolean() ? 1 : 0);
                else m.put(k, v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return m;
    }
}
