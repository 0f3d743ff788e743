package brivario.project.rentalhouse.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Lets the H5 face verification page record its video in the WebView. When the page's file input
 * asks for a video, the camera's video capture is opened and the recording is handed back to the
 * page; every other file request is left to the screen.
 */
public class WBH5FaceVerifySDK {

    /** Request code of the video capture. */
    private static final int VIDEO_REQUEST = 0x11;

    private static WBH5FaceVerifySDK instance;

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    /**
     * Settings the verification page needs: script, storage, media that plays without a tap and
     * file access for the recording.
     */
    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private static boolean isVideoRequest(String acceptType) {
        return acceptType != null && acceptType.startsWith("video");
    }

    /**
     * File request of a WebView below Android 5.0. True when it asked for a video and the
     * capture was started.
     */
    public boolean recordVideoForApiBelow21(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        if (!isVideoRequest(acceptType))
            return false;
        uploadMessage = callback;
        return startRecord(activity);
    }

    /**
     * File request of a WebView on Android 5.0 and later. True when it asked for a video and the
     * capture was started.
     */
    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> callback, Activity activity, WebChromeClient.FileChooserParams params) {
        String[] types = params == null ? null : params.getAcceptTypes();
        boolean video = false;
        if (types != null) {
            for (String type : types) {
                video |= isVideoRequest(type);
            }
        }
        if (!video)
            return false;
        uploadMessageAboveL = callback;
        return startRecord(activity);
    }

    private boolean startRecord(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // front camera, where the device honours it
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Tools.Toast_S("未找到可录制视频的相机");
            answer(null);
            return true;
        }
        activity.startActivityForResult(intent, VIDEO_REQUEST);
        return true;
    }

    /**
     * Hands the recording (or nothing, when cancelled) back to the page. Other results are not
     * this class's.
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST)
            return false;
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        answer(uri);
        return true;
    }

    private void answer(Uri uri) {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
    }
}
