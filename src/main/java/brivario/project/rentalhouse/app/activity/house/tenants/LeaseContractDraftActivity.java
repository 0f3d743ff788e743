/*
 * Builds and submits the draft of an electronic lease contract, then opens its preview. Intent
 * extras pick the mode: with neither customerId nor ownerId the user first picks a counterpart
 * through ElecContractCustomerAddActivity, otherwise the draft is fetched at once. Network calls
 * run on plain threads and post their AppApiResponse to handler, whose message codes reuse the
 * request-code constants. The leaseContract object is the shared state: setLeaseUIData spreads it
 * into the form, and getLeaseContract copies the form back before actionNext sends it with the fee
 * rows, equipment rows and chosen template. Broadcasts from other screens can close this screen or
 * reload the templates.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.supertextview.SuperTextView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomPublicItemSelectActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.AuthListActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ECAuthStatusActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractCustomerAddActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractTemplatesActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogDateUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddHouseMateView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.ViewLeaseContractStep;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * The layout is bound through xUtils annotations. authInfo, contractCount, loadActhInfo,
 * askAuthForPermission, showProcessDialog and handleError are not declared here, so they come from
 * ECAuthStatusActivity or above, which also calls the overridden setAuthListData and
 * setContractCount.
 */
