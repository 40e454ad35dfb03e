package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The splash advertisement's cache: the image of the current ad in the app's files and its link in
 * the settings, for the splash screen to show at the next start.
 */
public class SplashView {
    public static final String PREFS = "splash";
    public static final String KEY_IMAGE_PATH = "splash_image_path";
    public static final String KEY_GOTO_URL = "splash_goto_url";

    /** Downloads the ad image in the background; once it is stored, saves its path and the link. */
    public static void updateSplashData(final Context context, final String imageUrl, final String gotoUrl) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir(), "splash_" + Math.abs(imageUrl.hashCode()));
                try (InputStream in = new URL(imageUrl).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    return;
                }
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                prefs.edit().putString(KEY_IMAGE_PATH, file.getAbsolutePath()).putString(KEY_GOTO_URL, gotoUrl).apply();
            }
        }.start();
    }
}
