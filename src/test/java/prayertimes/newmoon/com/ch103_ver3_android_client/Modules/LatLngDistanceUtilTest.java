package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;

/** The great-circle distance in metres that the mosque list and the map show in km. */
public class LatLngDistanceUtilTest {

    @Test
    public void givesTheGreatCircleDistanceInMetresToFourDecimals() {
        // Niujie mosque (Beijing) to Huajuexiang mosque (Xi'an): about 908 km.
        double m = LatLngDistanceUtil.getDistance(new LatLng(39.8845, 116.3636), new LatLng(34.2632, 108.9420));
        assertEquals(908245.0203, m, 1e-4);
        assertEquals(m, Math.round(m * 10000) / 10000d, 0);
        assertEquals(m, LatLngDistanceUtil.getDistance(34.2632, 108.9420, 39.8845, 116.3636), 1e-6);
        // One degree of latitude on the equatorial radius: 111319.4908 m.
        assertEquals(111319.4908, LatLngDistanceUtil.getDistance(0, 0, 1, 0), 1e-4);
    }
}
