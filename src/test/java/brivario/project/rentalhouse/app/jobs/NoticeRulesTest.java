/*
 * Drives the notice, account-book and owner rules end to end against the test server and the local
 * database, reusing the data helpers of NoticeJobsTest. Each test first calls registerAndDownload,
 * builds houses, tenants, books or owners through those helpers, then either drives an activity or
 * calls the Api layer directly. It then checks server rows through server/serverOne and local rows
 * through the DAOs. The collect helper keeps the app's order: server call first, then the local
 * write only on SUCCESS, using the ids from the reply. addOwnerResult turns a failed owner add
 * into the server's result code.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.addBook;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.addCollected;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.addHouse;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.addOwner;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.addTenant;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.click;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.num;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.redownload;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.rows;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.server;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.serverOne;
import static brivario.project.rentalhouse.app.jobs.NoticeJobsTest.tap;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupCustomerSelectActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeWeChatEditActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerHListActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeGroupApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.OwnerBillUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;

/** The rules the notice, account book and owner jobs rest on. */
public class NoticeRulesTest extends AppTestBase {

    /**
     * A WeChat notice is filled in per send: each text field of the template must be filled (the
     * last empty one is named), dates default to today; the server records the filled fields and,
     * per tenant, its house, room and name; no tenant is reached (no WeChat service here).
     */
    @Test
    public void weChatTemplateIsFilledAndRecordedPerTenant() throws Exception {
        // Every test starts here so that an account and its downloaded data exist before any
        // helper adds rows.
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        addTenant(h, "101", "张三", "13700000001", "2024-01-01", "2030-12-31");
        addTenant(h, "102", "李四", "13700000002", "2024-01-01", "2030-12-31");
        // Re-downloads after adding tenants so that the local DAOs read the new server rows; the
        // template list read next also comes from this download.
        redownload();
        // The first template is expected to have three detail fields: two text fields and one date
        // field, as the count of 3 and the data asserted below show.
        WeChatNotice wc = NoticeTempletDao.getWcList().get(0);
        // isSend true makes the header-right button go on to the tenant selection instead of only
        // saving.
        NoticeWeChatEditActivity a = launch(NoticeWeChatEditActivity.class,
                new Intent().putExtra("weChatNotice", wc).putExtra("isSend", true)).get();
        ViewGroup details = a.findViewById(R.id.ll_details);
        // The field rows are built after launch, so the test waits until all three exist before
        // typing.
        waitFor("details", () -> details.getChildCount() == 3);
        ((EditText) details.getChildAt(0).findViewById(R.id.et_data)).setText("房租");
        // Only the first field is filled, so the check stops at the empty second one: a toast
        // names it and no activity starts.
        click(a, R.id.btn_head_right);
        assertEquals("请填写缴费金额", toast());
        assertNull(nextStarted(a));
        ((EditText) details.getChildAt(1).findViewById(R.id.et_data)).setText("1000元");
        ((EditText) a.findViewById(R.id.et_first)).setText("您好，请缴纳五月房租");
        // With both text fields filled, the date field left untouched is given today's date, as
        // the next assertion shows.
        click(a, R.id.btn_head_right);
        // The filled notice travels as a serializable extra; the test takes it from the started
        // intent instead of driving the selection screen.
        WeChatNotice filled = (WeChatNotice) waitStarted(a, NoticeGroupCustomerSelectActivity.class).getSerializableExtra("weChatNotice");
        List<String> data = new ArrayList<>();
        for (WeChatNoticeDetail d : filled.weChatNoticeDetails) data.add(d.getData());
        assertEquals(List.of("房租", "1000元", LocalDate.now().toString()), data);

        List<Customer> to = CustomerDao.findAll(null, null, false, false);
        // The message is sent straight through the api to both tenants, with the label string
        // passed as it stands.
        AppApi.AppApiResponse r = NoticeTempletApi.sendWcNotice(filled, to, "全部租客 ");
        assertSuccess(r.resultCode);
        NoticeSend send = new NoticeSend();
        // parseNoticeSend builds per-tenant rows from the reply; each status stays 0 because no
        // WeChat service is reachable.
        NoticeTempletApi.parseNoticeSend(r.content.toString(), send, filled, to, "全部租客 ");
        for (NoticeSendTenant t : send.noticeSendTenants) assertEquals(0, t.getStatus());
        // The detail rows are read in insert order (by id), so they must match the three filled
        // values in field order.
        assertEquals(List.of("房租", "1000元", LocalDate.now().toString()),
                server("select Data from T_NoticeSendDetail order by id").stream().map(m -> m.get("Data")).collect(java.util.stream.Collectors.toList()));
        assertEquals("您好，请缴纳五月房租", serverOne("select First from T_NoticeSend").get("First"));
        // Sorting by RoomName puts 101 before 102 whatever order the server inserted them in.
        List<Map<String, Object>> tenants = server("select * from T_NoticeSendTenant order by RoomName");
        assertEquals(List.of("阳光公寓-101-张三", "阳光公寓-102-李四"), List.of(
                tenants.get(0).get("HouseName") + "-" + tenants.get(0).get("RoomName") + "-" + tenants.get(0).get("TenantName"),
                tenants.get(1).get("HouseName") + "-" + tenants.get(1).get("RoomName") + "-" + tenants.get(1).get("TenantName")));
        // a tenant that is gone is refused, and nothing is recorded for that send
        Customer gone = new Customer();
        // This id is unknown to the server, so it stands for a tenant deleted meanwhile.
        gone.setId("no-such-tenant");
        List<Customer> withGone = new ArrayList<>(to);
        withGone.add(gone);
        // One missing tenant makes the whole send fail, not just that tenant.
        assertEquals("TENANTDELETED", NoticeTempletApi.sendWcNotice(filled, withGone, "").resultCode);
        // Still one T_NoticeSend row, from the first send, so the refused send left nothing
        // behind.
        assertEquals(1, server("select * from T_NoticeSend").size());
    }

