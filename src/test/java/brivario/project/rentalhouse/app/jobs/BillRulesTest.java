package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static brivario.project.rentalhouse.app.jobs.BillJobsTest.serverBill;
import static brivario.project.rentalhouse.app.jobs.BillJobsTest.uid;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.activity.quick.ToAccountSelectDateActivity;
import brivario.project.rentalhouse.app.adapter.BillReadingAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CalculateCostsSetDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import server.RentServer;

/**
 * The rules the bill jobs rest on: periods and next bills, meter fees and totals, part payment and
 * arrears, paying, undoing and the conflicts the server answers, the uncollected and paid lists
 * with their filters, and the hide-price / no-clear settings.
 */
public class BillRulesTest extends AppTestBase {

    static BillFee fee(String name, int type, double last, double now, double money, double price) {
        BillFee f = new BillFee();
        f.setFeeTempName(name);
        f.setFeeTempType(type);
        f.setFeeTempLastValue(last);
        f.setFeeTempThisValue(now);
        f.setFeeTempValue(money);
        f.setFeeTempPrice(price);
        return f;
    }

    static BillFee find(List<BillFee> fees, String name) {
        return fees.stream().filter(f -> f.getFeeTempName().equals(name)).findFirst().orElse(null);
    }

    static BillApi.BillApiResult sendResult(AppApi.AppApiResponse r) {
        assertEquals("SUCCESS", r.resultCode);
        return BillApi.parseBill(r.content.toString(), true);
    }

    /**
     * The next bill follows the last one without gap or overlap, is due its advance days before
     * it starts (a fee bill: its cost advance days before it ends) and lasts the payment cycle;
     * readings go on from the last one, one-off and deduction amounts restart (a no-clear
     * deduction keeps its amount), room-change and waived lines stay behind; the balance carried
     * is what was paid over or under the total, unless the shortfall went to an arrears entry or
     * was waived.
     */
    @Test
    public void nextBillPeriodsFeesAndBalance() {
        Customer c = new Customer();
        c.setId("c1");
        c.setRent(1000);
        c.setPaymentNum(1);
        c.setPaymentPeriods("月");
        c.setAdvanceDays(3);
        c.setCostAdvanceDays(5);
        c.setPaymentNum_hydropower(2);
        c.setPaymentPeriods_hydropower("月");
        Bill prev = new Bill();
        prev.setId("b1");
        prev.setRentStart("2024-01-15");
        prev.setRentENd("2024-02-14");
        prev.setPayAmount(1500);
        prev.setTotalMeoney(2000);
        BillFee waived = fee("免收", 3, 0, 0, 200, 0);
        waived.setExemptFee(true);
        prev.billFeeList = new ArrayList<>(Arrays.asList(fee("电费", 1, 100, 150, 75, 1.5), fee("卫生费", 0, 0, 0, 50, 0),
                fee("维修费", 2, 0, 0, 80, 0), fee("优惠", 3, 0, 0, 30, 0), fee("换房结算", 9, 0, 0, 20, 0), waived));
        Config.setNoClearMoney("[\"优惠\"]");
        House h = new House();

        Bill next = BillUtils.getNewBill(h, c, prev, 0);
        assertEquals("2024-02-15", next.getRentStart());
        assertEquals("2024-03-14", next.getRentENd());
        assertEquals("2024-02-12", next.getRentDay());
        assertEquals(1000, next.getRent(), 0);
        assertEquals(-500, next.getSurplus(), 0);
        assertEquals(4, next.billFeeList.size());
        assertEquals(150, find(next.billFeeList, "电费").getFeeTempLastValue(), 0);
        assertEquals(0, find(next.billFeeList, "电费").getFeeTempValue(), 0);
        assertEquals(50, find(next.billFeeList, "卫生费").getFeeTempValue(), 0);
        assertEquals(0, find(next.billFeeList, "维修费").getFeeTempValue(), 0);
        assertEquals(30, find(next.billFeeList, "优惠").getFeeTempValue(), 0);

        Config.setNoClearMoney("[]");
        assertEquals(0, find(BillUtils.getNewBill(h, c, prev, 0).billFeeList, "优惠").getFeeTempValue(), 0);
        c.setPaymentNum(3);
        assertEquals("2024-05-14", BillUtils.getNewBill(h, c, prev, 0).getRentENd());
        prev.setBillCategory(2);
        Bill fees = BillUtils.getNewBill(h, c, prev, 2);
        assertEquals("2024-04-14", fees.getRentENd());
        assertEquals("2024-04-09", fees.getRentDay());
        assertEquals(0, fees.getRent(), 0);
        prev.setBillCategory(0);

        prev.setArrearsBook(new AccountBook());
        assertEquals(0, BillUtils.getNewBill(h, c, prev, 0).getSurplus(), 0);
        prev.setArrearsBook(null);
        prev.exemptValue = 500;
        assertEquals(0, BillUtils.getNewBill(h, c, prev, 0).getSurplus(), 0);
    }

