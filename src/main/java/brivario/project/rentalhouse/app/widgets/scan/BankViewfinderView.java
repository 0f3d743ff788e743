/*
 * Draws a camera scan overlay: a frame with corner brackets and a guide line, a translucent dark
 * mask around the frame, and a light band that slides down inside it. initFinder sizes the frame
 * from the display and the preview image size, and creates the paint and the light bitmap, so it
 * must run before the first draw. After that, draw keeps repainting itself every 80 ms by posting
 * a delayed invalidate over the frame area. getFinder returns the frame widened by the margins
 * between the display and the image.
 */
package brivario.project.rentalhouse.app.widgets.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import brivario.project.rentalhouse.app.R;

public class BankViewfinderView extends View {
	
	private Context mContext;
	private final int SCAN_VELOCITY = 5;

	private Paint paint;
	private int height;
	private float lineLeft;
	private float lineRight;
	private float lineTop;
	private float lineBottom;
	private int scanLineTop;
	private int width;
	private int lineModel=0;
	private float marginW = 0;
	private float marginH = 0;
	private float marginT = 0;
	private int dLineWidth = 12;
	private int dLen = 60;
	private int m_nImageWidth;
	private int m_nImageHeight;
	
	Bitmap scanLight;

	private int mWidth;
	private int mHeight;

	public BankViewfinderView(Context context) {
		super(context);
		mContext = context;
	}

	public BankViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BankViewfinderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void initFinder(int nImageWidth, int nImageHeight) {
		m_nImageWidth = nImageWidth;
		m_nImageHeight = nImageHeight;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();
		marginT = mContext.getResources().getDimension(R.dimen.view_heigt_60);
		// Half the gap between the display and the image on each axis; getFinder adds these back
		// onto the frame edges.
		marginW = (float) ((width-nImageWidth)/2.0);
		marginH = (float) ((height-nImageHeight)/2.0);
		mWidth = width / 2;
		mHeight = height / 2;
		// The frame starts as tall as the display minus marginT above and below, with a width 1.58
		// times that height.
		float h = height - marginT * 2;
		float w = h * 1.58f;
		float a = 10;
		// Shrinks both sides by a growing factor (0.9, then 0.8, and so on) until the width fits
		// the image, keeping the ratio. With h 1000, w 1580 and an image width of 1080, w becomes
		// 1422, then 1137.6, then 796.3, with h 504. Because a is a float, a / 10 is not integer
		// division.
		while (w > nImageWidth) {
			a = a - 1;
			w = w * (a / 10);
			h = h * (a / 10);
		}
		// The frame is centred on the middle of the display.
		lineLeft = (float) (mWidth - w / 2.0);
		lineRight = (float) (mWidth + w / 2.0);
		lineTop = (float) (mHeight - h / 2.0);
		lineBottom = (float) (mHeight + h / 2.0);
		double cameraWidth = d.getWidth();
		double cameraHeight = d.getHeight();
		// Fits the image inside the display while keeping its aspect ratio: the axis that would
		// overflow keeps the display size, and the other axis is scaled down.
		if (m_nImageWidth * cameraHeight < cameraWidth * m_nImageHeight) {
			cameraWidth = m_nImageWidth * (cameraHeight / m_nImageHeight); // 图像占view空间的实际尺寸
		} else {
			cameraHeight = m_nImageHeight * (cameraWidth / m_nImageWidth);
		}

		// A result that is square or wider is replaced by a 4:3 width. That width is then scaled
		// by 420/480, and each corner arm (dLen) is a sixth of it.
		if (cameraWidth / cameraHeight >= 1) {
			cameraWidth = 4.0 * cameraHeight / 3.0;
		}
		cameraWidth = cameraWidth / 480.0 * 420.0;
		paint = new Paint();
		paint.setStrokeWidth(3);
		// dLineWidth matches the stroke width. dLineWidth / 2 is integer division, so arms and
		// mask edges are offset by 1 pixel.
		dLineWidth = 3;
		dLen = ((int) cameraWidth) / 6;
		scanLight = BitmapFactory.decodeResource(getResources(), R.drawable.bank_scan_light);
	}
	boolean  l= false,r = false,t = false,b=false,L=false;

