package brivario.project.rentalhouse.app.entity;

/**
 * 电子合同购买价格档位，由 Gson 从 Contract/PriceList 的 priceList 解析（字段名即 JSON 键）。
 */
public class ElecContractPrice extends EntityBase {
    /**
     * 购买份数
     */
    private int quantity;
    /**
     * 该档位总价（元）
     */
    private double price;
    /**
     * 折合每份单价（元）
     */
    private double singlePrice;

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getSinglePrice() {
        return singlePrice;
    }

}
