/*
 * Shares a picture or a link to QQ friends or QQ Zone by handing an ACTION_SEND intent straight to
 * the chosen app, with a toast when that app is missing or the content can't be sent. A single
 * manager, holding the application context, is made by getInstance. shareByQQ picks the target
 * package from shareType, checks it is installed, and then fills the intent by the share way that
 * the ShareContent subclass reports: a FileProvider content URI for a picture, or title, summary
 * and URL as text for a link. The SDK listener only logs.
 */
package brivario.project.rentalhouse.app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.orhanobut.logger.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;

import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * QQ 分享，与 WeixinShareManager、AlipayShareManager 并列
 * The picture or link is handed to the QQ app with Android's own share intent. Without the QQ
 * app only a toast is shown.
 */
public class QQShareManager {

    /** shareType of a share to QQ Zone; any other value shares to QQ friends (callers pass 1). */
    private static final int QQ_SHARE_TYPE_ZONE = 2;

    /**
     * Package names that shareByQQ sends the intent to; isInstalled looks them up before anything
     * is built.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    /**
     * Share-way codes returned by the ShareContent subclasses; shareByQQ returns silently on any
     * other value.
     */
    private static final int QQ_SHARE_WAY_PIC = 2;
    private static final int QQ_SHARE_WAY_WEBPAGE = 3;

    private static QQShareManager instance;
    /**
     * Application context, so the long-lived singleton holds no Activity.
     */
    private final Context context;

    /**
     * Receives what the QQ SDK reports to a screen's onActivityResult
     * (Tencent.onActivityResultData).
     */
    public IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Logger.d("QQ share complete");
        }

        @Override
        public void onError(UiError uiError) {
            Logger.d("QQ share error");
        }

        @Override
        public void onCancel() {
            Logger.d("QQ share cancelled");
        }

        @Override
        public void onWarning(int i) {
            Logger.d("QQ share warning " + i);
        }
    };

    private QQShareManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first Context passed is kept for the life of the process; later arguments are ignored.
     */
    public static QQShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new QQShareManager(context);
        }
        return instance;
    }

    private boolean isInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra package detail; a missing package throws
            // NameNotFoundException, which means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares to QQ friends (shareType 1) or QQ Zone (2).
     */
    public void shareByQQ(Activity activity, ShareContent shareContent, int shareType) {
        // shareType 2 targets com.qzone; 1, or any other value, targets com.tencent.mobileqq.
        String target = shareType == QQ_SHARE_TYPE_ZONE ? QZONE_PACKAGE : QQ_PACKAGE;
        if (!isInstalled(target)) {
            Tools.Toast_S(shareType == QQ_SHARE_TYPE_ZONE ? "请安装QQ空间客户端" : "请安装QQ客户端");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Limited to the one package, so no chooser appears; if it has no matching activity,
        // startActivity throws and the catch below shows a toast.
        intent.setPackage(target);
        switch (shareContent.getShareWay()) {
            case QQ_SHARE_WAY_PIC: {
                // An empty or null path is treated like a file that doesn't exist.
                File file = StringUtils.isEmpty(shareContent.getPicPath()) ? null : new File(shareContent.getPicPath());
                if (file == null || !file.exists()) {
                    Tools.Toast_S("分享的图片不存在");
                    return;
                }
                // The authority must match a provider declared by the app, and the file must lie
                // under its configured paths. The read grant lets QQ open the content URI.
                Uri uri = FileProvider.getUriForFile(context, "brivario.project.rentalhouse.app.provider", file);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                break;
            }
            case QQ_SHARE_WAY_WEBPAGE:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
                // The summary line is left out when empty, e.g. title "Flat", no summary, URL "u"
                // gives "Flat\nu".
                intent.putExtra(Intent.EXTRA_TEXT, shareContent.getTitle() + "\n"
                        + (StringUtils.isEmpty(shareContent.getContent()) ? "" : shareContent.getContent() + "\n")
                        + shareContent.getURL());
                break;
            default:
                return;
        }
        // Added only for a non-empty title, after either branch.
        if (!StringUtils.isEmpty(shareContent.getTitle()))
            intent.putExtra(Intent.EXTRA_TITLE, shareContent.getTitle());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Tools.Toast_S("QQ分享不可用");
        }
    }

    /**
     * Result of a QQ share: 0 success, 1 cancelled, 2 failed.
     */
    public interface QQShareResponse {
        void onResponse(int code);
    }

    /**
     * Inner, non-static classes, so instances need a manager, as in manager.new
     * ShareContentPic(title, path).
     */
    public abstract class ShareContent {
        /**
         * Private, so only the subclasses nested in this class can extend it.
         */
        private ShareContent() {
        }

        protected abstract int getShareWay();

        protected abstract String getTitle();

        protected abstract String getContent();

        protected abstract String getURL();

        protected abstract String getPicPath();
    }

    /**
     * A picture saved at picPath.
     */
    public class ShareContentPic extends ShareContent {
        private final String title;
        private final String picPath;

        public ShareContentPic(String title, String picPath) {
            this.title = title;
            this.picPath = picPath;
        }

        @Override
        protected int getShareWay() {
            return QQ_SHARE_WAY_PIC;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected String getPicPath() {
            return picPath;
        }
    }

    /**
     * A link to targetUrl with a title, a summary and the address of its picture.
     */
    public class ShareContentWebpage extends ShareContent {
        private final String title;
        private final String summary;
        private final String targetUrl;
        private final String imageUrl;

        public ShareContentWebpage(String title, String summary, String targetUrl, String imageUrl) {
            this.title = title;
            this.summary = summary;
            this.targetUrl = targetUrl;
            this.imageUrl = imageUrl;
        }

        @Override
        protected int getShareWay() {
            return QQ_SHARE_WAY_WEBPAGE;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getContent() {
            return summary;
        }

        @Override
        protected String getURL() {
            return targetUrl;
        }

        /**
         * The webpage branch of shareByQQ reads only title, content and URL, so this value isn't
         * sent.
         */
        @Override
        protected String getPicPath() {
            return imageUrl;
        }
    }
}
