/*
 * Gson wrapper for the GoldLogs array. Extending raw EntityBase adds its tree flags and children
 * list, which Gson also fills from matching keys.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

public class GetGoldLogs extends EntityBase {
    private List<GoldLog> GoldLogs;

    public static GetGoldLogs objectFromData(String str) {
        return new Gson().fromJson(str, GetGoldLogs.class);
    }

    public List<GoldLog> getGoldLogs() {
        return GoldLogs;
    }

    public void setGoldLogs(List<GoldLog> GoldLogs) {
        this.GoldLogs = GoldLogs;
    }
}
