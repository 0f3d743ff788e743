/*
 * xUtils table T_Facilities holding a facility name and an integer sort position, each persisted
 * to a column of the same name.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_Facilities")
public class Facilities extends EntityIntegerBase {


    @Column(name = "facilitiesName")
    private String facilitiesName;
    /**
     * Plain int, so a row saved without a sort position stores 0.
     */
    @Column(name = "sortNo")
    private int sortNo;//排序

    public String getFacilitiesName() {
        return facilitiesName;
    }

    public void setFacilitiesName(String facilitiesName) {
        this.facilitiesName = facilitiesName;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
