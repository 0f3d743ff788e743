/*
 * Static helpers: phone and email format checks by regular expression, a check for a connected
 * network, and JPEG-plus-Base64 encoding of a bitmap.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

/**
 * 手机号、邮箱格式校验，网络状态判断和图片编码。
 */
public class PatternUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 是否为11位手机号（1开头，第二位3~9）。
     */
    public static boolean isMobileNO(String mobiles) {
        // The input is trimmed first, so surrounding spaces still pass; null gives false instead
        // of throwing.
        return mobiles != null && MOBILE.matcher(mobiles.trim()).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * 当前是否有可用的网络连接。
     */
    public static boolean NetWork(Context context) {
        // Any missing piece (context, service or active network) counts as no network.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 把图片压缩成 JPEG 后转成 Base64 字符串（上传头像用），图片为空时返回空串。
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the result on one line, with no line breaks inserted.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
