/*
 * Drives the app's meter-reading and quick-tool screens under Robolectric against RentServer, and
 * after each flow checks both the server's store and the app's local database. Most tests start
 * with seed, which registers a fresh account and creates a three-room house with two tenants and
 * unpaid bills through the app's own client. It then downloads that data so the screens load from
 * it. Screens are launched one at a time: the Intent a screen starts is captured with nextStarted
 * or waitStarted and launched, and result hands the child's result back as the parent's
 * onActivityResult. Taps go through click and pause, which sleep past the app's guards against
 * repeated taps, so the order and spacing of taps matter.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcLateFeeActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcRoundedActivity;
import brivario.project.rentalhouse.app.activity.quick.LateFeeListActivity;
import brivario.project.rentalhouse.app.activity.quick.MeterReadingCalculateReusltActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindAddActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleRateDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.BaseKeyBoardActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.BatchFeeAddActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterEditActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterListActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterBranchActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHouseActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterPriceChangeActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingMainActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingReportActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingSmartActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterRoomActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartAddActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartReplaceActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartSelectSingleHR;
import brivario.project.rentalhouse.app.activity.quick.RemindListActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindRepeatOverSelectActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindRepeatSelectActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.fragment.index.IdleRoomMonthReportFragment;
import brivario.project.rentalhouse.app.fragment.index.IdleRoomReportFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterFeeAddFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterHandFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterPriceFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterSmartFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterSmartListFragment;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.AppUtils;
import server.RentServer;

/**
 * The meter reading jobs (hand reading, unit prices, batch fees, smart meters, the
 * summary report and master meters) and the quick tools (late fees, rounding, idle
 * reports, memos), each run from its screen against the server.
 */
public class MeterJobsTest extends AppTestBase {

    /** A house 阳光公寓 with rooms 101 (张三, 1 person), 102 (李四, 2 people) and 103 (empty). */
    static final class Seed {
        /**
         * Owner id read from the users table for the new account; the per-account store queries in
         * the tests are scoped with it.
         */
        int uid;
        /**
         * Id of the house, as returned by the server when the house was created.
         */
        String houseId;
        /**
         * Each map is keyed by room name. rooms holds the ids of all three rooms; tenants and
         * bills hold the tenant id and first bill id of 101 and 102 only, so a lookup for 103 in
         * them returns null. LinkedHashMap keeps insertion order, which for rooms is the roomName
         * order of the query.
         */
        final Map<String, String> rooms = new LinkedHashMap<>(), tenants = new LinkedHashMap<>(), bills = new LinkedHashMap<>();
    }

    /**
     * Today plus the given days in the form LocalDate.toString gives; day(-10) is ten days before
     * today.
     */
    static String day(int plus) {
        return LocalDate.now().plusDays(plus).toString();
    }

    static int uid(String phone) {
        // Finds the account by login name, which is the phone with the "+86 " prefix used at
        // registration. The Number cast accepts whatever numeric type the store returns, and a
        // missing row fails with a NullPointerException.
        return ((Number) RentServer.store().one("select Owner from users where LoginName=?", "+86 " + phone).get("Owner")).intValue();
    }

    /** Posts to a server endpoint through the app's own client; answers the reply, checked SUCCESS. */
    static AppApi.AppApiResponse post(String url, Object... kv) {
        // Arguments come as alternating key and value, and LinkedHashMap keeps that order. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        Map<String, Object> p = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        // The post is synchronous, so the server's change is done once it returns; a non-success
        // result code fails the test before the reply is used.
        AppApi.AppApiResponse r = XUtilsService.getInstance().postSync(url, p);
        assertSuccess(r.resultCode);
        return r;
    }

    static String meterLine(String name, int unit, double price, double last) {
        // Builds one metered bill line whose this-reading equals its last reading and whose money
        // is 0, so nothing has been consumed yet. The format arguments are name, last, last,
        // price, unit in that order: meterLine("水费", 1, 5, 10) gives last and this value 10.0,
        // price 5.0 and unit 1.
        return String.format("{\"FeeTempId\":0,\"FeeTempName\":\"%s\",\"FeeTempType\":1,\"FeeTempLastValue\":%s,"
                + "\"FeeTempThisValue\":%s,\"FeeTempMoney\":0,\"FeeTempPrice\":%s,\"FeeTempUnit\":%d,\"FloorPrice\":0,"
                + "\"FloorPriceSwitch\":\"0\"}", name, last, last, price, unit);
    }

