/*
 * Only contactId can change after construction; it is set once a lookup finds the existing
 * contact.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * 要写入手机通讯录的联系人：姓名、原号码（用于查找）和新号码。
 */
public class PhoneModel {
    /**
     * 通讯录联系人 id，0 表示通讯录里还没有
     */
    private long contactId;
    private String name;
    private String oldNumber;
    private String newNumber;

    /**
     * Leaves contactId at its default 0, which marks the contact as not yet in the address book.
     */
    public PhoneModel(String name, String oldNumber, String newNumber) {
        this.name = name;
        this.oldNumber = oldNumber;
        this.newNumber = newNumber;
    }

    /**
     * Delegates to the three-argument constructor so the field assignments stay in one place, then
     * records the known contact id.
     */
    public PhoneModel(long contactId, String name, String oldNumber, String newNumber) {
        this(name, oldNumber, newNumber);
        this.contactId = contactId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public String getOldNumber() {
        return oldNumber;
    }

    public String getNewNumber() {
        return newNumber;
    }
}
