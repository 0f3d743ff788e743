/*
 * Exercises, against the test server, the rules behind smart-device binding and electronic
 * contracts. Most checks call the SmartDeviceApi and ElecContractApi wrappers directly and compare
 * the result code plus message text; the draft screen is launched only where the client's own
 * check must be seen. Fixtures come from DeviceJobsTest's static helpers. Their shared state is
 * reset before each test, and the vendor platform stub is cleared after each. Tests usually try
 * the refused calls before the accepted one, then show the refusals wrote nothing.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.accountWithHouse;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.addHouse;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.bindRooms;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.bindVendor;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.bindings;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.checkIn;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.checked;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.toasted;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.contracts;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.custom;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.dialog;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.draft;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.grantContracts;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.merchant;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.pair;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.tap;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.templateOf;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.tenant;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.uid;
import static brivario.project.rentalhouse.app.jobs.DeviceJobsTest.verifiedAuth;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.entity.SmartHouse;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import server.DeviceEndpoints;
import server.RentServer;

/**
 * The rules the smart-device and e-contract jobs rest on: binding a vendor's houses and devices
 * onto my rooms, the remaining contract count gating drafts, sending and verification, the
 * draft's checks and the clause templates.
 */
public class DeviceRulesTest extends AppTestBase {

    @Before
    public void reset() {
        // DeviceJobsTest's helpers keep static state, so it is reset here to keep one test's
        // leftovers out of the next.
        DeviceJobsTest.resetShared();
    }

    @After
    public void vendorGone() {
        // A test may swap in its own vendor device list as a lambda; nulling the static afterwards
        // stops the next test from seeing that list.
        DeviceEndpoints.platform = null;
    }

    /**
     * Joins the result code and the JSON MSG field with one space, so a single assertEquals checks
     * both the status and the message a user would see.
     */
    private static String msg(AppApi.AppApiResponse r) {
        return r.resultCode + " " + AppUtils.getStrByJson(r.content, "MSG");
    }

    /**
     * Fails the test unless the call succeeded, then parses the JSON array under the given key.
     * SmartHouse serves for houses, devices and rooms alike because callers only use size, getBind
     * and getSdDeviceId.
     */
    private static List<SmartHouse> list(AppApi.AppApiResponse r, String key) {
        assertSuccess(r.resultCode);
        // The anonymous TypeToken subclass keeps the List<SmartHouse> element type that erasure
        // would drop, so Gson builds SmartHouse objects rather than maps.
        return new Gson().fromJson(AppUtils.getStrByJson(r.content, key), new TypeToken<List<SmartHouse>>() {
        }.getType());
    }

