/*
 * Defines permission name strings as constants nested in a permission class, for reference
 * elsewhere in code.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.valsario.prayertimes.permission.JPUSH_MESSAGE";
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
