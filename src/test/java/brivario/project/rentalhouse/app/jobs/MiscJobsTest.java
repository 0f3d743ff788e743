package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.find.FindMainActivity;
import brivario.project.rentalhouse.app.activity.find.SupportingServiceActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailImageActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.ZiXunBean;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;
import brivario.project.rentalhouse.app.fragment.landlordCollection.LandlordCollectionFragment;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.ExpandableLayout;
import brivario.project.rentalhouse.app.widgets.popupWindow.SearchHisView;
import razerdp.basepopup.BasePopupWindow;
import server.RentServer;

/**
 * Search, find, FDH and sharing jobs. The FDH web-app runtime,
 * the news web service and the WeChat/QQ/Alipay apps are not here: those jobs run up to them.
 */
public class MiscJobsTest extends AppTestBase {

    static <T extends Fragment> T tab(MainActivity main, Class<T> c) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Types the keyword and presses the keyboard's search key. */
    static void search(SearchActivity s, String keyword) {
        EditText et = s.findViewById(R.id.et_content);
        et.setText(keyword);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Whether anything started so far went to the WeChat app. */
    private static boolean toWeChat(Activity a) {
        for (Intent i; (i = nextStarted(a)) != null || (i = shadowOf(RentalHouseApplication.getInstance()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals("com.tencent.mm")) return true;
            if ("com.tencent.mm".equals(i.getPackage())) return true;
        }
        return false;
    }

    /** Whether the server has the account's operation log entry (OperationLogApi.AddLog). */
    private static boolean logged(String text) {
        return RentServer.store().one("select * from logs where Kind='op' and Text like ? and UserId="
                + "(select UserId from tokens where Token=?)", text + "%", Config.getAccessToken()) != null;
    }

    /**
     * The index header's search finds the house, its tenant and the tenant's bill; a tap on
     * the house opens its rooms, and the keyword is kept for the next search.
     */
    @Test
    public void searchFromTheIndex() {
        registerAndDownload();
        House house = HouseJobsTest.addGridHouse("阳光花园", 1, 2);
        HouseJobsTest.checkIn(house, house.roomList.get(0), "李四", 1500, 3000);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        tab(main, IndexMainFragment.class).getView().findViewById(R.id.ll_head_left).performClick();
        SearchActivity s = launch(SearchActivity.class, waitStarted(main, SearchActivity.class)).get();
        assertEquals("搜索房产、房间、租客、账单", ((EditText) s.findViewById(R.id.et_content)).getHint().toString());
        search(s, "阳光");
        RecyclerView rv = s.findViewById(R.id.rv_search);
        waitFor("results", () -> !s.isShowProcess());
        assertEquals(Arrays.asList("找到房产(1)", "阳光花园", "共2间住宅，空置1间", "找到租客(1)", "李", "李四",
                "阳光花园-101", "2024-01-15至2025-01-14"), texts(HouseJobsTest.laidOut(rv)));
        search(s, "1500");
        waitFor("results", () -> !s.isShowProcess());
        assertTrue(texts(HouseJobsTest.laidOut(rv)).containsAll(Arrays.asList("找到账单(1)", "阳光花园 - 101 - 李四")));
        search(s, "阳光");
        waitFor("results", () -> !s.isShowProcess());
        HouseJobsTest.clickRow(rv, 1);
        Intent open = waitStarted(s, RoomListActivity.class);
        assertEquals(house.getId(), ((House) open.getSerializableExtra("house")).getId());
        SearchActivity next = launch(SearchActivity.class, new Intent()).get();
        SearchHisView his = next.findViewById(R.id.searchHisView);
        assertEquals(View.VISIBLE, his.getVisibility());
        assertEquals(Collections.singletonList("阳光"), his.historyList);
    }

    /**
     * The FDH tab (shown as the server flags it) starts the FDH web app; the runtime is not
     * here, so after 10 s the tab shows its load failure, and a retry waits again. The unread
     * count service is not here either: the tab shows its plain mark, no number.
     */
    @Test
    public void fdhTabRunsUpToTheWebAppRuntime() {
        registerAndDownload();
        Config.setProtocol(true);
        RentalHouseApplication.getInstance().sdkInit();
        shadowOf(RentalHouseApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // a city found by an earlier location, so the tab does not locate again (the map service is not here)
        Config.getSharedPreferences().edit().putString("city", "杭州市").commit();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        settleAppThreads();
        idle();
        View fdhTab = main.findViewById(R.id.rl_barfind);
        assertEquals(View.VISIBLE, fdhTab.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_fdh_count).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_fdh_count).getVisibility());

        fdhTab.performClick();
        idle();
        View page = tab(main, LandlordCollectionFragment.class).getView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_container_fdh).getVisibility());
        TextView failed = page.findViewById(R.id.tv_loading_fdh);
        View progress = page.findViewById(R.id.pb_process_fdh);
        assertEquals(View.GONE, page.findViewById(R.id.fl_landlord_collection).getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals("加载失败，点击重试", failed.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        failed.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fl_landlord_collection).getVisibility());
    }

    /**
     * The server's notice pops up on the main screen; its button opens the page in the
     * detail screen, whose share menu hands the page to WeChat and QQ, neither of which is
     * installed: WeChat takes nothing, QQ says it is missing. Both shares are logged.
     */
    @Test
    public void noticePageAndItsShare() {
        registerAndDownload();
        String url = server.baseUrl() + "notice/ec.html";
        // notices are the operator's: no endpoint adds them
        RentServer.store().exec("insert into sys_notice(Title, Content, Url, PublishDate, Popup) values (?,?,?,?,1)",
                "电子合同", "电子合同已上线;欢迎试用", url, "2024-03-01 09:00:00");
        try {
            MainActivity main = launch(MainActivity.class, new Intent()).get();
            waitFor("notice", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("电子合同已上线"));
            MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("电子合同已上线;\n欢迎试用;\n", notice.getContentView().getText().toString());
            notice.getActionButton(DialogAction.POSITIVE).performClick();
            DetailActivity d = launch(DetailActivity.class, waitStarted(main, DetailActivity.class)).get();
            assertEquals("详情", ((TextView) d.findViewById(R.id.tv_head_middle)).getText().toString());
            assertEquals(url, shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());

            d.iv_head_right.performClick();
            PopupWindow menu = shadowOf(RentalHouseApplication.getInstance()).getLatestPopupWindow();
            assertEquals("分享", ((TextView) menu.getContentView().findViewById(R.id.tv_title)).getText().toString());
            menu.getContentView().findViewById(R.id.tv_send_qq).performClick();
            assertEquals("请安装QQ客户端", toast());
            assertFalse(menu.isShowing());
            d.iv_head_right.performClick();
            menu = shadowOf(RentalHouseApplication.getInstance()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.tv_send_wx).performClick();
            waitFor("shared", () -> logged("微信分享资讯"));
            PopupWindow shown = menu;
            waitFor("menu closed", () -> !shown.isShowing());
            assertFalse(toWeChat(d));
            assertTrue(logged("QQ分享资讯"));
        } finally {
            RentServer.store().exec("delete from sys_notice where Url=?", url);
        }
    }

    /**
     * The news screen (nothing opens it) asks the news web service for news; that service is
     * not here, so the list stays empty and nothing is cached.
     */
    @Test
    public void newsRunsUpToTheNewsService() throws Exception {
        registerAndDownload();
        FindMainActivity f = launch(FindMainActivity.class, new Intent()).get();
        assertEquals("资讯", ((TextView) f.findViewById(R.id.tv_head_middle)).getText().toString());
        settleAppThreads();
        idle();
        assertFalse(f.isFinishing());
        assertEquals(0, ((ListView) f.findViewById(R.id.fragment_zixun_listview)).getAdapter().getCount());
        assertEquals(0, DataBaseHelper_Find.getDbUtils().selector(ZiXunBean.class).count());
        f.findViewById(R.id.ll_head_left).performClick();
        assertTrue(f.isFinishing());
    }

    /** The services page (nothing opens it) shows its address with the shop or help title; back closes it. */
    @Test
    public void supportingServicesPage() {
        String url = server.baseUrl() + "shop/index.html";
        SupportingServiceActivity shop = launch(SupportingServiceActivity.class, new Intent().putExtra("url", url)).get();
        assertEquals("配套服务", ((TextView) shop.findViewById(R.id.tv_head_middle)).getText().toString());
        assertEquals(url, shadowOf((WebView) shop.findViewById(R.id.wv_system_notice)).getLastLoadedUrl());
        SupportingServiceActivity help = launch(SupportingServiceActivity.class, new Intent().putExtra("url", url)
                .putExtra("type", SupportingServiceActivity.ONLINE_HELP)).get();
        assertEquals("帮助中心", ((TextView) help.findViewById(R.id.tv_head_middle)).getText().toString());
        help.findViewById(R.id.ll_head_left).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * A bill sent as a picture to Alipay, QQ and WeChat: the picture is drawn each time and
     * handed to the app, none of which is installed (Alipay and QQ say so, WeChat takes nothing);
     * back on the bill it counts as sent, as the app does.
     */
    @Test
    public void shareBillPictureToAlipayQqAndWeChat() throws Exception {
        registerAndDownload();
        shadowOf(RentalHouseApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        House house = HouseJobsTest.addGridHouse("阳光花园", 1, 1);
        Customer c = MiscRulesTest.checkIn(house, house.roomList.get(0), "李四", "13911112222", "", "王小明", "", "");
        Bill first = BillDao.getFirstBillByCustomerId(c.getId());
        BillDetailActivity d = launch(BillDetailActivity.class, new Intent().putExtra("house", house)
                .putExtra("room", house.roomList.get(0)).putExtra("customer", CustomerDao.getById(c.getId()))
                .putExtra("billId", first.getId())).get();
        waitFor("bill drawn", () -> d.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        int[][] ways = {{R.id.tv_bill_sendZfb, 1}, {R.id.tv_bill_sendQQ, 2}, {R.id.tv_bill_sendWx, 0}};
        String[] says = {"请安装支付宝客户端", "请安装QQ客户端", null};
        for (int i = 0; i < ways.length; i++) {
            HouseJobsTest.click(d, R.id.tv_bill_send);
            ((BasePopupWindow) BillJobsTest.field(d, "billSendPopup")).findViewById(ways[i][0]).performClick();
            Intent in = waitStarted(d, BillDetailImageActivity.class);
            assertEquals(ways[i][1], in.getIntExtra("sendType", -1));
            org.robolectric.shadows.ShadowToast.reset();
            BillDetailImageActivity img = launch(BillDetailImageActivity.class, in).get();
            waitFor("drawn and handed on", img::isFinishing);
            assertEquals(says[i], toast());
            assertFalse(toWeChat(img));
            Intent result = shadowOf(img).getResultIntent();
            assertTrue(new java.io.File(result.getStringExtra("picPath")).isFile());
            shadowOf(d).receiveResult(in, Activity.RESULT_OK, result);
        }
        waitFor("sent", () -> BillDao.getBillById(first.getId()).getBillSent());
        assertEquals(1, ((Number) HouseJobsTest.serverRow("select billSent from T_BILL where id=?", first.getId()).get("billSent")).intValue());
    }

    /** A date picker with a minimum starts there when the field is empty or holds an earlier 年月日 date. */
    @Test
    public void datePickerStartsNoEarlierThanItsMinimum() {
        Activity a = launch(AppLoginActivity.class, new Intent()).get();
        String min = CalendarUtils.addDay(CalendarUtils.getCurrentDate(), 40);
        String[] got = new String[2];
        TextView hanzi = new TextView(a);
        hanzi.setText("2020年01月05日");
        TextView[] fields = {new TextView(a), hanzi};
        for (int i = 0; i < 2; i++) {
            int at = i;
            DialogUtils.showDataDialog(a, fields[i], "结束日期", 0, min, null, v -> got[at] = v.toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        }
        assertEquals(Arrays.asList(min, min), Arrays.asList(got));
    }

    /** A single choice keeps the confirmed item checked; one closed by cancel goes back to it. */
    @Test
    public void singleChoiceKeepsTheConfirmedItem() {
        Activity a = launch(AppLoginActivity.class, new Intent()).get();
        List<KeyValueInfo> items = Arrays.asList(new KeyValueInfo(1, "水费"), new KeyValueInfo(2, "电费"));
        items.get(0).setChecked(true);
        DialogAction[] closeBy = {DialogAction.POSITIVE, DialogAction.NEGATIVE};
        for (int i = 0; i < 2; i++) {
            DialogUtils.showKeyValueSelect(a, "选择费用", "", items, v -> { });
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            HouseJobsTest.clickRow(d.getRecyclerView(), 1 - i);
            d.getActionButton(closeBy[i]).performClick();
            idle();
            assertEquals(Arrays.asList(false, true), Arrays.asList(items.get(0).isChecked(), items.get(1).isChecked()));
        }
    }

    /** An inflated expandable layout: its first child opens and closes the second. */
    @Test
    public void expandableLayoutOpensAndClosesItsContent() throws Exception {
        Activity a = launch(AppLoginActivity.class, new Intent()).get();
        ExpandableLayout layout = new ExpandableLayout(a, org.robolectric.Robolectric.buildAttributeSet().build());
        TextView handle = new TextView(a);
        View content = new View(a);
        layout.addView(handle);
        layout.addView(content);
        java.lang.reflect.Method finish = View.class.getDeclaredMethod("onFinishInflate");
        finish.setAccessible(true);
        finish.invoke(layout);    // as LayoutInflater does after adding the children
        assertEquals(View.GONE, content.getVisibility());
        handle.performClick();
        assertEquals("收起", handle.getText().toString());
        handle.performClick();
        assertEquals("展开", handle.getText().toString());
    }
}
