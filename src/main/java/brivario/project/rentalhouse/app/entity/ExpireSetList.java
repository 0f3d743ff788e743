/*
 * Gson wrapper whose single JSON key, List, becomes a list of ExpireSet; objectFromData throws
 * Gson's syntax exception on malformed text.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

public class ExpireSetList {
    private List<ExpireSet> List;

    public static ExpireSetList objectFromData(String str) {
        return new Gson().fromJson(str, ExpireSetList.class);
    }

    public  List<ExpireSet> getList() {
        return List;
    }

    public void setList( List<ExpireSet> List) {
        this.List = List;
    }
}
