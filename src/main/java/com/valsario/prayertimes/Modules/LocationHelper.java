/*
 * Finds the device position once and turns it into a compass heading, a bearing toward Mecca and a
 * geocoded address, reporting each through LocationHelperDelegate. startLocationService registers
 * a location listener and seeds lastLocation from the last known fix; the listener removes its
 * updates after the first new fix. getMeccaAngle and getAddressInfo each do work only on their
 * first call per instance: if lastLocation is already set they compute at once, otherwise a Timer
 * polls lastLocation every 500 ms and then calls calculateMeccaAngle or requestAddress on the
 * timer thread. The compass part low-pass filters accelerometer and magnetometer readings and
 * reports azimuth in radians. Set lDelegate before starting anything, because a coordinate
 * produced earlier is not sent again.
 */
package com.valsario.prayertimes.Modules;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.valsario.prayertimes.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocationHelper {
	private Activity activity;
//	location related
	private Context context;
	private LocationManager lManager;
	private LocationListener lListener;
//	indicate if the phone support each provider
	public boolean networkEnable;
    public boolean gpsEnable;
    /**
     * Never assigned in this class, so it stays false unless a caller sets it; it is read only by
     * the permission dialog check in startLocationService.
     */
    public boolean passiveEnable;
//	hold the last coordinate
	Location lastLocation;
//	flag to indicate whether the phone can detect coordinate at the moment
	Boolean didStartLocation = false;
	
// compass related
	private SensorManager sManager;
	private SensorEventListener sListener;
//	flag to indicate whether compass has started
	Boolean didStartCompass = false;
//	flag to indicate whether startGetAddress
	Boolean didStartGetAddress = false;
//	flag to indicate the whether have called getMeccaAngle
	Boolean didStartGetMeccaAngle = false;
	
//	timer to continually check whether the angle is avaliable
	Timer checkConditionTimer;
	TimerTask checkConditionTask;
	
	/**
	 * Waits for a fix on behalf of getAddressInfo, apart from checkConditionTimer, so
	 * stopCompassService cancels only the Mecca wait and not this one.
	 */
	Timer checkAddressConditionTimer;
	TimerTask addressTask;
	
	/**
	 * Receives every result; each callback checks it for null, so results produced while it is
	 * null are dropped.
	 */
	public LocationHelperDelegate lDelegate;
	
	ConnectionHelper addressConnection;
	JSONObject addressInfo;
	
	public LocationHelper(Context c)
	{
		context = c;
		Log.d("enter location", "enter location");
		// Single-shot: the first fix removes the updates, so later movement is not tracked unless
		// startLocationService is called again.
		lListener = new LocationListener()		
	    {
	    	public void onLocationChanged(Location location) 
			{
	    		stopLocationService();
	    		
	    		// The polling timers wait on lastLocation, so it is kept with or without a delegate.
	    		lastLocation = location;
//	    		send back coordinate info
	    		if(lDelegate != null)
	    		{
	    			lDelegate.locationHelperGotCoordinate(location.getLatitude(), location.getLongitude(), location.getAltitude());
	    		}
		  	}
			
			public void onProviderDisabled(String provider){
				Log.d("provider disable", String.valueOf(provider));
			}
		
			public void onProviderEnabled(String provider){
				Log.d("provider enable", String.valueOf(provider));
			}
		
			public void onStatusChanged(String provider, int status, Bundle extras){
				Log.d("status", String.valueOf(status));
			}
	    };
//	    set location manager
	    lManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	    
	    // Both sensors feed this one listener; a heading is sent only after each sensor has
	    // delivered at least one reading, and then on every later event from either.
	    sListener = new SensorEventListener()
	    {

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}

			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		            // Cloned because lowPass keeps the first array it gets as its filter state,
		            // and the sensor framework may reuse event.values.
		            mGravity = lowPass(event.values.clone(), mGravity);  
		        }
		        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
		            mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);  
		        }
		 
		        if (mGravity != null && mGeomagnetic != null) {
		            float R[] = new float[9];
		            float I[] = new float[9];
		            // Returns false when the readings cannot define an orientation, for example in
		            // free fall; then no heading is sent for this event.
		            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
		 
		            if (success) {
		                float orientation[] = new float[3];
		                SensorManager.getOrientation(R, orientation);
		                
//		                get azimut (radians)
		                float azimut = orientation[0];
		                
//		                send result back
		                if(lDelegate != null)
		                {
		                	lDelegate.locationHelperGotHeading(azimut);
		                }
		            }
		        }
			}
	    	
	    };
	    sManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
	}
	
	/**
	 * Flat-earth approximation: the first term is the east-west span, the longitude difference
	 * shrunk by the cosine of the mean latitude, and the second is the north-south span, both in
	 * metres, combined by Pythagoras and returned in kilometres. For two points one degree of
	 * latitude apart on one meridian, the first term is 0 and the second is π × 6371229 / 180 ≈
	 * 111199 m, giving about 111.2 km.
	 */
	public static double getDistance(double lat_1, double lon_1, double lat_2, double lon_2){
		double earthRadius = 6371229; //meters
	    double lat_diff = (lon_2-lon_1)*Math.PI*earthRadius*Math.cos(((lat_1+lat_2)/2.0)*Math.PI/180.0)/180.0;
	    double lon_diff = (lat_2-lat_1)*Math.PI*earthRadius/180.0;
	 
	    double distance = Math.hypot(lat_diff, lon_diff)/1000;
	    return distance;
	}
	
	
	/**
	 * method to check whether location service is enable for Android os before KITKAT
	 * for Android os after KITKAT, it is designed for check location setting mode, which 
	 * could be off, gps only, wifi and gps and high accuracy
	 */
	public static boolean isLocationEnabled(Context context){
	    // Starting at 0, which is LOCATION_MODE_OFF, a missing setting makes the method report
	    // location as disabled.
	    int locationMode = 0;
	    String locationProviders;
	 
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        try {
	            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
	        } catch (Settings.SettingNotFoundException e) {
	            e.printStackTrace();
	        }
	 
	        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	 
	    }else{
	        // Before KITKAT this setting is a comma-separated list of allowed providers; any
	        // non-empty list counts as enabled.
	        locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        return !TextUtils.isEmpty(locationProviders);
	    }
	 
	}
	
