/*
 * Callbacks of a file download: success or failure with status code and file, plus byte progress.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import java.io.File;

public interface DownLoadResponseListener {
    void onDownLoadSuccess(int responseCode, File file);

    void onDownLoadFailure(int responseCode, File file);

    void onDownLoadProgress(long bytesWritten, long totalSize);
}
