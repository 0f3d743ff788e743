/*
 * Plain mutable holder with public fields for one room's tenant, an old and a new price, and check
 * and change flags.
 */
package brivario.project.rentalhouse.app.entity;

public class MeterPrice {
    public String houseId;
    public String roomId;
    public String roomName;
    public String TenantId;
    public String TenantName;
    public int FeeTempType;
    public double oldPrice;
    public double newPrice;
    public boolean isChecked;
    public boolean isChange;
    public int billType;// 记录所属组类型

}
