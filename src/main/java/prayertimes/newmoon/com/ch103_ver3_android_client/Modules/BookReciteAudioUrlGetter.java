/*
 * Fetches text from a fixed HTTP folder URL on a background task and hands each result to a
 * caller's Handler.Callback, retrying a bad status through a one-second timer.
 * getReciterAudioFolderURl stores the callback, starts the timer and launches URLAsyncTask.
 * doInBackground sets needRetry on a non-200 status, and onPostExecute delivers the result string
 * and then clears isDownloading. The timer's next tick sees the cleared flag and either restarts
 * the fetch or cancels itself, so the callback receives one message per attempt, failed ones
 * included.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class BookReciteAudioUrlGetter {
    private Timer retryTimer;
    private TimerTask retryTimerTask;
    private URLAsyncTask urlAsyncTask;
    private Handler.Callback urlCallback;
    /**
     * Retries are granted while currentRetryNumber is at most this value, so with 3 a failing
     * server is tried up to five times: counts 0, 1, 2 and 3 each grant a retry, and at count 4
     * the counter resets to 0 and retrying stops.
     */
    private int maxRetryCount = 3;
    /**
     * Set after the task is launched and cleared in onPostExecute once the callback has run; while
     * true, new calls return at once with only the callback replaced.
     */
    private boolean isDownloading = false;
    private int currentRetryNumber;
    /**
     * Written by the background task and read on the timer thread; true means the last attempt got
     * a non-200 status and retries remained.
     */
    private boolean needRetry;


    public BookReciteAudioUrlGetter()
    {
        this.maxRetryCount = 3;
        this.currentRetryNumber = 0;
        this.needRetry = false;
    }

    /**
     * The callback is stored before the busy check, so a call made during a fetch redirects the
     * pending result to the new callback without starting a second request.
     */
    public void getReciterAudioFolderURl(Handler.Callback callback)
    {
        this.urlCallback = callback;
        if (this.isDownloading)
            return;

        // Each tick waits while a fetch is in flight; after that it either consumes a pending retry
        // by clearing the flag and restarting the fetch, or it cancels this timer.
        retryTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isDownloading)
                    return;
                if (needRetry)
                {
                    needRetry = false;
                    retryTimer.cancel();
                    retryTimerTask.cancel();
                    getReciterAudioFolderURl(urlCallback);
                }
                else
                {
                    retryTimer.cancel();
                    retryTimerTask.cancel();
                }
            }
        };
        retryTimer = new Timer();
        // The first tick runs after 1000 ms, then every 1000 ms.
        retryTimer.schedule(retryTimerTask, 1000, 1000);


        URL downloadURL = null;
        try {
            downloadURL = new URL("http://www.quran-app.example/quran_qudio_download_folder_mp3/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        urlAsyncTask = new URLAsyncTask();
        urlAsyncTask.execute(downloadURL.toString());
        // The flag is set right after execute, well before the first tick at 1000 ms, so that tick
        // waits for the result instead of cancelling the timer.
        this.isDownloading = true;
    }

    /**
     * Cancels only the retry timer; a task already running still calls the callback when it
     * finishes.
     */
    public void stop()
    {
        if (this.retryTimer != null)
            this.retryTimer.cancel();
        if (this.retryTimerTask != null)
            this.retryTimerTask.cancel();
    }

    /**
     * The result string is the response body, or "Server returned HTTP <code> <message>" when the
     * status is not 200 or the request fails (code 0).
     */
    private class URLAsyncTask extends AsyncTask<String, Integer, String> {


        public URLAsyncTask()
        {

        }

        @Override
        protected String doInBackground(String... params) {

            StringBuilder sb = new StringBuilder();

            HttpURLConnection conn = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    if (currentRetryNumber <= maxRetryCount)
                    {
                        // 重試
                        currentRetryNumber ++;
                        needRetry = true;


                    }
                    else
                    {

                        currentRetryNumber = 0;
                        needRetry = false;

                    }
                    // expect HTTP 200 OK
                    return "Server returned HTTP " + conn.getResponseCode()
                            + " " + conn.getResponseMessage();
                }
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;

                while ((line = reader.readLine())!= null) {
                    sb.append(line);
                }

                return sb.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure is reported with code 0 and sets no retry, so the timer cancels
                // itself on its next tick.
                return "Server returned HTTP 0 " + e.getMessage();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Reached only after a MalformedURLException, in which case the callback receives a
            // message whose obj is null.
            return null;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Message msg = new Message();
            msg.obj = s;
            // onPostExecute runs on the main thread, and the callback is called before
            // isDownloading is cleared, so a call back into getReciterAudioFolderURl from inside
            // it returns early.
            urlCallback.handleMessage(msg);



            isDownloading = false;
        }
    }

}
