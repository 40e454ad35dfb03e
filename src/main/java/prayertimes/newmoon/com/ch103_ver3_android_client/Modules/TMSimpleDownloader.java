package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton that runs at most one download at a time. A non-200 response is retried
 * from a one-second timer until the retry budget runs out.
 */
public class TMSimpleDownloader {

    private TMSimpleDownloadTask downloadTask = null;
    private static final TMSimpleDownloader ourInstance = new TMSimpleDownloader();
    public static TMSimpleDownloader getInstance() {
        return ourInstance;
    }
    private TMSimpleDownloader() {}

    public TMSimpleDownloaderDelegate downloaderDelegate;
    private boolean isDownloading = false;

    private Context context;
    private URL backupURL;
    private File backupFolder;
    private int maxRetryCount = 3;
    /**
     * Counts non-OK responses since the last start. The check is <= maxRetryCount, so with 3, four
     * retries are requested (counter 0→4), and the fifth failure reports fail.
     */
    private int currentRetryNumber = 0;

    /**
     * Set by the background task and read and cleared by the timer thread.
     */
    private boolean needRetry = false;

    private Timer retryTimer;
    private TimerTask retryTimerTask;


    /**
     * Returns silently while a download is running. Otherwise it stores the arguments so the timer
     * can reissue the same request on retry.
     */
    public void startDownloadAndSaveToFolder(Context context, URL url, File saveToFolder) {

        //check whether previous task finished
        if (isDownloading) {
            //still downloading, can not start another task
            return;
        }

        //keep backups
        this.context = context;
        backupURL = url;
        backupFolder = saveToFolder;

        //reset retry count and retry flag
        currentRetryNumber = 0;
        // Reset before the first attempt so each new start gets the full retry budget.
        needRetry = false;

        //start a downloading task
        downloadAndSaveToFolder(context, url, saveToFolder);

        //create a retry timer to reload
        retryTimer = new Timer();

        //create a retry timer task and schedule to run
        retryTimerTask = new TimerTask() {
            // Runs on the Timer thread, not the UI thread.
            @Override
            public void run() {
                //read out the necessary download information
                if (needRetry && !isDownloading) {
                    //reset needRetry flag and download needed resource again
                    needRetry = false;
                    // needRetry is kept while isDownloading is still true, so a later tick
                    // reissues the request.
                    downloadAndSaveToFolder(TMSimpleDownloader.this.context, backupURL, backupFolder);
                }
            }
        };
        //run the retry timer task repeatly
        retryTimer.schedule(retryTimerTask, new Date(), 1000);//every 1 sec
    }

    /**
     * A null folder makes the file land in the app cache directory, named after the last path
     * segment of the URL.
     */
    public void startDownload(Context context, URL url) {
        startDownloadAndSaveToFolder(context, url,null);
    }

    /**
     * Needs a prior start, since downloadTask stays null until the first download begins.
     */
    public void stopDownload() {
        //cancel download task
        downloadTask.cancel(true);

        //cancel the retry timer
        retryTimer.cancel();
        retryTimerTask.cancel();

        //send delegate message
        if (downloaderDelegate != null) {
            downloaderDelegate.tmSimpleDownloaderStop();
        }
    }

    /**
     * params[0] is the URL string and optional params[1] is the output folder. The result is an
     * error message, or null.
     */
    private class TMSimpleDownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private URL downloadURL;
        private String outputPath;


