/*
 * Maps a sub-account row of T_SubUsers, keyed by a subUserId assigned outside the database. It
 * stores the login name, nickname, role and the house names the account covers. Its roleId matches
 * roleId on SubUsersOperation rows, and that role's operations can be attached in
 * subUsersOperationList. Like type, that list has no @Column and is not stored.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 子账号。
 */
@Table(name = "T_SubUsers")
public class SubUsers implements Serializable {
    @Column(name = "subUserId", isId = true, autoGen = false)
    private int subUserId;
    @Column(name = "loginName")
    private String loginName;
    @Column(name = "roleId")
    private int roleId;
    @Column(name = "status")
    private int status;
    @Column(name = "nickName")
    private String nickName;
    @Column(name = "roleName")
    private String roleName;
    /**
     * All house names sit in one text column rather than in a child table, so they are read and
     * written as a single string.
     */
    @Column(name = "houseNames")
    private String houseNames;
    /**
     * 非数据库字段：列表中的行类型
     */
    public int type;
    /**
     * 非数据库字段：角色的操作权限
     */
    public List<SubUsersOperation> subUsersOperationList;

    public int getSubUserId() {
        return subUserId;
    }

    public void setSubUserId(int subUserId) {
        this.subUserId = subUserId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    /**
     * status can be written and saved but is not read back through this class.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getHouseNames() {
        return houseNames;
    }

    public void setHouseNames(String houseNames) {
        this.houseNames = houseNames;
    }
}
