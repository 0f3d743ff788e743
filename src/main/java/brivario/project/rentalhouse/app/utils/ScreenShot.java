package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import brivario.project.rentalhouse.app.R;

/**
 * 截图：把界面画成图片并保存
 * The views must have been laid out, or their size is 0 and createBitmap throws.
 */
public class ScreenShot {

    /**
     * The whole content of the scroll view, also the part scrolled out of sight, on a white
     * ground. Saved as a jpg at path (when given) and returned.
     */
    public static Bitmap getBitmapByView(ScrollView scrollView, String path) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        PictureUtils.SaveToSD(path, bitmap);
        return bitmap;
    }

    /**
     * The image view as it shows now, on a white ground, saved as a jpg at path and returned.
     */
    public static Bitmap snapShotView(Context context, ImageView view, String path) {
        Bitmap bitmap = drawView(view);
        PictureUtils.SaveToSD(path, bitmap);
        return bitmap;
    }

    /**
     * The QR code the image view shows, with the app icon in its middle at a fifth of its width.
     */
    public static Bitmap addQrCodeLogo(Context context, ImageView qrView) {
        Drawable drawable = qrView.getDrawable();
        Bitmap qr;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            qr = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        } else {
            qr = drawView(qrView);
        }
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        if (logo == null)
            return qr;
        int size = qr.getWidth() / 5;
        int left = (qr.getWidth() - size) / 2;
        int top = (qr.getHeight() - size) / 2;
        Canvas canvas = new Canvas(qr);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        logo.recycle();
        return qr;
    }

    private static Bitmap drawView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