//	los location service to detect geopraphy location
	public Boolean startLocationService()
	{
		// Network is preferred over GPS and only one is requested; a minimum time and distance of
		// 0 ask for updates as often as the provider gives them. Returns true whenever no
		// SecurityException occurs, even with no provider enabled, so callers also check
		// networkEnable and gpsEnable.
		try {
			
//			check if each provider is available
			networkEnable = lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			gpsEnable = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			Location lct = null;
			if(networkEnable)
			{
				lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,(long) 0, (float) 0, lListener);
				// The cached fix, which may be stale or null, gives callers a position before the
				// first update arrives.
				lct = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			}
			else if(gpsEnable)
			{
				lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long) 0, (float) 0, lListener);
				lct = lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			}
			else 
			{
//				alert
				PackageManager pm = context.getPackageManager();
				int hasCoarsePermission = pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
				int hasFinePermission = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
				// In this branch both provider flags are false, so the dialog shows unless
				// passiveEnable was set true and at least one location permission is granted
				// (PERMISSION_GRANTED is 0).
				if((hasCoarsePermission != 0 && hasFinePermission !=0) || (!gpsEnable && !networkEnable && !passiveEnable))
				{
					// Showing a dialog needs an Activity context; Yes opens this app's system
					// details settings page, No only closes the dialog.
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
					aBuilder.setMessage(R.string.location_permission_message)
						.setCancelable(false)
						.setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", context.getPackageName(), null);
								intent.setData(uri);
								context.startActivity(intent);
								
								dialog.cancel();
							}
						})
						.setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});
						AlertDialog alertDialog = aBuilder.create();
						alertDialog.show();
				}
			}
			
