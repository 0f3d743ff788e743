package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static brivario.project.rentalhouse.app.jobs.MeterJobsTest.click;
import static brivario.project.rentalhouse.app.jobs.MeterJobsTest.day;
import static brivario.project.rentalhouse.app.jobs.MeterJobsTest.fee;
import static brivario.project.rentalhouse.app.jobs.MeterJobsTest.num;
import static brivario.project.rentalhouse.app.jobs.MeterJobsTest.pause;
import static brivario.project.rentalhouse.app.jobs.MeterJobsTest.post;
import static brivario.project.rentalhouse.app.jobs.MeterJobsTest.seed;
import static brivario.project.rentalhouse.app.jobs.MeterJobsTest.type;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.MeterReadingCalculateReusltActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindRepeatOverSelectActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.LateFee;
import brivario.project.rentalhouse.app.entity.LateFeeBill;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.entity.RoomFee;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.entity.RoomIdleDetail;
import server.RentServer;

/**
 * The rules the meter, late-fee, rounding, idle and memo jobs rest on: readings below the last
 * one, unit prices over many rooms, fees added to many bills, late fees by base and free days,
 * rounding modes, idle days and rates, memo repeats and end dates.
 */
public class MeterRulesTest extends AppTestBase {

    static String json(AppApi.AppApiResponse r, String key) {
        return AppUtils.getStrByJson(r.content, key);
    }

    /** One room's reading for BillApi.meterReadingFee: the room's tenant and its 水费/电费 line. */
    static BillFeeDao.MeterReadingRoomItem reading(MeterJobsTest.Seed s, String room, String name, double value, double money, int people) {
        BillFeeDao.MeterReadingRoomItem r = new BillFeeDao.MeterReadingRoomItem();
        r.roomId = s.rooms.get(room);
        r.thisValue = value;
        BillFeeDao.MeterReadingCustomerItem c = new BillFeeDao.MeterReadingCustomerItem();
        c.billId = s.bills.get(room);
        c.FeeTempId = (int) num(fee(s, room, name).get("FeeTempId"));
        c.FeeTempMoney = money;
        c.totalCustomer = people;
        r.customerItemList.add(c);
        return r;
    }

