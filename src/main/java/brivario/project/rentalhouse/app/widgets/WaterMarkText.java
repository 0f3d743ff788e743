/*
 * Draws its text rotated by mDegree degrees around the view's center. It also measures 80 pixels
 * taller than a plain TextView would.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class WaterMarkText extends TextView {

    private int mDegree;

    public WaterMarkText(Context context) {
        this(context, null);
    }

    public WaterMarkText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER);

        // Reads only the integer attribute at styleable index 0 into mDegree. Without it, the text
        // stays unrotated.
        TypedArray array=context.obtainStyledAttributes(attrs,R.styleable.WaterMarkText,defStyleAttr,0);

        int index;
        for(int i=0;i<array.getIndexCount();i++){
            index=array.getIndex(i);
            switch (index){
                case 0:
                    mDegree=array.getInt(index,0);
                    break;
            }
        }

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adds 80 pixels to the height the TextView measured and keeps its width.
        setMeasuredDimension(getMeasuredWidth(),getMeasuredHeight()+80);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The translation and rotation sit between save and restore, so they apply only to this
        // draw of the text.
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(),getExtendedPaddingTop());
        canvas.rotate(mDegree,getWidth()/2f,getHeight()/2f);

        super.onDraw(canvas);

        canvas.restore();
    }

    public void setDegree(int degree){
        // Takes effect the next time the view is drawn.
        mDegree=degree;
    }
}
