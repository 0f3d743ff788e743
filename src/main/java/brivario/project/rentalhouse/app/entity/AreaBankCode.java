/*
 * Maps AreaBankCode rows to a branch name keyed by its code. The key is text taken from the data
 * rather than generated on insert.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 银行库（bank.db）中地区对应的支行及其联行号。
 */
@Table(name = "AreaBankCode")
public class AreaBankCode implements Serializable {
    @Column(name = "AreaBankCode", isId = true, autoGen = false)
    private String areaBankCode;
    /**
     * Branch name shown to the user for the code above.
     */
    @Column(name = "BranchName")
    private String branchName;

    public void setAreaBankCode(String areaBankCode) {
        this.areaBankCode = areaBankCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }
}
