/*
 * Draws a light grid behind the layout's children. onDraw takes the area left inside the side, top
 * and bottom insets and builds two paths, fine lines and corner crosses, each stroked with its own
 * paint. The three setters only store an inset and do not call invalidate, so a new inset shows at
 * the next draw.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.RelativeLayout;

/**
 * The grid under the statistics curve: 7 columns by 8 rows, drawn like
 * StatisticsTopTableRelativeLayout, with a cross at each cell corner.
 */
public class StatisticsBottomTableRelativeLayout extends RelativeLayout {
	private static final int ROWS = 8;
	private static final int COLUMNS = 7;
	private Paint linePaint;
	private Paint pointPaint;
	private int leftAndRightWidthSpace = 0;
	private int topDistance = 0;
	private int bottomDistance = 0;
	private int lineColor = 0xffeff0f1;
	/**
	 * The 0x55 alpha makes the crosses semi-transparent over the lines.
	 */
	private int pointColor = 0x55c8c9ca;

	public StatisticsBottomTableRelativeLayout(Context context) {
		super(context);
		// A ViewGroup skips onDraw unless this is cleared, and no grid would appear.
		setWillNotDraw(false);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(1);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(lineColor);
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStrokeWidth(2);
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setColor(pointColor);
	}

	public void setLeftAndRightWidthSpace(int leftAndRightWidthSpace) {
		this.leftAndRightWidthSpace = leftAndRightWidthSpace;
	}

	public void setTopDistance(int topDistance) {
		this.topDistance = topDistance;
	}

	public void setBottomDistance(int bottomDistance) {
		this.bottomDistance = bottomDistance;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = leftAndRightWidthSpace;
		float right = getWidth() - leftAndRightWidthSpace;
		float top = topDistance;
		float bottom = getHeight() - bottomDistance;
		// For a height of 800 with top and bottom insets of 40, rowSpace is 90, so a line falls
		// every 30 px.
		float rowSpace = (bottom - top) / ROWS;
		float columnSpace = (right - left) / COLUMNS;
		Path linePath = new Path();
		Path pointPath = new Path();
		// each cell is split in three both ways, as in the top table
		for (int i = 0; i <= ROWS * 3; i++) {
			// The last line is pinned to bottom rather than computed, so float rounding cannot
			// leave it short of the edge.
			float y = i == ROWS * 3 ? bottom : top + i * rowSpace / 3;
			linePath.moveTo(left, y);
			linePath.lineTo(right, y);
		}
		for (int i = 0; i <= COLUMNS * 3; i++) {
			float x = left + i * columnSpace / 3;
			linePath.moveTo(x, top);
			linePath.lineTo(x, bottom);
		}
		for (int r = 0; r <= ROWS; r++) {
			float y = r == ROWS ? bottom : top + r * rowSpace;
			for (int c = 0; c <= COLUMNS; c++) {
				float x = left + c * columnSpace;
				pointPath.moveTo(x - 6, y);
				pointPath.lineTo(x + 6, y);
				// On the top row the vertical arm starts at y, not y - 6, so no stroke pokes above
				// the grid; elsewhere it reaches 6 px up and down.
				pointPath.moveTo(x, r == 0 ? y : y - 6);
				pointPath.lineTo(x, y + 6);
			}
		}
		// Lines are stroked first so the crosses sit on top of them.
		canvas.drawPath(linePath, linePaint);
		canvas.drawPath(pointPath, pointPaint);
	}
}