    /**
     * Group membership: a custom group holds tenants of the account only; the counts the selection
     * shows follow each group's rule (ids; leases ending within N days); a group deleted meanwhile
     * is answered as such.
     */
    @Test
    public void groupMembership() throws Exception {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        // The lease of soon ends in 10 days and that of later in 60; the tenant of 102 has an
        // empty phone.
        String soon = addTenant(h, "101", "张三", "13700000001", "2024-01-01", LocalDate.now().plusDays(10).toString());
        String later = addTenant(h, "102", "李四", "", "2024-01-01", LocalDate.now().plusDays(60).toString());
        redownload();
        NoticeGroup g = new NoticeGroup();
        g.setGroupName("一楼");
        g.setGroupValue(soon + ",no-such-tenant");
        // Any unknown id in the comma list makes the add fail.
        assertEquals("TENANTDELETED", NoticeGroupApi.noticeModify(g, NoticeGroupApi.NOTICE_GROUP_ADD).resultCode);
        // The trailing comma is dropped by the server, which stores "soon,later", as checked two
        // lines below.
        g.setGroupValue(soon + "," + later + ",");
        AppApi.AppApiResponse r = NoticeGroupApi.noticeModify(g, NoticeGroupApi.NOTICE_GROUP_ADD);
        assertSuccess(r.resultCode);
        // The new group's id comes only from the reply, so later updates and deletes depend on it.
        g.setId(AppUtils.getStrByJson(r.content, "GroupId"));
        assertTrue(g.getId().contains("-"));        // not a system group for the selection
        assertEquals(soon + "," + later, serverOne("select groupValue from T_NoticeGroup where id=?", g.getId()).get("groupValue"));

        Customer custom = new Customer();
        // Order 4 counts the tenants whose ids are listed in the key: both soon and later.
        custom.setOrderNum(4);
        custom.setKey(soon + "," + later);
        // The counts are written into the passed Customer rather than returned.
        NoticeGroupDao.findAllCustomerCount(custom, false, true);
        assertEquals(2, custom.getTotalCustomer());
        assertEquals(1, custom.getPaymentNum());        // only one of them has a phone for SMS
        Customer ending = new Customer();
        // Order 3 with key "30" counts leases ending within 30 days: soon (10 days) counts, later
        // (60 days) does not, so the total is 1.
        ending.setOrderNum(3);
        ending.setKey("30");
        NoticeGroupDao.findAllCustomerCount(ending, false, false);
        assertEquals(1, ending.getTotalCustomer());

        assertSuccess(NoticeGroupApi.noticeModify(g, NoticeGroupApi.NOTICE_GROUP_DEL).resultCode);
        // After the delete, an update of the same id is answered NOTICEGROUPDELETED instead of
        // creating the group again.
        assertEquals("NOTICEGROUPDELETED", NoticeGroupApi.noticeModify(g, NoticeGroupApi.NOTICE_GROUP_UPD).resultCode);
        assertEquals(3, server("select * from T_NoticeGroup").size());      // the three system groups stay
    }

