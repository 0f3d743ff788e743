package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.BillListHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerInActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomCheckOutSureActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.popupWindow.SearchHisView;

/** The search's matching rules over each kind of record, and its branches. */
public class MiscRulesTest extends AppTestBase {

    // ---------------------------------------------------------------- the data, made through the app's flows

    /** A tenant checked in on the fee screen (as CustomerAddActivity hands it on), with one housemate. */
    static Customer checkIn(House house, Room room, String name, String phone, String remark, String mate, String mateTel, String mateCode) {
        Customer c = new Customer();
        c.setName(name);
        c.setPhone(phone);
        c.setRemark(remark);
        c.setRoomId(room.getId());
        c.setRentalStartDate("2024-01-15");
        c.setLeaseTime("2025-01-14");
        c.setRent(1500);
        c.setDeposit(3000);
        c.setPaymentNum(1);
        c.setPaymentPeriods("月");
        c.pics = new ArrayList<>();
        c.rentIPList = new ArrayList<>();
        c.identities = new ArrayList<>();
        Identity self = new Identity();
        self.setName(name);
        self.setTel(phone);
        self.setContact(1);
        c.identities.add(self);
        Identity m = new Identity();
        m.setName(mate);
        m.setTel(mateTel);
        m.setIdentityCode(mateCode);
        m.setContact(0);
        m.setSortNo(1);
        c.identities.add(m);
        Intent in = new Intent().putExtra("house", house).putExtra("room", room).putExtra("customer", c);
        FeeTempSetActivity set = launch(FeeTempSetActivity.class, in).get();
        waitFor("fee rows loaded", () -> !set.isShowProcess());
        HouseJobsTest.click(set, R.id.tv_save);
        return (Customer) waitStarted(set, CustomerInActivity.class).getSerializableExtra("customer");
    }