	public Rect getFinder() {
		// Each edge moves outward by its margin. With a 1080-wide display and a 960-wide image,
		// marginW is 60, so the rect runs from lineLeft - 60 to lineRight + 60.
		return new Rect((int)(lineLeft-marginW), (int)(lineTop-marginH), (int)(lineRight+marginW), (int)(lineBottom+marginH));
	}
	public void setLineRect(int index){
		lineModel = index;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		paint.setColor(getResources().getColor(R.color.main_color));

		// Each pair of lines draws one corner: a horizontal and a vertical arm of length dLen,
		// each extended by half the stroke so the two arms meet without a notch.
		canvas.drawLine(lineLeft - dLineWidth / 2, lineTop, lineLeft + dLen, lineTop, paint);
		canvas.drawLine(lineLeft, lineTop - dLineWidth / 2, lineLeft, lineTop + dLen, paint);

		canvas.drawLine(lineRight, lineTop - dLineWidth / 2, lineRight, lineTop + dLen, paint);
		canvas.drawLine(lineRight + dLineWidth / 2, lineTop, lineRight - dLen, lineTop, paint);

		canvas.drawLine(lineLeft, lineBottom + dLineWidth / 2, lineLeft, lineBottom - dLen, paint);
		canvas.drawLine(lineLeft - dLineWidth / 2, lineBottom, lineLeft + dLen, lineBottom, paint);

		canvas.drawLine(lineRight + dLineWidth / 2, lineBottom, lineRight - dLen, lineBottom, paint);
		canvas.drawLine(lineRight, lineBottom + dLineWidth / 2, lineRight, lineBottom - dLen, paint);
		
		// The guide line sits at 60% of the frame height and is inset by 15% of the frame width on
		// each side.
		canvas.drawLine(lineLeft+(lineRight-lineLeft)*0.15f, lineTop+(lineBottom-lineTop)*0.6f,
				lineRight-(lineRight-lineLeft)*0.15f, lineTop+(lineBottom-lineTop)*0.6f, paint);

		// The mask covers the strips above, left of, below and right of the frame, leaving the
		// frame itself uncovered. The paint keeps alpha 100 through drawScanLight, and setColor at
		// the next draw makes it opaque again.
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);

		canvas.drawRect(0, 0, width, lineTop - dLineWidth / 2, paint);
		canvas.drawRect(0, lineTop - dLineWidth / 2, lineLeft - dLineWidth / 2, lineBottom + dLineWidth / 2, paint);
		canvas.drawRect(0, lineBottom + dLineWidth / 2, width, height, paint);
		canvas.drawRect(lineRight + dLineWidth / 2, lineTop - dLineWidth / 2, width, lineBottom + dLineWidth / 2, paint);
		
		Rect lineRect = getFinder();
		drawScanLight(canvas, lineRect);
		
		// Schedules the next frame 80 ms later, limited to the finder area plus 6 pixels, so the
		// band keeps moving for as long as draw keeps being called.
		postInvalidateDelayed(80L, lineRect.left - 6, lineRect.top - 6, lineRect.right + 6, lineRect.bottom + 6);
	}
	
	/**
	 * Moves the band 5 pixels per draw starting from frame.top. It wraps back to the top once it
	 * reaches 30 pixels above frame.bottom, which is the band's own height. A scanLineTop of 0
	 * means the band has not started yet.
	 */
	private void drawScanLight(Canvas canvas, Rect frame) {

		if (scanLineTop == 0) {
			scanLineTop = frame.top;
		}

		if (scanLineTop >= frame.bottom - 30) {
			scanLineTop = frame.top;
		} else {
			scanLineTop += SCAN_VELOCITY;
		}
		Rect scanRect = new Rect(frame.left, scanLineTop, frame.right,
				scanLineTop + 30);
		
		canvas.drawBitmap(scanLight, null, scanRect, paint);
	}

	public void initFinder(int w, int h, int d) {
	}
}
