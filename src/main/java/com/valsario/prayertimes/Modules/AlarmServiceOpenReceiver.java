/*
 * Starts AlarmIntentService whenever it receives a broadcast, and the service's start rebuilds the
 * upcoming week of reminders.
 */
package com.valsario.prayertimes.Modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmServiceOpenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, AlarmIntentService.class);
        context.startService(i);
    }
}