    /**
     * A metered fee is the use times the unit price, shared among the room's tenants by their
     * head count, nothing for a reading below the last; a bill's total counts a metered fee at
     * least at its floor price when that is on, takes deductions and the balance carried off and
     * adds the rounding; the local bill, the uncollected list and the detail screen agree.
     */
    @Test
    public void meterFeesAndTotals() {
        registerAndDownload();
        BillJobsTest.Tenant t = BillJobsTest.checkInTenant();
        Customer two = new Customer();
        two.setTotalCustomer(2);
        BillReadingAdapter reading = new BillReadingAdapter(new ArrayList<>(), two);
        BillFee power = fee("电费", 1, 100, 100, 0, 2);
        power.RoomCustomerShareequally = 4;
        TextView money = new TextView(RuntimeEnvironment.getApplication());
        reading.calculation(power, 150, money);
        assertEquals("50.00", money.getText().toString());
        assertEquals(50, power.getFeeTempValue(), 0);
        reading.calculation(power, 90, money);
        assertEquals(0, power.getFeeTempValue(), 0);

        Bill b = BillUtils.getNewBill(t.house, t.customer, BillDao.getBillById(t.first.getId()), 0);
        b.billFeeList = new ArrayList<>();
        BillFee floor = fee("电费", 1, 100, 110, 15, 1.5);
        floor.setFloorPrice(20);
        floor.setFloorPriceSwitch(true);
        b.billFeeList.add(floor);
        b.billFeeList.add(fee("卫生费", 0, 0, 0, 50, 0));
        b.billFeeList.add(fee("优惠", 3, 0, 0, 30, 0));
        b.setSurplus(-100);
        b.setRoundMoney(0.5);
        BillApi.BillApiResult added = sendResult(BillApi.addBill(b, null));
        b.setId(added.billId);
        assertTrue(BillDao.save(b, added.feeTemplateList, t.house, added.houseBillTemplateList));

        assertEquals(1140.5, BillDao.getBillAndFeeById(b.getId()).getTotalMeoney(), 0.001);
        Bill listed = BillDao.getNotToAccountList(0, new ArrayList<>(), new ArrayList<>()).stream()
                .filter(x -> x.getId().equals(b.getId())).findFirst().get();
        assertEquals(1140.5, listed.getTotalMeoney(), 0.001);
        assertEquals("1140.50", BillJobsTest.text(BillJobsTest.detail(t, b.getId()), brivario.project.rentalhouse.app.R.id.tv_bill_total_ys));
        b.setRent(0.29);   // a sent bill's snapshot keeps whole cents
        floor.setFeeTempPrice(0.29);
        assertEquals(29, b.toBillSnap().getRent());
        assertEquals(29, floor.toBillFeeSnap().getFeeTempPrice());
        CalculateCostsSet set = new CalculateCostsSet();   // a cost setting is stored whole
        set.setId("s1");
        set.setCostName("电费");
        set.setReadingNane("电表");
        assertTrue(CalculateCostsSetDao.save(Arrays.asList(set)));
        assertEquals("电费", CalculateCostsSetDao.getByReadingName("电表").getCostName());
    }

