/*
 * Shows a grid of tenant or room photos passed in through the launching Intent, and lets the user
 * add photos from the camera or gallery, delete checked photos in a manage mode, and view them
 * full screen. New photos get a random id and a pending status, are added to the adapter, and are
 * uploaded on a background thread by WanXiangUtils. Upload progress, success and failure come back
 * as broadcasts, which UploadImageReceiver matches by picture id to the visible grid cells. On
 * exit, back() returns the edited list to the caller as the activity result.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.other.PicSelResultCallback;
import brivario.project.rentalhouse.app.adapter.CustomerPhotoAdapter;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.GlideEngine;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 租客或者房间的照片预览页面
 */
public class PictureListActivity extends BaseActivity {

    /**
     * Static flag reset on each onCreate and set to true by any delete or upload, so other screens
     * can read whether this page changed the photo set.
     */
    public static boolean isChange = false;
    /**
     * The same list object is handed to the adapter and later returned by back(), so the grid and
     * the result share one list.
     */
    List<Picture> pictureList = null;
    CustomerPhotoAdapter adapter = null;
    GridView listView;
    LinearLayout ll_add;
    LinearLayout ll_empty;
    RelativeLayout ll_delete;
    TextView tv_empty_add;
    /**
     * True while the grid is in manage mode, where taps check photos instead of opening or
     * re-uploading them.
     */
    boolean deleteModel = false;
    TextView tv_checkNum;
    TextView tv_delete;

    private CustomAlertDialog dialog;
    private Context mContext;

