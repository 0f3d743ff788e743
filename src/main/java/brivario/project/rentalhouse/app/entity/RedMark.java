/*
 * Stores the red-dot badge state for the quick-access area as six boolean flags and six date
 * strings in the app's shared preferences. The class holds no fields: every getter reads, and
 * every setter writes and commits, the preference file returned by Config.getSharedPreferences().
 * Any part of the app therefore sees the latest value immediately. isShowQuick combines the six
 * flags into one badge decision. The date strings are stored alongside them, but isShowQuick does
 * not read them.
 */
package brivario.project.rentalhouse.app.entity;

import android.content.SharedPreferences;

import brivario.project.rentalhouse.app.common.Config;

public class RedMark {
    /**
     * True when any one flag is set. For example, only unPayBill being true still shows the badge.
     * Absent keys read as false, so on a fresh install the badge stays hidden until some setter
     * stores true.
     */
    public static boolean isShowQuick() {
        return getAccountIn() || getAccountOut() || getExpireOwner() || getExpireTenants() || getUnCollectBill() || getUnPayBill();
    }

    public static String getAccountInDate() {
        // Returns an empty string when the date was never stored. Callers must treat "" as not
        // set.
        return Config.getSharedPreferences().getString("accountInDate", "");
    }

    public static void setAccountInDate(String accountInDate) {
        // commit writes synchronously and its boolean result is ignored. Each setter in this class
        // opens its own editor and commits only one key.
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        // Getter and setter repeat the same literal key. Renaming it in only one place makes the
        // getter fall back to its default.
        edit.putString("accountInDate", accountInDate);
        edit.commit();
    }

    public static String getAccountOutDate() {
        return Config.getSharedPreferences().getString("accountOutDate", "");
    }

    public static void setAccountOutDate(String accountOutDate) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putString("accountOutDate", accountOutDate);
        edit.commit();
    }

    public static String getUnCollectBillDate() {
        return Config.getSharedPreferences().getString("unCollectBillDate", "");
    }

    public static void setUnCollectBillDate(String unCollectBillDate) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putString("unCollectBillDate", unCollectBillDate);
        edit.commit();
    }

    public static String getUnPayBillDate() {
        return Config.getSharedPreferences().getString("unPayBillDate", "");
    }

    public static void setUnPayBillDate(String unPayBillDate) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putString("unPayBillDate", unPayBillDate);
        edit.commit();
    }

    public static String getLeaseExpireTenantDate() {
        return Config.getSharedPreferences().getString("leaseExpireTenantDate", "");
    }

    public static void setLeaseExpireTenantDate(String leaseExpireTenantDate) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putString("leaseExpireTenantDate", leaseExpireTenantDate);
        edit.commit();
    }

    public static String getLeaseExpireOwnerDate() {
        return Config.getSharedPreferences().getString("leaseExpireOwnerDate", "");
    }

    public static void setLeaseExpireOwnerDate(String leaseExpireOwnerDate) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putString("leaseExpireOwnerDate", leaseExpireOwnerDate);
        edit.commit();
    }

    public static boolean getAccountIn() {
        // Defaults to false when the key is absent. The other flag getters follow the same rule
        // with their own keys.
        return Config.getSharedPreferences().getBoolean("accountIn", false);
    }

    public static void setAccountIn(boolean accountIn) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putBoolean("accountIn", accountIn);
        edit.commit();
    }

    public static boolean getAccountOut() {
        return Config.getSharedPreferences().getBoolean("accountOut", false);
    }

    public static void setAccountOut(boolean accountOut) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putBoolean("accountOut", accountOut);
        edit.commit();
    }

    public static boolean getUnCollectBill() {
        return Config.getSharedPreferences().getBoolean("unCollectBill", false);
    }

    public static void setUnCollectBill(boolean unCollectBill) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putBoolean("unCollectBill", unCollectBill);
        edit.commit();
    }

    public static boolean getUnPayBill() {
        return Config.getSharedPreferences().getBoolean("unPayBill", false);
    }

    public static void setUnPayBill(boolean unPayBill) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putBoolean("unPayBill", unPayBill);
        // Committing immediately lets a following isShowQuick call read the new value through the
        // same preference file.
        edit.commit();
    }

    public static boolean getExpireTenants() {
        return Config.getSharedPreferences().getBoolean("expireTenants", false);
    }

    public static void setExpireTenants(boolean expireTenants) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putBoolean("expireTenants", expireTenants);
        edit.commit();
    }

    public static boolean getExpireOwner() {
        return Config.getSharedPreferences().getBoolean("expireOwner", false);
    }

    public static void setExpireOwner(boolean expireOwner) {
        SharedPreferences.Editor edit = Config.getSharedPreferences().edit();
        edit.putBoolean("expireOwner", expireOwner);
        edit.commit();
    }
}
