/*
 * Wraps the two strings needed to reach a lock. objectFromData builds it from JSON with a new
 * Gson, returning null for a null string and throwing on malformed input.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;
import java.io.Serializable;

/**
 * 门锁的蓝牙连接数据（lockData、lockMac），由 Gson 解析。
 */
public class SmartLockInfo implements Serializable {
    private String lockData;
    private String lockMac;

    public String getLockData() {
        return lockData;
    }

    public String getLockMac() {
        return lockMac;
    }

    public static SmartLockInfo objectFromData(String str) {
        return new Gson().fromJson(str, SmartLockInfo.class);
    }
}
