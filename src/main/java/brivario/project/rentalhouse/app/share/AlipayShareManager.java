/*
 * Sends text, image or web-page shares to the Alipay app through its share SDK. A caller gets the
 * single, lazily created manager from getInstance. It then builds one of the inner ShareContent
 * subclasses, which are non-static and so must be created on that manager instance, and passes it
 * to shareByAlipay. That method checks that the app is installed, then dispatches on getShareWay
 * to a private builder. The builder wraps the content in an SDK media message and request and
 * sends it through the shared api handle. Separately, getFileUri turns a local file into a content
 * URI that the Alipay app can read.
 */
package brivario.project.rentalhouse.app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;

import java.io.File;

import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class AlipayShareManager {
    /**
     * Share-way codes returned by ShareContent.getShareWay and matched in shareByAlipay; any other
     * value falls through the switch and nothing is sent.
     */
    public static final int ALIPAY_SHARE_WAY_TEXT = 1;
    public static final int ALIPAY_SHARE_WAY_PIC = 2;
    public static final int ALIPAY_SHARE_WAY_WEBPAGE = 3;
    private static String AlipayAppId ;

    private IAPApi api;
    private Context context;
    /**
     * Built on the first getInstance call and kept for the rest of the process.
     */
    private static AlipayShareManager instance;
    private static final int THUMB_SIZE = 150;

    /**
     * Stores the context used later to decode drawable resources, and builds the api handle that
     * every share goes through.
     */
    private AlipayShareManager(Context context){
        this.context = context;
        AlipayAppId = "YOUR_ALIPAY_APP_ID";
        this.api = APAPIFactory.createZFBApi(context,AlipayAppId, false);
    }

    /**
     * The context given on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static AlipayShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlipayShareManager(context);
        }
        return instance;
    }


    /**
     * Dispatches only when the Alipay app reports as installed; otherwise a short toast asks the
     * user to install it. The PIC case casts, so content that reports the picture way must be a
     * ShareContentPic.
     */
    public void shareByAlipay(ShareContent shareContent) {
        if(api.isZFBAppInstalled()) {
            switch (shareContent.getShareWay()) {
                case ALIPAY_SHARE_WAY_TEXT:
                    shareText(shareContent);
                    break;
                case ALIPAY_SHARE_WAY_PIC:
                    sharePicture((ShareContentPic) shareContent);
                    break;
                case ALIPAY_SHARE_WAY_WEBPAGE:
                    shareWebPage(shareContent);
                    break;
            }
        } else {
            Tools.Toast_S("请安装支付宝客户端");
        }
    }


    /**
     * Common shape of a share request. The private constructor lets only the nested subclasses
     * extend it, and each subclass fills only the getters its share way reads, returning null or
     * -1 for the rest.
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

    /**
     * Text-only content; shareText reads nothing but getContent.
     */
    public class ShareContentText extends ShareContent {
        private String  content;

        public ShareContentText( String content){
            this.content = content;
        }
        @Override
        protected int getShareWay() {
            return ALIPAY_SHARE_WAY_TEXT;
        }

        @Override
        protected int getPicResource() {
            // -1 marks that no drawable resource applies; shareText never reads it.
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
     * Image content from one of three sources. sharePicture takes a non-null bitmap first, then
     * imagePath, then picResource. With the bitmap or path constructors, picResource stays 0.
     */
    public class ShareContentPic extends ShareContent {
        private String imagePath;
        private int picResource;
        private Bitmap bitmap;

        public ShareContentPic(int picResource){
            this.picResource = picResource;
        }
        public ShareContentPic(Bitmap bitmap){
            this.bitmap = bitmap;
        }
        public ShareContentPic(String imagePath){
            this.imagePath = imagePath;
        }
        /**
         * When both are given, the bitmap wins in sharePicture and the file at imagePath is not
         * decoded.
         */
        public ShareContentPic(String imagePath, Bitmap bitmap){
            this.imagePath = imagePath;
            this.bitmap = bitmap;
        }

        @Override
        protected int getShareWay() {
            return ALIPAY_SHARE_WAY_PIC;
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

        /**
         * Package-private because only sharePicture in this manager reads it.
         */
        String getImagePath() {
            return imagePath;
        }
    }

    /**
     * Web-page content: title and content become the message title and description, url the link
     * target, and the bitmap or picResource the thumbnail.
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

        /**
         * A non-null bitmap takes priority over picResource, which stays 0 with this constructor.
         */
        public ShareContentWebpage( String title,String content,String url, Bitmap bitmap){
            this.title = title;
            this.content = content;
            this.url = url;
            this.bitmap = bitmap;
        }

        @Override
        protected int getShareWay() {
            return ALIPAY_SHARE_WAY_WEBPAGE;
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
     * Wraps the content string in a text object inside a media message and sends it; unlike the
     * other two builders, it sets no transaction tag.
     */
    private void shareText(ShareContent shareContent){
        String strReq = shareContent.getContent();
        APTextObject textObj = new APTextObject();
        textObj.text = strReq;
        APMediaMessage mediaMsg = new APMediaMessage();
        mediaMsg.mediaObject = textObj;
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = mediaMsg;
        api.sendReq(req);
    }

    /**
     * Resolves a bitmap from the given bitmap, else the decoded file, else the decoded resource.
     * It then compresses it with ImageUtils.bitmapToByte, passing 200, into imageData before
     * sending.
     */
    private void sharePicture(ShareContentPic shareContent ){
        Bitmap bitmap;
        if(shareContent.getBitmap()!=null) {
            bitmap = shareContent.getBitmap();
        } else if(shareContent.getImagePath()!=null) {
            bitmap = BitmapFactory.decodeFile(shareContent.getImagePath());
        } else{
            bitmap = BitmapFactory.decodeResource(context.getResources(), shareContent.getPicResource());
        }
        APImageObject imageObject = new APImageObject();
        imageObject.imageData =  ImageUtils.bitmapToByte(bitmap,200);
        // The bitmap is recycled as soon as its bytes are taken, so a Bitmap handed in through
        // ShareContentPic can no longer be drawn by the caller.
        bitmap.recycle();
        APMediaMessage mediaMsg = new APMediaMessage();
        mediaMsg.mediaObject = imageObject;
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = mediaMsg;
        // The tag is ImageShare followed by the current time in milliseconds, so two shares in the
        // same millisecond get the same tag.
        String transaction = "ImageShare" + String.valueOf(System.currentTimeMillis());
        req.transaction = transaction;
        api.sendReq(req);
    }

    private void shareWebPage(ShareContent shareContent) {
        APWebPageObject webPageObject = new APWebPageObject();
        webPageObject.webpageUrl = shareContent.getURL();
        APMediaMessage mediaMsg = new APMediaMessage();
        mediaMsg.title = shareContent.getTitle();
        mediaMsg.description = shareContent.getContent();
        mediaMsg.mediaObject = webPageObject;
        Bitmap bitmap;
        // A supplied bitmap wins; otherwise picResource is decoded, which for the bitmap
        // constructor is still 0.
        if (shareContent.getBitmap() != null) {
            bitmap = shareContent.getBitmap();
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), shareContent.getPicResource());

        }
        // The converted bytes are only used as a check and then discarded; the Bitmap itself is
        // handed to setThumbImage when the conversion returns non-null.
        if (ImageUtils.bitmapToByte(bitmap, 32) != null) {
            mediaMsg.setThumbImage(bitmap);
        }
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = mediaMsg;
        req.transaction = buildTransaction("webpage");
        //调用api接口发送数据到支付宝
        api.sendReq(req);
    }

    /**
     * Appends the current millisecond time to type, so "webpage" becomes webpage followed by the
     * millisecond digits; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // Exposes the file through the FileProvider and grants the Alipay app read access
    public String getFileUri(Context context, File file) {
        String fileName;
        // Returns null for a null or nonexistent file before any URI is built or permission
        // granted.
        if (file == null || !file.exists()) {
            return null;
        }
        // Package name of the Alipay app, the only package given read access.
        fileName = "com.eg.android.AlipayGphone";

        // The authority must match a FileProvider declared for this app, or getUriForFile throws
        // IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(context,
                "brivario.project.rentalhouse.app.fileprovider",
                file);
        context.grantUriPermission(fileName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return imageUri.toString();
    }


}
