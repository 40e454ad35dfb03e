/*
 * Maps an angle into 0 to 360 by remainder: -90 gives 270, 720 gives 0.
 */
package com.valsario.prayertimes.Modules;

public class DegreeNormalize {

	public static float normalizeDegree(float input){
		float degree = input;
		if (degree >=0 && degree <= 360) return degree;
		if (degree < 0){
			degree = 360 + degree % 360;
		}
		else{
			degree = degree % 360;
		}
		return degree;
	}
	
}
