/*
 * Maps an area row of the Area table. Areas form a tree because ParentCode refers to another row's
 * AreaCode. provinceName and parent carry no @Column, so they hold a resolved province name and
 * parent object in memory only.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 银行库（bank.db）中的地区，用于查找开户支行。
 */
@Table(name = "Area")
public class OnlineRentsArea implements Serializable {
    @Column(name = "Id", isId = true, autoGen = false)
    private int id;
    @Column(name = "AreaCode")
    private String areaCode;
    /**
     * 上级地区编码，顶级为 "-1"
     */
    @Column(name = "ParentCode")
    private String parentCode;
    @Column(name = "AreaName")
    private String areaName;
    /**
     * 非数据库字段：所属省份名称与上级地区
     */
    private String provinceName;
    /**
     * A direct object link lets code climb the tree without more queries once it is set. Nothing
     * here sets it automatically, so it stays null until code assigns it.
     */
    private OnlineRentsArea parent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public OnlineRentsArea getParent() {
        return parent;
    }

    public void setParent(OnlineRentsArea parent) {
        this.parent = parent;
    }
}
