/*
 * Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.geocode): the app names the type
 * only, for a field it never assigns.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
}
