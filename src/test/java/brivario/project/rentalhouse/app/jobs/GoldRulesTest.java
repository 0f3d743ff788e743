/*
 * Robolectric tests for the account and "Me" screens, run against an in-process RentServer whose
 * store the tests write to directly. Each test sets the state it needs, such as the paid-until
 * date, room count or gold, then launches activities. It reads the views, the latest popup or
 * dialog, and the intents that were started. Most tests call registerAndDownload first, and the
 * helpers below use that user's phone to find rows. Popups, dialogs and started activities are
 * read from Robolectric's shared shadow records, so tests compare instances or reset those records
 * before acting.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.ExpireActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.activity.me.BankAccountAddActivity;
import brivario.project.rentalhouse.app.activity.me.BankAccountTypeActivity;
import brivario.project.rentalhouse.app.activity.me.RenewAccountActivity;
import brivario.project.rentalhouse.app.activity.me.UpdateUserInfoActivty;
import brivario.project.rentalhouse.app.activity.me.UserInformationActivity;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoodsBuyActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.popupWindow.ExpireTipPopView;
import server.RentServer;

/**
 * Rules the account and me jobs rest on: the expiry prompts and the expired screen, the room-count
 * and days-left displays, bank-account validation and profile edits.
 */
public class GoldRulesTest extends AppTestBase {

