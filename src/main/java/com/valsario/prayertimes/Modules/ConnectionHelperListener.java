/*
 * Result callbacks for ConnectionHelper: parsed JSON on success, or a status code on failure.
 */
package com.valsario.prayertimes.Modules;

import org.json.JSONObject;

public abstract class ConnectionHelperListener {
    public abstract void connectionGotData(JSONObject jObject);

    public abstract void connectionGotError(int responseCode);
}