@ContentView(R.layout.activity_lease_contract_draft)
public class LeaseContractDraftActivity extends ECAuthStatusActivity {
    @ViewInject(R.id.nsl_content)
    NestedScrollView nsl_content;
    @ViewInject(R.id.view_step)
    private ViewLeaseContractStep view_step;
    @ViewInject(R.id.cl_owner)
    ConstraintLayout cl_owner;
    @ViewInject(R.id.cl_tenant)
    ConstraintLayout cl_tenant;
    @ViewInject(R.id.stv_unverified)
    SuperTextView stv_unverified;
    @ViewInject(R.id.stv_lessor)
    SuperTextView stv_lessor;
    @ViewInject(R.id.stv_house_name)
    SingleSelectItem stv_house_name;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.tv_user_type)
    TextView tv_user_type;

    /**
     * Serves two roles: the request code for picking a counterpart, and the handler message code
     * for a loaded draft.
     */
    public static final int ADD_CUSTOMER = 4;
    private Context mContext = this;
    @ViewInject(R.id.et_customer_deposit)
    DecimalLimit2EditText et_customer_deposit;
    @ViewInject(R.id.et_customer_rent)
    DecimalLimit2EditText et_customer_rent;

    @ViewInject(R.id.et_customer_name)
    CleanEditText et_customer_name;
    @ViewInject(R.id.et_customer_code)
    CleanEditText et_customer_code;
    @ViewInject(R.id.et_customer_phone)
    CleanEditText et_customer_phone;
    @ViewInject(R.id.et_owner_name)
    CleanEditText et_owner_name;
    @ViewInject(R.id.et_owner_code)
    CleanEditText et_owner_code;
    @ViewInject(R.id.et_owner_phone)
    CleanEditText et_owner_phone;
    @ViewInject(R.id.stv_cost_holder)
    SingleSelectItem stv_cost_holder;
    @ViewInject(R.id.stv_city)
    SingleSelectItem stv_city;
    @ViewInject(R.id.et_area)
    DecimalLimit2EditText et_area;
    @ViewInject(R.id.stv_usage)
    SingleSelectItem stv_usage;
    @ViewInject(R.id.stv_item_edit)
    SuperTextView stv_item_edit;
    @ViewInject(R.id.et_address)
    CleanEditText et_address;
    @ViewInject(R.id.stv_start_date)
    SingleSelectItem stv_start_date;
    @ViewInject(R.id.stv_lease_date)
    SingleSelectItem stv_lease_date;
    @ViewInject(R.id.stv_payment_num)
    SingleSelectItem stv_payment_num;
    @ViewInject(R.id.fbl_equipment)
    FlexboxLayout fbl_equipment;
    @ViewInject(R.id.rb_single)
    RadioButton rb_single;
    @ViewInject(R.id.rb_company)
    RadioButton rb_company;
    @ViewInject(R.id.rg_type)
    RadioGroup rg_type;

    /**
     * Stays null until a draft arrives, so every picker that edits it first checks for null and
     * shows a toast instead.
     */
    LeaseContract leaseContract;
    /**
     * Exactly one of customerId and ownerId marks the counterpart. A non-zero ownerId means the
     * user signs as the lessee, and the owner section is shown instead of the tenant one.
     */
    private String customerId;
    private int ownerId;
    /**
     * Id passed in by the caller; it is only compared with the loaded draft's id to detect a
     * contract that has changed since.
     */
    private int leaseContractId;
    /**
     * Message code for the template list, kept apart from the request codes 0 to 5 used by the
     * other messages.
     */
    public static final int MSG_QUERY_CONTRACT_ITEM = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        customerId = getIntent().getStringExtra("customerId");
        ownerId = getIntent().getIntExtra("ownerId", 0);
        leaseContractId = getIntent().getIntExtra("leaseContractId", 0);
        initHead();
        initView();
        // Fetches the signer authentication list and the remaining contract count; the results
        // come back through setAuthListData and setContractCount.
        loadActhInfo(0);
        // With no counterpart there is no draft to load yet, so only the clause templates are
        // fetched; the draft follows after a counterpart is picked in onActivityResult.
        if (TextUtils.isEmpty(customerId) && ownerId == 0) {
            loadCustomItems();
        } else {
            loadData();
        }
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("签电子合同");
        btn_head_right.setText("下一步");
    }

    private void initView() {
        // Returns false so the touch still reaches the scroll view after any swiped-open row is
        // reset.
        nsl_content.setOnTouchListener((view, motionEvent) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
        stv_unverified.setOnClickListener(view -> askAuthForPermission());
        // In picking mode the clickable selector replaces the plain house label; the condition
        // matches the one in onCreate.
        tv_house_name.setVisibility(TextUtils.isEmpty(customerId) && ownerId == 0 ? View.GONE : View.VISIBLE);
        stv_house_name.setVisibility(TextUtils.isEmpty(customerId) && ownerId == 0 ? View.VISIBLE : View.GONE);
        // Default unit names; setLeaseUIData swaps in R.array.ym when the user is the owner.
        settlementArr = getResources().getStringArray(R.array.ymd);
    }

    @ViewInject(R.id.tv_custom_item)
    TextView tv_custom_item;

    /**
     * Sends the current itemId so the template list can mark it. The result returns under
     * CUSTOM_ITEM_ADD with a new itemId.
     */
    private void actionCustomItem() {
        Intent intent = new Intent(mContext, ElecContractTemplatesActivity.class);
        intent.putExtra("itemId", itemId);
        startActivityForResult(intent, CUSTOM_ITEM_ADD);
    }

    List<KeyValueInfo> itemNames = new ArrayList<>();

    /**
     * Runs the request off the main thread and hands the raw response to handler, which parses the
     * "List" field into templates on the main thread.
     */
    private void loadCustomItems() {
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getContractTemplates();
            Message message = handler.obtainMessage(MSG_QUERY_CONTRACT_ITEM);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    List<ContractTemplate> templates = new ArrayList<>();
    /**
     * 0 means "not chosen yet, take the first template", -1 means the chosen id no longer exists,
     * and validata rejects -1.
     */
    int itemId = 0;

    /**
     * Replaces the template list, adds each template's id and usage to itemNames, and then
     * resolves which template is shown.
     */
    private void setTemplates(List<ContractTemplate> templates) {
        this.templates = templates;
        for (ContractTemplate tmp : templates) {
            itemNames.add(new KeyValueInfo(tmp.getItemId(), tmp.getUsage()));
        }
        setTemplateContent();
    }

    ContractTemplate curTemplate;

    /**
     * Resolves curTemplate from itemId. For example, itemId 7 with templates of ids 3 and 7 picks
     * the second one. itemId 9 finds nothing, so itemId becomes -1 and the label asks for a
     * choice. itemId 0 takes the first template and adopts its id.
     */
    private void setTemplateContent() {
        if (itemId != 0) {
            curTemplate = null;
            for (ContractTemplate tmp : templates) {
                if (itemId == tmp.getItemId()) {
                    curTemplate = tmp;
                    break;
                }
            }
            if (curTemplate == null) {
                itemId = -1;
            }
        } else {
            curTemplate = templates.get(0);
            itemId = curTemplate.getItemId();
        }
        if (curTemplate != null) {
            stv_item_edit.setLeftString("其它条款（" + curTemplate.getUsage() + "）");
            tv_custom_item.setText(curTemplate.getItem());
        } else {
            stv_item_edit.setLeftString("其它条款（请选择）");
            tv_custom_item.setText("");
        }
    }

    @ViewInject(R.id.ll_add_housemate)
    LinearLayout ll_add_housemate;

    /**
     * Sets up the sections for the counterpart type before the request returns. The owner/tenant
     * split is decided only by ownerId being non-zero.
     */
    private void loadData() {
        view_step.changeValueByOwner(ownerId != 0);
        cl_owner.setVisibility(ownerId != 0 ? View.VISIBLE : View.GONE);
        cl_tenant.setVisibility(ownerId == 0 ? View.VISIBLE : View.GONE);
        tv_user_type.setText((ownerId != 0 ? "承租方" : "出租方") + "（您的合同身份）");

        ll_add_housemate.setVisibility(ownerId == 0 ? View.VISIBLE : View.GONE);
        stv_cost_holder.setVisibility(ownerId != 0 ? View.GONE : View.VISIBLE);
        // The progress dialog is closed in handler, which runs for both success and failure.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getDraft(customerId, ownerId);
            // The draft is parsed on the worker thread; on failure leaseContract keeps its earlier
            // value and handler takes the error path.
            if (response.resultCode.equals("SUCCESS")) {
                leaseContract = LeaseContract.objectFromData(AppUtils.getStrByJson(response.content, "LeaseContract"));
            }
            Message message = handler.obtainMessage(ADD_CUSTOMER);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }


    @Override
    protected void setAuthListData(List<AuthInfo> list) {
        if (list.size() == 0) {
            authInfo = null;
        } else if (authInfo == null || authInfo.getStatus() != 1) {
            for (AuthInfo tmp : list) {
                if (tmp.getDefaultSign() == 1) {
                    authInfo = tmp;
                }
            }
            if (authInfo == null) {
                authInfo = list.get(0);
            }
        }
        setAuthUI();
    }

    /**
     * Shows either the "unverified" prompt or the lessor row, never both. Status 1 counts as
     * verified; type 0 shows a person's name and identity code, and any other type shows only the
     * company name.
     */
    private void setAuthUI() {
        if (authInfo == null) {
            stv_unverified.setVisibility(View.VISIBLE);
            stv_lessor.setVisibility(View.GONE);
        } else {
            stv_unverified.setVisibility(authInfo.getStatus() != 1 ? View.VISIBLE : View.GONE);
            stv_lessor.setVisibility(authInfo.getStatus() == 1 ? View.VISIBLE : View.GONE);
            if (authInfo.getStatus() == 1) {
                if (authInfo.getType() == 0) {
                    stv_lessor.setLeftString(authInfo.getRealName()).setRightString(authInfo.getIdentityCode());
                } else {
                    stv_lessor.setLeftString(authInfo.getCompanyName());
                }
            }
        }
    }

    private void actionContractBuy() {
        Intent intent = new Intent(mContext, ElecContractBuyActivity.class);
        startActivity(intent);
    }

    @Override
    public void setContractCount() {
        // No contract left: the draft stops at the buy dialog.
        if (contractCount == 0) showBuyDialog();
    }

    private void showBuyDialog() {
        // The dialog can be left only by buying or by closing the screen, since outside touches
        // are ignored and cancel or back both call finish.
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("电子合同剩余份数为0，请先购买")
                .positiveText("立即购买")
                .negativeText(R.string.dlg_bt_cancel)
                .onPositive((dialog, which) -> actionContractBuy())
                .onNegative((dialog, which) -> finish())
                .canceledOnTouchOutside(false)
                .keyListener((dialog, keyCode, event) -> {
                    // Back closes the whole screen, not just the dialog. Returning false leaves
                    // the key event to the dialog's normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return false;
                })
                .show();
    }

    /**
     * Copies every field of the freshly loaded draft into the form. It then rebuilds the
     * housemate, equipment and fee lists, and reloads templates so that itemId from the draft can
     * be matched.
     */
    private void setLeaseUIData() {
        String room = TextUtils.isEmpty(leaseContract.getRoomName()) ? "暂无房号" : leaseContract.getRoomName();
        tv_house_name.setText(getString(R.string.text_customer_data, leaseContract.getHouseName(), room));
        stv_house_name.setRightString(getString(R.string.text_customer_data, leaseContract.getHouseName(), room));

        // Tenant type 0 selects the individual button and any other value selects company;
        // getLeaseContract writes back 0 or 1.
        rb_single.setChecked(leaseContract.getTenantType() == 0);
        rb_company.setChecked(leaseContract.getTenantType() != 0);
        et_customer_name.setText(leaseContract.getTenantName());
        et_customer_code.setText(leaseContract.getTenantIdentityCode());
        et_customer_phone.setText(leaseContract.getTenantTel());
        et_owner_name.setText(leaseContract.getTenantName());
        et_owner_code.setText(leaseContract.getTenantIdentityCode());
        et_owner_phone.setText(leaseContract.getTenantTel());
        // costHolder is used as an index into costHolders, so the server value is expected to be 0
        // or 1.
        stv_cost_holder.setRightString(costHolders[leaseContract.getCostHolder()]);
        // This city value is cleared so that getAddress does not print it.
        if (leaseContract.getCity().equals("未知地区")) {
            leaseContract.setCity("");
        }
        stv_city.setRightString(getAddress(leaseContract.getProvince(), leaseContract.getCity(), leaseContract.getDistrict()));
        et_area.setText(AppUtils.doble2Str2(leaseContract.getRoomArea()));
        usage = leaseContract.getUsage();
        // Set before loadCustomItems at the end, so setTemplateContent looks up this id instead of
        // defaulting to the first template.
        itemId = leaseContract.getItemId();
        stv_usage.setRightString(usage);
        stv_item_edit.setLeftString("其它条款（请选择）");
        et_address.setText(leaseContract.getAddress());
        stv_start_date.setRightString(leaseContract.getBeginRental());
        stv_lease_date.setRightString(leaseContract.getEndRental());
        settlementCycle = leaseContract.getSettlementCycle();
        // The UI keeps settlementUnit 1-based, and the mapping from the server value depends on
        // getIsOwner(). For an owner it is server + 1, indexed into R.array.ym. Otherwise it is 4
        // - server, indexed into R.array.ymd, so the order is reversed. For example, tenant server
        // 0 gives UI 4 and settlementArr[3]; tenant server 3 gives UI 1 and settlementArr[0]. The
        // branch below assigns the same values again and also sets settlementArr for each side.
        settlementUnit = leaseContract.getIsOwner() ? leaseContract.getSettlementUnit() + 1 : 4 - leaseContract.getSettlementUnit();
        if (leaseContract.getIsOwner()) {
            settlementArr = getResources().getStringArray(R.array.ym);
            settlementUnit = leaseContract.getSettlementUnit() + 1;
        } else {
            settlementArr = getResources().getStringArray(R.array.ymd);
            settlementUnit = 4 - leaseContract.getSettlementUnit();
        }
        // Needs both settlementArr and settlementUnit set above, because it indexes the array with
        // settlementUnit - 1.
        setSettlementCycle();
        et_customer_deposit.setText(AppUtils.doble2Str2(leaseContract.getDeposit()));
        et_customer_rent.setText(AppUtils.doble2Str2(leaseContract.getRent()));
        et_remarks.setText(leaseContract.getRemark());
        initHouseMates();
        initRoomItems();
        addRoomItems();
        initFees();
        loadCustomItems();
    }

    // Avoids repeating names when province, city or district coincide
    private String getAddress(String province, String city, String district) {
        String address = province;
        // Worked cases: "P","P","P" returns just "P". "P","P","D" returns "PD". "P","C","D"
        // returns "PCD", and so does "P","C","C" as "PCC", because only the province and city are
        // compared in the inner test.
        if (!province.equals(city) || !city.equals(district)) {
            if (province.equals(city)) {
                address = province + district;
            } else {
                address = province + city + district;
            }
        }
        return address;
    }

    /**
     * Index 0 is the lessor and 1 the lessee. The same index is stored as costHolder, and
     * setFeeShow treats 1 as "fees shown".
     */
    String[] costHolders = new String[]{"出租方(房东)", "承租方(租客)"};
    /**
     * 1-based index into settlementArr; see the mapping note in setLeaseUIData and its inverse in
     * getLeaseContract.
     */
    private int settlementUnit;
    private int settlementCycle;
    String[] settlementArr;

    /**
     * Renders "<cycle><unit name>/次". For example, cycle 3 with settlementUnit 2 prints 3 followed
     * by settlementArr[1]. It is refused before a draft exists.
     */
    private void setSettlementCycle() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        stv_payment_num.setRightString(settlementCycle + settlementArr[settlementUnit - 1] + "/次");
    }

    private List<LeaseContract.RoomMate> roomMates = new ArrayList<>();

    /**
     * The draft's housemate list is adopted directly, so later edits and removals change the list
     * that getLeaseContract sends back.
     */
    private void initHouseMates() {
        roomMates = leaseContract.getRoommateArr();
        if (roomMates == null) {
            roomMates = new ArrayList<>();
        }
        addHouseMates();
        ll_add_housemate.setOnClickListener(view -> showAddHouseMate(null));
    }

    @ViewInject(R.id.ll_house_mates)
    LinearLayoutCompat ll_house_mates;

    /**
     * Rebuilds every row from roomMates; it is called after each add or edit so that the views and
     * the list stay in step.
     */
    private void addHouseMates() {
        ll_house_mates.removeAllViews();
        for (LeaseContract.RoomMate tmp : roomMates) {
            addHouseMate(tmp);
        }
    }

    /**
     * The housemate being edited, or null when adding. The dialog callback reads it to decide
     * between updating in place and appending.
     */
    private LeaseContract.RoomMate updateIdentity;

    private void showAddHouseMate(LeaseContract.RoomMate context) {
        updateIdentity = context;
        AddHouseMateView contentView = new AddHouseMateView(this);
        if (context != null) {
            contentView.setData(context.getRoommateName(), context.getRoommateCode());
        }
        // The dialog has autoDismiss off, so an empty name keeps it open with a toast; only the
        // valid path and cancel close it, through dialogDismiss.
        new MaterialDialog.Builder(this)
                .title(context == null ? "添加同住人" : "修改同住人")
                .customView(contentView, false)
                .negativeText("取消")
                .onNegative((dialog, which) -> {
                    dialogDismiss(dialog);
                })
                .positiveText(context == null ? "添加" : "修改")
                .onPositive((dialog, which) -> {
                    LeaseContract.RoomMate item = contentView.getData();
                    if (TextUtils.isEmpty(item.getRoommateName())) {
                        Tools.Toast_S("同住人姓名不能为空");
                    } else {
                        dialogDismiss(dialog);
                        // Editing changes the existing RoomMate object in place, so its position
                        // in roomMates and the tag on its row stay the same.
                        if (updateIdentity != null) {
                            updateIdentity.setRoommateName(item.getRoommateName());
                            updateIdentity.setRoommateCode(item.getRoommateCode());
                        } else {
                            roomMates.add(item);
                        }
                        addHouseMates();
                    }
                })
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Hides the keyboard 100 ms after dismissing, once the dialog's input field has gone.
     */
    private void dialogDismiss(MaterialDialog dialog) {
        dialog.dismiss();
        new Handler().postDelayed(() -> Tools.hideInput(this, nsl_content), 100);
    }

    private void addHouseMate(LeaseContract.RoomMate roomMate) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_house_mate, null);
        // The tag links the row to its RoomMate; both delete and edit read it back from the view.
        view.setTag(roomMate);
        ConstraintLayout cl_content = view.findViewById(R.id.cl_content);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_code = view.findViewById(R.id.tv_code);
        TextView tv_del = view.findViewById(R.id.tv_del);
        tv_name.setText(roomMate.getRoommateName());
        tv_code.setText(roomMate.getRoommateCode());
        tv_code.setVisibility(TextUtils.isEmpty(roomMate.getRoommateCode()) ? View.GONE : View.VISIBLE);
        iv_del.setOnClickListener(view1 -> {
            AnimatorUtils.startMove(cl_content, tv_del);
        });
        // Delete removes both the row and the list entry, so the removal reaches the saved
        // contract.
        tv_del.setOnClickListener(view1 -> {
            AnimatorUtils.ll_curr_item = null;
            ll_house_mates.removeView(view);
            roomMates.remove((LeaseContract.RoomMate) view.getTag());
        });
        // Tapping the row reopens the dialog in edit mode for this housemate.
        cl_content.setOnClickListener(view1 -> {
            showAddHouseMate((LeaseContract.RoomMate) view.getTag());
        });
        ll_house_mates.addView(view);
    }

    List<RoomItem> roomItems = new ArrayList<>();

    /**
     * Converts the draft's room items into RoomItem values; addRoomItems then draws them.
     */
    private void initRoomItems() {
        roomItems.clear();
        for (LeaseContract.RoomItem tmp : leaseContract.getRoomItemArr()) {
            RoomItem item = new RoomItem(tmp.getRoomItemName(), tmp.getRoomItemValue());
            roomItems.add(item);
        }
    }

    @ViewInject(R.id.ll_equipment)
    LinearLayoutCompat ll_equipment;

    private void addRoomItems() {
        ll_equipment.removeAllViews();
        for (RoomItem tmp : roomItems) {
            addRoomItem(tmp);
        }
    }

    /**
     * Only the view changes on delete; at save time RoomUtils.getEquipments reads the rows in
     * ll_equipment, so the views are the source of truth for equipment.
     */
    private void addRoomItem(RoomItem tmp) {
        View item = LayoutInflater.from(this).inflate(R.layout.item_house_room_item, null);
        LinearLayout ll_item = item.findViewById(R.id.ll_item);
        ImageView iv_item_delete = item.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = item.findViewById(R.id.tv_delete_releay);
        item.setTag(tmp);
        iv_item_delete.setOnClickListener(view -> {
            AnimatorUtils.startMove(ll_item, tv_delete_releay);
        });
        tv_delete_releay.setOnClickListener(view -> {
            AnimatorUtils.ll_curr_item = null;
            ll_equipment.removeView(item);
        });
        EditText et_item_key = (EditText) item.findViewById(R.id.tv_item_key);
        EditText et_item_value = (EditText) item.findViewById(R.id.tv_item_value);
        et_item_key.setText(tmp.getItemName());
        et_item_value.setText(tmp.getItemValue());
        ll_equipment.addView(item);
    }

    List<FeeTemplate> feeTemplates = new ArrayList<>();

    /**
     * Converts the draft's fee lines into FeeTemplate values and draws one row each. The
     * floor-price switch is derived as floorPrice > 0, so a floor price of 0 reads as "no floor".
     */
    private void initFees() {
        feeTemplates.clear();
        ll_fees.removeAllViews();
        for (LeaseContract.FeeItem tmp : leaseContract.getSortFeeArr()) {
            FeeTemplate tmpNew = new FeeTemplate();
            tmpNew.setFeeTempName(tmp.getFeeName());
            tmpNew.setFeeTempType(tmp.getFeeType());
            tmpNew.setFeeTempPrice(tmp.getFeePrice());
            tmpNew.setFeeTempValue(tmp.getFeeMoney());
            tmpNew.setFeeTempUnit(tmp.getFeeUnit());
            tmpNew.setFeeTempThisValue(tmp.getBeginValue());
            tmpNew.setFloorPrice(tmp.getFloorPrice());
            tmpNew.setFloorPriceSwitch(tmp.getFloorPrice() > 0);
            feeTemplates.add(tmpNew);
        }
        for (FeeTemplate tmp : feeTemplates) {
            addRowItem(tmp, -1);
        }
    }

    @ViewInject(R.id.tv_add_fee)
    TextView tv_add_fee;
    @ViewInject(R.id.ll_fees)
    LinearLayoutCompat ll_fees;

    /**
     * The add button needs both a tenant counterpart (ownerId 0) and cost holder 1; the list
     * itself depends only on cost holder.
     */
    private void setFeeShow() {
        tv_add_fee.setVisibility(ownerId == 0 && leaseContract.getCostHolder() == 1 ? View.VISIBLE : View.GONE);
        ll_fees.setVisibility(leaseContract.getCostHolder() == 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * index -1 appends the row, and any other value inserts it at that child position.
     * Reading-type fees show a unit, a floor price and an initial reading, and open
     * FeeTempAddActivity when tapped. Their price is locked and greyed. Other fees show their
     * amount in the editable price field and hide the reading.
     */
    void addRowItem(FeeTemplate tmp, int index) {
        if (tmp == null) {
            return;
        }
        View item = LayoutInflater.from(this).inflate(R.layout.item_fee_set, null);
        ConstraintLayout cl_content = item.findViewById(R.id.cl_content);
        ImageView iv_item_delete = item.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = item.findViewById(R.id.tv_delete_releay);
        TextView tv_feeTempName = item.findViewById(R.id.tv_feeTempName);
        DecimalLimit2EditText et_feeTempPrice = item.findViewById(R.id.et_feeTempPrice);
        TextView tv_feeTempUnit = item.findViewById(R.id.tv_feeTempUnit);
        TextView tv_floor_price = item.findViewById(R.id.tv_floor_price);
        DecimalLimit2EditText et_feeTempThisValue = item.findViewById(R.id.et_feeTempThisValue);
        Group group_init_reading = item.findViewById(R.id.group_init_reading);
        group_init_reading.setVisibility(tmp.getFeeTempType() == FeeTemplate.type_reading ? View.VISIBLE : View.GONE);
        ImageView iv_arrow = item.findViewById(R.id.iv_arrow);
        item.setTag(tmp);
        iv_item_delete.setOnClickListener(view -> {
            AnimatorUtils.startMove(cl_content, tv_delete_releay);
        });
        // Removing the view removes the fee, because getItemsFromLayout builds the saved list from
        // ll_fees children.
        tv_delete_releay.setOnClickListener(view -> {
            AnimatorUtils.ll_curr_item = null;
            ll_fees.removeView(item);
        });
        if (tmp.getFeeTempType() == FeeTemplate.type_reading) {
            tv_feeTempUnit.setText(Config.getFeeTempUnit(tmp.getFeeTempUnit()));
            tv_floor_price.setText(tmp.getFloorPrice() > 0 ? getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(tmp.getFloorPrice()) : "无保底");
            et_feeTempPrice.setText(AppUtils.doble2Str2(tmp.getFeeTempPrice()));
            tv_feeTempUnit.setOnClickListener(view -> {
                et_feeTempPrice.requestFocus();
            });
            // Marks this row as the one being edited and saves its typed reading into the tagged
            // template before the editor opens, so the editor receives the current value.
            cl_content.setOnClickListener(view -> {
                currUpdateView = item;
                getFeeByView();
                actionFeeTempAdd();
            });
            iv_arrow.setVisibility(View.VISIBLE);
        } else {
            et_feeTempPrice.setText(AppUtils.doble2Str2(tmp.getFeeTempValue()));
            et_feeTempThisValue.setVisibility(View.GONE);
            et_feeTempThisValue.setEnabled(false);
            et_feeTempThisValue.setHint("0.00");
            // Manual-entry fees get the note that the amount resets next period; other non-reading
            // types get "-".
            tv_floor_price.setText(tmp.getFeeTempType() == FeeTemplate.type_hand ? "金额下期归零" : "-");
            iv_arrow.setVisibility(View.GONE);
            tv_feeTempUnit.setText("");
            tv_feeTempUnit.setOnClickListener(null);
        }
        et_feeTempPrice.setViewEnabled(tmp.getFeeTempType() == FeeTemplate.type_reading ? false : true);
        et_feeTempPrice.setTextColor(CommonUtils.getColor(tmp.getFeeTempType() == FeeTemplate.type_reading ? R.color.GrayLight2 : R.color.main_color));
        tv_feeTempName.setText(tmp.getFeeTempName());
        et_feeTempThisValue.setText(AppUtils.doble2Str2(tmp.getFeeTempThisValue()));
        if (index != -1) {
            ll_fees.addView(item, index);
        } else {
            ll_fees.addView(item);
        }
    }

    /**
     * Needs currUpdateView set first; it writes the row's reading field into the row's tagged
     * FeeTemplate.
     */
    private void getFeeByView() {
        DecimalLimit2EditText et_feeTempThisValue = currUpdateView.findViewById(R.id.et_feeTempThisValue);
        FeeTemplate tmp = (FeeTemplate) currUpdateView.getTag();
        tmp.setFeeTempThisValue(et_feeTempThisValue.getDouble());
    }

    /**
     * xUtils routes clicks on all listed view ids to this method; each id maps to one action.
     */
    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.stv_cost_holder, R.id.stv_city, R.id.stv_usage, R.id.stv_lease_date, R.id.stv_start_date, R.id.stv_payment_num, R.id.stv_item_edit, R.id.tv_room_item, R.id.tv_add_fee, R.id.iv_tip, R.id.stv_lessor, R.id.stv_house_name})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                actionNext();
                break;
            case R.id.stv_house_name:
                actionCustomer();
                break;
            case R.id.stv_lessor:
                actionAuthList();
                break;
            case R.id.stv_city:
                actionCity();
                break;
            case R.id.stv_usage:
                showDialogUsage();
                break;
            case R.id.stv_start_date:
                showDialogStartDate();
                break;
            case R.id.stv_lease_date:
                showDialogEndDate();
                break;
            case R.id.stv_payment_num:
                showDialogSettlement();
                break;
            case R.id.iv_tip:
                showDialogTip();
                break;
            case R.id.stv_cost_holder:
                showDialogCostHolder();
                break;
            case R.id.tv_add_fee:
                // Clearing currUpdateView makes the fee editor's result append a new row instead
                // of replacing one.
                currUpdateView = null;
                actionFeeTempAdd();
                break;
            case R.id.tv_room_item:
                actionRoomItemAdd();
                break;
            case R.id.stv_item_edit:
                actionCustomItem();
                break;
        }
    }

    /**
     * The chosen counterpart comes back under ADD_CUSTOMER and triggers loadData.
     */
    private void actionCustomer() {
        Intent intent = new Intent(mContext, ElecContractCustomerAddActivity.class);
        startActivityForResult(intent, ADD_CUSTOMER);
    }

    public static final int CITY_SELECT = 0;

    private void actionCity() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        startActivityForResult(new Intent(mContext, AreaActivity.class), CITY_SELECT);
    }

    /**
     * Updates both the visible address and the contract fields; getLeaseContract does not reread
     * the city, so this is the only place it changes.
     */
    private void setCity(Area area) {
        stv_city.setRightString(getAddress(area.getProvince(), area.getCity(), area.getDistrict()));
        leaseContract.setProvince(area.getProvince());
        leaseContract.setCity(area.getCity());
        leaseContract.setDistrict(area.getDistrict());
    }

    public static final int SEL_AUTH = 5;

    /**
     * Nothing to pick from without an authentication. The current id is passed along, and the
     * chosen AuthInfo replaces authInfo through the inherited callback overload.
     */
    private void actionAuthList() {
        if (authInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("authId", authInfo.getContractAuthenticationId());
        startActivityForResult(AuthListActivity.class, bundle, SEL_AUTH, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                authInfo = (AuthInfo) data.getSerializableExtra("authInfo");
                setAuthUI();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    String[] usages = new String[]{"住宅", "办公", "商用"};
    String usage = "";

    /**
     * Stores the chosen label in usage. getLeaseContract reads the usage back from the row's text,
     * not from this field.
     */
    private void showDialogUsage() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        DialogUtils.showListSelect(mContext, "请选择用途", usages, null, t -> {
            int index = (int) t;
            usage = usages[index];
            stv_usage.setRightString(usage);
        });
    }

    /**
     * Each date picker writes into its own row and is also given the other row's current text,
     * start for the end picker and end for the start picker.
     */
    private void showDialogStartDate() {
        DialogDateUtils.showDataDialog(mContext, stv_start_date.getTvRight(), getString(R.string.text_customer_rentalStartDate), 0, null, stv_lease_date.getTvRight().getText().toString(), null);
    }

    private void showDialogEndDate() {
        DialogDateUtils.showDataDialog(mContext, stv_lease_date.getTvRight(), getString(R.string.text_customer_rentalStartDate), 0, stv_start_date.getTvRight().getText().toString(), null, null);
    }

    /**
     * The dialog gets the current cycle and the zero-based unit index; its callback returns a pair
     * that becomes settlementCycle and settlementUnit before the label is refreshed.
     */
    private void showDialogSettlement() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        DialogUtils.showSettlementDialog(mContext, settlementCycle, settlementUnit - 1, 100, leaseContract.getIsOwner(), t -> {
            Integer[] units = (Integer[]) t;
            settlementCycle = units[0];
            settlementUnit = units[1];
            setSettlementCycle();
        });
    }

    private void showDialogTip() {
        DialogUtils.showTipDialog(mContext, getString(R.string.text_customer_rent_tip_tile), getString(R.string.text_customer_rent_tip_cotent), null);
    }

    public static final int ROOM_ITEM_ADD = 1;

    private void actionRoomItemAdd() {
        startActivityForResult(new Intent(mContext, RoomPublicItemSelectActivity.class), ROOM_ITEM_ADD);
    }

    /**
     * Picked public items become equipment rows with empty values; they are added only as views,
     * which is where the save reads them.
     */
    private void roomItemAdd(List<RoomPublicItem> data) {
        for (RoomPublicItem tmp : data) {
            RoomItem item = new RoomItem(tmp.getItemName(), "");
            addRoomItem(item);
        }
    }

    /**
     * Changing the holder also toggles fee visibility right away through setFeeShow.
     */
    private void showDialogCostHolder() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        DialogUtils.showListSelect(mContext, "请选择承担方", costHolders, null, t -> {
            leaseContract.setCostHolder((int) t);
            stv_cost_holder.setRightString(costHolders[(int) t]);
            setFeeShow();
        });
    }

    public static final int FEE_ITEM_ADD = 2;
    public static final int CUSTOM_ITEM_ADD = 3;

    /**
     * Snapshots the fee rows into feeTemplates first; feeItemAdd later uses the positions in that
     * snapshot. When editing, the tapped row's template is sent as well.
     */
    private void actionFeeTempAdd() {
        Intent intent = new Intent(this, FeeTempAddActivity.class);
        feeTemplates = getItemsFromLayout();
        intent.putExtra("feeTemplates", (Serializable) feeTemplates);
        if (currUpdateView != null) {
            FeeTemplate tmp = (FeeTemplate) currUpdateView.getTag();
            intent.putExtra("feeTemp", tmp);
        }
        intent.putExtra("isElecContract", true);
        startActivityForResult(intent, FEE_ITEM_ADD);
    }

    /**
     * Builds fresh FeeTemplate copies from the rows in display order. The typed reading fills both
     * the last and this value, and the price field's number becomes the price. For non-reading
     * rows that field shows feeTempValue, so their amount is saved as price; only reading rows
     * carry the floor-price settings over.
     */
    List<FeeTemplate> getItemsFromLayout() {
        int count = ll_fees.getChildCount();
        View item = null;
        List<FeeTemplate> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            item = (LinearLayout) ll_fees.getChildAt(i);
            FeeTemplate tmp = (FeeTemplate) item.getTag();
            DecimalLimit2EditText et_feeTempPrice = item.findViewById(R.id.et_feeTempPrice);
            DecimalLimit2EditText et_feeTempThisValue = item.findViewById(R.id.et_feeTempThisValue);
            double thisValue = AppUtils.str2Float2(et_feeTempThisValue.getEditeText().toString());
            FeeTemplate tmpTemp = new FeeTemplate();
            tmpTemp.setFeeTempName(tmp.getFeeTempName());
            tmpTemp.setFeeTempUnit(tmp.getFeeTempUnit());
            tmpTemp.setFeeTempType(tmp.getFeeTempType());
            tmpTemp.setFeeTempLastValue(thisValue);
            tmpTemp.setFeeTempThisValue(thisValue);
            tmpTemp.setFeeTempId(tmp.getFeeTempId());
            list.add(tmpTemp);
            if (tmpTemp.getFeeTempType() == FeeTemplate.type_reading) {
                tmpTemp.setFeeTempPrice(AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()));
                tmpTemp.setFloorPrice(tmp.getFloorPrice());
                tmpTemp.setFloorPriceSwitch(tmp.isFloorPriceSwitch());
            } else {
                tmpTemp.setFeeTempPrice(AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()));
            }
        }
        return list;
    }

    /**
     * Inserts the new row in front of the first existing fee of the same type, at that fee's
     * position in the snapshot from actionFeeTempAdd. For example, with types [reading, reading,
     * hand] a new hand fee goes to index 2. With no match idx stays 0 and the row goes to the top.
     */
    private void feeItemAdd(FeeTemplate tmp) {
        int idx = 0;
        for (FeeTemplate t : feeTemplates) {
            if (t.getFeeTempType() == tmp.getFeeTempType()) {
                idx = feeTemplates.lastIndexOf(t);
                break;
            }
        }
        addRowItem(tmp, idx);
    }

    /**
     * The fee row being edited, or null when adding; onActivityResult branches on it.
     */
    private View currUpdateView;

    /**
     * Swaps the row's tag for the edited template and refreshes its price, unit, floor-price and
     * reading fields in place, so the row keeps its position.
     */
    private void setCurrUpdateView(FeeTemplate tmp) {
        DecimalLimit2EditText et_feeTempPrice = currUpdateView.findViewById(R.id.et_feeTempPrice);
        TextView tv_feeTempUnit = currUpdateView.findViewById(R.id.tv_feeTempUnit);
        TextView tv_floor_price = currUpdateView.findViewById(R.id.tv_floor_price);
        DecimalLimit2EditText et_feeTempThisValue = currUpdateView.findViewById(R.id.et_feeTempThisValue);
        tmp.setFloorPrice(tmp.getFloorPrice());
        tmp.setFloorPriceSwitch(tmp.floorPriceSwitch);
        currUpdateView.setTag(tmp);
        et_feeTempPrice.setText(AppUtils.doble2Str2(tmp.getFeeTempPrice()));
        et_feeTempPrice.setViewEnabled(tmp.getFeeTempType() == FeeTemplate.type_reading ? false : true);
        et_feeTempPrice.setTextColor(CommonUtils.getColor(tmp.getFeeTempType() == FeeTemplate.type_reading ? R.color.GrayLight2 : R.color.main_color));
        tv_feeTempUnit.setText(Config.getFeeTempUnit(tmp.getFeeTempUnit()));
        tv_floor_price.setText(tmp.getFloorPrice() > 0 ? getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(tmp.getFloorPrice()) : "无保底");
        et_feeTempThisValue.setText(AppUtils.doble2Str2(tmp.getFeeTempThisValue()));
    }

    /**
     * The order matters: the double-click guard, validation (which also checks that leaseContract
     * and authInfo are set), copying the form into leaseContract, then reading the equipment and
     * fee rows on the main thread before the request thread starts.
     */
    private void actionNext() {
        if (AppUtils.isFastDoubleClick()) return;
        if (!validata()) return;
        getLeaseContract();
        List equipments = RoomUtils.getEquipments(ll_equipment);
        showProcessDialog(null);
        List<FeeTemplate> feeTemplates = getItemsFromLayout();
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.modifyLeaseContract(customerId, ownerId, authInfo.getContractAuthenticationId(), leaseContract, equipments, feeTemplates, itemId, tv_custom_item.getText().toString());
            // On success the worker stores the new contract id and PDF links on leaseContract
            // before posting, so handler and actionPreview can read them.
            if (response.resultCode.equals("SUCCESS")) {
                leaseContract.setLeaseContractId(AppUtils.getIdByJson(response.content, "LeaseContractId"));
                leaseContract.setViewPDFUrl(AppUtils.getStrByJson(response.content, "ViewPDFUrl"));
                leaseContract.setDownLoadPDFUrl(AppUtils.getStrByJson(response.content, "DownLoadPDFUrl"));
            }
            Message message = handler.obtainMessage(FEE_ITEM_ADD);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    @ViewInject(R.id.et_remarks)
    TextView et_remarks;

    /**
     * Copies the form into leaseContract. Tenant fields come from the customer section when
     * ownerId is 0 and from the owner section otherwise.
     */
    private void getLeaseContract() {
        leaseContract.setTenantName((ownerId == 0 ? et_customer_name : et_owner_name).getText().toString());
        leaseContract.setTenantIdentityCode((ownerId == 0 ? et_customer_code : et_owner_code).getText().toString());
        leaseContract.setTenantTel((ownerId == 0 ? et_customer_phone : et_owner_phone).getText().toString());
        leaseContract.setTenantType(rb_single.isChecked() ? 0 : 1);
        leaseContract.setAddress(et_address.getText().toString());
        leaseContract.setRoomArea(et_area.getDouble());
        leaseContract.setUsage(stv_usage.getTvRight().getText().toString());
        leaseContract.setBeginRental(stv_start_date.getTvRight().getText().toString());
        leaseContract.setEndRental(stv_lease_date.getTvRight().getText().toString());
        leaseContract.setSettlementCycle(settlementCycle);
        // Inverse of the load mapping. For an owner, UI 2 gives server 1. Otherwise 4 - UI, so UI
        // 4 gives 0 and UI 1 gives 3.
        leaseContract.setSettlementUnit(leaseContract.getIsOwner() ? settlementUnit - 1 : 4 - settlementUnit);
        leaseContract.setRent(et_customer_rent.getDouble());
        leaseContract.setDeposit(et_customer_deposit.getDouble());
        leaseContract.setRoomMateArr(roomMates);
        leaseContract.setRemark(et_remarks.getText().toString());
    }


    /**
     * Created on the main thread as an activity field, so it binds to the main looper and every
     * branch may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including the template query, which was started without a
            // progress dialog.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if (response.resultCode.equals("SUCCESS")) {
                switch (msg.what) {
                    case FEE_ITEM_ADD:
                        Intent intentRefresh = new Intent(Constants.ModifyLeaseContract);
                        intentRefresh.putExtra("viewPDDUrl", leaseContract.getViewPDFUrl());
                        sendBroadcast(intentRefresh);
                        actionPreview();
                        break;
                    // A loaded draft whose id differs from the one the screen was opened with
                    // means the contract has changed, and the user is asked how to go on.
                    case ADD_CUSTOMER:
                        setLeaseUIData();
                        if (leaseContractId != 0 && leaseContract.getLeaseContractId() != leaseContractId) {
                            showNextTip();
                        }
                        break;
                    case MSG_QUERY_CONTRACT_ITEM:
                        String templates = AppUtils.getStrByJson(response.content, "List");
                        setTemplates(new Gson().fromJson(templates, new TypeToken<List<ContractTemplate>>() {
                        }.getType()));
                        break;
                }
            } else {
                // An error body with returnCode 3000 leads to the changed-contract dialog, other
                // returnCode values are ignored, and a body without returnCode goes to the
                // inherited handleError.
                if (AppUtils.isHas(response.content.toString(), "returnCode")) {
                    if (AppUtils.getIdByJson(response.content.toString(), "returnCode") == 3000) {
                        showNextTip();
                    }
                } else {
                    handleError(response);
                }
            }
        }
    };


    /**
     * The preview is told which party the user is: the owner id as text when the user is the
     * owner, the customer id otherwise. Status 1 is passed together with the new id and view link.
     */
    private void actionPreview() {
        LeaseContractItem item = new LeaseContractItem();
        item.setTenantId(leaseContract.getIsOwner() ? ownerId + "" : customerId);
        item.setLeaseContractId(leaseContract.getLeaseContractId());
        item.setStatus(1);
        item.setIsOwner(leaseContract.getIsOwner() ? 1 : 0);
        item.setViewPDFUrl(leaseContract.getViewPDFUrl());
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaseContractItem", item);
        bundle.putBoolean("isFromEdit", true);
        startActivity(LeaseContractPreviewActivity.class, bundle);
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and, for text fields,
     * moves focus there. Tenant checks apply only with a customerId and owner checks only with an
     * ownerId. The identity number is checked only for individuals, not companies.
     */
    private boolean validata() {
        if (authInfo == null || authInfo.getStatus() != 1) {
            Tools.Toast_S("请先进行实名认证");
            return false;
        } else if (leaseContract == null) {
            Tools.Toast_S("请选择签约对象");
            return false;
        } else if (!TextUtils.isEmpty(customerId) && TextUtils.isEmpty(et_customer_name.getText())) {
            Tools.Toast_S(rb_single.isChecked() ? "请输入承租方姓名" : "请输入承租方公司名称");
            et_customer_name.requestFocus();
            return false;
        } else if (!TextUtils.isEmpty(customerId) && rb_single.isChecked() && !RegUtils.checkIdCard(et_customer_code.getText().toString())) {
            Tools.Toast_S("承租方身份证号输入错误");
            et_customer_code.requestFocus();
            return false;
        } else if (ownerId != 0 && TextUtils.isEmpty(et_owner_name.getText())) {
            Tools.Toast_S(rb_single.isChecked() ? "请输入业主姓名" : "请输入出租方公司名称");
            et_owner_name.requestFocus();
            return false;
        } else if (ownerId != 0 && rb_single.isChecked() && !RegUtils.checkIdCard(et_owner_code.getText().toString())) {
            Tools.Toast_S("业主身份证号输入错误");
            et_owner_code.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(stv_city.getTvRight().getText())) {
            Tools.Toast_S("请选择房间所在省市区");
            return false;
        } else if (TextUtils.isEmpty(et_address.getText())) {
            Tools.Toast_S("请输入详细地址");
            return false;
        } else if (itemId == -1) {
            Tools.Toast_S("请选择其他条款");
            return false;
        }
        return true;
    }

    /**
     * Cannot be dismissed without a choice. "New contract" broadcasts ContractChangeAgain and
     * zeroes both the remembered id and the contract's id, so later saves send id 0. "Refresh"
     * broadcasts ContractChangeSyn with the current id and closes the screen.
     */
    private void showNextTip() {
        new MaterialDialog.Builder(mContext)
                .content("合同已变更")
                .negativeText("发起新合同")
                .onNegative((dialog, which) -> {
                    sendBroadcast(Constants.ContractChangeAgain);
                    leaseContractId = 0;
                    leaseContract.setLeaseContractId(0);
                })
                .positiveText("刷新")
                .onPositive((dialog, which) -> {
                    Intent intent = new Intent(Constants.ContractChangeSyn);
                    intent.putExtra("leaseContractId", leaseContract.getLeaseContractId());
                    sendBroadcast(intent);
                    finish();
                })
                .cancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled pickers leave the state as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CITY_SELECT:
                    setCity((Area) data.getSerializableExtra("area"));
                    break;
                case ROOM_ITEM_ADD:
                    roomItemAdd((ArrayList<RoomPublicItem>) data.getSerializableExtra("RoomPublicItems"));
                    break;
                // currUpdateView decides between a new row and replacing the tapped one; the
                // tv_add_fee click clears it and a row tap sets it.
                case FEE_ITEM_ADD:
                    FeeTemplate tmp = (FeeTemplate) data.getSerializableExtra("feeTemplate");
                    if (currUpdateView == null) {
                        feeItemAdd(tmp);
                    } else {
                        setCurrUpdateView(tmp);
                    }
                    break;
                // The picked counterpart replaces both ids, and loadData starts over with the
                // draft for that counterpart.
                case ADD_CUSTOMER:
                    customerId = (String) data.getSerializableExtra("customerId");
                    ownerId = (Integer) data.getSerializableExtra("ownerId");
                    loadData();
                    break;
                case CUSTOM_ITEM_ADD:
                    // The returned id is resolved against the already loaded templates; an unknown
                    // id becomes -1.
                    itemId = (Integer) data.getSerializableExtra("itemId");
                    setTemplateContent();
                    break;
            }
        }
    }

    /**
     * Set in onCreate and released in onDestroy; the null check covers a screen destroyed before
     * registration.
     */
    private Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * Uses the inherited overload that takes the receiver and a list of broadcast actions.
     */
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.ContractLessorSign,
                Constants.ContractTemplateUpd,
                Constants.ContractTemplateDel,
                Constants.ContractPreNext
        );
    }

    /**
     * A lessor signature or a move to the next step closes this screen. A template update or
     * deletion refetches templates, and the current itemId is resolved again against the new list.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.ContractPreNext:
                case Constants.ContractLessorSign:
                    finish();
                    break;
                case Constants.ContractTemplateUpd:
                case Constants.ContractTemplateDel:
                    loadCustomItems();
                    break;
            }
        }
    }
}
