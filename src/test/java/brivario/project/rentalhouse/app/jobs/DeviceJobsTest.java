/*
 * Drives the app's smart-device and e-contract screens under Robolectric against the in-process
 * RentServer, checking both what the screens show and what the server's store holds afterwards.
 * The static DeviceEndpoints.platform is the one piece of state shared across tests. While it is
 * null, every vendor call is refused. When a test sets VENDOR, that platform answers bind and
 * import calls from fixed rows. The static helpers build accounts, houses, bindings, tenants and
 * drafts through the app's own API classes, or by writing straight to the store where a service
 * can't be reached. Each test then launches one activity after another from the intents its
 * predecessor recorded.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.room.RoomCustomSDsctivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.BindHouseActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.BindRoomsActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomLockCardActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomLockDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomLockPwdActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomMeterDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomUpdActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomsActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.ElecKeyAddActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.IndexActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.MerchantAddActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.SDCustomChangeActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.SmartDevice;
import brivario.project.rentalhouse.app.entity.SmartDoor;
import brivario.project.rentalhouse.app.entity.SmartHouse;
import brivario.project.rentalhouse.app.entity.SmartLockICCard;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.entity.ElecKey;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ECAuthStatusActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractActivity;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecAuthInfoActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.AuthListActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.AuthDetailActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractTemplatesActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecTemplateAddActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecSearchActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractPreviewActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractsActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.NoticeCustomerSignActivity;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import server.DeviceEndpoints;
import server.RentServer;

/**
 * Smart devices. The vendors' platforms can't be reached: binding a vendor account
 * answers that the platform is unavailable, and so do every lock and meter operation. Where a job
 * needs a bound account, the test plays the vendor's platform (VENDOR), listing the account's
 * houses and devices as the server imports them.
 * The screen is a tall one, so that a vendor's house list shows below its tabs.
 */
@org.robolectric.annotation.Config(qualifiers = "h1000dp")
public class DeviceJobsTest extends AppTestBase {

    /** A vendor account's devices: sdHouseId, sdHouseName, sdDeviceId, sdDeviceName, device kind. */
    static final DeviceEndpoints.VendorPlatform VENDOR = (brand, key, secret) -> {
        // Any other secret fails the bind. bindVendor and the add-account test both supply the one
        // accepted here, so only a changed secret takes the failure path.
        if (!"s3cret".equals(secret)) throw new IllegalArgumentException("密钥错误");
        // Brand 2 sees one vendor house, T1, holding a single lock of kind 5. ttLock binds room
        // 101 to that device, L201.
        if (brand == 2) return Arrays.asList(new String[][]{{"T1", "通通公寓", "L201", "201门锁", "5"}});
        // Other brands get four rows over two vendor houses. S1 holds meters M101 and M102 (kind
        // 1) and lock L101 (kind 2), and S2 holds one meter. The distinct kinds 1 and 2 give the
        // two custom devices that addAndRemoveVendorAccount expects after the first bind.
        return new ArrayList<>(Arrays.asList(new String[][]{
                {"S1", "阳光公寓", "M101", "101电表", "1"}, {"S1", "阳光公寓", "M102", "102电表", "1"},
                {"S1", "阳光公寓", "L101", "101门锁", "2"}, {"S2", "海景公寓", "M201", "201电表", "1"}}));
    };

    /**
     * Each test starts with the platform unreachable, so a refusal path runs unless the test sets
     * VENDOR itself.
     */
    @Before
    public void noVendor() {
        resetShared();
    }

    /** No vendor platform. */
    static void resetShared() {
        // Null makes the server refuse every vendor call. Several tests wait for that refusal
        // toast.
        DeviceEndpoints.platform = null;
    }

    /**
     * The field is static, so it is cleared again after each test and a set platform does not
     * outlast the test that set it.
     */
    @After
    public void vendorGone() {
        DeviceEndpoints.platform = null;
    }

    // ---------------------------------------------------------------- helpers (also for DeviceRulesTest)

    /** The server's id of the logged-in account's data. */
    static int uid() {
        // The logged-in token is joined to its user, and that user's Owner column is returned. The
        // store keys the account's rows by that value, as bindings() and the ec_ queries show.
        // Reading it through Number accepts any integer column type.
        Map<String, Object> t = RentServer.store().one("select u.Owner from tokens t join users u on u.Id=t.UserId where t.Token=?",
                Config.getAccessToken());
        return ((Number) t.get("Owner")).intValue();
    }

    /** A house with rooms, added through the app's HouseApi: {houseId, roomIds...}. */
    static String[] addHouse(String name, String... rooms) {
        House h = new House();
        h.setHouseName(name);
        // ManageType 1 and this province, city and district are what draftLeaseContract later
        // expects to see as the draft's city line 广东省深圳市南山区.
        h.setManageType(1);
        h.setProvince("广东省");
        h.setCity("深圳市");
        h.setDistrict("南山区");
        h.setAddress("科技园1号");
        List<Room> list = new ArrayList<>();
        for (String r : rooms) {
            Room room = new Room();
            room.setRoomName(r);
            list.add(room);
        }
        // Only the house and its rooms are passed. The other arguments are null or empty.
        AppApi.AppApiResponse res = HouseApi.addHouse(h, null, null, list, null, "");
        assertSuccess(res.resultCode);
        // Slot 0 holds the house id and slots 1..n hold the room ids in argument order.
        // addHouse("阳光小区", "101", "102") gives {houseId, id of 101, id of 102}.
        String[] ids = new String[rooms.length + 1];
        ids[0] = AppUtils.getStrByJson(res.content, "HouseId");
        for (int i = 0; i < rooms.length; i++) {
            // The response carries only HouseId, so each room id is read back from T_ROOM by house
            // and name. Room names passed in one call should therefore differ.
            ids[i + 1] = (String) RentServer.store().one(uid(), "select id from T_ROOM where houseId=? and roomName=?", ids[0], rooms[i]).get("id");
        }
        return ids;
    }

    /** Binds a vendor account of the brand (the test playing its platform). */
    static void bindVendor(int brand) {
        // The platform must be set before the bind call, because the bind goes through it. Without
        // it the bind is refused and assertSuccess fails.
        DeviceEndpoints.platform = VENDOR;
        SmartMerchant m = new SmartMerchant();
        m.setBrandType(brand);
        // The account is named after the brand: brand 0 gives acc0, which the home screen shows as
        // "uid: acc0".
        m.setBindValue1("acc" + brand);
        m.setBindValue2("s3cret");
        assertSuccess(SmartDeviceApi.bindMerchant(m).resultCode);
    }

    static List<SmartMerchant> merchants() {
        AppApi.AppApiResponse res = SmartDeviceApi.getSmartMerchants();
        assertSuccess(res.resultCode);
        // The merchants sit under the "list" key of the response. The TypeToken keeps the element
        // type, so Gson builds SmartMerchant objects rather than maps.
        return new Gson().fromJson(AppUtils.getStrByJson(res.content, "list"), new TypeToken<List<SmartMerchant>>() {
        }.getType());
    }

