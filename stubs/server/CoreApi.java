/*
 * Stand-in for the core endpoints of the app's remote server, part of the replacement server
 * (see RentServer): accounts (SMS codes, register, log in, reset password, tokens, user info),
 * the data download (User/SyncData) and the incremental sync (User/Sync), the account status
 * (Gold/*: an account that has paid nothing and whose time is over; buying, paying and the free
 * trial are refused) and the calls the app makes at start-up (notices, promotions,
 * logs, hide-meter and expiry-reminder settings). There is no SMS here: an issued code is
 * printed on stdout and kept (RentServer.lastCode).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static server.RentServer.Auth.NONE;
import static server.RentServer.Auth.OPTIONAL;
import static server.RentServer.Auth.REQUIRED;
import static server.RentServer.fail;
import static server.RentServer.ok;
import static server.RentServer.route;

/**
 * Maps the app's account, download, status and start-up paths to handlers through
 * RentServer.route, and each handler answers through ok or fail. Verification codes live in the
 * codes table, one row per LoginName and Path. GetCode replaces that row and CheckCode sets its
 * Checked flag. Registering, fast login and a password reset accept only a code issued less than
 * ten minutes earlier, then delete the row, so a password reset needs GetCode, CheckCode and
 * ResetPassword in that order. Each successful registration, login or fast login goes through
 * loggedIn, which stores a fresh token. Several status answers are fixed here: IsFree and FreeDays
 * are 0, CanBuy is "0", and FreeTrial and Pay/NewOrder always refuse.
 */
final class CoreApi {

