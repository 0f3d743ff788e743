/*
 * Drives the rental app's bill screens end to end under Robolectric against an in-process
 * RentServer. After each step it checks the server's tables through RentServer.store() and the
 * local database through the DAOs. Most tests start with checkIn, which registers an account, adds
 * a one-room house and checks in a tenant through the fee screen. That leaves the first bill and
 * the phone, house, room and customer fields that the one-argument detail and pay helpers read. A
 * tap never starts a screen by itself: the helpers take the intent the activity asked to start,
 * launch that activity, and hand its result back with receiveResult, in the order a user would go.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.supertextview.SuperTextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Dialog;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;

import java.util.Arrays;

import razerdp.basepopup.BasePopupWindow;
import brivario.project.rentalhouse.app.activity.house.BillDetailImageActivity;
import brivario.project.rentalhouse.app.activity.house.MeterChangeActivity;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.activity.house.UpdPaidActivity;
import brivario.project.rentalhouse.app.activity.me.BillHideFeesActivity;
import brivario.project.rentalhouse.app.activity.me.BillSetActivity;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountFilterActivity;
import brivario.project.rentalhouse.app.activity.quick.BillUnCollectActivity;
import brivario.project.rentalhouse.app.activity.quick.bill.BillBatchToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.bill.BillBatchToAccountResultActivity;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.fragment.index.BillToAccountFragment;
import brivario.project.rentalhouse.app.fragment.index.BillUnCollectByDateFragment;
import brivario.project.rentalhouse.app.fragment.index.BillUnCollectByHouseFragment;
import brivario.project.rentalhouse.app.widgets.CleanEditTextView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.UnCollectBillFilterView;
import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillAddActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerInActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.BatchBillResult;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.activity.house.BillReadingActivity;
import brivario.project.rentalhouse.app.activity.me.BillSnapDetailActivity;
import brivario.project.rentalhouse.app.activity.me.OlRentsDetialActivity;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import server.Store;
import server.RentServer;

/** Bills, fees and collection, each job run as a user runs it. */
public class BillJobsTest extends AppTestBase {

    /**
     * Set by checkIn and read by tenant(), the one-argument detail and pay helpers and
     * onlinePaidBill, so a test must call checkIn before any of them.
     */
    String phone;
    House house;
    Room room;
    Customer customer;

    /** The id of the account's data on the server. */
    static int uid() {
        // Resolves the stored access token in two steps, from token to user id in tokens and from
        // user id to its Owner in users, so every server query here is scoped to the owning
        // account rather than the login; it only makes sense after registerAndDownload has stored
        // a token.
        return ((Number) RentServer.store().one("select Owner from users where Id=(select UserId from tokens"
                + " where Token=?)", Config.getAccessToken()).get("Owner")).intValue();
    }

    static List<Map<String, Object>> serverBills() {
        // All of the owner's bills on the server, earliest rent period first.
        return RentServer.store().query(uid(), "select * from T_BILL order by rentStart");
    }

    /**
     * A new account with a house of one room (added as the house screens add it) and a tenant
     * checked in on the check-in fee screen (FeeTempSetActivity) from 2024-01-15, rent 1000 a
     * month, deposit 1000, with a metered fee 电费 at 1.5 元/度 from reading 100; its first bill.
     */
    Bill checkIn() {
        // uid() reads the access token this leaves in Config, and the phone is kept for the
        // verification code that onlinePaidBill asks for.
        phone = registerAndDownload();
        // The tenant's parts are copied into the instance fields, which tenant() later turns back
        // into a Tenant.
        Tenant t = checkInTenant();
        house = t.house;
        room = t.room;
        customer = t.customer;
        return t.first;
    }

    /** A house, its room, the tenant checked in there and the tenant's first bill. */
    static final class Tenant {
        House house;
        Room room;
        Customer customer;
        Bill first;
    }

