package prayertimes.newmoon.com.ch103_ver3_android_client.Beans;

/**
 * The published version of the app and the URL of its APK.
 */
public class UpgradeAppInfo {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