    static SmartMerchant merchant(int brand) {
        // Returns the first merchant of the brand, or null when none is bound. Tests use null to
        // assert an unbind or a refused bind.
        for (SmartMerchant m : merchants()) if (m.getBrandType() == brand) return m;
        return null;
    }

    /** The brand's custom device named so (the first bind makes one per device kind). */
    static SmartMerchant.CustomDevicesBean custom(int brand, String name) {
        // The brand must be bound, since merchant(brand) is dereferenced directly. Returns null
        // when no custom device has that exact name.
        for (SmartMerchant.CustomDevicesBean c : merchant(brand).getCustomDevices()) if (c.getCustomName().equals(name)) return c;
        return null;
    }

    /**
     * Each vendor house id becomes a checked KeyValueInfo whose key and value are both the id.
     */
    static List<KeyValueInfo> checked(String... sdHouseIds) {
        List<KeyValueInfo> l = new ArrayList<>();
        for (String id : sdHouseIds) {
            KeyValueInfo k = new KeyValueInfo(id, id);
            k.setChecked(true);
            l.add(k);
        }
        return l;
    }

    /**
     * The device name is set to the device id. The server's own name, such as 101电表, is what the
     * screens show later.
     */
    static SmartHouse pair(String roomId, String sdDeviceId) {
        SmartHouse h = new SmartHouse();
        h.setRoomId(roomId);
        h.setSdDeviceId(sdDeviceId);
        h.setSdDeviceName(sdDeviceId);
        return h;
    }

    /** Binds rooms of a house to vendor devices through the app's SmartDeviceApi ({roomId, sdDeviceId}...). */
    static AppApi.AppApiResponse bindRooms(String houseId, int customId, String sdHouseId, String... roomDevice) {
        List<SmartHouse> rooms = new ArrayList<>();
        // The arguments are read in pairs, room then device: ("r1", "M101", "r2", "M102") makes
        // two pairs. An odd count throws ArrayIndexOutOfBoundsException on the last index.
        for (int i = 0; i < roomDevice.length; i += 2) rooms.add(pair(roomDevice[i], roomDevice[i + 1]));
        return SmartDeviceApi.bindSmartRooms(houseId, customId, checked(sdHouseId), rooms);
    }

    static List<Map<String, Object>> bindings() {
        // Bindings are ordered by RoomBindId, so index 0 is the earliest.
        // mapVendorDevicesOntoMyRooms relies on this when it checks room 101 before 102.
        return RentServer.store().query("select * from sd_room_bind where UserId=? order by RoomBindId", uid());
    }

    /**
     * A tap as a user makes it: xUtils drops an @Event click within 300 ms of the last, and the
     * app's AppUtils.isFastDoubleClick one within a second.
     */
    static void tap(View v) {
        // The guards are reset first, so that two taps in a row both count, and idle() then runs
        // whatever the click posted.
        resetClickGuards();
        v.performClick();
        idle();
    }

