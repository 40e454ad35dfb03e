/*
 * A point given as fractions of a view's width and height, as CurveView reads them.
 */
package com.valsario.prayertimes.Display;

public class CurveRelativePoint {
	public float relativeX;
	public float relativeY;

	public CurveRelativePoint(float relativeX, float relativeY) {
		this.relativeX = relativeX;
		this.relativeY = relativeY;
	}

}
