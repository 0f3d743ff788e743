/*
 * Gson wrapper that reads the JSON array Trades into Trade items; the key must match the
 * capitalized field name exactly.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

public class GetTrades {
    private List<Trade> Trades;

    public static GetTrades objectFromData(String str) {
        return new Gson().fromJson(str, GetTrades.class);
    }

    public List<Trade> getTrades() {
        return Trades;
    }

    public void setTrades(List<Trade> Trades) {
        this.Trades = Trades;
    }
}
