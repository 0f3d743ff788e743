/*
 * Shows one real-name authentication record received through the intent extra "authInfo", and lets
 * the user preview its image, delete it or make it the default. onCreate reads the record before
 * initHead and initView, because initView uses it straight away. Deleting and setting the default
 * each call ElecContractApi on a new background thread, then switch to the UI thread to close the
 * progress dialog. On success each shows a toast and sends an action broadcast, and deletion also
 * closes this screen. On failure the response goes to handleError. ECAuthStatusActivity registers
 * for both broadcast actions and reloads its data when they arrive.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_auth_detail)
public class AuthDetailActivity extends BaseActivity {
    Context mContext = this;
    @ViewInject(R.id.tv_company_title)
    TextView tv_company_title;
    @ViewInject(R.id.cl_company)
    ConstraintLayout cl_company;
    @ViewInject(R.id.tv_company_name)
    TextView tv_company_name;
    @ViewInject(R.id.tv_company_code)
    TextView tv_company_code;
    @ViewInject(R.id.tv_corporate_name)
    TextView tv_corporate_name;
    @ViewInject(R.id.tv_single_title)
    TextView tv_single_title;
    @ViewInject(R.id.tv_real_name)
    TextView tv_real_name;
    @ViewInject(R.id.tv_identity_code)
    TextView tv_identity_code;
    @ViewInject(R.id.ll_business_url)
    LinearLayout ll_business_url;
    @ViewInject(R.id.iv_business_url)
    ImageView iv_business_url;
    @ViewInject(R.id.ll_entrust)
    LinearLayout ll_entrust;
    @ViewInject(R.id.iv_entrust_url)
    ImageView iv_entrust_url;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.iv_sign)
    ImageView iv_sign;
    /**
     * Image address for the preview screen. The click handler sets it just before actionPreviewImg
     * runs, so it holds the image tapped most recently.
     */
    private String url;
    /**
     * Record on display, read from the intent in onCreate. initView, onClick and both server
     * actions read it without a null check, so the caller must supply it.
     */
    AuthInfo authInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Must come before initView, which reads the record on its first line.
        this.authInfo = (AuthInfo) getIntent().getSerializableExtra("authInfo");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        this.tv_head_middle.setText("实名信息");
        this.btn_head_right.setText("删除实名");
    }

    /**
     * Type 1 counts as a company record: the company title and block are shown, and the single
     * section gets the agent title. Any other type hides both company views and uses the personal
     * title. For example, type 2 sets tv_company_title and cl_company to GONE.
     */
    private void initView() {
        this.tv_company_title.setVisibility(this.authInfo.getType() == 1 ? View.VISIBLE : View.GONE);
        this.cl_company.setVisibility(this.authInfo.getType() == 1 ? View.VISIBLE : View.GONE);
        this.tv_company_name.setText(this.authInfo.getCompanyName());
        this.tv_company_code.setText(this.authInfo.getCompanyCode());
        this.tv_corporate_name.setText(this.authInfo.getCorporateName());
        this.tv_single_title.setText(this.authInfo.getType() == 1 ? "代理人" : "个人实名信息");
        this.tv_real_name.setText(this.authInfo.getRealName());
        this.tv_identity_code.setText(this.authInfo.getIdentityCode());
        this.tv_phone.setText(this.authInfo.getPhone());

        // Loads the sign URL into the entrust image through the shared rounded-image helper.
        ShowImageUtils.showImageViewToCircle(this.mContext, this.authInfo.getSignUrl(), this.iv_entrust_url, 0, 10);

        // Skipping both the memory cache and the disk cache makes the sign image load from its URL
        // each time this screen opens.
        RequestOptions defaultImgOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                //设置错误图片
                .error(0)
                //设置占位图片
                .placeholder(0);
        Glide.with(this.mContext)
                .load(this.authInfo.getSignUrl())
                .apply(defaultImgOptions)
                .into(this.iv_sign);
    }

    /**
     * One handler serves every listed view. tv_set_default is bound only here and has no injected
     * field.
     */
    @Event({R.id.btn_head_right, R.id.ll_business_url, R.id.ll_entrust, R.id.ll_head_left, R.id.tv_set_default})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_business_url:
                this.url = authInfo.getSignUrl();
                actionPreviewImg();
                break;
            case R.id.ll_entrust:
                this.url = authInfo.getSignUrl();
                actionPreviewImg();
                break;
            case R.id.btn_head_right:
                // The confirm dialog returns a value whose string form is parsed as an int. Only
                // 0, the confirm button, goes on to delete.
                DialogUtils.showSureOrCancelDialog(this.mContext, R.string.text_dialog_title, R.string.text_ec_info_cancel_tip2, (obj) -> {
                    //确定
                    if (Integer.parseInt(obj.toString()) == 0) {
                        cleanAuth();
                    }
                });
                break;
            case R.id.tv_set_default:
                setDefault();
                break;
            default:
                break;
        }
    }

    /**
     * Calls delAuth off the UI thread and takes its response synchronously. Only the runOnUiThread
     * block touches views. On success it broadcasts AuthDel and finishes, so a list screen
     * listening for that action can reload without the deleted record.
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
                    finish();
                } else {
                    this.handleError(response);
                }
            });
        }).start();
    }

    /**
     * Follows the same thread pattern as cleanAuth but keeps the screen open after success. The
     * AuthSetDefault broadcast makes ECAuthStatusActivity receivers reload only the list.
     */
    private void setDefault() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.setDefault(this.authInfo.getContractAuthenticationId());
            runOnUiThread(() -> {
                closeProcessDialog();
                if (response.resultCode.equals("SUCCESS")) {
                    Tools.Toast_S("设置成功");
                    sendBroadcast(Constants.AuthSetDefault);
                } else {
                    this.handleError(response);
                }
            });
        }).start();
    }

    /**
     * Opens the full-screen viewer with url under "singlePicPath", so callers must set url first.
     */
    private void actionPreviewImg() {
        Intent intent = new Intent(this.mContext, ViewBigImageActivity.class);
        intent.putExtra("singlePicPath", this.url);
        this.startActivity(intent);
    }
}
