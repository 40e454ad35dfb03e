/*
 * Reports usage events in two ways: a GET request to the tracking endpoint, and a TCAgent call.
 * The request URL carries the event title, an optional subtitle, the device's ANDROID_ID, the last
 * saved country code and city name, and any extra key/value pairs. The page helpers send
 * Enter_Page and Leave_Page with a page_name pair, then notify TCAgent of the page start or end.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.provider.Settings;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class TrackDataHelper {

    public static void sectionStart(Context context) {
        trackEvent(context, "Launch");
        TCAgent.init(context);
    }

    public static void trackPageBegin(Context context, String pageName) {
        HashMap<String, String> info = new HashMap<>();
        info.put("page_name", pageName);
        trackEvent(context, "Enter_Page", null, info);
        TCAgent.onPageStart(context, pageName);
    }

    public static void trackPageEnd(Context context, String pageName) {
        HashMap<String, String> info = new HashMap<>();
        info.put("page_name", pageName);
        trackEvent(context, "Leave_Page", null, info);
        TCAgent.onPageEnd(context, pageName);
    }

    public static void trackEvent(Context context, String title) {
        trackEvent(context, title, null, null);
    }

    public static void trackEvent(Context context, String title, String subtitle, HashMap<String, String> info) {
        String subtitlePart;
        // With subtitle "daily" the path ends in "Title/daily/?", while a null or empty subtitle
        // gives "Title/?".
        if (subtitle != null) {
            if (subtitle.equals("")) {
                subtitlePart = "?";
            } else {
                subtitlePart = subtitle + "/?";
            }
        } else {
            subtitlePart = "?";
        }
        String base = "http://api.prayer-sync.example/track/";
        String url = base + title + "/" + subtitlePart;
        String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        // The query starts with "&" straight after "?", for example "?&id_for_vender=...".
        String infoStr = "&id_for_vender=" + android_id;

        String cCodeStr = UserSettingsManager.getLatestCountryCode(context);
        String cityName = UserSettingsManager.getLatestCityName(context);
        infoStr = infoStr + "&country_code=" + cCodeStr + "&city_name=" + cityName;
        if (info != null) {
            // Extra pairs follow HashMap order, so their order in the URL can vary between calls.
            for (String key: info.keySet()) {
                String value = info.get(key);
                infoStr = infoStr + "&" + key + "=" + value;
            }
        }
        url = url + infoStr;
        ConnectionHelper cHelper = new ConnectionHelper();
        HashMap<String, String> requestInfo = new HashMap<String, String>();
        cHelper.getRequest(url, requestInfo);
        // TCAgent receives the raw title, subtitle and info, including nulls, not the built URL.
        TCAgent.onEvent(context, title, subtitle, info);
    }
}
