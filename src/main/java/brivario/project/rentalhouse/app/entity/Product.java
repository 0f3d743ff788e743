/*
 * Carries one product's name, price, limit, links, unit, descriptions and online-pay flag. It is
 * built from JSON with Gson and passed between Android components as a Parcelable. Gson matches
 * JSON keys against the capitalized field names, so renaming a field stops that key from being
 * filled. writeToParcel and the Parcel constructor must keep the same order and types for all ten
 * fields.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class Product implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild a Product from bytes written by writeToParcel;
     * newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    private int ProductId;
    private String ProductName;
    private double Price;
    private double GoldLimit;
    private String H5Url;
    private String ImgUrl;
    private String Unit;

    private String Description;

    private String PriceDescription;

    private int OnlinePay;

    /**
     * Gson throws on malformed JSON. Keys that are not present leave numbers at 0 and strings
     * null.
     */
    public static Product objectFromData(String str) {

        return new Gson().fromJson(str, Product.class);
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double Price) {
        this.Price = Price;
    }

    public double getGoldLimit() {
        return GoldLimit;
    }

    public void setGoldLimit(double GoldLimit) {
        this.GoldLimit = GoldLimit;
    }

    public String getH5Url() {
        return H5Url;
    }

    public void setH5Url(String H5Url) {
        this.H5Url = H5Url;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String ImgUrl) {
        this.ImgUrl = ImgUrl;
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPriceDescription() {
        return PriceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        PriceDescription = priceDescription;
    }

    public int getOnlinePay() {
        return OnlinePay;
    }

    public void setOnlinePay(int onlinePay) {
        OnlinePay = onlinePay;
    }

    /**
     * Public no-argument constructor for direct creation; the Parcel constructor is protected and
     * is reached through CREATOR.
     */
    public Product() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is one int, one string, two doubles, five strings and one int, and the
     * constructor below must read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ProductId);
        dest.writeString(this.ProductName);
        dest.writeDouble(this.Price);
        dest.writeDouble(this.GoldLimit);
        dest.writeString(this.H5Url);
        dest.writeString(this.ImgUrl);
        dest.writeString(this.Unit);
        dest.writeString(this.Description);
        dest.writeString(this.PriceDescription);
        dest.writeInt(this.OnlinePay);
    }

    /**
     * Reads fields in writeToParcel order. Reading Price before ProductName, for example, would
     * misread the string's bytes as a double.
     */
    protected Product(Parcel in) {
        this.ProductId = in.readInt();
        this.ProductName = in.readString();
        this.Price = in.readDouble();
        this.GoldLimit = in.readDouble();
        this.H5Url = in.readString();
        this.ImgUrl = in.readString();
        this.Unit = in.readString();
        this.Description = in.readString();
        this.PriceDescription = in.readString();
        this.OnlinePay = in.readInt();
    }
}
