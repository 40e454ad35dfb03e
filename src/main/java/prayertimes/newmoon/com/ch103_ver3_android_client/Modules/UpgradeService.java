/*
 * Fetches app upgrade details with an HTTP GET and turns the response body into an UpgradeAppInfo
 * holding a version and a download url.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.UpgradeAppInfo;

public class UpgradeService {

    public static UpgradeAppInfo getAppUpgradeInfo() throws Exception {
        URL url = new URL("https://www.app-updates.example/app/");   //Url of Upgrade Data
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // Connect and read each time out after 5000 ms and throw to the caller.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            // Any status other than 200 yields null. The finally block disconnects on every path,
            // including thrown ones.
            if(conn.getResponseCode()==200)
                return parseJSON(conn.getInputStream());
            return null;
        } finally {
            conn.disconnect();
        }
    }

    // The response is plain text: version and download url separated by whitespace
    private static UpgradeAppInfo parseJSON(InputStream is) throws Exception {

        UpgradeAppInfo appInfo = new UpgradeAppInfo();

        String result = getStringFromInputStream(is);
        // An empty body yields null rather than an object with unset fields.
        if(result.length() == 0)
            return null;
        String regex = "\\s+";
        String[] appinfoStrings = result.split(regex);
        String version = appinfoStrings[0];
        String apkurl = appinfoStrings[1];
        appInfo.setVersion(version);
        appInfo.setUrl(apkurl);
        return appInfo;
    }

    /**
     * Reads 1024-byte chunks until -1 and closes the stream even on failure. It decodes the whole
     * buffer as UTF-8 at the end, so a character split across chunks still decodes.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException{
        ByteArrayOutputStream bos =new ByteArrayOutputStream();
        byte[]buffer = new byte[1024];
        int len =-1;
        try {
            while((len=stream.read(buffer))!=-1){
                bos.write(buffer,0, len);
            }
        } finally {
            stream.close();
        }
        String result = bos.toString("UTF-8");
        bos.close();
        return result;
    }
}
