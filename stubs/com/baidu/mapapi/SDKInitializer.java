/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves. The map SDK is a
 * renderer and is not rebuilt: these classes keep what the app gives them (markers, centre, zoom,
 * info window) and draw it plainly. Only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