    /**
     * Paying part: a shortfall owed by a new due date becomes an unpaid arrears entry and the
     * next bill carries nothing; a waived shortfall becomes a 免收 line of the paid bill; paying
     * more (typed after a waiver was picked for less) is carried to the next bill, which then
     * asks less, and waives nothing.
     */
    @Test
    public void partPaymentsArrearsWaiverAndOverpayment() {
        registerAndDownload();
        BillJobsTest.Tenant t = BillJobsTest.checkInTenant();
        BillJobsTest.pay(t, t.first.getId(), "1500", 1);
        Map<String, Object> owed = RentServer.store().one(uid(), "select * from T_ABOOK where billId=? and BillView=1", t.first.getId());
        assertEquals("欠款", owed.get("reason"));
        assertEquals(0, ((Number) owed.get("toAccount")).intValue());
        assertEquals(500, Double.parseDouble(owed.get("money").toString()), 0);
        Map<String, Object> second = RentServer.store().one(uid(), "select * from T_BILL where rentStart='2024-02-15'");
        assertEquals(0, (Double) second.get("Surplus"), 0);

        BillJobsTest.pay(t, second.get("id").toString(), "800", 2);
        Map<String, Object> waived = RentServer.store().one(uid(), "select * from T_BillFee where BillId=? and FeeTempName='免收'", second.get("id"));
        assertEquals(200, (Double) waived.get("FeeTempMoney"), 0);
        assertEquals(0, RentServer.store().query(uid(), "select * from T_ABOOK where billId=? and reason='本期欠款'", second.get("id")).size());
        Map<String, Object> third = RentServer.store().one(uid(), "select * from T_BILL where rentStart='2024-03-15'");
        assertEquals(0, (Double) third.get("Surplus"), 0);
        assertNull(find(BillFeeDao.getListByBillId(third.get("id").toString()), "免收"));

        BillJobsTest.pay(t, third.get("id").toString(), "900", 2, "1100");
        assertNull(find(BillFeeDao.getListByBillId(third.get("id").toString()), "免收"));
        Map<String, Object> fourth = RentServer.store().one(uid(), "select * from T_BILL where rentStart='2024-04-15'");
        assertEquals(100, (Double) fourth.get("Surplus"), 0);
        assertEquals(900, BillDao.getBillAndFeeById(fourth.get("id").toString()).getTotalMeoney(), 0.001);
        assertNotNull(RentServer.store().one(uid(), "select * from T_ABOOK where billId=? and reason='本期多收'", third.get("id")));
    }

    /**
     * What the server refuses, from the stored data: paying or editing a paid bill, undoing a
     * payment once a later bill is paid or a bill that isn't paid, editing the payment of an
     * unpaid bill, deleting a deleted bill, a reading below the last one or of a line the bill
     * no longer has. Undoing the last payment removes the bill it made; deleting a paid bill
     * takes its book entries only when asked to.
     */
    @Test
    public void conflictsUndoAndDelete() {
        registerAndDownload();
        BillJobsTest.Tenant t = BillJobsTest.checkInTenant();
        Bill first = BillDao.getBillById(t.first.getId());
        BillJobsTest.pay(t, first.getId(), "2000", 0);
        String second = RentServer.store().one(uid(), "select id from T_BILL where rentStart='2024-02-15'").get("id").toString();
        BillJobsTest.pay(t, second, "1000", 0);
        String third = RentServer.store().one(uid(), "select id from T_BILL where rentStart='2024-03-15'").get("id").toString();

        first.billFeeList = BillFeeDao.getListByBillId(first.getId());
        assertEquals("BILLTOACCOUNT", BillApi.toAccount(first, null, new ArrayList<>(), null, "0").resultCode);
        assertEquals("BILLTOACCOUNT", BillApi.updateBill(first).resultCode);
        assertEquals("FAILURE", BillApi.RevokeBill(first.getId()).resultCode);
        assertEquals("FAILURE", BillApi.updPaid(third, "2024-03-15", "现金", "", new ArrayList<>(), false).resultCode);
        assertEquals("FAILURE", BillApi.RevokeBill(third).resultCode);

        List<BillFee> readings = BillFeeDao.getListByBillId(third);
        readings.get(0).setFeeTempThisValue(50);
        assertEquals("PARAMETER_ERROR", BillApi.meterReadingFeeOne(t.customer, third, readings, "0", "2024-04-10").resultCode);
        readings.get(0).setFeeTempThisValue(120);
        readings.get(0).setFeeTempId(readings.get(0).getFeeTempId() + 1000);
        assertEquals("BILL_FEETEMPNOTSYNC", BillApi.meterReadingFeeOne(t.customer, third, readings, "0", "2024-04-10").resultCode);

        assertEquals("SUCCESS", BillApi.RevokeBill(second).resultCode);
        assertNull(serverBill(third));
        assertEquals(0, ((Number) serverBill(second).get("toAccount")).intValue());
        assertEquals(0, RentServer.store().query(uid(), "select * from T_ABOOK where billId=?", second).size());

        int books = RentServer.store().query(uid(), "select * from T_ABOOK where billId=?", first.getId()).size();
        assertTrue(books > 0);
        assertEquals("SUCCESS", BillUtils.getDelBillRes(first.getId(), false).resultCode);
        assertEquals(books, RentServer.store().query(uid(), "select * from T_ABOOK where billId=?", first.getId()).size());
        assertEquals("BILLDELETED", BillApi.deleteBill(first.getId(), true).resultCode);
        assertNull(BillDao.getBillById(first.getId()));
    }

