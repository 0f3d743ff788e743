/*
 * Maps rows of the xUtils table T_UserRight, where each row pairs a module name with its rights
 * string and has an integer primary key.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户权限   实体类
 */
@Table(name = "T_UserRight")
public class UserRight {
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "modelName")
    private String modelName;

    @Column(name = "modelRight")
    private String modelRight;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelRight() {
        return modelRight;
    }

    public void setModelRight(String modelRight) {
        this.modelRight = modelRight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