    static void tap(android.app.Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Whether any toast so far showed the text. */
    static boolean toasted(String text) {
        // Searches every toast shown since the last ShadowToast.reset, not only the latest. A
        // refusal waited for twice needs a reset in between.
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    static MaterialDialog dialog() {
        // The cast throws if the latest dialog is of another type or there is none, so callers
        // that race a dialog check instanceof first.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The data rows of a list (its empty view is no row). */
    static int rows(RecyclerView rv) {
        RecyclerView.Adapter<?> a = rv.getAdapter();
        // For a BaseQuickAdapter the data list size is used, because its item count can also
        // include an empty view. Other adapters use getItemCount.
        return a instanceof com.chad.library.adapter.base.BaseQuickAdapter
                ? ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) a).getData().size() : a.getItemCount();
    }

    /** The laid-out row view at an adapter position of a list. */
    static View row(RecyclerView rv, int position) {
        // A fixed 1080 by 20000 pixel layout gives every row a bound view holder. With a shorter
        // height, positions off screen would have no holder and the assert would fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** Taps a row of the latest dialog's list. */
    static void pick(int position) {
        // MaterialDialog list rows are found through the same layout helper, so position 0 is the
        // first choice shown.
        row(dialog().getRecyclerView(), position).performClick();
        idle();
    }

    static void positive() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    static Intent smartDeviceIntent(SmartDevice d) {
        // "smartDevice" is the extra key the meter and lock detail screens are launched with.
        return new Intent().putExtra("smartDevice", d);
    }

    /** A room's device as the room's device list hands it to the detail screens. */
    static SmartDevice device(String houseId, String roomId, int brand, int customId, int deviceType, String sdDeviceId) {
        // Only the ids, brand, custom id and kind come from the arguments. The house name 阳光小区 and
        // room name 101 are fixed, and the device name repeats the device id.
        SmartDevice d = new SmartDevice();
        d.setHouseId(houseId);
        d.setHouseName("阳光小区");
        d.setRoomId(roomId);
        d.setRoomName("101");
        d.setBrandType(brand);
        d.setCustomId(customId);
        d.setDeviceType(deviceType);
        d.setSdDeviceId(sdDeviceId);
        d.setSdDeviceName(sdDeviceId);
        return d;
    }

    // ---------------------------------------------------------------- jobs

    /**
     * 添加商户 from the smart-device home. The vendor's platform can't be reached, so nothing
     * is bound; with the platform there the account binds, and 删除 unbinds it.
     */
    @Test
    public void addAndRemoveVendorAccount() {
        // Robolectric only records the activity a screen starts, so each step takes the intent
        // from waitStarted and launches the next screen itself.
        registerAndDownload();
        IndexActivity home = launch(IndexActivity.class, new Intent()).get();
        // The visible empty view shows that the fresh account has no merchant yet.
        waitFor("merchant list", () -> home.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        tap(home, R.id.btn_head_right);
        Intent addIntent = waitStarted(home, MerchantAddActivity.class);

        MerchantAddActivity add = launch(MerchantAddActivity.class, addIntent).get();
        tap(add, R.id.btn_head_right);
        // An empty uid is rejected on the screen before any call to the server.
        assertEquals("请输入uid", toast());
        ((EditText) add.findViewById(R.id.et_name)).setText("acc0");
        ((EditText) add.findViewById(R.id.et_secret)).setText("s3cret");
        tap(add, R.id.btn_head_right);
        // The platform is still null, so the server refuses and merchant(0) stays null.
        waitFor("refusal", () -> toasted("蜂电平台暂时无法连接，请稍后再试"));
        assertNull(merchant(0));

        // The same screen is retried with the platform present. The fields keep their text.
        DeviceEndpoints.platform = VENDOR;
        tap(add, R.id.btn_head_right);
        waitFor("bound", () -> toasted("添加成功"));
        assertTrue(add.isFinishing());
        SmartMerchant bound = merchant(0);
        assertEquals("acc0", bound.getBindValue1());
        // Two custom devices, one for each device kind in VENDOR's brand-0 rows.
        assertEquals(2, bound.getCustomDevices().size());

        // Passing an existing merchant opens the screen in edit mode, where tv_del is present.
        MerchantAddActivity edit = launch(MerchantAddActivity.class, new Intent().putExtra("smartMerchant", bound)).get();
        tap(edit, R.id.tv_del);
        assertEquals("删除除商户会清空所有的设备绑定关系!", dialog().getContentView().getText().toString());
        positive();
        waitFor("removed", () -> toasted("删除成功"));
        assertNull(merchant(0));
    }

    /**
     * The smart-device home shows the bound vendor, its devices and the houses with their
     * bound rooms; deleting a room's device unbinds it on the server.
     */
    @Test
    public void browseVendorHousesAndRemoveDevice() {
        registerAndDownload();
        String[] h = addHouse("阳光小区", "101", "102");
        bindVendor(0);
        int meter = custom(0, "智能电表").getCustomId();
        // Room 101 (h[1]) is bound to vendor meter M101 of house S1 under the brand's meter custom
        // device.
        assertSuccess(bindRooms(h[0], meter, "S1", h[1], "M101").resultCode);

        IndexActivity home = launch(IndexActivity.class, new Intent()).get();
        waitFor("houses", () -> texts(home.getWindow().getDecorView()).contains("阳光小区"));
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("蜂电商户信息"));
        assertTrue(shown.toString(), shown.contains("uid: acc0"));
        // The custom device line carries its bound count: one meter bound gives 智能电表1, and 设备：1
        // gives the same total.
        assertTrue(shown.toString(), shown.contains("智能电表1"));
        assertTrue(shown.toString(), shown.contains("设备：1"));

        RecyclerView houses = home.findViewById(R.id.rv_house);
        // Tapping the house row expands it, so position 1 becomes its first bound room rather than
        // another house.
        row(houses, 0).performClick();
        View room = row(houses, 1);
        assertEquals("101", ((TextView) room.findViewById(R.id.tv_left)).getText().toString());
        assertEquals("101电表", ((TextView) room.findViewById(R.id.tv_right)).getText().toString());
        room.findViewById(R.id.btn_del).performClick();
        positive();
        // Deletion is confirmed in a dialog, and the server then drops the room's binding row.
        waitFor("unbound", () -> bindings().isEmpty());
    }

    /**
     * 绑定 from a custom device's house list: pick my house and the device, then on the room
     * screen pick the vendor house, match its devices onto my rooms by name and save.
     */
    @Test
    public void mapVendorDevicesOntoMyRooms() {
        registerAndDownload();
        String[] h = addHouse("阳光小区", "101", "102", "103");
        bindVendor(0);
        SmartMerchant m = merchant(0);

        IndexActivity home = launch(IndexActivity.class, new Intent()).get();
        waitFor("houses", () -> texts(home.getWindow().getDecorView()).contains("阳光小区"));
        tap(home, R.id.csb_bind);
        BindHouseActivity choose = launch(BindHouseActivity.class, waitStarted(home, BindHouseActivity.class)).get();
        // Saving with no house chosen stops at the 请选择房产 toast.
        tap(choose, R.id.btn_head_right);
        assertEquals("请选择房产", toast());
        tap(choose, R.id.item_house);
        // Position 0 of each picker is the first house and then the first custom device. The
        // intent's customId shows which device was taken.
        pick(0);
        tap(choose, R.id.item_device_type);
        pick(0);
        tap(choose, R.id.btn_head_right);
        Intent next = waitStarted(choose, BindRoomsActivity.class);
        assertEquals(m.getCustomDevices().get(0).getCustomId(), next.getIntExtra("customId", 0));

        BindRoomsActivity bind = launch(BindRoomsActivity.class, next).get();
        // The vendor house list loads asynchronously. Taps before the progress view clears would
        // find no list to pick from.
        waitFor("vendor houses", () -> !bind.isShowProcess());
        tap(bind, R.id.btn_head_right);
        // Saving with no vendor house chosen stops at the 请绑定智能表 toast.
        assertEquals("请绑定智能表", toast());
        tap(bind, R.id.item_smart_house);
        // Vendor house 0 is S1, confirmed with the positive button.
        pick(0);
        positive();
        RecyclerView rooms = bind.findViewById(R.id.rv_rooms);
        // The three rooms of 阳光小区 are listed for matching.
        waitFor("rooms", () -> rows(rooms) == 3);
        ((com.example.supertextview.SuperTextView) bind.findViewById(R.id.stv_house_name)).getRightView().performClick();
        positive();
        tap(bind, R.id.btn_head_right);
        waitFor("bound", () -> toasted("绑定成功"));
        List<Map<String, Object>> b = bindings();
        // S1's meters 101电表 and 102电表 land on rooms 101 and 102, giving two rows in RoomBindId
        // order. Room 103 stays unbound.
        assertEquals(2, b.size());
        assertEquals(h[1], b.get(0).get("RoomId"));
        assertEquals("M101", b.get(0).get("SdDeviceId"));
        assertEquals(h[2], b.get(1).get("RoomId"));
        assertEquals("M102", b.get(1).get("SdDeviceId"));
    }

    /** 表和费用绑定: a new custom device joins a meter kind to a fee; its checks come first. */
    @Test
    public void bindMeterToFee() {
        String[] h = accountWithHouse("阳光小区", "101");
        // The fee step adds meterFee, so the account gains the metered fee 电费 that the fee picker
        // below offers.
        checkIn(h[1], R.id.tv_save, meterFee());   // the account's metered fee 电费 comes from a check-in
        bindVendor(0);
        IndexActivity home = launch(IndexActivity.class, new Intent()).get();
        // tv_add_device becomes visible only once the bound merchant has loaded.
        waitFor("merchant", () -> home.findViewById(R.id.tv_add_device).getVisibility() == View.VISIBLE);
        tap(home, R.id.tv_add_device);
        CustomsActivity customs = launch(CustomsActivity.class, waitStarted(home, CustomsActivity.class)).get();
        RecyclerView list = customs.findViewById(R.id.rv_devices);
        // The custom device list shows one row, the meter, with no fee bound yet.
        assertEquals(1, rows(list));
        List<String> shown = texts(row(list, 0));
        assertTrue(shown.toString(), shown.contains("智能电表") && shown.contains("未绑定费用"));
        tap(customs, R.id.csb_add);

        CustomUpdActivity add = launch(CustomUpdActivity.class, waitStarted(customs, CustomUpdActivity.class)).get();
        waitFor("fees", () -> !add.isShowProcess());
        // The checks run in this order, and each stops the save with its own toast: name, then
        // device type, then fee.
        tap(add, R.id.btn_head_right);
        assertEquals("请输入设备名称", toast());
        ((EditText) add.findViewById(R.id.et_custom_name)).setText("公摊电表");
        tap(add, R.id.btn_head_right);
        assertEquals("请选择设备类型", toast());
        tap(add, R.id.item_device_type);
        pick(0);
        tap(add, R.id.btn_head_right);
        assertEquals("请绑定费用", toast());
        tap(add, R.id.item_fee);
        pick(0);
        tap(add, R.id.btn_head_right);
        waitFor("saved", () -> toasted("添加成功"));
        SmartMerchant.CustomDevicesBean saved = custom(0, "公摊电表");
        assertEquals("电费", saved.getFees().get(0).getFeeTempName());
        // Type row 0 is stored as DeviceId 1, and fee row 0 is the 电费 added at check-in.
        assertEquals(1, saved.getDeviceId());
    }

    /**
     * A room's smart devices list what is bound to it; 绑定 there changes the room's device
     * through the device-change screen.
     */
    @Test
    public void roomDevicesAndChangingTheDevice() {
        registerAndDownload();
        String[] h = addHouse("阳光小区", "101", "102");
        bindVendor(0);
        int meter = custom(0, "智能电表").getCustomId();
        assertSuccess(bindRooms(h[0], meter, "S1", h[1], "M101").resultCode);
        // The room extra needs the ids and names together. The list is loaded for h[1] and the
        // names appear in its rows.
        Room room = new Room();
        room.setId(h[1]);
        room.setRoomName("101");
        room.setHouseId(h[0]);
        room.setHouseName("阳光小区");

        RoomCustomSDsctivity devices = launch(RoomCustomSDsctivity.class, new Intent().putExtra("room", room)).get();
        RecyclerView list = devices.findViewById(R.id.rv_devices);
        waitFor("devices", () -> rows(list) == 1);
        List<String> shown = texts(row(list, 0));
        assertTrue(shown.toString(), shown.contains("智能电表") && shown.contains("101电表"));

        // From a room's list, 绑定 opens the same house-and-device picker. Only the device type is
        // chosen here.
        tap(devices, R.id.csb_add);
        BindHouseActivity choose = launch(BindHouseActivity.class, waitStarted(devices, BindHouseActivity.class)).get();
        waitFor("merchants", () -> !choose.isShowProcess());
        tap(choose, R.id.item_device_type);
        pick(0);
        tap(choose, R.id.btn_head_right);
        SDCustomChangeActivity change = launch(SDCustomChangeActivity.class, waitStarted(choose, SDCustomChangeActivity.class)).get();
        RecyclerView candidates = change.findViewById(R.id.rv_rooms);
        // The candidates are S1's two meters: row 0 is M101 and row 1 is M102.
        waitFor("vendor devices", () -> rows(candidates) == 2);
        row(candidates, 1).performClick();
        tap(change, R.id.btn_head_right);
        waitFor("changed", () -> toasted("修改成功"));
        // The change rewrites the existing binding rather than adding one. Row 0 is still room
        // 101, now on M102.
        assertEquals("M102", bindings().get(0).get("SdDeviceId"));
        assertEquals(h[1], bindings().get(0).get("RoomId"));
    }

    /** A meter's detail; cutting power goes to the vendor's platform, which is unavailable; 删除 unbinds. */
    @Test
    public void meterDetailCutPowerAndDelete() {
        registerAndDownload();
        String[] h = addHouse("阳光小区", "101");
        bindVendor(0);
        int meter = custom(0, "智能电表").getCustomId();
        assertSuccess(bindRooms(h[0], meter, "S1", h[1], "M101").resultCode);

        CustomMeterDetailActivity detail = launch(CustomMeterDetailActivity.class,
                smartDeviceIntent(device(h[0], h[1], 0, meter, 1, "M101"))).get();
        waitFor("detail", () -> "101电表".equals(((TextView) detail.findViewById(R.id.tv_device_name)).getText().toString()));
        // No tenant has checked in, so no fee links the meter to a tenant.
        assertEquals("暂无租客费用关联", ((TextView) detail.findViewById(R.id.tv_house_tenants)).getText().toString());
        TextView cut = detail.findViewById(R.id.tv_cut);
        assertEquals("断电", cut.getText().toString());
        tap(cut);
        assertEquals("确定执行该操作吗？", dialog().getContentView().getText().toString());
        positive();
        waitFor("refusal", () -> toasted("蜂电平台暂时无法连接，请稍后再试"));
        // A refused command leaves the binding in place.
        assertEquals(1, bindings().size());

        // The header's right button deletes the device once confirmed, which unbinds it on the
        // server.
        tap(detail, R.id.btn_head_right);
        positive();
        waitFor("deleted", () -> toasted("删除成功"));
        assertTrue(bindings().isEmpty());
    }

    /** A brand-2 (通通锁) lock bound to the room: {houseId, roomId}. */
    private static String[] ttLock() {
        String[] h = addHouse("阳光小区", "101");
        bindVendor(2);
        int lock = custom(2, "智能门锁").getCustomId();
        assertSuccess(bindRooms(h[0], lock, "T1", h[1], "L201").resultCode);
        // Three values are returned: house id, room id, and the lock's custom id as a string,
        // which callers parse back with Integer.parseInt.
        return new String[]{h[0], h[1], String.valueOf(lock)};
    }

    /** A TTLock's detail: its lock data and a remote unlock come from the vendor's platform, which is unavailable. */
    @Test
    public void lockDetailRemoteUnlock() {
        registerAndDownload();
        String[] l = ttLock();
        CustomLockDetailActivity detail = launch(CustomLockDetailActivity.class,
                smartDeviceIntent(device(l[0], l[1], 2, Integer.parseInt(l[2]), 3, "L201"))).get();
        // Opening the detail asks the platform for the lock's data, and that refusal is the first
        // toast.
        waitFor("lock data refused", () -> toasted("通通锁平台暂时无法连接，请稍后再试"));
        List<String> shown = texts(detail.findViewById(R.id.table_layout));
        // The four entries of the table are listed in this order and no others.
        assertEquals(Arrays.asList("IC卡管理", "密码管理", "电子钥匙", "开门记录"), shown);
        // Toasts are cleared so that waiting for the same refusal text again needs a new toast.
        // Without the reset, the earlier one would satisfy the wait at once.
        org.robolectric.shadows.ShadowToast.reset();
        tap(detail, R.id.btn_wifi);
        assertEquals("是否要使用远程开锁", dialog().getContentView().getText().toString());
        positive();
        waitFor("unlock refused", () -> toasted("通通锁平台暂时无法连接，请稍后再试"));
        // Without the lock data a Bluetooth unlock can't start: it says so rather than crash.
        tap(detail, R.id.btn_bluetooth);
        assertEquals("是否要使用蓝牙开锁", dialog().getContentView().getText().toString());
        positive();
        assertEquals("门锁信息未加载", toast());
    }

    /** A new passcode for a 蜂电 lock: its checks, then the vendor's platform, which is unavailable. */
    @Test
    public void lockPasscode() {
        registerAndDownload();
        String[] h = addHouse("阳光小区", "101");
        bindVendor(0);
        assertSuccess(bindRooms(h[0], custom(0, "智能门锁").getCustomId(), "S1", h[1], "L101").resultCode);
        // Only the brand and room are set: brand 0 is the 蜂电 lock bound to L101 above.
        SmartDoor door = new SmartDoor();
        door.setBrandType(0);
        door.setRoomId(h[1]);
        CustomLockPwdActivity add = launch(CustomLockPwdActivity.class, new Intent().putExtra("smartDoor", door)).get();
        EditText name = add.findViewById(R.id.et_name);
        tap(add, R.id.btn_head_right);
        // An empty name is refused with the field's own hint as the toast.
        assertEquals(name.getHint().toString(), toast());
        name.setText("保洁");
        ((EditText) add.findViewById(R.id.et_pwd)).setText("123");
        tap(add, R.id.btn_head_right);
        // "123" fails the rule of six digits only, and "135790" passes it.
        assertEquals("密码必须是6位纯数字", toast());
        ((EditText) add.findViewById(R.id.et_pwd)).setText("135790");
        tap(add, R.id.btn_head_right);
        waitFor("refusal", () -> toasted("蜂电平台暂时无法连接，请稍后再试"));
        // After the refusal the screen stays open for another try.
        assertTrue(!add.isFinishing());
    }

    /** A TTLock IC card added remotely: its checks, then the vendor's platform, which is unavailable. */
    @Test
    public void lockICCard() {
        registerAndDownload();
        String[] l = ttLock();
        SmartLockICCard card = new SmartLockICCard();
        card.setRoomId(l[1]);
        CustomLockCardActivity add = launch(CustomLockCardActivity.class, new Intent().putExtra("icCard", card)).get();
        // The card mode is checked only after the screen has set its first choice. Setting rb_2
        // earlier could be overwritten.
        waitFor("mode", () -> ((android.widget.RadioGroup) add.findViewById(R.id.rg_card_type)).getCheckedRadioButtonId() != -1);
        ((android.widget.RadioButton) add.findViewById(R.id.rb_2)).setChecked(true);
        EditText name = add.findViewById(R.id.et_name);
        tap(add, R.id.btn_head_right);
        // The name is checked first, then the number, each refused with its field's hint.
        assertEquals(name.getHint().toString(), toast());
        name.setText("张三的卡");
        EditText number = add.findViewById(R.id.et_number);
        tap(add, R.id.btn_head_right);
        assertEquals(number.getHint().toString(), toast());
        number.setText("30021588");
        tap(add, R.id.btn_head_right);
        waitFor("refusal", () -> toasted("通通锁平台暂时无法连接，请稍后再试"));
    }

    /** A TTLock e-key for another user: its checks, then the vendor's platform, which is unavailable. */
    @Test
    public void lockElecKey() {
        registerAndDownload();
        String[] l = ttLock();
        ElecKey key = new ElecKey();
        key.setBrandType(2);
        key.setRoomId(l[1]);
        ElecKeyAddActivity add = launch(ElecKeyAddActivity.class, new Intent().putExtra("elecKey", key)).get();
        EditText receiver = add.findViewById(R.id.et_receiver);
        // An empty receiver is refused with the field's hint. A receiver and name then pass the
        // checks and reach the platform.
        tap(add, R.id.btn_head_right);
        assertEquals(receiver.getHint().toString(), toast());
        receiver.setText("13900001111");
        ((EditText) add.findViewById(R.id.et_name)).setText("租客钥匙");
        tap(add, R.id.btn_head_right);
        waitFor("refusal", () -> toasted("通通锁平台暂时无法连接，请稍后再试"));
    }

    // ================================================================ e-contracts

    /** A new account with a house of rooms (added through HouseApi), downloaded: {houseId, roomIds...}. */
    static String[] accountWithHouse(String house, String... rooms) {
        // A fresh login from newPhone with the +86 prefix, so each call makes a separate account
        // with its own data.
        String login = "+86 " + newPhone();
        assertSuccess(brivario.project.rentalhouse.app.appapi.UserApi.getYanzhenma(login, "1", "1").resultCode);
        AppApi.AppApiResponse reg = brivario.project.rentalhouse.app.appapi.UserApi.register(login,
                brivario.project.rentalhouse.app.utils.StringUtils.Md5(PASSWORD), RentServer.lastCode(login));
        assertSuccess(reg.resultCode);
        // Parsing the login response stores the session, and uid() and the later API calls then
        // act for this account.
        brivario.project.rentalhouse.app.appapi.UserApi.parseLogin(reg.content.toString());
        String[] h = addHouse(house, rooms);
        // The download runs after the house is added, so the app's local data includes it.
        download();
        return h;
    }

    /** A tenant checked in to the room through the check-in screens, up to the fee step (the screen the fee step opens: its intent). */
    static Intent checkIn(String roomId, int feeStepButton) {
        // The same check-in with no extra fee.
        return checkIn(roomId, feeStepButton, null);
    }

    /** A metered fee 电费 (1.2 a unit), as the fee editor of the check-in returns it. */
    static brivario.project.rentalhouse.app.entity.FeeTemplate meterFee() {
        brivario.project.rentalhouse.app.entity.FeeTemplate f = new brivario.project.rentalhouse.app.entity.FeeTemplate();
        f.setFeeTempName("电费");
        // Type 1 with a unit price of 1.2 is the metered kind, for example 100 units cost 120.
        f.setFeeTempType(1);
        f.setFeeTempPrice(1.2);
        return f;
    }

    /** The same, adding a fee on the fee step (as the fee editor it opens returns it). */
    static Intent checkIn(String roomId, int feeStepButton, brivario.project.rentalhouse.app.entity.FeeTemplate fee) {
        brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity add = launch(
                brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity.class, new Intent().putExtra("roomId", roomId)).get();
        waitFor("tenant form", () -> add.findViewById(R.id.et_name) != null);
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800001111");
        ((EditText) add.findViewById(R.id.et_customer_rent)).setText("1500");
        ((EditText) add.findViewById(R.id.et_customer_deposit)).setText("3000");
        // Saving the tenant form moves on to the fee step.
        tap(add, R.id.btn_head_right);
        brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity fees = launch(
                brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity.class,
                waitStarted(add, brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity.class)).get();
        waitFor("fee rows", () -> !fees.isShowProcess());
        if (fee != null) {
            // The fee editor is not run. The test answers its launch with RESULT_OK and the
            // template in "feeTemplate", as the editor would, and idle() lets the fee step take it
            // in.
            fees.findViewById(R.id.ll_add_item).performClick();
            Intent editor = waitStarted(fees, brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity.class);
            shadowOf(fees).receiveResult(editor, android.app.Activity.RESULT_OK, new Intent().putExtra("feeTemplate", fee));
            idle();
        }
        tap(fees, feeStepButton);
        // tv_save leads to CustomerInActivity. Any other button is expected to open
        // LeaseContractDraftActivity.
        return waitStarted(fees, feeStepButton == R.id.tv_save
                ? brivario.project.rentalhouse.app.activity.house.CustomerInActivity.class : LeaseContractDraftActivity.class);
    }

    /** The tenant a check-in made (from its fee step to the check-in screen). */
    static String tenant(String roomId) {
        // The check-in screen receives the saved tenant as the "customer" extra, and its id is
        // returned.
        return ((brivario.project.rentalhouse.app.entity.Customer) checkIn(roomId, R.id.tv_save).getSerializableExtra("customer")).getId();
    }

    /** Contracts left on the account: only test code grants them (purchases are refused). */
    static void grantContracts(int n) {
        // The count is written straight into the account's ContractCount setting. For example,
        // grantContracts(5) makes the e-contract home show 5.
        RentServer.store().setSetting(uid(), "ContractCount", String.valueOf(n));
    }

    /**
     * A finished personal real-name verification, as the e-signing service would have reported it
     * (it can't be reached here, so only test code makes one); its id.
     */
    static int verifiedAuth(String name) {
        assertSuccess(ElecContractApi.getAuthList().resultCode);
        // The row is written as Type 0 (personal), Status 1 and DefaultSign 1, with a fixed
        // identity code.
        RentServer.store().exec("insert into ec_auth(UserId, Type, Status, RealName, IdentityCode, DefaultSign) values (?,0,1,?,?,1)",
                uid(), name, "110101199003071233");
        // The highest id of the account's rows is the row just inserted, as long as nothing
        // inserts concurrently.
        return ((Number) RentServer.store().one("select max(Id) n from ec_auth where UserId=?", uid()).get("n")).intValue();
    }

    /** A lease draft for the tenant, saved through the app's ElecContractApi: its id. */
    static int draft(String tenantId, int authId) {
        return draft(tenantId, authId, 0);
    }

    /** The same with a clause template (0: the first one). */
    static int draft(String tenantId, int authId, int itemId) {
        // The server prefills a draft for the tenant, and only the tenant's identity code is
        // added, because the draft's check refuses an empty one.
        AppApi.AppApiResponse d = ElecContractApi.getDraft(tenantId, 0);
        assertSuccess(d.resultCode);
        LeaseContract c = LeaseContract.objectFromData(AppUtils.getStrByJson(d.content, "LeaseContract"));
        c.setTenantIdentityCode("110101199003071233");
        AppApi.AppApiResponse t = ElecContractApi.getContractTemplates();
        List<ContractTemplate> items = new Gson().fromJson(AppUtils.getStrByJson(t.content, "List"), new TypeToken<List<ContractTemplate>>() {
        }.getType());
        // An itemId of 0 selects the first template the server lists.
        if (itemId == 0) itemId = items.get(0).getItemId();
        AppApi.AppApiResponse saved = ElecContractApi.modifyLeaseContract(tenantId, 0, authId, c, new ArrayList<>(), new ArrayList<>(), itemId, "");
        assertSuccess(saved.resultCode);
        // The saved draft's id, read from LeaseContractId in the response.
        return AppUtils.getIdByJson(saved.content, "LeaseContractId");
    }

    /** The list of the first contract tab (我的合同) of the e-contract home. */
    static RecyclerView contractList(ElecContractActivity home) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The first ElecContractFragment among the home's fragments supplies the list.
            if (f instanceof brivario.project.rentalhouse.app.fragment.me.ElecContractFragment) return f.getView().findViewById(R.id.rv_contracts);
        }
        // The error is thrown when no such fragment is attached.
        throw new AssertionError("no contract list");
    }

