/*
 * Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.geocode): a reverse-geocoding result.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
