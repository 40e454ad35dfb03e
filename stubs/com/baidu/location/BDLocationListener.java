/*
 * Stand-in for the Baidu Location SDK (com.baidu.location): a location client's callbacks.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
