/*
 * Mutable holder of a place's latitude, longitude and altitude; the constructor stores the three
 * values without checking them.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

public class PrayerCoordinates {
    public double latitude;
    public double longitude;
    public double altitude;

    public PrayerCoordinates(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
