/*
 * Carries a purchase or renewal request with its amount, time settings, payment path, invoice data
 * and a gold value, and is filled from JSON by objectFromData. Gson's default naming matches JSON
 * keys to field names exactly, so the capitalised fields expect capitalised keys.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

public class AccountPay extends EntityStrBase {

        /**
         * Candidate values for Path. They are plain static ints, and nothing here checks Path
         * against them.
         */
        public static int PathBuy=1,PathRenew=2,PathAddRoom=3;
        private int Path;
        private int BuyAmount;
        private int BuyTimeType;
        private int BuyTime;
        private int PayPath;
        private InvoiceInfo invoiceInfo;

        /**
         * Parses one JSON object into a new instance. Keys absent from the JSON leave the int
         * fields at 0 and invoiceInfo null.
         */
        public static AccountPay objectFromData(String str) {

            return new Gson().fromJson(str, AccountPay.class);
        }

        public int getPath() {
            return Path;
        }

        public void setPath(int Path) {
            this.Path = Path;
        }

        public int getBuyAmount() {
            return BuyAmount;
        }

        public void setBuyAmount(int BuyAmount) {
            this.BuyAmount = BuyAmount;
        }

        public int getBuyTimeType() {
            return BuyTimeType;
        }

        public void setBuyTimeType(int BuyTimeType) {
            this.BuyTimeType = BuyTimeType;
        }

        public int getBuyTime() {
            return BuyTime;
        }

        public void setBuyTime(int BuyTime) {
            this.BuyTime = BuyTime;
        }

        public int getPayPath() {
            return PayPath;
        }

        public void setPayPath(int PayPath) {
            this.PayPath = PayPath;
        }
        public InvoiceInfo getInvoiceInfo() {
            return invoiceInfo;
        }

        public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
            this.invoiceInfo = invoiceInfo;
        }

    public int getGold() {
        return Gold;
    }

    public void setGold(int gold) {
        Gold = gold;
    }

    private int Gold;
}
