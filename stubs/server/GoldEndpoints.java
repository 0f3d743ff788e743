/*
 * Part of the stand-in for the app's remote server (see RentServer): the account status, shop,
 * profile, settings and collection-account endpoints (areas K and L).
 * - Shop: the tariff of the account (1 yuan a room a month, the rate the app itself shows for
 *   adding rooms), the hardware catalogue (sys_product) and the help pages (sys_help) an operator
 *   fills. No order is ever placed here: Pay/NewOrder (CoreApi) and Product/NewProductOrder are
 *   refused, so an account has no trades and no gold movements, and the account stays unpaid.
 * - Profile (T_UserInfo, sync module 808/803), payment QR code, collection bank accounts
 *   (T_BankAccount + T_HouseBankAccount, sync module 811 and the houses' module 201), the
 *   online-collection settings (verify-account switch, Alipay binding: Alipay can't be reached
 *   here, so an authorisation can't be checked and binding is refused), SMS codes for online
 *   accounts (no SMS here: the code is printed and kept, RentServer.lastCode), and feedback.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.RentServer.Auth.OPTIONAL;
import static server.RentServer.Auth.REQUIRED;
import static server.RentServer.fail;
import static server.RentServer.ok;
import static server.RentServer.route;

final class GoldEndpoints {

    /** Sync modules: the house rows (they carry their bank accounts), collection settings, profile, bank accounts. */
    private static final int HOUSE = 201, COLLECTION = 803, USERINFO = 808, BANK = 811;
    /** The tariff: months of each offer (BuyTimeType 1 month, 2 year) at 1 yuan a room a month. */
    private static final int[][] TARIFF = {{6, 1}, {1, 2}, {2, 2}, {3, 2}};
    private static final SecureRandom RANDOM = new SecureRandom();

    private GoldEndpoints() {
    }

    static void register() {
        route("Gold/GetPurchaseInfo", REQUIRED, GoldEndpoints::purchaseInfo);
        route("Gold/GetTrades", REQUIRED, r -> {
            r.user();
            return ok("Trades", new ArrayList<>());
        });
        route("Gold/GetTrade", REQUIRED, GoldEndpoints::noTrade);
        route("Gold/CancelOrder", REQUIRED, GoldEndpoints::noTrade);
        route("Gold/GetGoldLogs", REQUIRED, r -> {
            r.user();
            return ok("GoldLogs", new ArrayList<>());
        });
        route("Product/GetProductList", REQUIRED, GoldEndpoints::products);
        route("Product/GetProduct", REQUIRED, GoldEndpoints::product);
        route("Product/NewProductOrder", REQUIRED, r -> fail("FAILURE", "暂不支持在线购买，请联系客服"));
        route("Product/GetProductTrades", REQUIRED, r -> {
            r.user();
            return ok("ProductTrades", new ArrayList<>());
        });
        route("Product/GetProductTrade", REQUIRED, GoldEndpoints::noTrade);
        route("Product/CancelProductOrder", REQUIRED, GoldEndpoints::noTrade);

        route("User/UpdateUserInfo", REQUIRED, GoldEndpoints::updateUserInfo);
        route("User/UpdateUserIcon", REQUIRED, GoldEndpoints::updateIcon);
        route("User/SetPayQRCode", REQUIRED, r -> {
            profile(r, USERINFO, "WXPayQRCode", r.str("WXPayQRCode"));
            return ok();
        });
        route("User/SaveCollectionAccount", REQUIRED, r -> {
            profile(r, COLLECTION, "SwitchOn", r.num("Switch"));
            profile(r, COLLECTION, "AccountDescription", r.str("Description"));
            return ok();
        });
        route("User/GetOnlinePayInfo", REQUIRED, GoldEndpoints::onlinePayInfo);
        route("user/UpdateIsVerifyAccount", REQUIRED, r -> {
            r.st().setSetting(r.user(), "IsVerifyAccount", r.num("IsVerifyAccount") == 1 ? "1" : "0");
            return ok();
        });
        route("user/GetAlipayAuthInfo", REQUIRED, r -> ok("AuthStr",
                "apiname=com.alipay.account.auth&method=alipay.open.auth.sdk.code.get&target_id=" + r.user()));
        route("user/BindAlipay", REQUIRED, r -> fail("FAILURE", "支付宝服务不可用，无法验证授权"));
        route("user/UnBindAlipay", REQUIRED, r -> {
            r.st().setSetting(r.user(), "AlipayStatus", "0");
            return ok();
        });
        route("Pay/App/GetMsm", REQUIRED, GoldEndpoints::sendCode);
        route("Pay/App/CheckMsm", REQUIRED, r -> {
            Map<String, Object> bad = CoreApi.code(r.st(), phone(r, r.str("Account")), "pay" + r.num("verifyType"),
                    r.str("Code"), false);
            return bad != null ? bad : ok();
        });
        route("BankAccount/AddBankAccount", REQUIRED, r -> saveBank(r, true));
        route("BankAccount/UpdateBankAccount", REQUIRED, r -> saveBank(r, false));
        route("BankAccount/DeleteBankAccount", REQUIRED, GoldEndpoints::deleteBank);
        route("Other/Gethelp", OPTIONAL, GoldEndpoints::help);
        route("FB.aspx", OPTIONAL, r -> {
            Map<String, Object> acc = r.account();
            r.st().log(acc == null ? null : ((Number) acc.get("Id")).intValue(), "feedback",
                    r.str("FeedBackContent") + " [" + r.str("Phone") + "]");
            return ok();
        });
    }

    // ---------------------------------------------------------------- shop

    /** The offers the app prices from (it needs at least four: its fee rule shows the three yearly ones). */
    private static Object purchaseInfo(RentServer.Req r) {
        r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int[] t : TARIFF) {
            int months = t[1] == 2 ? t[0] * 12 : t[0];
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("BuyTime", t[0]);
            d.put("BuyTimeType", t[1]);
            d.put("BuyTimeTypeName", t[0] + (t[1] == 2 ? "年" : "个月"));
            d.put("BestStatus", 0);
            d.put("DiscountName", "1元/间/月");
            d.put("Price", months);
            d.put("LimitTotalMoney", 0);
            d.put("TotalMonth", months);
            d.put("SpecialChar", "");
            d.put("FreeMonth", 0);
            list.add(d);
        }
        return ok("durationList", list);
    }

    /** No order is placed here (buying is refused), so no trade id is known. */
    private static Object noTrade(RentServer.Req r) {
        r.user();
        return fail("NOT_FOUND", "订单不存在");
    }

    private static Object products(RentServer.Req r) {
        r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : r.st().query("select * from sys_product order by Id")) list.add(product(p));
        return ok("List", list);
    }

    private static Object product(RentServer.Req r) {
        r.user();
        Map<String, Object> p = r.st().one("select * from sys_product where Id=?", r.num("ProductId"));
        return p == null ? fail("NOT_FOUND", "商品不存在") : ok("Product", product(p));
    }

    private static Map<String, Object> product(Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ProductId", ((Number) p.get("Id")).intValue());
        for (String k : new String[]{"ProductName", "H5Url", "ImgUrl", "Unit", "Description", "PriceDescription"}) {
            m.put(k, SyncModules.str(p.get(k)));
        }
        m.put("Price", SyncModules.toDouble(p.get("Price")));
        m.put("GoldLimit", SyncModules.toDouble(p.get("GoldLimit")));
        m.put("OnlinePay", (int) SyncModules.toDouble(p.get("OnlinePay")));
        return m;
    }

    /**
     * The help pages: the hot ones, all of them (ParentId -1 = a group, each with its pages in
     * SubHelp), and the videos (Type 2).
     */
    @SuppressWarnings("unchecked")
    private static Object help(RentServer.Req r) {
        List<Map<String, Object>> hot = new ArrayList<>(), all = new ArrayList<>(), videos = new ArrayList<>();
        Map<Integer, Map<String, Object>> byId = new LinkedHashMap<>();
        for (Map<String, Object> h : r.st().query("select * from sys_help order by Id")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("HelpId", ((Number) h.get("Id")).intValue());
            m.put("VideoId", (int) SyncModules.toDouble(h.get("VideoId")));
            m.put("ParentId", (int) SyncModules.toDouble(h.get("ParentId")));
            m.put("Type", (int) SyncModules.toDouble(h.get("Type")));
            m.put("Hot", (int) SyncModules.toDouble(h.get("Hot")));
            for (String k : new String[]{"Title", "IconUrl", "Url", "ImgUrl"}) m.put(k, SyncModules.str(h.get(k)));
            m.put("SubHelp", new ArrayList<Map<String, Object>>());
            byId.put((Integer) m.get("HelpId"), m);
        }
        for (Map<String, Object> m : byId.values()) {
            if ((Integer) m.get("Type") == 2) {
                videos.add(m);
                continue;
            }
            Map<String, Object> parent = byId.get((Integer) m.get("ParentId"));
            if (parent != null) ((List<Map<String, Object>>) parent.get("SubHelp")).add(m);
            if ((Integer) m.get("Hot") == 1) hot.add(m);
            all.add(m);
        }
        return ok("HotHelpList", hot, "HelpList", all, "VideoList", videos);
    }

    // ---------------------------------------------------------------- profile

    /** Sets a column of the account's profile row and sends the row in the next sync of the module. */
    private static void profile(RentServer.Req r, int module, String column, Object value) {
        int uid = r.user();
        r.st().exec(uid, "update T_UserInfo set \"" + column + "\"=?", value);
        Map<String, Object> row = r.st().one(uid, "select id from T_UserInfo limit 1");
        r.st().changed(uid, module, row == null ? 1 : row.get("id"));
    }

    private static Object updateUserInfo(RentServer.Req r) {
        if (r.str("NickName").isEmpty()) return fail("PARAMETER_ERROR", "昵称不能为空");
        profile(r, USERINFO, "NickName", r.str("NickName"));
        profile(r, USERINFO, "Signature", r.str("Signature"));
        profile(r, USERINFO, "Area", r.str("Area"));
        return ok();
    }

    /** Keeps the avatar (Base64 image) as a file the server offers, and its address in the profile. */
    private static Object updateIcon(RentServer.Req r) throws Exception {
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(r.str("Icon"));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) return fail("PARAMETER_ERROR", "头像不能为空");
        File dir = new File(r.st().dir(), "icons");
        dir.mkdirs();
        File f = new File(dir, "user_" + r.user() + "_" + System.currentTimeMillis() + ".png");
        Files.write(f.toPath(), img);
        profile(r, USERINFO, "IconURL", r.server().offer(f));
        return ok();
    }

    // ---------------------------------------------------------------- online collection

    private static Object onlinePayInfo(RentServer.Req r) {
        int uid = r.user();
        Map<String, Object> alipay = new LinkedHashMap<>();
        alipay.put("Status", Integer.parseInt(r.st().setting(uid, "AlipayStatus", "0")));
        alipay.put("Avatar", "");
        alipay.put("NickName", "");
        return ok("IsVerifyAccount", Integer.parseInt(r.st().setting(uid, "IsVerifyAccount", "0")),
                "AlipayInfo", alipay);
    }

    /** The phone an SMS goes to: the one given, else the account's own. */
    private static String phone(RentServer.Req r, String given) {
        if (!given.isEmpty()) return given;
        Map<String, Object> info = r.st().one(r.user(), "select PhoneNumber from T_UserInfo limit 1");
        String p = info == null ? "" : SyncModules.str(info.get("PhoneNumber"));
        return p.isEmpty() ? SyncModules.str(r.account().get("LoginName")) : p;
    }

    private static Object sendCode(RentServer.Req r) {
        String phone = phone(r, r.str("Account"));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.st().exec("REPLACE INTO codes(LoginName, Path, Code, UserId, CreateTime, Checked) VALUES (?,?,?,?,?,0)",
                phone, "pay" + r.num("VerifyType"), code, r.account().get("Id"), System.currentTimeMillis());
        RentServer.issuedCode(phone, code);
        System.out.println("[server] SMS code for " + phone + " (online account): " + code);
        return ok();
    }

    // ---------------------------------------------------------------- collection bank accounts

    /**
     * Adds or updates a collection account: its type's fields must be there (bank: payee, number,
     * bank; WeChat / Alipay: the account; other: a remark), an online one needs the SMS code, and
     * the houses sent (Houseids) are linked to it instead of any before.
     */
    private static Object saveBank(RentServer.Req r, boolean add) {
        Store st = r.st();
        int uid = r.user();
        int type = r.num("BankType");
        String missing = type == 1 ? (r.str("Payee").isEmpty() ? "收款人" : r.str("BankAccount").isEmpty() ? "银行卡号"
                : r.str("BankName").isEmpty() ? "开户银行" : null)
                : type == 2 || type == 3 ? (r.str("BankAccount").isEmpty() ? "帐号" : null)
                : type == 0 ? (r.str("Remark").isEmpty() ? "备注" : null) : "帐户类型";
        if (missing != null) return fail("PARAMETER_ERROR", missing + "不能为空");
        int online = r.num("IsOnline") == 1 ? 1 : 0;
        if (online == 1 || r.has("VerifyCode")) {
            Map<String, Object> bad = CoreApi.code(st, phone(r, r.str("MobileNumber")), "pay" + r.num("VerifyType"),
                    r.str("VerifyCode"), false);
            if (bad != null) return bad;
        }
        Map<String, Object> old = null;
        int bankId;
        int sortNo;
        if (add) {
            bankId = st.nextId("bank");
            Map<String, Object> max = st.one(uid, "select max(sortNo) n from T_BankAccount");
            sortNo = (int) SyncModules.toDouble(max == null ? null : max.get("n")) + 1;
        } else {
            bankId = r.num("BankId");
            old = st.one(uid, "select * from T_BankAccount where bankid=?", bankId);
            if (old == null) return fail("NOT_FOUND", "该收款帐户已被删除");
            sortNo = (int) SyncModules.toDouble(old.get("sortNo"));
            if (!r.has("IsOnline")) online = (int) SyncModules.toDouble(old.get("IsOnLine"));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("bankid", bankId);
        row.put("bankName", r.str("BankName"));
        row.put("branchName", r.str("BranchName"));
        row.put("bankAccount", r.str("BankAccount"));
        row.put("payee", r.str("Payee"));
        row.put("bankType", type);
        row.put("remark", r.str("Remark"));
        row.put("sortNo", sortNo);
        row.put("IsOnLine", online);
        for (String k : new String[]{"Area", "BankCode", "BranchBankCode", "BankCardUrl", "BankMobile"}) {
            row.put(k, r.has(k) ? r.str(k) : old == null ? "" : SyncModules.str(old.get(k)));
        }
        row.put("AccountType", r.has("AccountType") ? r.num("AccountType")
                : old == null ? 0 : (int) SyncModules.toDouble(old.get("AccountType")));
        st.save(uid, BANK, "T_BankAccount", row, bankId);
        List<String> houses = new ArrayList<>();
        JsonElement ids = r.json("Houseids");
        if (ids.isJsonArray()) for (JsonElement e : (JsonArray) ids) houses.add(e.getAsString());
        linkHouses(st, uid, bankId, houses);
        return ok("BankId", bankId, "SortNo", sortNo);
    }

    /** The account's houses become exactly the given ones; every house whose links change is sent again. */
    private static void linkHouses(Store st, int uid, int bankId, List<String> houses) {
        List<String> touched = new ArrayList<>(houses);
        for (Map<String, Object> l : st.query(uid, "select HouseId from T_HouseBankAccount where BankId=?", bankId)) {
            String h = SyncModules.str(l.get("HouseId"));
            if (!touched.contains(h)) touched.add(h);
        }
        st.exec(uid, "delete from T_HouseBankAccount where BankId=?", bankId);
        for (String h : houses) {
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("id", java.util.UUID.randomUUID().toString());
            link.put("HouseId", h);
            link.put("BankId", bankId);
            st.put(uid, "T_HouseBankAccount", link);
        }
        for (String h : touched) {
            if (st.one(uid, "select id from T_HOUSE where id=?", h) != null) st.changed(uid, HOUSE, h);
        }
    }

    private static Object deleteBank(RentServer.Req r) {
        Store st = r.st();
        int uid = r.user();
        int bankId = r.num("BankId");
        Map<String, Object> old = st.one(uid, "select * from T_BankAccount where bankid=?", bankId);
        if (old == null) return fail("NOT_FOUND", "该收款帐户已被删除");
        if (SyncModules.toDouble(old.get("IsOnLine")) == 1) {
            Map<String, Object> bad = CoreApi.code(st, phone(r, r.str("MobileNumber")), "pay" + r.num("VerifyType"),
                    r.str("VerifyCode"), false);
            if (bad != null) return bad;
        }
        linkHouses(st, uid, bankId, new ArrayList<>());
        st.remove(uid, BANK, "T_BankAccount", "bankid", bankId);
        return ok();
    }
}
