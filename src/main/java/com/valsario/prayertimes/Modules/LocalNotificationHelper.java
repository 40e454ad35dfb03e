/*
 * Schedules prayer notifications as AlarmManager alarms that broadcast to AlarmReceiver.
 * scheduleNotifications first cancels the alarms whose request codes were saved last time, sets
 * one alarm per entry with codes counting up from requestCodeStart, then saves the new codes
 * through UserSettingsManager. cancelAllAlarms rebuilds matching PendingIntents from that saved
 * list. getNotification builds the Notification that scheduleNotification delivers after a delay.
 */
package com.valsario.prayertimes.Modules;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LocalNotificationHelper {

	/**
	 * Base request code: scheduleNotifications uses requestCodeStart + i and scheduleNotification
	 * uses requestCodeStart - 1, so with 0 the single alarm's -1 stays clear of 0, 1, 2 and so on.
	 */
	public static int requestCodeStart = 0;
	
	public static int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
	
	/**
	 * The delay is in milliseconds on the elapsed-realtime clock, so wall-clock changes do not
	 * shift it; a repeat call replaces the earlier alarm because the request code and intent
	 * match.
	 */
	public static void scheduleNotification(Context context, Notification notification, int delay) {
	    Intent notificationIntent = new Intent(context, AlarmReceiver.class);
	    notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_ID, 1);
	    notificationIntent.putExtra(AlarmReceiver.NOTIFICATION, notification);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCodeStart - 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    long futureInMillis = SystemClock.elapsedRealtime() + delay;
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
	}
	
	public static void scheduleNotifications(Context context, ArrayList<HashMap<String,Object>> infoArray){
		cancelAllAlarms(context);
		String[] prayerNames = new String[]{"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"};
		ArrayList<HashMap<String, Object>> alarms = new ArrayList<HashMap<String,Object>>();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Log.v("schedule info", String.valueOf(infoArray));
		// Each entry must hold a String "content_text", a Date "date" and a String "name", the
		// name lowercased before it rides as an extra; FLAG_UPDATE_CURRENT makes a reused request
		// code carry the new extras.
		for (int i = 0; i< infoArray.size(); i++){
			HashMap<String,Object> info = infoArray.get(i);
			String ct = (String) info.get("content_text");
			Date d = (Date) info.get("date");
			String name = ((String)info.get("name")).toLowerCase();
			Intent notificationIntent = new Intent(context, AlarmReceiver.class);
		    notificationIntent.putExtra(AlarmReceiver.Notification_Prayer_Name, name);
		    notificationIntent.putExtra(AlarmReceiver.Notification_Date, d);
		    notificationIntent.putExtra(AlarmReceiver.Notification_Subtitle, ct);
		    Integer pID = requestCodeStart + i;
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(d);
		    long t = cal.getTimeInMillis();
		    // From API 19 set may defer or batch the alarm, so setExact is used to fire at the
		    // prayer time itself.
		    if (Build.VERSION.SDK_INT >= 19){
		    	alarmManager.setExact(AlarmManager.RTC_WAKEUP, t, pendingIntent);
	        }
	        else{
	        	alarmManager.set(AlarmManager.RTC_WAKEUP, t, pendingIntent);
	        }
		    // The saved id is what cancelAllAlarms needs to rebuild the PendingIntent; the time
		    // and flag are stored alongside it.
		    HashMap<String, Object> alInfo = new HashMap<String,Object>();
		    Log.v("alarm info", "id:" + pID + "  ms:"+ t);
		    alInfo.put("id", pID);
		    alInfo.put("millisecond", t);
		    alInfo.put("padding_flag",PendingIntent.FLAG_UPDATE_CURRENT);
		    alarms.add(alInfo);
		}
		UserSettingsManager.saveAlarmNotifications(context, alarms);
	}
	
	/**
	 * Only the default lights are requested, with the app name as title; below API 16 the older
	 * getNotification call builds it.
	 */
	public static Notification getNotification (Context context, String content) {
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    builder.setContentTitle(context.getString(R.string.app_name));
	    builder.setContentText(content);
	    builder.setSmallIcon(R.drawable.quran_icon_180);
	    builder.setDefaults(Notification.DEFAULT_LIGHTS);
	    return (Build.VERSION.SDK_INT < 16 ? builder.getNotification() : builder.build());
	}
	
	public static void cancelAllAlarms(Context c){
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		ArrayList<HashMap<String,Object>> alarms = UserSettingsManager.getAlarmNotifications(c);
		if (alarms != null){
			for (int i =0; i < alarms.size(); i++){
				int pID = (Integer) alarms.get(i).get("id");
				Intent notificationIntent = new Intent(c, AlarmReceiver.class);
			    // PendingIntent matching ignores extras, so a bare intent to AlarmReceiver with
			    // the saved request code finds the alarm scheduled under that code; a failing
			    // cancel is printed and the loop goes on.
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(c, pID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				try{
					alarmManager.cancel(pendingIntent);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
