package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * autoGen is false, so the caller supplies FeeTempHideId. Unlike the T_ tables, this table name
 * has no prefix, and renaming it leaves existing rows under the old name.
 */
@Table(name = "FeeTemplateHide")
public class FeeTemplateHide implements Serializable {
    @Column(name = "FeeTempHideId", autoGen = false, isId = true)
    private int feeTempHideId;
    @Column(name = "ItemName")
    private String itemName;

    public int getFeeTempHideId() {
        return feeTempHideId;
    }

    public void setFeeTempHideId(int feeTempHideId) {
        this.feeTempHideId = feeTempHideId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
