/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves. The map SDK is a
 * renderer and is not rebuilt: these classes keep what the app gives them and draw its markers,
 * centre and zoom plainly; the info window is kept, not drawn (nothing in the app opens it). Only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