    /** Collects an entry as the detail screen does (server, then the local DB); returns the reply. */
    static AppApi.AppApiResponse collect(AccountBook book, double pay, String date) {
        // The payment is recorded at 09:00 of the given day, with cash as the receipt path.
        book.setPayMoney(pay);
        book.setToAccountDate(date + " 09:00:00");
        book.setReceiptPathName("现金");
        // For a repeating entry this is the follow-up entry; it may be null, which the code below
        // allows.
        AccountBook next = AbookUtils.getNewAbook(book);
        AppApi.AppApiResponse r = AbookApi.abookToAccount(book, next, "0");
        // The local DB is written only on SUCCESS, so a refused collect, such as a second one,
        // leaves the local entry as it was.
        if ("SUCCESS".equals(r.resultCode)) {
            String paid = AppUtils.doble2Str2(pay);
            // The sign of the original money is kept: a payable "-300" paid with 300 becomes "-"
            // plus the formatted 300.
            book.setMoney(book.getMoney().contains("-") ? "-" + paid : paid);
            // The follow-up and arrear entries take their ids from the server reply, so that both
            // stores hold the same ids.
            if (next != null) next.setId(AppUtils.getStrByJson(r.content, "FeeId"));
            if (book.getArrearBook() != null) book.getArrearBook().setId(AppUtils.getStrByJson(r.content, "ArrearBill_FeeId"));
            assertTrue(AbookDao.toAccount(book, next));
        }
        // The reply is returned even on failure so that callers can assert codes such as
        // ACCOUNTBOOKTOACCOUNT.
        return r;
    }

    /**
     * Collection: a payable keeps its sign; a repeating receivable is followed by the next one a
     * period later; a shortfall let go is noted alike on the server and locally; an entry is
     * collected once only.
     */
    @Test
    public void collectionAndArrears() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        // A payable of -300; collecting it with a positive 300 must still leave -300 on the
        // server.
        AccountBook pay = addBook(h, 2, "维修费", "-300", "2024-05-01");
        assertSuccess(collect(pay, 300, "2024-05-02").resultCode);
        assertEquals(-300, num(serverOne("select money from T_ABOOK where id=?", pay.getId()).get("money")), 0.001);
        // The same entry collected twice is refused with ACCOUNTBOOKTOACCOUNT.
        assertEquals("ACCOUNTBOOKTOACCOUNT", collect(pay, 300, "2024-05-02").resultCode);

