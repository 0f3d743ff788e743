/*
 * Runs the tenant and lease work of a landlord account through the app's screens under
 * Robolectric, and checks each result on the screen, in the server's rows (RentServer.store(),
 * scoped to the account's owner id) and in the local database. Tests that need an account first
 * call accountWithRooms, which registers a new account through the API, adds one house with its
 * rooms and runs the data download. The static phone it sets is what uid and serverRow use
 * afterwards. Screen steps go through tap and click, which clear the double-tap guards, and
 * screens opened for a result are run by forResult, which hands their result back to the caller.
 * checkIn and moveOut chain the check-in and move-out screens, so later tests can start from a
 * tenant or from a past tenant.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.cardscan.activity.IDCardScanActivity;
import com.example.supertextview.SuperTextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.AddressListActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.BillListHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.ChangeHouseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerChangeHouseDetailActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerESelectActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerInActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerReletActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerRequestBindActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.activity.house.SelectFeeTempListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomCheckOutSureActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerRentIncreasingActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.HousemateAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.IdentityVerifyActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.LeaseExpireActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.CustomerHistoryActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.IndexTenantListActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.RentBatchChangeActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.RentChangeSelectTenantsActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import server.RentServer;

/** The tenant and lease jobs, from the room screens against the server. */
public class TenantJobsTest extends AppTestBase {

    /** The phone (login) of the account the running test made; the helpers here are shared with TenantRulesTest. */
    static String phone;
    /**
     * Read once when the class loads, so every date the tests expect is counted from this same
     * day.
     */
    static final String today = CalendarUtils.getCurrentDate();

    // ---------------------------------------------------------------- helpers


    /**
     * A new account (registered through UserApi, as registerAndDownload does) with one house of
     * the given rooms added through HouseApi, then the data download; the room ids.
     */
    static List<String> accountWithRooms(String houseName, String... roomNames) {
        // phone is assigned only here, so each call makes uid and serverRow refer to the account
        // just created.
        phone = newPhone();
        String login = "+86 " + phone;
        assertSuccess(UserApi.getYanzhenma(login, "1", "1").resultCode);
        // The password is sent as its Md5, with the code the server has just issued for this
        // login.
        AppApi.AppApiResponse reg = UserApi.register(login, StringUtils.Md5(PASSWORD), RentServer.lastCode(login));
        assertSuccess(reg.resultCode);
        // The register response is handed to parseLogin as a login answer before HouseApi.addHouse
        // is called.
        UserApi.parseLogin(reg.content.toString());
        House house = new House();
        house.setHouseName(houseName);
        house.setManageType(1);
        List<Room> rooms = new ArrayList<>();
        for (String n : roomNames) {
            Room room = new Room();
            room.setRoomName(n);
            rooms.add(room);
        }
        // The house is added with manage type 1 and null or empty extras; parseHoseAdd is then
        // given the server's answer, and the room ids are read from rooms after that.
        AppApi.AppApiResponse r = HouseApi.addHouse(house, null, null, rooms, null, "");
        assertSuccess(r.resultCode);
        HouseApi.parseHoseAdd(r.content.toString(), house, rooms, null);
        // The download runs only after the house exists on the server, so that the local database
        // gets it from the download.
        download();
        List<String> ids = new ArrayList<>();
        // The ids come back in the order of roomNames, so index 0 is the first room name given.
        for (Room room : rooms) ids.add(room.getId());
        return ids;
    }

    /** The server's id of this test's account data. */
    static int uid() {
        // Server rows of the account are keyed by users.Owner, which is looked up from the "+86 "
        // login; accountWithRooms must have set phone first.
        return ((Number) RentServer.store().one("select Owner from users where LoginName=?", "+86 " + phone).get("Owner")).intValue();
    }

    /** A row of this test's account data on the server. */
    static Map<String, Object> serverRow(String sql, Object... args) {
        // The query runs within uid()'s data, so rows of other accounts on the same server are not
        // seen; a row that is not there comes back as null, which the deletion tests assert.
        return RentServer.store().one(uid(), sql, args);
    }

    /**
     * Server columns come back as some Number type, so they are all compared as double.
     */
    static double num(Object v) {
        return ((Number) v).doubleValue();
    }

    static <T> T local(Class<T> c, String id) throws Exception {
        // findById gives null once the row is gone, which the move-out and delete tests assert.
        return DataBaseHelper.getDbUtils().findById(c, id);
    }

