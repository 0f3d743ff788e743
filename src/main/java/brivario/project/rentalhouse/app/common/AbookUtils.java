/*
 * Builds and deletes AccountBook ledger entries. getAccountBooks turns one Bill, with its house,
 * room and customer, into entries for fees, rent, deposit, carried balance, rounding and current
 * over- or under-payment, each started by newAccountBook. Other helpers derive arrears or
 * next-repeat entries from a bill or an existing entry, and changeFebDate pulls an end date back
 * inside its month. Deletion asks for confirmation, then removes the entry remotely and, if that
 * succeeds, locally on a background thread, reporting back through a Handler message.
 */
package brivario.project.rentalhouse.app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;

public class AbookUtils {

    /**
     * Entries are added in a fixed order: bill fees, then rent and deposit by bill type, then
     * surplus, rounding and the current balance. Most reductions are ABOOK_HANDLE entries with
     * negated money. bill must be non-null; a null billFeeList just skips the fees.
     */
    public static List<AccountBook> getAccountBooks(House house, Room room, Customer customer, Bill bill) {
        List<AccountBook> accountBookList = new ArrayList<>();
        if (bill.billFeeList != null) {
            for (BillFee billFee : bill.billFeeList) {
                // Keeps a fee only when its value is non-zero, or when it is a reading fee with a
                // non-zero floor price and the floor switch on. A reading fee of 0 with floor 10
                // and switch on is kept; the same fee with switch off is dropped, as is any other
                // fee type with value 0.
                if (!((billFee.getFeeTempType() == BillFee.type_reading || billFee.getFeeTempValue() != 0)
                        && ((billFee.getFeeTempType() != BillFee.type_reading) || billFee.getFeeTempValue() != 0 || (billFee.getFloorPrice() != 0 && billFee.isFloorPriceSwitch())))) {
                    continue;
                }
                AccountBook accountBook;
                // Derated fees are reductions, so they are recorded as negated handle entries.
                if (billFee.getFeeTempType() == BillFee.type_derated) {
                    accountBook = newAccountBook(house, room, customer, bill);
                    accountBook.setReason(billFee.getFeeTempName());
                    accountBook.setMoney(AppUtils.float2Str2(-billFee.getFeeTempValue()));
                    accountBook.setType(AccountBook.ABOOK_HANDLE);
                    accountBookList.add(accountBook);
                } else if (billFee.getFeeTempType() == BillFee.type_changeHouse) {
                    accountBook = newAccountBook(house, room, customer, bill);
                    accountBook.setReason(billFee.getFeeTempName());
                    accountBook.setMoney(AppUtils.float2Str2(billFee.getFeeTempValue()));
                    // Change-house adjustments take their type from the sign: a negative value is
                    // a handle entry, a positive one a receivable.
                    accountBook.setType(billFee.getFeeTempValue() < 0 ? AccountBook.ABOOK_HANDLE: AccountBook.ABOOK_RECEIVABLE);
                    accountBookList.add(accountBook);
                } else {
                    accountBook = newAccountBook(house, room, customer, bill);
                    accountBook.setReason(billFee.getFeeTempName());
                    // A reading fee under its enabled floor is billed at the floor: value 8, floor
                    // 10 and switch on give 10; with the switch off, or with value 12, the value
                    // itself is used.
                    accountBook.setMoney(AppUtils.float2Str2(billFee.getFeeTempType() == BillFee.type_reading && (billFee.getFloorPrice() > billFee.getFeeTempValue()) && billFee.isFloorPriceSwitch() ? billFee.getFloorPrice() : billFee.getFeeTempValue()));
                    accountBook.setType(AccountBook.ABOOK_RECEIVABLE);
                    accountBookList.add(accountBook);
                }
            }
        }

        // Rent and deposit depend on bill type: a regular bill adds rent, a first bill adds rent
        // and deposit, and a clean bill refunds the deposit as a negated handle entry. Zero
        // amounts add nothing.
        if (bill.getBillType() == Bill.commomBill_type) {
            if (bill.getRent() != 0) {
                AccountBook accountBook = newAccountBook(house, room, customer, bill);
                accountBook.setReason("租金");
                accountBook.setMoney(AppUtils.float2Str2(bill.getRent()));
                accountBook.setType(AccountBook.ABOOK_RECEIVABLE);
                accountBookList.add(accountBook);
            }
        } else if (bill.getBillType() == Bill.firstBill_type) {
            if (bill.getRent() != 0) {
                AccountBook accountBook = newAccountBook(house, room, customer, bill);
                accountBook.setReason("租金");
                accountBook.setMoney(AppUtils.float2Str2(bill.getRent()));
                accountBook.setType(AccountBook.ABOOK_RECEIVABLE);
                accountBookList.add(accountBook);
            }
            if (bill.getPledge() != 0) {
                AccountBook accountBook = newAccountBook(house, room, customer, bill);
                accountBook.setReason("押金");
                accountBook.setMoney(AppUtils.float2Str2(bill.getPledge()));
                accountBook.setType(AccountBook.ABOOK_RECEIVABLE);
                accountBookList.add(accountBook);
            }
        } else if (bill.getBillType() == Bill.cleanBill_type) {
            if (bill.getPledge() != 0) {
                AccountBook accountBook = newAccountBook(house, room, customer, bill);
                accountBook.setReason("押金");
                accountBook.setMoney(AppUtils.float2Str2(-bill.getPledge()));
                accountBook.setType(AccountBook.ABOOK_HANDLE);
                accountBookList.add(accountBook);
            }
        }

        // Surplus is negated in both branches: a surplus of 30 becomes a handle entry of -30, a
        // surplus of -50 a receivable of 50.
        if (bill.getSurplus() > 0) {
            AccountBook accountBook = newAccountBook(house, room, customer, bill);
            accountBook.setReason("上期多收");
            accountBook.setMoney(AppUtils.float2Str2(-bill.getSurplus()));
            accountBook.setType(AccountBook.ABOOK_HANDLE);
            accountBookList.add(accountBook);
        } else if (bill.getSurplus() < 0) {
            AccountBook accountBook = newAccountBook(house, room, customer, bill);
            accountBook.setReason("上期欠款");
            accountBook.setMoney(AppUtils.float2Str2(-bill.getSurplus()));
            accountBook.setType(AccountBook.ABOOK_RECEIVABLE);
            accountBookList.add(accountBook);
        }

        // Rounding keeps its own sign, and that sign picks the type.
        if (bill.getRoundMoney() != 0) {
            AccountBook accountBook = newAccountBook(house, room, customer, bill);
            accountBook.setReason("舍入");
            accountBook.setMoney(AppUtils.float2Str2(bill.getRoundMoney()));
            accountBook.setType(bill.getRoundMoney() > 0 ? AccountBook.ABOOK_RECEIVABLE : AccountBook.ABOOK_HANDLE);
            accountBookList.add(accountBook);
        }
        // Clean bills get no balance entry. shouldPay is AccountUtils.sub of pay amount and total
        // at 2 places; a positive result becomes a receivable, and a negative one a handle entry
        // with the negative amount, but only when bill.exemptValue is 0.
        if (bill.getBillType() != Bill.cleanBill_type) {
            double shouldPay = AccountUtils.sub(bill.getPayAmount(), bill.getTotalMeoney(), 2);
            if (shouldPay > 0) {
                AccountBook accountBook = newAccountBook(house, room, customer, bill);
                accountBook.setReason("本期多收");
                accountBook.setMoney(AppUtils.float2Str2(shouldPay));
                accountBook.setType(AccountBook.ABOOK_RECEIVABLE);
                accountBookList.add(accountBook);
            } else if (shouldPay < 0 && bill.exemptValue == 0) {
                AccountBook accountBook = newAccountBook(house, room, customer, bill);
                accountBook.setReason("本期欠款");
                accountBook.setMoney(AppUtils.float2Str2(shouldPay));
                accountBook.setType(AccountBook.ABOOK_HANDLE);
                accountBookList.add(accountBook);
            }

        }

        return accountBookList;
    }