    /** The house and check-in of checkIn, for the logged-in account. */
    static Tenant checkInTenant() {
        // Each object is built straight into t, so the house and room sent to the server are the
        // same instances the returned Tenant holds.
        Tenant t = new Tenant();
        House house = t.house = new House();
        house.setHouseName("阳光公寓");
        house.setHouseType(1);
        house.setPrefix("");
        house.setManageType(0);
        house.setTotalFloor(1);
        Room room = t.room = new Room();
        room.setRoomName("101");
        room.setFloor(1);
        room.setOrderNum(1);
        List<Room> rooms = new ArrayList<>();
        rooms.add(room);
        // The house goes to the server first, with its one room and empty other lists; the answer
        // is parsed back into house and rooms before the local save, and the room id read below
        // for the tenant comes from that room object.
        AppApi.AppApiResponse added = HouseApi.addHouse(house, new ArrayList<>(), new ArrayList<>(), rooms, new ArrayList<>(), "");
        assertSuccess(added.resultCode);
        HouseApi.parseHoseAdd(added.content.toString(), house, rooms, new ArrayList<>());
        // The same house and room are written to the local database; the result is asserted so
        // that a failed write stops the test here and not on a later screen.
        assertTrue(HouseDao.save(house, rooms, new ArrayList<>(), new ArrayList<>()));

        Customer c = new Customer();
        c.setName("张三");
        c.setPhone("13800000000");
        c.setRoomId(room.getId());
        c.setRentalStartDate("2024-01-15");
        c.setLeaseTime("2025-01-14");
        c.setRent(1000);
        c.setDeposit(1000);
        // One period of 月 per payment; with rent 1000 and deposit 1000 the first bill totals 2000,
        // the figure that the list, SMS and batch tests expect.
        c.setPaymentNum(1);
        c.setPaymentPeriods("月");
        // The list fields are set to empty lists, not left null, before the customer goes into the
        // intent.
        c.pics = new ArrayList<>();
        c.identities = new ArrayList<>();
        c.rentIPList = new ArrayList<>();
        Intent in = new Intent().putExtra("house", house).putExtra("room", room).putExtra("customer", c);
        // The check-in fee screen gets the house, room and still unsaved customer as extras.
        FeeTempSetActivity set = launch(FeeTempSetActivity.class, in).get();
        // Waits until the screen stops showing progress, so the add tap lands on the loaded fee
        // list.
        waitFor("fee rows loaded", () -> !set.isShowProcess());
        set.findViewById(R.id.ll_add_item).performClick();
        // The tap only records a start of the fee-add screen; its intent is kept so that the
        // result below answers that request.
        Intent add = waitStarted(set, FeeTempAddActivity.class);
        FeeTemplate power = new FeeTemplate();
        power.setFeeTempName("电费");
        power.setFeeTempType(1);
        power.setFeeTempUnit(0);
        power.setFeeTempPrice(1.5);
        // Last and this reading are both 100, so the meter starts at 100 with no usage;
        // readMetersOfABill later enters 150 for 50 units, and changeMeter settles the old meter
        // from 100 to 150.
        power.setFeeTempLastValue(100);
        power.setFeeTempThisValue(100);
        // Hands the template back as if the fee-add screen had finished with RESULT_OK, under the
        // feeTemplate extra.
        shadowOf(set).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("feeTemplate", power));
        // Saving checks the tenant in; the test only goes on once the screen asks to start
        // CustomerInActivity.
        set.findViewById(R.id.tv_save).performClick();
        waitStarted(set, CustomerInActivity.class);
        // The tenant id comes from the account's customer row on the server, and the customer is
        // then read from the local database under that id, so by now it must be stored locally
        // too.
        t.customer = CustomerDao.getById(serverTenantId());
        assertNotNull(t.customer);
        t.first = BillDao.getFirstBillByCustomerId(t.customer.getId());
        return t;
    }

    static String serverTenantId() {
        // one() gives a single row; with a fresh account checked in once, the account has just one
        // customer.
        return RentServer.store().one(uid(), "select id from T_CUSTOMER").get("id").toString();
    }

    // ---------------------------------------------------------------- screen helpers

    static MaterialDialog dialog() {
        // The newest dialog Robolectric has recorded, cast to MaterialDialog; any other dialog
        // type here throws ClassCastException.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The laid-out row view at an adapter position of a list. */
    static View row(RecyclerView rv, int position) {
        // A RecyclerView binds only the rows that fit its laid-out size, so it is measured 1080
        // wide and 20000 tall first; a row past that height would still have no holder and fail
        // the assert.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** Taps a row of the latest dialog's list. */
    static void pick(int position) {
        // Positions count the rows of the dialog's list from 0, as in pay's shortfall choice.
        row(dialog().getRecyclerView(), position).performClick();
        idle();
    }

    static void click(Activity a, int id) {
        // No pause before the tap, unlike save; a tap that must be accepted within a second of
        // another one goes through save instead.
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps a button a user reaches more than a second after the last tap: the app (AppUtils) and
     * xUtils' @Event binding drop a tap that follows another too soon (by the wall clock).
     */
    static void save(Activity a, int id) {
        try {
            // 1100 ms is just over the one-second window, and since that window is measured by the
            // wall clock the sleep is real time, not scheduler time.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        click(a, id);
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // A SuperTextView row holds its value as the right string; any other view must be a
        // TextView, or the cast throws.
        return v instanceof SuperTextView ? ((SuperTextView) v).getRightString() : ((TextView) v).getText().toString();
    }

    Tenant tenant() {
        // Rebuilt from the fields checkIn set; first stays null, as detail and pay need only the
        // bill id.
        Tenant t = new Tenant();
        t.house = house;
        t.room = room;
        t.customer = customer;
        return t;
    }

    BillDetailActivity detail(String billId) {
        return detail(tenant(), billId);
    }

    BillDetailActivity pay(String billId, String amount) {
        // The default shortfall choice 0 and no corrected amount.
        return pay(tenant(), billId, amount, 0);
    }

    /** The bill's detail screen as the bill list opens it, once it has drawn the bill. */
    static BillDetailActivity detail(Tenant t, String billId) {
        // The customer is read again from the local database on each call, so the screen sees its
        // current row and not the copy held since check-in.
        Intent in = new Intent().putExtra("house", t.house).putExtra("room", t.room)
                .putExtra("customer", CustomerDao.getById(t.customer.getId())).putExtra("billId", billId);
        BillDetailActivity d = launch(BillDetailActivity.class, in).get();
        // The screen counts as drawn once its loading view is GONE.
        waitFor("bill drawn", () -> d.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return d;
    }

    /**
     * Pays the bill on its detail screen: 到账 ▸ the to-account form with the amount paid (a
     * shortfall handled as the form's choice: 0 carried to the next bill, 1 owed by a new due
     * date, 2 waived; then the amount corrected, if given) ▸ 确定; the form's result goes back to
     * the detail screen, which settles it.
     */
    static BillDetailActivity pay(Tenant t, String billId, String amount, int shortfall, String... corrected) {
        // Clears earlier toasts, so the wait at the end sees only the toast of this payment.
        ShadowToast.reset();
        BillDetailActivity d = detail(t, billId);
        d.findViewById(R.id.tv_bill_toaccount).performClick();
        // The tap only records the start of the to-account form; the form is launched from that
        // same intent, so it gets the extras the detail screen put in.
        Intent in = waitStarted(d, BillToAccountActivity.class);
        BillToAccountActivity form = launch(BillToAccountActivity.class, in).get();
        // The payment-method field fills once the methods have loaded, and the form is filled in
        // only after that.
        waitFor("payment methods", () -> !text(form, R.id.tv_receiptPath).isEmpty());
        ((EditText) form.findViewById(R.id.et_bill_rent)).setText(amount);
        ((EditText) form.findViewById(R.id.et_pay_remark)).setText("房租已收");
        // With choice 0 no tap happens and the form's default handling applies; choices 1 and 2
        // open the choice dialog and tap that row.
        if (shortfall > 0) {
            click(form, R.id.tv_Arrears);
            pick(shortfall);
        }
        // Each corrected amount overwrites the amount field in turn, so only the last one counts;
        // with none given, the first amount stays.
        for (String c : corrected) ((EditText) form.findViewById(R.id.et_bill_rent)).setText(c);
        click(form, R.id.btn_head_right);
        // Confirming must finish the form, or there is no result to hand back.
        assertTrue(form.isFinishing());
        // The form's result reaches the detail screen under the original request intent; the
        // detail screen does the settling, and 到账成功 is its toast.
        shadowOf(d).receiveResult(in, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor("paid", () -> "到账成功".equals(toast()));
        return d;
    }

    /** A voucher picture the picture screen hands back once it is in the photo store (not here). */
    static ArrayList<Picture> voucher(String url) {
        // Only the URL is set; editPaidBill expects it back in the bill's pay voucher.
        Picture p = new Picture();
        p.setWxutUrl(url);
        return new ArrayList<>(List.of(p));
    }

    static Map<String, Object> serverBill(String id) {
        // One bill row of the owner by id; tests compare it with null after a delete or undo.
        return RentServer.store().one(uid(), "select * from T_BILL where id=?", id);
    }

    // ---------------------------------------------------------------- jobs

    /** The tenant's bills: the first bill, its amount and the add menu; a tap opens the bill. */
    @Test
    public void tenantBillList() {
        // Rent 1000 plus deposit 1000 gives the 2,000.00 that the list must show for the first
        // bill.
        Bill first = checkIn();
        BillListActivity list = launch(BillListActivity.class, new Intent().putExtra("customerId", customer.getId())).get();
        waitFor("list", () -> !list.isShowProcess());
        List<String> t = texts(list.findViewById(android.R.id.content));
        // The bill's header text has two spaces between the start date and 账单.
        assertTrue(t.toString(), t.contains("张三") && t.contains("2024-01-15  账单") && t.contains("2,000.00"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_add).getVisibility());
        // The bill sits at position 0 here, and its tap target is the child view main, not the row
        // itself.
        row(list.findViewById(R.id.rv_bills), 0).findViewById(R.id.main).performClick();
        idle();
        Intent open = waitStarted(list, BillDetailActivity.class);
        // The detail screen is asked for with the first bill's id under billId.
        assertEquals(first.getId(), open.getStringExtra("billId"));
    }

    /**
     * BillList ▸ + ▸ 新账单: the new bill follows the first one (2024-02-15 to 2024-03-14,
     * rent 1000, 电费 from the last reading); saved with a remark it is on the server with its fee
     * line and template, and in the local DB under the server's id.
     */
    @Test
    public void createBill() {
        checkIn();
        BillListActivity list = launch(BillListActivity.class, new Intent().putExtra("customerId", customer.getId())).get();
        waitFor("list", () -> !list.isShowProcess());
        click(list, R.id.ll_add);
        // Row 0 of the add menu is 新账单.
        pick(0);
        BillAddActivity add = launch(BillAddActivity.class, waitStarted(list, BillAddActivity.class)).get();
        // The save button turns enabled once the form has filled its defaults, so the dates are
        // only read after that.
        waitFor("form", () -> add.findViewById(R.id.btn_head_right).isEnabled());
        // The new period starts one month after the check-in day and ends the day before the same
        // day of the following month.
        assertEquals("2024-02-15", text(add, R.id.tv_bill_rentStart));
        assertEquals("2024-03-14", text(add, R.id.tv_bill_rentENd));
        ((EditText) add.findViewById(R.id.et_bill_remarks)).setText("二月房租");
        // Goes through save, since the add-menu taps came just before and would make a plain click
        // be dropped.
        save(add, R.id.btn_head_right);
        waitFor("saved", add::isFinishing);
        // The new bill is found by its remark, because its id is assigned by the server.
        Map<String, Object> b = RentServer.store().one(uid(), "select * from T_BILL where remark='二月房租'");
        assertEquals("2024-02-15", b.get("rentStart"));
        assertEquals(1000.0, (Double) b.get("rent"), 0);
        Map<String, Object> fee = RentServer.store().one(uid(), "select * from T_BillFee where BillId=?", b.get("id"));
        assertEquals("电费", fee.get("FeeTempName"));
        // The fee line starts from the check-in reading 100, as no reading was entered on the
        // first bill.
        assertEquals(100.0, (Double) fee.get("FeeTempLastValue"), 0);
        assertNotNull(RentServer.store().one(uid(), "select * from T_FeeTemplate where feeTempId=? and ItemName='电费'", fee.get("FeeTempId")));
        Bill local = BillDao.getBillById(b.get("id").toString());
        assertEquals("二月房租", local.getRemark());
        // Exactly one local fee line, the 电费 line, filed under the server's bill id.
        assertEquals(1, BillFeeDao.getListByBillId(local.getId()).size());
    }

    /** BillDetail ▸ 编辑 an unpaid bill: the new remark and reading reach the server and the local bill. */
    @Test
    public void editUnpaidBill() {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        // On an unpaid bill the header's right button opens BillAddActivity; on a paid one,
        // editPaidBill expects UpdPaidActivity instead.
        click(d, R.id.btn_head_right);
        BillAddActivity edit = launch(BillAddActivity.class, waitStarted(d, BillAddActivity.class)).get();
        waitFor("form", () -> edit.findViewById(R.id.btn_head_right).isEnabled());
        ((EditText) edit.findViewById(R.id.et_bill_remarks)).setText("押一付一");
        save(edit, R.id.btn_head_right);
        waitFor("saved", edit::isFinishing);
        assertEquals("押一付一", serverBill(first.getId()).get("remark"));
        assertEquals("押一付一", BillDao.getBillById(first.getId()).getRemark());
    }

    /**
     * 到账 on the detail screen with 1500 of 2000 paid, the rest carried to the next
     * bill: the bill is paid on the server with its book rows (rent, deposit, the shortfall) and
     * remark; the next bill (2024-02-15) carries the 500 owed; the detail screen shows it paid.
     */
    @Test
    public void payBillPartly() {
        Bill first = checkIn();
        // 2000 is due and 1500 is paid with choice 0, so 500 is carried on.
        BillDetailActivity d = pay(first.getId(), "1500");
        Map<String, Object> b = serverBill(first.getId());
        assertEquals(1, ((Number) b.get("toAccount")).intValue());
        assertEquals(1500.0, (Double) b.get("PayAmount"), 0);
        List<String> reasons = new ArrayList<>();
        // rowid order keeps the book rows in insertion order, which the expected string below
        // depends on.
        for (Map<String, Object> a : RentServer.store().query(uid(), "select * from T_ABOOK where billId=? order by rowid", first.getId())) {
            reasons.add(a.get("reason") + " " + Double.parseDouble(a.get("money").toString()));
        }
        // Rent 1000 and deposit 1000 are booked in full, plus a negative row for the 500 not paid:
        // 1000 + 1000 − 500 = 1500, the amount paid.
        assertEquals("[租金 1000.0, 押金 1000.0, 本期欠款 -500.0]", reasons.toString());
        Map<String, Object> next = RentServer.store().one(uid(), "select * from T_BILL where rentStart='2024-02-15'");
        // The next bill's Surplus is −500, the carried shortfall, negative because it is owed.
        assertEquals(-500.0, (Double) next.get("Surplus"), 0);
        Bill localNext = BillDao.getBillById(next.get("id").toString());
        assertEquals(-500.0, localNext.getSurplus(), 0);
        assertTrue(BillDao.getBillById(first.getId()).getToAccount());
        // Waits for the first detail screen to finish redrawing before a second one is opened on
        // the same bill.
        waitFor("redrawn", () -> d.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        BillDetailActivity again = detail(first.getId());
        assertEquals("已到账", text(again, R.id.tv_bill_state));
        assertTrue(texts(again.findViewById(android.R.id.content)).contains("房租已收"));
    }

    /** 撤销到账 on a paid bill: the server undoes it and the sync brings the bill back unpaid, without the next bill. */
    @Test
    public void undoPayment() {
        Bill first = checkIn();
        // Paid in full, 2000 of 2000, so nothing is carried, yet a next bill is still made.
        BillDetailActivity d = pay(first.getId(), "2000");
        // The next bill's id is taken now, because after the undo that bill must be gone both from
        // the server and locally.
        String nextId = RentServer.store().one(uid(), "select id from T_BILL where rentStart='2024-02-15'").get("id").toString();
        BillDetailActivity paid = detail(first.getId());
        // On a paid bill the same button reads 撤销到账, which is why one id serves both payment and
        // undo.
        assertEquals("撤销到账", text(paid, R.id.tv_bill_toaccount));
        click(paid, R.id.tv_bill_toaccount);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("revoked", () -> "撤销成功".equals(toast()));
        // The server's reply is not enough: the local bill turns unpaid only after the sync, so
        // the test waits on the local row.
        waitFor("synced", () -> !BillDao.getBillById(first.getId()).getToAccount());
        assertEquals(0, ((Number) serverBill(first.getId()).get("toAccount")).intValue());
        assertEquals(null, serverBill(nextId));
        assertEquals(null, BillDao.getBillById(nextId));
        // Every book row of the bill goes with the payment.
        assertEquals(0, RentServer.store().query(uid(), "select * from T_ABOOK where billId=?", first.getId()).size());
    }

    /** BillDetail (paid) ▸ 编辑: another date, method and remark, on the server (bill and its book rows) and locally. */
    @Test
    public void editPaidBill() {
        Bill first = checkIn();
        pay(first.getId(), "2000");
        BillDetailActivity d = detail(first.getId());
        click(d, R.id.btn_head_right);
        UpdPaidActivity upd = launch(UpdPaidActivity.class, waitStarted(d, UpdPaidActivity.class)).get();
        // 现金 is the method the to-account form kept by default, and this screen shows it once its
        // methods have loaded.
        waitFor("methods", () -> text(upd, R.id.tv_receiptPath).equals("现金"));
        assertEquals("房租已收", text(upd, R.id.et_pay_remark));
        click(upd, R.id.tv_receiptPath);
        // Picker value 2 selects the method the assertions later expect, 微信; the picker's
        // negativeButton then closes it with that value kept.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_left)).setValue(2);
        // The date is set straight on the row, not through a date picker, and the remark is
        // replaced.
        picker.findViewById(R.id.negativeButton).performClick();
        ((SuperTextView) upd.findViewById(R.id.stv_date)).setRightString("2024-01-20");
        ((EditText) upd.findViewById(R.id.et_pay_remark)).setText("微信转账");
        click(upd, R.id.rl_image);
        // The picture screen's result is handed back directly: one voucher picture with a URL.
        shadowOf(upd).receiveResult(waitStarted(upd, PictureListActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("pictureList", voucher("https://img.example/v1.jpg")));
        click(upd, R.id.btn_head_right);
        waitFor("saved", () -> "修改成功".equals(toast()));
        Map<String, Object> b = serverBill(first.getId());
        assertEquals("微信", b.get("ReceiptPathName"));
        assertEquals("2024-01-20", b.get("toAccountDate"));
        // The voucher is read back through the app's API and must hold both the new remark and the
        // picture URL.
        String v = BillApi.getPayVoucher(first.getId()).content.toString();
        assertTrue(v, v.contains("微信转账") && v.contains("https://img.example/v1.jpg"));
        // Every book row of the bill takes the new method too, not just the bill.
        for (Map<String, Object> a : RentServer.store().query(uid(), "select * from T_ABOOK where billId=?", first.getId())) {
            assertEquals("微信", a.get("ReceiptPathName"));
        }
        assertEquals("微信", BillDao.getBillById(first.getId()).getReceiptPathName());
        BillDetailActivity again = detail(first.getId());
        assertTrue(texts(again.findViewById(android.R.id.content)).contains("微信转账"));
    }

    /** BillDetail ▸ 更多 ▸ 删除: gone from the server and the local DB. */
    @Test
    public void deleteBill() {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        click(d, R.id.tv_bill_more);
        // The more menu's delete entry lives in commonPopupWindow and is reached through its
        // content view.
        d.commonPopupWindow.getContentView().findViewById(R.id.tv_bill_delete).performClick();
        // This confirmation is answered with its NEGATIVE action, which the test expects to delete
        // the bill.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // Waits on the local row; the server row and its fee lines are then checked to be gone.
        waitFor("deleted", () -> BillDao.getBillById(first.getId()) == null);
        assertEquals(null, serverBill(first.getId()));
        assertEquals(0, RentServer.store().query(uid(), "select * from T_BillFee where BillId=?", first.getId()).size());
    }

    /** Payment methods: the four defaults; add 转账, rename, delete; the last one can't go. */
    @Test
    public void paymentMethods() {
        registerAndDownload();
        ReceiptPathsActivity a = launch(ReceiptPathsActivity.class, new Intent()).get();
        // A new account starts with four methods.
        waitFor("paths", () -> a.ll_paths.getChildCount() == 4);
        // The add dialog's custom view is a CleanEditTextView that holds the new name.
        click(a, R.id.tv_add_item);
        ((CleanEditTextView) dialog().getCustomView()).setText("转账");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("added", () -> a.ll_paths.getChildCount() == 5);
        assertNotNull(RentServer.store().one(uid(), "select * from ReceiptPath where ReceiptPathName='转账'"));
        assertTrue(Arrays.asList(ReceiptPathDao.getAllPath()).contains("转账"));
        // Tapping row 0's name opens the rename dialog for that method, whose text field is set
        // before confirming.
        a.ll_paths.getChildAt(0).findViewById(R.id.tv_path_name).performClick();
        ((CleanEditTextView) dialog().getCustomView()).setText("现金支付");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("renamed", () -> "修改成功".equals(toast()));
        assertNotNull(RentServer.store().one(uid(), "select * from ReceiptPath where ReceiptPathName='现金支付'"));
        // Row 4 is the fifth row, the method added above, and its delete view removes it after
        // confirmation.
        a.ll_paths.getChildAt(4).findViewById(R.id.tv_delete_releay).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("deleted", () -> a.ll_paths.getChildCount() == 4);
        assertEquals(null, RentServer.store().one(uid(), "select * from ReceiptPath where ReceiptPathName='转账'"));
        // Four are left locally as well.
        assertEquals(4, ReceiptPathDao.getAllPath().length);
    }

    /** 发送 ▸ 微交租: the tenant has not followed the official account, so the failure dialog offers the bind request. */
    @Test
    public void sendToOfficialAccount() throws Exception {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        // The send popup is read through field(), which reaches a field of any access level and
        // also searches superclasses.
        click(d, R.id.tv_bill_send);
        ((BasePopupWindow) field(d, "billSendPopup")).findViewById(R.id.tv_bill_sendwjz).performClick();
        // Texts are read from the latest dialog's decor view, which works for any dialog type.
        waitFor("answer", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送失败"));
        List<String> t = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("租客未关注公众号，请先邀请租客绑定") && t.contains("通知绑定"));
        // A failed send stores no snapshot.
        assertEquals(0, RentServer.store().query(uid(), "select * from T_BILLSnap").size());
    }

    /** 发送 ▸ 短信: the SMS app opens with the bill text and the bill is marked sent. */
    @Test
    public void sendAsSms() throws Exception {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        click(d, R.id.tv_bill_send);
        ((BasePopupWindow) field(d, "billSendPopup")).findViewById(R.id.tv_bill_sendSms).performClick();
        // nextStarted gives the intent the screen started, here the SMS app's.
        Intent sms = nextStarted(d);
        assertEquals("smsto:13800000000", sms.getDataString());
        // The body carries the total as 2000.00, without a thousands separator.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("合计：2000.00元"));
        waitFor("sent", () -> BillDao.getBillById(first.getId()).getBillSent());
        assertEquals(1, ((Number) serverBill(first.getId()).get("billSent")).intValue());
    }

    /** 发送 ▸ 保存: the bill is drawn to a picture in the pictures folder; back on the bill, 保存成功, and not sent. */
    @Test
    public void saveAsPicture() throws Exception {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        click(d, R.id.tv_bill_send);
        ((BasePopupWindow) field(d, "billSendPopup")).findViewById(R.id.tv_bill_save).performClick();
        // The save entry asks for BillDetailImageActivity, launched here from that intent.
        Intent in = waitStarted(d, BillDetailImageActivity.class);
        BillDetailImageActivity img = launch(BillDetailImageActivity.class, in).get();
        // The image screen finishes by itself once it has drawn and saved the picture.
        waitFor("drawn", img::isFinishing);
        Intent result = shadowOf(img).getResultIntent();
        // The result's picPath must name an existing file.
        assertTrue(new java.io.File(result.getStringExtra("picPath")).isFile());
        shadowOf(d).receiveResult(in, Activity.RESULT_OK, result);
        assertEquals("保存成功", toast());
        // Lets the app's background threads finish, so that a sent flag written late would still
        // show in the check below.
        settleAppThreads();
        assertFalse(BillDao.getBillById(first.getId()).getBillSent());
    }

    /** 催租: SMS to the tenant with the amount, and the official-account reminder refused for an unbound tenant. */
    @Test
    public void chaseRent() {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        click(d, R.id.tv_bill_phone);
        // Both rent-chase entries live in one popup content view, kept in cz for the second tap.
        View cz = d.commonPopupWindow.getContentView();
        cz.findViewById(R.id.ll_bill_sendSms_cz).performClick();
        Intent sms = nextStarted(d);
        assertEquals("smsto:13800000000", sms.getDataString());
        // The chase SMS writes the amount after a colon, unlike the bill SMS's 合计 line.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("账单金额:2000.00"));
        cz.findViewById(R.id.ll_bill_gzh_cz).performClick();
        // The refusal for an unbound tenant comes as a toast.
        waitFor("answer", () -> "租客未关注公众号，无法发送催租提醒".equals(toast()));
    }

    /** 打印: the print screen with the printer list; without a connected Bluetooth printer it says so. */
    @Test
    public void printBill() {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        click(d, R.id.tv_bill_print);
        BillBatchPrintActivity p = launch(BillBatchPrintActivity.class, waitStarted(d, BillBatchPrintActivity.class)).get();
        // With no Bluetooth printer connected the print tap is refused with a toast.
        click(p, R.id.ll_print);
        assertEquals("设备未连接，请重新连接！", toast());
        // A missing printStatus counts as 0, so the bill must not be marked printed either way.
        assertEquals(0, ((Number) serverBill(first.getId()).get("printStatus") == null ? 0 : (Number) serverBill(first.getId()).get("printStatus")).intValue());
    }

    /** 更多 ▸ 换表: the old meter is settled (100 to 150) and the new one starts at 0, on the server and locally. */
    @Test
    public void changeMeter() {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        click(d, R.id.tv_bill_more);
        d.commonPopupWindow.getContentView().findViewById(R.id.tv_meter_change).performClick();
        // The old meter's final reading 150 and the new meter's start 0 are typed in.
        MeterChangeActivity m = launch(MeterChangeActivity.class, waitStarted(d, MeterChangeActivity.class)).get();
        ((EditText) m.findViewById(R.id.et_this_value)).setText("150");
        ((EditText) m.findViewById(R.id.et_new_value)).setText("0");
        click(m, R.id.btn_head_right);
        waitFor("saved", m::isFinishing);
        Map<String, Object> b = serverBill(first.getId());
        // The remark records the old meter's range 100.00~150.00, from the check-in reading to the
        // one entered.
        assertEquals("换电费表，旧表读数100.00~150.00", b.get("remark"));
        // The old meter's settlement is the fee line with FeeTempType 9 and the ongoing meter
        // keeps type 1, so the bill now has two fee lines.
        Map<String, Object> old = RentServer.store().one(uid(), "select * from T_BillFee where BillId=? and FeeTempType=9", first.getId());
        assertEquals("旧表结算-电费", old.get("FeeTempName"));
        assertEquals(150.0, (Double) old.get("FeeTempThisValue"), 0);
        Map<String, Object> now = RentServer.store().one(uid(), "select * from T_BillFee where BillId=? and FeeTempType=1", first.getId());
        // The ongoing meter restarts from the new value 0.
        assertEquals(0.0, (Double) now.get("FeeTempLastValue"), 0);
        assertEquals(2, BillFeeDao.getListByBillId(first.getId()).size());
    }

    /** 未收账单 by rent day and by house, and the 有备注 filter that leaves out a bill without remark. */
    @Test
    public void uncollectedBills() throws Exception {
        checkIn();
        BillUnCollectActivity u = launch(BillUnCollectActivity.class, new Intent()).get();
        // The tenant's name sits inside a longer row text, hence mentions and not contains.
        waitFor("list", () -> mentions(listed(uncollectedList(u)), "张三"));
        List<String> t = listed(uncollectedList(u));
        // The by-rent-day list shows the bill as 已逾期 with its total 2,000.00.
        assertTrue(t.toString(), t.contains("已逾期") && t.contains("总金额：2,000.00"));
        // The by-house fragment is checked when it is among the fragments; if it is missing, the
        // loop asserts nothing.
        for (Fragment f : u.getSupportFragmentManager().getFragments()) {
            if (f instanceof BillUnCollectByHouseFragment) {
                List<String> byHouse = listed(f.getView().findViewById(R.id.rv_bills));
                assertTrue(byHouse.toString(), byHouse.contains("阳光公寓") && mentions(byHouse, "张三"));
            }
        }
        click(u, R.id.iv_filter);
        // filterView is read by reflection to reach its status rows.
        UnCollectBillFilterView filter = (UnCollectBillFilterView) field(u, "filterView");
        // Row 3 of the status list is the 有备注 option; the first bill has no remark, so it drops
        // out of the list.
        row(filter.findViewById(R.id.rv_status), 3).performClick();
        filter.findViewById(R.id.tv_sure).performClick();
        waitFor("filtered", () -> !mentions(listed(uncollectedList(u)), "张三"));
    }

    /** 批量 ▸ 发送: bills of tenants not bound to the official account can't be picked, so nothing goes out. */
    @Test
    public void sendManyBills() throws Exception {
        checkIn();
        BillUnCollectActivity u = launch(BillUnCollectActivity.class, new Intent()).get();
        waitFor("list", () -> mentions(listed(uncollectedList(u)), "张三"));
        // The header's right button opens the batch menu bv_op; save waits out the one-second
        // window after the earlier taps.
        save(u, R.id.btn_head_right);
        ((BasePopupWindow) field(u, "bv_op")).findViewById(R.id.tv_bill_batch_send).performClick();
        idle();
        RecyclerView rv = uncollectedList(u);
        // The bill is row 1 of the by-date list; in send mode the tap selects nothing, because the
        // tenant is not bound.
        row(rv, 1).findViewById(R.id.main).performClick();
        idle();
        // BillUnCollectActivity.bills is read through the class, so the selection it holds is
        // shared across screens and tests; it must be empty here.
        assertEquals(0, BillUnCollectActivity.bills.size());
        save(u, R.id.ll_send);
        assertEquals("请选择账单！", toast());
    }

    /** 批量 ▸ 到账 on the picked bill: paid on the server as a whole, next bill made, the result screen shown. */
    @Test
    public void payManyBills() throws Exception {
        Bill first = checkIn();
        BillUnCollectActivity u = launch(BillUnCollectActivity.class, new Intent()).get();
        waitFor("list", () -> mentions(listed(uncollectedList(u)), "张三"));
        // Same batch menu, this time its to-account entry.
        save(u, R.id.btn_head_right);
        ((BasePopupWindow) field(u, "bv_op")).findViewById(R.id.tv_bill_batch_toaccount).performClick();
        idle();
        // The same tap in to-account mode selects the bill.
        row(uncollectedList(u), 1).findViewById(R.id.main).performClick();
        idle();
        assertEquals(1, BillUnCollectActivity.bills.size());
        save(u, R.id.ll_send);
        BillBatchToAccountActivity b = launch(BillBatchToAccountActivity.class, waitStarted(u, BillBatchToAccountActivity.class)).get();
        waitFor("methods", () -> !text(b, R.id.stv_receiptPath).isEmpty());
        // The count line may show the total with or without a thousands separator; the replace
        // makes both read 2,000.00.
        assertEquals("1张账单，总金额2,000.00元", text(b, R.id.tv_bill_count).replace("2000.00", "2,000.00"));
        // Confirming pays the picked bills in one batch with the shown method; the test goes on
        // once the result screen is asked for.
        click(b, R.id.btn_head_right);
        waitStarted(b, BillBatchToAccountResultActivity.class);
        Map<String, Object> paid = serverBill(first.getId());
        assertEquals(1, ((Number) paid.get("toAccount")).intValue());
        assertEquals(2000.0, (Double) paid.get("PayAmount"), 0);
        assertNotNull(RentServer.store().one(uid(), "select * from T_BILL where rentStart='2024-02-15'"));
        assertTrue(BillDao.getBillById(first.getId()).getToAccount());
    }

    /** A bill the batch could not pay is paid from the result screen with the batch's payment method. */
    @Test
    public void payFailedBillFromBatchResult() {
        Bill first = checkIn();
        // A hand-built batch result marks the first bill as failed with errCode FAILURE.
        BatchBillResult failed = new BatchBillResult();
        failed.setBillId(first.getId());
        failed.setCustomerId(customer.getId());
        failed.setHouseName(house.getHouseName());
        failed.setRoomName(room.getRoomName());
        failed.setRentDay(first.getRentDay());
        failed.setBillCategory(first.getBillCategory());
        failed.setErrCode("FAILURE");
        Intent in = new Intent();
        in.putExtra("results", new ArrayList<>(List.of(failed)));
        // The method and date the batch used; the retry must pay with them.
        in.putExtra("toAccountPath", "微信");
        in.putExtra("toAccountDate", "2024-01-20");
        BillBatchToAccountResultActivity r = launch(BillBatchToAccountResultActivity.class, in).get();
        // Row 1 holds the failed bill, and its to-account view pays it again.
        row(r.findViewById(R.id.rv_datas), 1).findViewById(R.id.tv_toaccount).performClick();
        // Waits until the server row reads paid.
        waitFor("paid", () -> ((Number) serverBill(first.getId()).get("toAccount")).intValue() == 1);
        assertEquals("微信", serverBill(first.getId()).get("ReceiptPathName"));
    }

    static boolean mentions(List<String> texts, String part) {
        // True if any text contains part as a substring.
        return texts.stream().anyMatch(t -> t.contains(part));
    }

    /** The texts of a list, laid out. */
    static List<String> listed(RecyclerView rv) {
        // Same 1080 by 20000 layout as row(), so every row is bound before its texts are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return texts(rv);
    }

    static RecyclerView uncollectedList(BillUnCollectActivity u) {
        for (Fragment f : u.getSupportFragmentManager().getFragments()) {
            // Only the by-rent-day fragment's list is returned; other fragments are skipped.
            if (f instanceof BillUnCollectByDateFragment) return f.getView().findViewById(R.id.rv_bills);
        }
        throw new AssertionError("no list by rent day");
    }

    /** 到账账单 this month with its total; last month is empty; the filter offers the methods used (现金) and keeps the bill. */
    @Test
    public void paidBillsList() {
        Bill first = checkIn();
        // 1500 of 2000 paid, so the paid list totals 1,500.00, the amount received.
        pay(first.getId(), "1500");
        brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity list =
                launch(brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity.class, new Intent()).get();
        waitFor("list", () -> mentions(paidListed(list), "张三"));
        assertEquals("1,500.00", text(list, R.id.tv_total_customer));
        // iv_left moves one month back, where the bill is not listed; iv_right comes back to the
        // current month.
        click(list, R.id.iv_left);
        waitFor("last month", () -> !mentions(paidListed(list), "张三"));
        click(list, R.id.iv_right);
        waitFor("this month", () -> mentions(paidListed(list), "张三"));
        click(list, R.id.iv_filter);
        Intent in = waitStarted(list, BillToAccountFilterActivity.class);
        BillToAccountFilterActivity f = launch(BillToAccountFilterActivity.class, in).get();
        RecyclerView paths = f.findViewById(R.id.rv_receipt_path);
        // The filter offers only methods that paid bills used: one, 现金, the form's default.
        waitFor("methods used", () -> paths.getAdapter().getItemCount() == 1);
        assertEquals("[现金]", listed(paths).toString());
        // Tapping the single row selects it, and 确定 puts the selection into receiptPathNames.
        row(paths, 0).performClick();
        click(f, R.id.tv_sure);
        assertEquals(Arrays.asList("现金"), shadowOf(f).getResultIntent().getStringArrayListExtra("receiptPathNames"));
        // The filter's result goes back to the paid list under the original request, and the bill
        // still matches.
        shadowOf(list).receiveResult(in, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        waitFor("filtered", () -> mentions(paidListed(list), "张三"));
        save(list, R.id.tv_head_right);     // 批量打印: tapping the bill selects it and opens nothing
        // Row 1 of the paid list is the bill; in print mode the tap selects it.
        for (Fragment p : list.getSupportFragmentManager().getFragments())
            if (p instanceof BillToAccountFragment) row(p.getView().findViewById(R.id.rv_bills), 1).performClick();
        assertEquals("已选1张账单", text(list, R.id.tv_bill_customer));
        // null from nextStarted means the tap started nothing.
        assertEquals(null, nextStarted(list));
    }

    static List<String> paidListed(Activity list) {
        // Takes an Activity and casts it, so anything but a FragmentActivity throws.
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            if (f instanceof BillToAccountFragment) return listed(f.getView().findViewById(R.id.rv_bills));
        }
        throw new AssertionError("no paid bills list");
    }

    /**
     * 账单设置 ▸ 隐藏单价 ▸ 电费: kept by the server and locally; the settings row shows it;
     * and the vibrate switch.
     */
    @Test
    public void hidePriceSetting() throws Exception {
        checkIn();
        BillSetActivity set = launch(BillSetActivity.class, new Intent()).get();
        idle();
        click(set, R.id.stv_hide_price);
        Intent in = waitStarted(set, BillHideFeesActivity.class);
        BillHideFeesActivity hide = launch(BillHideFeesActivity.class, in).get();
        RecyclerView rv = hide.findViewById(R.id.rv_fees);
        // One fee is offered, 电费, the only fee on the tenant's bills.
        waitFor("fees", () -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).performClick();
        save(hide, R.id.btn_head_right);
        waitFor("saved", () -> "修改成功".equals(toast()));
        // The server keeps the setting as JSON array text.
        assertEquals("[\"电费\"]", RentServer.store().setting(uid(), "HidePrice", null));
        assertEquals(Arrays.asList("电费"), Config.getHidePrices());
        // The hide screen's result is handed back so that the settings row shows 电费.
        shadowOf(set).receiveResult(in, Activity.RESULT_OK, shadowOf(hide).getResultIntent());
        assertEquals("电费", ((SuperTextView) set.findViewById(R.id.stv_hide_price)).getRightString());
        // The flag is read first, so the check is a flip whatever the starting value.
        boolean vibrate = Config.getBillIsVibrate();
        save(set, R.id.stv_vibrate);
        assertEquals(!vibrate, Config.getBillIsVibrate());
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only the fields declared on one class, so the loop climbs
        // superclasses until it finds the name or passes Object.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // setAccessible lets it read a field of any access level.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /**
     * BillDetail ▸ 计算费用: the reading 150 typed on the meter keyboard gives 电费 75.00
     * (50 度 at 1.5); the server and the local bill have the reading, amount and date.
     */
    @Test
    public void readMetersOfABill() {
        Bill first = checkIn();
        BillDetailActivity d = detail(first.getId());
        click(d, R.id.tv_bill_calculate);
        BillReadingActivity r = launch(BillReadingActivity.class, waitStarted(d, BillReadingActivity.class)).get();
        // The reading screen first asks about smart meters and shows progress until it has an
        // answer.
        waitFor("smart meters asked", () -> !r.isShowProcess());
        RecyclerView rv = r.findViewById(R.id.rv_datas);
        // Row 0 is the 电费 line; tapping it opens the meter keyboard for that line.
        row(rv, 0).performClick();
        idle();
        // Keys 1, 5 and 0 type 150; at 1.5 a unit, (150 − 100) × 1.5 = 75.00.
        for (int key : new int[]{R.id.tv_key_1, R.id.tv_key_5, R.id.tv_key_0}) click(r, key);
        assertTrue(listed(rv).toString(), listed(rv).contains("75.00"));
        // The complete key goes through save, so it is not dropped after the quick key taps.
        save(r, R.id.tv_key_complete);
        waitFor("saved", r::isFinishing);
        Map<String, Object> fee = RentServer.store().one(uid(), "select * from T_BillFee where BillId=?", first.getId());
        assertEquals(150.0, (Double) fee.get("FeeTempThisValue"), 0);
        assertEquals(75.0, (Double) fee.get("FeeTempMoney"), 0);
        // readingStatus is 1 once the reading is saved.
        assertEquals(1, ((Number) serverBill(first.getId()).get("readingStatus")).intValue());
        // Index 0 is the only fee line.
        assertEquals(150.0, BillFeeDao.getListByBillId(first.getId()).get(0).getFeeTempThisValue(), 0);
    }

    /**
     * With an online collection account for the house and the tenant bound
     * to the official account (the WeChat side, reported as the WeChat service would), 微交租 sends
     * the bill (a snapshot on the server and locally). Once the tenant has paid online (the
     * payment platform's report, written as it would write it) the sync brings it, the paid list
     * opens its online-payment detail, and that its snapshot with the fee lines.
     */
    @Test
    public void onlinePaidBill() throws Exception {
        Bill first = checkIn();
        // Asks for a verification code of kind 3, which lastCode(phone) reads back below for
        // adding the account.
        assertSuccess(UserApi.getVerifyCode(phone, 3).resultCode);
        BankAccount account = new BankAccount();
        account.setBankType(1);
        account.setPayee("李房东");
        account.setBankAccount("6222020200112233445");
        account.setBankName("工商银行");
        // IsOnline 1 makes this an online collection account, linked to the test's house.
        account.setIsOnline(1);
        account.setHouses(Arrays.asList(house));
        assertSuccess(UserApi.addBankAccount(account, true, phone, RentServer.lastCode(phone)).resultCode);
        // The tenant is marked bound straight in the server store; each such direct write here is
        // followed by changed(...) for the same row.
        RentServer.store().exec(uid(), "update T_CUSTOMER set tenantBindStatus=1");
        RentServer.store().changed(uid(), 401, customer.getId());

        BillDetailActivity d = detail(first.getId());
        // Opens the send popup; below, its 微交租 entry is tapped as in sendToOfficialAccount.
        click(d, R.id.tv_bill_send);
        ((BasePopupWindow) field(d, "billSendPopup")).findViewById(R.id.tv_bill_sendwjz).performClick();
        // With an online account and a bound tenant, the same send now succeeds and leaves a
        // snapshot.
        waitFor("sent", () -> "发送成功".equals(toast()));
        Map<String, Object> snap = RentServer.store().one(uid(), "select * from T_BILLSnap where BillId=?", first.getId());
        int snapId = ((Number) snap.get("BillSnapId")).intValue();
        // The local snapshot of the bill carries the server's BillSnapId.
        assertEquals(snapId, OlineRentsDao.getBillSnapsByBillId(first.getId()).getBillSnapId());

        Store st = RentServer.store();
        // SettlementMoney is stored in hundredths: 199400 shows as 1,994.00 on the online-payment
        // detail.
        st.exec(uid(), "update T_BILLSnap set Status=3, IsPay=1, PayDate=?, SettlementMoney=199400, PayFee=600,"
                + " PayOrderNumber='WX2024011500001' where BillSnapId=?", CalendarUtils.getCurrentDate(), snapId);
        st.changed(uid(), 502, snapId);
        // The bill is marked paid by 在线收租, with the house and room names the paid list shows.
        st.exec(uid(), "update T_BILL set toAccount=1, toAccountDate=?, PayAmount=2000, ReceiptPathName='在线收租',"
                + " houseName='阳光公寓', roomName='101' where id=?", CalendarUtils.getCurrentDate(), first.getId());
        st.changed(uid(), 501, first.getId());
        // Runs the sync at once; the wait then holds until the local snapshot reads paid.
        SynchroDataUtil.SynchroData();
        waitFor("synced", () -> OlineRentsDao.getBillSnapsById(snapId).getIsPay() == 1);

        brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity list =
                launch(brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity.class, new Intent()).get();
        waitFor("list", () -> mentions(paidListed(list), "张三"));
        // rv stays null if no paid-list fragment is found, and row() then fails.
        RecyclerView rv = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof BillToAccountFragment) rv = f.getView().findViewById(R.id.rv_bills);
        }
        row(rv, 1).performClick();
        Intent in = waitStarted(list, OlRentsDetialActivity.class);
        // The paid list opens the online-payment detail with the snapshot id, not the bill id.
        assertEquals(snapId, in.getIntExtra("billSnapId", 0));
        OlRentsDetialActivity ol = launch(OlRentsDetialActivity.class, in).get();
        waitFor("shown", () -> "WX2024011500001".equals(text(ol, R.id.tv_order_num)));
        assertEquals("阳光公寓-101-张三", text(ol, R.id.tv_about_house));
        // The amount shown is the settlement, 1,994.00, while the snapshot detail below shows the
        // bill total 2,000.00.
        assertEquals("1,994.00", text(ol, R.id.tv_bill_money));
        click(ol, R.id.ll_check_detail);
        BillSnapDetailActivity sd = launch(BillSnapDetailActivity.class, waitStarted(ol, BillSnapDetailActivity.class)).get();
        waitFor("snapshot", () -> texts(sd.findViewById(android.R.id.content)).contains("电费"));
        assertEquals("2,000.00", text(sd, R.id.tv_bill_total_ys));
    }

    /** A bill snapshot, as the sync brings it, shows the online account it asks the tenant to pay into. */
    @Test
    public void billSnapshotShowsItsReceivingAccount() {
        registerAndDownload();
        // nextId gives an unused BillSnapId, so the row can be put into the store directly.
        int snapId = RentServer.store().nextId("T_BILLSnap");
        Map<String, Object> snap = new java.util.LinkedHashMap<>();
        snap.put("BillSnapId", snapId);
        snap.put("HouseName", "阳光公寓");
        snap.put("RoomName", "101");
        snap.put("TenantName", "张三");
        snap.put("BankName", "工商银行");
        snap.put("BankCode", "6222020200112233445");
        snap.put("BankHolder", "李房东");
        snap.put("Status", 1);
        RentServer.store().put(uid(), "T_BILLSnap", snap);
        RentServer.store().changed(uid(), 502, snapId);
        SynchroDataUtil.SynchroData();
        // The sync brings the snapshot into the local database, and the screen is opened only
        // after that.
        waitFor("synced", () -> OlineRentsDao.getBillSnapsById(snapId) != null);
        BillSnapDetailActivity sd = launch(BillSnapDetailActivity.class, new Intent().putExtra("billSnapId", snapId)).get();
        waitFor("shown", () -> sd.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        // The account-number block must show the holder put in BankHolder.
        assertTrue(texts(sd.findViewById(R.id.ll_bill_account_number)).contains("李房东"));
    }
}
