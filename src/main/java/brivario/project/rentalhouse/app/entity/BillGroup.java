/*
 * Extends LeaseExpireGroup with a group total amount, and passes the title and count to the parent
 * constructor.
 */
package brivario.project.rentalhouse.app.entity;

public class BillGroup extends LeaseExpireGroup {

    private double totalMoney;

    public BillGroup(String Title, int count) {
        super(Title, count);
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public double getTotalMoney() {
        return totalMoney;
    }
}
