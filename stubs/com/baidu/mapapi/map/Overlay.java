/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): something drawn on the map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    public abstract void remove();
}
