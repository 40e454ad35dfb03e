/*
 * Callback with one method for a granted result and one for a denied result.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

public interface RequestPermissionCallBack {
    void granted();
    void denied();
}
