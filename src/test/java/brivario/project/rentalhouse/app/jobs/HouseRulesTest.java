/*
 * Robolectric tests that drive the house and room screens and check that the app's local DAO rows
 * and the in-process RentServer store agree after each action. Each test first calls
 * registerAndDownload from AppTestBase, then builds houses and tenants with helpers shared from
 * HouseJobsTest, and reads results from views, dialogs, popups, toasts and the activities each
 * screen starts. The static helpers here write to the server's users table directly, drain a
 * screen's started-intent queue, read the latest popup, and launch and read the floor grid. Popups
 * are looked up application-wide, so each check waits until a popup is showing before reading it.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.addGridHouse;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.checkIn;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.click;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.clickRow;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.dialogText;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.houseTab;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.laidOut;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.localRoomNames;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.names;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.roomList;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.roomScreen;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.rows;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.serverRooms;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.serverRow;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.shadow;
import static brivario.project.rentalhouse.app.jobs.HouseJobsTest.uid;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomItemsActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomsSelectActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SearchDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import server.RentServer;

/**
 * The rules the house and room jobs rest on: the floor-grid generation, the counts, pin and sort
 * order, the room quota, deleting what has tenants or an owner, and changes reaching the sync.
 */
public class HouseRulesTest extends AppTestBase {

    /** Only test code marks an account paid: until a year from now, with a room limit. */
    static void paidWithRooms(String phone, int rooms) {
        // The LoginName is matched as "+86 " followed by the phone, and PaidUntil is an ISO date
        // one year from today; if no row matches, the update changes nothing and the later quota
        // checks still see the previous limit.
        RentServer.store().exec("update users set PaidUntil=?, RoomCount=? where LoginName=?",
                LocalDate.now().plusYears(1).toString(), rooms, "+86 " + phone);
    }

