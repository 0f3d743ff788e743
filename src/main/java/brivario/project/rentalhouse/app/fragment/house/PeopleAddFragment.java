/*
 * Collects one person's name, phone, ID number and front and back ID card photos into an Identity
 * object, which the host reads through getIdentity after validate passes. The Identity starts from
 * the "identity" argument or empty, and is filled from typed text, a contacts picker result,
 * broadcasts from the ID card scan and verification screens, and photo uploads. A photo goes
 * through a camera and storage permission check, then the camera or the gallery, then upload,
 * which runs WanXiangUtils on a background thread. The stored URL is only set later, when the
 * inner Receiver gets an UploadSucceed broadcast. isFront and pic carry the card side and the
 * pending picture from the tap to that broadcast.
 */
package brivario.project.rentalhouse.app.fragment.house;

import android.Manifest;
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
import android.widget.TextView;

import com.dravolio.enterprise.cardscan.activity.IDCardScanActivity;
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
import brivario.project.rentalhouse.app.activity.AddressListActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.IdentityVerifyActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.other.PicSelResultCallback;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_peopel_add)
public class PeopleAddFragment extends BaseFragment {
    /**
     * Request code used when starting the contacts picker and matched in onActivityResult.
     */
    public static final int address = 93;
    @ViewInject(R.id.et_name)
    CleanEditText et_name;
    @ViewInject(R.id.et_phone)
    CleanEditText et_phone;
    @ViewInject(R.id.et_code)
    CleanEditText et_code;
    @ViewInject(R.id.iv_id_card_front)
    ImageView iv_id_card_front;
    @ViewInject(R.id.iv_id_card_behind)
    ImageView iv_id_card_behind;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    /**
     * Image URLs and scan and verify results are written straight into this object, but the three
     * text fields are only copied into it by getIdentity.
     */
    private Identity identity;
    /**
     * Saved in onAttach and used for image loading, permission checks, dialogs and intents.
     */
    Context context;
    /**
     * Index 0 opens the camera, 1 the gallery, 2 shows the current image and 3 clears it, so these
     * cases must follow the item order of the dialog's string array.
     */
    DialogUtils.CallBack photoSelectCb = o -> {
        int which = (int) o;
        switch (which) {
            case 0:
                checkExternalPermission(false, true);
                break;
            case 1:
                checkExternalPermission(false, false);
                break;
            case 2:
                lockIdentityImage();
                break;
            case 3:
                delImage();
                break;
        }
    };
    /**
     * The title is also sent as the "flag" extra, and the Receiver only handles scan and verify
     * broadcasts whose flag equals it.
     */
    private String title;//扫描用
    /**
     * Card side of the last tap, read by delImage, lockIdentityImage, upload and uploadSuccess, so
     * it is set before the dialog opens.
     */
    private boolean isFront;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values come from the arguments; if no identity was passed, an empty one is made so
        // later getters have an object to read.
        title = getArguments().getString("title");
        identity = (Identity) getArguments().getSerializable("identity");
        if (identity == null)
            identity = new Identity();
        // xUtils inflates the @ContentView layout and binds the @ViewInject fields and the @Event
        // handler.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context =context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData needs the injected views, so it runs here; registerReceiver returns early if a
        // receiver already exists.
        setData();
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setData() {
        tv_title.setText(title);
        et_name.setText(identity.getName());
        et_phone.setText(identity.getTel());
        et_code.setText(identity.getIdentityCode());
        setImage();

        et_name.requestFocus();
        // Puts the cursor after the existing name text.
        et_name.setSelection(et_name.getText().length());
    }

    private void setImage() {
        // Each side is drawn from its stored URL with its own default card drawable and a corner
        // value of 10.
        ShowImageUtils.showImageViewToCircle(context, identity.getFrontImgUrl(), iv_id_card_front, R.drawable.ic_card_front, 10);
        ShowImageUtils.showImageViewToCircle(context, identity.getBehindImgUrl(), iv_id_card_behind, R.drawable.ic_card_behind, 10);
    }

