/*
 * Links a fee template id to a house id as a row of the xUtils table T_HouseBillTemplate.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_HouseBillTemplate")
public class HouseBillTemplate implements Serializable {
    /**
     * autoGen is false, so xUtils will not assign this key. Callers must set a unique tempId
     * before saving, or rows that share an id collide.
     */
    @Column(name = "tempId", isId = true, autoGen = false)
    private int tempId;
    /**
     * The column names are capitalised while the field names are not, so SQL queries must use the
     * column names.
     */
    @Column(name = "FeeTempId")
    private int feeTempId;
    @Column(name = "HouseId")
    private String houseId;

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public int getFeeTempId() {
        return feeTempId;
    }

    public void setFeeTempId(int feeTempId) {
        this.feeTempId = feeTempId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }
}