    /**
     * A vendor device goes to one room of my house, of the custom device's kind and from the
     * vendor houses checked; one in another house's room is neither offered nor bound.
     */
    @Test
    public void bindingVendorDevicesOntoMyRooms() {
        registerAndDownload();
        // Element 0 is the house id and the rest are its room ids in the order given, as the
        // bindRooms calls below pass them.
        String[] a = addHouse("阳光小区", "101", "102");
        String[] b = addHouse("海景小区", "201");
        bindVendor(0);
        // The meter custom device's id selects which vendor devices are offered and bound.
        int meter = custom(0, "智能电表").getCustomId();

        List<SmartHouse> houses = list(SmartDeviceApi.getSmartHouses(a[0], meter), "list");
        // Both vendor houses are listed, and the first reports no binding yet.
        assertEquals(2, houses.size());
        assertEquals(0, houses.get(0).getBind());
        // Only vendor house S1 is checked, so the offer holds S1's meters and both of my rooms.
        AppApi.AppApiResponse offer = SmartDeviceApi.getSmartRooms(a[0], meter, checked("S1"));
        assertEquals(Arrays.asList("M101", "M102"), ids(list(offer, "list")));   // meters of S1 only, no lock
        assertEquals(2, list(offer, "rooms").size());

        // The same device sent for two rooms in one call is refused outright.
        assertEquals("FAILURE 设备“M101”不能同时绑定多个房间", msg(bindRooms(a[0], meter, "S1", a[1], "M101", a[2], "M101")));
        assertEquals("FAILURE 设备“M201”不在所选设备房源中", msg(bindRooms(a[0], meter, "S1", a[1], "M201")));
        // The lock is left out of the meter offer, so it gets the same refusal as a meter from an
        // unchecked vendor house.
        assertEquals("FAILURE 设备“L101”不在所选设备房源中", msg(bindRooms(a[0], meter, "S1", a[1], "L101")));
        // A room of house b, sent under house a's id, is treated as not found.
        assertEquals("NOT_FOUND 房间不存在或已删除，请刷新后再试", msg(bindRooms(a[0], meter, "S1", b[1], "M101")));
        // None of the four refused calls left a binding row.
        assertTrue(bindings().isEmpty());

        assertSuccess(bindRooms(a[0], meter, "S1", a[1], "M101").resultCode);
        // Once one of S1's meters is bound, the vendor house reports a binding.
        assertEquals(1, list(SmartDeviceApi.getSmartHouses(a[0], meter), "list").get(0).getBind());
        assertEquals("EXISTS 设备“M101”已绑定其他房产的房间", msg(bindRooms(b[0], meter, "S1", b[1], "M101")));
        // A device bound in another of my houses is dropped from that house's offer, leaving only
        // M102.
        assertEquals(Arrays.asList("M102"), ids(list(SmartDeviceApi.getSmartRooms(b[0], meter, checked("S1")), "list")));
        SmartHouse one = pair(b[1], "M101");
        // The single-pair bind endpoint applies the same taken-device check as the batch one.
        assertEquals("EXISTS 设备“M101”已绑定其他房产的房间", msg(SmartDeviceApi.bindSmartRoom(b[0], meter, checked("S1"), one)));
        assertEquals(1, bindings().size());
    }

    private static List<String> ids(List<SmartHouse> devices) {
        // Keeps list order, so the assertions also check the order the server returns devices in.
        return Arrays.asList(devices.stream().map(SmartHouse::getSdDeviceId).toArray(String[]::new));
    }

    /**
     * Saving a house's bindings replaces them (rooms left out are unbound); bindings go with the
     * devices the vendor no longer lists, with their custom device and with the merchant.
     */
    @Test
    public void bindingsFollowTheHouseTheVendorAndTheCustomDevice() {
        registerAndDownload();
        String[] a = addHouse("阳光小区", "101", "102");
        bindVendor(0);
        int meter = custom(0, "智能电表").getCustomId();
        int lock = custom(0, "智能门锁").getCustomId();
        assertSuccess(bindRooms(a[0], meter, "S1", a[1], "M101", a[2], "M102").resultCode);
        // The second save lists only room 101, so the server replaces the set: room 102 loses its
        // meter and M101 is freed.
        assertSuccess(bindRooms(a[0], meter, "S1", a[1], "M102").resultCode);   // 101 takes 102's meter, 102 is unbound
        List<Map<String, Object>> now = bindings();
        assertEquals(1, now.size());
        assertEquals(a[1], now.get(0).get("RoomId"));
        assertEquals("M102", now.get(0).get("SdDeviceId"));
        // The lock is a separate custom device, so its binding sits beside the meter binding
        // rather than replacing it.
        assertSuccess(bindRooms(a[0], lock, "S1", a[2], "L101").resultCode);

        // the vendor account now lists only M101 and the lock: M102's binding goes
        DeviceEndpoints.platform = (brand, key, secret) -> Arrays.asList(new String[][]{
                {"S1", "阳光公寓", "M101", "101电表", "1"}, {"S1", "阳光公寓", "L101", "101门锁", "2"}});
        // Re-saving the merchant makes the server read the stubbed list. M102 is missing from it,
        // so M102's binding on room 101 is dropped while the lock's binding survives.
        SmartMerchant m = merchant(0);
        assertSuccess(SmartDeviceApi.bindMerchant(m).resultCode);
        assertEquals(Arrays.asList("L101"), column(bindings(), "SdDeviceId"));
        assertEquals(2, merchant(0).getCustomDevices().size());   // re-keying makes no new custom devices

        // Deleting the lock's custom device removes the bindings made under it; a second delete
        // reports not found.
        assertSuccess(SmartDeviceApi.delDevice(lock).resultCode);
        assertTrue(bindings().isEmpty());
        assertEquals("NOT_FOUND 该设备不存在或已删除", msg(SmartDeviceApi.delDevice(lock)));
        assertSuccess(bindRooms(a[0], meter, "S1", a[1], "M101").resultCode);
        // Deleting the merchant removes both the binding just made and the merchant.
        assertSuccess(SmartDeviceApi.delMerchant(0).resultCode);
        assertTrue(bindings().isEmpty());
        assertTrue(merchants().isEmpty());
    }

