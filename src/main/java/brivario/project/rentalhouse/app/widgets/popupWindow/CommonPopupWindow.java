/*
 * Wraps a PopupWindow so that showing it dims the host activity's window to the builder's level,
 * and dismissing it restores full alpha. The Builder collects the content, size, dim level and
 * outside-touch setting, and create() passes them to the private constructor and fields. The two
 * show overrides apply the dim just before the framework shows the window, and the dismiss
 * listener set in the constructor undoes it.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow built with a Builder: the content view, its size, whether a touch outside closes it,
 * and how much the screen behind is dimmed while it shows (window alpha, 1.0 = not dimmed).
 */
public class CommonPopupWindow extends PopupWindow {

    private final Context context;
    private float backgroundLevel = 1.0f;

    private CommonPopupWindow(Context context, View view, int width, int height) {
        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        super(view, width, height, true);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // PopupWindow keeps a single dismiss listener, so a caller that sets its own replaces this
        // reset and the screen stays dimmed after dismissal.
        setOnDismissListener(() -> setWindowAlpha(1.0f));
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        setWindowAlpha(backgroundLevel);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setWindowAlpha(backgroundLevel);
        super.showAtLocation(parent, gravity, x, y);
    }

    private void setWindowAlpha(float alpha) {
        // Dimming needs an activity window; with any other context, e.g. an application context,
        // the popup shows without dimming.
        if (!(context instanceof Activity)) return;
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float backgroundLevel = 1.0f;
        private boolean outsideTouchable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** Size in pixels, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT. */
        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Alpha of the screen behind while the popup shows: 1.0 keeps it as it is. */
        public Builder setBackGroundLevel(float level) {
            this.backgroundLevel = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow window = new CommonPopupWindow(context, view, width, height);
            // Set after construction because the constructor takes only the view and size; each
            // show call reads it.
            window.backgroundLevel = backgroundLevel;
            window.setOutsideTouchable(outsideTouchable);
            return window;
        }
    }
}
