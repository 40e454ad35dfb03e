package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import com.valsario.prayertimes.Modules.ConnectionHelper;

/**
 * GET requests to the app's HTTPS servers, answered as JSON to completionListener (on the worker
 * thread). The certificate is trusted through HttpsUtil.
 */
public class ConnectionHttpsHelper extends ConnectionHelper {

    /** The list of dictionary apps. */
    public String BASE_URL = "https://www.app-server.example/dictionary/apps";

    public ConnectionHttpsHelper(Context context) {
        HttpsUtil.initHttpsUrlConnection(context);
    }
}