    /**
     * A tap the double-tap guards let through: the app's (AppUtils.isFastDoubleClick, 1 s) and
     * xUtils' for @Event clicks (300 ms), both of real time.
     */
    static void tap(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View v) {
        // A last click time of 0 puts the previous click far more than 1 s in the past, so this
        // click gets past the app's guard.
        AppUtils.lastClickTime = 0;
        try {
            // xUtils keeps its own static last click time in a private nested class; reflection
            // resets it, with null as the target because the field is static, and a missing field
            // fails the test rather than letting clicks be dropped.
            java.lang.reflect.Field f = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        // Idling runs what the click posted to the main looper before the caller looks at the
        // screen.
        idle();
    }

    static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static boolean shows(Activity a, String text) {
        // Matches a substring of any text under the window's decor view, so "1500.00" also matches
        // a longer text that contains it.
        return texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    /** Waits until the screen shows the text (the screen's texts are in the failure message). */
    static void waitShows(Activity a, String text) {
        try {
            waitFor(text, () -> shows(a, text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; on screen: " + texts(a.getWindow().getDecorView()));
        }
    }

    /** Clicks the button with that text of the latest CustomDialog (its confirm sits in either slot). */
    static void customDialog(String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The three button slots are tried in turn; a slot counts only when it exists, is visible
        // and its text equals button exactly.
        for (int id : new int[]{R.id.positiveButton, R.id.negativeButton, R.id.neutralButton}) {
            TextView b = d.findViewById(id);
            if (b != null && b.getVisibility() == View.VISIBLE && button.contentEquals(b.getText())) {
                b.performClick();
                idle();
                return;
            }
        }
        // The failure lists the dialog's texts to show which buttons it did have.
        throw new AssertionError("no button " + button + " in " + texts(d.getWindow().getDecorView()));
    }

    /**
     * The latest dialog must be a MaterialDialog, or the cast fails.
     */
    static void materialDialog(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        idle();
    }

    /** The screen the caller started for a result, run through `use`; its result goes back to the caller. */
    static <T extends Activity> T forResult(Activity caller, Class<T> target, Consumer<T> use) {
        // waitStarted gives the intent the caller started, and the target is launched with that
        // same intent so receiveResult can match the result to it below.
        Intent started = waitStarted(caller, target);
        T screen = launch(target, started).get();
        use.accept(screen);
        // use must make the screen finish itself; only then are its result code and intent handed
        // to the caller.
        assertTrue(target.getSimpleName() + " finished", screen.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling runs the caller's handling of the result before the test goes on.
        idle();
        return screen;
    }

    /** The first view under root whose id is id and that lies in a row showing text. */
    static View inRow(View root, String text, int id) {
        // Children are searched in order, and the first child that holds both a view with this id
        // and the text is searched again. For a list with rows A and B that each have btn_del,
        // this returns the btn_del inside row A, not the list's first btn_del. If no deeper child
        // holds both, the hit in that child is returned, and a root that is not a ViewGroup gives
        // null.
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                View hit = c.findViewById(id);
                if (hit != null && texts(c).stream().anyMatch(t -> t.contains(text))) {
                    View deeper = inRow(c, text, id);
                    return deeper != null ? deeper : hit;
                }
            }
        }
        return null;
    }

    /** The row (item view) of a list under root that shows text. */
    static View row(View root, String text) {
        // Hidden subtrees are skipped, so a row of a list that is not shown is never returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Each direct child of a RecyclerView is an item view, so the first item whose texts
        // contain text is the row; otherwise the search goes down into every ViewGroup child.
        if (root instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (texts(g.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return g.getChildAt(i);
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = row(g.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Waits until the bill screen has drawn its bill and hooked up its bottom buttons. */
    static void waitBillShown(BillDetailActivity bill) {
        // The bottom view's bottomClickLisenter field is read by reflection, and the bill counts
        // as shown once that field is non-null.
        waitFor("bill shown", () -> {
            try {
                java.lang.reflect.Field f = bill.findViewById(R.id.view_bottom).getClass().getDeclaredField("bottomClickLisenter");
                f.setAccessible(true);
                return f.get(bill.findViewById(R.id.view_bottom)) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Fills the tenant form of CustomerAddActivity (its PeopleAddFragment, rent and deposit). */
    static void fillTenant(Activity a, String name, String tel, String rent, String deposit) {
        try {
            // et_name belongs to the form's fragment, so the test waits for it instead of assuming
            // it is there.
            waitFor("tenant form", () -> a.findViewById(R.id.et_name) != null);
        } catch (AssertionError e) {
            // On a timeout the failure adds the latest dialog's texts, the local rooms and the
            // screen's texts; if the room query itself fails, its exception text is reported
            // instead.
            Dialog d = ShadowDialog.getLatestDialog();
            String rooms;
            try {
                rooms = String.valueOf(DataBaseHelper.getDbUtils().selector(Room.class).findAll());
            } catch (Exception x) {
                rooms = x.toString();
            }
            throw new AssertionError(e.getMessage() + "; dialog: " + (d == null ? null : texts(d.getWindow().getDecorView()))
                    + "; rooms here: " + rooms + "; screen: " + texts(a.getWindow().getDecorView()));
        }
        setText(a, R.id.et_name, name);
        setText(a, R.id.et_phone, tel);
        setText(a, R.id.et_customer_rent, rent);
        setText(a, R.id.et_customer_deposit, deposit);
    }

    /** The fee step of a check-in: saves and waits for the check-in screen; its intent. */
    static Intent saveFees(CustomerAddActivity add, Consumer<FeeTempSetActivity> fees) {
        // Head-right on the tenant form leads to the fee step.
        tap(add, R.id.btn_head_right);
        FeeTempSetActivity set = launch(FeeTempSetActivity.class, waitStarted(add, FeeTempSetActivity.class)).get();
        // The fee rows are loaded while isShowProcess is true, so a passed consumer runs only
        // after that; null keeps the fees as loaded.
        waitFor("fee rows", () -> !set.isShowProcess());
        if (fees != null) fees.accept(set);
        tap(set, R.id.tv_save);
        // Saving opens CustomerInActivity, whose intent carries the saved tenant under "customer".
        return waitStarted(set, CustomerInActivity.class);
    }

    /** Check-in from the room screen (+, as CustomerListActivity opens it) through the fee step; the tenant. */
    static Customer checkIn(String roomId, String name, String tel, String rent, String deposit) {
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", roomId)).get();
        fillTenant(add, name, tel, rent, deposit);
        return (Customer) saveFees(add, null).getSerializableExtra("customer");
    }

    static Bill firstBill(String tenantId) throws Exception {
        // The tenant's bills are sorted by rentStart and the first is taken, which is the bill
        // made at check-in for a new tenant.
        return DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", tenantId).orderBy("rentStart").findFirst();
    }

    // ---------------------------------------------------------------- check-in and its parts

    /** A tenant checks in to a room; the tenant and the first bill are on the check-in screen, the server and the local DB. */
    @Test
    public void checkInTenant() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101", "102");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        // Rent 1500 and deposit 3000 are the numbers checked below on the screen, on the server
        // and on the first bill.
        fillTenant(add, "张三", "13800001111", "1500", "3000");
        Intent done = saveFees(add, null);
        CustomerInActivity in = launch(CustomerInActivity.class, done).get();
        assertTrue(shows(in, "张三"));
        assertTrue(shows(in, "1500.00"));

        Customer c = (Customer) done.getSerializableExtra("customer");
        Map<String, Object> t = serverRow("select * from T_CUSTOMER where id=?", c.getId());
        assertEquals("张三", t.get("name"));
        assertEquals(rooms.get(0), t.get("roomId"));
        assertEquals(1500.0, num(t.get("rent")), 0);
        assertEquals(today, t.get("rentalStartDate"));
        // The default lease is a year less a day: a start on the 10th of a month ends on the 9th
        // of that month a year later.
        assertEquals(CalendarUtils.addDay(CalendarUtils.addYear(today, 1), -1), t.get("leaseTime"));
        assertNotNull(local(Customer.class, c.getId()));
        Bill first = firstBill(c.getId());
        assertEquals(today, first.getRentStart());
        // The first bill covers a month less a day and carries the whole deposit as pledge, next
        // to the rent.
        assertEquals(CalendarUtils.addDay(CalendarUtils.addMonth(today, 1), -1), first.getRentENd());
        assertEquals(3000.0, first.getPledge(), 0);
        Map<String, Object> b = serverRow("select * from T_BILL where id=?", first.getId());
        assertEquals(3000.0, num(b.get("pledge")), 0);
        assertEquals(1500.0, num(b.get("rent")), 0);
        assertEquals(c.getId(), b.get("customerId"));
    }

    /** The check-in screen, once done, stops checking whether the tenant bound: a later binding is not taken up by it. */
    @Test
    public void doneCheckInStopsCheckingTheBinding() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1500", "3000");
        Intent done = saveFees(add, null);
        ActivityController<CustomerInActivity> in = launch(CustomerInActivity.class, done);
        // The check-in is ended with head-right, and the screen is taken through pause, stop and
        // destroy before the server changes.
        tap(in.get(), R.id.btn_head_right);
        in.pause().stop().destroy();
        Customer c = (Customer) done.getSerializableExtra("customer");
        // The binding is made on the server only after the screen is gone; eight seconds of
        // polling follow, and the local status staying 0 shows that nothing copied it.
        RentServer.store().exec(uid(), "update T_CUSTOMER set tenantBindStatus=1 where id=?", c.getId());
        runPolling(8);
        assertEquals(0, local(Customer.class, c.getId()).getTenantBindStatus());
    }

    /** 读身份证 (here on the housemate form) reads a card picture up to the OCR engine, which is not available here. */
    @Test
    public void scanIdCard() throws Exception {
        // Camera and storage are granted before the tap, so no permission request stands between
        // the form and the scan screen.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HousemateAddActivity form = launch(HousemateAddActivity.class, new Intent()).get();
        tap(form, R.id.btn_identity);
        Intent started = waitStarted(form, IDCardScanActivity.class);
        // The flag tells the scan screen which form asked; the housemate form sends "同住人".
        assertEquals("同住人", started.getStringExtra("flag"));
        IDCardScanActivity scan = launch(IDCardScanActivity.class, started).get();
        File picture = File.createTempFile("card", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // btn_photo asks for a picture with ACTION_GET_CONTENT, and the test answers that request
        // with the temporary file's Uri as the picked item.
        click(scan.findViewById(R.id.btn_photo));
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The expected toast is the app's reco_dialog_engine_init string, which is what the
        // recognition step shows in this test.
        waitFor("OCR answer", () -> scan.getString(R.string.reco_dialog_engine_init).equals(toast()));
    }

    /** The ID number of a read card is checked, then its photo goes to the upload service (COS), which refuses it here. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void confirmIdCardPhoto() throws Exception {
        // The NATIVE graphics mode makes Robolectric use real native graphics code instead of its
        // shadows for the picture.
        File picture = File.createTempFile("card", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Identity read = new Identity();
        read.setName("李四");
        read.setIdentityCode("110101199003071234");
        // The screen gets the read identity, the picture path and the flag "承租人".
        IdentityVerifyActivity v = launch(IdentityVerifyActivity.class, new Intent()
                .putExtra("identity", read).putExtra("picPath", picture.getPath()).putExtra("flag", "承租人")).get();
        // The format check refuses the first ID number with its toast; only the changed number
        // gets through to the upload.
        tap(v, R.id.btn_head_right);
        assertEquals("身份证号格式错误！", toast());
        setText(v, R.id.et_code, "110101199003071233");
        tap(v, R.id.btn_head_right);
        // The upload answers with an error here, and the screen stays open instead of finishing.
        waitFor("upload answer", () -> "图片添加失败：-1 COS上传服务不可用".equals(toast()));
        assertFalse(v.isFinishing());
    }

    /** The tenant is filled from an existing tenant picked from the address list. */
    @Test
    public void fillFromExistingTenant() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101", "102");
        // 王五 is checked into the first room, so the tenant picker on the second room's form has an
        // entry to choose.
        checkIn(rooms.get(0), "王五", "13800002222", "1200", "1200");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(1))).get();
        waitFor("tenant form", () -> add.findViewById(R.id.btn_phone_img) != null);
        click(add.findViewById(R.id.btn_phone_img));
        AddressListActivity list = forResult(add, AddressListActivity.class, a -> {
            // A MaterialDialog may or may not be up when the address list opens; if one is, its
            // negative action closes it before the pick.
            if (ShadowDialog.getLatestDialog() instanceof MaterialDialog) materialDialog(DialogAction.NEGATIVE);
            click(a.findViewById(R.id.ll_customer));
            // The nested forResult runs the tenant picker inside the address list: the picker's
            // result goes back to the address list, whose own result then goes back to the form.
            forResult(a, CustomerESelectActivity.class, s -> {
                waitFor("tenants", () -> ((android.widget.ListView) s.findViewById(R.id.lv_owner_house)).getCount() > 0);
                android.widget.ListView lv = s.findViewById(R.id.lv_owner_house);
                // The picker's list is waited on until it has rows, then position 0 is clicked,
                // the account's only other tenant.
                lv.performItemClick(null, 0, 0);
            });
        });
        assertNotNull(list);
        // Name and rent are waited for instead of read at once; the rent shows with two decimals,
        // 1200 as "1200.00".
        waitFor("filled", () -> "王五".equals(((EditText) add.findViewById(R.id.et_name)).getText().toString()));
        assertEquals("13800002222", ((EditText) add.findViewById(R.id.et_phone)).getText().toString());
        waitFor("rent", () -> "1200.00".equals(((EditText) add.findViewById(R.id.et_customer_rent)).getText().toString()));
    }

    /** A housemate added at check-in is saved with the tenant. */
    @Test
    public void addHousemate() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1500", "3000");
        tap(add, R.id.ll_add_housemate);
        // The housemate screen runs for a result; saving it with head-right returns the housemate
        // to the form, which then shows the name.
        forResult(add, HousemateAddActivity.class, h -> {
            waitFor("housemate form", () -> h.findViewById(R.id.et_name) != null);
            setText(h, R.id.et_name, "张小三");
            setText(h, R.id.et_phone, "13800003333");
            tap(h, R.id.btn_head_right);
        });
        assertTrue(shows(add, "张小三"));
        Customer c = (Customer) saveFees(add, null).getSerializableExtra("customer");
        // On the server the housemate is the tenant's T_IDENTITY row with contact=0; the tenant
        // has two identity rows in all, its own and the housemate's, both here and on the server.
        Map<String, Object> mate = serverRow("select * from T_IDENTITY where tenantId=? and contact=0", c.getId());
        assertEquals("张小三", mate.get("name"));
        assertEquals("13800003333", mate.get("Tel"));
        List<Identity> people = DataBaseHelper.getDbUtils().selector(Identity.class).where("tenantId", "=", c.getId()).findAll();
        assertEquals(2, people.size());
        assertTrue(people.stream().anyMatch(p -> "张小三".equals(p.getName())));
        assertEquals(2, num(serverRow("select count(*) n from T_IDENTITY where tenantId=?", c.getId()).get("n")), 0);
    }

    /** A rent-increase rule set at check-in is saved with the tenant. */
    @Test
    public void setRentIncreaseRule() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1000", "2000");
        tap(add, R.id.ll_rent_increasing);
        forResult(add, CustomerRentIncreasingActivity.class, r -> {
            tap(r, R.id.ll_add_increasing);
            // With rent 1000 the added rule shows the new rent as 1100.00, while the server row
            // stores 100 as IPMoney, the difference and not the new rent.
            assertTrue(shows(r, "调整为1100.00"));
            tap(r, R.id.btn_head_right);
        });
        assertTrue(shows(add, "1条租金调整设置"));
        Customer c = (Customer) saveFees(add, null).getSerializableExtra("customer");
        Map<String, Object> rule = serverRow("select * from T_RentIP where TenantId=?", c.getId());
        // The rule's date is a year after today, when the default lease ends; IsRemind is 1 while
        // it is only set, and applyDueRentIncrease shows it becomes 2 once applied.
        assertEquals(CalendarUtils.addYear(today, 1), rule.get("IPDate"));
        assertEquals(100.0, num(rule.get("IPMoney")), 0);
        assertEquals(1, num(rule.get("IsRemind")), 0);
        assertEquals(1, DataBaseHelper.getDbUtils().selector(RentIP.class).where("TenantId", "=", c.getId()).count());
    }

    /** A fee item set at check-in goes on the first bill and becomes a template; hiding it takes it off the pick list. */
    @Test
    public void setFeeItems() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1500", "3000");
        Customer c = (Customer) saveFees(add, set -> {
            tap(set, R.id.ll_add_item);
            // A fee item with price 1.50 and a current reading of 100 is added in the fee step;
            // the bill keeps 100 as the fee's last value, and the server keeps the price 1.5.
            forResult(set, FeeTempAddActivity.class, f -> {
                setText(f, R.id.et_fee_temp_name, "电费");
                setText(f, R.id.et_fee_temp_price, "1.50");
                setText(f, R.id.et_feeTempThisValue, "100");
                tap(f, R.id.btn_head_right);
            });
            assertTrue(shows(set, "电费"));
        }).getSerializableExtra("customer");

        Bill first = firstBill(c.getId());
        BillFee fee = DataBaseHelper.getDbUtils().selector(BillFee.class).where("BillId", "=", first.getId()).findFirst();
        assertEquals("电费", fee.getFeeTempName());
        assertEquals(100.0, fee.getFeeTempLastValue(), 0);
        Map<String, Object> serverFee = serverRow("select * from T_BillFee where BillId=?", first.getId());
        assertEquals(1.5, num(serverFee.get("FeeTempPrice")), 0);
        // The same feeTempId also names a server fee template and a house bill template, which is
        // what puts the item on the pick list checked below.
        Map<String, Object> template = serverRow("select * from T_FeeTemplate where feeTempId=?", fee.getFeeTempId());
        assertEquals("电费", template.get("ItemName"));
        assertNotNull(serverRow("select * from T_HouseBillTemplate where FeeTempId=?", fee.getFeeTempId()));

        SelectFeeTempListActivity pick = launch(SelectFeeTempListActivity.class, new Intent()).get();
        waitFor("names", () -> shows(pick, "电费"));
        // The delete button is taken from the "电费" row of the pick list, not from its first row.
        View del = inRow(pick.findViewById(R.id.lv_feeTemps), "电费", R.id.btn_del);
        click(del);
        customDialog("删除");
        waitFor("hidden", () -> !shows(pick, "电费"));
        // Deleting from the pick list hides the template: a FeeTemplateHide row gets its name.
        assertEquals("电费", serverRow("select * from FeeTemplateHide").get("ItemName"));
    }

    // ---------------------------------------------------------------- a tenant's screens

    /** Editing a tenant's rent changes the tenant and its unpaid bill on the server and here. */
    @Test
    public void editTenant() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        CustomerDetailActivity detail = launch(CustomerDetailActivity.class, new Intent().putExtra("customerId", c.getId())).get();
        waitFor("details", () -> shows(detail, "张三"));
        // Head-right on the details starts CustomerAddActivity again, this time for the existing
        // tenant.
        tap(detail, R.id.btn_head_right);
        CustomerAddActivity edit = launch(CustomerAddActivity.class, waitStarted(detail, CustomerAddActivity.class)).get();
        // Typing waits until the form shows the loaded rent of 1500.00, so the typed values are
        // the ones on the form when it is saved.
        waitFor("form", () -> "1500.00".equals(((EditText) edit.findViewById(R.id.et_customer_rent)).getText().toString()));
        setText(edit, R.id.et_customer_rent, "1800");
        setText(edit, R.id.et_name, "张三丰");
        tap(edit, R.id.btn_head_right);
        // The save shows in the local name; after that, rent 1800 is checked on the server tenant
        // and on the unpaid first bill, both here and on the server.
        waitFor("saved", () -> {
            try {
                return "张三丰".equals(local(Customer.class, c.getId()).getName());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1800.0, num(serverRow("select rent from T_CUSTOMER where id=?", c.getId()).get("rent")), 0);
        Bill first = firstBill(c.getId());
        assertEquals(1800.0, first.getRent(), 0);
        assertEquals(1800.0, num(serverRow("select rent from T_BILL where id=?", first.getId()).get("rent")), 0);
        assertEquals("张三丰", local(Customer.class, c.getId()).getName());
        assertEquals("张三丰", serverRow("select name from T_CUSTOMER where id=?", c.getId()).get("name"));
    }

    /** The tenant's details; the phone menu dials the tenant. */
    @Test
    public void detailsAndCall() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        CustomerDetailActivity detail = launch(CustomerDetailActivity.class, new Intent().putExtra("customerId", c.getId())).get();
        waitFor("details", () -> shows(detail, "13800001111"));
        assertTrue(shows(detail, "幸福小区"));
        assertTrue(shows(detail, "暂无身份证信息"));
        assertTrue(shows(detail, "无租金调整设置"));

        tap(detail, R.id.iv_phone);
        // The phone menu's options are found by tag: the view tagged Integer 0 is clicked, then
        // the MaterialDialog that follows is confirmed.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
        idle();
        materialDialog(DialogAction.POSITIVE);
        // ACTION_DIAL only fills in the number for the dialer, so no call permission is involved.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001111", dial.getDataString());
    }

    /** A renewal extends the lease by a year at a new rent; the unpaid bill takes the new rent. */
    @Test
    public void renewLease() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        CustomerReletActivity relet = launch(CustomerReletActivity.class,
                new Intent().putExtra("customerId", c.getId()).putExtra("from", 0)).get();
        // The new end is one year after the current lease end, and the screen is waited on until
        // it shows that date.
        String newEnd = CalendarUtils.addYear(c.getLeaseTime(), 1);
        waitFor("lease", () -> shows(relet, newEnd));
        setText(relet, R.id.et_customer_changvalue, "100");
        // A change of 100 on rent 1500 shows 1600.00 as the new rent at once, before anything is
        // saved.
        assertEquals("1600.00", ((TextView) relet.findViewById(R.id.et_customer_rent_new)).getText().toString());
        tap(relet, R.id.btn_head_right);
        // The renewal is done once the screen finishes; the lease end and rent 1600 are then
        // checked on the server and here, and the unpaid first bill takes 1600 as well.
        waitFor("renewed", relet::isFinishing);
        Map<String, Object> t = serverRow("select * from T_CUSTOMER where id=?", c.getId());
        assertEquals(newEnd, t.get("leaseTime"));
        assertEquals(1600.0, num(t.get("rent")), 0);
        assertEquals(newEnd, local(Customer.class, c.getId()).getLeaseTime());
        Bill first = firstBill(c.getId());
        assertEquals(1600.0, first.getRent(), 0);
        assertEquals(1600.0, num(serverRow("select rent from T_BILL where id=?", first.getId()).get("rent")), 0);
    }

    /** Moving out: the checkout bill is made, settled on the confirm screen, and the tenant becomes a past tenant. */
    @Test
    public void moveOutToPastTenant() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        moveOut(c);
        // The tenant moves from Customer/T_CUSTOMER to CustomerHistory/T_CUSTOMER_HISTORY under
        // the same id, with today as relieveDate.
        assertNull(local(Customer.class, c.getId()));
        assertNotNull(local(CustomerHistory.class, c.getId()));
        assertNull(serverRow("select * from T_CUSTOMER where id=?", c.getId()));
        Map<String, Object> past = serverRow("select * from T_CUSTOMER_HISTORY where id=?", c.getId());
        assertEquals("张三", past.get("customerName"));
        assertEquals(today, past.get("relieveDate"));
        // The checkout bill is the tenant's bill with billType 2, and it is settled: toAccount 1.
        Map<String, Object> clean = serverRow("select * from T_BILL where customerId=? and billType=2", c.getId());
        assertEquals(1, num(clean.get("toAccount")), 0);
    }

    /**
     * CustomerDetail ▸ 退租 (today) → checkout bill (the deposit goes back: its total is minus the
     * deposit) → 退租, warned of the one unpaid bill → confirm screen → settled.
     */
    static void moveOut(Customer c) throws Exception {
        CustomerDetailActivity detail = launch(CustomerDetailActivity.class, new Intent().putExtra("customerId", c.getId())).get();
        waitFor("details", () -> shows(detail, "张三"));
        // tv_customer_tz starts the move-out; confirming its dialog starts BillDetailActivity with
        // the checkout bill.
        tap(detail, R.id.tv_customer_tz);
        customDialog("确定");
        BillDetailActivity bill = launch(BillDetailActivity.class, waitStarted(detail, BillDetailActivity.class)).get();
        waitBillShown(bill);
        // For a tenant with deposit 3000 the checkout total is -3000, the deposit going back.
        assertEquals(-c.getDeposit(), bill.bill.getTotalMeoney(), 0);
        tap(bill, R.id.tv_bill_clear);
        // The first bill is still unpaid, so clearing warns of one unpaid bill before it goes on.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("还有1张账单未到账，确定要退房清算吗？"));
        customDialog("确定");
        forResult(bill, RoomCheckOutSureActivity.class, sure -> {
            // The confirm screen is saved only once tv_sure is enabled and a payment method has
            // been loaded into tv_receiptPath.
            waitFor("ready", () -> sure.findViewById(R.id.tv_sure).isEnabled());
            waitFor("payment methods", () -> !((SuperTextView) sure.findViewById(R.id.tv_receiptPath)).getRightString().isEmpty());
            tap(sure, R.id.btn_head_right);
        });
        waitFor("moved out", () -> "退租成功".equals(toast()));
    }

    /** A move-out that also deletes the tenant's contact waits for the contact permissions, then deletes it and closes. */
    @Test
    public void moveOutDeletesContactOnceAllowed() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        // setImportPhone(1) turns on the contact step, and contactsWith(7) prepares the contacts
        // that the confirm screen works on.
        Config.setImportPhone(1);
        org.robolectric.shadows.ShadowContentResolver contacts = contactsWith(7);
        RoomCheckOutSureActivity sure = launch(RoomCheckOutSureActivity.class,
                new Intent().putExtra("phoneNum", "13800001111").putExtra("customerId", c.getId())).get();
        waitFor("ready", () -> sure.findViewById(R.id.tv_sure).isEnabled());
        ((android.widget.RadioButton) sure.findViewById(R.id.rb_yes)).setChecked(true);
        // With rb_yes chosen, saving first asks for the contact permissions, and the screen stays
        // open until grantAsked answers the request.
        tap(sure, R.id.btn_head_right);
        assertFalse(sure.isFinishing());
        grantAsked(sure);
        assertTrue(sure.isFinishing());
        // After the grant the screen finishes with RESULT_OK; its first operation on the contacts
        // authority targets raw contact 7, the id given to contactsWith.
        assertEquals(Activity.RESULT_OK, shadowOf(sure).getResultCode());
        assertEquals(android.content.ContentUris.withAppendedId(android.provider.ContactsContract.RawContacts.CONTENT_URI, 7),
                contacts.getContentProviderOperations(android.provider.ContactsContract.AUTHORITY).get(0).getUri());
    }

    /** A tenant moves to another room of the house. */
    @Test
    public void changeRoom() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101", "102");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        CustomerDetailActivity detail = launch(CustomerDetailActivity.class, new Intent().putExtra("customerId", c.getId())).get();
        waitFor("details", () -> shows(detail, "张三"));
        tap(detail, R.id.tv_customer_hf);
        ChangeHouseActivity pick = launch(ChangeHouseActivity.class, waitStarted(detail, ChangeHouseActivity.class)).get();
        waitFor("rooms", () -> shows(pick, "102"));
        // The target room is picked through its row in rv_room that shows "102".
        click(row(pick.findViewById(R.id.rv_room), "102"));
        CustomerChangeHouseDetailActivity change = launch(CustomerChangeHouseDetailActivity.class,
                waitStarted(pick, CustomerChangeHouseDetailActivity.class)).get();
        // The change screen starts with the current rent of 1500.00, which is then replaced by
        // 1600.
        waitFor("amounts", () -> "1500.00".equals(((TextView) change.findViewById(R.id.et_customer_rent_new)).getText().toString()));
        setText(change, R.id.et_customer_rent_new, "1600");
        tap(change, R.id.tv_change_confirm);
        customDialog("确定");
        waitFor("moved", () -> toast() != null && toast().startsWith("租客已换房到"));
        // The toast names the new room as house-room.
        assertEquals("租客已换房到幸福小区-102", toast());
        Map<String, Object> t = serverRow("select * from T_CUSTOMER where id=?", c.getId());
        // The tenant keeps its id but points at the second room with rent 1600, and its earliest
        // bill takes 1600 too.
        assertEquals(rooms.get(1), t.get("roomId"));
        assertEquals(1600.0, num(t.get("rent")), 0);
        assertEquals(rooms.get(1), local(Customer.class, c.getId()).getRoomId());
        Bill open = firstBill(c.getId());
        assertEquals(1600.0, num(serverRow("select rent from T_BILL where id=?", open.getId()).get("rent")), 0);
    }

    /** Paying the first bill brings up the due rent increase; confirming it raises the rent of the tenant and the next bill. */
    @Test
    public void applyDueRentIncrease() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1000", "2000");
        tap(add, R.id.ll_rent_increasing);
        // With rent 1000 the rule raises the rent by 100 to 1100, and its date is set to a month
        // after today, the start of the second bill.
        forResult(add, CustomerRentIncreasingActivity.class, r -> {
            tap(r, R.id.ll_add_increasing);
            // due from the second month on
            ((TextView) r.findViewById(R.id.tv_rent_time)).setText(CalendarUtils.addMonth(today, 1));
            tap(r, R.id.btn_head_right);
        });
        Customer c = (Customer) saveFees(add, null).getSerializableExtra("customer");
        Bill first = firstBill(c.getId());
        // The bill screen gets the bill id, plus the tenant, room and house read from the local
        // database, as extras.
        BillDetailActivity bill = launch(BillDetailActivity.class, new Intent().putExtra("billId", first.getId())
                .putExtra("customer", local(Customer.class, c.getId()))
                .putExtra("room", DataBaseHelper.getDbUtils().findById(Room.class, rooms.get(0)))
                .putExtra("house", DataBaseHelper.getDbUtils().selector(House.class).findFirst())).get();
        waitBillShown(bill);
        tap(bill, R.id.tv_bill_toaccount);
        // The first bill is paid on BillToAccountActivity once a payment method is loaded; back on
        // the bill screen, the rent-increase popup comes up.
        forResult(bill, BillToAccountActivity.class, pay -> {
            waitFor("payment methods", () -> !((SuperTextView) pay.findViewById(R.id.tv_receiptPath)).getRightString().isEmpty());
            tap(pay, R.id.btn_head_right);
        });
        waitFor("rent increase popup", () -> bill.billRentIpView != null && bill.billRentIpView.isShowing());
        click(bill.billRentIpView.findViewById(R.id.tv_rentip_confirm));
        // Confirming the popup makes the next bill; the tenant's rent becomes 1100, the rule's
        // IsRemind becomes 2, and the bill starting a month after today has rent 1100.
        waitFor("next bill", () -> "已生成下期账单".equals(toast()));
        assertEquals(1100.0, num(serverRow("select rent from T_CUSTOMER where id=?", c.getId()).get("rent")), 0);
        Map<String, Object> rule = serverRow("select * from T_RentIP where TenantId=?", c.getId());
        assertEquals(2, num(rule.get("IsRemind")), 0);
        Map<String, Object> next = serverRow("select * from T_BILL where customerId=? and rentStart=?", c.getId(), CalendarUtils.addMonth(today, 1));
        assertEquals(1100.0, num(next.get("rent")), 0);
        assertEquals(1100.0, local(Customer.class, c.getId()).getRent(), 0);
    }

