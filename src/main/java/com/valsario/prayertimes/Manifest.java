/*
 * Constant permission names: a JPush message permission in the app package, and the status bar
 * service permission.
 */
package com.valsario.prayertimes;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valsario.prayertimes.permission.JPUSH_MESSAGE";
        public static final String STATUS_BAR_SERVICE="android.permission.STATUS_BAR_SERVICE";
    }
}
