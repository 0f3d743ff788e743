/*
 * Wraps a list of ZiXunBean items under the xUtils table name T_ZIXUNList and inherits the rest of
 * its state from EntityStrBase. The list has no @Column annotation.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.ArrayList;

import org.xutils.db.annotation.Table;

/**
 * 资讯列表实体类
 */
@Table(name = "T_ZIXUNList")
public class ZiXunListBean extends EntityStrBase{

    public ArrayList<ZiXunBean> list;

    public ArrayList<ZiXunBean> getList() {
        return list;
    }

    public void setList(ArrayList<ZiXunBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Relies on each ZiXunBean's own toString; a null list prints as "list=null".
        return "ZiXunListBean{" +
                "list=" + list +
                '}';
    }
}
