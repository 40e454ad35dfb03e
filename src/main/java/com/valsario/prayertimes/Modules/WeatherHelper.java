/*
 * Requests a city's forecast through ConnectionHelper and passes the parsed days to
 * completionListener. getWeatherInfo installs an anonymous ConnectionHelperListener, then starts
 * the GET with the city as its only request entry. When JSON arrives, parseDays turns its "days"
 * array into at most seven maps of min, max and code. The listener gets them with the answer's
 * "city" value, or with the requested name if that key is missing. completionListener is read only
 * when the answer comes back, so it must be set by then.
 */
package com.valsario.prayertimes.Modules;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches a city's forecast from the weather service:
 * GET WEATHER_URL?city=<name> answers {"city": name, "days": [{"min", "max", "code"}, ...]},
 * today first, up to seven days.
 */
public class WeatherHelper {

    public static final String WEATHER_URL = "http://weather-api.example/forecast";

    public WeatherHelperListener completionListener;

    /**
     * The listener is called off the UI thread, and only when a forecast arrives.
     */
    public void getWeatherInfo(final String cityName) {
        // A null or empty name returns at once, so no request is made and the listener is never
        // called.
        if (cityName == null || cityName.length() == 0) {
            return;
        }
        ConnectionHelper cHelper = new ConnectionHelper();
        cHelper.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject jObject) {
                ArrayList<HashMap<String, String>> days = parseDays(jObject);
                if (days.size() > 0 && completionListener != null) {
                    completionListener.gotWeather(jObject.optString("city", cityName), days);
                }
            }

            @Override
            public void connectionGotError(int responseCode) {
            }
        };
        HashMap<String, String> info = new HashMap<>();
        info.put("city", cityName);
        cHelper.getRequest(WEATHER_URL, info);
    }

    static ArrayList<HashMap<String, String>> parseDays(JSONObject jObject) {
        ArrayList<HashMap<String, String>> days = new ArrayList<>();
        JSONArray arr = jObject.optJSONArray("days");
        if (arr == null) {
            return days;
        }
        try {
            for (int i = 0; i < arr.length() && i < 7; i++) {
                JSONObject d = arr.getJSONObject(i);
                HashMap<String, String> day = new HashMap<>();
                // A day missing min or max throws, which ends the loop; the days already parsed
                // are still returned, e.g. a bad second day leaves a one-day list.
                day.put("min", d.getString("min"));
                day.put("max", d.getString("max"));
                day.put("code", d.optString("code", "na"));
                days.add(day);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return days;
    }
}
