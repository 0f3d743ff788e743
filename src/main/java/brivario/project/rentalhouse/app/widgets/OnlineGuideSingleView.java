/*
 * A single onboarding page that inflates online_guide_single_view into itself and offers setters
 * for its image, caption and start button. A StartClickListener must be registered through
 * setmListener before the button is clicked, because the button's click handler calls mListener
 * directly.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class OnlineGuideSingleView extends LinearLayout {

    private ImageView ivEmpty;
    private TextView tvEmptyTop;
    private TextView start_btn;
    StartClickListener mListener;

    public OnlineGuideSingleView(Context context) {
        super(context);
        initView(context);
    }

    public OnlineGuideSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.online_guide_single_view, this, true);
        ivEmpty = findViewById(R.id.iv_empty);
        tvEmptyTop = findViewById(R.id.tv_empty_top);
        start_btn = findViewById(R.id.start_btn);
    }


    /**
     * The image is decoded to a bitmap by BitmapFactory, not set as a drawable, so id must name a
     * resource that BitmapFactory can decode.
     */
    public void setIvEmpty(int id) {
        ivEmpty.setImageBitmap(BitmapFactory.decodeResource(getResources(), id));
    }

    public void setTvEmptyTop(String text) {
        tvEmptyTop.setText(text);
    }

    public void setTvEmptyTop(int ResId) {
        tvEmptyTop.setText(ResId);
    }

    /**
     * true shows the button and routes clicks to mListener. false hides it with INVISIBLE, so it
     * still takes its space in the layout, and removes the click handler.
     */
    public void setStart(boolean canStart) {
        if (canStart) {
            start_btn.setVisibility(VISIBLE);
            start_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.startClick();
                }
            });
        } else {
            start_btn.setVisibility(INVISIBLE);
            start_btn.setOnClickListener(null);
        }
    }

    /**
     * A null listener is ignored, and any earlier listener stays in place.
     */
    public void setmListener(StartClickListener listener) {
        if (listener == null) {
            return;
        }
        this.mListener = listener;
    }

    public interface StartClickListener {
        void startClick();
    }

}
