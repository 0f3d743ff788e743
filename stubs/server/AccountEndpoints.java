/*
 * Part of the stand-in for the app's remote server (see RentServer): the account and session endpoints beyond the core (password, phone binding, third-party binding, account closing).
 * Also the app releases (Other/GetNewVersion, Other/GetWx2Version): the newest row of sys_version,
 * whose APK the server offers for download. QQ and WeChat can't be had here: an account is found
 * by a QQ open id it was bound to, but a WeChat code can't be exchanged, so WeChat answers FAILURE.
 */
package server;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import static server.RentServer.Auth.NONE;
import static server.RentServer.Auth.OPTIONAL;
import static server.RentServer.Auth.REQUIRED;
import static server.RentServer.fail;
import static server.RentServer.ok;
import static server.RentServer.route;

final class AccountEndpoints {

    /** Sync module of the account's profile row (T_UserInfo). */
    private static final int USERINFO = 808;
    /** LoginName of an account made by a QQ login, until a phone is bound. */
    private static final String QQ_PREFIX = "QQ:";

    private AccountEndpoints() {
    }

    static void register() {
        route("User/InitPassword", REQUIRED, AccountEndpoints::initPassword);
        route("User/UpdatePassword", REQUIRED, AccountEndpoints::updatePassword);
        route("User/BindMobileNumber", REQUIRED, r -> bindPhone(r, "4"));
        route("User/ChangeMobileNumber", REQUIRED, r -> bindPhone(r, "5"));
        route("user/BindOtherAccount", REQUIRED, AccountEndpoints::bindOther);
        route("user/UnBindOtherAccount", REQUIRED, AccountEndpoints::unbindOther);
        route("User/LoginByQQ", NONE, AccountEndpoints::loginByQQ);
        route("User/LoginByWeChat", NONE, r -> fail("FAILURE", "微信服务不可用"));
        route("User/Off", REQUIRED, AccountEndpoints::off);
        route("Other/GetNewVersion", OPTIONAL, r -> release(r, ""));
        route("Other/GetWx2Version", OPTIONAL, r -> release(r, "wx2"));
    }

    private static int id(Map<String, Object> acc) {
        return ((Number) acc.get("Id")).intValue();
    }

    /** The profile row changed: store the columns and send the row in the next sync (808). */
    private static void profile(RentServer.Req r, String column, Object value) {
        int uid = r.user();
        r.st().exec(uid, "update T_UserInfo set \"" + column + "\"=?", value);
        Map<String, Object> row = r.st().one(uid, "select id from T_UserInfo limit 1");
        r.st().changed(uid, USERINFO, row == null ? 1 : row.get("id"));
    }

    // ---------------------------------------------------------------- password