    /** A small PNG file in the app's files (a picture the user picked). */
    static File png(Context c) throws Exception {
        // The file name is fixed, so each call overwrites the previous picture in the same
        // context's files directory.
        File f = new File(c.getFilesDir(), "pick.png");
        // An 8x8 ARGB bitmap is enough for the app to decode a real PNG without a large upload.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        // The stream is closed before the path is returned, so callers never read a half-written
        // file.
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static PopupWindow latestPopup() {
        // Robolectric records the most recently shown popup on the application shadow, so tests
        // compare identities to tell whether a new prompt appeared.
        return shadowOf(RentalHouseApplication.getInstance()).getLatestPopupWindow();
    }

    /** A main screen once the account card shows the given days left; returns the Me tab. */
    private static View card(String days) {
        // Each call launches a fresh MainActivity, which lets the expiry check run again on the
        // new account state.
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        View me = GoldJobsTest.meTab(main);
        // Waiting for the exact days text means the caller reads popups and colours only after the
        // card shows the state just written.
        waitFor("card " + days, () -> days.equals(GoldJobsTest.text(me, R.id.tv_remaining_day)));
        return me;
    }

    private static void setPaidUntil(String phone, LocalDate until, int rooms) {
        // LoginName is stored with the "+86 " prefix, and LocalDate.toString gives the ISO
        // yyyy-MM-dd form.
        RentServer.store().exec("update users set PaidUntil=?, RoomCount=? where LoginName=?",
                until.toString(), rooms, "+86 " + phone);
    }

    /**
     * The 7-day prompt shows once between 2 and 7 days left and comes back only after the days
     * rose above 7; the last-day prompt says "today" at 0 days; renewing opens the renew path.
     */
    @Test
    public void expiryPromptsShowOncePerWindow() {
        String phone = registerAndDownload();
        // Marking these as seen keeps other prompts from becoming the latest popup, so it is the
        // expiry tip.
        Config.setNodeArr("NodeHouseAdd");      // the start guide and the notification prompt were seen
        Config.setNoticationOpen(true);
        // Five days left with 20 rooms falls inside the 2 to 7 day window.
        GoldJobsTest.markPaid(phone, 5, 20);
        card("5");
        PopupWindow first = latestPopup();
        assertTrue(first instanceof ExpireTipPopView && first.isShowing());
        assertEquals("您的房东利器帐号5天后到期,为保证正常使用,请及时续费",
                ((TextView) first.getContentView().findViewById(R.id.tv_des)).getText().toString());
        // Showing the 7-day prompt clears its flag, and that clear is what stops it from
        // repeating.
        assertFalse(Config.getExpireDialogByDay7());
        card("5");
        // A second launch at 5 days shows no new popup, so the latest one is still the first
        // instance.
        assertSame(first, latestPopup());

        GoldJobsTest.markPaid(phone, 30, 20);
        card("30");
        // At 30 days, above 7, the flag is set again, which re-arms the prompt.
        assertTrue(Config.getExpireDialogByDay7());
        GoldJobsTest.markPaid(phone, 6, 20);
        card("6");
        PopupWindow again = latestPopup();
        // A new instance proves the prompt was shown again, not just left over from before.
        assertTrue(again != first && again.isShowing());

        GoldJobsTest.markPaid(phone, 0, 20);
        View me = card("0");
        PopupWindow last = latestPopup();
        TextView des = last.getContentView().findViewById(R.id.tv_des);
        assertEquals("您的房东利器帐号今天到期,为保证正常使用,请及时续费", des.getText().toString());
        // The last-day prompt clears its own flag in the same way as the 7-day one.
        assertFalse(Config.getExpireDialogByDay1());
        last.getContentView().findViewById(R.id.tv_renew).performClick();
        // Tapping renew dismisses the popup before it navigates.
        assertFalse(last.isShowing());
        // This MainActivity may have started other activities earlier, so the queue is drained
        // until the purchase screen is found.
        Intent renew = shadowOf((MainActivity) me.getContext()).getNextStartedActivity();
        while (renew != null && !renew.getComponent().getClassName().equals(AccountBuyActivity.class.getName())) {
            renew = shadowOf((MainActivity) me.getContext()).getNextStartedActivity();
        }
        // The default of 0 tells a missing extra apart from path 2, which is the value this renew
        // route passes.
        assertEquals(2, renew.getIntExtra("path", 0));
    }

    /**
     * An account whose paid time ran out days ago: the expired screen counts the days over and
     * offers a renewal (it bought before), with no trial and no pending payment.
     */
    @Test
    public void expiredScreenOfAnAccountThatPaidBefore() {
        String phone = registerAndDownload();
        // Three days in the past gives the "3" expected in the expired text.
        setPaidUntil(phone, LocalDate.now().minusDays(3), 20);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // Robolectric does not start the redirected screen by itself, so the captured intent is
        // launched separately.
        Intent i = waitStarted(main, ExpireActivity.class);
        ExpireActivity ex = launch(ExpireActivity.class, i).get();
        View root = ex.getWindow().getDecorView();
        assertEquals("已过期3天", GoldJobsTest.text(root, R.id.tv_expire_date));
        assertEquals("续费", GoldJobsTest.text(root, R.id.btn_buy));
        // An account that bought before gets no trial row.
        assertEquals(View.GONE, ex.findViewById(R.id.ll_try).getVisibility());
        ex.findViewById(R.id.btn_buy).performClick();
        Intent buy = waitStarted(ex, AccountBuyActivity.class);
        assertEquals(2, buy.getIntExtra("path", 0));
        // The GoldInfo passed to the purchase screen carries overdue status 1 for this expired
        // account.
        assertEquals(1, ((GoldInfo) buy.getSerializableExtra("goldInfo")).getOverdueStatus());
    }

    /**
     * Days left turn red below 10; the rooms left turn red at 10% of the rooms (at least one);
     * 0 rooms means no limit, on the card and on the renew screen.
     */
    @Test
    public void roomCountAndDaysLeftDisplays() {
        String phone = registerAndDownload();
        // Colours are resolved to ints so they can be compared with getCurrentTextColor.
        int red = CommonUtils.getColor(R.color.text_state_color1);
        int normal = CommonUtils.getColor(R.color.text_item_color);

        // With 1 room, 10% is 0.1, which is raised to the minimum of one room. So 1 room left is
        // at the threshold and shows red, and 9 days is below 10 and also shows red.
        GoldJobsTest.markPaid(phone, 9, 1);
        View me = card("9");
        assertEquals(red, ((TextView) me.findViewById(R.id.tv_remaining_day)).getCurrentTextColor());
        assertEquals("1", GoldJobsTest.text(me, R.id.tv_remaining_room));
        assertEquals("/1间", GoldJobsTest.text(me, R.id.tv_total_room));
        assertEquals(red, ((TextView) me.findViewById(R.id.tv_remaining_room)).getCurrentTextColor());

        // At 10 days the days text is no longer red. With 20 rooms the threshold is 2, and the
        // rooms left stay above it, so both show the normal colour.
        GoldJobsTest.markPaid(phone, 10, 20);
        me = card("10");
        assertEquals(normal, ((TextView) me.findViewById(R.id.tv_remaining_day)).getCurrentTextColor());
        assertEquals(normal, ((TextView) me.findViewById(R.id.tv_remaining_room)).getCurrentTextColor());

        // A room count of 0 means no limit. The remaining text becomes the unlimited label, the
        // total text is empty and the unit is hidden.
        GoldJobsTest.markPaid(phone, 40, 0);
        me = card("40");
        assertEquals("不限", GoldJobsTest.text(me, R.id.tv_remaining_room));
        assertEquals("", GoldJobsTest.text(me, R.id.tv_total_room));
        assertEquals(View.GONE, me.findViewById(R.id.tv_remaining_room_unit).getVisibility());
        // Tapping the card opens the renew screen, which also shows the unlimited state.
        me.findViewById(R.id.cv_content).performClick();
        Intent i = waitStarted((MainActivity) me.getContext(), RenewAccountActivity.class);
        RenewAccountActivity renew = launch(RenewAccountActivity.class, i).get();
        assertEquals("容量不限", GoldJobsTest.text(renew.getWindow().getDecorView(), R.id.tv_room));
        assertEquals("购买", GoldJobsTest.text(renew.getWindow().getDecorView(), R.id.tv_renew));
        // An unlimited account is not offered more rooms.
        assertEquals(View.GONE, renew.findViewById(R.id.tv_add_room).getVisibility());
    }

    private static BankAccountAddActivity bankForm(int type) throws Exception {
        Intent i = new Intent();
        Bundle b = new Bundle();
        // Putting a null parcelable keeps the key present while carrying no existing account,
        // which is the "add new" case.
        b.putParcelable("bankAccount", null);
        i.putExtras(b);
        // The type chooses which fields the form checks. Type 1 is the bank-card row, as the
        // type-list test confirms.
        i.putExtra("bankType", type);
        i.putExtra("isEdit", true);
        return launch(BankAccountAddActivity.class, i).get();
    }

    private static String saveAndReadError(BankAccountAddActivity a) throws Exception {
        // Every save tap in this test comes after this call, including the one that succeeds.
        GoldJobsTest.aSecondLater();
        // Resetting first means getLatestDialog returns only a dialog from this tap. Null means no
        // error was shown.
        ShadowDialog.reset();
        a.findViewById(R.id.btn_head_right).performClick();
        idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's content view holds the error message.
        return d == null ? null : d.getContentView().getText().toString();
    }

    /**
     * Each account type checks its own fields in order (bank: payee, number, bank; WeChat and
     * Alipay: the account; other: a remark) and saves nothing while one is empty.
     */
    @Test
    public void bankAccountValidation() throws Exception {
        String phone = registerAndDownload();
        BankAccountAddActivity bank = bankForm(1);
        // The bank-card checks run in order: payee first, then the account number, then the bank
        // name. Each field filled in moves the error on to the next one.
        assertEquals(bank.getString(R.string.error_bank_account_owner_empty), saveAndReadError(bank));
        ((EditText) bank.findViewById(R.id.et_bank_account_owner)).setText("王五");
        assertEquals(bank.getString(R.string.error_bank_account_num_empty), saveAndReadError(bank));
        ((EditText) bank.findViewById(R.id.et_bank_account_num)).setText("6222020012345678");
        assertEquals(bank.getString(R.string.error_bank_account_bank_name_empty), saveAndReadError(bank));
        // Fresh forms for types 2 and 3 each stop at their single account field. The resource
        // strings are only looked up through the bank activity.
        assertEquals(bank.getString(R.string.error_bank_account_wechat_empty), saveAndReadError(bankForm(2)));
        assertEquals(bank.getString(R.string.error_bank_account_alipay_empty), saveAndReadError(bankForm(3)));
        BankAccountAddActivity other = bankForm(0);
        assertEquals(bank.getString(R.string.error_bank_account_remark_empty), saveAndReadError(other));
        idle();
        // None of the refused saves wrote a row for this user.
        assertNull(RentServer.store().one(GoldJobsTest.uid(phone), "select * from T_BankAccount"));

        ((EditText) other.findViewById(R.id.et_bank_account_remark)).setText("现金收款");
        GoldJobsTest.aSecondLater();
        other.findViewById(R.id.btn_head_right).performClick();
        // A successful save finishes the form.
        waitFor("saved", other::isFinishing);
        Map<String, Object> row = RentServer.store().one(GoldJobsTest.uid(phone), "select * from T_BankAccount");
        // An "other" account stores the type's label string as its bank name.
        assertEquals(other.getString(R.string.text_bank_account_other), row.get("bankName"));
        // The local copy is updated as well as the server row.
        assertEquals("现金收款", UserDao.getBanks().get(0).getRemark());
    }

    /** The account-type list marks the type it was opened with and returns the type of the row tapped. */
    @Test
    public void bankAccountTypeRowsMatchTheirTypes() {
        BankAccountTypeActivity a = launch(BankAccountTypeActivity.class, new Intent().putExtra("bankType", 1)).get();
        android.widget.ListView lv = a.findViewById(R.id.lv_bank_account_type);
        for (View row : HouseJobsTest.rows(lv)) {
            boolean marked = row.findViewById(R.id.iv_type_select).getVisibility() == View.VISIBLE;
            // Only the row for the type the list was opened with, the bank card, shows the select
            // mark.
            assertEquals(marked, texts(row).contains("银行卡"));
        }
        HouseJobsTest.tapRow(lv, "微信");
        // Tapping the WeChat row returns type 2. The default of -1 tells it apart from a missing
        // extra.
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("bankType", -1));
    }

