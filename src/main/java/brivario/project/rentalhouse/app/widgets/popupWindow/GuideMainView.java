/*
 * Shows a guide overlay whose arrow images and caption images are positioned against views from
 * the host screen. The constructor inflates the layout and then looks up the four images, so
 * findViewById can find them. Callers pass a target view to setHouseImgPoint or setRentImgPoint.
 * Each reads the target's screen position right away, then waits for the next layout pass before
 * moving its image pair. Only the two arrow images forward taps to the click handling of the base
 * popup.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import brivario.project.rentalhouse.app.R;

public class GuideMainView extends BasePopViewCustom {
    private ImageView ic_home_house_guide; //引导图
    private ImageView ic_tv_home_house_guide; //引导图
    private ImageView ic_home_rent_guide; //引导图
    private ImageView ic_tv_home_rent_guide; //引导图

    public GuideMainView(Context context) {
        super(context);
        // The content view must be set before initView, because initView looks up children of this
        // layout.
        setContentView(R.layout.view_main_guide);
        initView(context);
    }

    public void initView(Context context) {
        ic_home_house_guide = findViewById(R.id.ic_home_house_guide);
        ic_tv_home_house_guide = findViewById(R.id.ic_tv_home_house_guide);
        ic_home_rent_guide = findViewById(R.id.ic_home_rent_guide);
        ic_tv_home_rent_guide = findViewById(R.id.ic_tv_home_rent_guide);

        // The caption images get no listener, so only taps on the arrow images reach this popup's
        // click handling.
        ic_home_house_guide.setOnClickListener(this);
        ic_home_rent_guide.setOnClickListener(this);
    }

    /**
     * Anchors the house guide to the target's horizontal screen position. The arrow is pinned to
     * the popup's bottom, and its caption is stacked above it.
     */
    public void setHouseImgPoint(View targetView) {
        int location[] = new int[2];
        // Position is captured now, at call time, so the target must already be laid out or both
        // coordinates come back as 0.
        targetView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int tragetW = targetView.getRight();
        int tragetH = targetView.getBottom();

        ic_home_house_guide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once; otherwise every layout pass
                // caused by setLayoutParams below would run it again.
                ic_home_house_guide.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // For example, a target at x=300 puts the arrow's left edge at 250 and the
                // caption's left edge at 350.
                lp1.leftMargin = x - 50;
                lp1.bottomMargin = 10;
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ic_home_house_guide.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ABOVE needs the arrow's id, so the caption's vertical position depends on where
                // the arrow ends up.
                lp2.addRule(RelativeLayout.ABOVE, ic_home_house_guide.getId());
                lp2.leftMargin = x + 50;
                lp2.bottomMargin = 15;
                ic_tv_home_house_guide.setLayoutParams(lp2);
            }
        });
    }

    /**
     * Centers the rent guide arrow horizontally over the target and places its caption above the
     * arrow. The image must first be measured in a layout pass.
     */
    public void setRentImgPoint(View targetView) {
        int location[] = new int[2];
        targetView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int tragetW = targetView.getWidth();
        int tragetH = targetView.getBottom();
        ic_home_rent_guide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Runs only once, and only after this pass has measured the image, so getWidth and
                // getHeight below are real sizes and not 0.
                ic_home_rent_guide.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //获取image的宽高，中心点居中
                ViewGroup.MarginLayoutParams layoutParams1 = new ViewGroup.MarginLayoutParams(ic_home_rent_guide.getLayoutParams());
                int width = ic_home_rent_guide.getWidth();
                int height = ic_home_rent_guide.getHeight();
                // Centering example: target x=100, target width 200, image width 80 gives left =
                // 100 + (200 - 80) / 2 = 160.
                int left = x + (tragetW - width) / 2;
                int top = y;
                layoutParams1.setMargins(left, top, left + layoutParams1.width, top + layoutParams1.height);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutParams1);
                ic_home_rent_guide.setLayoutParams(layoutParams);

                //根据引导图显示引导文字
                ViewGroup.MarginLayoutParams layoutParams2 = new ViewGroup.MarginLayoutParams(ic_tv_home_rent_guide.getLayoutParams());
                // The caption starts at the arrow's horizontal midpoint, one image height above
                // the arrow's top plus 15 px. For example, left 160, width 80, top 500 and height
                // 60 give margins (200, 455).
                layoutParams2.setMargins(left + width / 2, top - height + 15, 0, 0);
                RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams(layoutParams2);
                ic_tv_home_rent_guide.setLayoutParams(layoutParams22);
            }
        });
    }


}
