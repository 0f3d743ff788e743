/*
 * Draws the caption layer that sits over the pie chart: either a two-line placeholder in the
 * middle, or the first slice's label and value below the chart with a small triangle pointing up
 * at it. SetPieData stores the list and redraws, while setList only stores it, so nothing changes
 * on screen until the next invalidate. All sizes scale from the smaller side of the view, so the
 * caption follows the chart that PieChartView draws in the same frame.
 */
package brivario.project.rentalhouse.app.widgets.pieChartView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.widgets.pieChartView.utils.SliceValue;

/**
 * 用于展示选中扇区的说明文字
 * 
 */

public class BottomText extends View {
	private Paint showPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint;
	private List<SliceValue> list;

	public List<SliceValue> getList() {
		return list;
	}

	public void setList(List<SliceValue> list) {
		this.list = list;
	}

	public void SetPieData(List<SliceValue> list) {
		this.list = list;
		invalidate();
	}

	public BottomText(Context context, AttributeSet attrs) {
		super(context, attrs);
		showPaint.setStyle(Paint.Style.FILL);
		showPaint.setAntiAlias(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.DEFAULT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Reset on every pass because the placeholder branch switches this paint to blue; without
		// the reset the label would keep that colour once data arrives.
		textPaint.setColor(0x80000000);
		int mheight = getHeight();
		int mwidth = getWidth();
		canvas.translate(mwidth * 0.5f, mheight * 0.5f); // 移动坐标系到视图中心，在弧形外切矩形的中心点

		float mHeight = mheight * 0.45f;
		float mWidth = mwidth * 0.45f;
		float mRadius = getMin(mWidth, mHeight);
		// Scales from 0.65 of the smaller half-extent: a 400x400 view gives mRadius 180 and
		// centerRadius 117, so the label baseline below lands at 117*1.44 ≈ 168 under the centre.
		float centerRadius = mRadius * 0.65f;
		SliceValue sliceValue = list != null && !list.isEmpty() ? list.get(0) : null;
		// The placeholder shows when the list is null or empty, or the first label equals this exact string,
		// so the label must match it character for character.
		if(list==null||list.isEmpty()||(sliceValue.getValueLabel() != null&&sliceValue.getValueLabel().equals("没有数据(⊙o⊙)哦"))){
			textPaint.setColor(0xff87ceff);
			textPaint.setTextSize(centerRadius * 0.15f);
			canvas.drawText("没有数据", -textPaint.measureText("没有数据") / 2,
					-centerRadius * 0.10f, textPaint);
			textPaint.setTextSize(centerRadius * 0.16f);
			canvas.drawText("(⊙o⊙)", -textPaint.measureText("(⊙o⊙)") / 2,
					centerRadius * 0.15f, textPaint);
		}else{
			showPaint.setColor(sliceValue.getValueColor());
			showPaint.setStyle(Paint.Style.FILL);
			showPaint.setStrokeWidth(centerRadius*0.015f);
			textPaint.setTextSize(centerRadius * 0.13f);
			String str = sliceValue.getValueLabel() + " "
					+ AppUtils.doble2StrByFlot(AppUtils.str2Float2(sliceValue.getValueShow()));
			canvas.drawText(str, -textPaint.measureText(str) / 2,
					centerRadius * 1.44f, textPaint);
			showPaint.setColor(getContext().getResources().getColor(R.color.BG));
			Path path = new Path();
			// With centerRadius 117 the base sits at y ≈ 152 and the apex at 117+30 = 147 pixels,
			// so the triangle points up at the chart edge, which PieChartView puts at 180*0.75 =
			// 135 for the same view.
			path.moveTo(-centerRadius*0.10f, centerRadius * 1.3f);// 此点为多边形的起点
			path.lineTo(centerRadius*0.10f, centerRadius * 1.3f);
			path.lineTo(0, centerRadius+30);
			path.close(); // 使这些点构成封闭的多边形
			canvas.drawPath(path, showPaint);
		}
	}


	/**
	 * 获取最小值
	 */
	public float getMin(float a, float b) {
		return a <= b ? a : b;
	}

}
