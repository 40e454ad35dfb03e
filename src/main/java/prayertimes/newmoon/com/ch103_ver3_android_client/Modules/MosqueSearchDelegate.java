package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.Activity;

/**
 * Callers hand over the activity the search starts from; implementations decide the rest.
 */
public interface MosqueSearchDelegate {
    // delegate must implement mosque search logic
    public void search(Activity currentActivity);
}
