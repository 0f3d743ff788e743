/*
 * Maps one row of T_HouseBankAccount with xUtils, linking a house id string to an integer bank id.
 * The class has setters only, so values are written and saved rather than read back.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房屋与收款银行账户的关联。
 */
@Table(name = "T_HouseBankAccount")
public class HouseBankAccount implements Serializable {
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "BankId")
    private int bankId;

    public void setId(String id) {
        this.id = id;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }
}