    static List<FilterInfo> checked(int... ids) {
        List<FilterInfo> l = new ArrayList<>();
        for (int id : ids) {
            FilterInfo f = new FilterInfo(id, "");
            f.setChecked(true);
            l.add(f);
        }
        return l;
    }

    static List<String> ids(List<Bill> bills) {
        List<String> l = new ArrayList<>();
        for (Bill b : bills) l.add(b.getId());
        return l;
    }

    /**
     * The uncollected list's filters: one status or another of the same group, and a category
     * with them; the paid list by date range, payment method and house.
     */
    @Test
    public void uncollectedAndPaidListFilters() {
        registerAndDownload();
        BillJobsTest.Tenant t = BillJobsTest.checkInTenant();
        Bill first = BillDao.getBillById(t.first.getId());
        Bill next = BillUtils.getNewBill(t.house, t.customer, first, 0);
        next.setRemark("二月");
        BillApi.BillApiResult added = sendResult(BillApi.addBill(next, null));
        String second = added.billId;
        assertEquals("SUCCESS", BillApi.sentBill(second).resultCode);
        first.setPrintStatus(1);
        assertEquals("SUCCESS", BillApi.printBill(Arrays.asList(first)).resultCode);
        SynchroDataUtil.SynchroData();
        waitFor("synced", () -> BillDao.getBillById(second) != null && BillDao.getBillById(first.getId()).getPrintStatus() == 1);

        List<FilterInfo> none = new ArrayList<>();
        assertEquals(Arrays.asList(first.getId(), second), ids(BillDao.getNotToAccountList(0, none, none)));
        assertEquals(Arrays.asList(first.getId()), ids(BillDao.getNotToAccountList(0, none, checked(5))));
        assertEquals(Arrays.asList(second), ids(BillDao.getNotToAccountList(0, none, checked(0))));
        assertEquals(Arrays.asList(second), ids(BillDao.getNotToAccountList(0, none, checked(3))));
        assertEquals(Arrays.asList(first.getId(), second), ids(BillDao.getNotToAccountList(0, none, checked(0, 5))));
        assertEquals(Arrays.asList(second), ids(BillDao.getNotToAccountList(0, checked(0), checked(0, 3))));
        assertEquals(0, BillDao.getNotToAccountList(0, checked(1), none).size());

        BillJobsTest.pay(t, first.getId(), "2000", 0);
        ToAccountSelectDateActivity.SelectDateInfo month = new ToAccountSelectDateActivity.SelectDateInfo();
        month.date_start = CalendarUtils.getCurrentDate().substring(0, 8) + "01";
        month.date_end = CalendarUtils.addDay(CalendarUtils.addMonth(month.date_start, 1), -1);
        List<String> all = new ArrayList<>();
        assertEquals(Arrays.asList(first.getId()), ids(BillDao.getToAccountList(month, all, all)));
        assertEquals(Arrays.asList(first.getId()), ids(BillDao.getToAccountList(month, Arrays.asList("现金"), Arrays.asList("阳光公寓"))));
        assertEquals(0, BillDao.getToAccountList(month, Arrays.asList("微信"), all).size());
        assertEquals(0, BillDao.getToAccountList(month, all, Arrays.asList("别的公寓")).size());
        month.date_start = CalendarUtils.addMonth(month.date_start, -1);
        month.date_end = CalendarUtils.addDay(CalendarUtils.addMonth(month.date_start, 1), -1);
        assertEquals(0, BillDao.getToAccountList(month, all, all).size());
    }

