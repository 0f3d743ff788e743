package com.dravolio.enterprise.cardscan.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravolio.enterprise.cardscan.R;

/**
 * Overlay of the ID card scanner: a frame in the proportions of an ID card (85.6 x 54 mm) in the
 * middle of the preview, the area around it dimmed, corner marks and optionally a scan line moving
 * down the frame. setLineRect(code) with a code other than 0 draws the frame in green (the engine
 * found the card edges).
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private int previewW, previewH;
    private boolean scanLine;
    private int lineCode;
    private int scanLineTop;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param w        width of the preview surface
     * @param h        height of the preview surface
     * @param scanLine whether the moving scan line is drawn
     */
    public void initFinder(int w, int h, boolean scanLine) {
        this.previewW = w;
        this.previewH = h;
        this.scanLine = scanLine;
        int frameW = (int) (w * 0.75f);
        int frameH = (int) (frameW / 1.58f);
        if (frameH > h * 0.75f) {
            frameH = (int) (h * 0.75f);
            frameW = (int) (frameH * 1.58f);
        }
        int left = (w - frameW) / 2;
        int top = (h - frameH) / 2;
        frame.set(left, top, left + frameW, top + frameH);
        scanLineTop = top;
        invalidate();
    }

    /** The card frame in the coordinates of the preview surface. */
    public Rect getFinder() {
        return new Rect(frame);
    }

    public void setLineRect(int code) {
        lineCode = code;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame.isEmpty()) return;
        int w = Math.max(getWidth(), previewW);
        int h = Math.max(getHeight(), previewH);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);

        int color = lineCode != 0 ? getResources().getColor(R.color.color_complete)
                : getResources().getColor(R.color.main_color);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        canvas.drawRect(frame, paint);
        paint.setStrokeWidth(4 * density);
        float len = Math.min(frame.width(), frame.height()) / 8f;
        float l = frame.left, t = frame.top, r = frame.right, b = frame.bottom;
        canvas.drawLine(l, t, l + len, t, paint);
        canvas.drawLine(l, t, l, t + len, paint);
        canvas.drawLine(r, t, r - len, t, paint);
        canvas.drawLine(r, t, r, t + len, paint);
        canvas.drawLine(l, b, l + len, b, paint);
        canvas.drawLine(l, b, l, b - len, paint);
        canvas.drawLine(r, b, r - len, b, paint);
        canvas.drawLine(r, b, r, b - len, paint);

        if (scanLine) {
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.argb(200, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawLine(l + len, scanLineTop, r - len, scanLineTop, paint);
            scanLineTop += (int) (3 * density);
            if (scanLineTop >= frame.bottom) scanLineTop = frame.top;
            postInvalidateDelayed(40, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
