/*
 * Maps one permission row of T_SubUsersOperation. The row holds a module and an operation string
 * granted to a role and is linked to sub-accounts through roleId.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 子账号角色的模块操作权限。
 */
@Table(name = "T_SubUsersOperation")
public class SubUsersOperation implements Serializable {
    /**
     * The key is generated on insert, so there is no setter and rows are found by roleId.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "roleId")
    private int roleId;
    @Column(name = "module")
    private String module;
    @Column(name = "operation")
    private String operation;

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
