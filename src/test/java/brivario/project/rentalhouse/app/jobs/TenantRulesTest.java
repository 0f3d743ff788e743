/*
 * Checks the tenant rules end to end under Robolectric. Some tests call the date, bill and ID
 * helpers directly. Others drive the tenant screens with the shared helpers from TenantJobsTest
 * and then compare the local database with the rows the test server holds. Each test builds its
 * own account and rooms through accountWithRooms. Where a screen loads data or syncs in the
 * background, the tests poll with waitFor or waitShows before asserting. pickAndConfirm expects a
 * number-picker dialog to be the latest dialog shown.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.accountWithRooms;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.checkIn;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.click;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.customDialog;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.fillTenant;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.firstBill;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.forResult;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.inRow;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.local;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.num;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.row;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.saveFees;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.serverRow;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.setText;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.shows;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.tap;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.today;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.uid;
import static brivario.project.rentalhouse.app.jobs.TenantJobsTest.waitShows;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.ChangeHouseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerChangeHouseDetailActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerReletActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.activity.quick.LeaseExpireActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.RentBatchChangeActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ExpireSetList;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import server.RentServer;

/** The rules the tenant jobs rest on: periods, first bills, renewal, room change, rent increases, expiry windows, ID and phone checks. */
public class TenantRulesTest extends AppTestBase {

    /** Sets the two wheels of the latest number-picker dialog and confirms it. */
    private static void pickAndConfirm(int left, int center) {
        // Only the most recent dialog is touched, so the tap that opens the picker must come just
        // before this call. customDialog then confirms it by the button's text.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.np_left)).setValue(left);
        ((NumberPicker) d.findViewById(R.id.np_center)).setValue(center);
        customDialog("确定");
    }

    /** A lease ends the day before the same date one term later; months and years keep to the month's end. */
    @Test
    public void leaseEndFollowsTheStartAndTerm() {
        // These views are never shown. They only carry text, since calculateLeasTime reads the
        // start date from one and writes the end date into the other.
        TextView start = new TextView(org.robolectric.RuntimeEnvironment.getApplication());
        TextView end = new TextView(org.robolectric.RuntimeEnvironment.getApplication());
        // Each row is start, term, unit and expected end. With an empty unit the term counts as
        // months: 31 Jan plus 3 months clamps to 30 Apr, and the day before is 29 Apr. A leap day
        // plus one year clamps to 28 Feb 2025, giving 27 Feb. 25 Dec plus 10 days is 4 Jan, giving
        // 3 Jan.
        String[][] cases = {
                {"2024-01-31", "3", "", "2024-04-29"},
                {"2024-01-31", "1", "月", "2024-02-28"},
                {"2024-02-29", "1", "年", "2025-02-27"},
                {"2024-12-25", "10", "日", "2025-01-03"},
        };
        for (String[] c : cases) {
            start.setText(c[0]);
            CustomerUtils.calculateLeasTime(start, end, Integer.parseInt(c[1]), c[2]);
            // The message names the failing row, so a broken case is identified in the report.
            assertEquals(Arrays.toString(c), c[3], end.getText().toString());
        }
    }

