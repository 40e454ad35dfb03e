package com.valsario.prayertimes.Modules;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives a city's forecast: one map per day, today first, with "min", "max" (degrees Celsius)
 * and "code" (the weather_icon_<code> drawable).
 */
public abstract class WeatherHelperListener {
    public abstract void gotWeather(String cityName, ArrayList<HashMap<String, String>> days);
}