    /**
     * Template used by getAccountBooks: a fresh random id, house, room name and tenant copied
     * over, and pay and to-account dates formed from the bill's dates plus the current time of
     * day. It is also marked as to-account (1) and linked to the bill; reason, money and type are
     * left for the caller.
     */
    static AccountBook newAccountBook(House house, Room room, Customer customer, Bill bill) {
        AccountBook accountBook = new AccountBook();
        accountBook.setId(UUID.randomUUID().toString());
        accountBook.setHouseId(house.getId());
        accountBook.setHouseName(house.getHouseName());
        accountBook.setRoomName(room.getRoomName());
        accountBook.setTenantId(customer.getId());
        accountBook.setTenantName(customer.getName());
        accountBook.setPayDate(bill.getRentDay() + " " + CalendarUtils.getCurrentHms());
        accountBook.setToAccountDate(bill.getToAccountDate() + " " + CalendarUtils.getCurrentHms());
        accountBook.setToAccount(1);
        accountBook.setRemark(bill.getRemark());
        accountBook.setStartDate(bill.getRentStart());
        accountBook.setEndDate(bill.getRentENd());
        accountBook.setCycleSwitch(true);
        accountBook.setBillId(bill.getId());
        return accountBook;
    }

    /**
     * Creates an unsettled (to-account 0) arrears entry for bill, with the given pay date and
     * amount, shown in bill view (1). The remark is the bill's rent day plus a suffix chosen by
     * bill category; any other category leaves the rent day alone. No house, room or tenant is
     * copied.
     */
    public static AccountBook newArrearsBook(Bill bill, String payDate, double value) {
        AccountBook accountBook = new AccountBook();
        accountBook.setId(UUID.randomUUID().toString());
        accountBook.setReason("欠款");
        accountBook.setPayDate(payDate + " " + CalendarUtils.getCurrentHms());
        accountBook.setToAccount(0);
        String remark = bill.getRentDay();
        switch (bill.getBillCategory()) {
            case Bill.billCategory_blend:
                remark = remark + "账单欠款";
                break;
            case Bill.billCategory_rent:
                remark = remark + "租金账单欠款";
                break;
            case Bill.billCategory_hydropower:
                remark = remark + "水电账单欠款";
                break;
        }
        accountBook.setRemark(remark);
        accountBook.setStartDate(bill.getRentStart());
        accountBook.setEndDate(bill.getRentENd());
        accountBook.setCycleSwitch(true);
        accountBook.setBillId(bill.getId());
        accountBook.setMoney(AppUtils.float2Str2(value));
        accountBook.setBillView(1);
        return accountBook;
    }

