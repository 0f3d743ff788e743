/*
 * Builds landlord-side rent bills and turns them into account-book entries. createNewBill picks
 * the previous bill, either the one passed in or one loaded from OwnerDao with its detail items
 * attached. getNewBill then derives the next period from it, or from the owner's start of rental
 * when there is none. getAccountBooks turns a bill into entries made by newAccountBook: money paid
 * out is negative and money received is positive. getRentIp picks the reminder record that matches
 * a bill's period.
 */
package brivario.project.rentalhouse.app.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class OwnerBillUtils {
    /**
     * getNewBill writes cleanBill_type into the bill, and getAccountBooks tests the literal values
     * 0, 1 and 2, so 2 must stay equal to that literal.
     */
    private static final int commomBill_type = 1;
    private static final int cleanBill_type = 2;

    /**
     * 获得一笔新的收租单
     */
    public static OwnerBill getNewBill(Owner owner, OwnerBill oldBill, int billType, String beginDate) {
        OwnerBill newBill = new OwnerBill();
        newBill.setOwnerId(owner.getOwnerId());

        //费用名称
        newBill.ownerBillDetails = new ArrayList<>();
        String rentStart;
        if (oldBill != null) {
            // A follow-up bill starts the day after the previous bill's end, so the periods run on
            // without gaps.
            rentStart = CalendarUtils.addDay(oldBill.getRentENd(),1);
            //把原单号的名称拿出来用一下
            List<OwnerBillDetail> oldItems = oldBill.ownerBillDetails;
            if (oldItems !=null) {
                for (OwnerBillDetail item : oldItems) {
                    OwnerBillDetail ownerBillDetail = new OwnerBillDetail();
                    ownerBillDetail.setDetailName(item.getDetailName());
                    // Only fixed fees carry their amount forward. Other items keep just the name
                    // and type, and their value is entered anew.
                    if (item.getFeeType() == OwnerBillDetail.FIX_FEE) {
                        ownerBillDetail.setDetailValue(item.getDetailValue());
                    }
                    ownerBillDetail.setFeeType(item.getFeeType());
                    newBill.ownerBillDetails.add(ownerBillDetail);
                }
            }
        } else {
            rentStart = owner.getBeginRental();
        }
        //租期结束日期
        String defPayDate = CalendarUtils.addDay(AppUtils.getDateByOwner(rentStart,owner),-1);
        newBill.setBillDate(rentStart);
        newBill.setRentStart(rentStart);
        newBill.setRentENd(defPayDate);
        // A deposit-refund bill carries the owner's deposit and drops all detail items. Its bill
        // date is beginDate, or the owner's rental end date when beginDate is empty.
        if (billType == cleanBill_type) {
            //计算退押金账单日期指定费用日期
            newBill.setBillType(cleanBill_type);
            newBill.setPledge(owner.getDeposit());
            newBill.setBillDate(TextUtils.isEmpty(beginDate) ? owner.getEndRental() : beginDate);
            newBill.ownerBillDetails = null;
        } else if (oldBill != null) {
            //计算金额
            newBill.setRent(oldBill.getRent());
        }
        return newBill;
    }

    /**
     * 根据租金单生成流水
     * @param bill 租金单数据
     * @return 流水列表
     */
    public static List<AccountBook> getAccountBooks(Owner owner,
                                                    OwnerBill bill,
                                                    House house,
                                                    List<OwnerHouse> ownerHouseList) {
        List<AccountBook> result = new ArrayList<>();
        //所有支出费用
        if (bill.ownerBillDetails != null) {
            for (OwnerBillDetail item : bill.ownerBillDetails) {
                // Zero-value items make no entry. INCOME_FEE amounts stay positive, and all other
                // fee types are negated; for example, a 200 expense item is recorded as -200
                // before float2Str2 formats it.
                if (item.getDetailValue() != 0) {
                    AccountBook item_book = newAccountBook(owner,bill,house,ownerHouseList);
                    item_book.setReason(item.getDetailName());
                    item_book.setMoney(AppUtils.float2Str2(
                            item.getFeeType() == OwnerBillDetail.INCOME_FEE ? item.getDetailValue() : -item.getDetailValue()));
                    item_book.setType(AccountBook.ABOOK_HANDLE);
                    result.add(item_book);
                }
            }
        }
        //根据是否是退租单处理租约金相关
        if (bill.getBillType() == 0) {
            //租金
            if (bill.getRent() != 0) {
                // Type 0 records only the rent, as money paid out.
                AccountBook b = newAccountBook(owner,bill,house,ownerHouseList);
                b.setReason("业主租金");
                b.setMoney(AppUtils.float2Str2(-bill.getRent()));
                b.setType(AccountBook.ABOOK_HANDLE);
                b.setHouseId(house.getId());
                result.add(b);
            }
        } else if(bill.getBillType() == 1){
            // Type 1 records both rent and deposit as money paid out, so it can make up to two
            // entries besides the detail items.
            if (bill.getRent() != 0) {
                AccountBook b = newAccountBook(owner,bill,house,ownerHouseList);
                b.setReason("业主租金");
                b.setMoney(AppUtils.float2Str2( -bill.getRent()));
                b.setType(AccountBook.ABOOK_HANDLE);
                b.setHouseId(house.getId());
                result.add(b);
            }
            //押金
            if (bill.getPledge() != 0) {
                AccountBook b = newAccountBook(owner,bill,house,ownerHouseList);
                b.setReason("业主押金");
                b.setMoney(AppUtils.float2Str2(-bill.getPledge()));
                b.setType(AccountBook.ABOOK_HANDLE);
                b.setHouseId(house.getId());
                result.add(b);
            }
        } else if(bill.getBillType() == 2
                && bill.getPledge() != 0){
            //退还押金
            AccountBook b = newAccountBook(owner,bill,house,ownerHouseList);
            // Type 2 records the deposit as money coming back, so it is positive and marked
            // receivable.
            b.setReason("业主押金");
            b.setMoney(AppUtils.float2Str2(bill.getPledge()));
            b.setType(AccountBook.ABOOK_RECEIVABLE);
            b.setHouseId(house.getId());
            result.add(b);
        }

        // Any other bill type yields only the detail-item entries.
        return result;
    }

    /**
     * 创建一个新的流水
     */
    public static AccountBook newAccountBook(Owner owner, OwnerBill bill,House house,List<OwnerHouse> ownerHouseList) {
        AccountBook item_book = new AccountBook();
        // Each entry gets a new random UUID, so calling this twice for one bill makes distinct
        // records.
        item_book.setId(UUID.randomUUID().toString());
        item_book.setHouseId(house.getId());
        item_book.setHouseName(house.getHouseName());
        // Both dates join a bill date with the current time of day; the to-account date uses the
        // bill's pay date.
        item_book.setPayDate(bill.getBillDate() + " " + CalendarUtils.getCurrentHms());
        item_book.setToAccountDate(bill.getPayDate() + " " + CalendarUtils.getCurrentHms());
        item_book.setToAccount(1);
        item_book.setOwnerType(1);
        // Uses the room name only when the owner has exactly one house link; zero or several use
        // the label "业主".
        item_book.setRoomName(ownerHouseList.size() == 1 ? ownerHouseList.get(0).getRoomName() : "业主");
        item_book.setTenantName(owner.getOwnerName());
        item_book.setRemark(bill.getRemark());
        item_book.setStartDate(bill.getRentStart());
        item_book.setEndDate(bill.getRentENd());
        item_book.setCycleSwitch(true);
        item_book.setBillId(""+ bill.getOwnerBillId());
        return item_book;
    }

    /**
     * 添加一个收租单
     */
    public static OwnerBill createNewBill(int billType, Boolean commomBill, OwnerBill commomBillData,Owner owner,String billDate) {
        OwnerBill oldBill;
        if (commomBill) {
            oldBill = commomBillData;
        } else {
            // Detail items are loaded separately and attached so that getNewBill can copy their
            // names and fixed values.
            oldBill = OwnerDao.getFirstToAccountBillByOwnerId(owner.getOwnerId());
            if (oldBill != null) {
                //查询费用
                oldBill.ownerBillDetails = OwnerDao.getOwnerBillCostItems(oldBill.getOwnerBillId());
            }
        }
        // When no previous bill is found, oldBill is null and the new period starts at the owner's
        // start of rental.
        return getNewBill(owner, oldBill, billType, billDate);
    }

    /**
     * 获得租金计划和台账中间的纠纷关系
     * @param bill 租约单
     * @param ownerRents 台账记录
     * @return 纠纷
     */
    public static OwnerRentIP getRentIp(OwnerBill bill, List<OwnerRentIP> ownerRents) {
        OwnerRentIP rip = null;
        if (bill == null) {
            // A null bill returns null without looking at the records.
            return rip;
        }
        String billStart = bill.getRentStart();
        String billEnd = bill.getRentENd();
        if (ownerRents != null && ownerRents.size() != 0) {
            for (OwnerRentIP rentIP : ownerRents) {
                // Only records flagged isRemind == 1 are considered.
                if (rentIP.getIsRemind() == 1) {
                    // A record matches when its date falls within the bill's period or on or
                    // before the bill's start, as CalendarUtils.compare orders the dates. The loop
                    // doesn't stop at a match, so the last matching record in the list wins.
                    if ((CalendarUtils.compare(rentIP.getiPDate(),billStart) >= 0
                            && CalendarUtils.compare(rentIP.getiPDate(),billEnd) <= 0)
                            || CalendarUtils.compare(billStart,rentIP.getiPDate()) >= 0) {
                        //查找到日期处于租约单范围内的IP
                        rip = rentIP;
                    }
                }
            }
        }
        // Null when the list is null or empty, or when no record matches.
        return rip;
    }
}
