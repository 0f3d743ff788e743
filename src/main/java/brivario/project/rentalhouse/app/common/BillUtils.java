/*
 * Builds the bills a tenant is charged, and the amounts and rows shown for them. getNewBill and
 * getCleanBill derive a follow-on or check-out bill from the customer's latest bill and carry its
 * fee items forward with per-type resets. A first bill instead takes its fee items from the house
 * or system fee templates. calculateRent and the cal_ helpers price a date range as whole months
 * plus days at a per-day rate for the month concerned. The remaining methods pick the reminder
 * that applies to a bill, sort fee items by name, test lease expiry, build display rows, and
 * delete a bill remotely and then locally.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class BillUtils {
    /**
     * 获取新账单
     * @param house 房间对象
     * @param customer 租客
     * @param bill 生成账单的最近账单
     * @return 新账单
     */
    public static Bill getNewBill(House house, Customer customer, Bill bill, int billCategory) {
        // Each call gets a random id and uses the current time as orderNum, so repeated calls
        // yield distinct bills.
        Bill newBill = new Bill();
        newBill.setId(UUID.randomUUID().toString());
        newBill.setOrderNum(System.currentTimeMillis());
        newBill.setCustomerId(customer.getId());
        newBill.billFeeList = new ArrayList<>();
        //续交，需判断租期
        if (bill != null) {
            // billCategory is applied only on this branch; a first bill keeps the Bill default.
            newBill.setBillCategory(billCategory);
            // The new period starts the day after the previous bill ends. Its length comes from
            // AppUtils.getDateByCustomer using the previous bill's category, not billCategory. One
            // day is then removed so the period ends the day before the next one starts: if
            // getDateByCustomer returns 2024-05-01 for a start of 2024-04-01, the end is
            // 2024-04-30.
            String rentDay = CalendarUtils.addDay(bill.getRentENd(), 1);
            String rentEnd = AppUtils.getDateByCustomer(rentDay, customer, bill.getBillCategory());
            rentEnd = CalendarUtils.addDay(rentEnd, -1);

            // The due date is moved earlier by advanceDays; with 3 advance days, a period starting
            // 2024-04-01 is due 2024-03-28.
            newBill.setRentDay(CalendarUtils.addDay(rentDay, -customer.getAdvanceDays()));
            newBill.setRentStart(rentDay);
            newBill.setRentENd(rentEnd);
            newBill.setRent(customer.getRent());
            // Bill category 2 carries no rent or deposit. Its due date counts back costAdvanceDays
            // from the period end, not advanceDays from the start.
            if (billCategory==Bill.billCategory_hydropower) {
                newBill.setRent(0);
                newBill.setPledge(0);
                newBill.setRentDay(CalendarUtils.addDay(rentEnd, -customer.getCostAdvanceDays()));
            }

            List<String> noClearMoney = Config.getNoClearMoney();//不清零项目
            //自定义费项
            if (bill.billFeeList != null) {
                // Items are copies, so the previous bill's fee list is left unchanged.
                // Change-house and exempt items are dropped. Hand-entered amounts restart at 0.
                // Derated amounts restart at 0 unless their name is in the no-clear list. Types
                // not matched below carry over as copied.
                for (BillFee eBF : bill.billFeeList) {
                    BillFee newBillFee = eBF.copyBillFee();

                    if (newBillFee.getFeeTempType()==BillFee.type_changeHouse||newBillFee.isExemptFee()) {//免租费用不添加
                        continue;
                    }

                    if (newBillFee.getFeeTempType()==BillFee.type_hand) {
                        newBillFee.setFeeTempValue(0);
                    } else  if (newBillFee.getFeeTempType()==BillFee.type_derated) {//不清零
                        if (noClearMoney.contains(newBillFee.getFeeTempName())) {
                            newBillFee.setFeeTempValue(newBillFee.getFeeTempValue());
                        } else {
                            newBillFee.setFeeTempValue(0);
                        }
                    } else if (newBillFee.getFeeTempType()==BillFee.type_reading) {
                        // This period's reading becomes the next period's starting reading, and
                        // the amount is cleared until a new reading is entered.
                        newBillFee.setFeeTempLastValue(newBillFee.getFeeTempThisValue());
                        newBillFee.setFeeTempValue(0);
                    }

                    newBill.billFeeList.add(newBillFee);
                }

                //计算余额
                if (bill.getArrearsBook()==null&&bill.exemptValue==0) {
                    newBill.setSurplus(AppUtils.str2Float2(AppUtils.doble2Str2(bill.getPayAmount()-bill.getTotalMeoney())));
                }
            }
        } else {
            // A first bill gets only rent and template fee items; its dates and surplus are not
            // set here.
            newBill.setRent(customer.getRent());
            //使用费用模板
            if (house.isUseFeeTemplate()) {
                List<FeeTemplate> feeTemplates = FeeTemplateDao.getFeeTemplateByHouseOrSys(house);
                if (feeTemplates!=null) {
                    for (FeeTemplate eft : feeTemplates) {
                        newBill.billFeeList.add(eft.ToBillFee());
                    }
                }
            }
        }

        return newBill;
    }

    /**
     * 租客退房
     */
    public static Bill getCleanBill(House house, Customer customer, Bill bill, String cleanTime) {
        // The check-out bill charges no rent, takes the customer's deposit as pledge, and stamps
        // both period start and end with the lease time. Its due date is cleanTime, or the lease
        // time when cleanTime is null or empty.
        Bill newBill = new Bill();
        newBill.setId(UUID.randomUUID().toString());
        newBill.setCustomerId(customer.getId());
        newBill.billFeeList = new ArrayList<>();
        //新账单是清账账单
        newBill.setBillType(Bill.cleanBill_type);
        newBill.setBillCategory(Bill.billCategory_blend);
        //押金
        newBill.setPledge(customer.getDeposit());
        newBill.setRent(0);
        if (!TextUtils.isEmpty(cleanTime)) {
            newBill.setRentDay(cleanTime);
        } else {
            newBill.setRentDay(customer.getLeaseTime());
        }
        newBill.setRentStart(customer.getLeaseTime());
        newBill.setRentENd(customer.getLeaseTime());
        newBill.setOrderNum(System.currentTimeMillis());

        List<String> noClearMoney = Config.getNoClearMoney();//不清零项目
        //自定义费项
        if (bill.billFeeList != null) {
            for (BillFee srcBF : bill.billFeeList) {
                BillFee eBF = srcBF.copyBillFee();
                if (bill.getToAccount()) {
                    if (eBF.getFeeTempType()==BillFee.type_changeHouse||eBF.isExemptFee()) {//免租费用不添加
                        continue;
                    }
                    if (eBF.getFeeTempType()==BillFee.type_hand||eBF.getFeeTempType()==BillFee.type_fixed) {
                        eBF.setFeeTempValue(0);
                    } else if (eBF.getFeeTempType()==BillFee.type_derated) {
                        if (noClearMoney.contains(eBF.getFeeTempName())) {
                            eBF.setFeeTempValue(eBF.getFeeTempValue());
                        } else {
                            eBF.setFeeTempValue(0);
                        }
                    } else if (eBF.getFeeTempType()==BillFee.type_reading) {
                        eBF.setFeeTempLastValue(eBF.getFeeTempThisValue());
                        eBF.setFeeTempValue(0);
                    }
                }

                // Reading dates are cleared on every carried item, whether or not the reset rules
                // ran.
                eBF.setReadingDate("");
                newBill.billFeeList.add(eBF);
            }

            if (bill.getArrearsBook()==null&&bill.exemptValue==0) {
                newBill.setSurplus(AppUtils.str2Float2(AppUtils.doble2Str2(bill.getPayAmount()-bill.getTotalMeoney())));
            }
        } else {
            //使用费用模板
            if (house.isUseFeeTemplate()) {
                List<FeeTemplate> feeTemplates = FeeTemplateDao.getFeeTemplateByHouseOrSys(house);
                if (feeTemplates!=null) {
                    for (FeeTemplate eft : feeTemplates) {
                        newBill.billFeeList.add(eft.ToBillFee());
                    }
                }
            }
        }

        return newBill;
    }

    /**
     * 根据租期按月或按日计算租金
     * @param customer  租客
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return double
     */
    public static double calculateRent(Customer customer, String startDate, String endDate) {

        int paymentNum = customer.getPaymentNum();
        String paymentPeriods = customer.getPaymentPeriods();

        // A range whose start is after its end costs nothing.
        int i = CalendarUtils.compare(startDate, endDate);
        if (i > 0) {
            return 0;
        } else {
            double monthMoney = 0;
            // For the first period code the rate is per day: rent divided by paymentNum, times the
            // inclusive day count. For example, 2024-04-01 to 2024-04-10 with rent 300 and
            // paymentNum 30 gives 10 × 10 = 100.
            if ("\u65e5".equals(paymentPeriods)) {
                //日结算
                int intervalDay = CalendarUtils.daysBetween(startDate, endDate)+1;
                monthMoney = customer.getRent()/paymentNum;
                return monthMoney * intervalDay;
            } else {
                // For the second period code, rent over paymentNum is further divided by 12 to
                // give monthMoney; any other code uses rent over paymentNum directly.
                if ("\u5e74".equals(paymentPeriods)) {
                    monthMoney = customer.getRent() / paymentNum / 12;//每月多少钱
                } else {
                    monthMoney = customer.getRent() / paymentNum;//每月多少钱
                }

                // A single-day range is priced at one day of the start date's month.
                if (startDate.equals(endDate)) {//起始日和截至日相等时按日计算后返回
                    return cal_dayMoney(startDate, monthMoney);
                }

                // Counts months n until startDate plus n months minus one day is no longer earlier
                // than endDate, so at least one month is always counted.
                int intervalMonth = 0;
                String month = null;
                do {
                    intervalMonth++;
                    month = CalendarUtils.addMonth(startDate, intervalMonth);
                    month = CalendarUtils.addDay(month, -1);//加一个月前一天
                } while (CalendarUtils.compare(month, endDate) == -1);

                //判断endDate是不是那一天
                if (endDate.equals(month)) {
                    return intervalMonth * monthMoney;
                } else {//-1判断非整月，计算整月部分
                    intervalMonth--;
                    String body_monthDay = CalendarUtils.addMonth(startDate, intervalMonth);
                    double body_paymentMoney = intervalMonth * monthMoney;

                    //减一天，去掉允许日后算一天
                    String body_dayBefore = CalendarUtils.addDay(body_monthDay, -1);
                    int days = CalendarUtils.daysBetween(body_dayBefore, endDate);

                    // The day rate comes from the month where the partial part begins, even if
                    // endDate falls in the next month.
                    double day_money = cal_dayMoney(body_monthDay, monthMoney);
                    double tip_money = day_money * days;//零头部分
                    double paymentMoney = body_paymentMoney + tip_money;//当前应付款

                    return paymentMoney;
                }
            }
        }
    }

    /**
     * Prices the days from startDate to the end of its month, inclusive, at monthMoney over that
     * month's length; day 20 of a 30-day month at 3000 gives 100 × 11 = 1100.
     */
    public static double cal_Start(String startDate, double monthMoney) {
        int Year = CalendarUtils.getYMD(startDate, 1);
        int Month = CalendarUtils.getYMD(startDate, 2)+1;
        int Day = CalendarUtils.getYMD(startDate, 5);
        int days = CalendarUtils.getDaysByYM(Year, Month);

        double day_Price = monthMoney / days;
        return day_Price * (days - Day + 1);
    }

    /**
     * Prices day 1 through endDate's day of month at that month's day rate; day 10 of a 31-day
     * month at 3100 gives 100 × 10 = 1000.
     */
    public static double cal_End(String endDate, double monthMoney) {
        int Year = CalendarUtils.getYMD(endDate, 1);
        int Month = CalendarUtils.getYMD(endDate, 2)+1;
        int Day = CalendarUtils.getYMD(endDate, 5);
        int days = CalendarUtils.getDaysByYM(Year, Month);

        double day_Price = monthMoney / days;
        return day_Price * Day;
    }

    /**
     * Returns the day rate for startDate's month; calculateRent uses it for single-day ranges and
     * partial months.
     */
    public static double cal_dayMoney(String startDate, double monthMoney) {
        int Year = CalendarUtils.getYMD(startDate, 1);
        int Month = CalendarUtils.getYMD(startDate, 2)+1;
        int Day = CalendarUtils.getYMD(startDate, 5);
        int days = CalendarUtils.getDaysByYM(Year, Month);

        return monthMoney / days;
    }

    /**
     * Unlike cal_End, the caller supplies the day rate, so only endDate's day of month is read.
     */
    public static double calEndByDayPrice(String endDate, double dayPrice) {
        int Day = CalendarUtils.getYMD(endDate, 5);
        return dayPrice * Day;
    }

    public static SuperTextView createSingleItem(Context context, String leftStr, String rightStr, int left_text_color, int right_text_color, int text_size, int item_height) {
        // Builds a label/value row. item_height is in dp and converted to pixels, colors are
        // resource ids resolved through CommonUtils.getColor, and the row is disabled.
        SuperTextView singleItem= new SuperTextView(context);
        LinearLayout.LayoutParams singleLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(context, item_height));
        singleItem.setLeftString(leftStr).setRightString(rightStr)
                .setLeftTextColor(CommonUtils.getColor(left_text_color))
                .setLeftTextSize(text_size)
                .setRightTextColor(CommonUtils.getColor(right_text_color))
                .setRightTextSize(text_size)
                .setDividerLineType(0)
                .setBackgroundResource(R.color.white_color);
        singleItem.setEnabled(false);
        singleItem.setLayoutParams(singleLayout);

		return singleItem;
	}

    public static View createSingleDPItem(Context context, String leftStr, String rightStr, int left_text_color, int right_text_color, int text_size, int item_height) {
        // The view is inflated without a parent, so its root layout params are not applied; the
        // height is set on ll_item instead, and text sizes are given in dip units.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bill_detail_image, null);

        LinearLayout ll_item = view.findViewById(R.id.ll_item);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        TextView tvRight = view.findViewById(R.id.tv_right);
        LinearLayout.LayoutParams singleLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(context, item_height));
        ll_item.setLayoutParams(singleLayout);
        tvLeft.setText(leftStr);
        tvLeft.setTextColor(CommonUtils.getColor(left_text_color));
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
        tvRight.setText(rightStr);
        tvRight.setTextColor(CommonUtils.getColor(right_text_color));
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
        return view;
    }

    public static RentIP getRentIp(Bill bill, List<RentIP> list_rip) {
        RentIP newRIP = null;
        // Returns null for a missing bill, a bill of category hydropower, or an empty or null
        // reminder list.
        if (bill == null) {
            return newRIP;
        }
        if (bill.getBillCategory()==Bill.billCategory_hydropower) {
            return newRIP;
        }

        String rentDay = bill.getRentStart();
        String rentEnd = bill.getRentENd();

        if (list_rip == null||list_rip.size() == 0) {
            return newRIP;
        }

        // An active reminder (isRemind 1) matches if it is dated inside the period or on or before
        // its start, which together covers any date up to the period end. The last match in list
        // order wins, not the nearest date.
        for (RentIP eri : list_rip) {
            if (eri.getIsRemind()==1) {
                //续交租期之内的提醒
                if (CalendarUtils.compare(eri.getiPDate(), rentDay) >= 0 &&
                        CalendarUtils.compare(eri.getiPDate(), rentEnd) <= 0)
                {
                    newRIP = eri;
                } else if (CalendarUtils.compare(rentDay, eri.getiPDate()) >= 0) {//续交租期之前一段时间的提醒
                    newRIP = eri;
                }
            }
        }

        return newRIP;
    }

    public static void feeListSort(List<BillFee> billFees) {
        // Sorts in place by fee name with a Collator for the default locale; Collections.sort is
        // stable, so items with equal names keep their order.
        Collections.sort(billFees, (o1, o2) -> {
            if (Collator.getInstance(Locale.getDefault()).compare(o1.getFeeTempName(), o2.getFeeTempName()) < 0) {
                return -1;
            }

            if (Collator.getInstance(Locale.getDefault()).compare(o1.getFeeTempName(), o2.getFeeTempName()) > 0) {
                return 1;
            }

            return 0;
        });
    }

    public static String changeFebDate(String srcDate, String beginDate, String endDate) {
        // Each date must be a dash-separated string with numeric parts, and beginDate needs a day
        // part; otherwise split or parse throws. srcDate is changed only when beginDate's day
        // exceeds the length of endDate's month. Example: beginDate 2024-01-31, endDate 2024-02-29
        // and srcDate 2024-04-10. Here 31 exceeds 29, April has 30 days, and 31 is not under 30,
        // so the result is 2024-04-29.
        String[] split = beginDate.split("-");
        String[] split1 = endDate.split("-");

        int srcDay = Integer.parseInt(split[2]);
        int desYear = Integer.parseInt(split1[0]);
        int desMonth = Integer.parseInt(split1[1]);
        int days = CalendarUtils.getDaysByYM(desYear, desMonth);
        if (srcDay > days) {
            String[] result = srcDate.split("-");
            int srcYear = Integer.parseInt(result[0]);
            int srcMonth = Integer.parseInt(result[1]);
            days = CalendarUtils.getDaysByYM(srcYear, srcMonth);
            String srcDateTmp = srcYear + "-" + srcMonth + "-";
            // The day becomes srcDay minus one when srcDay is shorter than srcDate's month,
            // otherwise that month's length minus one. The string built here has no zero padding,
            // so it goes through format.
            srcDate = srcDay < days ? srcDateTmp + (srcDay-1) : srcDateTmp + (days-1);
            srcDate = CalendarUtils.format(srcDate, "yyyy-MM-dd");

        }
        return srcDate;
    }

    public static boolean checkLeaseExpire(Bill bill, Customer customer) {
        // True when the lease time is set and the day after the bill's period is on or after it,
        // meaning the next period would start at or past the lease end. An empty lease time gives
        // false.
        return !TextUtils.isEmpty(customer.getLeaseTime()) &&
                CalendarUtils.compare(CalendarUtils.addDay(bill.getRentENd(), 1), customer.getLeaseTime()) >= 0;
    }

    public static RentIP getRentIP(Bill bill, Customer customer) {
        RentIP rentIp = null;
        // A null bill returns null without querying the customer's reminders.
        if (bill != null) {
            List<RentIP> list_rip = CustomerDao.getRentIPList(customer.getId());
            rentIp = BillUtils.getRentIp(bill, list_rip);
        }
        return rentIp;
    }

    public static AppApi.AppApiResponse getDelBillRes(String billId, boolean isDeleteAccountBook) {
        // The server delete runs first, and the local row is removed only after a SUCCESS result,
        // so a failed remote call leaves the local bill in place. If the local delete then fails,
        // resultCode is replaced with DbException so the caller can tell the two stores differ.
        AppApi.AppApiResponse appApiResponse = BillApi.deleteBill(billId, isDeleteAccountBook);
        if ("SUCCESS".equals(appApiResponse.resultCode)) {
            boolean delete = BillDao.delete(billId, isDeleteAccountBook);
            if (!delete) {
                appApiResponse.resultCode = "DbException";
            }
        }
        return appApiResponse;
    }
}