        // A monthly repeating rent, due 2024-01-31 and not yet collected (empty toAccountDate),
        // added on the server first and then saved locally under its FeeId.
        AccountBook rent = new AccountBook().getNewAccountBook(0);
        rent.setHouseId(h.getId());
        rent.setHouseName(h.getHouseName());
        rent.setReason("租金");
        rent.setMoney("1500");
        rent.setPayDate("2024-01-31 10:00:00");
        rent.setToAccountDate("");
        rent.setRepeat(1);
        AppApi.AppApiResponse r = AbookApi.addABook(rent);
        rent.setId(AppUtils.getStrByJson(r.content, "FeeId"));
        assertTrue(AbookDao.save(rent));
        // On success the reply's FeeId is the id of the follow-up entry the server created.
        AppApi.AppApiResponse done = collect(rent, 1500, "2024-01-31");
        assertSuccess(done.resultCode);
        Map<String, Object> next = serverOne("select * from T_ABOOK where id=?", AppUtils.getStrByJson(done.content, "FeeId"));
        // The month after Jan 31 clamps to the month's end: 2024 is a leap year, so 2024-02-29.
        assertEquals("2024-02-29", next.get("payDate").toString().substring(0, 10));
        assertEquals(0, ((Number) next.get("toAccount")).intValue());
        assertEquals(1500, num(next.get("money")), 0.001);
        assertNotNull(AbookDao.getAbookById(next.get("id").toString()));

