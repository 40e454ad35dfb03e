package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

/**
 * Receives a response as the raw string, with its status code.
 */
public interface DataResponseListener {
    void getDataSuccess(int responseCode, String data);

    void getDataFailure(int responseCode, String data);
}
