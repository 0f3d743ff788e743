/*
 * Drives the account, shop, Me-tab and settings screens under Robolectric against the test server.
 * Tests check both what the screens show and what reaches the server store and the local database.
 * New accounts come out unpaid and expired. The static helpers let tests mark an account paid
 * straight in the users table, find its owner id, switch MainActivity to the Me tab, read views,
 * and open whatever screen another has just started. Several flows stop where an outside service
 * would take over (purchases, Alipay, uploads, WeChat), and the tests assert the refusal or
 * failure shown there instead.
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
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.ExpireActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.activity.me.AboutFDActivity;
import brivario.project.rentalhouse.app.activity.me.BankAccountAddActivity;
import brivario.project.rentalhouse.app.activity.me.CountActivity;
import brivario.project.rentalhouse.app.activity.me.CustomServiceActivity;
import brivario.project.rentalhouse.app.activity.me.FeedBackActivity;
import brivario.project.rentalhouse.app.activity.me.InvitationActivity;
import brivario.project.rentalhouse.app.activity.me.LocationProvinceAcitivty;
import brivario.project.rentalhouse.app.activity.me.OlRentsPhoneActivity;
import brivario.project.rentalhouse.app.activity.me.PayMethodActivity;
import brivario.project.rentalhouse.app.activity.me.PersonaltySetActivity;
import brivario.project.rentalhouse.app.activity.me.RenewAccountActivity;
import brivario.project.rentalhouse.app.activity.me.RomMessageActivity;
import brivario.project.rentalhouse.app.activity.me.SetActivity;
import brivario.project.rentalhouse.app.activity.me.SubUsersListActivity;
import brivario.project.rentalhouse.app.activity.me.UpdateUserInfoActivty;
import brivario.project.rentalhouse.app.activity.me.UserInformationActivity;
import brivario.project.rentalhouse.app.activity.me.onlineRent.BindAlipayActivity;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoldLogsActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoodsBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoodsShowActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ProductListActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ShippingAddressActivity;
import brivario.project.rentalhouse.app.activity.me.shop.TradeDetailActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.NoticeBean;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.fragment.me.MeMainFragment;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.utils.StringUtils;
import server.RentServer;

/**
 * Account status, shop, me and settings. The account is unpaid and its
 * time over on the server; where a job needs the paid path, the test marks it paid by code here.
 */
public class GoldJobsTest extends AppTestBase {

    /** Test code only: the account is paid for the given days and rooms. */
    static void markPaid(String phone, int days, int rooms) {
        // LoginName is stored with the +86 prefix and a space, and PaidUntil is today plus days as
        // an ISO date. Zero rooms shows as unlimited on the Me card, as
        // accountStatusCardAndExpiryGate expects.
        RentServer.store().exec("update users set PaidUntil=?, RoomCount=? where LoginName=?",
                LocalDate.now().plusDays(days).toString(), rooms, "+86 " + phone);
    }

    static int uid(String phone) {
        // Casting through Number accepts whatever integral type the store returns for Owner.
        return ((Number) RentServer.store().one("select Owner from users where LoginName=?", "+86 " + phone)
                .get("Owner")).intValue();
    }

