package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;

/**
 * Base of the tables keyed by a text id (a UUID made on the device or the id the server gives).
 * The id is the primary key column "id"; xUtils also maps it on every subclass.
 */
public class EntityStrBase extends EntityBase implements Serializable {
    @Column(name = "id", isId = true, autoGen = false)
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
