/*
 * Gets the device position, compass heading, qibla direction and a geocoded address, and reports
 * each one through a LocationHelperDelegate. The constructor only prepares the location and sensor
 * listeners; startLocationService and startCompassService register them. getMeccaAngle and
 * getAddressInfo start whatever is missing, then either act on lastLocation at once or poll every
 * 500 ms on a Timer until a fix sets it. The first fix stops location updates, goes to the
 * delegate and triggers a reverse-geocode request whose JSON result is cached in addressInfo for
 * later fixes. Accelerometer and magnetometer readings are smoothed by lowPass before the heading
 * is computed.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.Activity;
import com.valsario.prayertimes.Modules.ConnectionHelper;
import com.valsario.prayertimes.Modules.ConnectionHelperListener;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class LocationHelper {
    public boolean gpsEnable;
    public boolean networkEnable;
    public boolean passiveEnable;
    Location lastLocation;
    ConnectionHelper addressConnection;
    public LocationHelperDelegate lDelegate;
    JSONObject addressInfo;

    private Activity activity;
    private SensorManager sManager;
    private SensorEventListener sListener;
    private LocationManager lManager;
    private LocationListener lListener;
    private Context context;
    /**
     * These flags mark the starts that have already run. getAddressInfo and getMeccaAngle set
     * their own flag before any step that can fail, so after a failed start, calling them again
     * does nothing.
     */
    Boolean didStartLocation = false;
    Boolean didStartCompass = false;
    Boolean didStartGetAddress = false;
    Boolean didStartGetMeccaAngle = false;

    public LocationHelper(Context mapContext) {

        context = mapContext;
        Log.d("enter location", "enter location");
        lListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Updates are removed on the first fix, so each start yields one callback.
                // lastLocation and the address are only updated when a delegate is set.
                stopLocationService();
                if (lDelegate != null) {
                    lastLocation = location;
                    lDelegate.locationHelperGotCoordinate(location.getLatitude(), location.getLongitude(), location.getAltitude());
                    // Once an address has been fetched, it is reported again instead of sending a
                    // new request.
                    if (addressInfo == null){
                        System.out.println("requestAddress 3");
                        requestAddress();
                    } else {
                        lDelegate.locationHelperGotAddressInfo(addressInfo);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d("status", String.valueOf(status));
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d("provider enable",String.valueOf(provider));
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d("provider disable",String.valueOf(provider));
            }
        };

        lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        sListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Each sensor keeps its own smoothed vector. A copy is passed because on the
                    // first reading lowPass returns and keeps that very array as its state.
                    mGravity = lowPass( event.values.clone(), mGravity );
                }
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    mGeomagnetic = lowPass( event.values.clone(), mGeomagnetic );
                }

                if (mGravity != null && mGeomagnetic != null) {
                    float[] R = new float[9];
                    float[] I = new float[9];
                    // getRotationMatrix can fail, for example in free fall, and then no heading is
                    // reported. orientation[0] is the azimuth in radians, and that is what the
                    // delegate receives.
                    if (SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic)) {
                        float[] orientation = new float[3];
                        SensorManager.getOrientation(R, orientation);
                        float azimuth = orientation[0]; // orientation
                        if (lDelegate != null) {
                            lDelegate.locationHelperGotHeading(azimuth);
                        }
                    }
                }
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };

        sManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    }


    /**
     * Returns kilometres from a flat approximation. The longitude difference is scaled by the
     * cosine of the mean latitude; it and the latitude difference are converted from degrees to
     * radians and multiplied by the same constant. The two are combined with hypot and divided by
     * 1000, so one degree of latitude at the equator gives about 111.2.
     */
    public static double getDistance(double lat1, double long1, double lat2, double long2) {
        double distance = 0;
        double x = (long2 - long1) * Math.PI * 6371229 *
                Math.cos((lat1 + lat2) / 2 * Math.PI / 180) / 180;
        double y = (lat2 - lat1) * Math.PI * 6371229 / 180;
        distance = Math.hypot(x, y);// sqrt(x*x + y*y)
        return (distance)/1000;
    }

    public static boolean isLocationEnabled(Context context)
    {

        // API 19 and later expose a single location mode; if the setting cannot be read,
        // locationMode stays 0, which equals LOCATION_MODE_OFF. Older releases list the allowed
        // providers, and an empty list means off.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else{
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


    public Boolean startLocationService() {
        try {
            networkEnable = lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            gpsEnable = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Location location = null;
            // The network provider is preferred, and GPS is used only when network is off. Updates
            // are requested with no minimum time or distance, and the listener removes them after
            // the first fix.
            if (networkEnable) {
                System.out.println("location networkEnable");
                lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, lListener);
                location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }else if (gpsEnable){
                System.out.println("location gpsEnable");
                lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, lListener);
                location = lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            }else{
                System.out.println("location else");
                PackageManager p = context.getPackageManager();
                int accessCoarsePermission = p.checkPermission(
                        "android.permission.ACCESS_COARSE_LOCATION", context.getPackageName());
                int accessFinePermission = p.checkPermission(
                        "android.permission.ACCESS_FINE_LOCATION", context.getPackageName());

                // no location permission or no location provider: offer the location settings
                if ((!(accessCoarsePermission == 0) && !(accessFinePermission == 0))
                        || (!gpsEnable && !networkEnable && !passiveEnable)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.location_permission)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // Yes opens the system location settings. Because the dialog
                                    // is not cancelable, the user must choose one of the two
                                    // buttons to close it.
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    context.startActivity(intent);

                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            /// Because lListener will not be called if not position change, here is for user start app and get coordinate for second time
            if (location != null && lDelegate != null) {
                System.out.println("location already got location");
                lastLocation = location;
                lDelegate.locationHelperGotCoordinate(location.getLatitude(), location.getLongitude(), location.getAltitude());
                requestAddress();
            }

            // Success is returned even when no provider was enabled and only the dialog was shown.
            // False comes only from an exception, such as a SecurityException when location
            // permission is missing.
            didStartLocation = true;
            return true;
        }

        catch(SecurityException e) {

            Log.d("permission error", "startLocationService user not allow location service");
            return false;
        }catch(Exception e){

            Log.d("permission error", "startLocationService user not allow location service deeper");
            return false;
        }

    }

    public void stopLocationService(){
        try {
            lManager.removeUpdates(lListener);
        }  catch(SecurityException e) {
            Log.d("permission error", "stopLocationService user not allow location service");
        }catch(Exception e){
            Log.d("permission error", "stopLocationService user not allow location service deeper");
        }
    }

    public Boolean startCompassService() {

        // The compass counts as started only when both the magnetometer and the accelerometer
        // register. If only the first succeeds, it stays registered until stopCompassService.
        if (sManager.registerListener(sListener, sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI))
        {
            if (sManager.registerListener(sListener, sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)) {
                didStartCompass = true;

                return true;
            }
        }

        return false;
    }

    public void stopCompassService(){
        // Unregisters the listener from every sensor it was registered for.
        sManager.unregisterListener(sListener);
    }
    public void getMeccaAngle() {

        if (!didStartGetMeccaAngle) {
            didStartGetMeccaAngle = true;

            if (!didStartLocation) {
                if (!startLocationService()) {
                    return;
                }

            }
            if (!didStartCompass) {
                if (!startCompassService()) {
                    return;
                }
            }

            // With a fix already known, the angle is computed at once. Otherwise, when a provider
            // is enabled, a timer checks every 500 ms and cancels itself after the first
            // computation. With no provider enabled, nothing is scheduled.
            if (lastLocation != null) {
                calculateMeccaAngle();
            }
            else if (networkEnable || gpsEnable) {
                checkConditionTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (lastLocation != null) {
                            // This runs on the timer's own thread, so in this path the delegate
                            // callback arrives off the main thread.
                            checkConditionTimer.cancel();
                            calculateMeccaAngle();

                        }
                    }
                };
                checkConditionTimer = new Timer();
                checkConditionTimer.schedule(checkConditionTask, 0, 500);
            }
        }
    }
    Timer checkConditionTimer;
    TimerTask checkConditionTask;

    public void getAddressInfo() {
        if (!didStartGetAddress) {
            didStartGetAddress = true;
            if (!didStartLocation) {
                if (!startLocationService()) {
                    return;
                }
            }

            if (lastLocation != null) {
                System.out.println("requestAddress 1");
                requestAddress();
            }
            else if (networkEnable || gpsEnable) {
                addressTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (lastLocation != null) {
                            checkAddressConditionTimer.cancel();
                            System.out.println("requestAddress 2");
                            requestAddress();
                        }
                    }
                };
                checkAddressConditionTimer = new Timer();
                checkAddressConditionTimer.schedule(addressTask, 0, 500);
            }
        }
    }
    Timer checkAddressConditionTimer;
    TimerTask addressTask;
    /**
     * Computes the initial great-circle bearing from lastLocation to the point given by meccaLat
     * and meccaLng. The result is in radians, measured from north towards east, between -π and π,
     * and lastLocation must be non-null. For example, a position due south on the same meridian
     * gives 0.
     */
    private void calculateMeccaAngle() {

        double meccaLng = 39.8167;
        double meccaLat = 21.4167;
        double lambda = (meccaLng - lastLocation.getLongitude()) * Math.PI/180;
        double phi = lastLocation.getLatitude() * Math.PI/180;
        double psi = Math.atan2(Math.sin(lambda)*Math.cos(meccaLat*Math.PI/180), Math.cos(phi)*Math.sin(meccaLat*Math.PI/180) - Math.sin(phi)*Math.cos(meccaLat*Math.PI/180)*Math.cos(lambda));
        if (lDelegate != null) {
            lDelegate.locationHelperGotMeccaDirection(psi);
        }
    }

    /**
     * Sends a reverse-geocode GET with the current locale and lastLocation as "lat,lng";
     * lastLocation must be set. Each call replaces addressConnection. Errors are ignored, so a
     * failed request leaves addressInfo null and the next fix asks again.
     */
    private void requestAddress() {

        // Started network
        addressConnection = new ConnectionHelper();
        addressConnection.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject jsonObj) {

                Log.v("json",String.valueOf(jsonObj));
                if (lDelegate != null) {
                    // The result is cached only when a delegate is set, in line with the rule that
                    // nothing is handled without one.
                    addressInfo = jsonObj;
                    lDelegate.locationHelperGotAddressInfo(jsonObj);
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
            }
        };

        String lang = Locale.getDefault().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", lang);
        params.put("sensor","true");
        params.put("latlng", lastLocation.getLatitude() + "," + lastLocation.getLongitude());

        String url = "https://maps.google.cn/maps/api/geocode/json";
        addressConnection.getRequest(url, params);
    }


    /* Sensor manager */
    float[] mGravity;
    float[] mGeomagnetic;
    static final float ALPHA = 0.25f; // smoothing factor of the low-pass filter

    /**
     * Exponential smoothing done in place: each component moves a quarter of the way towards the
     * new reading, so a stored 10 and a reading of 14 give 11. With no stored state, the input
     * array itself is returned and becomes the state.
     */
    private float[] lowPass( float[] input, float[] output ) {
        if( output == null ) return input;

        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }
}