    /** The main screen, switched to the Me tab; returns the tab's view. */
    static View meTab(MainActivity main) {
        // After the tab click, idling lets the fragment transaction run before the fragments are
        // searched. The method throws an AssertionError if no Me fragment attached.
        main.findViewById(R.id.rl_barme).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeMainFragment) return f.getView();
        }
        throw new AssertionError("no Me tab");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The row of a list that was never laid out on screen (a dialog's list). */
    static View item(RecyclerView rv, int position) {
        // A RecyclerView binds no view holders until it is measured and laid out. Forcing an exact
        // 1080 by 1080 layout lets findViewHolderForAdapterPosition find rows that fit in that
        // square; rows beyond it would still come back null.
        int spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 1080, 1080);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A second passes, as between two taps (save buttons ignore a tap within a second of the last). */
    static void aSecondLater() {
        // Moving the shared last-click time back 1000 ms lets the next save tap pass the
        // one-second guard without sleeping.
        brivario.project.rentalhouse.app.common.AppUtils.lastClickTime -= 1000;
    }

    static <T extends Activity> T open(Activity from, Class<T> target) {
        // Takes the intent that from started for target, then launches that intent as a real
        // activity.
        return launch(target, waitStarted(from, target)).get();
    }

    // ---------------------------------------------------------------- account, shop

    /** The unpaid, expired account is sent to the expired screen; a paid one sees its card. */
    @Test
    public void accountStatusCardAndExpiryGate() {
        String phone = registerAndDownload();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // Launching the main screen with an expired account starts the expired screen, carrying
        // the account status as a serializable extra.
        GoldInfo g = (GoldInfo) waitStarted(main, ExpireActivity.class).getSerializableExtra("goldInfo");
        // An overdue status of 1 and no rooms are what the server reports for the new, unpaid
        // account.
        assertEquals(1, g.getOverdueStatus());
        assertEquals(0, g.getRoomCount());

        markPaid(phone, 30, 0);
        MainActivity paid = launch(MainActivity.class, new Intent()).get();
        View me = meTab(paid);
        // Paid with zero rooms, the remaining-room field reads unlimited.
        waitFor("unlimited rooms", () -> "不限".equals(text(me, R.id.tv_remaining_room)));
        markPaid(phone, 30, 20);
        // Changing the rooms on the server alone does nothing until this broadcast makes the Me
        // tab fetch the account again.
        LocalBroadcastManager.getInstance(paid).sendBroadcast(new Intent("brivario.project.rentalhouse.app.common.Constants.PayComplete"));
        waitFor("account card", () -> "20".equals(text(me, R.id.tv_remaining_room)));
        // PaidUntil was set to today plus 30, so 30 days remain.
        assertEquals("30", text(me, R.id.tv_remaining_day));
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_remaining_room_unit).getVisibility());
        assertEquals("/20间", text(me, R.id.tv_total_room));
        assertEquals("0金币", text(me, R.id.stv_gold_account));
        me.findViewById(R.id.cv_content).performClick();
        GoldInfo card = (GoldInfo) waitStarted(paid, RenewAccountActivity.class).getSerializableExtra("goldInfo");
        // From the card, the paid account opens the renew screen with status 0 instead of the
        // expired screen.
        assertEquals(0, card.getOverdueStatus());
    }

    /** Renewing from the account card is priced, then refused by the server; nothing is paid. */
    @Test
    public void renewIsPricedAndRefused() {
        String phone = registerAndDownload();
        markPaid(phone, 30, 20);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        View me = meTab(main);
        waitFor("account card", () -> "30".equals(text(me, R.id.tv_remaining_day)));
        me.findViewById(R.id.cv_content).performClick();
        RenewAccountActivity renew = open(main, RenewAccountActivity.class);
        assertEquals("30", text(renew.getWindow().getDecorView(), R.id.tv_days));
        assertEquals("续费", text(renew.getWindow().getDecorView(), R.id.tv_renew));
        renew.findViewById(R.id.tv_renew).performClick();
        Intent buyIntent = waitStarted(renew, AccountBuyActivity.class);
        // Renewing sends path 2, while the expired screen's buy button sends path 1.
        assertEquals(2, buyIntent.getIntExtra("path", 0));
        AccountBuyActivity buy = launch(AccountBuyActivity.class, buyIntent).get();
        TextView money = buy.findViewById(R.id.tv_pay_money);
        waitFor("price", () -> money.getText().length() > 0);
        assertEquals("12月", text(buy.getWindow().getDecorView(), R.id.tv_buy_time));
        // These are the defaults the buy screen shows on entry, with twelve months preselected.
        assertEquals("240.00元", money.getText().toString());
        buy.findViewById(R.id.btn_buy).performClick();
        waitFor("refusal", () -> "暂不支持购买，请联系客服".equals(toast()));
        // The refused purchase left PaidUntil exactly where markPaid put it.
        assertEquals(LocalDate.now().plusDays(30).toString(),
                RentServer.store().one("select PaidUntil from users where LoginName=?", "+86 " + phone).get("PaidUntil"));
    }

    /** The expired screen: days over, buy, no trial, account details, log out; Back keeps it. */
    @Test
    public void expiredScreen() {
        String phone = registerAndDownload();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        ExpireActivity ex = open(main, ExpireActivity.class);
        View root = ex.getWindow().getDecorView();
        TextView description = ex.findViewById(R.id.tv_description);
        waitFor("user info", () -> description.getText().length() > 0);
        // A fresh account expires today, so the text carries today's date and zero days over.
        assertEquals("您的帐号已于" + LocalDate.now() + "到期,如需要继续使用请续费", description.getText().toString());
        assertEquals("已过期0天", text(root, R.id.tv_expire_date));
        assertEquals(phone, text(root, R.id.tv_nickname));
        assertEquals(View.GONE, ex.findViewById(R.id.ll_try).getVisibility());
        assertEquals(View.GONE, ex.findViewById(R.id.ll_check_pay).getVisibility());
        assertEquals("购买", text(root, R.id.btn_buy));
        ex.findViewById(R.id.btn_buy).performClick();
        Intent buyIntent = waitStarted(ex, AccountBuyActivity.class);
        assertEquals(1, buyIntent.getIntExtra("path", 0));
        View buy = launch(AccountBuyActivity.class, buyIntent).get().getWindow().getDecorView();
        waitFor("price", () -> text(buy, R.id.tv_pay_money).length() > 0);
        View bar = buy.findViewById(R.id.bar_seek_count);     // a tap at the room bar's end: unlimited rooms
        // A down and an up event at the bar's last pixel move the room seek bar to its end.
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, bar.getWidth() - 1, 1, 0));
        assertEquals("不限", text(buy, R.id.tv_count));
        assertEquals("不限", text(buy, R.id.tv_room_count));
        ex.findViewById(R.id.ll_head_left).performClick();
        assertNotNull(waitStarted(ex, CountActivity.class));
        // Back is swallowed here, so an expired user can't return to the main screen.
        ex.onBackPressed();
        assertFalse(ex.isFinishing());
        ex.findViewById(R.id.btn_head_right).performClick();
        assertNotNull(waitStarted(ex, AppLoginActivity.class));
        // Logging out opens the login screen and empties the stored access token.
        assertTrue(StringUtils.isEmpty(Config.getAccessToken()));
    }

    /** The account has no orders (buying is refused): an order id is unknown to the server. */
    @Test
    public void tradeDetailOfUnknownOrder() {
        String phone = registerAndDownload();
        markPaid(phone, 30, 20);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        View me = meTab(main);
        waitFor("account card", () -> "30".equals(text(me, R.id.tv_remaining_day)));
        me.findViewById(R.id.cv_content).performClick();
        RenewAccountActivity renew = open(main, RenewAccountActivity.class);
        RecyclerView trades = renew.findViewById(R.id.rv_trades);
        // Waiting for the adapter and the room count makes sure the renew screen finished loading
        // before the detail is opened.
        waitFor("trade list", () -> trades.getAdapter() != null && "20".equals(text(renew.getWindow().getDecorView(), R.id.tv_room)));
        // The account has no orders, so trade id 7 is unknown to the server; the screen shows the
        // refusal and closes itself.
        TradeDetailActivity detail = launch(TradeDetailActivity.class, new Intent().putExtra("tradeId", 7)).get();
        waitFor("refusal", () -> "订单不存在".equals(toast()));
        assertTrue(detail.isFinishing());
    }

    /** The gold balance and its (empty) history. */
    @Test
    public void goldLogs() {
        registerAndDownload();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // The unpaid account still starts the expired screen; that start is awaited before the Me
        // tab is used.
        waitStarted(main, ExpireActivity.class);
        meTab(main).findViewById(R.id.stv_gold_account).performClick();
        GoldLogsActivity logs = open(main, GoldLogsActivity.class);
        assertEquals("0个", text(logs.getWindow().getDecorView(), R.id.tv_gold_num));
        // An empty history shows a placeholder row rather than an empty list.
        waitFor("empty history", () -> texts(logs.findViewById(R.id.rv_gold_logs)).contains("暂无数据"));
    }

    /**
     * The shop lists the catalogue, shows a product and takes an address; the order is refused.
     * A second product is ordered as itself.
     */
    @Test
    public void buyHardwareUpToTheRefusal() {
        registerAndDownload();
        // the catalogue is the operator's: no endpoint adds products
        RentServer.store().exec("insert into sys_product(ProductName, Price, Unit, H5Url, OnlinePay) values (?,?,?,?,1)",
                "蓝牙打印机", 199.0, "台", "");
        // Inserted second, this product is expected at list position 1, which the last part of the
        // test relies on.
        RentServer.store().exec("insert into sys_product(ProductName, Price, Unit, H5Url, OnlinePay) values (?,?,?,?,1)",
                "智能门锁", 599.0, "把", "");
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        meTab(main).findViewById(R.id.stv_products).performClick();
        ProductListActivity list = open(main, ProductListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_products);
        waitFor("products", () -> texts(rv).contains("蓝牙打印机"));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        GoodsShowActivity show = open(list, GoodsShowActivity.class);
        // The buy button gets its listener only after the product loads, so tapping earlier would
        // do nothing.
        waitFor("product", () -> show.findViewById(R.id.tv_buy).hasOnClickListeners());
        show.findViewById(R.id.tv_buy).performClick();
        GoodsBuyActivity buy = open(show, GoodsBuyActivity.class);
        waitFor("price", () -> "199.00元".equals(text(buy.getWindow().getDecorView(), R.id.tv_product_price)));
        buy.findViewById(R.id.btn_buy).performClick();
        // Buying without an address is stopped in the client before any request.
        assertEquals("请设置收货地址", toast());

        buy.findViewById(R.id.tv_address_select).performClick();
        Intent shipIntent = waitStarted(buy, ShippingAddressActivity.class);
        ShippingAddressActivity ship = launch(ShippingAddressActivity.class, shipIntent).get();
        ((EditText) ship.findViewById(R.id.et_recipients)).setText("王五");
        ((EditText) ship.findViewById(R.id.et_contact)).setText("13900000000");
        ((EditText) ship.findViewById(R.id.et_address)).setText("人民路1号");
        ship.findViewById(R.id.tv_city).performClick();
        Area area = new Area();
        area.setProvince("浙江省");
        area.setCity("杭州市");
        area.setDistrict("西湖区");
        // Answers the area picker's request with a hand-built Area instead of running the picker
        // screen.
        shadowOf(ship).receiveResult(nextStarted(ship), Activity.RESULT_OK, new Intent().putExtra("area", area));
        ship.findViewById(R.id.btn_head_right).performClick();
        assertTrue(ship.isFinishing());
        // Hands the address screen's result intent to the buy screen as if the address screen had
        // returned.
        shadowOf(buy).receiveResult(shipIntent, Activity.RESULT_OK, shadowOf(ship).getResultIntent());
        assertEquals("王五", text(buy.getWindow().getDecorView(), R.id.tv_name));
        // With an address set, the order gets to the server, which refuses online purchase.
        buy.findViewById(R.id.btn_buy).performClick();
        waitFor("refusal", () -> "暂不支持在线购买，请联系客服".equals(toast()));

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        GoodsShowActivity lock = open(list, GoodsShowActivity.class);
        waitFor("second product", () -> lock.findViewById(R.id.tv_buy).hasOnClickListeners());
        lock.findViewById(R.id.tv_buy).performClick();
        // Reads the product extra the buy screen was started with, to check that it carries the
        // second product's own id.
        Product ordered = waitStarted(lock, GoodsBuyActivity.class).getParcelableExtra("product");   // what the order sends
        assertEquals(((Number) RentServer.store().one("select Id from sys_product where ProductName=?", "智能门锁").get("Id")).intValue(),
                ordered.getProductId());
    }

    // ---------------------------------------------------------------- me, settings

    /**
     * Nickname and signature edited from the profile screen reach the server and the local DB;
     * 地区, a province, then its city: the profile shows the region, kept on the server and locally.
     */
    @Test
    public void editProfile() throws Exception {
        String phone = registerAndDownload();
        // as after an accepted agreement (the map SDK initialised) and a granted location
        Config.setProtocol(true);
        RentalHouseApplication.getInstance().sdkInit();
        shadowOf(RentalHouseApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        meTab(main).findViewById(R.id.ll_nickname).performClick();
        UserInformationActivity info = open(main, UserInformationActivity.class);
        waitFor("profile", () -> phone.equals(text(info.getWindow().getDecorView(), R.id.tv_nickname)));
        info.findViewById(R.id.ll_user_name).performClick();
        UpdateUserInfoActivty edit = open(info, UpdateUserInfoActivty.class);
        ((EditText) edit.findViewById(R.id.ed_content)).setText("王房东");
        edit.findViewById(R.id.tv_update).performClick();
        // The nickname change is confirmed by a toast and written to the local user record as well
        // as the server.
        waitFor("saved", () -> "修改成功.".equals(toast()));
        assertEquals("王房东", UserDao.getUser().getNickName());
        waitFor("reloaded", () -> "王房东".equals(text(info.getWindow().getDecorView(), R.id.tv_nickname)));
        info.findViewById(R.id.ll_signature).performClick();
        UpdateUserInfoActivty sign = open(info, UpdateUserInfoActivty.class);
        ((EditText) sign.findViewById(R.id.ed_content)).setText("诚信出租");
        sign.findViewById(R.id.tv_update).performClick();
        waitFor("signature saved", () -> sign.isFinishing());
        // The uid overload runs the query against this user's own data, where T_UserInfo has one
        // row.
        Map<String, Object> row = RentServer.store().one(uid(phone), "select * from T_UserInfo limit 1");
        assertEquals("王房东", row.get("NickName"));
        assertEquals("诚信出租", row.get("Signature"));

        info.findViewById(R.id.ll_area).performClick();
        LocationProvinceAcitivty pick = open(info, LocationProvinceAcitivty.class);
        // The first tap picks a province and the list then shows its cities; the second tap picks
        // a city, which saves the region.
        HouseJobsTest.tapRow(pick.findViewById(R.id.lv_province), "广东省");
        HouseJobsTest.tapRow(pick.findViewById(R.id.lv_province), "深圳市");
        waitFor("region saved", () -> "保存成功.".equals(toast()));
        waitFor("region shown", () -> "广东省深圳市".equals(text(info.getWindow().getDecorView(), R.id.tv_area)));
        assertEquals("广东省深圳市", UserDao.getUser().getArea());
        assertEquals("广东省深圳市", RentServer.store().one(uid(phone), "select Area from T_UserInfo limit 1").get("Area"));

        // 海外, last among a province's cities, is saved alone, as on the province level
        info.findViewById(R.id.ll_area).performClick();
        LocationProvinceAcitivty abroad = open(info, LocationProvinceAcitivty.class);
        HouseJobsTest.tapRow(abroad.findViewById(R.id.lv_province), "广东省");
        android.widget.ListView cities = abroad.findViewById(R.id.lv_province);
        waitFor("cities", () -> texts(cities).contains("深圳市"));
        // The last row of a province's city list is the overseas entry, which is saved as the
        // whole region.
        cities.performItemClick(null, cities.getCount() - 1, 0);
        waitFor("abroad saved", abroad::isFinishing);
        assertEquals("海外", UserDao.getUser().getArea());
    }

    /** A bank account added, edited and deleted from the collection screen. */
    @Test
    public void bankAccounts() throws Exception {
        String phone = registerAndDownload();
        PayMethodActivity pay = launch(PayMethodActivity.class, new Intent()).get();
        pay.findViewById(R.id.iv_add_account).performClick();
        // The first row of the account-type dialog leads to the add screen with bankType 1.
        item(dialog().getRecyclerView(), 0).performClick();
        Intent addIntent = waitStarted(pay, BankAccountAddActivity.class);
        assertEquals(1, addIntent.getIntExtra("bankType", -1));
        BankAccountAddActivity add = launch(BankAccountAddActivity.class, addIntent).get();
        ((EditText) add.findViewById(R.id.et_bank_account_owner)).setText("王五");
        ((EditText) add.findViewById(R.id.et_bank_account_num)).setText("6222 0200 1234 5678");
        ((EditText) add.findViewById(R.id.et_bank_account_bank_name)).setText("工商银行");
        add.findViewById(R.id.btn_head_right).performClick();
        waitFor("added", add::isFinishing);
        int uid = uid(phone);
        Map<String, Object> row = RentServer.store().one(uid, "select * from T_BankAccount");
        // The server stores the number with its spaces removed, so the typed groups become one
        // 16-digit string.
        assertEquals("6222020012345678", row.get("bankAccount"));
        List<BankAccount> local = UserDao.getBanks();
        assertEquals(1, local.size());
        // The local copy keeps the id the server assigned, which later edits and deletes rely on.
        assertEquals(((Number) row.get("bankid")).intValue(), local.get(0).getBankId());
        RecyclerView accounts = pay.findViewById(R.id.rv_accounts);
        waitFor("listed", () -> texts(accounts).contains("工商银行"));

        accounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_content).performClick();
        BankAccountAddActivity edit = open(pay, BankAccountAddActivity.class);
        ((EditText) edit.findViewById(R.id.et_bank_account_remark)).setText("房租专用");
        // The add screen's save tap happened less than a second ago, so the guard would drop this
        // one without this step.
        aSecondLater();
        edit.findViewById(R.id.btn_head_right).performClick();
        waitFor("updated", edit::isFinishing);
        assertEquals("房租专用", RentServer.store().one(uid, "select remark from T_BankAccount").get("remark"));
        assertEquals("房租专用", UserDao.getBanks().get(0).getRemark());

        accounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_content).performClick();
        BankAccountAddActivity del = open(pay, BankAccountAddActivity.class);
        del.findViewById(R.id.tv_delete).performClick();
        // Deleting asks for confirmation, and only the positive button goes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor("deleted", del::isFinishing);
        // After the delete the row is gone from the server and from the local list.
        assertNull(RentServer.store().one(uid, "select * from T_BankAccount"));
        assertEquals(0, UserDao.getBanks().size());
    }

    /** Binding Alipay gets the authorisation request from the server and stops at Alipay. */
    @Test
    public void bindAlipay() {
        registerAndDownload();
        PayMethodActivity pay = launch(PayMethodActivity.class, new Intent()).get();
        TextView open = pay.findViewById(R.id.tv_open_ol_rents);
        // The open label appears only once the online-pay status has loaded, so an earlier tap
        // could act on stale state.
        waitFor("online pay info", () -> "开通".equals(open.getText().toString()));
        open.performClick();
        BindAlipayActivity bind = open(pay, BindAlipayActivity.class);
        bind.findViewById(R.id.btn_get_alipay).performClick();
        waitFor("Alipay refused", () -> "授权失败".equals(toast()));
        // The bind screen stays open after the failure so the user can try again.
        assertFalse(bind.isFinishing());
    }

    /** A payment QR code picked for upload goes to COS, which can't be reached here. */
    @Test
    public void uploadPayQrCode() throws Exception {
        registerAndDownload();
        PayMethodActivity pay = launch(PayMethodActivity.class, new Intent()).get();
        java.io.File png = GoldRulesTest.png(pay);
        // picPath is private and normally set by the gallery result, so reflection puts the test
        // image's path there.
        java.lang.reflect.Field f = PayMethodActivity.class.getDeclaredField("picPath");
        f.setAccessible(true);
        f.set(pay, png.getPath());     // what the gallery picker hands back
        pay.upLoadWxyt();
        waitFor("upload result", () -> "上传失败".equals(toast()));
        // The upload failure hides the progress view and saves no QR code locally.
        assertFalse(pay.isShowProcess());
        assertTrue(StringUtils.isEmpty(UserDao.getUser().getWXPayQRCode()));
    }

    /** Turning on phone verification, then the phone check the next visit asks for. */
    @Test
    public void onlineCollectionPhoneCheck() {
        String phone = registerAndDownload();
        PayMethodActivity pay = launch(PayMethodActivity.class, new Intent()).get();
        idle();
        pay.findViewById(R.id.tv_verify_label).performClick();
        waitFor("switch on", () -> "已开启手机验证".equals(toast()));
        // The switch is kept as a per-user setting, read with "0" as the default when absent.
        assertEquals("1", RentServer.store().setting(uid(phone), "IsVerifyAccount", "0"));

        PayMethodActivity again = launch(PayMethodActivity.class, new Intent()).get();
        // With verification on, opening the collection screen again starts the phone check screen
        // at once.
        OlRentsPhoneActivity check = open(again, OlRentsPhoneActivity.class);
        EditText number = check.findViewById(R.id.et_phone_num);
        waitFor("phone", () -> phone.equals(number.getText().toString()));
        check.findViewById(R.id.btn_verifyCode).performClick();
        // The check screen's send-code request creates a codes row under path 7, and the test
        // waits for it.
        String sql = "select Code from codes where LoginName=? and Path='7'";
        waitFor("code", () -> RentServer.store().one(sql, "+86 " + phone) != null);
        ((EditText) check.findViewById(R.id.et_verifyCode)).setText(
                RentServer.store().one(sql, "+86 " + phone).get("Code").toString());
        check.findViewById(R.id.tv_next).performClick();
        waitFor("checked", check::isFinishing);
        // A successful check clears the within-24-hours flag the app keeps for this check.
        assertFalse(Config.olRentVerifyTimeLessThan24());
    }

    /** Personalisation: the FDH notice switch is stored, and a stored "no contacts import" stays. */
    @Test
    public void personalisation() {
        registerAndDownload();
        shadowOf(RentalHouseApplication.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // A stored choice of not importing contacts must survive opening the screen even when
        // contact permissions are granted.
        Config.setImportPhone(0);
        SetActivity set = launch(SetActivity.class, new Intent()).get();
        set.findViewById(R.id.stv_personalty_set).performClick();
        PersonaltySetActivity p = open(set, PersonaltySetActivity.class);
        assertEquals(0, Config.getImportPhone());
        boolean before = Config.getFdhNotice();
        p.findViewById(R.id.stv_fdh_notice).performClick();
        // One tap on the notice row flips the stored flag, whichever way it started.
        assertEquals(!before, Config.getFdhNotice());
    }

    /** Data statistics of the local data. */
    @Test
    public void dataStatistics() {
        registerAndDownload();
        SetActivity set = launch(SetActivity.class, new Intent()).get();
        set.findViewById(R.id.stv_data_statistics).performClick();
        CountActivity count = open(set, CountActivity.class);
        waitFor("counts", () -> count.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("0", text(count.getWindow().getDecorView(), R.id.house_count_tv));
        // With no houses the vacancy rate is zero and shows with two decimals.
        assertEquals("(闲置率 0.00%)  0", text(count.getWindow().getDecorView(), R.id.house_waitroom_tv));
    }

    /** Check for an update goes to Bugly's upgrade check, which reports a check the user asked for under way. */
    @Test
    public void checkForUpdate() {
        registerAndDownload();
        SetActivity set = launch(SetActivity.class, new Intent()).get();
        // A one-element array lets the anonymous listener record the flag the test reads
        // afterwards.
        boolean[] manualCheck = {false};
        com.tencent.bugly.beta.Beta.upgradeStateListener = new com.tencent.bugly.beta.upgrade.UpgradeStateListener() {
            public void onUpgrading(boolean manual) { manualCheck[0] = manual; }
            public void onUpgradeFailed(boolean manual) { }
            public void onUpgradeSuccess(boolean manual) { }
            public void onUpgradeNoVersion(boolean manual) { }
            public void onDownloadCompleted(boolean manual) { }
        };
        try {
            set.findViewById(R.id.ll_sync).performClick();
            waitFor("Bugly's upgrade check", () -> manualCheck[0]);
        } finally {
            // The listener is static on Beta, so it is cleared even when the wait fails, keeping
            // it out of later tests.
            com.tencent.bugly.beta.Beta.upgradeStateListener = null;
        }
    }

    /** Clearing the image cache. */
    @Test
    public void clearImageCache() {
        registerAndDownload();
        SetActivity set = launch(SetActivity.class, new Intent()).get();
        set.findViewById(R.id.stv_clean).performClick();
        waitFor("cleaned", () -> "清理完成".equals(toast()));
    }

    /** System announcements are fetched, kept locally and opened. */
    @Test
    public void systemAnnouncements() throws Exception {
        registerAndDownload();
        // announcements are the operator's: no endpoint adds them
        RentServer.store().exec("insert into sys_notice(Title, Content, Url, PublishDate) values (?,?,?,?)",
                "春节服务安排", "客服春节期间值班", "https://notice.example/1", "2024-02-01 09:00:00");
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        meTab(main).findViewById(R.id.stv_rom_msg).performClick();
        RomMessageActivity rom = open(main, RomMessageActivity.class);
        waitFor("notices", () -> texts(rom.findViewById(R.id.activity_rom_lv)).contains("春节服务安排"));
        // The fetched notice is also stored in the local database, once.
        assertEquals(1, DataBaseHelper_Find.getDbUtils().selector(NoticeBean.class).count());
        android.widget.ListView lv = rom.findViewById(R.id.activity_rom_lv);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent detail = shadowOf(RentalHouseApplication.getInstance()).getNextStartedActivity();
        // Opening a notice passes its URL with the user's token appended as a query parameter.
        assertTrue(detail.getStringExtra("id").startsWith("https://notice.example/1?token="));
    }

    /** Customer service: help pages, and feedback that reaches the server. */
    @Test
    public void customServiceAndFeedback() {
        registerAndDownload();
        // help pages are the operator's: no endpoint adds them
        RentServer.store().exec("insert into sys_help(ParentId, Title) values (-1, ?)", "新手入门");
        // last_insert_rowid() makes the row just inserted the parent, so this entry sits under the
        // first.
        RentServer.store().exec("insert into sys_help(ParentId, Title) values (last_insert_rowid(), ?)", "如何添加房源");
        // Type 2 rows are listed apart from the help entries, as the video banner's items.
        RentServer.store().exec("insert into sys_help(Type, Title) values (2, ?)", "三分钟学会收租");
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        meTab(main).findViewById(R.id.tv_custom).performClick();
        CustomServiceActivity cs = open(main, CustomServiceActivity.class);
        waitFor("help", () -> texts(cs.findViewById(R.id.ll_helps)).containsAll(List.of("新手入门", "如何添加房源")));
        cs.findViewById(R.id.ll_item_Feedback).performClick();
        FeedBackActivity fb = open(cs, FeedBackActivity.class);
        fb.findViewById(R.id.btn_head_right).performClick();
        // Empty feedback is refused in the client before any request.
        assertEquals("请输入反馈内容.", toast());
        ((EditText) fb.findViewById(R.id.editTextContext)).setText("希望增加批量抄表");
        fb.findViewById(R.id.btn_head_right).performClick();
        // A LIKE prefix match is used because the stored text may carry more after what the user
        // typed.
        waitFor("feedback stored", () -> RentServer.store().one("select * from logs where Kind='feedback' and Text like ?",
                "希望增加批量抄表%") != null);
        RentServer.store().exec("delete from sys_help where Type=2");   // with no videos the banner is empty
        // A fresh screen with no Type 2 rows must still list the help entries.
        CustomServiceActivity bare = launch(CustomServiceActivity.class, new Intent()).get();
        waitFor("help, no videos", () -> texts(bare.findViewById(R.id.ll_helps)).contains("新手入门"));
    }

    /** About: version, and the support upload of the database, which stops at COS. */
    @Test
    public void aboutAndDatabaseUpload() {
        registerAndDownload();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        meTab(main).findViewById(R.id.tv_about).performClick();
        AboutFDActivity about = open(main, AboutFDActivity.class);
        assertEquals("Version 10.3.2", text(about.getWindow().getDecorView(), R.id.aboutactivity_version_tv));
        about.findViewById(R.id.tv_item_sendDb).performClick();
        MaterialDialog d = dialog();
        // A wrong code is refused at once, with no upload attempted.
        d.getInputEditText().setText("19990101");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("验证码错误", toast());
        // The expected code is today's ISO date with the dashes removed, giving eight digits.
        d.getInputEditText().setText(LocalDate.now().toString().replace("-", ""));
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("upload result", () -> toast() != null && toast().startsWith("上传失败"));
    }

    /** About ▸ 检查新版本: up to date without a newer release; a newer one opens the upgrade popup. */
    @Test
    public void checkVersion() {
        registerAndDownload();
        AboutFDActivity about = launch(AboutFDActivity.class, new Intent()).get();
        about.findViewById(R.id.tv_item_check_version).performClick();
        waitFor("up to date", () -> "当前已是最新版本".equals(toast()));
        // The inserted row makes a newer release available; the finally block removes it so later
        // tests see none.
        RentServer.store().exec("insert into sys_version(VersionCode, NeedUpdate, Description, ApkPath) values (?,?,?,?)",
                "10.4.0", 0, "修复已知问题", "");
        try {
            about.findViewById(R.id.tv_item_check_version).performClick();
            waitFor("upgrade popup", () -> {
                android.widget.PopupWindow pop = shadowOf(RentalHouseApplication.getInstance()).getLatestPopupWindow();
                return pop != null && pop.isShowing() && pop.getContentView().findViewById(R.id.tv_upgrade) != null;
            });
        } finally {
            RentServer.store().exec("delete from sys_version where VersionCode='10.4.0'");
        }
    }

    /** Inviting friends draws the invitation picture and hands it to WeChat (not installed here). */
    @Test
    public void inviteFriends() {
        registerAndDownload();
        shadowOf(RentalHouseApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutFDActivity about = launch(AboutFDActivity.class, new Intent()).get();
        about.findViewById(R.id.tv_item_Share).performClick();
        InvitationActivity inv = open(about, InvitationActivity.class);
        // The card view is added as one child of the image container once it has been drawn.
        waitFor("card", () -> ((android.view.ViewGroup) inv.findViewById(R.id.sl_image)).getChildCount() == 1);
        inv.findViewById(R.id.tv_send_wx).performClick();
        java.io.File dir = new java.io.File(brivario.project.rentalhouse.app.utils.PictureUtils.getDownloadPath(inv));
        try {
            waitFor("picture", () -> {
                java.io.File[] f = dir.listFiles((d, n) -> n.startsWith("invitation"));
                return f != null && f.length == 1;
            });
        } catch (VerifyError e) {
            // the WeChat SDK's classes (version 51 without stack maps) fail this JVM's verifier
            assertTrue(e.getMessage(), e.getMessage().contains("com/tencent/mm/opensdk"));
        }
        // Whichever way the wait ended, exactly one invitation picture must be in the download
        // folder.
        assertEquals(1, dir.listFiles((d, n) -> n.startsWith("invitation")).length);
    }

    /** Sub-users and their roles, as the sync delivers them (no endpoint creates them). */
    @Test
    public void subUsers() throws Exception {
        String phone = newPhone();
        String login = "+86 " + phone;
        // Registering by hand, without the usual download, leaves room to add the sub-user row
        // before the first sync.
        assertSuccess(UserApi.getYanzhenma(login, "1", "1").resultCode);
        brivario.project.rentalhouse.app.appapi.AppApi.AppApiResponse r =
                UserApi.register(login, StringUtils.Md5(PASSWORD), RentServer.lastCode(login));
        UserApi.parseLogin(r.content.toString());
        int uid = uid(phone);
        Map<String, Object> sub = new java.util.LinkedHashMap<>();
        sub.put("subUserId", 5);
        sub.put("loginName", "+86 13700000001");
        sub.put("roleId", 2);
        sub.put("roleName", "管家");
        sub.put("nickName", "小李");
        sub.put("status", 1);
        // The row is saved under the owner's id with key 5, matching its subUserId, so the sync
        // below delivers it.
        RentServer.store().save(uid, 809, "T_SubUsers", sub, 5);
        download();
        SubUsersListActivity list = launch(SubUsersListActivity.class, new Intent()).get();
        android.widget.ListView lv = list.findViewById(R.id.lv_list);
        // The list is expected to hold two rows after the sync, and their texts must include the
        // inserted role and nickname.
        waitFor("list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        List<String> shown = new java.util.ArrayList<>();
        for (View row : HouseJobsTest.rows(lv)) shown.addAll(texts(row));
        assertTrue(shown.toString(), shown.contains("管家") && shown.contains("小李"));
    }
}
