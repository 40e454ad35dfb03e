/*
 * Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata), which no registry serves. An
 * analytics service is not rebuilt here: the calls are written to the log. Only the members the
 * app calls.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label, Map params) {
        Log.d(TAG, "event " + eventId + " " + label + " " + params);
    }
}
