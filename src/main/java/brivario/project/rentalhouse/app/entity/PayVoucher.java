/*
 * Gson parses this from a JSON object whose keys PayRemark and PayVoucher match the field names
 * exactly. getVoucherPics turns the voucher URL list into Picture objects.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PayVoucher {

    /**
     * PayRemark :
     * PayVoucher : []
     */

    private String PayRemark;
    private List<String> PayVoucher;

    /**
     * Gson throws on malformed JSON; keys that are missing leave the fields null.
     */
    public static PayVoucher objectFromData(String str) {

        return new Gson().fromJson(str, PayVoucher.class);
    }



    public String getPayRemark() {
        return PayRemark;
    }

    public void setPayRemark(String PayRemark) {
        this.PayRemark = PayRemark;
    }

    public List<String> getPayVoucher() {
        return PayVoucher;
    }

    public void setPayVoucher(List<String> PayVoucher) {
        this.PayVoucher = PayVoucher;
    }

    /**
     * Builds a fresh list on each call, and a null voucher list yields an empty list. Each Picture
     * gets only its URL, so its sortNo stays 0.
     */
    public List<Picture> getVoucherPics() {
        List<Picture> pictures=new ArrayList<>();
        if(PayVoucher!=null)
            for (String url : PayVoucher) {
                Picture picture = new Picture();
                picture.setWxutUrl(url);
                pictures.add(picture);
            }
        return pictures;
    }

}
