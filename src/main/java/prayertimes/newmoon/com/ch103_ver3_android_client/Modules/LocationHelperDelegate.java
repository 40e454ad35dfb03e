/*
 * Callbacks through which LocationHelper reports a fix, the geocoded address JSON, the smoothed
 * azimuth, and the qibla bearing in radians.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import org.json.JSONObject;

public interface LocationHelperDelegate {

    public void locationHelperGotCoordinate(double latitude, double longitude, double altitude);
    public void locationHelperGotAddressInfo(JSONObject info);
    public void locationHelperGotHeading(double norDegree);
    public void locationHelperGotMeccaDirection(double psi);
}
