/*
 * Robolectric tests that drive the app's house, room and listing screens as a user would, then
 * check the outcome in two places: the rows the in-process RentServer holds, and the app's local
 * DAOs. The static helpers at the top do three kinds of work. Some build data through the app's
 * own API and DAO calls (addGridHouse, checkIn, addOwner). Some walk screens by launching an
 * activity from the intent its caller started and replaying its result with receiveResult
 * (pickAddress, pickRegion, publish). The rest read server rows under the account's owner id or
 * read list rows as their adapters build them. Most tests start with registerAndDownload before
 * any helper touches the server, because uid() needs the account's access token.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.AddressSearchActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerInActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.activity.house.ForRentPerActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomDetailActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomItemAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomItemsActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomPublicItemManageActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomPublicItemSelectActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomsSelectActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.activity.quick.RoomUnusedActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.ForRentsActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.RoomForRentSelectActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomPublicItemDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.fragment.house.HouseMainFragment;
import brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView;
import server.RentServer;

/** Houses, rooms and listings, each job run as a user runs it. */
public class HouseJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers (shared with HouseRulesTest)

    /**
     * Picks an address as the user does when the map service is not here: the row opens the map
     * screen, whose detail-address dialog takes the text; the result goes back to the form.
     */
    static void pickAddress(Activity form, int rowId, String address) {
        // The tap goes through click, which clears the app's last-tap time so the row is not
        // dropped as a repeat; the map screen's intent is then kept because the result must later
        // be matched to that exact request.
        click(form, rowId);
        Intent mapIntent = waitStarted(form, AddressAMapActivity.class);
        // The map screen is built from the very intent the form sent, so whatever extras the form
        // put in reach it unchanged.
        AddressAMapActivity map = launch(AddressAMapActivity.class, mapIntent).get();
        click(map, R.id.tv_add2);
        // The cast assumes the detail-address row opened a MaterialDialog; any other dialog fails
        // the test here with a ClassCastException.
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(address);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // A finishing map screen is the only sign that the typed address was accepted, so it is
        // checked before the result is read.
        assertTrue(map.isFinishing());
        // Robolectric does not pass results between activities by itself, so the map's result
        // intent is replayed into the form's onActivityResult as RESULT_OK; without this line the
        // form would never see the address.
        shadow(form).receiveResult(mapIntent, Activity.RESULT_OK, shadow(map).getResultIntent());
    }

    /** The id of the account's data on the server. */
    static int uid() {
        // Looks up the access token's user and returns that user's Owner value; the other server
        // helpers pass it ahead of their SQL. With no matching token row, get("Owner") is null and
        // intValue throws.
        return ((Number) RentServer.store().one("select Owner from users where Id=(select UserId from tokens"
                + " where Token=?)", Config.getAccessToken()).get("Owner")).intValue();
    }

    /**
     * Rooms come back by orderNum descending, ties by creation time; addGridHouse gives 101 the
     * highest orderNum, so a fresh grid house reads 101, 102, ...
     */
    static List<Map<String, Object>> serverRooms(String houseId) {
        return RentServer.store().query(uid(), "select * from T_ROOM where houseId=? order by orderNum desc, createTime", houseId);
    }

    /**
     * Returns null when no row matches, which is what the delete tests assert on.
     */
    static Map<String, Object> serverRow(String sql, Object... args) {
        return RentServer.store().one(uid(), sql, args);
    }

    /**
     * String.valueOf turns a missing roomName into the text "null" rather than throwing.
     */
    static List<String> names(List<Map<String, Object>> rows) {
        return rows.stream().map(r -> String.valueOf(r.get("roomName"))).collect(Collectors.toList());
    }

    /**
     * The local order of RoomDao.getList, compared with serverRooms to prove both sides agree.
     */
    static List<String> localRoomNames(House house) {
        return RoomDao.getList(house).stream().map(Room::getRoomName).collect(Collectors.toList());
    }

    static ShadowActivity shadow(Activity a) {
        return Shadows.shadowOf(a);
    }

    /** The main screen, on its house tab. */
    static HouseMainFragment houseTab(MainActivity main) {
        // The bottom bar's house button must be tapped and the main looper run before the house
        // fragment is attached; until then the search below finds nothing.
        main.findViewById(R.id.ll_barhouse).performClick();
        idle();
        // Returns the first HouseMainFragment the fragment manager holds, and fails the test if
        // there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HouseMainFragment) return (HouseMainFragment) f;
        }
        throw new AssertionError("no house tab");
    }

    /** The rows of a list view, as its adapter builds them. */
    static List<View> rows(ListView list) {
        while (true) {
            try {
                List<View> out = new ArrayList<>();
                // Each row is built fresh (a null convertView) rather than taken from the screen,
                // so rows off screen are included; the count is read again on every pass of the
                // loop, so a list that shrinks mid-read throws.
                for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getView(i, null, list));
                return out;
            } catch (IndexOutOfBoundsException refilling) {
                // the screen's worker thread is refilling the adapter's list: read it again
                idle();
            }
        }
    }

    /** Taps the row of the list that shows the text, once the list shows it. */
    static void tapRow(ListView list, String text) {
        // A one-slot array, because the lambda below cannot assign a local variable.
        int[] at = {-1};
        waitFor(text, () -> {
            List<View> rows = rows(list);
            // The loop does not stop at the first match, so when several rows show the text, the
            // last of them is tapped.
            for (int i = 0; i < rows.size(); i++) if (texts(rows.get(i)).contains(text)) at[0] = i;
            return at[0] >= 0;
        });
        // The row is tapped with no view, passing its position as both position and id, which is
        // all the app's item listeners are given here.
        list.performItemClick(null, at[0], at[0]);
        idle();
    }

    /**
     * Walks the region picker the activity started, tapping the named region on each level; the
     * region chosen on the last level goes back up to the activity.
     */
    static void pickRegion(Activity from, String... names) {
        // Each call handles one level: it launches the picker the caller started, taps one name
        // and recurses for the remaining names.
        Intent intent = waitStarted(from, AreaActivity.class);
        AreaActivity level = launch(AreaActivity.class, intent).get();
        tapRow(level.findViewById(R.id.lv_cities), names[0]);
        // Trace for ("上海市", "浦东新区"): level 1 taps 上海市 and starts level 2; level 2 taps 浦东新区,
        // finishes, and its result reaches level 1; level 1 then finishes too. Only after that
        // does the form below receive a result.
        if (names.length > 1) pickRegion(level, Arrays.copyOfRange(names, 1, names.length));
        // The assertion comes after the recursion because a level finishes only once the level
        // below it has handed back its choice; a one-name call checks a picker that finished on
        // its own tap.
        assertTrue(level.isFinishing());
        // The deepest choice travels up one receiveResult per level, so the caller gets the region
        // chosen on the last level.
        shadow(from).receiveResult(intent, Activity.RESULT_OK, shadow(level).getResultIntent());
    }

    /** Sets the pickers of the shown number-picker dialog (left, right; 0 = leave) and confirms it. */
    static void pick(int left, int right) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A value of 0 leaves a picker as it is. So pick(0, 2) sets only the right picker (the
        // floor count), and pick(3, 0) sets only the left one (rooms per floor).
        if (left > 0) ((NumberPicker) d.findViewById(R.id.np_left)).setValue(left);
        if (right > 0) ((NumberPicker) d.findViewById(R.id.np_right)).setValue(right);
        // These dialogs confirm through the view with id negativeButton; the same id confirms the
        // custom-item, take-off and photo-save dialogs below.
        d.findViewById(R.id.negativeButton).performClick();
        idle();
    }

    /** Title and text of the dialog shown last. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // For a MaterialDialog the text is the title, a space, then the content, or nothing after
        // the space when it has no content view, for example "提示 请输入房产名称".
        if (d instanceof MaterialDialog) {
            MaterialDialog m = (MaterialDialog) d;
            return m.getTitleView().getText() + " " + (m.getContentView() == null ? "" : m.getContentView().getText());
        }
        // Any other dialog gives every text in its window, joined by spaces.
        return String.join(" ", texts(d.getWindow().getDecorView()));
    }

    /** A tap, a while after the last one (the app ignores taps within a second of each other). */
    static void click(Activity a, int id) {
        // The id is looked up on the activity each time, so a view that a screen re-inflates is
        // still found.
        click(a.findViewById(id));
    }

    static void click(View v) {
        // AppUtils.lastClickTime is cleared before every tap so that the app's one-second guard
        // never treats consecutive taps in a test as a double tap; the looper is run afterwards so
        // the tap's effects are visible to the next line.
        AppUtils.lastClickTime = 0;
        v.performClick();
        idle();
    }

    /**
     * Sets the text directly, with no tap and no idle, so nothing reacts until a later click runs
     * the looper.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lays out a recycler view so that its rows exist. */
    static RecyclerView laidOut(RecyclerView rv) {
        // Exact measure specs of 1080 by 5000 pixels force a full layout; the height is large so
        // that every row of these short lists gets a view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        // Without this layout, findViewHolderForAdapterPosition returns null for every row.
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    static void clickRow(RecyclerView rv, int position) {
        AppUtils.lastClickTime = 0;
        // Throws a NullPointerException when the position has no laid-out holder, for example when
        // it is past the adapter's count.
        laidOut(rv).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * A house added as the floor-grid screens add it (HouseApi.addHouse, parseHoseAdd, HouseDao.save):
     * floors x rooms, named 101, 102, ... 201, ...
     */
    static House addGridHouse(String name, int floors, int rooms) {
        // Builds the house the way the floor-grid screens send it: house type 1, an empty room
        // prefix and manageType 0, the value the grid test later reads back from the server
        // (normal mode gives 1).
        House house = new House();
        house.setHouseName(name);
        house.setHouseType(1);
        house.setPrefix("");
        house.setManageType(0);
        house.setTotalFloor(floors);
        List<Room> list = new ArrayList<>();
        for (int f = 1; f <= floors; f++) {
            for (int i = 1; i <= rooms; i++) {
                Room room = new Room();
                // The floor is followed by a two-digit room number: floor 2, room 3 gives "203";
                // floor 1, room 12 gives "112".
                room.setRoomName(f + (i < 10 ? "0" : "") + i);
                room.setFloor(f);
                // orderNum counts down as rooms are added: for 1 x 3 rooms it is 3, 2, 1. Read by
                // orderNum descending, the rooms therefore come back 101, 102, 103.
                room.setOrderNum(floors * rooms - list.size());
                list.add(room);
            }
        }
        // The empty lists and empty string are the other parts of a house add that a grid house
        // here has none of.
        AppApi.AppApiResponse r = HouseApi.addHouse(house, new ArrayList<>(), new ArrayList<>(), list, new ArrayList<>(), "");
        assertSuccess(r.resultCode);
        // The server's answer is parsed into the same house and room objects before HouseDao.save,
        // so the local copy is stored with what the server returned; tests later read
        // house.getId() and room.getId() from these objects.
        HouseApi.parseHoseAdd(r.content.toString(), house, list, new ArrayList<>());
        assertTrue(HouseDao.save(house, list, new ArrayList<>(), new ArrayList<>()));
        // Kept on the house so that tests can pick rooms by index: index 0 is 101, index 1 is 102.
        house.roomList = list;
        return house;
    }

    /** A tenant checked in to the room on the check-in fee screen (from today, rent and deposit a month). */
    static Customer checkIn(House house, Room room, String name, double rent, double deposit) {
        Customer c = new Customer();
        c.setName(name);
        // A fixed phone, rent, deposit and lease span, paid once a month; only name, rent and
        // deposit vary between callers.
        c.setPhone("13800000000");
        c.setRoomId(room.getId());
        c.setRentalStartDate("2024-01-15");
        c.setLeaseTime("2025-01-14");
        c.setRent(rent);
        c.setDeposit(deposit);
        c.setPaymentNum(1);
        c.setPaymentPeriods("月");
        // The photo, identity and rent-item lists are given empty lists rather than left unset.
        c.pics = new ArrayList<>();
        c.identities = new ArrayList<>();
        c.rentIPList = new ArrayList<>();
        // The fee screen gets the house, the room and the unsaved tenant as extras, as the
        // check-in flow passes them.
        Intent in = new Intent().putExtra("house", house).putExtra("room", room).putExtra("customer", c);
        FeeTempSetActivity set = launch(FeeTempSetActivity.class, in).get();
        // Saving before the fee rows have loaded would act on an empty fee list, so the test waits
        // for the progress indicator to go first.
        waitFor("fee rows loaded", () -> !set.isShowProcess());
        click(set, R.id.tv_save);
        // Waiting for CustomerInActivity to start marks the end of the save; that screen is never
        // launched here. The callers' later counts show the tenant as already present.
        waitStarted(set, CustomerInActivity.class);
        return c;
    }

    /** An owner who lets the rooms to the landlord, added as the owner screen adds one (OwnerApi, OwnerDao). */
    static int addOwner(House house, Room room, String name) {
        brivario.project.rentalhouse.app.entity.Owner o = new brivario.project.rentalhouse.app.entity.Owner();
        o.setOwnerName(name);
        o.setMobleNumber("13900000001");
        o.setPaymentNum(1);
        // Paid once per period, with rent 3000, and a first bill covering one month at the same
        // rent.
        o.setPaymentPeriods(2);
        o.setRentMoney(3000);
        o.setBeginRental("2024-01-01");
        o.setEndRental("2026-12-31");
        o.setHouseID(house.getId());
        o.setRoomType(0);
        brivario.project.rentalhouse.app.entity.OwnerBill bill = new brivario.project.rentalhouse.app.entity.OwnerBill();
        bill.setRent(3000);
        bill.setBillDate("2024-01-01");
        bill.setRentStart("2024-01-01");
        bill.setRentENd("2024-01-31");
        ArrayList<brivario.project.rentalhouse.app.entity.OwnerHouse> rooms = new ArrayList<>();
        // Links the owner to this one room of this house; the room screen's 业主 entry depends on
        // that link.
        brivario.project.rentalhouse.app.entity.OwnerHouse oh = new brivario.project.rentalhouse.app.entity.OwnerHouse();
        oh.setHouseId(house.getId());
        oh.setRoomId(room.getId());
        rooms.add(oh);
        // The same objects go first to the server; the owner and bill ids it returns are written
        // back onto them before the local save, so both copies share ids.
        AppApi.AppApiResponse r = brivario.project.rentalhouse.app.appapi.OwnerApi.addOwner(o, bill, rooms);
        assertSuccess(r.resultCode);
        brivario.project.rentalhouse.app.appapi.OwnerApi.OwnerAddResult added =
                brivario.project.rentalhouse.app.appapi.OwnerApi.parseAddOwner(r.content.toString());
        o.setOwnerId(added.ownerId);
        bill.setOwnerBillId(added.ownerBillId);
        bill.setOwnerId(added.ownerId);
        assertTrue(brivario.project.rentalhouse.app.dao.OwnerDao.addOwner(o, bill, rooms));
        // This id is what the room screen must pass to the owner detail screen.
        return added.ownerId;
    }

    /** The room list of the house, opened from the house tab, loaded. */
    static RoomListActivity roomList(House house) {
        RoomListActivity a = launch(RoomListActivity.class, new Intent().putExtra("house", house)).get();
        // The loading view going to GONE marks the end of the room list's load; rows read earlier
        // may be missing.
        waitFor("room list", () -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return a;
    }

    /** The room screen (tenants and room actions) of a room, loaded. */
    static CustomerListActivity roomScreen(String roomId) {
        CustomerListActivity a = launch(CustomerListActivity.class, new Intent().putExtra("roomId", roomId)).get();
        waitFor("room screen", () -> !a.isShowProcess());
        return a;
    }

    /** Publishes a room for rent on the room update screen (as the room list's 招租 opens it). */
    static void publish(House house, Room room, String contact, String tel) {
        // currRoomStatus 1 is the value the room list's 招租 passes, which makes the update screen
        // show its listing fields.
        RoomUpdateActivity up = launch(RoomUpdateActivity.class, new Intent().putExtra("houseId", house.getId())
                .putExtra("roomId", room.getId()).putExtra("currRoomStatus", 1)).get();
        waitFor("room loaded", () -> !up.isShowProcess());
        // The address row is filled only when the screen shows it, through the same map flow a
        // user would take.
        if (up.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE) pickAddress(up, R.id.ll_address, "人民路1号");
        type(up, R.id.et_contact, contact);
        type(up, R.id.et_tel, tel);
        click(up, R.id.tv_release);
        // The screen finishing is the sign that the listing was accepted.
        waitFor("published", () -> up.isFinishing());
    }

    // ------------------------------------------------------------------ houses

    /** The house tab lists the houses, newest first, each with its room and free-room counts. */
    @Test
    public void browseHousesWithCounts() {
        // 甲楼 is added first with one of its two rooms let; 乙楼 is added second with its single room
        // free.
        registerAndDownload();
        House a = addGridHouse("甲楼", 1, 2);
        checkIn(a, a.roomList.get(0), "张三", 1000, 1000);
        addGridHouse("乙楼", 1, 1);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        HouseMainFragment tab = houseTab(main);
        ListView list = tab.getView().findViewById(R.id.list_house);
        waitFor("two houses", () -> list.getAdapter().getCount() == 2);
        List<String> shown = rows(list).stream().map(v -> String.join(" ", texts(v))).collect(Collectors.toList());
        // Newest first, so 乙楼 takes row 0: one room, one free. 甲楼 has two rooms with one of them
        // let, so one is free as well.
        assertTrue(shown.toString(), shown.get(0).startsWith("乙楼 共1间住宅，空置1间"));
        assertTrue(shown.toString(), shown.get(1).startsWith("甲楼 共2间住宅，空置1间"));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.ll_empty).getVisibility());
    }

    /**
     * House ▸ add (the empty list's add) ▸ floor-grid mode, 2 floors x 3 rooms, prefix A ▸
     * the grid ▸ one configuration (rent 1500, applied to floor 1) ▸ save: the house and its six
     * rooms are on the server and in the local DB, and the room list opens.
     */
    @Test
    public void addHouseInFloorGridMode() {
        registerAndDownload();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        HouseMainFragment tab = houseTab(main);
        // Waits for the empty view so the add button under it exists and the list has finished
        // loading.
        waitFor("empty house list", () -> tab.getView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        tab.getView().findViewById(R.id.ll_empty_add_house).performClick();

        HouseAddActivity add = launch(HouseAddActivity.class, waitStarted(main, HouseAddActivity.class)).get();
        type(add, R.id.et_house_name, "阳光公寓");
        ((ToggleButton) add.findViewById(R.id.tb_addMore)).setChecked(true);
        click(add, R.id.ll_floor_total);
        // Two floors on the right picker, then three rooms per floor on the left, which makes 2 x
        // 3 = 6 rooms.
        pick(0, 2);
        click(add, R.id.ll_floor_num);
        pick(3, 0);
        // The prefix goes in front of every generated name: A101 ... A203.
        type(add, R.id.tv_floor_prefix, "A");
        click(add, R.id.btn_head_right);

        RoomsSelectActivity grid = launch(RoomsSelectActivity.class, waitStarted(add, RoomsSelectActivity.class)).get();
        // The grid is confirmed as generated, with no rooms changed.
        click(grid, R.id.btn_head_right);
        RoomItemsActivity configs = launch(RoomItemsActivity.class, waitStarted(grid, RoomItemsActivity.class)).get();

        // one configuration, applied to the rooms of floor 1
        click(configs, R.id.ll_add);
        Intent configIntent = waitStarted(configs, RoomItemAddActivity.class);
        RoomItemAddActivity config = launch(RoomItemAddActivity.class, configIntent).get();
        type(config, R.id.et_rent, "1500");
        click(config, R.id.ll_room_apply);
        RoomsSelectActivity apply = launch(RoomsSelectActivity.class, waitStarted(config, RoomsSelectActivity.class)).get();
        // Ticks the first row of the selection grid, which the test's expectations make floor 1:
        // A101 to A103 get the configuration.
        clickRow(apply.findViewById(R.id.rv_rooms), 0);
        click(apply, R.id.btn_head_right);
        // A fresh intent naming the same activity class works here because Robolectric matches the
        // request by its filter (the component), not by its extras.
        shadow(config).receiveResult(new Intent(config, RoomsSelectActivity.class), Activity.RESULT_OK,
                shadow(apply).getResultIntent());
        click(config, R.id.btn_head_right);
        // The configuration screen's result is replayed with the intent it was really started
        // with, so the list of configurations receives the new one.
        shadow(configs).receiveResult(configIntent, Activity.RESULT_OK, shadow(config).getResultIntent());

        click(configs, R.id.btn_head_right);
        // The saved house comes back in the room list's start intent, already carrying its server
        // id.
        House house = (House) waitStarted(configs, RoomListActivity.class).getSerializableExtra("house");

        Map<String, Object> h = serverRow("select * from T_HOUSE where id=?", house.getId());
        assertEquals("阳光公寓", h.get("houseName"));
        assertEquals(0, ((Number) h.get("manageType")).intValue());
        List<Map<String, Object>> rooms = serverRooms(house.getId());
        assertEquals(List.of("A101", "A102", "A103", "A201", "A202", "A203"), names(rooms));
        for (Map<String, Object> r : rooms) {
            double rent = ((Number) r.get("rent")).doubleValue();
            // Only the rooms of floor 1 (names starting A1) carry rent 1500; the others keep 0,
            // which shows the configuration applied to the chosen rooms only.
            assertEquals(r.get("roomName").toString(), r.get("roomName").toString().startsWith("A1") ? 1500 : 0, rent, 0.001);
        }
        assertEquals(List.of("A101", "A102", "A103", "A201", "A202", "A203"), localRoomNames(house));
        // The same first id on both sides shows that the local rooms were saved with the server's
        // ids and in the same order.
        assertEquals(rooms.get(0).get("id"), RoomDao.getList(house).get(0).getId());
    }

    /**
     * Add in normal mode: an empty name is refused on the house form, an empty room name on
     * the room form; then the house, under the name last typed on the room form, with its first
     * room (301, rent 800) is saved.
     */
    @Test
    public void addHouseInNormalMode() {
        registerAndDownload();
        HouseAddActivity add = launch(HouseAddActivity.class, new Intent()).get();
        click(add, R.id.btn_head_right);
        // An empty house name stops at a dialog, and nothing is started.
        assertEquals("提示 请输入房产名称", dialogText());
        assertNull(shadow(add).getNextStartedActivity());
        type(add, R.id.et_house_name, "幸福小区");
        click(add, R.id.btn_head_right);

        RoomAddActivity room = launch(RoomAddActivity.class, waitStarted(add, RoomAddActivity.class)).get();
        // The room form fills its own house-name field from the house form, asynchronously, so the
        // test waits for it before typing over it.
        waitFor("house name", () -> "幸福小区".equals(((EditText) room.findViewById(R.id.et_house_name)).getText().toString()));
        click(room, R.id.tv_save);
        assertEquals("请输入房间名称", toast());
        // The name typed here replaces the one from the house form; the server row below must show
        // 幸福家园, not 幸福小区.
        type(room, R.id.et_house_name, "幸福家园");
        type(room, R.id.et_room_name, "301");
        type(room, R.id.et_rent, "800");
        click(room, R.id.tv_save);
        House house = (House) waitStarted(room, RoomListActivity.class).getSerializableExtra("house");

        Map<String, Object> h = serverRow("select * from T_HOUSE where id=?", house.getId());
        assertEquals("幸福家园", h.get("houseName"));
        // manageType 1 is what normal mode saves, against 0 for the grid.
        assertEquals(1, ((Number) h.get("manageType")).intValue());
        List<Map<String, Object>> rooms = serverRooms(house.getId());
        assertEquals(List.of("301"), names(rooms));
        assertEquals(800, ((Number) rooms.get(0).get("rent")).doubleValue(), 0.001);
        assertEquals(rooms.get(0).get("id"), RoomDao.getList(house).get(0).getId());
        assertEquals(800, RoomDao.getList(house).get(0).getRent(), 0.001);
    }

    /**
     * The address: the map screen opens (the map service is not here), an empty address is
     * refused, and the address typed in its detail dialog goes back to the house and the server.
     * The city: 所在城市 walks province ▸ city ▸ district, a municipality straight to its districts;
     * the house is saved with the region on the server and locally.
     */
    @Test
    public void pickTheHouseAddress() {
        registerAndDownload();
        HouseAddActivity add = launch(HouseAddActivity.class, new Intent()).get();
        type(add, R.id.et_house_name, "河畔花园");
        click(add, R.id.stv_address);
        AddressAMapActivity map = launch(AddressAMapActivity.class, waitStarted(add, AddressAMapActivity.class)).get();
        // An empty address on the map screen's own confirm is refused with a toast.
        type(map, R.id.et_address, "");
        click(map, R.id.tv_add);
        assertEquals("地址不能为空", toast());
        pickAddress(add, R.id.stv_address, "滨江路88号");
        assertTrue(texts(add.findViewById(R.id.stv_address)).contains("滨江路88号"));
        click(add, R.id.stv_city);
        // A municipality takes two levels (city, then district); a province takes three. The
        // second pick overwrites the first, so the saved region is the province one.
        pickRegion(add, "上海市", "浦东新区");
        assertTrue(texts(add.findViewById(R.id.stv_city)).contains("上海市浦东新区"));
        click(add, R.id.stv_city);
        pickRegion(add, "浙江省", "杭州市", "西湖区");
        assertTrue(texts(add.findViewById(R.id.stv_city)).contains("浙江省杭州市西湖区"));

        click(add, R.id.btn_head_right);
        RoomAddActivity room = launch(RoomAddActivity.class, waitStarted(add, RoomAddActivity.class)).get();
        type(room, R.id.et_room_name, "1");
        click(room, R.id.tv_save);
        House house = (House) waitStarted(room, RoomListActivity.class).getSerializableExtra("house");
        Map<String, Object> h = serverRow("select * from T_HOUSE where id=?", house.getId());
        // The saved row carries the typed address and the last region picked, split into province,
        // city and district.
        assertEquals(List.of("滨江路88号", "浙江省", "杭州市", "西湖区"), List.of(h.get("address"), h.get("province"), h.get("city"), h.get("district")));
        House local = HouseDao.getById(house.getId());
        assertEquals(List.of("浙江省", "杭州市", "西湖区"), List.of(local.getProvince(), local.getCity(), local.getDistrict()));
    }

    /** A new house: the address typed on the map screen and confirmed there goes back to the form. */
    @Test
    public void confirmTheTypedAddressOnTheMap() {
        registerAndDownload();
        HouseAddActivity add = launch(HouseAddActivity.class, new Intent()).get();
        click(add, R.id.stv_address);
        Intent mapIntent = waitStarted(add, AddressAMapActivity.class);
        AddressAMapActivity map = launch(AddressAMapActivity.class, mapIntent).get();
        type(map, R.id.et_address, "滨江路88号");
        // tv_add confirms the text of the screen's own field, unlike pickAddress, which goes
        // through the detail dialog.
        click(map, R.id.tv_add);
        assertTrue(map.isFinishing());
        // The result is handed back by hand, as Robolectric does not deliver it.
        shadow(add).receiveResult(mapIntent, Activity.RESULT_OK, shadow(map).getResultIntent());
        assertTrue(texts(add.findViewById(R.id.stv_address)).contains("滨江路88号"));
    }

    /** A failed map lookup (network error, no address) leaves the screen and the typed address as they are. */
    @Test
    public void failedMapLookupKeepsTheAddress() throws Exception {
        // No registerAndDownload here: the test only uses the map screen, opened with an address
        // already typed.
        AddressAMapActivity map = launch(AddressAMapActivity.class, new Intent().putExtra("address", "滨江路88号")).get();
        // The listener is a private field, read by reflection so that a geocoder answer can be
        // delivered without a real network search.
        java.lang.reflect.Field f = AddressAMapActivity.class.getDeclaredField("onGeocodeSearchListener");
        f.setAccessible(true);
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(31.2304, 121.4737), 200, GeocodeSearch.AMAP);
        ((GeocodeSearch.OnGeocodeSearchListener) f.get(map)).onRegeocodeSearched(new RegeocodeResult(query, null), 1804);
        assertEquals("滨江路88号", ((EditText) map.findViewById(R.id.et_address)).getText().toString());
    }

    /** The place search opened from the map screen looks around the point the map shows. */
    @Test
    public void placeSearchAroundTheMapPoint() throws Exception {
        // as after an accepted agreement (the map SDKs initialised)
        Config.setProtocol(true);
        RentalHouseApplication.getInstance().sdkInit();
        House at = new House();
        at.setLatitude(31.2304);
        at.setLongitude(121.4737);
        // The point travels to the map screen inside the house passed as addressInfo.
        AddressAMapActivity map = launch(AddressAMapActivity.class, new Intent().putExtra("addressInfo", at)).get();
        click(map, R.id.btn_head_right);
        AddressSearchActivity search = launch(AddressSearchActivity.class, waitStarted(map, AddressSearchActivity.class)).get();
        java.lang.reflect.Field f = AddressSearchActivity.class.getDeclaredField("poiSearch");
        f.setAccessible(true);
        // The bound is read from the search screen's private PoiSearch; when there is none, null
        // is compared and the test fails with a clear message.
        PoiSearch.SearchBound bound = ((PoiSearch) f.get(search)).getBound();
        assertEquals(new LatLonPoint(31.2304, 121.4737), bound == null ? null : bound.getCenter());
    }

    /** House ▸ house ▸ edit: the new name is saved on the server and locally (the floor count kept), and the room list shows it. */
    @Test
    public void editAHouse() {
        registerAndDownload();
        House house = addGridHouse("旧名", 1, 1);
        RoomListActivity list = roomList(house);
        click(list, R.id.iv_edit);
        HouseAddActivity edit = launch(HouseAddActivity.class, waitStarted(list, HouseAddActivity.class)).get();
        // Waits for the form to load the house in edit mode, shown by its current name in the
        // field.
        waitFor("edit form", () -> "旧名".equals(((EditText) edit.findViewById(R.id.et_house_name)).getText().toString()));
        type(edit, R.id.et_house_name, "新名");
        click(edit, R.id.btn_head_right);
        waitFor("saved", edit::isFinishing);
        assertEquals("新名", serverRow("select houseName from T_HOUSE where id=?", house.getId()).get("houseName"));
        assertEquals("新名", HouseDao.getById(house.getId()).getHouseName());
        // The floor count set by addGridHouse survives an edit of the name alone.
        assertEquals(1, HouseDao.getById(house.getId()).getTotalFloor());
        // The room list that opened the edit refreshes its header once the edit screen finishes.
        waitFor("room list shows it", () -> "新名".equals(((android.widget.TextView) list.findViewById(R.id.tv_parent_name)).getText().toString()));
    }

    /**
     * House ▸ swipe ▸ 删除: only the typed 确认删除 confirms; the house, its rooms and its tenant go,
     * on the server and locally.
     */
    @Test
    public void deleteAHouse() {
        registerAndDownload();
        House house = addGridHouse("拆迁楼", 1, 2);
        checkIn(house, house.roomList.get(0), "李四", 900, 900);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        HouseMainFragment tab = houseTab(main);
        ListView list = tab.getView().findViewById(R.id.list_house);
        waitFor("house listed", () -> list.getAdapter().getCount() == 1);
        // The delete button of the row is tapped directly; the swipe that shows it is not
        // simulated.
        click(rows(list).get(0).findViewById(R.id.btn_del));
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText("删除");
        // A wrong phrase only raises a toast; the same dialog stays up, so it is reused for the
        // second try.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("输入错误，请重新输入确认删除", toast());
        d.getInputEditText().setText("确认删除");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("deleted", () -> "房产删除成功".equals(toast()));
        waitFor("list empty", () -> list.getAdapter().getCount() == 0);
        assertNull(serverRow("select id from T_HOUSE where id=?", house.getId()));
        // Only one house exists, so any room or tenant left on the server would have to belong to
        // it; both counts must be zero.
        assertEquals(0, RentServer.store().query(uid(), "select id from T_ROOM").size());
        assertEquals(0, RentServer.store().query(uid(), "select id from T_CUSTOMER").size());
        assertNull(HouseDao.getById(house.getId()));
        // The local DB likewise keeps no rooms and no tenants.
        assertEquals(0, RoomDao.getHoRoomNumberCount());
        assertEquals(0, CustomerDao.getCustomerCount());
    }

    /** House ▸ swipe ▸ 置顶 on the lower house puts it on top, on the server and on screen. */
    @Test
    public void pinAHouse() {
        registerAndDownload();
        House first = addGridHouse("一号楼", 1, 1);
        addGridHouse("二号楼", 1, 1);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        ListView list = houseTab(main).getView().findViewById(R.id.list_house);
        waitFor("two houses", () -> list.getAdapter().getCount() == 2);
        // The second house added is listed first.
        assertEquals("二号楼", texts(rows(list).get(0)).get(0));
        click(rows(list).get(1).findViewById(R.id.btn_top));
        waitFor("一号楼 on top", () -> "一号楼".equals(texts(rows(list).get(0)).get(0)));
        // The server row with the highest orderNum is the one listed first, so the pinned house
        // must hold it.
        Map<String, Object> max = serverRow("select id from T_HOUSE order by orderNum desc limit 1");
        assertEquals(first.getId(), max.get("id"));
    }

    /** House ▸ 排序 ▸ drag the last house to the top ▸ 完成: the order holds on the server and locally. */
    @Test
    public void reorderHouses() throws Exception {
        registerAndDownload();
        addGridHouse("A栋", 1, 1);
        addGridHouse("B栋", 1, 1);
        House c = addGridHouse("C栋", 1, 1);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        HouseMainFragment tab = houseTab(main);
        ListView list = tab.getView().findViewById(R.id.list_house);
        waitFor("three houses", () -> list.getAdapter().getCount() == 3);
        // One header button switches sort mode on (its text becomes 完成) and saves when tapped
        // again (its text returns to 排序).
        android.widget.TextView sort = tab.getView().findViewById(R.id.btn_head_right);
        assertEquals("排序", sort.getText().toString());
        click(sort);
        assertEquals("完成", sort.getText().toString());
        DragSortListView sortList = tab.getView().findViewById(R.id.list_sort);
        // The drop list is fed as if a drag had ended: index 2 (A栋) moves to index 0.
        drop(sortList, 2, 0);      // [C,B,A] -> [A,C,B]
        click(sort);
        waitFor("sorted", () -> "排序".equals(sort.getText().toString()));
        List<String> order = RentServer.store().query(uid(), "select houseName from T_HOUSE order by orderNum desc")
                .stream().map(r -> r.get("houseName").toString()).collect(Collectors.toList());
        assertEquals(List.of("A栋", "C栋", "B栋"), order);
        assertEquals(List.of("A栋", "C栋", "B栋"), HouseDao.getList().stream().map(House::getHouseName).collect(Collectors.toList()));
        assertEquals("A栋", texts(rows(list).get(0)).get(0));
        // After the sort the orderNum values count down from the top: A栋 3, C栋 2, B栋 1.
        assertEquals(2, HouseDao.getById(c.getId()).getOrderNum());
    }

    /** What a finished drag of a row reports to the list's drop listener. */
    static void drop(DragSortListView list, int from, int to) throws Exception {
        // The listener is private; it is called with the two positions a finished drag would
        // report, so no touch events are needed.
        java.lang.reflect.Field f = DragSortListView.class.getDeclaredField("dropListener");
        f.setAccessible(true);
        ((DragSortListView.DropListener) f.get(list)).drop(from, to);
        idle();
    }

    // ------------------------------------------------------------------ rooms and listings

    /** House ▸ tap a house: its rooms with tenants, the room/free count and the rent and deposit totals. */
    @Test
    public void browseTheRoomsOfAHouse() {
        registerAndDownload();
        House house = addGridHouse("明珠大厦", 1, 3);
        // Only the middle room, 102, gets a tenant: rent 1200, deposit 2400.
        checkIn(house, house.roomList.get(1), "王五", 1200, 2400);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        ListView houses = houseTab(main).getView().findViewById(R.id.list_house);
        waitFor("house listed", () -> houses.getAdapter().getCount() == 1);
        houses.performItemClick(rows(houses).get(0), 0, 0);
        RoomListActivity list = launch(RoomListActivity.class, waitStarted(main, RoomListActivity.class)).get();
        waitFor("rooms", () -> list.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        assertEquals("明珠大厦", texts(list.findViewById(R.id.tv_parent_name)).get(0));
        // Three rooms, two of them free, shown as "3/2".
        assertEquals("3/2", texts(list.findViewById(R.id.tv_room_count)).get(0));
        // The totals are those of the one let room, formatted with two decimals.
        assertEquals("1200.00", texts(list.findViewById(R.id.tv_rent)).get(0));
        assertEquals("2400.00", texts(list.findViewById(R.id.tv_deposit)).get(0));
        List<View> rooms = rows(list.findViewById(R.id.list_house));
        assertEquals(List.of("101", "102", "103"), rooms.stream().map(v -> texts(v).get(0)).collect(Collectors.toList()));
        // 101 has no tenant and shows the empty-tenant text; 102 has one and does not.
        assertTrue(texts(rooms.get(0)).contains("暂无租客"));
        assertFalse(texts(rooms.get(1)).contains("暂无租客"));
    }

    /** House ▸ house ▸ 添加: the quota check passes (RoomCount 0), the new room is saved and listed. */
    @Test
    public void addARoom() {
        registerAndDownload();
        House house = addGridHouse("东方小区", 1, 1);
        RoomListActivity list = roomList(house);
        click(list, R.id.ll_add);
        RoomAddActivity add = launch(RoomAddActivity.class, waitStarted(list, RoomAddActivity.class)).get();
        waitFor("house loaded", () -> "东方小区".equals(((EditText) add.findViewById(R.id.et_house_name)).getText().toString()));
        type(add, R.id.et_room_name, "102");
        type(add, R.id.et_rent, "650");
        click(add, R.id.tv_save);
        waitFor("saved", add::isFinishing);
        // The new room sorts ahead of 101 by orderNum on the server, and the list shows it on top
        // as well.
        assertEquals(List.of("102", "101"), names(serverRooms(house.getId())));
        waitFor("listed", () -> rows(list.findViewById(R.id.list_house)).size() == 2);
        assertEquals("102", texts(rows(list.findViewById(R.id.list_house)).get(0)).get(0));
        // The local copy, found by the server's id, has the typed rent.
        assertEquals(650, RoomDao.getById(serverRooms(house.getId()).get(0).get("id").toString()).getRent(), 0.001);
    }

    /**
     * Room ▸ public items: a custom item is added (server and local), picked with a built-in
     * one and shown as rows of the room form; the manage screen renames the custom items.
     */
    @Test
    public void roomPublicItems() {
        registerAndDownload();
        House house = addGridHouse("花园小区", 1, 1);
        RoomAddActivity add = launch(RoomAddActivity.class, new Intent().putExtra("house", house)).get();
        click(add, R.id.ll_add_item);
        Intent pick = waitStarted(add, RoomPublicItemSelectActivity.class);
        RoomPublicItemSelectActivity sel = launch(RoomPublicItemSelectActivity.class, pick).get();
        click(sel, R.id.ll_custom_item_add);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's one text field is found by walking its window, as the field has no id used
        // here.
        EditText name = findEdit(d.getWindow().getDecorView());
        name.setText("鞋柜");
        d.findViewById(R.id.negativeButton).performClick();
        // One row in the custom list shows that the item was saved and the list reloaded.
        waitFor("added", () -> ((ListView) sel.findViewById(R.id.lv_list_custom)).getAdapter().getCount() == 1);
        assertEquals("鞋柜", serverRow("select itemName from T_CustomItems").get("itemName"));
        assertEquals("鞋柜", RoomPublicItemDao.getList().get(0).getItemName());

        ListView sys = sel.findViewById(R.id.lv_list_sys);
        // The first built-in item and the new custom one are ticked; two rows on the room form are
        // expected below.
        sys.performItemClick(sys.getAdapter().getView(0, null, sys), 0, 0);
        ListView custom = sel.findViewById(R.id.lv_list_custom);
        custom.performItemClick(custom.getAdapter().getView(0, null, custom), 0, 0);
        click(sel, R.id.btn_head_right);
        // The selection is handed back to the room form through its recorded request.
        shadow(add).receiveResult(pick, Activity.RESULT_OK, shadow(sel).getResultIntent());
        List<String> rows = texts(add.findViewById(R.id.ll_equipment));
        assertTrue(rows.toString(), rows.contains("鞋柜"));
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.ll_equipment)).getChildCount());

        RoomPublicItemManageActivity manage = launch(RoomPublicItemManageActivity.class, new Intent()).get();
        // The manage screen builds one edit field per custom item; the wait ends when the first
        // one exists.
        waitFor("items", () -> findEdit(manage.findViewById(R.id.ll_content)) != null);
        findEdit(manage.findViewById(R.id.ll_content)).setText("鞋架");
        click(manage, R.id.btn_head_right);
        waitFor("renamed", manage::isFinishing);
        // The rename reaches the only custom-item row on the server and the local copy.
        assertEquals("鞋架", serverRow("select itemName from T_CustomItems").get("itemName"));
        List<RoomPublicItem> local = RoomPublicItemDao.getList();
        assertEquals("鞋架", local.get(0).getItemName());
    }

    /**
     * Depth-first search in child order: returns the first EditText found, or null when the tree
     * has none.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Room list ▸ 招租 ▸ the update screen: a wrong phone is refused; published, the listing is
     * live on the server and locally, and the row offers 下架; the room's 修改 saves a new name.
     */
    @Test
    public void editAndPublishARoom() {
        registerAndDownload();
        House house = addGridHouse("江景苑", 1, 1);
        Room room = house.roomList.get(0);
        RoomListActivity list = roomList(house);
        // The row's edit button is the room list's 招租, which opens the update screen with the
        // listing fields.
        click(rows(list.findViewById(R.id.list_house)).get(0).findViewById(R.id.btn_edit));
        RoomUpdateActivity up = launch(RoomUpdateActivity.class, waitStarted(list, RoomUpdateActivity.class)).get();
        waitFor("room loaded", () -> !up.isShowProcess());
        assertTrue(texts(up.findViewById(R.id.ll_head)).contains("发布招租"));
        pickAddress(up, R.id.ll_address, "江景路2号");
        type(up, R.id.et_contact, "赵六");
        // A five-digit phone fails the screen's check, which raises a toast; the screen stays
        // open.
        type(up, R.id.et_tel, "12345");
        click(up, R.id.tv_release);
        assertEquals("请输入正确的联系电话", toast());
        type(up, R.id.et_tel, "13912345678");
        // The rent entered with the listing is also written to the room itself, as the T_ROOM
        // check below shows.
        type(up, R.id.et_rent, "2000");
        click(up, R.id.tv_release);
        waitFor("published", up::isFinishing);
        assertEquals("发布成功", toast());
        Map<String, Object> f = serverRow("select * from T_ForRent where roomId=?", room.getId());
        // Status 1 marks a live listing on the server; the local copy matches.
        assertEquals(1, ((Number) f.get("status")).intValue());
        assertEquals("赵六", f.get("contact"));
        assertEquals(2000, ((Number) serverRow("select rent from T_ROOM where id=?", room.getId()).get("rent")).doubleValue(), 0.001);
        assertEquals(1, ForRentDao.getById(room.getId()).getStatus());
        // The room list changes the row's action to 下架 once the listing is live.
        waitFor("row offers 下架", () -> texts(rows(list.findViewById(R.id.list_house)).get(0)).contains("下架"));

        // the room's own edit (room ▸ 修改), without the listing part
        RoomUpdateActivity edit = launch(RoomUpdateActivity.class, new Intent().putExtra("roomId", room.getId())
                .putExtra("houseId", house.getId())).get();
        waitFor("room loaded", () -> !edit.isShowProcess());
        assertEquals(View.GONE, edit.findViewById(R.id.ll_rent_info).getVisibility());
        type(edit, R.id.et_room_name, "101A");
        // The same release button saves in this mode, with its own 保存成功 toast.
        click(edit, R.id.tv_release);
        waitFor("saved", edit::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals("101A", serverRow("select roomName from T_ROOM where id=?", room.getId()).get("roomName"));
        assertEquals("101A", RoomDao.getById(room.getId()).getRoomName());
    }

    /** Room list ▸ swipe ▸ 删除 ▸ confirm: the room and its tenant go, on the server and locally. */
    @Test
    public void deleteARoom() {
        registerAndDownload();
        House house = addGridHouse("枫林苑", 1, 2);
        checkIn(house, house.roomList.get(0), "孙七", 700, 700);
        RoomListActivity list = roomList(house);
        click(rows(list.findViewById(R.id.list_house)).get(0).findViewById(R.id.btn_del));
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the house and the room, joined by a dash.
        assertTrue(d.getContentView().getText().toString().startsWith("删除枫林苑-101，"));
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("deleted", () -> "房间删除成功".equals(toast()));
        assertEquals(List.of("102"), names(serverRooms(house.getId())));
        // The tenant of the deleted room goes with it; the other room stays.
        assertEquals(0, RentServer.store().query(uid(), "select id from T_CUSTOMER").size());
        assertNull(RoomDao.getById(house.roomList.get(0).getId()));
        waitFor("one room listed", () -> rows(list.findViewById(R.id.list_house)).size() == 1);
    }

    /** Room list ▸ swipe ▸ 置顶 on the last room; then 排序 ▸ drag ▸ 完成. */
    @Test
    public void pinAndReorderRooms() throws Exception {
        registerAndDownload();
        House house = addGridHouse("新村", 1, 3);
        RoomListActivity list = roomList(house);
        ListView rooms = list.findViewById(R.id.list_house);
        // Row 2 is 103; pinning it puts it ahead of 101 and 102.
        click(rows(rooms).get(2).findViewById(R.id.btn_top));
        waitFor("103 on top", () -> "103".equals(texts(rows(rooms).get(0)).get(0)));
        assertEquals(List.of("103", "101", "102"), names(serverRooms(house.getId())));

        click(list, R.id.btn_head_right);
        // Dragging the top row (103) down to index 2 gives 101, 102, 103.
        drop(list.findViewById(R.id.list_sort), 0, 2);      // [103,101,102] -> [101,102,103]
        click(list, R.id.btn_head_right);
        waitFor("sorted", () -> "101".equals(texts(rows(rooms).get(0)).get(0)));
        assertEquals(List.of("101", "102", "103"), names(serverRooms(house.getId())));
        // Server and local order must both follow the drag.
        assertEquals(List.of("101", "102", "103"), localRoomNames(house));
    }

    /** Room list ▸ tap a room: the room screen shows house, room and its tenant. */
    @Test
    public void openARoom() {
        registerAndDownload();
        House house = addGridHouse("金桥苑", 1, 1);
        checkIn(house, house.roomList.get(0), "周八", 1500, 1500);
        RoomListActivity list = roomList(house);
        ListView rooms = list.findViewById(R.id.list_house);
        rooms.performItemClick(rows(rooms).get(0), 0, 0);
        Intent in = waitStarted(list, CustomerListActivity.class);
        // The room screen needs only the room id; it loads the house and tenants itself.
        assertEquals(house.roomList.get(0).getId(), in.getStringExtra("roomId"));
        CustomerListActivity room = launch(CustomerListActivity.class, in).get();
        waitFor("room screen", () -> !room.isShowProcess());
        assertEquals("金桥苑", texts(room.findViewById(R.id.tv_house_name)).get(0));
        assertEquals("101", texts(room.findViewById(R.id.tv_room_name)).get(0));
        // The tenants are shown by a recycler view, which has to be laid out before its rows
        // exist.
        RecyclerView tenants = laidOut(room.findViewById(R.id.rv_customers));
        assertTrue(texts(tenants).toString(), texts(tenants).contains("周八"));
    }

    /** Room ▸ 房间详情: the button is named for the screen it opens, the room details with the listing's contact. */
    @Test
    public void viewRoomDetails() {
        registerAndDownload();
        House house = addGridHouse("紫荆苑", 1, 1);
        Room room = house.roomList.get(0);
        // The room is published first so that the details have a listing contact to show.
        publish(house, room, "吴九", "13700000000");
        CustomerListActivity screen = roomScreen(room.getId());
        View check = screen.findViewById(R.id.tv_room_check);
        click(check);
        RoomDetailActivity detail = launch(RoomDetailActivity.class, waitStarted(screen, RoomDetailActivity.class)).get();
        waitFor("details", () -> !texts(detail.findViewById(R.id.tv_room_contact)).isEmpty());
        // The button's text and the detail screen's title must be the same.
        assertEquals(texts(check), texts(detail.findViewById(R.id.tv_head_middle)));
        assertEquals("紫荆苑", texts(detail.findViewById(R.id.tv_house_name)).get(0));
        assertEquals("101", texts(detail.findViewById(R.id.tv_room_name)).get(0));
        // Contact name and phone share one field, joined by a space.
        assertEquals("吴九 13700000000", texts(detail.findViewById(R.id.tv_room_contact)).get(0));
    }

    /**
     * The public listing page: 招租 ▸ a live listing opens its web page (not here), and the
     * preview screen loads the room's page.
     */
    @Test
    public void previewTheListingPage() {
        registerAndDownload();
        House house = addGridHouse("碧水湾", 1, 1);
        Room room = house.roomList.get(0);
        publish(house, room, "郑十", "13600000000");
        ForRentsActivity rents = launch(ForRentsActivity.class, new Intent()).get();
        RecyclerView rv = rents.findViewById(R.id.rv_rents);
        // Two adapter items with one live listing; position 1 is the one that opens it.
        waitFor("listing", () -> rv.getAdapter().getItemCount() == 2);
        clickRow(rv, 1);
        Intent web = waitStarted(rents, WebViewActivity.class);
        assertEquals("招租详情", web.getStringExtra("title"));
        // The listing's web address carries the room id.
        assertTrue(web.getStringExtra("webUrl").contains(room.getId()));

        ForRentPerActivity per = launch(ForRentPerActivity.class, new Intent().putExtra("roomId", room.getId())).get();
        assertTrue(texts(per.findViewById(R.id.ll_head)).contains("发布预览"));
        // The preview screen's web view is found by searching its content view, and the last
        // address it loaded must end with the room id parameter.
        WebView page = findWebView(per.findViewById(android.R.id.content));
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("roomId=" + room.getId()));
    }

    /**
     * Depth-first like findEdit: the first WebView in child order, or null.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Room ▸ 分享: refused before the room is published; then the share panel opens (WeChat is not here). */
    @Test
    public void shareAListing() {
        registerAndDownload();
        House house = addGridHouse("云顶", 1, 1);
        Room room = house.roomList.get(0);
        CustomerListActivity screen = roomScreen(room.getId());
        click(screen.findViewById(R.id.tv_room_share));
        // Before publishing, the share action stops with a toast.
        assertEquals("请先发布房源", toast());
        publish(house, room, "钱一", "13500000000");
        // A fresh room screen is opened because the old one loaded the room before it was
        // published.
        CustomerListActivity live = roomScreen(room.getId());
        click(live.findViewById(R.id.tv_room_share));
        waitFor("share panel", () -> sharePanel() != null && sharePanel().isShowing());
        // WeChat is not here: the request goes nowhere and the panel closes
        click(sharePanel().getContentView().findViewById(R.id.tv_share_wx));
        // With no sharing app available, the tap closes the panel.
        assertFalse(sharePanel().isShowing());
    }

    static android.widget.PopupWindow sharePanel() {
        // The application's latest popup counts as the share panel only if it holds the share
        // button; any other popup, such as the 更多 menu, gives null.
        android.widget.PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.getContentView().findViewById(R.id.tv_share_wx) != null ? p : null;
    }

    /** Room ▸ 下架 ▸ confirm: the listing goes off the shelves on the server and locally. */
    @Test
    public void takeAListingOff() {
        registerAndDownload();
        House house = addGridHouse("锦绣", 1, 1);
        Room room = house.roomList.get(0);
        publish(house, room, "孔二", "13400000000");
        CustomerListActivity screen = roomScreen(room.getId());
        // A published room's release button reads 下架.
        assertEquals("下架", texts(screen.findViewById(R.id.tv_room_release)).get(0));
        click(screen.findViewById(R.id.tv_room_release));
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // The off action asks first; confirming it sends the request, and its toast marks the end.
        waitFor("off", () -> "下架成功!".equals(toast()));
        assertEquals(0, ((Number) serverRow("select status from T_ForRent where roomId=?", room.getId()).get("status")).intValue());
        assertEquals(0, ForRentDao.getById(room.getId()).getStatus());
    }

    /** Idx ▸ 招租: live listings first, those off the shelves under 下架; 招租平台 opens the web platform. */
    @Test
    public void browseMyListings() {
        registerAndDownload();
        House house = addGridHouse("华府", 1, 2);
        publish(house, house.roomList.get(0), "陈三", "13300000000");
        publish(house, house.roomList.get(1), "陈三", "13300000000");
        // Both rooms are published, then the second is taken off through the app's own call, so
        // that one live and one off listing exist.
        RoomUtilsOff.off(house.roomList.get(1));
        ForRentsActivity rents = launch(ForRentsActivity.class, new Intent()).get();
        RecyclerView rv = rents.findViewById(R.id.rv_rents);
        // With one live and one off listing the screen builds three items and shows the 下架 text.
        waitFor("listings", () -> rv.getAdapter().getItemCount() == 3);
        List<String> shown = texts(laidOut(rv));
        assertTrue(shown.toString(), shown.contains("下架"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("101")));
        click(rents, R.id.btn_head_right);
        assertEquals("招租平台", waitStarted(rents, WebViewActivity.class).getStringExtra("title"));
    }

    /** Takes a listing off through the app's RoomUtils, waiting for its answer. */
    static final class RoomUtilsOff {
        static void off(Room room) {
            Object[] got = new Object[1];
            // The callback stores the response in the one-slot array; the wait below ends once any
            // response arrives, and its result code must show success.
            brivario.project.rentalhouse.app.common.RoomUtils.roomOff(ForRentDao.getById(room.getId()), r -> got[0] = r);
            waitFor("off", () -> got[0] != null);
            assertSuccess(((AppApi.AppApiResponse) got[0]).resultCode);
        }
    }

    /** 招租 ▸ 发布 ▸ pick a room ▸ fill the listing ▸ 发布: the room's listing is live. */
    @Test
    public void startANewListing() {
        registerAndDownload();
        House house = addGridHouse("星河湾", 1, 2);
        ForRentsActivity rents = launch(ForRentsActivity.class, new Intent()).get();
        // The empty view showing means the load finished with no listings.
        waitFor("loaded", () -> rents.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        click(rents, R.id.ll_send);
        RoomForRentSelectActivity select = launch(RoomForRentSelectActivity.class,
                waitStarted(rents, RoomForRentSelectActivity.class)).get();
        RecyclerView rv = select.findViewById(R.id.rv_rooms);
        // Three items for the two rooms of the house; position 2 leads to the second room, 102.
        waitFor("rooms", () -> rv.getAdapter().getItemCount() == 3);
        clickRow(rv, 2);
        Intent in = waitStarted(select, RoomUpdateActivity.class);
        // The selection screen opens the update screen with currRoomStatus 3, not the 1 the room
        // list passes.
        assertEquals(3, in.getIntExtra("currRoomStatus", 0));
        Room room = house.roomList.get(1);
        assertEquals(room.getId(), in.getStringExtra("roomId"));
        RoomUpdateActivity up = launch(RoomUpdateActivity.class, in).get();
        waitFor("room loaded", () -> !up.isShowProcess());
        pickAddress(up, R.id.ll_address, "星河路3号");
        type(up, R.id.et_contact, "褚四");
        type(up, R.id.et_tel, "13200000000");
        click(up, R.id.tv_release);
        waitFor("published", up::isFinishing);
        assertEquals(1, ((Number) serverRow("select status from T_ForRent where roomId=?", room.getId()).get("status")).intValue());
        // The address picked while publishing is saved onto the house.
        assertEquals("星河路3号", serverRow("select address from T_HOUSE where id=?", house.getId()).get("address"));
    }

    /** Idx ▸ 闲置房号: the rooms without tenants, by house; a tap opens the room. */
    @Test
    public void listIdleRooms() {
        registerAndDownload();
        House house = addGridHouse("翠苑", 1, 2);
        checkIn(house, house.roomList.get(0), "卫五", 800, 800);
        RoomUnusedActivity idle = launch(RoomUnusedActivity.class, new Intent()).get();
        RecyclerView rv = idle.findViewById(R.id.rv_rooms);
        // The adapter is set only after the load, so the wait checks it for null first.
        waitFor("idle rooms", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        List<String> shown = texts(laidOut(rv));
        assertTrue(shown.toString(), shown.contains("翠苑(住宅)"));
        assertTrue(shown.toString(), shown.contains("102"));
        // Two items: the house heading "翠苑(住宅)" and the free room 102; the let room 101 is left
        // out. Position 1 is 102.
        assertFalse(shown.toString(), shown.contains("101"));
        clickRow(rv, 1);
        assertEquals(house.roomList.get(1).getId(), waitStarted(idle, CustomerListActivity.class).getStringExtra("roomId"));
    }

    /**
     * House form ▸ 收款账号: the account list offers the account added on the collection
     * screen; the ticked one is shown on the form and bound to the new house on the server.
     */
    @Test
    public void chooseCollectionAccounts() {
        registerAndDownload();
        brivario.project.rentalhouse.app.activity.me.BankAccountAddActivity bank = launch(
                brivario.project.rentalhouse.app.activity.me.BankAccountAddActivity.class, new Intent().putExtra("bankType", 1)).get();
        type(bank, R.id.et_bank_account_owner, "王五");
        type(bank, R.id.et_bank_account_num, "6222020012345678");
        type(bank, R.id.et_bank_account_bank_name, "工商银行");
        click(bank, R.id.btn_head_right);
        waitFor("account added", bank::isFinishing);

        HouseAddActivity add = launch(HouseAddActivity.class, new Intent()).get();
        type(add, R.id.et_house_name, "收款楼");
        click(add, R.id.ll_bank_account);
        Intent pick = waitStarted(add, brivario.project.rentalhouse.app.activity.me.BankAccountListActivity.class);
        brivario.project.rentalhouse.app.activity.me.BankAccountListActivity list = launch(
                brivario.project.rentalhouse.app.activity.me.BankAccountListActivity.class, pick).get();
        RecyclerView rv = list.findViewById(R.id.rv_accouts);
        // The list loads asynchronously, so each check lays the recycler out again until row 0
        // exists with its tappable content.
        waitFor("accounts", () -> laidOut(rv).findViewHolderForAdapterPosition(0) != null
                && laidOut(rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_content) != null);
        click(laidOut(rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_content));
        click(list, R.id.btn_head_right);
        shadow(add).receiveResult(pick, Activity.RESULT_OK, shadow(list).getResultIntent());
        // The ticked account is shown on the form as bank name, then owner name.
        assertTrue(texts(add.findViewById(R.id.ll_bank_info)).toString(), texts(add.findViewById(R.id.ll_bank_info)).contains("工商银行 王五"));

        click(add, R.id.btn_head_right);
        RoomAddActivity room = launch(RoomAddActivity.class, waitStarted(add, RoomAddActivity.class)).get();
        type(room, R.id.et_room_name, "101");
        click(room, R.id.tv_save);
        House house = (House) waitStarted(room, RoomListActivity.class).getSerializableExtra("house");
        Object bankId = serverRow("select bankid from T_BankAccount").get("bankid");
        // The new house is bound on the server to the only account there.
        assertEquals(((Number) bankId).intValue(), ((Number) serverRow("select BankId from T_HouseBankAccount where HouseId=?",
                house.getId()).get("BankId")).intValue());
        // Locally the binding works both ways: from house to account and from account to house.
        assertEquals("工商银行", brivario.project.rentalhouse.app.dao.UserDao.getAccountByHid(house.getId()).get(0).getBankName());
        assertEquals(house.getId(), HouseDao.getHouseListByBankId(((Number) bankId).intValue()).get(0).getId());
    }

    /**
     * Room form ▸ photos ▸ add ▸ album: the picked photo is decoded and goes to the photo store
     * (COS), which refuses it here: the cell shows the failed upload and the batch ends; back on the
     * form, saving asks about the photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attachRoomPhotos() throws Exception {
        registerAndDownload();
        House house = addGridHouse("照片楼", 1, 1);
        RoomAddActivity add = launch(RoomAddActivity.class, new Intent().putExtra("house", house)).get();
        click(add, R.id.ll_image);
        Intent photosIntent = waitStarted(add, brivario.project.rentalhouse.app.activity.house.PictureListActivity.class);
        brivario.project.rentalhouse.app.activity.house.PictureListActivity photos = launch(
                brivario.project.rentalhouse.app.activity.house.PictureListActivity.class, photosIntent).get();
        // Permissions are granted before the tap so that the picker opens without a permission
        // prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        click(photos, R.id.tv_empty_add);
        // The album choice in the picker dialog is found by its tag, 1.
        View album = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1);
        // PictureSelector takes a tap in the first 600 ms of the clock for a double tap and drops it
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        click(album);
        // the album screen (the PictureSelector library) hands back the photo the user picked
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "room.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The library's picker screen is skipped: a media item for the file is built and handed
        // straight to the result listener, as the library would after a pick.
        com.luck.picture.lib.entity.LocalMedia media = com.luck.picture.lib.entity.LocalMedia.generateLocalMedia(png.getPath(), "image/png");
        media.setRealPath(png.getPath());
        ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        com.luck.picture.lib.config.SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        android.widget.GridView grid = photos.findViewById(R.id.gv_photo_list);
        // The grid needs a layout before its cells exist; without it the upload-failed text is
        // never found.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        waitFor("upload failed", () -> texts(grid).contains("上传失败\n点击重新上传"));
        // The photo store refuses the upload here, so the cell shows a failed upload; the wait
        // then lets the batch finish before leaving.
        waitFor("upload over", () -> !photos.isShowProcess());

        click(photos, R.id.ll_head_left);
        shadow(add).receiveResult(photosIntent, Activity.RESULT_OK, shadow(photos).getResultIntent());
        // The form counts the photo even though its upload failed.
        assertEquals("1张", texts(add.findViewById(R.id.tv_picNum)).get(0));
        type(add, R.id.et_room_name, "102");
        click(add, R.id.tv_save);
        // Saving while a photo is not uploaded asks first; confirming saves the room anyway.
        assertTrue(dialogText().startsWith("提示 还有照片正在上传，确定现在保存吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        waitFor("saved", add::isFinishing);
        String id = serverRooms(house.getId()).get(0).get("id").toString();
        // No picture row exists for the new room, because the upload never succeeded.
        assertNull(serverRow("select id from T_PICTURE where foreignId=?", id));
    }

    /** Room ▸ 更多 ▸ 业主: the owner the room is let from. */
    @Test
    public void seeTheRoomsOwner() {
        registerAndDownload();
        House house = addGridHouse("托管楼", 1, 2);
        Room room = house.roomList.get(0);
        int ownerId = addOwner(house, room, "业主老李");
        // The second room has no owner link, so its 更多 menu hides the owner entry.
        CustomerListActivity bare = roomScreen(house.roomList.get(1).getId());
        click(bare.findViewById(R.id.tv_room_more));
        assertEquals(View.GONE, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_owner).getVisibility());

        CustomerListActivity screen = roomScreen(room.getId());
        click(screen.findViewById(R.id.tv_room_more));
        View more = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, more.findViewById(R.id.tv_owner).getVisibility());
        click(more.findViewById(R.id.tv_owner));
        Intent in = waitStarted(screen, brivario.project.rentalhouse.app.activity.quick.owner.OwnerDetailActivity.class);
        // The owner detail intent carries the owner id that addOwner returned.
        assertEquals(ownerId, in.getIntExtra("ownerId", 0));
        Activity detail = launch(brivario.project.rentalhouse.app.activity.quick.owner.OwnerDetailActivity.class, in).get();
        // The owner's name shows anywhere on the detail screen once it has loaded.
        waitFor("owner shown", () -> String.join(" ", texts(detail.findViewById(android.R.id.content))).contains("业主老李"));
    }
}
