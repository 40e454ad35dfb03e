/*
 * Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.geocode): a geocoding result.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
