/*
 * Paints a chart grid behind the layout's children. onSizeChanged splits the area inside the top,
 * bottom and side margins into 7 by 7 cells. Each onDraw rebuilds two paths: a thin grid at
 * third-of-a-cell spacing drawn in lineColor and, when enabled, cross marks at cell corners and a
 * tick scale on the right edge drawn in pointColor. Margins are read when the size changes, so
 * they should be set before layout, and the setters do not request a redraw.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StatisticsTopTableRelativeLayout extends RelativeLayout {
	private Paint linePaint;// 线
	private Paint pointPaint;// 折点
	private Path linePath, pointPath;
	/**
	 * Horizontal inset in pixels applied on both sides; the grid spans the width minus twice this.
	 */
	private int leftAndRightWidthSpace = 0;// 左右留白
	private int topDistance = 0; // 距离顶部的Y轴"距离"
	private int bottomDistance = 0; // 距离底部的Y轴"距离",高度距离
	private int[] linePointYArray = new int[8];// 折线角的Y轴位置
	/**
	 * Height and width of one of the 7 major cells, recomputed only in onSizeChanged.
	 */
	private float heightSpace,NoSideWidthSpace;// Y轴,X轴格子间隔
	/**
	 * X of the rightmost grid line, set by drawLines on each pass and used as the axis for the
	 * right-side ticks.
	 */
	private float theVertical7X;
	private int selfWidth, selfHeight;
	/**
	 * Colors are ARGB ints; the 0x55 alpha of the point color makes the marks partly transparent.
	 */
	private int lineColor = 0xffeff0f1;
	private int pointColor = 0x55c8c9ca;
	// 右边显示格子内容数据
	private int theRightUnitWight = 10;// 格子内固定不变的值，显示长度
	// 默认不显示右边格子区域
	private boolean isDisplayRightUnit = false;
	private boolean isShowPoint = true;

	public StatisticsTopTableRelativeLayout(Context context) {
		super(context);
		initView();
	}

	public StatisticsTopTableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView() {
		// ViewGroups skip onDraw by default; this turns drawing back on so the grid appears.
		setWillNotDraw(false);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(1);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);

		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStrokeWidth(2);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.STROKE);
	}

	public void setIsDisplayRightUnit(boolean isDisplayRightUnit) {
		this.isDisplayRightUnit = isDisplayRightUnit;
	}

	public void setIsShowPoint(boolean isShowPoint) {
		this.isShowPoint = isShowPoint;
	}

	public void setLeftAndRightWidthSpace(int leftAndRightWidthSpace) {
		this.leftAndRightWidthSpace = leftAndRightWidthSpace;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setTopDistance(int topDistance) {
		this.topDistance = topDistance;
	}

	public void setBottomDistance(int bottomDistance) {
		this.bottomDistance = bottomDistance;
	}

	public int[] getLinePointYArray() {
		return linePointYArray;
	}

	/**
	 * Paths are recreated on every draw so shapes from the previous frame do not pile up; colors
	 * are applied here, so a new line color shows on the next redraw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		linePath = new Path();
		pointPath = new Path();
		drawLines();
		linePaint.setColor(lineColor);
		pointPaint.setColor(pointColor);
		canvas.drawPath(linePath, linePaint);
		canvas.drawPath(pointPath, pointPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		selfWidth = w;
		selfHeight = h;
		// 去掉留白后，按7格得到每格的间距
		heightSpace = (float) ((selfHeight - (bottomDistance + topDistance)) / 7.0);
		// E.g. a width of 720 with a side space of 10 gives (720 - 20) / 7 = 100 px per cell.
		NoSideWidthSpace = (float) ((selfWidth - leftAndRightWidthSpace * 2) / 7.0);
	}

	/* 绘制表格的网格，（直线） */
	private void drawLines() {
		int i = 0;
		// 水平网格线，每格再分三份
		for (i = 0; i < 22; i++) {
			// The last horizontal line is placed exactly on the bottom edge instead of 21 thirds
			// from the top, which lands there only up to float rounding.
			if (i == 21) {
				// 水平底线
				linePath.moveTo(leftAndRightWidthSpace, selfHeight
						- bottomDistance);
				linePath.lineTo(selfWidth - leftAndRightWidthSpace, selfHeight
						- bottomDistance);
			} else {
				linePath.moveTo(leftAndRightWidthSpace, i * (heightSpace / 3)
						+ topDistance);
				linePath.lineTo(selfWidth - leftAndRightWidthSpace, i
						* (heightSpace / 3) + topDistance);
			}
		}

		// 垂直网格线，左侧边：leftAndRightWidthSpace
		for (i = 0; i < 22; i++) {
			// 22 lines a third of a cell apart cover 7 cells; with 100 px cells they sit about
			// 33.3 px apart, the last at the width minus the side space.
			linePath.moveTo(i * (NoSideWidthSpace / 3) + leftAndRightWidthSpace, topDistance);
			linePath.lineTo(i * (NoSideWidthSpace / 3) + leftAndRightWidthSpace,
					selfHeight - bottomDistance);
			// This X must be set here, before the right-unit block below reads it.
			if(i==21){
				theVertical7X = (float) i * (NoSideWidthSpace / 3) + leftAndRightWidthSpace;
			}
		}
		// 在每个格点绘制十字标记
		if (isShowPoint) {
			// 8 by 8 corners of the 7 by 7 cells; each gets a cross with 6 px arms.
			for (int y = 0; y < 8; y++) {
				for (int x = 0; x < 8; x++) {
					/* 注意：最后一行画在底线上 */
					if (y != 7) {
						// The top row draws only the downward half of the vertical stroke, so the
						// mark does not rise above the first grid line.
						if (y == 0) {
							// 水平,一横
							pointPath
									.moveTo(
											(x * NoSideWidthSpace
													+ leftAndRightWidthSpace - 6),
											(topDistance + y
													* heightSpace));
							pointPath
									.lineTo(
											(x * NoSideWidthSpace
													+ leftAndRightWidthSpace + 6),
											(topDistance + y
													* heightSpace));
							// 当y=0时，竖线只向下画
							pointPath
									.moveTo(
											(x * NoSideWidthSpace + leftAndRightWidthSpace),
											(topDistance + y
													* heightSpace));
							pointPath
									.lineTo(
											(x * NoSideWidthSpace + leftAndRightWidthSpace),
											(topDistance + y
													* heightSpace + 6));
						} else {
							// 水平,一横
							pointPath
									.moveTo(
											(x * NoSideWidthSpace
													+ leftAndRightWidthSpace - 6),
											(topDistance + y
													* heightSpace));
							pointPath
									.lineTo(
											(x * NoSideWidthSpace
													+ leftAndRightWidthSpace + 6),
											(topDistance + y
													* heightSpace));
							// 竖，一竖
							pointPath
									.moveTo(
											(x * NoSideWidthSpace + leftAndRightWidthSpace),
											(topDistance + y
													* heightSpace - 6));
							pointPath
									.lineTo(
											(x * NoSideWidthSpace + leftAndRightWidthSpace),
											(topDistance + y
													* heightSpace + 6));
						}
					} else {
						// 底线上的格点
						pointPath
								.moveTo(
										(x * NoSideWidthSpace
												+ leftAndRightWidthSpace - 6),
										(float) (selfHeight - bottomDistance));
						pointPath
								.lineTo(
										(x * NoSideWidthSpace
												+ leftAndRightWidthSpace + 6),
										(float) (selfHeight - bottomDistance));
						// 竖，一竖
						pointPath
								.moveTo(
										(x * NoSideWidthSpace + leftAndRightWidthSpace),
										(float) (selfHeight - bottomDistance - 6));
						pointPath
								.lineTo(
										(x * NoSideWidthSpace + leftAndRightWidthSpace),
										(float) (selfHeight - bottomDistance + 6));
					}
				}
			}
		}
		// 在右侧竖线上绘制刻度
		if (isDisplayRightUnit) {
			// Eight major ticks cross the right edge at each cell boundary, the last on the bottom
			// line, each twice theRightUnitWight wide; they go into the point path and take the
			// point color.
			for (int i1 = 0; i1 < 8; i1++) {
				if (i1 == 7) {
					// 底线处的刻度
					pointPath.moveTo(theVertical7X - theRightUnitWight,
							(float) (selfHeight - bottomDistance));
					pointPath.lineTo(theVertical7X + theRightUnitWight,
							(float) (selfHeight - bottomDistance));
				} else {
					// 每格分界处的刻度
					pointPath.moveTo(theVertical7X - theRightUnitWight,
							(i1 * heightSpace + topDistance));
					pointPath.lineTo(theVertical7X + theRightUnitWight,
							(i1 * heightSpace + topDistance));
				}
			}
			for (int y = 0; y < 7; y++) {
				// Steps 1 to 4 mark fifths of each cell; odd steps point left and even steps point
				// right, so the minor ticks alternate sides.
				for (float i1 = 1; i1 < 5; i1++) {// 每格五等分
					if (i1 % 2 != 0) {
						// 向左的小刻度
						pointPath.moveTo(theVertical7X, i1
								* (heightSpace / 5) + y * heightSpace
								+ topDistance);
						pointPath.lineTo(theVertical7X - theRightUnitWight, i1
								* (heightSpace / 5) + y * heightSpace
								+ topDistance);
					} else {
						// 向右的小刻度
						pointPath.moveTo(theVertical7X, i1
								* (heightSpace / 5) + y * heightSpace
								+ topDistance);
						pointPath.lineTo(theVertical7X + theRightUnitWight, i1
								* (heightSpace / 5) + y * heightSpace
								+ topDistance);
					}
				}
			}
		}
	}
}
