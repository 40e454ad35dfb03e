/*
 * Callbacks through which LocationHelper delivers coordinates, the bearing toward Mecca, compass
 * heading in radians and geocoded address JSON.
 */
package com.valsario.prayertimes.Modules;

import org.json.JSONObject;

public interface LocationHelperDelegate
{
	public void locationHelperGotCoordinate(double latitude, double longitude, double altitude);
	public void locationHelperGotMeccaDirection(double direction);
	public void locationHelperGotHeading(double radianAngle);
	public void locationHelperGotAddressInfo(JSONObject address);
}
