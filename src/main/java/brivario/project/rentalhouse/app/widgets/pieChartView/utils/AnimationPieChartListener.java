package brivario.project.rentalhouse.app.widgets.pieChartView.utils;

import android.view.animation.Animation;

import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.widgets.pieChartView.view.BottomText;
import brivario.project.rentalhouse.app.widgets.pieChartView.view.PieChartView;

/**
 * Ends the turn of a pie towards a tapped slice. The pie draws its first slice at the bottom, so
 * when the turn is over the list is rotated to start at the tapped slice (keeping the order of the
 * others) and the pie and its caption are redrawn from it; the slice then stays at the bottom.
 */
public class AnimationPieChartListener implements Animation.AnimationListener {

    private final PieChartView pieChartView;
    private final BottomText bottomText;
    private final boolean refresh;
    private final int position;
    private final List<SliceValue> list;

    /**
     * @param refresh  whether the pie and the caption are redrawn from the rotated list
     * @param position index of the tapped slice in list
     */
    public AnimationPieChartListener(PieChartView pieChartView, BottomText bottomText, boolean refresh,
                                     int position, List<SliceValue> list) {
        this.pieChartView = pieChartView;
        this.bottomText = bottomText;
        this.refresh = refresh;
        this.position = position;
        this.list = list;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (list == null || list.isEmpty()) return;
        Collections.rotate(list, -position);
        if (refresh) {
            pieChartView.clearAnimation();
            pieChartView.fresh(list);
            if (bottomText != null) bottomText.SetPieData(list);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
