/*
 * Maps a highlight name and its sort number to columns of the xUtils table T_HighLights.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_HighLights")
public class HighLights extends EntityIntegerBase {
    @Column(name = "highLightName")
    private String highLightName;

    /**
     * This is a primitive int, so a row or object with no value set holds 0.
     */
    @Column(name = "sortNo")
    private int sortNo;

    public String getHighLightName() {
        return highLightName;
    }

    public void setHighLightName(String highLightName) {
        this.highLightName = highLightName;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
