/*
 * Shows an invitation card for the current user and shares a captured image of it to WeChat or QQ.
 * The user is loaded off the main thread, then two InvitationView instances are built from it. One
 * goes into sl_recommend for display, and one, built with the true flag, goes into sl_image, which
 * is the view that gets captured. A share button records its target in sendType, and storage
 * permission is then checked or requested. Once permission is in place, send() captures sl_image
 * to a timestamped JPEG path in the download folder and passes it to the matching share manager.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.hjq.permissions.XXPermissions;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.widgets.InvitationView;

@ContentView(R.layout.activity_invitation)
public class InvitationActivity extends BaseFragmentActivity {

    private Context context = this;

    @ViewInject(R.id.sl_recommend)
    ScrollView sl_recommend;

    @ViewInject(R.id.sl_image)
    ScrollView sl_image;

    InvitationView invitationView;
    InvitationView invitationViewImage;

    private int sendType;
    private UserInfo userInfo;

    private String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before loadData, because setData adds views into the injected scroll
        // views and the @Event method only gets bound here.
        x.view().inject(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        loadData();
    }

    private void loadData() {
        // UserDao.getUser runs on a new thread, and setData is posted back with runOnUiThread
        // because it adds views.
        new Thread(() -> {
            userInfo = UserDao.getUser();
            runOnUiThread(() -> {
                setData();
            });
        }).start();
    }

    private void setData() {
        // With no user, both scroll views stay empty. onClick then ignores every button except
        // tv_cancel.
        if (userInfo != null) {
            invitationView = new InvitationView(context);
            invitationViewImage = new InvitationView(context);

            invitationView.setData(userInfo, false);
            // Both views are filled from the same user and differ only in the flag; only the
            // sl_image copy is captured for sharing.
            invitationViewImage.setData(userInfo, true);

            sl_recommend.addView(invitationView);
            sl_image.addView(invitationViewImage);
        }
        // This runs whether or not views were added, and leaves the visible card scrolled to the
        // top.
        sl_recommend.smoothScrollTo(0, 0);
    }

    @Event({R.id.tv_send_qq, R.id.tv_send_wxf, R.id.tv_send_wx, R.id.tv_cancel})
    private void onClick(View view) {
        // Sharing needs the captured card, which exists only after a user has loaded; cancel
        // always works.
        if (userInfo == null && view.getId() != R.id.tv_cancel) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_send_qq:
                // The sendType codes are 0 for WeChat friend, 3 for WeChat moments and 2 for QQ.
                // The value stays in the field so send() can read it after the permission round
                // trip.
                sendType = 2;
                break;
            case R.id.tv_send_wx:
                sendType = 0;
                break;
            case R.id.tv_send_wxf:
                sendType = 3;
                break;
            case R.id.tv_cancel:
                finish();
                return;
        }

        requestStorage();
    }

    private void requestStorage() {

        if (XXPermissions.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            send();
        } else {
            // The result is cast to int, and 0 means the user agreed; any other choice ends the
            // flow without sharing.
            DialogUtils.showSureOrCancelDialog(context, "权限提醒", "房东利器需要使用相册权限以便邀请朋友下载", result -> {
                int select = (int) result;
                if (select == 0) {
                    XXPermissions.with(context).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // send() runs only when every requested permission was granted; a
                            // partial grant does nothing.
                            if (all) {
                                send();
                            }
                        }
                    });
                }
            });
        }
    }

    public void send() {
        // The progress dialog covers the 800 ms delay. The no-argument Handler uses the calling
        // thread's looper, so the capture and share run on that thread.
        showProcessDialog(null);

        new Handler().postDelayed(() -> {
            closeProcessDialog();

            // The millisecond timestamp gives each capture its own file name.
            picPath = PictureUtils.getDownloadPath(context) + "/invitation" + System.currentTimeMillis() + ".jpg";
            Bitmap image  = ScreenShot.getBitmapByView(sl_image, picPath);
            // Cases 0 and 3 share the WeChat branch and differ only in the scene argument; for
            // example, tv_send_wxf sets 3, which becomes scene 1.
            switch (sendType) {
                case 0:
                case 3:
                    {
                    WeixinShareManager manager = WeixinShareManager.getInstance(context);
                    // 0: 微信好友，1: 朋友圈
                    manager.shareByWeixin(manager.new ShareContentPic(picPath, image), sendType == 0 ? 0 : 1);
                    // Each share branch recycles the bitmap right after the share call, and the
                    // default case recycles it too, so no path keeps it.
                    image.recycle();
                }
                break;
                case 2:
                    {
                    QQShareManager manager = QQShareManager.getInstance(context);
                    manager.shareByQQ(this, manager.new ShareContentPic("推荐给好友", picPath), 1);
                    image.recycle();
                }
                    break;
                default:
                    image.recycle();
                    break;
            }
        }, 800);
    }
}