//			return last location
			if(lct != null)
			{
				// Kept with or without a delegate, as in onLocationChanged.
				lastLocation = lct;
			}
			if(lct != null && lDelegate != null)
			{
				lDelegate.locationHelperGotCoordinate(lct.getLatitude(), lct.getLongitude(), lct.getAltitude());
			}
			// Set only when a provider was enabled and updates were requested. Later
			// callers then skip startLocationService.
			didStartLocation = networkEnable || gpsEnable;
			return true;

		} catch (SecurityException e) {
			Log.d("permission error", "user not allow location service");		
			return false;
		}

	}
	
	public void stopLocationService()
	{
		try {
			lManager.removeUpdates(lListener);
		} catch (SecurityException e) {
			Log.d("permission error", "user not allow location service");		
		}
		
	}
	
	public Boolean startCompassService()
	{
		// Both sensors must register. The && skips the accelerometer if the magnetometer fails,
		// and if only the accelerometer fails the magnetometer stays registered while false is
		// returned.
		if (sManager.registerListener(sListener, sManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI)
                && sManager.registerListener(sListener, sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI))
        {
        	didStartCompass = true;
        	return true;
        }
		else 
		{
			return false;			
		}
	}
	
	public void stopCompassService()
	{
		// Removes the listener from every sensor it was registered for.
		sManager.unregisterListener(sListener);
		// The wait for a fix that getMeccaAngle started with the compass ends with it too.
		if(checkConditionTimer != null)
		{
			checkConditionTimer.cancel();
		}
	}
	
	public void getMeccaAngle()
	{
		// didStartGetMeccaAngle is never reset, so only the first call on an instance does
		// anything.
		if(didStartGetMeccaAngle == false)
		{
			didStartGetMeccaAngle = true;
//			start location service
			if(didStartLocation || startLocationService())
			{
//				start compass service
				if(didStartCompass || startCompassService())
				{
//					calculate direction
					if(lastLocation != null)
					{
						calculateMeccaAngle();
					}
					else if(networkEnable || gpsEnable)
					{
						checkConditionTask = new TimerTask() {
							
							@Override
							public void run() 
							{
								if(lastLocation != null)
								{
									// Cancelling inside run lets the current run finish, so
									// calculateMeccaAngle is called once, on the Timer thread
									// rather than the main thread; delegates that touch views must
									// switch threads.
									checkConditionTimer.cancel();
									calculateMeccaAngle();
								}
							}
						};
						checkConditionTimer = new Timer();
						// Runs at once and then every 500 ms until a fix appears or
						// stopCompassService cancels it.
						checkConditionTimer.schedule(checkConditionTask, 0, 500);
					}
				}
			}
		}
		
	}
	public void getAddressInfo()
	{
		if(didStartGetAddress == false)
		{
			didStartGetAddress = true;
	//		start location service
			if(didStartLocation || startLocationService())
			{
	//			if have location
				if(lastLocation != null)
				{
					requestAddress();
				}
				else if(networkEnable || gpsEnable)
				{
					addressTask = new TimerTask() {
						
						@Override
						public void run() 
						{
							if(lastLocation != null)
							{
								// Same single-shot pattern as in getMeccaAngle, so requestAddress
								// also runs on the Timer thread; only a fix ends this wait.
								checkAddressConditionTimer.cancel();
								requestAddress();
							}
						}
					};
					checkAddressConditionTimer = new Timer();
					checkAddressConditionTimer.schedule(addressTask, 0, 500);
				}
			}
		}
	}
	private void calculateMeccaAngle()
	{
//		calculate angle between mecca
		double meccaLatitude = 21.4167;
		double meccaLongitude = 39.8167;
		
		// Initial great-circle bearing from lastLocation to the fixed point, in radians clockwise
		// from true north, within -π to π. Example: from a point due south on the same longitude,
		// Δλ = 0, so the first atan2 argument is 0 and the second is sin(φ2 − φ1) > 0, giving 0,
		// straight north.
		double r_delta_lon=(meccaLongitude-lastLocation.getLongitude())*Math.PI/180;
		double r_lat2=meccaLatitude*Math.PI/180;
		double r_lat1=lastLocation.getLatitude()*Math.PI/180;
		 
		double ad=Math.atan2(Math.sin(r_delta_lon)*Math.cos(r_lat2),
		          Math.cos(r_lat1)*Math.sin(r_lat2)-
		          Math.sin(r_lat1)*Math.cos(r_lat2)*Math.cos(r_delta_lon));
		
//		send result back
		if(lDelegate != null)
		{
			lDelegate.locationHelperGotMeccaDirection(ad);
		}
	}
	private void requestAddress()
	{
		// A new ConnectionHelper per request; its listener forwards the JSON reply, and an error
		// produces no delegate call.
		addressConnection = new ConnectionHelper();
		addressConnection.completionListener = new ConnectionHelperListener() {
			
			public void connectionGotData(JSONObject json) 
			{
				Log.v("json", String.valueOf(json));
//				send result back
				if(lDelegate != null)
				{
					lDelegate.locationHelperGotAddressInfo(json);
				}
			}
			
			public void connectionGotError(int errorCode) 
			{
				
			}
		};
		// The locale string, such as en_US, sets the reply language; latlng is
		// "latitude,longitude" in decimal degrees.
		String lanStr = Locale.getDefault().toString();
		String url = "https://maps.google.cn/maps/api/geocode/json";
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("language", lanStr);
		info.put("sensor", "true");
		info.put("latlng", String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude()));
		
		addressConnection.getRequest(url, info);
	}
	/**
	 * Filter state for each sensor, null until that sensor's first reading; the compass waits for
	 * both.
	 */
	float[] mGravity;
    float[] mGeomagnetic;

    /**
     * Smoothing factor: each reading moves the filtered value a quarter of the way toward it.
     */
    static final float ALPHA = 0.25f; 

    // low-pass filter to smooth the sensor readings
    private float[] lowPass( float[] input, float[] output ) {  
        // The first reading becomes the state as is. Later readings update output in place: with
        // output 10 and input 20 it becomes 10 + 0.25 × 10 = 12.5.
        if ( output == null ) return input;  

        for ( int i=0; i<input.length; i++ ) {  
            output[i] = output[i] + ALPHA * (input[i] - output[i]);  
        }  
        return output;  
    }
}
