/*
 * Maps a named tenant requirement to xUtils table T_Require, with sortNo giving its position among
 * the others; no field here is marked as the id column.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 租客要求
 */
@Table(name = "T_Require")
public class Require extends EntityIntegerBase {

    @Column(name = "requireName")
    private String requireName;
    @Column(name = "sortNo")
    private int sortNo;

    public String getRequireName() {
        return requireName;
    }

    public void setRequireName(String requireName) {
        this.requireName = requireName;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