    /** The bind invitation shows the tenant's QR code from the server and keeps asking whether the tenant bound. */
    @Test
    public void inviteToBind() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        CustomerDetailActivity detail = launch(CustomerDetailActivity.class, new Intent().putExtra("customerId", c.getId())).get();
        waitFor("details", () -> shows(detail, "邀请租客绑定"));
        tap(detail, R.id.tv_customer_bind);
        CustomerRequestBindActivity bind = launch(CustomerRequestBindActivity.class, waitStarted(detail, CustomerRequestBindActivity.class)).get();
        // qrCodeUrl is private, so reflection reads it until the screen has fetched it.
        java.lang.reflect.Field url = CustomerRequestBindActivity.class.getDeclaredField("qrCodeUrl");
        url.setAccessible(true);
        waitFor("QR code", () -> {
            try {
                return url.get(bind) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        String qr = (String) url.get(bind);
        // The URL is fetched for real: a PNG file starts with one byte followed by the letters
        // "PNG", so bytes 1 to 3 are compared.
        java.net.HttpURLConnection png = (java.net.HttpURLConnection) new java.net.URL(qr).openConnection();
        byte[] head = new byte[4];
        assertEquals(4, png.getInputStream().read(head));
        assertEquals("PNG", new String(head, 1, 3));
        // Four seconds of main-looper time let the binding checks run; with nothing bound on the
        // server, the screen stays open and the local status stays 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertFalse(bind.isFinishing());   // no tenant binds here
        assertEquals(0, local(Customer.class, c.getId()).getTenantBindStatus());
    }

    /** A bind invitation that fetches its QR code keeps a single check going: the binding is announced once. */
    @Test
    public void bindInvitationAnnouncesTheBindingOnce() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        // The receiver counts into a one-element array because an inner class cannot reassign a
        // local it captures.
        int[] announced = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0]++;
            }
        }, new IntentFilter(Constants.CustomerBind));
        CustomerRequestBindActivity bind = launch(CustomerRequestBindActivity.class, new Intent().putExtra("customerId", c.getId())).get();
        settleAppThreads();   // the QR code is fetched, the first check answered
        RentServer.store().exec(uid(), "update T_CUSTOMER set tenantBindStatus=1 where id=?", c.getId());
        runPolling(8);
        // After the server binding the screen finishes, and the receiver has counted exactly one
        // CustomerBind broadcast.
        assertTrue(bind.isFinishing());
        assertEquals(1, announced[0]);
    }

    /** A bind invitation closed while its first check is under way checks no more: a later binding is not taken up by it. */
    @Test
    public void closedBindInvitationStopsChecking() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        // The QR code is fetched through CustomerApi beforehand and passed in the intent, so the
        // screen starts with its code already known.
        String qr = AppUtils.getStrByJson(CustomerApi.getQrCodeUrl(false, c.getId(), AppApi.URL_BIND_CUSTOMER).content, "qrCodeUrl");
        synchronized (RentServer.store()) {   // the server answers the first check only once the screen is gone
            // The screen is launched, finished and destroyed inside the block; any server thread
            // that needs the same store monitor has to wait until the block ends.
            ActivityController<CustomerRequestBindActivity> bind = launch(CustomerRequestBindActivity.class,
                    new Intent().putExtra("customerId", c.getId()).putExtra("qrCodeUrl", qr));
            bind.get().finish();
            bind.pause().stop().destroy();
        }
        settleAppThreads();
        RentServer.store().exec(uid(), "update T_CUSTOMER set tenantBindStatus=1 where id=?", c.getId());
        runPolling(8);
        // Only after the block does the first check get its answer; the later polling, with the
        // binding set on the server, must not reach the local tenant.
        assertEquals(0, local(Customer.class, c.getId()).getTenantBindStatus());
    }

    /** Runs the main looper second by second, letting the app's requests of each second end. */
    static void runPolling(int seconds) {
        // Each pass runs one second of looper time, then settleAppThreads, so a request posted in
        // that second has finished before the next second is run.
        for (int i = 0; i < seconds; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            settleAppThreads();
        }
    }

    /** A tenant bound on WeChat (its side is outside: the server is told here) is unbound from the details. */
    @Test
    public void unbind() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        // The binding is set on the server only, because the tenant's side is not part of the app.
        RentServer.store().exec(uid(), "update T_CUSTOMER set tenantBindStatus=1 where id=?", c.getId());
        // the room screen takes the binding status from the server
        launch(CustomerListActivity.class, new Intent().putExtra("roomId", rooms.get(0)));
        // CustomerListActivity copies the server status into the local tenant, and the test waits
        // for that before going on.
        waitFor("bound here", () -> {
            try {
                return local(Customer.class, c.getId()).getTenantBindStatus() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the room screen is done writing the status it read (and reloading on its broadcast)
        settleAppThreads();
        // The idle between the two settles runs what the first settle posted, and the second
        // settle waits for the work that this started.
        idle();
        settleAppThreads();
        CustomerDetailActivity detail = launch(CustomerDetailActivity.class, new Intent().putExtra("customerId", c.getId())).get();
        waitFor("details", () -> shows(detail, "解除绑定"));
        // With the tenant bound, tv_customer_bind unbinds instead of inviting.
        tap(detail, R.id.tv_customer_bind);
        waitFor("unbound", () -> "解绑成功".equals(toast()));
        settleAppThreads();
        // Both the server and the local status are 0 afterwards, and the details offer the
        // invitation again.
        assertEquals(0, num(serverRow("select tenantBindStatus from T_CUSTOMER where id=?", c.getId()).get("tenantBindStatus")), 0);
        assertEquals(0, local(Customer.class, c.getId()).getTenantBindStatus());
        assertTrue(shows(detail, "邀请租客绑定"));
    }

    /** Deleting a tenant from the room screen (swipe ▸ 删除) removes it with its bills. */
    @Test
    public void deleteTenant() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        // The first bill's id is kept before the delete, because firstBill can no longer find the
        // bill afterwards.
        String billId = firstBill(c.getId()).getId();
        CustomerListActivity list = launch(CustomerListActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        waitFor("tenant row", () -> shows(list, "张三"));
        // The delete button is taken from the row of rv_customers that shows "张三"; the dialog's
        // negative action is what confirms the delete.
        click(inRow(list.findViewById(R.id.rv_customers), "张三", R.id.btn_del));
        idle();
        materialDialog(DialogAction.NEGATIVE);
        waitFor("deleted", () -> !shows(list, "张三"));
        // The tenant and its bill are gone from the server and from the local database.
        assertNull(serverRow("select * from T_CUSTOMER where id=?", c.getId()));
        assertNull(serverRow("select * from T_BILL where id=?", billId));
        assertNull(local(Customer.class, c.getId()));
        assertNull(local(Bill.class, billId));
    }

    /** The tenant overview lists the tenant under its house and opens its bills. */
    @Test
    public void tenantOverview() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        IndexTenantListActivity overview = launch(IndexTenantListActivity.class, new Intent()).get();
        waitFor("tenants", () -> shows(overview, "张三"));
        assertTrue(shows(overview, "幸福小区"));
        // Clicking the tenant's row in vp_show starts BillListActivity with that tenant's id.
        click(row(overview.findViewById(R.id.vp_show), "张三"));
        Intent bills = waitStarted(overview, BillListActivity.class);
        assertEquals(c.getId(), bills.getStringExtra("customerId"));
        BillListActivity list = launch(BillListActivity.class, bills).get();
        // 4,500.00 is the first bill's rent of 1500 plus the deposit of 3000, shown with a
        // thousands separator.
        waitShows(list, "4,500.00");
    }

    /** Past tenants list the tenant who moved out, open its bills, and delete it. */
    @Test
    public void pastTenants() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        Customer c = checkIn(rooms.get(0), "张三", "13800001111", "1500", "3000");
        moveOut(c);
        CustomerHistoryActivity history = launch(CustomerHistoryActivity.class, new Intent()).get();
        waitFor("past tenants", () -> shows(history, "张三"));
        // fl_content is the row's content area: clicking it opens the past tenant's bills, while
        // btn_del in the same row deletes the tenant.
        click(inRow(history.findViewById(R.id.rv_tenants), "张三", R.id.fl_content));
        Intent bills = waitStarted(history, BillListHistoryActivity.class);
        BillListHistoryActivity list = launch(BillListHistoryActivity.class, bills).get();
        waitFor("bills", () -> shows(list, "张三"));

        click(inRow(history.findViewById(R.id.rv_tenants), "张三", R.id.btn_del));
        idle();
        // As in deleteTenant, the negative action confirms; the past tenant is then gone from the
        // server and from the local database.
        materialDialog(DialogAction.NEGATIVE);
        waitFor("deleted", () -> !shows(history, "张三"));
        assertNull(serverRow("select * from T_CUSTOMER_HISTORY where id=?", c.getId()));
        assertNull(local(CustomerHistory.class, c.getId()));
    }

    /** The rents of the selected tenants go up by 10%, with their unpaid rent bills; the app syncs them in. */
    @Test
    public void batchRentChange() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101", "102");
        Customer a = checkIn(rooms.get(0), "张三", "13800001111", "1000", "1000");
        Customer b = checkIn(rooms.get(1), "李四", "13800002222", "2000", "2000");
        IndexTenantListActivity overview = launch(IndexTenantListActivity.class, new Intent()).get();
        tap(overview, R.id.iv_rent_batch);
        RentChangeSelectTenantsActivity select = launch(RentChangeSelectTenantsActivity.class,
                waitStarted(overview, RentChangeSelectTenantsActivity.class)).get();
        waitFor("tenants", () -> shows(select, "李四"));
        // Clicking the house row selects its tenants, so both 张三 and 李四 are changed.
        click(row(select.findViewById(R.id.rv_tenants), "幸福小区"));
        tap(select, R.id.tv_save);
        RentBatchChangeActivity change = launch(RentBatchChangeActivity.class, waitStarted(select, RentBatchChangeActivity.class)).get();
        // rb_scale makes the value a percentage, so 10 turns 2000 into 2200.00 and 1000 into 1100.
        tap(change, R.id.rb_scale);
        setText(change, R.id.et_change_value, "10");
        waitShows(change, "2200.00");
        tap(change, R.id.tv_save);
        waitFor("synced", () -> "修改成功".equals(toast()));
        assertEquals(1100.0, num(serverRow("select rent from T_CUSTOMER where id=?", a.getId()).get("rent")), 0);
        assertEquals(2200.0, num(serverRow("select rent from T_CUSTOMER where id=?", b.getId()).get("rent")), 0);
        // Once the success toast shows, 李四's local tenant and earliest bill also read 2200.
        assertEquals(2200.0, local(Customer.class, b.getId()).getRent(), 0);
        assertEquals(2200.0, firstBill(b.getId()).getRent(), 0);
    }

    /** Leases ending within the first window are listed; turning the reminder on is stored on the server. */
    @Test
    public void leaseExpiry() throws Exception {
        List<String> rooms = accountWithRooms("幸福小区", "101");
        CustomerAddActivity add = launch(CustomerAddActivity.class, new Intent().putExtra("roomId", rooms.get(0))).get();
        fillTenant(add, "张三", "13800001111", "1500", "3000");
        tap(add, R.id.tv_3);   // a three-month lease
        saveFees(add, null);
        // MainActivity is launched so that the expiry windows get stored in Config under
        // "TenantsExpire"; the list is opened only after they are there.
        launch(MainActivity.class, new Intent());
        waitFor("expiry windows", () -> Config.getBeanInfo("TenantsExpire") != null);
        LeaseExpireActivity expiry = launch(LeaseExpireActivity.class, new Intent()).get();
        waitFor("leases", () -> shows(expiry, "张三"));
        SuperTextView remind = expiry.findViewById(R.id.stv_expire);
        // The reminder starts off; turning it on is stored on the server as the ExpireSet1 setting
        // of the account's owner, whose JSON holds "IsRemind":1.
        assertFalse(remind.getSwitchIsChecked());
        remind.setSwitchIsChecked(true);
        waitFor("stored", () -> {
            Map<String, Object> s = RentServer.store().one("select Value from settings where Name='ExpireSet1' and UserId="
                    + "(select Owner from users where LoginName=?)", "+86 " + phone);
            return s != null && s.get("Value").toString().contains("\"IsRemind\":1");
        });
    }

    /** Leaving the expiry list while it reloads after a tenant change: the late result is dropped. */
    @Test
    public void leaseExpiryClosedWhileReloading() throws Exception {
        accountWithRooms("幸福小区", "101");
        launch(MainActivity.class, new Intent());
        waitFor("expiry windows", () -> Config.getBeanInfo("TenantsExpire") != null);
        ActivityController<LeaseExpireActivity> expiry = launch(LeaseExpireActivity.class, new Intent());
        // The list's first load is settled before CustomerUpdate is sent; sendBroadcastSync
        // delivers it at once, and the list starts a reload.
        settleAppThreads();
        LocalBroadcastManager.getInstance(expiry.get()).sendBroadcastSync(new Intent(Constants.CustomerUpdate));
        // The screen is destroyed while that reload is under way; the settle and idle then deliver
        // the late result, and the test passes if that throws nothing.
        expiry.pause().stop().destroy();
        settleAppThreads();
        idle();
    }
}
