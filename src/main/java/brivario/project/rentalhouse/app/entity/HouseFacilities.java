/*
 * Maps one row of T_HouseFacilities that pairs a house id with a facility name; both fields are
 * set-only here.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房屋已配备的设施（按设施名称关联 T_Facilities）。
 */
@Table(name = "T_HouseFacilities")
public class HouseFacilities {
    /**
     * The key is generated by the database on insert, so it has no setter.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "facilitiesName")
    private String facilitiesName;

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setFacilitiesName(String facilitiesName) {
        this.facilitiesName = facilitiesName;
    }
}
