package brivario.project.rentalhouse.app.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Sliding row built in code for ListView adapters: the row content and its buttons are given
 * directly. The interpolators shape the close and open slides (null: the default).
 */
public class SwipeItemLayout extends RvSwipeItemLayout {

    public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
                           Interpolator openInterpolator) {
        super(contentView.getContext(), null, openInterpolator != null ? openInterpolator : closeInterpolator);
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
