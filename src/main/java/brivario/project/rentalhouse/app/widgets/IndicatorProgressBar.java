/*
 * Wraps an inflated ProgressBar and draws over it a marker bitmap and the progress number. Both
 * slide horizontally with the progress. setProgress updates the bar and the cached text. onDraw
 * reads the bar's current progress, positions both items at the matching x and keeps them inside
 * the bar's edges.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import brivario.project.rentalhouse.app.R;

/**
 * Description: 带刻度值上涨 并指针和值跟随移动的长进度条
 */
public class IndicatorProgressBar extends LinearLayout {

    private ProgressBar progressBar;

    private Bitmap bitmap;
    int proWidth;
    int proHeight;
    /**
     * Copied from the bar on each draw. Only onDraw reads it.
     */
    int progress;
    Paint mPaint;
    /**
     * Always the bar's own progress value, because setProgress reads it back after the bar has
     * clamped it.
     */
    String text;
    private Rect textRect;

    public IndicatorProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public IndicatorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.indicator_progress_bar, this, true);
        progressBar = mainView.findViewById(R.id.pb_process);
        progressBar.setProgress(0);

        // LinearLayout skips onDraw by default. Without this call the marker and the number are
        // never drawn.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.Red));
        mPaint.setTextSize(20f);
        textRect = new Rect();
        text = "0";

        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_move);
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        progress = progressBar.getProgress();
        if (progress == 0 && progress == progressBar.getMax()) {
            return;
        }
        mPaint.getTextBounds(text, 0, text.length(), textRect);
        proWidth = progressBar.getWidth();
        proHeight = progressBar.getHeight();

        //bitmap 左边移动
        int bitLeft = (int) (progressBar.getLeft()
                + (proWidth * (progress * 1.0f / progressBar.getMax())))
                - (bitmap.getWidth() / 2);
        if (bitLeft < 0) {
            bitLeft = progressBar.getLeft();
        }
        // Clamps the bitmap at the right edge so it never runs past the end of the bar.
        if (bitLeft > progressBar.getRight() - bitmap.getWidth()) {
            bitLeft = progressBar.getRight() - bitmap.getWidth();
        }
        //进度改变图标移动
        canvas.drawBitmap(bitmap, bitLeft, 0, mPaint);

        //text 左边移动
        int textLeft = (int) (progressBar.getLeft()
                + (proWidth * (progress * 1.0f / progressBar.getMax())))
                - textRect.centerX();
        //text 底边位置
        int textBottom = bitmap.getHeight() + (2 * bitmap.getHeight()) + proHeight + 4;
        if (textLeft < 0) {
            textLeft = progressBar.getLeft();
        }
        if (textLeft >= progressBar.getRight() - textRect.width()) {
            textLeft = progressBar.getRight() - textRect.width();
        }
        //进度改变文字移动
        canvas.drawText(text, textLeft, textBottom, mPaint);

        // Schedules another draw from inside onDraw, so the view keeps redrawing while it is
        // shown.
        invalidate();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Reads the value back from the bar, so the label shows what the bar accepted.
        text = String.valueOf(progressBar.getProgress());
    }
}
