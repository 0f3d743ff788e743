/*
 * Holds the invoice preferences and delivery details parsed from JSON: flags, a letterhead, a
 * recipient, a contact, a delivery address, a tax number and a province, city and district. It
 * extends EntityStrBase, so objectFromData also fills any inherited fields whose names appear in
 * the JSON.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

public class InvoiceInfo extends EntityStrBase {

    /**
     * Invoice and InvoiceType are primitive ints, so an absent key reads as 0. Their numeric codes
     * are not defined in this class.
     */
    private int Invoice;
    private int InvoiceType;
    private String Letterhead;
    private String Recipients;
    private String Contact;
    private String DeliveryAdd;
    private String TaxNumber;
    /**
     * The three region fields are separate strings with no checks on format or consistency, so a
     * city that does not match its province is accepted.
     */
    private String Province;
    private String City;
    private String District;

    /**
     * Gson needs keys that exactly match the capitalised field names, such as "TaxNumber" or
     * "DeliveryAdd". A key spelled in any other case is silently ignored.
     */
    public static InvoiceInfo objectFromData(String str) {

        return new Gson().fromJson(str, InvoiceInfo.class);
    }

    public int getInvoice() {
        return Invoice;
    }

    public void setInvoice(int Invoice) {
        this.Invoice = Invoice;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int InvoiceType) {
        this.InvoiceType = InvoiceType;
    }

    public String getLetterhead() {
        return Letterhead;
    }

    public void setLetterhead(String Letterhead) {
        this.Letterhead = Letterhead;
    }

    public String getRecipients() {
        return Recipients;
    }

    public void setRecipients(String Recipients) {
        this.Recipients = Recipients;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String Contact) {
        this.Contact = Contact;
    }

    public String getDeliveryAdd() {
        return DeliveryAdd;
    }

    public void setDeliveryAdd(String DeliveryAdd) {
        this.DeliveryAdd = DeliveryAdd;
    }

    public String getTaxNumber() {
        return TaxNumber;
    }

    public void setTaxNumber(String TaxNumber) {
        this.TaxNumber = TaxNumber;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String District) {
        this.District = District;
    }
}