    @Event(value = {R.id.btn_identity, R.id.btn_phone_img, R.id.iv_id_card_front, R.id.iv_id_card_behind})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_identity:
                checkExternalPermission(true, false);
                break;
            case R.id.btn_phone_img:
                actionContacts();
                break;
            case R.id.iv_id_card_front:
                isFront = true;
                // A side with no URL gets the add options and a side with a URL gets the change
                // options, and both go through photoSelectCb.
                DialogUtils.ShowTypeDialog(getActivity(), TextUtils.isEmpty(identity.getFrontImgUrl()) ? R.array.add_pic : R.array.pic_change, 0, null, photoSelectCb);
                break;
            case R.id.iv_id_card_behind:
                isFront = false;
                DialogUtils.ShowTypeDialog(getActivity(), TextUtils.isEmpty(identity.getBehindImgUrl()) ? R.array.add_pic : R.array.pic_change, 0, null, photoSelectCb);
                break;
        }
    }

    private void checkExternalPermission(boolean isScan, boolean isCamera) {
        // Camera and storage must both be granted already to skip the prompt.
        if (XXPermissions.isGranted(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (isScan)
                actionScan();
            else if (isCamera)
                openCamera();
            else
                openGallery();
        } else {//权限未授权时的弹窗
            // The explanation dialog comes first; only a choice of 0 requests the permissions, and
            // the chosen action runs only when allGranted is true, so a partial grant does
            // nothing.
            DialogUtils.showSureOrCancelDialog(context, "权限提醒", isScan ? "房东利器需要使用相机和相册权限，以便快速读取身份证信息" : "房东利器需要使用相机和相册权限,以便上传身份证图片", o -> {
                //申请权限
                if ((int) o == 0) {
                    XXPermissions.with(context)
                            .permission(Manifest.permission.CAMERA)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    if (allGranted) {//全部授权成功
                                        if (isScan)
                                            actionScan();
                                        else if (isCamera)
                                            openCamera();
                                        else
                                            openGallery();
                                    }
                                }
                            });
                }
            });
        }
    }

    private void actionContacts() {
        Intent newIntent;
        newIntent = new Intent(context, AddressListActivity.class);
        // Started from the host activity with the address request code.
        getActivity().startActivityForResult(newIntent, address);
    }

    /**
     * Copies the current text of the three fields into the stored identity and returns that same
     * object.
     */
    public Identity getIdentity() {
        identity.setName(et_name.getText().toString());
        identity.setTel(et_phone.getText().toString());
        identity.setIdentityCode(et_code.getText().toString());
        return identity;
    }

    /**
     * Name is required; the ID number may be empty, but if filled it must pass
     * RegUtils.checkIdCard. The first failure shows a toast and returns false, so an empty name
     * fails whatever the ID number is.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_customer_namenotempty));
            et_name.requestFocus();
            return false;
        }
        String code = et_code.getText().toString();
        if (!TextUtils.isEmpty(code) && !RegUtils.checkIdCard(code)) {
            Tools.Toast_S("身份证号格式错误！");
            et_code.setSelection(code.length());
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case address://通讯录选择
                    // The result is either a plain contact with contactName and phoneNumber, or,
                    // when the name is empty, a Customer whose name, phone and first identity are
                    // used.
                    String name = data.getStringExtra("contactName");
                    String phone = data.getStringExtra("phoneNumber");
                    // For a plain contact this fresh Identity replaces the old one, dropping its
                    // ID number and image URLs.
                    identity = new Identity();
                    if (StringUtils.isEmpty(name)) {
                        Customer customer = (Customer) data.getSerializableExtra("customer");
                        name = customer.getName();
                        phone = customer.getPhone();
                        identity = customer.identities.get(0);
                    }
                    et_name.setText(name);
                    et_phone.setText(phone);
                    et_name.setSelection(et_name.getText().length());
                    // Shows the ID number and images of the new identity, which are empty for a
                    // plain contact.
                    et_code.setText(identity.getIdentityCode());
                    setImage();
                    break;
            }
        }
    }


    public CleanEditText getPhone() {
        return et_phone;
    }

    //打开身份证扫描界面.
    final void actionScan() {
        Intent newIntent = new Intent(context, IDCardScanActivity.class);
        // The scan screen gets the title as "flag", and the Receiver checks it in the
        // IDCardSuccess broadcast.
        newIntent.putExtra("flag", title);
        startActivity(newIntent);
    }

    //调用系统相机.
    final void openCamera() {
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList mediaList) {
                        // Only the first returned media item is used, and its real file path is
                        // uploaded.
                        LocalMedia media = (LocalMedia) mediaList.get(0);
                        upload(media.getRealPath());
                    }
                });
    }

    //调用系统相册.
    final void openGallery() {
        PictureSelector.create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .setSelectionMode(1)
                .forSystemResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList mediaList) {
                        LocalMedia media = (LocalMedia) mediaList.get(0);
                        upload(media.getRealPath());
                    }
                });
    }

    /**
     * 查看照片
     */
    private void lockIdentityImage() {
        String path = isFront ? identity.getFrontImgUrl() : identity.getBehindImgUrl();
        // Nothing is opened when this side has no URL.
        if (TextUtils.isEmpty(path)) return;
        Intent intent = new Intent(getActivity(), ViewBigImageActivity.class);
        intent.putExtra("singlePicPath", path);
        startActivity(intent);
    }

    /**
     * 删除照片
     */
    private void delImage() {
        // An empty URL makes the next tap on this side show the add options again.
        if (isFront)
            identity.setFrontImgUrl("");
        else
            identity.setBehindImgUrl("");
        setImage();
    }


    Picture pic;

    public void upload(String mPath) {
        // The Receiver closes this dialog when any broadcast it handles arrives.
        showProcessDialog("上传照片中，请稍后…");
        pic = new Picture();
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(mPath);
        // A random id and the current time as order number.
        pic.setOrderNum(System.currentTimeMillis());
        // The upload runs off the main thread; its URL is read from pic when UploadSucceed
        // arrives, not from a return value.
        new Thread(() -> new WanXiangUtils(null, pic, context).upLoad()).start();

        // The local file is shown at once as a preview, but identity keeps its old URL until
        // uploadSuccess.
        if (isFront)
            ShowImageUtils.showImageView(context, pic.getPath(), iv_id_card_front, R.drawable.ic_card_front);
        else
            ShowImageUtils.showImageView(context, pic.getPath(), iv_id_card_behind, R.drawable.ic_card_behind);
    }

    private void uploadSuccess() {
        // A null pic means no upload is pending, so the broadcast is ignored; clearing pic
        // afterwards keeps a repeated broadcast from writing again.
        if (pic == null) return;
        if (isFront)
            identity.setFrontImgUrl(pic.getWxutUrl());
        else
            identity.setBehindImgUrl(pic.getWxutUrl());
        pic = null;
        // Reloads both sides from the stored URLs in place of the local preview.
        setImage();
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            // Closed for every action, including scan and verify.
            closeProcessDialog();
            switch (action) {
                case Constants.UploadSucceed:
                    uploadSuccess();
                    break;
                case Constants.UploadFailed:
                    Tools.Toast_S(getString(R.string.addPicFail, intent.getStringExtra("errorMsg")));
                    break;
                case Constants.IDCardSuccess:
                    if (intent.getStringExtra("flag").equals(title)) {
                        identity.setName(intent.getStringExtra("name"));
                        // The sex extra "男" (male) maps to 1 and any other value to 0.
                        identity.setGender(intent.getStringExtra("sex").equals("男") ? 1 : 0);
                        identity.setNation(intent.getStringExtra("folk"));
                        identity.setAddress(intent.getStringExtra("addr"));
                        identity.setIdentityCode(intent.getStringExtra("num"));
                        // The scan gives no phone, so the typed phone is kept; the identity,
                        // scanned image path and flag are then passed to the verification screen.
                        identity.setTel(et_phone.getText().toString());
                        // 进入人证比对页，传递参数.
                        Intent newIntent = new Intent(mContext, IdentityVerifyActivity.class);
                        newIntent.setAction(Constants.IDCardVerify);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("identity", identity);
                        bundle.putString("picPath", intent.getStringExtra("imgPath"));
                        bundle.putString("flag", intent.getStringExtra("flag"));
                        newIntent.putExtras(bundle);
                        startActivity(newIntent);
                    }
                    break;
                case Constants.IDCardVerify:
                    if (intent.getStringExtra("flag").equals(title)) {
                        if (identity == null)
                            identity = new Identity();
                        // Fields are taken from the identity in the broadcast through
                        // getNewIdentity, then setData rewrites all text fields and images from
                        // it.
                        identity.getNewIdentity((Identity) intent.getSerializableExtra("identity"));
                        setData();
                    }
                    break;
            }
        }
    }

    /**
     * Null until registerReceiver runs, which also keeps a second registration from happening.
     */
    PeopleAddFragment.Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if a receiver was registered.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        if (receiver != null) return;
        receiver = new PeopleAddFragment.Receiver();
        // Subscribes through BaseFragment to the four actions the Receiver switches on.
        super.registerReceiver(receiver,
                Constants.UploadSucceed,
                Constants.UploadFailed,
                Constants.IDCardSuccess,
                Constants.IDCardVerify);
    }
}