    /**
     * 获取新的重复账单
     */
    public static AccountBook getNewAbook(AccountBook abook) {
        // A non-repeating entry (repeat 0) yields null.
        if (abook.getRepeat() == 0) {
            return null;
        }
        // The copy keeps names, ids, amount, period, alert, type and repeat, but its pay date
        // comes from AppUtils.getDateByAbook applied to getPayDate(0) and this entry. It starts
        // unsettled with an empty to-account date; no id or bill id is copied.
        AccountBook abook2 = new AccountBook();
        abook2.setHouseName(abook.getHouseName());
        abook2.setHouseId(abook.getHouseId());
        abook2.setRoomName(abook.getRoomName());
        abook2.setTenantName(abook.getTenantName());
        abook2.setReason(abook.getReason());
        abook2.setMoney(abook.getMoney());
        abook2.setPayDate(AppUtils.getDateByAbook(abook.getPayDate(0), abook));
        abook2.setPayPeriodsNumber(abook.getPayPeriodsNumber());
        abook2.setPayPeriodsUnit(abook.getPayPeriodsUnit());
        abook2.setToAccount(0);
        abook2.setToAccountDate("");
        abook2.setAlertDay(abook.getAlertDay());
        abook2.setAlertHour(abook.getAlertHour());
        abook2.setAlertMinute(abook.getAlertMinute());
        abook2.setType(abook.getType());
        abook2.setRemark(abook.getRemark());
        abook2.setRepeat(abook.getRepeat());
        abook2.setRoomId(abook.getRoomId());
        abook2.setTenantId(abook.getTenantId());
        return abook2;
    }