    /**
     * Profile edits: an empty nickname is refused before anything is sent; a signature may be
     * cleared; a new avatar is uploaded and kept as the picked file locally.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the picked avatar is decoded as on a device
    public void profileEdits() throws Exception {
        String phone = registerAndDownload();
        int uid = GoldJobsTest.uid(phone);
        // After registration the nickname equals the phone number, so the phone is the prefilled
        // value.
        Intent nick = new Intent().putExtra("TYPE", "NICKNAME").putExtra("VALUE", phone);
        UpdateUserInfoActivty a = launch(UpdateUserInfoActivty.class, nick).get();
        ((EditText) a.findViewById(R.id.ed_content)).setText("");
        a.findViewById(R.id.tv_update).performClick();
        assertEquals("昵称不能为空.", toast());
        // The refused edit keeps the screen open and leaves the local nickname unchanged.
        assertFalse(a.isFinishing());
        assertEquals(phone, UserDao.getUser().getNickName());

        Intent sign = new Intent().putExtra("TYPE", "SIGNATURE").putExtra("VALUE", "旧签名");
        UpdateUserInfoActivty s = launch(UpdateUserInfoActivty.class, sign).get();
        ((EditText) s.findViewById(R.id.ed_content)).setText("");
        s.findViewById(R.id.tv_update).performClick();
        waitFor("cleared", s::isFinishing);
        // A cleared signature is stored as an empty string, and the nickname on the server stays
        // the same.
        assertEquals("", RentServer.store().one(uid, "select Signature from T_UserInfo").get("Signature"));
        assertEquals(phone, RentServer.store().one(uid, "select NickName from T_UserInfo").get("NickName"));

        UserInformationActivity info = launch(UserInformationActivity.class, new Intent()).get();
        // The picture is written into this activity's files directory, standing in for a gallery
        // pick.
        File pic = png(info);
        info.sendIcon(pic.getPath());
        // Locally the icon URL becomes the picked file's path, while the server stores a URL under
        // its own base address.
        waitFor("avatar", () -> pic.getPath().equals(UserDao.getUser().getIconURL()));
        String url = RentServer.store().one(uid, "select IconURL from T_UserInfo").get("IconURL").toString();
        assertTrue(url, url.startsWith(server.baseUrl()));
    }

    /**
     * A product's gold discount follows the quantity: each piece takes up to the product's limit
     * of the user's gold, and the amount to pay is the price less that.
     */
    @Test
    public void goldDiscountFollowsQuantity() {
        String phone = registerAndDownload();
        // 1000 gold is enough for several pieces at 10 gold each.
        RentServer.store().exec("update users set Gold=? where LoginName=?", 1000, "+86 " + phone);
        Product printer = new Product();      // as the shop's product screen passes it on
        printer.setProductName("蓝牙打印机");
        printer.setPrice(199);
        printer.setGoldLimit(10);
        // An empty image URL keeps the screen from loading a picture.
        printer.setImgUrl("");
        GoodsBuyActivity buy = launch(GoodsBuyActivity.class, new Intent().putExtra("product", printer)).get();
        View root = buy.getWindow().getDecorView();
        Switch gold = buy.findViewById(R.id.sc_gold);
        // The switch becomes visible once the gold data has loaded, and the price is formatted
        // with two decimals.
        waitFor("gold", () -> "199.00元".equals(GoldJobsTest.text(root, R.id.tv_product_price)) && gold.getVisibility() == View.VISIBLE);
        gold.setChecked(true);
        // One piece: 199 minus the limit of 10 gives 189.00.
        assertEquals("189.00元", GoldJobsTest.text(root, R.id.tv_pay_money));

        View count = buy.findViewById(R.id.view_and_sub), add = count.findViewById(R.id.tv_add);
        // Holding the add button down keeps raising the count, so the test waits for at least two
        // pieces.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor("2 pieces", () -> Integer.parseInt(GoldJobsTest.text(count, R.id.tv_num)) >= 2);
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Once the press is released and the app threads settle, the count no longer moves and can
        // be read.
        settleAppThreads();
        int pieces = Integer.parseInt(GoldJobsTest.text(count, R.id.tv_num));
        // For example, 3 pieces gives (199 - 10) * 3 = 567, shown as "567.00元".
        assertEquals(AppUtils.doble2Str2((199.0 - 10) * pieces) + "元", GoldJobsTest.text(root, R.id.tv_pay_money));
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));   // a cancelled press stops too
        settleAppThreads();
        // A press that is cancelled right away may add at most one more piece before it stops.
        assertTrue(Integer.parseInt(GoldJobsTest.text(count, R.id.tv_num)) <= pieces + 1);
    }
}
