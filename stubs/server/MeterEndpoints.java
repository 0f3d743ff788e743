/*
 * Part of the stand-in for the app's remote server (see RentServer): the meter reading, late fee, rounding, idle room and memo endpoints.
 * Readings, prices, added fees, late fees and rounding change the fee lines (T_BillFee) of unpaid
 * bills (T_BILL) and are logged in the bill module (501); memos are T_REMIND (801) and smart meters
 * T_SmartMeter / T_SmartMeterBind (1003). A bill's total is worked out as the app works it out from
 * its lines. Master meters and their readings have no table in the app: the server keeps them in
 * its own database (main_meters, main_meter_logs). The idle reports are worked out from the rooms
 * and the stays of their tenants, current (T_CUSTOMER, from the start date until today) and past
 * (T_CUSTOMER_HISTORY, until the day they left). Smart meters read themselves through their
 * vendors' servers, which can't be had here: a house's smart reading shows the readings stored on
 * the bills, to be typed in by hand.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.RentServer.Auth.REQUIRED;
import static server.RentServer.fail;
import static server.RentServer.ok;
import static server.RentServer.route;

final class MeterEndpoints {

    private static final int BILLS = 501, REMINDS = 801, SMART_METERS = 1003;
    /** The late-fee line the app adds to a bill. */
    private static final String LATE_FEE = "违约金";
    private static final int LATE_FEE_TYPE = 9;

    private MeterEndpoints() {
    }

    static void register() {
        route("RemindItems/AddRemindItems", REQUIRED, r -> saveRemind(r, true));
        route("RemindItems/UpdateRemindItems", REQUIRED, r -> saveRemind(r, false));
        route("RemindItems/DeleteRemindItems", REQUIRED, MeterEndpoints::deleteRemind);

        route("LateFee/Get", REQUIRED, r -> ok("LateFee", lateFeeRule(r.st(), r.user())));
        route("LateFee/GetBills", REQUIRED, r -> ok("Bills", lateFees(r, null, false)));
        route("LateFee/CalcAll", REQUIRED, r -> ok("Bills", lateFees(r, null, true)));
        route("LateFee/Calc", REQUIRED, MeterEndpoints::calcLateFee);
        route("Bill/Round", REQUIRED, MeterEndpoints::round);

        route("Bill/UpdMultipleBillsMeter_v2", REQUIRED, MeterEndpoints::readMeters);
        route("Bill/UpdMeterPrice", REQUIRED, MeterEndpoints::updPrice);
        route("Bill/getRoomsByAddFee", REQUIRED, r -> ok("Rooms", roomsForFee(r, null)));
        route("Bill/AddFees", REQUIRED, MeterEndpoints::addFees);

        route("sd/meter/GetHouseReading", REQUIRED, r -> ok("List", smartReadings(r.st(), r.user(), r.str("houseId"))));
        route("sd/meter/SaveList", REQUIRED, MeterEndpoints::saveSmartReadings);
        route("SmartMeter/Add", REQUIRED, MeterEndpoints::addSmartMeters);
        route("SmartMeter/Upd", REQUIRED, MeterEndpoints::updSmartMeter);
        route("SmartMeter/Del", REQUIRED, MeterEndpoints::delSmartMeter);

        route("MainMeter/MainMeterList", REQUIRED, MeterEndpoints::mainMeterList);
        route("MainMeter/GetInfo", REQUIRED, MeterEndpoints::mainMeterInfo);
        route("MainMeter/AddMainMeter", REQUIRED, r -> saveMainMeter(r, true));
        route("MainMeter/UpdMainMeter", REQUIRED, r -> saveMainMeter(r, false));
        route("MainMeter/DelMainMeter", REQUIRED, MeterEndpoints::delMainMeter);
        route("MainMeter/MeterHouseList", REQUIRED, MeterEndpoints::meterHouses);
        route("MainMeter/MainMeterNameList", REQUIRED, MeterEndpoints::mainMeterNames);
        route("MainMeter/MeterReport", REQUIRED, MeterEndpoints::meterReport);
        route("MainMeter/MainMeterLogList", REQUIRED, MeterEndpoints::mainMeterLogs);
        route("MainMeter/ReadingMainMeter", REQUIRED, r -> saveMainMeterLog(r, true));
        route("MainMeter/UpdMainMeterLog", REQUIRED, r -> saveMainMeterLog(r, false));
        route("MainMeter/DelMainMeterLog", REQUIRED, MeterEndpoints::delMainMeterLog);

        route("report/roomidletotal", REQUIRED, MeterEndpoints::idleTotal);
        route("report/roomidle", REQUIRED, MeterEndpoints::idleByHouse);
        route("Report/RoomIdleDetail", REQUIRED, MeterEndpoints::idleDetail);
        route("report/roomidlemonthly", REQUIRED, r -> idleByPeriod(r, false));
        route("report/RoomIdleYear", REQUIRED, r -> idleByPeriod(r, true));
        route("Report/HouseIdleDetail", REQUIRED, MeterEndpoints::idleRateDetail);
    }

    // ---------------------------------------------------------------- memos (T_REMIND)

    /**
     * Adds or updates a memo. Repeat is 0 (once) .. 4 (yearly), as the app lists them; an end of
     * the repeat ("" = never) can't lie before the first reminder.
     */
    private static Object saveRemind(RentServer.Req r, boolean add) {
        Store st = r.st();
        int uid = r.user();
        String title = r.str("Reason"), time = r.str("RemindTime"), end = r.str("EndRepeatTime");
        int repeat = r.num("Repeat");
        if (title.isEmpty()) return fail("PARAMETER_ERROR", "请输入提醒事项");
        if (date(time) == null || repeat < 0 || repeat > 4) return fail("PARAMETER_ERROR", "提醒时间或重复方式有误");
        if (repeat == 0) end = "";
        if (!end.isEmpty() && (date(end) == null || date(end).isBefore(date(time)))) {
            return fail("PARAMETER_ERROR", "结束时间不能小于提醒时间");
        }
        String id = add ? String.valueOf(st.nextId("T_REMIND")) : r.str("RemindItemsId");
        Map<String, Object> old = st.one(uid, "select * from T_REMIND where id=?", id);
        if (!add && old == null) return fail("REMINDITEMSDELETED", "该提醒已被删除");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("createTime", old == null ? Store.now() : old.get("createTime"));
        row.put("title", title);
        row.put("content", r.str("Remark"));
        row.put("isOpen", r.num("Remind"));
        row.put("remindTime", time);
        row.put("repeat", repeat);
        row.put("overTime", end.isEmpty() ? null : end);
        st.save(uid, REMINDS, "T_REMIND", row, id);
        return ok("RemindItemsId", id);
    }

    private static Object deleteRemind(RentServer.Req r) {
        String id = r.str("RemindItemsId");
        if (r.st().one(r.user(), "select id from T_REMIND where id=?", id) == null) {
            return fail("REMINDITEMSDELETED", "该提醒已被删除");
        }
        r.st().remove(r.user(), REMINDS, "T_REMIND", "id", id);
        return ok("RemindItemsId", id);
    }

    // ---------------------------------------------------------------- late fees and rounding

    /** The account's late-fee rule; Status 1 once one was applied. */
    private static Map<String, Object> lateFeeRule(Store st, int uid) {
        JsonObject o = JsonParser.parseString(st.setting(uid, "LateFee", "{}")).getAsJsonObject();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RentOrTotal", o.has("RentOrTotal") ? o.get("RentOrTotal").getAsInt() : 0);
        m.put("DaysLater", o.has("DaysLater") ? o.get("DaysLater").getAsInt() : 0);
        m.put("Percentage", o.has("Percentage") ? o.get("Percentage").getAsDouble() : 0);
        m.put("Status", o.has("Status") ? o.get("Status").getAsInt() : 0);
        return m;
    }

    /**
     * The late fees of the rule sent (RentOrTotal 0 the rent, 1 the bill total without its old
     * late fee; Percentage a day; DaysLater free days after the rent day) on the unpaid bills past
     * their rent day (billId null) or one bill. With apply, the rule is kept as the account's and
     * each bill gets its late-fee line (replacing the old one; none when 0) and a remark line.
     */
    private static List<Map<String, Object>> lateFees(RentServer.Req r, String billId, boolean apply) {
        Store st = r.st();
        int uid = r.user();
        int base = r.num("RentOrTotal") == 1 ? 1 : 0, free = Math.max(0, r.num("DaysLater"));
        double pct = r.dbl("Percentage");
        if (apply) {
            JsonObject rule = new JsonObject();
            rule.addProperty("RentOrTotal", base);
            rule.addProperty("DaysLater", free);
            rule.addProperty("Percentage", pct);
            rule.addProperty("Status", 1);
            st.setSetting(uid, "LateFee", rule.toString());
        }
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> bills = billId != null
                ? st.query(uid, "select * from T_BILL where id=?", billId)
                : st.query(uid, "select * from T_BILL where toAccount=0 order by rentDay");
        LocalDate today = LocalDate.now();
        for (Map<String, Object> b : bills) {
            LocalDate rentDay = date(str(b.get("rentDay")));
            int late = rentDay == null ? 0 : (int) Math.max(0, ChronoUnit.DAYS.between(rentDay, today));
            int days = Math.max(0, late - free);
            double old = 0;
            for (Map<String, Object> f : fees(st, uid, b)) {
                if (LATE_FEE.equals(f.get("FeeTempName")) && num(f.get("FeeTempType")) == LATE_FEE_TYPE) {
                    old += num(f.get("FeeTempMoney"));
                }
            }
            double money = base == 0 ? num(b.get("rent")) : total(st, uid, b) - old;
            money = Math.max(0, round2(money * pct / 100 * days));
            if (billId == null && money <= 0) continue;
            String remark = str(b.get("remark")).replaceAll("(^|\n)" + LATE_FEE + "：[^\n]*", "").trim();
            if (money > 0) {
                remark = (remark.isEmpty() ? "" : remark + "\n") + String.format("%s：逾期%d天，免收%d天，%s×%s%%×%d天=%s元",
                        LATE_FEE, late, free, base == 0 ? "房租" : "账单合计", SyncModules.str(round2(pct)), days,
                        SyncModules.str(money));
            }
            if (apply) {
                String id = str(b.get("id"));
                st.exec(uid, "delete from T_BillFee where BillId=? and FeeTempName=? and FeeTempType=?", id, LATE_FEE, LATE_FEE_TYPE);
                if (money > 0) {
                    Map<String, Object> fee = new LinkedHashMap<>();
                    fee.put("BillId", id);
                    fee.put("FeeTempId", 0);
                    fee.put("FeeTempName", LATE_FEE);
                    fee.put("FeeTempType", LATE_FEE_TYPE);
                    fee.put("FeeTempMoney", money);
                    st.put(uid, "T_BillFee", fee);
                }
                st.exec(uid, "update T_BILL set remark=? where id=?", remark, id);
                billChanged(st, uid, id);
            }
            Map<String, Object> m = new LinkedHashMap<>(billNames(st, uid, b));
            m.put("BillId", str(b.get("id")));
            m.put("RentDay", str(b.get("rentDay")));
            m.put("RentStart", str(b.get("rentStart")));
            m.put("RentEnd", str(b.get("rentENd")));
            m.put("Days", late);
            m.put("BillCategory", (int) num(b.get("BillCategory")));
            m.put("LateFeeMoney", money);
            m.put("Remark", remark);
            out.add(m);
        }
        return out;
    }

    /** One bill: the reply is its LateFeeBill itself. A paid or deleted bill is a conflict. */
    private static Object calcLateFee(RentServer.Req r) {
        String id = r.str("billId");
        Object conflict = unpaid(r.st(), r.user(), id);
        if (conflict != null) return conflict;
        Map<String, Object> m = ok();
        m.putAll(lateFees(r, id, true).get(0));
        return m;
    }

    /**
     * Rounds the total of one unpaid bill, or of every unpaid bill (no BillId), by RoundType: 0 up,
     * 1 to the nearest (halves up, as Math.round), 2 down. The difference is the bill's
     * RoundMoney; a total already rounded is worked out without its old RoundMoney.
     */
    private static Object round(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String id = r.str("BillId");
        int type = r.num("RoundType");
        if (type < 0 || type > 2) return fail("PARAMETER_ERROR", "请选择凑整方式");
        if (!id.isEmpty()) {
            Object conflict = unpaid(st, uid, id);
            if (conflict != null) return conflict;
        }
        List<Map<String, Object>> bills = id.isEmpty()
                ? st.query(uid, "select * from T_BILL where toAccount=0")
                : st.query(uid, "select * from T_BILL where id=?", id);
        for (Map<String, Object> b : bills) {
            double old = num(b.get("RoundMoney"));
            double money = roundMoney(total(st, uid, b) - old, type);
            if (money != old) {
                st.exec(uid, "update T_BILL set RoundMoney=? where id=?", money, b.get("id"));
                billChanged(st, uid, str(b.get("id")));
            }
        }
        return ok();
    }

    /** What rounding adds to an amount (2 decimals): RoundType 0 up, 1 nearest, 2 down. */
    static double roundMoney(double amount, int type) {
        BigDecimal v = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
        BigDecimal to = type == 0 ? v.setScale(0, RoundingMode.CEILING)
                : type == 2 ? v.setScale(0, RoundingMode.FLOOR)
                : v.add(new BigDecimal("0.5")).setScale(0, RoundingMode.FLOOR);
        return to.subtract(v).doubleValue();
    }

    // ---------------------------------------------------------------- meter readings, prices, fees

    /**
     * The readings of one fee for many bills ({BillId, FeeTempId, ThisValue, FeeTempMoney,
     * TotalCustomer} each). A bill that is paid or gone, has no such meter line, has a tenant count
     * other than the one read, or gets a reading below its last one is left as it was and
     * answered in ErrBills.
     */
    private static Object readMeters(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String date = r.str("ReadingDate");
        Set<String> err = new LinkedHashSet<>();
        JsonElement details = r.json("BillFeeDetails");
        for (JsonElement e : details.isJsonArray() ? details.getAsJsonArray() : new JsonArray()) {
            JsonObject d = e.getAsJsonObject();
            String billId = d.get("BillId").getAsString();
            Map<String, Object> b = st.one(uid, "select * from T_BILL where id=?", billId);
            Map<String, Object> c = b == null ? null : st.one(uid, "select * from T_CUSTOMER where id=?", b.get("customerId"));
            Map<String, Object> f = b == null ? null : st.one(uid, "select * from T_BillFee where BillId=? and FeeTempId=?"
                    + " and FeeTempType=1", billId, d.get("FeeTempId").getAsInt());
            double value = d.get("ThisValue").getAsDouble();
            if (f == null || num(b.get("toAccount")) != 0 || value < num(f.get("FeeTempLastValue"))
                    || (c != null && d.has("TotalCustomer") && num(c.get("totalCustomer")) != d.get("TotalCustomer").getAsInt())) {
                err.add(billId);
                continue;
            }
            st.exec(uid, "update T_BillFee set FeeTempThisValue=?, FeeTempMoney=?, ReadingDate=? where Id=?",
                    value, round2(d.get("FeeTempMoney").getAsDouble()), date, f.get("Id"));
            if (value > num(f.get("FeeTempLastValue"))) st.exec(uid, "update T_BILL set readingStatus=1 where id=?", billId);
            billChanged(st, uid, billId);
        }
        List<Map<String, Object>> errBills = new ArrayList<>();
        for (String id : err) errBills.add(Map.of("BillId", id));
        return ok("ErrBills", errBills);
    }

    /**
     * New unit prices (meter fees, type 1) or amounts (other types) of one fee for tenants of a
     * house: every unpaid bill of each tenant gets the price (a meter line keeps its share of the
     * reading: its amount changes with the price), and the new name and unit when sent.
     */
    private static Object updPrice(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String house = r.str("HouseId"), name = r.str("FeeTempName"), newName = r.str("NewFeeTempName");
        int type = r.num("FeeTempType");
        if (!r.has("NewFeeTempName")) newName = name;
        if (newName.isEmpty()) return fail("PARAMETER_ERROR", "请输入费用名称");
        JsonElement tenants = r.json("Tenants");
        for (JsonElement e : tenants.isJsonArray() ? tenants.getAsJsonArray() : new JsonArray()) {
            JsonObject t = e.getAsJsonObject();
            double price = round2(t.get("newPrice").getAsDouble());
            for (Map<String, Object> f : st.query(uid, "select f.*, b.id bid from T_BillFee f join T_BILL b on b.id = f.BillId"
                    + " join T_CUSTOMER c on c.id = b.customerId join T_ROOM m on m.id = c.roomId"
                    + " where c.id=? and m.houseId=? and b.toAccount=0 and f.FeeTempName=? and f.FeeTempType=?",
                    t.get("TenantId").getAsString(), house, name, type)) {
                double oldPrice = num(f.get("FeeTempPrice")), used = num(f.get("FeeTempThisValue")) - num(f.get("FeeTempLastValue"));
                if (type == 1) {
                    double money = oldPrice != 0 ? num(f.get("FeeTempMoney")) / oldPrice * price : used * price;
                    st.exec(uid, "update T_BillFee set FeeTempPrice=?, FeeTempMoney=?, FeeTempUnit=?, FeeTempName=? where Id=?",
                            price, round2(money), r.num("NewFeeTempUnit"), newName, f.get("Id"));
                } else {
                    st.exec(uid, "update T_BillFee set FeeTempMoney=?, FeeTempName=? where Id=?", price, newName, f.get("Id"));
                }
                billChanged(st, uid, str(f.get("bid")));
            }
        }
        return ok();
    }

    /**
     * The rooms of a house with their tenants and the unpaid bill of the category each would get a
     * new fee on (HasBill 0: none, or no tenant), with the last reading of the fee named
     * FeeTempName (BeginValue).
     * target, when given, collects tenant id -> that bill.
     */
    private static List<Map<String, Object>> roomsForFee(RentServer.Req r, Map<String, Map<String, Object>> target) {
        Store st = r.st();
        int uid = r.user();
        String feeName = r.str("FeeTempName");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : st.query(uid, "select c.id cid, c.name, m.id rid, m.roomName, h.houseName from T_ROOM m"
                + " join T_HOUSE h on h.id = m.houseId left join T_CUSTOMER c on c.roomId = m.id where m.houseId=?"
                + " order by m.orderNum desc, m.id desc", r.str("HouseId"))) {
            Map<String, Object> b = st.one(uid, "select * from T_BILL where customerId=? and toAccount=0 and BillCategory=?"
                    + " order by rentDay desc", c.get("cid"), r.num("BillCategory"));
            Map<String, Object> last = st.one(uid, "select f.FeeTempThisValue v from T_BillFee f join T_BILL b on b.id = f.BillId"
                    + " where b.customerId=? and f.FeeTempName=? and f.FeeTempType=1 order by b.rentDay desc", c.get("cid"), feeName);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RoomId", str(c.get("rid")));
            m.put("RoomName", str(c.get("roomName")));
            m.put("TenantId", str(c.get("cid")));
            m.put("TenantName", str(c.get("name")));
            m.put("HouseName", str(c.get("houseName")));
            m.put("HasBill", b == null ? 0 : 1);
            m.put("BeginValue", last == null ? 0 : num(last.get("v")));
            m.put("RentDay", b == null ? "" : str(b.get("rentDay")));
            m.put("BillType", b == null ? 0 : (int) num(b.get("billType")));
            m.put("BillCategory", r.num("BillCategory"));
            m.put("TotalMoney", b == null ? 0 : round2(total(st, uid, b)));
            out.add(m);
            if (target != null && b != null) target.put(str(c.get("cid")), b);
        }
        return out;
    }

    /**
     * Adds one fee to the unpaid bill of the category of each tenant sent (a meter fee starts at
     * its BeginValue with no use). A tenant without such a bill, or whose bill has a fee of that
     * name already, is answered in FailureBills.
     */
    private static Object addFees(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        String name = r.str("FeeTempName");
        int type = r.num("FeeTempType");
        if (name.isEmpty()) return fail("PARAMETER_ERROR", "请输入费用名称");
        Map<String, Map<String, Object>> bills = new LinkedHashMap<>();
        Map<String, Map<String, Object>> rooms = new LinkedHashMap<>();
        for (Map<String, Object> m : roomsForFee(r, bills)) rooms.put(str(m.get("TenantId")), m);
        List<Map<String, Object>> failed = new ArrayList<>();
        JsonElement sent = r.json("Rooms");
        for (JsonElement e : sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String tenant = o.get("TenantId").getAsString();
            Map<String, Object> b = bills.get(tenant);
            if (b == null || st.one(uid, "select Id from T_BillFee where BillId=? and FeeTempName=?", b.get("id"), name) != null) {
                Map<String, Object> m = rooms.containsKey(tenant) ? rooms.get(tenant) : new LinkedHashMap<>();
                if (m.isEmpty()) {
                    m.put("RoomId", o.get("RoomId").getAsString());
                    m.put("RoomName", o.get("RoomName").getAsString());
                    m.put("TenantId", tenant);
                    m.put("TenantName", o.get("TenantName").getAsString());
                }
                failed.add(m);
                continue;
            }
            double price = round2(o.get("FeeTempPrice").getAsDouble()), begin = o.get("BeginValue").getAsDouble();
            double floor = round2(o.get("FloorPrice").getAsDouble());
            JsonObject line = new JsonObject();
            line.addProperty("FeeTempName", name);
            line.addProperty("FeeTempType", type);
            line.addProperty("FeeTempUnit", r.num("FeeTempUnit"));
            line.addProperty("FeeTempPrice", type == 1 ? price : 0);
            line.addProperty("FeeTempMoney", type == 1 ? 0 : price);
            line.addProperty("FeeTempLastValue", type == 1 ? begin : 0);
            line.addProperty("FeeTempThisValue", type == 1 ? begin : 0);
            line.addProperty("FloorPrice", type == 1 ? floor : 0);
            line.addProperty("FloorPriceSwitch", type == 1 && floor > 0 ? 1 : 0);
            JsonArray detail = new JsonArray();
            detail.add(line);
            BillEndpoints.saveFees(st, uid, str(b.get("id")), detail, false, false);
            billChanged(st, uid, str(b.get("id")));
        }
        return ok("FailureBills", failed);
    }

    // ---------------------------------------------------------------- smart meters

    /**
     * The meter lines of the unpaid bills of the house's rooms that have a smart meter bound for
     * the fee. The readings would come from the meters' vendors, whose servers can't be reached
     * here: each line shows the reading stored on the bill.
     */
    private static List<Map<String, Object>> smartReadings(Store st, int uid, String houseId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : st.query(uid, "select f.*, m.roomName, c.name tenantName, b.rentDay, s.Code, s.Type"
                + " from T_SmartMeterBind sb join T_SmartMeter s on s.SmartMeterId = sb.SmartMeterId"
                + " join T_ROOM m on m.id = sb.RoomId join T_CUSTOMER c on c.roomId = m.id"
                + " join T_BILL b on b.customerId = c.id and b.toAccount=0"
                + " join T_BillFee f on f.BillId = b.id and f.FeeTempName = sb.FeeTempName and f.FeeTempType=1"
                + " where m.houseId=? order by m.orderNum desc, m.id, b.rentDay desc", houseId)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RoomName", str(f.get("roomName")));
            m.put("DeviceName", (num(f.get("Type")) == 0 ? "智能水表 " : "智能电表 ") + str(f.get("Code")));
            m.put("TenantName", str(f.get("tenantName")));
            m.put("RentDay", str(f.get("rentDay")));
            m.put("BillFeeDetailId", str(f.get("Id")));
            m.put("FeeTempName", str(f.get("FeeTempName")));
            m.put("FeeTempLastValue", num(f.get("FeeTempLastValue")));
            m.put("FeeTempThisValue", num(f.get("FeeTempThisValue")));
            m.put("feeTempId", (int) num(f.get("FeeTempId")));
            out.add(m);
        }
        return out;
    }

    /**
     * Readings typed for smart meter lines ({BillFeeDetailId, FeeTempLastValue,
     * FeeTempThisValue}): each line of an unpaid bill of the house gets them, and its amount is
     * the use times the price, shared among the room's tenants by their head count.
     */
    private static Object saveSmartReadings(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        JsonElement list = r.json("List");
        List<Object[]> updates = new ArrayList<>();
        for (JsonElement e : list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> f = st.one(uid, "select f.*, c.totalCustomer, c.roomId, b.toAccount from T_BillFee f"
                    + " join T_BILL b on b.id = f.BillId join T_CUSTOMER c on c.id = b.customerId join T_ROOM m on m.id = c.roomId"
                    + " where f.Id=? and m.houseId=?", o.get("BillFeeDetailId").getAsString(), r.str("HouseId"));
            if (f == null || num(f.get("toAccount")) != 0) return fail("BILL_DELETEDORTOAACOUNT", "账单已删除或已到账");
            double last = o.get("FeeTempLastValue").getAsDouble(), now = o.get("FeeTempThisValue").getAsDouble();
            if (now < last) return fail("PARAMETER_ERROR", "本期表读数不能小于上期表读数");
            Map<String, Object> heads = st.one(uid, "select total(totalCustomer) n from T_CUSTOMER where roomId=?", f.get("roomId"));
            double share = Math.max(1, num(f.get("totalCustomer"))) / Math.max(1, num(heads.get("n")));
            updates.add(new Object[]{last, now, round2((now - last) * num(f.get("FeeTempPrice")) * Math.min(1, share)),
                    Store.today(), f.get("Id"), f.get("BillId")});
        }
        for (Object[] u : updates) {
            st.exec(uid, "update T_BillFee set FeeTempLastValue=?, FeeTempThisValue=?, FeeTempMoney=?, ReadingDate=? where Id=?",
                    u[0], u[1], u[2], u[3], u[4]);
            if ((double) u[1] > (double) u[0]) st.exec(uid, "update T_BILL set readingStatus=1 where id=?", u[5]);
            billChanged(st, uid, str(u[5]));
        }
        return ok("List", smartReadings(st, uid, r.str("HouseId")));
    }

    /**
     * Binds smart meters to rooms (RoomArr: code, type, roomId, feeTempName) and stores the fee
     * lines of the bills the change of meter touched (BillArr: billId and all its lines). A code
     * already in use, or a room's fee that has a meter already, is refused.
     */
    private static Object addSmartMeters(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        JsonElement rooms = r.json("RoomArr"), bills = r.json("BillArr");
        if (!rooms.isJsonArray() || rooms.getAsJsonArray().size() == 0) return fail("PARAMETER_ERROR", "请添加智能表");
        for (JsonElement e : rooms.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String code = o.get("code").getAsString().trim();
            if (code.isEmpty()) return fail("PARAMETER_ERROR", "请输入编号");
            if (st.one(uid, "select SmartMeterId from T_SmartMeter where Code=?", code) != null) {
                return fail("EXISTS", "编号为" + code + "的智能表已添加");
            }
            if (st.one(uid, "select id from T_ROOM where id=?", o.get("roomId").getAsString()) == null) {
                return fail("ROOMDELETED", "房间已被删除");
            }
            if (st.one(uid, "select SmartMeterBindId from T_SmartMeterBind where RoomId=? and FeeTempName=?",
                    o.get("roomId").getAsString(), o.get("feeTempName").getAsString()) != null) {
                return fail("EXISTS", "该房间的" + o.get("feeTempName").getAsString() + "已绑定智能表");
            }
        }
        for (JsonElement e : bills.isJsonArray() ? bills.getAsJsonArray() : new JsonArray()) {
            String id = e.getAsJsonObject().get("billId").getAsString();
            Object conflict = unpaid(st, uid, id);
            if (conflict != null) return conflict;
        }
        List<Map<String, Object>> ids = new ArrayList<>();
        for (JsonElement e : rooms.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            int meterId = st.nextId("T_SmartMeter"), bindId = st.nextId("T_SmartMeterBind");
            Map<String, Object> meter = new LinkedHashMap<>();
            meter.put("SmartMeterId", meterId);
            meter.put("Code", o.get("code").getAsString().trim());
            meter.put("Type", o.get("type").getAsInt());
            st.put(uid, "T_SmartMeter", meter);
            Map<String, Object> bind = new LinkedHashMap<>();
            bind.put("SmartMeterBindId", bindId);
            bind.put("SmartMeterId", meterId);
            bind.put("RoomId", o.get("roomId").getAsString());
            bind.put("FeeTempName", o.get("feeTempName").getAsString());
            st.put(uid, "T_SmartMeterBind", bind);
            st.changed(uid, SMART_METERS, meterId);
            ids.add(Map.of("code", meter.get("Code"), "smartMeterId", meterId, "smartMeterBindId", bindId));
        }
        for (JsonElement e : bills.isJsonArray() ? bills.getAsJsonArray() : new JsonArray()) {
            JsonObject b = e.getAsJsonObject();
            String id = b.get("billId").getAsString();
            st.exec(uid, "delete from T_BillFee where BillId=?", id);
            BillEndpoints.saveFees(st, uid, id, b.getAsJsonArray("details"), false, false);
            billChanged(st, uid, id);
        }
        return ok("idArr", ids);
    }

    /** Corrects a smart meter's number and the fee it reads. */
    private static Object updSmartMeter(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int id = r.num("SmartMeterId");
        String code = r.str("Code");
        if (st.one(uid, "select SmartMeterId from T_SmartMeter where SmartMeterId=?", id) == null) {
            return fail("NOT_FOUND", "该智能表已删除");
        }
        if (code.isEmpty()) return fail("PARAMETER_ERROR", "请输入编号");
        if (st.one(uid, "select SmartMeterId from T_SmartMeter where Code=? and SmartMeterId<>?", code, id) != null) {
            return fail("EXISTS", "编号为" + code + "的智能表已添加");
        }
        st.exec(uid, "update T_SmartMeter set Code=? where SmartMeterId=?", code, id);
        if (!r.str("FeeTempName").isEmpty()) {
            st.exec(uid, "update T_SmartMeterBind set FeeTempName=? where SmartMeterId=?", r.str("FeeTempName"), id);
        }
        st.changed(uid, SMART_METERS, id);
        return ok();
    }

    private static Object delSmartMeter(RentServer.Req r) {
        int id = r.num("SmartMeterId");
        r.st().exec(r.user(), "delete from T_SmartMeterBind where SmartMeterId=?", id);
        r.st().remove(r.user(), SMART_METERS, "T_SmartMeter", "SmartMeterId", id);
        return ok();
    }

    // ---------------------------------------------------------------- master meters

    private static void mainMeterTables(Store st) {
        st.exec("create table if not exists main_meters(Id integer primary key autoincrement, UserId integer,"
                + " Name text, HouseId text, RoomIds text, BranchNames text, Price real, Unit integer)");
        st.exec("create table if not exists main_meter_logs(Id integer primary key autoincrement, MainMeterId integer,"
                + " ReadingDate text, Price real, LastValue real, CurValue real)");
    }

    private static Map<String, Object> mainMeterRow(RentServer.Req r, int id) {
        mainMeterTables(r.st());
        return r.st().one("select * from main_meters where Id=? and UserId=?", id, r.user());
    }

    /** A master meter as the app reads it: its house, rooms (none chosen, or all: the whole house) and sub-meters. */
    private static Map<String, Object> mainMeter(Store st, int uid, Map<String, Object> mm) {
        String houseId = str(mm.get("HouseId"));
        Map<String, Object> house = st.one(uid, "select * from T_HOUSE where id=?", houseId);
        List<String> roomIds = meterRooms(st, uid, mm), branches = strings(mm.get("BranchNames"));
        List<Map<String, Object>> rooms = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String rid : roomIds) {
            Map<String, Object> room = st.one(uid, "select roomName from T_ROOM where id=?", rid);
            rooms.add(Map.of("RoomId", rid, "RoomName", str(room.get("roomName"))));
            names.add(str(room.get("roomName")));
        }
        Map<String, Object> count = st.one(uid, "select count(*) n from T_ROOM where houseId=?", houseId);
        boolean whole = strings(mm.get("RoomIds")).isEmpty() || roomIds.size() == (int) num(count.get("n"));
        List<Map<String, Object>> branchArray = new ArrayList<>();
        for (String b : branches) branchArray.add(Map.of("BranchName", b));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("MainMeterId", ((Number) mm.get("Id")).intValue());
        m.put("HouseId", houseId);
        m.put("HouseName", house == null ? "" : str(house.get("houseName")));
        m.put("MainMeterName", str(mm.get("Name")));
        m.put("RoomName", whole ? "整栋" : String.join("、", names));
        m.put("BranchMeter", String.join("、", branches));
        m.put("Price", num(mm.get("Price")));
        m.put("Unit", (int) num(mm.get("Unit")));
        m.put("HouseType", whole ? 0 : 1);
        m.put("MainMeterLogCount", String.valueOf(((Number) st.one("select count(*) n from main_meter_logs where MainMeterId=?",
                mm.get("Id")).get("n")).intValue()));
        m.put("RoomIds", roomIds);
        m.put("BranchNames", branches);
        m.put("HouseArray", rooms);
        m.put("BranchArray", branchArray);
        return m;
    }

    /** The rooms a master meter covers that are still there (no rooms chosen: the whole house). */
    private static List<String> meterRooms(Store st, int uid, Map<String, Object> mm) {
        List<String> ids = strings(mm.get("RoomIds")), out = new ArrayList<>();
        for (Map<String, Object> m : st.query(uid, "select id from T_ROOM where houseId=? order by orderNum desc, id", mm.get("HouseId"))) {
            if (ids.isEmpty() || ids.contains(str(m.get("id")))) out.add(str(m.get("id")));
        }
        return out;
    }

    private static Object mainMeterList(RentServer.Req r) {
        mainMeterTables(r.st());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> mm : r.st().query("select * from main_meters where UserId=? order by HouseId, Id", r.user())) {
            list.add(mainMeter(r.st(), r.user(), mm));
        }
        return ok("list", list);
    }

    private static Object mainMeterInfo(RentServer.Req r) {
        Map<String, Object> mm = mainMeterRow(r, r.num("MainMeterId"));
        return mm == null ? fail("NOT_FOUND", "该总表已删除") : ok("MainMeter", mainMeter(r.st(), r.user(), mm));
    }

    /**
     * A master meter's name, house, rooms and sub-meter names (the meter fees of those rooms),
     * price and unit; on an update, RoomIds and BranchNames "[]" keep the ones it has.
     */
    private static Object saveMainMeter(RentServer.Req r, boolean add) {
        Store st = r.st();
        int uid = r.user();
        mainMeterTables(st);
        Map<String, Object> old = add ? null : mainMeterRow(r, r.num("MainMeterId"));
        if (!add && old == null) return fail("NOT_FOUND", "该总表已删除");
        String name = r.str("MainMeterName"), house = r.str("HouseId");
        List<String> rooms = strings(r.str("RoomIds")), branches = strings(r.str("BranchNames"));
        if (old != null && rooms.isEmpty() && branches.isEmpty()) {
            rooms = strings(old.get("RoomIds"));
            branches = strings(old.get("BranchNames"));
        }
        if (name.isEmpty()) return fail("PARAMETER_ERROR", "请填写总表名称");
        if (st.one(uid, "select id from T_HOUSE where id=?", house) == null) return fail("HOUSEDELETED", "房产已被删除");
        if (branches.isEmpty()) return fail("PARAMETER_ERROR", "请选择关联分表");
        if (r.dbl("Price") <= 0) return fail("PARAMETER_ERROR", "请输入单价");
        String roomJson = RentServer.GSON.toJson(rooms), branchJson = RentServer.GSON.toJson(branches);
        int id;
        if (add) {
            st.exec("insert into main_meters(UserId, Name, HouseId, RoomIds, BranchNames, Price, Unit) values (?,?,?,?,?,?,?)",
                    uid, name, house, roomJson, branchJson, r.dbl("Price"), r.num("Unit"));
            id = ((Number) st.one("select max(Id) id from main_meters where UserId=?", uid).get("id")).intValue();
        } else {
            id = r.num("MainMeterId");
            st.exec("update main_meters set Name=?, HouseId=?, RoomIds=?, BranchNames=?, Price=?, Unit=? where Id=?",
                    name, house, roomJson, branchJson, r.dbl("Price"), r.num("Unit"), id);
        }
        return ok("MainMeter", mainMeter(st, uid, mainMeterRow(r, id)));
    }

    private static Object delMainMeter(RentServer.Req r) {
        Map<String, Object> mm = mainMeterRow(r, r.num("MainMeterId"));
        if (mm == null) return fail("NOT_FOUND", "该总表已删除");
        r.st().exec("delete from main_meter_logs where MainMeterId=?", mm.get("Id"));
        r.st().exec("delete from main_meters where Id=?", mm.get("Id"));
        return ok();
    }

    /** The houses and their rooms a master meter can cover. */
    private static Object meterHouses(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : st.query(uid, "select id, houseName from T_HOUSE order by orderNum desc")) {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> m : st.query(uid, "select id, roomName from T_ROOM where houseId=? order by orderNum desc, id",
                    h.get("id"))) {
                rooms.add(Map.of("RoomId", str(m.get("id")), "RoomName", str(m.get("roomName")), "Bind", 0));
            }
            out.add(Map.of("HouseId", str(h.get("id")), "HouseName", str(h.get("houseName")), "Bind", 0, "Rooms", rooms));
        }
        return ok("House", out);
    }

    private static Object mainMeterNames(RentServer.Req r) {
        mainMeterTables(r.st());
        List<String> names = new ArrayList<>();
        for (Map<String, Object> m : r.st().query("select distinct Name from main_meters where UserId=? order by Name", r.user())) {
            names.add(str(m.get("Name")));
        }
        return ok("MainMeterNames", names);
    }

    /**
     * Per master meter (one name, or all with "-1"), in a date range: the use and amount read on
     * the meter against those of its sub-meters (the meter lines of those names on its rooms'
     * bills, by reading date), and the difference (with its share of the master meter's).
     */
    private static Object meterReport(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        mainMeterTables(st);
        String from = r.str("StartDate"), to = r.str("EndDate"), name = r.str("MainMeterName");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> mm : st.query("select * from main_meters where UserId=? and (?='-1' or ?='' or Name=?) order by Id",
                uid, name, name, name)) {
            Map<String, Object> main = st.one("select total(CurValue - LastValue) used, total((CurValue - LastValue) * Price) money"
                    + " from main_meter_logs where MainMeterId=? and ReadingDate>=? and ReadingDate<=?", mm.get("Id"), from, to);
            double used = 0, money = 0;
            List<String> branches = strings(mm.get("BranchNames"));
            List<String> rooms = meterRooms(st, uid, mm);
            for (String room : rooms) {
                for (Map<String, Object> f : st.query(uid, "select f.* from T_BillFee f join T_BILL b on b.id = f.BillId"
                        + " join T_CUSTOMER c on c.id = b.customerId where c.roomId=? and f.FeeTempType=1"
                        + " and substr(f.ReadingDate, 1, 10)>=? and substr(f.ReadingDate, 1, 10)<=?", room, from, to)) {
                    if (!branches.contains(str(f.get("FeeTempName")))) continue;
                    used += num(f.get("FeeTempThisValue")) - num(f.get("FeeTempLastValue"));
                    money += num(f.get("FeeTempMoney"));
                }
            }
            for (Map<String, Object> f : st.query(uid, "select f.*, h.RoomId from T_BillFee f join T_BILL b on b.id = f.BillId"
                    + " join T_CUSTOMER_HISTORY h on h.id = b.customerId where f.FeeTempType=1"
                    + " and substr(f.ReadingDate, 1, 10)>=? and substr(f.ReadingDate, 1, 10)<=?", from, to)) {
                if (!branches.contains(str(f.get("FeeTempName"))) || !rooms.contains(str(f.get("RoomId")))) continue;
                used += num(f.get("FeeTempThisValue")) - num(f.get("FeeTempLastValue"));
                money += num(f.get("FeeTempMoney"));
            }
            double mainUsed = round2(num(main.get("used"))), mainMoney = round2(num(main.get("money")));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("MainMeterId", ((Number) mm.get("Id")).intValue());
            m.put("MainMeterName", str(mm.get("Name")));
            m.put("Amount_BranchMeter", SyncModules.str(round2(used)));
            m.put("Amount_MainMeter", SyncModules.str(mainUsed));
            m.put("Amount_Diff", diff(mainUsed, round2(used)));
            m.put("Money_BranchMeter", SyncModules.str(round2(money)));
            m.put("Money_MainMeter", SyncModules.str(mainMoney));
            m.put("Money_Diff", diff(mainMoney, round2(money)));
            out.add(m);
        }
        return ok("report", out);
    }

    /** "604.89 (-24.39%)": the master meter's value less the sub-meters', and its share lost. */
    private static String diff(double main, double branch) {
        double d = round2(main - branch);
        return SyncModules.str(d) + (main == 0 ? "" : String.format(" (%.2f%%)", -d * 100 / main));
    }

    private static Object mainMeterLogs(RentServer.Req r) {
        Map<String, Object> mm = mainMeterRow(r, r.num("MainMeterId"));
        if (mm == null) return fail("NOT_FOUND", "该总表已删除");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : r.st().query("select * from main_meter_logs where MainMeterId=? order by ReadingDate desc, Id desc",
                mm.get("Id"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("MainMeterLogId", ((Number) l.get("Id")).intValue());
            m.put("ReadingDate", str(l.get("ReadingDate")));
            m.put("Price", num(l.get("Price")));
            m.put("Unit", (int) num(mm.get("Unit")));
            m.put("LastValue", num(l.get("LastValue")));
            m.put("CurValue", num(l.get("CurValue")));
            m.put("UsedValue", round2(num(l.get("CurValue")) - num(l.get("LastValue"))));
            out.add(m);
        }
        return ok("MainMeterLogList", out);
    }

    /** A reading of a master meter (new: MainMeterId; corrected: MainMeterLogId). */
    private static Object saveMainMeterLog(RentServer.Req r, boolean add) {
        Store st = r.st();
        mainMeterTables(st);
        Map<String, Object> log = add ? null : st.one("select l.* from main_meter_logs l join main_meters m on m.Id = l.MainMeterId"
                + " where l.Id=? and m.UserId=?", r.num("MainMeterLogId"), r.user());
        if (!add && log == null) return fail("NOT_FOUND", "该抄表记录已删除");
        if (add && mainMeterRow(r, r.num("MainMeterId")) == null) return fail("NOT_FOUND", "该总表已删除");
        if (date(r.str("ReadingDate")) == null) return fail("PARAMETER_ERROR", "请选择抄表日期");
        if (r.dbl("CurValue") < r.dbl("LastValue")) return fail("PARAMETER_ERROR", "本期读数不能小于上期读数");
        if (add) {
            st.exec("insert into main_meter_logs(MainMeterId, ReadingDate, Price, LastValue, CurValue) values (?,?,?,?,?)",
                    r.num("MainMeterId"), r.str("ReadingDate"), r.dbl("Price"), r.dbl("LastValue"), r.dbl("CurValue"));
        } else {
            st.exec("update main_meter_logs set ReadingDate=?, Price=?, LastValue=?, CurValue=? where Id=?",
                    r.str("ReadingDate"), r.dbl("Price"), r.dbl("LastValue"), r.dbl("CurValue"), log.get("Id"));
        }
        return ok();
    }

    private static Object delMainMeterLog(RentServer.Req r) {
        mainMeterTables(r.st());
        int n = r.st().exec("delete from main_meter_logs where Id=? and MainMeterId in (select Id from main_meters where UserId=?)",
                r.num("MainMeterLogId"), r.user());
        return n == 0 ? fail("NOT_FOUND", "该抄表记录已删除") : ok();
    }

    // ---------------------------------------------------------------- idle rooms

    /** A room's record: from its creation (or its first tenant, if earlier); its stays [from, to). */
    private static final class Room {
        String id, name, houseId, houseName;
        LocalDate start;
        final List<Stay> stays = new ArrayList<>();
    }

    private static final class Stay {
        String tenantId, tenantName;
        LocalDate from, to;     // to: the day the room is free again (exclusive)
    }

    /** The rooms of a house ("-1" or "": all houses) with their tenants' stays. */
    static List<Room> rooms(Store st, int uid, String houseId, String roomId) {
        LocalDate today = LocalDate.now();
        List<Room> out = new ArrayList<>();
        for (Map<String, Object> m : st.query(uid, "select m.*, h.houseName from T_ROOM m join T_HOUSE h on h.id = m.houseId"
                + " where (?='-1' or ?='' or m.houseId=?) and (?='-1' or ?='' or m.id=?) order by h.orderNum desc, m.orderNum desc, m.id",
                houseId, houseId, houseId, roomId, roomId, roomId)) {
            Room room = new Room();
            room.id = str(m.get("id"));
            room.name = str(m.get("roomName"));
            room.houseId = str(m.get("houseId"));
            room.houseName = str(m.get("houseName"));
            room.start = date(str(m.get("createTime")));
            if (room.start == null) room.start = today;
            for (Map<String, Object> c : st.query(uid, "select id, name, rentalStartDate, null relieveDate from T_CUSTOMER where roomId=?"
                    + " union all select id, customerName, rentalStartDate, relieveDate from T_CUSTOMER_HISTORY where RoomId=?",
                    room.id, room.id)) {
                Stay s = new Stay();
                s.tenantId = str(c.get("id"));
                s.tenantName = str(c.get("name"));
                s.from = date(str(c.get("rentalStartDate")));
                s.to = c.get("relieveDate") == null ? today.plusDays(1) : date(str(c.get("relieveDate")));
                if (s.from == null || s.to == null || !s.to.isAfter(s.from)) continue;
                room.stays.add(s);
                if (s.from.isBefore(room.start)) room.start = s.from;
            }
            room.stays.sort(Comparator.comparing((Stay s) -> s.from));
            out.add(room);
        }
        return out;
    }

    /**
     * {days counted, days rented} of a room in [from, to] (both days included), counting from the
     * room's start until today.
     */
    static long[] days(Room room, LocalDate from, LocalDate to) {
        LocalDate a = from.isBefore(room.start) ? room.start : from;
        LocalDate endExcl = (to.isAfter(LocalDate.now()) ? LocalDate.now() : to).plusDays(1);
        if (!endExcl.isAfter(a)) return new long[]{0, 0};
        long rented = 0;
        LocalDate covered = a;      // stays overlap at most once: count each day once
        for (Stay s : room.stays) {
            LocalDate x = s.from.isBefore(covered) ? covered : s.from, y = s.to.isAfter(endExcl) ? endExcl : s.to;
            if (y.isAfter(x)) {
                rented += ChronoUnit.DAYS.between(x, y);
                covered = y;
            }
        }
        return new long[]{ChronoUnit.DAYS.between(a, endExcl), rented};
    }

    static String rate(long idle, long counted) {
        return String.format("%.2f%%", counted == 0 ? 0.0 : idle * 100.0 / counted);
    }

    private static boolean rentedNow(Room room) {
        LocalDate today = LocalDate.now();
        for (Stay s : room.stays) if (!s.from.isAfter(today) && s.to.isAfter(today)) return true;
        return false;
    }

    /** Rooms and idle rooms (no tenant now), in all and per house. */
    private static Object idleTotal(RentServer.Req r) {
        List<Room> rooms = rooms(r.st(), r.user(), "-1", "-1");
        Map<String, int[]> houses = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, Object> h : r.st().query(r.user(), "select id, houseName from T_HOUSE order by orderNum desc")) {
            houses.put(str(h.get("id")), new int[2]);
            names.put(str(h.get("id")), str(h.get("houseName")));
        }
        int all = 0, idle = 0;
        for (Room room : rooms) {
            boolean free = r.st().one(r.user(), "select id from T_CUSTOMER where roomId=?", room.id) == null;
            int[] h = houses.get(room.houseId);
            h[0]++;
            all++;
            if (free) {
                h[1]++;
                idle++;
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, int[]> h : houses.entrySet()) {
            list.add(Map.of("house_id", h.getKey(), "house_name", names.get(h.getKey()), "room_cnt", h.getValue()[0],
                    "room_idle_cnt", h.getValue()[1], "room_idle_rt", rate(h.getValue()[1], h.getValue()[0])));
        }
        return ok("totalIdle", Map.of("room_cnt", all, "room_idle_cnt", idle, "room_idle_rt", rate(idle, all), "houses", list));
    }

    /**
     * A house's rooms: idle now for (idle_days), idle in all (total_idle_days) of the days on
     * record (ct_days), rented days and the idle rate.
     */
    private static Object idleByHouse(RentServer.Req r) {
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Room room : rooms(r.st(), r.user(), r.str("HouseId"), "-1")) {
            long[] d = days(room, room.start, today);
            long idleNow = 0;
            if (!rentedNow(room)) {
                LocalDate since = room.start;
                for (Stay s : room.stays) if (!s.to.isAfter(today) && s.to.isAfter(since)) since = s.to;
                idleNow = ChronoUnit.DAYS.between(since, today) + 1;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("room_id", room.id);
            m.put("room_name", room.name);
            m.put("idle_days", String.valueOf(idleNow));
            m.put("total_idle_days", String.valueOf(d[0] - d[1]));
            m.put("ct_days", String.valueOf(d[0]));
            m.put("rent_days", (int) d[1]);
            m.put("idle_rt", rate(d[0] - d[1], d[0]));
            out.add(m);
        }
        return ok("rooms", out);
    }

    /** A room's history, newest first: each stay (with its tenant) and each idle time between. */
    private static Object idleDetail(RentServer.Req r) {
        LocalDate today = LocalDate.now();
        List<Room> rooms = rooms(r.st(), r.user(), "-1", r.str("RoomId"));
        if (rooms.isEmpty()) return fail("ROOMDELETED", "房间已被删除");
        Room room = rooms.get(0);
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate free = room.start;
        for (Stay s : room.stays) {
            if (s.from.isAfter(today)) break;
            if (s.from.isAfter(free)) out.add(0, period("", "闲置", free, s.from.minusDays(1)));
            LocalDate last = s.to.isAfter(today) ? today : s.to.minusDays(1);
            out.add(0, period(s.tenantId, s.tenantName, s.from, last));
            if (s.to.isAfter(free)) free = s.to;
        }
        if (!free.isAfter(today)) out.add(0, period("", "闲置", free, today));
        return ok("report", out);
    }

    private static Map<String, Object> period(String tenantId, String name, LocalDate from, LocalDate to) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("TenantId", tenantId);
        m.put("TenantName", name);
        m.put("BeginDate", from.toString());
        m.put("EndDate", to.toString());
        m.put("Days", (int) ChronoUnit.DAYS.between(from, to) + 1);
        return m;
    }

    /**
     * The idle rate of a house (or all) per month of a year, or per year (newest first, back to
     * the first room's start), with the tenants that came and left in each.
     */
    private static Object idleByPeriod(RentServer.Req r, boolean byYear) {
        LocalDate today = LocalDate.now();
        List<Room> rooms = rooms(r.st(), r.user(), r.str("HouseId"), "-1");
        List<LocalDate[]> periods = new ArrayList<>();
        if (byYear) {
            int first = today.getYear();
            for (Room room : rooms) first = Math.min(first, room.start.getYear());
            for (int y = today.getYear(); y >= first; y--) periods.add(new LocalDate[]{LocalDate.of(y, 1, 1), LocalDate.of(y, 12, 31)});
        } else {
            int y = r.num("Year");
            for (int mo = 1; mo <= 12 && y > 0 && !LocalDate.of(y, mo, 1).isAfter(today); mo++) {
                LocalDate a = LocalDate.of(y, mo, 1);
                periods.add(new LocalDate[]{a, a.plusMonths(1).minusDays(1)});
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (LocalDate[] p : periods) {
            long counted = 0, rented = 0;
            int in = 0, left = 0;
            for (Room room : rooms) {
                long[] d = days(room, p[0], p[1]);
                counted += d[0];
                rented += d[1];
                for (Stay s : room.stays) {
                    if (!s.from.isBefore(p[0]) && !s.from.isAfter(p[1])) in++;
                    if (!s.to.isAfter(today) && !s.to.isBefore(p[0]) && !s.to.isAfter(p[1])) left++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("year", p[0].getYear() + "年");
            m.put("month", byYear ? "" : p[0].getMonthValue() + "月");
            m.put("idle_rt", rate(counted - rented, counted));
            m.put("idle_days", String.valueOf(counted - rented));
            m.put("ct_days", String.valueOf(counted));
            m.put("rent_days", (int) rented);
            m.put("new_tenant", String.valueOf(in));
            m.put("checkout_tenant", String.valueOf(left));
            out.add(m);
        }
        return ok("report", out);
    }

    /** Idle and rented days per room, by house, in a month (Month 1..12) or a whole year (-1). */
    private static Object idleRateDetail(RentServer.Req r) {
        int y = r.num("Year"), mo = r.num("Month");
        if (y <= 0) return fail("PARAMETER_ERROR", "请选择年份");
        LocalDate from = mo >= 1 && mo <= 12 ? LocalDate.of(y, mo, 1) : LocalDate.of(y, 1, 1);
        LocalDate to = mo >= 1 && mo <= 12 ? from.plusMonths(1).minusDays(1) : LocalDate.of(y, 12, 31);
        Map<String, Map<String, Object>> houses = new LinkedHashMap<>();
        String roomId = r.str("RoomId");
        for (Room room : rooms(r.st(), r.user(), r.str("HouseId"), roomId.equals("-1") ? "-1" : roomId)) {
            long[] d = days(room, from, to);
            Map<String, Object> h = houses.computeIfAbsent(room.houseId, k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("house_name", room.houseName);
                m.put("rooms", new ArrayList<Map<String, Object>>());
                return m;
            });
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) h.get("rooms");
            list.add(Map.of("room_id", room.id, "room_name", room.name, "idle_days", (int) (d[0] - d[1]), "rent_days", (int) d[1]));
        }
        return ok("houses", new ArrayList<>(houses.values()));
    }

    // ---------------------------------------------------------------- bills

    /** null when the bill is there and unpaid, else the conflict the app answers with a sync. */
    private static Object unpaid(Store st, int uid, String billId) {
        Map<String, Object> b = st.one(uid, "select toAccount from T_BILL where id=?", billId);
        if (b == null) return fail("BILLDELETED", "账单已被删除");
        if (num(b.get("toAccount")) != 0) return fail("BILLTOACCOUNT", "账单已到账");
        return null;
    }

    private static List<Map<String, Object>> fees(Store st, int uid, Map<String, Object> bill) {
        return st.query(uid, "select * from T_BillFee where BillId=?", bill.get("id"));
    }

    /**
     * A bill's total as the app works it out: its lines (a metered line below its floor price
     * counts the floor price, a deduction (3) counts negative), the rent, the deposit (added on a
     * first bill, paid back on a checkout bill), less the tenant's credit, plus the rounding.
     */
    static double total(Store st, int uid, Map<String, Object> bill) {
        double sum = 0;
        for (Map<String, Object> f : fees(st, uid, bill)) {
            int type = (int) num(f.get("FeeTempType"));
            double money = num(f.get("FeeTempMoney"));
            if (type == 1 && num(f.get("FloorPriceSwitch")) == 1 && money < num(f.get("FloorPrice"))) money = num(f.get("FloorPrice"));
            sum += type == 3 ? -money : money;
        }
        int billType = (int) num(bill.get("billType"));
        double pledge = num(bill.get("pledge"));
        sum += num(bill.get("rent")) + (billType == 1 ? pledge : billType == 2 ? -pledge : 0);
        return round2(sum - num(bill.get("Surplus")) + num(bill.get("RoundMoney")));
    }

    /** The bill's stored total follows its lines, and the change goes to the sync. */
    private static void billChanged(Store st, int uid, String billId) {
        Map<String, Object> b = st.one(uid, "select * from T_BILL where id=?", billId);
        if (b == null) return;
        st.exec(uid, "update T_BILL set totalMeoney=? where id=?", total(st, uid, b), billId);
        st.changed(uid, BILLS, billId);
    }

    /** HouseName, RoomName and TenantName of a bill (from its tenant, else as the bill has them). */
    private static Map<String, Object> billNames(Store st, int uid, Map<String, Object> b) {
        Map<String, Object> c = st.one(uid, "select c.name, m.roomName, h.houseName from T_CUSTOMER c join T_ROOM m on m.id = c.roomId"
                + " join T_HOUSE h on h.id = m.houseId where c.id=?", b.get("customerId"));
        if (c == null) c = st.one(uid, "select customerName name, roomName, houseName from T_CUSTOMER_HISTORY where id=?", b.get("customerId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("HouseName", c == null ? str(b.get("houseName")) : str(c.get("houseName")));
        m.put("RoomName", c == null ? str(b.get("roomName")) : str(c.get("roomName")));
        m.put("TenantName", c == null ? "" : str(c.get("name")));
        return m;
    }

    // ---------------------------------------------------------------- helpers

    /** The day of "yyyy-MM-dd[ ...]" (also "yyyy-M-d"), or null. */
    static LocalDate date(String s) {
        if (s == null) return null;
        String[] p = s.trim().split("[ T]")[0].split("-");
        try {
            return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON array of texts (as stored or sent), empty when absent. */
    private static List<String> strings(Object json) {
        List<String> out = new ArrayList<>();
        String s = str(json);
        if (s.isEmpty()) return out;
        JsonElement e = JsonParser.parseString(s);
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    private static String str(Object v) {
        return SyncModules.str(v);
    }

    private static double num(Object v) {
        return SyncModules.toDouble(v);
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
