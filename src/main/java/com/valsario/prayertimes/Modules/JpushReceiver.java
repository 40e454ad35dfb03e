/*
 * Receives JPush broadcasts and branches on the intent action: registration is ignored, custom
 * messages and received notifications are only printed, and an opened notification launches
 * MainMenuActivity. Any other action is printed as unhandled.
 */
package com.valsario.prayertimes.Modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.valsario.prayertimes.Activities.MainMenuActivities.MainMenuActivity;

public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
    	System.out.println("---------777-------onReceive - "  + intent.getAction());
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// registration events need no handling
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("-------777---------收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("---------777----------收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("-------777------用户点击打开了通知");

			// A receiver's Context is not an Activity, so starting one needs
			// FLAG_ACTIVITY_NEW_TASK; the "jpush" extra is passed along with the launch.
			Intent ii = new Intent(context, MainMenuActivity.class);
			ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ii.putExtra("jpush", "103");
			context.startActivity(ii);
		} else {
			System.out.println("--------777--------Unhandled intent - " + intent.getAction());
		}
	}

}
