/*
 * A plain mutable holder with no checks, so any field may be null. ContactAdapter and
 * PinyinComparator read a null sort letter as "#".
 */
package brivario.project.rentalhouse.app.widgets.phoneContact;

/**
 * One phone-book entry: name, number and the letter it is filed under (A-Z or "#").
 */
public class ContactModel {
    private String contactName;
    private String phoneNumber;
    /**
     * Grouping looks only at its first character, and sorting compares the whole string.
     */
    private String sortLetters;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
