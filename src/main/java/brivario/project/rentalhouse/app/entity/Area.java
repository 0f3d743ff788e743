/*
 * Maps T_AREA rows to areas linked by parent code, so each level is found by querying for children
 * of the chosen code. The province, city and district fields carry the names picked at higher
 * levels; they have no column annotation, so they stay only in memory.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 省市区地区表（主数据库），按 ParentCode 逐级查询。
 */
@Table(name = "T_AREA")
public class Area implements Serializable {
    /**
     * The area code is the primary key and comes from the data itself, not from the database on
     * insert.
     */
    @Column(name = "AreaCode", isId = true, autoGen = false)
    private int areaCode;
    /**
     * 上级地区编码，省级为 -1
     */
    @Column(name = "ParentCode")
    private int parentCode;
    @Column(name = "AreaName")
    private String areaName;
    @Column(name = "orderNum")
    private int orderNum;
    /**
     * 非数据库字段：逐级选择时带下去的省、市、区名称
     */
    private String province;
    private String city;
    private String district;

    public int getAreaCode() {
        return areaCode;
    }

    public int getParentCode() {
        return parentCode;
    }

    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * “海外”一项没有地区编码。
     */
    public boolean isForeign() {
        // Any row whose code is 0 counts as foreign, and so does a new Area whose code was never
        // set.
        return areaCode == 0;
    }
}
