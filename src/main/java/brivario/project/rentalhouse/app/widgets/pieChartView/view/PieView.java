/*
 * Stacks a PieChartView and a transparent BottomText in one frame, with the caption added second
 * so it draws over the chart. SetPieData hides the caption for a null or empty list but passes the
 * list to the chart in every case, and the chart then draws a single placeholder slice for an
 * empty list.
 */
package brivario.project.rentalhouse.app.widgets.pieChartView.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import brivario.project.rentalhouse.app.widgets.pieChartView.utils.SliceValue;

/**
 * 用于展示饼图
 */

public class PieView extends FrameLayout {

	private PieChartView chartView;
	private BottomText bottomText;

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		chartView = new PieChartView(context, attrs);
		bottomText = new BottomText(context, attrs);
		addView(chartView, FrameLayout.LayoutParams.MATCH_PARENT);
		bottomText.setBackgroundColor(0x00000000);
		addView(bottomText, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	public void SetPieData(List<SliceValue> list) {
		if(list!=null&&list.size()>0){
			bottomText.SetPieData(list);
			bottomText.setVisibility(View.VISIBLE);
		}else{
			bottomText.setVisibility(View.GONE);
		}
		chartView.SetPieData(list, bottomText);
	}
}
