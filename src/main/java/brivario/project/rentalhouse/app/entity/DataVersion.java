/*
 * xUtils row in T_Sync holding three int columns, ModuleId, Version and SumVersion, each with a
 * getter and setter. Nothing in the class checks or relates the three values to one another.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_Sync")
public class DataVersion extends EntityStrBase {

    @Column(name = "ModuleId")
    private int moduleId;
    @Column(name = "Version")
    private int version;
    @Column(name = "SumVersion")
    private int sumVersion;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSumVersion() {
        return sumVersion;
    }

    public void setSumVersion(int sumVersion) {
        this.sumVersion = sumVersion;
    }
}
