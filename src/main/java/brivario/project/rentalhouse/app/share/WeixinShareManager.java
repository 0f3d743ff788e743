/*
 * Sends text, image or web-page shares to WeChat through its open SDK, into the scene given by
 * shareType. The single manager from getInstance registers the app id once. Callers build an inner
 * ShareContent subclass on that instance and pass it with a scene to shareByWeixin, which
 * dispatches on getShareWay. Each private builder wraps the content in a media message, adds a
 * thumbnail where there is an image, tags the request with a time-based transaction and sends it
 * through wxApi. For images on disk, a config flag, the WeChat API level and the Android version
 * decide whether a raw path, a FileProvider URI or the embedded bitmap is sent.
 */
package brivario.project.rentalhouse.app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.ImageUtils;

public class WeixinShareManager {

    /**
     * Passed straight through as req.scene by every builder, so they are used as the SDK's scene
     * values.
     */
    public static final int WEIXIN_SHARE_TYPE_TALK = 0;
    public static final int WEIXIN_SHARE_TYPE_FRENDS = 1;

    /**
     * Set only by initWeixinShare; every share is sent through it.
     */
    private IWXAPI wxApi;
    private Context context;
    private static WeixinShareManager instance;
    private static String weixinAppId;
    private static final int THUMB_SIZE = 50;

    /**
     * Share-way codes returned by getShareWay and matched in shareByWeixin; any other value sends
     * nothing.
     */
    public static final int WEIXIN_SHARE_WAY_TEXT = 1;
    public static final int WEIXIN_SHARE_WAY_PIC = 2;
    public static final int WEIXIN_SHARE_WAY_WEBPAGE = 3;

    /**
     * weixinAppId is assigned just above the null check, so initWeixinShare runs on every
     * construction.
     */
    private WeixinShareManager(Context context){
        this.context = context;
        weixinAppId = "YOUR_WEIXIN_APP_ID";
        if(weixinAppId!=null)
            initWeixinShare(context);
    }

