/*
 * LinearLayout base for popup content that forwards each click it receives to one
 * ViewClickListener as the clicked view's id. Subclasses supply initView, which only the
 * single-argument constructor calls, while the attribute constructor sets neither context nor
 * calls initView.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 弹窗视图的基类，点击事件通过 ViewClickListener 回调
 */
public class BillBasePopView extends LinearLayout implements View.OnClickListener {
    private Context context;
    ViewClickListener viewClickListener;

    public BillBasePopView(Context context) {
        super(context);
        this.context = context;
        // Runs inside the constructor, before a subclass's own field initializers, so an override
        // should not rely on those fields.
        initView(context);
    }

    public BillBasePopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(Context context) {
    }

    @Override
    public void onClick(View view) {
        if (viewClickListener != null) {
            viewClickListener.viewClick(view.getId());
        }
    }

    public void addViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public interface ViewClickListener {
        void viewClick(final int viewId);
    }


}
