/*
 * Draws the pie as filled arcs under a translucent centre and lets the user tap a slice to turn it
 * to the bottom. SetPieData stores the slices and their score total. onDraw turns each score into
 * a sweep, lays the arcs clockwise starting with slice 0, which is centred on 90 degrees (straight
 * down), and records each start and sweep in listAngle. onTouchEvent maps a tap back to an angle,
 * looks it up in listAngle and starts a rotation whose listener gets the BottomText passed to
 * SetPieData, so a draw must happen before any tap.
 */
package brivario.project.rentalhouse.app.widgets.pieChartView.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.utils.ColorUtils;
import brivario.project.rentalhouse.app.widgets.pieChartView.utils.AnimationPieChartListener;
import brivario.project.rentalhouse.app.widgets.pieChartView.utils.SliceAngle;
import brivario.project.rentalhouse.app.widgets.pieChartView.utils.SliceValue;

/**
 * 用于展示饼状图的视图
 * 
 */

public class PieChartView extends View {

	private Paint showPaint;
	private List<SliceValue> list;
	private List<SliceAngle> listAngle = new ArrayList<SliceAngle>();
	private float mWidth;
	private float mHeight;
	private float centerRadius;
	private int height, width;
	private int colorCenterCircle = 0xe0ffffff;
	private BottomText bottomText;
	private int total;

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		showPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		showPaint.setColor(0xff87ceff);//这个随便
		showPaint.setAntiAlias(true);
	}

	public List<SliceValue> getList() {
		return list;
	}

	public void SetPieData(List<SliceValue> list, BottomText bottomText) {
		this.list = list;
		this.bottomText = bottomText;
		total = 0;
		if(list == null) {
			list = new ArrayList<>();
		}

		// An empty list is the caller's own list, so the placeholder slice is added to it in
		// place, and total becomes its score.
		if(list.size() == 0) {
			list.add(new SliceValue("", 100, ColorUtils.defaultColor(), "0"));
			total += list.get(0).getValueScore();
		}else {
			for(SliceValue value : list) {
				total += value.getValueScore();
			}
		}
		invalidate();
	}

	/**
	 * Swaps the list and redraws but does not recompute total, so the sweeps are still divided by
	 * the old sum.
	 */
	public void fresh(List<SliceValue> list) {
		this.list = list;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(list == null) {
			return;
		}
		showPaint.setStyle(Paint.Style.FILL);

		listAngle.clear();
		double startAngle = 0;

		height = getHeight();
		width = getWidth();
		mWidth = width * 0.45f;
		mHeight = height * 0.45f;
		canvas.translate(width * 0.5f, height * 0.5f);

		centerRadius = getMin(mWidth, mHeight) * 0.75f;
		RectF rectF = new RectF(-centerRadius, -centerRadius, centerRadius, centerRadius);
		for(int i = 0, size = list.size(); i < size; i ++ ) {
			SliceValue sliceValue = list.get(i);
			showPaint.setColor(sliceValue.getValueColor());
			double scale = sliceValue.getValueScore() / (double)total; //计算出占百分之几
			double angle = scale * 360;
			if(i == 0) {
				// With scores 50, 30 and 20, slice 0 sweeps 180 from 0, slice 1 sweeps 108 from
				// 180, and slice 2 sweeps 72 from 288.
				startAngle = 90.0 - angle / 2;
			}
			listAngle.add(new SliceAngle(startAngle, angle));
			canvas.drawArc(rectF,
					Float.parseFloat(startAngle + ""),
					Float.parseFloat(angle + ""), true, showPaint);
			startAngle += angle;
		}
		// Both discs use the same translucent white, so inside radius 0.50 the paint stacks and
		// looks more opaque than the thin band out to 0.55.
		showPaint.setColor(colorCenterCircle);
		canvas.drawCircle(0, 0, centerRadius * 0.55f, showPaint);
		showPaint.setColor(colorCenterCircle);
		canvas.drawCircle(0, 0, centerRadius * 0.50f, showPaint);

	}

	/**
	 * 获取最小值
	 */
	public float getMin(float a, float b) {
		return a <= b ? a : b;
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		final float dx = x - getWidth() * 0.5f;
		final float dy = y - getHeight() * 0.5f;
		// r is the squared distance from the centre and is compared with squared radii, so only
		// taps between half the radius and the full radius count.
		final double r = dx * dx + dy * dy;
		if(r > centerRadius * 0.5 * centerRadius * 0.5 && r < centerRadius * centerRadius) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				double xishu = dy / Math.pow(r, 0.5);
				//得到角度值
				double an = 180 * Math.asin(xishu) / Math.PI;
				// asin only yields -90 to 90, so the left half is mirrored into 90 to 270 and the
				// upper right is moved to 270 to 360, matching canvas angles that run clockwise
				// from east; for example, dx=-10 and dy=-10 give -45, which becomes 225.
				if(dx < 0f && an < 90 && an > 0
						|| dx < 0f && an > - 90 && an < 0) {
					an = 180 - an;
				}else if(dx > 0f && an > - 90 && an < 0) {
					an += 360;
				}
				// Stored starts run from slice 0's start up to that value plus 360, so a smaller
				// angle is lifted by 360; in the 50/30/20 example, 225 stays as it is and falls in
				// slice 1 (180 to 288).
				if(an < listAngle.get(0).getStartAngle()) {
					an += 360;
				}
				int positon = 0;
				for(int i = 0, size = listAngle.size(); i < size; i ++ ) {
					if(an > listAngle.get(i).getStartAngle()
							&& an < listAngle.get(i).getSweepAngle() + listAngle.get(i).getStartAngle()) {
						positon = i;
					}
				}
				// Slice 0 is already centred at the bottom; a tap exactly on a border matches
				// nothing and also leaves 0, so neither case animates.
				if(positon == 0) {
					return true;
				}
				// Turns the slice's mid-angle to 450, which is 90 at the bottom; for slice 1
				// above, that is 450 - 234 = 216 degrees.
				Animation rotate = getRotateAnimation(0.0,
						450 - (listAngle.get(positon).getStartAngle() + listAngle.get(positon).getSweepAngle() / 2));
				rotate.setAnimationListener(new AnimationPieChartListener(this, bottomText, true, positon, list));
				startAnimation(rotate);
			}
		}

		return true;
	}

	public Animation getRotateAnimation(double fromDegrees, double toDegrees) {
		// 这个是设置,要旋转的角度
		RotateAnimation anim = new RotateAnimation(
				Float.parseFloat(fromDegrees + ""),
				Float.parseFloat(toDegrees + ""),
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(600);
		return anim;
	}
}