    /** Whether the activity started one of the class (its started list is used up). */
    static boolean started(android.app.Activity a, Class<?> c) {
        // Pulls intents until the queue is empty, so a later call only sees activities started
        // after this one.
        boolean found = false;
        for (Intent i; (i = nextStarted(a)) != null; ) {
            // The result is ORed rather than returned at the first match so the loop keeps
            // draining the queue; intents with no component are skipped by the null check.
            found |= i.getComponent() != null && c.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    /** The quota popup's message. */
    static String popupText() {
        // Assumes a popup with tv_des exists; callers wait for popup() to be non-null and showing
        // before calling this.
        return ((TextView) popup().getContentView().findViewById(R.id.tv_des)).getText().toString();
    }

    static PopupWindow popup() {
        // The latest popup shown anywhere in the application, not only by one activity, so a
        // dismissed earlier popup is still returned until a new one is shown; the isShowing checks
        // in the waits tell the two apart.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The floor-grid screen as HouseAddActivity opens it for a new house. */
    static RoomsSelectActivity grid(String prefix, int floors, int rooms, GoldInfo gold) {
        // The house is type 2 with manage type 0, an elevator flag of 1, and totalFloor equal to
        // floors; floorGridGeneration later reads these values back from the saved rooms.
        House house = new House();
        house.setHouseName("网格楼");
        house.setHouseType(2);
        house.setPrefix(prefix);
        house.setManageType(0);
        house.setElevator(1);
        house.setTotalFloor(floors);
        // A null gold is passed through unchanged in the goldInfo extra; the facilities and
        // accounts extras are empty lists.
        Intent in = new Intent().putExtra("house", house).putExtra("floorCount", floors).putExtra("roomCount", rooms)
                .putExtra("facilities", new ArrayList<Facilities>()).putExtra("goldInfo", gold)
                .putParcelableArrayListExtra("accounts", new ArrayList<>());
        return launch(RoomsSelectActivity.class, in).get();
    }

    /** The names on the grid, in order (floor headers and rooms). */
    static List<String> gridNames(RoomsSelectActivity a) {
        // laidOut is applied before the adapter is read so its item count covers every grid row.
        RecyclerView rv = laidOut(a.findViewById(R.id.rv_rooms));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading child
            // views, so rows outside the visible area are read too; the first text of each row is
            // the floor header or the room name.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            out.add(texts(h.itemView).get(0));
        }
        return out;
    }

    /**
     * Floors x rooms per floor: room j of floor f is f + two-digit j (105, 110, 1002); the floor
     * headers toggle their floor; the saved rooms take the prefix, the floor, the house's elevator
     * and floor count; with nothing ticked the grid is refused.
     */
    @Test
    public void floorGridGeneration() {
        registerAndDownload();
        // A 1 x 1 grid has a header at position 0; clicking it toggles floor 1 off, which leaves
        // nothing ticked for the refusal check.
        RoomsSelectActivity none = grid("", 1, 1, null);
        clickRow(none.findViewById(R.id.rv_rooms), 0);
        click(none, R.id.btn_head_right);
        assertEquals("提示 请至少添加一个房间", dialogText());
        // The refusal must not start RoomItemsActivity or any other screen.
        assertNull(shadow(none).getNextStartedActivity());

        RoomsSelectActivity a = grid("B", 10, 10, null);
        List<String> shown = gridNames(a);
        // 10 floors make 10 headers plus 100 rooms; each floor takes 11 rows, with the header at
        // (f-1)*11 and room j at (f-1)*11+j.
        assertEquals(10 + 100, shown.size());
        assertEquals(List.of("1", "101", "102"), shown.subList(0, 3));
        // Position 10 is floor 1's tenth room: floor 1 followed by the two-digit 10 gives "110".
        assertEquals("110", shown.get(10));
        // Floor 3's header is at (3-1)*11 = 22 and its rooms follow from 23.
        assertEquals(List.of("3", "301", "302", "303", "304", "305"), shown.subList(22, 28));
        // Floor 10's header is at 99; its second room is 10 followed by "02", giving "1002".
        assertEquals(List.of("10", "1001", "1002"), shown.subList(99, 102));
        assertEquals("1010", shown.get(109));
        // Every room starts ticked, so toggling the headers of floors 1 to 9 unticks them and
        // leaves only floor 10's ten rooms.
        for (int floor = 1; floor <= 9; floor++) clickRow(a.findViewById(R.id.rv_rooms), (floor - 1) * 11);
        // Unticking 1010 leaves 1001 to 1009, nine rooms.
        clickRow(a.findViewById(R.id.rv_rooms), 109);        // room 1010
        click(a, R.id.btn_head_right);
        // The submit starts RoomItemsActivity; its own submit saves the rooms and starts
        // RoomListActivity with the saved house, which carries the server id.
        RoomItemsActivity items = launch(RoomItemsActivity.class, waitStarted(a, RoomItemsActivity.class)).get();
        click(items, R.id.btn_head_right);
        House house = (House) waitStarted(items, RoomListActivity.class).getSerializableExtra("house");
        List<String> expect = new ArrayList<>();
        // Saved names take the prefix "B" before the grid name, so the expected list is B1001
        // through B1009.
        for (int i = 1; i <= 9; i++) expect.add("B100" + i);
        assertEquals(expect, names(serverRooms(house.getId())));
        assertEquals(expect, localRoomNames(house));
        // The first server room is looked up locally by its id; floor 10 comes from the grid, and
        // totalFloor 10 and elevator 1 come from the house built in grid().
        Room local = RoomDao.getById(serverRooms(house.getId()).get(0).get("id").toString());
        assertEquals(10, local.getFloor());
        assertEquals(10, local.getTotalFloor());
        assertEquals(1, local.getElevator());
        assertEquals(10, ((Number) serverRooms(house.getId()).get(0).get("floor")).intValue());
        assertEquals(2, ((Number) serverRow("select houseType from T_HOUSE where id=?", house.getId()).get("houseType")).intValue());
    }

    /**
     * The counts: rooms / free rooms (a room is free without a tenant), the rent and deposit
     * totals of the tenants; a full house reads 已满租, a house without rooms 暂无房间.
     */
    @Test
    public void freeRoomAndRentCounts() {
        registerAndDownload();
        // One floor with three rooms, two of which get tenants below.
        House house = addGridHouse("计数楼", 1, 3);
        checkIn(house, house.roomList.get(0), "甲", 1000, 2000);
        checkIn(house, house.roomList.get(1), "乙", 500.5, 500);
        RoomListActivity list = roomList(house);
        // The room count reads rooms/free: three rooms, two with tenants, gives "3/1".
        assertEquals("3/1", texts(list.findViewById(R.id.tv_room_count)).get(0));
        // Rents 1000 + 500.5 = 1500.5, shown with two decimals; deposits 2000 + 500 give
        // "2500.00".
        assertEquals("1500.50", texts(list.findViewById(R.id.tv_rent)).get(0));
        assertEquals("2500.00", texts(list.findViewById(R.id.tv_deposit)).get(0));

        // The third tenant fills the house, which the house list must then show as 已满租.
        checkIn(house, house.roomList.get(2), "丙", 100, 100);
        House empty = addGridHouse("空楼", 1, 1);
        // The only room of the second house is removed both on the server and through the local
        // DAO, leaving a house with no rooms in both places.
        assertSuccess(RoomApi.deleteRoom(empty.roomList.get(0)).resultCode);
        assertTrue(RoomDao.delete(empty.roomList.get(0)));
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        ListView houses = houseTab(main).getView().findViewById(R.id.list_house);
        // The list is read only once the adapter reports both houses.
        waitFor("two houses", () -> houses.getAdapter().getCount() == 2);
        List<String> shown = rows(houses).stream().map(v -> String.join(" ", texts(v))).collect(Collectors.toList());
        // The later-added, roomless house is listed first and reads 暂无房间.
        assertTrue(shown.toString(), shown.get(0).startsWith("空楼 暂无房间"));
        assertTrue(shown.toString(), shown.get(1).startsWith("计数楼 共3间住宅，已满租"));
        // With all three rooms taken, a freshly opened room list shows "3/0".
        assertEquals("3/0", texts(roomList(house).findViewById(R.id.tv_room_count)).get(0));
    }

    /**
     * Pin and sort: a sort numbers the list len..1 (the first on top); a pin gives the next
     * number above all (of the account's houses, of the house's rooms); a new room goes on top.
     */
    @Test
    public void pinAndSortOrder() {
        registerAndDownload();
        House a = addGridHouse("A", 1, 2);
        House b = addGridHouse("B", 1, 1);
        House c = addGridHouse("C", 1, 1);
        // The sort is applied in the order B, A, C on the server and in the local DAO.
        List<House> order = new ArrayList<>(List.of(b, a, c));
        assertSuccess(HouseApi.sort(order).resultCode);
        assertTrue(HouseDao.sort(order));
        // A list of length 3 is numbered 3, 2, 1 from the top: B gets 3, A gets 2 and C gets 1,
        // and getList returns the highest number first.
        assertEquals(List.of(3L, 2L, 1L), List.of(b.getOrderNum(), a.getOrderNum(), c.getOrderNum()));
        assertEquals(List.of("B", "A", "C"), HouseDao.getList().stream().map(House::getHouseName).collect(Collectors.toList()));
        // a house with two pictures is listed once
        for (String id : List.of("p1", "p2")) {
            Picture p = new Picture();
            p.setId(id);
            p.setForeignId(a.getId());
            assertTrue(PictureDao.save(p));
        }
        assertEquals(3, HouseDao.getList().size());
        assertEquals(3, SearchDao.searchHouse("").size());

        // Pinning C takes one above the highest house number, 3, so SortNo and the server's
        // orderNum are both 4.
        AppApi.AppApiResponse top = HouseApi.SetTop(c);
        assertSuccess(top.resultCode);
        assertEquals(4, brivario.project.rentalhouse.app.common.AppUtils.getIdByJson(top.content, "SortNo"));
        assertEquals(4, ((Number) serverRow("select orderNum from T_HOUSE where id=?", c.getId()).get("orderNum")).intValue());

        // rooms: house A's room pinned gets 1 more than A's rooms, whatever B's rooms have
        Room a102 = a.roomList.get(1);
        // A's two rooms hold the numbers 1 and 2, so pinning 102 gives it 3, whatever numbers B's
        // room holds; the server list then reads 102 before 101.
        AppApi.AppApiResponse pin = RoomApi.setTopRoom(a102);
        assertSuccess(pin.resultCode);
        assertEquals(3, brivario.project.rentalhouse.app.common.AppUtils.getIdByJson(pin.content, "SortNo"));
        assertEquals(List.of("102", "101"), names(serverRooms(a.getId())));

        RoomListActivity list = roomList(a);
        click(list, R.id.ll_add);
        RoomAddActivity add = launch(RoomAddActivity.class, waitStarted(list, RoomAddActivity.class)).get();
        // The form fills the house name asynchronously, and the room name is typed only once that
        // has happened.
        waitFor("house loaded", () -> "A".equals(((TextView) add.findViewById(R.id.et_house_name)).getText().toString()));
        ((TextView) add.findViewById(R.id.et_room_name)).setText("103");
        click(add, R.id.tv_save);
        waitFor("saved", add::isFinishing);
        assertEquals(List.of("103", "102", "101"), names(serverRooms(a.getId())));
        // The new room 103 takes one above the pinned room's 3, so it is listed first with order
        // number 4.
        assertEquals(4, RoomDao.getById(serverRooms(a.getId()).get(0).get("id").toString()).getOrderNum());
    }

    /**
     * The room quota: RoomCount 0 means no limit, so the unpaid account adds; a limited account
     * with no rooms left gets the quota popup instead of the add screens (house, room, grid), a
     * grid over what is left is refused, and the server refuses a room over the limit.
     */
    @Test
    public void roomQuotaBeforeAdding() {
        // The registered phone is kept for paidWithRooms, which updates the account by login name.
        String phone = registerAndDownload();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        View tab = houseTab(main).getView();
        waitFor("empty list", () -> tab.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        click(tab.findViewById(R.id.ll_empty_add_house));
        GoldInfo unlimited = (GoldInfo) waitStarted(main, HouseAddActivity.class).getSerializableExtra("goldInfo");
        // A RoomCount of 0 is the no-limit case, and the unpaid account reaches HouseAddActivity
        // with it.
        assertEquals(0, unlimited.getRoomCount());
        assertTrue(unlimited.isRoomMax());

        House house = addGridHouse("满额楼", 1, 2);
        // A limit of 2 with two rooms already used leaves 0, so the add-house button shows the
        // popup instead.
        paidWithRooms(phone, 2);
        click(tab.findViewById(R.id.ll_empty_add_house));
        waitFor("quota popup", () -> popup() != null && popup().isShowing()
                && popup().getContentView().findViewById(R.id.tv_des) != null);
        assertTrue(popupText().contains("目前最多只能添加0个房号"));
        // started drains the main screen's queue, so this checks that nothing launched
        // HouseAddActivity after the popup.
        assertFalse(started(main, HouseAddActivity.class));
        popup().dismiss();

        RoomListActivity list = roomList(house);
        click(list, R.id.ll_add);
        waitFor("quota popup", () -> popup() != null && popup().isShowing()
                && popup().getContentView().findViewById(R.id.tv_des) != null);
        // Adding from the room list is blocked by the same quota.
        assertFalse(started(list, RoomAddActivity.class));
        popup().dismiss();

        // the server holds the limit too
        Room extra = new Room();
        extra.setRoomName("103");
        // A direct API call bypasses the app's check; the server answers "FAILURE" and keeps two
        // rooms.
        AppApi.AppApiResponse refused = RoomApi.addRoom(house, extra);
        assertEquals("FAILURE", refused.resultCode);
        assertEquals(2, serverRooms(house.getId()).size());

        // 5 rooms: 3 left; a 2 x 2 grid is one too many until a room is unticked
        paidWithRooms(phone, 5);
        GoldInfo gold = brivario.project.rentalhouse.app.entity.GetGoldInfo.objectFromData(
                brivario.project.rentalhouse.app.appapi.GoldApi.getGoldInfo().content.toString()).getGoldInfo();
        assertEquals(3, gold.getResidualCount());
        // A 2 x 2 grid starts with all four rooms ticked, one more than the 3 left, so the submit
        // shows the popup with 3.
        RoomsSelectActivity grid = grid("", 2, 2, gold);
        click(grid, R.id.btn_head_right);
        waitFor("quota popup", () -> popup() != null && popup().isShowing()
                && popup().getContentView().findViewById(R.id.tv_des) != null);
        assertTrue(popupText().contains("目前最多只能添加3个房号"));
        assertFalse(started(grid, RoomItemsActivity.class));
        popup().dismiss();
        // A new grid is launched because the first one stayed on the refused state.
        RoomsSelectActivity grid2 = grid("", 2, 2, gold);
        // Position 1 is room 101, right after floor 1's header at 0; unticking it leaves three
        // rooms, which fits the quota.
        clickRow(grid2.findViewById(R.id.rv_rooms), 1);
        click(grid2, R.id.btn_head_right);
        assertNotNull(waitStarted(grid2, RoomItemsActivity.class));
    }

    /**
     * Deleting: a house or room an owner is bound to is refused (and stays); a room with a
     * tenant goes with the tenant and the tenant's bills (room screen ▸ 更多 ▸ 删除).
     */
    @Test
    public void deletingWhatHasTenantsOrAnOwner() {
        registerAndDownload();
        House house = addGridHouse("业主楼", 1, 2);
        Room owned = house.roomList.get(1);
        // The owner is bound to the second room only, so the first room stays free for the tenant
        // case below.
        HouseJobsTest.addOwner(house, owned, "业主");

        RoomListActivity list = roomList(house);
        // Deletes the second row, the owned room, and confirms; the refusal comes as a dialog and
        // both the local and the server room stay.
        click(rows(list.findViewById(R.id.list_house)).get(1).findViewById(R.id.btn_del));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("refusal", () -> dialogText().contains("该房间已与业主关联"));
        assertNotNull(RoomDao.getById(owned.getId()));
        assertEquals(2, serverRooms(house.getId()).size());

        HouseAddActivity edit = launch(HouseAddActivity.class, new Intent().putExtra("house", HouseDao.getById(house.getId()))).get();
        click(edit, R.id.tv_delete);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The house delete dialog needs the text 确认删除 typed in before the positive button is
        // pressed.
        confirm.getInputEditText().setText("确认删除");
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("refusal", () -> dialogText().contains("该房产已与业主关联"));
        // The refused delete keeps the edit screen open and the house in both stores.
        assertFalse(edit.isFinishing());
        assertNotNull(HouseDao.getById(house.getId()));
        assertNotNull(serverRow("select id from T_HOUSE where id=?", house.getId()));

        Room rented = house.roomList.get(0);
        checkIn(house, rented, "租客甲", 1000, 1000);
        // Checking in creates exactly one bill on the server for this account, which the room
        // delete below must remove.
        assertEquals(1, RentServer.store().query(uid(), "select id from T_BILL").size());
        CustomerListActivity screen = roomScreen(rented.getId());
        click(screen.findViewById(R.id.tv_room_more));
        // The 更多 button opens a popup whose content view holds the delete entry.
        View more = popup().getContentView();
        click(more.findViewById(R.id.tv_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Success is shown as a toast; the room screen finishes, the server keeps only 102, and
        // the account's customers and bills drop to 0.
        waitFor("deleted", () -> "房间删除成功".equals(toast()));
        assertTrue(screen.isFinishing());
        assertEquals(List.of("102"), names(serverRooms(house.getId())));
        assertEquals(0, RentServer.store().query(uid(), "select id from T_CUSTOMER").size());
        assertEquals(0, RentServer.store().query(uid(), "select id from T_BILL").size());
        assertNull(RoomDao.getById(rented.getId()));
    }

    /**
     * Changes made elsewhere (another device of the account) reach this one by pull-to-refresh:
     * a new house with its rooms, then a deleted room.
     */
    @Test
    public void changesReachTheSync() {
        registerAndDownload();
        House other = new House();
        other.setHouseName("别处楼");
        other.setHouseType(1);
        other.setPrefix("C");
        other.setManageType(0);
        List<Room> rooms = new ArrayList<>();
        for (String n : new String[]{"101", "102"}) {
            Room r = new Room();
            r.setRoomName(n);
            r.setFloor(1);
            rooms.add(r);
        }
        // The house is added through the API alone, as another device would add it, so the local
        // DAO does not have it yet.
        AppApi.AppApiResponse added = HouseApi.addHouse(other, new ArrayList<>(), new ArrayList<>(), rooms, new ArrayList<>(), "");
        assertSuccess(added.resultCode);
        // parseHoseAdd fills the ids the server assigned into the house and its rooms; the rest of
        // the test relies on those ids.
        HouseApi.parseHoseAdd(added.content.toString(), other, rooms, new ArrayList<>());
        assertNull(HouseDao.getById(other.getId()));

        SynchroDataUtil.SynchroData();
        // The sync runs asynchronously, so the test waits until the house is stored locally and
        // RoomDao.getHoRoomNumberCount reaches 2.
        waitFor("house synced", () -> HouseDao.getById(other.getId()) != null && RoomDao.getHoRoomNumberCount() == 2);
        assertEquals("别处楼", HouseDao.getById(other.getId()).getHouseName());
        // The synced rooms carry the prefix: C101 and C102.
        assertEquals(List.of("C101", "C102"), localRoomNames(other));

        // Deleting C101 on the server only; the next sync must remove it locally, bringing the
        // count to 1.
        assertSuccess(RoomApi.deleteRoom(rooms.get(0)).resultCode);
        SynchroDataUtil.SynchroData();
        waitFor("room delete synced", () -> RoomDao.getHoRoomNumberCount() == 1);
        assertEquals(List.of("C102"), localRoomNames(other));
    }

    /** A room whose only tenant is no longer current (db_status 1) is free in both free-room lists. */
    @Test
    public void roomWithOnlyAFormerTenantIsFree() throws Exception {
        registerAndDownload();
        House house = addGridHouse("空房楼", 1, 1);
        Customer former = new Customer();
        // The customer is saved straight into the local database, not through the check-in flow,
        // with db_status 1 on the house's only room.
        former.setId("former-tenant");
        former.setRoomId(house.roomList.get(0).getId());
        former.setDb_status(1);
        DataBaseHelper.getDbUtils().save(former);
        // Both free-room queries must still count that room as free: the room list and the
        // per-house list, which has one house with freeRoomCount 1.
        assertEquals(1, RoomDao.findUnusedRoomList().size());
        List<House> free = RoomDao.findUnusedRoomList1();
        assertEquals(1, free.size());
        assertEquals(1, free.get(0).freeRoomCount);
    }
}