    /**
     * 获取欠款账单
     */
    public static AccountBook getArrearAbook(AccountBook fromAbook, String payDate, double arrearsMoney) {
        // Copies identity, type, view and alert fields from fromAbook with a new pay date and an
        // amount formatted by doble2Str2.
        AccountBook arrearBook = new AccountBook();
        arrearBook.setHouseName(fromAbook.getHouseName());
        arrearBook.setHouseId(fromAbook.getHouseId());
        arrearBook.setRoomName(fromAbook.getRoomName());
        arrearBook.setTenantName(fromAbook.getTenantName());
        arrearBook.setRoomId(fromAbook.getRoomId());
        arrearBook.setTenantId(fromAbook.getTenantId());
        arrearBook.setBillId(fromAbook.getBillId());
        arrearBook.setReason(fromAbook.getReason());
        arrearBook.setMoney(AppUtils.doble2Str2(arrearsMoney));
        arrearBook.setPayDate(payDate);
        arrearBook.setType(fromAbook.getType());
        arrearBook.setBillView(fromAbook.getBillView());
        arrearBook.setAlertDay(fromAbook.getAlertDay());
        arrearBook.setAlertHour(fromAbook.getAlertHour());
        arrearBook.setAlertMinute(fromAbook.getAlertMinute());
        String remark = fromAbook.getRemark();
        // The arrears line joins the source's getPayDate(0), its reason, a marker when the source
        // is itself an arrears entry, and a fixed suffix.
        String arraearsMark = fromAbook.getPayDate(0) + fromAbook.getReason() + (fromAbook.isArrearsBill() ? "单" : "") + "欠款";
        // An empty existing remark yields just the arrears line, with no leading newline.
        arrearBook.setRemark(!TextUtils.isEmpty(remark) ? remark + "\n" + arraearsMark : arraearsMark);
        return arrearBook;
    }

    /**
     * 处理2月日期
     */
    public static void changeFebDate(AccountBook fromAbook, AccountBook abook) {
        // Applies only when abook has type 2 and repeat 1, and it changes fromAbook's end date.
        // Both dates must be dash-separated year-month-day strings, or parseInt throws. When the
        // pay day exceeds the length of the end date's month, the end day becomes that length
        // minus one: pay day 31 with a 29-day end month gives day 28, while pay day 15 leaves the
        // end date untouched.
        if (abook.getType() == 2 && abook.getRepeat() == 1) {
            String[] orignalDateS = fromAbook.getPayDate(0).split("-");
            String[] endDateS = fromAbook.getEndDate().split("-");
            int day = Integer.parseInt(orignalDateS[2]);
            int tempDay = CalendarUtils.getDaysByYM(Integer.parseInt(endDateS[0]), Integer.parseInt(endDateS[1]));
            if (day > tempDay) {
                endDateS = fromAbook.getEndDate().split("-");
                int year = Integer.parseInt(endDateS[0]);
                int month = Integer.parseInt(endDateS[1]);
                int days = CalendarUtils.getDaysByYM(year, month);
                String endDateStr = year + "-" + month + "-";
                String endString = CalendarUtils.format((day >= days ? (endDateStr + (days - 1)) : (endDateStr + (day - 1))), "yyyy-MM-dd");
                fromAbook.setEndDate(endString);
            }
        }
    }


    /**
     * Deletes only after the user confirms in the dialog; activity must be a BaseFragmentActivity,
     * and the result arrives later on handler with what equal to requestCode.
     */
    public static void delABookDOp(Activity activity, Context mContext, AccountBook abook, Handler handler, int requestCode) {
        DialogUtils.showDelABookDialog(mContext, dialog -> {
            deleteAbook(activity, abook, handler, requestCode);
        });

    }

    /**
     * Shows a progress dialog, then calls AbookApi.deleteCredit on a new thread; the local
     * AbookDao row is removed only after the server returns SUCCESS, so a remote failure leaves
     * local data as it was. The dialog is not dismissed here.
     */
    private static void deleteAbook(Activity activity, AccountBook delBook,Handler handler,int requestCode) {
        ((BaseFragmentActivity) activity).showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse apiResponse = AbookApi.deleteCredit(delBook);
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                if (!AbookDao.delete(delBook)) {
                    // A failed local delete after a successful remote one is reported by
                    // overwriting resultCode with DbException.
                    apiResponse.resultCode = "DbException";
                }
            }
            // The response is posted to handler instead of being handled on this worker thread, so
            // any UI work runs on the handler's looper.
            Message message = handler.obtainMessage(requestCode);
            message.obj = apiResponse;
            handler.sendMessage(message);
        }).start();
    }
}
