/*
 * Callbacks through which TMSimpleDownloader reports what happens to each download request it
 * handles.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import java.io.File;
import java.net.URL;

public interface TMSimpleDownloaderDelegate {
    //start
    void tmSimpleDownloaderStart(URL url);

    //stop
    void tmSimpleDownloaderStop();

    //previous task not finished
    void tmSimpleDownloaderPreviousTaskNotFinished();

    /**
     * Called on the main thread from progress updates, once progress reaches 100.
     */
    void tmSimpleDownloaderDownloadComplete(URL url, File downloadFile);

    /**
     * Called from the background download thread, after the retry limit is passed or on an
     * exception.
     */
    void tmSimpleDownloaderDownloadFail(URL url);
}