    static List<Map<String, Object>> contracts() {
        return RentServer.store().query("select * from ec_contract where UserId=? order by Id", uid());
    }

    /**
     * The e-contract home shows the contracts left and the contract lists; with none left,
     * 发起签约 offers the purchase instead of the draft.
     */
    @Test
    public void contractHome() {
        String[] h = accountWithHouse("阳光小区", "101");
        String tenant = tenant(h[1]);
        ElecContractActivity home = launch(ElecContractActivity.class, new Intent()).get();
        // A new account starts with 0 contracts, and with no verified party the verification
        // prompt shows.
        waitFor("count 0", () -> "0".equals(((TextView) home.findViewById(R.id.tv_contract_count)).getText().toString()));
        waitFor("verification prompt", () -> home.findViewById(R.id.cl_certification).getVisibility() == View.VISIBLE);
        tap(home, R.id.btn_send);
        // With 0 contracts, 发起签约 offers the purchase instead of opening a draft.
        assertEquals("电子合同剩余份数为0，请先购买", dialog().getContentView().getText().toString());

        grantContracts(5);
        draft(tenant, verifiedAuth("李房东"));
        // A new launch loads the granted count and the saved draft, which the first screen had
        // already fetched without.
        ElecContractActivity again = launch(ElecContractActivity.class, new Intent()).get();
        waitFor("count", () -> "5".equals(((TextView) again.findViewById(R.id.tv_contract_count)).getText().toString()));
        RecyclerView mine = contractList(again);
        waitFor("my contracts", () -> rows(mine) == 1);
        List<String> row = texts(row(mine, 0));
        // A draft row is titled house-room-tenant and marked 草稿.
        assertTrue(row.toString(), row.contains("草稿") && row.contains("阳光小区-101-张三"));
        tap(again, R.id.btn_send);
        assertEquals(LeaseContractDraftActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /**
     * Real-name verification. A first personal one is free but the verification service
     * can't be reached (its refusal is shown); a company one needs 2 contracts.
     * Verified parties are listed, set as default and deleted.
     */
    @Test
    public void realNameVerification() {
        registerAndDownload();
        // The permissions are granted up front, so no permission request comes between the taps.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO);
        // Both counts are 0: the first verification is free, and no contracts are left for a
        // company one.
        ElecAuthInfoActivity info = launch(ElecAuthInfoActivity.class, new Intent().putExtra("authCount", 0).putExtra("contractCount", 0)).get();
        assertEquals("本次实名认证免费", ((TextView) info.findViewById(R.id.tv_count_used)).getText().toString());
        tap(info, R.id.cb_company);
        tap(info, R.id.btn_auth);
        // A company verification with too few contracts stops at the purchase dialog.
        assertEquals("电子合同剩余份数不足，请先购买", dialog().getContentView().getText().toString());
        tap(info, R.id.cb_single);
        tap(info, R.id.btn_auth);
        waitFor("refusal", () -> toasted("实名认证服务暂不可用，请稍后再试"));
        assertFalse(info.isFinishing());
        // The refused personal verification leaves no ec_auth row.
        assertEquals(0, RentServer.store().query("select * from ec_auth where UserId=?", uid()).size());

        verifiedAuth("李房东");
        int second = verifiedAuth("王房东");
        AuthListActivity list = launch(AuthListActivity.class, new Intent()).get();
        RecyclerView auths = list.findViewById(R.id.rv_auth_list);
        waitFor("verified parties", () -> rows(auths) == 2);
        // Row 1 is the second party inserted, whose id is held in second.
        row(auths, 1).findViewById(R.id.tv_check).performClick();
        AuthDetailActivity detail = launch(AuthDetailActivity.class, waitStarted(list, AuthDetailActivity.class)).get();
        tap(detail, R.id.tv_set_default);
        waitFor("default", () -> toasted("设置成功"));
        // After 设置 the second party has DefaultSign 1.
        assertEquals(1, ((Number) RentServer.store().one("select DefaultSign from ec_auth where Id=?", second).get("DefaultSign")).intValue());
        tap(detail, R.id.btn_head_right);
        positive();
        waitFor("deleted", () -> toasted("删除成功"));
        assertNull(RentServer.store().one("select * from ec_auth where Id=?", second));
    }

    /** Buying contracts: the price list shows, and the purchase is refused. */
    @Test
    public void buyContracts() {
        registerAndDownload();
        ElecContractBuyActivity buy = launch(ElecContractBuyActivity.class, new Intent()).get();
        RecyclerView prices = buy.findViewById(R.id.rv_contracts);
        // Three price rows are listed.
        waitFor("prices", () -> rows(prices) == 3);
        tap(buy, R.id.btn_buy);
        waitFor("refusal", () -> toasted("暂不支持购买，请联系客服"));
        // The refused purchase leaves no ec_trade row.
        assertEquals(0, RentServer.store().query("select * from ec_trade where UserId=?", uid()).size());
    }

    /**
     * Purchase records, newest paid first, and a detail. Purchases are refused here, so the
     * test records two paid before, as the server would have.
     */
    @Test
    public void purchaseRecordDetail() {
        registerAndDownload();
        assertSuccess(ElecContractApi.getElecContractTrades(1).resultCode);
        // Both rows have PayStatus 2 and differ only in pay time. The later one is inserted first,
        // so the list order must come from the sort and not from insertion.
        for (String paid : new String[]{"2024-01-01 12:30", "2024-01-01 10:00"}) {
            RentServer.store().exec("insert into ec_trade(UserId, TradeNo, PurchaseAmount, TotalMoney, GoldDeduction, PayMoney, PayPath,"
                    + " PayStatus, PayDateTime, CreateTime) values (?, 'T20240101001', 10, 30, 0, 30, 1, 2, ?, '2024-01-01 09:59')", uid(), paid);
        }
        ElecContractActivity home = launch(ElecContractActivity.class, new Intent()).get();
        RecyclerView records = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof brivario.project.rentalhouse.app.fragment.me.ElecContractBuyRecordFragment) records = f.getView().findViewById(R.id.rv_records);
        }
        // The lambda below needs an effectively final variable, so the found list is copied into
        // one.
        RecyclerView list = records;
        waitFor("records", () -> rows(list) == 2);
        assertEquals("2024-01-01 12:30", ((TextView) row(list, 0).findViewById(R.id.tv_contract_time)).getText().toString());   // newest paid first
        row(list, 0).performClick();
        Intent open = waitStarted(home, brivario.project.rentalhouse.app.activity.me.shop.ContractTradeDetailActivity.class);
        brivario.project.rentalhouse.app.activity.me.shop.ContractTradeDetailActivity detail =
                launch(brivario.project.rentalhouse.app.activity.me.shop.ContractTradeDetailActivity.class, open).get();
        // A trade with PayStatus 2 shows as 已支付.
        waitFor("trade", () -> ((TextView) detail.findViewById(R.id.tv_pay_status)).getText().toString().startsWith("已支付"));
    }