        public TMSimpleDownloadTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            //output file path
            File outputPathFile = null;

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            //run the download task
            try {

                //get the download url from task params
                URL downloadURL = new URL(params[0]);
                this.downloadURL = downloadURL;

                String outputPath;

                //try to get the output file path from task params
                if (params.length > 1) {
                    outputPath = params[1];
                } else {
                    outputPath = null;
                }
                //try to initiate the outputPathFile
                if (outputPath != null) {
                    outputPathFile = new File(outputPath);
                }

                Log.v("url", downloadURL.toString());

                //open a connection
                connection = (HttpURLConnection) downloadURL.openConnection();
                connection.connect();

                //check connection response message

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    //check retry count
                    if (currentRetryNumber <= maxRetryCount) {

                        //update current retry count and set retry flag
                        currentRetryNumber++;
                        needRetry = true;
                    } else {

                        //reset retry count and retry flag
                        currentRetryNumber = 0;
                        needRetry = false;
                        downloadFail(downloadURL);
                    }
                    // The returned message is informational only; onPostExecute does nothing with
                    // it.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // The value is -1 when the server sends no length, and then only 100 is
                // published once the stream ends.
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                String downloadFileName = new File(params[0]).getName();
                String downloadPath = "";

                //check if the outputPathFile is null
                if (outputPathFile != null) {
                    // The second parameter is the folder; the file keeps the URL's last segment.
                    downloadPath = new File(outputPathFile, downloadFileName).getAbsolutePath();
                } else {
                    downloadPath = context.getCacheDir().getAbsolutePath() + "/" + downloadFileName;
                }

                //keep the output path
                this.outputPath = downloadPath;

                output = new FileOutputStream(downloadPath);

                //set the reading buffer's size to 4 KB for speeding up performance
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    // allow canceling with back button
                    if (isCancelled()) {
                        // The cancel path returns null, and finally still closes streams and
                        // clears isDownloading.
                        input.close();
                        isDownloading = false;
                        return null;
                    }

                    // total is a long, so total * 100 cannot overflow. For example, 2048 of 8192
                    // bytes publishes 25.
                    total += count;
                    // Written before the progress is published: at 100 the main thread unzips the
                    // file, which must then be whole.
                    output.write(data, 0, count);
                    // publishing the progress....
                    if (fileLength > 0) {
                        // only if total length is known
                        publishProgress((int) Math.floor((total * 100) / fileLength));
                    }
                }
                if (fileLength <= 0) {
                    // length unknown or zero, report completion when the stream ends
                    publishProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions fail at once with no retry, reporting the stored backupURL.
                downloadFail(backupURL);
                return e.toString();

            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }

                if (connection != null)
                    connection.disconnect();

                // Cleared on every exit path so a later start or retry is accepted.
                isDownloading = false;
            }
            return null;
        }

        //update progress
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Runs on the UI thread. Completion is reported only here, when the published
            // percentage reaches 100.
            if (progress[0] >= 100) {

               downloadComplete(downloadURL, new File(outputPath));
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * A null url does nothing and sends no delegate message.
     */
    private void downloadAndSaveToFolder(Context context, URL url, File saveToFolder) {

        //check whether previous task finished
        if (isDownloading) {

            //send delegate message
            if (downloaderDelegate != null) {
                downloaderDelegate.tmSimpleDownloaderPreviousTaskNotFinished();
            }
        } else if (url != null) {

            //set isDownloading to true
            isDownloading = true;

            //create download task
            downloadTask = new TMSimpleDownloadTask(context);

            //execute download task, passing the output folder when one is given
            if (saveToFolder != null) {
                downloadTask.execute(url.toString(), saveToFolder.getAbsolutePath());
            } else {
                downloadTask.execute(url.toString());
            }
            //send delegate message
            if (downloaderDelegate != null) {
                downloaderDelegate.tmSimpleDownloaderStart(url);
            }
        }

    }

    private void downloadComplete(URL url, File downloadFile) {
        //cancel the retry timer
        retryTimer.cancel();
        retryTimerTask.cancel();

        //send delegate message
        if (downloaderDelegate != null) {
            downloaderDelegate.tmSimpleDownloaderDownloadComplete(url, downloadFile);
        }
    }

    private void downloadFail(URL url) {
        //cancel the retry timer
        retryTimer.cancel();
        retryTimerTask.cancel();

        //send delegate message
        if (downloaderDelegate != null) {
            downloaderDelegate.tmSimpleDownloaderDownloadFail(url);
        }
    }
}
