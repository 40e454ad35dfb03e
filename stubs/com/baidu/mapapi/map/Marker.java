/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a marker added to a map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final BaiduMap map;
    private final MarkerOptions options;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    @Override
    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    BitmapDescriptor getIcon() {
        return options.icon;
    }
}
