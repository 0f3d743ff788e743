/*
 * Gson wrapper that reads the JSON key GoldInfo into one GoldInfo object; an absent key leaves
 * getGoldInfo returning null.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

public class GetGoldInfo {
    private GoldInfo GoldInfo;

    public static GetGoldInfo objectFromData(String str) {
        return new Gson().fromJson(str, GetGoldInfo.class);
    }

    public GoldInfo getGoldInfo() {
        return GoldInfo;
    }

    public void setGoldInfo(GoldInfo GoldInfo) {
        this.GoldInfo = GoldInfo;
    }

}