    private static List<Object> column(List<Map<String, Object>> rows, String col) {
        // Reads one column from each row in order; a row without the column gives null.
        return Arrays.asList(rows.stream().map(r -> r.get(col)).toArray());
    }

    private static List<SmartMerchant> merchants() {
        return DeviceJobsTest.merchants();
    }

    /**
     * The contracts left gate the server too: no draft and no sending at 0; a first personal
     * verification is free, a repeat one takes 1 contract and a company one 2.
     */
    @Test
    public void remainingContractsGateDraftsSendingAndVerification() {
        // A fresh account starts with no contracts granted.
        String tenant = tenantAccount();
        // The first personal verification costs nothing, so the call reaches the verification
        // service, which reports itself unavailable here. The call with second argument 1 stops at
        // the count check instead.
        assertEquals("FAILURE 实名认证服务暂不可用，请稍后再试", msg(ElecContractApi.getAuthUrl(0, 0)));   // the first is free
        assertEquals("FAILURE 电子合同剩余份数不足，请先购买", msg(ElecContractApi.getAuthUrl(0, 1)));
        int auth = verifiedAuth("李房东");
        // After one verification exists, a repeat is charged and refused at zero.
        assertEquals("FAILURE 电子合同剩余份数不足，请先购买", msg(ElecContractApi.getAuthUrl(0, 0)));

        grantContracts(1);
        // One contract lets a repeat personal verification through, but the call with 1 still
        // needs more than one.
        assertEquals("FAILURE 实名认证服务暂不可用，请稍后再试", msg(ElecContractApi.getAuthUrl(0, 0)));
        assertEquals("FAILURE 电子合同剩余份数不足，请先购买", msg(ElecContractApi.getAuthUrl(0, 1)));
        int id = draft(tenant, auth);
        assertEquals("FAILURE 电子签约服务暂不可用，请稍后再试", msg(ElecContractApi.sendSignMessage(id, "13800001111")));
        // With contracts left, the phone number is validated after the count and before the
        // signing service.
        assertEquals("PARAMETER_ERROR 请填写正确的手机号", msg(ElecContractApi.sendSignMessage(id, "12345")));

        grantContracts(0);
        assertEquals("FAILURE 电子合同剩余份数为0，请先购买", msg(ElecContractApi.sendSignMessage(id, "13800001111")));
        // At zero, even an empty phone number gets the count message, so the count check runs
        // before phone validation.
        assertEquals("FAILURE 电子合同剩余份数为0，请先购买", msg(ElecContractApi.sendSignMessage(id, "")));
        AppApi.AppApiResponse again = ElecContractApi.getDraft(tenant, 0);
        brivario.project.rentalhouse.app.entity.LeaseContract c =
                brivario.project.rentalhouse.app.entity.LeaseContract.objectFromData(AppUtils.getStrByJson(again.content, "LeaseContract"));
        // Fetching a draft still works at zero, and it returns the draft created above rather than
        // a new one.
        assertEquals(id, c.getLeaseContractId());   // the open draft comes back
        assertEquals("FAILURE 电子合同剩余份数为0，请先购买", msg(ElecContractApi.modifyLeaseContract(tenant, 0, auth, c,
                new java.util.ArrayList<>(), new java.util.ArrayList<>(), c.getItemId(), "")));
        // The refused send and modify calls created no second contract.
        assertEquals(1, contracts().size());
    }