    /** Sets the first password of an account that has none (one made by a QQ login). */
    private static Object initPassword(RentServer.Req r) {
        Map<String, Object> acc = r.account();
        if (r.str("Password").isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        if (!SyncModules.str(acc.get("Password")).isEmpty()) return fail("EXISTS", "密码已设置，请使用修改密码");
        r.st().exec("update users set Password=? where Id=?", r.str("Password"), acc.get("Id"));
        profile(r, "PasswordIsNil", 0);
        return ok();
    }

    private static Object updatePassword(RentServer.Req r) {
        Map<String, Object> acc = r.account();
        if (r.str("NewPassword").isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        if (!r.str("OldPassword").equals(SyncModules.str(acc.get("Password")))) return fail("OLD_PWD_ERROR", "旧密码错误");
        r.st().exec("update users set Password=? where Id=?", r.str("NewPassword"), acc.get("Id"));
        return ok();
    }

    // ---------------------------------------------------------------- phone

    /**
     * Binds (code Path 4) or changes (Path 5) the account's phone. The phone becomes the login
     * name unless the account logs in with an e-mail address.
     */
    private static Object bindPhone(RentServer.Req r, String path) {
        Store st = r.st();
        Map<String, Object> acc = r.account();
        String phone = r.str("MobileNumber");
        if (phone.isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        if (!phone.startsWith("+86")) phone = "+86 " + phone;
        Map<String, Object> other = st.one("select Id from users where LoginName=? and Id<>?", phone, acc.get("Id"));
        if (other != null) return fail("EXISTS", "该手机号已被其他帐号绑定");
        Map<String, Object> bad = CoreApi.code(st, phone, path, r.str("VerifyCode"), false);
        if (bad != null) return bad;
        st.exec("delete from codes where LoginName=? and Path=?", phone, path);
        if (!SyncModules.str(acc.get("LoginName")).contains("@")) {
            st.exec("update users set LoginName=? where Id=?", phone, acc.get("Id"));
        }
        profile(r, "PhoneNumber", phone);
        return ok();
    }

    // ---------------------------------------------------------------- QQ / WeChat

    /** Path 1 binds the QQ open id (Code) and nickname; other paths are WeChat codes. */
    private static Object bindOther(RentServer.Req r) {
        if (r.num("Path") != 1) return fail("FAILURE", "微信服务不可用");
        String openId = r.str("Code");
        if (openId.isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        Map<String, Object> owner = byQQ(r.st(), openId);
        int me = id(r.account());
        if (owner != null && id(owner) != me) return fail("EXISTS", "该QQ已绑定其他帐号");
        r.st().setSetting(me, "QQOpenId", openId);
        r.st().setSetting(me, "QQNickName", r.str("QQNickName"));
        return ok();
    }

    /** Refused while QQ is the account's only way to log in. */
    private static Object unbindOther(RentServer.Req r) {
        Map<String, Object> acc = r.account();
        boolean qq = r.num("Path") == 1;
        String key = qq ? "QQOpenId" : "WeChatOpenId";
        if (r.st().setting(id(acc), key, "").isEmpty()) return fail("NOT_FOUND", "未绑定" + (qq ? "QQ" : "微信"));
        if (SyncModules.str(acc.get("LoginName")).startsWith(QQ_PREFIX)) {
            return fail("FAILURE", "请先绑定手机号，否则解绑后将无法登录");
        }
        r.st().setSetting(id(acc), key, "");
        r.st().setSetting(id(acc), qq ? "QQNickName" : "WXNickName", "");
        return ok();
    }

    private static Map<String, Object> byQQ(Store st, String openId) {
        return st.one("select u.* from settings s join users u on u.Id = s.UserId"
                + " where s.Name='QQOpenId' and s.Value=?", openId);
    }

    /** Logs in the account bound to the QQ open id; an unknown one gets a new account, without password. */
    private static Object loginByQQ(RentServer.Req r) {
        Store st = r.st();
        String openId = r.str("OpenId");
        if (openId.isEmpty()) return fail("PARAMETER_ERROR", "参数错误");
        Map<String, Object> u = byQQ(st, openId);
        if (u == null) {
            String name = QQ_PREFIX + openId;
            st.exec("insert into users(LoginName, Password, AccessType, CreateTime) values (?,'',0,?)", name, Store.now());
            u = st.one("select * from users where LoginName=?", name);
            int id = id(u);
            st.exec("update users set Owner=? where Id=?", id, id);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", 1);
            info.put("NickName", r.str("NickName"));
            info.put("Signature", r.str("Signature"));
            info.put("IconURL", r.str("Icon"));
            for (String k : new String[]{"Area", "PhoneNumber", "EmailAddress", "WXPayQRCode", "AccountDescription"}) {
                info.put(k, "");
            }
            info.put("PasswordIsNil", 1);
            info.put("SwitchOn", 0);
            info.put("RegisterDate", Store.today());
            try {
                st.put(id, "T_UserInfo", info);
                CoreApi.seedAccount(st, id);
            } catch (RuntimeException e) {
                st.exec("delete from users where Id=?", id);
                throw e;
            }
            st.setSetting(id, "QQOpenId", openId);
            st.setSetting(id, "QQNickName", r.str("NickName"));
            u = st.one("select * from users where Id=?", id);
        }
        return CoreApi.loggedIn(st, u);
    }

    // ---------------------------------------------------------------- closing

    /** Closes the account: it can no longer log in, its sessions end and its name is free again. */
    private static Object off(RentServer.Req r) {
        Store st = r.st();
        Object id = r.account().get("Id");
        st.exec("delete from tokens where UserId=?", id);
        st.exec("delete from codes where UserId=? or LoginName=?", id, r.account().get("LoginName"));
        st.exec("delete from settings where UserId=?", id);
        st.exec("delete from users where Id=?", id);
        st.log(((Number) id).intValue(), "off", SyncModules.str(r.account().get("LoginName")));
        return ok();
    }

    // ---------------------------------------------------------------- releases

    /**
     * The newest release of a channel ("" the app store build, "wx2" the WeChat build): its
     * VersionCode, NeedUpdate, Description and the URL of its APK. Without one, the app's own
     * version and no URL.
     */
    private static Object release(RentServer.Req r, String channel) {
        Map<String, Object> v = r.st().one("select * from sys_version where Channel=? order by Id desc limit 1", channel);
        if (v == null) {
            return ok("VersionCode", CoreApi.APP_VERSION, "NeedUpdate", 0, "Description", "", "DownloadUrl", "");
        }
        File apk = new File(SyncModules.str(v.get("ApkPath")));
        return ok("VersionCode", SyncModules.str(v.get("VersionCode")),
                "NeedUpdate", (int) SyncModules.toDouble(v.get("NeedUpdate")),
                "Description", SyncModules.str(v.get("Description")),
                "DownloadUrl", apk.isFile() ? r.server().offer(apk) : "");
    }
}
