/*
 * Asks the system connectivity service, reached through the global MyApp.app context, whether an
 * active network exists and is connected.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;

public class NetworkUtils {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return info != null && info.isConnected();
    }
}