    /** A new account with a checked-in tenant (room 101 of 阳光小区): the tenant's id. */
    private static String tenantAccount() {
        // Element 1 is the room id, which the tenant helper checks a tenant into.
        String[] h = accountWithHouse("阳光小区", "101");
        return tenant(h[1]);
    }

    /**
     * The draft's checks: a verified landlord first (on the screen and on the server), the
     * lease dates, a clause template that still exists, and a draft changed elsewhere.
     */
    @Test
    public void draftChecks() {
        String[] h = accountWithHouse("阳光小区", "101");
        // Checking in through the e-contract button returns the intent for the draft screen, which
        // carries the tenant id.
        Intent draftIntent = checkIn(h[1], R.id.tv_elec_contract);
        String tenant = draftIntent.getStringExtra("customerId");
        grantContracts(3);
        // With no landlord verification (auth 0), saving is refused before any other field is
        // checked.
        assertEquals("FAILURE 请先进行实名认证", msg(ElecContractApi.modifyLeaseContract(tenant, 0, 0, loadDraft(tenant),
                new java.util.ArrayList<>(), new java.util.ArrayList<>(), 1, "")));
        LeaseContractDraftActivity noAuth = launch(LeaseContractDraftActivity.class, draftIntent).get();
        // The save tap must wait for the draft to fill the form, or it would act on an empty
        // screen.
        waitFor("draft", () -> "张三".equals(((EditText) noAuth.findViewById(R.id.et_customer_name)).getText().toString()));
        tap(noAuth, R.id.btn_head_right);
        assertEquals("请先进行实名认证", toast());

        int auth = verifiedAuth("李房东");
        brivario.project.rentalhouse.app.entity.LeaseContract c = loadDraft(tenant);
        // This end date falls before any start date the draft can carry, so the date check fires.
        c.setEndRental("2000-01-01");
        assertEquals("PARAMETER_ERROR 租期结束日期不能早于开始日期", msg(ElecContractApi.modifyLeaseContract(tenant, 0, auth, c,
                new java.util.ArrayList<>(), new java.util.ArrayList<>(), 1, "")));
        int mine = addTemplate("宠物");
        // The draft is created with the new template, so deleting the template afterwards leaves
        // the draft pointing at a missing clause.
        int id = draft(tenant, auth, mine);
        c = loadDraft(tenant);
        assertSuccess(ElecContractApi.delContractTemplate(mine).resultCode);
        assertEquals("PARAMETER_ERROR 请选择其他条款", msg(ElecContractApi.modifyLeaseContract(tenant, 0, auth, c,
                new java.util.ArrayList<>(), new java.util.ArrayList<>(), mine, "")));
        AppApi.AppApiResponse stale = ElecContractApi.modifyLeaseContract(tenant, 0, auth, withId(c, id + 100),
                new java.util.ArrayList<>(), new java.util.ArrayList<>(), 1, "");
        // This case answers with a numeric returnCode in the content rather than a result code and
        // message.
        assertEquals(3000, AppUtils.getIdByJson(stale.content, "returnCode"));

        // the draft's template was deleted: the screen asks for another one
        LeaseContractDraftActivity gone = launch(LeaseContractDraftActivity.class,
                new Intent().putExtra("customerId", tenant).putExtra("leaseContractId", id)).get();
        // The screen's private itemId becomes -1 once the loaded template list lacks the draft's
        // template.
        waitFor("templates", () -> Integer.valueOf(-1).equals(NoticeJobsTest.fieldValue(gone, "itemId")));
        // The lessor row appears only after verification data loads, so the save tap runs with a
        // verified landlord.
        waitFor("verified party", () -> gone.findViewById(R.id.stv_lessor).getVisibility() == View.VISIBLE);
        tap(gone, R.id.btn_head_right);
        assertTrue(toasted("请选择其他条款"));
    }

