/*
 * Gson model holding one bill id, filled from the JSON key BillId, which must match the field name
 * exactly, including case.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

public class ErrBillsInfo {
    private String BillId;

    public static ErrBillsInfo objectFromData(String str) {
        return new Gson().fromJson(str, ErrBillsInfo.class);
    }

    public String getBillId() {
        return BillId;
    }

    public void setBillId(String BillId) {
        this.BillId = BillId;
    }
}