    /**
     * The hide-price, hide-reading and no-clear lists: changing one keeps the others on the
     * server, the download brings them back, and a bill's text leaves out a hidden price or
     * reading.
     */
    @Test
    public void hideAndNoClearSettings() {
        registerAndDownload();
        BillJobsTest.Tenant t = BillJobsTest.checkInTenant();
        assertEquals("SUCCESS", BillApi.updHideMeter(Arrays.asList("电费"), true).resultCode);
        Config.setHidePrices("[\"电费\"]");
        assertEquals("SUCCESS", BillApi.updHideMeter(Arrays.asList("水费"), false).resultCode);
        Config.setHideNum("[\"水费\"]");
        assertEquals("SUCCESS", BillApi.updNoClearFees(Arrays.asList("优惠")).resultCode);
        int uid = uid();
        assertEquals("[\"电费\"]", RentServer.store().setting(uid, "HidePrice", null));
        assertEquals("[\"水费\"]", RentServer.store().setting(uid, "HideNumber", null));
        assertEquals("[\"优惠\"]", RentServer.store().setting(uid, "NoClearMoney", null));

        Config.setHidePrices("[]");
        Config.setHideNum("[]");
        Config.setNoClearMoney("[]");
        download();
        assertEquals(Arrays.asList("电费"), Config.getHidePrices());
        assertEquals(Arrays.asList("水费"), Config.getHideNum());
        assertEquals(Arrays.asList("优惠"), Config.getNoClearMoney());

        Bill b = BillDao.getBillById(t.first.getId());
        b.billFeeList = new ArrayList<>(Arrays.asList(fee("电费", 1, 100, 150, 75, 1.5), fee("水费", 1, 10, 12, 8, 4)));
        String text = PrintUtils.getPrintStr(b, new ArrayList<>(), true, false, t.house, t.room, t.customer);
        assertTrue(text, text.contains("(100.00~150.00)") && !text.contains("1.5元/度"));
        assertTrue(text, text.contains("4.0元/吨") || text.contains("4.0元/度"));
        assertFalse(text, text.contains("(10.00~12.00)"));
    }

    /**
     * A checkout bill (made as the detail screen makes it, replacing the unpaid bill) settled as
     * the checkout settles it: no next bill, the deposit returned in the book, the tenant gone to
     * the history with the date, on the server and, after the sync, locally.
     */
    @Test
    public void settlingTheCheckoutBillMovesTheTenantToTheHistory() {
        registerAndDownload();
        BillJobsTest.Tenant t = BillJobsTest.checkInTenant();
        Bill open = BillDao.getBillById(t.first.getId());
        open.billFeeList = BillFeeDao.getListByBillId(open.getId());
        Bill clean = BillUtils.getCleanBill(t.house, t.customer, open, "2024-02-01");
        // a tenant with no bill checks out from a blank bill, as the detail screen does: no rent either
        assertEquals(0, BillUtils.getCleanBill(t.house, t.customer, new Bill(), "2024-02-01").getRent(), 0);
        BillApi.BillApiResult added = sendResult(BillApi.addBill(clean, open.getId()));
        clean.setId(added.billId);
        assertNull(serverBill(open.getId()));

        clean.setToAccountDate("2024-02-01");
        clean.setReceiptPathName("现金");
        clean.setPayAmount(-1000);
        clean.setTotalMeoney(-1000);
        List<AccountBook> books = AbookUtils.getAccountBooks(t.house, t.room, t.customer, clean);
        AppApi.AppApiResponse r = BillApi.toAccount(clean, null, books, null, "0");
        assertEquals("SUCCESS", r.resultCode);
        assertTrue(BillApi.parseToAccount(r.content.toString()).billId.isEmpty());
        assertEquals(1, RentServer.store().query(uid(), "select * from T_BILL where customerId=?", t.customer.getId()).size());
        assertNotNull(RentServer.store().one(uid(), "select * from T_ABOOK where billId=? and reason='押金' and type=2", clean.getId()));
        assertNull(RentServer.store().one(uid(), "select * from T_CUSTOMER where id=?", t.customer.getId()));
        assertEquals("2024-02-01", RentServer.store().one(uid(), "select * from T_CUSTOMER_HISTORY where id=?", t.customer.getId()).get("relieveDate"));

        SynchroDataUtil.SynchroData();
        waitFor("synced", () -> CustomerDao.getHistoryById(t.customer.getId()) != null
                && BillDao.getBillById(clean.getId()) != null);
        assertNull(CustomerDao.getById(t.customer.getId()));
        assertEquals("张三", CustomerDao.getHistoryById(t.customer.getId()).getCustomerName());
        assertTrue(BillDao.getBillById(clean.getId()).getToAccount());
    }
}