    /**
     * The house, its rooms and two tenants checked in through the server's endpoints, each with an
     * unpaid first bill (rent 1000, due 10 days ago) holding 水费 (5/吨, last 10), 电费 (1/度, last
     * 100) and 网费 (50), for a new account; then what more adds, and the data download.
     */
    static Seed seed(java.util.function.Consumer<Seed> more) {
        // The login name is the new phone number with the "+86 " prefix, the same form uid
        // queries.
        String phone = newPhone(), login = "+86 " + phone;
        // A verification code is requested first; register then reads it back from the server with
        // lastCode.
        assertSuccess(UserApi.getYanzhenma(login, "1", "1").resultCode);
        AppApi.AppApiResponse reg = UserApi.register(login, StringUtils.Md5(PASSWORD), RentServer.lastCode(login));
        assertSuccess(reg.resultCode);
        // Parsing the registration reply lets the app client hold the new account's login, so the
        // posts below are made as that account.
        UserApi.parseLogin(reg.content.toString());
        Seed s = new Seed();
        s.uid = uid(phone);
        // The house is created with its three rooms in one request. Only HouseId is taken from the
        // reply, so the room ids are read back from the store next.
        s.houseId = AppUtils.getStrByJson(post(AppApi.URL_ADD_HOUSE, "HouseName", "阳光公寓", "Type", 0, "IsBulk", 0,
                "RoomsList", "[{\"RoomName\":\"101\"},{\"RoomName\":\"102\"},{\"RoomName\":\"103\"}]", "RoomConfig", "[]").content, "HouseId");
        // Ordering by roomName fills rooms as 101, 102, 103.
        for (Map<String, Object> m : RentServer.store().query(s.uid, "select id, roomName from T_ROOM where houseId=? order by roomName", s.houseId)) {
            s.rooms.put(m.get("roomName").toString(), m.get("id").toString());
        }
        // Each first bill gets three fee lines: metered 水费 at 5 per unit from reading 10, metered
        // 电费 at 1 per unit from reading 100, and a fixed 网费 of 50. With rent 1000 this matches the
        // TotalMoney of 1050 sent in the bill.
        String fees = "[" + meterLine("水费", 1, 5, 10) + "," + meterLine("电费", 0, 1, 100) + ",{\"FeeTempId\":0,\"FeeTempName\":\"网费\","
                + "\"FeeTempType\":0,\"FeeTempMoney\":50,\"FeeTempPrice\":0,\"FeeTempUnit\":0,\"FloorPrice\":0,\"FloorPriceSwitch\":\"0\"}]";
        // Each entry is room, tenant name and TenantNumber. 103 gets no tenant and so has no
        // unpaid bill, which several screens report.
        String[][] tenants = {{"101", "张三", "1"}, {"102", "李四", "2"}};
        for (String[] t : tenants) {
            // Leases run from 40 days ago to 325 days ahead. The bill's RentDay is 10 days ago, so
            // the bill is 10 days overdue for the late-fee tests, and its period runs from 10 days
            // ago to 19 days ahead.
            AppApi.AppApiResponse r = post(AppApi.URL_ADD_CUSTOMER, "roomId", s.rooms.get(t[0]), "TenantName", t[1], "Tel", "13800000000",
                    "BeginRental", day(-40), "EndRental", day(325), "Rent", 1000, "Deposit", 1000, "TenantNumber", t[2],
                    "SettlementCycle", 1, "SettlementUnit", 2, "BillCategory", 0,
                    "Bill", "{\"RentDay\":\"" + day(-10) + "\",\"Rent\":1000,\"RentStart\":\"" + day(-10) + "\",\"RentEnd\":\"" + day(19)
                            + "\",\"BillType\":0,\"Pledge\":0,\"TotalMoney\":1050,\"BillCategory\":0,\"ToAccount\":0}",
                    "BillDetail", fees);
            // Tenant and bill ids are taken from the check-in reply and kept by room name.
            s.tenants.put(t[0], AppUtils.getStrByJson(r.content, "TenantId"));
            s.bills.put(t[0], AppUtils.getStrByJson(r.content, "BillId"));
        }
        // The optional hook runs after the server data exists but before the download, so its
        // changes (direct store edits or extra posts) also reach the app's local database.
        if (more != null) more.accept(s);
        // Download pulls the account's data into the local database the screens read from; the
        // bill-detail extras below also depend on it.
        download();
        return s;
    }

    /** The server's row of a fee line of a bill. */
    static Map<String, Object> fee(Seed s, String room, String name) {
        // Matches by bill id and line name, so room must be 101 or 102; returns the server row, or
        // null when the bill has no line of that name.
        return RentServer.store().one(s.uid, "select * from T_BillFee where BillId=? and FeeTempName=?", s.bills.get(room), name);
    }

    static double num(Object v) {
        // Store values arrive as some Number type; this widens any of them to double for
        // assertEquals with a delta.
        return ((Number) v).doubleValue();
    }