    /** CustomerDetail ▸ 退租 (today) → checkout bill → 退租 → confirm screen → settled. */
    static void moveOut(Customer c) {
        CustomerDetailActivity detail = launch(CustomerDetailActivity.class, new Intent().putExtra("customerId", c.getId())).get();
        waitFor("details", () -> texts(detail.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(c.getName())));
        HouseJobsTest.click(detail, R.id.tv_customer_tz);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        idle();
        BillDetailActivity bill = launch(BillDetailActivity.class, waitStarted(detail, BillDetailActivity.class)).get();
        waitFor("checkout bill", () -> bill.bill != null && bill.bill.getBillType() == 2);
        HouseJobsTest.click(bill, R.id.tv_bill_clear);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();   // the unpaid bills warning
            idle();
        }
        Intent started = waitStarted(bill, RoomCheckOutSureActivity.class);
        RoomCheckOutSureActivity sure = launch(RoomCheckOutSureActivity.class, started).get();
        waitFor("ready", () -> sure.findViewById(R.id.tv_sure).isEnabled());
        waitFor("payment methods", () -> !((SuperTextView) sure.findViewById(R.id.tv_receiptPath)).getRightString().isEmpty());
        HouseJobsTest.click(sure, R.id.btn_head_right);
        assertTrue(sure.isFinishing());
        shadowOf(bill).receiveResult(started, shadowOf(sure).getResultCode(), shadowOf(sure).getResultIntent());
        waitFor("moved out", () -> "退租成功".equals(toast()));
    }

    /** An owner added as OwnerAddActivity sends it (OwnerApi.addOwner), with the first payment bill. */
    static Owner addOwner(House house, Room room, String name, String phone, String remark, String billDate, double rent, String billRemark) {
        Owner o = new Owner();
        o.setOwnerName(name);
        o.setMobleNumber(phone);
        o.setRemark(remark);
        o.setPaymentNum(1);
        o.setPaymentPeriods(0);
        o.setRentMoney(rent);
        o.setDeposit(rent);
        o.setBeginRental(billDate);
        o.setEndRental("2026-12-31");
        o.setHouseID(house.getId());
        o.setRoomType(0);
        OwnerBill first = new OwnerBill();
        first.setRent(rent);
        first.setPledge(rent);
        first.setBillType(1);
        first.setBillDate(billDate);
        first.setRentStart(billDate);
        first.setRentENd(billDate);
        first.setRemark(billRemark);
        ArrayList<OwnerHouse> rooms = new ArrayList<>();
        OwnerHouse oh = new OwnerHouse();
        oh.setRoomId(room.getId());
        rooms.add(oh);
        AppApi.AppApiResponse r = OwnerApi.addOwner(o, first, rooms);
        assertSuccess(r.resultCode);
        OwnerApi.OwnerAddResult added = OwnerApi.parseAddOwner(r.content.toString());
        o.setOwnerId(added.ownerId);
        return o;
    }

    /** The owner leaves: a clearance bill is added and paid (OwnerApi.addOwnerBill, toAccount). */
    static void ownerLeaves(Owner o, String date) {
        OwnerBill clear = new OwnerBill();
        clear.setOwnerId(o.getOwnerId());
        clear.setBillType(2);
        clear.setBillDate(date);
        clear.setRentStart(date);
        clear.setRentENd(date);
        AppApi.AppApiResponse r = OwnerApi.addOwnerBill(clear);
        assertSuccess(r.resultCode);
        clear.setOwnerBillId(AppUtils.getIdByJson(r.content, "OwnerBillId"));
        clear.setPayDate(date);
        clear.setReceiptPathName("现金");
        assertSuccess(OwnerApi.toAccount(clear, null, new ArrayList<AccountBook>(), "").resultCode);
    }

    // ids of the seeded account's records
    private static String login, sunId, sunRoom101, liId, zhaoId, sunOwnerName;
    private static int sunOwnerId, zhouOwnerId;

    /**
     * One account with a record of each kind (made once; later tests log in to it again), and its
     * data downloaded: 阳光花园 (101 李四 with housemate 王小明; 102 赵六, moved out, with housemate
     * 钱多多) and 翠湖苑 (101 owned by 孙七; 201 by 周八, who left).
     */
    private void seeded() {
        if (login != null) {
            AppApi.AppApiResponse r = UserApi.userLogin(login, StringUtils.Md5(PASSWORD));
            assertSuccess(r.resultCode);
            UserApi.parseLogin(r.content.toString());
            download();
            return;
        }
        String phone = registerAndDownload();
        House sun = HouseJobsTest.addGridHouse("阳光花园", 1, 2);
        House lake = HouseJobsTest.addGridHouse("翠湖苑", 2, 1);
        Customer li = checkIn(sun, sun.roomList.get(0), "李四", "13911112222", "按时交租", "王小明", "13722223333", "110101199001011234");
        Customer zhao = checkIn(sun, sun.roomList.get(1), "赵六", "13633334444", "", "钱多多", "13500001111", "");
        moveOut(zhao);
        Owner sunOwner = addOwner(lake, lake.roomList.get(0), "孙七", "13544445555", "老业主", "2024-02-10", 3000, "首期");
        Owner zhou = addOwner(lake, lake.roomList.get(1), "周八", "13466667777", "", "2023-05-01", 2000, "");
        ownerLeaves(zhou, "2024-03-01");
        download();
        sunId = sun.getId();
        sunRoom101 = sun.roomList.get(0).getId();
        liId = li.getId();
        zhaoId = zhao.getId();
        sunOwnerId = sunOwner.getOwnerId();
        zhouOwnerId = zhou.getOwnerId();
        login = "+86 " + phone;
    }

    private static SearchActivity open(int searchType) {
        return launch(SearchActivity.class, new Intent().putExtra("searchType", searchType)).get();
    }

    /** What the search screen shows for the keyword. */
    private static List<String> shown(SearchActivity s, String keyword) {
        MiscJobsTest.search(s, keyword);
        waitFor("search done", () -> !s.isShowProcess());
        return texts(HouseJobsTest.laidOut((RecyclerView) s.findViewById(R.id.rv_search)));
    }

    /** Taps the result row that shows the text; the screen it opens. */
    private static Intent tap(SearchActivity s, String text) {
        RecyclerView rv = HouseJobsTest.laidOut((RecyclerView) s.findViewById(R.id.rv_search));
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && !texts(h.itemView).get(0).startsWith("找到") && texts(h.itemView).contains(text)) {
                HouseJobsTest.clickRow(rv, i);
                return nextStarted(s);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(rv));
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    /**
     * Houses match by name, rooms by room name; tenants by name, phone, remark, house or room;
     * housemates by name, ID number, phone, house or room, the past ones marked; past tenants by
     * name, phone, house or room.
     */
    @Test
    public void housesRoomsTenantsAndHousematesMatchTheirOwnFields() {
        seeded();
        SearchActivity s = open(0);
        assertEquals(list("找到房产(1)", "阳光花园", "共2间住宅，空置1间",
                "找到租客(1)", "李", "李四", "阳光花园-101", "2024-01-15至2025-01-14",
                "找到同住人(2)", "王小明", "13722223333", "110101199001011234", "阳光花园-101-李四",
                "钱多多", "13500001111", "阳光花园-102-赵六(已退租)",
                "找到历史租客(1)", "赵", "赵六", "阳光花园-102", "退房日期:" + CalendarUtils.getCurrentDate()), shown(s, "阳光"));
        // the e-contract tenant pick by name: each tenant once, though each has a housemate
        assertEquals(List.of(1, 1), List.of(CustomerDao.searchCustomers(0, "李").size(), CustomerDao.searchCustomers(1, "赵").size()));
        // a room number: the rooms of both houses, and who lives or lived there
        List<String> r101 = shown(s, "101");
        assertEquals(list("找到房号(2)", "翠湖苑-101", "阳光花园-101", "找到租客(1)", "阳光花园-101", "找到同住人(1)", "找到业主(1)"),
                r101.stream().filter(t -> t.startsWith("找到") || t.endsWith("-101")).collect(Collectors.toList()));
        List<String> r102 = shown(s, "102");
        assertTrue(r102.toString(), r102.containsAll(list("找到房号(1)", "找到同住人(1)", "阳光花园-102-赵六(已退租)", "找到历史租客(1)")));
        // phone digits: the tenant and the housemate; a remark: the tenant alone; an ID number: the housemate
        assertEquals(list("找到租客(1)", "找到同住人(1)"), groups(shown(s, "2222")));
        assertEquals(list("找到租客(1)"), groups(shown(s, "按时")));
        assertEquals(list("找到同住人(1)"), groups(shown(s, "1101011990")));
        assertEquals(list("找到历史租客(1)"), groups(shown(s, "3333444")));
        // a quote is a plain character, and nothing has it
        assertEquals(list("未搜索到相关内容"), shown(s, "李'"));
    }

    /**
     * Owners match by name, phone, remark, house or room (the current ones) and the past ones by
     * the names kept when they left; bills by rent day, rent, total (either sign) or remark; owner
     * bills by bill date, rent or remark.
     */
    @Test
    public void ownersAndBillsMatchTheirOwnFields() {
        seeded();
        SearchActivity s = open(0);
        assertEquals(list("找到房产(1)", "翠湖苑", "共2间住宅，空置2间", "找到业主(1)", "孙", "孙七", "翠湖苑:101",
                "2024-02-10 至 2026-12-31", "找到历史业主(1)", "周", "周八", "翠湖苑:201", "退租日期：2024-03-01"), shown(s, "翠湖"));
        assertEquals(list("找到业主(1)"), groups(shown(s, "老业主")));
        assertEquals(list("找到业主(1)"), groups(shown(s, "44445555")));
        assertEquals(list("找到历史业主(1)"), groups(shown(s, "66667777")));
        // the first bills: rent 1500 and deposit 3000, due 2024-01-15, with the house and room of their tenant
        List<String> firstBills = list("找到账单(2)", "2024年01月15日账单", "阳光花园 - 102 - 赵六", "4500.00",
                "2024年01月15日账单", "阳光花园 - 101 - 李四", "4500.00");
        assertEquals(sorted(firstBills), sorted(shown(s, "2024-01")));
        assertEquals(sorted(firstBills), sorted(shown(s, "1500")));
        assertEquals(sorted(firstBills), sorted(shown(s, "4500")));
        // 3000: the checkout bill (deposit back, -3000) and the owner bill of rent 3000
        List<String> t3000 = shown(s, "3000");
        assertEquals(list("找到账单(1)", "清算账单", "阳光花园 - 102 - 赵六", "-3000.00", "找到业主账单(1)", "2024-02-10  账单"),
                t3000.subList(0, 6));
        assertEquals("-6,000.00", t3000.get(7));
        // an owner bill by its date or remark, not by its total
        assertEquals(list("找到业主账单(1)"), groups(shown(s, "2024-02")));
        assertEquals(list("找到业主账单(1)"), groups(shown(s, "首期")));
        assertEquals(list("未搜索到相关内容"), shown(s, "6000"));
    }

    /** The rows in a fixed order (bills of one day come in no set order). */
    private static List<String> sorted(List<String> shown) {
        return shown.stream().sorted().collect(Collectors.toList());
    }

    private static List<String> groups(List<String> shown) {
        return shown.stream().filter(t -> t.startsWith("找到")).collect(Collectors.toList());
    }

    /** A result opens its record: the bill with its tenant's house and room, the housemate's tenant, the owner, the owner bill. */
    @Test
    public void aResultOpensItsRecord() {
        seeded();
        SearchActivity s = open(0);
        shown(s, "2024-01");
        Intent bill = tap(s, "阳光花园 - 101 - 李四");
        assertEquals(BillDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(sunId, ((House) bill.getSerializableExtra("house")).getId());
        assertEquals(sunRoom101, ((Room) bill.getSerializableExtra("room")).getId());
        assertEquals(liId, ((Customer) bill.getSerializableExtra("customer")).getId());
        BillDetailActivity d = launch(BillDetailActivity.class, bill).get();
        waitFor("bill drawn", () -> d.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        assertTrue(texts(d.getWindow().getDecorView()).contains("4500.00"));
        Intent past = tap(s, "阳光花园 - 102 - 赵六");
        assertEquals(BillDetailHistoryActivity.class.getName(), past.getComponent().getClassName());
        CustomerHistory h = (CustomerHistory) past.getSerializableExtra("customerHistory");
        assertEquals(list("阳光花园", "102", "赵六"), list(h.getHouseName(), h.getRoomName(), h.getCustomerName()));

        shown(s, "阳光");
        Intent mate = tap(s, "王小明");
        assertEquals(BillListActivity.class.getName(), mate.getComponent().getClassName());
        assertEquals(liId, mate.getStringExtra("customerId"));
        Intent pastMate = tap(s, "钱多多");
        assertEquals(BillListHistoryActivity.class.getName(), pastMate.getComponent().getClassName());
        assertEquals(zhaoId, pastMate.getStringExtra("customerId"));

        shown(s, "翠湖");
        Intent owner = tap(s, "孙七");
        assertEquals(OwnerBillListActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals(sunOwnerId, owner.getIntExtra("ownerId", 0));
        assertEquals(0, owner.getIntExtra("from", -1));
        Intent pastOwner = tap(s, "周八");
        assertEquals(zhouOwnerId, pastOwner.getIntExtra("ownerId", 0));
        assertEquals(1, pastOwner.getIntExtra("from", -1));

        shown(s, "首期");
        Intent ownerBill = tap(s, "2024-02-10  账单");
        assertEquals(OwnerBillDetailActivity.class.getName(), ownerBill.getComponent().getClassName());
        assertEquals(((Number) HouseJobsTest.serverRow("select OwnerBillId from T_OwnerBill where Remark=? and OwnerId=?", "首期", sunOwnerId)
                .get("OwnerBillId")).intValue(), ownerBill.getIntExtra("billId", 0));
    }

    /** The tenant list's search finds tenants and housemates only, the owner list's current owners only, the past owners' list past owners only. */
    @Test
    public void eachListSearchesItsOwnKind() {
        seeded();
        SearchActivity tenants = open(4);
        assertEquals("房产/房号/租客/手机号/备注", ((EditText) tenants.findViewById(R.id.et_content)).getHint().toString());
        assertEquals(list("找到租客(1)", "找到同住人(2)"), groups(shown(tenants, "阳光")));
        SearchActivity owners = open(6);
        assertEquals("房产/房号/业主/手机号/备注", ((EditText) owners.findViewById(R.id.et_content)).getHint().toString());
        assertEquals(list("找到业主(1)"), groups(shown(owners, "翠湖")));
        assertEquals(list("找到历史业主(1)"), groups(shown(open(10), "翠湖")));
    }

    /**
     * The general search keeps the keywords of the results the user opened (five at most, newest
     * first), shows them while the box is empty and searches one when picked; the list searches
     * keep none. An emptied box clears the results.
     */
    @Test
    public void historyOfTheGeneralSearch() {
        seeded();
        SearchActivity s = open(0);
        SearchHisView his = s.findViewById(R.id.searchHisView);
        assertEquals(View.GONE, his.getVisibility());
        for (String k : list("阳光", "李四", "翠湖", "孙七", "2024-01", "1500")) {
            assertTrue(shown(s, k).size() > 1);
            assertEquals(View.GONE, his.getVisibility());
            tap(s, texts(HouseJobsTest.laidOut((RecyclerView) s.findViewById(R.id.rv_search))).get(1));
        }
        shown(s, "老业主");       // searched, but nothing opened
        ((EditText) s.findViewById(R.id.et_content)).setText("");
        idle();
        assertEquals(list(), texts(HouseJobsTest.laidOut((RecyclerView) s.findViewById(R.id.rv_search))));
        assertEquals(View.VISIBLE, his.getVisibility());
        RecyclerView rows = HouseJobsTest.laidOut((RecyclerView) his.findViewById(R.id.rv_his));
        assertEquals(list("1500", "2024-01", "孙七", "翠湖", "李四"), texts(rows));

        SearchActivity again = open(0);
        SearchHisView his2 = again.findViewById(R.id.searchHisView);
        assertEquals(View.VISIBLE, his2.getVisibility());
        HouseJobsTest.clickRow((RecyclerView) his2.findViewById(R.id.rv_his), 3);
        waitFor("search done", () -> !again.isShowProcess());
        assertEquals("翠湖", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
        assertEquals(View.GONE, his2.getVisibility());
        assertTrue(texts(HouseJobsTest.laidOut((RecyclerView) again.findViewById(R.id.rv_search))).contains("孙七"));

        SearchActivity tenants = open(4);
        assertEquals(View.GONE, ((SearchHisView) tenants.findViewById(R.id.searchHisView)).getVisibility());
        shown(tenants, "王小明");
        tap(tenants, "王小明");
        SearchActivity last = open(0);
        assertEquals(list("1500", "2024-01", "孙七", "翠湖", "李四"), ((SearchHisView) last.findViewById(R.id.searchHisView)).historyList);
        last.findViewById(R.id.tv_clean).performClick();
        SearchActivity cleared = open(0);
        assertEquals(View.GONE, ((SearchHisView) cleared.findViewById(R.id.searchHisView)).getVisibility());
        assertEquals(0, ((SearchHisView) cleared.findViewById(R.id.searchHisView)).historyList.size());
    }
}
