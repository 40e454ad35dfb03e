/*
 * Callback pair for a request's outcome: a JSON object on success, a string on failure.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import org.json.JSONObject;

public interface InfoResponseListener {
	public void getInfoSuccess(Integer responseCode, JSONObject object);

	public void getInfoFailure(Integer responseCode, String object);
}
