package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the app's update server for the latest version. It answers with plain text,
 * "<versionName> <apkUrl>", the same text v3's UpgradeService reads.
 */
public class ConnectionHTTPSHelper {

    public static final String VERSION_URL = "https://www.app-updates.example/app/";

    public ConnectionHTTPSHelperListener completionListener;
    private Context context;

    public ConnectionHTTPSHelper(Context context) {
        this.context = context;
    }

    /**
     * Fetches the text on a background thread. The listener is called on the main thread: the
     * trimmed text, or connectionGotError for any failure, a status other than 200 or an empty body.
     */
    public void getVersionNumber() {
        new Thread(new Runnable() {
            public void run() {
                String result = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(VERSION_URL).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(5000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = ConnectionHelper.getStringFromInputStream(connection.getInputStream()).trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String text = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (completionListener == null) {
                            return;
                        }
                        if (text != null && text.length() > 0) {
                            completionListener.connectionGotObject(text);
                        } else {
                            completionListener.connectionGotError();
                        }
                    }
                });
            }
        }).start();
    }
}