    /** Hands an activity's result back to the one that started it. */
    static void result(Activity from, Activity to, Intent started) {
        // Robolectric delivers from's recorded result code and Intent to to's onActivityResult.
        // started must be the Intent that launched from, so that the request code matches, and
        // this must run only after from has set its result.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A tap; xUtils drops an @Event click that comes within 300 ms of the one before. */
    static void click(View v) {
        try {
            // 320 ms is just above the 300 ms window, so consecutive taps are never dropped; idle
            // then runs what the tap posted to the main looper.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        idle();
    }

    /** The app ignores a second tap within a second (AppUtils.isFastDoubleClick). */
    static void pause() {
        try {
            // 1050 ms clears the one-second window. It is needed before a tap on a button the app
            // guards that way, as before the submit and save taps in the tests.
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // Returns the first attached fragment of that class; if there is none, the test fails with
        // the class name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return (T) f;
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Picks the entry with this text in the latest list dialog (and confirms a check list). */
    static void pick(String value) {
        // The latest dialog is cast to MaterialDialog, so if another kind of dialog was shown
        // last, this fails with ClassCastException.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rv = d.getRecyclerView();
        // Under Robolectric the list has no child views until it is measured and laid out. A 5000
        // px tall layout binds the rows that fit, and only those rows are searched.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), value)) {
                rv.getChildAt(i).performClick();
                // A single-choice list closes on the tap. A check list stays open with a visible
                // positive button, which is then pressed to confirm.
                if (d.isShowing() && d.getActionButton(DialogAction.POSITIVE).getVisibility() == View.VISIBLE) {
                    d.getActionButton(DialogAction.POSITIVE).performClick();
                }
                idle();
                return;
            }
        }
        // The failure message lists the texts of the rows that were searched.
        throw new AssertionError(value + " not in " + texts(rv));
    }

    /** Types on the meter keyboard of the screen ("." and digits). */
    static void type(BaseKeyBoardActivity<?> a, String keys) {
        for (char c : keys.toCharArray()) {
            // '.' maps to tv_key_dot, and each digit d maps to the id tv_key_d looked up by name,
            // so "18" presses tv_key_1 then tv_key_8. Only these characters have keys.
            int id = c == '.' ? R.id.tv_key_dot : a.getResources().getIdentifier("tv_key_" + c, "id", a.getPackageName());
            a.keyboardView.findViewById(id).performClick();
        }
    }

    static String right(View v) {
        // Works only on SingleSelectItem rows and returns the right-hand text; the tests poll it
        // until a fragment has filled in its first choice.
        return ((SingleSelectItem) v).getTvRight().getText().toString();
    }

    /** Whether a text under the view contains s. */
    static boolean shows(View v, String s) {
        // Texts are joined with "|", so a match is a substring of a single text, such as "101-张三"
        // inside a longer row label. It cannot span two texts unless s itself contains "|".
        return String.join("|", texts(v)).contains(s);
    }

    static List<String> dialogTexts() {
        // Reads the texts of the latest dialog's whole window, which is how the tests see error
        // messages shown in dialogs.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static View child(RecyclerView rv, int position, int id) {
        // Exact 1080×5000 measure specs and a layout bind the view holders. A position outside the
        // bound rows gives a null holder and a NullPointerException. Passing id 0 returns the row
        // itself.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    // ---------------------------------------------------------------- memos

    /**
     * An empty title is refused; a memo repeating monthly until a chosen end date is added
     * (picked on the repeat and end screens), shown in the list, then deleted from its editor.
     */
    @Test
    public void memoAddListAndDelete() {
        // This test needs only an account, without the seeded house.
        String phone = registerAndDownload();
        int uid = uid(phone);
        RemindListActivity list = launch(RemindListActivity.class, new Intent()).get();
        click(list.findViewById(R.id.ll_add_new));
        // The editor's Intent is kept so that its result can later be handed back to the list.
        Intent addIntent = nextStarted(list);
        RemindAddActivity add = launch(RemindAddActivity.class, addIntent).get();
        // Saving with no title shows the empty-reason error in a dialog and writes nothing to the
        // server.
        click(add.findViewById(R.id.btn_head_right));
        assertTrue(dialogTexts().contains(add.getString(R.string.error_abook_reasonempty)));
        assertNull(RentServer.store().one(uid, "select * from T_REMIND"));
        ((EditText) add.findViewById(R.id.et_title)).setText("交物业费");

        click(add.findViewById(R.id.ll_remind_repeat));
        Intent repeatIntent = nextStarted(add);
        RemindRepeatSelectActivity repeat = launch(RemindRepeatSelectActivity.class, repeatIntent).get();
        ListView lv = repeat.findViewById(R.id.list_customer);
        // Item 3 of the repeat list is tapped. The editor then shows 每月, and the saved memo's
        // repeat value is 3.
        lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
        result(repeat, add, repeatIntent);
        assertEquals("每月", ((TextView) add.findViewById(R.id.tv_remind_repeat)).getText().toString());
        // A repeating choice reveals the end-date row, which the next steps use.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_remind_repeat_over).getVisibility());

        click(add.findViewById(R.id.ll_remind_repeat_over));
        Intent overIntent = nextStarted(add);
        RemindRepeatOverSelectActivity over = launch(RemindRepeatOverSelectActivity.class, overIntent).get();
        // The date picker is reached through ll_time. The end is set six months ahead, with the
        // month argument zero-based as DatePicker takes it.
        click(over.findViewById(R.id.ll_time));
        LocalDate end = LocalDate.now().plusMonths(6);
        ((DatePicker) over.findViewById(R.id.datePicker)).updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        click(over.findViewById(R.id.btn_head_right));
        result(over, add, overIntent);
        // The chosen end date is shown in the same ISO form that is stored as overTime.
        assertEquals(end.toString(), ((TextView) add.findViewById(R.id.tv_remind_repeat_over)).getText().toString());

        click(add.findViewById(R.id.btn_head_right));
        // The editor finishes only after the save has gone through.
        waitFor("memo saved", add::isFinishing);
        Map<String, Object> row = RentServer.store().one(uid, "select * from T_REMIND");
        assertEquals("交物业费", row.get("title"));
        assertEquals(3, num(row.get("repeat")), 0);
        assertEquals(end.toString(), row.get("overTime"));
        List<Remind> local = RemindDao.getReminds();
        assertEquals(1, local.size());
        // The local memo carries the server's id, so the two copies can be matched.
        assertEquals(row.get("id"), local.get(0).getId());

        // Handing the editor's result back to the list makes the list reload and show the new
        // memo.
        result(add, list, addIntent);
        waitFor("list reloaded", () -> texts(list.getWindow().getDecorView()).contains("交物业费"));
        RecyclerView rv = list.findViewById(R.id.rv_reminds);
        // The memo row is taken at adapter position 1. Tapping its content opens the same editor,
        // with the title filled in.
        click(child(rv, 1, R.id.ll_content));
        Intent editIntent = nextStarted(list);
        RemindAddActivity edit = launch(RemindAddActivity.class, editIntent).get();
        assertEquals("交物业费", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        click(edit.findViewById(R.id.tv_delete));
        // The delete takes effect through the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor("memo deleted", edit::isFinishing);
        assertNull(RentServer.store().one(uid, "select * from T_REMIND"));
        assertTrue(RemindDao.getReminds().isEmpty());
        // After the add and the delete, the store's version for this account and 801 must be at
        // least 2.
        assertTrue(RentServer.store().version(uid, 801) >= 2);
    }

    static BillFee localFee(String billId, String name) {
        try {
            // Returns the first local BillFee row of that bill with that name, or null; a database
            // error fails the test.
            return DataBaseHelper.getDbUtils().selector(BillFee.class).where("BillId", "=", billId).and("FeeTempName", "=", name).findFirst();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static MeterReadingMainActivity meterTab(int tab) {
        // Each call launches a new main screen and selects the tab. idle lets the tab's fragment
        // be created before it is looked up.
        MeterReadingMainActivity main = launch(MeterReadingMainActivity.class, new Intent()).get();
        ((TabLayout) main.findViewById(R.id.table_layout)).getTabAt(tab).select();
        idle();
        return main;
    }

    /** BillDetailActivity opened as the app opens it, then 更多 ▸ the given entry. */
    static Intent fromBillDetail(Seed s, String room, int entry, Class<?> target) {
        // Builds the extras BillDetailActivity receives: house, room and tenant from the local
        // DAOs, plus the bill id. seed's download must have run first.
        Intent i = new Intent().putExtra("house", HouseDao.getById(s.houseId)).putExtra("room", RoomDao.getById(s.rooms.get(room)))
                .putExtra("customer", CustomerDao.getInfoById(s.tenants.get(room))).putExtra("billId", s.bills.get(room));
        BillDetailActivity detail = launch(BillDetailActivity.class, i).get();
        // The bill has loaded once the loading view is gone; the more menu is opened only after
        // that.
        waitFor("bill shown", () -> detail.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        click(detail.findViewById(R.id.tv_bill_more));
        // The more menu is a popup window, so the entry is tapped by id in its content view. The
        // Intent it starts is returned for the caller to launch.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return waitStarted(detail, target);
    }

    // ---------------------------------------------------------------- meter reading

    /** Readings typed for a house's 水费 go, per tenant share, onto the unpaid bills. */
    @Test
    public void handReadingFillsTheBills() {
        // Hand reading for 水费, with a last reading of 10 at 5 per unit: 101 reads 18 and 102 reads
        // 16. So 101 owes (18−10)×5 = 40 and 102 owes (16−10)×5 = 30.
        Seed s = seed(null);
        MeterReadingMainActivity main = meterTab(0);
        View fv = fragment(main, MeterHandFragment.class).getView();
        // The fee picker stays empty until the fragment has loaded the house's fees.
        waitFor("fees", () -> !right(fv.findViewById(R.id.ll_type_select)).isEmpty());
        click(fv.findViewById(R.id.ll_type_select));
        pick("水费");
        click(fv.findViewById(R.id.tv_start));
        MeterHandReadingActivity reading = launch(MeterHandReadingActivity.class, waitStarted(main, MeterHandReadingActivity.class)).get();
        waitFor("rooms", () -> reading.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        // Room 103 has no unpaid bill, so the screen lists it as one that cannot be read.
        assertTrue(texts(reading.getWindow().getDecorView()).contains("103没有未收账单不能抄表."));
        // Tapping the first row focuses its input; the next key then moves to the second room's
        // input.
        click(child(reading.findViewById(R.id.rv_datas), 0, 0));
        type(reading, "18");
        click(reading.keyboardView.findViewById(R.id.tv_key_next));
        type(reading, "16");
        // Complete is guarded against fast repeats, so the pause comes before it.
        pause();
        click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        MeterReadingCalculateReusltActivity result = launch(MeterReadingCalculateReusltActivity.class,
                waitStarted(reading, MeterReadingCalculateReusltActivity.class)).get();
        List<String> shown = texts(result.getWindow().getDecorView());
        // The result screen shows the house-room label and both computed amounts before anything
        // is saved.
        assertTrue(shown.toString(), shown.contains("阳光公寓-101") && shown.contains("40.00") && shown.contains("30.00"));
        pause();
        click(result.findViewById(R.id.tv_submit));
        waitFor("filled", result::isFinishing);
        assertEquals("填充成功", toast());
        assertEquals(18, num(fee(s, "101", "水费").get("FeeTempThisValue")), 0);
        assertEquals(40, num(fee(s, "101", "水费").get("FeeTempMoney")), 0);
        assertEquals(30, num(fee(s, "102", "水费").get("FeeTempMoney")), 0);
        // Filling sets 102's bill to readingStatus 1 on the server, and the local copy of its 水费
        // gets the reading 16.
        assertEquals(1, num(RentServer.store().one(s.uid, "select readingStatus from T_BILL where id=?", s.bills.get("102")).get("readingStatus")), 0);
        assertEquals(16, localFee(s.bills.get("102"), "水费").getFeeTempThisValue(), 0);
    }

    /** A new unit price (and name) for 水费 typed once goes onto every tenant's unpaid bill. */
    @Test
    public void unitPriceChangedForTheHouse() {
        Seed s = seed(null);
        // The unit price page is tab 3.
        MeterReadingMainActivity main = meterTab(3);
        View fv = fragment(main, MeterPriceFragment.class).getView();
        waitFor("fees", () -> !right(fv.findViewById(R.id.ll_fee_select)).isEmpty());
        click(fv.findViewById(R.id.ll_fee_select));
        pick("水费");
        click(fv.findViewById(R.id.tv_start));
        MeterPriceChangeActivity a = launch(MeterPriceChangeActivity.class, waitStarted(main, MeterPriceChangeActivity.class)).get();
        waitFor("tenants", () -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        ((EditText) a.findViewById(R.id.et_fee_name)).setText("自来水费");
        ((EditText) a.findViewById(R.id.et_new_price)).setText("6");
        // Saving writes both the new name 自来水费 and the price 6 to the bills of 101 and 102, so the
        // lookups below use the new name.
        pause();
        click(a.findViewById(R.id.tv_save));
        waitFor("saved and synced", a::isFinishing);
        assertEquals("修改成功", toast());
        for (String room : new String[]{"101", "102"}) {
            assertEquals(6, num(fee(s, room, "自来水费").get("FeeTempPrice")), 0);
            assertEquals(6, localFee(s.bills.get(room), "自来水费").getFeeTempPrice(), 0);
        }
    }

    /** Once the meter reading screen is closed, its unit price page no longer listens for price changes. */
    @Test
    public void unitPricePageStopsListeningWhenClosed() throws Exception {
        seed(null);
        // The controller is kept so that the screen can be taken through pause, stop and destroy.
        ActivityController<MeterReadingMainActivity> main = launch(MeterReadingMainActivity.class, new Intent());
        ((TabLayout) main.get().findViewById(R.id.table_layout)).getTabAt(3).select();
        idle();
        main.pause().stop().destroy();
        // LocalBroadcastManager keeps its registered receivers in a private map keyed by action.
        // Reading that map by reflection shows whether any receiver for MeterPriceUpd is left
        // after destroy.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        assertFalse(((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(main.get()))).containsKey(Constants.MeterPriceUpd));
    }

    /** With a fixed 水费 (102) beside the metered one (101), the metered one picked is the one edited. */
    @Test
    public void unitPriceOfTheFeeOfThePickedType() {
        // Before the download, 102's 水费 is turned into a fixed line (type 0), so the house has
        // both a metered and a fixed 水费.
        seed(x -> RentServer.store().exec(x.uid, "update T_BillFee set FeeTempType=0 where BillId=? and FeeTempName='水费'", x.bills.get("102")));
        MeterReadingMainActivity main = meterTab(3);
        View fv = fragment(main, MeterPriceFragment.class).getView();
        waitFor("fees", () -> !right(fv.findViewById(R.id.ll_fee_select)).isEmpty());
        click(fv.findViewById(R.id.ll_fee_select));
        // With both kinds present, the picker labels the metered one 抄表费用-水费.
        pick("抄表费用-水费");
        click(fv.findViewById(R.id.tv_start));
        MeterPriceChangeActivity a = launch(MeterPriceChangeActivity.class, waitStarted(main, MeterPriceChangeActivity.class)).get();
        // A visible unit label shows that the edit screen opened on the metered line.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_fee_temp_unit).getVisibility());
    }

    /** A metered 热水费 starting at the 水费 reading is added to the unpaid bills of the house. */
    @Test
    public void feeAddedToTheUnpaidBills() {
        Seed s = seed(null);
        // Tab 2 adds a fee. The wait covers both the fee picker being enabled and a house having
        // been chosen.
        MeterReadingMainActivity main = meterTab(2);
        View fv = fragment(main, MeterFeeAddFragment.class).getView();
        waitFor("houses and fees", () -> fv.findViewById(R.id.ll_fee_select).isEnabled() && !right(fv.findViewById(R.id.ll_house_select)).isEmpty());
        ((EditText) fv.findViewById(R.id.et_fee_temp_name)).setText("热水费");
        ((EditText) fv.findViewById(R.id.et_fee_temp_price)).setText("20");
        // 水费 is the meter whose reading the new fee starts from.
        click(fv.findViewById(R.id.ll_fee_select));
        pick("水费");
        pause();
        click(fv.findViewById(R.id.tv_add));
        BatchFeeAddActivity a = launch(BatchFeeAddActivity.class, waitStarted(main, BatchFeeAddActivity.class)).get();
        // 103 is listed as having no unpaid bill to add to.
        waitFor("rooms", () -> texts(a.getWindow().getDecorView()).contains("103没有未收账单不能添加."));
        pause();
        click(a.findViewById(R.id.tv_save));
        waitFor("added and synced", a::isFinishing);
        assertEquals("添加成功", toast());
        for (String room : new String[]{"101", "102"}) {
            Map<String, Object> f = fee(s, room, "热水费");
            assertEquals(20, num(f.get("FeeTempPrice")), 0);
            // The new line's last value is 10, copied from 水费's last reading, and its price is the
            // typed 20.
            assertEquals(10, num(f.get("FeeTempLastValue")), 0);
            assertEquals(20, localFee(s.bills.get(room), "热水费").getFeeTempPrice(), 0);
        }
    }

    /**
     * A smart water meter is added to room 101 (its house, room and fee kept through a pull to
     * refresh), its number corrected, then deleted.
     */
    @Test
    public void smartMeterAddedCorrectedAndDeleted() throws Exception {
        Seed s = seed(null);
        MeterReadingSmartActivity smart = launch(MeterReadingSmartActivity.class, new Intent()).get();
        MeterSmartListFragment water = fragment(smart, MeterSmartListFragment.class);
        // Adding from the water list opens a single room picker.
        click(water.getView().findViewById(R.id.ll_smart_add));
        MeterSmartSelectSingleHR rooms = launch(MeterSmartSelectSingleHR.class, waitStarted(smart, MeterSmartSelectSingleHR.class)).get();
        waitFor("rooms", () -> texts(rooms.getWindow().getDecorView()).contains("101"));
        // Row position 1 is tapped; the bind checked below ties the meter to 101.
        click(child(rooms.findViewById(R.id.rv_rooms), 1, 0));
        MeterSmartAddActivity add = launch(MeterSmartAddActivity.class, waitStarted(rooms, MeterSmartAddActivity.class)).get();
        waitFor("fee", () -> texts(add.getWindow().getDecorView()).contains("张三"));
        // Saving without a meter number is refused with a toast.
        click(add.findViewById(R.id.btn_head_right));
        assertEquals("请输入水费编号", toast());
        ((EditText) add.findViewById(R.id.et_code)).setText("SW-001");
        ((EditText) add.findViewById(R.id.et_smart_value)).setText("3");
        // With number SW-001 and a start reading of 3, the add succeeds.
        click(add.findViewById(R.id.btn_head_right));
        waitFor("added", add::isFinishing);
        // The meter is joined to its room bind so that code and room can be checked in one row.
        Map<String, Object> meter = RentServer.store().one(s.uid, "select * from T_SmartMeter m join T_SmartMeterBind b on b.SmartMeterId = m.SmartMeterId");
        assertEquals("SW-001", meter.get("Code"));
        assertEquals(s.rooms.get("101"), meter.get("RoomId"));
        // 101's 水费 now starts at the meter's reading of 3, and a 旧表结算-水费 line has been added to
        // the same bill.
        assertEquals(3, num(fee(s, "101", "水费").get("FeeTempLastValue")), 0);
        assertTrue(fee(s, "101", "旧表结算-水费") != null);

        waitFor("listed", () -> texts(water.getView()).contains("阳光公寓"));
        SwipeRefreshLayout swipe = water.getView().findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout.setRefreshing(true) does not call the listener, so the private
        // listener is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh has ended once the spinner is off.
        waitFor("synced", () -> !swipe.isRefreshing());
        assertTrue(texts(water.getView()).containsAll(List.of("阳光公寓", "101")));
        // The content of row 1 opens the meter's detail screen.
        click(child(water.getView().findViewById(R.id.rv_smarts), 1, R.id.ll_content));
        MeterSmartDetailActivity detail = launch(MeterSmartDetailActivity.class, waitStarted(smart, MeterSmartDetailActivity.class)).get();
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("水费详情", "阳光公寓-101")));
        click(detail.findViewById(R.id.tv_replace));
        MeterSmartReplaceActivity replace = launch(MeterSmartReplaceActivity.class, waitStarted(detail, MeterSmartReplaceActivity.class)).get();
        ((EditText) replace.findViewById(R.id.et_code)).setText("SW-002");
        // The corrected number replaces the code on the same meter row.
        click(replace.findViewById(R.id.btn_head_right));
        waitFor("corrected", replace::isFinishing);
        assertEquals("SW-002", RentServer.store().one(s.uid, "select Code from T_SmartMeter").get("Code"));
        // The detail screen is still open after the replace screen finishes. Deleting from it goes
        // through the dialog's positive button.
        click(detail.findViewById(R.id.tv_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("deleted", detail::isFinishing);
        assertNull(RentServer.store().one(s.uid, "select * from T_SmartMeter"));
        // The local copy of the meter is removed too.
        assertEquals(0, smartMetersKept());
    }

    static long smartMetersKept() {
        try {
            // Counts local MeterSmart rows; a database error fails the test.
            return DataBaseHelper.getDbUtils().selector(MeterSmart.class).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A house's smart-meter lines are listed (no vendor reading here) and a typed reading saved. */
    @Test
    public void smartReadingSaved() {
        // Before the download, smart meter SW-9 is bound to 101's 水费 through the server, with no
        // bills changed.
        Seed s = seed(x -> post(AppApi.URL_METER_SMART_ADD, "RoomArr", "[{\"houseId\":\"" + x.houseId + "\",\"roomId\":\""
                + x.rooms.get("101") + "\",\"code\":\"SW-9\",\"type\":0,\"feeTempName\":\"水费\"}]", "BillArr", "[]"));
        MeterReadingMainActivity main = meterTab(1);
        View fv = fragment(main, MeterSmartFragment.class).getView();
        // The start button appears only once a house with smart meters has loaded.
        waitFor("house", () -> fv.findViewById(R.id.tv_start).getVisibility() == View.VISIBLE);
        click(fv.findViewById(R.id.tv_start));
        MeterSmartReadingActivity a = launch(MeterSmartReadingActivity.class, waitStarted(main, MeterSmartReadingActivity.class)).get();
        waitFor("meters", () -> shows(a.getWindow().getDecorView(), "101-张三"));
        // Row 1 is 101's meter line. Typing 25 against the last reading of 10 at 5 per unit gives
        // (25−10)×5 = 75.
        click(child(a.findViewById(R.id.rv_datas), 1, 0));
        type(a, "25");
        click(a.keyboardView.findViewById(R.id.tv_key_complete));
        waitFor("saved and synced", a::isFinishing);
        assertEquals("抄表成功", toast());
        assertEquals(25, num(fee(s, "101", "水费").get("FeeTempThisValue")), 0);
        assertEquals(75, num(fee(s, "101", "水费").get("FeeTempMoney")), 0);
        // Locally the amount is read through getFeeTempValue.
        assertEquals(75, localFee(s.bills.get("101"), "水费").getFeeTempValue(), 0);
    }

    /** A master meter over the whole house, with 电费 as its sub-meters, is added from the list. */
    @Test
    public void masterMeterAdded() {
        Seed s = seed(null);
        MeterReadingReportActivity report = launch(MeterReadingReportActivity.class, new Intent()).get();
        // The master meter list is reached from the summary report's header button.
        click(report.findViewById(R.id.btn_head_right));
        MainMeterListActivity list = launch(MainMeterListActivity.class, waitStarted(report, MainMeterListActivity.class)).get();
        click(list.findViewById(R.id.csb_add));
        MainMeterEditActivity edit = launch(MainMeterEditActivity.class, waitStarted(list, MainMeterEditActivity.class)).get();
        ((EditText) edit.findViewById(R.id.et_meter_name)).setText("总电表");
        click(edit.findViewById(R.id.ll_house_select));
        Intent housesIntent = nextStarted(edit);
        MeterHouseActivity houses = launch(MeterHouseActivity.class, housesIntent).get();
        waitFor("houses", () -> texts(houses.getWindow().getDecorView()).contains("阳光公寓"));
        // Row 0 is the only house. 整栋 then picks the whole building, and the choice goes back
        // through rooms, then houses, to the editor, in that order.
        click(child(houses.findViewById(R.id.rv_houses), 0, 0));
        Intent roomsIntent = nextStarted(houses);
        MeterRoomActivity rooms = launch(MeterRoomActivity.class, roomsIntent).get();
        click(rooms.findViewById(R.id.tv_whole));
        click(rooms.findViewById(R.id.btn_head_right));
        result(rooms, houses, roomsIntent);
        result(houses, edit, housesIntent);
        assertEquals("阳光公寓整栋", ((TextView) edit.findViewById(R.id.tv_house_select)).getText().toString());
        click(edit.findViewById(R.id.ll_branch_select));
        Intent branchIntent = nextStarted(edit);
        MeterBranchActivity branch = launch(MeterBranchActivity.class, branchIntent).get();
        waitFor("fees", () -> texts(branch.getWindow().getDecorView()).contains("电费"));
        RecyclerView rv = branch.findViewById(R.id.rv_meters);
        // The first two rows are checked and only those showing 电费 are tapped, so the choice does
        // not depend on row order.
        for (int i = 0; i < 2; i++) if (texts(child(rv, i, 0)).contains("电费")) click(child(rv, i, 0));
        click(branch.findViewById(R.id.btn_head_right));
        result(branch, edit, branchIntent);
        // Saving without a unit price is refused; with 1.2 the save succeeds.
        click(edit.findViewById(R.id.btn_head_right));
        assertEquals("请输入单价", toast());
        ((EditText) edit.findViewById(R.id.et_price)).setText("1.2");
        click(edit.findViewById(R.id.btn_head_right));
        waitFor("added", edit::isFinishing);
        assertEquals("添加成功", toast());
        // Master meters are stored per user in main_meters, with their branch names kept as a JSON
        // array.
        Map<String, Object> m = RentServer.store().one("select * from main_meters where UserId=?", s.uid);
        assertEquals("总电表", m.get("Name"));
        assertEquals("[\"电费\"]", m.get("BranchNames"));
        // The list shows the new meter with its whole-building scope.
        waitFor("listed", () -> texts(list.getWindow().getDecorView()).contains("总电表"));
        assertTrue(texts(list.getWindow().getDecorView()).contains("整栋"));
    }

    /** The summary sets the master meter's reading against its sub-meters' readings. */
    @Test
    public void summaryReportComparesMasterAndSubMeters() {
        Seed s = seed(null);
        // The master meter is created through MeterReadingApi directly, not the screens. It covers
        // the whole house (no room ids) and has 电费 as its sub-meter.
        MainMeter m = new MainMeter();
        m.setMainMeterName("总电表");
        m.setHouseId(s.houseId);
        m.setRoomIds(new java.util.ArrayList<>());
        m.setBranchNames(java.util.Arrays.asList("电费"));
        m.setPrice(1);
        AppApi.AppApiResponse added = MeterReadingApi.addOrUpdMainMeter(m, false);
        assertSuccess(added.resultCode);
        // The reply's MainMeter is parsed back so that the reading below refers to the server's
        // copy.
        m = MainMeter.objectFromData(AppUtils.getStrByJson(added.content, "MainMeter"));
        MainMeterLog log = new MainMeterLog();
        log.setReadingDate(day(0));
        log.setPrice(1);
        log.setLastValue(1000);
        log.setCurValue(1100);
        // A master reading from 1000 to 1100 gives 100 units.
        assertSuccess(MeterReadingApi.mainMeterReading(m, log).resultCode);
        // Sub-meter readings: 101 goes from 100 to 130 (30) and 102 from 100 to 150 (50), 80 in
        // all. Against the master's 100 the gap is 20, and (80 − 100) / 100 = −20.00%, which the
        // report shows as "20 (-20.00%)".
        post(AppApi.URL_BILL_METERREADING_Multiple, "HouseId", s.houseId, "ReadingDate", day(0), "BillFeeDetails",
                "[{\"BillId\":\"" + s.bills.get("101") + "\",\"ThisValue\":130,\"FeeTempId\":" + fee(s, "101", "电费").get("FeeTempId")
                        + ",\"FeeTempMoney\":30,\"TotalCustomer\":1},{\"BillId\":\"" + s.bills.get("102") + "\",\"ThisValue\":150,"
                        + "\"FeeTempId\":" + fee(s, "102", "电费").get("FeeTempId") + ",\"FeeTempMoney\":50,\"TotalCustomer\":2}]");
        MeterReadingReportActivity report = launch(MeterReadingReportActivity.class, new Intent()).get();
        waitFor("report", () -> texts(report.getWindow().getDecorView()).contains("总电表"));
        List<String> shown = texts(report.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("80") && shown.contains("100") && shown.contains("20 (-20.00%)"));
    }

    // ---------------------------------------------------------------- late fees, rounding, idle rooms

    /** From a bill 10 days overdue, 1% of the rent a day after 3 free days fills a late fee of 70. */
    @Test
    public void lateFeeFillsOneBill() {
        Seed s = seed(null);
        // The late fee is opened from bill 101's more menu, so the rule applies to that one bill.
        CalcLateFeeActivity a = launch(CalcLateFeeActivity.class, fromBillDetail(s, "101", R.id.tv_calc_late_fee, CalcLateFeeActivity.class)).get();
        // The 10 overdue days come from the bill's RentDay, which is 10 days ago.
        waitFor("rule", () -> texts(a.getWindow().getDecorView()).contains("逾期10天"));
        ((EditText) a.findViewById(R.id.edit_percent)).setText("1");
        // The plus key of the free-days stepper, and the count it shows.
        View plus = a.findViewById(R.id.view_free_days).findViewById(R.id.tv_add);
        TextView days = a.findViewById(R.id.view_free_days).findViewById(R.id.tv_num);
        for (int i = 1; i <= 3; i++) {
            // the + key counts up while held: one press, held until it has counted once
            String want = String.valueOf(i);
            // The arguments to MotionEvent.obtain are downTime, eventTime, action, x, y and
            // metaState.
            plus.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            waitFor("free days " + i, () -> want.equals(days.getText().toString()));
            plus.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            // The pause keeps the next press from being taken as a fast repeat.
            pause();
        }
        assertEquals("3", days.getText().toString());
        // 10 overdue days less 3 free days leaves 7 days at 1% of the rent of 1000: 7 × 10 =
        // 70.00.
        assertTrue(texts(a.getWindow().getDecorView()).contains("70.00"));
        click(a.findViewById(R.id.btn_head_right));
        waitFor("filled", a::isFinishing);
        assertEquals("填充成功", toast());
        assertEquals(70, num(fee(s, "101", "违约金").get("FeeTempMoney")), 0);
        assertEquals(70, localFee(s.bills.get("101"), "违约金").getFeeTempValue(), 0);
        // The bill's remark records the fee, starting with the number of overdue days.
        assertTrue(RentServer.store().one(s.uid, "select remark from T_BILL where id=?", s.bills.get("101")).get("remark").toString().startsWith("违约金：逾期10天"));
    }

    /** The rule set without a bill lists the overdue bills with their fees; 填充 fills them all. */
    @Test
    public void lateFeeRuleListsAndFillsAllBills() {
        Seed s = seed(null);
        // Without a bill the screen sets a general rule; the wait is for its default base 房租 to
        // appear.
        CalcLateFeeActivity a = launch(CalcLateFeeActivity.class, new Intent()).get();
        waitFor("rule", () -> right(a.findViewById(R.id.ll_base)).equals("房租"));
        ((EditText) a.findViewById(R.id.edit_percent)).setText("0.5");
        click(a.findViewById(R.id.ll_base));
        // The base is changed to the bill total, with 0.5% a day.
        pick("账单合计");
        click(a.findViewById(R.id.btn_head_right));
        LateFeeListActivity list = launch(LateFeeListActivity.class, waitStarted(a, LateFeeListActivity.class)).get();
        waitFor("bills", () -> shows(list.getWindow().getDecorView(), "李四"));
        // Each bill totals 1050 and is 10 days overdue: 1050 × 0.5% × 10 = 52.50, the same for
        // both tenants.
        assertTrue(texts(list.getWindow().getDecorView()).contains("52.50"));
        click(list.findViewById(R.id.tv_fill_bill));
        waitFor("filled", list::isFinishing);
        assertEquals("填充成功", toast());
        for (String room : new String[]{"101", "102"}) {
            assertEquals(52.5, num(fee(s, room, "违约金").get("FeeTempMoney")), 0);
            assertEquals(52.5, localFee(s.bills.get(room), "违约金").getFeeTempValue(), 0);
        }
        // The rule is saved as a single LateFee row in the account's settings.
        assertEquals(1, num(RentServer.store().one("select count(*) n from settings where UserId=? and Name='LateFee'", s.uid).get("n")), 0);
    }

    /** A bill of 1050.40 rounded up gets 0.60 and a total of 1051. */
    @Test
    public void roundingFillsOneBill() {
        // Before the download, 101's 电费 is read at 100.4 against 100 at 1 per unit. This adds 0.4
        // and makes the bill 1050.40.
        Seed s = seed(x -> post(AppApi.URL_BILL_METERREADING_Multiple, "HouseId", x.houseId, "ReadingDate", day(0), "BillFeeDetails",
                "[{\"BillId\":\"" + x.bills.get("101") + "\",\"ThisValue\":100.4,\"FeeTempId\":" + fee(x, "101", "电费").get("FeeTempId")
                        + ",\"FeeTempMoney\":0.4,\"TotalCustomer\":1}]"));
        CalcRoundedActivity a = launch(CalcRoundedActivity.class, fromBillDetail(s, "101", R.id.tv_calc_rounded, CalcRoundedActivity.class)).get();
        click(a.findViewById(R.id.ll_base));
        // Rounding up to the next whole amount gives 1051 − 1050.40 = 0.6.
        pick("向上取整");
        assertTrue(texts(a.getWindow().getDecorView()).contains("0.6"));
        click(a.findViewById(R.id.btn_head_right));
        waitFor("rounded and synced", a::isFinishing);
        assertEquals("填充成功", toast());
        Map<String, Object> b = RentServer.store().one(s.uid, "select * from T_BILL where id=?", s.bills.get("101"));
        // The small delta absorbs binary rounding of 0.6. The total column is named totalMeoney as
        // it stands.
        assertEquals(0.6, num(b.get("RoundMoney")), 1e-9);
        assertEquals(1051, num(b.get("totalMeoney")), 1e-9);
    }

    /** The idle report counts the empty room, lists the rooms, and shows a room's history. */
    @Test
    public void idleReportByHouseAndRoomHistory() {
        Seed s = seed(null);
        IdleReportActivity a = launch(IdleReportActivity.class, new Intent()).get();
        View fv = fragment(a, IdleRoomReportFragment.class).getView();
        RecyclerView rv = fv.findViewById(R.id.idle_rooms);
        // The list has three rows, one per room.
        waitFor("rooms", () -> rv.getAdapter().getItemCount() == 3);
        // One of the three rooms is empty: 1/3 = 33.33%.
        assertTrue(texts(fv).toString(), texts(fv).contains("1/3") && texts(fv).contains("33.33%"));
        // Row 2 is room 103, which has been empty the whole time.
        assertEquals(java.util.Arrays.asList("103", "1", "1", "1", "100.00%"), texts(child(rv, 2, 0)));
        // Row 0 is 101; its history lists 张三's lease.
        click(child(rv, 0, 0));
        IdleReportDetailActivity d = launch(IdleReportDetailActivity.class, waitStarted(a, IdleReportDetailActivity.class)).get();
        waitFor("history", () -> texts(d.getWindow().getDecorView()).contains("张三"));
        // The lease started 40 days ago and runs through today, which is 41 days counting both
        // ends.
        assertTrue(texts(d.getWindow().getDecorView()).contains(day(-40) + " ~ " + day(0)));
        assertTrue(texts(d.getWindow().getDecorView()).contains("41天"));
    }

    /** The idle rate by month of this year, and the rooms behind this month's rate. */
    @Test
    public void idleRateByMonthAndItsRooms() {
        seed(null);
        IdleReportActivity a = launch(IdleReportActivity.class, new Intent()).get();
        ((TabLayout) a.findViewById(R.id.table_layout)).getTabAt(1).select();
        idle();
        View fv = fragment(a, IdleRoomMonthReportFragment.class).getView();
        // There is one row per month of this year so far, from January to now; in June there are
        // 6.
        int month = LocalDate.now().getMonthValue();
        RecyclerView rv = fv.findViewById(R.id.idle_rooms);
        waitFor("months", () -> rv.getAdapter().getItemCount() == month);
        // The last row is the current month, labelled in the form "6月".
        assertEquals(month + "月", texts(child(rv, month - 1, 0)).get(0));
        // This month's row opens the rooms behind its rate, including the empty 103.
        click(child(rv, LocalDate.now().getMonthValue() - 1, 0));
        IdleRateDetailActivity d = launch(IdleRateDetailActivity.class, waitStarted(a, IdleRateDetailActivity.class)).get();
        waitFor("rooms", () -> texts(d.getWindow().getDecorView()).contains("103"));
        assertTrue(texts(d.getWindow().getDecorView()).contains("阳光公寓"));
    }
}