    /**
     * The payment cycle: the next period starts after the last one and runs one cycle; its due
     * day is that many advance days before its start (fee bills: before their end, by the fee
     * cycle). Editing the cycle makes the server rework the unpaid bill's period as the app does,
     * and the cycle dialog opens on the unit in use (日 too).
     */
    @Test
    public void paymentPeriodsFollowTheCycle() throws Exception {
        Customer t = new Customer();
        t.setPaymentNum(3);
        t.setPaymentPeriods("月");
        t.setAdvanceDays(5);
        t.setPaymentNum_hydropower(1);
        t.setPaymentPeriods_hydropower("月");
        t.setCostAdvanceDays(2);
        Bill last = new Bill();
        last.setRentENd("2024-03-31");
        last.setBillCategory(0);
        // Category 0 asks for a rent bill. The last bill ended 31 Mar, so the next one runs 1 Apr
        // to 30 Jun (3 months), and 5 advance days before 1 Apr gives 27 Mar.
        Bill next = BillUtils.getNewBill(null, t, last, 0);
        assertEquals("2024-04-01", next.getRentStart());
        assertEquals("2024-06-30", next.getRentENd());
        assertEquals("2024-03-27", next.getRentDay());
        last.setBillCategory(2);
        // Category 2 uses the fee cycle (1 month) and counts its 2 advance days back from the end:
        // ends 30 Apr, due 28 Apr. A fee bill carries no rent.
        Bill fees = BillUtils.getNewBill(null, t, last, 2);
        assertEquals("2024-04-30", fees.getRentENd());
        assertEquals("2024-04-28", fees.getRentDay());
        assertEquals(0, fees.getRent(), 0);

        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1500", "3000");
        tap(add, R.id.stv_customer_paymentPeriods);
        // As the comment on the edit below shows, a centre wheel of 3 is the day unit, so this
        // sets 15 days per payment.
        pickAndConfirm(15, 3);
        assertEquals("15日/次", ((SuperTextView) add.findViewById(R.id.stv_customer_paymentPeriods)).getRightString());
        Customer c = (Customer) saveFees(add, null).getSerializableExtra("customer");
        Bill first = firstBill(c.getId());
        // A 15-day first period starting today ends 14 days later, because the start day counts.
        assertEquals(CalendarUtils.addDay(today, 14), first.getRentENd());

        CustomerAddActivity edit = launch(CustomerAddActivity.class,
                new Intent().putExtra("customerId", c.getId()).putExtra("roomId", rooms.get(0))).get();
        // The edit form fills in the background. Tapping before it shows the saved cycle would
        // open the dialog on a default value rather than the unit in use.
        waitFor("form", () -> "15日/次".equals(((SuperTextView) edit.findViewById(R.id.stv_customer_paymentPeriods)).getRightString()));
        tap(edit, R.id.stv_customer_paymentPeriods);
        Dialog cycle = ShadowDialog.getLatestDialog();
        assertEquals(15, ((NumberPicker) cycle.findViewById(R.id.np_left)).getValue());
        assertEquals(3, ((NumberPicker) cycle.findViewById(R.id.np_center)).getValue());   // 日
        pickAndConfirm(2, 2);   // 2月
        tap(edit, R.id.stv_advance_days);
        pickAndConfirm(1, 4);   // 提前3天
        tap(edit, R.id.btn_head_right);
        // The server is polled first, because the local bill changes only after the edit goes
        // through.
        waitFor("saved", () -> 2 == num(serverRow("select paymentNum from T_CUSTOMER where id=?", c.getId()).get("paymentNum")));
        // Turns a checked exception from the local lookup into an AssertionError, so the wait
        // fails rather than the lambda not compiling.
        waitFor("saved here", () -> {
            try {
                return !first.getRentENd().equals(local(Bill.class, first.getId()).getRentENd());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Bill here = local(Bill.class, first.getId());
        // Two months from today, less one day, is the reworked period end. The server's bill must
        // match it on both end and due day.
        assertEquals(CalendarUtils.addDay(CalendarUtils.addMonth(today, 2), -1), here.getRentENd());
        Map<String, Object> there = serverRow("select * from T_BILL where id=?", first.getId());
        assertEquals(here.getRentENd(), there.get("rentENd"));
        assertEquals(here.getRentDay(), there.get("rentDay"));
        assertEquals("月", serverRow("select paymentPeriods from T_CUSTOMER where id=?", c.getId()).get("paymentPeriods"));
    }

    /**
     * Check-in with rent and fees billed apart: a rent bill with the deposit and rent, due on the
     * start day, and a fee bill holding the fee lines, due the fee-advance days before its end.
     */
    @Test
    public void firstBillsAtCheckInSplitRentAndFees() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1500", "3000");
        // The callback runs on the fee settings screen. It switches the reminder on, sets 2
        // fee-advance days and adds a water fee line before saving.
        Customer c = (Customer) saveFees(add, set -> {
            ((SuperTextView) set.findViewById(R.id.stv_remind)).setSwitchIsChecked(true);
            tap(set, R.id.stv_cost_advance_days);
            pickAndConfirm(1, 3);   // 提前2天
            tap(set, R.id.ll_add_item);
            forResult(set, FeeTempAddActivity.class, f -> {
                setText(f, R.id.et_fee_temp_name, "水费");
                setText(f, R.id.et_fee_temp_price, "5");
                setText(f, R.id.et_feeTempThisValue, "20");
                tap(f, R.id.btn_head_right);
            });
        }).getSerializableExtra("customer");
        // Ordering by BillCategory puts the rent bill (1) before the fee bill (2), which the
        // indexes below rely on.
        List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", c.getId()).orderBy("BillCategory").findAll();
        assertEquals(2, bills.size());
        Bill rent = bills.get(0), fees = bills.get(1);
        assertEquals(1, rent.getBillCategory());
        assertEquals(3000.0, rent.getPledge(), 0);
        assertEquals(1500.0, rent.getRent(), 0);
        assertEquals(today, rent.getRentDay());
        assertEquals(2, fees.getBillCategory());
        assertEquals(0, fees.getRent(), 0);
        // The fee bill runs one month from today, less a day, and is due 2 days before that end.
        String end = CalendarUtils.addDay(CalendarUtils.addMonth(today, 1), -1);
        assertEquals(CalendarUtils.addDay(end, -2), fees.getRentDay());
        // Fee lines belong only to the fee bill, both here and on the server, where serverRow
        // gives null when no row matches.
        assertEquals(0, DataBaseHelper.getDbUtils().selector(BillFee.class).where("BillId", "=", rent.getId()).count());
        assertEquals("水费", DataBaseHelper.getDbUtils().selector(BillFee.class).where("BillId", "=", fees.getId()).findFirst().getFeeTempName());
        // The tenant itself is stored on the server with category 1, the split billing mode.
        assertEquals(1, num(serverRow("select BillCategory from T_CUSTOMER where id=?", c.getId()).get("BillCategory")), 0);
        assertEquals("水费", serverRow("select FeeTempName from T_BillFee where BillId=?", fees.getId()).get("FeeTempName"));
        assertEquals(CalendarUtils.addDay(end, -2), serverRow("select rentDay from T_BILL where id=?", fees.getId()).get("rentDay"));
        assertNull(serverRow("select * from T_BillFee where BillId=?", rent.getId()));
    }

    /**
     * Renewal: a rent change that ends below zero is refused on the screen; a percentage is of
     * the old rent; the server refuses an end not after the start, and a tenant deleted meanwhile.
     */
    @Test
    public void renewalRules() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        CustomerReletActivity relet = launch(CustomerReletActivity.class,
                new Intent().putExtra("customerId", c.getId()).putExtra("from", 0)).get();
        // The renewal screen proposes an end one year past the current lease end. Waiting for that
        // text ensures the form has loaded.
        waitShows(relet, CalendarUtils.addYear(c.getLeaseTime(), 1));
        tap(relet, R.id.rb_customer_percent);
        setText(relet, R.id.et_customer_changvalue, "10");
        // 10 percent of 1500 added to it gives 1650.00.
        assertEquals("1650.00", ((TextView) relet.findViewById(R.id.et_customer_rent_new)).getText().toString());
        tap(relet, R.id.rb_jian);
        tap(relet, R.id.rb_customer_money);
        // A cut of 2000 from 1500 would leave -500, so the save must stop at a refusal dialog.
        setText(relet, R.id.et_customer_changvalue, "2000");
        tap(relet, R.id.btn_head_right);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("续租租金不能为负数"));
        // The lease end on the server is unchanged, which shows the refused renewal sent nothing.
        assertEquals(c.getLeaseTime(), serverRow("select leaseTime from T_CUSTOMER where id=?", c.getId()).get("leaseTime"));

        Customer early = local(Customer.class, c.getId());
        // An end of yesterday is not after the start of a tenant who checked in today, so the
        // server answers PARAMETER_ERROR and keeps the old end.
        early.setLeaseTime(CalendarUtils.addDay(today, -1));
        assertEquals("PARAMETER_ERROR", CustomerApi.relet(early, null, null).resultCode);
        assertEquals(c.getLeaseTime(), serverRow("select leaseTime from T_CUSTOMER where id=?", c.getId()).get("leaseTime"));
        // Deleting with false, then renewing with a valid end, shows that the deletion check comes
        // into play once the dates pass.
        assertEquals("SUCCESS", CustomerApi.deleteCustomer(c.getId(), false).resultCode);
        early.setLeaseTime(CalendarUtils.addYear(c.getLeaseTime(), 1));
        assertEquals("TENANTDELETED", CustomerApi.relet(early, null, null).resultCode);
    }