    /** "Other terms" templates: the system ones are listed; one of my own is added, changed and deleted. */
    @Test
    public void clauseTemplates() {
        registerAndDownload();
        ElecContractTemplatesActivity list = launch(ElecContractTemplatesActivity.class, new Intent()).get();
        RecyclerView templates = list.findViewById(R.id.rv_templates);
        // A new account sees only the two system templates.
        waitFor("system templates", () -> rows(templates) == 2);
        list.findViewById(R.id.ll_add).performClick();
        ElecTemplateAddActivity add = launch(ElecTemplateAddActivity.class, waitStarted(list, ElecTemplateAddActivity.class)).get();
        add.findViewById(R.id.btn_head_right).performClick();
        // An empty title is refused in a dialog, not a toast, so the check reads the dialog
        // content.
        assertEquals("请输入模板标题", dialog().getContentView().getText().toString());
        ((EditText) add.findViewById(R.id.et_title)).setText("宠物");
        ((EditText) add.findViewById(R.id.et_content)).setText("未经出租方同意，承租方不得在房屋内饲养宠物。");
        add.findViewById(R.id.btn_head_right).performClick();
        waitFor("added", () -> toasted("添加成功"));
        waitFor("listed", () -> rows(templates) == 3);

        // The own template follows the two system ones, so it sits at position 2.
        row(templates, 2).findViewById(R.id.main).performClick();
        ElecTemplateAddActivity edit = launch(ElecTemplateAddActivity.class, waitStarted(list, ElecTemplateAddActivity.class)).get();
        ((EditText) edit.findViewById(R.id.et_content)).setText("承租方不得饲养宠物。");
        edit.findViewById(R.id.btn_head_right).performClick();
        waitFor("changed", () -> toasted("修改成功"));
        // The account holds a single template of its own, which now carries the edited text.
        Map<String, Object> mine = RentServer.store().one("select * from ec_item where UserId=?", uid());
        assertEquals("承租方不得饲养宠物。", mine.get("Item"));

        // The editor is reopened from the stored row to reach its delete button.
        ElecTemplateAddActivity del = launch(ElecTemplateAddActivity.class, new Intent().putExtra("template", templateOf(mine))).get();
        del.findViewById(R.id.tv_delete).performClick();
        positive();
        waitFor("deleted", () -> toasted("删除成功"));
        waitFor("unlisted", () -> rows(templates) == 2);
    }

