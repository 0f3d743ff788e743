/*
 * Wraps a list of NoticeBean records in an entity that xUtils maps to the table T_ListNoticeBean,
 * with a toString that prints the list.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.ArrayList;

import org.xutils.db.annotation.Table;

@Table(name = "T_ListNoticeBean")
public class ListNoticeBean extends EntityStrBase {
    public ArrayList<NoticeBean> getList() {
        return list;
    }

    public void setList(ArrayList<NoticeBean> list) {
        this.list = list;
    }
    public ArrayList<NoticeBean> list;

    @Override
    public String toString() {
        return "ListNoticeBean{" +
                "list=" + list +
                '}';
    }
}
