/*
 * Wraps a list of ZiXunListBean items; the list field is public as well as exposed by accessors,
 * and toString prints the list contents.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.ArrayList;

public class AdapterZiXunListBean {
    public ArrayList<ZiXunListBean> list;

    public ArrayList<ZiXunListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ZiXunListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "AdapterZiXunListBean{" +
                "list=" + list +
                '}';
    }
}
