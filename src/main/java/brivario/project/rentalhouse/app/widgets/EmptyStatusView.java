/*
 * Compound empty-state view that inflates a layout holding an image and two text lines into itself
 * and lets each be set from XML attributes or from the setters. Both constructors call initView
 * first, so the child fields exist before attributes or setters use them.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class EmptyStatusView extends LinearLayout {
    private ImageView ivEmpty;
    private TextView tvEmptyTop;
    private TextView tvEmptyBottom;

    public EmptyStatusView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // getIndex visits only attributes actually present, so absent ones keep the layout's
        // defaults; the image is decoded from its resource id.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyStatusView);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.EmptyStatusView_ivEmpty:
                    ivEmpty.setImageBitmap(BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(attr, 0)));
                    break;
                case R.styleable.EmptyStatusView_tvEmptyBottom:
                    tvEmptyBottom.setText(typedArray.getString(attr));
                    break;
                case R.styleable.EmptyStatusView_tvEmptyTop:
                    tvEmptyTop.setText(typedArray.getString(attr));
                    break;
            }
        }
        // The TypedArray must be recycled after the loop and not read again.
        typedArray.recycle();
    }


    private void initView(Context context) {
        // Inflating with this as root attaches the layout's views as children, so findViewById can
        // locate them here.
        inflate(context, R.layout.empty_status_view, this);
        ivEmpty = findViewById(R.id.iv_empty);
        tvEmptyTop = findViewById(R.id.tv_empty_top);
        tvEmptyBottom = findViewById(R.id.tv_empty_bottom);
    }

    /**
     * Id 0 hides the image; any other id shows it again and decodes that resource into a bitmap.
     */
    public void setIvEmpty(int resourceId) {
        if (resourceId == 0)
            ivEmpty.setVisibility(GONE);
        else {
            ivEmpty.setVisibility(VISIBLE);
            ivEmpty.setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
        }
    }

    public void setTvEmptyTop(String tvEmptyTop) {
        this.tvEmptyTop.setText(tvEmptyTop);
    }


    public void setTvEmptyBottom(String tvEmptyBottom) {
        this.tvEmptyBottom.setText(tvEmptyBottom);
    }


}
