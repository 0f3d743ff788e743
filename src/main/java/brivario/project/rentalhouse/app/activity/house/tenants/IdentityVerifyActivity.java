/*
 * Lets the user check and correct the name and ID number taken from an ID card, shown beside the
 * card photo, before the photo is uploaded. onCreate reads the identity, photo path and flag from
 * the launching intent, binds the views and registers a receiver. The receiver then drives the
 * rest. After markSure validates the input, a background upload reports back through UploadSucceed
 * or UploadFailed broadcasts. A rescan reports back through IDCardSuccess, which refills the same
 * identity and photo path. identity, picPath and pic are the state shared between the click
 * handlers and the receiver.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolio.enterprise.cardscan.activity.IDCardScanActivity;

import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_indentity_verify)
public class IdentityVerifyActivity extends BaseActivity {
    @ViewInject(R.id.et_code)
    CleanEditText et_code;

    @ViewInject(R.id.et_name)
    CleanEditText et_name;

    @ViewInject(R.id.iv_verify)
    ImageView iv_verify;

    @ViewInject(R.id.tv_progress_text)
    TextView tv_progress_text;
    /**
     * Taken from the launching intent and forwarded unchanged to the rescan screen and in the
     * IDCardVerify broadcast.
     */
    private String flag;
    private Context mContext;
    private Identity identity;
    /**
     * Local path of the card photo; replaced after a rescan, uploaded by uploadPicToWXYT and
     * deleted once the upload succeeds.
     */
    private String picPath;
    /**
     * Built fresh for each upload attempt and read back in uploadSuccess for its remote URL.
     */
    private Picture pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Injection must run before initHead and initData, which use the injected views.
        x.view().inject(this);
        flag = getIntent().getStringExtra("flag");
        // Must be present: initData, markSure and idCardScanSuccess all call methods on it without
        // a null check.
        identity = (Identity) getIntent().getSerializableExtra("identity");
        picPath = getIntent().getStringExtra("picPath");
        initHead();
        initData();
        // Listens for upload results and scan results; onDestroy unregisters the same receiver
        // instance.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_identity_verify_title);
        btn_head_right.setText(R.string.text_app_sure);
    }

    private void initData() {
        et_name.setText(identity.getName());
        et_code.setText(identity.getIdentityCode());
        // Loads the photo at picPath into iv_verify, passing the card-front drawable as the
        // fallback image.
        ShowImageUtils.showImageView(mContext, picPath, iv_verify, R.drawable.ic_card_front);
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_scan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                markSure();
                break;
            case R.id.tv_scan:
                scanAgain();
            default:
                break;
        }
    }

    /**
     * Each check shows a toast and returns, leaving identity untouched: empty name, then empty ID
     * number, then a number RegUtils.checkIdCard rejects. Only input that passes all three is
     * copied into identity before the upload starts.
     */
    private void markSure() {
        String name = et_name.getText().toString();
        String code = et_code.getText().toString();
        if (StringUtils.isEmpty(name)) {
            Tools.Toast_S(this, "姓名不能为空！");
            return;
        }
        if (StringUtils.isEmpty(code)) {
            Tools.Toast_S(this, "身份证号不能为空！");
            return;
        }
        // This local shadows the flag field, which still holds the intent extra sent later in
        // uploadSuccess.
        boolean flag = RegUtils.checkIdCard(code);
        if (flag) {
            identity.setName(name);
            identity.setIdentityCode(code);
            uploadPicToWXYT();
        } else {
            Tools.Toast_S(this, "身份证号格式错误！");
        }
    }

    /**
     * Hands the flag on to the scan screen and closes this one.
     */
    private void scanAgain() {
        Intent intent = new Intent(mContext, IDCardScanActivity.class);
        intent.putExtra("flag", flag);
        startActivity(intent);
        finish();
    }

    private void uploadPicToWXYT() {
        // This dialog stays open until AddReceiver closes it on the next broadcast it receives.
        showProcessDialog("上传照片中，请稍后…");
        pic = new Picture();
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(picPath);
        // The upload time in milliseconds becomes the picture's order number; the id is a random
        // UUID.
        pic.setOrderNum(System.currentTimeMillis());
        // The upload runs off the main thread, and its outcome comes back only as a broadcast
        // handled in AddReceiver.
        new Thread(() -> new WanXiangUtils(null, pic, IdentityVerifyActivity.this).upLoad()).start();
    }

    private void uploadSuccess() {
        // The new picture goes to the front of the shared list in CustomerAddActivity.
        CustomerAddActivity.pictureList.add(0, pic);
        sendBroadcast(Constants.ChangeCustomerIdentity);
        // The remote URL is set only now, after the upload, so the broadcast below carries it.
        identity.setFrontImgUrl(pic.getWxutUrl());
        Intent intent = new Intent(Constants.IDCardVerify);
        Bundle bundle = new Bundle();
        bundle.putSerializable("identity", identity);
        bundle.putString("flag", flag);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        // The local photo is deleted only after both broadcasts have gone out.
        FileUtil.deleteFile(picPath);
        finish();
    }

    private void idCardScanSuccess(Intent intent) {
        identity.setName(intent.getStringExtra("name"));
        // Gender becomes 1 when the scanned sex equals that literal, otherwise 0.
        identity.setGender(intent.getStringExtra("sex").equals("男") ? 1 : 0);
        identity.setNation(intent.getStringExtra("folk"));
        identity.setBrithDay(intent.getStringExtra("birt"));
        identity.setAddress(intent.getStringExtra("addr"));
        identity.setIdentityCode(intent.getStringExtra("num"));
        picPath = intent.getStringExtra("imgPath");
        // The fields and photo are redrawn from the rescanned data; the user must still confirm
        // with the head button.
        initData();
    }

    /**
     * Stays null until registeReceiver runs, which is why onDestroy checks it.
     */
    AddReceiver addReceiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addReceiver != null)
            super.unregisterReceiver(addReceiver);
    }

    private void registeReceiver() {
        super.registerReceiver(addReceiver = new AddReceiver(),
                Constants.UploadSucceed,
                Constants.UploadFailed,
                Constants.IDCardSuccess);
    }

    private class AddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Runs for every action, including a scan result that arrives when no upload dialog is
            // open.
            closeProcessDialog();
            switch (action) {
                case Constants.IDCardSuccess:
                    idCardScanSuccess(intent);
                    break;
                case Constants.UploadSucceed:
                    uploadSuccess();
                    break;
                case Constants.UploadFailed:
                    // On failure the screen stays open with the edits kept, so confirming again
                    // retries the upload.
                    Tools.Toast_S(getString(R.string.addPicFail, intent.getStringExtra(
                            "errorMsg")));
                    break;
            }
        }
    }
}