    static ContractTemplate templateOf(Map<String, Object> row) {
        ContractTemplate t = new ContractTemplate();
        // The row's ItemId, Usage and Item columns map onto the template fields.
        t.setItemId(((Number) row.get("ItemId")).intValue());
        t.setUsage((String) row.get("Usage"));
        t.setItem((String) row.get("Item"));
        return t;
    }

    /**
     * 签电子合同 at check-in opens the draft. With no contract left it stops at the purchase
     * offer; with contracts and a verified landlord the draft's checks run and it is saved.
     */
    @Test
    public void draftLeaseContract() {
        String[] h = accountWithHouse("阳光小区", "101");
        // The 签电子合同 button on the fee step yields the draft screen's intent. The same intent is
        // launched twice below.
        Intent draftIntent = checkIn(h[1], R.id.tv_elec_contract);
        LeaseContractDraftActivity none = launch(LeaseContractDraftActivity.class, draftIntent).get();
        // The wait checks the dialog type and content before reading the text, because dialog()
        // would throw while another dialog, or none, is latest.
        waitFor("buy offer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && dialog().getContentView() != null
                && "电子合同剩余份数为0，请先购买".equals(dialog().getContentView().getText().toString()));

        grantContracts(5);
        verifiedAuth("李房东");
        // With contracts granted and a verified landlord, the same intent now opens a usable
        // draft.
        LeaseContractDraftActivity draft = launch(LeaseContractDraftActivity.class, draftIntent).get();
        EditText name = draft.findViewById(R.id.et_customer_name);
        // The draft is ready when the tenant name is filled in, loading has ended and a clause
        // template has replaced the 其它条款（请选择） placeholder.
        waitFor("draft", () -> "张三".equals(name.getText().toString()) && !draft.isShowProcess()
                && !texts(draft.findViewById(R.id.stv_item_edit)).contains("其它条款（请选择）"));
        // The city line joins the house's province, city and district from addHouse.
        assertEquals("广东省深圳市南山区", ((SingleSelectItem) draft.findViewById(R.id.stv_city)).getTvRight().getText().toString());
        tap(draft, R.id.btn_head_right);
        // The draft has no tenant identity code yet, so the first save stops there.
        assertEquals("承租方身份证号输入错误", toast());
        ((EditText) draft.findViewById(R.id.et_customer_code)).setText("110101199003071233");
        ((EditText) draft.findViewById(R.id.et_address)).setText("");
        tap(draft, R.id.btn_head_right);
        assertEquals("请输入详细地址", toast());
        ((EditText) draft.findViewById(R.id.et_address)).setText("科技园1号3栋");
        tap(draft, R.id.btn_head_right);
        // Passing the checks saves the draft and opens its preview.
        Intent preview = waitStarted(draft, LeaseContractPreviewActivity.class);
        Map<String, Object> saved = contracts().get(0);
        // The saved row has Status 1, the tenant's name and the edited address inside its Data.
        assertEquals(1, ((Number) saved.get("Status")).intValue());
        assertEquals("张三", saved.get("TenantName"));
        assertTrue(((String) saved.get("Data")).contains("科技园1号3栋"));
        assertEquals(((Number) saved.get("Id")).intValue(),
                ((brivario.project.rentalhouse.app.entity.LeaseContractItem) preview.getSerializableExtra("leaseContractItem")).getLeaseContractId());
    }

