/*
 * Common base for entities shown as nodes in an expandable, checkable tree. Each instance keeps
 * its own expand, check, enable and last-child flags, a node id, a relation string and a list of
 * children typed by T. The TYPE_ constants are shared item-type codes, and ForRent returns one of
 * them from getItemType. deepCopy clones an instance, subclass fields included, by writing it out
 * with Java serialization and reading it back.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntityBase<T> implements Serializable {
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_HOUSE = 2;
    public static final int TYPE_ROOM = 3;
    public static final int TYPE_CUSTOMER = 4;
    public static final int TYPE_HOUSEM_MATE = 5;
    public static final int TYPE_OWNER = 6;
    public static final int TYPE_CUSTOMER_BILL = 7;
    public static final int TYPE_CUSTOMER_HIS = 8;
    public static final int TYPE_OWNER_BILL = 9;
    public static final int TYPE_OWNER_HIS = 10;
    public static final int TYPE_FOR_RENT = 11;
    public static final int TYPE_ACCOUNT_BOOK = 12;
    public static final int TYPE_ACCOUNT_BOOK_DATE = 13;
    public static final int TYPE_REMIND = 14;
    public static final int TYPE_MAIN_METER = 15;
    public static final int TYPE_MAIN_METER_LOG = 16;
    public static final int TYPE_METER_SMART = 17;
    public static final int TYPE_BATCH_BILL = 18;
    public static final int TYPE_HOUSE_IDLE_RATE = 19;//空置率
    public static final int TYPE_ELEC = 20;
    /**
     * Kept apart from the run 1 to 20, so a new type code must not reuse any value here, including
     * 99.
     */
    public static final int TYPE_EMPTY = 99;


    public static final int Level0 = 0;
    public static final int Level1 = 1;
    public static final int Level2 = 2;

    /**
     * Both flags start false and isEnable below starts true, so a fresh node is collapsed,
     * unchecked and enabled.
     */
    private boolean isExpend ;
    private boolean isChecked;

    /**
     * Starts as an empty list rather than null, so getChildren stays non-null unless setChildren
     * is handed null.
     */
    private List<T> children = new ArrayList<>();

    private boolean isParent;
    private boolean isEnable = true;
    private int nodeId;
    private boolean isLastChild;

    private String relation;

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Returns the live list, so adding to it changes this node's children directly.
     */
    public List<T> getChildren() {
        return children;
    }

    public void setChildren(List<T> children) {
        this.children = children;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isLastChild() {
        return isLastChild;
    }

    public void setLastChild(boolean lastChild) {
        isLastChild = lastChild;
    }

    /**
     * Writes this object, subclass fields and the whole children list included, to an in-memory
     * byte array and reads a new object graph back. Every object reached must be Serializable. A
     * NotSerializableException, like any other failure, is swallowed and yields null, so callers
     * must check for null and cast the Object result.
     */
    public Object deepCopy() {
        try {
            // 将该对象序列化成流,
            // 因为写在流里的是对象的一个拷贝,而原对象仍然存在于JVM里面
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            // 将流序列化成对象
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            // The result has the runtime class of this, not EntityBase.
            return ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