    /**
     * 按钮监听器
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tv_empty_add || v == ll_add) {
                checkPermission();
            } else if (v == tv_delete) {
                // Deleting needs at least one checked photo; otherwise only a toast is shown and
                // no dialog opens.
                if (adapter.getCheckNum() == 0) {
                    Tools.Toast_S(getString(R.string.notselectPic));
                } else {
                    // The dialog's positive button is cancel and its negative button confirms, so
                    // deletePics runs only from the negative button.
                    new CustomDialog.Builder(PictureListActivity.this).
                            setTitle(R.string.dlg_custom_title).setMessage(R.string.dlg_custom_delPhoto).
                            setPositiveButton(R.string.dlg_bt_cancel, null).
                            setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deletePics();
                                }
                            }).create().show();
                }
            } else if (v == ll_head_left) {
                back();
            } else if (v == btn_head_right) {
                // Flips between manage and normal mode, updating both the header or bottom bars
                // and the adapter's checkbox display together.
                if (deleteModel) {
                    deleteModel = false;
                    setHeadTitleText(deleteModel);
                    adapter.setDeleteModel(deleteModel);
                } else {
                    deleteModel = true;
                    setHeadTitleText(true);
                    adapter.setDeleteModel(true);
                }
                // Each mode switch resets the shown checked count to zero.
                tv_checkNum.setText("0");
            }
        }
    };
    /**
     * In manage mode a tap toggles the photo's checked state; otherwise it re-uploads a failed
     * photo or opens the full-screen viewer.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (deleteModel) {
                // The check icon is updated directly on the tapped cell rather than through a data
                // refresh, and the count label is refreshed from the adapter.
                ImageView iv_photo_select = (ImageView) view.findViewById(R.id.iv_photo_select);
                if (adapter.getChecked(position)) {
                    adapter.setChecked(false, position);
                    iv_photo_select.setImageResource(R.drawable.unselect_icon);
                } else {
                    adapter.setChecked(true, position);
                    iv_photo_select.setImageResource(R.drawable.select_icon);
                }
                tv_checkNum.setText(adapter.getCheckNum() + "");
                return;
            } else if (AppUtils.isFastDoubleClick()) {
                return;
            } else {
                Picture picture = pictureList.get(position);
                // 上传失败的图片点击后重新上传
                if (picture.upLoadStatus == 2) {
                    // Status 3 is the pending state also used for new uploads; setting it before
                    // the thread starts marks the cell as waiting.
                    picture.upLoadStatus = 3;
                    CustomerPhotoAdapter.ViewHolder holder = (CustomerPhotoAdapter.ViewHolder) view.getTag();
                    holder.tv_progress_text.setVisibility(View.VISIBLE);
                    holder.tv_progress_text.setText("等待上传");
                    holder.tv_progress.setVisibility(View.GONE);
                    showProcessDialog("图片上传中...");
                    new Thread(() -> {
                        // The single-picture form of WanXiangUtils gets a null list and this one
                        // picture; upload runs off the main thread.
                        WanXiangUtils wanXiangUtils = new WanXiangUtils(null, picture, PictureListActivity.this);
                        wanXiangUtils.upLoad();
                    }).start();
                } else {
                    Bundle param = new Bundle();
                    // The viewer receives the whole list and the tapped index so it can page
                    // through every photo starting at this one.
                    param.putInt("select", 2);
                    param.putInt("position", position);
                    param.putSerializable("images", (Serializable) pictureList);
                    Intent intent = new Intent(mContext, ViewBigImageActivity.class);
                    intent.putExtras(param);
                    startActivity(intent);
                }
            }
        }
    };


    /**
     * Pictures from the latest camera or gallery pick; execPics replaces it each time before
     * uploading.
     */
    ArrayList<Picture> uploads = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        isChange = false;
        // A missing or empty list is replaced by a new empty list below, so the rest of the
        // activity never sees null.
        pictureList = (List<Picture>) getIntent().getSerializableExtra("pictureList");
        setContentView(R.layout.activity_picture_list);
        registeBroadcastReceiver();
        initHead();
        listView = findViewById(R.id.gv_photo_list);
        ll_add = findViewById(R.id.ll_add);
        ll_empty = findViewById(R.id.ll_empty);
        ll_delete = findViewById(R.id.ll_delete);
        tv_empty_add = findViewById(R.id.tv_empty_add);
        tv_checkNum = findViewById(R.id.tv_checkNum);
        tv_delete = findViewById(R.id.tv_delete);
        if (pictureList != null && pictureList.size() > 0) {
            ll_add.setVisibility(View.VISIBLE);
        } else {
            // With no photos the manage button and add tile are hidden, leaving only the empty
            // view with its own add link.
            pictureList = new ArrayList<>();
            btn_head_right.setVisibility(View.GONE);
            ll_add.setVisibility(View.GONE);
        }
        // The grid swaps to ll_empty automatically whenever the adapter has no items.
        listView.setEmptyView(ll_empty);
        adapter = new CustomerPhotoAdapter(this, pictureList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        ll_add.setOnClickListener(onClickListener);
        tv_empty_add.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
        // The delete bar starts hidden because the page always opens outside manage mode.
        ll_delete.setVisibility(View.GONE);
        OperationLogApi.AddLog("查看租客照片", null);
    }


    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_finish);
        btn_head_right.setText(R.string.head_title_manage);
        tv_head_middle.setText(R.string.head_title_photo);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }


    private void checkPermission() {
        // When camera and storage permissions are all held the picker opens at once; otherwise an
        // explanatory dialog comes first.
        if (XXPermissions.isGranted(mContext, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
            selectPhoto();
        } else {
            String title = "权限提醒";
            String message = "房东利器需要使用相机和相册权限以便上传房间照片、租客合同、账单支付凭证等";
            DialogUtils.showSureOrCancelDialog(mContext, title, message, result -> {
                int status = (int) result;
                // Status 0 from the dialog callback starts the runtime request; any other result
                // does nothing.
                if (status == 0) {
                    XXPermissions.with(mContext).permission("android.permission.CAMERA").permission("android.permission.WRITE_EXTERNAL_STORAGE").
                            permission("android.permission.READ_EXTERNAL_STORAGE").request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // The picker opens only if every requested permission was
                                    // granted; a partial grant leaves the page unchanged.
                                    if (all) {
                                        selectPhoto();
                                    }
                                }
                            });
                }
            });
        }
    }


    void selectPhoto() {
        // Each menu row carries its index as a string tag: 0 opens the camera and every other
        // index opens the gallery.
        dialog = new CustomAlertDialog.Builder(this).addMenus(R.array.add_pic, (View view) -> {
            int position = Integer.valueOf(view.getTag().toString());
            if (position == 0) {
                openCamera();
            } else {
                openGallery();
            }
            // The dialog field is assigned before any row can be tapped, so the click handler can
            // dismiss it.
            dialog.dismiss();
        }).create();
        dialog.show();
    }

    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList result) {
                        execPics(result);
                    }
                });
    }

    private void openGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(9)
                .forResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList result) {
                        execPics(result);
                    }
                });
    }

    /**
     * 解析选择的图片path到当前列表
     */
    private void execPics(ArrayList<LocalMedia> result) {
        // Only each media item's real path is copied; id, order and status are set later in
        // uploadPicToWXYT.
        uploads = new ArrayList<>();
        for (LocalMedia media : result) {
            Picture picture = new Picture();
            picture.setPath(media.getRealPath());
            uploads.add(picture);
        }
        uploadPicToWXYT();
    }


    /**
     * Manage mode shows the delete bar and hides the add tile, and normal mode does the reverse,
     * keeping exactly one of them visible.
     */
    void setHeadTitleText(boolean deleteModel) {
        if (deleteModel) {
            btn_head_right.setText(R.string.head_title_cancel);
            ll_delete.setVisibility(View.VISIBLE);
            ll_add.setVisibility(View.GONE);
        } else {
            btn_head_right.setText(R.string.head_title_manage);
            ll_delete.setVisibility(View.GONE);
            ll_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除图片
     */
    public void deletePics() {
        // Marked changed before removal, so the flag is set even if the adapter removes nothing.
        isChange = true;
        List<Picture> list = adapter.getCheckPicture();
        adapter.removePicture(list);
        tv_checkNum.setText("0");
        // Once the last photo is gone, manage mode is left and the manage and add controls are
        // hidden, leaving only the empty view.
        if (pictureList.size() == 0) {
            deleteModel = false;
            adapter.setDeleteModel(deleteModel);
            setHeadTitleText(deleteModel);
            ll_add.setVisibility(View.GONE);
            btn_head_right.setVisibility(View.GONE);
        }
    }

    /**
     * 后退
     */
    public void back() {
        Intent intent = new Intent();
        // Returns the possibly edited list, including pictures still uploading, to the calling
        // screen.
        intent.putExtra("pictureList", (ArrayList<Picture>) pictureList);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 上传图片到万象优图
     */
    private void uploadPicToWXYT() {
        // The change flag is set before the empty check, so an empty pick still marks the page as
        // changed.
        isChange = true;
        if (uploads.size() == 0) {
            return;
        }
        ArrayList<Picture> list = new ArrayList<Picture>();
        showProcessDialog("图片上传中...");
        for (Picture picture : uploads) {
            // Order numbers come from the clock per picture, so pictures in one batch get close or
            // equal values.
            picture.setOrderNum(System.currentTimeMillis());
            // The random id is the key the receiver later uses to find this picture's cell among
            // broadcasts.
            picture.setId(UUID.randomUUID().toString());
            picture.upLoadStatus = 3;
            picture.progress = 0;
            list.add(picture);
        }
        // Pictures are shown at once in the pending state, before any upload result arrives.
        adapter.addPicture(list);
        adapter.notifyDataSetChanged();
        // Adding photos makes the page non-empty, so the add tile and manage button are shown
        // again.
        ll_add.setVisibility(View.VISIBLE);
        btn_head_right.setVisibility(View.VISIBLE);
        // The list form of WanXiangUtils uploads the whole batch; the process dialog opened above
        // is closed by the UploadAll or auth-failure broadcast.
        new Thread(() -> {
            WanXiangUtils wanXiangUtils = new WanXiangUtils(list, null, this);
            wanXiangUtils.upLoad();
        }).start();
    }


    @Override
    public void onBackPressed() {
        // back() already sets the result and finishes, and the default back handling then runs as
        // well.
        back();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate, so it is unregistered here to stop broadcasts
        // reaching a destroyed activity.
        if (uploadImageReceiver != null) {
            super.unregisterReceiver(uploadImageReceiver);
        }
    }

    UploadImageReceiver uploadImageReceiver = null;

    /**
     * 注册多个广播
     */
    private void registeBroadcastReceiver() {
        uploadImageReceiver = new UploadImageReceiver();
        // One receiver handles upload success, failure, progress, auth failure and batch
        // completion, plus a permission event that reopens the picker.
        super.registerReceiver(uploadImageReceiver,
                Constants.UploadSucceed,
                Constants.UploadFailed,
                Constants.UploadProgress,
                Constants.UploadGetAuthFaulure,
                Constants.UploadAll,
                Constants.MULTI_PERMISSION);
    }

    /**
     * 内部类实现广播接收者
     */
    private class UploadImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Batch-level actions are handled first; every other action is treated as a
            // per-picture update carrying a Picture extra.
            switch (action) {
                case Constants.UploadAll:
                    closeProcessDialog();
                    break;
                case Constants.UploadGetAuthFaulure:
                    // On auth failure the grid is redrawn from the adapter data and the progress
                    // dialog is closed.
                    adapter.notifyDataSetChanged();
                    closeProcessDialog();
                    break;
                case Constants.MULTI_PERMISSION:
                    selectPhoto();
                    break;
                default:
                    Picture picture = (Picture) intent.getSerializableExtra("Picture");
                    //根据广播中图片的id在当前页面中找到对应界面展示
                    CustomerPhotoAdapter.ViewHolder holder = null;
                    // Only cells currently on screen are searched, matching the broadcast
                    // picture's id with the one held by each cell's ViewHolder.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        CustomerPhotoAdapter.ViewHolder childHolder = (CustomerPhotoAdapter.ViewHolder) listView.getChildAt(i).getTag();
                        if (picture.getId().equals(childHolder.picture.getId())) {
                            holder = childHolder;
                            break;
                        }
                    }
                    // Updates for photos scrolled off screen, or arriving while in manage mode,
                    // change nothing here; the cell shows its state from the adapter when drawn
                    // again.
                    if (holder == null || deleteModel) return;
                    if (Constants.UploadSucceed.equals(action)) {
                        holder.tv_progress_text.setVisibility(View.GONE);
                        holder.tv_progress.setVisibility(View.GONE);
                    } else if (Constants.UploadProgress.equals(action)) {
                        int progress = intent.getIntExtra("progress", 0);
                        holder.tv_progress_text.setVisibility(View.VISIBLE);
                        holder.tv_progress.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tv_progress.getLayoutParams();
                        // The overlay's height is a fraction of the cell height: with height 100,
                        // progress 40 and density 2 it is 100 / 100 * 40 * 2 = 80 pixels.
                        layoutParams.height = (int) (CustomerPhotoAdapter.height / 100 * progress * Config.density);
                        // Aligning to the parent's bottom makes the overlay rise from the bottom
                        // edge as progress grows.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        holder.tv_progress.setLayoutParams(layoutParams);
                        holder.tv_progress_text.setText("当前进度" + progress + "%");
                    } else if (Constants.UploadFailed.equals(action)) {
                        holder.tv_progress.setVisibility(View.GONE);
                        holder.tv_progress_text.setVisibility(View.VISIBLE);
                        // Failure text tells the user that tapping the cell retries, which the
                        // item click handler does for pictures with status 2.
                        holder.tv_progress_text.setText("上传失败\n点击重新上传");
                    }
                    break;
            }
        }
    }
}