    /** The app's version (the VersionCode it sends). */
    static final String APP_VERSION = "10.3.2";
    /** Key the app signs User/GetCode with (XUtilsService.getSecretkey). */
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    /** How long an SMS code is valid. */
    private static final long CODE_MILLIS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        route("User/GetCode", NONE, CoreApi::getCode);
        route("User/CheckCode", NONE, CoreApi::checkCode);
        route("User/ActiveUser", NONE, CoreApi::activeUser);
        route("User/Login", NONE, CoreApi::login);
        route("User/FastLogin", NONE, CoreApi::fastLogin);
        route("User/ResetPassword", NONE, CoreApi::resetPassword);
        route("User/GetUserInfo", REQUIRED, CoreApi::userInfo);       // also user/getUserInfo
        route("User/SyncData", REQUIRED, CoreApi::syncData);
        route("User/Sync", REQUIRED, r -> ok("Data", SyncModules.reply(r.st(), r.user(), r.str("SyncModule"))));
        route("Gold/GetGoldInfo", REQUIRED, r -> ok("GoldInfo", goldInfo(r)));
        route("Gold/GetGoldAlert", REQUIRED, CoreApi::goldAlert);
        route("Gold/FreeTrial", REQUIRED, r -> fail("FAILURE", "没有可用的免费试用"));
        route("Pay/NewOrder", REQUIRED, r -> fail("FAILURE", "暂不支持购买，请联系客服"));
        route("Other/GetFDH_Info", OPTIONAL, r -> ok("showFdh", 0, "version", APP_VERSION));   // 0: the FDH tab shows
        route("Other/GetActivity", OPTIONAL, CoreApi::activities);
        route("Notice/GetNotice", OPTIONAL, CoreApi::noticeNow);
        route("other/GetNotice", OPTIONAL, CoreApi::noticeList);
        route("Bill/BillTemplate/GetHideMeter_V2", REQUIRED, CoreApi::hideMeter);
        route("Bill/BillTemplate/UpdHideMeter_V2", REQUIRED, CoreApi::updHideMeter);
        route("RemindGroupSetting/Info", REQUIRED, CoreApi::expireSettings);
        route("RemindGroupSetting/Upd", REQUIRED, CoreApi::updExpireSetting);
        route("Log/AddFirstLog", NONE, r -> log(r, "first", r.p.toString()));
        route("Log/AddLog", NONE, r -> log(r, "op", r.str("OperationName") + " " + r.str("Description")));
        route("Log/AddClientErrorLog", NONE, r -> log(r, "crash", r.str("Error")));
        route("user/ErrLog", NONE, r -> log(r, "error", r.str("ErrMessage")));
    }

    // ---------------------------------------------------------------- accounts

    /**
     * Issues an SMS code. Path: 1 register, 2 reset password, 3 fast login, 4 bind phone,
     * 5 change phone, 6 e-contract, 7 online rent (the caller's own phone, no LoginName).
     */
    private static Object getCode(RentServer.Req r) throws Exception {
        if (!signOk(r)) return fail("PARAMETER_ERROR", "签名错误");
        String path = r.str("Path");
        String name = r.str("LoginName");
        Map<String, Object> acc = r.account();
        if (name.isEmpty() && acc != null) name = mobile(r.st(), acc);
        if (name.isEmpty() || path.isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        Map<String, Object> user = r.st().one("select * from users where LoginName=?", name);
        if ("1".equals(path) && user != null) return fail("EXISTS", "该帐号已注册");
        if (("2".equals(path) || "3".equals(path)) && user == null) return fail("NOT_FOUND", "该用户未注册");
        if (("4".equals(path) || "5".equals(path)) && boundElsewhere(r.st(), name, acc)) {
            return fail("EXISTS", "该手机号已被其他帐号绑定");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.st().exec("REPLACE INTO codes(LoginName, Path, Code, UserId, CreateTime, Checked) VALUES (?,?,?,?,?,0)",
                name, path, code, acc == null ? null : acc.get("Id"), System.currentTimeMillis());
        RentServer.issuedCode(name, code);
        System.out.println("[server] SMS code for " + name + " (Path " + path + "): " + code);
        return ok();
    }

    /** The app signs GetCode: upper-case MD5 of the sorted "k=v&" params + "key=...". */
    private static boolean signOk(RentServer.Req r) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().equals("sign")) sorted.put(e.getKey(), e.getValue());
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) data.append(e.getKey()).append('=').append(e.getValue()).append('&');
        data.append("key=").append(SIGN_KEY);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        boolean good = hex.toString().equals(r.str("sign"));
        if (!good) System.err.println("[server] User/GetCode: bad sign " + r.str("sign"));
        return good;
    }

    private static boolean boundElsewhere(Store st, String phone, Map<String, Object> acc) {
        Map<String, Object> u = st.one("select Id from users where LoginName=?", phone);
        return u != null && (acc == null || !u.get("Id").equals(acc.get("Id")));
    }

    /**
     * Checks a code: null when it is right, else the reply (NOT_FOUND wrong or none, TIME_OUT
     * too old).
     */
    static Map<String, Object> code(Store st, String name, String path, String code, boolean mustBeChecked) {
        Map<String, Object> c = st.one("select * from codes where LoginName=? and Path=?", name, path);
        if (c == null || (!mustBeChecked && !code.equals(c.get("Code")))) {
            return fail("NOT_FOUND", "未找到验证码,请确认验证码是否正确!");
        }
        if (mustBeChecked && ((Number) c.get("Checked")).intValue() != 1) return fail("FAILURE", "请先验证验证码");
        if (System.currentTimeMillis() - ((Number) c.get("CreateTime")).longValue() > CODE_MILLIS) {
            return fail("TIME_OUT", "验证码过期,请重新获取!");
        }
        return null;
    }

    /** GET (LoginName, Code) for a password reset; POST (Path, Code) for the caller's own codes. */
    private static Object checkCode(RentServer.Req r) {
        String path = r.has("Path") ? r.str("Path") : "2";
        String name = r.str("LoginName");
        if (name.isEmpty()) {
            Map<String, Object> acc = r.account();
            if (acc == null) return fail("LOGIN_OVERDUE", "登录已过期，请重新登录");
            Map<String, Object> c = r.st().one("select LoginName from codes where Path=? and UserId=?"
                    + " order by CreateTime desc", path, acc.get("Id"));
            name = c == null ? "" : c.get("LoginName").toString();
        }
        Map<String, Object> bad = code(r.st(), name, path, r.str("Code"), false);
        if (bad != null) return bad;
        r.st().exec("update codes set Checked=1 where LoginName=? and Path=?", name, path);
        return ok();
    }

    /** Registers with the code of Path 1 and logs straight in. */
    private static Object activeUser(RentServer.Req r) {
        Store st = r.st();
        String name = r.str("LoginName");
        if (name.isEmpty() || r.str("Password").isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        if (st.one("select Id from users where LoginName=?", name) != null) return fail("EXISTS", "该帐号已注册");
        Map<String, Object> bad = code(st, name, "1", r.str("UserCode"), false);
        if (bad != null) return bad;
        st.exec("delete from codes where LoginName=? and Path='1'", name);
        st.exec("insert into users(LoginName, Password, AccessType, CreateTime) values (?,?,0,?)",
                name, r.str("Password"), Store.now());
        Map<String, Object> u = st.one("select * from users where LoginName=?", name);
        int id = ((Number) u.get("Id")).intValue();
        st.exec("update users set Owner=? where Id=?", id, id);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", 1);
        boolean phone = name.startsWith("+86");
        info.put("NickName", phone ? name.substring(3).trim() : name);
        info.put("Signature", "");
        info.put("Area", "");
        info.put("PhoneNumber", phone ? name : "");
        info.put("EmailAddress", phone ? "" : name);
        info.put("PasswordIsNil", 0);
        info.put("IconURL", "");
        info.put("WXPayQRCode", "");
        info.put("AccountDescription", "");
        info.put("SwitchOn", 0);
        info.put("RegisterDate", Store.today());
        try {
            st.put(id, "T_UserInfo", info);
            seedAccount(st, id);
        } catch (RuntimeException e) {
            st.exec("delete from users where Id=?", id);
            throw e;
        }
        return loggedIn(st, st.one("select * from users where Id=?", id));
    }

    /** The data a new account starts with (also for accounts made by a QQ login, AccountEndpoints). */
    static void seedAccount(Store st, int id) {
        BillEndpoints.receiptPathDefaults(st, id);
        NoticeEndpoints.seedAccount(st, id);     // its system tenant groups and WeChat templates
        HouseEndpoints.seedAccount(st, id);      // its facility, highlight and requirement lists
    }

    private static Object login(RentServer.Req r) {
        Map<String, Object> u = r.st().one("select * from users where LoginName=?", r.str("LoginName"));
        if (u == null) return fail("NOT_FOUND", "该用户未注册");
        if (!r.str("Password").equals(u.get("Password"))) return fail("FAILURE", "用户名或密码错误");
        return loggedIn(r.st(), u);
    }

    private static Object fastLogin(RentServer.Req r) {
        String name = r.str("LoginName");
        Map<String, Object> bad = code(r.st(), name, "3", r.str("Code"), false);
        if (bad != null) return bad;
        Map<String, Object> u = r.st().one("select * from users where LoginName=?", name);
        if (u == null) return fail("NOT_FOUND", "该用户未注册");
        r.st().exec("delete from codes where LoginName=? and Path='3'", name);
        return loggedIn(r.st(), u);
    }

    /** Sets a new password once the code of Path 2 was checked (User/CheckCode). */
    private static Object resetPassword(RentServer.Req r) {
        String name = r.str("LoginName");
        if (r.str("Password").isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        if (r.st().one("select Id from users where LoginName=?", name) == null) return fail("NOT_FOUND", "该用户未注册");
        Map<String, Object> bad = code(r.st(), name, "2", "", true);
        if (bad != null) return bad;
        r.st().exec("update users set Password=? where LoginName=?", r.str("Password"), name);
        r.st().exec("delete from codes where LoginName=? and Path='2'", name);
        return ok();
    }

    /** A new token for the account: {Result, Access_Token{AccessToken, AccessType}}. */
    static Object loggedIn(Store st, Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.exec("insert into tokens(Token, UserId, CreateTime) values (?,?,?)", token, u.get("Id"), Store.now());
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("AccessToken", token);
        t.put("AccessType", ((Number) u.get("AccessType")).intValue());
        return ok("Access_Token", t);
    }

    private static String mobile(Store st, Map<String, Object> acc) {
        Map<String, Object> info = st.one(((Number) acc.get("Owner")).intValue(), "select * from T_UserInfo limit 1");
        String phone = info == null ? "" : SyncModules.str(info.get("PhoneNumber"));
        if (phone.isEmpty() && acc.get("LoginName").toString().startsWith("+86")) phone = acc.get("LoginName").toString();
        return phone;
    }

    /** user/getUserInfo (and User/GetUserInfo): the profile and the counts of the account's data. */
    private static Object userInfo(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        Map<String, Object> info = st.one(uid, "select * from T_UserInfo limit 1");
        if (info == null) info = new TreeMap<>();
        int houses = count(st, uid, "select count(*) n from T_HOUSE");
        int rooms = count(st, uid, "select count(*) n from T_ROOM");
        int rented = count(st, uid, "select count(distinct roomId) n from T_CUSTOMER");
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("MobileNumber", mobile(st, r.account()));
        u.put("EmailAddress", SyncModules.str(info.get("EmailAddress")));
        for (String k : new String[]{"QQOpenId", "UnionId", "WeChatOpenId", "AppleUserId", "QQNickName",
                "WXNickName", "IconUpdateTime", "CIBuncketName", "CIAppId", "CISign"}) {
            u.put(k, st.setting(((Number) r.account().get("Id")).intValue(), k, ""));   // bound by AccountEndpoints
        }
        u.put("NickName", SyncModules.str(info.get("NickName")));
        u.put("Signature", SyncModules.str(info.get("Signature")));
        u.put("Area", SyncModules.str(info.get("Area")));
        u.put("Icon", SyncModules.str(info.get("IconURL")));
        u.put("SetPassword", SyncModules.toDouble(info.get("PasswordIsNil")) == 0 ? 1 : 0);
        u.put("Switch", (int) SyncModules.toDouble(info.get("SwitchOn")));
        u.put("Description", SyncModules.str(info.get("AccountDescription")));
        u.put("HouseCount", houses);
        u.put("RoomCount", rooms);
        u.put("IdleRoomCount", rooms - rented);
        u.put("RentRoomCount", rented);
        u.put("TenantCount", count(st, uid, "select count(*) n from T_CUSTOMER"));
        u.put("IdleRate", rooms == 0 ? 0 : (rooms - rented) * 100 / rooms);
        Map<String, Object> dep = st.one(uid, "select total(deposit) n from T_CUSTOMER");
        u.put("SumDeposit", dep == null ? 0 : SyncModules.toDouble(dep.get("n")));
        u.put("RegisterDate", SyncModules.str(info.get("RegisterDate")));
        Map<String, Object> alipay = new LinkedHashMap<>();
        alipay.put("Status", 0);
        alipay.put("Avatar", "");
        alipay.put("NickName", "");
        u.put("AlipayInfo", alipay);
        u.put("Status", 0);
        return ok("UserInfo", u);
    }

    private static int count(Store st, int uid, String sql) {
        Map<String, Object> r = st.one(uid, sql);
        return r == null ? 0 : (int) SyncModules.toDouble(r.get("n"));
    }

    // ---------------------------------------------------------------- data download

    /** Zips a copy of the account's data as "/RentalHouse.db" and answers its URL (DataPath). */
    private static Object syncData(RentServer.Req r) throws Exception {
        int uid = r.user();
        File dir = new File(r.st().dir(), "downloads");
        dir.mkdirs();
        File[] old = dir.listFiles((d, n) -> n.startsWith("user_" + uid + "_"));
        if (old != null) for (File f : old) f.delete();      // an account keeps its latest download only
        String stem = "user_" + uid + "_" + System.currentTimeMillis();
        File db = r.st().snapshot(uid, new File(dir, stem + ".db"));
        File zip = new File(dir, stem + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // the app checks new File(folder + entryName) lies in its folder: names start with "/"
            out.putNextEntry(new ZipEntry("/RentalHouse.db"));
            Files.copy(db.toPath(), out);
            out.closeEntry();
        }
        Files.delete(db.toPath());
        return ok("DataPath", r.server().offer(zip));
    }

    // ---------------------------------------------------------------- account status

    /**
     * The account status. An account is paid until users.PaidUntil (a date nothing here ever
     * sets); otherwise its time is over since it registered: OverdueStatus 1, no free days, no
     * rooms, no gold.
     */
    static Map<String, Object> goldInfo(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        Map<String, Object> u = st.one("select * from users where Id=?", uid);
        LocalDate today = LocalDate.now();
        String until = SyncModules.str(u.get("PaidUntil"));
        LocalDate end = until.isEmpty() ? LocalDate.parse(u.get("CreateTime").toString().substring(0, 10))
                : LocalDate.parse(until.substring(0, 10));
        boolean paid = !until.isEmpty() && !end.isBefore(today);
        int roomCount = (int) SyncModules.toDouble(u.get("RoomCount"));
        int used = count(st, uid, "select count(*) n from T_ROOM");
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("Gold", SyncModules.toDouble(u.get("Gold")));
        g.put("RoomCount", roomCount);
        g.put("UseRoomCount", used);
        g.put("DaysRemaining", (int) ChronoUnit.DAYS.between(today, end));
        g.put("IsFree", 0);
        g.put("ResidualCount", roomCount > 0 && roomCount < 400 ? Math.max(0, roomCount - used) : 0);
        g.put("OverdueDate", end.toString());
        g.put("NowDate", today.toString());
        g.put("OverdueStatus", paid ? 0 : 1);
        g.put("FreeDays", 0);
        g.put("IsBuy", until.isEmpty() ? 0 : 1);
        g.put("UnpaidTradeId", 0);
        g.put("ExtendBeginDate", "");
        g.put("ContractCount", DeviceEndpoints.contractCount(st, uid));
        g.put("CanBuy", "0");
        return g;
    }

    /** Alerted 0 makes the app show the gold-gift popup: only once, and only with gold. */
    private static Object goldAlert(RentServer.Req r) {
        Map<String, Object> u = r.st().one("select * from users where Id=?", r.user());
        double gold = SyncModules.toDouble(u.get("Gold"));
        boolean alerted = gold <= 0 || SyncModules.toDouble(u.get("GoldAlerted")) == 1;
        if (!alerted) r.st().exec("update users set GoldAlerted=1 where Id=?", u.get("Id"));
        return ok("Alerted", alerted ? 1 : 0, "Gold", gold);
    }

    // ---------------------------------------------------------------- start-up calls

    /** Promotions still running (sys_activity), [] when none. */
    private static Object activities(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : r.st().query("select * from sys_activity where EndDate >= ? order by Id",
                Store.today())) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", SyncModules.str(a.get("Id")));
            for (String k : new String[]{"EndDate", "Url", "Image", "ImagePhone", "ImagePad"}) {
                m.put(k, SyncModules.str(a.get(k)));
            }
            m.put("ImageLocation", (int) SyncModules.toDouble(a.get("ImageLocation")));
            list.add(m);
        }
        return ok("Activitys", list);
    }

    /** The latest pop-up notice (Content "" when there is none). */
    private static Object noticeNow(RentServer.Req r) {
        Map<String, Object> n = r.st().one("select * from sys_notice where Popup=1 order by Id desc limit 1");
        if (n == null) return ok("Content", "", "Url", "", "Id", 0, "Type", 0);
        return ok("Content", SyncModules.str(n.get("Content")), "Url", SyncModules.str(n.get("Url")),
                "Id", ((Number) n.get("Id")).intValue(), "Type", (int) SyncModules.toDouble(n.get("Type")));
    }

    /** System notices newer than NoticeId. */
    private static Object noticeList(RentServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : r.st().query("select * from sys_notice where Id > ? order by Id",
                r.num("NoticeId"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("newsId", ((Number) n.get("Id")).intValue());
            m.put("title", SyncModules.str(n.get("Title")));
            m.put("description", SyncModules.str(n.get("Content")));
            m.put("iconURL", SyncModules.str(n.get("IconURL")));
            m.put("imageURL", SyncModules.str(n.get("ImageURL")));
            m.put("webURL", SyncModules.str(n.get("Url")));
            m.put("type", (int) SyncModules.toDouble(n.get("Type")));
            m.put("publishDate", SyncModules.str(n.get("PublishDate")));
            list.add(m);
        }
        return ok("List", list);
    }

    /** The fee names whose price / reading is hidden, and those not cleared (JSON array text each). */
    private static Object hideMeter(RentServer.Req r) {
        int uid = r.user();
        return ok("HidePrice", r.st().setting(uid, "HidePrice", "[]"),
                "HideNumber", r.st().setting(uid, "HideNumber", "[]"),
                "NoClearMoney", r.st().setting(uid, "NoClearMoney", "[]"));
    }

    private static Object updHideMeter(RentServer.Req r) {
        int uid = r.user();
        for (String k : new String[]{"HidePrice", "HideNumber", "NoClearMoney"}) {
            if (r.has(k)) r.st().setSetting(uid, k, r.json(k).isJsonArray() ? r.json(k).toString() : "[]");
        }
        return ok();
    }

    /**
     * The lease-expiry reminder settings of tenants (IsTenant 1) and owners (0); an account that
     * never set them has the app's own defaults (expiry groups at 1 and 3 months, 1 and 12).
     */
    private static Object expireSettings(RentServer.Req r) {
        int uid = r.user();
        JsonArray list = new JsonArray();
        for (int tenant = 1; tenant >= 0; tenant--) {
            String s = r.st().setting(uid, "ExpireSet" + tenant, null);
            if (s == null) {
                JsonObject o = new JsonObject();
                o.addProperty("IsTenant", tenant);
                o.addProperty("IsRemind", 0);
                o.addProperty("RemindDay", 0);
                o.addProperty("RemindHour", 9);
                o.addProperty("RemindMinute", 0);
                JsonArray months = new JsonArray();
                months.add(1);
                months.add(tenant == 1 ? 3 : 12);
                o.add("GroupMonths", months);
                list.add(o);
            } else {
                list.add(com.google.gson.JsonParser.parseString(s));
            }
        }
        return ok("List", list);
    }

    private static Object updExpireSetting(RentServer.Req r) {
        JsonObject o = new JsonObject();
        int tenant = r.num("IsTenant") == 1 ? 1 : 0;
        o.addProperty("IsTenant", tenant);
        for (String k : new String[]{"IsRemind", "RemindDay", "RemindHour", "RemindMinute"}) o.addProperty(k, r.num(k));
        JsonElement months = r.json("GroupMonths");
        o.add("GroupMonths", months.isJsonArray() ? months : new JsonArray());
        r.st().setSetting(r.user(), "ExpireSet" + tenant, o.toString());
        return ok();
    }

    private static Object log(RentServer.Req r, String kind, String text) {
        Map<String, Object> acc = r.account();
        r.st().log(acc == null ? null : ((Number) acc.get("Id")).intValue(), kind, text);
        return ok();
    }
}
