/*
 * Enqueues the APK URL with the system DownloadManager. The file is saved as <appName>.apk in the
 * app's external Downloads folder, and its notification stays after completion. A receiver on the
 * application context waits for the completion broadcast carrying this download id, unregisters
 * itself, and starts the installer on the file's URI. The id is returned to the caller.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.UpgradeApp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a new version of the app through Android's download manager, then opens the
 * installer on the downloaded APK.
 */
public class DownLoadApk {

    public static long download(Context context, String url, String updateInfo, String appName) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(appName);
        request.setDescription(updateInfo);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        final long id = manager.enqueue(request);

        // The application context keeps the receiver registered even if the calling activity
        // finishes before the download does.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The completion broadcast is sent for every download in the system, so broadcasts
                // for other ids are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistering at the first matching broadcast makes the installer start at most
                // once.
                c.unregisterReceiver(this);
                // A null result means the download did not produce a file, and then nothing is
                // launched, although the receiver is already gone.
                Uri apk = manager.getUriForDownloadedFile(id);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apk, "application/vnd.android.package-archive");
                    // The read grant lets the installer open the download's content URI.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    c.startActivity(install);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return id;
    }
}