    static List<String> errBills(AppApi.AppApiResponse r) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> m : new Gson().<List<Map<String, String>>>fromJson(json(r, "ErrBills"),
                new TypeToken<List<Map<String, String>>>() {
                }.getType())) {
            ids.add(m.get("BillId"));
        }
        return ids;
    }

    static void pay(MeterJobsTest.Seed s, String billId, String date) {
        post(AppApi.URL_TOACCOUNT_BILL, "BillId", billId, "toAccountDate", date, "ReceiptPathName", "现金", "PayAmount", 0, "TotalMoney", 0);
    }

    /**
     * The hand reading refuses a reading below the last one; rounded up to whole units, the
     * amounts follow the rounded reading. The server leaves out (ErrBills) a reading below the
     * last one and one read for another head count, and keeps the others.
     */
    @Test
    public void readingsBelowTheLastOne() {
        MeterJobsTest.Seed s = seed(null);
        FeeTemplate water = new FeeTemplate();
        water.setFeeTempName("水费");
        water.setFeeTempType(1);
        water.setFeeTempUnit(1);
        Intent in = new Intent().putExtra("house", HouseDao.getById(s.houseId)).putExtra("feeTemplate", water)
                .putExtra("readingDate", day(0)).putExtra("readingSmart", false)
                .putExtra("feeFilter", new ArrayList<>(Arrays.asList(new KeyValueInfo<>(0, "水费"), new KeyValueInfo<>(0, "电费"))));
        MeterHandReadingActivity a = launch(MeterHandReadingActivity.class, in).get();
        waitFor("rooms", () -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        click(MeterJobsTest.child(a.findViewById(R.id.rv_datas), 0, 0));
        type(a, "8");
        pause();
        a.keyboardView.findViewById(R.id.tv_key_complete).performClick();
        assertEquals("101的本期表读数不能小于上期表读数", toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((Switch) a.findViewById(R.id.sw_integer)).setChecked(true);
        a.keyboardView.findViewById(R.id.tv_key_del).performClick();
        type(a, "12.");
        a.keyboardView.findViewById(R.id.tv_key_del).performClick();   // takes back the point, not the 2
        type(a, ".3");
        pause();
        a.keyboardView.findViewById(R.id.tv_key_complete).performClick();
        MeterReadingCalculateReusltActivity result = launch(MeterReadingCalculateReusltActivity.class, shadowOf(a).getNextStartedActivity()).get();
        List<String> shown = texts(result.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("13.00") && shown.contains("3.00") && shown.contains("15.00"));

        String version = "0";
        AppApi.AppApiResponse r = BillApi.meterReadingFee(s.houseId, Arrays.asList(reading(s, "101", "水费", 9, 0, 1),
                reading(s, "102", "水费", 20, 50, 1)), version, day(0));
        assertSuccess(r.resultCode);
        assertEquals(Arrays.asList(s.bills.get("101"), s.bills.get("102")), errBills(r));
        assertEquals(10, num(fee(s, "101", "水费").get("FeeTempThisValue")), 0);
        assertEquals(10, num(fee(s, "102", "水费").get("FeeTempThisValue")), 0);
        r = BillApi.meterReadingFee(s.houseId, Arrays.asList(reading(s, "102", "水费", 20, 50, 2)), version, day(0));
        assertTrue(errBills(r).isEmpty());
        assertEquals(50, num(fee(s, "102", "水费").get("FeeTempMoney")), 0);
        assertEquals(1100, num(RentServer.store().one(s.uid, "select totalMeoney from T_BILL where id=?", s.bills.get("102")).get("totalMeoney")), 0);
    }

    /**
     * New prices for several tenants at once: each unpaid meter line keeps its share of the
     * reading at the new price, a fixed fee takes the new amount, other fees and other houses'
     * tenants stay as they were.
     */
    @Test
    public void unitPricesOverManyRooms() {
        MeterJobsTest.Seed s = seed(x -> assertSuccess(BillApi.meterReadingFee(x.houseId, Arrays.asList(reading(x, "101", "水费", 18, 40, 1),
                reading(x, "102", "水费", 16, 30, 2)), "0", day(0)).resultCode));
        FeeTemplate water = new FeeTemplate();
        water.setFeeTempName("水费");
        water.setFeeTempType(1);
        assertSuccess(BillApi.updateMeterPrice(s.houseId, water, Arrays.asList(price(s, "101", 6), price(s, "102", 8)), "", 1).resultCode);
        assertEquals(6, num(fee(s, "101", "水费").get("FeeTempPrice")), 0);
        assertEquals(48, num(fee(s, "101", "水费").get("FeeTempMoney")), 0);
        assertEquals(48, num(fee(s, "102", "水费").get("FeeTempMoney")), 0);
        assertEquals(1, num(fee(s, "101", "电费").get("FeeTempPrice")), 0);

        FeeTemplate net = new FeeTemplate();
        net.setFeeTempName("网费");
        net.setFeeTempType(0);
        assertSuccess(BillApi.updateMeterPrice(s.houseId, net, Arrays.asList(price(s, "101", 60)), "", 0).resultCode);
        assertSuccess(BillApi.updateMeterPrice("another-house", net, Arrays.asList(price(s, "102", 70)), "", 0).resultCode);
        assertEquals(60, num(fee(s, "101", "网费").get("FeeTempMoney")), 0);
        assertEquals(50, num(fee(s, "102", "网费").get("FeeTempMoney")), 0);
        assertEquals(1000 + 48 + 60, num(RentServer.store().one(s.uid, "select totalMeoney from T_BILL where id=?", s.bills.get("101")).get("totalMeoney")), 0);
    }

    static MeterPrice price(MeterJobsTest.Seed s, String room, double value) {
        MeterPrice p = new MeterPrice();
        p.TenantId = s.tenants.get(room);
        p.newPrice = value;
        return p;
    }

    /**
     * The rooms offered for a new fee: each tenant's unpaid bill of the category (none: HasBill 0)
     * with the chosen fee's last reading. A fee goes once on each bill: added again, or for a
     * category without bills, it is answered in FailureBills.
     */
    @Test
    public void feesAddedToManyBills() {
        MeterJobsTest.Seed s = seed(null);
        AppApi.AppApiResponse r = MeterReadingApi.getRoomsByAddFee(s.houseId, "水费", 0);
        List<RoomFee> rooms = new Gson().fromJson(json(r, "Rooms"), new TypeToken<List<RoomFee>>() {
        }.getType());
        assertEquals(3, rooms.size());
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(rooms.get(0).isHasBill(), rooms.get(1).isHasBill(), rooms.get(2).isHasBill()));
        assertEquals(10, rooms.get(0).getBeginValue(), 0);
        List<RoomFee> tenants = rooms.subList(0, 2);
        for (RoomFee f : tenants) f.setPrice(30);
        FeeTemplate clean = new FeeTemplate();
        clean.setFeeTempName("卫生费");
        clean.setFeeTempType(0);
        assertEquals("[]", json(MeterReadingApi.addFees(s.houseId, 0, clean, tenants), "FailureBills"));
        assertEquals(30, num(fee(s, "101", "卫生费").get("FeeTempMoney")), 0);
        assertEquals(30, num(fee(s, "102", "卫生费").get("FeeTempMoney")), 0);

        List<RoomFee> failed = new Gson().fromJson(json(MeterReadingApi.addFees(s.houseId, 0, clean, tenants), "FailureBills"),
                new TypeToken<List<RoomFee>>() {
                }.getType());
        assertEquals(Arrays.asList("101", "102"), Arrays.asList(failed.get(0).getRoomName(), failed.get(1).getRoomName()));
        assertEquals(1, num(RentServer.store().one(s.uid, "select count(*) n from T_BillFee where BillId=? and FeeTempName='卫生费'",
                s.bills.get("101")).get("n")), 0);
        FeeTemplate other = new FeeTemplate();
        other.setFeeTempName("管理费");
        other.setFeeTempType(0);
        assertTrue(json(MeterReadingApi.addFees(s.houseId, 1, other, tenants), "FailureBills").contains("张三"));
        assertNull(fee(s, "101", "管理费"));
    }

    static List<LateFeeBill> lateBills(AppApi.AppApiResponse r) {
        assertSuccess(r.resultCode);
        return new Gson().fromJson(json(r, "Bills"), new TypeToken<List<LateFeeBill>>() {
        }.getType());
    }

    static LateFee rule(int base, int free, double percent) {
        LateFee f = new LateFee();
        f.setRentOrTotal(base);
        f.setDaysLater(free);
        f.setPercentage(percent);
        return f;
    }

    /**
     * Late fees: a day's percent of the rent or of the total, counted from the end of the free
     * days; bills not yet due and bills within the free days are left out; filled again, the
     * total leaves out the old late fee and the line is replaced; a paid bill is a conflict.
     */
    @Test
    public void lateFeeByBaseAndFreeDays() {
        MeterJobsTest.Seed s = seed(x -> post(AppApi.URL_ADD_CUSTOMER, "roomId", x.rooms.get("103"), "TenantName", "王五",
                "BeginRental", day(-3), "EndRental", day(360), "Rent", 800, "TenantNumber", 1, "BillCategory", 0,
                "Bill", "{\"RentDay\":\"" + day(2) + "\",\"Rent\":800,\"BillType\":0,\"BillCategory\":0}", "BillDetail", "[]"));
        List<LateFeeBill> late = lateBills(BillApi.getLateFeeBills(rule(0, 4, 1)));
        assertEquals(2, late.size());
        for (LateFeeBill b : late) assertEquals(Arrays.asList(10, 60.0), Arrays.asList(b.getDays(), b.getLateFeeMoney()));
        assertTrue(lateBills(BillApi.getLateFeeBills(rule(0, 10, 1))).isEmpty());

        for (int i = 0; i < 2; i++) assertSuccess(BillApi.calcLateFee(rule(1, 0, 0.5), null).resultCode);
        for (String room : new String[]{"101", "102"}) {
            assertEquals(52.5, num(fee(s, room, "违约金").get("FeeTempMoney")), 0);
            assertEquals(1, num(RentServer.store().one(s.uid, "select count(*) n from T_BillFee where BillId=? and FeeTempName='违约金'",
                    s.bills.get(room)).get("n")), 0);
        }
        LateFee saved = LateFee.objectFromData(json(BillApi.getLateFee(), "LateFee"));
        assertEquals(Arrays.asList(1, 0, 0.5, 1), Arrays.asList(saved.getRentOrTotal(), saved.getDaysLater(), saved.getPercentage(), saved.getStatus()));

        pay(s, s.bills.get("101"), day(0));
        assertEquals("BILLTOACCOUNT", BillApi.calcLateFee(rule(0, 0, 1), s.bills.get("101")).resultCode);
        late = lateBills(BillApi.calcLateFee(rule(0, 0, 1), null));
        assertEquals(Arrays.asList(s.bills.get("102")), Arrays.asList(late.get(0).getBillId()));
        assertEquals(1, late.size());
    }

    /**
     * Rounding a total of 1050.45: up gives 0.55, to the nearest and down give -0.45, worked out
     * from the total without the rounding already on it; without a bill every unpaid bill is
     * rounded (1050.50 to the nearest: 0.50); a paid bill is a conflict.
     */
    @Test
    public void roundingModes() {
        MeterJobsTest.Seed s = seed(x -> assertSuccess(BillApi.meterReadingFee(x.houseId, Arrays.asList(reading(x, "101", "电费", 100.45, 0.45, 1),
                reading(x, "102", "电费", 100.5, 0.5, 2)), "0", day(0)).resultCode));
        String b = s.bills.get("101");
        double[] expected = {0.55, -0.45, -0.45};
        for (int type : new int[]{0, 2, 1}) {
            assertSuccess(BillApi.fillBillRound(b, type, "0").resultCode);
            Map<String, Object> bill = RentServer.store().one(s.uid, "select * from T_BILL where id=?", b);
            assertEquals(expected[type], num(bill.get("RoundMoney")), 1e-9);
            assertEquals(1050.45 + expected[type], num(bill.get("totalMeoney")), 1e-9);
        }
        assertSuccess(BillApi.fillBillRound("", 1, "0").resultCode);
        assertEquals(0.5, num(RentServer.store().one(s.uid, "select RoundMoney from T_BILL where id=?", s.bills.get("102")).get("RoundMoney")), 1e-9);
        assertEquals(-0.45, num(RentServer.store().one(s.uid, "select RoundMoney from T_BILL where id=?", b).get("RoundMoney")), 1e-9);
        pay(s, b, day(0));
        assertEquals("BILLTOACCOUNT", BillApi.fillBillRound(b, 1, "0").resultCode);
    }

    /**
     * Idle days: 张三 left room 101 ten days ago after 30 days, room 103 never had a tenant, 李四 is
     * still in 102. The room list, the totals, 101's history and the yearly rows agree.
     */
    @Test
    public void idleDaysAndRate() {
        MeterJobsTest.Seed s = seed(x -> {
            String clean = json(post(AppApi.URL_ADD_BILL, "TenantId", x.tenants.get("101"), "Bill", "{\"RentDay\":\"" + day(-10)
                    + "\",\"Rent\":0,\"BillType\":2,\"BillCategory\":0}", "BillDetail", "[]"), "BillId");
            pay(x, clean, day(-10));
        });
        List<RoomIdle> rooms = new Gson().fromJson(json(ReportApi.getRoomIdleByHouse(s.houseId), "rooms"), new TypeToken<List<RoomIdle>>() {
        }.getType());
        RoomIdle r101 = rooms.get(0), r103 = rooms.get(2);
        assertEquals(Arrays.asList("101", "11", "11", "41", 30, "26.83%"), Arrays.asList(r101.getRoom_name(), r101.getIdle_days(),
                r101.getTotal_idle_days(), r101.getCt_days(), r101.getRent_days(), r101.getIdle_rt()));
        assertEquals(Arrays.asList("0", "0.00%"), Arrays.asList(rooms.get(1).getIdle_days(), rooms.get(1).getIdle_rt()));
        assertEquals(Arrays.asList("1", "1", "100.00%"), Arrays.asList(r103.getIdle_days(), r103.getCt_days(), r103.getIdle_rt()));
        String total = json(ReportApi.getRoomIdleTotal(), "totalIdle");
        assertTrue(total, total.contains("\"room_idle_cnt\":2") && total.contains("66.67%"));

        List<RoomIdleDetail> history = new Gson().fromJson(json(ReportApi.getRoomIdleDetail(s.rooms.get("101"), -1, -1), "report"),
                new TypeToken<List<RoomIdleDetail>>() {
                }.getType());
        assertEquals(2, history.size());
        assertEquals(Arrays.asList("", "闲置", day(-10), day(0), 11), Arrays.asList(history.get(0).getTenantId(), history.get(0).getTenantName(),
                history.get(0).getBeginDate(), history.get(0).getEndDate(), history.get(0).getDays()));
        assertEquals(Arrays.asList(s.tenants.get("101"), "张三", day(-40), day(-11), 30), Arrays.asList(history.get(1).getTenantId(),
                history.get(1).getTenantName(), history.get(1).getBeginDate(), history.get(1).getEndDate(), history.get(1).getDays()));

        List<RoomIdle> years = new Gson().fromJson(json(ReportApi.getRoomIdleByYear(s.houseId, 0, 1), "report"), new TypeToken<List<RoomIdle>>() {
        }.getType());
        int idle = 0, counted = 0, in = 0, out = 0;
        for (RoomIdle y : years) {
            idle += Integer.parseInt(y.getIdle_days());
            counted += Integer.parseInt(y.getCt_days());
            in += Integer.parseInt(y.getNew_tenant());
            out += Integer.parseInt(y.getCheckout_tenant());
        }
        assertEquals(Arrays.asList(12, 83, 2, 1), Arrays.asList(idle, counted, in, out));
        assertEquals(LocalDateTime.now().getYear() + "年", years.get(0).getYear());
    }

    static Remind memo(String time, int repeat, String end) {
        Remind m = new Remind();
        m.setTitle("交物业费");
        m.setRemindTime(time);
        m.setRepeat(repeat);
        m.setOverTime(end);
        return m;
    }

    /**
     * The next time of a memo: a weekly one from a past Monday falls on the next Monday at its
     * hour; past its end date, or once and past, it is over. The server refuses a repeat the app
     * can't show and an end before the start, drops the end of a memo that doesn't repeat, and
     * answers a memo deleted meanwhile as such. The end picker refuses an end before the start.
     */
    @Test
    public void memoRepeatAndEndDates() {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        LocalDateTime next = now.toLocalDate().with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)).atTime(10, 0);
        if (next.isBefore(now)) next = next.plusWeeks(1);
        assertEquals(f.format(next), memo("2020-01-06 10:00", 2, null).getNextRemindTime());
        Remind ended = memo("2020-01-06 10:00", 2, "2020-02-01");
        assertEquals("", ended.getNextRemindTime());
        assertTrue(ended.isOutTime);
        assertEquals("", memo("2020-01-06 10:00", 0, null).getNextRemindTime());
        assertEquals(f.format(now.plusDays(2)), memo(f.format(now.plusDays(2)), 0, null).getNextRemindTime());

        String phone = registerAndDownload();
        assertEquals("PARAMETER_ERROR", RemindApi.remindModify(memo("2030-05-10 09:00", 5, null), RemindApi.REMIND_ADD).resultCode);
        AppApi.AppApiResponse r = RemindApi.remindModify(memo("2030-05-10 09:00", 3, "2030-05-01"), RemindApi.REMIND_ADD);
        assertEquals("结束时间不能小于提醒时间", json(r, "MSG"));
        r = RemindApi.remindModify(memo("2030-05-10 09:00", 0, "2030-06-01"), RemindApi.REMIND_ADD);
        assertSuccess(r.resultCode);
        Remind added = memo("2030-05-10 09:00", 0, null);
        added.setId(json(r, "RemindItemsId"));
        int uid = MeterJobsTest.uid(phone);
        assertNull(RentServer.store().one(uid, "select overTime from T_REMIND where id=?", added.getId()).get("overTime"));
        assertSuccess(RemindApi.remindModify(added, RemindApi.REMIND_DEL).resultCode);
        assertEquals("REMINDITEMSDELETED", RemindApi.remindModify(added, RemindApi.REMIND_UPD).resultCode);

        Intent in = new Intent().putExtra("remind_time", "2030-05-10 09:00");
        RemindRepeatOverSelectActivity a = launch(RemindRepeatOverSelectActivity.class, in).get();
        click(a.findViewById(R.id.ll_time));
        ((DatePicker) a.findViewById(R.id.datePicker)).updateDate(2030, 4, 1);
        click(a.findViewById(R.id.btn_head_right));
        assertEquals("结束时间不能小于提醒时间", toast());
        assertTrue(!a.isFinishing() && shadowOf(a).getResultCode() != Activity.RESULT_OK);
    }
}
