/*
 * Builds the plain-text receipts the app prints or exports. getPrintStr renders a Bill with its
 * fee lines, totals, bank accounts, remark and settlement status, while getPrintAbookStr renders
 * one AccountBook entry or a group of entries. Both append fixed sections to a buffer in a set
 * order, separated by dashed rules, and pull labels from string resources through
 * RentalHouseApplication.getInstance() or the given Context. The isPrint, isExport and isPrinter
 * flags add a header line, /B markers and a print-time footer. Each method logs the finished text
 * through Logger and then returns it.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class PrintUtils {


    /**
     * Bill type takes precedence over category: a clearance bill keeps the clearance label even if
     * its category is hydropower or rent. Otherwise the category picks the label, and any other
     * case keeps the generic one. customer is dereferenced whenever isPrint is true and in
     * clearance mode. house and room are read only when printing a bill whose toAccount flag is
     * false.
     */
    public static String getPrintStr(Bill bill, List<BankAccount> accountList, boolean isPrint, boolean isExport, House house, Room room, Customer customer) {
        String billType = "账单";
        if (bill.getBillType() == Bill.cleanBill_type)
            billType = "清算账单";
        else if (bill.getBillCategory() == Bill.billCategory_hydropower)
            billType = "水电账单";
        else if (bill.getBillCategory() == Bill.billCategory_rent)
            billType = "租金账单";
        int billModel = bill.getBillType();
        boolean isClearModel = billModel == Bill.cleanBill_type;
        StringBuffer sb = new StringBuffer();
        if (isPrint) {
            // A settled bill uses the house and room names stored on the bill itself, while an
            // unsettled one reads them from the passed House and Room.
            if (bill.getToAccount()) {
                sb.append(bill.getHouseName()).append("  ").append(bill.getRoomName()).append("  ").append(customer.getName()).append("\n");
            } else {
                sb.append(house.getHouseName()).append("  ").append(room.getRoomName()).append("  ").append(customer.getName()).append("\n");
            }
        }
        sb.append(CalendarUtils.format1(bill.getRentDay())).append("  ").append(billType).append("\n");
        sb.append("----------------------").append("\n");

        // Regular bills show the rent period's start and end. Clearance bills show the customer's
        // lease time and use the bill's rent day as the clearance date.
        if (!isClearModel) {
            sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_from)).append("：").append(CalendarUtils.format1(bill.getRentStart())).append("\n");
            sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_to)).append("：").append(CalendarUtils.format1(bill.getRentENd())).append("\n");
        } else {
            sb.append(RentalHouseApplication.getInstance().getText(R.string.text_customer_leaseTime)).append("：").append(CalendarUtils.format1(customer.getLeaseTime())).append("\n");
            sb.append(RentalHouseApplication.getInstance().getText(R.string.title_activity_clear_bill_date)).append("：").append(CalendarUtils.format1(bill.getRentDay())).append("\n");
        }

        sb.append("----------------------").append("\n");
        // The sign of surplus picks the label. A positive value prints under the surplus label
        // with a leading minus, so 12.5 becomes "-" followed by the formatted 12.5. A negative
        // value prints under the arrears label as its absolute value, and zero prints nothing.
        if (bill.getSurplus() != 0.0) {
            if (bill.getSurplus() > 0.0) {
                sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_surplus)).append("：").append("-" + AppUtils.float2Str2(Math.abs(bill.getSurplus()))).append("\n");
            } else {
                sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_arrears)).append("：").append(AppUtils.float2Str2(Math.abs(bill.getSurplus()))).append("\n");
            }
        }
        // Clearance bills print the refunded pledge with a minus. First bills print the pledge
        // received and the rent, and other bills print only the rent. Both of those skip these
        // lines for hydropower bills.
        if (bill.getBillType() == Bill.cleanBill_type) {
            sb.append("退还押金").append(":-").append(AppUtils.float2Str2(bill.getPledge())).append("\n \n");
        } else if (bill.getBillType() == Bill.firstBill_type) {
            if (bill.getBillCategory() != Bill.billCategory_hydropower) {
                sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_get_pledge)).append("：").append(AppUtils.float2Str2(bill.getPledge())).append("\n");
                sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_Payrent)).append("：").append(AppUtils.float2Str2(bill.getRent())).append("\n");
            }
        } else {
            if (bill.getBillCategory() != Bill.billCategory_hydropower) {
                sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_Payrent)).append("：").append(AppUtils.float2Str2(bill.getRent())).append("\n");
            }
        }

        // Fee lines go into one builder per fee type, so each group prints together in a fixed
        // order: meter, fixed, one-time, change-house, then deductions, whatever their order in
        // billFeeList.
        StringBuilder meterFee = new StringBuilder();
        StringBuilder fixedFee = new StringBuilder();
        StringBuilder oneTimeFee = new StringBuilder();
        StringBuilder deductionFee = new StringBuilder();
        StringBuilder multiFee = new StringBuilder();
        // Meter fees whose names appear in these config lists have their unit price or their usage
        // and reading range left out.
        List<String> hidePrices = Config.getHidePrices();
        List<String> hideNums = Config.getHideNum();

        if (bill.billFeeList != null && bill.billFeeList.size() > 0) {
            for (BillFee billFee : bill.billFeeList) {
                // Fees with a zero value are skipped, except meter readings, which still print
                // their readings at zero.
                if (billFee.getFeeTempValue() == 0 && billFee.getFeeTempType() != BillFee.type_reading)
                    continue;
                if (billFee.getFeeTempType() == BillFee.type_derated) {
                    deductionFee.append(billFee.getFeeTempName()).append("：-").append(AppUtils.float2Str2(billFee.getFeeTempValue())).append("\n");
                } else if (billFee.getFeeTempType() == BillFee.type_reading) {
                    boolean isShowPrice = !hidePrices.contains(billFee.getFeeTempName());
                    boolean isShowNum = !hideNums.contains(billFee.getFeeTempName());
                    // Regular bills prefix meter, fixed and one-time amounts with a plus, and
                    // clearance bills leave the plus out.
                    meterFee.append(billFee.getFeeTempName()).append(isClearModel ? "：" : "：+").append(AppUtils.float2Str2(billFee.getFeeTempValue()));
                    // The floor-price note appears only when the switch is on, the floor is above
                    // the computed value, and at least one of price or usage is shown.
                    if (billFee.isFloorPriceSwitch() && billFee.getFloorPrice() > billFee.getFeeTempValue() && (isShowPrice || isShowNum)) {
                        meterFee.append("  (").append(RentalHouseApplication.getInstance().getText(R.string.text_floorPrice_item) + AppUtils.float2Str2(billFee.getFloorPrice())).append(")");
                    }
                    meterFee.append("\n");
                    if (isShowNum) {
                        // Usage is this reading minus the last reading, followed by the unit name
                        // and the range. For example, last 120 and this 135 give 15 followed by
                        // (120~135), after the values are formatted.
                        meterFee.append(AppUtils.doble2Str2(billFee.getFeeTempThisValue() - billFee.getFeeTempLastValue()) + billFee.getFeeTempUnitName()).append("(").append(AppUtils.float2Str2(billFee.getFeeTempLastValue())).append("~").append(AppUtils.float2Str2(billFee.getFeeTempThisValue())).append(")  ");
                    }
                    if (isShowPrice) {
                        meterFee.append(billFee.getFeeTempPrice() + Config.getFeeTempUnit(billFee.getFeeTempUnit()));
                    }

                    // When usage is shown, the usage and price line is closed here and the reading
                    // date follows if it is non-empty. The newline after this block leaves a blank
                    // line between meter entries.
                    if (!hideNums.contains(billFee.getFeeTempName())) {
                        meterFee.append("\n");
                        if (!TextUtils.isEmpty(billFee.getReadingDate())) {
                            meterFee.append("抄表日期：" + billFee.getReadingDate());
                            meterFee.append("\n");
                        }
                    }

                    meterFee.append("\n");
                } else if (billFee.getFeeTempType() == BillFee.type_fixed) {
                    fixedFee.append(billFee.getFeeTempName()).append(isClearModel ? "：" : "：+").append(AppUtils.float2Str2(billFee.getFeeTempValue())).append("\n");
                } else if (billFee.getFeeTempType() == BillFee.type_hand) {
                    oneTimeFee.append(billFee.getFeeTempName()).append(isClearModel ? "：" : "：+").append(AppUtils.float2Str2(billFee.getFeeTempValue())).append("\n");
                } else if (billFee.getFeeTempType() == BillFee.type_changeHouse) {
                    // Change-house fees get a plus only outside clearance mode and only when
                    // positive, so a negative amount is written without one.
                    multiFee.append(billFee.getFeeTempName()).append(isClearModel || !(billFee.getFeeTempValue() > 0) ? "：" : "：+").append(AppUtils.float2Str2(billFee.getFeeTempValue())).append("\n");
                }
            }
        }

        // The clear-cost heading appears only in clearance mode and only when there is at least
        // one meter, fixed or one-time line. Change-house lines alone do not trigger it.
        if (isClearModel && (meterFee.length() > 0 || fixedFee.length() > 0 || oneTimeFee.length() > 0)) {
            sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_clear_cost)).append("\n");
        }
        sb.append(meterFee).append(fixedFee).append(oneTimeFee).append(multiFee);
        // In clearance mode, the derated heading precedes deduction lines only when at least one
        // exists. Outside clearance mode, deductions follow the other fees with no heading.
        if (isClearModel && deductionFee.length() > 0) {
            sb.append("\n").append(RentalHouseApplication.getInstance().getText(R.string.text_bill_deratedcost)).append("\n");
        }
        sb.append(deductionFee);
        sb.append("----------------------").append("\n");
        if (isClearModel) {
            if (isExport)
                sb.append("/B");
            // A positive total uses the first total label. Zero or a negative total uses the
            // second label with the absolute value, so -300 prints as the formatted 300.
            if (bill.getTotalMeoney() > 0.0) {
                sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_total_lable1)).append("：").append(AppUtils.float2Str2(bill.getTotalMeoney())).append("\n");
            } else {
                sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_total_lable2)).append("：").append(AppUtils.float2Str2(Math.abs(bill.getTotalMeoney()))).append("\n");
            }

        } else {
            if (isExport) sb.append("/B");
            sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_total)).append("：").append(AppUtils.float2Str2(bill.getTotalMeoney())).append("元").append("\n");
            // The paid amount appears only for settled bills whose payAmount is not -1.
            if (bill.getToAccount() && bill.getPayAmount() != -1) {

                if (isExport) sb.append("/B");
                sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_payAmount)).append("：").append(AppUtils.float2Str2(bill.getPayAmount())).append("\n");
            }
        }
        // Bank accounts print only for unsettled bills with a non-empty list. Each account writes
        // its non-empty fields in a fixed order and ends with its own rule.
        if (!bill.getToAccount() && accountList != null && accountList.size() > 0) {
            sb.append("----------------------").append("\n");
            sb.append(RentalHouseApplication.getInstance().getText(R.string.text_customer_account_number)).append("\n");
            for (BankAccount bankAccount : accountList) {
                if (!StringUtils.isEmpty(bankAccount.getBankName())) {
                    sb.append(bankAccount.getBankName()).append("\n");
                }
                if (!StringUtils.isEmpty(bankAccount.getPayee())) {
                    sb.append(bankAccount.getPayee()).append("\n");
                }
                if (!StringUtils.isEmpty(bankAccount.getBranchName())) {
                    sb.append(bankAccount.getBranchName()).append("\n");
                }
                if (!StringUtils.isEmpty(bankAccount.getBankAccount())) {
                    sb.append(bankAccount.getBankAccount()).append("\n");
                }
                if (!StringUtils.isEmpty(bankAccount.getRemark())) {
                    sb.append(bankAccount.getRemark()).append("\n");
                }
                sb.append("----------------------").append("\n");
            }
        }
        if (!StringUtils.isEmpty(bill.getRemark())) {
            sb.append("----------------------").append("\n");
            sb.append("备注:").append("\n");
            sb.append(bill.getRemark()).append("\n");
        }
        // Settled bills end with a status block. An isPay of 1 gives the online-payment wording,
        // and otherwise the clearance or arrival wording is chosen by mode. Each variant is
        // followed by toAccountDate.
        if (bill.getToAccount()) {
            sb.append("------------------------").append("\n \n");
            if (bill.isPay == 1) {
                sb.append("在线支付").append("\n").append("支付日期").append("：").append(bill.getToAccountDate()).append("\n");
            } else if (isClearModel) {
                sb.append("账单已清算").append("\n").append("实际清算日期").append("：").append(bill.getToAccountDate()).append("\n");
            } else {
                sb.append("账单已到账").append("\n").append("实际到账日期").append("：").append(bill.getToAccountDate()).append("\n");
            }
        }
        // Export adds a footer with the current time and trailing blank lines.
        if (isExport) {
            sb.append("======================").append("\n");
            sb.append("打印时间：" + CalendarUtils.getCurrentTime()).append("\n ");
            sb.append("\n \n \n");
        }
        Logger.e(sb.toString());
        return sb.toString();
    }


    /**
     * The header starts with the house name, then adds the room and tenant names, each preceded by
     * a hyphen and only when non-empty. The title is appended directly after it with no separator.
     * Types below 2 use receivable and received wording, and type 2 and above use pay wording.
     * When accountBooks is null, only the given entry is listed.
     */
    public static String getPrintAbookStr(Context context, AccountBook accountBook, List<AccountBook> accountBooks, String title, boolean isPrinter) {
        StringBuffer sb = new StringBuffer();
        String header = accountBook.getHouseName();
        if (!TextUtils.isEmpty(accountBook.getRoomName()))
            header = header + "-" + accountBook.getRoomName();
        if (!TextUtils.isEmpty(accountBook.getTenantName()))
            header = header + "-" + accountBook.getTenantName();

        if (isPrinter) sb.append("/B");
        sb.append(header).append(title).append("\n \n");
        sb.append(accountBook.getType() < 2 ? context.getString(R.string.text_abook_receivable_date) : context.getString(R.string.text_abook_pay_date)).append("：").append(accountBook.getPayDate(0)).append("\n");
        // The start and end dates are shown only when the entry's cycle switch is on.
        if (accountBook.isCycleSwitch()) {
            sb.append("----------------------").append("\n");
            sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_from)).append("：").append(CalendarUtils.format1(accountBook.getStartDate())).append("\n");
            sb.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_to)).append("：").append(CalendarUtils.format1(accountBook.getEndDate())).append("\n");
        }
        sb.append("----------------------").append("\n");
        // A null list falls back to a one-element list holding the main entry, while an empty list
        // prints no item lines. The header, status and dates always come from accountBook, not
        // from the list items.
        if (accountBooks == null) {
            accountBooks = new ArrayList<>();
            accountBooks.add(accountBook);
        }
        for (AccountBook accountBook1 : accountBooks) {
            if (isPrinter)
                sb.append("/B");
            // Money is appended exactly as getMoney returns it, without the float2Str2 formatting
            // used for bills.
            sb.append(accountBook1.getReason()).append("：").append(accountBook1.getMoney()).append("\n");
        }
        String toAccount;
        // A toAccount value of 1 prints the done tag, and any other value prints the pending tag.
        // The wording switches between receipt and payment at type 2.
        if (accountBook.getType() < 2) {
            toAccount = accountBook.getToAccount() == 1 ? "[已收款]" : "[未收款]";
        } else {
            toAccount = accountBook.getToAccount() == 1 ? "[已付款]" : "[未付款]";
        }
        sb.append("\n").append(toAccount).append("\n");
        sb.append("----------------------").append("\n");
        // Each branch is gated by the remark it prints. With the "流水" title, the pay remark prints
        // only when the pay remark is non-empty.
        if (!StringUtils.isEmpty(title.equals("流水") ? accountBook.getPayRemark() : accountBook.getRemark())) {
            sb.append(title.equals("流水") ? "支付备注" : "备注:").append("\n");
            sb.append(title.equals("流水") ? accountBook.getPayRemark() : accountBook.getRemark()).append("\n");
            sb.append("----------------------").append("\n");
        }
        // The actual date line appears only when getToAccountDate(0) returns a non-empty string.
        if (!TextUtils.isEmpty(accountBook.getToAccountDate(0))) {
            sb.append(accountBook.getType() < 2 ? "实际到账日期" : "实际付款日期").append("：").append(accountBook.getToAccountDate(0)).append("\n");
        }
        // Printer output gets the same print-time footer that bill export uses.
        if (isPrinter) {
            sb.append("======================").append("\n");
            sb.append("打印时间：" + CalendarUtils.getCurrentTime()).append("\n ");
            sb.append("\n \n \n");
        }

        // The full text is logged at error level before it is returned.
        Logger.e(sb.toString());
        return sb.toString();
    }
}
