/*
 * Draws bars in a row split into seven equal slots, each bar's height being a fraction of the
 * view's height taken from arrayHeight. Non-zero values go into one path that is filled and
 * outlined; zero values become a short bar in a second path painted solid red on top.
 * onSizeChanged derives the slot width from the current margin, and the position helpers combine
 * that with histogramWidth to place each bar's edges.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class HistogramView extends View {

	public HistogramView(Context context) {
		super(context);
		init();
	}

	private Paint inPaint;
	private Paint outPaint;
	private Paint bottomLinePaint;
	private Paint noParyPaint;
	private Path mPath;
	private int selfWidth;
	private int selfHeight;
	/**
	 * Bar width in pixels, centred in its slot.
	 */
	private int histogramWidth = 60;
	private int histogramStrokeColor = 0xff98cbc3;
	private int histogramFILLColor = 0xffb7f6ee;
	private int histogramBottomLineColor = 0xff89b9b1;
	private int noPrayColor = 0xffc60a1a;
	private int heightSpace;
	/**
	 * Must be set before the first onDraw, which reads its length directly; values are fractions
	 * of the view height.
	 */
	private float[] arrayHeight;
	/**
	 * Width of one of the seven slots after removing the left and right margins.
	 */
	private float NoSideWidthSpace;
	private int leftAndRightWidthSpace = 0;

	/**
	 * Only affects slot width at the next onSizeChanged, so set it before layout.
	 */
	public void setLeftAndRightWidthSpace(int leftAndRightWidthSpace) {
		this.leftAndRightWidthSpace = leftAndRightWidthSpace;
	}

	public void setArrayHeight(float[] arrayHeight) {
		this.arrayHeight = arrayHeight;
	}

	public void setHistogramWidth(int histogramWidth) {
		this.histogramWidth = histogramWidth;
	}

	public void setHistogramStrokeColor(int histogramStrokeColor) {
		this.histogramStrokeColor = histogramStrokeColor;
	}

	public void setHistogramFILLColor(int histogramFILLColor) {
		this.histogramFILLColor = histogramFILLColor;
	}

	public void init() {
		inPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inPaint.setStrokeCap(Paint.Cap.ROUND);
		inPaint.setAntiAlias(true);
		inPaint.setStyle(Paint.Style.FILL);

		outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outPaint.setStrokeWidth(2);
		outPaint.setStrokeCap(Paint.Cap.ROUND);
		outPaint.setAntiAlias(true);
		outPaint.setStyle(Paint.Style.STROKE);

		bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bottomLinePaint.setStrokeWidth(2);
		bottomLinePaint.setStrokeCap(Paint.Cap.ROUND);
		bottomLinePaint.setAntiAlias(true);
		bottomLinePaint.setStyle(Paint.Style.STROKE);
		
		noParyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		noParyPaint.setStrokeWidth(2);
		noParyPaint.setStrokeCap(Paint.Cap.ROUND);
		noParyPaint.setAntiAlias(true);
		noParyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath = new Path();
		Path bottomLinePath = new Path();
		Path noParyPath = new Path();
		// Entry i is drawn in slot i + 1, so with seven slots indexes 0 to 5 stay inside the row
		// and the first slot is left empty.
		for (int i = 0; i < arrayHeight.length; i++) {
			if (arrayHeight[i] == 0) {
				noParyPath.moveTo(getLeftBottomPointX(i), selfHeight);
				// The top edge sits one pixel lower than the computed height.
				noParyPath.lineTo(getLeftBottomPointX(i), getHeightPointY(i) + 1);
				noParyPath.lineTo(getRightBottomPointX(i), getHeightPointY(i) + 1);
				noParyPath.lineTo(getRightBottomPointX(i), selfHeight);
			} else {
				mPath.moveTo(getLeftBottomPointX(i), selfHeight);
				mPath.lineTo(getLeftBottomPointX(i), getHeightPointY(i) + 1);
				mPath.lineTo(getRightBottomPointX(i), getHeightPointY(i) + 1);
				mPath.lineTo(getRightBottomPointX(i), selfHeight);
			}
		}
		// The baseline is trimmed by one slot on each side; with width 700 and no margin it runs
		// from 100 to 600.
		bottomLinePath.moveTo(leftAndRightWidthSpace + NoSideWidthSpace ,
				selfHeight);
		bottomLinePath.lineTo(selfWidth - NoSideWidthSpace
				- leftAndRightWidthSpace, selfHeight);

		inPaint.setColor(histogramFILLColor);
		outPaint.setColor(histogramStrokeColor);
		bottomLinePaint.setColor(histogramBottomLineColor);
		noParyPaint.setColor(noPrayColor);
		canvas.drawPath(mPath, inPaint);
		canvas.drawPath(mPath, outPaint);
		canvas.drawPath(bottomLinePath, bottomLinePaint);
		// Drawn last so the zero-value bars sit above the baseline and the other bars.
		canvas.drawPath(noParyPath, noParyPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		selfWidth = w;
		selfHeight = h;
		heightSpace = h / 7;
		// E.g. width 700 and margin 50 give (700 - 100) / 7.0, about 85.7 px per slot.
		NoSideWidthSpace = (float) ((selfWidth - leftAndRightWidthSpace * 2) / 7.0);

	}

	/**
	 * With width 700, no margin and bar width 60, index 0 is centred at 100 + 50 = 150, giving
	 * edges 120 and 180; histogramWidth / 2 is integer division, so an odd width loses half a
	 * pixel on each side.
	 */
	public float getLeftBottomPointX(int number) {
		return (leftAndRightWidthSpace + NoSideWidthSpace * (number + 1) + (NoSideWidthSpace / 2) - histogramWidth / 2);
	}

	public float getRightBottomPointX(int number) {
		return (leftAndRightWidthSpace + NoSideWidthSpace * (number + 1) + (NoSideWidthSpace / 2) + histogramWidth / 2);
	}

	/**
	 * A zero value is shown at 1% of the height, e.g. height 200 gives y = 198; otherwise 0.5
	 * gives y = 100.
	 */
	public int getHeightPointY(int number) {
		int result;
		if(arrayHeight[number] == 0){
			 result = (int)(selfHeight - selfHeight * 0.01 );
		}else{
			float heightProportion = arrayHeight[number];
		 result = (int) (selfHeight - selfHeight
				* heightProportion);
		}
		return result;
	}

}
