/*
 * Holds a product purchase request: quantity, gold amount, payment path, recipient, contact,
 * delivery address, and province, city and district. objectFromData fills it from JSON whose keys
 * match the capitalized field names. Serializable lets the whole object be written with Java
 * serialization.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class ProductPay implements Serializable {

    /**
     * Amount, gold and payment path are plain ints. When the JSON lacks one of them it stays 0,
     * which cannot be told apart from a real 0.
     */
    private int BuyAmount;
    private int Gold;
    private int PayPath;
    private String ProductRecipients;
    private String ProductContact;
    private String ProductDeliveryAdd;
    /**
     * Province, city and district are separate strings besides the detailed delivery address, and
     * this class never joins them.
     */
    private String Province;
    private String City;
    private String District;

    /**
     * Gson throws on malformed JSON and leaves missing keys at their default values.
     */
    public static ProductPay objectFromData(String str) {

        return new Gson().fromJson(str, ProductPay.class);
    }

    public int getBuyAmount() {
        return BuyAmount;
    }

    public void setBuyAmount(int BuyAmount) {
        this.BuyAmount = BuyAmount;
    }

    public int getGold() {
        return Gold;
    }

    public void setGold(int Gold) {
        this.Gold = Gold;
    }

    public int getPayPath() {
        return PayPath;
    }

    public void setPayPath(int PayPath) {
        this.PayPath = PayPath;
    }

    public String getProductRecipients() {
        return ProductRecipients;
    }

    public void setProductRecipients(String ProductRecipients) {
        this.ProductRecipients = ProductRecipients;
    }

    public String getProductContact() {
        return ProductContact;
    }

    public void setProductContact(String ProductContact) {
        this.ProductContact = ProductContact;
    }

    public String getProductDeliveryAdd() {
        return ProductDeliveryAdd;
    }

    public void setProductDeliveryAdd(String ProductDeliveryAdd) {
        this.ProductDeliveryAdd = ProductDeliveryAdd;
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