    /**
     * Fails unless the draft loads, then sets a fixed tenant identity code on it, so every caller
     * sends a draft that has one.
     */
    private static brivario.project.rentalhouse.app.entity.LeaseContract loadDraft(String tenant) {
        AppApi.AppApiResponse d = ElecContractApi.getDraft(tenant, 0);
        assertSuccess(d.resultCode);
        brivario.project.rentalhouse.app.entity.LeaseContract c =
                brivario.project.rentalhouse.app.entity.LeaseContract.objectFromData(AppUtils.getStrByJson(d.content, "LeaseContract"));
        c.setTenantIdentityCode("110101199003071233");
        return c;
    }

    private static brivario.project.rentalhouse.app.entity.LeaseContract withId(brivario.project.rentalhouse.app.entity.LeaseContract c, int id) {
        // Changes the draft in place and returns the same object, so the caller's reference
        // changes too.
        c.setLeaseContractId(id);
        return c;
    }

    private static int addTemplate(String title) {
        // Usage holds the title that must be unique, and item holds the clause text, which must
        // not be empty.
        ContractTemplate t = new ContractTemplate();
        t.setUsage(title);
        t.setItem(title + "条款");
        AppApi.AppApiResponse r = ElecContractApi.addOrUpdContractTemplate(t);
        assertSuccess(r.resultCode);
        // The new template's id is read from the ItemId field of the response.
        return AppUtils.getIdByJson(r.content, "ItemId");
    }

    /** System templates can't be changed or deleted; a title is unique; a deleted template leaves the list. */
    @Test
    public void clauseTemplateRules() {
        registerAndDownload();
        AppApi.AppApiResponse r = ElecContractApi.getContractTemplates();
        List<ContractTemplate> all = new Gson().fromJson(AppUtils.getStrByJson(r.content, "List"), new TypeToken<List<ContractTemplate>>() {
        }.getType());
        ContractTemplate system = all.get(0);
        // The first listed template is a system one.
        assertEquals(1, system.getIsSystem());
        system.setItem("改掉");
        // Saving a changed system template is refused rather than overwriting it.
        assertEquals("FAILURE 系统模板不能修改，请添加新模板", msg(ElecContractApi.addOrUpdContractTemplate(system)));
        assertEquals("FAILURE 系统模板不能删除", msg(ElecContractApi.delContractTemplate(system.getItemId())));

        int mine = addTemplate("宠物");
        ContractTemplate same = new ContractTemplate();
        same.setUsage("住宅");
        same.setItem("x");
        // A new template reusing an existing title is refused.
        assertEquals("EXISTS 模板标题已存在", msg(ElecContractApi.addOrUpdContractTemplate(same)));
        // The full row is read straight from the store so the rename keeps the template's own id.
        ContractTemplate rename = templateOf(RentServer.store().one("select * from ec_item where ItemId=?", mine));
        rename.setUsage("办公");
        // Renaming an existing template onto another taken title is refused too.
        assertEquals("EXISTS 模板标题已存在", msg(ElecContractApi.addOrUpdContractTemplate(rename)));
        ContractTemplate empty = new ContractTemplate();
        empty.setUsage("空");
        empty.setItem("");
        // Empty clause text fails as a parameter error rather than as a duplicate.
        assertEquals("PARAMETER_ERROR 请输入模板内容", msg(ElecContractApi.addOrUpdContractTemplate(empty)));

        assertSuccess(ElecContractApi.delContractTemplate(mine).resultCode);
        assertEquals("NOT_FOUND 该模板不存在或已删除", msg(ElecContractApi.delContractTemplate(mine)));
        // After deletion the title no longer shows up anywhere in the returned list JSON.
        assertFalse(AppUtils.getStrByJson(ElecContractApi.getContractTemplates().content, "List").contains("宠物"));
    }
}
