/*
 * Maps a custom facility name row of T_CustomItems. Only itemName is declared here; the other
 * members are inherited from EntityIntegerBase.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房间配置的自定义设施名称。
 */
@Table(name = "T_CustomItems")
public class RoomPublicItem extends EntityIntegerBase {
    @Column(name = "itemName")
    private String itemName;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
