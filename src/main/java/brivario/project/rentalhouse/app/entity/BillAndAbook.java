/*
 * Base for bills and account-book entries that orders them by sortDate in yyyy-MM-dd HH:mm:ss
 * form, passing the other entry first and so reversing CalendarUtils.compare's order.
 */
package brivario.project.rentalhouse.app.entity;

import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class BillAndAbook extends EntityStrBase implements Comparable<BillAndAbook>{

    private String sortDate;

    public String getSortDate() {
        return sortDate;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    @Override
    public int compareTo(BillAndAbook o) {
        return CalendarUtils.compare(o.getSortDate(), this.sortDate,"yyyy-MM-dd HH:mm:ss");
    }
}
