package com.valsario.prayertimes.Modules;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;

/**
 * Fixed settings of the earlier version: the WeChat ids and share texts (the same as v3's
 * UserConfigurations) and the prayer names.
 */
public class UserConfiguration {

    public static String Wei_Xin_ID = UserConfigurations.WeiXinID();
    public static String Wei_Xin_Share_This_App_Title = UserConfigurations.WeiXinShareThisAppTitle();
    public static String Wei_Xin_Share_This_App_Content = UserConfigurations.WeiXinShareThisAppContent();
    public static String Wei_Xin_Share_This_App_URL = UserConfigurations.WeiXinShareThisAppURL();

    /** The seven lowercase names, in the order of the day; the prayer-time maps use them as keys. */
    public static String[] prayerNames = {"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"};

    /**
     * The string resource of a lowercase prayer name.
     */
    public static int getPrayerNameID(String prayerName) {
        return PrayerDisplayHelper.convertPrayerNameWithStringID(prayerName);
    }
}
