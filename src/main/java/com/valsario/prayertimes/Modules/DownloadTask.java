/*
 * Runs a single GET off the main thread. doInBackground uses only urls[0], with 10-second connect
 * and read timeouts, and copies the body in 4 KB chunks into a temp file. It returns the file's
 * path, or null on failure. onPostExecute then runs on the main thread and passes a non-null path
 * on.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a new file in the cache folder. On success completionListener gets the
 * file's absolute path; a failed download leaves no file and calls nothing.
 */
public class DownloadTask extends AsyncTask<String, Void, String> {

    public DownloadListener completionListener;
    private Context context;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        File file = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A non-200 reply returns before any file is made.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // createTempFile picks a fresh name with the prefix download and the default .tmp
            // suffix, so downloads never overwrite each other.
            file = File.createTempFile("download", null, context.getCacheDir());
            // Try-with-resources closes both streams before the path is returned, so the file is
            // complete when the listener sees it.
            try (InputStream is = connection.getInputStream();
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed so the cache keeps no truncated download.
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null && completionListener != null) {
            completionListener.downloadFinished(path);
        }
    }
}
