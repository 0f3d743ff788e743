/*
 * xUtils row in T_CustomerHotine holding one string column, hottine; toString renders it as
 * CustomerHotine{hottine='…'}.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_CustomerHotine")
public class CustomerHotine extends EntityStrBase {
    @Column(name = "hottine")
    private String hottine;

    public String getHottine() {
        return hottine;
    }

    public void setHottine(String hottine) {
        this.hottine = hottine;
    }


    @Override
    public String toString() {
        return "CustomerHotine{" +
                "hottine='" + hottine + '\'' +
                '}';
    }
}
