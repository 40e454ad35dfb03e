/*
 * Callback pair: one method receives a response object, and the other signals failure without any
 * details.
 */
package com.valsario.prayertimes.Modules;

public abstract class ConnectionHTTPSHelperListener {
    public abstract void connectionGotObject(Object response);

    public abstract void connectionGotError();
}
