/*
 * Computes the great-circle distance in metres between two latitude and longitude points on a
 * sphere of EARTH_RADIUS; the LatLng overload just unpacks both points.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import com.baidu.mapapi.model.LatLng;

public class LatLngDistanceUtil {

	private static final double EARTH_RADIUS = 6378137;

	private static double radians(double d) {
		return d * Math.PI / 180.0;
	}

	// 两点间的球面距离(米), 保留四位小数
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {

		double radLat1 = radians(lat1);
		double radLat2 = radians(lat2);
		double a = radLat1 - radLat2;
		double b = radians(lng1) - radians(lng2);
		// Haversine form: s is the central angle in radians, built from the halved latitude and
		// longitude differences.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals; for example, 1234.56789 becomes 12345678.9, then 12345679, then
		// 1234.5679.
		s = Math.round(s * 10000d) / 10000d;

		return s;
	}

	public static double getDistance(LatLng latLng1, LatLng latLng2) {
		return getDistance(latLng1.latitude, latLng1.longitude,
				latLng2.latitude, latLng2.longitude);
	}

}
