/*
 * Draws a filled, outlined shape whose top edge passes through a list of relative points, plus a
 * line along the view's bottom edge. The caller supplies the points and fill colour; onSizeChanged
 * stores the size that getX and getY scale against. onDraw rebuilds the path on every pass, and a
 * shared CornerPathEffect rounds its joints for both fill and outline.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class CurveView extends View {
	public CurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupCurvePathAndPaint();
	}

	public CurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupCurvePathAndPaint();
	}

	public CurveView(Context context) {
		super(context);
		setupCurvePathAndPaint();
	}

	private int selfWidth;
	private int selfHeight;
	private Paint InPaint;
	private Path mPath;
	private Paint outPaint;
	private Paint bottomLinePaint;
	private ArrayList<CurveRelativePoint> pointList;
	/**
	 * Defaults to 0, a fully transparent ARGB value, so the fill is invisible until setColor is
	 * called.
	 */
	private int colorNumber;
	private int outColorNumber = 0xff98cbc3;
	private int histogramBottomLineColor = 0xff89b9b1;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		selfWidth = w;
		selfHeight = h;
	}

	private void setupCurvePathAndPaint() {
		InPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		InPaint.setStyle(Paint.Style.FILL);

		outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outPaint.setStrokeWidth(2);
		outPaint.setStyle(Paint.Style.STROKE);

		bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bottomLinePaint.setStrokeWidth(2);
		bottomLinePaint.setStrokeCap(Paint.Cap.ROUND);
		bottomLinePaint.setAntiAlias(true);
		bottomLinePaint.setStyle(Paint.Style.STROKE);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath = new Path();
		Path bottomLinePath = new Path();
		if (pointList != null) {
			CurveRelativePoint point;
			for (int n = 0; n < pointList.size(); n++) {
				point = pointList.get(n);
				// The first point is pinned to x = 0 and the path starts at the bottom-left
				// corner; its relativeX is ignored.
				if (n == 0) {
					mPath.moveTo(0, selfHeight);
					mPath.lineTo(0, getY(point.relativeY));
					mPath.lineTo(0, getY(point.relativeY));
				} else if (n == pointList.size() - 1) {
					mPath.lineTo(selfWidth, getY(point.relativeY));
					mPath.lineTo(selfWidth, getY(point.relativeY));
					mPath.lineTo(selfWidth, selfHeight + 200);
				} else {
					mPath.lineTo(getX(point.relativeX), getY(point.relativeY));
				}
			}
		}
		bottomLinePath.moveTo(0, selfHeight);
		bottomLinePath.lineTo(selfWidth, selfHeight);
		// A radius of 200 px turns the straight segments between points into smooth curves.
		CornerPathEffect cornerPathEffect = new CornerPathEffect(200);
		InPaint.setPathEffect(cornerPathEffect);
		outPaint.setPathEffect(cornerPathEffect);
		InPaint.setColor(colorNumber);
		outPaint.setColor(outColorNumber);
		bottomLinePaint.setColor(histogramBottomLineColor);
		canvas.drawPath(mPath, InPaint);
		canvas.drawPath(mPath, outPaint);
		canvas.drawPath(bottomLinePath, bottomLinePaint);
	}

	/**
	 * The list is kept by reference and no redraw is requested, so the caller must invalidate the
	 * view to show new points.
	 */
	public void setPointsLocationList(ArrayList<CurveRelativePoint> list) {
		pointList = list;
	}

	public void setColor(int colorNumber) {
		this.colorNumber = colorNumber;
	}

	private int getX(float x) {
		return (int) (selfWidth * x);
	}

	/**
	 * Y is inverted so 0 is the bottom and 1 the top; with height 300, a relativeY of 0.25 gives
	 * 300 * 0.75 = 225.
	 */
	private int getY(float y) {
		return (int) (selfHeight * (1.0 - y));
	}
}