        // Water fee 80 paid with 50: arrears are 50-80 = -30, and free lets the shortfall go
        // instead of carrying it over.
        AccountBook part = addBook(h, 0, "水费", "80", "2024-05-01");
        part.setArrearsMoney(50 - 80);
        part.setFree(true);
        assertSuccess(collect(part, 50, "2024-05-03").resultCode);
        // The forgiven 30 is noted in the remark alike on both sides, while the collected money is
        // 50.
        assertEquals("免收30.0元", serverOne("select remark from T_ABOOK where id=?", part.getId()).get("remark"));
        assertEquals("免收30.0元", AbookDao.getAbookById(part.getId()).getRemark());
        assertEquals(50, num(serverOne("select money from T_ABOOK where id=?", part.getId()).get("money")), 0.001);
    }

    /**
     * Ledger totals: by month over a year (income and expense apart), by reason for income and for
     * expense, each house apart.
     */
    @Test
    public void ledgerTotalsByMonthYearAndReason() {
        registerAndDownload();
        House a = addHouse("阳光公寓", "101");
        House b = addHouse("幸福小区", "201");
        int y = LocalDate.now().getYear();
        // Income of 1000 in January, 500 and 800 in February in two houses, an expense of -100 in
        // February, and 999 in the previous December, outside the range.
        addCollected(a, 1, "租金", "1000", y + "-01-15");
        addCollected(a, 1, "水费", "500", y + "-02-10");
        addCollected(b, 1, "租金", "800", y + "-02-11");
        addCollected(a, 3, "维修费", "-100", y + "-02-20");
        addCollected(a, 1, "租金", "999", (y - 1) + "-12-31");
        // Only months with entries appear, the latest first: February, then January.
        List<AccountBook> months = AbookDao.getWaterMoneyByYear(y + "-01-01", y + "-12-31", new ArrayList<>(), new ArrayList<>(), 0);
        assertEquals(2, months.size());
        assertEquals(y + "-02", months.get(0).getYm());
        // February income 500+800 = 1300, and its total 1300-100 = 1200.
        assertEquals(1300, months.get(0).getIncome(), 0.001);
        assertEquals(1200, months.get(0).getTotal(), 0.001);
        assertEquals(1000, months.get(1).getIncome(), 0.001);
        AccountBook year = AbookDao.getTotalMoney("ToAccountDate", y + "-01-01", y + "-12-31", "全部房产", "全部房号", "全部交易方式");
        // Year total 1000+500+800-100 = 2200; the 999 from last year is excluded.
        assertEquals(2200, year.getTotal(), 0.001);

        // Income grouped by reason: rent 1000+800 = 1800 across both houses, then the water fee of
        // 500.
        List<AccountBook> income = AbookDao.getTotalAbook("ToAccountDate", y + "-01-01", y + "-12-31", "全部房产", "全部房号", "全部交易方式", 0);
        assertEquals(List.of("租金", "水费"), List.of(income.get(0).getReason(), income.get(1).getReason()));
        assertEquals(1800, Double.parseDouble(income.get(0).getMoney()), 0.001);
        // With the house filter, rent counts only the 1000 of this house.
        List<AccountBook> ofA = AbookDao.getTotalAbook("ToAccountDate", y + "-01-01", y + "-12-31", "阳光公寓", "全部房号", "全部交易方式", 0);
        assertEquals(1000, Double.parseDouble(ofA.get(0).getMoney()), 0.001);
        // The last argument 1 selects expenses: one reason, -100.
        List<AccountBook> expense = AbookDao.getTotalAbook("ToAccountDate", y + "-01-01", y + "-12-31", "全部房产", "全部房号", "全部交易方式", 1);
        assertEquals(1, expense.size());
        assertEquals(-100, Double.parseDouble(expense.get(0).getMoney()), 0.001);
        // no date range: the income of every year by reason
        assertEquals(2, AbookDao.getTotalAbook("ToAccountDate", "", "", "全部房产", "全部房号", "全部交易方式", 0).size());
    }

    /**
     * Owner periods: a bill runs one payment period less a day from its start (months clamp to the
     * month's end, years too); changing the owner's terms reprices the unpaid bills alike on the
     * server and locally; the next bill starts the day after.
     */
    @Test
    public void ownerLeaseAndBillPeriods() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        // Owner from 2024-01-31 with 3000 and 6000 (6000 is later the pledge of the clearance
        // bill), holding room 101.
        Owner o = addOwner(h, "张业主", "2024-01-31", 3000, 6000, "101");
        OwnerBill first = OwnerDao.getOwnerBills(o.getOwnerId()).get(0);
        first.ownerBillDetails = new ArrayList<>();
        OwnerBill next = OwnerBillUtils.getNewBill(o, first, 1, "");
        // One month from Jan 31 clamps to Feb 29, less a day gives Feb 28.
        assertEquals("2024-02-28", first.getRentENd());
        assertEquals("2024-02-29", next.getRentStart());
        // Feb 29 plus a month is Mar 29, less a day gives Mar 28.
        assertEquals("2024-03-28", next.getRentENd());

        o.setPaymentNum(2);
        o.setPaymentPeriods(1);     // every two years
        o.setRentMoney(3500);
        // The two lists are set empty so that the update carries nothing in them.
        o.rentIPList = new ArrayList<>();
        o.pics = new ArrayList<>();
        assertSuccess(OwnerApi.updateOwner(o, new ArrayList<>(), false).resultCode);
        // The local update reprices only the unpaid bills it is given, after the server has done
        // the same.
        assertTrue(OwnerDao.updateOwner(o, new ArrayList<>(), false, OwnerDao.getNotToPayBillByOwnerId(o.getOwnerId())));
        Map<String, Object> bill = serverOne("select * from T_OwnerBill where OwnerBillId=?", first.getOwnerBillId());
        OwnerBill local = OwnerDao.getOwnerBillById(first.getOwnerBillId());
        // Two years from 2024-01-31 is 2026-01-31, less a day gives 2026-01-30; the rent is now
        // 3500.
        assertEquals("2026-01-30", bill.get("RentEnd"));
        assertEquals(local.getRentENd(), bill.get("RentEnd"));
        assertEquals(3500, num(bill.get("Rent")), 0.001);
        assertEquals(local.getRent(), num(bill.get("Rent")), 0.001);
    }

    /**
     * Owner checkout: paying the clearance bill ends the lease (status, date, the house and rooms
     * kept on the owner); the owner leaves the counts and the active list for the past owners; its
     * rooms are free for another owner, which they were not before; a checked-out owner takes no
     * new bill.
     */
    @Test
    public void ownerCheckout() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        // The lease began a month ago and holds both rooms, so another owner cannot take 101 yet.
        Owner o = addOwner(h, "张业主", LocalDate.now().minusMonths(1).toString(), 3000, 6000, "101", "102");
        assertEquals("OWNERROOMBIND", addOwnerResult(h, "李业主", "101"));

        // Bill type 2 is the clearance bill; it carries the 6000 pledge checked below.
        OwnerBill clean = OwnerBillUtils.createNewBill(2, false, null, o, LocalDate.now().toString());
        AppApi.AppApiResponse r = OwnerApi.addOwnerBill(clean);
        assertSuccess(r.resultCode);
        clean.setOwnerBillId(AppUtils.getIdByJson(r.content, "OwnerBillId"));
        assertTrue(OwnerDao.addOwnerBill(clean));
        assertEquals(6000, num(serverOne("select Pledge from T_OwnerBill where BillType=2").get("Pledge")), 0.001);
        clean.setPayDate(LocalDate.now().toString());
        clean.setReceiptPathName("现金");
        ArrayList<OwnerHouse> rooms = OwnerDao.getOwnerHouseById(o.getOwnerId());
        // The account entries come from the clearance bill and include the pledge entry checked
        // after the checkout.
        List<AccountBook> books = OwnerBillUtils.getAccountBooks(o, clean, HouseDao.getById(h.getId()), rooms);
        // Server first, then the local write with the same entries and rooms.
        assertSuccess(OwnerApi.toAccount(clean, null, books, "0").resultCode);
        assertTrue(OwnerDao.toAccount(clean, null, books, rooms, o, HouseDao.getById(h.getId())));

        Map<String, Object> out = serverOne("select * from T_Owner where OwnerId=?", o.getOwnerId());
        Owner local = OwnerDao.getOwnerById(o.getOwnerId());
        // Status 1 marks the checkout; the house and room names stay on the owner row.
        assertEquals(1, ((Number) out.get("Status")).intValue());
        assertEquals(local.getRoomNames(), out.get("RoomNames"));
        assertEquals("阳光公寓", out.get("HouseName"));
        assertEquals(LocalDate.now().toString(), out.get("CheckOutTime"));
        assertEquals(6000, num(serverOne("select money from T_ABOOK where reason='业主押金'").get("money")), 0.001);
        assertEquals(0, OwnerDao.getOwnerCount());
        assertEquals(0, OwnerDao.getLeaseOwnerCount(null));
        OwnerHListActivity past = launch(OwnerHListActivity.class, new Intent()).get();
        // The past-owners screen loads its rows later, so the test waits until the owner appears.
        waitFor("past owners", () -> rows((RecyclerView) past.findViewById(R.id.rv_owner)).contains("张业主"));

        OwnerBill more = OwnerBillUtils.getNewBill(o, null, 0, "");
        // A checked-out owner takes no new bill: the server answers OWNERCHECKOUT.
        assertEquals("OWNERCHECKOUT", OwnerApi.addOwnerBill(more).resultCode);
        // Once the lease has ended, room 101 can be taken by another owner.
        assertEquals("SUCCESS", addOwnerResult(h, "李业主", "101"));
    }

    /** Adds an owner of rooms on the server only; returns its Result. */
    private static String addOwnerResult(House h, String name, String... roomNames) {
        try {
            // The helper asserts success, so a refused add surfaces as an AssertionError rather
            // than as a return value.
            addOwner(h, name, LocalDate.now().toString(), 2000, 4000, roomNames);
            return "SUCCESS";
        } catch (AssertionError e) {
            String m = String.valueOf(e.getMessage());
            // The result code is the last space-separated word of the message; with no space,
            // lastIndexOf gives -1 and the whole message is returned.
            return m.substring(m.lastIndexOf(' ') + 1);
        }
    }
}
