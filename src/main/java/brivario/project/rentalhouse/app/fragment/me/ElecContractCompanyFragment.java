/*
 * Collects a company's details for an electronic contract (company name, unified social credit
 * code, legal representative's name and ID number) plus one photo, and hands them to the hosting
 * screen. Tapping the image area checks camera and storage permissions, possibly after a
 * confirmation dialog, then opens the system gallery. The picked file is uploaded on a background
 * thread and previewed locally at once. The outcome arrives later as a broadcast, which sets the
 * uploaded URL into the shared AuthInfo. The host should call verifyData before getElecContract,
 * and receives back and next clicks through OnClickListener.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.other.PicSelResultCallback;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_elec_contract_company)
public class ElecContractCompanyFragment extends BaseFragment {


    /**
     * Stored in onAttach and used for image display, permission checks, dialogs and the uploader,
     * so none of those work before the fragment is attached.
     */
    Context context;
    @ViewInject(R.id.et_company_name)
    private CleanEditText et_company_name;
    @ViewInject(R.id.et_company_code)
    private CleanEditText et_company_code;
    @ViewInject(R.id.et_name)
    private CleanEditText et_name;
    @ViewInject(R.id.et_code)
    private CleanEditText et_code;
    @ViewInject(R.id.iv_img)
    private ImageView iv_img;

    /**
     * The same instance is returned by every getElecContract call: url1 is filled by uploadSuccess
     * and the text fields by getElecContract, so the host sees both.
     */
    AuthInfo authInfo = new AuthInfo();
    /**
     * The picture from the latest upload call; uploadSuccess reads its uploaded URL once the
     * success broadcast arrives.
     */
    Picture pic;
    Receiver receiver = null;

    /**
     * Request code matched in onActivityResult for scanner results.
     */
    public static final int REQUEST_CODE_SCANNER = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here so the upload result broadcasts are handled while this fragment's view
        // exists.
        registerReceiver();
    }

    /**
     * Gives the picture a random id and the current time as its order number, then runs the upload
     * off the UI thread. The method returns at once: completion is reported only through the
     * UploadSucceed or UploadFailed broadcast, and the dialog stays open until then.
     */
    public void upload(String path) {
        showProcessDialog("上传照片中，请稍后…");
        pic = new Picture();
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(path);
        pic.setOrderNum(System.currentTimeMillis());
        new Thread(() -> {
            WanXiangUtils wanXiangUtils = new WanXiangUtils(null, pic, context);
            wanXiangUtils.upLoad();
        }).start();

        // Shows the local file right away, with ic_pic_add_def as placeholder, so the user sees
        // the choice before the upload finishes.
        ShowImageUtils.showImageViewToCircle(
                context, pic.getPath(),
                iv_img,
                R.drawable.ic_pic_add_def, 10);
    }

    /**
     * Called by Receiver on UploadSucceed. It returns early if no upload was started, and
     * otherwise replaces the local preview with the uploaded URL now stored as url1.
     */
    private void uploadSuccess() {
        closeProcessDialog();
        if (pic == null) return;
        authInfo.setUrl1(pic.getWxutUrl());
        ShowImageUtils.showImageViewToCircle(
                context, authInfo.getUrl1(),
                iv_img,
                R.drawable.ic_pic_add_def, 10);

    }

    /**
     * 验证数据
     **/
    public boolean verifyData() {
        // Fields are checked top to bottom. The first failure shows a toast, moves the cursor to
        // that field and returns false, so only one message appears per call.
        if (TextUtils.isEmpty(et_company_name.getText().toString())){
            Tools.Toast_S("请输入企业名称");
            et_company_name.requestFocus();
            return false;
        }  if (TextUtils.isEmpty(et_company_code.getText().toString())){
            Tools.Toast_S("请输入统一社会信用代码");
            et_company_code.requestFocus();
            return false;
        }  if (TextUtils.isEmpty(et_name.getText().toString())){
            Tools.Toast_S("请输入法人姓名");
            et_name.requestFocus();
            return false;
        }
        // Two cases for the ID number: empty gets focus, while text failing RegUtils.checkIdCard
        // gets its cursor placed at the end of the entered text.
        String idCode = et_code.getText().toString();
        if (TextUtils.isEmpty(idCode)){
            Tools.Toast_S("请输入身份证号");
            et_code.requestFocus();
            return false;
        }else if (!TextUtils.isEmpty(idCode)&&!RegUtils.checkIdCard(idCode)) {
            Tools.Toast_S("身份证号格式错误！");
            et_code.setSelection(idCode.length());
            return false;
        }
        return true;
    }


    /**
     * Copies the current field text into authInfo without validating it, so verifyData is expected
     * to pass first.
     */
    public AuthInfo getElecContract() {
        authInfo.setCompanyName(et_company_name.getText().toString());
        authInfo.setCompanyCode(et_company_code.getText().toString());
        authInfo.setCorporateName(et_name.getText().toString());
        authInfo.setCorporateIdCard(et_code.getText().toString());
        return authInfo;
    }

    /**
     * 打开相册
     */
    final void openGallery() {
        // Opens the system gallery for images only. Only the real path of the first returned item
        // is uploaded.
        PictureSelector.create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .forSystemResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        String path = result.get(0).getRealPath();
                        upload(path);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //扫一扫结果
                case REQUEST_CODE_SCANNER:
                    String result = data.getStringExtra("result_string");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * xUtils binds clicks on these view ids to this method.
     */
    @Event(value = {2131296988, R.id.tv_back, R.id.tv_next, R.id.ll_img})
    private void onClick(View view) {

        switch (view.getId()) {
            // Next and back are decided by the host, which receives the view id; with no listener
            // set these taps do nothing.
            case R.id.tv_next:
            case R.id.tv_back:
                if (onClickListener != null) {
                    onClickListener.onClick(view.getId());
                }
                break;
            case R.id.ll_img:
                // Image taps go through the permission check before the gallery opens.
                checkExternalPermission();
                break;
            default:
                break;
        }
    }

    /**
     * 检查相机权限
     */
    private void checkExternalPermission() {
        // With both permissions already granted the gallery opens directly. Otherwise an
        // explanation dialog is shown first, and only its result 0 leads to the system request.
        // The gallery then opens only if every requested permission was granted.
        if (XXPermissions.isGranted(context
                , Permission.CAMERA
                , Permission.WRITE_EXTERNAL_STORAGE
        )) {
            openGallery();
        } else {
            DialogUtils.showSureOrCancelDialog(context
                    , "权限提醒"
                    , "房东利器需要使用相机和相册权限，以便快速读取身份证信息并进行实名认证"
                    , result -> {
                        if ((Integer) result == 0) {
                            XXPermissions.with(context)
                                    .permission(Permission.CAMERA)
                                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                                    .request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                            if (allGranted) {
                                                openGallery();
                                            }
                                        }
                                    });
                        }
                    });
        }
    }


    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // Four actions are registered, but only the two upload actions have their own handling.
        super.registerReceiver(receiver
                , Constants.CAMERA
                , Constants.MULTI_PERMISSION
                , Constants.UploadSucceed
                , Constants.UploadFailed
        );
    }


    /**
     * Set by the host through addOnClickListener; null means back and next clicks are ignored.
     */
    OnClickListener onClickListener;

    public void addOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int id);
    }


    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context1, Intent intent) {
            String action = intent.getAction();
            // Runs before the switch, so any of the registered actions closes the progress dialog.
            closeProcessDialog();
            switch (action) {

                case Constants.UploadSucceed:

                    uploadSuccess();
                    break;
                case Constants.UploadFailed:

                    // The failure text from the errorMsg extra is inserted into the addPicFail
                    // string resource for the toast.
                    String error = intent.getStringExtra("errorMsg");
                    Tools.Toast_S(getString(R.string.addPicFail, error));

                    break;
            }
        }
    }
}