    /**
     * The context given on the first call is the one kept; later contexts are ignored.
     */
    public static WeixinShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinShareManager(context);
        }
        return instance;
    }

    /**
     * Creates the API handle and registers the app id with WeChat, which has to happen before any
     * sendReq.
     */
    private void initWeixinShare(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, weixinAppId, true);
        wxApi.registerApp(weixinAppId);
    }

    /**
     * Unlike the Alipay manager, there is no installed-app check here; shareType reaches each
     * builder unchanged as the scene.
     */
    public void shareByWeixin(ShareContent shareContent, int shareType){

        switch (shareContent.getShareWay()) {
            case WEIXIN_SHARE_WAY_TEXT:
                shareText( shareType,shareContent);
                break;
            case WEIXIN_SHARE_WAY_PIC:
                sharePicture(shareType, (ShareContentPic) shareContent);
                break;
            case WEIXIN_SHARE_WAY_WEBPAGE:
                shareWebPage(shareType, shareContent);
                break;
        }
    }


    /**
     * Common shape of a share request; only the nested subclasses can extend it, and each returns
     * null or -1 from the getters its share way does not use.
     */
    public abstract class ShareContent {
        private ShareContent() {}

        protected abstract int getShareWay();
        protected abstract int getPicResource();
        protected abstract String getContent();
        protected abstract String getTitle();
        protected abstract String getURL();//分享网页需要
        protected abstract Bitmap getBitmap();

    }

    public class ShareContentText extends ShareContent {
        private String  content;

        public ShareContentText( String content){
            this.content = content;
        }
        @Override
        protected int getShareWay() {
            return WEIXIN_SHARE_WAY_TEXT;
        }

        @Override
        protected int getPicResource() {
            return -1;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected Bitmap getBitmap() {
            return null;
        }

    }

    /**
     * Image content. sharePicture uses the bitmap, or if that is null the decoded picResource,
     * both for the thumbnail and for the embedded image. picPath is used only on the file route,
     * and setPicPath can attach it after construction.
     */
    public class ShareContentPic extends ShareContent {
        private String picPath;
        private int picResource;
        private Bitmap bitmap;

        public ShareContentPic(int picResource){
             this.picResource = picResource;
        }
        public ShareContentPic(Bitmap bitmap){
            this.bitmap = bitmap;
        }
        public ShareContentPic( String picPath,Bitmap bitmap ){
            this.picPath = picPath;
            this.bitmap = bitmap;

        }

        @Override
        protected int getShareWay() {
            return WEIXIN_SHARE_WAY_PIC;
        }

        @Override
        protected int getPicResource() {
            return picResource;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected Bitmap getBitmap() {
            return bitmap;
        }

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

    }

    /**
     * Web-page content: title and content become the message title and description, url the link,
     * and the bitmap or picResource the thumbnail.
     */
    public class ShareContentWebpage extends ShareContent {
        private String url;
        private int picResource;
        private String content;
        private String title;
        private Bitmap bitmap;
        public ShareContentWebpage( String title,String content,String url, int picResource){
            this.title = title;
            this.content = content;
            this.url = url;
            this.picResource = picResource;
        }

        public ShareContentWebpage( String title,String content,String url, Bitmap bitmap){
            this.title = title;
            this.content = content;
            this.url = url;
            this.bitmap = bitmap;
        }

        @Override
        protected int getShareWay() {
            return WEIXIN_SHARE_WAY_WEBPAGE;
        }

        @Override
        protected int getPicResource() {
            return picResource;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getURL() {
            return url;
        }

        @Override
        protected Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * The same string fills both the text object and the message description; the transaction is
     * textshare followed by the current millis.
     */
    private void shareText(int shareType,ShareContent shareContent){
        String strReq = shareContent.getContent();
        WXTextObject textObj = new WXTextObject();
        textObj.text = strReq;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = strReq;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare");
        req.message = msg;
        req.scene = shareType;
        wxApi.sendReq(req);

    }

    private void sharePicture(int shareType,ShareContentPic shareContent ){
        Bitmap bitmap = shareContent.getBitmap();
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(context.getResources(), shareContent.getPicResource());
        String path = shareContent.getPicPath();
        WXImageObject imageObject;
        // The file route is taken only when a path is set and Config.getWxSendType1() is true;
        // otherwise the decoded bitmap is placed in the image object.
        if(!TextUtils.isEmpty(path)&& Config.getWxSendType1()) {
            imageObject = new WXImageObject();
            // With a new enough WeChat on Android N or later, the path becomes a FileProvider
            // content URI; otherwise the raw path is set. A missing file makes getFileUri return
            // null, and that null is set as the path.
            if (checkVersionValid() && checkAndroidNotBelowN()) {
                File file = new File(path);
                imageObject.setImagePath(getFileUri(context, file));
            } else {
                imageObject.setImagePath(path);
            }

        } else {
            imageObject = new WXImageObject(bitmap);
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The thumbnail always comes from the bitmap, even on the file route. For example, a
        // 1080x1920 image gives a 1080x300 top strip, and an image under 300 px high keeps its
        // full height.
        Bitmap  thumbBitmap = bitmap;
        // Thumbnail is the top part of the image, at most 300 px high
        thumbBitmap = Bitmap.createBitmap(thumbBitmap, 0, 0, thumbBitmap.getWidth(), Math.min(300, thumbBitmap.getHeight()), null, false);
        byte[] thumbByte = ImageUtils.bitmapToByte(thumbBitmap, 32);
        // The source bitmap is recycled here, so a Bitmap supplied through ShareContentPic cannot
        // be drawn by the caller afterwards.
        bitmap.recycle();
        // thumbData is left unset when compression returns null.
        if(thumbByte!=null)
            msg.thumbData = thumbByte;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = shareType;
        wxApi.sendReq(req);

    }

    // Exposes the file through the FileProvider and grants the WeChat app read access
    public String getFileUri(Context context, File file) {
        String fileName;
        // Returns null for a null or nonexistent file before any URI is built.
        if (file == null || !file.exists()) {
            return null;
        }
        // Package name of the WeChat app, the only package given read access.
        fileName = "com.tencent.mm";

        // This authority differs from the one in AlipayShareManager; each must match a
        // FileProvider declared for the app, or getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(context,
                "brivario.project.rentalhouse.app.provider",
                file);
        context.grantUriPermission(fileName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return imageUri.toString();
    }

    /**
     * Asks the installed WeChat for the API level it supports; true selects the content-URI route
     * in sharePicture.
     */
    public boolean checkVersionValid() {
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        // minimum WeChat API level required for sharing by URI
        if (wxSdkVersion >= 654314752) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Combined with checkVersionValid in sharePicture, so content URIs are used only on Android N
     * or later.
     */
    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private void shareWebPage(int shareType,ShareContent shareContent){
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareContent.getURL();
        WXMediaMessage mediaMsg = new WXMediaMessage(webpageObject);
        mediaMsg.title = shareContent.getTitle();
        mediaMsg.description = shareContent.getContent();
        Bitmap bitmap;
        // A supplied bitmap wins; otherwise picResource is decoded, which is 0 when the bitmap
        // constructor was used.
        if(shareContent.getBitmap()!=null) {
            bitmap = shareContent.getBitmap();
        } else{
            bitmap = BitmapFactory.decodeResource(context.getResources(),shareContent.getPicResource());

        }
        // bitmapToByte runs twice with the same arguments, once as the null check and once to fill
        // thumbData; unlike sharePicture, the bitmap is not recycled here.
        if(ImageUtils.bitmapToByte(bitmap,32)!=null)
         mediaMsg.thumbData = ImageUtils.bitmapToByte(bitmap,32);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = mediaMsg;
        req.scene = shareType;
        wxApi.sendReq(req);
    }

    /**
     * Appends the current millisecond time to type, e.g. "webpage" followed by the millisecond
     * digits; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }




}
