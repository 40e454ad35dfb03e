/*
 * Sends HTTP requests on new background threads and reports results through completionListener.
 * getRequest appends the map entries as a query string, normalizes the URL, and parses a 200 reply
 * as a JSON object. It calls the listener on the worker thread. postRequest sends a JSON body,
 * accepts any 2xx reply, and calls the listener on the main thread. getStringFromInputStream reads
 * a whole reply as UTF-8 for both paths.
 */
package com.valsario.prayertimes.Modules;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionHelper {

    /**
     * Set this before a request finishes, because each request reads it only when it delivers the
     * result. A null listener drops the result silently.
     */
    public ConnectionHelperListener completionListener;
    public HttpURLConnection connection;
    public String urlString;
    public HashMap<String, String> conditionInfo;

    public ConnectionHelper() {

    }

    /**
     * Callbacks run on the worker thread, not the UI thread. A failed connection (IO) reaches
     * connectionGotError with 0, as in postRequest; URI and JSON failures also reach it with 0.
     */
    public void getRequest(final String url, final HashMap<String, String> info) {
        // These fields only record the latest GET; the worker thread uses the final parameters.
        this.urlString = url;
        this.conditionInfo = info;
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String mURL = url;
                    // Entries are joined in HashMap iteration order with no encoding of their own;
                    // for example, {b=x y} becomes ?b=x y, and the URI step below turns the space
                    // into %20.
                    if (info != null && info.size() > 0) {
                        mURL += "?";
                        String mCdt;
                        List<String> conditions = new ArrayList<String>();
                        for (String s : info.keySet()) {
                            String tempStr = s + "=" + info.get(s);
                            conditions.add(tempStr);
                        }
                        mCdt = TextUtils.join("&", conditions);
                        mURL += mCdt;
                    }
                    URL u = new URL(mURL);
                    // The multi-argument URI constructor quotes characters that are illegal in
                    // each component, and toASCIIString escapes non-ASCII ones. A '&' or '='
                    // inside a value is legal in a query, so it stays as is and splits the
                    // parameter.
                    URI su = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
                    URL u1 = new URL(su.toASCIIString());
                    Log.v("connection helper", u1.toString());
                    connection = (HttpURLConnection) u1.openConnection();
                    connection.setRequestMethod("GET");
                    // Set timeouts
                    connection.setReadTimeout(5000);
                    // Connecting may take up to 10 s and each read up to 5 s; a timeout throws
                    // IOException, which is reported as error 0.
                    connection.setConnectTimeout(10000);
                    int responseCode = connection.getResponseCode();
                    // Only exactly 200 counts as success here, so a 201 or 204 goes to
                    // connectionGotError with that code.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String result = getStringFromInputStream(connection.getInputStream());
                        // An empty body is delivered as an empty JSON object rather than as an
                        // error.
                        if (result.length() == 0) {
                            if (completionListener != null)
                                completionListener.connectionGotData(new JSONObject("{}"));
                            return;
                        }
                        // A body that is not a JSON object, such as an array, throws JSONException
                        // and is reported as error 0.
                        JSONObject jObject = new JSONObject(result);
                        if (completionListener != null)
                            completionListener.connectionGotData(jObject);
                    } else {
                        if (completionListener != null)
                            completionListener.connectionGotError(responseCode);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (completionListener != null)
                        completionListener.connectionGotError(0);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    if (completionListener != null)
                        completionListener.connectionGotError(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (completionListener != null)
                        completionListener.connectionGotError(0);
                } finally {
                    // The finally block also runs after the early return above, so the connection
                    // is disconnected on every path.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    public void postRequest(final String url, final HashMap<String, String> info) {
    }

    /**
     * Posts body as JSON on a background thread. The listener is called on the main thread: with
     * the parsed reply, with the HTTP status when it is not 2xx, or with 30500 when the server
     * accepted the request but returned nothing.
     */
    public void postRequest(final String url, final JSONObject body) {
        // Bound to the main looper, so results reach the main thread whichever thread calls
        // postRequest.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // Stays 0 when opening, writing or reading the status fails, so the listener then
                // receives error 0.
                int code = 0;
                JSONObject reply = null;
                HttpURLConnection post = null;
                try {
                    post = (HttpURLConnection) new URL(url).openConnection();
                    post.setRequestMethod("POST");
                    post.setReadTimeout(5000);
                    post.setConnectTimeout(10000);
                    post.setDoOutput(true);
                    post.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    OutputStream out = post.getOutputStream();
                    // The body is encoded as UTF-8 to match the charset declared in the header.
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    code = post.getResponseCode();
                    // Any 2xx counts as success: 404 / 100 is 4, so the body is not read and 404
                    // goes to the error callback.
                    if (code / 100 == 2) {
                        String result = getStringFromInputStream(post.getInputStream());
                        if (result.trim().length() == 0) {
                            // Marks a success with an empty body, using a value outside the range
                            // of HTTP status codes so callers can tell the two apart.
                            code = 30500;
                        } else {
                            // A malformed body throws here, which leaves reply null and code at
                            // its 2xx value, so the listener receives, for example, error 200.
                            reply = new JSONObject(result);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (post != null) {
                        post.disconnect();
                    }
                }
                final int finalCode = code;
                final JSONObject finalReply = reply;
                mainHandler.post(new Runnable() {
                    public void run() {
                        // The listener is read at delivery time, so one set or cleared while the
                        // request runs is the one that applies.
                        if (completionListener == null) return;
                        if (finalReply != null) {
                            completionListener.connectionGotData(finalReply);
                        } else {
                            completionListener.connectionGotError(finalCode);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads to the end in 1 KB chunks and decodes everything as UTF-8 in one step, so a multibyte
     * character split across two chunks still decodes correctly.
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        is.close();
        String state = os.toString("UTF-8");
        os.close();
        return state;
    }

}
