/*
 * Lists the user's real-name authentication records. When started with a nonzero "authId" extra,
 * it also acts as a picker that returns the chosen record. onCreate reads authId, builds the
 * adapter over the inherited authList, then calls loadActhInfo(0). That base-class call fetches
 * the counts and the list, then calls back into setAuthListData. A row tap first stores the tapped
 * item in the inherited authInfo field, so detail, select, re-authentication and delete all act on
 * that record. The add button offers a purchase when contractCount is 0; otherwise it clears
 * authInfo and starts a new authentication.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.AuthAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_auth_list)
public class AuthListActivity extends ECAuthStatusActivity {
    private Context mContext = this;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.rv_auth_list)
    RecyclerView rv_auth_list;
    private AuthAdapter adapter;
    /**
     * A nonzero value turns on picker mode: the adapter receives true and the matching record is
     * pre-checked. The default 0, used when the extra is missing, means plain browsing.
     */
    private int authId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        this.authId = getIntent().getIntExtra("authId", 0);
        initHead();
        initView();
        // Passing 0 means no detail screen opens on its own once the list loads.
        loadActhInfo(0);
    }

    @Override
    public void initHead() {
        super.initHead();
        this.tv_head_middle.setText("我的实名认证");
    }

    private void initView() {
        // The adapter holds the same list object as the base class. That is why setAuthListData
        // fills this list in place with clear and addAll instead of replacing it.
        this.adapter = new AuthAdapter(this.authList, this.authId != 0);
        this.rv_auth_list.setLayoutManager(new LinearLayoutManager(this.mContext));
        this.rv_auth_list.setAdapter(this.adapter);
        this.adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Kept in the shared field because setSel, askAuthForPermission (through
            // checkAndActionAuth) and cleanAuth all read authInfo instead of taking a parameter.
            this.authInfo = (AuthInfo) adapter.getItem(position);
            switch (view.getId()) {
                case R.id.tv_check:
                    actionAuthDetail(this.authInfo);
                    break;
                case R.id.cl_content:
                    // A status 1 row gets selected when tapped. Any other status restarts
                    // authentication, which opens the web flow if the record has an auth URL.
                    if (this.authInfo.getStatus() == 1) {
                        setSel();
                    } else {
                        askAuthForPermission();
                    }
                    break;
                case R.id.tv_del:
                    showDelDialog();
                    break;
                default:
                    break;
            }
        });
        this.swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // A pull refresh reloads only the list, not the counts. The spinner stops at the end of
        // setAuthListData.
        this.swipe_refresh.setOnRefreshListener(() -> loadAuthList(0));
    }

    @Override
    protected void setAuthListData(List<AuthInfo> authList) {
        // A null or empty result closes the screen instead of showing an empty list.
        if (authList == null || authList.size() == 0) {
            finish();
            return;
        }

        this.authList.clear();
        this.authList.addAll(authList);
        // The loop clears records until it reaches the one whose ID equals authId, checks that one
        // and stops. Records after the match are left alone. For example, with authId 7 and IDs 3,
        // 7, 9: record 3 is unchecked, 7 is checked and 9 is skipped.
        if (this.authId != 0) {
            for (AuthInfo authInfo : this.authList) {
                authInfo.setChecked(false);
                if (authInfo.getContractAuthenticationId() == this.authId) {
                    authInfo.setChecked(true);
                    break;
                }
            }
        }
        this.adapter.notifyDataSetChanged();
        swipe_refresh.setRefreshing(false);
    }

    @Event({R.id.btn_add, R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_add:
                // contractCount is static in the base class and filled by the last successful
                // loadActhInfo. Before any load it is 0, so the purchase dialog appears.
                if (contractCount == 0) {
                    showBuyDialog();
                } else {
                    // Clearing authInfo makes checkAndActionAuth open the new-authentication form
                    // instead of the web flow of a previously tapped row.
                    this.authInfo = null;
                    askAuthForPermission();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only in picker mode and only on a status 1 record. It updates the checked flags, then
     * returns the record under "authInfo" with RESULT_OK and closes. In every other case it does
     * nothing.
     */
    private void setSel() {
        if (this.authInfo.getStatus() == 1 && this.authId != 0) {
            for (AuthInfo info : this.authList) {
                info.setChecked(false);
            }
            this.authInfo.setChecked(true);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("authInfo", this.authInfo);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void actionBuy() {
        startActivity(new Intent(this.mContext, ElecContractBuyActivity.class));
    }

    private void showBuyDialog() {
        new MaterialDialog.Builder(this.mContext)
                .title("提示")
                .content("电子合同剩余份数为0，请先购买")
                .positiveText("立即购买")
                .negativeText(R.string.dlg_bt_cancel)
                .onPositive((dialog, which) -> actionBuy())
                .show();
    }

    private void showDelDialog() {
        DialogUtils.showSureOrCancelDialog(this.mContext, R.string.text_dialog_title, R.string.text_ec_info_cancel_tip, (obj) -> {
            //确定
            if (Integer.parseInt(obj.toString()) == 0) {
                cleanAuth();
            }
        });
    }

    /**
     * Unlike the detail screen, this one stays open after deleting. AuthDel is one of the actions
     * the base-class receiver handles with loadActhInfo(0), which refreshes the counts and the
     * list.
     */
    private void cleanAuth() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.delAuth(this.authInfo.getContractAuthenticationId());
            runOnUiThread(() -> {
                closeProcessDialog();
                if (response.resultCode.equals("SUCCESS")) {
                    Tools.Toast_S("删除成功");
                    sendBroadcast(Constants.AuthDel);
                } else {
                    this.handleError(response);
                }
            });
        }).start();
    }
}