    /**
     * Room change with a meter fee: the old room's use is settled on the open bill as a
     * "换房结算-" line (use × price shared by head count), with the readings in the remark; the
     * old room keeps its last reading on the server for its next tenant.
     */
    @Test
    public void roomChangeSettlesTheOldRoomsMeter() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101", "102");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1500", "3000");
        Customer c = (Customer) saveFees(add, set -> {
            tap(set, R.id.ll_add_item);
            forResult(set, FeeTempAddActivity.class, f -> {
                setText(f, R.id.et_fee_temp_name, "电费");
                setText(f, R.id.et_fee_temp_price, "1.5");
                // The meter reading at check-in is 100 at 1.5 per unit. This is the baseline the
                // room change settles against.
                setText(f, R.id.et_feeTempThisValue, "100");
                tap(f, R.id.btn_head_right);
            });
        }).getSerializableExtra("customer");
        Customer tenant = local(Customer.class, c.getId());
        // ChangeHouseActivity lists the other rooms of the house. The tenant, current room and
        // house travel as extras.
        ChangeHouseActivity pick = launch(ChangeHouseActivity.class, new Intent().putExtra("customer", tenant)
                .putExtra("room", DataBaseHelper.getDbUtils().findById(Room.class, rooms.get(0)))
                .putExtra("house", DataBaseHelper.getDbUtils().selector(brivario.project.rentalhouse.app.entity.House.class).findFirst())).get();
        waitShows(pick, "102");
        TenantJobsTest.click(row(pick.findViewById(R.id.rv_room), "102"));
        // waitStarted hands back the intent the list screen started, so the detail screen is
        // opened exactly as the app would open it.
        CustomerChangeHouseDetailActivity change = launch(CustomerChangeHouseDetailActivity.class,
                waitStarted(pick, CustomerChangeHouseDetailActivity.class)).get();
        // The old room's fee rows are built in the background, so the reading field is looked up
        // only once it exists.
        waitFor("old readings", () -> inRow(change.findViewById(R.id.ll_old_fee_add_rent), "电费", R.id.et_this_value) != null);
        EditText reading = (EditText) inRow(change.findViewById(R.id.ll_old_fee_add_rent), "电费", R.id.et_this_value);
        // 90 is below the last reading of 100, which the screen refuses with a toast before any
        // dialog.
        reading.setText("90");
        tap(change, R.id.tv_change_confirm);
        assertEquals("电费的本期表读数不能小于上期表读数", toast());
        reading.setText("150");
        tap(change, R.id.tv_change_confirm);
        // A reading of 150 passes, and the confirmation dialog must be accepted before the move
        // runs.
        customDialog("确定");
        waitFor("moved", () -> toast().startsWith("租客已换房到"));

        Bill open = firstBill(c.getId());
        Map<String, Object> settled = serverRow("select * from T_BillFee where BillId=? and FeeTempName='换房结算-电费'", open.getId());
        // One tenant shares the room, so use 150 − 100 = 50 at 1.5 gives 75. The settled line is
        // stored with fee type 9.
        assertEquals(9, num(settled.get("FeeTempType")), 0);
        assertEquals(75.0, num(settled.get("FeeTempMoney")), 0);
        assertTrue(serverRow("select remark from T_BILL where id=?", open.getId()).get("remark").toString().contains("旧房电费读数100.00 ~ 150.00"));
        // The old room keeps 150 as its last electricity reading on the server.
        assertEquals(150.0, num(serverRow("select itemValue from T_HistoryRoomTableValue where RoomId=? and ItemName='电费'", rooms.get(0)).get("itemValue")), 0);
        assertEquals(75.0, DataBaseHelper.getDbUtils().selector(BillFee.class).where("BillId", "=", open.getId())
                .and("FeeTempName", "=", "换房结算-电费").findFirst().getFeeTempValue(), 0);
    }

    /** A room change to a room deleted meanwhile (on the server) is refused: the app says so and the tenant stays. */
    @Test
    public void roomChangeToADeletedRoomIsRefused() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101", "102");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        // Only the id is set, and that is all the delete call needs here.
        Room gone = new Room();
        gone.setId(rooms.get(1));
        assertEquals("SUCCESS", RoomApi.deleteRoom(gone).resultCode);
        Customer tenant = local(Customer.class, c.getId());
        // The detail screen is opened straight on the deleted target through toRoomId and
        // toHouseId, skipping the room list.
        CustomerChangeHouseDetailActivity change = launch(CustomerChangeHouseDetailActivity.class, new Intent()
                .putExtra("customer", tenant)
                .putExtra("room", DataBaseHelper.getDbUtils().findById(Room.class, rooms.get(0)))
                .putExtra("house", DataBaseHelper.getDbUtils().selector(brivario.project.rentalhouse.app.entity.House.class).findFirst())
                .putExtra("toRoomId", rooms.get(1))
                .putExtra("toHouseId", DataBaseHelper.getDbUtils().findById(Room.class, rooms.get(1)).getHouseId())).get();
        // Waiting for the rent to read 1500.00 makes sure the form has loaded before confirming.
        waitFor("amounts", () -> "1500.00".equals(((TextView) change.findViewById(R.id.et_customer_rent_new)).getText().toString()));
        tap(change, R.id.tv_change_confirm);
        customDialog("确定");
        // The latest dialog is checked for null before its texts are read, because the refusal
        // arrives asynchronously.
        waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("换房的房号已被删除")));
        // Both the server and the local copy still place the tenant in the first room.
        assertEquals(rooms.get(0), serverRow("select roomId from T_CUSTOMER where id=?", c.getId()).get("roomId"));
        assertEquals(rooms.get(0), local(Customer.class, c.getId()).getRoomId());
    }

    /**
     * Rent increases: a pending rule is due for a bill when its date falls in or before the bill's
     * period (never for fee bills, nor once handled); the server passes a rule over once and then
     * answers that it changed. A batch cut never takes a rent below zero, and the server changes
     * the unpaid rent bills only. On the increase screen each pending rule starts from the rent the
     * rule before it gives, a cut included.
     */
    @Test
    public void rentIncreaseRules() throws Exception {
        RentIP rule = new RentIP();
        rule.setIsRemind(1);
        rule.setiPDate("2024-05-10");
        Bill may = new Bill();
        may.setRentStart("2024-05-01");
        may.setRentENd("2024-05-31");
        Bill april = new Bill();
        april.setRentStart("2024-04-01");
        april.setRentENd("2024-04-30");
        List<RentIP> rules = new ArrayList<>(Arrays.asList(rule));
        // The rule dated 10 May falls inside the May bill, so it is due. The April bill ends
        // before that date, so nothing is due for it.
        assertEquals(rule, BillUtils.getRentIp(may, rules));
        assertNull(BillUtils.getRentIp(april, rules));
        may.setBillCategory(2);
        // A fee bill (category 2) never takes a rent rule, even when the date falls inside its
        // period.
        assertNull(BillUtils.getRentIp(may, rules));
        may.setBillCategory(0);
        // IsRemind 2 marks a handled rule, which no longer applies.
        rule.setIsRemind(2);
        assertNull(BillUtils.getRentIp(may, rules));

        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "2000", "2000");
        tap(add, R.id.ll_rent_increasing);
        forResult(add, brivario.project.rentalhouse.app.activity.house.tenants.CustomerRentIncreasingActivity.class, r -> {
            // Adding one increase row and saving gives the tenant a single pending rule, saved
            // with the tenant.
            tap(r, R.id.ll_add_increasing);
            tap(r, R.id.btn_head_right);
        });
        Customer c = (Customer) saveFees(add, null).getSerializableExtra("customer");
        RentIP due = DataBaseHelper.getDbUtils().selector(RentIP.class).where("TenantId", "=", c.getId()).findFirst();
        // An empty bill id with the not-now button passes the rule over. The server records that
        // as IsRemind 3.
        assertEquals("SUCCESS", CustomerApi.raiseRent(c.getId(), "", due, R.id.tv_rentip_not).resultCode);
        assertEquals(3, num(serverRow("select IsRemind from T_RentIP where TenantId=?", c.getId()).get("IsRemind")), 0);
        // Once passed over, the same rule answers RENTIPUPDATED, and the tenant's rent stays at
        // 2000.
        assertEquals("RENTIPUPDATED", CustomerApi.raiseRent(c.getId(), firstBill(c.getId()).getId(), due, R.id.tv_rentip_confirm).resultCode);
        assertEquals(2000.0, num(serverRow("select rent from T_CUSTOMER where id=?", c.getId()).get("rent")), 0);

        RentBatchChangeActivity cut = launch(RentBatchChangeActivity.class,
                new Intent().putExtra("customers", new ArrayList<>(CustomerDao.getIndexTenantsByType(0)))).get();
        tap(cut, R.id.rb_reduce);
        setText(cut, R.id.et_change_value, "2500");
        // A cut of 2500 from 2000 is shown as 0.00 and never as -500.
        waitShows(cut, "0.00");
        assertFalse(shows(cut, "-500"));
        tap(cut, R.id.tv_save);
        waitFor("synced", () -> "修改成功".equals(toast()));
        assertEquals(0.0, num(serverRow("select rent from T_CUSTOMER where id=?", c.getId()).get("rent")), 0);
        // The unpaid first rent bill is lowered to 0 along with the tenant's rent.
        assertEquals(0.0, num(serverRow("select rent from T_BILL where id=?", firstBill(c.getId()).getId()).get("rent")), 0);

        brivario.project.rentalhouse.app.activity.house.tenants.CustomerRentIncreasingActivity steps = launch(
                brivario.project.rentalhouse.app.activity.house.tenants.CustomerRentIncreasingActivity.class,
                new Intent().putExtra("rent", 2000.0).putExtra("rentDay", "2024-01-01")).get();
        for (int i = 0; i < 3; i++) tap(steps, R.id.ll_add_increasing);
        click(inRow(steps.findViewById(R.id.ll_content), "租金调整提醒1", R.id.rb_reduce));
        tap(steps, R.id.btn_head_right);
        List<RentIP> set = (List<RentIP>) shadowOf(steps).getResultIntent().getSerializableExtra("rentIPList");
        // Each rule builds on the one before it, in steps of 200 here: 2000 − 200 = 1800, then
        // 2000, then 2200.
        assertEquals(Arrays.asList(1800.0, 2000.0, 2200.0), Arrays.asList(set.get(0).getRent(), set.get(1).getRent(), set.get(2).getRent()));
    }

    /**
     * The expiry windows: leases already ended, ending within the first window (1 month), within
     * the second (3 months); later ones are not listed. A changed window is stored on the server.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void leaseExpiryWindows() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101", "102", "103", "104");
        // Each tenant's lease ends this many days from today: 5 days ago, in 20 days, in 60 days
        // and in 150 days.
        String[][] leases = {{"甲", "-5"}, {"乙", "20"}, {"丙", "60"}, {"丁", "150"}};
        for (int i = 0; i < leases.length; i++) {
            CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(i))).get();
            // Appending the index keeps each tenant's phone number distinct.
            fillTenant(add, leases[i][0], "1380000111" + i, "1000", "1000");
            // The start is moved a year back so that each end, including the one already past,
            // falls after the start.
            setText(add, R.id.tv_customer_rentalStartDate, CalendarUtils.addYear(today, -1));
            setText(add, R.id.tv_customer_leaseTime, CalendarUtils.addDay(today, Integer.parseInt(leases[i][1])));
            saveFees(add, null);
        }
        AppApi.AppApiResponse r = RemindApi.getExpireRemind();
        // Fetches the expiry settings from the server and stores the tenant entry, which the
        // expiry screen reads for its windows.
        brivario.project.rentalhouse.app.common.Config.setBeanInfo("TenantsExpire", ExpireSetList.objectFromData(r.content.toString()).getList().stream()
                .filter(e -> e.getIsTenant()).findFirst().get());
        LeaseExpireActivity expiry = launch(LeaseExpireActivity.class, new Intent()).get();
        waitShows(expiry, "丙");
        List<String> seen = texts(expiry.getWindow().getDecorView());
        // Each tenant must come after its section heading and before the next one. Indexes are
        // compared in the order the texts appear.
        int expired = seen.indexOf("已到期"), first = seen.indexOf("1月内到期"), second = seen.indexOf("3月内到期");
        assertTrue(seen.toString(), expired < seen.indexOf("甲") && seen.indexOf("甲") < first);
        assertTrue(seen.toString(), first < seen.indexOf("乙") && seen.indexOf("乙") < second);
        assertTrue(seen.toString(), second < seen.indexOf("丙"));
        // 150 days is beyond the 3-month window, so that tenant is not listed.
        assertFalse(seen.contains("丁"));
    }

    /** ID number and phone checks: the card number's date and check character; the tenant form refuses a bad one, or no name or phone, and saves nothing. */
    @Test
    public void idNumberAndPhoneChecks() throws Exception {
        assertTrue(RegUtils.checkIdCard("110101199003071233"));
        assertTrue(RegUtils.checkIdCard("11010119900307109x"));   // check character X, either case
        assertFalse(RegUtils.checkIdCard("110101199003071234"));   // check character
        assertFalse(RegUtils.checkIdCard("110101199013071233"));   // month 13
        assertTrue(RegUtils.checkIdCard("110101900307123"));       // old 15-digit form
        assertFalse(RegUtils.checkIdCard("110101901307123"));

        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        // An empty name is refused first. The ID number and then the phone are checked on later
        // taps.
        fillTenant(add, "", "13800001111", "1500", "3000");
        tap(add, R.id.btn_head_right);
        assertEquals("姓名不能为空", toast());
        setText(add, R.id.et_name, "张三");
        setText(add, R.id.et_code, "110101199003071234");
        tap(add, R.id.btn_head_right);
        assertEquals("身份证号格式错误！", toast());
        setText(add, R.id.et_code, "110101199003071233");
        setText(add, R.id.et_phone, "");
        tap(add, R.id.btn_head_right);
        assertEquals("请输入手机号码", toast());
        // No next screen was started and the server holds no tenant, so none of the refused saves
        // went through.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertNull(RentServer.store().one(uid(), "select * from T_CUSTOMER"));

        setText(add, R.id.et_phone, "13800001111");
        Customer c = (Customer) saveFees(add, null).getSerializableExtra("customer");
        // With a valid ID and phone, the number is stored on the server in T_IDENTITY as the
        // tenant's own contact (contact=1).
        assertEquals("110101199003071233", serverRow("select identityCode from T_IDENTITY where tenantId=? and contact=1", c.getId()).get("identityCode"));
    }

    /**
     * Gives the Robolectric shadow of an activity. The tests read its result intent and the next
     * activity it started from it.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(android.app.Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }
}
