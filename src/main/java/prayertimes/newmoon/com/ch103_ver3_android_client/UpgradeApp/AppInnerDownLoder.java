/*
 * Shows a horizontal progress dialog that cannot be cancelled, then a background thread streams
 * the URL into <appName>.apk in the external cache directory and advances the dialog after each
 * chunk. Once the transfer ends, the thread posts back to the UI thread, which closes the dialog
 * and then either starts the installer on the file or shows a failure toast. A partial file is
 * deleted. The context must be an Activity, because the result is posted through runOnUiThread.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.UpgradeApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.widget.Toast;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app inside the app, with a progress dialog that can't be
 * dismissed (the forced update), then opens the installer on it.
 */
public class AppInnerDownLoder {

    public static void downLoadApk(final Context context, final String url, final String appName) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(appName);
        dialog.setCancelable(false);
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                final File apk = new File(context.getExternalCacheDir(), appName + ".apk");
                // Becomes true only after both streams have closed without error; it decides
                // between deleting and installing.
                boolean done = false;
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength is -1 when the server sends no length.
                    int total = connection.getContentLength();
                    // Math.max keeps the maximum at least 1; with an unknown length (-1) the
                    // maximum becomes 1, and the progress value runs past it.
                    dialog.setMax(Math.max(total, 1));
                    in = connection.getInputStream();
                    out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int read = 0;
                    // Reading stops when read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        read += n;
                        dialog.setProgress(read);
                    }
                    // The streams are closed explicitly inside the try block, so a failure while
                    // flushing on close counts as a failed download. The quiet closes in the
                    // finally block then only matter after an exception.
                    out.close();
                    in.close();
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(out);
                    IOUtils.closeQuietly(in);
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (!done) {
                        // Removes the incomplete file so a truncated APK is never handed to the
                        // installer.
                        apk.delete();
                    }
                }
                // A final copy of the flag is needed so the anonymous Runnable can read it.
                final boolean installable = done;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (installable) {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(install);
                        } else {
                            // Shown in place of the installer when any step failed.
                            Toast.makeText(context, "下载失败,请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }.start();
    }
}
