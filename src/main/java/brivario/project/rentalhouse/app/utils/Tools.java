/*
 * Shows short toasts from any thread, turns dp and sp into pixels, shows or hides the soft
 * keyboard and copies text to the clipboard. All four Toast_S overloads end in the CharSequence
 * one, which uses the application context (CommonUtils.getContext() when none is given). It shows
 * the toast at once on the main thread and posts it through the shared mainHandler from any other
 * thread.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 常用小工具：提示、单位换算、键盘、剪贴板
 */
public class Tools {

    /**
     * Bound to the main looper when the class loads, so work posted from background threads runs
     * on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Short toast. It is shown on the main thread whichever thread calls.
     */
    public static void Toast_S(Context context, CharSequence msg) {
        // A posted toast then holds the application context, not the caller's activity.
        final Context ctx = context == null ? CommonUtils.getContext() : context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show());
        }
    }

    public static void Toast_S(Context context, int msgId) {
        Toast_S(context, CommonUtils.getString(msgId));
    }

    public static void Toast_S(CharSequence msg) {
        Toast_S(null, msg);
    }

    public static void Toast_S(int msgId) {
        Toast_S(null, CommonUtils.getString(msgId));
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 45dp at density 2.75 gives
        // 123.75 + 0.5, so 124.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity also carries the user's font-size setting, so text sizes follow it.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Hides the soft keyboard that the window of view shows.
     */
    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Brings up the soft keyboard.
     */
    public static void softkey(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This toggles, so a keyboard already showing is hidden instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Puts the text on the clipboard and says so.
     */
    public static void copyStr(String str) {
        ClipboardManager cm = (ClipboardManager) CommonUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null)
            return;
        cm.setPrimaryClip(ClipData.newPlainText("text", str));
        Toast_S("已复制到剪贴板");
    }
}