    /** A tenant of a new account with a saved draft (contracts granted, landlord verified): {tenantId, contractId}. */
    static String[] tenantWithDraft() {
        String[] h = accountWithHouse("阳光小区", "101");
        String tenant = tenant(h[1]);
        grantContracts(5);
        // Returns the tenant id and the draft id as strings.
        return new String[]{tenant, String.valueOf(draft(tenant, verifiedAuth("李房东")))};
    }

    static brivario.project.rentalhouse.app.entity.LeaseContractItem item(int contractId) {
        AppApi.AppApiResponse r = ElecContractApi.getContractById(contractId);
        assertSuccess(r.resultCode);
        // The contract is fetched by id and parsed from the response's LeaseContract key.
        return brivario.project.rentalhouse.app.entity.LeaseContractItem.objectFromData(AppUtils.getStrByJson(r.content, "LeaseContract"));
    }

    /**
     * A draft's preview: notifying the tenant to sign goes to the e-signing service, which
     * is unavailable; the draft is deleted from its preview.
     */
    @Test
    public void previewNotifyAndDeleteDraft() {
        String[] d = tenantWithDraft();
        LeaseContractPreviewActivity preview = launch(LeaseContractPreviewActivity.class,
                new Intent().putExtra("leaseContractItem", item(Integer.parseInt(d[1])))).get();
        TextView notice = preview.findViewById(R.id.tv_notice);
        assertEquals("通知租客", notice.getText().toString());
        tap(notice);
        NoticeCustomerSignActivity send = launch(NoticeCustomerSignActivity.class, waitStarted(preview, NoticeCustomerSignActivity.class)).get();
        // The tenant's phone from check-in is filled in.
        waitFor("phone", () -> "13800001111".equals(((EditText) send.findViewById(R.id.et_phone)).getText().toString()));
        tap(send, R.id.tv_send_sms);
        waitFor("refusal", () -> toasted("电子签约服务暂不可用，请稍后再试"));
        // The refused notice leaves the draft at Status 1.
        assertEquals(1, ((Number) contracts().get(0).get("Status")).intValue());

        // For a draft, the preview's header button reads 删除.
        assertEquals("删除", ((TextView) preview.findViewById(R.id.btn_head_right)).getText().toString());
        tap(preview, R.id.btn_head_right);
        positive();
        waitFor("deleted", () -> toasted("删除成功"));
        assertTrue(contracts().isEmpty());
    }

