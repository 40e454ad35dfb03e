/*
 * Reads device and locale facts from the platform: the Settings.Secure ANDROID_ID, manufacturer
 * plus model, the OS release string, and the default locale's country as an English name and as
 * its code.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class DeviceInfoHelper {

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCountry() {
        return Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
