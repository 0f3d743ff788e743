/*
 * Models the purchase options sent as JSON: a list of duration plans, each with a unit price,
 * limits and free months. objectFromData on the outer class or on Duration parses with Gson. A
 * screen then asks a chosen Duration for the amount to pay for a count and for a localised
 * free-gold label. That label reads the app context through CommonUtils, so it can only be built
 * once that context is available.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class PurchaseInfo extends EntityStrBase {
    public static PurchaseInfo objectFromData(String str) {

        return new Gson().fromJson(str, PurchaseInfo.class);
    }
    /**
     * Gson fills fields by field name, so the JSON key must be "durationList" even though the
     * accessors are named getDurations and setDurations. When the key is absent the list stays
     * null.
     */
    private List<Duration> durationList;

    public List<Duration> getDurations() {
        return durationList;
    }

    public void setDurations(List<Duration> durationList) {
        this.durationList = durationList;
    }

    /**
     * One purchasable plan. Like the outer class it is parsed by field name, so each JSON key must
     * match the capitalised field names.
     */
    public static class Duration extends EntityStrBase {
        private int BuyTime;
        private int BuyTimeType;
        private String BuyTimeTypeName;
        private int BestStatus;
        private String DiscountName;
        private int Price ;
        private int LimitTotalMoney ;
        private int TotalMonth ;
        private String SpecialChar;

        public static Duration objectFromData(String str) {

            return new Gson().fromJson(str, Duration.class);
        }


        public int getBuyTime() {
            return BuyTime;
        }

        public void setBuyTime(int buyTime) {
            BuyTime = buyTime;
        }

        public int getBuyTimeType() {
            return BuyTimeType;
        }

        public void setBuyTimeType(int buyTimeType) {
            BuyTimeType = buyTimeType;
        }

        public String getBuyTimeTypeName() {
            return BuyTimeTypeName;
        }

        public void setBuyTimeTypeName(String buyTimeTypeName) {
            BuyTimeTypeName = buyTimeTypeName;
        }

        public int getBestStatus() {
            return BestStatus;
        }

        public void setBestStatus(int bestStatus) {
            BestStatus = bestStatus;
        }

        public String getDiscountName() {
            return DiscountName;
        }

        /**
         * 赠送黄金 = 赠送月数 * monthPrice
         *
         * @return 赠送黄金文本
         */
        public String getGlodDiscountName(int monthPrice) {
            return CommonUtils.getContext().getString(R.string.free_gold_num,getFreeMonth() * monthPrice) ;
        }

        public void setDiscountName(String discountName) {
            DiscountName = discountName;
        }

        public int getPrice() {
            return Price;
        }

        public void setPrice(int price) {
            Price = price;
        }

        public int getLimitTotalMoney() {
            return LimitTotalMoney;
        }

        public void setLimitTotalMoney(int limitTotalMoney) {
            LimitTotalMoney = limitTotalMoney;
        }

        public int getTotalMonth() {
            return TotalMonth;
        }

        public void setTotalMonth(int totalMonth) {
            TotalMonth = totalMonth;
        }

        public String getSpecialChar() {
            return SpecialChar;
        }

        public void setSpecialChar(String specialChar) {
            SpecialChar = specialChar;
        }

        /**
         * The multiplication is done in int and then widened to double. For example, count 3 with
         * Price 200 returns 600.0, and a count of 0 returns 0.0.
         */
        public double getPayMoney(int count) {
            return count * Price;
        }

        public int getFreeMonth() {
            return FreeMonth;
        }

        public void setFreeMonth(int freeMonth) {
            FreeMonth = freeMonth;
        }

        private int FreeMonth;             //赠送月份

    }

}