    /** Contracts are searched by tenant name; a result opens its preview. */
    @Test
    public void searchContracts() {
        tenantWithDraft();
        ElecSearchActivity search = launch(ElecSearchActivity.class, new Intent()).get();
        // The search widget's text field is found by walking its children.
        EditText box = findEditText(search.findViewById(R.id.sh_search));
        box.setText("张三");
        // The keyboard's search action runs the query.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rv_search);
        waitFor("results", () -> rows(results) == 3);
        // Row 1 is the contract tapped, and its preview must be opened for the tenant searched.
        row(results, 1).performClick();
        Intent open = waitStarted(search, LeaseContractPreviewActivity.class);
        assertEquals("张三", ((brivario.project.rentalhouse.app.entity.LeaseContractItem) open.getSerializableExtra("leaseContractItem")).getTenantName());
    }

    static EditText findEditText(View v) {
        // A depth-first walk returns the first EditText it reaches, or null when the tree holds
        // none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A tenant's contracts, opened from the tenant; a contract opens its preview. */
    @Test
    public void tenantContracts() {
        String[] d = tenantWithDraft();
        LeaseContractsActivity list = launch(LeaseContractsActivity.class, new Intent().putExtra("customerId", d[0])).get();
        RecyclerView rows = list.findViewById(R.id.rv_contracts);
        // The tenant has the one draft saved by tenantWithDraft.
        waitFor("contracts", () -> rows(rows) == 1);
        View row = row(rows, 0);
        // The row shows the contract number stored by the server.
        assertTrue(texts(row).toString(), texts(row).contains("合同编号 " + contracts().get(0).get("ContractNO")));
        // Tapping cl_content opens the preview of this contract, as the id check shows.
        row.findViewById(R.id.cl_content).performClick();
        assertEquals(Integer.parseInt(d[1]), ((brivario.project.rentalhouse.app.entity.LeaseContractItem)
                waitStarted(list, LeaseContractPreviewActivity.class).getSerializableExtra("leaseContractItem")).getLeaseContractId());
    }
}
