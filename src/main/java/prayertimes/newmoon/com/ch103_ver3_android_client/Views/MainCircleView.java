/*
 * Draws a dashed ring: a full circle in a color from resources, overlaid by a green dashed arc.
 * The green arc's length shows a count's share of a total, which is set through setCurrentCount.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class MainCircleView extends View {

	private float circleWidth = 10;
	/**
	 * 0 degrees is three o'clock, and arcs sweep clockwise from there.
	 */
	private float startAngle = 0;
	/**
	 * Full sweep of the background ring, and the scale for the progress arc.
	 */
	private float angleLength = 360;
	private float currentAngleLength = 0;

	public MainCircleView(Context context) {
		super(context);
	}

	public MainCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int radius = getWidth() / 2;
		RectF arcRect = new RectF(circleWidth, circleWidth, 2 * radius - circleWidth, 2 * radius - circleWidth);
		// The background ring is drawn first so the progress arc paints over it.
		drawArcYellow(canvas, arcRect);
		drawArcRed(canvas, arcRect);
	}

	private void drawArcYellow(Canvas canvas, RectF rect) {
		Paint yellowPaint = new Paint();

		yellowPaint.setColor(this.getResources().getColor(R.color.main_mecca_location_bg));
		yellowPaint.setStyle(Paint.Style.STROKE);
		yellowPaint.setAntiAlias(true);
		yellowPaint.setStrokeWidth(circleWidth);
		// Dashes are 24 pixels on and 6 off along the stroke; both arcs use the same pattern,
		// phase, bounds and start, so their dashes line up.
		yellowPaint.setPathEffect(new DashPathEffect(new float[]{24, 6, 24, 6}, 0));
		canvas.drawArc(rect, startAngle, angleLength, false, yellowPaint);
	}

	private void drawArcRed(Canvas canvas, RectF rect) {
		Paint redPaint = new Paint();

		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setAntiAlias(true);
		redPaint.setStrokeWidth(circleWidth);
		redPaint.setColor(Color.GREEN);
		redPaint.setPathEffect(new DashPathEffect(new float[]{24, 6, 24, 6}, 0));

		canvas.drawArc(rect, startAngle, currentAngleLength, false, redPaint);
	}

	public void setCurrentCount(int totoalCount, int currentCount) {
		// currentCount is capped at totoalCount, so the arc never goes past the full ring. The
		// float cast keeps the ratio from truncating to 0: with a total of 33 and a current count
		// of 11, the sweep is 11/33 of 360, or 120 degrees.
		int realLenght = currentCount > totoalCount ? totoalCount : currentCount;
		currentAngleLength = ((float) realLenght / totoalCount) * angleLength;
		invalidate();
	}

}
