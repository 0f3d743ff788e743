/*
 * Pairs a key with either a display value or a typed data payload. The chosen constructor decides
 * which of the two gets filled.
 */
package brivario.project.rentalhouse.app.entity;

import brivario.project.rentalhouse.app.utils.CommonUtils;

public class KeyValueInfo<T> extends EntityBase {

    public Object key;
    //显示数据
    public Object value;
    public T data;

    public KeyValueInfo() {
    }

    public KeyValueInfo(Object key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Passing a plain int picks this constructor even when T is Integer, because Java prefers the
     * match that needs no boxing. The number goes through CommonUtils.getString, and data stays
     * null.
     */
    public KeyValueInfo(Object key, int value) {
        this.key = key;
        this.value = CommonUtils.getString(value);
    }

    /**
     * Leaves value null, so display code that reads value shows nothing for these items.
     */
    public KeyValueInfo(Object key, T data) {
        this.key = key;
        this.data = data;
    }
}
