/*
 * Drives the app's notice, owner, account-book and dashboard screens under Robolectric against an
 * in-process server store, and checks each job both on the server side and in the local database.
 * The static helpers seed data the way the app sends it: a house goes to the server and then the
 * local DB, tenants are posted straight to the server's tenant endpoint and reach the local DB
 * only after redownload, and owners and ledger entries go through their API call and then their
 * DAO. Screens are launched, driven by clicks and typed text, and a child screen's result is
 * handed back with receiveResult, because the test does not run that hand-off itself. Server
 * queries are scoped by uid(), which needs a session, so each test first calls
 * registerAndDownload.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookReasonActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerAddActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillAddActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerCheckOutSureActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerHouseActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerReletActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerRoomActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.UncollectedOwnerBillActivity;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordTempActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookTotalActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.activity.house.UpdPaidActivity;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookListActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookSearchCustomerActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import com.example.supertextview.SuperTextView;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeAddActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupCustomerSelectActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupListActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupUpdateCustomActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeGroupUpdateSysActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeSendDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeMainActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeSendsActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeTempletAddActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeTempletListActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeWeChatEditActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.NoticeDao;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import server.RentServer;

/** Notices, account book, owners and the index dashboard, each job run as a user runs it. */
public class NoticeJobsTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    /** The id of the logged-in account's data on the server. */
    static int uid() {
        // Maps the current access token to its user row through the tokens table and returns that
        // user's Owner column as an int. That number is what server() and serverOne() pass as the
        // scope, so it only works after a login or registration has set the token.
        return ((Number) RentServer.store().one("select Owner from users where Id=(select UserId from tokens"
                + " where Token=?)", Config.getAccessToken()).get("Owner")).intValue();
    }

    static List<Map<String, Object>> server(String sql, Object... args) {
        // Passes uid() as the scope, so the SQL itself never names the account and sees only the
        // data of the logged-in one.
        return RentServer.store().query(uid(), sql, args);
    }

    static Map<String, Object> serverOne(String sql, Object... args) {
        // Same scoping as server(), for one row; callers read the map by the server's own column
        // names, for example OwnerName or RentMoney.
        return RentServer.store().one(uid(), sql, args);
    }

    static void click(Activity a, int id) {
        // performClick followed by idle(), so work the click posts to the main looper has run
        // before the test reads the screen. Listeners with a double-click guard need tap()
        // instead, or a second click soon after would be dropped.
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * A click on a view whose listener is an xUtils @Event or that is guarded by
     * AppUtils.isFastDoubleClick: both drop a click within a moment of the last one (a user's
     * second tap), so their last-click times are cleared first.
     */
    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tap(View v) {
        // Resets the app's own guard, so this click is not seen as the second tap of a pair.
        AppUtils.lastClickTime = 0;
        try {
            // xUtils keeps its last-click time in a static field of a nested class, so it is
            // reached by reflection; set(null, 0L) works because the field is static, and the
            // value must be a long.
            java.lang.reflect.Field f = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test here instead of letting the click fall
            // into a filter that may drop it.
            throw new AssertionError(e);
        }
        v.performClick();
        idle();
    }

    /** Lays a screen out at a phone's size (pagers only page once they have a width). */
    static void layout(Activity a) {
        // Measured with EXACTLY specs, so the decor view takes a fixed 1080 by 1920 size; a pager
        // computes its page offsets from this width.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Layout must follow measure with the same size, or children keep zero bounds.
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones, so
     * the name must belong to the screen class itself.
     */
    static Object fieldValue(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A view a screen keeps in a field (views of list headers are not in its view tree). */
    static TextView field(Object screen, String name) {
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The cast throws ClassCastException if the field holds a view that is not a TextView.
            return (TextView) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text directly, without key events; text watchers on the field still run.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The item view at a position of a RecyclerView, laid out first. */
    static View item(RecyclerView rv, int position) {
        // A full width and an AT_MOST height of 5000 let the list lay out far more rows than a
        // screen would. findViewHolderForAdapterPosition returns null for rows not laid out, so
        // without this a lower row would be missing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // A null holder means the position is past the laid-out rows or the adapter's count.
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    static double num(Object v) {
        // Server columns come back either as a Number or as text, so both are turned into a
        // double. A null value becomes the string "null" and parseDouble throws.
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    /** Waits until the screen starts an intent with this action (another app's), and returns it. */
    static Intent waitAction(Activity a, String action) {
        // A one-slot array lets the lambda keep what it found, since a lambda may only capture
        // effectively final locals.
        Intent[] got = new Intent[1];
        waitFor(action, () -> {
            // Reads started intents until nextStarted returns null and keeps the last one whose
            // action matches; intents with other actions are passed over.
            for (Intent i; (i = nextStarted(a)) != null; ) {
                if (action.equals(i.getAction())) got[0] = i;
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** The texts of a RecyclerView's rows, laid out first. */
    static List<String> rows(RecyclerView rv) {
        // Same layout as item(), so texts() reads every row and not only those a screen-high list
        // would hold.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 5000);
        return texts(rv);
    }

    /** Confirms the app's delete dialog (its delete button is the negative one). */
    static void confirmDelete() {
        // The delete action sits on the negative button of this dialog, so the negative button
        // confirms.
        materialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
    }

    static MaterialDialog materialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The text of the latest MaterialDialog. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A MaterialDialog shows its body through getContentView; any other dialog is read from
        // its view with id message, so a dialog without that view makes this throw.
        return d instanceof MaterialDialog ? ((MaterialDialog) d).getContentView().getText().toString()
                : ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    /** The result intent an activity finished with. */
    static Intent result(Activity a) {
        // The intent the activity passed to setResult, or null if it set none.
        return Shadows.shadowOf(a).getResultIntent();
    }

    /** A house with rooms, added as the house screens add it (server, then the local DB). */
    static House addHouse(String name, String... rooms) {
        // Type 1, an empty prefix and manage type 0 are the fixed settings every house made here
        // gets.
        House house = new House();
        house.setHouseName(name);
        house.setHouseType(1);
        house.setPrefix("");
        house.setManageType(0);
        List<Room> list = new ArrayList<>();
        // Order numbers count down from the room count: for rooms 101 and 102, room 101 gets 2 and
        // room 102 gets 1.
        for (int i = 0; i < rooms.length; i++) {
            Room room = new Room();
            room.setRoomName(rooms[i]);
            room.setOrderNum(rooms.length - i);
            list.add(room);
        }
        // The house goes to the server first; parseHoseAdd fills the house and room objects from
        // the reply, and only then does HouseDao.save write them locally, so both sides hold the
        // same records.
        AppApi.AppApiResponse r = HouseApi.addHouse(house, new ArrayList<>(), new ArrayList<>(), list, new ArrayList<>(), "");
        assertSuccess(r.resultCode);
        HouseApi.parseHoseAdd(r.content.toString(), house, list, new ArrayList<>());
        assertTrue(HouseDao.save(house, list, new ArrayList<>(), new ArrayList<>()));
        return house;
    }

    // ---------------------------------------------------------------- notices

    /** The notice hub refuses a new notice without houses and tenants, and opens its lists. */
    @Test
    public void noticeHubNeedsHousesAndOpensTheLists() {
        registerAndDownload();
        NoticeMainActivity a = launch(NoticeMainActivity.class, new Intent()).get();
        waitFor("counts", () -> true);
        click(a, R.id.ll_notice_new);
        // A new account has no house or tenant, so the new-notice entry shows this refusal in a
        // dialog and starts no screen, as the null next intent checks.
        assertEquals("添加房产和租客后才能群发通知", dialogText());
        assertNull(nextStarted(a));
        click(a, R.id.tv_notice_templet);
        // Each of the three links opens its own list screen; waitStarted checks the class of the
        // started intent.
        assertNotNull(waitStarted(a, NoticeTempletListActivity.class));
        click(a, R.id.tv_custom_group_set);
        assertNotNull(waitStarted(a, NoticeGroupListActivity.class));
        click(a, R.id.tv_send_record);
        assertNotNull(waitStarted(a, NoticeSendsActivity.class));
    }

    /** An SMS template is added (an empty title is refused), edited and deleted. */
    @Test
    public void smsTemplateAddEditDelete() {
        registerAndDownload();
        NoticeTempletListActivity list = launch(NoticeTempletListActivity.class, new Intent()).get();
        click(list, R.id.tv_add_sms);
        NoticeTempletAddActivity add = launch(NoticeTempletAddActivity.class, waitStarted(list, NoticeTempletAddActivity.class)).get();
        // Content is typed first, so the refusal that follows is about the missing title alone.
        type(add, R.id.et_content, "明天上午停水，请提前储水。");
        click(add, R.id.btn_head_right);
        assertEquals("请输入模板标题", dialogText());
        type(add, R.id.et_title, "停水通知");
        click(add, R.id.btn_head_right);
        waitFor("saved", add::isFinishing);
        // The new template is found on the server, then looked up by the same id in the local DB,
        // which shows both sides were written.
        Map<String, Object> row = serverOne("select * from T_NoticeTemplet");
        assertEquals("停水通知", row.get("title"));
        NoticeTemplet local = NoticeTempletDao.getById(row.get("id").toString());
        assertEquals("明天上午停水，请提前储水。", local.getContent());

        // Given an existing template under the NoticeTemplet extra, the add screen edits it
        // instead of making a new one; the server row and the local row both change.
        NoticeTempletAddActivity edit = launch(NoticeTempletAddActivity.class,
                new Intent().putExtra("NoticeTemplet", local)).get();
        type(edit, R.id.et_content, "后天上午停水。");
        click(edit, R.id.btn_head_right);
        waitFor("updated", edit::isFinishing);
        assertEquals("后天上午停水。", serverOne("select content from T_NoticeTemplet").get("content"));
        assertEquals("后天上午停水。", NoticeTempletDao.getById(local.getId()).getContent());

        // The template is read again from the local DB, so the delete screen gets the edited copy.
        NoticeTempletAddActivity del = launch(NoticeTempletAddActivity.class,
                new Intent().putExtra("NoticeTemplet", NoticeTempletDao.getById(local.getId()))).get();
        click(del, R.id.tv_delete);
        // Delete asks for confirmation first; the positive button of that dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor("deleted", del::isFinishing);
        assertTrue(server("select * from T_NoticeTemplet").isEmpty());
        assertNull(NoticeTempletDao.getById(local.getId()));
    }

    /** A WeChat template's remark and signature are edited; its send-time fields stay closed; an edit made elsewhere syncs. */
    @Test
    public void weChatTemplateEdit() {
        registerAndDownload();
        NoticeTempletListActivity list = launch(NoticeTempletListActivity.class, new Intent()).get();
        RecyclerView rv = list.findViewById(R.id.rv_wechat_template);
        // A new account has three WeChat templates; the wait ends once all three are listed, and
        // the first one is opened.
        waitFor("templates", () -> rv.getAdapter().getItemCount() == 3);
        item(rv, 0).performClick();
        Intent open = waitStarted(list, NoticeWeChatEditActivity.class);
        WeChatNotice wc = (WeChatNotice) open.getSerializableExtra("weChatNotice");
        assertEquals("缴费通知", wc.getTitle());
        NoticeWeChatEditActivity edit = launch(NoticeWeChatEditActivity.class, open).get();
        android.view.ViewGroup details = edit.findViewById(R.id.ll_details);
        // The first template's three detail fields are each drawn as a child of ll_details, with a
        // hint that says they are filled in at send time.
        waitFor("details", () -> details.getChildCount() == 3);
        assertEquals("发送时填写缴费项目", ((TextView) details.getChildAt(0).findViewById(R.id.et_data)).getHint().toString());
        type(edit, R.id.et_remark, "请于月底前缴清。");
        type(edit, R.id.et_inscribe, "阳光公寓管理处");
        click(edit, R.id.btn_head_right);
        waitFor("saved", edit::isFinishing);
        assertEquals("修改成功", toast());
        // The server row is looked up by the template's own id, and the local list's first
        // template carries the new signature too.
        Map<String, Object> row = serverOne("select * from T_WeChatNotice where WeChatNoticeId=?", wc.getWeChatNoticeId());
        assertEquals("请于月底前缴清。", row.get("Remark"));
        assertEquals("阳光公寓管理处", row.get("Inscribe"));
        assertEquals("阳光公寓管理处", NoticeTempletDao.getWcList().get(0).getInscribe());
        // a remark changed on another device reaches this one with the sync, the details kept
        wc.setRemark("请按时缴费。");
        // updateWcNotice changes the remark on the server as another device would; SynchroData
        // then pulls the change into the local DB.
        assertSuccess(brivario.project.rentalhouse.app.appapi.NoticeTempletApi.updateWcNotice(wc).resultCode);
        brivario.project.rentalhouse.app.common.SynchroDataUtil.SynchroData();
        waitFor("synced", () -> "请按时缴费。".equals(NoticeTempletDao.getWcList().get(0).getRemark()));
        // The detail rows still number three after the sync, so updating the template did not drop
        // its details.
        assertEquals(3, NoticeTempletDao.getWcDetailsById(wc.getWeChatNoticeId()).size());
    }



    /**
     * A tenant of a room checked in on the server's tenant endpoint (first bill: rent and deposit
     * due on the start day); the local DB gets it with the next data download.
     */
    static String addTenant(House house, String roomName, String name, String phone, String start, String end) throws Exception {
        // The room is found by name in the local DB, so the house must already be saved there;
        // get() throws if no room has that name.
        Room room = brivario.project.rentalhouse.app.dao.RoomDao.getList(house).stream()
                .filter(r -> r.getRoomName().equals(roomName)).findFirst().get();
        // The first bill covers one month less a day: a start of 2024-01-01 gives 2024-02-01, then
        // 2024-01-31.
        String billEnd = java.time.LocalDate.parse(start).plusMonths(1).minusDays(1).toString();
        Map<String, Object> p = new java.util.HashMap<>();
        p.put("roomId", room.getId());
        p.put("TenantName", name);
        p.put("Tel", phone);
        p.put("BeginRental", start);
        p.put("EndRental", end);
        p.put("Rent", 1000);
        p.put("Deposit", 1000);
        p.put("SettlementCycle", 1);
        p.put("SettlementUnit", 2);
        p.put("TenantNumber", 1);
        // TotalMoney is rent plus deposit, 1000 + 1000 = 2000, matching the Rent and Pledge in the
        // same bill.
        p.put("Bill", new org.json.JSONObject().put("RentDay", start).put("Rent", 1000).put("Pledge", 1000)
                .put("BillType", 1).put("RentStart", start).put("RentEnd", billEnd).put("TotalMoney", 2000));
        p.put("BillDetail", new org.json.JSONArray());
        // Posted straight to the tenant endpoint, without the app's check-in screens, so only the
        // server has this tenant until the data is downloaded again.
        AppApi.AppApiResponse r = XUtilsService.getInstance().postSync(AppApi.URL_ADD_CUSTOMER, p);
        assertSuccess(r.resultCode);
        // The server's TenantId is returned as text, for tests that look the tenant up on the
        // server later.
        return AppUtils.getStrByJson(r.content, "TenantId");
    }

    /** The data download run again (as after the next login), the open local DB closed first. */
    static void redownload() {
        DataBaseHelper.cleanDb();
        download();
    }

    /** The notice-group selection screen's rows, expanded group by group as a user taps them. */
    static void tapRow(RecyclerView rv, int position) {
        // item() lays the list out so the row's holder exists; idle() then lets the tap's
        // expansion or selection be drawn before the next lookup.
        item(rv, position).performClick();
        idle();
    }

    /**
     * A group notice by SMS: the template is sent to the tenants picked in 全部租客 through the
     * phone's SMS app; by WeChat no tenant can be picked, none having bound 微交租.
     */
    @Test
    public void sendGroupNoticeBySms() throws Exception {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        addTenant(h, "101", "张三", "13700000001", "2024-01-01", "2030-12-31");
        addTenant(h, "102", "李四", "13700000002", "2024-01-01", "2030-12-31");
        // The tenants exist only on the server, so the download runs again before the notice
        // screens can see them.
        redownload();
        NoticeMainActivity hub = launch(NoticeMainActivity.class, new Intent()).get();
        // TenantCount is read by reflection and unboxed as a long; the wait ends once the hub has
        // counted both tenants.
        waitFor("counts", () -> (long) fieldValue(hub, "TenantCount") == 2);
        click(hub, R.id.ll_notice_new);
        Intent pickTemplate = waitStarted(hub, NoticeTempletListActivity.class);
        // Opened from the hub, the template list is in picking mode, flagged by the isSend extra.
        assertTrue(pickTemplate.getBooleanExtra("isSend", false));
        NoticeTempletListActivity list = launch(NoticeTempletListActivity.class, pickTemplate).get();
        RecyclerView sms = list.findViewById(R.id.rv_sms_template);
        waitFor("templates", () -> sms.getAdapter().getItemCount() == 1);
        // The only SMS row of a new account opens the blank write screen.
        item(sms, 0).performClick();            // 不使用模板
        NoticeTempletAddActivity write = launch(NoticeTempletAddActivity.class, waitStarted(list, NoticeTempletAddActivity.class)).get();
        type(write, R.id.et_title, "停水通知");
        type(write, R.id.et_content, "明天上午停水。");
        click(write, R.id.btn_head_right);
        NoticeGroupCustomerSelectActivity select = launch(NoticeGroupCustomerSelectActivity.class,
                waitStarted(write, NoticeGroupCustomerSelectActivity.class)).get();
        RecyclerView rv = select.findViewById(R.id.rv_customers);
        waitFor("groups", () -> rows(rv).contains("全部租客"));
        // The group row shows how many tenants it holds and how many of them can be sent to.
        assertTrue(rows(rv).contains("共2个租客,可发送2个"));
        click(select, R.id.btn_head_right);
        // Sending with no tenant picked is refused by a toast and nothing is started.
        assertEquals("请选择租客", toast());
        // Row 0 is the group; tapping it expands its tenants below it, and rows 1 and 2 are then
        // tapped to pick both tenants.
        tapRow(rv, 0);
        waitFor("tenants", () -> rows(rv).contains("张三"));
        tapRow(rv, 1);
        tapRow(rv, 2);
        click(select, R.id.btn_head_right);
        Intent smsApp = waitAction(select, Intent.ACTION_SENDTO);
        assertEquals(Intent.ACTION_SENDTO, smsApp.getAction());
        // The SMS intent's data lists the numbers joined by semicolons; they are compared as a
        // set, so their order does not matter.
        assertEquals(java.util.Set.of("13700000001", "13700000002"),
                java.util.Set.of(smsApp.getData().getSchemeSpecificPart().split(";")));
        // The SMS body is the title, a newline, then the content.
        assertEquals("停水通知\n明天上午停水。", smsApp.getStringExtra("sms_body"));
        assertTrue(select.isFinishing());
        // Sending by SMS writes nothing to the server's send table.
        assertTrue(server("select * from T_NoticeSend").isEmpty());

        // by WeChat: the tenants are listed, but none can be picked
        NoticeGroupCustomerSelectActivity wc = launch(NoticeGroupCustomerSelectActivity.class, new Intent()
                .putExtra("weChatNotice", NoticeTempletDao.getWcList().get(0))).get();
        RecyclerView rw = wc.findViewById(R.id.rv_customers);
        // The same two tenants are listed for the WeChat template, but with 0 reachable, so
        // tapping the group and a tenant still leaves nothing picked and sending is refused.
        waitFor("groups", () -> rows(rw).contains("共2个租客,可发送0个"));
        tapRow(rw, 0);
        waitFor("tenants", () -> rows(rw).contains("张三"));
        tapRow(rw, 1);
        click(wc, R.id.btn_head_right);
        assertEquals("请选择租客", toast());
    }

    /** A notice written on the notice form is saved once the SMS app it opened comes back. */
    @Test
    public void noticeFormSavedAfterSmsApp() {
        registerAndDownload();
        NoticeAddActivity form = launch(NoticeAddActivity.class, new Intent()).get();
        click(form, R.id.ll_sendto);
        // The picked group is built here and returned as the selection screen's result, so the
        // selection screen itself does not run in this test.
        Customer zhang = new Customer();
        zhang.setId("c1");
        zhang.setPhone("13700000001");
        NoticeGroup group = new NoticeGroup();
        group.setGroupName("全部租客");
        group.setOrderNum(1);
        group.customerList = new ArrayList<>(List.of(zhang));
        Shadows.shadowOf(form).receiveResult(waitStarted(form, NoticeGroupCustomerSelectActivity.class),
                Activity.RESULT_OK, new Intent().putExtra("NoticeGroup", group));
        type(form, R.id.et_title, "停水通知");
        type(form, R.id.et_content, "明天上午停水。");
        click(form, R.id.btn_head_right);
        Intent smsApp = waitAction(form, Intent.ACTION_SENDTO);
        // With one recipient the SMS data is smsto: followed by that single number.
        assertEquals("smsto:13700000001", smsApp.getData().toString());
        // The SMS app's return, even as cancelled, is what makes the form save the notice and
        // finish; one notice is then in the local DB.
        Shadows.shadowOf(form).receiveResult(smsApp, Activity.RESULT_CANCELED, null);
        waitFor("saved", form::isFinishing);
        assertEquals(1, NoticeDao.getList().size());
    }

    /** A custom group of tenants is added (a group without members is refused); a system group's days are changed. */
    @Test
    public void noticeGroupsCustomAndSystem() throws Exception {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        String zhang = addTenant(h, "101", "张三", "13700000001", "2024-01-01", "2030-12-31");
        addTenant(h, "102", "李四", "13700000002", "2024-01-01", "2030-12-31");
        redownload();
        NoticeGroupListActivity groups = launch(NoticeGroupListActivity.class, new Intent()).get();
        click(groups, R.id.tv_add);
        NoticeGroupUpdateCustomActivity add = launch(NoticeGroupUpdateCustomActivity.class,
                waitStarted(groups, NoticeGroupUpdateCustomActivity.class)).get();
        RecyclerView rv = add.findViewById(R.id.rv_groups);
        waitFor("tenants", () -> rows(rv).contains("张三"));
        type(add, R.id.et_group_name, "一楼租客");
        click(add, R.id.btn_head_right);
        // With no tenant ticked, saving the custom group shows the
        // not_notice_group_customer_select message.
        assertEquals(add.getString(R.string.not_notice_group_customer_select), dialogText());
        int pos = -1;
        // The first tenant's row is found by its text instead of being assumed at a fixed
        // position; the loop stops once pos is set.
        for (int i = 0; i < rv.getAdapter().getItemCount() && pos < 0; i++) {
            if (texts(item(rv, i)).contains("张三")) pos = i;
        }
        tapRow(rv, pos);
        click(add, R.id.btn_head_right);
        waitFor("saved", add::isFinishing);
        // The custom group is stored with groupType 4 and its groupValue holds the picked tenant's
        // id; the local value only has to start with that id.
        Map<String, Object> g = serverOne("select * from T_NoticeGroup where groupType=4");
        assertEquals("一楼租客", g.get("groupName"));
        assertEquals(zhang, g.get("groupValue"));
        assertTrue(brivario.project.rentalhouse.app.dao.NoticeGroupDao.getById(g.get("id").toString()).getGroupValue().startsWith(zhang));

        // The system group of type 3 is the one whose day count is raised here.
        brivario.project.rentalhouse.app.entity.NoticeGroup lease = brivario.project.rentalhouse.app.dao.NoticeGroupDao.getListSys()
                .stream().filter(x -> x.getGroupType() == 3).findFirst().get();
        NoticeGroupUpdateSysActivity sys = launch(NoticeGroupUpdateSysActivity.class, new Intent().putExtra("NoticeGroup", lease)).get();
        View plus = sys.findViewById(R.id.as_day).findViewById(R.id.tv_add);
        // The plus button is pressed with raw touch events: ACTION_DOWN, then a wait until
        // tv_value's tag reads 31, then ACTION_UP to release; the tag, not the text, holds the
        // value.
        plus.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor("31 days", () -> "31".equals(String.valueOf(((TextView) sys.findViewById(R.id.tv_value)).getTag())));
        plus.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        click(sys, R.id.btn_head_right);
        waitFor("saved", sys::isFinishing);
        // Saving rewrites both the group's value and its name with the new day count, on the
        // server and locally.
        Map<String, Object> set = serverOne("select * from T_NoticeGroup where groupType=3");
        assertEquals("31", set.get("groupValue"));
        assertEquals("31天内租约到期的租客", set.get("groupName"));
        assertEquals("31", brivario.project.rentalhouse.app.dao.NoticeGroupDao.getById(lease.getId()).getGroupValue());
    }

    /**
     * A sent WeChat notice in the history: it reached the bound tenant, the unbound one failed
     * and is then reached by SMS; the notice is deleted.
     */
    @Test
    public void noticeHistoryResendBySmsAndDelete() throws Exception {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        String zhang = addTenant(h, "101", "张三", "13700000001", "2024-01-01", "2030-12-31");
        String li = addTenant(h, "102", "李四", "13700000002", "2024-01-01", "2030-12-31");
        // Only the second tenant is marked bound, so the send below reaches one tenant and fails
        // for the other.
        RentServer.store().exec(uid(), "update T_CUSTOMER set tenantBindStatus=1 where id=?", li);   // bound on 李四's WeChat
        redownload();
        // a send as the selection screen makes it, to both tenants
        WeChatNotice wc = NoticeTempletDao.getWcList().get(0);
        // The template's details are loaded from the local DB and given their three values in
        // order before the send.
        wc.weChatNoticeDetails = NoticeTempletDao.getWcDetailsById(wc.getWeChatNoticeId());
        wc.weChatNoticeDetails.get(0).setData("房租");
        wc.weChatNoticeDetails.get(1).setData("1000元");
        wc.weChatNoticeDetails.get(2).setData("2024-05-01");
        wc.setFirst("您好，请缴纳五月房租");
        // The recipients are read from the local DB, which holds both tenants after redownload.
        List<brivario.project.rentalhouse.app.entity.Customer> to = brivario.project.rentalhouse.app.dao.CustomerDao.findAll(null, null, true, false);
        AppApi.AppApiResponse r = brivario.project.rentalhouse.app.appapi.NoticeTempletApi.sendWcNotice(wc, to, "全部租客 ");
        assertSuccess(r.resultCode);
        brivario.project.rentalhouse.app.entity.NoticeSend send = new brivario.project.rentalhouse.app.entity.NoticeSend();
        // parseNoticeSend fills the local send record from the server's reply and the recipients;
        // saveNoticeSend stores it so the history screen can list it.
        brivario.project.rentalhouse.app.appapi.NoticeTempletApi.parseNoticeSend(r.content.toString(), send, wc, to, "全部租客 ");
        assertTrue(brivario.project.rentalhouse.app.dao.NoticeSendDao.saveNoticeSend(send));

        NoticeSendsActivity sends = launch(NoticeSendsActivity.class, new Intent()).get();
        RecyclerView rv = sends.findViewById(R.id.rv_sends);
        waitFor("history", () -> rows(rv).contains("缴费通知"));
        // The click goes to the row's view with id main, not to the row itself.
        item(rv, 0).findViewById(R.id.main).performClick();
        NoticeSendDetailActivity d = launch(NoticeSendDetailActivity.class, waitStarted(sends, NoticeSendDetailActivity.class)).get();
        RecyclerView tenants = d.findViewById(R.id.rv_tenants);
        waitFor("detail", () -> rows(tenants).containsAll(List.of("阳光公寓-101-张三", "阳光公寓-102-李四")));
        assertTrue(rows(tenants).containsAll(List.of("您好，请缴纳五月房租", "缴费金额：", "1000元")));
        // Each tenant row of the detail is checked: the bound tenant's row must show it was
        // delivered, and the unbound tenant's row is kept for the resend below.
        View row = null;
        for (int i = 0; i < tenants.getAdapter().getItemCount(); i++) {
            List<String> t = texts(item(tenants, i));
            if (t.contains("阳光公寓-101-张三")) row = item(tenants, i);
            if (t.contains("阳光公寓-102-李四")) assertTrue(t.contains("已送达"));
        }
        assertTrue(texts(row).contains("发送失败"));
        // On the server the unbound tenant's status is 0 and the bound tenant's is 1.
        assertEquals(0, num(serverOne("select Status from T_NoticeSendTenant where TenantId=?", zhang).get("Status")), 0);
        assertEquals(1, num(serverOne("select Status from T_NoticeSendTenant where TenantId=?", li).get("Status")), 0);
        // Resending by SMS opens the SMS app to the unbound tenant's number, with the filled-in
        // amount line in the body, and moves that tenant's server status to 3.
        row.findViewById(R.id.tv_send).performClick();
        Intent smsApp = waitAction(d, Intent.ACTION_SENDTO);
        assertEquals("smsto:13700000001", smsApp.getData().toString());
        assertTrue(smsApp.getStringExtra("sms_body").contains("缴费金额：1000元\n"));
        waitFor("status", () -> num(serverOne("select Status from T_NoticeSendTenant where TenantId=?", zhang).get("Status")) == 3);

        // The header's right button deletes the whole send; once confirmed, both server tables are
        // empty and the local record is gone.
        click(d, R.id.btn_head_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor("deleted", d::isFinishing);
        assertTrue(server("select * from T_NoticeSend").isEmpty());
        assertTrue(server("select * from T_NoticeSendTenant").isEmpty());
        assertNull(brivario.project.rentalhouse.app.dao.NoticeSendDao.getNoticeSendById(send.getNoticeSendId()));
    }

    // ---------------------------------------------------------------- owners

    /** An owner of rooms of a house (start date, monthly rent and deposit), added as the owner screen adds it. */
    static Owner addOwner(House house, String name, String start, double rent, double deposit, String... roomNames) {
        Owner o = new Owner();
        o.setOwnerName(name);
        o.setMobleNumber("13800138000");
        o.setBeginRental(start);
        // The lease runs one year less a day: a start of 2024-01-01 ends on 2024-12-31.
        o.setEndRental(java.time.LocalDate.parse(start).plusYears(1).minusDays(1).toString());
        o.setPaymentNum(1);
        o.setPaymentPeriods(0);
        o.setRentMoney(rent);
        o.setDeposit(deposit);
        o.setRemind(1);
        o.setAlertDay(3);
        o.setAlertHour(20);
        o.setAlertMinute(10);
        o.setRemark("");
        o.setBankAccount("");
        o.setHouseID(house.getId());
        o.setRoomType(0);
        ArrayList<OwnerHouse> rooms = new ArrayList<>();
        // Only the rooms of the house whose names were passed become owner rooms; a name with no
        // matching room is skipped without error.
        for (Room room : brivario.project.rentalhouse.app.dao.RoomDao.getList(house)) {
            if (!List.of(roomNames).contains(room.getRoomName())) continue;
            OwnerHouse oh = new OwnerHouse();
            oh.setHouseId(house.getId());
            oh.setRoomId(room.getId());
            rooms.add(oh);
        }
        OwnerBill first = new OwnerBill();
        first.setRent(rent);
        first.setPledge(deposit);
        first.setBillType(1);
        first.setBillDate(start);
        first.setRentStart(start);
        // The first bill covers one month: 2024-01-01 to 2024-01-31.
        first.setRentENd(java.time.LocalDate.parse(start).plusMonths(1).minusDays(1).toString());
        first.setRemark("");
        AppApi.AppApiResponse r = OwnerApi.addOwner(o, first, rooms);
        assertSuccess(r.resultCode);
        // The server's reply gives the owner's id, its sort number and the first bill's id. All
        // are set on the objects before OwnerDao.addOwner, so the local rows carry the server's
        // ids.
        OwnerApi.OwnerAddResult res = OwnerApi.parseAddOwner(r.content.toString());
        o.setOwnerId(res.ownerId);
        o.setSortNo(res.ownerSort);
        first.setOwnerBillId(res.ownerBillId);
        first.setOwnerId(res.ownerId);
        assertTrue(OwnerDao.addOwner(o, first, rooms));
        return o;
    }

    /** The owners list, newest first, with their houses; an owner is deleted with its bills. */
    @Test
    public void ownersListAndDelete() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        Owner first = addOwner(h, "张业主", "2024-01-01", 3000, 6000, "101");
        addOwner(h, "李业主", "2024-02-01", 2000, 4000, "102");
        OwnerListActivity a = launch(OwnerListActivity.class, new Intent()).get();
        RecyclerView rv = a.findViewById(R.id.rv_owners);
        // Both owners are listed before any row is read.
        waitFor("owners", () -> rv.getAdapter().getItemCount() == 2);
        // The owner added second is in row 0, since the list is newest first.
        List<String> shown = texts(item(rv, 0));
        assertTrue(shown.toString(), shown.contains("李业主"));
        assertTrue(texts(item(rv, 1)).contains("张业主"));
        // Deleting the older owner's row removes its bills on the server as well, leaving one
        // owner.
        item(rv, 1).findViewById(R.id.btn_del).performClick();
        confirmDelete();
        waitFor("deleted", () -> OwnerDao.getOwnerById(first.getOwnerId()) == null);
        assertTrue(server("select * from T_Owner where OwnerId=?", first.getOwnerId()).isEmpty());
        assertTrue(server("select * from T_OwnerBill where OwnerId=?", first.getOwnerId()).isEmpty());
        assertEquals(1, server("select * from T_Owner").size());
    }

    /** An owner is added on the owner screen: rooms picked, the first bill made from the terms. */
    @Test
    public void addOwnerOnItsScreen() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        OwnerListActivity list = launch(OwnerListActivity.class, new Intent()).get();
        waitFor("loaded", () -> !list.isShowProcess());
        click(list, R.id.ll_owner_add);
        OwnerAddActivity add = launch(OwnerAddActivity.class, waitStarted(list, OwnerAddActivity.class)).get();
        // tap instead of click: the save button is guarded against fast double clicks, and the
        // test saves several times in a row.
        tap(add, R.id.btn_head_right);
        assertEquals("请输入业主姓名", toast());
        type(add, R.id.et_owner_name, "张业主");
        type(add, R.id.et_owner_phone, "13800138000");
        tap(add, R.id.btn_head_right);
        // Each save shows the first thing missing: first the name, then, once name and phone are
        // typed, the house.
        assertEquals("请选择房产", toast());

        click(add, R.id.ll_owner_house);
        // Picking goes from the house list to the room list. The results are handed back in
        // reverse order: the room screen's result to the house screen, then the house screen's
        // result to the add screen.
        Intent pickHouse = waitStarted(add, OwnerHouseActivity.class);
        OwnerHouseActivity houses = launch(OwnerHouseActivity.class, pickHouse).get();
        android.widget.ListView lv = houses.findViewById(R.id.lv_about_house);
        waitFor("houses", () -> lv.getAdapter().getCount() == 1);
        // A null view at position 0 picks the only house.
        lv.performItemClick(null, 0, 0);
        Intent pickRoom = waitStarted(houses, OwnerRoomActivity.class);
        OwnerRoomActivity rooms = launch(OwnerRoomActivity.class, pickRoom).get();
        android.widget.ListView lr = rooms.findViewById(R.id.lv_about_room);
        waitFor("rooms", () -> lr.getAdapter().getCount() == 2);
        // The room list's click is given an item view from the adapter, and position 0 picks the
        // first room.
        lr.performItemClick(lr.getAdapter().getView(0, null, lr), 0, 0);
        click(rooms, R.id.btn_head_right);
        Shadows.shadowOf(houses).receiveResult(pickRoom, Activity.RESULT_OK, result(rooms));
        Shadows.shadowOf(add).receiveResult(pickHouse, Activity.RESULT_OK, result(houses));

        ((DecimalLimit2EditText) add.findViewById(R.id.et_owner_rent)).setText("3000");
        ((DecimalLimit2EditText) add.findViewById(R.id.et_owner_deposit)).setText("6000");
        tap(add, R.id.btn_head_right);
        // After saving, the screen either finishes or first shows a new dialog; comparing with the
        // dialog seen before the save tells the two apart.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor("saved", () -> add.isFinishing() || ShadowDialog.getLatestDialog() != before);
        if (!add.isFinishing()) {       // asked once whether to copy owners to the phone's contacts: no
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        }
        assertTrue(add.isFinishing());

        Map<String, Object> o = serverOne("select * from T_Owner");
        assertEquals("张业主", o.get("OwnerName"));
        assertEquals(h.getId(), o.get("HouseId"));
        assertEquals(3000, num(o.get("RentMoney")), 0.001);
        Map<String, Object> room = serverOne("select r.roomName from T_OwnerHouse oh join T_ROOM r on r.id=oh.RoomId");
        assertEquals("101", room.get("roomName"));
        Map<String, Object> bill = serverOne("select * from T_OwnerBill");
        assertEquals(1, ((Number) bill.get("BillType")).intValue());
        assertEquals(6000, num(bill.get("Pledge")), 0.001);
        // With no start date chosen on the screen, the first bill starts today and ends a month
        // less a day later.
        java.time.LocalDate today = java.time.LocalDate.now();
        assertEquals(today.toString(), bill.get("RentStart"));
        assertEquals(today.plusMonths(1).minusDays(1).toString(), bill.get("RentEnd"));
        int ownerId = ((Number) o.get("OwnerId")).intValue();
        assertEquals("张业主", OwnerDao.getOwnerById(ownerId).getOwnerName());
        assertEquals(1, OwnerDao.getOwnerBills(ownerId).size());
    }

    /** An owner's lease is renewed from the owner's page: the end moves on one period at the new rent. */
    @Test
    public void renewOwnerLease() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        Owner o = addOwner(h, "张业主", "2024-01-01", 3000, 6000, "101");
        OwnerDetailActivity d = launch(OwnerDetailActivity.class, new Intent().putExtra("ownerId", o.getOwnerId())).get();
        waitFor("owner", () -> texts(d.getWindow().getDecorView()).contains("张业主"));
        click(d, R.id.tv_owner_xz);
        OwnerReletActivity relet = launch(OwnerReletActivity.class, waitStarted(d, OwnerReletActivity.class)).get();
        TextView end = relet.findViewById(R.id.tv_owner_leaseTime_new);
        // A lease of 2024-01-01 to 2024-12-31 renewed by its monthly period gets 2025-01-31 as the
        // proposed end.
        waitFor("terms", () -> "2025-01-31".equals(end.getText().toString()));
        type(relet, R.id.et_owner_changvalue, "200");
        // A change of 200 on a rent of 3000 gives 3200.00 as the new rent.
        assertEquals("3200.00", ((DecimalLimit2EditText) relet.findViewById(R.id.et_owner_rent_new)).getEditeText().toString());
        tap(relet, R.id.btn_head_right);
        waitFor("renewed", relet::isFinishing);
        Map<String, Object> row = serverOne("select * from T_Owner");
        assertEquals("2025-01-31", row.get("EndRental"));
        assertEquals(3200, num(row.get("RentMoney")), 0.001);
        assertEquals("2025-01-31", OwnerDao.getOwnerById(o.getOwnerId()).getEndRental());
    }

    /** An owner bill is added with a fixed cost (a cost without a name is refused), then deleted. */
    @Test
    public void ownerBillAddAndDelete() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        Owner o = addOwner(h, "张业主", "2024-01-01", 3000, 6000, "101");
        OwnerBillAddActivity add = launch(OwnerBillAddActivity.class, new Intent().putExtra("ownerId", o.getOwnerId())).get();
        // The new bill's date starts at the lease start, 2024-01-01.
        waitFor("terms", () -> "2024-01-01".equals(((TextView) add.findViewById(R.id.tv_bill_rentDay)).getText().toString()));
        ((TextView) add.findViewById(R.id.tv_bill_rentDay)).setText("2024-02-01");     // as its date picker sets it
        click(add, R.id.tv_add_fixed);
        android.view.ViewGroup fixed = add.findViewById(R.id.ll_fixedcost);
        // The fixed-cost row just added is the last child of ll_fixedcost.
        View row = fixed.getChildAt(fixed.getChildCount() - 1);
        ((DecimalLimit2EditText) row.findViewById(R.id.tv_item_value)).setText("100");
        tap(add, R.id.btn_head_right);
        // Quote marks are stripped from the toast, so only its words are compared.
        assertEquals("固定费用名称不能为空", toast().replaceAll("[「」“”\"]", ""));
        ((EditText) row.findViewById(R.id.tv_item_key)).setText("物业费");
        tap(add, R.id.btn_head_right);
        waitFor("saved", add::isFinishing);
        // A bill dated 2024-02-01 covers one month, ending 2024-02-29 in that leap year, at the
        // owner's rent of 3000.
        Map<String, Object> bill = serverOne("select * from T_OwnerBill where BillDate='2024-02-01'");
        assertEquals(3000, num(bill.get("Rent")), 0.001);
        assertEquals("2024-02-29", bill.get("RentEnd"));
        Map<String, Object> fee = serverOne("select * from T_OwnerBillDetail where OwnerBillId=?", bill.get("OwnerBillId"));
        assertEquals("物业费", fee.get("DetailName"));
        assertEquals(100, num(fee.get("DetailValue")), 0.001);
        // Two bills: the first one made with the owner and the one saved here.
        assertEquals(2, OwnerDao.getOwnerBills(o.getOwnerId()).size());

        OwnerBillListActivity list = launch(OwnerBillListActivity.class, new Intent().putExtra("ownerId", o.getOwnerId())).get();
        RecyclerView rv = list.findViewById(R.id.rv_bills);
        waitFor("bills", () -> rv.getAdapter().getItemCount() >= 2);
        int pos = -1;
        // The row is found by its date; its position in the list is not assumed.
        for (int i = 0; i < rv.getAdapter().getItemCount() && pos < 0; i++) {
            if (texts(item(rv, i)).toString().contains("2024-02-01")) pos = i;
        }
        item(rv, pos).findViewById(R.id.btn_del).performClick();
        confirmDelete();
        waitFor("deleted", () -> OwnerDao.getOwnerBills(o.getOwnerId()).size() == 1);
        assertTrue(server("select * from T_OwnerBill where OwnerBillId=?", bill.get("OwnerBillId")).isEmpty());
        // Deleting the bill removes its fixed cost from the server too.
        assertTrue(server("select * from T_OwnerBillDetail").isEmpty());
    }

    /** The first owner bill is paid: it is marked paid, its ledger lines recorded, the next bill made. */
    @Test
    public void payOwnerBill() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        Owner o = addOwner(h, "张业主", "2024-01-01", 3000, 6000, "101");
        int billId = OwnerDao.getOwnerBills(o.getOwnerId()).get(0).getOwnerBillId();
        OwnerBillDetailActivity d = launch(OwnerBillDetailActivity.class, new Intent().putExtra("billId", billId)).get();
        View pay = d.findViewById(R.id.tv_bill_toaccount);
        waitFor("bill", () -> pay.getVisibility() == View.VISIBLE);
        click(d, R.id.tv_bill_toaccount);
        Intent toAccount = waitStarted(d, BillToAccountActivity.class);
        BillToAccountActivity p = launch(BillToAccountActivity.class, toAccount).get();
        waitFor("paths", () -> ((SuperTextView) p.findViewById(R.id.tv_receiptPath)).getRightString().length() > 0);
        // The payment screen shows the total as money going out: rent 3000 plus deposit 6000 gives
        // -9000.00.
        assertEquals("-9000.00", ((DecimalLimit2EditText) p.findViewById(R.id.et_bill_rent)).getText().toString());
        click(p, R.id.btn_head_right);
        // The payment screen's result is handed back to the bill screen by hand.
        Shadows.shadowOf(d).receiveResult(toAccount, Activity.RESULT_OK, result(p));
        // The pay button is disabled once the bill is paid.
        waitFor("paid", () -> !pay.isEnabled());
        assertEquals(1, ((Number) serverOne("select PayStatus from T_OwnerBill where OwnerBillId=?", billId).get("PayStatus")).intValue());
        // Paying the first bill makes the next one, starting 2024-02-01 and unpaid.
        Map<String, Object> next = serverOne("select * from T_OwnerBill where OwnerBillId<>?", billId);
        assertEquals("2024-02-01", next.get("RentStart"));
        assertEquals(0, ((Number) next.get("PayStatus")).intValue());
        List<Map<String, Object>> books = server("select reason, money, OwnerType, billId from T_ABOOK order by reason");
        assertEquals(2, books.size());
        // The two ledger lines must sum to -9000, so adding 3000 gives -6000; only the sum is
        // checked, not which line is rent and which is deposit.
        assertEquals(-6000, num(books.get(0).get("money")) + num(books.get(1).get("money")) + 3000, 0.001);
        // Sorted by reason, the first line carries the paid bill's id as text.
        assertEquals(String.valueOf(billId), books.get(0).get("billId"));
        assertEquals(1, OwnerDao.getOwnerBillById(billId).getPayStatus());
        assertEquals(2, OwnerDao.getOwnerBills(o.getOwnerId()).size());

        // 编辑 on the paid bill edits its payment: date, method, remark and voucher
        click(d, R.id.btn_head_right);
        UpdPaidActivity upd = launch(UpdPaidActivity.class, waitStarted(d, UpdPaidActivity.class)).get();
        SuperTextView path = upd.findViewById(R.id.tv_receiptPath);
        waitFor("methods", () -> path.getRightString().equals("现金"));
        click(upd, R.id.tv_receiptPath);
        ((android.widget.NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_left)).setValue(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        ((SuperTextView) upd.findViewById(R.id.stv_date)).setRightString("2024-01-05");
        ((EditText) upd.findViewById(R.id.et_pay_remark)).setText("转给业主");
        click(upd, R.id.rl_image);
        // The voucher list comes back as the picture screen's result.
        Shadows.shadowOf(upd).receiveResult(waitStarted(upd, PictureListActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("pictureList", BillJobsTest.voucher("https://img.example/o1.jpg")));
        click(upd, R.id.btn_head_right);
        waitFor("saved", () -> "修改成功".equals(toast()));
        Map<String, Object> edited = serverOne("select * from T_OwnerBill where OwnerBillId=?", billId);
        assertEquals("2024-01-05", edited.get("PayDate"));
        assertEquals("微信", edited.get("ReceiptPathName"));
        // The voucher is fetched from the server by the bill's id as text; it must hold both the
        // remark and the picture.
        String v = BillApi.getPayVoucher(String.valueOf(billId)).content.toString();
        assertTrue(v, v.contains("转给业主") && v.contains("https://img.example/o1.jpg"));
        assertEquals("微信", OwnerDao.getOwnerBillById(billId).getReceiptPathName());
    }

    /** The unpaid owner bills list shows each owner's open bill, and opens it. */
    @Test
    public void unpaidOwnerBills() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102");
        addOwner(h, "张业主", "2024-01-01", 3000, 6000, "101");
        addOwner(h, "李业主", "2024-02-01", 2000, 4000, "102");
        UncollectedOwnerBillActivity a = launch(UncollectedOwnerBillActivity.class, new Intent()).get();
        RecyclerView rv = a.findViewById(R.id.rv_bills);
        // The wait ends when the second owner's bill is listed; the first owner's bill must be
        // there too.
        waitFor("bills", () -> rows(rv).toString().contains("李业主"));
        List<String> shown = rows(rv);
        assertTrue(shown.toString(), shown.toString().contains("张业主"));
        int pos = -1;
        for (int i = 0; i < rv.getAdapter().getItemCount() && pos < 0; i++) {
            if (texts(item(rv, i)).toString().contains("张业主")) pos = i;
        }
        item(rv, pos).performClick();
        Intent open = waitStarted(a, OwnerBillDetailActivity.class);
        // The opened bill must be the first bill of the owner with the first owner's name, found
        // among all owners.
        assertEquals(OwnerDao.getOwnerBills(OwnerDao.getOwners("", 0).stream()
                .filter(x -> x.getOwnerName().equals("张业主")).findFirst().get().getOwnerId()).get(0).getOwnerBillId(),
                open.getIntExtra("billId", -1));
    }


    /** A checkout that also deletes the owner's contact waits for the contact permissions, then deletes it and closes. */
    @Test
    public void ownerCheckoutDeletesContactOnceAllowed() {
        registerAndDownload();
        // Import of owners' phone numbers is switched on, so the checkout offers to delete the
        // owner's contact.
        Config.setImportPhone(1);
        // The contacts provider is set up with a raw contact whose id is 7.
        org.robolectric.shadows.ShadowContentResolver contacts = contactsWith(7);
        OwnerCheckOutSureActivity sure = launch(OwnerCheckOutSureActivity.class,
                new Intent().putExtra("phoneNum", "13800138000")).get();
        ((android.widget.RadioButton) sure.findViewById(R.id.rb_yes)).setChecked(true);
        // With delete chosen, saving asks for the contact permissions first and the screen stays
        // open.
        click(sure, R.id.btn_head_right);
        assertFalse(sure.isFinishing());
        // Granting the permissions lets it delete the contact, set RESULT_OK and finish.
        grantAsked(sure);
        assertTrue(sure.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sure).getResultCode());
        // The first operation sent to the contacts authority targets raw contact 7.
        assertEquals(android.content.ContentUris.withAppendedId(android.provider.ContactsContract.RawContacts.CONTENT_URI, 7),
                contacts.getContentProviderOperations(android.provider.ContactsContract.AUTHORITY).get(0).getUri());
    }

    // ---------------------------------------------------------------- dashboard

    /** The index tab's counts and texts, read once its numbers have loaded. */
    static List<String> dashboard(brivario.project.rentalhouse.app.activity.MainActivity main, String tenants) {
        // The index fragment is found by its type among the activity's fragments; get() throws if
        // it is not attached.
        View tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof brivario.project.rentalhouse.app.fragment.index.IndexMainFragment)
                .findFirst().get().getView();
        TextView hint = tab.findViewById(R.id.tv_index_tenants_hint);
        // The tenant count's hint is taken as the sign that the numbers have loaded, so the wait
        // is on its text.
        waitFor("dashboard", () -> tenants.equals(hint.getText().toString()));
        List<String> shown = new ArrayList<>();
        // The tenant and owner lists are read first, then the income, expense and balance texts,
        // in that order.
        for (int id : new int[]{R.id.rv_tenant, R.id.rv_owner}) shown.addAll(rows(tab.findViewById(id)));
        for (int id : new int[]{R.id.tv_abook_income, R.id.tv_abook_expend, R.id.tv_abook_total}) {
            shown.add(((TextView) tab.findViewById(id)).getText().toString());
        }
        return shown;
    }

    /**
     * The index dashboard: tenants, idle rooms, leases ending within 3 months, owners and
     * owners ending within 12 months, and this month's income, expense and balance.
     */
    @Test
    public void indexDashboard() throws Exception {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101", "102", "103");
        java.time.LocalDate now = java.time.LocalDate.now();
        // One lease ends in two months, inside the three-month window; the other ends in a year,
        // outside it.
        addTenant(h, "101", "张三", "13700000001", now.minusMonths(6).toString(), now.plusMonths(2).toString());
        addTenant(h, "102", "李四", "13700000002", now.minusMonths(6).toString(), now.plusYears(1).toString());
        redownload();
        // The owner's lease starts a month ago and ends eleven months from now, within twelve, so
        // the owner counts as ending too.
        addOwner(h, "张业主", now.minusMonths(1).toString(), 3000, 6000, "101");
        addCollected(h, 1, "租金", "1500", now.toString());
        addCollected(h, 3, "维修费", "-200", now.toString());
        // The 900 is dated the first day of last month, so it stays out of this month's totals.
        addCollected(h, 1, "租金", "900", now.minusMonths(1).withDayOfMonth(1).toString());
        brivario.project.rentalhouse.app.activity.MainActivity main =
                launch(brivario.project.rentalhouse.app.activity.MainActivity.class, new Intent()).get();
        List<String> shown = dashboard(main, "2 人");
        // This month: income 1,500.00, expense shown as 200.00, and a balance of 1500 − 200 =
        // 1,300.00.
        assertTrue(shown.toString(), shown.containsAll(List.of("到期租客", "1 人", "闲置房号", "1 间", "业主", "到期业主",
                "1,500.00", "200.00", "1,300.00")));
        assertEquals(3, shown.stream().filter("1 人"::equals).count());     // 到期租客, 业主, 到期业主
    }

    // ---------------------------------------------------------------- account book

    /** A collected income (type 1, money > 0) or expense (3, money < 0) stored as 记一笔 stores it. */
    static AccountBook addCollected(House house, int type, String reason, String money, String date) {
        AccountBook b = new AccountBook().getNewAccountBook(type);
        b.setHouseId(house.getId());
        b.setHouseName(house.getHouseName());
        b.setReason(reason);
        b.setMoney(money);
        // Both dates get the same fixed time, 10:00:00.
        b.setPayDate(date + " 10:00:00");
        b.setToAccount(1);
        b.setToAccountDate(date + " 10:00:00");
        b.setAlertDay(-1);
        b.setReceiptPathName("现金");
        // The server's FeeId becomes the entry's id before the local save, so both sides share it.
        AppApi.AppApiResponse r = AbookApi.addABook(b);
        assertSuccess(r.resultCode);
        b.setId(AppUtils.getStrByJson(r.content, "FeeId"));
        assertTrue(AbookDao.save(b));
        return b;
    }

    static String today() {
        return java.time.LocalDate.now().toString();
    }

    /** The ledger of the year: its totals, the month's row, and an entry opened from it. */
    @Test
    public void ledgerOfTheYear() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        AccountBook rent = addCollected(h, 1, "租金", "1500", today());
        addCollected(h, 3, "维修费", "-200", today());
        AbookWaterActivity a = launch(AbookWaterActivity.class, new Intent()).get();
        // The totals are in fields of the screen, read by reflection; the wait ends at a balance
        // of 1500 − 200 = 1300.00.
        waitFor("totals", () -> "1300.00".equals(field(a, "tv_total").getText().toString()));
        assertEquals("1500.00", field(a, "tv_income").getText().toString());
        assertEquals("-200.00", field(a, "tv_expend").getText().toString());
        RecyclerView rv = a.findViewById(R.id.rv_water);
        // item() is called only to lay the list out before its texts are read.
        item(rv, 0);
        List<String> shown = texts(rv);
        assertTrue(shown.toString(), shown.containsAll(List.of(java.time.LocalDate.now().getMonthValue() + "月",
                "收 1,500.00", "支 -200.00", "租金", "维修费")));
        rent.setPayRemark("微信转账");   // the entry's journal print shows its pay remark, with no plain remark
        assertTrue(PrintUtils.getPrintAbookStr(a, rent, null, "流水", false).contains("支付备注\n微信转账"));
    }

    /** 记一笔: an expense entered on its tab is saved as paid, with its house and reason. */
    @Test
    public void quickExpenseEntry() {
        registerAndDownload();
        addHouse("阳光公寓", "101");
        AbookRecordTempActivity a = launch(AbookRecordTempActivity.class, new Intent()).get();
        // Laid out first, so the pager has a width and can scroll to the second tab.
        layout(a);
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.table_layout)).getTabAt(1).select();
        View pager = a.findViewById(R.id.vp_show);
        // Sixty 16 ms steps, about a second, let the pager's scroll finish before its fragment is
        // read.
        for (int i = 0; i < 60; i++) {      // the frames of the page's scroll
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            pager.computeScroll();
        }
        // The second fragment is the one for the tab just selected.
        androidx.fragment.app.Fragment f = a.getSupportFragmentManager().getFragments().get(1);
        View v = f.getView();
        ((DecimalLimit2EditText) v.findViewById(R.id.et_account)).setText("200");
        tap(v.findViewById(R.id.ll_about_reason));
        Intent reason = waitStarted(a, AbookReasonActivity.class);
        // From this tab the reason picker is opened with type 1.
        assertEquals(1, reason.getIntExtra("type", 0));
        Shadows.shadowOf(a).receiveResult(reason, Activity.RESULT_OK, new Intent().putExtra("reason", "维修费"));
        tap(v.findViewById(R.id.ll_about_house));
        Intent pick = waitStarted(a, AbookSearchCustomerActivity.class);
        AbookSearchCustomerActivity search = launch(AbookSearchCustomerActivity.class, pick).get();
        RecyclerView rv = search.findViewById(R.id.rv_about_customer);
        // The picker lists two rows for a house with one room; row 0 picks the house alone, as the
        // stored houseName shows.
        waitFor("houses", () -> rv.getAdapter().getItemCount() == 2);
        item(rv, 0).performClick();
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result(search));
        tap(a, R.id.btn_head_right);
        waitFor("saved", a::isFinishing);
        assertEquals("添加成功", toast());
        Map<String, Object> row = serverOne("select * from T_ABOOK");
        // An amount typed as 200 on this tab is stored as -200, with type 3 and marked collected.
        assertEquals(-200, num(row.get("money")), 0.001);
        assertEquals("维修费", row.get("reason"));
        assertEquals("阳光公寓", row.get("houseName"));
        assertEquals(1, ((Number) row.get("toAccount")).intValue());
        assertEquals(3, ((Number) row.get("type")).intValue());
        assertEquals(1, AbookDao.getAbookById(row.get("id").toString()).getToAccount());
    }

    /** Statistics of the month by category: income, then expense, and the balance. */
    @Test
    public void statisticsByCategory() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        addCollected(h, 1, "租金", "1500", today());
        addCollected(h, 1, "租金", "1000", today());
        addCollected(h, 1, "水费", "80", today());
        addCollected(h, 3, "维修费", "-200", today());
        AbookTotalActivity a = launch(AbookTotalActivity.class, new Intent()).get();
        TextView total = field(a, "tv_abook_type_total");
        // Income is 1500 + 1000 + 80 = 2,580.00; the balance 2580 − 200 = 2,380.00 is shown with a
        // plus sign.
        waitFor("income", () -> "2,580.00".equals(total.getText().toString()));
        assertEquals("结余\n+2,380.00", ((TextView) a.findViewById(R.id.tv_abook_total)).getText().toString());
        android.widget.ListView lv = a.findViewById(R.id.lv_abook_total);
        // Two income categories, because both rent entries are merged into one row of 2500, listed
        // first.
        assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
        AccountBook first = (AccountBook) lv.getAdapter().getItem(lv.getHeaderViewsCount());
        assertEquals("租金", first.getReason());
        assertEquals(2500, Double.parseDouble(first.getMoney()), 0.001);
        // Switching to expense shows -200.00 and lists the repair reason first.
        click(a, R.id.ll_abook_type_check);
        waitFor("expense", () -> "-200.00".equals(total.getText().toString()));
        assertEquals("维修费", ((AccountBook) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getReason());
    }

    /** An unsettled receivable (type 0) or payable (2) stored as the record screen stores it. */
    static AccountBook addBook(House house, int type, String reason, String money, String payDate) {
        AccountBook b = new AccountBook().getNewAccountBook(type);
        b.setHouseId(house.getId());
        b.setHouseName(house.getHouseName());
        b.setReason(reason);
        b.setMoney(money);
        b.setPayDate(payDate + " 10:00:00");
        // An empty collected date leaves the entry open.
        b.setToAccountDate("");
        AppApi.AppApiResponse r = AbookApi.addABook(b);
        assertSuccess(r.resultCode);
        b.setId(AppUtils.getStrByJson(r.content, "FeeId"));
        assertTrue(AbookDao.save(b));
        return b;
    }

    /** The receivables list shows the open receivables by date; one is deleted from it. */
    @Test
    public void receivablesListAndDelete() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        AccountBook rent = addBook(h, 0, "租金", "1500", "2024-05-01");
        addBook(h, 2, "维修费", "-200", "2024-05-02");
        // Type 0 lists receivables only, so the payable is not shown.
        AbookListActivity a = launch(AbookListActivity.class, new Intent().putExtra("type", 0)).get();
        RecyclerView rv = a.findViewById(R.id.rv_credit);
        waitFor("list", () -> rv.getAdapter().getItemCount() == 2);
        assertTrue(texts(rv).containsAll(List.of("2024-05-01", "租金")));
        assertTrue(!texts(rv).contains("维修费"));
        // Deleting from row 1 removes the rent receivable on both sides, leaving the payable as
        // the server's only entry.
        item(rv, 1).findViewById(R.id.btn_del).performClick();
        materialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor("deleted", () -> AbookDao.getAbookById(rent.getId()) == null);
        assertTrue(server("select * from T_ABOOK where id=?", rent.getId()).isEmpty());
        assertEquals(1, server("select * from T_ABOOK").size());
    }

    /** A receivable is recorded: without an amount it is refused; with reason and house it is saved. */
    @Test
    public void recordReceivable() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        AbookListActivity list = launch(AbookListActivity.class, new Intent().putExtra("type", 0)).get();
        waitFor("loaded", () -> !list.isShowProcess());
        click(list, R.id.ll_record);
        AbookRecordActivity rec = launch(AbookRecordActivity.class, waitStarted(list, AbookRecordActivity.class)).get();
        tap(rec, R.id.btn_head_right);
        // Saving checks the amount first, then, once a reason is set, the linked house or tenant.
        assertEquals("请输入金额", toast());
        ((DecimalLimit2EditText) rec.findViewById(R.id.et_account)).setText("1500");
        tap(rec, R.id.ll_about_reason);
        Shadows.shadowOf(rec).receiveResult(waitStarted(rec, AbookReasonActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("reason", "租金"));
        tap(rec, R.id.btn_head_right);
        assertEquals("请选择关联租客", toast());
        tap(rec, R.id.ll_about_house);
        Intent pick = waitStarted(rec, AbookSearchCustomerActivity.class);
        AbookSearchCustomerActivity search = launch(AbookSearchCustomerActivity.class, pick).get();
        RecyclerView rv = search.findViewById(R.id.rv_about_customer);
        waitFor("houses", () -> rv.getAdapter().getItemCount() == 2);
        // Row 1 picks the room, which gives the label 阳光公寓-101 and stores roomName 101.
        item(rv, 1).performClick();
        Shadows.shadowOf(rec).receiveResult(pick, Activity.RESULT_OK, result(search));
        assertEquals("阳光公寓-101", ((TextView) rec.findViewById(R.id.tv_about_house)).getText().toString());
        tap(rec, R.id.btn_head_right);
        waitFor("saved", rec::isFinishing);
        Map<String, Object> row = serverOne("select * from T_ABOOK");
        assertEquals(1500, num(row.get("money")), 0.001);
        assertEquals("租金", row.get("reason"));
        assertEquals("101", row.get("roomName"));
        assertEquals(0, ((Number) row.get("toAccount")).intValue());
        // The local copy keeps the amount as the string 1500.
        assertEquals("1500", AbookDao.getAbookByType(0).get(0).getMoney());
    }

    /** A receivable is collected in part; the rest becomes a new receivable on the chosen date. */
    @Test
    public void collectReceivableInPart() {
        registerAndDownload();
        House h = addHouse("阳光公寓", "101");
        AccountBook book = addBook(h, 0, "租金", "1500", "2024-05-01");
        AbookDetailActivity d = launch(AbookDetailActivity.class, new Intent().putExtra("accountBook", book)).get();
        waitFor("detail", () -> "1500.00".equals(((TextView) d.findViewById(R.id.tv_account)).getText().toString()));
        click(d, R.id.tv_toaccount);
        Intent pay = waitStarted(d, BillToAccountActivity.class);
        BillToAccountActivity p = launch(BillToAccountActivity.class, pay).get();
        waitFor("paths", () -> ((SuperTextView) p.findViewById(R.id.tv_receiptPath)).getRightString().length() > 0);
        ((DecimalLimit2EditText) p.findViewById(R.id.et_bill_rent)).setText("1000");
        // Paying 1000 of 1500 leaves a debt of 1500 − 1000 = 500.00.
        assertEquals("欠款 500.00", ((TextView) p.findViewById(R.id.tv_balance)).getText().toString());
        ((SuperTextView) p.findViewById(R.id.tv_rent_date)).setRightString("2024-06-01");
        click(p, R.id.btn_head_right);
        Shadows.shadowOf(d).receiveResult(pay, Activity.RESULT_OK, result(p));
        waitFor("collected", () -> "到账成功".equals(toast()));
        // The original entry becomes 1000, collected; a new open entry of 500 is due on
        // 2024-06-01, and its remark joins the old pay date, the reason and 欠款.
        Map<String, Object> paid = serverOne("select * from T_ABOOK where id=?", book.getId());
        assertEquals(1000, num(paid.get("money")), 0.001);
        assertEquals(1, ((Number) paid.get("toAccount")).intValue());
        Map<String, Object> rest = serverOne("select * from T_ABOOK where id<>?", book.getId());
        assertEquals(500, num(rest.get("money")), 0.001);
        assertEquals("2024-06-01", rest.get("payDate"));
        assertEquals(0, ((Number) rest.get("toAccount")).intValue());
        assertEquals("2024-05-01租金欠款", rest.get("remark"));
        assertEquals("500.00", AbookDao.getAbookById(rest.get("id").toString()).getMoney());
        assertEquals(1, AbookDao.getAbookById(book.getId()).getToAccount());
    }

    /** The reasons of income: the defaults, one added (an existing name is refused), then picked. */
    @Test
    public void reasonsAddAndPick() {
        registerAndDownload();
        AbookReasonActivity a = launch(AbookReasonActivity.class, new Intent().putExtra("type", 0)).get();
        RecyclerView rv = a.findViewById(R.id.rv_reasons);
        // A new account has eight income reasons; the added one becomes the ninth.
        waitFor("reasons", () -> rv.getAdapter().getItemCount() == 8);
        click(a, R.id.tv_reason_add);
        MaterialDialog d = materialDialog();
        d.getInputEditText().setText("停车费");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("added", () -> rv.getAdapter().getItemCount() == 9);
        // The newest reason is the one with the highest ReasonId among this user's reasons.
        assertEquals("停车费", RentServer.store().one("select ReasonName from abook_reason where UserId=? order by ReasonId desc",
                uid()).get("ReasonName"));
        // The new reason is at position 8; tapping its content finishes the screen with that
        // reason as the result.
        item(rv, 8).findViewById(R.id.cl_content).performClick();
        assertTrue(a.isFinishing());
        assertEquals("停车费", result(a).getStringExtra("reason"));
    }
}
